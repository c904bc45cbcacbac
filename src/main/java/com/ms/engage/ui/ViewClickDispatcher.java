/*
 * Picks one of two click actions by type. Type 0 submits a vote on a colleague wall post, with
 * target as the fragment, arg1 as the EditText, tag passed through and arg2 as the Feed. Any other
 * type shows the toolbar's filter list from arg1's string array, with tag and arg2 as the header
 * click listener.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.EditText;

import com.ms.engage.Cache.Feed;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.widget.MAToolBar;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object arg1;
    public final String tag;
    public final Object arg2;

    public ViewClickDispatcher(Object target, Object arg1, String tag, Object arg2, int type) {
        this.type = type;
        this.target = target;
        this.arg1 = arg1;
        this.tag = tag;
        this.arg2 = arg2;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                ColleagueWallFragment.onVoteSubmit((ColleagueWallFragment) this.target, (EditText) this.arg1, this.tag, (Feed) this.arg2, v);
                return;
            default:
                // When no options array is given, the click is ignored.
                if (this.arg1 != null)
                    ((MAToolBar) this.target).showFilterList((String[]) this.arg1, this.tag, (OnHeaderItemClickListener) this.arg2);
                return;
        }
    }
}
