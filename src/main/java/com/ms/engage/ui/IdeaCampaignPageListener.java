/*
 * Page listener for the idea campaign detail pager that relabels tab2 with the ideas count on
 * every page change, passing true only when page 1 is selected; scroll events are ignored.
 */
package com.ms.engage.ui;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;

class IdeaCampaignPageListener implements ViewPager.OnPageChangeListener {
    final IdeaCampaignDetailActivity activity;

    IdeaCampaignPageListener(IdeaCampaignDetailActivity ideaCampaignDetailActivity) {
        activity = ideaCampaignDetailActivity;
    }

    @Override
    public void onPageScrolled(int position,
                               float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            // A null campaign gives a count of 0; both branches pass the same label and count and
            // differ only in the last flag.
            this.activity.setTabLabel("tab2", R.string.str_ideas, this.activity.campaign != null ? this.activity.campaign.ideasCount : 0, true);
        } else {
            this.activity.setTabLabel("tab2", R.string.str_ideas, this.activity.campaign != null ? this.activity.campaign.ideasCount : 0, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
