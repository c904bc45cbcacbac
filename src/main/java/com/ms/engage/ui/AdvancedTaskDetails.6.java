package com.ms.engage.ui;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.Task;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MModel;

public class AdvancedTaskDetails extends EngageBaseActivity{
	WeakReference<AdvancedTaskDetails> activityRef;
	private AdvancedTask task;
	private AdvancedTask advancedTask;
	private NestedScrollView scrollView;
	private boolean isLoadingTask = false;
	private boolean isLatestServer;
	private LinearLayout contentLayout;
	private String taskId;
	private PopupWindow mReadPopupWindow;
	private Bundle savedInstance;
	private String feedId;
	private String feedTitle;
	private MAToolBar headerBar;
	private String headerString;
	private boolean fromLink;
	private boolean feedToTask;
	private boolean fromDetails;

	/**
	 * Posting defers the scroll until after the pending layout pass, so the scroll view's bottom
	 * reflects the content just added.
	 */
	private void scrollToBottom() {
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.smoothScrollTo(0, scrollView.getBottom());

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AdvancedTaskDetails", "oncreate() - begin");
		
		// Listeners and requests get the activity through this weak reference, so queued requests
		// do not keep the activity strongly reachable.
		activityRef = new WeakReference<>(AdvancedTaskDetails.this);

		if(fromCustomLanding)
			setMenuDrawer(R.layout.advanced_task_details_layout);
		else
			setContentView(R.layout.advanced_task_details_layout);
		
		Toolbar headerToolbar = findViewById(R.id.headerBar);

		headerBar = new MAToolBar(activityRef.get(),headerToolbar);
		headerString = TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title);

		// The launch extras are kept here and later handed to callOnCreate, so they serve as the
		// screen's initial state.
		savedInstance = getIntent().getExtras();

		contentLayout = findViewById(R.id.advance_task_progressbar);
		scrollView	  = findViewById(R.id.add_edit_task_scrollview);

		if(savedInstance != null) {
			feedToTask 		= savedInstance.getBoolean("feed_to_task");
			taskId  		= savedInstance.getString("task_id");
			feedTitle  		= savedInstance.getString("feed_title");
			fromLink   		= savedInstance.getBoolean("FROM_LINK");
			feedId     		= savedInstance.getString("feed_id");

			// The project id is only overwritten when the extra is present, so the field otherwise
			// keeps its empty-string default.
			if(savedInstance.getString("createTaskForProjectID") != null)
				projectId 		= savedInstance.getString("createTaskForProjectID");

			// The key is checked first so that a missing extra leaves fromDetails at false.
			if(savedInstance.containsKey("from_details"))
				fromDetails = savedInstance.getBoolean("from_details");

			Log.d("AdvancedTaskDetails", "oncreate() - isMinimaized " + savedInstance.getBoolean("isMinimaized"));
		}

		isLatestServer = Utility.isLatestServer(activityRef.get()) == 1;

		// A linked task that is not in the cache cannot be drawn yet. The progress layout is
		// shown, the scroll view is hidden and the task is requested, with isLoadingTask marking
		// that state.
		if(fromLink && taskId != null) {
			Task task = (Task) TaskCache.master.get(taskId);
			if(task == null) {
				isLoadingTask = true;
				updateHeaderBar(headerString);
				contentLayout .setVisibility(View.VISIBLE);
				scrollView	  .setVisibility(View.GONE);

				RequestUtility.getAdvancedTaskRequest(taskId, activityRef.get());
			}
			else {
				// When opened from details, the cached copy is drawn immediately while a fresh
				// copy is still requested.
				if(fromDetails)
					RequestUtility.getAdvancedTaskRequest(taskId, activityRef.get());

				callOnCreate(savedInstance);
				scrollView	  .setVisibility(View.VISIBLE);
				contentLayout .setVisibility(View.GONE);
			}
		}
		else {
			if(fromDetails)
				RequestUtility.getAdvancedTaskRequest(taskId, activityRef.get());

			callOnCreate(savedInstance);
			scrollView	  .setVisibility(View.VISIBLE);
			contentLayout .setVisibility(View.GONE);
		}

		// The hashtag selection is shared through Cache, so it is cleared to stop tags from an
		// earlier compose carrying over. Popular categories are then fetched from offset 0.
		Cache.selectedHashTagsForCompose.clear();
		RequestUtility.getHashTagCategories(this, "POPULAR", 0);
	}

	private void openCamera() {
		Intent camera_intent =  KUtility.INSTANCE.getCameraIntent(activityRef.get());
		camera_intent.putExtra("fromCompose", true);
		isActivityPerformed = true;
		// Request code 8 identifies the camera result. The other pickers use 1, 208 or the tab
		// index.
		startActivityForResult(camera_intent, 8);
	}

	private void openProjectList2() {
		Log.d("AdvancedTaskDetails", "openProjectList- start project_Id :: "+projectId);
		Intent intent = new Intent(getApplicationContext(),SelectProjects.class);
		intent.putExtra("action", 2);
		intent.putExtra("whichTeam","PRJ");
		// The shared selection is reset to hold only this task's project, so the picker opens with
		// it preselected.
		Cache.selectedProjects.clear();
		Cache.selectedProjects.put(projectId,"");
		// This local list shadows the field, which is why the field is read through
		// AdvancedTaskDetails.this.
		ArrayList<String> projectId = new ArrayList<>();
		projectId.add(AdvancedTaskDetails.this.projectId);
		intent.putExtra("projectId",projectId);
		isActivityPerformed = true;
		startActivityForResult(intent, 1);
		Log.d("AdvancedTaskDetails", "openProjectList() - end");
	}

	private void openProjectMembersList(int tabIndex) {
		Log.d("AdvancedTaskDetails", "openProjectMembersList - start");

		MATeamsCache.getInstance();
		Project project = MATeamsCache.getProject(projectId);
		if(project != null) {
			Vector<EngageUser> projectMembersList = Cache.getProjectMembers(project);
			// With no cached members, up to 500 members from offset 0 are requested under request
			// type 112, and the tab index is passed along. Otherwise the picker opens directly.
			if(projectMembersList == null || projectMembersList.size() == 0) {
				ProgressDialogHandler.show(activityRef.get(),getString(R.string.processing_str),true,false,"1");
				RequestUtility.sendTeamMembersRequest(activityRef.get(), "500", "0", project, 112, tabIndex);
			}
			else {
				Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
				ArrayList<String> projectMemeberList = getListForTab(tabIndex);
				Log.d("AdvancedTaskDetails", "gotResponse(): projectMemeberList :: "+projectMemeberList);
				// Latest servers always use action 1, while older servers receive the tab index as
				// the action.
				if(isLatestServer)
					intent.putExtra("action", 1);
				else
					intent.putExtra("action", tabIndex);
				intent.putStringArrayListExtra("colleague_id_list", projectMemeberList);
				intent.putExtra("list_type", 1);
				intent.putExtra("projectId", projectId);
				intent.putExtra("isFooter",hasManyMembers);
				intent.putExtra("canServerSearch",true);
				isActivityPerformed = true;
				// The tab index doubles as the request code, so the result can be matched to the
				// tab that opened the picker.
				startActivityForResult(intent, tabIndex);
			}
		}
	}

	private void openAudioRecorder() {
		Intent intent = new Intent(activityRef.get(), AudioRecordingForAttachment.class);
		intent.putExtra("convId", "");
		intent.putExtra("isChat", false);
		intent.putExtra("defaultMessage", "");
		intent.putExtra("fromCompose", true);
		isActivityPerformed = true;
		startActivityForResult(intent, 208);
	}

	private void setupAttachmentViews() {
		if(attachmentItems.isEmpty())
			findViewById(R.id.attachments_layout).setVisibility(View.GONE);
		else
			findViewById(R.id.attachments_layout).setVisibility(View.VISIBLE);

		findViewById(R.id.file_references_seperator).setVisibility(View.VISIBLE);
		findViewById(R.id.file_references_seperator1).setVisibility(View.GONE);
		findViewById(R.id.file_references).setVisibility(View.GONE);
		findViewById(R.id.img_file_attachments).setVisibility(View.GONE);
		findViewById(R.id.att_btn).setVisibility(View.GONE);
		findViewById(R.id.task_att_option_id).setVisibility(View.VISIBLE);
		findViewById(R.id.photo_layout).setOnClickListener(activityRef.get());
		findViewById(R.id.gallery_view_layout).setOnClickListener(activityRef.get());
		findViewById(R.id.audio_layout).setOnClickListener(activityRef.get());
		findViewById(R.id.file_layout).setOnClickListener(activityRef.get());
		if (Engage.canCreateHashTagFromCompose) {
			MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.hashTagsBtn));
			findViewById(R.id.hashtag_layout).setOnClickListener(activityRef.get());
			MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(findViewById(R.id.hashTagCount));
		} else {
			findViewById(R.id.hashtag_layout).setVisibility(View.GONE);
		}

		MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.camera_btn));
		MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.gallery_btn));
		MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.audio_rec));
		MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.file_btn));

		LinearLayout galleryViewLayout = (LinearLayout)findViewById(R.id.attachment_gallery_with_no_repository);
		galleryViewLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The gallery is rebuilt from attachmentItems on every call, so old rows are removed first
		// to avoid duplicates.
		galleryViewLayout.removeAllViews();

		int defaultSize	 	= 50;
		int videoViewSize 	= 60;
		int padding 	  	= 10;
		int roundingRadius 	= 5;
		int retailWidth 	= 320;

		// Sizes are given in dp and converted to pixels. On a 2.0-density screen, for example, 50
		// dp is 100 px and 320 dp is 640 px.
		defaultSize			= UiUtility.dpToPx(activityRef.get(), defaultSize);
		videoViewSize		= UiUtility.dpToPx(activityRef.get(), videoViewSize);
		padding 			= UiUtility.dpToPx(activityRef.get(), padding);
		roundingRadius  	= UiUtility.dpToPx(activityRef.get(), roundingRadius);
		retailWidth 		= UiUtility.dpToPx(activityRef.get(), retailWidth);

		for(int attachmentIndex = 0; attachmentIndex < attachmentItems.size(); attachmentIndex ++) {
			View attachmentItemView = inflater.inflate(R.layout.gallery_item_share_screen, null);
			attachmentItemView.setPadding(15, 15, 15, 15);

			TextAwesome deleteSelected = (TextAwesome) attachmentItemView.findViewById(R.id.deleteSelected);
			SimpleDraweeView iconImageView = (SimpleDraweeView) attachmentItemView.findViewById(R.id.imgView);
			final TextView filename 	  = (TextView) attachmentItemView.findViewById(R.id.filename);
			ImageView play_image    = (ImageView) attachmentItemView.findViewById(R.id.play_image);
			ImageView status_image  = (ImageView) attachmentItemView.findViewById(R.id.att_status);

			attachmentItemView.findViewById(R.id.imgQueue).setVisibility(View.GONE);

			// The row is added before its content is filled in, so it stays in the layout even if
			// filling it throws.
			galleryViewLayout.addView(attachmentItemView);

			// Each clickable view carries its list index as a tag, so the shared click handler can
			// tell which attachment was tapped.
			iconImageView.setTag(attachmentIndex);
			iconImageView.setOnClickListener(this);
			deleteSelected.setTag(attachmentIndex);
			deleteSelected.setOnClickListener(this);
			try {
				String mime = attachmentItems.get(attachmentIndex).mimeType;
				if (mime != null) {
					// A MIME type counts as media if it starts with, or exactly equals, "video" or
					// "image". Media gets a full-width preview 320 dp tall, and every other type
					// gets a card showing name and size.
					if (mime.startsWith("video") || mime.equalsIgnoreCase("video") || mime.equalsIgnoreCase("image") || mime.startsWith("image")) {
						RelativeLayout imagebg_layout = (RelativeLayout)attachmentItemView.findViewById(R.id.progress_bg);
						final ProgressBar progressbar  = (ProgressBar)attachmentItemView.findViewById(R.id.progress_bar);
						TextView progressbar_text = (TextView)attachmentItemView.findViewById(R.id.progress_bar_unit);
						imagebg_layout.getLayoutParams().height = defaultSize;
						imagebg_layout.getLayoutParams().width  = defaultSize;

						progressbar.getLayoutParams().height = videoViewSize;
						progressbar.getLayoutParams().width  = videoViewSize;

						progressbar_text.setTextSize(15.0f);

						iconImageView.getLayoutParams().height = retailWidth;
						iconImageView.getLayoutParams().width  = RelativeLayout.LayoutParams.MATCH_PARENT;

						attachmentItemView.findViewById(R.id.file_name_attachment).setVisibility(View.GONE);
						attachmentItemView.findViewById(R.id.file_size_attachment).setVisibility(View.GONE);
					} else {

						int file_name_attachment = R.id.file_name_attachment;
						((TextView)attachmentItemView.findViewById(file_name_attachment)).setText(attachmentItems.get(attachmentIndex).fileName);
						int file_size_attachment = R.id.file_size_attachment;
						((TextView)attachmentItemView.findViewById(file_size_attachment)).setText(FileUtility.getFileSize(attachmentItems.get(attachmentIndex).fileSize));
						attachmentItemView.findViewById(file_name_attachment).setVisibility(View.VISIBLE);
						attachmentItemView.findViewById(file_size_attachment).setVisibility(View.VISIBLE);

						int container = R.id.container;
						((CardView)attachmentItemView.findViewById(container)).setCardBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.about_screen_bg_color));
						((CardView)attachmentItemView.findViewById(container)).setRadius(roundingRadius);

						iconImageView.getHierarchy().setRoundingParams(null);
						attachmentItemView.findViewById(R.id.item_info).setPadding(padding, padding, padding, padding);

					}

					if (mime.startsWith("video") || mime.equalsIgnoreCase("video")) {
						play_image.setVisibility(View.VISIBLE);
					} else
						play_image.setVisibility(View.GONE);


					if (!mime.startsWith("video") && !mime.startsWith("image") && !mime.equalsIgnoreCase("image")) {

						filename.setVisibility(View.GONE);
						filename.setText(attachmentItems.get(attachmentIndex).fileName);

					} else {
						filename.setVisibility(View.GONE);
					}
				}

				// A null attachment means no upload record, so neither the status icon nor the
				// progress bar is shown.
				Attachment attachment = attachmentItems.get(attachmentIndex).attachmemt;
				if(attachment != null) {

					// Only statuses 2 and 3 show the tappable status icon, tagged with the row
					// index.
					if(attachment.status == 2 || attachment.status == 3) {

						status_image.setVisibility(View.VISIBLE);
						status_image.setTag(attachmentIndex);
						status_image.setOnClickListener(this);
					} else
						status_image.setVisibility(View.GONE);

				} else {
					status_image.setVisibility(View.GONE);
				}

				LinearLayout progress_ll = (LinearLayout) attachmentItemView.findViewById(R.id.attachment_progress);

				if(attachment == null) {
					progress_ll.setVisibility(View.GONE);

				} else {

					// Statuses 1, 2 and 3 hide the progress bar. Any other status binds the bar to
					// the transaction queue so it can report progress.
					if(attachment.status == 1 || attachment.status == 2 || attachment.status == 3) {
						progress_ll.setVisibility(View.GONE);
					} else {
						progress_ll.setTag(attachment.viewId);
						TransactionQManager.getInstance().setProgressView(attachment,attachment.task, progress_ll);
						progress_ll.setVisibility(View.VISIBLE);
					}

				}

				// Update tag
				if(attachment != null)
					attachmentItemView.setTag(attachment.customGalleryItemId);

				iconImageView.setVisibility(View.VISIBLE);
				deleteSelected.setVisibility(View.VISIBLE);

				if (mime != null && (mime.startsWith("video") || mime.startsWith("image") || mime.equalsIgnoreCase("image") || mime.equalsIgnoreCase("video"))) {
					String imageUri;
					// Remote paths are used as they are, while local paths need the file scheme
					// for Fresco to load them.
					if(attachmentItems.get(attachmentIndex).sdcardPath.startsWith("http"))
						imageUri = attachmentItems.get(attachmentIndex).sdcardPath;
					else
						imageUri = "file://" + attachmentItems.get(attachmentIndex).sdcardPath;

					BaseControllerListener controllerListener = new BaseControllerListener() {
						@Override
						public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
							super.onFinalImageSet(id, imageInfo, animatable);
							// The aspect ratio is applied on both intermediate and final images,
							// so the preview is resized as soon as anything is shown.
							setImageAspectRatio(AdvancedTaskDetails.this, iconImageView, (ImageInfo) imageInfo);
						}

						@Override
						public void onIntermediateImageSet(String id, Object imageInfo) {
							super.onIntermediateImageSet(id, imageInfo);
							setImageAspectRatio(AdvancedTaskDetails.this, iconImageView, (ImageInfo) imageInfo);
						}
					};

					// Passing the old controller lets Fresco reuse it when the view is rebound.
					PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
							.setImageRequest(ImageRequest.fromUri(imageUri))
							.setOldController(iconImageView.getController());

					DraweeController draweeController = builder.setControllerListener(controllerListener).build();

					iconImageView.setController(draweeController);
				} else {
					// Non-media files show a placeholder icon chosen from the file extension.
					String extension = FileUtility.getExtentionOfFile(attachmentItems.get(attachmentIndex).fileName);

					iconImageView.getHierarchy().setPlaceholderImage(getResources().getDrawable(FileUtility.getImageForExtension(extension)));
				}
				Log.d("ShareScreen", "File: file://" + attachmentItems.get(attachmentIndex).sdcardPath + ":no:" + attachmentIndex);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the task's existing attachments read-only and always hides the add-attachment options.
	 * The list is shown only outside edit mode and when non-empty. A null task or attachment list
	 * leaves the layout's visibility unchanged.
	 */
	private void updateAttachmentsView() {
		LinearLayout attachmentsLayout = findViewById(R.id.attachments_layout);
		findViewById(R.id.att_btn).setVisibility(View.GONE);
		findViewById(R.id.task_att_option_id).setVisibility(View.GONE);
		if(task != null && task.attachments != null) {
			if(task.attachments.size() > 0 && !isEditMode) {

				attachmentsLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.file_references_seperator).setVisibility(View.VISIBLE);
				Utility.filterReaderAttachments(attachmentsLayout, task.attachments, activityRef.get(), mHandler, ((MModel)task).id, scrollView);
			} else {
				attachmentsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A progress dialog is shown before the request is sent. When the task is cached, its cached
	 * bucket replaces the bucket argument.
	 */
	final void sendTaskAction(String actionType, String taskId, String status, String bucket) {
		ProgressDialogHandler.show(activityRef.get(),getString(R.string.processing_str),true,false,"1");
		if(TaskCache.master.get(taskId) != null) {
			bucket = TaskCache.master.get(taskId).bucket;
		}
		RequestUtility.sendTaskActions(actionType, taskId, status, bucket, activityRef.get());
	}

	private boolean isEditMode = false;
	private String projectId = "";
	private String selectedOption = "";
	
	private boolean hasFullAccess = false;
	private boolean hasManyMembers = false;
	private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<CustomGalleryItem>();
	private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<CustomGalleryItem>();
	private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<CustomGalleryItem>();

	private ViewGroup milestoneContainer;
	private String pendingAction = "";

}
