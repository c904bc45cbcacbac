/*
 * Dialog button handler that moves the survey to its next question; which button was pressed is
 * ignored.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyActivityClickListener implements DialogInterface.OnClickListener
{
     final SurveyActivity activity;

      SurveyActivityClickListener(SurveyActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onClick(DialogInterface dialog, int which) {
          activity.goToNextQuestion();
     }
}
