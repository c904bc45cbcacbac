/*
 * Page listener for the notification pager that refreshes the newly shown page and brings the app
 * bar back into view.
 */
package com.ms.engage.ui;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.ms.engage.R;

/**
 * Refreshes the selected notification page and expands the app bar.
 */
class NotificationPageChangeListener implements ViewPager.OnPageChangeListener {
    final NotificationListView view;
    NotificationPageChangeListener(NotificationListView view) {
        this.view = view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The current fragment's onResume is called directly so it reloads its content on
        // selection; no fragment means no refresh.
        if (view.getCurrentFragment() != null) {
            view.getCurrentFragment().onResume();
        }
        AppBarLayout abl = view.findViewById(R.id.appBar);
        // Expands the app bar with animation so the header is visible again after the user had
        // scrolled it away on another page.
        abl.setExpanded(true, true);

    }
}
