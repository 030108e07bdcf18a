/*
 * Builds the card view for one node of a tree drawn with the AndroidTreeView library
 * (com.unnamed.b.atv). The card shows a member's fields taken from a TreeMenuItem. createNodeView
 * fills the text fields, hides some rows, and indents the card by the item's margin. It also
 * stores its views back into the item and wires the expand and collapse controls. Those controls
 * call tView.toggleNode, the library then calls toggle, and toggle flips the ">"/"v" sign.
 */
package id.compro.compass.Affiliate.TreeViewPSB;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.unnamed.b.atv.model.TreeNode;

import id.compro.compass.R;

public class HolderPSBTree extends TreeNode.BaseNodeViewHolder<HolderPSBTree.TreeMenuItem> {
    /**
     * These view fields are reassigned on every createNodeView call. The click handlers read the
     * fields rather than locals, so they act on the views from this holder's latest call.
     */
    ImageView icon_bawah;
    ImageView icon_samping;

    LinearLayout linearDetails;

    TextView textMoreDetails;

    String passingText;
    String passingSign;
    TextView sign;
    public HolderPSBTree(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, TreeMenuItem value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.fragment_psb_cardview, null, false);

        icon_bawah = (ImageView) view.findViewById(R.id.arrow_icon_bawah);
        icon_samping = (ImageView) view.findViewById(R.id.arrow_icon_samping);
        textMoreDetails = (TextView)view.findViewById(R.id.text_expand);
        linearDetails = (LinearLayout) view.findViewById(R.id.linear_details);

        ((TextView) view.findViewById(R.id.text_username)).setText(value.Username);
        ((TextView) view.findViewById(R.id.text_fullname)).setText(value.FullName);
        ((TextView) view.findViewById(R.id.text_join_date)).setText(value.JoinDate);
        ((TextView) view.findViewById(R.id.text_level)).setText(value.Level);

        RelativeLayout llayout = (RelativeLayout) view.findViewById(R.id.show_lineage_ranking);
        ((TextView) view.findViewById(R.id.text_ranking)).setText(value.Ranking);
        // The ranking, downline and SV rows get their text but start hidden, and nothing in this
        // class shows them again.
        llayout.setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.text_generation)).setText(value.Generation);

        RelativeLayout layoutNumberDownline = (RelativeLayout) view.findViewById(R.id.show_lineage_number_downline);
        ((TextView) view.findViewById(R.id.text_number_of_downline)).setText(value.NumberOfDownline);
        layoutNumberDownline.setVisibility(View.GONE);

        RelativeLayout layoutSelfSv = (RelativeLayout) view.findViewById(R.id.show_lineage_self_sv);
        ((TextView) view.findViewById(R.id.text_self_sv)).setText(value.SelfSV);
        layoutSelfSv.setVisibility(View.GONE);

        RelativeLayout layoutNetworkSv = (RelativeLayout) view.findViewById(R.id.show_lineage_network_sv);
        ((TextView) view.findViewById(R.id.text_network_sv)).setText(value.NetworkSV);
        layoutNetworkSv.setVisibility(View.GONE);

        RelativeLayout layoutTotalSv = (RelativeLayout) view.findViewById(R.id.show_lineage_total_sv);
        ((TextView) view.findViewById(R.id.text_total_sv)).setText(value.TotalSV);
        layoutTotalSv.setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.text_self_bv)).setText(value.SelfBV);
        ((TextView) view.findViewById(R.id.text_self_revenue)).setText(value.SelfRevenue);
        ((TextView) view.findViewById(R.id.text_total_bv)).setText(value.TotalBV);
        ((TextView) view.findViewById(R.id.text_total_revenue)).setText(value.TotalRevenue);
        ((TextView) view.findViewById(R.id.text_strongest_username)).setText(value.StrongestUsername);
        ((TextView) view.findViewById(R.id.text_strongest_revenue)).setText(value.StrongestRevenue);
        ((TextView) view.findViewById(R.id.text_support_revenue)).setText(value.SupportRevenue);


        // The item keeps references to this node's views so code holding the item can reach them.
        // Hiding linear_details here also sets the starting state that the More Details handler
        // below checks.
        value.linearLayout = (LinearLayout) view.findViewById(R.id.linear_details);
        value.linearLayout.setVisibility(View.GONE);
        value.textExpand = (TextView) view.findViewById(R.id.text_expand);
        value.layoutWrapper = (RelativeLayout) view.findViewById(R.id.layout_wrapper);
        value.card = (CardView) view.findViewById(R.id.content);
        CardView card = (CardView) view.findViewById(R.id.content);
        // The cast needs the card's parent in fragment_psb_cardview to be a RelativeLayout. For
        // example, margin 40 gives a left indent of 40 pixels and a bottom gap of 5, with the top
        // and right at 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) card.getLayoutParams();
        params.setMargins(value.margin, 0, 0, 5);
        card.setLayoutParams(params);
        sign = (TextView) view.findViewById(R.id.node_sign);
        sign.setText(">");

        // A leaf has no children to expand, so its expand controls are hidden.
        if (node.isLeaf()){
            sign.setVisibility(View.GONE);
            icon_samping.setVisibility(View.GONE);
        }
        sign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // tView is the tree view set on the holder by the base class; toggleNode expands
                // or collapses this node's children.
                tView.toggleNode(node);
            }
        });
        icon_samping.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // icon_samping and icon_bawah swap visibility, so only the one that matches the
                // node's next action stays visible.
                tView.toggleNode(node);
                icon_samping.setVisibility(View.GONE);
                icon_bawah.setVisibility(View.VISIBLE);
            }
        });
        icon_bawah.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tView.toggleNode(node);
                icon_samping.setVisibility(View.VISIBLE);
                icon_bawah.setVisibility(View.GONE);
            }
        });


        textMoreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because linear_details starts GONE, the first tap shows the details and the
                // label reads "Less Details".
                if (linearDetails.getVisibility() == View.GONE){
                    linearDetails.setVisibility(View.VISIBLE);
                    textMoreDetails.setText("Less Details");
                }else{
                    linearDetails.setVisibility(View.GONE);
                    textMoreDetails.setText("More Details");
                }
            }
        });


        return view;
    }

    @Override
    public void toggle(boolean active) {
        String s = sign.getText().toString();
        if(">".equals(s)){
            sign.setText("v");
        }else{
            sign.setText(">");
        }
    }

    /**
     * Holds the display strings for one tree node. It also carries the node's indent and, after
     * createNodeView, references to that node's views.
     */
    public static class TreeMenuItem {
        public String Username;
        public String FullName;
        public String JoinDate;
        public String Level;
        public String Ranking;
        public String Generation;
        public String NumberOfDownline;
        public String SelfSV;
        public String NetworkSV;
        public String TotalSV;
        public String SelfBV;
        public String SelfRevenue;
        public String TotalBV;
        public String TotalRevenue;
        public String StrongestUsername;
        public String StrongestRevenue;
        public String SupportRevenue;
        public String key;
        public String parent;
        /**
         * Used as the card's left margin in pixels, giving the visual indent of the node.
         */
        public int margin;
        public RelativeLayout layoutWrapper;
        public CardView card;
        public LinearLayout linearLayout;
        public TextView textExpand;
    }
}
