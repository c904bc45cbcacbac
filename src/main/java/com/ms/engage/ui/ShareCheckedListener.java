/*
 * Sends checked-state changes to a handler picked by a kind code: 0 goes to the share screen's
 * first visibility option, and any other value goes to the alert post delivery fragment's popup
 * option. The stored target is cast on every change, so its type must match the kind.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import com.ms.engage.ui.post.AlertPostDeliveryModeFragment;

public final class ShareCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public ShareCheckedListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0 -> ShareScreen.onFirstVisibilityOptionChecked((ShareScreen) target, buttonView, isChecked);
            default -> AlertPostDeliveryModeFragment.onMbPopupCheckedChanged(
                    (AlertPostDeliveryModeFragment) target, buttonView, isChecked);
        }
    }
}
