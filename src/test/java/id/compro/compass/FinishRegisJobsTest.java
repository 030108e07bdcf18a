/*
 * Walks sari, a new member, through the Personal Data screen that Dashboard opens first for an
 * incomplete profile, up to the save that starts Dashboard again with profile_status completed.
 * Each test seeds a login session and sari's record, opens Dashboard through open, waits for her
 * stored data to fill the form, then drives it with the typing and checking helpers from
 * RegisterJobsTest. restartedDashboard confirms the end state from the started intent, the rebuilt
 * session and the finishing activity. tearDown calls RegisterJobsTest.restoreLine and clears the
 * storage permission rationale flag, which Robolectric keeps across tests.
 */
package id.compro.compass;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import id.compro.compass.Affiliate.FragmentFinishRegis;
import stubserver.StubServer;

/** A new member completes the personal data, from Dashboard's first screen back to Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class FinishRegisJobsTest {

    /**
     * Set by open and read by restartedDashboard and pickProfilePicture, so open must run before
     * either.
     */
    private Dashboard dashboard;
    /**
     * Built in setUp and read after the save, to check that the stored profile status was
     * rewritten.
     */
    private UserSessionManager session;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        session = new UserSessionManager(RuntimeEnvironment.getApplication());
        // The session starts with profile status incomplete, so reading completed later proves the
        // save rewrote it.
        session.createUserLoginSession("sari", "sari@mail.example", "1002", "", "incomplete", "no",
                "Basic", "Bandung", "Sari Dewi", "no");
    }

    @After
    public void tearDown() throws IOException {
        RegisterJobsTest.restoreLine();
        // Robolectric keeps this across tests.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
    }

    /** Opens sari's Dashboard, whose first screen is Personal Data, and waits for her stored data. */
    private Fragment open(String loyaltyAndMallRegistered) throws Exception {
        // Both flags take the same value: with "no" the loyalty card is hidden, while "0" shows
        // both the loyalty and the mall cards, as the tests below check.
        StubServer.user("sari").put("is_compro_loyalty_registered", loyaltyAndMallRegistered)
                .put("is_compro_mall_registered", loyaltyAndMallRegistered);
        dashboard = StandIn.openDashboard("sari");
        Fragment screen = StandIn.shownScreen(dashboard);
        // The account number field is filled from the stored data, so a non-empty value means
        // loading has finished.
        StandIn.waitUntil("the stored data", () -> !RegisterJobsTest.text(screen, R.id.input_account_number).isEmpty());
        return screen;
    }

    /** Waits for Dashboard to be started again, with the session rebuilt. */
    private void restartedDashboard() throws InterruptedException {
        ShadowActivity shadow = shadowOf(dashboard);
        // A one-element array lets the lambda hand back the intent it finds, since a local
        // variable cannot be reassigned inside it.
        Intent[] started = new Intent[1];
        StandIn.waitUntil("the new dashboard", () -> {
            // Drains every queued start and keeps the last one aimed at Dashboard, because other
            // activities may have been started before it.
            for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(Dashboard.class.getName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        assertEquals("completed", started[0].getStringExtra("profile_status"));
        assertEquals("completed", session.getUserDetails().get(UserSessionManager.PROFILE_STATUS));
        assertTrue(dashboard.isFinishing());
    }

    /** Picks a picture for the profile, as the gallery hands it back. */
    private void pickProfilePicture(Fragment screen) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Writes a real 8x8 PNG so the picked picture can be decoded when the screen reads it.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // Registers the PNG bytes under the picked URI, and the supplier builds a fresh stream
        // each time it is called.
        shadowOf(dashboard.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(png.toByteArray()));
        screen.getView().findViewById(R.id.image_upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
        // Skips earlier requests for a result until the gallery pick is reached.
        while (!Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            pick = shadowOf(dashboard).getNextStartedActivityForResult();
        }
        // Hands the picked URI back as a successful result, as the gallery would.
        shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void loadsTheStoredDataSavesItWithAPictureAndRebuildsTheSession() throws Exception {
        // Granting storage access up front keeps a permission request from interrupting the save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Fragment screen = open("no");
        // Birth date, bank and identity type come from sari's stored data, not from typing.
        assertEquals("1990-05-17", RegisterJobsTest.text(screen, R.id.input_bod));
        assertEquals("Bank Mandiri", ((Spinner) dashboard.findViewById(R.id.input_bank_name)).getSelectedItem());
        assertEquals("SIM", ((Spinner) dashboard.findViewById(R.id.input_identity_type)).getSelectedItem());
        assertEquals(View.GONE, screen.getView().findViewById(R.id.card_loyalty_information).getVisibility());
        RegisterJobsTest.type(screen, R.id.input_account_number, "1310099999999");
        pickProfilePicture(screen);
        // Save with the new account number and picture; the expected message is "Updated".
        RegisterJobsTest.check(screen, R.id.btn_login, "Updated");
        restartedDashboard();
        JSONObject user = StubServer.user("sari");
        assertEquals("completed", user.getString("profile_status"));
        JSONObject stored = StubServer.data().getJSONObject("register_personal_data").getJSONObject("sari");
        assertEquals("1310099999999", stored.getString("account_no"));
        // The marriage status was never typed, so the stored "married" shows loaded values are
        // sent back unchanged.
        assertEquals("married", stored.getString("marriage_status"));
        // The picture is stored under the name prof.jpg, and its image data must not be empty.
        assertEquals("prof.jpg", stored.getString("profile_picture"));
        assertFalse(stored.getString("profileImage").isEmpty());
    }

    @Test
    public void bothDomainChecksStandTogetherAndATakenDomainIsRefused() throws Exception {
        Fragment screen = open("0");
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.card_loyalty_information).getVisibility());
        int[] fields = {R.id.input_register_username_loyalty, R.id.input_register_email_loyalty,
                R.id.input_register_password_loyalty, R.id.input_register_cpassword_loyalty, R.id.input_store_name_loyalty,
                R.id.input_register_username_mall, R.id.input_register_email_mall, R.id.input_register_password_mall,
                R.id.input_register_cpassword_mall, R.id.input_store_name_mall};
        // i % 5 reuses the five values for both sections: loyalty fields 0-4 and mall fields 5-9
        // both map to values 0-4, so each section gets the same username, email, passwords and
        // store name.
        String[] values = {"sariloyal", "sari@mail.example", "secret1", "secret1", "Toko Sari"};
        for (int i = 0; i < fields.length; i++) {
            RegisterJobsTest.type(screen, fields[i], values[i % values.length]);
        }
        RegisterJobsTest.type(screen, R.id.input_domain_loyalty, "loyalsari");
        RegisterJobsTest.check(screen, R.id.btn_validate_domain_loyalty, "Domain is available");
        // tokobudi is a mall domain the server already counts as taken, so the check refuses it.
        RegisterJobsTest.type(screen, R.id.input_domain_mall, "tokobudi");
        RegisterJobsTest.check(screen, R.id.btn_validate_domain_mall, "Domain is unavailable");
        RegisterJobsTest.type(screen, R.id.input_domain_mall, "tokosari");
        RegisterJobsTest.check(screen, R.id.btn_validate_domain_mall, "Domain is available");
        // The save goes through only after both domains have been found available.
        RegisterJobsTest.check(screen, R.id.btn_login, "Updated");
        restartedDashboard();
        // The mall flag turns to "1", and the loyalty domain is added to the names now taken.
        assertEquals("1", StubServer.user("sari").getString("is_compro_mall_registered"));
        assertTrue(StubServer.data().getJSONObject("register_names_taken").getJSONArray("loyalty").toString().contains("loyalsari"));
    }

    @Test
    public void withNoAnswerTryAgainFindsTheProfileCompleted() throws Exception {
        Fragment screen = open("no");
        // loseAnswers is given the v1/finishRegis path and a check that sari's profile is
        // completed on the server, so the save takes effect while the app gets no answer and
        // offers a retry.
        RegisterJobsTest.loseAnswers("v1/finishRegis",
                () -> StubServer.user("sari").optString("profile_status").equals("completed"));
        screen.getView().findViewById(R.id.btn_login).performClick();
        StandIn.waitUntil("the retry dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Failed to get data from server", MainActivityTest.title(dialog));
        // Trying again finds the profile already completed and starts Dashboard afresh.
        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        restartedDashboard();
    }

    @Test
    public void permissionAnswersReachTheScreenAndItsRestartKeepsTheSections() throws Exception {
        open("0");
        // With the loyalty and mall sections shown, Dashboard asks for WRITE_EXTERNAL_STORAGE on
        // opening.
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Denying without a rationale finishes Dashboard and logs sari out.
        dashboard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dashboard.isFinishing());
        assertFalse(session.isUserLoggedIn());

        // With the rationale flag on, the next open shows a Permission Denied dialog instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Fragment first = open("0");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Denied", MainActivityTest.title(dialog));
        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the app's settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(dashboard).getNextStartedActivity().getAction());
        Fragment restarted = StandIn.shownScreen(dashboard);
        // The screen is then rebuilt as a new FragmentFinishRegis rather than the first instance.
        assertTrue(restarted instanceof FragmentFinishRegis && restarted != first);
        // The rebuilt screen still shows the mall card and still carries the email argument.
        assertEquals(View.VISIBLE, restarted.getView().findViewById(R.id.card_mall_information).getVisibility());
        assertEquals("sari@mail.example", restarted.getArguments().getString("email"));
    }

    @Test
    public void loyaltyAndMallPasswordsWithARegexSignAreComparedAsTyped() throws Exception {
        Fragment screen = open("0");
        // "+" is a regex quantifier; the typed passwords match character for character, so neither
        // confirm field may get an error.
        RegisterJobsTest.type(screen, R.id.input_register_password_loyalty, "rahasia+1");
        EditText loyalty = RegisterJobsTest.type(screen, R.id.input_register_cpassword_loyalty, "rahasia+1");
        RegisterJobsTest.type(screen, R.id.input_register_password_mall, "rahasia+1");
        EditText mall = RegisterJobsTest.type(screen, R.id.input_register_cpassword_mall, "rahasia+1");
        screen.getView().findViewById(R.id.btn_login).performClick();
        assertNull(loyalty.getError());
        assertNull(mall.getError());
    }
}
