package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Compose screen for posts, awards, messages and other shares. Picker results come back through
 * onActivityResult and are merged into the draft state held in the fields below.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
   boolean hasEditedContent = false;
   private boolean hasStatusUpdate = false;
   private boolean hasCompletedShare;
   WeakReference<ShareScreen> activityRef;
   Boolean isAnnouncementPending;
   private boolean isDraft = false;

   protected String mustReadAckOption;
   private String coreValueIds;
   private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
   private String draftSubject;
   private String ccList;
   boolean isPinned;
   protected boolean commentsEnabled = true;
   protected boolean mustRead;
   private Bundle savedState = null;
   private String folderId2 = "";
   private boolean allowGuestPost = false;
   protected boolean announcement;
   protected String expireOn;
   /**
    * Holds "N" when the post has no expiry and "C" when expireOn carries a custom value. Request 9
    * keeps it in step with expireOn.
    */
   protected String expireOption = "N";
   private boolean attachmentsVisible;
   private boolean isTeamSelected;
   private AppCompatDialog progressDialog;
   public boolean fromTemplateAttachment;
   AlertPostTemplate postTemplate;
   public String templatename;
   private String docFolderPath = "";
   private Boolean ackRequired;
   private int shareType;
   public boolean isShareStory;
   /**
    * Holds a capture result that is set aside while shareType is 230. Every activity result clears
    * it first.
    */
   private Intent pendingIntent;
   String projectId;
   private AwardSubCategoryModel awardSubCategory;
   private String awardCategoryId;
   MentionMultiAutoCompleteTextView messageInput;
   String postType;
   private String colleagueFelixId;
   private ArrayList<CoreValue> coreValues;
   ArrayList<EngageUser> selectedUsers;
   /**
    * In the award flow this is the recipient mode: 0 means teams and 1 means people. It also
    * selects the label for the "give to" row.
    */
   int ideaCount;
   private boolean isEditMode;
   private boolean allMemberMode;
   ArrayList<String> selectedProjectIds;
   ArrayList<String> ccTeamIds;
   ArrayList<String> ccTeamNames;
   private boolean isLocked;
   private RelativeLayout ccContainer;
   private TextView ccHintText;
   private String noteId;
   private String ideaCampaignId;
   int alertTextColor;

   @Override
   protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
       Log.d("Share", "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);
       super.onActivityResult(requestCode, resultCode, data);
       // Cleared before any branch, so an intent set aside earlier never outlives the next result.
       // Only request 8 with shareType 230 sets it again.
       this.pendingIntent = null;
       if (resultCode == RESULT_OK) {
           switch (requestCode) {
               case 6:
                   if (data != null) {
                       // Copied into a new list before use. Only the first picked item is
                       // attached.
                       ArrayList<CustomGalleryItem> pickedList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list"));
                       findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
                       // A story holds one attachment, so the new pick replaces what is there
                       // instead of being added.
                       if (isShareStory) {
                           clearAttachments();
                       }
                       attachmentsVisible = true;
                       addAttachment(pickedList.get(0));
                       break;
                   }

                   return;
               case 8:
                   if (resultCode == RESULT_OK) {
                       // With shareType 230 the capture result is not attached here. It is only
                       // stored in pendingIntent.
                       if (shareType == 230) {
                           // kept to be handled later
                           pendingIntent = data;
                           return;
                       }
                       if (data != null) {
                           // A single camera capture arrives as "captured_item". Anything else
                           // goes through handlePickedAttachments as a picked set.
                           if (data.hasExtra("captured_item")) {
                               CustomGalleryItem galleryItem = (CustomGalleryItem) data.getSerializableExtra("captured_item");
                               if (isShareStory) {
                                   clearAttachments();
                               }
                               addAttachment(galleryItem);
                           } else {
                               if (isShareStory) {
                                   clearAttachments();
                               }
                               handlePickedAttachments(data);
                           }
                           attachmentsVisible = true;
                           updateActionButton();
                           break;
                       } else {
                           return;
                       }
                   }
                   return;
               case 9:
                   if (data != null && data.getExtras() != null) {
                       // The whole options bundle is stored, not just the fields read below.
                       savedState = data.getExtras();
                       commentsEnabled = savedState.getBoolean(Constants.COMMENT_ENABLE);
                       mustRead = savedState.getBoolean(Constants.MUST_READ);
                       mustReadAckOption = savedState.getString(Constants.MUST_READ_OPT);
                       announcement = savedState.getBoolean(Constants.ANNOUNCEMENT);
                       expireOn = savedState.getString(Constants.EXPIRE_ON);
                       // Any non-empty expiry other than "NEVER" (case ignored) counts as custom.
                       // For example, "never" and "" both give "N", and any date string gives "C".
                       if (expireOn != null && expireOn.length() > 0 && !expireOn.equalsIgnoreCase("NEVER")) {
                           expireOption = "C";
                       } else {
                           expireOption = "N";
                       }
                   }
                   return;
               case 2022:
                   isAnnouncementPending = false;
                   return;
               case 108: {
                   String awardId = data.getExtras().getString("selAward");
                   awardCategoryId = data.getExtras().getString("selCatAward");
                   // In edit mode the category is looked up in the greeting list. Otherwise it
                   // comes from the award list.
                   AwardCategoryModel awardCategoryModel = isEditMode ? (AwardCategoryModel) Cache.greetingCategoryList.getElement(awardCategoryId) : (AwardCategoryModel) Cache.awardCategoryList.getElement(awardCategoryId);
                   awardSubCategory = (AwardSubCategoryModel) awardCategoryModel.subAwards.getElement(awardId);
                   if (awardSubCategory != null) {
                       TextView tv;
                       tv = (TextView) findViewById(R.id.awardCategory);
                       tv.setText(awardSubCategory.name);
                       findViewById(R.id.awardCategory).setVisibility(View.VISIBLE);
                       findViewById(R.id.award_desc_text_view).setVisibility(View.VISIBLE);
                       SimpleDraweeView awardImage = (SimpleDraweeView) findViewById(R.id.award_preview_image);
                       ShareScreenImageListener controllerListener = new ShareScreenImageListener(this, awardImage);

                       AbstractDraweeController draweeController = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                               .setImageRequest(ImageRequest.fromUri(awardSubCategory.attachment_url))
                               .setOldController(awardImage.getController()).setAutoPlayAnimations(true))
                               .setControllerListener(controllerListener).build();
                       if (draweeController != null) {
                           awardImage.setController(draweeController);
                       }
                       awardImage.setVisibility(View.VISIBLE);
                       findViewById(R.id.award_title_view).setVisibility(View.GONE);
                       TextView tv2 = findViewById(R.id.award_desc_text_view);
                       // On this server version the award description is placed in the message
                       // input, so the description view shows only the name.
                       if (Utility.isServerVersion14_2(activityRef.get())) {
                           // the description goes into the message input instead
                           messageInput.setText(awardSubCategory.description);
                           tv2.setText(KUtility.INSTANCE.fromHtml("<big><b>" + awardSubCategory.name + "</b></big><br>"));
                       } else {
                           tv2.setText(KUtility.INSTANCE.fromHtml("<big><b>" + awardSubCategory.name + "</b></big><br>" + awardSubCategory.description));
                       }
                       tv2.setVisibility(View.VISIBLE);
                       // Reward points are shown only when the value is non-empty and the
                       // configuration enables them.
                       if (awardSubCategory.rewardPoints != null && !awardSubCategory.rewardPoints.isEmpty() && ConfigurationCache.enableRewardPoints) {
                           findViewById(R.id.reward_points_layout).setVisibility(View.VISIBLE);
                           String s = String.format(activityRef.get().getString(R.string.str_reward_point_fromated), awardSubCategory.rewardPoints);
                           ((TextView) findViewById(R.id.reward_points)).setText(s);
                       } else {
                           findViewById(R.id.reward_points_layout).setVisibility(View.GONE);
                       }
                       if (Constants.showGamificationPoints && awardSubCategory.gamificationPoints != null && !awardSubCategory.gamificationPoints.isEmpty()) {
                           findViewById(R.id.points_layout).setVisibility(View.VISIBLE);
                           ((TextView) findViewById(R.id.points)).setText(getString(R.string.str_gamification_point_fromated, awardSubCategory.gamificationPoints));
                       } else
                           findViewById(R.id.points_layout).setVisibility(View.GONE);

                       findViewById(R.id.awardDescLayout).setVisibility(View.VISIBLE);
                   }
                   // Recipient switching happens only for "give an award" when the screen was not
                   // opened for a fixed team (projectId) or colleague (felixId).
                   if (postType.equals(getString(R.string.str_give_an_award)) && !getIntent().getExtras().containsKey("projectId") && !getIntent().getExtras().containsKey("felixId"))
                       if (ideaCount == 0 && !selectedProjectIds.isEmpty() && ((AwardCategoryModel) Cache.awardCategoryList.getElement(awardCategoryId)).recipientPermission.equalsIgnoreCase("PEOPLE")) {
                           resetSelection();
                           findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                           ((TextView) findViewById(R.id.selectedType)).setText("");
                           openCoworkerPicker();
                           findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
                           findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                           ideaCount = 1;
                       } else if (!selectedUsers.isEmpty() && ((AwardCategoryModel) Cache.awardCategoryList.getElement(awardCategoryId)).recipientPermission.equalsIgnoreCase("TEAM")) {
                           resetSelection();
                           ((TextView) findViewById(R.id.selectedType)).setText("");
                           findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                           switchToTeamMode();
                           findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
                           findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                           ideaCount = 0;
                       } else {

                           if (((AwardCategoryModel) Cache.awardCategoryList.getElement(awardCategoryId)).recipientPermission.equalsIgnoreCase("TEAM")) {
                               // The team picker opens only when no team has been chosen yet, so
                               // an existing matching selection is kept.
                               if (selectedProjectIds.isEmpty())
                                   switchToTeamMode();
                               findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
                               findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                               ideaCount = 0;

                           } else if (((AwardCategoryModel) Cache.awardCategoryList.getElement(awardCategoryId)).recipientPermission.equalsIgnoreCase("PEOPLE")) {
                               // The coworker picker opens only when nobody has been chosen yet.
                               if (selectedUsers.isEmpty())
                                   openCoworkerPicker();
                               findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
                               findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                               ideaCount = 1;
                           }
                           // The "give to" row, labelled from ideaCount, shows only when both
                           // award kinds are enabled and the category allows both.
                           if (ConfigurationCache.allowColleagueAwards && ConfigurationCache.allowTeamAwards
                                   && ((AwardCategoryModel) Cache.awardCategoryList.getElement(awardCategoryId)).recipientPermission.equalsIgnoreCase("BOTH")) {
                               findViewById(R.id.awardGiveTo).setVisibility(View.VISIBLE);
                               String message = "";
                               if (ideaCount == 0) {
                                   message = getString(R.string.team_txt);
                               } else if (ideaCount == 1) {
                                   message = getString(R.string.intranet_slide_five_header_text);
                               }
                               ((TextView) findViewById(R.id.selectedType)).setText(message);
                           }
                       }
                   updateActionButton();
                   break;
               }
               case 112: {
                   // A missing result or missing "data" gives an empty list rather than null.
                   ArrayList<String> colleagueIDs = data != null && data.getExtras() != null && data.getExtras().getStringArrayList("data") != null ? data.getExtras().getStringArrayList("data") : new ArrayList<String>();
                   Bundle bundle = new Bundle();
                   bundle.putBoolean("allMember", false);
                   bundle.putBoolean("specificMember", true);
                   bundle.putStringArrayList("data", colleagueIDs);
                   // The bundle is acted on only in all-member mode with guest posting allowed.
                   // Otherwise this result has no effect.
                   if (allMemberMode && allowGuestPost) {
                       shouldProcessIntent(bundle);
                       return;
                   }
               }
               break;
               case 42: {
                    ArrayList<String> colleagueIDs = data.getExtras().getStringArrayList("data");
                    // Both lists are cleared before refilling, so the picker result replaces the
                    // earlier recipients rather than adding to them.
                    selectedUsers.clear();
                    Cache.selectedComposeUsers.clear();
                    if (colleagueIDs != null) {

                        for (String colleagueID : colleagueIDs) {
                           EngageUser colleague = MAColleaguesCache.getColleague(colleagueID);
                            selectedUsers.add(colleague);
                        }
                        if (colleagueIDs.size() > 0) {
                            addMentionChips((ChipGroup) findViewById(R.id.inputChipGroup));
                        } else {
                            // An empty result keeps only the last child of the chip group, the
                            // text input, and drops every chip. This relies on the input always
                            // being the last child.
                            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 1);
                            ((ChipGroup) findViewById(R.id.inputChipGroup)).removeAllViews();
                            ((ChipGroup) findViewById(R.id.inputChipGroup)).addView(autoCompleteTextView);
                        }
                        // Direct-message recipients are updated only for a new direct message, not
                        // for a draft.
                        if (postType != null && postType.equals(getString(R.string.send_direct_messages)) && !isDraft)
                            setRecipientList(colleagueIDs);
                    }
                }
               break;
               case 10: {
                   if(data!=null) {
                       ArrayList<CustomGalleryItem> gifArray = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                       // Only the first GIF is added to the recent list.
                       Utility.addGifUrlToRecent(activityRef.get(), gifArray.get(0).sdcardPath, gifArray.get(0).gifSmallUrl);
                       if (isShareStory) {
                           clearAttachments();
                       }
                       attachmentsVisible = true;
                       updateActionButton();
                       // With a template, the GIFs are added to those already attached. Otherwise
                       // the new list replaces the old one.
                       if (fromTemplateAttachment || templatename != null) {
                           gifItems.addAll(gifArray);
                       } else {
                           gifItems = gifArray;
                       }
                       refreshAttachmentViews();

                       Log.d("", gifArray.toString());

                   }

               }

               break;
               case 231: {
                   if (data != null && data.getExtras() != null) {
                       Bundle bundle = data.getExtras();
                       // The campaign id changes only when the result carries one. The title is
                       // refreshed with the current id either way.
                       if (bundle.get("ideaCampId") != null) {
                           ideaCampaignId = (String) bundle.get("ideaCampId");
                       }
                       updateIdeaCampaignTitle(ideaCampaignId);
                   }
                   break;
               }
               case 5000: {
                   ccTeamIds = data.getExtras().getStringArrayList("data");
                   ccTeamNames = new ArrayList<>();
                   // projectId is kept only when exactly one team is selected and it is that team.
                   // For example, selection [A] with projectId A keeps A, [A, B] clears it, and
                   // [B] clears it.
                   if (ccTeamIds != null && ccTeamIds.size() > 0) {
                       // This assumes selectedProjectIds has at least one entry whenever CC teams
                       // are chosen.
                       if (selectedProjectIds.get(0).equalsIgnoreCase(projectId)) {
                           if (selectedProjectIds != null && selectedProjectIds.size() > 1) {
                               projectId = null;
                           }
                       } else {
                           projectId = null;
                       }
                       ((TextView) findViewById(R.id.cc_plus_icon)).setText(R.string.fal_fa_users_medical);
                       findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);
                   } else if (ccTeamIds == null || ccTeamIds.size() == 0) {
                       projectId = null;
                       findViewById(R.id.cc_plus_icon).setVisibility(View.GONE);
                   }
                   int tag = Utility.getViewTag(messageInput);
                   // CC chips are drawn only for a post, update or question, and only while the CC
                   // row is visible.
                   if ((tag == R.string.str_write_a_post || tag == R.string.share_an_update || tag == R.string.str_ask_a_question) && ccContainer.getVisibility() == View.VISIBLE) {
                       if (ccTeamIds != null && !ccTeamIds.isEmpty()) {
                           ChipGroup ccTeamPeople = (ChipGroup) findViewById(R.id.cc_title_chips);
                           resetCcChips();
                           for (String name : ccTeamIds) {
                               addProjectChip2(ccTeamPeople, name);
                           }
                           ccHintText.setVisibility(View.INVISIBLE);
                           ccTeamPeople.setVisibility(View.VISIBLE);
                       } else {
                           resetCcChips();
                           ccHintText.setText("");
                           findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);
                       }
                   }
                   // Focus goes back from the CC field to the message input.
                   if (findViewById(R.id.ccAutoCompleteTextView).getVisibility() == View.VISIBLE) {
                       findViewById(R.id.ccAutoCompleteTextView).clearFocus();
                       messageInput.requestFocus();
                   }
                   break;
               }
               case 205:
                   break;

               case 109: {
                   Bundle b = data.getExtras();
                   coreValues = b.getParcelableArrayList("selectedCoreValues");

                   // A null list leaves the shown core values unchanged. Otherwise the container
                   // is rebuilt from scratch.
                   if (coreValues != null) {
                       FlowLayout coreValueContainer = findViewById(R.id.flowlayout_core_value);
                       coreValueContainer.removeAllViews();
                       UiUtility.showCoreValues(coreValues, coreValueContainer, true, false, null);
                   }
                   break;
               }

               case 225: {
                   // In all-member mode with guest posting allowed, the team result is handed over
                   // unchanged and the rest is skipped.
                   if (allMemberMode && allowGuestPost) {
                       shouldProcessIntent(data.getExtras());
                       return;
                   }
                   selectedProjectIds = data.getExtras().getStringArrayList("data");
                   // The first selected team becomes projectId. An empty selection sets it to ""
                   // rather than null.
                   if (selectedProjectIds != null && selectedProjectIds.size() > 0) {
                       String id = selectedProjectIds.get(0);
                       if (id.equalsIgnoreCase(projectId)) {
                           if (selectedProjectIds != null && selectedProjectIds.size() > 1) {
                               projectId = id;
                           }
                       } else {
                           projectId = id;
                       }
                   } else {
                       projectId = "";
                   }
                   onTeamSelected(projectId);
                   // Any chosen idea campaign is cleared after a team change.
                   ideaCampaignId = null;
                   updateIdeaCampaignTitle("");
                   findViewById(R.id.autoCompleteTextView).requestFocus();
                   // The description hint is refreshed only in all-member mode or edit mode.
                   if (!allMemberMode && !isEditMode) {
                       return;
                   }
                   refreshDescriptionHint();
                   break;
               }
               case 203: {
                   ArrayList<String> colleagueIDs = data.getExtras().getStringArrayList("data");
                   // Only the first picked colleague is used. An empty or missing list clears the
                   // choice.
                   if (colleagueIDs != null && colleagueIDs.size() > 0)
                       colleagueFelixId = colleagueIDs.get(0);
                   else
                       colleagueFelixId = null;
                   if (!allMemberMode)
                       setColleagueHint(colleagueFelixId);
                   if(Cache.selectionMap!=null){
                       loadSelectedUsers();
                   }
                   // The hint is refreshed only in all-member mode, edit mode, or after a
                   // completed share.
                   if (!allMemberMode && !isEditMode && !hasCompletedShare) {
                       return;
                   }
                   refreshDescriptionHint();
                   break;
               }
               default:
                   break;
           }
       } else if (resultCode == RESULT_CANCELED) {
           // A cancelled picker closes the screen only when it was opened with an "action" extra.
           if (getIntent().hasExtra("action")) {
               finish();
           }
       } else if (resultCode == 501) {
           // 501 is the result code from the document folder picker for request 100. The folder
           // path and id are stored before the attachment views are refreshed.
           if (requestCode == 100 && data != null) {
               docFolderPath = data.getStringExtra("docFolderPath");
               folderId2 = data.getStringExtra("folderId");
               refreshAttachmentProgress();
               onDocFolderSelected();
           }
       } else if (resultCode == RESULT_CANCELED) {
           setResult(RESULT_CANCELED);
           finishWithCleanup();
       }
   }
}
