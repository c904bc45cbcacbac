/*
 * Page listener for the team and colleague tabs that refreshes the filter UI and resets both lists
 * whenever a tab is selected.
 */
package com.ms.engage.ui;

import androidx.viewpager.widget.ViewPager;

/**
 * Resets the team and colleague lists when the selected tab changes.
 */
class TeamColleagueTabChangeListener implements ViewPager.OnPageChangeListener {
    final MAColleagueTeamShare share;
    TeamColleagueTabChangeListener(MAColleagueTeamShare share) {
        this.share = share;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // The filter UI is updated before the lists are reset.
        share.updateFilterUI();

        // Both fragments are reset whatever position was selected; the adapter must hold the team
        // list at index 0 and the colleague list at index 1, or these casts throw
        // ClassCastException.
        TeamListFragment mTeamListFragment = (TeamListFragment) share.pagerAdapter.getItem(0);
        mTeamListFragment.resetData();
        ColleagueListFragment mColleagueListFragment = (ColleagueListFragment) share.pagerAdapter.getItem(1);
        mColleagueListFragment.resetData();
    }
}
