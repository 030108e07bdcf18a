/*
 * Loads the user's notifications in two network steps and shows each one as a tappable card.
 * onCreateView reads username, url, prefix and userid from the arguments and posts a login request
 * through Sender, registering this fragment as its AsyncR callback. processFinish uses flag to
 * tell the replies apart: the first reply yields a token, which is sent with the username to
 * prefix + "v1/getNotification", and every later reply is parsed as a notification list. Tapping a
 * card opens NotificationDetailActivity with the prefix and that notification's id.
 */
package id.compro.compass;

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

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNotification extends Fragment implements Sender.AsyncR{
    View InputFragmentView, notificationCard;
    LinearLayout layout;
    String username, urlAddress, userid="", prefix="", token="";
    String[] key= new String[100], value=new String[100];
    /**
     * 0 means the next reply is the login response carrying the token, and 1 means replies are
     * notification lists; nothing sets it back to 0.
     */
    int flag=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        InputFragmentView = inflater.inflate(R.layout.fragment_notification_front, container, false);
        layout= InputFragmentView.findViewById(R.id.onel);

        // The arguments must be set with these keys before the view is created; with no arguments
        // getArguments returns null and this line throws.
        username=getArguments().getString("username");
        urlAddress=getArguments().getString("url");
        prefix=getArguments().getString("prefix");
        userid=getArguments().getString("userid");

        key[0]="email";key[1]="password";
        value[0]="user@mail.example";value[1]="PASSWORD_PLACEHOLDER";
        // A count of 2 makes Sender use only the first two slots of the 100-slot arrays.
        Sender s=new Sender(getActivity(),urlAddress, 2, key, value, this);
        s.execute();
        return InputFragmentView;
    }

    /**
     * Each call builds a fresh Sender with this fragment as its callback, so its reply arrives in
     * processFinish.
     */
    public void callSender(String url, int count, String[] key, String[] value)
    {
        Sender s=new Sender(getActivity(),url, count, key, value, this);
        s.execute();
    }

    @Override
    public void processFinish(String output) {
        if(flag==0) {
            // flag is switched before parsing, so even when the token is missing, the next reply
            // is handled as a notification list.
            flag=1;
            try {
                token = new JSONObject(output).getString("token");
                // These local arrays shadow the fields, so the login pair stored in the fields is
                // left as it is.
                String[] value= new String[100];
                String[] key=new String[100];
                key[0]="username";key[1]="token";
                value[0]=username;value[1]=token;
                callSender(prefix+"v1/getNotification", 2, key, value);
            } catch (Exception exp) {
                // A parse failure, such as a reply without "token", shows a long toast and stops
                // the chain here, because no second request is sent.
                Toast.makeText(getContext(), exp.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else if(flag==1){
            try {
                JSONObject response=new JSONObject(output);
                // optJSONArray returns null when the list is missing or is not an array, and in
                // that case no cards are added.
                JSONArray messageJSONArray = response.optJSONArray("notificationList");
                if(messageJSONArray!=null) {
                    for (int i = 0; i < messageJSONArray.length(); i++) {
                        JSONObject notification = messageJSONArray.getJSONObject(i);

                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The card is inflated with no parent, so its root's layout_ attributes
                        // are not applied; addView below gives it default layout params.
                        notificationCard = inflater.inflate(R.layout.fragment_notification_card, null);

                        TextView title = notificationCard.findViewById(R.id.text_title_notification_detail);
                        TextView desc = notificationCard.findViewById(R.id.text_notification_detail);
                        TextView date = notificationCard.findViewById(R.id.text_notification_date);
                        String description = notification.getString("description");
                        // Descriptions longer than 50 characters are cut to 50 and followed by
                        // "...", so a 60-character text shows as 53 characters.
                        if(description.length() > 50){
                            desc.setText(description.substring(0,50) + "...");
                        } else{
                            desc.setText(description);
                        }
                        title.setText(notification.getString("name"));
                        date.setText(notification.getString("created_at"));
                        // Declared final so the click listener can capture it, which makes each
                        // card open its own notification.
                        final String id = notification.getString("id");
                        notificationCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent detailPage = new Intent(getActivity(), NotificationDetailActivity.class);
                                detailPage.putExtra("prefix",prefix);
                                detailPage.putExtra("id",id);
                                startActivity(detailPage);
                            }
                        });
                        // Each card is appended to the onel layout after the cards added before
                        // it.
                        layout.addView(notificationCard);
                    }
                }
            }catch(Exception e){
                // Any failure, such as a missing field in one entry, ends the loop; cards added
                // before it stay on screen, and the error is only logged.
                Log.d("Notification1", "processFinish: "+e.toString());
            }
        }
    }
}
