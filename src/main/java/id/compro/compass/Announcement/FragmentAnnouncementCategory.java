/*
 * Shows announcement categories as cards; tapping one opens AnnouncementListActivity for that
 * category. A token request goes first to the "url" argument. When its reply arrives,
 * processFinish moves flag from 0 to 1 and requests showAnnouncementCategory with username and
 * token. On the second reply it inflates one card per returned category into the layout.
 */
package id.compro.compass.Announcement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAnnouncementCategory extends Fragment implements Sender.AsyncR {
    String urlAddress;
    View InputFragmentView;
    String[] value=new String[100];
    String[] key=new String[100];
    String token="";
    String prefix="";
    String username="";
    LinearLayout layout;
    View announcementCard;

    /**
     * 0 while awaiting the token reply, 1 while awaiting the category list.
     */
    int flag = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        InputFragmentView = inflater.inflate(R.layout.fragment_notification_front, container, false);
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");

        layout = InputFragmentView.findViewById(R.id.onel);

        key[0] = "email";
        key[1] = "password";

        value[0] = "api.user@mail.example";
        value[1] = "YOUR_API_PASSWORD";


        // Reset on each view creation, so the first reply after a recreated view is again treated
        // as the token reply.
        flag = 0;
        Sender s = new Sender(getActivity(),urlAddress,2,key,value,this);
        s.execute();

        return InputFragmentView;
    }

    @Override
    public void processFinish(String output) {
        if (flag == 0) {
            // Set before parsing, so after a failed token reply (a toast says why) no category
            // request follows.
            flag = 1;
            try {
                JSONObject jObj = new JSONObject(output);
                token = jObj.getString("token");

                String[] keys = new String[100];
                String[] values = new String[100];

                keys[0] = "username";
                keys[1] = "token";

                values[0] = username;
                values[1] = token;

                // Two filled pairs: username and token.
                callSender(prefix+"v1/showAnnouncementCategory",2,keys,values);
            }catch(Exception exception){
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else  if (flag == 1) {
            try {
                JSONObject jobj = new JSONObject(output);
                // If the "category" field is missing or is not an array, the layout stays empty
                // with no error shown.
                final JSONArray jsonArray = jobj.optJSONArray("category");

                if(jsonArray != null ){
                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject temp = jsonArray.getJSONObject(i);
                        // If the fragment is no longer attached, getActivity() returns null. The
                        // resulting exception is caught and only logged.
                        LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        announcementCard = inf.inflate(R.layout.fragment_announcement_category_card, null);

                        TextView txtTitle = announcementCard.findViewById(R.id.text_title_announcement_category);
                        TextView txtDetail = announcementCard.findViewById(R.id.text_announcement_detail);

                        txtTitle.setText(temp.getString("name"));
                        txtDetail.setText(temp.getString("description"));
                        // Captured per card, so each click opens its own category. The extras
                        // match what AnnouncementListActivity reads.
                        final String id = temp.getString("id");

                        announcementCard.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), AnnouncementListActivity.class);
                                intent.putExtra("prefix", prefix);
                                intent.putExtra("id", id);
                                intent.putExtra("username", username);
                                startActivity(intent);
                            }
                        });
                        // Cards are appended in reply order; a missing field stops the loop, and
                        // the cards added before it stay.
                        layout.addView(announcementCard);
                    }
                }

            } catch(Exception e){
                // Failures at the category stage are only logged.
                Log.d("Notification1", "processFinish: " + e.toString());
            }
        }
    }

    /**
     * Sends another request with this fragment as the callback; flag decides which branch handles
     * the reply.
     */
    public void callSender(String url,int length,String[] keys,String[] values){
        Sender s = new Sender(getActivity(),url,length,keys,values,this);
        s.execute();
    }
}
