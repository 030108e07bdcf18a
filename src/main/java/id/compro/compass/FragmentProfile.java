/*
 * Shows and edits the user's profile, with every server exchange routed through one response
 * callback and an integer state field. On creation it asks for a token and then for the profile.
 * The profile JSON fills the text fields, radio groups, image views and the province, country,
 * city and identity-type spinners, and its id lists are kept in arrays indexed in server order.
 * Saving, removing the profile picture and requesting an email change each fetch a fresh token
 * first. processFinish then sends the follow-up request and handles its reply, and each action
 * sets the state value alongside its request so the reply reaches the right branch.
 */
package id.compro.compass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.iceteck.silicompressorr.SiliCompressor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends Fragment implements Sender.AsyncR {
    View InputFragmentView;
    EditText firstName,lastname,address,bod,phone,zipCode,emailText,identityno,
            sponsorUsername,sponsorFullname,uplineUsername,uplineFullname,userCode,
            comproMallDomain,comproMallUsername,comproMallEmail,ppobUsername,caiUsername;
    EditText marriedStatus;
    ImageView imageUpload,imageIdentity;
    TextView profileChangeEmail;
    DatePickerDialog datePickerDialog;
    Button button, btnRemoveProfPic;
    Spinner cityprovincen, cityNameSpinner;
    RadioGroup rg = null;
    RadioButton male = null;
    RadioButton female = null;
    RadioGroup radioGroupStatus = null;
    RadioButton radioSingle = null;
    RadioButton radioMarried = null;
    RadioGroup radioGroupNotif = null;
    RadioButton radioNotifActive = null;
    RadioButton radioNotifInactive = null;
    CardView cardViewSponsorUpline, cardOtherInformation;
    TextInputLayout textInputUplineUsername, textInputUplineFullname, textInputComproMallDomain,
            textInputComproMallUsername, textInputComproMallEmail, textInputCaiUsername, textInputPpobUsername;
    LinearLayout linOtherInfo;
    String urlAddress;
    String username;
    /**
     * Slots 0 and 1 hold the email and password pairs sent to get a token. The save and
     * remove-picture actions resend these same arrays with count 2, so only the first two slots
     * are read for those requests.
     */
    String[] value = new String [100];
    String[] key = new String [100];
    /**
     * Replaced by each token reply and sent with the profile, update and remove-picture requests,
     * so it always holds the most recently received token.
     */
    String token = "";
    /**
     * Joined directly with relative paths such as v1/profile, so it must already end with its path
     * separator.
     */
    String prefix = "";
    /**
     * Selects how processFinish reads a reply: 0 initial token, 1 profile data, 3 save token, 4
     * update reply, 5 remove token, 6 remove reply, 7 and 8 email change. No branch handles 99, so
     * a reply arriving while it is 99 is ignored.
     */
    int flag = 0;

    /**
     * Scratch arrays that each populatedSpinner call overwrites, so they only describe the list
     * loaded last.
     */
    String[] ID = new String[1000];
    String[] Name = new String[1000];
    /**
     * Province ids in the province spinner's order, so a spinner position indexes straight into
     * this array.
     */
    String[] ProvinceID = new String[1000];
    String[] ProvinceIDNew = new String[1000];
    /**
     * CityID, CityNameList and CityProvinceID are parallel: index i describes one city in server
     * order. Together they hold at most 1000 entries.
     */
    String[] CityID = new String[1000];
    String[] CountryID = new String[1000];
    String[] CityProvinceID = new String[1000];
    String[] CityNameList = new String[1000];
    /**
     * Number of valid entries in the city arrays, set while the city spinner is filled.
     */
    int cityidSize = 0;
    /**
     * Position of the user's saved city in the full city list, found by populatedSpinner and used
     * to restore the choice after filtering by province.
     */
    int cityIndex=0;
    /**
     * awal and akhir are the first and later matched indexes from the last province filter. load
     * stays 0 until the first filter has restored the saved city.
     */
    int awal=0, akhir=0, selisih=0, load=0;
    int isProfilePictureChange = 0; //Anggap aja default nila nya 0 jikall tidak berubah, namun jika berubah nilainya jadi satu
    int isKTPChange = 0; //Sama

    int imgChooser = 0;//disini nilai 1 jika profile picture dan nilai 2 jika identity picture
                       //kedua nilai ini akan di cek di dalam functoin onActivityResult
    String imageUploadUri = ""; //URI gambar profile yang dipilih
    String imageIdentityUri = ""; //URI gambar identitas yang dipilih

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs the arguments username, url and prefix. url is the token endpoint whose reply
        // processFinish reads while flag is 0.
        InputFragmentView = inflater.inflate(R.layout.fragment_fragment__profile,
                container, false);

        username = getArguments().getString("username");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");

        btnRemoveProfPic = InputFragmentView.findViewById(R.id.btn_remove_profile_picture);
        button = InputFragmentView.findViewById(R.id.btn_login);
        rg = InputFragmentView.findViewById(R.id.radio_group_gender);
        male = InputFragmentView.findViewById(R.id.radio_male);
        female = InputFragmentView.findViewById(R.id.radio_female);
        radioGroupStatus = InputFragmentView.findViewById(R.id.radio_group_status);
        radioSingle = InputFragmentView.findViewById(R.id.radio_single);
        radioMarried = InputFragmentView.findViewById(R.id.radio_married);
        radioGroupNotif = InputFragmentView.findViewById(R.id.radio_group_notif);
        radioNotifActive = InputFragmentView.findViewById(R.id.radio_active);
        radioNotifInactive = InputFragmentView.findViewById(R.id.radio_inactive);
        imageUpload = InputFragmentView.findViewById(R.id.image_upload);
        imageIdentity = InputFragmentView.findViewById(R.id.image_identity);
        userCode = InputFragmentView.findViewById(R.id.user_code);
        sponsorUsername = InputFragmentView.findViewById(R.id.sponsor_username);
        sponsorFullname = InputFragmentView.findViewById(R.id.sponsor_fullname);
        uplineUsername = InputFragmentView.findViewById(R.id.upline_username);
        uplineFullname = InputFragmentView.findViewById(R.id.upline_fullname);
        firstName = InputFragmentView.findViewById(R.id.input_first_name);
        lastname = InputFragmentView.findViewById(R.id.input_last_name);
        address = InputFragmentView.findViewById(R.id.input_address);
        bod = InputFragmentView.findViewById(R.id.input_bod);
        phone = InputFragmentView.findViewById(R.id.input_phone);
        identityno = InputFragmentView.findViewById(R.id.identity_no);
        zipCode = InputFragmentView.findViewById(R.id.input_zip_code);
        emailText = InputFragmentView.findViewById(R.id.input_email);
        profileChangeEmail = InputFragmentView.findViewById(R.id.profile_change_email);

        cardViewSponsorUpline = InputFragmentView.findViewById(R.id.card_view_sponsor_upline);
        // Both cards stay hidden until the profile reply shows that they have something to
        // display.
        cardViewSponsorUpline.setVisibility(View.GONE);
        cardOtherInformation = InputFragmentView.findViewById(R.id.card_other_information);
        cardOtherInformation.setVisibility(View.GONE);
        linOtherInfo = InputFragmentView.findViewById(R.id.lin_other_info);

        textInputComproMallDomain = InputFragmentView.findViewById(R.id.text_input_compro_mall_domain);
        textInputComproMallDomain.setVisibility(View.GONE);
        textInputComproMallUsername = InputFragmentView.findViewById(R.id.text_input_compro_mall_username);
        textInputComproMallUsername.setVisibility(View.GONE);
        textInputComproMallEmail = InputFragmentView.findViewById(R.id.text_input_compro_mall_email);
        textInputComproMallEmail.setVisibility(View.GONE);
        textInputCaiUsername = InputFragmentView.findViewById(R.id.text_input_cai_username);
        textInputCaiUsername.setVisibility(View.GONE);
        textInputPpobUsername = InputFragmentView.findViewById(R.id.text_input_ppob_username);
        textInputPpobUsername.setVisibility(View.GONE);

        textInputUplineUsername = InputFragmentView.findViewById(R.id.input_layout_upline_username);
        textInputUplineFullname = InputFragmentView.findViewById(R.id.input_layout_upline_fullname);

        comproMallDomain = InputFragmentView.findViewById(R.id.compro_mall_domain);
        comproMallUsername = InputFragmentView.findViewById(R.id.compro_mall_username);
        comproMallEmail = InputFragmentView.findViewById(R.id.compro_mall_email);
        caiUsername = InputFragmentView.findViewById(R.id.cai_username);
        ppobUsername = InputFragmentView.findViewById(R.id.ppob_username);
        // Tanggal lahir dipilih lewat DatePickerDialog, baik saat fokus maupun saat diklik
        bod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                bod.setError(null);
                if (hasFocus) {
                     Calendar calendar = Calendar.getInstance();
                     int year = calendar.get(Calendar.YEAR);
                     int month = calendar.get(Calendar.MONTH);
                     int day = calendar.get(Calendar.DAY_OF_MONTH);

                     datePickerDialog = new DatePickerDialog(
                            getActivity(),
                             new DatePickerDialog.OnDateSetListener() {
                            @Override
                           public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                               // DatePicker months are zero-based, hence the +1, and no zero
                               // padding is added: month index 2, day 5 is written as year-3-5.
                               bod.setText(year + "-" + (month + 1) + "-" + day);
                            }
                            },
                       year, month, day);
                   datePickerDialog.show();
                }
            }
        });
        bod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bod.setError(null);
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(
                        getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                bod.setText(year + "-" + (month + 1) + "-" + day);
                            }
                        },
                        year, month, day);
                datePickerDialog.show();
            }
        });
        // Kredensial untuk meminta token dari urlAddress
        this.key[0] = "email";
        this.key[1] = "password";

        this.value[0] = "user@mail.example";
        this.value[1] = "PASSWORD_PLACEHOLDER";

        // flag is still 0 here, so processFinish treats the reply as a token and goes on to
        // request the profile.
        Sender s = new Sender(getActivity(), urlAddress, 2, this.key, this.value, this);
        s.execute();

        btnSaveClick();

        //remove profile
        btnRemoveProfPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Remove Profile Picture");
                builder.setMessage("Are you sure to remove your profile picture?");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Fetches a fresh token with the stored credentials. Setting flag to 5
                        // makes processFinish use that token for the removal request.
                        callSender(urlAddress, 2, key, value);
                        flag = 5;
                    }
                });
                builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //fungsi untuk cancel
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
//Change Email
        profileChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 7;
                // The email change gets its token from a fixed endpoint rather than urlAddress.
                // Flag 7 routes that reply to the branch that sends the change request.
                callSender("https://api.backend.example/v1/generate-token", 2, new String[]{"email", "password"}, new String[]{"user@mail.example", "PASSWORD_PLACEHOLDER"});
            }
        });

        cityprovincen = InputFragmentView.findViewById(R.id.input_province);
        cityNameSpinner = InputFragmentView.findViewById(R.id.input_city);

        cityprovincen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The province spinner has no header item, so its position indexes ProvinceID
                    // directly.
                    String selectCity = ProvinceID[cityprovincen.getSelectedItemPosition()];
                    List<String>  citynamefilter = new ArrayList<String>();
                    int fst = 0;
                    // Keeps the cities whose province id equals the selected one. awal records the
                    // first matching index, and akhir is overwritten by each later match.
                    for (int i = 0; i < cityidSize; i++) {
                        if (Objects.equals(CityProvinceID[i], selectCity)){
                            if (fst==0){
                                awal = i;
                                fst++;}
                            else akhir = i;
                            citynamefilter.add(CityNameList[i]);
                        }
                    }
                    selisih = akhir - awal;
                    // Gives the saved city's position inside the filtered list, assuming a
                    // province's cities are contiguous in server order. Example: a province's
                    // cities at indexes 4 to 6 with the saved city at 5 gives 5 - 4 = 1, the
                    // second entry.
                    int sementara = cityIndex - awal;
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, citynamefilter);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    cityNameSpinner.setAdapter(adapter);
                    // Only the first filtering restores the saved city. Later province changes
                    // leave the new list at the spinner's default first entry.
                    if (load == 0) {
                        cityNameSpinner.setSelection(sementara);
                        load = 1;
                    }

                }
                catch (Exception e){
                    Log.d("CITY except", e + " asdasd");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        imageUploadClickInit();

        return InputFragmentView;
    }

    public void btnSaveClick(){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check runs, so all errors show at once. Because each failing field calls
                // requestFocus, the last failing field ends up focused.
                boolean cancel = false;

                if (firstName.getText().toString().matches("")){
                    firstName.setError("Must be filled");
                    firstName.requestFocus();
                    cancel = true;
                } else if (firstName.getText().toString().length()<3) {
                    firstName.setError("Minimum character length is 3");
                    firstName.requestFocus();
                    cancel = true;
                }
                // The birth-date field is not focused on error, because focusing it would open the
                // date picker through its focus listener.
                if (bod.getText().toString().matches("")){
                    bod.setError("Must be filled");
                    cancel = true;
                }
                if (address.getText().toString().matches("")){
                    address.setError("Must be filled");
                    address.requestFocus();
                    cancel = true;
                }
                // matches("") is true only for empty text, so a value of spaces passes these
                // checks.
                if (phone.getText().toString().matches("")){
                    phone.setError("Must be filled");
                    phone.requestFocus();
                    cancel = true;
                }
                if (zipCode.getText().toString().matches("")){
                    zipCode.setError("Must be filled");
                    zipCode.requestFocus();
                    cancel = true;
                } else if (zipCode.getText().toString().length()<4){
                    zipCode.setError("Minimum character length is 4");
                    zipCode.requestFocus();
                    cancel = true;
                }
                if (identityno.getText().toString().matches("")) {
                    identityno.setError("Must be filled");
                    identityno.requestFocus();
                    cancel = true;
                } else if (identityno.getText().toString().length()<4) {
                    identityno.setError("Minimum character length is 4");
                    identityno.requestFocus();
                    cancel = true;
                }
                if (cancel == true) {
                    Toast.makeText(getActivity(),"Please complete all the data before updating your profile",Toast.LENGTH_LONG).show();
                } else {
                    // After validation passes, fetches a fresh token with the stored credentials.
                    // Flag 3 makes processFinish follow up with the update request.
                    callSender(urlAddress, 2, key, value);
                    flag = 3;
                }
            }
        });
    }

    public void imageUploadClickInit() {
        // Both pickers start the same gallery request with code 1. imgChooser records which image
        // view asked, so onActivityResult knows where the chosen image goes.
        imageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
                // Setting this after startActivityForResult is still in time, because the result
                // is delivered later.
                imgChooser = 1;
            }
        });

        imageIdentity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
                imgChooser = 2;

            }
        });
    }

    /**
     * Lowercases everything, then uppercases the first letter after the start, whitespace, a
     * period or an apostrophe. Example: "o'brien jr.x" becomes "O'Brien Jr.X", and "1st" becomes
     * "1St" because a digit doesn't end the search for a letter.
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
     * Downloads a bitmap off the main thread and puts it on the given ImageView once done.
     */
    private class DownloadImage extends AsyncTask<Void,Void,Bitmap> {
        String url;
        ImageView image;

        public DownloadImage(String url, ImageView image) {
            this.url = url;
            this.image = image;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL myURL = new URL(url);
                URLConnection urlConnection = myURL.openConnection();
                // Connect and read each get 30 * 1000 ms, which is 30 seconds.
                urlConnection.setConnectTimeout(30 * 1000);
                urlConnection.setReadTimeout(30 * 1000);
                // Any failure, including a timeout or an unreadable stream, is logged and yields
                // null. decodeStream also returns null for data that isn't an image.
                InputStream inputStream = (InputStream) urlConnection.getContent();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream,null, null);
                return bitmap;
            } catch (Exception e) {
                Log.d("exception", "doInBackground: "+e.toString());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the view's current image in place.
            if(bitmap!=null) {
                image.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
                // A cancelled pick fails the RESULT_OK test, so the images and change markers stay
                // as they were.
                if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (imgChooser==1) {
                            Log.d("imageupload1", "onClick: ");
                            imageUpload.setImageURI(uri);
                            // The URI is kept as a string for the compressor at save time. Setting
                            // the marker to 1 tells the save step to encode and send this image.
                            imageUploadUri = "" + uri;
                            isProfilePictureChange = 1;
                            Log.d("imageupload2", "onClick: ");
                        }
                        else if (imgChooser==2) {
                            imageIdentity.setImageURI(uri);
                            imageIdentityUri = "" + uri;
                            isKTPChange = 1;
                        }
                        // Reset so that a later pick result isn't applied to the previous view.
                        imgChooser=0;
                    }
                }
    }

    @Override
    public void processFinish(String output) {
        // Flag 1 is set before parsing, so the next reply goes to the profile branch. If the token
        // can't be parsed, the exception is swallowed and no profile request is sent.
        if (flag == 0) {
            flag = 1;
            try {
                token =  new JSONObject(output).getString("token");
                // These local arrays shadow the fields, so the stored credentials stay intact for
                // later token requests.
                String[] value = new String[100];
                String[] key = new String[100];

                key[0] = "username";
                key[1] = "token";

                value[0] = username;
                value[1] = token;

                callSender(prefix+"v1/profile", 2, key, value);


            } catch (Exception e) {
            }

        } else if (flag == 1){ //Nerima data profile
            // Moving to 99 at once means a further reply can't fill the form a second time.
            flag = 99;
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Fetching data from server...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                JSONObject jsonObject = new JSONObject(output);
                String uCode = "", sv_status="";
                // Optional keys default to empty. Keys read with a bare getString throw
                // JSONException when absent, which jumps to the catch and leaves the rest of the
                // form unfilled.
                if (jsonObject.has("code")) {
                    uCode = jsonObject.getString("code");
                }
                String spUsername = "", spFullname = "", upUsername = "", upFullname = "";
                if (jsonObject.has("sponsor_username")) {
                    spUsername = jsonObject.getString("sponsor_username");
                }
                if (jsonObject.has("sponsor_fullname")) {
                    spFullname = jsonObject.getString("sponsor_fullname");
                }
                if (jsonObject.has("upline_username")) {
                    upUsername = jsonObject.getString("upline_username");
                }
                if (jsonObject.has("upline_fullname")) {
                    upFullname = jsonObject.getString("upline_fullname");
                }
                String firstnamejson = jsonObject.getString("first_name");
                String lastnamejson = jsonObject.getString("last_name");
                String emailjson = "";
                if (jsonObject.has("email")) {
                    emailjson = jsonObject.getString("email");
                }
                String emailstatusjson = "";
                if (jsonObject.has("email_status")) {

                    emailstatusjson = jsonObject.getString("email_status");
                }
                String addressjson = jsonObject.getString("address");
                // org.json's getString returns the text "null" for a JSON null, and these checks
                // turn that into an empty field.
                if (addressjson.matches("null")) {
                    addressjson = "";
                }
                String genderjson = jsonObject.getString("gender");
                String onOffNotif = jsonObject.getString("OnOffNotif");
                String birthdatejson = jsonObject.getString("birth_date");
                if (birthdatejson.matches("null")) {
                    birthdatejson = "";
                }
                String phonejson = jsonObject.getString("phone_no");
                if (phonejson.matches("null")) {
                    phonejson = "";
                }
                String identityJson = jsonObject.getString("id_no");
                if (identityJson.matches("null")) {
                    identityJson = "";
                }
                String zipCodejson = jsonObject.getString("zip_code");
                if (zipCodejson.matches("null")) {
                    zipCodejson = "";
                }
                String profileImagejson = jsonObject.getString("profile_picture");
                // A stored picture name triggers a download from the public image path and shows
                // the remove button.
                if (!profileImagejson.matches("null")) {
                    String urlProfile = "https://api.backend.example/v1/getPublicImage/"+profileImagejson;
                    new DownloadImage(urlProfile, imageUpload).execute();
                    btnRemoveProfPic.setVisibility(View.VISIBLE);
                }
                String identityImagejson = jsonObject.getString("id_image");
                if (!identityImagejson.matches("null")) {
                    // The identity image path includes the username, unlike the profile picture
                    // path.
                    String urlIdentity = "https://api.backend.example/v1/getImage/"+username+"/"+identityImagejson;
                    new DownloadImage(urlIdentity, imageIdentity).execute();
                }
                String cityid = jsonObject.getString("city_id");
                String countryid = jsonObject.getString("nationality_id");
                String provinceid = jsonObject.getString("province_id");
                String identityType = jsonObject.getString("id_type");

                String marriage_status = jsonObject.getString("marriage_status");

                // A missing sv_status counts as active. The upline inputs are shown only for
                // active users.
                if (jsonObject.has("sv_status")) {
                    sv_status = jsonObject.getString("sv_status");
                }
                else sv_status = "active";

                if (!sv_status.equals("active")) {
                    textInputUplineUsername.setVisibility(View.GONE);
                    textInputUplineFullname.setVisibility(View.GONE);
                } else {
                    textInputUplineUsername.setVisibility(View.VISIBLE);
                    textInputUplineFullname.setVisibility(View.VISIBLE);
                }

                // "-" marks an absent optional value. The other-information card checks for it
                // below.
                String comproMallDomainJson = "";
                if(jsonObject.has("compro_mall_domain")) {
                    comproMallDomainJson = jsonObject.getString("compro_mall_domain");
                } else {
                    comproMallDomainJson = "-";
                }
                String comproMallUsernameJson = "";
                if(jsonObject.has("compro_mall_username")) {
                    comproMallUsernameJson = jsonObject.getString("compro_mall_username");
                } else {
                    comproMallUsernameJson = "-";
                }
                String comproMallEmailJson = "";
                if(jsonObject.has("compro_mall_email")) {
                    comproMallEmailJson = jsonObject.getString("compro_mall_email");
                } else {
                    comproMallEmailJson = "-";
                }
                String caiUsernameJson = "";
                if(jsonObject.has("cai_username")) {
                    caiUsernameJson = jsonObject.getString("cai_username");
                } else {
                    caiUsernameJson = "-";
                }
                String ppobUsernameJson = "";
                if(jsonObject.has("ppob_username")) {
                    ppobUsernameJson = jsonObject.getString("ppob_username");
                } else {
                    ppobUsernameJson = "-";
                }

                JSONArray arrayComproLoyalty = new JSONArray();
                if(jsonObject.has("compro_loyalty_users")) {
                    arrayComproLoyalty = jsonObject.getJSONArray("compro_loyalty_users");
                }

                // Each call fills its own id array in server order. The cities' province ids come
                // from the separate provinceid list, which has to line up index by index with
                // cityid.
                populatedSpinner(jsonObject.getJSONArray("provincesid"), jsonObject.getJSONArray("provincesname"), (Spinner) getActivity().findViewById(R.id.input_province), "Choose Province...", provinceid, 1);
                populatedSpinner(jsonObject.getJSONArray("countryid"), jsonObject.getJSONArray("countryname"), (Spinner) getActivity().findViewById(R.id.input_country), "Choose Country...", countryid, 2);
                populatedSpinner(jsonObject.getJSONArray("cityid"), jsonObject.getJSONArray("cityname"), (Spinner) getActivity().findViewById(R.id.input_city), "Choose City...", cityid, 3);
                populatedSpinnerIdentityType(identityType);
                populatecityProcinveID(jsonObject.getJSONArray("provinceid"));

                ((Spinner) getActivity().findViewById(R.id.input_country)).setEnabled(false);

                // Unverified addresses have the change-email link hidden.
                if (emailstatusjson.equals("unverified")) profileChangeEmail.setVisibility(View.GONE);

                // A gender other than these two leaves both radio buttons unchecked.
                if (genderjson.matches("male")) {
                    male.setChecked(true);
                } else if (genderjson.matches("female")) {
                    female.setChecked(true);
                }

                if (onOffNotif.matches("active")) {
                    radioNotifActive.setChecked(true);
                } else if (onOffNotif.matches("inactive")){
                    radioNotifInactive.setChecked(true);
                }
                // Any status other than married, including an unknown one, selects single.
                if (marriage_status.matches("single")) {
                    radioSingle.setChecked(true);
                } else if (marriage_status.matches("married")) {
                    radioMarried.setChecked(true);
                } else {
                    radioSingle.setChecked(true);
                }

                // The sponsor card is shown only when all five values are non-empty. If any is
                // missing, it stays hidden.
                if (uCode.equals("") || spUsername.equals("") || spFullname.equals("") || upUsername.equals("") || upFullname.equals("")) {

                } else  {
                    cardViewSponsorUpline.setVisibility(View.VISIBLE);
                    userCode.setText(uCode);
                    sponsorUsername.setText(spUsername);
                    sponsorFullname.setText(spFullname);
                    uplineUsername.setText(upUsername);
                    uplineFullname.setText(upFullname);
                }

                firstName.setText(firstnamejson);
                lastname.setText(lastnamejson);
                address.setText(addressjson);
                bod.setText(birthdatejson);
                phone.setText(phonejson);
                identityno.setText(identityJson);
                zipCode.setText(zipCodejson);
                emailText.setText(emailjson);
                emailText.setEnabled(false);

                // The card stays hidden only when every optional value is "-" and the loyalty list
                // is empty.
                if (comproMallDomainJson.equals("-") && comproMallUsernameJson.equals("-")
                        && caiUsernameJson.equals("-") && ppobUsernameJson.equals("-")
                        && comproMallEmailJson.equals("-") && arrayComproLoyalty.length()<1) {
                    cardOtherInformation.setVisibility(View.GONE);
                } else {
                    cardOtherInformation.setVisibility(View.VISIBLE);
                    if(!comproMallDomainJson.equals("-") && !comproMallUsernameJson.equals("-") && !comproMallEmailJson.equals("-")) {
                        textInputComproMallDomain.setVisibility(View.VISIBLE);
                        textInputComproMallUsername.setVisibility(View.VISIBLE);
                        textInputComproMallEmail.setVisibility(View.VISIBLE);
                        comproMallDomainJson = "https://"+comproMallDomainJson;
                        comproMallDomain.setText(comproMallDomainJson);
                        comproMallUsername.setText(comproMallUsernameJson);
                        comproMallEmail.setText(comproMallEmailJson);
                    }
                    if(!caiUsernameJson.equals("-")) {
                        textInputCaiUsername.setVisibility(View.VISIBLE);
                        caiUsername.setText(caiUsernameJson);
                    }
                    if(!ppobUsernameJson.equals("-")) {
                        textInputPpobUsername.setVisibility(View.VISIBLE);
                        ppobUsername.setText(ppobUsernameJson);
                    }
                    // Each loyalty entry appends three read-only fields to linOtherInfo, so two
                    // entries add six.
                    if(arrayComproLoyalty.length()>0){
                        for (int i = 0; i < arrayComproLoyalty.length(); i++) {
                            JSONObject childJSONObject = arrayComproLoyalty.getJSONObject(i);
                            String domain = childJSONObject.getString("domain");
                            String username = childJSONObject.getString("username");
                            String email = childJSONObject.getString("email");
                            createTextField(getContext(), "Compro Loyalty Domain", "https://"+domain, false, linOtherInfo);
                            createTextField(getContext(), "Compro Loyalty Username", username, false, linOtherInfo);
                            createTextField(getContext(), "Compro Loyalty Email", email, false, linOtherInfo);
                        }
                    }
                }
            } catch (Exception e){
                Log.d("exception profile 2", e.toString());
            }

            progressDialog.dismiss();
        } else if (flag == 3) {

            try {
                // If parsing fails, the previous token stays and is sent with the update.
                token = new JSONObject(output).getString("token");
            } catch (Exception e) {

            }
            // The dialog is shown and dismissed within this call, so it covers only the building
            // of the request.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Updating data to server...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Spinner countrySpinner = (Spinner) getActivity().findViewById(R.id.input_country);
            Spinner provinceSpinner = (Spinner) getActivity().findViewById(R.id.input_province);
            Spinner citySpinner = (Spinner) getActivity().findViewById(R.id.input_city);
            Spinner identityTypeSpinner = (Spinner) getActivity().findViewById(R.id.input_identity_type);

            // Finds the city id by name, using the last case-insensitive match in CityNameList.
            // With no match, index 0 is used.
            String tempCity = citySpinner.getSelectedItem()+"";
            int tempidx=0;
            for (int idx = 0; idx<cityidSize; idx++){
                if (tempCity.compareToIgnoreCase(CityNameList[idx]) == 0) tempidx = idx;
            }
            String cityidpost = CityID[tempidx];
            // The province id comes from the spinner position, which lines up with ProvinceID.
            String provinceidpost = ProvinceID[provinceSpinner.getSelectedItemPosition()];

            String firstnamepost = firstName.getText().toString();

            String lastnamepost = lastname.getText().toString();
            String bodpost = bod.getText().toString();
            String addresspost = address.getText().toString();
            String phonepost = phone.getText().toString();
            String countryidpost;
            // Both branches index CountryID by the selected position.
            if (countrySpinner.getSelectedItemPosition() == 0){
                countryidpost = CountryID[0];
            }
            else countryidpost = CountryID[countrySpinner.getSelectedItemPosition()];
            String zipcodepost = zipCode.getText().toString();
            String identityTypePost = identityTypeSpinner.getSelectedItem()+"";
            // Turns the displayed labels back into the aliases that populatedSpinnerIdentityType
            // matches on. For example, "PASSPORT" becomes "Paspor".
            if (identityTypePost.equals("IDENTITY CARD")) identityTypePost = "KTP";
            else if (identityTypePost.equals("DRIVING LICENSE")) identityTypePost = "SIM";
            else if (identityTypePost.equals("PASSPORT")) identityTypePost = "Paspor";
            String identityNoPost = identityno.getText().toString();

            // Each value starts at its default and changes only if the matching radio button is
            // checked: female, inactive and married.
            String gender = "female";
            if (male.isChecked())  gender = "male";
            String activeStatus = "inactive";
            if (radioNotifActive.isChecked()) activeStatus = "active";
            String rstatus = "married";
            if (radioSingle.isChecked()) rstatus = "single";

            //Image: dikompres lalu dikirim sebagai Base64
            String profilePostImage="";
            // The compressor reads the picked URI. If it throws IOException, the bitmap currently
            // shown in the ImageView is used instead.
            if (isProfilePictureChange==1) {
                String filename = imageUploadUri;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap picture;
                try{
                    picture = SiliCompressor.with(getActivity()).getCompressBitmap(filename);
                } catch (IOException e) {
                    picture = ((BitmapDrawable)imageUpload.getDrawable()).getBitmap();
                }

                // JPEG at quality 100, then Base64 DEFAULT, which inserts line breaks every 76
                // characters and ends with a newline.
                picture.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                profilePostImage = Base64.encodeToString(stream.toByteArray(),Base64.DEFAULT);
            }

            String identityPostImage="";
            // Same path as the profile picture, using the identity URI and view.
            if (isKTPChange==1) {
                String filename = imageIdentityUri;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap picture;
                try {
                    picture = SiliCompressor.with(getActivity()).getCompressBitmap(filename);
                } catch (IOException e) {
                    picture = ((BitmapDrawable)imageIdentity.getDrawable()).getBitmap();
                }

                picture.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                identityPostImage = Base64.encodeToString(stream.toByteArray(),Base64.DEFAULT);
            }

            // Twenty pairs are matched by index, and the count 20 passed below equals the number
            // filled.
            String[] value = new String[100];
            String[] key = new String[100];
            key[0] = "first_name";
            key[1] = "last_name";
            key[2] = "id_type";
            key[3] = "id_no";
            key[4] = "address";
            key[5] = "country_id";
            key[6] = "province_id";
            key[7] = "city_id";
            key[8] = "zip_code";
            key[9] = "birth_date";
            key[10] = "marriage_status";
            key[11] = "gender";
            key[12] = "phone_no";
            key[13] = "username";
            key[14] = "token";
            key[15] = "profileImage";
            key[16] = "profileChange";
            key[17] = "ktpImage";
            key[18] = "ktpChange";
            key[19] = "onOffNotif";

            value[0] = firstnamepost;
            value[1] = lastnamepost;
            value[2] = identityTypePost;
            value[3] = identityNoPost;
            value[4] = addresspost;
            value[5] = "";
            value[6] = provinceidpost;
            value[7] = cityidpost;
            value[8] = zipcodepost;
            value[9] = bodpost;
            value[10] = rstatus;
            value[11] = gender;
            value[12] = phonepost;
            value[13] = username;
            value[14] = token;
            value[15] = profilePostImage;
            // The change markers go out as "0" or "1" so the receiver can tell whether the image
            // slots carry data.
            value[16] = ""+isProfilePictureChange;
            value[17] = ""+identityPostImage;
            value[18] = ""+isKTPChange;
            value[19] = activeStatus;
            callSender(prefix+"v1/update-profile", 20, key, value);
            progressDialog.dismiss();
            // Flag 4 routes the update reply to the branch that shows its message.
            flag = 4;
        } else if (flag == 4) { //Cuma sebagai notif data sudah diupdate doang kok

            try {
                String msg = new JSONObject(output).getString("message");
                // The remove button shows after a save only if a new picture was chosen. Otherwise
                // it is hidden.
                if (isProfilePictureChange == 1) btnRemoveProfPic.setVisibility(View.VISIBLE);
                else btnRemoveProfPic.setVisibility(View.GONE);
                Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
            } catch (JSONException e){
                Log.d("JSONException",e.toString());
            }
            flag = 99;
        } else if (flag == 5) {
            // Uses the token just received for the removal request. Flag 6 routes the reply to the
            // branch below.
            String removeUrl = prefix + "v1/affiliate/remove-profile-picture";
            String[] key = new String[2];
            String[] value = new String[2];
            key[0] = "username";
            key[1] = "token";
            value[0] = username;
            value[1] = token;
            callSender(removeUrl, 2, key, value);
            flag = 6;
        } else if (flag == 6) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                String message = jsonObject.getString("message");
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                // After removal the view falls back to the default drawable.
                imageUpload.setImageResource(R.drawable.male);
                btnRemoveProfPic.setVisibility(View.GONE);
            } catch (JSONException e) {
                Log.d("__remove_picture_ERROR", "processFinish: "+e.toString());
            }
            flag = 99;
        } else if(flag == 7){
            try {
                JSONObject jsonObject = new JSONObject(output);
                // Flag 8 is set before the change request goes out, so its reply reaches the
                // message branch.
                token = jsonObject.getString("token");
                flag = 8;
                callSender("https://api.backend.example/v1/affiliate/email/request/change", 2,
                        new String[]{"token", "username"}, new String[]{token, username});
            } catch(Exception e){
                // On failure the exception's own message is shown as a toast.
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (flag == 8){
            try {
                JSONObject jsonObject = new JSONObject(output);
                String message = jsonObject.getString("message");
                // Flag is left at 8 after this message is shown.
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Fills the identity spinner with three fixed labels whose order matches the alias list. The
     * alias match ignores case: "sim" selects index 1, and an unknown type falls back to index 0.
     */
    public void populatedSpinnerIdentityType(String identityType) {
        Spinner spinnerName = (Spinner) getActivity().findViewById(R.id.input_identity_type);

        List<String> spinnerArray =  new ArrayList<String>();
        String[] identityAlias = new String[100];
        identityAlias[0] = "KTP";
        identityAlias[1] = "SIM";
        identityAlias[2] = "Paspor";

        spinnerArray.add("IDENTITY CARD");
        spinnerArray.add("DRIVING LICENSE");
        spinnerArray.add("PASSPORT");

        ArrayAdapter<String> SpinnerAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, spinnerArray);
        SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerName.setAdapter(SpinnerAdapter);
        int idx = 0;
        for (idx = 0; idx<3; idx++){
            if (identityAlias[idx].toLowerCase().equals(identityType.toLowerCase())) {
                break;
            }
        }
        if (idx >= 3) idx = 0;
        spinnerName.setSelection(idx);

    }

    /**
     * Copies each city's province id into CityProvinceID, index-aligned with CityID. An unreadable
     * entry is logged, and its slot keeps whatever it held.
     */
    void populatecityProcinveID(JSONArray lv2) {
        String[] provinceIds = new String[1000];
        for (int i=0; i<lv2.length();i++) {

            try {
                provinceIds[i] = lv2.getString(i);
                CityProvinceID[i] = provinceIds[i];
            } catch (JSONException e) {
                Log.d("exprovincecityid", e.toString());
            }
        }
    }

    /**
     * nID chooses the target array: 1 province, 2 country, 3 city. Names come from lvl2 at the
     * same index, so the two lists must have equal length. An entry whose name can't be read is
     * logged and left out of the spinner.
     */
    public void populatedSpinner(JSONArray lvl1, JSONArray lvl2, Spinner spinnerName, String title, String idValue, int nID/*=1 province, 2 country, 3 city*/) {
        List<String> spinnerArray =  new ArrayList<String>();

        for (int i=0; i<lvl1.length();i++) {
            try{
                String str = lvl1.getString(i);
                ID[i] = str;
                if (nID == 1 ) ProvinceID[i] = ID[i];
                if (nID == 2) CountryID[i] = ID[i];
                if (nID == 3) {
                    CityID[i] = ID[i];
                    // Set to the full list length so the province filter and save lookup scan
                    // every city.
                    cityidSize = lvl1.length();
                    CityNameList[i] = lvl2.getString(i);
                }
                str = lvl2.getString(i);
                Name[i] =  str;
                spinnerArray.add(Name[i]);
            } catch (JSONException e) {
                Log.d("exception", e.toString());
            }
        }

        ArrayAdapter<String> SpinnerAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, spinnerArray);
        SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerName.setAdapter(SpinnerAdapter);
        int idx = 0;
        // Selects the first entry whose id equals idValue, falling back to index 0 if none does.
        // For cities it also records cityIndex for the province filter.
        for (idx = 0; idx<lvl1.length(); idx++){
            if (ID[idx].equals(idValue)) {
                if (nID == 3) cityIndex = idx;
                break;
            }
        }
        if (idx >= lvl1.length()) idx = 0;
        spinnerName.setSelection(idx);
    }

    /**
     * Builds a TextInputLayout around a new edit text and appends it to the given layout. The
     * outer layout is what floats the hint above the text.
     */
    public void createTextField(Context context, String hint, String text, Boolean enabled, LinearLayout lay) {

        // Converts 12 dp to pixels for this screen: at density 3.0 that is 36 px.
        int margin = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 12,  context.getResources().getDisplayMetrics());

        TextInputEditText textInputEditText = new TextInputEditText(context);
        textInputEditText.setId(View.generateViewId());
        textInputEditText.setHintTextColor(getResources().getColor(R.color.black));
        textInputEditText.setTextColor(getResources().getColor(R.color.black));
        textInputEditText.setTextSize(14);
        // Before API 23 setTextAppearance needs a context argument, so the older overload is used
        // there.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            textInputEditText.setTextAppearance(getContext(), R.style.TextViewAppearance_textview);
        else textInputEditText.setTextAppearance(R.style.TextViewAppearance_textview);
        textInputEditText.setHint(hint);
        textInputEditText.setText(text);
        textInputEditText.setEnabled(enabled);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textInputEditText.setLayoutParams(params);

        TextInputLayout textInputLayout = new TextInputLayout(context);
        textInputLayout.setId(View.generateViewId());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins sit on the wrapper, and the inner edit text fills its width.
        params2.setMargins(margin, margin, margin, margin);
        textInputLayout.setLayoutParams(params2);
        textInputLayout.addView(textInputEditText, params);
        lay.addView(textInputLayout, params2);
    }

    /**
     * Creates a new Sender for each request. count is the number of key/value pairs to use, and
     * the reply is handled in processFinish.
     */
    public void callSender(String url, int count, String[] key, String[] value) {
        Sender sender = new Sender(getActivity(), url, count, key, value, this);
        sender.execute();
    }


}
