/*
 * Adapts a list of group titles and a title-to-children map to an ExpandableListView. Groups come
 * from the title list by position, and a group's children are found through its title, so two
 * equal titles share one child list. Child rows split their string at the first '#', and rows are
 * inflated only when no convertView is offered for reuse. Ids are plain positions, and
 * hasStableIds reports them as unstable.
 */
package id.compro.compass.ViewSponsorAffiliateList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import id.compro.compass.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows one group per title, in list order, with the children stored under that title. Each
 * child is a "Label#value" string and is shown as a label and a value in one row. A title with
 * no entry in the map has no children.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    /**
     * The adapter keeps the caller's list and map themselves, so later changes to them show on the
     * next layout pass.
     */
    private HashMap<String, List<String>> expandableListDetail;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       HashMap<String, List<String>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    /**
     * Resolves a group to its children through its title; gives null when the map has no entry for
     * that title.
     */
    private List<String> getChildren(int listPosition) {
        return expandableListDetail.get(expandableListTitle.get(listPosition));
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return getChildren(listPosition).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // The id is the position inside the group, so children of different groups share ids.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String expandedListText = (String) getChild(listPosition, expandedListPosition);
        // A reused row keeps its old views; both TextViews are set below, so no earlier text
        // survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        TextView expandedListItemLabel = (TextView) convertView.findViewById(R.id.expandedListItemLabel);
        TextView expandedListItemValue = (TextView) convertView.findViewById(R.id.expandedListItemValue);

        // Values may hold '#' themselves, so only the first one separates label from value.
        int separator = expandedListText == null ? -1 : expandedListText.indexOf('#');
        // For "Amount#1.500.000" the separator is at 6, giving label "Amount" and value
        // "1.500.000"; for "A#b#c" the value is "b#c".
        if (separator >= 0) {
            expandedListItemLabel.setText(expandedListText.substring(0, separator));
            expandedListItemValue.setText(expandedListText.substring(separator + 1));
        } else {
            // A string without '#', or null, fills only the label and empties the value, so a
            // reused row shows no stale value.
            expandedListItemLabel.setText(expandedListText);
            expandedListItemValue.setText("");
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        List<String> children = getChildren(listPosition);
        // A title missing from the map counts as zero children, so its group is listed but expands
        // to no rows.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
        listTitleTextView.setText(listTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when titles are added or reordered.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Child clicks open the detail screens.
        return true;
    }
}
