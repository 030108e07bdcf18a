/*
 * Shows an affiliate's genealogy as an expandable tree, loaded in two request steps and reloadable
 * for another username and level. Every Sender reply returns to processFinish, where flag decides
 * how to read it: 0 and 2 expect a token and request dpb-genealogy, and 1 and 3 expect genealogy
 * data and build TreeNodes. onCreateView starts the first token request with a fixed level, and
 * the register button starts a second chain with the form's values. The list fields hold one entry
 * per node, at the same index as the node array, so parent keys can be turned into indexes.
 */
package id.compro.compass.Affiliate.TreeViewDPB;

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

public class FragmentDPBTree extends Fragment implements Sender.AsyncR, TreeNode.TreeNodeClickListener {

    //FRAGMENT FIELD
    String TAG = "DPB FRAGMENT", plusPattern = "\\+", minusSign = "-";
    ViewGroup containerView; // TEMP VIEW
    LinearLayout contentLayout;
    View InputFragmentView, addCardView; // INFLATE VIEW
    LayoutInflater layoutInflater; // INFLATER

    // VIEW OBJECT
    TextInputEditText tvUsername, tvLevel;

    // ARRAY LIST DATA
    ArrayList<String> listUsername, listFullName, listJoinDate, listLevel, listAffiliateRanking, listGeneration, listSponsoredUser, listSelfSV, listNetworkSV, listTotalSV, listKey, listParent;
    ArrayList<String> showUsername, showFullName, showJoinDate, showLevel, showAffiliateRanking, showGeneration, showSponsoredUser, showSelfSV, showNetworkSV, showTotalSV, showKey, showParent;

    //SENDER
    String urlAddress, username, currentPrice, currentLevelID, currentLevelName, currentSv;
    /**
     * Reused for every token request: slots 0 and 1 are overwritten each time and passed with a
     * count of 2.
     */
    String[] value = new String[100];
    String[] key = new String[100];
    String userid = "", token = "", prefix = "";


    //CHECKER
    int index = 4, flag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup tempContainer, Bundle savedInstanceState) {
        // INFLATE FROM XML LAYOUT
        InputFragmentView = inflater.inflate(R.layout.fragment_dpb, tempContainer, false);
        containerView = (ViewGroup) InputFragmentView.findViewById(R.id.layout_content);
        tvUsername = (TextInputEditText) InputFragmentView.findViewById(R.id.input_username);
        tvLevel = (TextInputEditText) InputFragmentView.findViewById(R.id.input_level);
        //BASIC INITIALIZATION FOR DATA ASYNCTASK
        username = getArguments().getString("username");
        userid = getArguments().getString("userid");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");
        userid = getArguments().getString("userid");

        key[0] = "email";
        key[1] = "password";
        value[0] = "account@mail.example";
        value[1] = "PASSWORD_PLACEHOLDER";
        // The first request; its reply is handled by the flag 0 branch.
        Sender sender = new Sender(getActivity(), urlAddress, 2, key, value, this);
        sender.execute();


        // Creates the list fields so they exist before any reply is parsed.
        clearList();
        //GENERATE ARRAY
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


        tvUsername.setText(username);
        initSubmitRegister();
        Button buttonSignUp = (Button) InputFragmentView.findViewById(R.id.btn_register);
        buttonSignUp.setOnClickListener(submitRegister);

        return InputFragmentView;
    }

    /**
     * Levels above 7 are refused with a toast, and so is a level that is no whole number of at
     * most nine digits (an empty field, for one), which parseInt could not read.
     */
    public void initSubmitRegister() {
        // Built here rather than at the field so that it is created, and attached to the button,
        // from onCreateView once the views exist.
        submitRegister = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!tvLevel.getText().toString().matches("[0-9]{1,9}") || Integer.parseInt(tvLevel.getText().toString())>7){
                    // SHOW TOAST
                    Toast.makeText(getActivity(), "Maximum Level is 7", Toast.LENGTH_LONG).show();
                }
                else{
                    key[0] = "email";
                    key[1] = "password";
                    value[0] = "account@mail.example";
                    value[1] = "PASSWORD_PLACEHOLDER";
                    callSender(urlAddress, 2, key, value);
                    // flag is set right after the request starts, and the reply must arrive after
                    // this for the flag 2 branch to handle it.
                    flag = 2;
                }
            }
        };
        Button buttonSignUp = (Button) InputFragmentView.findViewById(R.id.btn_register);
        buttonSignUp.setOnClickListener(submitRegister);
    }

    @Override
    public void processFinish(String output) {
        if (flag == 0) {
            // STEP 1
            try {

                JSONObject jsonFirstObject = new JSONObject(output);
                token = jsonFirstObject.getString("token");
                String[] requestValue = new String[100];
                String[] requestKey = new String[100];
                requestKey[0] = "username";
                requestKey[1] = "token";
                requestKey[2] = "level";
                requestKey[3] = "usernameSearch";
                requestValue[0] = username;
                requestValue[1] = token;
                // The first tree asks for level "2" and an empty search username; the button path
                // sends the form's level and username instead.
                requestValue[2] = "2";
                requestValue[3] = "";
                callSender(prefix + "v1/dpb-genealogy", 3, requestKey, requestValue);
            } catch (Exception e) {
                Log.d("exception 0", e.toString());
            }
            // Set even when parsing fails, so the next reply is read as genealogy data.
            flag = 1;
        } else if (flag == 1) {

            //Start Process Json and show on layout
            try {
                JSONObject rootobj = new JSONObject(output);
                String msgLevel = rootobj.getString("level");
                String statusCode = rootobj.getString("message");
                // A "404" message only shows a toast; the code then goes on to read "obj". Also,
                // getString("level") throws if the reply has no level, which skips the whole tree.
                if (statusCode.matches("404"))
                    Toast.makeText(getActivity(), "Username not Found", Toast.LENGTH_LONG).show();

                // optJSONArray returns null when "obj" is absent or not an array; nodes.length()
                // then throws, and the catch only logs it.
                JSONArray nodes = rootobj.optJSONArray("obj");
                ArrayList<String> listOfNode = new ArrayList<>();

                TreeNode root = TreeNode.root();
                // Node i of the reply is stored at index i, with room for 3000; a larger reply
                // throws inside the loop.
                TreeNode[] myNodeArray = new TreeNode[3000];
                clearList();
                int startGen = 0;
                for (int i = 0; i < nodes.length(); i++) {
                    JSONObject obj = nodes.getJSONObject(i);

                    // The first node's generation is the baseline for indenting every node.
                    if (i == 0)
                        startGen = Integer.parseInt(obj.getString("generation"));

                    listUsername.add(obj.getString("username"));
                    listFullName.add(obj.getString("full_name"));
                    listLevel.add(obj.getString("level"));
                    listAffiliateRanking.add(obj.getString("ranking"));
                    listGeneration.add(obj.getString("generation"));
                    listSponsoredUser.add(obj.getString("total_children"));
                    listSelfSV.add(obj.getString("self_sv"));
                    listNetworkSV.add(obj.getString("network_sv"));
                    listTotalSV.add(obj.getString("total_sv"));
                    listJoinDate.add(obj.getString("join_date"));
                    listKey.add(obj.getString("key"));
                    listParent.add(obj.getString("parent"));

                    HolderDPBTree.TreeMenuItem temp=new HolderDPBTree.TreeMenuItem();
                    temp.Username=obj.getString("username");
                    temp.FullName=obj.getString("full_name");
                    temp.Level=obj.getString("level");
                    temp.Ranking=obj.getString("ranking");
                    temp.Generation=obj.getString("generation");
                    temp.NumberOfDownline=obj.getString("total_children");
                    temp.SelfSV=obj.getString("self_sv");
                    temp.NetworkSV=obj.getString("network_sv");
                    temp.TotalSV=obj.getString("total_sv");
                    temp.JoinDate=obj.getString("join_date");
                    temp.key=obj.getString("key");
                    temp.parent=obj.getString("parent");
                    // Indent grows 40 per generation below the first node: startGen 3 and
                    // generation 5 give (5 - 3) * 40 = 80.
                    temp.margin=(Integer.parseInt(obj.getString("generation"))-startGen)*40;
                    temp.child_left_id=obj.getString("child_left_id");
                    temp.child_right_id=obj.getString("child_right_id");
                    temp.username_main=username;
                    temp.userid_main=userid;
                    temp.url_main=urlAddress;
                    temp.prefix_main=prefix;
                    // Each node gets its own view holder, which is given the context and fragment
                    // manager.
                    myNodeArray[i] = new TreeNode(temp).setViewHolder(new HolderDPBTree(this.getContext(),this.getFragmentManager()));
                }


                // attach every node to the node whose key matches its parent
                for (int i = 1; i < listUsername.size(); i++) {
                        // All nodes are created before this loop, so a parent may come after its
                        // child in the reply. A parent key that matches no node gives -1, the
                        // indexing throws, and the catch drops the whole tree.
                        myNodeArray[functionFindIndexKey(listParent.get(i))].addChildren(myNodeArray[i]);
                }

                // Node 0 is the only node hung directly under the invisible root, so the reply
                // must list the top of the tree first.
                root.addChild(myNodeArray[0]);

                AndroidTreeView tView = new AndroidTreeView(getActivity(), root);
                tView.setDefaultNodeClickListener(this);
                // Turns off the view's own toggling on click; onClick below is empty.
                tView.setUseAutoToggle(false);
                // This branch adds its tree without clearing the container first; only the flag 3
                // branch removes earlier views.
                containerView.addView(tView.getView());
            } catch (Exception e) {
                Log.d("exception 1", e.toString());
            }

            flag = 1;
        } else if (flag == 2) {
            // STEP 1
            try {
                JSONObject jsonFirstObject = new JSONObject(output);
                token = jsonFirstObject.getString("token");
                String[] requestValue = new String[100];
                String[] requestKey = new String[100];
                requestKey[0] = "username";
                requestKey[1] = "token";
                requestKey[2] = "level";
                requestKey[3] = "usernameSearch";
                requestValue[0] = username;
                requestValue[1] = token;
                requestValue[2] = tvLevel.getText().toString();
                requestValue[3] = tvUsername.getText().toString();
                // Same request as in the flag 0 branch, but the level and search username come
                // from the form fields.
                callSender(prefix + "v1/dpb-genealogy", 4, requestKey, requestValue);
            } catch (Exception e) {
                Log.d("exception 2", e.toString());
            }
            // The next reply is the searched genealogy, handled by the flag 3 branch.
            flag = 3;
        } else if (flag == 3) {

            //Start Process Json and show on layout
            containerView.removeAllViews();
            try {
                JSONObject rootobj = new JSONObject(output);
                String msgLevel = rootobj.getString("level");
                String statusCode = rootobj.getString("message");
                if (statusCode.matches("404"))
                    Toast.makeText(getActivity(), "Username not Found", Toast.LENGTH_LONG).show();
                JSONArray nodes = rootobj.optJSONArray("obj");
                ArrayList<String> listOfNode = new ArrayList<>();

                TreeNode root = TreeNode.root();
                TreeNode[] myNodeArray = new TreeNode[3000];
                clearList();
                int startGen = 0;
                for (int i = 0; i < nodes.length(); i++) {
                    JSONObject obj = nodes.getJSONObject(i);

                    if (i == 0)
                        startGen = Integer.parseInt(obj.getString("generation"));

                    listUsername.add(obj.getString("username"));
                    listFullName.add(obj.getString("full_name"));
                    listLevel.add(obj.getString("level"));
                    listAffiliateRanking.add(obj.getString("ranking"));
                    listGeneration.add(obj.getString("generation"));
                    listSponsoredUser.add(obj.getString("total_children"));
                    listSelfSV.add(obj.getString("self_sv"));
                    listNetworkSV.add(obj.getString("network_sv"));
                    listTotalSV.add(obj.getString("total_sv"));
                    listJoinDate.add(obj.getString("join_date"));
                    listKey.add(obj.getString("key"));
                    listParent.add(obj.getString("parent"));


                    HolderDPBTree.TreeMenuItem temp=new HolderDPBTree.TreeMenuItem();
                    temp.Username=obj.getString("username");
                    temp.FullName=obj.getString("full_name");
                    temp.Level=obj.getString("level");
                    temp.Ranking=obj.getString("ranking");
                    temp.Generation=obj.getString("generation");
                    temp.NumberOfDownline=obj.getString("total_children");
                    temp.SelfSV=obj.getString("self_sv");
                    temp.NetworkSV=obj.getString("network_sv");
                    temp.TotalSV=obj.getString("total_sv");
                    temp.JoinDate=obj.getString("join_date");
                    temp.key=obj.getString("key");
                    temp.parent=obj.getString("parent");
                    temp.margin=(Integer.parseInt(obj.getString("generation"))-startGen)*40;
                    temp.child_left_id=obj.getString("child_left_id");
                    temp.child_right_id=obj.getString("child_right_id");
                    temp.username_main=username;
                    temp.userid_main=userid;
                    temp.url_main=urlAddress;
                    temp.prefix_main=prefix;
                    myNodeArray[i] = new TreeNode(temp).setViewHolder(new HolderDPBTree(this.getContext(),this.getFragmentManager()));


                }

                for (int i = 1; i < listUsername.size(); i++) {
                    myNodeArray[functionFindIndexKey(listParent.get(i))].addChildren(myNodeArray[i]);
                }

                root.addChild(myNodeArray[0]);

                AndroidTreeView tView = new AndroidTreeView(getActivity(), root);
                tView.setDefaultNodeClickListener(this);
                tView.setUseAutoToggle(false);
                containerView.addView(tView.getView());
            } catch (Exception e) {
                Log.d("exception 1", e.toString());
            }

            // Returns to the genealogy state, so another button press can start the chain again
            // through flag 2.
            flag = 1;
        }
    }

    /**
     * Replaces each list with a new empty one rather than clearing it, so indexes from a new reply
     * start at 0 and match myNodeArray.
     */
    public void clearList() {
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
    }

    /**
     * Returns the index of the first entry whose key equals the argument, or -1 if none does.
     * With duplicate keys, the first one wins.
     */
    public int functionFindIndexKey(String key) {
        // listUsername and listKey get one entry per node in the same loop, so they have the same
        // size.
        for (int i = 0; i < listUsername.size(); i++) {
            if (listKey.get(i).toString().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each call makes a new Sender with this fragment as its callback, so every reply goes to
     * processFinish and flag picks the branch.
     */
    public void callSender(String urlAPI, int count, String[] key, String[] value) {

        Sender sender = new Sender(getActivity(), urlAPI, count, key, value, this);
        sender.execute();
    }

    /**
     * Null until initSubmitRegister runs in onCreateView.
     */
    public View.OnClickListener submitRegister;

    /**
     * Node clicks are routed here by setDefaultNodeClickListener and do nothing.
     */
    @Override
    public void onClick(TreeNode node, Object value) {
    }
}
