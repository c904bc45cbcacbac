/*
 * Runs one of four UI actions, chosen by the type code given at construction. Each branch casts
 * target to the class that code expects. Type 0 disables a media gallery fragment's swipe refresh,
 * 1 shows the last-seen toaster, 2 refreshes a feeds adapter, and any other value shows the OKTA
 * reject dialog.
 */
package com.ms.engage.ui;

import com.ms.engage.widget.NotificationToast;

public final class DispatchingRunnable implements Runnable {
    public final int type;
    public final Object target;

    @Override public final void run() {
        // If target doesn't match its type code, the cast throws ClassCastException when the
        // runnable runs, not at construction.
        switch (this.type) {
            case 0:
                ((MediaGalleryScrollListener) this.target).fragment.swipeRefreshLayout.setEnabled(false);
                return;
            case 1:
                ((NotificationToast) this.target).showLastSeenToaster();
                return;
            case 2:
                ((FeedsListRecyclerAdapter) this.target).notifyDataSetChanged();
                return;
            default:
                OKTAVerification.showRejectDialog((OKTAVerification) this.target);
        }
    }

    public DispatchingRunnable(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }
}
