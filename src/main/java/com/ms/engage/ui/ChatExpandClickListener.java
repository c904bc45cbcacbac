/*
 * Expands or collapses one section of the chat list and redraws it. The header at position picks
 * which Cache fields change: "PINNED" uses pinnedMode and isPinnedExpand, and any other header
 * uses activeMode and isActiveExpand. Each click swaps mode 1 and 2, and a section of five or
 * fewer conversations is forced to mode 0 and not expanded.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Cache;

public final class ChatExpandClickListener implements View.OnClickListener {
    public final MAChatSwipeExpandableAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        MAChatSwipeExpandableAdapter chatAdapter = this.adapter;
        int position = this.position;
        if (chatAdapter.headerList.get(position).equals("PINNED")) {
            if (chatAdapter.pinnedConversations.size() > 5) {
                int pinnedMode = Cache.pinnedMode;
                // Example: with six pinned chats, mode 1 becomes 2 and expanded, and a second
                // click returns it to 1; mode 0 with more than five chats stays unchanged.
                if (pinnedMode == 1) {
                    Cache.pinnedMode = 2;
                    Cache.isPinnedExpand = true;
                } else if (pinnedMode == 2) {
                    Cache.pinnedMode = 1;
                    Cache.isPinnedExpand = false;
                }
            } else {
                Cache.pinnedMode = 0;
                Cache.isPinnedExpand = false;
            }
        } else {
            if (chatAdapter.activeConversations.size() > 5) {
                int activeMode = Cache.activeMode;
                if (activeMode == 1) {
                    Cache.activeMode = 2;
                    Cache.isActiveExpand = true;
                } else if (activeMode == 2) {
                    Cache.activeMode = 1;
                    Cache.isActiveExpand = false;
                }
            } else {
                Cache.activeMode = 0;
                Cache.isActiveExpand = false;
            }
        }
        chatAdapter.notifyDataSetChanged(true);
    }

    public ChatExpandClickListener(MAChatSwipeExpandableAdapter chatAdapter, int position) {
        this.adapter = chatAdapter;
        this.position = position;
    }
}
