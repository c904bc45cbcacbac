/*
 * Feeds an ExpandableListView with a colleague's profile sections from three vectors that run
 * parallel by index. Groups come from groups and rows from sectionValues. A row's label comes from
 * sectionTitles at the same positions when one is there, otherwise from the value's own label.
 * setDataList swaps all three at once, and the list redraws only after the caller notifies the
 * adapter.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

import java.util.Vector;

/**
 * A colleague's profile in sections: one group per section (its label from groups), one row per
 * field with its label and value. sectionValues and sectionTitles run parallel to groups.
 */
public class ColleagueInfoExpandableListAdapter extends BaseExpandableListAdapter {
    final Context context;
    final ColleagueProfileView profileView;
    private Vector<Vector<KeyValue>> sectionValues;
    private Vector<KeyValue> groups;
    private Vector<Vector<KeyValue>> sectionTitles;

    public ColleagueInfoExpandableListAdapter(Context context, ColleagueProfileView profileView, Vector<Vector<KeyValue>> sectionValues,
                                              Vector<KeyValue> groups, Vector<Vector<KeyValue>> sectionTitles) {
        this.context = context;
        this.profileView = profileView;
        setDataList(sectionValues, groups, sectionTitles);
    }

    /**
     * The vectors are kept as given, not copied, and must stay parallel by index.
     */
    public void setDataList(Vector<Vector<KeyValue>> sectionValues, Vector<KeyValue> groups, Vector<Vector<KeyValue>> sectionTitles) {
        this.sectionValues = sectionValues;
        this.groups = groups;
        this.sectionTitles = sectionTitles;
    }

    @Override
    public int getGroupCount() {
        // The smaller size wins, dropping trailing entries of the longer vector: five headers and
        // four value sections give four groups.
        return Math.min(groups.size(), sectionValues.size());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition stays below getGroupCount, so it is in range for sectionValues too.
        return sectionValues.get(groupPosition).size();
    }

    @Override
    public KeyValue getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public KeyValue getChild(int groupPosition, int childPosition) {
        return sectionValues.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the data is swapped.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.colleague_info_expandable_header_layout, parent, false);
        KeyValue group = getGroup(groupPosition);
        ((TextView) view.findViewById(R.id.header_label)).setText(group.label != null ? group.label : group.value);
        // The layout's edit control is hidden on every header.
        view.findViewById(R.id.edit).setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.colleague_info_expandable_child_layout, parent, false);
        KeyValue field = getChild(groupPosition, childPosition);
        // sectionTitles may be shorter or have shorter sections: titles for two rows in a section
        // of three values leave the third row with its own label.
        Vector<KeyValue> titles = groupPosition < sectionTitles.size() ? sectionTitles.get(groupPosition) : null;
        String label = titles != null && childPosition < titles.size() && titles.get(childPosition).label != null
                ? titles.get(childPosition).label : field.label;
        // Both parts are set on every bind because a recycled row may come from any group.
        view.findViewById(R.id.parentLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.address_layout).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.exp_edu_label_1)).setText(label);
        ((TextView) view.findViewById(R.id.exp_edu_1)).setText(field.value);
        // No divider under a group's last row.
        view.findViewById(R.id.divider).setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows don't respond to selection.
        return false;
    }
}
