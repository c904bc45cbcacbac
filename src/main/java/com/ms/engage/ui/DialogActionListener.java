/*
 * Handles a dialog button through three shared instances, one per actionType. Types 0 and 1 only
 * dismiss the dialog, whichever button was pressed; any other type, such as DND_LISTENER, also
 * opens the do-not-disturb settings.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.utils.KUtility;

public final class DialogActionListener implements DialogInterface.OnClickListener{
    public final static DialogActionListener BLOG_SETTING_LISTENER = new DialogActionListener(0);
    public final static DialogActionListener CAMERA_LISTENER = new DialogActionListener(1);
    public final static DialogActionListener DND_LISTENER = new DialogActionListener(2);
    public final int actionType;


    public DialogActionListener(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        switch (actionType) {
            case 0:
                dialog.dismiss();
                break;

            case 1:
                dialog.dismiss();
                break;

            default: {
                dialog.dismiss();
                // The activity held by BaseActivity.getBaseInstance() must be a BaseActivity when
                // the button is pressed, or this cast fails.
                KUtility.INSTANCE.openDndSetting((BaseActivity) BaseActivity.getBaseInstance().get());
            }
        }
    }
}
