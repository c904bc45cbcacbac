/*
 * Six queues of ThreadModel entries, guarded by one lock, feed a single daemon dispatcher thread.
 * Each add or remove wakes the dispatcher. The dispatcher walks the queues in priority order and
 * starts each waiting entry (status -1) through ThreadManager. Entries stay queued while they run
 * and leave only through remove, or through cancel before they start. The cancel helpers find an
 * entry by identity and either drop it or ask ThreadManager to stop its task.
 */
package com.ms.engage.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.ThreadManager;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The queues of work for ThreadManager's pool: pushed chat to render, chat over HTTP, REST
 * requests, profile photo uploads, attachment uploads and downloads, taken in that order. One
 * executor thread hands each waiting entry to ThreadManager.startThread and runs the task it gets;
 * when the pool is too busy (null) it tries again shortly. ThreadManager reports every outcome on
 * the main thread to the transaction's listener and then calls remove.
 */
public class TransactionQManager {
    private static TransactionQManager instance;

    /**
     * The monitor for every queue and for each entry's status, task and isInterrupted fields, and
     * the object the dispatcher waits on.
     */
    private final Object lock = new Object();
    private final LinkedList<ThreadModel> chatRenderQ = new LinkedList<>();
    private final LinkedList<ThreadModel> httpMsgQ = new LinkedList<>();
    private final LinkedList<ThreadModel> rorQ = new LinkedList<>();
    private final LinkedList<ThreadModel> uploadProfileQ = new LinkedList<>();
    private final LinkedList<ThreadModel> uploadAttQ = new LinkedList<>();
    private final LinkedList<ThreadModel> downloadAttQ = new LinkedList<>();
    /**
     * The list order is the dispatch priority, and remove and clearAllTransactions use this list
     * to reach every queue.
     */
    private final List<LinkedList<ThreadModel>> queues = Arrays.asList(chatRenderQ, httpMsgQ, rorQ, uploadProfileQ, uploadAttQ, downloadAttQ);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SoftReference<Context> context;
    private Thread executor;

    public static synchronized TransactionQManager getInstance() {
        if (instance == null)
            instance = new TransactionQManager();
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so no activity is held by the singleton.
        this.context = new SoftReference<>(context.getApplicationContext());
    }

    public synchronized void startThreadExecutor() {
        // A dispatcher that ended, for example after an interrupt, is replaced on the next add.
        if (executor == null || !executor.isAlive()) {
            executor = new Thread(this::dispatch, "TransactionQManager");
            executor.setDaemon(true);
            executor.start();
        }
    }

    public void addRoRToQueue(Transaction transaction) {
        add(rorQ, new ThreadModel(transaction, null));
    }

    public void addHttpMsgToQueue(Transaction transaction) {
        add(httpMsgQ, new ThreadModel(transaction, null));
    }

    public void addUploadAttToQueue(Transaction transaction) {
        add(uploadAttQ, new ThreadModel(transaction, null));
    }

    public void addUploadProfileToQueue(UploadTransaction transaction) {
        add(uploadProfileQ, new ThreadModel(transaction, null));
    }

    public void addDownloadAttToQueue(DownloadTransaction transaction, Object object) {
        add(downloadAttQ, new ThreadModel(transaction, object));
    }

    public void addChatRenderToQueue(ChatRenderModel model) {
        add(chatRenderQ, new ThreadModel(model));
    }

    private void add(LinkedList<ThreadModel> queue, ThreadModel model) {
        synchronized (lock) {
            queue.add(model);
            // Wakes the dispatcher, which may be waiting with no timeout.
            lock.notifyAll();
        }
        startThreadExecutor();
    }

    /** Done with: leaves its queue, unless it was stopped to free a thread, then it waits again. */
    public void remove(ThreadModel model) {
        if (model == null)
            return;
        synchronized (lock) {
            // An entry stopped to free a pool thread goes back to -1 with no task and an emptied
            // response, so the next dispatch pass starts it again from scratch.
            if (model.isInterrupted) {
                model.isInterrupted = false;
                model.status = -1;
                model.task = null;
                model.getTransaction().mResponse.response.clear();
            } else {
                for (LinkedList<ThreadModel> queue : queues)
                    queue.remove(model);
            }
            // Wakes the dispatcher so it can use the thread that just became free.
            lock.notifyAll();
        }
    }

    public void clearAllTransactions() {
        synchronized (lock) {
            // Only the queues are emptied; tasks already running are not stopped here.
            for (LinkedList<ThreadModel> queue : queues)
                queue.clear();
        }
    }

    /** A running attachment download, which ThreadManager may stop when the pool is full. */
    public ThreadModel getItemFromDownloadAttQ() {
        return running(downloadAttQ);
    }

    public ThreadModel getItemFromUploadAttQ() {
        return running(uploadAttQ);
    }

    /** Stops the upload of a chat message's attachment, or drops it if it has not started. */
    public void removeMessage(EngageMMessage message) {
        cancel(uploadAttQ, message, false);
    }

    public void removeDownloadMessage(EngageMMessage message) {
        cancel(downloadAttQ, message, true);
    }

    public void removeDownloadTransaction(DownloadTransaction transaction) {
        cancel(downloadAttQ, transaction, true);
    }

    public void setProgressView(Object item, ThreadTask task, View view) {
        ThreadManager.getInstance().setProgressView(task, view);
    }

    public void setDownloadProgressView(Object item, ThreadTask task, View view) {
        ThreadManager.getInstance().setDownloadProgressView(task, view);
    }

    private ThreadModel running(LinkedList<ThreadModel> queue) {
        synchronized (lock) {
            for (ThreadModel model : queue) {
                // Returns the first entry at status 0 or 1 that is not already interrupted, or
                // null when there is none.
                if ((model.status == 0 || model.status == 1) && !model.isInterrupted)
                    return model;
            }
            return null;
        }
    }

    /** The entry whose transaction is the item, or carries it as extraInfo (alone or first of an array). */
    private void cancel(LinkedList<ThreadModel> queue, Object item, boolean download) {
        synchronized (lock) {
            for (ThreadModel model : queue) {
                // Only the upload and download queues are searched, and their entries are always
                // built with a transaction.
                Transaction transaction = model.getTransaction();
                Object extra = transaction.extraInfo;
                if (transaction != item && extra != item && !(extra instanceof Object[] && ((Object[]) extra).length > 0 && ((Object[]) extra)[0] == item))
                    continue;
                // An entry that never started is dropped at once. A started one stays queued while
                // ThreadManager is asked to cancel its task. Only the first match is handled.
                if (model.task == null) {
                    queue.remove(model);
                } else if (download) {
                    ThreadManager.getInstance().cancelDownloadThread(model.task);
                } else {
                    ThreadManager.getInstance().cancelUploadThread(model.task);
                }
                return;
            }
        }
    }

    private void dispatch() {
        // The lock is held for the thread's whole life except inside wait, which releases it so
        // add and remove can proceed.
        synchronized (lock) {
            while (true) {
                boolean waiting = false;
                for (LinkedList<ThreadModel> queue : queues) {
                    for (ThreadModel model : queue) {
                        if (model.status == -1 && !start(model))
                            waiting = true;
                    }
                }
                try {
                    // If any entry could not start, the pass is retried in 100 ms. For example,
                    // with two waiting entries where one gets a task and the other gets null,
                    // waiting is true. Otherwise wait(0) sleeps until the next notifyAll.
                    lock.wait(waiting ? 100 : 0);
                } catch (InterruptedException e) {
                    // An interrupt ends the dispatcher.
                    return;
                }
            }
        }
    }

    private boolean start(ThreadModel model) {
        final ThreadTask task = ThreadManager.getInstance().startThread(model, context());
        // A null task leaves the entry at -1 for a later pass.
        if (task == null)
            return false;
        model.task = task;
        // Chat render entries may carry no transaction; they count as type 0 and take the last
        // branch.
        int requestType = model.getTransaction() != null ? model.getTransaction().requestType : 0;
        // uploads and downloads are AsyncTasks: they start on the main thread
        if (requestType == 32)
            mainHandler.post(() -> ThreadManager.getInstance().executeUploadAsyncTask(task));
        else if (requestType == 284)
            mainHandler.post(() -> ThreadManager.getInstance().executeDownloadAsyncTask(task));
        else
            ThreadManager.getInstance().executeCurrentThread(task);
        return true;
    }

    private SoftReference<Context> context() {
        // Refills the reference from the app instance when it was never set or has been cleared.
        // The result is never null, though its referent may be.
        if ((context == null || context.get() == null) && EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null)
            context = new SoftReference<>(EngageApp.baseAppIntsance.get().getApplicationContext());
        return context != null ? context : new SoftReference<>(null);
    }
}
