/*
 * Shared dismiss listener, used through its single INSTANCE, whose callback calls dismiss again on
 * the dialog that reported being dismissed.
 */
package com.ms.engage.ui.trackers;

import android.content.DialogInterface;

public final class TrackerDismissListener implements DialogInterface.OnDismissListener {

    public final static TrackerDismissListener INSTANCE = new TrackerDismissListener();


    private TrackerDismissListener() {
    }


    @SuppressWarnings({"unused"})
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int state = TrackersListView.defaultFilterValue;
        dialogInterface.dismiss();
    }

}
