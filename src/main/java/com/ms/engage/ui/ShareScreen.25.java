package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import ms.imfusion.model.MModel;

/**
 * Compose screen that reconfigures one layout into award, greeting, idea or idea-campaign mode.
 * Each show*Mode method hides the panels its mode does not use and wires its own click listeners,
 * so a panel left out of a mode keeps whatever visibility an earlier step gave it.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
    /**
     * Used as the click listener for several views, so get() must return this activity while a
     * show*Mode method runs.
     */
    WeakReference<ShareScreen> activityRef;
    Project project;
    ArrayList<EngageUser> selectedUsers;

    // Panel views
    private RelativeLayout ccContainer;
    private boolean allMemberMode;
    String projectId;
    private boolean isEditMode;
    private AwardSubCategoryModel awardSubCategory;
    private String colleagueFelixId;
    private LinearLayout contentLayout;
    AlertPostTemplate postTemplate;
    MentionMultiAutoCompleteTextView messageInput;
    private ImageView attachmentIcon;
    private AppCompatDialog progressDialog;
    public MAToolBar headerBar;
    Feed feed;
    private AutoCompleteTextView recipientInput;
    boolean hasMessage;
    AlertDialog alertDialog;
    private boolean hasTitle;
    String postType;
    boolean isDirty2;
    private MentionPickerAdapter mentionAdapter;
    private boolean isCoworkerPickerOpen;
    private Bundle intentExtras;
    private RelativeLayout guestLayout;
    private boolean guestAllowed;
    Post post;

    // State
    private int pendingMode = -1;
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    private boolean allowGuestPost = false;

    // Idea campaign cache
    private boolean hasCampaigns = false;
    private boolean campaignRequested = false;

    private boolean autoFillEnabled = true;
    private Boolean isAnnouncementPending;
    private ArrayList<CoreValue> coreValues;
    private boolean isCcEnabled2;
    public boolean isHeaderTeamSelected;
    boolean isModified;
    Boolean isCampaignListReady;
    private Boolean isDraftSaved;
    boolean isFeatureImageRequired;
    int alertTextColor;
    private String folderId;
    private Runnable playbackRunnable;
    private boolean isPinned;
    boolean isTeamShare;
    ArrayList<String> ccTeamIds;

    private void showGiveAwardMode(String str) {
        allMemberMode = true;
        updateHeaderBar(getString(R.string.str_give_an_award), true);
        ((TextView) findViewById(R.id.select_team_btn)).setText(getString(R.string.team_txt));
        ((TextView) findViewById(R.id.select_people_btn)).setText(getString(R.string.intranet_slide_five_header_text));
        findViewById(R.id.select_team_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.select_people_btn).setOnClickListener(activityRef.get());
        guestLayout.setVisibility(View.GONE);

        ccContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        attachmentIcon.setVisibility(View.GONE);

        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        findViewById(R.id.richTextBar).setVisibility(View.GONE);
        attachmentItems2.clear();
        hideGifLayout();
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);

        messageInput.setHint(R.string.enter_your_msg_here);
        messageInput.setTag(R.string.str_give_an_award);
        messageInput.setMinLines(1);

        findViewById(R.id.subject_view).setVisibility(View.GONE);
        findViewById(R.id.awardCategoryLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.select_award_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.awardD1).setVisibility(View.VISIBLE);
        findViewById(R.id.awardD2).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.giveToTxt)).setText(getString(R.string.str_give_to).replace(":", ""));
        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
        findViewById(R.id.to_text_view).setVisibility(View.GONE);
        findViewById(R.id.awardGiveTo).setOnClickListener(new ActivityClickListener(this, 7));
        findViewById(R.id.select_award_layout).setOnClickListener(activityRef.get());
        ((TextView) findViewById(R.id.awardName)).setText(String.format(getString(R.string.str_select_formatted), getString(R.string.str_award)));
        findViewById(R.id.select_core_value_layout).setOnClickListener(activityRef.get());
        ((SwitchCompat) findViewById(R.id.notify_followers_switch)).setOnCheckedChangeListener(new ShareToggleListener(this, 0));

        Utility.setEmojiFilter(messageInput);
        messageInput.setAdapter(mentionAdapter);
        messageInput.requestFocus();
        // Set from the field before the local project below shadows it. A team given only through
        // str does not set isTeamShare here.
        if (project != null) {
            isTeamShare = true;
        }
        if (project != null && allowGuestPost) {
            selectTeamFromBundle(intentExtras);
        }

        if (isCoreValuesAvailable()) {
            findViewById(R.id.select_core_value_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.core_value_select_label)).setText(String.format(getString(R.string.str_select_formatted), ConfigurationCache.CoreValuesLabel));
        } else {
            findViewById(R.id.select_core_value_layout).setVisibility(View.GONE);
            findViewById(R.id.select_core_divider).setVisibility(View.GONE);
        }

        // The notify switch exists only on servers passing this check. It starts checked only when
        // the configuration says so, and isCcEnabled2 is then set to match.
        if (Utility.isServerVersion13_1(activityRef.get())) {
            findViewById(R.id.notify_followers_switch).setVisibility(View.VISIBLE);
            if (ConfigurationCache.notifyFollowersInAwards) {
                ((SwitchCompat)findViewById(R.id.notify_followers_switch)).setChecked(true);
                isCcEnabled2 = true;
            }
            if (this.project != null) {
                ((TextView)findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
            }
        } else {
            findViewById(R.id.notify_follower_divider).setVisibility(View.GONE);
            findViewById(R.id.notify_followers_switch).setVisibility(View.GONE);
        }
        // Both award kinds allowed: show the "give to" chooser. Only colleagues: open the picker.
        // Only teams: team mode. Neither: onNotAuthorized.
        if (ConfigurationCache.allowColleagueAwards && ConfigurationCache.allowTeamAwards) {
            findViewById(R.id.awardGiveTo).setVisibility(View.VISIBLE);
            // Same rule as in greeting mode: an open coworker picker is not switched to team mode.
            if (!isCoworkerPickerOpen) {
                switchToTeamMode();
            }
            findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify));
        } else {
            findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
            if (ConfigurationCache.allowColleagueAwards) {
                openCoworkerPicker();
                if (recipientInput != null) {
                    recipientInput.setHint(R.string.select_colleague);
                }
                ((TextView)findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
            } else if (ConfigurationCache.allowTeamAwards) {
                switchToTeamMode();
                if (recipientInput != null) {
                    // postType must be non-null here, or equals throws.
                    if(postType.equals(getString(R.string.create_a_wiki)) && findViewById(R.id.blog_setting_container).getVisibility()==View.VISIBLE){
                        recipientInput.setHint(R.string.str_wiki_select_team_hint);
                    }else {
                        recipientInput.setHint(R.string.mangoprojects_display_name);
                    }
                }
                ((TextView)findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
            } else {
                onNotAuthorized();
            }
        }

        findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        // This local shadows the field. The field is replaced only in the else branch below.
        Project project = MATeamsCache.getProject(str);
        // With no usable team, a colleague passed in by felixId is preselected instead, but only
        // when colleague awards are allowed.
        if (project == null || project.isSecret || !ConfigurationCache.allowTeamAwards) {
            if (colleagueFelixId != null && !colleagueFelixId.isEmpty()) {
                if (ConfigurationCache.allowColleagueAwards) {
                    openCoworkerPicker();
                    EngageUser colleague = MAColleaguesCache.getColleague(colleagueFelixId);
                    if (colleague != null) {
                        selectedUsers.add(colleague);
                    }
                    // Cleared even when the colleague is missing from the cache, so the
                    // preselection is tried only once.
                    colleagueFelixId = "";
                    showSelectedColleagues();
                    findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
                    findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The bundle imitates a team pick with all members. this.project is assigned before
            // selectTeamFromBundle reads the state.
            Bundle bundle = new Bundle();
            bundle.putBoolean("allMember", true);
            bundle.putString("projectId", project.id);
            this.project = project;
            selectTeamFromBundle(bundle);
            findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
        }

        updateRecipientLayout();
        // Hidden again after the recipient updates, so the footer ends hidden whatever the steps
        // above did.
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        initComposeViews();
        updateComposeFooterLayout();
    }

    /**
     * Returns "" for null. Otherwise yyyy/MM/dd in the default locale and time zone, with month
     * and day zero-padded.
     */
    private String formatDate(Date date) {
        if (date != null)
            return new SimpleDateFormat("yyyy/MM/dd").format(date).toString();
        return "";
    }

    private void openAwardCategoryList() {
        Intent intent = new Intent(activityRef.get(), AwardCategoryListScreen.class);
        if (this.awardSubCategory != null) {
            intent.putExtra("selSubCat", this.awardSubCategory.id);
        }
        // isEditMode is true only after showGreetingMode, so the award list learns whether a
        // greeting is being picked.
        intent.putExtra("isGreeting", isEditMode);
        intent.putExtra("isTeam", this.isTeamShare);
        // getIntent().getExtras() must not be null, or this throws. The flag is true when the
        // screen was opened for a given team or colleague.
        intent.putExtra("isTeamSelected", getIntent().getExtras().containsKey("projectId") || getIntent().getExtras().containsKey("felixId"));

        isActivityPerformed = true;
        // 108 keeps this result apart from the core-value list, which uses 109.
        startActivityForResult(intent, 108);
    }

    private void showGreetingMode(String str) {
        // Greeting mode is marked with isEditMode, which openAwardCategoryList sends as
        // "isGreeting".
        isEditMode = true;
        findViewById(R.id.team_people_selector_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.select_team_btn)).setText(getString(R.string.team_txt));
        ((TextView) findViewById(R.id.select_people_btn)).setText(getString(R.string.intranet_slide_five_header_text));
        findViewById(R.id.select_team_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.select_people_btn).setOnClickListener(activityRef.get());
        updateHeaderBar(getString(R.string.str_greeting), true);
        onTeamSelected(str);
        guestLayout.setVisibility(View.GONE);

        ccContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        attachmentIcon.setVisibility(View.GONE);

        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        attachmentItems2.clear();
        hideGifLayout();
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);

        messageInput.setHint(R.string.enter_your_msg_here);
        messageInput.setTag(R.string.str_greeting);
        messageInput.setMinLines(1);

        findViewById(R.id.subject_view).setVisibility(View.GONE);
        findViewById(R.id.awardCategoryLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.select_award_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.select_award_layout).setOnClickListener(activityRef.get());
        Utility.setEmojiFilter(messageInput);
        messageInput.setAdapter(mentionAdapter);
        messageInput.requestFocus();
        findViewById(R.id.plus_icon).setOnClickListener(new MultiActionTabClickListener(this, 8));
        ((TextView) findViewById(R.id.awardName)).setText(String.format(getString(R.string.str_select_formatted), getString(R.string.str_greeting)));
        findViewById(R.id.awardD1).setVisibility(View.VISIBLE);
        if (this.project != null) {
            isTeamShare = true;
        }

        findViewById(R.id.select_core_value_layout).setVisibility(View.GONE);
        findViewById(R.id.notify_follower_divider).setVisibility(View.GONE);
        findViewById(R.id.select_core_divider).setVisibility(View.GONE);
        findViewById(R.id.notify_followers_switch).setVisibility(View.GONE);
        // Team mode is forced only while the coworker picker is closed, so an open picker is left
        // as is.
        if (!isCoworkerPickerOpen) {
            switchToTeamMode();
        }

        // A team found for str wins. The colleague id is used only when no such team exists.
        Project project = MATeamsCache.getProject(str);
        if (project != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("allMember", true);
            bundle.putString("projectId", project.id);
            this.project = project;
            selectTeamFromBundle(bundle);
        } else if (colleagueFelixId != null && !colleagueFelixId.isEmpty()) {
            openCoworkerPicker();
            EngageUser colleague = MAColleaguesCache.getColleague(colleagueFelixId);
            if (colleague != null) {
                selectedUsers.add(colleague);
            }
            // Cleared even when the colleague is not cached, so the preselection happens once.
            colleagueFelixId = "";
            showSelectedColleagues();
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
        }

        updateRecipientLayout();
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        initComposeViews();
        updateComposeFooterLayout();
    }

    /**
     * Returns "" for null. Otherwise a 24-hour HH:mm time in the default time zone.
     */
    private String formatTime(Date date) {
        if (date != null)
            return new SimpleDateFormat("HH:mm").format(date).toString();
        return "";
    }

    private void openCoreValueList() {
        Intent intent = new Intent(activityRef.get(), SelectCoreValueListScreen.class);
        intent.putExtra("selectedCoreValues", coreValues);
        isActivityPerformed = true;
        startActivityForResult(intent, 109);
    }

    private void showIdeaMode(String str) {
        updateHeaderBar(getString(R.string.post_an_idea), true);
        contentLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);

        messageInput.setHint(R.string.str_idea_hint);
        messageInput.setTag(R.string.post_an_idea);
        EditText editText = findViewById(R.id.compose_title);

        findViewById(R.id.subject_view).setVisibility(View.GONE);
        editText.setHint(R.string.idea_title_hint);
        MAThemeUtil.INSTANCE.setEdittextCursorDrawable(editText);
        Utility.setEmojiFilter(editText);
        Utility.setEmojiFilter(messageInput);
        editText.requestFocus();
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        showSelectorButtons();
        setupShareViews();
        enableRichText();
        addProjectId(projectId);
        if (projectId != null) {
            onTeamSelected(projectId);
        }
        if (autoFillEnabled) {
            if (projectId != null) {
                // "-1" is skipped here, but it has already gone through onTeamSelected just above.
                // Any other id is selected twice, the second time with pendingMode 1.
                if (!projectId.equals("-1")) {
                    // Set before the call, so pendingMode is already 1 while onTeamSelected runs.
                    pendingMode = 1;
                    onTeamSelected(projectId);
                }
            } else if (!Engage.isGuestUser){
                if (mentionAdapter != null) {
                    mentionAdapter.setTeamMentionFlag(false);
                }
            } else {
                pendingMode = 1;
                // projectId is always null on this branch, so guests always pass an empty string
                // here.
                onTeamSelected(projectId != null ? projectId : "");
            }
        }
        if (guestAllowed) {
            // The campaign row is hidden only when the fetched list is empty and no header team is
            // selected. Before the fetch completes it stays visible.
            if (Cache.isIdeaCampaignListFetched && Cache.getIdeaCampaignsForShare().isEmpty() && !isHeaderTeamSelected) {
                findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
            }else
                findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
            findViewById(R.id.title_layout_idea).setOnClickListener(activityRef.get());
            if (!Engage.isGuestUser) {
                if (str == null) {
                    Vector ideaCampaignsForShare = Cache.getIdeaCampaignsForShare();
                    // A second call after the list has arrived reuses it instead of requesting it
                    // again. campaignRequested is set on the first call.
                    if (campaignRequested && Cache.isIdeaCampaignListFetched) {
                        hasCampaigns = true;
                        findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                        findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
                    } else {
                        campaignRequested = true;
                        hasCampaigns = !ideaCampaignsForShare.isEmpty();
                        ((TextView) findViewById(R.id.action_title_idea)).setText(getString(R.string.select_str) + " " + getString(R.string.str_idea_campaign));
                        findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                        // Asks for at least 20 campaigns: 5 cached gives 20, and 35 cached gives
                        // 35.
                        int maxValue = Cache.ideaCampaignList.size();
                        if (maxValue < 20) {
                            maxValue = 20;
                        }
                        // A non-empty projectId marks campaigns as available without sending a
                        // request. Only a null or empty projectId reaches the request below.
                        if (projectId != null && !projectId.isEmpty()) {
                            hasCampaigns = true;
                        } else {
                            headerBar.showProgressLoaderInUI();
                            RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, maxValue, true, projectId);
                        }
                    }
                } else {
                    updateIdeaCampaignTitle(str);
                    findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                }
            } else {
                updateIdeaCampaignTitle(str != null ? str : "");
                hasCampaigns = true;
                findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
            }
        } else {
            findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
            findViewById(R.id.title_layout_idea).setOnClickListener(null);
        }

        if (feed != null && feed.feedMessage != null && feed.feedMessage.length() > 0) {
            messageInput.setText(feed.feedMessage);
        }
        if (feed != null && feed.ideaTitle != null && feed.ideaTitle.length() > 0) {
            editText.setText(feed.ideaTitle);
        }
        if (mentionAdapter != null) {
            mentionAdapter.setTeamMentionFlag(false);
        }
        // Idea mode removes the adapter, so the message field gets no suggestions from
        // mentionAdapter.
        messageInput.setAdapter(null);
        if (Engage.isGuestUser) {
            findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        }
        initComposeViews();
    }
    /**
     * Path of the first GIF item, or "" when there is none.
     */
    private String getFirstImagePath() {
        return gifItems.isEmpty() ? "" : gifItems.get(0).sdcardPath;
    }
    private void sendReviewRequest() {
        // The post id is Base64-encoded without trailing '=' padding, so the id "12" becomes "MTI"
        // rather than "MTI=" in the link.
        String str = "https://" + Engage.domain + "." + Engage.url + "/mlink/rp/" + Base64.encodeToString(((MModel) post).id.getBytes(), Base64.NO_PADDING);
        String str2 = String.format(getString(R.string.str_review_msg), str);
        Intent intent = new Intent(activityRef.get(), ShareScreen.class);
        intent.putExtra("isDraftPost", true);
        intent.putExtra("postId", ((MModel) post).id);
        intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
        intent.putExtra("isDirectMessage", true);
        intent.putExtra("data", str2);
        intent.putExtra("extraReviewData", 3);
        // The subject is built from the title field's current text, so an empty title still
        // produces a subject, just with nothing filled into the format.
        String formattedString = String.format(getString(R.string.str_request_to_review_post), ((EditText) ShareScreen.this.findViewById(R.id.compose_title)).getText().toString());
        intent.putExtra("subject", formattedString);
        isActivityPerformed = true;
        startActivity(intent);
    }

    private void showIdeaCampaignMode() {
        updateHeaderBar(getString(R.string.start_an_idea_compaign), true);
        contentLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        messageInput.setHint(R.string.idea_camp__desc_hint);
        messageInput.setTag(R.string.start_an_idea_compaign);
        EditText editText = findViewById(R.id.compose_title);

        findViewById(R.id.subject_view).setVisibility(View.GONE);
        editText.setHint(R.string.idea_camp__title_hint);
        MAThemeUtil.INSTANCE.setEdittextCursorDrawable(editText);
        Utility.setEmojiFilter(editText);
        Utility.setEmojiFilter(messageInput);
        editText.requestFocus();
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        showSelectorButtons();
        enableRichText();
        // Unlike idea mode, campaign mode sets up share views only for a team share.
        if (isTeamShare) {
            setupShareViews();
        }
        addProjectId(projectId);
        if (projectId != null) {
            onTeamSelected(projectId);
        }
        if (Engage.isGuestUser) {
            findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        }
        initComposeViews();
    }

    /**
     * ccTeamIds must be non-null. Only an empty list counts as no selection.
     */
    private boolean hasSelectedNames() {
        return !ccTeamIds.isEmpty();
    }

}
