package com.ms.engage.ui;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.reactactivity.ViewClickDispatcher;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import ms.imfusion.model.MConversation;

/**
 * Adapter for the chat message list. It also receives file download, file upload and
 * image-availability callbacks.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    protected Context context;
    protected MConversation chat;
    protected View.OnClickListener clickListener;
    protected Handler handler;
    boolean isDeleted = false;
    boolean ackSelectionMode = false;
    private boolean composeHintPending;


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
                        notifyItemChanged(1);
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
     * MessageClickListener4 on the acknowledge action.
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
                        programmedLayout.setOnClickListener(new MessageClickListener4(this, programmedLayout, secretMessageLayout, programmedProgress));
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
                : new MessageItemClickListener3(this));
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

    /**
     * This is shared by the six reaction icons of one row and is reset at the start of each
     * bindReactionViews call.
     */
    private boolean firstReactionMarginSet = false;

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

}
