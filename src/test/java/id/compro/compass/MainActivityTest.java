/*
 * Drives the login screen under Robolectric against a stub server, covering each way start-up and
 * login can end: the form, the outdated-version dialog, the dashboard hand-off, the limited-access
 * dialog, a refused password, a stored session, and a missing push ID. Each test edits
 * StubServer.data() or the stored session before building the activity, because the activity reads
 * both while it starts. Each test then polls with StandIn.waitUntil until the asynchronous result
 * shows. The UserSessionManager built in setUp works on the same application as the activity, so
 * tests can check whether a login was kept or cleared.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private UserSessionManager session;

    /**
     * StandIn.start() runs first, before any test edits the stub data or the session, so those
     * edits sit on top of whatever it sets up.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        session = new UserSessionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() moves the activity through create, start and resume, so its start-up requests are
     * already under way when this returns.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The login form counts as shown only when its card is visible; while start-up checks are
     * pending, or when the outdated dialog appears, it stays hidden.
     */
    private static boolean showsLoginForm(MainActivity activity) {
        return activity.findViewById(R.id.card_view).getVisibility() == View.VISIBLE;
    }

    /**
     * Typing waits for the form because the form appears asynchronously. The click only sends the
     * request, so callers must wait for the outcome themselves.
     */
    private static MainActivity logIn(String username, String password) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitUntil("the login form", () -> showsLoginForm(activity));
        ((EditText) activity.findViewById(R.id.input_email)).setText(username);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /**
     * Both conditions are needed. The latest dialog can be of another kind, or an alert that is
     * not yet showing, and the cast below relies on the wait having seen a showing AlertDialog.
     */
    private static AlertDialog waitForDialog() throws InterruptedException {
        StandIn.waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper after the click runs the work the button posts, such as starting an
     * activity or finishing, before the caller asserts. OrderJobsTest reuses this for its cancel
     * dialog.
     */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads appcompat's alertTitle view, since these dialogs are androidx AlertDialogs.
     */
    static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private void storeSession(String username) {
        session.createUserLoginSession(username, username + "@mail.example", "1001", "0811", "completed",
                "no", "Professional", "Jakarta", "Budi Santoso", "no");
    }

    @Test
    public void startWithoutSessionShowsTheLoginFormInPlaceOfTheSplash() throws Exception {
        MainActivity activity = start();
        StandIn.waitUntil("the login form", () -> showsLoginForm(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_forgot_password).getVisibility());
    }

    @Test
    public void newerServerVersionShowsTheOutdatedDialogInsteadOfTheForm() throws Exception {
        // Set before start() because the version check runs while the activity starts. The test
        // treats 101049 as newer than the installed app, so a dialog that cannot be cancelled
        // replaces the form.
        StubServer.data().getJSONObject("app").put("version_code", "101049");
        MainActivity activity = start();
        AlertDialog dialog = waitForDialog();
        assertEquals("App version is outdated", title(dialog));
        assertFalse(showsLoginForm(activity));
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void logInOpensTheDashboardAndStoresTheSession() throws Exception {
        MainActivity activity = logIn("budi", "budi123");
        // Polling with peek leaves the intent queued for getNextStartedActivity. The user id 1001
        // and the sv_status value come from the stub server's reply for budi.
        StandIn.waitUntil("the dashboard", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), intent.getComponent().getClassName());
        assertEquals("budi", intent.getStringExtra("username"));
        assertEquals("Professional", intent.getStringExtra("member_type"));
        assertEquals("active", intent.getStringExtra("sv_status"));
        assertTrue(session.isUserLoggedIn());
        assertEquals("1001", session.getUserDetails().get(UserSessionManager.KEY_USER_ID));
        // After a successful login, the login activity finishes once the dashboard is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void limitedUserGetsTheLimitedAccessDialog() throws Exception {
        MainActivity activity = logIn("tamu", "tamu123");
        AlertDialog dialog = waitForDialog();
        assertEquals("Limited Access", title(dialog));
        // The positive button opens the web login page, and no session is stored for this user.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.urlWebMLM + "login", web.getDataString());
        assertFalse(session.isUserLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheCredentialToast() throws Exception {
        MainActivity activity = logIn("budi", "wrong");
        StandIn.waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect credential, please try again", ShadowToast.getTextOfLatestToast());
        // A refused password starts no activity and stores no session.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(session.isUserLoggedIn());
    }

    @Test
    public void storedSessionOpensTheDashboardWithTheStoredFields() throws Exception {
        storeSession("budi");
        MainActivity activity = start();
        // A stored session skips the form and goes straight to the dashboard, carrying the stored
        // fields as extras.
        StandIn.waitUntil("the dashboard", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), intent.getComponent().getClassName());
        assertEquals("budi@mail.example", intent.getStringExtra("email"));
        assertEquals("0811", intent.getStringExtra("phone"));
        assertEquals("Professional", intent.getStringExtra("member_type"));
        assertEquals("completed", intent.getStringExtra("profile_status"));
        assertEquals("0", intent.getStringExtra("isnotif"));
    }

    @Test
    public void storedSessionThatTheServerRefusesIsClearedAndTheFormShows() throws Exception {
        // The test assumes index 0 of the stub users is budi. Marking that user logged out makes
        // the server refuse the stored session, and the activity clears it before showing the
        // form.
        JSONObject budi = StubServer.data().getJSONArray("users").getJSONObject(0);
        budi.put("login_status", "logout");
        storeSession("budi");
        MainActivity activity = start();
        StandIn.waitUntil("the login form", () -> showsLoginForm(activity));
        assertFalse(session.isUserLoggedIn());
    }

    @Test
    public void storedSessionWithOutdatedAppLogsOutFromTheDialog() throws Exception {
        // With a stored session, the outdated dialog's positive button logs out and finishes the
        // activity.
        StubServer.data().getJSONObject("app").put("version_code", "101050");
        storeSession("budi");
        MainActivity activity = start();
        AlertDialog dialog = waitForDialog();
        assertEquals("App version is outdated", title(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(session.isUserLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgotPasswordOpensTheWebPage() throws Exception {
        MainActivity activity = start();
        StandIn.waitUntil("the login form", () -> showsLoginForm(activity));
        activity.findViewById(R.id.text_forgot_password).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://member.vendor.example/forgot/password", web.getDataString());
    }

    @Test
    public void startWithoutAPushIdStillShowsTheLoginForm() throws Exception {
        // InstanceIdShadow returns this failed task in place of the real instance ID, as on a
        // device without Play services. Login must still reach the form.
        InstanceIdShadow.task = Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        MainActivity activity = start();
        StandIn.waitUntil("the login form", () -> showsLoginForm(activity));
    }
}
