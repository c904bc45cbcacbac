/*
 * Routes a dialog button click to one of two fragment handlers, chosen by the kind value fixed at
 * construction, passing the dialog and the clicked button index through unchanged.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.ms.engage.ui.feed.questions.BaseQuestionsFeedListFragment;

public final class FeedDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object fragment;

    public FeedDialogClickListener(Fragment filterTypeDialogFragment, int i) {
        kind = i;
        fragment = filterTypeDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 sends the click to the blog settings handler; any other value goes to the
        // questions feed handler. The stored fragment has to match the kind, or the cast throws
        // ClassCastException.
        switch (kind) {
            case 0:
                BlogSettingFragment.clearFeaturedImage((BlogSettingFragment) fragment, dialog, which);
                return;
            default:
                BaseQuestionsFeedListFragment.openLinkChoice((BaseQuestionsFeedListFragment) fragment, dialog, which);
                return;
        }
    }
}
