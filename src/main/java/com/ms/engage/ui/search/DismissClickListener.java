/*
 * Shared stateless click listener, used through its single INSTANCE, that dismisses whichever
 * dialog reported the click.
 */
package com.ms.engage.ui.search;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final static DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
