/*
 * Forwards a view click to a static handler on one of four classes, together with an argument
 * bound at construction. Codes 0, 1 and 2 each fix a target and argument class. Every other code
 * goes to the share-screen media-type handler with a TextView. Both values are stored as Object
 * and cast only on click, so a mismatched pairing throws then rather than when the listener is
 * built.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.Cache.Feed;

import ms.imfusion.model.MConversation;

public final class DispatchClickListener6 implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object argument;

    public DispatchClickListener6(Object obj, Object obj2, int i2) {
        this.type = i2;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ChatNotificationsRecyclerAdapter.onConversationClick((ChatNotificationsRecyclerAdapter) this.target, (MConversation) this.argument, view);
                break;
            case 1:
                FeedDetailsView.handleEditTextClick((FeedDetailsView) this.target, (EditText) this.argument, view);
                break;
            case 2:
                FeedsListRecyclerAdapter.handleFeedClick((FeedsListRecyclerAdapter) this.target, (Feed) this.argument, view);
                break;
            default:
                ShareScreen.onMediaTypeSelected((ShareScreen) this.target, (TextView) this.argument, view);
                break;
        }
    }
}
