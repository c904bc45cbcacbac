/*
 * Runs one of three deferred UI actions on a target object, chosen by kind: refreshing the compose
 * screen's adapter, loading contacts on the invite screen, or updating a media hashtag fragment's
 * filtered list.
 */
package com.ms.engage.ui;

public final class DeferredRunnable implements Runnable {
    // Selects which action run() performs on the target
    public final int kind;
    public final Object target;

    public DeferredRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                MAComposeScreen.SafeLinearLayoutManager safeLinearLayoutManager = (MAComposeScreen.SafeLinearLayoutManager) target;
                MAComposeScreen screen = safeLinearLayoutManager.this$0;
                // The refresh is dropped when the screen has no adapter or its list is mid-layout;
                // nothing here retries it later.
                if (screen.adapter != null && !screen.emptyRecyclerView.isComputingLayout()) {
                    safeLinearLayoutManager.this$0.adapter.notifyDataSetChanged();
                    return;
                }
                break;
            case 1:
                MAAddInviteColleagueScreen.loadContacts((MAAddInviteColleagueScreen) target);
                break;
            // Any kind other than 0 or 1 casts the target to MediaHashtagsFragment.
            default:
                ((MediaHashtagsFragment) target).setSelectedFilteredList();
                return;
        }
    }
}
