/*
 * Forwards a dialog button press to a fragment's delete handler, picked by the type given at
 * construction: 0 goes to BaseGreetingFeedFragment, any other value to
 * BaseRecognitionFeedListFragment.
 */
package com.ms.engage.ui.feed.greeting;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.ms.engage.ui.feed.recognition.BaseRecognitionFeedListFragment;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    /**
     * Held as Object and cast in onClick, so it must match the class chosen by type.
     */
    public final Object target;

    public DialogClickListener(Fragment instance, int type) {
        this.type = type;
        this.target = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                BaseGreetingFeedFragment.onDeleteConfirmedDialogClick((BaseGreetingFeedFragment) target, dialog, which);
                break;
            default:
                BaseRecognitionFeedListFragment.onDeleteDialogClick((BaseRecognitionFeedListFragment) target, dialog, which);
                break;
        }
    }
}
