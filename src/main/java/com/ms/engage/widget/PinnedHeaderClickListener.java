/*
 * Turns a click on the pinned header of a PinnedHeaderExpandableListViewOld into a delayed post of
 * the list's headerClickRunnable, so the header action runs later on the list's message queue
 * rather than inside the click.
 */
package com.ms.engage.widget;

import android.view.View;
import android.view.ViewConfiguration;

class PinnedHeaderClickListener implements View.OnClickListener
{
    final PinnedHeaderExpandableListViewOld listView;

    PinnedHeaderClickListener(PinnedHeaderExpandableListViewOld listView)
    {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        PinnedHeaderExpandableListViewOld listView = this.listView;
        // Run the header action once the pressed state has been shown
        listView.postDelayed(listView.headerClickRunnable, ViewConfiguration.getPressedStateDuration());
    }
}
