package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.ui.post.AlertPostDeliveryModeFragment;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier
{
    private AppCompatDialog progressDialog;
    private Bundle savedState = null;
    WeakReference<ShareScreen> reference;
    public MAToolBar headerBar;
    boolean isDirty2;
    private boolean isEditMode2;

    public boolean isHeaderTeamSelected;
    Project project;
    String projectId;
    Post post;
    Feed currentFeed;
    MentionMultiAutoCompleteTextView messageInput;
    private AutoCompleteTextView recipientInput;
    String postType;
    public HashMap<String, String> deliveryModeList;
    String deliveryModeJson;
    boolean deliveryModeShown;
    boolean deliveryModeChanged;
    private boolean isMention;
    final ArrayList<Project> selectedProjects;
    ArrayList<String> selectedProjectIds;
    private boolean isPinned;
    boolean isTeamShare;
    private boolean isCcEnabled;

    private MentionPickerAdapter mentionAdapter;
    private RelativeLayout ccContainer;
    private RelativeLayout guestLayout;
    private TextView ccHintText;
    boolean hasEditedContent = false;
    boolean ccEnabled = false;
    boolean hasExternalTeam;

    private boolean hasCampaigns = false;
    private boolean autoFillEnabled = true;
    String folderId;
    String feedText;

    String featuredImageUrl;
    String fileSize;
    String draftHint;
    private String wikiTitle;
    boolean isFeatureImageRequired;

    private Boolean isAnnouncementPending;
    private Boolean blogSettingShown;
    private Boolean fromPostDetail;

    private boolean isCommentOpen;
    private boolean ccAllowed;
    private boolean guestAllowed;
    private boolean isLocked;

    private Dialog attachmentDialog;

    /**
     * Builds and shows a dialog for one picked attachment, with view, remove and done actions
     * bound to that item.
     */
    private void showAttachmentDialog(CustomGalleryItem item)
    {

        //===================== MAKING DIALOG =========================//

        attachmentDialog = new Dialog(reference.get());
        attachmentDialog.setTitle(getString(R.string.str_attachment));
        attachmentDialog.setContentView(R.layout.attachment_view_dialog_layout);

        // Strip the extension for display: "report.pdf" shows "report", and a name with no dot is
        // shown whole.
        int lastIndexOfDot = item.fileName.lastIndexOf(".");
        if (lastIndexOfDot == -1) lastIndexOfDot = item.fileName.length();
        String str = item.fileName.substring(0, lastIndexOfDot);

        ((TextView) attachmentDialog.findViewById(R.id.msg_txt)).setText(str);
        attachmentDialog.findViewById(R.id.date_txt).setVisibility(View.GONE);
        ((TextView) attachmentDialog.findViewById(R.id.size_txt)).setText(FileUtility.getFileSize(item.fileSize));
        ImageView profileimg = (ImageView) attachmentDialog.findViewById(R.id.profile_img);
        profileimg.setImageResource(FileUtility.getImageForExtension(item.sdcardPath));

        attachmentDialog.findViewById(R.id.view_btn_id).setOnClickListener(new ItemClickDispatcher2(this, item, 5));

        attachmentDialog.findViewById(R.id.remove_btn_id).setOnClickListener(new ActionClickListener4(this, item, 1));

        attachmentDialog.findViewById(R.id.done_btn_id).setOnClickListener(new ItemActionClickListener(this, item,
                1));
        attachmentDialog.show();
        // The focus listener is attached after show(), once the dialog's views and window exist.
        attachmentDialog.findViewById(R.id.msg_txt).setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus)
            {
                // Show the keyboard while the name field has focus
                attachmentDialog.getWindow().setSoftInputMode(5);

            }

        });
    }

    /**
     * Clears the mention state and marks the form dirty before publishing. validateAndPublish runs
     * whether or not the team toast was shown.
     */
    void onSendClicked()
    {
        isMention = false;
        isDirty2 = true;
        if (isHeaderTeamSelected && project == null)
            Utility.showMandatoryFieldToast(reference.get(), getString(R.string.str_plz_select_team));
        validateAndPublish();

    }

    /**
     * Updates the guest team info and the settings icon for the given selected teams.
     *
     * @param models List of selected Project objects
     */
    void updateGuestTeamInfo(ArrayList<Project> models)
    {

        // Rebuilt on every call, and hasExternalTeam is recomputed from models only.
        ArrayList<String> teamList = new ArrayList<>();
        hasExternalTeam = false;
        // The settings icon is shown only when a team has guest users
        int settingsVisibility = View.GONE;
        for (Project projectModel : models)
        {
            // The guest layout is made visible at the first team with guest users. It is hidden
            // again below if none of those teams had a usable name.
            if (projectModel != null && projectModel.hasGuestUsers)
            {
                guestLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                String teamName = projectModel.name;
                if (teamName != null && !teamName.isEmpty())teamList.add(projectModel.name);
                if (projectModel.teamType == 3)hasExternalTeam = true;
                settingsVisibility = View.VISIBLE;
            }
            else
            {
                if (projectModel.teamType == 3)hasExternalTeam = true;
            }

        }

        // Example: teams "Sales" and "Ops" fill the format with "Sales, Ops".
        String tempString = String.format(getString(R.string.str_has_guest_users), TextUtils.join(", ", teamList));
        if (teamList.isEmpty()) guestLayout.setVisibility(View.GONE);
        else ((TextView) guestLayout.findViewById(R.id.guest_team_info_view)).setText(tempString);

        // Plain posts never show guest info, whatever teams are chosen.
        if (postType.equals(getString(R.string.str_write_a_post))) guestLayout.setVisibility(View.GONE);
        else if (postType.equals(getString(R.string.post_an_idea)) || postType.equals(getString(R.string.str_greeting)) || postType.equals(getString(R.string.create_a_wiki)))
        {
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
        }
        else if (postType.equalsIgnoreCase(getString(R.string.str_give_an_award)) || postType.equalsIgnoreCase(getString(R.string.send_direct_messages)) || postType.equalsIgnoreCase(getString(R.string.share_an_update)) || postType.equals(getString(R.string.str_create_a_poll)) || postType.equals(getString(R.string.str_ask_a_question)))
        {
            if (!models.isEmpty())
            {
                findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                // For awards the icon stays only on a team share with no external team. A non-team
                // share hides it.
                if (postType.equalsIgnoreCase(getString(R.string.str_give_an_award)))
                {
                    if (isTeamShare)
                    {
                        if (hasExternalTeam)
                        {
                            if ((postType != null) && postType.equals(getString(R.string.share_an_update)))
                            {
                                findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                findViewById(R.id.settings_icon).setVisibility(View.GONE);
                            }
                        }
                    }
                    else
                    {
                        findViewById(R.id.settings_icon).setVisibility(View.GONE);
                    }
                }
                else
                {
                    // For these types, any external (teamType 3) team hides the icon unless
                    // postType is share_an_update.
                    if (hasExternalTeam)
                    {
                        if ((postType != null) && postType.equals(getString(R.string.share_an_update)))
                        {
                            findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            findViewById(R.id.settings_icon).setVisibility(View.GONE);
                        }
                    }
                }

                // Guest users never get the icon on polls. This overrides every choice above.
                if (postType.equals(getString(R.string.str_create_a_poll)) && Engage.isGuestUser)
                {
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                }
            }
            else
            {
                // With no selected teams there is no settings icon.
                findViewById(R.id.settings_icon).setVisibility(View.GONE);
            }
        }
        else
        {
            // Other types follow the loop: the icon is visible only if some team has guest users,
            // and external teams then override that.
            findViewById(R.id.settings_icon).setVisibility(settingsVisibility);
            if (hasExternalTeam)
            {
                if ((postType != null) && postType.equals(getString(R.string.share_an_update)))
                {
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                }
            }
        }
    }

    void updateHashTagLayoutVisibility()
    {
        // Each time the row is shown, earlier hashtag picks are dropped and popular tags are
        // fetched if they are not cached.
        if (Engage.canCreateHashTagFromCompose)
        {
            findViewById(R.id.hashTagLayout).setVisibility(View.VISIBLE);
            Cache.selectedHashTagsForCompose.clear();
            loadPopularHashTags();
        }
        else
        {
            findViewById(R.id.hashTagLayout).setVisibility(View.GONE);
        }
    }

    void updateComposeFooterLayout()
    {
        if (Engage.canCreateHashTagFromCompose)
        {
            findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.hashTagLayout).setVisibility(View.VISIBLE);
            // In hashtag mode the media pickers are hidden, so the footer carries only the hashtag
            // row.
            findViewById(R.id.camera_layout).setVisibility(View.GONE);
            findViewById(R.id.gallery_view_layout).setVisibility(View.GONE);
            findViewById(R.id.audio_rec_layout).setVisibility(View.GONE);
            findViewById(R.id.attachment_layout).setVisibility(View.GONE);
            findViewById(R.id.gif_layout).setVisibility(View.GONE);
            loadPopularHashTags();
        }
        else
        {
            findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
            findViewById(R.id.hashTagLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the blog settings pane for the delivery-mode pane. It relies on BlogSettingFragment
     * having been added under that tag by showBlogSettingsFragment.
     */
    void showDeliveryModeFragment()
    {
        headerBar.removeAllActionViews();
        headerBar.setBackIcon(R.drawable.logo_with_arrow);
        headerBar.setActivityName(getString(R.string.str_delivery_modes), reference.get(), true);
        AlertPostDeliveryModeFragment deliveryModeFrag = AlertPostDeliveryModeFragment.Companion.getInstanceObj();
        // Removal and replacement are committed as two separate transactions.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("BlogSettingFragment")).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container, deliveryModeFrag).commit();
        deliveryModeShown = true;
    }

    /**
     * Passes the current compose state to BlogSettingFragment and shows it in place of the main
     * view.
     */
    void showBlogSettingsFragment()
    {
        Bundle argument = new Bundle();

        if (savedState != null)
        {
            // Saved state is copied first, so the values put below win on matching keys.
            argument.putAll(savedState);
        }

        int toStringId = isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers;
        if (toStringId == R.string.share_with_team)
        {
            argument.putBoolean("toEveryone", false);
            if (project != null)
            {
                argument.putBoolean("canPostAnnouncement", project.canPostAnnouncement);
                argument.putBoolean("isTeamAdmin", project.isTeamAdmin);
            }
        }
        else if (toStringId == R.string.to_everyone)
            argument.putBoolean("toEveryone", true);
        if (featuredImageUrl != null)
            argument.putString("featuredImagePath", featuredImageUrl);
        if (fileSize != null)
            argument.putString("filesize", fileSize);
        if (draftHint != null)
            argument.putString("featuredImageId", draftHint);
        // Keys are added only when set, so the fragment sees absent keys rather than false or null
        // values.
        if (fromPostDetail) argument.putBoolean("fromPostDetail", fromPostDetail);
        if (deliveryModeChanged)
            argument.putBoolean("isAlertPost", deliveryModeChanged);

        if (isFeatureImageRequired) {
            argument.putBoolean("isFirstTimePostDraft",true);
        }
        findViewById(R.id.main_view).setVisibility(View.GONE);
        findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);

        headerBar.removeAllActionViews();
        // Servers matching isServerVersion15_2 get an overflow button. Others get an enabled
        // Publish button.
        if (Utility.isServerVersion15_2(reference.get()))
            headerBar.setTextAwesomeButtonAction(R.string.far_fa_ellipsis_v, R.string.far_fa_ellipsis_v, reference.get());
        else
        {
            headerBar.setLastActionTextBtn(R.string.str_publish, getString(R.string.str_publish), reference.get());
            enableView(headerBar.getActionBtnTextByTag(R.string.str_publish));
        }

        headerBar.setBackIcon(R.drawable.logo_with_arrow);
        Fragment blogSetting = BlogSettingFragment.Companion.getInstanceObj();
        blogSetting.setArguments(argument);
        // This tag is what showDeliveryModeFragment looks up to remove the pane.
        getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container, blogSetting, "BlogSettingFragment").commit();
        blogSettingShown = true;
    }

    void loadPopularHashTags()
    {
        // Fetches popular tags only when the cache has none, and clears the compose selection in
        // that case too.
        ArrayList<HashtagModel> list = Cache.hashTagCatList.get("POPULAR");

        if (list == null || list.isEmpty())
        {
            Cache.selectedHashTagsForCompose.clear();
            RequestUtility.getHashTagCategories(this, "POPULAR", 0);
        }
    }

    void updateWikiAndMentionState()
    {
        boolean isSecretAvailable = false;
        // A single secret team in the selection disables team mentions for all of them.
        for (Project projectModel : selectedProjects)
        {
            if (projectModel.isSecret)
            {
                isSecretAvailable = true;
                break;
            }
        }

        if (postType.equals(getString(R.string.create_a_wiki)))
        {
            Fragment createwiki = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
            // The wiki fragment, if present, is told to enable its Next button.
            if (createwiki != null)
            {
                ((CreateWikiFragment) createwiki).enableNextBtn();
            }

        }
        mentionAdapter.setTeamMentionFlag(!isSecretAvailable);
    }

    @Override
    public void OnUploadCancel()
    {
    }

    @Override
    public void OnUploadFailure(String inpxml)
    {
        // The failure payload goes to the handler as message -1 with the input as obj, so the UI
        // reacts on the handler's thread.
        Message m = mHandler.obtainMessage(-1, 0, 0, inpxml);
        mHandler.sendMessage(m);
    }

    @Override
    public void OnUploadStarted(Object info1, Object info2)
    {
        // Action buttons are disabled while the upload runs.
        updateActionButtonState(false, true);
    }

    @Override
    public void OnUploadSuccess(Object xml)
    {
    }

    /**
     * Keys from deliveryModeList come in HashMap iteration order, followed by the fixed keys.
     */
    String buildDeliveryModeJson()
    {
        // When no choices have been made, every mode is turned on. These defaults stay in
        // deliveryModeList afterwards.
        if (deliveryModeList.isEmpty())
        {
            deliveryModeList.put("mobile_popup", "1");
            deliveryModeList.put("mobile_push_notification", "1");
            deliveryModeList.put("text_sms", "1");
            deliveryModeList.put("web_popup", "1");
            deliveryModeList.put("desktop_push_notification", "1");
            deliveryModeList.put("email", "1");
        }

        // Appends to deliveryModeJson as it stands, so it must be non-null. The leading comma is
        // skipped only while it is still empty.
        for (String key : deliveryModeList.keySet())
        {
            if (deliveryModeJson.equals(""))
                deliveryModeJson += "\"" + key + "\":\"" + deliveryModeList.get(key) + "\"";
            else
                deliveryModeJson += ",\"" + key + "\":\"" + deliveryModeList.get(key) + "\"";

        }
        // mobile_popup, mobile_push_notification and web_popup must be in the map, or get()
        // returns null and equals throws. Example: popup "0" and push "1" give mobile_delivery
        // "1".
        String mobileDelivery = (deliveryModeList.get("mobile_popup").equals("1") || deliveryModeList.get("mobile_push_notification").equals("1")) ? "1" : "0";
        // Web delivery is also on when post is set and its webBanner is "1".
        String webDelivery = (deliveryModeList.get("web_popup").equals("1") || (post != null && post.webBanner.equals("1"))) ? "1" : "0";

        deliveryModeJson += ",\"mobile_delivery\":\"" + mobileDelivery + "\"";
        deliveryModeJson += ",\"web_delivery\":\"" + webDelivery + "\"";
        // Banner and story fields are always sent here with fixed values.
        deliveryModeJson += ",\"web_banner\":\"0\"";
        deliveryModeJson += ",\"is_system_banner\":\"0\"";
        deliveryModeJson += ",\"story_background\":\"" + "" + "\"";
        deliveryModeJson += ",\"custom_banner_url\":\"" + "" + "\"";
        deliveryModeJson += ",\"show_title_on_banner\":\"0\"";
        deliveryModeJson += ",\"story_text_color\":\"" + "" + "\"";


        // Braces are added last, so the stored deliveryModeJson keeps the body without them.
        return "{" + deliveryModeJson + "}";
    }

    /**
     * Team mentions are off for a secret team, or for a FAV feed when there is no team. With
     * neither a team nor a feed they stay on.
     */
    void updateTeamMentionFlag()
    {
        boolean isSecretProject = false;
        if (project != null)
        {
            isSecretProject = project.isSecret;
        }
        else
        {
            if (currentFeed != null)
            {
                if (currentFeed.feedType.equalsIgnoreCase("FAV"))
                {
                    isSecretProject = true;
                }
                else
                {
                    isSecretProject = false;
                }
            }
            else
                isSecretProject = false;
        }
        mentionAdapter.setTeamMentionFlag(!isSecretProject);
    }

    void onNotAuthorized()
    {
        MAToast.makeText(this, getString(R.string.not_authorized), 0);
        // The screen closes after the toast.
        finishWithCleanup();
    }

    @Override
    public void UIStale(int typ)
    {
        // Only these two types go to the handler, as message 1 with arg1 set to the type and arg2
        // set to 3. All other types fall through to the base class.
        if (typ == 340 || typ == 680)
        {
            Message msg=mHandler.obtainMessage(1, typ, 3);
            mHandler.sendMessage(msg);
        }
        else
        {
            super.UIStale(typ);
        }
    }

    @Override
    public void UIStale(int requestType, Object  obj)
    {
        if (requestType == 340)
        {
            // Expects obj to be a map whose "data" map holds a "posts" list, and takes its first
            // post. An empty list throws IndexOutOfBoundsException.
            Post postTemp=((ArrayList<Post>)((HashMap<String,Object>)((HashMap<String,Object>) obj).get("data")).get("posts")).get(0);
            Message msg=mHandler.obtainMessage(1, requestType, 3, postTemp);
            mHandler.sendMessage(msg);
        }
        else
        {
            super.UIStale(requestType, obj);
        }
    }

    /**
     * Applies a team choice: resolves the project, works out the guest-info text, pinning,
     * team-share and edit flags, and updates the recipient chips and header.
     */
    void onTeamSelected(String id)
    {
        // Recomputed from the chosen teams on each call.
        isPinned = false;
        String guestTeamText = "";
        project = MATeamsCache.getProject(id);
        if(project == null){
            // Falls back to search results for teams not in the team cache.
            project = MATeamsCache.getProjectFromSearchList(id);
        }
        if(project != null){
            if(project.hasGuestUsers && !Engage.isGuestUser && guestAllowed){
                guestTeamText = String.format(getString(R.string.str_has_guest_users), project.name);
            }
            if (project.isGuestEnabled)
            {
                isPinned = true;
            }
            // This method only ever sets hasExternalTeam and never clears it.
            if (project.teamType == 3)hasExternalTeam = true;
        }
        // With several teams, the guest text lists every qualifying team. It replaces the
        // single-team text only if at least one team qualifies, and any guest-enabled team sets
        // pinning.
        if (selectedProjectIds != null && selectedProjectIds.size() > 1)
        {
            ArrayList<String> teamList = new ArrayList<>();
            for (String projectId : selectedProjectIds)
            {
                Project projectModel = MATeamsCache.getProject(projectId);
                if (projectModel == null)
                {
                    projectModel = MATeamsCache.getProjectFromSearchList(projectId);
                }
                if (projectModel != null)
                {
                    if (projectModel.hasGuestUsers && !Engage.isGuestUser && guestAllowed)
                    {
                        teamList.add(projectModel.name);
                    }
                    if (projectModel.isGuestEnabled)isPinned = true;
                }
            }
            if (teamList.size() != 0) guestTeamText = String.format(getString(R.string.str_has_guest_users), TextUtils.join(", ", teamList));
        }
        if (project != null)
        {
            // The post type is read from the tag stored on messageInput.
            int toStringId = Utility.getViewTag(messageInput);
            if (toStringId == R.string.str_write_a_post)
            {
                ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.share_with_format, ":"));
            }
            else
            {
                findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
            }
            refreshProjectChips();
            if (recipientInput != null)
            {
                updateRecipientView(recipientInput);
            }
            if (toStringId != R.string.share_an_update && toStringId != R.string.str_ask_a_question)
            {
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.share_with_format, ":"));
            }

            if (toStringId == R.string.str_write_a_post || toStringId == R.string.post_an_idea)
            {
                guestLayout.setVisibility(View.GONE);
                updateIdeaCampaignTitle("");
                projectId = project.id;

                if (toStringId == R.string.str_write_a_post)
                {
                    if (project.isSecret || Engage.isGuestUser)
                    {
                        findViewById(R.id.cc_btn).setVisibility(View.GONE);
                    }
                    else if (ccAllowed)
                    {
                        if (ccContainer.getVisibility() != View.VISIBLE)
                            findViewById(R.id.cc_btn).setVisibility(View.VISIBLE);
                    }
                }
                else if (toStringId == R.string.share_an_update || toStringId == R.string.str_ask_a_question)
                {
                    if (ccEnabled)
                    {
                        if (ccContainer.getVisibility() != View.VISIBLE)
                            findViewById(R.id.cc_btn).setVisibility(View.VISIBLE);
                    }
                }
                // Guest users drop the saved blog settings, so showBlogSettingsFragment starts
                // without them.
                if (Engage.isGuestUser)
                {
                    savedState = null;
                }

            }
            else if (toStringId == R.string.str_create_a_poll)
            {
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
            }
            else
            {
                // For pinned teams and non-guest users, share_an_update swaps the header to a Send
                // action labelled Share.
                if (isPinned && !Engage.isGuestUser)
                {
                    isTeamShare = true;
                    if (toStringId == R.string.share_an_update || toStringId == R.string.str_ask_a_question)
                    {
                        findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                        if (toStringId == R.string.share_an_update)
                        {
                            headerBar.removeAllActionViews();
                            headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_share), reference.get());
                        }
                    }
                }
                else
                {
                    if (toStringId == R.string.share_an_update)
                    {
                        // The settings icon is shown only when the header has no cog action.
                        if (headerBar.getActionBtnTextByTag(R.string.fa_cog) == null)
                        {
                            findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                        }
                    }

                    isTeamShare = true;
                    // Edit mode is on for non-guests on a team with guest users and off for guest
                    // users. Otherwise it is on only for updates and questions.
                    if (project.hasGuestUsers && !Engage.isGuestUser && guestAllowed)
                    {
                        isEditMode2 = true;
                    }
                    else
                    {
                        if (Engage.isGuestUser)
                        {
                            isEditMode2 = false;
                        }
                        else
                        {
                            isEditMode2 = postType.equals(getString(R.string.share_an_update)) || postType.equals(getString(R.string.str_ask_a_question));
                        }
                    }
                }
            }
            // Guest info is shown only on team shares by non-guests, and only before content has
            // been edited.
            if (!guestTeamText.isEmpty() && !Engage.isGuestUser && guestAllowed && isTeamShare && !hasEditedContent)
            {
                ((TextView) guestLayout.findViewById(R.id.guest_team_info_view)).setText(guestTeamText);
                guestLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                guestLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
            findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
            // Without a project, every chip except the last child is removed.
            if (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() > 1)
            {
                // Remove every chip except the last child
                while (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() > 1)
                {
                    ((ChipGroup) findViewById(R.id.inputChipGroup)).removeViewAt(0);
                }
            }
            guestLayout.setVisibility(View.GONE);
        }

        // With no selected team ids, guest info is hidden whatever was decided above.
        if (selectedProjectIds == null || selectedProjectIds.size() == 0)
            guestLayout.setVisibility(View.GONE);
    }

}
