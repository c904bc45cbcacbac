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
        SelectIdeaCampaign.setTouched(campaign, true);
        return false;
    }
}
