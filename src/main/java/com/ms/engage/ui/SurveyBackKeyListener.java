/*
 * Dialog button listener that hands the click to the survey activity's back-key handling,
 * whichever button was pressed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyBackKeyListener implements DialogInterface.OnClickListener
{
    final SurveyActivity activity;
    
    /**
    * Creates an instance of event listener
    */
    SurveyBackKeyListener(SurveyActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
        activity.handleBackKey();
    }
}
