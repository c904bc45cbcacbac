/*
 * Starts a server search from a search field's keyboard action: when the editor reports the search
 * action, the field's current text is handed to the SearchBarListener's searchOnServer. Any other
 * action id returns false, leaving it unconsumed so the default handling still runs.
 */
package com.ms.engage.widget;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.callback.SearchBarListener;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	
	public final SearchBarListener listener;
	public final EditText editText;
	
	public SearchEditorActionListener(SearchBarListener listener, EditText editText) {
		super();
		this.listener = listener;
		this.editText = editText;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		SearchBarListener listener = this.listener;
		EditText editText = this.editText;
		boolean isConsumed = false;
		// 3 is the IME search action
		if (actionId == 3) {
			listener.searchOnServer(editText.getText().toString());
			
			isConsumed = true;
		}
		
		return isConsumed;
	}
}
