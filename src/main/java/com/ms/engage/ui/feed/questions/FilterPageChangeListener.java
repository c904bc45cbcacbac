/*
 * Handles a filter page being selected in the questions activity's pager. It saves the position
 * under QUESTION_SELECTED_POS in preferences, mirrors it on the activity and expands the tab
 * layout.
 */
package com.ms.engage.ui.feed.questions;

import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.utils.PulsePreferencesUtility;

class FilterPageChangeListener implements ViewPager.OnPageChangeListener {
    final QuestionsActivity activity;

    FilterPageChangeListener(QuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // While the activity has no current fragment, a page change saves and changes nothing.
        if (activity.getCurrentFragment() != null) {
            SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activity.activityRef.get()).edit();
            editor.putInt("QUESTION_SELECTED_POS", i);
            activity.selectedFilterPosition = i;
            editor.apply();
            activity.expandTabLayout();
        }
    }
}
