/*
 * Shows a user's retail BV commissions as an expandable list with a date-range filter and a text
 * search. When the view is created it requests a token. processFinish, driven by the flag field,
 * then uses that token to request the commission list for the username passed in the fragment
 * arguments and stores the returned array in comms. Every rebuild, whether from the response, the
 * filter button or the search box, empties title and expandableListDetail, calls fillData once per
 * kept record, then attaches a new CustomExpandableListAdapter to the list view. The date pickers
 * only write text into the two fields; filtering happens when the button is pressed.
 */
package id.compro.compass.Commisions.CommissionBvRetail;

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

/**
 * Receives both network replies through processFinish, which Sender.AsyncR requires; the listeners
 * and the callback all read and replace the same fields declared below.
 */
public class FragmentCommissionBvRetail extends Fragment implements Sender.AsyncR{
    TextView show_hide_filter;
    EditText input_from_date, input_to_date;
    DatePickerDialog datePickerDialog;

    LinearLayout advanced_search_layout;
    Button advanced_search_button;

    SearchView sv;

    /**
     * Group titles in display order; fillData appends one per record and the adapter receives this
     * list together with expandableListDetail, so the two are always rebuilt together.
     */
    ArrayList<String> title;

    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    /**
     * Maps each group title to its rows; it starts as a HashMap but every rebuild replaces it with
     * a LinkedHashMap so iteration follows insertion order.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();

    /**
     * 0 while waiting for the token reply, 1 once the commission request has been sent;
     * processFinish branches on this value.
     */
    int flag = 0;

    /**
     * Last commission array from the server; it stays null until the second reply succeeds, and
     * filter and search read it without calling the server again.
     */
    JSONArray comms;

    String username;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commission_bv_retail, container,false);
        // Needs an arguments bundle holding a username, which is later sent with the commission
        // request.
        username = getArguments().getString("username");

        show_hide_filter = view.findViewById(R.id.show_hide_filter);
        input_from_date = view.findViewById(R.id.input_from_date);
        input_to_date = view.findViewById(R.id.input_to_date);

        advanced_search_layout = view.findViewById(R.id.advanced_search_layouts);
        advanced_search_button = view.findViewById(R.id.advanced_search_button);

        sv = view.findViewById(R.id.searchView);

        // Created here because the first commission build in processFinish appends to this list
        // without resetting it.
        title = new ArrayList<>();
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListViewCommissionBvRetail);

        // Keys and values are paired by position when handed to Sender.
        String[] keysGenerateToken = {"email", "password"};
        String[] valuesGenerateToken = {"api.user@mail.example", "YOUR_API_PASSWORD"};
        // Starts the two-request chain; this reply reaches processFinish while flag is 0, set
        // here again for a recreated view.
        flag = 0;
        callSender("https://api.service.example/v1/generate-token",2,keysGenerateToken,valuesGenerateToken);

        // Listeners are attached after the request starts; the filter and search handlers read
        // comms, so using them before the reply arrives throws inside their try blocks and is only
        // logged.
        showAdvancedFilter();
        dateOnClick();
        globalSearch();
        return view;
    }

    /**
     * Wires the filter button, which rebuilds the list from comms keeping records whose scheduled
     * payment date lies within the two fields, ends included, and the link that shows or hides the
     * filter panel.
     */
    public void showAdvancedFilter(){
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String from_date = input_from_date.getText().toString();
                SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");

                String to_date = input_to_date.getText().toString();
                SimpleDateFormat sdfe = new SimpleDateFormat("yyyy-MM-dd");

                // Field text is parsed as yyyy-MM-dd; parsing also accepts the unpadded month and
                // day the pickers write. Empty or malformed text throws here, before the list is
                // touched.
                try {
                    Date dateToDate = sdfe.parse(to_date);
                    Date dateFromDate = sdfs.parse(from_date);
                    Calendar a = Calendar.getInstance();
                    a.setTime(dateFromDate);
                    Calendar b = Calendar.getInstance();
                    b.setTime(dateToDate);
                    // after and before are strict, so each bound moves one day outward to make
                    // both ends inclusive: from day 5 to day 10 gives bounds of day 4 and day 11,
                    // so records on day 5 and on day 10 both pass.
                    a.add(Calendar.DATE, -1);
                    b.add(Calendar.DATE, 1);

                    // From here on, a failure such as comms still being null leaves the old
                    // adapter on screen while title and the map are already emptied.
                    title = new ArrayList<>();
                    expandableListDetail = new LinkedHashMap<>();
                    // Counts only the records that pass, so the shown list is numbered 1, 2, 3
                    // without gaps, and titles stay distinct even when two records share an
                    // achieved time.
                    int x = 1;
                    for (int i = 0; i < comms.length(); i++) {
                        JSONObject obj = comms.getJSONObject(i);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // parse reads only from the start of the text, so anything after the date
                        // part, such as a time, does not affect the comparison.
                        Date date = sdf.parse(obj.getString("scheduled_payment_time"));

                        if (date.after(a.getTime()) == true && date.before(b.getTime()) == true) {
                            // CALL FILL DATA
                            fillData(x + ". " + obj.getString("achieved_time")
                                    , obj.getString("period")
                                    , obj.getString("trans_code")
                                    , obj.getString("bv_recruited")
                                    , obj.getString("amount")
                                    , obj.getString("percentage")
                                    , obj.getString("achieved_time")
                                    , obj.getString("scheduled_payment_time")
                                    , obj.getString("status")
                                    , obj.getString("real_payment_time"));

                            x ++;
                        }
                    }

                    // The list view is found through the hosting activity, so this needs the
                    // fragment to still be attached.
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvRetail);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    // A new adapter is built each time rather than notifying the old one, because
                    // title and the map are now new objects.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }catch (Exception e){
                    Log.d("ADVANCED_FILTER", "onClick: " + e.getMessage());
                }
            }
        });

        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's visibility is the only state kept; the link text is set to match it.
                if (advanced_search_layout.getVisibility() == View.VISIBLE){
                    advanced_search_layout.setVisibility(View.GONE);
                    show_hide_filter.setText("Show Advanced Filter");
                }else{
                    advanced_search_layout.setVisibility(View.VISIBLE);
                    show_hide_filter.setText("Hide Advanced Filter");
                }
            }
        });
    }

    /**
     * Gives each date field a picker opened both on gaining focus and on click: the first tap on
     * an unfocused field only moves focus, and later taps while it keeps focus only fire the
     * click.
     */
    public void dateOnClick(){
        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus) {
                input_from_date.setError(null);
                if (hasFocus){
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                    // The picker starts on today and writes the chosen date without zero padding;
                    // DatePicker months are zero-based, hence the plus one, so the third month is
                    // written as 3.
                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            input_from_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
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
                        input_from_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // The to-date field repeats the same pair of listeners, writing into input_to_date
        // instead.
        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus) {
                input_to_date.setError(null);
                if (hasFocus){
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            input_to_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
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
                        input_to_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Wires the search box: submitting keeps the records of comms that contain the query, and
     * clearing the text restores every record.
     */
    public void globalSearch(){
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    title = new ArrayList<>();
                    expandableListDetail = new LinkedHashMap<>();

                    int x = 1;
                    for (int i = 0; i < comms.length(); i++) {
                        JSONObject obj = comms.getJSONObject(i);

                        String period = obj.getString("period");
                        String trans_code = obj.getString("trans_code");
                        String bv_recruted = obj.getString("bv_recruited");
                        String amount = obj.getString("amount");
                        String achieved_date = obj.getString("achieved_time");
                        String precentage = obj.getString("percentage");
                        String scheduled_payment_time = obj.getString("scheduled_payment_time");
                        String status = obj.getString("status");
                        String realpayment_time = obj.getString("real_payment_time");

                        // A case-insensitive substring test across all nine fields, so a query of
                        // 12 matches any record with a field containing 12, such as an amount of
                        // 1200.
                        if (period.toLowerCase().contains(query.toLowerCase()) == true ||
                                trans_code.toLowerCase().contains(query.toLowerCase()) == true ||
                                bv_recruted.toLowerCase().contains(query.toLowerCase()) == true ||
                                amount.toLowerCase().contains(query.toLowerCase()) == true ||
                                achieved_date.toLowerCase().contains(query.toLowerCase()) == true ||
                                precentage.toLowerCase().contains(query.toLowerCase()) == true ||
                                scheduled_payment_time.toLowerCase().contains(query.toLowerCase()) == true ||
                                status.toLowerCase().contains(query.toLowerCase()) == true ||
                                realpayment_time.toLowerCase().contains(query.toLowerCase()) == true
                        ) {
                            // CALL FILL DATA
                            fillData(x + ". " + achieved_date
                                        , period
                                        , trans_code
                                        , bv_recruted
                                        , amount
                                        , precentage
                                        , achieved_date
                                        , scheduled_payment_time
                                        , status
                                        , realpayment_time);

                            x ++;
                        }
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvRetail);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }catch (Exception e){
                    Log.d("SEARCH_GLOBAL", "onQueryTextSubmit: " + e.getMessage());
                }

                // Returning false lets the SearchView carry out its default submit handling after
                // the list is rebuilt.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an emptied query rebuilds; typing other text leaves the list unchanged
                // until it is submitted.
                if (newText.equals("") == true){
                    try {
                        title = new ArrayList<>();
                        expandableListDetail = new LinkedHashMap<>();

                        // Every record is kept and numbered by its position in comms, which
                        // matches the list built from the server reply.
                        for (int i = 0; i < comms.length(); i++) {
                            JSONObject obj = comms.getJSONObject(i);

                            String period = obj.getString("period");
                            String trans_code = obj.getString("trans_code");
                            String bv_recruted = obj.getString("bv_recruited");
                            String amount = obj.getString("amount");
                            String achieved_date = obj.getString("achieved_time");
                            String precentage = obj.getString("percentage");
                            String scheduled_payment_time = obj.getString("scheduled_payment_time");
                            String status = obj.getString("status");
                            String realpayment_time = obj.getString("real_payment_time");

                            // CALL FILL DATA
                            fillData((i + 1) + ". " + achieved_date
                                    , period
                                    , trans_code
                                    , bv_recruted
                                    , amount
                                    , precentage
                                    , achieved_date
                                    , scheduled_payment_time
                                    , status
                                    , realpayment_time);

                        }

                        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvRetail);
                        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                        expandableListView.setAdapter(expandableListAdapter);
                    }catch (Exception e){
                        Log.d("SEARCH_GLOBAL", "onQueryTextChange: " + e.getMessage());
                    }
                }
                return false;
            }
        });
    }

    /**
     * Starts one asynchronous request whose reply comes back to processFinish on this fragment;
     * URL, count, keys and values are passed through unchanged.
     */
    public void callSender(String URL , int count , String [] keys , String[] values)
    {
        new Sender(getActivity(),URL,count,keys,values,this).execute();
    }

    @Override
    public void processFinish(String output){

        if (flag == 0){
            try{
                JSONObject resJson = new JSONObject(output);
                String token = resJson.getString("token");

                String[] keysToken = {"token", "username"};
                String[] valuesToken = {token, username};
                callSender("https://api.service.example/v1/commission/bv-retail",2,keysToken,valuesToken);

                // flag changes only after the second request is started without error; if the
                // token is missing, the exception skips this line, flag stays 0 and no further
                // request is made.
                flag = 1;
            }catch (Exception e){
                Log.d("COMM_BV_RETAIL", "processFinish: " + e.getMessage());
            }
        }else if (flag == 1){
            try{
                JSONObject objRes = new JSONObject(output);

                // The total is shown before the status check, so it appears even when status is
                // not success.
                String total = objRes.getString("total");
                TextView tv_total = getActivity().findViewById(R.id.total);
                tv_total.setText(total);

                String today = objRes.getString("today_date");

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing then formatting rewrites the server date as zero-padded yyyy-MM-dd. Both
                // range fields start on that day, so pressing the filter without changes shows
                // only records scheduled for it.
                String today_date = simpleDateFormat.format(simpleDateFormat.parse(today));

                input_from_date.setText(today_date);
                input_to_date.setText(today_date);

                String status = objRes.getString("status");

                if (status.equals("success") == true){
                    // optJSONArray gives null when the key is absent or not an array; the loop
                    // then throws and the failure is only logged.
                    comms = objRes.optJSONArray("commissions");
                    // Only the map is reset here; title keeps whatever it already held, which is
                    // the empty list from onCreateView on the first reply.
                    expandableListDetail = new LinkedHashMap<>();
                    for (int i=0; i < comms.length(); i++){
                        JSONObject obj = comms.getJSONObject(i);

                        // CALL FILL DATA
                        fillData((i + 1) + ". " + obj.getString("achieved_time")
                                , obj.getString("period")
                                , obj.getString("trans_code")
                                , obj.getString("bv_recruited")
                                , obj.getString("amount")
                                , obj.getString("percentage")
                                , obj.getString("achieved_time")
                                , obj.getString("scheduled_payment_time")
                                , obj.getString("status")
                                , obj.getString("real_payment_time"));

                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvRetail);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }catch (Exception e){
                Log.d("COMM_BV_RETAIL", "processFinish: " + e.getMessage());
            }
        }
    }

    /**
     * Builds one group: each child row is a label and a value joined by '#' in a fixed order,
     * stored under title_data in the map while the same title is appended to title.
     */
    public void fillData(String title_data, String period, String tranc_code, String bv_recruted, String amount, String precentage
            , String achieved_time, String scheduled_payment_time, String status, String real_payment_time){
        List<String> childData = new ArrayList<>();
        childData.add("Period#" + period);
        childData.add("Transaction Code#" + tranc_code);
        childData.add("Total BV#" + bv_recruted);
        childData.add("Percentage#" + precentage);
        childData.add("Amount#" + amount);
        childData.add("Achieved Date#" + achieved_time);
        childData.add("Scheduled Payment Date#" + scheduled_payment_time);
        childData.add("Payment Status#" + status);
        // A real payment time of '-' adds no row, so such groups have eight rows instead of nine.
        if (real_payment_time.equals("-") == false){
            childData.add("Real Payment Date#" + real_payment_time);
        }

        // put replaces any entry with the same title while title.add still appends, so callers
        // prefix a running number to keep titles distinct.
        expandableListDetail.put(title_data, childData);

        title.add(title_data);
    }
}
