/*
 * Routes a dialog button click, with the stored index and the button pressed, to one of two
 * screens by type: 0 goes to FeedSettingScreen.onFeedModeSelected and any other value goes to
 * CourseDetailsActivity.onConfirmSessionDialogClick.
 */
package com.ms.engage.ui.feed.setting;

import android.content.DialogInterface;

import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.learns.CourseDetailsActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int type;
    public final int index;
    public final Object activity;

    /**
     * The activity given must be the class that its type maps to, because onClick casts it without
     * a check.
     */
    public DialogClickHandler(int index, EngageBaseActivity activity, int type) {
        this.type = type;
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // type selects which screen handles the dialog click
        switch (this.type) {
            case 0:
                ((FeedSettingScreen) this.activity).onFeedModeSelected(this.index, dialogInterface, which);
                return;
            default:
                ((CourseDetailsActivity) this.activity).onConfirmSessionDialogClick(this.index, dialogInterface, which);
                return;
        }
    }
}
