/*
 * Two no-argument callbacks: one refreshes the counts and one updates the what's-new chats.
 */
package com.ms.engage.callback;

public interface IUpdateFeedCountListener {
    void updateCounts();

    void updateWhatsNewChats();
}
