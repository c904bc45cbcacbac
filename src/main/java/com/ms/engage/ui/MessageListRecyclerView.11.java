package com.ms.engage.ui;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.DottedProgressBar;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.WaveFormView;

/**
 * Each holder looks up its views once, in its constructor, and keeps them in fields, so recycled
 * holders reuse them without searching the view tree again. Theme colors and fonts are also
 * applied only at construction, so a recycled holder keeps the colors it was built with.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
    /**
     * Read by the non-static holder constructors below when they load the icon font and the theme
     * color. It must be set before any of those holders is created, or their constructors fail.
     */
    protected Context context;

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

}
