package com.ms.engage.ui;

// Disables the replay button of the adapter item at the given position.
public final class ReplayButtonResetRunnable implements Runnable {
    public final MAComposeScreen.ReplayHandler holder;
    public final int position;

    @Override
    public final void run() {
        // Position must still be valid in the adapter when this runs.
        holder.owner.adapter.disableReplayBtn(position);
    }

    public ReplayButtonResetRunnable(MAComposeScreen.ReplayHandler holder, int position) {
        this.holder = holder;
        this.position = position;
    }
}
