/*
 * Forwards every click to UploadImportedDocument's static launchColleaguePicker, passing the
 * screen held since construction; the clicked view is ignored.
 */
package com.ms.engage.ui;

import android.view.View;

class ImportedDocumentClickListener implements View.OnClickListener {
	final UploadImportedDocument uploadImport;
	
	ImportedDocumentClickListener(UploadImportedDocument u) {
		uploadImport = u;
	}

	@Override
	public void onClick(View v) {
		UploadImportedDocument.launchColleaguePicker(uploadImport);
		
	}
}
