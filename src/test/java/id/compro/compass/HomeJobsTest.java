/*
 * Checks the dashboard's home screen and the jobs reached from it under Robolectric. These cover
 * the summary cards filled from server records, fallbacks for missing fields, share and email
 * actions, and the revenue lists. They also cover the announcement and file pages, the campaign
 * dialog, the storage-permission flow, support chat, and replies that arrive after the screen
 * changed. Tests edit StubServer.data() before opening a screen to shape the replies, then read
 * views, started intents, toasts and dialogs. Dashboard.first_time is a static flag and is reset
 * before each test, so only a test that sets it sees the first-launch modal.
 */
package id.compro.compass;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import id.compro.compass.Announcement.AnnouncemenetDetailActivity;
import id.compro.compass.Directory.Files;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private Application app;
    /**
     * Set by home, or directly by tests that open the dashboard another way. text, visibility and
     * started all read it.
     */
    private Dashboard dashboard;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // A static field outlives a single test in the same JVM; the campaign test shows the
        // modal's button clears it, and other tests must not inherit a true value.
        Dashboard.first_time = false;
    }

    private Dashboard home(String username) throws Exception {
        // Stores the dashboard in the field so the view and intent helpers read the right
        // activity.
        return dashboard = openHome(username);
    }

    /** Opens the user's home screen with the storage permission granted, and waits until it has loaded. */
    static Dashboard openHome(String username) throws Exception {
        // Granting first means no permission prompt appears; the summary test asserts that no
        // request was made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Dashboard dashboard = StandIn.openDashboard(username);
        // Its chain ends with the push registration, whose reply it logs: until then a tap could take that reply.
        StandIn.waitUntil("the home summary", () -> !ShadowLog.getLogsForTag("___REGIS_PUSH_NOTIF").isEmpty());
        return dashboard;
    }

    /** The latest dialog of this class shown (a screen's loading dialog may come after it). */
    static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest dialog. Matching the exact class skips subclasses and dialogs
        // shown afterwards. The loop has no lower bound: when no dialog of the class was shown,
        // the index reaches -1 and get throws, which fails the test.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i).getClass() == type) {
                return type.cast(shown.get(i));
            }
        }
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return dashboard.findViewById(id).getVisibility();
    }

    static JSONObject record(String key, String username) throws Exception {
        // Records are keyed first by table, then by username; a missing key throws JSONException.
        return StubServer.data().getJSONObject(key).getJSONObject(username);
    }

    /** True once the view shows a picture from the server rather than a bundled drawable. */
    static boolean fromServer(ImageView view) {
        // Robolectric records the resource id a drawable was built from, and -1 means it was not
        // built from a resource, for instance decoded from downloaded bytes. A view without a
        // drawable counts as false.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }

    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The text of the row's view, once the list has laid it out. */
    static String row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null until the row is laid out, so callers wait
        // for the row first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** A tap on the row. */
    static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, which is the coordinate space
        // dispatchTouchEvent on the list expects. The point is the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart form a short tap rather than a long press. Both go through the
        // list's dispatch, as real touches would.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The page a WebView was sent to, as the server answers it. */
    static String page(WebView view) throws Exception {
        // Waits for the URL to be set, then fetches it, since the WebView under Robolectric does
        // not load it.
        StandIn.waitUntil("the page", () -> shadowOf(view).getLastLoadedUrl() != null);
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private Intent started() {
        // Each call removes the returned intent from the queue, so successive calls yield
        // activities in the order they were started; the campaign test reads two this way.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** The type of budi's first email request that the server stored. */
    static String emailRequest() throws Exception {
        return StubServer.data().getJSONObject("home_email_requests").getJSONArray("budi").getJSONObject(0).getString("type");
    }

    static void storeSession() {
        // Writes a logged-in session, so the logout in the permission-denied test can be seen as
        // isUserLoggedIn turning false.
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession("budi", "budi@mail.example",
                "1001", "", "completed", "no", "Professional", "Jakarta", "Budi Santoso", "no");
    }

    static void toast(String message) throws InterruptedException {
        // showedToast checks every toast shown so far, not only the latest, so a toast followed by
        // another still counts.
        StandIn.waitUntil("the toast " + message, () -> ShadowToast.showedToast(message));
    }

    @Test
    public void homeSummaryFillsItsCardsListsAndImagesFromTheServer() throws Exception {
        home("budi");
        // Null because openHome granted the storage permission before opening.
        assertNull(shadowOf(dashboard).getLastRequestedPermission());
        assertEquals("Professional Type", text(R.id.affiliate_level));
        assertEquals("budi@mail.example", text(R.id.dashboard_affiliate_email));
        assertEquals(View.VISIBLE, visibility(R.id.lin_email_status_verified));
        assertEquals("Road to International Director", text(R.id.road_to));
        assertEquals("45% progress. YOU NEED 55,000 MORE ON WEAK LEG TO REACH International Director", text(R.id.weak_revenue_progress));
        assertEquals("75,000", text(R.id.total_revenue_total));
        assertEquals(View.VISIBLE, visibility(R.id.cnc_card));
        assertEquals("3 promos", text(R.id.campaign_redeemed_count));
        assertEquals(60, ((ProgressBar) dashboard.findViewById(R.id.progressBarDPBTotal)).getProgress());
        assertEquals("100% progress. Your strong revenue has qualified to get LB 2", text(R.id.left_revenue_progress));
        assertEquals("You are qualified to get LB 1", text(R.id.lb_progress_summary));
        RecyclerView announcements = dashboard.findViewById(R.id.announcement_recycler_view);
        assertEquals("Free shipping", row(announcements, 1, R.id.announcement_title));
        assertEquals("Rp 4.200.000", row(dashboard.findViewById(R.id.commission_recycler_view), 0, R.id.commission_total));
        assertTrue(Dashboard.nav_Menu.findItem(R.id.nav_comprosupport).isVisible());
        // Pictures from the server arrive after the text, so the test waits for all four,
        // including the navigation header's image.
        StandIn.waitUntil("the server's pictures", () -> fromServer(dashboard.findViewById(R.id.affiliate_level_image))
                && fromServer(dashboard.findViewById(R.id.affiliate_ranking_image))
                && fromServer(dashboard.findViewById(R.id.campaign_image_header))
                && fromServer(Dashboard.hView.findViewById(R.id.imageView)));
    }

    @Test
    public void missingOptionalFieldsFallBackToDefaultsAndBundledPictures() throws Exception {
        // Only profile_status is set; sari's other optional fields stay absent, so each part below
        // shows its default.
        StubServer.user("sari").put("profile_status", "completed");
        home("sari");
        assertEquals("Basic Type", text(R.id.affiliate_level));
        assertEquals(R.drawable.basic, drawableOf(dashboard.findViewById(R.id.affiliate_level_image)));
        assertEquals(R.drawable.international_director_r, drawableOf(dashboard.findViewById(R.id.affiliate_ranking_image)));
        assertEquals(R.drawable.female, drawableOf(Dashboard.hView.findViewById(R.id.imageView)));
        assertEquals(View.VISIBLE, visibility(R.id.lin_email_send_verification));
        assertEquals("You have reached International Director", text(R.id.road_to));
        assertEquals("100 % progress", text(R.id.weak_revenue_progress));
        // Every one of these seven cards is hidden when its data is missing.
        for (int card : new int[]{R.id.cnc_card, R.id.card_view_dpb_information, R.id.card_announcement,
                R.id.card_commission, R.id.card_view_lb_progress, R.id.card_zone_revenue, R.id.card_country_revenue}) {
            assertEquals(View.GONE, visibility(card));
        }
        assertFalse(Dashboard.nav_Menu.findItem(R.id.nav_comprosupport).isVisible());
        assertTrue(Dashboard.nav_Menu.findItem(R.id.nav_register_cls).isVisible());
    }

    @Test
    public void shareSendsTheAffiliateAddress() throws Exception {
        home("budi").findViewById(R.id.affiliate_url).performClick();
        // The started intent wraps the send intent, and EXTRA_INTENT carries the ACTION_SEND with
        // the address as text.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("budi.dashboard.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void verificationEmailIsSentForAnUnverifiedAddress() throws Exception {
        // With the stored status unverified, the send-verification action is shown and reaches the
        // server.
        record("home_profiles", "budi").put("email_status", "unverified");
        home("budi").findViewById(R.id.send_email_verification).performClick();
        toast("A verification link has been sent to budi@mail.example");
        assertEquals("verification", emailRequest());
    }

    @Test
    public void changeEmailAsksFirstThenRequestsTheLink() throws Exception {
        home("budi").findViewById(R.id.change_email).performClick();
        AlertDialog dialog = latest(AlertDialog.class);
        assertEquals("Change Email", MainActivityTest.title(dialog));
        // Nothing is requested until the dialog is confirmed, so the request type is checked only
        // after the positive button.
        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        toast("A link to change your email has been sent to budi@mail.example");
        assertEquals("change", emailRequest());
    }

    @Test
    public void zonesCardListsTheZonesAndAsksAgainAfterAFailedAnswer() throws Exception {
        // The removed array is kept so it can be put back. Its absence makes the first answer
        // fail, which shows a toast and leaves the list hidden.
        JSONArray budiZones = (JSONArray) StubServer.data().getJSONObject("home_zones_revenue").remove("budi");
        home("budi").findViewById(R.id.card_zone_revenue).performClick();
        toast("No zones revenue yet");
        RecyclerView zones = dashboard.findViewById(R.id.zone_revenue_recycler_view);
        assertEquals(View.GONE, zones.getVisibility());
        StubServer.data().getJSONObject("home_zones_revenue").put("budi", budiZones);
        // After the data is restored, a second click must ask again, and rows appear only if it
        // does.
        dashboard.findViewById(R.id.card_zone_revenue).performClick();
        StandIn.waitUntil("the rows", () -> zones.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Surabaya", row(zones, 1, R.id.zone_name));
        assertEquals("Total Revenue: 50,000", row(zones, 1, R.id.total_revenue));
    }

    @Test
    public void countriesCardOpensClosesAndReopensWithoutAskingAgain() throws Exception {
        home("budi").findViewById(R.id.card_country_revenue).performClick();
        RecyclerView countries = dashboard.findViewById(R.id.country_revenue_recycler_view);
        StandIn.waitUntil("the rows", () -> countries.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.VISIBLE, countries.getVisibility());
        assertEquals("Malaysia", row(countries, 1, R.id.country_name));
        assertEquals("Total SV: 300", row(countries, 1, R.id.country_total_sv));
        // A second click hides the list.
        dashboard.findViewById(R.id.card_country_revenue).performClick();
        assertEquals(View.GONE, countries.getVisibility());
        // With budi's countries removed from the server, reopening still shows the 2 earlier rows,
        // so the card reuses its first answer and sends no new request.
        StubServer.data().getJSONObject("home_countries_revenue").remove("budi");
        dashboard.findViewById(R.id.card_country_revenue).performClick();
        assertEquals(View.VISIBLE, countries.getVisibility());
        assertEquals(2, countries.getAdapter().getItemCount());
    }

    @Test
    public void revenueCardsAreHiddenBelowTheirRankings() throws Exception {
        // A director ranking hides the zone and country cards but keeps the LB progress card.
        record("home_dashboard", "budi").put("ranking_code", "director");
        home("budi");
        assertEquals(View.GONE, visibility(R.id.card_zone_revenue));
        assertEquals(View.GONE, visibility(R.id.card_country_revenue));
        assertEquals(View.VISIBLE, visibility(R.id.card_view_lb_progress));
    }

    @Test
    public void announcementRowOpensItsDetailPage() throws Exception {
        RecyclerView announcements = home("budi").findViewById(R.id.announcement_recycler_view);
        // Tapping row 1 starts the detail activity with the announcement id; building that
        // activity from the intent loads its page with the id and a token.
        tapRow(announcements, 1);
        Intent detail = started();
        assertEquals(AnnouncemenetDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12", detail.getStringExtra("id"));
        WebView web = Robolectric.buildActivity(AnnouncemenetDetailActivity.class, detail).setup().get().findViewById(R.id.webview);
        assertTrue(page(web).contains("Free shipping on repeat orders."));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Dashboard.prefix + "v1/affiliate/showAnnouncementDetail?id=12&token="));
    }

    @Test
    public void campaignModalAndRedeemButtonOpenTheirLinks() throws Exception {
        // The modal needs both the server's show_modal flag and the first_time flag.
        record("home_dashboard", "budi").put("show_modal", "YES");
        Dashboard.first_time = true;
        home("budi");
        AlertDialog modal = latest(AlertDialog.class);
        assertEquals("Year-End Promo", MainActivityTest.title(modal));
        MainActivityTest.click(modal, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the campaign's join link and clears first_time; the redeem
        // button then opens the campaign page.
        assertEquals("https://member.vendor.example/campaign/year-end/join", started().getDataString());
        assertFalse(Dashboard.first_time);
        dashboard.findViewById(R.id.btn_redeem).performClick();
        assertEquals("https://member.vendor.example/campaign/year-end", started().getDataString());
    }

    @Test
    public void storagePermissionDeniedAtThePromptLogsOut() throws Exception {
        storeSession();
        dashboard = StandIn.openDashboard("budi");
        // Without a prior grant, opening the dashboard requests the storage permission. The test
        // answers it as denied by calling onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        dashboard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(new UserSessionManager(app).isUserLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void storagePermissionRationaleOffersSettingsOrLogOut() throws Exception {
        // With a rationale due, the dashboard shows the Permission Denied dialog instead of
        // prompting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        dashboard = StandIn.openDashboard("budi");
        Object first = StandIn.shownScreen(dashboard);
        AlertDialog dialog = latest(AlertDialog.class);
        assertEquals("Permission Denied", MainActivityTest.title(dialog));
        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = started();
        // The positive button opens this app's details page in system settings, named by a
        // package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The shown screen differs after the settings detour. The negative button of the latest
        // permission dialog then logs out and returns to MainActivity.
        assertNotSame(first, StandIn.shownScreen(dashboard));
        MainActivityTest.click(latest(AlertDialog.class), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void resourceFilesPageListsTheUsersFiles() throws Exception {
        // The files entry starts a separate activity, which is built from the started intent so
        // its WebView loads the page for the user and token.
        StandIn.openDrawerItem(home("budi"), R.id.nav_file);
        Intent intent = started();
        assertEquals(Files.class.getName(), intent.getComponent().getClassName());
        Files files = Robolectric.buildActivity(Files.class, intent).setup().get();
        String page = page(files.findViewById(R.id.webview));
        assertTrue(shadowOf((WebView) files.findViewById(R.id.webview)).getLastLoadedUrl().contains("username=budi&token="));
        assertTrue(page.contains("Product Catalogue 2026"));
    }

    @Test
    public void supportFaqsAndChatReachFreshchatWithTheUsersDetails() throws Exception {
        StandIn.openDrawerItem(home("budi"), R.id.nav_comprosupport);
        // getInstance gives the same instance the dashboard used, so it shows the last screen
        // opened and the options and user details passed to it.
        Freshchat chat = Freshchat.getInstance(app);
        assertEquals(Freshchat.SCREEN_FAQS, chat.getLastScreen());
        assertEquals(Collections.singletonList("compass"), chat.getLastFaqOptions().getTags());
        StandIn.openDrawerItem(dashboard, R.id.nav_comproChat);
        assertEquals(Freshchat.SCREEN_CONVERSATIONS, chat.getLastScreen());
        assertEquals(Collections.singletonList("compass"), chat.getLastConversationOptions().getTags());
        assertEquals("Budi Santoso", chat.getUser().getFirstName());
        assertEquals("budi@mail.example", chat.getUser().getEmail());
        // The member type and city stored in the session are sent as user properties.
        assertEquals("Professional", chat.getUserProperties().get("member_type"));
        assertEquals("Jakarta", chat.getUserProperties().get("city"));
    }

    @Test
    public void homeWithoutAPushIdStillClosesItsLoadingDialog() throws Exception {
        // The dashboard opens with InstanceIdShadow.task set to a failed task; the summary still
        // fills, and no loading dialog is left showing.
        InstanceIdShadow.task = Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        // openHome is not used here, because it waits for the push registration log.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        dashboard = StandIn.openDashboard("budi");
        assertEquals("Professional Type", text(R.id.affiliate_level));
        assertFalse(latest(ProgressDialog.class).isShowing());
    }

    @Test
    public void turningThePhoneWhileHomeWaitsForThePushIdDoesNotCrash() throws Exception {
        // The ID task stays incomplete while the activity is recreated, so the reply arrives for
        // an activity that no longer exists.
        TaskCompletionSource<InstanceIdResult> pending = new TaskCompletionSource<>();
        InstanceIdShadow.task = pending.getTask();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        StandIn.openDashboard("budi").recreate();
        StandIn.settle();
        // Cleared before getInstanceId is called, so getResult returns a completed result that
        // then completes the pending task; the test passes if nothing throws.
        InstanceIdShadow.task = null;
        pending.setResult(FirebaseInstanceId.getInstance().getInstanceId().getResult());
        StandIn.settle();
    }

    @Test
    public void leavingHomeBeforeItsRepliesDoesNotCrash() throws Exception {
        // Leaves home and then the camera screen before their replies land; settling lets those
        // replies arrive, and the notification screen must still be shown.
        StandIn.openDrawerItem(home("budi"), R.id.nav_camera);
        StandIn.openDrawerItem(dashboard, R.id.nav_notification);
        StandIn.settle();
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentNotification);
    }

    @Test
    public void resourceFilesPageSaysWhenItGetsNoToken() throws Exception {
        StandIn.openDrawerItem(home("budi"), R.id.nav_file);
        // Changed after the drawer tap and before Files is built, so only the page's token request
        // sees the missing account.
        StubServer.data().getJSONArray("service_accounts").remove(3); // account@mail.example, <PASSWORD>
        Files files = Robolectric.buildActivity(Files.class, started()).setup().get();
        // The error text is shown as a toast, and the page's progress bar is hidden.
        toast("No value for token");
        assertEquals(View.GONE, files.findViewById(R.id.progressBar).getVisibility());
    }
}
