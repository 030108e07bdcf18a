/*
 * Checks the dashboard's My Profile screen against the stub server: what it shows for budi, what a
 * save sends, how field checks block a save, removing the profile picture, and requesting an email
 * change. Each test opens the home for budi, opens the drawer item, and waits until the first name
 * has loaded, then works on views by id. Picked pictures are fed through Robolectric's content
 * resolver as PNGs of a chosen size. What the server received is read back from the stub data,
 * with pictures decoded from Base64 so their dimensions can be checked.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private Dashboard dashboard;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // A static field can keep its value from an earlier test, so each test sets it to the same
        // starting value.
        Dashboard.first_time = false;
    }

    /** Opens "My Profile" from the drawer, on its first tab, and waits for budi's profile. */
    private void openProfile() throws Exception {
        dashboard = HomeJobsTest.openHome("budi");
        StandIn.openDrawerItem(dashboard, R.id.nav_gallery);
        // The null check comes first because the profile's views do not exist until the screen is
        // inflated. An empty first name means the profile reply has not been applied yet.
        StandIn.waitUntil("the profile", () -> dashboard.findViewById(R.id.input_first_name) != null
                && text(R.id.input_first_name).length() > 0);
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) dashboard.findViewById(id)).setText(text);
    }

    /**
     * String.valueOf turns a missing error into "null", so a wrong assertion fails with a message
     * instead of throwing.
     */
    private String error(int id) {
        return String.valueOf(((EditText) dashboard.findViewById(id)).getError());
    }

    private String selected(int id) {
        return String.valueOf(((Spinner) dashboard.findViewById(id)).getSelectedItem());
    }

    private boolean checked(int id) {
        return ((CompoundButton) dashboard.findViewById(id)).isChecked();
    }

    /**
     * Reads the profile record the stub server keeps for budi, as written by the last save.
     */
    private static JSONObject stored() throws Exception {
        return HomeJobsTest.record("home_profiles", "budi");
    }

    /** Picks a picture of this size from the gallery (a photos app's content: uri) for the tapped image. */
    private void pick(int image, String id, int width, int height) {
        // PNG is lossless, so the quality 100 has no effect; only the width and height matter to
        // the checks.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://com.google.android.apps.photos.contentprovider/picked/" + id);
        // The content: uri is answered by the shadow resolver with a fresh stream of the same
        // bytes each time it is opened.
        shadowOf(dashboard.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        dashboard.findViewById(image).performClick();
        // Tapping the image must start an ACTION_PICK request for a result. The picked uri is then
        // returned as if the gallery had answered.
        Intent gallery = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(dashboard).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /**
     * The profile fields hold a key into home_pictures, whose value is the Base64 image the app
     * uploaded.
     */
    private static Bitmap sent(String name) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(StubServer.data().getJSONObject("home_pictures").getString(name));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void myProfileShowsTheStoredProfile() throws Exception {
        openProfile();
        assertEquals("Santoso", text(R.id.input_last_name));
        assertEquals("budi@mail.example", text(R.id.input_email));
        assertFalse(dashboard.findViewById(R.id.input_email).isEnabled());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.card_view_sponsor_upline).getVisibility());
        assertEquals("Andi Wijaya", text(R.id.upline_fullname));
        assertEquals("DKI Jakarta", selected(R.id.input_province));
        assertEquals("Jakarta Selatan", selected(R.id.input_city));
        assertEquals("IDENTITY CARD", selected(R.id.input_identity_type));
        assertTrue(checked(R.id.radio_male) && checked(R.id.radio_married) && checked(R.id.radio_active));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btn_remove_profile_picture).getVisibility());
        StandIn.waitUntil("the pictures", () -> HomeJobsTest.fromServer(dashboard.findViewById(R.id.image_upload))
                && HomeJobsTest.fromServer(dashboard.findViewById(R.id.image_identity)));
    }

    @Test
    public void saveSendsTheEditsAndTheCompressedPictures() throws Exception {
        openProfile();
        type(R.id.input_address, "Jl. Sudirman 5");
        ((CompoundButton) dashboard.findViewById(R.id.radio_single)).setChecked(true);
        // The 1600x1200 pick arrives at the server as 1024x768, keeping 4:3. The 800x500 one keeps
        // its width of 800.
        pick(R.id.image_upload, "31", 1600, 1200);
        pick(R.id.image_identity, "32", 800, 500);
        dashboard.findViewById(R.id.btn_login).performClick();
        HomeJobsTest.toast("Your profile has been updated");
        JSONObject profile = stored();
        assertEquals("Jl. Sudirman 5", profile.getString("address"));
        assertEquals("single", profile.getString("marriage_status"));
        // Province and city are sent as ids, not as the names the spinners show.
        assertEquals("1", profile.getString("province_id"));
        assertEquals("2", profile.getString("city_id"));
        Bitmap photo = sent(profile.getString("profile_picture"));
        assertEquals(1024, photo.getWidth());
        assertEquals(768, photo.getHeight());
        assertEquals(800, sent(profile.getString("id_image")).getWidth());
    }

    @Test
    public void saveChecksTheFieldsFirst() throws Exception {
        openProfile();
        // Each value is one short of its rule: "Bu" has 2 of the 3 required characters and "101"
        // has 3 of 4. The identity number is emptied.
        type(R.id.input_first_name, "Bu");
        type(R.id.input_zip_code, "101");
        type(R.id.identity_no, "");
        dashboard.findViewById(R.id.btn_login).performClick();
        HomeJobsTest.toast("Please complete all the data before updating your profile");
        assertEquals("Minimum character length is 3", error(R.id.input_first_name));
        assertEquals("Minimum character length is 4", error(R.id.input_zip_code));
        assertEquals("Must be filled", error(R.id.identity_no));
        // The stored first name is unchanged, so nothing was sent.
        assertEquals("Budi", stored().getString("first_name"));
    }

    @Test
    public void removingThePictureAsksThenShowsTheDefaultAvatar() throws Exception {
        openProfile();
        dashboard.findViewById(R.id.btn_remove_profile_picture).performClick();
        // This screen uses the platform AlertDialog, not the androidx one.
        AlertDialog dialog = HomeJobsTest.latest(AlertDialog.class);
        assertEquals("Remove Profile Picture", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeJobsTest.toast("Your profile picture has been removed");
        assertEquals(R.drawable.male, HomeJobsTest.drawableOf(dashboard.findViewById(R.id.image_upload)));
        assertEquals(View.GONE, dashboard.findViewById(R.id.btn_remove_profile_picture).getVisibility());
        // After removal the image falls back to the male drawable, the remove button hides, and
        // the server's field is null.
        assertTrue(stored().isNull("profile_picture"));
    }

    @Test
    public void changeEmailFromTheProfileRequestsTheLink() throws Exception {
        openProfile();
        dashboard.findViewById(R.id.profile_change_email).performClick();
        HomeJobsTest.toast("A link to change your email has been sent to budi@mail.example");
        // The email-change link is sent to the email stored for budi, and the stub server records
        // the request as "change".
        assertEquals("change", HomeJobsTest.emailRequest());
    }
}
