/*
 * Robolectric tests of push messaging and the notification list. One test checks that opening the
 * home screen stores this device's Firebase token with its user id and Android id on the stub
 * server. Another opens the notification list from the drawer and follows a card to its detail
 * page. The rest deliver Firebase messages to MyFireBaseMessagingService the way the platform
 * does, then check what the app shows or forwards: a system notification whose tap leads through
 * MainActivity to the notification screen, or a chat message handed to Freshchat with no
 * notification at all. Home screens are opened through HomeJobsTest.openHome.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import id.compro.compass.Firebase.MyFireBaseMessagingService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The Robolectric application, used to reach the content resolver, the NotificationManager and
     * Freshchat.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Dashboard.first_time is a static field, set to false before every test.
        Dashboard.first_time = false;
    }

    private static LinearLayout cards(Dashboard dashboard) {
        // Cards are added as children of the onel layout of the screen the dashboard shows, so a
        // child count tells how many notifications are listed.
        return StandIn.shownScreen(dashboard).getView().findViewById(R.id.onel);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Delivers a push as Firebase does: a MESSAGING_EVENT intent to the app's service. */
    private void push(Intent message) {
        // Builds the service with the intent, runs onCreate, then onStartCommand with no flags and
        // start id 1, which dispatches the message as a real delivery would.
        Robolectric.buildService(MyFireBaseMessagingService.class, message.setAction("com.google.firebase.MESSAGING_EVENT"))
                .create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void homeScreenRegistersThisDeviceForPush() throws Exception {
        // A fixed Android id, so the test can find it among the stored push keys.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        HomeJobsTest.openHome("budi");
        // Keys are stored under the Firebase token; a missing key makes getJSONObject throw and
        // fail the test.
        JSONObject key = StubServer.data().getJSONObject("push_keys").getJSONObject(FirebaseInstanceId.getInstance().getToken());
        assertEquals("1001", key.getString("userid"));
        assertEquals("device-42", key.getString("deviceid"));
        // The latest dialog is the progress dialog the home screen opens while it registers the
        // device, and it must be closed again by then.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "Fetching data from server..." is gone
    }

    @Test
    public void notificationListShowsCardsAndOneOpensItsPage() throws Exception {
        Dashboard dashboard = HomeJobsTest.openHome("budi");
        StandIn.openDrawerItem(dashboard, R.id.nav_notification);
        LinearLayout cards = cards(dashboard);
        // The list fills in asynchronously; the stub data for budi holds two notifications.
        StandIn.waitUntil("the notifications", () -> cards.getChildCount() == 2);
        assertEquals("Bonus Paid", text(cards.getChildAt(0), R.id.text_title_notification_detail));
        // The long description is cut to its first 50 characters plus "...", while the short
        // "Welcome to Compass." below stays whole.
        assertEquals("Your Daily Pairing Bonus for November has been pai...", text(cards.getChildAt(0), R.id.text_notification_detail));
        assertEquals("2026-12-01 09:00:00", text(cards.getChildAt(0), R.id.text_notification_date));
        assertEquals("Welcome to Compass.", text(cards.getChildAt(1), R.id.text_notification_detail));
        cards.getChildAt(0).performClick();
        // Tapping a card must start NotificationDetailActivity, which is then built from that same
        // intent so it receives the card's extras.
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(NotificationDetailActivity.class, detail).setup().get().findViewById(R.id.webview);
        String page = HomeJobsTest.page(web);
        // The detail page loads showNotification for the card's id, 21, together with a token.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(MainActivity.prefix + "v1/affiliate/showNotification?id=21&token="));
        assertTrue(page.contains("See the commission report for details."));
    }

    @Test
    public void pushShowsANotificationWhoseTapOpensTheAppAtNotification() throws Exception {
        // A third notification, id 23, is added to budi's list so the screen opened from the push
        // has something new to show.
        StubServer.data().getJSONObject("home_notifications").getJSONArray("budi").put(new JSONObject().put("id", "23")
                .put("name", "Order Paid").put("created_at", "2026-12-17 10:00:00").put("description", "Your order is paid."));
        push(new Intent().putExtra("from", "compass").putExtra("body", "Your order is paid."));
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("COMPASS", shadowOf(shown).getContentTitle());
        assertEquals("Your order is paid.", shadowOf(shown).getContentText());
        // The saved intent of the PendingIntent shows where a tap on the notification leads.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("notif"));

        // MainActivity is given a stored session, so it goes on to the dashboard instead of
        // stopping at login.
        HomeJobsTest.storeSession();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity starts the dashboard only after its own asynchronous work, so the test
        // waits for a started activity.
        StandIn.waitUntil("the dashboard", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The "notif" extra of the tap reaches the dashboard as "isnotif", which opens it on the
        // Notification screen.
        assertEquals("1", opened.getStringExtra("isnotif"));
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, opened).setup().get();
        assertEquals("Notification", dashboard.getTitle().toString());
        LinearLayout cards = cards(dashboard);
        // The three cards are the two stub notifications plus the one added above, and the pushed
        // one is listed last.
        StandIn.waitUntil("the pushed notification", () -> cards.getChildCount() == 3);
        assertEquals("Order Paid", text(cards.getChildAt(2), R.id.text_title_notification_detail));
    }

    @Test
    public void chatPushGoesToFreshchatWithoutANotification() throws Exception {
        // Freshchat's count of handled messages is read before the push, so the check below does
        // not depend on earlier tests.
        int handled = Freshchat.getInstance(app).getHandledMessages().size();
        push(new Intent().putExtra("source", "freshchat").putExtra("body", "An agent replied"));
        assertEquals(handled + 1, Freshchat.getInstance(app).getHandledMessages().size());
        // A message whose source is freshchat is passed to Freshchat and produces no system
        // notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
