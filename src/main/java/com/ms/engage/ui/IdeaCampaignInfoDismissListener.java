/*
 * Shared single instance that dismisses the dialog it is told was dismissed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class IdeaCampaignInfoDismissListener implements DialogInterface.OnDismissListener {
    public static final IdeaCampaignInfoDismissListener INSTANCE = new IdeaCampaignInfoDismissListener();

    private IdeaCampaignInfoDismissListener() {}

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = NotesListViewKt.DEFAULT_VALUE;
        // The static value read into i is not used further.
        dialogInterface.dismiss();
    }
}
