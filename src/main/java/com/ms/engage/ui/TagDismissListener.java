/*
 * Dialog button listener that dismisses its dialog. The two shared instances differ only in kind,
 * and kind 0 and every other kind run the same dismiss call, so they behave alike.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class TagDismissListener implements DialogInterface.OnClickListener {
    public static final TagDismissListener activitiesDismissListener = new TagDismissListener(0);
    public static final TagDismissListener preferencesDismissListener = new TagDismissListener(1);
    public final int kind;

    public TagDismissListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
