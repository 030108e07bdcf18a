/*
 * Checks what Dashboard shows a member and how it moves between screens: the first screen, chosen
 * from profile status or a push extra, the drawer items shown for SV and BV status, back
 * navigation driven by the static Dashboard.position, and logout. Each test opens Dashboard
 * through StandIn.openDashboard for a user whose record StubServer holds, or builds it from an
 * explicit intent, then reads the shown fragment, the drawer menu, a dialog or the next started
 * activity. Dashboard.position and Dashboard.hView are static, so a test that depends on position
 * sets it before acting.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import id.compro.compass.Affiliate.FragmentFinishRegis;
import id.compro.compass.Transactions.TransactionHistory.FragmentTransactionHistory;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * The visibility of each item in this menu is how the tests read which sections the user may
     * open.
     */
    private static Menu drawer(Dashboard dashboard) {
        return ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void activeMemberGetsTheHomeScreenTheSvItemsAndTheirName() throws Exception {
        Dashboard dashboard = StandIn.openDashboard("budi");
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentDashboard);
        // The drawer header is reached through the static Dashboard.hView, not through the
        // activity's own views.
        assertEquals("budi", ((TextView) Dashboard.hView.findViewById(R.id.nav_username)).getText().toString());
        assertEquals("budi", dashboard.getSupportActionBar().getSubtitle());
        Menu menu = drawer(dashboard);
        // budi is an active SV member, so the pairing bonus item shows while the BV group item
        // stays hidden.
        assertTrue(menu.findItem(R.id.nav_dailyPairingBonus).isVisible());
        assertFalse(menu.findItem(R.id.nav_commission_bv_group).isVisible());
        assertTrue(menu.findItem(R.id.nav_affiliate_title).isVisible());
    }

    @Test
    public void incompleteProfileOpensPersonalDataAndHidesTheSections() throws Exception {
        Dashboard dashboard = StandIn.openDashboard("sari");
        // An incomplete profile makes Personal Data, a FragmentFinishRegis, the first screen
        // instead of the home screen.
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentFinishRegis);
        assertEquals("Personal Data", dashboard.getTitle().toString());
        Menu menu = drawer(dashboard);
        assertFalse(menu.findItem(R.id.nav_affiliate_title).isVisible());
        assertFalse(menu.findItem(R.id.nav_camera).isVisible());
        // sari's sv_status is "inactive" and bv_status "active": SV items hide, BV items show.
        assertFalse(menu.findItem(R.id.nav_dailyPairingBonus).isVisible());
        assertTrue(menu.findItem(R.id.nav_commission_bv_group).isVisible());
        // The email reaches the Personal Data screen as a fragment argument.
        assertEquals("sari@mail.example", StandIn.shownScreen(dashboard).getArguments().getString("email"));
    }

    @Test
    public void bothStatusesInactiveHideSvAndBvItems() throws Exception {
        // A completed profile rules out hiding caused by an unfinished profile, and with bv_status
        // inactive next to the inactive sv_status, neither the SV tree item nor the BV retail item
        // shows.
        StubServer.user("sari").put("bv_status", "inactive").put("profile_status", "completed");
        Menu menu = drawer(StandIn.openDashboard("sari"));
        assertFalse(menu.findItem(R.id.nav_tree).isVisible());
        assertFalse(menu.findItem(R.id.nav_commission_bv_retail).isVisible());
    }

    @Test
    public void openedFromAPushItStartsAtNotification() throws Exception {
        // The intent is built by hand with isnotif set to "1", which makes the first screen
        // Notification instead of home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class)
                .putExtra("username", "budi").putExtra("userid", "1001").putExtra("profile_status", "completed")
                .putExtra("isnotif", "1");
        // setup runs the activity through its start-up lifecycle before the shown screen is read.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentNotification);
        assertEquals("Notification", dashboard.getTitle().toString());
    }

    @Test
    public void backOnTheHomeScreenAsksBeforeQuitting() throws Exception {
        Dashboard.position = 0; // as a logout earlier in the process leaves it
        Dashboard dashboard = StandIn.openDashboard("budi");
        // On the home screen with position 0, back shows a confirm dialog instead of leaving at
        // once.
        dashboard.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button confirms, and the activity finishes.
        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void backFromADetailReturnsToItsListThenHome() throws Exception {
        Dashboard dashboard = StandIn.openDashboard("budi");
        // Position 2 puts Dashboard one level below a list, so the first back shows
        // FragmentTransactionHistory and the second returns home, leaving position at 1.
        Dashboard.position = 2;
        dashboard.onBackPressed();
        // Idle the main looper so the fragment change from back has run before the shown screen is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentTransactionHistory);
        StandIn.settle();
        dashboard.onBackPressed();
        StandIn.settle();
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentDashboard);
        assertEquals(1, Dashboard.position);
    }

    @Test
    public void logOutResetsChatClearsTheSessionAndReturnsToLogin() throws Exception {
        // A logged-in session for budi gives logout something to clear.
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        session.createUserLoginSession("budi", "budi@mail.example", "1001", "", "completed", "no",
                "Professional", "Jakarta", "Budi Santoso", "no");
        Dashboard dashboard = StandIn.openDashboard("budi");
        // A chat user name is set so the test can see logout reset it to null.
        Freshchat.getInstance(dashboard).getUser().setFirstName("Budi");
        StandIn.openDrawerItem(dashboard, R.id.nav_logout);
        assertFalse(session.isUserLoggedIn());
        assertEquals(null, Freshchat.getInstance(dashboard).getUser().getFirstName());
        // Logout starts MainActivity as the next activity and finishes Dashboard.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void backWithTheDrawerOpenOnlyClosesTheDrawer() throws Exception {
        Dashboard dashboard = StandIn.openDashboard("budi");
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is already open when back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        dashboard.onBackPressed();
        // No AlertDialog means back went to the drawer and not to the quit prompt.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentDashboard);
    }
}
