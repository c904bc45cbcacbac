/*
 * Routes a view click to one of two static handlers chosen by the type fixed at construction. Type
 * 0 goes to the questions feed fragment's vote dialog dismissal with an EditText, and any other
 * type goes to the hashtag chooser's done handler with a Dialog.
 */
package com.ms.engage.ui.feed.questions;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;

public final class FeedDialogClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object argument;

    /**
     * The casts in onClick depend on fragment and dialog matching the type; a mismatch fails with
     * ClassCastException on click.
     */
    public FeedDialogClickListener(Fragment fragment, Object dialog, int type) {
        this.type = type;
        this.target = fragment;
        this.argument = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                BaseQuestionsFeedListFragment.dismissVoteDialog((BaseQuestionsFeedListFragment)target, (EditText) argument, view);
                return;
            }

            default: {
                HashTagChooserFragment.onDoneClick((HashTagChooserFragment)target, (Dialog) argument, view);
                return;
            }
        }

    }

}
