/*
 * Displays a Director Investment Fund detail screen from values passed in the launching Intent,
 * and can start Sender requests whose replies return to processFinish. onCreate copies five string
 * extras straight into text views, and any options item closes the screen.
 */
package id.compro.compass.Commisions.DirectorInvestmentFund;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.compro.compass.R;
import id.compro.compass.Sender;

/**
 * Shows one Director Investment Fund entry's figures, passed in as Intent extras; implementing
 * Sender.AsyncR lets request results come back through processFinish.
 */
public class DirectorInvestmentFundActivity extends AppCompatActivity implements Sender.AsyncR {
    LinearLayout layout;
    View notificationCard;
    String[] value = new String[100];
    String[] key = new String[100];
    String token = "";
    int flag = 0;

    String parsed_sv;
    String qualified_member;
    String parsed_total_pair;
    String parsed_company_sv;

    String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.director_investment_fund_activity);
        setTitle("Director Investment Fund Detail");

        // getStringExtra returns null for a missing extra, so the two "Rp "-prefixed fields would
        // read "Rp null" through string concatenation.
        parsed_sv = getIntent().getStringExtra("parsed_sv");
        qualified_member = getIntent().getStringExtra("qualified_member");
        parsed_total_pair = getIntent().getStringExtra("parsed_total_pair");
        parsed_company_sv = getIntent().getStringExtra("parsed_company_sv");
        amount = getIntent().getStringExtra("amount");

        ((TextView)findViewById(R.id.text_view_personal_pair)).setText(parsed_sv);
        ((TextView)findViewById(R.id.text_view_qualified_director)).setText(qualified_member);
        ((TextView)findViewById(R.id.text_view_total_paired_director)).setText("Rp "+ parsed_total_pair);
        ((TextView)findViewById(R.id.text_view_total_company_sv)).setText("Rp "+ parsed_company_sv);
        ((TextView)findViewById(R.id.text_view_to_be_paid)).setText(amount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the action-bar up arrow, closes the screen, and returning
        // true marks the selection as handled.
        finish();
        return true;
    }

    @Override
    public void processFinish(String result) {
        // flag picks which branch handles a returned result, so it should be set before callSender
        // runs.
        switch(flag){
            case 0:

                break;
            case 1:
                break;
            case 2:

                break;
        }
    }

    public void callSender(String url, int count, String[] key, String[] value){
        // This activity is passed as both context and the AsyncR callback, so the request's result
        // comes back to processFinish.
        Sender sender = new Sender(DirectorInvestmentFundActivity.this, url, count, key, value, this);
        sender.execute();
    }
}
