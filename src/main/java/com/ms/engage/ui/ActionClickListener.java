/*
 * Routes a click to one of two static handlers, chosen by the kind value fixed at construction,
 * passing along the stored activity and both payload objects.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.ms.engage.model.ApprovalInfo;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {
    public final Object target;

    public final Object first;

    public final Object second;

    public final int kind;

    public ActionClickListener(EngageBaseActivity engageBaseActivity, Object first, Object second,
                               int kind) {
        this.kind = kind;
        target = engageBaseActivity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 expects a FeedDetailsView, an ArrayList and an ApprovalInfo; any other kind
        // expects a MAComposeScreen, a Dialog and a CheckBox, and a wrong type throws
        // ClassCastException on click.
        switch (kind) {
            case 0:
                FeedDetailsView.onApprovalActionClick((FeedDetailsView) target, (ArrayList) first,
                        (ApprovalInfo) second, view);
                break;

            default:
                MAComposeScreen.onDialogCheckBoxClick((MAComposeScreen) target, (Dialog) first,
                        (CheckBox) second, view);
                break;
        }
    }
}
