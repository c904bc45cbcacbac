/*
 * Single dialog click listener that sends each click to one of three handlers. A kind code fixed
 * at construction picks the handler, and the dialog and the pressed button index are passed on.
 */
package com.ms.engage.reactactivity;

import android.content.DialogInterface;

import com.ms.engage.ui.RecentSearchAdapter;
import com.ms.engage.ui.feed.BaseFeedListActivity;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kinds 0 and 1 pick their handlers and every other value goes to the feed activity;
        // target must match the chosen case's type or the cast throws ClassCastException.
        switch (kind) {
            case 0:
                ((EventChooserViewItemCheckboxBaseAdapter) target).onChoiceDialogClicked(dialog, which);
                break;
            case 1:
                RecentSearchAdapter.onClearConfirmed((RecentSearchAdapter) target,
                        dialog, which);
                break;
            default:
                BaseFeedListActivity.onDialogOptionSelected((BaseFeedListActivity) target,
                        dialog, which);
                break;
        }
    }
}
