/*
 * Passes the tapped choice, with the dialog and the title view, to the static
 * ShareScreen.onNotePermissionSelected, which does all the work. The kind argument is not stored.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

/** The app's permission-choice listener for a note shared from ShareScreen (kind 3). */
public final class NotePermissionChoiceListener implements DialogInterface.OnClickListener {
    private final ShareScreen shareScreen;
    private final TextView title;

    public NotePermissionChoiceListener(ShareScreen shareScreen, TextView title, int kind) {
        this.shareScreen = shareScreen;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShareScreen.onNotePermissionSelected(shareScreen, title, dialog, which);
    }
}
