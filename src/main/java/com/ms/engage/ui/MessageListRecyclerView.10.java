package com.ms.engage.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

 public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    protected static final String TAG;
    /**
     * Initial capacity 1, and the backing array grows by 100 slots each time it fills.
     */
    protected Vector<MMessage> messageList = new Vector<>(1,100);
    protected Context context;
    protected ICacheModifiedListener cacheListener;
    protected MConversation chat;

    private ChatActionListener effectListener;

    protected Activity activity;

    boolean isDeleted = false;
    boolean internalExternalShare = false;
    private boolean headerbarShown = false;

    EmptyRecyclerView recyclerView ;

    int currentMessageType;

    private MediaPlayer mediaPlayer;
    Timer audioTimer;
    private ImageView playIcon;
    private CustomImageView currentImageView;
    private WaveFormView waveFormView;
    private EngageMMessage currentMessage;

    private boolean audioFlag = false;
    private LinearLayoutManager layoutManager;
    
    @Override
    public void onUploadFileHandled(Object object ,Object uploadStatus) {
        EngageMMessage message = (EngageMMessage) object;
        Log.d(TAG, "onUploadFileHandled() engageMessage: " + message);
        String isSuccess = (String) uploadStatus;
        if(message != null){

            // The status arrives as a string: "2" is success, "0" is failure and "3" is cancel.
            // They map to fileUploadStatus 2, 3 and 4. uploadStatus must be a non-null String, or
            // the cast or equals throws.
            if(isSuccess.equals("2")) {
                Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
                // A success report for a message already marked failed (3) leaves it failed. It
                // only sets ackStatus to 1 and sends nothing.
                if(message.mfile.fileUploadStatus  == 3){
                    message.ackStatus =1;
                    message.mfile.fileUploadStatus = 3;
                }else{
                    message.mfile.fileUploadStatus = 2;
                    // The send time is reset to the moment the upload finished, not the moment the
                    // message was created.
                    message.dateTime = System.currentTimeMillis();
                    ((MAComposeScreen)activity).sendFBEventForUploadFileSuccess();
                    boolean selIAcked=false;
                    String action="";
                    // Ack types 5, 3 and 1 map to the actions "R", "D" and "T". Any other non-zero
                    // type still marks haveIAcked but is sent with selIAcked false and an empty
                    // action.
                    if(message.messageAckType== 5) {
                        selIAcked = true;
                        action="R";
                    } else if(message.messageAckType== 3){
                        selIAcked = true;
                        action="D";
                    } else if(message.messageAckType== 1){
                        selIAcked = true;
                        action="T";
                    }
                    if(message.messageAckType !=0)
                        message.haveIAcked=true;

                    // The chat message goes out only when the message has text bytes. The order of
                    // args is fixed and ends with the uploaded file id.
                    if (message.data != null && message.data.length > 0) {
                        String fromUserName = Engage.myFullName;
                        String msg = new String(message.data);
                        String convType = "chat";
                        // Group conversations are sent as "groupchat" and one-to-one conversations
                        // as "chat".
                        if((message.conv == null) || message.conv.isGroup)
                            convType = "groupchat";

                        String[] args = {Engage.sessionId, message.conv.id,Engage.felixId, convType, message.id, fromUserName, msg,(String.valueOf(selIAcked)),action,message.mfile.id};
                        Utility.sendChatMessage(args,message,cacheListener);
                    }
                    // Type 16 messages are written to the database only while the app is in the
                    // background.
                    if(Utility.isAppInBG(context)) {
                        if(message.type == 16)
                            Utility.addMessageToDB(message,chat.id, context);
                    }
                    if (message.conv != null) {
                        if(message.conv.isGroup)
                        {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_success","attachment_upload_success");
                        }
                        else {

                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_success","attachment_upload_success");
                        }
                    }

                    // The row is redrawn only on the success path. The failure path resets the
                    // cancel UI instead.
                    notifyListItemChanged(message);
                }
            }
            else {
                // Any status other than "0" or "3" leaves fileUploadStatus as it was, but still
                // sets ackStatus to 1 and resets the cancel UI.
                if (isSuccess.equals("0")) {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
                    message.mfile.fileUploadStatus = 3;
                } else if (isSuccess.equals("3")) {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
                    message.mfile.fileUploadStatus = 4;
                }
                if (message.conv != null) {
                    if(message.conv.isGroup)
                    {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_failure","attachment_upload_failure");
                    }
                    else {

                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_failure","attachment_upload_failure");
                    }
                }
                message.ackStatus = 1;
                handleCancelUI();
            }
        }
 }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        try {
            // getAdapterPosition can be -1 while the holder is unbound. Vector.get(-1) then throws
            // ArrayIndexOutOfBoundsException, which the outer catch absorbs so that super is still
            // called.
            if(holder.getAdapterPosition() < messageList.size()) {
                EngageMMessage message = (EngageMMessage) messageList.get(holder.getAdapterPosition());

                // Play the effect animation of the last message only once per conversation
                if (message.anim != null && (holder.getAdapterPosition() == messageList.size() - 1) && !message.anim.equals("")) {
                    try {
                        if (holder instanceof LeftChatItemHolder) {
                            Log.d(TAG, "Animation: Message Id " + message.id);

                            Log.d(TAG, "Animation: Left Database Last Id " + Utility.getLastAnimatedMessageIDForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext()));
                            Log.d(TAG, "Animation: Conv last Message " + message.conv.lastAnimatedMsgId);

                            // No stored id means nothing has animated in this conversation yet.
                            // Otherwise the effect plays only if the stored id differs from this
                            // message, so re-attaching the same row does not replay it.
                            if (Utility.getLastAnimatedMessageIDForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext()) == null) {
                                effectListener.playEffectAnimation(message.anim, ((LeftChatItemHolder) holder).getLayoutPosition());
                                // The id is set on the conversation before it is handed to
                                // updateLastAnimatedIdForConv.
                                message.conv.lastAnimatedMsgId = message.id;
                                Utility.updateLastAnimatedIdForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext());
                            } else if (!Utility.getLastAnimatedMessageIDForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext()).equals(message.id)) {
                                effectListener.playEffectAnimation(message.anim, ((LeftChatItemHolder) holder).getLayoutPosition());
                                message.conv.lastAnimatedMsgId = message.id;
                                Utility.updateLastAnimatedIdForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext());
                            }
                        }

                        if (holder instanceof RightChatItemHolder) {
                            // Sent messages animate only once ackStatus is 2. Received messages
                            // animate regardless of ack state.
                            if (message.ackStatus == 2) {
                                Log.d(TAG, "Animation: Message Id " + message.id);

                                Log.d(TAG, "Animation: Right Database Last Id " + Utility.getLastAnimatedMessageIDForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext()));
                                Log.d(TAG, "Animation: Conv last Message " + message.conv.lastAnimatedMsgId);
                                if (Utility.getLastAnimatedMessageIDForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext()) == null) {
                                    effectListener.playEffectAnimation(message.anim, ((RightChatItemHolder) holder).getLayoutPosition());
                                    message.conv.lastAnimatedMsgId = message.id;
                                    Utility.updateLastAnimatedIdForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext());
                                } else if (!Utility.getLastAnimatedMessageIDForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext()).equals(message.id)) {
                                    effectListener.playEffectAnimation(message.anim, ((RightChatItemHolder) holder).getLayoutPosition());
                                    message.conv.lastAnimatedMsgId = message.id;
                                    Utility.updateLastAnimatedIdForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext());
                                }
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    protected void openGifImage(Context context, EngageMMessage engageMessage) {
        if (recyclerView != null) {
            // The first visible row is saved on the compose screen before the viewer opens, so the
            // list position is known on return. activity must be an MAComposeScreen.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            ((MAComposeScreen) activity).index = layoutManager.findFirstVisibleItemPosition();
        }
        Intent gifViewerIntent = ((MAComposeScreen) activity).getGifViewerIntent(this.context);
        gifViewerIntent.putExtra("name", "");
        // The message's string form is passed as the GIF location.
        gifViewerIntent.putExtra("image_url", engageMessage.toString());
        gifViewerIntent.putExtra("fromChat", true);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            // Marks the launch as performed by the app before the new activity starts.
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        }
        this.context.startActivity(gifViewerIntent);
    }

    public void redirectToWeb(EngageMMessage message) {
        Intent intent = new Intent(context, MAWebView.class);
        intent.putExtra("url", message.integrationMessage.integrationUrl);
        intent.putExtra("title", message.integrationMessage.externalUserName);
        intent.putExtra("isRefresh", false);
        context.startActivity(intent);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        }
    }

    private class LeftAvcViewHolder extends RecyclerView.ViewHolder  {
        View rootView;
        TextView messageText, timeText, bottomText, ackCountText, importantAckCountText, senderNameText, videoCallJoinText,replayButton;
        LinearLayout ackLayout, reactionViewHolder;
        ProgressBar ackProgressBar;
        SimpleDraweeView profileImage;
        CheckBox chatCheckBox;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountTotal;
        public LeftAvcViewHolder(View view) {
            super(view);
            rootView = view;
            messageText = view.findViewById(R.id.left_msg_txt);
            timeText = view.findViewById(R.id.left_time_txt);
            bottomText = view.findViewById(R.id.left_txt_bottom);
            ackCountText = view.findViewById(R.id.left_ack_count_text);
            importantAckCountText = view.findViewById(R.id.left_important_ack_count_text);
            LinearLayout ackVisibilityLayout = view.findViewById(R.id.left_ack_visibility_layout);
            LinearLayout lytAckNote = view.findViewById(R.id.left_lyt_ack_note);
            ackLayout = view.findViewById(R.id.left_ack_layout);
            LinearLayout bubbleInnerLayout = view.findViewById(R.id.left_bubble_inner_layout);
            profileImage = view.findViewById(R.id.left_profile_image);
            senderNameText = view.findViewById(R.id.left_sender_name_txt);
            chatCheckBox = view.findViewById(R.id.left_chat_check);
            ImageView expandCollapseIcon = view.findViewById(R.id.left_decision_icon);
            LinearLayout expandCollapseLayout = view.findViewById(R.id.left_decision_layout);
            LinearLayout lytChatImportantNotes = view.findViewById(R.id.left_chat_important_notes);
            TextAwesome iconImportantNotes = view.findViewById(R.id.left_avc_important_icon);
            iconImportantNotes.setTypeface(ResourcesCompat.getFont(context,R.font.fa_solid_900));
            LinearLayout markAsRead = view.findViewById(R.id.chat_mark_as_read);
            ackProgressBar = view.findViewById(R.id.left_chat_ack_progress_bar);
            TextView ackTime = view.findViewById(R.id.left_ack_time);
            replayButton = view.findViewById(R.id.replay_btn_spl_msg);
            Drawable unwrappedDrawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_replay_black_18dp);
            // SRC_IN keeps the icon's shape and replaces its colour with the theme colour.
            unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(view.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(unwrappedDrawable ,null , null, null);
            videoCallJoinText = view.findViewById(R.id.video_call_join);
            MAThemeUtil.INSTANCE.setProgressBarColor(ackProgressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(chatCheckBox);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(ackCountText);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(importantAckCountText);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);
            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountTotal = view.findViewById(R.id.reaction_count_total);
        }
    }

     public void releaseVideoPlayer() {

     }

     interface ChatActionListener {

         void playEffectAnimation(String name, int position);

     }
     public void releasePlayer() {

     }

     /**
      * Clears play state and elapsed time on every message before stopping playback.
      * stopAudioPlay(false) also zeroes currentMessage.
      */
     protected void resetAllAudioFlag() {
         Log.d("Reset audio flag", "true");

         for (MMessage message : messageList) {
             EngageMMessage msg = (EngageMMessage) message;
             msg.isPlaying =0;
             msg.playtime =0;
         }
         releasePlayer();
         stopAudioPlay(false);
     }

     protected void resetVideoAudioFlag() {
         Log.d("Reset audio/Video flag", "true");

         for (MMessage message : messageList) {
             EngageMMessage msg = (EngageMMessage) message;
             // Bubble types 15 and 16 get play state and time cleared. Types 17 and 18 get play
             // state 2 and keep their time.
             if (msg.bubbleUIFileType == 15 || msg.bubbleUIFileType == 16) {
                 msg.isPlaying =0;
                 msg.playtime =0;
             } else if (msg.bubbleUIFileType == 17 || msg.bubbleUIFileType == 18) {
                 msg.isPlaying =2;
             }
         }
         stopAudioPlay(false);
     }

     protected void resetVideoFlag() {
         Log.d("Reset video flag", "true");

         for (MMessage message : messageList) {
             EngageMMessage msg = (EngageMMessage) message;
             // Only bubble types 17 and 18 are reset. Other messages keep their play state.
             if (msg.bubbleUIFileType == 17 || msg.bubbleUIFileType == 18) {
                 msg.isPlaying =0;
             }
         }
     }

    public void setAutoPlay(boolean autoPlay) {
        this.audioFlag = autoPlay;
    }

     public void setData(final MConversation conversation) {

         // Playback is stopped before the conversation changes, so no audio keeps running for a
         // message of the old list.
         resetAllAudioFlag();
         chat = null;

         // chat is replaced at once, but the list is refilled later on the view's message queue.
         chat = conversation;

         recyclerView.post(new Runnable() {
             @Override
             public void run() {
                 // Calling notifyDataSetChanged during a layout pass throws. When a layout is in
                 // progress this update is skipped entirely and is not retried.
                 if (!recyclerView.isComputingLayout()){
                     if (messageList == null) {
                         messageList = new Vector<>();
                     }

                     // A null conversation or message list keeps the previous rows, but the
                     // adapter is still notified.
                     if (conversation != null && conversation.convers != null) {
                         messageList.clear();

                         messageList.addAll(conversation.convers);
                     }


                     notifyDataSetChanged();
                 }

             }
         });

     }

    public void updateSettings() {

        if (chat != null && chat.isGroup) {
            String teamChatSettings = Engage.teamChatSettings;

        } else {
            String privateChatSettings = Engage.privateChatSettings;
        }

    }

    public void setHeaderbar(boolean status) {
        headerbarShown = status;
    }

    public void setInternalExternalShare(boolean internalExternalShare) {
        this.internalExternalShare = internalExternalShare;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * The list is refilled synchronously and no notify is made, so the caller must notify the
     * adapter. A null conversation leaves chat null and the old rows in place.
     */
    public void setMessageData(MConversation conversation) {
        this.chat = null;

        if (messageList == null) {
            messageList = new Vector<>();
        }

        if (conversation != null) {
            this.chat = conversation;

            messageList.clear();

            messageList.addAll(conversation.convers);
        }
    }

    /**
     * With control true the current message keeps its play state. Only the widgets and the player
     * are torn down.
     */
    public void stopAudioPlay(boolean control) {

        if(waveFormView != null) {
            waveFormView.setVisibility(View.INVISIBLE);
            waveFormView = null;
        }

        if (playIcon != null) {
            playIcon.setImageResource(R.drawable.play_grey);
            playIcon.setImageResource(R.drawable.play_grey);
        }

        if (currentImageView != null) {
            // Type 16 shows the plain wave. Other types show it tinted orange.
            if(currentMessageType == 16) {
                currentImageView.setImageResource(R.drawable.small_wave);
                currentImageView.clearColorFilter();
            } else {
                currentImageView.setImageResource(R.drawable.small_wave);
                currentImageView.setColorFilter(ContextCompat.getColor(context,R.color.wave_orange_color));
            }
            currentImageView.setVisibility(View.VISIBLE);
            currentImageView = null;
        }

        if (mediaPlayer != null) {
            // stop and reset are called only while playing. release is always called, and the
            // player is dropped so a later play must create a new one.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (audioTimer != null) {
            // purge drops cancelled tasks from the queue, then cancel stops the timer thread.
            audioTimer.purge();
            audioTimer.cancel();
        }

        if(!control && currentMessage != null)
            currentMessage.isPlaying =0;

    }

    /**
     * For ack type 3 the auto-delete notice is shown and the text is limited to 2 lines. Otherwise
     * the notice is hidden and the limit is 3.
     */
    public void setAckBottomMessage(EngageMMessage message, TextView bottomText, TextView textView, View lytAckNote) {
        String decodeStr = Utility.decodeTags(message.toString());

        if (message.messageAckType ==3) {
            bottomText.setVisibility(View.VISIBLE);
            bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
            textView.setMaxLines(2);
            // The ack note shows only when the decoded text is non-empty and the message is not
            // type 16.
            if (!(decodeStr == null) && decodeStr.length() != 0 && message.type != 16) {
                lytAckNote.setVisibility(View.VISIBLE);
            } else {
                lytAckNote.setVisibility(View.GONE);
            }
        } else {
            bottomText.setVisibility(View.GONE);
            textView.setMaxLines(3);
            lytAckNote.setVisibility(View.GONE);
        }

    }

    /**
     * Acknowledgement decoration applies only to messages this user has acked. All others get the
     * plain layout with 3 lines.
     */
    public void setLeftBottomMessage(EngageMMessage message, TextView bottomText, TextView textView, View lytAckNote, LinearLayout uniquemsg_bubble_inner_layout) {
        String decodeStr = Utility.decodeTags(message.toString());

            if(message.haveIAcked){
                if(message.messageAckType==0){
                    bottomText.setVisibility(View.GONE);
                    textView.setMaxLines(3);
                    lytAckNote.setVisibility(View.GONE);
                }
                else{
                    // Every non-zero ack type starts at 2 lines. Types 3 and 1 keep that limit,
                    // and other types go back to 3.
                    textView.setMaxLines(2);

                    if (message.messageAckType == 3) {
                        bottomText.setVisibility(View.VISIBLE);
                        bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                        adjustBubbleWidth(message, uniquemsg_bubble_inner_layout,textView,bottomText);
                        if (!(decodeStr == null) && decodeStr.length() != 0 && message.type != 16) {
                            lytAckNote.setVisibility(View.VISIBLE);
                        } else {
                            lytAckNote.setVisibility(View.GONE);
                        }
                    } else if (message.messageAckType == 1) {
                        // Ack type 1 stretches the bubble to the full row width and shows neither
                        // the notice nor the note.
                        uniquemsg_bubble_inner_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        bottomText.setVisibility(View.GONE);
                        lytAckNote.setVisibility(View.GONE);
                    } else {
                        bottomText.setVisibility(View.GONE);
                        textView.setMaxLines(3);
                        lytAckNote.setVisibility(View.GONE);
                    }
                }
            }else{
                bottomText.setVisibility(View.GONE);
                textView.setMaxLines(3);
                lytAckNote.setVisibility(View.GONE);
            }
    }

}
