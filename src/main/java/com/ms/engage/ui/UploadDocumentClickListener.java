/*
 * Click listener whose constructor ignores its argument and whose onClick does nothing.
 */
package com.ms.engage.ui;

import android.view.View;

class UploadDocumentClickListener implements View.OnClickListener {
    UploadDocumentClickListener(UploadImportedDocument uploadImportedDocument) {
    }

    @Override
    public void onClick(View view) {
    }
}
