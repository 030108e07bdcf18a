/*
 * Shows announcements as an expandable list with a search box that filters them. Each group is a
 * numbered announcement name whose child rows are its publish date and description. A token
 * request to the "url" argument is answered in processFinish, which then requests the announcement
 * list; flag tracks which reply is expected. The list reply fills several index-aligned ArrayLists
 * together with expandableListDetail. filterData and the cleared-query path rebuild the map and
 * adapter from those lists. Until the list arrives, the view shows the data from
 * SponsorAffiliateDataList.getData.
 */
package id.compro.compass.Announcement;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;
import id.compro.compass.ViewSponsorAffiliateList.CustomExpandableListAdapter;
import id.compro.compass.ViewSponsorAffiliateList.SponsorAffiliateDataList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAnnouncement extends Fragment implements Sender.AsyncR {

    String username, prefix, urlAddress;
    /**
     * Index-aligned lists. fillData appends the title to usernameTable, the publish date to
     * typeTable, and the description to both rankingTable and idCamp. usernameTableSearch holds
     * the titles currently shown after a search or a cleared query.
     */
    ArrayList<String> usernameTable,fullnameTable,typeTable,rankingTable,provinceTable,cityTable,placementTable,dateTable, idCamp, usernameTableSearch;
    String[] value = new String[100];
    String[] key = new String[100];
    /**
     * 0 while awaiting the token reply, 1 while awaiting the announcement list.
     */
    int flag = 0;
    String token = "";

    List<String> expandableListTitle;
    /**
     * Maps a group title to its child rows, each written as "Label#value", such as "Description#"
     * followed by the text. It is replaced with a new map on each list reply, search or cleared
     * query.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();

    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    CardView nodata;

    LinearLayout cont;
    SearchView sv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fragment_sponsor_affiliate, container, false);

        // Requires arguments holding url, username and prefix.
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");

        nodata = (CardView) rootView.findViewById(R.id.list_nodata);
        cont = (LinearLayout) rootView.findViewById(R.id.list_container);

        usernameTable = new ArrayList<>();
        fullnameTable = new ArrayList<>();
        typeTable = new ArrayList<>();
        rankingTable = new ArrayList<>();
        provinceTable = new ArrayList<>();
        cityTable = new ArrayList<>();
        placementTable = new ArrayList<>();
        dateTable = new ArrayList<>();
        idCamp = new ArrayList<>();
        usernameTableSearch = new ArrayList<>();

        key[0] = "email";
        key[1] = "password";

        value[0] = "api.user@mail.example";
        value[1] = "YOUR_API_PASSWORD";

        Sender s = new Sender(getActivity(), urlAddress, 2, key, value, this);
        s.execute();

        sv = rootView.findViewById(R.id.searchView);
        // Typing does not filter; only submitting a query does. Clearing the text restores every
        // stored row.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterData(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The cleared-query path rebuilds the map from all stored rows. It gives the
                // adapter usernameTable, so groups keep their load order.
                if (s.matches("")) {
                    expandableListDetail = new HashMap<String, List<String>>();
                    for (int i = 0; i < usernameTable.size(); i++) {
                        fillData2(usernameTable.get(i), typeTable.get(i), rankingTable.get(i));
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTable, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
                return false;
            }
        });

        expandableListView = (ExpandableListView)rootView.findViewById(R.id.expandableListView);
        // Initial content, with titles sorted, until processFinish installs a new adapter.
        expandableListDetail = SponsorAffiliateDataList.getData();
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());

        Collections.sort(expandableListTitle);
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

        // Returning false leaves child clicks unconsumed.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void processFinish(String output) {
        if (flag == 0) {
            try {
                JSONObject jObj = new JSONObject(output);
                token = jObj.getString("token");

                String[] keys = new String[100];
                String[] values = new String[100];

                keys[0] = "username";
                keys[1] = "token";

                values[0] = username;
                values[1] = token;

                // Requests the list with two pairs, username and token.
                callSender(prefix + "v1/Announcement", 2, keys, values);
            } catch (Exception e) {
                Log.d("exception 0000", e.toString());
            }
            // Set after the try, so stage 1 is entered even when the token reply fails to parse.
            flag = 1;
        }
        else if (flag == 1) {
            // The dialog is not cancelable and is dismissed after the try/catch, so it also closes
            // when parsing fails.
            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setTitle("Loading");
            pd.setMessage("Fetching data from server...");
            pd.setCancelable(false);
            pd.show();

            try {
                JSONObject jobj = new JSONObject(output);
                final JSONArray jsonArray = jobj.optJSONArray("announcements");

                if(jsonArray != null ){
                    expandableListDetail = new HashMap<String, List<String>>();
                    int number = 0;
                    for(int j = 0; j < jsonArray.length(); j++) {
                        // number is the 1-based display number, so the third entry becomes "3. name".
                        number = number + 1;
                        JSONObject temp = jsonArray.getJSONObject(j);
                        // Any missing field throws and stops the loop; the rows added before it
                        // stay in the lists and the map.
                        fillData(number+". "+temp.getString("name"), temp.getString("published_at"), temp.getString("description"));
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // The adapter receives usernameTable, which holds the titles in reply order.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTable, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                    // The container is shown whenever the reply has an announcements array, even
                    // an empty one.
                    cont.setVisibility(View.VISIBLE);

                } else {
                    // With no announcements array, one fixed row is added and the no-data card is
                    // shown. The row also enters the parallel lists, so a later search for "no
                    // data" finds it.
                    expandableListDetail = new HashMap<String, List<String>>();
                    for(int j = 0; j <1; j++) {
                        fillData("EMPTY12", "No Data", "No Data");
                    }

                    nodata.setVisibility(View.VISIBLE);
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);

                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                }
            } catch (Exception e) {
                Log.d("exception 1", e.toString());
            }
            pd.dismiss();
        }
    }

    public void callSender(String url, int length, String[] keys, String[] values) {
        Sender s = new Sender(getActivity(), url, length, keys, values, this);
        s.execute();
    }

    /**
     * Records one announcement: its title, publish date and description. It appends to all tables
     * in step. A repeated title overwrites the map entry but still adds a row to every table.
     */
    public void fillData(String title , String publishedAt, String description) {

            List<String> data = new ArrayList<>();
            data.add("Publish at"+"#"+publishedAt);
            data.add("Description"+"#"+description);
            expandableListDetail.put(title,data);
            usernameTable.add(title);
            typeTable.add(publishedAt);
            rankingTable.add(description);
            // Keeps idCamp the same length as the other filled lists.
            idCamp.add(description);


    }
    /**
     * Like fillData, but it writes only to the map and usernameTableSearch. The stored rows stay
     * untouched, so searching never grows the full data set.
     */
    public void fillData2(String title , String publishedAt, String description) {

        List<String> data = new ArrayList<>();
        data.add("Publish at"+"#"+publishedAt);
        data.add("Description"+"#"+description);
        expandableListDetail.put(title,data);
        usernameTableSearch.add(title);

    }

    /**
     * Case-insensitive substring match over title, publish date and description. The else-if chain
     * adds each row at most once. The number prefix is part of the title, so query "2." matches
     * "2. Team Meeting". Matches keep their original order in usernameTableSearch, which becomes
     * the adapter's group list.
     */
    public void filterData(String query) {
        ArrayList<Integer> kumpulkeyword = new ArrayList<>();
        // Cleared so the results hold only this query's matches.
        usernameTableSearch = new ArrayList<>();

        for (int i = 0; i < usernameTable.size(); i++) {
            if (usernameTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                kumpulkeyword.add(i);
            }
            else if (typeTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                kumpulkeyword.add(i);
            }
            else if (rankingTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                kumpulkeyword.add(i);
            }
        }

        expandableListDetail = new HashMap<String, List<String>>();
        for (int j = 0; j < kumpulkeyword.size(); j++) {
            fillData2(usernameTable.get(kumpulkeyword.get(j)), typeTable.get(kumpulkeyword.get(j)), rankingTable.get(kumpulkeyword.get(j)));
        }

        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }
}
