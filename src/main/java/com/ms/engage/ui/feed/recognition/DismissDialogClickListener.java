/*
 * Click handler that cancels a vote dialog: it hides the soft keyboard tied to the dialog's text
 * field, then dismisses the fragment's vote dialog without sending anything.
 */
package com.ms.engage.ui.feed.recognition;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class DismissDialogClickListener implements View.OnClickListener {
    
    final BaseRecognitionFeedListFragment fragment;
    final EditText editText;
    
    DismissDialogClickListener(BaseRecognitionFeedListFragment fragment, final EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(View widget) {
        InputMethodManager mgr = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the dismiss, while the field's window token still belongs
        // to a showing window.
        mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        fragment.voteDialog.dismiss();
    }
}
