/*
 * Copies each change of a checkbox or switch into the edit-address fragment's isPrivate flag.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

public final class AddressCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final EditAddressFragment fragment;

    public AddressCheckedListener(EditAddressFragment editAddressFragment) {
        this.fragment = editAddressFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.fragment.isPrivate = isChecked;
    }
}
