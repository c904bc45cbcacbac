/*
 * One click listener shared by several screens: the type code picks where the click goes, and
 * target must be of the class that code expects or the cast throws.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

public final class MultiActionClickListener3 implements View.OnClickListener {

    public final int type;
    public final Object target;

    public MultiActionClickListener3(Object objObject, int type) {
        this.type = type;
        this.target = objObject;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type){
            case 0:
                FeedDetailsView.handleViewClick((FeedDetailsView) this.target, view);
                return;
            case 1:
                // Type 1 only dismisses the dialog passed as target.
                AlertDialog alertDialog = (AlertDialog) this.target;
                WeakReference<InviteGuestUserActivity> weakReference = InviteGuestUserActivity._instance;
                alertDialog.dismiss();
                return;
            case 2:
                ((NewReaderPostDetailActivity) this.target).onClick(view);
                return;
          // Any code other than 0, 1 or 2 treats target as a PostAlertDialog.
          default:
                PostAlertDialog.acknowledgeAlert((PostAlertDialog) this.target, view);
        }
    }
}
