/*
 * Reacts to a primary toggle on the address edit screen. Any change marks the fragment as edited;
 * switching on calls the fragment's clearPrimarySwitches, then sets cf0 to "1" and re-checks this
 * switch.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.ms.engage.Cache.KeyValue;

class AddressSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final EditAddressFragment fragment;
    final KeyValue cf0;
    final SwitchCompat aSwitch;

    AddressSwitchListener(EditAddressFragment editAddressFragment, KeyValue keyValue, SwitchCompat switchCompat) {
        this.fragment = editAddressFragment;
        this.cf0 = keyValue;
        this.aSwitch = switchCompat;
    }

    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        fragment.isDirty = true;
        BooleanValueDebugLog.logMessageWithValue("onCheckedChanged : BEGIN::", isChecked, "EditAddressFragment");
        // Unchecking only marks the fragment dirty, and cf0 keeps its value.
        if (isChecked) {
            // The clear step runs before aSwitch is re-checked, so this switch ends up checked
            // even if clearing unchecked it.
            EditAddressFragment.clearPrimarySwitches(fragment);
            cf0.value = "1";
            aSwitch.setChecked(true);
        }
    }
}
