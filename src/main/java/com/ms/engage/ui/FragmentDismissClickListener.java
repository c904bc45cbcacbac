/*
 * Dialog click listener that dismisses the dialog for any button. Both shared instances behave the
 * same, because each mode branch only dismisses.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class FragmentDismissClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                String tag = ActivitiesFragment.TAG;
                dialog.dismiss();
                return;
            default:
                int defaultCode = SingleSignOnWebView.DEFAULT_CODE;
                dialog.dismiss();
        }
    }

    public FragmentDismissClickListener(int mode) {
        this.mode = mode;

    }

    /**
     * Shared instances with modes 0 and 1, named for the activities and single sign-on screens.
     * Any mode other than 0 takes the default branch.
     */
    public static final FragmentDismissClickListener ACTIVITIES_DISMISS = new FragmentDismissClickListener(0);
    public static final FragmentDismissClickListener SSO_DISMISS = new FragmentDismissClickListener(1);
}
