/*
 * Runs one of two compose-screen actions, chosen by an id fixed at construction. Id 0 scrolls to
 * the latest message, and any other id refreshes the screen.
 */
package com.ms.engage.ui;

public final class MAComposeScreenActionRunner implements Runnable {
    public final int actionId;
    public final MAComposeScreen screen;

    public MAComposeScreenActionRunner(MAComposeScreen mAComposeScreen, int actionId) {
        this.actionId = actionId;
        this.screen = mAComposeScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.actionId) {
            case 0:
                MAComposeScreen.scrollToLatestMessage(this.screen);
                break;
            default:
                MAComposeScreen.refreshScreen(this.screen);
                break;
        }
    }
}
