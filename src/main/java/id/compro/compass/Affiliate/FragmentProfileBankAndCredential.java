/*
 * Shows an affiliate's bank account and tax (NPWP) details and starts emailed change requests for
 * bank data, password, username and ownership. Every request goes through Sender with this
 * fragment as the callback, so each reply arrives in processFinish, and the int field flag records
 * which reply is due next. Loading runs as a token request (flag 0), then the NPWP fetch (flag 1),
 * then filling the text views and starting an image download. Each button first asks for a fresh
 * token (flags 11, 12, 15, 17) and then sends its change request with that token (flags 13, 14,
 * 16, 18).
 */
package id.compro.compass.Affiliate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class FragmentProfileBankAndCredential extends Fragment implements Sender.AsyncR{
    /**
     * Key and value arrays for the first token request; they hold 100 slots, but only slots 0 and
     * 1 are filled, matching the count of 2 passed to Sender.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    /**
     * Holds the token from the latest token reply; every later request sends whatever this holds
     * at that moment.
     */
    String token = "";
    String prefix = "";
    String username = "";
    String TAG = "Credential";
    String urlAddress;
    /**
     * State read by processFinish to choose its branch, so it has to be set before each Sender is
     * started.
     */
    int flag=0;

    TextView input_bank_name, input_bank_branch, input_account_number, input_account_name, input_NPWP_ownership, input_NPWP, input_NPWP_name;
    Button changeBank, changePassword, changeUsername, changeOwnership;
    ImageView imageNPWP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_profile_bank_and_credential,container,false);

        // getArguments must be set by the host; FragmentProfileTab passes username, url as the
        // token endpoint, and prefix as the base that endpoint paths are appended to.
        username = getArguments().getString("username");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");

        input_bank_name     = (TextView)view.findViewById(R.id.input_bank_name);
        input_bank_branch   = (TextView)view.findViewById(R.id.input_bank_branch);
        input_account_number= (TextView)view.findViewById(R.id.input_account_number);
        input_account_name  = (TextView)view.findViewById(R.id.input_account_name);
        input_NPWP_ownership= (TextView)view.findViewById(R.id.input_NPWP_ownership);
        input_NPWP          = (TextView)view.findViewById(R.id.input_NPWP);
        input_NPWP_name     = (TextView)view.findViewById(R.id.input_NPWP_name);

        changeBank          = (Button)view.findViewById(R.id.btn_change_bank_information);
        changePassword      = (Button)view.findViewById(R.id.btn_change_password);
        changeUsername      = (Button)view.findViewById(R.id.btn_change_username);
        changeOwnership     = (Button)view.findViewById(R.id.btn_change_ownership);

        imageNPWP           = (ImageView)view.findViewById(R.id.image_NPWP);

        key[0] = "email";
        key[1] = "password";
        value[0] = "account@mail.example";
        value[1] = "YOUR_PASSWORD" ;
        // Flag 0 makes processFinish treat the next reply as the token used to load the NPWP data.
        flag = 0;
        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();

        changeBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button sets its own flag before requesting a token, so the shared callback
                // knows which change chain the token reply belongs to.
                flag = 11;
                clickChangeBank();
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 12;
                clickChangePassword();
            }
        });

        changeUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 15;
                clickChangeUsername();
            }
        });

        changeOwnership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 17;
                clickChangeOwnership();
            }
        });

        return view;
    }

    /**
     * All four click methods send the same fixed email and password pair to urlAddress, the token
     * endpoint; they differ only in the flag their listener set just before.
     */
    public void clickChangeBank(){
        String[] a = new String[2];
        String[] b = new String[2];
        a[0] = "email";
        a[1] = "password";
        b[0] = "account@mail.example";
        b[1] = "YOUR_PASSWORD" ;
        callSender(urlAddress, 2, a, b);
    }

    public void clickChangePassword(){
        String[] a = new String[2];
        String[] b = new String[2];
        a[0] = "email";
        a[1] = "password";
        b[0] = "account@mail.example";
        b[1] = "YOUR_PASSWORD" ;
        callSender(urlAddress, 2, a, b);
    }

    public void clickChangeUsername(){
        String[] a = new String[2];
        String[] b = new String[2];
        a[0] = "email";
        a[1] = "password";
        b[0] = "account@mail.example";
        b[1] = "YOUR_PASSWORD" ;
        callSender(urlAddress, 2, a, b);
    }

    public void clickChangeOwnership(){
        String[] a = new String[2];
        String[] b = new String[2];
        a[0] = "email";
        a[1] = "password";
        b[0] = "account@mail.example";
        b[1] = "YOUR_PASSWORD" ;
        callSender(urlAddress, 2, a, b);
    }

    /**
     * Starts one request; because this fragment is passed as the AsyncR callback, the reply is
     * handled in processFinish under the current flag.
     */
    public void callSender(String _url, int count, String[] _key, String[] _value){
        new Sender(getActivity(),_url,count, _key,_value, this).execute();
    }

    @Override
    public void processFinish(String output) {
        if (flag == 0) {//get Token
            // The flag moves on before parsing. If the token reply fails to parse, the error is
            // shown and the flag is left at 1, so no NPWP request is sent.
            flag = 1;
            try {
                JSONObject obj = new JSONObject(output);
                token = obj.getString("token");

                // Only slots 0 and 1 are filled, matching the count of 2.
                String[] a = new String[100];
                String[] b = new String[100];
                a[0]="username";
                a[1]="token";
                b[0]=username;
                b[1]=token;
                // prefix is joined directly to the path, so it has to end with a slash; a prefix
                // ending in /api/ gives .../api/v1/getNPWP.
                callSender(prefix+ "v1/getNPWP",2,a,b);

            }catch (Exception e){
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }

        } else if (flag == 1) {//get NPWP data
            // 99 matches no branch, so later replies are ignored until a button sets a new flag.
            flag=99;
            try{
                JSONObject obj = new JSONObject(output);
                // getString throws when a key is absent; the catch then shows the message and none
                // of the text views below are updated.
                String bank_name                = obj.getString("bank_name");
                String bank_branch              = obj.getString("bank_branch");
                String account_no               = obj.getString("account_no");
                String account_name             = obj.getString("account_name");
                String tax_no                   = obj.getString("tax_no");
                String tax_name                 = obj.getString("tax_name");
                String tax_no_image             = obj.getString("tax_no_image");
                // The image URL is built from prefix, username and the stored file name; for
                // example, user u1 and file n.jpg give prefix + v1/getImage/u1/n.jpg. The download
                // runs on its own and does not hold up filling the fields.
                if(!tax_no_image.matches("null")) new DownloadImage(prefix+"v1/getImage/"+username+"/"+tax_no_image, imageNPWP).execute();

                String tax_ownership            = obj.getString("tax_ownership");

                // matches takes a regex, and the pattern null matches only a whole value of
                // exactly null, which is shown as a dash; any other value is shown as it is.
                if (bank_name.matches("null")) input_bank_name.setText("-");
                else input_bank_name.setText(bank_name);

                if (bank_branch.matches("null")) input_bank_branch.setText("-");
                else input_bank_branch.setText(bank_branch);

                if (account_no.matches("null")) input_account_number.setText("-");
                else input_account_number.setText(account_no);

                if (account_name.matches("null")) input_account_name.setText("-");
                else input_account_name.setText(account_name);

                if (tax_no.matches("null")) input_NPWP.setText("-");
                else input_NPWP.setText(tax_no);

                if (tax_ownership.matches("null")) input_NPWP_ownership.setText("-");
                else input_NPWP_ownership.setText(tax_ownership);

                if (tax_name.matches("null")) input_NPWP_name.setText("-");
                else input_NPWP_name.setText(tax_name);

            }catch (Exception e){
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
        } else if (flag == 11) {//change bank
            // The flag moves to 13 before parsing. The changeBank request is sent even if the
            // token could not be read, and it then uses the token already held.
            flag=13;
            try{
                JSONObject obj = new JSONObject(output);
                token = obj.getString("token");
            }catch (Exception e){
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
            String[] a = new String[2];
            String[] b = new String[2];
            a[0]="token";
            a[1]="username";
            b[0]=token;
            b[1]=username;
            callSender(prefix+ "v1/changeBank",2,a,b);
        } else if (flag == 12) {//change password
            // Same two-step pattern as the bank branch, with flag 14 and the changePassword
            // endpoint.
            flag=14;
            try{
                JSONObject obj = new JSONObject(output);
                token = obj.getString("token");
            }catch (Exception e){
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
            String[] a = new String[2];
            String[] b = new String[2];
            a[0]="token";
            a[1]="username";
            b[0]=token;
            b[1]=username;
            callSender(prefix+ "v1/changePassword",2,a,b);
        }else if (flag == 13) {// email change bank submitted
            // Back to the NPWP-data state. The success toast needs only that the reply parses and
            // has a message key; the message text is not read.
            flag=1;;
            try{
                JSONObject obj = new JSONObject(output);
                String message = obj.getString("message");
                Toast.makeText(getActivity(),"Link sent successfully to your email address, please check your email",Toast.LENGTH_LONG).show();
            }catch (Exception e){
                Toast.makeText(getActivity(),"Link failed to be sent, please try again",Toast.LENGTH_LONG).show();
            }
        }else if (flag == 14) {// email change password submitted
            // Same handling as the bank confirmation above.
            flag=1;;
            try{
                JSONObject obj = new JSONObject(output);
                String message = obj.getString("message");
                Toast.makeText(getActivity(),"Link sent successfully to your email address, please check your email",Toast.LENGTH_LONG).show();
            }catch (Exception e){
                Toast.makeText(getActivity(),"Link failed to be sent, please try again",Toast.LENGTH_LONG).show();
            }
        }else if (flag == 15) {//generate token change username
            // Unlike the bank and password chains, the flag moves to 16 only after the token
            // parses; if parsing fails, the flag stays 15 and no change request is sent.
            try{
                JSONObject obj = new JSONObject(output);
                token = obj.getString("token");

                flag = 16;
                String[] a = new String[2];
                String[] b = new String[2];
                a[0]="token";
                a[1]="username";
                b[0]=token;
                b[1]=username;
                // This request goes to a fixed absolute URL, not to one built from prefix.
                callSender("https://api.service.example/v1/affiliate/username/request/change",2,a,b);
            }catch (Exception e){
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }else if (flag == 16) {//email change username
            try{

                JSONObject obj = new JSONObject(output);
                // Success here depends on the status field being exactly success, not just on the
                // reply parsing; the flag stays 16 afterwards.
                String value =obj.getString("status");

                if (value.equals("success")) {
                    Toast.makeText(getContext(), "Link sent successfully to your email address, please check your email", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Link failed to be sent, please try again", Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }else if (flag == 17) {//generate token change ownership
            // Same as the username chain, with flag 18 and the ownership endpoint.
            try{
                JSONObject obj = new JSONObject(output);
                token = obj.getString("token");

                flag = 18;
                String[] a = new String[2];
                String[] b = new String[2];
                a[0]="token";
                a[1]="username";
                b[0]=token;
                b[1]=username;
                callSender("https://api.service.example/v1/affiliate/ownership/request/change",2,a,b);
            }catch (Exception e){
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }else if (flag == 18) {//email change ownership
            try{

                JSONObject obj = new JSONObject(output);
                String value =obj.getString("status");

                if (value.equals("success")) {
                    Toast.makeText(getContext(), "Link sent successfully to your email address, please check your email", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Link failed to be sent, please try again", Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads one bitmap off the main thread and puts it into the ImageView it was given.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Bitmap> {
        String url;
        ImageView imageView;

        public DownloadImage(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                // Connect and read timeouts are 30 seconds each, written in milliseconds as
                // 1000*30.
                connection.setConnectTimeout(1000*30);
                connection.setReadTimeout(1000*30);
                // decodeStream returns null when the bytes are not a decodable image; that null,
                // like any caught exception, ends as a null result.
                bitmap = BitmapFactory.decodeStream((InputStream) connection.getContent(), null, null);
            } catch (Exception e) {
                Log.d("exception", "doInBackground: " + e.toString());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread; with a null result the view keeps the image
            // it already had.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }


}
