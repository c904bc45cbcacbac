package com.ms.engage.ui;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
	protected Context context;
	protected MConversation chat;
	/**
	 * Shared by every adapter instance, so timer ids stay distinct even when several conversations
	 * start timers.
	 */
	public static int timerCounter;
	private int holderPosition;
	private LinearLayoutManager layoutManager;
	/**
	 * Starts with room for one message and grows by 100 slots each time it fills.
	 */
	protected Vector<MMessage> messageList = new Vector<>(1, 100);
	private ArrayList<EngageMMessage> pendingDeleteMessages;
	protected String sdcard_docs_downloaded_path;
	EmptyRecyclerView recyclerView;
	int fallbackStage;

	/**
	 * Holder for right-side text bubbles. It looks up every view once, so binding does no further
	 * lookups.
	 */
	public class RightChatItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView msgText, timeText, bottomText, ackCountText, ackTimeText, replayButton;
		LinearLayout failVisibilityLayout, ackVisibilityLayout, ackLayout, bubbleMainLayout, ackNoteLayout, importantNotesLayout;
		TextAwesome acknowledgeIcon;
		CheckBox checkBox;
		ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
		TextView reactionCountText;
		LinearLayout reactionViewHolder;

		public RightChatItemHolder(View v) {
			super(v);
			rootView = v;
			msgText = v.findViewById(R.id.right_msg_txt);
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
		TextView msgText, timeText, bottomText, ackTimeText, replayButton, videoCallJoinText, ackCountText;
		LinearLayout failVisibilityLayout, ackLayout, bubbleMainLayout, ackNoteLayout, importantNotesLayout;
		TextAwesome acknowledgeIcon;
		CheckBox checkBox;
		ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
		TextView reactionCountText;
		LinearLayout reactionViewHolder;

		public RightAvcViewHolder(View v) {
			super(v);
			rootView = v;
			msgText = v.findViewById(R.id.right_msg_txt);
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

	/**
	 * Holder for system messages. It has only text, time and a selection check box, with no
	 * reactions or acknowledgement views.
	 */
	public class SystemItemHolder extends RecyclerView.ViewHolder {
		TextView messageText, timeText;
		CheckBox checkBox;
		RelativeLayout infoLayout;
		View rootView;

		public SystemItemHolder(View v) {
			super(v);
			rootView = v;
			infoLayout = v.findViewById(R.id.chat_system_msg_info_main);
			timeText = v.findViewById(R.id.time_txt);
			messageText = v.findViewById(R.id.system_msg_txt);
			checkBox = v.findViewById(R.id.system_check);
			MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
		}
	}
}
