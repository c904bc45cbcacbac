/*
 * Runnable that defers one of two MAComposeScreen actions: type 0 runs runDeferredAction and every
 * other value runs runDeferredFollowUp, each on the screen passed in.
 */
package com.ms.engage.ui;

public final class DeferredScreenTask implements Runnable {
    public final int taskType;
    public final MAComposeScreen screen;

    public DeferredScreenTask(MAComposeScreen mAComposeScreen, int i) {
        this.taskType = i;
        this.screen = mAComposeScreen;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                MAComposeScreen.runDeferredAction(this.screen);
                return;
            default:
                MAComposeScreen.runDeferredFollowUp(this.screen);
                return;
        }
    }
}
