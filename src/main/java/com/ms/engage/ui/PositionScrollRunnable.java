/*
 * Posted task that scrolls to a position on one of two targets, chosen by the constructor used:
 * the compose screen's list or a course details activity.
 */
package com.ms.engage.ui;

import com.ms.engage.ui.learns.CourseDetailsActivity;

public final class PositionScrollRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int position;

    @Override
    public final void run() {
        // Each constructor sets kind together with target, so the cast below matches the stored
        // object. Kind 0 scrolls the list, and any other kind calls
        // CourseDetailsActivity.handlePosition.
        switch (this.kind) {
            case 0:
                ((MAComposeScreen) this.target).linearLayoutManager.scrollToPosition(this.position);
                return;
            default:
                CourseDetailsActivity.handlePosition(this.position, (CourseDetailsActivity) this.target);
                return;
        }
    }

    public PositionScrollRunnable(int position, CourseDetailsActivity courseDetailsActivity) {
        this.kind = 1;
        this.position = position;
        this.target = courseDetailsActivity;
    }

    public PositionScrollRunnable(MAComposeScreen screen, int position) {
        this.kind = 0;
        this.target = screen;
        this.position = position;
    }
}
