/*
 * Robolectric tests for each commission list in Dashboard's drawer and the detail its rows open.
 * Helpers open Dashboard as a user, wait until the list's adapter has the wanted group count, read
 * groups and "Label#value" children through the adapter, tap a group's first row, and build the
 * activity that tap started from its recorded intent. Most lists also carry a date filter whose
 * fields must start on today's date; trip bonus has none. The last tests alter StubServer's data
 * or leave screens early to reach error toasts and replies that arrive after the user has moved
 * on.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import id.compro.compass.Commisions.CommisionProduct.CommissionProductActivity;
import id.compro.compass.Commisions.CommisionReport.FragmentCommisionReport;
import id.compro.compass.Commisions.CommisionReport.FragmentCommisionReportDetail;
import id.compro.compass.Commisions.CommissionBvGroupPerformance.FragmentCommissionBvGroupPerformance;
import id.compro.compass.Commisions.CommissionBvGroupPerformance.FragmentCommissionBvGroupPerformanceDetail;
import id.compro.compass.Commisions.DirectorInvestmentFund.DirectorInvestmentFundActivity;
import id.compro.compass.Commisions.FounderCommision.FounderCommissionActivity;
import id.compro.compass.Commisions.LeadershipBonus.LeadershipBonusDetailActivity;
import id.compro.compass.Commisions.TripBonus.TripBonusDetail;
import stubserver.StubServer;

/** Each commission list opened from Dashboard's drawer, and the detail its rows open. */
@RunWith(RobolectricTestRunner.class)
public class CommissionJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** Opens Dashboard as this user and taps the drawer item; BV lists need sari with a completed profile. */
    static Dashboard open(String username, int item) throws Exception {
        // The BV screens need sari's profile_status set to completed before Dashboard opens, so
        // StubServer's user is changed first.
        if (username.equals("sari")) {
            StubServer.user("sari").put("profile_status", "completed");
        }
        Dashboard dashboard = StandIn.openDashboard(username);
        // Clearing recorded starts drops anything opening Dashboard started, so startedIntent
        // later sees only what a row tap started, or null.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        StandIn.openDrawerItem(dashboard, item);
        return dashboard;
    }

    /** The screen's list once the reply has filled it with this many groups. */
    static ExpandableListView loaded(Dashboard dashboard, int listId, int groups) throws InterruptedException {
        ExpandableListView list = dashboard.findViewById(listId);
        // Inside the lambda, groups(list) is the helper method and groups is the wanted count; it
        // compares adapter groups, so collapsed groups count too.
        StandIn.waitUntil(groups + " groups", () -> groups(list).size() == groups);
        return list;
    }

    /** As loaded(), for lists with a date filter: both dates start on the server's today. */
    static ExpandableListView loadedFrom(Dashboard dashboard, int listId, int groups) throws InterruptedException {
        ExpandableListView list = loaded(dashboard, listId, groups);
        // LocalDate.toString pads month and day, so on 5 March 2024 both fields must read
        // "2024-03-05".
        String today = LocalDate.now().toString();
        assertEquals(today, text(dashboard, R.id.input_from_date));
        assertEquals(today, text(dashboard, R.id.input_to_date));
        return list;
    }

    static List<String> groups(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A list with no adapter yet gives an empty result, so loaded keeps waiting instead of
        // failing on null.
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            titles.add((String) adapter.getGroup(i));
        }
        return titles;
    }

    /** A group's rows as the adapter gets them, "Label#value". */
    static List<String> children(ExpandableListView list, int group) {
        List<String> rows = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Unlike groups, this expects the adapter to be set already.
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            rows.add((String) adapter.getChild(group, i));
        }
        return rows;
    }

    /** Expands the group and taps its first row. */
    static void tapRow(ExpandableListView list, int group) {
        // Expanding first gives the group's first child a place in the flat list, which the click
        // below needs.
        list.expandGroup(group);
        // The row is clicked by its flat position, with no view and id 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        // Idling the main looper runs anything the click posted before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent startedIntent() {
        // Robolectric hands back the next recorded start and removes it, or gives null when none
        // is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity the last tap started, created from its intent. */
    static <T extends Activity> T started(Class<T> type) {
        Intent intent = startedIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through creation to a visible, resumed state, so it loads as
        // it would on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Submits a query in the screen's search box; an empty one clears it. */
    static void search(Activity activity, String query) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, !query.isEmpty());
        // An empty query is set without submitting; any other query is submitted before the looper
        // runs its listener's work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the advanced filter, picks both dates in their pickers and taps Search. */
    static void filter(Activity activity, int[] from, int[] to) {
        activity.findViewById(R.id.show_hide_filter).performClick();
        // The toggle's text changes to "Hide Advanced Filter" once the filter is shown.
        assertEquals("Hide Advanced Filter", text(activity, R.id.show_hide_filter));
        pick(activity.findViewById(R.id.input_from_date), from);
        pick(activity.findViewById(R.id.input_to_date), to);
        activity.findViewById(R.id.advanced_search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(EditText field, int[] date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 3 in the array is passed as 2.
        picker.updateDate(date[0], date[1] - 1, date[2]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows the date without padding, so {2024, 1, 5} must read "2024-1-5", unlike
        // the padded dates loadedFrom expects.
        assertEquals(date[0] + "-" + date[1] + "-" + date[2], field.getText().toString());
    }

    @Test
    public void lineageOrganizationBonusListsTheUsersCommissions() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_product_commision);
        assertEquals("Lineage Organization Bonus", dashboard.getTitle().toString());
        ExpandableListView list = loadedFrom(dashboard, R.id.expandableListView, 2);
        // Titles join a running number with the payment date and a bracketed ranking; the second
        // record has no ranking and one row fewer.
        assertEquals(Arrays.asList("1. 2024-01-15 (Manager)", "2. 2024-02-15"), groups(list));
        assertEquals(Arrays.asList("Amount#1.500.000", "Qualified Ranking#Manager", "Achieved Date#2024-01-05",
                "Scheduled Payment Date#2024-01-15", "Status#Paid", "Actual Payment Time#2024-01-16 10:00:00"),
                children(list, 0));
        assertEquals(5, children(list, 1).size());
        // The total uses "Rp " and dots as thousands separators.
        assertEquals("Rp 1.900.000", text(dashboard, R.id.total));
    }

    @Test
    public void lineageOrganizationBonusDetailShowsPooledOrPersonalCards() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_product_commision);
        ExpandableListView list = loaded(dashboard, R.id.expandableListView, 2);
        // The first record has a ranking, so its detail shows the pooled card and hides the
        // personal one; the unranked second record shows the reverse.
        tapRow(list, 0);
        CommissionProductActivity ranked = started(CommissionProductActivity.class);
        assertEquals("Lineage Organization Bonus Detail", ranked.getTitle().toString());
        assertEquals("Pooled Manager LOB", text(ranked, R.id.header_pooled));
        assertEquals("Rp. 12.000.000", text(ranked, R.id.pooled_manager_lob));
        assertEquals("3", text(ranked, R.id.qualified_member));
        assertEquals("Rp. 1.500.000", text(ranked, R.id.text_view_to_be_paid));
        assertEquals(View.GONE, visibility(ranked, R.id.card_personal));
        tapRow(list, 1);
        CommissionProductActivity unranked = started(CommissionProductActivity.class);
        assertEquals(View.GONE, visibility(unranked, R.id.card_1));
        assertEquals(View.VISIBLE, visibility(unranked, R.id.card_sponsor));
        // The detail writes amounts as "Rp. " with a dot after Rp, unlike the list total.
        assertEquals("Rp. 250.000", text(unranked, R.id.text_view_personal));
        assertEquals("Rp. 150.000", text(unranked, R.id.text_view_sponsor));
    }

    @Test
    public void commissionReportListsCommissionsByPaymentDateAndType() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_commisionreport);
        ExpandableListView list = loadedFrom(dashboard, R.id.expandableListView, 2);
        // Report groups have no running number: the payment date, then the commission type in
        // brackets.
        assertEquals(Arrays.asList("2024-01-25 (Monthly)", "2024-02-25 (Weekly)"), groups(list));
        // The rows agree: bruto 2.000.000 less tax 100.000 and fee 10.000 gives netto 1.890.000,
        // which is also the total here.
        assertEquals(Arrays.asList("Commission Bruto#2.000.000", "Commission Tax#100.000", "Commission Fee#10.000",
                "Commission Netto#1.890.000", "Commission Total#1.890.000", "Achieved Time#2024-01-20",
                "Scheduled Payment Time#2024-01-25", "Status#Paid", "Actual Payment Time#2024-01-25 09:00:00"),
                children(list, 0));
        assertEquals("Tap commission details to view summary", text(dashboard, R.id.tab_detail));
        // With rows present the tap hint is visible and the no-data label stays gone.
        assertEquals(View.VISIBLE, visibility(dashboard, R.id.tap_transaction_text));
        assertEquals(View.GONE, visibility(dashboard, R.id.list_nodata));
    }

    @Test
    public void commissionReportDetailShowsTheTappedCommissionAndBackReturns() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_commisionreport);
        // A report row swaps a detail fragment into Dashboard instead of starting an activity.
        tapRow(loaded(dashboard, R.id.expandableListView, 2), 1);
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentCommisionReportDetail);
        // The detail fills after its own reply, so the test waits for the period text.
        StandIn.waitUntil("the detail", () -> text(dashboard, R.id.text_view_commission_period).length() > 0);
        assertEquals("2024-02-01 - 2024-02-15", text(dashboard, R.id.text_view_commission_period));
        assertEquals("300.000", text(dashboard, R.id.text_input_personal_sponsor_bonus));
        // The personal sponsor bonus 300.000 and the daily pairing bonus 500.000 add up to the
        // 800.000 commission shown next.
        assertEquals("500.000", text(dashboard, R.id.text_view_daily_pairing_bonus));
        assertEquals("800.000", text(dashboard, R.id.text_view_commission));
        assertEquals("750.000", text(dashboard, R.id.text_view_commission_total2));
        // Back pops the detail fragment, restoring the report list and its title.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentCommisionReport);
        assertEquals("Commission Report", dashboard.getTitle().toString());
    }

    @Test
    public void dailyPairingBonusListsPairsWithTheirTransactionCodes() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_dailyPairingBonus);
        ExpandableListView list = loadedFrom(dashboard, R.id.expandableListView, 2);
        assertEquals(Arrays.asList("1. 2024-01-12", "2. 2024-01-19"), groups(list));
        assertEquals(Arrays.asList("Amount#300.000", "Pair no#1", "Achieved Time#2024-01-11 14:20:00",
                "Scheduled Payment Time#2024-01-12", "Payment Status#Paid", "Actual Payment Time#2024-01-12 08:00:00",
                "Left Trans Code#TRX-L-0101", "Right Trans Code#TRX-R-0102"), children(list, 0));
        assertEquals("Rp 600.000", text(dashboard, R.id.total));
        tapRow(list, 0);
        // Daily pairing rows open nothing, so no start is recorded after the tap.
        assertNull(startedIntent());
    }

    @Test
    public void directorInvestmentFundListsFundsByAchievedDate() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_directorInvestmentFund);
        ExpandableListView list = loadedFrom(dashboard, R.id.expandableListView, 2);
        assertEquals(Arrays.asList("1. 2024-01-31", "2. 2024-03-01"), groups(list));
        // Director fund rows hold only the amount and the ranking.
        assertEquals(Arrays.asList("Amount#2.250.000", "Affiliate Ranking#Director"), children(list, 0));
        assertEquals("Rp 3.250.000", text(dashboard, R.id.total));
    }

    @Test
    public void directorInvestmentFundDetailShowsThePersonalSvNotTheAmount() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_directorInvestmentFund);
        tapRow(loaded(dashboard, R.id.expandableListView, 2), 0);
        DirectorInvestmentFundActivity detail = started(DirectorInvestmentFundActivity.class);
        assertEquals("Director Investment Fund Detail", detail.getTitle().toString());
        // The personal field shows 5.000.000, while the row's amount 2.250.000 appears only as the
        // amount to be paid.
        assertEquals("5.000.000", text(detail, R.id.text_view_personal_pair));
        assertEquals("4", text(detail, R.id.text_view_qualified_director));
        assertEquals("Rp 24.000.000", text(detail, R.id.text_view_total_paired_director));
        assertEquals("Rp 900.000.000", text(detail, R.id.text_view_total_company_sv));
        assertEquals("2.250.000", text(detail, R.id.text_view_to_be_paid));
    }

    @Test
    public void founderBonusListsBonusesByPaymentDate() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_founderBonus);
        ExpandableListView list = loadedFrom(dashboard, R.id.expandableListView, 4);
        // Founder bonus has four groups; the third carries the number 3 and the period of week 2.
        assertEquals("3. 2024-01-15", groups(list).get(2));
        assertEquals(Arrays.asList("Amount#500.000", "Period#Week 2 2024", "Achieved Date#2024-01-13",
                "Scheduled Payment Date#2024-01-15", "Status#Scheduled"), children(list, 2));
        assertEquals("Rp 2.000.000", text(dashboard, R.id.total));
    }

    @Test
    public void founderBonusDetailShowsTheTappedBonus() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_founderBonus);
        tapRow(loaded(dashboard, R.id.expandableListView, 4), 1);
        FounderCommissionActivity detail = started(FounderCommissionActivity.class);
        assertEquals("Founder Commission Detail", detail.getTitle().toString());
        // The second row's detail shows its own director count, company SV and amount to be paid.
        assertEquals("7", text(detail, R.id.text_view_qualified_director));
        assertEquals("Rp 820.000.000", text(detail, R.id.text_view_total_company_sv));
        assertEquals("500.000", text(detail, R.id.text_view_to_be_paid));
    }

    @Test
    public void leadershipBonusListsRankingsAndRequirements() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_leadershipBonus);
        ExpandableListView list = loadedFrom(dashboard, R.id.expandableListView, 2);
        assertEquals(Arrays.asList("1. 2024-01-20", "2. 2024-02-20"), groups(list));
        assertEquals(Arrays.asList("Amount#750.000", "Affiliate Ranking#Manager", "Qualified Ranking#Senior Manager",
                "Achieved Date#2024-01-14", "Scheduled Payment Date#2024-01-20", "Status#Paid",
                "Actual Payment Time#2024-01-20 11:00:00"), children(list, 0));
        assertEquals("Rp 1.250.000", text(dashboard, R.id.total));
    }

    @Test
    public void leadershipBonusDetailShowsTheTappedBonus() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_leadershipBonus);
        tapRow(loaded(dashboard, R.id.expandableListView, 2), 1);
        LeadershipBonusDetailActivity detail = started(LeadershipBonusDetailActivity.class);
        assertEquals("Rp 1.500.000", text(detail, R.id.text_view_personal_pair));
        // This record's detail uses the labels "Qualified Director" and "Total Pair Director" for
        // its counts.
        assertEquals("Qualified Director", text(detail, R.id.text_view_title_qualified));
        assertEquals("5", text(detail, R.id.text_view_qualified_director));
        assertEquals("Rp 2.500.000", text(detail, R.id.text_view_total_paired_director));
        assertEquals("Total Pair Director", text(detail, R.id.total_paired_title));
        assertEquals("Rp 650.000.000", text(detail, R.id.text_view_total_company_sv));
        assertEquals("500.000", text(detail, R.id.text_view_to_be_paid));
    }

    @Test
    public void personalSponsorBonusListsSponsoredTransactions() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_personalBonusSponsor);
        ExpandableListView list = loadedFrom(dashboard, R.id.expandableListView, 2);
        // Sponsor groups add the sponsored username in brackets; the first was achieved on
        // 2024-01-04 and scheduled seven days later.
        assertEquals(Arrays.asList("1. 2024-01-11 (andi)", "2. 2024-01-18 (citra)"), groups(list));
        assertEquals(Arrays.asList("Amount (Rp)#300.000", "Transaction Code#TRX-2024-0042", "Sponsored Username#andi",
                "Achieved Time#2024-01-04 09:15:00", "Scheduled Payment Time#2024-01-11", "Status#Paid",
                "Actual Payment Time#2024-01-12 09:30:00"), children(list, 0));
        assertEquals("Rp 450.000", text(dashboard, R.id.total));
    }

    @Test
    public void tripBonusListsCampaignsWithoutADateFilter() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_tripbonus);
        ExpandableListView list = loaded(dashboard, R.id.expandableListView, 2);
        // Trip groups are campaign names, with no running number.
        assertEquals(Arrays.asList("Bali Trip 2024", "Tokyo Trip 2024"), groups(list));
        assertEquals(Arrays.asList("Start Date#2024-01-01", "End Date#2024-06-30", "Status#Active",
                "Qualified Status#Not Qualified"), children(list, 0));
        // Trip bonus has no date filter, so its toggle is gone and loaded, not loadedFrom, is
        // used.
        assertEquals(View.GONE, visibility(dashboard, R.id.show_hide_filter));
        assertEquals("Tap Trip detail to view trip progress", text(dashboard, R.id.tab_detail));
    }

    @Test
    public void tripDetailShowsTheCampaignProgressOrOpensItsLink() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_tripbonus);
        ExpandableListView list = loaded(dashboard, R.id.expandableListView, 2);
        // The first campaign opens TripBonusDetail, which fills from its own reply, so the title
        // is awaited.
        tapRow(list, 0);
        TripBonusDetail detail = started(TripBonusDetail.class);
        StandIn.waitUntil("the trip", () -> text(detail, R.id.text_view_trip_title).length() > 0);
        assertEquals("Trip Detail", detail.getTitle().toString());
        assertEquals("Bali Trip 2024", text(detail, R.id.text_view_trip_title));
        assertEquals("Reach Manager by June", text(detail, R.id.text_view_trip_detail).trim());
        assertEquals(View.VISIBLE, visibility(detail, R.id.card_ranking));
        // The current ranking Supervisor is below the Manager target, so the ranking card shows
        // the requirement message.
        assertEquals("Supervisor", text(detail, R.id.current_ranking));
        assertEquals("You have to achieve Manager in the period to get this bonus.",
                text(detail, R.id.current_ranking_message));
        // The second campaign opens its link with ACTION_VIEW instead of a detail screen.
        tapRow(list, 1);
        Intent link = startedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://portal.example/trip/8", link.getDataString());
    }

    @Test
    public void bvGroupPerformanceListsTheBvUsersCommissions() throws Exception {
        Dashboard dashboard = open("sari", R.id.nav_commission_bv_group);
        // sari's BV screens use their own list view ids rather than R.id.expandableListView.
        ExpandableListView list = loadedFrom(dashboard, R.id.expandableListViewCommissionBvGroup, 2);
        assertEquals(Arrays.asList("1. 2024-01-31", "2. 2024-02-29"), groups(list));
        assertEquals(Arrays.asList("Period#January 2024", "Qualified Ranking#Silver", "Revenue#Rp 40.000.000",
                "BV#4.000", "Percentage#15%", "Amount#600.000", "Achieved Date#2024-01-31",
                "Scheduled Payment Date#2024-02-05", "Payment Status#Paid", "Real Payment Date#2024-02-05 10:00:00"),
                children(list, 0));
        assertEquals("Rp 900.000", text(dashboard, R.id.total));
        assertEquals("Tap list detail to view summary", text(dashboard, R.id.tap_group_bv_detail));
    }

    @Test
    public void bvGroupPerformanceDetailListsTheGroupAndBackReturns() throws Exception {
        Dashboard dashboard = open("sari", R.id.nav_commission_bv_group);
        tapRow(loaded(dashboard, R.id.expandableListViewCommissionBvGroup, 2), 0);
        // A BV row replaces the list with a detail fragment inside Dashboard.
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentCommissionBvGroupPerformanceDetail);
        ExpandableListView list = loaded(dashboard, R.id.expandableListViewCommissionBvGroupDetail, 2);
        assertEquals(Arrays.asList("dewi", "eko"), groups(list));
        // The calculation row states the BV and percentage, 2.500 x 15%, next to the resulting
        // amount.
        assertEquals(Arrays.asList("Qualified Ranking#Bronze", "Revenue#Rp 25.000.000", "BV#2.500", "Percentage#15%",
                "Calculation#2.500 x 15%", "Amount#375.000"), children(list, 0));
        // The detail total 600.000 equals the amount of the tapped first group.
        assertEquals("600.000", text(dashboard, R.id.total_detail));
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentCommissionBvGroupPerformance);
        assertEquals("Commission BV Group Performance", dashboard.getTitle().toString());
    }

    @Test
    public void bvLeadershipListsTheBvUsersCommissions() throws Exception {
        Dashboard dashboard = open("sari", R.id.nav_commission_bv_leader);
        // BV leadership has one record, so loadedFrom waits for a single group.
        ExpandableListView list = loadedFrom(dashboard, R.id.expandableListViewCommissionBvLeadership, 1);
        assertEquals(Arrays.asList("1. 2024-01-31"), groups(list));
        assertEquals(Arrays.asList("Period#January 2024", "Qualified Ranking#Silver", "Total BV#250.000",
                "Percentage#2%", "Qualified Count#3", "Amount#450.000", "Achieved Date#2024-01-31",
                "Scheduled Payment Date#2024-02-10", "Payment Status#Paid", "Real Payment Date#2024-02-10 09:00:00"),
                children(list, 0));
        assertEquals("Rp 450.000", text(dashboard, R.id.total));
    }

    @Test
    public void bvRetailListsTheBvUsersRetailCommissions() throws Exception {
        Dashboard dashboard = open("sari", R.id.nav_commission_bv_retail);
        ExpandableListView list = loadedFrom(dashboard, R.id.expandableListViewCommissionBvRetail, 2);
        assertEquals(Arrays.asList("1. 2024-01-21", "2. 2024-02-12"), groups(list));
        // The second record, RTL-0398, is still Scheduled, so it has no Real Payment Date row.
        assertEquals(Arrays.asList("Period#February 2024", "Transaction Code#RTL-0398", "Total BV#300",
                "Percentage#10%", "Amount#50.000", "Achieved Date#2024-02-12", "Scheduled Payment Date#2024-02-19",
                "Payment Status#Scheduled"), children(list, 1));
        assertEquals("Rp 130.000", text(dashboard, R.id.total));
    }

    @Test
    public void personalSponsorBonusWithoutRecordsTapsItsPlaceholderSafely() throws Exception {
        // Without budi's records the list holds one placeholder group, "EMPTY".
        StubServer.data().getJSONObject("commission_personal_sponsor").remove("budi");
        Dashboard dashboard = open("budi", R.id.nav_personalBonusSponsor);
        ExpandableListView list = loaded(dashboard, R.id.expandableListView, 1);
        // Tapping into the placeholder must not crash, and the placeholder stays the only group.
        tapRow(list, 0);
        assertEquals(Arrays.asList("EMPTY"), groups(list));
    }

    @Test
    public void personalSponsorBonusSaysWhenTheServiceAccountGetsNoToken() throws Exception {
        Dashboard dashboard = StandIn.openDashboard("budi");
        // The service accounts are emptied only after Dashboard has opened, so the change reaches
        // the screen's own request.
        StubServer.data().put("service_accounts", new JSONArray());
        StandIn.openDrawerItem(dashboard, R.id.nav_personalBonusSponsor);
        // settle lets the pending reply be handled, so the toast exists before it is read.
        StandIn.settle();
        assertEquals("No value for token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalSponsorBonusSaysWhenARecordLacksAField() throws Exception {
        // The second sponsor record loses transactionID, so parsing stops with org.json's
        // missing-key message as a toast.
        StubServer.data().getJSONObject("commission_personal_sponsor").getJSONObject("budi")
                .getJSONArray("sponsors").getJSONObject(1).remove("transactionID");
        open("budi", R.id.nav_personalBonusSponsor);
        StandIn.settle();
        assertEquals("No value for transactionID", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalSponsorBonusLeftBeforeItsReplyDoesNotCrash() throws Exception {
        Dashboard dashboard = open("budi", R.id.nav_personalBonusSponsor);
        // Trip bonus uses the same list id, so the late sponsor reply must not overwrite the trip
        // list that is now shown.
        StandIn.openDrawerItem(dashboard, R.id.nav_tripbonus);
        StandIn.settle();
        assertEquals(Arrays.asList("Bali Trip 2024", "Tokyo Trip 2024"), groups(dashboard.findViewById(R.id.expandableListView)));
    }

    @Test
    public void aFailedTokenRequestIsShownOnTheReport() throws Exception {
        Dashboard dashboard = StandIn.openDashboard("budi");
        // The same empty token data, this time reached from the commission report.
        StubServer.data().put("service_accounts", new JSONArray());
        StandIn.openDrawerItem(dashboard, R.id.nav_commisionreport);
        StandIn.settle();
        assertEquals("No value for token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsLeftBeforeTheirRepliesDoNotCrashTheNextScreen() throws Exception {
        Dashboard dashboard = StandIn.openDashboard("budi");
        synchronized (StubServer.class) { // the stand-in answers no request until the user has moved on
            // Four screens open in a row while no reply can arrive; daily pairing, opened last, is
            // the one shown.
            StandIn.openDrawerItem(dashboard, R.id.nav_dailyPairingBonus);
            StandIn.openDrawerItem(dashboard, R.id.nav_product_commision);
            StandIn.openDrawerItem(dashboard, R.id.nav_commisionreport);
            StandIn.openDrawerItem(dashboard, R.id.nav_dailyPairingBonus);
        }
        // Once replies flow, only the shown daily pairing screen may apply its reply, so the total
        // is its own Rp 600.000.
        StandIn.settle();
        assertEquals("Rp 600.000", text(dashboard, R.id.total));
    }
}
