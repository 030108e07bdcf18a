package id.compro.compass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in API server with fresh seed data, and waits for the app's replies. */
class StandIn {

    private static final AtomicInteger requests = new AtomicInteger();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "app-requests");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Starts the stand-in with fresh seed data (and the instance ID stand-in's own task), and counts the app's
     * requests (run one at a time, as on the platform's serial executor), so that settle() knows when a chain of
     * requests has ended.
     */
    static void start() throws Exception {
        StubServer.start();
        InstanceIdShadow.task = null;
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requests.incrementAndGet();
            worker.execute(() -> {
                try {
                    task.run();
                } finally {
                    requests.decrementAndGet();
                }
            });
        });
    }

    /** Opens Dashboard as a login of this seed user does (MainActivity's extras), on its first screen. */
    static Dashboard openDashboard(String username) throws Exception {
        JSONObject user = StubServer.user(username);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class);
        for (String field : new String[]{"username", "userid", "email", "profile_status", "bv_status", "sv_status",
                "is_compro_loyalty_registered", "is_compro_mall_registered", "city", "fullname"}) {
            intent.putExtra(field, user.optString(field));
        }
        intent.putExtra("member_type", user.optString("level"));
        intent.putExtra("phone", "");
        intent.putExtra("isnotif", "0");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        settle();
        return dashboard;
    }

    /**
     * Waits until every request the app sent is answered and its reply handled. A reply that sends the next
     * request counts it before the looper goes idle, so a chain is never taken for its end; a screen's late reply
     * would otherwise reach the next screen, or the next test.
     */
    static void settle() throws InterruptedException {
        waitUntil("the replies", () -> requests.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Taps a drawer item, as a user does, and returns the screen it opens. */
    static Fragment openDrawerItem(Dashboard dashboard, int itemId) {
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        return shownScreen(dashboard);
    }

    static Fragment shownScreen(Dashboard dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_dashboard);
    }

    /** Runs the main looper until the condition holds: replies arrive from real background threads. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
