/*
 * Dialog button listener that, by actionType, either clears the media gallery filters or passes
 * the click to the logout confirmation.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.Cache.Cache;

public final class MediaFilterDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionType;

    public final Object target;

    public MediaFilterDialogClickListener(Object target, int actionType) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int actionType = this.actionType;
        Object target = this.target;
        switch(actionType) {
            case 0:
                MediaGalleryListActivity mediaGalleryListActivity = (MediaGalleryListActivity) target;
                // Nothing is saved or refreshed when the filters are already empty, but the dialog
                // is still dismissed.
                if (!mediaGalleryListActivity.defaultValues.isEmpty()) {
                    mediaGalleryListActivity.defaultValues = "";
                    // Without a project ID the cleared filters are written to shared preferences
                    // with commit, which is synchronous; inside a project only the in-memory team
                    // filter in Cache is reset.
                    if (mediaGalleryListActivity.projectId == null) {
                        mediaGalleryListActivity.preferences.edit()
                                .putString("media_gallery_filters", mediaGalleryListActivity.defaultValues)
                                .commit();
                    } else {
                        Cache.teamMediaFilter = mediaGalleryListActivity.defaultValues;
                    }
                    mediaGalleryListActivity.updateFilterButtonColor();
                    mediaGalleryListActivity.sendRefreshMessage();
                }
                dialogInterface.dismiss();
                break;
            default:
                // The pressed button's index is passed on so the logout handler can tell which
                // button was pressed.
                PreferencesFragment.confirmLogout((PreferencesFragment) target, dialogInterface, which);
                break;
        }
    }
}
