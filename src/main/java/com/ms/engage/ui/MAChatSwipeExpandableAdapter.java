/*
 * Adapts two lists of conversations, taken from the map's PINNED and ACTIVE entries, to an
 * ExpandableListView whose groups follow headerList. Each group's child count and its trailing
 * toggle row depend on a mode kept in Cache, which updateModes works out again from the list size
 * and the Cache expand flags. The fragment's listView is driven directly:
 * notifyDataSetChanged(boolean) expands again each group not in folded, and onHeaderClick adds a
 * header to folded or removes it as it collapses or expands the group, so a fold lasts through
 * data refreshes.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;

import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;

/**
 * The chat list in two groups, "PINNED" and "ACTIVE". A group of more than five conversations
 * shows five and a last "view all" row until expanded (Cache.pinnedMode / activeMode: 0 all
 * shown, 1 collapsed, 2 expanded). The groups show open; tapping a group header folds or unfolds it.
 */
public class MAChatSwipeExpandableAdapter extends BaseExpandableListAdapter {
    private static final int COLLAPSED_SIZE = 5;

    final Context context;
    final MANewChatListFragment fragment;
    /**
     * Gives the group order; isPinned treats any header other than "PINNED" as the active group.
     */
    ArrayList<String> headerList;
    MModelVector<MConversation> pinnedConversations = new MModelVector<>();
    MModelVector<MConversation> activeConversations = new MModelVector<>();
    /** The headers of the groups the user folded. */
    final java.util.Set<String> folded = new java.util.HashSet<>();

    public MAChatSwipeExpandableAdapter(Context context, ArrayList<String> headerList, HashMap<String, MModelVector<MConversation>> conversations,
                                        MANewChatListFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.headerList = headerList;
        // setData runs before updateModes, which reads the two lists' sizes.
        setData(conversations);
        updateModes();
    }

    /**
     * Replaces the group order without notifying the list; a later notifyDataSetChanged redraws
     * it.
     */
    public void setHeaderListData(ArrayList<String> headerList) {
        this.headerList = headerList;
    }

    /**
     * A missing key gives an empty vector, so the size checks never meet null; the modes are not
     * worked out again here.
     */
    public void setData(HashMap<String, MModelVector<MConversation>> conversations) {
        MModelVector<MConversation> pinned = conversations.get("PINNED");
        MModelVector<MConversation> active = conversations.get("ACTIVE");
        pinnedConversations = pinned != null ? pinned : new MModelVector<>();
        activeConversations = active != null ? active : new MModelVector<>();
    }

    /** With updateModes, each group's mode is first set again from its size and expand flag. Groups show open unless folded. */
    public void notifyDataSetChanged(boolean updateModes) {
        if (updateModes)
            updateModes();
        notifyDataSetChanged();
        // The listView check repeats on each pass, so with no list nothing is expanded. Groups are
        // expanded after the notify so they show open again.
        for (int i = 0; fragment.listView != null && i < getGroupCount(); i++) {
            if (!folded.contains(getGroup(i)))
                fragment.listView.expandGroup(i);
        }
    }

    private void updateModes() {
        // Example: 6 pinned conversations give mode 1 while isPinnedExpand is false and 2 while it
        // is true; 5 or fewer give 0 whatever the flag. The modes are static Cache fields.
        Cache.pinnedMode = pinnedConversations.size() > COLLAPSED_SIZE ? (Cache.isPinnedExpand ? 2 : 1) : 0;
        Cache.activeMode = activeConversations.size() > COLLAPSED_SIZE ? (Cache.isActiveExpand ? 2 : 1) : 0;
    }

    private boolean isPinned(int groupPosition) {
        return headerList.get(groupPosition).equals("PINNED");
    }

    private MModelVector<MConversation> conversationsOf(int groupPosition) {
        return isPinned(groupPosition) ? pinnedConversations : activeConversations;
    }

    private int modeOf(int groupPosition) {
        return isPinned(groupPosition) ? Cache.pinnedMode : Cache.activeMode;
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts follow the stored mode. Collapsed gives 5 rows plus the toggle, so 6 whatever the
        // size; expanded gives every conversation plus the toggle, so 8 for 7; mode 0 gives just
        // the size.
        int size = conversationsOf(groupPosition).size();
        switch (modeOf(groupPosition)) {
            case 1:
                return COLLAPSED_SIZE + 1;
            case 2:
                return size + 1;
            default:
                return size;
        }
    }

    @Override
    public String getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public MConversation getChild(int groupPosition, int childPosition) {
        MModelVector<MConversation> list = conversationsOf(groupPosition);
        // Both the toggle row and any position past the end of the list give null.
        return childPosition < list.size() && !isToggleRow(groupPosition, childPosition) ? list.get(childPosition) : null;
    }

    private boolean isToggleRow(int groupPosition, int childPosition) {
        // Only a non-zero mode has a toggle row, and it is the last child: in mode 1 it is child
        // 5.
        return modeOf(groupPosition) != 0 && childPosition == getChildrenCount(groupPosition) - 1;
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
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public int getChildTypeCount() {
        // Two child view types keep recycled views apart: the convertView passed to getChildView
        // matches the row's type, so a toggle view is never rebound as a conversation row.
        return 2;
    }

    /** 0: a conversation (these get the swipe menu), 1: the "view all" / "show less" row. */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return isToggleRow(groupPosition, childPosition) ? 1 : 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.group_view_layout, parent, false);
        // A new holder is made on each call, carrying this call's group position to the header's
        // click listener.
        HeaderViewHolder holder = new HeaderViewHolder(view, groupPosition);
        // The count shows the whole list's size, even while only five rows are shown.
        holder.label.setText(context.getString(isPinned(groupPosition) ? R.string.str_my_pinned : R.string.str_recent)
                + " (" + conversationsOf(groupPosition).size() + ")");
        view.findViewById(R.id.group_refresh).setVisibility(View.GONE);
        view.setOnClickListener(new MultiActionClickDispatcher(this, holder, 0));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (isToggleRow(groupPosition, childPosition)) {
            View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).setText(modeOf(groupPosition) == 1 ? R.string.str_view_all : R.string.show_less_text);
            view.setOnClickListener(new ChatExpandClickListener(this, groupPosition));
            return view;
        }
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.chat_exp_list_child_item, parent, false);
        MAMesaagerRecyclerAdapter.bindConversation(view, getChild(groupPosition, childPosition), context);
        // The important label and divider are hidden after binding, whatever bindConversation set
        // on them.
        view.findViewById(R.id.important_txt).setVisibility(View.GONE);
        view.findViewById(R.id.important_divider).setVisibility(View.GONE);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return !isToggleRow(groupPosition, childPosition);
    }

    /** A tap on a group header folds or unfolds the group. */
    static void onHeaderClick(MAChatSwipeExpandableAdapter adapter, HeaderViewHolder holder, View view) {
        ExpandableListView list = adapter.fragment.listView;
        // With no list there is nothing to fold or unfold.
        if (list == null)
            return;
        if (list.isGroupExpanded(holder.groupPosition)) {
            // folded is keyed by header text, so a fold follows its group if headerList is
            // reordered, and notifyDataSetChanged(boolean) leaves the group collapsed.
            adapter.folded.add(adapter.getGroup(holder.groupPosition));
            list.collapseGroup(holder.groupPosition);
        } else {
            adapter.folded.remove(adapter.getGroup(holder.groupPosition));
            list.expandGroup(holder.groupPosition);
        }
    }

    public static class HeaderViewHolder {
        final TextView label;
        /**
         * Fixed when the header view is bound.
         */
        final int groupPosition;

        HeaderViewHolder(View view, int groupPosition) {
            label = view.findViewById(R.id.group_label);
            this.groupPosition = groupPosition;
        }
    }
}
