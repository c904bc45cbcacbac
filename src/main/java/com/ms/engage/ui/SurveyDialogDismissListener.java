/*
 * Dialog button handler whose one action is to dismiss the dialog the button belongs to, whichever
 * button was pressed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyDialogDismissListener implements DialogInterface.OnClickListener {

    SurveyDialogDismissListener(SurveyActivity surveyActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
