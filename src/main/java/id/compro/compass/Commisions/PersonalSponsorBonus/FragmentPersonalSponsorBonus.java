/*
 * Lists a member's personal sponsor bonus payments in an expandable list, with text search and a
 * date-range filter. onCreateView posts a login request, and processFinish, steered by flag, first
 * reads a token from that reply and requests the bonus list. It then turns the returned sponsors
 * array into list groups. fillData stores every row in eight parallel lists at the same index,
 * plus a map of child lines keyed by the row title. filterData and the date filter pick indexes
 * from those lists, then rebuild the map and a separate title list through fillData2 before
 * setting a new adapter.
 */
package id.compro.compass.Commisions.PersonalSponsorBonus;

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
 * Sender calls processFinish with each response, and flag records which of the two requests that
 * response answers.
 */
public class FragmentPersonalSponsorBonus extends Fragment implements Sender.AsyncR  {
    TextView show_hide_filter;
    /**
     * fillData fills these lists together, so index i in each one refers to the same bonus row;
     * both filters depend on that alignment.
     */
    ArrayList<String> fullnameTable;
    ArrayList<String> amountTable;
    ArrayList<String> transactionIDTable;
    ArrayList<String> sponsorUsernameTable;
    ArrayList<String> statusTable;
    ArrayList<String> realPaymentTimeTable;
    ArrayList<String> title;
    ArrayList<String> achievedTimeTable;
    ArrayList<String> scheduledPaymentTimeTable;
    /**
     * Group titles for the current filtered view. fillData2 appends to it, and the search paths
     * hand it to the adapter.
     */
    ArrayList<String> usernameTableSearch;
    ExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    ExpandableListView expandableListView;
    /**
     * Maps a group title to its child lines, each formatted as label#value; putting a repeated
     * title replaces the earlier entry.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();
    LinearLayout advanced_search_layout;
    Button advanced_search_button;
    EditText input_from_date, input_to_date;
    DatePickerDialog datePickerDialog;
    /**
     * Request arrays of size 100, of which only indexes 0 and 1 are filled, with 2 passed as the
     * count.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    /**
     * 0 means the next response is the login reply; 1 means it is the bonus data reply.
     */
    int flag = 0;
    String token = "";
    String username;
    String urlAddress;
    String prefix;
    SearchView sv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_personal_sponsor_bonus, container, false);

        // The arguments bundle supplies the login address, the member whose bonuses are listed,
        // and the base address the data path is appended to. getArguments must not return null
        // here.
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");

        show_hide_filter = (TextView) view.findViewById(R.id.show_hide_filter);
        input_from_date = (EditText) view.findViewById(R.id.input_from_date);
        input_to_date = (EditText) view.findViewById(R.id.input_to_date);
        advanced_search_layout = (LinearLayout)  view.findViewById(R.id.advanced_search_layouts);
        advanced_search_button = (Button) view.findViewById(R.id.advanced_search_button);
        // Wires the filter button and the panel toggle before the lists below exist. The handlers
        // only read the lists when clicked, so this order works.
        buttonClickFunction();

        achievedTimeTable = new ArrayList<>();
        fullnameTable = new ArrayList<String>();
        amountTable = new ArrayList<String>();
        transactionIDTable = new ArrayList<String>();
        scheduledPaymentTimeTable = new ArrayList<String>();
        statusTable = new ArrayList<String>();
        sponsorUsernameTable = new ArrayList<String>();
        realPaymentTimeTable = new ArrayList<String>();
        usernameTableSearch = new ArrayList<String>();
        title = new ArrayList<String>();

        key[0] = "email";
        key[1] = "password";

        value[0] = "service.account@mail.example";
        value[1] = "YOUR_PASSWORD";

        // Reset flag before sending so that the reply is treated as the login response carrying
        // the token.
        flag = 0;
        // First request: posts the email and password fields to urlAddress. The chain continues in
        // processFinish.
        Sender sender = new Sender(getActivity(), urlAddress, 2, key, value, this);
        sender.execute();

        sv = (SearchView) view.findViewById(R.id.searchView);



        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting the query narrows the list. Returning false lets the SearchView run
                // its default submit handling.
                filterData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query restores every stored row: fillData2 rebuilds the map, the
                // adapter takes the full title list, and the search title list is appended to
                // again.
                if (newText.matches("")){
                        expandableListDetail = new HashMap<String, List<String>>();
                        for (int q = 0; q < achievedTimeTable.size(); q++){
                            fillData2(title.get(q), amountTable.get(q), transactionIDTable.get(q), sponsorUsernameTable.get(q), achievedTimeTable.get(q), scheduledPaymentTimeTable.get(q), statusTable.get(q), realPaymentTimeTable.get(q));
                        }
                        // Finds the list through the activity rather than the inflated view, so
                        // the fragment must be attached when this runs.
                        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);

                        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());

                        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                        expandableListView.setAdapter(expandableListAdapter);

                }
                return false;
            }
        });

        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        // Until the server reply arrives, the list shows the sorted groups returned by
        // SponsorAffiliateDataList.getData().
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
        // The expand, collapse and child click listeners do nothing. Returning false here leaves
        // child clicks unconsumed.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                return false;
            }
        });
        // Attaches the date pickers to the from and to fields.
        birthOfDateClick();
        return view;
    }

    /**
     * Each date field opens a DatePickerDialog both when it gains focus and when it is clicked,
     * because a click on a field that already has focus fires no focus change. The picker starts
     * at today and writes year-month-day with the zero-based month plus one and no zero padding.
     * Picking the fifth of March therefore yields text ending in "-3-5", which the yyyy-MM-dd
     * parser still accepts.
     */
    public void birthOfDateClick(){
        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears any error shown on the field whenever its focus changes.
                input_from_date.setError(null);
                if(hasFocus){
                    // calender class's instance and get current date , month and year from calender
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
                                    // set day of month , month and year value in the edit text
                                    input_from_date.setText(year
                                            + "-" + (monthOfYear + 1) + "-"
                                            + dayOfMonth);
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        input_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_from_date.setError(null);
                // calender class's instance and get current date , month and year from calender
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
                                // set day of month , month and year value in the edit text
                                input_from_date.setText(year
                                        + "-" + (monthOfYear + 1) + "-"
                                        + dayOfMonth);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // The same pair of handlers, for the end date field.
        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input_to_date.setError(null);
                if(hasFocus){

                    // calender class's instance and get current date , month and year from calender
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
                                    // set day of month , month and year value in the edit text
                                    input_to_date.setText(year
                                            + "-" + (monthOfYear + 1) + "-"
                                            + dayOfMonth);
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        input_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_to_date.setError(null);
                // calender class's instance and get current date , month and year from calender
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
                                // set day of month , month and year value in the edit text
                                input_to_date.setText(year
                                        + "-" + (monthOfYear + 1) + "-"
                                        + dayOfMonth);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Sets up the advanced filter button and the show/hide toggle for the filter panel.
     */
    public void buttonClickFunction(){
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are parsed as yyyy-MM-dd. An empty or malformed entry throws, and
                // the catch turns that into an "Invalid date" toast and leaves the list as it was.
                String from_date1 = input_from_date.getText().toString();
                SimpleDateFormat from_format = new SimpleDateFormat("yyyy-MM-dd");
                String to_date1 = input_to_date.getText().toString();
                SimpleDateFormat to_format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date to_date_parsed = to_format.parse(to_date1);
                    Date from_date_parsed = from_format.parse(from_date1);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(from_date_parsed);

                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(to_date_parsed);

                    // widen the range by a day on each side so both end dates are included
                    cal.add(Calendar.DATE, -1);
                    cal2.add(Calendar.DATE, +1);

                    ArrayList<Integer> addTabel = new ArrayList<Integer>();

                    usernameTableSearch = new ArrayList<String>();

                    // Only the leading yyyy-MM-dd part of each scheduled payment time is read,
                    // because DateFormat.parse ignores trailing text. A stored value that does not
                    // start with a date, such as the "No Data" placeholder row, throws and ends
                    // the filter with the same toast.
                    for (int i = 0; i < achievedTimeTable.size(); i++){
                        String dateBonus = scheduledPaymentTimeTable.get(i);
                        SimpleDateFormat sdfBonus = new SimpleDateFormat("yyyy-MM-dd");
                        Date dateBonus1 = sdfBonus.parse(dateBonus);

                        // Uses strict after/before against the widened bounds. If from and to are
                        // both day D, the bounds become midnight of D-1 and D+1, so rows dated D
                        // match while rows dated D-1 do not.
                        if (dateBonus1.after(cal.getTime())&&dateBonus1.before(cal2.getTime())){
                            addTabel.add(i);
                        }
                    }

                    // Rebuilds the map and the search title list from the matching indexes only,
                    // so the adapter shows the matches in stored order.
                    expandableListDetail = new HashMap<String, List<String>>();
                    for (int q = 0; q < addTabel.size(); q++){
                        fillData2(title.get(addTabel.get(q)), amountTable.get(addTabel.get(q)), transactionIDTable.get(addTabel.get(q)), sponsorUsernameTable.get(addTabel.get(q)), achievedTimeTable.get(addTabel.get(q)), scheduledPaymentTimeTable.get(addTabel.get(q)), statusTable.get(addTabel.get(q)), realPaymentTimeTable.get(addTabel.get(q)));
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);

                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());

                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                }catch (Exception e){
                    Log.d("asd", "onClick: "+e);
                    Toast.makeText(getActivity(),"Invalid date",Toast.LENGTH_LONG).show();
                }
            }
        });

        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the filter panel between visible and gone, and sets the label to the
                // next action.
                if(advanced_search_layout.getVisibility() == View.VISIBLE){
                    // Its visible
                    advanced_search_layout.setVisibility(View.GONE);
                    show_hide_filter.setText("Show Advanced Filter");
                }else{
                    advanced_search_layout.setVisibility(View.VISIBLE);
                    show_hide_filter.setText("Hide Advanced Filter");
                }
            }
        });
    }

    @Override
    public void processFinish(String output) {
        // A reply can arrive after the fragment is detached. With no activity there is nothing to
        // update, so the reply is dropped.
        if (getActivity() == null) return;
        if (flag == 0)
        {
            try {
                JSONObject jsonObject = new JSONObject(output);
                // getString throws if "token" is absent. The catch then shows the message, and no
                // data request is made.
                token = jsonObject.getString("token");

                String[] params = new String[100];
                String[] keys = new String[100];
                keys[0] = "username";
                keys[1] = "token";
                params[0] = username;
                params[1] = token;
                // Second request: the data path under prefix, sent with the member's username and
                // the token from the login reply.
                callSender(prefix + "v1/personalSponsorBonus", 2, keys, params);
            } catch (Exception e) {
                Log.d("exception 0000", e.toString());
                Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
            // flag is set whether or not the token was read, so the next response is handled as
            // data.
            flag = 1;
        }else if (flag == 1){
            // A non-cancelable dialog that is dismissed at the end of this same call, after both
            // the success path and the failure path.
            final ProgressDialog progressDoalog;
            progressDoalog = new ProgressDialog(getActivity());
            progressDoalog.setTitle("Loading");
            progressDoalog.setMessage("Fetching data from server...");
            progressDoalog.setCancelable(false);
            progressDoalog.show();
            try {
                JSONObject jsonObject = new JSONObject(output);
                // "total" and "today_date" are required. If either is missing, the JSONException
                // skips the whole list rebuild; its message is logged and shown.
                TextView total_commision = (TextView)getActivity().findViewById(R.id.total);

                total_commision.setText(jsonObject.getString("total"));
                String date1 = jsonObject.getString("today_date");

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date parsed = dateFormat.parse(date1);

                // Parsing and then formatting the server date normalises it to zero-padded
                // yyyy-MM-dd. Both filter fields then start on that day.
                String formattedDate = dateFormat.format(parsed);

                input_from_date.setText(formattedDate);

                input_to_date.setText(formattedDate);

                // optJSONArray returns null when "sponsors" is missing or is not an array, which
                // selects the single placeholder row below.
                JSONArray jsonArray = jsonObject.optJSONArray("sponsors");
                if (jsonArray != null) {
                    expandableListDetail = new HashMap<String, List<String>>();
                    // number counts from 1 alongside i, so each title is unique. For example, the
                    // first row becomes "1. " followed by its scheduled payment time and the
                    // sponsor username in parentheses. Without the prefix, two rows with the same
                    // time and sponsor would share one map key.
                    for (int i = 0, number = 1; i < jsonArray.length(); i++, number++) {
                        JSONObject child = jsonArray.getJSONObject(i);
                        // A missing field in any row throws and skips the adapter update. Rows
                        // already passed to fillData stay in the tables.
                        fillData(number+". "+child.getString("scheduled_payment_time")+" ("+child.getString("sponsorUsername")+")", child.getString("amount"), child.getString("transactionID"), child.getString("sponsorUsername"), child.getString("real_achieved_time"), child.getString("scheduled_payment_time"), child.getString("status"), child.getString("real_payment_time"));
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // The adapter receives title, so groups appear in the order the server sent
                    // them.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                }else {
                    expandableListDetail = new HashMap<String, List<String>>();

                    for (int r = 0; r < 1; r++){
                        // The placeholder goes through fillData, so the "No Data" values also
                        // enter the row tables that search and the date filter read.
                        fillData("EMPTY1", "No Data", "No Data", "No Data", "No Data", "No Data", "No Data", "No Data");
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);

                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            }catch (Exception e){
                Log.d("exception 1", e.toString());
                Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
            progressDoalog.dismiss();
        }
    }

    public void callSender(String target_url, int number_of_params, String[] keys, String[] params){
        Sender sender = new Sender(getActivity(), target_url, number_of_params, keys, params, this);
        sender.execute();
    }

    /**
     * Stores one row. It puts the child lines, formatted as label#value, under the row's title in
     * the map, and appends each field to its parallel list, so all eight lists grow by one
     * together. Rows must only be added here, since the indexes across the lists must stay
     * aligned.
     */
    public void fillData(String name, String amount, String transactionID, String username, String achieved_time, String scheduled_payment, String status, String realPaymentTime){
        List<String> childInformation = new ArrayList<String>();
        childInformation.add("Amount (Rp)#"+amount);
        childInformation.add("Transaction Code#"+transactionID);
        childInformation.add("Sponsored Username#"+username);
        childInformation.add("Achieved Time#"+achieved_time);
        childInformation.add("Scheduled Payment Time#"+scheduled_payment);
        childInformation.add("PaymentStatus#"+status);
        childInformation.add("Actual Payment Time#"+realPaymentTime);

        expandableListDetail.put(name, childInformation);
        amountTable.add(amount);
        transactionIDTable.add(transactionID);
        sponsorUsernameTable.add(username);
        achievedTimeTable.add(achieved_time);
        scheduledPaymentTimeTable.add(scheduled_payment);
        statusTable.add(status);
        realPaymentTimeTable.add(realPaymentTime);
        title.add(name);

    }

    /**
     * Builds the same child lines for a row that is already stored, puts them into the current
     * map, and adds the title to the search title list. The parallel lists are left unchanged, so
     * a filter can be rerun over the full data.
     */
    public void fillData2(String name, String amount, String transactionID, String username, String achieved_time, String scheduled_payment, String status, String realPaymentTime){
        List<String> childInformation = new ArrayList<String>();
        childInformation.add("Amount (Rp)#"+amount);
        childInformation.add("Transaction Code#"+transactionID);
        childInformation.add("Sponsored Username#"+username);
        childInformation.add("Achieved Time#"+achieved_time);
        childInformation.add("Scheduled Payment Time#"+scheduled_payment);
        childInformation.add("PaymentStatus#"+status);
        childInformation.add("Actual Payment Time#"+realPaymentTime);

        expandableListDetail.put(name, childInformation);

        usernameTableSearch.add(name);
    }

    /**
     * A row matches when any of seven fields contains the query, compared in lower case; the
     * else-if chain adds each index at most once. An empty query matches every row, since every
     * string contains the empty string. For example, the query "ab" keeps a row whose sponsor
     * username is "xAbc".
     */
    public void filterData(String query){
        ArrayList<Integer> addTabel = new ArrayList<Integer>();

        usernameTableSearch = new ArrayList<String>();

        for (int i = 0; i < achievedTimeTable.size(); i++){
            if (achievedTimeTable.get(i).toLowerCase().contains(query.toLowerCase())){
                addTabel.add(i);
            }else if (amountTable.get(i).toLowerCase().contains(query.toLowerCase())){
                addTabel.add(i);
            }else if (transactionIDTable.get(i).toLowerCase().contains(query.toLowerCase())){
                addTabel.add(i);
            }else if (sponsorUsernameTable.get(i).toLowerCase().contains(query.toLowerCase())){
                addTabel.add(i);
            }else if (scheduledPaymentTimeTable.get(i).toLowerCase().contains(query.toLowerCase())){
                addTabel.add(i);
            }else if (statusTable.get(i).toLowerCase().contains(query.toLowerCase())){
                addTabel.add(i);
            }else if (realPaymentTimeTable.get(i).toLowerCase().contains(query.toLowerCase())){
                addTabel.add(i);
            }
        }
        // The map and the search title list are rebuilt from the matches, then a new adapter
        // replaces the old one. The adapter takes usernameTableSearch, so groups keep their stored
        // order.
        expandableListDetail = new HashMap<String, List<String>>();
        for (int q = 0; q < addTabel.size(); q++){
            fillData2(title.get(addTabel.get(q)), amountTable.get(addTabel.get(q)), transactionIDTable.get(addTabel.get(q)), sponsorUsernameTable.get(addTabel.get(q)), achievedTimeTable.get(addTabel.get(q)), scheduledPaymentTimeTable.get(addTabel.get(q)), statusTable.get(addTabel.get(q)), realPaymentTimeTable.get(addTabel.get(q)));
        }
        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);

        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());

        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }
}
