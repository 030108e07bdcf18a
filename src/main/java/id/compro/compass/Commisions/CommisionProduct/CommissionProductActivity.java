/*
 * Fills a detail screen only from six string extras of the launching intent, with no network call
 * made. Three amounts get an "Rp. " prefix, the rank is placed inside two card headers, and the
 * qualified member is shown as given. When the rank extra is exactly "-", the two rank cards are
 * hidden and the personal and sponsor cards are shown in their place. Choosing any options item
 * closes the screen.
 */
package id.compro.compass.Commisions.CommisionProduct;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import id.compro.compass.R;
import id.compro.compass.Sender;

/**
 * Shows one Lineage Organization Bonus breakdown from intent extras. onCreate starts no request, so
 * processFinish is never reached from this screen.
 */
public class CommissionProductActivity extends AppCompatActivity implements Sender.AsyncR {

    String[] value = new String[100];
    String[] key = new String[100];
    String token = "";
    int flag = 0;

    String qualified_member;
    String parsed_pooled_bv;
    String amount;
    String rank;
    String personal_amount;
    String sponsor_amount;

    LinearLayout layout;
    View notificationCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commission_product_activity);

        setTitle("Lineage Organization Bonus Detail");

        qualified_member = getIntent().getStringExtra("qualified_member");
        parsed_pooled_bv = getIntent().getStringExtra("parsed_pooled_bv");
        amount = getIntent().getStringExtra("amount");
        rank = getIntent().getStringExtra("rank");
        personal_amount = getIntent().getStringExtra("personal_amount");
        sponsor_amount = getIntent().getStringExtra("sponsor_amount");

        TextView pooled_manager_lob = findViewById(R.id.pooled_manager_lob);
        // String concatenation turns a missing extra into the text "Rp. null" rather than failing.
        pooled_manager_lob.setText("Rp. "+parsed_pooled_bv);

        TextView qualified_member = findViewById(R.id.qualified_member);
        // The local TextView on the line above shadows the field of the same name, so "this." is
        // needed to reach the string extra.
        qualified_member.setText(this.qualified_member);

        TextView to_be_paid = findViewById(R.id.text_view_to_be_paid);
        to_be_paid.setText("Rp. "+amount);

        TextView header_pooled = findViewById(R.id.header_pooled);
        header_pooled.setText("Pooled "+rank+" LOB");

        TextView header_qualified = findViewById(R.id.header_qualified);
        header_qualified.setText("Qualified "+rank+" LOB");

        TextView text_view_personal = findViewById(R.id.text_view_personal);
        text_view_personal.setText("Rp. "+personal_amount);

        TextView text_view_sponsor = findViewById(R.id.text_view_sponsor);
        text_view_sponsor.setText("Rp. "+sponsor_amount);

        // Without a rank only the personal and sponsor cards are shown
        if(rank.matches("-")) {

            // String.matches tests the whole string against "-" as a pattern, so only a rank of
            // exactly "-" reaches here; a rank such as "A-B" keeps the rank cards.
            CardView card_1 = findViewById(R.id.card_1);
            CardView card_2 = findViewById(R.id.card_2);

            CardView card_personal = findViewById(R.id.card_personal);
            CardView card_sponsor = findViewById(R.id.card_sponsor);

            card_1.setVisibility(View.GONE);
            card_2.setVisibility(View.GONE);

            card_personal.setVisibility(View.VISIBLE);
            card_sponsor.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){


        // Every item, the home arrow included, ends the activity and is reported as handled by
        // returning true.
        finish();
        return true;
    }

    @Override
    public void processFinish(String output) {
    }

    /**
     * The activity serves both as the Sender's context and as the AsyncR whose processFinish
     * receives the reply; count is passed along with the two arrays.
     */
    public void callSender(String url, int count , String[] key, String[] value ) {
        Sender sender = new Sender(this, url, count , key, value ,this);
        sender.execute();

    }
}
