package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import ms.imfusion.comm.ICacheModifiedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

    WeakReference<ShareScreen> activityRef;
    Project project;
    private boolean isCommentOpen;
    private RelativeLayout ccContainer;
    Feed currentFeed;
    AlertPostTemplate postTemplate;
    MentionMultiAutoCompleteTextView messageInput;
    private boolean isDirectMessage;
    private boolean isProject;
    private boolean isColleague;
    private int shareType;
    public MAToolBar headerBar;
    protected boolean isSchedule;
    Feed feed;
    boolean hasTitle;
    String postType;
    boolean hasMessage;
    private Bundle intentExtras;
    private PopupWindow popupWindow;
    private Intent pendingIntent;
    Post post;
    private AutoCompleteTextView ccAutoComplete;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    private Bundle savedState = null;
    private boolean isWikiMode = false;
    boolean hasEditedContent = false;
    private boolean isDraft = false;
    private boolean isLinkPreviewShown;
    private boolean isEditedDraft;
    public boolean isHeaderTeamSelected;
    boolean isDirty2;
    private boolean isLocked;
    boolean hasPendingChanges2;
    private boolean isMention;
    String postId;
    private boolean ccEnabled;
    String featuredImageUrl;
    private Boolean blogSettingShown;
    private Boolean isDraftDiscarded;
    Boolean isCampaignListReady;
    Boolean hasUnsavedChanges;
    Boolean ackRequired;
    private Boolean fromPostDetail;
    private Boolean isDraftSaved;
    String wikiTitle;
    String feedText;
    int iconColor;
    boolean deliveryModeShown;
    String fileSize;
    private Runnable playbackRunnable;
    boolean isHtmlContent;
    boolean isTeamShare;
    private String projectId;
    private String coreValueIds;

    @Override
    protected void onDestroy() {
        Log.d("Share", "onDestroy() :: START ::");
        super.onDestroy();
        // SELECTED_ATTACHMENT_COUNT is static and outlives this activity, so it is reset to 0
        // here.
        releaseResources();
        wikiTitle = "";
        Cache.SELECTED_ATTACHMENT_COUNT = 0;
        Log.d("Share", "onDestroy() :: END ::");
    }

    /**
     * Back is resolved in a fixed order: shared notes, then a tagged setting container, then the
     * blog settings fragment, then compose states (subject, saved draft, wiki, delivery mode),
     * then the drawer, and finally a discard check.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment f1 = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
            // The shared-notes test must stay ahead of the generic tagged-container test below,
            // which would otherwise catch the same container and close it as an ordinary setting
            // panel.
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null && findViewById(R.id.blog_setting_container).getTag().equals(getString(R.string.shared_notes))) {
                closeSharedNotes();
                return true;
            }
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null) {
                closeSettingContainer("" + findViewById(R.id.blog_setting_container).getTag());
                return true;
            }
            else if (f1 instanceof BlogSettingFragment) {
                // Edits opened from post detail finish the screen instead of just hiding settings.
                // RESULT_OK is returned only if the draft was not discarded from the action menu.
                if (isDirty2 && fromPostDetail) {
                    isActivityPerformed = true;
                    savedState = null;
                    if (!isDraftDiscarded) {
                        setResult(Activity.RESULT_OK, new Intent());
                    }
                    finish();
                } else {
                    hideBlogSettings((BlogSettingFragment) f1);
                    return true;
                }
            } else {
                // Screens started with a "subject" extra finish without any discard prompt.
                if (!intentExtras.containsKey("subject")) {
                    // After a draft save, back returns to the compose view rather than leaving.
                    if (isDraftSaved) {
                        isDraftSaved = false;
                        updateHeaderTitle(getString(R.string.str_write_a_post), true);
                        restoreComposeView();
                        return true;
                    } else {
                        if (isWikiMode) {
                            if (postType != null) {
                                if (postType.equals(getString(R.string.create_a_wiki)) && !isLocked) {
                                    handleWikiBack();
                                    return true;
                                }
                            }
                        }
                        if (deliveryModeShown) {
                            closeDeliveryModeView();
                            return true;
                        }
                    }

                } else {
                    isActivityPerformed = true;
                    savedState = null;
                    finish();
                }
            }
            if (mMenuDrawer != null) {
                int drawerState = mMenuDrawer.getDrawerState();

                // drawer open (8) or opening (4)
                if (drawerState == 8 || drawerState == 4) {
                    mMenuDrawer.closeMenu();
                    return true;
                }
                Intent startIntent = getIntent();
                // When opened from the side navigation, the stored landing page index is restored
                // so the drawer highlights the landing page again.
                if (startIntent.hasExtra("from_side_navigation")) {
                    int index = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(index);
                    Utility.setActiveScreenPosition(activityRef.get(), index);
                }
                String message = messageInput.getText().toString();
                // Whitespace-only text counts as content on this path, unlike the toolbar home
                // path, which trims.
                if (attachmentItems2.size() > 0 || message.length() > 0) {
                    showDiscardConfirmation();
                } else {
                    discardComposeData();
                    savedState = null;
                    closeScreen();

                }
            } else {
                String message = messageInput.getText().toString();
                if (attachmentItems2.size() > 0 || message.length() > 0) {
                    showDiscardConfirmation();
                } else {
                    discardComposeData();
                    isActivityPerformed = true;
                    savedState = null;
                    // The selected hashtags live in the shared Cache, so they are cleared here or
                    // the next compose screen would inherit them.
                    Cache.selectedHashTagsForCompose.clear();
                    finish();

                }
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button mirrors back, but it checks delivery mode before the compose states. The
        // compose branch acts only when there is no menu drawer; otherwise the event falls through
        // to super.
        if (item.getItemId() == android.R.id.home) {
            Fragment f1 = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null && findViewById(R.id.blog_setting_container).getTag().equals(getString(R.string.shared_notes))) {
                closeSharedNotes();
                return true;
            }
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null) {
                closeSettingContainer("" + findViewById(R.id.blog_setting_container).getTag());
                return true;
            }
            else if (f1 != null && f1 instanceof BlogSettingFragment) {
                if (isDirty2 && fromPostDetail) {
                    isActivityPerformed = true;
                    savedState = null;
                    if (!isDraftDiscarded) {
                        setResult(Activity.RESULT_OK, new Intent());
                    }
                    finish();
                } else {
                    hideBlogSettings((BlogSettingFragment) f1);
                    return true;
                }
            } else if (deliveryModeShown) {
                closeDeliveryModeView();
            } else {
                if (!intentExtras.containsKey("subject")) {
                    if (isDraftSaved) {
                        isDraftSaved = false;
                        updateHeaderTitle(getString(R.string.str_write_a_post), true);
                        restoreComposeView();
                        return true;
                    } else {
                        if (postType != null) {
                            if (postType.equals(getString(R.string.create_a_wiki))
                                    && isWikiMode && !isLocked) {
                                handleWikiBack();
                                return true;
                            }
                        }
                        Utility.hideKeyboard(activityRef.get());
                        if (mMenuDrawer == null) {
                            String message = messageInput.getText().toString();
                            if (attachmentItems2.size() > 0 || !message.trim().isEmpty() || isDraft) {
                                // A direct message lacking a message, a title or HTML content
                                // closes without a prompt. Compose data is kept when the feed is a
                                // draft feed, so the draft survives.
                                if (currentFeed != null && (currentFeed instanceof DirectMessage)
                                        && postType != null && postType.equals(getString(R.string.send_direct_messages))) {
                                    if (!hasMessage || !hasTitle || !isHtmlContent) {
                                        if (feed != null && !FeedsCache.isDraftFeedID(feed.id)) {
                                            discardComposeData();
                                        }
                                        isActivityPerformed = true;
                                        savedState = null;
                                        finish();
                                        return true;
                                    }
                                } else {
                                    if (postType != null) {
                                        if (postType.equals(getString(R.string.str_write_a_post)) || postType.equals(getString(R.string.create_a_wiki))) {
                                            // A post or wiki without template edits closes
                                            // silently when the message or title is missing, or
                                            // when it is plain text with a team chosen in the
                                            // header. Otherwise the discard prompt appears.
                                            if ((!hasEditedContent || postTemplate == null)) {
                                                if (!hasMessage || !hasTitle || (!isHtmlContent && isHeaderTeamSelected)) {
                                                    isActivityPerformed = true;
                                                    savedState = null;
                                                    finish();
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                                showDiscardConfirmation();
                                return true;
                            } else {
                                // There is nothing worth keeping, so compose data and the shared
                                // hashtags are cleared before finishing.
                                discardComposeData();
                                isActivityPerformed = true;
                                savedState = null;
                                Cache.selectedHashTagsForCompose.clear();
                                finish();
                                return true;
                            }
                        }
                    }
                } else {
                    isActivityPerformed = true;
                    savedState = null;
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.d("Share", "onPause() :: START ::");
        // The keyboard is hidden before pausing. The notifier is then unregistered so no push
        // callbacks reach a paused screen. The service may not exist yet.
        Utility.hideKeyboard(activityRef.get());
        super.onPause();
        PushService pushService = PushService.getPushService();
        if (null != pushService)
            pushService.unRegisterPushNotifier(activityRef.get());
        Log.d("Share", "onPause() :: END ::");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 1000 is routed to the blog settings fragment. Every other code goes to the
        // base activity.
        if (requestCode == 1000) {
            Fragment f2 = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
            if (f2 != null && f2 instanceof BlogSettingFragment)
                ((BlogSettingFragment) f2).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("Share", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        Intent intent = getIntent();

        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                closeScreen();
                return;
            }
            isDirectMessage = extras.getBoolean("isDirectMessage");
            isProject = extras.getBoolean("isProject");
            isColleague = extras.getBoolean("isColleague");
            shareType = extras.getInt(getString(R.string.share_value));
            // With FILTER_STRING present, postType comes from it and setupShareScreen is skipped.
            // Otherwise the screen is set up from the extras.
            if (extras.containsKey("FILTER_STRING"))
                postType = extras.getString("FILTER_STRING");
            else {
                setupShareScreen(extras);
            }

            // Filter actions run only for a non-empty postType.
            if (postType != null && !postType.isEmpty()) {
                handleListFilterActions(postType);
            }
        }
        Log.d("Share", "onServiceStartCompleted() : END ");

    }

    @Override
    protected void onStart() {
        Log.d("Share", "onStart() :: START ::");
        super.onStart();
        if (shareType == 230) {

            if (pendingIntent != null) {
                if (pendingIntent.hasExtra("captured_item")) {
                    CustomGalleryItem item = (CustomGalleryItem) pendingIntent.getSerializableExtra("captured_item");
                    addAttachment(item);
                } else {
                    handlePickedAttachments(pendingIntent);
                }
            }
        }
        // The pending result is cleared on every start, so it is handled at most once, and dropped
        // when shareType is not 230.
        pendingIntent = null;
        Intent intent = getIntent();
        String type = intent.getType();
        // For a plain-text ACTION_SEND, the subject goes on its own line before the body. Subject
        // "Hi" with text "there" becomes "Hi\nthere". This runs on every start, so the input is
        // reset each time the screen comes back.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && type != null) {
            if (type.equalsIgnoreCase("text/plain")) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

                if (subject != null)
                    text = subject + "\n" + text;

                messageInput.setText(text);

            }
        }
        Log.d("Share", "onStart() :: END ::");
    }

    @Override
    protected void onStop() {
        Log.d("Share", "onStop() :: START ::");
        super.onStop();
        Log.d("Share", "onStop() :: END ::");
    }

    @Override
    public void onUploadFileHandled(Object obj, Object requestType) {
        Log.d("ShareScreen", "onUploadFileHandled BEGIN ");

        // Attachment progress is refreshed for every upload. The featured-image handling below
        // runs only while blog settings are shown.
        refreshAttachmentProgress();
        if (blogSettingShown) {
            if (findViewById(R.id.pic_progress_bar) != null)
                findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);
            try {
                String requestType1 = (String) requestType;
                // Only Hashtable responses are parsed. The "extra_info" JSON must hold an "info"
                // array whose first entry carries "storageURL". The literal "error" counts as a
                // failed upload.
                if (requestType1 != null && requestType1.equalsIgnoreCase(Hashtable.class.getSimpleName())) {
                    Hashtable hashtable = (Hashtable) obj;
                    if (hashtable != null) {
                        String responseStr = (String) hashtable.get("extra_info");
                        if (responseStr != null && responseStr.trim().length() > 0) {
                            JSONArray jArray = new JSONObject(responseStr).getJSONArray("info");
                            JSONObject jsonObject = jArray.getJSONObject(0);
                            if (jsonObject.getString("storageURL") != null && !jsonObject.getString("storageURL").equalsIgnoreCase("error")) {
                                featuredImageUrl = jsonObject.getString("storageURL");
                                // On 15.2 servers the publish button lives in the blog settings
                                // fragment. Older servers use the header bar button.
                                if (Utility.isServerVersion15_2(activityRef.get())) {
                                    Fragment f1 = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                                    if (f1 != null)
                                        ((BlogSettingFragment) f1).enablePublishBtn();
                                } else {
                                    enableView(headerBar.getActionBtnTextByTag(R.string.str_publish));
                                }
                            } else {
                                // Each failure path posts the same handler message (what 2, both
                                // args -217), so the handler treats them all alike.
                                Message message = mHandler.obtainMessage(2, -217, -217);
                                mHandler.sendMessage(message);
                            }

                        } else {
                            Message message = mHandler.obtainMessage(2, -217, -217);
                            mHandler.sendMessage(message);
                        }
                    } else {
                        Message message = mHandler.obtainMessage(2, -217, -217);
                        mHandler.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                Log.e("JSONERROR", e.getMessage());
            }
        }
        Log.d("ShareScreen", "onUploadFileHandled END ");
    }

    /**
     * Upload progress views are drawn inside container_layout.
     */
    public void setProgressUI(Attachment item) {
        Utility.setAttachmentUploadProgressUI(item, (LinearLayout) findViewById(R.id.container_layout), activityRef.get());
    }

    public void updateProgressUI(String refId, int progress) {
        Utility.handleAttachmentUploadProgressUI(refId, progress, (LinearLayout) findViewById(R.id.container_layout), activityRef.get());
    }

    public void updatedWikiHeader() {
        ((TextView) findViewById(R.id.wikiTitle)).setText(wikiTitle);
        TextAwesome imgIcon = findViewById(R.id.wikiIcon);

        // The font is picked by prefix. "fa " uses the default font, "fab" uses the brand font,
        // and anything else resets the view. feedText must be non-null here.
        if (feedText.startsWith("fa ")) {
            imgIcon.setFont("");
        } else if (feedText.startsWith("fab")) {
            imgIcon.setFont("fab");
        } else {
            imgIcon.init();
        }
        // Names that contain a space go through the overload that writes into the view. A single
        // token is looked up and set as plain text.
        if (feedText.contains(" ")) {
            Utility.getStringResourceByName(activityRef.get(), feedText, imgIcon);
        } else {
            imgIcon.setText(Utility.getStringResourceByName(activityRef.get(), feedText));
        }
        if (Utility.getPhotoShape(activityRef.get()) == 2) {
            imgIcon.setBackgroundResource(R.drawable.gray_circle1);
        } else {
            imgIcon.setBackgroundResource(R.drawable.gray_round_couner);
        }
        // The cast needs both shape drawables set above to be GradientDrawables. SRC_IN tints the
        // shape with iconColor and keeps its outline.
        GradientDrawable drawable = (GradientDrawable) imgIcon.getBackground();
        drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        findViewById(R.id.wikiHeader).setVisibility(View.VISIBLE);
    }

    void validateShare() {
        // Mention handling is on exactly when the post is not scheduled.
        isMention = !isSchedule;
        // A team share needs a selected team. In every branch, posts with images or video must
        // also pass the project upload access check before publishing.
        if ((isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers) == R.string.share_with_team) {
            if (project == null) {
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
            } else if (galleryItems.size() > 0 || videoItems.size() > 0) {
                if (checkProjectUploadAccess())
                    validateAndPublish();
            } else {
                validateAndPublish();
            }
        } else if ((isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers) == R.string.to_all_my_followers ||
                (isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers) == R.string.to_everyone) {
            if (galleryItems.size() > 0 || videoItems.size() > 0) {
                if (checkProjectUploadAccess())
                    validateAndPublish();
            } else {
                validateAndPublish();
            }

        }
    }

    void resetCcChips() {
        // The ChipGroup always holds the CC autocomplete field as one child, so the child count
        // minus one is the number of chips. For example, 3 children means 2 chips; after the reset
        // only the field is left.
        if ((((ChipGroup) findViewById(R.id.cc_title_chips)).getChildCount() - 1) >= 1) {
            // The field is fetched before removeAllViews and added back afterwards, so CC input
            // stays usable once the chips are cleared.
            AutoCompleteTextView ccAutoComplete = findViewById(R.id.ccAutoCompleteTextView);
            ((ChipGroup) findViewById(R.id.cc_title_chips)).removeAllViews();
            ((ChipGroup) findViewById(R.id.cc_title_chips)).addView(ccAutoComplete);
        }
        findViewById(R.id.cc_btn).setVisibility(View.GONE);
    }

    /**
     * Menu rows are told apart by their tag, which holds a string resource id. The popup is
     * dismissed after any row is handled.
     */
    class ActionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Save-as-draft marks the draft discarded so back does not report RESULT_OK. It saves
            // only when dirty and on a 13.2 server, and closes here only if there are no edited
            // template contents.
            if ((Integer) view.getTag() == R.string.save_as_draft_and_close) {
                isDraftDiscarded = true;
                if (isDirty2 && Utility.isServerVersion13_2(activityRef.get())) {
                    onSendClicked();
                    if (!hasEditedContent) {
                        savedState = null;
                        closeScreen();
                    }
                }
            } else if ((Integer) view.getTag() == R.string.delete_draft_close) {
                // Delete closes with result 2020 in every case. The server discard request is sent
                // only when dirty, with a non-empty postId and a non-null post, and postId must be
                // non-null.
                isDraftDiscarded = true;
                if (isDirty2 && !(postId.isEmpty()) && post != null) {
                    RequestUtility.sendPostDiscardDraftRequest((ICacheModifiedListener) activityRef.get(), postId);
                }
                setResult(2020);
                closeScreen();
            } else if ((Integer) view.getTag() == R.string.str_send_for_review) {
                // A post already in the draft list is sent for review directly. Otherwise it is
                // saved first, and the isCampaignListReady flag allows that save only once.
                if (Cache.draftPost.contains(post)) {
                    sendReviewRequest();
                } else {
                    if (isDirty2 && Utility.isServerVersion13_2(activityRef.get())) {
                        if (!isCampaignListReady) {
                            isCampaignListReady = true;
                            onSendClicked();
                        }
                    }
                }
            } else if ((Integer) view.getTag() == R.string.str_review_history) {
                if (Cache.draftPost.contains(post)) {
                    openReviewHistory();
                } else {
                    // hasUnsavedChanges stops repeated taps from saving more than once before
                    // history can open.
                    if (!hasUnsavedChanges) {
                        hasUnsavedChanges = true;
                        isCampaignListReady = true;
                        onSendClicked();
                    }
                }
            } else if ((Integer) view.getTag() == R.string.view_txt) {
                // ackRequired is set before sending so the send picks it up.
                ackRequired = true;
                onSendClicked();
            }
            popupWindow.dismiss();
        }
    }

}
