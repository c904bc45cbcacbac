/*
 * Reads Cache.specialNotificationsList and Cache.notificationsList afresh on every call, so counts
 * and rows follow any change to those lists. A null list counts as empty. Group rows are blank
 * views. Each child shows its notification's decoded text. Only rows of group 0 get a
 * NotificationRowClickListener, built with this adapter, the row's position and its view. The
 * dialog is kept for that listener's use.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The notifications shown in a dialog: group 0 the special notifications, group 1 the others.
 * A tap on a special one fades it out and removes it (NotificationRowClickListener); the dialog
 * closes once nothing is left. getChild gives the child's whole group list.
 */
public class NotificationsListExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * A WeakReference, so the adapter does not keep the context from being collected.
     */
    final WeakReference<Context> contextRef;
    final Dialog dialog;

    public NotificationsListExpandableAdapter(Context context, Dialog dialog) {
        this.contextRef = new WeakReference<>(context);
        this.dialog = dialog;
    }

    private ArrayList<EngageNotification> group(int groupPosition) {
        ArrayList<EngageNotification> list = groupPosition == 0 ? Cache.specialNotificationsList : Cache.notificationsList;
        // A null list becomes a fresh empty list each call, so nothing added to it is kept.
        return list != null ? list : new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return group(groupPosition).size();
    }

    @Override
    public ArrayList<EngageNotification> getGroup(int groupPosition) {
        return group(groupPosition);
    }

    @Override
    public ArrayList<EngageNotification> getChild(int groupPosition, int childPosition) {
        // Example: with 3 children, position 2 returns the group's list and position 3 returns
        // null.
        return childPosition < getChildrenCount(groupPosition) ? group(groupPosition) : null;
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
        // Ids are positions, and removals shift them, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The groups have no heading of their own.
        return convertView != null ? convertView : new View(parent.getContext());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        EngageNotification notification = group(groupPosition).get(childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(Utility.decodeTags(notification.text));
        // The listener is set or cleared on every bind because a recycled row may come from the
        // other group.
        view.setOnClickListener(groupPosition == 0 ? new NotificationRowClickListener(this, childPosition, groupPosition, view) : null);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
