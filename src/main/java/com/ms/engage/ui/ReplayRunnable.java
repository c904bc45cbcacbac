/*
 * When run, marks the replay button at the stored position active through the compose screen's
 * adapter reached from the handler.
 */
package com.ms.engage.ui;

import com.ms.engage.ui.MAComposeScreen.ReplayHandler;

public final class ReplayRunnable implements Runnable {
    public final ReplayHandler handler;
    public final int position;

    @Override
    public final void run() {
        handler.composeScreen.adapter.activeReplayBtn(position);
    }

    public ReplayRunnable(ReplayHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }
}
