/*
 * Confirms a delete in the docs dialog: it closes the dialog, shows a processing indicator, and
 * sends a delete request for a selected item as either a folder or a file.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;

class DeleteFolderFileClickListener implements View.OnClickListener {
    final DocsBaseActivity activity;
    final boolean isFolder;

    DeleteFolderFileClickListener(DocsBaseActivity activity, boolean isFolder) {
        this.activity = activity;
        this.isFolder = isFolder;
    }

    @Override
    public void onClick(View v) {
        activity.alertDialog.dismiss();
        ProgressDialogHandler.show(activity._instance.get(), activity.getString(R.string.processing_str), true, false, "1");
        // Only the first key in the selection map's iteration order is sent, so one request covers
        // one item; the selection must hold at least one entry.
        RequestUtility.sendDeleteFolderFileRequest(activity._instance.get(), DocsCache.tempSelection.keySet().toArray(new String[DocsCache.tempSelection.keySet().size()])[0],isFolder);
    }
}
