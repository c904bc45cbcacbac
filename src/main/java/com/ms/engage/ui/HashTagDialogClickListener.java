/*
 * Routes a confirmation dialog click by type: 0 unarchives a post in the reader detail screen, and
 * any other type confirms deleting a feed in a hashtag feed fragment.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.ui.hashtag.fragment.BaseHashTagFeedFragment;

public final class HashTagDialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int type;

    public HashTagDialogClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                // Dialog and button index are passed through unchanged; no dismiss happens in this
                // class.
                NewReaderPostDetailActivity.onUnarchiveConfirm((NewReaderPostDetailActivity) this.target, dialogInterface, which);
                return;
            default:
                BaseHashTagFeedFragment.deleteFeedConfirmed((BaseHashTagFeedFragment) this.target, dialogInterface, which);
                return;
        }
    }
}
