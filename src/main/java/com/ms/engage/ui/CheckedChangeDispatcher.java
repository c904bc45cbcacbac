/*
 * Routes a checked-change event to one of two static handlers by kind. Kind 0 goes to the
 * acknowledge handler of NewReaderPostDetailActivity, and any other value goes to the email
 * handler of AlertPostDeliveryModeFragment.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import com.ms.engage.ui.post.AlertPostDeliveryModeFragment;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // target is cast to the type that kind selects, so pairing a kind with a different object
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                NewReaderPostDetailActivity.onAcknowledgeCheckedChanged((NewReaderPostDetailActivity) this.target, compoundButton, isChecked);
                return;
            default:
                AlertPostDeliveryModeFragment.onEmailCheckedChanged((AlertPostDeliveryModeFragment) this.target, compoundButton, isChecked);
                return;
        }
    }
}
