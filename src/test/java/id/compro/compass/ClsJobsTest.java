/*
 * Robolectric tests for the CLS screens opened from Dashboard's drawer: registering a CLS user,
 * and the user list with its search and expiry filter. Every helper comes from
 * TransactionJobsTest, whose start runs before each test, so the dashboard, text and toast lookups
 * here all act on its shared Dashboard. The tests check both screen text and StubServer's stored
 * data, and several first remove or empty data to reach an error toast, or leave a screen before
 * its reply.
 */
package id.compro.compass;

import static id.compro.compass.TransactionJobsTest.child;
import static id.compro.compass.TransactionJobsTest.choose;
import static id.compro.compass.TransactionJobsTest.dashboard;
import static id.compro.compass.TransactionJobsTest.digits;
import static id.compro.compass.TransactionJobsTest.filter;
import static id.compro.compass.TransactionJobsTest.groups;
import static id.compro.compass.TransactionJobsTest.open;
import static id.compro.compass.TransactionJobsTest.openUnanswered;
import static id.compro.compass.TransactionJobsTest.search;
import static id.compro.compass.TransactionJobsTest.shown;
import static id.compro.compass.TransactionJobsTest.stored;
import static id.compro.compass.TransactionJobsTest.tap;
import static id.compro.compass.TransactionJobsTest.text;
import static id.compro.compass.TransactionJobsTest.toast;
import static id.compro.compass.TransactionJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ClsJobsTest {

    @Before
    public void setUp() throws Exception {
        TransactionJobsTest.start();
    }

    @Test
    public void registeringAClsUserChecksTheGsuiteAddressAndOrdersIt() throws Exception {
        open(R.id.nav_register_cls);
        assertEquals("Compro Learning Suite", text(R.id.input_summary_product_name));
        // The base total shown for the product, after digits has been applied to the field's text.
        assertEquals("IDR 120000000", digits(text(R.id.input_summary_total_price)));
        tap(R.id.cls_tos_link);
        assertEquals("https://portal.example/cls/terms", shadowOf(dashboard).getNextStartedActivity().getDataString());
        type(R.id.input_first_name, "Rina");
        type(R.id.input_last_name, "Lestari");
        type(R.id.input_email, "rina@mail.example");
        type(R.id.input_phone, "081355556666");
        type(R.id.input_register_password, "rahasia1");
        type(R.id.input_register_cpassword, "rahasia1");
        // The G-Suite name "ani" is reported as taken, so validation fails with a toast.
        type(R.id.input_register_gsuite_email, "ani");
        tap(R.id.btn_validate_email);
        assertEquals("Email G-Suite is already taken", toast());
        // Registering is refused until a validation has succeeded; the failed check above does not
        // count.
        tap(R.id.btn_register);
        assertEquals("Email G-Suite must be validated", toast());
        type(R.id.input_register_gsuite_email, "rina");
        tap(R.id.btn_validate_email);
        assertEquals("Email G-Suite is available", toast());
        choose(R.id.spinner_payment, 1);
        // Payment option 1 raises the total from 120000000 to 123600000, three percent more; the
        // stored order below keeps the same ratio, 36000 on 1200000.
        assertEquals("IDR 123600000", digits(text(R.id.input_summary_total_price)));
        tap(R.id.btn_register);
        // After registering, the screen shows the new transaction TRX1011 with the chosen payment
        // type and the charged total.
        assertEquals("TRX1011", text(R.id.transactionid));
        assertEquals("CREDIT CARD", text(R.id.paymenttype));
        assertEquals("IDR 123600000", digits(text(R.id.price)));
        JSONObject order = stored("TRX1011");
        assertEquals(1200000, order.getLong("price"));
        assertEquals(36000, order.getLong("payment_charge"));
        // The new user is the third entry under budi in StubServer's data, and the typed name
        // "rina" is stored with the first domain appended.
        JSONObject user = StubServer.data().getJSONObject("transaction_cls_users").getJSONArray("budi").getJSONObject(2);
        assertEquals("rina@first-domain.example", user.getString("gsuite_email"));
        tap(R.id.btn_invoice);
        WebView page = dashboard.findViewById(R.id.invoiceWebview);
        // The invoice loads inside Dashboard's own WebView, with view=compass, instead of starting
        // another activity.
        assertEquals("https://portal.example/affiliate/transaction/invoice/TRX1011?view=compass", shadowOf(page).getLastLoadedUrl());
        open(R.id.nav_cls_users);
        // The new user is listed third, numbered after the two existing users.
        assertEquals("3. Rina Lestari", groups().get(2));
    }

    @Test
    public void clsUsersAreListedSearchedAndFilteredByExpiry() throws Exception {
        open(R.id.nav_cls_users);
        assertEquals(Arrays.asList("1. Ani Wijaya", "2. Dedi Kurnia"), groups());
        // Each user's third child row holds the G-Suite address in "Label#value" form.
        assertEquals("G-Suite Email#ani@first-domain.example", child("1. Ani Wijaya", 2));
        // Searching "second-domain" keeps only Dedi; the empty query afterwards restores both
        // users.
        search("second-domain", true);
        assertEquals(Arrays.asList("2. Dedi Kurnia"), groups());
        search("", false);
        assertEquals(2, groups().size());
        tap(R.id.show_hide_filter);
        assertTrue(shown(R.id.advanced_search_layouts));
        // Only Ani is kept for the range 2025-01-01 to 2025-06-01.
        filter("2025-01-01", "2025-06-01");
        assertEquals(Arrays.asList("1. Ani Wijaya"), groups());
        // An empty end date is refused with a toast instead of running as an open range.
        filter("2025-01-01", "");
        assertEquals("Invalid date", toast());
    }

    @Test
    public void leavingClsRegistrationBeforeItsDataArrivesDoesNotCrash() throws Exception {
        // Leaving registration before its data arrives must not break the next screen, which still
        // lists both users.
        openUnanswered(R.id.nav_register_cls);
        open(R.id.nav_cls_users);
        assertEquals(2, groups().size());
    }

    @Test
    public void clsUsersSayWhenNoTokenComes() throws Exception {
        // With no service accounts the token lookup fails, and the screen shows org.json's
        // missing-key message as a toast.
        StubServer.data().put("service_accounts", new JSONArray());
        open(R.id.nav_cls_users);
        assertEquals("No value for token", toast());
    }

    @Test
    public void clsUsersSayWhenAUserLacksAField() throws Exception {
        // Removing status from the second user stops parsing with "No value for status" shown as a
        // toast.
        StubServer.data().getJSONObject("transaction_cls_users").getJSONArray("budi").getJSONObject(1).remove("status");
        open(R.id.nav_cls_users);
        assertEquals("No value for status", toast());
    }

    @Test
    public void leavingClsUsersBeforeTheyArriveDoesNotCrash() throws Exception {
        openUnanswered(R.id.nav_cls_users);
        // Going back to the home screen while the user list is still waiting must leave
        // FragmentDashboard shown.
        open(R.id.nav_camera);
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentDashboard);
    }
}
