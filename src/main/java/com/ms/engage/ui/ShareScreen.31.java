package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.model.NoteModel;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
	NoteModel noteModel;
	private HashTagChooserFragment hashTagChooserFragment;
	WeakReference<ShareScreen> activityRef;
	Project project;
	private boolean isProcessing;
	ArrayList<EngageUser> selectedRecipients;
	Feed currentFeed;
	private Comment parentComment;
	private boolean isEditMode;
	private boolean isDraftEditMode;
	AlertPostTemplate postTemplate;
	MentionMultiAutoCompleteTextView messageInput;
	private ColorPickerView colorPickerView;
	private Dialog currentDialog;
	private AppCompatDialog discardDialog;
	TextView headerTitleText;
	private int shareType;
	public MAToolBar headerBar;
	private boolean isDraftLoaded;
	Feed draftFeed;
	private MAUploadModel uploadModel;
	private Comment replyComment;
	AlertDialog alertDialog;
	private boolean hasSelectedAttachment;
	String postType;
	private Bundle intentExtras;
	private Dialog answerTypeDialog;
	public String templatename;
	Post post;
	private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> uploadedItems = new ArrayList<>();
	private ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
	private String feedId = "";
	private String commentId = "";
	private Bundle savedState = null;
	private String folderId = "";
	boolean isDraft = false;
	private boolean hasCampaigns = false;
	private boolean isTeamRequired = true;
	String draftTitle = null;
	private boolean isDirectMessageDraft = false;
	private boolean isAnonymous;
	private int selectedPosition;
	private boolean editAsPost;
	private boolean isQuestion;
	boolean isPostDraft;
	boolean isWikiDraft;
	private boolean isUpdating;
	private boolean isWikiSaveRequested;
	public boolean isShareStory;
	String postId;
	private boolean isPinned;
	private String postCategories;
	private Boolean fromPostDetail;
	private Boolean isDraftSaved;
	private Boolean isDraftDiscarded;
	String wikiTitle;
	String wikiSummary;
	int wikiColor;
	boolean isNewDraft;
	int selectedCount;
	public boolean fromTemplateAttachment;
	private final Handler uiHandler;
	private boolean isLoading;
	boolean isCameraOpen;
	boolean isRecording;
	TextView currentTimeText;
	ImageView leftIcon;
	ImageView rightIcon;
	SeekBar seekBar;
	String selectedMediaType;
	Boolean isFromDraft;
	private String templateId;
	public boolean postContainsVideo;
	int maxAttachments;
	boolean isTeamSelected;
	private boolean isSubmitting;
	boolean isTeamShare;
	private String awardId;
	final ArrayList<Project> selectedProjects;
	ArrayList<String> selectedProjectIds;
	ArrayList<String> ccTeamIds;
	ArrayList<String> ccTeamNames;
	private final ArrayList<String> hashTags;
	int ideaCount;

	@Override
	public void onClick(View view) {
		String externalStorageState = Environment.getExternalStorageState();
		int id = view.getId();
		// isTeamShare is set before dispatching because later plus-icon clicks branch on it.
		if (id == R.id_2.select_team_btn) {
			isTeamShare = true;
			// Questions and updates go straight to team selection; awards and greetings use their
			// own team picker; poll, idea and campaign modes are prepared first; any other type
			// except write-a-post ignores the click.
			if (!this.postType.equals(getString(R.string.str_ask_a_question))
					&& !this.postType.equals(getString(R.string.share_an_update))) {
				if (this.postType.equals(getString(R.string.str_give_an_award))
						|| this.postType.equals(getString(R.string.str_greeting))) {
					selectTeamForRecognition();
					return;
				}
				if (this.postType.equals(getString(R.string.str_create_a_poll))) {
					setupPollMode("-1");
				} else if (this.postType.equals(getString(R.string.post_an_idea))) {
					showIdeaMode("-1");
				} else if (this.postType.equals(getString(R.string.start_an_idea_compaign))) {
					showIdeaCampaignMode();
				} else if (!this.postType.equals(getString(R.string.str_write_a_post))) {
					return;
				}
			}
			showTeamSelection();
		} else if (id == R.id_2.select_people_btn) {
			isTeamShare = false;
			if (!this.postType.equals(getString(R.string.str_ask_a_question))
					&& !this.postType.equals(getString(R.string.share_an_update))) {
				if (this.postType.equals(getString(R.string.str_give_an_award))) {
					resetSelection();
					showAwardMode("-1");
					return;
				}
				if (this.postType.equals(getString(R.string.str_greeting))) {
					resetSelection();
					showGreetingMode("-1");
					return;
				}
				if (this.postType.equals(getString(R.string.str_create_a_poll))) {
					setupPollMode("-1");
				} else if (this.postType.equals(getString(R.string.post_an_idea))) {
					showIdeaMode("-1");
				} else if (this.postType.equals(getString(R.string.start_an_idea_compaign))) {
					showIdeaCampaignMode();
				} else if (!this.postType.equals(getString(R.string.str_write_a_post))) {
					return;
				}
			}
			showPeopleSelection();
		} else {
			int action_btn = R.id_2.action_btn;
			String message = "";
			Context context;
			int direct_message_validity;
			if (id != action_btn) {
				// A wiki opened on an existing post sends a cancel request for postId before the
				// screen closes.
				if (id == R.id_2.cancel) {
					Dialog dialog = currentDialog;
					if (dialog != null) {
						dialog.dismiss();
					}
					String type = this.postType;
					if (type != null && type.equalsIgnoreCase(getString(R.string.create_a_wiki)) && post != null) {
						RequestUtility.cancelWikiEditRequest(activityRef.get(), this.postId);
					}
					closeScreen();
					return;
				}
				if (id == R.id_2.signout_yes_btn_id) {
					Dialog dialog = currentDialog;
					if (dialog != null) {
						dialog.dismiss();
					}
					// A showing discard dialog takes priority: its confirm handler runs and none
					// of the draft or tag handling below does.
					AppCompatDialog confirmDialog = discardDialog;
					if (confirmDialog != null) {
						confirmDialog.dismiss();
						handleDialogConfirm();
						return;
					}
					// Post drafts count as new when there is no post or no postId; saving leaves
					// the screen open, unlike the wiki draft path, which finishes.
					if (this.isPostDraft && Utility.isServerVersion13_2(activityRef.get())) {
						String draftPostId;
						if (post == null || (draftPostId = this.postId) == null || draftPostId.isEmpty()) {
							isNewDraft = true;
						}
						savePostDraft();
						Cache.selectedPostCategory.clear();
						isActivityPerformed = true;
						savedState = null;
						return;
					}
					if (isWikiDraft && Utility.isServerVersion13_2(activityRef.get())) {
						saveWikiDraft();
						isActivityPerformed = true;
						savedState = null;
						finish();
						return;
					}
					if (view.getTag() != "TAG_DISCARD_DM_DRAFT") {
						Dialog typeDialog;
						if (this.postType != null) {
							if (view.getTag() != "TAG_Discard") {
								if (view.getTag() != "QuestionComment") {
									return;
								}
								sendFeedComment(1);
								typeDialog = this.answerTypeDialog;
								if (typeDialog == null) {
									return;
								}
								typeDialog.dismiss();
								return;
							}
							// For a direct-message draft, shareType 217 and 218 keep the compose
							// data; every other case clears it before finishing.
							if (isDirectMessageDraft) {
								int type = this.shareType;
								if (type != 217 && type != 218) {
									clearComposeData();
								}
							} else {
								clearComposeData();
							}
							Cache.selectedProjects.clear();
						} else {
							if (view.getTag() != "TAG_Discard") {
								if (view.getTag() != "QuestionComment") {
									return;
								}
								sendFeedComment(1);
								typeDialog = this.answerTypeDialog;
								if (typeDialog == null) {
									return;
								}
								typeDialog.dismiss();
								return;
							}
							if (isDirectMessageDraft) {
								int type = this.shareType;
								if (type != 217 && type != 218) {
									clearComposeData();
								}
							} else {
								clearComposeData();
							}
							Cache.selectedProjects.clear();
						}
						isActivityPerformed = true;
						savedState = null;
						finish();
						return;
					}
					// Saving a direct-message draft needs at least one recipient; without one a
					// toast is shown and the screen stays open.
					isDirectMessageDraft = true;
					ArrayList<EngageUser> list = selectedRecipients;
					String textFromSpan = UiUtility.getTextFromSpan(messageInput.getText());
					if (textFromSpan == null || !textFromSpan.trim().isEmpty()) {
						if (list == null || list.size() == 0) {
							MAToast.makeText(activityRef.get(), getString(R.string.not_specified_recipients), 0);
							return;
						}
						sendDirectMessage(true);
						isActivityPerformed = true;
						savedState = null;
						finish();
						return;
					}
					context = activityRef.get();
					direct_message_validity = R.string.direct_message_validity;
					Utility.showMandatoryFieldToast(context, getString(direct_message_validity));
					return;
				}
				if (id != R.id_2.signout_no_btn_id) {
					// The header logo acts as back: with a menu drawer it only toggles the drawer,
					// otherwise unsaved text or attachments trigger the discard prompt.
					if (id != R.id_2.activity_title_logo && id != R.id_2.app_header_logo) {
						int deleteSelected = R.id_2.deleteSelected;
						if (id == deleteSelected) {
							// A tag stored under the deleteSelected key marks a selection or
							// template item; without it, the plain tag is an index into
							// attachmentItems.
							if (view.getTag(deleteSelected) != null) {
								// Outside template mode this removes every selected item at once,
								// not just the tapped one.
								if (!fromTemplateAttachment && templatename == null) {
									selectedItems.clear();
									refreshAttachments();
									hasSelectedAttachment = false;
									return;
								}
								removeTemplateAttachment((CustomGalleryItem) view.getTag(deleteSelected));
								return;
							}
							removeAttachment(attachmentItems.get((Integer) view.getTag()));
							return;
						}
						if (id == R.id_2.att_status) {
							// Retry a failed upload
							CustomGalleryItem item = attachmentItems.get((Integer) view.getTag());
							// Status is reset to -1 before the retry so the item is re-queued and
							// uploaded again.
							item.attachmemt.status = -1;
							retryUpload(item);
							uploadAttachment(item);
							return;
						}
						if (id != R.id_2.imgView && id != R.id_2.item_info) {
							if (id != R.id_2.to_layout) {
								if (id == R.id_2.plus_icon) {
									// The message input's view tag holds the string resource id of
									// the current compose mode, and every mode switch below
									// compares against it.
									int viewTag = Utility.getViewTag(messageInput);
									if (viewTag == R.string.send_direct_messages) {
										selectMessageRecipients();
										return;
									}
									if (viewTag == R.string.str_write_a_post) {
										if (R.string.share_with_team != 0 && R.string.to_everyone != 0) {
											return;
										}
										startSelectProjects(10);
										return;
									}
									if (viewTag != R.string.post_an_idea && viewTag != R.string.create_a_wiki) {
										Intent intent;
										if (viewTag != R.string.str_greeting && viewTag != R.string.shared_notes) {
											if (viewTag != R.string.str_give_an_award) {
												if (viewTag == R.string.share_an_update
														|| viewTag == R.string.str_ask_a_question) {
													startSelectProjects(100);
													return;
												}
												if (this.shareType == 229) {
													selectReplyRecipient();
													return;
												}
												return;
											}
											// With a team share, awards ignore the click while
											// greetings and shared notes open project selection
											// instead.
											if (isTeamShare) {
												return;
											}
											isActivityPerformed = true;
											intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
										} else {
											if (isTeamShare) {
												startSelectProjects(10);
												return;
											}
											isActivityPerformed = true;
											intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
										}
										// All coworker picks return with request code 203 and
										// carry the current colleague ids so they start
										// preselected.
										intent.putExtra("action", 1);
										intent.putExtra("list_type", 0);
										intent.putExtra("canServerSearch", true);
										intent.putStringArrayListExtra("colleague_id_list", getSelectedColleagueIds());
										intent.putExtra("isDirectMessage", true);
										intent.putExtra("allowSpace", true);
										intent.putExtra("fromAward", true);
										intent.putExtra("fromTask", true);
										startActivityForResult(intent, 203);
										((TextView) findViewById(R.id_2.notify_followers_switch))
												.setText(getString(R.string.str_notify_follower));
										return;
									}
									startSelectProjects(10);
									return;
								}
								if (id == R.id_2.settings_icon) {
									if (!isEditMode && !isDraftEditMode) {
										openSettings();
									}
									return;
								}
								if (id == R.id_2.cc_layout) {
									selectCcTeams();
									return;
								}
								if (id == R.id_2.title_layout_idea) {
									if (hasCampaigns && Utility.getViewTag(findViewById(R.id_2.action_title_idea))
											== R.string.post_an_idea) {
										selectIdeaCampaign();
									}
									return;
								}
								if (id != R.id_2.option_one) {
									if (id == R.id_2.option_two) {
										int tagRes;
										// Option tags are string resource ids; a null tag maps to
										// -1 and the click is ignored.
										if (view.getTag() == null) {
											tagRes = -1;
										} else {
											tagRes = (Integer) view.getTag();
										}
										if (tagRes != -1) {
											isActivityPerformed = true;
											String mediaType;
											if (tagRes == R.string.choose_photo_txt) {
												mediaType = "image";
											} else {
												if (tagRes != R.string.choose_video_txt) {
													if (tagRes == R.string.select_audio_txt) {
														// Only audio and application items already in the
														// gallery are passed to the audio picker as
														// preselected.
														ArrayList list = new ArrayList<>();
														if (galleryItems.size() > 0) {
															for (CustomGalleryItem item : galleryItems) {
																if (!item.mimeType.startsWith("audio")
																		&& !item.mimeType.startsWith("application")) {
																	continue;
																}
																list.add(item);
															}
														}
														Intent intent = new Intent(activityRef.get(), CustomGalleryActivity.class);
														intent.putExtra("mediatType", "audio");
														intent.putExtra("selected_list", list);
														isActivityPerformed = true;
														startActivityForResult(intent, 8);
													}
													return;
												}
												mediaType = "video";
											}
											openMediaPicker(mediaType, false);
										}
										return;
									}
									// Attaching needs project upload access and mounted external
									// storage; the attachment dialog is dismissed in either case.
									if (id == R.id_2.attachment_layout || id == R.id_2.attach_file_dialog_btn) {
										if (!checkProjectUploadAccess()) {
											return;
										}
										// The storage state was read once at the start of the
										// click; the gallery branch reads it again.
										if (externalStorageState.equalsIgnoreCase("mounted")) {
											openFileChooser();
										} else {
											MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), 1);
										}
										dismissAttachmentDialog();
										return;
									}
									// Camera buttons fall through to the shared openCamera call
									// after the dialog is dismissed, as do the photo and video
									// options of option_one.
									if (id != R.id_2.camera_layout && id != R.id_2.camera_dialog_btn) {
										if (id == R.id_2.gallery_view_layout || id == R.id_2.gallery_dialog_btn) {
											if (!checkProjectUploadAccess()) {
												return;
											}
											if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
												Intent intent = new Intent(activityRef.get(), CustomGalleryActivity.class);
												intent.putExtra("mediatType", "gallery");
												intent.putExtra("fromCompose", true);
												intent.putExtra("selected_list", galleryItems);
												if (isShareStory) {
													intent.setAction("mangoapps.ACTION_PICK");
												}
												isActivityPerformed = true;
												startActivityForResult(intent, 8);
											}
											dismissAttachmentDialog();
											return;
										}
										if (id != R.id_2.audio_rec_layout && id != R.id_2.record_audio_dialog_btn) {
											if (id != R.id_2.gif_layout && id != R.id_2.attach_gif_dialog_btn) {
												if (id == R.id_2.select_folder) {
													Intent intent = new Intent(activityRef.get(), DocsListActivity.class);
													intent.putExtra("isShareFlow", true);
													intent.putExtra("intentDocId", "0");
													isActivityPerformed = true;
													startActivityForResult(intent, 100);
													return;
												}
												if (id != R.id_2.select_award_layout) {
													if (id == R.id_2.select_core_value_layout) {
														selectCoreValue();
														return;
													}
													if (id != R.id_2.awardCategoryLayout) {
														if (id == R.id_2.shareWithNote) {
															selectNote();
															return;
														}
														if (id != R.id_2.hashTagLayout
																&& id != R.id_2.hashtag_dialog_btn) {
															// The overflow-menu tag marks the compose as a post
															// draft before the post options are shown.
															if (view.getTag() != null && ((Integer) view.getTag())
																	.intValue() == R.string.far_fa_ellipsis_v) {
																this.isPostDraft = true;
																this.headerBar.getViewByTag((Integer) view.getTag());
																showPostOptions();
															}
															return;
														}
														(hashTagChooserFragment = HashTagChooserFragment.Companion.newInstance())
																.show(getSupportFragmentManager(), "ActionBottomDialog");
														// The keyboard is hidden after a one-second delay so
														// it happens once the hashtag sheet is showing.
														mHandler.postDelayed(() -> Utility.hideKeyboard(activityRef.get()),
																1000L);
														return;
													}
												}
												selectAward();
												return;
											}
											// With GIFs disabled the click is ignored and the
											// attachment dialog stays open.
											if (!Engage.isGIFEnabled) {
												return;
											}
											dismissAttachmentDialog();
											openGifPicker();
											return;
										}
										if (!checkProjectUploadAccess()) {
											return;
										}
										dismissAttachmentDialog();
										openAudioRecorder();
										return;
									}
									if (!checkProjectUploadAccess()) {
										return;
									}
									dismissAttachmentDialog();
								} else {
									int tagRes;
									if (view.getTag() == null) {
										tagRes = -1;
									} else {
										tagRes = (Integer) view.getTag();
									}
									if (tagRes == -1) {
										return;
									}
									isActivityPerformed = true;
									if (tagRes != R.string.take_photo_txt && tagRes != R.string.take_video_txt) {
										if (tagRes != R.string.record_audio_txt) {
											return;
										}
										openAudioRecorder();
										return;
									}
								}
								openCamera();
								return;
							}
							int viewTag = Utility.getViewTag(messageInput);
							if (viewTag == R.string.share_on_a_colleagues_wall) {
								selectColleague();
								return;
							}
							if (viewTag != R.string.post_feed_reply) {
								return;
							}
							selectReplyRecipient();
							return;
						}
						CustomGalleryItem item = attachmentItems.get((Integer) view.getTag());
						// Items are previewed locally unless they come from a template and their
						// path starts with https, in which case the remote attachment is opened.
						if (!fromTemplateAttachment && templatename == null || !item.sdcardPath.startsWith("https")) {
							previewAttachment(item);
							return;
						}
						openRemoteAttachment(item.attachmemt);
						return;
					}
					Utility.hideKeyboard(activityRef.get());
					MenuDrawer menuDrawer = this.mMenuDrawer;
					if (menuDrawer != null) {
						menuDrawer.toggleMenu();
						return;
					}
					String text = messageInput.getText().toString();
					if (attachmentItems.size() > 0 || text.length() > 0) {
						showDiscardDialog();
						return;
					}
					clearComposeData();
					isActivityPerformed = true;
					savedState = null;
					finish();
					return;
				}
				Dialog dialog = currentDialog;
				if (dialog != null) {
					dialog.dismiss();
				}
				AppCompatDialog confirmDialog = discardDialog;
				if (confirmDialog != null) {
					confirmDialog.dismiss();
				}
				// Discarding a post or wiki draft sends the discard request for postId and sets
				// result 2020 before closing.
				if (this.isPostDraft) {
					RequestUtility.sendPostDiscardDraftRequest(activityRef.get(), this.postId);
					setResult(2020);
					closeScreen();
					return;
				}
				if (isWikiDraft) {
					setResult(2020);
					RequestUtility.sendDiscardDraftWikiRequest(activityRef.get(), this.postId);
					closeScreen();
					return;
				}
				// Compose data is cleared only when the loaded draft is not a known draft feed id
				// in FeedsCache.
				if (view.getTag() == "TAG_DISCARD_DM_DRAFT") {
					MModel draft = this.draftFeed;
					if (draft != null && !FeedsCache.isDraftFeedID(draft.id)) {
						clearComposeData();
					}
					isActivityPerformed = true;
					savedState = null;
					finish();
					return;
				}
				if (view.getTag() == null) {
					return;
				}
				// The "no" button doubles as the upload confirm when tagged TAG_UPLOAD_CANCEL: it
				// still sends the upload request for folderId, with the typed text split between
				// message and comment.
				boolean equals = view.getTag().equals("TAG_UPLOAD_CANCEL");
				Object tag = view.getTag();
				if (equals) {
					String uploadTag = (String) tag;
					String textFromSpan = UiUtility.getTextFromSpan(messageInput.getText());
					if (textFromSpan == null) {
						textFromSpan = "";
					}
					// Text goes as comment only when the upload belongs to a comment
					if (!findViewById(R.id_2.select_folder).getTag().equals("Comment")) {
						message = textFromSpan;
						textFromSpan = "";
					}
					ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
					RequestUtility.sendUploadFilesRequest(folderId, uploadTag, message, textFromSpan, activityRef.get());
					return;
				}
				if (tag != "QuestionComment") {
					return;
				}
				Dialog typeDialog = this.answerTypeDialog;
				if (typeDialog != null) {
					// After the answer-type dialog closes, control leaves this branch and reaches
					// sendFeedComment(0) at the end, so the "no" button posts the response as a
					// comment, while the "yes" button posts it with sendFeedComment(1).
					typeDialog.dismiss();
				}
			} else {
				Utility.hideKeyboard(activityRef.get());
				int viewTag = Utility.getViewTag(messageInput);
				if (viewTag == R.string.share_an_update) {
					// Attachments, either picked or already uploaded, require project upload
					// access; text-only updates skip the check.
					if (galleryItems.size() <= 0 && uploadedItems.size() <= 0 || checkProjectUploadAccess()) {
						sendStatusUpdate();
						return;
					}
					return;
				}
				if (viewTag == R.string.send_direct_messages) {
					sendDirectMessage(false);
					return;
				}
				if (viewTag == R.string.share_on_a_colleagues_wall) {
					postOnColleagueWall();
					return;
				}
				if (viewTag == R.string.str_ask_a_question) {
					if (galleryItems.size() <= 0 && uploadedItems.size() <= 0 || checkProjectUploadAccess()) {
						sendQuestion();
						return;
					}
					return;
				}
				if (viewTag == R.string.post_an_idea) {
					// An idea needs a project only when a team is required and the share targets a
					// team.
					if (!isTeamRequired || !isTeamShare || project != null) {
						sendIdea();
						return;
					}
					context = activityRef.get();
					direct_message_validity = R.string.str_plz_select_team;
					Utility.showMandatoryFieldToast(context, getString(direct_message_validity));
					return;
				}
				if (viewTag != R.string.post_feed_comment) {
					if (viewTag == R.string.edit_feed) {
						// Edits need a network connection; offline the click does nothing and
						// shows no message.
						if (Utility.isNetworkAvailable(activityRef.get())) {
							if (editAsPost) {
								updatePost();
								return;
							}
							updateFeed();
						}
						return;
					}
					if (viewTag == R.string.edit_comment || viewTag == R.string.edit_answer
							|| viewTag == R.string.edit_reply) {
						updateComment();
						return;
					}
					if (viewTag == R.string.post_feed_reply) {
						sendFeedReply();
						return;
					}
					if (viewTag == R.string.str_respond) {
						// Ask whether the response is posted as an answer or as a comment
						(this.answerTypeDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.str_post_as, R.string.post_as_msg))
								.setCancelable(true);
						Dialog typeDialog = this.answerTypeDialog;
						int signout_yes_btn_id = R.id_2.signout_yes_btn_id;
						typeDialog.findViewById(signout_yes_btn_id).setTag("QuestionComment");
						((TextView) this.answerTypeDialog.findViewById(signout_yes_btn_id)).setText(R.string.str_one_answer);
						Dialog sameDialog = this.answerTypeDialog;
						int signout_no_btn_id = R.id_2.signout_no_btn_id;
						sameDialog.findViewById(signout_no_btn_id).setTag("QuestionComment");
						((TextView) this.answerTypeDialog.findViewById(signout_no_btn_id)).setText(R.string.one_comment_str);
						this.answerTypeDialog.show();
						return;
					}
					int reply = R.string.reply;
					if (viewTag != reply) {
						if (viewTag == R.string.str_create_a_poll) {
							// For polls, a str_next tag moves to the next step and any other tag
							// submits.
							if (((Integer) view.getTag()).intValue() != R.string.str_next) {
								if (galleryItems.size() <= 0 && uploadedItems.size() <= 0 || checkProjectUploadAccess()) {
									sendPoll();
									return;
								}
								return;
							}
						} else {
							if (viewTag != R.string.edit_poll) {
								if (viewTag == R.string.str_write_a_post) {
									if (((Integer) view.getTag()).intValue() == R.string.str_next) {
										isNewDraft = false;
										// Tapping next saves a draft first when drafts are enabled
										// and this compose did not start from a draft.
										if (isDraft && !this.isPostDraft && !isFromDraft) {
											saveAsDraft();
										}
										AlertPostTemplate template;
										// postContainsVideo becomes true only on server 16.0 with
										// a non-blank template and a video attachment; if no video
										// is found, the flag keeps its previous value.
										if (Utility.isServerVersion16_0(activityRef.get()) && (template = postTemplate) != null
												&& !template.getName().equals(getString(R.string.str_blank))
												&& !attachmentItems.isEmpty()) {
											Iterator<CustomGalleryItem> iterator = attachmentItems.iterator();
											do {
												if (!iterator.hasNext()) {
													openPostDetails();
													return;
												}
											} while (!iterator.next().mimeType.startsWith("video"));
											postContainsVideo = true;
										} else {
											postContainsVideo = false;
										}
										openPostDetails();
										return;
									}
									publishPost();
									return;
								}
								if (viewTag == R.string.str_give_an_award) {
									if (Utility.isNetworkAvailable(activityRef.get())) {
										sendAward(false);
									}
									return;
								}
								if (viewTag == R.string.str_greeting) {
									sendGreeting();
									return;
								}
								if (viewTag == R.string.create_a_wiki) {
									if (((Integer) view.getTag()).intValue() == R.string.str_next) {
										Fragment fragment = getSupportFragmentManager()
												.findFragmentByTag("CreateWikiFragment");
										// 8 is View.GONE; the settings container is hidden and the
										// wiki fragment removed before the editor is shown.
										findViewById(R.id_2.blog_setting_container).setVisibility(8);
										if (fragment != null) {
											getSupportFragmentManager().beginTransaction().remove(fragment)
													.commitAllowingStateLoss();
										}
										updatedWikiHeader();
										this.headerBar.removeAllActionViews();
										this.headerBar.setActivityName(getString(R.string.str_enter_wiki_content),
												activityRef.get(), true);
										MAToolBar headerBar = this.headerBar;
										int str_publish = R.string.str_publish;
										headerBar.setLastActionTextBtn(str_publish, getString(str_publish), activityRef.get());
										showWikiEditor();
										return;
									}
									// Saving details renames the wiki with its title, summary and
									// background color converted to RGB.
									if (((Integer) view.getTag()).intValue() == R.string.str_save_details) {
										ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true,
												false, "2");
										RequestUtility.sendRenamePost(activityRef.get(), this.postId, wikiTitle, activityRef.get(),
												KUtility.INSTANCE.getBGColorRGB(wikiColor), wikiSummary);
										return;
									}
									// The flag is set before saveWiki so the save is known to have
									// been requested from here.
									isWikiSaveRequested = true;
									saveWiki();
									return;
								}
								if (viewTag == R.string.start_an_idea_compaign) {
									createIdeaCampaign();
									return;
								}
								if (viewTag == R.string.shared_notes) {
									shareNote();
									return;
								}
								if (viewTag == R.string.str_share_your_story) {
									shareStory();
								}
								return;
							}
							if (((Integer) view.getTag()).intValue() != R.string.str_next) {
								updatePoll();
								return;
							}
						}
						showPollNextStep();
						return;
					}
					// msgContentType is set from the rich-text state before reading, because rich
					// replies send the editor HTML instead of the span text.
					String textFromSpan = UiUtility.getTextFromSpan(messageInput.getText());
					Comment comment = this.replyComment;
					boolean richTextEnabled = messageInput.isRichTextEnabled();
					String plainType = "PLAIN";
					comment.msgContentType = richTextEnabled ? "RICH" : "PLAIN";
					if (this.replyComment.msgContentType.equalsIgnoreCase("RICH")) {
						textFromSpan = messageInput.getHtml();
					}
					// Only null or zero-length text is rejected; the toast reads "please enter"
					// followed by the reply label.
					if (textFromSpan == null || textFromSpan.length() <= 0) {
						String warning = getString(R.string.please_enter) + " " + getString(reply);
						Utility.showMandatoryFieldToast(activityRef.get(), warning);
						return;
					}
					if (galleryItems.size() <= 0 && uploadedItems.size() <= 0) {
						Comment mergedComment = new FeedCommentCreator()
								.mergeComment(commentId, textFromSpan, Engage.myFullName, "Android",
								String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()), getCommentAttachments(), false, 0,
								false, this.replyComment);
						this.replyComment = mergedComment;
						mergedComment.commentType = 0;
						mergedComment.parentID = ((MModel) parentComment).id;
						mergedComment.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : plainType;
						Comment titled = this.replyComment;
						titled.titleForFeed = UiUtility.getCommentTitle(titled, titled.fromUserId, titled.senderName);
						// The merged reply is inserted at index 0 of the parent's child list
						// before any request is sent, so it shows locally even if no request goes
						// out below.
						parentComment.childCommentList.add(0, this.replyComment);
						String gifUrl = getSelectedGif();
						Comment withGif = this.replyComment;
						if (withGif.gifList == null) {
							withGif.gifList = new ArrayList<>();
						}
						// gifList is reset on each send, so it holds at most the one currently
						// selected GIF.
						this.replyComment.gifList.clear();
						if (!gifUrl.isEmpty()) {
							this.replyComment.gifList.add(gifUrl);
						}
						// A feedId extra sends a feed reply and a docId extra sends a document
						// comment; with neither, no request is sent but the screen still closes.
						if (intentExtras.getString("feedId") != null && !intentExtras.getString("feedId").isEmpty()) {
							MModel model = currentFeed;
							RequestUtility.sendReplyOnCommentRequest(textFromSpan, model != null ? model.id : feedId,
									this.replyComment, parentComment, activityRef.get(),
									Utility.isServerVersion13_00(activityRef.get()) ? this.replyComment.msgContentType : message, "[]");
						} else if (intentExtras.getString("docId") != null && !intentExtras.getString("docId").isEmpty()) {
							ICacheModifiedListener listener = activityRef.get();
							String docId = intentExtras.getString("docId");
							Comment docComment = this.replyComment;
							RequestUtility.sendDocumentComment(listener, docId, textFromSpan, null, docComment.parentID, docComment,
									parentComment, activityRef.get());
						}
					} else {
						Comment mergedComment = new FeedCommentCreator()
								.mergeComment(commentId, textFromSpan, Engage.myFullName, "Android",
								String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()), getCommentAttachments(), false, 0,
								false, this.replyComment);
						this.replyComment = mergedComment;
						mergedComment.commentType = 0;
						mergedComment.parentID = ((MModel) parentComment).id;
						mergedComment.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : plainType;
						Comment titled = this.replyComment;
						titled.titleForFeed = UiUtility.getCommentTitle(titled, titled.fromUserId, titled.senderName);
						parentComment.childCommentList.add(0, this.replyComment);
						String gifUrl = getSelectedGif();
						Comment withGif = this.replyComment;
						if (withGif.gifList == null) {
							withGif.gifList = new ArrayList<>();
						}
						this.replyComment.gifList.clear();
						if (!gifUrl.isEmpty()) {
							this.replyComment.gifList.add(gifUrl);
						}
						// Reply goes out once the queued attachments are uploaded
						MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
						if (modelById != null) {
							((Comment) modelById.modelObj).fullMessage = textFromSpan;
							modelById.isSendClicked = true;
						}
						MAUploadModelQManager.getInstance().sendRequestForReplyComment(this.replyComment, feedId, parentComment);
					}
					closeScreen();
					return;
				}
			}
			// Reached by the comment compose mode and by the "no" button of the answer-type
			// dialog; both send with type 0.
			sendFeedComment(0);
		}
	}
}
