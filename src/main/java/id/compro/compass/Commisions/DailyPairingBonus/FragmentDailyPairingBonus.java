/*
 * Fetches a login token and then the user's daily pairing bonus records from a remote service,
 * shows each record as an expandable group, and lets the user narrow the list by text search or by
 * a scheduled payment date range. onCreateView sends the token request; processFinish handles both
 * replies in turn, using flag to tell them apart, and sends the second request once the token is
 * read. fillData stores every record in the parallel *Table lists and in title, which are the
 * source the search and date filters scan. fillData2 only rebuilds the shown list from that
 * source, so filtering never changes it. Every rebuild replaces expandableListDetail and sets a
 * new CustomExpandableListAdapter on the list.
 */
package id.compro.compass.Commisions.DailyPairingBonus;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself to each Sender as the callback, so every server reply comes back through
 * processFinish.
 */
public class FragmentDailyPairingBonus extends Fragment implements Sender.AsyncR {
    ExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    /**
     * Group titles of the last search or date filter result, in match order, given to the adapter
     * as the group list while a filter is shown.
     */
    ArrayList<String> usernameTableSearch;
    ExpandableListView expandableListView;
    Button advanced_search_button;
    EditText input_from_date,input_to_date;
    LinearLayout advanced_search_layout;
    TextView show_hide_filter;
    LinearLayout cont;
    CardView nodata;
    String prefix;
    String username;
    SearchView sv;
    String urlAddress;
    /**
     * Group titles of every loaded record in arrival order. Index i here matches index i in each
     * *Table list below.
     */
    ArrayList<String> title;

    /**
     * Parallel per-record fields filled only by fillData. All eight lists and title must grow
     * together, because the filters read the same index from each of them.
     */
    ArrayList<String> achievedTimeTable;
    ArrayList<String> rightTransTable;
    ArrayList<String> amountTable;
    ArrayList<String> pairnoTable;
    ArrayList<String> statusTable;
    ArrayList<String> realPaymentTimeTable;
    ArrayList<String> scheduledPaymentTimeTable;
    ArrayList<String> leftTransTable;

    /**
     * Slots for the token request built in onCreateView. processFinish builds its own local
     * arrays, so these stay as they were after the first request.
     */
    String[] value = new String[100];
    String[] key = new String[100];

    DatePickerDialog datePickerDialog;

    //value yang digunakan untuk compare yang mana yang harus di buka
    int flag = 0;

    //variable token
    String token = "";

    /**
     * Maps each group title to its child rows. Every rebuild replaces the whole map, so it only
     * holds what is shown now.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();

    public FragmentDailyPairingBonus() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_fragment_daily_pairing_bonus, container, false);
        // The fragment needs "url", "username" and "prefix" in its arguments. "url" is the token
        // endpoint, and "prefix" is joined with the path of the pairs request.
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");
        nodata = (CardView) rootView.findViewById(R.id.list_nodata);
        cont = (LinearLayout)rootView.findViewById(R.id.list_container);
        show_hide_filter = (TextView) rootView.findViewById(R.id.show_hide_filter);
        input_from_date = (EditText) rootView.findViewById(R.id.input_from_date);
        input_to_date = (EditText) rootView.findViewById(R.id.input_to_date);
        advanced_search_layout = (LinearLayout) rootView.findViewById(R.id.advanced_search_layouts);
        advanced_search_button = (Button) rootView.findViewById(R.id.advanced_search_button);

        achievedTimeTable = new ArrayList<String>();
        rightTransTable = new ArrayList<String>();
        amountTable = new ArrayList<String>();
        pairnoTable = new ArrayList<String>();
        statusTable = new ArrayList<String>();
        realPaymentTimeTable = new ArrayList<String>();
        scheduledPaymentTimeTable = new ArrayList<String>();
        leftTransTable = new ArrayList<String>();
        usernameTableSearch = new ArrayList<String>();
        title = new ArrayList<String>();

        //key value untuk token
        key[0] = "email";
        key[1] = "password";
        value[0] = "user@mail.example";
        value[1] = "YOUR_PASSWORD";
        // The first request runs as soon as the view is created, and its reply reaches
        // processFinish with flag 0, set here again for a recreated view. Only key[0..1] and
        // value[0..1] are set, and the other slots stay null.
        flag = 0;
        // The constructor gets the activity, the target URL, the count 2, the key and value arrays
        // and this fragment as the callback.
        Sender obj = new Sender(this.getActivity(),urlAddress,2, key, value,  this);
        obj.execute();

        sv = (SearchView) rootView.findViewById(R.id.searchView);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting a query filters across the stored record fields. Returning false
                // leaves the SearchView to do its default submit action.
                filterData(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the query restores every loaded record. It rebuilds from title and the
                // tables through fillData2, so the source lists get no new entries.
                if(s.matches("")){
                    // preparing list data
                    expandableListDetail = new HashMap<String, List<String>>();
                    // Loops over achievedTimeTable.size(), which equals the size of every parallel
                    // list, so each index is valid in all nine lists.
                    for(int z =0; z < achievedTimeTable.size(); z++){
                        fillData2(title.get(z), amountTable.get(z), pairnoTable.get(z), achievedTimeTable.get(z),scheduledPaymentTimeTable.get(z), statusTable.get(z),realPaymentTimeTable.get(z), leftTransTable.get(z), rightTransTable.get(z));
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    // Uses title as the group list, so the groups come back in their original
                    // arrival order rather than in sorted order.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
                return false;
            }
        });

        // get the listview
        expandableListView = (ExpandableListView)rootView.findViewById(R.id.expandableListView);
        // preparing list data
        expandableListDetail = SponsorAffiliateDataList.getData();
        // Before the server replies, the list shows whatever SponsorAffiliateDataList.getData()
        // returns, sorted by group title. processFinish replaces it when the pairs reply arrives.
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        Collections.sort(expandableListTitle);
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        // This method is called when the group is expanded
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        // This method is called when the group is collapsed
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        // This method is called when the child in any group is clicked
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                return false;
            }
        });

        // Listeners are set up only after the views above are looked up, because both methods use
        // those fields.
        this.buttonClickFunction();
        this.birthOfDateClick();

        return rootView;
    }

    /**
     * Sets up the date range filter button and the toggle that shows or hides the filter panel.
     */
    public void buttonClickFunction(){
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Ambil data dari array yang mana dalam rentang from date dan to date
                String fromDateRaw = input_from_date.getText().toString();
                // A "yyyy-MM-dd" pattern also parses unpadded text such as "2021-3-7", the form
                // the date picker writes, because numeric fields are read regardless of digit
                // count when parsing.
                SimpleDateFormat fromDateDecode = new SimpleDateFormat("yyyy-MM-dd");

                String toDateRaw = input_to_date.getText().toString();
                SimpleDateFormat toDateDecode = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    // Any parse failure, in the inputs or in a stored scheduled date, jumps to the
                    // catch before the shown list is replaced, so the list stays as it was.
                    Date toDate  = toDateDecode.parse(toDateRaw);
                    Date fromDate  = fromDateDecode.parse(fromDateRaw);

                    Calendar calFrom = Calendar.getInstance();
                    calFrom.setTime(fromDate);

                    Calendar calTo = Calendar.getInstance();
                    calTo.setTime(toDate);

                    // The bounds widen by one day each way because after() and before() are
                    // strict. For a range of day 5 to day 7, the bounds become day 4 and day 8 at
                    // midnight. Records on days 5, 6 and 7 pass, and a record on day 8 at midnight
                    // fails.
                    calFrom.add(Calendar.DATE, -1);
                    calTo.add(Calendar.DATE, 1);

                    ArrayList<Integer> arrayIndex = new ArrayList();
                    usernameTableSearch = new ArrayList<String>();

                    for(int i =0; i < achievedTimeTable.size(); i++){

                        String ddte = scheduledPaymentTimeTable.get(i);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date dated = sdf.parse(ddte);

                        // Only scheduledPaymentTimeTable is tested. Parsing reads the leading date
                        // and ignores any text after it, so a time part does not change the
                        // result.
                        if(dated.after(calFrom.getTime()) && dated.before(calTo.getTime())){
                            arrayIndex.add(i);
                        }
                    }

                    // preparing list data
                    expandableListDetail = new HashMap<String, List<String>>();
                    for(int x=0;x<arrayIndex.size();x++){
                        // Each matching index is read from the same position in every parallel
                        // list, so one record's fields stay together.
                        fillData2(title.get(arrayIndex.get(x)), amountTable.get(arrayIndex.get(x)), pairnoTable.get(arrayIndex.get(x)), achievedTimeTable.get(arrayIndex.get(x)), scheduledPaymentTimeTable.get(arrayIndex.get(x)),statusTable.get(arrayIndex.get(x)),realPaymentTimeTable.get(arrayIndex.get(x)), leftTransTable.get(arrayIndex.get(x)),rightTransTable.get(arrayIndex.get(x)));
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    // Shows only the matching groups, in table order. If nothing matches,
                    // usernameTableSearch is empty and the list shows no groups.
                    expandableListAdapter = new CustomExpandableListAdapter (getActivity(), usernameTableSearch , expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }catch (Exception e){
                    Log.d("asd", "onClick: "+e);
                    Toast.makeText(getActivity(), "Invalid date" , Toast.LENGTH_LONG).show();
                }
            }
        });
        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the filter panel between VISIBLE and GONE and sets the label to the action
                // the next tap will do.
                if(advanced_search_layout.getVisibility() == View.VISIBLE){
                    advanced_search_layout.setVisibility(View.GONE);
                    show_hide_filter.setText("Show Advanced Filter");
                }else{
                    advanced_search_layout.setVisibility(View.VISIBLE);
                    show_hide_filter.setText("Hide Advanced Filter");
                }
            }
        });
    }

    // Untuk mengolah on click date picker
    public void birthOfDateClick(){

        //for from date
        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears any error shown on the field whenever focus changes, before a picker may
                // open.
                input_from_date.setError(null);
                // Opens the picker only when the field gains focus, not when it loses focus. The
                // picker starts on the current day.
                if(hasFocus){
                    //date picker
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    //set dialog
                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        //set setOnDateSetLIstener
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePicker months count from 0, hence month + 1. The parts are not
                            // zero-padded, for example month index 2 and day 7 give "Y-3-7". The
                            // filter still parses this form.
                            input_from_date.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        }
                    }, year, month, day );
                    datePickerDialog.show();
                }

            }
        });

        // In touch mode, the first tap on the field gives it focus and is handled by the focus
        // listener above. Later taps, while the field is already focused, arrive here, so both
        // listeners open the same picker.
        input_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                input_from_date.setError(null);

                //date picker
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                //set dialog
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    //set setOnDateSetLIstener
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        input_from_date.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day );
                datePickerDialog.show();
            }
        });

        //---------------------------------------------------------TO DATE-----------------------------------------------------------------------------------
        //for to date
        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input_to_date.setError(null);
                if(hasFocus){
                    //date picker
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    //set dialog
                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        //set setOnDateSetLIstener
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            input_to_date.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        }
                    }, year, month, day );
                    datePickerDialog.show();
                }

            }
        });

        // Matches the from-date click listener but writes into input_to_date.
        input_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                input_to_date.setError(null);

                //date picker
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                //set dialog
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    //set setOnDateSetLIstener
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        input_to_date.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day );
                datePickerDialog.show();
            }
        });


    }



    /**
     * Handles both server replies. When flag is 0 the output holds the token, and when flag is 1
     * it holds the pairs list. Each branch expects a JSON object.
     */
    public void processFinish(String output){
        // A reply can arrive after the fragment has left its activity. Without this return, the
        // dialog and findViewById calls below would get a null activity.
        if(getActivity() == null){
            return;
        }
        if(flag == 0){
            try {
                //Buka output kedalam object
                JSONObject obj2 = new JSONObject(output);
                //Masukkan datanya
                token = obj2.getString("token");
                //Next section adalah menembak JSON
                String[] key = new String[100];
                String[] value = new String[100];
                // The pairs request sends the username from the arguments and the token just read.
                key[0] = "username";
                key[1] = "token";
                value[0] = username;
                value[1] = token;
                // Sends the pairs request. Its reply is handled by the flag 1 branch.
                callSender(prefix + "v1/dailyPairingBonus", 2, key, value);
            }catch (Exception e){
                Log.d("exception 0000" , e.toString());
            }
            // flag moves to 1 even when the token reply could not be read. In that case no second
            // request is sent, and only a new view sets flag back to 0.
            flag = 1;
        }else if(flag == 1){
            // The dialog is dismissed after the try, so it closes whether parsing succeeds or
            // throws.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Loading");
            dialog.setMessage("Fetching data from server...");
            dialog.setCancelable(false);
            dialog.show();

            try{

                JSONObject obj = new JSONObject(output);
                TextView tv = (TextView) getActivity().findViewById(R.id.total);
                // The reply must have "total" and "today_date". A missing key throws, and the
                // catch below skips the rest of the update.
                tv.setText(obj.getString("total"));

                //Current time
                String ct = obj.getString("today_date");
                SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing and then formatting normalizes the server date to zero-padded yyyy-MM-dd
                // and drops any trailing text. Both filter inputs start on that day.
                String reformattedStr = fromUser.format(fromUser.parse(ct));
                input_from_date.setText(reformattedStr);
                input_to_date.setText(reformattedStr);


                // preparing list data
                //Cek apakah kosong atau tidak
                JSONArray dt = obj.optJSONArray("pairs");
                //Menggunakan JSON Terang-terangan kalau data kosongnya kasi kosong (ngga dapet array dari object)
                if (dt != null) {
                    // preparing list data
                    expandableListDetail = new HashMap<String, List<String>>();
                    // x indexes the JSON array and z is the 1-based number shown in the title. The
                    // third pair with scheduled time T becomes "3. T", so two pairs with the same
                    // time still get distinct map keys.
                    for(int x = 0, z = 1; x < dt.length(); x++, z++){
                        // comes from json array
                        JSONObject ob = dt.getJSONObject(x);
                        String ddte = ob.getString("scheduled_payment_time");
                        // Every listed key must exist in each pair, because getString throws on a
                        // missing key and the catch then stops the whole update.
                        fillData(z +". " + ddte, ob.getString("amount"), ob.getString("pair_no"), ob.getString("real_achieved_time"),ob.getString("scheduled_payment_time"), ob.getString("status"),ob.getString("real_payment_time"),ob.getString("leftTrans"),ob.getString("rightTrans"));
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // Groups are shown in the order of title, which is the server's array order.
                    expandableListAdapter = new CustomExpandableListAdapter (getActivity(), title , expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }else{
                    // When "pairs" is absent or is not an array, the no-data card appears and one
                    // placeholder group is shown instead.
                    nodata.setVisibility(View.VISIBLE);

                    //simulasikan kalau datanya ada
                    // preparing list data
                    expandableListDetail = new HashMap<String, List<String>>();
                    for(int z = 0; z < 1; z++){
                        // The placeholder goes through fillData, so it also enters the tables and
                        // title, and a later search can match its "No Data" fields.
                        fillData("EMPTY1", "No Data", "No Data", "No Data","No Data", "No Data","No Data", "No Data", "No Data");
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter (getActivity(), expandableListTitle , expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            }catch(Exception e){
                Log.d("exception 1" , e.toString());
            }
            // Runs after both the success path and the logged exception.
            dialog.dismiss();
        }
    }

    /**
     * Sends one request with this fragment as the callback, so the reply arrives in processFinish.
     */
    public void callSender(String URL, int count, String[] key, String[] value){
        Sender obj = new Sender(this.getActivity(), URL, count, key, value, this);
        obj.execute();
    }

    /**
     * Builds one group's child rows and also appends the record to title and every parallel table.
     * Only server data and the placeholder pass through here.
     */
    public void fillData(String groupTitle, String amount, String pairNo, String achievedTime, String scheduledPaymentTime, String status, String realPaymentTime, String leftTrans, String rightTrans) {
        List<String> us = new ArrayList<String>();
        // Each child row is a label and a value joined by '#', for example "Amount#" followed by
        // the amount.
        us.add("Amount#" + amount);
        us.add("Pair no#" + pairNo);
        us.add("Achieved Time#" + achievedTime);
        us.add("Scheduled Payment Time#" + scheduledPaymentTime);
        us.add("Payment Status#" + status);
        // A real payment time of "-" leaves out the Actual Payment Time row, so a group has seven
        // children instead of eight.
        if(!realPaymentTime.equals("-")){
            us.add("Actual Payment Time#" + realPaymentTime);
        }
        us.add("Left Trans Code#" + leftTrans);
        us.add("Right Trans Code#" + rightTrans);

        // Uses the group title as the map key, so a title seen again replaces the earlier child
        // rows in the map.
        expandableListDetail.put(groupTitle, us);

        // Appended in the same order for every call, so index i stays aligned across all the
        // tables and title.
        amountTable.add(amount);
        pairnoTable.add(pairNo);
        achievedTimeTable.add(achievedTime);
        scheduledPaymentTimeTable.add(scheduledPaymentTime);
        statusTable.add(status);
        realPaymentTimeTable.add(realPaymentTime);
        leftTransTable.add(leftTrans);
        rightTransTable.add(rightTrans);
        title.add(groupTitle);
    }

    /**
     * Builds the same child rows as fillData but records the title only in usernameTableSearch.
     * The source tables stay unchanged while filters rebuild the view.
     */
    public void fillData2(String groupTitle, String amount, String pairNo, String achievedTime, String scheduledPaymentTime, String status, String realPaymentTime, String leftTrans, String rightTrans) {
        List<String> us = new ArrayList<String>();
        us.add("Amount#" + amount);
        us.add("Pair no#" + pairNo);
        us.add("Achieved Time#" + achievedTime);
        us.add("Scheduled Payment Time#" + scheduledPaymentTime);
        us.add("Payment Status#" + status);
        if(!realPaymentTime.equals("-")){
            us.add("Actual Payment Time#" + realPaymentTime);
        }
        us.add("Left Trans Code#" + leftTrans);
        us.add("Right Trans Code#" + rightTrans);

        expandableListDetail.put(groupTitle, us);

        // Appends the title in the order fillData2 is called, which sets the group order of the
        // filtered view.
        usernameTableSearch.add(groupTitle);
    }

    /**
     * Keeps records whose fields contain the query, ignoring case, and shows them in table order.
     */
    public void filterData(String s){

        //search dari total pairing, amount, pair no, payment status, payment time,
        ArrayList<Integer> arrayIndex = new ArrayList();
        usernameTableSearch = new ArrayList<String>();

        // The else-if chain adds each index at most once, even when several fields match. Group
        // titles are not searched. For example, a query of "2" matches any record with a "2" in
        // its amount, pair number, times, status or trans codes.
        for(int i =0; i < achievedTimeTable.size(); i++){
            if(achievedTimeTable.get(i).toLowerCase().contains(s.toLowerCase())){
                arrayIndex.add(i);
            }else if(amountTable.get(i).toLowerCase().contains(s.toLowerCase())){
                arrayIndex.add(i);
            }else if(pairnoTable.get(i).toLowerCase().contains(s.toLowerCase())){
                arrayIndex.add(i);
            }else if(scheduledPaymentTimeTable.get(i).toLowerCase().contains(s.toLowerCase())){
                arrayIndex.add(i);
            }else if(statusTable.get(i).toLowerCase().contains(s.toLowerCase())){
                arrayIndex.add(i);
            }else if(realPaymentTimeTable.get(i).toLowerCase().contains(s.toLowerCase())){
                arrayIndex.add(i);
            }else if(leftTransTable.get(i).toLowerCase().contains(s.toLowerCase())){
                arrayIndex.add(i);
            }else if(rightTransTable.get(i).toLowerCase().contains(s.toLowerCase())){
                arrayIndex.add(i);
            }
        }

        // preparing list data
        expandableListDetail = new HashMap<String, List<String>>();
        // Rebuilds from the matching indexes only, using fillData2 so the tables are not appended
        // again.
        for(int z=0;z<arrayIndex.size();z++){
            fillData2(title.get(arrayIndex.get(z)), amountTable.get(arrayIndex.get(z)), pairnoTable.get(arrayIndex.get(z)), achievedTimeTable.get(arrayIndex.get(z)), scheduledPaymentTimeTable.get(arrayIndex.get(z)),statusTable.get(arrayIndex.get(z)),realPaymentTimeTable.get(arrayIndex.get(z)), leftTransTable.get(arrayIndex.get(z)),rightTransTable.get(arrayIndex.get(z)));
        }
        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        // Shows the matching titles as the groups. An empty query string matches every record,
        // because every string contains "".
        expandableListAdapter = new CustomExpandableListAdapter (getActivity(), usernameTableSearch , expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }
}
