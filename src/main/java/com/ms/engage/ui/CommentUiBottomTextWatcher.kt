package com.ms.engage.ui

import android.text.Editable
import android.text.TextWatcher

/** The comment field of a post: the send button is on only while there is text. */
class CommentUiBottomTextWatcher(private val activity: NewReaderPostDetailActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.updateSendBtn(s)
    }
}
