package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    protected Activity activity;
    /**
     * Starts with room for one message and grows by 100 at a time.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    protected MConversation chat;
    private CustomImageView currentImageView;
    private WaveFormView waveFormView;
    private MediaPlayer mediaPlayer;
    private EngageMMessage currentMessage;
    public int currentVideoPlayingPostion = 0;
    int currentMessageType;
    Timer audioTimer;
    private ImageView playIcon;
    protected Context context;
    /**
     * Static, so the count is shared by every adapter instance.
     */
    public static int timerCounter;
    private RecyclerView.ViewHolder playingHolder;
    private LayoutTransition layoutTransition;
    boolean longPressed;

    protected String sdcard_docs_downloaded_path;
    protected View.OnClickListener clickListener;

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
                                startCountdown(holder.countdownText, currentMessage, holder.tree, currentVideoPlayingPostion);
                                holder.countdownText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                                holder.countdownText.setVisibility(View.VISIBLE);
                                holder.autoDeleteText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                holder.autoDeleteText.setVisibility(View.VISIBLE);
                                holder.countdownText.setSelected(false);
                                holder.countdownText.setVisibility(View.VISIBLE);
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
                    .append(((MModel) cdt.counterData).id).append(" msg.id "), msg.id, "");
            // The tag holds the timer already bound to this text field. If that timer belongs to
            // the same message it is left running, because a new one would restart the countdown
            // on each bind.
            if (cdt.counterData.id == msg.id) {
                return;
            }
            // The field was recycled for another message, so the old timer is stopped and its stop
            // time is stamped on its own message. That message can later resume from the time
            // left.
            cdt.counterData.countDownStoppedAt = System.currentTimeMillis();
            Log.e("stop at for message", "" + cdt.counterData.toString() + " value " + cdt.counterData.countDownStoppedAt);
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
}
