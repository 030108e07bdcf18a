/*
 * Shows a member's product commission records in an expandable list, fetched by two chained
 * requests: a login whose reply carries a token, then a commission request sent with the username
 * and that token. Each reply reaches processFinish, which uses the flag field to tell the first
 * reply from the second. The second reply goes through fillData, which fills three kinds of
 * parallel lists: per-field source lists kept for searching, detail lists kept for the detail
 * screen, and *_table lists that mirror the groups currently shown. Text search, the date-range
 * filter and clearing the search each rebuild the map and the *_table lists through fillData2 and
 * install a new adapter. Tapping a child row opens CommissionProductActivity with the values at
 * that group's position.
 */
package id.compro.compass.Commisions.CommisionProduct;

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

import java.text.DateFormat;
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
 * Implements the Sender callback, so the reply of every request started here comes back through
 * processFinish.
 */
public class FragmentCommisionProduct extends Fragment implements Sender.AsyncR {

    SearchView sv;
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    List<String> expandableListTitle;
    /**
     * Maps a group title to its child rows. Each rebuild replaces it with a new map rather than
     * clearing it, and passes it to the adapter built beside it.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<>();
    String urlAddress;
    String username;
    String prefix;
    EditText input_from_date, input_to_date;
    DatePickerDialog datePickerDialog;
    TextView show_hide_filter;
    Button advanced_search_button;
    LinearLayout advanced_search_layout;
    /**
     * Request fields for the login call. Only slots 0 and 1 are filled, and 2 is passed to Sender
     * along with them.
     */
    String value[] = new String[100];
    String key[] = new String[100];
    /**
     * 0 until the first reply is handled, then 1. It is set to 1 even when reading the login reply
     * fails, so any later reply goes to the commission branch.
     */
    int flag = 0;
    /**
     * Read from the login reply and sent with the commission request.
     */
    String token = "";

    /**
     * Source lists hold one entry per commission record, in server order. Only fillData appends to
     * them, and the filters read them by index without changing them.
     */
    ArrayList<String> personalAmmountTable;
    ArrayList<String> sponsorAmmountTable;
    ArrayList<String> amountTable;
    ArrayList<String> qualifiedRankingTable;
    ArrayList<String> achievedDateTable;
    ArrayList<String> scheduledPaymentDate;
    ArrayList<String> paymentStatusTable;
    ArrayList<String> actualPaymentTypeTable;
    ArrayList<String> usernameTableSearch;

    /**
     * title holds each group's label and the other lists hold the values passed to the detail
     * screen. Like the lists above, they share one index per record.
     */
    ArrayList<String> title,parsed_pooled_bv, qualified_member, parsed_amount, rank, personal_amount, sponsor_amount;
    /**
     * The *_table lists mirror the groups currently shown, index for index. fillData appends to
     * them during the first load, and every rebuild swaps in new lists and refills them through
     * fillData2.
     */
    ArrayList<String> parsed_pooled_bv_table, qualified_member_table, parsed_amount_table, rank_table, personal_amount_table, sponsor_amount_table;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_commision_product, container, false);
        // The arguments must carry url, username and prefix. The login request goes to url, and
        // the commission request goes to prefix plus a path.
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");

        // Created before any request so fillData can append to them. Every filter indexes all of
        // these lists with the same positions, so they must stay equal in length.
        personalAmmountTable = new ArrayList<>();
        sponsorAmmountTable = new ArrayList<>();
        amountTable = new ArrayList<>();
        qualifiedRankingTable = new ArrayList<>();
        achievedDateTable = new ArrayList<>();
        scheduledPaymentDate = new ArrayList<>();
        paymentStatusTable = new ArrayList<>();
        actualPaymentTypeTable = new ArrayList<>();
        usernameTableSearch = new ArrayList<>();

        title = new ArrayList<>();
        parsed_pooled_bv = new ArrayList<>();
        qualified_member = new ArrayList<>();
        parsed_amount = new ArrayList<>();
        rank = new ArrayList<>();
        personal_amount = new ArrayList<>();
        sponsor_amount = new ArrayList<>();

        parsed_pooled_bv_table = new ArrayList<>();
        qualified_member_table = new ArrayList<>();
        parsed_amount_table = new ArrayList<>();
        rank_table = new ArrayList<>();
        personal_amount_table = new ArrayList<>();
        sponsor_amount_table = new ArrayList<>();


        show_hide_filter = rootView.findViewById(R.id.show_hide_filter);
        input_from_date = rootView.findViewById(R.id.input_from_date);
        input_to_date = rootView.findViewById(R.id.input_to_date);
        advanced_search_layout = rootView.findViewById(R.id.advanced_search_layouts);
        advanced_search_button = rootView.findViewById(R.id.advanced_search_button);

        key[0]  = "email";
        key[1]  = "password";
        value[0]  = "member@mail.example";
        value[1]  = "PASSWORD_PLACEHOLDER";
        // Starts the login request. Its reply arrives in processFinish while flag is still 0.
        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();

        sv = rootView.findViewById(R.id.searchView);

        sv.requestFocus();
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Only a submit runs the text filter. Returning false leaves the SearchView's own
                // submit handling in place.
                filterData(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                /**
                 * THIS IS TO RESETTING THE EXPANDABLELISTVIEW
                 */
                if(s.matches("")) {
                    // Only an emptied query causes a rebuild. Other typed text leaves the list
                    // alone until it is submitted.
                    expandableListDetail = new HashMap<>();

                    parsed_pooled_bv_table = new ArrayList<>();
                    qualified_member_table = new ArrayList<>();
                    parsed_amount_table = new ArrayList<>();
                    rank_table = new ArrayList<>();
                    personal_amount_table = new ArrayList<>();
                    sponsor_amount_table = new ArrayList<>();


                    // Re-adds every stored record in server order, so the *_table lists again line
                    // up with the full title list handed to the adapter below.
                    for(int i=0; i<personalAmmountTable.size(); i++) {
                        fillData2(title.get(i), personalAmmountTable.get(i), sponsorAmmountTable.get(i),
                                amountTable.get(i), qualifiedRankingTable.get(i),
                                achievedDateTable.get(i), scheduledPaymentDate.get(i), actualPaymentTypeTable.get(i), paymentStatusTable.get(i),
                                parsed_pooled_bv.get(i), qualified_member.get(i), parsed_amount.get(i), rank.get(i), personal_amount.get(i));
                    }
                    // Looked up through the activity rather than rootView, so this needs the
                    // fragment to be attached.
                    expandableListView = getActivity().findViewById(R.id.expandableListView);

                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());

                    // The groups come from title, in server order, which matches the refilled
                    // *_table lists.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

                return false;
            }
        });

        // Initial list content until the server data arrives
        expandableListView = rootView.findViewById(R.id.expandableListView);
        // Group titles are shown sorted here. No *_table entries exist yet, and the child-click
        // guard relies on that.
        expandableListDetail = SponsorAffiliateDataList.getData();
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        Collections.sort(expandableListTitle);
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

        // The expand and collapse handlers do nothing.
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

                // groupPosition indexes the *_table lists, so they must stay in the same order as
                // the group list given to the current adapter. Each rebuild (full list, text
                // search, date filter) refills them together with that list. Before the reply
                // they are empty.
                if(groupPosition >= qualified_member_table.size())
                    return false;
                // Each extra is the entry for the tapped group. The child position is ignored, so
                // any row under a group opens the same record.
                Intent intent = new Intent(getActivity(), CommissionProductActivity.class);
                intent.putExtra("qualified_member", qualified_member_table.get(groupPosition));
                intent.putExtra("parsed_pooled_bv", parsed_pooled_bv_table.get(groupPosition));
                intent.putExtra("amount", parsed_amount_table.get(groupPosition));
                intent.putExtra("rank", rank_table.get(groupPosition));
                intent.putExtra("personal_amount", personal_amount_table.get(groupPosition));
                intent.putExtra("sponsor_amount", sponsor_amount_table.get(groupPosition));
                startActivity(intent);

                return false;
            }
        });

        // Both must run after the views above are found, since they attach listeners to them.
        birthOfDateClick();
        buttonClickFunction();
        return  rootView;
    }

    /**
     * Wires the advanced filter button, which keeps records whose scheduled payment date falls in
     * the entered range, and the link that shows or hides the filter panel.
     */
    public void buttonClickFunction() {
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both fields hold text written by the date pickers or by processFinish. An empty
                // or unreadable field makes the parse throw, and the catch below only shows a
                // toast.
                String from_date = input_from_date.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                String to_date = input_to_date.getText().toString();
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date date2 = sdf2.parse(to_date);
                    Date date = sdf.parse(from_date);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(date2);

                    // Widening the range by one day on each side, then testing with strict after
                    // and before, keeps both end days. Example: from day 10 becomes midnight of
                    // day 9, and to day 12 becomes midnight of day 13. A record on day 10 parses
                    // to midnight of day 10, which is inside, and so is day 12, while day 13 is
                    // dropped.
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    calendar2.add(Calendar.DAY_OF_MONTH, 1);

                    ArrayList<Integer> valid = new ArrayList<>();

                    // Reset here. fillData2 adds each kept title to it, and that becomes the group
                    // list for the new adapter.
                    usernameTableSearch = new ArrayList<String>();

                    for(int i=0; i<scheduledPaymentDate.size(); i++) {
                        String temp = scheduledPaymentDate.get(i);
                        String pattern = "yyyy-MM-dd";
                        SimpleDateFormat sdf3 = new SimpleDateFormat(pattern);

                        // The parse reads only the leading yyyy-MM-dd part, so a time after the
                        // date does not change the day. One unreadable stored date throws and
                        // aborts the whole filter.
                        Date temp_date = sdf3.parse(temp);
                        if(temp_date.after(calendar.getTime()) && temp_date.before(calendar2.getTime())) {
                            // This list collects the indexes that fall inside the range. They
                            // keep server order, so the rebuilt *_table lists line up with
                            // usernameTableSearch.
                            valid.add(i);
                        }
                    }

                    // Replaced only once every stored date has parsed, so a failure above leaves
                    // them matching the list still shown.
                    parsed_pooled_bv_table = new ArrayList<>();
                    qualified_member_table = new ArrayList<>();
                    parsed_amount_table = new ArrayList<>();
                    rank_table = new ArrayList<>();
                    personal_amount_table = new ArrayList<>();
                    sponsor_amount_table = new ArrayList<>();

                    // A new map, so no key from the previous view lingers.
                    expandableListDetail = new HashMap<String, List<String>>();
                    for(int i=0; i<valid.size(); i++) {
                        fillData2(title.get(valid.get(i)), personalAmmountTable.get(valid.get(i)), sponsorAmmountTable.get(valid.get(i)),
                                amountTable.get(valid.get(i)), qualifiedRankingTable.get(valid.get(i)),
                                achievedDateTable.get(valid.get(i)), scheduledPaymentDate.get(valid.get(i)),
                                actualPaymentTypeTable.get(valid.get(i)), paymentStatusTable.get(valid.get(i)),
                                parsed_pooled_bv.get(valid.get(i)), qualified_member.get(valid.get(i)), parsed_amount.get(valid.get(i)),
                                rank.get(valid.get(i)), personal_amount.get(valid.get(i)));
                    }

                    expandableListView = getActivity().findViewById(R.id.expandableListView);

                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());

                    // The groups come from usernameTableSearch, which holds the kept titles in
                    // server order.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
                catch (Exception e) {
                    // Covers both bad input dates and bad stored dates. In either case the list
                    // stays as it was.
                    Log.d("asd", "onClick: " + e);
                    Toast.makeText(getActivity(), "Invalid date", Toast.LENGTH_LONG).show();
                }
            }
        });

        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            // Toggles the panel and relabels the link to match.
            if(advanced_search_layout.getVisibility() == View.VISIBLE) {
                advanced_search_layout.setVisibility(View.GONE);
                show_hide_filter.setText("Show Advanced Filter");
            }
            else {
                advanced_search_layout.setVisibility(View.VISIBLE);
                show_hide_filter.setText("Hide Advanced Filter");
            }

            }
        });
    }

    /**
     * Attaches date pickers to both range fields. Each picker opens when its field gains focus or
     * is clicked, and starts at today's date.
     */
    public void birthOfDateClick() {

        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Clears any error mark as soon as the user returns to the field.
                input_from_date.setError(null);

                if(hasFocus) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    // The chosen date is written back as year-month-day.
                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // DatePicker months start at 0, hence month + 1. Numbers are not
                            // zero-padded, so month 3 day 5 ends in -3-5, which the filter's
                            // yyyy-MM-dd parser still reads.
                            input_from_date.setText(year + "-" + (month + 1)+ "-" + day);
                        }
                    }, year, month, day);
                    datePickerDialog.show();

                }
            }
        });
        // A click also opens the picker, because a field that already has focus gets no new focus
        // event.
        input_from_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                input_from_date.setError(null);

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        input_from_date.setText(year + "-" + (month + 1)+ "-" + day);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });


        // Same two listeners as the from field, writing to the to field.
        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                input_to_date.setError(null);

                if(hasFocus) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            input_to_date.setText(year + "-" + (month + 1)+ "-" + day);
                        }
                    }, year, month, day);
                    datePickerDialog.show();

                }
            }
        });
        input_to_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                input_to_date.setError(null);

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        input_to_date.setText(year + "-" + (month + 1)+ "-" + day);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

    }

    /**
     * Handles both request replies in turn. With flag 0 it reads the token and sends the
     * commission request. With flag 1 it builds the list from the commission reply.
     */
    @Override
    public void processFinish(String output) {
        // A reply can arrive after the fragment is detached. Without an activity nothing below
        // could show views or toasts, so the reply is dropped.
        if(getActivity() == null)
            return;
        if(flag == 0) {
            try {
                JSONObject jObject = new JSONObject(output);
                token = jObject.getString("token");
                // These local arrays shadow the fields, so the login request's arrays keep their
                // contents.
                String value[] = new String[100];
                String key[] = new String[100];

                key[0]  = "username";
                key[1]  = "token";
                value[0]  = username;
                value[1]  = token;
                // The reply to this request is told apart by flag being 1, which is set after this
                // call.
                callSender(prefix + "v1/productCommision", 2, key, value);
            }
            catch(Exception e) {
                Log.d("exception 0000", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Set even when the token was missing, so no later reply is taken as a login reply.
            flag = 1;
        }
        else if(flag == 1){

            // The dialog cannot be cancelled. It is dismissed at the end whether parsing succeeds
            // or throws, because the catch does not rethrow.
            final ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setTitle("Loading");
            progress.setMessage("Fetching data from server...");
            progress.setCancelable(false);

            progress.show();
            try {
                JSONObject jObject = new JSONObject(output);
                TextView textView = getActivity().findViewById(R.id.total);
                textView.setText(jObject.getString("total"));

                // today_date seeds both range fields. Parsing and then formatting with the same
                // pattern pads the numbers, so a month written as 5 becomes 05.
                String temp = jObject.getString("today_date");
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = originalFormat.parse(temp);
                String formattedDate = targetFormat.format(date);

                input_from_date.setText(formattedDate);
                input_to_date.setText(formattedDate);


                // optJSONArray gives null when commission is missing or is not an array, and that
                // case selects the placeholder group below.
                JSONArray jArray = jObject.optJSONArray("commission");

                if(jArray != null) {
                    expandableListDetail = new HashMap<String, List<String>>();
                    // count numbers the titles from 1. This keeps the map keys distinct even when
                    // two records share a scheduled payment time, since a repeated key would
                    // replace the earlier children.
                    int count = 1;
                    for(int i=0; i<jArray.length(); i++) {
                        JSONObject detail = jArray.getJSONObject(i);

                        String parsed_pooled_bv1 = detail.getString("parsed_pooled_bv");
                        String qualified_member1 = detail.getString("qualified_member");
                        String parsed_amount1 = detail.getString("parsed_amount");
                        String rank1 = detail.getString("ranking_name");
                        String personal_amount1 = detail.getString("personal_amount");

                        String temp_title = count + ". " + detail.getString("scheduled_payment_time");

                        // The type suffix is added only when the key exists and is not empty.
                        // Example: the third record with type X gets the title 3. followed by its
                        // scheduled payment time and (X).
                        if(detail.has("type"))
                            if(!detail.getString("type").equals(""))
                                temp_title += " " + "(" + detail.getString("type") + ")";

                        count++;

                        // A missing key throws a JSONException, which ends the loop. Records added
                        // before it stay in the lists, and the catch skips the adapter setup
                        // below.
                        fillData(temp_title, detail.getString("personal_amount"),
                                detail.getString("sponsor_amount"), detail.getString("parsed_amount"),
                                detail.getString("ranking_name"), detail.getString("achieved_time"),
                                detail.getString("scheduled_payment_time"), detail.getString("real_payment_time"),
                                detail.getString("status"), parsed_pooled_bv1, qualified_member1, parsed_amount1, rank1, personal_amount1);
                    }
                    expandableListView = getActivity().findViewById(R.id.expandableListView);

                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());

                    Collections.sort(expandableListTitle);

                    // The adapter gets title, in server order, so group positions match the
                    // *_table indexes used by the child click.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
                else {
                    // With no records, one group named EMPTY1 is added whose fields all read No
                    // Data. fillData also stores it in every list, so it can be searched and
                    // tapped like a record.
                    expandableListDetail = new HashMap<String, List<String>>();
                    for(int i=0; i<1; i++) {
                        fillData("EMPTY" + (i+1), "No Data",
                                "No Data", "No Data", "No Data",
                                "No Data", "No Data", "No Data", "No Data",
                                "No Data", "No Data", "No Data", "No Data", "No Data");
                    }

                    expandableListView = getActivity().findViewById(R.id.expandableListView);

                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            }
            catch(Exception e) {
                Log.d("exception 1", e.toString());
            }
            // Reached after both success and failure, so the dialog never stays on screen.
            progress.dismiss();

        }
    }


    /**
     * Each call starts a new Sender with this fragment as the callback, so its reply goes to
     * processFinish.
     */
    public void callSender(String urlAddress, int num, String[] key, String[] value) {
        new Sender(getActivity(), urlAddress, num, key, value, this).execute();
    }

    /**
     * Appends one server record. Its children go into the map under its title, and its fields go
     * into every source list and *_table list at the same new index. Only processFinish calls it,
     * so after the first load the source lists and the *_table lists have equal length.
     */
    public void fillData(String username, String personal_amount, String sponsor_amount, String amount,
                         String qualified_ranking, String achieved_date, String scheduled_payment_date,
                         String show_payment_date, String payment_status, String parsed_pooled_bv1,
                         String qualified_member1, String parsed_amount1, String rank1, String personal_amount1) {

        // Each child is a label and a value joined by #.
        List<String> expandableListDetail_children = new ArrayList<String>();

        expandableListDetail_children.add("Amount#" + amount);
        expandableListDetail_children.add("Qualified Ranking#" + qualified_ranking);
        expandableListDetail_children.add("Achieved Date#" + achieved_date);
        expandableListDetail_children.add("Scheduled Payment Date#" + scheduled_payment_date);
        expandableListDetail_children.add("Status#" + payment_status);
        // An actual payment time of - leaves that row out, so such a group has five children
        // instead of six.
        if(!show_payment_date.equals("-"))
            expandableListDetail_children.add("Actual Payment Time#" + show_payment_date);

        expandableListDetail.put(username, expandableListDetail_children);
        // The filters read these by index, so all of them must grow together.
        personalAmmountTable.add(personal_amount);
        sponsorAmmountTable.add(sponsor_amount);
        amountTable.add(amount);
        qualifiedRankingTable.add(qualified_ranking);
        achievedDateTable.add(achieved_date);
        scheduledPaymentDate.add(scheduled_payment_date);
        paymentStatusTable.add(payment_status);
        actualPaymentTypeTable.add(show_payment_date);

        // The title doubles as the map key and as the adapter's group label.
        title.add(username);

        this.parsed_pooled_bv.add(parsed_pooled_bv1);
        this.qualified_member.add(qualified_member1);
        this.parsed_amount.add(parsed_amount1);
        this.rank.add(rank1);
        this.personal_amount.add(personal_amount1);
        this.sponsor_amount.add(sponsor_amount);

        // Appended at the same index, so during the first load the group position equals the
        // record index.
        parsed_pooled_bv_table.add(parsed_pooled_bv1);
        qualified_member_table.add(qualified_member1);
        parsed_amount_table.add(parsed_amount1);
        rank_table.add(rank1);
        personal_amount_table.add(personal_amount1);
        sponsor_amount_table.add(sponsor_amount);
    }

    /**
     * Re-adds a stored record to the view being rebuilt: its map entry, its title in
     * usernameTableSearch and its *_table entries. The source lists are left untouched. Callers
     * must first replace the map, usernameTableSearch and the *_table lists, or the new entries
     * would follow stale ones.
     */
    public void fillData2(String username, String personal_amount, String sponsor_amount, String amount,
                         String qualified_ranking, String achieved_date, String scheduled_payment_date,
                         String show_payment_date, String payment_status, String parsed_pooled_bv1,
                          String qualified_member1, String parsed_amount1, String rank1, String personal_amount1) {

        List<String> expandableListDetail_children = new ArrayList<String>();
        expandableListDetail_children.add("Amount#" + amount);
        expandableListDetail_children.add("Qualified Ranking#" + qualified_ranking);
        expandableListDetail_children.add("Achieved Date#" + achieved_date);
        expandableListDetail_children.add("Scheduled Payment Date#" + scheduled_payment_date);
        expandableListDetail_children.add("Status#" + payment_status);
        if(!show_payment_date.equals("-"))
            expandableListDetail_children.add("Actual Payment Time#" + show_payment_date);
        // The same child rows as fillData builds, so a filtered group looks the same as in the
        // full list.
        expandableListDetail.put(username, expandableListDetail_children);
        usernameTableSearch.add(username);

        // Appended in the caller's order, so the tapped group's position indexes the same record
        // here.
        parsed_pooled_bv_table.add(parsed_pooled_bv1);
        qualified_member_table.add(qualified_member1);
        parsed_amount_table.add(parsed_amount1);
        sponsor_amount_table.add(sponsor_amount);

        rank_table.add(rank1);
        personal_amount_table.add(personal_amount1);
    }

    /**
     * Keeps the records where any of eight text fields contains the query, ignoring case, and
     * shows them in server order.
     */
    public void filterData(String q) {

        ArrayList<Integer> valid = new ArrayList<>();

        usernameTableSearch = new ArrayList<String>();

        // Reset before refilling, so the indexes match the filtered groups rather than the
        // previous view.
        parsed_pooled_bv_table = new ArrayList<>();
        qualified_member_table = new ArrayList<>();
        parsed_amount_table = new ArrayList<>();
        rank_table = new ArrayList<>();
        personal_amount_table = new ArrayList<>();
        sponsor_amount_table = new ArrayList<>();

        // The else chain stops at the first matching field, so each index is added at most once. A
        // record whose status and payment time both match is still listed once. valid stays
        // ascending, which keeps server order.
        for(int i=0; i<personalAmmountTable.size(); i++) {
            String temp = personalAmmountTable.get(i);
            if(temp.toLowerCase().contains(q.toLowerCase()))
                valid.add(i);
            else {
                temp = sponsorAmmountTable.get(i);
                if(temp.toLowerCase().contains(q.toLowerCase()))
                    valid.add(i);
                else {
                    temp = amountTable.get(i);
                    if(temp.toLowerCase().contains(q.toLowerCase()))
                        valid.add(i);
                    else {
                        temp = qualifiedRankingTable.get(i);
                        if(temp.toLowerCase().contains(q.toLowerCase()))
                            valid.add(i);
                        else {
                            temp = achievedDateTable.get(i);
                            if(temp.toLowerCase().contains(q.toLowerCase()))
                                valid.add(i);
                            else {
                                temp = scheduledPaymentDate.get(i);
                                if(temp.toLowerCase().contains(q.toLowerCase()))
                                    valid.add(i);
                                else {
                                    temp = paymentStatusTable.get(i);
                                    if(temp.toLowerCase().contains(q.toLowerCase()))
                                        valid.add(i);
                                    else {
                                        temp = actualPaymentTypeTable.get(i);
                                        if(temp.toLowerCase().contains(q.toLowerCase()))
                                            valid.add(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A new map, so groups from the previous view do not remain.
        expandableListDetail = new HashMap<String, List<String>>();
        for(int i=0; i<valid.size(); i++) {
            fillData2(title.get(valid.get(i)), personalAmmountTable.get(valid.get(i)), sponsorAmmountTable.get(valid.get(i)),
                    amountTable.get(valid.get(i)), qualifiedRankingTable.get(valid.get(i)),
                    achievedDateTable.get(valid.get(i)), scheduledPaymentDate.get(valid.get(i)),
                    actualPaymentTypeTable.get(valid.get(i)), paymentStatusTable.get(valid.get(i)),
                    parsed_pooled_bv.get(valid.get(i)), qualified_member.get(valid.get(i)), parsed_amount.get(valid.get(i)),
                    rank.get(valid.get(i)), personal_amount.get(valid.get(i)));
        }

        expandableListView = getActivity().findViewById(R.id.expandableListView);

        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());

        // The groups come from usernameTableSearch, which fillData2 filled in the same order as
        // the *_table lists.
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }



}
