package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.ShareUser;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

    NoteModel noteModel;
    WeakReference<ShareScreen> activityRef;
    Project project;
    private Dialog attachmentDialog;
    private RelativeLayout ccContainer;
    private String postId;
    private AwardSubCategoryModel awardSubCategory;
    private String teamId;
    private String awardCategoryId;
    AlertPostTemplate postTemplate;
    MentionMultiAutoCompleteTextView messageInput;
    private ImageView attachmentIcon;
    private MediaPlayer mediaPlayer;
    private Dialog currentDialog;
    private boolean isAnonymous;
    private boolean isLinkPreviewShown;
    private boolean isEditMode;
    TextView currentTimeText;
    TextView headerTitle;
    private boolean isDirectMessage;
    private AlertDialog alertDialog;
    private AutoCompleteTextView recipientInput;
    AlertDialog confirmDialog;
    String postType;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    private boolean allowGuestPost = false;
    private boolean isCcEnabled;
    private boolean isColleague;
    private boolean isAwardSelected;
    boolean isDirty2;
    String featuredImageUrl;
    private final Handler uiHandler;
    private boolean isCoworkerSelected;
    boolean isDirty;
    TextView charCountView;
    ImageView leftIcon;
    ImageView rightIcon;
    SeekBar seekBar;
    String fileSize;
    String draftHint;
    Boolean hasPendingChanges;
    private Runnable playbackRunnable;
    private final Vector<EngageUser> selectedUsers2;
    boolean isTeamShare;
    private String draftSubject;
    private String secondaryApproverId;
    private String coreValueIds;
    private String ccList;
    ArrayList<String> selectedProjectIds;
    private int approvalLevel;

    /**
     * The collaborator avatars are rebuilt from scratch each time, and the note progress bar is
     * hidden.
     */
    private void updateShareWithNotes() {

        FlowLayout rootView = findViewById(R.id.shareWithNote);
        rootView.removeAllViews();

        findViewById(R.id.progressBarNote).setVisibility(View.GONE);

        ArrayList<String> shareNoteIds = new ArrayList<>();

        for (ShareUser user : noteModel.getCollaborator()) {

            SimpleDraweeView draweeView = (SimpleDraweeView) LayoutInflater.from(activityRef.get()).inflate(R.layout.note_share_ppl_layout, rootView, false);

            if (user != null) {

                draweeView.setVisibility(View.VISIBLE);

                // Photo shape 2 means avatars are drawn as circles.
                if (Utility.getPhotoShape(activityRef.get()) == 2) {
                    RoundingParams roundingParams = draweeView.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        draweeView.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

                draweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activityRef.get(), user.getName()));

                Uri uri = Uri.EMPTY;
                String photo = user.getPhoto();
                // Spaces in the photo URL are encoded as %20. A default or null photo leaves
                // Uri.EMPTY, so the name-based placeholder shows.
                if (!Utility.isDefaultPhoto(user.getPhoto()) && photo != null) {
                    uri = Uri.parse(photo.replaceAll(" ", "%20"));
                }
                draweeView.setImageURI(uri);
            }
            rootView.addView(draweeView);

            shareNoteIds.add(user.getId());
        }

        addNoteShareIcon();

        // The recipient adapter must be a TeamPeopleSelector. Collaborator ids are added to its
        // selection so they count as recipients.
        TeamPeopleSelector teamPeopleSelector = ((TeamPeopleSelector) recipientInput.getAdapter());

        teamPeopleSelector.getSelectedUsersIds().addAll(shareNoteIds);
    }

    /**
     * This opens the project picker, the same action as onAttachClick.
     */
    public static void onAttachMenuClick(ShareScreen screen, View v) {
        screen.openProjectPicker();

    }

    public static void showAttachmentFooterDialog(ShareScreen screen, View v) {
        Utility.hideKeyboard(screen.activityRef.get());
        AlertDialog.Builder dialog = new AlertDialog.Builder(screen.activityRef.get());
        dialog.setTitle("");
        View dialogView = screen.activityRef.get().getLayoutInflater().inflate(R.layout.dialog_share_screen_footer, null);
        dialogView.findViewById(R.id.camera_dialog_btn).setOnClickListener(screen.activityRef.get());
        dialogView.findViewById(R.id.attach_file_dialog_btn).setOnClickListener(screen.activityRef.get());
        dialogView.findViewById(R.id.attach_gif_dialog_btn).setOnClickListener(screen.activityRef.get());
        dialogView.findViewById(R.id.record_audio_dialog_btn).setOnClickListener(screen.activityRef.get());
        dialogView.findViewById(R.id.gallery_dialog_btn).setOnClickListener(screen.activityRef.get());

        dialogView.findViewById(R.id.hashtag_dialog_btn).setOnClickListener(screen.activityRef.get());

        View gifOption = dialogView.findViewById(R.id.attach_gif_dialog_btn);


        // The GIF option is hidden only when the post type is set and is none of update, question,
        // story collection or direct message, and the input tag is set and is none of comment,
        // reply or respond. A null type or null tag keeps it visible.
        if (screen.postType != null && !screen.postType.equals(screen.getString(R.string.share_an_update)) && !screen.postType.equals(screen.getString(R.string.str_ask_a_question))
                && !screen.postType.equals("STORY_COLLECTION_REQUEST") && !screen.postType.equals(screen.getString(R.string.send_direct_messages))
                && screen.messageInput.getTag() != null && (int) screen.messageInput.getTag() != R.string.post_feed_comment && (int) screen.messageInput.getTag() != R.string.reply && (int) screen.messageInput.getTag() != R.string.str_respond) {
            gifOption.setVisibility(View.GONE);
        }

        // The global GIF switch overrides the check above.
        if (!Engage.isGIFEnabled) {
            gifOption.setVisibility(View.GONE);
        }
        View hashtagOption = dialogView.findViewById(R.id.hashtag_dialog_btn);
        TextView hashtagCountView = dialogView.findViewById(R.id.hashCount);

        // The hashtag option always stays hidden here, even though it has a listener.
        hashtagOption.setVisibility(View.GONE);

        dialog.setView(dialogView);

        screen.alertDialog = dialog.create();
        screen.alertDialog.show();
        // A transparent window background lets the dialog layout draw its own background.
        screen.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    public static void onGifPreviewClick(ShareScreen screen, CustomGalleryItem customGalleryItem, View v) {
        Utility.openGIFView(screen.activityRef.get(), customGalleryItem.sdcardPath);
    }

    private void updateThumbnailPath() {


        // Attachments and GIFs supply the featured image only for photo and video templates. Other
        // templates use the template image, or null when it is empty.
        if ((postTemplate.getName().equalsIgnoreCase(getString(R.string.add_photo)) || postTemplate.getName().equalsIgnoreCase(getString(R.string.video))) && (!attachmentItems2.isEmpty() || !gifItems.isEmpty())) {
            // draftHint holds the id of the attachment that last produced the thumbnail. The
            // thumbnail is rebuilt only when the first attachment changes.
            if (!attachmentItems2.isEmpty() && (draftHint == null || !draftHint.equalsIgnoreCase(attachmentItems2.get(0).id))) {

                CustomGalleryItem item = attachmentItems2.get(0);

                if (item.mimeType.startsWith("video")) {
                    // A video thumbnail is generated from the local file at mini size and
                    // converted to a URI string.
                    featuredImageUrl = String.valueOf(bitmapToUriConverter(ThumbnailUtils.createVideoThumbnail(attachmentItems2.get(0).sdcardPath, MediaStore.Images.Thumbnails.MINI_KIND)));
                    draftHint = attachmentItems2.get(0).id;
                    Log.v("video thumbnail: ", featuredImageUrl);
                } else if (featuredImageUrl == null || !featuredImageUrl.endsWith(".gif") || gifItems.isEmpty()) {
                    featuredImageUrl = item.attachmemt.previewURL;
                    fileSize = item.fileSize;
                    draftHint = item.id;
                } else  {
                    featuredImageUrl = gifItems.get(0).sdcardPath;
                }
            } else if (!gifItems.isEmpty() && (draftHint == null || !draftHint.equalsIgnoreCase(gifItems.get(0).id))) {
                featuredImageUrl = gifItems.get(0).sdcardPath;
            }
        } else if (!postTemplate.getImageurl().isEmpty()) {
            featuredImageUrl = postTemplate.getImageurl();
        } else {
            featuredImageUrl = null;
        }
    }


    /**
     * Removing an attachment requires mounted external storage. Otherwise the dialog stays open
     * and a toast is shown.
     */
    public static void onGalleryItemClick(ShareScreen screen, CustomGalleryItem item, View view) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
            screen.attachmentDialog.dismiss();
            screen.removeAttachment(item);
        } else {
            MAToast.makeText(screen.activityRef.get(), screen.getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    public static void onAudioPlayClick(ShareScreen screen, TextView audioPlayBtn, ImageView leftIcon, ImageView rightIcon, SeekBar seekBar, TextView currentText, TextView headerTitle, View v) {
        // The play button's tag is the index of its row in attachmentItems2, and that row supplies
        // the audio item.
        CustomGalleryItem item = screen.attachmentItems2.get((int) audioPlayBtn.getTag());
        // A remote item (an https path) is opened as an attachment instead of being played here,
        // but only when isDirty2 is set.
        if (screen.isDirty2 && item.sdcardPath.startsWith("https")) {
            screen.openAttachment(item.attachmemt);
            return;
        }
        // On the first tap (no current button) or a tap on the same row, the views of this row
        // become the current playback views and the player keeps its source.
        if (screen.charCountView == null || v.getTag() == screen.charCountView.getTag()) {
            screen.charCountView = audioPlayBtn;
            screen.leftIcon = leftIcon;
            screen.rightIcon = rightIcon;
            screen.seekBar = seekBar;
            screen.currentTimeText = currentText;
            screen.headerTitle = headerTitle;
        } else {
            // A different row was tapped. The player is stopped and reset so that a new data
            // source can be set below.
            screen.mediaPlayer.stop();
            screen.mediaPlayer.reset();
            // Every other row goes back to zero progress, the default start time and a play icon.
            // Rows are looked up by their index used as a view id.
            for (int i = 0; i < screen.attachmentItems2.size(); i++) {
                if ((int) v.getTag() != i) {
                    View view = screen.findViewById(i);
                    ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(0);
                    ((TextView) view.findViewById(R.id.start_duration_txt)).setText(screen.getString(R.string.str_default_time));
                    ((TextView) view.findViewById(R.id.total_duration_txt)).setText("- " + screen.attachmentItems2.get(i).duration);
                    ((TextView) view.findViewById(R.id.img_play)).setText(screen.getString(R.string.fas_fa_play));
                } else {
                    screen.charCountView = audioPlayBtn;
                    screen.leftIcon = leftIcon;
                    screen.rightIcon = rightIcon;
                    screen.seekBar = seekBar;
                    screen.currentTimeText = currentText;
                    screen.headerTitle = headerTitle;
                    // This marks that a new source must be loaded. It is set only when switching
                    // to a different row.
                    screen.isCoworkerSelected = true;
                }
            }
        }
        // If the flag is set, the selected track is loaded and started. Otherwise playback of the
        // current source is paused or resumed.
        if (screen.isCoworkerSelected) {
            try {
                String path = screen.attachmentItems2.get(Utility.getViewTag(v)).sdcardPath;
                if (path != null) {
                    // The path is treated as a local file, so it is prefixed with the file scheme.
                    screen.mediaPlayer.setDataSource(screen.getApplicationContext(), Uri.parse("file://" + path));
                    screen.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(screen));
                    screen.mediaPlayer.prepare();
                    screen.mediaPlayer.start();
                    screen.charCountView.setText(screen.getString(R.string.fas_fa_pause));
                    // The playback runnable first runs 100 ms after start and refreshes the
                    // progress views.
                    screen.uiHandler.postDelayed(screen.playbackRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared so that the next tap on the same row only toggles pause and
            // resume.
            screen.isCoworkerSelected = false;
        } else {
            if (screen.mediaPlayer.isPlaying()) {
                screen.mediaPlayer.pause();
                screen.charCountView.setText(screen.getString(R.string.fas_fa_play));
                screen.uiHandler.removeCallbacksAndMessages(screen.playbackRunnable);
            } else {
                screen.mediaPlayer.start();
                screen.uiHandler.postDelayed(screen.playbackRunnable, 100);
                screen.charCountView.setText(screen.getString(R.string.fas_fa_pause));
            }
        }
    }

    public static void onAttachClick(ShareScreen screen, View v) {
        screen.openProjectPicker();
    }

    /**
     * The CC button is swapped for the CC container, and the team selector is bound to the CC
     * input and chip group.
     */
    public static void onCcButtonClick(ShareScreen screen, View v) {
        screen.findViewById(R.id.cc_btn).setVisibility(View.GONE);
        screen.ccContainer.setVisibility(View.VISIBLE);
        screen.ccContainer.setOnClickListener(null);
        ((TextView) screen.findViewById(R.id.cc_plus_icon)).setText(R.string.fal_fa_users_medical);
        screen.findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);
        screen.setupTeamSelector(((AutoCompleteTextView) screen.findViewById(R.id.ccAutoCompleteTextView)), ((ChipGroup) screen.findViewById(R.id.cc_title_chips)));
    }

    /**
     * The result returns with request code 203. The currently selected user ids are passed in so
     * they show as already chosen.
     */
    public static void onAddCoworkerClick(ShareScreen screen, View v) {
        screen.isActivityPerformed = true;
        Intent intent = new Intent(screen.getApplicationContext(), AddCoworkerScreen.class);
        intent.putExtra("action", 1);
        intent.putExtra("list_type", 0);
        intent.putExtra("canServerSearch", true);
        intent.putStringArrayListExtra("colleague_id_list", screen.getSelectedUserIds());
        intent.putExtra("isDirectMessage", true);
        intent.putExtra("allowSpace", true);
        intent.putExtra("fromAward", true);
        intent.putExtra("fromTask", true);
        screen.startActivityForResult(intent, 203);
        // Choosing coworkers clears any team or project selection and resets the notify switch
        // label.
        screen.isTeamShare = false;
        screen.project = null;
        screen.selectedProjectIds.clear();
        ((TextView) screen.findViewById(R.id.notify_followers_switch)).setText(screen.getString(R.string.str_notify_follower));
    }

    /**
     * This submits the share for draftId and then closes the dialog.
     */
    public static void onConfirmRemoveClick(ShareScreen screen, String draftId, DialogInterface dialog, int which) {
        screen.submitShare(draftId);
        dialog.dismiss();
    }

    public static void onSkipClick(ShareScreen screen, View v) {
        screen.openAudioRecorder();
        screen.confirmDialog.dismiss();
    }

    public static void onAcceptClick(ShareScreen screen, View v) {
        screen.openCamera();
        screen.confirmDialog.dismiss();
    }

    public static void sendApprovalRequest(ShareScreen screen, Dialog dialog, View view) {
        dialog.dismiss();
        // The progress dialog is shown before the network check.
        ProgressDialogHandler.show(screen.activityRef.get(), screen.getString(R.string.processing_str), true, false, "2");
        if (Utility.isNetworkAvailable(screen.activityRef.get())) {
            // For a team share the subject fills the first text slot, and the secondary approver
            // is sent only when guest posts are allowed and approval level is 2. Otherwise the
            // subject fills the second slot.
            RequestUtility.sendApprovalRequestToManager(screen.activityRef.get(),screen. isTeamShare, screen.awardSubCategory.id, screen.isTeamShare ? screen.draftSubject : "",
                    screen. isTeamShare ? (screen.allowGuestPost && screen.approvalLevel == 2) ? screen.secondaryApproverId : "" : screen.draftSubject,
                    screen.messageInput.getText().toString().trim(), screen.awardCategoryId, screen.coreValueIds, String.valueOf(screen.ccList), screen.awardSubCategory.rewardPoints);
        }
    }

    public static void onAttachmentClick(ShareScreen screen, CustomGalleryItem item, View v) {
        // An https path is opened as a remote attachment. A local file is opened by its extension
        // and requires mounted storage.
        if (item.sdcardPath.startsWith("https")) {
            screen.openAttachment(item.attachmemt);
        } else {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                String fileExt = FileUtility.getExtentionOfFile(item.sdcardPath);
                FileUtility.openAttachmentWithFileFormat(item.sdcardPath, fileExt, screen.activityRef.get(), 0, screen.mHandler, null);
            } else {
                MAToast.makeText(screen.activityRef.get(), screen.getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                // With storage unmounted, the attachment dialog is left open.
                return;
            }
        }
        screen.attachmentDialog.dismiss();
    }

}
