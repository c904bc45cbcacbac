/*
 * Dialog button listener that just dismisses the dialog, whichever button triggered it.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyDismissClickListener implements DialogInterface.OnClickListener
{
    
    /**
    * Creates an instance of event listener
    */
    SurveyDismissClickListener(SurveyActivity activity) {}
    
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
