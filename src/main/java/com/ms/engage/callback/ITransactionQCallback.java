package com.ms.engage.callback;

import com.ms.engage.model.Transaction;

/** Told of changes to the outgoing push queue (PushQHandler). */
public interface ITransactionQCallback {
    void transactionAdded(Transaction item);

    void transactionRemoved(Transaction item);

    void transactionQCleared();

    void transactionModified(Transaction item);
}
