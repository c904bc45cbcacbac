/*
 * Routes one view click to one of three static handlers, chosen by the kind fixed at construction
 * and passed the stored target and argument. No state changes after construction, so one instance
 * always calls the same handler.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.EditText;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Feed;

/**
 * Click listener shared by several screens; {@code kind} selects which
 * handler receives {@code target}, {@code argument} and the clicked view.
 */
public final class ClickDispatchListener implements View.OnClickListener {
    public final Object target;
    public final Object argument;
    public final int kind;

    public ClickDispatchListener(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // The casts must match kind, or a ClassCastException is thrown when clicked; for example,
        // kind 1 needs a FeedsListRecyclerAdapter target and a Feed argument.
        switch (kind) {
            case 0:
                AttachmentRecyclerAdapter.openStreamingForAttachment((AttachmentRecyclerAdapter) target, (Attachment) argument, v);
                break;
            case 1:
                FeedsListRecyclerAdapter.onCategoryClick((FeedsListRecyclerAdapter) target, (Feed) argument, v);
                break;
            // Any kind other than 0 or 1 ends here, so an unexpected value is treated as the
            // LoginView case.
            default:
                LoginView.hideKeyboardAndDismiss((LoginView) target, (EditText) argument, v);
                break;
        }
    }
}
