/*
 * Stateless dialog button listener that only dismisses its dialog; the private constructor leaves
 * INSTANCE as the one shared object to pass around.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class EditExperienceDismissListener implements DialogInterface.OnClickListener {
    public static final EditExperienceDismissListener INSTANCE = new EditExperienceDismissListener();

    private EditExperienceDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
