package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.KUtility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.exoplyer2.EventLogger;
import java.util.Timer;
import ms.imfusion.model.MConversation;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener,IHttpListener {

    boolean selectionMode = false;
    protected MConversation chat;
    protected Context context;
    protected Activity activity;
    protected View.OnClickListener clickListener;
    /**
     * Overwritten on every bind, so it refers to the container of the row bound most recently.
     */
    protected View attachMentViewLayout = null;

    CustomImageView attachmentPreview;
    private static final DefaultBandwidthMeter bandwidthMeter;

    boolean audioActive;
    EngageMMessage playingMessage;
    Timer progressTimer;
    public View currentView;
    EngageMMessage currentMessage;
    int lastPosition;
    /**
     * Static, so every adapter instance shares one player and only one message can play at a time.
     * Building a player for a new message replaces the one in use.
     */
    private static SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;
    private DataSource.Factory dataSourceFactory;
    private LayoutTransition layoutTransition;

    /**
     * Views are recycled, so every branch hides the containers it does not use and resets
     * visibility, listeners, sizes and alpha. attachMentViewLayout is reassigned to whichever
     * container this message uses.
     */
    private void bindMessageBubble(View v, EngageMMessage message, EngageUser member, int bubbleRes, int selectedBubbleRes){

        // Pending acknowledgement means haveIAcked is false and messageAckType is non-zero. Only
        // the left bubble is bound here; for the right bubble this branch changes nothing.
        if (!message.haveIAcked && message.messageAckType != 0) {
            // A received message that still waits for the user's acknowledgement
            if (bubbleRes == R.id.left_chat_bubble) {
                v.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                v.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
                v.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((TextView) v.findViewById(R.id.msg_txt)).setMaxLines(3);
                v.findViewById(R.id.separator).setVisibility(View.GONE);

                attachMentViewLayout = v.findViewById(R.id.without_attach_layout);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);

                final View ackLayout = attachMentViewLayout;
                ackLayout.findViewById(R.id.msg_txt).setVisibility(View.GONE);
                ackLayout.findViewById(R.id.ack_message_layout).setVisibility(View.VISIBLE);
                ackLayout.findViewById(R.id.ack_progress_bar).setVisibility(View.GONE);
                ackLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);
                // Cleared first because a recycled row may still carry a listener from another
                // message. Ack types other than 1, 2 and 3 are left without one.
                v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(null);

                // Type 3 shows a tap prompt and the auto-delete notice in place of any preview.
                if (message.messageAckType == 3) {
                    v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new AutoDeleteAckClickListener(this, message, ackLayout));
                    v.findViewById(R.id.txt_tap_here).setVisibility(View.VISIBLE);
                    ackLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                    ackLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);
                    ackLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    ((TextView) ackLayout.findViewById(R.id.txt_bottom)).setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                } else if (message.messageAckType == 2) {
                    ackLayout.findViewById(R.id.txt_bottom).setVisibility(View.GONE);
                    v.findViewById(R.id.txt_tap_here).setVisibility(View.GONE);
                    v.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    CustomImageView previewView = (CustomImageView) ackLayout.findViewById(R.id.attachment_preview);
                    previewView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    previewView.setLayoutParams(layoutParams);
                    previewView.setOnClickListener(new ImageAckPreviewClickListener(this, message, ackLayout));
                    v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new ImageAckBubbleClickListener(this, message, ackLayout));
                    previewView.setImageResource(R.drawable.initials);
                } else if (message.messageAckType == 1) {
                    v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new ReadReceiptAckClickListener(this, message, ackLayout));
                    ackLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                    ackLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);
                    v.findViewById(R.id.txt_tap_here).setVisibility(View.VISIBLE);
                    ackLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    ((TextView) ackLayout.findViewById(R.id.txt_bottom)).setText(context.getString(R.string.require_read_receipt_receiver_txt));
                }
                v.findViewById(R.id.left_bubble_inner_layout).setOnLongClickListener(new AckBubbleLongClickListener(this));
                v.findViewById(R.id.left_bubble_inner_layout).setOnTouchListener(new AckBubbleTouchListener(this));
                setTimeText(v, message.dateTime);
                setSenderName(v, message);
            }
        } else {

            // Outside selection mode the inner bubble gets no click listener. In selection mode a
            // left bubble toggles the message stored in the view's tag.
            if (v.findViewById(R.id.left_bubble_inner_layout) != null && !selectionMode) {
                v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(null);
            } else if (bubbleRes == R.id.left_chat_bubble) {
                v.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (selectionMode) {
                                    // The tag must hold an EngageMMessage; any other tag type
                                    // throws ClassCastException.
                                    EngageMMessage engageMMessage = (EngageMMessage) v.getTag();
                                    MessageListAdapter.toggleMessageSelection(MessageListAdapter.this, engageMMessage);
                                    notifyDataSetChanged();
                                }
                            }
                        });
            }

            // Type 1 uses the image and video container, 2 the file container, and 3 the GIF
            // container. Any other value is bound as a plain text bubble.
            if (message.bubbleUIFileType == 1) {

                v.findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
                v.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);

                attachMentViewLayout = v.findViewById(R.id.with_image_attachment);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.player_view).setVisibility(View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);

                setAckBottomMessage(v, message, attachMentViewLayout, bubbleRes);
                setWrapContentSize(attachMentViewLayout);

                attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);

                bindMessageView(message, v, member, attachMentViewLayout, bubbleRes, selectedBubbleRes);

                // A sent video keeps the left background. A sent non-video hides the playback
                // progress bar.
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

                attachMentViewLayout.findViewById(R.id.tenor_icon).setVisibility(View.GONE);
            } else if (message.bubbleUIFileType == 2) {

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
                v.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                attachMentViewLayout = v.findViewById(R.id.with_image_attachment);
                attachMentViewLayout.findViewById(R.id.player_view).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                // Resource id 0 removes the bubble background behind the GIF.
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
                // The tag holds the URI string last loaded into this view, compared
                // case-insensitively. A recycled view showing the same GIF keeps its controller,
                // so the animation is not reloaded on every rebind.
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

                    // Set only after a new controller is attached. On a rebind that skips the
                    // block above, the click listener from the earlier bind stays in place.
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

                // Returning false leaves the long press unconsumed. The flag lets the touch
                // listener below swallow the following ACTION_UP so that no click also fires.
                attachMentViewLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        audioActive = true;
                        return false;
                    }
                });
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

                        // Resets the flag at the start of each gesture, in case an earlier long
                        // press ended without an ACTION_UP reaching this listener.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            audioActive = false;
                        }
                        // Delegating to the view keeps its normal click and long-click detection
                        // working.
                        return v.onTouchEvent(event);
                    }
                });

                gifImage.setVisibility(View.VISIBLE);

                TextView textView = attachMentViewLayout.findViewById(R.id.msg_txt);
                bindMessageText(message, textView);

            } else {
                ((LinearLayout) v.findViewById(R.id.ack_layout)).setVisibility(View.VISIBLE);
                TextView textView = ((TextView) v.findViewById(R.id.msg_txt));

                // In selection mode a tap on the whole row goes to MessageDeleteClickListener.
                // Otherwise the row's listener is cleared.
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
                // This message is already acknowledged and its sender is not Engage.felixId. Type
                // 3 keeps the bottom text; types 1 and 2 hide it and widen the text layout.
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
            // Sent bubbles show delivery state by ackStatus. Status 1 shows the retry view with
            // this message as its tag. Statuses 2 and 3 hide it and restore full alpha. Statuses 0
            // and 4 show the sending icon. Any other value leaves whatever the recycled view
            // showed.
            if (bubbleRes == R.id.right_chat_bubble) {
                ImageView imageView1 = attachMentViewLayout.findViewById(R.id.acknowledge);
                View retryView = v.findViewById(R.id.fail_visibility_layout);
                switch (message.ackStatus) {
                    case 1:
                        // Resource 0 clears the status icon while the retry view is shown. Alpha
                        // is left as it was.
                        imageView1.setImageResource(0);
                        retryView.setTag(message);
                        retryView.setVisibility(View.VISIBLE);
                        retryView.setOnClickListener(clickListener);
                        break;
                    case 3:
                        retryView.setVisibility(View.GONE);
                        imageView1.setImageDrawable(context.getResources().getDrawable(R.drawable.delivered));
                        setTimeText(attachMentViewLayout, message.dateTime);
                        attachMentViewLayout.setAlpha(1.0f);

                        break;
                    case 2:
                        attachMentViewLayout.setAlpha(1.0f);
                        retryView.setVisibility(View.GONE);

                        if (chat.isGroup) {
                            imageView1.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
                        } else {
                            imageView1.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
                        }
                        setTimeText(attachMentViewLayout, message.dateTime);
                        break;
                    case 0:
                    case 4:
                        // Still being sent: dim audio and video messages
                        if (message.mfile != null && message.mfile.contentType != null && (message.mfile.contentType.contains("audio") || message.mfile.contentType.startsWith("video"))) {
                            // Only audio and video are dimmed to 0.5; other content keeps its
                            // current alpha.
                            attachMentViewLayout.setAlpha(0.5f);
                        }
                        retryView.setVisibility(View.GONE);

                        imageView1.setImageDrawable(context.getResources().getDrawable(R.drawable.sending));

                        break;
                }
            }
        }
    }

    /**
     * Builds a new player only when this message differs from currentMessage or updateProgress is
     * true. Otherwise the existing player and its attached view are left as they are, so rebinding
     * the playing row does not restart playback.
     */
    private void preparePlayer(SimpleExoPlayerView videoView, String url, EngageMMessage message, boolean playEnable, View view, boolean updateProgress) {
        //this will make sure that we don't need to update progress of the any other prior message except this one
        boolean sameIndex = (message == currentMessage);
        if(!sameIndex || updateProgress) {
            // The previous player is handed to releasePlayer before the field is overwritten by
            // the new instance built below.
            releasePlayer();
            dataSourceFactory = createDataSourceFactory(true);

            // Recorded so that only this row's progress bar is tracked; view may be null.
            this.currentView = view;
            if (view != null) {
                view.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
            }

            currentMessage = message;
            // The no-argument Handler binds to the calling thread's looper, so this method must
            // run on a thread that has one.
            Handler mainHandler = new Handler();

            // Hands out buffer segments of 65536 bytes (64 KiB). trimOnReset is false.
            DefaultAllocator allocator = new DefaultAllocator(false, 65536);
            // Keeps 5000 ms of back buffer, retained from the previous keyframe. Buffers at least
            // 30000 ms and at most 45000 ms, and needs 1500 ms buffered both to start and to
            // resume after a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator)
                    .setBackBuffer(5000, true).setBufferDurationsMs(
                            30000, 45000, 1500, 1500
                    ).createDefaultLoadControl();

            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(activity);
            trackSelector = new DefaultTrackSelector();
            // No DRM session manager is passed.
            player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl, null, bandwidthMeter);

            eventLogger = new EventLogger(trackSelector);

            player.addListener(eventLogger);
            player.addAnalyticsListener(eventLogger);

            player.addListener(this);
            videoView.setPlayer(player);
            // Set before prepare, so playback starts as soon as enough is buffered when playEnable
            // is true.
            player.setPlayWhenReady(playEnable);
            // With an empty or null url the player is created and attached but never prepared.
            // Because currentMessage is already set, a later call for the same message with
            // updateProgress false does nothing.
            if (url == null || url.length() == 0) {
                return;

            }

            Log.d("url is===>",url +"urlType===>"+MediaUrlTypes.describe(lastPosition));

            Uri videoUri = Uri.parse(url);
            BaseMediaSource videoSource;
            int type = Util.inferContentType(videoUri);
            switch (type) {
                // DASH, SmoothStreaming and progressive sources get a factory built with false.
                // HLS reuses the dataSourceFactory built with true above.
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
                // An unrecognised type throws to the caller after the player is already created
                // and attached to videoView.
                default: {
                    throw new IllegalStateException("Unsupported type: " + type);
                }
            }
            // Neither position nor state is reset when the source is prepared.
            player.prepare(videoSource, false, false);
            videoView.setDefaultArtwork(Cache.getAttachementPlaceHolder(context));
        }
    }
}
