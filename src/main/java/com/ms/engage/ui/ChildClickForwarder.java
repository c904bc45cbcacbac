/*
 * Passes child-row clicks of an expandable list to the screen's toEditText as a group and child
 * position pair.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.ExpandableListView;

class ChildClickForwarder implements ExpandableListView.OnChildClickListener {
    final MAConversationScreen screen;

    ChildClickForwarder(MAConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        screen.toEditText.handleItemClick(groupPosition, childPosition);
        // Returning true reports the click as consumed, so the list does not run its own
        // child-click handling.
        return true;
    }
}
