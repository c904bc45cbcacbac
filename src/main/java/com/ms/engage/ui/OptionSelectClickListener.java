/*
 * Shows a single-choice dialog of an address field's comma-separated options. The option matching
 * the field's current text is preselected, and the picked option is written back into the field's
 * text input.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

class OptionSelectClickListener implements View.OnClickListener {
	final EditAddressFragment fragment;
	final KeyValue value;
	final TextInputLayout layout;
	
	OptionSelectClickListener(EditAddressFragment editAddressFragment, KeyValue keyValue, TextInputLayout textInputLayout) {
		fragment = editAddressFragment;
		value = keyValue;
		layout = textInputLayout;
	}
	
	@Override
	public void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
		builder.setTitle(value.label);
		builder.setIcon(0);
		builder.setCancelable(true);
		
		// -1 means no row is checked, which stays so when the field's text matches none of the
		// options.
		int i = -1;
		final String[] options = value.options.split(",");
		
		// Matching ignores case and stops at the first hit, so with duplicate options the earlier
		// one is checked. Options are used exactly as split, with no trimming.
		for(int l = 0; l < options.length; l++) {
			if(TextLayoutUtils.getEditTextValue(layout).equalsIgnoreCase(options[l])) {
				i = l;
				break;
			}
		}
		
		builder.setSingleChoiceItems(options, i, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String item = options[which];
				// Picking writes the option text and closes the dialog. No tag is set here.
				layout.getEditText().setText(item);
				dialog.dismiss();
			}
		});
		
		UiUtility.showThemeAlertDialog(builder.create(), fragment.requireContext(), value.label);
	}
}
