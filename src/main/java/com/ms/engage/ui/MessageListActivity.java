package com.ms.engage.ui;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.R;

import java.util.ArrayList;

/**
 * The conversation screen of the older list-view chat adapter (MessageListAdapter): MAComposeScreen,
 * plus the selection mode that adapter drives, where the header counts the picked messages.
 */
public class MessageListActivity extends MAComposeScreen {

    public void showText4ActionMember(ArrayList<EngageMMessage> selectedMessages) {
        if (headerBar == null)
            return;
        String title = selectedMessages == null || selectedMessages.isEmpty()
                ? (conv != null ? conv.name : "")
                : String.format(getString(R.string.str_filter_selected), String.valueOf(selectedMessages.size()));
        headerBar.setActivityName(title, this, true);
    }
}
