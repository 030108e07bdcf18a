/*
 * Lists the users fetched for one account in an expandable list, one group per user, with detail
 * rows for email, phone, G-Suite email, activation time, expiry time and status. onCreateView
 * sends a first request with a credential pair. processFinish receives each reply: it takes the
 * token from the first reply and sends the username and token to prefix + "v1/getClsUsers", and on
 * the second reply it fills the list through fillData. fillData keeps seven parallel lists in
 * which one index means one user. Text search and the expiry date filter read those lists and
 * rebuild only the shown groups through fillData2, so filtering never changes the loaded data,
 * while the field flag records which reply is expected next.
 */
package id.compro.compass.Transactions.TransactionHistory;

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
 * Acts as the callback target for Sender: every Sender built here is given this fragment, so both
 * replies arrive in processFinish.
 */
public class FragmentViewClsUsers extends Fragment implements Sender.AsyncR{
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    /**
     * Session token taken from the first reply and sent with the username in the second request.
     */
    String token = "";
    ArrayList<String> title;
    String urlAddress;
    /**
     * emailTable through statusTable, together with title, form parallel lists filled only by
     * fillData; index i in each one refers to the same user, so they must always be appended
     * together.
     */
    ArrayList<String> emailTable;
    ArrayList<String> activationTimeTable;
    ArrayList<String> phoneTable;
    ArrayList<String> gsuiteEmailTable;
    ArrayList<String> expiredTimeTable;
    ArrayList<String> statusTable;
    ArrayList<String> fullnameTable;
    /**
     * Group titles of the current filtered view, in match order; fillData2 appends to it and each
     * filter resets it before rebuilding.
     */
    ArrayList<String> usernameTableSearch;
    SearchView sv;
    /**
     * Base URL that the second request's endpoint path is appended to.
     */
    String prefix;

    /**
     * Request slots for the first call; only indexes 0 and 1 are filled, and the count passed to
     * Sender is 2.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    /**
     * Is 0 while the first reply is awaited and 1 afterwards; processFinish uses it to tell the
     * two replies apart.
     */
    int flag = 0;
    String username;
    LinearLayout advanced_search_layout;
    TextView show_hide_filter;
    EditText input_from_date, input_to_date;
    DatePickerDialog datePickerDialog;
    Button advanced_search_button;
    /**
     * Maps each group title to its detail rows; every rebuild swaps in a new map before filling
     * it.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //inflate fragment layout
        final View v = inflater.inflate(R.layout.fragment_cls_users, container, false);

        // Reads the three arguments the caller supplies: the first request's URL, the account
        // username, and the base URL for the second request.
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");

        show_hide_filter = v.findViewById(R.id.show_hide_filter);
        input_from_date = v.findViewById(R.id.input_from_date);
        input_to_date = v.findViewById(R.id.input_to_date);
        advanced_search_layout = v.findViewById(R.id.advanced_search_layouts);
        advanced_search_button = v.findViewById(R.id.advanced_search_button);

        buttonClickFunction();

        // Created once per view; fillData only appends to them, so they grow with every loaded
        // row.
        activationTimeTable = new ArrayList<String>();
        fullnameTable = new ArrayList<String>();
        emailTable = new ArrayList<String>();
        phoneTable = new ArrayList<String>();
        expiredTimeTable = new ArrayList<String>();
        statusTable = new ArrayList<String>();
        gsuiteEmailTable = new ArrayList<String>();
        usernameTableSearch = new ArrayList<String>();
        title = new ArrayList<String>();


        // Only the first two key/value slots are used; this pair is the login for the first
        // request, whose reply carries the token.
        key[0] = "email";key[1] = "password";
        value[0] = "member@mail.example";value[1] = "YOUR_PASSWORD";

        // Starts the first request with this fragment as callback; its reply reaches processFinish
        // while flag is still 0.
        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();


        sv = v.findViewById(R.id.searchView);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the substring filter, and returning false lets the SearchView
                // also do its default submit handling.
                filterData(query);
                return false;
            }


            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box restores every loaded user: each index is rebuilt through
                // fillData2, and the title list is passed as the adapter's group order.
                if(newText.matches("")){
                    expandableListDetail = new HashMap<String, List<String>>();
                    for (int i =0; i < activationTimeTable.size(); i++){
                        fillData2(title.get(i), emailTable.get(i), phoneTable.get(i), gsuiteEmailTable.get(i), activationTimeTable.get(i), expiredTimeTable.get(i), statusTable.get(i));
                    }
                    // Looks the list up through the activity rather than the fragment view, so
                    // this relies on the fragment's view being attached to it.
                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

                // Non-empty changes do nothing here; filtering only runs on submit.
                return false;
            }
        });
        // get the listview
        expandableListView = v.findViewById(R.id.expandableListView);

        // preparing list data
        expandableListDetail = SponsorAffiliateDataList.getData();
        // Until the server reply replaces the adapter, the list shows what
        // SponsorAffiliateDataList.getData returns, with its titles sorted alphabetically.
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


        // Returning false leaves child clicks unconsumed, so the list's default handling still
        // applies.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                return false;

            }

        });
        // Attaches the date pickers to both date fields of the filter panel.
        birthOfDateClick();

        return v;
    }

    /**
     * Binds each date field to a DatePickerDialog that opens at today's date, on both focus gain
     * and click. The first tap on an unfocused EditText only gives it focus, while later taps on
     * the already focused field arrive as clicks. A chosen date is written back as year-month-day.
     */
    public void birthOfDateClick(){
        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input_from_date.setError(null);

                // Only gaining focus opens the picker; losing focus just clears the error.
                if(hasFocus){
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1; the numbers are not
                            // zero-padded, so the third of March is written as year-3-3.
                            input_from_date.setText(year+"-"+ (monthOfYear+1)+"-"+dayOfMonth);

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
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        input_from_date.setText(year+"-"+ (monthOfYear+1)+"-"+dayOfMonth);

                    }
                }, mYear, mMonth, mDay);

                datePickerDialog.show();
            }
        });

        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input_to_date.setError(null);

                if(hasFocus){
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            input_to_date.setText(year+"-"+ (monthOfYear+1)+"-"+dayOfMonth);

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
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        input_to_date.setText(year+"-"+ (monthOfYear+1)+"-"+dayOfMonth);

                    }
                }, mYear, mMonth, mDay);

                datePickerDialog.show();
            }
        });

    }

    /**
     * Sets up the expiry date filter button and the link that shows or hides the filter panel.
     */
    public void buttonClickFunction(){
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start_date = input_from_date.getText().toString();
                SimpleDateFormat start_date_format = new SimpleDateFormat("yyyy-MM-dd");

                String end_date = input_to_date.getText().toString();
                SimpleDateFormat end_date_format = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    // Both fields must parse as yyyy-MM-dd. An empty or malformed field throws
                    // ParseException and lands in the catch, which shows Invalid date and leaves
                    // the shown list as it was.
                    Date date1 = end_date_format.parse(end_date);
                    Date date2 = start_date_format.parse(start_date);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date2);

                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(date1);

                    // Widening the range by one day on each side makes the strict after/before
                    // checks inclusive. From day 10 to day 12 gives a window after day 9 and
                    // before day 13, so expiry days 10, 11 and 12 all match.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    cal2.add(Calendar.DAY_OF_MONTH, 1);


                    ArrayList<Integer> filteredDateIndex = new ArrayList<Integer>();
                    usernameTableSearch = new ArrayList<String>();

                    // Compares only the expired_date values; each must parse as yyyy-MM-dd,
                    // otherwise the whole filter ends in the catch.
                    for(int i = 0; i < activationTimeTable.size(); i++){
                        String expiredTimeTemp = expiredTimeTable.get(i);
                        Date dateTemp = new SimpleDateFormat("yyyy-MM-dd").parse(expiredTimeTemp);

                        if(dateTemp.after(cal.getTime()) && dateTemp.before(cal2.getTime())){
                            filteredDateIndex.add(i);
                        }
                    }

                    // Rebuilds only the shown groups; fillData2 leaves the parallel lists
                    // untouched, so the full data stays available for the next filter.
                    expandableListDetail = new HashMap<String, List<String>>();
                    for (int i =0; i < filteredDateIndex.size(); i++){
                        fillData2(title.get(filteredDateIndex.get(i)), emailTable.get(filteredDateIndex.get(i)), phoneTable.get(filteredDateIndex.get(i)), gsuiteEmailTable.get(filteredDateIndex.get(i)), activationTimeTable.get(filteredDateIndex.get(i)), expiredTimeTable.get(filteredDateIndex.get(i)), statusTable.get(filteredDateIndex.get(i)));
                    }

                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    // usernameTableSearch holds the matched titles in server order and serves as
                    // the group order.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);


                } catch (Exception e){
                    Log.d("asd", "onClick: " + e);
                    Toast.makeText(getActivity(), "Invalid date", Toast.LENGTH_LONG).show();
                }

            }
        });

        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the filter panel and keeps the link text in step with its visibility.
                if(advanced_search_layout.getVisibility() == View.VISIBLE){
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
     * Handles both Sender responses, told apart by flag. At stage 0 a JSON error is shown as a
     * toast and no second request is sent.
     */
    @Override
    public void processFinish(String output) {
        // The fragment can be detached by the time a reply arrives; toasts and view lookups need
        // the activity, so the reply is dropped.
        if (getActivity() == null) return;
        if(flag == 0){
            try {
                JSONObject jsonRootObject = new JSONObject(output);

                // getString throws if token is absent, which goes to the catch before the second
                // request is built.
                token = jsonRootObject.getString("token");

                // These local arrays shadow the fields, so the first request's slots stay as they
                // were.
                final String[] value = new String[100];
                final String[] key = new String[100];

                key[0] = "username";key[1] = "token";
                value[0] = username; value[1] = token;

                // Second request: posts the username and the token just received to prefix +
                // v1/getClsUsers.
                this.callSender(prefix+"v1/getClsUsers",2, key, value);
            } catch (Exception e){
                Log.d("exception 0000", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Set whether or not the first stage succeeded, so the next reply is handled as the
            // user list.
            flag = 1;
        } else if(flag == 1){
            // Shown before parsing and dismissed at the end on both the success path and the
            // exception path, since the catch does not return.
            ProgressDialog pDialog = new ProgressDialog(this.getActivity());
            pDialog.setTitle("Loading");
            pDialog.setMessage("Fetching data from server...");
            pDialog.setCancelable(false);
            pDialog.show();

            try {
                JSONObject jsonRootObject = new JSONObject(output);

                //Get the instance of JSONArray that contains JSONObjects
                JSONArray jsonArray = jsonRootObject.optJSONArray("cls_users");
                // optJSONArray returns null when cls_users is absent or is not an array; that case
                // falls through to a single No Data group.
                if(jsonArray != null){
                    //Iterate the jsonArray and fill the list with its JSONObjects
                    expandableListDetail = new HashMap<String, List<String>>();
                    for(int i=0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Numbering keeps group titles distinct even when two users share a name,
                        // which matters because titles are HashMap keys. The first entry, with
                        // first_name X and last_name Y, becomes "1. X Y".
                        String fullname = (i+1) + ". " + jsonObject.getString("first_name")+" "+jsonObject.getString("last_name");
                        // getString throws on a missing field and ends the loop in the catch. Rows
                        // filled before that stay in the parallel lists, but the adapter is not
                        // replaced.
                        String email = jsonObject.getString("email");
                        String phone = jsonObject.getString("phone_no");
                        String gsuiteEmail = jsonObject.getString("gsuite_email");
                        String activationTime = jsonObject.getString("activation_date");
                        String expiredTime = jsonObject.getString("expired_date");
                        String status = jsonObject.getString("status");


                        fillData(fullname, email, phone, gsuiteEmail, activationTime, expiredTime, status);
                    }

                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // The adapter takes title as its group order, so groups follow the server's
                    // order and numbering.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                } else {
                    expandableListDetail = new HashMap<String, List<String>>();
                    for (int i =0; i < 1; i++){
                        // The placeholder goes through fillData, so it also enters the parallel
                        // lists and is seen by search and the date filter.
                        fillData("EMPTY"+1, "No Data", "No Data", "No Data", "No Data","No Data","No Data");
                    }

                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            }catch (Exception e){
                Log.d("exception 1", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            pDialog.dismiss();
        }
    }

    /**
     * Starts a Sender with this fragment as callback, so its reply comes back to processFinish.
     */
    public void callSender(String url, int count, String[] key, String[] value){
        new Sender(getActivity(), url, count, key, value, this).execute();
    }

    /**
     * Adds one user: stores the detail rows as Label#value strings under title in the shown map,
     * then appends each field to its parallel list so that index positions stay aligned. A title
     * already in the map has its rows replaced, but the lists still gain a new entry.
     */
    public void fillData(String title, String email, String phone, String gsuiteEmail, String activationTime, String expiredTime, String status){
        List<String> expandableDetail = new ArrayList<>();

        expandableDetail.add("Email"+"#"+email);
        expandableDetail.add("Phone"+"#"+phone);
        expandableDetail.add("G-Suite Email"+"#"+gsuiteEmail);
        expandableDetail.add("Activation Time"+"#"+activationTime);
        expandableDetail.add("Expired Time"+"#"+expiredTime);
        expandableDetail.add("Status"+"#"+status);

        expandableListDetail.put(title, expandableDetail);
        emailTable.add(email);
        phoneTable.add(phone);
        gsuiteEmailTable.add(gsuiteEmail);
        activationTimeTable.add(activationTime);
        expiredTimeTable.add(expiredTime);
        statusTable.add(status);
        this.title.add(title);
    }

    /**
     * Works like fillData but for the display map only: the title goes into usernameTableSearch,
     * which sets the group order of a filtered view, and the parallel lists are left alone.
     */
    public void fillData2(String title, String email, String phone, String gsuiteEmail, String activationTime, String expiredTime, String status){
        List<String> expandableDetail = new ArrayList<>();
        expandableDetail.add("Email"+"#"+email);
        expandableDetail.add("Phone"+"#"+phone);
        expandableDetail.add("G-Suite Email"+"#"+gsuiteEmail);
        expandableDetail.add("Activation Time"+"#"+activationTime);
        expandableDetail.add("Expired Time"+"#"+expiredTime);
        expandableDetail.add("Status"+"#"+status);

        expandableListDetail.put(title, expandableDetail);
        usernameTableSearch.add(title);
    }

    /**
     * Case-insensitive substring search over all seven fields of each user. The else-if chain adds
     * an index at most once, even when several fields match, and matches keep server order. An
     * empty query matches every user, since every string contains the empty string.
     */
    public void filterData(String query) {
        ArrayList<Integer> correctIndex = new ArrayList<Integer>();
        usernameTableSearch = new ArrayList<String>();
        for (int i = 0; i < activationTimeTable.size(); i++) {
            if (activationTimeTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                correctIndex.add(i);
            } else if (emailTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                correctIndex.add(i);
            } else if (phoneTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                correctIndex.add(i);
            } else if (gsuiteEmailTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                correctIndex.add(i);
            } else if (expiredTimeTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                correctIndex.add(i);
            } else if (statusTable.get(i).toLowerCase().contains(query.toLowerCase())) {
                correctIndex.add(i);
            } else if (title.get(i).toLowerCase().contains(query.toLowerCase())) {
                correctIndex.add(i);
            }
        }

        expandableListDetail = new HashMap<String, List<String>>();
        for (int i = 0; i < correctIndex.size(); i++) {
            fillData2(title.get(correctIndex.get(i)), emailTable.get(correctIndex.get(i)), phoneTable.get(correctIndex.get(i)), gsuiteEmailTable.get(correctIndex.get(i)), activationTimeTable.get(correctIndex.get(i)), expiredTimeTable.get(correctIndex.get(i)), statusTable.get(correctIndex.get(i)));
        }

        expandableListView = getActivity().findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }
}
