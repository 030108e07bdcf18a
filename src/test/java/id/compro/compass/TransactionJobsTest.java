/*
 * Exercises the transaction history and the finish-transaction screen of a seeded user's Dashboard
 * through the taps, typing, searches and broadcasts a user or payment app would give. Each test
 * starts with a fresh StandIn server and a new Dashboard held in the shared static field. Helpers
 * settle after every action, so the screen's requests and replies are done before assertions read
 * views. Tests use stored() to set an order's status or payment type before the app fetches it and
 * to check what the app reported afterwards. Payment hand-offs are checked through Midtrans SDK
 * state, started intents and toasts.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import id.compro.compass.Transactions.TransactionHistory.FragmentFinishTransaction;
import id.compro.compass.Transactions.TransactionHistory.FragmentTransactionHistory;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TransactionJobsTest {

    /**
     * Set anew by start() before each test; every view helper below looks up its ids in this
     * activity.
     */
    static Dashboard dashboard;

    @Before
    public void setUp() throws Exception {
        start();
    }

    /** Starts the stand-in and opens budi's Dashboard. */
    static void start() throws Exception {
        StandIn.start();
        dashboard = StandIn.openDashboard("budi");
    }

    /**
     * Taps a drawer item and waits until the opened screen's requests and replies are finished.
     */
    static void open(int drawerItem) throws InterruptedException {
        StandIn.openDrawerItem(dashboard, drawerItem);
        StandIn.settle();
    }

    /** Taps a drawer item and shows its screen, with none of the screen's replies handled yet. */
    static void openUnanswered(int drawerItem) {
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(drawerItem));
        // Commits the fragment transaction without idling the main looper, so the screen is shown
        // while its request's reply has not yet been handled.
        dashboard.getSupportFragmentManager().executePendingTransactions();
    }

    static void type(int id, String text) {
        ((EditText) dashboard.findViewById(id)).setText(text);
    }

    /** Picks an item of a spinner, as a user does; its listener runs once the spinner is laid out again. */
    static void choose(int spinnerId, int position) throws InterruptedException {
        ((Spinner) dashboard.findViewById(spinnerId)).setSelection(position);
        // Moving the looper 100 ms forward lets the layout pass run, which fires the selection
        // listener; settle then waits for any request that listener sends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StandIn.settle();
    }

    /**
     * Every tap settles, so the replies a click triggers are handled before the next step.
     */
    static void tap(int id) throws InterruptedException {
        dashboard.findViewById(id).performClick();
        StandIn.settle();
    }

    static String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    static boolean shown(int id) {
        return dashboard.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text with the amount's separators dropped: the JVM's java.text, which Robolectric uses, ignores the
     * grouping separator the app sets on a currency format, so only the digits are the same as on a device. */
    static String digits(String text) {
        // Only a dot or comma between two digits is removed, and then runs of two or more spaces
        // become one: "IDR 25.750.000" becomes "IDR 25750000", while a dot after a letter stays.
        return text.replaceAll("(?<=\\d)[.,](?=\\d)", "").replaceAll("  +", " ");
    }

    static String toast() {
        // Gives the text "null" when no toast has been shown.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The order stored on the server under this code. */
    static JSONObject stored(String code) throws Exception {
        // Orders are kept per username under "transactions". Tests put fields on the returned
        // object before the app fetches the order, and read it after the app reports back. An
        // unknown code fails the test.
        JSONArray orders = StubServer.data().getJSONObject("transactions").getJSONArray("budi");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("transaction_id").equals(code)) {
                return orders.getJSONObject(i);
            }
        }
        throw new AssertionError("no order " + code);
    }

    static List<String> groups() {
        ExpandableListAdapter adapter = ((ExpandableListView) dashboard.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groups.add(String.valueOf(adapter.getGroup(i)));
        }
        return groups;
    }

    static String child(String group, int position) {
        ExpandableListAdapter adapter = ((ExpandableListView) dashboard.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        // The group is found by its order-code label, so callers name orders rather than
        // positions.
        return String.valueOf(adapter.getChild(groups().indexOf(group), position));
    }

    /** Taps the first detail row of the order in the history, as a user opens it. */
    private static void tapRow(String code) throws InterruptedException {
        ExpandableListView list = dashboard.findViewById(R.id.expandableListView);
        int group = groups().indexOf(code);
        // The group is expanded first so that its first child has a flat position in the list;
        // performItemClick on that position runs the list's click handling as a tap would.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        StandIn.settle();
    }

    /** Opens the history from the drawer and then the order's finish-transaction screen. */
    static FragmentFinishTransaction openOrder(String code) throws InterruptedException {
        open(R.id.nav_transactionhistory);
        tapRow(code);
        // tapRow settles, so the finish screen already has its order loaded when it is returned.
        return (FragmentFinishTransaction) StandIn.shownScreen(dashboard);
    }

    static void search(String query, boolean submit) throws InterruptedException {
        ((SearchView) dashboard.findViewById(R.id.searchView)).setQuery(query, submit);
        StandIn.settle();
    }

    /**
     * Types both date bounds, then taps the advanced search button that applies them.
     */
    static void filter(String from, String to) throws InterruptedException {
        type(R.id.input_from_date, from);
        type(R.id.input_to_date, to);
        tap(R.id.advanced_search_button);
    }

    /** Pulls the finish-transaction screen down, as a user asks to refresh it. Robolectric runs the spinner's
     * animation but not the View callback at its end, where SwipeRefreshLayout calls its listener: the test makes it. */
    private static void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipeContainer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // A press near the top, two moves down to y=800 and a release there, 10 ms apart, make up
        // the pull-down drag.
        int[] ys = {10, 300, 800, 800};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        // Confirms that the drag itself started a refresh before the listener is called by hand.
        assertTrue(swipe.isRefreshing());
        // The listener is read by reflection from SwipeRefreshLayout's private mListener field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StandIn.settle();
    }

    @Test
    public void historyHidesClosedOrdersSearchesFiltersByDateAndOpensARow() throws Exception {
        open(R.id.nav_transactionhistory);
        // Eight orders are listed at first, in descending code order; after the search is cleared
        // the list holds ten.
        assertEquals(Arrays.asList("TRX1010", "TRX1007", "TRX1006", "TRX1005", "TRX1004", "TRX1003", "TRX1002", "TRX1001"), groups());
        // Child rows are "Label#Value": row 1 of an order is its grand total, row 6 its payment
        // type and row 7 its status.
        assertEquals("Grand Total#IDR 25750000", digits(child("TRX1002", 1)));
        assertEquals("Payment Type#SENANGPAY", child("TRX1004", 6));
        assertEquals("Status#waiting", child("TRX1002", 7));
        // The from-date field starts at today's date.
        assertEquals(LocalDate.now().toString(), text(R.id.input_from_date));
        // A lower-case query matches only TRX1003, the order whose payment type is CASHLEZ.
        search("cashlez", true);
        assertEquals(Arrays.asList("TRX1003"), groups());
        search("", false);
        assertEquals(10, groups().size());
        tap(R.id.show_hide_filter);
        assertTrue(shown(R.id.advanced_search_layouts));
        // A one-day range keeps only the two orders dated that day, one of which was not listed at
        // first.
        filter("2024-06-15", "2024-06-15");
        assertEquals(Arrays.asList("TRX1009", "TRX1007"), groups());
        // An unreadable to-date toasts "Invalid date" and leaves the last filtered list as it was.
        filter("2024-06-15", "someday");
        assertEquals("Invalid date", toast());
        assertEquals(Arrays.asList("TRX1009", "TRX1007"), groups());
        tapRow("TRX1007");
        assertEquals("TRX1007", text(R.id.transactionid));
        assertEquals("Toko Budi App - Unlimited Update Package", text(R.id.itemname));
        // Opening a row sets Dashboard's static position to 2.
        assertEquals(2, Dashboard.position);
    }

    @Test
    public void finishScreenShowsTheOrderAndPullingRefreshesItsStatus() throws Exception {
        openOrder("TRX1006");
        assertEquals("IDR 120000000", digits(text(R.id.price)));
        assertEquals("VIRTUAL ACCOUNT", text(R.id.paymenttype));
        assertEquals("Waiting for payment", text(R.id.status));
        assertEquals("Back to Transaction History", text(R.id.btn_register));
        assertTrue(shown(R.id.btn_invoice));
        // The server's copy is marked paid after the screen has loaded, so only the refresh can
        // show it, as "completed".
        stored("TRX1006").put("status", "paid");
        pullToRefresh();
        assertEquals("completed", text(R.id.status));
        tap(R.id.btn_register);
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentTransactionHistory);
    }

    @Test
    public void statusDecidesWhereTheMainButtonLeads() throws Exception {
        // A cashlez_pending status shows as "Processing" and keeps the cancel button. A completed
        // order hides that button. A bank-transfer order shows the transfer account, and its main
        // button leads to the Dashboard home screen.
        stored("TRX1003").put("status", "cashlez_pending");
        openOrder("TRX1003");
        assertEquals("Processing", text(R.id.status));
        assertEquals("Back to Transaction History", text(R.id.btn_register));
        assertTrue(shown(R.id.btn_cancel));
        openOrder("TRX1001");
        assertEquals("completed", text(R.id.status));
        assertEquals("Back to Transaction History", text(R.id.btn_register));
        assertFalse(shown(R.id.btn_cancel));
        openOrder("TRX1010");
        assertEquals("BANK TRANSFER", text(R.id.paymenttype));
        assertEquals("Transfer to BCA 123-456-7890 a.n. PT Compro Indonesia", text(R.id.transferto));
        assertTrue(shown(R.id.layout_transferto));
        tap(R.id.btn_register);
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentDashboard);
    }

    @Test
    public void everyMidtransTypeEndsPendingAndTheAppReportsIt() throws Exception {
        // Each pair holds the order's payment type as stored and shown, and the name of the
        // Midtrans payment method the app is expected to start for it.
        String[][] types = {{"CREDIT CARD", "CREDIT_CARD"}, {"VIRTUAL ACCOUNT", "BANK_TRANSFER"}, {"BCA KlikPay", "BCA_KLIKPAY"},
                {"BCA VIRTUAL ACCOUNT", "BANK_TRANSFER_BCA"}, {"PERMATA VIRTUAL ACCOUNT", "BANK_TRANSFER_PERMATA"}};
        MidtransSDK midtrans = MidtransSDK.getInstance();
        for (String[] type : types) {
            // The status is reset to waiting on each pass, because the previous pass left it as
            // va_pending.
            stored("TRX1002").put("payment_type", type[0]).put("status", "waiting");
            openOrder("TRX1002");
            assertEquals("Continue to Payment Page", text(R.id.btn_register));
            tap(R.id.btn_register);
            assertEquals(type[1], midtrans.getLastPaymentMethod().name());
            assertEquals("TRX1002", midtrans.getLastTransactionRequest().getOrderId());
            assertEquals(257500, midtrans.getLastTransactionRequest().getAmount(), 0);
            assertEquals("budi@mail.example", midtrans.getLastTransactionRequest().getCustomerDetails().getEmail());
            assertEquals("SB-Mid-client-stand-in", midtrans.getClientKey());
            // Each payment started here ends pending. The app reports this to the server as
            // va_pending, and the main button becomes "Continue to Dashboard".
            assertEquals("va_pending", stored("TRX1002").getString("status"));
            assertEquals("Waiting for payment", text(R.id.status));
            assertEquals("Continue to Dashboard", text(R.id.btn_register));
        }
    }

    @Test
    public void midtransResultsThatAreNotPendingReportNothing() throws Exception {
        FragmentFinishTransaction finish = openOrder("TRX1002");
        // Results are handed to the screen directly, as the SDK would call back: a canceled
        // result, an invalid one and a failure each give their own toast.
        finish.onTransactionFinished(new TransactionResult(null, "deny", true));
        assertEquals("Transaction is canceled", toast());
        finish.onTransactionFinished(new TransactionResult(null, "invalid", false));
        assertEquals("Transaction Invalid", toast());
        finish.onTransactionFinished(new TransactionResult(null, "failure", false));
        assertEquals("Transaction is finished with failure.", toast());
        // A paid result, which the billing stand-in never gives: no report, the button leads home.
        finish.onTransactionFinished(new TransactionResult(new TransactionResponse("TRX1002", "settlement", "Paid"), "success", false));
        // Settling lets any report the paid result might send finish before the stored status is
        // checked.
        StandIn.settle();
        assertEquals("waiting", stored("TRX1002").getString("status"));
        assertEquals("Continue to Dashboard", text(R.id.btn_register));
        tap(R.id.btn_register);
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentDashboard);
    }

    @Test
    public void cashlezIsNamedWhenMissingTakesThePaymentAndItsApprovalMarksThePaid() throws Exception {
        // Prefix of every extra key exchanged with the external payment app.
        String field = "com.cashlez.android.api.field.";
        openOrder("TRX1003");
        assertEquals("CASHLEZ", text(R.id.paymenttype));
        tap(R.id.btn_register);
        // With no launcher activity for the payment app's package, the tap toasts that the app is
        // missing.
        assertEquals("Cashlez App not found", toast());
        ResolveInfo cashlez = new ResolveInfo();
        cashlez.activityInfo = new ActivityInfo();
        cashlez.activityInfo.packageName = "com.cashlez.android.garuda";
        cashlez.activityInfo.name = "com.cashlez.android.garuda.MainActivity";
        // Registers a launcher activity for that package, so the next tap finds the app and starts
        // it.
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cashlez.android.garuda"), cashlez);
        tap(R.id.btn_register);
        Intent handOff = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("com.cashlez.android.garuda", handOff.getComponent().getPackageName());
        // The amount, order code, email and phone are passed as string extras.
        assertEquals("151500", handOff.getStringExtra(field + "AMOUNT"));
        assertEquals("TRX1003", handOff.getStringExtra(field + "MERCHANT_TRX_ID"));
        assertEquals("budi@mail.example", handOff.getStringExtra(field + "EMAIL"));
        assertEquals("081234567890", handOff.getStringExtra(field + "NO_HANDPHONE"));
        HashMap<String, String> result = new HashMap<>();
        result.put(field + "RESPONSE_CODE", "000051");
        result.put(field + "APPROVAL_STATUS", "100001");
        result.put(field + "CASHLEZ_TRANSACTION_ID", "CLZ-778899");
        // The result comes back as a FINISH_PACKAGE broadcast whose TRANSACTION extra is a map of
        // result fields.
        Intent finish = new Intent("FINISH_PACKAGE").putExtra("RESULT", "Success").putExtra(field + "TRANSACTION", result);
        dashboard.sendBroadcast(finish);
        StandIn.settle();
        // With response code 000051 the order stays waiting, even though RESULT is Success.
        assertEquals("waiting", stored("TRX1003").getString("status"));
        result.put(field + "RESPONSE_CODE", "000000");
        // The same broadcast is sent again with response code 000000. This marks the order paid,
        // stores the returned transaction id and shows the order as completed.
        dashboard.sendBroadcast(finish.putExtra(field + "TRANSACTION", result));
        StandIn.settle();
        assertEquals("paid", stored("TRX1003").getString("status"));
        assertEquals("CLZ-778899", stored("TRX1003").getString("cashlez_transaction_id"));
        assertEquals("completed", text(R.id.status));
        assertEquals("Continue to Dashboard", text(R.id.btn_register));
    }

    @Test
    public void senangPayAndUnionPayOpenTheirPaymentPages() throws Exception {
        openOrder("TRX1004");
        assertEquals("SENANGPAY", text(R.id.paymenttype));
        tap(R.id.btn_register);
        Intent page = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The payment page URL carries the amount with two decimals and the customer's name with
        // '+' for its space, along with the other order and customer fields.
        assertEquals("https://member.merchant.example/senangpay/payment?detail=Compro_Enterprise_Upgrade&amount=1555500.00"
                + "&order_id=TRX1004&hash=5d41402abc4b2a76b9719d911017c592&name=Budi+Santoso&phone=081234567890"
                + "&email=budi@mail.example", page.getDataString());
        openOrder("TRX1005");
        // This order's main button opens the invoice page in a browser instead, and the separate
        // invoice button is hidden.
        assertEquals("View Invoice & Do Payment", text(R.id.btn_register));
        assertFalse(shown(R.id.btn_invoice));
        tap(R.id.btn_register);
        assertEquals("https://member.merchant.example/affiliate/transaction/invoice/TRX1005",
                shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancellingAnOrderStoresItAndHidesItFromTheHistory() throws Exception {
        openOrder("TRX1010");
        tap(R.id.btn_cancel);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to cancel this transaction?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirms with the dialog's positive button.
        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        StandIn.settle();
        assertEquals("Transaction TRX1010 has been canceled", toast());
        assertEquals("canceled", stored("TRX1010").getString("status"));
        assertEquals("canceled", text(R.id.status));
        assertFalse(shown(R.id.btn_cancel));
        tap(R.id.btn_register);
        // After the cancel, the main button leads to the history, where the order is no longer
        // listed.
        assertFalse(groups().contains("TRX1010"));
    }

    @Test
    public void invoiceButtonLoadsTheInvoicePage() throws Exception {
        openOrder("TRX1006");
        tap(R.id.btn_invoice);
        assertEquals("Invoice TRX1006", dashboard.getTitle().toString());
        WebView page = dashboard.findViewById(R.id.invoiceWebview);
        // The invoice opens inside the app's WebView, with the order code at the end of its URL.
        assertEquals("https://portal.example/affiliate/transaction/invoice/TRX1006", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aLeftFinishScreenNoLongerListensForCashlez() throws Exception {
        openOrder("TRX1003");
        openOrder("TRX1010");
        // After moving from one finish screen to another, one receiver is left for FINISH_PACKAGE,
        // so the first screen's receiver is gone.
        assertEquals(1, shadowOf(dashboard.getApplication()).getReceiversForIntent(new Intent("FINISH_PACKAGE")).size());
    }

    @Test
    public void senangPayAmountKeepsItsDecimalPointInAnIndonesianLocale() throws Exception {
        Locale before = Locale.getDefault();
        // Indonesian formatting writes a decimal comma, so this checks that the amount still uses
        // a dot; the finally block restores the default so later tests keep their locale.
        Locale.setDefault(new Locale("id", "ID"));
        try {
            openOrder("TRX1004");
            tap(R.id.btn_register);
            assertEquals("1555500.00", shadowOf(dashboard).getNextStartedActivity().getData().getQueryParameter("amount"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void leavingTheHistoryBeforeItArrivesDoesNotCrash() throws Exception {
        // The history is shown but its reply is left pending; opening another screen then settles,
        // so that reply is handled after the history screen has been replaced.
        openUnanswered(R.id.nav_transactionhistory);
        open(R.id.nav_camera);
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentDashboard);
    }

    @Test
    public void leavingACancelBeforeItsReplyStillCancels() throws Exception {
        openOrder("TRX1010");
        tap(R.id.btn_cancel);
        MainActivityTest.click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Navigating away before settling leaves the cancel request's reply to arrive after the
        // finish screen is gone; the order must still be stored as canceled.
        open(R.id.nav_camera);
        assertEquals("canceled", stored("TRX1010").getString("status"));
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentDashboard);
    }
}
