/*
 * Dialog button listener that dismisses the dialog, whichever button was pressed. The survey
 * activity passed in is not kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyDismissListener implements DialogInterface.OnClickListener {
    SurveyDismissListener(SurveyActivity surveyActivity) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
