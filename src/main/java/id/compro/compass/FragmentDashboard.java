/*
 * Builds the dashboard screen for a logged-in affiliate. It inflates and wires the views, then
 * loads the account summary through a chain of requests sent with Sender, and every reply comes
 * back to processFinish. A single integer field, flag, records which step of a chain is pending.
 * processFinish parses each reply according to that value and usually sets the next flag and
 * starts the follow-up request; each chain's first reply is read for a token, which the next
 * request sends along with the username. The main chain fills the profile, ranking, commission,
 * campaign and revenue cards and then registers the device's Firebase messaging token, while
 * button taps start shorter chains for email verification, email change and the zone and country
 * revenue lists.
 */
package id.compro.compass;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import id.compro.compass.Announcement.AnnouncemenetDetailActivity;
import id.compro.compass.SQLite.DBHandler;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements Sender.AsyncR so that each Sender started by this fragment reports its reply to
 * processFinish. Because all requests share that one callback, the flag field, not the reply
 * itself, decides how a reply is parsed.
 */
public class FragmentDashboard extends Fragment implements Sender.AsyncR {
    /**
     * Root view returned from onCreateView. processFinish looks up the three revenue and DPB
     * progress bars through it while parsing, instead of keeping them in fields.
     */
    View InputFragmentView;
    TextView affiliate_url, affiliate_level, affiliate_ranking , affiliate_brutto , affiliate_netto, affiliate_sponsored, affiliate_network,
            weak_revenue_total,strong_total,road_to,weak_revenue_progress,total_revenue_progress, no_announcement_description, no_commission_description,
            total_revenue_total,cnc_redeemed_SV  , campaign_redeemed_count , campaign_personal_sv, cnc_available_cv, affiliate_email , text_view_dpb_progress , text_view_dpb_total;
    TextView sendEmailVerification , changeEmail;
    LinearLayout emailVerifiedWrapper, emailUnverifiedWrapper, emailSendVerificationWrapper, changeEmailWrapper , lin_layout_campaign_redeemed_sv, lin_layout_campaign_current_personal_sv, lin_layout_campaign_available_sv;
    ImageView emailVerifiedImage,emailUnverifiedImage;
    ImageView affiliate_level_image , affiliate_ranking_image , campaign_image_header;
    RelativeLayout levelRangkingRelative;
    ProgressBar layout_hr_2 ;
    CardView ranking_card, level_card, cnc_card, card_dpb_information, card_announcement, card_commission;
    /**
     * Key and value arrays for the first request only. They have room for 100 pairs, but only
     * indexes 0 and 1 are filled, and the count of 2 passed to Sender with them equals the number
     * of filled pairs.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    String username,urlAddress;
    /**
     * token is overwritten by every token reply (flags 0, 3, 5, 7 and 9). The Firebase
     * registration in the flag 1 branch sends whatever token is stored when its listener runs.
     */
    String userid="",token="", prefix = "", bv_status = "";
    String affiliate_url_share = "";
    TextView title_current_achievement_progress, text_campaign_note;
    /**
     * Target of the redeem button. The flag 1 branch sets it from either the participant URL or
     * the detail link, and it is read only when the button is tapped, so the most recently parsed
     * value is the one opened.
     */
    String cnc_detail_link;
    Button buttonRedeem;
    DBHandler dbHandler;
    /**
     * Link for the positive button of a two-button campaign dialog. It is kept in a field because
     * the anonymous click listener reads it after processFinish has returned.
     */
    String btnAction = "";
    /**
     * Campaign modal fields. notif_show is reset to empty before each parse, so a reply without
     * show_modal never shows the dialog.
     */
    String notif_title = "", notif_note = "", notif_show = "no";
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * The backing lists belong to this fragment and are handed to their adapters at setup. The
     * processFinish branches add to or clear these same lists and then call notifyDataSetChanged,
     * rather than building new adapters.
     */
    List<Announcements> announcementsList = new ArrayList<>();
    AnnouncementAdapter announcementAdapter;
    RecyclerView announcementRecyclerView;

    List<Commission> commissionList = new ArrayList<>();
    CommissionAdapter commissionAdapter;
    RecyclerView commissionRecyclerView;

    ZoneRevenueAdapter zoneRevenueAdapter;
    RecyclerView zoneRevenueRecyclerView;
    List<ZoneRevenue> zoneRevenueList = new ArrayList<>();

    CountryRevenueAdapter countryRevenueAdapter;
    RecyclerView countryRevenueRecyclerView;
    List<CountryRevenue> countryRevenueList = new ArrayList<>();

    TextView weak_leg_revenue_title, lb_left_revenue_title, lb_right_revenue_title;
    /**
     * Open state of the zone list. opened tells whether the list is shown now. first_opened stays
     * true until a zone reply succeeds, so a failed fetch is retried on the next tap instead of
     * toggling an empty list.
     */
    Boolean opened = false;
    Boolean first_opened = true;
    /**
     * Country list counterpart of opened and first_opened, changed only by the country card tap
     * and the flag 10 branch.
     */
    Boolean opened_country = false;
    Boolean first_opened_country = true;
    /**
     * Routes replies in processFinish. The values are: 0 for the token step of the dashboard, 1
     * for dashboard data, 2 for push registration, 3 and 4 for email verification, 5 and 6 for
     * email change, 7 and 8 for zone revenue, and 9 and 10 for country revenue. A tap that starts
     * a new chain while another reply is still pending overwrites the value, so that pending reply
     * is parsed by the new chain's branch.
     */
    int flag=0;

    CardView cardZoneRevenue , cardCountryRevenue;
    ImageView zoneRevenueIcon, countryRevenueIcon;

    CardView lbProgressCardView;
    ImageView lbProgressImageIcon;
    TextView lbProgressLeftRevenue;
    TextView lbProgressRightRevenue;
    ProgressBar lbProgressLeftProgressBar;
    ProgressBar lbProgressRightProgressBar;
    TextView lbProgressLeftRevenueProgress;
    TextView lbProgressRightRevenueProgress;
    TextView lbProgressPeriod;
    TextView lbProgressSummary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        InputFragmentView = inflater.inflate(R.layout.fragment_fragment_dashboard, container, false);

        // Runtime permissions exist only from API 23, so older devices skip the check. The storage
        // request started here can end the session if the user refuses.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(!checkPermission()){
                Log.d("req", "request permission: ");
                requestPermission();
            }
        }

        // Reset so that the reply to the request started below is read as the token step of the
        // dashboard chain, even when this view is recreated on an instance whose flag was left at
        // a later value.
        flag=0;

        buttonRedeem = (Button)InputFragmentView.findViewById(R.id.btn_redeem);

        // Static icons are assigned from code here. None of these image views is changed again
        // later; the level, ranking and campaign images that the reply drives are separate views.
        ImageView affiliurl = (ImageView)InputFragmentView.findViewById(R.id.affiliate_url_image);
        affiliurl.setImageDrawable(getContext().getResources().getDrawable(R.drawable.afiiliateurl));
        ImageView level = (ImageView)InputFragmentView.findViewById(R.id.affiliate_level_image_icon);
        level.setImageDrawable(getResources().getDrawable(R.drawable.affiliatelevel));
        ImageView rangking = (ImageView)InputFragmentView.findViewById(R.id.affiliate_ranking_image_icon);
        rangking.setImageDrawable(getResources().getDrawable(R.drawable.affiliateranking));

        ImageView bruto = (ImageView)InputFragmentView.findViewById(R.id.bruto_image_icon);
        bruto.setImageDrawable(getResources().getDrawable(R.drawable.commisionbruto));
        ImageView netto = (ImageView)InputFragmentView.findViewById(R.id.netto_image_icon);
        netto.setImageDrawable(getResources().getDrawable(R.drawable.commisionnetto));
        ImageView road_to_icon = (ImageView)InputFragmentView.findViewById(R.id.road_to_image_icon);
        road_to_icon.setImageDrawable(getResources().getDrawable(R.drawable.road_to_icon));
        ImageView sponsor = (ImageView)InputFragmentView.findViewById(R.id.sponsor_icon);
        sponsor.setImageDrawable(getResources().getDrawable(R.drawable.affiliatesponsor));
        ImageView network = (ImageView)InputFragmentView.findViewById(R.id.network_icon);
        network.setImageDrawable(getResources().getDrawable(R.drawable.affiliatenetwork));

        ImageView dpb_tree = (ImageView)InputFragmentView.findViewById(R.id.dpb_icon);
        dpb_tree.setImageDrawable(getResources().getDrawable(R.drawable.nav_dpb_tree));

        ImageView commission = (ImageView)InputFragmentView.findViewById(R.id.commission_icon);
        commission.setImageDrawable(getResources().getDrawable(R.drawable.nav_commision_report));
        ImageView announcement = (ImageView)InputFragmentView.findViewById(R.id.announcement_icon);
        announcement.setImageDrawable(getResources().getDrawable(R.drawable.nav_announcement));

        // Cards and sections whose visibility the flag 1 branch switches, depending on the reply's
        // show_* and is_* values.
        card_dpb_information = (CardView)InputFragmentView.findViewById(R.id.card_view_dpb_information);

        level_card = (CardView)InputFragmentView.findViewById(R.id.level_card);
        ranking_card = (CardView)InputFragmentView.findViewById(R.id.ranking_card);
        cnc_card = (CardView)InputFragmentView.findViewById(R.id.cnc_card);
        card_announcement = (CardView)InputFragmentView.findViewById(R.id.card_announcement);
        card_commission = (CardView)InputFragmentView.findViewById(R.id.card_commission);
        title_current_achievement_progress = (TextView)InputFragmentView.findViewById(R.id.title_current_achievement_progress);
        text_campaign_note = (TextView)InputFragmentView.findViewById(R.id.text_campaign_note);
        lin_layout_campaign_current_personal_sv = (LinearLayout)InputFragmentView.findViewById(R.id.lin_layout_campaign_current_personal_sv);
        lin_layout_campaign_available_sv = (LinearLayout)InputFragmentView.findViewById(R.id.lin_layout_campaign_available_sv);
        lin_layout_campaign_redeemed_sv = (LinearLayout)InputFragmentView.findViewById(R.id.lin_layout_campaign_redeemed_sv);
        // Hidden together with the campaign SV rows when the reply asks for the participant link
        // only, and shown again in the other campaign mode.
        layout_hr_2 = (ProgressBar) InputFragmentView.findViewById(R.id.layout_hr_2);

        levelRangkingRelative = (RelativeLayout)InputFragmentView.findViewById(R.id.level_ranking_relative);


        affiliate_url = (TextView) InputFragmentView.findViewById(R.id.affiliate_url);
        affiliate_email = (TextView) InputFragmentView.findViewById(R.id.dashboard_affiliate_email);
        affiliate_level = (TextView) InputFragmentView.findViewById(R.id.affiliate_level);
        // The four email status rows are hidden later in this method. The dashboard reply then
        // reveals exactly one pair: verified plus change email, or unverified plus send
        // verification.
        emailVerifiedWrapper = (LinearLayout) InputFragmentView.findViewById(R.id.lin_email_status_verified);
        emailVerifiedImage = (ImageView) InputFragmentView.findViewById(R.id.email_verified_icon);
        emailUnverifiedWrapper = (LinearLayout) InputFragmentView.findViewById(R.id.lin_email_status_unverified);
        emailUnverifiedImage = (ImageView) InputFragmentView.findViewById(R.id.email_unverified_icon);
        emailSendVerificationWrapper = (LinearLayout) InputFragmentView.findViewById(R.id.lin_email_send_verification);
        sendEmailVerification = (TextView) InputFragmentView.findViewById(R.id.send_email_verification);
        changeEmailWrapper = (LinearLayout) InputFragmentView.findViewById(R.id.lin_change_email);
        changeEmail = (TextView) InputFragmentView.findViewById(R.id.change_email);
        affiliate_ranking = (TextView) InputFragmentView.findViewById(R.id.affiliate_ranking);
        affiliate_brutto = (TextView) InputFragmentView.findViewById(R.id.affiliate_bruto);
        affiliate_netto = (TextView) InputFragmentView.findViewById(R.id.affiliate_netto);
        affiliate_level_image = (ImageView) InputFragmentView.findViewById(R.id.affiliate_level_image);
        affiliate_ranking_image = (ImageView) InputFragmentView.findViewById(R.id.affiliate_ranking_image);
        campaign_image_header = (ImageView) InputFragmentView.findViewById(R.id.campaign_image_header);
        weak_leg_revenue_title = (TextView) InputFragmentView.findViewById(R.id.title_weak_leg_revenue);
        lb_left_revenue_title = (TextView) InputFragmentView.findViewById(R.id.title_lb_left_revenue);
        lb_right_revenue_title = (TextView) InputFragmentView.findViewById(R.id.title_lb_right_revenue);


        affiliate_sponsored = (TextView) InputFragmentView.findViewById(R.id.affiliate_sponsored);
        affiliate_network = (TextView) InputFragmentView.findViewById(R.id.affiliate_network);
        weak_revenue_total = (TextView) InputFragmentView.findViewById(R.id.weak_revenue_total);
        total_revenue_total = (TextView) InputFragmentView.findViewById(R.id.total_revenue_total);
        weak_revenue_progress = (TextView) InputFragmentView.findViewById(R.id.weak_revenue_progress);
        total_revenue_progress = (TextView) InputFragmentView.findViewById(R.id.total_revenue_progress);
        road_to = (TextView) InputFragmentView.findViewById(R.id.road_to);
        strong_total = (TextView) InputFragmentView.findViewById(R.id.strong_total);
        cnc_redeemed_SV = (TextView) InputFragmentView.findViewById(R.id.cnc_redeemed_SV);
        text_view_dpb_total = (TextView) InputFragmentView.findViewById(R.id.dpb_total);
        text_view_dpb_progress = (TextView) InputFragmentView.findViewById(R.id.dpb_revenue_progress);
        campaign_redeemed_count = (TextView) InputFragmentView.findViewById(R.id.campaign_redeemed_count);
        campaign_personal_sv = (TextView) InputFragmentView.findViewById(R.id.cnc_personal_SV);
        cnc_available_cv = (TextView) InputFragmentView.findViewById(R.id.cnc_available_cv);
        no_announcement_description = (TextView) InputFragmentView.findViewById(R.id.no_announcement_description);
        no_commission_description = (TextView) InputFragmentView.findViewById(R.id.no_commission_description);



        // Widgets of the left/right revenue progress card. They are filled from left_revenue,
        // right_revenue and the related _pct, delta_ and title_ fields of the dashboard reply.
        lbProgressCardView = (CardView)InputFragmentView.findViewById(R.id.card_view_lb_progress);
        lbProgressImageIcon = (ImageView)InputFragmentView.findViewById(R.id.lb_progress_image_icon);
        lbProgressLeftRevenue = (TextView)InputFragmentView.findViewById(R.id.left_revenue);
        lbProgressRightRevenue = (TextView)InputFragmentView.findViewById(R.id.right_revenue);
        lbProgressLeftRevenueProgress = (TextView)InputFragmentView.findViewById(R.id.left_revenue_progress);
        lbProgressRightRevenueProgress = (TextView)InputFragmentView.findViewById(R.id.right_revenue_progress);
        lbProgressLeftProgressBar = (ProgressBar) InputFragmentView.findViewById(R.id.progressBarLeftRevenue);
        lbProgressRightProgressBar = (ProgressBar) InputFragmentView.findViewById(R.id.progressBarRightRevenue);
        lbProgressPeriod = (TextView)InputFragmentView.findViewById(R.id.lb_progress_period);
        lbProgressSummary = (TextView)InputFragmentView.findViewById(R.id.lb_progress_summary);

        lbProgressImageIcon.setImageDrawable(getResources().getDrawable(R.drawable.bar_chart));
        cardZoneRevenue = (CardView)InputFragmentView.findViewById(R.id.card_zone_revenue);
        zoneRevenueIcon = (ImageView)InputFragmentView.findViewById(R.id.zone_revenue_icon);
        zoneRevenueIcon.setImageDrawable(getResources().getDrawable(R.drawable.notes1));
        cardCountryRevenue = (CardView)InputFragmentView.findViewById(R.id.card_country_revenue);
        countryRevenueIcon = (ImageView)InputFragmentView.findViewById(R.id.country_revenue_icon);
        countryRevenueIcon.setImageDrawable(getResources().getDrawable(R.drawable.notes1));



        /*get from fragment arguments*/
        username = getArguments().getString("username");
        // Arguments are required. If getArguments() returned null, these reads would throw, so the
        // fragment must be created with a Bundle. A key missing from that Bundle yields null; for
        // urlAddress that means the first request has no address.
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");
        userid = getArguments().getString("userid");
        bv_status = getArguments().getString("bv_status");

        // Login pair for the first token request, with value[0] and value[1] matched by position
        // to these two keys. Slots from index 2 upward stay null.
        key[0] = "email";
        key[1] = "password";

        value[0] = "account@mail.example";
        value[1] = "YOUR_PASSWORD";

        // Starts the dashboard chain. Because flag is 0, the reply is parsed for a token, which
        // the flag 0 branch sends with the username to prefix + v1/dashboard.
        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();

        affiliate_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = username + ".dashboard.example";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Affiliate URL");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        // Sets flag 3 before starting the token request, so the reply reaches the branch that
        // requests the verification email. flag then becomes 4 for the final server message, which
        // is shown as a toast.
        sendEmailVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //request token
                flag=3;

                String url = "https://api.dashboard.example/v1/generate-token";
                String[] keyLogin = new String[]{"email", "password"};
                String[] valueLogin = new String[]{"account@mail.example", "YOUR_PASSWORD"};

                callSender(url, 2, keyLogin, valueLogin);
            }
        });

        // The email change runs only after the user confirms. The confirm button starts the flag 5
        // token request, and the flag 6 reply's message is shown as a toast; "No" starts nothing.
        changeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Change Email")
                        .setMessage("Are you sure you want to change your email?")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                flag=5;

                                String url = "https://api.dashboard.example/v1/generate-token";
                                String[] keyLogin = new String[]{"email", "password"};
                                String[] valueLogin = new String[]{"account@mail.example", "YOUR_PASSWORD"};

                                callSender(url, 2, keyLogin, valueLogin);
                            }
                        })

                        // A null listener allows the button to dismiss the dialog and take no further action.
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // Three-way toggle. If the list is shown, it is hidden. If it has never loaded
        // successfully, a fetch starts with flag 7. Otherwise the already loaded list is shown
        // again without a new request. The list becomes visible only from the flag 8 branch, on
        // success.
        cardZoneRevenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened){
                    zoneRevenueRecyclerView.setVisibility(View.GONE);
                    opened = false;
                }
                else if(first_opened) {
                    flag = 7;
                    String url = "https://api.dashboard.example/v1/generate-token";
                    String[] keyLogin = new String[]{"email", "password"};
                    String[] valueLogin = new String[]{"account@mail.example", "YOUR_PASSWORD"};

                    callSender(url, 2, keyLogin, valueLogin);
                }
                else{
                    zoneRevenueRecyclerView.setVisibility(View.VISIBLE);
                    opened = true;
                }
            }
        });

        // The same toggle for countries, using flags 9 and 10 and the opened_country and
        // first_opened_country fields.
        cardCountryRevenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened_country){
                    countryRevenueRecyclerView.setVisibility(View.GONE);
                    opened_country = false;
                }
                else if(first_opened_country) {
                    flag = 9;
                    String url = "https://api.dashboard.example/v1/generate-token";
                    String[] keyLogin = new String[]{"email", "password"};
                    String[] valueLogin = new String[]{"account@mail.example", "YOUR_PASSWORD"};

                    callSender(url, 2, keyLogin, valueLogin);
                }
                else{
                    countryRevenueRecyclerView.setVisibility(View.VISIBLE);
                    opened_country = true;
                }
            }
        });

        // All email rows start hidden, so nothing shows until the dashboard reply picks a pair.
        // They stay hidden if the reply throws before reaching the email_status check.
        emailVerifiedWrapper.setVisibility(View.GONE);
        emailUnverifiedWrapper.setVisibility(View.GONE);
        emailSendVerificationWrapper.setVisibility(View.GONE);
        changeEmailWrapper.setVisibility(View.GONE);
        emailVerifiedImage.setImageDrawable(getResources().getDrawable(R.drawable.checked));
        emailUnverifiedImage.setImageDrawable(getResources().getDrawable(R.drawable.warning));

        // setHasFixedSize tells RecyclerView that changes to its items do not change its own size.
        // Nested scrolling is turned off so the list moves with the outer scrolling layout rather
        // than scrolling by itself.
        zoneRevenueRecyclerView = (RecyclerView) InputFragmentView.findViewById(R.id.zone_revenue_recycler_view);
        zoneRevenueRecyclerView.setHasFixedSize(true);
        zoneRevenueRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        zoneRevenueRecyclerView.setNestedScrollingEnabled(false);

        // The adapter is given zoneRevenueList. The flag 8 branch clears and refills that same
        // list and then calls notifyDataSetChanged on this adapter.
        zoneRevenueAdapter = new ZoneRevenueAdapter(zoneRevenueList);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getContext());
        zoneRevenueRecyclerView.setLayoutManager(mLayoutManager2);
        zoneRevenueRecyclerView.setItemAnimator(new DefaultItemAnimator());
        zoneRevenueRecyclerView.setAdapter(zoneRevenueAdapter);

        countryRevenueRecyclerView = (RecyclerView) InputFragmentView.findViewById(R.id.country_revenue_recycler_view);
        countryRevenueRecyclerView.setHasFixedSize(true);
        countryRevenueRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        countryRevenueRecyclerView.setNestedScrollingEnabled(false);

        countryRevenueAdapter = new CountryRevenueAdapter(countryRevenueList);
        LinearLayoutManager mLayoutManager3 = new LinearLayoutManager(getContext());
        countryRevenueRecyclerView.setLayoutManager(mLayoutManager3);
        countryRevenueRecyclerView.setItemAnimator(new DefaultItemAnimator());
        countryRevenueRecyclerView.setAdapter(countryRevenueAdapter);



        // Announcement
        announcementRecyclerView = (RecyclerView) InputFragmentView.findViewById(R.id.announcement_recycler_view);
        announcementRecyclerView.setHasFixedSize(true);
        announcementRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        announcementRecyclerView.setNestedScrollingEnabled(false);
        // A tap maps its position back into announcementsList, so the list and the adapter must
        // stay in step. The detail screen receives the announcement id, the prefix, and the
        // username under the extra named token.
        announcementRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), announcementRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Announcements announcement = announcementsList.get(position);

                Intent i = new Intent(getContext(), AnnouncemenetDetailActivity.class);
                i.putExtra("id", announcement.getId());
                i.putExtra("prefix", prefix);
                i.putExtra("token", username);
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Bound to announcementsList, which the flag 1 branch appends to before it calls
        // notifyDataSetChanged.
        announcementAdapter = new AnnouncementAdapter(announcementsList);
        LinearLayoutManager mLayoutManager4 = new LinearLayoutManager(getContext());
        announcementRecyclerView.setLayoutManager(mLayoutManager4);
        announcementRecyclerView.setItemAnimator(new DefaultItemAnimator());
        announcementRecyclerView.setAdapter(announcementAdapter);



        // Commission
        commissionRecyclerView = (RecyclerView) InputFragmentView.findViewById(R.id.commission_recycler_view);
        commissionRecyclerView.setHasFixedSize(true);
        commissionRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        commissionRecyclerView.setNestedScrollingEnabled(false);

        // Bound to commissionList, which the flag 1 branch fills from the reply's commissions
        // array.
        commissionAdapter = new CommissionAdapter(commissionList);
        LinearLayoutManager mLayoutManager5 = new LinearLayoutManager(getContext());
        commissionRecyclerView.setLayoutManager(mLayoutManager5);
        commissionRecyclerView.setItemAnimator(new DefaultItemAnimator());
        commissionRecyclerView.setAdapter(commissionAdapter);




        // Every data-driven change to this view happens later, in processFinish branches that run
        // on replies.
        return InputFragmentView;
    }

    /**
     * Single callback for every Sender this fragment starts. It dispatches on flag; most branches
     * set the next flag and start a follow-up request, so a chain is a sequence of branches that
     * run on successive replies. The dashboard branches only log failures, while the button-driven
     * branches show the exception message as a toast.
     */
    @Override
    public void processFinish(String result){
        // A reply that arrives after the user left this screen has no activity to show it in.
        if (getActivity() == null) return;
        // flag tells which request this response belongs to
        if(flag==0){

            // Expects JSON that contains token. A reply that is not JSON, or has no token, is only
            // logged, and in that case no dashboard request is made.
            try {
                JSONObject jsonObject = new JSONObject(result);
                token = jsonObject.getString("token");

                // New two-pair body of username and token. It matches the count of 2 and replaces
                // nothing in the shared key and value fields.
                String[] valueLogin = new String[100];
                String[] keyLogin = new String[100];
                keyLogin[0] = "username";
                keyLogin[1] = "token";

                valueLogin[0] = username;
                valueLogin[1] = token;

                callSender(prefix+"v1/dashboard", 2, keyLogin, valueLogin);

            }catch (Exception er){
                Log.d("exception 0",er.toString());
            }

            // Set after the try, so flag becomes 1 whether or not the dashboard request was
            // actually started.
            flag=1;

        }
        else if(flag==1){


            // The dialog cannot be cancelled by the user. It is dismissed in the FCM listener
            // below, not when parsing finishes.
            final ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setTitle("Loading");
            progress.setMessage("Fetching data from server...");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.show();

            /*result*/

            try {
                // The whole reply is parsed in one try from top to bottom. Keys read with
                // getString and no has() check are required, and the first missing one throws
                // JSONException, which skips every view update after it. The Firebase registration
                // after the catch still runs in that case.
                JSONObject jsonObject = new JSONObject(result);

                // Optional keys fall back to defaults: "-" for the email, and empty strings for
                // the status, images and amounts below.
                String email="-";
                if(jsonObject.has("user_email")){
                    email = jsonObject.getString("user_email");
                }

                String emailStatus = "";
                if(jsonObject.has("email_status")){
                    emailStatus = jsonObject.getString("email_status");
                }
                // First required key. Unlike the optional fields around it, a reply without
                // user_level_name stops the parse at this point.
                String levelP = jsonObject.getString("user_level_name");

                String levelImage = "";
                if(jsonObject.has("level_image_url")){
                    levelImage = jsonObject.getString("level_image_url");

                }

                String rangking = jsonObject.getString("ranking_name");

                String rangkingImage = "";
                if(jsonObject.has("ranking_image_url")){
                    rangkingImage = jsonObject.getString("ranking_image_url");
                }

                String bruto = "";
                if(jsonObject.has("bruto")){
                    bruto = jsonObject.getString("bruto");
                }

                String netto = "";
                if(jsonObject.has("netto")){
                    netto = jsonObject.getString("netto");
                }

                // Required strings. In particular, profile_picture must be present even when it is
                // a JSON null.
                String sponsor = jsonObject.getString("sponsored");
                String network = jsonObject.getString("network");
                String weak_revenue = jsonObject.getString("weak_revenue");
                String total_revenue = jsonObject.getString("total_revenue");
                String profile_picture = jsonObject.getString("profile_picture");
                String is_cnc = "";
                String show_participant_link_only = "";
                if (jsonObject.has("is_cnc")){
                    is_cnc = jsonObject.getString("is_cnc");
                }

                if (jsonObject.has("show_participant_link_only")){
                    show_participant_link_only = jsonObject.getString("show_participant_link_only");
                }


                notif_show = "";
                if(jsonObject.has("show_modal")){
                    notif_show = jsonObject.getString("show_modal");
                }

                // The modal title, note, type and action array are required even when show_modal
                // is not YES. A reply without any of them stops before the email, campaign and
                // ranking sections are filled.
                notif_title = jsonObject.getString("campaign_modal_title");
                notif_note = jsonObject.getString("campaign_modal_note");
                String notif_type = jsonObject.getString("campaign_modal_type");
                JSONArray notif_actions = jsonObject.getJSONArray("campaign_modal_action");

                // String.matches needs the whole string to match the pattern. With a plain literal
                // it therefore acts like equals: "YES" passes, and "yes" does not.
                if(notif_show.matches("YES")){


                    // Dashboard.first_time is a static flag shared with the activity. It is
                    // cleared below whenever show_modal is YES, so the modal is shown at most once
                    // until something else sets it back to true.
                    if(Dashboard.first_time){
                        // Type 2 reads two action objects. Index 0 gives the negative button's
                        // label; index 1 gives the positive label and the link that button opens.
                        // An array shorter than two throws and ends the parse.
                        if(notif_type.matches("2")){
                            JSONObject object0 = notif_actions.getJSONObject(0);
                            JSONObject object1 = notif_actions.getJSONObject(1);

                            String btnNAme0 = object0.getString("button");
                            String btnNAme1 = object1.getString("button");

                            // Kept in a field for the positive listener, which parses it with
                            // Uri.parse and opens it with ACTION_VIEW. startActivity throws
                            // ActivityNotFoundException if no installed app handles that link.
                            btnAction = object1.getString("action");

                            Log.d("btnName1", "processFinish: " + btnNAme0);
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(notif_title)
                                    .setMessage(notif_note)
                                    .setPositiveButton(btnNAme1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(btnAction));
                                            startActivity(intent);

                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setNegativeButton(btnNAme0, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })

                                    .show();

                        }
                        else if(notif_type.matches("1")){
                            // Type 1 shows a single acknowledgement button whose listener does
                            // nothing beyond the dialog's own dismissal. Any other type value
                            // shows no dialog.
                            JSONObject object0 = notif_actions.getJSONObject(0);

                            String btnNAme0 = object0.getString("button");

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(notif_title)
                                    .setMessage(notif_note)
                                    .setPositiveButton(btnNAme0, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)

                                    .show();
                        }
                    }

                    // Cleared even when the type matched neither 1 nor 2, so a YES with an unknown
                    // type still uses up the one-time showing.
                    Dashboard.first_time=false;
                }

                // Any status other than exactly "verified" is treated as unverified, including the
                // empty default used when email_status is absent.
                if(emailStatus.equals("verified")){
                    emailVerifiedWrapper.setVisibility(View.VISIBLE);
                    changeEmailWrapper.setVisibility(View.VISIBLE);
                }
                else{
                    emailUnverifiedWrapper.setVisibility(View.VISIBLE);
                    emailSendVerificationWrapper.setVisibility(View.VISIBLE);
                }
                // The campaign card is shown only for is_cnc "yes" or "android"; otherwise its
                // visibility stays as the layout set it. cnc_name must be present even though its
                // value is not used.
                if (is_cnc.equals("yes") || is_cnc.equals("android")){
                    jsonObject.getString("cnc_name");
                    cnc_card.setVisibility(View.VISIBLE);

                    // Participant-link-only mode hides the progress rows and points the button at
                    // campaign_participant_url. The other mode shows those rows again and uses
                    // cnc_detail_link, so every reply sets the full state either way.
                    if (show_participant_link_only.equals("yes")){
                        cnc_detail_link = jsonObject.getString("campaign_participant_url");
                        title_current_achievement_progress.setVisibility(View.GONE);
                        lin_layout_campaign_current_personal_sv.setVisibility(View.GONE);
                        lin_layout_campaign_redeemed_sv.setVisibility(View.GONE);
                        lin_layout_campaign_available_sv.setVisibility(View.GONE);
                        layout_hr_2.setVisibility(View.GONE);
                        campaign_redeemed_count.setVisibility(View.GONE);
                        text_campaign_note.setText("You must complete your participant information via button below");
                        buttonRedeem.setText("Complete Participant Information Now");
                    }
                    else {
                        cnc_detail_link = jsonObject.getString("cnc_detail_link");
                        title_current_achievement_progress.setVisibility(View.VISIBLE);
                        lin_layout_campaign_current_personal_sv.setVisibility(View.VISIBLE);
                        lin_layout_campaign_redeemed_sv.setVisibility(View.VISIBLE);
                        lin_layout_campaign_available_sv.setVisibility(View.VISIBLE);
                        layout_hr_2.setVisibility(View.VISIBLE);
                        campaign_redeemed_count.setVisibility(View.VISIBLE);
                        text_campaign_note.setText("You have redeemed total of");
                        buttonRedeem.setText("See Detail / Redeem More Promo");
                    }
                    // The listener reads cnc_detail_link at tap time, so it opens whatever link
                    // the latest reply stored.
                    buttonRedeem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(cnc_detail_link));
                            startActivity(intent);
                        }
                    });
                    campaign_personal_sv.setText(jsonObject.getString("current_total_personal_sv"));
                    cnc_redeemed_SV.setText(jsonObject.getString("redeemed_sv"));
                    cnc_available_cv.setText(jsonObject.getString("available_sv"));
                    String featured_campaign = "";
                    if (jsonObject.has("featured_campaign")){
                        featured_campaign = jsonObject.getString("featured_campaign");
                    }
                    // campaign_rewards is required. Only the first reward's image is used: its
                    // name is appended to the campaign image endpoint. With no rewards, a fixed
                    // image is loaded only when featured_campaign is "disney"; otherwise the
                    // header keeps its current picture.
                    JSONArray campaign_rewards =  jsonObject.getJSONArray("campaign_rewards");
                    if (campaign_rewards.length() > 0){
                        String rewardImageName = campaign_rewards.getJSONObject(0).getString("image");
                        if (rewardImageName != null && !rewardImageName.equals("")){
                            new DownloadImage("https://api.dashboard.example/v1/image/campaign/"+rewardImageName,campaign_image_header).execute();
                        }
                    }
                    else {
                        if (featured_campaign.equals("disney")){
                            new DownloadImage("https://api.dashboard.example/v1/image/campaign/shanghai_1.png",campaign_image_header).execute();
                        }
                    }
                    // Appends " promos" to the server's count, so a count of 3 shows as "3
                    // promos".
                    campaign_redeemed_count.setText(jsonObject.getString("campaign_total_redeemed")+ " promos");
                }
                // The profile image is in the navigation header that Dashboard holds statically,
                // not in this fragment's own view.
                ImageView ivPerson = (ImageView) Dashboard.hView .findViewById(R.id.imageView);

                // Android's org.json returns the text "null" for a JSON null, so that text and an
                // empty name both fall back to a drawable chosen by gender. Any gender other than
                // exactly "male" gets the female drawable.
                if(profile_picture.matches("null") || profile_picture.matches("")){
                    String gender = jsonObject.getString("gender");

                    if(gender.matches("male")){
                        ivPerson.setImageDrawable(getContext().getResources().getDrawable(R.drawable.male));
                    }
                    else{
                        ivPerson.setImageDrawable(getContext().getResources().getDrawable(R.drawable.female));
                    }
                }
                else{
                    new DownloadImage("https://api.dashboard.example/v1/getPublicImage/"+profile_picture, ivPerson).execute();
                }

                // Read as a string, so a JSON null arrives as the text "null". The check further
                // down treats that as meaning there is no next ranking.
                String next_ranking_requirement_type = jsonObject.getString("next_ranking_requirement_type");


                ProgressBar progressBarRevenueWeakTotal = (ProgressBar)
                        InputFragmentView.findViewById(R.id.progressBarRevenueWeakTotal);
                ProgressBar progressBarRevenueStrongTotal = (ProgressBar)
                        InputFragmentView.findViewById(R.id.progressBarRevenueStrongTotal);
                ProgressBar progressBarDPB = (ProgressBar)
                        InputFragmentView.findViewById(R.id.progressBarDPBTotal);
                // The DPB card defaults to hidden when show_dpb_progress is absent. When the card
                // is shown, dpb_progress_pct must be an integer string: Integer.parseInt throws on
                // a value like "45.5", and that ends the parse.
                String dpb = "NO";

                if(jsonObject.has("show_dpb_progress")){
                    dpb = jsonObject.getString("show_dpb_progress");
                }

                if(dpb.equals("NO")) {
                    card_dpb_information.setVisibility(View.GONE);
                }
                else {
                    card_dpb_information.setVisibility(View.VISIBLE);
                    String DPB_progress = jsonObject.getString("dpb_progress_pct");
                    progressBarRevenueWeakTotal.setProgress(Integer.parseInt(DPB_progress));
                    text_view_dpb_total.setText(jsonObject.getString("formatted_total_dpb_commission"));
                    // With a percentage of 40 and a formatted_delta_progress of 250, the text
                    // reads "40% progress. YOU NEED 250 MORE BEFORE REACHING YOUR MAXIMUM DAILY
                    // PAIRING BONUS".
                    text_view_dpb_progress.setText(DPB_progress + "% progress. YOU NEED " +
                            jsonObject.getString("formatted_delta_progress") +
                            " MORE BEFORE REACHING YOUR MAXIMUM DAILY PAIRING BONUS");
                    progressBarDPB.setProgress(Integer.parseInt(DPB_progress));
                }
                // Leg titles come from the reply, and an absent title leaves its label empty.
                // strong_total shows the strong-leg title, not an amount.
                String title_weak_leg_revenue = "";
                if(jsonObject.has("title_weak_leg_revenue")){
                    title_weak_leg_revenue = jsonObject.getString("title_weak_leg_revenue");
                }
                String title_strong_leg_revenue = "";
                if(jsonObject.has("title_strong_leg_revenue")){
                    title_strong_leg_revenue = jsonObject.getString("title_strong_leg_revenue");
                }
                weak_leg_revenue_title.setText(title_weak_leg_revenue);
                strong_total.setText(title_strong_leg_revenue);

                // When a description from the reply is non-empty, it replaces the progress
                // sentence that would otherwise be built locally below.
                String desc_next_ranking_weak_revenue="";
                if(jsonObject.has("desc_next_ranking_weak_revenue")){
                    desc_next_ranking_weak_revenue = jsonObject.getString("desc_next_ranking_weak_revenue");
                }

                String desc_next_ranking_strong_revenue="";
                if(jsonObject.has("desc_next_ranking_strong_revenue")){
                    desc_next_ranking_strong_revenue = jsonObject.getString("desc_next_ranking_strong_revenue");
                }

                String desc_next_ranking_total_revenue="";
                if(jsonObject.has("desc_next_ranking_total_revenue")){
                    desc_next_ranking_total_revenue = jsonObject.getString("desc_next_ranking_total_revenue");
                }

                // Branches on whether a next ranking exists. If it does, the weak-leg keys and
                // next_ranking_type_single are required. For example, with weak percent 60, reach
                // 500, next ranking Manager and no description, the text reads "60% progress. YOU
                // NEED 500 MORE ON WEAK LEG TO REACH Manager".
                if(next_ranking_requirement_type!=null && !next_ranking_requirement_type.matches("null")) {

                    String next_ranking_weak_revenue_percent = jsonObject
                                                                .getString("next_ranking_weak_revenue_percent");

                    String next_ranking_weak_revenue_reach = jsonObject
                                                                .getString("next_ranking_weak_revenue_reach");
                    String next_ranking_name = jsonObject.getString("next_ranking_name");

                    road_to.setText("Road to " + next_ranking_name);

                    if(!desc_next_ranking_weak_revenue.equals(""))
                        weak_revenue_progress
                                .setText(desc_next_ranking_weak_revenue);
                    else
                        weak_revenue_progress
                                .setText(next_ranking_weak_revenue_percent + "% progress. YOU NEED " +
                                        next_ranking_weak_revenue_reach + " MORE ON WEAK LEG " +
                                        "TO REACH " + next_ranking_name);

                    progressBarRevenueWeakTotal.setProgress(Integer.parseInt(next_ranking_weak_revenue_percent));

                    // The second bar follows either total revenue or strong-leg revenue, depending
                    // on next_ranking_type_single. Any other value leaves that bar, its text and
                    // total_revenue_total as they were.
                    String next_ranking_type_single = jsonObject.getString("next_ranking_type_single");
                    if(next_ranking_type_single.matches("total")){
                        String next_ranking_total_revenue_percent =
                                jsonObject.getString("next_ranking_total_revenue_percent");

                        String next_ranking_total_revenue_reach =
                                jsonObject.getString("next_ranking_total_revenue_reach");

                        if(!desc_next_ranking_total_revenue.equals(""))
                            total_revenue_progress
                                    .setText(desc_next_ranking_total_revenue);
                        else
                            total_revenue_progress
                                    .setText(next_ranking_total_revenue_percent + "% progress. YOU NEED" +
                                            " " + next_ranking_total_revenue_reach + " MORE ON TOTAL " +
                                            "TO REACH " + next_ranking_name);

                        progressBarRevenueStrongTotal.setProgress(Integer.parseInt(next_ranking_total_revenue_percent));
                        total_revenue_total.setText(total_revenue);
                    }
                    else if(next_ranking_type_single.matches("strong")){
                        String next_ranking_strong_revenue_percent =
                                jsonObject.getString("next_ranking_strong_revenue_percent");

                        String next_ranking_strong_revenue_reach =
                                jsonObject.getString("next_ranking_strong_revenue_reach");

                        if(!desc_next_ranking_strong_revenue.equals(""))
                            total_revenue_progress
                                    .setText(desc_next_ranking_strong_revenue);
                        else
                            total_revenue_progress
                                    .setText(next_ranking_strong_revenue_percent +
                                            "% progress. YOU NEED " +
                                            next_ranking_strong_revenue_reach +
                                            " MORE ON STRONG LEG TO REACH " + next_ranking_name);

                        progressBarRevenueStrongTotal.setProgress(Integer.parseInt(next_ranking_strong_revenue_percent));
                        // In strong mode, the amount label shows strong_revenue instead of
                        // total_revenue.
                        total_revenue_total.setText(jsonObject.getString("strong_revenue"));
                    }

                }
                else{
                    // At the top ranking, both bars are forced to 100 and the road text names the
                    // current ranking. total_revenue_progress keeps whatever text it had before.
                    progressBarRevenueWeakTotal.setProgress(100);
                    weak_revenue_progress
                            .setText("100 % progress");

                    road_to.setText("You have reached " +
                            jsonObject.getString("ranking_name"));

                    total_revenue_total.setText(total_revenue);
                    progressBarRevenueStrongTotal.setProgress(100);
                }

                weak_revenue_total.setText(weak_revenue);

                affiliate_network.setText(network);
                affiliate_sponsored.setText(sponsor);


                // An image name from the reply takes priority. Otherwise the known ranking names
                // map to bundled drawables, compared as exact whole strings by matches, and an
                // unknown name leaves the image unchanged.
                if(rangkingImage!=null && !rangkingImage.equals("")) {
                    new DownloadImage("https://api.dashboard.example/v1/image/ranking/" + rangkingImage,
                            affiliate_ranking_image).execute();
                }
                else {

                    if (rangking.matches("Affiliate")) {
                        affiliate_ranking_image.setImageDrawable(getResources().getDrawable(R.drawable.affiliate_r));
                    } else if (rangking.matches("Supervisor")) {
                        affiliate_ranking_image.setImageDrawable(getResources().getDrawable(R.drawable.supervisor_r));
                    } else if (rangking.matches("Manager")) {
                        affiliate_ranking_image.setImageDrawable(getResources().getDrawable(R.drawable.manager_r));
                    } else if (rangking.matches("Director")) {
                        affiliate_ranking_image.setImageDrawable(getResources().getDrawable(R.drawable.director_r));
                    } else if (rangking.matches("National Director")) {
                        affiliate_ranking_image.setImageDrawable(getResources().getDrawable(R.drawable.national_director_r));
                    } else if (rangking.matches("Regional Director")) {
                        affiliate_ranking_image.setImageDrawable(getResources().getDrawable(R.drawable.regional_director_r));
                    } else if (rangking.matches("International Director")) {
                        affiliate_ranking_image.setImageDrawable(getResources().getDrawable(R.drawable.international_director_r));
                    }
                }

                // The level image follows the same rule. The Founder level reveals the founder
                // bonus menu item in both paths, but nothing here hides that item for other
                // levels.
                if(levelImage!=null && !levelImage.equals("")){
                    new DownloadImage("https://api.dashboard.example/v1/image/level/" + levelImage, affiliate_level_image).execute();

                    if(levelP.equals("Founder")){
                        Dashboard.nav_Menu.findItem(R.id.nav_founderBonus).setVisible(true);
                    }

                }
                else {
                    if (levelP.matches("Basic")) {
                        affiliate_level_image.setImageDrawable(getResources().getDrawable(R.drawable.basic));
                    } else if (levelP.matches("Advanced")) {
                        affiliate_level_image.setImageDrawable(getResources().getDrawable(R.drawable.advanced));
                    } else if (levelP.matches("Professional")) {
                        affiliate_level_image.setImageDrawable(getResources().getDrawable(R.drawable.professional));
                    } else if (levelP.matches("Founder")) {
                        affiliate_level_image.setImageDrawable(getResources().getDrawable(R.drawable.founder));
                        Dashboard.nav_Menu.findItem(R.id.nav_founderBonus).setVisible(true);
                    }
                }

                // For show_faq, only the exact value "NO" hides the support item, which is also
                // the default when the key is absent; any other value shows it.
                String show_faq = "NO";
                if(jsonObject.has("show_faq")){
                    show_faq = jsonObject.getString("show_faq");
                }

                if(show_faq.equals("NO")){
                    Dashboard.nav_Menu.findItem(R.id.nav_comprosupport).setVisible(false);
                }
                else{
                    Dashboard.nav_Menu.findItem(R.id.nav_comprosupport).setVisible(true);
                }

                // For show_cls the default is reversed: only the exact value "YES" shows both CLS
                // items, and any other value hides both.
                String show_cls = "YES";
                if(jsonObject.has("show_cls")){
                    show_cls = jsonObject.getString("show_cls");
                }

                if(show_cls.equals("YES")){
                    Dashboard.nav_Menu.findItem(R.id.nav_register_cls).setVisible(true);
                    Dashboard.nav_Menu.findItem(R.id.nav_cls_users).setVisible(true);
                }
                else{
                    Dashboard.nav_Menu.findItem(R.id.nav_register_cls).setVisible(false);
                    Dashboard.nav_Menu.findItem(R.id.nav_cls_users).setVisible(false);
                }

                // The displayed affiliate URL is rebuilt from the username argument, not taken
                // from the reply. The level label appends " Type", so Founder shows as "Founder
                // Type".
                affiliate_url.setText("https://"+username+".dashboard.example");
                affiliate_email.setText(email);
                affiliate_level.setText(levelP + " Type");
                affiliate_ranking.setText(rangking);
                affiliate_brutto.setText(bruto);
                affiliate_netto.setText(netto);


                // The announcements card defaults to hidden. When it is shown, each entry needs
                // id, title and published_at. Entries are appended to announcementsList without
                // clearing it first, so the list also keeps any entries from an earlier reply
                // handled by this instance.
                String show_announcement = "NO";

                if(jsonObject.has("show_announcement")){
                    show_announcement = jsonObject.getString("show_announcement");
                }

                if(show_announcement.equals("YES")) {
                    card_announcement.setVisibility(View.VISIBLE);

                    /*announcements*/
                    JSONArray announcements = new JSONArray();
                    if (jsonObject.has("announcements")) {
                        announcements = jsonObject.getJSONArray("announcements");
                    }

                    // An empty or absent array shows the placeholder text in place of the list.
                    if (announcements.length() > 0){
                        no_announcement_description.setVisibility(View.GONE);
                        announcementRecyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < announcements.length(); i++) {
                            JSONObject temp = announcements.getJSONObject(i);

                            String id = temp.getString("id");

                            String title = temp.getString("title");

                            String publishedDate = temp.getString("published_at");

                            Announcements announcement = new Announcements(id, title, publishedDate);
                            announcementsList.add(announcement);
                        }
                        announcementAdapter.notifyDataSetChanged();
                    }
                    else {
                        no_announcement_description.setVisibility(View.VISIBLE);
                        announcementRecyclerView.setVisibility(View.GONE);
                    }
                }
                else {
                    card_announcement.setVisibility(View.GONE);
                }


                // Same pattern as announcements. Each commission needs period, final, start_date
                // and end_date, with final used as the amount, and commissionList is appended to
                // rather than cleared.
                String show_commission = "NO";

                if(jsonObject.has("show_commission")){
                    show_commission = jsonObject.getString("show_commission");
                }

                if(show_commission.equals("YES")) {
                    card_commission.setVisibility(View.VISIBLE);

                    /*commissions*/
                    JSONArray commissions = new JSONArray();
                    if (jsonObject.has("commissions")) {
                        commissions = jsonObject.getJSONArray("commissions");
                    }

                    if (commissions.length() > 0){
                        no_commission_description.setVisibility(View.GONE);
                        commissionRecyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < commissions.length(); i++) {
                            JSONObject temp = commissions.getJSONObject(i);

                            String period = temp.getString("period");

                            String amount = temp.getString("final");

                            String start_date = temp.getString("start_date");

                            String end_date = temp.getString("end_date");



                            Commission commission = new Commission(period, amount, start_date, end_date);
                            commissionList.add(commission);
                        }
                        commissionAdapter.notifyDataSetChanged();
                    }
                    else {
                        no_commission_description.setVisibility(View.VISIBLE);
                        commissionRecyclerView.setVisibility(View.GONE);
                    }
                }
                else {
                    card_commission.setVisibility(View.GONE);
                }

                // An absent ranking_code is treated like the two lowest codes, so the left/right
                // progress card is hidden.
                String ranking_code = "";
                if (jsonObject.has("ranking_code")) {
                    ranking_code = jsonObject.getString("ranking_code");

                }

                String is_zone_exist = "no";
                if (jsonObject.has("is_zone_exist")) {
                    is_zone_exist = jsonObject.getString("is_zone_exist");

                }

                // Every code other than affiliate, supervisor and the empty string shows the
                // left/right card, including codes this class does not name.
                if (ranking_code.equals("affiliate") || ranking_code.equals("supervisor") || ranking_code.equals("")){
                    lbProgressCardView.setVisibility(View.GONE);
                }
                else {
                    lbProgressCardView.setVisibility(View.VISIBLE);
                }

                // Both show_* arrays list the platforms for which a section is enabled. This
                // screen shows a section only when its array contains "android".
                List<String> show_zone_revenue = new ArrayList<String>();
                if (jsonObject.has("show_zone_revenue")) {
                    JSONArray showZoneRevenueArray = jsonObject.getJSONArray("show_zone_revenue");
                    for(int i = 0; i < showZoneRevenueArray.length(); i++){
                        show_zone_revenue.add(showZoneRevenueArray.getString(i));
                    }
                }

                List<String> show_country_revenue = new ArrayList<String>();
                if (jsonObject.has("show_country_revenue")) {
                    JSONArray showCountryRevenueArray = jsonObject.getJSONArray("show_country_revenue");

                    for(int i = 0; i < showCountryRevenueArray.length(); i++){
                        show_country_revenue.add(showCountryRevenueArray.getString(i));
                    }
                }

                // Zone revenue needs three things: "android" in the array, a ranking code other
                // than affiliate, supervisor, manager, director or empty, and an is_zone_exist
                // other than "no", where absent counts as "no". For example, regional_director
                // with is_zone_exist "yes" shows the card.
                if(show_zone_revenue.contains("android")) {
                    if (ranking_code.equals("affiliate") || ranking_code.equals("supervisor") || ranking_code.equals("manager") || ranking_code.equals("director") || ranking_code.equals("") || is_zone_exist.equals("no")) {
                        cardZoneRevenue.setVisibility(View.GONE);

                    }
                    else {
                        cardZoneRevenue.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    cardZoneRevenue.setVisibility(View.GONE);
                }

                if(show_country_revenue.contains("android")) {
                    // Country revenue needs "android" in the array and a ranking code of exactly
                    // regional_director or international_director. is_zone_exist is not consulted
                    // here.
                    if (ranking_code.equals("regional_director") || ranking_code.equals("international_director")){
                        cardCountryRevenue.setVisibility(View.VISIBLE);
                    }
                    else {
                        cardCountryRevenue.setVisibility(View.GONE);
                    }
                }
                else {
                    cardCountryRevenue.setVisibility(View.GONE);
                }

                // An absent period still produces the label "Period " with nothing after it.
                String period = "";
                if(jsonObject.has("period")) {
                    period = jsonObject.getString("period");
                }
                lbProgressPeriod.setText("Period "+period);


                String lbProgressLeftRevenueString = "";
                if(jsonObject.has("left_revenue")){
                    lbProgressLeftRevenueString = jsonObject.getString("left_revenue");
                }

                String lbProgressRightRevenueString = "";
                if(jsonObject.has("right_revenue")){
                    lbProgressRightRevenueString = jsonObject.getString("right_revenue");
                }

                lbProgressLeftRevenue.setText(lbProgressLeftRevenueString);
                lbProgressRightRevenue.setText(lbProgressRightRevenueString);

                // Percentages default to "0" so that parseInt succeeds when they are absent. A
                // non-integer string still throws and ends the parse, which leaves the progress
                // texts below unset.
                String lbProgressLeftRevenuePct = "0";
                if(jsonObject.has("left_revenue_pct")){
                    lbProgressLeftRevenuePct = jsonObject.getString("left_revenue_pct");
                }

                String lbProgressRightRevenuePct = "0";
                if(jsonObject.has("right_revenue_pct")){
                    lbProgressRightRevenuePct = jsonObject.getString("right_revenue_pct");
                }

                lbProgressLeftProgressBar.setProgress(Integer.parseInt(lbProgressLeftRevenuePct));
                lbProgressRightProgressBar.setProgress(Integer.parseInt(lbProgressRightRevenuePct));

                String lbProgressQualifyingString = "";
                if(jsonObject.has("current_lb")){
                    lbProgressQualifyingString = jsonObject.getString("current_lb");
                }

                String previous_lb = "";
                if(jsonObject.has("previous_lb")){
                    previous_lb = jsonObject.getString("previous_lb");
                }

                String delta_left_revenue = "0";
                if(jsonObject.has("delta_left_revenue")){
                    delta_left_revenue = jsonObject.getString("delta_left_revenue");
                }

                String delta_right_revenue = "0";
                if(jsonObject.has("delta_right_revenue")){
                    delta_right_revenue = jsonObject.getString("delta_right_revenue");
                }

                // Title defaults are used both as labels and to choose wording. A left title
                // containing "strong", or a right title containing "support", in any letter case,
                // changes the sentence shown once that side qualifies.
                String title_lb_left_revenue = "Left Revenue";
                if(jsonObject.has("title_lb_left_revenue")){
                    title_lb_left_revenue = jsonObject.getString("title_lb_left_revenue");
                }

                String title_lb_right_revenue = "Right Revenue";
                if(jsonObject.has("title_lb_right_revenue")){
                    title_lb_right_revenue = jsonObject.getString("title_lb_right_revenue");
                }

                lb_left_revenue_title.setText(title_lb_left_revenue);
                lb_right_revenue_title.setText(title_lb_right_revenue);

              // The qualified wording needs the exact string "100". With left pct "100" and the
              // title "Strong Revenue", the text is "100% progress. Your strong revenue has
              // qualified to get " followed by current_lb. Any other value, such as "70" with a
              // delta of "300", gives "70% progress. You need 300 more to get " followed by
              // current_lb.
              if(lbProgressLeftRevenuePct.equals("100")) {
                  if(title_lb_left_revenue.toLowerCase().contains("strong")){
                      lbProgressLeftRevenueProgress.setText(lbProgressLeftRevenuePct +
                              "% progress. Your strong revenue has qualified to get " +
                              lbProgressQualifyingString);
                  }
                  else{
                      lbProgressLeftRevenueProgress.setText(lbProgressLeftRevenuePct +
                              "% progress. Your left revenue has qualified to get " +
                              lbProgressQualifyingString);
                  }
              }
              else{
                  lbProgressLeftRevenueProgress.setText(lbProgressLeftRevenuePct +
                          "% progress. You need " + delta_left_revenue +
                          " more to get " + lbProgressQualifyingString );
              }

              // Right-side counterpart. Here the word "support" in the right title selects the
              // support wording, and delta_right_revenue fills the sentence for values below
              // "100".
              if(lbProgressRightRevenuePct.equals("100")) {
                  if(title_lb_right_revenue.toLowerCase().contains("support")){
                      lbProgressRightRevenueProgress.setText(lbProgressRightRevenuePct +
                              "% progress. Your support revenue has qualified to get " +
                              lbProgressQualifyingString);
                  }
                  else{
                      lbProgressRightRevenueProgress.setText(lbProgressRightRevenuePct +
                              "% progress. Your right revenue has qualified to get " +
                              lbProgressQualifyingString);
                  }
              }
              else{
                  lbProgressRightRevenueProgress.setText(lbProgressRightRevenuePct +
                          "% progress. You need " + delta_right_revenue +
                          " more to get " + lbProgressQualifyingString );
              }

              // A previous_lb of "-" hides the summary. Any other value, including the empty
              // default, is shown upper-cased: "gold" gives "You are qualified to get GOLD".
              // Nothing here makes the summary visible again once it is hidden.
              if(!previous_lb.equals("-")){
                  lbProgressSummary.setText("You are qualified" +
                          " to get " + previous_lb.toUpperCase());
              }
              else{
                  lbProgressSummary.setVisibility(View.GONE);
              }


            }catch (Exception er){
                // Only logged. The push registration below still runs, and that path is what
                // closes the loading dialog.
                Log.d("exception 1",er.toString());
            }



            // Four-pair body for registration: the messaging token, the current API token, the
            // device's ANDROID_ID and the user id. The arrays are final because the listener fills
            // them later.
            final String[] valueLogin = new String[100];
            final String[] keyLogin = new String[100];
            keyLogin[0] = "key";
            keyLogin[1] = "token";
            keyLogin[2] = "deviceid";
            keyLogin[3] = "userid";


            // Requests the Firebase instance id asynchronously, and the listener finishes the
            // chain. If the listener returns early because the fragment is detached, the loading
            // dialog is not dismissed by this code.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (getActivity() == null) return;
                    // On failure, only the exception is logged and the dialog is closed; no
                    // registration request is made.
                    if(!task.isSuccessful()) {

                        Log.w("FAILED_GET_FCM_TOKEN", task.getException());
                        progress.dismiss();

                    } else {

                        valueLogin[0] = task.getResult().getToken();
                        valueLogin[1] = token;
                        // The fragment is still attached here: the listener returns at once
                        // when the FCM task completes after the user left.
                        valueLogin[2] = Settings.Secure.getString(getActivity().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        valueLogin[3] = userid;

                        // Sent with a count of 4 to match the four filled pairs. The dialog closes
                        // right after the request starts, not when its reply arrives.
                        String url = prefix+"v1/registerPushNotifToken";
                        callSender(url,4, keyLogin, valueLogin);
                        progress.dismiss();

                        Log.d("fragd", "processFinish: 1");

                        // This is set inside the FCM listener, after the registration request is
                        // started. Until the listener fires, flag stays 1. If FCM fails, flag
                        // stays 1 and no registration is sent.
                        flag=2;
                    }
                }
            });

        }
        else if(flag==2){

            // The registration reply is only logged. A reply without message is caught and logged
            // too, and nothing on screen changes.
            Log.d("fragd", "processFinish: 2");

            try{
                JSONObject jsonObject = new JSONObject(result);
                Log.d("___REGIS_PUSH_NOTIF", "processFinish: "+ jsonObject);

                jsonObject.getString("message");

            }catch (Exception er){
                Log.d("exception 0",er.toString());
            }
        }
        else if(flag==3){
            // Token step of the email verification. flag is set to 4 before the request starts, so
            // the verification reply is routed to the message branch. Errors, including a reply
            // without token, are shown as a toast with the exception text.
            try {
                JSONObject jsonObject = new JSONObject(result);
                token = jsonObject.getString("token");

                String url = "https://api.dashboard.example/v1/affiliate/send/email/verification";
                String[] keyLogin = new String[]{"username", "token"};
                String[] valueLogin = new String[]{username, token};

                flag=4;

                callSender(url, 2, keyLogin, valueLogin);

            }
            catch (Exception e){
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if(flag==4){
            // Shows the server's message about the verification email. If the reply has no
            // message, the exception text is shown instead.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.getString("message");
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
            catch (Exception e){
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if(flag==5){
            // Email change step. It sends token and username, in that order, and sets flag to 6
            // before starting the request.
            try {
                JSONObject jsonObject = new JSONObject(result);
                token = jsonObject.getString("token");

                String url = "https://api.dashboard.example/v1/affiliate/email/request/change";
                String[] keyLogin = new String[]{"token", "username"};
                String[] valueLogin = new String[]{token, username};

                flag=6;

                callSender(url, 2, keyLogin, valueLogin);

            }
            catch (Exception e){
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if(flag==6){
            try {
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.getString("message");
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
            catch (Exception e){
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        else if(flag==7){
            // Token step for zones. An exception here leaves first_opened true, so the next tap on
            // the zone card starts the fetch over.
            try {
                JSONObject jsonObject = new JSONObject(result);
                token = jsonObject.getString("token");

                String url = "https://api.dashboard.example/v1/affiliate/show-zones-revenue";
                String[] keyLogin = new String[]{"token", "username"};
                String[] valueLogin = new String[]{token, username};

                flag=8;

                callSender(url, 2, keyLogin, valueLogin);

            }
            catch (Exception e){
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if(flag==8){
            // Cleared before parsing, so each successful reply replaces the list rather than
            // extending it.
            zoneRevenueList.clear();
            try {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");

                // Only a status of "success" opens the list and marks it as loaded. Any other
                // status shows the server's message and keeps first_opened true so the fetch can
                // be retried. Each zone needs name, total_revenue and total_sv.
                if(status.equals("success")){
                    zoneRevenueRecyclerView.setVisibility(View.VISIBLE);
                    opened = true;
                    first_opened = false;
                    JSONArray zones = new JSONArray();
                    if (jsonObject.has("zones")) {
                        zones = jsonObject.getJSONArray("zones");
                    }

                    for (int i = 0; i < zones.length(); i++) {
                        JSONObject temp = zones.getJSONObject(i);

                        String name = temp.getString("name");

                        String total_revenue = temp.getString("total_revenue");

                        String total_sv = temp.getString("total_sv");

                        ZoneRevenue zoneRevenue = new ZoneRevenue(name, total_revenue, total_sv);
                        zoneRevenueList.add(zoneRevenue);
                    }
                    zoneRevenueAdapter.notifyDataSetChanged();

                }
                else {
                    String message = jsonObject.getString("message");
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e){
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if(flag==9){
            try {
                JSONObject jsonObject = new JSONObject(result);
                token = jsonObject.getString("token");

                String url = "https://api.dashboard.example/v1/affiliate/show-countries-revenue";
                String[] keyLogin = new String[]{"token", "username"};
                String[] valueLogin = new String[]{token, username};

                flag=10;

                callSender(url, 2, keyLogin, valueLogin);

            }
            catch (Exception e){
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if(flag==10){
            // Country counterpart of the zone step. It clears the list first, and only a status of
            // "success" sets opened_country and clears first_opened_country.
            countryRevenueList.clear();
            try {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");

                if(status.equals("success")){
                    countryRevenueRecyclerView.setVisibility(View.VISIBLE);
                    opened_country = true;
                    first_opened_country = false;
                    JSONArray countries = new JSONArray();
                    if (jsonObject.has("countries")) {
                        countries = jsonObject.getJSONArray("countries");
                    }

                    for (int i = 0; i < countries.length(); i++) {
                        JSONObject temp = countries.getJSONObject(i);

                        String name = temp.getString("name");

                        String total_revenue = temp.getString("total_revenue");

                        String total_sv = temp.getString("total_sv");

                        CountryRevenue countryRevenue = new CountryRevenue(name, total_revenue, total_sv);
                        countryRevenueList.add(countryRevenue);
                    }
                    countryRevenueAdapter.notifyDataSetChanged();

                }
                else {
                    String message = jsonObject.getString("message");
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e){
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Converts pixels using the horizontal physical dpi rather than the density bucket: dp =
     * round(px / (xdpi / 160)). With an xdpi of 320, 101 px gives 101 / 2 = 50.5, which rounds to
     * 51.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Every request in this class goes through here with this fragment as the callback, so each
     * reply reaches processFinish. The caller must set flag for the branch that should parse the
     * reply, and passes the number of filled pairs as the count.
     */
    public void callSender(String url, int length, String[] key, String[] value) {
        new Sender(getActivity(), url, length, key, value, this).execute();
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted to the hosting activity.
     */
    public boolean checkPermission(){

        int result =  ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int result1 =  ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);

        return  result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the user has already refused once, shouldShowRequestPermissionRationale is true and the
     * screen explains why, then offers settings (OK) or logout (No). The dialog cannot be
     * cancelled, so one of the two must be chosen. Otherwise the system prompt is shown.
     */
    public void requestPermission(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),WRITE_EXTERNAL_STORAGE))
        {
            Toast.makeText(getActivity(),"Write External Storage permission allows us to store images. Please allow this permission in App Settings.",Toast.LENGTH_LONG).show();

            new AlertDialog.Builder(getContext())
                    .setTitle("Permission Denied")
                    .setMessage("Please allow external storage permission")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK opens this app's system settings page and, in the same tap,
                            // replaces the dashboard with a fresh instance, so the permission
                            // check runs again when that instance creates its view.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                            // The new instance gets username, userid, prefix, and prefix +
                            // v1/generate-token as the url of its first request. bv_status is not
                            // added to the Bundle, so the new instance reads null for it.
                            Bundle bundle = new Bundle();
                            bundle.putString("username", username);
                            bundle.putString("userid", userid);
                            bundle.putString("url", prefix + "v1/generate-token");
                            bundle.putString("prefix",prefix);

                            FragmentManager fm = getFragmentManager();
                            Fragment frag = new FragmentDashboard();
                            frag.setArguments(bundle);

                            FragmentTransaction ft = fm.beginTransaction();
                            ft.replace(R.id.content_dashboard, frag, "Fragment Dashboard");
                            ft.commit();
                        }
                    })

                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){

                        public void onClick(DialogInterface dialog, int which) {
                            // Declining logs the user out through UserSessionManager and closes
                            // the hosting activity.
                            new UserSessionManager(getContext()).logoutUser();
                            getActivity().finish();
                        }})
                    .setIcon(android.R.drawable.ic_dialog_alert)

                    .show().setCancelable(false);

        }else{
            // Asked through the fragment, so the result reaches onRequestPermissionsResult below.
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);

        }
    }

    /**
     * Handles only this fragment's storage request code. An empty grantResults, which occurs when
     * the request is interrupted, counts as denied, and a denial logs the user out and finishes
     * the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE){
            boolean write = grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if(write){
                Log.e("value", "Permission Granted, Now you can use local drive .");
            }else {
                Log.e("value", "Permission Denied, You cannot use local drive .");
                new UserSessionManager(getContext()).logoutUser();
                getActivity().finish();
            }
        }
    }

    /**
     * Fetches one image URL off the main thread and then, back on the main thread, puts the
     * decoded bitmap into the given ImageView. Each instance is started once with execute and
     * holds its target view until it finishes.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Bitmap> {

        ImageView imageView;
        String url;
        /// Constructor
        public DownloadImage(String url, ImageView imageView){
            this.url = url;
            this.imageView = imageView;


            Log.d("url", "DownloadImage: "+ url);

        }

        /**
         * Any failure yields null: a bad URL, a connection error, or content that BitmapFactory
         * cannot decode.
         */
        @Override
        protected Bitmap doInBackground(Void... voids) {

            Bitmap bmp = null;

            try{
                URL url_ = new URL(this.url);
                URLConnection conn = url_.openConnection();
                // Connecting and reading may each wait up to 30 000 ms before the attempt fails
                // and falls into the catch.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                Log.d("test", "doInBackground: ");
                bmp = BitmapFactory.decodeStream((InputStream) conn.getContent(), null, null);

            }catch(Exception e){
                Log.d("exception", "doInBackground: "+ e.toString());
                e.printStackTrace();
            }
            return bmp;
        }


        /**
         * A null bitmap leaves the view's current image in place, such as the bundled fallback
         * drawable or the previous picture.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if(result !=  null){

                Log.d("bitmap", "ada: ");
                this.imageView.setImageBitmap(result);
            }else {

                Log.d("bitmap", " gak ada: ");
            }




        }
    }


    }
