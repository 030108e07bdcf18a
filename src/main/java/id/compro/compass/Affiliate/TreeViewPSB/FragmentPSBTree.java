/*
 * Shows a member's PSB genealogy as an expandable tree and lets the user reload it for a chosen
 * username and depth. Each load takes two requests sent through Sender: first a fixed account
 * login that returns a token, then a genealogy request carrying that token. Sender hands each
 * reply to processFinish, and the field flag tells it which request the reply answers: 0 and 2 for
 * token replies, 1 and 3 for genealogy replies. Genealogy replies are parsed into parallel lists
 * and TreeMenuItem objects, linked into TreeNodes by parent key, and added to containerView as an
 * AndroidTreeView.
 */
package id.compro.compass.Affiliate.TreeViewPSB;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import id.compro.compass.R;
import id.compro.compass.Sender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Sender.AsyncR to receive request results in processFinish, and
 * TreeNode.TreeNodeClickListener to act as the tree's default node click handler.
 */
public class FragmentPSBTree extends Fragment implements Sender.AsyncR, TreeNode.TreeNodeClickListener {
    String TAG = "PSB FRAGMENT";
    View InputFragmentView;
    ViewGroup containerView;
    LayoutInflater layoutInflater;
    LinearLayout contentLayout;
    String username, prefix = "";

    TextInputEditText tvUsername, tvLevel;


    View.OnClickListener submitRegister;
    String plusPattern = "\\+", minusSign = "-";
    View addCardView;
    /**
     * Shared request parameter arrays; only the first two slots are set before a login request.
     */
    String[] value = new String[100], key = new String[100];

    ArrayList<String> showKey, showParent, showGeneration, showUsername, showLevel, showAffiliateRanking, showJoinDate, showSponsoredUser, showFullName, showNetworkSV, showTotalSV, showSelfSV;

    /**
     * Parallel lists with one entry per node, in reply order; functionFindIndexKey looks up
     * positions in listKey, and clearList replaces all of them before each parse.
     */
    ArrayList<String> listKey, listParent, listGeneration, listUsername, listLevel, listAffiliateRanking, listJoinDate, listSponsoredUser, listFullName, listNetworkSV, listTotalSV, listSelfSV;
    String currentLevelName, currentLevelID, currentSv, currentPrice;
    String userid = "", token = "";

    String urlAddress;
    int index = 4;
    /**
     * Request state read by processFinish: 0 waits for the first token, 1 for a genealogy reply, 2
     * for the token after a register tap, 3 for the genealogy of the searched username.
     */
    int flag = 0;

    @Override
    public void onClick(TreeNode node, Object value) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        InputFragmentView = inflater.inflate(R.layout.fragment_dpb, container, false);
        containerView = InputFragmentView.findViewById(R.id.layout_content);
        tvUsername = InputFragmentView.findViewById(R.id.input_username);
        tvLevel = InputFragmentView.findViewById(R.id.input_level);

        // getArguments must be non-null and hold these keys; url is the login address for every
        // token request, and prefix is the base of the genealogy address.
        username = getArguments().getString("username");
        userid = getArguments().getString("userid");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");

        userid = getArguments().getString("userid");

        //AMBIL DATA USER AFFILIATE
        key[0] = "email";
        key[1] = "password";
        value[0] = "account@mail.example";
        value[1] = "YOUR_PASSWORD";
        flag = 0;
        // Starts the first load: with flag at 0, processFinish treats the reply as a token and
        // follows up with the default genealogy request.
        new Sender(getActivity(), urlAddress, 2, key, value, this).execute();

        // Gives the lists their first empty instances; each genealogy parse replaces them again.
        clearList();
        showUsername = new ArrayList<>();
        showFullName = new ArrayList<>();
        showJoinDate = new ArrayList<>();
        showLevel = new ArrayList<>();
        showAffiliateRanking = new ArrayList<>();
        showGeneration = new ArrayList<>();
        showSponsoredUser = new ArrayList<>();
        showSelfSV = new ArrayList<>();
        showNetworkSV = new ArrayList<>();
        showTotalSV = new ArrayList<>();
        showKey = new ArrayList<>();
        showParent = new ArrayList<>();

        // The search field starts with the logged-in member's username, so tapping register
        // without editing it reloads their own tree at the entered level.
        tvUsername.setText(username);

        initSubmitRegister();
        Button btnRegister = InputFragmentView.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(submitRegister);

        return InputFragmentView;
    }

    /**
     * Builds the register button listener, which checks the level and then starts a fresh token
     * request that leads to the searched genealogy request.
     */
    public void initSubmitRegister() {
        submitRegister = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
                // A level that is no whole number of at most nine digits (an empty field, for one)
                // is refused like one above 7, since parseInt could not read it. Only levels up to
                // 7 go on to a request.
                if (!tvLevel.getText().toString().matches("[0-9]{1,9}") || Integer.parseInt(tvLevel.getText().toString()) > 7) {
                    Toast.makeText(getActivity(), "Maximum Level is 7", Toast.LENGTH_LONG).show();
                } else {
                    //SEBELUM MELANGKAH KE PSB TREE, PASTI KITA INISIASI TOKEN DULU, jd inisiasi token dan panggil iterator 3 pake token baru
                    key[0] = "email";
                    key[1] = "password";
                    value[0] = "account@mail.example";
                    value[1] = "YOUR_PASSWORD";
                    // A new token is fetched for each search; flag becomes 2 only after the call
                    // has started, so the reply must not reach processFinish before this
                    // assignment.
                    callSender(urlAddress, 2, key, value);
                    flag = 2;
                }
            }
        };
        Button btnRegister = InputFragmentView.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(submitRegister);
    }

    @Override
    public void processFinish(String result) {
        //POST PERTAMA EMAIL PASSWORD GET TOKEN
        if (flag == 0) {
            // Reads the token and asks for the genealogy of the logged-in member at level "2",
            // with an empty search name.
            try {
                JSONObject reader = new JSONObject(result);
                token = reader.getString("token");

                String key3[] = new String[100], value3[] = new String[100];
                key3[0] = "username";
                key3[1] = "token";
                key3[2] = "level";
                key3[3] = "usernameSearch";

                value3[0] = username;
                value3[1] = token;
                value3[2] = "2";
                value3[3] = "";

                callSender(prefix + "v1/psb-genealogy", 3, key3, value3);

            } catch (Exception e) {
                Log.d("exception 0", e.toString());
            }
            flag = 1;
        }

//POST KEDUA JSON PSB GENEALOGY
        else if (flag == 1) {
            try {
                JSONObject reader = new JSONObject(result);

                // The value is not used, but getString throws when level is missing, which sends
                // the whole reply to the catch and shows no tree.
                reader.getString("level");
                // A "404" message only shows a toast; parsing goes on, and if obj is missing,
                // optJSONArray returns null and the loop below throws into the catch.
                if (reader.getString("message").matches("404")) {
                    Toast.makeText(getActivity(), "Username not Found", Toast.LENGTH_LONG).show();
                }

                JSONArray passedNode = reader.optJSONArray("obj");


                TreeNode root = TreeNode.root();


                // Holds one TreeNode per array entry, at the same index as the lists; a reply with
                // more than 3000 entries throws, is caught, and shows no tree.
                TreeNode[] treeNodes = new TreeNode[3000];

                clearList();

                int minGeneration = 0;

                for (int i = 0; i < passedNode.length(); i++) {
                    JSONObject jsonObject = passedNode.getJSONObject(i);


                    // The first entry's generation is the baseline for indentation, so the top
                    // node is expected to come first.
                    if (i == 0) {
                        minGeneration = Integer.parseInt(jsonObject.getString("generation"));
                    }

                    // Every field read with getString is required; a missing one throws and drops
                    // the whole tree.
                    listKey.add(jsonObject.getString("key"));
                    listParent.add(jsonObject.getString("parent"));

                    listGeneration.add(jsonObject.getString("generation"));
                    listUsername.add(jsonObject.getString("username"));
                    listLevel.add(jsonObject.getString("level"));
                    listAffiliateRanking.add(jsonObject.getString("ranking"));
                    listJoinDate.add(jsonObject.getString("join_date"));
                    listSponsoredUser.add(jsonObject.getString("total_children"));
                    listFullName.add(jsonObject.getString("full_name"));

                    // The lists store "-" for absent SV values.
                    if (jsonObject.has("self_sv")) {
                        listSelfSV.add(jsonObject.getString("self_sv"));
                    } else {
                        listSelfSV.add("-");
                    }

                    if (jsonObject.has("network_sv")) {
                        listNetworkSV.add(jsonObject.getString("network_sv"));
                    } else {
                        listNetworkSV.add("-");

                    }
                    if (jsonObject.has("total_sv")) {
                        listTotalSV.add(jsonObject.getString("total_sv"));
                    } else {
                        listTotalSV.add("-");
                    }

                    // In this branch the BV, revenue and strongest-leg fields are required, unlike
                    // the searched reload below, which falls back to "*".
                    String selfBV = jsonObject.getString("self_bv");
                    String selfRevenue = jsonObject.getString("self_revenue");
                    String totalBV = jsonObject.getString("total_bv");
                    String totalRevenue = jsonObject.getString("total_revenue");
                    String strongestLeg = jsonObject.getString("strongest_username");
                    String strongestRevenue = jsonObject.getString("strongest_revenue");
                    String supportRevenue = jsonObject.getString("support_revenue");

                    final HolderPSBTree.TreeMenuItem nodeItem = new HolderPSBTree.TreeMenuItem();
                    nodeItem.Username = jsonObject.getString("username");
                    nodeItem.FullName = jsonObject.getString("full_name");
                    nodeItem.Level = jsonObject.getString("level");
                    nodeItem.Ranking = jsonObject.getString("ranking");
                    nodeItem.Generation = jsonObject.getString("generation");
                    nodeItem.NumberOfDownline = jsonObject.getString("total_children");
                    nodeItem.JoinDate = jsonObject.getString("join_date");

                    if (jsonObject.has("self_sv")) {
                        nodeItem.SelfSV = jsonObject.getString("self_sv");
                    } else {
                        nodeItem.SelfSV = "-";
                    }
                    if (jsonObject.has("network_sv")) {
                        nodeItem.NetworkSV = jsonObject.getString("network_sv");
                    } else {
                        nodeItem.NetworkSV = "-";
                    }

                    if (jsonObject.has("total_sv")) {
                        nodeItem.TotalSV = jsonObject.getString("total_sv");
                    } else {
                        nodeItem.TotalSV = "-";
                    }

                    nodeItem.SelfBV = selfBV;
                    nodeItem.SelfRevenue = selfRevenue;
                    nodeItem.TotalBV = totalBV;
                    nodeItem.TotalRevenue = totalRevenue;
                    nodeItem.StrongestUsername = strongestLeg;
                    nodeItem.StrongestRevenue = strongestRevenue;
                    nodeItem.SupportRevenue = supportRevenue;


                    nodeItem.key = jsonObject.getString("username");

                    nodeItem.parent = jsonObject.getString("username");

                    // The indent grows by 40 per generation below the first entry: generation 5
                    // with a baseline of 3 gives (5 - 3) * 40 = 80.
                    nodeItem.margin = (Integer.parseInt(jsonObject.getString("generation")) - minGeneration) * 40;

                    // Each node gets its own holder instance, built with the fragment's context.
                    treeNodes[i] = new TreeNode(nodeItem).setViewHolder(new HolderPSBTree(getContext()));


                }

                // Starts at 1 because entry 0 is attached directly to root. Every other entry goes
                // under the first entry whose key equals its parent, and an entry whose parent is
                // not found is left out of the tree. A parent may appear after its children, since
                // all nodes exist before linking starts.
                for (int i = 1; i < listUsername.size(); i++) {
                    if (functionFindIndexKey(listParent.get(i)) > -1) {

                        treeNodes[functionFindIndexKey(listParent.get(i))].addChildren(treeNodes[i]);

                    }
                }
                // The tree has a single visible top node: entry 0.
                root.addChild(treeNodes[0]);


                // The new tree view is added to containerView without clearing it; only the
                // searched reload removes earlier views first.
                AndroidTreeView tView = new AndroidTreeView(getActivity(), root);
                tView.setDefaultNodeClickListener(this);
                tView.setUseAutoToggle(false);

                containerView.addView(tView.getView());


            } catch (Exception e) {
                Log.d("exception 1", e.toString());
            }
            // The state stays at 1 until the register button sets it to 2.
            flag = 1;
        }

//KLICK => panggil token
        else if (flag == 2) {
            // Token reply after a register tap: requests the genealogy of the searched username
            // down to the entered level, still sending the logged-in username as the requester.
            try {
                JSONObject reader = new JSONObject(result);
                token = reader.getString("token");

                String key3[] = new String[100], value3[] = new String[100];
                key3[0] = "username";
                key3[1] = "token";
                key3[2] = "level";
                key3[3] = "usernameSearch";

                value3[0] = username;
                value3[1] = token;
                value3[2] = tvLevel.getText().toString();
                value3[3] = tvUsername.getText().toString();

                callSender(prefix + "v1/psb-genealogy", 4, key3, value3);

            } catch (Exception e) {
                Log.d("exception 2", e.toString());
            }
            // Set even when the token could not be read, so the next reply is parsed as the
            // searched genealogy.
            flag = 3;
        }

        //POST KEDUA JSON PSB GENEALOGY DENGAN USERNAME
        else if (flag == 3) {
            // Removes the previous tree before parsing, so a failed parse leaves the container
            // empty.
            containerView.removeAllViews();
            try {
                JSONObject reader = new JSONObject(result);

                reader.getString("level");
                if (reader.getString("message").matches("404")) {
                    Toast.makeText(getActivity(), "Username not Found", Toast.LENGTH_LONG).show();
                }

                JSONArray passedNode = reader.optJSONArray("obj");

                TreeNode root = TreeNode.root();


                // Uses the same indexing as the first load, with room for 4000 entries.
                TreeNode[] treeNodes = new TreeNode[4000];

                clearList();

                int minGeneration = 0;

                for (int i = 0; i < passedNode.length(); i++) {
                    JSONObject jsonObject = passedNode.getJSONObject(i);

                    if (i == 0) {
                        minGeneration = Integer.parseInt(jsonObject.getString("generation"));
                    }

                    listKey.add(jsonObject.getString("key"));
                    listParent.add(jsonObject.getString("parent"));

                    listGeneration.add(jsonObject.getString("generation"));
                    listUsername.add(jsonObject.getString("username"));
                    listLevel.add(jsonObject.getString("level"));
                    listAffiliateRanking.add(jsonObject.getString("ranking"));
                    listJoinDate.add(jsonObject.getString("join_date"));
                    listSponsoredUser.add(jsonObject.getString("total_children"));
                    listFullName.add(jsonObject.getString("full_name"));

                    if (jsonObject.has("self_sv")) {
                        listSelfSV.add(jsonObject.getString("self_sv"));
                    } else {
                        listSelfSV.add("-");
                    }

                    if (jsonObject.has("network_sv")) {
                        listNetworkSV.add(jsonObject.getString("network_sv"));
                    } else {
                        listNetworkSV.add("-");

                    }
                    if (jsonObject.has("total_sv")) {
                        listTotalSV.add(jsonObject.getString("total_sv"));
                    } else {
                        listTotalSV.add("-");
                    }

                    // Defaults for this branch: BV, revenue and strongest-leg fields missing from
                    // an entry show as "*" instead of dropping the tree.
                    String selfBV = "*";
                    String selfRevenue = "*";
                    String totalBV = "*";
                    String totalRevenue = "*";
                    String strongestLeg = "*";
                    String strongestRevenue = "*";
                    String supportRevenue = "*";

                    if (jsonObject.has("self_bv")) {
                        selfBV = jsonObject.getString("self_bv");
                    }
                    if (jsonObject.has("self_revenue")) {
                        selfRevenue = jsonObject.getString("self_revenue");
                    }
                    if (jsonObject.has("total_bv")) {
                        totalBV = jsonObject.getString("total_bv");
                    }
                    if (jsonObject.has("total_revenue")) {
                        totalRevenue = jsonObject.getString("total_revenue");
                    }
                    if (jsonObject.has("strongest_username")) {
                        strongestLeg = jsonObject.getString("strongest_username");
                    }
                    if (jsonObject.has("strongest_revenue")) {
                        strongestRevenue = jsonObject.getString("strongest_revenue");
                    }
                    if (jsonObject.has("support_revenue")) {
                        supportRevenue = jsonObject.getString("support_revenue");
                    }

                    final HolderPSBTree.TreeMenuItem nodeItem = new HolderPSBTree.TreeMenuItem();
                    nodeItem.Generation = jsonObject.getString("generation");
                    nodeItem.Username = jsonObject.getString("username");
                    nodeItem.Level = jsonObject.getString("level");
                    nodeItem.Ranking = jsonObject.getString("ranking");
                    nodeItem.JoinDate = jsonObject.getString("join_date");
                    nodeItem.NumberOfDownline = jsonObject.getString("total_children");
                    nodeItem.FullName = jsonObject.getString("full_name");

                    // Absent SV values show as "*" on the card, while the lists keep "-" for them.
                    if (jsonObject.has("self_sv")) {
                        nodeItem.SelfSV = jsonObject.getString("self_sv");
                    } else {
                        nodeItem.SelfSV = "*";
                    }

                    if (jsonObject.has("network_sv")) {
                        nodeItem.NetworkSV = jsonObject.getString("network_sv");
                    } else {
                        nodeItem.NetworkSV = "*";
                    }
                    if (jsonObject.has("total_sv")) {
                        nodeItem.TotalSV = jsonObject.getString("total_sv");
                    } else {
                        nodeItem.TotalSV = "*";
                    }

                    nodeItem.SelfBV = selfBV;
                    nodeItem.SelfRevenue = selfRevenue;
                    nodeItem.TotalBV = totalBV;
                    nodeItem.TotalRevenue = totalRevenue;
                    nodeItem.StrongestUsername = strongestLeg;
                    nodeItem.StrongestRevenue = strongestRevenue;
                    nodeItem.SupportRevenue = supportRevenue;

                    nodeItem.key = jsonObject.getString("username");


                    nodeItem.parent = jsonObject.getString("username");

                    nodeItem.margin = (Integer.parseInt(jsonObject.getString("generation")) - minGeneration) * 40;

                    treeNodes[i] = new TreeNode(nodeItem).setViewHolder(new HolderPSBTree(getContext()));


                }

                // Links the nodes the same way as the first load: entry 0 under root, and each
                // later entry under the first entry whose key matches its parent.
                for (int i = 1; i < listUsername.size(); i++) {
                    if (functionFindIndexKey(listParent.get(i)) > -1) {

                        treeNodes[functionFindIndexKey(listParent.get(i))].addChildren(treeNodes[i]);

                    }
                }
                root.addChild(treeNodes[0]);

                AndroidTreeView tView = new AndroidTreeView(getActivity(), root);
                tView.setDefaultNodeClickListener(this);
                tView.setUseAutoToggle(false);

                containerView.addView(tView.getView());

            } catch (Exception e) {
                Log.d("exception 1", e.toString());
            }
            // Back to state 1, so each new search must go through the button again.
            flag = 1;
        }
    }

    /**
     * Replaces every list with a new empty one, so a reload's positions start at 0 and keys from
     * an earlier load cannot be matched.
     */
    public void clearList() {
        listUsername = new ArrayList<>();
        listFullName = new ArrayList<>();
        listJoinDate = new ArrayList<>();
        listLevel = new ArrayList<>();
        listAffiliateRanking = new ArrayList<>();
        listGeneration = new ArrayList<>();
        listSponsoredUser = new ArrayList<>();
        listSelfSV = new ArrayList<>();
        listNetworkSV = new ArrayList<>();
        listTotalSV = new ArrayList<>();
        listKey = new ArrayList<>();
        listParent = new ArrayList<>();
    }

    /**
     * Linear search over listKey, which has the same length as listUsername because both are
     * filled in the same loop; returns the first matching position, or -1. It is called twice per
     * linked node, so linking time grows with the square of the entry count.
     */
    public int functionFindIndexKey(String param) {
        int x = -1;
        for (int i = 0; i < listUsername.size(); i++) {
            if (listKey.get(i).equals(param)) {
                x = i;
                break;
            }
        }
        return x;
    }

    /**
     * Every request's result comes back to this fragment's processFinish, which picks its branch
     * by flag.
     */
    public void callSender(String url, int count, String[] key, String[] value) {
        new Sender(getActivity(), url, count, key, value, this).execute();
    }
}
