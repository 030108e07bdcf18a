/*
 * Checks the sponsored affiliates screen opened from the Dashboard drawer. Each affiliate is a
 * numbered group whose children are "Label#Value" rows. The search view narrows the groups, and an
 * empty query brings them all back. A user with no sponsored affiliates sees the no-data card
 * instead. StandIn seeds the server before each test and settles after it.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The sponsored affiliates list and its search. */
@RunWith(RobolectricTestRunner.class)
public class SponsorTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** No reply may reach a later test. */
    @After
    public void tearDown() throws Exception {
        StandIn.settle();
    }

    /**
     * Settles after the tap so the screen's list is built from the server's reply before anything
     * reads it.
     */
    private static Fragment openSponsors(String username) throws Exception {
        Fragment screen = StandIn.openDrawerItem(StandIn.openDashboard(username), R.id.nav_sponsor);
        StandIn.settle();
        return screen;
    }

    private static ExpandableListAdapter list(Fragment screen) {
        return ((ExpandableListView) screen.getView().findViewById(R.id.expandableListView)).getExpandableListAdapter();
    }

    /**
     * The adapter is fetched anew on each pass, so the groups are read from the list's adapter as
     * it stands at the time of the call.
     */
    private static List<Object> groups(Fragment screen) {
        List<Object> groups = new ArrayList<>();
        for (int i = 0; i < list(screen).getGroupCount(); i++) {
            groups.add(list(screen).getGroup(i));
        }
        return groups;
    }

    @Test
    public void sponsoredAffiliatesAreListedAndSearched() throws Exception {
        Fragment screen = openSponsors("budi");
        assertEquals(Arrays.asList("1. andi", "2. citra", "3. dewi"), groups(screen));
        assertEquals(7, list(screen).getChildrenCount(0));
        assertEquals("Full Name#Andi Wijaya", list(screen).getChild(0, 0));
        assertEquals("Placement Username#andi", list(screen).getChild(2, 3));
        assertEquals("City#Surabaya", list(screen).getChild(1, 5));

        SearchView search = screen.getView().findViewById(R.id.searchView);
        // An upper-case query still matches "Jawa Barat", and the groups that remain keep their
        // first numbering, as the third group's "3." prefix shows.
        search.setQuery("JAWA BARAT", true);
        assertEquals(Arrays.asList("1. andi", "3. dewi"), groups(screen));
        assertEquals("Province#Jawa Barat", list(screen).getChild(1, 4));
        search.setQuery("", false);
        assertEquals(Arrays.asList("1. andi", "2. citra", "3. dewi"), groups(screen));
    }

    @Test
    public void noSponsoredAffiliatesShowsTheNoDataCard() throws Exception {
        // The seed record is changed before the Dashboard opens, because openDashboard copies
        // profile_status from it into the Dashboard's extras.
        StubServer.user("sari").put("profile_status", "completed");
        Fragment screen = openSponsors("sari");
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.list_nodata).getVisibility());
        assertEquals("There is No Sponsored Affiliate", ((TextView) screen.getView().findViewById(R.id.text_nodata)).getText().toString());
    }
}
