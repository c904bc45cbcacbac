package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.exoplyer2.EventLogger;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {
    private static final DefaultBandwidthMeter bandwidthMeter;
    /**
     * Static, so one player is shared by every adapter instance.
     */
    private static SimpleExoPlayer player;
    protected Context context;
    protected Handler handler;
    /**
     * Starts with room for one message and grows by 100 slots each time it fills.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    protected MConversation chat;
    protected View.OnClickListener clickListener;
    ListView listView;
    protected Activity activity;
    protected View attachMentViewLayout = null;
    ImageView playButton;
    CustomImageView attachmentPreview;
    TextView durationText;
    boolean selectionMode = false;
    private LayoutTransition layoutTransition;

    /**
     * Without the flag the factory gets no bandwidth meter.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((EngageApp) activity.getApplication()).buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Message type 16 and bubble file type 3 never show body text. Null or empty text hides the
     * view instead of leaving an empty gap.
     */
    private void bindMessageText(EngageMMessage message, TextView bodyTextView) {

        String s = message.toString();
        String txt = Utility.decodeTags(s);

        int viewType = message.type;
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
        // The click handler reads the message from the tag, so a recycled view acts on the message
        // bound last.
        bodyTextView.setTag(message);

        // Runs after setText because links are added to the text already in the view.
        Linkify.addLinks(bodyTextView, Linkify.ALL);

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


        // Returning false leaves the long press unconsumed, so the view still handles it. The flag
        // only marks that the next release should be swallowed.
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

                // Each new press clears the flag, so a gesture that was cancelled cannot swallow a
                // later tap.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    audioActive = false;
                }
                // Everything else goes to the view's own handling, so taps and links keep working.
                return view.onTouchEvent(motionEvent);
            }
        });

    }

    /**
     * A text spanning two or more lines opens the full message view when tapped outside selection
     * mode. Shorter text only toggles selection, and only while selection mode is on.
     */
    private void setMessageClickListeners(TextView msgText, View ackLayout, int position) {
        msgText.setTag(position);
        Layout layout = msgText.getLayout();
        if (layout != null) {
            EngageMMessage message = (EngageMMessage) this.messageList.get(position);
            if (layout.getLineCount() >= 2) {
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
                // Cleared so a recycled view does not keep a listener bound for an earlier
                // message.
                msgText.setOnClickListener(null);
                if (selectionMode) {
                    ackLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked again at click time, because selection mode can end before
                            // the row is rebound.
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
            // The tag was set to the position just above, so this test holds only for position 0.
            // The field keeps that row's text view for the posted runnable, and a later bind of
            // position 0 replaces it before the runnable reads it.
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

                    if (messageList.size() <= 0) {
                        return;
                    }

                    if (messageList.size() <= position) {
                        return;
                    }
                    // Read at run time, not at bind time, so the listeners get whatever message is
                    // at this position when the runnable runs.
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
     * Queued on the handler's looper instead of acting right away.
     */
    private void requestRedraw() {
        Message m = handler.obtainMessage(2, -132, -132);
        handler.sendMessage(m);
    }

    /**
     * The view must already have layout params, since they are changed in place rather than
     * created.
     */
    private void setWrapContentSize(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
    }

    /**
     * One flag shared by the listeners of every row.
     */
    boolean audioActive;
    int audioIndex;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;

    // Ack types: 1 = read receipt, 2 = acknowledgement, 3 = delete after read
    private void bindAckStatus(EngageMMessage message, final View view, int position, int viewType) {
        View ackVisibilityLayout = view.findViewById(R.id.ack_visibility_layout);
        if (message.messageAckType == 0 || (message.sender.equals(Engage.felixId) && (message.ackStatus != 2 && message.ackStatus != 3))) {
            // Plain and read-receipt messages stretch the text layout to full width even while the
            // ack row is hidden.
            if (message.messageAckType == 1 || message.messageAckType == 0)
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            ackVisibilityLayout.setVisibility(View.GONE);
            return;
        }

        ackVisibilityLayout.setVisibility(View.VISIBLE);
        ackVisibilityLayout.setTag(message.id);
        TextView countTextView = view.findViewById(R.id.ack_count_text);
        countTextView.setVisibility(View.GONE);
        if (!message.haveIAcked) {
            view.findViewById(R.id.ack_count_text).setVisibility(View.GONE);
            countTextView.setText("");

            return;
        }

        TextView errorText = view.findViewById(R.id.ack_count_text);
        errorText.setTextColor(context.getResources().getColor(R.color.grey));
        // Taken from the attachMentViewLayout field, not from the row passed in, so the field must
        // already point at a layout holding txt_bottom. If it is null this throws.
        TextView additionalNoteTextView = attachMentViewLayout.findViewById(R.id.txt_bottom);
        // countTextView, errorText and countView all resolve to the same ack_count_text view.
        // Visibility, text, drawable or colour set through any of them changes that one view, and
        // later settings override earlier ones.
        TextView countView = view.findViewById(R.id.ack_count_text);
        // A null sender counts as my own message. Only outgoing messages open the ack details
        // through clickListener.
        if (message.sender == null || message.sender.equals(Engage.felixId)) {
            ackVisibilityLayout.setOnClickListener(clickListener);
            if (!chat.isGroup) {
                if (message.messageAckType == 3) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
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
                // One-to-one messages with any other ack type keep the count hidden.
                return;

            }
            // In a group with no acks and no member count the row is hidden, so "0/0" is never
            // shown.
            if (message.messageAckCount == 0 && this.chat.memberTotalCount == 0) {
                countView.setVisibility(View.GONE);
                return;
            }

            countView.setVisibility(View.VISIBLE);

            if (message.messageAckType == 3) {
                // Only an exact match with the member count shows "read by all". For example, 3 of
                // 5 shows "3/5" with the partial-read icon.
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
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                if (message.messageAckCount == this.chat.memberTotalCount) {
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                    countView.setSelected(true);
                    countView.setText(context.getString(R.string.str_read_by_all));
                } else {
                    // Partly read and unread messages get different icons, but neither is shown as
                    // selected.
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
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_visibility, 0, 0);
                String text = "";
                // With 2 of 4 acked, the text is the acked-by string followed directly by "2/4".
                if (message.messageAckCount != this.chat.memberTotalCount) {
                    text = context.getString(R.string.str_acked_by) + message.messageAckCount + "/" + this.chat.memberTotalCount;
                } else {
                    countView.setTextColor(context.getResources().getColor(R.color.green));
                    text = context.getString(R.string.str_all_acked);

                }
                countView.setText(text);
                countView.setTextColor(context.getResources().getColor(R.color.grey));
            }
        } else {
            // Incoming messages: the auto-delete countdown starts only once the attachment has
            // download status 2, or when there is no attachment. Otherwise only the note is set.
            if (message.messageAckType == 3) {

                if (message.mfile != null) {
                    if (message.mfile.fileDownloadStatus == 2) {
                        startCountdown(countTextView, message, view, position);
                        countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                        countTextView.setVisibility(View.VISIBLE);
                        additionalNoteTextView.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                        adjustBubbleWidth(view, message, attachMentViewLayout);
                        // Audio attachments get a fixed 220dp preview and waveform, whatever the
                        // measured widths are.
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
                    startCountdown(countTextView, message, view, position);
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                    countTextView.setVisibility(View.VISIBLE);
                    additionalNoteTextView.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                    additionalNoteTextView.setVisibility(View.VISIBLE);
                    adjustBubbleWidth(view, message, attachMentViewLayout);
                }

                countView.setSelected(false);


            } else if (message.messageAckType == 1) {
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                countView.setVisibility(View.GONE);

                // fromUserName must be non-null here. Only the part before the first space is
                // shown, and a name without a space is shown whole.
                if (message.isReadShow && message.fromUserName.length() > 0) {
                    String userName = message.fromUserName;
                    int pos = userName.indexOf(" ");
                    if (pos != -1) userName = userName.substring(0, pos);
                    countTextView.setTag(null);
                    countTextView.setText(String.format(context.getString(R.string.notified_txt), userName));
                    countView.setVisibility(View.VISIBLE);
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_all_read_receipt, 0, 0);

                }
            }
            // Incoming ack rows do not react to clicks.
            ackVisibilityLayout.setOnClickListener(null);
        }
    }

    /**
     * Chooses wrap or full width for the ack note and the message text layout by comparing their
     * natural widths. The note and text are looked up in the third argument, which is sometimes
     * the row itself and sometimes the attachMentViewLayout field.
     */
    private void adjustBubbleWidth(View view, EngageMMessage engageMMessage, View attachMentViewLayout) {
        TextView msgTxt = attachMentViewLayout.findViewById(R.id.msg_txt);
        TextView txtBottomTextView = attachMentViewLayout.findViewById(R.id.txt_bottom);
        // setTextSize(float) uses sp. The sizes are fixed before measuring so the widths match
        // what is drawn.
        txtBottomTextView.setTextSize(10);
        msgTxt.setTextSize(14);

        // The text is rebound first so the measured width belongs to this message and not to a
        // recycled row's earlier text.
        bindMessageText(engageMMessage, msgTxt);

        // Measured outside a layout pass with no parent limit, so the result is the text's natural
        // unwrapped width.
        msgTxt.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        txtBottomTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ViewGroup.MarginLayoutParams buvlayoutParams = (ViewGroup.MarginLayoutParams) msgTxt.getLayoutParams();

        float msgBubbleWidth = 0, ackBubbleWidth = 0;
        // The message width includes padding and margins, while the note width includes only
        // padding. For example, 80 + 8 + 8 + 4 + 4 = 104 against a 150px note means the note is
        // wider, so the note wraps.
        msgBubbleWidth = msgTxt.getMeasuredWidth() + msgTxt.getPaddingLeft() + msgTxt.getPaddingRight() + buvlayoutParams.leftMargin + buvlayoutParams.rightMargin;
        ackBubbleWidth = txtBottomTextView.getMeasuredWidth() + txtBottomTextView.getPaddingLeft() + txtBottomTextView.getPaddingRight();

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
                // A non-zero attachment narrower than the note lets the text layout wrap.
                // Otherwise the text layout fills the width.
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
                // Here the attachment is compared with the message width instead. A zero width
                // also counts as narrower.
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


}
