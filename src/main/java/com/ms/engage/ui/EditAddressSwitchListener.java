/*
 * Reacts to the primary-address switch: every change marks the fragment as edited, and turning the
 * switch on makes this entry the only primary one.
 */
package com.ms.engage.ui;

import android.util.Log;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.ms.engage.Cache.KeyValue;

/**
 * Marks the address as primary when its switch is turned on.
 */
class EditAddressSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final EditAddressFragment owner;
    final KeyValue keyValue;
    final SwitchCompat switchView;
    EditAddressSwitchListener(EditAddressFragment owner, KeyValue keyValue, SwitchCompat switchView) {
        this.owner = owner;
        this.keyValue = keyValue;
        this.switchView = switchView;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {

        // Set before the isChecked test, so turning the switch off also counts as an edit even
        // though the stored value is left as it is.
        owner.isDirty = true;

        Log.i("EditAddressFragment", "onCheckedChanged : BEGIN::" + isChecked);
        if (isChecked) {
            // The other primary switches are cleared first, then this entry's value becomes "1"
            // and its switch is set checked again, so it ends up checked even if the clear turned
            // it off.
            EditAddressFragment.clearPrimarySwitches(owner);
            keyValue.value = "1";
            switchView.setChecked(true);
        }
    }
}
