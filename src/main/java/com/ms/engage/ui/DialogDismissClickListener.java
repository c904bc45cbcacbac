/*
 * Click listener that dismisses the AlertDialog given at construction whenever the view it is
 * attached to is clicked.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DialogDismissClickListener implements View.OnClickListener
{
    final AlertDialog dialog;
    
    /**
    * Creates an instance of event listener
    */
    DialogDismissClickListener(AddCoworkerScreen activity, AlertDialog dialog)
    {
        this.dialog = dialog;
    }
    
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
