/*
 * Shows founder commission records in an expandable list and lets the user narrow them by text
 * search or by a range of scheduled payment dates. On creation it reads url, username and prefix
 * from the arguments, sends a login request through Sender, and handles the replies in
 * processFinish: the first reply supplies a token, which is sent with the username to the founder
 * bonus endpoint, and the second reply fills the list. Each record is stored once, at the same
 * index in parallel master lists, by fillData. fillData2 rebuilds only the display-side lists and
 * map, which are what the text search, the date filter and the cleared search box produce. Tapping
 * a child row opens FounderCommissionActivity with the qualified member, company sv and amount of
 * the tapped group, read from the display-side lists by group position.
 */
package id.compro.compass.Commisions.FounderCommision;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
 * Implements Sender.AsyncR so it can pass itself to each Sender and receive the replies in
 * processFinish, where flag decides which of the two requests a reply belongs to.
 */
public class FragmentFounderCommision extends Fragment implements Sender.AsyncR {

    LinearLayout advanced_search_layout;
    Button advanced_search_button;
    TextView show_hide_filter;
    EditText  input_from_date,   input_to_date;
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    List<String> expandableListTitle;
    SearchView sv;
    DatePickerDialog datePickerDialog;

    /**
     * Maps each group title to its child rows. It is replaced with a new map before every rebuild,
     * and a repeated title would overwrite the earlier group's rows.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<>();
    String token ="";
    /**
     * Master lists are filled only by fillData, one entry per record at the same index, so index i
     * in each of them describes the same record. title keeps group titles in arrival order.
     * usernameTableSearch and the three *_table lists describe what is currently shown, and every
     * filter rebuilds them.
     */
    ArrayList<String> achievedTable,title,  amountTable, rankingTable, periodTable, scheduledPaymentTable, statusTable, fullnameTable, realPaymentTimeTable,usernameTableSearch,qualified_member_table,parsed_company_sv_table
            ,amount_table    ;

    /**
     * Master copies of the values handed to FounderCommissionActivity, kept so that filters can
     * refill the *_table lists from any master index.
     */
    ArrayList<String> qualified_member, parsed_company_sv, amount;

    /**
     * 0 while the login reply is awaited, 1 afterwards; processFinish branches on this value, not
     * on the reply content.
     */
    int flag = 0;
    String prefix;

    /**
     * Fixed 100-slot buffers; Sender is told separately how many leading pairs are filled.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    String urlAddress,username;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fragment_founder_commission, container, false);
        // getArguments() must be non-null and carry these keys. url is the login endpoint, and
        // prefix is joined directly with v1/founderBonus, so it must end with its own separator.
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");
        // Every list is created before the login request goes out, so processFinish and the
        // listeners never find one of them null.
        achievedTable = new ArrayList<>();
        fullnameTable = new ArrayList<>();
        amountTable = new ArrayList<>();
        rankingTable = new ArrayList<>();
        scheduledPaymentTable = new ArrayList<>();
        statusTable = new ArrayList<>();
        periodTable = new ArrayList<>();
        realPaymentTimeTable = new ArrayList<>();
        usernameTableSearch = new ArrayList<>();
        title = new ArrayList<>();
        qualified_member_table = new ArrayList<>();
        parsed_company_sv_table = new ArrayList<>();
        amount_table = new ArrayList<>();
        qualified_member = new ArrayList<>();
        parsed_company_sv = new ArrayList<>();
        amount = new ArrayList<>();

        show_hide_filter = v.findViewById(R.id.show_hide_filter);
        input_from_date = v.findViewById(R.id.input_from_date);
        input_to_date = v.findViewById(R.id.input_to_date);
        advanced_search_layout = v.findViewById(R.id.advanced_search_layouts);
        advanced_search_button = v.findViewById(R.id.advanced_search_button);

        // log in first; the token from the response is used to fetch the founder bonus data
        key[0] = "email";
        key[1] = "password";
        value[0] = "user@mail.example";
        value[1] = "YOUR_PASSWORD";
        // Count 2 marks the two filled pairs. Passing this routes the reply into processFinish
        // while flag is still 0.
        Sender s = new Sender(getActivity(),urlAddress ,2, key, value, this);
        s.execute();

        sv=  v.findViewById(R.id.searchView);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView go on with its default submit handling after
                // filtering.
                filterData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // an emptied search box shows the full list again
                if(newText.matches("")){
                    // matches("") is true only for an empty string. The display-side lists are
                    // reset and refilled from every master index, so child taps line up with all
                    // groups again.
                    expandableListDetail = new HashMap<>();

                    qualified_member_table = new ArrayList<>();
                    parsed_company_sv_table = new ArrayList<>();
                    amount_table =  new ArrayList<>() ;

                    // The loop is bounded by achievedTable but reads every master list at i, which
                    // relies on fillData having added to all of them together.
                    for(int i=0;i<achievedTable.size();i++){
                        fillData2(title.get(i), amountTable.get(i), rankingTable.get(i),periodTable.get(i),achievedTable.get(i),scheduledPaymentTable.get(i),statusTable.get(i),realPaymentTimeTable.get(i),qualified_member.get(i),parsed_company_sv.get(i));
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    // title keeps arrival order, so the restored list shows groups in the same
                    // order as right after loading.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
                return false;
            }
        });


        // get the listview
        expandableListView = v.findViewById(R.id.expandableListView);

// preparing list data
        expandableListDetail =  SponsorAffiliateDataList.getData();
        // Until the server replies, the list shows SponsorAffiliateDataList's data with sorted
        // titles; those groups have no entries in the still-empty *_table lists.
        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        Collections.sort(expandableListTitle);

// setting list adapter

        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                return;
            }
        });

// This method is called when the group is collapsed
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                return;
            }
        });

// This method is called when the child in any group is clicked
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Group positions index the display-side lists, which follow the same order as the
                // title list given to the adapter. The guard ignores taps on groups with no
                // matching entry, such as the initial sample data. Returning false leaves the
                // click unconsumed.
                if (groupPosition >= amount_table.size()) return false;
                Intent intent = new Intent(getActivity(), FounderCommissionActivity.class);
                intent.putExtra("qualified_member",qualified_member_table.get(groupPosition) );
                intent.putExtra("parsed_company_sv",parsed_company_sv_table.get(groupPosition) );
                intent.putExtra("amount",amount_table.get(groupPosition) );

                startActivity(intent);
                return false;
            }
        });
        // Both calls only attach listeners, so they need the views found above.
        buttonClickFunction();
        birthOfDateClick();


        return v;
    }



    /**
     * Wires the advanced filter button and the link that shows or hides the filter panel. The
     * button keeps records whose scheduled payment date lies between the two inputs, both ends
     * included.
     */
    public void  buttonClickFunction(){

        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both texts are parsed as yyyy-MM-dd. An empty or unparsable input throws, ends
                // in the Invalid date toast and leaves the shown list unchanged.
                String from = input_from_date.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                String to = input_to_date.getText().toString();
                SimpleDateFormat to_sf = new SimpleDateFormat("yyyy-MM-dd");

                try{
                    Date to_date =to_sf.parse(to);

                    Date d =sdf.parse(from);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);

                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(to_date);

                    // widen by one day on each side so both ends of the range are included
                    c.add(Calendar.DATE, -1);
                    // With from F and to T, both parsed at midnight, the open bounds become F
                    // minus one day and T plus one day. A payment dated F then passes after() and
                    // one dated T passes before(), while a payment dated T plus one day is
                    // excluded.
                    c1.add(Calendar.DATE, +1);


                    String get_date_scheduled_payment_time ;

                    ArrayList<Integer> temp_index = new ArrayList<>();
                    // Each scheduled date is parsed again. A value that is not yyyy-MM-dd text,
                    // such as the No Data placeholder, throws, and the whole filter then shows the
                    // error toast.
                    for (int j = 0; j<scheduledPaymentTable.size(); j++){

                        get_date_scheduled_payment_time = scheduledPaymentTable.get(j);
                        Date dates=    new SimpleDateFormat("yyyy-MM-dd").parse( get_date_scheduled_payment_time );
                        if(dates.after(c.getTime()) && dates.before(c1.getTime())) {
                            temp_index.add(j);

                        }

                    }
                    // The display lists are reset only after every date has parsed, then refilled
                    // from the matching indexes in master order.
                    usernameTableSearch = new ArrayList<>();
                    qualified_member_table = new ArrayList<>();
                    parsed_company_sv_table = new ArrayList<>();
                    amount_table = new ArrayList<>();

                    expandableListDetail = new HashMap<>();
                    for(int i =0;i<temp_index.size();i++){
                        fillData2(title.get(temp_index.get(i)), amountTable.get(temp_index.get(i)), rankingTable.get(temp_index.get(i)),periodTable.get(temp_index.get(i)),
                                achievedTable.get(temp_index.get(i)),scheduledPaymentTable.get(temp_index.get(i)), statusTable.get(temp_index.get(i)),
                                realPaymentTimeTable.get(temp_index.get(i)),qualified_member.get(temp_index.get(i)),parsed_company_sv.get(temp_index.get(i)));
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);

                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    // usernameTableSearch holds the titles fillData2 added, in the same order as
                    // the *_table lists, which keeps child taps aligned. No matches give the
                    // adapter an empty group list.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);



                }catch (Exception e){
                    Log.d("asd", "onClick: " +e);
                    Toast.makeText(getActivity(), "Invalid date", Toast.LENGTH_LONG).show();
                }

            }
        });
        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the panel between VISIBLE and GONE and sets the label to the action the
                // next tap will perform.
                if ( advanced_search_layout.getVisibility() == View.VISIBLE) {
                    advanced_search_layout.setVisibility(View.GONE);
                    show_hide_filter.setText("Show Advanced Filter");
                } else {
                    advanced_search_layout.setVisibility(View.VISIBLE);
                    show_hide_filter.setText("Hide Advanced Filter");
                }
            }
        });
    }
    /**
     * Each date field opens a date picker preset to today, both when it gains focus and when it is
     * clicked, and the chosen date is written back as year-month-day.
     */
    public void birthOfDateClick() {

        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Clearing the error first removes any earlier error marker once the user returns
                // to the field.
                input_from_date.setError(null);
                if (hasFocus) {
                    // date picker dialog
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                    // date picker dialog
                    datePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // monthOfYear is zero-based, hence the +1. Month and day are
                                    // not zero-padded, so a pick can read like year-3-5, which
                                    // SimpleDateFormat parsing with yyyy-MM-dd still accepts
                                    // because it does not require the padded width.
                                    input_from_date.setText(year + "-"
                                            + (monthOfYear + 1) + "-" + dayOfMonth);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });
        // A click repeats the focus behaviour, so the picker also opens when the field already has
        // focus.
        input_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_from_date.setError(null);
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                input_from_date.setText(year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth);


                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // Same behaviour as the from field, writing into input_to_date instead.
        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                input_to_date.setError(null);
                if (hasFocus) {
                    // date picker dialog
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                    // date picker dialog
                    datePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    input_to_date.setText(year + "-"
                                            + (monthOfYear + 1) + "-" + dayOfMonth);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });
        // Click counterpart for the to field, matching the from field's click handler.
        input_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_to_date.setError(null);
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                input_to_date.setText(year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth);


                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

    }


    /**
     * Handles every Sender reply. The first reply is treated as the login response and any later
     * one as founder bonus data, because only flag tells them apart.
     */
    @Override
    public void processFinish(String result) {
        // Replies that arrive after the fragment is detached are dropped, since the toasts, the
        // dialog and the view lookups below need an activity.
        if (getActivity() == null) return;
        // flag 0: login response with the token, flag 1: founder bonus data
        if (flag == 0) {
            try {
                JSONObject jObj = new JSONObject(result);
                // getString throws if token is missing. Control then lands in the catch, which
                // shows the exception message, and no data request is sent.
                token = jObj.getString("token");

                String[] values = new String[100];
                String[] keys = new String[100];

                // counter ends at 2, the number of pairs Sender will send.
                int counter = 0;
                keys[counter] = "username";
                values[counter] = username;
                counter++;
                keys[counter] = "token";
                values[counter] = token;
                counter++;

                // callSender passes this fragment again, so the data reply also arrives in this
                // method.
                String url = prefix+"v1/founderBonus";
                callSender(url, counter, keys, values);
            } catch (Exception e) {
                Log.d("exception 0000", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // This line sits after the try, so flag becomes 1 even when the login reply failed to
            // parse.
            flag = 1;
        } else if (flag == 1) {
            // The dialog is dismissed at the end of this branch whether or not parsing throws,
            // because the dismiss call comes after the catch.
            ProgressDialog ringProgressDialog = new ProgressDialog(getActivity());

            ringProgressDialog.setTitle("Loading");
            ringProgressDialog.setMessage("Fetching data from server...");

            ringProgressDialog.setCancelable(false);

            ringProgressDialog.show();

            try {
                JSONObject jObj = new JSONObject(result);
                TextView total = getActivity().findViewById(R.id.total);
                // A missing total or today_date throws before the list is touched, leaving the
                // previous list in place and showing the error toast.
                total.setText(jObj.getString("total"));

                String today_date = jObj.getString("today_date");

                final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

                // Parsing and reformatting puts today_date into yyyy-MM-dd. Both filter inputs
                // start at that day, so by default the date filter covers a single day.
                input_from_date.setText(sdf1.format(sdf1.parse(today_date)));
                input_to_date.setText(sdf1.format(sdf1.parse(today_date)));

                // optJSONArray returns null when founder is absent or not an array, and that
                // selects the placeholder branch.
                JSONArray founders = jObj.optJSONArray("founder");

                if (founders != null) {

                    expandableListDetail = new HashMap<>();

                    // num gives each title a 1-based prefix, which keeps map keys distinct even
                    // when two records share a scheduled payment time. For example, the third
                    // record with time S is titled "3. S".
                    int num = 1;

                    for (int i = 0; i < founders.length(); i++) {

                        JSONObject jb = founders.getJSONObject(i);
                        String qualified_members  = jb.getString("qualified_member");
                        String parsed_company = jb.getString("parsed_company_sv");



                        // Every field is read with getString, so a record missing any of them
                        // throws and stops the loop; records added before it stay in the master
                        // lists.
                        fillData(num + ". " + jb.getString("scheduled_payment_time")  , jb.getString("amount"), jb.getString("ranking"),jb.getString("period"),jb.getString("achieved_time")
                                ,jb.getString("scheduled_payment_time"),jb.getString("status"),jb.getString("real_payment_time")
                                ,qualified_members,parsed_company);


                        num++;
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // The adapter gets title in arrival order, so groups appear in response order
                    // rather than in the sorted key order computed just above.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                }else {

                    expandableListDetail = new HashMap<>();

                    // The loop runs exactly once and adds a single EMPTY1 placeholder group.
                    for (int i = 0; i < 1; i++) {

                        // fillData also stores the placeholder in the master lists, so it takes
                        // part in later searches and date filters.
                        fillData("EMPTY1"    , "No Data","No Data","No Data","No Data"
                                ,"No Data","No Data","No Data","No Data"
                                ,"No Data");


                    }


                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // Here the adapter gets the sorted key list, which holds only EMPTY1.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }


            } catch (Exception e) {
                Log.d("exception 1", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            ringProgressDialog.dismiss();
        }

    }

    /**
     * count is passed to Sender alongside the arrays as the number of filled key/value pairs.
     */
    public void callSender(String url, int count, String[] key, String[] value) {

        // Each call builds a new Sender with this fragment as the reply target.
        Sender s = new Sender(getActivity(),url, count, key, value, this);
        s.execute();
    }

    /**
     * Appends one record to every master list and to the display-side lists at the same index, and
     * puts its child rows under groupTitle. Only the data reply calls it, so this is what grows
     * the master set that the filters read from.
     */
    public void fillData(String groupTitle, String bonusAmount, String ranking, String period,String achievedTime, String scheduledPaymentTime,   String status, String realPaymentTime,String qualifiedMember, String parsedCompanySv) {

        List<String> al = new ArrayList<>();

        // Each child row is a label and a value joined by '#'.
        al.add("Amount#" + bonusAmount);
        al.add("Period#" + period);
        al.add("Achieved Date#" + achievedTime);
        al.add("Scheduled Payment Date#" + scheduledPaymentTime);
        al.add("Status#" + status);

       // A real payment time of exactly "-" adds no row, so such groups have five children instead
       // of six.
       if(!realPaymentTime.equals("-")){
           al.add("Actual Payment Time#" + realPaymentTime);
       }



        expandableListDetail.put(groupTitle, al);

        // amount and amount_table receive the same bonusAmount that amountTable holds.
        amountTable.add(bonusAmount);
        rankingTable.add(ranking);
        periodTable.add(period);
        achievedTable.add(achievedTime);
        scheduledPaymentTable.add(scheduledPaymentTime);
        statusTable.add(status);
        realPaymentTimeTable.add(realPaymentTime);
        title.add(groupTitle);

        qualified_member.add(qualifiedMember);
        parsed_company_sv.add(parsedCompanySv);
        amount.add(bonusAmount);

        qualified_member_table.add(qualifiedMember);
        parsed_company_sv_table.add(parsedCompanySv);
        amount_table.add(bonusAmount);
    }

    /**
     * Builds the same child rows as fillData but writes only the display side: the map,
     * usernameTableSearch and the three *_table lists. Callers reset those first, so the display
     * holds just the rows passed in, in call order.
     */
    public void fillData2(String groupTitle, String bonusAmount, String ranking, String period,String achievedTime, String scheduledPaymentTime,   String status, String realPaymentTime,String qualifiedMember, String parsedCompanySv) {

        List<String> al = new ArrayList<>();

        al.add("Amount#" + bonusAmount);
        al.add("Period#" + period);
        al.add("Achieved Date#" + achievedTime);
        al.add("Scheduled Payment Date#" + scheduledPaymentTime);
        al.add("Status#" + status);

        if(!realPaymentTime.equals("-")){
            al.add("Actual Payment Time#" + realPaymentTime);
        }



        expandableListDetail.put(groupTitle, al);
        usernameTableSearch.add(groupTitle);
        qualified_member_table.add(qualifiedMember);
        parsed_company_sv_table.add(parsedCompanySv);
        amount_table.add(bonusAmount);
        // Logs the running size and first amount after each addition; get(0) cannot fail because
        // an entry was just added.
        Log.d("t", "filterData: "+amount_table.size());
        Log.d("t", "filterData: "+amount_table.get(0));

    }

    /**
     * Keeps the master indexes whose achieved time, amount, ranking, period, scheduled payment
     * time, status or real payment time contains query, ignoring case, then rebuilds the display
     * through fillData2. The else-if chain adds an index at most once even when several fields
     * match, and titles, qualified member and company sv are not searched. For example, a query of
     * "20" keeps any record whose amount or any of those dates contains 20.
     */
    public void filterData(String query) {
        ArrayList<Integer> temp_index = new ArrayList<>();
        usernameTableSearch = new ArrayList<>();
        qualified_member_table = new ArrayList<>();
        parsed_company_sv_table = new ArrayList<>();
        amount_table =  new ArrayList<>() ;

        for (int i = 0; i < achievedTable.size(); i++) {
            if (achievedTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                temp_index.add(i);
            }
            else if (amountTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                temp_index.add(i);
            }
            else if (rankingTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                temp_index.add(i);
            }
            else if (periodTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                temp_index.add(i);
            }
            else if (scheduledPaymentTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                temp_index.add(i);
            }
            else if (statusTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                temp_index.add(i);
            }
            else if (realPaymentTimeTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                temp_index.add(i);
            }
        }
        expandableListDetail = new HashMap<>();

        for(int i =0;i<temp_index.size();i++){
            fillData2(title.get(temp_index.get(i)), amountTable.get(temp_index.get(i)), rankingTable.get(temp_index.get(i)),periodTable.get(temp_index.get(i)),achievedTable.get(temp_index.get(i)),scheduledPaymentTable.get(temp_index.get(i)), statusTable.get(temp_index.get(i)),realPaymentTimeTable.get(temp_index.get(i)),qualified_member.get(temp_index.get(i)),parsed_company_sv.get(temp_index.get(i)));
        }


        // The list is looked up through the activity, so this needs the fragment to be attached.
        expandableListView = getActivity().findViewById(R.id.expandableListView);

        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        // The adapter takes usernameTableSearch, whose order matches the *_table lists used for
        // child taps; an empty match gives an empty list.
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

    }



}
