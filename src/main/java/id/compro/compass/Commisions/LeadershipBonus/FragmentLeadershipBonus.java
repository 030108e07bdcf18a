/*
 * Shows a member's leadership bonus rows in an expandable list and lets the user narrow them by
 * text search or by a scheduled-payment date range. The data comes from two chained Sender
 * requests. onCreateView reads url, username and prefix from the arguments, wires the views and
 * fires the first request; processFinish then uses flag to tell the token reply from the data
 * reply and feeds each parsed row to fillData. fillData appends every row to full lists, which
 * keep all rows in arrival order, and to shown lists, which mirror what the list displays.
 * filterData, the date filter and the empty-query handler rebuild only the shown lists and map
 * through fillData2, so the child-click handler can open LeadershipBonusDetailActivity with the
 * row at the clicked group's index.
 */
package id.compro.compass.Commisions.LeadershipBonus;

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
 * Holds the views, parsed rows and request state for one screen; it passes itself to every Sender
 * it starts, and processFinish is where the replies are read.
 */
public class FragmentLeadershipBonus extends Fragment implements Sender.AsyncR {

    List<String> expandableListTitle;
    /**
     * Maps a group title to its child lines. It is replaced with a fresh map before every rebuild,
     * so only rows passed to fillData or fillData2 since the last reset appear.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<>();
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;

    /**
     * Parameter arrays for the first request; only the first two slots are set, matching the count
     * of 2 passed to Sender. processFinish builds its own local arrays for the second call.
     */
    String[] value = new String[100];
    String[] key = new String[100];

    /**
     * Read from the fragment arguments in onCreateView; urlAddress receives the first request, and
     * prefix is the base to which "v1/leadershipBonus" is appended for the second.
     */
    String urlAddress,username,prefix;
    /**
     * Request step: 0 while waiting for the token reply, 1 once the data request has been sent.
     * processFinish reads it to decide how to parse each reply.
     */
    int flag = 0;
    String token = "";

    TextView show_hide_filter;
    Button advanced_search_button;
    LinearLayout advanced_search_layout;
    EditText input_from_date, input_to_date;
    DatePickerDialog datePickerDialog;


    /**
     * The full lists get exactly one entry per loaded row from fillData, so index i is the same
     * row in each. The shown lists (usernameTableSearch, parsed_svTable, qualified_memberTable,
     * total_pairTable, parsed_total_pairTable, parsed_company_svTable, amount_svTable, rankTable)
     * hold only the rows currently displayed, in display order, and are what the child-click
     * handler indexes.
     */
    ArrayList<String> title,fullnameTable,amountTable,rankingTable,scheduledPaymentTable,statusTable,requirementTable,achievedTable,realPaymentTimeTable,usernameTableSearch,total_pairTable,parsed_svTable,qualified_memberTable,parsed_total_pairTable,parsed_company_svTable,amount_svTable,rankTable,parsed_sv,total_pair,qualified_member,parsed_total_pair,parsed_company_sv,amount_sv,rank;
    SearchView sv;

    public FragmentLeadershipBonus() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fragment_leadership_bonus, container, false);
        // getArguments() must return a Bundle holding "url", "username" and "prefix"; with no
        // arguments this line throws before any view is wired.
        urlAddress   = this.getArguments().getString("url");
        username = this.getArguments().getString("username");
        prefix = this.getArguments().getString("prefix");

        // Every list is created before the first request so fillData can append to it whenever the
        // reply arrives.
        achievedTable = new ArrayList<>();
        fullnameTable = new ArrayList<>();
        amountTable = new ArrayList<>();
        rankingTable = new ArrayList<>();
        scheduledPaymentTable = new ArrayList<>();
        statusTable = new ArrayList<>();
        requirementTable = new ArrayList<>();
        realPaymentTimeTable = new ArrayList<>();
        usernameTableSearch = new ArrayList<>();

        title = new ArrayList<>();
        parsed_sv = new ArrayList<>();
        qualified_member = new ArrayList<>();
        total_pair = new ArrayList<>();
        parsed_total_pair = new ArrayList<>();
        parsed_company_sv = new ArrayList<>();
        amount_sv = new ArrayList<>();
        rank = new ArrayList<>();

        parsed_svTable = new ArrayList<>();
        qualified_memberTable = new ArrayList<>();
        total_pairTable = new ArrayList<>();
        parsed_total_pairTable = new ArrayList<>();
        parsed_company_svTable = new ArrayList<>();
        amount_svTable = new ArrayList<>();
        rankTable = new ArrayList<>();

        //advanced search
        show_hide_filter = v.findViewById(R.id.show_hide_filter);
        input_from_date = v.findViewById(R.id.input_from_date);
        input_to_date = v.findViewById(R.id.input_to_date);
        advanced_search_layout = v .findViewById(R.id.advanced_search_layouts);
        advanced_search_button = v.findViewById(R.id.advanced_search_button);

        key[0] = "email";
        key[1] = "password";
        value[0] = "member@mail.example";
        value[1] = "password";
        // Starts the two-step chain. The reply must be JSON with a "token" field, which
        // processFinish reads while flag is still 0 to build the data request.
        new Sender(getActivity(),urlAddress,2,key,value, this).execute();

        sv =(SearchView) v.findViewById(R.id.searchView);

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a query filters by substring; returning false lets SearchView carry
                // out its default submit handling.
                filterData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query restores every row. filterData runs only on submit, so
                // without this branch the last filtered subset would stay on screen after the text
                // is erased.
                if(newText.matches("")){
                    List<String> arr = new ArrayList<>();
                    usernameTableSearch = new ArrayList<>();
                    parsed_svTable = new ArrayList<>();
                    qualified_memberTable = new ArrayList<>();
                    total_pairTable = new ArrayList<>();
                    parsed_total_pairTable = new ArrayList<>();
                    parsed_company_svTable = new ArrayList<>();
                    amount_svTable = new ArrayList<>();
                    rankTable = new ArrayList<>();
                    expandableListDetail = new HashMap<>();
                    // Loops by achievedTable's size, which equals each full list's size because
                    // fillData appends to all of them together.
                    for(int i =0;i<achievedTable.size();i++){
                        fillData2(title.get(i),amountTable.get(i),rankingTable.get(i),requirementTable.get(i),achievedTable.get(i), scheduledPaymentTable.get(i),statusTable.get(i),realPaymentTimeTable.get(i),parsed_sv.get(i),qualified_member.get(i),total_pair.get(i),parsed_total_pair.get(i),parsed_company_sv.get(i));
                    }
                    // Looks the list up through the activity, which works only while the fragment
                    // is attached.
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    // The full title list matches the rebuilt order here because each row was
                    // re-added in index order.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
                return false;
            }
        });

        // Until the server reply arrives, the list shows the map from SponsorAffiliateDataList
        // with sorted keys; the shown lists are still empty at this point.
        expandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);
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
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // While the shown lists are empty, as with the initial groups before data loads, a
                // click does nothing. For a loaded row, groupPosition indexes the shown lists,
                // which follow the display order after any filter.
                if (groupPosition >= parsed_svTable.size()) return false;
                Intent i = new Intent(FragmentLeadershipBonus.this.getActivity(), LeadershipBonusDetailActivity.class);
                i.putExtra("parsed_sv", parsed_svTable.get(groupPosition));
                i.putExtra("qualified_member", qualified_memberTable.get(groupPosition));
                i.putExtra("parsed_total_pair", parsed_total_pairTable.get(groupPosition));
                i.putExtra("parsed_company_sv", parsed_company_svTable.get(groupPosition));
                // "amount" and "rank" carry the same values as the row's Amount and Affiliate
                // Ranking lines, because fillData and fillData2 append amount and Ranking to these
                // lists.
                i.putExtra("amount", amount_svTable.get(groupPosition));
                i.putExtra("rank", rankTable.get(groupPosition));

                startActivity(i);

                // Returns false whether or not the detail screen was opened.
                return false;
            }
        });

        //Advanced Search
        buttonClickFunction();
        // Both helpers only attach listeners, and they run after the views above were looked up,
        // so the fields they use are already set.
        birthOfDateClick();
        return v;
    }

    /**
     * Attaches the date-range search to the search button and the show or hide behaviour to the
     * filter label.
     */
    public void buttonClickFunction(){
        advanced_search_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Both inputs are parsed as yyyy-MM-dd; SimpleDateFormat's number parsing also
                // accepts the unpadded month and day the date pickers write, such as a month of 3
                // instead of 03.
                String fromDate=input_from_date.getText().toString();
                SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd");
                String toDate=input_to_date.getText().toString();
                SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Any parse failure lands in the catch and shows "Invalid date". This includes an
                // empty input or a row whose scheduled date is not yyyy-MM-dd. The shown-row lists
                // are emptied only after every row parsed, so a failure leaves them as shown.
                try {
                    Date dater = toFormat.parse(toDate);
                    Date datef = fromFormat.parse(fromDate);
                    Calendar fromDate1 = Calendar.getInstance();
                    fromDate1.setTime(datef);
                    Calendar toDate1 = Calendar.getInstance();
                    toDate1.setTime(dater);
                    // Widening each bound by one day makes the strict after and before tests
                    // inclusive. With from D and to E, parsing yields midnight, so the bounds
                    // become midnight of D−1 and of E+1: a row dated D or E passes, a row dated
                    // E+1 does not. If from is later than to, no row passes and the list becomes
                    // empty.
                    fromDate1.add(Calendar.DAY_OF_MONTH, -1);
                    toDate1.add(Calendar.DAY_OF_MONTH,+1);

                    List<Integer> listOfPosition = new ArrayList<>();
                    String tableDate;
                    String pattern = "yyyy-MM-dd";
                    SimpleDateFormat format = new SimpleDateFormat(pattern);
                    // Scans the full lists, so the date filter covers every loaded row, not only
                    // those left by an earlier text search.
                    for(int i=0;i<scheduledPaymentTable.size();i++){
                        tableDate=scheduledPaymentTable.get(i);
                        Date d1 = format.parse(tableDate);
                        if(d1.after(fromDate1.getTime()) && d1.before(toDate1.getTime())){
                            listOfPosition.add(i);
                        }

                    }
                    usernameTableSearch = new ArrayList<>();
                    parsed_svTable = new ArrayList<>();
                    qualified_memberTable = new ArrayList<>();
                    total_pairTable = new ArrayList<>();
                    parsed_total_pairTable = new ArrayList<>();
                    parsed_company_svTable = new ArrayList<>();
                    amount_svTable = new ArrayList<>();
                    rankTable = new ArrayList<>();
                    expandableListDetail = new HashMap<>();
                    // Each matching index re-adds its row through fillData2, so position a in
                    // listOfPosition becomes group a and entry a of every shown list.
                    for(int a = 0;a<listOfPosition.size();a++){
                        fillData2(title.get(listOfPosition.get(a)),amountTable.get(listOfPosition.get(a)),rankingTable.get(listOfPosition.get(a)),requirementTable.get(listOfPosition.get(a)),achievedTable.get(listOfPosition.get(a)), scheduledPaymentTable.get(listOfPosition.get(a)),statusTable.get(listOfPosition.get(a)),realPaymentTimeTable.get(listOfPosition.get(a)),parsed_sv.get(listOfPosition.get(a)),qualified_member.get(listOfPosition.get(a)),total_pair.get(listOfPosition.get(a)),parsed_total_pair.get(listOfPosition.get(a)),parsed_company_sv.get(listOfPosition.get(a)));
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    // The adapter receives the shown titles, so group i is shown-list entry i used
                    // by the click handler.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                }catch(Exception e){
                    Log.d("asd", "onClick: "+e);
                    Toast.makeText(getActivity(),"Invalid date",Toast.LENGTH_LONG).show();
                }
            }
        });
        // Toggles the filter panel and keeps the label text in step with its visibility.
        show_hide_filter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (advanced_search_layout.getVisibility() == View.VISIBLE) {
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
     * Attaches date pickers to both inputs. Each input gets a focus listener, which opens the
     * picker when the field gains focus, and a click listener, which opens it for taps while the
     * field already has focus; the error is cleared on every focus change and click.
     */
    public void birthOfDateClick(){
        input_from_date .setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean b) {
                input_from_date.setError(null);
                if (b) {
                    // The picker opens on today's date from the device clock, not on the date
                    // already in the field.
                    final Calendar cldr = Calendar.getInstance();
                    int day = cldr.get(Calendar.DAY_OF_MONTH);
                    int month = cldr.get(Calendar.MONTH);
                    int year = cldr.get(Calendar.YEAR);
                    // date picker dialog
                    datePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // monthOfYear is zero-based, hence the +1; month and day are
                                    // written without zero padding.
                                    input_from_date.setText(year+ "-" +(monthOfYear + 1) + "-" +dayOfMonth);
                                }
                            }, year, month, day);
                    datePickerDialog.show();
                }
            }
        });
        input_from_date.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                input_from_date.setError(null);
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                input_from_date.setText(year+ "-" +(monthOfYear + 1) + "-" +dayOfMonth);
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });
        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean b) {
                input_to_date.setError(null);
                if (b) {
                    final Calendar cldr = Calendar.getInstance();
                    int day = cldr.get(Calendar.DAY_OF_MONTH);
                    int month = cldr.get(Calendar.MONTH);
                    int year = cldr.get(Calendar.YEAR);
                    // date picker dialog
                    datePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // Same format as the from field, so both inputs parse with the
                                    // yyyy-MM-dd pattern in the search handler.
                                    input_to_date.setText(year+ "-" +(monthOfYear + 1) + "-" +dayOfMonth);
                                }
                            }, year, month, day);
                    datePickerDialog.show();
                }
            }
        });
        input_to_date.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                input_to_date.setError(null);
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);

                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                input_to_date.setText(year+ "-" +(monthOfYear + 1) + "-" +dayOfMonth);
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Reads each Sender reply. flag selects the step: step 0 takes the token and sends the data
     * request, step 1 fills the list from the data reply.
     */
    @Override
    public void processFinish(String s) {
        // A reply can arrive after the fragment has been detached; with no activity the
        // getActivity()-based calls below would fail, so the reply is dropped.
        if (getActivity() == null) return;
        if (flag==0){
            try {
                JSONObject jsonObject = new JSONObject(s);
                // A reply without "token" throws here; the catch shows the message, and the data
                // request is never sent.
                token = jsonObject.getString("token");

                String[] key = new String[100];
                String[] value = new String[100];
                key[0] = "username";
                key[1] = "token";
                value[0] = username;
                value[1] = token;
                // Sends username and token to prefix + "v1/leadershipBonus"; for example prefix
                // "base/" gives "base/v1/leadershipBonus". Its reply comes back to this method
                // with flag already set to 1.
                callSender(prefix+"v1/leadershipBonus",2,key,value);
            }catch (Exception e){
                Log.d("exception 0000",e.toString());
                Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
            // flag is set after the try, so it moves to 1 even when the token step failed.
            flag=1;
        }else if (flag==1){
            // The dialog is dismissed at the end of this branch whether parsing succeeded or
            // threw, because the dismiss call sits outside the try.
            final ProgressDialog mProgressDialog;
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("Loading");
            mProgressDialog.setMessage("Fetching data from server...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            try {
                JSONObject jsonObject = new JSONObject(s);
                TextView total_txt = getActivity().findViewById(R.id.total);
                // "total" is written before any row is parsed, so it stays on screen even if a
                // later step throws.
                total_txt.setText(jsonObject.getString("total"));

                // today_date is parsed and re-formatted as yyyy-MM-dd, then written to both inputs
                // so the date filter starts as a one-day range on that date. A value that does not
                // parse throws here and no rows are loaded.
                String tanggalsatu = jsonObject.getString("today_date");
                SimpleDateFormat tanggalsatu_simpledate = new SimpleDateFormat("yyyy-MM-dd");
                Date stringToDate = tanggalsatu_simpledate.parse(tanggalsatu);
                String dateNowJam = tanggalsatu_simpledate.format(stringToDate);
                input_from_date.setText(dateNowJam);
                input_to_date.setText(dateNowJam);
                // optJSONArray returns null when "leaderships" is missing or is not an array,
                // which selects the placeholder branch below.
                JSONArray ja = jsonObject.optJSONArray("leaderships");
                if(ja!=null){
                    expandableListDetail = new HashMap<>();
                    // x numbers rows from 1 in reply order. Each title is "x. " plus
                    // scheduled_payment_time, so the third row's title starts with "3. ", and
                    // titles stay distinct map keys even when rows share a payment date.
                    int x = 1;
                    // A missing key in any entry makes getString throw. The loop stops, the catch
                    // logs it and shows its message, and rows appended before the failure stay in
                    // the lists.
                    for(int i=0;i<ja.length();i++){
                        JSONObject objectedSponsor = ja.getJSONObject(i);
                        // "ranking" must be a nested object; its "name" becomes the row's
                        // Affiliate Ranking value.
                        JSONObject b = objectedSponsor.getJSONObject("ranking");;
                        String name = b.getString("name");
                        Log.d("ldr", "processFinish: "+name);
                        //fill data first
                        fillData(x+". "+objectedSponsor.getString("scheduled_payment_time"),objectedSponsor.getString("amount"),name,objectedSponsor.getString("requirement_name"),objectedSponsor.getString("achieved_time"), objectedSponsor.getString("scheduled_payment_time"),objectedSponsor.getString("status"),objectedSponsor.getString("real_payment_time"),objectedSponsor.getString("parsed_sv"),objectedSponsor.getString("qualified_member"),objectedSponsor.getString("total_pair"),objectedSponsor.getString("parsed_total_pair"),objectedSponsor.getString("parsed_company_sv"));;
                        x++;
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // The full title list equals the shown title list at this point, since
                    // fillData appends to both for every row.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }else{
                    expandableListDetail = new HashMap<>();
                    for(int i=0;i<1;i++){
                        // Adds one placeholder row titled "EMPTY1" with every field "No Data". It
                        // goes through fillData, so it also enters the full and shown lists: a
                        // text search for "no data" matches it, and a date search fails to parse
                        // it and shows "Invalid date".
                        fillData("EMPTY"+1,"No Data","No Data", "No Data","No Data", "No Data","No Data", "No Data","No Data","No Data","No Data","No Data","No Data");;
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }catch (Exception e){
                Log.d("exception 1",e.toString());
                Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
            mProgressDialog.dismiss();
        }
    }

    /**
     * Starts another Sender for url, passing count with the arrays; its reply is handled by
     * processFinish.
     */
    public void callSender( String url, int count, String[] key, String[] value){
        new Sender(getActivity(),url,count,key,value, this).execute();
    }

    /**
     * Records one loaded row. It builds the row's child lines, stores them under title, and
     * appends the row to every full list and every shown list, so the new index is the same in
     * each.
     */
    public void fillData(String title, String amount,String Ranking,String Requirements_Ranking, String Achieved_Date, String Scheduled_Payment_Date, String Status, String Actual_Payment_time,String parsed_sv,String qualified_member,String total_pair,String parsed_total_pair,String parsed_company_sv){
        List<String> list1 = new ArrayList<>();
        list1.add("Amount#"+amount);
        list1.add("Affiliate Ranking#"+Ranking);
        list1.add("Qualified Ranking#"+Requirements_Ranking);
        list1.add("Achieved Date#"+Achieved_Date);
        list1.add("Scheduled Payment Date#"+Scheduled_Payment_Date);
        list1.add("Status#"+Status);
        // Child lines use the "Label#value" form. A payment time of "-" leaves out the Actual
        // Payment Time line, giving six lines instead of seven.
        if(!Actual_Payment_time.equals("-")) list1.add("Actual Payment Time#"+Actual_Payment_time);
        // A repeated title would replace the earlier row's child lines while the lists keep both
        // entries.
        expandableListDetail.put(title, list1);

        amountTable.add(amount);
        rankingTable.add(Ranking);
        requirementTable.add(Requirements_Ranking);
        achievedTable.add(Achieved_Date);
        scheduledPaymentTable.add(Scheduled_Payment_Date);
        statusTable.add(Status);
        realPaymentTimeTable.add(Actual_Payment_time);

        this.title.add(title);
        usernameTableSearch.add(title);

        this.parsed_sv.add(parsed_sv);
        this.qualified_member.add(qualified_member);
        this.total_pair.add(total_pair);
        this.parsed_total_pair.add(parsed_total_pair);
        this.parsed_company_sv.add(parsed_company_sv);
        // amount_sv and rank copy amount and Ranking, the values the detail screen later receives
        // as "amount" and "rank".
        this.amount_sv.add(amount);
        this.rank.add(Ranking);

        parsed_svTable.add(parsed_sv);
        qualified_memberTable.add(qualified_member);
        total_pairTable.add(total_pair);
        parsed_total_pairTable.add(parsed_total_pair);
        parsed_company_svTable.add(parsed_company_sv);
        amount_svTable.add(amount);
        rankTable.add(Ranking);
    }

    /**
     * Re-adds an already loaded row for display only: it builds the same child lines and map entry
     * as fillData but appends only to the shown lists. Callers reset the map and shown lists
     * first, then call it once per selected index in order.
     */
    public void fillData2(String title, String amount,String Ranking,String Requirements_Ranking, String Achieved_Date, String Scheduled_Payment_Date, String Status, String Actual_Payment_time,String parsed_sv,String qualified_member,String total_pair,String parsed_total_pair,String parsed_company_sv){
        List<String> list1 = new ArrayList<>();
        list1.add("Amount#"+amount);
        list1.add("Affiliate Ranking#"+Ranking);
        list1.add("Qualified Ranking#"+Requirements_Ranking);
        list1.add("Achieved Date#"+Achieved_Date);
        list1.add("Scheduled Payment Date#"+Scheduled_Payment_Date);
        list1.add("Status#"+Status);
        if(!Actual_Payment_time.equals("-")) list1.add("Actual Payment Time#"+Actual_Payment_time);
        expandableListDetail.put(title, list1);
        usernameTableSearch.add(title);

        parsed_svTable.add(parsed_sv);
        qualified_memberTable.add(qualified_member);
        total_pairTable.add(total_pair);
        parsed_total_pairTable.add(parsed_total_pair);
        parsed_company_svTable.add(parsed_company_sv);
        amount_svTable.add(amount);
        rankTable.add(Ranking);
    }
    /**
     * Rebuilds the display from rows whose achieved date, amount, ranking, requirement, scheduled
     * date, status or actual payment time contains query, ignoring case. The else-if chain adds
     * each index at most once, in original order. Titles and the parsed fields are not searched,
     * and an empty query matches every row because contains("") is true.
     */
    public void filterData(String query) {
        List<Integer> listOfPosition = new ArrayList<>();
        usernameTableSearch = new ArrayList<>();
        parsed_svTable = new ArrayList<>();
        qualified_memberTable = new ArrayList<>();
        total_pairTable = new ArrayList<>();
        parsed_total_pairTable = new ArrayList<>();
        parsed_company_svTable = new ArrayList<>();
        amount_svTable = new ArrayList<>();
        rankTable = new ArrayList<>();
        // Reads the full lists, so a second search is not narrowed by the first; each one starts
        // from all loaded rows.
        for(int i =0; i<achievedTable.size();i++){
            if (achievedTable.get(i).toLowerCase().contains(query.toLowerCase())){
                listOfPosition.add(i);
            }else if (amountTable.get(i).toLowerCase().contains(query.toLowerCase())){
                listOfPosition.add(i);
            }else if(rankingTable.get(i).toLowerCase().contains(query.toLowerCase())){
                listOfPosition.add(i);
            }else if(requirementTable.get(i).toLowerCase().contains(query.toLowerCase())){
                listOfPosition.add(i);
            }else if(scheduledPaymentTable.get(i).toLowerCase().contains(query.toLowerCase())){
                listOfPosition.add(i);
            }else if(statusTable.get(i).toLowerCase().contains(query.toLowerCase())){
                listOfPosition.add(i);
            }else if(realPaymentTimeTable.get(i).toLowerCase().contains(query.toLowerCase())){
                listOfPosition.add(i);
            }

        }

        // The map is reset before refilling; fillData2 then appends matches to the emptied shown
        // lists, so position a in listOfPosition becomes group a.
        expandableListDetail = new HashMap<>();
        for(int a = 0;a<listOfPosition.size();a++){
            fillData2(title.get(listOfPosition.get(a)),amountTable.get(listOfPosition.get(a)),rankingTable.get(listOfPosition.get(a)),requirementTable.get(listOfPosition.get(a)),achievedTable.get(listOfPosition.get(a)), scheduledPaymentTable.get(listOfPosition.get(a)),statusTable.get(listOfPosition.get(a)),realPaymentTimeTable.get(listOfPosition.get(a)),parsed_sv.get(listOfPosition.get(a)),qualified_member.get(listOfPosition.get(a)),total_pair.get(listOfPosition.get(a)),parsed_total_pair.get(listOfPosition.get(a)),parsed_company_sv.get(listOfPosition.get(a)));
        }
        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        // Passing the shown titles keeps group positions aligned with the shown lists read on
        // child click.
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }

}
