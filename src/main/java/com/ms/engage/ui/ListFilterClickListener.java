/*
 * Handles an item click in a chat list filter chooser, where filterIndex is the filter already in
 * effect.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class ListFilterClickListener implements DialogInterface.OnClickListener {
    public final MAChatListView chatListView;
    public final int filterIndex;

    public ListFilterClickListener(MAChatListView chatListView, int filterIndex) {
        this.chatListView = chatListView;
        this.filterIndex = filterIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final MAChatListView chatListView = this.chatListView;
        final int filterIndex = this.filterIndex;

        // Picking the current filter again only closes the dialog. With filterIndex 1, tapping
        // item 1 skips handleListFilterActions.
        if (which != filterIndex) {
            chatListView.handleListFilterActions(which);
        }

        dialog.dismiss();
    }
}
