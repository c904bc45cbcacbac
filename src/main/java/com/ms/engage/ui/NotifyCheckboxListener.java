/*
 * Flips the notify checkbox on click and enables the caption field only while the box is checked,
 * keeping both views in step.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.CheckBox;

import com.ms.engage.R;

class NotifyCheckboxListener implements View.OnClickListener {
    final AttachmentPreviewActivity activity;

    NotifyCheckboxListener(AttachmentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CheckBox mNotifyCheckBox = activity.findViewById(R.id.notify_checkbox);
        // The new state is worked out from the current one, so each click inverts it.
        boolean newStatus = !mNotifyCheckBox.isChecked();
        mNotifyCheckBox.setChecked(newStatus);
        activity.findViewById(R.id.caption).setEnabled(newStatus);
    }
}
