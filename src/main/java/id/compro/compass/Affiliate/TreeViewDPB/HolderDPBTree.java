/*
 * Builds the card shown for one node of a genealogy tree drawn by the AndroidTreeView library,
 * filling it from a TreeMenuItem and wiring its controls. createNodeView receives the node and its
 * item, copies the item's values into fields, and registers click listeners that read those fields
 * later, when tapped. The arrow and sign controls expand or collapse the node through the
 * library's tView, which then calls toggle to flip the sign text. The left and right placement
 * links open FragmentRegisterGetCountry in the dashboard container, but only when the matching
 * child id is exactly "0".
 */
package id.compro.compass.Affiliate.TreeViewDPB;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.unnamed.b.atv.model.TreeNode;

import id.compro.compass.Affiliate.TreeViewPSB.FragmentRegisterGetCountry;
import id.compro.compass.R;

/**
 * The fields are filled by createNodeView and read later by its click listeners, so a holder's
 * listeners reflect the item from its most recent createNodeView call.
 */
public class HolderDPBTree extends TreeNode.BaseNodeViewHolder<HolderDPBTree.TreeMenuItem> {

    String prefix;
    ImageView icon_samping, icon_bawah;
    TextView sign;
    /**
     * createNodeView replaces these with the item's child ids; the initial "00" does not match
     * "0", so it never counts as a free slot.
     */
    String left_id = "00", right_id = "00";
    FragmentManager fragmentManager2;
    TextView textMoreDetails;
    LinearLayout linearDetails;
    String username_main, userid_main, url;
    String placement_username;
    String passingText, passingSign;

    /**
     * The fragment manager is kept for the placement links, which swap the dashboard content for
     * the registration screen.
     */
    public HolderDPBTree(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager2 = fragmentManager;
    }

    @Override
    public View createNodeView(final TreeNode node, final TreeMenuItem item) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_dpb_cardview, null, false);

        //INISIASI VIEW
        icon_bawah = (ImageView) view.findViewById(R.id.arrow_icon_bawah);
        icon_samping = (ImageView) view.findViewById(R.id.arrow_icon_samping);

        textMoreDetails = (TextView) view.findViewById(R.id.text_expand);
        linearDetails = (LinearLayout) view.findViewById(R.id.linear_details);


        //SEKARANG UBAH ISI NYA
        username_main = item.username_main;
        userid_main = item.userid_main;
        url = item.url_main;
        prefix = item.prefix_main;

        TextView tvUsername, tvFullName, tvJoinDate, tvLevel, tvRanking, tvGeneration, tvNumberOfDownline, tvSelfSV, tvNetworkSV, tvTotalSV;
        tvUsername = (TextView) view.findViewById(R.id.text_username);
        tvUsername.setText(item.Username);
        // The card's own username becomes the placement parent for any member registered from this
        // card.
        placement_username = item.Username;
        tvFullName = (TextView) view.findViewById(R.id.text_fullname);
        tvFullName.setText(item.FullName);
        tvJoinDate = (TextView) view.findViewById(R.id.text_join_date);
        tvJoinDate.setText(item.JoinDate);
        tvLevel = (TextView) view.findViewById(R.id.text_level);
        tvLevel.setText(item.Level);
        tvRanking = (TextView) view.findViewById(R.id.text_ranking);
        tvRanking.setText(item.Ranking);
        tvGeneration = (TextView) view.findViewById(R.id.text_generation);
        tvGeneration.setText(item.Generation);
        tvNumberOfDownline = (TextView) view.findViewById(R.id.text_number_of_downline);
        tvNumberOfDownline.setText(item.NumberOfDownline);

        tvSelfSV = (TextView) view.findViewById(R.id.text_self_sv);
        tvSelfSV.setText(item.SelfSV);

        tvNetworkSV = (TextView) view.findViewById(R.id.text_network_sv);
        tvNetworkSV.setText(item.NetworkSV);
        tvTotalSV = (TextView) view.findViewById(R.id.text_total_sv);
        tvTotalSV.setText(item.TotalSV);


        // child_left_id and child_right_id must be non-null, since matches is called on them below
        // and again in the click listeners.
        left_id = item.child_left_id;
        right_id = item.child_right_id;

        //ADD NODE PADA NODE EYE KHUSUS UNTUK AFFILIATE (DPB,ABS)
        TextView add_left_node, add_right_node;
        add_left_node = (TextView) view.findViewById(R.id.add_left_node);
        add_right_node = (TextView) view.findViewById(R.id.add_right_node);

        // matches needs the whole string to equal "0", so any other id, "00" for one, marks the
        // slot as taken: the link is greyed and relabelled, and its click listener then does
        // nothing.
        if (!left_id.matches("0")) {
            add_left_node.setTextColor(Color.parseColor("#95979b"));
            add_left_node.setText("Placement Unavailable");
        }
        if (!right_id.matches("0")) {
            add_right_node.setTextColor(Color.parseColor("#95979b"));
            add_right_node.setText("Placement Unavailable");
        }


        // The detail views are stored on the item so code holding the item can reach this card's
        // views; the details section starts hidden and opens through the More Details link.
        item.linearLayout = (LinearLayout) view.findViewById(R.id.linear_details);
        item.linearLayout.setVisibility(View.GONE);
        item.textExpand = (TextView) view.findViewById(R.id.text_expand);
        item.layoutWrapper = (RelativeLayout) view.findViewById(R.id.layout_wrapper);
        item.card = (CardView) view.findViewById(R.id.content);
        CardView card = (CardView) view.findViewById(R.id.content);
        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
        // The left margin comes from item.margin and indents the card; the bottom margin of 5
        // spaces the cards apart.
        marginParams.setMargins(item.margin, 0, 0, 5);
        card.setLayoutParams(marginParams);

        //INI TOMBOL YANG >
        sign = (TextView) view.findViewById(R.id.node_sign);
        sign.setText(">"); //TEKS AWALNYA >
        // Leaves have nothing to expand, so the sign and icon_samping are hidden; icon_bawah keeps
        // the visibility set by the layout.
        if (node.isLeaf()) {
            sign.setVisibility(View.GONE);
            icon_samping.setVisibility(View.GONE);
        }

        //TOMBOL >
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The library's tView expands or collapses the node and then calls toggle, which
                // flips this sign's text.
                tView.toggleNode(node);
            }
        });

        //TOMBOL Panah samping
        icon_samping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping icon_samping toggles the node and shows icon_bawah in its place; the
                // listener below does the reverse.
                tView.toggleNode(node);
                icon_samping.setVisibility(View.GONE);
                icon_bawah.setVisibility(View.VISIBLE);
            }
        });

        //TOMBOL Panah bawa
        icon_bawah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tView.toggleNode(node);
                icon_samping.setVisibility(View.VISIBLE);
                icon_bawah.setVisibility(View.GONE);
            }
        });


        add_right_node.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens registration only when the right slot is free; the bundle names this
                // card's user as placement parent and "right" as the position.
                if (right_id.matches("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username_main);
                    bundle.putString("userid", userid_main);
                    bundle.putString("url", prefix + "v1/generate-token");
                    bundle.putString("prefix", prefix);
                    bundle.putString("placement_username", placement_username);
                    bundle.putString("placement_position", "right");

                    FragmentRegisterGetCountry fragobj2 = new FragmentRegisterGetCountry();
                    fragobj2.setArguments(bundle);
                    // The registration fragment replaces the dashboard content, and this
                    // transaction adds no back stack entry.
                    FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
                    transaction2.replace(R.id.content_dashboard, fragobj2, "Fragment Dashboard");
                    transaction2.commit();
                }
            }
        });

        add_left_node.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the right link, with "left" as the placement position.
                if (left_id.matches("0")) {
                    //GA ADA LEFT NODE
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username_main);
                    bundle.putString("userid", userid_main);
                    bundle.putString("url", prefix + "v1/generate-token");
                    bundle.putString("prefix", prefix);
                    bundle.putString("placement_username", placement_username);
                    bundle.putString("placement_position", "left");

                    FragmentRegisterGetCountry fragobj2 = new FragmentRegisterGetCountry();
                    fragobj2.setArguments(bundle);
                    FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
                    transaction2.replace(R.id.content_dashboard, fragobj2, "Fragment Dashboard");
                    transaction2.commit();
                }
            }
        });

        textMoreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the details section between hidden and shown and relabels the link to
                // match.
                if(linearDetails.getVisibility()==view.GONE){
                    linearDetails.setVisibility(view.VISIBLE);
                    textMoreDetails.setText("Less Details");
                }else{
                    linearDetails.setVisibility(view.GONE);
                    textMoreDetails.setText("More Details");
                }
            }
        });
        return view;
    }

    /**
     * Ignores active and decides from the sign's current text: ">" becomes "v", and any other text
     * becomes ">".
     */
    @Override
    public void toggle(boolean active) {
        //UBAH > JADI V (TOMBOL >)
        if (">".contentEquals(sign.getText())) {
            sign.setText("v");
        } else {
            sign.setText(">");
        }
    }

    /**
     * Data holder filled by the code that builds the tree; its string fields are shown on the card
     * as they are, and its view fields are set by createNodeView.
     */
    public static class TreeMenuItem {

        public String Username, FullName, Level, Ranking, JoinDate, Generation, NumberOfDownline;
        public String SelfSV, NetworkSV, TotalSV;
        public String username_main, userid_main, url_main, prefix_main;
        public String key, parent;
        public LinearLayout linearLayout;
        public RelativeLayout layoutWrapper;
        public TextView textExpand;
        public CardView card;
        /**
         * Left margin in pixels for the card, applied in createNodeView.
         */
        public int margin;
        /**
         * Ids of the node's left and right children; exactly "0" means the slot is free for a new
         * placement.
         */
        public String child_left_id, child_right_id;

    }
}
