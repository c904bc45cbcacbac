/*
 * Opens the tapped conversation of the fragment's grouped chat list in the compose screen of its
 * chat list view.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.ExpandableListView;

import ms.imfusion.model.MConversation;

/** A tap on a conversation of the grouped chat list opens it. */
class ConversationClickListener implements ExpandableListView.OnChildClickListener {
    final MANewChatListFragment fragment;

    ConversationClickListener(MANewChatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        MConversation conversation = fragment.adapter.getChild(groupPosition, childPosition);
        // Returns false, leaving the click unhandled, when the row has no conversation or the chat
        // list view is not set; returns true once the compose screen is asked to open.
        if (conversation == null || fragment.chatListView == null)
            return false;
        fragment.chatListView.showComposeScreen(conversation);
        return true;
    }
}
