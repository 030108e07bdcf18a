/*
 * Shows a list of director investment fund entries fetched from a server, with a text search and a
 * date-range filter over them. On creation the fragment posts an email and password pair.
 * processFinish reads the token from that reply and sends a second request carrying the username
 * and token, using flag to tell the two replies apart. Each returned director goes through
 * fillData into index-aligned master, unfiltered and working lists. Search, clearing the search
 * and the date filter rebuild the working lists and the group map through fillData2 and then
 * install a new adapter. A child tap reads the working lists at the group position and opens
 * DirectorInvestmentFundActivity with those values.
 */
package id.compro.compass.Commisions.DirectorInvestmentFund;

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
 * Implements Sender.AsyncR so that both network replies, the token and then the data, come back
 * through processFinish.
 */
public class FragmentDirectorInvestmentFund extends Fragment implements Sender.AsyncR {

    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    /**
     * Maps each group title to its two child rows. Every rebuild replaces it with a fresh map
     * before refilling it.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();

    //for search
    SearchView sv;
    /**
     * Master lists hold one entry per director in response order, and only fillData appends to
     * them. typeTable holds the amount, placementTable the requirement name and
     * scheduledPaymentDate the achieved time, as processFinish passes them.
     */
    ArrayList<String> typeTable;
    ArrayList<String> rankingTable;
    ArrayList<String> placementTable;
    ArrayList<String> scheduledPaymentDate;
    ArrayList<String> provinceTable;
    ArrayList<String> cityTable;
    ArrayList<String> fullnameTable;
    ArrayList<String> dateTable;
    ArrayList<String> usernameTable;
    /**
     * Group titles of the filtered view, kept in the same order as the working *_table lists.
     */
    ArrayList<String> usernameTableSearch;

    //advanced search
    Button advanced_search_button;
    TextView show_hide_filter;
    EditText input_from_date;
    EditText input_to_date;
    LinearLayout advanced_search_layout;
    DatePickerDialog datePickerDialog;

    String urlAddress;
    /**
     * Parallel arrays of request field names and values. Only the first two slots are filled, and
     * the count 2 passed to Sender gives the number of pairs.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    String username;
    String prefix;
    /**
     * Holds 0 until the token reply is handled and 1 afterwards; processFinish uses it to decide
     * how to parse a reply.
     */
    int flag = 0;
    String token = "";

    /**
     * Unfiltered detail values, index-aligned with usernameTable. A search or filter uses them as
     * the source when it rebuilds the view.
     */
    ArrayList<String> parsed_sv;
    ArrayList<String> qualified_member;
    ArrayList<String> total_pair;
    ArrayList<String> parsed_company_sv;
    ArrayList<String> amount;

    /**
     * Working detail values for the rows currently displayed. A child tap indexes them by group
     * position, so they must be appended in the same order as the adapter's group titles.
     */
    ArrayList<String> parsed_sv_table;
    ArrayList<String> qualified_member_table;
    ArrayList<String> total_pair_table;
    ArrayList<String> parsed_company_sv_table;
    ArrayList<String> amount_table;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_director_investment_fund, container, false);
        // Requires an arguments bundle carrying url, username and prefix. The prefix is later
        // joined in front of "v1/DirectorInvestmentFund" to form the data request URL.
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");

        //Declaring Table for Filtering the Data
        usernameTable = new ArrayList<String>();
        fullnameTable = new ArrayList<String>();
        typeTable = new ArrayList<String>();
        rankingTable = new ArrayList<String>();
        provinceTable = new ArrayList<String>();
        cityTable = new ArrayList<String>();
        placementTable = new ArrayList<String>();
        dateTable = new ArrayList<String>();
        usernameTableSearch = new ArrayList<String>();
        scheduledPaymentDate = new ArrayList<String>();

        parsed_sv = new ArrayList<String>();
        qualified_member = new ArrayList<String>();
        total_pair = new ArrayList<String>();
        parsed_company_sv = new ArrayList<String>();
        amount = new ArrayList<String>();

        parsed_sv_table = new ArrayList<String>();
        qualified_member_table = new ArrayList<String>();
        total_pair_table = new ArrayList<String>();
        parsed_company_sv_table = new ArrayList<String>();
        amount_table= new ArrayList<String>();

        //connect variable to id
        show_hide_filter = (TextView) view.findViewById(R.id.show_hide_filter);
        input_from_date = (EditText) view.findViewById(R.id.input_from_date);
        input_to_date = (EditText) view.findViewById(R.id.input_to_date);
        advanced_search_layout = (LinearLayout) view.findViewById(R.id.advanced_search_layouts);
        advanced_search_button = (Button) view.findViewById(R.id.advanced_search_button);
        //end

        key[0] = "email";
        key[1] = "password";
        value[0] = "account@mail.example";
        value[1] = "password";
        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();

        //Searching
        sv = view.findViewById(R.id.searchView);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting runs the case-insensitive search. Returning false leaves SearchView's
                // own submit handling in place.
                filterData(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the box restores every director. The working lists are reset and
                // refilled from index 0 upward out of the master lists, so group position i again
                // lines up with entry i.
                if (s.matches("")) {
                    expandableListDetail = new HashMap<String, List<String>>();
                    parsed_sv_table = new ArrayList<String>();
                    qualified_member_table = new ArrayList<String>();
                    total_pair_table = new ArrayList<String>();
                    parsed_company_sv_table = new ArrayList<String>();
                    amount_table= new ArrayList<String>();

                    for (int i = 0; i < usernameTable.size(); i++) {
                        fillData2(usernameTable.get(i), typeTable.get(i), rankingTable.get(i), placementTable.get(i),scheduledPaymentDate.get(i),
                                parsed_sv.get(i), qualified_member.get(i), total_pair.get(i), parsed_company_sv.get(i));
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    // Passes usernameTable, in response order, as the group titles rather than a
                    // sorted key list, so that positions match the working lists.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTable, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                }
                return false;
            }
        });
        //end

        //Expandable List View
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        // Until the server data arrives, the list shows the sorted titles from
        // SponsorAffiliateDataList.getData(). processFinish later replaces the adapter.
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
                // The working lists stay empty until the data reply is parsed. This guard makes
                // taps on the initial entries, or on positions past the filled rows, do nothing
                // instead of throwing.
                if (groupPosition >= amount_table.size()) return false;
                Log.d("clc", "onChildClick: "+amount_table.get(groupPosition));
                // The detail screen receives five values by extra key. The "parsed_total_pair"
                // extra carries the total_pair value.
                Intent i = new Intent(getActivity(), DirectorInvestmentFundActivity.class);
                i.putExtra("parsed_sv", parsed_sv_table.get(groupPosition));
                i.putExtra("qualified_member", qualified_member_table.get(groupPosition));
                i.putExtra("parsed_total_pair", total_pair_table.get(groupPosition));
                i.putExtra("parsed_company_sv", parsed_company_sv_table.get(groupPosition));
                i.putExtra("amount", amount_table.get(groupPosition));
                startActivity(i);
                return false;
            }
        });
         //end

        //Advanced Filter
        birthOfDateClick();
        buttonClickFunction();

        return view;
    }

    //advanced filter
    public void buttonClickFunction() {
        // Keeps only directors whose scheduledPaymentDate lies within the from/to range, counting
        // both end days.
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are parsed as yyyy-MM-dd. Lenient parsing accepts the unpadded month
                // and day the pickers write, so a pick of March 5 ends in "-3-5" and still parses.
                String fromDate = input_from_date.getText().toString();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String toDate = input_to_date.getText().toString();
                SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date endDate = dtf.parse(toDate);
                    Date startDate = dateFormat.parse(fromDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(startDate);
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(endDate);
                    // Widening the range by one day on each side turns the strict after/before
                    // checks into an inclusive range. With start and end both on day D, the check
                    // D-1 < D < D+1 holds, so entries dated D pass.
                    cal.add(Calendar.DATE, -1);
                    cal2.add(Calendar.DATE, 1);

                    ArrayList<Integer> temp = new ArrayList<Integer>();
                    String scheduledDate = "";

                    for (int i = 0; i < scheduledPaymentDate.size(); i++) {
                        scheduledDate = scheduledPaymentDate.get(i);
                        // Only the leading yyyy-MM-dd part is read. An achieved time that carries
                        // a trailing clock part therefore counts as midnight of its day.
                        Date scheduled = new SimpleDateFormat("yyyy-MM-dd").parse(scheduledDate);
                        if (scheduled.after(cal.getTime()) && scheduled.before(cal2.getTime())) {
                            temp.add(i);
                        }
                    }

                    // The lists are reset only after every date has parsed. A bad date therefore
                    // leaves the current view unchanged and only shows the toast.
                    usernameTableSearch = new ArrayList<String>();
                    parsed_sv_table = new ArrayList<String>();
                    qualified_member_table = new ArrayList<String>();
                    total_pair_table = new ArrayList<String>();
                    parsed_company_sv_table = new ArrayList<String>();
                    amount_table= new ArrayList<String>();

                    expandableListDetail = new HashMap<String, List<String>>();

                    for (int i = 0; i < temp.size(); i++) {
                        fillData2(usernameTable.get(temp.get(i)), typeTable.get(temp.get(i)), rankingTable.get(temp.get(i)),
                                placementTable.get(temp.get(i)),scheduledPaymentDate.get(temp.get(i)),
                                parsed_sv.get(temp.get(i)), qualified_member.get(temp.get(i)), total_pair.get(temp.get(i)),
                                parsed_company_sv.get(temp.get(i)));
                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);


                } catch (Exception e) {
                    // An empty field, unparseable text or an unreadable stored date all end up
                    // here.
                    Log.d("asd", "onClick: "+e );
                    Toast.makeText(getActivity(), "Invalid date", Toast.LENGTH_LONG).show();
                }
            }
        });

        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the advanced filter panel and switches the label text to match.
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
     * Each date field opens a DatePickerDialog preset to today, both when it gains focus and when
     * it is clicked. The click listener covers taps on a field that already has focus, since those
     * do not change focus.
     */
    public void birthOfDateClick() {
        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears any error marker on the field before a new date is picked.
                input_from_date.setError(null);
                if (hasFocus) {
                    // Get Current Date
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);


                    datePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // DatePicker months are zero-based, hence the +1. Month and
                                    // day are written without zero padding.
                                    input_from_date.setText(year + "-"
                                            + (monthOfYear + 1) + "-" + dayOfMonth);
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
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);


                // Launch Date Picker Dialog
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

        // The same pair of listeners for the end date, writing into input_to_date.
        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input_to_date.setError(null);
                if (hasFocus) {
                    // Get Current Date
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);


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

        input_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_to_date.setError(null);
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);


                // Launch Date Picker Dialog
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
    //end

    @Override
    public void processFinish(String output) {
        // A reply can arrive after the fragment has been detached. With no activity there is
        // nothing to update and no context for a toast.
        if (getActivity() == null) return;
        if (flag == 0) {
            try {
                // Login reply: the token is stored in the field and sent with the username to the
                // data endpoint. The local key and value arrays hide the fields of the same names.
                JSONObject json = new JSONObject(output);
                token = json.getString("token");
                String[] key = new String[100];
                String[] value = new String[100];
                key[0] = "username";
                key[1] = "token";
                value[0] = username;
                value[1] = token;
                callSender(prefix+"v1/DirectorInvestmentFund", 2, key, value);
            } catch (Exception e) {
                Log.d("exception 0000", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // flag becomes 1 even if parsing failed, so the next reply through this callback is
            // treated as the data reply.
            flag = 1;
        } else if (flag == 1) {
            final ProgressDialog progressDialog;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Fetching data from server...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                JSONObject json = new JSONObject(output);
                TextView total = (TextView) getActivity().findViewById(R.id.total);
                // The "total" string is shown as-is in the total TextView.
                total.setText(json.getString("total"));

                // today_date is parsed and reformatted to yyyy-MM-dd, and both date fields start
                // on that day. Pressing the filter without edits then shows only that day's
                // entries.
                String businessDate = json.getString("today_date");
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                String dt1 = format1.format(format1.parse(businessDate));
                input_from_date.setText(dt1);
                input_to_date.setText(dt1);

                // optJSONArray returns null when "directors" is missing or is not an array, and
                // that case selects the placeholder branch below.
                JSONArray member_investment_fund = json.optJSONArray("directors");
                if(member_investment_fund!=null){
                    expandableListDetail = new HashMap<String, List<String>>();
                    int x = 1;
                    for (int i = 0; i < member_investment_fund.length(); i++) {
                        JSONObject reader = member_investment_fund.getJSONObject(i);
                        String parsed_sv = reader.getString("parsed_sv");
                        String qualified_member = reader.getString("qualified_member");
                        String parsed_total_pair = reader.getString("total_pair");
                        String parsed_company_sv = reader.getString("parsed_company_sv");
                        JSONObject ranking = reader.getJSONObject("ranking");
                        String ranking_name = ranking.getString("name");
                        // Titles are numbered from 1 in response order, so the third entry becomes
                        // "3. " plus its achieved time. The number keeps map keys distinct when
                        // two entries share an achieved time.
                        String name = String.valueOf(x) + ". " + reader.getString("achieved_time");

                        // The argument order decides which master list gets each field.
                        // requirement_name becomes the placement value, and achieved_time becomes
                        // the scheduled date that the date filter checks.
                        fillData(name,reader.getString("amount"),ranking_name, reader.getString("requirement_name"),reader.getString("achieved_time"),
                                parsed_sv, qualified_member,
                                parsed_total_pair, parsed_company_sv);
                        x++;

                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // The adapter again receives usernameTable in response order; the sorted
                    // expandableListTitle is not what the groups follow.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTable, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                }else{
                    // With no directors array, one "EMPTY1" row filled with "No Data" is shown.
                    // Because it goes through fillData, it is also stored in the master lists and
                    // takes part in searches.
                    expandableListDetail = new HashMap<String, List<String>>();
                    for (int i = 0; i < 1; i++) {
                        fillData("EMPTY1","No Data",
                                "No Data", "No Data","No Data",
                                "No Data","No Data",
                                "No Data","No Data");

                    }

                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            } catch (Exception e) {
                Log.d("exception 1", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed after the try block, whether parsing succeeded or not.
            progressDialog.dismiss();
        }
    }

    /**
     * Starts a request whose reply comes back to this fragment's processFinish, using the current
     * activity as context.
     */
    public void callSender(String url, int count, String[] key, String[] value) {
        new Sender(getActivity(), url, count, key, value, this).execute();
    }

    //FOR CLICK DISPLAY DETAILS
    public void fillData(String username, String amount, String ranking, String placement, String scheduledPaymentDate,
                         String parsed_sv, String qualified_member,String total_pair, String parsed_company_sv) {
        // Appends one director everywhere at once. It stores two child rows, label and value
        // joined by '#', in the map under the director's title. It then adds one entry to each
        // master, working and unfiltered list, so that a single index refers to the same director
        // in all of them.
        List<String> office = new ArrayList<String>();
        office.add("Amount" + "#" + amount);
        office.add("Affiliate Ranking" + "#" + ranking);
        expandableListDetail.put(username, office);

        //Store in table
        this.usernameTable.add(username);
        this.typeTable.add(amount);
        this.rankingTable.add(ranking);
        this.placementTable.add(placement);
        this.scheduledPaymentDate.add(scheduledPaymentDate);

        this.parsed_sv_table.add(parsed_sv);
        this.qualified_member_table.add(qualified_member);
        this.total_pair_table.add(total_pair);
        this.parsed_company_sv_table.add(parsed_company_sv);
        this.amount_table.add(amount);

        this.parsed_sv.add(parsed_sv);
        this.qualified_member.add(qualified_member);
        this.total_pair.add(total_pair);
        this.parsed_company_sv.add(parsed_company_sv);
        this.amount.add(amount);
    }
    //end

    //FOR SEARCH
    public void fillData2(String username, String amount, String ranking, String placement,
                          String scheduledPaymentDate,String parsed_sv, String qualified_member,
                          String total_pair, String parsed_company_sv) {
        // Like fillData, but it writes only the map, usernameTableSearch and the working lists.
        // The master and unfiltered lists stay intact so later searches start from the full data.
        List<String> office = new ArrayList<String>();
        office.add("Amount" + "#" + amount);
        office.add("Affiliate Ranking" + "#" + ranking);
        expandableListDetail.put(username, office);

        this.usernameTableSearch.add(username);

        this.parsed_sv_table.add(parsed_sv);
        this.qualified_member_table.add(qualified_member);
        this.total_pair_table.add(total_pair);
        this.parsed_company_sv_table.add(parsed_company_sv);
        this.amount_table.add(amount);

    }

    /**
     * Matches the text case-insensitively as a substring of the title, amount, ranking or
     * requirement name. Query "ab" matches a ranking "xAbz", and an empty query matches every
     * entry.
     */
    public void filterData(String text) {
        ArrayList<Integer> temp = new ArrayList<Integer>();
        String compare;

        usernameTableSearch = new ArrayList<String>();
        parsed_sv_table = new ArrayList<String>();
        qualified_member_table = new ArrayList<String>();
        total_pair_table = new ArrayList<String>();
        parsed_company_sv_table = new ArrayList<String>();
        amount_table= new ArrayList<String>();

        for (int i = 0; i < usernameTable.size(); i++) {
            compare = usernameTable.get(i);
            // The nested else chain stops at the first field that matches, so each index is
            // recorded at most once even if several fields contain the text.
            if (compare.toLowerCase().contains(text.toLowerCase())) {
                temp.add(i);
            } else {
                compare = typeTable.get(i);
                if (compare.toLowerCase().contains(text.toLowerCase())) {
                    temp.add(i);
                } else {
                    compare = rankingTable.get(i);
                    if (compare.toLowerCase().contains(text.toLowerCase())) {
                        temp.add(i);
                    } else {
                        compare = placementTable.get(i);
                        if (compare.toLowerCase().contains(text.toLowerCase())) {
                            temp.add(i);
                        }
                    }
                }
            }
        }

        // The view is rebuilt from the matching indexes in ascending order, keeping
        // usernameTableSearch and the working lists aligned for child taps.
        expandableListDetail = new HashMap<String, List<String>>();

        for (int i = 0; i < temp.size(); i++) {
            fillData2(usernameTable.get(temp.get(i)), typeTable.get(temp.get(i)), rankingTable.get(temp.get(i)),
                    placementTable.get(temp.get(i)),scheduledPaymentDate.get(temp.get(i)),parsed_sv.get(temp.get(i)),qualified_member.get(temp.get(i)),
                    total_pair.get(temp.get(i)),parsed_company_sv.get(temp.get(i)));
        }

        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        // The filtered titles in usernameTableSearch become the groups, in the same order the
        // working lists were filled.
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }
    //END TO DISPLAY DETAILS
}
