/*
 * Runs a repeat-order screen as a chain of network calls. Every reply comes back through
 * processFinish, and the integer field flag decides which step that reply belongs to. onCreateView
 * sends the first request. Its token reply (flag 0) triggers the order-data request. That reply
 * (flag 1) fills parallel per-product and per-payment arrays, works out surcharges and totals, and
 * wires three spinners whose listeners redraw the detail and summary views from those arrays. The
 * submit button repeats the first request under flag 2, so a fresh token goes out with the chosen
 * product, payment and action. The flag 3 reply then opens FragmentFinishTransaction with the
 * invoice data. Spinner positions double as array indexes throughout, so each adapter must list
 * its entries in the same order as its JSON array.
 */
package id.compro.compass.Transactions.TransactionHistory;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;

import id.compro.compass.R;
import id.compro.compass.Sender;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Sender.AsyncR so each Sender started here can hand its reply to processFinish. All
 * screen state lives in fields because every step reads what an earlier step stored: the token,
 * the parsed arrays and the found views.
 */
public class FragmentRepeatOrder extends Fragment  implements Sender.AsyncR {

    /**
     * These three spinners are assigned only in the flag 1 step, from the activity's view tree,
     * and stay null before it. The submit button that reads them stays hidden until that step
     * shows it.
     */
    Spinner productSpinner, paymentSpinner, selectActionSpinner;
    TextView textViewDetail, headline1;
    /**
     * Read-only detail inputs for the product chosen in productSpinner. They are found from the
     * activity in the flag 1 step and refilled on every product selection.
     */
    EditText editTextStatus, editTextActiveDate, editTextExpiredDate, editTextGroup,
            editTextName, editAppDesignServiceStatus,
            editUnlimitedUpdateStatus, editIOSPublicationStatus, editAndroidPublicationStatus;
    /**
     * The summary views show the product name, the base price, the surcharge line, the total and
     * the product SV. They reflect the current product, payment code and action.
     */
    TextView editTextDesc,summaryProductName, summaryTotalPrice, summaryPrice, summaryCreditCardCharge,
            summaryTotalSV;
    /**
     * Form sections that the flag 1 step hides together, with productSpinner and the button, when
     * parsing fails.
     */
    LinearLayout detailLayout, paymentLayout, summaryLayout, actionLayout;
    Button btnSubmitRegister;
    View.OnClickListener submitRegister;

    /**
     * Formats every amount shown on the summary. Its symbols are replaced in onCreateView, and
     * formatting happens only in processFinish and the listeners it installs, so the custom
     * symbols are in place before the first amount is drawn.
     */
    DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    DecimalFormatSymbols formatRp = new DecimalFormatSymbols();

    /**
     * Endpoint of the first request, taken from the url argument. The submit button posts to it
     * again to obtain a fresh token before creating the order.
     */
    String urlAddress;
    /**
     * Token from the latest first-request reply. The flag 0 and flag 2 steps each overwrite it
     * before forwarding it to the next request.
     */
    String token = "";
    /**
     * Parallel arrays. Entry i of every product array describes element i of the products JSON
     * array, which is also productSpinner position i. The payment arrays follow the payments array
     * and paymentSpinner the same way. The productUnlimited arrays use only slots 0 to 2, one per
     * add-on package.
     */
    String[] key, value, userProductID, productID, productName, productDescription, productStatus, productPrice,
            productSv, paymentID, paymentName, paymentCode, productActive, productExpired, productGroup,
            productUnlimitedPrice, productUnlimitedSv, productUnlimitedDesc, productMaintenanceDesc,
            productCreditCardCharge, productKlikPayCharge, productCashLezCharge,
            productTotalPice,
            productTotalPiceKlikPay,
            productTotalPiceCashlez,
            productUnlimitedCreditCardCharge, productUnlimitedKlikPayCharge, productUnlimitedCashLezCharge,
            productUnlimitedTotalPice, productUnlimitedTotalPiceKlikPay, productUnlimitedTotalPiceCashlez,
            productAndroidPublicationStatus, productIosPublicationStatus, productUnlimitedUpdateStatus,
            productAppDesignServiceStatus;

    String username;
    /**
     * Joined with no separator in front of each later endpoint path and the finish screen's
     * generate-token path.
     */
    String prefix = "";
    String TAG = "ASD";
    /**
     * Passed on unchanged in the arguments of the finish screen.
     */
    String userid = "";
    // Tracks which request the next response in processFinish belongs to
    int flag = 0;
    String currentPrice, currentSv, currentLevelName, currentLevelID;
    /**
     * Group code from the order-data reply. One exact value hides the unlimited-update and
     * design-service status inputs.
     */
    String group_code = "";
    /**
     * Becomes 1 once at least one product has been parsed. The action and payment listeners redraw
     * the summary only when it is 1.
     */
    int isData = 0;

    /**
     * Every per-item array holds 100 entries, so a response with more than 100 products or
     * payments throws inside the flag 1 try block and the form is hidden. Slots 0 to 2 of
     * productUnlimitedDesc hold add-on descriptions; productMaintenanceDesc holds each product's
     * maintenance description.
     */
    public FragmentRepeatOrder() {
        // key and value carry the fields of the first request. onCreateView fills only slots 0 and
        // 1 and sends them with count 2.
        value = new String[100];
        key = new String[100];
        // userProductID keeps each product's id field, which is what the flag 2 step sends as
        // productid.
        userProductID = new String[100];
        productID = new String[100];
        productName= new String[100];
        productActive= new String[100];
        productExpired= new String[100];
        productGroup= new String[100];
        productStatus= new String[100];
        productDescription= new String[100];
        // Surcharge amounts per product, one array for each of the three surcharged payment codes.
        // Each is worked out in the flag 1 step as a whole-number percentage of productPrice.
        productCreditCardCharge= new String[100];
        productKlikPayCharge= new String[100];
        productCashLezCharge= new String[100];
        productUnlimitedCreditCardCharge= new String[100];
        productUnlimitedKlikPayCharge= new String[100];
        productUnlimitedCashLezCharge= new String[100];
        // productPrice holds each product's maintenance_price. It is the base for the maintenance
        // action and for every per-product total.
        productPrice= new String[100];
        productSv= new String[100];
        // Totals are surcharge plus productPrice, kept as decimal strings so the listeners can
        // pass them straight to Double.parseDouble.
        productTotalPice= new String[100];
        productTotalPiceKlikPay= new String[100];
        productTotalPiceCashlez= new String[100];
        // Add-on slots: 0 comes from product_unlimited, 1 from CDS-01 and 2 from CDS-02. The
        // listeners pair them with the Unlimited Update, Regular design and Premium design
        // actions.
        productUnlimitedPrice= new String[100];
        productUnlimitedSv= new String[100];
        productUnlimitedDesc= new String[100];
        productMaintenanceDesc= new String[100];
        productUnlimitedTotalPice= new String[100];
        productUnlimitedTotalPiceKlikPay= new String[100];
        productUnlimitedTotalPiceCashlez= new String[100];
        // Display-only statuses copied into the detail inputs.
        productAndroidPublicationStatus= new String[100];
        productIosPublicationStatus= new String[100];
        // Compared with the exact text inactive in productSpinner's listener to decide which
        // add-on actions are offered for that product.
        productUnlimitedUpdateStatus= new String[100];
        productAppDesignServiceStatus= new String[100];
        // Payment arrays are indexed by paymentSpinner position. paymentCode selects the pricing
        // branch and the finish-screen type, and paymentID is sent with the order.
        paymentID= new String[100];
        paymentName= new String[100];
        paymentCode= new String[100];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned layout supplies the summary views and layouts found below. The spinners and
        // inputs are looked up later through the activity.
        View view = inflater.inflate(R.layout.fragment_repeat_order, container, false);
        // getArguments must have been set by whoever creates this fragment, or these reads throw.
        // userid is read twice, and the second read gives the same value.
        username = this.getArguments().getString("username");
        userid = this.getArguments().getString("userid");
        urlAddress = this.getArguments().getString("url");
        prefix = this.getArguments().getString("prefix");
        userid = this.getArguments().getString("userid");

        // Only views inside the freshly inflated layout are looked up here, because the view is
        // not yet attached when this method runs.
        textViewDetail = (TextView) view.findViewById(R.id.detail_payment);
        summaryProductName = (TextView) view.findViewById(R.id.input_summary_product_name);
        summaryTotalPrice = (TextView) view.findViewById(R.id.input_summary_total_price);
        summaryTotalSV = (TextView) view.findViewById(R.id.input_summary_totalsv);
        summaryPrice = (TextView) view.findViewById(R.id.input_summary_price);
        summaryCreditCardCharge = (TextView) view.findViewById(R.id.input_credit_card_charge);
        headline1 = (TextView) view.findViewById(R.id.textview_headline1);

        detailLayout = (LinearLayout) view.findViewById(R.id.details_layout);
        paymentLayout = (LinearLayout) view.findViewById(R.id.payment_layout);
        summaryLayout = (LinearLayout) view.findViewById(R.id.summary_layout);
        actionLayout = (LinearLayout) view.findViewById(R.id.action_layout);

        // The first request's two fields. They are sent here, and sent again unchanged by the
        // submit button.
        key[0] = "email";
        key[1] = "password";
        value[0] = "member@mail.example";
        value[1] = "YOUR_PASSWORD";

        // Started while flag is still 0, so its reply goes to the token branch of processFinish,
        // which then requests the order data.
        Sender task = new Sender(getActivity(),urlAddress, 2, key, value, this);
        task.execute();

        // The button stays hidden until the flag 1 step finds at least one product.
        btnSubmitRegister = (Button) view.findViewById(R.id.btn_register);
        // Keeps a reference to the fragment for the listener, because inside the anonymous class
        // this means the listener.
        final FragmentRepeatOrder thisClass = this;
        btnSubmitRegister.setVisibility(View.GONE);
        submitRegister = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spinner without an adapter or selection reports -1. Without a chosen payment,
                // nothing is sent.
                if (paymentSpinner.getSelectedItemPosition() < 0) return;
                // Repeats the first request to get a fresh token for the order, since the token
                // from the flag 0 step may no longer be the latest.
                Sender task = new Sender(getActivity(),urlAddress, 2, key, value, thisClass);
                task.execute();
                // Set right after the request starts, so its reply reaches the order-creation
                // branch instead of being dropped under flag 99.
                flag = 2;
            }
        };

        // Rupiah-style symbols with comma decimals and dot grouping. Under a default currency
        // pattern with two fraction digits, 154500 formats as Rp. 154.500,00, which matches the
        // fixed zero text the listeners use.
        formatRp.setCurrencySymbol("Rp. ");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');

        // Only the symbols change here. The grouping size, the fraction digits and where the
        // symbol sits still come from the default locale's currency pattern.
        kursIndonesia.setDecimalFormatSymbols(formatRp);

        // The listener is attached now, but the button stays hidden until the order data arrives.
        btnSubmitRegister.setOnClickListener(submitRegister);

        return view;
    }
    /**
     * Lowercases the whole string, then uppercases the first letter at the start and the first
     * letter after each whitespace, dot or apostrophe. Examples: BANK TRANSFER gives Bank
     * Transfer, and o'neil gives O'Neil. In 3d secure the digit does not end the wait for a
     * letter, so the result is 3D Secure. An empty string comes back empty.
     */
    public static String capitalizeString(String string) {
        char[] chars = string.toLowerCase().toCharArray();
        // found is true once the current word has had its first letter raised, so later letters in
        // that word stay lowercase.
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    @Override
    public void processFinish(String result) {
        if(flag == 0){
            try {
                // A reply that is not a JSON object or has no token throws here and is only
                // logged. flag still moves to 1 below, so any later reply is parsed as order data.
                JSONObject jsonRootObject = new JSONObject(result);

                token = jsonRootObject.getString("token");

                // The arrays hold 100 slots, but only two are filled. The count of 2 passed to
                // callSender bounds what is sent.
                String[] value2 = new String[100];
                String[] key2 = new String[100];

                key2[0] = "username";
                key2[1] = "token";
                value2[0] = username;
                value2[1] = token;

                // Asks for the order data with the new token. Its reply arrives after flag has
                // become 1.
                callSender(prefix+"v1/getRepeatOrder", 2, key2, value2);
            }catch (Exception e){
                Log.d("exception 0", e.toString());
            }
            // Set whether or not the try block succeeded, so this step runs at most once per first
            // request.
            flag = 1;


        } else if(flag == 1){
            // Without an activity, none of the views below can be found. The reply is dropped and
            // flag stays 1.
            if (getActivity() == null) return;
            // Looked up through the activity rather than the inflated view, so these ids must be
            // in the activity's current view tree when the reply arrives.
            productSpinner = (Spinner)getActivity().findViewById(R.id.spinner_app_list);
            paymentSpinner = (Spinner)getActivity().findViewById(R.id.spinner_payment);
            selectActionSpinner = (Spinner)getActivity().findViewById(R.id.spinner_layout);

            editTextStatus = (EditText) getActivity().findViewById(R.id.input_status);
            editTextGroup = (EditText) getActivity().findViewById(R.id.input_group);
            editTextActiveDate = (EditText) getActivity().findViewById(R.id.input_active_date);
            editTextExpiredDate = (EditText) getActivity().findViewById(R.id.input_expired_date);
            editTextDesc = (TextView) getActivity().findViewById(R.id.input_description);
            editTextName = (EditText) getActivity().findViewById(R.id.input_name);
            editAndroidPublicationStatus = (EditText) getActivity().findViewById(R.id.input_android_publication_status);
            editIOSPublicationStatus = (EditText) getActivity().findViewById(R.id.input_ios_publication_status);
            editUnlimitedUpdateStatus = (EditText) getActivity().findViewById(R.id.input_unlimited_update_status);
            editAppDesignServiceStatus = (EditText) getActivity().findViewById(R.id.input_app_design_service_status);

            // Wrappers around the unlimited-update and design-service inputs. Only they are hidden
            // for one group code; the inputs inside are still filled.
            TextInputLayout inputLayoutUnlimited = (TextInputLayout) getActivity().findViewById(R.id.input_unlimited_update_status_layout);
            TextInputLayout inputLayoutDesign = (TextInputLayout) getActivity().findViewById(R.id.input_app_design_service_status_layout);

            try {
                JSONObject jsonRootObject = new JSONObject(result);

                //Get the instance of JSONArray that contains JSONObjects
                JSONArray jsonArray = jsonRootObject.getJSONArray("products");
                // getJSONObject and getString throw when a key is missing. The reply must
                // therefore carry all three add-on objects and all three charge values, or the
                // catch hides the form.
                JSONObject productUnlimited = jsonRootObject.getJSONObject("product_unlimited");
                JSONObject productCDS01 = jsonRootObject.getJSONObject("CDS-01");
                JSONObject productCDS02 = jsonRootObject.getJSONObject("CDS-02");
                // Each charge is read as text and later parsed with Integer.parseInt as a whole
                // number of percent. A value such as 2.5 throws and hides the form.
                String creditCardCharge = jsonRootObject.getString("credit_card_charge");
                String klikPayCharge = jsonRootObject.getString("bca_klikpay");
                String cashLezCharge = jsonRootObject.getString("cashlez_charge");
                group_code = jsonRootObject.getString("group_code");
                // matches compares the whole string against a regular expression. This literal has
                // no special characters, so only an exact match hides the two wrappers.
                if(group_code.matches("compro_mall")){
                    inputLayoutUnlimited.setVisibility(View.GONE);
                    inputLayoutDesign.setVisibility(View.GONE);
                }
                // Slot 0 holds the unlimited-update package's price, SV and HTML description.
                productUnlimitedPrice[0] = productUnlimited.getString("member_price");
                productUnlimitedSv[0] = productUnlimited.getString("product_sv");
                productUnlimitedDesc[0] = productUnlimited.getString("description");
                // The surcharge is price times percent divided by 100, in int arithmetic, with
                // truncation. Example: price 150000 and charge 3 give 450000/100 = 4500. Price
                // 99999 and charge 3 give 299997/100 = 2999. The product is formed before
                // dividing, so price times percent must stay below 2147483647.
                productUnlimitedCreditCardCharge[0] = (Integer.parseInt(productUnlimitedPrice[0])*Integer.parseInt(creditCardCharge)/100) + "";
                productUnlimitedKlikPayCharge[0] = (Integer.parseInt(productUnlimitedPrice[0])*Integer.parseInt(klikPayCharge)/100) + "";
                productUnlimitedCashLezCharge[0] = (Integer.parseInt(productUnlimitedPrice[0])*Integer.parseInt(cashLezCharge)/100) + "";
                // Each total adds the truncated surcharge back to the price. With the numbers
                // above, 4500 + 150000 = 154500. Each payment code keeps its own total array.
                productUnlimitedTotalPice[0] = (Integer.parseInt(productUnlimitedCreditCardCharge[0]) + Integer.parseInt(productUnlimitedPrice[0])) + "";
                productUnlimitedTotalPiceKlikPay[0] = (Integer.parseInt(productUnlimitedKlikPayCharge[0]) + Integer.parseInt(productUnlimitedPrice[0])) + "";
                productUnlimitedTotalPiceCashlez[0] = (Integer.parseInt(productUnlimitedCashLezCharge[0]) + Integer.parseInt(productUnlimitedPrice[0])) + "";

                // Slot 1 is priced exactly like slot 0 and is shown for the Regular design-service
                // action.
                productUnlimitedPrice[1] = productCDS01.getString("member_price");
                productUnlimitedSv[1] = productCDS01.getString("product_sv");
                productUnlimitedDesc[1] = productCDS01.getString("description");
                productUnlimitedCreditCardCharge[1] = (Integer.parseInt(productUnlimitedPrice[1])*Integer.parseInt(creditCardCharge)/100) + "";
                productUnlimitedKlikPayCharge[1] = (Integer.parseInt(productUnlimitedPrice[1])*Integer.parseInt(klikPayCharge)/100) + "";
                productUnlimitedCashLezCharge[1] = (Integer.parseInt(productUnlimitedPrice[1])*Integer.parseInt(cashLezCharge)/100) + "";
                productUnlimitedTotalPice[1] = (Integer.parseInt(productUnlimitedCreditCardCharge[1]) + Integer.parseInt(productUnlimitedPrice[1])) + "";
                productUnlimitedTotalPiceKlikPay[1] = (Integer.parseInt(productUnlimitedKlikPayCharge[1]) + Integer.parseInt(productUnlimitedPrice[1])) + "";
                productUnlimitedTotalPiceCashlez[1] = (Integer.parseInt(productUnlimitedCashLezCharge[1]) + Integer.parseInt(productUnlimitedPrice[1])) + "";

                // Slot 2 is priced the same way and is shown for the Premium design-service
                // action.
                productUnlimitedPrice[2] = productCDS02.getString("member_price");
                productUnlimitedSv[2] = productCDS02.getString("product_sv");
                productUnlimitedDesc[2] = productCDS02.getString("description");
                productUnlimitedCreditCardCharge[2] = (Integer.parseInt(productUnlimitedPrice[2])*Integer.parseInt(creditCardCharge)/100) + "";
                productUnlimitedKlikPayCharge[2] = (Integer.parseInt(productUnlimitedPrice[2])*Integer.parseInt(klikPayCharge)/100) + "";
                productUnlimitedCashLezCharge[2] = (Integer.parseInt(productUnlimitedPrice[2])*Integer.parseInt(cashLezCharge)/100) + "";
                productUnlimitedTotalPice[2] = (Integer.parseInt(productUnlimitedCreditCardCharge[2]) + Integer.parseInt(productUnlimitedPrice[2])) + "";
                productUnlimitedTotalPiceKlikPay[2] = (Integer.parseInt(productUnlimitedKlikPayCharge[2]) + Integer.parseInt(productUnlimitedPrice[2])) + "";
                productUnlimitedTotalPiceCashlez[2] = (Integer.parseInt(productUnlimitedCashLezCharge[2]) + Integer.parseInt(productUnlimitedPrice[2])) + "";

                // Product names in reply order. This keeps spinner position i equal to index i in
                // every product array.
                List<String> spinnerArray2 = new ArrayList<String>();
                
                // Each pass fills index i of every product array, so one product's values stay
                // aligned across all of them.
                for(int i=0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Every key read in this loop must be present. One missing key in any product
                    // aborts the whole step and hides the form.
                    productMaintenanceDesc[i] = jsonObject.getString("maintenance_description");
                    userProductID[i] = jsonObject.getString("id");
                    productID[i] = jsonObject.getString("product_id");
                    productName[i] = jsonObject.getString("name");
                    productStatus[i] = jsonObject.getString("status");
                    // A date whose getString text is exactly null, which is how a JSON null reads,
                    // is stored as a dash for display.
                    if(jsonObject.getString("activated_date").matches("null")){
                        productActive[i] = "-";
                    } else {
                        productActive[i] = jsonObject.getString("activated_date");
                    }
                    if(jsonObject.getString("expired_date").matches("null")){
                        productExpired[i] = "-";
                    } else {
                        productExpired[i] = jsonObject.getString("expired_date");
                    }
                    productDescription[i] = jsonObject.getString("description");
                    productGroup[i] = jsonObject.getString("group_name");
                    // maintenance_price becomes productPrice, the base for the maintenance action
                    // and for this product's surcharges.
                    productPrice[i] = jsonObject.getString("maintenance_price");
                    productSv[i] = jsonObject.getString("product_sv");
                    productAndroidPublicationStatus[i] = jsonObject.getString("publish_android_status");
                    productIosPublicationStatus[i] = jsonObject.getString("publish_ios_status");
                    productUnlimitedUpdateStatus[i] = jsonObject.getString("unlimited_update_status");
                    productAppDesignServiceStatus[i] = jsonObject.getString("ads_status");

                    productSv[i] = jsonObject.getString("product_sv");

                    // The same truncating percent formula as the add-ons, applied per product. The
                    // price must be a whole number for Integer.parseInt, so a decimal price throws
                    // here.
                    productCreditCardCharge[i] = (Integer.parseInt(productPrice[i])*Integer.parseInt(creditCardCharge)/100) + "";
                    productKlikPayCharge[i] = (Integer.parseInt(productPrice[i])*Integer.parseInt(klikPayCharge)/100) + "";
                    productCashLezCharge[i] = (Integer.parseInt(productPrice[i])*Integer.parseInt(cashLezCharge)/100) + "";
                    productTotalPice[i] = (Integer.parseInt(productCreditCardCharge[i]) + Integer.parseInt(productPrice[i])) + "";
                    productTotalPiceKlikPay[i] = (Integer.parseInt(productKlikPayCharge[i]) + Integer.parseInt(productPrice[i])) + "";
                    productTotalPiceCashlez[i] = (Integer.parseInt(productCashLezCharge[i]) + Integer.parseInt(productPrice[i])) + "";

                    // Set inside the loop, so it only becomes 1 when the products array has at
                    // least one element.
                    isData = 1;
                    spinnerArray2.add(productName[i]);
                }

                // Prefills the detail inputs from product 0 before any listener runs, so the form
                // shows the first spinner entry straight away.
                editTextStatus.setText(productStatus[0]);
                editTextActiveDate.setText(productActive[0]);
                editTextExpiredDate.setText(productExpired[0]);
                editTextDesc.setText(productDescription[0]);
                editTextName.setText(productName[0]);
                editTextGroup.setText(productGroup[0]);
                editAndroidPublicationStatus.setText(productAndroidPublicationStatus[0]);
                editIOSPublicationStatus.setText(productIosPublicationStatus[0]);
                editUnlimitedUpdateStatus.setText(productUnlimitedUpdateStatus[0]);
                editAppDesignServiceStatus.setText(productAppDesignServiceStatus[0]);

                // The detail text starts empty and is filled by the action spinner's listener once
                // it fires.
                textViewDetail.setText("");
                summaryProductName.setText(productName[0]);
                // The initial summary assumes maintenance with no surcharge: the total equals the
                // price and the charge line shows zero, as in the listeners' no-surcharge branch.
                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[0])));
                summaryCreditCardCharge.setText("Rp. 0,00");
                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[0])));
                summaryTotalSV.setText(productSv[0]);

                if(jsonArray.length() == 0){
                    productSpinner.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.GONE);
                    paymentLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    summaryLayout.setVisibility(View.GONE);
                    btnSubmitRegister.setVisibility(View.GONE);
                } else {
                    // The adapter keeps list order, so spinner position i is products element i.
                    // Every listener below indexes the product arrays with that position.
                    ArrayAdapter<String> adapterCompany = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, spinnerArray2);
                    adapterCompany.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    productSpinner.setAdapter(adapterCompany);
                    // The headline is hidden and the submit button shown only when products exist.
                    headline1.setVisibility(View.GONE);
                    btnSubmitRegister.setVisibility(View.VISIBLE);
                }
                // Payments are parsed after the product views are filled. A missing payments key
                // still throws into the catch, which then hides those views.
                JSONArray jsonArray2 = jsonRootObject.getJSONArray("payments");

                List<String> spinnerArray = new ArrayList<String>();
                for(int i=0; i < jsonArray2.length(); i++){
                    JSONObject jsonObject = jsonArray2.getJSONObject(i);

                    paymentID[i] = jsonObject.getString("id");
                    paymentName[i] = jsonObject.getString("name");
                    paymentCode[i] = jsonObject.getString("code");
                    // Names are re-cased for display only. The codes are kept as received and
                    // drive every pricing branch and the finish-screen type.
                    paymentName[i] = capitalizeString(paymentName[i]);

                    spinnerArray.add(paymentName[i]);
                }

                // With no payments, the spinner gets no adapter and its position stays -1. The
                // listeners and the submit button check for that and do nothing.
                if(jsonArray2.length() != 0){
                    ArrayAdapter<String> adapterCompany2 = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, spinnerArray);
                    adapterCompany2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    paymentSpinner.setAdapter(adapterCompany2);
                }

                // Placeholder action list. productSpinner's listener replaces it with one built
                // from the selected product's statuses.
                List<String> listAction = new ArrayList<String>();
                listAction.add("Activate / Extend Maintenance Package");
                listAction.add("Activate Unlimited Update Package");

                // Custom item and dropdown layouts are used for the action spinner only; the other
                // two spinners use the platform layouts.
                ArrayAdapter<String> adapterAction = new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item_custom, listAction);
                adapterAction.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);

                selectActionSpinner.setAdapter(adapterAction);


                // Redraws the detail text and summary when the action changes. The values depend
                // on the current product, payment code and action together.
                selectActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int selectedPosition = parent.getSelectedItemPosition();
                        // No payment is selected while the payment spinner has no adapter, so the
                        // pricing arrays cannot be chosen yet.
                        if (paymentSpinner.getSelectedItemPosition() < 0) return;
                        // Nothing is drawn until a product has been parsed, because every branch
                        // indexes the product arrays.
                        if(isData == 1) {
                            // Each surcharged payment code has its own surcharge and total arrays.
                            // Any other code falls to the last branch, where total equals price.
                            if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {
                                // The product's maintenance values are drawn first, and an add-on
                                // action below overwrites the price, total, charge and SV.
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productTotalPice[productSpinner.getSelectedItemPosition()])));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productCreditCardCharge[productSpinner.getSelectedItemPosition()])));
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSv[productSpinner.getSelectedItemPosition()]);
                                // The detail text defaults to the selected product's maintenance
                                // description, and is replaced only when an add-on action is
                                // selected.
                                textViewDetail.setText(Html.fromHtml(productMaintenanceDesc[productSpinner.getSelectedItemPosition()]));
                                // Action labels are compared as whole strings. The same literals
                                // appear in the initial list, in productSpinner's listener, in the
                                // payment listener and in the flag 2 mapping, so a label change
                                // must be made in all of them. The maintenance label matches none
                                // of these branches and keeps the values above.
                                if (selectActionSpinner.getSelectedItem().toString().matches("Activate Unlimited Update Package")) {
                                    // Slot 0 of the add-on arrays is the unlimited-update package.
                                    // Html.fromHtml renders its description markup.
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[0]));
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPice[0])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCreditCardCharge[0])));
                                    summaryTotalSV.setText(productUnlimitedSv[0]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Regular")) {
                                    // Slot 1 is shown for the Regular design-service action, with
                                    // the surcharge of the current payment code.
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[1]));
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[1])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPice[1])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCreditCardCharge[1])));
                                    summaryTotalSV.setText(productUnlimitedSv[1]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Premium")) {
                                    // Slot 2 is shown for the Premium design-service action.
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[2]));
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[2])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPice[2])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCreditCardCharge[2])));
                                    summaryTotalSV.setText(productUnlimitedSv[2]);
                                }
                            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productTotalPiceKlikPay[productSpinner.getSelectedItemPosition()])));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productKlikPayCharge[productSpinner.getSelectedItemPosition()])));
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSv[productSpinner.getSelectedItemPosition()]);
                                textViewDetail.setText(Html.fromHtml(productMaintenanceDesc[productSpinner.getSelectedItemPosition()]));
                                if (selectActionSpinner.getSelectedItem().toString().matches("Activate Unlimited Update Package")) {
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[0]));
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceKlikPay[0])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedKlikPayCharge[0])));
                                    summaryTotalSV.setText(productUnlimitedSv[0]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Regular")) {
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[1]));
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[1])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceKlikPay[1])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedKlikPayCharge[1])));
                                    summaryTotalSV.setText(productUnlimitedSv[1]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Premium")) {
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[2]));
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[2])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceKlikPay[2])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedKlikPayCharge[2])));
                                    summaryTotalSV.setText(productUnlimitedSv[2]);
                                }
                            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")) {
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productTotalPiceCashlez[productSpinner.getSelectedItemPosition()])));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productCashLezCharge[productSpinner.getSelectedItemPosition()])));
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSv[productSpinner.getSelectedItemPosition()]);
                                textViewDetail.setText(Html.fromHtml(productMaintenanceDesc[productSpinner.getSelectedItemPosition()]));
                                if (selectActionSpinner.getSelectedItem().toString().matches("Activate Unlimited Update Package")) {
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[0]));
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceCashlez[0])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCashLezCharge[0])));
                                    summaryTotalSV.setText(productUnlimitedSv[0]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Regular")) {
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[1]));
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[1])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceCashlez[1])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCashLezCharge[1])));
                                    summaryTotalSV.setText(productUnlimitedSv[1]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Premium")) {
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[2]));
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[2])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceCashlez[2])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCashLezCharge[2])));
                                    summaryTotalSV.setText(productUnlimitedSv[2]);
                                }
                            } else {
                                // Any other payment code has no surcharge. The total is the plain
                                // price and the charge line is a fixed zero string.
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryCreditCardCharge.setText("Rp. 0,00");
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSv[productSpinner.getSelectedItemPosition()]);
                                textViewDetail.setText(Html.fromHtml(productMaintenanceDesc[productSpinner.getSelectedItemPosition()]));
                                // For add-ons, the add-on price replaces both price and total, and
                                // the charge line keeps the zero set above.
                                if (selectActionSpinner.getSelectedItem().toString().matches("Activate Unlimited Update Package")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                    summaryTotalSV.setText(productUnlimitedSv[0]);
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[0]));
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Regular")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[1])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[1])));
                                    summaryTotalSV.setText(productUnlimitedSv[1]);
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[1]));
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Premium")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[2])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[2])));
                                    summaryTotalSV.setText(productUnlimitedSv[2]);
                                    textViewDetail.setText(Html.fromHtml(productUnlimitedDesc[2]));
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Rebuilds the action choices and refreshes the detail inputs and summary whenever
                // another product is chosen.
                productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes every product array. It stays below the number of
                        // parsed products because the adapter holds exactly those names.
                        final int selectedPosition = parent.getSelectedItemPosition();
                        // Maintenance is always first. Unlimited Update is added when its status
                        // is exactly inactive, and Regular and Premium design when ads_status is
                        // exactly inactive. Example: unlimited active and design inactive give
                        // Maintenance, Regular, Premium. Both inactive give four entries.
                        List<String> spinnerArray2 = new ArrayList<String>();
                        spinnerArray2.add("Activate / Extend Maintenance Package");
                        if(productUnlimitedUpdateStatus[selectedPosition].matches("inactive")){
                            spinnerArray2.add("Activate Unlimited Update Package");
                        }
                        if(productAppDesignServiceStatus[selectedPosition].matches("inactive")){
                            spinnerArray2.add("Activate App Design Service Regular");
                            spinnerArray2.add("Activate App Design Service Premium");
                        }
                        ArrayAdapter<String> adapterAction = new ArrayAdapter<String>(getActivity(),R.layout.simple_spinner_item_custom, spinnerArray2);
                        adapterAction.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
                        // Setting a new adapter replaces the action choices before the summary
                        // below reads selectActionSpinner's position.
                        selectActionSpinner.setAdapter(adapterAction);
                        // The detail inputs and summary are refreshed only when a payment is
                        // selected.
                        if (paymentSpinner.getSelectedItemPosition() < 0) return;

                        // All four branches fill the same detail inputs. They differ only in which
                        // surcharge and total arrays feed the summary.
                        if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {
                            editTextStatus.setText(productStatus[selectedPosition]);
                            editTextActiveDate.setText(productActive[selectedPosition]);
                            editTextExpiredDate.setText(productExpired[selectedPosition]);
                            editTextDesc.setText(productDescription[selectedPosition]);
                            editTextName.setText(productName[selectedPosition]);
                            editTextGroup.setText(productGroup[selectedPosition]);
                            editAndroidPublicationStatus.setText(productAndroidPublicationStatus[selectedPosition]);
                            editIOSPublicationStatus.setText(productIosPublicationStatus[selectedPosition]);
                            editUnlimitedUpdateStatus.setText(productUnlimitedUpdateStatus[selectedPosition]);
                            editAppDesignServiceStatus.setText(productAppDesignServiceStatus[selectedPosition]);

                            summaryProductName.setText(productName[selectedPosition]);
                            summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productTotalPice[selectedPosition])));
                            summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productCreditCardCharge[selectedPosition])));
                            summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[selectedPosition])));
                            summaryTotalSV.setText(productSv[selectedPosition]);
                            // Only position 1 is checked here, and it is priced from add-on slot
                            // 0. Other positions keep the maintenance values, and the detail text
                            // is not touched by this listener.
                            if (selectActionSpinner.getSelectedItemPosition() == 1) {
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPice[0])));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCreditCardCharge[0])));
                                summaryTotalSV.setText(productUnlimitedSv[0]);
                            }
                        } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {
                            editTextStatus.setText(productStatus[selectedPosition]);
                            editTextActiveDate.setText(productActive[selectedPosition]);
                            editTextExpiredDate.setText(productExpired[selectedPosition]);
                            editTextDesc.setText(productDescription[selectedPosition]);
                            editTextName.setText(productName[selectedPosition]);
                            editTextGroup.setText(productGroup[selectedPosition]);
                            editAndroidPublicationStatus.setText(productAndroidPublicationStatus[selectedPosition]);
                            editIOSPublicationStatus.setText(productIosPublicationStatus[selectedPosition]);
                            editUnlimitedUpdateStatus.setText(productUnlimitedUpdateStatus[selectedPosition]);
                            editAppDesignServiceStatus.setText(productAppDesignServiceStatus[selectedPosition]);

                            summaryProductName.setText(productName[selectedPosition]);
                            summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productTotalPiceKlikPay[selectedPosition])));
                            summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productKlikPayCharge[selectedPosition])));
                            summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[selectedPosition])));
                            summaryTotalSV.setText(productSv[selectedPosition]);
                            if (selectActionSpinner.getSelectedItemPosition() == 1) {
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceKlikPay[0])));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedKlikPayCharge[0])));
                                summaryTotalSV.setText(productUnlimitedSv[0]);
                            }

                        } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")){
                            editTextStatus.setText(productStatus[selectedPosition]);
                            editTextActiveDate.setText(productActive[selectedPosition]);
                            editTextExpiredDate.setText(productExpired[selectedPosition]);
                            editTextDesc.setText(productDescription[selectedPosition]);
                            editTextName.setText(productName[selectedPosition]);
                            editTextGroup.setText(productGroup[selectedPosition]);
                            editAndroidPublicationStatus.setText(productAndroidPublicationStatus[selectedPosition]);
                            editIOSPublicationStatus.setText(productIosPublicationStatus[selectedPosition]);
                            editUnlimitedUpdateStatus.setText(productUnlimitedUpdateStatus[selectedPosition]);
                            editAppDesignServiceStatus.setText(productAppDesignServiceStatus[selectedPosition]);

                            summaryProductName.setText(productName[selectedPosition]);
                            summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productTotalPiceCashlez[selectedPosition])));
                            summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productCashLezCharge[selectedPosition])));
                            summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[selectedPosition])));
                            summaryTotalSV.setText(productSv[selectedPosition]);
                            if (selectActionSpinner.getSelectedItemPosition() == 1) {
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceCashlez[0])));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCashLezCharge[0])));
                                summaryTotalSV.setText(productUnlimitedSv[0]);
                            }
                        }else {
                            editTextStatus.setText(productStatus[selectedPosition]);
                            editTextActiveDate.setText(productActive[selectedPosition]);
                            editTextExpiredDate.setText(productExpired[selectedPosition]);
                            editTextDesc.setText(productDescription[selectedPosition]);
                            editTextName.setText(productName[selectedPosition]);
                            editTextGroup.setText(productGroup[selectedPosition]);
                            editAndroidPublicationStatus.setText(productAndroidPublicationStatus[selectedPosition]);
                            editIOSPublicationStatus.setText(productIosPublicationStatus[selectedPosition]);
                            editUnlimitedUpdateStatus.setText(productUnlimitedUpdateStatus[selectedPosition]);
                            editAppDesignServiceStatus.setText(productAppDesignServiceStatus[selectedPosition]);

                            summaryProductName.setText(productName[selectedPosition]);
                            summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[selectedPosition])));
                            summaryCreditCardCharge.setText("Rp. 0,00");
                            summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[selectedPosition])));
                            summaryTotalSV.setText(productSv[selectedPosition]);
                            // For position 1 the add-on price replaces the price and total, and
                            // the charge line stays at zero.
                            if (selectActionSpinner.getSelectedItemPosition() == 1) {
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                summaryTotalSV.setText(productUnlimitedSv[0]);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Redraws the summary when the payment changes, using the same branches as the
                // action listener but leaving the detail text as it is.
                paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int selectedPosition = parent.getSelectedItemPosition();
                        // Only runs once a product exists. A selection event implies a valid
                        // payment position, so the payment index is in range.
                        if(isData == 1) {
                            // The credit-card branch reads the first surcharge and total arrays,
                            // then lets the current action overwrite them with add-on values.
                            if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productTotalPice[productSpinner.getSelectedItemPosition()])));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productCreditCardCharge[productSpinner.getSelectedItemPosition()])));
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSv[productSpinner.getSelectedItemPosition()]);
                                if (selectActionSpinner.getSelectedItem().toString().matches("Activate Unlimited Update Package")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPice[0])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCreditCardCharge[0])));
                                    summaryTotalSV.setText(productUnlimitedSv[0]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Regular")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[1])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPice[1])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCreditCardCharge[1])));
                                    summaryTotalSV.setText(productUnlimitedSv[1]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Premium")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[2])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPice[2])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCreditCardCharge[2])));
                                    summaryTotalSV.setText(productUnlimitedSv[2]);
                                }
                            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productTotalPiceKlikPay[productSpinner.getSelectedItemPosition()])));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productKlikPayCharge[productSpinner.getSelectedItemPosition()])));
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSv[productSpinner.getSelectedItemPosition()]);
                                if (selectActionSpinner.getSelectedItem().toString().matches("Activate Unlimited Update Package")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceKlikPay[0])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedKlikPayCharge[0])));
                                    summaryTotalSV.setText(productUnlimitedSv[0]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Regular")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[1])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceKlikPay[1])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedKlikPayCharge[1])));
                                    summaryTotalSV.setText(productUnlimitedSv[1]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Premium")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[2])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceKlikPay[2])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedKlikPayCharge[2])));
                                    summaryTotalSV.setText(productUnlimitedSv[2]);
                                }
                            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")) {
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productTotalPiceCashlez[productSpinner.getSelectedItemPosition()])));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productCashLezCharge[productSpinner.getSelectedItemPosition()])));
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSv[productSpinner.getSelectedItemPosition()]);
                                if (selectActionSpinner.getSelectedItem().toString().matches("Activate Unlimited Update Package")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceCashlez[0])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCashLezCharge[0])));
                                    summaryTotalSV.setText(productUnlimitedSv[0]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Regular")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[1])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceCashlez[1])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCashLezCharge[1])));
                                    summaryTotalSV.setText(productUnlimitedSv[1]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Premium")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[2])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedTotalPiceCashlez[2])));
                                    summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedCashLezCharge[2])));
                                    summaryTotalSV.setText(productUnlimitedSv[2]);
                                }
                            } else {
                                summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryCreditCardCharge.setText("Rp. 0,00");
                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productPrice[productSpinner.getSelectedItemPosition()])));
                                summaryTotalSV.setText(productSv[productSpinner.getSelectedItemPosition()]);
                                if (selectActionSpinner.getSelectedItem().toString().matches("Activate Unlimited Update Package")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[0])));
                                    summaryTotalSV.setText(productUnlimitedSv[0]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Regular")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[1])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[1])));
                                    summaryTotalSV.setText(productUnlimitedSv[1]);
                                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Premium")) {
                                    summaryPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[2])));
                                    summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(productUnlimitedPrice[2])));
                                    summaryTotalSV.setText(productUnlimitedSv[2]);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

            }catch (Exception e){
                // Any parse, lookup or number error in this step lands here. It hides the spinner,
                // the four sections and the button; headline1 is left as it was.
                Log.d("exception 1", e.toString());
                productSpinner.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
                paymentLayout.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                summaryLayout.setVisibility(View.GONE);
                btnSubmitRegister.setVisibility(View.GONE);
            }
            // Set whether or not parsing succeeded. 99 matches no branch, so replies are ignored
            // until the submit button sets 2.
            flag = 99;
        } else if(flag == 2){
            // Runs on the reply to the repeated first request sent by the submit button.
            try {
                JSONObject jsonRootObject = new JSONObject(result);

                // The fresh token replaces the one from the flag 0 step and is sent with the
                // order.
                token = jsonRootObject.getString("token");

                String[] value2 = new String[100];
                String[] key2 = new String[100];
                // option_value defaults to maintenance, and each add-on label maps to its own
                // value. An unknown label falls back to the default.
                String str = "maintenance";

                if (selectActionSpinner.getSelectedItem().toString().matches("Activate Unlimited Update Package")) {
                    str = "unlimited_update";
                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Regular")) {
                    str = "app_design_service_1";
                } else if (selectActionSpinner.getSelectedItem().toString().matches("Activate App Design Service Premium")) {
                    str = "app_design_service_2";
                }

                // Five fields, matching the count of 5 passed to callSender below.
                key2[0] = "token";
                key2[1] = "productid";
                key2[2] = "paymentid";
                key2[3] = "username";
                key2[4] = "option_value";

                value2[0] = token;
                // Sends the product's id field, taken from userProductID at the current
                // productSpinner position.
                value2[1] = userProductID[productSpinner.getSelectedItemPosition()];
                // The click handler has already checked that the payment position is not negative.
                value2[2] = paymentID[paymentSpinner.getSelectedItemPosition()];
                value2[3] = username;
                value2[4] = str;

                // Posts the order. Its reply arrives after flag has become 3.
                callSender(prefix + "v1/createRepeatOrder", 5, key2, value2);
            } catch (Exception e){
                Log.d("exception 0", e.toString());
            }
            // Set after the order request, even if the try block threw before sending, in which
            // case no reply is expected.
            flag = 3;
            // These logs read the spinners again outside the try block, so they run whether or not
            // the order was sent.
            Log.d(TAG, "productid: "+userProductID[productSpinner.getSelectedItemPosition()]);
            Log.d(TAG, "paymentid: "+paymentID[paymentSpinner.getSelectedItemPosition()]);
        } else if(flag == 3){
            // Runs on the reply to the order-creation request.
            Log.d(TAG, "processFinish: 3");
            try {
                // message, id, code, date, due_date and grand_total must all be present.
                // grand_total must parse as an int, so a decimal total throws and the finish
                // screen is not opened.
                JSONObject jsonRootObject = new JSONObject(result);
                // message is read only to require that it is present; its text is not used.
                jsonRootObject.getString("message");
                String id = jsonRootObject.getString("id");
                String code = jsonRootObject.getString("code");
                String date = jsonRootObject.getString("date");
                String due_date = jsonRootObject.getString("due_date");
                int grandTotal = Integer.parseInt(jsonRootObject.getString("grand_total"));
                // The product name comes from the spinner position, as when the order was posted.
                String product = productName[productSpinner.getSelectedItemPosition()];
                String type = "";

                // Maps the payment code to the short type the finish screen receives. Example:
                // bank_transfer gives tf and credit_card gives cr. A code outside this list leaves
                // type empty.
                if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bank_transfer")){
                    type = "tf";
                } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("virtual_account")){
                    type = "va";
                } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")){
                    type = "cr";
                } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")){
                    type = "kp";
                } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")){
                    type = "cz";
                } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_va")){
                    type = "bca_va";
                } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("permata_va")){
                    type = "permata_va";
                }

                // Arguments for FragmentFinishTransaction. price is the server's grand_total, not
                // the locally computed total, and status is always pending.
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                bundle.putString("userid", userid);
                // The finish screen receives the generate-token path under the same prefix, not
                // the first request's url.
                bundle.putString("url", prefix+"v1/generate-token");
                bundle.putString("prefix", prefix);
                bundle.putString("type", type);
                bundle.putString("price", ""+grandTotal);
                bundle.putString("transactionID", id);
                bundle.putString("product", product);
                bundle.putString("invoice", code);
                bundle.putString("due_date", due_date);
                bundle.putString("date", date);
                bundle.putString("status", "pending");

                // Replaces whatever sits in content_dashboard with the finish screen. No
                // addToBackStack call is made on this transaction.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction;
                Fragment fragment = new FragmentFinishTransaction();
                fragment.setArguments(bundle);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_dashboard, fragment, "Fragment Dashboard");
                fragmentTransaction.commit();
                Log.d(TAG, "processFinish: asjkdgasuiduiasdasd "+code);
            } catch (Exception e){
                // Any failure in reading the reply or switching screens is only logged, and the
                // form stays on screen.
                Log.d(TAG, "excepton2: "+e);
            }
            Log.d(TAG, "processFinish: 3");
        }
    }
    /**
     * Starts a Sender for url with count key/value pairs and this fragment as the callback. Every
     * reply is routed by the flag current at that time, so each caller sets flag for the step it
     * expects next.
     */
    public void callSender(String url, int count, String[] key, String[] value)
    {
        Sender task = new Sender(getActivity(),url, count, key, value, this);
        task.execute();

    }
}
