package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    public static int timerCounter;

    protected static final String TAG;
    public int currentVideoPlayingPostion = 0;

    private LayoutInflater inflater;
    protected Context context;
    protected MConversation chat;

    static {
        TAG = "MessageListRecyclerView";
        new DefaultBandwidthMeter();
        timerCounter = 0;
    }

    /**
     * Adds or removes the message from pendingDeleteMessages and updates the action bar to match.
     * The host activity must be an MAComposeScreen, or the cast throws.
     */
    static void toggleSelection(MessageListRecyclerView messageListRecyclerView, EngageMMessage engageMMessage) {
        if (messageListRecyclerView.pendingDeleteMessages.contains(engageMMessage)) {
            messageListRecyclerView.pendingDeleteMessages.remove(engageMMessage);
            ((MAComposeScreen) messageListRecyclerView.activity).messageRemoveNotifyActionItem();
        } else {
            messageListRecyclerView.pendingDeleteMessages.add(engageMMessage);
            ((MAComposeScreen) messageListRecyclerView.activity).notifyActionItem(engageMMessage);
        }
        messageListRecyclerView.sendRefreshMessage();
    }

    /**
     * Only messages with ackStatus 1, 2 or 3 can be selected. The row is still redrawn and a
     * refresh is still sent for any other status.
     */
    static void toggleAckedSelection(MessageListRecyclerView messageListRecyclerView, EngageMMessage engageMMessage) {
        int ackStatus = engageMMessage.ackStatus;
        if (ackStatus == 2 || ackStatus == 3 || ackStatus == 1) {
            if (messageListRecyclerView.pendingDeleteMessages.contains(engageMMessage)) {
                messageListRecyclerView.pendingDeleteMessages.remove(engageMMessage);
            } else {
                messageListRecyclerView.pendingDeleteMessages.add(engageMMessage);
            }
        }
        messageListRecyclerView.notifyListItemChanged(engageMMessage);
        messageListRecyclerView.sendRefreshMessage();
    }

    /**
     * Binds a received message that asks for an acknowledgement. The progress bar is always
     * stopped and hidden for these rows.
     */
    private void bindAckReceivedHolder(AckChatItemHolder holder, EngageMMessage message, int i) {
        holder.rootView.setVisibility(View.VISIBLE);
        holder.rootView.setTag(message);

        showComposeHintOnce(i, (ViewGroup) holder.rootView);
        configureSelectionMode(message, (ViewGroup) holder.rootView, holder.checkBox);

        bindSenderName(holder.senderNameText, message);

        setTimeText(holder.timeText, message.dateTime);

        // With no sender, a null colleague is passed to loadSenderAvatar.
        loadSenderAvatar(message, holder.profileImage, message.sender != null ? MAColleaguesCache.getInstance().getColleague(message.sender) : null);

        holder.progressBar.stopProgress();
        holder.progressBar.setVisibility(View.INVISIBLE);

        holder.bubbleMainLayout.setTag(message);

        Log.d(TAG, "setAckReceivedMessageAndUpdateUI: " + message.messageAckType);
        DebugLogger.d(new StringBuilder().append("setAckReceivedMessageAndUpdateUI: "), message.mLink, TAG);
        // 3: deleted once read; 1 and 5: read receipt required
        if (message.messageAckType == 3) {
            holder.decisionLayout.setVisibility(View.GONE);
            holder.bubbleMainLayout.setOnClickListener(new AckDeleteClickListener(this, message, holder));
            holder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
        } else if (message.messageAckType == 1) {
            holder.decisionLayout.setVisibility(View.GONE);
            holder.bubbleMainLayout.setOnClickListener(new AckReadReceiptClickListener(this, message, holder));
            holder.bottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
        } else if (message.messageAckType == 5) {
            holder.decisionLayout.setVisibility(View.GONE);
            holder.bubbleMainLayout.setOnClickListener(new AckReminderClickListener(this, message, holder));
            holder.bottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
        }
        holder.bubbleMainLayout.setOnLongClickListener(new AckLongClickListener(this));
        holder.bubbleMainLayout.setOnTouchListener(new AckTouchListener(this));

        bindReactionViews(message, holder.reactionViewHolder, holder.likeImage,
                holder.superLikeImage, holder.hahaImage, holder.yayImage, holder.wowImage,
                holder.sadImage, holder.reactionCountText);
    }

    public static void clearSelectionBackground(MessageListRecyclerView messageListRecyclerView, ViewGroup group) {
        group.setBackgroundColor(ContextCompat.getColor(messageListRecyclerView.context, R.color.transparentColor));
    }

    public static void highlightSelectionBackground(MessageListRecyclerView messageListRecyclerView, ViewGroup group) {
        group.setBackgroundColor(ContextCompat.getColor(messageListRecyclerView.context, R.color.message_selected_bg_color));
    }

    /**
     * isEffectPlaying is set before the animation starts. The context must be an MAComposeScreen.
     */
    public static void playEffectOnClick(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatMessageModel, int position, View v) {
        ((MAComposeScreen) messageListRecyclerView.context).isEffectPlaying = true;
        messageListRecyclerView.effectListener.playEffectAnimation(chatMessageModel.anim, position);
    }

    /**
     * Each reaction handler opens the member list for one reaction, keyed by a fixed list name and
     * the message id.
     */
    public static void onLikedClick(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatMessageModel, View v) {
        messageListRecyclerView.openLikeMembersList("liked_list", chatMessageModel.id);
    }

    public static void onSuperlikeClick(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatMessageModel, View v) {
        messageListRecyclerView.openLikeMembersList("superlike_list", chatMessageModel.id);
    }

    public static void onHahaClick(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatMessageModel, View v) {
        messageListRecyclerView.openLikeMembersList("haha_list", chatMessageModel.id);
    }

    public static void onYayClick(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatMessageModel, View v) {
        messageListRecyclerView.openLikeMembersList("yay_list", chatMessageModel.id);
    }

    public static void onWowClick(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatMessageModel, View v) {
        messageListRecyclerView.openLikeMembersList("wow_list", chatMessageModel.id);
    }

    public static void onSadClick(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatMessageModel, View v) {
        messageListRecyclerView.openLikeMembersList("sad_list", chatMessageModel.id);
    }

    int fallbackStage;
    View currentPlayingView;

    /**
     * Returns how much of currentPlayingView is on screen, as a whole percentage.
     * currentPlayingView must be non-null. Integer division truncates: with a height of 200, a
     * visible top of 50 gives (200 - 50) * 100 / 200 = 75, and a visible bottom of 120 gives 120 *
     * 100 / 200 = 60. A fully visible view returns 100. Each call replaces the visibleRect field.
     */
    public int getVisibilityPercents() {
        int percents = 100;

        visibleRect = new Rect();
        currentPlayingView.getLocalVisibleRect(visibleRect);
        int height = currentPlayingView.getHeight();

        // Clipping at the top is checked first, so when the top is hidden the bottom edge is never
        // looked at.
        if (visibleRect.top > 0) {
            // view is partially hidden behind the top edge of the parent view
            return (height - visibleRect.top) * 100 / height;
        }
        Log.e("", "viewIsPartiallyHiddenBottom: viewIsPartiallyHiddenBottom");
        if (visibleRect.bottom > 0 && visibleRect.bottom < height) {
            // view is partially hidden behind the bottom edge of the parent view
            return visibleRect.bottom * 100 / height;
        }

        return percents;
    }

    static void requestAckMessage(MessageListRecyclerView messageListRecyclerView, EngageMMessage engageMMessage) {
        RequestUtility.sendGetAckMsgRequest(((MModel) messageListRecyclerView.chat).id, engageMMessage, "", messageListRecyclerView.cacheListener);
    }

    /**
     * Runs on every bind, so everything it sets is reset in the other branch. Otherwise a recycled
     * row would keep the listeners, check box or highlight of a previous message.
     */
    private void configureSelectionMode(EngageMMessage engageMMessage, ViewGroup engageMMessage2, CheckBox mLink) {
        ((Activity) context).registerForContextMenu(engageMMessage2);

        if (isDeleted || ackSelectionMode) {
            engageMMessage2.setTag(engageMMessage);
            engageMMessage2.setOnClickListener(new MessageItemClickListener(this));
            engageMMessage2.setOnClickListener(new MessageItemSelectClickListener(this));
            engageMMessage2.setOnLongClickListener(new MessageItemLongClickListener(this));
            engageMMessage2.setOnTouchListener(new MessageItemTouchListener(this));
        } else {
            engageMMessage2.setOnClickListener(null);
            engageMMessage2.setClickable(false);
            engageMMessage2.setOnClickListener(null);
            engageMMessage2.setOnTouchListener(null);
            engageMMessage2.setOnLongClickListener(null);
        }
        if (isDeleted) {
            layoutTransition = new LayoutTransition();

            // Changing the duration of the animation
            layoutTransition.setDuration(LayoutTransition.APPEARING, 300);

            layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);

            engageMMessage2.setLayoutTransition(layoutTransition);

            mLink.setVisibility(View.VISIBLE);

            // The check box and highlight follow pendingDeleteMessages, not the old state of the
            // view, so recycled rows show the right selection.
            if (pendingDeleteMessages.contains(engageMMessage)) {
                mLink.setChecked(true);
                engageMMessage2.setBackgroundColor(ContextCompat.getColor(context, R.color.message_selected_bg_color));
            } else {
                mLink.setChecked(false);
                engageMMessage2.setBackgroundColor(ContextCompat.getColor(context, R.color.transparentColor));
            }

            mLink.setTag(engageMMessage.id);
            mLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag(); // message id from the check box
                    // A CheckBox flips its checked state before calling onClick, so isChecked()
                    // already gives the new state here. The background is updated at once, ahead
                    // of the refresh that toggleSelection triggers.
                    if (mLink.isChecked()) {
                        engageMMessage2.setBackgroundColor(ContextCompat.getColor(context, R.color.message_selected_bg_color));
                    } else {
                        engageMMessage2.setBackgroundColor(ContextCompat.getColor(context, R.color.transparentColor));
                    }
                    toggleSelection(MessageListRecyclerView.this, engageMMessage);
                }
            });

        } else {

            layoutTransition = new LayoutTransition();

            // Changing the duration of the animation
            layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 300);

            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

            engageMMessage2.setLayoutTransition(layoutTransition);

            mLink.setVisibility(View.GONE);
            engageMMessage2.setBackgroundColor(ContextCompat.getColor(context, R.color.transparentColor));
            engageMMessage2.setLayoutTransition(null);
            recyclerView.setLayoutTransition(null);
            layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {

                @Override
                public void startTransition(LayoutTransition arg0, ViewGroup arg1, View arg2, int arg3) {
                }

                @Override
                public void endTransition(LayoutTransition arg0, ViewGroup parent, View child, int type) {
                    // Removes the transition from the parent after it has run once.
                    parent.setLayoutTransition(null);

                }
            });

        }
    }

    private MediaPlayer mediaPlayer;
    private boolean audioFlag = false;
    private WaveFormView waveFormView;
    private ImageView playIcon;
    private CustomImageView currentImageView;

    interface ChatActionListener {
        void playEffectAnimation(String commandString, int position);
    }

    Timer audioTimer;
    int currentMessageType;
    private ChatActionListener effectListener;

    protected Activity activity;
    Handler playbackHandler;
    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;

    protected ICacheModifiedListener cacheListener;
    public HashMap ackRequestedMap;

    static void openMessageViewScreen(MessageListRecyclerView messageListRecyclerView, String textMessage, String headerName) {
        Intent intent = new Intent(messageListRecyclerView.activity, MessageViewScreen.class);
        intent.putExtra("message", textMessage);
        intent.putExtra("headerName", headerName);
        // The flag is set only while the stored base activity reference still holds an instance.
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
        }
        messageListRecyclerView.activity.startActivity(intent);
        UiUtility.startActivityTransition(messageListRecyclerView.activity);
    }

    static void openVideoRedirect(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatMessageModel, IHttpListener adapter) {
        // A redirect is requested only when the file has a non-empty mobile video URL. Otherwise
        // the listener is never called.
        if (chatMessageModel.mfile.videoMobileURL != null && !chatMessageModel.mfile.videoMobileURL.isEmpty()) {
            CommunicationManager communicationManager = new CommunicationManager();
            communicationManager.sendRequestForRedirection(chatMessageModel.mfile.name, chatMessageModel.mfile.contentType, chatMessageModel.mfile.videoMobileURL, adapter);
        }
    }

    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected int ATTACHMENT_IMAGE_MIN_WIDTH;

    protected float PROGRESS_MAX_WIDTH;

    protected float PROGRESS_MIN_WIDTH;

    protected TypingIndicatorHandler typingHandler;
    protected Handler handler;
    /**
     * Starts with capacity 1 and grows by 100 slots at a time. Vector synchronizes each method
     * call, but not a sequence of calls.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    Drawable placeholderDrawable = null;
    boolean isDeleted = false;
    boolean ackSelectionMode = false;

    private boolean headerbarShown = false;

    protected View.OnClickListener clickListener;
    boolean longPressed = false;

    /**
     * Type 16 messages, bubbleUIFileType 3 messages and messages whose decoded text is null all
     * count as empty, and an empty text view is hidden.
     */
    private void bindMessageText(EngageMMessage engageMMessage, TextView messageTextView) {
        String msg = Utility.decodeTags(engageMMessage.toString());
        if (msg == null || engageMMessage.type == 16 || engageMMessage.bubbleUIFileType == 3) {
            msg = "";
        }

        if (msg.length() == 0) {
            messageTextView.setText("");
            messageTextView.setVisibility(View.GONE);
        } else {
            if (engageMMessage.subType == 21) {

                // For subType 21 the message id is read as epoch milliseconds. A non-numeric id
                // makes Long.valueOf throw NumberFormatException.
                if (MessageListRecyclerView.this.isOlderThanOneHour(engageMMessage.id)) {
                    Date date = new Date(Long.valueOf(engageMMessage.id));
                    // Locale.ENGLISH keeps the month abbreviation and AM/PM marker in English
                    // whatever the device locale is.
                    SimpleDateFormat format = new SimpleDateFormat("MMM d, hh:mm aaa", Locale.ENGLISH);
                    messageTextView.setText("Call Started at " + format.format(date));
                } else {
                    messageTextView.setText(R.string.str_video_call_msg);
                }
                messageTextView.setVisibility(View.VISIBLE);

            } else {

                // The host is lowercased but the message is not, so only a lowercase host in the
                // text matches. Matching /ss/ and /vc/ links are shown as join buttons.
                if (msg.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/ss/") || msg.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/vc/")) {

                    messageTextView.setText(KUtility.INSTANCE.fromHtml(UiUtility.changeScreenShareUrlToJoinButton(context, msg, false)), TextView.BufferType.SPANNABLE);

                    // This cast works because the text was set with BufferType.SPANNABLE.
                    Spannable spannable = (Spannable) messageTextView.getText();

                    URLSpan[] urls = spannable.getSpans(0, messageTextView.getText().length(), URLSpan.class);

                    for (URLSpan url : urls) {
                        if (url.getURL().contains("/ss/") || url.getURL().contains("/vc/")) {

                            int start = spannable.getSpanStart(url);
                            int end = spannable.getSpanEnd(url);

                            spannable.setSpan(new Utility.BorderSpan(ContextCompat.getDrawable(context, R.drawable.black_border_bg), 12, ContextCompat.getColor(activity, R.color.theme_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Only the first /ss/ or /vc/ link gets the border.
                            break;
                        }
                    }

                    messageTextView.setLinksClickable(true);
                    messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    messageTextView.setText(msg);
                    Linkify.addLinks(messageTextView, Linkify.ALL);
                }
            }
            messageTextView.setVisibility(View.VISIBLE);
        }
        messageTextView.setTag(engageMMessage);
        // Delete mode wins over ack selection mode. Outside both modes a tap does nothing here.
        messageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EngageMMessage msgEngage = (EngageMMessage) view.getTag();
                if (isDeleted) {
                    toggleSelection(MessageListRecyclerView.this, msgEngage);
                    notifyListItemChanged(msgEngage);
                } else if (ackSelectionMode) {
                    toggleAckedSelection(MessageListRecyclerView.this, msgEngage);
                }
            }
        });
        // Returning false leaves the long press unconsumed, so the row's context menu still opens.
        // The flag only tells the touch listener to drop the following ACTION_UP.
        messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longPressed = true;
                return false;

            }
        });
        // Swallows the ACTION_UP that ends a long press so it is not also handled as a click.
        // ACTION_DOWN clears the flag so each new touch starts fresh. All other events are
        // forwarded to the view by hand.
        messageTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                    longPressed = false;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                }
                return view.onTouchEvent(event);
            }
        });
    }

    private LinearLayoutManager layoutManager;
    EmptyRecyclerView recyclerView;
    Rect visibleRect;

    /**
     * Visualizer needs audio permission. Without it the user is asked, and no visualizer or timer
     * is created.
     */
    public void link(MediaPlayer mediaPlayer) {
        if (PermissionUtil.checkAudioPermission(context)) {
            Visualizer mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            mVisualizer.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
            // The capture size can only be changed while the visualizer is disabled, so it is
            // switched off, resized to the smallest supported size and switched back on.
            mVisualizer.setEnabled(false);
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            mVisualizer.setEnabled(true);

            audioTimer = new Timer();
            // Starts at once and repeats every 100 ms, about ten waveform updates a second.
            audioTimer.scheduleAtFixedRate(new VisualizerUpdateTask(this, mVisualizer), 0, 100);
        } else {
            PermissionUtil.askAudioPermission((BaseActivity) activity);
        }
    }

    private LayoutTransition layoutTransition;

    private ArrayList<EngageMMessage> pendingDeleteMessages;

    /**
     * Soft references can be cleared under memory pressure, so get() may return null.
     */
    private SoftReference<CustomImageView> imageViewRef;
    private SoftReference<ImageAvailableNotifier> imageNotifierRef;

    private EngageMMessage playingItem;
    TextView firstItemTextView;

    private RecyclerView.ViewHolder currentHolder;
    private boolean ackHolderBound;
    private int holderPosition;
    private int lastPlayedPosition;
    private boolean showTimer;
    private boolean showFrame;
}
