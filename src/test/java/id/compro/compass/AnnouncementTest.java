/*
 * Robolectric test that follows the announcement path from Dashboard's drawer: the category cards,
 * the list activity a card starts, and the detail activity whose WebView loads the page. Each
 * screen fills its cards from a reply, so the test waits for the expected card count before
 * reading any text. The tap helper checks the started intent's class and prefix extra and then
 * builds that activity from the intent, since Robolectric records a start without launching it.
 * StandIn.start and StandIn.settle bracket every test.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.compro.compass.Announcement.AnnouncemenetDetailActivity;
import id.compro.compass.Announcement.AnnouncementListActivity;

/** Announcement categories, a category's announcements, one announcement's page. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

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
     * Reads the text of view id inside the card at index card; the cast fails if that view is not
     * a TextView.
     */
    private static String text(ViewGroup cards, int card, int id) {
        return ((TextView) cards.getChildAt(card).findViewById(id)).getText().toString();
    }

    /** Taps a card and returns the activity it starts, as the system would start it. */
    private static <T extends Activity> T tap(Activity from, ViewGroup cards, int card, Class<T> type) {
        // performClick runs the card's listener at once, so the start is already recorded when it
        // is read next.
        cards.getChildAt(card).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Every screen reached this way must carry the same server prefix as Dashboard.
        assertEquals(Dashboard.prefix, intent.getStringExtra("prefix"));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void categoriesOpenTheirAnnouncementsAndOneOpensItsPage() throws Exception {
        Dashboard dashboard = StandIn.openDashboard("budi");
        ViewGroup categories = StandIn.openDrawerItem(dashboard, R.id.nav_announcement).getView().findViewById(R.id.onel);
        // Exactly two category cards are expected; their texts are read only once both exist.
        StandIn.waitUntil("the categories", () -> categories.getChildCount() == 2);
        assertEquals("Promotions", text(categories, 0, R.id.text_title_announcement_category));
        assertEquals("Maintenance windows and app updates", text(categories, 1, R.id.text_announcement_detail));

        AnnouncementListActivity list = tap(dashboard, categories, 0, AnnouncementListActivity.class);
        // The tapped first category's id reaches the list activity as the "id" extra.
        assertEquals("1", list.getIntent().getStringExtra("id"));
        assertEquals("Announcement List", list.getTitle().toString());
        ViewGroup announcements = list.findViewById(R.id.onel);
        StandIn.waitUntil("the announcements", () -> announcements.getChildCount() == 2);
        assertEquals("Year-end promotion", text(announcements, 0, R.id.text_title_announcement_category));
        assertEquals("2024-12-01 09:00:00", text(announcements, 0, R.id.text_date_announcement_category));
        // The first card shows a shortened preview ending in "...", while the second, shorter text
        // is shown whole.
        assertEquals("Register two new affiliates before 31 December and...", text(announcements, 0, R.id.text_announcement_detail));
        assertEquals("Free shipping on repeat orders.", text(announcements, 1, R.id.text_announcement_detail));

        AnnouncemenetDetailActivity detail = tap(list, announcements, 0, AnnouncemenetDetailActivity.class);
        assertEquals("Announcement Detail", detail.getTitle().toString());
        WebView web = detail.findViewById(R.id.webview);
        // The WebView gets its URL only after the detail's reply, so the test waits for a loaded
        // URL.
        StandIn.waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page is announcement 11 with a token appended; only the part up to "token=" is
        // checked.
        assertTrue(url, url.startsWith(Dashboard.prefix + "v1/affiliate/showAnnouncementDetail?id=11&token="));
        // The content GenealogyTest.fetch returns for that URL must hold both the heading and a
        // phrase from the body.
        String page = GenealogyTest.fetch(url);
        assertTrue(page, page.contains("<h1>Year-end promotion</h1>") && page.contains("earn a bonus trip to Bali"));
    }
}
