/*
 * Re-expands the project wall screen's app bar, with animation, each time the view pager selects a
 * new page; the scroll callbacks do nothing.
 */
package com.ms.engage.ui.feed.team;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.ms.engage.R;

class AppBarExpandPageListener implements ViewPager.OnPageChangeListener {

    final ProjectWallScreen screen;
    AppBarExpandPageListener(ProjectWallScreen screen){
        this.screen = screen;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Expanding on every selection means a header the user collapsed on one page is shown again on
     * the next.
     */
    @Override
    public void onPageSelected(int position) {
        ((AppBarLayout) screen.findViewById(R.id.appBar)).setExpanded(true, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
