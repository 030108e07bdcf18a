/*
 * Lists the announcements of one category as tappable cards. Two requests run in sequence through
 * the shared processFinish callback, and flag records which reply is expected. The first is the
 * token request; the second is an announcementList request carrying username, token and the
 * category id from the intent. Each returned announcement is inflated into a card and appended to
 * the layout, and tapping a card opens the detail screen for that announcement's id.
 */
package id.compro.compass.Announcement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.compro.compass.R;
import id.compro.compass.Sender;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementListActivity extends AppCompatActivity implements Sender.AsyncR {
    String username, id, prefix;
    LinearLayout layout;
    View notificationCard;

    String[] value=new String[100];
    String[] key=new String[100];
    String token="";
    /**
     * Request stage: 0 while awaiting the token reply, 1 while awaiting the list reply.
     */
    int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification_front);
        this.setTitle("Announcement List");

        prefix = getIntent().getStringExtra("prefix");;
        id = getIntent().getStringExtra("id");
        username = getIntent().getStringExtra("username");

        layout = findViewById(R.id.onel);

        key[0]="email";
        key[1]="password";

        value[0] = "api.user@mail.example";
        value[1] = "YOUR_API_PASSWORD";

        Sender s = new Sender(AnnouncementListActivity.this,prefix+"v1/generate-token",2,key,value,AnnouncementListActivity.this);
        s.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void processFinish(String output) {
        if (flag == 0) {
            // Advanced before parsing, so the next reply is handled as the list. If this token
            // reply fails, a toast shows the error and no list request is sent.
            flag = 1;

            try {
                JSONObject jObj = new JSONObject(output);
                token = jObj.getString("token");

                String[] keys = new String[100];
                String[] values = new String[100];

                keys[0] = "username";
                keys[1] = "token";
                keys[2] = "id";

                values[0] = username;
                values[1] = token;
                values[2] = id;

                // 3 is the number of filled pairs in keys and values: username, token and the
                // category id.
                callSender(prefix+"v1/announcementList",3,keys,values);
            }
            catch (Exception exception) {
                Toast.makeText(AnnouncementListActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if (flag == 1) {
            try {
                JSONObject jobj = new JSONObject(output);
                final JSONArray jsonArray = jobj.optJSONArray("announcements");

                // If the "announcements" field is missing or is not an array, no cards are added
                // and nothing is reported. An empty array also adds no cards.
                if(jsonArray != null ){
                    if(jsonArray.length() > 0) {
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);

                            LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            notificationCard = inf.inflate(R.layout.fragment_announcement_list_card, null);

                            TextView txtTitle = notificationCard.findViewById(R.id.text_title_announcement_category);
                            TextView txtDetail = notificationCard.findViewById(R.id.text_announcement_detail);
                            TextView date = notificationCard.findViewById(R.id.text_date_announcement_category);

                            // A missing field in any entry throws, which ends the loop; cards
                            // added before it stay on screen.
                            final String description = temp.getString("description");

                            txtTitle.setText(temp.getString("name"));
                            date.setText(temp.getString("published_at"));

                            // Previews are cut at 50 characters. A 60-character description shows
                            // its first 50 plus "...", while one of exactly 50 is shown whole.
                            if (description.length() > 50) {
                                txtDetail.setText(description.substring(0, 50) + "...");
                            } else {
                                txtDetail.setText(description);
                            }

                            // This local shadows the category id field, so the card passes this
                            // announcement's id, not the category's.
                            final String id = temp.getString("id");

                            // Each card gets its own Intent and captured id; the extras are filled
                            // only when the card is tapped.
                            final Intent intent = new Intent(this, AnnouncemenetDetailActivity.class);
                            notificationCard.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    intent.putExtra("prefix", prefix);
                                    intent.putExtra("id", id);
                                    intent.putExtra("username", username);
                                    startActivity(intent);
                                }
                            });
                            layout.addView(notificationCard);
                        }
                    }
                }
            } catch(Exception e) {
                // Failures at the list stage are only logged; the user sees no message.
                Log.d("exception1", "processFinish: " + e.toString());
            }
        }
    }

    /**
     * Starts another request with this activity as the callback. Which branch of processFinish
     * handles its reply depends on flag when that reply arrives.
     */
    public void callSender(String url, int length, String[] keys, String[] values) {
        Sender s = new Sender(AnnouncementListActivity.this,url,length,keys,values,this);
        s.execute();
    }
}
