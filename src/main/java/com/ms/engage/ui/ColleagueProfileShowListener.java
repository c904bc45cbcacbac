/*
 * Wires the positive button of a colleague profile AlertDialog once the dialog is shown.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ColleagueProfileShowListener implements DialogInterface.OnShowListener {
    public final ColleagueProfileView profile;
    public final View view;

    /**
     * Dialog buttons exist only after the dialog is shown, so the listener is set here. Setting
     * the button's own click listener replaces the dialog's default handling, which would close
     * it; instead ViewActionClickListener2 receives the dialog, the profile view and the view,
     * with kind 0.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        ColleagueProfileView colleagueProfileView = this.profile;
        View view = this.view;
        String felixId = ColleagueProfileView.felixId;
        ((AlertDialog) dialogInterface).getButton(-1).setOnClickListener(new ViewActionClickListener2(colleagueProfileView, view, dialogInterface, 0));
    }

    public ColleagueProfileShowListener(ColleagueProfileView colleagueProfileView, View view) {
        this.profile = colleagueProfileView;
        this.view = view;
    }
}
