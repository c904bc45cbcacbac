/*
 * Records whether the guest invite switch is on by setting the activity's inviteSource to "Y" when
 * checked and "N" when unchecked.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

class GuestCheckedListener implements CompoundButton.OnCheckedChangeListener {


    final InviteGuestUserActivity activity;

    GuestCheckedListener(InviteGuestUserActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.inviteSource = !isChecked ? "N" : "Y";

    }
}
