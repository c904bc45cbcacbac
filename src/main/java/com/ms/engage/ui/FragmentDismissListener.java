/*
 * Shared dialog button handler that dismisses its dialog; the static block builds three shared
 * instances with kinds 0, 1 and 2.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class FragmentDismissListener implements DialogInterface.OnClickListener {
    public static final FragmentDismissListener EDIT_PROFILE_DISMISS;
    public static final FragmentDismissListener PIE_COLOR_DISMISS;
    public static final FragmentDismissListener TEAM_ACTIVITIES_DISMISS;
    public final int kind;

    static {
        EDIT_PROFILE_DISMISS = new FragmentDismissListener(0);
        PIE_COLOR_DISMISS = new FragmentDismissListener(1);
        TEAM_ACTIVITIES_DISMISS = new FragmentDismissListener(2);
    }

    public FragmentDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Each branch reads a static field of another class into a local and then dismisses, so
        // every kind closes the dialog the same way; kinds above 2 take the default branch.
        switch (this.kind) {
            case 0:
                String profileTag = EditProfileFragment.TAG;
                dialogInterface.dismiss();
                return;
            case 1:
                int[] pieColors = FeedDetailsView.pieColors;
                dialogInterface.dismiss();
                return;
            default:
                String teamTag = TeamActivitiesFragment.TAG;
                dialogInterface.dismiss();
                return;
        }
    }
}
