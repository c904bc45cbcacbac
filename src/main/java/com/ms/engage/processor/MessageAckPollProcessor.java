package com.ms.engage.processor;

import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;

/** The delivery check of MessageAckProcessor at the caller's interval (waitTime ms). */
public class MessageAckPollProcessor extends MessageAckProcessor {

    public MessageAckPollProcessor(long waitTime, IMsgDeliveryStatusPollNotifier notifier) {
        super(waitTime);
    }
}
