package com.ms.engage.upload;

import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MTransaction;

/**
 * Uploads the files of the picked model and sends what they belong to. Each file whose attachment
 * is still -1 goes to the file-upload address; the upload sets it to 1 with the server's id, or to
 * 2 when it failed. Every finished upload is passed on to the screen in front, and once no file is
 * left and the user has sent the model, its request goes out with the ids of the uploaded files
 * (a model with nothing to send, such as a plain file, just leaves the queue then).
 * The send methods are also called by the queue manager when the files are already up.
 */
public class MAUploadListenerImplementation implements IFileUploadListener {
    private static final String TAG = "MAUploadListenerImpl";

    private MAUploadModel model;
    private final Map<CustomGalleryItem, UploadTransaction> uploads = new IdentityHashMap<>();
    private boolean sent;

    public void processModel(MAUploadModel model) {
        this.model = model;
        for (CustomGalleryItem item : new ArrayList<>(model.galleryList)) {
            if (item.attachmemt != null && item.attachmemt.status == -1 && !uploads.containsKey(item))
                upload(item);
        }
    }

    private void upload(CustomGalleryItem item) {
        try {
            StringBuilder url = new StringBuilder("https://").append(Engage.domain).append('.').append(Engage.url)
                    .append("/dfu?attachment_type=FA&felix_id=").append(Engage.felixId)
                    .append("&user_name=").append(URLEncoder.encode(Engage.myFullName, "UTF-8")).append("&get_response=Y");
            MTransaction folder = Cache.fileUploadTransactionHashMap.get(item.tag);
            if ("File".equals(model.modelType) && folder != null && folder.requestParam != null && folder.requestParam.length > 0)
                url.append("&folder_id=").append(folder.requestParam[0]);
            else if ("MEDIA_GALLERY".equals(model.modelType) && model.feedId != null)
                url.append("&conversation_id=").append(model.feedId);
            String[] params = {url.toString(), item.sdcardPath, "DEADBEEF", item.fileName, item.uri};
            UploadTransaction transaction = new UploadTransaction(32, params, this, item);
            uploads.put(item, transaction);
            TransactionQManager.getInstance().addUploadAttToQueue(transaction);
        } catch (Exception e) {
            Log.e(TAG, "upload not queued", e);
            item.attachmemt.status = 2;
        }
    }

    @Override
    public void onUploadFileHandled(Object result, Object extra) {
        uploads.remove(result);
        BaseActivity screen = BaseActivity.baseIntsance != null ? BaseActivity.baseIntsance.get() : null;
        if (screen instanceof IFileUploadListener)
            ((IFileUploadListener) screen).onUploadFileHandled(result, extra);
        // A plain file (or media) upload has nothing to send after it and is done with its files.
        if (model != null && uploads.isEmpty() && (model.isSendClicked || model.modelObj == null))
            sendModel();
    }

    // Only the end of an upload matters here; onUploadFileHandled reports every ending.
    @Override
    public void OnUploadStarted(Object task, Object extra) {
    }

    @Override
    public void OnUploadSuccess(Object result) {
    }

    @Override
    public void OnUploadFailure(String reason) {
    }

    @Override
    public void OnUploadCancel() {
    }

    /** The file leaves the model: it is no longer waited for, nor sent. */
    public void removeAttachmentFromPickedModel(CustomGalleryItem item) {
        uploads.remove(item);
    }

    /** Drops the uploads of the files the model no longer has. */
    public void removeAttachmentFromPickedModel(MAUploadModel model) {
        for (CustomGalleryItem item : new ArrayList<>(uploads.keySet())) {
            if (!model.galleryList.contains(item))
                removeAttachmentFromPickedModel(item);
        }
    }

    /** Sends the picked model as its type says, with what it carries. */
    private void sendModel() {
        Object object = model.modelObj;
        if (object instanceof Feed) {
            sendRequestForFeed((Feed) object, false, false);
        } else if (object instanceof AdvancedTask) {
            sendRequestForTask((AdvancedTask) object);
        } else if (object instanceof Comment) {
            Comment comment = (Comment) object;
            if (model.colleagueIds != null)
                sendRequestForAddCoworker(model.colleagueIds, comment, FeedsCache.getMasterFeedsList().get(model.feedId));
            else if (comment.parentID != null && !comment.parentID.equals("-1") && !comment.parentID.isEmpty())
                sendRequestForCommentReply(comment, model.feedId, null);
            else
                sendRequestForComment(comment, model.feedId);
        } else {
            finish();
        }
    }

    private static String uploadedIds(List<Attachment> attachments) {
        JSONArray ids = new JSONArray();
        for (Attachment attachment : attachments) {
            if (attachment.status == 1 && attachment.id != null)
                ids.put(attachment.id);
        }
        return ids.toString();
    }

    private static ICacheModifiedListener screen() {
        BaseActivity screen = BaseActivity.baseIntsance != null ? BaseActivity.baseIntsance.get() : null;
        return screen instanceof ICacheModifiedListener ? (ICacheModifiedListener) screen : null;
    }

    /** Sends once; the model then leaves the queue. */
    private boolean claimSend() {
        if (sent)
            return false;
        sent = true;
        return true;
    }

    private void finish() {
        if (model != null)
            MAUploadModelQManager.getInstance().removeModelFromQueue(model);
    }

    /**
     * A post or an idea; a feed of another kind (team post, poll, question) is left unsent, as its
     * request needs the settings of the screen that wrote it.
     */
    public void sendRequestForFeed(Feed feed, boolean isAdvanceTask, boolean isTracker) {
        if (!claimSend())
            return;
        String files = uploadedIds(feed.attachments);
        if (feed.ideaTitle != null && !feed.ideaTitle.isEmpty()) {
            RequestUtility.sendIdeaRequest(files, Utility.encodeChars(feed.feedMessage), feed.ideaTitle, "false", feed.id,
                    screen(), feed.ideaCampId, feed.convId);
        } else if ("FAV".equals(feed.feedType)) {
            RequestUtility.sendFeedRequest(files, feed.feedMessage, feed.id, feed.gifList.isEmpty() ? "" : feed.gifList.get(0), "", screen());
        } else {
            Log.w(TAG, "feed of type " + feed.feedType + " not sent");
        }
        finish();
    }

    public void sendRequestForComment(Comment comment, String feedId) {
        if (!claimSend())
            return;
        RequestUtility.sendFeedCommentRequest(uploadedIds(comment.attachments), comment.fullMessage, feedId, comment, screen(),
                comment.msgContentType, -1);
        finish();
    }

    public void sendRequestForCommentReply(Comment comment, String feedId, Comment parentComment) {
        if (!claimSend())
            return;
        RequestUtility.sendReplyOnCommentRequest(comment.fullMessage, feedId, comment, parentComment, screen(),
                comment.msgContentType, uploadedIds(comment.attachments));
        finish();
    }

    public void sendRequestForAddCoworker(String colleagueIds, Comment comment, Feed feed) {
        if (!claimSend())
            return;
        RequestUtility.sendAddCoworkerRequest(uploadedIds(comment.attachments), colleagueIds, comment.fullMessage, feed, comment, screen());
        finish();
    }

    public void sendRequestForTask(AdvancedTask task) {
        if (!claimSend())
            return;
        RequestUtility.sendCreateTaskRequest(task, screen(), uploadedIds(task.attachments), Cache.selectedHashTagsForCompose.keySet().toString());
        finish();
    }
}
