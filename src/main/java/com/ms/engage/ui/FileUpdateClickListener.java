package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

/**
 * "Update" on a saved document whose server version is newer: the new version is downloaded for
 * offline use in place of the saved one, with the row's progress view shown meanwhile.
 */
class FileUpdateClickListener implements View.OnClickListener {
    final NewAdvancedDocsRecyclerAdapter adapter;
    final TextView updateButton;
    final View progressView;
    final MFile file;

    FileUpdateClickListener(NewAdvancedDocsRecyclerAdapter adapter, TextView updateButton, View progressView, MFile file) {
        this.adapter = adapter;
        this.updateButton = updateButton;
        this.progressView = progressView;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        if (!PermissionUtil.checkStoragePermission(v.getContext())) {
            PermissionUtil.askStorageStatePermission((BaseActivity) adapter.activityRef.get());
            return;
        }
        if (!Utility.isNetworkAvailable(v.getContext())) {
            MAToast.makeText(v.getContext(), v.getContext().getString(R.string.network_error), Toast.LENGTH_LONG);
            return;
        }
        updateButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.findViewById(R.id.file_update_progress_view).setVisibility(View.VISIBLE);
        if (adapter.fileDownloadListener == null)
            adapter.setFileDownloadListener();
        file.isSavedOnly = true;
        // Same request as the documents screen's "save offline": not opened, saved only.
        DownloadTransaction transaction = new DownloadTransaction(180 + 104, new String[]{null, null}, adapter.fileDownloadListener, file, new boolean[]{false, false, false, true});
        TransactionQManager.getInstance().addDownloadAttToQueue(transaction, file);
    }
}
