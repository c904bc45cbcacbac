/*
 * Closes the mandatory-question alert when its button is pressed; the activity passed in is not
 * stored.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyMandatoryAlertDismissListener implements DialogInterface.OnClickListener
{
     SurveyMandatoryAlertDismissListener(SurveyActivity activity) {
     }

     @Override
     public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
     }
}
