/*
 * Runs the final registration step for an affiliate. It loads the user's saved bank, identity, tax
 * and marriage data into a form, lets the user pick profile, identity and tax images, and can also
 * set up loyalty and mall store accounts whose subdomains are checked with the server first. Each
 * Sender it starts reports back to processFinish, and the int field flag records which reply is
 * awaited, so each branch parses its reply, moves flag on and fires the next request. Most
 * exchanges first get a token from urlAddress using the shared key/value pair, then call an
 * endpoint under prefix with it. A successful submit rebuilds the login session and opens
 * Dashboard, and a lost submit reply can be retried through checkUserStatus.
 */
package id.compro.compass.Affiliate;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.iceteck.silicompressorr.SiliCompressor;

import id.compro.compass.Dashboard;
import id.compro.compass.R;
import id.compro.compass.Sender;
import id.compro.compass.UserSessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements Sender.AsyncR so one callback receives the replies of every request made here. The
 * flag values 0, 1, 3, 4, 19, 20, 30, 31, 40 and 41 each name the reply being waited for, and
 * processFinish picks its branch by that value alone.
 */
public class FragmentFinishRegis extends Fragment implements Sender.AsyncR {
    /**
     * Root of the inflated layout, kept in a field so the TextWatchers can look up the preview
     * TextViews inside it long after onCreateView returns.
     */
    View InputFragmentView;
    /**
     * Credentials and store details for the two optional store accounts. They are validated only
     * when the matching registered flag is "0", but their text, empty or not, is always placed in
     * payload slots 22 to 31 on submit.
     */
    TextInputEditText registrantUsernameLoyalty, registrantPasswordLoyalty, registrantCPasswordLoyalty, registrantStoreLoyalty,
            registrantDomainLoyalty, registrantEmailLoyalty, registrantUsernameMall, registrantPasswordMall, registrantCPasswordMall,
            registrantStoreMall, registrantDomainMall, registrantEmailMall;
    /**
     * Position 0 means no tax number; positions 1 to 3 map to the codes used by
     * populatedSpinnerNPWPOwnerShip and by the submit branches.
     */
    Spinner spinnerNPWPOwnership;
    RadioGroup radioGroupStatus = null;
    RadioButton radioSingle = null, radioMarried = null;
    /**
     * Reference to this fragment for the anonymous click listeners, where this would name the
     * listener rather than the Sender callback.
     */
    FragmentFinishRegis thisClass;
    /**
     * Filled from the fragment arguments. The two is_compro_ values are compared with "0" to
     * decide whether a store section is shown and validated, urlAddress receives the first request
     * of each exchange, and prefix is put in front of every other endpoint path.
     */
    String username, email, phone, userid, prefix, is_compro_loyalty_registered, is_compro_mall_registered, urlAddress;

    EditText editTextBranch, editTextAccountNo, editTextAccountName, editTextBod, editTextIdentityNo, editTextNPWPName,
            editTextNPWPNo;
    DatePickerDialog datePickerDialog;
    LinearLayout cardViewNPWPImage;
    TextInputLayout cardViewNPWPName, cardViewNPWPNumber;
    TextView textViewNPWPTitle;
    Button button;
    ImageView imageUpload, imageIdentity, imageNPWP;
    /**
     * Set to 1 only after the server reported the current subdomain as available. Any edit or new
     * check of that domain resets it.
     */
    int flagDomainLoyalty = 0, flagDomainMall = 0;
    /**
     * Shared request slots: indices 0 and 1 hold the key/value pair set in onCreateView and again
     * in checkUserStatus, and every token request here passes a count of 2 with these same arrays.
     */
    String value[] = new String[100];
    String key[] = new String[100];
    /**
     * Holds the token from the latest reply that carried one; each branch overwrites it before
     * using it in the next request.
     */
    String token = "";
    String TAG = "FIN REGIS";
    /**
     * Scratch buffers for populatedSpinner, indexed in the same order as the JSON arrays it reads.
     */
    String ID[] = new String[1000], Name[] = new String[1000];
    /**
     * Starts at 0, so the reply to the request sent at the end of onCreateView is handled by the
     * branch that loads the saved form data.
     */
    int flag = 0;
    /**
     * Each becomes 1 only in onActivityResult after the user picks a new image, decides whether
     * that image is re-encoded on submit, and is sent to the server as "0" or "1".
     */
    int isProfilePictureChange = 0, isKTPChange = 0, isNPWPChange = 0;
    /**
     * Records which ImageView started the gallery pick: 1 profile, 2 identity, 3 tax. All three
     * picks share request code 1, so this value is the only way onActivityResult knows where the
     * image belongs.
     */
    int imgChooser = 0;
    /**
     * URI strings of the picked images, read back by SiliCompressor when the images are encoded on
     * submit.
     */
    String imageUploadUri = "", imageIdentityUri = "", imageNPWPUri = "";
    /**
     * Bank ids in the same order as the bank spinner's entries, so the spinner position picks the
     * id to send.
     */
    String SpinnerBankID[] = new String[1000];

    /**
     * Sent with requestPermissions and checked again in onRequestPermissionsResult to recognise
     * this fragment's own request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;


    /**
     * Reads the arguments, binds the views, wires every listener, sends the first token request
     * with flag 0, and on API 23 or later asks for storage permission if it is missing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        InputFragmentView = inflater.inflate(R.layout.fragment_finish_regis, container, false);

        // The arguments must be set. The two registered flags are called with matches below, so a
        // missing one throws at that point.
        username = getArguments().getString("username");
        email = getArguments().getString("email");
        phone = getArguments().getString("phone");
        userid = getArguments().getString("userid");
        thisClass = this;
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");
        is_compro_loyalty_registered = getArguments().getString("is_compro_loyalty_registered");
        is_compro_mall_registered = getArguments().getString("is_compro_mall_registered");
        Log.d(TAG, "compromall_registered: "+is_compro_mall_registered);
        Log.d(TAG, "is_compro_loyalty_registered: "+is_compro_loyalty_registered);

        button = (Button) InputFragmentView.findViewById(R.id.btn_login);
        radioGroupStatus = (RadioGroup) InputFragmentView.findViewById(R.id.radio_group_status);
        radioSingle = (RadioButton) InputFragmentView.findViewById(R.id.radio_single);
        radioMarried = (RadioButton) InputFragmentView.findViewById(R.id.radio_married);

        imageUpload = (ImageView) InputFragmentView.findViewById(R.id.image_upload);
        imageIdentity = (ImageView) InputFragmentView.findViewById(R.id.image_identity);
        imageNPWP = (ImageView) InputFragmentView.findViewById(R.id.image_npwp);
        editTextBod = (EditText) InputFragmentView.findViewById(R.id.input_bod);
        editTextIdentityNo = (EditText) InputFragmentView.findViewById(R.id.identity_no);
        editTextBranch = (EditText) InputFragmentView.findViewById(R.id.input_bank_branch);
        editTextAccountNo = (EditText) InputFragmentView.findViewById(R.id.input_account_number);
        editTextAccountName = (EditText) InputFragmentView.findViewById(R.id.input_account_name);
        editTextIdentityNo = (EditText) InputFragmentView.findViewById(R.id.input_identity_no);
        editTextNPWPName = (EditText) InputFragmentView.findViewById(R.id.input_NPWP_name);
        editTextNPWPNo = (EditText) InputFragmentView.findViewById(R.id.input_NPWP_no);

        cardViewNPWPName = (TextInputLayout) InputFragmentView.findViewById(R.id.card_npwp_name);
        cardViewNPWPNumber = (TextInputLayout) InputFragmentView.findViewById(R.id.card_npwp_no);
        cardViewNPWPImage = (LinearLayout) InputFragmentView.findViewById(R.id.card_npwp_image);
        textViewNPWPTitle = (TextView) InputFragmentView.findViewById(R.id.card_npwp_image_title);


        registrantUsernameLoyalty = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username_loyalty);
        registrantPasswordLoyalty = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_password_loyalty);
        registrantCPasswordLoyalty = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_cpassword_loyalty);
        registrantStoreLoyalty = (TextInputEditText) InputFragmentView.findViewById(R.id.input_store_name_loyalty);
        registrantDomainLoyalty = (TextInputEditText) InputFragmentView.findViewById(R.id.input_domain_loyalty);
        registrantEmailLoyalty = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_email_loyalty);

        registrantUsernameMall = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_username_mall);
        registrantPasswordMall = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_password_mall);
        registrantCPasswordMall = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_cpassword_mall);
        registrantStoreMall = (TextInputEditText) InputFragmentView.findViewById(R.id.input_store_name_mall);
        registrantDomainMall = (TextInputEditText) InputFragmentView.findViewById(R.id.input_domain_mall);
        registrantEmailMall = (TextInputEditText) InputFragmentView.findViewById(R.id.input_register_email_mall);

        spinnerNPWPOwnership = (Spinner) getActivity().findViewById(R.id.input_NPWP_ownership);

        // Clears any earlier error on the birth date field and opens the date picker whenever the
        // field gains focus.
        editTextBod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                editTextBod.setError(null);
                if(b == true){
                    // calender class's instance and get current date , month and year from calender
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                    // date picker dialog
                    datePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // set day of month , month and year value in the edit text
                                    editTextBod.setText(year + "-"
                                            + (monthOfYear + 1) + "-" + dayOfMonth);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        // A tap on an unfocused EditText only gives it focus, which the listener above handles;
        // this click listener covers taps made while the field already has focus.
        editTextBod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextBod.setError(null);

                        // calender class's instance and get current date , month and year from calender
                        final Calendar c = Calendar.getInstance();
                        int mYear = c.get(Calendar.YEAR); // current year
                        int mMonth = c.get(Calendar.MONTH); // current month
                        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                        // date picker dialog
                        datePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // set day of month , month and year value in the edit text
                                        editTextBod.setText(year + "-"
                                                + (monthOfYear + 1) + "-" + dayOfMonth);

                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.show();
            }
        });


        Button btnValidateLoyalty = (Button) InputFragmentView.findViewById(R.id.btn_validate_domain_loyalty);

        btnValidateLoyalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty subdomain is refused at once and no request is made.
                if (registrantDomainLoyalty.getText().length() < 1)
                    Toast.makeText(getActivity(), "Domain must be filled", Toast.LENGTH_LONG).show();
                else {
                    // Sets flag to 19 and requests a token with the shared pair; the flag 19
                    // branch then uses that token to send the real loyalty domain check.
                    flag = 19;
                    new Sender(getActivity(), urlAddress, 2, key, value, thisClass).execute();
                    flag = 19;
                }
            }
        });

        //-------------------MALL-------------------------------//

        Button btnValidateMall = (Button) InputFragmentView.findViewById(R.id.btn_validate_domain_mall);
        View.OnClickListener validateDomainMall = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the loyalty button: nothing is sent for an empty mall subdomain.
                if (registrantDomainMall.getText().length() < 1)
                    Toast.makeText(getActivity(), "Domain must be filled", Toast.LENGTH_LONG).show();
                else {
                    // Flag 30 routes the token reply to the branch that sends the mall domain
                    // check.
                    flag = 30;
                    new Sender(getActivity(), urlAddress, 2, key, value, thisClass).execute();
                    flag = 30;
                }
            }
        };

        btnValidateMall.setOnClickListener(validateDomainMall);

        // Any edit to the loyalty subdomain drops its validated mark, so the save checks ask for a
        // fresh validation after every change.
        registrantDomainLoyalty.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                flagDomainLoyalty = 0;
                TextView urlComproLoyalty = (TextView) InputFragmentView.findViewById(R.id.membership_URL);
                // Shows the full store address built from the typed subdomain, updated on each
                // keystroke.
                urlComproLoyalty.setText("https://"+registrantDomainLoyalty.getText()+".loyalty.example");
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        registrantDomainMall.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same reset for the mall subdomain: editing it invalidates the last successful
                // check.
                flagDomainMall = 0;
                TextView urlComproMall = (TextView) InputFragmentView.findViewById(R.id.mall_URL);
                urlComproMall.setText("https://"+registrantDomainMall.getText()+".shop.example");
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        CardView loyaltyInformaiotnCard = InputFragmentView.findViewById(R.id.card_loyalty_information);

        // The loyalty card is made visible only when the user has no loyalty store yet, the same
        // "0" test that turns on the loyalty checks in the save handler.
        if(is_compro_loyalty_registered.matches("0")){
            loyaltyInformaiotnCard.setVisibility(View.VISIBLE);
        }


        CardView mallInformationCard = InputFragmentView.findViewById(R.id.card_mall_information);

        // The mall card follows the same rule, based on is_compro_mall_registered.
        if(is_compro_mall_registered.matches("0")){
            mallInformationCard.setVisibility(View.VISIBLE);
        }

        //-------------------------------GO------------------------//
        key[0] = "email";
        // Indices 0 and 1 of the shared arrays form the pair sent with every token request made
        // through key and value.
        key[1] = "password";
        value[0] = "account@mail.example";
        value[1] = "YOUR_PASSWORD";

        // First request of the screen; with flag still 0, its reply supplies the token used to
        // load the saved form data.
        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();

        // Attaches the submit and image-pick handlers only after all fields above are bound, since
        // both read those fields.
        btnSaveOnclick();
        imageUploadClickInit();

        // Runtime permission checks are needed only from API 23, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!checkPermission()) {
                Log.d("req", "request permission: ");
                requestPermission();
            }

        return InputFragmentView;
    }

    /**
     * Validates every field in one pass, marking each failing field instead of stopping at the
     * first one, and starts the submit only when nothing failed.
     */
    public void btnSaveOnclick() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int flagForMessage = 0;
                // matches("") is true only for empty text, so a value made only of spaces passes
                // this check.
                if (editTextBranch.getText().toString().matches("")) {
                    editTextBranch.setError("Must be filled");
                    // Several failing checks call requestFocus; the last one to run keeps the
                    // focus.
                    editTextBranch.requestFocus();
                    flagForMessage = 1;
                }
                if (editTextAccountNo.getText().toString().matches("")) {
                    editTextAccountNo.setError("Must be filled");
                    editTextAccountNo.requestFocus();
                    flagForMessage = 1;
                }
                if (editTextAccountName.getText().toString().matches("")) {
                    editTextAccountName.setError("Must be filled");
                    editTextAccountName.requestFocus();
                    flagForMessage = 1;
                }
                if (editTextBod.getText().toString().matches("")) {
                    editTextBod.setError("Must be filled");
                    flagForMessage = 1;
                }
                if (editTextIdentityNo.getText().toString().matches("")) {
                    editTextIdentityNo.setError("Must be filled");
                    flagForMessage = 1;
                }
                // NPWP fields are only required when an ownership is chosen
                if (spinnerNPWPOwnership.getSelectedItemPosition() != 0) {
                    if (editTextNPWPName.getText().toString().matches("")) {
                        editTextNPWPName.setError("Must be filled");
                        flagForMessage = 1;
                    }
                    if (editTextNPWPNo.getText().toString().matches("")) {
                        editTextNPWPNo.setError("Must be filled");
                        flagForMessage = 1;
                    }
                }

                // The loyalty fields are checked only when the user has no loyalty store yet;
                // otherwise they stay hidden and unchecked.
                if (is_compro_loyalty_registered.matches("0")) {
                    //-------------------------------LOYALTY--------------------------------//

                    if (registrantUsernameLoyalty.getText().toString().length() == 0) {
                        registrantUsernameLoyalty.setError("Username must be filled");
                        registrantUsernameLoyalty.requestFocus();
                        flagForMessage = 1;
                    } else if (registrantUsernameLoyalty.getText().toString().length() < 6) {
                        registrantUsernameLoyalty.setError("Minimum username length is 6");
                        registrantUsernameLoyalty.requestFocus();
                        flagForMessage = 1;
                    }

                    if (registrantEmailLoyalty.getText().toString().length() == 0) {
                        registrantEmailLoyalty.setError("Email must be filled");
                        registrantEmailLoyalty.requestFocus();
                        flagForMessage = 1;
                    }

                    Log.d(TAG, "onClick: lennn " + registrantPasswordLoyalty.getText().toString().length());

                    // An empty password gets its own error here; the length rule below skips empty
                    // text so the two errors never overlap.
                    if (registrantPasswordLoyalty.getText().toString().length() == 0) {
                        registrantPasswordLoyalty.setError("Password must be filled");
                        registrantPasswordLoyalty.requestFocus();
                        flagForMessage = 1;
                    }

                    // For example "abc" fails on length; the confirm field is then not compared,
                    // because the mismatch check is the else branch of this test.
                    if (registrantPasswordLoyalty.getText().toString().length() < 6 && !registrantPasswordLoyalty.getText().toString().matches("")) {
                        registrantPasswordLoyalty.setError("Minimum password length is 6 ");
                        registrantPasswordLoyalty.requestFocus();
                        flagForMessage = 1;
                    }

                    else if(!registrantCPasswordLoyalty.getText().toString().equals(registrantPasswordLoyalty.getText().toString())){
                        registrantCPasswordLoyalty.setError("Confirm password must be the same with password");
                        registrantCPasswordLoyalty.requestFocus();
                        flagForMessage = 1;
                    }

                    if (registrantStoreLoyalty.getText().toString().matches("")) {
                        registrantStoreLoyalty.setError("Must be filled");
                        registrantStoreLoyalty.requestFocus();
                        flagForMessage = 1;
                    }
                    // A filled subdomain still fails until the server reported it as available and
                    // it has not been edited since.
                    if (registrantDomainLoyalty.getText().toString().matches("")) {
                        registrantDomainLoyalty.setError("Must be filled");
                        flagForMessage = 1;
                    } else if (flagDomainLoyalty == 0) {
                        registrantDomainLoyalty.setError("Must be validated");
                        flagForMessage = 1;
                    }
                }

                // The mall fields use the same rules, applied only when the user has no mall store
                // yet.
                if (is_compro_mall_registered.matches("0")) {

                    //-------------------------------MALL--------------------------------//

                    if (registrantUsernameMall.getText().toString().length() == 0) {
                        registrantUsernameMall.setError("Username must be filled");
                        registrantUsernameMall.requestFocus();
                        flagForMessage = 1;
                    } else if (registrantUsernameMall.getText().toString().length() < 6) {
                        registrantUsernameMall.setError("Minimum username length is 6");
                        registrantUsernameMall.requestFocus();
                        flagForMessage = 1;
                    }

                    if (registrantEmailMall.getText().toString().length() == 0) {
                        registrantEmailMall.setError("Email must be filled");
                        registrantEmailMall.requestFocus();
                        flagForMessage = 1;
                    }


                    Log.d(TAG, "onClick: lennn " + registrantPasswordMall.getText().toString().length());

                    if (registrantPasswordMall.getText().toString().length() == 0) {
                        registrantPasswordMall.setError("Password must be filled");
                        registrantPasswordMall.requestFocus();
                        flagForMessage = 1;
                    }

                    if (registrantPasswordMall.getText().toString().length() < 6 && !registrantPasswordMall.getText().toString().matches("")) {
                        registrantPasswordMall.setError("Minimum password length is 6 ");
                        registrantPasswordMall.requestFocus();
                        flagForMessage = 1;
                    }

                    else if(!registrantCPasswordMall.getText().toString().equals(registrantPasswordMall.getText().toString())){
                        registrantCPasswordMall.setError("Confirm password must be the same with password");
                        registrantCPasswordMall.requestFocus();
                        flagForMessage = 1;
                    }

                    if (registrantStoreMall.getText().toString().matches("")) {
                        registrantStoreMall.setError("Must be filled");
                        registrantStoreMall.requestFocus();
                        flagForMessage = 1;
                    }
                    if (registrantDomainMall.getText().toString().matches("")) {
                        registrantDomainMall.setError("Must be filled");
                        flagForMessage = 1;
                    } else if (flagDomainMall == 0) {
                        registrantDomainMall.setError("Must be validated");
                        flagForMessage = 1;

                    }

                }
                // One toast sums up all failures; the per-field errors set above show which fields
                // need attention.
                if (flagForMessage == 1) {
                    Toast.makeText(getActivity(), "Please complete all the data before register", Toast.LENGTH_LONG).show();

                } else {
                    // Requests a token with the shared pair, then sets flag to 3 so the flag 3
                    // branch uses that token to send the whole form.
                    callSender(urlAddress, 2, key, value);
                    flag = 3;
                }
            }
        });
    }

    /**
     * Each of the three images opens the gallery with request code 1 and stores in imgChooser
     * which view asked, so onActivityResult can place the result.
     */
    public void imageUploadClickInit() {
        imageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 1);
                imgChooser = 1;
            }
        });
        imageIdentity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 1);
                imgChooser = 2;
            }
        });
        imageNPWP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 1);
                imgChooser = 3;
            }
        });
    }

    /**
     * Lowercases everything, then uppercases the first letter after the start, a space, a period
     * or an apostrophe. "NEW.YORK bank" becomes "New.York Bank"; "1ST bank" becomes "1St Bank",
     * because the digit does not count as the first letter.
     */
    public static String capitalizeString(String str) {
        char[] ch = str.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < ch.length; i++) {
            if (!found && Character.isLetter(ch[i])) {
                ch[i] = Character.toUpperCase(ch[i]);
                found = true;
            } else if (Character.isWhitespace(ch[i]) || ch[i] == '.' || ch[i] == '\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(ch);
    }

    /**
     * Four-argument form, used for token requests and for the plain data calls.
     */
    public void callSender(String url, int count, String[] key, String[] value) {
        Sender sender = new Sender(getActivity(), url, count, key, value, this);
        sender.execute();
    }

    /**
     * Five-argument form, which also passes a page value to Sender; the submit uses it with
     * "incomplete_page".
     */
    public void callSender(String url, int count, String[] key, String[] value, String page) {
        Sender sender = new Sender(getActivity(), url, count, key, value, this, page);
        sender.execute();
    }

    /**
     * Dispatches on flag. A branch sets the next flag value and starts the next request, so the
     * following reply reaches the right branch.
     */
    @Override
    public void processFinish(String output) {
        if (flag == 0) {
            // Flag moves to 1 before the data request starts, so its reply is read as saved form
            // data.
            flag = 1;
            try {
                JSONObject firstdata = new JSONObject(output);
                token = firstdata.getString("token");
                // Only the first two of the 100 slots are filled, matching the count of 2 passed
                // below.
                String[] valueForUserProfileStatus = new String[100];
                String[] keyForUserProfileStatus = new String[100];
                keyForUserProfileStatus[0] = "username";
                keyForUserProfileStatus[1] = "token";
                valueForUserProfileStatus[0] = username;
                valueForUserProfileStatus[1] = token;
                callSender(prefix + "v1/getRegisFinishData", 2, keyForUserProfileStatus, valueForUserProfileStatus);



            } catch (Exception ex) {

            }
        } else if (flag == 1) {
            // Reads the saved registration data. A JSON null is read back by getString as the text
            // "null", which each check below turns into an empty string so the fields show
            // nothing.
            try {
                JSONObject firstdata = new JSONObject(output);
                String idtype = firstdata.getString("id_type");
                if (idtype.matches("null"))
                    idtype = "";
                String idno = firstdata.getString("id_no");
                if (idno.matches("null"))
                    idno = "";
                String birthdate = firstdata.getString("birth_date");
                if (birthdate.matches("null"))
                    birthdate = "";
                String marriagestatus = firstdata.getString("marriage_status");
                if (marriagestatus.matches("null"))
                    marriagestatus = "";
                String bankid = firstdata.getString("bank_id");
                if (bankid.matches("null"))
                    bankid = "";
                String bankbranch = firstdata.getString("bank_branch");
                if (bankbranch.matches("null"))
                    bankbranch = "";
                String accountno = firstdata.getString("account_no");
                if (accountno.matches("null"))
                    accountno = "";
                String accountname = firstdata.getString("account_name");
                if (accountname.matches("null"))
                    accountname = "";
                String taxnoatn = firstdata.getString("tax_ownership");
                if (taxnoatn.matches("null"))
                    taxnoatn = "";
                String taxname = firstdata.getString("tax_name");
                if (taxname.matches("null"))
                    taxname = "";
                String taxno = firstdata.getString("tax_no");
                if (taxno.matches("null"))
                    taxno = "";
                // Writes the saved values into the fields; empty strings leave a field blank and
                // fail the save checks until filled.
                editTextBranch.setText(bankbranch);
                editTextAccountNo.setText(accountno);
                editTextAccountName.setText(accountname);
                editTextBod.setText(birthdate);
                editTextIdentityNo.setText(idno);
                editTextNPWPName.setText(taxname);
                editTextNPWPNo.setText(taxno);

                /* Marriage Status*/
                if (marriagestatus.matches("single"))
                    radioSingle.setChecked(true);
                else if (marriagestatus.matches("married"))
                    radioMarried.setChecked(true);
                else
                    radioSingle.setChecked(true);

                // Each image is downloaded only when a file name is stored. The profile picture
                // comes from a public path keyed by its name alone; the identity and tax images
                // come from a path that also includes the username.
                String avatar = firstdata.getString("profile_picture");
                if (!avatar.matches("null"))
                    new DownloadImage("https://api.service.example/v1/getPublicImage/" + avatar, imageUpload).execute();
                String idimage = firstdata.getString("id_image");
                if (idimage.matches("null"))
                    idimage = "";
                else
                    new DownloadImage("https://api.service.example/v1/getImage/" + username + "/" + idimage, imageIdentity).execute();
                String taxnoimage = firstdata.getString("tax_no_image");
                if (!taxnoimage.matches("null"))
                    new DownloadImage("https://api.service.example/v1/getImage/" + username + "/" + taxnoimage, imageNPWP).execute();

                // Fills both fixed spinners and preselects the saved codes; an empty or unknown
                // code selects the first entry.
                populatedSpinnerIdentityType(idtype);
                populatedSpinnerNPWPOwnerShip(taxnoatn);
                // Shows the tax name, number and image views only while an ownership other than
                // position 0 is chosen, matching the save rule that asks for those fields only in
                // that case.
                spinnerNPWPOwnership.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (spinnerNPWPOwnership.getSelectedItemPosition() == 0) {
                            cardViewNPWPImage.setVisibility(View.GONE);
                            cardViewNPWPNumber.setVisibility(View.GONE);
                            cardViewNPWPName.setVisibility(View.GONE);
                            textViewNPWPTitle.setVisibility(View.GONE);

                        } else {
                            cardViewNPWPImage.setVisibility(View.VISIBLE);
                            cardViewNPWPNumber.setVisibility(View.VISIBLE);
                            cardViewNPWPName.setVisibility(View.VISIBLE);
                            textViewNPWPTitle.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // The id and name arrays are read in parallel, index by index; the saved bank id
                // picks the initial entry, and the last argument of 1 also fills SpinnerBankID.
                JSONArray spinnerbankid = firstdata.getJSONArray("spinnerbankid");
                JSONArray spinnerbankname = firstdata.getJSONArray("spinnerbankname");
                populatedSpinner(spinnerbankid, spinnerbankname, (Spinner) getActivity().findViewById(R.id.input_bank_name), "Choose Province...", bankid, 1);


            } catch (Exception ex) {
                // Any missing key or parse error stops filling at that point and is only logged,
                // so part of the form may stay empty.
                Log.d(TAG, "Exception: " + ex);
            }


        } else if (flag == 3) {
            // Flag moves to 4 before the submit starts, so the reply of finishRegis is handled by
            // the result branch.
            flag = 4;
            String[] valueForUserProfileStatus = new String[100];
            String[] keyForUserProfileStatus = new String[100];

            try {
                JSONObject firstdata = new JSONObject(output);
                token = firstdata.getString("token");

                // Reads the form at the moment the token reply arrives, not when the button was
                // pressed.
                String bankbranch = editTextBranch.getText().toString(); //Branch Name
                String accountNumber = editTextAccountNo.getText().toString(); //Account Number
                String accountOwnerName = editTextAccountName.getText().toString(); //Account Owner Name
                String birthDate = editTextBod.getText().toString(); //Bod
                String identityNo = editTextIdentityNo.getText().toString(); //Identity No
                String npwpName = editTextNPWPName.getText().toString(); //NPWP Name
                String npwpNo = editTextNPWPNo.getText().toString(); //NPWP No

                String store_name_loyalty = registrantStoreLoyalty.getText().toString();
                String username_loyalty = registrantUsernameLoyalty.getText().toString();
                String password_loyalty = registrantPasswordLoyalty.getText().toString();
                String email_loyalty = registrantEmailLoyalty.getText().toString();
                String subdomain_loyalty = registrantDomainLoyalty.getText().toString();

                String store_name_mall = registrantStoreMall.getText().toString();
                String username_mall = registrantUsernameMall.getText().toString();
                String password_mall = registrantPasswordMall.getText().toString();
                String email_mall = registrantEmailMall.getText().toString();
                String subdomain_mall = registrantDomainMall.getText().toString();

                //-----------------Bank Name Spinner-------------------------//
                Spinner spinner = (Spinner) getActivity().findViewById(R.id.input_bank_name);
                // The spinner position indexes SpinnerBankID, which populatedSpinner filled in the
                // same order as the bank names.
                String bankId = SpinnerBankID[spinner.getSelectedItemPosition()];

                //---------------------------------------------------------//
                Spinner spinnerType = (Spinner) getActivity().findViewById(R.id.input_identity_type);
                // The identity spinner labels are the codes themselves, so the shown text is sent
                // as the id type.
                String identity_type = spinnerType.getSelectedItem().toString();

                //-----------------------NPWP ownership---------------------------//
                spinnerNPWPOwnership = (Spinner) getActivity().findViewById(R.id.input_NPWP_ownership);

                // Turns the spinner position into the code the server stores; position 0 sends
                // "0", meaning no tax number.
                String npwp_ownership = "0";
                if (spinnerNPWPOwnership.getSelectedItemPosition() == 0) {
                    npwp_ownership = "0";
                } else if (spinnerNPWPOwnership.getSelectedItemPosition() == 1) {
                    npwp_ownership = "pribadi";
                } else if (spinnerNPWPOwnership.getSelectedItemPosition() == 2) {
                    npwp_ownership = "orang_tua";
                } else {
                    npwp_ownership = "pasangan";
                }


                //---------------------------------------------------------//
                String marriage_status = "";
                // Anything other than the single button checked is sent as "married".
                if (radioSingle.isChecked())
                    marriage_status = "single";
                else
                    marriage_status = "married";

                // Encoded only when a new profile image was picked. SiliCompressor reads the
                // picked URI; if that throws IOException, the bitmap shown in the view is used.
                // The result is written as JPEG at quality 100 and Base64 DEFAULT, which inserts
                // line breaks.
                String profileBase64 = "";
                if (isProfilePictureChange == 1) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    Bitmap imageOutput = null;
                    try {
                        imageOutput = SiliCompressor.with(getActivity()).getCompressBitmap(imageUploadUri);
                    } catch (IOException io) {
                        imageOutput = ((BitmapDrawable) imageUpload.getDrawable()).getBitmap();
                    }
                    imageOutput.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    profileBase64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                }

                // Same encoding for the identity image, controlled by isKTPChange.
                String ktpBase64 = "";
                if (isKTPChange == 1) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    Bitmap imageOutput = null;
                    try {
                        imageOutput = SiliCompressor.with(getActivity()).getCompressBitmap(imageIdentityUri);
                    } catch (IOException io) {
                        imageOutput = ((BitmapDrawable) imageIdentity.getDrawable()).getBitmap();
                    }
                    imageOutput.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    ktpBase64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                }

                // Same encoding for the tax image, controlled by isNPWPChange.
                String npwpBase64 = "";
                if (isNPWPChange == 1) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    Bitmap imageOutput = null;
                    try {
                        imageOutput = SiliCompressor.with(getActivity()).getCompressBitmap(imageNPWPUri);
                    } catch (IOException io) {
                        imageOutput = ((BitmapDrawable) imageNPWP.getDrawable()).getBitmap();
                    }
                    imageOutput.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    npwpBase64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                }

                // Keys and values are paired by index: key[i] goes with value[i], for indices 0 to
                // 31.
                keyForUserProfileStatus[0] = "token";
                keyForUserProfileStatus[1] = "username";
                keyForUserProfileStatus[2] = "bank_id";
                keyForUserProfileStatus[3] = "bank_branch";
                keyForUserProfileStatus[4] = "account_no";
                keyForUserProfileStatus[5] = "account_name";
                keyForUserProfileStatus[6] = "birth_date";
                keyForUserProfileStatus[7] = "marriage_status";
                keyForUserProfileStatus[8] = "id_type";
                keyForUserProfileStatus[9] = "id_no";
                keyForUserProfileStatus[10] = "tax_ownership";
                keyForUserProfileStatus[11] = "tax_name";
                keyForUserProfileStatus[12] = "tax_no";
                keyForUserProfileStatus[13] = "tax_no_image";
                keyForUserProfileStatus[14] = "id_image";
                keyForUserProfileStatus[15] = "profile_picture";
                keyForUserProfileStatus[16] = "profileChange";
                keyForUserProfileStatus[17] = "ktpChange";
                keyForUserProfileStatus[18] = "npwpChange";
                keyForUserProfileStatus[19] = "profileImage";
                keyForUserProfileStatus[20] = "ktpImage";
                keyForUserProfileStatus[21] = "npwpImage";

                keyForUserProfileStatus[22] = "compro_loyalty_name";
                keyForUserProfileStatus[23] = "compro_loyalty_username";
                keyForUserProfileStatus[24] = "compro_loyalty_password";
                keyForUserProfileStatus[25] = "compro_loyalty_email";
                keyForUserProfileStatus[26] = "compro_loyalty_subdomain";

                keyForUserProfileStatus[27] = "compro_mall_name";
                keyForUserProfileStatus[28] = "compro_mall_username";
                keyForUserProfileStatus[29] = "compro_mall_password";
                keyForUserProfileStatus[30] = "compro_mall_email";
                keyForUserProfileStatus[31] = "compro_mall_subdomain";

                valueForUserProfileStatus[0] = token;
                valueForUserProfileStatus[1] = username;
                valueForUserProfileStatus[2] = bankId;
                valueForUserProfileStatus[3] = bankbranch;
                valueForUserProfileStatus[4] = accountNumber;
                valueForUserProfileStatus[5] = accountOwnerName;
                valueForUserProfileStatus[6] = birthDate;
                valueForUserProfileStatus[7] = marriage_status;
                valueForUserProfileStatus[8] = identity_type;
                valueForUserProfileStatus[9] = identityNo;
                valueForUserProfileStatus[10] = npwp_ownership;
                valueForUserProfileStatus[11] = npwpName;
                valueForUserProfileStatus[12] = npwpNo;
                // Fixed file names are sent in slots 13 to 15; the image data itself travels in
                // slots 19 to 21, filled only for images that changed.
                valueForUserProfileStatus[13] = "test.jpg";
                valueForUserProfileStatus[14] = "id.jpg";
                valueForUserProfileStatus[15] = "prof.jpg";
                // The change markers become "0" or "1" and tell the server which of slots 19 to 21
                // carry data.
                valueForUserProfileStatus[16] = "" + isProfilePictureChange;
                valueForUserProfileStatus[17] = "" + isKTPChange;
                valueForUserProfileStatus[18] = "" + isNPWPChange;
                valueForUserProfileStatus[19] = profileBase64;
                valueForUserProfileStatus[20] = "" + ktpBase64;
                valueForUserProfileStatus[21] = "" + npwpBase64;

                valueForUserProfileStatus[22] = store_name_loyalty;
                valueForUserProfileStatus[23] = username_loyalty;
                valueForUserProfileStatus[24] = password_loyalty;
                valueForUserProfileStatus[25] = email_loyalty;
                valueForUserProfileStatus[26] = subdomain_loyalty;

                valueForUserProfileStatus[27] = store_name_mall;
                valueForUserProfileStatus[28] = username_mall;
                valueForUserProfileStatus[29] = password_mall;
                valueForUserProfileStatus[30] = email_mall;
                valueForUserProfileStatus[31] = subdomain_mall;

                Log.d(TAG, "processFinish: " + subdomain_loyalty);
                Log.d(TAG, "isProfilePictureChange : " + isProfilePictureChange);

                // Sends all 32 pairs, matching the count argument.
                callSender(prefix + "v1/finishRegis", 32, keyForUserProfileStatus, valueForUserProfileStatus, "incomplete_page");
            } catch (Exception ex) {

            }
        } else if (flag == 4) {
            // A null reply means no answer came back; the dialog offers a retry through
            // checkUserStatus, which first asks the server whether the profile was already saved.
            if (output == null) {
                Log.d(TAG, "processFinish: ternyata null");
                new AlertDialog.Builder(getContext())
                        .setTitle("Failed to get data from server")
                        .setMessage("Try again?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                checkUserStatus();
                            }
                        })

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show()
                        .setCancelable(false);
            } else {

                try {
                    JSONObject firstdata = new JSONObject(output);
                    // The server message is always shown; only the exact text "Updated" counts as
                    // success.
                    String message = firstdata.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    if (message.matches("Updated")) {
                        // Logs out the old session and creates a new one with profile status
                        // "completed", taking member type, city and name from Dashboard's static
                        // fields.
                        UserSessionManager session = new UserSessionManager(getContext());
                        session.logoutUser();
                        Intent myIntent = new Intent(getActivity(), Dashboard.class);
                        myIntent.putExtra("username", username);
                        myIntent.putExtra("userid", userid);
                        myIntent.putExtra("email", email);
                        myIntent.putExtra("phone", phone);
                        myIntent.putExtra("profile_status", "completed");
                        myIntent.putExtra("isnotif", "0");
                        session.createUserLoginSession(username, email, userid, phone, "completed", "1", Dashboard.member_type, Dashboard.city, Dashboard.fullname, "1");
                        startActivity(myIntent);
                        // Finishing the host activity removes this form from the back stack once
                        // Dashboard has started.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    Log.d("JSONException", e.toString());
                }
                // No branch handles 99, so any later reply is ignored.
                flag = 99;

            }


        } else if (flag == 19) { // domain validation


            // Starting the loyalty check clears only its own validated mark.
            flagDomainLoyalty = 0;
            // flag is 20 both before and after the request, so the next reply is read as the
            // loyalty availability result even if this branch fails.
            flag = 20;

            try {
                JSONObject firstdata = new JSONObject(output);
                // Uses the new token to send the typed subdomain to the loyalty domain check.
                token = firstdata.getString("token");
                String[] keyForUserProfileStatus = new String[100];
                String[] valueForUserProfileStatus = new String[100];
                String subdomainName = registrantDomainLoyalty.getText().toString();

                keyForUserProfileStatus[0] = "subdomain_name";
                keyForUserProfileStatus[1] = "token";

                valueForUserProfileStatus[0] = subdomainName;
                valueForUserProfileStatus[1] = token;

                callSender(prefix + "v1/check-compro-loyalty-domain", 2, keyForUserProfileStatus, valueForUserProfileStatus);
            } catch (Exception ex) {
            }
            flag = 20;
        } else if (flag == 20) { // domain validation

            // flag returns to 0 once the availability result is read.
            flag = 0;

            try {
                JSONObject firstdata = new JSONObject(output);
                String status = firstdata.getString("status");
                // Only the exact status "unavailable" is a rejection; any other status marks the
                // domain as checked.
                if (status.matches("unavailable")) {
                    Toast.makeText(getActivity(), "Domain is unavailable", Toast.LENGTH_LONG).show();
                    registrantDomainLoyalty.setError("Domain is unavailable");

                    flagDomainLoyalty = 0;
                } else {
                    Toast.makeText(getActivity(), "Domain is available", Toast.LENGTH_LONG).show();
                    registrantDomainLoyalty.setError(null);
                    flagDomainLoyalty = 1;
                }
            } catch (Exception ex) {
            }
        } else if (flag == 30) { // domain mall validation

            // Drops the mall mark before the check and sends the typed mall subdomain with the new
            // token.
            flagDomainMall = 0;
            flag = 20;

            try {
                JSONObject firstdata = new JSONObject(output);
                token = firstdata.getString("token");
                String[] keyForUserProfileStatus = new String[100];
                String[] valueForUserProfileStatus = new String[100];
                String subdomainName = registrantDomainMall.getText().toString();

                keyForUserProfileStatus[0] = "subdomain_name";
                keyForUserProfileStatus[1] = "token";

                valueForUserProfileStatus[0] = subdomainName;
                valueForUserProfileStatus[1] = token;

                callSender(prefix + "v1/checkMallDomain", 2, keyForUserProfileStatus, valueForUserProfileStatus);
            } catch (Exception ex) {
            }
            // The branch leaves flag at 31, so the check reply is handled by the mall result
            // branch below.
            flag = 31;
        } else if (flag == 31) { // domain mall validation

            flag = 0;

            try {
                JSONObject firstdata = new JSONObject(output);
                String status = firstdata.getString("status");
                Log.d(TAG, "processFinish: " + status);
                // Same rule as the loyalty result: only "unavailable" rejects, and anything else
                // sets flagDomainMall to 1.
                if (status.matches("unavailable")) {
                    Toast.makeText(getActivity(), "Domain is unavailable", Toast.LENGTH_LONG).show();
                    registrantDomainMall.setError("Domain is unavailable");
                    flagDomainMall = 0;
                } else {
                    Toast.makeText(getActivity(), "Domain is available", Toast.LENGTH_LONG).show();
                    registrantDomainMall.setError(null);
                    flagDomainMall = 1;
                }

            } catch (Exception ex) {
            }

        } else if (flag == 40) {
            // Retry path: uses the token to ask for the profile status, and flag 41 reads that
            // answer.
            flag = 41;
            String[] valueForUserProfileStatus = new String[100];
            String[] keyForUserProfileStatus = new String[100];
            try {
                JSONObject firstdata = new JSONObject(output);
                token = firstdata.getString("token");
                keyForUserProfileStatus[0] = "username";
                keyForUserProfileStatus[1] = "token";
                valueForUserProfileStatus[0] = username;
                valueForUserProfileStatus[1] = token;

                callSender(prefix + "v1/checkUserProfileStatus", 2, keyForUserProfileStatus, valueForUserProfileStatus);
            } catch (Exception ex) {
            }
        } else if (flag == 41) {
            // A "completed" status means the earlier submit was saved, so the user goes on to
            // Dashboard just as after "Updated"; any other status sends the form again.
            try {
                JSONObject firstdata = new JSONObject(output);
                String status = firstdata.getString("status");
                Log.d(TAG, "flag31: status " + status);
                if (status.matches("completed")) {
                    Log.d(TAG, "processFinish: lanjut karena complete");
                    UserSessionManager session = new UserSessionManager(getContext());
                    session.logoutUser();
                    Intent myIntent = new Intent(getActivity(), Dashboard.class);
                    myIntent.putExtra("username", username);
                    myIntent.putExtra("userid", userid);
                    myIntent.putExtra("email", email);
                    myIntent.putExtra("phone", phone);
                    myIntent.putExtra("profile_status", "completed");
                    myIntent.putExtra("isnotif", "0");
                    session.createUserLoginSession(username, email, userid, phone, "completed", "1", Dashboard.member_type, Dashboard.city, Dashboard.fullname, "1");
                    startActivity(myIntent);
                    getActivity().finish();
                    flag = 99;
                } else {
                    Log.d(TAG, "processFinish: isi lagi karena incomplete");
                    // Setting flag to 4 first lets the resent form's reply reach the result
                    // branch, which again offers a retry if no answer arrives.
                    flag = 4;
                    String[] valueForUserProfileStatus = new String[100];
                    String[] keyForUserProfileStatus = new String[100];

                    // Builds the same 32-pair payload as the flag 3 branch, read from the form as
                    // it is now.
                    String bankbranch = editTextBranch.getText().toString(); //Branch Name
                    String accountNumber = editTextAccountNo.getText().toString(); //Account Number
                    String accountOwnerName = editTextAccountName.getText().toString(); //Account Owner Name
                    String birthDate = editTextBod.getText().toString(); //Bod
                    String identityNo = editTextIdentityNo.getText().toString(); //Identity No
                    String npwpName = editTextNPWPName.getText().toString(); //NPWP Name
                    String npwpNo = editTextNPWPNo.getText().toString(); //NPWP No

                    String store_name_loyalty = registrantStoreLoyalty.getText().toString();
                    String username_loyalty = registrantUsernameLoyalty.getText().toString();
                    String password_loyalty = registrantPasswordLoyalty.getText().toString();
                    String email_loyalty = registrantEmailLoyalty.getText().toString();
                    String subdomain_loyalty = registrantDomainLoyalty.getText().toString();

                    String store_name_mall = registrantStoreMall.getText().toString();
                    String username_mall = registrantUsernameMall.getText().toString();
                    String password_mall = registrantPasswordMall.getText().toString();
                    String email_mall = registrantEmailMall.getText().toString();
                    String subdomain_mall = registrantDomainMall.getText().toString();

                    //-----------------Bank Name Spinner-------------------------//
                    Spinner spinner = (Spinner) getActivity().findViewById(R.id.input_bank_name);
                    String bankId = SpinnerBankID[spinner.getSelectedItemPosition()];

                    //---------------------------------------------------------//
                    Spinner spinnerType = (Spinner) getActivity().findViewById(R.id.input_identity_type);
                    String identity_type = spinnerType.getSelectedItem().toString();

                    //-----------------------NPWP ownership---------------------------//
                    spinnerNPWPOwnership = (Spinner) getActivity().findViewById(R.id.input_NPWP_ownership);

                    String npwp_ownership = "0";
                    if (spinnerNPWPOwnership.getSelectedItemPosition() == 0) {
                        npwp_ownership = "0";
                    } else if (spinnerNPWPOwnership.getSelectedItemPosition() == 1) {
                        npwp_ownership = "pribadi";
                    } else if (spinnerNPWPOwnership.getSelectedItemPosition() == 2) {
                        npwp_ownership = "orang_tua";
                    } else {
                        npwp_ownership = "pasangan";
                    }


                    //---------------------------------------------------------//
                    String marriage_status = "";
                    if (radioSingle.isChecked())
                        marriage_status = "single";
                    else
                        marriage_status = "married";

                    // Images are encoded again here because the earlier encoded strings were local
                    // to the flag 3 branch.
                    String profileBase64 = "";
                    if (isProfilePictureChange == 1) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        Bitmap imageOutput = null;
                        try {
                            imageOutput = SiliCompressor.with(getActivity()).getCompressBitmap(imageUploadUri);
                        } catch (IOException io) {
                            imageOutput = ((BitmapDrawable) imageUpload.getDrawable()).getBitmap();
                        }
                        imageOutput.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        profileBase64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                    }

                    String ktpBase64 = "";
                    if (isKTPChange == 1) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        Bitmap imageOutput = null;
                        try {
                            imageOutput = SiliCompressor.with(getActivity()).getCompressBitmap(imageIdentityUri);
                        } catch (IOException io) {
                            imageOutput = ((BitmapDrawable) imageIdentity.getDrawable()).getBitmap();
                        }
                        imageOutput.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        ktpBase64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                    }

                    String npwpBase64 = "";
                    if (isNPWPChange == 1) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        Bitmap imageOutput = null;
                        try {
                            imageOutput = SiliCompressor.with(getActivity()).getCompressBitmap(imageNPWPUri);
                        } catch (IOException io) {
                            imageOutput = ((BitmapDrawable) imageNPWP.getDrawable()).getBitmap();
                        }
                        imageOutput.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        npwpBase64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                    }

                    keyForUserProfileStatus[0] = "token";
                    keyForUserProfileStatus[1] = "username";
                    keyForUserProfileStatus[2] = "bank_id";
                    keyForUserProfileStatus[3] = "bank_branch";
                    keyForUserProfileStatus[4] = "account_no";
                    keyForUserProfileStatus[5] = "account_name";
                    keyForUserProfileStatus[6] = "birth_date";
                    keyForUserProfileStatus[7] = "marriage_status";
                    keyForUserProfileStatus[8] = "id_type";
                    keyForUserProfileStatus[9] = "id_no";
                    keyForUserProfileStatus[10] = "tax_ownership";
                    keyForUserProfileStatus[11] = "tax_name";
                    keyForUserProfileStatus[12] = "tax_no";
                    keyForUserProfileStatus[13] = "tax_no_image";
                    keyForUserProfileStatus[14] = "id_image";
                    keyForUserProfileStatus[15] = "profile_picture";
                    keyForUserProfileStatus[16] = "profileChange";
                    keyForUserProfileStatus[17] = "ktpChange";
                    keyForUserProfileStatus[18] = "npwpChange";
                    keyForUserProfileStatus[19] = "profileImage";
                    keyForUserProfileStatus[20] = "ktpImage";
                    keyForUserProfileStatus[21] = "npwpImage";

                    keyForUserProfileStatus[22] = "compro_loyalty_name";
                    keyForUserProfileStatus[23] = "compro_loyalty_username";
                    keyForUserProfileStatus[24] = "compro_loyalty_password";
                    keyForUserProfileStatus[25] = "compro_loyalty_email";
                    keyForUserProfileStatus[26] = "compro_loyalty_subdomain";

                    keyForUserProfileStatus[27] = "compro_mall_name";
                    keyForUserProfileStatus[28] = "compro_mall_username";
                    keyForUserProfileStatus[29] = "compro_mall_password";
                    keyForUserProfileStatus[30] = "compro_mall_email";
                    keyForUserProfileStatus[31] = "compro_mall_subdomain";

                    valueForUserProfileStatus[0] = token;
                    valueForUserProfileStatus[1] = username;
                    valueForUserProfileStatus[2] = bankId;
                    valueForUserProfileStatus[3] = bankbranch;
                    valueForUserProfileStatus[4] = accountNumber;
                    valueForUserProfileStatus[5] = accountOwnerName;
                    valueForUserProfileStatus[6] = birthDate;
                    valueForUserProfileStatus[7] = marriage_status;
                    valueForUserProfileStatus[8] = identity_type;
                    valueForUserProfileStatus[9] = identityNo;
                    valueForUserProfileStatus[10] = npwp_ownership;
                    valueForUserProfileStatus[11] = npwpName;
                    valueForUserProfileStatus[12] = npwpNo;
                    valueForUserProfileStatus[13] = "test.jpg";
                    valueForUserProfileStatus[14] = "id.jpg";
                    valueForUserProfileStatus[15] = "prof.jpg";
                    valueForUserProfileStatus[16] = "" + isProfilePictureChange;
                    valueForUserProfileStatus[17] = "" + isKTPChange;
                    valueForUserProfileStatus[18] = "" + isNPWPChange;
                    valueForUserProfileStatus[19] = profileBase64;
                    valueForUserProfileStatus[20] = "" + ktpBase64;
                    valueForUserProfileStatus[21] = "" + npwpBase64;

                    valueForUserProfileStatus[22] = store_name_loyalty;
                    valueForUserProfileStatus[23] = username_loyalty;
                    valueForUserProfileStatus[24] = password_loyalty;
                    valueForUserProfileStatus[25] = email_loyalty;
                    valueForUserProfileStatus[26] = subdomain_loyalty;

                    valueForUserProfileStatus[27] = store_name_mall;
                    valueForUserProfileStatus[28] = username_mall;
                    valueForUserProfileStatus[29] = password_mall;
                    valueForUserProfileStatus[30] = email_mall;
                    valueForUserProfileStatus[31] = subdomain_mall;

                    Log.d(TAG, "processFinish: " + subdomain_loyalty);
                    Log.d(TAG, "isProfilePictureChange : " + isProfilePictureChange);

                    // Same endpoint, count and page value as the first submit.
                    callSender(prefix + "v1/finishRegis", 32, keyForUserProfileStatus, valueForUserProfileStatus, "incomplete_page");
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Sets flag to 40 and refills the shared pair before the token request, so the reply starts
     * the profile status check.
     */
    public void checkUserStatus() {
        flag = 40;
        key[0] = "email";
        key[1] = "password";
        value[0] = "account@mail.example";
        value[1] = "YOUR_PASSWORD";

        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();
        Log.d(TAG, "processFinish: null");
    }

    /**
     * Handles the gallery result; a cancelled pick or a null Intent leaves the image, its URI and
     * its change marker untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {

                    if (null != imageReturnedIntent) {
                        Uri selectedImage = imageReturnedIntent.getData();
                        if (imgChooser == 1) {
                            imageUpload.setImageURI(selectedImage);
                            // The URI is kept as text for SiliCompressor, and the change marker
                            // makes the submit encode this image.
                            imageUploadUri = selectedImage + "";
                            isProfilePictureChange = 1;
                        } else if (imgChooser == 2) {
                            imageIdentity.setImageURI(selectedImage);
                            imageIdentityUri = selectedImage + "";
                            isKTPChange = 1;
                        } else if (imgChooser == 3) {
                            imageNPWP.setImageURI(selectedImage);
                            imageNPWPUri = "" + selectedImage;
                            isNPWPChange = 1;
                        }
                        // Reset after each delivered result, so a stale chooser value cannot send
                        // a later result to the wrong view.
                        imgChooser = 0;
                    }
                }
        }
    }

    /**
     * The labels and the stored codes sit at the same indexes. A saved code of "orang_tua" selects
     * position 2; an empty, null or unknown code selects position 0.
     */
    public void populatedSpinnerNPWPOwnerShip(String selected) {
        spinnerNPWPOwnership = (Spinner) getActivity().findViewById(R.id.input_NPWP_ownership);
        List<String> list = new ArrayList<String>();
        String ID[] = new String[100];
        ID[0] = "0";
        ID[1] = "pribadi";
        ID[2] = "orang_tua";
        ID[3] = "pasangan";

        list.add("No NPWP");
        list.add("Pribadi");
        list.add("Orang Tua");
        list.add("Pasangan");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerNPWPOwnership.setAdapter(dataAdapter);
        // lastID is 4, the number of filled codes, so the search never reaches the null slots of
        // the 100-slot array.
        int i = 0, lastID = 4;
        while (i < lastID) {
            if (ID[i].equals(selected)) {
                break;
            } else {
                i++;
            }
        }
        // fall back to the first entry when nothing matches
        if (i == lastID) {
            i = 0;
        }
        spinnerNPWPOwnership.setSelection(i);
    }

    /**
     * Fixed identity types whose labels equal their codes; "SIM" selects position 1, and anything
     * else unknown selects position 0.
     */
    public void populatedSpinnerIdentityType(String selected) {
        Spinner spinnerIdentityType = (Spinner) getActivity().findViewById(R.id.input_identity_type);
        List<String> list = new ArrayList<String>();
        String ID[] = new String[100];
        ID[0] = "KTP";
        ID[1] = "SIM";
        ID[2] = "PASPOR";

        list.add("KTP");
        list.add("SIM");
        list.add("PASPOR");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerIdentityType.setAdapter(dataAdapter);
        int i = 0, lastID = 3;
        while (i < lastID) {
            if (ID[i].equals(selected)) {
                break;
            } else {
                i++;
            }
        }
        // fall back to the first entry when nothing matches
        if (i == lastID) {
            i = 0;
        }
        spinnerIdentityType.setSelection(i);
    }

    /**
     * Fills the spinner from parallel id and name arrays and selects the entry whose id equals
     * selected. With ids ["7","9"] and selected "9", position 1 is chosen; with selected "",
     * position 0.
     */
    public void populatedSpinner(JSONArray spinnerid, JSONArray spinnername, Spinner spinner, String def, String selected, int flagForSpinnerBankID) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < spinnerid.length(); i++) {
            try {
                ID[i] = spinnerid.getString(i);
                // Only the bank call passes 1, so only it refreshes the position-to-id table used
                // on submit.
                if (flagForSpinnerBankID == 1)
                    SpinnerBankID[i] = ID[i];
                Name[i] = spinnername.getString(i);
                // Labels go through capitalizeString, so the server's letter case is not kept in
                // the spinner.
                list.add(capitalizeString(Name[i]));
            } catch (JSONException e) {
                Log.d("ex", e.toString());
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);

        // The search covers every id read from the array, not a fixed count.
        int i = 0, lastID = spinnerid.length();

        while (i < lastID) {
            if (ID[i].equals(selected)) {
                break;
            } else {
                i++;
            }
        }
        // fall back to the first entry when nothing matches
        if (i == lastID) {
            i = 0;
        }
        spinner.setSelection(i);
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    //Requesting permission
    public void requestPermission() {

        // When the system says a reason should be shown, the user is sent to the app settings or
        // logged out instead of being asked again in place.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(getActivity(), "Write External Storage permission allows us to store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
            new AlertDialog.Builder(getContext())
                    .setTitle("Permission Denied")
                    .setMessage("Please allow external storage permission")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's detail page in the system settings.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                            // Replaces this fragment with a fresh one carrying the same user data
                            // and the token endpoint as url, so its onCreateView runs again,
                            // including the permission check.
                            Bundle arguments = new Bundle();
                            arguments.putString("username", username);
                            arguments.putString("userid", userid);
                            arguments.putString("email", email);
                            arguments.putString("phone", phone);
                            arguments.putString("url", prefix + "v1/generate-token");
                            arguments.putString("prefix", prefix);
                            arguments.putString("is_compro_loyalty_registered", is_compro_loyalty_registered);
                            arguments.putString("is_compro_mall_registered", is_compro_mall_registered);
                            FragmentManager fragmentManager = getFragmentManager();
                            Fragment mFragment = new FragmentFinishRegis();
                            mFragment.setArguments(arguments);

                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_dashboard, mFragment, "Fragment Dashboard").commit();
                        }

                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining logs the user out and closes the host activity.
                            UserSessionManager session = new UserSessionManager(getContext());
                            session.logoutUser();
                            getActivity().finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
                    .setCancelable(false);
        } else {
            // Asked through the fragment, so its onRequestPermissionsResult below gets the answer.
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Checking the request code of our request
        if (requestCode == PERMISSION_REQUEST_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted: nothing more to do, the form is already active.
                Log.e("value", "Permission Granted, Now you can use local drive .");
            } else {
                //Permission denied: log the user out and close
                Log.e("value", "Permission Denied, You cannot use local drive .");
                // Any denial, or an empty result, logs the user out and closes the host activity.
                UserSessionManager session = new UserSessionManager(getContext());
                session.logoutUser();
                getActivity().finish();
            }
        }
    }

    /**
     * Loads one image from a URL off the main thread and shows it in the given view.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Bitmap> {

        ImageView imageView;
        String url;

        public DownloadImage(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap mIcon = null;
            try {
                URL url2 = new URL(url);
                URLConnection conn = url2.openConnection();
                // Connect and read each wait up to 30 seconds.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                InputStream in = (InputStream) conn.getContent();
                // Any failure to connect, read or decode leaves the result null and is only
                // logged.
                mIcon = BitmapFactory.decodeStream(in, null, null);
            } catch (Exception e) {
                Log.d("exception", "doInBackground: " + e.toString());
                e.printStackTrace();
            }
            return mIcon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // On a null result the view keeps whatever image it already had.
            if (result != null) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
