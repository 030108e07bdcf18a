/*
 * Runs a registration form for one product together with a G-Suite account, where each data
 * request is preceded by a fresh token request. The int flag routes every asynchronous reply in
 * processFinish to the step that sent it. Creating the view requests a token (flag 0), which loads
 * the product, fees and payment methods (flag 1) and then reveals the submit button. The validate
 * button walks flag 17 to 18 to check the chosen G-Suite address and sets flagEmailGsuite, which
 * submit requires. Submit walks flag 2 to 3, posting the form and, on success, replacing the
 * dashboard content with FragmentFinishTransaction filled with the invoice data and the total for
 * the chosen payment method.
 */
package id.compro.compass.Transactions.TransactionHistory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;

import id.compro.compass.R;
import id.compro.compass.Sender;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the Sender callback for every request it starts, so all replies arrive in one method
 * and the flag field alone tells them apart.
 */
public class FragmentRegisterCls extends Fragment implements Sender.AsyncR {

    View InputFragmentView;
    /**
     * Formats the SV total with a fixed "IDR " symbol set in onCreateView; symbol position and
     * fraction digits still come from the default locale's currency pattern.
     */
    DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    /**
     * Formats prices with the server's currency code as its symbol; its symbols are only set in
     * the flag 1 branch, so it formats with default symbols until that reply arrives.
     */
    DecimalFormat kurs = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
    DecimalFormatSymbols formatCurrency = new DecimalFormatSymbols();
    Button btnSubmitRegister;
    View.OnClickListener submitRegister;
    TextView summaryProductName;
    TextView summaryTotalPrice;
    TextView summaryTotalSV;
    TextView summaryPrice;
    TextView summaryCreditCardCharge;
    TextView headline1;
    CardView cardAdditionalData;
    CardView cls_card;
    Spinner paymentSpinner;
    Spinner domainSpinner;
    /**
     * Filled from a successful submit reply and passed on to the finish screen.
     */
    String transactionID = "";
    /**
     * Lets the anonymous click listeners pass this fragment as the Sender callback, since this
     * inside them refers to the listener.
     */
    FragmentRegisterCls thisClass = this;

    /**
     * Parameters for the token request, built once in onCreateView and reused by both buttons; the
     * flag 0 branch declares local arrays with the same names, so these stay intact for later
     * token requests.
     */
    String[] value = new String[100];
    String[] key = new String[100];

    String[] userProductID = new String[10];
    LinearLayout detailLayout;
    LinearLayout paymentLayout;
    LinearLayout summaryLayout;

    TextView productDescriptionTextView;
    EditText registrantCPassword;
    EditText registrantPassword;
    EditText registrantGSuiteEmail;
    EditText registrantFirstName;
    EditText registrantLastName;
    EditText registrantEmail;
    EditText registrantPhone;

    String productID = "", productName = "", productActive = "",
            productExpired = "", productGroup = "", productStatus = "",
            productDescription = "", productCreditCardCharge = "", productKlikPayCharge="", productCashLezCharge="",
            productPrice = "", productSv = "", productTotalPrice = "", productTotalPriceWithCC = "", productTotalPriceWithKlikPay = "", productTotalPriceWithCashLez="";

    String username, token = "", prefix = "", urlAddress;
    /**
     * Filled in the order of the payments array, so one spinner position indexes all three; at
     * most ten entries fit, and an eleventh throws inside the flag 1 try, leading to the Data
     * unavailable view.
     */
    String[] paymentID = new String[10];
    String[] paymentName = new String[10];
    String[] paymentCode = new String[10];
    String currentPrice, currentSv, currentLevelID, currentLevelName;
    /**
     * showTotalPrice holds the total for the currently selected payment method as a whole-number
     * string; the flag 3 branch parses it as the price and treats "0" as a free order.
     */
    String showPrice, showCreditCardCharge, showTotalPrice, showAdditional, userid = "";
    /**
     * Set from the flag 1 reply: cc, bca_klikPay and cashlez_charge are whole percentages, while
     * currency, conversion and show_invoice_button fall back to IDR, 1 and NO when absent.
     */
    String cc,bca_klikPay,cashlez_charge,currency,conversion,show_invoice_button;
    TextView clsAdditionalNote, clsTosLink;
    CardView clsAdditionalNoteCard;


    String TAG = "ASD";
    /**
     * Selects the processFinish branch for the next reply: 0 first token, 1 product data, 2 submit
     * token, 3 submit result, 17 validation token, 18 validation result; 99 matches no branch, so
     * replies are ignored until a button sets it again.
     */
    int flag = 0;

    /**
     * 1 only after the check in the flag 18 branch reports "available" for GsuiteEmail, the text
     * the check was sent for, while the field still holds it. Any edit to the G-Suite field resets
     * it to 0, so an address changed after validation must be validated again before submit.
     */
    int flagEmailGsuite = 0;
    /**
     * Text sent in the last G-Suite check, compared with the field when the result comes back.
     */
    String GsuiteEmail = "";

    int flagEmail = 0;



    ArrayList<String> additionalID = new ArrayList<String >();
    ArrayList<String> additionalName = new ArrayList<String >();
    ArrayList<String> additionalPrice = new ArrayList<String >();

    int isData = 0;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Display defaults until the product data is loaded.
        InputFragmentView = inflater.inflate(R.layout.fragment_register_cls, container, false);
        showPrice = "0";
        showCreditCardCharge = "0";
        showTotalPrice = "0";
        showAdditional = "0";

        // Requires an arguments bundle with username, userid, url and prefix; url is the endpoint
        // that answers with a token, and prefix is the base for every v1 endpoint used below.
        username = getArguments().getString("username");
        userid = getArguments().getString("userid");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");
        userid = getArguments().getString("userid");

        summaryProductName = InputFragmentView.findViewById(R.id.input_summary_product_name);
        summaryTotalPrice = InputFragmentView.findViewById(R.id.input_summary_total_price);
        summaryTotalSV = InputFragmentView.findViewById(R.id.input_summary_totalsv);
        summaryPrice = InputFragmentView.findViewById(R.id.input_summary_price);
        summaryCreditCardCharge = InputFragmentView.findViewById(R.id.input_credit_card_charge);

        headline1 = InputFragmentView.findViewById(R.id.textview_headline1);

        productDescriptionTextView = InputFragmentView.findViewById(R.id.product_description);

        cardAdditionalData = InputFragmentView.findViewById(R.id.card_additional_data);

        cls_card = InputFragmentView.findViewById(R.id.cls_card);

        detailLayout = InputFragmentView.findViewById(R.id.details_layout);
        paymentLayout = InputFragmentView.findViewById(R.id.payment_layout);
        summaryLayout = InputFragmentView.findViewById(R.id.summary_layout);

        //GSuiteEmail fields

        registrantGSuiteEmail = InputFragmentView.findViewById(R.id.input_register_gsuite_email);
        registrantPassword = InputFragmentView.findViewById(R.id.input_register_password);
        registrantCPassword = InputFragmentView.findViewById(R.id.input_register_cpassword);
        registrantFirstName = InputFragmentView.findViewById(R.id.input_first_name);
        registrantLastName = InputFragmentView.findViewById(R.id.input_last_name);
        registrantEmail = InputFragmentView.findViewById(R.id.input_email);
        registrantPhone = InputFragmentView.findViewById(R.id.input_phone);

        clsAdditionalNoteCard = InputFragmentView.findViewById(R.id.card_cls_additional_note);
        clsAdditionalNote = InputFragmentView.findViewById(R.id.cls_additional_note);
        clsTosLink = InputFragmentView.findViewById(R.id.cls_tos_link);




        // Two-field request to url; flag starts at 0, so its token reply lands in the first branch
        // of processFinish.
        key[0] = "email";
        key[1] = "password";
        value[0] = "account@company.example";
        value[1] = "password";

        Sender s = new Sender(getActivity(), urlAddress, 2, key, value, this);
        s.execute();

        btnSubmitRegister = InputFragmentView.findViewById(R.id.btn_register);
        // Hidden until the flag 1 branch has loaded the product and payment methods, so the form
        // cannot be submitted without product or payment data.
        btnSubmitRegister.setVisibility(View.GONE);
        // Attaches the submit, text-watcher and validate listeners; it must run after the field
        // lookups above, which it dereferences.
        submitRegisterClickFunction();

        // Comma as decimal and dot as grouping separator, so with a two-decimal pattern 1234567.5
        // shows its digits as 1.234.567,50.
        formatRp.setCurrencySymbol("IDR ");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');
        kursIndonesia.setDecimalFormatSymbols(formatRp);



        ImageView icon1 = (ImageView) InputFragmentView.findViewById(R.id.first_name_icon);
        icon1.setImageDrawable(getResources().getDrawable(R.drawable.first_name_icon));

        ImageView icon2 = (ImageView) InputFragmentView.findViewById(R.id.last_name_icon);
        icon2.setImageDrawable(getResources().getDrawable(R.drawable.last_name_icon));

        ImageView icon3 = (ImageView) InputFragmentView.findViewById(R.id.phone_icon);
        icon3.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon));

        ImageView icon4 = (ImageView) InputFragmentView.findViewById(R.id.email_icon);
        icon4.setImageDrawable(getResources().getDrawable(R.drawable.email_icon));

        ImageView icon5 = (ImageView) InputFragmentView.findViewById(R.id.email_icon_gsuite);
        icon5.setImageDrawable(getResources().getDrawable(R.drawable.email_icon));

        ImageView icon6 = (ImageView) InputFragmentView.findViewById(R.id.password_icon);
        icon6.setImageDrawable(getResources().getDrawable(R.drawable.password_icon));

        ImageView icon7 = (ImageView) InputFragmentView.findViewById(R.id.confirm_password_icon);
        icon7.setImageDrawable(getResources().getDrawable(R.drawable.confirm_password_icon));

        // setOnClickListener keeps a single listener, so this one, attached after
        // submitRegisterClickFunction ran, replaces the one it set; both do the same work.
        Button validateButton = (Button) InputFragmentView.findViewById(R.id.btn_validate_email);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for empty text, so whitespace alone passes this check.
                if(registrantGSuiteEmail.getText().toString().matches(""))
                {
                    Toast.makeText(getActivity(), "Email must be filled", Toast.LENGTH_LONG).show();
                }
                else{

                    // A fresh token is requested first and the flag 17 branch then sends the
                    // check; flagEmailGsuite is cleared so submit stays blocked until the check
                    // answers available.
                    Sender s = new Sender(getActivity(), urlAddress, 2, key, value, thisClass);
                    s.execute();

                    flag = 17;
                    flagEmailGsuite = 0;

                }
            }
        });

        // List order matters: flags 2 and 17 map position 1 to the second domain and any other
        // position to the first.
        domainSpinner = (Spinner) InputFragmentView.findViewById(R.id.spinner_domain);
        List<String> spinnerArray =  new ArrayList<String>();
        spinnerArray.add("first-domain.example");
        spinnerArray.add("second-domain.example");

        ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        domainSpinner.setAdapter(adapter0);


        return InputFragmentView;
    }


    /**
     * Submit runs every check before deciding, so all empty fields get error marks at once, and
     * only a fully valid form starts the flag 2 to 3 chain.
     */
    public void submitRegisterClickFunction()
    {
        btnSubmitRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means valid, 2 means the G-Suite address is not validated, 3 means a field is
                // empty or too short; the last failing check decides, so missing names, phone or
                // email are overridden by 2, while G-Suite or password failures after it override
                // 2 again.
                int errorFlag=0;


                if(registrantFirstName.getText().toString().matches(""))
                {
                    registrantFirstName.setError("Must be Filled");
                    errorFlag = 3;
                }
                if(registrantLastName.getText().toString().matches(""))
                {
                    registrantLastName.setError("Must be Filled");
                    errorFlag = 3;
                }
                if(registrantPhone.getText().toString().matches(""))
                {
                    registrantPhone.setError("Must be Filled");
                    errorFlag = 3;
                }
                if(registrantEmail.getText().toString().matches(""))
                {
                    registrantEmail.setError("Must be Filled");
                    errorFlag = 3;
                }

                // flagEmailGsuite becomes 1 only through an available reply in flag 18 for the
                // unchanged text.
                if(flagEmailGsuite == 0)
                {
                    registrantGSuiteEmail.setError("Must be validated");
                    registrantGSuiteEmail.requestFocus();
                    errorFlag = 2;
                }



                // Several checks call requestFocus; focus ends on the last failing one among
                // G-Suite, password and confirm.
                if(registrantGSuiteEmail.getText().toString().matches(""))
                {
                    registrantGSuiteEmail.setError("Must be filled");
                    registrantGSuiteEmail.requestFocus();
                    errorFlag = 3;

                }
                else if(registrantGSuiteEmail.getText().toString().length()<3)
                {
                    registrantGSuiteEmail.setError("Minimum character length is 3");
                    registrantGSuiteEmail.requestFocus();
                    errorFlag = 3;
                }

                if(registrantPassword.getText().toString().matches(""))
                {
                    registrantPassword.setError("Must be filled");
                    registrantPassword.requestFocus();
                    errorFlag = 3;
                }
                else if(registrantPassword.getText().toString().length() < 6 && !registrantPassword.getText().toString().matches(""))
                {

                    registrantPassword.setError("Minimum password length is 6 ");
                    registrantPassword.requestFocus();
                    errorFlag = 3;
                }
                else if(!registrantCPassword.getText().toString().equals(registrantPassword.getText().toString()))
                {
                    registrantCPassword.setError("Confirm password must be the same with password");
                    registrantCPassword.requestFocus();
                    errorFlag = 3;
                }
                if(errorFlag == 2)
                    Toast.makeText(getActivity(), "Email G-Suite must be validated", Toast.LENGTH_LONG).show();
                else if(errorFlag == 3)
                    Toast.makeText(getActivity(), "Please complete all the data", Toast.LENGTH_LONG).show();
                else
                {
                    // Requests a new token; flag 2 makes processFinish send the form with it.
                    Sender s = new Sender(getActivity(), urlAddress, 2, key, value, thisClass);
                    s.execute();
                    flag = 2;
                }
            }
        });



        registrantGSuiteEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void  onTextChanged(CharSequence s, int start, int before, int count) {
                flagEmailGsuite = 0;
            }
        });

        // Same handling as the validate listener in onCreateView, which replaces this one because
        // it is attached later.
        Button validateButton2 = (Button) InputFragmentView.findViewById(R.id.btn_validate_email);
        validateButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(registrantGSuiteEmail.getText().toString().matches(""))
                {
                    Toast.makeText(getActivity(), "Email must be filled", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Sender s = new Sender(getActivity(), urlAddress, 2, key, value, thisClass);
                    s.execute();

                    flag = 17;
                    flagEmailGsuite = 0;

                }
            }
        });
    }
    /**
     * Lowercases the text, then uppercases the first letter at the start or after a whitespace,
     * period or apostrophe; other non-letters don't restart a word, so "BANK TRANSFER" gives "Bank
     * Transfer", "o'neil" gives "O'Neil" and "3d secure" gives "3D Secure". A null str throws.
     */
    public static String capitalizeString(String str) {
        char[] chars = str.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }


    /**
     * Each branch that starts a request sets the next flag so its reply lands in the right branch;
     * failures are logged or shown and leave flag as the branch set it.
     */
    @Override
    public void processFinish(String result) {

        if(flag == 0) // token resolver for update data
        {

            try
            {
                // Reads the token and asks for the product data with username and token.
                JSONObject jobj = new JSONObject(result);
                token = jobj.getString("token");

                String url = prefix+"v1/getRegisterClsData";
                String[] key = new String[100];
                String[] value = new String[100];
                key[0] = "username";
                key[1] = "token";
                value[0] = username;
                value[1] = token;

                callSender(url,2,key,value);
            }
            catch (Exception e)
            {
                Log.d("exception 0",e.toString());
            }

            // Set even when parsing fails, though then no request is pending for the flag 1
            // branch.
            flag = 1;
        }
        else if (flag == 1)
        {
            // A detached fragment has no activity, so the reply is dropped.
            if (getActivity() == null) return;

            // Looked up through the activity rather than InputFragmentView.
            paymentSpinner = getActivity().findViewById(R.id.spinner_payment);
            try
            {
                JSONObject obj = new JSONObject(result);
                JSONArray data;
                ArrayList<String> paymentList= new ArrayList<String>();

                // getString throws when any of the three fee keys is missing, sending control to
                // the catch that hides payment and summary.
                cc = obj.getString("credit_card_charge");
                bca_klikPay = obj.getString("bca_klikpay");
                cashlez_charge = obj.getString("cashlez_charge");
                currency = "IDR";
                if(obj.has("currency")){
                    currency = obj.getString("currency");
                }
                conversion = "1";
                if(obj.has("conversion")){
                    conversion = obj.getString("conversion");
                }
                show_invoice_button = "NO";

                if(obj.has("show_invoice_button")){
                    show_invoice_button = obj.getString("show_invoice_button");
                }

                String cls_additional_note = "";
                if(obj.has("cls_additional_note")) {
                    cls_additional_note =  obj.getString("cls_additional_note");
                }

                // The listener captures cls_tos_url; when the key is absent no listener is
                // attached here.
                if(obj.has("cls_tos_url")) {
                    String cls_tos_url =  obj.getString("cls_tos_url");
                    clsTosLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW);
                            myIntent.setData(Uri.parse(cls_tos_url));
                            startActivity(myIntent);
                        }
                    });
                }

                // The note card stays visible only when a non-empty note and a terms URL are both
                // present.
                if(cls_additional_note.equals("") || !obj.has("cls_tos_url"))
                    clsAdditionalNoteCard.setVisibility(View.GONE);
                else
                {
                    clsAdditionalNote.setText(cls_additional_note);
                }



                JSONObject obj2 = obj.getJSONObject("products");


                // kurs takes the server currency code as its symbol, so a USD reply shows prices
                // with "USD " in place of "IDR ".
                formatCurrency.setCurrencySymbol(currency+" ");
                formatCurrency.setMonetaryDecimalSeparator(',');
                formatCurrency.setGroupingSeparator('.');
                kurs.setDecimalFormatSymbols(formatCurrency);

                productDescription = obj2.getString("description");
                productID = obj2.getString("id");
                productName = obj2.getString("name");
                productPrice = obj2.getString("member_price");
                productSv = obj2.getString("product_bv");
                productTotalPrice = productPrice;
                // Fees are whole percentages computed in int before dividing, so they truncate:
                // price 150000 at 3 gives 450000/100 = 4500 and total 154500; price 99999 at 3
                // gives 299997/100 = 2999. Non-integer strings make parseInt throw into the catch.
                productCreditCardCharge = ""+Integer.parseInt(productPrice)*Integer.parseInt(cc)/100;
                productKlikPayCharge = ""+Integer.parseInt(productPrice)*Integer.parseInt(bca_klikPay)/100;
                productCashLezCharge = ""+Integer.parseInt(productPrice)*Integer.parseInt(cashlez_charge)/100;
                productTotalPriceWithCC= "" + (Integer.parseInt(productPrice)+Integer.parseInt(productCreditCardCharge));
                productTotalPriceWithKlikPay= "" + (Integer.parseInt(productPrice)+Integer.parseInt(productKlikPayCharge));
                productTotalPriceWithCashLez= "" + (Integer.parseInt(productPrice)+Integer.parseInt(productCashLezCharge));

                // The description arrives as HTML.
                productDescriptionTextView.setText(Html.fromHtml(productDescription));
                summaryProductName.setText(productName);
                summaryTotalPrice.setText(kurs.format(Double.parseDouble(productTotalPrice)));
                summaryPrice.setText(kurs.format(Double.parseDouble(productPrice)));
                // SV always uses the IDR formatter, whatever currency the reply named.
                summaryTotalSV.setText(kursIndonesia.format(Double.parseDouble(productSv)));
                // Same zero-fee text the spinner shows for methods without a fee.
                summaryCreditCardCharge.setText(currency + " 0,00");

                // Until a method is selected the total is the base price.
                showTotalPrice = productTotalPrice;

                data = obj.getJSONArray("payments");
                final List<String> paymentArray =  new ArrayList<String>();
                for(int i=0; i<data.length(); i++)
                {
                    JSONObject objTemp = data.getJSONObject(i);
                    // The three arrays and paymentArray share one index, which becomes the spinner
                    // position.
                    paymentID[i] = objTemp.getString("id");
                    paymentName[i] = objTemp.getString("name");
                    paymentCode[i] = objTemp.getString("code");
                    paymentName[i] = capitalizeString(paymentName[i]);
                    paymentArray.add(paymentName[i]);
                }
                // With no payments the spinner gets no adapter, yet the submit button is still
                // shown below.
                if(data.length()!=0) {
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                            getActivity(), android.R.layout.simple_spinner_item, paymentArray);

                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    paymentSpinner.setAdapter(adapter1);
                }

                // Each selection recomputes the summary and showTotalPrice: the codes credit_card,
                // bca_klikpay and cashlez pick their precomputed fee and total, and any other code
                // shows the base price with zero fee.
                paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        int selectedItem = parent.getSelectedItemPosition();
                        Log.d(TAG, "onItemSelected: "+paymentSpinner.getSelectedItemPosition());


                        if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {
                            summaryProductName.setText(productName);
                            summaryTotalPrice.setText(kurs.format(Double.parseDouble(productTotalPriceWithCC)));
                            summaryPrice.setText(kurs.format(Double.parseDouble(productPrice)));
                            summaryCreditCardCharge.setText(kurs.format(Double.parseDouble(productCreditCardCharge)));


                            showTotalPrice = productTotalPriceWithCC;
                        }

                        else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {
                            summaryProductName.setText(productName);
                            summaryTotalPrice.setText(kurs.format(Double.parseDouble(productTotalPriceWithKlikPay)));
                            summaryPrice.setText(kurs.format(Double.parseDouble(productPrice)));
                            summaryCreditCardCharge.setText(kurs.format(Double.parseDouble(productKlikPayCharge)));


                            showTotalPrice = productTotalPriceWithKlikPay;
                        }

                        else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")) {
                            summaryProductName.setText(productName);
                            summaryTotalPrice.setText(kurs.format(Double.parseDouble(productTotalPriceWithCashLez)));
                            summaryPrice.setText(kurs.format(Double.parseDouble(productPrice)));
                            summaryCreditCardCharge.setText(kurs.format(Double.parseDouble(productCashLezCharge)));


                            showTotalPrice = productTotalPriceWithCashLez;
                        }

                        else {
                            summaryProductName.setText(productName);
                            summaryTotalPrice.setText(kurs.format(Double.parseDouble(productTotalPrice)));
                            summaryPrice.setText(kurs.format(Double.parseDouble(productPrice)));
                            summaryCreditCardCharge.setText(currency + " 0,00");


                            showTotalPrice = productTotalPrice;
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });


                // Reached only when every parse and calculation above succeeded.
                btnSubmitRegister.setVisibility(View.VISIBLE);

            }
            catch (Exception e)
            {
                // Any failure in parsing or arithmetic hides payment, summary and submit and marks
                // the section unavailable.
                paymentLayout.setVisibility(View.GONE);
                summaryLayout.setVisibility(View.GONE);
                btnSubmitRegister.setVisibility(View.GONE);

                ((TextView) InputFragmentView.findViewById(R.id.title_additional_product)).setText("Data unavailable");

            }
        }
        else if (flag==2)
        {
            try
            {
                JSONObject obj = new JSONObject(result);
                token = obj.getString("token");

                String url = prefix+"v1/submitRegisterCls";

                String[] key2 = new String[100];
                String[] value2 = new String[100];

                String spinnerSelectedGSuiteDomain = "";

                // Position 1 is the second entry of the domain list built in onCreateView; any
                // other position maps to the first.
                if(domainSpinner.getSelectedItemPosition()==1)
                    spinnerSelectedGSuiteDomain="second-domain.example";
                else
                    spinnerSelectedGSuiteDomain="first-domain.example";


                // The spinner position indexes paymentID because both were filled in the same
                // order.
                String selectedPaymentID = paymentID[paymentSpinner.getSelectedItemPosition()];

                // Eleven pairs are filled, matching the count passed to callSender.
                key2[0] = "token";
                key2[1] = "username";
                key2[2] = "first_name";
                key2[3] = "last_name";
                key2[4] = "password";
                key2[5] = "email";
                key2[6] = "phone_no";
                key2[7] = "gsuite_email";
                key2[8] = "gsuite_domain";
                key2[9] = "payment_id";
                key2[10] = "product_id";


                value2[0] = token;
                value2[1] = username;
                value2[2] = String.valueOf(registrantFirstName.getText());
                value2[3] = String.valueOf(registrantLastName.getText());
                value2[4] = String.valueOf(registrantPassword.getText());

                value2[5] = String.valueOf(registrantEmail.getText());
                value2[6] = String.valueOf(registrantPhone.getText());
                value2[7] = String.valueOf(registrantGSuiteEmail.getText());
                value2[8] = spinnerSelectedGSuiteDomain;
                value2[9] = selectedPaymentID;
                value2[10] = productID;


                // Routes the submit reply to the flag 3 branch.
                flag = 3;

                callSender(url,11,key2,value2);

            }
            catch (Exception e)
            {
                Log.d(TAG, "processFinish: "+e);
            }

        }
        else if (flag==3)
        {
            try
            {
                JSONObject jobj = new JSONObject(result);
                String status = jobj.getString("message");

                // Any message other than success is shown to the user as-is and the form stays
                // open.
                if(!status.matches("success"))
                {
                    Toast.makeText(getActivity(), status, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                    // getString throws when any of these keys is absent, which drops to the catch
                    // and only logs, leaving the form in place.
                    transactionID = jobj.getString("transactionid");
                    String invoiceNo = jobj.getString("invoiceno");
                    String date = jobj.getString("date");
                    String dueDate = jobj.getString("due_date");
                    String paymentLink = jobj.getString("payment_redirect_link");
                    String hashed = jobj.getString("hashed_value");
                    String email = jobj.getString("email");
                    String phoneNo = jobj.getString("phone_no");
                    String firstName = jobj.getString("first_name");
                    String lastName = jobj.getString("last_name");
                    String companyName = jobj.getString("company_name");


                    //vtClientKey & notes
                    String vtClientKey = "";
                    String notes = "";

                    // vt_client_key and notes are optional and default to empty strings.
                    if(jobj.has("vt_client_key")){
                        vtClientKey = jobj.getString("vt_client_key");
                    }
                    if(jobj.has("notes")){
                        notes = jobj.getString("notes");
                    }

                    // showTotalPrice is the sum from flag 1 for the selected method, e.g. 154500
                    // for credit card in the 150000 at 3 case.
                    int price = Integer.parseInt(showTotalPrice);

                    Log.d(TAG, "price: "+price);
                    // Maps the selected payment code to the short type for the finish screen;
                    // codes not listed keep tf.
                    String type = "tf";
                    if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bank_transfer"))
                        type = "tf";
                    else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("virtual_account"))
                        type = "va";
                    else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card"))
                        type = "cr";
                    else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay"))
                        type = "kp";
                    else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_va"))
                        type = "bca_va";
                    else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("permata_va"))
                        type = "permata_va";
                    else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("senangpay"))
                        type = "senangpay";

                    // A zero total is always sent as transfer, whatever method was picked.
                    if (showTotalPrice.matches("0"))
                        type = "tf";

                    // Falls back to the registrant name from the reply when no company name is
                    // given.
                    if(companyName.equals(""))
                        companyName = firstName+" "+lastName;


                    // Replaces the dashboard content; the bundle carries invoice and payment data,
                    // with url pointing at the generate-token endpoint.
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentFinishTransaction fragInfo = new FragmentFinishTransaction();//pass data to next page
                    Bundle mBundle = new Bundle();

                    mBundle.putString("username",username);
                    mBundle.putString("userid",userid);
                    mBundle.putString("url",prefix+"v1/generate-token");
                    mBundle.putString("prefix",prefix);
                    mBundle.putString("type",type);
                    mBundle.putString("price",""+price);
                    mBundle.putString("transactionID", transactionID);
                    mBundle.putString("product",productName);
                    mBundle.putString("invoice",invoiceNo);
                    mBundle.putString("due_date",dueDate);
                    mBundle.putString("date",date);
                    mBundle.putString("status","pending");
                    mBundle.putString("currency",currency);
                    mBundle.putString("conversion",conversion);
                    mBundle.putString("show_invoice_button",show_invoice_button);
                    mBundle.putString("payment_link",paymentLink);
                    mBundle.putString("hashed_value",hashed);
                    mBundle.putString("email",email);
                    mBundle.putString("phone_no",phoneNo);
                    mBundle.putString("entity_name",companyName);
                    mBundle.putString("vt_client_key",vtClientKey);
                    // Notes HTML is reduced to plain text.
                    mBundle.putString("notes",Html.fromHtml(notes).toString());
                    // optString gives an empty string when invoice_url is missing, unlike the
                    // getString calls above.
                    mBundle.putString("invoice_url",jobj.optString("invoice_url"));

                    fragInfo.setArguments(mBundle);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_dashboard,fragInfo,"Fragment Dashboard");
                    fragmentTransaction.commit(); // save the changes

                }

            }
            catch (Exception e)
            {
                Log.d(TAG, "processFinish: "+e);
            }
        }
        else if (flag==17)
        {

            try
            {
                JSONObject obj = new JSONObject(result);
                // Reads the fresh token for the availability check.
                token = obj.getString("token");

                String spinnerSelectedGSuiteDomain = "", gsuiteUsername = "";
                if(domainSpinner.getSelectedItemPosition()==1)
                    spinnerSelectedGSuiteDomain="second-domain.example";
                else
                    spinnerSelectedGSuiteDomain="first-domain.example";

                // Same view as registrantGSuiteEmail; the text sent is kept in GsuiteEmail so flag
                // 18 can tell whether the field changed while waiting.
                gsuiteUsername = ((TextInputEditText)InputFragmentView.findViewById(R.id.input_register_gsuite_email)).getText().toString();
                GsuiteEmail = gsuiteUsername;

                String[] key2 = new String[100];
                String[] value2 = new String[100];
                key2[0] = "gsuite_email";
                key2[1] = "token";
                key2[2] = "gsuite_domain";

                value2[0] = gsuiteUsername;
                value2[1] = token;
                value2[2] = spinnerSelectedGSuiteDomain;


                String url = prefix+"v1/checkGsuiteDomain";

                // Three pairs are filled; flag 18 is set right after the request is started.
                callSender(url,3,key2,value2);

                flag = 18;

            }
            catch (Exception e)
            {
                Log.d(TAG, "exception 17: ");
            }

        }
        else if (flag==18)
        {
            try
            {
                JSONObject obj = new JSONObject(result);
                // Both status and message are required; a missing key is only logged and
                // flagEmailGsuite keeps its value.
                String status = obj.getString("status");
                String message = obj.getString("message");

                // Only "available" marks the address as validated, and only while the field still
                // holds the checked text. Any other status shows the server message on the field.
                if(status.matches("available"))
                {
                    if(registrantGSuiteEmail.getText().toString().equals(GsuiteEmail)) flagEmailGsuite = 1;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    registrantGSuiteEmail.setError(null);
                }
                else
                {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    // Shows the server message on the field itself as well as in the toast.
                    registrantGSuiteEmail.setError(message);
                    registrantGSuiteEmail.requestFocus();

                    flagEmailGsuite = 0;
                }



            }
            catch (Exception e)
            {
                Log.d(TAG, "exception 18: ");
            }
            // Set even after a failure, so later stray replies fall through every branch.
            flag = 99;

        }

    }

    /**
     * Starts a Sender with this fragment as callback; every caller here passes a count equal to
     * the number of filled leading entries in key and value (2, 3 or 11).
     */
    public void callSender(String url, int numKey, String[] key, String[] value) {
        Sender s = new Sender(getActivity(), url, numKey, key, value, this);
        s.execute();
    }



}
