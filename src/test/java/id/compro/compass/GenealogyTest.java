/*
 * Drives the genealogy screens of the dashboard under Robolectric and checks what a user would see
 * and where each tap leads. Each test opens the dashboard for one user, picks a drawer item and
 * reads the tree back as the ordered list of visible username labels, which shown and collect
 * build. card climbs from a name label to its enclosing card, so clicks and text reads hit one
 * node only. search fills the username and level inputs and presses the button.
 * assertRegistrationOpensAt checks the arguments the registration screen receives, and it needs
 * dashboard to be set first.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import id.compro.compass.Affiliate.TreeDPB.FragmentDpbTreeWebView;
import id.compro.compass.Affiliate.TreeViewDPB.FragmentDPBTree;
import id.compro.compass.Affiliate.TreeViewPSB.FragmentRegisterGetCountry;

/** The lineage and binary trees, registering at a free binary slot, the binary tree web page. */
@RunWith(RobolectricTestRunner.class)
public class GenealogyTest {

    /**
     * Set by openTree or directly by a test, and read by assertRegistrationOpensAt to find the
     * screen now shown.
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

    /**
     * Opens the tree as the user budi and returns the fragment only after at least one card is
     * visible, because the tree is filled after a reply arrives and an earlier read would give an
     * empty list.
     */
    private Fragment openTree(int item) throws Exception {
        dashboard = StandIn.openDashboard("budi");
        Fragment screen = StandIn.openDrawerItem(dashboard, item);
        StandIn.waitUntil("the tree", () -> !shown(screen).isEmpty());
        return screen;
    }

    /** The usernames of the cards a user sees, top to bottom. */
    private static List<String> shown(Fragment screen) {
        // layout_content is the root that holds every card, so only the tree's labels are
        // gathered, not those of the search form.
        List<String> names = new ArrayList<>();
        collect(screen.getView().findViewById(R.id.layout_content), names);
        return names;
    }

    private static void collect(View view, List<String> names) {
        // A hidden view hides its whole subtree, so returning here before recursing drops the
        // children of collapsed cards. Without it, a collapse would leave the list unchanged.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == R.id.text_username) {
            names.add(((TextView) view).getText().toString());
        }
        // Depth-first, parent before children, so a card's name comes before the names under it,
        // as on screen. The instanceof test in the loop condition ends the loop at once for leaf
        // views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), names);
        }
    }

    /** The card of a username: the nearest view around its name that holds the expand sign. */
    private static View card(Fragment screen, String username) {
        ArrayList<View> found = new ArrayList<>();
        // Text matching finds every view whose text contains the name, for example the
        // strongest-member label inside another card. The id and exact-equality check below keeps
        // only the card's own name label.
        screen.getView().findViewById(R.id.layout_content).findViewsWithText(found, username, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.text_username && ((TextView) view).getText().toString().equals(username)) {
                // findViewById also searches the view itself and its descendants, so the first
                // ancestor that holds a node_sign is the nearest card rather than an outer view
                // that holds several cards.
                while (view.findViewById(R.id.node_sign) == null) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        throw new AssertionError("no card for " + username);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * The level is passed as raw text, so empty and out-of-range values reach the screen's own
     * checks. The press on btn_register is what starts the search.
     */
    private static void search(Fragment screen, String username, String level) {
        ((TextView) screen.getView().findViewById(R.id.input_username)).setText(username);
        ((TextView) screen.getView().findViewById(R.id.input_level)).setText(level);
        screen.getView().findViewById(R.id.btn_register).performClick();
    }

    /**
     * Reads the whole response body as UTF-8 and closes the stream. Tests use it to read a page
     * the WebView was only told to load.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void assertRegistrationOpensAt(String placement, String side) throws Exception {
        // Running the main looper's queued tasks commits the pending fragment transaction before
        // the shown screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = StandIn.shownScreen(dashboard);
        assertTrue(shown instanceof FragmentRegisterGetCountry);
        Bundle args = shown.getArguments();
        // username, userid and prefix come from the logged-in user; the last two arguments name
        // the card and the side of the tapped free slot.
        assertEquals("budi", args.getString("username"));
        assertEquals("1001", args.getString("userid"));
        assertEquals(Dashboard.prefix, args.getString("prefix"));
        assertEquals(placement, args.getString("placement_username"));
        assertEquals(side, args.getString("placement_position"));
    }

    @Test
    public void lineageTreeExpandsShowsDetailsAndSearches() throws Exception {
        Fragment screen = openTree(R.id.nav_psb);
        assertEquals(Arrays.asList("budi"), shown(screen));
        // Expanding the root adds its direct recruits below it in order.
        card(screen, "budi").findViewById(R.id.node_sign).performClick();
        assertEquals(Arrays.asList("budi", "andi", "citra", "dewi"), shown(screen));
        card(screen, "andi").findViewById(R.id.arrow_icon_samping).performClick();
        // Level 2 from budi: fajar, eko's recruit, is a third generation down.
        assertEquals(Arrays.asList("budi", "andi", "eko", "citra", "dewi"), shown(screen));
        // eko has a recruit, but at the level limit the card gets no expand sign, so the branch
        // cannot go deeper.
        assertEquals(View.GONE, card(screen, "eko").findViewById(R.id.node_sign).getVisibility());

        View budi = card(screen, "budi");
        // The same control opens the details panel and switches its own label.
        budi.findViewById(R.id.text_expand).performClick();
        assertEquals(View.VISIBLE, budi.findViewById(R.id.linear_details).getVisibility());
        assertEquals("Less Details", text(budi, R.id.text_expand));
        assertEquals("12500000", text(budi, R.id.text_total_revenue));
        assertEquals("andi", text(budi, R.id.text_strongest_username));
        assertEquals("3500000", text(budi, R.id.text_strongest_revenue));
        assertEquals("4000000", text(budi, R.id.text_support_revenue));
        // Collapsing the root hides every descendant, including andi's expanded branch.
        budi.findViewById(R.id.node_sign).performClick();
        assertEquals(Arrays.asList("budi"), shown(screen));

        // A search rebuilds the tree with andi as root, and the level counts from andi: two levels
        // down now reach fajar.
        search(screen, "andi", "2");
        StandIn.waitUntil("andi's tree", () -> shown(screen).equals(Arrays.asList("andi")));
        card(screen, "andi").findViewById(R.id.node_sign).performClick();
        card(screen, "eko").findViewById(R.id.node_sign).performClick();
        assertEquals(Arrays.asList("andi", "eko", "fajar"), shown(screen));
    }

    @Test
    public void binaryTreeShowsItsSlotsAndSearches() throws Exception {
        Fragment screen = openTree(R.id.nav_dpb);
        View budi = card(screen, "budi");
        // A binary card shows its volume figures, and a label for each slot. Both of budi's slots
        // read unavailable because both are filled.
        assertEquals("1250", text(budi, R.id.text_total_sv));
        assertEquals("750", text(budi, R.id.text_network_sv));
        assertEquals("Placement Unavailable", text(budi, R.id.add_left_node));
        assertEquals("Placement Unavailable", text(budi, R.id.add_right_node));
        budi.findViewById(R.id.node_sign).performClick();
        assertEquals(Arrays.asList("budi", "andi", "citra"), shown(screen));
        // andi's left slot is taken and the right one is free, which the right label offers to
        // fill.
        assertEquals("Placement Unavailable", text(card(screen, "andi"), R.id.add_left_node));
        assertEquals("Add Right Node", text(card(screen, "andi"), R.id.add_right_node));

        // Searching citra at level 1 roots the tree at citra, and citra's expansion shows eko.
        search(screen, "citra", "1");
        StandIn.waitUntil("citra's tree", () -> shown(screen).equals(Arrays.asList("citra")));
        card(screen, "citra").findViewById(R.id.node_sign).performClick();
        assertEquals(Arrays.asList("citra", "eko"), shown(screen));
    }

    @Test
    public void treeSearchRefusesDeepLevelsAndMembersOutsideTheTree() throws Exception {
        Fragment screen = openTree(R.id.nav_dpb);
        // Level 8 is over the limit of 7, so the search is refused with a toast.
        search(screen, "andi", "8");
        assertEquals("Maximum Level is 7", ShadowToast.getTextOfLatestToast());
        // Lets any reply already on its way land, so the following check shows the tree really
        // stayed as it was.
        StandIn.settle();
        assertEquals(Arrays.asList("budi"), shown(screen));
        // sari is a member, but not in budi's tree.
        search(screen, "sari", "2");
        StandIn.waitUntil("the refusal", () -> "Username not Found".equals(ShadowToast.getTextOfLatestToast()));
        // A member outside the user's tree empties the content area entirely; the old tree is not
        // kept.
        assertEquals(0, ((ViewGroup) screen.getView().findViewById(R.id.layout_content)).getChildCount());
    }

    @Test
    public void aFreeBinarySlotOpensTheRegistrationThere() throws Exception {
        Fragment screen = openTree(R.id.nav_dpb);
        card(screen, "budi").findViewById(R.id.node_sign).performClick();
        // andi's left slot is filled, so tapping it must leave the binary tree screen in place.
        card(screen, "andi").findViewById(R.id.add_left_node).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentDPBTree);
        card(screen, "citra").findViewById(R.id.node_sign).performClick();
        // eko's left slot is free, and tapping it opens registration with eko and left as the
        // placement.
        card(screen, "eko").findViewById(R.id.add_left_node).performClick();
        assertRegistrationOpensAt("eko", "left");
    }

    @Test
    public void binaryTreePageLinksAFreeSlotToTheRegistration() throws Exception {
        dashboard = StandIn.openDashboard("budi");
        Fragment screen = StandIn.openDrawerItem(dashboard, R.id.nav_tree);
        assertTrue(screen instanceof FragmentDpbTreeWebView);
        WebView web = screen.getView().findViewById(R.id.webview);
        StandIn.waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the username and a session token; the prefix ends with a slash, so
        // the path follows it directly.
        assertTrue(url, url.startsWith(Dashboard.prefix + "v1/affiliate/dpb-tree?username=budi&token="));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Fetched directly, since the WebView under Robolectric records the URL but loads nothing.
        String page = fetch(url);
        assertTrue(page, page.contains("citra - Citra Lestari"));
        // Group 1 is the first href that places under andi. It may be relative, so it is resolved
        // against the page URL before it is handed to the client.
        Matcher link = Pattern.compile("href=\"([^\"]*placement_username=andi[^\"]*)\"").matcher(page);
        assertTrue(page, link.find());
        // true means the app handled the link itself by opening registration instead of letting
        // the WebView navigate.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(url), link.group(1)).toString()));
        assertRegistrationOpensAt("andi", "right");
    }

    @Test
    public void binaryTreeSearchWithAnEmptyLevelIsRefused() throws Exception {
        Fragment screen = openTree(R.id.nav_dpb);
        // An empty level gets the same refusal as one that is too deep, and the tree is left
        // unchanged.
        search(screen, "andi", "");
        assertEquals("Maximum Level is 7", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("budi"), shown(screen));
    }

    @Test
    public void lineageTreeSearchWithAnEmptyLevelIsRefused() throws Exception {
        Fragment screen = openTree(R.id.nav_psb);
        search(screen, "andi", "");
        assertEquals("Maximum Level is 7", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("budi"), shown(screen));
    }

    @Test
    public void binaryTreePageLinkWithoutAPlacementOpensNothing() throws Exception {
        dashboard = StandIn.openDashboard("budi");
        Fragment screen = StandIn.openDrawerItem(dashboard, R.id.nav_tree);
        WebView web = screen.getView().findViewById(R.id.webview);
        StandIn.waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // A tree link without a placement is still consumed (true), but the following check shows
        // no new screen opens.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Dashboard.prefix + "v1/affiliate/dpb-tree?username=andi"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentDpbTreeWebView);
    }
}
