/*
 * Runs upload, download, profile-image and other model work on a fixed pool of ten threads, and
 * relays each worker's state changes back to the main thread. Workers report through handleState,
 * which may cache fetched bytes or chain the next profile-image step before posting the state to
 * messageHandler on the main looper. The handler records the status on the ThreadModel, sends the
 * result to the upload or download handler or to the transaction listener, removes the model from
 * TransactionQManager and puts the ThreadTask back in taskPool. startThread and startDownload take
 * tasks from that pool and refuse new work when fewer than three threads are free, keeping the
 * last ones for ChatRenderModel work. uploadCount is shared by startThread and handleUploadResult,
 * and caps request-type-32 uploads at five at a time.
 */
package com.ms.engage.communication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.model.VaultModel;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RoundedPhotoView;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ms.imfusion.model.MModel;

public class ThreadManager {
    /**
     * Shared instance created by getInstance. Most instance methods reach the pool, task queue and
     * byte cache through this field rather than through this.
     */
    static protected ThreadManager sInstance = null;
    // Sets the Time Unit to seconds
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    static {
        Runtime.getRuntime().availableProcessors();
    }

    /**
     * Number of request-type-32 uploads admitted by startThread and not yet finished. startThread
     * refuses a sixth, handleUploadResult decrements it with a floor of zero, and cancelAll sets
     * it back to zero.
     */
    private int uploadCount = 0;
    // A queue of Runnables
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Exposes the pool of recycled tasks itself, so callers see every task that recycleTask
     * returns and startThread or startDownload later takes out.
     */
    public Queue<ThreadTask> getTaskQueue() {
        return sInstance.taskPool;
    }

    /**
     * Tasks are cleared and offered here by recycleTask, and polled for reuse before a new
     * ThreadTask is created.
     */
    private final Queue<ThreadTask> taskPool = new LinkedBlockingQueue<ThreadTask>();
    /**
     * Core and maximum are both 10 and the work queue is unbounded, so the pool stays at ten
     * threads and extra work waits in workQueue. The one-second keep-alive has no effect, since
     * core threads are not allowed to time out.
     */
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(10, 10, 1, keepAliveUnit, workQueue);
    /**
     * Holds fetched image bytes keyed by URL. Because sizeOf returns the array length, the limit
     * of 4194304 counts bytes (4 MiB), not entries, and the least recently used arrays are evicted
     * first once it is passed.
     */
    private final LruCache<URL, byte[]> byteCache = new LruCache<URL, byte[]>(4194304) {
        @Override
        protected int sizeOf(URL url, byte[] buffer) {
            return buffer.length;
        }
    };

    /**
     * Hands the task's download job to the shared pool. It does nothing when the task has no
     * downloadFile.
     */
    public void executeDownloadAsyncTask(ThreadTask threadTask) {
        if (threadTask.downloadFile != null) {
            Log.d("", "executeDownloadAsyncTask() mUploadThreadPool: " + sInstance.threadPool);
            Log.d("", "executeDownloadAsyncTask() threadTask.getCurrentDownloadAsync(): " + threadTask.downloadFile);
            threadTask.downloadFile.executeAsyncTask(sInstance.threadPool);
        }
    }

    /**
     * Upload counterpart of executeDownloadAsyncTask: the task's uploadFile runs on the same
     * ten-thread pool, so uploads and downloads compete for its threads.
     */
    public void executeUploadAsyncTask(ThreadTask threadTask) {
        if (threadTask.uploadFile != null) {
            Log.d("", "executeCurrentAsyncTask() mUploadThreadPool: " + sInstance.threadPool);
            Log.d("", "executeCurrentAsyncTask() threadTask.getCurrentUploadAsync(): " + threadTask.uploadFile);
            threadTask.uploadFile.executeAsyncTask(sInstance.threadPool);
        }
    }

    /**
     * Attaches the view that the running download reports its progress to. A null task or a task
     * with no download is ignored.
     */
    public void setDownloadProgressView(ThreadTask threadTask, View v) {
        if (threadTask != null && threadTask.downloadFile != null)
            threadTask.downloadFile.setView(v);
    }

    public void setProgressView(ThreadTask threadTask, View v) {
        if (threadTask != null && threadTask.uploadFile != null)
            threadTask.uploadFile.setView(v);
    }

    /**
     * Protected so that only getInstance, or a subclass, creates a manager.
     */
    protected ThreadManager() {

    }

    /**
     * Creates the manager on the first call and returns the same one afterwards, until
     * resetThreadManager clears it and the next call builds a new manager with a new pool, cache
     * and task queue.
     */
    public static ThreadManager getInstance() {
        if (sInstance == null)
            sInstance = new ThreadManager();
        return sInstance;
    }

    /**
     * Runs on the main looper, so listener callbacks, toasts and view work triggered by worker
     * states happen on the UI thread. msg.what is the state passed to handleState and msg.obj is
     * the reporting ThreadTask.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // Tasks with no photo view but a ThreadModel follow the transaction path. All other tasks
        // follow the profile-image path. A task reaches recycleTask only when a case breaks out of
        // the switch; every return leaves it out of the pool.
        public void handleMessage(Message msg) {
            ThreadTask threadTask = (ThreadTask) msg.obj;
            if (threadTask.getPhotoView() == null && threadTask.threadModel != null) {
                // Dispatch transaction state changes
                Transaction transaction = threadTask.threadModel.getTransaction();
                MModel mModel = threadTask.threadModel.getMModel();
                switch (msg.what) {
                    case 4:
                        Log.d("", "------------ File Opened!!! ----------" + threadTask.threadModel);
                        Log.d("", "set threadModel " + threadTask.threadModel + " status file open");
                        if (transaction != null) {
                            // Request type 284 is cast to DownloadTransaction here and type 32 to
                            // UploadTransaction below, so a transaction with either code must be
                            // of that class or the cast throws.
                            if (transaction.requestType == 284) {
                                handleDownloadResult(ThreadManager.this, (DownloadTransaction) transaction, threadTask, msg.what);
                            }
                        } else {
                            return;
                        }
                        break;
                    case 0:
                        Log.d("", "------------ Failed!!! ----------" + threadTask.threadModel);
                        Log.d("", "set threadModel " + threadTask.threadModel + " status failure");
                        // Status values set by this handler are 0 picked up (set in startThread),
                        // 1 processing, 2 success, 3 failure and 4 cancel, matching the log text
                        // next to each.
                        threadTask.threadModel.status = 3;
                        if (transaction != null) {
                            if (transaction.requestType == 32) {
                                handleUploadResult(ThreadManager.this, (UploadTransaction) transaction, threadTask, msg.what);
                            } else if (transaction.requestType == 284) {
                                handleDownloadResult(ThreadManager.this, (DownloadTransaction) transaction, threadTask, msg.what);
                            } else if (transaction.listener != null) {
                                transaction.listener.gotResponse(transaction);
                                // The listener is told before the model leaves the transaction
                                // queue. A model with neither a transaction nor an MModel is left
                                // in the queue but the task is still recycled.
                                TransactionQManager.getInstance().remove(threadTask.threadModel);
                            } else
                                TransactionQManager.getInstance().remove(threadTask.threadModel);
                        } else if (mModel != null) {
                            TransactionQManager.getInstance().remove(threadTask.threadModel);
                        }
                        break;
                    case 2:
                        Log.d("", "------------ Completed!!! ----------" + threadTask.threadModel);
                        Log.d("", "set threadModel " + threadTask.threadModel + " status success");
                        threadTask.threadModel.status = 2;
                        if (transaction != null) {
                            if (transaction.requestType == 32) {
                                handleUploadResult(ThreadManager.this, (UploadTransaction) transaction, threadTask, msg.what);
                            } else if (transaction.requestType == 284) {
                                handleDownloadResult(ThreadManager.this, (DownloadTransaction) transaction, threadTask, msg.what);
                            } else if (transaction.listener != null) {
                                if (transaction.requestType == 251) {
                                    Log.e("log",transaction.toString());
                                }
                                // Logging to Crashlytics is optional here: any exception it throws
                                // is swallowed so that the listener below is still notified.
                                try {
                                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                    if (crashlytics != null) {
                                        crashlytics.log(transaction.toString());
                                    }
                                } catch (Exception exception) {
                                    // Empty catch block
                                }
                                transaction.listener.gotResponse(transaction);
                                TransactionQManager.getInstance().remove(threadTask.threadModel);
                            } else
                                TransactionQManager.getInstance().remove(threadTask.threadModel);
                        } else if (mModel != null) {
                            TransactionQManager.getInstance().remove(threadTask.threadModel);
                        }
                        break;
                    case 3:
                        Log.d("", "------------ Canceled!!! ----------" + threadTask.threadModel);
                        Log.d("", "set threadModel " + threadTask.threadModel + " status cancel");
                        threadTask.threadModel.status = 4;
                        if (transaction != null) {
                            if (transaction.requestType == 32) {
                                handleUploadResult(ThreadManager.this, (UploadTransaction) transaction, threadTask, msg.what);
                            } else if (transaction.requestType == 284) {
                                handleDownloadResult(ThreadManager.this, (DownloadTransaction) transaction, threadTask, msg.what);
                            } else if (transaction.listener != null) {
                                transaction.listener.gotResponse(transaction);
                                TransactionQManager.getInstance().remove(threadTask.threadModel);
                            } else
                                TransactionQManager.getInstance().remove(threadTask.threadModel);
                        } else if (mModel != null) {
                            TransactionQManager.getInstance().remove(threadTask.threadModel);
                        }
                        break;
                    case 1:
                        // A processing update only changes the status. It returns so that the
                        // task, which is still running, is not cleared and pooled.
                        Log.d("", "set threadModel " + threadTask.threadModel + " status processing");
                        threadTask.threadModel.status = 1;
                        return;
                    case 5:
                        Log.d("", "------------ Decoding Started!!! ----------" + threadTask.threadModel);
                        return;
                    case 6:
                        Log.d("", "------------ Decoding Failed!!! ----------" + threadTask.threadModel);
                        return;
                    case 7:
                        Log.d("", "------------ Decoding Completed!!! ----------" + threadTask.threadModel);
                        return;
                    default:
                        super.handleMessage(msg);
                        return;
                }
            } else {
                // Profile-image path. If the view now points at another URL object than the one
                // this task fetched, the result no longer belongs to it and is dropped without
                // recycling the task.
                RoundedPhotoView localView = threadTask.getPhotoView();
                if (null != localView) {
                    URL localURL = localView.getLocation();
                    if (threadTask.getImageURL() != localURL) {
                        return;
                    }
                    switch (msg.what) {
                        case 1:
                            Log.d("", "download thread started!!");
                            return;
                        case 2:
                            Log.d("", "download thread completed!!");
                            return;
                        // Failures of the download or decode step remove the model and recycle the
                        // task, whereas the started and completed updates only log.
                        case 0:
                            Log.d("", "download thread failed!!");
                            TransactionQManager.getInstance().remove(threadTask.threadModel);
                            break;
                        case 5:
                            Log.d("", "decode thread started!!");
                            return;
                        case 6:
                            Log.d("", "decode thread failed!!");
                            TransactionQManager.getInstance().remove(threadTask.threadModel);
                            break;
                        case 7:
                            Log.d("", "decode thread completed!!");
                            // After decoding, the bitmap is written to the profile image folder,
                            // and the file path is cached under the URL string so that later loads
                            // of the same URL can find the stored file.
                            Resources resources = EngageApp.baseAppIntsance.get().getResources();
                            BitmapDrawable bitmapDraw = new BitmapDrawable(resources, threadTask.getImage());
                            Context context = EngageApp.baseAppIntsance.get().getApplicationContext();
                            String filePath = FileUtility.storeFileToSD(context,
                                    context.getResources().getString(R.string.sdcard_profile_images_path),
                                    localView.getLocation().toString(), bitmapDraw);
                            if (null != RoundedPhotoView.imageCache && (null != localView.getLocation().toString()))
                                RoundedPhotoView.imageCache.put(localView.getLocation().toString(), filePath);
                            // The notifier is called twice, first with the drawable and then with
                            // the stored file path, both for the same ModelDataHolder.
                            if (null != threadTask.getImageNotifier()) {
                                threadTask.getImageNotifier().ImageAvailableFor(threadTask.getModelDataHolder(), bitmapDraw);
                                threadTask.getImageNotifier().ImageAvailableFor(threadTask.getModelDataHolder(), filePath);
                            }
                            TransactionQManager.getInstance().remove(threadTask.threadModel);
                            break;
                        default:
                            super.handleMessage(msg);
                            return;
                    }
                } else {
                    return;
                }
            }

            // Reached only after a case has finished with the task. Clearing it before reuse keeps
            // a pooled task from carrying an old model, view or buffer into its next job.
            recycleTask(threadTask);
        }

        ;
    };

    /**
     * Returns a finished task to taskPool so startThread and startDownload can reuse it. clear
     * runs first, so callers must not use the task after this.
     */
    void recycleTask(ThreadTask threadTask) {
        threadTask.clear();
        taskPool.offer(threadTask);
    }


    /**
     * Takes a snapshot of the pooled tasks into an array under the instance lock. Its lasting
     * effect is that uploadCount goes back to zero, so startThread admits new uploads again.
     */
    public void cancelAll() {
        ThreadTask[] taskArray = new ThreadTask[sInstance.taskPool.size()];
        sInstance.taskPool.toArray(taskArray);
        int taskArraylen = taskArray.length;

        synchronized (sInstance) {
            for (int i = 0; i < taskArraylen; i++) {
                ThreadTask task = taskArray[i];
            }
        }

        uploadCount = 0;
    }

    /**
     * Passes the task to its own cancelDownload. A null task is ignored, which lets callers pass a
     * task taken from a model that may never have started.
     */
    public void cancelDownloadThread(ThreadTask taskToBeCanceled) {
        if (null != taskToBeCanceled) {
            taskToBeCanceled.cancelDownload(taskToBeCanceled);
        }
    }

    /**
     * Passes the task to its own cancelUpload. A null task is ignored.
     */
    public void cancelUploadThread(ThreadTask taskToBeCanceled) {
        if (null != taskToBeCanceled) {
            taskToBeCanceled.cancelUpload(taskToBeCanceled);
        }
    }

    /**
     * startThread only prepares a task and its runnable; nothing runs until the task is passed
     * here and the runnable is queued on the shared pool.
     */
    public void executeCurrentThread(ThreadTask currentTask) {
        Log.d("", "executeCurrentThread() mUploadThreadPool: " + sInstance.threadPool);
        Log.d("", "executeCurrentThread() threadTask.getCurrentRunnable(): " + currentTask.getRunnable());
        sInstance.threadPool.execute(currentTask.getRunnable());
    }

    /**
     * Factory used whenever the pool has no spare task. It is protected so a subclass can supply
     * its own ThreadTask type.
     */
    protected ThreadTask getThreadTaskInstance() {
        return new ThreadTask();
    }

    /**
     * Called by workers to report a state. It does any pool-side follow-up first and then posts
     * the state to messageHandler, so the main thread sees the state only after that follow-up has
     * been queued.
     */
    @SuppressLint("HandlerLeak")
    public void handleState(ThreadTask task, int state) {
        switch (state) {
            // State 7 is decode completed: the fetched bytes of a cacheable task are kept under
            // its URL so that a later startDownload for the same URL skips the fetch. The cache is
            // locked because several pool threads can report at once.
            case 7:
                if (task.isCacheable()) {
                    URL url = task.getImageURL();
                    if (url != null) {
                        byte[] data = task.getByteBuffer();
                        if (data != null)
                            synchronized (byteCache) {
                                byteCache.put(url, data);
                            }
                    }
                }
                break;
            // State 2 is download completed: for a profile-image task the same profile runnable is
            // queued again on the pool, now with the bytes in place, as the next step.
            case 2:
                if (null != task.getProfileRunnable() && null != task.getPhotoView())
                    threadPool.execute(task.getProfileRunnable());
                break;
            case 0:
                break;
            default:
                break;
        }
        // Every state, including those with no case above, is forwarded to the main thread.
        messageHandler.obtainMessage(state, task).sendToTarget();
    }

    /**
     * Acts only when the task is still working on downloadUrl. Its running thread is interrupted
     * under the instance lock, and the profile runnable is removed from the pool's queue, which
     * only affects it if it has not yet started.
     */
    public void removeDownload(ThreadTask taskToBeCanceled, URL downloadUrl) {
        if (taskToBeCanceled != null && taskToBeCanceled.getImageURL().equals(downloadUrl)) {
            synchronized (sInstance) {
                Thread thread = taskToBeCanceled.getCurrentThread();
                if (null != thread)
                    thread.interrupt();
            }
            sInstance.threadPool.remove(taskToBeCanceled.getProfileRunnable());
        }
    }

    /**
     * Drops the shared instance, so the next getInstance call builds a fresh manager. The old pool
     * is not shut down here.
     */
    public void resetThreadManager() {
        sInstance = null;
    }

    /**
     * shutdownNow interrupts running workers and drops queued work. The pool then rejects any
     * later execute, so later work needs resetThreadManager and a new instance.
     */
    public void shutDownAllThreads() {
        sInstance.threadPool.shutdownNow();
    }

    /**
     * Returns null without queuing anything unless more than two of the ten core threads are idle.
     * For example, 7 active leaves 3 free and the download starts, while 8 active leaves 2 and
     * null is returned.
     */
    public ThreadTask startDownload(RoundedPhotoView imageView, boolean cacheFlag, ImageAvailableNotifier notifier, ModelDataHolder modelData) {
        if ((sInstance.threadPool.getCorePoolSize() - sInstance.threadPool.getActiveCount()) > 2) {
            ThreadTask downloadTask = sInstance.taskPool.poll();

            if (null == downloadTask) {
                downloadTask = getThreadTaskInstance();
            }
            downloadTask.setUpProfileImage(sInstance, imageView, cacheFlag, notifier, modelData);
            // A cache hit puts the bytes on the task so the fetch is skipped. On a miss the buffer
            // is null and the profile runnable is queued to download.
            downloadTask.setByteBuffer(sInstance.byteCache.get(downloadTask.getImageURL()));
            if (downloadTask.getByteBuffer() == null) {
                Log.d("", "start downloading!!!!!");
                sInstance.threadPool.execute(downloadTask.getProfileRunnable());
            } else {
                Log.d("", "Already downloaded only decode!!!!!");
                // With bytes already cached, reporting state 2 makes handleState queue the profile
                // runnable as the decode step and tells the main thread the download is complete.
                sInstance.handleState(downloadTask, 2);
            }
            return downloadTask;
        }
        return null;
    }

    /**
     * Prepares a task for a ThreadModel without running it; the caller passes the returned task to
     * executeCurrentThread. The result depends on free threads (core size minus active count):
     * more than two free runs anything, fewer than two tries to free a thread, and exactly two
     * serves only ChatRenderModel work.
     */
    public ThreadTask startThread(Object initialObject, SoftReference<Context> contextObject) {
        Log.d("", "sInstance.mUploadThreadPool.getCorePoolSize(): " + sInstance.threadPool.getCorePoolSize());
        Log.d("", "sInstance.mUploadThreadPool.getActiveCount(): " + sInstance.threadPool.getActiveCount());

        ThreadModel threadModel = (ThreadModel) initialObject;
        if ((sInstance.threadPool.getCorePoolSize() - sInstance.threadPool.getActiveCount()) > 2) {
            Log.d("", "sInstance.mUploadThreadPool. - pool size > 2");
            // Only request-type-32 uploads count toward the limit: with five already admitted the
            // sixth gets null, and the count rises only once a task is about to be handed back.
            if (null != threadModel.getTransaction() && threadModel.getTransaction().requestType == 32) {
                if (uploadCount >= 5)
                    return null;
                uploadCount++;
            }
            // A pooled task is reused when one is available. setCurrentThreadModel and
            // initializeThreadTask must run before createRunnable, which builds the runnable for
            // this model and context.
            ThreadTask task = sInstance.taskPool.poll();

            if (null == task) {
                task = getThreadTaskInstance();
            }
            task.setCurrentThreadModel(threadModel);
            task.initializeThreadTask(sInstance);
            Log.d("", "set model " + threadModel + " status picked_up");
            threadModel.status = 0;
            task.createRunnable(initialObject, contextObject);
            return task;
        } else if ((sInstance.threadPool.getCorePoolSize() - sInstance.threadPool.getActiveCount()) < 2 && threadModel.getTransaction() != null) {
            Log.d("", "sInstance.mUploadThreadPool. - pool size <= 2");
            if (threadModel.getTransaction().requestType == 32 || threadModel.getTransaction().requestType == 284) {
                return null;
            }
            // Download attachments are chosen first. The model is flagged as interrupted before
            // its task is cancelled.
            ThreadModel noOfThreadsAvailable = TransactionQManager.getInstance().getItemFromDownloadAttQ();
            Log.d("", "sInstance.mUploadThreadPool. - get download att to interrupt - " + noOfThreadsAvailable);
            ThreadTask threadtask = null;
            if (noOfThreadsAvailable == null) {
                noOfThreadsAvailable = TransactionQManager.getInstance().getItemFromUploadAttQ();
                Log.d("", "sInstance.mUploadThreadPool. - get upload att to interrupt - " + noOfThreadsAvailable);
                if (noOfThreadsAvailable != null) {
                    // The task to cancel is found through extraInfo: a CustomGalleryItem's
                    // attachment, or the EngageMMessage in slot 0 of an Object[]. Any other kind
                    // returns null and cancels nothing.
                    if (noOfThreadsAvailable.getTransaction().extraInfo instanceof CustomGalleryItem) {
                        Log.d("", "Interrupted other upload attachments.");
                        noOfThreadsAvailable.isInterrupted = true;
                        threadtask = ((CustomGalleryItem) (noOfThreadsAvailable.getTransaction().extraInfo)).attachmemt.task;
                    } else if (noOfThreadsAvailable.getTransaction().extraInfo instanceof Object[]) {
                        Log.d("", "Interrupted upload message attachments.");
                        noOfThreadsAvailable.isInterrupted = true;
                        threadtask = ((EngageMMessage) ((Object[]) noOfThreadsAvailable.getTransaction().extraInfo)[0]).task;
                    } else
                        return null;
                    cancelUploadThread(threadtask);
                }
            } else {
                Log.d("", "sInstance.mUploadThreadPool. - download model not null so interrupt it - ");
                // For downloads the task comes from an MFile, or from the EngageMMessage in slot 0
                // of an Object[]; anything else returns null with nothing cancelled.
                if (noOfThreadsAvailable.getTransaction().extraInfo instanceof MFile) {
                    Log.d("", "Interrupted other download attachments.");
                    noOfThreadsAvailable.isInterrupted = true;
                    threadtask = ((MFile) (noOfThreadsAvailable.getTransaction().extraInfo)).task;
                } else if (noOfThreadsAvailable.getTransaction().extraInfo instanceof Object[]) {
                    Log.d("", "Interrupted download message attachments.");
                    noOfThreadsAvailable.isInterrupted = true;
                    threadtask = ((EngageMMessage) ((Object[]) noOfThreadsAvailable.getTransaction().extraInfo)[0]).task;
                } else
                    return null;
                cancelDownloadThread(threadtask);
            }
        } else {
            // Reached with exactly two threads free, or with fewer than two and no transaction.
            // Only ChatRenderModel work is given a task here, so these last threads stay for it.
            Log.d("", "sInstance.mUploadThreadPool. - 2 threads are left for chatRenderer and DB");
            if (threadModel.getMModel() != null && threadModel.getMModel() instanceof ChatRenderModel) {
                ThreadTask task = sInstance.taskPool.poll();
                if (null == task) {
                    task = getThreadTaskInstance();
                }
                task.setCurrentThreadModel(threadModel);
                task.initializeThreadTask(sInstance);
                task.createRunnable(initialObject, contextObject);
                Log.d("", "ChatRenderer set model " + threadModel + " status picked_up");
                threadModel.status = 0;
                return task;
            }
        }

        // A null result means nothing was scheduled; any cancellation above has already been
        // requested.
        return null;
    }

    /**
     * Called on the main thread for request-type-32 results. The upload count drops first, with a
     * floor of zero, so a finished upload frees a slot even when no listener is set.
     */
    static void handleUploadResult(ThreadManager sThreadManager, UploadTransaction uploadTransaction, ThreadTask threadTask, int what) {
        sThreadManager.uploadCount--;
        if (sThreadManager.uploadCount < 0)
            sThreadManager.uploadCount = 0;
        if (uploadTransaction.fileUploadListener == null) {
            TransactionQManager.getInstance().remove(threadTask.threadModel);
            return;
        }
        // fileId is the first key of the response map in HashMap order, which is fixed only when
        // the map holds a single entry. An empty map leaves fileId empty and the value below null.
        String fileId = "";
        HashMap<String, Object> map = uploadTransaction.mResponse.response;
        Iterator<String> itr = map.keySet().iterator();
        if (itr.hasNext())
            fileId = itr.next();

        // For an EngageMMessage upload, the listener gets the first response value and the state
        // as text, for example "2" on success. The model is then removed at the end.
        if ((uploadTransaction.extraInfo != null) && (uploadTransaction.extraInfo instanceof EngageMMessage)) {
            EngageMMessage engageMMessage = null;
            Iterator<Object> valueItr = map.values().iterator();
            if (valueItr.hasNext()) {
                engageMMessage = (EngageMMessage) valueItr.next();
            }
            uploadTransaction.fileUploadListener.onUploadFileHandled(engageMMessage, what + "");
        } else if ((uploadTransaction.extraInfo != null) && (uploadTransaction.extraInfo instanceof CustomGalleryItem)) {
            CustomGalleryItem cgi = null;
            Iterator<Object> valueItr = map.values().iterator();
            if (valueItr.hasNext()) {
                cgi = (CustomGalleryItem) valueItr.next();
            }
            // The CustomGalleryItem case removes the model before calling the listener and then
            // returns, so the removal at the end is not run a second time.
            TransactionQManager.getInstance().remove(threadTask.threadModel);
            uploadTransaction.fileUploadListener.onUploadFileHandled(cgi, fileId);
            return;
        } else {
            Iterator<Object> valueItr = map.values().iterator();
            Hashtable<String, String> fileInfo = null;
            if (valueItr.hasNext())
                fileInfo = (Hashtable<String, String>) valueItr.next();
            // Any other upload gets an outcome callback only for states 2, 3 and 0. The file info
            // and key are then passed to the listener and to the shared upload status listener.
            if (what == 2) {
                uploadTransaction.fileUploadListener.OnUploadSuccess(what);
            } else if (what == 3) {
                uploadTransaction.fileUploadListener.OnUploadCancel();
            } else if (what == 0) {
                uploadTransaction.fileUploadListener.OnUploadFailure("");
            }
            uploadTransaction.fileUploadListener.onUploadFileHandled(fileInfo, fileId);
            if (Cache.fileUploadStatusListener != null) {
                Cache.fileUploadStatusListener.isUploadDone(fileInfo, fileId);
            }
        }
        TransactionQManager.getInstance().remove(threadTask.threadModel);
    }

    static void handleDownloadResult(ThreadManager sThreadManager, DownloadTransaction downloadTransaction, ThreadTask threadTask, int what) {
        // With no listener the model is removed from the transaction queue and nothing is
        // notified. With an extraInfo that is neither Object[] nor MFile/VaultModel, the model is
        // left in the queue.
        if (downloadTransaction.fileDownloadListener == null) {
            TransactionQManager.getInstance().remove(threadTask.threadModel);
            return;
        }

        // The first response key is read as a numeric status. It must be empty or integer text,
        // since Integer.parseInt throws on anything else.
        String fileId = null;
        HashMap<String, Object> map = downloadTransaction.mResponse.response;
        Iterator<String> itr = map.keySet().iterator();
        if (itr.hasNext())
            fileId = itr.next();

        Context context = EngageApp.baseAppIntsance.get().getApplicationContext();
        if ((downloadTransaction.extraInfo != null) && (downloadTransaction.extraInfo instanceof Object[])) {
            // For an Object[] extra, a status of 3 with a non-empty error string shows that error
            // and reports "-1". Every other status, or an empty key parsed as -1, reports fileId
            // unchanged.
            if (((fileId != null && !fileId.isEmpty()) ? Integer.parseInt(fileId) : -1) == 3
                    && !fileId.equals("1406")) {
                if (downloadTransaction.mResponse.isError && downloadTransaction.mResponse.errorString != null && !downloadTransaction.mResponse.errorString.isEmpty()) {
                    MAToast.makeText(context, downloadTransaction.mResponse.errorString, Toast.LENGTH_SHORT);
                    downloadTransaction.fileDownloadListener.onFileHandled(downloadTransaction.extraInfo, "-1");
                } else {
                    downloadTransaction.fileDownloadListener.onFileHandled(downloadTransaction.extraInfo, fileId);
                }
            } else {
                downloadTransaction.fileDownloadListener.onFileHandled(downloadTransaction.extraInfo, fileId);
            }
        } else if ((downloadTransaction.extraInfo != null) && ((downloadTransaction.extraInfo instanceof MFile) || (downloadTransaction.extraInfo instanceof VaultModel))) {
            // For a VaultModel the file is looked up in DocsCache by its id, so that entry must be
            // an MFile or null. For an MFile extra the first response value is used.
            Collection<Object> nameList = downloadTransaction.mResponse.response.values();
            MFile mFile = null;
            Object toNotify = null;
            if (downloadTransaction.extraInfo instanceof VaultModel) {
                toNotify = DocsCache.masterDocsList.get(((VaultModel) downloadTransaction.extraInfo).getId());
                mFile = (MFile) toNotify;
            } else {
                Iterator<Object> valueItr = nameList.iterator();
                if (valueItr.hasNext()) {
                    mFile = (MFile) (valueItr.next());
                    toNotify = mFile;
                }

            }

            downloadTransaction.fileDownloadListener.onFileHandled(toNotify, fileId);
            // The file is reported before the status is examined. A missing key gives -1, which
            // matches no branch below, so only onFileHandled is called.
            int downloadStatus = -1;
            if (fileId != null && !fileId.isEmpty()) {
                downloadStatus = Integer.parseInt(fileId);
            }
            // Flags from requestBooleanParam: slot 0 means the file is being viewed, slot 3 means
            // save-as, and slot 5 hides the success toast. Slot 5 is read only when the array has
            // at least six entries, otherwise false.
            boolean isView = downloadTransaction.requestBooleanParam[0];
            boolean isSaveAs = downloadTransaction.requestBooleanParam[3];
            boolean hidePop = downloadTransaction.requestBooleanParam.length >= 6 ? downloadTransaction.requestBooleanParam[5] : false;
            // Status 2 is success; its toast is skipped when the file is being viewed. For
            // example, a download with isView false and isSaveAs true shows the saved message.
            if (downloadStatus == 2) { // Download complete
                downloadTransaction.fileDownloadListener.OnDownloadSuccess();
                if (!isView)
                    sThreadManager.showDownloadToast(true, isSaveAs, mFile, hidePop);
            } else if ((downloadStatus == 3 || downloadStatus == 1 || downloadStatus == 1003 || downloadStatus > 1003)) {
                // Failure covers 1, 3, 1003 and anything above 1003. Key "1406" parses to 1406, so
                // it lands here and gets its own view or download message, shown only while the
                // network is available.
                downloadTransaction.fileDownloadListener.OnDownloadFailure(fileId);
                if (fileId.equals("1406")) {
                    if (EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null && Utility.isNetworkAvailable(context)) {
                        String errorMsg = context.getString(R.string.file_view_error) + " "
                                + (isView ? "view" : "download") + " "
                                + (mFile != null ? "" + mFile.name : ".");
                        MAToast.makeText(context, errorMsg, Toast.LENGTH_SHORT);
                    }
                } else {
                    // Other failures show the server's error text when there is some, otherwise
                    // the generic download error. Statuses 4 and 5 are reported as cancel, and
                    // values such as 1002 get no outcome callback.
                    if (downloadTransaction.mResponse.isError) {
                        if (downloadTransaction.mResponse.errorString != null && !downloadTransaction.mResponse.errorString.isEmpty()) {
                            MAToast.makeText(context, downloadTransaction.mResponse.errorString, Toast.LENGTH_SHORT);
                        } else {
                            sThreadManager.showDownloadToast(false, false, mFile, false);
                        }
                    } else {
                        sThreadManager.showDownloadToast(false, false, mFile, false);
                    }
                }
            } else if (downloadStatus == 4 || downloadStatus == 5)
                downloadTransaction.fileDownloadListener.OnDownloadCancel();
        } else {
            return;
        }
        TransactionQManager.getInstance().remove(threadTask.threadModel);
    }

    /**
     * Shows a result toast using the application context, and does nothing if the app instance is
     * gone. The file name comes first on success and after a colon on failure, and "File" or a
     * period stands in when there is no MFile.
     */
    private void showDownloadToast(boolean isSuccess, boolean isSaveAs, MFile mFile, boolean hidePop) {
        if (EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null) {
            Context context = EngageApp.baseAppIntsance.get().getApplicationContext();
            String toastMessage;
            if (isSuccess) {
                // hidePop only hides success messages. Failure messages are hidden only while no
                // network is available.
                if (hidePop) return;
                toastMessage = (mFile != null ? mFile.name : "File") + " "
                        + context.getString(isSaveAs ? R.string.doc_saved_successfully : R.string.doc_downloaded_successfully);
            } else {
                if (!Utility.isNetworkAvailable(context)) {
                    return;
                }
                toastMessage = context.getString(R.string.error_downloading) + (mFile != null ? ": " + mFile.name : ".");
            }
            MAToast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
        }
    }


}
