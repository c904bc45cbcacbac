/*
 * Groups of colleagues shown under header strings that line up with them by index. allGroups keeps
 * the full data, and groups is what the list shows. The filter rebuilds every group from allGroups
 * and keeps empty ones, so headers and groups stay aligned. Rows are bound by the shared
 * colleagueRow with this adapter's mCheckBoxData.
 */
package com.ms.engage.invitecontacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.model.MModel;

/**
 * Colleagues to pick in titled groups (such as the domain's contacts and the others), with the
 * rows of MASelectColleagueListAdapter. The filter keeps, in each group, the colleagues whose name
 * or email contains the text.
 */
public class MASelectColleagueExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {
    /**
     * Maps a colleague to its check state; colleagueRow only reads it.
     */
    public final HashMap<Object, Boolean> mCheckBoxData = new HashMap<>();
    private final Context context;
    private final int layoutResId;
    private final int[] ids;
    private final String[] headers;
    private final Vector<Vector<MModel>> allGroups;
    /**
     * Replaced by each filter result; allGroups is never changed, so an empty filter text brings
     * back every colleague.
     */
    private Vector<Vector<MModel>> groups;

    public static class ViewHolder extends MASelectColleagueListAdapter.ViewHolder {
    }

    public MASelectColleagueExpandableListAdapter(SelectColleaguesScreen screen, Context context, int layoutResId, int[] ids,
                                                  Vector<Vector<MModel>> groups, String[] headers, String tabTag) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.ids = ids;
        this.headers = headers;
        this.allGroups = groups;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Out-of-range positions yield 0 or null instead of throwing.
        return groupPosition < groups.size() ? groups.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A group with no header shows an empty title.
        return groupPosition < headers.length ? headers[groupPosition] : "";
    }

    @Override
    public MModel getChild(int groupPosition, int childPosition) {
        if (groupPosition < groups.size() && childPosition < groups.get(groupPosition).size())
            return groups.get(groupPosition).get(childPosition);
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the filtered group, which change with each filter, hence
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only a TextView is reused as a header; any other convertView is replaced.
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp in pixels. At density 2.0 that is 24 px on the top, right and bottom, and 72 px on
        // the left.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        header.setPadding(padding * 3, padding, padding, padding);
        header.setText((String) getGroup(groupPosition));
        return header;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The new holder is used only when colleagueRow has to inflate a row.
        return MASelectColleagueListAdapter.colleagueRow(context, layoutResId, ids, convertView, parent,
                getChild(groupPosition, childPosition), mCheckBoxData, new ViewHolder());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or blank constraint keeps every colleague; matches expects this
                // lowercased text.
                String text = constraint != null ? constraint.toString().trim().toLowerCase() : "";
                Vector<Vector<MModel>> filtered = new Vector<>();
                for (Vector<MModel> group : allGroups) {
                    Vector<MModel> matches = new Vector<>();
                    for (MModel item : group) {
                        if (text.isEmpty() || MASelectColleagueListAdapter.matches(item, text))
                            matches.add(item);
                    }
                    // Empty groups are kept so each group keeps its header's index.
                    filtered.add(matches);
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the filtered groups on the UI thread, as Filter delivers results there.
                groups = (Vector<Vector<MModel>>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
