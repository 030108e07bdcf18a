/*
 * Shows the member's current level and the upgrade products they can buy, prices each product for
 * each payment method, and places the chosen upgrade order before opening the finish-transaction
 * screen. All network calls go through Sender, which hands each response to processFinish, and the
 * int flag decides how that response is read: 0 takes a token and fetches upgrade data, 1 fills
 * the spinners and summary, 2 takes a fresh token and creates the order, 3 opens the next
 * fragment. Parsed products and payment methods live in fixed parallel String arrays indexed by
 * spinner position, which both spinner listeners and the order steps read. The register button
 * appears only after products load, and each tap restarts the token step with flag 2.
 * DownloadImage fetches the level picture off the main thread.
 */
package id.compro.compass.Transactions.TransactionHistory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;

import id.compro.compass.R;
import id.compro.compass.Sender;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Sender.AsyncR so that this instance can be handed to every Sender as the receiver of
 * its responses through processFinish.
 */
public class FragmentUpgradeOrder extends Fragment implements Sender.AsyncR {
    View InputFragmentView;
    ImageView level_image_view;
    /**
     * Currency formatter for every amount shown in the summary; its symbols are replaced in step 1
     * with the server's currency code plus a space, '.' as decimal separator and ',' for grouping.
     */
    DecimalFormat kursCustom = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    /**
     * Second currency formatter, given an "IDR " prefix in step 1 from the same symbols object
     * after kursCustom has received its symbols.
     */
    DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    /**
     * Single symbols object that step 1 reconfigures twice: first with the server currency for
     * kursCustom, then with "IDR " for kursIndonesia.
     */
    DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
    View.OnClickListener btnClick;
    Button button;
    TextInputLayout show_confirm_upgrade_sv, show_confirm_upgrade_bv;
    Spinner productSpinner, paymentSpinner;
    TextView summaryProductName, summaryPrice, summaryTotalPrice, summaryTotalSV, summaryTotalBV, summaryRevenue, summaryAdminFee, summaryCreditCardCharge;
    /**
     * Request parameter slots. Only indexes 0 and 1 of these fields are filled (the email/password
     * pair), and they are sent both for the first token request and again on every button tap, so
     * they must not be overwritten.
     */
    String[] value = new String[100];
    String[] key = new String[100];

    /**
     * Product data arrays are parallel: index i holds the i-th entry of the "product" JSON array,
     * which is also position i in the product spinner. Each array has room for ten products.
     */
    String[] productID = new String[10];
    String[] productName = new String[10];
    String[] productPrice = new String[10];
    String[] productRevenue = new String[10];
    String[] productSV = new String[10];
    String[] productBV = new String[10];
    String[] productAdminFee = new String[10];
    /**
     * Upgrade price difference plus the single admin fee, i.e. the total before any payment-method
     * surcharge.
     */
    String[] productTotal = new String[10];
    String[] productTotalRevenue = new String[10];
    /**
     * Per-method totals: productTotal plus the surcharge for credit card, KlikPay, Cashlez or
     * Senangpay, chosen by the payment code in the listeners.
     */
    String[] productTotalPriceWithCC = new String[10];
    String[] productTotalPriceWithKlikPay = new String[10];
    String[] productTotalPriceWithCashLez = new String[10];
    String[] productTotalPriceWithSenangpay = new String[10];
    /**
     * Per-method surcharge amounts, each a whole-number percentage of productTotal.
     */
    String[] productCreditCardCharge = new String[10];
    String[] productKlikPayCharge = new String[10];
    String[] productCashLezCharge = new String[10];
    String[] productSenangpayCharge = new String[10];

    /**
     * Parallel to the payment spinner: position i holds the id sent in step 2, the capitalized
     * display name, and the code that selects the pricing branch and the type sent to the next
     * screen.
     */
    String[] paymentID = new String[10];
    String[] paymentName = new String[10];
    String[] paymentCode = new String[10];

    String userid = "";
    String username;
    String currency;
    /**
     * Values of the member's current level; the current price, SV and BV are the baseline
     * subtracted from each product so that only the difference is charged and shown.
     */
    String currentLevelID, currentLevelName, currentPrice, currentSv, currentBv;

    String urlAddress;
    String token = "";
    String prefix = "";
    /**
     * Passed through unchanged to the finish-transaction fragment; step 1 defaults them to "1" and
     * "NO" when the response lacks the keys.
     */
    String conversion, show_invoice_button;
    String TAG = "FRAGMENT UPGRADE ORDER";
    /**
     * Step selector for processFinish: 0 and 1 for loading, 99 once loading is done (no branch
     * handles 99, so a stray response is ignored), 2 and 3 for order creation.
     */
    int flag = 0;

    public FragmentUpgradeOrder() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view, binds the summary widgets, and starts step 0; the flag and currency are
        // reset first so a recreated view repeats the whole loading sequence.
        InputFragmentView = inflater.inflate(R.layout.fragment_upgrade_order, container, false);
        flag = 0;
        currency = "";
        summaryProductName = (TextView) InputFragmentView.findViewById(R.id.input_summary_product_name);
        summaryTotalPrice = (TextView) InputFragmentView.findViewById(R.id.input_summary_total_price);
        summaryTotalSV = (TextView) InputFragmentView.findViewById(R.id.input_summary_totalsv);
        summaryTotalBV = (TextView) InputFragmentView.findViewById(R.id.input_summary_totalbv);
        summaryPrice = (TextView) InputFragmentView.findViewById(R.id.input_summary_price);
        summaryRevenue = (TextView) InputFragmentView.findViewById(R.id.input_revenue);
        summaryAdminFee = (TextView) InputFragmentView.findViewById(R.id.input_admin_fee);
        summaryCreditCardCharge = (TextView) InputFragmentView.findViewById(R.id.input_credit_card_charge);
        level_image_view = (ImageView) InputFragmentView.findViewById(R.id.upgrade_affiliate_level_image);
        show_confirm_upgrade_sv = (TextInputLayout) InputFragmentView.findViewById(R.id.show_confirm_upgrade_sv);
        show_confirm_upgrade_bv = (TextInputLayout) InputFragmentView.findViewById(R.id.show_confirm_upgrade_bv);
        button = (Button) InputFragmentView.findViewById(R.id.btn_register);
        // Hidden until step 1 has products to offer, so an order cannot be started without a
        // product and payment selection.
        button.setVisibility(View.GONE);
        // Must run after the button is bound, since it attaches the listener to that button.
        functionOnClickInit();

        // All four arguments are read from the bundle set by the caller; a fragment created
        // without arguments fails here because getArguments() returns null.
        username = this.getArguments().getString("username");
        userid = this.getArguments().getString("userid");
        urlAddress = this.getArguments().getString("url");
        prefix = this.getArguments().getString("prefix");
        userid = this.getArguments().getString("userid");

        // Fills the email/password pair in slots 0 and 1 that the token request sends.
        key[0] = "email";
        key[1] = "password";
        value[0] = "user@mail.example";
        value[1] = "PASSWORD_PLACEHOLDER";

        // The count argument 2 matches the two filled key/value slots; the response arrives in
        // processFinish with flag 0.
        Sender sender = new Sender(getActivity(), urlAddress, 2, key, value, this);
        sender.execute();
        return InputFragmentView;
    }


    /**
     * Creates the button's click listener, which restarts the token request and switches
     * processFinish to the order-creation steps.
     */
    public void functionOnClickInit() {
        // Captures the fragment because inside the anonymous listener `this` refers to the
        // listener, not to the Sender.AsyncR receiver.
        final FragmentUpgradeOrder thisClass = this;
        btnClick = new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // Sends the same email/password pair as onCreateView to get a fresh token before
                // creating the order.
                Sender sender = new Sender(getActivity(), urlAddress, 2, key, value, thisClass);
                sender.execute();
                // Makes processFinish read the coming token response as step 2. Because each tap
                // sets it again, a later tap after step 3 starts a new order attempt.
                flag = 2;
            }
        };
        button.setOnClickListener(btnClick);
    }

    /**
     * Title-cases a string: everything is lowercased, then the first letter after the start,
     * whitespace, '.' or an apostrophe is uppercased. For example "BANK TRANSFER" becomes "Bank
     * Transfer" and "o'neil" becomes "O'Neil". Non-letter, non-separator characters such as digits
     * do not end a word, so "2ND DAY" becomes "2Nd Day".
     */
    public static String capitalizeString(String str) {
        char[] chars = str.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * Single callback for every Sender response; the current flag decides which step the response
     * belongs to, and each branch sets the flag for the next response.
     */
    @Override
    public void processFinish(String result) {
        // Step 0: reads the token from the login response and requests the member's upgrade
        // options.
        if (flag == 0) {
            try {
                JSONObject obj = new JSONObject(result);
                token = obj.getString("token");
                // These locals shadow the fields, so the field arrays keep the email/password pair
                // that the button handler resends later.
                String[] value = new String[100];
                String[] key = new String[100];
                key[0] = "username";
                key[1] = "token";
                value[0] = username;
                value[1] = token;
                // Sends username and token to the upgrade-order endpoint under the caller-supplied
                // prefix; its response is handled as step 1.
                callSender(prefix + "v1/getUpgradeOrder", 2, key, value);
            } catch (Exception e) {
                Log.d("exception 0", e.toString());
            }
            // Set even when parsing failed, but in that case no request was sent, so no step 1
            // response follows.
            flag = 1;

        } else if (flag == 1) {
            // Step 1: parses the upgrade data, computes per-product and per-method prices, fills
            // both spinners and the summary, and attaches listeners that keep the summary in step
            // with the selections.
            try {
                List<String> products = new ArrayList<>();
                JSONObject obj = new JSONObject(result);
                productSpinner = (Spinner) getActivity().findViewById(R.id.spinner_product);
                paymentSpinner = (Spinner) getActivity().findViewById(R.id.spinner_payment);
                String msg = obj.getString("msg");
                // matches uses a whole-string regex, so only a msg of exactly "100" takes this
                // branch; any other value goes to the branch that hides the ordering cards.
                if (msg.matches("100")) {
                    String sv, bv, adminFee;
                    JSONObject userlevel = obj.getJSONObject("userlevel");

                    currentLevelID = userlevel.getString("id");
                    currentLevelName = userlevel.getString("name");

                    String image = "";
                    if (userlevel.has("image")) {
                        image = userlevel.getString("image");
                    } else {
                        // The view is hidden only when the key is absent. A present but empty
                        // image value leaves the view visible and skips the download.
                        level_image_view.setVisibility(View.GONE);
                    }

                    if (!image.equals("")) {
                        // Appends the image value to a fixed level-image endpoint and loads it in
                        // the background into the level image view.
                        DownloadImage from = new DownloadImage("https://api.example/v1/image/level/" + image, level_image_view);
                        from.execute();
                    }

                    // Current product values are the baseline for the differences below. Prices,
                    // revenue and BV must be whole-number strings, or Integer.parseInt throws and
                    // the catch at the end hides the ordering cards.
                    currentPrice = userlevel.getString("current_product_price");
                    String cRevenue = userlevel.getString("current_product_revenue");
                    sv = userlevel.getString("current_product_sv");
                    bv = userlevel.getString("current_product_bv");
                    currentSv = sv;
                    currentBv = bv;
                    adminFee = userlevel.getString("admin_fee");
                    // Only slot 0 of the admin fee array is filled; every product and every branch
                    // of the listeners reads productAdminFee[0].
                    productAdminFee[0] = adminFee;
                    currency = obj.getString("currency");
                    // Defaults to "1" when the response has no conversion value; it is only
                    // forwarded to the next fragment.
                    conversion = "1";
                    if (obj.has("conversion")) {
                        conversion = obj.getString("conversion");
                    }
                    show_invoice_button = "NO";
                    if (obj.has("show_invoice_button")) {
                        show_invoice_button = obj.getString("show_invoice_button");
                    }

                    // The server currency becomes the symbol prefix, for example "USD " when
                    // currency is "USD".
                    formatRp.setCurrencySymbol(currency + " ");
                    formatRp.setMonetaryDecimalSeparator('.');
                    formatRp.setGroupingSeparator(',');

                    // kursCustom receives the symbols while they still carry the server currency;
                    // formatRp is then switched to "IDR " for kursIndonesia.
                    kursCustom.setDecimalFormatSymbols(formatRp);
                    formatRp.setCurrencySymbol("IDR ");
                    formatRp.setMonetaryDecimalSeparator('.');
                    formatRp.setGroupingSeparator(',');

                    kursIndonesia.setDecimalFormatSymbols(formatRp);
                    // Surcharge percentages. The credit card, KlikPay and Cashlez keys are
                    // required (getString throws if they are missing), while Senangpay falls back
                    // to "0".
                    String charge_cc = obj.getString("credit_card_charge");
                    String charge_klikpay = obj.getString("bca_klikpay");
                    String charge_cashlez = obj.getString("cashlez_charge");
                    String charge_senangpay = "0";
                    if(obj.has("senangpay_charge")) {
                        charge_senangpay = obj.getString("senangpay_charge");
                    }

                    TextView Textview = (TextView) getActivity().findViewById(R.id.text_current_level);
                    Textview.setText(currentLevelName);
                    JSONArray array = obj.getJSONArray("product");
                    // Converts every product into upgrade terms. The arrays hold ten entries, so
                    // the loop relies on the response listing no more than that.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        productID[i] = object.getString("id");
                        productName[i] = object.getString("name");
                        productPrice[i] = object.getString("member_price");
                        productRevenue[i] = object.getString("revenue");
                        productSV[i] = object.getString("product_sv");
                        productBV[i] = object.getString("product_bv");

                        // Replaces the product's price with the difference from the current level.
                        // For example member_price "1500000" with current_product_price "1000000"
                        // gives "500000"; revenue "300000" minus current "200000" gives "100000".
                        productPrice[i] = "" + (Integer.parseInt(productPrice[i]) - Integer.parseInt(currentPrice));
                        productTotalRevenue[i] = "" + (Integer.parseInt(productRevenue[i]) - Integer.parseInt(cRevenue));
                        // Adds the admin fee: 500000 + 25000 gives productTotal "525000".
                        productTotal[i] = "" + (Integer.parseInt(productPrice[i]) + Integer.parseInt(adminFee));

                        // charges are whole-number percentages of the total
                        //credit card
                        productCreditCardCharge[i] = "" + Integer.parseInt(productTotal[i]) * Integer.parseInt(charge_cc) / 100;

                        //klikpay
                        productKlikPayCharge[i] = "" + Integer.parseInt(productTotal[i]) * Integer.parseInt(charge_klikpay) / 100;

                        //cashlez
                        productCashLezCharge[i] = "" + Integer.parseInt(productTotal[i]) * Integer.parseInt(charge_cashlez) / 100;

                        //senangpay
                        productSenangpayCharge[i] = "" + Integer.parseInt(productTotal[i]) * Integer.parseInt(charge_senangpay) / 100;

                        // Charges use int arithmetic with truncation: a total of 525000 at charge
                        // 3 gives 525000*3/100 = 15750 and a total with credit card of 540750,
                        // while a total of 1001 gives 3003/100 = 30. Total times percent must stay
                        // within int range, because the multiplication happens before the
                        // division.
                        productTotalPriceWithCC[i] = "" + (Integer.parseInt(productTotal[i]) + Integer.parseInt(productCreditCardCharge[i]));
                        productTotalPriceWithKlikPay[i] = "" + (Integer.parseInt(productTotal[i]) + Integer.parseInt(productKlikPayCharge[i]));
                        productTotalPriceWithCashLez[i] = "" + (Integer.parseInt(productTotal[i]) + Integer.parseInt(productCashLezCharge[i]));
                        productTotalPriceWithSenangpay[i] = "" + (Integer.parseInt(productTotal[i]) + Integer.parseInt(productSenangpayCharge[i]));

                        // SV is parsed as double and BV as int. For example SV "50.5" minus "20"
                        // gives "30.5", and "50" minus "20" gives "30.0", which is the text shown
                        // in the summary. BV "100" minus "40" gives "60".
                        productSV[i] = "" + (Double.parseDouble(productSV[i]) - Double.parseDouble(sv));
                        productBV[i] = "" + (Integer.parseInt(productBV[i]) - Integer.parseInt(bv));
                        // Names are added in loop order, keeping spinner position i aligned with
                        // index i of every product array.
                        products.add(productName[i]);

                    }

                    TextView productListheader = (TextView) getActivity().findViewById(R.id.product_list_highest_level);
                    LinearLayout paymentStatus = (LinearLayout) getActivity().findViewById(R.id.payment_layout);
                    LinearLayout summaryStatus = (LinearLayout) getActivity().findViewById(R.id.summary_layout);

                    // With no products, the spinner, payment and summary sections and the button
                    // are hidden, leaving only the current level visible.
                    if (array.length() == 0) {
                        Log.d(TAG, "processFinish: PRODUCT NO LENGTH");
                        productSpinner.setVisibility(View.GONE);
                        paymentStatus.setVisibility(View.GONE);
                        summaryStatus.setVisibility(View.GONE);
                        InputFragmentView.findViewById(R.id.text_view_level_product).setVisibility(View.GONE);
                        InputFragmentView.findViewById(R.id.spinner_product).setVisibility(View.GONE);
                        InputFragmentView.findViewById(R.id.payment_method_card).setVisibility(View.GONE);
                        InputFragmentView.findViewById(R.id.summary_card).setVisibility(View.GONE);
                        button.setVisibility(View.GONE);
                    } else {
                        Log.d(TAG, "processFinish: PRODUCT HAS LENGTH");
                        // Attaching the adapter selects position 0, which fires the product
                        // listener attached further down once layout passes.
                        ArrayAdapter<String> spinnerProductsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, products);
                        spinnerProductsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        productSpinner.setAdapter(spinnerProductsAdapter);
                        productListheader.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);

                        // Confirmation field rule, repeated in both listeners: a positive SV shows
                        // only the SV field; otherwise the SV field is hidden and the BV field is
                        // shown only when BV is positive. At most one of the two is visible.
                        if (Double.parseDouble(productSV[0]) <= 0) {
                            show_confirm_upgrade_sv.setVisibility(View.GONE);
                            if (Integer.parseInt(productBV[0]) <= 0) {
                                show_confirm_upgrade_bv.setVisibility(View.GONE);
                            } else {
                                show_confirm_upgrade_bv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            show_confirm_upgrade_sv.setVisibility(View.VISIBLE);
                            show_confirm_upgrade_bv.setVisibility(View.GONE);
                        }

                        // Groups BV digits with the default locale's separator, for example 12500
                        // becomes "12,500" under a comma-grouping locale.
                        DecimalFormat formatter = new DecimalFormat("#,###");
                        String string_product_bv = formatter.format(Integer.parseInt(productBV[0]));

                        summaryProductName.setText(productName[0]);
                        // The initial summary shows productTotal without any surcharge and a zero
                        // charge, because no payment method has been applied yet; the listeners
                        // overwrite it once a selection event fires.
                        summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotal[0])));
                        summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                        summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[0])));
                        summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[0])));
                        summaryTotalSV.setText(productSV[0]);
                        summaryTotalBV.setText(string_product_bv);
                        summaryCreditCardCharge.setText(currency + " 0,00");
                    }

                    // Payment methods from the response, held in the payment arrays under the same
                    // index as their spinner position.
                    List<String> payments = new ArrayList<String>();
                    JSONArray array2 = obj.getJSONArray("payment");

                    for (int i = 0; i < array2.length(); i++) {
                        JSONObject object2 = array2.getJSONObject(i);
                        paymentID[i] = object2.getString("id");
                        paymentName[i] = object2.getString("name");
                        paymentCode[i] = object2.getString("code");
                        // Display names are title-cased for the spinner; the raw code, not the
                        // name, drives pricing.
                        paymentName[i] = capitalizeString(paymentName[i]);
                        payments.add(paymentName[i]);
                    }

                    // With no payment methods the spinner gets no adapter, so its selected
                    // position stays -1, which the product listener checks.
                    if (array2.length() != 0) {
                        ArrayAdapter<String> spinnerPaymentsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, payments);
                        spinnerPaymentsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        paymentSpinner.setAdapter(spinnerPaymentsAdapter);

                    }

                    // Refreshes the confirmation fields and the whole summary whenever the product
                    // changes, using the surcharge of the payment method currently selected.
                    productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The selected position indexes every product array, by the alignment
                            // set up in the loop above.
                            int selected = parent.getSelectedItemPosition();

                            if (Double.parseDouble(productSV[selected]) <= 0) {
                                show_confirm_upgrade_sv.setVisibility(View.GONE);
                                if (Integer.parseInt(productBV[selected]) <= 0) {
                                    show_confirm_upgrade_bv.setVisibility(View.GONE);
                                } else {
                                    show_confirm_upgrade_bv.setVisibility(View.VISIBLE);
                                }
                            } else {
                                show_confirm_upgrade_sv.setVisibility(View.VISIBLE);
                                show_confirm_upgrade_bv.setVisibility(View.GONE);
                            }
                            DecimalFormat formatter = new DecimalFormat("#,###");
                            String string_product_bv = formatter.format(Integer.parseInt(productBV[selected]));
                            // Stops before indexing paymentCode with -1 when the payment spinner
                            // has no selection, leaving the summary unchanged.
                            if (paymentSpinner.getSelectedItemPosition() < 0) return;
                            // Payment codes are matched as whole-string regexes; each known code
                            // shows its own total and surcharge, for example credit_card shows
                            // productTotalPriceWithCC and productCreditCardCharge.
                            if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {
                                summaryProductName.setText(productName[selected]);
                                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotalPriceWithCC[selected])));
                                // The admin fee always comes from slot 0, the single value parsed
                                // from userlevel.
                                summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[selected])));
                                summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[selected])));
                                summaryTotalSV.setText(productSV[selected]);
                                summaryTotalBV.setText(string_product_bv);
                                summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(productCreditCardCharge[selected])));
                            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {
                                summaryProductName.setText(productName[selected]);
                                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotalPriceWithKlikPay[selected])));
                                summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[selected])));
                                summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[selected])));
                                summaryTotalSV.setText(productSV[selected]);
                                summaryTotalBV.setText(string_product_bv);
                                summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(productKlikPayCharge[selected])));
                            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")) {
                                summaryProductName.setText(productName[selected]);
                                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotalPriceWithCashLez[selected])));
                                summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[selected])));
                                summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[selected])));
                                summaryTotalSV.setText(productSV[selected]);
                                summaryTotalBV.setText(string_product_bv);
                                summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(productCashLezCharge[selected])));
                            }else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("senangpay")) {
                                summaryProductName.setText(productName[selected]);
                                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotalPriceWithSenangpay[selected])));
                                summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[selected])));
                                summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[selected])));
                                summaryTotalSV.setText(productSV[selected]);
                                summaryTotalBV.setText(string_product_bv);
                                summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(productSenangpayCharge[selected])));
                            } else {
                                // Any other code, such as a bank transfer, shows productTotal with
                                // no surcharge and a literal zero charge text after the currency
                                // code.
                                summaryProductName.setText(productName[selected]);
                                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotal[selected])));
                                summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[selected])));
                                summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[selected])));
                                summaryTotalSV.setText(productSV[selected]);
                                summaryTotalBV.setText(string_product_bv);
                                summaryCreditCardCharge.setText(currency + " 0,00");
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Mirror of the product listener driven by payment changes: it reads the
                    // product from the product spinner's position and applies the same
                    // code-to-total mapping.
                    paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Relies on the product spinner having a valid selection; with an
                            // empty product list the payment section is already hidden.
                            if (Double.parseDouble(productSV[productSpinner.getSelectedItemPosition()]) <= 0) {
                                show_confirm_upgrade_sv.setVisibility(View.GONE);
                                if (Integer.parseInt(productBV[productSpinner.getSelectedItemPosition()]) <= 0) {
                                    show_confirm_upgrade_bv.setVisibility(View.GONE);
                                } else {
                                    show_confirm_upgrade_bv.setVisibility(View.VISIBLE);
                                }
                            } else {
                                show_confirm_upgrade_sv.setVisibility(View.VISIBLE);
                                show_confirm_upgrade_bv.setVisibility(View.GONE);
                            }
                            DecimalFormat formatter = new DecimalFormat("#,###");
                            String string_product_bv = formatter.format(Integer.parseInt(productBV[productSpinner.getSelectedItemPosition()]));
                            // Same branch order as the product listener, so both paths show
                            // identical figures for the same pair of selections.
                            if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotalPriceWithCC[productSpinner.getSelectedItemPosition()])));
                                summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSV[productSpinner.getSelectedItemPosition()]);
                                summaryTotalBV.setText(string_product_bv);
                                summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(productCreditCardCharge[productSpinner.getSelectedItemPosition()])));
                            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotalPriceWithKlikPay[productSpinner.getSelectedItemPosition()])));
                                summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSV[productSpinner.getSelectedItemPosition()]);
                                summaryTotalBV.setText(string_product_bv);
                                summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(productKlikPayCharge[productSpinner.getSelectedItemPosition()])));
                            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")) {
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotalPriceWithCashLez[productSpinner.getSelectedItemPosition()])));
                                summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSV[productSpinner.getSelectedItemPosition()]);
                                summaryTotalBV.setText(string_product_bv);
                                summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(productCashLezCharge[productSpinner.getSelectedItemPosition()])));
                            }else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("senangpay")) {
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotalPriceWithSenangpay[productSpinner.getSelectedItemPosition()])));
                                summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSV[productSpinner.getSelectedItemPosition()]);
                                summaryTotalBV.setText(string_product_bv);
                                summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(productSenangpayCharge[productSpinner.getSelectedItemPosition()])));
                            } else {
                                // Fallback for codes without a surcharge: the plain total and a
                                // zero charge text.
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productTotal[productSpinner.getSelectedItemPosition()])));
                                summaryAdminFee.setText(kursCustom.format(Double.parseDouble(productAdminFee[0])));
                                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryRevenue.setText(kursCustom.format(Double.parseDouble(productTotalRevenue[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSV[productSpinner.getSelectedItemPosition()]);
                                summaryTotalBV.setText(string_product_bv);
                                summaryCreditCardCharge.setText(currency + " 0,00");
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });


                } else {
                    // Any msg other than "100" means no upgrade can be ordered: the current level
                    // is shown if the response has one, and the product, payment, summary and
                    // button sections are hidden.
                    Log.d("exception 123456", "else kalo highest");
                    // Placeholder object, replaced when the response carries userlevel.
                    JSONObject userlevel = new JSONObject();
                    if (obj.has("userlevel")) {
                        userlevel = obj.getJSONObject("userlevel");
                        currentLevelName = userlevel.getString("name");

                        TextView Textview = (TextView) getActivity().findViewById(R.id.text_current_level);
                        Textview.setText(currentLevelName);

                        String image = "";
                        if (userlevel.has("image")) {
                            image = userlevel.getString("image");
                        }

                        if (!image.equals("")) {
                            DownloadImage from = new DownloadImage("https://api.example/v1/image/level/" + image, level_image_view);
                            from.execute();
                        }
                    } else {
                        // Without userlevel there is no level to show, so the current level card
                        // is hidden too.
                        InputFragmentView.findViewById(R.id.current_level_card).setVisibility(View.GONE);
                    }
                    InputFragmentView.findViewById(R.id.text_view_level_product).setVisibility(View.GONE);
                    InputFragmentView.findViewById(R.id.spinner_product).setVisibility(View.GONE);
                    InputFragmentView.findViewById(R.id.payment_method_card).setVisibility(View.GONE);
                    InputFragmentView.findViewById(R.id.summary_card).setVisibility(View.GONE);
                    button.setVisibility(View.GONE);


                }

            } catch (Exception e) {
                // Any failure while parsing step 1, such as a missing key or a non-integer price,
                // hides every card including the current level, together with the button.
                Log.d("exception 123456", e.toString());
                InputFragmentView.findViewById(R.id.current_level_card).setVisibility(View.GONE);
                InputFragmentView.findViewById(R.id.text_view_level_product).setVisibility(View.GONE);
                InputFragmentView.findViewById(R.id.spinner_product).setVisibility(View.GONE);
                InputFragmentView.findViewById(R.id.payment_method_card).setVisibility(View.GONE);
                InputFragmentView.findViewById(R.id.summary_card).setVisibility(View.GONE);
                button.setVisibility(View.GONE);
            }
            // Loading is finished; later responses are ignored until a button tap sets flag 2.
            flag = 99;

        } else if (flag == 2) {
            // Step 2: takes the fresh token from the login response and requests creation of the
            // order for the selected product and payment method.
            try {
                JSONObject obj = new JSONObject(result);
                token = obj.getString("token");

                // Locals again shadow the fields so the stored email/password pair stays intact
                // for another tap.
                String[] value = new String[100];
                String[] key = new String[100];
                key[0] = "token";
                key[1] = "productid";
                key[2] = "paymentid";
                key[3] = "username";


                value[0] = token;
                // Spinner positions index the parallel id arrays, giving the ids of the chosen
                // product and payment method.
                value[1] = productID[productSpinner.getSelectedItemPosition()];
                value[2] = paymentID[paymentSpinner.getSelectedItemPosition()];
                value[3] = username;
                // Four key/value pairs are sent, so the count is 4; the response is handled as
                // step 3.
                callSender(prefix + "v1/createUpgradeOrder", 4, key, value);
            } catch (Exception e) {
                Log.d("exception 0", e.toString());
            }
            // Set even on failure, in which case no step 3 response follows and a new tap starts
            // again from step 2.
            flag = 3;

        } else if (flag == 3) {
            // Step 3: reads the created order and passes it, with the pricing context, to
            // FragmentFinishTransaction. All getString keys here are required; a missing one lands
            // in the catch and the screen does not change.
            try {
                JSONObject obj = new JSONObject(result);
                String msg = obj.getString("message");
                String id = obj.getString("id");
                String code = obj.getString("code");
                String date = obj.getString("date");
                String due_date = obj.getString("due_date");
                String grand_total = obj.getString("grand_total");
                String payment_link = obj.getString("payment_redirect_link");
                String hashed_value = obj.getString("hashed_value");
                String first_name = obj.getString("first_name");
                String last_name = obj.getString("last_name");
                String company_name = obj.getString("company_name");
                String email = obj.getString("email");
                String phone_no = obj.getString("phone_no");
                // Optional fields default to empty strings when the response omits them.
                String vt_client_key = "";
                if (obj.has("vt_client_key")) {
                    vt_client_key = obj.getString("vt_client_key");
                }
                String notes = "";
                if (obj.has("notes")) {
                    notes = obj.getString("notes");
                }
                String invoice_url = "";
                if (obj.has("invoice_url")) {
                    invoice_url = obj.getString("invoice_url");
                }

                // The grand total is forwarded in Double text form, for example "540750" is sent
                // as "540750.0".
                Double grand_total_convert = Double.parseDouble(grand_total);
                String productname = productName[productSpinner.getSelectedItemPosition()];
                String type = "";
                // Maps the payment code to the short type the next screen receives: bank_transfer
                // to "tf", virtual_account to "va", credit_card to "cr", bca_klikpay to "kp",
                // cashlez to "cz", while bca_va, permata_va, senangpay and unionpay keep their
                // names. Any other code gives "".
                type = paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bank_transfer") ? "tf"
                        : paymentCode[paymentSpinner.getSelectedItemPosition()].matches("virtual_account") ? "va"
                        : paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card") ? "cr"
                        : paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay") ? "kp"
                        : paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez") ? "cz"
                        : paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_va") ? "bca_va"
                        : paymentCode[paymentSpinner.getSelectedItemPosition()].matches("permata_va") ? "permata_va"
                        : paymentCode[paymentSpinner.getSelectedItemPosition()].matches("senangpay") ? "senangpay"
                        : paymentCode[paymentSpinner.getSelectedItemPosition()].matches("unionpay") ? "unionpay" : "";
                // Falls back to the person's name when no company name is given, for example
                // "Jane" and "Doe" give "Jane Doe".
                if (company_name.equals("")) {
                    company_name = first_name + " " + last_name;
                }
                // Arguments for the finish screen. The url points to the token endpoint under the
                // same prefix, and the order starts with status "pending".
                Bundle fragmentbundle = new Bundle();
                fragmentbundle.putString("username", username);
                fragmentbundle.putString("userid", userid);
                fragmentbundle.putString("url", prefix + "v1/generate-token");
                fragmentbundle.putString("prefix", prefix);
                fragmentbundle.putString("type", type);
                fragmentbundle.putString("price", "" + grand_total_convert);
                fragmentbundle.putString("transactionID", id);
                fragmentbundle.putString("product", productname);
                fragmentbundle.putString("invoice", code);
                fragmentbundle.putString("currency", currency);
                fragmentbundle.putString("conversion", conversion);
                fragmentbundle.putString("show_invoice_button", show_invoice_button);
                fragmentbundle.putString("due_date", due_date);
                fragmentbundle.putString("date", date);
                fragmentbundle.putString("status", "pending");
                fragmentbundle.putString("show_invoice_button", show_invoice_button);
                fragmentbundle.putString("payment_link", payment_link);
                fragmentbundle.putString("hashed_value", hashed_value);
                fragmentbundle.putString("email", email);
                fragmentbundle.putString("phone_no", phone_no);
                fragmentbundle.putString("entity_name", company_name);
                fragmentbundle.putString("vt_client_key", vt_client_key);
                // Html.fromHtml turns the HTML notes into plain text, dropping tags before they
                // are passed on.
                fragmentbundle.putString("notes", Html.fromHtml(notes).toString());
                fragmentbundle.putString("invoice_url", invoice_url);

                // Replaces the dashboard content with the finish-transaction fragment, which ends
                // this fragment's flow.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentFinishTransaction nextFrag = new FragmentFinishTransaction();
                nextFrag.setArguments(fragmentbundle);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_dashboard, nextFrag, "Fragment Dashboard");
                transaction.commit();
                Log.d(TAG, "processFinish: asjkdgasuiduiasdasd");
            } catch (Exception e) {
                Log.d(TAG, "excepton2: " + e);
            }
        }
    }

    /**
     * Starts a Sender whose response comes back to processFinish; jmlKey is the number of
     * key/value slots to send, so it must match the filled entries.
     */
    public void callSender(String url, int jmlKey, String[] key, String[] value) {
        Sender sender = new Sender(getActivity(), url, jmlKey, key, value, this);
        sender.execute();
    }

    /**
     * Background loader for the level image: downloads from the given address and shows the bitmap
     * in the given ImageView.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Bitmap> {

        String url;

        ImageView imageView;

        public DownloadImage(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
            Log.d("url", "DownloadImage: " + url);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap image = null;
            try {
                URL imageUrl = new URL(url);

                URLConnection conn = imageUrl.openConnection();

                // Thirty-second limits on connecting and reading, so a stalled server cannot block
                // the task forever.
                conn.setConnectTimeout(30000);

                conn.setReadTimeout(30000);

                Log.d("test", "doInBackground: ");
                // The connection content is cast to an InputStream and decoded with default
                // options; an undecodable stream gives a null bitmap.
                InputStream is = (InputStream) conn.getContent();
                image = BitmapFactory.decodeStream(is, null, null);

            } catch (Exception e) {
                Log.d("exception", "doInBackground: " + e.toString());
                e.printStackTrace();
            }
            // Null here tells onPostExecute that the download or decoding failed.
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                Log.d("bitmap", "ada: ");
                imageView.setImageBitmap(bitmap);
            } else {
                Log.d("bitmap", " gak ada: ");
            }
        }
    }

}
