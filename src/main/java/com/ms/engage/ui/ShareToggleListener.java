/*
 * Forwards checked-state changes by a kind code: 0 goes to the share screen's CC handler, 1 to its
 * link-preview handler, and any other value to the alert post delivery fragment's text SMS
 * handler. The stored target is cast on each change, so its type must match the kind.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import com.ms.engage.ui.post.AlertPostDeliveryModeFragment;

public final class ShareToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public ShareToggleListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0 -> ShareScreen.onCcEnabledCheckedChanged((ShareScreen) target, buttonView, isChecked);
            case 1 -> ShareScreen.onLinkPreviewCheckedChanged((ShareScreen) target, buttonView, isChecked);
            default -> AlertPostDeliveryModeFragment.onTextSmsCheckedChanged(
                    (AlertPostDeliveryModeFragment) target, buttonView, isChecked);
        }
    }
}
