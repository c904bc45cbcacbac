package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

/**
 * Compose screen for feed posts and comments. Attachments go through one lazily created
 * MAUploadModel and are mirrored into the feed's or comment's attachment list.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

    WeakReference<ShareScreen> activityRef;
    MentionMultiAutoCompleteTextView messageInput;
    private ColorPickerView colorPicker;
    private MediaPlayer mediaPlayer;
    private ColorPickerView fontColorPicker;
    protected Date archiveDateObj;
    private int shareType;
    private boolean hasPendingChanges;
    protected boolean isSchedule;
    Feed feed;
    /**
     * Null until the first attachment is added. Its modelType decides whether the feed, the
     * comment or neither list receives attachments.
     */
    private MAUploadModel uploadModel;
    private Comment comment;
    private AutoCompleteTextView recipientInput;
    boolean hasTitle;
    String postType;
    boolean hasMessage;
    private boolean isDraftChanged;
    protected Date scheduleDateObj;
    public String templatename;
    private String feedId = "";
    private String commentId = "";
    private boolean isWikiMode = false;
    private boolean isDraft = false;
    public boolean isHeaderTeamSelected;
    boolean isDirty2;
    boolean isEditMode3;
    private boolean isMention;
    public boolean isShareStory;
    String featuredImageUrl;
    private Boolean isDraftDiscarded;
    Boolean isCampaignListReady;
    boolean deliveryModeChanged;
    boolean isFeatureImageRequired;
    String colorStyleSpec;
    public boolean fromTemplateAttachment;
    private final Handler uiHandler;
    String fileSize;
    private final Vector<EngageUser> selectedUsers2;
    boolean isTeamShare;
    private String draftSubject;

    private void addSingleAttachment(CustomGalleryItem item) {
        if (uploadModel == null) {
            // Share types 207, 224 and 229 upload as a comment, and 230 as a standalone "File"
            // with no feed or comment. Every other type uploads to the feed, as "Story",
            // "ContentPost" or "Feed".
            if (shareType != 207 && shareType != 224 && shareType != 229) {
                if (shareType == 230) {
                    uploadModel = new MAUploadModel(null, item, "", "File", "");
                } else {
                    if (isShareStory) {
                        uploadModel = new MAUploadModel(feed, item, feedId, "Story", feedId);
                    } else if (fromTemplateAttachment || templatename != null) {
                        uploadModel = new MAUploadModel(feed, item, feedId, "ContentPost", feedId);
                    } else {
                        uploadModel = new MAUploadModel(feed, item, feedId, "Feed", feedId);
                    }
                }
            } else {
                uploadModel = new MAUploadModel(comment, item, commentId, "Comment", feedId);
            }
            // The first attachment creates the model and queues it. Later calls take the else
            // branch and reuse this model, so the modelType chosen here holds for the rest of the
            // screen.
            MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
            // File uploads are not mirrored into any feed or comment attachment list.
            if (uploadModel.modelType.equals("File")) {
                return;
            }
            Attachment attachmemt = item.attachmemt;
            boolean isAttachmentAlreadyAdded = false;
            if (uploadModel.modelType.equals("Feed") ||
                    uploadModel.modelType.equals("Story") || uploadModel.modelType.equals("ContentPost")) {
                if (feed != null) {
                    for (Attachment attachment : feed.attachments) {
                        // An attachment with the same id is merged into the existing entry instead
                        // of being added twice.
                        if (attachment.id.equals(attachmemt.id)) {
                            attachment.merge(attachmemt);
                            isAttachmentAlreadyAdded = true;
                            break;
                        }
                    }

                    if (isAttachmentAlreadyAdded) {
                        return;
                    }
                    feed.attachments.add(attachmemt);
                } else {
                    return;
                }
            } else if (uploadModel.modelType.equals("Comment")) {
                if (comment == null) {
                    return;
                }
                comment.attachments.add(attachmemt);
            } else {
                return;
            }
        } else {
            uploadModel.updateModelAttachmentList(item);
            // A model that is already queued is reprocessed only while its status is 0; otherwise
            // the new item just joins its attachment list.
            if (uploadModel.status == 0) {
                MAUploadModelQManager.getInstance().processPickedModel(uploadModel);
            }
            if (uploadModel.modelType.equals("File")) {
                return;
            }
            Attachment attachmemt = item.attachmemt;
            boolean isAttachmentAlreadyAdded = false;
            // On a reused model only Feed and ContentPost update the feed list. Story and File
            // leave both lists unchanged, and a Comment model appends without an id check.
            if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("ContentPost")) {
                for (Attachment attachment : feed.attachments) {
                    if (attachment.id.equals(attachmemt.id)) {
                        attachment.merge(attachmemt);
                        isAttachmentAlreadyAdded = true;
                        break;
                    }
                }

                if (isAttachmentAlreadyAdded) {
                    return;
                }
                feed.attachments.add(attachmemt);
            } else if (uploadModel.modelType.equals("Comment")) {
                comment.attachments.add(attachmemt);
            } else {
                return;
            }
        }
    }

    private void selectTeamTab() {
        // The team flags are set before updateActionButton so the button reflects the team share
        // state.
        isHeaderTeamSelected = true;
        isTeamShare = true;
        updateActionButton();
        if(recipientInput != null){
            recipientInput.setHint(R.string.mangoprojects_display_name);
        }

        TextView teamBtn = findViewById(R.id.select_team_btn);
        teamBtn.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.team_selector_bg_selected));
        // The selector drawables are expected to be LayerDrawables with layer1 and layer2 ids.
        // Each layer is tinted separately, so the team button gets the selected colour on both
        // layers.
        Drawable layer1TeamSelected = ((LayerDrawable) teamBtn.getBackground()).findDrawableByLayerId(R.id.layer1);
        layer1TeamSelected.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);

        Drawable layer2TeamSelected = ((LayerDrawable) teamBtn.getBackground()).findDrawableByLayerId(R.id.layer2);
        layer2TeamSelected.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);

        teamBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.ack_done_color));


        TextView peopleBtn = findViewById(R.id.select_people_btn);
        peopleBtn.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.people_selector_bg_unselected));

        Drawable layer1PeopleUnselected = ((LayerDrawable) peopleBtn.getBackground()).findDrawableByLayerId(R.id.layer1);
        layer1PeopleUnselected.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);

        Drawable layer2PeopleUnselected = ((LayerDrawable) peopleBtn.getBackground()).findDrawableByLayerId(R.id.layer2);
        layer2PeopleUnselected.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_unselected), PorterDuff.Mode.SRC_IN);

        peopleBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected));

        // These text colour overrides run in order, so the Leap, Colgate and white-tab flags win
        // over the Alteon colour when both apply.
        if (getResources().getBoolean(R.bool.isAlteon)){
            peopleBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.home_text_color));
        }

        if (getResources().getBoolean(R.bool.isLeapApp) || getResources().getBoolean(R.bool.isColgateApp) || getResources().getBoolean(R.bool.showComposeTabSelectionWhite)){
            peopleBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.ack_done_color));
        }

        // Selecting teams reveals the chip group and the divider under the recipient field.
        findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
        View toLayoutDivider = findViewById(R.id.to_layout_divider);
        toLayoutDivider.setVisibility(View.VISIBLE);

    }



    private void validateAndPublish() {
        String composeTxt = getComposeText();
        //To identify that message contains Rich Text or Plain Text based on it content type will change
        String contentType = "PLAIN";
        // The content type follows the editor mode, not the text itself, and is stored on the feed
        // before any early return.
        if (messageInput.isRichTextEnabled()) {
            contentType = "RICH";
        }
        feed.msgContentType = contentType;
        // archive date must come after the schedule date
        if (isSchedule && scheduleDateObj != null && archiveDateObj != null && formatDate(archiveDateObj).compareToIgnoreCase(formatDate(scheduleDateObj)) <= 0) {
            MAToast.makeText(activityRef.get(), R.string.str_achive_date_schedule_error, Toast.LENGTH_LONG);
            return;
        }
        Fragment blogFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
        if (blogFragment != null && (blogFragment instanceof BlogSettingFragment)) {

            // A featured image picked in the blog settings but not yet uploaded counts as set,
            // using its temporary file path.
            if (featuredImageUrl == null && ((BlogSettingFragment) blogFragment).getTempFilePath() != null && !((BlogSettingFragment) blogFragment).getTempFilePath().isEmpty())
                featuredImageUrl = ((BlogSettingFragment) blogFragment).getTempFilePath();
            // The featured-image prompt appears only when every condition holds. isDraftDiscarded
            // and isCampaignListReady are Boolean objects unboxed here, so both must be set before
            // publishing with the blog settings fragment present.
            if ((!deliveryModeChanged || !isFeatureImageRequired) && !isDirty2 && Utility.isServerVersion15_1(activityRef.get()) && featuredImageUrl == null && (colorStyleSpec == null || colorStyleSpec.isEmpty()) && !isDraftDiscarded && !isCampaignListReady) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityRef.get());
                alertDialogBuilder.setTitle(getString(R.string.str_featured_image_title));
                // The negative button depends on the path. A delivery mode change uses
                // DialogChoiceListener, a non-mention post submits directly, and a mention uses
                // DialogActionHandler.
                if (deliveryModeChanged) {
                    alertDialogBuilder.setMessage(String.format(getString(R.string.str_post_feature_image_request), getString(R.string.str_publish).toLowerCase(), getString(R.string.str_send_alert_now)));
                    alertDialogBuilder.setNegativeButton(getString(R.string.str_send_alert_now), new DialogChoiceListener(ShareScreen.this, composeTxt, 1));
                } else {
                    if (!isMention) {
                        alertDialogBuilder.setMessage(String.format(getString(R.string.str_post_feature_image_request), getString(R.string.str_schedule).toLowerCase(), getString(R.string.str_schedule_feature_post)));
                        alertDialogBuilder.setNegativeButton(getString(R.string.str_schedule_feature_post), (dialog, which) -> {
                            submitShare(composeTxt);
                            dialog.dismiss();
                        });
                    } else {
                        alertDialogBuilder.setMessage(String.format(getString(R.string.str_post_feature_image_request), getString(R.string.str_publish).toLowerCase(), getString(R.string.str_publish_now)));
                        alertDialogBuilder.setNegativeButton(getString(R.string.str_publish_now), new DialogActionHandler(ShareScreen.this, composeTxt, 1));
                    }
                }

                // The positive button goes back to the blog settings fragment to choose an image
                // instead of publishing.
                alertDialogBuilder.setPositiveButton(getString(R.string.str_set_feature_image), new ShareDialogClickListener(ShareScreen.this, blogFragment));
                AlertDialog alertDialog = alertDialogBuilder.create();
                UiUtility.showThemeAlertDialog(alertDialog, activityRef.get(), getString(R.string.str_featured_image_title));
            } else {
                submitShare(composeTxt);
            }
        } else {
            submitShare(composeTxt);
        }
    }

    private void addAttachments(Collection<? extends CustomGalleryItem> collection) {
        // A null or empty collection leaves the upload model and all lists untouched.
        if (collection == null || !(collection.size() > 0)) {
            return;
        }
        if (uploadModel == null) {
            if (shareType != 207 && shareType != 224 && shareType != 229) {
                if (shareType == 230) {
                    uploadModel = new MAUploadModel(null, collection, "", "File", "");
                } else {
                    if (isShareStory) {
                        uploadModel = new MAUploadModel(feed, collection, feedId, "Story", feedId);
                    } else if (fromTemplateAttachment || templatename != null) {
                        uploadModel = new MAUploadModel(feed, collection, feedId, "ContentPost", feedId);
                    } else {
                        uploadModel = new MAUploadModel(feed, collection, feedId, "Feed", feedId);
                    }
                }
            } else {
                uploadModel = new MAUploadModel(comment, collection, commentId, "Comment", feedId);
            }
            MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
            // A newly created model replaces the whole list: existing feed or comment attachments
            // are cleared before the collection is added. A "File" model touches neither list.
            if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("Story") || uploadModel.modelType.equals("ContentPost")) {
                feed.attachments.clear();
            } else if (uploadModel.modelType.equals("Comment")) {
                comment.attachments.clear();
            }
            for (CustomGalleryItem item : collection) {
                Attachment attachmemt = item.attachmemt;
                if (attachmemt != null) {
                    // Attachments with status 2 are reset to -1 before being listed; any other
                    // status is kept as it is.
                    if(attachmemt.status == 2){
                        attachmemt.status = -1;
                    }else{
                        attachmemt.status = attachmemt.status;
                    }

                    if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("Story") || uploadModel.modelType.equals("ContentPost")) {
                        feed.attachments.add(attachmemt);
                    } else if (uploadModel.modelType.equals("Comment")) {
                        comment.attachments.add(attachmemt);
                    } else {
                        continue;
                    }
                }
            }
        } else {
            uploadModel.updateModelAttachmentList(collection);
            if (uploadModel.status == 0) {
                MAUploadModelQManager.getInstance().processPickedModel(uploadModel);
            }
            if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("ContentPost")) {
                // When the feed has no attachments yet, the list is rebuilt straight from the
                // collection, and the status 2 to -1 reset is not applied on this path.
                if (feed.attachments == null || !(feed.attachments.size() > 0)) {
                    feed.attachments = new ArrayList<>();
                    for (CustomGalleryItem item : collection) {
                        Attachment attachmemt = item.attachmemt;
                        attachmemt.status = attachmemt.status;
                        feed.attachments.add(attachmemt);
                    }
                    return;
                }
                ArrayList<Attachment> tempList = new ArrayList<>(feed.attachments);
                ArrayList<Attachment> newTempList = new ArrayList<>(tempList);
                Log.d("ShareScreen", "createNewUploadModel:: before newTempFeed.attachments.size(): " + feed.attachments.size());
                //we need to ignore existed attachment in new Feed object
                for (CustomGalleryItem item : collection) {
                    boolean present = false;
                    for (int i = 0; i < newTempList.size(); i++) {
                        if (newTempList.get(i).url.equals(item.attachmemt.url)) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        Attachment attachmemt = item.attachmemt;
                        if(attachmemt.status == 2){
                            attachmemt.status = -1;
                        }else{
                            attachmemt.status = attachmemt.status;
                        }
                        Log.d("ShareScreen", "createNewUploadModel:: add attachment to feed because not present");
                        feed.attachments.add(attachmemt);
                    } else
                        Log.d("ShareScreen", "createNewUploadModel:: don't add attachment to feed because already present");
                }
                Log.d("ShareScreen", "createNewUploadModel:: after newTempFeed.attachments.size(): " + feed.attachments.size());
                newTempList.clear();
            } else if (uploadModel.modelType.equals("Comment")) {
                if (comment.attachments == null || !(comment.attachments.size() > 0)) {
                    for (CustomGalleryItem item : collection) {
                        Attachment attachmemt = item.attachmemt;
                        if(attachmemt.status == 2){
                            attachmemt.status = -1;
                        }else{
                            attachmemt.status = attachmemt.status;
                        }
                        comment.attachments.add(attachmemt);
                    }
                    return;
                }
                ArrayList<Attachment> tempList = new ArrayList<>(comment.attachments);
                ArrayList<Attachment> newTempList = new ArrayList<>(tempList);
                Log.d("ShareScreen", "createNewUploadModel:: before newTempFeed.attachments.size(): " + comment.attachments.size());
                //we need to ignore existed attachment in new Feed object
                for (CustomGalleryItem item : collection) {
                    boolean present = false;
                    for (int i = 0; i < newTempList.size(); i++) {
                        if (newTempList.get(i).url.equals(item.attachmemt.url)) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        Attachment attachmemt = item.attachmemt;
                        if(attachmemt.status == 2){
                            attachmemt.status = -1;
                        }else{
                            attachmemt.status = attachmemt.status;
                        }
                        Log.d("ShareScreen", "createNewUploadModel:: add attachment to feed because not present");
                        comment.attachments.add(attachmemt);
                    } else
                        Log.d("ShareScreen", "createNewUploadModel:: don't add attachment to feed because already present");
                }
                Log.d("ShareScreen", "createNewUploadModel:: after newTempFeed.attachments.size(): " + comment.attachments.size());
                newTempList.clear();
            }
        }
    }

    private void openAttachment(Attachment attachment) {
        boolean isVideo = FileUtility.isVideoAttachment(attachment);
        // Images need both a preview URL and an image file extension. Any other attachment falls
        // through to the return and opens nothing.
        boolean isImage = attachment.previewURL != null && FileUtility.isImageExtension(attachment.name);
        Intent intent;
        // Videos, streamable files and audio all open in StreamingView, with audio marked by the
        // isAudio extra.
        if (isVideo || Utility.canStreamVideo(attachment) || FileUtility.isAudio(attachment.name)) {
            intent = new Intent(getApplicationContext(), StreamingView.class);
            // The mobile video URL is preferred, with the plain url as the fallback.
            String url = attachment.videoURLMobile != null ? attachment.videoURLMobile : attachment.url;
            intent.putExtra("url", url);
            intent.putExtra("streamingUrl", attachment.mobileStreamingUrl);
            intent.putExtra("videoURL", attachment.videoURL);
            intent.putExtra("content_type", attachment.contentType);
            intent.putExtra("file_name", attachment.name);
            if (FileUtility.isAudio(attachment.name)) {
                intent.putExtra("isAudio", true);
            }
        } else if (isImage) {
            intent = new Intent(getApplicationContext(), ImagePageViewerActivity.class);
            intent.putExtra("name", attachment.name);
            intent.putExtra("image_url", attachment.previewURL);
            intent.putExtra("fromChat", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else
            return;

        // The flag is set before startActivity so the screen knows the user left for a viewer it
        // started.
        isActivityPerformed=true;
        startActivity(intent);

    }

    private void initComposeViews() {
        ((EditText) findViewById(R.id.compose_title)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty title clears hasTitle, so the action button state follows every edit.
                hasTitle = !s.toString().isEmpty();
                updateActionButton();
            }
        });

        ((EditText) findViewById(R.id.compose_msg)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasMessage = !s.toString().isEmpty();
                updateActionButton();
                if (findViewById(R.id.remainChar).getVisibility() == View.VISIBLE)
                    ((TextView) findViewById(R.id.remainChar)).setText(String.format(getString(R.string.str_char_left), String.valueOf(280 - s.length())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        updateActionButton();
        // The watcher above is already registered, so clearing the message here also resets
        // hasMessage and refreshes the action button. Drafts, edits, dirty state, polls, ideas,
        // idea campaigns and wiki creation keep their prefilled text. postType must be non-null.
        if (!isDraft && !isDirty2 && !isEditMode3 && !postType.equals(getString(R.string.str_create_a_poll)) &&
                !postType.equals(getString(R.string.post_an_idea)) && !postType.equals(getString(R.string.start_an_idea_compaign))
                && !(isWikiMode && postType.equals(getString(R.string.create_a_wiki)))) {
            ((EditText) findViewById(R.id.compose_msg)).setText("");
        }

    }

}
