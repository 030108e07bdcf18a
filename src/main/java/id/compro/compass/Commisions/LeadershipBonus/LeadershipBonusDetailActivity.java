/*
 * Shows a read-only breakdown of one leadership commission. onCreate copies six string extras from
 * the launching intent into fields and writes them into text views, putting "Rp " before three
 * money values and using rank in two headings. Any options item closes the screen. callSender can
 * start a Sender request whose reply comes back through processFinish.
 */
package id.compro.compass.Commisions.LeadershipBonus;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.compro.compass.R;
import id.compro.compass.Sender;

/**
 * Implements Sender.AsyncR, so a Sender built with this activity as its callback reports its
 * response through processFinish.
 */
public class LeadershipBonusDetailActivity extends AppCompatActivity implements Sender.AsyncR {
    View notificationCard;
    LinearLayout layout;
    String parsed_sv;
    String parsed_total_pair;
    String qualified_member;
    String parsed_company_sv;
    String amount;
    String rank;
    String[] value = new String[100];
    String[] key = new String[100];
    String token = "";
    int flag = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leadership_bonus_detail_activity);
        setTitle("Leadership Commission Detail");

        parsed_sv = getIntent().getStringExtra("parsed_sv");
        qualified_member = getIntent().getStringExtra("qualified_member");
        parsed_total_pair = getIntent().getStringExtra("parsed_total_pair");
        parsed_company_sv = getIntent().getStringExtra("parsed_company_sv");
        amount = getIntent().getStringExtra("amount");
        // A missing extra yields null. The concatenations below then render it as the text "null"
        // (for example "Rp null"), while qualified_member and amount go to setText unchanged.
        rank = getIntent().getStringExtra("rank");

        ((TextView)findViewById(R.id.text_view_personal_pair)).setText("Rp "+parsed_sv);
        ((TextView)findViewById(R.id.text_view_title_qualified)).setText("Qualified "+rank);
        ((TextView)findViewById(R.id.text_view_qualified_director)).setText(qualified_member);
        ((TextView)findViewById(R.id.text_view_total_paired_director)).setText("Rp "+parsed_total_pair);
        ((TextView)findViewById(R.id.total_paired_title)).setText("Total Pair "+rank);
        ((TextView)findViewById(R.id.text_view_total_company_sv)).setText("Rp "+parsed_company_sv);
        ((TextView)findViewById(R.id.text_view_to_be_paid)).setText(amount);
    }

    /**
     * Every menu item ends the activity, including the toolbar up button. Returning true marks the
     * selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void processFinish(String output) {
        if (flag == 0)
        {

        }
    }

    /**
     * Each call builds a fresh Sender with this activity as both context and callback and starts
     * it at once; number_of_params travels with the key and value arrays.
     */
    public void callSender(String target_url, int number_of_params, String[] keys, String[] params){
        Sender sender = new Sender(LeadershipBonusDetailActivity.this, target_url, number_of_params, keys, params, this);
        sender.execute();
    }
}
