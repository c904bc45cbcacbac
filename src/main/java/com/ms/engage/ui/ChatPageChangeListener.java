/*
 * Reacts to a page change in the chat list's pager, but only once the list has a current fragment:
 * it reopens the team filter, refreshes the tab unread badges and saves the messenger filter for
 * the chosen page.
 */
package com.ms.engage.ui;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.ConfigurationCache;

class ChatPageChangeListener implements ViewPager.OnPageChangeListener {
    final MAChatListView chatListView;

    ChatPageChangeListener(MAChatListView mAChatListView) {
        chatListView = mAChatListView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (chatListView.getCurrentFragment() != null) {
            chatListView.openTeamFilter();
            // When isServer155 is set and page index 1 is chosen, the global new-chat notification
            // flag is cleared.
            if (chatListView.isServer155 && position == 1) {
                ConfigurationCache.isNewChatNotification = false;
            }
            chatListView.updateTabUnreadBadges(position);
            chatListView.saveMessengerFilter(position);
        }
    }
}
