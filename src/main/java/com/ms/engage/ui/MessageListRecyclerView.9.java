package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.runnable.DownloadFileRunnable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Adapter for chat messages. It also receives file download and upload progress and image-ready
 * callbacks, and each of these refreshes the visible bubbles.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
    protected static final String TAG;
    protected Context context;
    protected Activity activity;
    protected Handler handler;
    protected IFileDownloadListener fileDownloadListener;
    /**
     * Vector starts with capacity 1 and grows by 100 elements at a time.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    protected MConversation chat;
    EmptyRecyclerView recyclerView;
    private boolean headerbarShown = false;
    private boolean audioFlag = false;
    private ArrayList<EngageMMessage> pendingDeleteMessages;
    private LinearLayoutManager layoutManager;
    private LayoutInflater inflater;
    int fallbackStage;
    private MediaPlayer mediaPlayer;
    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    private boolean ackHolderBound;

    /**
     * Used as both the width and the height limit for attachment thumbnails.
     */
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;

    public class ChatHeaderItemHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView headerText;

        public ChatHeaderItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headerText = (TextView) itemView.findViewById(R.id.old_chat_message_id);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(headerText);
        }
    }


    public class SystemItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        RelativeLayout infoLayout;
        TextView timeText;
        TextView messageText;
        CheckBox checkBox;

        public SystemItemHolder(View itemView) {
            super(itemView);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.chat_system_msg_info_main);
            timeText = (TextView) itemView.findViewById(R.id.time_txt);
            messageText = (TextView) itemView.findViewById(R.id.system_msg_txt);
            checkBox = (CheckBox) itemView.findViewById(R.id.system_check);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            rootView = itemView;
        }
    }

    @Override
    public void onDownloadStarted(Object task, Object POSITION) {
        Log.d(TAG, "onDownloadStarted() BEGIN");

        ThreadTask taskThread = (ThreadTask) task;
        // Download transactions carry an Object[] as extraInfo with the message at index 0, as
        // built in getDownloadFileTransaction; upload transactions carry the message itself (see
        // OnUploadStarted).
        EngageMMessage mMsg = (EngageMMessage) ((Object[]) taskThread.threadModel.getTransaction().extraInfo)[0];
        mMsg.mfile.fileDownloadStatus = 1;
        // POSITION must be a boxed Integer; any other type makes this cast throw
        // ClassCastException.
        mMsg.viewId = (int) POSITION;
        mMsg.task = taskThread;
        handleCancelUI();
        Log.d(TAG, "onDownloadStarted() END");
    }

    @Override
    public void onFileOpened() {

    }

    @Override
    public void OnDownloadFailure(String message) {
        Log.d(TAG, "OnDownloadFailure() BEGIN");

        // Only the "1003" code posts the malformed-URL error. Every outcome still resets the
        // cancel UI. message must not be null.
        if (message.equals("1003")) {
            Message msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
            handler.sendMessage(msg);
        }
        handleCancelUI();

        Log.d(TAG, "OnDownloadFailure() END");
    }

    @Override
    public void OnDownloadCancel() {
        Log.d(TAG, "OnDownloadCancel() BEGIN");
        handleCancelUI();
        Log.d(TAG, "OnDownloadCancel() END");
    }

    @Override
    public void OnDownloadSuccess() {
        Log.d(TAG, "OnDownloadSuccess() BEGIN");
        handleCancelUI();

        Log.d(TAG, "OnDownloadSuccess() END");
    }

    @Override
    public void OnUploadCancel() {
        Log.d(TAG, "OnUploadCancel(): BEGIN");
        handleCancelUI();
        Log.d(TAG, "OnUploadCancel(): END");
    }

    @Override
    public void OnUploadFailure(String message) {
        Log.d(TAG, "OnUploadFailure(): BEGIN");
        handleCancelUI();
        Log.d(TAG, "OnUploadFailure(): END");
    }

    @Override
    public void OnUploadStarted(Object task, Object POSITION) {
        ThreadTask taskThread = (ThreadTask) task;
        // Unlike downloads, the upload transaction's extraInfo is the EngageMMessage itself, not
        // an array.
        EngageMMessage mMsg = (EngageMMessage) taskThread.threadModel.getTransaction().extraInfo;
        int ViewId = (int) POSITION;
        mMsg.mfile.fileUploadStatus = 1;
        mMsg.viewId = ViewId;
        mMsg.task = taskThread;
        handleCancelUI();
    }

    @Override
    public void OnUploadSuccess(Object task) {

        Log.d(TAG, "OnUploadSuccess(): BEGIN");
        Log.d(TAG, "OnUploadSuccess(): END");
    }

    @Override
    public void ImageAvailableFor(ModelDataHolder mdataholder, Drawable pic) {
        if (mdataholder == null) return;
        switch (mdataholder.type) {
            // colleague profile picture
            case -1: {
                // With no colleague list or no id, the picture is stored on the one-to-one
                // conversation keyed by otherAssociatedId. Group or unknown conversations are
                // skipped without a refresh.
                if (MAColleaguesCache.getInstance().colleaguesList == null || MAColleaguesCache.getInstance().colleaguesList.size() <= 0 || mdataholder.id == null) {
                    if (mdataholder.otherAssociatedId == null) break;
                    MConversation conversation = MAConversationCache.getInstance().master.get(mdataholder.otherAssociatedId);
                    if (conversation != null && !conversation.isGroup) {
                        ((SingleUserConversation) conversation).profileImage = pic;
                    } else break;
                } else {
                    EngageUser user = MAColleaguesCache.getInstance().getColleague(mdataholder.id);
                    if (user == null) break;
                    user.profileImage = pic;
                    // When the colleague is the signed-in user, Engage.myUser gets the same
                    // picture.
                    if (user.id.equals(Engage.felixId) && Engage.myUser != null)
                        Engage.myUser.profileImage = pic;
                }
                // Reached only after a picture was stored.
                notifyDataSetChangedSafely();
                break;
            }
        }
    }

    @Override
    public void ImageAvailableFor(ModelDataHolder mdataholder, String filepath) {
        if (mdataholder == null) return;
        switch (mdataholder.type) {
            // attachment thumbnail
            case -100: {
                MFile mFile = (MFile) (DocsCache.masterDocsList.get(mdataholder.id));

                if (mFile == null || filepath == null) break;
                // ATTACHMENT_IMAGE_MAX_WIDTH bounds both width and height.
                Bitmap bitmap = FileUtility.decodeFile(filepath, ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);
                // A failed decode returns without storing a preview or refreshing.
                if (bitmap == null) return;

                Bitmap scaledBitmap = FileUtility.createScaledBitmap(bitmap, ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);

                mFile.previewImage = new BitmapDrawable(context.getResources(), scaledBitmap);
                // The drawable holds scaledBitmap. The decoded bitmap is recycled after that.
                bitmap.recycle();
                notifyDataSetChangedSafely();
                break;
            }
        }
    }

    // position 0 is the header row when it is shown
    public EngageMMessage getItem(int position) {
        // With the header shown, adapter positions are one ahead of list indexes: position 3 reads
        // messageList index 2. Position 0 would read index -1 and throw, so check getItemViewType
        // first.
        if (headerbarShown)
            return (EngageMMessage) messageList.get(position - 1);
        return (EngageMMessage) messageList.get(position);
    }

    public EngageMMessage getLastItem() {
        // Throws when messageList is empty.
        return (EngageMMessage) messageList.get(messageList.size() - 1);
    }

    @Override
    public int getItemCount() {
        // The header row adds one to the count, e.g. 10 messages give 11 rows.
        return headerbarShown ? messageList.size() + 1 : messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (headerbarShown && position == 0) {
            // 19 is the header view type, which onCreateViewHolder inflates as the load-earlier
            // layout.
            return 19;
        } else {
            // messages without a bubble type are shown as right chat bubbles
            return getItem(position).bubbleUIFileType != 0 ? getItem(position).bubbleUIFileType : 7;
        }
    }

    protected void handleDownloadFlow(View v) {
        // Only image, linear-layout or waveform views tagged with an EngageMMessage are handled.
        // Any other tap does nothing.
        if ((v instanceof ImageView || v instanceof LinearLayout || v instanceof WaveFormView) && v.getTag() != null && v.getTag() instanceof EngageMMessage) {

            // The first visible position is stored on the compose screen before navigating, and
            // activity must be an MAComposeScreen. This runs only when recyclerView is set.
            if (recyclerView != null) {
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                ((MAComposeScreen) activity).index = layoutManager.findFirstVisibleItemPosition();
            }

            EngageMMessage mMessage = (EngageMMessage) v.getTag();
            // With Box storage enabled, every tapped file opens in the web viewer and the local
            // download path is skipped.
            if (Utility.isBoxStorageEnabled(context)) {
                if (mMessage.mfile != null) {
                    Intent viewIntent = new Intent(context, MAWebView.class);
                    viewIntent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id=" + ((MModel) mMessage.mfile).id);
                    viewIntent.putExtra("title", mMessage.mfile.name);
                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                    // NEW_TASK lets the start succeed even when context is not an Activity.
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewIntent);

                } else
                    MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);

            } else {
                if (!Utility.canStream(mMessage.mfile)) {
                    // If the file is not cached yet, the message's own file is cached under its id
                    // so later lookups by id find it.
                    MFile mFile = (MFile) DocsCache.masterDocsList.get(((MModel) mMessage.mfile).id);
                    if (mFile == null) {
                        mFile = mMessage.mfile;
                        DocsCache.masterDocsList.put(mFile.id, mFile);
                    }
                    // A downloaded image with a local view path opens locally. If the in-app
                    // viewer returns false, the format-based opener is used.
                    if (mFile.contentType.startsWith("image") && mFile.localStorageViewPath != null && mFile.localStorageViewPath.length() > 0 && mFile.isDownloaded) {
                        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                            BaseActivity.baseIntsance.get().isActivityPerformed = true;
                        if (PermissionUtil.checkStoragePermission(context)) {
                            if (!(DownloadFileRunnable.openInAppFileViewer(new File(mFile.localStorageViewPath), false, context, mFile, false))) {
                                FileUtility.openAttachmentWithFileFormat(mFile.localStorageViewPath, FileUtility.getExtentionOfFile(mFile.name), context, 0, null, mFile.contentType);
                            }
                        } else {
                            PermissionUtil.askStorageStatePermission((BaseActivity) context);
                        }
                        return;
                    } else if (mFile.contentType == null || !mFile.contentType.contains("audio")) {
                        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                            BaseActivity.baseIntsance.get().isActivityPerformed = true;
                        if (PermissionUtil.checkStoragePermission(context)) {

                            DownloadTransaction downTrasaction = getDownloadFileTransaction(mMessage, null, false);
                            TransactionQManager.getInstance().addDownloadAttToQueue(downTrasaction, chat);
                        } else {
                            PermissionUtil.askStorageStatePermission((BaseActivity) context);
                        }
                        return;
                    } else {
                        int _isPlaying = 0;
                        // Audio that has no downloaded path is queued for download instead of
                        // played.
                        if (mFile.localStorageDownloadedPath == null || mFile.localStorageDownloadedPath.isEmpty()) {
                            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                BaseActivity.baseIntsance.get().isActivityPerformed = true;
                            if (PermissionUtil.checkStoragePermission(context)) {
                                DownloadTransaction downTrasaction = getDownloadFileTransaction(mMessage, null, false);
                                TransactionQManager.getInstance().addDownloadAttToQueue(downTrasaction, chat);
                            } else {
                                PermissionUtil.askStorageStatePermission((BaseActivity) context);
                            }
                            return;
                        } else {
                            _isPlaying = mMessage.isPlaying;
                            // 1 = playing, 2 = stopped
                            if (_isPlaying == 1) {
                                if (mediaPlayer != null) {
                                    // _isPlaying is reused here to hold the player position in
                                    // milliseconds. It is saved to playtime, or 0 when there is no
                                    // player.
                                    _isPlaying = mediaPlayer.getCurrentPosition();
                                } else
                                    _isPlaying = 0;

                                if (audioFlag)
                                    resetVideoAudioFlag();
                                else
                                    resetAllAudioFlag();
                                // 2 marks the bubble stopped; playtime keeps where to resume.
                                mMessage.isPlaying = 2;
                                mMessage.playtime = _isPlaying;
                                stopAudioPlay(true);
                            } else {
                                if (_isPlaying == 2) {
                                    if (audioFlag)
                                        resetVideoAudioFlag();
                                    else
                                        resetAllAudioFlag();
                                }

                                if (!audioFlag)
                                    resetAllAudioFlag();
                                else
                                    resetVideoAudioFlag();
                                // Any state other than 1 starts playback on this tap.
                                mMessage.isPlaying = 1;
                            }
                        }
                    }
                } else if (mMessage.mfile.docPreviewUrl != null && mMessage.mfile.docPreviewUrl.length() != 0) {
                    int _isPlaying = mMessage.isPlaying;
                    boolean status = _isPlaying == 1;
                    // Streamable media with a preview URL toggles play state here. With audioFlag
                    // set, a non-playing bubble becomes 0 instead of 1.
                    fallbackStage = 2;
                    if (audioFlag)
                        resetVideoAudioFlag();
                    else
                        resetAllAudioFlag();
                    if (status)
                        mMessage.isPlaying = 2;
                    else {
                        if (audioFlag)
                            mMessage.isPlaying = 0;
                        else
                            mMessage.isPlaying = 1;
                    }
                } else {
                    // Streamable media without a preview URL only raises the conversion indicator.
                    mMessage.isVideoConversionShow = true;
                }
                // This refresh runs only for branches that did not return above: audio toggles and
                // streamable media.
                notifyDataSetChangedSafely();
            }
        }
    }

    protected void handleUploadCancelFlow(View v) {
        if (v.getTag() != null && v.getTag() instanceof EngageMMessage) {
            EngageMMessage mMessage = (EngageMMessage) v.getTag();
            // The cancel acts on the message in the view's tag. Untagged views are ignored.
            TransactionQManager.getInstance().removeMessage(mMessage);
        }
    }

    protected void handleDownloadCancelFlow(View v) {
        if (v.getTag() != null && v.getTag() instanceof EngageMMessage) {
            EngageMMessage mMessage = (EngageMMessage) v.getTag();

            TransactionQManager.getInstance().removeDownloadMessage(mMessage);
        }
    }

    public void activeReplayBtn(int pos) {
        // ackHolderBound is read when the row rebinds, so it is set before notifyItemChanged.
        ackHolderBound = false;
        notifyItemChanged(pos);
    }

    public void disableReplayBtn(int pos) {
        ackHolderBound = true;
        notifyItemChanged(pos);
    }

    public void addToBeDeleteMessage(EngageMMessage mMessage) {
        pendingDeleteMessages.add(mMessage);
    }

    public void clearToBeDeleteMessage() {
        pendingDeleteMessages.clear();
    }

    /**
     * Returns the field itself, so callers share the list, and clearToBeDeleteMessage empties it
     * for them too.
     */
    public ArrayList<EngageMMessage> getToBeDeleteMessage() {
        return pendingDeleteMessages;
    }

    public boolean getHeaderbar() {
        return headerbarShown;
    }

    public void notifyListItemChanged(EngageMMessage mMessage) {
        Log.d("MessageListRecyclerView", "notifyListItemChanged:BEGIN");

        // Only visible holders are searched, starting at the first completely visible row, so a
        // half-visible top row is not matched and falls through to a full refresh. Matching is by
        // identity of the itemView tag.
        layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

        int firstCompletePos = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastPos   = layoutManager.findLastVisibleItemPosition();

        int pos = -1;
        for(int index = firstCompletePos; index <=lastPos; index++) {



            RecyclerView.ViewHolder holder =  recyclerView.findViewHolderForAdapterPosition(index);

            if(holder==null){
                continue;
            }
            EngageMMessage bindMessage = (EngageMMessage) holder.itemView.getTag();
            // If several holders carry the same message, the last visible one wins.
            if (bindMessage == mMessage) {
                pos = index;
            }
        }

        if(pos != -1) {
            Log.d("MessageListRecyclerView","Pos is===>"+pos);

            int _pos = pos;
            // The change is posted so it is not notified while RecyclerView is laying out. If a
            // layout is still running when the post runs, this update is dropped.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (!(recyclerView.isComputingLayout())) {
                        notifyItemChanged(_pos);
                    }
                }
            });
        }
        else {
            notifyDataSetChangedSafely();
        }

        Log.d("MessageListRecyclerView","notifyListItemChanged:END");
    }

    public void notifyListItemChangedForPlayer() {
        Log.d("MessageListRecyclerView","notifyListItemChanged:BEGIN");

        layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

        int lastPos = layoutManager.findLastVisibleItemPosition();
        int currentPos = layoutManager.findFirstVisibleItemPosition();

        int pos = -1;
        for(int index = currentPos; index <=lastPos; index++) {

            RecyclerView.ViewHolder holder =  recyclerView.findViewHolderForAdapterPosition(index);
            if(holder==null) continue;
            EngageMMessage bindMessage = (EngageMMessage) holder.itemView.getTag();


            // playing audio bubbles (16/15) or any video bubble (18/17)
            if (bindMessage != null && bindMessage.isPlaying == 1
                    && (bindMessage.bubbleUIFileType == 16 || bindMessage.bubbleUIFileType == 15)) {
                pos = index;
            }
            else if(bindMessage != null && (bindMessage.bubbleUIFileType == 18 || bindMessage.bubbleUIFileType == 17))
            {
                // Visible video bubbles are marked stopped whether or not they were playing.
                bindMessage.isPlaying = 2;
                pos = index;
            }

            if(pos != -1) {
                Log.d("MessageListRecyclerView","Pos is===>"+pos);
                stopAudioPlay(false);
                releasePlayer();

                int _pos = pos;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!(recyclerView.isComputingLayout())) {
                            notifyItemChanged(_pos);
                        }
                    }
                });
            }
        }

        Log.d("MessageListRecyclerView","notifyListItemChanged:END");
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Every value getItemViewType can return needs a branch here. Any other type leaves
        // viewHolder null and that null is returned.
        if (viewType == 5) {
            viewHolder = new SystemItemHolder(inflater.inflate(R.layout.chat_system_message_layout, parent, false));
        } else if (viewType == 4) {
            viewHolder = new IntegrationItemHolder(inflater.inflate(R.layout.chat_bubble_integration_layout, parent, false));
        } else if (viewType == 7) {
            viewHolder = new RightChatItemHolder(inflater.inflate(R.layout.right_chat_layout, parent, false));
        } else if (viewType == 6) {
            viewHolder = new LeftChatItemHolder(inflater.inflate(R.layout.left_chat_layout, parent, false));
        } else if (viewType == 8) {
            viewHolder = new AckChatItemHolder(inflater.inflate(R.layout.ack_msg_bubble_layout, parent, false));
        } else if (viewType == 9) {
            viewHolder = new RightImageChatItemHolder(inflater.inflate(R.layout.right_image_layout, parent, false));
        } else if (viewType == 10) {
            viewHolder = new LeftImageChatItemHolder(inflater.inflate(R.layout.left_image_layout, parent, false));
        } else if (viewType == 11) {
            viewHolder = new LeftGifChatItemHolder(inflater.inflate(R.layout.left_gif_layout, parent, false));
        } else if (viewType == 12) {
            viewHolder = new RightGifChatItemHolder(inflater.inflate(R.layout.right_gif_layout, parent, false));
        } else if (viewType == 14) {
            viewHolder = new RightFileChatItemHolder(inflater.inflate(R.layout.right_file_layout, parent, false));
        } else if (viewType == 13) {
            viewHolder = new LeftFileChatItemHolder(inflater.inflate(R.layout.left_file_layout, parent, false));
        } else if (viewType == 16) {
            viewHolder = new RightAudioChatItemHolder(inflater.inflate(R.layout.right_audio_layout, parent, false));
        } else if (viewType == 15) {
            viewHolder = new LeftAudioChatItemHolder(inflater.inflate(R.layout.left_audio_layout, parent, false));
        } else if (viewType == 18) {
            viewHolder = new RightVideoChatItemHolder(inflater.inflate(R.layout.right_video_layout, parent, false));
        } else if (viewType == 17) {
            viewHolder = new LeftVideoChatItemHolder(inflater.inflate(R.layout.left_video_layout, parent, false));
        } else if (viewType == 19) {
            viewHolder = new ChatHeaderItemHolder(inflater.inflate(R.layout.load_earlier_message_layout, parent, false));
        }else if (viewType == 20) {
            viewHolder = new LeftAvcViewHolder(inflater.inflate(R.layout.left_avc_layout, parent, false));
        } else if (viewType == 21) {
            viewHolder = new RightAvcViewHolder(inflater.inflate(R.layout.right_avc_layout, parent, false));
        }
        return viewHolder;
    }

    protected DownloadTransaction getDownloadFileTransaction(EngageMMessage message, SoftReference<CustomImageView> imageSoftReference, boolean isFile) {
        // Paths go temp first, then downloaded. extraInfo is {message, imageSoftReference}, so
        // onDownloadStarted finds the message at index 0. The soft reference lets the image view
        // be collected while the download runs. isFile is always the fifth flag.
        String downloadFilePath[] = {sdcard_docs_temp_path, sdcard_docs_downloaded_path};
        boolean flags[] = {false, false, true, false, isFile};
        Object[] object = {message, imageSoftReference};
        return new DownloadTransaction(284, downloadFilePath,
                fileDownloadListener, object, flags);
    }
}
