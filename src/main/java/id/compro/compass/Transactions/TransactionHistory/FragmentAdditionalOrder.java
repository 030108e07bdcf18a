/*
 * Lets a logged-in user tick extra add-on items, pick a payment method, see the price with that
 * method's fee, and submit the order through a chain of asynchronous requests. Every request goes
 * through Sender with this fragment as the callback, and processFinish decides how to read each
 * reply from the int field flag, which each step sets to name the reply it expects next. At
 * startup a login reply (flag 0) leads to the options request (flag 1). Submitting runs login
 * (flag 2), then activation (flag 3), then a switch to the finish screen. The username check runs
 * login (flag 17), then the availability check (flag 18), while the checkbox and spinner listeners
 * share the selected-item lists and the price strings.
 */
package id.compro.compass.Transactions.TransactionHistory;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
 * Implementing Sender.AsyncR lets each Sender hand its response text to processFinish, which is
 * the only place replies are read.
 */
public class FragmentAdditionalOrder extends Fragment implements Sender.AsyncR {
    View InputFragmentView;
    TextView summaryProductName, summaryTotalPrice, summaryTotalSV, summaryPrice, summaryCreditCardCharge, headline1;
    LinearLayout detailLayout, paymentLayout, summaryLayout;
    CardView cardAdditionalData, cls_card;
    /**
     * Currency formatter for the device's default locale. Its symbols are replaced in onCreateView
     * with "Rp. ", dot grouping and comma decimals, so an amount such as 154500 is shown grouped
     * as 154.500.
     */
    DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    DecimalFormatSymbols formatRp = new DecimalFormatSymbols();

    /**
     * The show strings hold whole amounts as decimal text and are parsed with Integer.parseInt on
     * every recalculation: showAdditional is the sum of checked prices, showCreditCardCharge is
     * the method fee, and showTotalPrice is the two added. transactionID is filled from the
     * activation reply.
     */
    String showPrice, showCreditCardCharge, showTotalPrice, showAdditional,transactionID="";

    Button btnSubmitRegister;
    View.OnClickListener submitRegister;
    Spinner paymentSpinner;
    /**
     * Anonymous listeners pass thisClass as the Sender callback, because inside them this would
     * refer to the listener, not the fragment.
     */
    FragmentAdditionalOrder thisClass = this;

    /**
     * Pairs for the login request. Slots 0 and 1 are set once in onCreateView and reused unchanged
     * by every login, so later requests build their own local arrays instead of writing here.
     */
    String[] value = new String[100];
    String[] key = new String[100];

    String currentPrice, currentSv, currentLevelID, currentLevelName;
    EditText registrantUsernamePPOB, registrantPasswordPPOB, registrantCPasswordPPOB;

    String username, urlAddress;
    /**
     * Fixed ten-slot arrays. Only the payment ones are filled in this class, one index per entry
     * of the payments list, so an index equals the spinner position of that method.
     */
    String userProductID[] = new String[10];
    String productID[] = new String[10];
    String productName[] = new String[10];
    String productActive[] = new String[10];
    String productExpired[] = new String[10];
    String productGroup[] = new String[10];
    String productStatus[] = new String[10];
    String productDescription[] = new String[10];
    String productCreditCardCharge[] = new String[10];
    String productPrice[] = new String[10];
    String productSv[] = new String[10];
    String productTotalPice[] = new String[10];
    String paymentID[] = new String[10];
    String paymentName[] = new String[10];
    String paymentCode[] = new String[10];
    /**
     * Fee percentages as strings from the options reply, one for each payment code that carries a
     * fee.
     */
    String cc, bca_klikPay, cashlez_charge;
    String TAG = "ASD";
    String userid = "", token = "", prefix = "";
    /**
     * flag names the reply processFinish expects next (0, 1, 2, 3, 17, 18 or 99).
     * flagUsernameDataPPOB is 1 only after the server called the username valid and the field was
     * not edited since. flagPPOBChecked is 1 while the checkbox with id 11 is ticked.
     */
    int flag = 0, flagUsernameDataPPOB = 0, flagPPOBChecked = 0;

    /**
     * Parallel lists of the currently ticked add-ons, appended on check and removed on uncheck. An
     * empty ID list blocks submit, and the first name becomes the product shown on the finish
     * screen.
     */
    ArrayList<String> additionalID = new ArrayList<>();
    ArrayList<String> additionalName = new ArrayList<>();
    ArrayList<String> additionalPrice = new ArrayList<>();

    int isData=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, then starts the first login request.
        InputFragmentView = inflater.inflate(R.layout.fragment_additional_order, container, false);

        // Starting every amount at "0" means a recalculation or a zero-total check before any
        // selection still parses a valid number.
        showPrice = "0";
        showCreditCardCharge = "0";
        showTotalPrice = "0";
        showAdditional = "0";
        //URL
        username = getArguments().getString("username");
        // The arguments must hold username, userid, url (the login endpoint) and prefix (the base
        // for the later v1 paths). getArguments() must not be null or these calls throw.
        userid = getArguments().getString("userid");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");
        userid = getArguments().getString("userid");

        summaryProductName = (TextView) InputFragmentView.findViewById(R.id.input_summary_product_name);
        summaryTotalPrice = (TextView) InputFragmentView.findViewById(R.id.input_summary_total_price);
        summaryTotalSV = (TextView) InputFragmentView.findViewById(R.id.input_summary_totalsv);
        summaryPrice = (TextView) InputFragmentView.findViewById(R.id.input_summary_price);
        summaryCreditCardCharge = (TextView) InputFragmentView.findViewById(R.id.input_credit_card_charge);
        headline1 = (TextView) InputFragmentView.findViewById(R.id.textview_headline1);
        cardAdditionalData = (CardView) InputFragmentView.findViewById(R.id.card_additional_data);
        cls_card = (CardView) InputFragmentView.findViewById(R.id.cls_card);

        detailLayout = (LinearLayout) InputFragmentView.findViewById(R.id.details_layout);
        paymentLayout = (LinearLayout) InputFragmentView.findViewById(R.id.payment_layout);
        summaryLayout = (LinearLayout) InputFragmentView.findViewById(R.id.summary_layout);

        registrantUsernamePPOB = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username_ppob);
        registrantPasswordPPOB = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_password_ppob);
        registrantCPasswordPPOB = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_cpassword_ppob);

        // Login pair reused for every later login: at startup, on submit and on the username
        // check.
        key[0] = "email";
        key[1] = "password";
        value[0] = "login@mail.example";
        value[1] = "PASSWORD_PLACEHOLDER";

        // flag is still 0 here, so the reply is handled as the startup login.
        Sender asyncGetDocument = new Sender(getActivity(), urlAddress, 2, key, value, this);
        asyncGetDocument.execute();

        //Btn Submit
        btnSubmitRegister = (Button) InputFragmentView.findViewById(R.id.btn_register);
        // Hidden until the options reply creates at least one add-on checkbox.
        btnSubmitRegister.setVisibility(View.GONE);
        // Wires the submit button, the username edit watcher and the validate button before the
        // view is returned.
        submitRegisterClickFunction();

        formatRp.setCurrencySymbol("Rp. ");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');

        kursIndonesia.setDecimalFormatSymbols(formatRp);
        return InputFragmentView;
    }

    /**
     * Attaches three listeners: the submit click, a watcher that clears username validation on
     * edit, and the validate-username click. Each network action starts with a fresh login and
     * sets flag so processFinish continues the right chain.
     */
    public void submitRegisterClickFunction() {
        btnSubmitRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing ticked means nothing to order, so the request is not sent.
                if(additionalID.size()==0){
                    Toast.makeText(getActivity(),"You have to choose a product.",Toast.LENGTH_LONG).show();
                }
                else {
                    // validation is 0 when all checks pass, 2 when the username was not validated,
                    // and 3 when a field is missing or invalid. The field checks run after the
                    // validation check and overwrite the value, so 3 wins: an unvalidated name
                    // with a 4-character password shows the "complete all the data" toast.
                    int validation = 0;
                    // The username and password fields only matter while the add-on with checkbox
                    // id 11 is ticked.
                    if (flagPPOBChecked == 1) {
                        if (flagUsernameDataPPOB == 0) {
                            registrantUsernamePPOB.setError("Must be validated");
                            registrantUsernamePPOB.requestFocus();
                            validation = 2;
                        }
                        // matches("") is true only for empty text, because the regex must match
                        // the whole input.
                        if (registrantUsernamePPOB.getText().toString().matches("")) {
                            registrantUsernamePPOB.setError("Must be filled");
                            registrantUsernamePPOB.requestFocus();
                            validation = 3;
                        } else if (registrantUsernamePPOB.getText().toString().length() < 3) {
                            registrantUsernamePPOB.setError("Minimum character length is 3");
                            registrantUsernamePPOB.requestFocus();
                            validation = 3;
                        }
                        // Each password check is tried in turn: empty, shorter than 6, then
                        // confirmation mismatch. Only the first failing one is flagged.
                        if (registrantPasswordPPOB.getText().toString().matches("")) {
                            registrantPasswordPPOB.setError("Must be filled");
                            registrantPasswordPPOB.requestFocus();
                            validation = 3;
                        } else if (registrantPasswordPPOB.getText().toString().length() < 6 && !registrantPasswordPPOB.getText().toString().matches("")) {
                            registrantPasswordPPOB.setError("Minimum password length is 6 ");
                            registrantPasswordPPOB.requestFocus();
                            validation = 3;
                        } else if (!registrantCPasswordPPOB.getText().toString().equals(registrantPasswordPPOB.getText().toString())) {
                            registrantCPasswordPPOB.setError("Confirm password must be the same with password");
                            registrantCPasswordPPOB.requestFocus();
                            validation = 3;
                        }
                    }
                    if (validation == 2) {
                        Toast.makeText(getActivity(), "Username PPOB must be validated", Toast.LENGTH_LONG).show();
                    } else if (validation == 3) {
                        Toast.makeText(getActivity(), "Please complete all the data before buy a product", Toast.LENGTH_LONG).show();
                    } else {
                        // Checks passed, so a new login is sent with the stored pair. flag 2
                        // routes its reply to the step that sends the activation request.
                        Sender asyncGetDocument = new Sender(getActivity(), urlAddress, 2, key, value, thisClass);
                        asyncGetDocument.execute();
                        flag = 2;
                    }
                }
            }
        });
        // Any edit to the username drops its validated state, so a name checked and then changed
        // must be checked again before submit.
        registrantUsernamePPOB.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                flagUsernameDataPPOB = 0;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Sends a login first, and the flag 17 branch follows it with the availability request for
        // the typed name.
        Button btnValidateUsernamePPOB = (Button) InputFragmentView.findViewById(R.id.btn_validate_username_data_ppob);
        btnValidateUsernamePPOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextInputEditText registUserNamePPOB = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username_ppob);
                // An empty name is rejected locally with no request.
                if (registUserNamePPOB.getText().toString().matches("")) {
                    Toast.makeText(getActivity(), "Username must be filled", Toast.LENGTH_LONG).show();
                } else {
                    // flag 17 routes the reply to the username branch, and the validated state is
                    // cleared until flag 18 sets it.
                    Sender asyncGetDocument = new Sender(getActivity(), urlAddress, 2, key, value, thisClass);
                    asyncGetDocument.execute();
                    flag = 17;
                    flagUsernameDataPPOB = 0;
                }
            }
        });
    }

    /**
     * Lowercases the text, then uppercases the first letter after the start or after whitespace,
     * '.' or an apostrophe. Non-letters before that letter keep the search open, so "BANK
     * TRANSFER" becomes "Bank Transfer" and "3d secure" becomes "3D Secure". Empty text returns
     * empty, and null throws on toLowerCase.
     */
    public static String capitalizeString(String string) {
        char[] chars = string.toLowerCase().toCharArray();
        boolean found = false;
        for (int j = 0; j < chars.length; j++) {
            if (!found && Character.isLetter(chars[j])) {
                chars[j] = Character.toUpperCase(chars[j]);
                found = true;
            } else if (Character.isWhitespace(chars[j]) || chars[j] == '.' || chars[j] == '\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * Single reply handler for every request; the current flag picks which branch parses output.
     */
    @Override
    public void processFinish(String output) {
        // Startup login reply: take the token and request the add-on options for this user.
        if (flag == 0) {
            try {
                JSONObject JsonObject = new JSONObject(output);
                token = JsonObject.getString("token");
                // Local arrays shadow the fields, so the stored login pair stays intact for later
                // logins.
                String[] key = new String[100];
                String[] value = new String[100];
                key[0] = "username";
                key[1] = "token";
                value[0] = username;
                value[1] = token;
                String url = prefix + "v1/getAdditionalOrder";
                Sender asyncGetDocument = new Sender(getActivity(), url, 2, key, value, thisClass);
                asyncGetDocument.execute();
            } catch (Exception e) {
                Log.d("exception 0", e.toString());
            }
            // flag moves to 1 even when the login reply fails to parse, so the next reply is still
            // read as the options list.
            flag = 1;
        } else if (flag == 1) {
            // The spinner is looked up in the activity's view tree, not in InputFragmentView.
            paymentSpinner = (Spinner) getActivity().findViewById(R.id.spinner_payment);
            try {
                // Any missing key or bad value in the options reply jumps to the catch below,
                // which hides the payment section and shows the already-processed message.
                JSONObject JsonObject = new JSONObject(output);
                final JSONArray productsArrayList = JsonObject.getJSONArray("products");
                cc = JsonObject.getString("credit_card_charge");
                bca_klikPay = JsonObject.getString("bca_klikpay");
                cashlez_charge = JsonObject.getString("cashlez_charge");

                String activationDate = JsonObject.getString("activation_date_cls");
                String expiredDate = JsonObject.getString("expired_date_cls");

                TextInputEditText cls_activation = (TextInputEditText) InputFragmentView.findViewById(R.id.cls_activation_date);
                TextInputEditText cls_expired = (TextInputEditText) InputFragmentView.findViewById(R.id.cls_expired_date);
                cls_activation.setText(activationDate);
                cls_expired.setText(expiredDate);

                List<CheckBox> termsAdditionalOrderArrayList = new ArrayList<>();

                final JSONArray termsAdditionalIDArrayList = JsonObject.getJSONArray("additional_id");
                final JSONArray termsAdditionalNameArrayList = JsonObject.getJSONArray("additional_name");
                final JSONArray termsAdditionalPriceArrayList = JsonObject.getJSONArray("additional_price");

                ViewGroup additionalProductLayout = (ViewGroup) InputFragmentView.findViewById(R.id.additional_product_layout);
                // Builds one checkbox per index of the three parallel arrays. The id is parsed
                // from additional_id (non-numeric text throws into the catch) and the tag carries
                // the price string. The submit button becomes visible only if at least one entry
                // exists.
                for (int i = 0; i < termsAdditionalIDArrayList.length(); i++) {
                    btnSubmitRegister.setVisibility(View.VISIBLE);
                    CheckBox termAdditionalCheckbox = new CheckBox(getContext());
                    termAdditionalCheckbox.setText(termsAdditionalNameArrayList.getString(i));
                    termAdditionalCheckbox.setId(Integer.parseInt(termsAdditionalIDArrayList.getString(i)));
                    termAdditionalCheckbox.setTag(termsAdditionalPriceArrayList.getString(i));
                    additionalProductLayout.addView(termAdditionalCheckbox);
                    termAdditionalCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ticking id 11 shows the extra username/password card and turns on
                            // its validation. Id 19 shows the cls card. Other ids only change the
                            // price.
                            int checkedID = buttonView.getId();
                            if (!isChecked) {
                                if (checkedID == 11) {
                                    cardAdditionalData.setVisibility(View.GONE);
                                    flagPPOBChecked = 0;
                                } else if (checkedID == 19) {
                                    cls_card.setVisibility(View.GONE);
                                }
                                // Removal is by value, with "" + converting the id and tag to the
                                // strings stored at check time. For equal prices the first equal
                                // entry goes, and since only the sum is used the result is the
                                // same.
                                additionalID.remove(additionalID.indexOf("" + buttonView.getId()));
                                additionalPrice.remove(additionalPrice.indexOf("" + buttonView.getTag()));
                                additionalName.remove("" + buttonView.getText());
                            } else {
                                if (checkedID == 11) {
                                    cardAdditionalData.setVisibility(View.VISIBLE);
                                    flagPPOBChecked = 1;
                                } else if (checkedID == 19) {
                                    cls_card.setVisibility(View.VISIBLE);
                                }
                                additionalID.add("" + buttonView.getId());
                                additionalPrice.add("" + buttonView.getTag());
                                additionalName.add("" + buttonView.getText());
                            }

                            // The sum is rebuilt from scratch on each change. For example, ticked
                            // prices "50000" and "100000" give showAdditional "150000".
                            showAdditional = "0";
                            for (int ii = 0; ii < additionalID.size(); ii++) {
                                showAdditional = "" + (Integer.parseInt(showAdditional) + Integer.parseInt(additionalPrice.get(ii)));
                            }

                            // The fee is the selected method's percentage of the sum, using
                            // integer division that truncates. With cc "3", a sum of 150000 gives
                            // a fee of 4500 and a total of 154500, and a sum of 99 gives a fee of
                            // 2.
                            if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {
                                showTotalPrice = "" + (Integer.parseInt(showAdditional));
                                showCreditCardCharge = "" + (Integer.parseInt(showTotalPrice) * Integer.parseInt(cc)) / 100;
                                showTotalPrice = "" + (Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(showAdditional)));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(showCreditCardCharge)));
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(showTotalPrice)));
                            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {
                                showTotalPrice = "" + (Integer.parseInt(showAdditional));
                                showCreditCardCharge = "" + (Integer.parseInt(showTotalPrice) * Integer.parseInt(bca_klikPay)) / 100;
                                showTotalPrice = "" + (Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(showAdditional)));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(showCreditCardCharge)));
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(showTotalPrice)));
                            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")) {
                                showTotalPrice = "" + (Integer.parseInt(showAdditional));
                                showCreditCardCharge = "" + (Integer.parseInt(showTotalPrice) * Integer.parseInt(cashlez_charge)) / 100;
                                showTotalPrice = "" + (Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(showAdditional)));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(showCreditCardCharge)));
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(showTotalPrice)));
                            } else {
                                showTotalPrice = "" + (Integer.parseInt(showAdditional));
                                showCreditCardCharge = "" + (0);
                                showTotalPrice = "" + (Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                                summaryPrice.setText(kursIndonesia.format(Double.parseDouble(showAdditional)));
                                summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(showCreditCardCharge)));
                                summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(showTotalPrice)));
                            }
                        }
                    });
                }

                JSONArray paymentsArrayList = JsonObject.getJSONArray("payments");
                List<String> listSpinner = new ArrayList<>();
                // Fills the payment arrays at the same index the spinner entry gets, so a spinner
                // position indexes paymentID and paymentCode directly.
                for (int ii = 0; ii < paymentsArrayList.length(); ii++) {
                    JSONObject paymentsJSONObject = paymentsArrayList.getJSONObject(ii);
                    paymentID[ii] = paymentsJSONObject.getString("id");
                    paymentName[ii] = paymentsJSONObject.getString("name");
                    paymentCode[ii] = paymentsJSONObject.getString("code");

                    // Only the display name is capitalized; the code used for fee and type
                    // decisions stays as the server sent it.
                    paymentName[ii] = capitalizeString(paymentName[ii]);
                    listSpinner.add(paymentName[ii]);
                }

                // With no payments the spinner gets no adapter, and its listener is still
                // attached.
                if (paymentsArrayList.length() != 0) {
                    ArrayAdapter<String> StatusAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listSpinner);
                    StatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    paymentSpinner.setAdapter(StatusAdapter);
                }
                // Changing the method recomputes the fee and total with the same formulas as the
                // checkbox listener, using the current showAdditional.
                paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int selectedID = parent.getSelectedItemPosition();

                        if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {
                            showTotalPrice = "" + (Integer.parseInt(showAdditional));
                            showCreditCardCharge = "" + (Integer.parseInt(showTotalPrice) * Integer.parseInt(cc)) / 100;
                            showTotalPrice = "" + (Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursIndonesia.format(Double.parseDouble(showAdditional)));
                            summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(showTotalPrice)));
                        } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {
                            showTotalPrice = "" + (Integer.parseInt(showAdditional));
                            showCreditCardCharge = "" + (Integer.parseInt(showTotalPrice) * Integer.parseInt(bca_klikPay)) / 100;
                            showTotalPrice = "" + (Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursIndonesia.format(Double.parseDouble(showAdditional)));
                            summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(showTotalPrice)));
                        } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")) {
                            showTotalPrice = "" + (Integer.parseInt(showAdditional));
                            showCreditCardCharge = "" + (Integer.parseInt(showTotalPrice) * Integer.parseInt(cashlez_charge)) / 100;
                            showTotalPrice = "" + (Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursIndonesia.format(Double.parseDouble(showAdditional)));
                            summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(showTotalPrice)));
                        } else {
                            showTotalPrice = "" + (Integer.parseInt(showAdditional));
                            showCreditCardCharge = "" + (0);
                            showTotalPrice = "" + (Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursIndonesia.format(Double.parseDouble(showAdditional)));
                            summaryCreditCardCharge.setText(kursIndonesia.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursIndonesia.format(Double.parseDouble(showTotalPrice)));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } catch (Exception e) {
                // Options could not be read, so the order form is hidden and the message says the
                // add-ons are already being processed.
                paymentLayout.setVisibility(View.GONE);
                summaryLayout.setVisibility(View.GONE);
                btnSubmitRegister.setVisibility(View.GONE);
                TextView title = InputFragmentView.findViewById(R.id.title_additional_product);
                title.setText("Your additional products have been processed and will be activated shortly.");
            }
        } else if (flag == 2) {
            // Submit chain: the login reply supplies a fresh token, then the activation request is
            // sent.
            try {
                JSONObject JsonObject = new JSONObject(output);
                token = JsonObject.getString("token");

                String UsernamePPOB = registrantUsernamePPOB.getText().toString();
                String PasswordPPOB = registrantPasswordPPOB.getText().toString();

                // payment_id is the selected method's id only when it is "1", "2" or "3"; any
                // other id, for example "5", sends "1".
                String paymentValue = "1";
                if (paymentID[paymentSpinner.getSelectedItemPosition()].matches("1")) {
                    paymentValue = "1";
                } else if (paymentID[paymentSpinner.getSelectedItemPosition()].matches("2")) {
                    paymentValue = "2";
                } else if (paymentID[paymentSpinner.getSelectedItemPosition()].matches("3")) {
                    paymentValue = "3";
                }

                // Selected ids are joined with a trailing "#": ids "11" and "19" give "11#19#".
                String additionalOrder = "";
                for (int ii = 0; ii < additionalID.size(); ii++) {
                    additionalOrder = additionalOrder + additionalID.get(ii) + "#";
                }

                String[] key = new String[100];
                String[] value = new String[100];

                // Six pairs, which matches the count 6 passed to Sender below.
                key[0] = "token";
                key[1] = "username";
                key[2] = "password";
                key[3] = "payment_id";
                key[4] = "additional_order";
                key[5] = "ppob_username";
                value[0] = token;
                value[1] = username;
                // The password key carries the text of the extra password field, which is empty
                // when the id-11 add-on was never filled in.
                value[2] = PasswordPPOB;
                // A zero total sends payment_id "1" whatever method is selected.
                if (showTotalPrice.matches("0")) {
                    value[3] = "1";
                } else {
                    value[3] = paymentValue;
                }
                value[4] = additionalOrder;
                value[5] = UsernamePPOB;

                // flag is set before the request so its reply is read as the activation result.
                flag = 3;
                String url = prefix + "v1/activateOrder";
                Sender asyncGetDocument = new Sender(getActivity(), url, 6, key, value, thisClass);
                asyncGetDocument.execute();
            } catch (Exception e) {
                Log.d(TAG, "processFinish: " + e);
            }
        } else if (flag == 3) {
            try {
                JSONObject JsonObject = new JSONObject(output);

                String message = JsonObject.getString("message");
                if (!message.matches("success")) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();

                    transactionID = JsonObject.getString("transactionid");
                    String invoiceNo = JsonObject.getString("invoiceno");
                    String date= JsonObject.getString("date");
                    String dueDate= JsonObject.getString("due_date");

                    String Product = "";
                    // The product label is the first add-on ticked that is still selected; submit
                    // required at least one.
                    Product = additionalName.get(0);

                    int price=0;
                    // The total sent on is the last computed showTotalPrice, fee included.
                    price=Integer.parseInt(showTotalPrice);

                    // Maps the payment code to a short type for the finish screen; unknown codes
                    // keep "tf".
                    String type = "tf";
                    if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bank_transfer")) {
                        type = "tf";
                    } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("virtual_account")) {
                        type = "va";
                    } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {
                        type = "cr";
                    } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {
                        type = "kp";
                    } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_va")) {
                        type = "bca_va";
                    } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("permata_va")) {
                        type = "permata_va";
                    }

                    // A zero total is always treated as type "tf", matching the payment_id "1"
                    // sent for free orders.
                    if (showTotalPrice.matches("0")) {
                        type = "tf";
                    }

                    // The finish screen gets the generate-token endpoint as its url plus the
                    // invoice data from this reply, with status "pending".
                    Bundle extras = new Bundle();
                    extras.putString("username", username);
                    extras.putString("userid", userid);
                    extras.putString("url", prefix + "v1/generate-token");
                    extras.putString("prefix", prefix);
                    extras.putString("type", type);
                    extras.putString("price", price+"");
                    extras.putString("transactionID", transactionID);
                    extras.putString("product", Product);
                    extras.putString("invoice", invoiceNo);
                    extras.putString("due_date",dueDate);
                    extras.putString("date",date);
                    extras.putString("status","pending");

                    FragmentManager manager = getFragmentManager();
                    FragmentFinishTransaction frag = new FragmentFinishTransaction();
                    frag.setArguments(extras);
                    FragmentTransaction ft = manager.beginTransaction();
                    // Replaces whatever sits in content_dashboard, so this fragment leaves the
                    // screen.
                    ft.replace(R.id.content_dashboard, frag, "Fragment Dashboard");
                    ft.commit();
                }
            } catch (Exception e) {
                Log.d(TAG, "processFinish: " + e);
            }
        } else if (flag == 17) {
            try {
                JSONObject JsonObject = new JSONObject(output);
                token = JsonObject.getString("token");

                TextInputEditText registUserNamePPOB = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username_ppob);
                String UserNamePPOB = registUserNamePPOB.getText().toString();

                String[] key = new String[100];
                String[] value = new String[100];
                key[0] = "username";
                key[1] = "token";
                value[0] = UserNamePPOB;
                value[1] = token;
                String url = prefix + "v1/checkPPOBUsername";

                Sender asyncGetDocument = new Sender(getActivity(), url, 2, key, value, thisClass);
                asyncGetDocument.execute();
                // flag 18 routes the availability reply to the branch below.
                flag = 18;
            } catch (Exception e) {
                Log.d(TAG, "exception 17: ");
            }
        } else if (flag == 18) {
            try {
                JSONObject JsonObject = new JSONObject(output);
                String status = JsonObject.getString("status");
                // Only status "valid" marks the name as validated; any other status flags the
                // field and keeps submit blocked.
                if (status.matches("valid")) {
                    flagUsernameDataPPOB = 1;
                    Toast.makeText(getActivity(), "Username PPOB is available", Toast.LENGTH_LONG).show();
                    registrantUsernamePPOB.setError(null);
                } else {
                    Toast.makeText(getActivity(), "Username PPOB is already exist", Toast.LENGTH_LONG).show();
                    registrantUsernamePPOB.setError("Username PPOB already exist");
                    registrantUsernamePPOB.requestFocus();
                    flagUsernameDataPPOB = 0;
                }
            } catch (Exception e) {
                Log.d(TAG, "exception 18: ");
            }
            // flag 99 matches no branch, so stray replies are ignored until submit or validate
            // sets flag again.
            flag = 99;
        }
    }
    /**
     * Sends the given pairs with this fragment as the callback. The reply goes through
     * processFinish, so the caller must set flag first for it to be read.
     */
    public void callSender(String url,int count,String[]key,String[]value){
        Sender asyncGetDocument = new Sender(getActivity(), url, count, key, value, thisClass);
        asyncGetDocument.execute();
    }
}
