/*
 * Click handler for a vote dialog's send action: it reads the typed comment and passes it, with
 * the vote id and feed, to the fragment's sendVoteRequest. It then hides the soft keyboard and
 * dismisses the fragment's vote dialog.
 */
package com.ms.engage.ui.feed.recognition;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ms.engage.Cache.Feed;

class SendVoteClickListener implements View.OnClickListener {

    final       BaseRecognitionFeedListFragment fragment;
    final       EditText                        editText;
    final       String                          voteId;
    final       Feed feed;

    SendVoteClickListener(BaseRecognitionFeedListFragment fragment, EditText editText, String voteId, Feed feed) {
        this.fragment = fragment;
        this.editText = editText;
        this.voteId   = voteId;
        this.feed     = feed;
    }

    @Override
    public void onClick(View widget) {
        // An empty field yields an empty comment string, which is still sent with the vote.
        String comment = editText.getText().toString();
        fragment.sendVoteRequest(voteId, comment, feed);
        InputMethodManager mgr = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The request is issued before the keyboard is hidden and the dialog dismissed.
        mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        fragment.voteDialog.dismiss();
    }
}
