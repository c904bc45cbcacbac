/*
 * Binds the messages of one conversation into list rows and keeps each row in step with attachment
 * transfers, inline audio and video playback, selection for bulk actions and self-deleting
 * countdowns. getView picks one of four sub-layouts inside a single shared row layout, then hands
 * chat bubbles to bindMessageBubble, which routes attachments to bindMessageView and receipt
 * counters to bindAckStatus. Transfer callbacks change status fields on the message or its file
 * and then post a redraw through the activity's handler, so the next getView pass shows the new
 * state. Playback state is shared across rows: one static ExoPlayer tied to currentMessage for
 * video, and one MediaPlayer plus a waveform timer tied to playingMessage for audio. Selected
 * messages live in selectedMessages; the click listeners that change it, or the selection-mode
 * flag that shows checkboxes, end by rebinding through notifyDataSetChanged.
 */
package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.exoplyer2.EventLogger;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.utils.KUtility;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.Toast;
import com.facebook.drawee.generic.RoundingParams;
import com.ms.engage.Cache.MAColleaguesCache;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.StringResUtil;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.MAToast;
import java.io.File;
import android.graphics.Bitmap;
import androidx.core.content.ContextCompat;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.net.URL;
import android.text.Layout;
import android.text.util.Linkify;
import com.ms.engage.EngageApp;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.utils.TimeUtility;
import java.io.IOException;
import java.util.TimerTask;
import ms.imfusion.comm.MResponse;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.ms.engage.utils.AnalyticsUtility;

/**
 * Adapter for one conversation's message rows. It also receives file download and upload, image,
 * player and HTTP callbacks. It binds each EngageMMessage into one shared row layout, and reacts
 * to attachment download and upload results, audio playback and self-deleting message timers.
 */
public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {

    /**
     * Log tag used by the transfer callbacks and player error handling below.
     */
    protected static final String TAG = "MessageListAdapter";
    /**
     * Static counter bumped by each new MessageCountdownTimer, so every timer gets a distinct
     * timerId; a timer compares that id with the one stored in its TextView's tag to learn whether
     * it still owns the view after the row is recycled.
     */
    public static int timerCounter = 0;
    /**
     * Shared by every adapter instance; handed to the ExoPlayer and to the data source factory
     * used for HLS sources, while DASH, SmoothStreaming and progressive sources are built with a
     * factory that has no meter.
     */
    private final static DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Layout inflater which is used to inflate the row views.
     */
    protected LayoutInflater inflater;
    /**
     * Conversation being shown. Its convers list is copied into messageList, and its group flag,
     * creatorID, memberTotalCount, name and id are read while choosing selection rules and receipt
     * text.
     */
    protected MConversation chat;
    /**
     * Context in which the adapter should be used.
     */
    protected Context context;
    /**
     * Host activity. It is cast to MAComposeScreen for the video request list, the saved index,
     * the GIF viewer intent and upload analytics, and cast to ICacheModifiedListener in the
     * constructors, so the adapter depends on the host being both.
     */
    protected Activity activity;
    /**
     * Snapshot of chat.convers that backs getCount and getItem, starting with capacity 1 and
     * growing by 100. It is filled in the constructors and rebuilt only by setData, so later
     * changes to chat.convers do not reach the list until then.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    protected int[] users;
    protected int[] userBubbleMapping;
    /**
     * Layouts to be used in the list.
     */
    protected int[] layouts;
    /**
     * Click handler supplied by the caller; attached to the retry view of failed sent messages, to
     * the parent of the ack icon after a failed upload and to the ack visibility layout of the
     * user's own messages.
     */
    protected View.OnClickListener clickListener;
    /**
     * Both listener fields are set to this adapter in the constructors; the download one is placed
     * into every DownloadTransaction so transfer callbacks come back here.
     */
    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;
    /**
     * The host activity, used as the result callback for ack, thumbnail URL and chat send
     * requests.
     */
    protected ICacheModifiedListener cacheListener;
    /**
     * Sub-layout chosen for the bubble being bound right now (text, image or file variant). It is
     * shared state across helpers: bindMessageBubble assigns it and bindAckStatus later reads its
     * txt_bottom, so bindAckStatus must run after bindMessageBubble for the same row.
     */
    protected View attachMentViewLayout = null;
    /**
     * Id of the bubble variant picked for the row getView is currently binding; it is reassigned
     * at the start of each getView call before any read.
     */
    protected int currentInflatedLayout = 0;
    /**
     * Handler of the host. Messages with what 2 are posted after selection changes and transfer
     * callbacks; messages with what -1 and arg1 -162 carry a localized error string as obj.
     */
    protected Handler handler;
    /**
     * Temporary and final download folders, built from the app's files directory plus string
     * resources in the longer constructor. Both go into every DownloadTransaction, and the
     * downloaded folder is where files of self-deleting messages are removed.
     */
    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    /**
     * Edge length used by ImageAvailableFor to decode and scale video thumbnails into a square
     * box; read from dimension resources in the longer constructor.
     */
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected int ATTACHMENT_IMAGE_MIN_WIDTH;
    protected float PROGRESS_MAX_WIDTH;
    protected float PROGRESS_MIN_WIDTH;
    protected TypingIndicatorHandler typingHandler;
    /**
     * True while the user picks messages for a bulk action; changed through setIsDeleted. Listener
     * wiring for each row is decided during getView, so rows only reflect a change after the next
     * rebind, although most listeners also re-check it at click time.
     */
    boolean selectionMode = false;
    public HashMap ackRequestedMap;
    /**
     * Messages picked in selection mode. Checkbox listeners insert at index 0, while
     * toggleMessageSelection and addToBeDeleteMessage append. It is created only by the longer
     * constructor.
     */
    ArrayList<EngageMMessage> selectedMessages;
    /**
     * Row position of the video most recently started inline.
     */
    public int currentVideoPlayingPostion = 0;
    /**
     * List that shows this adapter; read for visible positions, transcript mode and scrolling.
     */
    ListView listView;
    /**
     * Attachment sub-layout that hosts the active video player; used to hide its buffering
     * spinner, to find the player view again when retrying after an error, and by
     * getVisibilityPercents.
     */
    public View currentView;
    /**
     * TextView of the message at position 0 when it was bound before layout; the posted check in
     * setMessageClickListeners measures this view for position 0.
     */
    TextView durationText;
    /**
     * Play button of the row whose audio is playing, kept so stopAudioPlay can switch it back to
     * the play icon.
     */
    ImageView playButton;
    Drawable attachmentPlaceHolder = null;
    /**
     * Message whose audio the MediaPlayer was set up for; bindMessageView compares against it so
     * rebinding a playing row only re-points the view fields instead of restarting playback.
     */
    EngageMMessage playingMessage;
    /**
     * Bubble id of the playing audio row, used by stopAudioPlay to pick white or grey icons and
     * the wave tint.
     */
    int audioIndex;
    int itemPosition;
    /**
     * Long-press guard shared by every row: long-click listeners set it, ACTION_DOWN clears it,
     * and touch listeners consume the ACTION_UP that ends a long press so no click fires after the
     * context menu.
     */
    boolean audioActive;
    /**
     * Static wave preview of the playing audio row; hidden during playback and restored by
     * stopAudioPlay.
     */
    CustomImageView attachmentPreview;
    /**
     * Timer that polls the Visualizer every 100 ms while audio plays; canceled by stopAudioPlay
     * and before a new playback starts.
     */
    Timer progressTimer;
    /**
     * Scratch rectangle filled by getVisibilityPercents.
     */
    Rect visibleRect;
    /**
     * Acknowledgement mode of the conversation, checked against "A" and "U" while messages are being selected.
     */
    private String ackMode = "";
    /**
     * Soft reference to this adapter passed to image loading, so a finished thumbnail calls back
     * into ImageAvailableFor.
     */
    private SoftReference<ImageAvailableNotifier> notifierRef;
    private LayoutTransition layoutTransition;
    /**
     * Reference to the most recent preview view handed to a download transaction; onFileHandled
     * places the finished preview into it if the view still exists.
     */
    private SoftReference<CustomImageView> previewImageRef;

    // Updates the waveform and stops playback once the playing row scrolls out of view
    Handler amplitudeHandler = new Handler() {
        // Runs on the main thread for each amplitude sample posted by the timer started in link.
        @Override
        public void handleMessage(Message msg) {
            // The timer posts the scaled FFT magnitude as a Float.
            float amplitude = (Float) msg.obj;
            if (waveFormView != null) {
                waveFormView.updateAmplitude(amplitude, true);
            }
            // lastPlayPosition is the row of the playing audio. With rows 10 to 20 visible and
            // lastPlayPosition 25, the check is true, so playback stops and rows rebind to show
            // the static wave again.
            if (listView != null && (listView.getLastVisiblePosition() < lastPlayPosition || listView.getFirstVisiblePosition() > lastPlayPosition)) {
                stopAudioPlay(false);
                notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Live waveform of the playing row; null when nothing plays, so the amplitude handler skips
     * the update.
     */
    private WaveFormView waveFormView;
    /**
     * Player for audio attachments. It is replaced for each playback and released to null by
     * stopAudioPlay.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Root attachment view of the playing audio row.
     */
    private View audioItemView;
    /**
     * Row position of the playing audio, checked against the visible range by amplitudeHandler.
     */
    private int lastPlayPosition;
    /**
     * Static, so one ExoPlayer is shared by all adapter instances; preparePlayer releases any
     * previous one before building another.
     */
    private static SimpleExoPlayer player;
    /**
     * Data source factory with the bandwidth meter, rebuilt in each preparePlayer run and used for
     * HLS sources.
     */
    private DataSource.Factory dataSourceFactory;
    private EventLogger eventLogger;
    private DefaultTrackSelector trackSelector;
    /**
     * Message the video player is bound to; preparePlayer does nothing when called again for the
     * same message unless updateProgress is true, so rebinding a row does not restart its video.
     */
    EngageMMessage currentMessage;

    /**
     * Toggles msg in the selection under the conversation's ack mode, then posts the what-2
     * message and disables transcript scrolling. In mode A only an admin or the chat's creator may
     * select, and only messages with ackStatus 1, 2 or 3. In mode U, messages with those statuses
     * toggle when the chat is a group and the user is admin or creator; otherwise only the user's
     * own messages toggle. Other modes change nothing but still post.
     */
    static void toggleMessageSelection(MessageListAdapter msgAdapter, EngageMMessage msg) {
        if (msgAdapter.ackMode.equals("A")) {
            if (Engage.isAdmin || (msgAdapter.chat.creatorID != null && msgAdapter.chat.creatorID.equals(Engage.felixId))) {
                if (msg.ackStatus == 2
                        || msg.ackStatus == 3
                        || msg.ackStatus == 1) {
                    if (msgAdapter.selectedMessages.contains(msg)) {
                        msgAdapter.selectedMessages.remove(msg);
                    } else {
                        msgAdapter.selectedMessages.add(msg);
                    }
                }
            }

            // Posted even when nothing changed, so the host is told after every tap in selection
            // mode.
            Message message = msgAdapter.handler.obtainMessage(2, -211, -211);
            msgAdapter.handler.sendMessage(message);
            // Transcript mode 0 stops the list from jumping to the bottom when the data set
            // changes during selection.
            msgAdapter.listView.setTranscriptMode(0);
            return;
        }
        if (msgAdapter.ackMode.equals("U")) {
            if (msg.ackStatus == 2
                    || msg.ackStatus == 3
                    || msg.ackStatus == 1) {

                // A one-to-one chat, or a group where the user is neither admin nor creator,
                // limits selection to the user's own messages.
                if (!msgAdapter.chat.isGroup || (!Engage.isAdmin && (msgAdapter.chat.creatorID == null || !msgAdapter.chat.creatorID.equals(Engage.felixId)))) {

                    if (!(msg.sender.equals(Engage.felixId) || msg.sender.equals(Engage.felixId))) {
                        Message message = msgAdapter.handler.obtainMessage(2, -211, -211);
                        msgAdapter.handler.sendMessage(message);
                        msgAdapter.listView.setTranscriptMode(0);
                        return;
                    }
                }

                // Toggle: present messages are removed, absent ones appended.
                if (!msgAdapter.selectedMessages.contains(msg)) {
                    msgAdapter.selectedMessages.add(msg);
                } else {
                    msgAdapter.selectedMessages.remove(msg);
                }
            }
        }

        Message message = msgAdapter.handler.obtainMessage(2, -211, -211);
        msgAdapter.handler.sendMessage(message);
        msgAdapter.listView.setTranscriptMode(0);
    }

    /**
     * Captures the top of each visible row except the one fading out, keyed by item id, then
     * registers a PreDrawAnimator for the next pre-draw pass with that map. It is called right
     * after notifyDataSetChanged, before the list re-lays out, so the recorded tops are the old
     * ones.
     */
    static void animateListReposition(MessageListAdapter mAdapter, ListView listView, View currentView) {

        HashMap<Long, Integer> itemIdTopMap = new HashMap<>();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); ++i) {
            View child = listView.getChildAt(i);
            if (child == currentView) {
                continue;
            }
            int position = firstVisiblePosition + i;
            // getItemId returns the position, so the map keys are the positions before the
            // removal.
            long itemId = mAdapter.getItemId(position);
            itemIdTopMap.put(itemId, child.getTop());
        }
        // Handler to get notified about the event after the position has been changed
        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new PreDrawAnimator(mAdapter, observer, listView, itemIdTopMap));
    }

    /**
     * Sends an acknowledgement only when the network is available and the user has not acked yet:
     * the keyboard is hidden, the row's ack spinner is shown and the request goes out with
     * cacheListener as callback. Offline or already acked, nothing happens and no spinner appears.
     */
    static void sendAckRequest(MessageListAdapter messageListAdapter, EngageMMessage message, View layout) {
        if (Utility.isNetworkAvailable(messageListAdapter.context)) {
            if (!message.haveIAcked) {
                Utility.hideKeyboard(messageListAdapter.activity);
                layout.findViewById(R.id.ack_progress_bar).setVisibility(View.VISIBLE);
                RequestUtility.sendGetAckMsgRequest(((MModel) messageListAdapter.chat).id, message, "", messageListAdapter.cacheListener);
            }
        }
    }

    /**
     * Starts the full-message screen with the text and a header title, marking the base activity
     * as having started an activity before the launch and the transition.
     */
    static void openMessageView(MessageListAdapter messageListAdapter, String message, String headerName) {
        Intent msgView = new Intent(messageListAdapter.activity, MessageViewScreen.class);
        msgView.putExtra("message", message);
        msgView.putExtra("headerName", headerName);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        }
        messageListAdapter.activity.startActivity(msgView);
        UiUtility.startActivityTransition(messageListAdapter.activity);
    }

    /**
     * Posts the same what-2 message as toggleMessageSelection without touching transcript mode;
     * the countdown timer uses it after dropping a message from the selection.
     */
    static void postRefreshMessage(MessageListAdapter mAdapter) {
        Message message = mAdapter.handler.obtainMessage(2, -211, -211);
        mAdapter.handler.sendMessage(message);
    }

    /**
     * Fallback stage for video playback. handleDownloadFlow sets 2 before an inline start;
     * onPlayerError moves 2 to 3 and retries with the file's videoUrl, then 3 to 4 and asks the
     * server to resolve the mobile URL, and any error at another stage gives up with a toast.
     */
    int lastPosition;
    /**
     * Fills a left or right chat bubble. A message that still needs the user's ack (haveIAcked
     * false, messageAckType not 0) gets a compact placeholder in a left bubble. Otherwise
     * bubbleUIFileType picks the sub-layout: 1 image sub-layout with inline player, 2 file
     * sub-layout, 3 GIF, anything else text; the choice is stored in attachMentViewLayout. Right
     * bubbles then get their delivery icon from ackStatus. The last argument is the row position,
     * which getView passes and which is forwarded to bindMessageView.
     */
    private void bindMessageBubble(View v, EngageMMessage message, EngageUser member, int bubbleRes, int selectedBubbleRes){

        if (!message.haveIAcked && message.messageAckType != 0) {
            // A received message that still waits for the user's acknowledgement
            if (bubbleRes == R.id.left_chat_bubble) {
                v.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                v.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
                v.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((TextView) v.findViewById(R.id.msg_txt)).setMaxLines(3);
                v.findViewById(R.id.separator).setVisibility(View.GONE);

                // The text sub-layout hosts the ack prompt: its body text is hidden and
                // ack_message_layout is shown in its place.
                attachMentViewLayout = v.findViewById(R.id.without_attach_layout);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);

                final View ackLayout = attachMentViewLayout;
                ackLayout.findViewById(R.id.msg_txt).setVisibility(View.GONE);
                ackLayout.findViewById(R.id.ack_message_layout).setVisibility(View.VISIBLE);
                ackLayout.findViewById(R.id.ack_progress_bar).setVisibility(View.GONE);
                ackLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);
                // Clears a handler left on a recycled row; each ack type below installs its own.
                v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(null);

                // Delete-after-read: tapping the bubble goes to MessageListAdapterClickListener
                // and the note says the message auto-deletes once read.
                if (message.messageAckType == 3) {
                    v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new MessageListAdapterClickListener(this, message, ackLayout));
                    v.findViewById(R.id.txt_tap_here).setVisibility(View.VISIBLE);
                    ackLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                    ackLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);
                    ackLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    ((TextView) ackLayout.findViewById(R.id.txt_bottom)).setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                } else if (message.messageAckType == 2) {
                    // Acknowledgement type: shows the initials image, and taps on either the image
                    // or the bubble go to the initials-related listeners.
                    ackLayout.findViewById(R.id.txt_bottom).setVisibility(View.GONE);
                    v.findViewById(R.id.txt_tap_here).setVisibility(View.GONE);
                    v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    CustomImageView previewView = (CustomImageView) ackLayout.findViewById(R.id.attachment_preview);
                    previewView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    previewView.setLayoutParams(layoutParams);
                    previewView.setOnClickListener(new AckAttachmentPreviewClickListener(this, message, ackLayout));
                    v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new MessageInitialsClickListener(this, message, ackLayout));
                    previewView.setImageResource(R.drawable.initials);
                } else if (message.messageAckType == 1) {
                    // Read receipt: tapping the bubble goes to MessageListAdapterClickListener and
                    // the note says the sender asked for a read receipt.
                    v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new MessageListAdapterClickListener(this, message, ackLayout));
                    ackLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                    ackLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);
                    v.findViewById(R.id.txt_tap_here).setVisibility(View.VISIBLE);
                    ackLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    ((TextView) ackLayout.findViewById(R.id.txt_bottom)).setText(context.getString(R.string.require_read_receipt_receiver_txt));
                }
                // Long-click and touch listeners are set for every ack type.
                v.findViewById(R.id.left_bubble_inner_layout).setOnLongClickListener(new MessageListAdapterLongClickListener(this));
                v.findViewById(R.id.left_bubble_inner_layout).setOnTouchListener(new MessageListAdapterTouchListener(this));
                setTimeText(v, message.dateTime);
                setSenderName(v, message);
            }
        } else {

            // Outside selection mode the bubble gets no click handler; in selection mode a left
            // bubble toggles the message found in its tag, which getView sets before calling here.
            if (v.findViewById(R.id.left_bubble_inner_layout) != null && !selectionMode) {
                v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(null);
            } else if (bubbleRes == R.id.left_chat_bubble) {
                v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (selectionMode) {
                                    EngageMMessage engageMMessage = (EngageMMessage) v.getTag();
                                    MessageListAdapter.toggleMessageSelection(MessageListAdapter.this, engageMMessage);
                                    notifyDataSetChanged();
                                }
                            }
                        });
            }

            // Type 1 uses the image sub-layout, which also hosts the inline video player; the
            // other two sub-layouts are hidden.
            if (message.bubbleUIFileType == 1) {

                v.findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
                v.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);

                attachMentViewLayout = v.findViewById(R.id.with_image_attachment);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.player_view).setVisibility(View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);

                // The ack note and widths are set before bindMessageView fills the preview,
                // progress and click behavior.
                setAckBottomMessage(v, message, attachMentViewLayout, bubbleRes);
                setWrapContentSize(attachMentViewLayout);

                attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);

                bindMessageView(message, v, member, attachMentViewLayout, bubbleRes, selectedBubbleRes);

                // In a sent bubble a video keeps the left bubble background, while any other
                // attachment gets the right background and hides the video spinner.
                if (bubbleRes == R.id.right_chat_bubble) {
                    if (message.mfile != null && message.mfile.contentType != null && message.mfile.contentType.startsWith("video")) {
                        attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                    } else {
                        attachMentViewLayout.setBackgroundResource(R.drawable.right_chat_bubble_background);
                        attachMentViewLayout.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                    }
                } else {
                    attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                }

                // The GIF credit line is only for type 3.
                attachMentViewLayout.findViewById(R.id.tenor_icon).setVisibility(View.GONE);
            } else if (message.bubbleUIFileType == 2) {

                // Type 2 uses the file sub-layout with name, size and type icon.
                v.findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
                v.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
                attachMentViewLayout = v.findViewById(R.id.with_file_attach_layout);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);

                setAckBottomMessage(v, message, attachMentViewLayout, bubbleRes);
                setWrapContentSize(attachMentViewLayout);

                if (bubbleRes == R.id.right_chat_bubble) {
                    attachMentViewLayout.setBackgroundResource(R.drawable.right_chat_bubble_background);
                } else {
                    attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                }


                bindMessageView(message, v, member, attachMentViewLayout, bubbleRes, selectedBubbleRes);

            }  else if (message.bubbleUIFileType == 3) {
                // GIF message
                v.findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
                // GIFs reuse the image sub-layout with the player and video spinner hidden.
                v.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                attachMentViewLayout = v.findViewById(R.id.with_image_attachment);
                attachMentViewLayout.findViewById(R.id.player_view).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                // No bubble background, so the animation fills the sub-layout.
                attachMentViewLayout.setBackgroundResource(0);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);

                setAckBottomMessage(v, message, attachMentViewLayout, bubbleRes);
                setWrapContentSize(attachMentViewLayout);
                setTimeText(attachMentViewLayout, message.dateTime);
                TextView tenorIconView = attachMentViewLayout.findViewById(R.id.tenor_icon);
                tenorIconView.setVisibility(View.VISIBLE);
                tenorIconView.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
                attachMentViewLayout.findViewById(R.id.tenor_icon).setVisibility(View.VISIBLE);
                if (bubbleRes == R.id.left_chat_bubble) {
                    setSenderName(v, message);
                }

                attachMentViewLayout.findViewById(R.id.play_image).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                attachMentViewLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);

                SimpleDraweeView gifImage = (SimpleDraweeView) attachMentViewLayout.findViewById(R.id.gif_priview_img);
                // The Fresco controller is rebuilt only when the tag, holding the last loaded URL,
                // differs from this message's text, so rebinding the same row neither reloads nor
                // restarts the animation. The message text itself is the GIF URL. The click
                // listener is attached inside this branch only.
                if (gifImage.getTag() == null
                        || (!gifImage.getTag().toString().equalsIgnoreCase(message.toString()))) {

                    GenericDraweeHierarchy h = gifImage.getHierarchy();
                    h.setProgressBarImage(R.drawable.gif_loading);
                    h.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);


                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(message.toString())
                            .setAutoPlayAnimations(true)
                            .setRetainImageOnFailure(true)
                            .build();
                    gifImage.setHierarchy(h);
                    gifImage.setController(controller);

                    // Tag the loaded URL on the image and the message on the layout; the click
                    // handler reads the latter.
                    gifImage.setTag(message.toString());
                    attachMentViewLayout.setTag(message);
                    attachMentViewLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EngageMMessage msg = (EngageMMessage) view.getTag();
                            if (selectionMode) {
                                MessageListAdapter.toggleMessageSelection(MessageListAdapter.this, msg);
                                notifyDataSetChanged();
                            } else {
                                openGifImage(context, msg);
                            }
                        }
                    });
                }

                // Long press marks the guard so the touch listener swallows the release.
                attachMentViewLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        audioActive = true;
                        return false;
                    }
                });
                // Returning v.onTouchEvent keeps normal click and long-click handling for all
                // other events.
                attachMentViewLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Swallow the release that ends a long press
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (audioActive) {
                                audioActive = false;
                                return true;
                            }
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            audioActive = false;
                        }
                        return v.onTouchEvent(event);
                    }
                });

                gifImage.setVisibility(View.VISIBLE);

                TextView textView = attachMentViewLayout.findViewById(R.id.msg_txt);
                // bindMessageText hides the body for GIFs, so only the image shows.
                bindMessageText(message, textView);

            } else {
                ((LinearLayout) v.findViewById(R.id.ack_layout)).setVisibility(View.VISIBLE);
                // Plain text message.
                TextView textView = ((TextView) v.findViewById(R.id.msg_txt));

                // In selection mode a tap on the whole row goes to MessageDeleteClickListener;
                // otherwise any earlier handler is removed.
                if (selectionMode) {
                    v.setOnClickListener(new MessageDeleteClickListener(this, message));
                } else {
                    v.setOnClickListener(null);
                }

                bindMessageText(message, textView);
                setTimeText(v, message.dateTime);
                if (bubbleRes == R.id.left_chat_bubble) {
                    setSenderName(v, message);
                }

                v.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                v.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
                attachMentViewLayout = v.findViewById(R.id.without_attach_layout);
                attachMentViewLayout.setTag(message);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.separator).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                ((TextView) attachMentViewLayout.findViewById(R.id.msg_txt)).setMaxLines(Integer.MAX_VALUE);
                v.findViewById(R.id.ack_message_layout).setVisibility(View.GONE);
                // A received message the user already acked: delete-after-read keeps its note
                // visible, while read receipt and acknowledgement hide it and stretch the text
                // layout.
                if (message.haveIAcked && message.messageAckType != 0 && !message.sender.equals(Engage.felixId)) {
                    TextView tvFromAccept = attachMentViewLayout.findViewById(R.id.txt_bottom);
                    tvFromAccept.setVisibility(View.VISIBLE);


                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    if (message.messageAckType == 3) {
                        tvFromAccept.setVisibility(View.VISIBLE);
                    } else if (message.messageAckType == 1 || message.messageAckType == 2) {
                        ((v.findViewById(R.id.msg_txt_layout))).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        tvFromAccept.setVisibility(View.GONE);
                    }
                } else if (message.messageAckType == 3) {
                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                } else {
                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.GONE);
                }

                if (bubbleRes == R.id.right_chat_bubble) {
                    attachMentViewLayout.setBackgroundResource(R.drawable.right_chat_bubble_background);
                } else {
                    attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                }

                setWrapContentSize(attachMentViewLayout);
            }
            // Only right bubbles, the user's own messages, show a delivery state.
            if (bubbleRes == R.id.right_chat_bubble) {
                ImageView ackStatusIcon = attachMentViewLayout.findViewById(R.id.acknowledge);
                View retryView = v.findViewById(R.id.fail_visibility_layout);
                // ackStatus 1 shows the retry view, 3 the delivered icon, 2 the sent icon, and 0
                // or 4 the sending icon; other values leave the recycled row's icon.
                switch (message.ackStatus) {
                    case 1:
                        ackStatusIcon.setImageResource(0);
                        retryView.setTag(message);
                        retryView.setVisibility(View.VISIBLE);
                        retryView.setOnClickListener(clickListener);
                        break;
                    case 3:
                        retryView.setVisibility(View.GONE);
                        ackStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.delivered));
                        setTimeText(attachMentViewLayout, message.dateTime);
                        attachMentViewLayout.setAlpha(1.0f);

                        break;
                    case 2:
                        attachMentViewLayout.setAlpha(1.0f);
                        retryView.setVisibility(View.GONE);

                        if (chat.isGroup) {
                            ackStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
                        } else {
                            ackStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
                        }
                        setTimeText(attachMentViewLayout, message.dateTime);
                        break;
                    // 0 and 4 share the sending state.
                    case 0:
                    case 4:
                        // Still being sent: dim audio and video messages
                        if (message.mfile != null && message.mfile.contentType != null && (message.mfile.contentType.contains("audio") || message.mfile.contentType.startsWith("video"))) {
                            attachMentViewLayout.setAlpha(0.5f);
                        }
                        retryView.setVisibility(View.GONE);

                        ackStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sending));

                        break;
                }
            }
        }
    }
    /**
     * Builds a new ExoPlayer for url on videoView, unless the message already owns the player and
     * updateProgress is false, in which case nothing changes so a rebind keeps playback going. The
     * previous player is released first, which resets its message's isPlaying. The media source
     * type comes from the URL; unknown types throw IllegalStateException.
     */
    private void preparePlayer(SimpleExoPlayerView videoView, String url, EngageMMessage message, boolean playEnable, View view, boolean updateProgress) {
        //this will make sure that we don't need to update progress of the any other prior message except this one
        boolean sameIndex = (message == currentMessage);
        // onPlayerError and gotResponse pass updateProgress true to force a rebuild for the same
        // message.
        if(!sameIndex || updateProgress) {
            releasePlayer();
            dataSourceFactory = createDataSourceFactory(true);

            this.currentView = view;
            if (view != null) {
                view.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
            }

            // Set after releasePlayer, which clears currentMessage.
            currentMessage = message;
            Handler mainHandler = new Handler();

            // Heap allocator with 64 KiB segments that does not trim on reset.
            DefaultAllocator allocator = new DefaultAllocator(false, 65536);
            // Buffers 30 s minimum and 45 s maximum, starts after 1.5 s buffered and after 1.5 s
            // following a rebuffer, and keeps 5 s of back buffer retained from a keyframe.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator)
                    .setBackBuffer(5000, true).setBufferDurationsMs(
                            30000, 45000, 1500, 1500
                    ).createDefaultLoadControl();

            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(activity);
            trackSelector = new DefaultTrackSelector();
            // No DRM session manager is given; the shared bandwidth meter feeds track selection.
            player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl, null, bandwidthMeter);

            eventLogger = new EventLogger(trackSelector);

            player.addListener(eventLogger);
            player.addAnalyticsListener(eventLogger);

            // This adapter receives state changes and errors: onPlayerStateChanged hides the
            // spinner when ready and releases at the end, and onPlayerError walks the fallback
            // stages.
            player.addListener(this);
            videoView.setPlayer(player);
            // playEnable decides whether playback starts as soon as enough is buffered.
            player.setPlayWhenReady(playEnable);
            // A null or empty URL leaves the new player attached to the view but never prepared.
            if (url == null || url.length() == 0) {
                return;

            }

            // Logs the URL together with the current fallback stage.
            Log.d("url is===>",url +"urlType===>"+MediaUrlTypes.describe(lastPosition));

            Uri videoUri = Uri.parse(url);
            BaseMediaSource videoSource;
            // Util.inferContentType decides from the URL: a path ending in .m3u8 gives HLS, .mpd
            // gives DASH, and an unrecognized one gives TYPE_OTHER, played as a progressive file.
            int type = Util.inferContentType(videoUri);
            switch (type) {
                case C.TYPE_DASH:
                    videoSource = new DashMediaSource.Factory(createDataSourceFactory(false)).createMediaSource(videoUri);
                    break;
                case C.TYPE_HLS:
                    videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
                    break;
                case C.TYPE_SS:
                    videoSource = new SsMediaSource.Factory(createDataSourceFactory(false)).createMediaSource(videoUri);
                    break;
                case C.TYPE_OTHER:
                    videoSource = new ProgressiveMediaSource.Factory(createDataSourceFactory(false)).createMediaSource(videoUri);
                    break;
                default: {
                    throw new IllegalStateException("Unsupported type: " + type);
                }
            }
            // Prepared without resetting position or state.
            player.prepare(videoSource, false, false);
            // Artwork shown while no video frame is available.
            videoView.setDefaultArtwork(new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context)));
        }
    }

    /**
     * Reuses convertView or inflates layouts[0]; the single layout holds every bubble variant and
     * visibility picks one per row. Steps run in order: choose the variant into
     * currentInflatedLayout, collapse deleted rows and return early, set selection checkboxes and
     * layout transitions, bind the variant, then set whole-row handlers for selection mode.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = inflater.inflate(layouts[0], null);
        }
        // type 1 is a system message, subtype 17 an integration message
        if (getItem(position).type != 1) {
            // Messages whose sender equals Engage.felixId go right and others left; when
            // Engage.myUser is null every non-system message goes left.
            if (Engage.myUser != null && TextUtils.equals(getItem(position).sender, Engage.felixId)) {
                vi.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                vi.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
                vi.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                vi.findViewById(R.id.right_chat_bubble).setVisibility(View.VISIBLE);
                currentInflatedLayout = R.id.right_chat_bubble;
            } else {
                vi.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                vi.findViewById(R.id.left_chat_bubble).setVisibility(View.VISIBLE);
                vi.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
                vi.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                currentInflatedLayout = R.id.left_chat_bubble;
            }
        } else {
            // Subtype 17 uses the integration bubble; other system messages use the centered
            // system layout.
            if (getItem(position).subType == 17) {
                vi.findViewById(R.id.chat_bubble_integration).setVisibility(View.VISIBLE);
                vi.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                currentInflatedLayout = R.id.chat_bubble_integration;
            } else {
                vi.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.VISIBLE);
                vi.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                currentInflatedLayout = R.id.chat_system_msg_info_main;
            }
            vi.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
            vi.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
        }

        // Deleted messages stay in messageList but collapse to a gone 1-pixel row, so positions
        // and ids stay stable until setData rebuilds the list.
        if (getItem(position).isDeleted) {
            vi.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
            vi.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
            vi.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
            vi.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
            vi.findViewById(R.id.main_chat_bubble).setVisibility(View.GONE);
            vi.findViewById(R.id.main_chat_bubble).setPadding(0, 0, 0, 0);
            vi.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            vi.setVisibility(View.GONE);
            return vi;
        } else {
            // A recycled row may have been a collapsed deleted row, so visibility and wrap-content
            // height are restored.
            vi.setVisibility(View.VISIBLE);
            vi.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        vi.findViewById(R.id.main_chat_bubble).setVisibility(View.VISIBLE);
        if (currentInflatedLayout == R.id.left_chat_bubble) {
            vi.findViewById(R.id.main_chat_bubble).setPadding(0, 5, 0, 5);
        } else if (currentInflatedLayout == R.id.right_chat_bubble) {
            vi.findViewById(R.id.main_chat_bubble).setPadding(0, 2, 0, 2);
        }

        if (currentInflatedLayout == R.id.chat_bubble_integration) {
            vi.findViewById(R.id.main_chat_bubble).setPadding(0, 5, 0, 5);
        } else {
            vi.findViewById(R.id.main_chat_bubble).setPadding(0, 0, 0, 0);
        }
        ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
        ((ViewGroup) vi.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);

        // Captured final so the checkbox listener below refers to this row's message.
        final EngageMMessage rowMessage = getItem(position);
            // In selection mode a checkbox appears only for messages the current ack mode lets
            // this user select, mirroring toggleMessageSelection; all other rows hide both
            // checkboxes.
            if (selectionMode) {
                if (ackMode.equals("A") && (Engage.isAdmin
                        || (null != chat.creatorID && chat.creatorID.equals(Engage.felixId)))) {

                    if (rowMessage.ackStatus == 2 || rowMessage.ackStatus == 3 || rowMessage.ackStatus == 1) {
                        // A 300 ms appearing transition is attached only while the checkbox is
                        // still gone on a non-right row, so the checkbox animates in the first
                        // time and not on every rebind.
                        layoutTransition = new LayoutTransition();
                        layoutTransition.setDuration(LayoutTransition.APPEARING, 300);
                        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
                        if (currentInflatedLayout != R.id.right_chat_bubble &&
                                ((currentInflatedLayout == R.id.left_chat_bubble
                                        || currentInflatedLayout == R.id.chat_bubble_integration
                                        || currentInflatedLayout == R.id.chat_bubble_integration)
                                        && vi.findViewById(
                                        R.id.checkMostOuter).getVisibility()
                                        == View.GONE || (currentInflatedLayout == R.id.chat_system_msg_info_main && vi.findViewById(
                                R.id.chat_system_msg_info_main).findViewById(
                                R.id.system_check).getVisibility() == View.GONE))) {
                            ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(
                                    layoutTransition);
                            ((ViewGroup) vi.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(
                                    layoutTransition);
                        } else {
                            ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
                            ((ViewGroup) vi.findViewById(
                                    R.id.chat_system_msg_info_main)).setLayoutTransition(
                                    null);
                        }
                        // System messages other than integration ones use the checkbox inside the
                        // system layout; all other rows use checkMostOuter.
                        CheckBox newCheckBox;
                        if (rowMessage.type == 1 && (rowMessage.subType != 17)) {
                            newCheckBox = vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                    R.id.system_check);
                            newCheckBox.setVisibility(View.VISIBLE);
                            vi.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                            if (!selectedMessages.contains(rowMessage)) {
                                newCheckBox.setChecked(false);
                            } else {
                                newCheckBox.setChecked(true);
                            }
                        } else {
                            // Only one of the two checkboxes is visible per row.
                            newCheckBox = vi.findViewById(R.id.checkMostOuter);

                            vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                    R.id.system_check).setVisibility(View.GONE);
                            newCheckBox.setVisibility(View.VISIBLE);
                            if (!selectedMessages.contains(rowMessage)) {
                                newCheckBox.setChecked(false);
                            } else {
                                newCheckBox.setChecked(true);
                            }
                        }
                        // The listener below uses the captured rowMessage and does not read
                        // this tag.
                        newCheckBox.setTag(rowMessage.id);
                        newCheckBox.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (selectedMessages.contains(
                                        rowMessage)) {
                                    selectedMessages.remove(rowMessage);
                                } else {
                                    // Newly checked messages go to the front; then the host
                                    // receives the whole selection to update its action text.
                                    selectedMessages.add(0, rowMessage);
                                }
                                ((MessageListActivity) context).showText4ActionMember(selectedMessages);
                                notifyDataSetChanged();
                            }

                        });
                    } else {
                        vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                R.id.system_check).setVisibility(View.GONE);
                        vi.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                    }
                } else if (ackMode.equals("U")) {
                    // Mode U: messages with ackStatus 1, 2 or 3 qualify when the chat is a group
                    // and the user is admin or creator, or when the user sent them.
                    if (rowMessage.ackStatus == 2 || rowMessage.ackStatus == 3 || rowMessage.ackStatus == 1) {
                        if ((chat.isGroup
                                && (Engage.isAdmin
                                || (null != chat.creatorID && chat.creatorID.equals(Engage.felixId))))
                                || (rowMessage.sender.equals(
                                Engage.felixId) || (rowMessage.sender.equals(Engage.felixId)))) {

                            layoutTransition = new LayoutTransition();
                            layoutTransition.setDuration(LayoutTransition.APPEARING, 300);
                            layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
                            if (currentInflatedLayout != R.id.right_chat_bubble &&
                                    ((currentInflatedLayout == R.id.left_chat_bubble
                                            || currentInflatedLayout == R.id.chat_bubble_integration)
                                            && vi.findViewById(R.id.checkMostOuter).getVisibility()
                                            == View.GONE || (currentInflatedLayout == R.id.chat_system_msg_info_main
                                            && vi.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility()
                                            == View.GONE))) {
                                ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(
                                        layoutTransition);
                                ((ViewGroup) vi.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(
                                        layoutTransition);
                            } else {
                                ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
                                ((ViewGroup) vi.findViewById(
                                        R.id.chat_system_msg_info_main)).setLayoutTransition(
                                        null);
                            }
                            CheckBox newCheckBox;
                            if (rowMessage.type == 1
                                    && (rowMessage.subType != 17)) {
                                newCheckBox = vi.findViewById(
                                        R.id.chat_system_msg_info_main).findViewById(
                                        R.id.system_check);

                                newCheckBox.setVisibility(View.VISIBLE);
                                vi.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);

                                if (!selectedMessages.contains(rowMessage)) {
                                    newCheckBox.setChecked(false);
                                } else {
                                    newCheckBox.setChecked(true);
                                }
                            } else {
                                newCheckBox = vi.findViewById(R.id.checkMostOuter);

                                vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                        R.id.system_check).setVisibility(View.GONE);
                                newCheckBox.setVisibility(View.VISIBLE);
                                if (!selectedMessages.contains(rowMessage)) {
                                    newCheckBox.setChecked(false);
                                } else {
                                    newCheckBox.setChecked(true);
                                }
                            }
                            // This listener reads the message from the tag, so the tag must be the
                            // message object.
                            newCheckBox.setTag(rowMessage);

                            newCheckBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EngageMMessage message = (EngageMMessage) v.getTag();
                                    if (selectedMessages.contains(message)) {
                                        selectedMessages.remove(message);
                                    } else {
                                        selectedMessages.add(0, message);
                                    }
                                    ((MessageListActivity) context).showText4ActionMember(selectedMessages);
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                    R.id.system_check).setVisibility(View.GONE);
                            vi.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                        }
                    } else {
                        vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                R.id.system_check).setVisibility(View.GONE);
                        vi.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                    }
                } else {
                    CheckBox checkBoxSystem = vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                            R.id.system_check);
                    checkBoxSystem.setVisibility(View.GONE);

                    CheckBox checkbox = vi.findViewById(R.id.checkMostOuter);
                    checkbox.setVisibility(View.GONE);
                }
            }
            else {
                // Leaving selection mode: a 300 ms disappearing transition is prepared for rows
                // whose checkbox is still visible.
                layoutTransition = new LayoutTransition();
                layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 300);
                layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

                if (currentInflatedLayout != R.id.right_chat_bubble &&
                        ((currentInflatedLayout == R.id.left_chat_bubble || currentInflatedLayout == R.id.chat_bubble_integration
                                || currentInflatedLayout == R.id.chat_bubble_integration) && vi.findViewById(
                                R.id.checkMostOuter).getVisibility() == View.VISIBLE
                        || (currentInflatedLayout == R.id.chat_system_msg_info_main && vi.findViewById(
                        R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility()
                        == View.VISIBLE))) {
                    ((ViewGroup) vi.findViewById(
                            R.id.main_chat_bubble)).setLayoutTransition(layoutTransition);
                    ((ViewGroup) vi.findViewById(
                            R.id.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
                } else {
                    ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
                    ((ViewGroup) vi.findViewById(
                            R.id.chat_system_msg_info_main)).setLayoutTransition(null);
                }
                CheckBox checkBoxSystem = vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                        R.id.system_check);
                checkBoxSystem.setVisibility(View.GONE);

                CheckBox checkbox = vi.findViewById(R.id.checkMostOuter);
                checkbox.setVisibility(View.GONE);

                ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
                ((ViewGroup) vi.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);

                listView.setLayoutTransition(null);
                // While a transition runs the view caches its drawing; when one ends on
                // main_chat_bubble the transition is removed from that container so later rebinds
                // do not animate.
                layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {

                    @Override
                    public void startTransition(LayoutTransition transition,
                                                ViewGroup container, View view,
                                                int transitionType) {
                        view.setDrawingCacheEnabled(true);
                    }

                    @Override
                    public void endTransition(LayoutTransition transition,
                                              ViewGroup container, View view,
                                              int transitionType) {
                        // Only the main bubble container drops its transition.
                        if (container.getId() == R.id.main_chat_bubble) {
                            container.setLayoutTransition(null);
                        }
                    }

                });
            }

        // View of the chosen variant inside the row.
        final View inflatedLayout = vi.findViewById(currentInflatedLayout);
        final int layoutID = currentInflatedLayout;

        // The user's own messages resolve to Engage.myUser, others to the colleague cache; a
        // message without sender leaves the sender null.
        EngageUser currentSender = null;
        if (rowMessage.sender != null) {
            if (rowMessage.sender.equals(Engage.felixId)) {
                currentSender = Engage.myUser;
            } else {
                currentSender = MAColleaguesCache.getInstance().getColleague(rowMessage.sender);
            }
        }
        if (layoutID == R.id.left_chat_bubble) {
            // The tag on the inner layout is what selection clicks and the context menu read back.
            inflatedLayout.findViewById(R.id.left_bubble_inner_layout).setTag(rowMessage);
            ((Activity) context).registerForContextMenu(inflatedLayout.findViewById(R.id.left_bubble_inner_layout));

            SimpleDraweeView iconProfile = inflatedLayout.findViewById(R.id.profile_image);
            iconProfile.setVisibility(View.VISIBLE);
            Uri uri;
            // Default photos and missing URLs give Uri.EMPTY, so only the initials placeholder
            // shows; spaces in URLs become %20 before parsing.
            if (currentSender != null) {
                iconProfile.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, currentSender));
                if (currentSender.hasDefaultPhoto) {
                    uri = Uri.EMPTY;
                } else if (currentSender.imageUrl != null) {
                    String imagePath = currentSender.imageUrl.replaceAll(" ", "%20");
                    uri = Uri.parse(imagePath);
                } else {
                    uri = Uri.EMPTY;
                }
            } else {
                // Unknown senders are added to the colleague cache from the message's own id and
                // name, so later rows find them; the message's image URL is rewritten with spaces
                // encoded.
                EngageUser tempUser = new EngageUser(rowMessage.sender, rowMessage.fromUserName);
                MAColleaguesCache.getInstance().addColleaguetoMaster(tempUser);
                iconProfile.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, tempUser));
                if (rowMessage.senderImageUrl != null && !Utility.isDefaultPhoto(rowMessage.senderImageUrl)) {
                    rowMessage.senderImageUrl = rowMessage.senderImageUrl.replaceAll(" ", "%20");
                    uri = Uri.parse(rowMessage.senderImageUrl);
                } else {
                    uri = Uri.EMPTY;
                }
            }
            // Fresco shows the placeholder for an empty URI.
            iconProfile.setImageURI(uri);
            // Row position travels as the last argument into bindMessageView and the countdown.
            bindMessageBubble(inflatedLayout, rowMessage, currentSender, layoutID, position);
            // Must follow bindMessageBubble because it reads txt_bottom from attachMentViewLayout
            // set there.
            bindAckStatus(rowMessage, inflatedLayout, position, layoutID);
        } else if (layoutID == R.id.right_chat_bubble) {
            inflatedLayout.findViewById(R.id.right_bubble_main_layout).setTag(rowMessage);
            ((Activity) context).registerForContextMenu(inflatedLayout.findViewById(R.id.right_bubble_main_layout));

            bindMessageBubble(inflatedLayout, rowMessage, currentSender, layoutID, position);

            bindAckStatus(rowMessage, inflatedLayout, position, layoutID);

        } else if (layoutID == R.id.chat_bubble_integration) {
            // Integration bubble: HTML text, time, sender name and an external avatar.
            inflatedLayout.findViewById(R.id.chat_bubble_integration).setTag(rowMessage);
            ((Activity) context).registerForContextMenu(inflatedLayout.findViewById(R.id.chat_bubble_integration));

            // Literal backslash-n sequences become <br> before HTML parsing, so "a\nb" as typed
            // characters renders on two lines.
            String messageString = rowMessage.toString();
            messageString = messageString.replace("\\n", "<br>");
            ((TextView) inflatedLayout.findViewById(R.id.msg_txt)).setText(Html.fromHtml(messageString));
            setTimeText(inflatedLayout, rowMessage.dateTime);

                setSenderName(inflatedLayout, rowMessage);
                SimpleDraweeView iconProfile = inflatedLayout.findViewById(
                        R.id.profile_image);
                // Photo shape setting 2 makes the avatar round when the hierarchy already has
                // rounding params.
                if (Utility.getPhotoShape(context) == 2) {
                    RoundingParams roundingParams = iconProfile.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        iconProfile.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                iconProfile.setVisibility(View.VISIBLE);
                BitmapDrawable systemPlaceHolderDrawable = new BitmapDrawable(context.getResources(), Cache.getSystemPlaceHolder(context));

                Uri uri;
                // An external URL gives the avatar, with the system placeholder until it loads;
                // otherwise only the placeholder shows.
                if (rowMessage.integrationMessage != null && rowMessage.integrationMessage.externalUrl != null
                        && rowMessage.integrationMessage.externalUrl.length() != 0) {
                    rowMessage.integrationMessage.externalUrl = rowMessage.integrationMessage.externalUrl.replaceAll(" ", "%20");
                    iconProfile.getHierarchy().setPlaceholderImage(systemPlaceHolderDrawable);
                    uri = Uri.parse(rowMessage.integrationMessage.externalUrl);

                } else {
                    iconProfile.getHierarchy().setPlaceholderImage(systemPlaceHolderDrawable);
                    uri = Uri.EMPTY;
                }

                iconProfile.setImageURI(uri);
                // With an integration URL the bubble shows an arrow, and taps outside selection
                // mode only show a toast.
                if (rowMessage.integrationMessage != null && rowMessage.integrationMessage.integrationUrl != null
                        && rowMessage.integrationMessage.integrationUrl.length() != 0) {
                    inflatedLayout.findViewById(R.id.arrow_img).setVisibility(View.VISIBLE);
                    inflatedLayout.findViewById(R.id.integration_bubble_inner_layout).setTag(rowMessage);
                    inflatedLayout.findViewById(R.id.integration_bubble_inner_layout).setOnClickListener(v -> {
                        if (!selectionMode) {
                            Utility.showToast(context.getString(R.string.err_all_specific_defaultbrowser), Toast.LENGTH_SHORT);
                        }

                    });
                    inflatedLayout.findViewById(R.id.msg_txt).setTag(rowMessage);

                    inflatedLayout.findViewById(R.id.msg_txt).setOnClickListener(v -> {
                        if (!selectionMode) {
                            Utility.showToast(context.getString(R.string.err_all_specific_defaultbrowser), Toast.LENGTH_SHORT);
                        }
                    });

                    // Long click on the message text of an integration bubble
                    inflatedLayout.findViewById(R.id.msg_txt).setOnLongClickListener(view -> {
                        if (selectionMode)
                            view.setOnClickListener(null);
                        else
                            view.setOnLongClickListener(null);

                        return false;
                    });

                    // These long-click and touch listeners return false so the event continues;
                    // the first time one fires it removes the view's click listener in selection
                    // mode or its long-click listener otherwise.
                    inflatedLayout.findViewById(R.id.msg_txt).setOnTouchListener((v, event) -> {
                        if (selectionMode)
                            v.setOnClickListener(null);
                        else
                            v.setOnLongClickListener(null);

                        return false;
                    });

                    // Long click on the rest of an integration bubble
                    inflatedLayout.findViewById(R.id.integration_bubble_inner_layout).setOnLongClickListener(v -> {
                        if (selectionMode)
                            v.setOnClickListener(null);
                        else
                            v.setOnLongClickListener(null);
                        return false;
                    });

                    inflatedLayout.findViewById(R.id.integration_bubble_inner_layout).setOnTouchListener((v, event) -> {
                        if (selectionMode)
                            v.setOnClickListener(null);
                        else
                            v.setOnLongClickListener(null);

                        return false;
                    });


                } else {
                    // Without an integration URL the arrow is hidden.
                    inflatedLayout.findViewById(R.id.arrow_img).setVisibility(View.GONE);
                    inflatedLayout.setOnClickListener(null);
                }

        } else if (layoutID == R.id.chat_system_msg_info_main) {
            // System message: HTML text with backslash-n turned into line breaks, plus time.
            inflatedLayout.findViewById(R.id.chat_system_msg_info_main).setTag(rowMessage);
            ((Activity) context).registerForContextMenu(inflatedLayout.findViewById(R.id.chat_system_msg_info_main));

            String msg_txt = rowMessage.toString();
            msg_txt = msg_txt.replace("\\n", "<br>");
            ((TextView) inflatedLayout.findViewById(R.id.system_msg_txt)).setText(Html.fromHtml(msg_txt));
            setTimeText(inflatedLayout, rowMessage.dateTime);

            // In selection mode, a long press on a message the user may select under the ack mode
            // removes this long-click listener; it always returns false so the press continues.
            inflatedLayout.findViewById(R.id.chat_system_msg_info_main).setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (selectionMode) {
                        EngageMMessage message = (EngageMMessage) v.getTag();
                        if (ackMode.equals("A") && (Engage.isAdmin || (chat != null && null != chat.creatorID && chat.creatorID.equals(
                                Engage.felixId)))) {
                            v.setOnLongClickListener(null);
                        }
                        else if (ackMode.equals("U") && (!chat.isGroup || (message.sender.equals(Engage.felixId)))) {
                            v.setOnLongClickListener(null);
                        }
                    }
                    return false;
                }
            });

            // Same rule for the touch listener, which removes itself on the first touch that
            // qualifies.
            inflatedLayout.findViewById(R.id.chat_system_msg_info_main).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (selectionMode) {
                        EngageMMessage message = (EngageMMessage) v.getTag();
                        if (ackMode.equals("A") && (Engage.isAdmin
                                || (chat != null && null != chat.creatorID && chat.creatorID.equals(Engage.felixId)))) {
                            v.setOnTouchListener(null);
                        } else if (ackMode.equals("U")
                                && (!chat.isGroup || (message.sender.equals(Engage.felixId)))) {
                            v.setOnTouchListener(null);
                        }
                    }
                    return false;
                }
            });

            // Outside selection mode, tapping a system message with files opens the first file,
            // but only when Utility.isSpaceFileExists finds it.
            inflatedLayout.findViewById(R.id.chat_system_msg_info_main).setOnClickListener(v -> {
                if (!selectionMode && rowMessage.fileIdList.size() > 0
                        && Utility.isSpaceFileExists(rowMessage.fileIdList.get(0).fileId,
                        rowMessage.fileIdList.get(0).extType)) {
                    Utility.openMediaPlayer(rowMessage.fileIdList.get(0).extType, rowMessage.fileIdList.get(0).fileId,
                            rowMessage.fileIdList.get(0).fileName, ((BaseActivity) context),
                            rowMessage.fileIdList.get(0).contentType);
                }

            });
        }

        // Same message as rowMessage, tagged on the row for the selection click.
        final EngageMMessage messageForTag = getItem(position);

        // Outside selection mode the row and the right bubble lose handlers a recycled view may
        // still carry.
        if (!selectionMode) {
            vi.setOnClickListener(null);
            vi.setClickable(false);
            vi.findViewById(R.id.right_bubble_main_layout).setOnClickListener(
                    null);
            vi.findViewById(R.id.right_bubble_main_layout).setOnTouchListener(
                        null);
                vi.findViewById(R.id.right_bubble_main_layout).setOnLongClickListener(
                        null);

        } else {
            // A tap anywhere on the row sets the matching checkbox from the current selection and
            // calls performClick, which runs that checkbox's listener to toggle selectedMessages
            // and rebind.
            vi.setTag(messageForTag);
            vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EngageMMessage message = (EngageMMessage) v.getTag();
                        CheckBox checkBox = null;
                        if (message.type == 1 && (message.subType != 17))
                            checkBox = v.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                    R.id.system_check);
                        else
                            checkBox = v.findViewById(R.id.checkMostOuter);
                        if (selectedMessages.contains(message)) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }
                        checkBox.performClick();
                    }
                });

            // Right bubbles toggle selection themselves, since their checkbox layout differs from
            // left rows.
            if (layoutID == R.id.right_chat_bubble) {
                vi.findViewById(R.id.right_bubble_main_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EngageMMessage message = (EngageMMessage) v.getTag();
                                if (selectedMessages.contains(message)) {
                                    selectedMessages.remove(message);
                                } else {
                                    selectedMessages.add(0, message);
                                }
                                ((MessageListActivity) context).showText4ActionMember(selectedMessages);
                                notifyDataSetChanged();
                            }
                        });

                // A long press returns true in selection mode, consuming it.
                vi.findViewById(R.id.right_bubble_main_layout).setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                // Keeps the context menu closed while selecting
                                return selectionMode;
                            }
                        });

                vi.findViewById(R.id.right_bubble_main_layout).setOnTouchListener(
                        new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // A canceled gesture clears the pressed state so the bubble does
                                // not stay highlighted.
                                if (selectionMode && event.getAction() == MotionEvent.ACTION_CANCEL) {
                                    v.setPressed(false);
                                }
                                return false;
                            }
                        });
            }

        }

        return vi;

    }

    /**
     * Percent of currentView on screen from its local visible rect. Cut at the top: (height minus
     * top) times 100 over height; cut at the bottom: bottom times 100 over height; any other case
     * returns 100. With height 400 and visible top 100, (400 − 100) × 100 / 400 = 75. Integer
     * division rounds down, and currentView must be set.
     */
    public int getVisibilityPercents() {

        visibleRect = new Rect();
        currentView.getLocalVisibleRect(visibleRect);
        int height = currentView.getHeight();
        int visibleViewArea = 0;

        // A positive top means the upper part is hidden.
        if(visibleRect.top>0){
            visibleViewArea = height - visibleRect.top;
        }else if(visibleRect.bottom>0 && visibleRect.bottom<height){
            visibleViewArea = visibleRect.bottom;
        }else{
            return 100;
        }

        return (visibleViewArea*100/height);
    }
    /**
     * Retries a failed video through the stages tracked in lastPosition, so each error advances
     * exactly one stage.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        if (lastPosition == 2) {  // for M3U8
            lastPosition = 3;

            if (player != null) {
                player.release();
                player = null;
            }

            // Stage 3 rebuilds the player for the same message with its videoUrl; updateProgress
            // true forces the rebuild.
            if (currentMessage != null && currentMessage.mfile!= null && currentMessage.mfile.videoUrl!= null && currentView != null) {
                final SimpleExoPlayerView mPlayerView = (SimpleExoPlayerView) currentView.findViewById(R.ViewIds.player_view);

                preparePlayer(mPlayerView, currentMessage.mfile.videoUrl, currentMessage, true, currentView, true);
            } else {
                currentMessage.isPlaying = 0;
                notifyDataSetChanged();
            }

            Log.e(TAG, "onPlayerError: M3U8 fail to play ");

        } else if (lastPosition == 3) {  //for mobile URL
            // Stage 4 asks the server to resolve the mobile URL; gotResponse prepares the player
            // with the returned address.
            lastPosition = 4;

            if (currentMessage != null ) {

                String mobileUrl =  currentMessage.mfile.videoMobileURL;

                if (mobileUrl != null && !mobileUrl.isEmpty()) {
                    CommunicationManager communicationManager = new CommunicationManager();
                    communicationManager.sendRequestForRedirection(currentMessage.mfile.name, currentMessage.mfile.contentType , mobileUrl, this);
                }
            }else{
                notifyDataSetChanged();
            }

        } else {

            // Every other stage gives up: a toast, release of the player, which resets isPlaying,
            // and a rebind that shows the preview again.
            MAToast.makeText(context, "Sorry, this video cannot be played", Toast.LENGTH_LONG);
            releasePlayer();
            notifyDataSetChanged();

            Log.e(TAG, "onPlayerError: fail in all case ");
        }
    }
    /**
     * For a message not yet acked, shows a dialog to type initials next to the sender's name and
     * photo; InitialsTextWatcher receives the typed text. An already acked message gets no dialog.
     */
    protected void showEnterInitailsDialog(View currentView, EngageMMessage msg){

        // Only messages still waiting for the user's ack.
        if(!msg.haveIAcked){

            // Enter Initials dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.enter_initials_view_dialog_layout);
            dialog.setCanceledOnTouchOutside(true);

           final EditText editInitial = (EditText)dialog.findViewById(R.ViewIds.add_initials_view);
            editInitial.setHint(R.string.str_enter_initials);

            // Filters run in order: drop non-letters, upper-case, cap at two characters. Typing
            // "a1" keeps "a", becomes "A" and passes the length cap.
            InputFilter filterArray[] = new InputFilter[]{
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) { // keeps letters only
                            StringBuilder builder = new StringBuilder(end - start);
                            boolean isAlphabat = true;
                            for (int i = start; i < end; i++) {
                                char c = source.charAt(i);
                                if (Character.isLetter(c))
                                    builder.append(c);
                                else{
                                    isAlphabat = false;
                                }
                            }

                            // Returning null accepts the input unchanged when every character is a
                            // letter.
                            if (isAlphabat)
                                return null;

                            // Spans of styled input are copied onto the filtered text.
                            if (source instanceof Spanned) {
                                SpannableString sp = new SpannableString(builder);
                                TextUtils.copySpansFrom(
                                        (Spanned) source, start, builder.length(),
                                        null, sp, 0);
                                return sp;
                            }
                            else
                            {
                                return builder;
                            }
                        }
                    },new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)
            };
            editInitial.setFilters(filterArray);

            TextView senderNameTxt = (TextView) dialog.findViewById(R.ViewIds.sender_name_txt);

            // Sender color comes from the conversation cache's color table, with blue_about as
            // default.
            int color = context.getResources().getColor(R.color.blue_about);
            MAConversationCache.getInstance();
            if(MAConversationCache.colorTable.containsKey(msg.sender)){
                MAConversationCache.getInstance();
                color = MAConversationCache.colorTable.get(msg.sender);
            }
            senderNameTxt.setTextColor(color);
            String userName = "";
            if(msg.sender != null && msg.sender.equals(Engage.felixId)){
                userName = context.getString(R.string.you_txt);
                senderNameTxt.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
            }
            else {
                userName = msg.fromUserName;
                // First word of the sender's name, so "First Last" shows "First"; an empty name
                // shows the platform's unknown-name string.
                if (userName.length() > 0) {
                    int pos = userName.indexOf(" ");
                    if (pos != -1) {
                        userName = userName.substring(0, pos);
                    }
                } else {
                    userName = context.getResources().getString(android.R.string.unknownName);
                }
            }
            senderNameTxt.setText(userName);

            // set the profile photo
            EngageUser colleague = null;


            // Own messages use Engage.myUser; others come from the colleague cache.
            if(msg.sender!=null) {
                if (msg.sender.equals(Engage.felixId)) {
                    colleague = Engage.myUser;
                } else {
                    MAColleaguesCache.getInstance();
                    colleague = MAColleaguesCache.getColleague(msg.sender);
                }
            }

            SimpleDraweeView draweeView = (SimpleDraweeView) dialog.findViewById(R.ViewIds.profile_image);
            draweeView.setVisibility(View.VISIBLE);
            Uri uri;

            // Same avatar rules as in getView: default photos and missing URLs show only the
            // placeholder.
            if (colleague != null) {
                draweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague));
                if(colleague.hasDefaultPhoto)
                    uri = Uri.EMPTY;
                else if(colleague.imageUrl == null)
                    uri = Uri.EMPTY;
                else {
                    uri = Uri.parse(colleague.imageUrl.replaceAll(" ", "%20"));
                }
            }else {
                // Unknown senders are added to the colleague cache, with the message's image URL
                // stored on them.
                colleague = new EngageUser(msg.sender, msg.fromUserName);
                MAColleaguesCache.getInstance();
                MAColleaguesCache.addColleaguetoMaster(colleague);
                    draweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague));
                    String url = msg.senderImageUrl;
                    if (url == null)
                        uri = Uri.EMPTY;
                    else {
                        colleague.imageUrl = url;
                        if(Utility.isDefaultPhoto(url))
                            uri = Uri.EMPTY;
                        else{
                            msg.senderImageUrl = msg.senderImageUrl.replaceAll(" ", "%20");
                            uri = Uri.parse(msg.senderImageUrl);
                        }

                    }
            }
            draweeView.setImageURI(uri);

            // Transparent window background so only the dialog layout's own shape shows.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();

            // Forces the soft keyboard open when the field gains focus.
            editInitial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }

            });

            // The watcher gets the row and message so it can act once initials are entered.
            editInitial.addTextChangedListener(new InitialsTextWatcher(this, editInitial, currentView, msg, dialog));
        }

    }
    /**
     * Shorter constructor: sets the core references only. Download paths, size limits,
     * selectedMessages, ackMode and the MediaPlayer are set by the longer constructor.
     */
    public MessageListAdapter(ListView listView, Context context, MConversation chat, int frameId[],  View.OnClickListener clickListener , Activity activity, Handler handler){

        this.chat = chat;

        // Copies the conversation's messages; later additions need setData.
        messageList.addAll(chat.convers);
        this.context = context;
        layouts = frameId;
        this.listView = listView;
        this.clickListener = clickListener;
        this.activity = activity;
        this.handler = handler;

        this.fileDownloadListener = this;
        this.fileUploadListener = this;

       // The host activity must implement ICacheModifiedListener.
       this.cacheListener = (ICacheModifiedListener) activity;

        inflater = LayoutInflater.from(context);
        // Clears the host's list of document ids whose thumbnail URL was already requested, so
        // this adapter requests them again as rows bind.
        if(this.activity != null)
            ((MAComposeScreen) this.activity).videoAttchmentsList.clear();
        // Image callbacks reach this adapter through a soft reference.
        notifierRef = new SoftReference<ImageAvailableNotifier>(this);
        ackRequestedMap = new HashMap();
    }
    /**
     * Full constructor used for a conversation screen with a typing indicator.
     */
    public MessageListAdapter(ListView listView, Context context, MConversation chat , int frameId[], View.OnClickListener clickListener , Activity activity, Handler handler, TypingIndicatorHandler typingHandler ){
        this.chat = chat;
        messageList.addAll(chat.convers);
        this.context = context;
        layouts = frameId;
        this.listView = listView;
        this.clickListener = clickListener;
        this.activity = activity;
        this.handler = handler;

        this.fileDownloadListener = this;
        this.fileUploadListener = this;

        this.cacheListener = (ICacheModifiedListener) activity;

        inflater = LayoutInflater.from(context);
        // Temp and final download folders under the app's files directory.
        sdcard_docs_temp_path =  StringResUtil.appendResourceString(context, R.string.sdcard_docs_temp_path, new StringBuilder().append(context.getFilesDir()));
        sdcard_docs_downloaded_path = StringResUtil.appendResourceString(context, R.string.sdcard_docs_downloaded_path, new StringBuilder().append(context.getFilesDir()));
        // Sizes read from dimension resources in pixels.
        ATTACHMENT_IMAGE_MAX_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
        ATTACHMENT_IMAGE_MIN_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_min_width);
        PROGRESS_MAX_WIDTH = context.getResources().getDimension(R.dimen.progressbar_max_width);
        PROGRESS_MIN_WIDTH = context.getResources().getDimension(R.dimen.progressbar_min_width);
        this.typingHandler = typingHandler;

        if(this.activity != null)
            ((MAComposeScreen) this.activity).videoAttchmentsList.clear();
        notifierRef = new SoftReference<ImageAvailableNotifier>(this);
        ackRequestedMap = new HashMap();

        // Selection starts empty.
        selectedMessages =  new ArrayList<>();

        // Reads the ack mode for this chat type; needs chat assigned above.
        updateSettings();
        // A MediaPlayer exists from the start, although startAudioPlayback creates a fresh one
        // each time.
        mediaPlayer = new MediaPlayer();
    }
    /** START COUNTDOWN**/
    private void startCountdown(TextView mTextField, EngageMMessage msg,
                                View vi, int position) {
        // Starts a delete countdown for msg using the TextView's tag to hold the running
        // MessageCountdownTimer. Without a tag a timer starts from msg.countDownTime. A tag
        // holding a timer for the same message id is left running. A tag for another message, from
        // a recycled row, stops that timer and starts one for msg.
        Log.d("", "Countdown: mTextField.getTag() " + mTextField.getTag());
        CountDownTimer cdt = null;
        if (mTextField.getTag() == null) {
            Log.d("", "Countdown: msg.countDownTime " + msg.countDownTime);
            cdt = new MessageCountdownTimer(
                    msg.countDownTime, 1000, mTextField, msg, vi, position);
        } else {
            MessageCountdownTimer c = (MessageCountdownTimer) mTextField
                    .getTag();
            DebugLogger.d(new StringBuilder("else Countdown: cdt.messageDeleteType.id ")
                    .append(((MModel) c.message).id).append(" msg.id "), msg.id, "");
            EngageMMessage runningMessage = c.message;
            // Same message: the running timer keeps going.
            if (Objects.equals(runningMessage.id, msg.id)) {
                return;
            }

            // The old message records when its timer stopped, so its remaining time can be reduced
            // by the elapsed time when its row is bound again.
            runningMessage.countDownStoppedAt = System
                    .currentTimeMillis();
            c.cancel();
            Log.d("", "else Countdown: msg.countDownStoppedAt "
                    + msg.countDownStoppedAt);
            // When msg was stopped earlier, the time since then is subtracted: 30000 ms left and
            // stopped 12000 ms ago gives 18000 ms.
            if (msg.countDownStoppedAt > 0) {
                Log.d("", "else Countdown: System.currentTimeMillis() "
                        + System.currentTimeMillis());
                long countdownTime = msg.countDownTime
                        - (System.currentTimeMillis() - msg.countDownStoppedAt);
                // Time already ran out while off screen: hide the message at once, detach the tag,
                // and remove its downloaded file and database row.
                if (countdownTime <= 0) {
                    Log.d("", "else Countdown: delete ");
                    SQLiteDatabase db = null;
                    mTextField.setTag(null);
                    msg.countDownTime = 0;
                    msg.isDeleted = true;
                    notifyDataSetChanged();

                    // Errors while deleting the local file, including a message without a file,
                    // are ignored.
                    try {
                        File file = FileUtility.getFile(context, sdcard_docs_downloaded_path, msg.mfile.name);
                        if (file.exists()) {
                            file.delete();
                        }
                    }catch (Exception e){}


                    // Delete the message from the DB also...
                    try {
                        // The message record is removed from the local database; the connection is
                        // closed in finally.
                        DBManager manager = new DBManager(context);
                        db = manager.getWritableDatabase();

                        MAMessagesTable.deleteRecord(db, msg.conv.id, msg.id);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (db != null)
                            db.close();
                    }
                    return;
                }
                // The reduced remaining time becomes the new start value.
                msg.countDownTime = countdownTime;
                cdt = new MessageCountdownTimer(msg.countDownTime, 1000,
                        mTextField, msg, vi, position);
            } else {
                cdt = new MessageCountdownTimer(
                        msg.countDownTime, 1000, mTextField, msg, vi, position);
            }
        }
        // One-second ticks update the label.
        cdt.start();
    }

    /**
     * Fills the attachment part of a bubble. countView is the whole bubble, used for the sender
     * name and countdown; v is the attachment sub-layout; viewID the bubble side; position the
     * row. When the file's upload started, failed or was canceled (fileUploadStatus at least 1 and
     * not 2), it shows the local preview with upload progress or retry and returns. Otherwise it
     * picks the preview by content type (video, audio, other files, images), then sets download
     * progress and tap behavior from fileDownloadStatus.
     */
    private void bindMessageView(final EngageMMessage msg, View countView, EngageUser sender, final View v, int viewID, final int position) {
        final MFile mfile;
        ImageView messgaeAckView = null;
        setTimeText(v, msg.dateTime);
        final TextView msgTv = v.findViewById(R.id.msg_txt);
        if (viewID == R.id.left_chat_bubble) {
            setSenderName(countView, msg);
        } else if (viewID == R.id.right_chat_bubble) {
            messgaeAckView = v.findViewById(R.id.acknowledge);
        }
        CustomImageView previewImage = v.findViewById(R.id.attachment_preview);
        mfile = msg.mfile;
        if (mfile != null) {
            int fileUploadStatus = mfile.fileUploadStatus;

            Log.d(TAG, "message: " + msg + " , message ackStatus: " + msg.ackStatus + ", fileUploadStatus: " + fileUploadStatus);
        }
        // Placeholder drawable built once and reused for every row.
        if (attachmentPlaceHolder == null) {
            attachmentPlaceHolder = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
        }
        String documentURL = "";
        if (mfile != null) {
            int fileUploadStatus = mfile.fileUploadStatus;

            // fileUploadStatus 2 is a finished upload; 1 is set when an upload starts, 3 on
            // failure and 4 on cancel.
            if (fileUploadStatus >= 1 && fileUploadStatus != 2) { // attachment whose upload has not succeeded
                if ((mfile != null) && (mfile.contentType).startsWith("video")) {
                    v.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                }
                if ((mfile != null) && (mfile.contentType).startsWith("video")) {
                    v.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                }

                // Type 2 shows its text, type 16 hides the text view, and any other type shows the
                // file name.
                if (msg.type == 2) {
                    bindMessageText(msg, msgTv);

                } else if (msg.type == 16) {
                    msgTv.setText("");
                    msgTv.setVisibility(View.GONE);
                } else {
                    msgTv.setText(Utility.decodeTags(msg.mfile.name));
                    msgTv.setVisibility(View.VISIBLE);
                }

                setFileInfo(msg, v);
                Drawable image = null;
                if (msg.mfile != null) {
                    image = msg.mfile.previewImage;
                    // For previews outside file bubbles, the local document is decoded with
                    // rotation, scaled to the max chat image width in both directions and cached
                    // on the file, so later binds skip the decode.
                    if (msg.bubbleUIFileType != 2) {
                        ArrayList<Bitmap> bitMapList = FileUtility.getRotatedBitamp(msg.mfile.documentUrl);
                        if (bitMapList != null && bitMapList.size() > 0) {

                            BitmapDrawable bitmapDrwble = new BitmapDrawable(context.getResources(), bitMapList.get(0));
                            Bitmap bitmap = bitmapDrwble.getBitmap();
                            bitmap = FileUtility.createScaledBitmap(bitmap, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));

                            image = new BitmapDrawable(context.getResources(), bitmap);
                            msg.mfile.previewImage = image;
                        }
                    }
                }

                previewImage.setTag(msg);

                if (image != null) {
                    previewImage.setImageDrawable(image);
                    previewImage.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                    // File bubbles show the type icon with 20 dp left padding and hide audio
                    // controls.
                    if (msg.bubbleUIFileType == 2) {
                        previewImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        previewImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        previewImage.setImageDrawable(msg.mfile.previewImage);
                        previewImage.setPadding(UiUtility.dpToPx(context, 20), 0, 10, 0);
                        v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                        v.findViewById(R.id.waveView).setVisibility(View.GONE);
                        previewImage.clearColorFilter();
                    } else {
                        previewImage.setPadding(0, 0, 0, 0);
                    }
                } else {
                    previewImage.setPadding(0, 0, 0, 0);

                    // audio attachments
                    if (msg.mfile != null) {
                        String mfileCtypeString = msg.mfile.contentType;
                        if (mfileCtypeString != null && mfileCtypeString.contains("audio")) {
                            previewImage.setImageResource(R.drawable.small_wave);
                            if (viewID == R.id.right_chat_bubble) {
                                previewImage.clearColorFilter();
                            } else {
                                previewImage.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
                            }
                            previewImage.setVisibility(View.VISIBLE);
                            // Delete-after-read audio gets a 220 dp wave, other audio 180 dp;
                            // height is 60 dp either way.
                            if (msg.messageAckType == 3) {
                                v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220);
                                previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 220);
                            } else {
                                v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 180);
                                previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
                            }
                            previewImage.getLayoutParams().height = UiUtility.dpToPx(context, 60);
                            v.findViewById(R.id.waveView).setVisibility(View.GONE);
                            v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                            v.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
                        }
                    }
                }
                previewImage.setOnClickListener(null);
                if (msg.bubbleUIFileType == 2) {
                    v.findViewById(R.id.inner_layout).setOnClickListener(null);
                }
                documentURL = msg.mfile.documentUrl;
                LinearLayout pb = v.findViewById(R.id.attachment_progress);
                LinearLayout ackLayout = v.findViewById(R.id.ack_layout);
                // When the text is hidden, the ack row gets fixed margins converted by
                // convertPixelToDP, with a 2 px bottom margin.
                if (msgTv.getVisibility() == View.GONE) {
                    LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) ackLayout.getLayoutParams());
                    layoutParams.setMargins(Utility.convertPixelToDP(context, 30), Utility.convertPixelToDP(context, 2), Utility.convertPixelToDP(context, 4), 2);
                    ackLayout.setLayoutParams(layoutParams);
                }
                int uploadStatus = msg.mfile.fileUploadStatus;
                v.findViewById(R.id.download_attachment).setVisibility(View.GONE);

                // Progress stays up unless the upload status is 3, 1000 or 4 and the message is
                // already marked failed (ackStatus 1). Audio and video hide the bar; other files
                // show it with a cancel button. In the failed case the message is kept failed and
                // the ack icon's parent gets the retry handler.
                if ((uploadStatus != 3 && uploadStatus != 1000 && uploadStatus != 4) || msg.ackStatus != 1) {
                    if (!msg.mfile.contentType.startsWith("video") && !msg.mfile.contentType.startsWith("audio")) {
                        v.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.download_attachment).setVisibility(View.GONE);
                        pb.setTag(msg.viewId);
                        // The bar is tagged with the view id from OnUploadStarted and registered
                        // with TransactionQManager, which drives its progress.
                        TransactionQManager.getInstance().setProgressView(msg, msg.task, pb);
                        pb.setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
                        v.findViewById(R.id.download_attachment).setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                    }
                } else {
                    v.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                    pb.setVisibility(View.GONE);
                    msg.ackStatus = 1;
                    if (messgaeAckView != null) {
                        ackLayout.setVisibility(View.VISIBLE);
                        messgaeAckView.setVisibility(View.VISIBLE);
                        v.findViewById(R.id.acknowledge).setTag(msg);
                        ((View) messgaeAckView.getParent()).setOnClickListener(clickListener);
                    }

                    // A canceled image download (status 4) without a preview shows the download
                    // button.
                    if (msg.mfile.contentType.startsWith("image") && msg.mfile.fileDownloadStatus == 4 && image == null)
                        v.findViewById(R.id.download_attachment).setVisibility(View.VISIBLE);
                }

                v.findViewById(R.id.file_cancel_btn).setTag(msg);
                v.findViewById(R.id.file_cancel_btn).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v1) {
                                handleUploadCancelFlow(v
                                        .findViewById(R.id.file_cancel_btn));
                            }
                        });

                // In selection mode, taps on the preview toggle the message, with the same
                // long-press guard as elsewhere.
                if (selectionMode) {
                    previewImage.setTag(msg);
                    previewImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectionMode) {
                                EngageMMessage msg = (EngageMMessage) v.getTag();
                                toggleMessageSelection(MessageListAdapter.this, msg);
                                notifyDataSetChanged();
                            }
                        }
                    });

                    previewImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            audioActive = true;

                            return false;
                        }
                    });

                    previewImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                                audioActive = false;
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                audioActive = false;
                            }
                            return v.onTouchEvent(event);
                        }
                    });
                }
                // Messages still uploading or failed stop here; the rest applies only to uploaded
                // or received files.
                return;
            }
        }
        // No file or an empty file id leaves just a blank text.
        if (mfile == null || mfile.id.length() == 0) {
            msgTv.setText("");
            return;
        }

        if (msg.type == 2) {
            bindMessageText(msg, msgTv);
        } else if (msg.type == 16) {
            msgTv.setText(" ");
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setText(msg.mfile.name);
            msgTv.setVisibility(View.VISIBLE);
        }

        View msgTxtLayout = v.findViewById(R.id.msg_txt_layout);
        // Chooses tap behavior from the text's line count; position must index messageList.
        setMessageClickListeners(msgTv, msgTxtLayout, position);
        msgTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                audioActive = true;

                return false;
            }
        });
        // A release right after a long press is consumed so no tap fires after the context menu.
        msgTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                    audioActive = false;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    audioActive = false;
                }
                return v.onTouchEvent(event);
            }
        });

        Drawable image = null;
        if (msg.mfile != null) {
            image = msg.mfile.previewImage;
            documentURL = msg.mfile.documentUrl;

            String mfileCtypeString = msg.mfile.contentType;
            // Video: the play icon, conversion text and spinner depend on whether a preview URL
            // exists yet.
            if (mfileCtypeString != null && mfileCtypeString.startsWith("video")) {

                // An empty preview URL with the conversion flag set shows the conversion text and
                // spinner.
                if ((msg.mfile.docPreviewUrl).length() == 0 && msg.isVideoConversionShow) {
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                }

                // Videos draw their preview in the branch further down, so the generic preview
                // path is skipped.
                image = null;
            } else {
                v.findViewById(R.id.play_image).setVisibility(View.GONE);
                v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
            }
            setFileInfo(msg, v);
        }

        if (image != null) {
            previewImage.setImageDrawable(image);
            previewImage.setVisibility(View.VISIBLE);
            // Upload finished (2) and download not started (−1): images get a tap that opens the
            // local view path when the file is not marked downloaded, and may be queued for
            // download.
            if ((msg.mfile.fileUploadStatus == 2) && (msg.mfile.fileDownloadStatus == -1)) {

                previewImageRef = new SoftReference<CustomImageView>(previewImage);
                String mfileCtypeString = msg.mfile.contentType;
                if (mfileCtypeString != null && mfileCtypeString.startsWith("image")) {
                    previewImage.setTag(msg);
                    previewImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String fileLocation = msg.mfile.localStorageViewPath;
                            if (fileLocation != null && fileLocation.length() > 0) {
                                if (!msg.mfile.isDownloaded) {
                                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                    }
                                    FileUtility.openAttachmentWithFileFormat(msg.mfile.localStorageViewPath, FileUtility.getExtentionOfFile(msg.mfile.name), context, 0, null, msg.mfile.contentType);
                                }
                            }
                        }
                    });
                    if (documentURL != null && documentURL.trim().length() != 0) {

                        v.findViewById(R.id.play_image).setVisibility(View.GONE);
                        v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                        v.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);

                        try {
                            // The docs cache keeps one MFile per id so download status set by
                            // transfers is seen here; the message's file is added when absent.
                            MFile file = (MFile) DocsCache.masterDocsList.get(((MModel) msg.mfile).id);
                            if (file == null) {
                                file = msg.mfile;
                                DocsCache.masterDocsList.put(file.id, file);
                            }
                            if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {

                                // Queued when online and the download has not started (below 0) or
                                // failed (3) and no notification download is running; offline only
                                // when the file is marked downloaded.
                                if (Utility.isNetworkAvailable(context) && (file.fileDownloadStatus < 0 || file.fileDownloadStatus == 3) && !file.isFileDownloadingFromNotification) {
                                    DownloadTransaction tran = getDownloadFileTransaction(msg, previewImageRef,true);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(tran, chat);
                                } else if (!Utility.isNetworkAvailable(context) && file.fileDownloadStatus < 0 && file.isDownloaded && !file.isFileDownloadingFromNotification) {
                                    DownloadTransaction tran = getDownloadFileTransaction(msg, previewImageRef,true);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(tran, chat);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any error leaves the placeholder.
                            previewImage.setImageDrawable(attachmentPlaceHolder);
                        }
                    }
                }
            }
        } else if (msg.mfile != null) {

            // The preview view is kept so a finished download can place its image.
            previewImageRef = new SoftReference<CustomImageView>(previewImage);
            String mfileCtypeString = msg.mfile.contentType;
            if (mfileCtypeString != null && mfileCtypeString.startsWith("video")) {
                String docPreviewUrl = msg.mfile.docPreviewUrl;
                String docId = msg.mfile.id;
                Drawable previewImg = msg.mfile.previewImage;
                Drawable placeHolderDrable = previewImg;
                // Without a cached preview, the blank placeholder drawable stands in and is
                // compared below.
                if (placeHolderDrable == null) {
                    placeHolderDrable = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
                    previewImg = placeHolderDrable;
                }
                image = previewImg;

                if (msg.mfile.docPreviewUrl != null && msg.mfile.docPreviewUrl.length() == 0 && msg.isVideoConversionShow) {
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                }

                // The thumbnail URL is requested at most once per document id while the host's
                // list holds it; the id is added before the request goes out.
                if (Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, docId) == -1 && (docPreviewUrl).length() == 0) {
                    ((MAComposeScreen) activity).videoAttchmentsList.add(docId);

                    if (msg.isVideoConversionShow) {
                        v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                    }
                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, msg);
                } else {
                    if (msg.mfile.docPreviewUrl != null && msg.mfile.docPreviewUrl.length() == 0 && msg.isVideoConversionShow) {
                        v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.play_image).setVisibility(View.GONE);
                        v.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                        v.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                    }
                }
                // Both drawables are cast to BitmapDrawable.
                Bitmap bit = ((android.graphics.drawable.BitmapDrawable) previewImg).getBitmap();
                Bitmap placeHolderBitmap = ((android.graphics.drawable.BitmapDrawable) activity.getResources().getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();

                // A preview URL exists but the blank placeholder is still shown: the thumbnail is
                // loaded. Holder type −100 routes the result to the URL overload of
                // ImageAvailableFor, which caches a scaled bitmap on the file and rebinds.
                if (docPreviewUrl.length() != 0 && bit != null && placeHolderBitmap != null && (bit.equals(placeHolderBitmap) || bit == placeHolderBitmap)) {

                    previewImage.setTag(msg);
                    ModelDataHolder modelData = new ModelDataHolder(((MModel) msg.mfile).id, -100);
                    docPreviewUrl = docPreviewUrl.replaceAll(" ", "%20");
                    try {
                        URL url = new URL(docPreviewUrl);
                        // Loading runs with this adapter as notifier and the preview view as
                        // target.
                        previewImage.setImageURL(url, docPreviewUrl, true, attachmentPlaceHolder, notifierRef.get(), modelData, previewImageRef.get(), true, "");
                        previewImage.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        previewImage.setImageDrawable(attachmentPlaceHolder);
                        previewImage.setVisibility(View.VISIBLE);
                    }
                } else if (previewImg != null) {
                    previewImage.setImageDrawable(previewImg);
                    previewImage.setVisibility(View.VISIBLE);
                }

                final SimpleExoPlayerView attachement = v.findViewById(R.id.player_view);

                // isPlaying 1 plays the video inline, 2 keeps only the preview, and 0 shows the
                // preview unless a finished conversion triggers autoplay.
                if (msg.isPlaying == 1) {

                    // Without a streaming URL the same thumbnail URL request is sent, once per
                    // document id; with one, the inline player starts.
                    if (Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, docId) == -1 && msg.mfile.mobileStreamingUrl != null && msg.mfile.mobileStreamingUrl.length() == 0) {
                        ((MAComposeScreen) activity).videoAttchmentsList.add(docId);
                        RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, msg);
                    } else {
                        if (msg.mfile.mobileStreamingUrl != null && msg.mfile.mobileStreamingUrl.length() != 0) {
                            currentVideoPlayingPostion = position;
                            // Audio is stopped first so audio and video never play together.
                            stopAudioPlay(false);
                            preparePlayer(attachement, msg.mfile.mobileStreamingUrl, msg, true, v, false);

                            attachement.setVisibility(View.VISIBLE);
                            previewImage.setVisibility(View.GONE);
                            v.findViewById(R.id.play_image).setVisibility(View.GONE);
                            attachement.requestFocus();
                            attachement.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
                            attachement.findViewById(R.id.exo_full_screen).setTag(msg);
                            attachement.getVideoSurfaceView().setVisibility(View.VISIBLE);

                            // Full screen: isPlaying resets and StreamingView receives the URLs,
                            // ids and current position, started for result with request code 4000;
                            // seekTo is C.TIME_UNSET when the window cannot seek.
                            attachement.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    EngageMMessage message = (EngageMMessage) v.getTag();
                                    message.isPlaying = 0;
                                    Intent intent = new Intent(activity.getApplicationContext(), StreamingView.class);
                                    intent.putExtra("videoURL", message.mfile.videoUrl);
                                    intent.putExtra("url", message.mfile.documentUrl);
                                    intent.putExtra("content_type", message.mfile.contentType);
                                    intent.putExtra("file_name", message.mfile.name);
                                    intent.putExtra("streamingUrl", message.mfile.mobileStreamingUrl);
                                    intent.putExtra("convId", (((MModel) (message.conv)).id));
                                    intent.putExtra("messageId", message.id);
                                    intent.putExtra("previewURL", message.mfile.docPreviewUrl);
                                    intent.putExtra("docID", ((MModel) (message.mfile)).id);

                                    if (player != null) {
                                        int seekedWindow = player.getCurrentWindowIndex();
                                        long seekedTo = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
                                        intent.putExtra("seekTo", seekedTo);
                                        intent.putExtra("seekWindow", seekedWindow);
                                        intent.putExtra("image", message.mfile.docPreviewUrl);
                                    }

                                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                    }
                                    activity.startActivityForResult(intent, 4000);
                                }
                            });
                        } else {
                            attachement.setVisibility(View.GONE);
                        }
                    }
                } else if (msg.isPlaying == 2) {
                    attachement.setVisibility(View.GONE);
                    previewImage.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                } else {
                    // A video whose conversion just finished (flag set and preview URL now
                    // present) starts inline once, because the flag is cleared here.
                    if (msg.isVideoConversionShow && msg.mfile.docPreviewUrl != null && msg.mfile.docPreviewUrl.length() != 0) {
                        msg.isVideoConversionShow = false;
                        currentVideoPlayingPostion = position;
                        stopAudioPlay(false);
                        preparePlayer(attachement, msg.mfile.mobileStreamingUrl, msg, true, v, false);

                        msg.isPlaying = 1;
                        attachement.setVisibility(View.VISIBLE);
                        previewImage.setVisibility(View.GONE);
                        v.findViewById(R.id.play_image).setVisibility(View.GONE);
                        attachement.requestFocus();
                        attachement.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
                        attachement.findViewById(R.id.exo_full_screen).setTag(msg);
                        attachement.getVideoSurfaceView().setVisibility(View.VISIBLE);

                        attachement.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                EngageMMessage message = (EngageMMessage) v.getTag();
                                message.isPlaying = 0;
                                Intent intent = new Intent(activity.getApplicationContext(), StreamingView.class);
                                intent.putExtra("videoURL", message.mfile.videoUrl);
                                intent.putExtra("url", message.mfile.documentUrl);
                                intent.putExtra("content_type", message.mfile.contentType);
                                intent.putExtra("file_name", message.mfile.name);
                                intent.putExtra("streamingUrl", message.mfile.mobileStreamingUrl);
                                intent.putExtra("previewURL", message.mfile.docPreviewUrl);
                                intent.putExtra("convId", ((MModel) (message.conv)).id);
                                intent.putExtra("messageId", message.id);
                                intent.putExtra("docID", ((MModel) (message.mfile)).id);

                                if (player != null) {
                                    int seekedWindow = player.getCurrentWindowIndex();
                                    long seekedTo = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
                                    intent.putExtra("seekTo", seekedTo);
                                    intent.putExtra("seekWindow", seekedWindow);
                                    intent.putExtra("image", message.mfile.docPreviewUrl);
                                }

                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                }
                                activity.startActivityForResult(intent, 4000);
                                // Here the inline player is also released after the full-screen
                                // screen is launched.
                                releasePlayer();
                            }
                        });
                    } else {
                        attachement.setVisibility(View.GONE);
                        attachement.getVideoSurfaceView().setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (mfileCtypeString != null && (!mfileCtypeString.startsWith("image"))) {
                ImageView audioImage = v.findViewById(R.id.audio_play_btn);
                // Audio: static wave preview sized by ack type, with play controls once the file
                // is on disk.
                if (mfileCtypeString.contains("audio")) {
                    previewImage.setPadding(0, 0, 0, 0);
                    if (msg.messageAckType == 3) {
                        v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220);
                        previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 220);
                    } else {
                        v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 180);
                        previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
                    }

                    previewImage.setImageResource(R.drawable.small_wave);
                    previewImage.getLayoutParams().height = UiUtility.dpToPx(context, 60);
                    // Audio from sent or delivered messages (ackStatus 2 or 3) is downloaded
                    // automatically when online, when the download has not started or failed, and
                    // when there is no local path; the play button stays hidden until then.
                    if ((msg.ackStatus == 2 || msg.ackStatus == 3) && Utility.isNetworkAvailable(context) && (msg.mfile.fileDownloadStatus < 0 || msg.mfile.fileDownloadStatus == 3) && !msg.mfile.isFileDownloadingFromNotification &&
                            (msg.mfile.localStorageDownloadedPath == null || msg.mfile.localStorageDownloadedPath.isEmpty())) {
                        DownloadTransaction tran = getDownloadFileTransaction(msg, null,true);
                        TransactionQManager.getInstance().addDownloadAttToQueue(tran, chat);
                        if (viewID == R.id.right_chat_bubble) {
                            previewImage.clearColorFilter();
                        } else {
                            previewImage.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
                        }
                        previewImage.setVisibility(View.VISIBLE);
                        v.findViewById(R.id.waveView).setVisibility(View.GONE);
                        audioImage.setVisibility(View.GONE);
                    } else if (msg.mfile.localStorageDownloadedPath != null && !msg.mfile.localStorageDownloadedPath.isEmpty()) {
                        audioImage.setVisibility(View.VISIBLE);
                        if (msg.isPlaying == 1) {
                            previewImage.setImageResource(0);
                            previewImage.setImageDrawable(null);
                            previewImage.setVisibility(View.GONE);
                            audioImage.setImageResource(viewID == R.id.right_chat_bubble ? R.drawable.pause_white : R.drawable.pause_grey);
                            // The same message is already playing: only the view fields move to
                            // this row, so the waveform and stopAudioPlay follow the rebound view.
                            if (msg == playingMessage && mediaPlayer != null && mediaPlayer.isPlaying()) {
                                audioItemView = v;
                                waveFormView = (WaveFormView) v.findViewById(R.id.waveView);
                                waveFormView.setVisibility(View.VISIBLE);
                                attachmentPreview = previewImage;
                                playButton = audioImage;
                                audioIndex = viewID;
                            } else {
                                // Any video player is dropped before audio starts.
                                releasePlayer();
                                startAudioPlayback(v, msg, viewID);
                            }
                            lastPlayPosition = position;
                        } else if (msg.isPlaying != 2) {
                            audioImage.setImageResource(viewID == R.id.right_chat_bubble ? R.drawable.play_white : R.drawable.play_grey);
                            if (viewID == R.id.right_chat_bubble) {
                                previewImage.clearColorFilter();
                            } else {
                                previewImage.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
                            }
                            previewImage.setVisibility(View.VISIBLE);
                            v.findViewById(R.id.waveView).setVisibility(View.GONE);
                        }
                    }
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                } else {
                    previewImage.clearColorFilter();
                    previewImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    previewImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    v.findViewById(R.id.waveView).setVisibility(View.GONE);
                    audioImage.setVisibility(View.GONE);
                    previewImage.setImageResource(0);
                    // default preview icon for the file type
                    msg.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(msg.mfile.name));
                    previewImage.setImageDrawable(msg.mfile.previewImage);
                    previewImage.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                }
            } else {
                // Images start with the placeholder and are queued for download under the same
                // rules as above; onFileHandled sets the real preview later.
                previewImage.setImageDrawable(attachmentPlaceHolder);
                previewImage.setVisibility(View.VISIBLE);
                previewImage.setTag(msg);
                // Nothing is queued without a document URL.
                if (documentURL != null && documentURL.trim().length() != 0) {
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);

                    try {
                        MFile file = (MFile) DocsCache.masterDocsList.get(((MModel) msg.mfile).id);

                        if (file == null) {
                            file = msg.mfile;
                            DocsCache.masterDocsList.put(file.id, file);

                        }
                        if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                            if (Utility.isNetworkAvailable(context) && (file.fileDownloadStatus < 0 || file.fileDownloadStatus == 3) && !file.isFileDownloadingFromNotification) {
                                DownloadTransaction tran = getDownloadFileTransaction(msg, previewImageRef,true);
                                TransactionQManager.getInstance().addDownloadAttToQueue(tran, chat);

                            } else if (!Utility.isNetworkAvailable(context) && file.isDownloaded && file.fileDownloadStatus < 0 && !file.isFileDownloadingFromNotification) {
                                DownloadTransaction tran = getDownloadFileTransaction(msg, previewImageRef,true);
                                TransactionQManager.getInstance().addDownloadAttToQueue(tran, chat);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        previewImage.setImageDrawable(attachmentPlaceHolder);
                    }
                }
            }
        }

        LinearLayout pb = v.findViewById(R.id.attachment_progress);
        LinearLayout ackLayout = v.findViewById(R.id.ack_layout);
        if (msgTv.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) ackLayout.getLayoutParams());
            layoutParams.setMargins(Utility.convertPixelToDP(context, 30), Utility.convertPixelToDP(context, 2), Utility.convertPixelToDP(context, 4), 2);
            ackLayout.setLayoutParams(layoutParams);
        }
        // Download not started (−1): tapping the preview starts the download flow.
        if (msg.mfile.fileDownloadStatus == -1) {
            pb.setVisibility(View.GONE);
            ackLayout.setVisibility(View.VISIBLE);
            if (messgaeAckView != null)
                messgaeAckView.setVisibility(View.VISIBLE);
            previewImage.setTag(msg);
            // Taps in selection mode toggle; otherwise they check canShowImage and start the
            // download flow.
            previewImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (selectionMode) {
                        toggleMessageSelection(MessageListAdapter.this, msg);
                        notifyDataSetChanged();
                    } else {
                        if (!Utility.canShowImage(context)) {
                            UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                        } else {
                             handleDownloadFlow(v);
                             // For a received delete-after-read file, the tap also starts the
                             // countdown and shows the timer; a video is marked downloaded (2), so
                             // bindAckStatus keeps the countdown going on rebind.
                             if (!msg.sender.equals(Engage.felixId) && msg.messageAckType == 3 && msg.mfile != null) {

                                 if (msg.mfile.contentType.startsWith("video"))
                                     msg.mfile.fileDownloadStatus = 2;

                                 startCountdown((TextView) countView.findViewById(R.id.ack_count_text), msg, countView, position);
                                 ((TextView) countView.findViewById(R.id.ack_count_text)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                                 (countView.findViewById(R.id.ack_count_text)).setVisibility(View.VISIBLE);
                             }
                        }

                    }
                }
            });
            previewImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    audioActive = true;
                    return false;
                }
            });
            previewImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                        audioActive = false;
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        audioActive = false;
                    }
                    return v.onTouchEvent(event);
                }
            });

            // File bubbles show the type icon and let the inner layout start the download too.
            if (msg.bubbleUIFileType == 2) {

                if (msg.mfile.contentType != null && !msg.mfile.contentType.contains("audio")) {
                    previewImage.clearColorFilter();
                    previewImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    previewImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    v.findViewById(R.id.waveView).setVisibility(View.GONE);
                    v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                    previewImage.setImageResource(0);
                    // default preview icon for the file type
                    msg.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(msg.mfile.name));
                    previewImage.setImageDrawable(msg.mfile.previewImage);
                    previewImage.setPadding(UiUtility.dpToPx(context, 20), 0, 10, 0);
                    previewImage.setVisibility(View.VISIBLE);
                }
                v.findViewById(R.id.inner_layout).setTag(msg);
                v.findViewById(R.id.inner_layout).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (selectionMode) {
                            EngageMMessage msg = (EngageMMessage) view.getTag();
                            toggleMessageSelection(MessageListAdapter.this, msg);
                            notifyDataSetChanged();
                        } else {
                            if (!Utility.canShowImage(context)) {
                                UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                            } else {
                                EngageMMessage msg = (EngageMMessage) view.getTag();
                                String mfileCtypeString = msg.mfile.contentType;
                                if (msg.bubbleUIFileType == 2 && mfileCtypeString != null && !mfileCtypeString.contains("audio")) {
                                    v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                                }
                                handleDownloadFlow(view);
                            }
                        }
                    }

                });
                v.findViewById(R.id.inner_layout).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        audioActive = true;
                        return false;
                    }
                });
                v.findViewById(R.id.inner_layout).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                            audioActive = false;
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            audioActive = false;
                        }
                        return v.onTouchEvent(event);
                     }
                 });
             }
             // The cancel button stays hidden; if used, it cancels the queued download.
             v.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
             v.findViewById(R.id.file_cancel_btn).setTag(msg);
             v.findViewById(R.id.file_cancel_btn).setOnClickListener(
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View v1) {
                             handleDownloadCancelFlow(v
                                     .findViewById(R.id.file_cancel_btn));
                         }
                     });

         } else if (msg.mfile.fileDownloadStatus == 1) {
             // Downloading (1): images already downloaded, or images the user uploaded, hide
             // progress; other files show a progress bar and cancel button.
             v.findViewById(R.id.download_attachment).setVisibility(View.GONE);
             String mfileCtypeString = msg.mfile.contentType;
             // A downloaded image needs no progress.
             if (mfileCtypeString != null && mfileCtypeString.startsWith("image") && msg.mfile.isDownloaded) {
                 v.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                 pb.setVisibility(View.GONE);
                 ackLayout.setVisibility(View.VISIBLE);
                 if (messgaeAckView != null)
                     messgaeAckView.setVisibility(View.VISIBLE);
             } else {
                 // The user's own uploaded image is already local.
                 if (msg.mfile.fromUserId.equals(Engage.felixId) && msg.mfile.fileUploadStatus == 2 && (mfileCtypeString = msg.mfile.contentType) != null && mfileCtypeString.startsWith("image")) {
                     v.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                     pb.setVisibility(View.GONE);
                     ackLayout.setVisibility(View.VISIBLE);
                     if (messgaeAckView != null)
                         messgaeAckView.setVisibility(View.VISIBLE);

                 } else {
                     // Audio has no cancel button in this layout; file bubbles pad the bar 20 px
                     // on the left.
                     if ((mfileCtypeString = msg.mfile.contentType) != null && mfileCtypeString.contains("audio")) {

                         v.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
                         pb.setPadding(0, 0, 0, 0);
                     } else if (msg.bubbleUIFileType == 2) {
                         pb.setPadding(20, 0, 0, 0);
                     } else {
                         pb.setPadding(0, 0, 0, 0);
                     }
                     v.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
                     ackLayout.setVisibility(View.VISIBLE);
                     pb.setTag(msg.viewId);
                     TransactionQManager tranQueue = TransactionQManager.getInstance();
                     // TransactionQManager drives the bar for this message's task.
                     tranQueue.setDownloadProgressView(msg, msg.task, pb);
                     pb.setVisibility(View.VISIBLE);
                 }

                 // File bubbles show the type icon; audio keeps the wave sized by ack type.
                 if (msg.bubbleUIFileType == 2) {
                     if (msg.mfile.contentType != null && !msg.mfile.contentType.contains("audio")) {
                         previewImage.clearColorFilter();
                         previewImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                         previewImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                         v.findViewById(R.id.waveView).setVisibility(View.GONE);
                         v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                         previewImage.setImageResource(0);
                         // default preview icon for the file type
                         msg.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(msg.mfile.name));
                         previewImage.setImageDrawable(msg.mfile.previewImage);
                         previewImage.setPadding(UiUtility.dpToPx(context, 20), 0, 10, 0);
                         previewImage.setVisibility(View.VISIBLE);
                     } else {
                         previewImage.setPadding(0, 0, 0, 0);
                         if (msg.messageAckType == 3) {
                             v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220);
                             previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 220);
                         } else {
                             v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 180);
                             previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
                         }

                         previewImage.setImageResource(R.drawable.small_wave);
                         previewImage.getLayoutParams().height = UiUtility.dpToPx(context, 60);
                         v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                         if (viewID == R.id.right_chat_bubble) {
                             previewImage.clearColorFilter();
                         } else {
                             previewImage.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
                         }
                         previewImage.setVisibility(View.VISIBLE);
                         v.findViewById(R.id.waveView).setVisibility(View.GONE);
                         v.findViewById(R.id.play_image).setVisibility(View.GONE);
                     }
                 }
             }
             v.findViewById(R.id.file_cancel_btn).setTag(msg);
             v.findViewById(R.id.file_cancel_btn).setOnClickListener(
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View v1) {
                             handleDownloadCancelFlow(v
                                     .findViewById(R.id.file_cancel_btn));
                         }
                     });
             // During a download the preview only reacts to taps in selection mode.
             previewImage.setTag(msg);
             if (selectionMode) {
                 previewImage.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if (selectionMode) {
                             EngageMMessage msg = (EngageMMessage) v.getTag();
                             toggleMessageSelection(MessageListAdapter.this, msg);
                             notifyDataSetChanged();
                         }
                     }
                 });
                 previewImage.setOnLongClickListener(new View.OnLongClickListener() {
                     @Override
                     public boolean onLongClick(View v) {
                         audioActive = true;
                         return false;
                     }
                 });
                 previewImage.setOnTouchListener(new View.OnTouchListener() {
                     @Override
                     public boolean onTouch(View v, MotionEvent event) {
                         if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                             audioActive = false;
                             return true;
                         } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                             audioActive = false;
                         }
                         return v.onTouchEvent(event);
                     }
                 });
             } else {
                 previewImage.setOnClickListener(null);
             }
         } else {
             // Finished, failed, canceled or opened downloads: ack row and preview are shown and a
             // tap runs the download flow again.
             v.findViewById(R.id.download_attachment).setVisibility(View.GONE);
             // A canceled image without a preview offers the download button.
             if (msg.mfile.fileDownloadStatus == 4 && msg.mfile.contentType.startsWith("image") && image == null) {
                 v.findViewById(R.id.download_attachment).setVisibility(View.VISIBLE);
             }
             v.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
             pb.setVisibility(View.GONE);
             ackLayout.setVisibility(View.VISIBLE);
             if (messgaeAckView != null)
                 messgaeAckView.setVisibility(View.VISIBLE);
             previewImage.setVisibility(View.VISIBLE);

             previewImage.setTag(msg);
             // Taps toggle selection in selection mode; otherwise they go to handleDownloadFlow,
             // which opens, plays or re-downloads.
             previewImage.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View view) {
                     if (selectionMode) {
                         EngageMMessage msg = (EngageMMessage) view.getTag();
                         toggleMessageSelection(MessageListAdapter.this, msg);
                         notifyDataSetChanged();
                     } else {

                         if (!Utility.canShowImage(context)) {
                             UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                         } else {
                             EngageMMessage msg = (EngageMMessage) view.getTag();
                             String mfileCtypeString = msg.mfile.contentType;
                             if (msg.bubbleUIFileType == 2 && mfileCtypeString != null && !mfileCtypeString.contains("audio")) {
                                 v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                             }
                             handleDownloadFlow(view);
                         }
                     }
                 }
             });

             previewImage.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View v) {
                     audioActive = true;
                     return false;
                 }
             });
             previewImage.setOnTouchListener(new View.OnTouchListener() {
                 @Override
                 public boolean onTouch(View v, MotionEvent event) {
                     if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                         audioActive = false;
                         return true;
                     } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                         audioActive = false;
                     }
                     return v.onTouchEvent(event);
                 }
             });
             // File bubbles show the type icon and let the inner layout start the flow too.
             if (msg.bubbleUIFileType == 2) {
                 if (msg.mfile.contentType != null && !msg.mfile.contentType.contains("audio")) {
                     previewImage.clearColorFilter();
                     previewImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                     previewImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                     v.findViewById(R.id.waveView).setVisibility(View.GONE);
                     v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                     previewImage.setImageResource(0);
                     // default preview icon for the file type
                     msg.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(msg.mfile.name));
                     previewImage.setImageDrawable(msg.mfile.previewImage);
                     previewImage.setPadding(UiUtility.dpToPx(context, 20), 0, 10, 0);
                     previewImage.setVisibility(View.VISIBLE);
                 }
                 v.findViewById(R.id.inner_layout).setTag(msg);
                 v.findViewById(R.id.inner_layout).setOnClickListener(new View.OnClickListener() {

                     @Override
                     public void onClick(View view) {

                         if (selectionMode) {
                             toggleMessageSelection(MessageListAdapter.this, msg);
                             notifyDataSetChanged();
                         } else {
                             if (!Utility.canShowImage(context)) {
                                 UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                             } else {
                                 EngageMMessage msg = (EngageMMessage) view.getTag();
                                 String mfileCtypeString = msg.mfile.contentType;
                                 if (msg.bubbleUIFileType == 2 && mfileCtypeString != null && !mfileCtypeString.contains("audio")) {
                                     v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                                 }
                                 handleDownloadFlow(view);
                             }
                         }
                     }
                 });
                 v.findViewById(R.id.inner_layout).setOnLongClickListener(new View.OnLongClickListener() {
                     @Override
                     public boolean onLongClick(View v) {
                         audioActive = true;
                         return false;
                     }
                 });
                 v.findViewById(R.id.inner_layout).setOnTouchListener(new View.OnTouchListener() {
                     @Override
                     public boolean onTouch(View v, MotionEvent event) {
                         if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                             audioActive = false;
                             return true;
                         } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                             audioActive = false;
                         }
                         return v.onTouchEvent(event);
                     }
                 });
             }
             v.findViewById(R.id.file_cancel_btn).setTag(msg);
             v.findViewById(R.id.file_cancel_btn).setOnClickListener(
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View v1) {
                             handleDownloadCancelFlow(v
                                     .findViewById(R.id.file_cancel_btn));
                         }
                     });
         }
         // A video playing inline hides the preview so the player shows.
         String contentType = msg.mfile.contentType;
         if (contentType != null && contentType.startsWith("video") && msg.isPlaying == 1) {
             previewImage.setVisibility(View.GONE);
         } else {
             previewImage.setVisibility(View.VISIBLE);
         }
    }

    /**
     * Builds the data source through the application, with or without the shared bandwidth meter.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((EngageApp) activity.getApplication()).buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }
    /**
     * Shows the decoded text of a message, or hides the view when empty; type 16 and GIF messages
     * never show text. The message goes into the view's tag so the click listener can toggle it in
     * selection mode.
     */
    private void bindMessageText(EngageMMessage message, TextView bodyTextView) {

        String txt = Utility.decodeTags(message.toString());

        int viewType = message.type;
        // GIF messages carry their URL as text, so it is blanked.
        if (viewType == 16 || message.bubbleUIFileType == 3) {
            txt = "";
        }

        if (txt != null) {
            if (txt.length() == 0) {
                bodyTextView.setText("");
                bodyTextView.setVisibility(View.GONE);
            } else {
                bodyTextView.setText(txt);
                bodyTextView.setVisibility(View.VISIBLE);
            }
        } else {
            bodyTextView.setText("");
            bodyTextView.setVisibility(View.GONE);
        }
        bodyTextView.setTag(message);

        // Linkify.ALL turns web addresses, emails, phone numbers and map addresses into links.
        Linkify.addLinks(bodyTextView, Linkify.ALL);

        // Taps only matter in selection mode; links still open through the link handling.
        bodyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EngageMMessage message = (EngageMMessage) v.getTag();

                if (selectionMode) {
                    toggleMessageSelection(MessageListAdapter.this, message);
                    notifyDataSetChanged();
                }

            }
        });


        bodyTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                audioActive = true;
                return false;
            }
        });

        bodyTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Swallow the release that ends a long press
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (audioActive) {
                        audioActive = false;
                        return true;
                    }
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    audioActive = false;
                }
                return view.onTouchEvent(motionEvent);
            }
        });

    }
    /**
     * Texts of two or more lines open the full message on tap, or toggle selection in selection
     * mode; shorter texts react only in selection mode. When the TextView has no Layout yet, the
     * decision is posted to run after layout.
     */
    private void setMessageClickListeners(TextView msgText, View ackLayout, int position) {
        // The tag is replaced with the position, overwriting the message tag set by
        // bindMessageText.
        msgText.setTag(position);
        Layout layout = msgText.getLayout();
        if (layout != null) {
            EngageMMessage message = (EngageMMessage) this.messageList.get(position);
            // Two or more lines counts as truncated enough to open the full view.
            if (layout.getLineCount() >= 2) {
                msgText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            toggleMessageSelection(MessageListAdapter.this, message);
                            notifyDataSetChanged();
                        } else {
                            // The file name is used as the header of the full-message screen.
                            openMessageView(MessageListAdapter.this, Utility.decodeTags(message.toString()), message.mfile.name);
                        }
                    }
                });
                ackLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            toggleMessageSelection(MessageListAdapter.this, message);
                            notifyDataSetChanged();
                        } else {
                            openMessageView(MessageListAdapter.this, Utility.decodeTags(message.toString()), message.mfile.name);
                        }
                    }
                });
            } else {
                msgText.setOnClickListener(null);
                if (selectionMode) {
                    ackLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectionMode) {
                                toggleMessageSelection(MessageListAdapter.this, message);
                                notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    ackLayout.setOnClickListener(null);
                }
            }
        } else {
            // The position-0 view is remembered, and the posted check measures it.
            if (((Integer) msgText.getTag()) == 0) {
                durationText = msgText;
            }

            // Text not laid out yet: decide once it has been measured
            msgText.post(new Runnable() {
                @Override
                public void run() {
                    TextView msgTextView = msgText;
                    if (position == 0) {
                        msgTextView = durationText;
                    }

                    // The list may have changed before the post runs, so an out-of-range position
                    // exits.
                    if (messageList.size() <= 0) {
                        return;
                    }

                    if (messageList.size() <= position) {
                        return;
                    }
                    EngageMMessage message = (EngageMMessage) messageList.get(position);
                    Layout layout = msgTextView.getLayout();
                    if (layout != null && layout.getLineCount() >= 2) {
                        msgText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (selectionMode) {
                                    toggleMessageSelection(MessageListAdapter.this, message);
                                    notifyDataSetChanged();
                                } else {
                                    openMessageView(MessageListAdapter.this, Utility.decodeTags(message.toString()), message.mfile.name);
                                }
                            }
                        });
                        ackLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (selectionMode) {
                                    toggleMessageSelection(MessageListAdapter.this, message);
                                    notifyDataSetChanged();
                                } else {
                                    openMessageView(MessageListAdapter.this, Utility.decodeTags(message.toString()), message.mfile.name);
                                }
                            }
                        });
                    } else {
                        msgText.setOnClickListener(null);
                        if (selectionMode) {
                            ackLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (selectionMode) {
                                        toggleMessageSelection(MessageListAdapter.this, message);
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            ackLayout.setOnClickListener(null);
                        }
                    }

                }
            });
        }
    }
    /**
     * Posts what 2 with args −132 to the host; used by transfer callbacks that may run off the
     * main thread.
     */
    private void requestRedraw() {
        Message m = handler.obtainMessage(2, -132, -132);
        handler.sendMessage(m);
    }
    /**
     * Resets a sub-layout to wrap content in both directions, undoing sizes a recycled row may
     * carry.
     */
    private void setWrapContentSize(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
    }
    // Ack types: 1 = read receipt, 2 = acknowledgement, 3 = delete after read
    private void bindAckStatus(EngageMMessage message, final View view, int position, int viewType) {
        // Shows the receipt counter. Hidden when the message has no ack type, or it is the user's
        // own and neither sent nor delivered. Received messages not yet acked show nothing. Own
        // messages in one-to-one chats show 0/1 or "read by" plus the partner's first name; in
        // groups the count over memberTotalCount, with all-read wording when equal. Received
        // delete-after-read messages start a countdown; received read receipts may show a notified
        // line.
        View ackVisibilityLayout = view.findViewById(R.id.ack_visibility_layout);
        if (message.messageAckType == 0 || (message.sender.equals(Engage.felixId) && (message.ackStatus != 2 && message.ackStatus != 3))) {
            if (message.messageAckType == 1 || message.messageAckType == 0)
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            ackVisibilityLayout.setVisibility(View.GONE);
            return;
        }

        // The layout's tag holds the message id for the caller's click handler.
        ackVisibilityLayout.setVisibility(View.VISIBLE);
        ackVisibilityLayout.setTag(message.id);
        TextView countTextView = view.findViewById(R.id.ack_count_text);
        countTextView.setVisibility(View.GONE);
        // Received messages the user has not acked show no counter.
        if (!message.haveIAcked) {
            view.findViewById(R.id.ack_count_text).setVisibility(View.GONE);
            countTextView.setText("");

            return;
        }

        TextView errorText = view.findViewById(R.id.ack_count_text);
        errorText.setTextColor(context.getResources().getColor(R.color.grey));
        TextView additionalNoteTextView = attachMentViewLayout.findViewById(R.id.txt_bottom);
        TextView countView = view.findViewById(R.id.ack_count_text);
        // The user's own messages get the caller's click handler on the counter.
        if (message.sender == null || message.sender.equals(Engage.felixId)) {
            ackVisibilityLayout.setOnClickListener(clickListener);
            // One-to-one chats count against a single recipient.
            if (!chat.isGroup) {
                if (message.messageAckType == 3) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                    // A count of 0 shows "0/1" and the waiting note; any other count shows "read
                    // by" with the partner's first name from chat.name and the refresh note.
                    if (message.messageAckCount == 0) {
                        additionalNoteTextView.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                        adjustBubbleWidth(view, message, view);
                        countView.setSelected(false);
                        additionalNoteTextView.setVisibility(View.VISIBLE);
                        countView.setText(message.messageAckCount + "/" + 1);
                    } else {
                        countView.setSelected(true);
                        countView.setText(context.getString(R.string.str_read_by) + (message.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt)));
                        additionalNoteTextView.setText(context.getString(R.string.refresh_auto_delete_txt));
                        adjustBubbleWidth(view, message, view);
                        additionalNoteTextView.setVisibility(View.VISIBLE);
                    }
                    return;

                } else if (message.messageAckType == 1) {
                    view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    countView.setVisibility(View.VISIBLE);
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                    if (message.messageAckCount == 0) {
                        countView.setSelected(false);
                        countView.setText(message.messageAckCount + "/1");
                    } else {
                        countView.setSelected(true);
                        countView.setText(context.getString(R.string.str_read_by) + (message.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt)));
                    }

                    return;
                } else if (message.messageAckType == 2) {
                    view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    countView.setVisibility(View.VISIBLE);
                    countView.setTextColor(context.getResources().getColor(R.color.grey));
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_visibility, 0, 0);
                    if (message.messageAckCount == 0) {
                        countView.setText(context.getString(R.string.str_acked_by) + " " + message.messageAckCount + "/1");
                    } else {
                        countView.setText(context.getString(R.string.str_acked_by) + " " + (message.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt)));
                    }
                    return;


                }
                return;

            }
            // A group with no acks yet and a member total of 0 shows no counter.
            if (message.messageAckCount == 0 && this.chat.memberTotalCount == 0) {
                countView.setVisibility(View.GONE);
                return;
            }

            countView.setVisibility(View.VISIBLE);

            if (message.messageAckType == 3) {
                // With 5 members, 3 reads show "3/5" with the one-read delete icon; 5 reads show
                // the all-read text and the refresh note.
                if (message.messageAckCount == this.chat.memberTotalCount) {
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                    countView.setSelected(true);
                    countView.setText(context.getString(R.string.str_read_by_all));
                    additionalNoteTextView.setText(context.getString(R.string.refresh_auto_delete_txt));
                    adjustBubbleWidth(view, message, attachMentViewLayout);
                    additionalNoteTextView.setVisibility(View.VISIBLE);
                } else {
                    if (message.messageAckCount > 0) {
                        countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                        countView.setSelected(false);
                    } else {
                        countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                        countView.setSelected(false);
                    }
                    countView.setText(message.messageAckCount + "/" + this.chat.memberTotalCount);
                    additionalNoteTextView.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                    adjustBubbleWidth(view, message, attachMentViewLayout);
                }

            } else if (message.messageAckType == 1) {
                // Read receipt: count over members, or the all-read text when equal.
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                if (message.messageAckCount == this.chat.memberTotalCount) {
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                    countView.setSelected(true);
                    countView.setText(context.getString(R.string.str_read_by_all));
                } else {
                    if (message.messageAckCount > 0) {
                        countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_receipt, 0, 0);
                        countView.setSelected(false);
                    } else {
                        countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                        countView.setSelected(false);
                    }
                    countView.setText(message.messageAckCount + "/" + this.chat.memberTotalCount);
                }

            } else if (message.messageAckType == 2) {
                // Acknowledgement: grey "acked by" with count over members, turning green with the
                // all-acked text when everyone has acked.
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_visibility, 0, 0);
                countView.setTextColor(context.getResources().getColor(R.color.grey));
                String text = "";
                if (message.messageAckCount != this.chat.memberTotalCount) {
                    text = context.getString(R.string.str_acked_by) + message.messageAckCount + "/" + this.chat.memberTotalCount;
                } else {
                    countView.setTextColor(context.getResources().getColor(R.color.green));
                    text = context.getString(R.string.str_all_acked);

                }
                countView.setText(text);
            }
        } else {
            // Received delete-after-read: messages with a file count down only once the download
            // is marked 2; messages without a file count down right away.
            if (message.messageAckType == 3) {

                // Before the file is downloaded only the note is shown.
                if (message.mfile != null) {
                    if (message.mfile.fileDownloadStatus == 2) {
                        startCountdown(countTextView, message, view, position);
                        countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                        countTextView.setVisibility(View.VISIBLE);
                        additionalNoteTextView.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                        adjustBubbleWidth(view, message, attachMentViewLayout);
                        if (message.mfile != null && message.mfile.contentType != null && message.mfile.contentType.contains("audio") && message.messageAckType != 0) {
                            view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            view.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context, 220.0F);
                            view.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220.0F);
                        }
                    } else {
                        additionalNoteTextView.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                        adjustBubbleWidth(view, message, attachMentViewLayout);
                    }
                } else {
                    // Text-only messages are read as soon as shown.
                    startCountdown(countTextView, message, view, position);
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                    countTextView.setVisibility(View.VISIBLE);
                    additionalNoteTextView.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                    additionalNoteTextView.setVisibility(View.VISIBLE);
                    adjustBubbleWidth(view, message, attachMentViewLayout);
                }

                countView.setSelected(false);


            } else if (message.messageAckType == 1) {
                // Received read receipts: counter hidden unless isReadShow is set and a sender
                // name exists.
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                countView.setVisibility(View.GONE);

                if (message.isReadShow && message.fromUserName.length() > 0) {
                    String userName = message.fromUserName;
                    int pos = userName.indexOf(" ");
                    if (pos != -1) userName = userName.substring(0, pos);
                    // Clearing the tag detaches any countdown timer from this view, since timers
                    // only update views whose tag still holds them.
                    countTextView.setTag(null);
                    countTextView.setText(String.format(context.getString(R.string.notified_txt), userName));
                    countView.setVisibility(View.VISIBLE);
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_all_read_receipt, 0, 0);

                }
            }
            // Received messages get no counter click handler.
            ackVisibilityLayout.setOnClickListener(null);
        }
    }
    /**
     * Measures the body text at 14 sp plus padding and margins, and the bottom note at 10 sp plus
     * padding, both unconstrained, then sets widths. A note at least as wide as the body makes
     * lyt_ack_note wrap; otherwise it matches parent. Audio with an ack type gets a 220 dp wave;
     * file bubbles pick the text layout width by comparing the measured attachment row.
     */
    private void adjustBubbleWidth(View view, EngageMMessage engageMMessage, View attachMentViewLayout) {
        TextView msgTxt = attachMentViewLayout.findViewById(R.id.msg_txt);
        TextView txtBottomTextView = attachMentViewLayout.findViewById(R.id.txt_bottom);
        txtBottomTextView.setTextSize(10);
        msgTxt.setTextSize(14);

        bindMessageText(engageMMessage, msgTxt);

        // UNSPECIFIED lets each view report its natural single-line width.
        msgTxt.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        txtBottomTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ViewGroup.MarginLayoutParams buvlayoutParams = (ViewGroup.MarginLayoutParams) msgTxt.getLayoutParams();

        float msgBubbleWidth = 0, ackBubbleWidth = 0;
        // Body width counts padding and margins; note width counts padding only.
        msgBubbleWidth = msgTxt.getMeasuredWidth() + msgTxt.getPaddingLeft() + msgTxt.getPaddingRight() + buvlayoutParams.leftMargin + buvlayoutParams.rightMargin;
        ackBubbleWidth = txtBottomTextView.getMeasuredWidth() + txtBottomTextView.getPaddingLeft() + txtBottomTextView.getPaddingRight();

        // The note is at least as wide as the body text.
        if (msgBubbleWidth <= ackBubbleWidth) {
            view.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (engageMMessage.mfile != null && engageMMessage.mfile.contentType != null && engageMMessage.mfile.contentType.contains("audio") && engageMMessage.messageAckType != 0) {
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context, 220.0F);
                view.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220.0F);
                return;
            }

            if (engageMMessage.bubbleUIFileType == 2) {
                attachMentViewLayout.findViewById(R.id.inner_layout).setVisibility(View.VISIBLE);
                LinearLayout ll = attachMentViewLayout.findViewById(R.id.inner_layout);

                ll.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                float attchmntWidth = ll.getMeasuredWidth() + ll.getPaddingLeft() + ll.getPaddingRight();
                // An attachment of 150 px against a 200 px note makes the text layout wrap; 250
                // px, or a 0 measurement, makes it match parent.
                if (attchmntWidth != 0 && !(attchmntWidth >= ackBubbleWidth)) {
                    view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                } else {
                    view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } else {
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            view.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (engageMMessage.mfile != null && engageMMessage.mfile.contentType != null && engageMMessage.mfile.contentType.contains("audio") && engageMMessage.messageAckType != 0) {
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context, 220.0F);
                view.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220.0F);

            } else if (engageMMessage.bubbleUIFileType == 2) {
                LinearLayout ll = attachMentViewLayout.findViewById(R.id.inner_layout);
                ll.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                float attchmntWidth = ll.getMeasuredWidth() + ll.getPaddingLeft() + ll.getPaddingRight();
                // Here a 0 measurement, or an attachment narrower than the body text, makes the
                // text layout wrap.
                if (attchmntWidth == 0 || !(attchmntWidth >= msgBubbleWidth)) {
                    view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                } else {
                    view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }


            } else {
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

        }
    }

    private SoftReference<CustomImageView> imagePreviewRef;
    /**
     * Time label formatted by TimeUtility.formatMessegeTime.
     */
    private void setTimeText(View div, long time){
        ((TextView)div.findViewById(R.id.time_txt)).setText(TimeUtility.formatMessegeTime(time));
    }
    /**
     * Sender name above a group bubble. One-to-one chats hide it. The user's own messages show
     * "you" in the text color; others show the first word of fromUserName in the sender's color
     * from the conversation cache, or blue_about. An empty name shows the platform's unknown-name
     * string.
     */
    private void setSenderName (View div, EngageMMessage msg){
        if( chat == null || chat.isGroup == false ) {
            div.findViewById(R.id.sender_name_txt).setVisibility(View.GONE);
            return;
        }
        TextView senderNameTextView = (TextView)div.findViewById(R.id.sender_name_txt);
        senderNameTextView.setVisibility(View.VISIBLE);
        int color;
        if( MAConversationCache.getInstance().colorTable.containsKey(msg.sender)) {
            color = MAConversationCache.getInstance().colorTable.get(msg.sender);
        }else {
            color  = context.getResources().getColor( R.color.blue_about);
        }
        senderNameTextView.setTextColor(color);

        String name;
        if( msg.sender != null && msg.sender.equals(Engage.felixId) ) {
            name = context.getString(R.string.you_txt);
            senderNameTextView.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
        } else {
            // "First Last" becomes "First".
            if( msg.fromUserName.length() > 0 ) {
                int to = msg.fromUserName.indexOf(" ");
                name = msg.fromUserName;
                if( to != -1 ) name = name.substring(0,to);
            } else {
                name = context.getResources().getString(android.R.string.unknownName);;
            }
        }
        senderNameTextView.setText(name);
    }
    /**
     * Video, image and audio hide the file box; any other type, including a null content type,
     * shows name and "(size)". Exceptions are swallowed.
     */
    private void setFileInfo( EngageMMessage msg , View convertView){
        try {
            if ((msg.mfile.contentType != null && msg.mfile.contentType.startsWith("video")) || (msg.mfile.contentType != null && msg.mfile.contentType.startsWith("image")) || (msg.mfile.contentType != null && msg.mfile.contentType.startsWith("audio"))) {
                convertView.findViewById(R.id.file_layout).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.file_name_txt).setVisibility(View.VISIBLE);

                // A null size string hides the size label.
                String sizeString = FileUtility.getFileSize(msg.mfile.size);
                ((TextView) convertView.findViewById(R.id.file_name_txt)).setText(msg.mfile.name);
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

        return true;
    }
    /**
     * Packages a download: temp and final folders, this adapter as listener, extra info of the
     * message and the preview reference, and five flags whose last is showProgressBar.
     * onDownloadStarted and onFileHandled read the extra info back by index, so its order matters.
     */
    protected DownloadTransaction getDownloadFileTransaction(EngageMMessage messageObj, SoftReference<CustomImageView> imagePreviewRef, boolean showProgressBar) {
        // Temp folder first, final folder second.
        String[] downloadPaths = new String[]{sdcard_docs_temp_path, sdcard_docs_downloaded_path};
        // Only the last flag varies between callers.
        boolean[] boolValues = new boolean[]{false, false, true, false,showProgressBar};
        Object[] argumentList = new Object[2];
        argumentList[0] = messageObj;
        argumentList[1] = imagePreviewRef;
        return new DownloadTransaction(284, downloadPaths, fileDownloadListener, argumentList, boolValues);
    }
    /**
     * Records the row's message, views and bubble id for stopAudioPlay, swaps the static wave for
     * the live waveform, decrypts the downloaded file through FileUtility.dycripFile, replaces any
     * MediaPlayer and plays the result synchronously. Above API level 23 the file goes through a
     * FileProvider URI, otherwise a file URI. An IOException stops playback and restores the
     * views.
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

            // The stored file is decrypted into a readable copy before playback.
            File file = new File(FileUtility.dycripFile(new File(message.mfile.localStorageDownloadedPath),
                    context));
            file.exists();
                // From API level 24 on, a file URI cannot be shared across apps, so a provider URI
                // is used there.
                Uri uri = Build.VERSION.SDK_INT > 23 ? com.ms.engage.utils.Utility.getFileProvider(context, file) : Uri
                        .fromFile(file);
                if (progressTimer != null) {
                    progressTimer.purge();
                    progressTimer.cancel();
                }
                // A fresh player is used for every playback; any old one is released first.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepare blocks until the local file is ready, then start begins playback.
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.seekTo(playingMessage.playtime);
                        link(mp);
                    }


                });
                // At the end of the file the views are restored and isPlaying resets.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stopAudioPlay(false);
                    }
                });


        }catch (IOException exp){
            // The views are reset even when preparation failed.
            exp.printStackTrace();
            stopAudioPlay(false);
        }

    }
    /**
     * Stores a downloaded profile image. Holder type −1 only: with a non-empty colleague list and
     * an id, the image goes on that colleague and, for the current user, on Engage.myUser;
     * otherwise it goes on the one-to-one conversation named by otherAssociatedId. Unknown ids and
     * groups are ignored; rows rebind only after a store.
     */
    @Override
    public void ImageAvailableFor(ModelDataHolder modelDataHolder, Drawable drawable) {
        if (modelDataHolder == null) {
            return;
        }

        EngageUser colleagueObj = null;
        MConversation chatObj = null;
        // Other holder types are ignored here.
        if (modelDataHolder.type == -1) {
            if (MAColleaguesCache.getInstance().colleaguesList != null && MAColleaguesCache.getInstance().colleaguesList.size() > 0 && modelDataHolder.id != null) {
                colleagueObj = MAColleaguesCache.getInstance().getColleague(modelDataHolder.id);
                if (colleagueObj == null)
                    return;
                colleagueObj.profileImage = drawable;
                if (colleagueObj.id.equals(Engage.felixId) && Engage.myUser != null) {
                    Engage.myUser.profileImage = drawable;
                }
            } else {
                // Without a colleague list, the conversation cache is used instead.
                if (modelDataHolder.otherAssociatedId == null) {
                    return;
                }
                chatObj = MAConversationCache.getInstance().master.get(modelDataHolder.otherAssociatedId);
                if (chatObj == null || chatObj.isGroup) {
                    return;
                }
                ((SingleUserConversation) chatObj).profileImage = drawable;
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Receives a downloaded video thumbnail path. Holder type −100 only: the file is decoded
     * within the max attachment width in both directions, scaled, stored as the cached file's
     * preview and the rows rebind. Missing files, null paths or failed decodes change nothing.
     */
    @Override
    public void ImageAvailableFor(ModelDataHolder modelDataHolder, String url) {
        if (modelDataHolder == null) {
            return;
        }

        // −100 is the holder type set in bindMessageView for thumbnails.
        if (modelDataHolder.type == -100) {
            MFile docsObj = (MFile) DocsCache.masterDocsList.get(modelDataHolder.id);

            if (docsObj != null && url != null) {

                // The decoded bitmap is recycled after scaling.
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
    /**
     * Error code "1003" sends the malformed-URL message and "3" the SSL message to the host as
     * what −1; every failure requests a redraw.
     */
    @Override
    public void OnDownloadFailure(String errorCode) {
        Log.d(TAG, "OnDownloadFailure() BEGIN");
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
    /**
     * Marks the file as downloading (1), stores the view id and task so bindMessageView can attach
     * the progress bar, stops auto-scroll and redraws.
     */
    @Override
    public void onDownloadStarted(Object task, Object argument) {
        Log.d(TAG, "onDownloadStarted() BEGIN");
        ThreadTask threadTask = (ThreadTask)task;
        // Index 0 of the extra info is the message, as built by getDownloadFileTransaction.
        Object []objectArray = (Object[])threadTask.threadModel.getTransaction().extraInfo;
        EngageMMessage messageObject = (EngageMMessage) objectArray[0];
        messageObject.mfile.fileDownloadStatus = 1;
        messageObject.viewId = (Integer)argument;
        messageObject.task = threadTask;
        // Disabling transcript mode stops the list from jumping to the bottom while progress rows
        // rebind.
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
    /**
     * Upload results are handled in onUploadFileHandled; this callback only logs.
     */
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
    /**
     * Marks the upload as started (1) and stores view id and task for the progress bar, then
     * redraws.
     */
    @Override
    public void OnUploadStarted(Object task, Object argument) {
        ThreadTask threadTask = (ThreadTask) task;
        // Upload transactions carry the message itself as extra info, not an array.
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
        return (EngageMMessage) messageList.get(arg0);
    }
    /**
     * Ids are positions, which animateListReposition uses as map keys.
     */
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    /**
     * Attaches a Visualizer to the player's audio session with the smallest capture size, then
     * every 100 ms reads an FFT, takes the magnitude of bytes 0 and 3, multiplies by 150 and posts
     * the result to amplitudeHandler. Bytes of 3 and 4 give √(9 + 16) = 5, posted as 750.
     */
    public void link(MediaPlayer player) {

        // Capture settings may only change while disabled, hence the disable before the size
        // change.
        Visualizer visualizer = new Visualizer(player.getAudioSessionId());
        visualizer.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        visualizer.setEnabled(true);
        progressTimer = new Timer();
        // Runs on a background timer thread; the handler moves the update onto the main thread.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                int waveformSize = Visualizer.getMaxCaptureRate();
                byte[] mBytes = new byte[waveformSize];

                visualizer.getFft(mBytes);
                // Only two FFT bytes form the amplitude.
                double magnitude = (Math.pow(mBytes[0], 2) + Math.pow(mBytes[3], 2));
                float amp =(float) Math.sqrt(magnitude);
                Message msg= new Message();
                msg.obj = amp*150;
                amplitudeHandler.sendMessage(msg);
            }
        }, 0, 100);
    }
    /**
     * Runs when a tagged attachment view is tapped. With Utility.isBoxStorageEnabled it opens a
     * web viewer for the file. Streamable files start inline playback once a preview URL exists,
     * otherwise flag conversion. Downloaded images open locally. Audio is downloaded first, then
     * toggles play and pause. Other files are queued for download. Rows rebind at the end, except
     * after the web viewer or a queued download.
     */
    protected void handleDownloadFlow(View div) {
        // Only image views or linear layouts tagged with a message are handled.
        if ((div instanceof ImageView || div instanceof LinearLayout) && div.getTag() != null && div.getTag() instanceof EngageMMessage) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            if (null != listView){
                MAComposeScreen composeFragment = (MAComposeScreen) activity;
                // The first visible position is stored on the host's index field.
                composeFragment.index = listView.getFirstVisiblePosition();
            }
            EngageMMessage messageObj = (EngageMMessage) div.getTag();
            // The viewer URL is built from Engage.domain, Engage.url and the file id.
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
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else{
                    MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), 1);
                }
            }else {
                // Streaming waits for a preview URL; until then the conversion text shows.
                if (Utility.canStream(messageObj.mfile)) {
                    String url = messageObj.mfile.docPreviewUrl;
                    if (url == null || url.length() == 0) {
                        messageObj.isVideoConversionShow = true;
                    } else {
                        // resetAllAudioFlag clears isPlaying and playtime on every message and
                        // releases the video player, so only this message plays; lastPosition 2
                        // starts the error fallback chain.
                        resetAllAudioFlag();
                        lastPosition = 2;
                        Log.e("play start", "set");
                        messageObj.isPlaying = 1;
                    }
                } else {
                    MFile docsObj = (MFile) DocsCache.masterDocsList.get(((MModel) messageObj.mfile).id);
                    if (docsObj == null) {
                        docsObj = messageObj.mfile;
                        DocsCache.masterDocsList.put(docsObj.id, docsObj);
                    }
                    // A downloaded image with a local view path opens in the file viewer.
                    if (docsObj.contentType.startsWith("image") && docsObj.localStorageViewPath != null && docsObj.localStorageViewPath.length() > 0 && docsObj.isDownloaded) {
                        if (BaseActivity.baseIntsance!=null && BaseActivity.baseIntsance.get()!=null)
                            BaseActivity.baseIntsance.get().isActivityPerformed = true;
                        FileUtility.openAttachmentWithFileFormat(docsObj.localStorageViewPath, FileUtility.getExtentionOfFile(docsObj.name), context, 0, null, docsObj.contentType);
                    } else {
                        // Audio without a local file is downloaded; the rebind after download
                        // enables play.
                        if (docsObj.contentType != null && docsObj.contentType.contains("audio")) {
                            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                            if (docsObj.localStorageDownloadedPath == null || docsObj.localStorageDownloadedPath.isEmpty()) {
                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                DownloadTransaction transaction = getDownloadFileTransaction(messageObj, null, false);
                                TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                return;
                            }
                            // Pause: the position is saved into playtime, isPlaying becomes 2, and
                            // stopAudioPlay(true) keeps that 2 instead of resetting to 0.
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
                                // Resuming a paused message keeps other flags; any other start
                                // resets them first.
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
                // The rebind runs bindMessageView, which starts or stops playback from the new
                // isPlaying.
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Removes the tagged message's upload from the transaction queue.
     */
    protected void handleUploadCancelFlow(View div) {
        if (div.getTag() != null && div.getTag() instanceof EngageMMessage) {

            EngageMMessage msgObj = (EngageMMessage) div.getTag();
            TransactionQManager.getInstance().removeMessage(msgObj);

        }
    }
    /**
     * Removes the tagged message's download from the transaction queue.
     */
    protected void handleDownloadCancelFlow(View div) {
        if (div.getTag() != null && div.getTag() instanceof EngageMMessage) {

            EngageMMessage msgObj = (EngageMMessage) div.getTag();
            TransactionQManager.getInstance().removeDownloadMessage(msgObj);


        }
    }
    public void clean() {
    }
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
    /**
     * Handles the reply to the redirect request sent at stage 4 of onPlayerError. Only maps with a
     * "200" key are used. A "304" status only reads the info field; otherwise a non-empty URL
     * releases the player and prepares it again for the current message, while an empty one resets
     * isPlaying and rebinds. Returns null.
     */
    @Override
    public MResponse gotResponse(HashMap map) {
        if(map.containsKey("200")) {
            String responsCode = "" + map.get("response_code");
            Log.d("Streaming got response","Response from server--"+responsCode);
            String status = FileUtility.getStatus(responsCode);
            Log.d("StreamingViewOld", "info " + responsCode);
            // FileUtility.getStatus reads the status out of the response code field.
            if (status.equals("304")) {
                FileUtility.getJSONValue(responsCode, "info");
            } else {
                // The "200" entry holds the resolved address.
                String url = "" + map.get("200");

                if (url != null && url.length() != 0) {
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    SimpleExoPlayerView playerView = currentView.findViewById(R.id.player_view);
                    // Preparation goes through the player view's message queue, so it runs on the
                    // UI thread after this callback returns.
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
                    if (currentMessage != null)
                        currentMessage.isPlaying = 0;
                    notifyDataSetChanged();
                }
            }
        }
        return null;
    }

    /**
     * Applies a finished download's status: "2" marks success, puts the preview into the view if
     * it still exists and sends an analytics event; "3", "1" or "1003" mark failure (3), sending
     * error text for "1003" and "3"; "4" marks canceled and "5" opened. Non-numeric statuses are
     * logged and ignored; every call requests a redraw.
     */
    @Override
    public void onFileHandled(Object object, String fileStatus) {
        Log.d(TAG, "onFileHandled()  BEGIN");
        Object[] objectArray = (Object[]) object;
        EngageMMessage engageMessage = (EngageMMessage) objectArray[0];

        Log.d(TAG, "onFileHandled() engageMessage: " + engageMessage);

        // A null status only triggers the redraw.
        if (fileStatus != null) {
            try {
                int fileStatusInt = Integer.parseInt(fileStatus);

                if (fileStatusInt == 2) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
                    engageMessage.mfile.fileDownloadStatus = 2;
                    // Index 1 is the preview reference, null for downloads started by a tap.
                    if (objectArray[1] != null) {
                        SoftReference<CustomImageView> previewImageRef = (SoftReference<CustomImageView>) objectArray[1];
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
                // Three codes map to the failed state 3.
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

                    if (fileStatus.equals("1003")) {
                        Message message = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
                        handler.sendMessage(message);
                    } else if (fileStatus.equalsIgnoreCase("3")) {
                        Message message = handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
                        handler.sendMessage(message);
                    }
                }
                // Canceled downloads keep status 4, which shows the download button for images
                // without a preview.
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
    /**
     * At the end of playback the player is released, which resets isPlaying, and rows rebind to
     * show the preview; when ready, the current row's buffering spinner is hidden.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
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
    /**
     * Applies an upload result. "2" on a message already marked failed (3) keeps it failed;
     * otherwise the upload is marked done, stamped with the current time and the chat message
     * carrying the file id is sent. "0" marks failure (3), "3" cancellation (4); any non-success
     * marks ackStatus 1 and redraws.
     */
    @Override
    public void onUploadFileHandled(Object object, Object fileStatus) {
        EngageMMessage engageMessage = (EngageMMessage) object;
        Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMessage);
        String fileUploadStatus = (String) fileStatus;
        if (engageMessage != null) {
            if (fileUploadStatus.equals("2")) {
                Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
                // A late success after a failure is not sent.
                if (engageMessage.mfile.fileUploadStatus == 3) {
                    engageMessage.ackStatus = 1;
                    engageMessage.mfile.fileUploadStatus = 3;
                } else {
                    engageMessage.mfile.fileUploadStatus = 2;
                    engageMessage.dateTime = System.currentTimeMillis();

                    ((MAComposeScreen) activity).sendFBEventForUploadFileSuccess();

                    String replyMode = "";
                    boolean clientAck = false;

                    // Ack types 1, 3 and 5 send reply mode T, D or R with client ack true; other
                    // types send neither.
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

                    // The sender of an ack message counts as having acked it.
                    if (engageMessage.messageAckType != 0)
                        engageMessage.haveIAcked = true;

                    byte[] msgBytes = engageMessage.data;
                    if (msgBytes != null && msgBytes.length > 0) {
                        // Order: session, conversation id, sender, "chat" or "groupchat", message
                        // id, sender full name, body, client-ack flag, reply mode, file id.
                        // Nothing is sent when the body bytes are empty.
                        String[] chatMessage = {Engage.sessionId, (engageMessage.conv != null ? engageMessage.conv.id : chat.id), Engage.felixId, (engageMessage.conv != null && !engageMessage.conv.isGroup ? "chat" : "groupchat"), engageMessage.id, Engage.myFullName, new String(msgBytes), (clientAck ? "true" : "false"), replyMode, engageMessage.mfile.id};
                        Utility.sendChatMessage(chatMessage, engageMessage, cacheListener);
                    }

                    // Type 16 messages are written to the database when the app is in the
                    // background.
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
                // "0" is a failed upload, "3" a canceled one.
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
                // Non-success results mark the message failed, which shows the retry view.
                engageMessage.ackStatus = 1;
                requestRedraw();
            }
        }
    }
    /**
     * Opens the host's GIF viewer with the message text as image URL.
     */
    protected void openGifImage(Context context, EngageMMessage message){
        Intent intent = ((MAComposeScreen)activity).getGifViewerIntent(this.context);
        intent.putExtra("name", "");
        intent.putExtra("image_url", message.toString());
        intent.putExtra("fromChat",true);
        if(BaseActivity.baseIntsance!=null && BaseActivity.baseIntsance.get()!=null) BaseActivity.baseIntsance.get().isActivityPerformed=true;
        this.context.startActivity(intent);
    }
    /**
     * Opens the integration URL in the in-app web view, titled with the external user name.
     */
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
     * Releases the static player and its helpers, resets the message it played to isPlaying 0 and
     * clears currentMessage, so the next preparePlayer call always builds a new player.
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
     * Clears isPlaying and playtime on every message in the list and releases the video player.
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
    /**
     * Sets the note under an attachment. For received messages the user acked, delete-after-read
     * shows its note and two text lines, while read receipt and acknowledgement hide the note and
     * stretch the text. For others, delete-after-read shows the all-recipients note; other types
     * hide it and allow three lines. The last argument is the bubble id from bindMessageBubble.
     */
    public void setAckBottomMessage(View viewHolder, EngageMMessage message, View v, int position) {
        String decodedText = Utility.decodeTags(message.toString());
        TextView txtBottom = v.findViewById(R.ViewIds.txt_bottom);
        TextView msg_txt = v.findViewById(R.ViewIds.msg_txt);
        View separator = v.findViewById(R.ViewIds.separator);

        // Received messages the user already acked.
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
                    viewHolder.findViewById(R.ViewIds.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    separator.setVisibility(View.GONE);
                    break;
                }
            }
        } else {
            // The separator shows only with visible text, meaning non-empty and not type 16.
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
     * Stops audio and video, swaps in the new conversation and rebuilds messageList from its
     * convers before rebinding. ackMode is not re-read here; updateSettings does that.
     */
    public void setData(MConversation chat) {
        resetAllAudioFlag();
        releasePlayer();
        this.chat = null;
        this.chat = chat;
        // Guards before clearing.
        if (messageList == null)
            messageList = new Vector<>();
        messageList.clear();
        messageList.addAll(chat.convers);
        notifyDataSetChanged();
    }
    /**
     * Turns selection mode on or off; rows change on the next rebind.
     */
    public void setIsDeleted(boolean isDeleted) {
        this.selectionMode = isDeleted;
    }
    /**
     * Restores the playing row's views (waveform hidden, play icon, static wave tinted by side),
     * stops and releases the MediaPlayer and cancels the waveform timer. keepUnchanged true leaves
     * playingMessage.isPlaying as the caller set it, used for pause; false resets it to 0. With
     * nothing playing, each step is skipped by its null check.
     */
    public void stopAudioPlay(boolean keepUnchanged){
        if(waveFormView !=null) {
            waveFormView.setVisibility(View.INVISIBLE);
            waveFormView =null;
        }
        if(playButton!=null){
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
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(progressTimer!=null){
            progressTimer.purge();
            progressTimer.cancel();
        }
        // Pause keeps isPlaying at 2; every other stop resets it.
        if(!keepUnchanged) {
            if (playingMessage != null) {
                playingMessage.isPlaying = 0;
            }
        }
    }
    /**
     * Group chats read the team setting, others the private one; getView and
     * toggleMessageSelection compare it with "A" and "U".
     */
    public void updateSettings(){
        ackMode = chat.isGroup?Engage.teamChatSettings:Engage.privateChatSettings;
    }
    /**
     * Counts down a self-deleting message, showing mm:ss each second and saving the remaining time
     * on the message. On finish it removes the message from selection, conversation, cache,
     * database and disk and fades out its row. Each callback first checks that the TextView's tag
     * still holds this timer by id, so a timer whose view moved to another message does nothing.
     */
    private class MessageCountdownTimer extends CountDownTimer {
        TextView textView;
        int timerId;
        EngageMMessage message;
        View view;
        int position = 0;

        /**
         * The constructor stores itself in the TextView tag, so startCountdown can find and cancel
         * it.
         */
        public MessageCountdownTimer(long millisInFuture, long countDownInterval, TextView textView, EngageMMessage message,View view,int position) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
            // Unique id from the static counter.
            this.timerId = ++timerCounter;
            textView.setTag(this);
            this.message = message;
            this.view = view;
            this.position = position;
        }

        @Override
        public void onTick(long millis) {
            // Only the timer that owns the view updates it.
            if (textView.getTag() != null && ((MessageCountdownTimer) textView.getTag()).timerId == timerId) {
                long seconds = millis / 1000;
                // 125000 ms gives 125 s, shown as "02:05".
                textView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                message.countDownTime = millis;
            }

        }

        @Override
        public void onFinish() {
            // A timer that lost its view does not delete; startCountdown recomputes the remaining
            // time when the row binds again.
            if (textView.getTag() != null && ((MessageCountdownTimer) textView.getTag()).timerId == timerId) {

                if (selectedMessages.contains(message)) {
                    selectedMessages.remove(message);
                    MessageListAdapter.postRefreshMessage(MessageListAdapter.this);
                }

                textView.setTag(null);
                message.countDownTime = 0;
                message.isDeleted = true;
                // The message leaves the conversation's list by id and is cleaned from the cache's
                // stored messages.
                chat.convers.remove(message.id);
                MAConversationCache.getInstance().cleanMessageFromDB(chat.id, message.id);
                int firstVisiblePos = listView.getFirstVisiblePosition();
                int lastVisiblePos = listView.getLastVisiblePosition();

                // A visible row fades out over 500 ms; after that delay rows rebind and the
                // remaining rows animate into place. An off-screen row rebinds at once and the
                // list moves to the message's index in the conversation.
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
                    // An index beyond the list is clamped to its last row, and a missing message
                    // goes to the top.
                    int index = chat.indexOf(message);
                    if (index > -1) {
                        if (index > messageList.size()) {
                            index = messageList.size() - 1;
                        }
                    } else
                        index = 0;
                    listView.setSelection(index);
                }

                // Deletion errors, including a message without a file, are ignored.
                try {
                    File fileToDelete = FileUtility.getFile(context, sdcard_docs_downloaded_path, message.mfile.name);
                    if (fileToDelete.exists()) {
                        fileToDelete.delete();
                    }
                } catch (Exception ex) { }
                // The message record is removed from the local database; the connection is closed
                // in finally.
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
