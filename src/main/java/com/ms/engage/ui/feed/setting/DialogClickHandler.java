package com.ms.engage.ui.feed.setting;

import android.content.DialogInterface;

import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.learns.CourseDetailsActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int type;
    public final int index;
    public final Object activity;

    /**
     * The first int is stored as index and the last as type, so argument order matters.
     */
    public DialogClickHandler(int i, EngageBaseActivity engageBaseActivity, int i2) {
        this.type = i2;
        this.index = i;
        this.activity = engageBaseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // type selects which screen handles the dialog click
        switch (this.type) {
            case 0:
                ((FeedSettingScreen) this.activity).onFeedModeSelected(this.index, dialogInterface, i);
                return;
            default:
                // Every type other than 0 lands here, so activity must then be a
                // CourseDetailsActivity or the cast throws.
                ((CourseDetailsActivity) this.activity).onConfirmSessionDialogClick(this.index, dialogInterface, i);
                return;
        }
    }
}
