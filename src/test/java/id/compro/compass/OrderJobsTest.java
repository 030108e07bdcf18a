/*
 * Exercises the dashboard's extend-feature, upgrade and additional-order screens, using the
 * dashboard and helpers from TransactionJobsTest, whose start() runs before each test. Tests open
 * a drawer item, choose spinner entries, check the totals and charges computed on screen, submit,
 * and then read the order back from the stub server with stored() to see what was sent. Other
 * tests check that empty payment-option lists, a higher user level, and leaving a screen before
 * its reply arrives each leave the screens usable.
 */
package id.compro.compass;

import static id.compro.compass.TransactionJobsTest.choose;
import static id.compro.compass.TransactionJobsTest.dashboard;
import static id.compro.compass.TransactionJobsTest.digits;
import static id.compro.compass.TransactionJobsTest.groups;
import static id.compro.compass.TransactionJobsTest.open;
import static id.compro.compass.TransactionJobsTest.openUnanswered;
import static id.compro.compass.TransactionJobsTest.shown;
import static id.compro.compass.TransactionJobsTest.stored;
import static id.compro.compass.TransactionJobsTest.tap;
import static id.compro.compass.TransactionJobsTest.text;
import static id.compro.compass.TransactionJobsTest.toast;
import static id.compro.compass.TransactionJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @Before
    public void setUp() throws Exception {
        TransactionJobsTest.start();
    }

    @Test
    public void extendFeatureOrdersAnAddOnThatThenShowsInTheHistory() throws Exception {
        // Two apps are listed, and the first fills the form without being chosen.
        open(R.id.nav_transactionrepeatorder);
        assertEquals(2, ((Spinner) dashboard.findViewById(R.id.spinner_app_list)).getCount());
        assertEquals("Toko Budi App", text(R.id.input_name));
        assertEquals(4, ((Spinner) dashboard.findViewById(R.id.spinner_layout)).getCount());
        // Payment entry 1 adds a 3% card charge: 750000 on a 25000000 base gives 25750000.
        choose(R.id.spinner_payment, 1);
        assertEquals("Rp. 25750000", digits(text(R.id.input_summary_total_price)));
        assertEquals("Rp. 750000", digits(text(R.id.input_credit_card_charge)));
        assertEquals("Hosting and fixes for one year", text(R.id.detail_payment));
        // Layout entry 1 raises the base to 50000000, and the same 3% gives 51500000. The SV total
        // becomes 50.
        choose(R.id.spinner_layout, 1);
        assertEquals("Rp. 51500000", digits(text(R.id.input_summary_total_price)));
        assertEquals("50", text(R.id.input_summary_totalsv));
        tap(R.id.btn_register);
        assertEquals("TRX1011", text(R.id.transactionid));
        assertEquals("CREDIT CARD", text(R.id.paymenttype));
        assertEquals("pending", text(R.id.status));
        assertEquals("51500000", digits(text(R.id.price)).trim());
        // The stored price and charge are smaller figures than the screen's but keep the 3% rate:
        // 15000 of 500000.
        JSONObject order = stored("TRX1011");
        assertEquals("Toko Budi App - Unlimited Update Package", order.getString("product_name"));
        assertEquals(500000, order.getLong("price"));
        assertEquals(15000, order.getLong("payment_charge"));
        // The new order, TRX1011, now heads the history, ahead of TRX1010.
        open(R.id.nav_transactionhistory);
        assertEquals("TRX1011", groups().get(0));
    }

    @Test
    public void anAppWithItsAddOnsActiveOffersOnlyMaintenance() throws Exception {
        open(R.id.nav_transactionrepeatorder);
        // The second app has its add-ons active, so only one layout entry remains. With no payment
        // chosen yet, the charge is zero.
        choose(R.id.spinner_app_list, 1);
        assertEquals("Budi Catering App", text(R.id.input_name));
        assertEquals("-", text(R.id.input_active_date));
        assertEquals("Hosting for the catering app", text(R.id.detail_payment));
        assertEquals(1, ((Spinner) dashboard.findViewById(R.id.spinner_layout)).getCount());
        assertEquals("Rp. 0,00", text(R.id.input_credit_card_charge));
        assertEquals("Rp. 30000000", digits(text(R.id.input_summary_total_price)));
    }

    @Test
    public void upgradeOrderPaidByCashlezReachesTheCashlezHandOff() throws Exception {
        open(R.id.nav_transactionupgradeorder);
        assertEquals("Professional", text(R.id.text_current_level));
        assertFalse(shown(R.id.product_list_highest_level));
        assertTrue(shown(R.id.show_confirm_upgrade_sv));
        assertEquals("250.0", text(R.id.input_summary_totalsv));
        assertEquals("IDR 152500000", digits(text(R.id.input_summary_total_price)));
        // Payment entry 4 charges 1%: 1525000 on 152500000, giving 154025000.
        choose(R.id.spinner_payment, 4);
        assertEquals("IDR 1525000", digits(text(R.id.input_credit_card_charge)));
        assertEquals("IDR 154025000", digits(text(R.id.input_summary_total_price)));
        tap(R.id.btn_register);
        assertEquals("CASHLEZ", text(R.id.paymenttype));
        assertEquals("IDR 154025000", digits(text(R.id.price)));
        // The second tap tries to hand off to the Cashlez app, which is absent here, so only the
        // toast follows. The order was already stored at the first tap, again at 1%: 15250 of
        // 1525000.
        tap(R.id.btn_register);
        assertEquals("Cashlez App not found", toast());
        JSONObject order = stored("TRX1011");
        assertEquals("Upgrade to Enterprise", order.getString("product_name"));
        assertEquals(1525000, order.getLong("price"));
        assertEquals(15250, order.getLong("payment_charge"));
    }

    @Test
    public void atTheHighestLevelTheUpgradeScreenSaysSo() throws Exception {
        // Raising budi's level before the screen opens makes it show the highest-level card and
        // hide the summary and the register button.
        StubServer.user("budi").put("level", "Enterprise");
        open(R.id.nav_transactionupgradeorder);
        assertEquals("Enterprise", text(R.id.text_current_level));
        assertTrue(shown(R.id.current_level_card));
        assertTrue(shown(R.id.product_list_highest_level));
        assertFalse(shown(R.id.summary_card));
        assertFalse(shown(R.id.btn_register));
    }

    @Test
    public void additionalOrderChecksThePpobUsernameAndOrdersTheTickedProducts() throws Exception {
        open(R.id.nav_additional_order);
        // Views are looked up by literal ids. No view with id 12 exists at first, and tapping 11
        // and 19 must reveal the additional-data card.
        assertNull(dashboard.findViewById(12));
        tap(R.id.btn_register);
        // Submitting with nothing ticked is refused.
        assertEquals("You have to choose a product.", toast());
        tap(11);
        tap(19);
        assertTrue(shown(R.id.card_additional_data));
        assertEquals("2024-06-01", text(R.id.cls_activation_date));
        choose(R.id.spinner_payment, 1);
        assertEquals("Rp. 25750000", digits(text(R.id.input_summary_total_price)));
        type(R.id.input_register_username_ppob, "saripulsa");
        // The stub server already holds saripulsa, so the check fails until a free name is typed.
        tap(R.id.btn_validate_username_data_ppob);
        assertEquals("Username PPOB is already exist", toast());
        type(R.id.input_register_username_ppob, "budipulsa");
        tap(R.id.btn_validate_username_data_ppob);
        assertEquals("Username PPOB is available", toast());
        // A valid username alone is not enough; both password fields must be filled before the
        // order is sent.
        tap(R.id.btn_register);
        assertEquals("Please complete all the data before buy a product", toast());
        type(R.id.input_register_password_ppob, "rahasia1");
        type(R.id.input_register_cpassword_ppob, "rahasia1");
        tap(R.id.btn_register);
        assertEquals("TRX1011", text(R.id.transactionid));
        assertEquals("PPOB", text(R.id.itemname));
        assertEquals("25750000", digits(text(R.id.price)).trim());
        JSONObject order = stored("TRX1011");
        assertEquals("PPOB, Compro Learning Suite", order.getString("product_name"));
        assertEquals(7500, order.getLong("payment_charge"));
        // The validated username is recorded under budi in the stub's transaction_ppob_accounts.
        assertEquals("budipulsa", StubServer.data().getJSONObject("transaction_ppob_accounts").getString("budi"));
        // Cancelling asks for confirmation. StandIn.settle lets the cancel request finish before
        // the stored status and the screen are both checked.
        tap(R.id.btn_cancel);
        MainActivityTest.click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        StandIn.settle();
        assertEquals("canceled", stored("TRX1011").getString("status"));
        assertEquals("canceled", text(R.id.status));
    }

    @Test
    public void leavingExtendFeatureBeforeItsDataArrivesDoesNotCrash() throws Exception {
        // Opens the screen without letting its reply arrive. Switching to history must not crash,
        // and TRX1010 still heads the list, so no order was made.
        openUnanswered(R.id.nav_transactionrepeatorder);
        open(R.id.nav_transactionhistory);
        assertEquals("TRX1010", groups().get(0));
    }

    @Test
    public void extendFeatureWithoutPaymentMethodsStillShowsTheApps() throws Exception {
        // An empty repeat list leaves nothing to pay with. Tapping register must keep the screen
        // and its app data in place.
        StubServer.data().getJSONObject("transaction_payment_options").put("repeat", new JSONArray());
        open(R.id.nav_transactionrepeatorder);
        assertEquals("Toko Budi App", text(R.id.input_name));
        tap(R.id.btn_register);
        assertEquals("Toko Budi App", text(R.id.input_name));
    }

    @Test
    public void upgradeWithoutPaymentMethodsStillShowsTheLevels() throws Exception {
        // An empty upgrade list must not stop the current level from loading.
        StubServer.data().getJSONObject("transaction_payment_options").put("upgrade", new JSONArray());
        open(R.id.nav_transactionupgradeorder);
        assertEquals("Professional", text(R.id.text_current_level));
    }
}
