/*
 * Shows a summary of an affiliate registration passed in through the launching intent's extras,
 * and returns the user's choice to the caller: Back finishes with RESULT_CANCELED, Confirm with
 * RESULT_OK. A two-step network path is also driven by the flag field and processFinish. getToken
 * posts a fixed credential pair to urlAddress. The token response triggers a StoreRegister request
 * carrying 30 registration fields from the same extras. The register response is then parsed into
 * invoice and payment details. Every extra is read from the bundle field, so onCreate must set it
 * before any response arrives.
 */
package id.compro.compass.Affiliate;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.compro.compass.R;
import id.compro.compass.Sender;

import org.json.JSONObject;

public class ConfirmRegisterActivity extends AppCompatActivity implements Sender.AsyncR {


    Button btnBack, btnConfirm;
    /**
     * Intent extras kept for the whole activity; both the summary in onCreate and the
     * StoreRegister request read from it.
     */
    Bundle bundle;
    /**
     * 0 means a token response is awaited and 16 means the register response is awaited; 1 is set
     * after a failed token step and matches no branch, so later responses are ignored.
     */
    int flag = 0;
    /**
     * Rows shown or hidden as a group according to the show_sv extra.
     */
    LinearLayout show_confirm_total_sv,show_confirm_total_bv,show_confirm_placement_username, show_confirm_placement_position, show_confirm_placement_type;
    /**
     * urlAddress, username and prefix are copied from the extras in onCreate; transactionID is
     * filled from a successful register response.
     */
    String urlAddress = "", token = "", username = "", prefix = "", transactionID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_register2);

        btnBack = findViewById(R.id.btn_back);
        btnConfirm = findViewById(R.id.btn_confirm);

        show_confirm_total_sv = findViewById(R.id.show_confirm_total_sv);
        show_confirm_total_bv= findViewById(R.id.show_confirm_total_bv);

        show_confirm_placement_username = findViewById(R.id.show_confirm_placement_username);
        show_confirm_placement_position = findViewById(R.id.show_confirm_placement_position);
        show_confirm_placement_type = findViewById(R.id.show_confirm_placement_type);

        // The extras must be present: a null bundle, or a missing stringPlacementPosition or
        // show_sv, throws NullPointerException during onCreate.
        bundle = getIntent().getExtras();

        ((TextView) findViewById(R.id.confirm_username)).setText(bundle.getString("stringUsername"));
        ((TextView) findViewById(R.id.confirm_email)).setText(bundle.getString("stringEmail"));
        ((TextView) findViewById(R.id.confirm_sponsor_username)).setText(bundle.getString("stringSponsorName"));
        ((TextView) findViewById(R.id.confirm_placement_username)).setText(bundle.getString("stringAffiliate_username"));
        String stringPosition;

        // matches treats "0" as a regex over the whole string, so only exactly "0" shows Left; any
        // other value, such as "1" or "00", shows Right.
        if (bundle.getString("stringPlacementPosition").matches("0")) {
            stringPosition = "Left";
        } else {
            stringPosition = "Right";
        }
        ((TextView) findViewById(R.id.confirm_placement_position)).setText(stringPosition);
        ((TextView) findViewById(R.id.confirm_placement_type)).setText("Manual");
        ((TextView) findViewById(R.id.confirm_product_name)).setText(bundle.getString("confirm_product_name"));
        ((TextView) findViewById(R.id.confirm_product_total_price)).setText(bundle.getString("price"));
        ((TextView) findViewById(R.id.confirm_product_total_SV)).setText(bundle.getString("sv"));
        ((TextView) findViewById(R.id.confirm_product_total_BV)).setText(bundle.getString("bv"));
        ((TextView) findViewById(R.id.confirm_product_revenue)).setText(bundle.getString("revenue"));
        ((TextView) findViewById(R.id.confirm_product_additional_product_price)).setText(bundle.getString("additionalPrice"));
        ((TextView) findViewById(R.id.confirm_product_grand_total)).setText(bundle.getString("totalPrice"));
        ((TextView) findViewById(R.id.confirm_product_payment_type)).setText(bundle.getString("paymentMethod"));
        ((TextView) findViewById(R.id.notes)).setText(bundle.getString("notes"));

        // Exactly "NO" hides the three placement rows and the SV total and shows the BV total; any
        // other value does the reverse, so SV and BV are never shown together.
        if (bundle.getString("show_sv").equals("NO")) {
            show_confirm_placement_username.setVisibility(View.GONE);
            show_confirm_placement_position.setVisibility(View.GONE);
            show_confirm_placement_type.setVisibility(View.GONE);
            show_confirm_total_sv.setVisibility(View.GONE);
            show_confirm_total_bv.setVisibility(View.VISIBLE);
        } else {
            show_confirm_placement_username.setVisibility(View.VISIBLE);
            show_confirm_placement_position.setVisibility(View.VISIBLE);
            show_confirm_placement_type.setVisibility(View.VISIBLE);
            show_confirm_total_sv.setVisibility(View.VISIBLE);
            show_confirm_total_bv.setVisibility(View.GONE);
        }
        // urlAddress is where getToken posts its credentials; username takes sessionUsername, not
        // the registrant's stringUsername.
        urlAddress = bundle.getString("urlAddress");
        username = bundle.getString("sessionUsername");
        prefix = bundle.getString("prefix");


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller tells cancel from confirm only by the result code, since no data
                // intent is attached.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK is also returned without a data intent, so the caller must act on the
                // result code alone.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Resets flag to 0 so the token response goes to the first branch of processFinish; the arrays
     * have 100 slots, but only the first two are filled and 2 is passed as the count.
     */
    public void getToken() {
        flag = 0;
        String[] value = new String[100];
        String[] key = new String[100];

        key[0] = "email";
        key[1] = "password";

        value[0] = "service@mail.example";
        value[1] = "YOUR_PASSWORD";

        new Sender(this, urlAddress, 2, key, value, this).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, closes the screen without setting a
        // result, so the caller receives the default RESULT_CANCELED.
        finish();
        return true;
    }

    @Override
    public void processFinish(String output) {
        // Token step: on success it sends the registration and switches flag to 16; on any failure
        // it sets flag to 1 and shows the exception message.
        if(flag == 0) {
            try {
                JSONObject json = new JSONObject(output);
                token = json.getString("token");

                String[] value = new String[100];
                String[] key = new String[100];

                // key[i] and value[i] form one pair; the 30 filled slots, 0 to 29, match the count
                // of 30 passed below, and slots 30 to 99 stay null.
                key[0] = "token";
                key[1] = "product_id";
                key[2] = "first_name";
                key[3] = "last_name";
                key[4] = "email";
                key[5] = "username";
                key[6] = "password";
                key[7] = "sponsor_name";
                key[8] = "affiliate_username";
                key[9] = "placement_type";
                key[10] = "placement_position";
                key[11] = "payment_id";
                key[12] = "phone_no";
                key[13] = "zip_code";
                key[14] = "address";
                key[15] = "country_id";
                key[16] = "province_id";
                key[17] = "city_id";
                key[18] = "entity_type_id";
                key[19] = "company_name";
                key[20] = "gender";
                key[21] = "additional_order";
                key[22] = "ppob_username";
                key[23] = "ppob_password";
                key[24] = "user_id";
                key[25] = "mall_password";
                key[26] = "mall_store";
                key[27] = "mall_domain";
                key[28] = "cai_username";
                key[29] = "cai_password";

                value[0] = token;
                // Each value comes from an extra with its own name, such as stringZipCpde for
                // zip_code; these names must match what the launching screen put in the intent,
                // and a missing extra leaves null in that slot.
                value[1] = bundle.getString("stringProductID");
                value[2] = bundle.getString("stringFirstName");
                value[3] = bundle.getString("stringLastName");
                value[4] = bundle.getString("stringEmail");
                value[5] = bundle.getString("stringUsername");
                value[6] = bundle.getString("stringPassword");
                value[7] = bundle.getString("stringSponsorName");
                value[8] = bundle.getString("stringAffiliate_username");
                value[9] = bundle.getString("stringPlacementType");
                value[10] = bundle.getString("stringPlacementPosition");
                value[11] = bundle.getString("stringPaymentID");
                value[12] = bundle.getString("stringPhone");
                value[13] = bundle.getString("stringZipCpde");
                value[14] = bundle.getString("stringAddress");
                value[15] = bundle.getString("countrySave");
                value[16] = bundle.getString("provinceSave");
                value[17] = bundle.getString("citySave");
                value[18] = bundle.getString("memberTypeSave");
                value[19] = bundle.getString("stringCompanyName");
                value[20] = bundle.getString("stringGender");
                value[21] = bundle.getString("additional_order");
                value[22] = bundle.getString("stringUsernamePPOB");
                value[23] = bundle.getString("stringPasswordPPOB");
                value[24] = bundle.getString("userid");
                value[25] = bundle.getString("registrantPasswordMall");
                value[26] = bundle.getString("registrantStoreName");
                value[27] = bundle.getString("registrantDomainName");
                value[28] = bundle.getString("registrantUsernameCai");
                value[29] = bundle.getString("registrantPasswordCai");

                // flag is set before callSender so the register response is routed to the 16
                // branch.
                flag = 16;

                callSender(prefix + "v1/StoreRegister", 30, key, value);

            } catch (Exception e) {
                // 1 matches no branch, so nothing else happens after a failed token step.
                flag = 1;
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if (flag == 16) {
            try{
                JSONObject json = new JSONObject(output);
                Log.d("finish confregis", "processFinish: message "+json.getString("message"));

                String stringMessage,stringConversion, stringInvoiceno, stringDate,
                        stringDue_date, stringCurrency, stringPayment_redirect_link, stringHashed_value, stringEmail, stringPhone_no, stringFirst_name, stringLast_name, stringCompany_name;

                stringMessage = json.getString("message");

                // matches compares the whole string as a regex, so only exactly "success"
                // continues; any other message is shown as a long toast and nothing else is read.
                if (!stringMessage.matches("success")){
                    Toast.makeText(this, stringMessage, Toast.LENGTH_LONG).show();
                }else{
                    Log.d("finish confregis", "processFinish: else123");
                    // Every field below uses getString, which throws JSONException if a key is
                    // missing; the catch at the end then only logs the error, with no toast.
                    transactionID = json.getString("transactionid");
                    stringInvoiceno = json.getString("invoiceno");
                    stringDate = json.getString("date");
                    stringDue_date = json.getString("due_date");
                    stringCurrency = json.getString("currency");
                    stringPayment_redirect_link = json.getString("payment_redirect_link");
                    stringHashed_value = json.getString("hashed_value");
                    stringEmail = json.getString("email");
                    stringPhone_no = json.getString("phone_no");

                    stringFirst_name = json.getString("first_name");
                    stringLast_name = json.getString("last_name");
                    stringCompany_name = json.getString("company_name");
                    stringConversion = json.getString("conversion");
                    String showInvoiceButton = json.getString("show_invoice_button");

                    String entityName;
                    // With an empty company name, first and last name are joined by a space; for
                    // example, first "Jo" and last "Tan" give "Jo Tan". Otherwise the company name
                    // is used alone.
                    if (stringCompany_name.equals("")) {
                        entityName = stringFirst_name + " " + stringLast_name;
                    }else{
                        entityName = stringCompany_name;
                    }


                    // showTotalPrice must be a whole-number string; a value such as "150.00", or
                    // null, makes parseInt throw, and the catch below only logs it.
                    int totalPrice = Integer.parseInt(bundle.getString("showTotalPrice"));
                    String productName = bundle.getString("confirm_product_name");
                    String paymentType = "";
                    // Maps the paymentCode extra to a short type code for each known method, for
                    // example bank_transfer to tf and credit_card to cr; the last three codes pass
                    // through unchanged, an unknown code leaves an empty string, and a missing
                    // extra throws NullPointerException.
                    if (bundle.getString("paymentCode").equals("bank_transfer")){
                        paymentType = "tf";
                    }
                    else if (bundle.getString("paymentCode").equals("virtual_account")){
                        paymentType = "va";
                    }
                    else if (bundle.getString("paymentCode").equals("credit_card")){
                        paymentType = "cr";
                    }
                    else if (bundle.getString("paymentCode").equals("bca_klikpay")){
                        paymentType = "kp";
                    }
                    else if (bundle.getString("paymentCode").equals("cashlez")){
                        paymentType = "cz";
                    }
                    else if (bundle.getString("paymentCode").equals("bca_va")){
                        paymentType = "bca_va";
                    }
                    else if (bundle.getString("paymentCode").equals("permata_va")){
                        paymentType = "permata_va";
                    }
                    else if (bundle.getString("paymentCode").equals("senangpay")){
                        paymentType = "senangpay";
                    }

                    // This local bundle shadows the field, so the following lines use this.bundle
                    // when they need an extra such as userid.
                    Bundle bundle = new Bundle();

                    bundle.putString("username", username);
                    bundle.putString("userid",this.bundle.getString("userid"));
                    // url is the token endpoint built from prefix, and status always starts as
                    // pending.
                    bundle.putString("url",prefix + "v1/generate-token");
                    bundle.putString("prefix",prefix);
                    bundle.putString("type",paymentType);
                    bundle.putString("price", totalPrice + "");
                    bundle.putString("transactionID", transactionID);
                    bundle.putString("product",productName);
                    bundle.putString("invoice", stringInvoiceno);
                    bundle.putString("due_date", stringDue_date );
                    bundle.putString("date", stringDate);
                    bundle.putString("status", "pending");
                    bundle.putString("currency", stringCurrency);
                    bundle.putString("conversion", stringConversion);
                    bundle.putString("payment_link", stringPayment_redirect_link);
                    bundle.putString("hashed_value", stringHashed_value);
                    bundle.putString("email", stringEmail);
                    bundle.putString("phone_no", stringPhone_no);
                    bundle.putString("entity_name", entityName);
                    bundle.putString("show_invoice_button", showInvoiceButton);
                    Log.d("______confirm_activity", "processFinish: " + showInvoiceButton);
                }
            } catch (Exception e) {
                // Parsing failures in the register step are only logged, and the user sees no
                // message.
                Log.d("error", "excepton: "+e);
            }

        }
    }

    /**
     * Starts a Sender with this activity as both context and callback; count gives how many
     * key/value pairs are in use, for example 30 for StoreRegister.
     */
    public void callSender(String urlAddress, int count, String[] key, String[] value){
        new Sender(this,urlAddress,count,key,value,this).execute();
    }
}
