/*
 * Runs the sign-in screen as a state machine over asynchronous Sender requests, and every reply
 * arrives in processFinish, where the flag field picks the branch that handles it. Every path
 * starts by requesting a token with the fixed API credentials. With a stored session, that token
 * feeds a version and login-status check that either opens Dashboard or clears the session.
 * Without one, it feeds a version check that reveals the login form. Pressing login requests a new
 * token, then posts the typed username and password with it, stores the session on success and
 * opens Dashboard with the user details as extras. Each branch must leave flag set to the state of
 * the request it has just sent.
 */
package id.compro.compass;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements Sender.AsyncR{
    /**
     * Store page opened by the outdated-version dialog on the path without a stored session.
     */
    public static String playstoreLink="https://play.google.com/store/apps/details?id=com.example.app";
    /**
     * Base URL that every endpoint path below is appended to; NotificationDetailActivity also uses
     * it as its default and as the required start of any prefix it accepts.
     */
    public static final String prefix = "https://api.vendor.example/";
    /**
     * Sent as the email and password pair of every token request, both here and in
     * NotificationDetailActivity.
     */
    public static final String emailApi = "api.account@mail.example";
    public static final String passwordApi = "password";
    public static final String urlAddress ="https://api.vendor.example/v1/generate-token";
    public static final String urlWebMLM ="https://member.vendor.example/";
    /**
     * Parameter arrays reused by the token requests; only indices 0 and 1 are ever filled, and
     * each reuse overwrites them with the same two pairs.
     */
    String value[] = new String[10];
    String key[] = new String[10];
    /**
     * Latest token parsed from a token reply; each branch that needs a token re-reads it from its
     * own reply before use.
     */
    String token = "";
    EditText username;
    EditText password;
    Button saveBtn;
    String jsonString;
    /**
     * Starts at 10 but is reassigned in onCreate before any request is sent, so the initial value
     * never routes a reply.
     */
    int flag = 10;
    int flagVersion = 0;
    /**
     * Set to 1 when the launching intent carried a notif string extra, and forwarded to Dashboard
     * as the isnotif extra "1" or "0".
     */
    int passingNotif = 0;
    UserSessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Only a non-null string under notif counts; extras without that key leave passingNotif at
        // 0.
        if(extras != null && extras.getString("notif") != null){
            passingNotif = 1;
        }
        session = new UserSessionManager(this.getApplicationContext());
        // Both branches send the same token request and differ only in flag: 15 for a stored
        // session, 10 otherwise, which decides what the reply leads to.
        if(session.isUserLoggedIn()){
            flag=15;
            key[0]="email";
            key[1]="password";
            value[0]=emailApi;
            value[1]=passwordApi;
            // Count 2 matches the two filled key and value pairs.
            new Sender(MainActivity.this,urlAddress,2,key,value,MainActivity.this).execute();
        }else{
            flag=10;
            key[0]="email";
            key[1]="password";
            value[0]=emailApi;
            value[1]=passwordApi;
            new Sender(MainActivity.this,urlAddress,2,key,value,MainActivity.this).execute();
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.text_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the member site's password reset page in whichever app handles web links.
                intent.setData(Uri.parse("https://member.vendor.example/forgot/password"));
                startActivity(intent);
            }
        });
    }
    // flag tells which request the response belongs to:
    // 10 token before login, 11 logout check, 15 token for a stored session,
    // 16 app version check, 0 token before login request, other values login result
    @Override
    public void processFinish(String s) {
        // A JSONException from any reply, such as a missing token key, is logged and resets flag
        // to 0, so the next reply is treated as the token reply for a login attempt.
        try{
            if(flag==10){
                JSONObject obj = new JSONObject(s);
                token = obj.getString("token");
                // Arrays of size 100, but only indices 0 and 1 are used; index 1 receives the push
                // instance token later, inside the listener.
                String [] valueLogin = new String[100];
                String [] keyLogin = new String[100];
                keyLogin[0]="token";
                keyLogin[1]="key";
                valueLogin[0]=token;
                // flag moves to 11 only inside this listener. If the instance ID task fails, there
                // is no push key to delete, and the version check is sent with the token alone.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    Log.w("FAILED_GET_FCM_TOKEN", task.getException());
                                    callSender(prefix+"v1/deleteTokenWhenLogout",1,keyLogin,valueLogin);
                                    flag=11;
                                    return;
                                }
                                String newToken = task.getResult().getToken();
                                valueLogin[1]=newToken;
                                // The success path posts both the token and the push instance
                                // token under key, with count 2.
                                String urlCheckLogin = prefix+"v1/deleteTokenWhenLogout";
                                callSender(urlCheckLogin,2,keyLogin,valueLogin);
                                flag=11;
                            }
                        });
            }else if(flag==11){
                JSONObject jo = new JSONObject(s);
                String ver = jo.getString("version_code");
                String verName = jo.getString("version_name");
                Log.d("ver","ver: "+ver);
                // Version code of this build, fixed in the code; a reply version_code above it
                // blocks the app. Example: "101049" parses to 101049, and 101048 < 101049 shows
                // the dialog, while "101048" or lower reveals the login form.
                int actualVersion = 101048;
                AlertDialog alert;
                if(actualVersion < Integer.parseInt(jo.getString("version_code"))){
                    alert = new AlertDialog.Builder(MainActivity.this)
                            .setTitle(("App version is outdated"))
                            .setMessage(("Please download the newer version on google play"))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(playstoreLink));
                                    startActivity(intent);
                                    finish();
                                }})
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    // Not cancelable, so a back press or an outside touch cannot dismiss it; the
                    // only way out is OK, which opens the store and finishes this activity.
                    alert.setCancelable(false);
                }else{
                    // Up to date: the login views become visible, and the splash is removed from
                    // layout with GONE.
                    findViewById(R.id.text_login).setVisibility(View.VISIBLE);
                    findViewById(R.id.card_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
                    findViewById(R.id.text_forgot_password).setVisibility(View.VISIBLE);
                    findViewById(R.id.logo_login).setVisibility(View.VISIBLE);
                    findViewById(R.id.splash).setVisibility(View.GONE);
                }
            }else if(flag==15){
                JSONObject obj = new JSONObject(s);
                // Stored user details; username is null if the session never saved a name.
                HashMap<String, String> user = session.getUserDetails();
                String username=user.get(UserSessionManager.KEY_NAME);
                token = obj.getString("token");
                String[] valueLogin = new String[3];
                String[] keyLogin = new String[3];
                keyLogin[0]="token";
                keyLogin[1]="device_id";
                keyLogin[2]="username";
                valueLogin[0]=token;
                // The device's ANDROID_ID from secure settings is sent with the token and the
                // stored username; the reply's login_status then decides the next step.
                valueLogin[1]= Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                valueLogin[2]=username;
                String urlCheckLogin = prefix+"v1/getAppVersion";
                callSender(urlCheckLogin,3,keyLogin,valueLogin);
                // Set after sending, so the version and status reply is routed to the flag 16
                // branch.
                flag = 16;
            }else if(flag==16){
                Log.d("logged16aw","processFinish: ");
                JSONObject jo = new JSONObject(s);
                String ver = jo.getString("version_code");
                String verName = jo.getString("version_name");
                String status = jo.getString("login_status");
                Log.d("getappversion","stat: "+status);
                Log.d("getappversion","tok: "+ FirebaseInstanceId.getInstance().getToken());
                // matches needs the whole status to equal login; any other value, including empty,
                // takes the logout path.
                if(status.matches("login")){
                    Log.d("getappversion","processFinish: login");
                    Log.d("ver","ver: "+ver);
                    int actualVersion = 101048;
                    AlertDialog alert = null;
                    if(actualVersion < Integer.parseInt(jo.getString("version_code"))){
                        alert = new AlertDialog.Builder(MainActivity.this)
                                .setTitle(("App version is outdated"))
                                .setMessage(("Please download the newer version on google play"))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                                        startActivity(intent);
                                        // Unlike the flag 11 dialog, this one also clears the
                                        // stored session. logoutUser starts MainActivity again
                                        // with clear-top and new-task flags before this instance
                                        // finishes.
                                        session.logoutUser();
                                        finish();
                                    }})
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        alert.setCancelable(false);
                    }else{
                        HashMap<String, String> user = session.getUserDetails();
                        String username=user.get(UserSessionManager.KEY_NAME);
                        String userId=user.get(UserSessionManager.KEY_USER_ID);
                        String email=user.get(UserSessionManager.KEY_EMAIL);
                        String phone=user.get(UserSessionManager.KEY_PHONE_NO);
                        String profile_status=user.get(UserSessionManager.PROFILE_STATUS);
                        // These four keys are read with the same literal names that
                        // createUserLoginSession stores them under.
                        String is_compro_loyalty_registered=user.get("is_compro_loyalty_registered");
                        String is_compro_mall_registered=user.get("is_compro_mall_registered");
                        String member_type=user.get("member_type");
                        String city=user.get("city");
                        String fullname=user.get("fullname");

                        // Each status takes the reply's value when present, then a non-empty
                        // stored value, and otherwise stays empty.
                        String bv_status="";
                        String sv_status="";
                        if(jo.has("bv_status")){
                            bv_status=jo.getString("bv_status");
                        }else if(user.get("bv_status") != null && !user.get("bv_status").equals("")){
                            bv_status=user.get("bv_status");
                        }
                        if(jo.has("sv_status")){
                            sv_status=jo.getString("sv_status");
                        }else if(user.get("sv_status") != null && !user.get("sv_status").equals("")){
                            sv_status=user.get("sv_status");
                        }
                        Intent intent = new Intent(MainActivity.this, Dashboard.class);
                        intent.putExtra("username",username);
                        intent.putExtra("userid",userId);
                        intent.putExtra("email",email);
                        intent.putExtra("phone",phone);
                        intent.putExtra("bv_status",bv_status);
                        intent.putExtra("sv_status",sv_status);
                        // profile_status comes from this reply, not the stored session; if the key
                        // is absent, getString throws JSONException and the catch handles it.
                        intent.putExtra("profile_status",jo.getString("profile_status"));
                        intent.putExtra("isnotif",passingNotif+"");
                        // Concatenating with "" turns a missing stored value into the text null in
                        // the extra.
                        intent.putExtra("is_compro_loyalty_registered",is_compro_loyalty_registered+"");
                        intent.putExtra("is_compro_mall_registered",is_compro_mall_registered+"");
                        intent.putExtra("member_type",member_type+"");
                        intent.putExtra("city",city+"");
                        intent.putExtra("fullname",fullname+"");
                        startActivity(intent);
                        finish();
                    }
                }else{
                    // A new manager over the same preferences hides the field here. logoutUser
                    // clears all stored data and relaunches MainActivity, and the token request
                    // sent with flag 10 then leads to the version check and the login form.
                    UserSessionManager session = new UserSessionManager(getApplicationContext());
                    session.logoutUser();
                    flag=10;
                    key[0]="email";
                    key[1]="password";
                    value[0]=emailApi;
                    value[1]=passwordApi;
                    new Sender(MainActivity.this,urlAddress,2,key,value,MainActivity.this).execute();
                }
            }else if(flag==0){
                // Set before the login request is sent, so its reply falls through to the final
                // else branch.
                flag = 1;
                JSONObject obj = new JSONObject(s);
                token = obj.getString("token");
                String[] valueLogin = new String[100];
                String[] keyLogin = new String[100];
                keyLogin[0]="username";
                keyLogin[1]="password";
                keyLogin[2]="token";
                // The fields assigned in submit are read now, when the token reply arrives, so the
                // text they hold at this moment is what gets sent.
                valueLogin[0]=username.getText().toString();
                valueLogin[1]=password.getText().toString();
                valueLogin[2]=token;
                String urlCheckLogin = prefix+"v1/login";
                callSender(urlCheckLogin,3,keyLogin,valueLogin);
            }else{
                JSONObject jo = new JSONObject(s);
                // Every field defaults to empty, so keys missing from the reply become empty
                // strings rather than null.
                String status = "",message = "",username = "",userid = "",email = "",profile_status = "",is_compro_loyalty_registered = "",is_compro_mall_registered = "",fullname = "",member_type = "", city = "", bv_status="", sv_status="";
                if(jo.has("status")){
                    status = jo.getString("status");
                }
                if(jo.has("message")){
                    message = jo.getString("message");
                }
                if(jo.has("username")){
                    username = jo.getString("username");
                }
                if(jo.has("userid")){
                    userid = jo.getString("userid");
                }
                if(jo.has("email")){
                    email = jo.getString("email");
                }
                if(jo.has("profile_status")){
                    profile_status = jo.getString("profile_status");
                }
                if(jo.has("is_compro_loyalty_registered")){
                    is_compro_loyalty_registered = jo.getString("is_compro_loyalty_registered");
                }
                if(jo.has("is_compro_mall_registered")){
                    is_compro_mall_registered = jo.getString("is_compro_mall_registered");
                }
                if(jo.has("fullname")){
                    fullname = jo.getString("fullname");
                }
                if(jo.has("level")){
                    // The reply's level value is passed on as member_type.
                    member_type = jo.getString("level");
                }
                if(jo.has("city")){
                    city = jo.getString("city");
                }
                if(jo.has("bv_status")){
                    bv_status = jo.getString("bv_status");
                }
                if(jo.has("sv_status")){
                    sv_status = jo.getString("sv_status");
                }
                // Reset to the token state whether or not this login succeeded.
                flag = 0;
                // Success requires message to equal exactly Success; status is checked only on
                // failure.
                if(message.equals("Success")){
                    Toast.makeText(MainActivity.this, "Login Success", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, Dashboard.class);
                    intent.putExtra("username",username);
                    intent.putExtra("userid",userid);
                    intent.putExtra("email",email);
                    intent.putExtra("phone","");
                    intent.putExtra("profile_status",profile_status);
                    intent.putExtra("bv_status",bv_status);
                    intent.putExtra("sv_status",sv_status);
                    intent.putExtra("isnotif",passingNotif+"");
                    intent.putExtra("is_compro_loyalty_registered",is_compro_loyalty_registered);
                    intent.putExtra("is_compro_mall_registered",is_compro_mall_registered);
                    intent.putExtra("member_type",member_type);
                    intent.putExtra("city",city);
                    intent.putExtra("fullname",fullname);
                    // Phone is stored as empty; bv_status and sv_status go to Dashboard but are
                    // not stored in the session.
                    session.createUserLoginSession(username,email,userid,"",profile_status,is_compro_loyalty_registered,member_type,city,fullname,is_compro_mall_registered);
                    startActivity(intent);
                    finish();
                }else{
                    // A user_role status gets a dialog offering the member web login; Close only
                    // dismisses it and leaves the form open for another try.
                    if(status.equals("user_role")){
                        AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Limited Access")
                                .setMessage(message)
                                .setPositiveButton("Open Web", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(urlWebMLM+"login"));
                                        startActivity(intent);
                                        finish();
                                    }})
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }else{
                        Toast toast = Toast.makeText(this, "Incorrect credential, please try again", Toast.LENGTH_LONG);
                        // Centers the message text when the toast's view holds the standard
                        // message TextView; otherwise the default alignment stays.
                        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                        if( v != null) v.setGravity(Gravity.CENTER);
                        toast.show();
                    }
                }
            }
        }catch (JSONException e) {
            Log.d("myTagactivity", "failed"+e.toString());
            flag = 0;
        }
    }
    /**
     * Starts a login attempt: it requests a token, binds the two input fields and sets flag 0, so
     * the token reply makes processFinish send the credentials.
     */
    public void submit(View v){
        key[0]="email";
        key[1]="password";
        value[0]=emailApi;
        value[1]=passwordApi;
        callSender(urlAddress,2,key,value);
        username = findViewById(R.id.input_email);
        password = findViewById(R.id.input_password);
        // Assigned after the request is queued; the reply is routed by the flag value in place
        // when processFinish runs.
        flag=0;
    }
    /**
     * Sends one request with this activity as both context and result callback, so every reply
     * comes back to processFinish.
     */
    public void callSender(String url,int count,String key[],String value[]){
        new Sender(MainActivity.this,url,count,key,value,MainActivity.this).execute();
    }
}
