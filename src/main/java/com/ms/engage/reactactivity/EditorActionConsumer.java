/*
 * Shared stateless editor-action listener that reports every keyboard action as handled, so the
 * text field's default response to that action is skipped.
 */
package com.ms.engage.reactactivity;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionConsumer implements TextView.OnEditorActionListener {
    public static final EditorActionConsumer instance = new EditorActionConsumer();

    private EditorActionConsumer() {
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int initialState = ResourceReservationFragment.INITIAL_STATE;
        return true;
    }
}
