/*
 * Submits a vote from the fragment's vote dialog: a click reads the text field's message and
 * passes it, with the feed id and feed, to sendVoteRequest, then hides the keyboard and dismisses
 * voteDialog.
 */
package com.ms.engage.ui.feed.team;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ms.engage.Cache.Feed;

class VoteClickListener implements View.OnClickListener {

    final BaseProjectWallFeedsListFragment fragment;
    final EditText editText;
    final String feedId;
    final Feed feed;
    VoteClickListener(BaseProjectWallFeedsListFragment fragment, EditText editText, String feedId, Feed feed){
        this.fragment = fragment;
        this.editText = editText;
        this.feedId = feedId;
        this.feed = feed;
    }

    @Override
    public void onClick(View v) {
        // The text is read before the dialog closes; an empty field sends an empty message.
        String voteMessage = editText.getText().toString();
        fragment.sendVoteRequest(feedId, voteMessage, feed);
        InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before dismissal, while the field still has its window token.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        fragment.voteDialog.dismiss();
    }
}
