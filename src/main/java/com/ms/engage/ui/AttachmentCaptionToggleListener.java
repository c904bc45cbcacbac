/*
 * Enables the preview screen's caption field while the toggle is checked and disables it while
 * unchecked, looking the field up again on each change.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import com.ms.engage.R;

class AttachmentCaptionToggleListener implements CompoundButton.OnCheckedChangeListener {
    final AttachmentPreviewActivity activity;

    AttachmentCaptionToggleListener(AttachmentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        if (check) {
            activity.findViewById(R.id.caption).setEnabled(true);
        } else {
            activity.findViewById(R.id.caption).setEnabled(false);
        }
    }
}
