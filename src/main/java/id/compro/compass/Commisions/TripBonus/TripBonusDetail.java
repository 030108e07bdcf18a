/*
 * Shows one trip bonus campaign by chaining two requests through the single Sender callback.
 * onCreate posts fixed login fields to the token endpoint. processFinish handles that reply while
 * flag is 0, sets flag to 1 and sends username, token and id to the campaign detail endpoint. The
 * second reply, seen with flag 1, fills either the revenue card or the ranking card. Both URLs
 * start with the "prefix" intent extra, and the detail request also uses the "id" and "username"
 * extras.
 */
package id.compro.compass.Commisions.TripBonus;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import id.compro.compass.R;
import id.compro.compass.Sender;

import org.json.JSONObject;

public class TripBonusDetail extends AppCompatActivity implements Sender.AsyncR {

    String id;
    String prefix;
    String username;
    LinearLayout layout;
    /**
     * Only the first two slots are filled; the count passed to Sender alongside these arrays is 2,
     * matching them.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    View notificationCard;
    String token = "";
    /**
     * Request stage: 0 while the token reply is awaited, 1 once the detail request has been sent.
     * Both replies arrive through the same processFinish, so this value decides how each one is
     * parsed.
     */
    int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_trip_detail);
        setTitle("Trip Detail");
        prefix = getIntent().getStringExtra("prefix");
        id = getIntent().getStringExtra("id");
        username = getIntent().getStringExtra("username");
        layout = findViewById(R.id.onel);
        key[0] = "email";
        key[1] = "password";
        value[0] = "account@mail.example";
        value[1] = "<PASSWORD>";
        //request
        Sender process = new Sender(TripBonusDetail.this, prefix + "v1/generate-token", 2, key, value, this);
        // The reply arrives in processFinish while flag is still 0.
        process.execute();
    }

    /**
     * Any menu item, including the toolbar's up button, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void processFinish(String output) {
        // The flag flips before parsing. If the token reply fails to parse, its message is shown
        // and the detail request is never sent.
        if (flag == 0) {
            flag = 1;
            try {
                JSONObject json = new JSONObject(output);
                token = json.getString("token");
                Log.d("token", "processFinish: " + token);
                // Fresh arrays for the second request, so the login pairs in key and value are
                // left as they were.
                String[] value1 = new String[100];
                String[] key1 = new String[100];
                key1[0] = "username";
                key1[1] = "token";
                key1[2] = "id";
                key1[3] = "trip_id";

                value1[0] = username;
                value1[1] = token;
                value1[2] = id;
                // The same trip id is sent under both "id" and "trip_id".
                value1[3] = id;
                callSender(prefix + "v1/trip-campaign-detail", 4, key1, value1);
            } catch (Exception e) {
                Toast.makeText(TripBonusDetail.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (flag == 1) {
            try {
                JSONObject json = new JSONObject(output);
                // optJSONObject returns null when "trip_detail" is absent, so the next line throws
                // and only the log line at the catch below records it.
                JSONObject trip = json.optJSONObject("trip_detail");
                String campaign_title = trip.getString("campaign_title");
                String campaign_detail = trip.getString("campaign_detail");
                String campaign_requirement = trip.getString("campaign_requirement");
                String campaign_min_ranking = trip.getString("campaign_min_ranking");
                String user_ranking = trip.getString("user_ranking");
                String user_manager_level_date = trip.getString("user_manager_level_date");

                //the revenue
                String user_weak_revenue = trip.getString("user_weak_revenue");
                String formatted_user_weak_revenue = trip.getString("formatted_user_weak_revenue");
                String user_strong_revenue = trip.getString("user_strong_revenue");
                String formatted_user_strong_revenue = trip.getString("formatted_user_strong_revenue");
                String user_total_revenue = trip.getString("user_total_revenue");
                String formatted_user_total_revenue = trip.getString("formatted_user_total_revenue");
                String user_weak_revenue_progress_pct = trip.getString("user_weak_revenue_progress_pct");
                String user_strong_revenue_progress_pct = trip.getString("user_strong_revenue_progress_pct");
                String user_total_revenue_progress_pct = trip.getString("user_total_revenue_progress_pct");
                String delta_weak_revenue = trip.getString("delta_weak_revenue");
                String formatted_delta_weak_revenue = trip.getString("formatted_delta_weak_revenue");
                String delta_strong_revenue = trip.getString("delta_strong_revenue");
                String formatted_delta_strong_revenue = trip.getString("formatted_delta_strong_revenue");
                String delta_total_revenue = trip.getString("delta_total_revenue");
                String formatted_delta_total_revenue = trip.getString("formatted_delta_total_revenue");
                // Every field is read before any view changes, so a missing key throws a
                // JSONException above and leaves the screen as laid out; the exception is only
                // logged.
                String campaign_status = trip.getString("campaign_status");

                TextView text_view_trip_title = findViewById(R.id.text_view_trip_title);
                text_view_trip_title.setText(campaign_title);
                TextView text_view_trip_detail = findViewById(R.id.text_view_trip_detail);
                // The flag-taking fromHtml overload exists from API 24 (N); older devices use the
                // one-argument form.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    text_view_trip_detail.setText(Html.fromHtml(campaign_detail,Html.FROM_HTML_MODE_LEGACY));
                } else{
                    text_view_trip_detail.setText(Html.fromHtml(campaign_detail));
                }
                CardView card_weak_total =findViewById(R.id.card_weak_total);
                CardView ranking = findViewById(R.id.card_ranking);

                // matches is a whole-string regex match, which for these plain words behaves like
                // equals. "weak_total" or "weak_strong" shows the revenue card; any other
                // requirement, empty included, shows the ranking card instead.
                if(campaign_requirement.matches("weak_total") || campaign_requirement.matches("weak_strong")){
                    card_weak_total.setVisibility(View.VISIBLE);
                    // This is the title view again, so the qualification message replaces the
                    // campaign title set above.
                    TextView txt =findViewById(R.id.text_view_trip_title);
                    Log.d("stats", "processFinish: "+campaign_status);
                    if(campaign_status.matches("qualified")){
                        txt.setText("You are currently qualified to get this bonus");
                    } else{
                        txt.setText("You are currently not qualified to get this bonus");
                    }
                    // For "weak_total" the second bar is relabelled and shows total revenue; for
                    // "weak_strong" it keeps its layout label and shows the strong leg.
                    if(campaign_requirement.matches("weak_total")){
                        TextView strong_total =findViewById(R.id.strong_total);
                        strong_total.setText("Total Revenue");
                        ProgressBar progressBarRevenueStrongTotal = findViewById(R.id.progressBarRevenueStrongTotal);
                        // parseInt needs a plain integer: "45" works, but "45.5" throws, and with
                        // the card already visible the remaining views stay unfilled.
                        progressBarRevenueStrongTotal.setProgress(Integer.parseInt(user_total_revenue_progress_pct));
                        TextView total_revenue_total =findViewById(R.id.total_revenue_total);
                        total_revenue_total.setText(formatted_user_total_revenue);
                        TextView total_revenue_progress =findViewById(R.id.total_revenue_progress);
                        total_revenue_progress.setText("YOU NEED "+formatted_delta_total_revenue+" MORE TO GET THIS BONUS");
                        // Only the exact text "100" switches the message; "120" or "100.0" keeps
                        // the "YOU NEED" line.
                        if(user_total_revenue_progress_pct.matches("100")){
                            total_revenue_progress.setText("YOUR TOTAL REVENUE HAS QUALIFIED TO GET THIS BONUS");
                        }
                    } else{
                        ProgressBar progressBarRevenueStrongTotal = findViewById(R.id.progressBarRevenueStrongTotal);
                        progressBarRevenueStrongTotal.setProgress(Integer.parseInt(user_strong_revenue_progress_pct));
                        TextView total_revenue_total =findViewById(R.id.total_revenue_total);
                        total_revenue_total.setText(formatted_user_strong_revenue);
                        TextView total_revenue_progress =findViewById(R.id.total_revenue_progress);
                        total_revenue_progress.setText("YOU NEED "+formatted_delta_strong_revenue+" MORE TO GET THIS BONUS");
                        if(user_strong_revenue_progress_pct.matches("100")){
                            total_revenue_progress.setText("YOUR STRONG LEG HAS QUALIFIED TO GET THIS BONUS");
                        }
                    }
                    ProgressBar progressBarRevenueWeakTotal = findViewById(R.id.progressBarRevenueWeakTotal);
                    progressBarRevenueWeakTotal.setProgress(Integer.parseInt(user_weak_revenue_progress_pct));
                    TextView weak_revenue_total =findViewById(R.id.weak_revenue_total);
                    weak_revenue_total.setText(formatted_user_weak_revenue);
                    TextView weak_revenue_progress =findViewById(R.id.weak_revenue_progress);
                    weak_revenue_progress.setText("YOU NEED  "+formatted_delta_weak_revenue+" MORE TO GET THIS BONUS");
                    if(user_weak_revenue_progress_pct.matches("100")){
                        weak_revenue_progress.setText("YOUR WEAK LEG HAS QUALIFIED TO GET THIS BONUS");
                    }
                } else{
                    // Ranking campaigns show the user's current ranking against the campaign's
                    // minimum.
                    ranking.setVisibility(View.VISIBLE);
                    TextView rankQualifiedStatus =findViewById(R.id.ranking_qualified_status);
                    if(campaign_status.matches("qualified")){
                        rankQualifiedStatus.setText("You are currently qualified to get this bonus");
                    }
                    else{
                        rankQualifiedStatus.setText("You are currently not qualified to get this bonus");
                    }
                    TextView currentRanking =findViewById(R.id.current_ranking);
                    currentRanking.setText(user_ranking);
                    TextView currentRankingMessage =findViewById(R.id.current_ranking_message);
                    currentRankingMessage.setText("You have to achieve "+campaign_min_ranking+" in the period to get this bonus.");
                }
            } catch (Exception e) {
                Log.d("exception 1", e.toString());
            }
        }
    }

    /**
     * Each call builds a new Sender with this activity as the callback, so its reply comes back to
     * processFinish.
     */
    public void callSender(String url, int parameterCount, String[] keyParameter, String[] valueParameter) {
        Sender process = new Sender(this, url, parameterCount, keyParameter, valueParameter, this);
        process.execute();
    }
}
