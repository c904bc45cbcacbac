package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.FeedActions;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MUser;

/**
 * Preview rows are inflated with a null parent, which is what the InflateParams lint warning
 * flags.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
    WeakReference<ShareScreen> activityRef;
    ArrayList<EngageUser> selectedUsers;
    MentionMultiAutoCompleteTextView messageInput;
    Feed currentFeed;
    private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    private String message;
    private boolean isDirty;
    boolean isDirty2;
    boolean hasMessage;
    boolean ccEnabled;

    public String templatename;
    private boolean hasPendingChanges;
    public boolean fromTemplateAttachment;
    Boolean hasUnsavedChanges;
    TextView headerTitle;

    TextView currentTimeText;
    private MediaPlayer mediaPlayer;
    ImageView leftIcon;
    SeekBar seekBar;
    TextView charCountView;
    private boolean isCoworkerSelected;
    String fileSize;
    private boolean hasStatusUpdate;
    private boolean attachmentsVisible;
    private String docFolderPath = "";

    private int maxAttachmentCount;

    private boolean isEditMode2;

    /**
     * Rebuilds every preview row from the two lists on each call, after clearing the container.
     * Call it after any change to attachmentItems2 or gifItems so rows and index tags stay in
     * step.
     */
    private void refreshAttachmentViews() {
        ((ScrollView) findViewById(R.ViewIds.horizontal_scrollview)).isSmoothScrollingEnabled();
        LinearLayout containerLayout = (LinearLayout) findViewById(R.ViewIds.container_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerLayout.removeAllViews();
        // In template mode the attachment area stays visible even when both lists are empty.
        if(attachmentItems2.isEmpty() && gifItems.isEmpty() && !fromTemplateAttachment && templatename==null){
            findViewById(R.ViewIds.share_attachment_item).setVisibility(View.GONE);
        }else{
            findViewById(R.ViewIds.share_attachment_item).setVisibility(View.VISIBLE);
        }
        Log.d("ShareScreen", "horizontalGalleryList size: " + attachmentItems2.size());
        // Sizes are converted from dp once per refresh. activityRef must still hold the activity
        // while this runs.
        final int sizeIcon = UiUtility.dpToPx(activityRef.get(), 50);
        final int sizeProgress = UiUtility.dpToPx(activityRef.get(), 60);
        final int padding10 = UiUtility.dpToPx(activityRef.get(), 10);
        final int radius5 = UiUtility.dpToPx(activityRef.get(), 5);
        final int height320 = UiUtility.dpToPx(activityRef.get(), 320);

        // Only cleared here; nothing in this method sets it back to true.
        if(gifItems.isEmpty() && attachmentItems2.isEmpty()){
            attachmentsVisible = false;
        }
        for (int i = 0; i < attachmentItems2.size(); i++) {

            View view;
            //audio document
            if(attachmentItems2.get(i).mimeType.startsWith("audio") || (fromTemplateAttachment && templatename.equalsIgnoreCase("audio"))) {
                view = inflater.inflate(R.layout.audio_preview_common_layout, null);

                final CardView cardView=new CardView(this);
                cardView.setRadius(6);
                cardView.setCardElevation(4.0f);
                cardView.setUseCompatPadding(true);
                LinearLayout.LayoutParams cardViewLayparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cardViewLayparam.setMargins(20, 0,20,0);
                cardView.setLayoutParams(cardViewLayparam);
                cardView.addView(view);
                containerLayout.addView(cardView);

                final TextView startDurationTxt = view.findViewById(R.ViewIds.start_duration_txt);
                final TextView totalDurationTxt = view.findViewById(R.ViewIds.total_duration_txt);
                final ImageView backward = view.findViewById(R.ViewIds.backward);
                final ImageView forward = view.findViewById(R.ViewIds.forward);
                final TextView imgPlay= view.findViewById(R.ViewIds.img_play);
                final SeekBar seekBar = view.findViewById(R.ViewIds.seekBar);

                // A duration of "0" is shown as the default time text instead.
                totalDurationTxt.setText("- " + (attachmentItems2.get(i).duration.equalsIgnoreCase("0") ? getString(R.string.str_default_time) : attachmentItems2.get(i).duration));

                final TextView deleteSelected = (TextAwesome) view.findViewById(R.ViewIds.deleteSelected);
                final ImageView statusView = (ImageView) view.findViewById(R.ViewIds.att_status);

                deleteSelected.setVisibility(View.VISIBLE);
                // The item index is the tag on every control of the card. This lets the activity's
                // shared click handler find which item was touched.
                deleteSelected.setTag(i);
                deleteSelected.setOnClickListener(this);

                // A new player is made for each audio card but stored in the one field. After the
                // loop the field holds the player of the last audio card, and the listeners below
                // read the field, not a per-card player.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                imgPlay.setTag(i);
                backward.setTag(i);
                forward.setTag(i);
                seekBar.setTag(i);
                totalDurationTxt.setTag(i);
                view.setId(i);



                imgPlay.setOnClickListener(new AudioPlayClickListener(this, imgPlay, forward, backward, seekBar, startDurationTxt, totalDurationTxt));

                // On completion this resets the controls held in the activity fields (seekBar,
                // charCountView, currentTimeText, headerTitle), not the widgets of this card.
                // headerTitle's tag must hold the Integer index of the item whose duration is
                // shown again.
                mediaPlayer.setOnCompletionListener(mp -> {

                    if (charCountView != null) {
                        mediaPlayer.reset();
                        ShareScreen.this.seekBar.setProgress(0);
                        charCountView.setText(getString(R.string.fas_fa_play));
                        currentTimeText.setText(getString(R.string.str_default_time));
                        headerTitle.setText("- " + attachmentItems2.get((Integer) headerTitle.getTag()).duration);
                        isCoworkerSelected = true;
                    }
                });

                backward.setOnClickListener(new ShareScreenClickListener(this, 0));
                forward.setOnClickListener(new ShareScreenClickListener2(this, 1));

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Seeks only for the card whose tag matches the active seekBar field, or
                        // when no field is set yet. It also seeks only for user drags (b), so
                        // progress set from code does not seek the player again.
                        if (ShareScreen.this.seekBar == null || seekBar.getTag() == ShareScreen.this.seekBar.getTag()) {
                            if (mediaPlayer != null) {
                                if (b) {
                                    mediaPlayer.seekTo(i);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                Attachment attachment = attachmentItems2.get(i).attachmemt;
                // Statuses 2 and 3 show the tappable status icon. Any status other than 1, 2 or 3
                // counts as still transferring: its progress row is tagged with viewId and handed
                // to the queue manager to update. A null attachment shows neither.
                if (attachment != null && (attachment.status == 2 || attachment.status == 3)) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setTag(i);
                    statusView.setOnClickListener(this);
                } else {
                    statusView.setVisibility(View.GONE);
                }
                LinearLayout progress = (LinearLayout) view.findViewById(R.ViewIds.attachment_progress);
                if (attachment != null) {
                    if (!(attachment.status == 1 || attachment.status == 2 || attachment.status == 3)) {
                        progress.setTag(attachment.viewId);
                        TransactionQManager.getInstance().setProgressView(attachment, attachment.task, progress);
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        progress.setVisibility(View.GONE);
                    }

                } else {
                    progress.setVisibility(View.GONE);
                }
                if (attachment != null) {
                    // The card is tagged with customGalleryItemId so it can be found by item
                    // rather than by position.
                    cardView.setTag(attachment.customGalleryItemId);
                }
            }else{

                view = inflater.inflate(R.layout.gallery_item_share_screen, null);
                view.setPadding(15,15,15,15);
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.ViewIds.imgView);
                ImageView playImage = (ImageView) view.findViewById(R.ViewIds.play_image);
                TextView deleteSelected = (TextAwesome) view.findViewById(R.ViewIds.deleteSelected);
                TextView filename = (TextView) view.findViewById(R.ViewIds.filename);
                ImageView imgStatus = (ImageView) view.findViewById(R.ViewIds.att_status);
                View imgQueue = view.findViewById(R.ViewIds.imgQueue);

                imgQueue.setVisibility(View.GONE);

                containerLayout.addView(view);
                imageView.setTag(i);
                imageView.setOnClickListener(this);
                view.findViewById(R.ViewIds.item_info).setOnClickListener(this);
                view.findViewById(R.ViewIds.item_info).setTag(i);
                deleteSelected.setTag(i);
                deleteSelected.setOnClickListener(this);
                // A failure on one item is only printed; the loop goes on, leaving that row as far
                // as it was built.
                try {
                    String mime = attachmentItems2.get(i).mimeType;
                    if (mime != null) {
                        // Anything that is neither image nor video becomes a file card showing
                        // name and size, with rounding cleared and a 5 dp corner radius. Images
                        // and videos instead get a 320 dp full-width preview and a larger progress
                        // ring.
                        if (!mime.startsWith("video") && !mime.equalsIgnoreCase("video") &&
                                !mime.equalsIgnoreCase("image") && !mime.startsWith("image")) {
                            ((TextView) view.findViewById(R.ViewIds.file_name_attachment)).setText(attachmentItems2.get(i).fileName);
                            ((TextView) view.findViewById(R.ViewIds.file_size_attachment)).setText(FileUtility.getFileSize(attachmentItems2.get(i).fileSize));
                            view.findViewById(R.ViewIds.file_name_attachment).setVisibility(View.VISIBLE);
                            (view.findViewById(R.ViewIds.file_size_attachment)).setVisibility(View.VISIBLE);
                            ((CardView) (view.findViewById(R.ViewIds.container))).setCardBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.about_screen_bg_color));
                            ((CardView)(view.findViewById(R.ViewIds.container))).setRadius(radius5);
                            imageView.getHierarchy().setRoundingParams(null);
                            (view.findViewById(R.ViewIds.item_info)).setPadding(padding10, padding10, padding10, padding10);
                        }else{
                            RelativeLayout relativeProgress = (RelativeLayout) view.findViewById(R.ViewIds.progress_bg);
                            ProgressBar progressBar = (ProgressBar) view.findViewById(R.ViewIds.progress_bar);
                            TextView progress_bar_unit = (TextView) view.findViewById(R.ViewIds.progress_bar_unit);
                            relativeProgress.getLayoutParams().height =   sizeIcon;
                            relativeProgress.getLayoutParams().width =sizeIcon;
                            progressBar.getLayoutParams().height = sizeProgress;
                            progressBar.getLayoutParams().width = sizeProgress;
                            progress_bar_unit.setTextSize(15);
                            imageView.getLayoutParams().height = height320;
                            imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            (view.findViewById(R.ViewIds.file_name_attachment)).setVisibility(View.GONE);
                            (view.findViewById(R.ViewIds.file_size_attachment)).setVisibility(View.GONE);
                        }
                        if (mime.startsWith("video") || mime.equalsIgnoreCase("video")) {
                            playImage.setVisibility(View.VISIBLE);
                        } else {
                            playImage.setVisibility(View.GONE);
                        }
                        if (mime.startsWith("video") || mime.startsWith("image") || mime.equalsIgnoreCase("image")) {
                            filename.setVisibility(View.GONE);
                        } else {
                            filename.setVisibility(View.GONE);
                            filename.setText(attachmentItems2.get(i).fileName);
                        }
                    }
                    Attachment attachment = attachmentItems2.get(i).attachmemt;
                    if (attachment != null && (attachment.status == 2 || attachment.status == 3)) {
                        imgStatus.setVisibility(View.VISIBLE);
                        imgStatus.setTag(i);
                        imgStatus.setOnClickListener(this);
                    } else {
                        imgStatus.setVisibility(View.GONE);
                    }
                    LinearLayout progress = (LinearLayout) view.findViewById(R.ViewIds.attachment_progress);
                    if (attachment != null) {
                        if (!(attachment.status == 1 || attachment.status == 2 || attachment.status == 3)) {
                            progress.setTag(attachment.viewId);
                            TransactionQManager.getInstance().setProgressView(attachment, attachment.task, progress);
                            progress.setVisibility(View.VISIBLE);
                        } else {
                            progress.setVisibility(View.GONE);
                        }

                    } else {
                        progress.setVisibility(View.GONE);
                    }
                    if (attachment != null) {
                        view.setTag(attachment.customGalleryItemId);
                    }


                    imageView.setVisibility(View.VISIBLE);
                    deleteSelected.setVisibility(View.VISIBLE);
                    if (mime != null && (mime.startsWith("video") || mime.startsWith("image") || mime.equalsIgnoreCase("image") || mime.equalsIgnoreCase("video"))) {
                        String url = "";
                        if (attachmentItems2.get(i).sdcardPath.startsWith("http")) {
                            if (attachmentItems2.get(i).attachmemt != null && attachmentItems2.get(i).attachmemt.previewURL != null && !attachmentItems2.get(i).attachmemt.previewURL.isEmpty()) {
                                url = attachmentItems2.get(i).attachmemt.previewURL;
                            } else
                                url = attachmentItems2.get(i).sdcardPath;
                        } else
                            url = "file://" + attachmentItems2.get(i).sdcardPath;

                        // The aspect ratio is applied on intermediate images too, so a progressive
                        // load resizes the view before the final image arrives.
                        ControllerListener controllerListener = new BaseControllerListener() {
                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                ShareScreen.setImageAspectRatio(ShareScreen.this, imageView, (ImageInfo) imageInfo);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, Object imageInfo) {
                                super.onIntermediateImageSet(id, imageInfo);
                                ShareScreen.setImageAspectRatio(ShareScreen.this, imageView, (ImageInfo) imageInfo);
                            }
                        };

                        // Passing the old controller lets Fresco reuse it for this view.
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(url)).setOldController(imageView.getController()).setControllerListener(controllerListener).build();
                        imageView.setController(controller);


                    } else {
                        // Non-media files show a placeholder icon chosen by file extension instead
                        // of a loaded image.
                        String extension = FileUtility.getExtentionOfFile(attachmentItems2.get(i).fileName);
                        int resource = FileUtility.getImageForExtension(extension);
                        imageView.getHierarchy().setPlaceholderImage(getResources().getDrawable(resource));

                    }
                    Log.d("ShareScreen", "File: file://" + attachmentItems2.get(i).sdcardPath + ":no:" + (i));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // GIF rows are always added after all attachment rows.
        for (CustomGalleryItem item : gifItems) {
            View view=inflater.inflate(R.layout.gallery_item_share_screen, null);

            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.ViewIds.imgView);
            view.setPadding(15,15,15,15);
            View imgQueue = view.findViewById(R.ViewIds.imgQueue);
            imgQueue.setVisibility(View.GONE);
            view.findViewById(R.ViewIds.gif_text).setVisibility(View.VISIBLE);
            RelativeLayout relativeProgress = (RelativeLayout) view.findViewById(R.ViewIds.progress_bg);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.ViewIds.progress_bar);
            TextView progress_bar_unit = (TextView) view.findViewById(R.ViewIds.progress_bar_unit);
            relativeProgress.getLayoutParams().height =   sizeIcon;
            relativeProgress.getLayoutParams().width =sizeIcon;
            progressBar.getLayoutParams().height = sizeProgress;
            progressBar.getLayoutParams().width = sizeProgress;
            progress_bar_unit.setTextSize(15);
            imageView.getLayoutParams().height = UiUtility.dpToPx(activityRef.get(), 320);
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            imageView.setVisibility(View.VISIBLE);
            TextView deleteGallery = (TextAwesome) view.findViewById(R.ViewIds.deleteSelected);
            // GIF delete buttons carry the item itself under the deleteSelected key, while
            // attachment delete buttons carry the plain index tag. The shared click handler can
            // tell the two kinds apart by which tag is present.
            deleteGallery.setTag(R.ViewIds.deleteSelected, item);
            deleteGallery.setOnClickListener(this);
            GenericDraweeHierarchy hierarchy =  imageView.getHierarchy();
            hierarchy.setProgressBarImage(R.drawable.gif_loading_small);
            ControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    ShareScreen.setImageAspectRatio(ShareScreen.this, imageView,(ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    ShareScreen.setImageAspectRatio(ShareScreen.this, imageView,(ImageInfo) imageInfo);
                }
            };
            // Autoplay starts the GIF animation once it has loaded.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(item.sdcardPath).setAutoPlayAnimations(true).setControllerListener(controllerListener).build();
            imageView.setHierarchy(hierarchy);
            imageView.setController(controller);
            containerLayout.addView(view);
            imageView.setOnClickListener(new DispatchClickListener7(this, item, 5));
        }

        AppCompatButton addContentBtn = findViewById(R.ViewIds.addContentBtn);
        MAThemeUtil.INSTANCE.setViewBackgroundColor(addContentBtn, ContextCompat.getColor(activityRef.get(), R.color.home_text_color));

        // The button shows only in template mode. With nothing picked it offers to add podcasts
        // for audio, videos for video, and photos for any other template. Once anything is picked
        // it offers to add more of the same kind.
        if(fromTemplateAttachment||templatename!=null) {
            addContentBtn.setVisibility(View.VISIBLE);
            addContentBtn.setText(attachmentItems2.isEmpty() && gifItems.isEmpty() ? (templatename.equalsIgnoreCase("audio") ? getString(R.string.str_add_podcast) : (templatename.equalsIgnoreCase("video") ? String.format(getString(R.string.add_format),getString(R.string.videos)) : String.format(getString(R.string.add_format),getString(R.string.str_photos)))) : (templatename.equalsIgnoreCase("audio") ? String.format(getString(R.string.str_add_more_string),getString(R.string.audio)) : (templatename.equalsIgnoreCase("video") ? String.format(getString(R.string.str_add_more_string),getString(R.string.videos)) : String.format(getString(R.string.str_add_more_string),getString(R.string.str_photos)))));
            addContentBtn.setOnClickListener(new ViewClickDispatcher3(this, 8));
        }else{
            addContentBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Removing all children drops the old chips. The autocomplete input is looked up first and put
     * back as the first child, then one chip per selected user follows it. selectedUsers must not
     * be null.
     */
    private void addMentionChips(ChipGroup mentionLayout) {
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) mentionLayout.findViewById(R.ViewIds.autoCompleteTextView);
        mentionLayout.removeAllViews();
        mentionLayout.addView(autoCompleteTextView);
        MModelVector<EngageUser> selectedListVector = new MModelVector<>();
        selectedListVector.addAll(selectedUsers);
        for (MentionModel model : MentionMultiAutoCompleteTextView.getCollegueMentionModel(selectedListVector)) {
            addMentionChip(model,mentionLayout);
        }
    }

    private void hideRichTextBar() {
        findViewById(R.ViewIds.rich_text_bar_plus_btn).setVisibility(View.GONE);
        findViewById(R.ViewIds.dividerH).setVisibility(View.GONE);
    }

    private void updateFeedMessage() {
        String messageToSend = UiUtility.getTextFromSpan(messageInput.getText());
        // Blank text sends nothing and leaves the screen open.
        if (messageToSend != null && messageToSend.length() > 0) {
            message = messageToSend;
            // The request, the action and the cache all get the text with tags decoded from the
            // input's spans.
            message = Utility.decodeTags(messageToSend);
            RequestUtility.sendUpdateFeedActionMessageRequest(activityRef.get(), currentFeed.feedId, message);
            // currentFeed must be a DirectMessage here. isEdited is set only when the feed has an
            // action to hold the new message. The cache edit and finishOrUpload run either way.
            FeedActions feedActions = ((DirectMessage) currentFeed).feedAction;
            if (feedActions != null) {
                feedActions.setMessage(message);
                ((DirectMessage) currentFeed).isEdited = true;
            }
            FeedsCache.getInstance().approvalMessageEdit(((DirectMessage) currentFeed), true, message);
            finishOrUpload();
        }
    }

    /**
     * userIds is a comma-separated id list. Each id appends one name, using the unknown string
     * when the colleague is not cached, so names follow id order. Example: for "7,8,9" sent by 8,
     * three names are added, then id 8 is removed, and its name is removed only if 8 is cached.
     */
    private void resolveRecipientNames(String userIds) {
        MUser user;
        DirectMessage feed = (DirectMessage) currentFeed;
        Vector usersList = Utility.decodeString(userIds, ",");
        for (int userIndex = 0; userIndex < usersList.size(); userIndex++) {
            MUser colleague = MAColleaguesCache.getColleague(usersList.get(userIndex).toString());
            if (colleague != null) {
                user = colleague;
            } else {
                user = null;
            }
            feed.addUserNameToList(user != null ? user.name : EngageApp.baseAppIntsance.get().getApplicationContext().getResources().getString(R.string.unknown));
        }
        feed.setUserIDList(userIds);
        String fromUserId = feed.fromUserId;
        if (fromUserId != null) {
            feed.removeIdFromUserIDList(fromUserId);
            MUser colleague = MAColleaguesCache.getColleague(feed.fromUserId);
            if (colleague != null) {
                feed.removeNameFromUserNameList(colleague.name);
            }
        }
    }



}
