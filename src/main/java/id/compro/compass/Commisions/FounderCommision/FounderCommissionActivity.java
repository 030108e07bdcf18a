/*
 * Shows a founder commission detail screen, filling three text views from string extras of the
 * launching intent, and closes when any options menu item is selected. It implements Sender.AsyncR
 * so callSender can start a Sender request with this activity as the callback, but processFinish
 * ignores the response.
 */
package id.compro.compass.Commisions.FounderCommision;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.compro.compass.R;
import id.compro.compass.Sender;

public class FounderCommissionActivity extends AppCompatActivity implements Sender.AsyncR{

    String qualified_member;
    String parsed_company_sv;
    String amount;

    String parsed_total_pair;
    String parsed_sv;
    LinearLayout layout;
    String rank;

    View notificationCard;

    String[] value = new String[100];
    String key[] = new String[100];
    String token = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.founder_commission_activity);
        setTitle("Founder Commission Detail");

        // Extras are read by these exact keys; a missing one yields null, so the total SV line
        // would then read "Rp null".
        qualified_member = getIntent().getStringExtra("qualified_member");
        parsed_company_sv = getIntent().getStringExtra("parsed_company_sv");
        amount = getIntent().getStringExtra("amount");

        ((TextView)findViewById(R.id.text_view_qualified_director)).setText(qualified_member);
        ((TextView)findViewById(R.id.text_view_total_company_sv)).setText("Rp "+parsed_company_sv);
        ((TextView)findViewById(R.id.text_view_to_be_paid)).setText(amount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every menu item closes the screen and reports the event as handled.
        finish();
        return true;
    }

    int flag = 0;
    @Override
    public void processFinish(String output) {
        // Responses are not handled on this screen.
    }

    public void callSender(String URL, int count, String key[], String value[]){
        // A new Sender is built for each call, with this activity passed as both first and last
        // argument.
        Sender sender = new Sender(this,URL,count, key, value, this);
        sender.execute();
    }


}
