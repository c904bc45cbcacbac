/*
 * Applies the visibility picked in the create-team dialog to the fragment's permission view. Index
 * 0 shows the public label, index 1 the private label and any other index the secret label; the
 * form is then marked changed and the dialog dismissed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.ms.engage.R;

class VisibilityChoiceListener implements DialogInterface.OnClickListener {

    final CreateTeamFragment fragment;

    VisibilityChoiceListener(CreateTeamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TextView permissionView = fragment.permissionView;
        if (which == 0) {
            permissionView.setText(fragment.getString(R.string.public_txt));
        } else if (which == 1) {
            permissionView.setText(fragment.getString(R.string.str_team_private));
        } else {
            permissionView.setText(fragment.getString(R.string.str_secret));
        }

        fragment.isDirty = true;

        dialog.dismiss();
    }
}
