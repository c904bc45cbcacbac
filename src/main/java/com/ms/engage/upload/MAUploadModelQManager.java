/*
 * Process-wide manager for the upload queue. Its static modelQueue is shared by every instance,
 * and getInstance lazily creates one shared instance. Adding a model starts processing of the
 * earliest model with status -1 through a new MAUploadListenerImplementation, which is then kept
 * as the current listener. Every other call that acts on the picked model delegates to that
 * listener and does nothing until some model has been picked. The sendRequestFor methods decide,
 * from attachment statuses and the queued model's isSendClicked flag, whether a feed, comment,
 * reply or task is handed to the listener.
 */
package com.ms.engage.upload;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.Feed;

import java.lang.ref.SoftReference;

public class MAUploadModelQManager {
    /**
     * Soft reference, so the stored Context can be reclaimed under memory pressure. Code reading
     * it must allow for null.
     */
    protected static SoftReference<Context> context;
    protected static MAUploadModelQManager _qInstance;
    public static MAUploadModelQ modelQueue;
    /**
     * Replaced each time addModelToQueue picks a model. Until the first pick it is null, and every
     * delegating method returns without action.
     */
    MAUploadListenerImplementation listener;

    public MAUploadModelQManager() {
    }

    public void addModelToQueue(MAUploadModel object) {
        Log.d("MAUploadModelQManager", "MAUploadModelQManager :: addModelToQueue() : BEGIN");
        // Created lazily so models can be added even if init was never called.
        if (modelQueue == null) {
            modelQueue = new MAUploadModelQ();
        }
        modelQueue.add(object);
        Log.d("MAUploadModelQManager", "MAUploadModelQManager :: modelAdded() : BEGIN");
        Log.d("MAUploadModelQManager", "MAUploadModelQManager :: processModelQ() : BEGIN");
        // Picks the earliest model with status -1 anywhere in the queue, not necessarily the one
        // just added. If none has that status, nothing is processed.
        MAUploadModel currentModel = getNextModel();
        if (currentModel != null) {
            listener = new MAUploadListenerImplementation();
            listener.processModel(currentModel);
            // Status becomes 0 only after processModel returns. From then on, getPickedModel finds
            // it and getNextModel skips it.
            currentModel.status = 0;
        }
        Log.d("MAUploadModelQManager", "MAUploadModelQManager :: processModelQ() : currentModel " + currentModel);
        Log.d("MAUploadModelQManager", "MAUploadModelQManager :: modelAdded() : END");
        Log.d("MAUploadModelQManager", "MAUploadModelQManager :: addModelToQueue() : END");
    }

    public static MAUploadModelQManager getInstance() {
        if (_qInstance == null) {
            _qInstance = new MAUploadModelQManager();
        }
        return _qInstance;
    }

    public void clearQueue() {
        if (modelQueue != null) {
            modelQueue.clear();
        }
    }

    public MAUploadModel getModelById(String id) {
        if (modelQueue != null) {
            return modelQueue.getModelById(id);
        }
        return null;
    }

    public MAUploadModel getNextModel() {
        // Returns null for a missing or empty queue. Otherwise it returns the first status -1
        // model, which may also be null.
        if (modelQueue != null && modelQueue.size() > 0) {
            return modelQueue.isSomethingInQueue();
        } else {
            return null;
        }
    }

    public void init(Context context) {
        MAUploadModelQManager.context = new SoftReference<>(context);
        // Replaces any existing queue with an empty one, dropping all queued models.
        modelQueue = new MAUploadModelQ();
    }

    public void processPickedModel(MAUploadModel currentModel) {
        if (listener != null)
            listener.processModel(currentModel);
    }

    public void removeAttachmentFromPickedModel(CustomGalleryItem attachment) {
        if (listener != null)
            listener.removeAttachmentFromPickedModel(attachment);
    }

    public void removeAttachmentFromPickedModel(MAUploadModel currentModel) {
        if (listener != null)
            listener.removeAttachmentFromPickedModel(currentModel);
    }

    public void removeModelFromQueue(MAUploadModel object) {
        if (modelQueue != null) {
            modelQueue.remove(object);
        }
    }

    public void sendRequestForAddCoworker(String entityColaborators, Comment comment, Feed feed) {
        // Applies the same gate as sendRequestForComment, using comment.id to find the queued
        // model, then asks the listener for the add-coworker request.
        boolean continueFeed = true;
        int count = 0;
        if (listener != null) {
            // With no attachments, or a null comment, nothing is sent at all.
            if (comment != null && comment.attachments != null && comment.attachments.size() > 0) {
                // The send state is checked unless every attachment was scanned and the last one has status 1
                for (int a = 0; a < comment.attachments.size(); a++) {
                    if (comment.attachments.get(a).status == 1) {
                        continueFeed = false;
                        continue;
                    }
                    if (comment.attachments.get(a).status == 2) {
                        continueFeed = true;
                        count++;
                        continue;
                    }
                    continueFeed = true;
                    break;
                }
                if (continueFeed) {
                    // Example statuses [2, 2]: count is 2, which equals the size, so sending goes
                    // ahead only if the queued model exists and has isSendClicked set.
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(comment.id);
                    if (model == null || !model.isSendClicked || count != comment.attachments.size()) {
                        return;
                    }
                }
                // Also reached directly when the last scanned attachment had status 1, skipping
                // the model check.
                if (listener != null)
                    listener.sendRequestForAddCoworker(entityColaborators, comment, feed);
            }
        }
    }

    public void sendRequestForComment(Comment comment, String entityColaborators) {

        boolean continueFeed = true;
        int count = 0;
        if (listener != null) {
            // Null comments and comments without attachments send nothing.
            if (comment != null && comment.attachments != null && comment.attachments.size() > 0) {
                // The send state is checked unless every attachment was scanned and the last one has status 1
                for (int a = 0; a < comment.attachments.size(); a++) {
                    if (comment.attachments.get(a).status == 1) {
                        continueFeed = false;
                        continue;
                    }
                    if (comment.attachments.get(a).status == 2) {
                        continueFeed = true;
                        count++;
                        continue;
                    }
                    continueFeed = true;
                    break;
                }
                if (continueFeed) {
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(comment.id);
                    // Returns unless the comment's queued model exists, has isSendClicked set, and
                    // every attachment has status 2.
                    if (model == null || !model.isSendClicked || count != comment.attachments.size()) {
                        return;
                    }
                }
                if (listener != null)
                    listener.sendRequestForComment(comment, entityColaborators);
            }
        }
    }

    public void sendRequestForFeed(Feed feed, boolean isAdvanceTask, boolean isTracker) {
        boolean continueFeed = true;
        int count = 0;
        if (listener != null) {
            // The feed's attachments follow the same status rules, and the model is found by
            // feed.id. isAdvanceTask and isTracker are passed to the listener as given.
            if (feed != null && feed.attachments != null && feed.attachments.size() > 0) {
                // The send state is checked unless every attachment was scanned and the last one has status 1
                for (int a = 0; a < feed.attachments.size(); a++) {
                    if (feed.attachments.get(a).status == 1) {
                        continueFeed = false;
                        continue;
                    }
                    if (feed.attachments.get(a).status == 2) {
                        continueFeed = true;
                        count++;
                        continue;
                    }
                    continueFeed = true;
                    break;
                }
                if (continueFeed) {
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(feed.id);
                    // Example three attachments [2, 2, 0]: the break at 0 leaves count 2, which is
                    // not 3, so nothing is sent.
                    if (model == null || !model.isSendClicked || count != feed.attachments.size()) {
                        return;
                    }
                }
                if (listener != null)
                    listener.sendRequestForFeed(feed, isAdvanceTask, isTracker);
            }
        }
    }

    public void sendRequestForReplyComment(Comment comment, String entityColaborators, Comment commentToReply) {
        boolean continueFeed = true;
        int count = 0;
        if (listener != null) {
            if (comment != null && comment.attachments != null && comment.attachments.size() > 0) {
                // The send state is checked unless every attachment was scanned and the last one has status 1
                for (int a = 0; a < comment.attachments.size(); a++) {
                    if (comment.attachments.get(a).status == 1) {
                        continueFeed = false;
                    } else if (comment.attachments.get(a).status == 2) {
                        continueFeed = true;
                        count++;
                    } else {
                        continueFeed = true;
                        break;
                    }
                }
                if (continueFeed) {
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(comment.id);
                    if (model == null || !model.isSendClicked || count != comment.attachments.size()) {
                        return;
                    }
                }
                if (listener != null)
                    listener.sendRequestForCommentReply(comment, entityColaborators, commentToReply);
            }
        }
    }

    public void sendRequestForTask(AdvancedTask task) {
        boolean continueFeed = true;
        int count = 0;
        if (listener != null) {
            // Null tasks and tasks without attachments send nothing.
            if (task != null && task.attachments != null && task.attachments.size() > 0) {
                // The send state is checked unless every attachment was scanned and the last one has status 1
                for (int a = 0; a < task.attachments.size(); a++) {
                    if (task.attachments.get(a).status == 1) {
                        continueFeed = false;
                        continue;
                    }
                    if (task.attachments.get(a).status == 2) {
                        continueFeed = true;
                        count++;
                        continue;
                    }
                    continueFeed = true;
                    break;
                }
                if (continueFeed) {
                    // Looks the model up by task.id through the shared instance, the same as the
                    // other methods.
                    MAUploadModel model = getInstance().getModelById(task.id);
                    // Sends only once every attachment has status 2 and the queued model exists
                    // with isSendClicked set, unless the last attachment had status 1.
                    if (model == null || !model.isSendClicked || count != task.attachments.size()) {
                        return;
                    }
                }
                if (listener != null)
                    listener.sendRequestForTask(task);
            }
        }
    }

}
