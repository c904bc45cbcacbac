package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.exoplyer2.EventLogger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

/**
 * Binds conversation messages to rows and reacts to attachment download/upload results, audio
 * playback and self-deleting message timers.
 */
public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener,
        ImageAvailableNotifier, Player.EventListener,IHttpListener {

    private static SimpleExoPlayer player;
    EngageMMessage playingMessage;
    protected static final String TAG;
    Timer progressTimer;
    public static int timerCounter;
    private EventLogger eventLogger;
    private DefaultTrackSelector trackSelector;
    EngageMMessage currentMessage;
    public View currentView;
    protected Context context;
    /**
     * Starts with capacity 1 and grows in steps of 100.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    private String ackMode = "";
    boolean selectionMode=false;
    ListView listView;
    protected MConversation chat;

    MediaPlayer mediaPlayer;
    int audioIndex;
    CustomImageView attachmentPreview;
    ImageView playButton;


    protected Activity activity;
    private WaveFormView waveFormView;
    private SoftReference<CustomImageView> previewImageRef;
    protected Handler handler;
    protected ICacheModifiedListener cacheListener;
    private SoftReference<ImageAvailableNotifier> notifierRef;
    private LayoutTransition layoutTransition;


    protected String sdcard_docs_downloaded_path;
    ArrayList<EngageMMessage> selectedMessages;

    @Override
    public void onFileHandled(Object object, String fileStatus) {
        Log.d(TAG, "onFileHandled()  BEGIN");
        // The object must be an Object[] with the message at [0] and, optionally, a SoftReference
        // to its preview view at [1].
        Object[] objectArray = (Object[]) object;
        EngageMMessage engageMessage = (EngageMMessage) objectArray[0];

        Log.d(TAG, "onFileHandled() engageMessage: " + engageMessage);

        // Status codes: 2 success, 1/3/1003 failure (stored as 3), 4 cancelled, 5 opened. A null
        // or non-numeric status changes nothing but still redraws.
        if (fileStatus != null) {
            try {
                int fileStatusInt = Integer.parseInt(fileStatus);

                if (fileStatusInt == 2) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
                    engageMessage.mfile.fileDownloadStatus = 2;
                    if (objectArray[1] != null) {
                        SoftReference<CustomImageView> previewImageRef = (SoftReference<CustomImageView>) objectArray[1];
                        // The preview view may already have been collected. It is only updated
                        // while still reachable, and the tag ties the view to this message.
                        if (previewImageRef != null && previewImageRef.get() != null) {
                            CustomImageView attachmentPreview = previewImageRef.get();
                            if (engageMessage.mfile != null) {
                                attachmentPreview.setImageDrawable(engageMessage.mfile.previewImage);
                            }
                            attachmentPreview.setTag(engageMessage);
                        }
                    }

                    if (engageMessage.conv != null) {
                        if (engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
                        }
                    }
                }
                if (fileStatusInt == 3 || fileStatusInt == 1 || fileStatusInt == 1003) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
                    engageMessage.mfile.fileDownloadStatus = 3;

                    if (engageMessage.conv != null) {
                        if (engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        }
                    }

                    // Only 1003 and 3 post an error to the handler. Status 1 fails without a user
                    // message.
                    if (fileStatus.equals("1003")) {
                        Message message = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
                        handler.sendMessage(message);
                    } else if (fileStatus.equalsIgnoreCase("3")) {
                        Message message = handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
                        handler.sendMessage(message);
                    }
                }
                if (fileStatusInt == 4) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
                    engageMessage.mfile.fileDownloadStatus = 4;
                }
                if (fileStatusInt == 5) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as fileOpened");
                    engageMessage.mfile.fileDownloadStatus = 5;
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        requestRedraw();

    }

    @Override
    public void onFileOpened() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // When playback ends the player is released and rows rebind, so the play state resets.
        // READY only hides the loading spinner of the row being played.
        if (playbackState == Player.STATE_ENDED) {
            Log.d("player status change", playbackState + "");
            releasePlayer();
            notifyDataSetChanged();
        } else {
            if (currentView != null) {
                if (playbackState == Player.STATE_READY) {
                    currentView.findViewById(R.ViewIds.progress_bar_play).setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }


    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }


    @Override
    public void onUploadFileHandled(Object object, Object fileStatus) {
        EngageMMessage engageMessage = (EngageMMessage) object;
        Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMessage);
        String fileUploadStatus = (String) fileStatus;
        if (engageMessage != null) {
            // "2" means the upload finished. If the message was already marked failed (3), it
            // stays failed and is only acknowledged, not sent.
            if (fileUploadStatus.equals("2")) {
                Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
                if (engageMessage.mfile.fileUploadStatus == 3) {
                    engageMessage.ackStatus = 1;
                    engageMessage.mfile.fileUploadStatus = 3;
                } else {
                    engageMessage.mfile.fileUploadStatus = 2;
                    engageMessage.dateTime = System.currentTimeMillis();

                    ((MAComposeScreen) activity).sendFBEventForUploadFileSuccess();

                    String replyMode = "";
                    boolean clientAck = false;

                    // Ack types 1, 3 and 5 map to reply modes T, D and R and request a client ack.
                    // Any other nonzero type is marked acked without a reply mode.
                    if (engageMessage.messageAckType == 1) {
                        replyMode = "T";
                        clientAck = true;
                    } else if (engageMessage.messageAckType == 3) {
                        replyMode = "D";
                        clientAck = true;
                    } else if (engageMessage.messageAckType == 5) {
                        replyMode = "R";
                        clientAck = true;
                    }

                    if (engageMessage.messageAckType != 0)
                        engageMessage.haveIAcked = true;

                    byte[] msgBytes = engageMessage.data;
                    // The chat message is sent only when the message has a non-empty body.
                    if (msgBytes != null && msgBytes.length > 0) {
                        String[] chatMessage = {Engage.sessionId, engageMessage.conv.id, Engage.felixId, (engageMessage.conv != null && !engageMessage.conv.isGroup ? "chat" : "groupchat"), engageMessage.id, Engage.myFullName, new String(msgBytes), (clientAck ? "true" : "false"), replyMode, engageMessage.mfile.id};
                        Utility.sendChatMessage(chatMessage, engageMessage, cacheListener);
                    }

                    // While the app is in the background, type 16 messages are also written to the
                    // DB.
                    if (Utility.isAppInBG(context) && engageMessage.type == 16) {
                        Utility.addMessageToDB(engageMessage, (chat).id, context);
                    }
                    if (engageMessage.conv != null) {
                        if (engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");
                        }
                    }
                    notifyDataSetChanged();
                }
            } else {
                // "0" marks a failure and "3" a cancel. Any other non-"2" status keeps the upload
                // status, but still logs a failure and acknowledges the message.
                if (fileUploadStatus.equals("0")) {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
                    engageMessage.mfile.fileUploadStatus = 3;
                }
                if (fileUploadStatus.equals("3")) {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
                    engageMessage.mfile.fileUploadStatus = 4;
                }
                if (engageMessage.conv != null) {
                    if (engageMessage.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                    }
                }
                engageMessage.ackStatus = 1;
                requestRedraw();
            }
        }
    }

    protected void openGifImage(Context context, EngageMMessage message){
        // The message's text is passed as the image URL. The base activity is flagged before the
        // viewer starts.
        Intent intent = ((MAComposeScreen)activity).getGifViewerIntent(this.context);
        intent.putExtra("name", "");
        intent.putExtra("image_url", message.toString());
        intent.putExtra("fromChat",true);
        if(BaseActivity.baseIntsance!=null && BaseActivity.baseIntsance.get()!=null) BaseActivity.baseIntsance.get().isActivityPerformed=true;
        this.context.startActivity(intent);
    }

    public void redirectToWeb(EngageMMessage message) {
        Intent intent = new Intent(context, MAWebView.class);
        String actionUrl = message.integrationMessage.integrationUrl;
        intent.putExtra("url", actionUrl);
        intent.putExtra("title", message.integrationMessage.externalUserName);
        intent.putExtra("isRefresh",false);
        context.startActivity(intent);
        if(BaseActivity.baseIntsance!=null && BaseActivity.baseIntsance.get()!=null) BaseActivity.baseIntsance.get().isActivityPerformed=true;
    }



    /**
     * The player is static and shared by every adapter. It is nulled after release, so repeated
     * calls are harmless.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
        if (currentMessage != null) {
            Log.e("engage message", currentMessage.toString());
            currentMessage.isPlaying = 0;
            currentMessage = null;
        }
    }


    /**
     * Every list entry must be an EngageMMessage. Play position is reset as well as the playing
     * flag.
     */
    protected void resetAllAudioFlag() {
        Log.d("Reset audio flag", "true");
        for (MMessage msg : messageList) {
            EngageMMessage engageMessage = (EngageMMessage) msg;
            engageMessage.isPlaying = 0;
            engageMessage.playtime = 0;
        }
        releasePlayer();
    }

    public void setAckBottomMessage(View viewHolder, EngageMMessage message, View v, int position) {
        String decodedText = Utility.decodeTags(message.toString());
        TextView txtBottom = v.findViewById(R.ViewIds.txt_bottom);
        TextView msg_txt = v.findViewById(R.ViewIds.msg_txt);
        View separator = v.findViewById(R.ViewIds.separator);

        if (message.haveIAcked && message.messageAckType != 0 && !message.sender.equals(Engage.felixId)) {
            msg_txt.setMaxLines(2);
            switch (message.messageAckType) {
                case 3: {
                    txtBottom.setVisibility(View.VISIBLE);
                    txtBottom.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                    adjustBubbleWidth(viewHolder, message, v);
                    if (decodedText != null && decodedText.length() != 0 && message.type != 16) {
                        separator.setVisibility(View.VISIBLE);
                    } else {
                        separator.setVisibility(View.GONE);
                    }
                    break;
                }
                case 1:
                case 2: {
                    txtBottom.setVisibility(View.GONE);
                    // Ack types 1 and 2 hide the footer and let the bubble fill the row width.
                    viewHolder.findViewById(R.ViewIds.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    separator.setVisibility(View.GONE);
                    break;
                }
            }
        } else {
            if (message.messageAckType == 3) {
                txtBottom.setVisibility(View.VISIBLE);
                txtBottom.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                adjustBubbleWidth(viewHolder, message, v);
                msg_txt.setMaxLines(2);
                if (decodedText != null && decodedText.length() != 0 && message.type != 16) {
                    separator.setVisibility(View.VISIBLE);
                } else {
                    separator.setVisibility(View.GONE);
                }
            } else {
                txtBottom.setVisibility(View.GONE);
                msg_txt.setMaxLines(3);
                separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Audio is reset before the list is swapped, so no old message stays marked as playing. The
     * chat must be non-null.
     */
    public void setData(MConversation chat) {
        resetAllAudioFlag();
        releasePlayer();
        this.chat = null;
        this.chat = chat;
        if (messageList == null)
            messageList = new Vector<>();
        messageList.clear();
        messageList.addAll(chat.convers);
        notifyDataSetChanged();
    }

    public void setIsDeleted(boolean isDeleted) {
        this.selectionMode = isDeleted;
    }

    /**
     * keepUnchanged keeps playingMessage's playing flag while all views and players are torn down.
     */
    public void stopAudioPlay(boolean keepUnchanged){
        if(waveFormView !=null) {
            waveFormView.setVisibility(View.INVISIBLE);
            waveFormView =null;
        }
        if(playButton!=null){
            // The right bubble gets white icons with no tint. Other bubbles get grey icons and an
            // orange-tinted wave.
            playButton.setImageResource(audioIndex == R.ViewIds.right_chat_bubble ? R.drawable.play_white : R.drawable.play_grey);
        }
        if(attachmentPreview!=null){
            if(audioIndex == R.ViewIds.right_chat_bubble){
                attachmentPreview.setImageResource(R.drawable.small_wave);
                attachmentPreview.clearColorFilter();
            }else {
                attachmentPreview.setImageResource(R.drawable.small_wave);
                attachmentPreview.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
            }
            attachmentPreview.setVisibility(View.VISIBLE);
            attachmentPreview = null;
        }
        if(mediaPlayer!=null){
            // stop and reset only apply while playing. release always runs, so the player is freed
            // either way.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(progressTimer!=null){
            // A cancelled java.util.Timer cannot schedule again, so a new one is needed for the
            // next playback.
            progressTimer.purge();
            progressTimer.cancel();
        }
        if(!keepUnchanged) {
            if (playingMessage != null) {
                playingMessage.isPlaying = 0;
            }
        }
    }

    public void updateSettings(){
        // Requires chat to be set. Group chats take the team settings, others the private
        // settings.
        ackMode = chat.isGroup?Engage.teamChatSettings:Engage.privateChatSettings;
    }

    private class MessageCountdownTimer extends CountDownTimer {
        TextView textView;
        int timerId;
        EngageMMessage message;
        View view;
        int position = 0;

        public MessageCountdownTimer(long millisInFuture, long countDownInterval, TextView textView, EngageMMessage message,View view,int position) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
            // Ids come from the static counter, so each timer is unique across all adapters.
            // Tagging the view makes this timer its current owner.
            this.timerId = ++timerCounter;
            textView.setTag(this);
            this.message = message;
            this.view = view;
            this.position = position;
        }

        @Override
        public void onTick(long millis) {
            // Only the timer whose id is still tagged on this TextView may write to it. When a
            // recycled row gets a new timer, older timers for that view stop updating it. Example:
            // 125400 ms left gives 125 s, shown as "02:05".
            if (textView.getTag() != null && ((MessageCountdownTimer) textView.getTag()).timerId == timerId) {
                long seconds = millis / 1000;
                textView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                message.countDownTime = millis;
            }

        }

        @Override
        public void onFinish() {
            // A timer that lost its view to a newer one does nothing on finish, so the expiry work
            // (deselect, delete, file and DB cleanup) runs once, from the owning timer.
            if (textView.getTag() != null && ((MessageCountdownTimer) textView.getTag()).timerId == timerId) {

                if (selectedMessages.contains(message)) {
                    selectedMessages.remove(message);
                    MessageListAdapter.postRefreshMessage(MessageListAdapter.this);
                }

                // Untagging first stops any other path from treating this view as still owned by a
                // live timer.
                textView.setTag(null);
                message.countDownTime = 0;
                message.isDeleted = true;
                chat.convers.remove(message.id);
                MAConversationCache.getInstance().cleanMessageFromDB(chat.id, message.id);
                int firstVisiblePos = listView.getFirstVisiblePosition();
                int lastVisiblePos = listView.getLastVisiblePosition();

                // Animate only when the row is on screen. The refresh is delayed by the fade's 500
                // ms so the row fades out before the list rebinds.
                if (view != null && firstVisiblePos <= position && lastVisiblePos >= position) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    animation.setDuration(500);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            try {
                                MessageListAdapter.animateListReposition(MessageListAdapter.this, listView, view);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, animation.getDuration());
                    view.startAnimation(animation);
                } else {
                    notifyDataSetChanged();
                    // A message not found in the conversation scrolls to the top. An index past
                    // the end is pulled back to the last row.
                    int index = chat.indexOf(message);
                    if (index > -1) {
                        if (index > messageList.size()) {
                            index = messageList.size() - 1;
                        }
                    } else
                        index = 0;
                    listView.setSelection(index);
                }

                // A failure to delete the downloaded copy is ignored, so the DB record is still
                // removed.
                try {
                    File fileToDelete = FileUtility.getFile(context, sdcard_docs_downloaded_path, message.mfile.name);
                    if (fileToDelete.exists()) {
                        fileToDelete.delete();
                    }
                } catch (Exception ex) { }
                // The database is closed in finally, even when the delete throws.
                SQLiteDatabase db = null;
                try {
                    db = new DBManager(context).getWritableDatabase();
                    MAMessagesTable.deleteRecord(db, message.conv.id, message.id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }
    }
}
