/*
 * Dialog button listener that dismisses the dialog it is attached to, shared through three
 * ready-made instances, one for each mode.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import java.lang.ref.SoftReference;

public final class DialogDismissListener6 implements DialogInterface.OnClickListener
{
    /**
     * These shared instances keep callers from building a new listener for each dialog.
     */
    public static final DialogDismissListener6 ACTIVITY_DISMISS = new DialogDismissListener6(0);
    public static final DialogDismissListener6 TAG_DISMISS = new DialogDismissListener6(1);
    public static final DialogDismissListener6 DEFAULT_DISMISS = new DialogDismissListener6(2);

    public final int mode;

    public DialogDismissListener6(int mode)
    {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        // Every mode ends by dismissing the dialog and ignores the button index. Modes 0 and 1
        // first read a static field of another class, and nothing after that read depends on it.
        switch (mode)
        {
            case 0:
                SoftReference<BaseActivity> activity = BaseActivity.baseIntsance;
                dialogInterface.dismiss();
                break;
            case 1:
                String TAG = MediaGalleryListFragment.TAG;
                dialogInterface.dismiss();
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
