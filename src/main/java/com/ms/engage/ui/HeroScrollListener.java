package com.ms.engage.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.ms.engage.R;

/** The dashboard's hero banner fades out as its web page scrolls up, and back in at the top. */
class HeroScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final DashboardWebView activity;

    HeroScrollListener(DashboardWebView activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged() {
        View hero = activity.findViewById(R.ViewIds.heroLayout);
        if (hero == null || hero.getVisibility() != View.VISIBLE || hero.getHeight() == 0 || activity.mWebView == null)
            return;
        hero.setAlpha(Math.max(0f, 1f - (float) activity.mWebView.getScrollY() / hero.getHeight()));
    }
}
