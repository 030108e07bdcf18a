package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import id.compro.compass.Affiliate.ConfirmRegisterActivity;
import id.compro.compass.Affiliate.FragmentRegisterAffiliate;
import id.compro.compass.Affiliate.TreeViewPSB.FragmentRegisterGetCountry;
import id.compro.compass.Transactions.TransactionHistory.FragmentFinishTransaction;
import stubserver.StubServer;

/** A new member's registration, from the drawer to the finish-transaction screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /**
     * The default ProxySelector, captured before any test replaces it, so restoreLine can put it
     * back.
     */
    private static final ProxySelector DIRECT = ProxySelector.getDefault();
    /**
     * The listening socket of the proxy opened by loseAnswers; null while no proxy is running.
     */
    private static ServerSocket proxy;
    private Dashboard dashboard;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // Static placement fields of Dashboard, cleared before each test so no value from an
        // earlier one is seen by the form.
        Dashboard.placementUsernameTemp = "";
        Dashboard.placementPositionTemp = "";
        // Storage is allowed already, so the home screen asks nothing: an unanswered request would take the form's
        // activity result (the fragment manager hands results out in the order they were asked for).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dashboard = StandIn.openDashboard("budi");
    }

    @After
    public void tearDown() throws IOException {
        restoreLine();
    }

    /** Ends loseAnswers: calls go straight to the stand-in again. */
    static void restoreLine() throws IOException {
        // The selector is reset before the socket is closed, so no new call is routed to a proxy
        // that is going away.
        ProxySelector.setDefault(DIRECT);
        if (proxy != null) {
            // Closing the socket makes the accept loop in loseAnswers throw, which ends its
            // thread; the open tunnels end on their own, as pump closes both sockets.
            proxy.close();
            proxy = null;
        }
    }

    /**
     * Makes every call to the path lose its answer once `done` holds: the calls go through a proxy that relays them
     * to the stand-in and then drops what comes back, as a broken line would, so Sender hands on null.
     */
    static void loseAnswers(String path, BooleanSupplier done) throws IOException {
        InetAddress server = InetAddress.getByName("api.affiliate-portal.example");
        int port = Integer.parseInt(System.getProperty("stub.port", "443"));
        // Port 0 lets the system pick a free port; 50 is the length of the accept queue.
        proxy = new ServerSocket(0, 50, server);
        // The lambdas need an effectively final reference, and the static proxy field may later be
        // cleared by restoreLine.
        ServerSocket listening = proxy;
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only URIs whose path ends with the given path go through the proxy; every other
                // call stays direct, so the rest of the flow still gets its answers.
                return Collections.singletonList(uri.getPath().endsWith(path)
                        ? new Proxy(Proxy.Type.HTTP, listening.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The accept loop runs on a daemon thread, so a blocked accept cannot keep the test JVM
        // alive.
        daemon(() -> {
            while (!listening.isClosed()) {
                Socket client = listening.accept();
                InputStream in = client.getInputStream();
                // The four most recently read bytes are kept packed in last: each read shifts it
                // left 8 bits and ors in the new byte, so older bytes fall off the top. The loop
                // ends when those four bytes equal the constant that closes the request's headers,
                // and a stream that ends first throws.
                for (int last = 0, b; last != 0x0d0a0d0a; last = (last << 8) | b) { // the CONNECT request
                    if ((b = in.read()) < 0) {
                        throw new IOException("closed");
                    }
                }
                Socket upstream = new Socket(server, port);
                // After this reply the client sends its TLS traffic through the tunnel; the bytes
                // are never read or changed here.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> pump(in, upstream.getOutputStream(), () -> false, client, upstream));
                // Answers flow back only until done holds. For example, with done being "nina
                // exists", the answer to the call that stores nina is cut off, so the app sees a
                // broken line after the server has already stored her.
                daemon(() -> pump(upstream.getInputStream(), client.getOutputStream(), done, client, upstream));
            }
        });
    }

    /**
     * A Runnable that may throw IOException, so socket work can be passed to daemon without
     * wrapping.
     */
    private interface Job {
        void run() throws IOException;
    }

    /**
     * Each job runs on its own thread; an IOException simply ends it, since a closed socket is the
     * normal way every job stops.
     */
    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // the line closed
            }
        });
        // Daemon threads, so a read blocked on a dead tunnel cannot keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Copies in to out chunk by chunk until the stream ends or drop holds, then closes both
     * sockets a and b; closing them also ends the opposite pump, whose read then fails or reaches
     * the end.
     */
    private static void pump(InputStream in, OutputStream out, BooleanSupplier drop, Socket a, Socket b) throws IOException {
        byte[] buffer = new byte[8192];
        try {
            // A read returns -1 at end of stream; with a non-empty buffer it never returns 0, so
            // the loop stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                synchronized (StubServer.class) { // as the server writes its data
                    // Once drop holds, the chunk just read is discarded and nothing more is
                    // relayed.
                    if (drop.getAsBoolean()) {
                        break;
                    }
                }
                out.write(buffer, 0, n);
            }
        } finally {
            a.close();
            b.close();
        }
    }

    private FragmentRegisterGetCountry openCountryPicker() throws Exception {
        FragmentRegisterGetCountry picker = (FragmentRegisterGetCountry) StandIn.openDrawerItem(dashboard, R.id.nav_register);
        // The zone spinner fills from a server reply, so an empty spinner means the picker is not
        // ready for a tap.
        StandIn.waitUntil("the zones", () -> spinner(picker, R.id.spinner_choose_city).getCount() > 0);
        return picker;
    }

    private FragmentRegisterAffiliate openForm() throws Exception {
        FragmentRegisterGetCountry picker = openCountryPicker();
        picker.getView().findViewById(R.id.btn_confirm).performClick();
        // The fragment transaction started by the tap is posted to the main looper, so it must be
        // run before the shown screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentRegisterAffiliate form = (FragmentRegisterAffiliate) StandIn.shownScreen(dashboard);
        // The form loads its lists asynchronously; the tests treat a visible register button as a
        // loaded form.
        StandIn.waitUntil("the form", () -> view(form, R.id.btn_register).getVisibility() == View.VISIBLE);
        return form;
    }

    private static View view(Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    private static Spinner spinner(Fragment screen, int id) {
        return (Spinner) view(screen, id);
    }

    static String text(Fragment screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    static EditText type(Fragment screen, int id, String text) {
        EditText field = (EditText) view(screen, id);
        field.setText(text);
        return field;
    }

    private static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            entries.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return entries;
    }

    /** Picks a row as a user does; Robolectric's setSelection(int) would also call the listener itself, twice in all. */
    private static void select(Spinner spinner, int row) {
        spinner.setSelection(row, false);
        // Runs the selection callback the spinner posted, so whatever it recomputes is on screen
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a check button and waits for the toast that tells its answer. */
    static void check(Fragment screen, int button, String toast) throws InterruptedException {
        // Clearing the toasts keeps an identical toast from an earlier tap from ending the wait at
        // once, as when two checks answer with the same text.
        ShadowToast.reset();
        view(screen, button).performClick();
        StandIn.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the form for a new member placed at eko's left (free in the binary tree), both names checked. */
    private static void fill(FragmentRegisterAffiliate form, String username) throws InterruptedException {
        // Each name is checked through its button, which mirrors the order a user follows before
        // tapping Register.
        type(form, R.id.input_register_username, username);
        check(form, R.id.btn_validate_username_data, "Username is available");
        type(form, R.id.input_placement_username, "eko");
        check(form, R.id.btn_validate_sponsor_username, "Username is correct");
        ((RadioButton) view(form, R.id.radio_left)).setChecked(true);
        type(form, R.id.input_register_password, "secret1");
        type(form, R.id.input_register_cpassword, "secret1");
        type(form, R.id.input_phone, "0811222333");
        type(form, R.id.input_first_name, "Nina");
        type(form, R.id.input_last_name, "Baru");
        type(form, R.id.input_email, "nina@mail.example");
        type(form, R.id.input_address, "Jl. Melati 5");
        type(form, R.id.input_zip_code, "12140");
        ((CheckBox) view(form, R.id.checkbox_register_ethical_code)).setChecked(true);
    }

    /** Taps Register and waits for the review screen, which it returns, built from the started intent. */
    private ConfirmRegisterActivity review(FragmentRegisterAffiliate form) throws InterruptedException {
        view(form, R.id.btn_register).performClick();
        ShadowActivity shadow = shadowOf(dashboard);
        Intent[] started = new Intent[1];
        StandIn.waitUntil("the review", () -> {
            // Every started intent is drained on each poll; only the last one with a component is
            // kept, so implicit intents started from the same tap are skipped.
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null) {
                    started[0] = next.intent;
                }
            }
            return started[0] != null;
        });
        Intent intent = started[0];
        assertEquals(ConfirmRegisterActivity.class.getName(), intent.getComponent().getClassName());
        // The review activity is built from the captured intent, so it shows exactly the extras
        // the form sent.
        return Robolectric.buildActivity(ConfirmRegisterActivity.class, intent).setup().get();
    }

    /** Taps Confirm on the review screen and hands its result back to Dashboard, as the system does. */
    private void confirm(ConfirmRegisterActivity review) {
        review.findViewById(R.id.btn_confirm).performClick();
        ShadowActivity shadow = shadowOf(review);
        // Confirm must finish the activity, otherwise its result would never reach the dashboard.
        assertTrue(review.isFinishing());
        // receiveResult matches the review's start intent to its request, so the dashboard's
        // onActivityResult gets the review's result code and data as the system would deliver
        // them.
        shadowOf(dashboard).receiveResult(review.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The orders stored under budi (the buyer) for the new member. */
    private static List<JSONObject> orders(String member) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONObject all = StubServer.data().optJSONObject("transactions");
        // A missing transactions object or budi entry just gives an empty list, which lets tests
        // assert that no order was stored.
        JSONArray orders = all == null ? null : all.optJSONArray("budi");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("username").equals(member)) {
                found.add(orders.getJSONObject(i));
            }
        }
        return found;
    }

    @Test
    public void countryAndZoneOpenTheFormThere() throws Exception {
        FragmentRegisterGetCountry picker = openCountryPicker();
        assertEquals(List.of("Indonesia", "Malaysia"), entries(spinner(picker, R.id.spinner_choose_country)));
        assertEquals(List.of("Jakarta", "Bandung", "OTHER ZONES"), entries(spinner(picker, R.id.spinner_choose_city)));
        select(spinner(picker, R.id.spinner_choose_country), 1);
        // Choosing Malaysia reloads the zones; the city row is hidden when OTHER ZONES is the only
        // one left, as the next check shows.
        StandIn.waitUntil("Malaysia's zones", () -> view(picker, R.id.lin_select_city).getVisibility() == View.GONE);
        assertEquals(List.of("OTHER ZONES"), entries(spinner(picker, R.id.spinner_choose_city)));
        view(picker, R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = StandIn.shownScreen(dashboard);
        assertTrue(form instanceof FragmentRegisterAffiliate);
        // The picker hands the chosen country and zone to the form as arguments: "2" and "other"
        // here.
        assertEquals("2", form.getArguments().getString("countryid"));
        assertEquals("other", form.getArguments().getString("cityid"));
        assertEquals(4, Dashboard.position);
    }

    @Test
    public void formLoadsPlacesTypesAddOnsProductsPaymentsAndSummary() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        assertEquals(List.of("Indonesia", "Malaysia"), entries(spinner(form, R.id.spinner_country)));
        assertEquals(List.of("DKI Jakarta", "Jawa Barat"), entries(spinner(form, R.id.spinner_province)));
        assertEquals(List.of("Jakarta Selatan", "Jakarta Timur"), entries(spinner(form, R.id.spinner_city)));
        assertEquals(List.of("Personal", "Company"), entries(spinner(form, R.id.spinner_member_type)));
        assertEquals(View.GONE, view(form, R.id.layout_company).getVisibility());
        // Add-on checkboxes are created in code with numeric ids; the one with id 14 is labelled
        // "Starter Kit".
        assertEquals("Starter Kit", ((CheckBox) view(form, 14)).getText().toString());
        assertEquals(List.of("Bank Transfer", "Credit Card", "Bca Klikpay", "Cashlez", "Senangpay"),
                entries(spinner(form, R.id.spinner_payment)));
        assertEquals(List.of("Professional Package", "CFM Starter", "Retail Member"), entries(spinner(form, R.id.spinner_product)));
        assertEquals("Professional Package", text(form, R.id.input_summary_product_name));
        // Bank Transfer, the first payment row, is the default and adds no charge, so the total
        // equals the product price.
        assertEquals("IDR 150,000.00", text(form, R.id.input_summary_total_price));
        assertEquals("100", text(form, R.id.input_summary_totalsv));
        assertEquals("budi", text(form, R.id.input_sponsor_username));
        assertEquals(View.VISIBLE, view(form, R.id.show_placement).getVisibility());
        assertEquals(View.VISIBLE, view(form, R.id.card_view_register_ethical_code).getVisibility());
    }

    @Test
    public void chargesFollowPaymentProductAndAddOnsAndTheCfmRateStaysWithCfm() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        Spinner payment = spinner(form, R.id.spinner_payment);
        Spinner product = spinner(form, R.id.spinner_product);
        select(payment, 1);
        // The figures fit a charge of 2% of 150,000 for the Professional Package.
        assertEquals("IDR 3,000.00", text(form, R.id.input_credit_card_charge));
        select(product, 1);
        assertEquals("IDR 6,000.00", text(form, R.id.input_credit_card_charge));
        // The CFM Starter total of 206,000 is 200,000 plus a 6,000 charge, which fits 3% of
        // 200,000.
        assertEquals("IDR 206,000.00", text(form, R.id.input_summary_total_price));
        select(product, 0);
        // Going back to the first product brings the 3,000 charge back, so the higher rate applies
        // only while CFM Starter is chosen.
        assertEquals("IDR 3,000.00", text(form, R.id.input_credit_card_charge));
        ((CheckBox) view(form, 11)).setChecked(true);
        assertEquals(View.VISIBLE, view(form, R.id.card_additional_data).getVisibility());
        assertEquals("IDR 3,500.00", text(form, R.id.input_credit_card_charge));
        // The total of 178,500 fits a base of 175,000 and 2% of it, which is 3,500.
        assertEquals("IDR 178,500.00", text(form, R.id.input_summary_total_price));
        select(payment, 0);
        // Bank Transfer clears the charge again, whatever product and add-ons are chosen.
        assertEquals("IDR 0.00", text(form, R.id.input_credit_card_charge));
        select(product, 2);
        assertEquals(View.GONE, view(form, R.id.show_placement).getVisibility());
        assertEquals(View.VISIBLE, view(form, R.id.show_total_bv).getVisibility());
        // Retail Member hides the placement section, shows the total BV and switches the position
        // to automatic.
        assertTrue(((RadioButton) view(form, R.id.radio_auto)).isChecked());
    }

    @Test
    public void placementUsernameMustExist() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        EditText placement = type(form, R.id.input_placement_username, "nobody");
        view(form, R.id.btn_validate_sponsor_username).performClick();
        // The check answers asynchronously; a refusal shows as an error on the field rather than
        // as a toast.
        StandIn.waitUntil("the refusal", () -> placement.getError() != null);
        assertEquals("Invalid Username", placement.getError().toString());
        type(form, R.id.input_placement_username, "budi");
        check(form, R.id.btn_validate_sponsor_username, "Username is correct");
        // A successful check clears the earlier error.
        assertNull(placement.getError());
    }

    @Test
    public void newUsernameMustBeFree() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        EditText username = type(form, R.id.input_register_username, "sari");
        view(form, R.id.btn_validate_username_data).performClick();
        StandIn.waitUntil("the refusal", () -> username.getError() != null);
        assertEquals("Username already exist", username.getError().toString());
        type(form, R.id.input_register_username, "nina");
        check(form, R.id.btn_validate_username_data, "Username is available");
    }

    @Test
    public void ppobUsernameMustBeFree() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        ((CheckBox) view(form, 11)).setChecked(true);
        type(form, R.id.input_register_username_ppob, "saripulsa");
        // The PPOB fields are only filled after the checkbox with view id 11 is checked;
        // "saripulsa" is already taken in the stub data.
        check(form, R.id.btn_validate_username_data_ppob, "Username PPOB is already exist");
        type(form, R.id.input_register_username_ppob, "ppobnina");
        check(form, R.id.btn_validate_username_data_ppob, "Username PPOB is available");
    }

    @Test
    public void mallDomainMustBeFree() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        type(form, R.id.input_domain_mall, "tokobudi");
        check(form, R.id.btn_validate_domain_mall, "Domain is unavailable");
        type(form, R.id.input_domain_mall, "tokonina");
        check(form, R.id.btn_validate_domain_mall, "Domain is available");
    }

    @Test
    public void caiUsernameMustBeFree() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        type(form, R.id.input_register_username_cai, "caibudi");
        check(form, R.id.btn_validate_username_cai, "Username is unavailable");
        type(form, R.id.input_register_username_cai, "cainina");
        check(form, R.id.btn_validate_username_cai, "Username is available");
    }

    @Test
    public void reviewShowsTheRegistrationAndBackKeepsTheForm() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        fill(form, "nina");
        ConfirmRegisterActivity review = review(form);
        assertEquals("nina", ((TextView) review.findViewById(R.id.confirm_username)).getText().toString());
        assertEquals("eko", ((TextView) review.findViewById(R.id.confirm_placement_username)).getText().toString());
        assertEquals("Left", ((TextView) review.findViewById(R.id.confirm_placement_position)).getText().toString());
        assertEquals("IDR 150,000.00", ((TextView) review.findViewById(R.id.confirm_product_grand_total)).getText().toString());
        assertEquals("IDR 0.00", ((TextView) review.findViewById(R.id.confirm_product_additional_product_price)).getText().toString());
        assertEquals("Bank Transfer", ((TextView) review.findViewById(R.id.confirm_product_payment_type)).getText().toString());
        review.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(review).getResultCode());
        // The cancelled result is relayed by hand, as confirm does for Confirm, so the dashboard's
        // result handling runs.
        shadowOf(dashboard).receiveResult(review.getIntent(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After a cancelled review the form stays usable and nothing has been stored for nina.
        assertTrue(((Button) view(form, R.id.btn_register)).isEnabled());
        assertNull(StubServer.user("nina"));
    }

    @Test
    public void submitStoresTheMemberAndTheOrderAndEndsOnTheFinishScreen() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        fill(form, "nina");
        select(spinner(form, R.id.spinner_payment), 1);
        confirm(review(form));
        StandIn.waitUntil("the finish screen", () -> StandIn.shownScreen(dashboard) instanceof FragmentFinishTransaction);
        Fragment finish = StandIn.shownScreen(dashboard);
        JSONObject order = orders("nina").get(0);
        assertEquals(order.getString("transaction_id"), text(finish, R.id.transactionid));
        assertEquals("Professional Package", text(finish, R.id.itemname));
        assertEquals("CREDIT CARD", text(finish, R.id.paymenttype));
        // The price argument, 153000, is the 150,000 product price plus the 3,000 credit-card
        // charge, while the order keeps those two amounts apart.
        assertEquals("153000", finish.getArguments().getString("price"));
        assertEquals(150000, order.getInt("price"));
        assertEquals(3000, order.getInt("payment_charge"));
        assertEquals("waiting", order.getString("status"));
        // The new member is appended to the end of the binary tree, under eko on the left as
        // chosen in fill.
        JSONArray tree = StubServer.data().getJSONArray("tree_members");
        assertEquals("nina eko left", tree.getJSONObject(tree.length() - 1).getString("username") + " "
                + tree.getJSONObject(tree.length() - 1).getString("upline") + " " + tree.getJSONObject(tree.length() - 1).getString("side"));
        assertEquals("nina", order.getString("username"));
        JSONObject member = StubServer.user("nina");
        assertEquals("secret1", member.getString("password"));
        assertEquals("incomplete", member.getString("profile_status"));
    }

    @Test
    public void withNoAnswerTryAgainFindsTheStoredOrderInsteadOfSendingTwice() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        fill(form, "nina");
        // Answers to StoreRegister are dropped only once nina exists, so the first attempt
        // succeeds on the server but its reply never arrives.
        loseAnswers("v1/StoreRegister", () -> StubServer.user("nina") != null);
        confirm(review(form));
        StandIn.waitUntil("the retry dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Failed to get data from server", MainActivityTest.title(dialog));
        // The positive button retries; exactly one order afterwards shows that the retry used the
        // stored order and did not register nina a second time.
        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        StandIn.waitUntil("the finish screen", () -> StandIn.shownScreen(dashboard) instanceof FragmentFinishTransaction);
        assertEquals(1, orders("nina").size());
        assertEquals(orders("nina").get(0).getString("transaction_id"), text(StandIn.shownScreen(dashboard), R.id.transactionid));
    }

    @Test
    public void registerRefusesAnIncompleteFormAndATakenPlacement() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        // Tapping Register on an empty form is refused at once, before any call, with a toast and
        // field errors.
        view(form, R.id.btn_register).performClick();
        assertEquals("Please complete all the data before register", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) view(form, R.id.input_first_name)).getError());
        fill(form, "nina");
        type(form, R.id.input_placement_username, "budi");
        check(form, R.id.btn_validate_sponsor_username, "Username is correct");
        ((RadioButton) view(form, R.id.radio_right)).setChecked(true);
        confirm(review(form));
        StandIn.waitUntil("the refusal", () -> "Placement is not available".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal is shown on the radio buttons and the form stays usable, with no member,
        // order or finish screen created.
        assertEquals("Placement is not available", ((RadioButton) view(form, R.id.radio_left)).getError().toString());
        assertTrue(view(form, R.id.btn_register).isEnabled());
        assertNull(StubServer.user("nina"));
        assertEquals(0, orders("nina").size());
        assertFalse(StandIn.shownScreen(dashboard) instanceof FragmentFinishTransaction);
    }

    @Test
    public void passwordsWithARegexSignAreComparedAsTyped() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        ((CheckBox) view(form, 11)).setChecked(true);
        // If the confirmation were compared as a regular expression, the pattern "secret+1" would
        // match "secrett1" but not the text "secret+1"; the test expects no error on either
        // confirmation field.
        type(form, R.id.input_register_password, "secret+1");
        EditText confirm = type(form, R.id.input_register_cpassword, "secret+1");
        type(form, R.id.input_register_password_ppob, "secret+1");
        EditText confirmPpob = type(form, R.id.input_register_cpassword_ppob, "secret+1");
        view(form, R.id.btn_register).performClick();
        assertNull(confirm.getError());
        assertNull(confirmPpob.getError());
    }

    @Test
    public void aLostFinalLoginGivesTheRegisterButtonBack() throws Exception {
        FragmentRegisterAffiliate form = openForm();
        fill(form, "nina");
        ConfirmRegisterActivity review = review(form);
        // Set up only after the review is open, so only calls made from Confirm onwards lose their
        // answers, each one from its first byte.
        loseAnswers("v1/generate-token", () -> true);
        confirm(review);
        // Settling lets every pending reply arrive before the checks, so the form is checked in
        // its final state.
        StandIn.settle();
        assertTrue(view(form, R.id.btn_register).isEnabled());
        assertEquals("REGISTER", text(form, R.id.btn_register));
        assertNull(StubServer.user("nina"));
    }

    @Test
    public void confirmBeforeTheListsLoadStaysOnThePicker() throws Exception {
        Fragment picker = StandIn.openDrawerItem(dashboard, R.id.nav_register);
        view(picker, R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the lists not loaded yet the tap must not open the form, and the picker stays on
        // screen.
        assertTrue(StandIn.shownScreen(dashboard) instanceof FragmentRegisterGetCountry);
        // Settling keeps the late replies of this test from reaching the next one.
        StandIn.settle();
    }

    @Test
    public void leavingThePickerBeforeItsListsLoadIsNoCrash() throws Exception {
        StandIn.openDrawerItem(dashboard, R.id.nav_register);
        // Opening another drawer item replaces the picker while its replies are still on the way;
        // the test passes as long as nothing throws when they arrive.
        StandIn.openDrawerItem(dashboard, R.id.nav_sponsor);
        StandIn.settle();
    }
}
