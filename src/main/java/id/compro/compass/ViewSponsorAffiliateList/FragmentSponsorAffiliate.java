/*
 * Shows the affiliates sponsored by a user in a searchable expandable list, loaded through two
 * chained requests. onCreateView sends a login request, and processFinish receives both responses:
 * the flag field tells the login reply, which yields a token and starts the sponsor-list request,
 * from the list reply, which is parsed into the shared map and parallel lists. Searching rebuilds
 * the map from those lists through fillData2, and clearing the query restores every row.
 */
package id.compro.compass.ViewSponsorAffiliateList;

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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSponsorAffiliate extends Fragment implements Sender.AsyncR {
	    
	    String urlAddress;
	    SearchView sv;
		String username;
		String prefix;
		CardView nodata;
		LinearLayout cont;

	    /**
	     * Fixed 100-slot request arrays, of which only indices 0 and 1 are filled in onCreateView.
	     */
	    String[] value = new String[100];
	    String[] key = new String[100];
	    /**
	     * Zero until the first response arrives, then one, so processFinish treats the first reply
	     * as login and every later reply as the sponsor list.
	     */
	    int flag = 0;
	    String token = "";

		ExpandableListView expandableListView;
		ExpandableListAdapter expandableListAdapter;
		List<String> expandableListTitle;
		HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();
		/**
		 * Parallel lists: index i in each describes the same affiliate, because fillData appends
		 * to all of them together. The filter and the restore step read them by that shared index.
		 */
		ArrayList<String> usernameTable;
		ArrayList<String> fullnameTable;
		/**
		 * Group keys of the rows currently shown after a search or restore, in the order fillData2
		 * added them.
		 */
		ArrayList<String> usernameTableSearch;
		ArrayList<String> typeTable;
		ArrayList<String> rankingTable;
		ArrayList<String> provinceTable;
		ArrayList<String> cityTable;
		ArrayList<String> placementTable;
		ArrayList<String> dateTable;
	    
	@Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fragment_sponsor_affiliate, container, false);

		view.findViewById(R.id.show_hide_filter).setVisibility(View.GONE);
		nodata = (CardView) view.findViewById(R.id.list_nodata);
		cont = (LinearLayout) view.findViewById(R.id.list_container);
		// The arguments bundle must hold url, username and prefix; url is the login endpoint and
		// prefix is the base for the sponsor-list path.
		urlAddress = getArguments().getString("url");
		username = getArguments().getString("username");
		prefix = getArguments().getString("prefix");
		TextView textnodata = (TextView) view.findViewById(R.id.text_nodata);
		textnodata.setText("There is No Sponsored Affiliate");

		usernameTable = new ArrayList<>();
		fullnameTable = new ArrayList<>();
		typeTable = new ArrayList<>();
		rankingTable = new ArrayList<>();
		provinceTable = new ArrayList<>();
		cityTable = new ArrayList<>();
		placementTable = new ArrayList<>();
		dateTable = new ArrayList<>();
		usernameTableSearch = new ArrayList<>();

		// login request; its response carries the token for the sponsor list request
		key[0] = "email";
		key[1] = "password";

		value[0] = "user@mail.example";
		value[1] = "YOUR_PASSWORD";

		// The reply comes back through processFinish, because this fragment passes itself as the
		// callback.
		Sender sender = new Sender(getActivity(), urlAddress, 2, key, value, this);
		sender.execute();

		sv = (SearchView) view.findViewById(R.id.searchView);
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
					filterData(query);
					return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// An empty query restores the full list by rebuilding the map from all parallel
				// lists. fillData2 adds each key to usernameTableSearch, while the adapter's
				// groups are taken from usernameTable.
				if(newText.matches("")) {
					expandableListDetail = new HashMap<String, List<String>>();
					for (int i = 0; i < usernameTable.size(); i++) {
						fillData2(fullnameTable.get(i),usernameTable.get(i), typeTable.get(i), rankingTable.get(i), placementTable.get(i),
							provinceTable.get(i), cityTable.get(i), dateTable.get(i));
					}

					expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
					expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
					expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTable, expandableListDetail);
					expandableListView.setAdapter(expandableListAdapter);
				}

				return false;
			}
		});

		expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
		// Until the server reply arrives, the list shows the keys from SponsorAffiliateDataList in
		// sorted order.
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

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning false leaves child clicks to the default handling.
				return false;
			}
		});

	   return view;
    }
	   
    @Override
    public void processFinish(String output){
        if(flag == 0) {
            try {
                JSONObject data = new JSONObject(output);
                // If the reply has no token, getString throws and the exception is logged. flag
                // still becomes 1, so no list request is sent from this branch.
                this.token = data.getString("token");

                // These local arrays shadow the fields of the same name, so the login arrays stay
                // unchanged.
                String[] value = new String[100];
                String[] key = new String[100];

                key[0] = "username";
                key[1] = "token";
                value[0] = username;
                value[1] = token;
                // The path is joined directly onto prefix, so a prefix of "P/" gives
                // "P/v1/sponsorlist".
                callSender(prefix + "v1/sponsorlist", 2, key, value);
            } catch (Exception e) {
                Log.d("exception 0000", e.toString());
            }
            flag = 1;
        }
        else if(flag == 1){
            // The dismiss call sits after the try block, so the dialog closes even when parsing
            // throws.
            final ProgressDialog Dialog = new ProgressDialog(getActivity());
            Dialog.setTitle("Loading");
            Dialog.setMessage("Fetching data from server...");
            Dialog.setCancelable(false);
            Dialog.show();

            try {
                JSONObject json = new JSONObject(output);

                // throws when the response has no user object
                json.getJSONObject("user");
                // optJSONArray returns null when "users" is absent or is not an array, which leads
                // to the no-data branch.
                JSONArray users = json.optJSONArray("users");

                if(users != null) {
                    expandableListDetail = new HashMap<String, List<String>>();

                    // number starts at 1, so the keys become "1. alice", "2. bob". This keeps
                    // duplicate usernames from overwriting each other in the map, and the search
                    // then also matches a query such as "2.".
                    for (int i = 0, number = 1; i < users.length(); i++, number++) {
                        JSONObject ic = users.getJSONObject(i);
                        // getString throws on any missing field, which ends the loop. Rows added
                        // before that stay in the lists and the map, but the adapter is not
                        // rebuilt.
                        String fullname = ic.getString("fullname");
                        String username = ic.getString("username");
                        String type = ic.getString("affiliate_type");
                        String ranking = ic.getString("affiliate_ranking");
                        String placementUsername = ic.getString("placement_username");
                        String province = ic.getString("province_name");
                        String city = ic.getString("city_name");
                        String date = ic.getString("confirmed_date");

                        fillData(fullname,number + ". " + username, type, ranking, placementUsername,
                                province, city, date);
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    // The sorted title list is built, but the adapter receives usernameTable, so
                    // groups appear in server order.
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTable, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                    cont.setVisibility(View.VISIBLE);
                }
                else{
                    expandableListDetail = new HashMap<String, List<String>>();
                    // The loop runs once and adds a single placeholder row. Because it goes
                    // through fillData, the placeholder is also in the parallel lists and can be
                    // found by a search.
                    for(int i = 0; i < 1; i++){
                        fillData("EMPTY1","No Data", "No Data", "No Data", "No Data",
                                "No Data", "No Data", "No Data");
                    }

                    // The no-data card is shown, and cont keeps whatever visibility it had.
                    nodata.setVisibility(View.VISIBLE);
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }catch(Exception e){
                Log.d("exception 1",e.toString());
            }
            Dialog.dismiss();
        }
    }

	/**
	 * Each request started here also replies through processFinish, where the current value of
	 * flag decides how the reply is read.
	 */
	public void callSender(String urlAddress, int count, String[] key, String[] value){
		Sender sender = new Sender(getActivity(), urlAddress, count, key, value, this);
		sender.execute();
	}

	/**
	 * Each detail line joins a label and a value with '#'. put replaces the entry for a key
	 * already in the map, while the parallel lists grow on every call.
	 */
	public void fillData(String fullname, String username, String type, String ranking, String placementUsername,
						 String province, String city, String date){
		List<String> details = new ArrayList<String>();
		details.add("Full Name#" + fullname);
		details.add("Affiliate Type#" + type);
		details.add("Affiliate Ranking#" + ranking);
		details.add("Placement Username#" + placementUsername);
		details.add("Province#" + province);
		details.add("City#" + city);
		details.add("Confirmed Date#" + date);

		this.expandableListDetail.put(username, details);

		usernameTable.add(username);
		typeTable.add(type);
		rankingTable.add(ranking);
		placementTable.add(placementUsername);
		provinceTable.add(province);
		cityTable.add(city);
		dateTable.add(date);
		fullnameTable.add(fullname);
	}

	/**
	 * fillData2 builds the same detail lines as fillData but leaves the parallel lists untouched,
	 * so filtering never changes the source data and only extends usernameTableSearch.
	 */
	public void fillData2(String fullname, String username, String type, String ranking, String placementUsername,
										 String province, String city, String date){
		List<String> details = new ArrayList<String>();
		details.add("Full Name#" + fullname);
		details.add("Affiliate Type#" + type);
		details.add("Affiliate Ranking#" + ranking);
		details.add("Placement Username#" + placementUsername);
		details.add("Province#" + province);
		details.add("City#" + city);
		details.add("Confirmed Date#" + date);

		this.expandableListDetail.put(username, details);
		usernameTableSearch.add(username);
	}

	/**
	 * Matching is a case-insensitive substring test over eight fields. The else-if chain adds each
	 * index at most once even when several fields match, so a query "jak" adds a row once whether
	 * it matches only the city "Jakarta" or the city and the province. An empty query matches
	 * every row, because contains("") is true.
	 */
	public void filterData(String searchquery){
		List<Integer> match = new ArrayList<Integer>();
		usernameTableSearch = new ArrayList<>();
		for(int i = 0; i< usernameTable.size(); i++){
			if(usernameTable.get(i).toLowerCase().contains(searchquery.toLowerCase())){
				match.add(i);
			}
			else if(typeTable.get(i).toLowerCase().contains(searchquery.toLowerCase())){
				match.add(i);
			}
			else if(rankingTable.get(i).toLowerCase().contains(searchquery.toLowerCase())){
				match.add(i);
			}
			else if(placementTable.get(i).toLowerCase().contains(searchquery.toLowerCase())){
				match.add(i);
			}
			else if(provinceTable.get(i).toLowerCase().contains(searchquery.toLowerCase())){
				match.add(i);
			}
			else if(cityTable.get(i).toLowerCase().contains(searchquery.toLowerCase())){
				match.add(i);
			}
			else if(dateTable.get(i).toLowerCase().contains(searchquery.toLowerCase())){
				match.add(i);
			}
			else if(fullnameTable.get(i).toLowerCase().contains(searchquery.toLowerCase())){
				match.add(i);
			}
		}

		// The map is reset so that it holds only the matching rows, in their original order.
		expandableListDetail = new HashMap<String, List<String>>();
		for(int i = 0; i < match.size(); i++){
			fillData2(fullnameTable.get(match.get(i)),usernameTable.get(match.get(i)), typeTable.get(match.get(i)),
					rankingTable.get(match.get(i)), placementTable.get(match.get(i)), provinceTable.get(match.get(i)),
					cityTable.get(match.get(i)), dateTable.get(match.get(i)));
		}

		expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
		expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
		// The groups come from usernameTableSearch, which was reset above and now holds only this
		// search's matches.
		expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
		expandableListView.setAdapter(expandableListAdapter);
	}
}
