/*
 * Brings the recognition screen's tab header back into view. Each page selection calls the
 * screen's expandTabLayout, whether it comes from a swipe or from setting the page in code, while
 * scroll offsets and scroll-state changes are ignored.
 */
package com.ms.engage.ui.feed.recognition;

import androidx.viewpager.widget.ViewPager;

/**
 * A new recognition tab shows the header again.
 */
class RecognitionPageChangeListener implements ViewPager.OnPageChangeListener {
    final RecognitionListView screen;

    RecognitionPageChangeListener(RecognitionListView screen) {
        this.screen = screen;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        screen.expandTabLayout();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
