package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import ms.imfusion.model.MConversation;

/**
 * Adapter for the chat message list. Each view type is bound through one holder class, and
 * onBindViewHolder casts the holder by view type. The type reported for a position must therefore
 * match the holder created for it, or the cast throws ClassCastException.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
    protected static final String TAG;
    protected Activity activity;
    protected Context context;
    protected MConversation chat;
    protected View.OnClickListener clickListener;
    private ChatActionListener effectListener;
    Handler handler;
    EmptyRecyclerView recyclerView;

    private boolean headerbarShown = false;
    private boolean audioFlag = false;

    private WaveFormView waveFormView;
    private ImageView playIcon;
    private int playingPosition;
    private RecyclerView.ViewHolder playingHolder;
    private boolean effectPlaying;
    private boolean ackHolderBound;
    private boolean audioPaused;

    private int holderPosition;
    private LayoutTransition layoutTransition;

    /**
     * Holder for system messages. Its checkbox is used in selection mode and is themed once, when
     * the holder is created.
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
    private CustomImageView currentImageView;

    private MediaPlayer mediaPlayer;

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
            systemItemHolder.infoLayout.setOnClickListener(new SystemMessageClickListener(this));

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
                integrationItemHolder.integrationInnerLayout.setOnClickListener(new IntegrationLayoutClickListener(this));
                integrationItemHolder.msgText.setTag(message);
                integrationItemHolder.msgText.setOnClickListener(new IntegrationTextClickListener(this));
                integrationItemHolder.msgText.setOnLongClickListener(new IntegrationTextLongClickListener(this));
                integrationItemHolder.msgText.setOnTouchListener(new IntegrationTextTouchListener(this));
                integrationItemHolder.integrationInnerLayout.setOnLongClickListener(new IntegrationLayoutLongClickListener(this));
                integrationItemHolder.integrationInnerLayout.setOnTouchListener(new IntegrationLayoutTouchListener(this));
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
                                Drawable drawable1 = ContextCompat.getDrawable(context, R.drawable.ic_read_recipt_selected_attachment);
                                drawable1.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                                rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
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
                            Drawable drawable1 = ContextCompat.getDrawable(context, R.drawable.ic_read_recipt_selected_attachment);
                            drawable1.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                            rightMessageView.ackCountText.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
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

                                leftMessageView.markAsReadLayout.setOnClickListener(new MarkAsReadClickListener(this, leftMessageView));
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
                androidx.camera.core.impl.d_2.b(android.support.v4.media.k.b("processLeftMessageView: "), message.bubbleUIFileType, TAG);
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
                leftGifChatItemHolder.previewImage.setOnClickListener(new LeftGifClickListener(this, message));
            }

            leftGifChatItemHolder.previewImage.setOnLongClickListener(new LeftGifLongClickListener(this));
            leftGifChatItemHolder.previewImage.setOnTouchListener(new LeftGifTouchListener(this));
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
            setAckTickIcon(message, rightGifChatItemHolder.acknowledgeIcon, rightGifChatItemHolder.failVisibilityLayout, rightGifChatItemHolder.bubbleMainLayout);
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
                rightGifChatItemHolder.previewImage.setOnClickListener(new RightGifClickListener(this, message));
            }
            rightGifChatItemHolder.previewImage.setOnLongClickListener(new RightGifLongClickListener(this));
            rightGifChatItemHolder.previewImage.setOnTouchListener(new RightGifTouchListener(this));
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
            bindLeftAvcHolder(avcViewHolder, message, seq_position);
        } else if (viewType == 21) {
            bindRightAvcHolder((RightAvcViewHolder) holder, getItem(seq_position), seq_position);
        }

    }
}
