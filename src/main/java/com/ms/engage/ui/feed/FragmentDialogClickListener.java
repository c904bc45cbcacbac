package com.ms.engage.ui.feed;

import android.content.DialogInterface;

/**
 * OK of the hide-feed dialog of a feed list (kind 0): the hidden feed leaves the lists.
 */
public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseFeedsListFragment fragment;
    public final int kind;

    public FragmentDialogClickListener(BaseFeedsListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseFeedsListFragment.deleteFeedAndRefresh(fragment, dialog, which);
    }
}
