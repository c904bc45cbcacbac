/*
 * Removes a notification row on tap: a 500 ms fade-out runs on the row, and only when it ends is
 * the notification taken out of Cache and the list redrawn. Positions are captured at construction
 * time, so the row must still be at the same group and child index when the animation finishes.
 * Removing the last notification also closes the adapter's dialog and refreshes the notification
 * counts.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.R;

/**
 * Fades out a notification row and removes the notification afterwards.
 */
class NotificationRowClickListener implements View.OnClickListener {
    final NotificationsListExpandableAdapter adapter;
    final int childPosition;
    final int groupPosition;
    final View rowView;
    NotificationRowClickListener(NotificationsListExpandableAdapter adapter, int childPosition, int groupPosition, View rowView) {
        this.adapter = adapter;
        this.childPosition = childPosition;
        this.groupPosition = groupPosition;
        this.rowView = rowView;
    }

    @Override
    public void onClick(View view) {
        // Taps on a position beyond the group's current child count are ignored, so no animation
        // runs.
        if (childPosition < adapter.getChildrenCount(groupPosition)) {
            final Animation animation = AnimationUtils.loadAnimation(adapter.contextRef.get(), R.anim.fade_out);
            animation.setDuration(500);
            // The listener is attached right after start; this works because onAnimationEnd is
            // delivered later, not during startAnimation.
            rowView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    EngageNotification notification = null;
                    if (adapter.getChild(groupPosition, childPosition) != null) {
                        // getChild returns the group's list, and childPosition is then used as an
                        // index into that list.
                        notification = adapter.getChild(groupPosition, childPosition).get(childPosition);
                    }
                    if (notification != null) {
                        Cache.getInstance().removeEngageSpecialNotification(notification, adapter.contextRef.get());
                        adapter.notifyDataSetChanged();
                        // When the special notifications run out, the dialog is dismissed only if
                        // the regular notifications are also empty, but the counts are updated in
                        // either case.
                        if (Cache.specialNotificationsList == null || Cache.specialNotificationsList.isEmpty()) {
                            if ((Cache.notificationsList == null || Cache.notificationsList.isEmpty())) {
                                if (adapter.dialog != null && adapter.dialog.isShowing()) {
                                    adapter.dialog.dismiss();
                                }
                            }
                            if (Cache.notifier != null) {
                                Cache.notifier.updateCounts();
                            }
                        }
                    }
                    // Clearing the listener at the end stops the same animation object from
                    // running this removal again.
                    animation.setAnimationListener(null);

                }
            });
        }

    }
}
