package com.ms.engage.ui;

import android.content.DialogInterface;

/** A choice of the share screen's confirm dialog that submits the share with the composed text. */
class DialogChoiceListener implements DialogInterface.OnClickListener {
    final ShareScreen screen;
    final String text;
    final int kind;

    DialogChoiceListener(ShareScreen screen, String text, int kind) {
        this.screen = screen;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShareScreen.onShareConfirmed(screen, text, dialog, which);
    }
}
