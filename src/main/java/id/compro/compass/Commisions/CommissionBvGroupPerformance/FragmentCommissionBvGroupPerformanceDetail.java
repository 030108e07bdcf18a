/*
 * Shows the per-member breakdown of one group-performance commission as an expandable list. On
 * creation it reads the username and commission id from its arguments and asks for a token. The
 * token reply arrives in processFinish and sends a second request for the detail. That reply fills
 * one group per member through fillData and hands the groups to the list. Both replies come to the
 * same processFinish and are told apart by flag, so the token request must finish before the
 * detail request is sent.
 */
package id.compro.compass.Commisions.CommissionBvGroupPerformance;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;
import id.compro.compass.ViewSponsorAffiliateList.CustomExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCommissionBvGroupPerformanceDetail extends Fragment implements Sender.AsyncR{
    String username,comm_id;
    JSONArray comms;
    List<String> expandableListTitle;
    /**
     * Maps each member's username to that member's rows, each row a label and a value joined by
     * '#'. fillData fills it, and it goes to the adapter together with title.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();
    /**
     * Group keys in the order the members arrived. It is created in onCreateView, so fillData can
     * only run after that.
     */
    ArrayList<String> title;
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    /**
     * Tells processFinish how to read the next reply. It moves from 0 to 1 only after a token was
     * parsed, so a failed token reply leaves it at 0 and no detail request is made.
     */
    int flag = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commission_bv_group_performance_detail, container, false);

        // Needs arguments holding username and comm_id. If no arguments were set, getArguments()
        // returns null and this line throws.
        username = getArguments().getString("username");
        comm_id = getArguments().getString("comm_id");
        title = new ArrayList<>();
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListViewCommissionBvGroup);

        String[] s1 = {"email","password"};
        String[] s2 = {"account@mail.example","YOUR_PASSWORD"};
        // The 2 matches the two key/value pairs. This reply comes back to processFinish while flag
        // is still 0.
        Sender generate_token = new Sender(getActivity(), "https://api.backend.example/v1/generate-token", 2, s1, s2, this);
        generate_token.execute();

        return view;
    }

    /**
     * Sends a request whose key and value arrays pair up by index, with count giving the number of
     * pairs. The reply returns to this fragment's processFinish.
     */
    public void callSender(String url, int count, String[] key, String[] value){
        Sender sender = new Sender(getActivity(), url, count, key, value, this);
        sender.execute();
    }

    // flag 0: token response, flag 1: commission detail response
    @Override
    public void processFinish(String output) {
        if(flag == 0){
            try {
                JSONObject result = new JSONObject(output);
                String token = result.getString("token");

                // Sends three pairs in all: the fresh token, the username and the commission id
                // from the arguments.
                callSender("https://api.backend.example/v1/commission/bv-group-performance-detail", 3, new String[]{"token", "username","commission_id"}, new String[]{token,username,comm_id});
                // Set right after the send so that the next reply, the detail, takes the second
                // branch.
                flag = 1;
            }catch (Exception e){
                Log.d("COMM_BV_GROUP_DET", "processFinish: "+e.getMessage());
            }
        }
        else if(flag == 1){
            try {
                JSONObject result = new JSONObject(output);

                // The total is shown before status is checked, so it appears even when status is
                // not success. If the total key is missing, this throws and the list is not built
                // either.
                TextView total = (TextView)getActivity().findViewById(R.id.total_detail);
                total.setText(result.getString("total"));

                String status = result.getString("status");
                if (status.equals("success")) {
                    comms = result.optJSONArray("details");
                    // optJSONArray returns null when details is absent. comms.length() then
                    // throws, and the exception is only logged.
                    for(int i = 0; i < comms.length(); i ++){
                        JSONObject com = comms.getJSONObject(i);
                        String username = com.getString("username");
                        String ranking_name = com.getString("ranking_name");
                        String revenue = com.getString("revenue");
                        String parsed_bv = com.getString("parsed_bv");
                        String percentage = com.getString("percentage");
                        String calculation = com.getString("calculation");
                        String parsed_amount = com.getString("parsed_amount");
                        fillData(username,ranking_name,revenue,parsed_bv,percentage,calculation,parsed_amount);
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvGroupDetail);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    // Groups appear in title order, which is the order members came back in the
                    // details array.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            }catch (Exception e){
                Log.d("COMM_BV_GROUP_DET", "processFinish: "+e.getMessage());
            }
        }
    }

    /**
     * Turns one member's fields into six child rows, each a label and a value joined by '#'. The
     * rows are stored under the username, and the username is appended to title.
     */
    public void fillData(String username, String ranking_name, String revenue, String parsed_bv,
                         String percentage, String calculation, String parsed_amount){
        List<String> expandableListDetails = new ArrayList<>();
        expandableListDetails.add("Qualified Ranking"+"#"+ranking_name);
        expandableListDetails.add("Revenue"+"#"+revenue);
        expandableListDetails.add("BV"+"#"+parsed_bv);
        expandableListDetails.add("Percentage"+"#"+percentage);
        expandableListDetails.add("Calculation"+"#"+calculation);
        expandableListDetails.add("Amount"+"#"+parsed_amount);

        expandableListDetail.put(username,expandableListDetails);
        title.add(username);
    }
}
