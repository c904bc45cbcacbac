/*
 * On click, hides the soft keyboard shown for the given EditText and then dismisses the task
 * details' dialog.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Objects;

class KeyboardHideClickListener implements View.OnClickListener {
    final EditText editText;
    final AdvancedTaskDetails details;

    KeyboardHideClickListener(AdvancedTaskDetails advancedTaskDetails, EditText editText) {
        this.details = advancedTaskDetails;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        ((InputMethodManager) this.details.getSystemService("input_method")).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        // appDialog must be non-null when the click arrives, or this line throws.
        this.details.appDialog.dismiss();
        Objects.requireNonNull(this.details);
    }
}
