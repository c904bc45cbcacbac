/*
 * Unhides a feed when any dialog button is pressed. It closes the dialog, then shows a processing
 * progress dialog on the activity, identified by progressTag. It then sends the unhide request for
 * feedId along with that activity.
 */
package com.ms.engage.utils;

import android.content.DialogInterface;

import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ProgressDialogHandler;

public final class UnHideFeedClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final String progressTag;
    public final String feedId;

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        final BaseActivity activity = this.activity;
        final String progressTag = this.progressTag;
        final String feedId = this.feedId;
        int i = UiUtility.COPY_LINK;
        {
            dialog.dismiss();
            // The progress dialog is shown before the request is sent, so it is already visible
            // while the request is under way.
            ProgressDialogHandler.show(activity, activity.getString(R.string.processing_str), true, false, progressTag);
            RequestUtility.sendUnHideFeedReedRequest(feedId, activity);
        }
    }

    public UnHideFeedClickListener(final BaseActivity activity, final String progressTag, final String feedId) {
        this.activity = activity;
        this.progressTag = progressTag;
        this.feedId = feedId;
    }
}
