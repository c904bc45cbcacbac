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
import com.ms.engage.utils.MapValueAppender;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.StringBuilderFactory;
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
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.widget.RelativeLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import android.os.Message;
import android.text.Layout;
import com.ms.engage.communication.StringResUtil;
import com.ms.engage.utils.AnalyticsUtility;
import java.util.Calendar;
import android.widget.LinearLayout;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.utils.FileUtility;
import android.graphics.Bitmap;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import java.net.URL;
import androidx.cardview.widget.CardView;
import com.ms.engage.widget.TextAwesome;
import android.widget.ProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.reactactivity.ViewClickDispatcher;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.io.File;
import java.io.IOException;
import android.widget.Toast;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.runnable.DownloadFileRunnable;
import com.ms.engage.widget.MAToast;
import android.graphics.PorterDuffColorFilter;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import android.graphics.Typeface;
import com.ms.engage.widget.DottedProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;
import java.util.List;
import java.util.Objects;
import ms.imfusion.comm.MResponse;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Adapter for the chat message list. It also receives file download and upload callbacks and
 * image-available notifications, and each of these refreshes the visible bubbles. Audio playback
 * state lives on the adapter, not on each holder.
 * Each view type is bound through one holder class, and onBindViewHolder casts the holder by view
 * type. The type reported for a position must therefore match the holder created for it, or the
 * cast throws ClassCastException.
 * View holders are inner classes, so each one reads this adapter's context and click listener when
 * it is built. Each holder looks up its views once, in its constructor, and keeps them in fields,
 * so recycled holders reuse them without searching the view tree again. Theme colors and fonts are
 * also applied only at construction, so a recycled holder keeps the colors it was built with.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    /**
     * Shared by every adapter instance, so timer ids stay distinct even when several conversations
     * start timers.
     */
    public static int timerCounter;

    protected static final String TAG;
    /**
     * Passed to the auto-delete countdown when a video ends.
     */
    public int currentVideoPlayingPostion = 0;

    private LayoutInflater inflater;
    /**
     * Read by the non-static holder constructors below when they load the icon font and the theme
     * color. It must be set before any of those holders is created, or their constructors fail.
     */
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
    private void bindAckReceivedHolder(AckChatItemHolder holder, EngageMMessage message, int position) {
        holder.rootView.setVisibility(View.VISIBLE);
        holder.rootView.setTag(message);

        showComposeHintOnce(position, (ViewGroup) holder.rootView);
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
            holder.bubbleMainLayout.setOnClickListener(new AckMessageClickListener(this, message, holder));
            holder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
        } else if (message.messageAckType == 1) {
            holder.decisionLayout.setVisibility(View.GONE);
            holder.bubbleMainLayout.setOnClickListener(new AckMessageTapHandler(this, message, holder));
            holder.bottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
        } else if (message.messageAckType == 5) {
            holder.decisionLayout.setVisibility(View.GONE);
            holder.bubbleMainLayout.setOnClickListener(new AckMessageTapListener(this, message, holder));
            holder.bottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
        }
        holder.bubbleMainLayout.setOnLongClickListener(new MessageHoldListener(this));
        holder.bubbleMainLayout.setOnTouchListener(new AckBubbleTouchListener(this));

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

    /**
     * Player fallback stage. It is one field on the adapter, so every video holder reads and
     * advances the same value, not one value per video.
     */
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
    private void configureSelectionMode(EngageMMessage engageMMessage, ViewGroup messageView, CheckBox mLink) {
        ((Activity) context).registerForContextMenu(messageView);

        if (isDeleted || ackSelectionMode) {
            messageView.setTag(engageMMessage);
            messageView.setOnClickListener(new MessageItemTapListener(this));
            messageView.setOnLongClickListener(new MessageListLongClickListener(this));
            messageView.setOnTouchListener(new SelectionModeMessageTouchListener(this));
        } else {
            messageView.setOnClickListener(null);
            messageView.setClickable(false);
            messageView.setOnClickListener(null);
            messageView.setOnTouchListener(null);
            messageView.setOnLongClickListener(null);
        }
        if (isDeleted) {
            layoutTransition = new LayoutTransition();

            // Changing the duration of the animation
            layoutTransition.setDuration(LayoutTransition.APPEARING, 300);

            layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);

            messageView.setLayoutTransition(layoutTransition);

            mLink.setVisibility(View.VISIBLE);

            // The check box and highlight follow pendingDeleteMessages, not the old state of the
            // view, so recycled rows show the right selection.
            if (pendingDeleteMessages.contains(engageMMessage)) {
                mLink.setChecked(true);
                messageView.setBackgroundColor(ContextCompat.getColor(context, R.color.message_selected_bg_color));
            } else {
                mLink.setChecked(false);
                messageView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparentColor));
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
                        messageView.setBackgroundColor(ContextCompat.getColor(context, R.color.message_selected_bg_color));
                    } else {
                        messageView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparentColor));
                    }
                    toggleSelection(MessageListRecyclerView.this, engageMMessage);
                }
            });

        } else {

            layoutTransition = new LayoutTransition();

            // Changing the duration of the animation
            layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 300);

            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

            messageView.setLayoutTransition(layoutTransition);

            mLink.setVisibility(View.GONE);
            messageView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparentColor));
            messageView.setLayoutTransition(null);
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

    /**
     * Used as both the width and the height limit for attachment thumbnails.
     */
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected int ATTACHMENT_IMAGE_MIN_WIDTH;

    protected float PROGRESS_MAX_WIDTH;

    protected float PROGRESS_MIN_WIDTH;

    protected TypingIndicatorHandler typingHandler;
    Handler handler;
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
            audioTimer.scheduleAtFixedRate(new VisualizerLevelTask(this, mVisualizer), 0, 100);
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

    private int playingPosition;
    private RecyclerView.ViewHolder playingHolder;
    private boolean effectPlaying;
    private boolean audioPaused;
    /**
     * Holder for system messages. It has only text, time and a selection check box, with no
     * reactions or acknowledgement views. Its checkbox is used in selection mode and is themed
     * once, when the holder is created.
     */
    public class SystemItemHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView messageText;
        RelativeLayout infoLayout;
        CheckBox checkBox;
        View rootView;

        public SystemItemHolder(View itemView) {
            super(itemView);
            this.infoLayout = itemView.findViewById(R.id.chat_system_msg_info_main);
            this.timeText = itemView.findViewById(R.id.time_txt);
            this.messageText = itemView.findViewById(R.id.system_msg_txt);
            this.checkBox = itemView.findViewById(R.id.system_check);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
            this.rootView = itemView;
        }

    }
    /**
     * Holder for the top header row, which either shows a loading text or offers to load earlier
     * messages.
     */
    public class ChatHeaderItemHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        View rootView;

        public ChatHeaderItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headerText = itemView.findViewById(R.id.old_chat_message_id);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(headerText);
        }
    }
    private EngageMMessage currentMessage;
    /**
     * Holders are reused across messages, so each branch sets visibility, tags and listeners again
     * instead of relying on what an earlier bind left. A view type not listed here binds nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int seq_position) {
        int viewType = holder.getItemViewType();
        if (viewType == 5) {
            SystemItemHolder systemItemHolder = (SystemItemHolder) holder;
            EngageMMessage message = getItem(seq_position);
            systemItemHolder.rootView.setVisibility(View.VISIBLE);
            configureSelectionMode(message, (ViewGroup) systemItemHolder.rootView, systemItemHolder.checkBox);
            systemItemHolder.infoLayout.setVisibility(View.VISIBLE);
            if (message.sender != null) {
                if (message.sender.equals(Engage.felixId)) {
                    EngageUser myUser = Engage.myUser;
                } else {
                    MAColleaguesCache.getInstance().getColleague(message.sender);
                }
            }
            // The message tag lets the context-menu and click handlers find which message the view
            // shows. registerForContextMenu needs the context to be an Activity, or the cast
            // throws.
            systemItemHolder.infoLayout.setTag(message);
            ((Activity) context).registerForContextMenu(systemItemHolder.infoLayout);
            // The text holds a literal backslash followed by n, not a newline. Turning it into
            // <br> makes Html.fromHtml break the line: Hi\nthere becomes Hi<br>there and renders
            // on two lines.
            String finalText = message.toString().replace("\\n", "<br>");
            systemItemHolder.messageText.setText(Html.fromHtml(finalText));
            systemItemHolder.timeText.setText(TimeUtility.formatMessegeTime(message.dateTime));
            systemItemHolder.infoLayout.setOnLongClickListener(new SystemMessageLongClickListener(this));
            systemItemHolder.infoLayout.setOnTouchListener(new SystemMessageTouchListener(this));
            systemItemHolder.infoLayout.setTag(message);
            systemItemHolder.infoLayout.setOnClickListener(new MessageTagClickListener(this));

        } else if (viewType == 4) {
            IntegrationItemHolder integrationItemHolder = (IntegrationItemHolder) holder;
            EngageMMessage message = getItem(seq_position);
            integrationItemHolder.rootView.setVisibility(View.VISIBLE);
            configureSelectionMode(message, (ViewGroup) integrationItemHolder.rootView, integrationItemHolder.checkBox);
            integrationItemHolder.chatBubbleLayout.setVisibility(View.VISIBLE);
            if (message.sender != null) {
                if (message.sender.equals(Engage.felixId)) {
                    EngageUser myUser = Engage.myUser;
                } else {
                    MAColleaguesCache.getInstance().getColleague(message.sender);
                }
            }
            integrationItemHolder.rootView.setTag(message);
            ((Activity) context).registerForContextMenu(integrationItemHolder.rootView);
            String finalText = message.toString().replace("\\n", "<br>");
            integrationItemHolder.msgText.setText(Html.fromHtml(finalText));
            integrationItemHolder.timeText.setText(TimeUtility.formatMessegeTime(message.dateTime));
            bindSenderName(integrationItemHolder.senderNameText, message);

            // When Utility.getPhotoShape returns 2, the avatar is drawn as a circle. Nothing
            // changes if the hierarchy has no rounding params.
            if (Utility.getPhotoShape(context) == 2) {
                RoundingParams roundingParams = integrationItemHolder.profileImage.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);// Convert image to circle
                    integrationItemHolder.profileImage.getHierarchy().setRoundingParams(roundingParams);
                }
            }

            integrationItemHolder.profileImage.setVisibility(View.VISIBLE);
            // The system placeholder shows while the external image loads, and stays when there is
            // no URL.
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), Cache.getSystemPlaceHolder(context));
            if (message.integrationMessage != null && message.integrationMessage.externalUrl != null && message.integrationMessage.externalUrl.length() != 0) {
                // Spaces in the stored URL are percent-encoded before Uri.parse, so "a b.png"
                // becomes "a%20b.png". The encoded value is written back into the message. Later
                // binds see it already encoded and change nothing, since no spaces remain.
                message.integrationMessage.externalUrl = message.integrationMessage.externalUrl.replaceAll(" ", "%20");
                integrationItemHolder.profileImage.getHierarchy().setPlaceholderImage(drawable);
                integrationItemHolder.profileImage.setImageURI(Uri.parse(message.integrationMessage.externalUrl));
            } else {
                integrationItemHolder.profileImage.getHierarchy().setPlaceholderImage(drawable);
                // An empty URI replaces any image a reused holder still shows from its previous
                // message, so only the placeholder appears.
                integrationItemHolder.profileImage.setImageURI(Uri.EMPTY);
            }
            // Click, long-click and touch handling and the reactions are attached only when the
            // message has a non-empty integration URL. Otherwise the arrow is hidden and the root
            // click listener is cleared.
            if (message.integrationMessage != null && message.integrationMessage.integrationUrl != null && message.integrationMessage.integrationUrl.length() != 0) {
                integrationItemHolder.arrowImage.setVisibility(View.VISIBLE);
                integrationItemHolder.integrationInnerLayout.setTag(message);
                integrationItemHolder.integrationInnerLayout.setOnClickListener(new MessageListRecyclerViewClickListener(this));
                integrationItemHolder.msgText.setTag(message);
                integrationItemHolder.msgText.setOnClickListener(new MessageListRecyclerViewItemClickListener(this));
                integrationItemHolder.msgText.setOnLongClickListener(new IntegrationMessageLongClickListener(this));
                integrationItemHolder.msgText.setOnTouchListener(new MessageRecyclerTouchListener(this));
                integrationItemHolder.integrationInnerLayout.setOnLongClickListener(new MessageListRecyclerViewLongClickListener(this));
                integrationItemHolder.integrationInnerLayout.setOnTouchListener(new MessageListRecyclerViewTouchListener(this));
                bindReactionViews(message, integrationItemHolder.reactionViewHolder,
                        integrationItemHolder.likeImage, integrationItemHolder.superLikeImage,
                        integrationItemHolder.hahaImage, integrationItemHolder.yayImage,
                        integrationItemHolder.wowImage, integrationItemHolder.sadImage,
                        integrationItemHolder.reactionCountText);
            } else {
                integrationItemHolder.arrowImage.setVisibility(View.GONE);
                integrationItemHolder.rootView.setOnClickListener(null);
            }
        } else if (viewType == 7) {
            RightChatItemHolder rightMessageView = (RightChatItemHolder) holder;
            // Right Bubble
            EngageMMessage message = getItem(seq_position);

            rightMessageView.rootView.setVisibility(View.VISIBLE);
            rightMessageView.rootView.setTag(message);
            showComposeHintOnce(seq_position, (ViewGroup) rightMessageView.rootView);
            configureSelectionMode(message, (ViewGroup) rightMessageView.rootView, rightMessageView.checkBox);

            if (message.sender != null) {
                EngageUser myUser = Engage.myUser;
            }

            rightMessageView.ackTimeText.setVisibility(View.GONE);
            // The ack area is tagged with the message id so the shared clickListener can tell
            // which message was tapped.
            rightMessageView.ackVisibilityLayout.setTag(message.id);
            // The acknowledgement area is built only when the message has an ack type and its
            // ackStatus is 2 or 3. Any other combination takes the final else, which hides the ack
            // views.
            if (message.messageAckType != 0 && (message.ackStatus == 2 || message.ackStatus == 3)) {
                rightMessageView.ackNoteLayout.setVisibility(View.VISIBLE);

                // A missing chat is handled like a one-to-one conversation. Counts here are
                // against a single recipient, while the group branch below compares against
                // chat.memberTotalCount.
                if (chat == null || !chat.isGroup) {
                    rightMessageView.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    if (message.messageAckType == 3) {
                        // In a one-to-one chat, taps on the ack area are handled only for ack type
                        // 3. The other ack types clear the listener, so a reused holder does not
                        // keep one from its previous message.
                        rightMessageView.ackVisibilityLayout.setOnClickListener(clickListener);
                        rightMessageView.ackTimeText.setVisibility(View.GONE);
                        rightMessageView.failVisibilityLayout.setVisibility(View.GONE);
                        rightMessageView.importantNotesLayout.setVisibility(View.GONE);
                        rightMessageView.bottomText.setVisibility(View.VISIBLE);
                        rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                        rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                        if (message.messageAckCount == 0) {
                            rightMessageView.bottomText.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                            rightMessageView.ackCountText.setSelected(false);
                            rightMessageView.bottomText.setVisibility(View.VISIBLE);
                            // With one recipient the denominator is fixed at 1, so an unread
                            // message shows "0/1".
                            rightMessageView.ackCountText.setText(message.messageAckCount + "/" + 1);
                        } else { // Get the user name and display that
                            rightMessageView.ackCountText.setSelected(true);
                            rightMessageView.ackCountText.setText(context.getString(R.string.str_read_by) +
                                    ((message.sender.equals(Engage.felixId)) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt)));
                            rightMessageView.bottomText.setText(context.getString(R.string.refresh_auto_delete_txt));
                        }
                        rightMessageView.bottomText.setVisibility(View.VISIBLE);

                    } else if (message.messageAckType == 1) {
                        rightMessageView.ackVisibilityLayout.setOnClickListener(null);
                        rightMessageView.importantNotesLayout.setVisibility(View.VISIBLE);
                        rightMessageView.failVisibilityLayout.setVisibility(View.GONE);
                        // The width is changed in place on the existing layout params and takes
                        // effect on the next layout pass.
                        rightMessageView.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightMessageView.bottomText.setVisibility(View.GONE);
                        rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // Status text falls back in this order: read (nonzero count and ack time),
                        // then sent (ackStatus 2 with a send time), then delivered (non-empty
                        // updatedAt). If none applies, no status text is set here.
                        if (message.messageAckCount != 0) {
                            if (message.lastTimeMsgAcked != 0) {
                                rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                                rightMessageView.ackCountText.setText(context.getString(R.string.str_read_by) + "\n" + Utility.getUserFirstName(chat.name));
                                rightMessageView.ackTimeText.setVisibility(View.VISIBLE);
                                rightMessageView.ackTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                            }
                        } else if (message.ackStatus == 2) {
                            if (message.dateTime != 0) {
                                rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                                rightMessageView.ackCountText.setText(context.getString(R.string.str_sent_msg));
                                rightMessageView.ackTimeText.setVisibility(View.VISIBLE);
                                rightMessageView.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        } else if (message.updatedAt != null && message.updatedAt.length() != 0) {
                            rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                            rightMessageView.ackCountText.setText(context.getString(R.string.str_delivered_at));
                            rightMessageView.ackTimeText.setVisibility(View.VISIBLE);
                            // updatedAt is stored as a string. Long.parseLong needs it to be a
                            // plain decimal number and throws NumberFormatException otherwise,
                            // including when it has surrounding spaces.
                            long ackTime = Long.parseLong(message.updatedAt);
                            rightMessageView.ackTimeText.setText(TimeUtility.getAckFormatTime(ackTime));
                        }
                    } else if (message.messageAckType == 5) {
                        rightMessageView.ackVisibilityLayout.setOnClickListener(null);
                        rightMessageView.importantNotesLayout.setVisibility(View.GONE);
                        rightMessageView.failVisibilityLayout.setVisibility(View.GONE);
                        rightMessageView.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightMessageView.bottomText.setVisibility(View.GONE);
                        // The top icon is first set from the resource id and then replaced by a
                        // drawable tinted with the theme colour through SRC_ATOP. Only the tinted
                        // one stays on the view.
                        rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_receipt_selected_unfilled_attachment, 0, 0);
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_read_receipt_selected_unfilled_attachment);
                        drawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        rightMessageView.ackCountText.setSelected(true);
                        if (message.messageAckCount != 0) {
                            if (message.lastTimeMsgAcked != 0) {
                                rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                                rightMessageView.ackCountText.setText(context.getString(R.string.str_read_by) + "\n" + Utility.getUserFirstName(chat.name));
                                Drawable readDrawable = ContextCompat.getDrawable(context, R.drawable.ic_read_recipt_selected_attachment);
                                readDrawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                                rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(null, readDrawable, null, null);
                                rightMessageView.ackTimeText.setVisibility(View.VISIBLE);
                                rightMessageView.ackTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                            }
                        } else if (message.ackStatus == 2) {
                            if (message.dateTime != 0) {
                                rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                                rightMessageView.ackCountText.setText(context.getString(R.string.str_sent_msg));
                                rightMessageView.ackTimeText.setVisibility(View.VISIBLE);
                                rightMessageView.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        } else if (message.updatedAt != null && message.updatedAt.length() != 0) {
                            rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                            rightMessageView.ackCountText.setText(context.getString(R.string.str_delivered_at));
                            rightMessageView.ackTimeText.setVisibility(View.VISIBLE);
                            // updatedAt must be a plain decimal string here too, or parseLong
                            // throws.
                            long ackTime = Long.parseLong(message.updatedAt);
                            rightMessageView.ackTimeText.setText(TimeUtility.getAckFormatTime(ackTime));
                        }
                    }
                } else {
                    rightMessageView.ackVisibilityLayout.setOnClickListener(clickListener);
                    rightMessageView.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    rightMessageView.ackCountText.setVisibility(View.VISIBLE);

                    if (message.messageAckType == 3) {
                        rightMessageView.ackTimeText.setVisibility(View.GONE);
                        rightMessageView.importantNotesLayout.setVisibility(View.GONE);
                        rightMessageView.failVisibilityLayout.setVisibility(View.GONE);
                        // Group counts are compared with chat.memberTotalCount. An equal count
                        // means read by everyone. A positive count shows as, for example, "3/5".
                        // Anything else, including zero, shows the same fraction with the delete
                        // selector icon.
                        if (message.messageAckCount == chat.memberTotalCount) {
                            rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            rightMessageView.ackCountText.setSelected(true);
                            rightMessageView.ackCountText.setText(context.getString(R.string.str_read_by_all));
                            rightMessageView.bottomText.setText(context.getString(R.string.refresh_auto_delete_txt));
                            rightMessageView.bottomText.setVisibility(View.VISIBLE);
                        } else if (message.messageAckCount > 0) {
                            rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                            rightMessageView.ackCountText.setSelected(false);
                            rightMessageView.ackCountText.setText(message.messageAckCount + "/" + chat.memberTotalCount);
                            rightMessageView.bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        } else {
                            rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            rightMessageView.ackCountText.setSelected(false);
                            rightMessageView.ackCountText.setText(message.messageAckCount + "/" + chat.memberTotalCount);
                            rightMessageView.bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        }
                        rightMessageView.bottomText.setVisibility(View.VISIBLE);

                    } else if (message.messageAckType == 1) {
                        rightMessageView.importantNotesLayout.setVisibility(View.VISIBLE);
                        rightMessageView.failVisibilityLayout.setVisibility(View.GONE);
                        rightMessageView.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (message.messageAckCount == chat.memberTotalCount) {
                            rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                            rightMessageView.ackCountText.setText(context.getString(R.string.str_read_by_all));
                        } else if (message.messageAckCount > 0) {
                            rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                            rightMessageView.ackCountText.setText(context.getString(R.string.str_read_by) + "\n" + message.messageAckCount + "/" + chat.memberTotalCount);
                        } else if (message.dateTime != 0) {
                            rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                            rightMessageView.ackCountText.setText(context.getString(R.string.str_sent_msg));
                            rightMessageView.ackTimeText.setVisibility(View.VISIBLE);
                            rightMessageView.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                        }
                        rightMessageView.bottomText.setVisibility(View.GONE);
                    } else if (message.messageAckType == 5) {
                        rightMessageView.importantNotesLayout.setVisibility(View.GONE);
                        rightMessageView.failVisibilityLayout.setVisibility(View.GONE);
                        rightMessageView.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_read_receipt_selected_unfilled_attachment);
                        drawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        rightMessageView.ackCountText.setSelected(true);
                        if (message.messageAckCount == chat.memberTotalCount) {
                            rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                            rightMessageView.ackCountText.setText(context.getString(R.string.str_read_by_all));
                            Drawable readDrawable = ContextCompat.getDrawable(context, R.drawable.ic_read_recipt_selected_attachment);
                            readDrawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                            rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(null, readDrawable, null, null);
                        } else if (message.messageAckCount > 0) {
                            rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                            rightMessageView.ackCountText.setText(context.getString(R.string.str_read_by) + "\n" + message.messageAckCount + "/" + chat.memberTotalCount);
                        } else if (message.dateTime != 0) {
                            rightMessageView.ackCountText.setVisibility(View.VISIBLE);
                            rightMessageView.ackCountText.setText(context.getString(R.string.str_sent_msg));
                            rightMessageView.ackTimeText.setVisibility(View.VISIBLE);
                            rightMessageView.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                        }
                        rightMessageView.bottomText.setVisibility(View.GONE);
                    }
                }
            } else {
                // Messages without an active acknowledgement still reset every ack view, so a
                // reused holder does not show state from its previous message. The important-note
                // layout stays visible only for ack type 1.
                rightMessageView.ackTimeText.setVisibility(View.GONE);
                if (message.messageAckType == 1) {
                    rightMessageView.importantNotesLayout.setVisibility(View.VISIBLE);
                } else {
                    rightMessageView.importantNotesLayout.setVisibility(View.GONE);
                }
                rightMessageView.failVisibilityLayout.setVisibility(View.GONE);
                rightMessageView.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                rightMessageView.ackNoteLayout.setVisibility(View.GONE);
                rightMessageView.ackVisibilityLayout.setVisibility(View.GONE);
            }

            // Bubble width is adjusted only for ack type 3, and only when bubbleUIFileType is
            // neither 13 nor 14.
            if (message.messageAckType == 3 &&
                    message.bubbleUIFileType != 14 &&
                    message.bubbleUIFileType != 13) {

                adjustBubbleWidth(message, rightMessageView.ackNoteLayout, rightMessageView.messageText, rightMessageView.bottomText);
            }
            bindTextMessageClick(message, rightMessageView.ackLayout, rightMessageView.messageText, rightMessageView.rootView);
            setTimeText(rightMessageView.timeText,message.dateTime);
            // The line limit is reset to unlimited on every bind, since the holder may be reused.
            rightMessageView.messageText.setMaxLines(Integer.MAX_VALUE);
            setAckTickIcon(message, rightMessageView.acknowledgeIcon, rightMessageView.failVisibilityLayout, rightMessageView.bubbleMainLayout);

            // This block runs after all the acknowledgement branches above and sets the final
            // visibility of bottomText and ackNoteLayout. Both are shown only for ack type 3 and
            // hidden otherwise, whatever the branches above set for these two views.
            if(message.messageAckType == 3){
                rightMessageView.bottomText.setVisibility(View.VISIBLE);
                rightMessageView.ackNoteLayout.setVisibility(View.VISIBLE);
            } else {
                rightMessageView.bottomText.setVisibility(View.GONE);
                rightMessageView.ackNoteLayout.setVisibility(View.GONE);
            }

            if(message.messageAckType == 1){
                fitBubbleToContent(rightMessageView.importantNotesLayout, rightMessageView.messageText, rightMessageView.ackLayout);
            }

            // The replay button appears only for a non-empty effect name. It is dimmed to half
            // opacity while effectPlaying is set.
            if (message.anim != null && !message.anim.equals("")) {
                rightMessageView.replayButton.setVisibility(View.VISIBLE);
                if (effectPlaying) {
                    rightMessageView.replayButton.setAlpha(0.5f);
                } else {
                    rightMessageView.replayButton.setAlpha(1.0f);
                }
                // The screen's flag is set before the effect starts. The cast requires this
                // adapter's context to be an MAComposeScreen, otherwise the click throws
                // ClassCastException. The position passed is the one captured at bind time.
                rightMessageView.replayButton.setOnClickListener(v -> {
                    ((MAComposeScreen) context).isEffectPlaying = true;
                    effectListener.playEffectAnimation(message.anim, seq_position);
                });
            } else {
                rightMessageView.replayButton.setVisibility(View.GONE);
            }
            bindReactionViews(message, rightMessageView.reactionViewHolder,
                    rightMessageView.likeImage, rightMessageView.superLikeImage,
                    rightMessageView.hahaImage, rightMessageView.yayImage,
                    rightMessageView.wowImage, rightMessageView.sadImage,
                    rightMessageView.reactionCountText);


        } else if (viewType == 13) {
            bindLeftFileMessage((LeftFileChatItemHolder) holder, getItem(seq_position), seq_position);
        } else if (viewType == 14) {
            bindRightFileItem((RightFileChatItemHolder) holder, getItem(seq_position), seq_position);
        } else if (viewType == 16) {
            bindRightAudioItem((RightAudioChatItemHolder) holder, getItem(seq_position), seq_position);
        } else if (viewType == 15) {
            bindLeftAudioMessage((LeftAudioChatItemHolder) holder, getItem(seq_position), seq_position);
        }


        else if (viewType == 17) {
            bindLeftVideoItem((LeftVideoChatItemHolder) holder, getItem(seq_position), seq_position);
        }
        else if (viewType == 18) {
            bindVideoChatItem((RightVideoChatItemHolder)holder, getItem(seq_position), seq_position);
        }

        else if (viewType == 10) {
            bindLeftImageMessage((LeftImageChatItemHolder) holder, getItem(seq_position), seq_position);
        } else if (viewType == 9) {
            bindImageChatItem((RightImageChatItemHolder) holder, getItem(seq_position), seq_position);
        } else if (viewType == 6) {
            LeftChatItemHolder leftMessageView = (LeftChatItemHolder) holder;
            // Left Bubble
            EngageMMessage message = getItem(seq_position);

            // Deleted received messages stay in the list and keep their position; only the row is
            // hidden.
            if (message.isDeleted) {
                leftMessageView.rootView.setVisibility(View.GONE);
            } else {
                EngageUser user = null;
                if (message.sender != null) {
                    user = MAColleaguesCache.getInstance().getColleague(message.sender);
                }
                bindTextMessageClick(message, leftMessageView.ackLayout, leftMessageView.messageText, leftMessageView.rootView);
                setTimeText(leftMessageView.timeText, message.dateTime);
                leftMessageView.rootView.setVisibility(View.VISIBLE);
                leftMessageView.rootView.setTag(message);
                showComposeHintOnce(seq_position, (ViewGroup) leftMessageView.rootView);
                configureSelectionMode(message, (ViewGroup) leftMessageView.rootView, leftMessageView.checkBox);
                loadSenderAvatar(message, leftMessageView.profileImage, user);
                leftMessageView.bubbleInnerLayout.setAlpha(1.0f);
                if (message.messageAckType != 0) {
                    leftMessageView.ackNoteLayout.setVisibility(View.VISIBLE);
                    leftMessageView.ackTimeText.setVisibility(View.GONE);
                    leftMessageView.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    leftMessageView.ackVisibilityLayout.setTag(message.id);

                    // Ack controls are filled in only for messages from someone else. A null
                    // sender, or one equal to Engage.felixId, skips this block.
                    if (message.sender != null && !message.sender.equals(Engage.felixId)) { //check if sender is not me
                        if (message.messageAckType == 3) {
                            leftMessageView.ackProgressBar.setVisibility(View.GONE);
                            // Auto-delete messages start a countdown tied to this row view and its
                            // bind position.
                            startCountdown(leftMessageView.ackCountText, message, leftMessageView.rootView, seq_position);
                            leftMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            leftMessageView.ackCountText.setVisibility(View.VISIBLE);
                            leftMessageView.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));

                            leftMessageView.bottomText.setVisibility(View.VISIBLE);

                            adjustBubbleWidth(message, leftMessageView.ackNoteLayout, leftMessageView.messageText, leftMessageView.bottomText);

                            leftMessageView.ackCountText.setSelected(false);
                            leftMessageView.decisionLayout.setVisibility(View.GONE);
                            leftMessageView.importantNotesLayout.setVisibility(View.GONE);
                            leftMessageView.markAsReadLayout.setVisibility(View.GONE);
                            leftMessageView.ackVisibilityLayout.setOnClickListener(null);
                            leftMessageView.importantAckCountText.setVisibility(View.GONE);
                        } else if (message.messageAckType == 1) { // Important message
                            leftMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            leftMessageView.ackCountText.setVisibility(View.GONE);
                            leftMessageView.decisionLayout.setVisibility(View.GONE);

                            // Until the user has acknowledged, a mark-as-read control is shown. It
                            // carries the message as its tag, and its listener receives this
                            // holder so it can update the row.
                            if (!message.haveIAcked) {
                                leftMessageView.ackVisibilityLayout.setOnClickListener(null);
                                leftMessageView.ackProgressBar.setVisibility(View.GONE);
                                leftMessageView.markAsReadLayout.setVisibility(View.VISIBLE);
                                leftMessageView.markAsReadLayout.setTag(message);
                                leftMessageView.importantAckCountText.setVisibility(View.GONE);

                                leftMessageView.markAsReadLayout.setOnClickListener(new LeftChatRetryClickListener(this, leftMessageView));
                            } else {
                                leftMessageView.importantAckCountText.setVisibility(View.VISIBLE);
                                leftMessageView.ackCountText.setVisibility(View.GONE);
                                leftMessageView.markAsReadLayout.setVisibility(View.GONE);
                                leftMessageView.ackProgressBar.setVisibility(View.GONE);
                                // In a group the count is shown against chat.memberTotalCount, for
                                // example the str_read_by text followed by "2/4". In a one-to-one
                                // chat, a read label and the ack time are shown only when
                                // lastTimeMsgAcked is nonzero.
                                if ((chat != null) && (chat.isGroup)) { //Group-Chat
                                    leftMessageView.ackVisibilityLayout.setOnClickListener(clickListener);
                                    leftMessageView.importantAckCountText.setVisibility(View.VISIBLE);
                                    leftMessageView.ackTimeText.setVisibility(View.GONE);
                                    if (message.messageAckCount == chat.memberTotalCount) {
                                        leftMessageView.importantAckCountText.setText(context.getString(R.string.str_read_by_all));
                                    } else if (message.messageAckCount < 0) {
                                        leftMessageView.importantAckCountText.setVisibility(View.VISIBLE);
                                    } else {
                                        leftMessageView.importantAckCountText.setText(context.getString(R.string.str_read_by) + "\n" + message.messageAckCount + "/" + chat.memberTotalCount);
                                    }
                                } else { // One-one chat
                                    leftMessageView.ackVisibilityLayout.setOnClickListener(null);
                                    if (message.lastTimeMsgAcked != 0) {
                                        leftMessageView.importantAckCountText.setText(context.getString(R.string.str_read));
                                        leftMessageView.ackTimeText.setVisibility(View.VISIBLE);
                                        leftMessageView.ackTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                                    }
                                }
                            }
                            leftMessageView.importantNotesLayout.setVisibility(View.VISIBLE);
                            // Measuring with UNSPECIFIED gives each view its natural size, so the
                            // measured widths can be read here before the parent lays the row out.
                            leftMessageView.messageText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            leftMessageView.ackLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            leftMessageView.importantNotesLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                            ViewGroup.MarginLayoutParams imageLayoutParams = (ViewGroup.MarginLayoutParams) leftMessageView.messageText.getLayoutParams();
                            ViewGroup.MarginLayoutParams audioLayoutParams = (ViewGroup.MarginLayoutParams) leftMessageView.messageText.getLayoutParams();
                            ViewGroup.MarginLayoutParams ackIconLayoutParams = (ViewGroup.MarginLayoutParams) leftMessageView.ackLayout.getLayoutParams();

                            int margin = (imageLayoutParams.leftMargin) + leftMessageView.messageText.getMeasuredWidth() + audioLayoutParams.leftMargin
                                    + leftMessageView.importantNotesLayout.getMeasuredWidth() + ackIconLayoutParams.leftMargin + leftMessageView.ackLayout.getMeasuredWidth();
                        } else {
                            // For received messages, ack types other than 3 and 1 hide the note
                            // layout.
                            leftMessageView.ackNoteLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Hiding this for all other scenarios
                    leftMessageView.ackProgressBar.setVisibility(View.GONE);
                    leftMessageView.importantNotesLayout.setVisibility(View.GONE);
                    leftMessageView.ackNoteLayout.setVisibility(View.GONE);
                    leftMessageView.importantAckCountText.setVisibility(View.GONE);
                    leftMessageView.ackVisibilityLayout.setVisibility(View.GONE);
                    leftMessageView.ackCountText.setVisibility(View.GONE);
                    leftMessageView.decisionLayout.setVisibility(View.GONE);
                    leftMessageView.markAsReadLayout.setVisibility(View.GONE);
                }

                leftMessageView.rootView.setTag(message);
                leftMessageView.messageText.setMaxLines(Integer.MAX_VALUE);
                // bottomText defaults to visible and is hidden only for ack type 1.
                leftMessageView.bottomText.setVisibility(View.VISIBLE);
                if (message.messageAckType == 3) {
                    leftMessageView.bottomText.setVisibility(View.VISIBLE);
                } else if (message.messageAckType == 1) {
                    leftMessageView.bottomText.setVisibility(View.GONE);
                }
                bindReactionViews(message, leftMessageView.reactionViewHolder, leftMessageView.likeImage, leftMessageView.superLikeImage, leftMessageView.hahaImage, leftMessageView.yayImage, leftMessageView.wowImage, leftMessageView.sadImage, leftMessageView.reactionCountText);
                BuilderDebugLog.logAppended(StringBuilderFactory.startingWith("processLeftMessageView: "), message.bubbleUIFileType, TAG);
                if (message.anim != null && !message.anim.equals("")) {
                    leftMessageView.replayButton.setVisibility(View.VISIBLE);
                    if (effectPlaying) {
                        leftMessageView.replayButton.setAlpha(0.5f);
                    } else {
                        leftMessageView.replayButton.setAlpha(1.0f);
                    }
                    leftMessageView.replayButton.setTag(message.anim);
                    leftMessageView.replayButton.setOnClickListener(v -> {
                        ((MAComposeScreen) context).isEffectPlaying = true;
                        effectListener.playEffectAnimation(message.anim, seq_position);
                    });
                } else {
                    leftMessageView.replayButton.setVisibility(View.GONE);
                }
                bindSenderName(leftMessageView.senderNameText, message);
            }
        } else if (viewType == 11) {
            LeftGifChatItemHolder leftGifChatItemHolder = (LeftGifChatItemHolder) holder;
            EngageMMessage message = getItem(seq_position);
            leftGifChatItemHolder.rootView.setTag(message);
            leftGifChatItemHolder.rootView.setVisibility(View.VISIBLE);
            showComposeHintOnce(seq_position, (ViewGroup) leftGifChatItemHolder.rootView);
            configureSelectionMode(message, (ViewGroup) leftGifChatItemHolder.rootView, leftGifChatItemHolder.checkBox);
            EngageUser leftUserImpl = null;
            if (message.sender != null) {
                leftUserImpl = MAColleaguesCache.getInstance().getColleague(message.sender);
            }
            loadSenderAvatar(message, leftGifChatItemHolder.profileImage, leftUserImpl);
            bindSenderName(leftGifChatItemHolder.senderNameText, message);
            setTimeText(leftGifChatItemHolder.timeText, message.dateTime);

            leftGifChatItemHolder.tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
            // The preview's tag holds the message bound last. When its toString() matches this
            // message's, the controller is not rebuilt, so rebinding the same GIF neither reloads
            // it nor restarts its animation. A null tag means the view has not been bound yet.
            if (leftGifChatItemHolder.previewImage.getTag() == null
                    || !leftGifChatItemHolder.previewImage.getTag().toString().equalsIgnoreCase(message.toString())) {
                GenericDraweeHierarchy hierarchy = leftGifChatItemHolder.previewImage.getHierarchy();
                hierarchy.setProgressBarImage(R.drawable.gif_loading);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(message.toString())
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .build();
                leftGifChatItemHolder.previewImage.setHierarchy(hierarchy);
                leftGifChatItemHolder.previewImage.setBackground(ContextCompat.getDrawable(context, R.drawable.left_chat_bubble_bg));
                leftGifChatItemHolder.previewImage.setController(controller);
                leftGifChatItemHolder.previewImage.setTag(message.toString());
                leftGifChatItemHolder.previewImage.setTag(message);
                // The click listener is replaced only when the controller is rebuilt. The
                // long-click and touch listeners are set on every bind.
                leftGifChatItemHolder.previewImage.setOnClickListener(new LeftGifPreviewClickListener(this, message));
            }

            leftGifChatItemHolder.previewImage.setOnLongClickListener(new RecyclerLongClickListener(this));
            leftGifChatItemHolder.previewImage.setOnTouchListener(new MessageTouchListener(this));
            leftGifChatItemHolder.previewImage.setVisibility(View.VISIBLE);
            bindReactionViews(message, leftGifChatItemHolder.reactionViewHolder,
                    leftGifChatItemHolder.likeImage, leftGifChatItemHolder.superLikeImage,
                    leftGifChatItemHolder.hahaImage, leftGifChatItemHolder.yayImage,
                    leftGifChatItemHolder.wowImage, leftGifChatItemHolder.sadImage,
                    leftGifChatItemHolder.reactionCountText);
        } else if (viewType == 12) {
            RightGifChatItemHolder rightGifChatItemHolder = (RightGifChatItemHolder) holder;
            EngageMMessage message = getItem(seq_position);
            rightGifChatItemHolder.rootView.setVisibility(View.VISIBLE);
            rightGifChatItemHolder.rootView.setTag(message);
            showComposeHintOnce(seq_position, (ViewGroup) rightGifChatItemHolder.rootView);
            configureSelectionMode(message, (ViewGroup) rightGifChatItemHolder.rootView, rightGifChatItemHolder.checkBox);
            setTimeText(rightGifChatItemHolder.timeText, message.dateTime);
            setAckTickIcon(message, rightGifChatItemHolder.acknowledgeIcon, rightGifChatItemHolder.failVisibilityLayout, rightGifChatItemHolder.innerLayout);
            rightGifChatItemHolder.tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
            // This bubble compares the tagged message by reference, so a different EngageMMessage
            // instance with equal content still rebuilds the controller. The cast relies on this
            // branch only ever tagging the preview with an EngageMMessage.
            if (rightGifChatItemHolder.previewImage.getTag() == null
                    || (EngageMMessage) rightGifChatItemHolder.previewImage.getTag() != message) {
                GenericDraweeHierarchy hierarchy = rightGifChatItemHolder.previewImage.getHierarchy();
                hierarchy.setProgressBarImage(R.drawable.gif_loading);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(message.toString())
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .build();
                rightGifChatItemHolder.previewImage.setHierarchy(hierarchy);
                rightGifChatItemHolder.previewImage.setController(controller);
                rightGifChatItemHolder.previewImage.setTag(message);
                rightGifChatItemHolder.previewImage.setOnClickListener(new RightGifPreviewClickListener(this, message));
            }
            rightGifChatItemHolder.previewImage.setOnLongClickListener(new RecyclerLongPressListener(this));
            rightGifChatItemHolder.previewImage.setOnTouchListener(new RightGifPreviewTouchListener(this));
            rightGifChatItemHolder.previewImage.setVisibility(View.VISIBLE);
            bindReactionViews(message, rightGifChatItemHolder.reactionViewHolder,
                    rightGifChatItemHolder.likeImage, rightGifChatItemHolder.superLikeImage,
                    rightGifChatItemHolder.hahaImage, rightGifChatItemHolder.yayImage,
                    rightGifChatItemHolder.wowImage, rightGifChatItemHolder.sadImage,
                    rightGifChatItemHolder.reactionCountText);

        } else if (viewType == 8) {
            bindAckReceivedHolder((AckChatItemHolder) holder, getItem(seq_position), seq_position);
        } else if (viewType == 19) {
            ChatHeaderItemHolder j = ((ChatHeaderItemHolder) holder);
            j.rootView.setVisibility(View.VISIBLE);
            j.rootView.setVisibility(View.VISIBLE);
            j.headerText.setVisibility(View.VISIBLE);
            // The header row offers a tap to load earlier messages only after an API error.
            // Otherwise it shows the loading text and ignores taps. The cast requires the activity
            // to be an MAComposeScreen.
            if (((MAComposeScreen) activity).isErrorInApiCalling) {
                j.headerText.setText(context.getString(R.string.load_earlier_messages));
                j.headerText.setOnClickListener(clickListener);

            } else {
                j.headerText.setText(context.getString(R.string.loading_str));
                MAThemeUtil.INSTANCE.setTextViewThemeColor(j.headerText);
                j.headerText.setOnClickListener(null);

            }


        } else if (viewType == 20) {

            LeftAvcViewHolder avcViewHolder = (LeftAvcViewHolder) holder;

            EngageMMessage message = getItem(seq_position);
            bindLeftAvcMessage(avcViewHolder, message, seq_position);
        } else if (viewType == 21) {
            bindLinkItem((RightAvcViewHolder) holder, getItem(seq_position), seq_position);
        }

    }

    Handler amplitudeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must hold a Float. Any other type fails this cast.
            float amplitude = (float) msg.obj;
            if (waveFormView != null) {
                waveFormView.updateAmplitude(amplitude, true);
            }
            if (recyclerView != null) {
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Visible positions are read on every amplitude update, so playback stops as soon
                // as the playing row leaves the screen.
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // Stop playback once the playing item scrolls out of view
                if (lastPosition < playingPosition || firstPosition > playingPosition) {
                    resetAllAudioFlag();
                    stopAudioPlay(false);
                    notifyDataSetChangedSafely();
                }
            }
            // This runs after the visibility check, so playback may already have stopped and a
            // refresh been posted.
            super.handleMessage(msg);
        }
    };
    @Override
    public void onFileHandled(Object obj, String result) {
        Log.d(TAG, "onFileHandled()  BEGIN");
        Object[] inputValues = (Object[]) obj;

        EngageMMessage engageMessage = (EngageMMessage) inputValues[0];

        Log.d(TAG, "onFileHandled() engageMessage: " + engageMessage);

        SoftReference<CustomImageView> imageRef;

        CustomImageView imgView = null;

        Message message = null;

        int fileDownloadStatus = 0;

        // 2 = success, 1/3/1003 = failure, 4/-1 = cancelled, 5 = file opened
        if (result != null) {
            try {
                // A result that is not a whole number throws NumberFormatException here. It is
                // caught below, and no status is changed.
                fileDownloadStatus = Integer.parseInt(result);

                if (fileDownloadStatus == 2) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
                    engageMessage.mfile.fileDownloadStatus = 2;
                    if (inputValues[1] != null) {
                        imageRef = (SoftReference<CustomImageView>) inputValues[1];
                        if (imageRef != null && imageRef.get() != null) {
                            imgView = imageRef.get();
                            if (engageMessage.mfile != null)
                                imgView.setImageDrawable(engageMessage.mfile.previewImage);
                            imgView.setTag(engageMessage);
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

                // Status 1 is stored as failure (3) like 3 and 1003. Only 3 and 1003 also post an
                // error text to the handler, with what -1 and arg1 -162.
                if (fileDownloadStatus == 3
                        || fileDownloadStatus == 1
                        || fileDownloadStatus == 1003) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
                    engageMessage.mfile.fileDownloadStatus = 3;

                    if (engageMessage.conv != null) {
                        if (engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        }
                    }

                    if (result.equals("1003")) {
                        String errorDesc = context.getString(R.string.EXP_MALFORMED_URL);
                        message = handler.obtainMessage(-1, -162, 0, errorDesc);

                        handler.sendMessage(message);
                    } else if (result.equalsIgnoreCase("3")) {
                        String errorDesc = context.getString(R.string.str_ssl_exception);
                        message = handler.obtainMessage(-1, -162, 0, errorDesc);
                        handler.sendMessage(message);
                    }
                }

                // Both 4 and -1 are stored as 4, so later code only needs to check one value for
                // cancel.
                if (fileDownloadStatus == 4 || fileDownloadStatus == -1) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
                    engageMessage.mfile.fileDownloadStatus = 4;
                }


                if (fileDownloadStatus == 5) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as fileOpened");
                    engageMessage.mfile.fileDownloadStatus = 5;
                }

            } catch (NumberFormatException exe) {
                exe.printStackTrace();
            }
        }

        // This refresh is sent on every call, whatever the result, even when result is null or not
        // a number, in which case the status is left unchanged. The message is looked up again in
        // chat by id, so the handler gets the entry held there rather than the instance passed in.
        message = handler.obtainMessage(2, -214, -214, (EngageMMessage) chat.getMessageById(engageMessage.id));

        handler.sendMessage(message);
    }
    private void bindDownloadButton(EngageMMessage engageMessage, ImageView downloadButton) {
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setTag(engageMessage);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDownloadCancelFlow(v);
            }
        });
    }
    private void bindTextClickListeners(final TextView msg, final View messageHolder, final int position) {
        // The position is stored first because the branch without a layout casts this tag back to
        // int. When a layout exists it is replaced by the message.
        msg.setTag(position);
        final Layout layout = msg.getLayout();
        if (layout != null) {
            final EngageMMessage engageMessage = getItem(position);
            msg.setTag(engageMessage);
            // Only text of two or more laid-out lines opens the full message view on tap.
            // Single-line text reacts to taps only while delete or ack selection is on.
            if (layout.getLineCount() >= 2) {
                msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EngageMMessage message = (EngageMMessage) v.getTag();
                        if (isDeleted) {
                            toggleSelection(MessageListRecyclerView.this, message);
                            notifyListItemChanged(message);
                        } else if (ackSelectionMode) {
                            toggleAckedSelection(MessageListRecyclerView.this, message);
                        } else {
                            String ss = Utility.decodeTags(message.toString());
                            openMessageViewScreen(MessageListRecyclerView.this, ss, message.mfile.name);
                        }
                    }
                });
                messageHolder.setTag(engageMessage);
                messageHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EngageMMessage message = (EngageMMessage) v.getTag();
                        if (isDeleted) {
                            toggleSelection(MessageListRecyclerView.this, message);
                            notifyListItemChanged(message);
                        } else {
                            String ss = Utility.decodeTags(message.toString());
                            openMessageViewScreen(MessageListRecyclerView.this, ss, message.mfile.name);
                        }
                    }
                });
            } else {
                msg.setOnClickListener(null);
                if (isDeleted || ackSelectionMode) {
                    messageHolder.setTag(engageMessage);
                    messageHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EngageMMessage message = (EngageMMessage) v.getTag();
                            if (isDeleted) {
                                toggleSelection(MessageListRecyclerView.this, message);
                                notifyListItemChanged(message);
                            } else if (ackSelectionMode) {
                                toggleAckedSelection(MessageListRecyclerView.this, message);
                            }
                        }
                    });
                } else {
                    messageHolder.setOnClickListener(null);
                }
            }
        } else {
            // Position 0 keeps its view in firstItemTextView, and the posted runnable reads the
            // layout from that field. This works only while the tag still holds the int set above.
            if ((int) msg.getTag() == 0)
                firstItemTextView = msg;

            // Layout is not ready yet, so bind once the text view has been laid out
            msg.post(new Runnable() {
                @Override
                public void run() {
                    TextView  t = position == 0 ? firstItemTextView : msg;
                    // The list can shrink before this runs, so the position is checked against the
                    // current size.
                    if (messageList.size() > 0 && getItemCount() > position) {
                        final EngageMMessage engageMessage = getItem(position);
                        Layout layout = t.getLayout();
                        if (layout != null && layout.getLineCount() >= 2) {
                            msg.setTag(engageMessage);
                            msg.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    EngageMMessage message = (EngageMMessage) v.getTag();
                                    if (isDeleted) {
                                        toggleSelection(MessageListRecyclerView.this, message);
                                        notifyListItemChanged(message);
                                    } else if (ackSelectionMode) {
                                    toggleAckedSelection(MessageListRecyclerView.this, message);
                                    } else {
                                        String ss = Utility.decodeTags(message.toString());
                                        openMessageViewScreen(MessageListRecyclerView.this, ss, message.mfile.name);
                                    }
                                }
                            });
                            messageHolder.setTag(engageMessage);
                            messageHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EngageMMessage message = (EngageMMessage) v.getTag();
                                    if (isDeleted) {
                                        toggleSelection(MessageListRecyclerView.this, message);
                                        notifyListItemChanged(message);
                                    } else if (ackSelectionMode) {
                                        toggleAckedSelection(MessageListRecyclerView.this, message);
                                    } else {
                                        String ss = Utility.decodeTags(message.toString());
                                        openMessageViewScreen(MessageListRecyclerView.this, ss, message.mfile.name);
                                    }
                                }
                            });
                        } else {
                            msg.setOnClickListener(null);
                            if (isDeleted || ackSelectionMode) {
                                messageHolder.setTag(engageMessage);
                                messageHolder.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EngageMMessage message = (EngageMMessage) v.getTag();
                                        if (isDeleted) {
                                            toggleSelection(MessageListRecyclerView.this, message);
                                            notifyListItemChanged(message);
                                        }
                                    }
                                });
                            } else {
                                messageHolder.setOnClickListener(null);
                            }
                        }
                    }
                }
            });
        }
    }
    private void attachMessageTouchHandlers(final View view, EngageMMessage message) {
        view.setTag(message);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EngageMMessage message = (EngageMMessage) v.getTag();
                if (isDeleted) {
                    toggleSelection(MessageListRecyclerView.this, message);
                    notifyListItemChanged(message);
                } else if (ackSelectionMode) {
                    toggleAckedSelection(MessageListRecyclerView.this, message);
                } else {
                    // Without permission to show images, the alert is shown and no download
                    // starts.
                    if (!Utility.canShowImage(context)) {
                        UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                        return;
                    }
                    handleDownloadFlow(view);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Returning false lets the event go on to the touch listener, which uses this flag
                // to swallow the matching ACTION_UP.
                longPressed = true;
                return false;
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Consume the release that ends a long press so no click follows
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (longPressed) {
                        longPressed = false;
                        return true;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each new press clears the flag, so a flag left over from an earlier gesture
                    // cannot swallow a later tap.
                    longPressed = false;
                }
                // Events that are not consumed go to the view's own handling, so plain clicks
                // still reach the click listener above.
                return view.onTouchEvent(event);
            }
        });
    }
    private void bindUploadAttachment(ImageView imgUploadTag, CustomImageView imgAttachment, EngageMMessage engageMessage) {
        imgUploadTag.setTag(engageMessage);

        imgUploadTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleUploadCancelFlow(v);

            }
        });

        // Selection click and long-press handlers are attached only while a selection mode is on.
        // Otherwise no new listeners are set on the attachment here.
        if (isDeleted || ackSelectionMode) {
            imgAttachment.setTag(engageMessage);
            imgAttachment.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    EngageMMessage message = (EngageMMessage) v.getTag();
                    if (isDeleted) {
                        toggleSelection(MessageListRecyclerView.this, message);
                        notifyListItemChanged(message);
                    } else if (ackSelectionMode) {
                        toggleAckedSelection(MessageListRecyclerView.this, message);
                    }
                }

            });
            imgAttachment.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    longPressed = true;
                    return false;
                }
            });
            imgAttachment.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    // Consume the release that ends a long press so no click follows
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (longPressed) {
                            longPressed = false;
                            return true;
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        longPressed = false;
                    }
                    // This follows the same long-press swallowing rule as
                    // attachMessageTouchHandlers.
                    return v.onTouchEvent(event);
                }
            });
        }
    }
    private void sendRefreshMessage() {

        // This uses what 2 with both args -211, while a finished file transfer uses -214, so the
        // handler can tell the two apart.
        Message message = handler.obtainMessage(2, -211, -211);

        handler.sendMessage(message);
    }
    private boolean firstReactionMarginSet = false;
    private boolean composeHintPending = true;
    MessageListRecyclerView(EmptyRecyclerView recyclerView, Context context, MConversation chat,
                            View.OnClickListener onclickListener, Activity activity, Handler handler, TypingIndicatorHandler typingIndicatorHandler,
                            ChatActionListener chatActionListener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chat = chat;
        effectListener = chatActionListener;
        // The list is copied once from chat.convers, so later changes to chat.convers are not seen
        // here until messageList is updated.
        messageList.addAll(chat.convers);
        this.recyclerView = recyclerView;
        this.clickListener = onclickListener;
        this.activity = activity;
        this.handler = handler;
        this.fileDownloadListener = this;
        this.fileUploadListener = this;
        // The activity must implement ICacheModifiedListener, or this cast throws. When it is
        // non-null it must also be a MAComposeScreen, because of the cast below.
        this.cacheListener = (ICacheModifiedListener) activity;
        this.sdcard_docs_temp_path = StringResUtil.appendResourceString(context, R.string.sdcard_docs_temp_path, new StringBuilder().append(context.getFilesDir()));
        this.sdcard_docs_downloaded_path = StringResUtil.appendResourceString(context, R.string.sdcard_docs_downloaded_path, new StringBuilder().append(context.getFilesDir()));
        // getDimension returns pixels for the current display density. The image widths are
        // truncated to int, and the progress widths keep their fraction.
        ATTACHMENT_IMAGE_MAX_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
        ATTACHMENT_IMAGE_MIN_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_min_width);
        PROGRESS_MAX_WIDTH = context.getResources().getDimension(R.dimen.progressbar_max_width);
        PROGRESS_MIN_WIDTH = context.getResources().getDimension(R.dimen.progressbar_min_width);
        this.typingHandler = typingIndicatorHandler;
        if (this.activity != null)
            ((MAComposeScreen) this.activity).videoAttchmentsList.clear();
        // The adapter keeps only a soft reference to itself as image notifier.
        imageNotifierRef = new SoftReference<>(this);
        ackRequestedMap = new HashMap<>();
        pendingDeleteMessages = new ArrayList<>();
        updateSettings();
        mediaPlayer = new MediaPlayer();
    }
    /**
     * sentDate must be a decimal string of epoch milliseconds, or Long.valueOf throws
     * NumberFormatException. A message exactly one hour old counts as older.
     */
    private boolean isOlderThanOneHour(String sentDate) {
        boolean flag = false;
        Calendar c = Calendar.getInstance();
        long milliSeconds = c.getTimeInMillis();
        long messageSentTime = Long.valueOf(sentDate);
        final long ONE_HOUR = 3600 * 1000;//one hour
        // For example, sent at 1,000,000 ms gives 4,600,000 ms. With now at 4,600,000 or later the
        // result is true.
        messageSentTime += ONE_HOUR;
        if (messageSentTime <= milliSeconds) {
            flag = true;
        }
        return flag;
    }
    private void notifyDataSetChangedSafely() {
        // Posting delays the notify until the current layout pass is over. If layout is still
        // running when the post runs, the notify is dropped and not retried, because RecyclerView
        // throws IllegalStateException when notified during layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    notifyDataSetChanged();
                }
            }
        });
    }
    // Opens the list of members who reacted to a chat message
    private void openLikeMembersList(String msgType, String likeId){
        Intent intent = new Intent(context, LikeMembersListView.class);
        intent.putExtra("isChatReaction",true);
        intent.putExtra("conv_message_id",""+likeId);
        intent.putExtra("type",msgType);
        // Nothing starts unless context is a MAComposeScreen. The two flags are set on that screen
        // before the new activity starts.
        if (context instanceof MAComposeScreen) {
            ((MAComposeScreen)context).forceRefresh = true;
            ((MAComposeScreen)context).isActivityPerformed = true;
            ((MAComposeScreen)context).startActivity(intent);
        }
    }

    private boolean playerReady;
    private int playerDuration;
    private EngageMMessage playingMessage;
    private boolean footerShown = false;
    /**
     * Binds a received audio message. Holders are recycled, so a deleted message hides the whole
     * row and returns at once. Every other path must set the row back to VISIBLE.
     */
    private void bindLeftAudioMessage(LeftAudioChatItemHolder holder, final EngageMMessage message, final int pos) {
        if (message.isDeleted) {
            holder.rootView.setVisibility(View.GONE);
            return;
        }

        holder.rootView.setVisibility(View.VISIBLE);
        showComposeHintOnce(pos, (ViewGroup) holder.rootView);
        configureSelectionMode(message, (ViewGroup) holder.rootView, holder.checkBox);

        bindAckStatusLayout(message, pos, holder.messageTextLayout,
                holder.ackVisibilityLayout, holder.ackCountText,
                holder.bottomText, holder.rootView, holder.messageText,
                holder.decisionLayout, holder.importantNotesLayout, holder.markAsReadLayout, holder.ackProgressBar, holder.innerLayout);


        EngageUser userContact = null;
        if (message.sender != null){
            userContact =  MAColleaguesCache.getInstance().getColleague(message.sender);
        }

        loadSenderAvatar(message, holder.profileImage, userContact);

        bindSenderName(holder.senderNameText, message);


        setTimeText(holder.timeText, message.dateTime);

        setLeftBottomMessage(message, holder.bottomText, holder.messageText,
                holder.separatorView,holder.messageTextLayout);
        bindTextMessageClick(message, holder.ackLayout, holder.messageText, holder.rootView);
        bindFileNameText(message, holder.messageText);
        holder.rootView.setTag(message);

        bindTextClickListeners(holder.messageText,holder.messageTextLayout,pos);
        setLongPressAndTouchListeners(holder.messageText);

        holder.messageTextLayout.setVisibility(View.VISIBLE);
        // Waveform and preview get the same width, so switching between them keeps the bubble
        // width. Ack type 3 uses the wider 215 dp bubble.
        if (message.messageAckType == 3) {
            holder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context, 215);
            holder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 215);
        } else {
            holder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context, 180);
            holder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
        }

        holder.messageTextLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

        // A received audio file that is not stored locally yet is queued for download first
        boolean awaitingDownload = false;
        // Queues a download only when ackStatus is 2 or 3 and the network is up. The file's
        // download status must be below zero or equal to 3, no notification may already be
        // fetching it, and there must be no local path yet.
        if((message.ackStatus == 2 || message.ackStatus == 3) && Utility.isNetworkAvailable(context)) {
            MFile mfile = message.mfile;
            if((mfile.fileDownloadStatus < 0 || mfile.fileDownloadStatus == 3)
                    && !mfile.isFileDownloadingFromNotification
                    && (mfile.localStorageDownloadedPath == null || mfile.localStorageDownloadedPath.isEmpty())) {
                // Without storage permission nothing is queued, but the preview state is still
                // shown. The download status stays unchanged, so the next bind tries again.
                if(PermissionUtil.checkStoragePermission(context)) {
                    DownloadTransaction task = getDownloadFileTransaction(message,null,true);
                    TransactionQManager.getInstance().addDownloadAttToQueue(task,chat);
                }
                holder.previewImage.setVisibility(View.VISIBLE);
                holder.waveForm.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
                awaitingDownload = true;
            }
        }

        // Play controls appear only when a local copy exists.
        if(!awaitingDownload && message.mfile.localStorageDownloadedPath != null && !message.mfile.localStorageDownloadedPath.isEmpty()) {
            holder.playButton.setVisibility(View.VISIBLE);
            // The current player is released before playAudio starts one for this message. The
            // position of the playing row is then recorded.
            if(message.isPlaying == 1)
            {
                holder.waveForm.setVisibility(View.GONE);
                releasePlayer();
                holder.playButton.setImageResource(R.drawable.pause_grey);
                if(PermissionUtil.checkStoragePermission(context)) {
                    playAudio(holder.waveForm,holder.previewImage,holder.playButton,message,message.bubbleUIFileType,holder);
                }else {
                    // The cast requires the adapter's context to be a BaseActivity.
                    PermissionUtil.askStorageStatePermission((BaseActivity) context);
                }
                playingPosition = pos;
            }else if(message.isPlaying != 2) {

                holder.playButton.setImageResource(R.drawable.play_grey);
                holder.previewImage.setVisibility(View.VISIBLE);
                holder.waveForm.setVisibility(View.GONE);
            }
        }

        // Status -1 hides cancel and progress. Status 1 shows progress and registers it with the
        // transaction queue. Any other status hides them but keeps the ack row visible.
        if (message.mfile.fileDownloadStatus == -1) {

            holder.cancelButton.setVisibility(View.GONE);
            holder.attachmentProgress.setVisibility(View.INVISIBLE);
        }else if (message.mfile.fileDownloadStatus == 1) {

            holder.ackLayout.setVisibility(View.VISIBLE);
            holder.attachmentProgress.setVisibility(View.VISIBLE);
            holder.attachmentProgress.setTag(message.viewId);
            TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.attachmentProgress);
            bindDownloadButton(message, holder.cancelButton);
        }else {
            holder.cancelButton.setVisibility(View.GONE);
            holder.attachmentProgress.setVisibility(View.INVISIBLE);
            holder.ackLayout.setVisibility(View.VISIBLE);
        }

        // The tag is reset on every bind, so a recycled waveform never keeps the previous message.
        holder.waveForm.setTag(message);

        attachMessageTouchHandlers(holder.previewImage, message);
        attachMessageTouchHandlers(holder.waveForm, message);
        bindReactionViews(message, holder.reactionViewHolder, holder.likeImage, holder.superLikeImage, holder.hahaImage, holder.yayImage, holder.wowImage, holder.sadImage, holder.reactionCountText);
    }
    /**
     * Binds a received video-call message. The join link is hidden once the message is more than
     * an hour old.
     */
    private void bindLeftAvcMessage(LeftAvcViewHolder holder, final EngageMMessage message, final int pos) {
        holder.videoCallJoinText.setVisibility(View.VISIBLE);
        if(isOlderThanOneHour(message.id)){
            holder.videoCallJoinText.setVisibility(View.GONE);
        }else {
            holder.videoCallJoinText.setVisibility(View.VISIBLE);
        }

        // The join listener and link visibility are set before the deleted check, so deleted rows
        // get them as well.
        holder.videoCallJoinText.setOnClickListener(new DispatchClickListener7(this,message,2));

        if (message.isDeleted) {
            holder.rootView.setVisibility(View.GONE);
            return;
        }



        EngageUser userContact = null;

        if (message.sender != null){
            userContact =  MAColleaguesCache.getInstance().getColleague(message.sender);
        }

        bindTextMessageClick(message, holder.ackLayout, holder.messageText, holder.rootView);
        setTimeText(holder.timeText, message.dateTime);
        holder.rootView.setVisibility(View.VISIBLE);
        holder.rootView.setTag(message);
        showComposeHintOnce(pos, (ViewGroup) holder.rootView);
        configureSelectionMode(message, (ViewGroup) holder.rootView, holder.chatCheckBox);
        loadSenderAvatar(message, holder.profileImage, userContact);
        holder.rootView.setTag(message);
        // Clears any line limit a recycled text view may still carry.
        holder.messageText.setMaxLines(Integer.MAX_VALUE);

        holder.bottomText.setVisibility(View.VISIBLE);
        // Ack type 3 shows the bottom text and type 1 hides it. Any other type keeps the VISIBLE
        // set just above.
        if (message.messageAckType == 3) {
            holder.bottomText.setVisibility(View.VISIBLE);
        } else if (message.messageAckType == 1) {
            holder.bottomText.setVisibility(View.GONE);
        }

        bindSenderName(holder.senderNameText, message);
        bindReactionViews(message, holder.reactionViewHolder,
                holder.likeImage, holder.superLikeImage,
                holder.hahaImage, holder.yayImage,
                holder.wowImage, holder.sadImage,
                holder.reactionCountTotal);

    }
    /**
     * Binds a received file message. It follows the same deleted-row rule as the audio binder.
     */
    private void bindLeftFileMessage(LeftFileChatItemHolder holder, final EngageMMessage message, final int pos) {
        if (message.isDeleted) {
            holder.rootView.setVisibility(View.GONE);
            return;
        }

        holder.rootView.setVisibility(View.VISIBLE);
        showComposeHintOnce(pos, (ViewGroup) holder.rootView);
        configureSelectionMode(message, (ViewGroup) holder.rootView, holder.fileCheckBox);

        bindAckStatusLayout(message, pos, holder.fileMsgTextLayout, holder.fileAckVisibilityLayout,
                holder.fileAckCountText, holder.fileBottomText, holder.rootView,
                holder.fileMsgText, holder.fileDecisionLayout,
                holder.fileImportantNotes, holder.fileMarkAsReadLayout,
                holder.fileAckProgressBar, holder.fileInnerLayout);

        EngageUser userContact = null;

        if (message.sender != null){
            userContact =  MAColleaguesCache.getInstance().getColleague(message.sender);
        }

        loadSenderAvatar(message, holder.fileProfileImage, userContact);
        setTimeText(holder.fileTimeText, message.dateTime);
        bindSenderName(holder.fileSenderNameText, message);
        bindTextMessageClick(message, holder.fileAckLayout, holder.fileMsgText, holder.rootView);
        bindFileNameText(message, holder.fileMsgText);

        setFileInfo(message, holder.fileNameText, holder.fileSizeText);

        // Only ack type 3 messages get their file bubble width adjusted.
        if (message.messageAckType == 3)
        {
            adjustFileBubbleWidth(message, holder.fileMsgTextLayout,
                    holder.fileMsgText, holder.fileBottomText, holder.innerLayout);

        }

        holder.rootView.setTag(message);
        bindTextClickListeners(holder.fileMsgText,holder.fileMsgTextLayout, pos);
        setLongPressAndTouchListeners(holder.fileMsgText);
        holder.fileMsgTextLayout.setVisibility(View.VISIBLE);
        // The preview drawable is cached on the file. When it is missing, an icon picked by file
        // extension is loaded once and stored, so later binds reuse it.
        Drawable imagefile = message.mfile.previewImage;
        if (imagefile != null){

            holder.filePreview.setImageDrawable(imagefile);

        }else{

            // A soft reference lets the preview view be reclaimed while the reference is still
            // held.
            imageViewRef = new SoftReference<CustomImageView>(holder.filePreview);
            message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
            holder.filePreview.setImageDrawable(message.mfile.previewImage);
        }

        // Touch handlers are attached on every download-status branch, so the bubble always
        // responds.
        if(message.mfile.fileDownloadStatus == -1) {
            holder.fileCancelButton.setVisibility(View.GONE);
            holder.fileAttachmentProgress.setVisibility(View.GONE);
            attachMessageTouchHandlers(holder.filePreview,message);
            attachMessageTouchHandlers(holder.innerLayout,message);
        }else if(message.mfile.fileDownloadStatus == 1) {
            holder.fileCancelButton.setVisibility(View.VISIBLE);
            holder.fileCancelButton.setVisibility(View.VISIBLE);
            holder.fileAckLayout.setVisibility(View.VISIBLE);
            holder.fileAttachmentProgress.setTag(message.viewId);
            TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.fileAttachmentProgress);
            holder.fileAttachmentProgress.setVisibility(View.VISIBLE);
            attachMessageTouchHandlers(holder.filePreview,message);
            attachMessageTouchHandlers(holder.innerLayout,message);
            bindDownloadButton(message, holder.fileCancelButton);
        } else {
            holder.fileCancelButton.setVisibility(View.GONE);
            holder.fileAttachmentProgress.setVisibility(View.GONE);
            holder.fileAckLayout.setVisibility(View.VISIBLE);
            attachMessageTouchHandlers(holder.filePreview,message);
            attachMessageTouchHandlers(holder.innerLayout,message);
        }
        bindReactionViews(message, holder.fileReactionHolder,
                holder.fileLikeImage, holder.fileSuperLikeImage,
                holder.fileHahaImage, holder.fileYayImage,
                holder.fileWowImage, holder.fileSadImage,
                holder.fileReactionCountText);
    }
    /**
     * Binds a received image message. The card radius is applied even when the row is deleted.
     */
    private void bindLeftImageMessage(LeftImageChatItemHolder holder, final EngageMMessage message, final int pos) {
        applyCardRadius(holder.innerCardView);

        if (message.isDeleted) {
            holder.rootView.setVisibility(View.GONE);
        } else {
            holder.rootView.setVisibility(View.VISIBLE);
            showComposeHintOnce(pos, (ViewGroup) holder.rootView);
            configureSelectionMode(message, (ViewGroup) holder.rootView, holder.checkBox);

            EngageUser userContact = null;

            if (message.sender != null){
                userContact =  MAColleaguesCache.getInstance().getColleague(message.sender);
            }

            loadSenderAvatar(message, holder.profileImage, userContact);

            setLeftBottomMessage(message, holder.bottomText, holder.messageText,
                    holder.separatorView, holder.messageTextLayout);

            bindAckStatusCard(message, pos, holder.messageTextLayout, holder.ackVisibilityLayout,
                    holder.ackCountText, holder.bottomText, holder.rootView,
                    holder.messageText, holder.decisionLayout, holder.importantNotesLayout, holder.markAsReadLayout, holder.ackProgressBar, holder.innerCardView);

            setTimeText(holder.timeText, message.dateTime);
            bindSenderName(holder.senderNameText, message);
            bindTextMessageClick(message, holder.ackLayout, holder.messageText, holder.rootView);
            bindFileNameText(message, holder.messageText);

            holder.rootView.setTag(message);
            holder.attachmentProgress.setVisibility(View.GONE);
            holder.messageTextLayout.setVisibility(View.VISIBLE);

            // The placeholder is built once and shared by every image row.
            if (placeholderDrawable == null) {
                placeholderDrawable = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
            }

            bindTextClickListeners(holder.messageText,holder.messageTextLayout, pos);
            setLongPressAndTouchListeners(holder.messageText);

            Drawable previewDrawable = message.mfile.previewImage;
            String docUrl = message.mfile.documentUrl;

            if(previewDrawable != null) {
                holder.attachmentPreview.setImageDrawable(previewDrawable);
                // The open-on-click handler is attached only for a file with upload status 2 and
                // download status -1.
                if ((message.mfile.fileUploadStatus == 2) && (message.mfile.fileDownloadStatus == -1)) {
                    imageViewRef = new SoftReference<CustomImageView>(holder.attachmentPreview);

                    holder.attachmentPreview.setTag(message);
                    holder.attachmentPreview.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            EngageMMessage clickedChatMsg = (EngageMMessage) v.getTag();
                            // Opens only a file with a non-empty local view path that is not
                            // flagged as downloaded.
                            if (clickedChatMsg.mfile.localStorageViewPath != null && clickedChatMsg.mfile.localStorageViewPath.length() > 0
                                    && !clickedChatMsg.mfile.isDownloaded) {
                                // baseIntsance is a reference whose target may be gone, so get()
                                // is checked before use.
                                if(BaseActivity.baseIntsance!=null&& BaseActivity.baseIntsance.get()!=null) {
                                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                }

                                if(PermissionUtil.checkStoragePermission((BaseActivity) context))
                                    FileUtility.openAttachmentWithFileFormat(clickedChatMsg.mfile.localStorageViewPath, FileUtility.getExtentionOfFile(clickedChatMsg.mfile.name), context, 0, null, clickedChatMsg.mfile.contentType);
                                else
                                    PermissionUtil.checkStoragePermission((BaseActivity) context);
                            }
                        }
                    });
                    if (docUrl != null && docUrl.trim().length() != 0) {
                        try {
                            // Looks up the shared file entry by id. If none exists, this message's
                            // file is registered, so later lookups return the same instance.
                            MFile mMsg = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                            if (mMsg == null) {
                                mMsg = message.mfile;
                                DocsCache.masterDocsList.put(mMsg.id, mMsg);
                            }


                            // Automatic download happens only when canShowImage is true and
                            // isBoxStorageEnabled is false.
                            if ((Utility.canShowImage(context)) && (!Utility.isBoxStorageEnabled(context))) {

                                // When online, it queues for status below zero or 3. When offline,
                                // it queues only a file marked downloaded with status below zero.
                                // Notification-driven downloads are skipped in both cases.
                                if (Utility.isNetworkAvailable(context) &&
                                        ((mMsg.fileDownloadStatus < 0) || (mMsg.fileDownloadStatus == 3))
                                        && !mMsg.isFileDownloadingFromNotification) {
                                    if(PermissionUtil.checkStoragePermission(context))
                                        TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, imageViewRef, true), chat);
                                }
                                else if (!Utility.isNetworkAvailable(context) && mMsg.fileDownloadStatus < 0 && mMsg.isDownloaded && !mMsg.isFileDownloadingFromNotification) {
                                    if(PermissionUtil.checkStoragePermission(context))
                                        TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, imageViewRef, true), chat);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.attachmentPreview.setImageDrawable(placeholderDrawable);
                        }
                    }
                }
            } else {
                // download attachment
                imageViewRef = new SoftReference<CustomImageView>(holder.attachmentPreview);

                // The placeholder stays until the download delivers an image through the
                // referenced view.
                holder.attachmentPreview.setImageDrawable(placeholderDrawable);
                holder.attachmentPreview.setVisibility(View.VISIBLE);
                holder.attachmentPreview.setTag(message);
                if (docUrl != null && docUrl.trim().length() != 0) {
                    try {
                        MFile mMsg = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                        if (mMsg == null) {
                            mMsg = message.mfile;
                            DocsCache.masterDocsList.put(mMsg.id, mMsg);
                        }

                        if ((Utility.canShowImage(context)) && (!Utility.isBoxStorageEnabled(context))) {
                            if (Utility.isNetworkAvailable(context) && ((mMsg.fileDownloadStatus < 0) || (mMsg.fileDownloadStatus == 3))
                                    && !mMsg.isFileDownloadingFromNotification) {
                                if(PermissionUtil.checkStoragePermission(context))
                                    TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, imageViewRef, true), chat);
                            } else if (!Utility.isNetworkAvailable(context) && mMsg.isDownloaded
                                            && (mMsg.fileDownloadStatus < 0) && !mMsg.isFileDownloadingFromNotification) {

                                if(PermissionUtil.checkStoragePermission(context))
                                    TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, imageViewRef, true), chat);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.attachmentPreview.setImageDrawable(placeholderDrawable);
                    }
                }
            }

            // Status -1 skips this block and leaves these views as they are.
            if (message.mfile.fileDownloadStatus != -1) {
                if (message.mfile.fileDownloadStatus == 1) {
                    holder.downloadAttachmentLayout.setVisibility(View.GONE);
                    // With status 1, a file already downloaded or with upload status 2 hides the
                    // progress bar. Otherwise the progress view is registered for updates.
                    if (message.mfile.isDownloaded || message.mfile.fileUploadStatus == 2) {
                        holder.fileCancelButton.setVisibility(View.INVISIBLE);
                        holder.attachmentProgress.setVisibility(View.GONE);
                        holder.ackLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.fileCancelButton.setVisibility(View.VISIBLE);
                        holder.ackLayout.setVisibility(View.VISIBLE);
                        holder.attachmentProgress.setTag(message.viewId);
                        TransactionQManager.getInstance().setDownloadProgressView(message, message.task,holder.attachmentProgress);
                        holder.attachmentProgress.setVisibility(View.VISIBLE);
                    }
                    bindDownloadButton(message, holder.fileCancelButton);
                } else {
                    // Status 4 with no preview shows the manual download layout.
                    if(message.mfile.fileDownloadStatus == 4 && message.mfile.previewImage == null){
                        holder.downloadAttachmentLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.downloadAttachmentLayout.setVisibility(View.GONE);
                    }
                    holder.fileCancelButton.setVisibility(View.GONE);
                    holder.ackLayout.setVisibility(View.VISIBLE);
                }
            }

            attachMessageTouchHandlers(holder.attachmentPreview,message);
        }
        // Reactions are bound outside the else branch, so deleted rows get them as well.
        bindReactionViews(message, holder.reactionViewHolder,
                holder.likeImage, holder.superLikeImage,
                holder.hahaImage, holder.yayImage,
                holder.wowImage, holder.sadImage,
                holder.reactionCountText);
    }

    private ImageView playingPlayButton;
    private WaveFormView playingWaveForm;
    private int displayMode;
    private boolean dataChanged;
    private void bindLeftVideoItem(LeftVideoChatItemHolder leftVideoChatItemHolder, EngageMMessage engageMMessage, int position) {

        applyCardRadius(leftVideoChatItemHolder.videoInnerLayout);

        if (engageMMessage.isDeleted) {
            leftVideoChatItemHolder.rootView.setVisibility(View.GONE);
        } else {
            leftVideoChatItemHolder.rootView.setTag(engageMMessage);
            leftVideoChatItemHolder.rootView.setVisibility(View.VISIBLE);

            showComposeHintOnce(position, (ViewGroup) leftVideoChatItemHolder.rootView);
            configureSelectionMode(engageMMessage, (ViewGroup) leftVideoChatItemHolder.rootView, leftVideoChatItemHolder.videoCheckBox);
            configureSelectionMode(engageMMessage, leftVideoChatItemHolder.videoPlayerView, leftVideoChatItemHolder.videoCheckBox);


            EngageUser sender = null;
            if (engageMMessage.sender != null) {
                sender = MAColleaguesCache.getInstance().getColleague(engageMMessage.sender);
            }
            loadSenderAvatar(engageMMessage, leftVideoChatItemHolder.videoProfileImage, sender);

            setLeftBottomMessage(engageMMessage, leftVideoChatItemHolder.videoBottomText, leftVideoChatItemHolder.videoMsgText, leftVideoChatItemHolder.videoSeparator,
                    leftVideoChatItemHolder.videoMsgTextLayout);

            bindAckStatusCard(engageMMessage, position, leftVideoChatItemHolder.videoMsgTextLayout, leftVideoChatItemHolder.videoAckVisibilityLayout, leftVideoChatItemHolder.videoAckCountText,
                    leftVideoChatItemHolder.videoBottomText, leftVideoChatItemHolder.rootView, leftVideoChatItemHolder.videoMsgText, leftVideoChatItemHolder.videoDecisionLayout,
                    leftVideoChatItemHolder.videoImportantNotes, leftVideoChatItemHolder.videoMarkAsReadLayout, leftVideoChatItemHolder.videoAckProgressBar, leftVideoChatItemHolder.videoInnerLayout);

            setTimeText(leftVideoChatItemHolder.videoTimeText, engageMMessage.dateTime);

            bindSenderName(leftVideoChatItemHolder.videoSenderNameText, engageMMessage);
            bindTextMessageClick(engageMMessage, leftVideoChatItemHolder.videoAckLayout, leftVideoChatItemHolder.videoMsgText, leftVideoChatItemHolder.rootView);


            leftVideoChatItemHolder.videoMsgTextLayout.setVisibility(View.VISIBLE);

            imageViewRef = new SoftReference<>(leftVideoChatItemHolder.videoAttachmentPreview);

            bindFileNameText(engageMMessage, leftVideoChatItemHolder.videoMsgText);
            bindTextClickListeners(leftVideoChatItemHolder.videoMsgText, leftVideoChatItemHolder.videoMsgTextLayout, position);
            setLongPressAndTouchListeners(leftVideoChatItemHolder.videoMsgText);

            if (engageMMessage.mfile.mobileStreamingUrl == null || engageMMessage.mfile.mobileStreamingUrl.length() == 0) {
                if (engageMMessage.isVideoConversionShow) {
                    leftVideoChatItemHolder.streamUri = null;
                    leftVideoChatItemHolder.videoConversionLayout.setVisibility(View.VISIBLE);
                    leftVideoChatItemHolder.playButton.setVisibility(View.GONE);
                    leftVideoChatItemHolder.videoProgressBar.setVisibility(View.VISIBLE);
                } else {
                    leftVideoChatItemHolder.videoConversionLayout.setVisibility(View.GONE);
                    leftVideoChatItemHolder.playButton.setVisibility(View.VISIBLE);
                    leftVideoChatItemHolder.videoProgressBar.setVisibility(View.GONE);
                }
            } else {
                leftVideoChatItemHolder.videoConversionLayout.setVisibility(View.GONE);
                leftVideoChatItemHolder.playButton.setVisibility(View.VISIBLE);
                leftVideoChatItemHolder.videoProgressBar.setVisibility(View.GONE);
            }

            Drawable previewImage = engageMMessage.mfile.previewImage;
            String docUrl = engageMMessage.mfile.docPreviewUrl;
            String attachmentID = engageMMessage.mfile.id;

            if (previewImage == null) {
                previewImage = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            }
            leftVideoChatItemHolder.videoAttachmentPreview.setImageDrawable(previewImage);

            if (Utility.getObjectLocationinVector(((MAComposeScreen) this.activity).videoAttchmentsList, attachmentID) == -1) {
                if (engageMMessage.mfile.mobileStreamingUrl == null || engageMMessage.mfile.mobileStreamingUrl.length() == 0) {
                    ((MAComposeScreen) this.activity).videoAttchmentsList.add(attachmentID);
                    RequestUtility.sendGetVideoThumbnailUrlRequest(this.cacheListener, this.context, engageMMessage);
                }
            }

            Bitmap previewBitmap = ((BitmapDrawable) previewImage).getBitmap();
            Bitmap placeholderBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();
            if (docUrl.length() != 0 && previewBitmap != null && placeholderBitmap != null && (previewBitmap.equals(placeholderBitmap) || previewBitmap == placeholderBitmap)) {

                leftVideoChatItemHolder.videoAttachmentPreview.setTag(engageMMessage);
                ModelDataHolder dataHolder = new ModelDataHolder(((MModel) engageMMessage.mfile).id, -100);

                String phtotUrl = docUrl.replaceAll(" ", "%20");

                try {
                    URL url = new URL(phtotUrl);
                    leftVideoChatItemHolder.videoAttachmentPreview.setImageURL(url, phtotUrl, true, this.placeholderDrawable, this.imageNotifierRef.get(), dataHolder, this.imageViewRef.get(), true, "");
                    leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    leftVideoChatItemHolder.videoAttachmentPreview.setImageDrawable(this.placeholderDrawable);
                    leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
                }
            } else if (previewImage != null) {
                leftVideoChatItemHolder.videoAttachmentPreview.setImageDrawable(previewImage);
                leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
            }

            if (audioFlag) {
                if (engageMMessage.isPlaying == 0) {

                    if (engageMMessage.mfile.mobileStreamingUrl == null || engageMMessage.mfile.mobileStreamingUrl.length() == 0) {
                        leftVideoChatItemHolder.streamUri = null;
                        leftVideoChatItemHolder.videoPlayerView.setVisibility(View.GONE);
                        leftVideoChatItemHolder.videoPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                        leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
                    } else {
                        this.currentVideoPlayingPostion = position;
                        stopAudioPlay(false);
                        this.fallbackStage = 2;
                        leftVideoChatItemHolder.streamUri = Uri.parse(engageMMessage.mfile.mobileStreamingUrl);
                        leftVideoChatItemHolder.message = engageMMessage;

                        leftVideoChatItemHolder.videoPlayerView.setVisibility(View.VISIBLE);
                        leftVideoChatItemHolder.playButton.setVisibility(View.GONE);
                        setupFullScreenButton(leftVideoChatItemHolder.videoPlayerView, engageMMessage);
                    }
                } else {
                    leftVideoChatItemHolder.streamUri = null;
                    leftVideoChatItemHolder.videoPlayerView.setVisibility(View.GONE);
                    leftVideoChatItemHolder.videoPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                    leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
                    leftVideoChatItemHolder.playButton.setVisibility(View.VISIBLE);
                }
            } else if (engageMMessage.isPlaying == 1 && engageMMessage.mfile.mobileStreamingUrl != null && engageMMessage.mfile.mobileStreamingUrl.length() != 0) {
                engageMMessage.isPlaying = 1;
                this.currentVideoPlayingPostion = position;
                stopAudioPlay(false);
                this.fallbackStage = 2;
                leftVideoChatItemHolder.streamUri = Uri.parse(engageMMessage.mfile.mobileStreamingUrl);
                leftVideoChatItemHolder.message = engageMMessage;
                leftVideoChatItemHolder.videoPlayerView.setVisibility(View.VISIBLE);
                leftVideoChatItemHolder.playButton.setVisibility(View.GONE);
                setupFullScreenButton(leftVideoChatItemHolder.videoPlayerView, engageMMessage);
            } else {
                leftVideoChatItemHolder.streamUri = null;
                leftVideoChatItemHolder.videoPlayerView.setVisibility(View.GONE);
                leftVideoChatItemHolder.videoPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
                leftVideoChatItemHolder.playButton.setVisibility(View.VISIBLE);
            }

            if (engageMMessage.mfile.fileDownloadStatus == 1 || engageMMessage.mfile.fileDownloadStatus == -1) {
                attachMessageTouchHandlers(leftVideoChatItemHolder.videoAttachmentPreview, engageMMessage);
            }

            bindReactionViews(engageMMessage, leftVideoChatItemHolder.videoReactionHolder, leftVideoChatItemHolder.videoLikeImage, leftVideoChatItemHolder.videoSuperLikeImage, leftVideoChatItemHolder.videoHahaImage, leftVideoChatItemHolder.videoYayImage, leftVideoChatItemHolder.videoWowImage, leftVideoChatItemHolder.videoSadImage, leftVideoChatItemHolder.videoReactionCountText);
        }
    }
    private void bindRightAudioItem(RightAudioChatItemHolder rightAudioChatItemHolder, EngageMMessage engageMMessage, int position) {
        rightAudioChatItemHolder.rootView.setVisibility(View.VISIBLE);
        rightAudioChatItemHolder.rootView.setTag(engageMMessage);

        showComposeHintOnce(position, (ViewGroup) rightAudioChatItemHolder.rootView);
        configureSelectionMode(engageMMessage, (ViewGroup) rightAudioChatItemHolder.rootView, rightAudioChatItemHolder.checkBox);

        EngageUser sender = null;
        if (engageMMessage.sender != null) {
            sender = Engage.myUser;
        }

        setAckTickIcon(engageMMessage, rightAudioChatItemHolder.acknowledgeIcon, rightAudioChatItemHolder.failVisibilityLayout, rightAudioChatItemHolder.innerLayout);
        setReadReceiptInfo(engageMMessage, rightAudioChatItemHolder.messageTextLayout, rightAudioChatItemHolder.ackCountText, rightAudioChatItemHolder.ackVisibilityLayout, rightAudioChatItemHolder.bottomText, rightAudioChatItemHolder.messageText, rightAudioChatItemHolder.ackTimeText);
        setAckBottomMessage(engageMMessage, rightAudioChatItemHolder.bottomText, rightAudioChatItemHolder.messageText, rightAudioChatItemHolder.separatorView);
        bindTextMessageClick(engageMMessage, rightAudioChatItemHolder.ackLayout, rightAudioChatItemHolder.messageText, rightAudioChatItemHolder.rootView);

        setTimeText(rightAudioChatItemHolder.timeText, engageMMessage.dateTime);
        bindReactionViews(engageMMessage, rightAudioChatItemHolder.reactionViewHolder, rightAudioChatItemHolder.likeImage, rightAudioChatItemHolder.superLikeImage, rightAudioChatItemHolder.hahaImage, rightAudioChatItemHolder.yayImage, rightAudioChatItemHolder.wowImage, rightAudioChatItemHolder.sadImage, rightAudioChatItemHolder.reactionCountText);
        rightAudioChatItemHolder.messageTextLayout.setVisibility(View.VISIBLE);

        if (engageMMessage.messageAckType == 3) {
            rightAudioChatItemHolder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context, 215);
            rightAudioChatItemHolder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 215);

        } else {
            rightAudioChatItemHolder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context, 180);
            rightAudioChatItemHolder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
        }

        rightAudioChatItemHolder.messageTextLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        if (engageMMessage.mfile.fileUploadStatus < 1 || engageMMessage.mfile.fileUploadStatus == 2) {

            bindFileNameText(engageMMessage, rightAudioChatItemHolder.messageText);
            bindTextClickListeners(rightAudioChatItemHolder.messageText, rightAudioChatItemHolder.messageTextLayout, position);
            setLongPressAndTouchListeners(rightAudioChatItemHolder.messageText);

            if ((engageMMessage.ackStatus == 2 || engageMMessage.ackStatus == 3)
                    && Utility.isNetworkAvailable(context)
                    && ((engageMMessage.mfile.fileDownloadStatus < 0 || engageMMessage.mfile.fileDownloadStatus == 3) && !engageMMessage.mfile.isFileDownloadingFromNotification)
                    && ((engageMMessage.mfile.localStorageDownloadedPath == null) || (engageMMessage.mfile.localStorageDownloadedPath.isEmpty()))) {

                if (PermissionUtil.checkStoragePermission(context)) {
                    DownloadTransaction task = getDownloadFileTransaction(engageMMessage, null, true);
                    TransactionQManager.getInstance().addDownloadAttToQueue(task, chat);
                }
                rightAudioChatItemHolder.previewImage.setVisibility(View.VISIBLE);
                rightAudioChatItemHolder.waveForm.setVisibility(View.GONE);

                rightAudioChatItemHolder.playButton.setVisibility(View.GONE);

            } else if (engageMMessage.mfile.localStorageDownloadedPath != null
                    && !engageMMessage.mfile.localStorageDownloadedPath.isEmpty()) {
                rightAudioChatItemHolder.playButton.setVisibility(View.VISIBLE);
                switch (engageMMessage.isPlaying) {

                    default: {
                        rightAudioChatItemHolder.playButton.setImageResource(R.drawable.play_grey);
                        rightAudioChatItemHolder.previewImage.setVisibility(View.VISIBLE);
                        rightAudioChatItemHolder.waveForm.setVisibility(View.GONE);

                        break;
                    }
                    case 1: {
                        rightAudioChatItemHolder.waveForm.setVisibility(View.GONE);
                        releasePlayer();
                        rightAudioChatItemHolder.playButton.setImageResource(R.drawable.pause_grey);
                        if (PermissionUtil.checkStoragePermission(context)) {
                            this.playAudio(rightAudioChatItemHolder.waveForm, rightAudioChatItemHolder.previewImage, rightAudioChatItemHolder.playButton, engageMMessage, engageMMessage.bubbleUIFileType, rightAudioChatItemHolder);
                        } else {
                            PermissionUtil.askStorageStatePermission((BaseActivity) context);
                        }
                        playingPosition = position;
                        break;

                    }
                    case 2: {

                        break;
                    }
                }

            }
            if (engageMMessage.mfile.fileDownloadStatus == -1) {
                rightAudioChatItemHolder.cancelButton.setVisibility(View.GONE);
                rightAudioChatItemHolder.attachmentProgress.setVisibility(View.GONE);

            } else if (engageMMessage.mfile.fileDownloadStatus == 1) {
                rightAudioChatItemHolder.ackLayout.setVisibility(View.VISIBLE);
                rightAudioChatItemHolder.attachmentProgress.setVisibility(View.VISIBLE);
                rightAudioChatItemHolder.attachmentProgress.setTag(engageMMessage.viewId);

                TransactionQManager.getInstance().setDownloadProgressView(engageMMessage, engageMMessage.task, rightAudioChatItemHolder.attachmentProgress);

                bindDownloadButton(engageMMessage, rightAudioChatItemHolder.cancelButton);
            } else {
                rightAudioChatItemHolder.cancelButton.setVisibility(View.GONE);
                rightAudioChatItemHolder.attachmentProgress.setVisibility(View.GONE);
                rightAudioChatItemHolder.ackLayout.setVisibility(View.VISIBLE);
            }
            rightAudioChatItemHolder.waveForm.setTag(engageMMessage);
            attachMessageTouchHandlers(rightAudioChatItemHolder.previewImage, engageMMessage);
            attachMessageTouchHandlers(rightAudioChatItemHolder.waveForm, engageMMessage);
        } else if (engageMMessage.mfile.fileUploadStatus >= 1) {

            bindFileNameText(engageMMessage, rightAudioChatItemHolder.messageText);

            rightAudioChatItemHolder.previewImage.setTag(engageMMessage);
            rightAudioChatItemHolder.previewImage.setVisibility(View.VISIBLE);
            rightAudioChatItemHolder.cancelButton.setVisibility(View.GONE);
            rightAudioChatItemHolder.playButton.setVisibility(View.GONE);
            rightAudioChatItemHolder.waveForm.setVisibility(View.GONE);
            rightAudioChatItemHolder.previewImage.setOnClickListener(null);
            String sendingId = engageMMessage.mfile.documentUrl;
            if ((engageMMessage.mfile.fileUploadStatus == 3 || engageMMessage.mfile.fileUploadStatus == 1000 || engageMMessage.mfile.fileUploadStatus == 4) && engageMMessage.ackStatus == 1) {
                rightAudioChatItemHolder.attachmentProgress.setVisibility(View.GONE);
                engageMMessage.ackStatus = 1;
                rightAudioChatItemHolder.ackLayout.setVisibility(View.VISIBLE);
                rightAudioChatItemHolder.acknowledgeIcon.setTag(engageMMessage);

            } else {
                rightAudioChatItemHolder.cancelButton.setVisibility(View.GONE);
                rightAudioChatItemHolder.attachmentProgress.setVisibility(View.GONE);
            }
            bindUploadAttachment(rightAudioChatItemHolder.cancelButton, rightAudioChatItemHolder.previewImage, engageMMessage);
        }
        if (engageMMessage.messageAckType == 1) {
            rightAudioChatItemHolder.importantNotesLayout.setVisibility(View.VISIBLE);
        } else {
            rightAudioChatItemHolder.importantNotesLayout.setVisibility(View.GONE);
        }
    }
    private void bindLinkItem(RightAvcViewHolder rightAvcViewHolder, EngageMMessage engageMMessage, int position) {
        rightAvcViewHolder.rootView.setVisibility(View.VISIBLE);

        rightAvcViewHolder.rootView.setTag(engageMMessage);
        rightAvcViewHolder.videoCallJoinText.setVisibility(View.VISIBLE);
        if (isOlderThanOneHour(engageMMessage.id)){
            rightAvcViewHolder.videoCallJoinText.setVisibility(View.GONE);

        }else {
            rightAvcViewHolder.videoCallJoinText.setVisibility(View.VISIBLE);
        }
        rightAvcViewHolder.videoCallJoinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fromUrl = Utility.decodeTags(engageMMessage.toString());
                // the session token is appended only for a link to the app's own server
                String host = Uri.parse(fromUrl.trim()).getHost();
                boolean isEngageServer = host != null && host.equalsIgnoreCase(Engage.domain.trim() + "." + Engage.url.trim());
                String url = isEngageServer ? fromUrl + (fromUrl.contains("?") ? "&" : "?") + "request_token=" + Engage.sessionId : fromUrl;
                Log.d(TAG, "processLeftAvcView: " + fromUrl);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        showComposeHintOnce(position, (ViewGroup) rightAvcViewHolder.rootView);
        configureSelectionMode(engageMMessage, (ViewGroup) rightAvcViewHolder.rootView, rightAvcViewHolder.checkBox);

        EngageUser sender = null;
        if (engageMMessage.sender != null) {
            sender = Engage.myUser;
        }

        bindTextMessageClick(engageMMessage, rightAvcViewHolder.bubbleMainLayout, rightAvcViewHolder.messageText, rightAvcViewHolder.rootView);
        setTimeText(rightAvcViewHolder.timeText, engageMMessage.dateTime);
        rightAvcViewHolder.messageText.setMaxLines(Integer.MAX_VALUE);
        setAckTickIcon(engageMMessage, rightAvcViewHolder.acknowledgeIcon, rightAvcViewHolder.ackLayout, rightAvcViewHolder.ackNoteLayout);
        bindReactionViews(engageMMessage, rightAvcViewHolder.reactionViewHolder, rightAvcViewHolder.likeImage, rightAvcViewHolder.superLikeImage, rightAvcViewHolder.hahaImage, rightAvcViewHolder.yayImage,
                rightAvcViewHolder.wowImage, rightAvcViewHolder.sadImage, rightAvcViewHolder.reactionCountText);
        if (engageMMessage.messageAckType == 3) {
            rightAvcViewHolder.importantNotesLayout.setVisibility(View.VISIBLE);
            rightAvcViewHolder.ackCountText.setVisibility(View.VISIBLE);

        } else {
            rightAvcViewHolder.importantNotesLayout.setVisibility(View.GONE);
            rightAvcViewHolder.ackCountText.setVisibility(View.GONE);
        }
        if (engageMMessage.messageAckType == 1) {
            fitBubbleToContent(rightAvcViewHolder.importantNotesLayout, rightAvcViewHolder.messageText, rightAvcViewHolder.bubbleMainLayout);
        }

        String animVal = engageMMessage.anim;

        if (animVal != null && !animVal.equals("")) {
            rightAvcViewHolder.replayButton.setVisibility(View.VISIBLE);
            rightAvcViewHolder.replayButton.setAlpha(ackHolderBound ? .5f : 1.0f);
            rightAvcViewHolder.replayButton.setOnClickListener(new ItemClickListener(this, engageMMessage, position));
        } else {
            rightAvcViewHolder.replayButton.setVisibility(View.GONE);
        }
    }
    private void bindRightFileItem(RightFileChatItemHolder rightFileChatItemHolder, EngageMMessage engageMMessage, int position) {
        rightFileChatItemHolder.rootView.setVisibility(View.VISIBLE);
        showComposeHintOnce(position, (ViewGroup) rightFileChatItemHolder.rootView);
        configureSelectionMode(engageMMessage, (ViewGroup) rightFileChatItemHolder.rootView, rightFileChatItemHolder.checkBox);
        rightFileChatItemHolder.rootView.setTag(engageMMessage);

        EngageUser sender = null;
        if (engageMMessage.sender != null) {
            sender = Engage.myUser;
        }

        setAckTickIcon(engageMMessage, rightFileChatItemHolder.acknowledgeIcon, rightFileChatItemHolder.failVisibilityLayout, rightFileChatItemHolder.fileInnerLayout);
        setReadReceiptInfo(engageMMessage, rightFileChatItemHolder.messageTextLayout, rightFileChatItemHolder.ackCountText, rightFileChatItemHolder.ackVisibilityLayout, rightFileChatItemHolder.bottomText, rightFileChatItemHolder.messageText, rightFileChatItemHolder.ackTimeText);
        if (engageMMessage.messageAckType == 3) {
            adjustFileBubbleWidth(engageMMessage, rightFileChatItemHolder.messageTextLayout, rightFileChatItemHolder.messageText, rightFileChatItemHolder.bottomText, rightFileChatItemHolder.innerLayout);
        }
        rightFileChatItemHolder.messageTextLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(engageMMessage, rightFileChatItemHolder.bottomText, rightFileChatItemHolder.messageText, rightFileChatItemHolder.separator);
        bindTextMessageClick(engageMMessage, rightFileChatItemHolder.ackLayout, rightFileChatItemHolder.messageText, rightFileChatItemHolder.rootView);


        setTimeText(rightFileChatItemHolder.timeText, engageMMessage.dateTime);

        setFileInfo(engageMMessage, rightFileChatItemHolder.nameText, rightFileChatItemHolder.sizeText);
        bindReactionViews(engageMMessage, rightFileChatItemHolder.reactionViewHolder, rightFileChatItemHolder.likeImage, rightFileChatItemHolder.superlikeImage, rightFileChatItemHolder.hahaImage, rightFileChatItemHolder.yayImage, rightFileChatItemHolder.wowImage, rightFileChatItemHolder.sadImage, rightFileChatItemHolder.reactionCountText);
        if (engageMMessage.mfile != null && engageMMessage.mfile.fileUploadStatus >= 1 && engageMMessage.mfile.fileUploadStatus != 2) {

            Drawable previewUri = engageMMessage.mfile.previewImage;
            bindFileNameText(engageMMessage, rightFileChatItemHolder.messageText);
            rightFileChatItemHolder.previewView.setTag(engageMMessage);
            if (previewUri != null) {
                rightFileChatItemHolder.previewView.setImageDrawable(previewUri);
                rightFileChatItemHolder.cancelButton.setVisibility(View.INVISIBLE);
            }
            String sendingId = engageMMessage.mfile.documentUrl;

            if ((engageMMessage.mfile.fileUploadStatus == 3 || engageMMessage.mfile.fileUploadStatus == 1000 || engageMMessage.mfile.fileUploadStatus == 4) && engageMMessage.ackStatus == 1) {
                rightFileChatItemHolder.cancelButton.setVisibility(View.INVISIBLE);
                rightFileChatItemHolder.attachmentProgressLayout.setVisibility(View.GONE);
                engageMMessage.ackStatus = 1;
                rightFileChatItemHolder.ackLayout.setVisibility(View.VISIBLE);
                rightFileChatItemHolder.acknowledgeIcon.setVisibility(View.VISIBLE);
                rightFileChatItemHolder.acknowledgeIcon.setTag(engageMMessage);
                rightFileChatItemHolder.acknowledgeIcon.setOnClickListener(clickListener);
            } else {
                rightFileChatItemHolder.cancelButton.setVisibility(View.VISIBLE);
                rightFileChatItemHolder.attachmentProgressLayout.setTag(engageMMessage.viewId);

                TransactionQManager.getInstance().setProgressView(engageMMessage, engageMMessage.task, rightFileChatItemHolder.attachmentProgressLayout);

                rightFileChatItemHolder.attachmentProgressLayout.setVisibility(View.VISIBLE);
            }
            bindUploadAttachment(rightFileChatItemHolder.cancelButton, rightFileChatItemHolder.previewView, engageMMessage);
        } else {
            bindFileNameText(engageMMessage, rightFileChatItemHolder.messageText);
            bindTextClickListeners(rightFileChatItemHolder.messageText, rightFileChatItemHolder.messageTextLayout, position);
            setLongPressAndTouchListeners(rightFileChatItemHolder.messageText);

            Drawable previewUri = engageMMessage.mfile.previewImage;
            if (previewUri != null) {
                rightFileChatItemHolder.previewView.setImageDrawable(previewUri);
            } else {
                this.imageViewRef = new SoftReference<>(rightFileChatItemHolder.previewView);
                int attImage = FileUtility.getChatImageFromExtension(engageMMessage.mfile.name);
                engageMMessage.mfile.previewImage = activity.getResources().getDrawable(attImage);
                rightFileChatItemHolder.previewView.setImageDrawable(engageMMessage.mfile.previewImage);
            }

            if (engageMMessage.mfile.fileDownloadStatus == -1) {
                rightFileChatItemHolder.cancelButton.setVisibility(View.GONE);
                rightFileChatItemHolder.attachmentProgressLayout.setVisibility(View.GONE);
                attachMessageTouchHandlers(rightFileChatItemHolder.previewView, engageMMessage);
                attachMessageTouchHandlers(rightFileChatItemHolder.innerLayout, engageMMessage);
            } else if (engageMMessage.mfile.fileDownloadStatus == 1) {
                rightFileChatItemHolder.ackLayout.setVisibility(View.VISIBLE);

                rightFileChatItemHolder.attachmentProgressLayout.setTag(engageMMessage.viewId);

                TransactionQManager.getInstance().setDownloadProgressView(engageMMessage, engageMMessage.task, rightFileChatItemHolder.attachmentProgressLayout);
                rightFileChatItemHolder.attachmentProgressLayout.setVisibility(View.VISIBLE);

                attachMessageTouchHandlers(rightFileChatItemHolder.previewView, engageMMessage);
                attachMessageTouchHandlers(rightFileChatItemHolder.innerLayout, engageMMessage);
                bindDownloadButton(engageMMessage, rightFileChatItemHolder.cancelButton);
            } else {
                rightFileChatItemHolder.cancelButton.setVisibility(View.GONE);
                rightFileChatItemHolder.attachmentProgressLayout.setVisibility(View.GONE);
                rightFileChatItemHolder.ackLayout.setVisibility(View.VISIBLE);
                attachMessageTouchHandlers(rightFileChatItemHolder.previewView, engageMMessage);
                attachMessageTouchHandlers(rightFileChatItemHolder.innerLayout, engageMMessage);
            }
        }
        if (engageMMessage.messageAckType == 1) {
            rightFileChatItemHolder.importantNotesLayout.setVisibility(View.VISIBLE);
        } else {
            rightFileChatItemHolder.importantNotesLayout.setVisibility(View.GONE);
        }
    }

    private boolean faded;
    int playingMediaType;
    Drawable leftImageDrawable = null;
    private boolean isTaskOn;
    /**
     * Binds an image attachment row. A received or settled file may be opened or downloaded, while
     * an outgoing file shows upload progress with a cancel button.
     */
    private void bindImageChatItem(RightImageChatItemHolder holderImg, EngageMMessage chatMessage,
                                   int currentPosition) {
        applyCardRadius(holderImg.innerLayout);

        holderImg.rootView.setVisibility(View.VISIBLE);
        showComposeHintOnce(currentPosition, (ViewGroup) holderImg.rootView);
        configureSelectionMode(chatMessage, (ViewGroup) holderImg.rootView, holderImg.checkBox);

        // hide attachment progress by default
        holderImg.attachmentProgressLayout.setVisibility(View.GONE);

        // Built once on first bind and reused by every row as the placeholder and as the fallback
        // after a failed download or preview load.
        if (leftImageDrawable == null) {
            leftImageDrawable = new BitmapDrawable(context.getResources(),
                    Cache.getAttachementPlaceHolder(context));
        }

        holderImg.rootView.setTag(chatMessage);

        EngageUser otherUser = null;
        if (chatMessage.sender != null) {
            otherUser = Engage.myUser;
        }

        updateAckStatusIcon(chatMessage, holderImg.acknowledgeIcon, holderImg.failVisibilityLayout, holderImg.innerLayout);

        // ── ack status & text ──
        setReadReceiptInfo(chatMessage, holderImg.messageTextLayout, holderImg.ackCountText, holderImg.ackVisibilityLayout, holderImg.bottomText, holderImg.messageText, holderImg.ackTimeText);
        holderImg.messageTextLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(chatMessage, holderImg.bottomText, holderImg.messageText, holderImg.separatorView);

        bindTextMessageClick(chatMessage, holderImg.ackLayout, holderImg.messageText, holderImg.rootView);

        // timestamp
        setTimeText(holderImg.timeText, chatMessage.dateTime);

        // reaction views
        bindReactionViews(chatMessage, holderImg.reactionViewHolder, holderImg.likeImage, holderImg.superLikeImage, holderImg.hahaImage, holderImg.yayImage, holderImg.wowImage, holderImg.sadImage, holderImg.reactionCountText);

        // Rows whose mfile is null, has an upload status below 1 or exactly 2 take this branch,
        // which fetches and opens the attachment. Any other status (1, 3, 4, 1000 and so on) takes
        // the upload branch, which builds its preview from the local documentUrl.
        if (chatMessage.mfile == null
                || (chatMessage.mfile.fileUploadStatus < 1)
                || chatMessage.mfile.fileUploadStatus == 2) {

            // ── file name text ──
            bindFileNameText(chatMessage, holderImg.messageText);
            bindTextClickListeners(holderImg.messageText, holderImg.messageTextLayout, currentPosition);
            setLongPressAndTouchListeners(holderImg.messageText);
            setLongPressAndTouchListeners(holderImg.messageText);

            Drawable localImagePreview = chatMessage.mfile.previewImage;
            String docUrl = chatMessage.mfile.documentUrl;

            if (localImagePreview != null) {
                holderImg.attachmentPreview
                        .setImageDrawable(localImagePreview);
                // Opening on click and download queueing apply only when the upload status is 2
                // and nothing has been downloaded yet (status -1).
                if (chatMessage.mfile.fileUploadStatus == 2 && chatMessage.mfile.fileDownloadStatus == -1) {
                    imageViewRef = new SoftReference<>(holderImg.attachmentPreview);
                    holderImg.attachmentPreview.setTag(chatMessage);

                    holderImg.attachmentPreview.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            EngageMMessage chatMsg = (EngageMMessage) view.getTag();
                            // The attachment opens only when a non-empty local path exists and the
                            // file is not flagged isDownloaded.
                            if (chatMsg.mfile.localStorageViewPath != null
                                    && chatMsg.mfile.localStorageViewPath.length() > 0
                                    && !chatMsg.mfile.isDownloaded) {
                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                // CHECK PERMISSIONS FIRST
                                if (PermissionUtil.checkStoragePermission((BaseActivity) context)) {
                                    FileUtility
                                            .openAttachmentWithFileFormat(
                                                    chatMsg.mfile.localStorageViewPath,
                                                    FileUtility
                                                            .getExtentionOfFile(chatMsg.mfile.name),
                                                    context, 0, null, chatMsg.mfile.contentType);
                                } else {
                                    PermissionUtil.checkStoragePermission((BaseActivity) context);
                                }
                            }


                        }
                    });

                    if (docUrl != null && docUrl.trim().length() != 0) {
                        try {
                            // Status checks below read the DocsCache entry, not chatMessage.mfile.
                            // When no entry exists for this id, this message's mfile is
                            // registered, so later binds of the same file see one shared object.
                            MFile file = (MFile) DocsCache.masterDocsList.get(((MModel) chatMessage.mfile).id);
                            if (file == null) {
                                file = chatMessage.mfile;
                                DocsCache.masterDocsList.put(file.id, file);
                            }
                            if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                                // When online, a download is queued if the status is negative or 3
                                // and no notification download is running. When offline, one is
                                // queued only for a file already marked downloaded with a negative
                                // status.
                                if (Utility.isNetworkAvailable(context)
                                        && (file.fileDownloadStatus < 0 || file.fileDownloadStatus == 3)
                                        && !file.isFileDownloadingFromNotification) {
                                    if (PermissionUtil.checkStoragePermission(context)) {
                                        TransactionQManager.getInstance().addDownloadAttToQueue(
                                                getDownloadFileTransaction(
                                                        chatMessage, imageViewRef, true),
                                                chat);
                                    }

                                } else if (!Utility.isNetworkAvailable(context)
                                        && file.fileDownloadStatus < 0 && file.isDownloaded
                                        && !file.isFileDownloadingFromNotification && PermissionUtil.checkStoragePermission(context)) {
                                    TransactionQManager.getInstance().addDownloadAttToQueue(
                                            getDownloadFileTransaction(
                                                    chatMessage, imageViewRef, true),
                                            chat);

                                }
                            }
                        } catch (Exception e_) {
                            e_.printStackTrace();
                            holderImg.attachmentPreview
                                    .setImageDrawable(leftImageDrawable);
                        }
                    }

                }

            } else {

                imageViewRef = new SoftReference<>(holderImg.attachmentPreview);
                // Clearing first makes the ImageView re-apply the shared placeholder even if it
                // already holds that same drawable instance, because setting an identical drawable
                // is ignored.
                holderImg.attachmentPreview.setImageDrawable(null);
                holderImg.attachmentPreview
                        .setImageDrawable(leftImageDrawable);
                holderImg.attachmentPreview.setVisibility(View.VISIBLE);
                holderImg.attachmentPreview.setTag(chatMessage);
                if (docUrl != null && docUrl.trim().length() != 0) {
                    try {
                        MFile file = (MFile) DocsCache.masterDocsList.get(((MModel) chatMessage.mfile).id);
                        if (file == null) {
                            file = chatMessage.mfile;
                            DocsCache.masterDocsList.put(file.id, file);
                        }
                        if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                            if (Utility.isNetworkAvailable(context)) {
                                if ((file.fileDownloadStatus < 0 || file.fileDownloadStatus == 3)
                                        && !file.isFileDownloadingFromNotification && PermissionUtil.checkStoragePermission(context)) {
                                    TransactionQManager.getInstance().addDownloadAttToQueue(
                                            getDownloadFileTransaction(
                                                    chatMessage, imageViewRef, true),
                                            chat);

                                }
                            } else if (file.isDownloaded && file.fileDownloadStatus < 0
                                    && !file.isFileDownloadingFromNotification && PermissionUtil.checkStoragePermission(context)) {
                                TransactionQManager.getInstance().addDownloadAttToQueue(
                                        getDownloadFileTransaction(
                                                chatMessage, imageViewRef, true),
                                        chat);

                            }
                        }

                    } catch (Exception e_) {
                        e_.printStackTrace();
                        holderImg.attachmentPreview
                                .setImageDrawable(leftImageDrawable);
                    }

                }
            }


            // A download status of -1 means no progress is shown. Status 1 shows progress and the
            // cancel button unless the file is already downloaded or the upload status is 2. Any
            // other status falls through to the final preview state.
            if (chatMessage.mfile.fileDownloadStatus == -1) {
                holderImg.fileCancelButton.setVisibility(View.INVISIBLE);
                holderImg.attachmentProgressLayout.setVisibility(View.GONE);
            } else if (chatMessage.mfile.fileDownloadStatus == 1) {
                holderImg.downloadAttachmentLayout.setVisibility(View.GONE);
                if (chatMessage.mfile.isDownloaded || chatMessage.mfile.fileUploadStatus == 2) {
                    holderImg.fileCancelButton.setVisibility(View.INVISIBLE);
                    holderImg.attachmentProgressLayout.setVisibility(View.GONE);
                    holderImg.ackLayout.setVisibility(View.VISIBLE);
                } else {
                    holderImg.fileCancelButton.setVisibility(View.VISIBLE);
                    holderImg.ackLayout.setVisibility(View.VISIBLE);
                    // The progress view carries the id of the message it is currently bound to,
                    // because holders are recycled between rows.
                    holderImg.attachmentProgressLayout.setTag(chatMessage.viewId);
                    TransactionQManager.getInstance().setDownloadProgressView(
                            chatMessage, chatMessage.task,
                            holderImg.attachmentProgressLayout);
                    holderImg.attachmentProgressLayout.setVisibility(View.VISIBLE);
                    bindDownloadButton(chatMessage, holderImg.fileCancelButton);
                }
            } else {
                // The download prompt shows only for status 4 when no preview image exists.
                if (chatMessage.mfile.fileDownloadStatus == 4 && chatMessage.mfile.previewImage == null) {
                    holderImg.downloadAttachmentLayout.setVisibility(View.VISIBLE);
                } else {
                    holderImg.downloadAttachmentLayout.setVisibility(View.GONE);
                }
                holderImg.fileCancelButton.setVisibility(View.INVISIBLE);
                holderImg.ackLayout.setVisibility(View.VISIBLE);
                holderImg.acknowledgeIcon.setVisibility(View.VISIBLE);
                holderImg.attachmentPreview.setVisibility(View.VISIBLE);
                holderImg.attachmentPreview.setTag(chatMessage);

            }
            attachMessageTouchHandlers(holderImg.attachmentPreview, chatMessage);

        } else {

            // ── file name text ──
            bindFileNameText(chatMessage, holderImg.messageText);

            Drawable localImagePreview = null;
            // Decodes the local file on every bind and scales the first bitmap to fit
            // chat_image_max_width in both dimensions. previewImage is replaced only when decoding
            // produced at least one bitmap.
            ArrayList<Bitmap> list = FileUtility.getRotatedBitamp(chatMessage.mfile.documentUrl);
            if (list != null && list.size() > 0) {
                localImagePreview = new BitmapDrawable(context.getResources(), FileUtility.createScaledBitmap(new BitmapDrawable(context.getResources(), list.get(0)).getBitmap(), (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width)));
                chatMessage.mfile.previewImage = localImagePreview;
            }
            if (localImagePreview != null) {
                holderImg.attachmentPreview
                        .setImageDrawable(localImagePreview);
            }
            // Recycled holders may carry the open-on-click listener from the received branch, so
            // it is removed for uploads.
            holderImg.attachmentPreview.setOnClickListener(null);

            int uploadStatus = chatMessage.mfile.fileUploadStatus;
            // An upload counts as complete only for status 3, 1000 or 4 together with ackStatus 1.
            // Any other combination shows the cancel button and upload progress.
            if ((uploadStatus == 3 || uploadStatus == 1000 || uploadStatus == 4)
                    && chatMessage.ackStatus == 1) {
                // File Upload Complete
                if (chatMessage.mfile.previewImage != null) {
                    holderImg.attachmentPreview
                            .setImageDrawable(chatMessage.mfile.previewImage);
                }

                holderImg.fileCancelButton.setVisibility(View.INVISIBLE);
                chatMessage.ackStatus = 1;
                holderImg.ackLayout.setVisibility(View.VISIBLE);
                holderImg.acknowledgeIcon.setVisibility(View.VISIBLE);
                holderImg.acknowledgeIcon.setTag(chatMessage);
                holderImg.acknowledgeIcon.setOnClickListener(clickListener);
                // check download attachment show
                if (chatMessage.mfile.fileDownloadStatus == 4
                        && localImagePreview == null) {
                    holderImg.downloadAttachmentLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holderImg.fileCancelButton.setVisibility(View.VISIBLE);
                holderImg.downloadAttachmentLayout.setVisibility(View.GONE);
                holderImg.attachmentProgressLayout.setTag(
                        chatMessage.viewId);
                TransactionQManager.getInstance().setProgressView(chatMessage,
                        chatMessage.task, holderImg.attachmentProgressLayout);
                holderImg.attachmentProgressLayout.setVisibility(View.VISIBLE);
            }

            holderImg.downloadAttachmentLayout.setVisibility(View.GONE);
            // Bind upload file to cancel upload request
            bindUploadAttachment(holderImg.fileCancelButton, holderImg.attachmentPreview, chatMessage);
        }

        // The important-notes banner shows only for messageAckType 1 and is hidden for every other
        // value, so recycled rows do not keep it.
        if (chatMessage.messageAckType == 1) {
            holderImg.importantNotesLayout.setVisibility(View.VISIBLE);
        } else
            holderImg.importantNotesLayout.setVisibility(View.GONE);
    }
    /**
     * Binds a video attachment row, covering preview loading, thumbnail requests, conversion
     * state, inline playback setup and upload progress.
     */
    private void bindVideoChatItem(RightVideoChatItemHolder holderVideo, EngageMMessage chatMessage, int currentPosition) {
        applyCardRadius(holderVideo.innerLayout);

        holderVideo.rootView.setTag(chatMessage);
        showComposeHintOnce(currentPosition, (ViewGroup) holderVideo.rootView);
        // selection mode on the outer rootView and on the playerView
        configureSelectionMode(chatMessage, (ViewGroup) holderVideo.rootView, holderVideo.checkBox);
        configureSelectionMode(chatMessage, holderVideo.playerView, holderVideo.checkBox);

        EngageUser otherUser = null;
        if (chatMessage.sender != null) {
            otherUser = Engage.myUser;
        }

        updateAckStatusIcon(chatMessage, holderVideo.acknowledgeIcon, holderVideo.failVisibilityLayout, holderVideo.innerLayout);
        // ── ack status & text ──
        setReadReceiptInfo(chatMessage, holderVideo.messageTextLayout, holderVideo.ackCountText, holderVideo.ackVisibilityLayout, holderVideo.bottomText, holderVideo.messageText, holderVideo.ackTimeText);
        holderVideo.messageTextLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(chatMessage, holderVideo.bottomText, holderVideo.messageText, holderVideo.separator);

        bindTextMessageClick(chatMessage, holderVideo.ackLayout, holderVideo.messageText, holderVideo.rootView);

        // timestamp
        setTimeText(holderVideo.timeText, chatMessage.dateTime);

        // reaction views
        bindReactionViews(chatMessage, holderVideo.reactionViewHolder, holderVideo.likeImage, holderVideo.superlikeImage, holderVideo.hahaImage, holderVideo.yayImage, holderVideo.wowImage, holderVideo.sadImage, holderVideo.reactionCountText);

        // Unlike the image row, this reads mfile without a null check, so video rows require an
        // mfile.
        if (chatMessage.mfile.fileUploadStatus < 1 || chatMessage.mfile.fileUploadStatus == 2) {

            imageViewRef = new SoftReference<>(holderVideo.attachmentPreview);
            // ── file name text ──
            bindFileNameText(chatMessage, holderVideo.messageText);
            bindTextClickListeners(holderVideo.messageText, holderVideo.messageTextLayout, currentPosition);
            setLongPressAndTouchListeners(holderVideo.messageText);

            // The conversion spinner appears only when there is no streaming url and
            // isVideoConversionShow is set.
            if ((chatMessage.mfile.mobileStreamingUrl != null && chatMessage.mfile.mobileStreamingUrl.length() != 0) || !chatMessage.isVideoConversionShow) {
                holderVideo.conversionTextLayout.setVisibility(View.GONE);
                holderVideo.playButton.setVisibility(View.VISIBLE);
                holderVideo.progressBar.setVisibility(View.GONE);

            } else {
                // video conversion has not completed on server
                holderVideo.streamingUri = null;
                holderVideo.conversionTextLayout.setVisibility(View.VISIBLE);
                holderVideo.playButton.setVisibility(View.GONE);
                holderVideo.progressBar.setVisibility(View.VISIBLE);

            }

            Drawable localImagePreview = chatMessage.mfile.previewImage;
            String docPreviewUrl = chatMessage.mfile.docPreviewUrl;
            final String fileID = chatMessage.mfile.id;

            if (localImagePreview == null) {
                localImagePreview = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            }

            // A thumbnail request goes out at most once per file id while the id stays in the
            // activity's list. It is sent only when there is no streaming url yet. The activity
            // must be an MAComposeScreen.
            int index = Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, fileID);
            if (index == -1) {
                if (chatMessage.mfile.mobileStreamingUrl == null || chatMessage.mfile.mobileStreamingUrl.length() == 0) {
                    ((MAComposeScreen) activity).videoAttchmentsList.add(fileID);
                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, chatMessage);
                }

            }

            // The preview must be a BitmapDrawable, whether it is the cached previewImage or the
            // placeholder, or this cast throws.
            Bitmap previewBitmap = ((BitmapDrawable) localImagePreview).getBitmap();
            Bitmap placeholderBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();

            // Resources shares the decoded bitmap of a drawable id across getDrawable calls, so
            // the identity check tells whether the preview is still the blank placeholder. Only
            // then is the remote preview fetched. docPreviewUrl must not be null here, since
            // length() is called on it first.
            if (docPreviewUrl.length() != 0 && previewBitmap != null && placeholderBitmap != null && (previewBitmap.equals(placeholderBitmap) || previewBitmap == placeholderBitmap)){
                holderVideo.attachmentPreview.setTag(chatMessage);
                ModelDataHolder commentDataHolder = new ModelDataHolder(((MModel) chatMessage.mfile).id, -100);
                // The URL constructor does not encode spaces. For example, "a b.jpg" becomes
                // "a%20b.jpg".
                docPreviewUrl = docPreviewUrl.replaceAll(" ", "%20");
                try {
                    holderVideo.attachmentPreview.setImageURL(new URL(docPreviewUrl), docPreviewUrl, true, leftImageDrawable, imageNotifierRef.get(), commentDataHolder, imageViewRef.get(), true, "");
                    holderVideo.attachmentPreview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holderVideo.attachmentPreview.setImageDrawable(leftImageDrawable);
                    holderVideo.attachmentPreview.setVisibility(View.VISIBLE);
                }
            } else if (localImagePreview != null){
                holderVideo.attachmentPreview.setImageDrawable(localImagePreview);
                holderVideo.attachmentPreview.setVisibility(View.VISIBLE);
            }


            // && binds tighter than ||, so playback is set up in two cases: audioFlag is set,
            // isPlaying is 0 and there is a streaming url; or audioFlag is clear, isPlaying is 1
            // and there is a streaming url. For example, audioFlag=false and isPlaying=1 with an
            // empty url plays nothing.
            if (audioFlag && chatMessage.isPlaying == 0 && (chatMessage.mfile.mobileStreamingUrl != null && chatMessage.mfile.mobileStreamingUrl.length() != 0) || (!audioFlag && chatMessage.isPlaying == 1 && (chatMessage.mfile.mobileStreamingUrl != null && chatMessage.mfile.mobileStreamingUrl.length() != 0))) {
                if (!audioFlag) {
                    chatMessage.isPlaying = 1;
                }

                currentVideoPlayingPostion = currentPosition;

                // Any audio playback is stopped before a video is set up, so only one medium plays
                // at a time.
                stopAudioPlay(false);

                Uri uri = Uri.parse(chatMessage.mfile.mobileStreamingUrl);
                playingMediaType = 2;
                holderVideo.streamingUri = uri;
                holderVideo.message = chatMessage;
                holderVideo.playerView.setVisibility(View.VISIBLE);
                holderVideo.playButton.setVisibility(View.GONE);
                setupFullScreenButton(holderVideo.playerView, chatMessage);

            } else {
                // a pending play request without a streaming url keeps its uri
                if (audioFlag || chatMessage.isPlaying != 1) {
                    holderVideo.streamingUri = null;
                }
                holderVideo.playerView.setVisibility(View.GONE);
                // The surface view is hidden separately, because hiding only the player view can
                // leave the surface of a recycled holder showing.
                holderVideo.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                holderVideo.attachmentPreview.setVisibility(View.VISIBLE);
                holderVideo.playButton.setVisibility(View.VISIBLE);

            }

            attachMessageTouchHandlers(holderVideo.attachmentPreview, chatMessage);

        } else {

            // A video still uploading has nothing to stream, so any uri left on a recycled holder
            // is dropped.
            holderVideo.streamingUri = null;
            // ── file name text ──
            bindFileNameText(chatMessage, holderVideo.messageText);
            holderVideo.playButton.setVisibility(View.VISIBLE);
            holderVideo.conversionTextLayout.setVisibility(View.GONE);
            holderVideo.progressBar.setVisibility(View.GONE);
            holderVideo.attachmentPreview.setTag(chatMessage);

            Drawable localImagePreview = chatMessage.mfile.previewImage;
            ArrayList<Bitmap> list = FileUtility.getRotatedBitamp(chatMessage.mfile.documentUrl);
            if (list != null && list.size() > 0) {
                localImagePreview = new BitmapDrawable(context.getResources(), FileUtility.createScaledBitmap(new BitmapDrawable(context.getResources(), list.get(0)).getBitmap(), (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width)));
            }
            chatMessage.mfile.previewImage = localImagePreview;
            if (localImagePreview != null) {
                holderVideo.attachmentPreview.setImageDrawable(localImagePreview);
                holderVideo.attachmentPreview.setVisibility(View.VISIBLE);
            }


            int uploadStatus = chatMessage.mfile.fileUploadStatus;
            if ((uploadStatus == 3 || uploadStatus == 1000 || uploadStatus == 4)
                    && chatMessage.ackStatus == 1) {
                // File Upload Complete
                chatMessage.ackStatus = 1;
                holderVideo.ackLayout.setVisibility(View.VISIBLE);
                holderVideo.acknowledgeIcon.setVisibility(View.VISIBLE);
                holderVideo.acknowledgeIcon.setTag(chatMessage);
                holderVideo.acknowledgeIcon.setOnClickListener(clickListener);
            }
        }

        if (chatMessage.messageAckType == 1) {
            holderVideo.importantNotesLayout.setVisibility(View.VISIBLE);
        } else
            holderVideo.importantNotesLayout.setVisibility(View.GONE);
    }
    /**
     * Maps ackStatus to the tick glyph, its colour and the bubble opacity. Only cases 2 and 3 set
     * the opacity back to 1.
     */
    private void updateAckStatusIcon(EngageMMessage chatMessage, TextAwesome statusIcon,  LinearLayout ackVisibilityLayout, CardView bg) {
        switch (chatMessage.ackStatus) {

            case 0:
            case 4:
                // audio/video message bubble half transparent
                if (chatMessage.mfile != null && chatMessage.mfile.contentType != null) {
                    // The content type is matched with contains for audio but with startsWith for
                    // video.
                    if (chatMessage.mfile.contentType.contains("audio")
                            || chatMessage.mfile.contentType.startsWith("video")) {
                        bg.setAlpha(0.5f);
                    }
                }
                ackVisibilityLayout.setVisibility(View.GONE);
                statusIcon.setText(context.getResources().getString(R.string.far_fa_check));
                statusIcon.setTextColor(ContextCompat
                        .getColor(context, R.color.black_dark));
                break;

            // In status 1 the glyph is blank and the acknowledgement layout becomes clickable,
            // tagged with the message for the shared click listener.
            case 1:
                statusIcon.setText("");
                ackVisibilityLayout.setTag(chatMessage);
                ackVisibilityLayout.setVisibility(View.VISIBLE);
                ackVisibilityLayout.setOnClickListener(clickListener);
                statusIcon.setTextColor(ContextCompat
                        .getColor(context, R.color.chat_tick_green_color));
                break;

            case 3:
                ackVisibilityLayout.setVisibility(View.GONE);
                statusIcon.setText(context.getResources().getString(
                        R.string.far_fa_check_double));
                bg.setAlpha(1f);
                statusIcon.setTextColor(ContextCompat
                        .getColor(context, R.color.chat_tick_green_color));
                break;

            case 2:
                bg.setAlpha(1f);
                ackVisibilityLayout.setVisibility(View.GONE);
                statusIcon.setText(context.getResources().getString(
                        R.string.far_fa_check));
                statusIcon.setTextColor(ContextCompat
                        .getColor(context, R.color.chat_tick_green_color));
                break;

            // Unknown statuses change only the colour, so the glyph text stays whatever the
            // recycled view last showed.
            default:
                statusIcon.setTextColor(ContextCompat
                        .getColor(context, R.color.chat_tick_green_color));
                break;
        }
    }

    private void setAckTickIcon(EngageMMessage mMessage, TextAwesome statusIcon,
                                LinearLayout fileSendingProgressLayout, LinearLayout ackStatusLayout) {
        // Only status 2 and 3 set the alpha back to 1.0. The other branches leave a recycled row's
        // alpha as they find it.
        if (mMessage.ackStatus == 0 || mMessage.ackStatus == 4) {
            if (mMessage.mfile != null && mMessage.mfile.contentType != null && (mMessage.mfile.contentType.contains("audio") || mMessage.mfile.contentType.startsWith("video"))) {
                ackStatusLayout.setAlpha(0.5f);
            }

            fileSendingProgressLayout.setVisibility(View.GONE);
            // In this branch ackStatus is always 0 or 4, so the ternary picks the clock glyph.
            statusIcon.setText(mMessage.ackStatus != 4 && mMessage.ackStatus != 0 ? context.getResources().getString(R.string.far_fa_check) : context.getResources().getString(R.string.far_fa_clock));
            statusIcon.setTextColor(ContextCompat.getColor(context, R.color.black_dark));
        } else if (mMessage.ackStatus == 1) {
            statusIcon.setText("");
            // The tag carries the message so the shared clickListener can tell which upload the
            // tap belongs to.
            fileSendingProgressLayout.setTag(mMessage);
            fileSendingProgressLayout.setVisibility(View.VISIBLE);
            fileSendingProgressLayout.setOnClickListener(clickListener);
            statusIcon.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else if (mMessage.ackStatus == 3) {
            fileSendingProgressLayout.setVisibility(View.GONE);
            statusIcon.setText(context.getResources().getString(R.string.far_fa_check_double));
            ackStatusLayout.setAlpha(1.0f);
            statusIcon.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else if (mMessage.ackStatus == 2) {
            ackStatusLayout.setAlpha(1.0f);
            fileSendingProgressLayout.setVisibility(View.GONE);
            statusIcon.setText(context.getResources().getString(R.string.far_fa_check));
            statusIcon.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else {
            statusIcon.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        }

    }
    private void adjustBubbleWidth(
            EngageMMessage mMessage,
            LinearLayout rootLayout,
            TextView messageText,
            TextView noteTxt
    ) {
        // Apply text sizes
        noteTxt.setTextSize(10);
        messageText.setTextSize(14);
        bindMessageText(mMessage, messageText);

        // Measure text widths
        messageText.measure(0, 0);
        noteTxt.measure(0, 0);

        // --- MESSAGE WIDTH LOGIC ---
        ViewGroup.MarginLayoutParams messageParams =
                (ViewGroup.MarginLayoutParams) messageText.getLayoutParams();

        // Total width calculation
        float messageTotalWidth =
                messageText.getMeasuredWidth()
                        + messageText.getPaddingLeft()
                        + messageText.getPaddingRight()
                        + messageParams.leftMargin
                        + messageParams.rightMargin;

        // --- NOTE WIDTH LOGIC ---
        float noteTotalWidth =
                noteTxt.getMeasuredWidth()
                        + noteTxt.getPaddingLeft()
                        + noteTxt.getPaddingRight();

        // Adjust width based on measured width comparison
        ViewGroup.LayoutParams rootParams;
        // For example, a message of 180 px (with padding and margins) against a 120 px note makes
        // the bubble MATCH_PARENT. A 100 px message against the same note falls through to the
        // file-type check.
        if (messageTotalWidth > noteTotalWidth) {
            // Message wider than note
            rootParams = rootLayout.getLayoutParams();
            rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Note wider or same
            if (mMessage.mfile != null
                    && (mMessage.bubbleUIFileType == 10
                    || mMessage.bubbleUIFileType == 9
                    || mMessage.bubbleUIFileType == 17
                    || mMessage.bubbleUIFileType == 18)) {
                // These file bubbles → MATCH_PARENT
                rootParams = rootLayout.getLayoutParams();
                rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                // No file or other file types → WRAP_CONTENT
                rootParams = rootLayout.getLayoutParams();
                rootParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }
    private void applyCardRadius(CardView cardView) {
        // 12 dp is converted to pixels for the current display density.
        cardView.setRadius(UiUtility.dpToPx(context, 12.0f));
    }
    private void adjustFileBubbleWidth(
            EngageMMessage mMessage,
            LinearLayout rootLayout,
            TextView messageText,
            TextView subTxtFileSize,
            LinearLayout fileSendingProgressLayout
    ) {

        subTxtFileSize.setTextSize(10);
        messageText.setTextSize(14);
        bindMessageText(mMessage, messageText);
        messageText.measure(0, 0);
        subTxtFileSize.measure(0, 0);

        ViewGroup.MarginLayoutParams messageTextLayoutparams = (ViewGroup.MarginLayoutParams) messageText.getLayoutParams();
        float messageTextWidth = messageText.getMeasuredWidth() + messageText.getPaddingLeft() + messageText.getPaddingRight()
                + messageTextLayoutparams.leftMargin + messageTextLayoutparams.rightMargin;

        float filesizeViewWidth = subTxtFileSize.getMeasuredWidth() + subTxtFileSize.getPaddingLeft() + subTxtFileSize.getPaddingRight();

        fileSendingProgressLayout.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams fileSendingProgressParams = (ViewGroup.MarginLayoutParams) fileSendingProgressLayout.getLayoutParams();

        float fileSendingProgressWidth = fileSendingProgressLayout.getMeasuredWidth() + fileSendingProgressLayout.getPaddingLeft()
                + fileSendingProgressLayout.getPaddingRight() + fileSendingProgressParams.leftMargin
                + fileSendingProgressParams.rightMargin;

        // Whichever of the two texts is wider is compared against the progress row. For example,
        // text 150 px, size label 80 px and progress 160 px gives MATCH_PARENT; progress 0 gives
        // WRAP_CONTENT.
        if (messageTextWidth > filesizeViewWidth) {
            if (fileSendingProgressWidth != 0 && fileSendingProgressWidth >= messageTextWidth) {
                rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            // When the size label is the wider one, a zero-width progress row also means
            // MATCH_PARENT.
            if (fileSendingProgressWidth == 0 || fileSendingProgressWidth >= filesizeViewWidth) {
                rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }


    }
    private void showComposeHintOnce(int position, ViewGroup v) {
        // The pending flag is tested first, so the cast to MAComposeScreen is only evaluated once
        // a hint is due. When it is due, context must be an MAComposeScreen or the cast throws.
        // Position 1 qualifies only when its view type is not 19.
        if (
                (composeHintPending && position == 0 && ((MAComposeScreen) context).deleteAudioPending)
                        || (composeHintPending && position == 1 && getItemViewType(position) != 19 && ((MAComposeScreen) context).deleteAudioPending)
        ) {
            // The flag is cleared before posting, so a rebind of the same rows cannot queue the
            // refresh and the draft reset a second time.
            composeHintPending = false; // Ensure it runs only once

            // The refresh is posted rather than called inline, so notifyItemChanged runs after the
            // current bind pass and not during RecyclerView layout.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if(position < getItemCount()) {
                        notifyItemChanged(position);
                    }
                }
            });
            // After 3000 ms the conversation's audio draft is dropped: drafting is disabled and
            // the draft URL is emptied.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MAComposeScreen) context).conversation.canDraft = false;
                    ((MAComposeScreen) context).conversation.audioDraftUrl = "";
                }
            }, 3000);

        }
    }
    private void fitBubbleToContent(
            LinearLayout rootLayout,
            TextView messageText,
            LinearLayout fileSendingProgressLayout
    ) {
        messageText.measure(0, 0);
        // The root is measured before its width param changes, so the comparison uses its current
        // content width.
        rootLayout.measure(0, 0);
        fileSendingProgressLayout.measure(0, 0);
        ViewGroup.MarginLayoutParams messageTextLayoutparams = (ViewGroup.MarginLayoutParams) messageText.getLayoutParams();
        ViewGroup.MarginLayoutParams fileSendingProgressLayoutParam = (ViewGroup.MarginLayoutParams) fileSendingProgressLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams rootLayoutParams = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
        float messageTextWidth = messageText.getMeasuredWidth() + messageTextLayoutparams.leftMargin + messageTextLayoutparams.rightMargin;
        float fileSendingProgressLayoutWidth = fileSendingProgressLayout.getMeasuredWidth() + fileSendingProgressLayoutParam.leftMargin + fileSendingProgressLayoutParam.rightMargin;
        float rootLayoutWidth = rootLayout.getMeasuredWidth() + rootLayoutParams.leftMargin + rootLayoutParams.rightMargin;
        // For example, text 150 px, progress 200 px and root 180 px: 200 > 180 gives MATCH_PARENT.
        float fileSize = messageTextWidth < fileSendingProgressLayoutWidth ? fileSendingProgressLayoutWidth : messageTextWidth; // find the bigger one


        if (fileSize <= rootLayoutWidth) {
            rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
    private void handleCancelUI() {
        // The cancel is queued to the handler with what 2 and both args -132; the handler decides
        // what to do with it.
        Message mess = handler.obtainMessage(2, -132, -132);
        handler.sendMessage(mess);
    }
    /**
     * Binds the acknowledgement and auto-delete area inside a CardView. Ack type 0 hides the whole
     * area. The per-type branches run only for messages whose sender is someone else.
     */
    private void bindAckStatusCard(
            EngageMMessage mMessage,
            int position,
            LinearLayout secretLayout,
            LinearLayout ackStatusLayout,
            TextView statusMessageSent,
            TextView noteTxt,
            View countdownTimerTxt,
            TextView fileSizeTxt,
            LinearLayout fileSendingProgressLayout,
            LinearLayout ackStatusActionLayout,
            LinearLayout programmedLayout,
            ProgressBar programmedProgress,
            CardView secretMessageLayout
    ) {
        secretMessageLayout.setAlpha(1f);
        if (mMessage.messageAckType != 0) {
            secretLayout.setVisibility(View.VISIBLE);
            ackStatusLayout.setVisibility(View.VISIBLE);
            ackStatusLayout.setTag(mMessage.id);
            statusMessageSent.setTextColor(context.getResources().getColor(R.color.grey));

            // For the user's own messages only the shared visibility and tag above are applied.
            // The click listener on ackStatusLayout is left unchanged for them.
            if (mMessage.sender != null && !mMessage.sender.equals(Engage.felixId)) {
                if (mMessage.messageAckType == 3) {
                    fileSendingProgressLayout.setVisibility(View.GONE);

                    if (mMessage.mfile != null) {
                        // The countdown branch runs only when the file status is 5, when it is 2
                        // and the type is not 15, or when it is 6 and the type is 15 or 17. Every
                        // other combination shows the plain auto-delete note.
                        if ((mMessage.bubbleUIFileType == 15 || mMessage.mfile.fileDownloadStatus != 2)
                                && mMessage.mfile.fileDownloadStatus != 5
                                && ((mMessage.bubbleUIFileType != 15 && mMessage.bubbleUIFileType != 17) || mMessage.mfile.fileDownloadStatus != 6)) {
                            statusMessageSent.setVisibility(View.GONE);
                            noteTxt.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                            noteTxt.setVisibility(View.VISIBLE);
                        } else {
                            startCountdown(statusMessageSent, mMessage, countdownTimerTxt, position);
                            statusMessageSent.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            statusMessageSent.setVisibility(View.VISIBLE);
                            noteTxt.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                            noteTxt.setVisibility(View.VISIBLE);
                            statusMessageSent.setSelected(false);
                            statusMessageSent.setVisibility(View.VISIBLE);
                        }

                        // Type 13 keeps its current width. Other types are sized with fileSizeTxt
                        // standing in as the message text.
                        if (mMessage.bubbleUIFileType != 13) {
                            adjustBubbleWidth(mMessage, secretLayout, fileSizeTxt, noteTxt);
                        }
                    }

                    ackStatusActionLayout.setVisibility(View.GONE);

                    programmedLayout.setVisibility(View.GONE);

                } else if (mMessage.messageAckType == 1) {
                    fileSendingProgressLayout.setVisibility(View.GONE);
                    statusMessageSent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    statusMessageSent.setVisibility(View.GONE);
                    noteTxt.setVisibility(View.GONE);

                    ackStatusActionLayout.setVisibility(View.VISIBLE);
                    // The acknowledge action stays visible until the user has acked. The tag gives
                    // the listener the message to act on.
                    if (!mMessage.haveIAcked) {
                        programmedLayout.setTag(mMessage);
                        programmedLayout.setVisibility(View.VISIBLE);
                        programmedLayout.setOnClickListener(new MessageRetryClickListener(this, programmedLayout, secretMessageLayout,programmedProgress ));
                    } else {
                        programmedLayout.setVisibility(View.GONE);
                        programmedProgress.setVisibility(View.GONE);
                    }
                }
                ackStatusLayout.setOnClickListener(null);
            }
        } else {
            secretLayout.setVisibility(View.GONE);
            noteTxt.setVisibility(View.GONE);
            ackStatusLayout.setVisibility(View.GONE);
            ackStatusActionLayout.setVisibility(View.GONE);
            programmedLayout.setVisibility(View.GONE);
            // The width is restored because adjustBubbleWidth may have set WRAP_CONTENT on a
            // recycled row.
            secretLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            fileSendingProgressLayout.setVisibility(View.GONE);
        }

    }
    /**
     * This is the same logic as bindAckStatusCard, for a LinearLayout container and with
     * AckStatusLayoutClickListener on the acknowledge action.
     */
    private void bindAckStatusLayout(
            EngageMMessage mMessage,
            int position,
            LinearLayout secretLayout,
            LinearLayout ackStatusLayout,
            TextView statusMessageSent,
            TextView noteTxt,
            View countdownTimerTxt,
            TextView fileSizeTxt,
            LinearLayout fileSendingProgressLayout,
            LinearLayout ackStatusActionLayout,
            LinearLayout programmedLayout,
            ProgressBar programmedProgress,
            LinearLayout secretMessageLayout
    ) {
        secretMessageLayout.setAlpha(1f);
        if (mMessage.messageAckType != 0) {
            secretLayout.setVisibility(View.VISIBLE);
            ackStatusLayout.setVisibility(View.VISIBLE);
            ackStatusLayout.setTag(mMessage.id);
            statusMessageSent.setTextColor(context.getResources().getColor(R.color.grey));

            if (mMessage.sender != null && !mMessage.sender.equals(Engage.felixId)) {
                if (mMessage.messageAckType == 3) {
                    fileSendingProgressLayout.setVisibility(View.GONE);

                    if (mMessage.mfile != null) {
                        // The condition matches bindAckStatusCard. The countdown runs for file
                        // status 5, for status 2 with type other than 15, or for status 6 with
                        // type 15 or 17.
                        if ((mMessage.bubbleUIFileType == 15 || mMessage.mfile.fileDownloadStatus != 2)
                                && mMessage.mfile.fileDownloadStatus != 5
                                && ((mMessage.bubbleUIFileType != 15 && mMessage.bubbleUIFileType != 17) || mMessage.mfile.fileDownloadStatus != 6)) {
                            statusMessageSent.setVisibility(View.GONE);
                            noteTxt.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                            noteTxt.setVisibility(View.VISIBLE);
                        } else {
                            startCountdown(statusMessageSent, mMessage, countdownTimerTxt, position);
                            statusMessageSent.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            statusMessageSent.setVisibility(View.VISIBLE);
                            noteTxt.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                            noteTxt.setVisibility(View.VISIBLE);
                            statusMessageSent.setSelected(false);
                            statusMessageSent.setVisibility(View.VISIBLE);
                        }

                        if (mMessage.bubbleUIFileType != 13) {
                            adjustBubbleWidth(mMessage, secretLayout, fileSizeTxt, noteTxt);
                        }
                    }

                    ackStatusActionLayout.setVisibility(View.GONE);

                    programmedLayout.setVisibility(View.GONE);

                } else if (mMessage.messageAckType == 1) {
                    fileSendingProgressLayout.setVisibility(View.GONE);
                    statusMessageSent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    statusMessageSent.setVisibility(View.GONE);
                    noteTxt.setVisibility(View.GONE);

                    ackStatusActionLayout.setVisibility(View.VISIBLE);
                    if (!mMessage.haveIAcked) {
                        programmedLayout.setTag(mMessage);
                        programmedLayout.setVisibility(View.VISIBLE);
                        programmedLayout.setOnClickListener(new AckStatusLayoutClickListener(this, programmedLayout, secretMessageLayout, programmedProgress));
                    } else {
                        programmedLayout.setVisibility(View.GONE);
                        programmedProgress.setVisibility(View.GONE);
                    }
                }
                ackStatusLayout.setOnClickListener(null);
            }
        } else {
            secretLayout.setVisibility(View.GONE);
            noteTxt.setVisibility(View.GONE);
            ackStatusLayout.setVisibility(View.GONE);
            ackStatusActionLayout.setVisibility(View.GONE);
            programmedLayout.setVisibility(View.GONE);
            secretLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            fileSendingProgressLayout.setVisibility(View.GONE);
        }

    }
    private void bindTextMessageClick(
            EngageMMessage mMessage,
            LinearLayout messageTextLayout,
            TextView messageText,
            View rootLayout
    ) {
        messageTextLayout.setVisibility(View.VISIBLE);
        // The row is clickable only when the message is deleted or ack selection mode is on.
        // Otherwise the listener is removed.
        rootLayout.setOnClickListener(!isDeleted && !ackSelectionMode
                ? null
                : new TextMessageSelectionClickListener(this));
        bindMessageText(mMessage, messageText);
    }
    private void bindFileNameText(
            EngageMMessage mMessage,
            TextView messageText
    ) {
        if (mMessage.type == 2) {
            bindMessageText(mMessage, messageText);

        } else if (mMessage.type == 16) {
            messageText.setText(" ");
            messageText.setVisibility(View.GONE);

        } else {
            // Any type other than 2 and 16 needs a non-null mfile here.
            messageText.setText(mMessage.mfile.name);
            messageText.setVisibility(View.VISIBLE);

        }
    }
    private void bindSenderName(TextView senderName, EngageMMessage mMessage) {
        if (chat != null && chat.isGroup) {
            senderName.setVisibility(View.VISIBLE);

            // The sender's colour comes from the conversation colour table, with blue as the
            // fallback. Own messages override it below.
            int position = MAConversationCache.getInstance().colorTable.containsKey(mMessage.sender)
                    ? MAConversationCache.getInstance().colorTable.get(mMessage.sender)
                    : context.getResources().getColor(R.color.blue_about);

            senderName.setTextColor(position);

            if (mMessage.sender != null && mMessage.sender.equals(Engage.felixId)) {
                senderName.setText(context.getString(R.string.you_txt));
                senderName.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
            } else {
                String senderLabel;
                // fromUserName must be non-null. Only the first word is shown, so "First Last"
                // becomes "First". An empty name shows the platform's unknown-name string.
                if (mMessage.fromUserName.length() > 0) {
                    int i = mMessage.fromUserName.indexOf(" ");
                    senderLabel = mMessage.fromUserName;
                    if (i != -1)
                        senderLabel = senderLabel.substring(0, i);
                } else {
                    senderLabel = context.getResources().getString(android.R.string.unknownName);
                }
                senderName.setText(senderLabel);
            }
        } else {
            // INVISIBLE rather than GONE keeps the same row layout in one-to-one chats.
            senderName.setVisibility(View.INVISIBLE);
        }
    }
    private void loadSenderAvatar(
            EngageMMessage mMessage,
            SimpleDraweeView profileImage,
            EngageUser user
    ) {

        Uri parsedUri;

        if (user != null) {
            profileImage
                    .getHierarchy()
                    .setPlaceholderImage(
                            Cache.getDefaultDrawableFromUserNameChat(context, user)
                    );

            if (user.hasDefaultPhoto || user.imageUrl == null)
                parsedUri = Uri.EMPTY;
            else
                parsedUri = Uri.parse(user.imageUrl.replaceAll(" ", "%20"));

        } else {
            // An unknown sender is added to the colleague cache, so later binds take the user
            // branch.
            user = new EngageUser(mMessage.sender, mMessage.fromUserName);
            MAColleaguesCache.getInstance().addColleaguetoMaster(user);

            profileImage
                    .getHierarchy()
                    .setPlaceholderImage(
                            Cache.getDefaultDrawableFromUserNameChat(context, user)
                    );

            if (mMessage.senderImageUrl == null || Utility.isDefaultPhoto(mMessage.senderImageUrl))
                parsedUri = Uri.EMPTY;
            else
                parsedUri = Uri.parse(
                        mMessage.senderImageUrl = mMessage.senderImageUrl.replaceAll(" ", "%20")
                );
        }

        profileImage.setImageURI(parsedUri);
    }
    private void showReactionCount(int count, View params) {
        if (count > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params.getLayoutParams();
            if (!firstReactionMarginSet) {
                layoutParams.setMargins(0, 0, 0, 0);
                firstReactionMarginSet = true; // Later visible reactions overlap this one
            } else {
                // Every visible icon after the first overlaps the previous one by 20 px.
                layoutParams.setMargins(-20, 0, 0, 0);
            }

            params.setVisibility(View.VISIBLE);
            params.setLayoutParams(layoutParams);
        } else {
            params.setVisibility(View.GONE);
        }
    }
    private void bindReactionViews(
            EngageMMessage mMessage,
            LinearLayout loveReactionLayout,
            ImageView loveReaction,
            ImageView convincedReaction,
            ImageView hahaReaction,
            ImageView thumpReaction,
            ImageView wowReaction,
            ImageView celebrateReaction,
            TextView reactionCount
    ) {

        // The reaction strip is hidden when reactions are disabled or all six counts are zero.
        if (!ConfigurationCache.isChatReactionEnabled
                || (mMessage.likeCount == 0
                && mMessage.hahaCount == 0
                && mMessage.yayCount == 0
                && mMessage.wowCount == 0
                && mMessage.superLikeCount == 0
                && mMessage.sadCount == 0)) {
            loveReactionLayout.setVisibility(View.GONE);
            return;
        }

        // This reset must come before the six calls so the first visible icon gets a zero margin.
        // For example, with like 0, superLike 2 and haha 1, the convinced icon gets 0 and the haha
        // icon gets -20.
        firstReactionMarginSet = false;

        showReactionCount(mMessage.likeCount, loveReaction);
        showReactionCount(mMessage.superLikeCount, convincedReaction);
        showReactionCount(mMessage.hahaCount, hahaReaction);
        showReactionCount(mMessage.wowCount, wowReaction);
        showReactionCount(mMessage.yayCount, thumpReaction);
        showReactionCount(mMessage.sadCount, celebrateReaction);

        // The total of all six counts, for example 2 + 1 = 3.
        reactionCount.setText(
                String.valueOf(
                        mMessage.likeCount
                                + mMessage.hahaCount
                                + mMessage.yayCount
                                + mMessage.wowCount
                                + mMessage.superLikeCount
                                + mMessage.sadCount
                )
        );

        loveReactionLayout.setVisibility(View.VISIBLE);

        // Each icon gets its own listener with the message and an int argument.
        loveReaction.setOnClickListener(new MultiActionClickListener2(this, mMessage, 0));
        convincedReaction.setOnClickListener(new MultiActionClickDispatcher(this, mMessage, 3));
        hahaReaction.setOnClickListener(new FeedItemClickDispatcher(this, mMessage, 1));
        thumpReaction.setOnClickListener(new ViewClickDispatcher(this, mMessage, 3));
        wowReaction.setOnClickListener(new MultiTypeClickListener(this, mMessage, 2));
        celebrateReaction.setOnClickListener(new MultiTargetClickListener(this, mMessage, 1));
    }

    // Shows the read receipt / auto delete state of a sent message
    private void setReadReceiptInfo(EngageMMessage message, LinearLayout ackLayout, TextView ackStatusText,
            LinearLayout ackContainer, TextView autoDeleteText, TextView countdownText, TextView ackTimeText) {
        // The message id in the tag lets the shared click listener tell which message's receipt
        // was tapped.
        ackContainer.setTag(message.id);
        // Receipt views show only for a nonzero ack type with ack status 2 or 3. Every other case
        // falls to the branch that hides them.
        if (message.messageAckType != 0 && (message.ackStatus == 2 || message.ackStatus == 3)) {
            ackLayout.setVisibility(View.VISIBLE);
            if (chat != null && chat.isGroup) {
                ackContainer.setOnClickListener(clickListener);
                // With no acks and a member total of 0 there is nothing to count, so the status
                // text is hidden.
                if (message.messageAckCount == 0 && chat.memberTotalCount == 0) {
                    ackStatusText.setVisibility(View.GONE);
                } else {
                    ackContainer.setVisibility(View.VISIBLE);
                    ackStatusText.setVisibility(View.VISIBLE);
                    int messageAckType = message.messageAckType;
                    if (messageAckType == 3) {
                        ackTimeText.setVisibility(View.GONE);
                        int messageAckCount = message.messageAckCount;
                        // Type 3 in a group: "read by all" only when the ack count equals the
                        // member total. Otherwise the text is a fraction such as 3/5.
                        if (messageAckCount == chat.memberTotalCount) {
                            ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ackStatusText.setSelected(true);
                            ackStatusText.setText(context.getString(R.string.str_read_by_all));
                            autoDeleteText.setText(context.getString(R.string.refresh_auto_delete_txt));
                            autoDeleteText.setVisibility(View.VISIBLE);
                        } else {
                            if (messageAckCount > 0) {
                                ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                            } else {
                                ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            }
                            ackStatusText.setSelected(false);
                            ackStatusText.setText(message.messageAckCount + "/" + chat.memberTotalCount);
                            autoDeleteText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        }
                        autoDeleteText.setVisibility(View.VISIBLE);
                    } else if (messageAckType == 1 || messageAckType == 5) {
                        ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (messageAckType == 5) {
                            // Type 5 icons are tinted with the theme colour on each bind.
                            Drawable unfilledDrawable = ContextCompat.getDrawable(context,
                                    R.drawable.ic_read_receipt_selected_unfilled_attachment);
                            unfilledDrawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                            ackStatusText.setCompoundDrawablesWithIntrinsicBounds(null, unfilledDrawable, null, null);
                            ackStatusText.setSelected(true);
                        }
                        int messageAckCount = message.messageAckCount;
                        if (messageAckCount != chat.memberTotalCount) {
                            if (messageAckCount > 0) {
                                ackStatusText.setText(context.getString(R.string.str_read_by) + "\n"
                                        + message.messageAckCount + "/" + chat.memberTotalCount);
                            } else if (message.dateTime != 0L) {
                                ackStatusText.setText(context.getString(R.string.str_sent_msg));
                                ackTimeText.setVisibility(View.VISIBLE);
                                ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        } else {
                            if (messageAckType == 1) {
                                ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                            } else {
                                Drawable filledDrawable = ContextCompat.getDrawable(context,
                                        R.drawable.ic_read_recipt_selected_attachment);
                                filledDrawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                                ackStatusText.setCompoundDrawablesWithIntrinsicBounds(null, filledDrawable, null, null);
                            }
                            ackStatusText.setText(context.getString(R.string.str_read_by_all));
                        }
                        autoDeleteText.setVisibility(View.GONE);
                    }
                }
            } else {
                ackContainer.setVisibility(View.VISIBLE);
                int messageAckType = message.messageAckType;
                if (messageAckType == 3) {
                    ackTimeText.setVisibility(View.GONE);
                    ackContainer.setOnClickListener(clickListener);
                    autoDeleteText.setVisibility(View.VISIBLE);
                    ackStatusText.setVisibility(View.VISIBLE);
                    ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                    // One-to-one type 3 with no ack shows "0/1", since there is a single
                    // recipient.
                    if (message.messageAckCount == 0) {
                        autoDeleteText.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                        ackStatusText.setSelected(false);
                        autoDeleteText.setVisibility(View.VISIBLE);
                        ackStatusText.setText(message.messageAckCount + "/1");
                    } else {
                        ackStatusText.setSelected(true);
                        ackStatusText.setText(context.getString(R.string.str_read_by)
                                + (message.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name)
                                : context.getString(R.string.you_txt)));
                        autoDeleteText.setText(context.getString(R.string.refresh_auto_delete_txt));
                        autoDeleteText.setVisibility(View.VISIBLE);
                    }
                } else if (messageAckType == 1 || messageAckType == 5) {
                    ackContainer.setOnClickListener(null);
                    ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    autoDeleteText.setVisibility(View.GONE);
                    ackStatusText.setVisibility(View.VISIBLE);
                    ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (messageAckType == 5) {
                        Drawable unfilledDrawable = ContextCompat.getDrawable(context,
                                R.drawable.ic_read_receipt_selected_unfilled_attachment);
                        unfilledDrawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        ackStatusText.setCompoundDrawablesWithIntrinsicBounds(null, unfilledDrawable, null, null);
                    }
                    if (message.messageAckCount == 0) {
                        ackStatusText.setSelected(false);
                        if (message.ackStatus == 2) {
                            if (message.dateTime != 0L) {
                                ackStatusText.setText(context.getString(R.string.str_sent_msg));
                                ackTimeText.setVisibility(View.VISIBLE);
                                ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        } else {
                            String updatedAt = message.updatedAt;
                            // updatedAt must hold a numeric timestamp string; Long.parseLong
                            // throws on anything else.
                            if (updatedAt != null && updatedAt.length() != 0) {
                                ackStatusText.setText(context.getString(R.string.str_delivered_at));
                                ackTimeText.setVisibility(View.VISIBLE);
                                ackTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(message.updatedAt)));
                            }
                        }
                    } else if (message.lastTimeMsgAcked != 0L) {
                        ackStatusText.setText(context.getString(R.string.str_read_by) + "\n"
                                + Utility.getUserFirstName(chat.name));
                        if (messageAckType == 5) {
                            Drawable filledDrawable = ContextCompat.getDrawable(context,
                                    R.drawable.ic_read_recipt_selected_attachment);
                            filledDrawable.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                            ackStatusText.setCompoundDrawablesWithIntrinsicBounds(null, filledDrawable, null, null);
                        }
                        ackTimeText.setVisibility(View.VISIBLE);
                        ackTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                    }
                }
            }
        } else {
            // Recycled rows may carry another message's receipt state, so width, listener and
            // visibility are all reset here.
            ackTimeText.setVisibility(View.GONE);
            ackContainer.setOnClickListener(null);
            ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            ackLayout.setVisibility(View.GONE);
            ackContainer.setVisibility(View.GONE);
        }
        // The auto-delete countdown runs for every type 3 message except bubble file types 13 and
        // 14.
        if (message.messageAckType == 3) {
            int bubbleUIFileType = message.bubbleUIFileType;
            if (bubbleUIFileType != 14 && bubbleUIFileType != 13) {
                showAutoDeleteCountdown(message, ackLayout, countdownText, autoDeleteText);
            }
        }
    }
    // A self-deleting message shows its countdown and the auto-delete note under the bubble.
    private void showAutoDeleteCountdown(EngageMMessage message, LinearLayout ackLayout, TextView countdownText, TextView autoDeleteText) {
        startCountdown(countdownText, message, ackLayout, messageList.indexOf(message));
        countdownText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
        countdownText.setVisibility(View.VISIBLE);
        autoDeleteText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
        autoDeleteText.setVisibility(View.VISIBLE);
    }
    private void setTimeText(TextView txtField, long time) {
        txtField.setText(TimeUtility.formatMessegeTime(time));
    }
    private void setupFullScreenButton(PlayerView streamingView, EngageMMessage msg) {
        streamingView.setVisibility(View.VISIBLE);
        streamingView.requestFocus();
        streamingView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
        // The message travels in the button's tag, so the listener reads whatever message the
        // recycled view is bound to now, not the one bound when the listener was made.
        streamingView.findViewById(R.id.exo_full_screen).setTag(msg);
        streamingView.getVideoSurfaceView().setVisibility(View.VISIBLE);
        streamingView.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the video in the full screen streaming view
                EngageMMessage message = (EngageMMessage) v.getTag();
                // The inline player is marked as not playing and released after launch, so the
                // video does not keep playing in the list behind the full screen view.
                message.isPlaying = 0;
                Intent intent = new Intent(activity.getApplicationContext(), StreamingView.class);
                intent.putExtra("videoURL", message.mfile.videoUrl);
                intent.putExtra("url", message.mfile.documentUrl);
                intent.putExtra("content_type", message.mfile.contentType);
                intent.putExtra("file_name", message.mfile.name);
                intent.putExtra("streamingUrl", message.mfile.mobileStreamingUrl);
                intent.putExtra("convId", ((MModel) message.conv).id);
                intent.putExtra("messageId", message.id);
                intent.putExtra("previewURL", message.mfile.docPreviewUrl);
                intent.putExtra("docID", ((MModel) message.mfile).id);
                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                activity.startActivityForResult(intent, 4000);
                releasePlayer();
            }
        });
    }
    // Swallows the touch-up that ends a long press so it does not also trigger a click
    private void setLongPressAndTouchListeners(TextView txtField) {
        txtField.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                // Returning false lets the view's own long-press handling still run; the flag only
                // tells the touch listener to drop the matching touch-up.
                return false;
            }
        });

        txtField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Consuming the touch-up after a long press keeps it from also firing a click. A
                // new press always clears the flag first.
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP) && longPressed) {
                    longPressed = false;
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                }
                // All other events go to the view's normal handling, so plain taps still click.
                return view.onTouchEvent(motionEvent);
            }
        });
    }
    private void setFileInfo(EngageMMessage msg, TextView fileName, TextView fileSize) {
        try {
            String mSize = FileUtility.getFileSize(msg.mfile.size);
            fileName.setText(msg.mfile.name);
            // With no size string the size view is hidden and the method returns before making it
            // visible again. Any exception leaves both views as they were.
            if (mSize != null) {
                fileSize.setText("(" + mSize + ")");
            } else {
                fileSize.setVisibility(View.GONE);
                return;
            }
            fileSize.setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }

    }
    /**
     * Plays a downloaded audio attachment from its local path. The play icon is reset if the path
     * cannot form a File.
     */
    private void playAudio(WaveFormView waveFormView, CustomImageView currentImageView, ImageView playIcon, EngageMMessage message, int msgType, RecyclerView.ViewHolder playingHolder) {
        File file = null;
        try {
            file = new File(message.mfile.localStorageDownloadedPath);
        } catch (Throwable ex) {
            playIcon.setImageResource(R.drawable.play_grey);
            ex.printStackTrace();
            return;
        }
        // A rebind of the message that is already playing only takes the new row's views.
        boolean alreadyPlaying = message == currentMessage && mediaPlayer != null && mediaPlayer.isPlaying();
        // These fields remember the playing row so completion can reset that row's views.
        this.playingHolder = playingHolder;
        this.currentMessage = message;
        this.waveFormView = waveFormView;
        this.waveFormView.setVisibility(View.VISIBLE);
        this.currentImageView = currentImageView;
        this.waveFormView.setVisibility(View.VISIBLE);
        this.currentImageView.setVisibility(View.GONE);

        this.playIcon = playIcon;
        currentMessageType = msgType;
        if (alreadyPlaying)
            return;
        try {
            // Without storage permission playback does not start, but the fields above already
            // point at this message and its views.
            if (!PermissionUtil.checkStoragePermission(context)) {
                return;
            }

            if (file.exists()) {
            }

            Uri uri;
            // API 24 and above get a content URI from the file provider; older versions use a
            // plain file URI.
            if (Build.VERSION.SDK_INT > 23) {
                uri = Utility.getFileProvider(context, file);
            } else {
                uri = Uri.fromFile(file);
            }

            // A running audio timer from an earlier clip is cancelled so it cannot keep acting for
            // the new one.
            if (audioTimer != null) {
                audioTimer.purge();
                audioTimer.cancel();
            }
            // Only one player exists at a time: the previous one is released before a new one is
            // made. Its audio stops and its resources are freed.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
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
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(currentMessage.playtime);
                    link(mediaPlayer);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // The row is read from the field when playback ends, not when it started, so
                    // it reflects the holder stored by the latest playAudio call.
                    RecyclerView.ViewHolder currentHolder = MessageListRecyclerView.this.playingHolder;
                    if (currentMessage != null) {
                        if (currentMessage.messageAckType == 3 && !currentMessage.sender.equals(Engage.felixId)) {
                            if (currentHolder instanceof LeftAudioChatItemHolder) {
                                // Received self-deleting audio was played: start its delete countdown
                                currentMessage.mfile.fileDownloadStatus = 6;
                                LeftAudioChatItemHolder holder = ((LeftAudioChatItemHolder) currentHolder);
                                startCountdown(holder.ackCountText, currentMessage, holder.rootView, holder.getAdapterPosition());
                                holder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                                holder.ackCountText.setVisibility(View.VISIBLE);
                                holder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                holder.bottomText.setVisibility(View.VISIBLE);
                                holder.ackCountText.setSelected(false);
                                holder.ackCountText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // After any completion the audio flags are cleared, the player is stopped and
                    // the list redraws every row's play state.
                    resetAllAudioFlag();
                    stopAudioPlay(false);
                    notifyDataSetChangedSafely();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            stopAudioPlay(false);
        }
    }
    // Starts or resumes the self-delete countdown shown in the given text field
    private void startCountdown(TextView mTextField, EngageMMessage msg, View tree, int position) {
        CountDownTimer mCountDownTimer;
        Log.d("", "Countdown: mTextField.getTag() " + mTextField.getTag());
        // An untagged field has no running timer, so a fresh one starts from the message's full
        // countdown time. Ticks come every 1000 ms.
        if (mTextField.getTag() == null) {
            Log.d("", "Countdown: msg.countDownTime " + msg.countDownTime);
            mCountDownTimer = new MessageDeleteTimer(msg.countDownTime, 1000L, mTextField, msg, tree, position);
        } else {
            MessageDeleteTimer cdt = (MessageDeleteTimer) mTextField.getTag();
            DebugLogger.log(new StringBuilder("else Countdown: cdt.messageDeleteType.id ")
                    .append(((MModel) cdt.message).id).append(" msg.id "), msg.id, "");
            // The tag holds the timer already bound to this text field. If that timer belongs to
            // the same message it is left running, because a new one would restart the countdown
            // on each bind.
            if (Objects.equals(cdt.message.id, msg.id)) {
                return;
            }
            // The field was recycled for another message, so the old timer is stopped and its stop
            // time is stamped on its own message. That message can later resume from the time
            // left.
            cdt.message.countDownStoppedAt = System.currentTimeMillis();
            Log.e("stop at for message", "" + cdt.message.toString() + " value " + cdt.message.countDownStoppedAt);
            cdt.cancel();
            Log.d("", "else Countdown: msg.countDownStoppedAt " + msg.countDownStoppedAt);
            if (msg.countDownStoppedAt > 0) {
                Log.d("", "else Countdown: System.currentTimeMillis() " + System.currentTimeMillis());
                Log.e("calculation ", "" + (System.currentTimeMillis() - msg.countDownStoppedAt) + "  msg.countDownTime==" + msg.countDownTime + "  main calculation" + (System.currentTimeMillis() - msg.countDownStoppedAt - msg.countDownTime) + " message" + msg.toString());
                // Worked example: with 30000 ms left when the timer was stopped 12000 ms ago,
                // 18000 ms remain and a new timer runs for that. Stopped 40000 ms ago gives
                // -10000, so the message is deleted now. The remaining time is written back to the
                // message, so a later resume counts from it.
                long remainingTime = msg.countDownTime - (System.currentTimeMillis() - msg.countDownStoppedAt);
                if (remainingTime > 0) {
                    msg.countDownTime = remainingTime;
                    mCountDownTimer = new MessageDeleteTimer(msg.countDownTime, 1000L, mTextField, msg, tree, position);
                } else {
                    Log.d("", "else Countdown: delete ");
                    mTextField.setTag(null);
                    msg.countDownTime = 0;
                    msg.isDeleted = true;
                    // The message leaves the in-memory lists and the list is refreshed before the
                    // file and database row are removed. A failure in either cleanup step does not
                    // keep the message on screen.
                    chat.convers.remove(msg);
                    messageList.remove(msg);
                    notifyDataSetChangedSafely();
                    try {
                        File file = FileUtility.getFile(context, sdcard_docs_downloaded_path, msg.mfile.name);
                        if (file.exists())
                            file.delete();

                    } catch (Exception ignored) {
                    }

                    SQLiteDatabase db = null;
                    try {
                        db = new DBManager(context).getWritableDatabase();
                        MAMessagesTable.deleteRecord(db, ((MModel) msg.conv).id, msg.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null)
                            db.close();
                    }
                    chat.convers.remove(msg.id);
                    return;
                }
            } else {
                mCountDownTimer = new MessageDeleteTimer(msg.countDownTime, 1000L, mTextField, msg, tree, position);
            }
        }
        mCountDownTimer.start();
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

    boolean internalExternalShare = false;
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

                        String[] args = {Engage.sessionId, (message.conv != null ? message.conv.id : chat.id),Engage.felixId, convType, message.id, fromUserName, msg,(String.valueOf(selIAcked)),action,message.mfile.id};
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
            if(holder.getAdapterPosition() < getItemCount()) {
                EngageMMessage message = getItem(holder.getAdapterPosition());

                // Play the effect animation of the last message only once per conversation
                if (message.anim != null && (holder.getAdapterPosition() == getItemCount() - 1) && !message.anim.equals("")) {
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

    /**
     * The Class LeftGifChatItemHolder.
     * Gif message received View holder
     */
    public static class LeftGifChatItemHolder extends RecyclerView.ViewHolder {

        /** The root view. */
        View rootView;

        /** The time TextView. */
        TextView timeText;

        /**
         * Fresco view that shows the GIF preview.
         */
        SimpleDraweeView previewImage;

        TextView tenorIcon;

        /** The profile image view. */
        SimpleDraweeView profileImage;

        /** The sender name text view. */
        TextView senderNameText;

        /** The check box. */
        CheckBox checkBox;

        LinearLayout reactionViewHolder;

        /**
         * One image per reaction kind, found by the shared reaction ids below.
         */
        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;

        TextView reactionCountText;

        /**
         * Instantiates a new left gif chat item holder.
         *
         * @param itemView
         * 		the item view
         */
        public LeftGifChatItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            timeText = itemView.findViewById(R.id.left_gif_time_txt);

            LinearLayout ackLayout = itemView.findViewById(R.id.left_gif_ack_layout);
            previewImage = itemView.findViewById(R.id.left_gif_priview_img);
            tenorIcon = itemView.findViewById(R.id.left_tenor_icon);

            profileImage = itemView.findViewById(R.id.left_gif_profile_image);
            senderNameText = itemView.findViewById(R.id.left_gif_sender_name_txt);
            checkBox = itemView.findViewById(R.id.left_gif_check);
            LinearLayout innerLayout = itemView.findViewById(R.id.left_gif_inner_layout);
            ImageView decisionIconImg = itemView.findViewById(R.id.left_gif_decision_icon);
            LinearLayout decisionLayout = itemView.findViewById(R.id.left_gif_decision_layout);
            // The check box is tinted once here rather than on each bind. The call uses no adapter
            // state, which is what lets this holder stay static.
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            // The reaction views use the same ids in every holder, so each item layout must
            // contain exactly one reaction block. findViewById returns the first match under
            // itemView, so a second block would never be reached.
            reactionViewHolder = itemView.findViewById(R.id.reaction_view_holder);
            likeImage = itemView.findViewById(R.id.reaction_like_img);
            superLikeImage = itemView.findViewById(R.id.reaction_superlike_img);
            hahaImage = itemView.findViewById(R.id.reaction_haha_img);
            wowImage = itemView.findViewById(R.id.reaction_wow_img);
            yayImage = itemView.findViewById(R.id.reaction_yay_img);
            sadImage = itemView.findViewById(R.id.reaction_sad_img);
            reactionCountText = itemView.findViewById(R.id.reaction_count_total);
        }
    }
    /**
     * The Class RightGifChatItemHolder.
     * Gif message sent View holder
     */
    public class RightGifChatItemHolder extends RecyclerView.ViewHolder {

        /** The root view. */
        View rootView;

        LinearLayout reactionViewHolder;

        LinearLayout innerLayout;

        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;

        TextView reactionCountText;

        /** The time text. */
        TextView timeText;

        LinearLayout failVisibilityLayout;

        TextAwesome acknowledgeIcon;

        /**
         * Fresco view that shows the sent GIF preview.
         */
        SimpleDraweeView previewImage;

        TextView tenorIcon;

        CheckBox checkBox;

        /**
         * Instantiates a new right gif chat item holder.
         *
         * @param itemView
         * 		the item view
         */
        public RightGifChatItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            timeText = itemView.findViewById(R.id.right_gif_time_txt);

            LinearLayout ackLayout = itemView.findViewById(R.id.right_image_ack_layout);
            failVisibilityLayout = itemView.findViewById(R.id.right_gif_fail_visibility_layout);
            acknowledgeIcon = itemView.findViewById(R.id.right_gif_acknowledge);
            previewImage = itemView.findViewById(R.id.right_gif_priview_img);
            tenorIcon = itemView.findViewById(R.id.right_tenor_icon);

            checkBox = itemView.findViewById(R.id.right_gif_check);
            innerLayout = itemView.findViewById(R.id.right_gif_inner_layout);
            ImageView failMsgIcon = itemView.findViewById(R.id.right_gif_fail_msg);
            // Tinted once at construction, like the received GIF holder's check box.
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder = itemView.findViewById(R.id.reaction_view_holder);
            likeImage = itemView.findViewById(R.id.reaction_like_img);
            superLikeImage = itemView.findViewById(R.id.reaction_superlike_img);
            hahaImage = itemView.findViewById(R.id.reaction_haha_img);
            wowImage = itemView.findViewById(R.id.reaction_wow_img);
            yayImage = itemView.findViewById(R.id.reaction_yay_img);
            sadImage = itemView.findViewById(R.id.reaction_sad_img);
            reactionCountText = itemView.findViewById(R.id.reaction_count_total);
        }
    }
    /**
     * The Class AckChatItemHolder.
     */
    public class AckChatItemHolder extends RecyclerView.ViewHolder {

        /** The root view. */
        View rootView;

        TextView timeText;

        /** The bottom text. */
        TextView bottomText;

        LinearLayout bubbleMainLayout;

        /** The sender name text. */
        TextView senderNameText;

        /** The profile image. */
        SimpleDraweeView profileImage;

        /** The progress bar. */
        DottedProgressBar progressBar;

        /** The check box. */
        CheckBox checkBox;

        LinearLayout decisionLayout;

        LinearLayout reactionViewHolder;

        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;

        TextView reactionCountText;

        /**
         * Holder for ack messages. It shows progress with a DottedProgressBar and has no message
         * text field of its own.
         */
        public AckChatItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            timeText = itemView.findViewById(R.id.ack_time_txt);
            bottomText = itemView.findViewById(R.id.ack_txt_bottom);
            LinearLayout ackNoteLayout = itemView.findViewById(R.id.lyt_ack_note);
            LinearLayout ackLayout = itemView.findViewById(R.id.left_ack_layout);
            profileImage = itemView.findViewById(R.id.ack_profile_image);
            bubbleMainLayout = itemView.findViewById(R.id.ack_bubble_main_layout);
            senderNameText = itemView.findViewById(R.id.ack_sender_name_txt);
            progressBar = itemView.findViewById(R.id.ack_progress_bar);
            checkBox = itemView.findViewById(R.id.ack_check);
            decisionLayout = itemView.findViewById(R.id.ack_decision_layout);
            // Applied at construction only; recycled ack holders keep this tint.
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder = itemView.findViewById(R.id.reaction_view_holder);
            likeImage = itemView.findViewById(R.id.reaction_like_img);
            superLikeImage = itemView.findViewById(R.id.reaction_superlike_img);
            hahaImage = itemView.findViewById(R.id.reaction_haha_img);
            wowImage = itemView.findViewById(R.id.reaction_wow_img);
            yayImage = itemView.findViewById(R.id.reaction_yay_img);
            sadImage = itemView.findViewById(R.id.reaction_sad_img);
            reactionCountText = itemView.findViewById(R.id.reaction_count_total);

        }
    }
    /**
     * The Class LeftChatItemHolder.
     * Simple message View holder
     */
    public class LeftChatItemHolder extends RecyclerView.ViewHolder {

        /** The root view. */
        View rootView;

        /** The message text. */
        TextView messageText;

        /** The time text. */
        TextView timeText;

        /** The bottom text. */
        TextView bottomText;

        /** The ack count text. */
        TextView ackCountText;

        /** The importantAck count text. */
        TextView importantAckCountText;

        /** The ack visibility layout. */
        LinearLayout ackVisibilityLayout;

        /** The ack note layout. */
        LinearLayout ackNoteLayout;

        /** The ack linear layout. */
        LinearLayout ackLayout;

        LinearLayout bubbleInnerLayout;

        /** The sender name text. */
        TextView senderNameText;

        /** The profile image view. */
        SimpleDraweeView profileImage;

        TextView ackTimeText;

        /** The check box. */
        CheckBox checkBox;

        LinearLayout decisionLayout;

        LinearLayout importantNotesLayout;

        LinearLayout markAsReadLayout;

        ProgressBar ackProgressBar;

        TextView replayButton;

        LinearLayout reactionViewHolder;

        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;

        TextView reactionCountText;

        /**
         * Instantiates a new left chat item holder.
         *
         * @param itemView
         * 		the item view
         */
        public LeftChatItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            messageText = itemView.findViewById(R.id.left_msg_txt);
            timeText = itemView.findViewById(R.id.left_time_txt);
            bottomText = itemView.findViewById(R.id.left_txt_bottom);
            ackCountText = itemView.findViewById(R.id.left_ack_count_text);
            importantAckCountText = itemView.findViewById(R.id.left_important_ack_count_text);
            ackVisibilityLayout = itemView.findViewById(R.id.left_ack_visibility_layout);
            ackNoteLayout = itemView.findViewById(R.id.left_lyt_ack_note);
            ackLayout = itemView.findViewById(R.id.left_ack_layout);
            bubbleInnerLayout = itemView.findViewById(R.id.left_bubble_inner_layout);
            profileImage = itemView.findViewById(R.id.left_profile_image);
            senderNameText = itemView.findViewById(R.id.left_sender_name_txt);
            checkBox = itemView.findViewById(R.id.left_chat_check);
            ImageView decisionIconImg = itemView.findViewById(R.id.left_decision_icon);
            decisionLayout = itemView.findViewById(R.id.left_decision_layout);
            importantNotesLayout = itemView.findViewById(R.id.left_chat_important_notes);
            TextAwesome recievedImportantImg = itemView.findViewById(R.id.left_chat_important_icon);
            // The font is loaded from the adapter's context rather than from itemView's, so this
            // line depends on that field being set before the holder is built.
            Typeface type = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            recievedImportantImg.setTypeface(type);
            // markAsReadLayout comes from an id shared by name pattern with the image and audio
            // holders (image_mark_as_read, audio_mark_as_read), each pointing at its own layout.
            markAsReadLayout = itemView.findViewById(R.id.chat_mark_as_read);
            ackProgressBar = itemView.findViewById(R.id.left_chat_ack_progress_bar);
            ackTimeText = itemView.findViewById(R.id.left_ack_time);
            replayButton = itemView.findViewById(R.id.replay_btn_spl_msg);

            reactionViewHolder = itemView.findViewById(R.id.reaction_view_holder);
            likeImage = itemView.findViewById(R.id.reaction_like_img);
            superLikeImage = itemView.findViewById(R.id.reaction_superlike_img);
            hahaImage = itemView.findViewById(R.id.reaction_haha_img);
            wowImage = itemView.findViewById(R.id.reaction_wow_img);
            yayImage = itemView.findViewById(R.id.reaction_yay_img);
            sadImage = itemView.findViewById(R.id.reaction_sad_img);
            reactionCountText = itemView.findViewById(R.id.reaction_count_total);

            // The drawable is used without a null check, so the resource must resolve for this
            // context. SRC_ATOP keeps the icon's shape and replaces its color with theme_color.
            Drawable mDrawable = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_replay_black_18dp);
            mDrawable.setColorFilter(new PorterDuffColorFilter(itemView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            // The tinted icon goes to the left of the reply text, at its intrinsic size.
            replayButton.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);

            // These calls run after the lookups above because they act on the fields those lookups
            // fill. Running them earlier would pass unset fields.
            MAThemeUtil.INSTANCE.setProgressBarColor(ackProgressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(importantAckCountText);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(ackCountText);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);
        }
    }
    /**
     * The Class LeftImageChatItemHolder.
     * Image message received View holder
     */
    public class LeftImageChatItemHolder extends RecyclerView.ViewHolder {

        /**
         * The root view.
         */
        View rootView;

        /**
         * The time text.
         */
        TextView timeText;

        /**
         * The bottom text.
         */
        TextView bottomText;

        /**
         * The ack count text.
         */
        TextView ackCountText;

        /**
         * The ack visibility layout.
         */
        LinearLayout ackVisibilityLayout;

        /**
         * The message text layout
         */
        LinearLayout messageTextLayout;

        /**
         * The ack linear layout.
         */
        LinearLayout ackLayout;

        /**
         * The message text.
         */
        TextView messageText;

        /**
         * The image view
         */
        CustomImageView attachmentPreview;

        /**
         * The sender name text.
         */
        TextView senderNameText;

        /**
         * The profile image view.
         */
        SimpleDraweeView profileImage;

        /**
         * The check box.
         */
        CheckBox checkBox;

        /**
         * The attachmentProgress linear layout
         */
        LinearLayout attachmentProgress;

        /**
         * The cancel attachmentProgress button
         */
        ImageView fileCancelButton;

        LinearLayout downloadAttachmentLayout;

        LinearLayout decisionLayout;

        LinearLayout importantNotesLayout;

        LinearLayout markAsReadLayout;

        /**
         * findViewById casts to the field's type, so this id must be a CardView in the layout; any
         * other view type fails with a ClassCastException when the holder is built. The same holds
         * for every typed lookup in these constructors.
         */
        CardView innerCardView;

        ProgressBar ackProgressBar;

        View separatorView;

        LinearLayout reactionViewHolder;

        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;

        TextView reactionCountText;

        /**
         * Instantiates a new left image chat item holder.
         *
         * @param itemView
         *            the item view
         */
        public LeftImageChatItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            messageText = itemView.findViewById(R.id.left_image_msg_txt);
            timeText = itemView.findViewById(R.id.left_image_time_txt);
            bottomText = itemView.findViewById(R.id.left_image_txt_bottom);
            ackCountText = itemView.findViewById(R.id.left_image_ack_count_text);
            ackVisibilityLayout = itemView.findViewById(R.id.left_image_ack_visibility_layout);
            ackLayout = itemView.findViewById(R.id.left_image_ack_layout);
            separatorView = itemView.findViewById(R.id.left_image_separator);
            attachmentPreview = itemView.findViewById(R.id.left_attachment_preview);
            attachmentProgress = itemView.findViewById(R.id.left_image_attachment_progress);
            fileCancelButton = itemView.findViewById(R.id.left_image_file_cancel_btn);
            downloadAttachmentLayout = itemView.findViewById(R.id.left_image_download_attachment);
            messageTextLayout = itemView.findViewById(R.id.left_image_msg_txt_layout);
            profileImage = itemView.findViewById(R.id.left_image_profile_image);
            senderNameText = itemView.findViewById(R.id.left_image_sender_name_txt);
            checkBox = itemView.findViewById(R.id.left_image_check);
            innerCardView = itemView.findViewById(R.id.left_image_inner_layout);
            ImageView decisionIconImg = itemView.findViewById(R.id.left_image_decision_icon);
            decisionLayout = itemView.findViewById(R.id.left_image_decision_layout);
            importantNotesLayout = itemView.findViewById(R.id.left_image_important_notes);
            TextAwesome receivedImportantImg = itemView.findViewById(R.id.left_image_important_icon);
            // Uses the adapter's context, like the text holder; it must be set before this holder
            // is created.
            Typeface type = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            receivedImportantImg.setTypeface(type);
            markAsReadLayout = itemView.findViewById(R.id.image_mark_as_read);

            ackProgressBar = itemView.findViewById(R.id.left_image_ack_progress_bar);

            reactionViewHolder = itemView.findViewById(R.id.reaction_view_holder);
            likeImage = itemView.findViewById(R.id.reaction_like_img);
            superLikeImage = itemView.findViewById(R.id.reaction_superlike_img);
            hahaImage = itemView.findViewById(R.id.reaction_haha_img);
            wowImage = itemView.findViewById(R.id.reaction_wow_img);
            yayImage = itemView.findViewById(R.id.reaction_yay_img);
            sadImage = itemView.findViewById(R.id.reaction_sad_img);
            reactionCountText = itemView.findViewById(R.id.reaction_count_total);

            // Progress bar and check box are themed once here, after both lookups have filled the
            // fields.
            MAThemeUtil.INSTANCE.setProgressBarColor(ackProgressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

        }
    }
    /**
     * The Class LeftAudioChatItemHolder.
     * Audio message received View holder
     */
    public class LeftAudioChatItemHolder extends RecyclerView.ViewHolder {

        /**
         * The root view.
         */
        View rootView;

        /**
         * The time text.
         */
        TextView timeText;

        /**
         * The bottom text.
         */
        TextView bottomText;

        /**
         * The ack count text.
         */
        TextView ackCountText;

        /**
         * The ack visibility layout.
         */
        LinearLayout ackVisibilityLayout;

        /**
         * The message text layout
         */
        LinearLayout messageTextLayout;

        /**
         * The ack linear layout.
         */
        LinearLayout ackLayout;

        /**
         * The message text.
         */
        TextView messageText;

        /**
         * The sender name text.
         */
        TextView senderNameText;

        /**
         * The profile image view.
         */
        SimpleDraweeView profileImage;

        /**
         * The check box.
         */
        CheckBox checkBox;

        /**
         * The attachmentProgress linear layout
         */
        LinearLayout attachmentProgress;

        /**
         * The cancel attachmentProgress button
         */
        ImageView cancelButton;

        LinearLayout decisionLayout;

        LinearLayout importantNotesLayout;

        LinearLayout markAsReadLayout;

        LinearLayout innerLayout;

        ProgressBar ackProgressBar;
        /**
         * Waveform drawn for the received audio message. Unlike the sent holder, it is not given
         * the theme color here.
         */
        WaveFormView waveForm;
        ImageView playButton;
        View separatorView;
        /**
         * Its drawable is tinted in the constructor, so the layout must set one.
         */
        CustomImageView previewImage;

        LinearLayout reactionViewHolder;

        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;

        TextView reactionCountText;

        /**
         * Instantiates a new left audio chat item holder.
         *
         * @param itemView
         *            the item view
         */
        public LeftAudioChatItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            messageText = itemView.findViewById(R.id.left_audio_msg_txt);
            timeText = itemView.findViewById(R.id.left_audio_time_txt);
            bottomText = itemView.findViewById(R.id.left_audio_txt_bottom);
            ackCountText = itemView.findViewById(R.id.left_audio_ack_count_text);
            ackVisibilityLayout = itemView.findViewById(R.id.left_audio_ack_visibility_layout);
            ackLayout = itemView.findViewById(R.id.left_audio_ack_layout);
            separatorView = itemView.findViewById(R.id.left_audio_separator);
            attachmentProgress = itemView.findViewById(R.id.left_audio_attachment_progress);
            cancelButton = itemView.findViewById(R.id.left_audio_cancel_btn);
            messageTextLayout = itemView.findViewById(R.id.left_audio_msg_txt_layout);
            previewImage = itemView.findViewById(R.id.left_audio_preview);
            LinearLayout leftInnerLayout = itemView.findViewById(R.id.left_inner_layout);
            playButton = itemView.findViewById(R.id.left_audio_play_btn);
            waveForm = itemView.findViewById(R.id.left_waveView);
            profileImage = itemView.findViewById(R.id.left_audio_profile_image);
            senderNameText = itemView.findViewById(R.id.left_audio_sender_name_txt);
            checkBox = itemView.findViewById(R.id.left_audio_check);
            innerLayout = itemView.findViewById(R.id.left_audio_inner_layout);
            ImageView decisionIconImg = itemView.findViewById(R.id.left_audio_decision_icon);
            decisionLayout = itemView.findViewById(R.id.left_audio_decision_layout);
            importantNotesLayout = itemView.findViewById(R.id.left_audio_important_notes);
            TextAwesome receivedImportantImg = itemView.findViewById(R.id.left_audio_important_icon);
            // Uses the adapter's context for the font and for the theme color below; both need it
            // set before construction.
            Typeface type = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            receivedImportantImg.setTypeface(type);
            markAsReadLayout = itemView.findViewById(R.id.audio_mark_as_read);

            ackProgressBar = itemView.findViewById(R.id.left_audio_ack_progress_bar);
            // The theme color is applied before the reaction lookups; the order between them does
            // not matter, since they touch different views.
            MAThemeUtil.INSTANCE.setProgressBarColor(ackProgressBar);
            // MULTIPLY scales each color channel of the preview drawable by the theme color: white
            // areas take the theme color and black areas stay black. The layout must give this
            // view a drawable at inflation, since getDrawable() is used here without a null check.
            previewImage.getDrawable().setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.MULTIPLY);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
            reactionViewHolder = itemView.findViewById(R.id.reaction_view_holder);
            likeImage = itemView.findViewById(R.id.reaction_like_img);
            superLikeImage = itemView.findViewById(R.id.reaction_superlike_img);
            hahaImage = itemView.findViewById(R.id.reaction_haha_img);
            wowImage = itemView.findViewById(R.id.reaction_wow_img);
            yayImage = itemView.findViewById(R.id.reaction_yay_img);
            sadImage = itemView.findViewById(R.id.reaction_sad_img);
            reactionCountText = itemView.findViewById(R.id.reaction_count_total);
        }
    }
    /**
     * The Class RightAudioChatItemHolder.
     * Audio message sent View holder
     */
    public class RightAudioChatItemHolder extends RecyclerView.ViewHolder {

        /**
         * The root view.
         */
        View rootView;

        /**
         * The message text.
         */
        TextView messageText;

        /**
         * The time text.
         */
        TextView timeText;

        /**
         * The bottom text.
         */
        TextView bottomText;

        /**
         * The ack count text.
         */
        TextView ackCountText;

        /**
         * The ack visibility layout.
         */
        LinearLayout ackVisibilityLayout;

        /**
         * The ack linear layout.
         */
        LinearLayout ackLayout;

        TextAwesome acknowledgeIcon;

        LinearLayout failVisibilityLayout;

        CheckBox checkBox;

        LinearLayout importantNotesLayout;

        TextView ackTimeText;

        View separatorView;

        /**
         * The attachmentProgress linear layout
         */
        LinearLayout attachmentProgress;

        /**
         * The cancel attachmentProgress button
         */
        ImageView cancelButton;

        LinearLayout innerLayout;

        WaveFormView waveForm;
        ImageView playButton;

        /**
         * Its drawable is tinted in the constructor, so the layout must set one.
         */
        CustomImageView previewImage;

        LinearLayout messageTextLayout;

        LinearLayout reactionViewHolder;

        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;

        TextView reactionCountText;

        /**
         * Instantiates a new right audio chat item holder.
         *
         * @param itemView
         *            the item view
         */
        public RightAudioChatItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            messageText = itemView.findViewById(R.id.right_audio_msg_txt);
            timeText = itemView.findViewById(R.id.right_audio_time_txt);
            bottomText = itemView.findViewById(R.id.right_audio_txt_bottom);
            ackCountText = itemView.findViewById(R.id.right_audio_ack_count_text);
            ackVisibilityLayout = itemView.findViewById(R.id.right_audio_ack_visibility_layout);
            ackLayout = itemView.findViewById(R.id.right_audio_ack_layout);
            failVisibilityLayout = itemView.findViewById(R.id.right_audio_fail_visibility_layout);
            acknowledgeIcon = itemView.findViewById(R.id.right_audio_acknowledge);
            separatorView = itemView.findViewById(R.id.right_audio_separator);
            attachmentProgress = itemView.findViewById(R.id.right_audio_attachment_progress);
            cancelButton = itemView.findViewById(R.id.right_audio_cancel_btn);
            messageTextLayout = itemView.findViewById(R.id.right_audio_msg_txt_layout);
            previewImage = itemView.findViewById(R.id.right_audio_preview);
            LinearLayout rightInnerLayout = itemView.findViewById(R.id.right_inner_layout);
            playButton = itemView.findViewById(R.id.right_audio_play_btn);
            waveForm = itemView.findViewById(R.id.right_waveView);

            checkBox = itemView.findViewById(R.id.right_audio_check);
            innerLayout = itemView.findViewById(R.id.right_audio_inner_layout);
            ImageView failMsgIcon = itemView.findViewById(R.id.right_audio_fail_msg);
            importantNotesLayout = itemView.findViewById(R.id.right_audio_important_notes);
            TextAwesome sentImportantImg = itemView.findViewById(R.id.right_audio_important_icon);

            // The adapter's context is needed here and again for the waveform and preview tints
            // that follow.
            Typeface type = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            sentImportantImg.setTypeface(type);

            ackTimeText = itemView.findViewById(R.id.right_audio_ack_time);

            // Only the sent audio holder colors its waveform here; the received audio holder
            // leaves the waveform color as the view sets it.
            waveForm.setWaveColor(MAThemeUtil.INSTANCE.getThemeColor(context));
            // Same MULTIPLY tint as the received audio holder. It also relies on the layout
            // supplying a non-null drawable for previewImage.
            previewImage.getDrawable().setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.MULTIPLY);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder = itemView.findViewById(R.id.reaction_view_holder);
            likeImage = itemView.findViewById(R.id.reaction_like_img);
            superLikeImage = itemView.findViewById(R.id.reaction_superlike_img);
            hahaImage = itemView.findViewById(R.id.reaction_haha_img);
            wowImage = itemView.findViewById(R.id.reaction_wow_img);
            yayImage = itemView.findViewById(R.id.reaction_yay_img);
            sadImage = itemView.findViewById(R.id.reaction_sad_img);
            reactionCountText = itemView.findViewById(R.id.reaction_count_total);
        }
    }

    public class LeftFileChatItemHolder extends RecyclerView.ViewHolder {
        TextView fileMsgText, fileTimeText, fileBottomText;
        LinearLayout fileAckLayout;
        TextView fileAckCountText;
        LinearLayout fileAckVisibilityLayout;
        View fileSeparator;
        LinearLayout fileAttachmentProgress;
        ImageView fileCancelButton;
        LinearLayout fileMsgTextLayout;
        CustomImageView filePreview;
        TextView fileNameText;
        TextView fileSizeText;
        LinearLayout innerLayout;
        SimpleDraweeView fileProfileImage;
        TextView fileSenderNameText;
        CheckBox fileCheckBox;
        LinearLayout fileInnerLayout;
        View rootView;
        LinearLayout fileDecisionLayout,fileImportantNotes,fileMarkAsReadLayout;
        ProgressBar fileAckProgressBar;
        LinearLayout fileReactionHolder;
        ImageView fileLikeImage;
        ImageView fileSuperLikeImage;
        ImageView fileHahaImage;
        ImageView fileWowImage;
        ImageView fileYayImage;
        ImageView fileSadImage;
        TextView fileReactionCountText;
        /**
         * Needs the adapter's context to be set before any holder is created, because the
         * constructor loads the icon font from it.
         */
        public LeftFileChatItemHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            fileMsgText = itemView.findViewById(R.id.left_file_msg_txt);
            fileTimeText = itemView.findViewById(R.id.left_file_time_txt);
            fileBottomText = itemView.findViewById(R.id.left_file_txt_bottom);
            fileAckLayout = itemView.findViewById(R.id.left_file_ack_layout);
            fileAckCountText = itemView.findViewById(R.id.left_file_ack_count_text);
            fileAckVisibilityLayout = itemView.findViewById(R.id.left_file_ack_visibility_layout);
            fileSeparator = itemView.findViewById(R.id.left_file_separator);
            fileAttachmentProgress = itemView.findViewById(R.id.left_file_attachment_progress);
            fileCancelButton = itemView.findViewById(R.id.left_file_cancel_btn);
            fileMsgTextLayout = itemView.findViewById(R.id.left_file_msg_txt_layout);
            filePreview = itemView.findViewById(R.id.left_file_preview);
            fileNameText = itemView.findViewById(R.id.left_file_name_txt);
            fileSizeText = itemView.findViewById(R.id.left_file_size_txt);
            innerLayout = itemView.findViewById(R.id.left_inner_layout);

            fileProfileImage = itemView.findViewById(R.id.left_file_profile_image);
            fileSenderNameText = itemView.findViewById(R.id.left_file_sender_name_txt);
            fileCheckBox = itemView.findViewById(R.id.left_file_check);
            fileInnerLayout = itemView.findViewById(R.id.left_file_inner_layout);
            ImageView decisionIcon = itemView.findViewById(R.id.left_file_decision_icon);
            fileDecisionLayout = itemView.findViewById(R.id.left_file_decision_layout);
            fileImportantNotes = itemView.findViewById(R.id.left_file_important_notes);

            TextAwesome left_file_important_icon = (TextAwesome) rootView.findViewById(R.id.left_file_important_icon);
            left_file_important_icon.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            fileMarkAsReadLayout = itemView.findViewById(R.id.file_mark_as_read);

            fileAckProgressBar = itemView.findViewById(R.id.left_file_ack_progress_bar);

            MAThemeUtil.INSTANCE.setProgressBarColor(fileAckProgressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(fileCheckBox);
            fileReactionHolder = rootView.findViewById(R.id.reaction_view_holder);
            fileLikeImage=rootView.findViewById(R.id.reaction_like_img);
            fileSuperLikeImage=rootView.findViewById(R.id.reaction_superlike_img);
            fileHahaImage=rootView.findViewById(R.id.reaction_haha_img);
            fileWowImage=rootView.findViewById(R.id.reaction_wow_img);
            fileYayImage=rootView.findViewById(R.id.reaction_yay_img);
            fileSadImage=rootView.findViewById(R.id.reaction_sad_img);
            fileReactionCountText=rootView.findViewById(R.id.reaction_count_total);

        }

    }
    public class LeftVideoChatItemHolder extends RecyclerView.ViewHolder implements ToroPlayer, Playable.EventListener ,IHttpListener{
        TextView videoMsgText;
        TextView videoTimeText;
        TextView videoBottomText;
        TextView videoAckCountText;
        LinearLayout videoAckVisibilityLayout;
        LinearLayout videoAckLayout;
        View videoSeparator;
        LinearLayout videoMsgTextLayout;
        ImageView playButton;
        LinearLayout videoConversionLayout;
        ProgressBar videoProgressBar;
        CustomImageView videoAttachmentPreview;
        PlayerView videoPlayerView;
        SimpleDraweeView videoProfileImage;
        TextView videoSenderNameText;
        CheckBox videoCheckBox;
        CardView videoInnerLayout;
        LinearLayout videoDecisionLayout,videoImportantNotes,videoMarkAsReadLayout;
        View rootView;
        Uri streamUri;
        EngageMMessage message;
        ExoPlayerViewHelper playerHelper;
        RecyclerView.ViewHolder selfViewHolder;
        ProgressBar loadingBar;
        ImageView playIconView;
        ProgressBar videoAckProgressBar;
        CustomImageView previewView;
        PlayerView activePlayerView;
        LinearLayout videoReactionHolder;
        ImageView videoLikeImage;
        ImageView videoSuperLikeImage;
        ImageView videoHahaImage;
        ImageView videoWowImage;
        ImageView videoYayImage;
        ImageView videoSadImage;
        TextView videoReactionCountText;

        /**
         * The preview image starts visible and the player view starts hidden; play() swaps them.
         * The loading bar, play icon, preview and active player fields are second names for views
         * found here, not separate views.
         */
        public LeftVideoChatItemHolder(View itemView)
        {
            super(itemView);
            rootView = itemView;

            videoMsgText = rootView.findViewById(R.id.left_video_msg_txt);
            videoTimeText = rootView.findViewById(R.id.left_video_time_txt);
            videoBottomText = rootView.findViewById(R.id.left_video_txt_bottom);
            videoAckCountText = rootView.findViewById(R.id.left_video_ack_count_text);
            videoAckVisibilityLayout = rootView.findViewById(R.id.left_video_ack_visibility_layout);
            videoAckLayout = rootView.findViewById(R.id.left_video_ack_layout);
            videoSeparator = rootView.findViewById(R.id.left_video_separator);
            videoMsgTextLayout = rootView.findViewById(R.id.left_video_msg_txt_layout);
            playButton = rootView.findViewById(R.id.left_play_image);
            videoConversionLayout = rootView.findViewById(R.id.left_video_conversion_txt_view);
            videoProgressBar = rootView.findViewById(R.id.left_progress_bar);
            videoAttachmentPreview = rootView.findViewById(R.id.left_video_attachment_preview);
            videoPlayerView = rootView.findViewById(R.id.left_video_player);
            videoProfileImage = rootView.findViewById(R.id.left_video_profile_image);
            videoSenderNameText = rootView.findViewById(R.id.left_video_sender_name_txt);
            videoCheckBox = rootView.findViewById(R.id.left_video_check);
            videoInnerLayout = rootView.findViewById(R.id.left_video_inner_layout);
            ImageView decisionIcon = rootView.findViewById(R.id.left_video_decision_icon);
            videoDecisionLayout = rootView.findViewById(R.id.left_video_decision_layout);
            videoAttachmentPreview.setVisibility(View.VISIBLE);
            videoPlayerView.setVisibility(View.GONE);
            selfViewHolder = this;
            loadingBar = videoProgressBar;
            playIconView = playButton;
            previewView = videoAttachmentPreview;
            activePlayerView = videoPlayerView;
            if(loadingBar!=null){
                loadingBar.setVisibility(View.VISIBLE);
            }

            // Once the player controls are shown, they hide again after 5000 ms.
            videoPlayerView.setControllerShowTimeoutMs(5000);

            videoPlayerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
            // Reads the adapter's click listener as it is when this holder is built. A listener
            // set later does not reach holders that already exist.
            videoPlayerView.findViewById(R.id.exo_full_screen).setOnClickListener(clickListener);
            videoPlayerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);

            videoImportantNotes = rootView.findViewById(R.id.left_video_important_notes);

            TextAwesome left_video_important_icon = (TextAwesome) rootView.findViewById(R.id.left_video_important_icon);
            left_video_important_icon.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            videoMarkAsReadLayout = rootView.findViewById(R.id.video_mark_as_read);

            videoAckProgressBar = rootView.findViewById(R.id.left_video_ack_progress_bar);

            // The tag on the player view holds the state shown on the mute icon: TRUE with the
            // volume-up icon, FALSE with the volume-off icon.
            videoPlayerView.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(activePlayerView.getPlayer()!=null) {

                        // Toggles between muted and unmuted; a missing tag counts as unmuted
                        if (activePlayerView.getTag()!=null && !(Boolean)activePlayerView.getTag()) {
                            DomainAndVolumeHelper.setPlayerVolume(activePlayerView,1F);
                            activePlayerView.setTag(Boolean.TRUE);
                            ((TextAwesome)activePlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        } else {
                            DomainAndVolumeHelper.setPlayerVolume(activePlayerView,0F);
                            activePlayerView.setTag(Boolean.FALSE);
                            ((TextAwesome)activePlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        }
                    }

                }
            });
            MAThemeUtil.INSTANCE.setProgressBarColor(videoProgressBar);
            MAThemeUtil.INSTANCE.setProgressBarColor(loadingBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(videoCheckBox);

            videoReactionHolder = rootView.findViewById(R.id.reaction_view_holder);
            videoLikeImage=rootView.findViewById(R.id.reaction_like_img);
            videoSuperLikeImage=rootView.findViewById(R.id.reaction_superlike_img);
            videoHahaImage=rootView.findViewById(R.id.reaction_haha_img);
            videoWowImage=rootView.findViewById(R.id.reaction_wow_img);
            videoYayImage=rootView.findViewById(R.id.reaction_yay_img);
            videoSadImage=rootView.findViewById(R.id.reaction_sad_img);
            videoReactionCountText=rootView.findViewById(R.id.reaction_count_total);
        }
    @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Returns a fresh PlaybackInfo when no helper exists, so callers never get null.
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }
        @Override
        public int getPlayerOrder() {

            // Can be RecyclerView.NO_POSITION while the holder is not bound to an item.
            return getAdapterPosition();
        }

        @NonNull @Override
        public View getPlayerView() {

            return activePlayerView;
        }

        @Override
        public MResponse gotResponse(HashMap response) {
            // Only a response holding "200" is looked at. A status of "304" leaves the stream URI
            // as it is. Otherwise the URI is replaced only when the value is non-null and
            // non-empty. The method always returns null.
            if (response.containsKey("200")) {
                String res = MapValueAppender.appendValue(response, "response_code", StringBuilderFactory.startingWith(""));
                Log.d("Streaming got response", "Response from server--" + res);
                String status = FileUtility.getStatus(res);
                Log.d("StreamingViewOld", "info " + res);
                if (status.equals("304")) {
                    FileUtility.getJSONValue(res, "info");
                } else {
                    String responseUrl = MapValueAppender.appendValue(response, "200", StringBuilderFactory.startingWith(""));
                    if (responseUrl != null && responseUrl.length() != 0) {
                        message.mfile.mobileStreamingUrl = MapValueAppender.appendValue(response, "200", StringBuilderFactory.startingWith(""));
                        streamUri = Uri.parse(message.mfile.mobileStreamingUrl);
                    }
                }
            }
            return null;
        }
    @Override
    public boolean wantsToPlay() {
            Log.e("", "wantsToPlay: " + "wantsToPlay" + ToroUtil.visibleAreaOffset(this, rootView.getParent()) + "dfndksj" + ((EngageMMessage) rootView.getTag()).id);

        // Asks to play only when at least 55% of the item is visible, for example 0.6 but not 0.5.
        return ToroUtil.visibleAreaOffset(this, rootView.getParent()) >= 0.55;

    }

    @Override
    public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.e("", "initialize: "+"initialize" +streamUri);
            // The helper is created once per holder. With no stream URI, or an empty one, nothing
            // is created and the item never plays.
            if (playerHelper == null) {
                if (streamUri == null || streamUri.toString().isEmpty()) {
                    return;
                }
                playerHelper = new ExoPlayerViewHelper(this, streamUri);
                playerHelper.addEventListener(this);
                currentPlayingView = rootView;
            }
        loadingBar.setVisibility(View.VISIBLE);
            // The player is set up only when playback info is given. Without it, only the loading
            // bar is shown.
            if (playbackInfo != null) {
                try {
                    activePlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                    activePlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    playerHelper.initialize(container, playbackInfo);
                }catch (Exception ignored){}
            }
        }

        @Override
        public void play() {
            if (playerHelper != null) playerHelper.play();

                // Seeks only if a saved position above 1000 ms exists. The position is then reset
                // to 0, so the seek happens once per release.
                if(activePlayerView.getPlayer()!=null && message.mfile.resumePosition>1000 ) {
                    activePlayerView.getPlayer().seekTo(message.mfile.resumePosition);
                    message.mfile.resumePosition=0;
                    DomainAndVolumeHelper.setPlayerVolume(activePlayerView,0F);
                }
            if (activePlayerView.getVisibility() != View.VISIBLE){
                activePlayerView.setVisibility(View.VISIBLE);

            }
            // The video surface is shown and the preview hidden even when the helper is null.
            activePlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
            previewView.setVisibility(View.GONE);
        }

        @Override
        public void pause() {
            if (playerHelper != null) playerHelper.pause();
        }

        @Override
        public boolean isPlaying() {
            return playerHelper != null && playerHelper.isPlaying();
        }

        @Override
        public void release() {
            if (playerHelper != null) {
                if(activePlayerView.getPlayer()!=null) {
                    // Saves the position one second early, so playback picks up a little before
                    // where it stopped. Stopping at 5400 ms saves 4400, and play() seeks there.
                    // Stopping at 1500 ms saves 500, which is at or below 1000, so no seek
                    // happens.
                    message.mfile.resumePosition = activePlayerView.getPlayer().getCurrentPosition()-1000;
                    Log.d("resumePosition ",""+message.mfile.resumePosition);
                }
                playerHelper.release();
                // Clearing the helper lets the next initialize() build a new one from the current
                // stream URI.
                playerHelper = null;
            }
        }

        @Override public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            VideoListenerDefaults.onVideoSizeChanged(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }
        @Override public void onRenderedFirstFrame() {
            VideoListenerDefaults.onRenderedFirstFrame(this);
        }
        @Override public void onMetadata(Metadata metadata) { }
        @Override public void onSeekProcessed() {
        }
        @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }
        @Override public void onCues(List<Cue> cues) { }
        @Override public void onSurfaceSizeChanged(int width, int height) {
            VideoListenerDefaults.onSurfaceSizeChanged(this, width, height);
        }
        @Override public void onLoadingChanged(boolean isLoading) {
        }
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // At the end of the clip, play-when-ready is turned off so the clip does not start
                // again.
                if(playbackState == com.google.android.exoplayer2.Player.STATE_ENDED){
                Log.d("player status change",""+playbackState);
                activePlayerView.getPlayer().setPlayWhenReady(false);
                // Only for a message with ack type 3 that was sent by someone other than
                // Engage.felixId. The file status is set to 6, a countdown starts, the auto-delete
                // text is shown, and the player is released.
                if(message !=null && message.messageAckType == 3 && !message.sender.equals(Engage.felixId) ) {
                        if(selfViewHolder instanceof LeftVideoChatItemHolder) {
                            message.mfile.fileDownloadStatus = 6;
                            startCountdown(((LeftVideoChatItemHolder)selfViewHolder).videoAckCountText,message,rootView,currentVideoPlayingPostion);
                            ((LeftVideoChatItemHolder)selfViewHolder).videoAckCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            ((LeftVideoChatItemHolder)selfViewHolder).videoAckCountText.setVisibility(View.VISIBLE);

                            ((LeftVideoChatItemHolder) selfViewHolder).videoBottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                            ((LeftVideoChatItemHolder) selfViewHolder).videoBottomText.setVisibility(View.VISIBLE);

                            ((LeftVideoChatItemHolder)selfViewHolder).videoAckCountText.setSelected(false);
                            ((LeftVideoChatItemHolder)selfViewHolder).videoAckCountText.setVisibility(View.VISIBLE);

                            releaseVideoPlayer();
                        }
                    }
                }
                else if(loadingBar!=null && playbackState == com.google.android.exoplayer2.Player.STATE_READY) {

                            activePlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                            playIconView.setVisibility(View.GONE);
                            previewView.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.GONE);
                            if(activePlayerView.getPlayer()!=null) {
                                // The sound state is applied again each time the player becomes
                                // ready. A null tag, or FALSE, gives the muted branch. A
                                // non-Boolean tag, or TRUE, gives the unmuted branch. Afterwards
                                // the tag is always a Boolean, which the mute click handler needs
                                // for its cast.
                                if (activePlayerView.getTag()!=null && (!(activePlayerView.getTag() instanceof Boolean) || (Boolean) activePlayerView.getTag())) {
                                    DomainAndVolumeHelper.setPlayerVolume(activePlayerView,1F);
                                    ((TextAwesome)activePlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                                    activePlayerView.setTag(Boolean.TRUE);
                                } else {
                                    DomainAndVolumeHelper.setPlayerVolume(activePlayerView,0F);
                                    ((TextAwesome)activePlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                                    activePlayerView.setTag(Boolean.FALSE);

                                }
                            }
                            activePlayerView.showController();
                }
                else{
                    // Buffering keeps the current frame and shows the loading bar. In any other
                    // state the preview image and the loading bar come back. In every non-ready
                    // state the play icon stays hidden.
                    if(playbackState == com.google.android.exoplayer2.Player.STATE_BUFFERING)
                    {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    else {
                        if (message.mfile.previewImage != null)
                            previewView.setImageDrawable(message.mfile.previewImage);
                        previewView.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    playIconView.setVisibility(View.GONE);
            }
        }

        @Override public void onRepeatModeChanged(int repeatMode) { }
        @Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }
        @Override public void onPlayerError(ExoPlaybackException error) {
            // Falls back from the streaming URL to the plain video URL, then to a redirect request
            if(fallbackStage == 2){
                fallbackStage = 3;
                streamUri = Uri.parse(message.mfile.videoUrl);
                Log.d(TAG, "onPlayerError: M3U8 fail to play ");
            }
            else if(fallbackStage == 3 ){
                // Stage 3 moves to stage 4 and asks for a redirect for the message. Without a
                // message it only refreshes the list.
                fallbackStage = 4;
                    if(message!=null){
                        openVideoRedirect(MessageListRecyclerView.this,message,this);
                    }
                    else{
                        notifyDataSetChangedSafely();
                    }
            } else {
                // Any other stage, including the starting value 0, gives up: it shows a toast,
                // releases the player and refreshes the list.
                MAToast.makeText(context,"Sorry, this video cannot be played",Toast.LENGTH_LONG);
                releasePlayer();
                notifyDataSetChangedSafely();
                Log.d(TAG, "onPlayerError: fail in all case ");
            }
        }
        @Override public void onPositionDiscontinuity(int reason) { }
        @Override public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) { }
    }

    /**
     * Holder for a file message on the right side. It only looks up and styles its views. Binding
     * happens elsewhere.
     */
    public class RightFileChatItemHolder extends RecyclerView.ViewHolder {

        TextView messageText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        LinearLayout ackVisibilityLayout,ackLayout,failVisibilityLayout;
        TextAwesome acknowledgeIcon;
        View separator,rootView;
        LinearLayout attachmentProgressLayout;
        ImageView cancelButton;
        LinearLayout messageTextLayout;
        CustomImageView previewView;
        TextView nameText,sizeText;
        LinearLayout innerLayout;
        LinearLayout fileInnerLayout;
        LinearLayout importantNotesLayout;
        CheckBox checkBox;
        TextView ackTimeText;
        LinearLayout reactionViewHolder;
        TextView reactionCountText;

        ImageView likeImage,superlikeImage,hahaImage,wowImage,yayImage,sadImage;

        public RightFileChatItemHolder(View view) {
            super(view);
            rootView= view;
            messageText = (TextView) view.findViewById(R.id.right_file_msg_txt);
            timeText = (TextView) view.findViewById(R.id.right_file_time_txt);
            bottomText = (TextView) view.findViewById(R.id.right_file_txt_bottom);
            ackCountText = (TextView) view.findViewById(R.id.right_file_ack_count_text);
            ackVisibilityLayout = (LinearLayout) view.findViewById(R.id.right_file_ack_visibility_layout);
            ackLayout = (LinearLayout) view.findViewById(R.id.right_file_ack_layout);
            failVisibilityLayout = (LinearLayout) view.findViewById(R.id.right_file_fail_visibility_layout);
            acknowledgeIcon = (TextAwesome) view.findViewById(R.id.right_file_acknowledge);
            separator=   view.findViewById(R.id.right_file_separator);
            attachmentProgressLayout = view.findViewById(R.id.right_file_attachment_progress);
            cancelButton =  view.findViewById(R.id.right_file_cancel_btn);

            messageTextLayout= (LinearLayout) view.findViewById(R.id.right_file_msg_txt_layout);
            previewView = (CustomImageView) view.findViewById(R.id.right_file_preview);
            nameText = (TextView) view.findViewById(R.id.right_file_name_txt);
            sizeText = (TextView) view.findViewById(R.id.right_file_size_txt);
            innerLayout = (LinearLayout) view.findViewById(R.id.right_inner_layout);
            checkBox = (CheckBox) view.findViewById(R.id.right_file_check);
            fileInnerLayout = view.findViewById(R.id.right_file_inner_layout);
            ImageView failMessageImage = view.findViewById(R.id.right_file_fail_msg);
            importantNotesLayout = view.findViewById(R.id.right_file_important_notes);

            TextAwesome iconImportant =  view.findViewById(R.id.right_file_important_icon);
            // Uses the adapter's context, which must be set before any holder is created.
            iconImportant.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            ackTimeText = (TextView) view.findViewById(R.id.right_file_ack_time);

            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder = (LinearLayout) view.findViewById(R.id.reaction_view_holder);
            likeImage = (ImageView) view.findViewById(R.id.reaction_like_img);
            superlikeImage = (ImageView) view.findViewById(R.id.reaction_superlike_img);
            hahaImage = (ImageView) view.findViewById(R.id.reaction_haha_img);
            wowImage = (ImageView) view.findViewById(R.id.reaction_wow_img);
            yayImage = (ImageView) view.findViewById(R.id.reaction_yay_img);
            sadImage = (ImageView) view.findViewById(R.id.reaction_sad_img);
            reactionCountText = (TextView) view.findViewById(R.id.reaction_count_total);
        }

    }
    /**
     * Holder for a video message on the right side. It acts as a Toro player, listens to ExoPlayer
     * events, and receives the HTTP response that supplies a streaming URL.
     */
    public class RightVideoChatItemHolder extends RecyclerView.ViewHolder implements ToroPlayer, Playable.EventListener ,IHttpListener {

        LinearLayout reactionViewHolder;
        ImageView likeImage,superlikeImage,hahaImage,wowImage,yayImage,sadImage;
        TextView reactionCountText;
        RecyclerView.ViewHolder holder;
        View rootView;
        TextView messageText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        LinearLayout ackVisibilityLayout,ackLayout,failVisibilityLayout;
        TextAwesome acknowledgeIcon;
        View separator;
        Uri streamingUri;
        ProgressBar progressBar;
        ProgressBar loadingProgressBar;
        EngageMMessage message;
        LinearLayout messageTextLayout;
        ImageView playButton;
        CustomImageView attachmentPreview;
        LinearLayout importantNotesLayout;
        CardView innerLayout;
        ImageView playImage;
        CustomImageView previewImageView;
        PlayerView playerView, videoPlayerView;
        ExoPlayerViewHelper playerHelper;
        LinearLayout conversionTextLayout;
        CheckBox checkBox;
        TextView ackTimeText;

        public RightVideoChatItemHolder(View view) {
            super(view);
            holder = this;
            rootView= view;
            messageText = (TextView) view.findViewById(R.id.right_video_msg_txt);
            timeText = (TextView) view.findViewById(R.id.right_video_time_txt);
            bottomText = (TextView) view.findViewById(R.id.right_video_txt_bottom);
            ackCountText = (TextView) view.findViewById(R.id.right_video_ack_count_text);
            ackVisibilityLayout = (LinearLayout) view.findViewById(R.id.right_video_ack_visibility_layout);
            ackLayout = (LinearLayout) view.findViewById(R.id.right_video_ack_layout);
            failVisibilityLayout = (LinearLayout) view.findViewById(R.id.right_video_fail_visibility_layout);
            acknowledgeIcon = (TextAwesome) view.findViewById(R.id.right_video_acknowledge);
            separator=   view.findViewById(R.id.right_video_separator);
            messageTextLayout= (LinearLayout) view.findViewById(R.id.right_video_msg_txt_layout);
            playButton = (ImageView) view.findViewById(R.id.right_play_image);
            conversionTextLayout = (LinearLayout) view.findViewById(R.id.right_video_conversion_txt_view);
            progressBar = (ProgressBar) view.findViewById(R.id.right_progress_bar);
            attachmentPreview = (CustomImageView) view.findViewById(R.id.right_video_attachment_preview);
            playerView = (PlayerView) view.findViewById(R.id.right_video_player);
            checkBox = (CheckBox) view.findViewById(R.id.right_video_check);
            innerLayout = (CardView) view.findViewById(R.id.right_video_inner_layout);
            // A new holder shows the preview and hides the player until playback reaches the ready
            // state.
            attachmentPreview.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            // These fields are aliases of the views found above. A change made through either name
            // affects the same view.
            videoPlayerView = playerView;
            loadingProgressBar = progressBar;
            rootView = view;
            previewImageView = attachmentPreview;
            playImage = playButton;
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            // The player controls hide themselves after 5000 ms without interaction.
            playerView.setControllerShowTimeoutMs(5000);
            playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
            // The adapter's clickListener is read once, here. Assigning a new listener later does
            // not reach holders that already exist.
            playerView.findViewById(R.id.exo_full_screen).setOnClickListener(clickListener);
            playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
            ImageView failMessageImage = view.findViewById(R.id.right_video_fail_msg);
            importantNotesLayout = view.findViewById(R.id.right_video_important_notes);
            TextAwesome iconImportant =  view.findViewById(R.id.right_video_important_icon);
            iconImportant.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            ackTimeText = (TextView) view.findViewById(R.id.right_video_ack_time);

            playerView.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoPlayerView.getPlayer() != null) {
                        // Only an explicit false tag switches sound on. A null or true tag mutes.
                        // Any other tag type would fail the cast.
                        if (videoPlayerView.getTag() != null && !((Boolean)videoPlayerView.getTag())) {
                            ((SimpleExoPlayer) videoPlayerView.getPlayer()).setVolume(1.0f);
                            videoPlayerView.setTag(true);
                            ((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        } else {
                            ((SimpleExoPlayer) videoPlayerView.getPlayer()).setVolume(0.0f);
                            videoPlayerView.setTag(false);
                            ((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        }
                    }
                }
            });


            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            MAThemeUtil.INSTANCE.setProgressBarColor(loadingProgressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder = (LinearLayout) view.findViewById(R.id.reaction_view_holder);
            likeImage = (ImageView) view.findViewById(R.id.reaction_like_img);
            superlikeImage = (ImageView) view.findViewById(R.id.reaction_superlike_img);
            hahaImage = (ImageView) view.findViewById(R.id.reaction_haha_img);
            wowImage = (ImageView) view.findViewById(R.id.reaction_wow_img);
            yayImage = (ImageView) view.findViewById(R.id.reaction_yay_img);
            sadImage = (ImageView) view.findViewById(R.id.reaction_sad_img);
            reactionCountText = (TextView) view.findViewById(R.id.reaction_count_total);

        }

        @Override
        public int getPlayerOrder() {
            // Toro orders players by adapter position. This can be RecyclerView.NO_POSITION while
            // the holder is detached.
            return this.getAdapterPosition();
        }


        @Override
        public boolean wantsToPlay() {

            // Playback is wanted only while at least 55% of this item is visible inside its
            // parent. Below that, Toro may pause or release it.
            return ToroUtil.visibleAreaOffset(this, this.rootView.getParent()) >= 0.55;
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            // Recorded as the current view even when initialisation returns early below.
            currentPlayingView = rootView;
            Log.e( "",  "initialize: initialize" + streamingUri);
            // With no helper and no URI there is nothing to play. playerHelper stays null, so
            // play, pause, isPlaying and release all do nothing.
            if (playerHelper == null) {
                if(streamingUri == null || streamingUri.toString().isEmpty()) {
                    return;
                }
            }
            if (playerHelper == null) {
                playerHelper = new ExoPlayerViewHelper(this, streamingUri);
                playerHelper.addEventListener(this);
            }
            // Without playback info the helper is created but not initialised, and only the
            // loading spinner shows.
            if (playbackInfo != null) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                try {
                    videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                    videoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    playerHelper.initialize(container, playbackInfo);
                } catch (Exception ignored) {
                }
            } else {
                loadingProgressBar.setVisibility(View.VISIBLE);

            }
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return videoPlayerView;
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // With no helper, an empty PlaybackInfo is returned so callers never receive null.
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public boolean isPlaying() {
            return playerHelper != null && playerHelper.isPlaying();
        }

        @Override
        public void play() {
            if (playerHelper != null) playerHelper.play();
            // Seeks only when the saved point is over 1000 ms, then clears it so the seek happens
            // once per release. A resumed video always starts muted.
            if(videoPlayerView.getPlayer()!=null && message.mfile.resumePosition > 1000L) {
                videoPlayerView.getPlayer().seekTo(message.mfile.resumePosition);
                message.mfile.resumePosition=0L;
                ((SimpleExoPlayer) videoPlayerView.getPlayer()).setVolume(0.0f);
            }
            videoPlayerView.setVisibility(View.VISIBLE);
            videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);

        }

        @Override
        public void pause() {
            if (playerHelper != null) playerHelper.pause();
        }

        @Override
        public void release() {

            if(playerHelper != null) {
                if(videoPlayerView.getPlayer() != null) {
                    // Saves the resume point one second before the current position, so playback
                    // later restarts with a little overlap. For example, 5400 ms becomes 4400 ms.
                    // Anything under 1000 ms gives 0 or a negative value, which play() never seeks
                    // to.
                    message.mfile.resumePosition = (videoPlayerView.getPlayer().getCurrentPosition() - 1000);
                    Log.d("resumePosition ",""+message.mfile.resumePosition);
                }
                playerHelper.release();
                // Clearing the helper makes the next initialize() build a new one from
                // streamingUri. Clearing the tag resets sound to muted.
                playerHelper = null;
                videoPlayerView.setTag(null);
                previewImageView.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);

        }

        }

        @Override
        public void onRepeatModeChanged(int mode) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // A finished video stops instead of looping. Returning here skips the visibility
            // updates below.
            if (playbackState == Player.STATE_ENDED) {
                Log.d("player status change", "" + playbackState);
                videoPlayerView.getPlayer().setPlayWhenReady(false);
                // Ack type 3 on someone else's message starts the auto-delete countdown once the
                // video has been watched to the end.
                if(message != null && message.messageAckType == 3){
                    if (!message.sender.equals(Engage.felixId)) {
                        if (holder instanceof LeftVideoChatItemHolder) {
                            // Download status 6 is set before the countdown starts.
                            message.mfile.fileDownloadStatus = 6;
                            LeftVideoChatItemHolder videoHolder = (LeftVideoChatItemHolder) holder;
                            startCountdown(videoHolder.videoAckCountText,message,rootView,currentVideoPlayingPostion);
                            videoHolder.videoAckCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            videoHolder.videoAckCountText.setVisibility(View.VISIBLE);
                            videoHolder.videoBottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                            videoHolder.videoBottomText.setVisibility(View.VISIBLE);
                            videoHolder.videoAckCountText.setSelected(false);
                            videoHolder.videoAckCountText.setVisibility(View.VISIBLE);
                            releaseVideoPlayer();
                        }
                    }
                }
                return;
            }

            if (loadingProgressBar != null && playbackState == Player.STATE_READY) {
                videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                playImage.setVisibility(View.GONE);
                previewImageView.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
                if (videoPlayerView.getPlayer() != null) {
                    // The tag is the sound state: true means sound on. A non-Boolean tag also
                    // counts as sound on and is normalised to true. A null tag, which release()
                    // leaves behind, makes a freshly ready player start muted.
                    if (videoPlayerView.getTag() != null && (!(videoPlayerView.getTag() instanceof Boolean) || ((Boolean)videoPlayerView.getTag()))) {
                        ((SimpleExoPlayer) videoPlayerView.getPlayer()).setVolume(1.0f);
                        ((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        videoPlayerView.setTag(true);
                    } else {
                        ((SimpleExoPlayer) videoPlayerView.getPlayer()).setVolume(0.0f);
                        ((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        videoPlayerView.setTag(false);
                    }
                }
                videoPlayerView.showController();
            } else if (playbackState == Player.STATE_BUFFERING) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                // Any other state, such as idle, brings the preview back behind the spinner. The
                // stored preview image is reused when one exists.
                if(message.mfile.previewImage != null)
                    previewImageView.setImageDrawable(message.mfile.previewImage);
                previewImageView.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            // The play icon stays hidden in every state except ended.
            playImage.setVisibility(View.GONE);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Each error moves fallbackStage one step: 2 switches to the source video URL, 3 asks
            // for a redirect, and anything else gives up. Changing streamingUri here does not
            // touch a running helper. The new URI is used only when initialize() builds a new
            // helper.
            if (fallbackStage == 2){ // fall back to the source video URL
                fallbackStage = 3;
                streamingUri = Uri.parse(message.mfile.videoUrl);
                Log.d(TAG,"onPlayerError: M3U8 fail to play ");
            } else if (fallbackStage == 3){ // request a redirect for the video
                fallbackStage = 4;
                if (message != null){
                    openVideoRedirect(MessageListRecyclerView.this,message,this);
                } else{
                    notifyDataSetChangedSafely();
                }
            } else{ // fail in all method
                MAToast.makeText(context,"Sorry, this video cannot be played",Toast.LENGTH_LONG);
                releasePlayer();
                notifyDataSetChangedSafely();
                Log.d(TAG,"onPlayerError: fail in all case ");
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onRenderedFirstFrame() {

        }

        @Override
        public void onMetadata(Metadata metadata) {

        }

        @Override
        public void onCues(List<Cue> cues) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }


        @Override
        public MResponse gotResponse(HashMap response) {
            // Only responses carrying a "200" entry are handled. Anything else is ignored, and the
            // method always returns null.
            if (response.containsKey("200")) {
                String response_code = "" + response.get("response_code");
                Log.d("Streaming got response","Response from server--" + response_code);
                String status = FileUtility.getStatus(response_code);
                Log.d("StreamingViewOld","info "+response_code);
                // A 304 status only reads the info field and leaves the streaming URI unchanged.
                if (status.equals("304")) {
                    FileUtility.getJSONValue(response_code, "info");
                }
                else {
                    String mfile = "" + response.get("200");
                    if (mfile != null && mfile.length() != 0) {
                        // The streaming URL is stored on the message as well as on the holder, so
                        // it persists beyond this holder.
                        message.mfile.mobileStreamingUrl = "" + response.get("200");
                        streamingUri =  Uri.parse(message.mfile.mobileStreamingUrl);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Holder for right-side text bubbles. It looks up every view once, so binding does no further
     * lookups.
     */
    public class RightChatItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView messageText, timeText, bottomText, ackCountText, ackTimeText, replayButton;
        LinearLayout failVisibilityLayout, ackVisibilityLayout, ackLayout, bubbleMainLayout, ackNoteLayout, importantNotesLayout;
        TextAwesome acknowledgeIcon;
        CheckBox checkBox;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;
        LinearLayout reactionViewHolder;

        public RightChatItemHolder(View v) {
            super(v);
            rootView = v;
            messageText = v.findViewById(R.id.right_msg_txt);
            timeText = v.findViewById(R.id.right_time_txt);
            bottomText = v.findViewById(R.id.right_txt_bottom);
            ackCountText = v.findViewById(R.id.right_ack_count_text);
            ackVisibilityLayout = v.findViewById(R.id.right_ack_visibility_layout);
            ImageView sentStatus = v.findViewById(R.id.right_fail_msg);
            failVisibilityLayout = v.findViewById(R.id.right_fail_visibility_layout);
            ackNoteLayout = v.findViewById(R.id.right_lyt_ack_note);
            ackLayout = v.findViewById(R.id.right_ack_layout);
            acknowledgeIcon = v.findViewById(R.id.right_acknowledge);
            checkBox = v.findViewById(R.id.right_chat_check);
            bubbleMainLayout = v.findViewById(R.id.right_bubble_main_layout);

            importantNotesLayout = v.findViewById(R.id.right_chat_important_notes);
            TextAwesome importantIcon = v.findViewById(R.id.right_chat_important_icon);
            // The important-note icon is a glyph of the solid icon font, so this typeface must be
            // set for it to render. It reads the adapter's context, which must be set before any
            // holder is built.
            Typeface tf = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            importantIcon.setTypeface(tf);

            ackTimeText = v.findViewById(R.id.right_ack_time);

            replayButton = v.findViewById(R.id.replay_right_btn);
            Drawable rDrawable = AppCompatResources.getDrawable(v.getContext(), R.drawable.ic_replay_black_18dp);
            // SRC_ATOP keeps the icon's shape and paints it in the theme color.
            rDrawable.setColorFilter(new PorterDuffColorFilter(v.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(rDrawable, null, null, null);

            ackCountText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackCountText.getContext()));
            ackTimeText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackTimeText.getContext()));
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);

            // The reaction views share the same ids in every bubble layout, so each holder finds
            // them the same way.
            reactionViewHolder =v.findViewById (R.id.reaction_view_holder);
            likeImage =v.findViewById (R.id.reaction_like_img);
            superLikeImage =v.findViewById (R.id.reaction_superlike_img);
            hahaImage =v.findViewById (R.id.reaction_haha_img);
            wowImage =v.findViewById (R.id.reaction_wow_img);
            yayImage =v.findViewById (R.id.reaction_yay_img);
            sadImage =v.findViewById (R.id.reaction_sad_img);
            reactionCountText =v.findViewById (R.id.reaction_count_total);
        }
    }
    /**
     * Holder for integration messages, with sender name, profile image and selection check box.
     */
    public class IntegrationItemHolder extends RecyclerView.ViewHolder {
        LinearLayout chatBubbleLayout, integrationInnerLayout;
        TextView msgText, timeText, senderNameText;
        ImageView arrowImage;
        SimpleDraweeView profileImage;
        CheckBox checkBox;
        View rootView;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;
        LinearLayout reactionViewHolder;

        public IntegrationItemHolder(View v) {
            super(v);
            rootView = v;
            chatBubbleLayout = v.findViewById(R.id.chat_bubble_integration);
            timeText = v.findViewById(R.id.time_txt);
            msgText = v.findViewById(R.id.msg_txt);
            senderNameText = v.findViewById(R.id.sender_name_txt);
            profileImage = v.findViewById(R.id.profile_image);
            integrationInnerLayout = v.findViewById(R.id.integration_inner_layout);
            arrowImage = v.findViewById(R.id.arrow_img);
            checkBox = v.findViewById(R.id.integration_check);
            LinearLayout layout = v.findViewById(R.id.integration_bubble_inner_layout);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder =v.findViewById (R.id.reaction_view_holder);
            likeImage =v.findViewById (R.id.reaction_like_img);
            superLikeImage =v.findViewById (R.id.reaction_superlike_img);
            hahaImage =v.findViewById (R.id.reaction_haha_img);
            wowImage =v.findViewById (R.id.reaction_wow_img);
            yayImage =v.findViewById (R.id.reaction_yay_img);
            sadImage =v.findViewById (R.id.reaction_sad_img);
            reactionCountText =v.findViewById (R.id.reaction_count_total);
        }
    }
    /**
     * Holder for right-side bubbles with an image attachment, including download, progress and
     * cancel controls.
     */
    public class RightImageChatItemHolder extends RecyclerView.ViewHolder {
        View rootView, separatorView;
        TextView messageText, timeText, bottomText, ackCountText, ackTimeText;
        LinearLayout ackVisibilityLayout, ackLayout, importantNotesLayout, messageTextLayout;
        LinearLayout failVisibilityLayout, downloadAttachmentLayout, attachmentProgressLayout;
        TextAwesome acknowledgeIcon;
        CustomImageView attachmentPreview;
        ImageView fileCancelButton;
        CheckBox checkBox;
        CardView innerLayout;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;
        LinearLayout reactionViewHolder;

        public RightImageChatItemHolder(View v) {
            super(v);
            rootView = v;
            messageText = v.findViewById(R.id.right_image_msg_txt);
            timeText = v.findViewById(R.id.right_image_time_txt);
            bottomText = v.findViewById(R.id.right_image_txt_bottom);
            ackCountText = v.findViewById(R.id.right_image_ack_count_text);
            ackVisibilityLayout = v.findViewById(R.id.right_image_ack_visibility_layout);
            ackLayout = v.findViewById(R.id.right_image_ack_layout);
            failVisibilityLayout = v.findViewById(R.id.right_image_fail_visibility_layout);
            acknowledgeIcon = v.findViewById(R.id.right_image_acknowledge);
            separatorView = v.findViewById(R.id.right_image_separator);
            attachmentPreview = v.findViewById(R.id.right_attachment_preview);
            attachmentProgressLayout = v.findViewById(R.id.right_image_attachment_progress);
            fileCancelButton = v.findViewById(R.id.right_image_file_cancel_btn);
            downloadAttachmentLayout = v.findViewById(R.id.right_image_download_attachment);

            messageTextLayout = v.findViewById(R.id.right_image_msg_txt_layout);
            checkBox = v.findViewById(R.id.right_image_check);
            innerLayout = v.findViewById(R.id.right_image_inner_layout);
            ImageView failMsgLayout = v.findViewById(R.id.right_image_fail_msg);
            importantNotesLayout = v.findViewById(R.id.right_image_important_notes);
            TextAwesome importantIcon = v.findViewById(R.id.right_image_important_icon);
            Typeface tf = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            importantIcon.setTypeface(tf);

            ackTimeText = v.findViewById(R.id.right_image_ack_time);

            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder =v.findViewById (R.id.reaction_view_holder);
            likeImage =v.findViewById (R.id.reaction_like_img);
            superLikeImage =v.findViewById (R.id.reaction_superlike_img);
            hahaImage =v.findViewById (R.id.reaction_haha_img);
            wowImage =v.findViewById (R.id.reaction_wow_img);
            yayImage =v.findViewById (R.id.reaction_yay_img);
            sadImage =v.findViewById (R.id.reaction_sad_img);
            reactionCountText =v.findViewById (R.id.reaction_count_total);
        }
    }
    /**
     * Holder for right-side video-call messages. It is laid out like the text holder and adds the
     * join text.
     */
    private class RightAvcViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView messageText, timeText, bottomText, ackTimeText, replayButton, videoCallJoinText, ackCountText;
        LinearLayout failVisibilityLayout, ackLayout, bubbleMainLayout, ackNoteLayout, importantNotesLayout;
        TextAwesome acknowledgeIcon;
        CheckBox checkBox;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;
        LinearLayout reactionViewHolder;

        public RightAvcViewHolder(View v) {
            super(v);
            rootView = v;
            messageText = v.findViewById(R.id.right_msg_txt);
            timeText = v.findViewById(R.id.right_time_txt);
            bottomText = v.findViewById(R.id.right_txt_bottom);
            ackCountText = v.findViewById(R.id.right_ack_count_text);
            LinearLayout ackVisibilityLayout = v.findViewById(R.id.right_ack_visibility_layout);
            ImageView sentStatus = v.findViewById(R.id.right_fail_msg);
            failVisibilityLayout = v.findViewById(R.id.right_fail_visibility_layout);
            ackNoteLayout = v.findViewById(R.id.right_lyt_ack_note);
            ackLayout = v.findViewById(R.id.right_ack_layout);
            acknowledgeIcon = v.findViewById(R.id.right_acknowledge);
            checkBox = v.findViewById(R.id.right_chat_check);
            bubbleMainLayout = v.findViewById(R.id.right_bubble_main_layout);
            importantNotesLayout = v.findViewById(R.id.right_chat_important_notes);
            // This icon id differs from the text holder's, so the two layouts cannot be swapped.
            TextAwesome importantIcon = v.findViewById(R.id.right_avc_important_icon);
            Typeface tf = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            importantIcon.setTypeface(tf);

            ackTimeText = v.findViewById(R.id.right_ack_time);

            replayButton = v.findViewById(R.id.replay_right_btn);
            Drawable rDrawable = AppCompatResources.getDrawable(v.getContext(), R.drawable.ic_replay_black_18dp);
            rDrawable.setColorFilter(new PorterDuffColorFilter(v.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(rDrawable, null, null, null);

            videoCallJoinText = v.findViewById(R.id.video_call_join);
            ackTimeText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackTimeText.getContext()));
            ackCountText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackCountText.getContext()));
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);

            reactionViewHolder =v.findViewById (R.id.reaction_view_holder);
            likeImage =v.findViewById (R.id.reaction_like_img);
            superLikeImage =v.findViewById (R.id.reaction_superlike_img);
            hahaImage =v.findViewById (R.id.reaction_haha_img);
            wowImage =v.findViewById (R.id.reaction_wow_img);
            yayImage =v.findViewById (R.id.reaction_yay_img);
            sadImage =v.findViewById (R.id.reaction_sad_img);
            reactionCountText =v.findViewById (R.id.reaction_count_total);
        }
    }
    /**
     * Counts down a pending message deletion, showing the time left in a label and, when it runs
     * out, removing the message from the conversation, the list, the cache, the local file and the
     * database.
     */
    private class MessageDeleteTimer extends CountDownTimer {
        EngageMMessage message = null;
        TextView label;
        View row;
        int position = 0;
        int tagId;

        /**
         * vw is the row to fade out and may be null, in which case the message is removed without
         * animation. position is the adapter position given at creation.
         */
        public MessageDeleteTimer(long start, long interval, TextView lbl, EngageMMessage mMessage, View vw, int position) // vw
                                                        // is
                                                        // added
                                                        // for
                                                        // handling
                                                        // animation
        {
            super(start, interval);
            label = lbl;
            // Each timer gets a new id and claims the label by becoming its tag. When a recycled
            // row's label is handed to a newer timer, the tag changes, and this timer's ticks and
            // finish then do nothing.
            tagId = ++timerCounter;
            label.setTag(this);
            message = mMessage;
            row = vw;
            this.position = position;
        }

        @Override
        public void onFinish() {
            // Only the timer currently bound to the label may act on it
            if (this.label.getTag() != null) {
                if (((MessageDeleteTimer) this.label.getTag()).tagId == this.tagId) {
                    // The refresh runs only if the message was still waiting to be deleted.
                    if (pendingDeleteMessages.contains(message)) {
                        pendingDeleteMessages.remove(message);
                        sendRefreshMessage();
                    }
                    // Clearing the tag leaves the label owned by no timer once the message is
                    // gone.
                    this.label.setTag(null);
                    // A zero countdown together with isDeleted marks the message as expired.
                    message.countDownTime = 0;
                    message.isDeleted = true;
                    chat.convers.remove(message.id);
                    MAConversationCache.getInstance().cleanMessageFromDB(chat.id, message.id);

                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();

                    // With no row, or with the row scrolled out of view, there is nothing to
                    // animate, so the message is dropped at once and the whole list is rebound.
                    // When nothing is visible, both positions are RecyclerView.NO_POSITION (-1),
                    // which also lands here.
                    if (row == null || firstPosition > position || lastPosition < position) {
                        holderPosition = position;
                        chat.convers.remove(message);
                        messageList.remove(message);
                        MessageListRecyclerView.this.notifyDataSetChangedSafely();

                    } else {
                        //bcz of delete animation

                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                        animation.setDuration(1000);
                        // The removal is posted with the same delay as the fade, so the item is
                        // taken out only after the 1000 ms animation has played.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                holderPosition = position;
                                try {
                                    chat.convers.remove(message);
                                    messageList.remove(message);
                                    row.setVisibility(View.GONE);
                                    resetAllAudioFlag();
                                    notifyItemRemoved(holderPosition);
                                    messageList.remove(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, animation.getDuration()); // delay in milliseconds
                        row.startAnimation(animation);
                    }
                    // Removing the downloaded copy is best effort. Any exception, including one
                    // from a message with no file, is ignored so the database delete below still
                    // runs.
                    try {
                        File file = FileUtility.getFilePath(sdcard_docs_downloaded_path, message.mfile.name);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ignored) {
                    }
                    SQLiteDatabase db = null;
                    try {
                        // A writable database is opened for this one delete and is closed in
                        // finally whether or not the delete succeeds.
                        db = new DBManager(context).getWritableDatabase();
                        MAMessagesTable.deleteRecord(db, message.conv.id, message.id);
                        chat.convers.remove(message.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (this.label.getTag() != null) {
                if (((MessageDeleteTimer) this.label.getTag()).tagId == this.tagId) {
                    // Remaining time is shown as minutes:seconds with the partial second dropped.
                    // For example, 125400 ms gives 125 s and "02:05". Minutes are not wrapped, so
                    // 3600 s shows "60:00".
                    long time = millisUntilFinished / 1000;
                    String output = String.format("%02d:%02d", time / 60, time % 60);
                    label.setText(output);
                    // The latest remaining time is kept on the message itself, so it outlives this
                    // label.
                    message.countDownTime = millisUntilFinished;
                }
            }
        }
    }
}
