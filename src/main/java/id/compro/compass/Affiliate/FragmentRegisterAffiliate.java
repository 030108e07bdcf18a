/*
 * Shows a registration form for enrolling a new affiliate under the signed-in sponsor, fills its
 * choices from a server reply, keeps a price summary current, checks names with the server, and
 * submits the registration. Every server call goes through Sender with this fragment as the
 * callback. The int field flag records which reply is expected, so processFinish reads each reply
 * by that state. Most steps first log in with the shared key/value pair to get a fresh token, then
 * send the real request with that token. Submitting runs local validation, a login, a confirmation
 * activity, a second login and the store request, and a successful reply goes to
 * FragmentFinishTransaction. Listeners and processFinish share many fields, and parallel arrays
 * and lists are indexed by spinner positions.
 */
package id.compro.compass.Affiliate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import id.compro.compass.R;
import id.compro.compass.Sender;
import id.compro.compass.Transactions.TransactionHistory.FragmentFinishTransaction;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Sender.AsyncR so each Sender built with this fragment (or thisClass) sends its reply
 * to processFinish. There is a single flag, so starting a second request before the first reply
 * arrives changes which branch reads that first reply.
 */
public class FragmentRegisterAffiliate extends Fragment implements Sender.AsyncR {

    /**
     * Form inputs. All of them except placementUsername are looked up in the fragment's own view
     * by initRegisterData or initAffiliatePlacementCard. placementUsername belongs to the inflated
     * manual-placement row addViewManual, so it can be read even while that row is not attached to
     * the layout.
     */
    TextInputEditText sponsorUsername,
            placementUsername,
            registrantUsername,
            registrantPassword,
            registrantCPassword,
            registrantUsernamePPOB,
            registrantPasswordPPOB,
            registrantCPasswordPPOB,
            registrantUsernameMall,
            registrantPasswordMall,
            registrantCPasswordMall,
            registrantStoreName,
            registrantDomainName,
            registrantUsernameCai,
            registrantPasswordCai,
            registrantCPasswordCai,
            registrantPhone,
            registrantFirstName,
            registrantLastName,
            registrantEmail,
            registrantAddress,
            registrantZipCode, registrantCompanyName;

    /**
     * Terms checkbox. The submit check requires it to be ticked only while cardEthicalCode is
     * visible.
     */
    CheckBox ethicalCodeCheckbox;

    /**
     * radioAuto, radioManual, radioMale and radioFemale sit in the main layout, radioStrong and
     * radioWeak in the auto row addViewAuto, and radioLeft and radioRight in the manual row
     * addViewManual. The flag 15 branch and submitRegister turn them into placement_type,
     * placement_position and gender.
     */
    RadioButton radioAuto, radioMale, radioFemale,
            radioManual, radioLeft, radioRight,
            radioStrong, radioWeak;

    /**
     * Summary texts. The add-on, product and payment listeners rewrite them, and the flag 15
     * branch copies several of these formatted texts into the confirmation intent.
     */
    TextView summaryProductName, summaryTotalPrice, summaryTotalSV, summaryTotalBV,
            summaryPrice, summaryRevenue, summaryCreditCardCharge, summaryAdditional,
            ethicalCodeTextView;
    /**
     * Sections whose visibility changes what submit checks. cardEthicalCode is set from the page
     * data links, cardAdditionalData opens when add-on 11 is ticked, and cardCai is hidden by the
     * product listener and by submit when flagCaiSelected is 0.
     */
    CardView cardAdditionalData, cardMall, cardCai, cardEthicalCode;
    LinearLayout layout, company_layout;
    Button btnSubmitRegister;
    /**
     * cc, bca_klikpay, cashlez_charge and senangpay_charge are read at flag 1 and used as
     * whole-number percent strings through Integer.parseInt, so a value such as "2.5" makes
     * pricing throw. currency, conversion and show_invoice_button also come from that reply.
     * urlAddress, username, userid and the two placement strings come from the fragment arguments.
     */
    String currency, cc, bca_klikpay, cashlez_charge, senangpay_charge,
            conversion, show_invoice_button, urlAddress, username, userid,placement_username,
            placement_position;
    int awal = 0, akhir = 0, selisih = 0, load = 0;
    /**
     * The two placement rows are inflated once and moved in and out of the placement layout by the
     * radio listener. The spinners are looked up through getActivity() in the flag 1 branch, so
     * they stay null until the page data reply has been handled.
     */
    View addViewAuto, addViewManual; Spinner paymentSpinner, productSpinner,countrySpinner, provinceSpinner, citySpinner,memberType;
    /**
     * Integer strings behind the summary: showPrice and showRevenue belong to the selected
     * product, showAdditional is the sum of the ticked add-ons, and showCreditCardCharge is the
     * payment method's charge. showTotalPrice is price plus add-ons plus charge. Every listener
     * recomputes from these, and finishTransaction parses showTotalPrice as the transaction price.
     */
    String showPrice, showCreditCardCharge,showAdditional, showTotalPrice, showRevenue;
    /**
     * Inside an anonymous listener this refers to the listener, so click handlers pass thisClass
     * to Sender to keep processFinish as the callback.
     */
    FragmentRegisterAffiliate thisClass;
    /**
     * countryid and cityid are replaced by the fragment arguments in onCreateView and later sent
     * as country_id and zone_id. Picking from the country or city spinner does not change them.
     * Those picks travel separately as nationality_id and city_id.
     */
    View InputFragmentView; int indexCountry = 0,indexProvince = 0; String countryid = "-1",cityid = "",provinceid ="";
    /**
     * Both start from the default locale's currency format. Their symbols are replaced in
     * onCreateView and again at flag 1, once currency has been read.
     */
    DecimalFormat kursCustom = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    /**
     * One symbols object is edited for kursCustom, handed to it, then edited again for
     * kursIndonesia and handed over. This edit-then-assign order is repeated wherever the formats
     * are set up.
     */
    DecimalFormatSymbols formatRp = new DecimalFormatSymbols();

    /**
     * Product data filled at flag 1 in reply order, so index i belongs to productSpinner position
     * i. productCode is checked against CFM-01, CFM-02 and CFM-03 to choose the credit card rate.
     */
    String[] productID = new String[100], productName= new String[100],
            productPrice= new String[100],productRevenue= new String[100],
            productSV= new String[100], productBV= new String[100],
            productCreditCardCharge= new String[100],
            productTotal= new String[100],
            productCode= new String[100];
    /**
     * The login pair sent ahead of most requests. onCreateView and checkTransactionExists fill
     * slots 0 and 1, and each Sender call that passes key and value gives a count of 2.
     */
    String[] value= new String[100],
             key= new String[100];
    /**
     * token is replaced by each login reply and then sent with the request that follows it.
     */
    String token="", prefix="", TAG = "FRAGMENT REGISTER", transactionID="";
    // Payment array
    String[] paymentID= new String[100],paymentName= new String[100],
             paymentCode= new String[100];
    /**
     * Register note from the page data, passed to the confirmation activity. finishTransaction has
     * a local variable with the same name that holds the transaction reply's notes instead.
     */
    String notes="";
    /**
     * flag is the step whose reply processFinish expects next: 0 initial login, 1 page data, 10 to
     * 13 username checks, 15 and 16 submit, 17 and 18 PPOB, 19 and 20 mall domain, 21 and 22 CAI,
     * 25 final login, 30 and 31 transaction check. Replies at 99 are ignored. The other flags are
     * 0 or 1: a field's server check or a section's state. flagPlacementType records which
     * placement row is attached.
     */
    int flag = 0, flagPlacementUsername = 0,
    flagUsernameData = 0, flagUsernameDataPPOB = 0, flagPPOBChecked = 0, flagMallSelected = 0,
    flagDomainMall = 0,flagCaiSelected = 0, flagUsernameCai = 0,flagPlacementType = 0;

    /**
     * Ids and price strings of the ticked add-on boxes, added and removed together by the checkbox
     * listener. additionalID is joined with '#' for additional_order, so ids 11 and 14 give
     * "11#14#".
     */
    ArrayList<String> additionalID = new ArrayList<String>();
    ArrayList<String> additionalPrice = new ArrayList<String>();

    /**
     * Built by the init methods and attached to buttons in initRegisterData and
     * initAffiliatePlacementCard. A listener that is still null when attached leaves its button
     * with no action.
     */
    View.OnClickListener submitRegister, validatePlacementUsernameListener,
            validatePlacementUsernameDataListener,validatePlacementUsernameDataPPOBListener,
            validateDomainMall;

    /**
     * Filled in reply order at flag 1 and used as parallel groups: countryIds with countryList,
     * provinceIds with provinceList and provinceCountryIds, and cityIds with cityList and
     * cityProvinceIds. Index x describes one entry across its group. The province and city
     * spinners show filtered copies, so their ids are found again by name, not by position.
     */
    List<String> countryIds = new ArrayList<String>();
    List<String> provinceIds = new ArrayList<String>();
    List<String> cityIds = new ArrayList<String>();
    List<String> provinceCountryIds = new ArrayList<String>();
    List<String> cityProvinceIds = new ArrayList<String>();
    List<String> countryList = new ArrayList<String>();
    List<String> provinceList = new ArrayList<String>();
    List<String> cityList = new ArrayList<String>();

    /**
     * Rows shown or hidden from the selected product's SV and BV at start-up and on each product
     * change.
     */
    TextInputLayout show_placement,show_total_sv,show_total_bv;

    /**
     * Loop index for building the add-on checkboxes at flag 1.
     */
    int in = 0;

    // holds Json data
    String[] ID = new String[1000];
    /**
     * ID and Name are overwritten by each populatedSpinner call. Only indexes below the latest
     * array's length hold current data, and up to 1000 entries fit.
     */
    String[] Name = new String[1000];
    // Province data
    String[] ProvinceID = new String[1000];  // Province id
    /**
     * Entity type ids stored by populatedSpinner with flag 4, indexed like memberType positions.
     * The flag 15 branch and submitRegister send MemberType at the selected position as
     * entity_type_id.
     */
    String[] MemberType = new String[1000];
    // City
    String[] CityID = new String[1000];
    /**
     * CountryID, CityID and CityNameList are filled only for flags 2 and 3 of populatedSpinner.
     * CityProvinceID is filled by populatecityProcinveID.
     */
    String[] CountryID = new String[1000];
    String[] CityProvinceID = new String[1000];
    String[] CityNameList = new String[1000];
// counter
    int cityidSize =0,cityIndex = 0;


    /**
     * Inflates the form, reads the caller's arguments, builds the placement rows, inputs and
     * submit button, and fires the first login. With flag still 0, the reply to that login starts
     * loading the page data. getArguments() returns null when no Bundle was set, and then the
     * first lookup throws, so the fragment must be created with arguments holding these keys.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InputFragmentView = inflater.inflate(R.layout.fragment_fragment_register_affiliate, container, false);
        username = this.getArguments().getString("username");
        userid = this.getArguments().getString("userid");
        urlAddress = this.getArguments().getString("url");
        prefix = this.getArguments().getString("prefix");
        placement_username = this.getArguments().getString("placement_username");
        placement_position = this.getArguments().getString("placement_position");
        countryid = this.getArguments().getString("countryid");
        cityid = this.getArguments().getString("cityid");
        // countryid and cityid may be null here. They are only logged now and sent later with the
        // page data request.
        Log.d(TAG, "onCreateView: countryid "+countryid);


        // These views are looked up before the first login is sent, because the page data reply
        // writes into them.
        summaryProductName = (TextView) InputFragmentView.findViewById(R.id.input_summary_product_name);
        summaryTotalPrice = (TextView) InputFragmentView.findViewById(R.id.input_summary_total_price);
        summaryTotalSV = (TextView) InputFragmentView.findViewById(R.id.input_summary_totalsv);
        summaryTotalBV = (TextView) InputFragmentView.findViewById(R.id.input_summary_totalbv);
        summaryPrice = (TextView) InputFragmentView.findViewById(R.id.input_summary_price);
        summaryRevenue = (TextView) InputFragmentView.findViewById(R.id.input_summary_revenue);
        summaryCreditCardCharge = (TextView) InputFragmentView.findViewById(R.id.input_credit_card_charge);
        summaryAdditional= (TextView) InputFragmentView.findViewById(R.id.input_additional_price);

        // The add-on price row stays hidden, but its text still follows the ticked add-ons.
        // currency has no value yet at this point, and the flag 1 branch sets this text again
        // after reading it.
        summaryAdditional.setVisibility(View.GONE);
        summaryAdditional.setText(currency + " 0.00");

        cardAdditionalData = (CardView) InputFragmentView.findViewById(R.id.card_additional_data);
        cardMall = (CardView) InputFragmentView.findViewById(R.id.card_compro_mall_information);
        cardCai = (CardView) InputFragmentView.findViewById(R.id.card_cai);
        cardEthicalCode = (CardView) InputFragmentView.findViewById(R.id.card_view_register_ethical_code);
        ethicalCodeCheckbox = (CheckBox) InputFragmentView.findViewById(R.id.checkbox_register_ethical_code);
        ethicalCodeTextView = (TextView)  InputFragmentView.findViewById(R.id.text_view_register_ethical_code);

        // TextInputLayout wrappers whose visibility follows the product's SV and BV.
        show_total_sv = (TextInputLayout)  InputFragmentView.findViewById(R.id.show_total_sv);
        show_total_bv = (TextInputLayout)  InputFragmentView.findViewById(R.id.show_total_bv);
        show_placement = (TextInputLayout)  InputFragmentView.findViewById(R.id.show_placement);

        // Set before any listener can fire, because the listeners pass it to Sender.
        thisClass = this;

        ImageView company_icon = (ImageView) InputFragmentView.findViewById(R.id.company_icon);
        company_icon.setImageDrawable(getResources().getDrawable(R.drawable.uesername_icon));
        ImageView username_icon = (ImageView) InputFragmentView.findViewById(R.id.username_icon);
        username_icon.setImageDrawable(getResources().getDrawable(R.drawable.uesername_icon));
        ImageView password_icon = (ImageView) InputFragmentView.findViewById(R.id.password_icon);
        password_icon.setImageDrawable(getResources().getDrawable(R.drawable.password_icon));
        ImageView confirm_icon = (ImageView) InputFragmentView.findViewById(R.id.confirm_password_icon);
        confirm_icon.setImageDrawable(getResources().getDrawable(R.drawable.confirm_password_icon));
        ImageView username_icon_ppob = (ImageView) InputFragmentView.findViewById(R.id.username_icon_ppob);
        username_icon_ppob.setImageDrawable(getResources().getDrawable(R.drawable.uesername_icon));
        ImageView password_icon_ppob = (ImageView) InputFragmentView.findViewById(R.id.password_icon_ppob);
        password_icon_ppob.setImageDrawable(getResources().getDrawable(R.drawable.password_icon));
        ImageView confirm_icon_ppob = (ImageView) InputFragmentView.findViewById(R.id.confirm_password_icon_ppob);
        confirm_icon_ppob.setImageDrawable(getResources().getDrawable(R.drawable.confirm_password_icon));
        ImageView username_icon_cai = (ImageView) InputFragmentView.findViewById(R.id.username_icon_cai);
        username_icon_cai.setImageDrawable(getResources().getDrawable(R.drawable.uesername_icon));
        ImageView password_icon_cai = (ImageView) InputFragmentView.findViewById(R.id.password_icon_cai);
        password_icon_cai.setImageDrawable(getResources().getDrawable(R.drawable.password_icon));
        ImageView confirm_icon_cai = (ImageView) InputFragmentView.findViewById(R.id.confirm_password_icon_cai);
        confirm_icon_cai.setImageDrawable(getResources().getDrawable(R.drawable.confirm_password_icon));
        ImageView username_icon_mall = (ImageView) InputFragmentView.findViewById(R.id.username_icon_mall);
        username_icon_mall.setImageDrawable(getResources().getDrawable(R.drawable.uesername_icon));
        ImageView password_icon_mall = (ImageView) InputFragmentView.findViewById(R.id.password_icon_mall);
        password_icon_mall.setImageDrawable(getResources().getDrawable(R.drawable.password_icon));
        ImageView confirm_icon_mall = (ImageView) InputFragmentView.findViewById(R.id.confirm_password_icon_mall);
        confirm_icon_mall.setImageDrawable(getResources().getDrawable(R.drawable.confirm_password_icon));
        ImageView first_name_icon = (ImageView) InputFragmentView.findViewById(R.id.first_name_icon);
        first_name_icon.setImageDrawable(getResources().getDrawable(R.drawable.first_name_icon));
        ImageView last_name_icon = (ImageView) InputFragmentView.findViewById(R.id.last_name_icon);
        last_name_icon.setImageDrawable(getResources().getDrawable(R.drawable.last_name_icon));
        ImageView address_icon = (ImageView) InputFragmentView.findViewById(R.id.address_icon);
        address_icon.setImageDrawable(getResources().getDrawable(R.drawable.address_icon));
        ImageView zip_code_icon = (ImageView) InputFragmentView.findViewById(R.id.zip_code_icon);
        zip_code_icon.setImageDrawable(getResources().getDrawable(R.drawable.zip_code_icon));
        ImageView email_icon = (ImageView) InputFragmentView.findViewById(R.id.email_icon);
        email_icon.setImageDrawable(getResources().getDrawable(R.drawable.email_icon));
        ImageView phone_icon = (ImageView) InputFragmentView.findViewById(R.id.phone_icon);
        phone_icon.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon));

        // Shown when the member type spinner is on any position but 0. While it is visible, submit
        // requires a company name.
        company_layout = (LinearLayout) InputFragmentView.findViewById(R.id.layout_company);

        // Fills the shared login pair and sends it while flag is still 0, so the reply is read as
        // the initial login. That reply then requests getRegisterPageData.
        value[0] = "registrar@mail.example";
        value[1] = "PASSWORD_PLACEHOLDER";
        key[0] = "email";
        key[1] = "password";
        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();

        // currency is not set yet, so this symbol is provisional. The flag 1 branch repeats these
        // steps with the loaded currency.
        formatRp.setCurrencySymbol(currency+" ");
        formatRp.setMonetaryDecimalSeparator('.');
        formatRp.setGroupingSeparator(',');
        kursCustom.setDecimalFormatSymbols(formatRp);

        formatRp.setCurrencySymbol("IDR ");
        formatRp.setMonetaryDecimalSeparator('.');
        formatRp.setGroupingSeparator(',');
        kursIndonesia.setDecimalFormatSymbols(formatRp);

        // Must run before initRegisterData. It creates validateDomainMall, which initRegisterData
        // attaches to the domain button, and it creates the placement rows and radios.
        initAffiliatePlacementCard();

        initRegisterData();

        // Runs last and hides the submit button. The button becomes visible only at the end of a
        // successful flag 1 branch, so the form cannot be sent without page data.
        initSubmitRegister();

        return InputFragmentView;
    }

    /**
     * Builds the register button's listener. The listener checks the whole form locally, and when
     * no check fails it logs in with flag 15 so that the reply opens the confirmation screen. It
     * also looks up the button and hides it until the page data is in.
     */
    public void initSubmitRegister() {

        submitRegister = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // error ends as the code of the last failing check: 2 for an unvalidated main or
                // PPOB username, 1 for anything else. A later failing check overwrites an earlier
                // one. An unvalidated username followed by an empty phone field gives 1 and the
                // general message, and 2 shows only when no check after it fails.
                int error = 0;

                // Check username validate
                if(flagUsernameData == 0)
                {
                    error = 2;
                    registrantUsername.setError("Must be validated");
                    registrantUsername.requestFocus();
                }
                // Check placement type & placement position
                if (!radioAuto.isChecked() && !radioManual.isChecked())
                {
                    error = 1;
                    radioAuto.setError("Placement must be chosen");
                }
                // Auto placement needs a strong or weak leg. Manual placement needs a placement
                // username marked validated, either by the flag 11 reply or by a name prefilled
                // from the arguments, plus a left or right side.
                if(radioAuto.isChecked()){
                    // Check if not radio selected
                    if(!radioStrong.isChecked()  && !radioWeak.isChecked()){
                        error = 1; radioWeak.setError("Payment method must be chosen");
                    }
                }else if(radioManual.isChecked()){
                    // Check if not radio selected
                    if(placementUsername.getText().toString().matches("")){
                        error = 1; placementUsername.setError("Must be filled");
                    }else if(flagPlacementUsername == 0){
                        error = 1; placementUsername.setError("Must be validated");
                    }
                    // Check if not radio selected
                    if(!radioLeft.isChecked() && !radioRight.isChecked()){
                        error = 1; radioLeft.setError("Position must be chosen");
                    }
                }
// check if company field not empty and company layout is visible
                if(company_layout.getVisibility() == View.VISIBLE){
                    if(registrantCompanyName.getText().toString().matches("")){
                        error = 1; registrantCompanyName.setError("Must be filled");
                    }
                }

                // Check if username empty
                 if(registrantUsername.getText().toString().matches("")){
                    error = 1; registrantUsername.setError("Must be filled");
                     registrantUsername.requestFocus();
                 }else if(registrantUsername.getText().toString().length() < 3){
                    error = 1; registrantUsername.setError("Minimum character length is 3");
                     registrantUsername.requestFocus();
                 }

                Log.d(TAG, "onClick cai: "+flagCaiSelected);


                // flagCaiSelected is reset to 0 by the product listener. While it is 0, the CAI
                // card is hidden here instead of being checked.
                if(flagCaiSelected == 1)
                {
                    if(registrantUsernameCai.getText().toString().matches("")){
                        error = 1; registrantUsernameCai.setError("Must be filled");
                        registrantUsernameCai.requestFocus();
                    }else{
                        if(flagUsernameCai == 0){
                            error = 1; registrantUsernameCai.setError("Must be validated");
                        }
                    }

                    //check if password less than 6 digits
                    if(registrantPasswordCai.getText().toString().length()< 6 && !registrantPasswordCai.getText().toString().matches("")){
                        error = 1; registrantPasswordCai.setError("Minimum password length is 6 ");
                        registrantPasswordCai.requestFocus();
                        // Check if confirm password not the same
                    }else if(!registrantCPasswordCai.getText().toString().equals(registrantPasswordCai.getText().toString())){
                        error = 1; registrantCPasswordCai.setError("Confirm password must be the same with password");
                        registrantCPasswordCai.requestFocus();
                    }

                }else{
                    cardCai.setVisibility(View.GONE);
                }


                // Check if ppob on
                if(flagPPOBChecked == 1){
                    // Check if username empty
                    if(registrantUsernamePPOB.getText().toString().matches("")){
                        error = 1; registrantUsernamePPOB.setError("Must be filled");
                        registrantUsernamePPOB.requestFocus();
                    }else if(registrantUsernamePPOB.getText().toString().length()< 3){
                        error = 1; registrantUsernamePPOB.setError("Minimum character length is 3");
                        registrantUsernamePPOB.requestFocus();
                    }
                    // The PPOB name check sets error to 2, like the main username.
                    // flagUsernameDataPPOB becomes 1 only when checkPPOBUsername answers "valid"
                    // at flag 18, and any edit of the field resets it.
                    if(flagUsernameDataPPOB == 0){
                        error = 2; registrantUsernamePPOB.setError("Must be validated");
                        registrantUsernamePPOB.requestFocus();
                    }
                    //check if password less than 6 digits
                    if(registrantPasswordPPOB.getText().toString().length()< 6 && !registrantPasswordPPOB.getText().toString().matches("")){
                        error = 1; registrantPasswordPPOB.setError("Minimum password length is 6 ");
                        registrantPasswordPPOB.requestFocus();
                        // Check if confirm password not the same
                    }else if(!registrantCPasswordPPOB.getText().toString().equals(registrantPasswordPPOB.getText().toString())){
                        error = 1; registrantCPasswordPPOB.setError("Confirm password must be the same with password");
                        registrantCPasswordPPOB.requestFocus();
                    }
                }

                // Check if Mall activated

                if(flagMallSelected == 1){

                    //check if password less than 6 digits
                    if(registrantPasswordMall.getText().toString().length()< 6 && !registrantPasswordMall.getText().toString().matches("")){
                        error = 1; registrantPasswordMall.setError("Minimum password length is 6 ");
                        registrantPasswordMall.requestFocus();
                        // Check if confirm password not the same
                    }else if(!registrantCPasswordMall.getText().toString().equals(registrantPasswordMall.getText().toString())){
                        error = 1; registrantCPasswordMall.setError("Confirm password must be the same with password");
                        registrantCPasswordMall.requestFocus();
                    }

                    // The mall section is checked only while flagMallSelected is 1. Its username
                    // mirrors the main username through the text watcher, so only password, store
                    // name and domain are checked here. The domain must also pass checkMallDomain
                    // through flags 19 and 20.
                    if(registrantStoreName.getText().toString().matches("")){
                            error = 1; registrantStoreName.setError("Must be filled");
                            registrantStoreName.requestFocus();
                        }

                    if(registrantDomainName.getText().toString().matches("")){
                        error = 1; registrantDomainName.setError("Must be filled");
                    }else{
                        if(flagDomainMall == 0){
                            error = 1; registrantDomainName.setError("Must be validated");
                        }
                    }

                }

                //check if password less than 6 digits
                if(registrantPassword.getText().toString().matches("")){
                        // Unlike the optional passwords, the main one must be non-empty, at least
                        // 6 characters and equal to its confirmation. The else-if chain reports
                        // only the first of these that fails.
                        error = 1; registrantPassword.setError("Must be filled");
                    registrantPassword.requestFocus();
                }else if(registrantPassword.getText().toString().length() < 6){
                    error = 1; registrantPassword.setError("Minimum password length is 6 ");
                    registrantPassword.requestFocus();
                    // Check if confirm password not the same
                }else if(!registrantCPassword.getText().toString().equals(registrantPassword.getText().toString())){
                    error = 1; registrantCPassword.setError("Confirm password must be the same with password");
                    registrantCPassword.requestFocus();
                }

                // check if phone empty
                if(registrantPhone.getText().toString().matches("")){
                    error = 1; registrantPhone.setError("Must be Filled");
                }
                // Contact fields only need to be non-empty. No format is checked for email, phone
                // or zip code.
                if(registrantFirstName.getText().toString().matches("")){
                    error = 1; registrantFirstName.setError("Must be Filled");
                }
                if(registrantLastName.getText().toString().matches("")){
                    error = 1; registrantLastName.setError("Must be Filled");
                }
                if(registrantEmail.getText().toString().matches("")){
                    error = 1; registrantEmail.setError("Must be Filled");
                }
                if(registrantAddress.getText().toString().matches("")){
                    error = 1; registrantAddress.setError("Must be Filled");
                }
                if(registrantZipCode.getText().toString().matches("")){
                    error = 1; registrantZipCode.setError("Must be Filled");
                }
                // The terms box is required only while its card is visible. The flag 1 branch
                // shows the card when the page data carries at least one of the two link URLs.
                if(cardEthicalCode.getVisibility() == View.VISIBLE) {
                   if (!ethicalCodeCheckbox.isChecked()) {
                       error = 1;

                        ethicalCodeCheckbox.setError("Must be checked");
                    }

                }

                    // On success the shared login pair is sent, and flag becomes 15 after execute.
                    // The code relies on the reply reaching processFinish after this assignment,
                    // where the flag 15 branch builds the confirmation intent.
                    if (error == 1) {
                        Toast.makeText(getActivity(), "Please complete all the data before register", Toast.LENGTH_LONG).show();
                    } else if (error == 2) {
                        Toast.makeText(getActivity(), "Username must be validated", Toast.LENGTH_LONG).show();
                    } else {
                        new Sender(getActivity(), urlAddress, 2, key, value, thisClass).execute();
                        flag = 15;
                    }

            }

        };

        // Found here, once the listener exists. processFinish later shows this button and changes
        // its text and enabled state during the final submit.
        btnSubmitRegister = (Button) InputFragmentView.findViewById(R.id.btn_register);
        btnSubmitRegister.setOnClickListener(submitRegister);

        // hide button submit
        btnSubmitRegister.setVisibility(View.GONE);
    }

    /**
     * Looks up the registrant inputs and attaches the validation listeners.
     * initValidateRegistrantData runs first so its two listener fields are set before
     * setOnClickListener. validateDomainMall must already exist from initAffiliatePlacementCard.
     * The text watchers are added last because they use registrantUsernameMall and the other
     * inputs found here.
     */
    public void initRegisterData() {

        initValidateRegistrantData();

        // The main, PPOB and domain validate buttons live in the fragment's view. The CAI validate
        // button is wired separately in initValidatePlacementUsernameListener.
        Button btnRegistrantValidate = (Button) InputFragmentView.findViewById(R.id.btn_validate_username_data);
        Button btnRegistrantValidateDataPPOB = (Button) InputFragmentView.findViewById(R.id.btn_validate_username_data_ppob);
        Button btnValidateDomainMall = (Button) InputFragmentView.findViewById(R.id.btn_validate_domain_mall);

        registrantUsername = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username);
        registrantPassword = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_password);
        registrantCPassword = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_cpassword);
        registrantUsernamePPOB = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username_ppob);
        registrantPasswordPPOB = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_password_ppob);
        registrantCPasswordPPOB = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_cpassword_ppob);
        registrantUsernameMall = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username_mall);
        registrantPasswordMall = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_password_mall);
        registrantCPasswordMall = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_cpassword_mall);
        registrantStoreName = (TextInputEditText) InputFragmentView.findViewById(R.id.input_store_name_mall);
        registrantDomainName = (TextInputEditText) InputFragmentView.findViewById(R.id.input_domain_mall);
        registrantUsernameCai = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username_cai);
        registrantPasswordCai = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_password_cai);
        registrantCPasswordCai = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_cpassword_cai);
        registrantPhone = (TextInputEditText) InputFragmentView.findViewById(R.id.input_phone);
        registrantFirstName = (TextInputEditText) InputFragmentView.findViewById(R.id.input_first_name);
        registrantLastName = (TextInputEditText) InputFragmentView.findViewById(R.id.input_last_name);
        registrantEmail = (TextInputEditText) InputFragmentView.findViewById(R.id.input_email);
        registrantAddress = (TextInputEditText) InputFragmentView.findViewById(R.id.input_address);
        registrantZipCode = (TextInputEditText) InputFragmentView.findViewById(R.id.input_zip_code);
        registrantCompanyName = (TextInputEditText) InputFragmentView.findViewById(R.id.input_company_name);

        radioMale = (RadioButton) InputFragmentView.findViewById(R.id.radio_male);
        radioFemale = (RadioButton) InputFragmentView.findViewById(R.id.radio_female);
        // Male is checked by default, so gender is sent as male unless the user picks female.
        radioMale.setChecked(true);

        // These listener fields are assigned by initValidateRegistrantData above and
        // initValidatePlacementDomainMall earlier. Reordering those calls would attach null and
        // leave the buttons inert.
        btnRegistrantValidate.setOnClickListener(validatePlacementUsernameDataListener);
        btnRegistrantValidateDataPPOB.setOnClickListener(validatePlacementUsernameDataPPOBListener);
        btnValidateDomainMall.setOnClickListener(validateDomainMall);

        initUsernamRegistrantChange();
    }

    /**
     * Fills the sponsor name with the signed-in username, inflates the auto and manual placement
     * rows without a parent, and wires their inputs and radios. A placement username passed in the
     * arguments is copied in and marked validated. This happens before initPlacementUsernameChange
     * attaches its watcher, so the setText does not reset flagPlacementUsername.
     * initPlacementRadioButton runs last and attaches the manual row.
     */
    public void initAffiliatePlacementCard() {

        sponsorUsername = (TextInputEditText) InputFragmentView.findViewById(R.id.input_sponsor_username);
        sponsorUsername.setText(username);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflaterManual = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent lets the radio listener add each row to the placement layout and remove it
        // again. Without a parent, the XML root's layout parameters are not applied at inflation.
        addViewAuto = inflater.inflate(R.layout.register_row_auto, null);
        addViewManual = inflaterManual.inflate(R.layout.register_row_manual, null);

        // Init view
        Button btnPlacementUsernameValidate;
        // The placement validate button and input are inside the manual row, not the fragment's
        // view.
        btnPlacementUsernameValidate = (Button) addViewManual.findViewById(R.id.btn_validate_sponsor_username);

        placementUsername = (TextInputEditText) addViewManual.findViewById(R.id.input_placement_username);

        // A caller that passes a placement parent skips the manual check. The side is preselected
        // from placement_position in initValidateManualLeftRight.
        if(placement_username != null && !placement_username.isEmpty()){
            flagPlacementUsername = 1;
            placementUsername.setText(placement_username);
        }

        initValidatePlacementUsernameListener();
        initValidateManualLeftRight();
        initPlacementUsernameChange();
        initValidatePlacementDomainMall();

        btnPlacementUsernameValidate.setOnClickListener(validatePlacementUsernameListener);

        radioWeak = (RadioButton) addViewAuto.findViewById(R.id.radio_weak);
        radioStrong = (RadioButton) addViewAuto.findViewById(R.id.radio_strong);
        // Weak is selected before the group listener below exists, so no error clearing runs. The
        // flag 1 branch later sets strong and weak again from the product's SV.
        radioWeak.performClick();
        RadioGroup radioGroup = (RadioGroup) addViewAuto.findViewById(R.id.radio_auto_placement_type);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any change in the strong/weak group clears the error that submit puts on
                // radioWeak.
                radioWeak.setError(null);
            }
        });
        initPlacementRadioButton();
    }

    /**
     * Builds the placement username validate listener and wires the CAI validate button. Both
     * start with the shared login. The reply, read at flag 10 or 21, sends the actual check with
     * the new token, and the next reply decides the result.
     */
    public void initValidatePlacementUsernameListener(){
        validatePlacementUsernameListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validate Placement Username
                TextInputEditText inputPlacementUsername = (TextInputEditText) addViewManual.findViewById(R.id.input_placement_username);

                // The field is read from addViewManual and is the same view as placementUsername.
                // An empty field only shows a toast and sends nothing.
                if(inputPlacementUsername.getText().toString().matches("")){
                    Toast.makeText(getActivity(), "Username must be filled", Toast.LENGTH_LONG).show();
                }else{

                    // flag 10 is set after execute. The login reply at flag 10 sends
                    // checkusername, and flag 11 decides whether the parent is accepted.
                    new Sender(getActivity(), urlAddress, 2, key, value, thisClass).execute();
                    flag = 10;

                    flagPlacementUsername = 1;
                        radioLeft.setError(null);
                    }

            }
        };
        // Validate Affiliate Username
        Button btnAffiliateUsernameValidate;
        // The CAI validate button is in the fragment's view. registrantUsernameCai is looked up
        // later in initRegisterData, but it is only read when the button is clicked.
        btnAffiliateUsernameValidate = (Button) InputFragmentView.findViewById(R.id.btn_validate_username_cai);

        btnAffiliateUsernameValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getText().length() counts the characters. An empty CAI name shows a toast and
                // sends nothing.
                if(registrantUsernameCai.getText().length() < 1){
                    Toast.makeText(getActivity(), "Username must be filled", Toast.LENGTH_LONG).show();
                }else{
                    // flag is set to 21 both before and after execute, so the login reply is read
                    // at flag 21 whichever way processFinish is timed against this statement.
                    flag = 21;
                    new Sender(getActivity(), urlAddress, 2, key, value, thisClass).execute();
                    flag = 21;
                }

            }
        });
    }

    /**
     * Builds the mall domain validate listener. A non-empty domain starts the login, which is read
     * at flag 19. That branch sends checkMallDomain with the domain and the new token, and the
     * result at flag 20 sets flagDomainMall.
     */
    public void initValidatePlacementDomainMall(){
        validateDomainMall = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(registrantDomainName.getText().length() < 1){
                    Toast.makeText(getActivity(), "Domain must be filled", Toast.LENGTH_LONG).show();
                }else{
                    flag = 19;
                    new Sender(getActivity(), urlAddress, 2, key, value, thisClass).execute();
                    flag = 19;
                }
            }
        };
    }

    /**
     * Wires the auto/manual group so that one inflated row at a time sits in
     * affiliate_placement_layout. flagPlacementType records which row was added (1 auto, 2
     * manual), and only that one is removed before the other is added. Clicking manual attaches
     * the manual row at start, then both radios are hidden, so the product's SV decides the type
     * from then on.
     */
    public void initPlacementRadioButton(){
        radioAuto = (RadioButton) InputFragmentView.findViewById(R.id.radio_auto);
        radioManual = (RadioButton) InputFragmentView.findViewById(R.id.radio_manual);
        layout = (LinearLayout) InputFragmentView.findViewById(R.id.affiliate_placement_layout);


        RadioGroup radioGroup = (RadioGroup) InputFragmentView.findViewById(R.id.radio_group_placement_type);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                radioAuto.setError(null);

                // Switching from manual (type 2) to auto removes addViewManual, stores 1 and adds
                // addViewAuto. addView throws for a view that already has a parent, and the
                // removal first avoids that.
                if (radioAuto.isChecked()){
                    if (flagPlacementType == 2) {
                        layout.removeView(addViewManual);
                    }
                    flagPlacementType = 1;
                    layout.addView(addViewAuto);

                } else {
                    if (flagPlacementType == 1) {
                        layout.removeView(addViewAuto);
                    }

                    flagPlacementType = 2;
                    layout.addView(addViewManual);
                }

            }
        });
        radioManual.performClick();
        // The user never sees the type radios. The product listener sets them with setChecked,
        // which still fires this group listener.
        radioManual.setVisibility(View.GONE);
        radioAuto.setVisibility(View.GONE);

    }

    /**
     * Looks up the left and right radios in the manual row. When a placement username was passed,
     * it preselects the side from placement_position, which must then be non-null. matches tests
     * the whole string, so only exactly "left" or "right" selects a side, and any other text
     * selects neither.
     */
    public void initValidateManualLeftRight(){
        radioLeft = (RadioButton) addViewManual.findViewById(R.id.radio_left);
        radioRight = (RadioButton) addViewManual.findViewById(R.id.radio_right);
        if(placement_username != null && !placement_username.isEmpty()){
            if(placement_position.matches("left") ){
                radioLeft.setChecked(true);
            }else if(placement_position.matches("right")){
                radioRight.setChecked(true);
            }
        }

        RadioGroup radioGroup = (RadioGroup) addViewManual.findViewById(R.id.radio_manual_placement_type);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A change of side clears the error that submit or a failed store reply put on
                // radioLeft.
                radioLeft.setError(null);
            }
        });
    }

    /**
     * Any edit of the placement username resets its validated state, so submit asks for a new
     * check.
     */
    public void initPlacementUsernameChange(){

        placementUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                flagPlacementUsername = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Adds watchers that reset a validation flag whenever its field changes. The main username
     * watcher also copies its text into the mall username field, which has no check of its own.
     * The CAI watcher clears its flag in beforeTextChanged and the others in onTextChanged; both
     * run on every edit.
     */
    public void initUsernamRegistrantChange(){

        registrantUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                flagUsernameData = 0;
                // Mirrors the main username into the mall username on every change, so the mall
                // account gets the same name as the main account.
                registrantUsernameMall.setText(registrantUsername.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        registrantUsernamePPOB.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                flagUsernameDataPPOB = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        registrantDomainName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                flagDomainMall = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        registrantUsernameCai.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                flagUsernameCai = 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Builds the listeners for the main and PPOB username validate buttons. Each checks that its
     * field is non-empty, starts the shared login and sets flag to 12 or 17. The login reply sends
     * checkusername or checkPPOBUsername, and the result at flag 13 or 18 sets the matching
     * validation flag.
     */
    public void initValidateRegistrantData(){

        validatePlacementUsernameDataListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validate Placement Username
                TextInputEditText inputUsername = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username);

                if(inputUsername.getText().toString().matches("")){
                    Toast.makeText(getActivity(), "Username must be filled", Toast.LENGTH_LONG).show();
                }else{
                    new Sender(getActivity(), urlAddress, 2, key, value, thisClass).execute();
                    // flag is set after execute, so the login reply is read at flag 12, and flag
                    // 13 handles the checkusername answer.
                    flag = 12;
                    flagUsernameData = 1;
                }

            }
        };

        validatePlacementUsernameDataPPOBListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validate Placement Username
                TextInputEditText inputUsername = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username_ppob);

                if(inputUsername.getText().toString().matches("")){
                    Toast.makeText(getActivity(), "Username must be filled", Toast.LENGTH_LONG).show();
                }else{
                    new Sender(getActivity(), urlAddress, 2, key, value, thisClass).execute();
                    flag = 17;
                    // Stays 0 until the flag 18 reply answers "valid".
                    flagUsernameDataPPOB = 0;
                }
            }
        };
    }

    /**
     * Lower-cases str, then upper-cases the first letter of each word. A word starts after
     * whitespace, a period or an apostrophe, and non-letters before that letter do not end the
     * search. "BANK TRANSFER" gives "Bank Transfer", "o'neil" gives "O'Neil" and "3D SECURE" gives
     * "3D Secure". An empty string comes back empty, and null throws.
     */
    public static String capitalizeString(String str) {
        char[] chars = str.toLowerCase().toCharArray();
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

    /**
     * Handles every Sender reply, choosing the branch by flag. Most chains take two replies: a
     * login reply whose token goes with the real request, then that request's result. Exceptions
     * are mostly caught and dropped, which stops the chain. Some branches then leave flag where it
     * was set inside try, and others set it after the try block anyway.
     */
    @Override
    public void processFinish(String output) {

        // The initial login reply: its token goes with the sponsor username, country id and zone
        // id to getRegisterPageData. flag becomes 1 even when parsing fails and no request was
        // sent.
        if (flag == 0)
        {
            flag = 1;
            try {
                JSONObject jsonOutput = new JSONObject(output);

                token = jsonOutput.getString("token");
                String [] keyAffiliate = {
                        "token",
                        "username",
                        "country_id",
                        "zone_id"
                };
                String[] valueAffiliate = {
                        token,
                        username,
                        countryid,
                        cityid
                };
                // The count 4 matches the four key/value pairs.
                callSender(prefix + "v1/getRegisterPageData", 4, keyAffiliate, valueAffiliate);

            } catch (Exception e) {}

            flag = 1;
        } else if (flag == 1) {

            // The id lists are cleared before the loops below refill them.
            countryIds.clear();
            provinceIds.clear();
            cityIds.clear();
            provinceCountryIds.clear();
            cityProvinceIds.clear();

            try {
                JSONObject result = new JSONObject(output);

                // Set CC to data
                cc = result.getString("credit_card_charge");
                bca_klikpay = result.getString("bca_klikpay");
                cashlez_charge = result.getString("cashlez_charge");
                // Optional keys get defaults when absent: no senangpay charge, conversion "1" and
                // no invoice button.
                senangpay_charge = "0";
                if (result.has("senangpay_charge")) {
                    senangpay_charge = result.getString("senangpay_charge");

                }
                notes = result.getString("register_note");
                currency = result.getString("currency");
                conversion = "1";
                show_invoice_button = "NO";
                if(result.has("conversion")) {
                    conversion = result.getString("conversion");
                }

                if(result.has("show_invoice_button")){
                    show_invoice_button = result.getString("show_invoice_button");
                }

                // ethical code
                String codeEthical = "";
                if(result.has("compro_ethical_code")){
                    codeEthical = result.getString("compro_ethical_code");
                }

                String codeCompensationPlan = "";
                if(result.has("compro_compensation_plan")){
                    codeCompensationPlan = result.getString("compro_compensation_plan");
                }

                // ethical code
                if ((codeEthical.equals(""))
                        &&(codeCompensationPlan.matches("")))
                {
                    cardEthicalCode.setVisibility(View.GONE);
                }else
                {
                    cardEthicalCode.setVisibility(View.VISIBLE);
                    if(codeEthical.equals(""))
                    {
                        // Offsets 72 to 96 cover the closing words of this exact sentence, the
                        // part made into a link. Changing the wording means recounting them, and
                        // an end past the text length makes setSpan throw
                        // IndexOutOfBoundsException, which the outer catch turns into an aborted
                        // load.
                        String registerTxt = new String("The registrant above must have read, fully understood and agreed to the Vantex Compensation Plan");
                        SpannableString spannableString = new SpannableString(registerTxt);
                        URLSpan urlSpan = new URLSpan(codeCompensationPlan);
                        spannableString.setSpan(urlSpan, 72, 96, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ethicalCodeTextView.setText(spannableString);
                    }else if(codeCompensationPlan.equals(""))
                    {
                        // Same pattern for the ethical code sentence, whose link runs from 72 to
                        // 91, its closing words.
                        String registerTxt = new String("The registrant above must have read, fully understood and agreed to the Vantex Ethical Code");
                        SpannableString spannableString = new SpannableString(registerTxt);
                        URLSpan urlSpan = new URLSpan(codeEthical);
                        spannableString.setSpan(urlSpan, 72, 91, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ethicalCodeTextView.setText(spannableString);
                    }else
                    {
                        // With both links, the text already on the view, as set by the layout, is
                        // reused. 72 to 91 links the ethical code and 96 to 120 the compensation
                        // plan, so that text must be at least 120 characters long with the phrases
                        // in those places. The second SpannableString copies the first one's span
                        // before adding its own.
                        String previousText = ethicalCodeTextView.getText().toString();
                        String registerTxt = new String(previousText);
                        SpannableString spannableString = new SpannableString(registerTxt);
                        URLSpan urlSpan = new URLSpan(codeEthical);
                        spannableString.setSpan(urlSpan, 72, 91, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString spannableString2 = new SpannableString(spannableString);
                        URLSpan urlSpan2 = new URLSpan(codeCompensationPlan);
                        spannableString2.setSpan(urlSpan2, 96, 120, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ethicalCodeTextView.setText(spannableString2);
                    }
                    // LinkMovementMethod makes the URLSpans react to taps. Without it the text
                    // would only look like links.
                    ethicalCodeTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // These are the same formatting steps as in onCreateView, now that currency is
                // known, and the add-on price's starting text is set again with it. kursCustom
                // prints "<currency> " with '.' for decimals and ',' for grouping, so 180250 is
                // grouped as 180,250.
                formatRp.setCurrencySymbol(currency + " ");
                formatRp.setMonetaryDecimalSeparator('.');
                formatRp.setGroupingSeparator(',');
                kursCustom.setDecimalFormatSymbols(formatRp);
                summaryAdditional.setText(currency + " 0.00");

                formatRp.setCurrencySymbol("IDR ");
                formatRp.setMonetaryDecimalSeparator('.');
                formatRp.setGroupingSeparator(',');
                kursIndonesia.setDecimalFormatSymbols(formatRp);


                // Looked up through the activity, so the fragment's view must be attached when
                // this reply arrives.
                paymentSpinner = (Spinner) getActivity().findViewById(R.id.spinner_payment);
                productSpinner = (Spinner) getActivity().findViewById(R.id.spinner_product);
                countrySpinner= (Spinner) getActivity().findViewById(R.id.spinner_country);
                provinceSpinner= (Spinner) getActivity().findViewById(R.id.spinner_province);
                citySpinner= (Spinner) getActivity().findViewById(R.id.spinner_city);
                memberType= (Spinner) getActivity().findViewById(R.id.spinner_member_type);
                // get data country, province, city
                JSONArray jarCountry = result.getJSONArray("countries");
                // Countries fill the country spinner directly, so a spinner position is an index
                // into countryIds. Provinces and cities only fill lists, and the listeners below
                // show them filtered by the current selection.
                for (int i = 0; i < jarCountry.length(); i++) {
                    JSONObject objCountry = jarCountry.getJSONObject(i);
                    countryList.add(objCountry.getString("name"));
                    countryIds.add(objCountry.getString("id"));
                }
                ArrayAdapter adapter3 = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, countryList);
                adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                countrySpinner.setAdapter(adapter3);


                // province_id links a city to provinceIds, and country_id links a province to
                // countryIds. The filters below compare these strings for equality.
                JSONArray jarProvince = result.getJSONArray("provinces");
                for (int i = 0; i < jarProvince.length(); i++) {
                    JSONObject objProvince = jarProvince.getJSONObject(i);
                    provinceList.add(objProvince.getString("name"));
                    provinceIds.add(objProvince.getString("id"));
                    provinceCountryIds.add(objProvince.getString("country_id"));
                }

                JSONArray jarCity = result.getJSONArray("cities");
                for (int i = 0; i < jarCity.length(); i++) {
                    JSONObject objCity = jarCity.getJSONObject(i);
                    cityList.add(objCity.getString("name"));
                    cityIds.add(objCity.getString("id"));
                    cityProvinceIds.add(objCity.getString("province_id"));
                }

                // Member types come as two parallel arrays, entity_id and entity_name.
                // populatedSpinner with flag 4 stores the ids in MemberType and moves the
                // selection based on the id "0".
                populatedSpinner(result.getJSONArray("entity_id"), result.getJSONArray("entity_name"), (Spinner) getActivity().findViewById(R.id.spinner_member_type), "Choose Member Type...", "0",4);


                // Add-ons are optional. A missing additional_* array throws inside this inner try
                // and only skips the checkboxes, and the rest of the page data still loads.
                try{
                    JSONArray jsonArrayAdditionalID = result.getJSONArray("additional_id");
                    JSONArray jsonArrayAdditionalName = result.getJSONArray("additional_name");
                    JSONArray jsonArrayAdditionalPrice = result.getJSONArray("additional_price");

                    ViewGroup layout = InputFragmentView.findViewById(R.id.additional_product_layout);

                    in = 0;
                    while(in < jsonArrayAdditionalID.length()) {

                        CheckBox checkBox = new CheckBox(getContext());
                        checkBox.setText(jsonArrayAdditionalName.getString(in));
                        // Each checkbox uses its add-on id as view id and its price string as tag,
                        // so the listener reads both from the view. The id must parse as an int,
                        // and id 11 opens the PPOB card.
                        checkBox.setId(Integer.parseInt(jsonArrayAdditionalID.getString(in)));
                        checkBox.setTag(jsonArrayAdditionalPrice.getString(in));
                        layout.addView(checkBox);

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                int buttonId = buttonView.getId();

                                // Ticking add-on 11 shows the PPOB form and turns on its checks in
                                // submit. Unticking hides the form and turns the checks off again.
                                if(isChecked == true){

                                    if(buttonId == 11){
                                        // Show PPOB form if activated
                                        cardAdditionalData.setVisibility(View.VISIBLE);
                                        flagPPOBChecked = 1;

                                    }

                                    // The id and price strings are added together, so both lists
                                    // keep the same length and order.
                                    additionalID.add(""+buttonView.getId());
                                    additionalPrice.add(""+buttonView.getTag());
                                }else{

                                    if(buttonId == 11){
                                        // Hide PPOB form if deactivated
                                        cardAdditionalData.setVisibility(View.GONE);
                                        flagPPOBChecked = 0;
                                    }

                                    // Id and price are looked up separately. When two add-ons
                                    // share a price, the first equal price string is removed,
                                    // which leaves the same set of price values and so the same
                                    // sum.
                                    additionalID.remove(additionalID.indexOf(""+buttonView.getId()));
                                    additionalPrice.remove(additionalPrice.indexOf(""+buttonView.getTag()));
                                }


                                // Count Additional Price
                                showAdditional = "0";

                                // The add-on sum is rebuilt from the list each time. Add-ons
                                // priced 50000 and 25000 give showAdditional "75000", and an empty
                                // list gives "0".
                                for(int x = 0; x < additionalID.size(); x++){
                                    showAdditional = ""+(Integer.parseInt(showAdditional) + Integer.parseInt(additionalPrice.get(x)));
                                }

                                // Every branch applies one pricing rule with a different rate:
                                // total = price + add-ons, charge = total × rate / 100 in integer
                                // division, then total += charge. Price 180000, add-ons 20000 and
                                // rate 3 give 200000, a charge of 6000 and a total of 206000. A
                                // total of 150 at rate 3 gives 450 / 100, which truncates to 4.
                                // paymentCode follows the spinner order, and unknown codes fall to
                                // the last branch with no charge.
                                if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {

                                    // if selected product is CFM - 01, CFM - 02, CFM - 03, set CC at 3%
                                    // These three product codes use a credit card rate of 3 percent
                                    // for this calculation only; other products keep the cc field
                                    // read from the page data.
                                    String ccRate = cc;
                                    if (productCode[productSpinner.getSelectedItemPosition()].equals("CFM-01")) {
                                        ccRate = "3";
                                    } else if (productCode[productSpinner.getSelectedItemPosition()].equals("CFM-02")) {
                                        ccRate = "3";
                                    } else if (productCode[productSpinner.getSelectedItemPosition()].equals("CFM-03")) {
                                        ccRate = "3";
                                    }

                                    // All of this is int arithmetic. total × rate must stay below
                                    // Integer.MAX_VALUE, about 715 million for a rate of 3, and a
                                    // price string with decimals makes parseInt throw.
                                    showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                                    showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(ccRate)/100;
                                    showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                                    // kursCustom turns each amount into a currency string. These
                                    // texts, not the raw numbers, are what the flag 15 branch
                                    // passes to the confirmation screen.
                                    summaryAdditional.setText(kursCustom.format(Double.parseDouble(showAdditional)));
                                    summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                                    summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                                    summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                                    summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                                } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {

                                    // Same rule with the bca_klikpay rate. The CFM-specific rate
                                    // applies only under credit card.
                                    showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                                    showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(bca_klikpay)/100;
                                    showTotalPrice = ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                                    summaryAdditional.setText(kursCustom.format(Double.parseDouble(showAdditional)));
                                    summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                                    summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                                    summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                                    summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                                } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")) {

                                    showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                                    showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(cashlez_charge)/100;
                                    showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                                    summaryAdditional.setText(kursCustom.format(Double.parseDouble(showAdditional)));
                                    summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                                    summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                                    summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                                    summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                                } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].equals("senangpay")) {

                                    showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                                    showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(senangpay_charge)/100;
                                    showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                                    summaryAdditional.setText(kursCustom.format(Double.parseDouble(showAdditional)));
                                    summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                                    summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                                    summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                                    summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                                }else{
                                    // Methods without a charge rate. The charge is "0", so the
                                    // total is price plus add-ons.
                                    showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                                    showCreditCardCharge = "0";
                                    showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                                    summaryAdditional.setText(kursCustom.format(Double.parseDouble(showAdditional)));
                                    summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                                    summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                                    summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                                    summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                                }
                            }
                        });

                        in ++;
                    }
                }
                catch (Exception e) {
                }

                // validasi form berdasarkan entity member type
                memberType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try{
                        // Position 0 hides the company field and any other position shows it. That
                        // visibility also decides whether submit requires a company name.
                        if (memberType.getSelectedItemPosition() == 0) {
                            company_layout.setVisibility(View.GONE);
                        } else {
                            company_layout.setVisibility(View.VISIBLE);
                        }}catch (Exception E){
                            // A failure while toggling visibility is only logged, and the
                            // selection stands.
                            Log.d("Member Type except", E+" asdasd");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Picking a country rebuilds the province spinner from the provinces whose
                // country_id equals the chosen id, and selects its first entry. When that
                // selection is reported, the province listener below rebuilds the cities the same
                // way.
                countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The country spinner shows the full list, so its position indexes
                        // countryIds directly.
                        String countryId = countryIds.get(countrySpinner.getSelectedItemPosition());
                        List<String> province = new ArrayList<String>();

                        for(int x = 0; x < provinceCountryIds.size(); x++){
                            if(provinceCountryIds.get(x).equals(countryId)){
                                province.add(provinceList.get(x));
                            }
                        }

                        // A country with no provinces gets an empty province adapter and so an
                        // empty spinner.
                        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, province);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        provinceSpinner.setAdapter(adapter);
                        provinceSpinner.setSelection(0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The province spinner shows filtered names, so the id is found by
                        // matching the name against the full list. The loop keeps the last match,
                        // so two provinces with the same name resolve to the later one. No match
                        // leaves an empty id, which selects no cities.
                        String provinceId = "";
                        for (int x = 0; x < provinceList.size(); x++) {
                            if (provinceSpinner.getSelectedItem().equals(provinceList.get(x))) {
                                provinceId = provinceIds.get(x);
                            }
                        }


                        List<String> cityResult = new ArrayList<String>();

                        // Keeps, in list order, the city names whose province_id equals the chosen
                        // province id.
                        for (int x = 0; x < cityProvinceIds.size(); x++) {
                            if (cityProvinceIds.get(x).equals(provinceId)) {
                                cityResult.add(cityList.get(x));
                            }
                        }

                        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, cityResult);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        citySpinner.setAdapter(adapter);
                        citySpinner.setSelection(0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Payment Spinner get data
                JSONArray jsonArrayPayment = result.getJSONArray("payments");
                // Payment arrays are filled in reply order with room for 100 entries, so spinner
                // position i is index i. Names shown in the spinner pass through capitalizeString,
                // while paymentCode keeps the raw code used to choose the rate.
                List<String> listPayment = new ArrayList<String>();

                for (int i = 0; i < jsonArrayPayment.length(); i++) {
                    JSONObject objPayment = jsonArrayPayment.getJSONObject(i);

                    paymentID[i] = objPayment.getString("id");
                    paymentName[i] = objPayment.getString("name");
                    paymentCode[i] = objPayment.getString("code");
                    paymentName[i] = capitalizeString(paymentName[i]);
                    listPayment.add(paymentName[i]);
                }

                if (jsonArrayPayment.length() != 0) {
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listPayment);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // An adapter is set only when there is at least one payment method.
                    paymentSpinner.setAdapter(adapter);
                }

                JSONArray jsonArrayProduct = result.getJSONArray("products");
                List<String> listProduct = new ArrayList<String>();

                for (int i = 0; i < jsonArrayProduct.length(); i++) {
                    JSONObject objProduct = jsonArrayProduct.getJSONObject(i);

                    // The product arrays hold at most 100 products, and a longer list throws and
                    // ends the set-up. The charge computed here uses cc as loaded, without the
                    // 3 percent rate of the CFM products.
                    productID[i] = objProduct.getString("id");
                    productName[i] = objProduct.getString("name");
                    productCode[i] = objProduct.getString("code");
                    // member_price and product_bv must be integer strings because they go through
                    // Integer.parseInt. product_sv is only compared through Float.parseFloat, so a
                    // decimal SV is accepted.
                    productPrice[i] = objProduct.getString("member_price");
                    productRevenue[i] = objProduct.getString("revenue");
                    productCreditCardCharge[i] = ""+Integer.parseInt(productPrice[i])*Integer.parseInt(cc)/100;
                    productTotal[i] = ""+(Integer.parseInt(productPrice[i]) + Integer.parseInt(productCreditCardCharge[i]));

                    productSV[i] = objProduct.getString("product_sv");
                    productBV[i] = objProduct.getString("product_bv");

                    listProduct.add(productName[i]);
                }

                // The first product is shown before any selection. An empty products array leaves
                // productBV[0] null, so parseInt throws, the branch ends in the outer catch, and
                // the register button stays hidden.
                int productBvInt = Integer.parseInt(productBV[0]);
                // "#,###" groups thousands and prints no decimals, so 12500 shows as 12,500 using
                // the default locale's separator.
                DecimalFormat formatter = new DecimalFormat("#,###");
                String productBvString = formatter.format(productBvInt);
                summaryProductName.setText(productName[0]);
                // The initial total is the first product's price alone, with no add-ons or charge.
                // The listeners replace it once a selection is reported.
                summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(productPrice[0])));
                summaryCreditCardCharge.setText(currency + " 0,00");
                summaryPrice.setText(kursCustom.format(Double.parseDouble(productPrice[0])));
                summaryTotalSV.setText(productSV[0]);
                summaryTotalBV.setText(productBvString);

                // hide placement at startup
                if(Float.parseFloat(productSV[0]) <= 0){
                    // An SV of zero or less selects auto placement with the weak leg. The radio
                    // listener attaches addViewAuto but it stays GONE, and the placement and SV
                    // rows are hidden. The BV row shows only for a positive BV.
                    addViewAuto.setVisibility(View.GONE);
                    radioAuto.setChecked(true);
                    radioManual.setChecked(false);
                    radioWeak.setChecked(true);
                    radioStrong.setChecked(false);
                    // Hide layout
                    show_placement.setVisibility(View.GONE);
                    show_total_sv.setVisibility(View.GONE);
                    if((Integer.parseInt(productBV[0])) <= 0) {
                        show_total_bv.setVisibility(View.GONE);
                    }else{
                        show_total_bv.setVisibility(View.VISIBLE);
                    }
                }else{
                    // A positive SV selects manual placement, so submit then requires a validated
                    // placement username and a side. The BV row is hidden in this case.
                    addViewAuto.setVisibility(View.GONE);
                    radioAuto.setChecked(false);
                    radioManual.setChecked(true);
                    radioWeak.setChecked(false);
                    radioStrong.setChecked(false);
                    // Show hiden layout
                    show_placement.setVisibility(View.VISIBLE);
                    show_total_sv.setVisibility(View.VISIBLE);
                    show_total_bv.setVisibility(View.GONE);
                }

                // Summary state for product 0 with no add-ons and no charge. The product and
                // payment listeners start from these values.
                showPrice = productPrice[0];
                showRevenue = productRevenue[0];
                showCreditCardCharge = "0";
                showAdditional = "0";
                showTotalPrice = productPrice[0];

                if (jsonArrayProduct.length() != 0) {
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listProduct);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    productSpinner.setAdapter(adapter);

                }

                // Picking a product resets the mall and CAI sections, switches placement by the
                // product's SV as at start-up, and reprices the summary with the current payment
                // method. showAdditional keeps the add-ons already ticked. With 20000 of add-ons
                // and no charge, a switch to a 250000 product gives a total of 270000.
                productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        flagMallSelected = 0;
                        cardCai.setVisibility(View.GONE);

                        flagCaiSelected = 0;

                        // Equals the position argument and indexes the product arrays.
                        int positionProduct = parent.getSelectedItemPosition();
                        if (Float.parseFloat(productSV[positionProduct]) <= 0) {

                            addViewAuto.setVisibility(View.GONE);
                            radioAuto.setChecked(true);
                            radioManual.setChecked(false);
                            radioWeak.setChecked(true);
                            radioStrong.setChecked(false);
                            show_placement.setVisibility(View.GONE);
                            show_total_sv.setVisibility(View.GONE);
                            // BV row visibility follows the sign of the product's BV while SV is
                            // zero or less.
                            if((Integer.parseInt(productBV[positionProduct])) <= 0) {
                                show_total_bv.setVisibility(View.GONE);
                            }else{
                                show_total_bv.setVisibility(View.VISIBLE);
                            }


                        } else{

                            addViewAuto.setVisibility(View.GONE);
                            radioAuto.setChecked(false);
                            radioManual.setChecked(true);
                            radioWeak.setChecked(false);
                            radioStrong.setChecked(false);
                            show_placement.setVisibility(View.VISIBLE);
                            show_total_sv.setVisibility(View.VISIBLE);
                            show_total_bv.setVisibility(View.GONE);
                        }

                        DecimalFormat formatter = new DecimalFormat("#,###");
                        String productBvString = formatter.format(Integer.parseInt(productBV[positionProduct]));

                        // The product texts and price are set in each branch, then the same
                        // pricing rule runs with that method's rate.
                        if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")){
                            summaryProductName.setText(productName[positionProduct]);
                            summaryTotalSV.setText(productSV[positionProduct]);
                            summaryTotalBV.setText(productBvString);
                            showPrice = productPrice[parent.getSelectedItemPosition()];
                            showRevenue = productRevenue[parent.getSelectedItemPosition()];
                            // if selected product is CFM - 01, CFM - 02, CFM - 03, set CC at 3% for it only
                            String ccRate = cc;
                            if (productCode[productSpinner.getSelectedItemPosition()].equals("CFM-01")) {
                                ccRate = "3";
                            } else if (productCode[productSpinner.getSelectedItemPosition()].equals("CFM-02")) {
                                ccRate = "3";
                            } else if (productCode[productSpinner.getSelectedItemPosition()].equals("CFM-03")) {
                                ccRate = "3";
                            }

                            // Uses the new showPrice with the existing showAdditional, so ticked
                            // add-ons carry over to the new product.
                            showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                            showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(ccRate)/100;
                            showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                            summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                            summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                        }else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay"))
                        {
                            summaryProductName.setText(productName[positionProduct]);
                            summaryTotalSV.setText(productSV[positionProduct]);
                            summaryTotalBV.setText(productBvString);
                            showPrice = productPrice[parent.getSelectedItemPosition()];
                            showRevenue = productRevenue[parent.getSelectedItemPosition()];
                            // bca_klikpay branch: same rule, with the bca_klikpay rate on price
                            // plus add-ons.
                            showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                            showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(bca_klikpay)/100;
                            showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                            summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                            summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                        }else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez"))
                        {
                            summaryProductName.setText(productName[positionProduct]);
                            summaryTotalSV.setText(productSV[positionProduct]);
                            summaryTotalBV.setText(productBvString);
                            showPrice = productPrice[parent.getSelectedItemPosition()];
                            showRevenue = productRevenue[parent.getSelectedItemPosition()];
                            showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                            showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(cashlez_charge)/100;
                            showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                            summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                            summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                        }else if(paymentCode[paymentSpinner.getSelectedItemPosition()].equals("senangpay"))
                        {
                            summaryProductName.setText(productName[positionProduct]);
                            summaryTotalSV.setText(productSV[positionProduct]);
                            summaryTotalBV.setText(productBvString);
                            showPrice = productPrice[parent.getSelectedItemPosition()];
                            showRevenue = productRevenue[parent.getSelectedItemPosition()];
                            showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                            showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(senangpay_charge)/100;
                            showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                            summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                            summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                        }else{
                            summaryProductName.setText(productName[positionProduct]);
                            summaryTotalSV.setText(productSV[positionProduct]);
                            summaryTotalBV.setText(productBvString);
                            showPrice = productPrice[parent.getSelectedItemPosition()];
                            showRevenue = productRevenue[parent.getSelectedItemPosition()];
                            showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                            showCreditCardCharge = "0";
                            showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                            summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                            summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Changing text summary when payment spinner selected
                paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Changing the payment method reprices with the same showPrice and
                        // showAdditional, and only the rate changes. At a total of 200000, a rate
                        // of 2 gives a charge of 4000 and a total of 204000, and a method with no
                        // rate leaves 200000.
                        int productBvInt = Integer.parseInt(productBV[productSpinner.getSelectedItemPosition()]);
                        DecimalFormat formatter = new DecimalFormat("#,###");
                        String productBvString = formatter.format(productBvInt);

                        // The product texts are refreshed too, from the product spinner's current
                        // position.
                        if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")){
                            summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                            summaryTotalSV.setText(productSV[productSpinner.getSelectedItemPosition()]);
                            summaryTotalBV.setText(productBvString);
                            showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));

                            // CFM-01/02/03 are charged 3 percent; the loaded cc stays for other products.
                            String ccRate = cc;
                            if (productCode[productSpinner.getSelectedItemPosition()].equals("CFM-01")) {
                                ccRate = "3";
                            } else if (productCode[productSpinner.getSelectedItemPosition()].equals("CFM-02")) {
                                ccRate = "3";
                            } else if (productCode[productSpinner.getSelectedItemPosition()].equals("CFM-03")) {
                                ccRate = "3";
                            }

                            showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(ccRate)/100;

                            showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));
                            summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                            summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                            summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));

                        }else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")){
                            summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                            summaryTotalSV.setText(productSV[productSpinner.getSelectedItemPosition()]);
                            summaryTotalBV.setText(productBvString);
                            showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                            showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(bca_klikpay)/100;
                            showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                            summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                            summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));

                        }else if(paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")){
                            summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                            summaryTotalSV.setText(productSV[productSpinner.getSelectedItemPosition()]);
                            summaryTotalBV.setText(productBvString);
                            showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                            showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(cashlez_charge)/100;
                            showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                            summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                            summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));

                        } else if(paymentCode[paymentSpinner.getSelectedItemPosition()].equals("senangpay")){
                            summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                            summaryTotalSV.setText(productSV[productSpinner.getSelectedItemPosition()]);
                            summaryTotalBV.setText(productBvString);
                            showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                            showCreditCardCharge =  ""+ Integer.parseInt(showTotalPrice)*Integer.parseInt(senangpay_charge)/100;
                            showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));
                            summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                            summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                            summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));

                        } else{
                            summaryProductName.setText(productName[productSpinner.getSelectedItemPosition()]);
                            summaryTotalSV.setText(productSV[productSpinner.getSelectedItemPosition()]);
                            summaryTotalBV.setText(productBvString);
                            showTotalPrice = ""+(Integer.parseInt(showPrice) + Integer.parseInt(showAdditional));
                            showCreditCardCharge = "0";
                            showTotalPrice =  ""+(Integer.parseInt(showTotalPrice) + Integer.parseInt(showCreditCardCharge));

                            summaryPrice.setText(kursCustom.format(Double.parseDouble(showPrice)));
                            summaryRevenue.setText(kursCustom.format(Double.parseDouble(showRevenue)));
                            summaryCreditCardCharge.setText(kursCustom.format(Double.parseDouble(showCreditCardCharge)));
                            summaryTotalPrice.setText(kursCustom.format(Double.parseDouble(showTotalPrice)));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                // End spinner

                btnSubmitRegister.setVisibility(View.VISIBLE);

                // Reaching this point means every step above succeeded, which is also the only
                // place that shows the register button. Selecting country 0 starts the province
                // and city chain.
                countrySpinner.setSelection(0);

            } catch (Exception e)
            {
                // Any failure in the page data lands here, such as a missing key, a bad number or
                // span offsets past the text. It is only logged, and flag still becomes 99.
                Log.d("exception 123456", e.toString() );
            }
            flag = 99;
        } else if (flag == 10) {
            try {
                JSONObject jsonOutput2 = new JSONObject(output);

                // Placement check, step one: the login reply's token goes with the typed placement
                // username to checkusername, and flag 11 waits for the answer.
                token = jsonOutput2.getString("token");
                // Validate Placement Username
                TextInputEditText inputPlacementUsername = (TextInputEditText) addViewManual.findViewById(R.id.input_placement_username);
                // This local String hides the placementUsername field for the rest of this block.
                // The field is used again in the flag 11 branch.
                String placementUsername = inputPlacementUsername.getText().toString();

                String [] keyAffiliate = {
                        "username",
                        "token"
                };
                String[] valueAffiliate = {
                        placementUsername,
                        token
                };
                // flag moves to 11 only when the request was built. A failure leaves it at 10.
                callSender(prefix+"v1/checkusername", 2, keyAffiliate,valueAffiliate);
                flag = 11;

            } catch (Exception e)
            {

            }

        }else  if (flag == 11) {
            try {
                JSONObject result = new JSONObject(output);

                String status = result.getString("status_code");
                // Here status_code "0" rejects the placement parent. The flag 13 branch reads the
                // same "0" from checkusername as a free name for a new registrant, so each branch
                // treats the other codes the opposite way.
                if(status.matches("0")) {
                    placementUsername.setError("Invalid Username");
                    placementUsername.requestFocus();
                    flagPlacementUsername = 0;
                } else {
                    Toast.makeText(getActivity(), "Username is correct", Toast.LENGTH_LONG).show();
                    placementUsername.setError(null);
                    flagPlacementUsername = 1;
                }

            } catch (Exception e)
            {

            }
            // Set after the try, so a malformed answer also ends the chain.
            flag = 99;
        } else if (flag == 12) {

            try {
                JSONObject jsonOutputValidateRegistrant = new JSONObject(output);

                // Registrant check, step one: the new username and the token go to the same
                // checkusername endpoint, and flag 13 reads the answer.
                token = jsonOutputValidateRegistrant.getString("token");
                // Validate Placement Username
                TextInputEditText inputUsername = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username);
                // This local holds the registrant's name and hides the sponsor username field
                // inside this block.
                String username = inputUsername.getText().toString();

                String[] keyAffiliate = {
                        "username",
                        "token"
                };
                String[] valueAffiliate = {
                        username,
                        token
                };
                callSender(prefix+"v1/checkusername", 2, keyAffiliate, valueAffiliate);
                flag = 13;

            } catch (Exception e) {

            }

        }else  if (flag == 13) {
            try {
                JSONObject result = new JSONObject(output);

                String status = result.getString("status_code");
                // "0" marks the name as free. "2" and every other code mark it as taken and clear
                // flagUsernameData.
                if(status.matches("0")) {
                    flagUsernameData = 1;
                    Toast.makeText(getActivity(), "Username is available", Toast.LENGTH_LONG).show();
                    registrantUsername.setError(null);
                } else if(status.matches("2")) {
                    registrantUsername.setError("Username already exist");
                    registrantUsername.requestFocus();
                    flagUsernameData = 0;
                }else{
                    registrantUsername.setError("Username already exist");
                    registrantUsername.requestFocus();
                    flagUsernameData = 0;
                }

            } catch (Exception e) {}
            flag = 99;
        } else  if (flag == 15) {
            try {

                // Submit, step two: the login reply's token is kept, and the form is gathered into
                // extras for ConfirmRegisterActivity. Request code 0 links its result to
                // onActivityResult. flag moves to 16, but the next request is sent only after the
                // confirmation returns RESULT_OK.
                JSONObject jsonOutputValidateRegistrant = new JSONObject(output);
                token = jsonOutputValidateRegistrant.getString("token");

                String stringProductID = productID[productSpinner.getSelectedItemPosition()];
                Log.d("___FLAG_15", "processFinish type123 : " + paymentCode[paymentSpinner.getSelectedItemPosition()]);
                String stringPaymentID = paymentID[paymentSpinner.getSelectedItemPosition()];
                Log.d("___FLAG_15", "processFinish stringPaymentID: "+stringPaymentID);
                String stringPlacementType = "auto";
                String stringPlacementPosition = "0";
                String affiliateUsername = "";
                String gender = "";

                if (radioMale.isChecked()) {
                    gender = "male";
                } else if (radioFemale.isChecked()){
                    gender = "female";
                }



                // Auto placement sends the sponsor username as affiliate username, with position 1
                // for strong and 0 for weak. Manual sends the typed placement username, with 1 for
                // right and 0 for left. If neither type is checked, the defaults auto and "0"
                // remain with an empty affiliate username.
                if (radioAuto.isChecked()) {
                    stringPlacementType = "auto";
                    if (radioStrong.isChecked()) {
                        stringPlacementPosition = "1";
                    }else if(radioWeak.isChecked()){
                        stringPlacementPosition = "0";
                    }

                    affiliateUsername = username;
                }
                else if (radioManual.isChecked()) {
                    stringPlacementType = "manual";
                    if (radioRight.isChecked()) {
                        stringPlacementPosition = "1";
                    }else if(radioLeft.isChecked()){
                        stringPlacementPosition = "0";
                    }

                    affiliateUsername = placementUsername.getText().toString();
                }


                String stringFirstName = registrantFirstName.getText().toString();
                String stringLastName = registrantLastName.getText().toString();
                String stringEmail = registrantEmail.getText().toString();
                String stringUsername = registrantUsername.getText().toString();
                String stringPassword = registrantPassword.getText().toString();
                String stringPhone = registrantPhone.getText().toString();
                String stringAddress = registrantAddress.getText().toString();
                String stringZipCode = registrantZipCode.getText().toString();
                String stringCompanyName = registrantCompanyName.getText().toString();
                String stringSponsorName = username;
                String stringUsernamePPOB = registrantUsernamePPOB.getText().toString();
                String stringPasswordPPOB = registrantPasswordPPOB.getText().toString();
                // Province and city are filtered spinners, so their ids are found by name below. A
                // name with no match keeps index 0, the first id in the full list.
                String nationalityId = countryIds.get(countrySpinner.getSelectedItemPosition());
                String memberTypeSave = MemberType[memberType.getSelectedItemPosition()];

                int provinceSave = 0;
                String provinceName = provinceSpinner.getSelectedItem().toString();
                for (int j = 0; j < provinceIds.size(); j++) {
                    if (provinceName.equals(provinceList.get(j))) {
                        provinceSave = j;
                    }
                }
                String provinceId = provinceIds.get(provinceSave);

                int citySave = 0;
                String cityName = citySpinner.getSelectedItem().toString();


                for (int j = 0; j < cityIds.size(); j++) {
                    // City names match ignoring case here, while submitRegister compares them
                    // exactly. In both places the last match wins.
                    if (cityName.compareToIgnoreCase(cityList.get(j)) == 0) {
                        citySave = j;
                    }
                }
                String cityId = cityIds.get(citySave);

                String stringAdditionalOrder = "";

                // Joins the ticked add-on ids with '#' after each one, so ids 11 and 14 give
                // "11#14#" and none give an empty string.
                for (int j = 0; j < additionalID.size(); j++) {
                    stringAdditionalOrder += additionalID.get(j)+"#";
                }

                String showSV = "NO";
                // show_sv uses the same sign test on SV as the placement switch: positive gives
                // YES.
                if(Float.parseFloat(productSV[productSpinner.getSelectedItemPosition()]) > 0){
                    showSV = "YES";
                }
                Intent i = new Intent(getContext(), ConfirmRegisterActivity.class);
                i.putExtra("stringProductID", stringProductID);
                i.putExtra("stringFirstName", stringFirstName);
                i.putExtra("stringLastName", stringLastName);
                i.putExtra("stringEmail", stringEmail);
                i.putExtra("stringUsername", stringUsername);
                i.putExtra("stringPassword", stringPassword);
                i.putExtra("stringSponsorName", stringSponsorName);
                i.putExtra("stringAffiliate_username", affiliateUsername);
                i.putExtra("stringPlacementType", stringPlacementType);
                i.putExtra("stringPlacementPosition", stringPlacementPosition);
                i.putExtra("stringPaymentID", stringPaymentID);
                i.putExtra("stringPhone", stringPhone);
                i.putExtra("stringZipCpde", stringZipCode);
                i.putExtra("stringAddress", stringAddress);
                i.putExtra("nationalityId", nationalityId);
                // countrySave carries the argument countryid, while nationalityId carries the
                // country picked in the spinner.
                i.putExtra("countrySave", countryid);
                i.putExtra("provinceSave", provinceId);
                i.putExtra("citySave", cityId);
                i.putExtra("memberTypeSave", memberTypeSave);
                i.putExtra("stringCompanyName", stringCompanyName);
                i.putExtra("stringGender", gender);
                i.putExtra("additional_order", stringAdditionalOrder);
                i.putExtra("stringUsernamePPOB", stringUsernamePPOB);
                i.putExtra("stringPasswordPPOB", stringPasswordPPOB);
                i.putExtra("userid", userid);
                i.putExtra("registrantPasswordMall", registrantPasswordMall.getText().toString());
                i.putExtra("registrantStoreName", registrantStoreName.getText().toString());
                i.putExtra("registrantDomainName", registrantDomainName.getText().toString());
                i.putExtra("registrantUsernameCai", registrantUsernameCai.getText().toString());
                i.putExtra("registrantPasswordCai", registrantPasswordCai.getText().toString());
                i.putExtra("confirm_product_name", productName[productSpinner.getSelectedItemPosition()]);
                i.putExtra("notes", notes);
                // Amounts go as the formatted summary texts, and showTotalPrice goes as the raw
                // integer string.
                i.putExtra("price", summaryPrice.getText().toString());
                i.putExtra("revenue", summaryRevenue.getText().toString());
                i.putExtra("totalPrice", summaryTotalPrice.getText().toString());
                i.putExtra("additionalPrice", summaryAdditional.getText().toString());
                i.putExtra("sv", summaryTotalSV.getText().toString());
                i.putExtra("bv", summaryTotalBV.getText().toString());
                i.putExtra("show_sv", showSV);
                i.putExtra("paymentMethod", paymentSpinner.getSelectedItem().toString());
                i.putExtra("urlAddress", urlAddress);
                i.putExtra("sessionUsername", username);
                i.putExtra("prefix", prefix);
                i.putExtra("userid", userid);
                i.putExtra("showTotalPrice", showTotalPrice);
                i.putExtra("paymentCode", paymentCode[paymentSpinner.getSelectedItemPosition()].toString());
                // Request code 0 is what onActivityResult checks before the final submit.
                startActivityForResult(i,0);
                flag = 16;
                Log.d(TAG, "currentflag: "+flag);


            }catch (Exception e){
                Log.d(TAG, "Exception: "+e.toString());
            }
        } else if (flag == 16) {
            Log.d(TAG, "processFinish: 16");

            try {
                // A null StoreRegister reply opens a non-cancelable dialog. Yes runs
                // checkTransactionExists, so a registration that did reach the server is found
                // instead of being sent twice. No sends nothing further.
                if (output==null){
                    Log.d(TAG, "flag16: output null");
                    new AlertDialog.Builder(getContext())
                            .setTitle("Failed to get data from server")
                            .setMessage("Try again?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    checkTransactionExists();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNegativeButton("NO", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton){
                                }})
                            .show()
                            .setCancelable(false);
                }else{
                    if(output != null){
                        JSONObject jsonOutput = new JSONObject(output);
                        String message = jsonOutput.getString("message");
                        Log.d(TAG, "flag16: output NOT  null");

                        // Only the exact message "success" finishes. Any other message is shown,
                        // marks the placement side when it reports the position taken, and
                        // re-enables the register button for another try.
                        if (message.matches("success")) {
                            // Finish transaction
                            finishTransaction(jsonOutput);

                        } else {

                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            if(message.matches("Placement is not available")) {
                                radioLeft.setError("Placement is not available");
                                radioLeft.requestFocus();
                            }
                            btnSubmitRegister.setEnabled(true);
                            btnSubmitRegister.setText("REGISTER");
                        }

                    }

                }

            }
            catch (Exception e){
                Log.d(TAG, "excepton: "+e);
            }

        }else if (flag == 17) {

            try {
                JSONObject jsonOutputValidateRegistrant = new JSONObject(output);

                // PPOB check, step one: the PPOB username and the new token go to
                // checkPPOBUsername, and flag 18 reads its status. The local username hides the
                // sponsor field inside this block.
                token = jsonOutputValidateRegistrant.getString("token");
                // Validate Placement Username
                TextInputEditText inputUsername = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username_ppob);
                String username = inputUsername.getText().toString();

                String[] keyAffiliate = {
                        "username",
                        "token"
                };
                String[] valueAffiliate = {
                        username,
                        token
                };
                callSender(prefix+"v1/checkPPOBUsername", 2, keyAffiliate, valueAffiliate);
                flag = 18;

            } catch (Exception e) {
                Log.d(TAG, "exception 17: ");
            }



        }else  if (flag == 18) {
            try {
                JSONObject result = new JSONObject(output);

                String status = result.getString("status");
                // Only the status "valid" marks the PPOB name as usable. Any other status leaves
                // the flag at 0, and a missing status throws and keeps the 0 set on click.
                if(status.matches("valid")) {
                    flagUsernameDataPPOB = 1;
                    Toast.makeText(getActivity(), "Username PPOB is available", Toast.LENGTH_LONG).show();
                    registrantUsernamePPOB.setError(null);
                }else{
                    Toast.makeText(getActivity(), "Username PPOB is already exist", Toast.LENGTH_LONG).show();
                    registrantUsernamePPOB.setError("Username PPOB already exist");
                    registrantUsernamePPOB.requestFocus();
                    flagUsernameDataPPOB = 0;
                }
            } catch (Exception e) {
                Log.d(TAG, "exception 18: ");
            }
            flag = 99;

        }else  if (flag == 19) {

            // Mall domain, step one. flag is set to 20 before the request and again after it, so
            // the next reply is read as the domain result even when this login reply could not be
            // parsed. flagDomainMall stays 0 until that result.
            flagDomainMall = 0;
            flag = 20;

            String [] keyAffiliate;
            String[] valueAffiliate;

            try {
                JSONObject jsonOutputValidateRegistrant = new JSONObject(output);

                token = jsonOutputValidateRegistrant.getString("token");

                // Validate mall domain
                String domain = registrantDomainName.getText().toString();
                keyAffiliate = new String[100];
                valueAffiliate = new String[100];
                keyAffiliate[0] = "domain";
                keyAffiliate[1] = "token";
                valueAffiliate[0] = domain;
                valueAffiliate[1] = token;
                // Only slots 0 and 1 of the 100-slot arrays are filled, matching the count of 2
                // passed along.
                callSender(prefix+"v1/checkMallDomain", 2, keyAffiliate, valueAffiliate);

            } catch (Exception e) {

            }
            flag = 20;

        }else  if (flag == 20) {
            // Domain result: "unavailable" rejects the domain, and any other status accepts it and
            // sets flagDomainMall to 1. flag returns to 0, the value of the initial-login state.
            flag = 0;

            try {
                JSONObject result = new JSONObject(output);
                String status = result.getString("status");
                if (status.matches("unavailable")){
                    Toast.makeText(getActivity(), "Domain is unavailable", Toast.LENGTH_LONG).show();
                    registrantDomainName.setError("Domain is unavailable");
                    flagDomainMall = 0;
                }else{
                    Toast.makeText(getActivity(), "Domain is available", Toast.LENGTH_LONG).show();
                    registrantDomainName.setError(null);
                    flagDomainMall = 1;
                }
            }catch (Exception e){

            }

        }else  if (flag == 21) {
            // CAI username, step one, built like the domain step: username_cai and the token go to
            // checkUsernameCai, and flag 22 reads the result.
            flagUsernameCai = 0;
            flag = 22;

            String [] keyAffiliate;
            String[] valueAffiliate;

            try {
                JSONObject jsonOutputValidateRegistrant = new JSONObject(output);

                token = jsonOutputValidateRegistrant.getString("token");

                // Validate CAI username
                String username = registrantUsernameCai.getText().toString();
                keyAffiliate = new String[100];
                valueAffiliate = new String[100];
                keyAffiliate[0] = "username_cai";
                keyAffiliate[1] = "token";
                valueAffiliate[0] = username;
                valueAffiliate[1] = token;
                callSender(prefix+"v1/checkUsernameCai", 2, keyAffiliate, valueAffiliate);

            } catch (Exception e) {

            }
            flag = 22;

        }else  if (flag == 22) {
            // "unavailable" rejects the name. Any other status accepts it and sets flagUsernameCai
            // to 1, which submit requires while the CAI section is on. flag returns to 0.
            flag = 0;

            try {
                JSONObject result = new JSONObject(output);
                String status = result.getString("status");
                if (status.matches("unavailable")){
                    Toast.makeText(getActivity(), "Username is unavailable", Toast.LENGTH_LONG).show();
                    registrantUsernameCai.setError("Username is unavailable");
                    flagUsernameCai = 0;
                }else{
                    Toast.makeText(getActivity(), "Username is available", Toast.LENGTH_LONG).show();
                    registrantUsernameCai.setError(null);
                    flagUsernameCai = 1;
                }
            }catch (Exception e){
                Log.d(TAG, "Exception: "+e);

            }

        }else if(flag == 25){
               // Final login reply from submitRegistration: its token goes straight into
               // submitRegister. A failure shows the exception message and re-enables the register
               // button.
               try{
                JSONObject jsonOutputValidateRegistrant = new JSONObject(output);
               token = jsonOutputValidateRegistrant.getString("token");
            submitRegister(token);
            }catch (Exception e){
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                btnSubmitRegister.setEnabled(true);
                btnSubmitRegister.setText("REGISTER");
            }
        }else if(flag == 30) {
            // Retry check after a StoreRegister reply came back null: the login token and the
            // registrant username go to checkRegisterTransactionExists, and flag 31 reads the
            // answer.
            Log.d(TAG, "flag30: ");
            flag = 31;
            String[] keyAffiliate;
            String[] valueAffiliate;
            try{
                JSONObject jsonOutputValidateRegistrant = new JSONObject(output);
                token = jsonOutputValidateRegistrant.getString("token");
                TextInputEditText inputUsername = (TextInputEditText) addViewManual.findViewById(R.id.input_placement_username);

                keyAffiliate = new String[100];
                valueAffiliate = new String[100];
                keyAffiliate[0] = "username";
                keyAffiliate[1] = "token";
                valueAffiliate[0] = registrantUsername.getText().toString();
                valueAffiliate[1] = token;
                callSender(prefix + "v1/checkRegisterTransactionExists", 2, keyAffiliate, valueAffiliate);
                flag = 31;
            } catch (Exception e) {

            }
        }else {
            try {
                // Only flag 31 is handled here, and replies at 99 or any other value are dropped.
                // "exists" means the earlier submit was stored, so that reply goes to
                // finishTransaction and must carry the transaction fields. Otherwise the
                // registration is sent again with the token from the flag 30 login.
                if (flag == 31){
                    JSONObject jsonOutput2 = new JSONObject(output);
                    String status = jsonOutput2.getString("status");

                    Log.d(TAG, "flag31: status "+status);
                    if (status.matches("exists")){
                        finishTransaction(jsonOutput2);
                    }else{
                        submitRegister(token);
                    }

                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Puts the names from jar2 into spinner and stores the ids from jar in ID and, by flag, in
     * ProvinceID (1), CountryID (2), CityID with CityNameList (3) or MemberType (4). The arrays
     * are read as parallel, so jar2 needs at least as many entries as jar, and up to 1000 fit.
     * promt_text is not used. An unreadable entry is logged and its name left out.
     */
    public void populatedSpinner(JSONArray jar, JSONArray jar2, Spinner spinner, final String promt_text, String select, int flag) {

        List<String> list = new ArrayList<String>();
        int indexSpinner = 0;
        String[] spinnerValues = new String[1000];

        for (int i = 0; i < jar.length(); i++) {

            try {
                spinnerValues[i] = jar.getString(i);
                ID[i] = spinnerValues[i];

                if (flag == 1) {
                    ProvinceID[i] = ID[i];
                }
                if (flag == 2) {
                    CountryID[i] = ID[i];
                }
                if(flag == 3) {
                    CityID[i] = ID[i];
                    cityidSize = jar.length();
                    CityNameList[i] = jar2.getString(i);
                }
                    if(flag==4) {
                        MemberType[i] = ID[i];
                    }


                Name[i] = jar2.getString(i);

                list.add(Name[i]);
            } catch (JSONException e) {
                Log.d("ex", e.toString());
            }
        }

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter); // set the adapter to provide layout of rows and content

        // Selects position i + 1 for the first id equal to select, or 0 when none matches. With
        // ids "3", "0", "5" and select "0", the selection is 2.
        for (int i = 0; i < jar.length(); i++) {
            if (ID[i].equals(select)) {
                indexSpinner = i + 1;

                // For cities, a match at i = 4 gives indexSpinner 5. cityIndex becomes 5 when the
                // argument cityid is empty or "other", and 4 otherwise.
                if(flag == 3){
                    if (cityid.equals("") || cityid.equals("other")) {
                        cityIndex = indexSpinner;
                    } else {

                        cityIndex = indexSpinner - 1;
                    }
                }
                break;
            }
        }
        spinner.setSelection(indexSpinner);
    }

    /**
     * Copies each string of jar into CityProvinceID at the same index. Entries that fail to read
     * are logged and leave the old value in place.
     */
    void populatecityProcinveID(JSONArray jar)
    {
        String[] spinnerValues = new String[1000];
        for (int i = 0; i < jar.length(); i++)
            try {
                spinnerValues[i] = jar.getString(i);
                CityProvinceID[i] = spinnerValues[i];

            } catch (JSONException e) {
                Log.d("exprovincecityid", e.toString());
            }
    }

    /**
     * Sends one request with this fragment as callback. Each caller sets flag around the call, and
     * that flag decides how processFinish reads the reply.
     */
    public void callSender(String url, int count , String[] key , String[] value ) {
        new Sender(getActivity(), url, count, key, value, this).execute();
    }

    /**
     * Same, with an extra mark passed to Sender. Only the StoreRegister call uses it, with
     * "register_page".
     */
    public void callSender(String url, int count , String[] key , String[] value, String mark ) {
        new Sender(getActivity(),url,count,key,value,this,mark).execute();
    }

    /**
     * Starts the final submit with a login whose reply, at flag 25, carries the token for
     * submitRegister. The button is disabled while the request runs, and only a failure reply at
     * flag 16, or a failed login at flag 25, enables it again.
     */
    public void submitRegistration()
    {
        flag = 25;
        // Fresh arrays are used here instead of the shared key and value, holding the same login
        // pair in slots 0 and 1.
        String[] loginValue = new String[100];
        String[] loginKey = new String[100];
        loginKey[0] = "email";
        loginKey[1] = "password";
        loginValue[0] = "registrar@mail.example";
        loginValue[1] = "PASSWORD_PLACEHOLDER";
        new Sender(getActivity(), urlAddress, 2, loginKey, loginValue, thisClass).execute();
        btnSubmitRegister.setText("Sending data...");
        btnSubmitRegister.setEnabled(false);
    }
    /**
     * Starts the retry path from the null-reply dialog. flag 30 marks the login reply, which leads
     * to checkRegisterTransactionExists and then flag 31. The shared key and value pair is
     * refilled before sending.
     */
    public void checkTransactionExists()
    {
        flag = 30;
        value[0] = "registrar@mail.example";
        value[1] = "PASSWORD_PLACEHOLDER";
        key[0] = "email";
        key[1] = "password";
        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();
        Log.d(TAG, "processFinish: null");
    }
    /**
     * Sends the registration to StoreRegister with 33 key/value pairs in a fixed order, and the
     * reply is read at flag 16. It gathers the form again, the same way the flag 15 branch did,
     * instead of reusing those values. Exceptions are only logged.
     */
    public void submitRegister(String token){
        try {
            // The token argument replaces the field, and the field is what goes out as the first
            // pair.
            this.token = token;
            Log.d(TAG, "processFinish: 25");

            String stringProductID = productID[productSpinner.getSelectedItemPosition()];
            String stringPaymentID = paymentID[paymentSpinner.getSelectedItemPosition()];
            String stringPlacementType = "auto";
            String stringPlacementPosition = "0";
            String affiliateUsername = "";
            String gender = "";

            if (radioMale.isChecked()) {
                gender = "male";
            } else if (radioFemale.isChecked()){
                gender = "female";
            }

            if (radioAuto.isChecked()) {
                stringPlacementType = "auto";
                if (radioStrong.isChecked()) {
                    stringPlacementPosition = "1";
                }else if(radioWeak.isChecked()){
                    stringPlacementPosition = "0";
                }

                affiliateUsername = username;
            }
            else if (radioManual.isChecked()) {
                stringPlacementType = "manual";
                if (radioRight.isChecked()) {
                    stringPlacementPosition = "1";
                }else if(radioLeft.isChecked()){
                    stringPlacementPosition = "0";
                }

                affiliateUsername = placementUsername.getText().toString();
            }

            String stringFirstName = registrantFirstName.getText().toString();
            String stringLastName = registrantLastName.getText().toString();
            String stringEmail = registrantEmail.getText().toString();
            String stringUsername = registrantUsername.getText().toString();
            String stringPassword = registrantPassword.getText().toString();
            String stringPhone = registrantPhone.getText().toString();
            String stringAddress = registrantAddress.getText().toString();
            String stringZipCode = registrantZipCode.getText().toString();
            String stringCompanyName = registrantCompanyName.getText().toString();
            String stringSponsorName = username;
            String stringUsernamePPOB = registrantUsernamePPOB.getText().toString();
            String stringPasswordPPOB = registrantPasswordPPOB.getText().toString();

            String nationalityId = countryIds.get(countrySpinner.getSelectedItemPosition());
// membertype id
            String memberTypeSave = MemberType[memberType.getSelectedItemPosition()];

            int provinceSave = 0;
            String provinceName = provinceSpinner.getSelectedItem().toString();
            for (int j = 0; j < provinceIds.size(); j++) {
                if (provinceName.equals(provinceList.get(j))) {
                    provinceSave = j;
                }
            }
            int citySave = 0;
            // Concatenating with "" turns a null selected item into the text "null" instead of
            // throwing. That text matches no city, so index 0 is used.
            String cityName = citySpinner.getSelectedItem() + "";
            for (int j = 0; j < cityIds.size(); j++) {
                if (cityName.equals(cityList.get(j))) {
                    citySave = j;
                }
            }
            String stringAdditionalOrder = "";

            for (int j = 0; j < additionalID.size(); j++) {
                stringAdditionalOrder += additionalID.get(j)+"#";
            }

            String provinceId = provinceIds.get(provinceSave);
            String cityId = cityIds.get(citySave);
            // Keys and values pair up by position. The count 33 passed to callSender equals the
            // length of each array, so adding a field means extending both arrays and the count
            // together.
            String[] keyAffiliate = {
                    "token",
                    "product_id",
                    "first_name",
                    "last_name",
                    "email",
                    "username",
                    "password",
                    "sponsor_name",
                    "affiliate_username",
                    "placement_type",
                    "placement_position",
                    "payment_id",
                    "phone_no",
                    "zip_code",
                    "address",
                    "country_id",
                    "nationality_id",
                    "province_id",
                    "city_id",
                    "entity_type_id",
                    "company_name",
                    "gender",
                    "additional_order",
                    "ppob_username",
                    "ppob_password",
                    "user_id",
                    "mall_password",
                    "mall_store",
                    "mall_domain",
                    "cai_username",
                    "cai_password",
                    "registration_version",
                    "zone_id"
            };
            // country_id and zone_id take the argument values countryid and cityid.
            // nationality_id, province_id and city_id come from the spinners, and
            // registration_version is the fixed "2".
            String[] valueAffiliate = {
                    this.token,
                    stringProductID,
                    stringFirstName,
                    stringLastName,
                    stringEmail,
                    stringUsername,
                    stringPassword,
                    stringSponsorName,
                    affiliateUsername,
                    stringPlacementType,
                    stringPlacementPosition,
                    stringPaymentID,
                    stringPhone,
                    stringZipCode,
                    stringAddress,
                    countryid,
                    nationalityId,
                    provinceId,
                    cityId,
                    memberTypeSave,
                    stringCompanyName,
                    gender,stringAdditionalOrder,
                    stringUsernamePPOB,
                    stringPasswordPPOB,
                    userid,
                    registrantPasswordMall.getText().toString(),
                    registrantStoreName.getText().toString(),
                    registrantDomainName.getText().toString(),
                    registrantUsernameCai.getText().toString(),
                    registrantPasswordCai.getText().toString(),
                    "2",
                    cityid

            };

            // Set before the request so the StoreRegister reply, including a null one, is read by
            // the flag 16 branch.
            flag = 16;
            callSender(prefix + "v1/StoreRegister", 33, keyAffiliate, valueAffiliate,"register_page");
            Log.d(TAG, "processFinish: 25 END "+stringPaymentID);
        }catch (Exception e){
            Log.d(TAG, "Exception: "+e.toString());
        }
    }

    /**
     * Turns a successful registration reply, from StoreRegister or the transaction check, into
     * arguments for FragmentFinishTransaction and puts that fragment in content_dashboard.
     * transactionid, invoiceno, date, due_date, payment_redirect_link, hashed_value, email,
     * phone_no, first_name, last_name and company_name must all be present. Otherwise getString
     * throws and only a log line results.
     */
    public void finishTransaction(JSONObject jsonOutput){

        try {
            Log.d(TAG, "processFinish: else123");

            transactionID = jsonOutput.getString("transactionid");
            String invoice = jsonOutput.getString("invoiceno");
            String date = jsonOutput.getString("date");
            String dueDate = jsonOutput.getString("due_date");
            String paymentLink = jsonOutput.getString("payment_redirect_link");
            String hashedValue = jsonOutput.getString("hashed_value");
            String email = jsonOutput.getString("email");
            String phoneNo = jsonOutput.getString("phone_no");
            String firstName = jsonOutput.getString("first_name");
            String lastName = jsonOutput.getString("last_name");
            String companyName = jsonOutput.getString("company_name");
            Log.d(TAG, "finishTransaction: " + jsonOutput);

            // The price comes from the summary's integer total, add-ons and charge included, not
            // from the reply.
            int price = Integer.parseInt(showTotalPrice);
            String product = productName[productSpinner.getSelectedItemPosition()];
            Log.d("___FINISH_TRANSACTION", "processFinish type123 : " + paymentCode[paymentSpinner.getSelectedItemPosition()]);

            String type = "";

            // The payment code maps to a short type for the finish screen: bank_transfer gives
            // "tf" and credit_card gives "cr". A code not listed leaves type empty.
            if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bank_transfer")) {
                type = "tf";
            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("virtual_account")) {
                type = "va";
            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("credit_card")) {
                type = "cr";
            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_klikpay")) {
                type = "kp";
            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("cashlez")) {
                type = "cz";
            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("bca_va")) {
                type = "bca_va";
            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("permata_va")) {
                type = "permata_va";
            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("senangpay")) {
                type = "senangpay";
            } else if (paymentCode[paymentSpinner.getSelectedItemPosition()].matches("unionpay")) {
                type = "unionpay";
            }
            String entity_name = "";

            // An empty company name falls back to first and last name joined by a space.
            if (companyName.equals("")) {
                entity_name = firstName + " " + lastName;
            } else {
                entity_name = companyName;
            }

            // vt_client_key, notes and invoice_url are optional and default to empty strings.
            String vt_client_key = "";

            if (jsonOutput.has("vt_client_key")) {
                vt_client_key = jsonOutput.getString("vt_client_key");
            }

            // This local notes holds the transaction reply's notes and hides the register note
            // field.
            String notes = "";

            if (jsonOutput.has("notes")) {
                notes = jsonOutput.getString("notes");
            }

            String invoice_url = "";

            if (jsonOutput.has("invoice_url")) {
                invoice_url = jsonOutput.getString("invoice_url");
            }


            // Finish transaction
            Bundle bundle = new Bundle();
            bundle.putString("username", username);
            bundle.putString("userid", userid);
            // The finish screen receives the generate-token endpoint as its url, not the login url
            // this fragment was given.
            bundle.putString("url", prefix + "v1/generate-token");
            bundle.putString("prefix", prefix);
            bundle.putString("type", type);
            bundle.putString("price", "" + price);
            bundle.putString("transactionID", transactionID);
            bundle.putString("product", product);
            bundle.putString("invoice", invoice);
            bundle.putString("due_date", dueDate);
            bundle.putString("date", date);
            bundle.putString("status", "pending");
            bundle.putString("currency", currency);
            bundle.putString("conversion", conversion);
            bundle.putString("show_invoice_button", show_invoice_button);
            bundle.putString("payment_link", paymentLink);
            bundle.putString("hashed_value", hashedValue);
            bundle.putString("email", email);
            bundle.putString("phone_no", phoneNo);
            bundle.putString("entity_name", entity_name);
            bundle.putString("vt_client_key", vt_client_key);
            // Html.fromHtml drops the markup, so the notes are passed as plain text.
            bundle.putString("notes", Html.fromHtml(notes).toString());
            bundle.putString("invoice_url", invoice_url);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentFinishTransaction fragment = new FragmentFinishTransaction();
            fragment.setArguments(bundle);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Replaces whatever is in R.id.content_dashboard. commit schedules the change rather
            // than applying it at once.
            ft.replace(R.id.content_dashboard, fragment, "Fragment Dashboard");
            ft.commit();

        }
        catch (Exception e){
            Log.d(TAG, "excepton: "+e);
        }
    }

    /**
     * Runs after ConfirmRegisterActivity, which was started with request code 0 at flag 15. Only
     * RESULT_OK sends the registration through submitRegistration. Any other result leaves the
     * form as it was, with flag at 16.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult11: ");
        if(requestCode==0 && resultCode== Activity.RESULT_OK){
            Log.d(TAG, "onActivityResult22: ");
            submitRegistration();
        }
    }
}
