/*
 * Dialog button listener whose two shared instances both dismiss the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class QuizDismissListener2 implements DialogInterface.OnClickListener
{
    /**
     * Mode 0 is used for the media gallery dialog and mode 1 for the quiz dialog.
     */
    public static final QuizDismissListener2 MEDIA_DISMISS = new QuizDismissListener2(0);
    public static final QuizDismissListener2 QUIZ_DISMISS = new QuizDismissListener2(1);

    public final int mode;

    public QuizDismissListener2(int mode)
    {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        // Each branch reads a static value that nothing after it uses, then dismisses, so the two
        // modes behave the same and the button index is ignored.
        switch (mode)
        {
            default:
                int DEFAULT_VALUE = QuizActivity.DEFAULT_VALUE;
                dialogInterface.dismiss();
                break;
            case 0:
                int defaultSortMode = MediaGalleryListActivity.defaultSortMode;
                dialogInterface.dismiss();
                break;
        }
    }
}
