/*
 * Robolectric tests of the My Profile screen, driven against the stub server while logged in as
 * budi or sari. Each test opens a fresh dashboard through openTab, selects one of the three tabs
 * and reads or edits the views of that page. Where a test needs other replies, it edits
 * StubServer.data() before opening the tab, and it reads the same data afterwards to check what a
 * tap stored. Replies arrive asynchronously, so every check on loaded data waits through
 * StandIn.waitUntil. StandIn.start runs before each test and StandIn.settle after it.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import id.compro.compass.Affiliate.CommunicationProfileFragment;
import id.compro.compass.Affiliate.FragmentProfileBankAndCredential;
import id.compro.compass.Affiliate.FragmentProfileTab;
import stubserver.StubServer;

/** The My Profile tabs, bank and NPWP data, change-link requests, communication profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabsTest {

    /**
     * Set by openTab, so each test can reach the dashboard of the tab it opened last, including
     * its title and tab strip.
     */
    private Dashboard dashboard;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** No reply may reach a later test. */
    @After
    public void tearDown() throws Exception {
        StandIn.settle();
    }

    /** Opens My Profile from the drawer and returns the page of the given tab. */
    private Fragment openTab(String username, int position) throws Exception {
        // Every call opens a new dashboard, so calling openTab twice in one test reloads the page
        // from the server rather than reusing the earlier one.
        dashboard = StandIn.openDashboard(username);
        // The My Profile entry of the drawer is nav_gallery, and it must show a
        // FragmentProfileTab, which holds the pager and the tab strip.
        FragmentProfileTab tabs = (FragmentProfileTab) StandIn.openDrawerItem(dashboard, R.id.nav_gallery);
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        ((TabLayout) tabs.getView().findViewById(R.id.tabs)).getTabAt(position).select();
        // Selecting the tab must move the pager, otherwise the page returned below would not be
        // the one on screen.
        assertEquals(position, pager.getCurrentItem());
        // The page is taken from the pager's adapter at the same position, and the caller then
        // reads that page's views.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Taps a button and waits for the toast it ends with. */
    private static String tapForToast(Fragment page, int id) throws Exception {
        // The count is compared rather than the text, so a toast identical to an earlier one still
        // counts as new; each of the four identical "Link sent" toasts needs its own wait.
        int before = ShadowToast.shownToastCount();
        page.getView().findViewById(id).performClick();
        StandIn.waitUntil("a toast", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void myProfileHasThreeTabsForTheUser() throws Exception {
        Fragment page = openTab("budi", 2);
        // Opening the tab through the drawer also sets the activity title.
        assertEquals("My Profile", dashboard.getTitle().toString());
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Basic Information", tabs.getTabAt(0).getText().toString());
        assertEquals("Bank & Credential", tabs.getTabAt(1).getText().toString());
        assertEquals("Communication Profile", tabs.getTabAt(2).getText().toString());
        assertTrue(page instanceof CommunicationProfileFragment);
        // Arguments given to the third page: the logged-in username and the token endpoint built
        // from Dashboard.prefix.
        assertEquals("budi", page.getArguments().getString("username"));
        assertEquals(Dashboard.prefix + "v1/generate-token", page.getArguments().getString("url"));
    }

    @Test
    public void bankTabShowsTheBankAndNpwpData() throws Exception {
        Fragment page = openTab("budi", 1);
        assertTrue(page instanceof FragmentProfileBankAndCredential);
        // The page is blank until the reply arrives, so the test waits for the first field before
        // it reads the rest.
        StandIn.waitUntil("the bank data", () -> text(page, R.id.input_bank_name).equals("Bank Central Asia"));
        assertEquals("Jakarta Sudirman", text(page, R.id.input_bank_branch));
        assertEquals("1234567890", text(page, R.id.input_account_number));
        assertEquals("Budi Santoso", text(page, R.id.input_account_name));
        assertEquals("01.234.567.8-901.000", text(page, R.id.input_NPWP));
        assertEquals("Personal", text(page, R.id.input_NPWP_ownership));
    }

    @Test
    public void bankDataNeverGivenShowsDashes() throws Exception {
        // Removing budi's entry makes the server answer with no bank record for him.
        StubServer.data().getJSONObject("profile_tab_bank").remove("budi");
        Fragment page = openTab("budi", 1);
        StandIn.waitUntil("the bank data", () -> text(page, R.id.input_bank_name).equals("-"));
        // Every field, NPWP name included, falls back to a dash when no record exists.
        for (int id : new int[]{R.id.input_bank_branch, R.id.input_account_number, R.id.input_account_name,
                R.id.input_NPWP, R.id.input_NPWP_ownership, R.id.input_NPWP_name}) {
            assertEquals("-", text(page, id));
        }
    }

    @Test
    public void eachChangeLinkIsRequestedAndAPendingChangeIsRefused() throws Exception {
        Fragment page = openTab("budi", 1);
        StandIn.waitUntil("the bank data", () -> text(page, R.id.input_bank_name).equals("Bank Central Asia"));
        String sent = "Link sent successfully to your email address, please check your email";
        // The buttons are tapped in order bank, password, username, ownership; the stored requests
        // keep that order, so the first is "bank" and the fourth "ownership".
        assertEquals(sent, tapForToast(page, R.id.btn_change_bank_information));
        assertEquals(sent, tapForToast(page, R.id.btn_change_password));
        assertEquals(sent, tapForToast(page, R.id.btn_change_username));
        assertEquals(sent, tapForToast(page, R.id.btn_change_ownership));
        // The stub server appends each link request it accepts to budi's array under
        // profile_tab_link_requests.
        JSONArray requests = StubServer.data().getJSONObject("profile_tab_link_requests").getJSONArray("budi");
        assertEquals(4, requests.length());
        assertEquals("bank", requests.getJSONObject(0).getString("kind"));
        assertEquals("ownership", requests.getJSONObject(3).getString("kind"));
        // A username change is already pending: the second request is refused.
        assertEquals("Link failed to be sent, please try again", tapForToast(page, R.id.btn_change_username));
        // The refused tap added nothing, so the count is still four.
        assertEquals(4, requests.length());
    }

    @Test
    public void communicationProfileIsShownUpdatedAndReadBack() throws Exception {
        Fragment page = openTab("budi", 2);
        StandIn.waitUntil("the profile", () -> text(page, R.id.input_whatsapp).equals("+6281234567890"));
        assertEquals("@budi.ig", text(page, R.id.input_instagram));
        ((TextView) page.getView().findViewById(R.id.input_twitter)).setText("@budi_new");
        assertEquals("Communication profile updated", tapForToast(page, R.id.btn_update_communication_profile));
        JSONObject stored = StubServer.data().getJSONObject("profile_tab_communication").getJSONObject("budi");
        assertEquals("@budi_new", stored.getString("twitter"));
        // Skype was left as loaded and is still stored, so the update sends the whole profile, not
        // only the edited field.
        assertEquals("budi.skype", stored.getString("skype"));

        // Opening the tab a second time loads the profile again, which proves the new twitter
        // value comes back from the server.
        Fragment again = openTab("budi", 2);
        StandIn.waitUntil("the stored profile", () -> text(again, R.id.input_twitter).equals("@budi_new"));
    }

    @Test
    public void aUserWithoutCommunicationProfileIsToldSo() throws Exception {
        // Sari's profile_status is set to completed before the tab is opened.
        StubServer.user("sari").put("profile_status", "completed");
        Fragment page = openTab("sari", 2);
        StandIn.waitUntil("the toast", () -> "No communication profile yet".equals(ShadowToast.getTextOfLatestToast()));
        // With no profile the whatsapp field stays empty, unlike the dashes the bank tab shows for
        // missing data.
        assertEquals("", text(page, R.id.input_whatsapp));
    }
}
