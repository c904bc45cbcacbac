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
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Adapter for one conversation's message rows. It also receives file download and upload, image,
 * player and HTTP callbacks.
 */
public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {

    protected static final String TAG = "MessageListAdapter";
    public static int timerCounter = 0;
    private final static DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    protected LayoutInflater inflater;
    protected MConversation chat;
    protected Context context;
    protected Activity activity;
    /**
     * Starts with capacity 1 and grows by 100 slots each time it fills.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    protected int[] users;
    protected int[] userBubbleMapping;
    protected int[] layouts;
    protected View.OnClickListener clickListener;
    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;
    protected ICacheModifiedListener cacheListener;
    protected View attachMentViewLayout = null;
    protected int currentInflatedLayout = 0;
    protected Handler handler;
    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected int ATTACHMENT_IMAGE_MIN_WIDTH;
    protected float PROGRESS_MAX_WIDTH;
    protected float PROGRESS_MIN_WIDTH;
    protected TypingIndicatorHandler typingHandler;
    boolean selectionMode = false;
    public HashMap ackRequestedMap;
    ArrayList<EngageMMessage> selectedMessages;
    public int currentVideoPlayingPostion = 0;
    ListView listView;
    public View currentView;
    TextView durationText;
    ImageView playButton;
    Drawable attachmentPlaceHolder = null;
    EngageMMessage playingMessage;
    int audioIndex;
    int itemPosition;
    boolean audioActive;
    CustomImageView attachmentPreview;
    Timer progressTimer;
    Rect visibleRect;
    private String ackMode = "";
    private SoftReference<ImageAvailableNotifier> notifierRef;
    private LayoutTransition layoutTransition;
    private SoftReference<CustomImageView> previewImageRef;

    // Updates the waveform and stops playback once the playing row scrolls out of view
    Handler amplitudeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a Float. Any other object fails the cast, and null fails on
            // unboxing.
            float amplitude = (Float) msg.obj;
            if (waveFormView != null) {
                waveFormView.updateAmplitude(amplitude, true);
            }
            // Playback stops once lastPlayPosition falls outside the visible range, whether the
            // row scrolled off the bottom or the top.
            if (listView != null && (listView.getLastVisiblePosition() < lastPlayPosition || listView.getFirstVisiblePosition() > lastPlayPosition)) {
                stopAudioPlay(false);
                notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };
    private WaveFormView waveFormView;
    private MediaPlayer mediaPlayer;

    private View audioItemView;
    private int lastPlayPosition;
    /**
     * Static, so a single player is shared by every adapter instance.
     */
    private static SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private EventLogger eventLogger;
    private DefaultTrackSelector trackSelector;
    EngageMMessage currentMessage;

    /**
     * Toggles a message in selectedMessages, depending on ackMode. Only ackStatus 1, 2 or 3 can be
     * toggled. Every path, including an unknown mode, ends by posting the refresh message (what 2,
     * args -211) and setting transcript mode 0, so the list does not scroll to the bottom after
     * the redraw.
     */
    static void toggleMessageSelection(MessageListAdapter msgAdapter, EngageMMessage msg) {
        if (msgAdapter.ackMode.equals("A")) {
            // In mode "A", only an admin or the chat's creator may change the selection. Everyone
            // else still gets the refresh.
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

            Message message = msgAdapter.handler.obtainMessage(2, -211, -211);
            msgAdapter.handler.sendMessage(message);
            msgAdapter.listView.setTranscriptMode(0);
            return;
        }
        if (msgAdapter.ackMode.equals("U")) {
            if (msg.ackStatus == 2
                    || msg.ackStatus == 3
                    || msg.ackStatus == 1) {

                // In mode "U", one-to-one chats and non-admin, non-creator users may only select
                // messages whose sender is Engage.felixId. Other messages just refresh.
                if (!msgAdapter.chat.isGroup || (!Engage.isAdmin && (msgAdapter.chat.creatorID == null || !msgAdapter.chat.creatorID.equals(Engage.felixId)))) {

                    if (!(msg.sender.equals(Engage.felixId) || msg.sender.equals(Engage.felixId))) {
                        Message message = msgAdapter.handler.obtainMessage(2, -211, -211);
                        msgAdapter.handler.sendMessage(message);
                        msgAdapter.listView.setTranscriptMode(0);
                        return;
                    }
                }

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
     * Records the top of each visible row by item id before the data changes. The pre-draw
     * listener can then animate rows from their old offsets. currentView is left out, so it is not
     * animated.
     */
    static void animateListReposition(MessageListAdapter mAdapter, ListView listView, View currentView) {

        HashMap<Long, Integer> itemIdTopMap = new HashMap<>();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); ++i) {
            View child = listView.getChildAt(i);
            if (child == currentView) {
                continue;
            }
            // Child indexes count from the first visible row, so the adapter position needs that
            // offset.
            int position = firstVisiblePosition + i;
            long itemId = mAdapter.getItemId(position);
            itemIdTopMap.put(itemId, child.getTop());
        }
        // Handler to get notified about the event after the position has been changed
        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new PreDrawAnimator(mAdapter, observer, listView, itemIdTopMap));
    }

    /**
     * Does nothing while offline or when the message is already acked. The layout must contain
     * ack_progress_bar, which stays visible until something else hides it.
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

    static void openMessageView(MessageListAdapter messageListAdapter, String message, String headerName) {
        Intent msgView = new Intent(messageListAdapter.activity, MessageViewScreen.class);
        msgView.putExtra("message", message);
        msgView.putExtra("headerName", headerName);
        // The flag is set only while the base activity reference still holds an instance.
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        }
        messageListAdapter.activity.startActivity(msgView);
        // The transition is applied after startActivity, so it affects this launch.
        UiUtility.startActivityTransition(messageListAdapter.activity);
    }

    /**
     * Same refresh message as the selection path, but the transcript mode is left unchanged.
     */
    static void postRefreshMessage(MessageListAdapter mAdapter) {
        Message message = mAdapter.handler.obtainMessage(2, -211, -211);
        mAdapter.handler.sendMessage(message);
    }
}
