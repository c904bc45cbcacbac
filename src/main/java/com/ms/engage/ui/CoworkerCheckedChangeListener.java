/*
 * Mirrors a checkbox or switch into the screen's notifyFlag field, as "Y" when checked and "N"
 * when unchecked, on every change.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

class CoworkerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final AddCoworkerScreen screen;

    CoworkerCheckedChangeListener(AddCoworkerScreen addCoworkerScreen) {
        this.screen = addCoworkerScreen;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.screen.notifyFlag = isChecked ? "Y" : "N";
    }
}
