/*
 * Shows the user's BV group performance commissions as an expandable list, one group per
 * commission with its detail rows as children. onCreateView wires the views and listeners, then
 * sends a token request. processFinish uses the flag field to tell the two responses apart: it
 * takes the token, requests the commissions with that token and the username, stores the returned
 * array in comms and builds the list through fillData. The global search and the date-range filter
 * rebuild title, comm_ids and expandableListDetail from comms and set a fresh adapter, so they
 * depend on comms having been loaded. Tapping a child row replaces this fragment with a detail
 * fragment for that group's commission id.
 */
package id.compro.compass.Commisions.CommissionBvGroupPerformance;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import id.compro.compass.Dashboard;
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
 * Implements Sender.AsyncR so the Sender started in callSender can hand each response back through
 * processFinish.
 */
public class FragmentCommissionBvGroupPerformance extends Fragment implements Sender.AsyncR {


    /**
     * Read from the fragment arguments in onCreateView, sent with the commission request, and
     * passed on to the detail fragment.
     */
    String username;
    TextView show_hide_filter;
    LinearLayout advanced_search_layout;
    /**
     * Request stage. It is 0 while the token response is awaited and 1 once the commission request
     * has been sent; processFinish picks its branch from it.
     */
    int flag=0;
    /**
     * Full commission array from the last successful response. It stays null until then, and
     * search and filter always rebuild from it, never from the list currently shown.
     */
    JSONArray comms;

    /**
     * Parallel lists that fillData appends to in the same order. title holds each group heading
     * and comm_ids the matching record id, so index i of one matches index i of the other and
     * group i of the list view.
     */
    ArrayList<String> title,comm_ids;


    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    /**
     * Maps each heading to its child rows. Each reload replaces it with a LinkedHashMap so groups
     * keep insertion order. Headings carry a running number prefix, so two records with the same
     * achieved_time still get separate keys.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<>();


    /**
     * Shared by all four date listeners; each open replaces the previous dialog.
     */
    DatePickerDialog datePickerDialog;
    EditText input_from_date,input_to_date;

    Button advanced_search_button;
    SearchView sv;

    TextView tap_group_bv_detail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_commission_bv_group_performance, container, false);

        // The fragment must be created with an arguments bundle holding "username"; without
        // arguments this line throws.
        username=this.getArguments().getString("username");

        show_hide_filter =v.findViewById(R.id.show_hide_filter);
        input_from_date=(EditText)v.findViewById(R.id.input_from_date);
        input_to_date=(EditText)v.findViewById(R.id.input_to_date);
        advanced_search_layout=(LinearLayout)v.findViewById(R.id.advanced_search_layouts);
        advanced_search_button=(Button)v.findViewById(R.id.advanced_search_button);
        sv=(SearchView)v.findViewById(R.id.searchView);

        title= new ArrayList<>();
        comm_ids=new ArrayList<>();

        expandableListView=(ExpandableListView) v.findViewById(R.id.expandableListViewCommissionBvGroup);

        tap_group_bv_detail=(TextView)v.findViewById(R.id.tap_group_bv_detail);
        tap_group_bv_detail.setText("Tap list detail to view summary");

        // groupPosition indexes comm_ids, which lines up with the adapter's groups only because
        // both lists were filled by the same fillData calls.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Bundle bundle = new Bundle();
                bundle.putString("username",username);
                bundle.putString("comm_id",comm_ids.get(groupPosition));
                FragmentManager fragmentManager=getFragmentManager();
                FragmentCommissionBvGroupPerformanceDetail detailFragment=new FragmentCommissionBvGroupPerformanceDetail();
                detailFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction= fragmentManager.beginTransaction();
                // replace swaps out whatever sits in the dashboard content container. No back
                // stack entry is added, so Back does not return to this list.
                fragmentTransaction.replace(R.id.content_dashboard, detailFragment, "Fragment Dashboard");
                fragmentTransaction.commit();
                Dashboard.position = 5;

                return false;
            }
        });

        // First of the two requests. Its response reaches processFinish while flag is still 0.
        String url="https://api.service.example/v1/generate-token";
        String[] param_key={"email","password"};
        String[] param_value={"user@example.com","YOUR_PASSWORD"};
        callSender(url,2,param_key,param_value);

        // Listeners are attached before any data arrives. Until comms is set, a search or filter
        // hits a null array and the exception is only logged.
        showAdvancedFilter();
        dateOnClick();
        globalSearch();

        return v;
    }

    /**
     * Submitting a query filters comms locally, and clearing the query restores every record;
     * neither sends a request.
     */
    public void globalSearch()
    {
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                try{
                    String id,period,revenue,ranking,bv,amount,achieved_time,percentage,scheduled_payment_time,status,real_payment_time;

                    title= new ArrayList<>();
                    comm_ids=new ArrayList<>();
                    // Fresh collections, so rows from the previous list do not carry over;
                    // fillData appends into these fields.
                    expandableListDetail = new LinkedHashMap<>();

                    // Counts matches only, so the shown headings run 1, 2, 3 with no gaps for
                    // skipped records.
                    int k=0;

                    for(int i=0; i<comms.length();i++)
                    {
                        JSONObject jo = comms.getJSONObject(i);

                        id=jo.getString("id");
                        period=jo.getString("period");
                        ranking=jo.getString("qualified_ranking");
                        revenue=jo.getString("total_revenue");
                        bv=jo.getString("total_bv");
                        amount=jo.getString("amount");
                        achieved_time=jo.getString("achieved_time");
                        percentage=jo.getString("percentage");

                        scheduled_payment_time=jo.getString("scheduled_payment_time");
                        status=jo.getString("status");
                        real_payment_time=jo.getString("real_payment_time");

                        // Case-insensitive substring match over every field except id, and one
                        // matching field is enough. For example, query "Gold" becomes "gold" and
                        // matches a ranking "GOLD".
                        if(period.toLowerCase().contains(query.toLowerCase()) || ranking.toLowerCase().contains(query.toLowerCase()) || revenue.toLowerCase().contains(query.toLowerCase()) ||
                                bv.toLowerCase().contains(query.toLowerCase()) ||  amount.toLowerCase().contains(query.toLowerCase()) || achieved_time.toLowerCase().contains(query.toLowerCase()) ||
                                percentage.toLowerCase().contains(query.toLowerCase()) ||  scheduled_payment_time.toLowerCase().contains(query.toLowerCase()) || status.toLowerCase().contains(query.toLowerCase()) ||
                                real_payment_time.toLowerCase().contains(query.toLowerCase())){
                            k++;
                            fillData(k+". "+achieved_time,period,ranking,revenue,bv,amount,percentage,achieved_time,scheduled_payment_time,status,real_payment_time,id);
                        }

                    }

                    // The list view is looked up again through the activity. A new adapter built
                    // over title and expandableListDetail replaces the old one.
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvGroup);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                }catch (Exception e)
                {
                    Log.d("SEARCH_GLOBAL", "onQueryTextSubmit: "+e.getMessage());
                }

                // Returning false lets the SearchView run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Only an emptied query rebuilds the list; typing changes nothing until the query
                // is submitted.
                if(newText.equals("")){
                    try{
                        String id,period,revenue,ranking,bv,amount,achieved_time,percentage,scheduled_payment_time,status,real_payment_time;

                        title= new ArrayList<>();
                        comm_ids=new ArrayList<>();
                        expandableListDetail = new LinkedHashMap<>();

                        int k=0;

                        for(int i=0; i<comms.length();i++)
                        {
                            JSONObject jo = comms.getJSONObject(i);

                            id=jo.getString("id");
                            period=jo.getString("period");
                            ranking=jo.getString("qualified_ranking");
                            revenue=jo.getString("total_revenue");
                            bv=jo.getString("total_bv");
                            amount=jo.getString("amount");
                            achieved_time=jo.getString("achieved_time");
                            percentage=jo.getString("percentage");

                            scheduled_payment_time=jo.getString("scheduled_payment_time");
                            status=jo.getString("status");
                            real_payment_time=jo.getString("real_payment_time");

                            // Every record passes here, so each heading number is the record's
                            // position in comms plus one.
                            k++;
                            fillData(k+". "+achieved_time,period,ranking,revenue,bv,amount,percentage,achieved_time,scheduled_payment_time,status,real_payment_time,id);

                        }

                        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvGroup);
                        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                        expandableListView.setAdapter(expandableListAdapter);
                    }catch (Exception e)
                    {
                        Log.d("SEARCH_GLOBAL", "onQueryTextChange: "+e.getMessage());
                    }
                }

                return false;
            }
        });
    }

    /**
     * Both date fields get the same picker. The focus listener handles the first tap, which only
     * gives the field focus. The click listener handles later taps made while the field is already
     * focused.
     */
    public void dateOnClick()
    {
        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears any error marker left on the field before a new date is chosen.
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
                                    input_from_date.setText( year +"-"+(monthOfYear + 1) + "-" + dayOfMonth );

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }

        });

        input_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                                input_from_date.setText( year +"-"+(monthOfYear + 1) + "-" + dayOfMonth );

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
                                    input_to_date.setText( year +"-"+(monthOfYear + 1) + "-" + dayOfMonth );

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }

        });

        input_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                                input_to_date.setText( year +"-"+(monthOfYear + 1) + "-" + dayOfMonth );

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
    }

    /**
     * The filter button keeps only records whose scheduled_payment_time falls within the two typed
     * dates. show_hide_filter toggles the filter panel.
     */
    public void showAdvancedFilter()
    {
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String from_date_from_user=input_from_date.getText().toString();
                // SimpleDateFormat is lenient by default, and the numeric fields are separated by
                // dashes, so the unpadded month and day the picker writes still parse.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

                String to_date_from_user=input_to_date.getText().toString();
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

                // The shown list's titles and ids, put back by the catch below.
                ArrayList<String> shown_title=title, shown_ids=comm_ids;
                try{
                    // A blank or unparseable field throws here, before any list field is
                    // reassigned, so the shown list stays as it was.
                    Date to_date=sdf2.parse(to_date_from_user);
                    Date from_date=sdf1.parse(from_date_from_user);

                    Calendar c = Calendar.getInstance();
                    c.setTime(from_date);

                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(to_date);

                    // widen the range by one day on each side so both ends are inclusive
                    c.add(Calendar.DATE, -1);
                    // For a from day D and a to day E, the bounds become midnight of D-1 and
                    // midnight of E+1. A record dated D then passes after() and one dated E passes
                    // before().
                    c2.add(Calendar.DATE, 1);

                    // Starts at 1 and advances only on a match, so the filtered headings are
                    // numbered without gaps.
                    int currentIdx=1;

                    title= new ArrayList<>();
                    comm_ids=new ArrayList<>();
                    expandableListDetail = new LinkedHashMap<>();


                    for(int i=0; i<comms.length();i++)
                    {
                        JSONObject jo = comms.getJSONObject(i);

                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
                        // Parsed with the same pattern as the bounds, so it becomes a day at
                        // midnight. One record whose date is missing or unparseable sends the
                        // whole loop into the catch.
                        Date current=sdf3.parse(jo.getString("scheduled_payment_time"));

                        // after and before are strict comparisons, which is why the bounds were
                        // moved one day outward.
                        if(current.after(c.getTime()) && current.before(c2.getTime()))
                        {
                            fillData(currentIdx+". "+jo.getString("achieved_time"),jo.getString("period"),jo.getString("qualified_ranking"),jo.getString("total_revenue"),jo.getString("total_bv"),
                                    jo.getString("amount"),jo.getString("percentage"),jo.getString("achieved_time"),jo.getString("scheduled_payment_time"),jo.getString("status"),jo.getString("real_payment_time"),jo.getString("id"));
                            currentIdx++;
                        }
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvGroup);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }catch (Exception e)
                {
                    title=shown_title;
                    comm_ids=shown_ids;
                    Log.d("ADVANCED_FILTER", "onClick: "+e.getMessage());
                }


            }
        });

        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads the current visibility, so it works whichever state the layout
                // starts in; the label always names the next action.
                if(advanced_search_layout.getVisibility()==View.VISIBLE)
                {
                    advanced_search_layout.setVisibility(View.GONE);
                    show_hide_filter.setText("Show Advanced Filter");
                }
                else
                {
                    advanced_search_layout.setVisibility(View.VISIBLE);
                    show_hide_filter.setText("Hide Advanced Filter");
                }


            }
        });
    }

    /**
     * Builds a Sender with this fragment as its callback and starts it; the response comes back
     * through processFinish.
     */
    public void callSender(String url,int count,String[]key,String[]value)
    {
        Sender sender=new Sender(getActivity(), url,count,key,value,this);
        sender.execute();
    }

    @Override
    public void processFinish(String output) {

        // flag decides how the response is read. At 0 it is the token reply; at 1 it is the
        // commission data.
        if(flag==0)
        {
            try{
                JSONObject jo=new JSONObject(output);
                // If "token" is missing, this throws before the next request goes out, and flag
                // stays 0.
                String token=jo.getString("token");

                String url="https://api.service.example/v1/commission/bv-group-performance";
                String[] param_key={"token","username"};
                String[] param_value={token,username};
                callSender(url,2,param_key,param_value);
                // Set after the request is issued, so the next processFinish call treats its
                // output as commission data.
                flag=1;


            }catch (Exception e)
            {
                Log.d("COMM_BV_GROUP", "processFinish: "+e.getMessage());
            }

        }else if(flag==1)
        {
            try{
                JSONObject jo=new JSONObject(output);

                TextView total_comm_bv_group=(TextView)getActivity().findViewById(R.id.total);
                // The total is shown before the status check, so it updates even when status is
                // not "success".
                total_comm_bv_group.setText(jo.getString("total"));


                String today_by_api=jo.getString("today_date");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(today_by_api);
                // Parsing and then formatting normalizes the server date to yyyy-MM-dd, padding a
                // single-digit month or day. Both fields start on that day, so an immediate filter
                // shows only payments scheduled for it.
                String today=sdf.format(date);

                input_from_date.setText(today);
                input_to_date.setText(today);

                // Only a "success" status loads records; any other status leaves comms and the
                // list as they were.
                if(jo.getString("status").equals("success"))
                {
                    // optJSONArray returns null when the key is absent or not an array.
                    // comms.length() below then throws, and the catch only logs it.
                    comms=jo.optJSONArray("commissions");
                    expandableListDetail = new LinkedHashMap<>();

                    for(int i=0; i<comms.length();i++)
                    {
                        JSONObject jo2 = comms.getJSONObject(i);
                        // Numbering uses i+1 because every record is shown here.
                        fillData((i+1)+". "+jo2.getString("achieved_time"),jo2.getString("period"),jo2.getString("qualified_ranking"),jo2.getString("total_revenue"),jo2.getString("total_bv"),
                                jo2.getString("amount"),jo2.getString("percentage"),jo2.getString("achieved_time"),jo2.getString("scheduled_payment_time"),jo2.getString("status"),jo2.getString("real_payment_time"),jo2.getString("id"));
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListViewCommissionBvGroup);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            }catch (Exception e)
            {
                Log.d("COMM_BV_GROUP", "processFinish: "+e.getMessage());
            }
        }

    }

    /**
     * Appends one group. parent is both the heading and the map key. A repeated parent replaces
     * the earlier map entry, but title and comm_ids still grow by one.
     */
    public void fillData(String parent,String period,String ranking,String revenue,String bv,String amount,String percentage,String achieved_time,String scheduled_payment_time,String status,String real_payment_time,String id)
    {
        List<String> detail= new ArrayList<String>();
        // Each child row is a label and a value joined by '#', always in this order.
        detail.add("Period#"+period);
        detail.add("Qualified Ranking#"+ranking);
        detail.add("Revenue#"+revenue);
        detail.add("BV#"+bv);
        detail.add("Percentage#"+percentage);
        detail.add("Amount#"+amount);
        detail.add("Achieved Date#"+achieved_time);
        detail.add("Scheduled Payment Date#"+scheduled_payment_time);
        detail.add("Payment Status#"+status);

        // A "-" value means there is no real payment date, so the row is left out and the group
        // has nine children instead of ten.
        if(!real_payment_time.equals("-"))
        {
            detail.add("Real Payment Date#"+real_payment_time);
        }

        expandableListDetail.put(parent, detail);

        // These two appends belong together; splitting them would misalign group positions with
        // commission ids in the child click handler.
        title.add(parent);
        comm_ids.add(id);

    }
}
