package com.ms.engage.ui;

/** Told by a reaction-list tab how many entries it has loaded, to show the count on the tab. */
public interface OnReactionListLoadedListener {
    void onReactionListloaded(int position, int totalCount);
}
