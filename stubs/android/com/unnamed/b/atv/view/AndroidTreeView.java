/*
 * Stand-in for AndroidTreeView (com.unnamed.b.atv, com.github.bmelnychuk:atv), because no registry here
 * serves that library. getView() is a vertical LinearLayout (no ScrollView: the app puts it in a screen
 * that scrolls) holding the root's children; under each node's own view is its children's container,
 * filled when the node is first expanded, then shown (VISIBLE) or hidden (GONE) by toggleNode.
 * No indent is added per level: the app's view holders indent their cards themselves.
 * Every node must have a view holder.
 */
package com.unnamed.b.atv.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unnamed.b.atv.model.TreeNode;

public class AndroidTreeView {
    private final Context context;
    private final TreeNode root;
    private TreeNode.TreeNodeClickListener nodeClickListener;
    private boolean useAutoToggle = true;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    /** Called with (node, value) when a node's view is clicked. */
    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        this.nodeClickListener = listener;
    }

    /** When on (the default), a click on a node's view also expands or collapses it. */
    public void setUseAutoToggle(boolean useAutoToggle) {
        this.useAutoToggle = useAutoToggle;
    }

    public View getView() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setExpanded(true);
        for (TreeNode child : root.getChildren()) {
            addNodeView(container, child);
        }
        return container;
    }

    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    private void expandNode(TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        ViewGroup items = holder.getNodeItemsView();
        for (TreeNode child : node.getChildren()) {
            if (holderOf(child).getView().getParent() != items) {
                addNodeView(items, child);
            }
        }
        items.setVisibility(View.VISIBLE);
        node.setExpanded(true);
        holder.toggle(true);
    }

    private void collapseNode(TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        holder.getNodeItemsView().setVisibility(View.GONE);
        node.setExpanded(false);
        holder.toggle(false);
    }

    private void addNodeView(ViewGroup container, final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = holderOf(node);
        holder.setTreeView(this);
        View view = holder.getView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        holder.getNodeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nodeClickListener != null) {
                    nodeClickListener.onClick(node, node.getValue());
                }
                if (useAutoToggle) {
                    toggleNode(node);
                }
            }
        });
        if (node.isExpanded()) {
            expandNode(node);
        }
    }

    private TreeNode.BaseNodeViewHolder holderOf(TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder == null) {
            throw new IllegalStateException("TreeNode has no view holder: " + node.getValue());
        }
        holder.setTreeView(this);
        return holder;
    }
}
