package com.ms.engage.handler;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.callback.ITransactionQCallback;
import com.ms.engage.model.Transaction;
import com.ms.engage.processor.PushQProcessor;

import java.util.ArrayList;

import ms.imfusion.comm.MTransaction;

/**
 * The queue of stanzas waiting to go out over the push socket (chat messages, acks, typing,
 * reactions, status). PushQProcessor drains it and is told of every addition and removal.
 */
public class PushQHandler {
    private static final ArrayList<Transaction> queue = new ArrayList<>();
    private static ITransactionQCallback callback;

    public static void init(PushQProcessor processor) {
        callback = processor;
    }

    public static void add(Transaction transaction) {
        synchronized (queue) {
            queue.add(transaction);
        }
        if (callback != null)
            callback.transactionAdded(transaction);
    }

    public static Transaction getNextTransaction() {
        return getTransactionAt(0);
    }

    public static Transaction getTransactionAt(int index) {
        synchronized (queue) {
            return index < queue.size() ? queue.get(index) : null;
        }
    }

    /** A copy, so that the caller may remove while it walks through it. */
    public static ArrayList<Transaction> getAllTransactions() {
        synchronized (queue) {
            return new ArrayList<>(queue);
        }
    }

    public static int qSize() {
        synchronized (queue) {
            return queue.size();
        }
    }

    public static void removeObj(Transaction transaction) {
        synchronized (queue) {
            queue.remove(transaction);
        }
        if (callback != null)
            callback.transactionRemoved(transaction);
    }

    /** Drops the queued message whose client id (or else server id) is the given one. */
    public static void removeWithMessageId(String clientId, String serverId) {
        Transaction transaction = findByMessageId(clientId, serverId);
        if (transaction != null)
            removeObj(transaction);
    }

    /**
     * Raises the ack status of the queued message with that client id (or else server id), or
     * sets it on one written to the socket (4, awaiting its ack); a delivered message (ack 2)
     * takes its server id. Returns its transaction, or null.
     */
    public static MTransaction updateAckTranscationWithMessageId(String clientId, int ack, String serverId) {
        Transaction transaction = findByMessageId(clientId, serverId);
        if (transaction != null) {
            EngageMMessage message = (EngageMMessage) transaction.extraInfo;
            if (message.ackStatus < ack || message.ackStatus == 4) {
                message.ackStatus = ack;
                message.updatedAt = "" + System.currentTimeMillis() / 1000;
                if (ack == 2 && serverId != null && !serverId.trim().isEmpty() && !serverId.equals("0")) {
                    message.id = serverId;
                    message.dateTime = Long.parseLong(serverId);
                }
            }
        }
        return transaction;
    }

    /** Raises the ack status of every queued message of the conversation. */
    public static void updateAckTranscationsWithConversationId(String conversationId, int ack) {
        for (Transaction transaction : getAllTransactions()) {
            if (transaction.extraInfo instanceof EngageMMessage) {
                EngageMMessage message = (EngageMMessage) transaction.extraInfo;
                if (message.conv != null && conversationId.equals(message.conv.id) && message.ackStatus < ack)
                    message.ackStatus = ack;
            }
        }
    }

    private static Transaction findByMessageId(String clientId, String serverId) {
        for (Transaction transaction : getAllTransactions()) {
            if (transaction.extraInfo instanceof EngageMMessage) {
                String id = ((EngageMMessage) transaction.extraInfo).id;
                if (id != null && (id.equals(clientId) || id.equals(serverId)))
                    return transaction;
            }
        }
        return null;
    }
}
