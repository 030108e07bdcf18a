/*
 * Shows the signed-in user's transaction history as an expandable list and opens a detail screen
 * for the tapped transaction. Loading takes two chained requests through Sender: the first reply
 * supplies a token, and the second returns the transactions, which are stored in parallel lists
 * indexed by server row. A second set of parallel lists holds only the rows currently shown, kept
 * in the same order as the list groups so a tap can look up its row by group position. Text
 * search, a date-range search and clearing the search box each rebuild that visible set and
 * replace the list adapter.
 */
package id.compro.compass.Transactions.TransactionHistory;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives each Sender reply in processFinish; every other member works on the shared field lists
 * below, so they must be changed together to stay aligned.
 */
public class FragmentTransactionHistory extends Fragment implements Sender.AsyncR {
    /**
     * urlAddress is the target of the first request only; prefix is the base that later endpoint
     * paths are appended to.
     */
    String urlAddress,prefix,userid,username;
    SearchView sv;
    DatePickerDialog datePickerDialog;
    List<String> expandableListTitle;
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    HashMap<String, List<String>> expandableListDetail = new HashMap<>();
    /**
     * Formats grand totals for display; onCreateView swaps in formatRp so a currency symbol of a
     * single space, a comma decimal separator and dot grouping are used.
     */
    DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
    /**
     * Key/value pairs for the first request; only slots 0 and 1 are filled, matching the count of
     * 2 passed to Sender.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    /**
     * Request stage: 0 until the token reply has been handled, then 1 so the next reply is parsed
     * as the transaction history.
     */
    int flag = 0;
    LinearLayout cont;
    String show_invoice_button;
    CardView nodata;
    /**
     * Set from the first reply and sent with the history request.
     */
    String token = "";
    TextView show_hide_filter;
    LinearLayout advanced_search_layout;
    EditText input_from_date,input_to_date;
    Button advanced_search_button;

    /**
     * The "Table" lists get one entry per loaded transaction, appended by fillData in server
     * order, so index i names the same transaction here as in every passing list.
     */
    ArrayList<String> usernameTable;
    ArrayList<String> statusTable;
    ArrayList<String> codeTable;
    ArrayList<String> grandTotalTable;
    ArrayList<String> currencyTable;
    ArrayList<String> orderTypeTables;
    ArrayList<String> confirmDateTable;
    ArrayList<String> totalSVTable;
    ArrayList<String> totalBVTable;
    ArrayList<String> paymentTypeTable;
    /**
     * Group list handed to the adapter; fillData2 appends each shown row's transaction code, so
     * its order matches the current lists.
     */
    ArrayList<String> usernameTableSearch;

    /**
     * Full per-transaction fields captured in processFinish, one entry per server row, read by
     * index when building the visible set and never filtered.
     */
    ArrayList<String> passingInvoice;
    ArrayList<String> passingDate;
    ArrayList<String> passingDueDate;
    ArrayList<String> passingPaymentType;
    ArrayList<String> passingPrice;
    ArrayList<String> passingProduct;
    ArrayList<String> passingStatus;
    ArrayList<String> passingCurrency;
    ArrayList<String> passingConversion;
    ArrayList<String> passingPaymentLink;
    ArrayList<String> passingHashedValue;
    ArrayList<String> passingFirstName;
    ArrayList<String> passingLastName;
    ArrayList<String> passingCompanyName;
    ArrayList<String> passingEmail;
    ArrayList<String> passingPhoneNo;
    ArrayList<String> passingVtClientKey;
    ArrayList<String> passingNotes;
    ArrayList<String> passingInvoiceUrl;

    /**
     * Fields of the rows now shown; entry g belongs to list group g, which is how the child-click
     * handler finds the tapped row. Every filter replaces all of these lists at once.
     */
    ArrayList<String> currentInvoice;
    ArrayList<String> currentDate;
    ArrayList<String> currentDueDate;
    ArrayList<String> currentPaymentType;
    ArrayList<String> currentPrice;
    ArrayList<String> currentProduct;
    ArrayList<String> currentPassingStatus;
    ArrayList<String> currentCurrency;
    ArrayList<String> currentConversion;
    ArrayList<String> currentPaymentLink;
    ArrayList<String> currentHashedValue;
    ArrayList<String> currentFirstName;
    ArrayList<String> currentLastName;
    ArrayList<String> currentCompanyName;
    ArrayList<String> currentEmail;
    ArrayList<String> currentPhoneNo;
    ArrayList<String> currentVtClientKey;
    ArrayList<String> currentNotes;
    ArrayList<String> currentInvoiceUrl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_sponsor_affiliate, container, false);
        // The fragment must be created with an arguments bundle carrying url, username, prefix and
        // userid; a missing bundle throws here.
        urlAddress = this.getArguments().getString("url");
        username = this.getArguments().getString("username");
        prefix = this.getArguments().getString("prefix");
        userid = this.getArguments().getString("userid");
        // With this symbol set, a grand total of 150000 is grouped as 150.000 and is preceded by
        // the space that stands in for the currency symbol.
        formatRp.setCurrencySymbol(" ");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');
        kursIndonesia.setDecimalFormatSymbols(formatRp);

        nodata = (CardView) view.findViewById(R.id.list_nodata);
        cont = (LinearLayout) view.findViewById(R.id.list_container);

        // This local shadows the nodata field, so the field still refers to the list_nodata card
        // used later by processFinish.
        CardView nodata = (CardView) view.findViewById(R.id.tap_transaction_text);
        nodata.setVisibility(View.VISIBLE);

        usernameTable = new ArrayList<>();
        statusTable = new ArrayList<>();
        codeTable = new ArrayList<>();
        grandTotalTable = new ArrayList<>();
        currencyTable = new ArrayList<>();
        orderTypeTables = new ArrayList<>();
        confirmDateTable = new ArrayList<>();
        totalSVTable = new ArrayList<>();
        totalBVTable = new ArrayList<>();
        paymentTypeTable = new ArrayList<>();
        usernameTableSearch = new ArrayList<>();

        passingInvoice = new ArrayList<>();
        passingDate = new ArrayList<>();
        passingDueDate = new ArrayList<>();
        passingPaymentType = new ArrayList<>();
        passingPrice = new ArrayList<>();
        passingProduct = new ArrayList<>();
        passingStatus = new ArrayList<>();
        passingCurrency = new ArrayList<>();
        passingConversion = new ArrayList<>();
        passingPaymentLink = new ArrayList<>();
        passingHashedValue = new ArrayList<>();
        passingFirstName = new ArrayList<>();
        passingLastName = new ArrayList<>();
        passingCompanyName = new ArrayList<>();
        passingEmail = new ArrayList<>();
        passingPhoneNo = new ArrayList<>();
        passingVtClientKey = new ArrayList<>();
        passingNotes = new ArrayList<>();
        passingInvoiceUrl = new ArrayList<>();

        currentInvoice = new ArrayList<>();
        currentDate = new ArrayList<>();
        currentDueDate = new ArrayList<>();
        currentPaymentType = new ArrayList<>();
        currentPrice = new ArrayList<>();
        currentProduct = new ArrayList<>();
        currentPassingStatus = new ArrayList<>();
        currentCurrency = new ArrayList<>();
        currentConversion = new ArrayList<>();
        currentPaymentLink = new ArrayList<>();
        currentHashedValue = new ArrayList<>();
        currentFirstName = new ArrayList<>();
        currentLastName = new ArrayList<>();
        currentCompanyName = new ArrayList<>();
        currentEmail = new ArrayList<>();
        currentPhoneNo = new ArrayList<>();
        currentVtClientKey = new ArrayList<>();
        currentNotes = new ArrayList<>();
        currentInvoiceUrl = new ArrayList<>();

        show_hide_filter = (TextView) view.findViewById(R.id.show_hide_filter);
        input_from_date = (EditText) view.findViewById(R.id.input_from_date);
        input_to_date = (EditText) view.findViewById(R.id.input_to_date);
        advanced_search_layout = (LinearLayout) view.findViewById(R.id.advanced_search_layouts);
        advanced_search_button = (Button) view.findViewById(R.id.advanced_search_button);

        // Starts the chain: this reply is handled in processFinish while flag is 0.
        key[0] = "email";
        key[1] = "password";
        value[0] = "account@company.example";
        value[1] = "password";
        Sender sender = new Sender(getActivity(),urlAddress,2,key,value,this);
        sender.execute();

        sv = (SearchView) view.findViewById(R.id.searchView);
        // Submitting runs the multi-field text filter; clearing the box restores every loaded row.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterData(query);
                // Returning false leaves the SearchView to run its own default submit handling as
                // well.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an empty query is acted on while typing; the rebuild here applies no status
                // filter, so expired and canceled rows reappear, in server order.
                if (newText.matches("")) {
                    expandableListDetail = new LinkedHashMap<>();
                    usernameTableSearch = new ArrayList<>();
                    currentInvoice = new ArrayList<>();
                    currentDate = new ArrayList<>();
                    currentDueDate = new ArrayList<>();
                    currentPaymentType = new ArrayList<>();
                    currentPrice = new ArrayList<>();
                    currentProduct = new ArrayList<>();
                    currentPassingStatus = new ArrayList<>();
                    currentCurrency = new ArrayList<>();
                    currentConversion = new ArrayList<>();
                    currentPaymentLink = new ArrayList<>();
                    currentHashedValue = new ArrayList<>();
                    currentFirstName = new ArrayList<>();
                    currentLastName = new ArrayList<>();
                    currentCompanyName = new ArrayList<>();
                    currentEmail = new ArrayList<>();
                    currentPhoneNo = new ArrayList<>();
                    currentVtClientKey = new ArrayList<>();
                    currentNotes = new ArrayList<>();
                    currentInvoiceUrl = new ArrayList<>();
                    for(int i=0; i<usernameTable.size(); i++){
                        currentInvoice.add(passingInvoice.get(i));
                        currentDate.add(passingDate.get(i));
                        currentDueDate.add(passingDueDate.get(i));
                        currentPaymentType.add(passingPaymentType.get(i));
                        currentPrice.add(passingPrice.get(i));
                        currentProduct.add(passingProduct.get(i));
                        currentPassingStatus.add(passingStatus.get(i));
                        currentCurrency.add(passingCurrency.get(i));
                        currentConversion.add(passingConversion.get(i));
                        currentPaymentLink.add(passingPaymentLink.get(i));
                        currentHashedValue.add(passingHashedValue.get(i));
                        currentFirstName.add(passingFirstName.get(i));
                        currentLastName.add(passingLastName.get(i));
                        currentCompanyName.add(passingCompanyName.get(i));
                        currentEmail.add(passingEmail.get(i));
                        currentPhoneNo.add(passingPhoneNo.get(i));
                        currentVtClientKey.add(passingVtClientKey.get(i));
                        currentNotes.add(passingNotes.get(i));
                        currentInvoiceUrl.add(passingInvoiceUrl.get(i));
                        // fillData2 adds the group in the same pass as the current entries, which
                        // keeps group index and current index equal.
                        fillData2(usernameTable.get(i),codeTable.get(i),grandTotalTable.get(i),totalSVTable.get(i),totalBVTable.get(i),orderTypeTables.get(i),confirmDateTable.get(i),paymentTypeTable.get(i),statusTable.get(i),currencyTable.get(i));
                    }
                    // Looked up through the activity, so this needs the fragment to still be
                    // attached.
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
                return false;
            }
        });

        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        // Static data from SponsorAffiliateDataList is shown until the history reply replaces the
        // adapter; those groups have no current entries.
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
                // Groups beyond the current lists have no row to open, for example the static
                // placeholder groups or the single no-data group, so the tap is ignored.
                if (groupPosition >= currentPaymentType.size()) return false;

                Bundle data = new Bundle();
                data.putString("username", username);
                data.putString("userid", userid);
                // The detail screen receives the token endpoint path rather than a ready token.
                data.putString("url", prefix+"v1/generate-token");
                data.putString("prefix", prefix);
                // Short code chosen in processFinish from the server label, such as "va" for
                // VIRTUAL ACCOUNT.
                data.putString("type",currentPaymentType.get(groupPosition));
                data.putString("price",currentPrice.get(groupPosition)+ "");
                data.putString("transactionID",currentInvoice.get(groupPosition));
                data.putString("product",currentProduct.get(groupPosition));
                data.putString("invoice",currentInvoice.get(groupPosition));
                data.putString("due_date",currentDueDate.get(groupPosition));
                data.putString("date",currentDate.get(groupPosition));
                data.putString("status",currentPassingStatus.get(groupPosition));
                data.putString("currency",currentCurrency.get(groupPosition));
                data.putString("conversion",currentConversion.get(groupPosition));
                // Holds the value read from the history reply, "NO" when that key was absent.
                data.putString("show_invoice_button",show_invoice_button);
                data.putString("payment_link", currentPaymentLink.get(groupPosition));
                data.putString("hashed_value", currentHashedValue.get(groupPosition));
                data.putString("email", currentEmail.get(groupPosition));
                data.putString("phone_no", currentPhoneNo.get(groupPosition));
                data.putString("vt_client_key", currentVtClientKey.get(groupPosition));
                // Notes were already passed through Html.fromHtml when loaded, so this is a second
                // pass. For example, text stored as &lt;b&gt; became <b> at load and loses the tag
                // here.
                data.putString("notes", Html.fromHtml(currentNotes.get(groupPosition)).toString());
                data.putString("invoice_url", currentInvoiceUrl.get(groupPosition));
                // Person name is used only when company_name is an empty string, joined with one
                // space, so first "A" and last "B" give "A B".
                if(currentCompanyName.get(groupPosition).equals("")) data.putString("entity_name", currentFirstName.get(groupPosition)+" "+currentLastName.get(groupPosition));
                else data.putString("entity_name", currentCompanyName.get(groupPosition));
                FragmentManager fragmentManager = getFragmentManager();
                FragmentFinishTransaction fragment1 = new FragmentFinishTransaction();
                fragment1.setArguments(data);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces whatever fills content_dashboard; no back-stack entry is added.
                fragmentTransaction.replace(R.id.content_dashboard, fragment1, "Fragment Dashboard");
                fragmentTransaction.commit();
                Dashboard.position = 2;

                // Returning false reports the click as not consumed.
                return false;
            }
        });

        // Listeners are attached after all views are found, since both methods use the date fields
        // and button fields.
        birthOfDateClick();
        buttonClickFunction();
        return view;
    }
    /**
     * Attaches the date-range search and the show/hide toggle for the advanced filter panel.
     */
    public void buttonClickFunction(){
        advanced_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_from_date  = input_from_date.getText().toString();
                // Lenient default parsing accepts the unpadded text the date pickers write, such
                // as a month of 3 and day of 7.
                SimpleDateFormat form_from = new SimpleDateFormat("yyyy-MM-dd");
                String str_to_date  = input_to_date.getText().toString();
                SimpleDateFormat form_to = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    // An empty or unreadable field throws here, so the catch below shows the toast
                    // and no adapter is replaced.
                    Date d = form_to.parse(str_to_date);
                    Date f = form_from.parse(str_from_date);
                    Log.d("__FORMATTED_TO", "onClick: " + d);
                    Log.d("__FORMATTED_FROM", "onClick: " + f);

                    // widen the range by one day on each side so both ends are inclusive
                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(f);

                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(d);

                    c1.add(Calendar.DATE, -1);
                    c2.add(Calendar.DATE, 1);

                    List<Integer> mylist = new ArrayList<Integer>();
                    usernameTableSearch = new ArrayList<>();
                    for(int i=0; i<usernameTable.size(); i++){
                        // A confirm date of "-" is skipped, so such rows never match a range;
                        // parse reads the leading date and ignores any trailing text, so only the
                        // day counts.
                        String fas = confirmDateTable.get(i);
                        SimpleDateFormat kocak = new SimpleDateFormat("yyyy-MM-dd");
                        if(!fas.equals("-")){
                            Date dd = kocak.parse(fas);
                            // Both comparisons are strict and all values sit at midnight. With
                            // from day D and to day E the bounds are D-1 and E+1, so confirm dates
                            // on D through E pass while D-1 and E+1 fail.
                            if((dd.after(c1.getTime()))&&(dd.before(c2.getTime()))){
                                mylist.add(i);
                            }
                        }
                    }

                    // Rebuilt from the matching indexes only, in ascending server order, so group
                    // g maps to current entry g.
                    expandableListDetail = new LinkedHashMap<>();
                    usernameTableSearch = new ArrayList<>();
                    currentInvoice = new ArrayList<>();
                    currentDate = new ArrayList<>();
                    currentDueDate = new ArrayList<>();
                    currentPaymentType = new ArrayList<>();
                    currentPrice = new ArrayList<>();
                    currentProduct = new ArrayList<>();
                    currentPassingStatus = new ArrayList<>();
                    currentCurrency = new ArrayList<>();
                    currentConversion = new ArrayList<>();
                    currentPaymentLink = new ArrayList<>();
                    currentHashedValue = new ArrayList<>();
                    currentFirstName = new ArrayList<>();
                    currentLastName = new ArrayList<>();
                    currentCompanyName = new ArrayList<>();
                    currentEmail = new ArrayList<>();
                    currentPhoneNo = new ArrayList<>();
                    currentVtClientKey = new ArrayList<>();
                    currentNotes = new ArrayList<>();
                    currentInvoiceUrl = new ArrayList<>();

                    for (int i = 0; i < mylist.size(); i++) {
                        currentInvoice.add(passingInvoice.get(mylist.get(i)));
                        currentDate.add(passingDate.get(mylist.get(i)));
                        currentDueDate.add(passingDueDate.get(mylist.get(i)));
                        currentPaymentType.add(passingPaymentType.get(mylist.get(i)));
                        currentPrice.add(passingPrice.get(mylist.get(i)));
                        currentProduct.add(passingProduct.get(mylist.get(i)));
                        currentPassingStatus.add(passingStatus.get(mylist.get(i)));
                        currentCurrency.add(passingCurrency.get(mylist.get(i)));
                        currentConversion.add(passingConversion.get(mylist.get(i)));
                        currentPaymentLink.add(passingPaymentLink.get(mylist.get(i)));
                        currentHashedValue.add(passingHashedValue.get(mylist.get(i)));
                        currentFirstName.add(passingFirstName.get(mylist.get(i)));
                        currentLastName.add(passingLastName.get(mylist.get(i)));
                        currentCompanyName.add(passingCompanyName.get(mylist.get(i)));
                        currentEmail.add(passingEmail.get(mylist.get(i)));
                        currentPhoneNo.add(passingPhoneNo.get(mylist.get(i)));
                        currentVtClientKey.add(passingVtClientKey.get(mylist.get(i)));
                        currentNotes.add(passingNotes.get(mylist.get(i)));
                        currentInvoiceUrl.add(passingInvoiceUrl.get(mylist.get(i)));
                        fillData2(usernameTable.get(mylist.get(i)), codeTable.get(mylist.get(i)), grandTotalTable.get(mylist.get(i)), totalSVTable.get(mylist.get(i)), totalBVTable.get(mylist.get(i)), orderTypeTables.get(mylist.get(i)), confirmDateTable.get(mylist.get(i)), paymentTypeTable.get(mylist.get(i)), statusTable.get(mylist.get(i)), currencyTable.get(mylist.get(i)));

                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);

                } catch(Exception e){
                    Log.d("asd", "onClick: "+e );
                    Toast.makeText(getActivity(), "Invalid date",Toast.LENGTH_LONG).show();
                }

            }
        });
        // Toggles the panel and keeps the label text in step with its visibility.
        show_hide_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(advanced_search_layout.getVisibility() == View.VISIBLE){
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
     * Attaches date pickers to both date fields; each opens on today's date and writes its choice
     * back as year-month-day text.
     */
    public void birthOfDateClick(){
        // Both focus and click open the picker: the first tap on an unfocused field only gives it
        // focus, while later taps on the focused field arrive as clicks.
        input_from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input_from_date.setError(null);
                if (hasFocus) {
                    final Calendar cal = Calendar.getInstance();
                    int mYear = cal.get(Calendar.YEAR);
                    int mMonth = cal.get(Calendar.MONTH);
                    int mDay = cal.get(Calendar.DAY_OF_MONTH);
                    datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // The month from the picker is zero-based, hence +1; nothing is
                            // zero-padded, so the third month's seventh day is written as
                            // year-3-7.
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
                final Calendar cal = Calendar.getInstance();
                int mYear = cal.get(Calendar.YEAR);
                int mMonth = cal.get(Calendar.MONTH);
                int mDay = cal.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        input_from_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });

        // Same pair of listeners as the from-date field, writing into the to-date field.
        input_to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input_to_date.setError(null);
                if (hasFocus) {
                    final Calendar cal = Calendar.getInstance();
                    int mYear = cal.get(Calendar.YEAR);
                    int mMonth = cal.get(Calendar.MONTH);
                    int mDay = cal.get(Calendar.DAY_OF_MONTH);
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
                final Calendar cal = Calendar.getInstance();
                int mYear = cal.get(Calendar.YEAR);
                int mMonth = cal.get(Calendar.MONTH);
                int mDay = cal.get(Calendar.DAY_OF_MONTH);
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
     * Handles both Sender replies, using flag to tell the token reply from the history reply.
     */
    @Override
    public void processFinish(String output){
        // A reply that arrives after the fragment is detached is dropped before flag changes,
        // because later steps need the activity.
        if (getActivity() == null) return;
        // first response carries the token, second one the transaction history
        if(flag==0) {
            try {
                JSONObject objData = new JSONObject(output);
                // A reply without a token throws and is only logged; flag still becomes 1 below,
                // but no history request is sent in that case.
                token = objData.getString("token");
                // Fresh arrays are used here, so the fields filled for the first request are left
                // as they were.
                String[] key = new String[100];
                String[] value = new String[100];
                key[0] = "username";
                key[1] = "token";
                value[0] = username;
                value[1] = token;
                // Its reply comes back into this method with flag set to 1.
                callSender(prefix + "v1/TransactionHistory", 2, key, value);
            } catch (Exception e) {
                Log.d("exception 0000", e.toString());
            }
            flag = 1;
        }
        else if (flag ==1){
            // Opened and dismissed within this call, with the dismiss placed after the try/catch
            // so it also runs when parsing fails.
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Loading");
            dialog.setMessage("Fetching data from server...");
            dialog.setCancelable(false);
            dialog.show();

            try {
                JSONObject objData = new JSONObject(output);
                String today_date =  objData.getString("today_date");
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing and formatting again normalizes the server date to yyyy-MM-dd: a
                // one-digit month or day is zero-padded and any trailing time text is dropped.
                String today = input.format(input.parse(today_date));

                show_invoice_button = "NO";
                if(objData.has("show_invoice_button")) show_invoice_button = objData.getString("show_invoice_button");
                
                // Both range fields start at the server's today, so pressing search straight away
                // lists transactions confirmed today.
                input_from_date.setText(today);
                input_to_date.setText(today);
                // optJSONArray gives null when the key is absent or not an array, which selects
                // the no-data branch.
                JSONArray dataJsonArr = objData.optJSONArray("transactions");
                if (dataJsonArr!=null){
                    // An exception partway through the loop keeps the rows already stored, skips
                    // the adapter update below, and is only logged.
                    expandableListDetail = new LinkedHashMap<>();
                    for (int i = 0; i < dataJsonArr.length(); i++) {
                        JSONObject data = dataJsonArr.getJSONObject(i);
                        passingInvoice.add(data.getString("code"));
                        passingDate.add(data.getString("date"));
                        passingDueDate.add(data.getString("due_date"));
                        // String.matches must match the whole label, so "BCA VIRTUAL ACCOUNT" does
                        // not fall into this first branch and reaches its own branch further down.
                        if(data.getString("payment_type").matches("VIRTUAL ACCOUNT")){
                            passingPaymentType.add("va");
                        }else if(data.getString("payment_type").matches("CREDIT CARD")){
                            passingPaymentType.add("cr");
                        }else if(data.getString("payment_type").matches("BANK TRANSFER")){
                            passingPaymentType.add("tf");
                        }else if(data.getString("payment_type").matches("BCA KlikPay")){
                            passingPaymentType.add("kp");
                        }else if(data.getString("payment_type").matches("Cashlez")){
                            passingPaymentType.add("cz");
                        }else if(data.getString("payment_type").matches("BCA VIRTUAL ACCOUNT")){
                            passingPaymentType.add("bca_va");
                        }else if(data.getString("payment_type").matches("PERMATA VIRTUAL ACCOUNT")){
                            passingPaymentType.add("permata_va");
                        }else if(data.getString("payment_type").matches("senangPay")){
                            passingPaymentType.add("senangpay");
                        }else if(data.getString("payment_type").matches("UNION PAY")){
                            passingPaymentType.add("unionpay");
                        }else{
                            passingPaymentType.add("tf");
                        }
                        passingStatus.add(data.getString("status"));
                        passingCurrency.add(data.getString("currency"));
                        passingPrice.add(data.getString("grand_total"));
                        passingProduct.add(data.getString("product_name"));
                        passingFirstName.add(data.getString("first_name"));
                        passingLastName.add(data.getString("last_name"));
                        passingCompanyName.add(data.getString("company_name"));
                        passingEmail.add(data.getString("email"));
                        passingPhoneNo.add(data.getString("phone_no"));

                        // Optional keys get defaults so every passing list gains exactly one entry
                        // per row and stays index-aligned.
                        if(data.has("vt_client_key")) passingVtClientKey.add(data.getString("vt_client_key"));
                        else passingVtClientKey.add("");

                        // Html.fromHtml removes markup and decodes entities before the notes are
                        // stored.
                        if(data.has("notes")) passingNotes.add(Html.fromHtml(data.getString("notes")).toString());
                        else passingNotes.add("");

                        if(data.has("conversion")) passingConversion.add(data.getString("conversion"));
                        else passingConversion.add("1");

                        if(data.has("payment_redirect_link")) passingPaymentLink.add(data.getString("payment_redirect_link"));
                        else passingPaymentLink.add("");

                        if(data.has("hashed_value")) passingHashedValue.add(data.getString("hashed_value"));
                        else passingHashedValue.add("");

                        if(data.has("invoice_url")) passingInvoiceUrl.add(data.getString("invoice_url"));
                        else  passingInvoiceUrl.add("");

                        // Whatever is appended to the current lists here is replaced by
                        // filterInitData, which fillData calls at the end of this same iteration.
                        currentInvoice.add(passingInvoice.get(i));
                        currentDate.add(passingDate.get(i));
                        currentDueDate.add(passingDueDate.get(i));
                        currentPaymentType.add(passingPaymentType.get(i));
                        currentPrice.add(passingPrice.get(i));
                        currentProduct.add(passingProduct.get(i));
                        currentPassingStatus.add(passingStatus.get(i));
                        currentCurrency.add(passingCurrency.get(i));
                        currentConversion.add(passingCurrency.get(i));
                        currentPaymentLink.add(passingPaymentLink.get(i));
                        currentHashedValue.add(passingHashedValue.get(i));
                        currentFirstName.add(passingFirstName.get(i));
                        currentLastName.add(passingLastName.get(i));
                        currentCompanyName.add(passingCompanyName.get(i));
                        currentEmail.add(passingEmail.get(i));
                        currentPhoneNo.add(passingPhoneNo.get(i));
                        currentVtClientKey.add(passingVtClientKey.get(i));
                        currentNotes.add(passingNotes.get(i));
                        currentInvoiceUrl.add(passingInvoiceUrl.get(i));


                        // The raw payment_type label, not the short code, is stored for display
                        // and search; grand_total must parse as a number or this row throws.
                        fillData(data.getString("username"), data.getString("code"), data.getString("grand_total"), data.getString("total_sv"), data.getString("total_bv"), data.getString("order_type"), data.getString("confirmed_date"), data.getString("payment_type"), data.getString("status"), data.getString("currency"));
                    }
                    // cont is shown only after a history with a transactions array.
                    cont.setVisibility(View.VISIBLE);
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    // Group order comes from usernameTableSearch, not from the sorted title list,
                    // which keeps group positions aligned with the current lists.
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }else{
                    // No transactions key: the no-data card is shown and a single placeholder group
                    // is added through fillData2, with no row in the lists a tap or filter reads.
                    nodata.setVisibility(View.VISIBLE);
                    expandableListDetail = new LinkedHashMap<>();
                    for (int x=0;x<1;x++){
                        // A grand total of "0" keeps the number parsing in fillData2 from
                        // throwing.
                        fillData2("EMPTY1", "No Data", "0", "No Data","No Data", "No Data", "No Data", "No Data", "No Data", "No Data");
                    }
                    expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    Collections.sort(expandableListTitle);
                    expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }
            catch (Exception e){
                Log.d("exception 1", e.toString());
            }
            dialog.dismiss();
        }
    }
    /**
     * Builds a new Sender for each request, with this fragment as the callback so its reply
     * reaches processFinish.
     */
    public void callSender(String url, int count, String[] key, String[] value) {
        Sender sender = new Sender(getActivity(), url, count, key, value, this);
        sender.execute();
    }

    /**
     * Records one loaded transaction in the Table lists, then rebuilds the visible list; because
     * it runs once per row, the visible list is rebuilt n times while n rows load and the last run
     * leaves the final state.
     */
    public void fillData(String username, String transaction_code, String grand_total, String total_sv, String total_bv, String order_type, String confirm_date, String payment_type, String status, String currency)
    {
        List<String> detailTrans1 = new ArrayList<String>();
        detailTrans1.add("Transaction Code#" + transaction_code);
        detailTrans1.add("Grand Total#" + currency + " " + kursIndonesia.format(Double.parseDouble(grand_total)));
        detailTrans1.add("Total SV#" + total_sv);
        detailTrans1.add("Total BV#" + total_bv);
        detailTrans1.add("Order Type#" + order_type);
        detailTrans1.add("Confirmed Date#" + confirm_date);

        if(payment_type.equals("senangPay")) detailTrans1.add("Payment Type#SENANGPAY");
        else detailTrans1.add("Payment Type#" + payment_type);

        if(status.matches("va_pending")) detailTrans1.add("Status#Waiting for payment");
        else detailTrans1.add("Status#" + status);

        // These appends must stay in step with the passing lists filled in processFinish for the
        // same row.
        usernameTable.add(username);
        codeTable.add(transaction_code);
        grandTotalTable.add(grand_total);
        currencyTable.add(currency);
        totalSVTable.add(total_sv);
        totalBVTable.add(total_bv);
        orderTypeTables.add(order_type);
        confirmDateTable.add(confirm_date);
        paymentTypeTable.add(payment_type);
        statusTable.add(status);

        filterInitData();
    }
    /**
     * Builds the child rows for one group and registers it under its transaction code; callers
     * must append the matching current entries in the same order.
     */
    public void fillData2(String username, String transaction_code, String grand_total, String total_sv, String total_bv, String order_type, String confirm_date, String payment_type, String status, String currency)
    {
        List<String> detailTrans1 = new ArrayList<String>();
        detailTrans1.add("Transaction Code#" + transaction_code);
        // Each child row is a label and a value joined by '#'. For currency "IDR" and total
        // "150000", the value is IDR, a space, the space symbol, then 150.000 with comma-separated
        // decimals.
        detailTrans1.add("Grand Total#" + currency + " " + kursIndonesia.format(Double.parseDouble(grand_total)));
        detailTrans1.add("Total SV#" + total_sv);
        detailTrans1.add("Total BV#" + total_bv);
        detailTrans1.add("Order Type#" + order_type);
        detailTrans1.add("Confirmed Date#" + confirm_date);

        // Only the exact label "senangPay" is shown in capitals; other labels pass through
        // unchanged.
        if(payment_type.equals("senangPay")) detailTrans1.add("Payment Type#SENANGPAY");
        else detailTrans1.add("Payment Type#" + payment_type);

        detailTrans1.add("Status#" + status);

        // A repeated transaction code overwrites the earlier detail list in the map, while the
        // code is still appended twice to the group list.
        expandableListDetail.put(transaction_code , detailTrans1);
        usernameTableSearch.add(transaction_code);
    }
    /**
     * Keeps the rows where any of nine fields contains the query, ignoring case; currency is not
     * searched. A query of "pend" matches status "va_pending", and an empty query matches every
     * row.
     */
    public void filterData(String query){
        List<Integer> mylist = new ArrayList<Integer>();
        for(int i=0; i<usernameTable.size(); i++){
            // The else-if chain adds each row at most once, even when several fields match.
            if(usernameTable.get(i).toLowerCase().contains(query.toLowerCase())) mylist.add(i);
            else if(codeTable.get(i).toLowerCase().contains(query.toLowerCase())) mylist.add(i);
            else if(grandTotalTable.get(i).toLowerCase().contains(query.toLowerCase())) mylist.add(i);
            else if(totalSVTable.get(i).toLowerCase().contains(query.toLowerCase())) mylist.add(i);
            else if(totalBVTable.get(i).toLowerCase().contains(query.toLowerCase())) mylist.add(i);
            else if(orderTypeTables.get(i).toLowerCase().contains(query.toLowerCase())) mylist.add(i);
            else if(confirmDateTable.get(i).toLowerCase().contains(query.toLowerCase())) mylist.add(i);
            else if(paymentTypeTable.get(i).toLowerCase().contains(query.toLowerCase())) mylist.add(i);
            else if(statusTable.get(i).toLowerCase().contains(query.toLowerCase())) mylist.add(i);
        }

        // Every visible list is replaced together so that group g and current entry g stay paired.
        expandableListDetail = new LinkedHashMap<>();
        usernameTableSearch = new ArrayList<>();
        currentInvoice = new ArrayList<>();
        currentDate = new ArrayList<>();
        currentDueDate = new ArrayList<>();
        currentPaymentType = new ArrayList<>();
        currentPrice = new ArrayList<>();
        currentProduct = new ArrayList<>();
        currentPassingStatus = new ArrayList<>();
        currentCurrency = new ArrayList<>();
        currentConversion = new ArrayList<>();
        currentPaymentLink = new ArrayList<>();
        currentHashedValue = new ArrayList<>();
        currentFirstName = new ArrayList<>();
        currentLastName = new ArrayList<>();
        currentCompanyName = new ArrayList<>();
        currentEmail = new ArrayList<>();
        currentPhoneNo = new ArrayList<>();
        currentVtClientKey = new ArrayList<>();
        currentNotes = new ArrayList<>();
        currentInvoiceUrl = new ArrayList<>();
        for(int i=0; i<mylist.size(); i++){
            currentInvoice.add(passingInvoice.get(mylist.get(i)));
            currentDate.add(passingDate.get(mylist.get(i)));
            currentDueDate.add(passingDueDate.get(mylist.get(i)));
            currentPaymentType.add(passingPaymentType.get(mylist.get(i)));
            currentPrice.add(passingPrice.get(mylist.get(i)));
            currentProduct.add(passingProduct.get(mylist.get(i)));
            currentPassingStatus.add(passingStatus.get(mylist.get(i)));
            currentCurrency.add(passingCurrency.get(mylist.get(i)));
            currentConversion.add(passingConversion.get(mylist.get(i)));
            currentPaymentLink.add(passingPaymentLink.get(mylist.get(i)));
            currentHashedValue.add(passingHashedValue.get(mylist.get(i)));
            currentFirstName.add(passingFirstName.get(mylist.get(i)));
            currentLastName.add(passingLastName.get(mylist.get(i)));
            currentCompanyName.add(passingCompanyName.get(mylist.get(i)));
            currentEmail.add(passingEmail.get(mylist.get(i)));
            currentPhoneNo.add(passingPhoneNo.get(mylist.get(i)));
            currentVtClientKey.add(passingVtClientKey.get(mylist.get(i)));
            currentNotes.add(passingNotes.get(mylist.get(i)));
            currentInvoiceUrl.add(passingInvoiceUrl.get(mylist.get(i)));
            fillData2(usernameTable.get(mylist.get(i)),codeTable.get(mylist.get(i)),grandTotalTable.get(mylist.get(i)),totalSVTable.get(mylist.get(i)),totalBVTable.get(mylist.get(i)),orderTypeTables.get(mylist.get(i)),confirmDateTable.get(mylist.get(i)),paymentTypeTable.get(mylist.get(i)),statusTable.get(mylist.get(i)),currencyTable.get(mylist.get(i)));
        }
        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        // Sorting affects only the title list; the adapter is given the unsorted group list, so
        // groups stay in server order.
        Collections.sort(expandableListTitle);
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }
    /**
     * Default view after loading: hides every row whose status contains "expired" or "canceled",
     * ignoring case, so "Expired" or "va_canceled" are left out.
     */
    public void filterInitData(){
        List<Integer> mylist = new ArrayList<Integer>();
        for(int i=0; i<usernameTable.size(); i++){
            // Rows are kept in ascending server order, which fixes the group order for the tap
            // handler.
            if(!(statusTable.get(i).toLowerCase().contains("expired") || statusTable.get(i).toLowerCase().contains("canceled"))) mylist.add(i);
        }
        expandableListDetail = new LinkedHashMap<>();
        usernameTableSearch = new ArrayList<>();
        currentInvoice = new ArrayList<>();
        currentDate = new ArrayList<>();
        currentDueDate = new ArrayList<>();
        currentPaymentType = new ArrayList<>();
        currentPrice = new ArrayList<>();
        currentProduct = new ArrayList<>();
        currentPassingStatus = new ArrayList<>();
        currentCurrency = new ArrayList<>();
        currentConversion = new ArrayList<>();
        currentPaymentLink = new ArrayList<>();
        currentHashedValue = new ArrayList<>();
        currentFirstName = new ArrayList<>();
        currentLastName = new ArrayList<>();
        currentCompanyName = new ArrayList<>();
        currentEmail = new ArrayList<>();
        currentPhoneNo = new ArrayList<>();
        currentVtClientKey = new ArrayList<>();
        currentNotes = new ArrayList<>();
        currentInvoiceUrl = new ArrayList<>();
        for(int i=0; i<mylist.size(); i++){
            currentInvoice.add(passingInvoice.get(mylist.get(i)));
            currentDate.add(passingDate.get(mylist.get(i)));
            currentDueDate.add(passingDueDate.get(mylist.get(i)));
            currentPaymentType.add(passingPaymentType.get(mylist.get(i)));
            currentPrice.add(passingPrice.get(mylist.get(i)));
            currentProduct.add(passingProduct.get(mylist.get(i)));
            currentPassingStatus.add(passingStatus.get(mylist.get(i)));
            currentCurrency.add(passingCurrency.get(mylist.get(i)));
            currentConversion.add(passingConversion.get(mylist.get(i)));
            currentPaymentLink.add(passingPaymentLink.get(mylist.get(i)));
            currentHashedValue.add(passingHashedValue.get(mylist.get(i)));
            currentFirstName.add(passingFirstName.get(mylist.get(i)));
            currentLastName.add(passingLastName.get(mylist.get(i)));
            currentCompanyName.add(passingCompanyName.get(mylist.get(i)));
            currentEmail.add(passingEmail.get(mylist.get(i)));
            currentPhoneNo.add(passingPhoneNo.get(mylist.get(i)));
            currentVtClientKey.add(passingVtClientKey.get(mylist.get(i)));
            currentNotes.add(passingNotes.get(mylist.get(i)));
            currentInvoiceUrl.add(passingInvoiceUrl.get(mylist.get(i)));
            fillData2(usernameTable.get(mylist.get(i)),codeTable.get(mylist.get(i)),grandTotalTable.get(mylist.get(i)),totalSVTable.get(mylist.get(i)),totalBVTable.get(mylist.get(i)),orderTypeTables.get(mylist.get(i)),confirmDateTable.get(mylist.get(i)),paymentTypeTable.get(mylist.get(i)),statusTable.get(mylist.get(i)),currencyTable.get(mylist.get(i)));
        }

        // Found through the activity, so this depends on the fragment being attached when a row is
        // loaded.
        expandableListView = (ExpandableListView) getActivity().findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        Collections.sort(expandableListTitle);
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), usernameTableSearch, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
    }
}
