/*
 * Runnable that marks the AccountMangerForGoogle activity as performed, dismisses its progress
 * dialog using the context held in that activity's own selfRef, then finishes the activity.
 */
package com.ms.engage.invitecontacts;

import com.ms.engage.ui.ProgressDialogHandler;

class DismissAndFinishTask implements Runnable {

    final AccountMangerForGoogle selfRef;

    DismissAndFinishTask(AccountMangerForGoogle accountPickerActivity) {
        selfRef = accountPickerActivity;
    }

    @Override
    public void run() {
        selfRef.isActivityPerformed = true;
        ProgressDialogHandler.dismiss(selfRef.selfRef.get(), "10");
        selfRef.finish();
    }
}
