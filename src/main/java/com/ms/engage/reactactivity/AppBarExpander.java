/*
 * Runnable that animates the activity's app bar open or closed, applying the opposite of the
 * stored flag.
 */
package com.ms.engage.reactactivity;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.ms.engage.R;

public final class AppBarExpander implements Runnable {
    public final RoosterReactActivity activity;
    public final boolean expanded;
    public AppBarExpander(RoosterReactActivity activity, boolean expanded) {
        this.activity = activity;
        this.expanded = expanded;
    }
    @Override
    public final void run() {
        AppCompatActivity c = this.activity;
        boolean expanded = this.expanded;
        int EVERYTHING = RoosterReactActivity.EVERYTHING;
        ((AppBarLayout)c.findViewById(R.id.appBar)).setExpanded(!expanded, true);
    }
}
