package com.ms.engage.tour;

import android.content.Context;

/** Settings shared by the showcases of a sequence: the delay in ms before each one appears. */
public class ShowcaseConfig {
    private long delay = 0;

    public ShowcaseConfig(Context context) {
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
