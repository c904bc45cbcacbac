/*
 * Forces the soft keyboard to stay visible in the task details' best-case dialog whenever the
 * watched view gains focus; losing focus changes nothing.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.WindowManager;

class BestCaseSoftInputFocusListener implements View.OnFocusChangeListener {
    final AdvancedTaskDetails details;

    BestCaseSoftInputFocusListener(AdvancedTaskDetails advancedTaskDetails) {
        this.details = advancedTaskDetails;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Precondition: bestCaseDialog must already exist when focus arrives.
            details.bestCaseDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            );
        }
    }
}
