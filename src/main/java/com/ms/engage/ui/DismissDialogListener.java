/*
 * Dialog button listener that dismisses the dialog whichever button is pressed; the screen
 * argument is not stored.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class DismissDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }

    DismissDialogListener(ImportantMessageListScreen screen)
    {
    }
}
