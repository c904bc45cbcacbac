/*
 * Dialog click listener that routes by type code. Code 0 passes the click to ActivitiesFragment's
 * mark-all-read handler. Code 1 applies a dark mode choice in PreferencesFragment. Any other value
 * dismisses the dialog and opens the MFA configuration link. target must be the class its code
 * expects, or the cast fails.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ms.engage.R;

public final class MultiDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    @Override public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.type) {
            case 0:
                // The static helpers receive the target, the dialog and the button index, so the
                // handling logic stays in those classes.
                ActivitiesFragment.onMarkAllReadConfirmed((ActivitiesFragment) this.target, dialogInterface, n);
                return;
            case 1:
                PreferencesFragment.applyDarkModeChoice((PreferencesFragment) this.target, dialogInterface, n);
                return;
            default:
                final SingleSignOnWebView singleSignOnWebView = (SingleSignOnWebView) this.target;
                final int defaultCode = SingleSignOnWebView.DEFAULT_CODE;
                dialogInterface.dismiss();
                // The link comes from a string resource and is opened with ACTION_VIEW, so
                // whichever installed app handles that URI receives it.
                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(singleSignOnWebView.getString(R.string.mfa_configration_link)));
                // The flag is set on the activity held by _instance before the external activity
                // is started.
                singleSignOnWebView._instance.get().isActivityPerformed = true;
                singleSignOnWebView.startActivity(intent);
        }
    }

    public MultiDialogClickListener(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }
}
