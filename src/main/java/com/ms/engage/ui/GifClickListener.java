package com.ms.engage.ui;

import android.view.View;

/** The GIF option of the share screen's upload picker: opens the GIF list. */
class GifClickListener implements View.OnClickListener {
    final ShareScreen screen;
    final int kind;

    GifClickListener(ShareScreen screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ShareScreen.onGifOptionClick(screen, v);
    }
}
