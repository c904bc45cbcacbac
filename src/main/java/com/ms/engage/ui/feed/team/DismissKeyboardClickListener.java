/*
 * Closes the fragment's vote dialog without voting: a click hides the soft keyboard tied to the
 * given text field, then dismisses voteDialog.
 */
package com.ms.engage.ui.feed.team;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class DismissKeyboardClickListener implements View.OnClickListener {

    final BaseProjectWallFeedsListFragment fragment;
    final EditText editText;
    DismissKeyboardClickListener(BaseProjectWallFeedsListFragment fragment, EditText editText){
        this.fragment = fragment;
        this.editText = editText;
    }
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the dialog is dismissed, while the field still has its
        // window token.
        InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        fragment.voteDialog.dismiss();
    }
}
