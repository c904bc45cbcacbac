/*
 * Dispatches a dialog button press by kind. Kind 0 deletes a feed locally through
 * ColleagueWallFragment. Any other kind sends a mark-notification-as-read request from the
 * activity of TeamActivitiesFragment and then closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.ms.engage.utils.RequestUtility;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public FragmentDialogClickListener(Fragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ColleagueWallFragment.onDeleteFeedLocally((ColleagueWallFragment) this.target, dialogInterface, which);
                return;
            default:
                // The fragment's activity is cast to BaseActivity, so it must be one.
                TeamActivitiesFragment fragment = (TeamActivitiesFragment) this.target;
                RequestUtility.sendMarkNotificationAsReadRequest((BaseActivity) fragment.getActivity(), "", true);
                dialogInterface.dismiss();
                return;
        }
    }
}
