/*
 * Handles the choice made in ImportDocument's share dialog. The chosen position opens ShareScreen
 * either as an update or as a direct message, carrying the captured list, and the import activity
 * then finishes.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

class ImportDocumentClickListener implements DialogInterface.OnClickListener {
    final ImportDocument importDocument;

    ImportDocumentClickListener(ImportDocument importDocument){
        this.importDocument = importDocument;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The position is stored on the activity before any branching, so it is kept even when
        // nothing is launched.
        importDocument.itemCount = which;
        if (importDocument.capturedList != null) {
            Intent intent;
            switch (importDocument.itemCount) {
                case 0:
                    intent = new Intent(importDocument.activityRef.get(), ShareScreen.class);
                    intent.putExtra("FILTER_STRING", importDocument.getString(R.string.share_an_update));
                    break;
                case 1:
                    intent = new Intent(importDocument.activityRef.get(), ShareScreen.class);
                    intent.putExtra("FILTER_STRING", importDocument.getString(R.string.send_direct_messages));
                    intent.putExtra("isDirectMessage", true);
                    break;
                // Any position other than 0 or 1 returns here, before finish, so the import
                // activity stays open.
                default:
                    return;
            }
            intent.putExtra("capturedList", importDocument.capturedList);
            intent.putExtra("hideDropDown", true);
            importDocument.startActivityForResult(intent, 101);
            importDocument.isActivityPerformed = true;
        } else {
            MAToast.makeText(importDocument.activityRef.get(), importDocument.getString(R.string.sdcard_not_mounted_str) + " " + importDocument.getString(R.string.error_importing), Toast.LENGTH_LONG);
        }
        importDocument.finish();
    }
}
