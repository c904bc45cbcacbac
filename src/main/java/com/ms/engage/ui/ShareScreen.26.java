package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.chinalwb.are.AREditText;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

    WeakReference<ShareScreen> activityRef;
    Project project;
    private boolean allMemberMode;
    private Dialog attachmentDialog;
    private RelativeLayout ccContainer;
    private boolean isFromAward;
    private String ideaCampaignId;
    private AwardSubCategoryModel awardSubCategory;
    private LinearLayout contentLayout;
    MentionMultiAutoCompleteTextView messageInput;
    private AppCompatDialog progressDialog;
    public MAToolBar headerBar;
    Feed feed;
    private AutoCompleteTextView recipientInput;
    boolean hasTitle;
    private MentionPickerAdapter mentionAdapter;
    private boolean isDirty;
    public String templatename;
    private PopupWindow popupWindow;
    private RelativeLayout guestLayout;
    Post post;
    /**
     * -1 until a specific team is preselected in update mode.
     */
    private int pendingMode = -1;
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    private boolean isWikiMode = false;
    boolean hasEditedContent = false;
    boolean ccEnabled = false;
    private boolean isPinned = false;
    private boolean isShareInIdea = false;
    private Boolean isAnnouncementPending;
    private boolean isEditMode2;
    private ArrayList<CoreValue> coreValues;
    public boolean isHeaderTeamSelected;
    private boolean isCoworkerPickerOpen;
    private boolean rteSelected;
    boolean isEditMode3;
    private boolean isLocked;
    boolean hasPendingChanges;
    String postId;
    private Boolean blogSettingShown;
    Boolean isCampaignListReady;
    Boolean ackRequired;
    Boolean hasUnsavedChanges;
    private Boolean isDraftSaved;
    String wikiTitle;
    String feedText;
    int iconColor;
    String lastSelectedTeam;
    int ideaCount;
    boolean postPrivately;
    boolean hasCompletedShare;
    private final Vector<EngageUser> selectedUsers2;
    private boolean hasExternalTeam;
    boolean isTeamShare;
    private String draftSubject;
    private String draftBody;
    ArrayList<String> selectedProjectIds;

    /**
     * Opens team selection with result code 225. The current selection is passed only when it is
     * non-empty, and the idea and award flags are passed only when set.
     */
    private void startSelectProjects(int action) {
        // Set before the picker is launched.
        isActivityPerformed = true;
        Intent intent = new Intent(getApplicationContext(), SelectProjects.class);
        intent.putExtra("action", action);
        intent.putExtra("whichTeam", "TEAM");
        if (selectedProjectIds != null && selectedProjectIds.size() > 0) {
            intent.putExtra("projectId", selectedProjectIds);
        }
        if (isShareInIdea) {
            intent.putExtra("shareInIdea", true);
        }
        if (isFromAward) {
            intent.putExtra("fromAward", true);
        }
        startActivityForResult(intent, 225);
    }

    /**
     * Sets up the compose screen for a plain update. A null deptId means no team is preselected.
     * "-1" hides the settings cog and turns on edit mode for non-guest users. Any other id selects
     * that team.
     */
    private void setupUpdateMode(String title, String deptId) {

        updateHeaderBar(title, true);

        showSelectorButtons();
        prepareComposeLayout();

        ccContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        guestLayout.setVisibility(View.GONE);

        updateGifLayoutVisibility(false);
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);

        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);

        messageInput.setTag(R.string.share_an_update);
        messageInput.setHint(getString(R.string.enter_your_update_here));
        setupShareViews();

        addProjectId(deptId);


        if (ccEnabled) {
            findViewById(R.id.cc_btn).setOnClickListener(new ClickDispatcher(this, 5));
            findViewById(R.id.cc_plus_icon).setOnClickListener(new GifClickListener(this, 0));
        }
        findViewById(R.id.settings_icon).setOnClickListener(activityRef.get());

        if (deptId != null) {

            if (deptId.equals("-1")) {

                if (headerBar.getActionBtnByTag(R.string.fa_cog) != null)
                    headerBar.getActionBtnByTag(R.string.fa_cog).setVisibility(View.GONE);


                guestLayout.setVisibility(View.GONE);
                isEditMode2 = !Engage.isGuestUser;

                if (mentionAdapter != null)
                    updateTeamMentionFlag();

            } else {

                // pendingMode starts at -1 and becomes 0 once a specific team is preselected.
                pendingMode = 0;
                if (!Engage.isGuestUser) {
                    EngageApp.getAppType();
                }


                String[] array = getResources().getStringArray(R.array.feed_visibility);

                array[0] = getString(R.string.all) + " " + getString(R.string.members_txt).toLowerCase();
                onTeamSelected(deptId);
                if (mentionAdapter != null)
                    updateTeamMentionFlag();
            }

        } else {

            if (!Engage.isGuestUser) {
                // Team mentions are turned off for non-guest users when no team is given.
                if (mentionAdapter != null)
                    mentionAdapter.setTeamMentionFlag(false);
            } else {
                findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                guestLayout.setVisibility(View.GONE);

                if (mentionAdapter != null)
                    updateTeamMentionFlag();
            }

        }


        // A feed with a non-empty message prefills the input. restoreComposeMessage runs later in
        // this method.
        if (feed != null) {
            if (feed.feedMessage != null && feed.feedMessage.length() > 0) {
                messageInput.setText(feed.feedMessage);
            }
        }
        // Set adapter for the message input
        messageInput.setAdapter(mentionAdapter);

        // Make the footer layout container visible
        findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);

        updatedIdeaHeader();
        initComposeViews();
        hideTeamPeopleSelector();
        updateHashTagLayoutVisibility();
        restoreComposeMessage();

    }


    /**
     * Returns HTML only when an announcement is pending and rich text is on. Otherwise it returns
     * plain text taken from the spans.
     */
    private String getComposeText() {
        return isAnnouncementPending && messageInput.isRichTextEnabled() ? messageInput.getHtml() : UiUtility.getTextFromSpan(messageInput.getText());
    }


    private void parseTemplateHtml(String html) {
        HashMap<String, Attachment> hiddenMap = new HashMap<>();
        AREditText r = messageInput;
        String temCont;
        // Converts template HTML into editor content and attachment items. Only the first element
        // with class "ps-paragraph-text" becomes editor text. Without one, the whole HTML is
        // decoded and loaded. Media columns found in each "ps-row ps-row-with-columns" row are
        // added to the attachment lists.
        Element doc = Jsoup.parse(html);
        // The hidden input holds the details of the template's attachments
        Elements metaTags = doc.getElementsByTag("input");
        // The hidden input's value attribute is a JSON description of the template's attachments.
        // The inputs are removed after parsing so they do not end up in the editor text.
        String json = metaTags.attr("value");
        if (json != null && !json.isEmpty()) {
            hiddenMap = KUtility.INSTANCE.parserHiddenTags(json);
            metaTags.remove();
        }
        ArrayList<Element> list = doc.getElementsByClass("ps-paragraph-text");
        if (list != null && !list.isEmpty()) {
            @SuppressWarnings({"unchecked", "rawtypes"}) ArrayList oriholder = doc.getElementsByClass("ps-row ps-row-with-columns");
            for (Element element : (ArrayList<Element>) oriholder) {
                ArrayList<Element> newHolder = element.getElementsByClass("ps-column ps-column-view ps_column_image ps-6-column");
                if (!newHolder.isEmpty()) {
                    hideRichTextBar();
                    templatename = getString(R.string.add_photo);
                    for (Element ele : newHolder) {
                        String attachmentUrl = ele.getElementsByClass("attachment_file").attr("href");
                        String name;
                        if (attachmentUrl.endsWith(".gif")) {
                            CustomGalleryItem item = new CustomGalleryItem();
                            name = "";
                            item.id = name;
                            item.fileName = name;
                            item.sdcardPath = attachmentUrl;
                            item.mimeType = FileUtility.getMimeType(attachmentUrl);
                            item.isSeleted = true;
                            // GIF entries in the hidden map are keyed by "FETCH" plus the row's
                            // index among the column rows. For example, a GIF in the third row is
                            // looked up as "FETCH2".
                            if (hiddenMap.containsKey("FETCH" + oriholder.indexOf(element))) {
                                Attachment attachment = hiddenMap.get("FETCH" + oriholder.indexOf(element));
                                item.attachmemt = attachment;
                                // A matched attachment is marked with status 1. Its divDetails
                                // holds the HTML of the whole row, not just this column.
                                attachment.status = 1;
                                item.attachmemt.attachmentDetails.put("divDetails", element.toString());
                                // String.valueOf turns a missing "hiddenTagInfo" into the text
                                // "null", not a null uri.
                                item.uri = String.valueOf(item.attachmemt.attachmentDetails.get("hiddenTagInfo"));
                            }
                            gifItems.add(item);
                        } else {
                            // Non-GIF links carry their attachment id after "id=" in the href.
                            // This id is also the key into the hidden map.
                            String id = attachmentUrl.split("id=")[1];
                            name = ele.getElementsByClass("attachment_file").attr("title");
                            String uri = ele.getElementsByClass("attachment_file").select("img[src]").attr("src");
                            CustomGalleryItem item = new CustomGalleryItem();
                            item.id = id;
                            item.fileName = name;
                            item.sdcardPath = uri;
                            // The MIME type comes from the link title (the file name), not from
                            // the URL as it does for GIFs.
                            item.mimeType = FileUtility.getMimeType(name);
                            item.isSeleted = true;
                            if (hiddenMap.containsKey(id)) {
                                Attachment attachment = hiddenMap.get(id);
                                item.attachmemt = attachment;
                                attachment.status = 1;
                                item.attachmemt.attachmentDetails.put("divDetails", element.toString());
                            }
                            attachmentItems2.add(item);
                            // Every non-GIF media item, including audio and video, goes into both
                            // attachmentItems2 and videoItems.
                            videoItems.add(item);
                        }
                    }
                }
                ArrayList<Element> audioHolder = element.getElementsByClass("ps-column ps-column-view ps_column_audio ps-6-column");
                if (!audioHolder.isEmpty()) {
                    hideRichTextBar();
                    // templatename ends up naming the last media kind found, because photo, audio
                    // and video columns are checked in that order for each row.
                    templatename = getString(R.string.audio);
                    for (Element e : audioHolder) {
                        String uri = e.select("img[src]").attr("data-video-url");
                        String videoInfo = e.select("img[src]").attr("data-video-info");
                        String id = null;
                        try {
                            JSONObject jsonObject = new JSONObject(videoInfo);
                            // The id comes from the "id" field of the data-video-info JSON. If
                            // that JSON cannot be parsed, id stays null and the hidden-map lookup
                            // finds no attachment.
                            id = jsonObject.getString("id");
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                        CustomGalleryItem item = new CustomGalleryItem();
                        item.id = id;
                        item.fileName = "";
                        item.sdcardPath = uri;
                        item.mimeType = "audio";
                        item.isSeleted = true;
                        if (hiddenMap.containsKey(id)) {
                            Attachment attachment = hiddenMap.get(id);
                            item.attachmemt = attachment;
                            attachment.status = 1;
                            item.attachmemt.attachmentDetails.put("divDetails", element.toString());
                        }
                        attachmentItems2.add(item);
                        videoItems.add(item);
                    }
                }
                ArrayList<Element> videoHolder = element.getElementsByClass("ps-column ps-column-view ps_column_video ps-6-column");
                if (!videoHolder.isEmpty()) {
                    hideRichTextBar();
                    templatename = getString(R.string.video);

                    for (Element e : videoHolder) {
                        String uri = e.select("img[src]").attr("data-video-url");
                        String videoInfo = e.select("img[src]").attr("data-video-info");
                        e.select("img[src]").attr("src");

                        String id = null;
                        try {
                            JSONObject jsonObject = new JSONObject(videoInfo);
                            id = jsonObject.getString("id");
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }

                        CustomGalleryItem item = new CustomGalleryItem();
                        item.id = id;
                        item.fileName = "";
                        item.sdcardPath = uri;
                        item.mimeType = "video";
                        item.isSeleted = true;
                        if (hiddenMap.containsKey(id)) {
                            Attachment attachment = hiddenMap.get(id);
                            item.attachmemt = attachment;
                            attachment.status = 1;
                            item.attachmemt.attachmentDetails.put("divDetails", element.toString());
                        }
                        attachmentItems2.add(item);
                        videoItems.add(item);
                    }
                }
            }
            // Attachment views are refreshed once, after all rows have been parsed.
            refreshAttachmentViews();
            temCont = Utility.decodeTags(String.valueOf(list.get(0)));
        } else {
            temCont = Utility.decodeTags(html);
        }
        r.fromHtml(temCont);
    }


    /**
     * Returns an empty string when there is no current user or the user has no image URL.
     */
    private String getUserImageUrl() {
        return Engage.myUser != null && Engage.myUser.imageUrl != null ? Engage.myUser.imageUrl : "";
    }


    /**
     * Returns the share form to its defaults. It applies the second share option, clears the idea
     * campaign and its title, and hides the chip group and "to" divider.
     */
    private void resetShareForm() {
        updateTeamSelectionUi();
        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
        String[] array = Utility.createOptions(activityRef.get(), false);
        applyShareOption(array, 1);
        ideaCampaignId = null;
        resetSelection();
        updateIdeaCampaignTitle("");
        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
        findViewById(R.id.to_layout_divider).setVisibility(View.GONE);
    }

    /**
     * In edit mode, the post is looked up among drafts first and then among published posts.
     */
    private void setupWikiMode(String projectId) {

        updateHeaderBar(getString(R.string.create_a_wiki), true);
        updateGifLayoutVisibility(false);

        setupShareViews();

        addProjectId(projectId);

        onTeamSelected(projectId);

        attachmentItems2.clear();

        messageInput.setHint(getString(R.string.wiki_hint_desc));
        messageInput.setTag(R.string.create_a_wiki);
        contentLayout.setVisibility(View.VISIBLE);
        EditText subjectInput = findViewById(R.id.compose_title);
        subjectInput.setHint(getString(R.string.wiki_hint));
        MAThemeUtil.INSTANCE.setEdittextCursorDrawable(subjectInput);
        findViewById(R.id.subject_view).setVisibility(View.GONE);
        findViewById(R.id.plus_icon).setVisibility(View.GONE);
        enableRichText();

        if (isEditMode3) {
            if (postId != null) {
                post = Cache.masterPostDraftList.get(postId);
                if (post == null)
                    post = Cache.masterPostList.get(postId);
                if (post != null) {
                    String actionViewLabel = isWikiMode ? getString(R.string.str_edit_wiki_content) : getString(R.string.edit_wiki);
                    updateHeaderBar(actionViewLabel, true);
                    subjectInput.setText(post.getName());
                    subjectInput.setSelection(subjectInput.length());
                    wikiTitle = post.getName();
                    // Icon properties are stored as "<text>:<color>"
                    if (post.iconProperties != null && post.iconProperties.contains(":")) {
                        String[] iconProperties = post.iconProperties.split(":");
                        feedText = iconProperties[0];
                        iconColor = Color.parseColor(iconProperties[1]);
                    } else
                        iconColor = ContextCompat.getColor(activityRef.get(), UiUtility.getNextColor());
                    hasTitle = !post.getName().isEmpty();
                    // If the post's team is not in the team cache, a placeholder project is built
                    // from the post's conversation id and team name and marked postable. This lets
                    // the team be selected for the edit.
                    if (MATeamsCache.getProject(post.conversation_id + "") == null) {
                        this.isTeamShare = true;
                        Project project = new Project(post.conversation_id + "", post.teamName);
                        project.isPostEnabled = true;
                        MATeamsCache.master.put(post.conversation_id + "", project);
                    }

                    if (MATeamsCache.getProject(post.conversation_id + "") != null) {
                        addProjectId(String.valueOf(post.conversation_id));
                        onTeamSelected(post.conversation_id + "");
                        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                    }

                    loadAttachments(post.attachments);

                }
                updateActionButton();
                // The lock check or assignment for this wiki is requested only when the network is
                // available. A progress dialog is shown while it runs.
                if (Utility.isNetworkAvailable(activityRef.get())) {
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "2");
                    RequestUtility.sendWikiCheckOrAssignLockRequest(activityRef.get(), postId);
                }
            }


        }

        initComposeViews();

        restoreComposeMessage();

        if (isWikiMode) {
            findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
            findViewById(R.id.compose_title_view_id).setVisibility(View.GONE);


            // The wiki editor fragment is opened when there are pending changes or the wiki is not
            // locked. Otherwise only the header is updated.
            if (hasPendingChanges || !isLocked) {
                post = Cache.masterPostDraftList.get(postId);
                if (post == null)
                    post = Cache.masterPostList.get(postId);
                if (post != null) {
                    wikiTitle = post.getName();
                    if (post.iconProperties != null && post.iconProperties.contains(":")) {
                        String[] iconProperties = post.iconProperties.split(":");
                        feedText = iconProperties[0];
                        // A bad color string falls back to the next palette color instead of
                        // throwing.
                        try {
                            iconColor = Color.parseColor(iconProperties[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            iconColor = ContextCompat.getColor(activityRef.get(), UiUtility.getNextColor());
                        }
                    } else
                        iconColor = ContextCompat.getColor(activityRef.get(), UiUtility.getNextColor());
                }
                showCreateWikiFragment();
            } else
                updatedWikiHeader();
        }
    }


    /**
     * Sets up the compose screen for creating a poll in the given team. The CC, content and guest
     * areas are hidden, and a non-empty feed message prefills the input.
     */
    private void setupPollMode(String projectId) {
        showSelectorButtons();
        updateHeaderBar(getString(R.string.str_create_a_poll), true);
        setupShareViews();
        addProjectId(projectId);
        onTeamSelected(projectId);
        findViewById(R.id.settings_icon).setOnClickListener(activityRef.get());
        ccContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        guestLayout.setVisibility(View.GONE);

        updatedIdeaHeader();
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
        hideGifLayout();

        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);


        messageInput.setHint(getString(R.string.str_poll_hint));
        messageInput.setTag(R.string.str_create_a_poll);


        if (feed != null) {
            if (feed.feedMessage != null && feed.feedMessage.length() > 0) {
                messageInput.setText(feed.feedMessage);
            }
        }


        messageInput.setAdapter(mentionAdapter);

        initComposeViews();
        hideTeamPeopleSelector();
        updateHashTagLayoutVisibility();
        restoreComposeMessage();

    }

    private PollSettingFragment findPollSettingFragment() {
        return (PollSettingFragment) getSupportFragmentManager().findFragmentByTag("PollSettingFragment");
    }

    /**
     * Decides whether the post goes to a team or to the user's followers, then submits it. The
     * team path requires a selected project. Whenever the method returns early, the campaign-list,
     * acknowledgement and unsaved-change flags are cleared.
     */
    private void submitShare(String mode) {
        boolean isHomePage;

        if (hasEditedContent) {
            // A team chosen in the header but with no project set opens blog settings, unless they
            // were already shown, instead of posting.
            if (isHeaderTeamSelected && project == null) {
                if (!blogSettingShown) showBlogSettingsFragment();
                if (isCampaignListReady)
                    isCampaignListReady = false;
                if (ackRequired)
                    ackRequired = false;
                if (hasUnsavedChanges)
                    hasUnsavedChanges = false;
                return;
            }
            // This chained assignment also overwrites the isTeamShare field with the header
            // selection.
            isHomePage = isTeamShare = isHeaderTeamSelected;
        } else {
            int key = isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers;
            // Team sharing posts only when a project is set, otherwise it shows a toast. It
            // returns either way, so the final submitPost below is not reached.
            if (key == R.string.share_with_team) {

                if (project != null) {
                    submitPost(mode, true);
                } else {
                    Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                }
                if (isCampaignListReady)
                    isCampaignListReady = false;
                if (hasUnsavedChanges)
                    hasUnsavedChanges = false;
                if (ackRequired)
                    ackRequired = false;
                return;
            } else if (key == R.string.to_everyone || key == R.string.to_all_my_followers) {
                // Posting to followers or everyone is not a home-page post.
                isHomePage = false;
            } else {
                return;
            }
        }
        submitPost(mode, isHomePage);
    }


    private void showSelectorButtons() {
        findViewById(R.id.team_people_selector_layout).setVisibility(View.VISIBLE);
        TextView selTeam = findViewById(R.id.select_team_btn);
        selTeam.setText(getString(R.string.team_txt));
        TextView selPeople = findViewById(R.id.select_people_btn);
        selPeople.setText(getString(R.string.my_followers));
        selTeam.setOnClickListener(activityRef.get());
        selPeople.setOnClickListener(activityRef.get());
    }


    /**
     * The local isTeamShare shadows the field. A team share with no selected project ids shows a
     * toast and sends nothing.
     */
    private void validateAndShare() {
        String text = UiUtility.getTextFromSpan(messageInput.getText());
        boolean isTeamShare;

        if (this.isTeamShare) {
            if (selectedProjectIds == null || selectedProjectIds.isEmpty()) {
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                return;
            }
            isTeamShare = true;
        } else {
            isTeamShare = false;
        }
        sendPost(text, isTeamShare);
    }

}
