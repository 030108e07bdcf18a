/*
 * Lists a user's leadership BV commissions in an expandable list and lets the user narrow it by
 * scheduled payment date or by text. onCreateView asks for a token, and the token reply in
 * processFinish sends the commission request. That second reply stores the commissions in comms,
 * sets both date fields to the server's today and builds the list. The date filter and the search
 * listeners later rebuild title and expandableListDetail from comms alone, so they depend on that
 * reply having arrived; before it, comms is null and the rebuild stops in an exception that is
 * only logged. Every rebuild passes fillData's groups to a new CustomExpandableListAdapter on the
 * same list view.
 */
package id.compro.compass.Commisions.CommissionBvLeadership;

import android.app.DatePickerDialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;
import id.compro.compass.ViewSponsorAffiliateList.CustomExpandableListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCommissionBvLeadership extends Fragment implements Sender.AsyncR{
    String username;
    /**
     * The commissions array from the last successful reply. Every filter reads from it, so
     * filtering can only remove rows the server returned, never add any.
     */
    JSONArray comms;
    List<String> expandableListTitle;
    /**
     * Maps each group key to its rows, each a label and a value joined by '#'. Every refresh
     * replaces it with a LinkedHashMap, so keys keep the order they were added in.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();
    /**
     * Group keys in display order. fillData keeps this list in step with expandableListDetail.
     */
    ArrayList<String> title;
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    /**
     * processFinish reads this flag. It moves to 1 only after a token was parsed and the
     * commission request was sent.
     */
    int flag = 0;
    TextView show_hide_filter;
    LinearLayout advanced_search_layout;
    Button advanced_search_button;
    SearchView sv;
    EditText input_from_date, input_to_date;
    /**
     * Shared by all four date listeners; it holds whichever picker was opened last.
     */
    DatePickerDialog datePickerDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commission_bv_leadership, container, false);

        // Needs arguments holding username. If no arguments were set, getArguments() returns null
        // and this line throws.
        username = getArguments().getString("username");

        show_hide_filter = (TextView)view.findViewById(R.id.show_hide_filter);
        input_from_date = (EditText)view.findViewById(R.id.input_from_date);
        input_to_date = (EditText)view.findViewById(R.id.input_to_date);
        advanced_search_layout = (LinearLayout)view.findViewById(R.id.advanced_search_layouts);
        advanced_search_button = (Button)view.findViewById(R.id.advanced_search_button);
        sv = (SearchView)view.findViewById(R.id.searchView);

        title = new ArrayList<>();
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListViewCommissionBvLeadership);

        String[] s1 = {"email","password"};
        String[] s2 = {"account@mail.example","YOUR_PASSWORD"};
        // Two key/value pairs, hence the 2. The reply arrives in processFinish while flag is 0.
        Sender generate_token = new Sender(getActivity(), "https://api.backend.example/v1/generate-token", 2, s1, s2, this);
        generate_token.execute();

        // The listeners are attached at once, before any reply has come. They read comms only when
        // the user triggers them.
        showAdvancedFilter();
        dateOnClick();
        globalSearch();

        return view;
    }

    /**
     * Sets up the filter button, which keeps only the commissions whose scheduled payment date
     * falls in the chosen range. Also sets up the label that shows or hides the filter panel.
     */
    public void showAdvancedFilter(){
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read as yyyy-MM-dd. The picker writes month and day without
                // padding (month index 2 becomes 3, with no leading zero), which this pattern
                // still parses because dashes separate the fields. An empty or malformed field
                // throws, the exception goes to the catch below, and the list stays as it was.
                String from = input_from_date.getText().toString();SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String to = input_to_date.getText().toString(); SimpleDateFormat formatter2= new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date_to = formatter2.parse(to);
                    Date date_from = formatter.parse(from);

                    Calendar cal_from = Calendar.getInstance();
                    cal_from.setTime(date_from);
                    Calendar cal_to = Calendar.getInstance();
                    cal_to.setTime(date_to);

                    // widen by one day on each side so both bounds are inclusive
                    cal_from.add(Calendar.DATE, -1);
                    // Example: a range from day D to day E gives bounds at midnight of D-1 and of
                    // E+1. A payment dated D or E parses to midnight, so it passes the strict
                    // after and before tests, while dates outside the range fail them. If the from
                    // date is later than the to date, no row passes.
                    cal_to.add(Calendar.DATE, 1);

                    // i walks every commission, while j counts only the kept ones, so the visible
                    // groups are numbered 1., 2., ... with no gaps.
                    int i , j = 1;
                    // New containers make the filtered list replace the previous one rather than
                    // add to it.
                    title = new ArrayList<>();
                    expandableListDetail = new LinkedHashMap<>();
                    for(i=0; i < comms.length(); i ++){
                        JSONObject com = comms.getJSONObject(i);

                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                        // A commission whose scheduled_payment_time is not a yyyy-MM-dd date
                        // throws here and ends the whole rebuild in the catch.
                        Date d = f.parse(com.getString("scheduled_payment_time"));

                        if(d.after(cal_from.getTime()) && d.before(cal_to.getTime())){
                            String period = com.getString("period");
                            String ranking_name = com.getString("ranking_name");
                            String company_bv = com.getString("company_bv");
                            String qualified_count = com.getString("qualified_count");
                            String amount = com.getString("amount");
                            String achieved_time= com.getString("achieved_time");
                            String percentage = com.getString("percentage");
                            String scheduled_payment_time= com.getString("scheduled_payment_time");
                            String status = com.getString("status");
                            String real_payment_time= com.getString("real_payment_time");
                            // The number prefix keeps keys distinct when two commissions share an
                            // achieved_time T. They become "1. T" and "2. T" instead of one map
                            // entry overwriting the other.
                            fillData(j+". "+achieved_time,period,ranking_name,company_bv,qualified_count,amount,percentage,achieved_time,scheduled_payment_time,status,real_payment_time);
                            j++;
                        }

                    }

                    // The list is looked up through the activity, so the fragment's view must be
                    // attached when the button is pressed.
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvLeadership);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }catch (Exception e){
                    Log.d("ADVANCED_FILTER", "onClick: "+e.getMessage());
                }
            }
        });

        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between VISIBLE and GONE. Any other state, such as INVISIBLE, counts as
                // hidden, so a tap shows the panel.
                if(advanced_search_layout.getVisibility() == View.VISIBLE){
                    advanced_search_layout.setVisibility(View.GONE);
                    show_hide_filter.setText("Show Advanced Filter");
                }

                else{
                    advanced_search_layout.setVisibility(View.VISIBLE);
                    show_hide_filter.setText("Hide Advanced Filter");
                }
            }
        });
    }

    /**
     * Each date field opens a picker set to today's date, through two listeners. The first tap on
     * an unfocused field only gives it focus and fires no click, so the focus listener handles
     * that tap. The click listener handles later taps while the field keeps focus.
     */
    public void dateOnClick(){
        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears any error marker on every focus change, whether focus is gained or lost;
                // only a gain opens the picker.
                input_from_date.setError(null);
                if (hasFocus) {

                    final Calendar cldr = Calendar.getInstance();
                    int day = cldr.get(Calendar.DAY_OF_MONTH);
                    int month = cldr.get(Calendar.MONTH);
                    int year = cldr.get(Calendar.YEAR);

                    datePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // monthOfYear is zero-based, hence the +1. The date is written
                                    // unpadded and read back later by the filter's yyyy-MM-dd
                                    // parse.
                                    input_from_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                }
                            }, year, month, day);
                    datePickerDialog.show();
                }
            }
        });

        input_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click path clears the error and opens a new picker on every tap, with no
                // focus check.
                input_from_date.setError(null);
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);

                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                input_from_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });

        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input_to_date.setError(null);
                if (hasFocus) {

                    final Calendar cldr = Calendar.getInstance();
                    int day = cldr.get(Calendar.DAY_OF_MONTH);
                    int month = cldr.get(Calendar.MONTH);
                    int year = cldr.get(Calendar.YEAR);

                    datePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // Same format as the from date, so both bounds parse the same
                                    // way in the filter.
                                    input_to_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                }
                            }, year, month, day);
                    datePickerDialog.show();
                }
            }
        });

        input_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_to_date.setError(null);
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);

                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                input_to_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Sets up the search box: a submitted query filters comms, and clearing the text brings back
     * the full list.
     */
    public void globalSearch(){
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try{
                    title = new ArrayList<>();
                    expandableListDetail = new LinkedHashMap<>();
                    // j numbers only the matching rows, so the results read 1., 2., ... in order.
                    int j = 1;
                    for(int i = 0; i < comms.length(); i ++){
                        JSONObject com = comms.getJSONObject(i);
                        String period = com.getString("period");
                        String ranking_name = com.getString("ranking_name");
                        String company_bv = com.getString("company_bv");
                        String qualified_count = com.getString("qualified_count");
                        String amount = com.getString("amount");
                        String achieved_time= com.getString("achieved_time");
                        String percentage = com.getString("percentage");
                        String scheduled_payment_time= com.getString("scheduled_payment_time");
                        String status = com.getString("status");
                        String real_payment_time= com.getString("real_payment_time");
                        // A case-insensitive substring test over six fields; period, ranking name,
                        // company BV and qualified count are not searched. For example, the query
                        // "10" keeps any row whose amount, percentage or a date contains "10"
                        // anywhere.
                        if(amount.toLowerCase().contains(query.toLowerCase())
                                || achieved_time.toLowerCase().contains(query.toLowerCase())
                                || percentage.toLowerCase().contains(query.toLowerCase())
                                || scheduled_payment_time.toLowerCase().contains(query.toLowerCase())
                                || status.toLowerCase().contains(query.toLowerCase())
                                || real_payment_time.toLowerCase().contains(query.toLowerCase())){
                            fillData(j+". "+achieved_time,period,ranking_name,company_bv,qualified_count,amount,percentage,achieved_time,scheduled_payment_time,status,real_payment_time);
                            j++;
                        }
                    }

                    // Same lookup through the activity as in the date filter, so the view must
                    // still be attached.
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvLeadership);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }catch (Exception e){
                    Log.d("SEARCH_GLOBAL", "onQueryTextSubmit: "+e.getMessage());
                }

                // Returning false lets the SearchView carry on with its default submit handling
                // after the list is rebuilt.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an empty box starts a rebuild. Typing other text leaves the list as it is
                // until the query is submitted.
                if(newText.equals("")) {
                    try{
                        title = new ArrayList<>();
                        expandableListDetail = new LinkedHashMap<>();
                        for(int i = 0; i < comms.length(); i ++){
                            JSONObject com = comms.getJSONObject(i);
                            String period = com.getString("period");
                            String ranking_name = com.getString("ranking_name");
                            String company_bv = com.getString("company_bv");
                            String qualified_count = com.getString("qualified_count");
                            String amount = com.getString("amount");
                            String achieved_time= com.getString("achieved_time");
                            String percentage = com.getString("percentage");
                            String scheduled_payment_time= com.getString("scheduled_payment_time");
                            String status = com.getString("status");
                            String real_payment_time= com.getString("real_payment_time");
                            // Numbers from i+1 because every row is kept, which matches the
                            // numbering of the first list.
                            fillData(i+1+". "+achieved_time,period,ranking_name,company_bv,qualified_count,amount,percentage,achieved_time,scheduled_payment_time,status,real_payment_time);
                        }

                        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvLeadership);
                        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                        expandableListView.setAdapter(expandableListAdapter);
                    }catch (Exception e){
                        Log.d("SEARCH_GLOBAL", "onQueryTextChange: "+e.getMessage());
                    }

                }
                return false;
            }
        });
    }

    /**
     * Sends a request whose key and value arrays pair up by index, with count giving the number of
     * pairs. The reply arrives back here through processFinish.
     */
    public void callSender(String url, int count, String[] key, String[] value){
        Sender sender = new Sender(getActivity(), url, count, key, value, this);
        sender.execute();
    }

    // flag 0: token response, flag 1: commission list response
    @Override
    public void processFinish(String output) {
        if(flag == 0){
            try {
                JSONObject result = new JSONObject(output);
                String token = result.getString("token");

                // Two pairs this time: the token and the username.
                callSender("https://api.backend.example/v1/commission/bv-leadership", 2, new String[]{"token", "username"}, new String[]{token,username});
                // Set after the send. The commission reply returns later through this callback and
                // takes the flag 1 branch.
                flag = 1;
            }catch (Exception e){
                Log.d("COMM_BV_LEADER", "processFinish: "+e.getMessage());
            }
        }
        else if(flag == 1){
            try {
                JSONObject result = new JSONObject(output);

                // The total is shown before status is checked. If the total key is missing, this
                // throws and nothing below runs.
                TextView total = (TextView)getActivity().findViewById(R.id.total);
                total.setText(result.getString("total"));

                String today_date = result.getString("today_date");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing and then formatting sets both date fields to the server's today in
                // yyyy-MM-dd form. Until the user changes them, the filter covers that single day.
                // If today_date is missing or malformed, this throws before the list is built.
                Date date = formatter.parse(today_date); String formatted_date = formatter.format(date);
                input_from_date.setText(formatted_date); input_to_date.setText(formatted_date);

                String status = result.getString("status");
                if (status.equals("success")) {
                    // Kept for the filters. optJSONArray returns null if commissions is absent,
                    // and comms.length() then throws into the catch.
                    comms = result.optJSONArray("commissions");
                    // A LinkedHashMap, so the groups keep the order the server sent them in.
                    expandableListDetail = new LinkedHashMap<>();
                    for(int i = 0; i < comms.length(); i ++){
                        JSONObject com = comms.getJSONObject(i);
                        String period = com.getString("period");
                        String ranking_name = com.getString("ranking_name");
                        String company_bv = com.getString("company_bv");
                        String qualified_count = com.getString("qualified_count");
                        String amount = com.getString("amount");
                        String achieved_time= com.getString("achieved_time");
                        String percentage = com.getString("percentage");
                        String scheduled_payment_time= com.getString("scheduled_payment_time");
                        String status_temp = com.getString("status");
                        String real_payment_time= com.getString("real_payment_time");
                        // status_temp avoids clashing with status, which holds the reply status
                        // checked above. Key numbers start at 1.
                        fillData(i+1+". "+achieved_time,period,ranking_name,company_bv,qualified_count,amount,percentage,achieved_time,scheduled_payment_time,status_temp,real_payment_time);
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvLeadership);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            }catch (Exception e){
                Log.d("COMM_BV_LEADER", "processFinish: "+e.getMessage());
            }
        }
    }

    /**
     * Builds one group of nine fixed rows, each a label and a value joined by '#'. The real
     * payment date is added as a tenth row unless it is "-", so a commission with "-" shows nine
     * children and any other shows ten.
     */
    public void fillData(String key, String period, String ranking_name, String company_bv,
                         String qualified_count, String amount, String percentage,
                         String achieved_time, String scheduled_payment_time, String status,
                         String real_payment_time){
        List<String> expandableListDetails = new ArrayList<>();
        expandableListDetails.add("Period"+"#"+period);
        expandableListDetails.add("Qualified Ranking"+"#"+ranking_name);
        expandableListDetails.add("Total BV"+"#"+company_bv);
        expandableListDetails.add("Percentage"+"#"+percentage);
        expandableListDetails.add("Qualified Count"+"#"+qualified_count);
        expandableListDetails.add("Amount"+"#"+amount);
        expandableListDetails.add("Achieved Date"+"#"+achieved_time);
        expandableListDetails.add("Scheduled Payment Date"+"#"+scheduled_payment_time);
        expandableListDetails.add("Payment Status"+"#"+status);
        if(!real_payment_time.equals("-")){
            expandableListDetails.add("Real Payment Date"+"#"+real_payment_time);
        }
        // The key goes into both the map and title, so the two hold the same keys as long as the
        // keys are distinct.
        expandableListDetail.put(key,expandableListDetails);
        title.add(key);
    }
}
