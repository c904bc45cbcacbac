/*
 * Runnable that performs one of four deferred actions on target, chosen by kind: 0 finishes a
 * profile screen, 1 starts an animation, 2 runs a notes view's delayed action, and any other value
 * verifies a passcode.
 */
package com.ms.engage.ui;

import android.graphics.drawable.AnimationDrawable;

public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * target must be of the type cast for kind; a mismatch throws ClassCastException when the
     * runnable runs.
     */
    public DispatchRunnable2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ColleagueProfileView profileView = (ColleagueProfileView) this.target;
                profileView.isActivityPerformed = true;
                profileView.finish();
                break;
            }
            case 1:
                ((AnimationDrawable) this.target).start();
                break;
            case 2:
                NotesDetailsViewKt.handleDelayedAction((NotesDetailsViewKt) this.target);
                break;

            default:
                SetPasscodeScreen.verifyPasscode((SetPasscodeScreen) this.target);
                break;
        }
    }
}
