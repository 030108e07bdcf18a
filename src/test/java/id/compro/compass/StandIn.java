package id.compro.compass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in API server with fresh seed data, and waits for the app's replies. */
class StandIn {

    static void start() throws Exception {
        StubServer.start();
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
     * Waits until no request of the app is pending and every reply has been handled, for two polls in a row (a
     * request just handed to the pool's idle thread does not count as active yet): a screen's late reply would
     * otherwise reach the next screen, or the next test.
     */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitUntil("the replies", () -> {
            boolean idle = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 2;
        });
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
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
