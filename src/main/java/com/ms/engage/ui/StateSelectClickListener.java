/*
 * Opens a state picker for an address field. It looks up the chosen country's states and shows
 * their names sorted in a single-choice dialog with a Clear button. The picked name becomes the
 * field text and its state code the field tag. With no country it does nothing, and with no states
 * it shows a toast instead.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class StateSelectClickListener implements View.OnClickListener {
	final EditAddressFragment fragment;
	final String countryName;
	final KeyValue value;
	final TextInputLayout layout;
	
	StateSelectClickListener(EditAddressFragment editAddressFragment, String country, KeyValue keyValue, TextInputLayout textInputLayout) {
		fragment = editAddressFragment;
		countryName = country;
		value = keyValue;
		layout = textInputLayout;
	}
	
	@Override
	public void onClick(View view) {
		if(countryName.isEmpty()) return;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
		builder.setTitle(value.label);
		builder.setIcon(0);
		builder.setCancelable(true);
		
		String states = Utility.getStatesByCountryName(countryName);
		if(states.isEmpty()) {
			MAToast.makeText(fragment.getContext(), fragment.getString(R.string.no_state_available, Utility.getCountryName(countryName)), Toast.LENGTH_SHORT);
			return;
		}
		
		// Entries are separated by "|". The array stays empty if the lookup gave nothing, though
		// the empty case has already returned above.
		String[] stateList = new String[0];
		if(!TextUtils.isEmpty(states)) stateList = states.split("\\|");
		
		// entries are "code:name"; keep only the name part
		String[] stateArr = new String[stateList.length];
		for(int i = 0; i < stateList.length; i++) {
			if(!TextUtils.isEmpty(stateList[i]) && stateList[i].contains(":")) {
				// Only the part after the first colon is kept, so "B:Beta|A:Alpha" yields Beta and
				// Alpha, later sorted to Alpha, Beta.
				stateArr[i] = stateList[i].split(":")[1];
			} else {
				// Entries without a colon become empty strings, which sort to the front of the
				// list.
				stateArr[i] = "";
			}
		}
		List<String> stateListAr = Arrays.asList(stateArr);
		// Arrays.asList is backed by stateArr, so the sort reorders it in place. items is then
		// copied in that sorted order, so the dialog rows and indexOf use the same positions.
		Collections.sort(stateListAr);
		final String[] items = new String[stateListAr.size()];
		stateListAr.toArray(items);
		
		String editVal = layout.getEditText().getText().toString().trim();
		// The match is exact and case-sensitive on the trimmed text. It gives -1 when nothing
		// matches, leaving no row checked.
		int index = stateListAr.indexOf(editVal);
		
		// Clear empties both the text and the tag, so the field keeps no stale state code.
		builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				layout.getEditText().setText("");
				layout.setTag("");
			}
		});
		
		AlertDialog alert = builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String item = items[which];
				layout.getEditText().setText(item);
				// The tag holds the code found from the country and the picked name, not the name
				// itself.
				layout.setTag(fragment.findStateCode(countryName, item));
				dialog.dismiss();
			}
		}).create();
		
		UiUtility.showThemeAlertDialog(alert, fragment.requireContext(), value.label);
	}
}
