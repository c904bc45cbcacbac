/*
 * Forwards a swipe-menu button tap in the expandable chat list, with its group, child and button
 * index, to a static handler on the chat list fragment.
 */
package com.ms.engage.ui;

import com.ms.engage.widget.swipeexpandablelistview.SwipeMenu;
import com.ms.engage.widget.swipeexpandablelistview.SwipeMenuExpandableListView;

public final class ChatMenuItemClickListener implements SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable{

    public final MANewChatListFragment fragment;

    public ChatMenuItemClickListener(MANewChatListFragment mANewChatListFragment) {
        this.fragment = mANewChatListFragment;
    }

    @Override
    public final boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu swipeMenu, int index) {
        MANewChatListFragment.onMenuItemClick(this.fragment, groupPosition, childPosition, swipeMenu, index);
        // Returns false whatever the handler did, since its outcome is not passed back here.
        return false;
    }
}
