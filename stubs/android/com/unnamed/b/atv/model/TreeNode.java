/*
 * Stand-in for AndroidTreeView's node (com.unnamed.b.atv, com.github.bmelnychuk:atv), because no registry
 * here serves that library. It holds a value, its children, its expanded state and the view holder that
 * draws it; AndroidTreeView shows it.
 */
package com.unnamed.b.atv.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean expanded;
    private BaseNodeViewHolder viewHolder;

    public TreeNode(Object value) {
        this.value = value;
    }

    /** The invisible top node: its children are the tree's first rows. */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode child) {
        children.add(child);
        return this;
    }

    public TreeNode addChildren(TreeNode... nodes) {
        for (TreeNode node : nodes) {
            addChild(node);
        }
        return this;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public Object getValue() {
        return value;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        viewHolder.mNode = this;
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Draws one node. getView() is a vertical LinearLayout made once: the view from createNodeView on top,
     * and under it the container that AndroidTreeView fills with the children (getNodeItemsView()).
     */
    public abstract static class BaseNodeViewHolder<E> {
        protected AndroidTreeView tView;
        protected TreeNode mNode;
        protected Context context;
        private View mView;
        private View nodeView;
        private LinearLayout nodeItemsView;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /** Called by AndroidTreeView after the node is expanded (true) or collapsed (false). */
        public void toggle(boolean active) {
        }

        @SuppressWarnings("unchecked")
        public View getView() {
            if (mView == null) {
                LinearLayout wrapper = new LinearLayout(context);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                nodeView = createNodeView(mNode, (E) mNode.getValue());
                wrapper.addView(nodeView);
                nodeItemsView = new LinearLayout(context);
                nodeItemsView.setOrientation(LinearLayout.VERTICAL);
                nodeItemsView.setVisibility(View.GONE);
                wrapper.addView(nodeItemsView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mView = wrapper;
            }
            return mView;
        }

        /** The view made by createNodeView. */
        public View getNodeView() {
            getView();
            return nodeView;
        }

        /** The container of the children's views. */
        public ViewGroup getNodeItemsView() {
            getView();
            return nodeItemsView;
        }

        public AndroidTreeView getTreeView() {
            return tView;
        }

        public void setTreeView(AndroidTreeView treeView) {
            this.tView = treeView;
        }
    }
}
