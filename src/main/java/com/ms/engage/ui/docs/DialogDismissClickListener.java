/*
 * Stateless singleton dialog button listener that dismisses the dialog whichever button index is
 * pressed. The private constructor keeps INSTANCE the only object.
 */
package com.ms.engage.ui.docs;

import android.content.DialogInterface;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    public static final DialogDismissClickListener INSTANCE = new DialogDismissClickListener();

    public final void onClick(DialogInterface dialog, int i) {
        BaseDocsFragment.Companion window = BaseDocsFragment.Companion;
        dialog.dismiss();
    }

    private DialogDismissClickListener() {
    }

}
