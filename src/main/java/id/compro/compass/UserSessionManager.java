package id.compro.compass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the login state and user fields in a private SharedPreferences file. Each instance holds
 * its own editor.
 */
public class UserSessionManager {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREFER_NAME = "AndroidExamplePref";

    // All Shared Preferences Keys
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";

    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "name";

    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";

    public static final String KEY_USER_ID = "userid";

    public static final String KEY_PHONE_NO = "phone_no";

    public static final String PROFILE_STATUS = "profile_status";

    // Constructor
    public UserSessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Marks the user as logged in and stores the profile fields. bv_status and sv_status are not
     * stored.
     */
    public void createUserLoginSession(String name, String email, String userid, String phone_no,String profile_status,String is_compro_loyalty_registered, String member_type, String city, String fullname, String is_compro_mall_registered){
        // Storing login value as TRUE
        editor.putBoolean(IS_USER_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        editor.putString(KEY_USER_ID, userid);

        editor.putString(KEY_PHONE_NO, phone_no);

        editor.putString(PROFILE_STATUS, profile_status);

        editor.putString("is_compro_loyalty_registered", is_compro_loyalty_registered);

        editor.putString("is_compro_mall_registered", is_compro_mall_registered);

        editor.putString("member_type", member_type);

        editor.putString("city", city);

        editor.putString("fullname", fullname);

        // commit changes
        editor.commit();
    }
    /**
     * Returns whether the user is logged in
     * */
    public boolean checkLogin(){
        // Check login status
        if(this.isUserLoggedIn()){
            return true;
        }
        return false;

    }


    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){

        //Use hashmap to store user credentials
        HashMap<String, String> user = new HashMap<String, String>();

        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));

        user.put(KEY_PHONE_NO, pref.getString(KEY_PHONE_NO, null));

        user.put(PROFILE_STATUS, pref.getString(PROFILE_STATUS, null));

        user.put("is_compro_loyalty_registered", pref.getString("is_compro_loyalty_registered", null));

        user.put("is_compro_mall_registered", pref.getString("is_compro_mall_registered", null));

        user.put("member_type", pref.getString("member_type", null));

        user.put("city", pref.getString("city", null));

        user.put("fullname", pref.getString("fullname", null));

        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){

        // Clearing all user data from Shared Preferences
        editor.clear();
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, MainActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    // Check for login
    public boolean isUserLoggedIn(){
        // Defaults to false when nothing is stored, as on first run or after logoutUser().
        return pref.getBoolean(IS_USER_LOGIN, false);
    }
}
