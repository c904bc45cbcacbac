package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The earlier pinned-header list: a tap on the pinned header shows the press for a moment
 * before the group opens or closes.
 */
public class PinnedHeaderExpandableListViewOld extends PinnedHeaderExpandableListView {

    final Runnable headerClickRunnable = super::onHeaderClick;
    private final PinnedHeaderClickListener headerClickListener = new PinnedHeaderClickListener(this);

    public PinnedHeaderExpandableListViewOld(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onHeaderClick() {
        headerClickListener.onClick(this);
    }
}
