/*
 * Shared dialog button handler for the course questions dialog that only dismisses it, reached
 * through INSTANCE.
 */
package com.ms.engage.ui.learns.adapters;

import android.content.DialogInterface;

public final class CourseQuestionsDialogDismissListener implements DialogInterface.OnClickListener {
    public static final CourseQuestionsDialogDismissListener INSTANCE = new CourseQuestionsDialogDismissListener();

    private CourseQuestionsDialogDismissListener() {
    }

    /**
     * The button index is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
