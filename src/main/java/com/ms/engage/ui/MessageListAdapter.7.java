package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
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
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.WaveFormView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener,IFileUploadListener, ImageAvailableNotifier, com.google.android.exoplayer2.Player.EventListener, IHttpListener{
    protected static final String TAG = MessageListAdapter.class.getSimpleName();

    /**
     * A Vector's methods are synchronized. It starts with capacity 1 and grows by 100 slots each
     * time it fills.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    protected MConversation chat;

    protected Handler handler;
    protected Activity activity;
    protected Context context;
    protected IFileUploadListener fileUploadListener;
    protected IFileDownloadListener fileDownloadListener;
    private SoftReference<ImageAvailableNotifier> notifierRef;
    private SoftReference<CustomImageView> imagePreviewRef;

    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;

    ArrayList<EngageMMessage> selectedMessages;

    private void setTimeText(View div, long time){
        ((TextView)div.findViewById(R.id.time_txt)).setText(TimeUtility.formatMessegeTime(time));
    }
    private void setSenderName (View div, EngageMMessage msg){
        // The sender line is shown only in group chats. It is hidden when chat is null or
        // one-to-one.
        if( chat == null || chat.isGroup == false ) {
            div.findViewById(R.id.sender_name_txt).setVisibility(View.GONE);
            return;
        }
        TextView senderNameTextView = (TextView)div.findViewById(R.id.sender_name_txt);
        senderNameTextView.setVisibility(View.VISIBLE);
        int color;
        // containsKey is checked first because unboxing a missing Integer from get would throw a
        // NullPointerException.
        if( MAConversationCache.getInstance().colorTable.containsKey(msg.sender)) {
            color = MAConversationCache.getInstance().colorTable.get(msg.sender);
        }else {
            color  = context.getResources().getColor( R.color.blue_about);
        }
        senderNameTextView.setTextColor(color);

        String name;
        if( msg.sender != null && msg.sender.equals(Engage.felixId) ) {
            name = context.getString(R.string.you_txt);
            // Overrides the table colour above: your own messages use the regular text colour.
            senderNameTextView.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
        } else {
            if( msg.fromUserName.length() > 0 ) {
                // Shows only the first word. For example, "Ada Lovelace" becomes "Ada", and a name
                // with no space is shown whole.
                int to = msg.fromUserName.indexOf(" ");
                name = msg.fromUserName;
                if( to != -1 ) name = name.substring(0,to);
            } else {
                name = context.getResources().getString(android.R.string.unknownName);;
            }
        }
        senderNameTextView.setText(name);
    }
    private void setFileInfo( EngageMMessage msg , View convertView){
        try {
            // Video, image and audio attachments hide the generic file row.
            if ((msg.mfile.contentType != null && msg.mfile.contentType.startsWith("video")) || (msg.mfile.contentType != null && msg.mfile.contentType.startsWith("image")) || (msg.mfile.contentType != null && msg.mfile.contentType.startsWith("audio"))) {
                convertView.findViewById(R.id.file_layout).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.file_name_txt).setVisibility(View.VISIBLE);

                String sizeString = FileUtility.getFileSize(msg.mfile.size);
                ((TextView) convertView.findViewById(R.id.file_name_txt)).setText(msg.mfile.name);
                // The size is shown in parentheses only when FileUtility can format it.
                if (sizeString != null) {
                    ((TextView) convertView.findViewById(R.id.file_size_txt)).setText("(" + sizeString + ")");
                    convertView.findViewById(R.id.file_size_txt).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.file_size_txt).setVisibility(View.GONE);
                }
            }
        }catch(Exception e){}
    }

    public boolean isDownloadMapEmpty() {

        // This implementation always reports true.
        return true;
    }

    protected DownloadTransaction getDownloadFileTransaction(EngageMMessage messageObj, SoftReference<CustomImageView> imagePreviewRef, boolean showProgressBar) {
        String[] downloadPaths = new String[]{sdcard_docs_temp_path, sdcard_docs_downloaded_path};
        boolean[] boolValues = new boolean[]{false, false, true, false,showProgressBar};
        // Keep this order. Download callbacks read the message back from index 0, and slot 1
        // carries the preview reference.
        Object[] argumentList = new Object[2];
        argumentList[0] = messageObj;
        argumentList[1] = imagePreviewRef;
        return new DownloadTransaction(284, downloadPaths, fileDownloadListener, argumentList, boolValues);
    }
    MediaPlayer mediaPlayer;

    /**
     * Starts playing a downloaded audio message. It records the message, row view and index that
     * the waveform and stop logic use later.
     */
    private void startAudioPlayback(View div, EngageMMessage message, int index){

        playingMessage = message;
        audioItemView = div;
        waveFormView = (WaveFormView) audioItemView.findViewById(R.id.waveView);
        waveFormView.setVisibility(View.VISIBLE);

        attachmentPreview = (CustomImageView) audioItemView.findViewById(R.id.attachment_preview);
        waveFormView.setVisibility(View.VISIBLE);
        attachmentPreview.setVisibility(View.GONE);


        playButton = (ImageView)audioItemView.findViewById(R.id.audio_play_btn);

        audioIndex = index;
        try {

            File file = new File(FileUtility.dycripFile(new File(message.mfile.localStorageDownloadedPath),
                    context));
            file.exists();
                Uri uri = Build.VERSION.SDK_INT > 23 ? com.ms.engage.utils.Utility.getFileProvider(context, file) : Uri
                        .fromFile(file);
                // Stops the waveform sampling of any earlier playback before a new player is
                // created.
                if (progressTimer != null) {
                    progressTimer.purge();
                    progressTimer.cancel();
                }
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    // Only one MediaPlayer is kept. The previous one is released before it is
                    // replaced.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.seekTo(playingMessage.playtime);
                        link(mp);
                    }


                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stopAudioPlay(false);
                    }
                });


        }catch (IOException exp){
            exp.printStackTrace();
        }

    }

    @Override
    public void ImageAvailableFor(ModelDataHolder modelDataHolder, Drawable drawable1) {
        if (modelDataHolder == null) {
            return;
        }

        EngageUser colleagueObj = null;
        MConversation chatObj = null;
        if (modelDataHolder.type == -1) {
            if (MAColleaguesCache.getInstance().colleaguesList != null && MAColleaguesCache.getInstance().colleaguesList.size() > 0 && modelDataHolder.id != null) {
                colleagueObj = MAColleaguesCache.getInstance().getColleague(modelDataHolder.id);
                if (colleagueObj == null)
                    return;
                colleagueObj.profileImage = drawable1;
                if (colleagueObj.id.equals(Engage.felixId) && Engage.myUser != null) {
                    Engage.myUser.profileImage = drawable1;
                }
            } else {
                if (modelDataHolder.otherAssociatedId == null) {
                    return;
                }
                chatObj = MAConversationCache.getInstance().master.get(modelDataHolder.otherAssociatedId);
                if (chatObj == null || chatObj.isGroup) {
                    return;
                }
                ((SingleUserConversation) chatObj).profileImage = drawable1;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void ImageAvailableFor(ModelDataHolder modelDataHolder, String url) {
        if (modelDataHolder == null) {
            return;
        }

        if (modelDataHolder.type == -100) {
            MFile docsObj = (MFile) DocsCache.masterDocsList.get(modelDataHolder.id);

            if (docsObj != null && url != null) {

                Bitmap bp = FileUtility.decodeFile(url, ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);

                if (bp != null) {
                    // Rescale the Bitmap object
                    Bitmap scaledBitmap = FileUtility.createScaledBitmap(bp, ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);

                    docsObj.previewImage = new BitmapDrawable(context.getResources(), scaledBitmap);

                    // Clear the memory
                    bp.recycle();

                    notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void OnDownloadFailure(String errorCode) {
        Log.d(TAG, "OnDownloadFailure() BEGIN");
        // Only error codes "1003" and "3" post a message to the handler. Every failure still
        // triggers a redraw.
        if(errorCode.equals("1003")){
            Message msg = handler.obtainMessage(-1, -162, 0,
                    context.getString(R.string.EXP_MALFORMED_URL) );
            handler.sendMessage(msg);
        }else if(errorCode.equalsIgnoreCase("3")){
            Message msg = handler.obtainMessage(-1, -162,0,context.getString(R.string.str_ssl_exception));
            handler.sendMessage(msg);
        }
        requestRedraw();
        Log.d(TAG, "OnDownloadFailure() END");
    }

    @Override
    public void onDownloadStarted(Object task, Object argument) {
        Log.d(TAG, "onDownloadStarted() BEGIN");
        ThreadTask threadTask = (ThreadTask)task;
        // The transaction's extraInfo must be the Object[] built by getDownloadFileTransaction,
        // with the message at index 0.
        Object []objectArray = (Object[])threadTask.threadModel.getTransaction().extraInfo;
        EngageMMessage messageObject = (EngageMMessage) objectArray[0];
        messageObject.mfile.fileDownloadStatus = 1;
        messageObject.viewId = (Integer)argument;
        messageObject.task = threadTask;
        // Stops the list from jumping to the bottom when the redraw below changes the data.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        requestRedraw();

        Log.d(TAG, "onDownloadStarted() END");
    }

    @Override
    public void OnDownloadSuccess() {
        Log.d(TAG, "OnDownloadSuccess() BEGIN");
        requestRedraw();

        Log.d(TAG, "OnDownloadSuccess() END");
    }

    @Override
    public void OnDownloadCancel() {
        Log.d(TAG, "OnDownloadCancel() BEGIN");
        requestRedraw();
        Log.d(TAG, "OnDownloadCancel() END");
    }

    @Override
    public void OnUploadSuccess(Object taskobj) {
        Log.d(TAG, "OnUploadSuccess(): BEGIN");
        Log.d(TAG, "OnUploadSuccess(): END");

    }

    @Override
    public void OnUploadFailure(String error) {
        Log.d(TAG, "OnUploadFailure(): BEGIN");
        requestRedraw();
        Log.d(TAG, "OnUploadFailure(): END");
    }

    @Override
    public void OnUploadCancel() {
        Log.d(TAG, "OnUploadCancel(): BEGIN");
        requestRedraw();
        Log.d(TAG, "OnUploadCancel(): END");
    }

    @Override
    public void OnUploadStarted(Object task, Object argument) {
        ThreadTask threadTask = (ThreadTask) task;
        // Unlike downloads, the upload transaction's extraInfo is the message itself, not an
        // array.
        Object objectArray = threadTask.threadModel.getTransaction().extraInfo;
        EngageMMessage messageObj = (EngageMMessage)objectArray;
        messageObj.mfile.fileUploadStatus = 1;
        messageObj.viewId = (Integer) argument;
        messageObj.task = threadTask;
        requestRedraw();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public EngageMMessage getItem(int arg0) {
        // Every element in messageList must be an EngageMMessage, or this cast throws.
        return (EngageMMessage) messageList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids shift when messages are inserted or removed.
        return arg0;
    }

    ImageView playButton;
    CustomImageView attachmentPreview;
    EngageMMessage playingMessage;
    int audioIndex;
    Timer progressTimer;

    private WaveFormView waveFormView;
    private View audioItemView;
    public void link(MediaPlayer player) {

        Visualizer visualizer = new Visualizer(player.getAudioSessionId());
        visualizer.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
        // A Visualizer accepts a new capture size only while disabled, so it is switched off,
        // resized to the smallest size the device allows, and only then enabled again.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        visualizer.setEnabled(true);
        progressTimer = new Timer();
        // Samples every 100 ms, starting at once. The timer runs on its own thread, so each value
        // is handed to amplitudeHandler as a Message instead of being drawn here.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                int waveformSize = Visualizer.getMaxCaptureRate();
                byte[] mBytes = new byte[waveformSize];

                visualizer.getFft(mBytes);
                // Amplitude is the length of the vector formed by FFT bytes 0 and 3. For example,
                // bytes 3 and 4 give sqrt(9 + 16) = 5, which is sent on as 750 after the ×150
                // scale.
                double magnitude = (Math.pow(mBytes[0], 2) + Math.pow(mBytes[3], 2));
                float amp =(float) Math.sqrt(magnitude);
                Message msg= new Message();
                msg.obj = amp*150;
                amplitudeHandler.sendMessage(msg);
            }
        }, 0, 100);
    }

    /**
     * Handles a tap on an attachment. The view must be an ImageView or LinearLayout tagged with
     * its EngageMMessage, and the activity must be an MAComposeScreen. Depending on storage and
     * type, it opens a viewer, toggles playback or queues a download.
     */
    protected void handleDownloadFlow(View div) {
        if ((div instanceof ImageView || div instanceof LinearLayout) && div.getTag() != null && div.getTag() instanceof EngageMMessage) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            if (null != listView){
                MAComposeScreen composeFragment = (MAComposeScreen) activity;
                composeFragment.index = listView.getFirstVisiblePosition();
            }
            EngageMMessage messageObj = (EngageMMessage) div.getTag();
            if (Utility.isBoxStorageEnabled(context)) {
                if (messageObj.mfile != null) {
                    Intent intent = new Intent(context, MAWebView.class);
                    StringBuilder stUrl = new StringBuilder();
                    stUrl.append("https://").append(Engage.domain).append(".").append(Engage.url).append("/mobile/files/box_viewer?file_id=");
                    stUrl.append(((MModel) messageObj.mfile).id);
                    intent.putExtra("url", stUrl.toString());
                    intent.putExtra("title", messageObj.mfile.name);
                    if (BaseActivity.baseIntsance!=null && BaseActivity.baseIntsance.get()!=null)
                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else{
                    MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), 1);
                }
            }else {
                if (Utility.canStream(messageObj.mfile)) {
                    String url = messageObj.mfile.docPreviewUrl;
                    if (url == null || url.length() == 0) {
                        messageObj.isVideoConversionShow = true;
                    } else {
                        resetAllAudioFlag();
                        lastPosition = 2;
                        Log.e("play start", "set");
                        messageObj.isPlaying = 1;
                    }
                } else {
                    // Reuses the shared cache entry for this file id, or registers the message's
                    // own file, so later lookups by id find it.
                    MFile docsObj = (MFile) DocsCache.masterDocsList.get(((MModel) messageObj.mfile).id);
                    if (docsObj == null) {
                        docsObj = messageObj.mfile;
                        DocsCache.masterDocsList.put(docsObj.id, docsObj);
                    }
                    if (docsObj.contentType.startsWith("image") && docsObj.localStorageViewPath != null && docsObj.localStorageViewPath.length() > 0 && docsObj.isDownloaded) {
                        if (BaseActivity.baseIntsance!=null && BaseActivity.baseIntsance.get()!=null)
                            BaseActivity.baseIntsance.get().isActivityPerformed = true;
                        FileUtility.openAttachmentWithFileFormat(docsObj.localStorageViewPath, FileUtility.getExtentionOfFile(docsObj.name), context, 0, null, docsObj.contentType);
                    } else {
                        if (docsObj.contentType != null && docsObj.contentType.contains("audio")) {
                            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                            // An audio file with no local copy is queued for download and returns
                            // without a redraw. The download callbacks call requestRedraw.
                            if (docsObj.localStorageDownloadedPath == null || docsObj.localStorageDownloadedPath.isEmpty()) {
                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                DownloadTransaction transaction = getDownloadFileTransaction(messageObj, null, false);
                                TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                return;
                            }
                            // isPlaying 1 means playing. Tapping again saves the current position
                            // into playtime, marks the message 2 and stops playback. onPrepared
                            // later seeks back to playtime.
                            if (messageObj.isPlaying == 1) {

                                int playTime = 0;
                                if (mediaPlayer != null) {
                                    playTime = mediaPlayer.getCurrentPosition();
                                }
                                resetAllAudioFlag();
                                messageObj.isPlaying = 2;
                                messageObj.playtime = playTime;
                                stopAudioPlay(true);

                            } else {
                                // A message in state 2 keeps the other messages' flags. Any other
                                // state clears them first, so only one message is marked as
                                // playing.
                                if (messageObj.isPlaying != 2) {
                                    resetAllAudioFlag();
                                }
                                messageObj.isPlaying = 1;
                            }
                        } else {
                            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                BaseActivity.baseIntsance.get().isActivityPerformed = true;
                            DownloadTransaction transaction = getDownloadFileTransaction(messageObj, null, false);
                            TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                            return;
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }
    }
    Rect visibleRect;
    int lastPosition;


    protected void handleUploadCancelFlow(View div) {
        if (div.getTag() != null && div.getTag() instanceof EngageMMessage) {

            EngageMMessage msgObj = (EngageMMessage) div.getTag();
            TransactionQManager.getInstance().removeMessage(msgObj);

        }
    }

    protected void handleDownloadCancelFlow(View div) {
        if (div.getTag() != null && div.getTag() instanceof EngageMMessage) {

            EngageMMessage msgObj = (EngageMMessage) div.getTag();
            TransactionQManager.getInstance().removeDownloadMessage(msgObj);


        }
    }
    public void clean() {
    }

    ListView listView;

    public IFileUploadListener getAdapterContext(){
        return fileUploadListener;
    }

    /*
     * List enabling the Messages to be Deleted in Bulk.
     */
    public void addToBeDeleteMessage(EngageMMessage msgObj) {
        selectedMessages.add(msgObj);
    }

    public void clearToBeDeleteMessage() {
        selectedMessages.clear();
    }

    public ArrayList<EngageMMessage> getToBeDeleteMessage() {
        return selectedMessages;
    }

    public View currentView;
    EngageMMessage currentMessage;
    private DataSource.Factory dataSourceFactory;
    private static SimpleExoPlayer player;

    private LayoutTransition layoutTransition;


    @Override
    public MResponse gotResponse(HashMap map) {
        if(map.containsKey("200")) {
            String responsCode = "" + map.get("response_code");
            Log.d("Streaming got response","Response from server--"+responsCode);
            String status = FileUtility.getStatus(responsCode);
            Log.d("StreamingViewOld", "info " + responsCode);
            // A status of "304" only reads the info value and starts no playback.
            if (status.equals("304")) {
                FileUtility.getJSONValue(responsCode, "info");
            } else {
                String url = "" + map.get("200");

                if (url != null && url.length() != 0) {
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    SimpleExoPlayerView playerView = currentView.findViewById(R.id.player_view);
                    // Preparation is posted to the player view. currentView is read again inside
                    // the runnable because it may change, or become null, before it runs.
                    playerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentView!=null) {
                                SimpleExoPlayerView playerView = currentView.findViewById(R.id.player_view);
                                preparePlayer(playerView, url, currentMessage, true, currentView, true);
                            }
                        }
                    });
                } else {
                    // With no stream URL, the message goes back to state 0 so it no longer shows
                    // as playing.
                    if (currentMessage != null)
                        currentMessage.isPlaying = 0;
                    notifyDataSetChanged();
                }
            }
        }
        return null;
    }
}
