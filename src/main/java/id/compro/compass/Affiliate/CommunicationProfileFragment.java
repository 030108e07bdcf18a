/*
 * Shows and edits an affiliate's contact handles in seven text fields. Every server call goes
 * through Sender with this fragment as the callback, and processFinish routes each response by the
 * shared flag field. On creation the fragment fetches a token with a fixed credential pair, then
 * uses that token and the username from the arguments to load the profile into the fields.
 * Pressing the update button fetches a fresh token, and that response triggers posting all seven
 * field values; the result message is then shown as a toast. Each request is sent from the handler
 * of the previous response, so one request is expected in flight at a time.
 */
package id.compro.compass.Affiliate;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;

import org.json.JSONObject;

public class CommunicationProfileFragment extends Fragment implements Sender.AsyncR {
    /**
     * Seven inputs, filled from the profile response and read back on submit; each maps to one
     * JSON key, with googlePlus mapped to google_plus.
     */
    EditText whatsapp,facebook,twitter,linkedin,skype,googlePlus,instagram;
    Button btnUpdate;
    /**
     * username, urlAddress and prefix are copied from the fragment arguments; urlAddress receives
     * the credential request that returns a token, and prefix is prepended to the v1/affiliate
     * paths.
     */
    String username,urlAddress;
    /**
     * token is overwritten by every token response and sent with the next profile or update call.
     */
    String prefix = "",token = "";
    // Response awaited: 0 initial token, 1 profile, 2 token for update, 3 update result
    int flag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communication_profile, container, false);
        whatsapp = (EditText) view.findViewById(R.id.input_whatsapp);
        facebook = (EditText) view.findViewById(R.id.input_facebook);
        twitter = (EditText) view.findViewById(R.id.input_twitter);
        linkedin = (EditText) view.findViewById(R.id.input_linkedin);
        skype = (EditText) view.findViewById(R.id.input_skype);
        googlePlus = (EditText) view.findViewById(R.id.input_google_plus);
        instagram = (EditText) view.findViewById(R.id.input_instagram);
        btnUpdate = (Button) view.findViewById(R.id.btn_update_communication_profile);

        // getArguments() must be non-null here, or this line throws before any request is made.
        username = getArguments().getString("username");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");

        // Get token
        String[] key = {"email","password"};
        String[] value = {"service@mail.example","YOUR_PASSWORD"};

        // Sent while flag is still 0, so its response is handled as the initial token and leads on
        // to loading the profile.
        new Sender(getActivity(),urlAddress,2,key,value,this).execute();

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Generate token
                String[] key = {"email","password"};
                String[] value = {"service@mail.example","YOUR_PASSWORD"};

                // The update needs a token of its own, so the same credential pair is posted again
                // to the same urlAddress used on creation.
                callSender(urlAddress,2,key,value);

                // Setting 2 makes the coming token response go to the submit branch rather than
                // the initial load branch.
                flag = 2;
            }
        });

        return view;
    }

    /**
     * Starts a Sender with this fragment as the callback; each caller passes the number of
     * key/value pairs it supplies, 2 for the token and profile calls.
     */
    public void callSender(String urlAddress,int count, String[] key, String[] value){
        new Sender(getActivity(),urlAddress,count,key,value,this).execute();
    }

    @Override
    public void processFinish(String output) {
        if(flag == 0){
            // flag moves to 1 before the profile request is sent, so that request's response is
            // read as profile data.
            flag = 1;
            try {
                JSONObject jsonObject = new JSONObject(output);
                token =  jsonObject.getString("token");


                String[] key = {"username","token"};
                String[] value = {username,token};
                callSender(prefix + "v1/affiliate/communication-profile",2,key,value);

            } catch (Exception e) {
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                Log.d("CALL_COMM_PROFILE", "processFinish: " + e.getMessage());
            }
        }
        else if(flag == 1){
            // 99 matches no branch, so after the profile is shown, further responses are ignored
            // until the button sets flag to 2.
            flag = 99;
            try {
                JSONObject jsonObject = new JSONObject(output);
                // A response carrying message is shown as a toast and leaves the fields unchanged;
                // otherwise each present key fills its field, and an absent key leaves that
                // field's current text.
                if(jsonObject.has("message")){
                    Toast.makeText(getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                }
                else{
                    if(jsonObject.has("whatsapp")){
                        whatsapp.setText(jsonObject.getString("whatsapp"));
                    }
                    if(jsonObject.has("facebook")){
                        facebook.setText(jsonObject.getString("facebook"));
                    }
                    if(jsonObject.has("twitter")){
                        twitter.setText(jsonObject.getString("twitter"));
                    }
                    if(jsonObject.has("linkedin")){
                        linkedin.setText(jsonObject.getString("linkedin"));
                    }
                    if(jsonObject.has("skype")){
                        skype.setText(jsonObject.getString("skype"));
                    }
                    if(jsonObject.has("google_plus")){
                        googlePlus.setText(jsonObject.getString("google_plus"));
                    }
                    if(jsonObject.has("instagram")){
                        instagram.setText(jsonObject.getString("instagram"));
                    }
                }

            } catch (Exception e) {
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                Log.d("ASSIGN_COMM_PROFILE", "processFinish: " + e.getMessage());
            }
        }
        else if(flag == 2){
            // Submit data
            try {
                JSONObject jsonObject = new JSONObject(output);
                // If parsing fails, the toast is shown but submission still continues below,
                // sending whatever token value was held before.
                token =  jsonObject.getString("token");
            } catch (Exception e) {
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                Log.d("GENERATE_TOKEN", "processFinish: Communication Profile, "  + e.getMessage());
            }

            String whatsappText = whatsapp.getText().toString();
            String facebookText = facebook.getText().toString();
            String twitterText = twitter.getText().toString();
            String linkedinText = linkedin.getText().toString();
            String skypeText = skype.getText().toString();
            String googlePlusText = googlePlus.getText().toString();
            String instagramText = instagram.getText().toString();

            // Keys and values are paired by index, so both arrays must keep the same order;
            // key.length, here 9, is passed as the count.
            String[] key = {"token","username","whatsapp","facebook","twitter","linkedin","skype","google_plus","instagram"};
            String[] value = {token,username,whatsappText,facebookText,twitterText,linkedinText,skypeText,googlePlusText,instagramText};
            callSender(prefix + "v1/affiliate/update-communication-profile",key.length,key,value);

            flag = 3;
        }
        else if(flag == 3){
            // Returning to 1 means a later response would be read as profile data; the button sets
            // flag to 2 again before its own token request.
            flag = 1;
            try{
                JSONObject jsonObject = new JSONObject(output);
                // A toast appears only when the response has a status key, and it shows message;
                // if message is then absent, getString throws and the catch shows the exception
                // text instead.
                if(jsonObject.has("status")){
                    Toast.makeText(getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                Log.d("SUBMIT_DATA", "processFinish: Update Communication Profile, "  + e.getMessage());
            }
        }
    }
}
