package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.ui.hashtag.fragment.BaseHashTagFeedFragment;

/**
 * Dialog click handler. Type 0 goes to the post detail confirm handler, and any other value goes
 * to the hashtag feed's delete confirmation, each with the pressed button.
 */
public final class HashTagDialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int type;

    public HashTagDialogClickListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                NewReaderPostDetailActivity.onUnarchiveConfirm((NewReaderPostDetailActivity) this.target, dialogInterface, i);
                return;
            default:
                BaseHashTagFeedFragment.deleteFeedConfirmed((BaseHashTagFeedFragment) this.target, dialogInterface, i);
                return;
        }
    }
}
