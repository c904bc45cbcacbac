/*
 * Applies the role picked in the create-team dialog. Index 0 shows the member label and any other
 * index shows the admin label in the fragment's membership view; the form is then marked changed
 * and the dialog closed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.ms.engage.R;

class MemberRoleChoiceListener implements DialogInterface.OnClickListener {

    final CreateTeamFragment fragment;

    MemberRoleChoiceListener(CreateTeamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TextView membershipView = fragment.membershipView;
        if (which == 0) {
            membershipView.setText(fragment.getString(R.string.str_member));
        } else {
            membershipView.setText(fragment.getString(R.string.str_admin));
        }

        fragment.isDirty = true;

        dialog.dismiss();
    }
}
