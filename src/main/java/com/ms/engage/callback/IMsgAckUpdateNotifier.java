/*
 * A single callback, given a message and the int ack code it was updated with.
 */
package com.ms.engage.callback;

import com.ms.engage.Cache.EngageMMessage;

public interface IMsgAckUpdateNotifier {
    void messageAckUpdated(EngageMMessage message, int ackCode);
}
