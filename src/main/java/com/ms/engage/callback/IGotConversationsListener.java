/*
 * A single callback, fired after a conversation list arrives; isGroup is passed as an int.
 */
package com.ms.engage.callback;

public interface IGotConversationsListener {
    void gotConversationsList(int isGroup);
}
