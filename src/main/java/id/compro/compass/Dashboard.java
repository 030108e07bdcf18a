/*
 * Hosts the signed-in member's main screen: a navigation drawer whose selections swap fragments
 * into the single content_dashboard container, open the Freshchat FAQ and chat screens, start the
 * Files activity, or log out. onCreate reads the member's details from the launching Intent's
 * extras, hides drawer items according to the sv, bv and profile status strings, and picks the
 * first fragment. Each fragment gets a Bundle with the username, userid, token URL and prefix. The
 * static position field links these screens to back handling: each screen sets position, and
 * onBackPressed reads it to choose the next screen. The static placement fields carry a
 * registration placement across calls to gotoFragmentRegisterAffiliate.
 */
package id.compro.compass;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.google.android.material.navigation.NavigationView;

import id.compro.compass.Affiliate.FragmentFinishRegis;
import id.compro.compass.Affiliate.FragmentProfileTab;
import id.compro.compass.Affiliate.FragmentRegisterAffiliate;
import id.compro.compass.Affiliate.TreeDPB.FragmentDpbTreeWebView;
import id.compro.compass.Affiliate.TreeViewDPB.FragmentDPBTree;
import id.compro.compass.Affiliate.TreeViewPSB.FragmentPSBTree;
import id.compro.compass.Affiliate.TreeViewPSB.FragmentRegisterGetCountry;
import id.compro.compass.Announcement.FragmentAnnouncementCategory;
import id.compro.compass.Commisions.CommisionProduct.FragmentCommisionProduct;
import id.compro.compass.Commisions.CommisionReport.FragmentCommisionReport;
import id.compro.compass.Commisions.CommissionBvGroupPerformance.FragmentCommissionBvGroupPerformance;
import id.compro.compass.Commisions.CommissionBvLeadership.FragmentCommissionBvLeadership;
import id.compro.compass.Commisions.CommissionBvRetail.FragmentCommissionBvRetail;
import id.compro.compass.Commisions.DailyPairingBonus.FragmentDailyPairingBonus;
import id.compro.compass.Commisions.DirectorInvestmentFund.FragmentDirectorInvestmentFund;
import id.compro.compass.Commisions.FounderCommision.FragmentFounderCommision;
import id.compro.compass.Commisions.LeadershipBonus.FragmentLeadershipBonus;
import id.compro.compass.Commisions.PersonalSponsorBonus.FragmentPersonalSponsorBonusNew;
import id.compro.compass.Commisions.TripBonus.FragmentTripBonus;
import id.compro.compass.Directory.Files;
import id.compro.compass.Transactions.TransactionHistory.FragmentAdditionalOrder;
import id.compro.compass.Transactions.TransactionHistory.FragmentRegisterCls;
import id.compro.compass.Transactions.TransactionHistory.FragmentRepeatOrder;
import id.compro.compass.Transactions.TransactionHistory.FragmentTransactionHistory;
import id.compro.compass.Transactions.TransactionHistory.FragmentUpgradeOrder;
import id.compro.compass.Transactions.TransactionHistory.FragmentViewClsUsers;
import id.compro.compass.ViewSponsorAffiliateList.FragmentSponsorAffiliate;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Sender.AsyncR{

    /**
     * Base URL for the API; every fragment Bundle gets it as "prefix" and also gets prefix +
     * "v1/generate-token" as "url", and the Files activity receives it as an extra.
     */
    public static String prefix = "https://api.affiliate-portal.example/";
    /**
     * Public static so code outside this class can read and set it; this class only resets it to
     * "" on each back press that does not just close the drawer, and on each drawer selection.
     */
    public static String transactionHistoryCurrency = "";
    /**
     * Request field values passed with key; each value[i] belongs to key[i].
     */
    String[] value = new String[100];
    String[] key = new String[100];
    /**
     * Filled from the Intent extras in onCreate; a key missing from the extras leaves the field
     * null rather than "".
     */
    String username="", userid="", token="", email="", phone="", bv_status="", sv_status="", profile_status="", is_compro_loyalty_registered="", is_compro_mall_registered="";
    int flag=1;
    /**
     * Returns the username read in onCreate, or "" if called before onCreate has run.
     */
    public String getUsername(){
        return this.username;
    }

    /**
     * Shared back-navigation state read by onBackPressed: 1 means the home dashboard (back asks to
     * quit), 2 to 5 each name a screen that back reopens, and any other value sends back to the
     * dashboard. It is static, so every instance of this activity shares one value.
     */
    public static int position = 1;
    /**
     * Drawer menu captured in onCreate; onCreate hides items in it by member status, and being
     * static it can be reached without an instance.
     */
    public static Menu nav_Menu;
    /**
     * Header view of the navigation drawer; onCreate writes the username into its nav_username
     * TextView.
     */
    public static View hView;
    /**
     * Placement username and position remembered between calls to gotoFragmentRegisterAffiliate;
     * each drawer selection and the dashboard branch of onBackPressed reset both to "".
     */
    public static String placementUsernameTemp = "";
    public static String placementPositionTemp = "";
    /**
     * These three are read in onCreate and sent to Freshchat when the chat item is chosen:
     * fullname as the user's first name, member_type and city as user properties.
     */
    public static String fullname = "";
    public static String member_type = "";
    public static String city = "";
    public static boolean first_time = true;


    /**
     * onBackPressed branch 4, the register drawer item and gotoFragmentRegisterAffiliate each
     * assign a new instance, but only gotoFragmentRegisterAffiliate gives it arguments and puts it
     * on screen.
     */
    FragmentRegisterAffiliate fragmentRegisterAffiliate;
    MenuItem nav_affiliate_title;

    /**
     * Never calls super, so back never pops a fragment or closes the activity directly; with the
     * drawer open it only closes the drawer, and otherwise it acts on position. Branches 2 to 5
     * reset position to 0, so the next back lands on the dashboard. The dashboard branch sets 1,
     * so the back after that offers to quit.
     */
    @Override
    public void onBackPressed() {
        // The drawer is checked first, so a back press while the drawer is open only closes it and
        // leaves position and the current screen unchanged.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        // Any currency chosen on a transaction history screen is dropped on every back press that
        // changes or may change the screen.
        transactionHistoryCurrency = "";
        // position 1 is the home dashboard, so back asks for confirmation instead of replacing a
        // fragment.
        if(position==1){
            new AlertDialog.Builder(Dashboard.this)
                    .setMessage("Are you sure you want to close this application?")
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes only this activity; position is left at 1.
                            Dashboard.this.finish();
                        }
                    })
                    .setNegativeButton("No",null)
                    .show();

        }
        else if(position==2){
            // Example: with position 2, back replaces the current screen with a new Transaction
            // History fragment and sets position to 0. A second back then reaches the final branch
            // and shows the dashboard.
            Bundle param = new Bundle();
            param.putString( "username",username );
            param.putString( "userid",userid );
            param.putString( "url",prefix+"v1/generate-token" );
            param.putString( "prefix",prefix );
            setTitle( "Transaction History" );
            FragmentTransactionHistory fragobj = new FragmentTransactionHistory();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Transaction History")
                    .commit();
            Dashboard.position = 0;
        }
        else if(position==3){
            Bundle param = new Bundle();
            param.putString( "username",username );
            param.putString( "userid",userid );
            param.putString( "url",prefix+"v1/generate-token" );
            param.putString( "prefix",prefix );
            setTitle( "Commission Report" );
            FragmentCommisionReport fragobj = new FragmentCommisionReport();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Transaction History")
                    .commit();
            Dashboard.position = 0;
        }else if(position==4){
            Bundle param = new Bundle();
            param.putString( "username",username );
            param.putString( "userid",userid );
            param.putString( "url",prefix+"v1/generate-token" );
            param.putString( "prefix",prefix );
            setTitle( "Register New Customer" );
            // A new registration form is created, but the country picker is what gets shown, so
            // back from the registration form returns to the country step.
            fragmentRegisterAffiliate = new FragmentRegisterAffiliate();
            FragmentRegisterGetCountry fragobj = new FragmentRegisterGetCountry();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
            Dashboard.position = 0;
        }else if(position==5){
            Bundle param = new Bundle();
            param.putString( "username",username );
            param.putString( "userid",userid );
            param.putString( "url",prefix+"v1/generate-token" );
            param.putString( "prefix",prefix );
            setTitle( "Commission BV Group Performance" );
            FragmentCommissionBvGroupPerformance fragobj = new FragmentCommissionBvGroupPerformance();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashbaord");
            ft.commit();
            Dashboard.position = 0;
        }else{
            // Leaving for the dashboard drops any remembered placement, so the next registration
            // starts without one.
            Dashboard.placementUsernameTemp = "";
            Dashboard.placementPositionTemp = "";
            Bundle param = new Bundle();
            param.putString( "username",username );
            param.putString( "userid",userid );
            param.putString( "url",prefix+"v1/generate-token" );
            param.putString( "prefix",prefix );
            setTitle( "Dashboard" );
            FragmentDashboard fragobj = new FragmentDashboard();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
            // Marks the dashboard as home so the next back shows the quit dialog.
            Dashboard.position = 1;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.dashboard, menu );
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the settings item; returning false also tells Android not to show this options
        // menu at all, so none of its items appear.
        menu.findItem(R.id.action_settings).setVisible(false);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; any other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Loads an image from a URL on a background thread and sets it on the given ImageView on the
     * UI thread once decoding finishes.
     */
    private class DownloadImage extends AsyncTask<Void,Void,Bitmap> {
        String url;
        ImageView imageView;

        public DownloadImage(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Stays null if opening, reading or decoding fails, which onPostExecute treats as no
            // image.
            Bitmap bitmap = null;
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                // 30000 ms apply separately to connecting and to each read, so a slow but steady
                // download can run longer than 30 seconds in total.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);       //30 seconds alotted for downloading
                //read from connection
                InputStream inputStream = (InputStream) connection.getContent();
                //decode the stream as bitmap.
                bitmap = BitmapFactory.decodeStream(inputStream,null,null);
            }
            catch (Exception e) {
                Log.d("exception", "doInBackground: "+e.toString());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // On failure the ImageView keeps whatever image it already showed.
            if (bitmap ==  null) {
                Log.d("bitmap", " gak ada: ");
            }
            else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, since the toolbar, drawer and
        // navigation view come from it.
        setContentView( R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle adds the hamburger icon to the toolbar; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // setDrawerListener replaces any listener set earlier rather than adding one.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        Log.d("ver","VERSION_NAME: " + BuildConfig.VERSION_NAME);
        Log.d("ver","VERSION_CODE: " + BuildConfig.VERSION_CODE);


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Index 0 is the first header view of the navigation view; the username TextView is looked
        // up inside it.
        hView =  navigationView.getHeaderView(0);
        TextView nav_username = (TextView)hView.findViewById(R.id.nav_username);
        // getExtras returns null when the Intent has no extras, so this activity must be started
        // with a Bundle holding at least isnotif and profile_status, since both are read with
        // String methods below.
        Bundle param = getIntent().getExtras();
        // "1" makes onCreate open the notification screen instead of the dashboard, unless the
        // profile is incomplete, which takes precedence.
        String isNotif = param.getString( "isnotif");
        username = param.getString( "username");
        userid = param.getString( "userid");
        email = param.getString( "email");
        phone = param.getString( "phone");
        bv_status = param.getString( "bv_status");
        sv_status = param.getString( "sv_status");
        profile_status = param.getString( "profile_status");
        is_compro_loyalty_registered= param.getString("is_compro_loyalty_registered");
        is_compro_mall_registered= param.getString("is_compro_mall_registered");
        member_type = param.getString("member_type");
        city = param.getString("city");
        fullname = param.getString("fullname");

        nav_username.setText(username);
        // Only the first screen receives the bv/sv status, email, phone and the registration flags. Bundles
        // built by the drawer and back handlers carry just username, userid, url and prefix.
        Bundle param_ = new Bundle();
        param_.putString( "username",username );
        param_.putString( "userid",userid );
        param_.putString( "email",email );
        param_.putString( "phone",phone );
        param_.putString( "url",prefix+"v1/generate-token" );
        param_.putString( "prefix",prefix );
        param_.putString( "bv_status",bv_status );
        param_.putString( "sv_status",sv_status );
        param_.putString( "is_compro_loyalty_registered",is_compro_loyalty_registered );
        param_.putString( "is_compro_mall_registered",is_compro_mall_registered );
        setTitle( "Dashboard" );

        // The username also appears as the toolbar subtitle, so it stays visible whatever title a
        // fragment sets.
        getSupportActionBar().setSubtitle( username );
        // Passing null removes icon tinting, so drawer icons show in their own colours.
        navigationView.setItemIconTintList(null);
        // Only slots 0 and 1 of the 100 are set.
        key[0]="email";
        key[1]="password";
        value[0]="member@mail.example";
        value[1]="password";
        nav_Menu =  navigationView.getMenu();
        // Worked cases: sv and bv both "inactive" hide eight bonus and tree items plus the three
        // BV commission items; sv "inactive" with another bv value hides only the eight; any other
        // sv value hides only the three BV items; a null sv or bv also hides only the three BV
        // items.
        if(sv_status!=null&&bv_status!=null){
            if(sv_status.equals("inactive")){
                nav_Menu.findItem(R.id.nav_personalBonusSponsor).setVisible(false);
                nav_Menu.findItem(R.id.nav_dailyPairingBonus).setVisible(false);
                nav_Menu.findItem(R.id.nav_founderBonus).setVisible(false);
                nav_Menu.findItem(R.id.nav_leadershipBonus).setVisible(false);
                nav_Menu.findItem(R.id.nav_directorInvestmentFund).setVisible(false);
                nav_Menu.findItem(R.id.nav_product_commision).setVisible(false);
                nav_Menu.findItem(R.id.nav_dpb).setVisible(false);
                nav_Menu.findItem(R.id.nav_tree).setVisible(false);
                if(bv_status.equals("inactive")){
                    nav_Menu.findItem(R.id.nav_commission_bv_retail).setVisible(false);
                    nav_Menu.findItem(R.id.nav_commission_bv_group).setVisible(false);
                    nav_Menu.findItem(R.id.nav_commission_bv_leader).setVisible(false);
                }
            }else{
                nav_Menu.findItem(R.id.nav_commission_bv_retail).setVisible(false);
                nav_Menu.findItem(R.id.nav_commission_bv_group).setVisible(false);
                nav_Menu.findItem(R.id.nav_commission_bv_leader).setVisible(false);
            }
        }
        else{
            nav_Menu.findItem(R.id.nav_commission_bv_retail).setVisible(false);
            nav_Menu.findItem(R.id.nav_commission_bv_group).setVisible(false);
            nav_Menu.findItem(R.id.nav_commission_bv_leader).setVisible(false);
        }
        // matches takes a regex, but with this plain literal it succeeds only when the whole
        // string equals incomplete. That case hides every section and leaves the member on the
        // personal data form. position is not assigned here, so it keeps its static value.
        if(profile_status.matches("incomplete")) {
            nav_Menu.findItem(R.id.nav_affiliate_title).setVisible(false);
            nav_Menu.findItem( R.id.nav_transaction_title ).setVisible( false );
            nav_Menu.findItem( R.id.nav_commision_title ).setVisible( false );
            nav_Menu.findItem( R.id.nav_support_title ).setVisible( false );
            nav_Menu.findItem(R.id.nav_camera).setVisible(false);
            nav_Menu.findItem(R.id.nav_gallery).setVisible(false);
            nav_Menu.findItem(R.id.nav_announcement).setVisible(false);
            nav_Menu.findItem(R.id.nav_notification).setVisible(false);
            setTitle("Personal Data");
            Fragment fragobj = new FragmentFinishRegis();
            fragobj.setArguments(param_);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_dashboard, fragobj, "Fragment Finish Regis");
            ft.commit();
        }else if(isNotif.matches("1")){
            position = 0;
            setTitle("Notification");
            Fragment fragobj = new FragmentNotification();
            fragobj.setArguments(param_);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_dashboard, fragobj, "Fragment Dashboard");
            ft.commit();


        }
        else{
            // The home screen: back from here offers to quit, as after the drawer's Dashboard item.
            position = 1;
            // This fragment gets the full param_ Bundle; a dashboard opened later from the drawer
            // or by back gets only the four common keys.
            FragmentDashboard fragobj = new FragmentDashboard();
            fragobj.setArguments(param_);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
    }

    @SuppressWarnings({"StatementWithEmptyBody", "SuspiciousIndentAfterControlStatement"})
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Built before the id check, so each fragment branch passes the same four keys.
        Bundle param = new Bundle();
        param.putString( "username",username );
        param.putString( "userid",userid );
        param.putString( "url",prefix+"v1/generate-token" );
        param.putString( "prefix",prefix );
        // Each selection, including logout and the chat screens, drops the remembered registration
        // placement and any chosen transaction currency.
        Dashboard.placementUsernameTemp = "";
        Dashboard.placementPositionTemp = "";
        transactionHistoryCurrency = "";
        // The nav_camera item is the dashboard; it is the only drawer branch that sets position to
        // 1, so back from it offers to quit.
        if (id == R.id.nav_camera) {
            setTitle("Dashboard");
            Fragment fragobj = new FragmentDashboard();
            fragobj.setArguments(param);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_dashboard, fragobj, "Fragment Dashboard");
            ft.commit();
            position = 1;
        } else if (id == R.id.nav_gallery) {
            position = 0;
            setTitle("My Profile");
            Fragment fragobj = new FragmentProfileTab();
            fragobj.setArguments(param);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_dashboard, fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if(id==R.id.nav_sponsor){
            position = 0;
            setTitle( "Sponsored Affiliates" );
            FragmentSponsorAffiliate fragobj = new FragmentSponsorAffiliate();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_logout) {
            // The Freshchat user is reset before the session is cleared, so the next member's chat
            // does not carry this member's identity; finish then closes the activity.
            Freshchat.resetUser( getApplicationContext() );
            position = 0;
            UserSessionManager UserSessionManager = new UserSessionManager(getApplicationContext());
            UserSessionManager.logoutUser();
            finish();
        }
        else if(id==R.id.nav_personalBonusSponsor){
            position = 0;
            setTitle( "Personal Sponsor Bonus" );
            FragmentPersonalSponsorBonusNew fragobj = new FragmentPersonalSponsorBonusNew();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_cls_users) {
            position = 0;
            setTitle( "Compro Learning Suite Users" );
            FragmentViewClsUsers fragobj = new FragmentViewClsUsers();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if(id == R.id.nav_dailyPairingBonus){
            position = 0;
            setTitle( "Daily Pairing Bonus" );
            FragmentDailyPairingBonus fragobj = new FragmentDailyPairingBonus();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if(id == R.id.nav_leadershipBonus){
            position = 0;
            setTitle( "Leadership Bonus" );
            FragmentLeadershipBonus fragobj = new FragmentLeadershipBonus();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if(id == R.id.nav_founderBonus){
            position = 0;
            setTitle( "Founder Bonus" );
            FragmentFounderCommision fragobj = new FragmentFounderCommision();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if(id == R.id.nav_product_commision){
            position = 0;
            setTitle("Lineage Organization Bonus");
            FragmentCommisionProduct fragobj = new FragmentCommisionProduct();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if(id == R.id.nav_directorInvestmentFund){
            position = 0;
            setTitle( "Director Investment Fund" );
            FragmentDirectorInvestmentFund fragobj = new FragmentDirectorInvestmentFund();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if(id == R.id.nav_tripbonus){
            position = 0;
            setTitle( "Trip Bonus" );
            FragmentTripBonus fragobj = new FragmentTripBonus();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_announcement) {
            position = 0;
            setTitle("Announcement Category");
            Fragment fragobj = new FragmentAnnouncementCategory();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_transactionhistory) {
            position = 0;
            setTitle("Transaction History");
            FragmentTransactionHistory fragobj = new FragmentTransactionHistory();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_commisionreport) {
            position = 0;
            setTitle("Commision Report");
            FragmentCommisionReport fragobj = new FragmentCommisionReport();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        } else if (id == R.id.nav_comprosupport) {
            position = 0;
            // Freshchat is initialised on every selection of this item before the FAQs are shown,
            // so no earlier init is needed.
            FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", //App ID
                    "YOUR_FRESHCHAT_APP_KEY" //App Key
            );
            freshchatConfig.setCameraCaptureEnabled(true);
            freshchatConfig.setGallerySelectionEnabled(true);
            Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);
            List<String> tags = new ArrayList<>();
            tags.add("compass");
            // Only FAQ categories tagged compass are listed, under the title FAQs.
            FaqOptions filteredByTags = new FaqOptions().filterByTags(tags, "FAQs", FaqOptions.FilterType.CATEGORY);
            Freshchat.showFAQs(getApplicationContext(), filteredByTags);
        }
        else if (id == R.id.nav_comproChat){
            position = 0;
            FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", //App ID
                    "YOUR_FRESHCHAT_APP_KEY" //App Key
            );
            freshchatConfig.setCameraCaptureEnabled(true);
            freshchatConfig.setGallerySelectionEnabled(true);
            Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);
            Freshchat.getInstance(getApplicationContext()).getUser().getRestoreId();
            // The user object is filled with the name and email from the launch extras, and its
            // properties come from the member type and city read in onCreate; both are pushed to
            // Freshchat before the conversation list opens.
            FreshchatUser user = Freshchat.getInstance(getApplicationContext()).getUser();
            user.setFirstName(fullname);
            user.setEmail(email);
            Map<String,String> usermeta = new HashMap<String,String>();
            usermeta.put("member_type",member_type);
            usermeta.put("city",city);
            Log.d("cituy", "onNavigationItemSelected: "+city);
            Freshchat.getInstance(getApplicationContext()).setUserProperties(usermeta);
            Freshchat.getInstance(getApplicationContext()).setUser(user);
            List<String> tags = new ArrayList<>();
            tags.add("compass");
            // Only conversation channels tagged compass are listed.
            ConversationOptions filteredViewTitle = new ConversationOptions().filterByTags(tags, "compass");
            Freshchat.showConversations(getApplicationContext(), filteredViewTitle);
        }else if (id == R.id.nav_register) {
            position = 0;
            setTitle("Register New Customer");
            fragmentRegisterAffiliate = new FragmentRegisterAffiliate();
            // The register item starts at the country step; the country fragment is expected to
            // call gotoFragmentRegisterAffiliate to move on to the form.
            FragmentRegisterGetCountry fragobj = new FragmentRegisterGetCountry();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_transactionupgradeorder) {
            position = 0;
            setTitle("Upgrade Order");
            FragmentUpgradeOrder fragobj = new FragmentUpgradeOrder();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_transactionrepeatorder) {
            position = 0;
            setTitle("Extend Feature");
            FragmentRepeatOrder fragobj = new FragmentRepeatOrder();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_additional_order) {
            position = 0;
            setTitle("Active Additional Order");
            FragmentAdditionalOrder fragobj = new FragmentAdditionalOrder();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_register_cls) {
            position = 0;
            setTitle("Compro Learning Suite");
            FragmentRegisterCls fragobj = new FragmentRegisterCls();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_psb) {
            position = 0;
            setTitle("Lineage Genealogy");
            FragmentPSBTree fragobj = new FragmentPSBTree();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_dpb) {
            position = 0;
            setTitle("Binary Genealogy");
            FragmentDPBTree fragobj = new FragmentDPBTree();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_tree) {
            position = 0;
            setTitle("Binary Tree");
            // This is a separate screen from the binary genealogy fragment above, though both use
            // the same common Bundle.
            FragmentDpbTreeWebView fragobj = new FragmentDpbTreeWebView();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if(id == R.id.nav_notification){
            position = 0;
            setTitle("Notification");
            Fragment fragobj = new FragmentNotification();
            fragobj.setArguments(param);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_dashboard, fragobj, "Fragment Dashboard");
            ft.commit();
        } else if (id == R.id.nav_commission_bv_retail) {
            position = 0;
            setTitle( "Commission BV Retail" );
            Fragment fragobj = new FragmentCommissionBvRetail();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }else if (id == R.id.nav_commission_bv_group) {
            position = 0;
            setTitle( "Commission BV Group Performance" );
            Fragment fragobj = new FragmentCommissionBvGroupPerformance();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }else if (id == R.id.nav_commission_bv_leader) {
            position = 0;
            setTitle( "Commission BV Leadership" );
            Fragment fragobj = new FragmentCommissionBvLeadership();
            fragobj.setArguments( param );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.content_dashboard,fragobj, "Fragment Dashboard");
            ft.commit();
        }
        else if (id == R.id.nav_file) {
            position = 0;
            Intent intent  = new Intent(this, Files.class);
            intent.putExtra("prefix", prefix);
            intent.putExtra("id", username);
            startActivity(intent);
        }
        // The drawer closes after every selection, including ones that open another activity or
        // screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true tells NavigationView to show the chosen item as selected.
        return true;
    }

    /**
     * Starts a Sender task with this activity as context and as the AsyncR callback, so its result
     * string arrives in processFinish; the key and value arguments are the caller's arrays, not
     * the fields of the same names.
     */
    public void callSender(String url, int count, String[] key, String[] value){
        new Sender( this,url,count,key,value,this).execute();
    }

    /**
     * Sender's result ends up here; this activity takes no action on it.
     */
    @Override
    public void processFinish(String str) {
    }

    /**
     * The username and position parameters hide the field and the static field of the same names,
     * so the code writes this.username and Dashboard.position to reach those fields.
     */
    public void gotoFragmentRegisterAffiliate(String countryid, String cityid, String username, String position){
        // Setting 4 makes the next back press reopen the country picker instead of the dashboard.
        Dashboard.position = 4;
        Bundle param = new Bundle();
        param.putString( "username",this.username );
        param.putString( "userid",userid );
        param.putString( "url",prefix+"v1/generate-token" );
        param.putString( "prefix",prefix );
        param.putString( "countryid",countryid );
        param.putString( "cityid",cityid );
        // A non-null placement username is sent with this request and also stored, so a later call
        // without one can reuse it.
        if(username!=null){
            param.putString( "placement_username",username );
            param.putString( "placement_position",position );
            Dashboard.placementUsernameTemp = username;
            Dashboard.placementPositionTemp = position;
        }
        // Fall back to the placement remembered from an earlier call
        if(!placementPositionTemp.matches("")){
            param.putString( "placement_username",Dashboard.placementUsernameTemp );
            param.putString( "placement_position",Dashboard.placementPositionTemp );
        }
        // A new form is created on each call, so earlier input in the registration form is not
        // carried over.
        fragmentRegisterAffiliate = new FragmentRegisterAffiliate();
        fragmentRegisterAffiliate.setArguments(param);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace( R.id.content_dashboard,fragmentRegisterAffiliate, "Fragment Dashboard");
        ft.commit();
    }
}
