/*
 * Shows a member's personal sponsor bonus records in an expandable list, loaded by two chained
 * network requests and then filtered on the device. onCreateView reads the url, username and
 * prefix arguments, sends a login request through Sender and wires the search box, the date-range
 * filter and the list. processFinish gets each reply and uses flag to tell the login reply, which
 * yields a token and starts the bonus request, from the bonus reply, which fills
 * masterSponsorBonusData. filterData and the advanced-search button both read that master list,
 * rebuild filteredSponsorBonusData, title and expandableListDetail, and install a new
 * CustomExpandableListAdapter whose child rows are "label#value" strings.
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

public class FragmentPersonalSponsorBonusNew extends Fragment implements Sender.AsyncR {
    /**
     * urlAddress is where the login request goes; prefix is the base that
     * "v1/personalSponsorBonus" is appended to for the second request.
     */
    String urlAddress, username, prefix;
    /**
     * Parallel request-parameter arrays: slot n of key names the value in slot n of value, and
     * only the first two slots are filled before Sender is given count 2.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    /**
     * Request state read by processFinish: 0 while the login reply is awaited, 1 once it has been
     * handled.
     */
    int flag = 0;

    /**
     * Filled from the login reply and sent with username in the bonus request.
     */
    String token = "";

    /**
     * Sorted copy of the map keys; it is handed to the adapter only for the initial
     * SponsorAffiliateDataList data and the EMPTY placeholder, while other rebuilds pass title
     * instead.
     */
    List<String> expandableListTitle;

    /**
     * Maps each group title to its child rows; a repeated title would replace the earlier rows.
     */
    HashMap<String, List<String>> expandableListDetail = new HashMap<>();

    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;

    /**
     * The master list holds every record from the bonus reply; the filtered list holds the records
     * currently shown, in group order, and the child-click handler indexes it by group position.
     */
    ArrayList<SponsorBonusData> masterSponsorBonusData, filteredSponsorBonusData;


    /**
     * Group titles in the order records were selected, passed to the adapter so groups keep server
     * order rather than sorted order.
     */
    ArrayList<String> title;
    SearchView sv;


    Button advanced_search_button;
    EditText input_to_date, input_from_date;
    LinearLayout advanced_search_layout;

    /**
     * Shared by both date fields; each open replaces the previous dialog.
     */
    DatePickerDialog datePickerDialog;

    TextView show_hide_filter;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Every lookup below must use this view or the activity, since the fragment's own view is
        // not yet attached.
        View view = inflater.inflate(R.layout.fragment_fragment_personal_sponsor_bonus, container, false);

        // The arguments bundle must carry url, username and prefix; with no bundle at all
        // getArguments returns null and these calls throw.
        urlAddress = getArguments().getString("url");
        username = getArguments().getString("username");
        prefix = getArguments().getString("prefix");

        // Created before the request so processFinish can append to the master list.
        masterSponsorBonusData = new ArrayList<>();
        filteredSponsorBonusData = new ArrayList<>();

        show_hide_filter = view.findViewById(R.id.show_hide_filter);
        input_from_date = view.findViewById(R.id.input_from_date);
        input_to_date = view.findViewById(R.id.input_to_date);
        advanced_search_layout = view.findViewById(R.id.advanced_search_layouts);
        advanced_search_button = (Button) view.findViewById(R.id.advanced_search_button);


        // Needs the views found just above, so it must run after those findViewById calls.
        buttonClickFunction();

        // Must exist before the bonus reply arrives, because processFinish appends to it.
        title = new ArrayList<>();


        // Login parameters; the count of 2 passed to Sender matches these two filled slots.
        key[0] = "email";
        key[1] = "password";

        value[0] = "member@mail.example";
        value[1] = "PASSWORD_PLACEHOLDER";


        // Starts the login request; its reply reaches processFinish while flag is still 0.
        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();

        sv = (SearchView) view.findViewById(R.id.searchView);
        // Submitting a query filters the list; emptying the box restores every record.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an emptied query rebuilds here; other typing leaves the list unchanged
                // until the query is submitted.
                if (newText.matches("")) {
                    expandableListDetail = new HashMap<String, List<String>>();
                    ArrayList<String> temp = new ArrayList<>();

                    title = new ArrayList<>();

                    // Points at the master list itself rather than a copy, so child clicks index
                    // the full record set again.
                    filteredSponsorBonusData = masterSponsorBonusData;

                    for (int i = 0; i < filteredSponsorBonusData.size(); i++) {
                        temp = new ArrayList<>();

                        temp.add("Amount (Rp)#" + masterSponsorBonusData.get(i).getAmount());

                        temp.add("Transaction Code#" + masterSponsorBonusData.get(i).getTransaction_code());

                        temp.add("Sponsored Username#" + masterSponsorBonusData.get(i).getSponsored_username());

                        temp.add("Achieved Time#" + masterSponsorBonusData.get(i).getAchieved_time());

                        temp.add("Scheduled Payment Time#" + masterSponsorBonusData.get(i).getScheduled_payment_time());

                        temp.add("Status#" + masterSponsorBonusData.get(i).getPayment_status());

                        // "-" marks a record with no actual payment, so its group has six rows
                        // instead of seven.
                        if (!masterSponsorBonusData.get(i).getActual_payment_time().equals("-")) {
                            temp.add("Actual Payment Time#" + masterSponsorBonusData.get(i).getActual_payment_time());
                        }

                        title.add(masterSponsorBonusData.get(i).getTitle());
                        expandableListDetail.put(masterSponsorBonusData.get(i).getTitle(), temp);
                    }

                    // Found through the activity because this runs after the fragment's view is
                    // attached.
                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // Passing title rather than the sorted key list keeps groups in server order.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
                // Returning false leaves SearchView's default handling in place.
                return false;
            }
        });

        expandableListView = view.findViewById(R.id.expandableListView);
        // Until the bonus reply arrives the list shows SponsorAffiliateDataList data, with sorted
        // keys as group titles.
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
                // Groups can outnumber filtered records, for example while the initial data or the
                // EMPTY placeholder is shown and the filtered list is still empty, so larger
                // positions are ignored; a click only logs and is not consumed.
                if (groupPosition >= filteredSponsorBonusData.size()) return false;
                Log.d("click", "onChildClick: " + filteredSponsorBonusData.get(groupPosition).getTitle());
                return false;
            }
        });


        // Hooks up the date pickers for both range fields.
        datePickerClick();

        return view;
    }

    /**
     * Gives each range field a date picker opened on focus and on click, starting at today's date.
     * The picked month is zero-based, so monthOfYear + 1 is written, and nothing is zero-padded:
     * month index 0 and day 7 give "year-1-7", which the "yyyy-MM-dd" parse in the search button
     * still accepts because numeric fields may have fewer digits when separated by "-".
     */
    public void datePickerClick () {
        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears any error indicator as soon as the field gains or loses focus.
                input_from_date.setError(null);
                // The picker opens only when focus is gained; losing focus just clears the error.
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

                                    input_from_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        // A tap on a field that already has focus causes no focus change, so this click listener
        // opens the picker in that case.
        input_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_from_date.setError(null);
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

                                input_from_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // Same picker flow as the from field, writing into the to field.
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

                                    input_to_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        // Opens the to-date picker on a tap when the field already has focus.
        input_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_to_date.setError(null);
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

                                input_to_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
    }


    /**
     * Wires the date-range search button and the link that shows or hides the filter panel.
     */
    public void buttonClickFunction() {
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must parse as "yyyy-MM-dd"; empty or malformed text throws, and the
                // catch below shows "Invalid date" and leaves the list as it was.
                String from = input_from_date.getText().toString();
                SimpleDateFormat from_date_format = new SimpleDateFormat("yyyy-MM-dd");

                String target = input_to_date.getText().toString();
                SimpleDateFormat target_date_format = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date result = target_date_format.parse(target);
                    Date from_date = from_date_format.parse(from);

                    Calendar cal_from = Calendar.getInstance();
                    cal_from.setTime(from_date);

                    Calendar cal_target = Calendar.getInstance();
                    cal_target.setTime(result);

                    // widen the range by a day on each side so both ends are inclusive
                    cal_from.add(Calendar.DATE, -1);
                    cal_target.add(Calendar.DATE, 1);

                    ArrayList<Integer> selected = new ArrayList<>();

                    // Emptied before the loop, so if any record's scheduled time fails to parse,
                    // the catch runs with this list already empty while the old adapter stays on
                    // screen.
                    filteredSponsorBonusData = new ArrayList<>();

                    for (int x = 0; x < masterSponsorBonusData.size(); x++) {
                        String date_scheduled_payment_time = masterSponsorBonusData.get(x).getScheduled_payment_time();

                        SimpleDateFormat date_scheduled_payment_time_format = new SimpleDateFormat("yyyy-MM-dd");

                        // DateFormat.parse reads from the start of the string and ignores trailing
                        // text, so a time after the date part is dropped and the value is midnight
                        // of that day.
                        Date date_scheduled_payment_time_date = date_scheduled_payment_time_format.parse(date_scheduled_payment_time);

                        // after and before are strict, so the day shifts above keep the end dates.
                        // With from and to on the same day D, the window is D-1 to D+1 exclusive,
                        // and a record scheduled on D, parsed as midnight, passes.
                        if (date_scheduled_payment_time_date.after(cal_from.getTime()) && date_scheduled_payment_time_date.before(cal_target.getTime())) {
                            //add into selected
                            selected.add(x);
                        }
                    }


                    expandableListDetail = new HashMap<String, List<String>>();
                    ArrayList<String> temp = new ArrayList<>();

                    title = new ArrayList<>();

                    for (int x = 0; x < selected.size(); x++) {
                        Log.d("search", "filterData: " + masterSponsorBonusData.get(selected.get(x)).getTitle());
                        // Copies each match into the filtered list so its positions line up with
                        // the groups shown, which the child-click handler depends on.
                        filteredSponsorBonusData.add(new SponsorBonusData(masterSponsorBonusData.get(selected.get(x)).getTitle(), masterSponsorBonusData.get(selected.get(x)).getTransaction_code() + "", masterSponsorBonusData.get(selected.get(x)).getAmount() + "", masterSponsorBonusData.get(selected.get(x)).getSponsored_username() + "", masterSponsorBonusData.get(selected.get(x)).getAchieved_time() + "", masterSponsorBonusData.get(selected.get(x)).getScheduled_payment_time() + "", masterSponsorBonusData.get(selected.get(x)).getPayment_status() + "", masterSponsorBonusData.get(selected.get(x)).getActual_payment_time() + ""));

                        // The child rows and the "-" rule match those built in processFinish.
                        temp = new ArrayList<>();

                        temp.add("Amount (Rp)#" + masterSponsorBonusData.get(selected.get(x)).getAmount());

                        temp.add("Transaction Code#" + masterSponsorBonusData.get(selected.get(x)).getTransaction_code());

                        temp.add("Sponsored Username#" + masterSponsorBonusData.get(selected.get(x)).getSponsored_username());

                        temp.add("Achieved Time#" + masterSponsorBonusData.get(selected.get(x)).getAchieved_time());

                        temp.add("Scheduled Payment Time#" + masterSponsorBonusData.get(selected.get(x)).getScheduled_payment_time());

                        temp.add("Status#" + masterSponsorBonusData.get(selected.get(x)).getPayment_status());

                        if (!masterSponsorBonusData.get(selected.get(x)).getActual_payment_time().equals("-")) {
                            temp.add("Actual Payment Time#" + masterSponsorBonusData.get(selected.get(x)).getActual_payment_time());
                        }

                        title.add(masterSponsorBonusData.get(selected.get(x)).getTitle());
                        expandableListDetail.put(masterSponsorBonusData.get(selected.get(x)).getTitle(), temp);
                    }

                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // title holds the matches in master order, so groups appear in server order.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                } catch (Exception e) {
                    Log.d("asd", "onClick: " + e);
                    Toast.makeText(getActivity(), "Invalid date", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Toggles the filter panel and keeps the link text in step with its visibility.
        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    @Override
    public void processFinish(String result) {
        // A reply can arrive after the fragment has detached; getActivity is then null and the
        // view and dialog work below cannot run.
        if (getActivity() == null) return;
        JSONObject jsonObject;
        JSONArray jsonArray;
        // flag 0 means this result is the login reply.
        if (flag == 0) {
            try {
                JSONObject c = new JSONObject(result);
                // The login reply must be JSON with a "token" string; otherwise getString throws
                // and the catch shows the message.
                token = c.getString("token");


                // These local arrays shadow the fields, so the login parameters stay untouched.
                String[] value = new String[100];
                String[] key = new String[100];

                key[0] = "username";
                key[1] = "token";

                value[0] = username;
                value[1] = token;

                // Sends the bonus request; its reply comes back here after flag is set to 1 below.
                callSender(prefix + "v1/personalSponsorBonus", 2, key, value);
            } catch (Exception e) {
                Log.d("exception 0000", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Set after the try block, so even a failed login moves to state 1 and the next reply
            // is parsed as bonus data.
            flag = 1;
        } else if (flag == 1) {
            // Non-cancelable progress dialog shown while the reply is parsed; it is dismissed
            // after the catch, so errors close it too.
            final ProgressDialog ringProgressDialog = new ProgressDialog(getActivity());
            ringProgressDialog.setTitle("Loading");
            ringProgressDialog.setMessage("Fetching data from server...");
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.show();
            try {
                jsonObject = new JSONObject(result);
                TextView total = (TextView) getActivity().findViewById(R.id.total);
                // The reply must hold "total"; it is shown as text without parsing.
                total.setText(jsonObject.getString("total"));

                // "today_date" is parsed and reformatted so both range fields start as
                // "yyyy-MM-dd"; a missing or unparseable value throws and skips building the list.
                String today_date = jsonObject.getString("today_date");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date result_date = sdf.parse(today_date);
                String formated_date = sdf.format(result_date);
                input_from_date.setText(formated_date);
                input_to_date.setText(formated_date);


                // optJSONArray returns null when "sponsors" is absent or not an array, which
                // selects the EMPTY placeholder branch.
                jsonArray = jsonObject.optJSONArray("sponsors");


                if (jsonArray != null) {
                    expandableListDetail = new HashMap<String, List<String>>();
                    ArrayList<String> temp;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        // Title is the 1-based position, the scheduled payment time and the
                        // sponsor username, e.g. the second entry becomes "2. " + scheduled + " ("
                        // + sponsorUsername + ")"; the number keeps titles distinct as map keys.
                        // Constructor order is title, transaction code, amount, sponsored
                        // username, achieved time, scheduled time, status, actual payment time.
                        masterSponsorBonusData.add(new SponsorBonusData((i+1) + ". " + object.getString("scheduled_payment_time") + " (" + object.getString("sponsorUsername") + ")", object.getString("transactionID") + "", object.getString("amount") + "", object.getString("sponsorUsername") + "", object.getString("real_achieved_time") + "", object.getString("scheduled_payment_time") + "", object.getString("status") + "", object.getString("real_payment_time") + ""));

                        // get(i) returns the record just added because the master list starts
                        // empty in onCreateView.
                        Log.d("_____DEBUG", "processFinish: " + masterSponsorBonusData.get(i).getActual_payment_time());


                        temp = new ArrayList<>();

                        temp.add("Amount (Rp)#" + masterSponsorBonusData.get(i).getAmount());

                        temp.add("Transaction Code#" + masterSponsorBonusData.get(i).getTransaction_code());

                        temp.add("Sponsored Username#" + masterSponsorBonusData.get(i).getSponsored_username());

                        temp.add("Achieved Time#" + masterSponsorBonusData.get(i).getAchieved_time());

                        temp.add("Scheduled Payment Time#" + masterSponsorBonusData.get(i).getScheduled_payment_time());

                        temp.add("Status#" + masterSponsorBonusData.get(i).getPayment_status());

                        if (!masterSponsorBonusData.get(i).getActual_payment_time().equals("-")) {
                            temp.add("Actual Payment Time#" + masterSponsorBonusData.get(i).getActual_payment_time());
                        }

                        // title keeps the server order that is handed to the adapter below.
                        title.add(masterSponsorBonusData.get(i).getTitle());
                        expandableListDetail.put(masterSponsorBonusData.get(i).getTitle(), temp);
                    }

                    // Shares the master list so child clicks index every loaded record.
                    filteredSponsorBonusData = masterSponsorBonusData;

                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                } else {
                    // With no records, one group titled "EMPTY" with seven "EMPTY" rows is shown;
                    // the filtered list stays as it was, so child clicks fall to the size guard.
                    expandableListDetail = new HashMap<String, List<String>>();
                    ArrayList<String> temp = new ArrayList<>();

                    temp.add("Amount (Rp)#EMPTY");

                    temp.add("Transaction Code#EMPTY");

                    temp.add("Sponsored Username#EMPTY");

                    temp.add("Achieved Time#EMPTY");

                    temp.add("Scheduled Payment Time#EMPTY");

                    temp.add("Status#EMPTY");

                    temp.add("Actual Payment Time#EMPTY");

                    expandableListDetail.put("EMPTY", temp);

                    expandableListView = getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            } catch (Exception e) {
                Log.d("exception 1", e.toString());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Runs after the catch, so the dialog closes whether or not parsing succeeded.
            ringProgressDialog.dismiss();
        }
    }

    /**
     * Sends a request with this fragment as the AsyncR callback, so the reply returns to
     * processFinish.
     */
    public void callSender(String urlAdress, int count, String[] key, String[] value) {
        new Sender(getActivity(), urlAdress, count, key, value, this).execute();
    }

    /**
     * Keeps records where any listed field contains the query, ignoring case. The else-if chain
     * adds each record at most once. An empty query matches every record. The title is not
     * searched.
     */
    public void filterData(String query) {
        // Indices into the master list, in ascending order, of records that match.
        ArrayList<Integer> selected = new ArrayList<>();

        filteredSponsorBonusData = new ArrayList<>();

        for (int i = 0; i < masterSponsorBonusData.size(); i++) {
            // Both sides are lowercased, so "PAID" and "paid" match each other; an empty query is
            // contained in every string.
            if (masterSponsorBonusData.get(i).getAchieved_time().toLowerCase().contains(query.toLowerCase())) {
                selected.add(i);
            } else if (masterSponsorBonusData.get(i).getAmount().toLowerCase().contains(query.toLowerCase())) {
                selected.add(i);
            } else if (masterSponsorBonusData.get(i).getTransaction_code().toLowerCase().contains(query.toLowerCase())) {
                selected.add(i);
            } else if (masterSponsorBonusData.get(i).getSponsored_username().toLowerCase().contains(query.toLowerCase())) {
                selected.add(i);
            } else if (masterSponsorBonusData.get(i).getScheduled_payment_time().toLowerCase().contains(query.toLowerCase())) {
                selected.add(i);
            } else if (masterSponsorBonusData.get(i).getPayment_status().toLowerCase().contains(query.toLowerCase())) {
                selected.add(i);
            } else if (masterSponsorBonusData.get(i).getActual_payment_time().toLowerCase().contains(query.toLowerCase())) {
                selected.add(i);
            }
        }

        expandableListDetail = new HashMap<String, List<String>>();
        ArrayList<String> temp = new ArrayList<>();

        title = new ArrayList<>();

        // Rebuilds the filtered list, titles and child rows from the matches, with the same row
        // layout and "-" rule as processFinish.
        for (int i = 0; i < selected.size(); i++) {
            Log.d("search", "filterData: " + masterSponsorBonusData.get(selected.get(i)).getTitle());
            filteredSponsorBonusData.add(new SponsorBonusData(masterSponsorBonusData.get(selected.get(i)).getTitle(), masterSponsorBonusData.get(selected.get(i)).getTransaction_code() + "", masterSponsorBonusData.get(selected.get(i)).getAmount() + "", masterSponsorBonusData.get(selected.get(i)).getSponsored_username() + "", masterSponsorBonusData.get(selected.get(i)).getAchieved_time() + "", masterSponsorBonusData.get(selected.get(i)).getScheduled_payment_time() + "", masterSponsorBonusData.get(selected.get(i)).getPayment_status() + "", masterSponsorBonusData.get(selected.get(i)).getActual_payment_time() + ""));

            temp = new ArrayList<>();

            temp.add("Amount (Rp)#" + masterSponsorBonusData.get(selected.get(i)).getAmount());

            temp.add("Transaction Code#" + masterSponsorBonusData.get(selected.get(i)).getTransaction_code());

            temp.add("Sponsored Username#" + masterSponsorBonusData.get(selected.get(i)).getSponsored_username());

            temp.add("Achieved Time#" + masterSponsorBonusData.get(selected.get(i)).getAchieved_time());

            temp.add("Scheduled Payment Time#" + masterSponsorBonusData.get(selected.get(i)).getScheduled_payment_time());

            temp.add("Status#" + masterSponsorBonusData.get(selected.get(i)).getPayment_status());

            if (!masterSponsorBonusData.get(selected.get(i)).getActual_payment_time().equals("-")) {
                temp.add("Actual Payment Time#" + masterSponsorBonusData.get(selected.get(i)).getActual_payment_time());
            }

            title.add(masterSponsorBonusData.get(selected.get(i)).getTitle());
            expandableListDetail.put(masterSponsorBonusData.get(selected.get(i)).getTitle(), temp);
        }

        expandableListView = getActivity().findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        Collections.sort(expandableListTitle);
        // title lists matches in master order, so the groups keep server order.
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), title, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }


}
