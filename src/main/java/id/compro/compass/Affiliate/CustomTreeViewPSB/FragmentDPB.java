/*
 * Shows a downline genealogy as an expandable, indented list of cards. onCreateView sends a first
 * request through Sender, and processFinish handles the replies in turn: it takes a token from the
 * first and requests the genealogy, then loads every entry into the parallel list* arrays and
 * shows the first entry as the root card through addCard. The show* lists mirror the cards in
 * contentLayout, index for index. The plus/minus handlers in addCard and addCard2 insert or remove
 * cards and show entries together, and each child card is indented by its generation times 40
 * pixels.
 */
package id.compro.compass.Affiliate.CustomTreeViewPSB;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Sender.AsyncR so that each Sender started here hands its reply back through
 * processFinish.
 */
public class FragmentDPB extends Fragment implements Sender.AsyncR {

    String TAG = "DPB FRAGMENT";
    /**
     * Inflater taken from the activity in onCreateView and used for every card built later.
     */
    LayoutInflater layoutInflater;
    /**
     * Holds the cards; removeViewAt uses show-list indices on it, so child k of this layout and
     * element k of each show list have to describe the same entry.
     */
    LinearLayout contentLayout;
    View addCardView;
    View rootView;

    String plusPattern = "\\+";
    String minusSign = "-";

    String currentLevelName, currentLevelID, currentPrice, currentSv;

    String username, urlAddress;
    /**
     * Request parameter slots of 100 each; only the first two are filled before the first request.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    String userid = "", token = "", prefix = "";
    /**
     * index starts at 4 and grows by one on each expand; flag is 0 until the first reply has been
     * handled and 1 after that, and it picks how processFinish reads a reply.
     */
    int index = 4, flag = 0;

    /**
     * Every entry of the genealogy reply, one element per entry at the same index in each list, in
     * the order the reply lists them.
     */
    ArrayList<String>
            listUsername, listParent, listFullName, listJoinDate,
            listLevel, listAffiliateRanking,
            listGeneration, listSponsoredUser,
            listSelfSV, listNetworkSV, listTotalSV, listKey;

    /**
     * The entries whose cards are shown right now, in card order; an expand inserts and a collapse
     * removes at the same index in all twelve lists.
     */
    ArrayList<String>
            showUsername, showParent, showFullName, showJoinDate,
            showLevel, showAffiliateRanking,
            showGeneration, showSponsoredUser,
            showSelfSV, showNetworkSV, showTotalSV, showKey;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dpb, container, false);
        contentLayout = rootView.findViewById(R.id.layout_content);
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Arguments must hold username, userid, url and prefix; url receives the first request,
        // and prefix is put in front of the genealogy path in processFinish.
        username = getArguments().getString("username");
        userid = getArguments().getString("userid");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");
        userid = getArguments().getString("userid");

        // The first request carries these two pairs, and its reply must contain a token.
        key[0] = "email";
        key[1] = "password";
        value[0] = "user@mail.example";
        value[1] = "password";


        // The request starts before the lists below are created; processFinish fills them, so they
        // have to exist by the time its reply is handled.
        Sender sender = new Sender(getActivity(), urlAddress, 2, key, value, this);
        sender.execute();

        listUsername = new ArrayList<String>();
        listFullName = new ArrayList<String>();
        listJoinDate = new ArrayList<String>();
        listLevel = new ArrayList<String>();
        listAffiliateRanking = new ArrayList<String>();
        listGeneration = new ArrayList<String>();
        listSponsoredUser = new ArrayList<String>();
        listSelfSV = new ArrayList<String>();
        listNetworkSV = new ArrayList<String>();
        listTotalSV = new ArrayList<String>();
        listKey = new ArrayList<String>();
        listKey = new ArrayList<String>();
        listParent = new ArrayList<String>();

        showUsername = new ArrayList<String>();
        showFullName = new ArrayList<String>();
        showJoinDate = new ArrayList<String>();
        showLevel = new ArrayList<String>();
        showAffiliateRanking = new ArrayList<String>();
        showGeneration = new ArrayList<String>();
        showSponsoredUser = new ArrayList<String>();
        showSelfSV = new ArrayList<String>();
        showNetworkSV = new ArrayList<String>();
        showTotalSV = new ArrayList<String>();
        showKey = new ArrayList<String>();
        showParent = new ArrayList<String>();

        return rootView;
    }

    /**
     * Divides pixels by the display density and truncates; for example 120 px at density 3.0 gives
     * 40.
     */
    public static int pxToDp(int px) {
        int dp = (int) (px / Resources.getSystem().getDisplayMetrics().density);
        return dp;
}

    /**
     * Builds the root card, fills its texts, starts it collapsed and appends it to contentLayout.
     * incr is the left margin in pixels, and indexAdd is the entry's index in both the full and
     * show lists, which is 0 for the root as processFinish calls it.
     */
    public void addCard(String username, String fullname, String joindate, String level, String ranking, String generation, String nou, String selfSV, String networkSV, String totalSV,
                        final int incr, final int indexAdd) {
        addCardView = layoutInflater.inflate(R.layout.fragment_dpb_cardview, null);
        final CardView subtreeContent = addCardView.findViewById(R.id.content);

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subtreeContent.getLayoutParams();
        // Left margin of incr pixels gives the indent; the bottom margin of 5 separates cards.
        layoutParams.setMargins(incr, 0, 0, 5);
        subtreeContent.setLayoutParams(layoutParams);

        final LinearLayout linearDetails = addCardView.findViewById(R.id.linear_details);
        final LinearLayout linearPlusMinus = addCardView.findViewById(R.id.plus_minus_layout);
        final RelativeLayout layoutWrapper = addCardView.findViewById(R.id.layout_wrapper);

        TextView textUsername = addCardView.findViewById(R.id.text_username);
        TextView textFullname = addCardView.findViewById(R.id.text_fullname);
        TextView textJoinDate = addCardView.findViewById(R.id.text_join_date);
        TextView textLevel = addCardView.findViewById(R.id.text_level);
        TextView textRanking = addCardView.findViewById(R.id.text_ranking);
        TextView textGeneration = addCardView.findViewById(R.id.text_generation);
        TextView textNou = addCardView.findViewById(R.id.text_number_of_downline);
        TextView textSelfSV = addCardView.findViewById(R.id.text_self_sv);
        TextView textNetworkSV = addCardView.findViewById(R.id.text_network_sv);
        TextView textTotalSV = addCardView.findViewById(R.id.text_total_sv);

        final TextView textExpand = addCardView.findViewById(R.id.text_expand);
        final TextView textPlus = addCardView.findViewById(R.id.text_plus);
        final TextView textMinus = addCardView.findViewById(R.id.text_minus);

        // A new card starts collapsed, with plus shown and minus hidden; the click handler reads
        // plus visibility to choose between collapse and expand.
        textMinus.setVisibility(View.GONE);

        textUsername.setText(username);
        textFullname.setText(fullname);
        textJoinDate.setText(joindate);
        textLevel.setText(level);
        textRanking.setText(ranking);
        textGeneration.setText(generation);
        textNou.setText(nou);
        textSelfSV.setText(selfSV);
        textNetworkSV.setText(networkSV);
        textTotalSV.setText(totalSV);

        // Details start hidden, and the More/Less Details label follows their state on each tap.
        linearDetails.setVisibility(View.GONE);
                textExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linearDetails.getVisibility() == View.GONE) {
                    linearDetails.setVisibility(View.VISIBLE);
                    textExpand.setText("Less Details");
                } else {
                    linearDetails.setVisibility(View.GONE);
                    textExpand.setText("More Details");
                }
            }
        });

        // One slot per card made in a single expand, indexed by the match count i; there are 150
        // slots.
        final View[] child = new View[150];

        linearPlusMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus hidden means the card is expanded, so this click collapses it.
                if (textPlus.getVisibility() == View.GONE) {
                    // collapse: remove every deeper card shown after this one
                    textPlus.setVisibility(View.VISIBLE);
                    textMinus.setVisibility(View.GONE);

                    // With indexAdd 0, the full list and the show lists agree here, since
                    // processFinish put the first entry at show index 0.
                    int oldGen = Integer.parseInt(listGeneration.get(indexAdd));
                    int oldPar = Integer.parseInt(listKey.get(indexAdd));
                    // Removes every later shown entry deeper than the root, not only a run; after
                    // a removal k steps back so the entry that slid into place k is checked too.
                    // Example: shown generations [1,2,3,2] end as [1].
                    for (int k = (indexAdd + 1); k < showUsername.size(); k++) {
                        int newGen = Integer.parseInt(showGeneration.get(k));
                        int newPar = Integer.parseInt(showParent.get(k));
                        if (oldGen < newGen){
                            Log.d(TAG, "onClick: " + showUsername.get(k));
                            Log.d(TAG,"oldPar: " + oldPar);
                            Log.d(TAG,"newPar: " + newPar);
                            Log.d(TAG,"oldGen: " + oldGen);
                            Log.d(TAG,"newGen: " + newGen);
                            Log.d(TAG,"j: " + k);

                            // The view and all twelve show lists lose index k together, so card
                            // positions and show indices stay equal.
                            contentLayout.removeViewAt(k);

                            showUsername.remove(k);
                            showFullName.remove(k);
                            showLevel.remove(k);
                            showAffiliateRanking.remove(k);
                            showGeneration.remove(k);
                            showSponsoredUser.remove(k);
                            showSelfSV.remove(k);
                            showNetworkSV.remove(k);
                            showTotalSV.remove(k);
                            showJoinDate.remove(k);
                            showKey.remove(k);
                            showParent.remove(k);
                            k--;
                        }

                    }
                }
                else{
                    // expand: add a card for every entry of the next generation
                    textPlus.setVisibility(View.GONE);
                    textMinus.setVisibility(View.VISIBLE);
                    int oldGen = Integer.parseInt(listGeneration.get(indexAdd));
                    int oldPar = Integer.parseInt(listKey.get(indexAdd));
                    // Scans every later entry of the full list and takes each whose generation is
                    // exactly one more than the root's, without looking at parent; i counts
                    // matches, so the cards land at positions 1, 2, 3 and so on, right after the
                    // root.
                    for (int j = (indexAdd+1), i = 0; j < listUsername.size(); j++) {
                        int newGen = Integer.parseInt(listGeneration.get(j));
                        if (newGen == (oldGen + 1)){
                            child[i] = layoutInflater.inflate(R.layout.fragment_dpb_cardview, null);

                            // Appended to the end of the show lists, which lines up with the card
                            // positions because only the root is shown whenever the root expands:
                            // a root collapse removes everything deeper.
                            showUsername.add(listUsername.get(j));
                            showFullName.add(listFullName.get(j));
                            showLevel.add(listLevel.get(j));
                            showAffiliateRanking.add(listAffiliateRanking.get(j));
                            showGeneration.add(listGeneration.get(j));
                            showSponsoredUser.add(listSponsoredUser.get(j));
                            showSelfSV.add(listSelfSV.get(j));
                            showNetworkSV.add(listNetworkSV.get(j));
                            showTotalSV.add(listTotalSV.get(j));
                            showJoinDate.add(listJoinDate.get(j));
                            showKey.add(listKey.get(j));
                            showParent.add(listParent.get(j));

                            int childGeneration = Integer.parseInt(listGeneration.get(j));

                            // baruaja is the card's place in contentLayout; for example the third
                            // match, with i at 2, goes to position 3.
                            int baruaja = indexAdd +i+(1);
                            // Indent grows with depth; generation 2 gives an 80 px margin.
                            int marg = childGeneration * 40;
                            addCard2(listUsername.get(j), listFullName.get(j), listJoinDate.get(j), listLevel.get(j), listAffiliateRanking.get(j),
                                    listGeneration.get(j), listSponsoredUser.get(j), listSelfSV.get(j),
                                    listNetworkSV.get(j), listTotalSV.get(j), marg, child[i], layoutWrapper,
                                    baruaja);
                            i++;
                        }
                    }
                    index += 1;
                }
            }
        });
        // The root is appended at the end of contentLayout, which is index 0 when the layout
        // starts out empty.
        contentLayout.addView(addCardView);
    }

    /**
     * Returns the first position holding null, or -1 when every slot is filled or the array is
     * empty; for example [a, b, null, null] gives 2. The local index hides the field of the same
     * name.
     */
    public int checkIndexNull(View array[]) {
        int index = -1;
        for (int a = 0; a < array.length; a++) {
            if (array[a] == null) {
                index = a;
                break;
            }
        }
        return index;
    }

    /**
     * Fills an already-inflated card and inserts it into contentLayout at indexAdd, the index its
     * entry was given in the show lists. Its wrapper is placed below layoutWrapper2, the wrapper
     * of the card that expanded it, and its own plus/minus handler can expand further by calling
     * addCard2 again for each child.
     */
    public void addCard2(String username, String fullname, String joindate, String level, String ranking, String generation, String nou, String selfSV, String networkSV, String totalSV,
                         int incr, View view, final RelativeLayout layoutWrapper2, final int indexAdd) {
        final CardView subtreeContent = view.findViewById(R.id.content);

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subtreeContent.getLayoutParams();
        layoutParams.setMargins(incr, 0, 0, 5);
        subtreeContent.setLayoutParams(layoutParams);

        final LinearLayout linearDetails = view.findViewById(R.id.linear_details);
        final LinearLayout linearPlusMinus = view.findViewById(R.id.plus_minus_layout);
        final RelativeLayout layoutWrapper = view.findViewById(R.id.layout_wrapper);

        // Rule that places this card's wrapper below the parent card's wrapper, found by that
        // wrapper's id.
        RelativeLayout.LayoutParams wrapperLayout = (RelativeLayout.LayoutParams) layoutWrapper.getLayoutParams();
        wrapperLayout.addRule(RelativeLayout.BELOW,layoutWrapper2.getId());
        layoutWrapper.setLayoutParams(wrapperLayout);

        TextView textUsername = view.findViewById(R.id.text_username);
        TextView textFullname = view.findViewById(R.id.text_fullname);
        TextView textJoinDate = view.findViewById(R.id.text_join_date);
        TextView textLevel = view.findViewById(R.id.text_level);
        TextView textRanking = view.findViewById(R.id.text_ranking);
        TextView textGeneration = view.findViewById(R.id.text_generation);
        TextView textNou = view.findViewById(R.id.text_number_of_downline);
        TextView textSelfSV = view.findViewById(R.id.text_self_sv);
        TextView textNetworkSV = view.findViewById(R.id.text_network_sv);
        TextView textTotalSV = view.findViewById(R.id.text_total_sv);

        final TextView textExpand = view.findViewById(R.id.text_expand);
        final TextView textPlus = view.findViewById(R.id.text_plus);
        final TextView textMinus = view.findViewById(R.id.text_minus);

        textMinus.setVisibility(View.GONE);

        textUsername.setText(username);
        textFullname.setText(fullname);
        textJoinDate.setText(joindate);
        textLevel.setText(level);
        textRanking.setText(ranking);
        textGeneration.setText(generation);
        textNou.setText(nou);
        textSelfSV.setText(selfSV);
        textNetworkSV.setText(networkSV);
        textTotalSV.setText(totalSV);

        linearDetails.setVisibility(View.GONE);
        textExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linearDetails.getVisibility() == View.GONE) {
                    linearDetails.setVisibility(View.VISIBLE);
                    textExpand.setText("Less Details");
                } else {
                    linearDetails.setVisibility(View.GONE);
                    textExpand.setText("More Details");
                }
            }
        });

        // Holds the views made in one expand, 150 slots; the handler inflates a fresh view into
        // each slot it uses.
        View child[] = new View[150];
        child[0] = layoutInflater.inflate(R.layout.fragment_dpb_cardview, null);
        // Captured so the handler can look up this card's current place in contentLayout.
        final View card = view;

        linearPlusMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexAdd was the card's place when it was added; cards shown or hidden above it
                // since then move it, so its place is read again here.
                int at = contentLayout.indexOfChild(card);
                // Collapse removes the deeper entries shown right after this one, up to the next
                // entry of its own generation or higher.
                if (textPlus.getVisibility() == View.GONE) {
                    // collapse: remove every deeper card shown after this one
                    textPlus.setVisibility(View.VISIBLE);
                    textMinus.setVisibility(View.GONE);

                    int oldGen = Integer.parseInt(showGeneration.get(at));
                    int oldPar = Integer.parseInt(showKey.get(at));
                    // Walks the run of deeper entries right below; the first entry at this card's
                    // generation or shallower ends it, so siblings and other branches stay.
                    // Example: own generation 2 followed by [3,4,3,2] removes three cards and
                    // stops at the 2.
                    for (int k = (at + 1); k < showUsername.size(); k++) {
                        int newGen = Integer.parseInt(showGeneration.get(k));
                        int newPar = Integer.parseInt(showParent.get(k));
                        if (oldGen < newGen){
                            Log.d(TAG, "onClick: " + showUsername.get(k));
                            Log.d(TAG,"oldPar: " + oldPar);
                            Log.d(TAG,"newPar: " + newPar);
                            Log.d(TAG,"oldGen: " + oldGen);
                            Log.d(TAG,"newGen: " + newGen);
                            Log.d(TAG,"j: " + k);

                            // Same index in the layout and every show list, keeping both aligned.
                            contentLayout.removeViewAt(k);

                            showUsername.remove(k);
                            showFullName.remove(k);
                            showLevel.remove(k);
                            showAffiliateRanking.remove(k);
                            showGeneration.remove(k);
                            showSponsoredUser.remove(k);
                            showSelfSV.remove(k);
                            showNetworkSV.remove(k);
                            showTotalSV.remove(k);
                            showJoinDate.remove(k);
                            showKey.remove(k);
                            showParent.remove(k);
                            k--;
                        } else {
                            break;
                        }

                    }
                } else {
                    // expand: add the direct children of this entry right after it
                    textPlus.setVisibility(View.GONE);
                    textMinus.setVisibility(View.VISIBLE);
                    // Generation, key and parent values are parsed as int, so each must be a
                    // decimal number string, or parseInt throws inside this handler.
                    int oldGen = Integer.parseInt(showGeneration.get(at));
                    // oldPar holds this entry's own key; a child is an entry whose parent equals
                    // it.
                    int oldPar = Integer.parseInt(showKey.get(at));
                    // updateIndex is only logged; the insert positions below come from at.
                    final int updateIndex = indexAdd + 1;
                    // The scan below starts after the first full-list entry whose key equals this
                    // card's key; if none matched, indexOf would give -1 and the scan would start
                    // at 0.
                    Log.d(TAG,"passingIndexAdd: " + updateIndex);
                    // j scans the full list from this entry's own place in it.
                    for (int j = (listKey.indexOf(showKey.get(at)) + 1), i = 0; j < listUsername.size(); j++) {
                        int newGen = Integer.parseInt(listGeneration.get(j));
                        int newPar = Integer.parseInt(listParent.get(j));
                        Log.d(TAG, "onClick: " + listUsername.get(j));
                        Log.d(TAG,"oldPar: " + oldPar);
                        Log.d(TAG,"newPar: " + newPar);
                        Log.d(TAG,"oldGen: " + oldGen);
                        Log.d(TAG,"newGen: " + newGen);
                        Log.d(TAG,"j: " + j);
                        // Generation one deeper alone would also match entries of other branches
                        // at that depth; requiring the parent to equal this key keeps only this
                        // entry's own children.
                        if (newGen == (oldGen + 1) && oldPar == newPar) {

                            // Each match goes in after the earlier ones, at the place its card gets
                            // below, so the show lists stay in step with the cards.
                            showUsername.add(at + i + 1, listUsername.get(j));
                            showFullName.add(at + i + 1, listFullName.get(j));
                            showLevel.add(at + i + 1, listLevel.get(j));
                            showAffiliateRanking.add(at + i + 1, listAffiliateRanking.get(j));
                            showGeneration.add(at + i + 1, listGeneration.get(j));
                            showSponsoredUser.add(at + i + 1, listSponsoredUser.get(j));
                            showSelfSV.add(at + i + 1, listSelfSV.get(j));
                            showNetworkSV.add(at + i + 1, listNetworkSV.get(j));
                            showTotalSV.add(at + i + 1, listTotalSV.get(j));
                            showJoinDate.add(at + i + 1, listJoinDate.get(j));
                            showKey.add(at + i + 1, listKey.get(j));
                            showParent.add(at + i + 1, listParent.get(j));

                            // Each child gets its own freshly inflated card view.
                            child[i] = layoutInflater.inflate(R.layout.fragment_dpb_cardview, null);
                            int childGeneration = Integer.parseInt(listGeneration.get(j));

                            // For example, generation 3 gives a 120 px margin.
                            int marg = childGeneration * 40;
                            // Position at + i + 1 is both the show-list slot just filled and the
                            // layout position; with at 3 and two children they go to 4 and 5,
                            // ahead of any cards that followed.
                            addCard2(listUsername.get(j), listFullName.get(j), listJoinDate.get(j), listLevel.get(j), listAffiliateRanking.get(j),
                                    listGeneration.get(j), listSponsoredUser.get(j), listSelfSV.get(j),
                                    listNetworkSV.get(j), listTotalSV.get(j), marg, child[i], layoutWrapper, at + i + (1));
                            i++;
                        }
                    }
                    // Debug logging of the list sizes, shown usernames and keys after the expand.
                    Log.d(TAG, "listUsername: " + listUsername.size());
                    for (int m = 0; m < showUsername.size(); m++) {
                        Log.d(TAG, "allusername after add: " + showUsername.get(m));
                    }
                    for (int m = 0; m < listKey.size(); m++) {
                        Log.d(TAG, m + " LIST KEY: " + listKey.get(m));
                    }
                    index += 1;
                }
            }
        });
        // Inserting at indexAdd moves every later card down by one; their handlers re-read their
        // place through indexOfChild, so they still find their entries.
        contentLayout.addView(view, indexAdd);
    }

    /**
     * Receives each Sender reply, and flag decides how it is read. The first reply must carry a
     * token, which is sent with username to prefix plus v1/dpb-genealogy; a reply after that
     * carries the obj array of entries.
     */
    @Override
    public void processFinish(String output) {
        if(flag == 0) {
            try {
                JSONObject parent = new JSONObject(output);
                token = parent.getString("token");
                // Fresh 100-slot arrays with two pairs filled, so the arrays of the first request
                // are left as they were.
                String[] key2 = new String[100];
                String[] value2 = new String[100];
                key2[0] = "username";
                key2[1] = "token";
                value2[0] = username;
                value2[1] = token;
                callSender(prefix+"v1/dpb-genealogy", 2, key2, value2);
            } catch (final Exception e) {
                Log.d("exception 0", e.toString());
            }
            // flag is set even when the parsing above threw, so the next reply is read as the
            // genealogy.
            flag = 1;
        }else if(flag == 1){
            try {
                JSONObject parent = new JSONObject(output);
                // optJSONArray gives null when obj is missing or not an array; the length call
                // then throws, and the catch below logs it with no card shown.
                JSONArray ja_data = parent.optJSONArray("obj");
                // Each entry's fields go into the lists at the same index; getString throws
                // JSONException for a missing field, which ends the parse in the catch below.
                for (int i = 0; i < ja_data.length(); i++) {
                    JSONObject jo = ja_data.getJSONObject(i);
                    listUsername.add(jo.getString("username"));
                    listFullName.add(jo.getString("full_name"));
                    listLevel.add(jo.getString("level"));
                    listAffiliateRanking.add(jo.getString("ranking"));
                    listGeneration.add(jo.getString("generation"));
                    listSponsoredUser.add(jo.getString("total_children"));
                    listSelfSV.add(jo.getString("self_sv"));
                    listNetworkSV.add(jo.getString("network_sv"));
                    listTotalSV.add(jo.getString("total_sv"));
                    listJoinDate.add(jo.getString("join_date"));
                    listKey.add(jo.getString("key"));
                    listParent.add(jo.getString("parent"));
                }

                // At first only the first entry is shown; an empty obj array makes get(0) throw,
                // which the catch below logs.
                showUsername.add(listUsername.get(0));
                showFullName.add(listFullName.get(0));
                showLevel.add(listLevel.get(0));
                showAffiliateRanking.add(listAffiliateRanking.get(0));
                showGeneration.add(listGeneration.get(0));
                showSponsoredUser.add(listSponsoredUser.get(0));
                showSelfSV.add(listSelfSV.get(0));
                showNetworkSV.add(listNetworkSV.get(0));
                showTotalSV.add(listTotalSV.get(0));
                showJoinDate.add(listJoinDate.get(0));
                showKey.add(listKey.get(0));
                showParent.add(listParent.get(0));
                // Margin 0 and index 0: the root is not indented and is show entry 0.
                addCard(listUsername.get(0), listFullName.get(0), listJoinDate.get(0), listLevel.get(0), listAffiliateRanking.get(0),
                        listGeneration.get(0), listSponsoredUser.get(0), listSelfSV.get(0),
                        listNetworkSV.get(0), listTotalSV.get(0), 0, 0);

            } catch (final Exception e) {
                Log.d("exception 0", e.toString());
            }
            flag = 1;
        }

    }

    /**
     * Starts another Sender whose reply comes back to this fragment's processFinish, where flag
     * decides how it is parsed.
     */
    public void callSender(String url1, int nop, String[] key1, String[] value1) {
        Sender sender = new Sender(getActivity(), url1, nop, key1, value1, FragmentDPB.this);
        sender.execute();
    }

    public void findChild(String key1, String parent1){
    }
}
