/*
 * Handles a dialog button on the share screen: it closes the dialog, then has the blog settings
 * fragment open its popup menu anchored on the screen's upload image button.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.ms.engage.R;

public final class ShareDialogClickListener implements DialogInterface.OnClickListener {

    public final ShareScreen shareScreen;
    public final Fragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((BlogSettingFragment) fragment).showPopupMenu(shareScreen.findViewById(R.IdRes2.uploadImageBtn));
    }

    public ShareDialogClickListener(ShareScreen shareScreen, Fragment fragment) {
        this.shareScreen = shareScreen;
        this.fragment = fragment;
    }
}
