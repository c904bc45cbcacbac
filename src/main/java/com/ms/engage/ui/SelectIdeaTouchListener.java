/*
 * On any touch it makes the campaign screen's search focusable, then returns false so the touch
 * still reaches the view's normal handling.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class SelectIdeaTouchListener implements View.OnTouchListener{

    final SelectIdeaCampaign campaign;

    SelectIdeaTouchListener(SelectIdeaCampaign campaign) {
        this.campaign = campaign;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SelectIdeaCampaign.setSearchFocusable(campaign, true);
        return false;
    }
}
