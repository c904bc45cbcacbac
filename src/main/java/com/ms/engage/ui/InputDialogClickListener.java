/*
 * Submits the text typed in the dialog's field as a task action, then hides the soft keyboard and
 * dismisses the dialog.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class InputDialogClickListener
    implements android.view.View.OnClickListener
{

    final String first;
    final String second;
    final String third;
    final AdvancedTaskDetails details;
    final EditText text;

    @Override
    public void onClick(View view)
    {
        String s = text.getText().toString();
        // The typed text goes in third place, between the first two stored strings and the last
        // one, matching sendTaskAction's argument order.
        details.sendTaskAction(first, second, s, third);
        ((InputMethodManager)details.getSystemService("input_method")).hideSoftInputFromWindow(text.getWindowToken(), 0);
        details.appDialog.dismiss();
    }

    InputDialogClickListener(AdvancedTaskDetails advancedtaskdetails, EditText edittext, String s, String s1, String s2)
    {
        details = advancedtaskdetails;
        text = edittext;
        first = s;
        second = s1;
        third = s2;
    }
}
