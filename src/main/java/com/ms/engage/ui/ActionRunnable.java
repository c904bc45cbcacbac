package com.ms.engage.ui;

/** Posted once the invite screen's contact caches are filled (kind 1): shows the contact list. */
class ActionRunnable implements Runnable {
    final MAAddInviteColleagueScreen screen;
    final int kind;

    ActionRunnable(MAAddInviteColleagueScreen screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public void run() {
        MAAddInviteColleagueScreen.populateContactListFor(screen);
    }
}
