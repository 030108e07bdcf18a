/*
 * Shows a searchable, expandable list of trip bonus camps for one user. On creation it posts a
 * credentials request. processFinish takes the token from that reply, then requests the trip list
 * with the username and token. On the second reply it fills parallel master tables and a
 * name-keyed detail map, which back the list adapter. Searching rebuilds the map and the current*
 * tables from the master tables, and a child tap reads the current* tables at the group position
 * to open either the trip detail screen or the camp's action link.
 */
package id.compro.compass.Commisions.TripBonus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;
import id.compro.compass.ViewSponsorAffiliateList.CustomExpandableListAdapter;
import id.compro.compass.ViewSponsorAffiliateList.SponsorAffiliateDataList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTripBonus extends Fragment implements Sender.AsyncR {
    View InputFragmentView;
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    List<String> expandableListTitle;
    /**
     * Maps each group title to its detail rows. It is replaced by a LinkedHashMap whenever the
     * list is rebuilt, so groups keep insertion order.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();
    /**
     * Parallel lists share the same index. The unprefixed ones hold every camp received, and the
     * current* ones hold the rows now shown and are read when a child is tapped.
     */
    ArrayList<String> usernameTable, startDateTable, endDateTable, provinceTable, statusTable, cityTable, dateTable, usernameTableSearch
            , currentUsernameTable, currentStartDateTable, currentEndDateTable, currentStatusTable, currentUsernameTableSearch
            , passingUsernameTable, passingStartDateTable, passingEndDateTable, passingStatusTable, passingUsernameTableSearch, idCamp, currentIdCamp, passingIdCamp
            , currentDescTable, passingDescTable, currentAction, passingAction, descTable, actionTable
            , qualifiedStatusTable, currentQualifiedStatusTable, passingQualifiedStatusTable;
    String prefix, username, urlAddress;
    CardView nodata;
    LinearLayout cont;
    /**
     * Parameter slots for the first request; only indices 0 and 1 are filled.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    SearchView sv;
    /**
     * Stays 0 until the token reply has been handled and is 1 afterwards; it selects the branch in
     * processFinish.
     */
    int flag = 0;
    String token = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        InputFragmentView = inflater.inflate(R.layout.fragment_fragment_sponsor_affiliate, container, false);
        // getArguments() must be non-null and carry url, username and prefix. url receives the
        // credentials request, and prefix is the base for the trip list request.
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");
        InputFragmentView.findViewById(R.id.tap_transaction_text).setVisibility(View.VISIBLE);
        ((TextView)InputFragmentView.findViewById(R.id.tab_detail)).setText("Tap Trip detail to view trip progress");
        nodata = (CardView)InputFragmentView.findViewById(R.id.list_nodata);
        cont = (LinearLayout)InputFragmentView.findViewById(R.id.list_container);
        ((TextView)InputFragmentView.findViewById(R.id.show_hide_filter)).setVisibility(View.GONE);
        // All these lists start empty because fillData only appends to them, so they must exist
        // before the first reply arrives.
        usernameTable = new ArrayList<String>();
        qualifiedStatusTable = new ArrayList<String>();
        startDateTable = new ArrayList<String>();
        endDateTable = new ArrayList<String>();
        provinceTable = new ArrayList<String>();
        cityTable = new ArrayList<String>();
        statusTable = new ArrayList<String>();
        dateTable = new ArrayList<String>();
        idCamp = new ArrayList<String>();
        usernameTableSearch = new ArrayList<String>();
        descTable = new ArrayList<String>();
        actionTable = new ArrayList<String>();
        currentUsernameTable = new ArrayList<String>();
        currentQualifiedStatusTable = new ArrayList<String>();
        currentStartDateTable = new ArrayList<String>();
        currentEndDateTable = new ArrayList<String>();
        currentStatusTable = new ArrayList<String>();
        currentIdCamp = new ArrayList<String>();
        currentUsernameTableSearch = new ArrayList<String>();
        currentDescTable = new ArrayList<String>();
        currentAction = new ArrayList<String>();
        passingUsernameTable = new ArrayList<String>();
        passingQualifiedStatusTable = new ArrayList<String>();
        passingStartDateTable = new ArrayList<String>();
        passingEndDateTable = new ArrayList<String>();
        passingStatusTable = new ArrayList<String>();
        passingIdCamp = new ArrayList<String>();
        passingUsernameTableSearch = new ArrayList<String>();
        passingDescTable = new ArrayList<String>();
        passingAction = new ArrayList<String>();

        // request a token first; the trip list is fetched in processFinish
        key[0] = "email";
        key[1] = "password";
        value[0] = "member@mail.example";
        value[1] = "YOUR_PASSWORD";
        // The reply reaches processFinish while flag is still 0.
        Sender sender = new Sender(getActivity(), urlAddress, 2, key, value, this);
        sender.execute();

        sv = (SearchView)InputFragmentView.findViewById(R.id.searchView);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query restores every camp. The current* tables and the map are
                // rebuilt from the master tables in order, and fillData2 is used so the master
                // tables are not appended to again.
                if (newText.matches("")){
                    expandableListDetail = new LinkedHashMap<String, List<String>>();
                    currentUsernameTable = new ArrayList<String>();
                    currentQualifiedStatusTable = new ArrayList<String>();
                    currentStartDateTable = new ArrayList<String>();
                    currentEndDateTable = new ArrayList<String>();
                    currentStatusTable = new ArrayList<String>();
                    currentIdCamp = new ArrayList<String>();
                    currentUsernameTableSearch = new ArrayList<String>();
                    currentDescTable = new ArrayList<String>();
                    currentAction = new ArrayList<String>();
                    for (int i = 0; i < usernameTable.size(); i++){
                        currentUsernameTable.add(usernameTable.get(i));
                        currentStartDateTable.add(startDateTable.get(i));
                        currentEndDateTable.add(endDateTable.get(i));
                        currentStatusTable.add(statusTable.get(i));
                        currentQualifiedStatusTable.add(qualifiedStatusTable.get(i));
                        currentAction.add(actionTable.get(i));
                        currentIdCamp.add(idCamp.get(i));
                        currentDescTable.add(descTable.get(i));
                        fillData2(usernameTable.get(i), startDateTable.get(i), endDateTable.get(i),
                                statusTable.get(i), qualifiedStatusTable.get(i),
                                descTable.get(i), actionTable.get(i));
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTable, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
                return false;
            }
        });

        expandableListView = (ExpandableListView) InputFragmentView.findViewById(R.id.expandableListView);
        // Until the server replies, the list shows whatever SponsorAffiliateDataList.getData()
        // returns.
        expandableListDetail = SponsorAffiliateDataList.getData();
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Groups with no entry in the current tables, such as the EMPTY12 row shown when
                // no data arrived, ignore taps.
                if (groupPosition >= currentAction.size()) return false;
                // An empty action opens TripBonusDetail with the camp id. Any other action is
                // parsed as a URI and handed to ACTION_VIEW; for example, a web link opens in a
                // browser.
                if (currentAction.get(groupPosition).matches("")){
                    Intent i = new Intent(getActivity(), TripBonusDetail.class);
                    i.putExtra("prefix", prefix);
                    i.putExtra("id", currentIdCamp.get(groupPosition));
                    i.putExtra("username", username);
                    startActivity(i);
                }else{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAction.get(groupPosition)));
                    startActivity(browserIntent);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        return InputFragmentView;
    }

    @Override
    public void processFinish(String output) {
        // A reply can arrive after the fragment is detached, and without this check the dialog and
        // Toast below would get a null context.
        if (getActivity() == null) return;
        if (flag == 0){
            try {
                JSONObject jobj = new JSONObject(output);
                this.token = jobj.getString("token");
                String[] keys = new String[100];
                String[] values = new String[100];
                keys[0] = "username";
                keys[1] = "token";
                values[0] = username;
                values[1] = this.token;
                // prefix is concatenated directly, so it needs a trailing separator: prefix "X/"
                // requests "X/v1/TripBonus".
                callSender(prefix + "v1/TripBonus", 2, keys, values);
            }catch (Exception e){
                Log.d("exception 0000", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // This is set even when parsing the token failed, so the next reply of any kind is
            // treated as the trip list.
            flag = 1;
        }else if (flag == 1){
            // The dialog exists only while the reply is parsed. It is dismissed after the try
            // block whether or not parsing threw, because the catch does not rethrow.
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Loading");
            dialog.setMessage("Fetching data from server...");
            dialog.setCancelable(false);
            dialog.show();
            try{
                JSONObject jobj = new JSONObject(output);
                // optJSONArray returns null when camps is missing or not an array, which selects
                // the no-data branch instead of throwing.
                JSONArray jarray = jobj.optJSONArray("camps");
                if (jarray != null){//received server
                    expandableListDetail = new LinkedHashMap<String, List<String>>();
                    for (int i = 0; i < jarray.length(); i++){
                        JSONObject jobj2 = jarray.getJSONObject(i);
                        // getString throws if a field is missing. That aborts the loop at that
                        // camp, and the camps before it stay in the tables.
                        currentUsernameTable.add(jobj2.getString("name"));
                        currentStartDateTable.add(jobj2.getString("start_date"));
                        currentEndDateTable.add(jobj2.getString("end_date"));
                        currentStatusTable.add(jobj2.getString("status"));
                        currentQualifiedStatusTable.add(jobj2.getString("qualified_status"));
                        currentAction.add(jobj2.getString("action"));
                        currentIdCamp.add(jobj2.getString("id"));
                        // Html.fromHtml turns the description's markup into plain text before it
                        // is stored.
                        currentDescTable.add(Html.fromHtml(jobj2.getString("description")).toString());
                        // fillData keys the map by name. Two camps with the same name share one
                        // map entry holding the later camp's details, yet both still take a row in
                        // every table.
                        fillData(jobj2.getString("name"), jobj2.getString("start_date"),
                                jobj2.getString("end_date"), jobj2.getString("status"),
                                jobj2.getString("qualified_status"), jobj2.getString("id"),
                                Html.fromHtml(jobj2.getString("description")).toString(), jobj2.getString("action"));
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Log.d("EXPANDABLELISTTITLE", expandableListTitle.toString());
                    // Group titles come from currentUsernameTable, whose indices match the
                    // current* tables read in onChildClick.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), currentUsernameTable, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                    cont.setVisibility(View.VISIBLE);
                }else{//nothing from server
                    // With no camps array, the no-data card is shown along with a single group
                    // whose details all read No Data. That row is also appended to the master
                    // tables, so a search for No Data matches it.
                    nodata.setVisibility(View.VISIBLE);
                    expandableListDetail = new LinkedHashMap<String, List<String>>();
                    for (int i = 0; i < 1; i++){
                        fillData("EMPTY12", "No Data", "No Data", "No Data", "No Data",
                                "No Data", "No Data", "No Data");
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }catch (Exception e){
                Log.d("exception 1", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    }

    /**
     * This fragment is passed as the callback, so every reply returns to processFinish and is
     * routed by flag.
     */
    public void callSender(String url, int count, String[] keys, String[] values){
        Sender sender = new Sender(getActivity(), url, count, keys, values, this);
        sender.execute();
    }

    /**
     * Adds one camp to the map and to every master table at the same index. Each of the four
     * detail rows joins a label and a value with '#'; for example, status Active gives
     * Status#Active.
     */
    public void fillData(String username, String startDate, String endDate
            , String status, String qualifiedStatus, String id, String desc, String action){
        List<String> list1 = new ArrayList<String>(); //detail
        list1.add("Start Date#"+startDate);
        list1.add("End Date#"+endDate);
        list1.add("Status#"+status);
        list1.add("Qualified Status#"+qualifiedStatus);
        expandableListDetail.put(username, list1);
        usernameTable.add(username);
        startDateTable.add(startDate);
        endDateTable.add(endDate);
        statusTable.add(status);
        qualifiedStatusTable.add(qualifiedStatus);
        actionTable.add(action);
        idCamp.add(id);
        descTable.add(desc);
    }

    /**
     * Rebuilds one displayed group. It writes only the map and usernameTableSearch and leaves the
     * master tables unchanged.
     */
    public void fillData2(String username, String startDate, String endDate
            , String status, String qualifiedStatus, String desc, String action){
        List<String> list1 = new ArrayList<String>(); //detail
        list1.add("Start Date#"+startDate);
        list1.add("End Date#"+endDate);
        list1.add("Status#"+status);
        list1.add("Qualified Status#"+qualifiedStatus);
        expandableListDetail.put(username, list1);
        usernameTableSearch.add(username);
    }

    /**
     * Matches case-insensitive substrings over name, start date, end date, status, qualified
     * status and action. The else-if chain adds each index at most once; for example, the search
     * "act" matches status Active. Description and id are not searched.
     */
    public void filterData(String search){
        ArrayList<Integer> idx = new ArrayList<Integer>();
        usernameTableSearch = new ArrayList<String>();
        for (int i = 0; i < usernameTable.size(); i++){
            if (usernameTable.get(i).toLowerCase().contains(search.toLowerCase())){
                idx.add(i);
            }else if (startDateTable.get(i).toLowerCase().contains(search.toLowerCase())){
                idx.add(i);
            }else if (endDateTable.get(i).toLowerCase().contains(search.toLowerCase())){
                idx.add(i);
            }else if (statusTable.get(i).toLowerCase().contains(search.toLowerCase())){
                idx.add(i);
            }else if (qualifiedStatusTable.get(i).toLowerCase().contains(search.toLowerCase())){
                idx.add(i);
            }else if (actionTable.get(i).toLowerCase().contains(search.toLowerCase())){
                idx.add(i);
            }
        }
        // The displayed state is rebuilt from scratch in master-table order, so positions in
        // current* line up with the adapter groups built below.
        expandableListDetail = new LinkedHashMap<String, List<String>>();
        currentUsernameTable = new ArrayList<String>();
        currentQualifiedStatusTable = new ArrayList<String>();
        currentStartDateTable = new ArrayList<String>();
        currentEndDateTable = new ArrayList<String>();
        currentStatusTable = new ArrayList<String>();
        currentIdCamp = new ArrayList<String>();
        currentAction = new ArrayList<String>();
        currentUsernameTableSearch = new ArrayList<String>();
        currentDescTable = new ArrayList<String>();
        for (int i = 0; i < idx.size(); i++){
            currentUsernameTable.add(usernameTable.get(idx.get(i)));
            currentStartDateTable.add(startDateTable.get(idx.get(i)));
            currentEndDateTable.add(endDateTable.get(idx.get(i)));
            currentStatusTable.add(statusTable.get(idx.get(i)));
            currentQualifiedStatusTable.add(qualifiedStatusTable.get(idx.get(i)));
            currentAction.add(actionTable.get(idx.get(i)));
            currentIdCamp.add(idCamp.get(idx.get(i)));
            currentDescTable.add(descTable.get(idx.get(i)));
            fillData2(usernameTable.get(idx.get(i)), startDateTable.get(idx.get(i)),
                    endDateTable.get(idx.get(i)), statusTable.get(idx.get(i)),
                    qualifiedStatusTable.get(idx.get(i)), descTable.get(idx.get(i)), actionTable.get(idx.get(i)));
        }

        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        // Group titles are the matched names that fillData2 collected. When nothing matches, both
        // the titles and the map are empty and the list shows no groups.
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }
}
