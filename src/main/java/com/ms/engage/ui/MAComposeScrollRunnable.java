/*
 * Posted task that scrolls the compose screen's list so the item at position sits at the top edge,
 * with zero offset.
 */
package com.ms.engage.ui;

public final class MAComposeScrollRunnable implements Runnable {
    public final MAComposeScreen adapter;
    public final int position;

    @Override
    public final void run() {
        this.adapter.linearLayoutManager.scrollToPositionWithOffset(this.position, 0);
    }

    public MAComposeScrollRunnable(MAComposeScreen screen, int position) {
        this.adapter = screen;
        this.position = position;
    }
}
