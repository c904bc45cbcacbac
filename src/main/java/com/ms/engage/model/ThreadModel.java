package com.ms.engage.model;

import com.ms.engage.communication.ThreadTask;

import java.util.concurrent.atomic.AtomicInteger;

import ms.imfusion.model.MModel;

/**
 * One entry of a TransactionQManager queue: a transaction, or a model (ChatRenderModel) to work
 * on, with the task that runs it once ThreadManager has taken it.
 */
public class ThreadModel {
    private static final AtomicInteger nextId = new AtomicInteger();

    /** Tags the views that show this entry's progress. */
    public final int id = nextId.incrementAndGet();
    /** The object the caller queued it for (a conversation, a file, ...). */
    public final Object object;
    /** -1 waiting, 0 taken, 1 running, 2 done, 3 failed, 4 cancelled. */
    public int status = -1;
    /** Set when it was stopped to free a thread; it is then queued again. */
    public boolean isInterrupted;
    public ThreadTask task;
    private final Transaction transaction;
    private final MModel mModel;

    public ThreadModel(Transaction transaction, Object object) {
        this.transaction = transaction;
        this.mModel = null;
        this.object = object;
    }

    public ThreadModel(MModel mModel) {
        this.transaction = null;
        this.mModel = mModel;
        this.object = null;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public MModel getMModel() {
        return mModel;
    }

    @Override
    public String toString() {
        return "ThreadModel[" + id + ", status=" + status + ", " + (transaction != null ? transaction : mModel) + "]";
    }
}
