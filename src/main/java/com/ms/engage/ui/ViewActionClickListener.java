package com.ms.engage.ui;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.Cache.Feed;

public final class ViewActionClickListener implements View.OnClickListener {
    public final int actionType;
    public final Object target;
    public final Object argument;

    public ViewActionClickListener(Object target, Object argument, int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.argument = argument;

    }

    @Override
    public final void onClick(View view) {
        // actionType fixes the casts: 0 takes ImagePagerAdapter (the clicked share view carries the
        // image URL in its tag), 1 takes BaseNotesFragment and a dialog, 2 takes
        // ColleagueWallFragment and an EditText. A mismatched pair throws ClassCastException.
        switch (actionType) {
            case 0:
                ((ImagePagerAdapter) target).getBitmap(Uri.parse(view.getTag().toString()), true, false);
                return;
            case 1:
                ((BaseNotesFragment) target).onDeleteConfirmed((AppCompatDialog) argument, view);
                return;
            case 2:
                ColleagueWallFragment.onVoteCancel((ColleagueWallFragment) target, (EditText) argument, view);
                return;
            // Every value other than 0 to 2 lands here.
            default:
                FeedsListRecyclerAdapter.onCategoryRelease((FeedsListRecyclerAdapter) target, (Feed) argument, view);
                return;
        }
    }
}
