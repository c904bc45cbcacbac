/*
 * Watches the initials field of an acknowledgement dialog. Once the field holds at least two
 * characters and the network is up, it hides the keyboard, closes the dialog, shows the row's
 * progress bar and sends the acknowledgement for the adapter's chat, with the adapter's cache
 * listener taking the answer.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MModel;

/**
 * The initials field of an acknowledgement that asks for them: once two letters are entered the
 * dialog closes and the acknowledgement is sent with the initials.
 */
class InitialsTextWatcher implements TextWatcher {
    final MessageListAdapter adapter;
    final EditText editInitial;
    final View currentView;
    final EngageMMessage message;
    final Dialog dialog;

    InitialsTextWatcher(MessageListAdapter adapter, EditText editInitial, View currentView, EngageMMessage message, Dialog dialog) {
        this.adapter = adapter;
        this.editInitial = editInitial;
        this.currentView = currentView;
        this.message = message;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit. With fewer than two characters, or with no network, the
        // dialog stays open and nothing is sent; the typed text stays, and the next edit tries
        // again.
        if (s.length() < 2 || !Utility.isNetworkAvailable(adapter.context))
            return;
        Utility.hideKeyboard(adapter.activity);
        dialog.dismiss();
        // The progress bar is looked up in the message's row view; a row without one skips this
        // step.
        View progress = currentView.findViewById(R.id.ack_progress_bar);
        if (progress != null)
            progress.setVisibility(View.VISIBLE);
        // The chat is cast to MModel for its id, and the typed text is sent as the initials.
        RequestUtility.sendGetAckMsgRequest(((MModel) adapter.chat).id, message, s.toString(), adapter.cacheListener);
    }
}
