/*
 * Runs one of two compose-screen actions on the screen bound at construction. Id 0 hides the
 * header bar, and any other id dispatches the conversation action. It suits posting to a handler
 * or a view.
 */
package com.ms.engage.ui;

public final class MAComposeScreenRunner implements Runnable {
    public final int actionId;
    public final MAComposeScreen screen;

    public MAComposeScreenRunner(MAComposeScreen mAComposeScreen, int actionId) {
        this.actionId = actionId;
        this.screen = mAComposeScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.actionId) {
            case 0:
                MAComposeScreen.hideHeaderbar(this.screen);
                break;
            default:
                MAComposeScreen.dispatchConversationAction(this.screen);
                break;
        }
    }
}
