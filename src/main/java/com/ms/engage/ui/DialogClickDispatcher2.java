/*
 * Dialog button listener that passes the dialog and the pressed button index to a handler on a
 * fragment or screen chosen by the mode.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.ui.feed.BaseFeedsListFragment;

public final class DialogClickDispatcher2 implements DialogInterface.OnClickListener
{
    public final int mode;
    public final Object target;

    public DialogClickDispatcher2(Object target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        // Modes 0, 1 and 3 are named, while mode 2 and any other value fall to the default, which
        // asks BaseFeedsListFragment to confirm the feed delete.
        switch (mode)
        {
            default:
                BaseFeedsListFragment.confirmDeleteFeed((BaseFeedsListFragment) target, dialogInterface, i);
                break;
            case 0:
                ActivitiesFragment.onClearConfirmed((ActivitiesFragment) target, dialogInterface, i);
                break;
            case 1:
                BlogSettingFragment.onAudienceSelected((BlogSettingFragment) target, dialogInterface, i);
                break;
            case 3:
                FeedDetailsView.onDialogOptionClick((FeedDetailsView) target, dialogInterface, i);
                break;
        }
    }
}
