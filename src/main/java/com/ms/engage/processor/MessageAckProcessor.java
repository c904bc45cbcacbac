package com.ms.engage.processor;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.model.Transaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks the delivery of the chat messages written to the push socket: one still without the
 * server's ack ACK_TIMEOUT ms after it was written (ackStatus 4) is marked failed (ackStatus 1),
 * so the chat offers to send it again, and leaves the push queue. The check runs every interval
 * ms on its own timer until stopCheckingStatus.
 */
public class MessageAckProcessor {
    public static final long CHECK_INTERVAL = 5000L;
    public static final long ACK_TIMEOUT = 30000L;

    private final Timer timer = new Timer("message-ack", true);
    private final Map<Transaction, Long> writtenAt = new HashMap<>();

    public MessageAckProcessor() {
        this(CHECK_INTERVAL);
    }

    protected MessageAckProcessor(long interval) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkStatus();
            }
        }, interval, interval);
    }

    synchronized void checkStatus() {
        long now = System.currentTimeMillis();
        writtenAt.keySet().retainAll(PushQHandler.getAllTransactions());
        for (Transaction transaction : PushQHandler.getAllTransactions()) {
            if (!(transaction.extraInfo instanceof EngageMMessage) || transaction.requestType != 12)
                continue;
            EngageMMessage message = (EngageMMessage) transaction.extraInfo;
            if (message.ackStatus != 4) {
                writtenAt.remove(transaction);
            } else if (!writtenAt.containsKey(transaction)) {
                writtenAt.put(transaction, now);
            } else if (now - writtenAt.get(transaction) >= ACK_TIMEOUT) {
                message.ackStatus = 1;
                writtenAt.remove(transaction);
                PushQHandler.removeObj(transaction);
            }
        }
    }

    public void stopCheckingStatus() {
        timer.cancel();
    }
}
