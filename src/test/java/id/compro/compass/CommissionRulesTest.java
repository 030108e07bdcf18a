/*
 * Drives the commission list screens inside Dashboard through helpers borrowed from
 * CommissionJobsTest, checking the rules each list applies: case-insensitive text search over
 * shown and hidden fields, an inclusive date filter, the answer to a date that fails to parse, and
 * the placeholder a user without records sees. Each test opens a screen for a user, passes loaded
 * the group count it expects, acts on the list, then reads group labels or the intent a tapped row
 * starts. Tests that remove records edit StubServer.data() before opening the screen, so the list
 * is built from the edited records.
 */
package id.compro.compass;

import static id.compro.compass.CommissionJobsTest.children;
import static id.compro.compass.CommissionJobsTest.filter;
import static id.compro.compass.CommissionJobsTest.groups;
import static id.compro.compass.CommissionJobsTest.loaded;
import static id.compro.compass.CommissionJobsTest.open;
import static id.compro.compass.CommissionJobsTest.search;
import static id.compro.compass.CommissionJobsTest.startedIntent;
import static id.compro.compass.CommissionJobsTest.tapRow;
import static id.compro.compass.CommissionJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** The rules the commission lists rest on: text search, the inclusive date range, a bad date, no records. */
@RunWith(RobolectricTestRunner.class)
public class CommissionRulesTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test; the record edits some tests make to StubServer.data() come
        // after it.
        StandIn.start();
    }

    @Test
    public void searchOnSubmitKeepsRowsWithAMatchingFieldAndTheirDetail() throws Exception {
        // Case is ignored; the shown rows' detail is the one tapped; clearing the box restores every row.
        Dashboard dashboard = open("budi", R.id.nav_product_commision);
        // Two groups is the full list that the empty search further down must bring back.
        ExpandableListView list = loaded(dashboard, R.id.expandableListView, 2);
        // The query is in upper case, and only the second row matches; unlike the BV lists below,
        // this list keeps that row's original number, so the one group reads "2." and not "1.".
        search(dashboard, "SCHEDULED");
        assertEquals(Arrays.asList("2. 2024-02-15"), groups(list));
        // Index 0 of the filtered list must map to the matched row, not to the first row of the
        // unfiltered data; the rank and amount of the started detail check that mapping.
        tapRow(list, 0);
        Intent detail = startedIntent();
        assertEquals("-", detail.getStringExtra("rank"));
        assertEquals("400.000", detail.getStringExtra("amount"));
        search(dashboard, "");
        assertEquals(2, groups(list).size());
        // Personal Sponsor Bonus searches the actual payment time too.
        dashboard = open("budi", R.id.nav_personalBonusSponsor);
        list = loaded(dashboard, R.id.expandableListView, 2);
        // The query is part of a time of day, which the group label never shows, so a match proves
        // the search reads the formatted payment time.
        search(dashboard, "01-12 09:30");
        assertEquals(Arrays.asList("1. 2024-01-11 (andi)"), groups(list));
        // Director Investment Fund searches the requirement, which no row shows.
        dashboard = open("budi", R.id.nav_directorInvestmentFund);
        list = loaded(dashboard, R.id.expandableListView, 2);
        search(dashboard, "senior");
        assertEquals(Arrays.asList("1. 2024-01-31"), groups(list));
        // The BV lists number the rows they keep from 1.
        dashboard = open("sari", R.id.nav_commission_bv_retail);
        list = loaded(dashboard, R.id.expandableListViewCommissionBvRetail, 2);
        // The number in a BV label counts the kept rows, so a lone match reads "1." whatever its
        // place in the full list.
        search(dashboard, "rtl-0398");
        assertEquals(Arrays.asList("1. 2024-02-12"), groups(list));
    }

    @Test
    public void dateFilterKeepsRowsFromTheFirstToTheLastPickedDay() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_founderBonus);
        ExpandableListView list = loaded(dashboard, R.id.expandableListView, 4);
        // filter takes year, month and day arrays for the from and to days; the two kept labels
        // fall exactly on 2024-01-10 and 2024-01-15, so both ends of the range are inclusive.
        filter(dashboard, new int[]{2024, 1, 10}, new int[]{2024, 1, 15});
        assertEquals(Arrays.asList("2. 2024-01-10", "3. 2024-01-15"), groups(list));
        // Index 1 of the filtered list is the row dated on the upper bound, and its detail must
        // carry that row's parsed company SV.
        tapRow(list, 1);
        assertEquals("830.000.000", startedIntent().getStringExtra("parsed_company_sv"));
        // Director Investment Fund filters on the achieved date.
        dashboard = open("budi", R.id.nav_directorInvestmentFund);
        list = loaded(dashboard, R.id.expandableListView, 2);
        // A range whose from and to are the same day still keeps the row dated that day.
        filter(dashboard, new int[]{2024, 3, 1}, new int[]{2024, 3, 1});
        assertEquals(Arrays.asList("2. 2024-03-01"), groups(list));
        // BV Group Performance filters its own rows on the scheduled date; the detail follows the shown row.
        dashboard = open("sari", R.id.nav_commission_bv_group);
        list = loaded(dashboard, R.id.expandableListViewCommissionBvGroup, 2);
        // The picked range is March while the kept label reads February 29, so this list filters
        // on a date other than the one in its label.
        filter(dashboard, new int[]{2024, 3, 5}, new int[]{2024, 3, 31});
        assertEquals(Arrays.asList("1. 2024-02-29"), groups(list));
        tapRow(list, 0);
        // This detail opens as a fragment in Dashboard rather than as a started intent, so comm_id
        // is read from the shown screen's arguments.
        assertEquals("32", StandIn.shownScreen(dashboard).getArguments().getString("comm_id"));
    }

    @Test
    public void aDateThatDoesNotParseKeepsTheListAndSaysSo() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_leadershipBonus);
        ExpandableListView list = loaded(dashboard, R.id.expandableListView, 2);
        ((EditText) dashboard.findViewById(R.id.input_from_date)).setText("");
        dashboard.findViewById(R.id.advanced_search_button).performClick();
        assertEquals("Invalid date", ShadowToast.getTextOfLatestToast());
        // The failed parse leaves both groups in place instead of emptying the list.
        assertEquals(2, groups(list).size());
        // The BV lists keep the list without a word.
        dashboard = open("sari", R.id.nav_commission_bv_leader);
        list = loaded(dashboard, R.id.expandableListViewCommissionBvLeadership, 1);
        // Reset so the assertNull below only sees a toast raised after this point, not the earlier
        // "Invalid date".
        ShadowToast.reset();
        ((EditText) dashboard.findViewById(R.id.input_to_date)).setText("31/01/2024");
        dashboard.findViewById(R.id.advanced_search_button).performClick();
        // Idle the main looper so a toast posted by the click would already be recorded when the
        // test asserts there is none.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, groups(list).size());
    }

    @Test
    public void aUserWithoutRecordsSeesTheNoDataPlaceholder() throws Exception {
        // Removing budi's founder and leadership entries and emptying his report's commissions
        // leaves each screen with no records for him while other users' data stays.
        StubServer.data().getJSONObject("commission_founder").remove("budi");
        StubServer.data().getJSONObject("commission_leadership").remove("budi");
        StubServer.data().getJSONObject("commission_report").getJSONObject("budi").put("commissions", new JSONArray());
        Dashboard dashboard = open("budi", R.id.nav_founderBonus);
        ExpandableListView list = loaded(dashboard, R.id.expandableListView, 1);
        // With no records the list still shows one group, labelled EMPTY1, rather than an empty
        // list.
        assertEquals(Arrays.asList("EMPTY1"), groups(list));
        // The founder placeholder has six children, each reading "No Data" once values drops the
        // text up to the "#".
        assertEquals(Collections.nCopies(6, "No Data"), values(children(list, 0)));
        dashboard = open("budi", R.id.nav_leadershipBonus);
        list = loaded(dashboard, R.id.expandableListView, 1);
        // The leadership placeholder has seven children, one more than the founder list.
        assertEquals(Collections.nCopies(7, "No Data"), values(children(list, 0)));
        // An empty commission report shows its no-data card.
        Dashboard report = open("budi", R.id.nav_commisionreport);
        // The report screen shows a separate no-data card instead of a placeholder row, so the
        // test waits for that card to become visible.
        StandIn.waitUntil("the no-data card", () -> report.findViewById(R.id.list_nodata).getVisibility() == View.VISIBLE);
        assertEquals("There is No Commissions", text(report, R.id.text_nodata));
        // Unlike the founder and leadership lists, the report's list holds no groups at all.
        assertEquals(0, groups(report.findViewById(R.id.expandableListView)).size());
    }

    /**
     * Keeps the text after the first "#" of each child; with no "#" indexOf gives -1 and the whole
     * row is kept, so "x#No Data" and "No Data" both give "No Data".
     */
    private static List<String> values(List<String> rows) {
        List<String> values = new ArrayList<>();
        for (String row : rows) {
            values.add(row.substring(row.indexOf('#') + 1));
        }
        return values;
    }

    @Test
    public void aDateFilterOverLeadershipsNoDataRowKeepsItsDetail() throws Exception {
        // Same body as the director fund test below; only the records key and the drawer item
        // differ.
        filterOverTheNoDataRow("commission_leadership", R.id.nav_leadershipBonus);
    }

    @Test
    public void aDateFilterOverDirectorFundsNoDataRowKeepsItsDetail() throws Exception {
        filterOverTheNoDataRow("commission_director_fund", R.id.nav_directorInvestmentFund);
    }

    @Test
    public void aStoredDateThatDoesNotParseKeepsTheShownRowsAndTheirDetail() throws Exception {
        // Sets the second stored row's scheduled payment time to "-", a value that cannot parse as
        // a date.
        StubServer.data().getJSONObject("commission_bv_group").getJSONObject("sari").getJSONArray("commissions")
                .getJSONObject(1).put("scheduled_payment_time", "-");
        Dashboard dashboard = open("sari", R.id.nav_commission_bv_group);
        ExpandableListView list = loaded(dashboard, R.id.expandableListViewCommissionBvGroup, 2);
        // Even with all of February picked, both rows stay, because the bad stored date stops the
        // filter rather than dropping that row.
        filter(dashboard, new int[]{2024, 2, 1}, new int[]{2024, 2, 29});
        assertEquals(2, groups(list).size());
        // Index 1 is the second row in unfiltered order, and it must still open comm_id 32.
        tapRow(list, 1);
        assertEquals("32", StandIn.shownScreen(dashboard).getArguments().getString("comm_id"));
        // Lineage Organization Bonus: the "No Data" row of a user without records.
        filterOverTheNoDataRow("commission_product", R.id.nav_product_commision);
    }

    /**
     * Opens the list of a user without records, filters it by date (its "No Data" row is no date), and taps
     * that row: the row still opens its detail.
     */
    private static void filterOverTheNoDataRow(String records, int item) throws Exception {
        // Removing only budi's entry under the given key leaves him no records there, so the
        // screen builds its single placeholder row.
        StubServer.data().getJSONObject(records).remove("budi");
        Dashboard dashboard = open("budi", item);
        ExpandableListView list = loaded(dashboard, R.id.expandableListView, 1);
        // The placeholder row has no date to parse, so filtering on January raises the Invalid
        // date toast.
        filter(dashboard, new int[]{2024, 1, 1}, new int[]{2024, 1, 31});
        assertEquals("Invalid date", ShadowToast.getTextOfLatestToast());
        // The tap must still reach the placeholder, whose detail carries "No Data" as its amount.
        tapRow(list, 0);
        assertEquals("No Data", startedIntent().getStringExtra("amount"));
    }
}
