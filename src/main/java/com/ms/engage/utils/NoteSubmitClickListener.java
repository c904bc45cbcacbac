/*
 * Click handler for a note dialog's submit button. It reads the dialog's text field and, when the
 * text is non-empty and a network is available, sends it with the given type and closes the
 * dialog.
 */
package com.ms.engage.utils;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.R;
import com.ms.engage.model.NoteModel;
import com.ms.engage.ui.BaseActivity;

public final class NoteSubmitClickListener implements View.OnClickListener {
    public final AppCompatDialog dialog;
    public final BaseActivity activity;
    public final NoteModel note;
    public final int type;

    public NoteSubmitClickListener(AppCompatDialog dialog, BaseActivity activity, NoteModel note, int type) {
        this.dialog = dialog;
        this.activity = activity;
        this.note = note;
        this.type = type;

    }

    @Override
    public void onClick(View view) {
        final String text = ((EditText) dialog.findViewById(R.ViewIds.editText)).getText().toString();
        // Empty text shows an error on the field instead; with no network nothing happens and the
        // dialog stays open.
        if (!text.isEmpty()) {
            if (Utility.isNetworkAvailable(activity)) {
                // Creates a new note, or updates the given one.
                RequestUtility.sendNoteCURD(text, activity, note != null ? note.getId() : "", type);
                dialog.dismiss();
            }
        } else ((EditText) dialog.findViewById(R.ViewIds.editText)).setError(activity.getString(R.string.enter_text_here));
    }

}
