package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.StringResUtil;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    protected static final String TAG;
    /**
     * Initial capacity 1, growing by 100 elements each time the Vector fills.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    boolean isDeleted = false;
    boolean ackSelectionMode = false;
    private boolean audioFlag = false;
    private int playingPosition;
    private LinearLayoutManager layoutManager;
    protected Context context;
    private LayoutInflater inflater;
    protected MConversation chat;
    EmptyRecyclerView recyclerView;
    protected View.OnClickListener clickListener;
    protected Activity activity;
    protected Handler handler;
    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;
    protected ICacheModifiedListener cacheListener;
    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected int ATTACHMENT_IMAGE_MIN_WIDTH;
    protected float PROGRESS_MAX_WIDTH;
    protected float PROGRESS_MIN_WIDTH;
    protected TypingIndicatorHandler typingHandler;
    TextView firstItemTextView;
    private SoftReference<ImageAvailableNotifier> imageNotifierRef;
    private boolean ackHolderBound;
    boolean longPressed;
    private int holderPosition;
    public HashMap ackRequestedMap;
    private ArrayList<EngageMMessage> pendingDeleteMessages;
    private MediaPlayer mediaPlayer;
    private WaveFormView waveFormView;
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
            final EngageMMessage engageMessage = (EngageMMessage) messageList.get(position);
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
                    if (messageList.size() > 0 && messageList.size() > position) {
                        final EngageMMessage engageMessage = (EngageMMessage) messageList.get(position);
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
                        UiUtility.showAlertDialog((Activity) activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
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

    interface ChatActionListener {
        void playEffectAnimation(String reaction, int messageId);
    }

    private void sendRefreshMessage() {

        // This uses what 2 with both args -211, while a finished file transfer uses -214, so the
        // handler can tell the two apart.
        Message message = handler.obtainMessage(2, -211, -211);

        handler.sendMessage(message);
    }

    private ChatActionListener effectListener;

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

}
