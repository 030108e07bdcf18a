/*
 * Shows one transaction from the history list and lets the user pay for it, cancel it or open its
 * invoice; everything it shows comes from the fragment arguments read in onCreateView. The main
 * button starts a Midtrans UI flow, launches an external payment app, opens a browser page or goes
 * back to another screen, depending on the status and payment type. Server calls all go through
 * callSender, and their replies come back to processFinish. That method uses the shared int flag
 * to tell which request a reply answers, and some branches chain a second request. A payment that
 * finishes updates the button text, paymenttype and statusButton, which changes what the next
 * button tap does.
 */
package id.compro.compass.Transactions.TransactionHistory;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.LocalDataHandler;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.core.PaymentMethod;
import com.midtrans.sdk.corekit.core.TransactionRequest;
import com.midtrans.sdk.corekit.core.UIKitCustomSetting;
import com.midtrans.sdk.corekit.models.BillingAddress;
import com.midtrans.sdk.corekit.models.CustomerDetails;
import com.midtrans.sdk.corekit.models.ItemDetails;
import com.midtrans.sdk.corekit.models.ShippingAddress;
import com.midtrans.sdk.corekit.models.UserAddress;
import com.midtrans.sdk.corekit.models.UserDetail;
import com.midtrans.sdk.corekit.models.snap.CreditCard;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;
import com.midtrans.sdk.uikit.SdkUIFlowBuilder;

import id.compro.compass.Dashboard;
import id.compro.compass.FragmentDashboard;
import id.compro.compass.R;
import id.compro.compass.Sender;
import id.compro.compass.Transactions.TransactionHistory.CashLez.Payment;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class FragmentFinishTransaction extends Fragment implements Sender.AsyncR, IResponseReceiver, TransactionFinishedCallback {
    View InputFragmentView;
    /**
     * Strings copied from the fragment arguments in onCreateView; the later handlers read them,
     * and the cancel path sends them on again when it rebuilds this fragment.
     */
    String username,userid,urlAddress,prefix,invoice,itemname,itemprice,paymenttype,transid;
    /**
     * Holds the last token taken from a flag 10 reply; the other reply branches keep their token
     * in a local variable.
     */
    String token = "";
    Button button;
    Button button_cancel_transaction;
    Button  button_invoice;
    TextView textViewInvoice, textViewProduct, textViewPrice, textViewPayment, textViewStatus,textViewDate,textViewDueDate,textViewNotes;
    SwipeRefreshLayout swipeContainer;
    /**
     * Copied from the arguments; status decides the button text and whether the cancel button
     * shows.
     */
    String duedate,date,status;
    /**
     * Public static result fields that onCreateView resets each time the view is built;
     * showSuccess checks RESPONSE_CODE and APPROVAL_STATUS, and the flag 6 branch sends
     * CASHLEZ_TRANSACTION_ID to the server.
     */
    public static String CASHLEZ_TRANSACTION_ID ="-";
    public static String RESPONSE_CODE ="1";
    public static String APPROVAL_STATUS ="00000";
    public static String PAYMENT_TYPE ="-";
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so every view lifetime holds
     * exactly one registration.
     */
    private ResponseReceiver responseReceiver;
    /**
     * Joined with clientPrivateKey by secretKey to form the secret passed to the external payment
     * app.
     */
    private String serverPublicKey = "<RSAPublicKey><Modulus>wSJ9neeIoYR3Y9ge7M3zVfaGVCv6Kwsm2pZGuL755M5DPTU2KHIf4NwSI+f9vIpUjg5O86tlh531RupGfAuk0WKoIX3H1zR00PcPqQ+4+THZwk7qu8spQEcLKEJGZefz+5852qKxGwTNeBiSLPWB1vrzJnI27ri74FZJjPBJwmnULDX9w5KTiorH+QvR5MC7Yo6/+c408eLwtV9fS8V6EDDmlSJeAEnBJzkISU6gk6BEP28GG6pRsAabUUbTptNq5tL9w1cMdmJoUlLitVthXLbwu78YVDnzeP433fLqWNT16FGkoEfpKPljRJdIwimVgTj10DmiV6yZn08xZzyL2Q==</Modulus><Exponent>AQAB</Exponent></RSAPublicKey>";
    private String clientPrivateKey = "YOUR_CLIENT_PRIVATE_KEY";
    /**
     * Customer fields for the Midtrans request; they start as empty strings and get their values
     * only when the flag 5 reply parses.
     */
    String midtrans_full_name = "";
    String midtrans_email = "";
    String midtrans_phone_no = "";
    String midtrans_user_id = "";
    String midtrans_address = "";
    String midtrans_city = "";
    String midtrans_country = "";
    String midtrans_zip_code = "";
    String midtrans_client_key = "";

    String notes = "";
    /**
     * Filled from the same flag 5 reply and used as the recipient email and phone in payCashlez.
     */
    String email_cashlez = "", phone_cashlez = "";

    String invoiceUrl = "";

    /**
     * Kept in a field so the same listener object serves the main button for as long as this view
     * exists.
     */
    View.OnClickListener continueListener;
    String currency = "";
    /**
     * Multiplier applied to the price to get total; it defaults to "1" when the argument is
     * missing.
     */
    String conversion = "";
    /**
     * These values are only used to build the "senangpay" payment URL or to carry them forward
     * when the fragment is rebuilt after a cancel.
     */
    String payment_link = "";
    String hashed_value = "";
    String entity_name = "";
    String phone_no = "";
    String formatted_price = "";

    /**
     * Reads the arguments, fills the views, sets up the Midtrans SDK and the buttons, then starts
     * the token request whose reply begins the flag 4 to flag 5 chain that loads customer details.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        InputFragmentView = inflater.inflate(R.layout.fragment_finish_transaction, container, false);
        RelativeLayout layout_virtual_account = InputFragmentView.findViewById(R.id.layout_transferto);
         textViewNotes= InputFragmentView.findViewById(R.id.transferto);

        // Resets the static result fields so that values left from an earlier screen cannot make
        // showSuccess report success for this invoice.
        CASHLEZ_TRANSACTION_ID="-";
        responseReceiver = new ResponseReceiver(this);
        // The receiver is given this fragment as its IResponseReceiver, so the showSuccess,
        // showWarning and showCancel methods below are the way it reports back here.
        getContext().registerReceiver(responseReceiver, new IntentFilter(ResponseReceiver.ACTION_FINISH_PACKAGE));
        RESPONSE_CODE ="1";
        CASHLEZ_TRANSACTION_ID="-";
        APPROVAL_STATUS ="0000";
        PAYMENT_TYPE ="-";
        // The currency symbol becomes a space, digits group with '.' and decimals use ','. The
        // currency code is added in front separately in the price text, so 1500000 shows as "IDR
        // 1.500.000" followed by the fraction digits of the default locale's currency pattern.
        formatRp.setCurrencySymbol(" ");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');

        kursIndonesia.setDecimalFormatSymbols(formatRp);
        username = getArguments().getString("username");
        userid = getArguments().getString("userid");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");
        itemname = getArguments().getString("product");
        itemprice = getArguments().getString("price");
        invoice = getArguments().getString("invoice");
        currency = getArguments().getString("currency");
        // A non-empty currency argument is also saved to Dashboard.transactionHistoryCurrency. A
        // missing one falls back to that saved value, so a screen opened without a currency reuses
        // the last one seen.
        if(currency != null && !currency.matches("")){
            Dashboard.transactionHistoryCurrency = currency;
        }

        if(currency == null){
            currency = "";
            if(!Dashboard.transactionHistoryCurrency.matches("")){
                currency = Dashboard.transactionHistoryCurrency;
            }
        }

        conversion = getArguments().getString("conversion");
        if(conversion == null){
            conversion = "1";
        }
        notes = getArguments().getString("notes");

        // The converted amount is rounded up to a whole unit before the Midtrans flows use it, for
        // example price "12.5" with conversion "3" gives 37.5 and total 38; a price or conversion
        // that is not a number throws here.
        int conv_integer = (int) Math.ceil(Double.parseDouble(itemprice)*Double.parseDouble(conversion));
        total = conv_integer;


        // transid and invoice hold the same value; the cancel request and some Midtrans starters
        // read transid.
        this.transid=invoice;
        Log.d("trid", "onCreateView: "+transid);

        paymenttype = getArguments().getString("type");
        duedate = getArguments().getString("due_date");
        date = getArguments().getString("date");
        status= getArguments().getString("status");
        payment_link = getArguments().getString("payment_link");
        hashed_value = getArguments().getString("hashed_value");
        entity_name = getArguments().getString("entity_name");
        email = getArguments().getString("email");
        phone_no = getArguments().getString("phone_no");
        // The price is formatted with two decimals and a '.' separator whatever the device locale
        // is, for example "1500" becomes "1500.00", because the "senangpay" URL sends it as the
        // amount.
        formatted_price = String.format(Locale.US, "%.2f", Double.parseDouble(itemprice));
        midtrans_client_key = getArguments().getString("vt_client_key", "");
        // Overwrites the notes read a few lines earlier; the default turns a missing argument into
        // an empty string instead of null.
        notes = getArguments().getString("notes", "");
        invoiceUrl = getArguments().getString("invoice_url");
        textViewInvoice = InputFragmentView.findViewById(R.id.transactionid);
        textViewProduct = InputFragmentView.findViewById(R.id.itemname);
        textViewPrice = InputFragmentView.findViewById(R.id.price);
        textViewPayment = InputFragmentView.findViewById(R.id.paymenttype);
        textViewDate = InputFragmentView.findViewById(R.id.date);
        textViewDueDate = InputFragmentView.findViewById(R.id.duedate);
        textViewStatus = InputFragmentView.findViewById(R.id.status);

        textViewNotes.setText(notes);
        textViewInvoice.setText(invoice);
        textViewDate.setText(date);
        Log.d("itemprice", "onCreateView: "+itemprice);
        textViewPrice.setText(currency+" "+kursIndonesia.format(Double.parseDouble(itemprice)));
        textViewProduct.setText(itemname);
        textViewDueDate.setText(duedate);
        // String.matches must cover the whole string, so it works as an exact compare here. Both
        // pending states set statusButton to "va", and then the main button only goes back to the
        // history list. For "va_pending" the second setText replaces the first right away.
        if(status.matches("va_pending")) {
            textViewStatus.setText("Your Virtual Account Number Has Been Sent to Your Email");
            textViewStatus.setText("Waiting for payment");

            statusButton = "va";
        }
        else if(status.matches("cashlez_pending")) {
            textViewStatus.setText("Processing");

            statusButton = "va";
        } else {
            textViewStatus.setText(status);
        }

        textViewNotes.setText(notes);

        // The SDK is built with this fragment as its finish callback, so onTransactionFinished
        // receives the result of whichever payment flow the button starts. A client key from the
        // arguments replaces the fixed one when it is present.
        if (midtrans_client_key.equals("")) {
            SdkUIFlowBuilder.init()
                    .setContext(getContext())
                    .setClientKey("YOUR_MIDTRANS_CLIENT_KEY") // client_key is mandatory
                    .setMerchantBaseUrl("https://api.merchant.example/v1/") //set merchant url (required)
                    .setTransactionFinishedCallback(this)
                    .enableLog(true)
                    .buildSDK();
        } else {
            SdkUIFlowBuilder.init()
                    .setContext(getContext())
                    .setClientKey(midtrans_client_key) // client_key is mandatory
                    .setMerchantBaseUrl("https://api.merchant.example/v1/") //set merchant url (required)
                    .setTransactionFinishedCallback(this)
                    .enableLog(true)
                    .buildSDK();
        }

        button = InputFragmentView.findViewById(R.id.btn_register);
        button_cancel_transaction = InputFragmentView.findViewById(R.id.btn_cancel);
        button_invoice = InputFragmentView.findViewById(R.id.btn_invoice);

        show_invoice_button = getArguments().getString("show_invoice_button");
        // The invoice button shows only when the argument is exactly "YES"; null or any other
        // value hides it.
        if(show_invoice_button != null) {
            if (show_invoice_button.equals("YES")) {
                button_invoice.setVisibility(View.VISIBLE);

            } else {
                button_invoice.setVisibility(View.GONE);

            }
        } else {
            button_invoice.setVisibility(View.GONE);

        }

        // payment type
        if (paymenttype.matches("cr")) {
            // Each known type sets the label and button text, and every type except "tf" hides the
            // transfer-to block. An unknown type leaves the defaults from the layout.
            layout_virtual_account.setVisibility(View.GONE);
            textViewPayment.setText("CREDIT CARD");
            button.setText("Continue to Payment Page");
        } else if (paymenttype.matches("va")) {
            layout_virtual_account.setVisibility(View.GONE);
            textViewPayment.setText("VIRTUAL ACCOUNT");
            button.setText("Continue to Payment Page");
        } else if (paymenttype.matches("kp")) {
            layout_virtual_account.setVisibility(View.GONE);
            textViewPayment.setText("BCA KLIK PAY");
            button.setText("Continue to Payment Page");
        } else if (paymenttype.matches("tf")) {
            textViewPayment.setText("BANK TRANSFER");
            button.setText("Continue to Dashboard");
        } else if (paymenttype.matches("cz")) {
            layout_virtual_account.setVisibility(View.GONE);
            textViewPayment.setText("CASHLEZ");
            button.setText("Continue to Cashlez");
        } else if (paymenttype.matches("bca_va")) {
            layout_virtual_account.setVisibility(View.GONE);
            textViewPayment.setText("BCA VIRTUAL ACCOUNT");
            button.setText("Continue to Payment Page");
        } else if (paymenttype.matches("permata_va")) {
            layout_virtual_account.setVisibility(View.GONE);
            textViewPayment.setText("PERMATA VIRTUAL ACCOUNT");
            button.setText("Continue to Payment Page");
        } else if (paymenttype.equals("senangpay")) {
            layout_virtual_account.setVisibility(View.GONE);
            textViewPayment.setText("SENANGPAY");
            button.setText("Continue to Payment Page");
        } else if (paymenttype.equals("unionpay")) {
            layout_virtual_account.setVisibility(View.GONE);
            textViewPayment.setText("UNION PAY");
            button.setText("View Invoice & Do Payment");
            button_invoice.setVisibility(View.GONE);
        }
        // A finished status overrides the text chosen by payment type and hides the cancel button,
        // because there is nothing left to pay or cancel.
        if (status.matches("completed") || status.matches("expired") || status.matches("canceled")){
            button.setText("Back to Transaction History");
            button_cancel_transaction.setVisibility(View.GONE);
        }
        else if(statusButton.matches("va")){
            button.setText("Back to Transaction History");
        }


        // Runs before the details request below is sent, so it saves the midtrans_* fields while
        // they still hold their initial values.
        setUserDetails();

        button_cancel_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_transaction();
            }
        });


         // Checks the cases in a fixed order: first a finished status, then statusButton "va"
         // (pending), then "va_f" (just paid), and only then the payment type; the first match
         // decides the action.
         continueListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both of the first two branches replace the content with the transaction history
                // list and pass on the user and URL arguments it needs.
                if (status.matches("completed") || status.matches("expired") || status.matches("canceled")){
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putString("userid", userid);
                    bundle.putString("url", prefix + "v1/generate-token");
                    bundle.putString("prefix", prefix);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransactionHistory fragment = new FragmentTransactionHistory();
                    fragment.setArguments(bundle);
                    getActivity().setTitle("Transaction History");
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_dashboard, fragment, "Fragment Dashboard");
                    fragmentTransaction.commit();
                }
                else if(statusButton.matches("va")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putString("userid", userid);
                    bundle.putString("url", prefix + "v1/generate-token");
                    bundle.putString("prefix", prefix);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransactionHistory fragment = new FragmentTransactionHistory();
                    fragment.setArguments(bundle);
                    getActivity().setTitle("Transaction History");
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_dashboard, fragment, "Fragment Dashboard");
                    fragmentTransaction.commit();
                }
                else if (statusButton.matches("va_f")) {
                    changeFragmentToDashboard();
                }
                else {
                    // The Midtrans flows take the rounded converted total. The "cz" branch takes
                    // the raw price truncated to an int, so "150000.75" is sent as 150000, without
                    // conversion.
                    if (paymenttype.matches("cr")) {
                        startMidtransTransactionCredit(invoice, total, itemname);
                    } else if (paymenttype.matches("va")) {
                        startMidtransTransactionBankTransfer(invoice, total, itemname);
                    } else if (paymenttype.matches("kp")) {
                        startMidtransTransactionKlikPay(invoice, total, itemname);
                    } else if (paymenttype.matches("tf")) {
                        changeFragmentToDashboard();
                    } else if (paymenttype.matches("cz")) {
                        payCashlez((int) Double.parseDouble(itemprice));
                    } else if (paymenttype.matches("bca_va")) {
                        startMidtransTransactionBankTransferBCA(invoice, total, itemname);
                    } else if (paymenttype.matches("permata_va")) {
                        startMidtransTransactionBankTransferPermata(invoice, total, itemname);
                    } else if (paymenttype.matches("senangpay")) {
                        // Spaces in the product name become underscores before the name is
                        // URL-encoded, so "Gold Plan" is sent as "Gold_Plan".
                        String product_name = itemname;
                        product_name = product_name.replace(" ", "_");


                        try {
                            // Only detail and name are URL-encoded; amount, order_id, hash, phone
                            // and email go into the query as they are. Any exception, such as one
                            // from encoding a null name, is only logged, and no page opens.
                            String url = payment_link + "?" +
                                    "detail=" + URLEncoder.encode(product_name,"UTF-8") + "&" +
                                    "amount=" + formatted_price + "&" +
                                    "order_id=" +invoice + "&" +
                                    "hash=" + hashed_value + "&" +
                                    "name=" + URLEncoder.encode(entity_name,"UTF-8") + "&" +
                                    "phone=" + phone_no + "&" +
                                    "email=" + email;
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);

                        } catch (Exception e) {
                            Log.d("ERROR_SENANGPAY_PAYMENT", "onClick: "+e.getMessage());
                        }
                    }
                    else if(paymenttype.matches("unionpay")){
                        // Opens the invoice page in the browser; the path after the fixed base is
                        // the invoice_url argument.
                        String url = "https://member.merchant.example/"+invoiceUrl;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                }
            }
        };

        button.setOnClickListener(continueListener);

        // Shows the Invoice fragment for this code and URL in the dashboard content area, and the
        // window title gets the invoice code.
        button_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("code", invoice);
                bundle.putString("invoice_url", invoiceUrl);

                        Fragment fragment = new Invoice();
                fragment.setArguments(bundle);
                getActivity().setTitle("Invoice "+invoice);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_dashboard, fragment);
                fragmentTransaction.commit();

            }
        });



        swipeContainer = InputFragmentView.findViewById(R.id.swipeContainer);
        // The spinner stops at once; the status request runs on its own, and its flag 1 reply
        // rewrites the status text.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(false);
                getTransactionStatus(invoice);
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        // flag must be 4 when the token reply arrives, so that processFinish goes on to request
        // the transaction details. The key and value arrays filled here are reused later by
        // cancel_transaction.
        flag = 4;
        key[0] = "email";
        key[1] = "password";
        value[0] = "sender@mail.example";
        value[1] = "YOUR_PASSWORD";
        callSender(urlAddress,2,key,value);

        return InputFragmentView;
    }

    /**
     * Unregisters the receiver registered in onCreateView; each view lifetime registers a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(responseReceiver);
    }

    /**
     * Builds the Midtrans request from the invoice id and the integer total, turned into a double,
     * plus customer details taken from the midtrans_* fields at the moment of the call.
     */
    private TransactionRequest initTransactionRequest(String transactionId, int total, String itemname) {
        double amount = total;
        // Create new Transaction Request
      TransactionRequest transactionRequestNew = new
                TransactionRequest(transactionId, amount);

        transactionRequestNew.setCustomerDetails(initCustomerDetail());

        // Single item carrying the whole amount
        ItemDetails itemDetails = new ItemDetails("1", amount, 1, itemname);
        ArrayList<ItemDetails> itemDetailsList = new ArrayList<>();
        itemDetailsList.add(itemDetails);
        transactionRequestNew.setItemDetails(itemDetailsList);

        // Create credit card options with 3D secure enabled
        CreditCard creditCard = new CreditCard();
        creditCard.setSaveCard(false); // the card will not be saved
        creditCard.setAuthentication("3ds"); // set authentication
        // Channel and bank are fixed values; every Midtrans flow started from this screen sends
        // the same card options.
        creditCard.setChannel("migs");
        creditCard.setBank("bca");

        transactionRequestNew.setCreditCard(creditCard);

        return transactionRequestNew;
    }



    /**
     * Writes a UserDetail only when none is stored under "user_details". Because setUserDetails
     * already stores one when the view is built, this usually leaves the stored object as it is.
     */
    public void initUserDetail() {
        UserDetail userDetail = LocalDataHandler.readObject("user_details", UserDetail.class);
        if (userDetail == null) {
            userDetail = new UserDetail();
            userDetail.setUserId(midtrans_user_id);
            userDetail.setUserFullName(midtrans_full_name);
            userDetail.setPhoneNumber(midtrans_phone_no);
            userDetail.setEmail(midtrans_email);
            ArrayList<UserAddress> userAddresses = new ArrayList<>();
            UserAddress userAddress = new UserAddress();
            userAddress.setAddress(midtrans_address);
            userAddress.setCity(midtrans_city);
            userAddress.setCountry(midtrans_country);
            userAddress.setAddressType(3);
            userAddress.setZipcode(midtrans_zip_code);
            
            userAddresses.add(userAddress);
            
            userDetail.setUserAddresses(userAddresses);
            LocalDataHandler.saveObject("user_details", userDetail);
        }
    }

    /**
     * Billing and shipping addresses are built from the same fields, so the customer gets one
     * address for both.
     */
    private CustomerDetails initCustomerDetail() {
        CustomerDetails mCustomerDetails = new CustomerDetails();
        mCustomerDetails.setFirstName(midtrans_full_name);
        mCustomerDetails.setEmail(midtrans_email);
        mCustomerDetails.setPhone(midtrans_phone_no);
        mCustomerDetails.setBillingAddress(initBillingAddress());
        mCustomerDetails.setShippingAddress(initShippingAddress());
        return mCustomerDetails;
    }

    private BillingAddress initBillingAddress() {
        BillingAddress mBillingAddress = new BillingAddress();
        mBillingAddress.setAddress(midtrans_address);
        mBillingAddress.setCity(midtrans_city);
        mBillingAddress.setCountryCode(midtrans_country);
        mBillingAddress.setPhone(midtrans_phone_no);
        mBillingAddress.setFirstName(midtrans_full_name);
        mBillingAddress.setPostalCode(midtrans_zip_code);

        return mBillingAddress;
    }

    private ShippingAddress initShippingAddress() {
        ShippingAddress mShippingAddress = new ShippingAddress();
        mShippingAddress.setAddress(midtrans_address);
        mShippingAddress.setCity(midtrans_city);
        mShippingAddress.setCountryCode(midtrans_country);
        mShippingAddress.setPhone(midtrans_phone_no);
        mShippingAddress.setFirstName(midtrans_full_name);
        mShippingAddress.setPostalCode(midtrans_zip_code);

        return mShippingAddress;
    }


    /**
     * Gets the result of the Midtrans UI flow. When a response exists, the button text and
     * paymenttype "tf" make the next tap go to the dashboard. A pending result also starts the
     * token request whose flag 2 reply tells the server to update the status.
     */
    @Override
    public void onTransactionFinished(TransactionResult result) {
        if (result.getResponse() != null) {
            if(result.getStatus().equals("pending")){
                getTokenToUpdateStatus();
                statusButton = "va_f";
            }
            button.setText("Continue to Dashboard");
            paymenttype = "tf";


        } else if (result.isTransactionCanceled()) {

            Toast.makeText(getContext(), "Transaction is canceled", Toast.LENGTH_LONG).show();
        } else {

            // Reached when there is no response and the user did not cancel; the status only
            // chooses which message is shown.
            if (result.getStatus().equalsIgnoreCase("invalid")) {
                Toast.makeText(getContext(), "Transaction Invalid", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getContext(), "Transaction is finished with failure.", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Asks for confirmation first; only "Yes" starts the two-step cancel, and "NO" just closes the
     * dialog.
     */
    public void cancel_transaction() {

        new AlertDialog.Builder(getActivity())
                .setTitle("Confirmation Dialog")
                .setMessage("Are you sure want to cancel this transaction?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // request a token first; the cancel call follows in processFinish
                        callSender(urlAddress, 2, key, value);
                        // processFinish reads this flag to treat the coming token reply as step
                        // one of the cancel, and its flag 10 branch then sends the cancel request.
                        flag = 10;
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }


    /**
     * Sends a one-field request, so count is 1; the reply is handled by the flag 1 branch of
     * processFinish, which shows the new status.
     */
    public void getTransactionStatus(String invoice_id) {
        flag = 1;

        String[] innerValue = new String[100];
        String[] innerKey = new String[100];

        innerKey[0] = "invoice";
        innerValue[0] = invoice_id;

        callSender(prefix+"v1/getTransactionStatus",1,innerKey,innerValue);

    }

    /**
     * Sets flag 2 before sending, so the token reply leads to the status update request for this
     * invoice.
     */
    public void getTokenToUpdateStatus(){
        flag = 2;
        key[0] = "email";
        key[1] = "password";
        value[0] = "sender@mail.example";
        value[1] = "YOUR_PASSWORD";
        callSender(urlAddress,2,key,value);
    }

    /**
     * A new Sender is made for every request. count tells how many leading key/value pairs are
     * filled, and the reply comes back to processFinish, where the current flag decides how it is
     * read.
     */
    public void callSender(String url, int count, String[] key, String[] value){
        Sender s1 = new Sender(getActivity(), url, count, key, value,this);
        s1.execute();
    }

    /**
     * Replaces the content with the dashboard and gives it the same user and URL arguments as the
     * history screen gets.
     */
    public void changeFragmentToDashboard(){
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("userid", userid);
        bundle.putString("url", prefix + "v1/generate-token");
        bundle.putString("prefix", prefix);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentDashboard fragment = new FragmentDashboard();
        fragment.setArguments(bundle);
        getActivity().setTitle("Dashboard");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_dashboard, fragment,"Fragment Dashboard");
        fragmentTransaction.commit();

    }

    /**
     * The item name is cut to its first 39 characters, so a 50-character name keeps characters 0
     * to 38. User details are saved and the customer-details pages are skipped before the credit
     * card flow starts.
     */
    public void startMidtransTransactionCredit(String trans_id, int itemprice, String itemname){
        String newItemName = itemname;
        if (newItemName.length() > 39) {
            newItemName = newItemName.substring(0, 39);
        }

        initUserDetail();
        UIKitCustomSetting uiKitCustomSetting = new UIKitCustomSetting();
        uiKitCustomSetting.setSkipCustomerDetailsPages(true);
        MidtransSDK.getInstance().setUIKitCustomSetting(uiKitCustomSetting);

        MidtransSDK.getInstance().setTransactionRequest(initTransactionRequest(trans_id, itemprice, newItemName));
        MidtransSDK.getInstance().startPaymentUiFlow(getContext(), PaymentMethod.CREDIT_CARD);
    }
    public void startMidtransTransactionBankTransfer(String trans_id, int itemprice, String itemname){
        String newItemName = itemname;
        if (newItemName.length() > 39) {
            newItemName = newItemName.substring(0, 39);
        }

        initUserDetail();
        UIKitCustomSetting uiKitCustomSetting = new UIKitCustomSetting();
        uiKitCustomSetting.setSkipCustomerDetailsPages(true);
        MidtransSDK.getInstance().setUIKitCustomSetting(uiKitCustomSetting);

        MidtransSDK.getInstance().setTransactionRequest(initTransactionRequest(trans_id, itemprice, newItemName));
        MidtransSDK.getInstance().startPaymentUiFlow(getContext(), PaymentMethod.BANK_TRANSFER);
    }
    public void startMidtransTransactionBankTransferBCA(String trans_id, int itemprice, String itemname){
        String newItemName = itemname;
        if (newItemName.length() > 39) {
            newItemName = newItemName.substring(0, 39);
        }

        initUserDetail();
        UIKitCustomSetting uiKitCustomSetting = new UIKitCustomSetting();
        uiKitCustomSetting.setSkipCustomerDetailsPages(true);
        MidtransSDK.getInstance().setUIKitCustomSetting(uiKitCustomSetting);

        // Uses the transid field instead of the trans_id parameter; onCreateView sets transid to
        // invoice, which is also what the button handler passes in.
        MidtransSDK.getInstance().setTransactionRequest(initTransactionRequest(transid, itemprice, newItemName));
        MidtransSDK.getInstance().startPaymentUiFlow(getContext(), PaymentMethod.BANK_TRANSFER_BCA);
    }
    public void startMidtransTransactionBankTransferPermata(String trans_id, int itemprice, String itemname){
        String newItemName = itemname;
        if (newItemName.length() > 39) {
            newItemName = newItemName.substring(0, 39);
        }

        initUserDetail();
        UIKitCustomSetting uiKitCustomSetting = new UIKitCustomSetting();
        uiKitCustomSetting.setSkipCustomerDetailsPages(true);
        MidtransSDK.getInstance().setUIKitCustomSetting(uiKitCustomSetting);

        MidtransSDK.getInstance().setTransactionRequest(initTransactionRequest(transid, itemprice, newItemName));
        MidtransSDK.getInstance().startPaymentUiFlow(getContext(), PaymentMethod.BANK_TRANSFER_PERMATA);
    }
    public void startMidtransTransactionKlikPay(String trans_id, int itemprice, String itemname){
        String newItemName = itemname;
        if (newItemName.length() > 39) {
            newItemName = newItemName.substring(0, 39);
        }
        initUserDetail();
        UIKitCustomSetting uiKitCustomSetting = new UIKitCustomSetting();
        uiKitCustomSetting.setSkipCustomerDetailsPages(true);
        MidtransSDK.getInstance().setUIKitCustomSetting(uiKitCustomSetting);

        MidtransSDK.getInstance().setTransactionRequest(initTransactionRequest(transid, itemprice, newItemName));
        MidtransSDK.getInstance().startPaymentUiFlow(getContext(), PaymentMethod.BCA_KLIKPAY);
    }

    /**
     * Fixed ids sent to the external payment app with every payCashlez call.
     */
    private String mobileUserID = "YOUR_MOBILE_USER_ID";
    private String aggregatorID = "YOUR_AGGREGATOR_ID";


    /**
     * Always overwrites the stored "user_details" with the current midtrans_* values, unlike
     * initUserDetail, which writes only when nothing is stored.
     */
    public void setUserDetails(){
        UserDetail userDetail = new UserDetail();
        userDetail.setUserFullName(midtrans_full_name);
        userDetail.setEmail(midtrans_email);
        userDetail.setPhoneNumber(midtrans_phone_no);
        userDetail.setUserId(midtrans_user_id);

        ArrayList<UserAddress> userAddressArrayList = new ArrayList<>();

        UserAddress userAddress = new UserAddress();
        userAddress.setAddress(midtrans_address);
        userAddress.setCity(midtrans_city);
        userAddress.setCountry(midtrans_country);
        userAddress.setZipcode(midtrans_zip_code);
        userAddress.setAddressType(3);


        userAddressArrayList.add(userAddress);
        userDetail.setUserAddresses(userAddressArrayList);
        LocalDataHandler.saveObject("user_details", userDetail);



    }

    String email = "";
    /**
     * Rounded, converted amount set in onCreateView and passed to every Midtrans starter.
     */
    int total ;

    DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
    /**
     * Chooses the processFinish branch for each reply: 1 status, 2 token for the pending update, 4
     * token for details, 5 details, 6 token for the charge, 7 charge result, 10 token for cancel,
     * 11 cancel result.
     */
    int flag = 0;
    /**
     * Fixed size of 100; each caller fills only the first count slots it passes to callSender.
     */
    String[] value = new String[100];
    String[] key = new String[100];

    String show_invoice_button = "";
    /**
     * Parses each reply as JSON and acts on it according to flag. Branches that chain a request
     * set the next flag next to the callSender call. A reply that does not parse is ignored
     * without any message, and the flag stays as it was.
     */
    @Override
    public void processFinish(String output) {
        if(flag == 1) {
            flag = 1;

            try {
                JSONObject mainObject = new JSONObject(output);
                String status = mainObject.getString("status");

                textViewStatus.setText(status);
                // The raw status is shown first, and "va_pending" is then swapped for a readable
                // label.
                if(textViewStatus.getText().toString().matches("va_pending")) {
                    textViewStatus.setText("Waiting for payment");
                }

            } catch (Exception e) {

            }
        } else if(flag == 2) {
            try {
                JSONObject mainObject = new JSONObject(output);
                String token = mainObject.getString("token");

                String[] innerValue = new String[100];
                String[] innerKey = new String[100];

                innerKey[0] = "invoice";
                innerKey[1] = "token";
                innerValue[0] = invoice;
                innerValue[1] = token;

                // Posts the status update with the new token, then asks for the current status so
                // the label shows the result.
                callSender(prefix+"v1/updateTransactionStatusVA",2,innerKey,innerValue);
                flag = 3;
                getTransactionStatus(invoice);

            } catch (Exception e) {

            }

        }  else if(flag == 4) {
            // Step two of the details chain: the token is used to request the transaction details,
            // and flag 5 makes the next reply fill the customer fields.
            try {
                JSONObject mainObject = new JSONObject(output);
                String token = mainObject.getString("token");

                String[] innerValue = new String[100];
                String[] innerKey = new String[100];

                innerKey[0] = "code";
                innerKey[1] = "token";
                innerValue[0] = invoice;
                innerValue[1] = token;

                callSender(prefix+"v1/transactionDetails",2,innerKey,innerValue);
                flag = 5;
            } catch (Exception e) {

            }

        } else if(flag == 5) {
            // The email and phone are stored twice, once for the external payment app and once for
            // the Midtrans customer. If any key is missing, parsing stops at that key and the
            // later fields keep their old values.
            try {
                JSONObject mainObject = new JSONObject(output);
                email_cashlez = mainObject.getString("email");
                phone_cashlez = mainObject.getString("phone_no");

                midtrans_full_name = mainObject.getString("full_name");
                midtrans_email = mainObject.getString("email");
                midtrans_phone_no = mainObject.getString("phone_no");
                midtrans_user_id = mainObject.getString("user_id");
                midtrans_address = mainObject.getString("address");
                midtrans_city = mainObject.getString("city");
                midtrans_country = mainObject.getString("country");
                midtrans_zip_code = mainObject.getString("zip_code");


            } catch (Exception e) {

            }

        } else if(flag == 6) {
            // Reached after showSuccess: the token is used to send the approved transaction id
            // with the invoice and username to the charge endpoint, and flag 7 handles its reply.
            try {
                JSONObject mainObject = new JSONObject(output);
                String token = mainObject.getString("token");

                String[] innerValue = new String[100];
                String[] innerKey = new String[100];

                innerKey[0] = "token";
                innerKey[1] = "username";
                innerKey[2] = "code";
                innerKey[3] = "CASHLEZ_TRANSACTION_ID";
                innerValue[0] = token;
                innerValue[1] = username;
                innerValue[2] = invoice;
                innerValue[3] = CASHLEZ_TRANSACTION_ID;

                flag = 7;
                callSender(prefix+"v1/cashlezCharge",4,innerKey,innerValue);

            } catch (Exception e) {

            }
        } else if(flag == 7) {
            // message and code are read only to check that the reply parses; the status is then
            // refreshed for this invoice.
            try {
                JSONObject mainObject = new JSONObject(output);
                String message = mainObject.getString("message");
                String code = mainObject.getString("code");
                getTransactionStatus(invoice);

            } catch (Exception e) {

            }
        }
        else if(flag == 10) { //cancel transaction
            // Takes the token and sends the cancel request with transid and username, then sets
            // flag 11 so the next reply finishes the cancel.
            flag = 1;

            try {
                JSONObject mainObject = new JSONObject(output);
                token = mainObject.getString("token");

                String[] innerValue = new String[100];
                String[] innerKey = new String[100];

                innerKey[0] = "trans_code";
                innerKey[1] = "token";
                innerKey[2] = "username";
                innerValue[0] = transid;
                innerValue[1] = token;
                innerValue[2] = username;

                callSender(prefix+"v1/transaction/cancel",3,innerKey,innerValue);
                flag = 11;


            } catch (Exception e) {

            }

        }
        else if(flag == 11) {//cancel transaction
            // The server message is shown as a toast when the reply parses; the screen is rebuilt
            // even when it does not.
            try {
                JSONObject mainObject = new JSONObject(output);

                Log.d("fg11", "processFinish: "+mainObject.getString("message"));
                Log.d("fg11", "processFinish: "+transid);
                Log.d("fg11", "processFinish: "+username);

                Toast.makeText(getActivity(), mainObject.getString("message").toString(), Toast.LENGTH_LONG).show();

            } catch (Exception e) {

            }
            // Stops when the fragment is no longer attached, since the fragment manager and
            // activity are needed to rebuild the screen.
            if (getActivity() == null) return;
            Bundle bundle = new Bundle();
            bundle.putString("username", username);
            bundle.putString("userid", userid);
            bundle.putString("url", prefix + "v1/generate-token");
            bundle.putString("prefix", prefix);
            bundle.putString("type", paymenttype);
            bundle.putString("price", itemprice);
            bundle.putString("transactionID", transid);
            bundle.putString("product", itemname);
            bundle.putString("invoice", invoice);
            bundle.putString("due_date", duedate);
            bundle.putString("date", date);
            // The rebuilt fragment gets the same arguments but the status "canceled", so it opens
            // with the "Back to Transaction History" button and no cancel button.
            bundle.putString("status", "canceled");
            bundle.putString("currency",currency);
            bundle.putString("conversion",conversion);
            bundle.putString("show_invoice_button", show_invoice_button);
            bundle.putString("payment_link", payment_link);
            bundle.putString("hashed_value", hashed_value);
            bundle.putString("email", email);
            bundle.putString("phone_no", phone_no);
            bundle.putString("entity_name", entity_name);
            bundle.putString("vt_client_key", midtrans_client_key);
            // The notes pass through Html.fromHtml, so markup is removed and the new screen shows
            // plain text.
            bundle.putString("notes", Html.fromHtml(notes).toString());
            bundle.putString("invoice_url", invoiceUrl);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentFinishTransaction fragment = new FragmentFinishTransaction();
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.content_dashboard, fragment, "Fragment Dashboard");
            fragmentTransaction.commit();

        }
    }

    /**
     * Builds a Payment from the current fields and copies them into the launch intent of the
     * external payment app. If that app is not installed, the launch intent is null and only a
     * toast is shown.
     */
    public void payCashlez(int total) {
        Payment p = new Payment();
        p.setMerchantName(username);
        p.setAmount(total+"");
        p.setDescription("");
        p.setTransactionType("SALE");
        p.setEmailRecipient(email_cashlez);
        p.setHpNoRecipient(phone_cashlez);
        p.setSecretKey(secretKey(clientPrivateKey, serverPublicKey));
        p.setMerchantTransId(invoice);
        p.setMobileUserId(mobileUserID);
        p.setAggregatorId(aggregatorID);
        Log.d("invoice", "payCashlez: "+invoice);
        Log.d("invoice2", "payCashlez: "+p.getMerchantTransId());


        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.cashlez.android.garuda");
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("com.cashlez.android.api.field.MERCHANT_NAME", p.getMerchantName());
            intent.putExtra("com.cashlez.android.api.field.AMOUNT", p.getAmount());
            intent.putExtra("com.cashlez.android.api.field.DESCRIPTION", p.getDescription());
            intent.putExtra("com.cashlez.android.api.field.TRANSACTION_TYPE", p.getTransactionType());
            intent.putExtra("com.cashlez.android.api.field.MERCHANT_TRX_ID", p.getMerchantTransId());
            intent.putExtra("com.cashlez.android.api.field.EMAIL", p.getEmailRecipient());
            intent.putExtra("com.cashlez.android.api.field.NO_HANDPHONE", p.getHpNoRecipient());
            intent.putExtra("com.cashlez.android.api.field.PRODUCT_IMAGE", p.getProductImage());
            intent.putExtra("com.cashlez.android.api.field.SECRETKEY", p.getSecretKey());
            intent.putExtra("com.cashlez.android.api.field.MOBILEUSER_ID", p.getMobileUserId());
            intent.putExtra("com.cashlez.android.api.field.AGGREGATOR_ID", p.getAggregatorId());
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "Cashlez App not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Joins the two keys with a '|' between them, for example "abc" and "xyz" give "abc|xyz".
     */
    public static String secretKey(String privateKey, String serverPublicKey){return privateKey + '|' +serverPublicKey;}


    /**
     * Counts a payment as approved only when RESPONSE_CODE is "000000" and APPROVAL_STATUS starts
     * with "100" or "105". Approval then sets flag 6 and asks for a token, which starts the charge
     * request.
     */
    @Override
    public void showSuccess(String message) {
        String tempAppCode = "0";
        try{
            // An approval status shorter than three characters throws here; tempAppCode then stays
            // "0" and the check fails.
            tempAppCode = APPROVAL_STATUS.substring(0,3);
        } catch (Exception e){

        }
        if (RESPONSE_CODE.matches("000000") && (tempAppCode.matches("100") || tempAppCode.matches("105"))){
            //Success

            button.setText("Continue to Dashboard");
            paymenttype = "tf";
            flag = 6;
            key[0] = "email";
            key[1] = "password";
            value[0] = "sender@mail.example";
            value[1] = "YOUR_PASSWORD";
            try {
                callSender(urlAddress, 2, key, value);
            } catch (Exception e) {
                Log.d("exception", "excp123 "+e);
            }


        }
    }
    /**
     * Only "va", set for pending statuses, and "va_f", set after a pending Midtrans result, change
     * what the main button does.
     */
    String statusButton = "";

    /**
     * Warnings and cancels from the receiver are only logged; flag, status and the button stay as
     * they were.
     */
    @Override
    public void showWarning(String message) {


        Log.d("asd", "showWarning: "+message);
    }

    @Override
    public void showCancel(String message) {
        Log.d("asd", "showCancel: "+message);

    }
}
