/*
 * A single callback, given the id of the conversation whose details arrived.
 */
package com.ms.engage.callback;

public interface IGotConversationDetailsListener {
    void gotConversationDetails(String convId);
}
