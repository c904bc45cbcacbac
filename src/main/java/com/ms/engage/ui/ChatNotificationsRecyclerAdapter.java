/*
 * Opens MAComposeScreen on the tapped notification's conversation, passing its id as an existing
 * conversation; the adapter argument is not read.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;

import ms.imfusion.model.MConversation;

/** The chat notifications list's row action (see DispatchClickListener6, kind 0). */
final class ChatNotificationsRecyclerAdapter {
    private ChatNotificationsRecyclerAdapter() {
    }

    /** Opens the conversation of the tapped notification. */
    static void onConversationClick(ChatNotificationsRecyclerAdapter adapter, MConversation conversation, View view) {
        Intent intent = new Intent(view.getContext(), MAComposeScreen.class);
        intent.putExtra("conv_id", conversation.id);
        intent.putExtra("isNewConversation", false);
        // The weak reference may be unset or cleared, so both are checked before the flag is set.
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        view.getContext().startActivity(intent);
    }
}
