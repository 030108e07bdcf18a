/*
 * Shows a user's commission report as an expandable list, one group per commission with its
 * amounts, dates and status as child lines, and lets the user narrow it by text search or by a
 * scheduled-payment date range. Loading is a two-step chain through Sender. onCreateView posts a
 * login pair to the given url, processFinish reads the returned token and posts it with the
 * username to the report endpoint, and a second processFinish call, told apart by flag, parses the
 * commissions. fillData stores each commission in parallel master lists and the detail map, while
 * filterData and the date filter pick indexes from those lists and rebuild the shown list through
 * fillData2. Tapping a child opens FragmentCommisionReportDetail for the commission id at that
 * group's position.
 */
package id.compro.compass.Commisions.CommisionReport;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import id.compro.compass.Dashboard;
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
 * Implements Sender.AsyncR, so every Sender started here reports back through processFinish on
 * this same instance.
 */
public class FragmentCommisionReport extends Fragment implements Sender.AsyncR {
    View InputFragmentView;
    String urlAddress;
    String username;
    String prefix;
    /**
     * Parameter arrays sized 100, of which only the first two slots are filled; Sender receives
     * them together with a count of 2.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    /**
     * Is 0 while waiting for the token response and 1 once the report request has gone out;
     * processFinish branches on it, and nothing sets it back to 0.
     */
    int flag = 0;
    String token = "";
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    List<String> expandableListTitle;
    /**
     * Maps each group title to its child lines. Because it is keyed by title, two commissions with
     * the same title share one entry, the one written last.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();
    /**
     * Master lists, parallel by index: fillData appends one element to each of these (and to
     * title, commissionID and commissionTotal) per commission, and both filters read them back by
     * that shared index.
     */
    ArrayList<String> achievedTime;
    ArrayList<String> commissionBruto;
    ArrayList<String> commissionTax;
    ArrayList<String> commissionFee;
    ArrayList<String> commissionNetto;
    ArrayList<String> scheduledPaymentTime;
    ArrayList<String> statusArrayList;
    ArrayList<String> realPaymentTime;
    /**
     * Titles of the rows currently shown after a filter, in display order; fillData2 appends to it
     * and the filtered adapters use it as their group list.
     */
    ArrayList<String> usernameTableSearch;
    ArrayList<String> commissionID;
    ArrayList<String> title;
    ArrayList<String> commissionTotal;
    /**
     * Commission ids of the shown rows in display order, so a tap on group position p resolves to
     * commisionIDTable.get(p).
     */
    ArrayList<String> commisionIDTable;



    TextView show_hide_filter;
    LinearLayout advanced_search_layout;
    Button advanced_search_button;
    EditText input_from_date, input_to_date;
    DatePickerDialog datePickerDialog;
    LinearLayout cont;
    CardView nodata;
    String userid;
    SearchView sv;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        InputFragmentView = inflater.inflate(R.layout.fragment_fragment_sponsor_affiliate, container, false);

        // The caller must set these arguments. The url is the first request's target, and prefix
        // is prepended to every later endpoint path.
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");
        userid = getArguments().getString("userid");
        nodata = InputFragmentView.findViewById(R.id.list_nodata);
        cont = InputFragmentView.findViewById(R.id.list_container);
        TextView nodata_TV = InputFragmentView.findViewById(R.id.text_nodata);
        nodata_TV.setText("There is No Commissions");
        // All lists start empty here, before the request below is sent, because processFinish and
        // the listeners append to them and read them.
        achievedTime = new ArrayList<>();
        realPaymentTime = new ArrayList<>();
        commissionBruto = new ArrayList<>();
        commissionTax = new ArrayList<>();
        commissionNetto = new ArrayList<>();
        scheduledPaymentTime = new ArrayList<>();
        commissionFee = new ArrayList<>();
        statusArrayList = new ArrayList<>();
        usernameTableSearch = new ArrayList<>();
        commissionID = new ArrayList<>();
        title = new ArrayList<>();
        commisionIDTable = new ArrayList<>();
        commissionTotal = new ArrayList<>();

        show_hide_filter = InputFragmentView.findViewById(R.id.show_hide_filter);
        input_from_date= InputFragmentView.findViewById(R.id.input_from_date);
        input_to_date= InputFragmentView.findViewById(R.id.input_to_date);
        advanced_search_layout= InputFragmentView.findViewById(R.id.advanced_search_layouts);
        advanced_search_button= InputFragmentView.findViewById(R.id.advanced_search_button);

        // Only the first two slots carry the login pair sent to urlAddress; the reply is expected
        // to hold a token field, which processFinish reads while flag is 0.
        key[0] = "email";
        key[1] = "password";
        value[0] = "user@mail.example";
        value[1] = "password";

        // Starts the first request. Its result arrives later in processFinish, so until then the
        // list built further below is what the user sees.
        new Sender(
                getActivity(),
                urlAddress,
                2,
                key,
                value,
                this
        ).execute();

        //search section
        sv = InputFragmentView.findViewById(R.id.searchView);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the text filter; returning false leaves the SearchView's own
                // submit handling in place.
                filterData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A match against an empty pattern is true only for an empty query, so clearing
                // the box restores every stored commission instead of filtering.
                if(newText.matches("")){
                    commisionIDTable = new ArrayList();
                    commisionIDTable=commissionID;
                    expandableListDetail = new HashMap<String, List<String>>();



                    // achievedTime.size() serves as the master row count, since every master list
                    // has one entry per stored commission.
                    for(int j=0;j<achievedTime.size();j++){

                        fillData2( title.get(j),
                                commissionBruto.get(j),
                                commissionTax.get(j),
                                commissionFee.get(j),
                                commissionNetto.get(j),
                                achievedTime.get(j),
                                scheduledPaymentTime.get(j),
                                statusArrayList.get(j),
                                realPaymentTime.get(j),
                                commissionID.get(j),
                                commissionTotal.get(j)
                        );
                    }

                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    // The adapter is bound to the master title list, so group p is stored row p
                    // again.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                }
                return false;
            }
        });

        // Until the report arrives, the list shows SponsorAffiliateDataList data with its keys
        // sorted; processFinish later replaces this adapter.
        expandableListView = InputFragmentView.findViewById(R.id.expandableListView);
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
                // commisionIDTable is empty until the report arrives.
                if(groupPosition>=commisionIDTable.size()){
                    return false;
                }
                // Hands the detail screen the same identity fields, the token endpoint under
                // prefix, and the id of the tapped commission.
                Bundle bundle = new Bundle();
                bundle.putString("username",username);
                bundle.putString("userid",userid);
                bundle.putString("url",prefix+"v1/generate-token");
                bundle.putString("prefix",prefix);
                bundle.putString("id",commisionIDTable.get(groupPosition));
                FragmentManager fm = getFragmentManager();
                Fragment fragment = new FragmentCommisionReportDetail();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Replaces whatever is in content_dashboard without adding a back-stack entry, so
                // this fragment is removed rather than kept underneath.
                fragmentTransaction.replace(R.id.content_dashboard, fragment, "Fragment Dashboard");
                fragmentTransaction.commit();
                Dashboard.position = 3;
                return false;
            }
        });
        // Listeners that read the date fields and the lists are attached last, after every view
        // field above has been looked up.
        buttonClickFunction();
        birthOfDateClick();
        return InputFragmentView;
    }

    /**
     * Wires the scheduled-payment date-range filter to its button, and the show/hide toggle for
     * the filter panel.
     */
    public void buttonClickFunction(){
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are parsed as yyyy-MM-dd; an empty or unreadable field throws, and
                // the catch below shows Invalid date while the shown list stays as it was.
                String from_date = input_from_date.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String to_date = input_to_date.getText().toString();
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

                try{
                    Date date2 = sdf1.parse(to_date);
                    Date date1 = sdf.parse(from_date);
                    Calendar c3 = Calendar.getInstance();
                    c3.setTime(date1);
                    Calendar c4 = Calendar.getInstance();
                    c4.setTime(date2);
                    // Widening by one day on each side makes both ends inclusive. For a range from
                    // day D to day E, c3 is midnight of D minus one and c4 is midnight of E plus
                    // one, so a row scheduled on D or on E passes the strict after/before tests.
                    c3.add(Calendar.DATE,-1);
                    c4.add(Calendar.DATE,1);
                    ArrayList<Integer> index = new ArrayList();
                    usernameTableSearch = new ArrayList();
                    // Keeps every master row whose scheduled date falls in the range, in stored
                    // order. parse reads only the leading date, so any time text after it is
                    // ignored, but a value with no date, such as No Data, throws before the list
                    // is touched.
                    for(int i=0;i<scheduledPaymentTime.size();i++){
                        String dateInterval = scheduledPaymentTime.get(i);
                        SimpleDateFormat datesdd = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = datesdd.parse(dateInterval);
                        if(date.after(c3.getTime())&&date.before(c4.getTime())){
                            index.add(i);
                        }
                    }
                    // Shown state is reset before fillData2 appends to it. If from is later than
                    // to, index stays empty and the list shows no groups.
                    expandableListDetail = new HashMap<String, List<String>>();
                    commisionIDTable = new ArrayList();
                    for(int i=0;i<index.size();i++){
                        fillData2( title.get(index.get(i)),
                                commissionBruto.get(index.get(i)),
                                commissionTax.get(index.get(i)),
                                commissionFee.get(index.get(i)),
                                commissionNetto.get(index.get(i)),
                                achievedTime.get(index.get(i)),
                                scheduledPaymentTime.get(index.get(i)),
                                statusArrayList.get(index.get(i)),
                                realPaymentTime.get(index.get(i)),
                                commissionID.get(index.get(i)),
                                commissionTotal.get(index.get(i))
                        );
                    }

                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    // Groups come from usernameTableSearch, whose order matches commisionIDTable,
                    // so taps resolve to the right id.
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
            public void onClick(View view) {
                // Toggles the panel and keeps the label describing the action the next tap will
                // take.
                if(advanced_search_layout.getVisibility()==View.VISIBLE){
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
     * Attaches date pickers to both date fields; each picker opens on today's date and writes the
     * chosen day back into its field.
     */
    public void birthOfDateClick() {



        // A tap that gives an unfocused EditText focus fires this focus listener instead of the
        // click listener, so both are set to open the picker either way.
        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Clears any error message shown on the field.
                input_from_date.setError(null);

                if (b == true) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                            // DatePicker months count from 0, hence i1 + 1. No zero padding is
                            // added, which the filter's yyyy-MM-dd parse still accepts because its
                            // fields are separated by dashes.
                            input_from_date.setText(i + "-" + (i1 + 1) + "-" + i2);
                        }
                    }, year, month, day);

                    datePickerDialog.show();
                }

            }
        });

        input_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input_from_date.setError(null);

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        input_from_date.setText(i + "-" + (i1 + 1) + "-" + i2);
                    }
                }, year, month, day);

                datePickerDialog.show();
            }
        });





        // Same pair of listeners as the from-date field, writing into input_to_date instead.
        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                input_to_date.setError(null);

                if (b == true) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                            input_to_date.setText(i + "-" + (i1 + 1) + "-" + i2);
                        }
                    }, year, month, day);

                    datePickerDialog.show();
                }

            }
        });

        input_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input_to_date.setError(null);

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        input_to_date.setText(i + "-" + (i1 + 1) + "-" + i2);
                    }
                }, year, month, day);

                datePickerDialog.show();
            }
        });
    }



    @Override
    public void processFinish(String output) {
        // A reply can arrive after the fragment is detached; with no activity left there is
        // nothing to update, so the reply is dropped.
        if(getActivity()==null){
            return;
        }

        // These hint views are switched on for either reply, before the flag branch.
        InputFragmentView.findViewById(R.id.tap_transaction_text).setVisibility(View.VISIBLE);
        ((TextView)(InputFragmentView.findViewById(R.id.tab_detail))).setText("Tap commission details to view summary");
        if (flag==0){
            try{
                token = new JSONObject(output).getString("token");
                // Fresh local arrays are built for the report request instead of reusing the
                // fields.
                String[] key = new String[100];
                String[] value = new String[100];
                key[0] = "username";
                key[1] = "token";
                value[0] = username;
                value[1] = token;

                // The reply to this request is handled by this method's flag 1 branch.
                callSender(prefix+"v1/CommisionReport",2,key,value);
            }catch(Exception e){
                Log.d("exception 0000",e.toString());
                Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
            // Set even when the token could not be read. In that case no report request was sent,
            // so the screen stays on the initial list.
            flag=1;
        }

        else if(flag==1){
            // Shown for the parsing below and dismissed at the end whether parsing succeeds or the
            // catch runs.
            ProgressDialog progressDialog;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Fetching data from server...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                JSONObject mainObject = new JSONObject(output);
                // optJSONArray returns null when commissions is missing or is not an array, which
                // leads to the placeholder branch below.
                JSONArray jsonArray = mainObject.optJSONArray("commissions");
                if(jsonArray!=null){
                    expandableListDetail = new HashMap<String, List<String>>();
                    // today_date is parsed and reformatted to yyyy-MM-dd, dropping any trailing
                    // text. It seeds both range fields, so pressing the filter button without
                    // changes keeps only rows scheduled on that day.
                    String cutCondition = mainObject.getString("today_date");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(cutCondition);
                    String custformatted = sdf.format(date);

                    input_from_date.setText(custformatted);
                    input_to_date.setText(custformatted);

                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        String title_before = object.getString("commission_type");
                        // Upper-cases the first letter, so a type of monthly gives a title ending
                        // in (Monthly). An empty type throws here; the catch logs it, rows already
                        // added stay in the lists, and the adapter is not rebound.
                        String title_admin_panel = title_before.substring(0, 1).toUpperCase() + title_before.substring(1);
                        // The title is the scheduled payment time followed by the type in
                        // parentheses, and it serves as both the group label and the detail-map
                        // key.
                        fillData(
                                object.getString("scheduled_payment_time")+" ("+title_admin_panel+")",
                                object.getString("commission_bruto"),
                                object.getString("commission_tax"),
                                object.getString("commission_fee"),
                                object.getString("commission_netto"),
                                object.getString("achieved_time"),
                                object.getString("scheduled_payment_time"),
                                object.getString("status"),
                                object.getString("real_payment_time"),
                                object.getString("id"),
                                object.getString("commission_final"));
                    }

                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // The group list passed to the adapter is title, in arrival order, not the
                    // sorted expandableListTitle; this keeps group p aligned with commisionIDTable
                    // p.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                    cont.setVisibility(View.VISIBLE);
                    // An empty array shows both the empty container and the no-data card.
                    if(jsonArray.length()==0){
                        nodata.setVisibility(View.VISIBLE);
                    }
                }else{
                    // With no commissions array, the no-data card is shown and a single EMPTY1 row
                    // of No Data values is stored through fillData, which adds it to the master
                    // lists too.
                    nodata.setVisibility(View.VISIBLE);
                    expandableListDetail = new HashMap<String, List<String>>();
                    for(int i=0;i<1;i++){
                        fillData(
                                "EMPTY"+String.valueOf(i+1),
                                "No Data",
                                "No Data",
                                "No Data",
                                "No Data",
                                "No Data",
                                "No Data",
                                "No Data",
                                "No Data",
                                "No Data",
                                "No Data");
                    }

                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            }catch(Exception e){
                Log.d("exception 1",e.toString());
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Starts a Sender with this fragment as its callback, so the reply comes back through
     * processFinish, where flag tells which request it answers.
     */
    public void callSender(String url,int count,String[] key,String[] value){

        new Sender(
                getActivity(),
                url,
                count,
                key,
                value,
                this
        ).execute();
    }

    /**
     * Adds one commission as a master row. It builds the row's child lines into the detail map and
     * appends each field to its master list, plus the id to commisionIDTable, so all master lists
     * keep equal length.
     */
    public void fillData(String title,
                         String commissionBruto,
                         String commissionTax,
                         String commissionFee,
                         String commissionNetto,
                         String achievedTime,
                         String scheduledPaymentTime,
                         String status,
                         String realPaymentTime,
                         String id,
                         String commission_final){
        List<String> data = new ArrayList<>();
        // Each child line is a label and a value joined by '#', in a fixed order.
        data.add("Commission Bruto#"+commissionBruto);
        data.add("Commission Tax#"+commissionTax);
        data.add("Commission Fee#"+commissionFee);
        data.add("Commission Netto#"+commissionNetto);
        data.add("Commission Total#"+commission_final);
        data.add("Achieved Time#"+achievedTime);
        data.add("Scheduled Payment Time#"+scheduledPaymentTime);
        data.add("Status#"+status);
        // A real payment time of exactly "-" means there is none, so that line is left out, giving
        // eight child lines instead of nine.
        if(!realPaymentTime.equals("-")){
            data.add("Actual Payment Time#"+realPaymentTime);
        }
        expandableListDetail.put(title, data);

        this.commissionBruto.add(commissionBruto);
        this.commissionTax.add(commissionTax);
        this.commissionFee.add(commissionFee);
        this.commissionNetto.add(commissionNetto);
        this.achievedTime.add(achievedTime);
        this.scheduledPaymentTime.add(scheduledPaymentTime);
        this.statusArrayList.add(status);
        this.realPaymentTime.add(realPaymentTime);
        this.commissionID.add(id);
        this.title.add(title);
        this.commisionIDTable.add(id);
        this.commissionTotal.add(commission_final);
    }

    /**
     * Adds an already stored row to the shown set only. It builds the same child lines as
     * fillData, but only commisionIDTable and usernameTableSearch grow, so callers reset those and
     * the map first.
     */
    public void fillData2(String title,
                          String commissionBruto,
                          String commissionTax,
                          String commissionFee,
                          String commissionNetto,
                          String achievedTime,
                          String scheduledPaymentTime,
                          String status,
                          String realPaymentTime,
                          String id,
                          String commission_final){
        List<String> data = new ArrayList<>();
        data.add("Commission Bruto#"+commissionBruto);
        data.add("Commission Tax#"+commissionTax);
        data.add("Commission Fee#"+commissionFee);
        data.add("Commission Netto#"+commissionNetto);
        data.add("Commission Total#"+commission_final);
        data.add("Achieved Time#"+achievedTime);
        data.add("Scheduled Payment Time#"+scheduledPaymentTime);
        data.add("Status#"+status);
        if(!realPaymentTime.equals("-")){
            data.add("Actual Payment Time#"+realPaymentTime);
        }
        expandableListDetail.put(title, data);
        this.commisionIDTable.add(id);
        this.usernameTableSearch.add(title);
    }

    /**
     * Text filter over the stored rows. It rebuilds the shown set from every row that contains the
     * query and rebinds the adapter.
     */
    public void filterData(String query){
        commisionIDTable = new ArrayList();
        usernameTableSearch = new ArrayList();
        ArrayList<Integer> position = new ArrayList<>();

        // Each row is tested field by field for the query as a case-insensitive substring, and the
        // else-if chain adds a row at most once. For example, paid matches both Paid and Unpaid
        // statuses. Title and id are not searched, and an empty query matches every row.
        for(int k =0;k<achievedTime.size();k++){
            if(achievedTime.get(k).toLowerCase().contains(query.toLowerCase())){
                position.add(k);
            }else if(commissionBruto.get(k).toLowerCase().contains(query.toLowerCase())){
                position.add(k);
            }
            else if(commissionTax.get(k).toLowerCase().contains(query.toLowerCase())){
                position.add(k);
            }
            else if(commissionFee.get(k).toLowerCase().contains(query.toLowerCase())){
                position.add(k);
            }
            else if(commissionNetto.get(k).toLowerCase().contains(query.toLowerCase())){
                position.add(k);
            }
            else if(scheduledPaymentTime.get(k).toLowerCase().contains(query.toLowerCase())){
                position.add(k);
            }
            else if(statusArrayList.get(k).toLowerCase().contains(query.toLowerCase())){
                position.add(k);
            }
            else if(realPaymentTime.get(k).toLowerCase().contains(query.toLowerCase())){
                position.add(k);
            }
            else if(commissionTotal.get(k).toLowerCase().contains(query.toLowerCase())){
                position.add(k);
            }
        }

        // Rebuilt from scratch so that only matching rows remain, in their stored order.
        expandableListDetail = new HashMap<String, List<String>>();

        for(int k=0;k<position.size();k++){
            fillData2( title.get(position.get(k)),
                    commissionBruto.get(position.get(k)),
                    commissionTax.get(position.get(k)),
                    commissionFee.get(position.get(k)),
                    commissionNetto.get(position.get(k)),
                    achievedTime.get(position.get(k)),
                    scheduledPaymentTime.get(position.get(k)),
                    statusArrayList.get(position.get(k)),
                    realPaymentTime.get(position.get(k)),
                    commissionID.get(position.get(k)),
                    commissionTotal.get(position.get(k)));
        }


        expandableListView = getActivity().findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        // Sorting here does not change what is shown, because the adapter's groups come from
        // usernameTableSearch.
        Collections.sort(expandableListTitle);
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }
}
