package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.widget.MAToolBar;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.model.MConversation;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

    // Data fields
    private int shareType;
    ArrayList<String> selectedProjectIds;
    ArrayList<EngageUser> selectedUsers;
    Project project;
    String postType;
    private String coreValueIds;
    private int attachmentLimit;
    boolean isHtmlContent;
    boolean hasMessage;
    private boolean isEditMode2;

    // Titles and strings
    private String draftSubject;

    // UI components
    public MAToolBar headerBar;
    private AutoCompleteTextView recipientInput;

    // Activity reference
    WeakReference<ShareScreen> activityRef;

    /**
     * Enables or dims the header action button from the current flags; each post type has its own
     * rule.
     */
    private void updateActionButton() {
        View actionBtn = null;

        if (shareType == 229) {
            actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            if (hasMessage && isHtmlContent) {
                enableView(actionBtn);
            } else
                actionBtn.setEnabled(false);
        } else {
            // Without a postType the button keeps whatever state it already has.
            if (postType == null) return;
            if (postType.equalsIgnoreCase(getString(R.string.send_direct_messages))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (hasMessage && isHtmlContent) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.share_an_update)) || postType.equalsIgnoreCase(getString(R.string.str_ask_a_question))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                // When no team is selected in the header, a message alone is enough to send.
                if (hasMessage && (isHtmlContent || !isHeaderTeamSelected)) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.str_give_an_award))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (isHtmlContent && awardSubCategory != null) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.str_greeting))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (isHtmlContent && awardSubCategory != null && hasMessage) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.str_create_a_poll))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_next);
                // Poll and post buttons are never disabled. They are dimmed to 0.5 alpha and lose
                // their click listener, and nothing is done if the header has no such button.
                if (actionBtn == null) return;
                if (hasMessage && (isHtmlContent || !isHeaderTeamSelected)) {
                    actionBtn.setAlpha(1);
                    // activityRef is weak; if get() yields null, the button looks active but stays
                    // unclickable.
                    actionBtn.setOnClickListener(activityRef.get());

                } else {
                    actionBtn.setAlpha(0.5f);
                    actionBtn.setOnClickListener(null);
                }
            } else if (postType.equalsIgnoreCase(getString(R.string.create_a_wiki))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_publish);
                if (actionBtn == null) return;
                // In wiki mode a message alone is enough to publish; otherwise a recipient and a
                // title are also needed.
                if ((isWikiMode && hasMessage) || (hasMessage && isHtmlContent && hasTitle)) {
                    enableView(actionBtn);
                } else

                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.str_write_a_post))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_next);
                if (actionBtn == null) return;
                // Edited content can be re-posted without a recipient, but message and title are
                // still required.
                if ((hasEditedContent && hasMessage && hasTitle) || (hasMessage && (isHtmlContent || !isHeaderTeamSelected) && hasTitle)) {
                    actionBtn.setAlpha(1);
                    actionBtn.setOnClickListener(activityRef.get());

                } else {
                    actionBtn.setAlpha(0.5f);
                    actionBtn.setOnClickListener(null);
                }

            } else if (postType.equalsIgnoreCase(getString(R.string.post_an_idea))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (actionBtn == null) return;
                if (hasMessage && (isHtmlContent || !isHeaderTeamSelected) && hasTitle) {

                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.start_an_idea_compaign))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (actionBtn == null) return;
                if (hasMessage && (isHtmlContent || !isHeaderTeamSelected) && hasTitle) {

                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.shared_notes))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (actionBtn == null) return;
                if (hasMessage && isHtmlContent) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (actionBtn == null) return;
                // A story collection request needs only a message or visible attachments; no
                // recipient is checked.
                if (hasMessage || attachmentsVisible) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            }
        }

    }

    private boolean isWikiMode = false;
    boolean hasExternalTeam;
    boolean isTeamShare;
    boolean ccEnabled = false;
    private boolean attachmentsVisible;
    private String ccList;
    final ArrayList<Project> selectedProjects;
    ArrayList<String> ccTeamIds;
    ArrayList<String> ccTeamNames;
    private AutoCompleteTextView ccAutoComplete;
    private AwardSubCategoryModel awardSubCategory;
    public boolean isHeaderTeamSelected;
    String feedText;
    boolean deliveryModeShown;
    boolean hasTitle;
    boolean hasEditedContent = false;
    Boolean isCampaignListReady;

    /**
     * Clears every To and CC selection, including the shared compose cache, and restores the chip
     * group to just its input field.
     */
    private void resetSelection() {
        selectedUsers.clear();
        selectedProjectIds.clear();
        selectedProjects.clear();
        Cache.selectedComposeUsers.clear();
        isHtmlContent = false;
        ChipGroup inputChipGroup = findViewById(R.id.inputChipGroup);
        // The text input is always the last child of the chip group. It is saved before
        // removeAllViews and added back so the field survives the reset.
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) inputChipGroup.getChildAt(inputChipGroup.getChildCount() - 1);
        inputChipGroup.removeAllViews();
        inputChipGroup.addView(autoCompleteTextView);
        autoCompleteTextView.setVisibility(View.VISIBLE);
        ccTeamIds.clear();
        ccTeamNames.clear();
        resetCcChips();
        updateGuestTeamInfo(selectedProjects);
        findViewById(R.id.cc_btn).setVisibility(View.GONE);

    }

    /**
     * Adds a disabled CC chip for a team id and records the id in the CC adapter's selected set.
     */
    void addProjectChip2(ChipGroup inputChipGroup, String id) {
        // When the team cache has no entry, the search results are tried next; if both miss, no
        // chip is added.
        MConversation project = MATeamsCache.getProject(id);
        if (project == null)
            project = MATeamsCache.getProjectFromSearchList(id);
        if (project != null) {
            ccTeamNames.add(project.name);
            Chip chip = (Chip) LayoutInflater.from(activityRef.get()).inflate(R.layout.input_chip, null);
            chip.setText(project.name);
            ccAutoComplete.setHint("");
            chip.setTag(project);
            chip.setOnCloseIconClickListener(new MultiActionClickListener(this, inputChipGroup, 2));
            chip.setEnabled(false);
            // Inserting at childCount - 1 keeps the autocomplete field as the last child, which
            // resetSelection and onChipRemoved rely on.
            inputChipGroup.addView(chip, inputChipGroup.getChildCount() - 1);
        }
        ((TeamPeopleSelector) ccAutoComplete.getAdapter()).getSelectedUsersIds().add(id);
    }

    /**
     * Adds a recipient chip, adjusts the settings and plus icons for the current post type, and
     * refreshes the action button.
     */
    void addMentionChip(MentionModel model, ChipGroup inputChipGroup) {
        Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.input_chip, inputChipGroup, false);
        chip.setTag(model);
        chip.setText(model.getName());
        // Width is 0 before the group is laid out, so the cap is skipped then. Otherwise the chip
        // is kept 100 px narrower than the group.
        if (inputChipGroup.getWidth() != 0)
            chip.setMaxWidth(inputChipGroup.getWidth() - 100);
        Fragment blogSettingsFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
        Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
        AutoCompleteTextView autoComplete = recipientInput;
        // The wiki fragment's field takes precedence over the blog settings fragment's, and the
        // activity's own input is used only when neither is shown.
        if (fragment1 != null) {
            autoComplete = ((CreateWikiFragment) fragment1).getAutoComplete();
        } else if (blogSettingsFragment != null) {
            autoComplete = ((BlogSettingFragment) blogSettingsFragment).getAutoComplete();
        }
        chip.setOnCloseIconClickListener(new MultiActionClickListener7(this, autoComplete, blogSettingsFragment, inputChipGroup, 0));
        if (postType != null) {
            if (postType.equalsIgnoreCase(this.getString(R.string.send_direct_messages)) || postType.equalsIgnoreCase(getString(R.string.str_create_a_poll))) {
                if (hasExternalTeam || Engage.isGuestUser)
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                else
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);

                // Polls hide the plus icon once a recipient is chosen.
                if (postType.equalsIgnoreCase(getString(R.string.str_create_a_poll)))
                    findViewById(R.id.plus_icon).setVisibility(View.GONE);
            } else if (postType.equals(getString(R.string.str_give_an_award)) || postType.equals(getString(R.string.shared_notes))) {
                // Team shares expose settings; otherwise the plus icon is shown and routed to this
                // activity.
                if (isTeamShare)
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                else {
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                    findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
                }
            } else {
                findViewById(R.id.settings_icon).setVisibility(View.GONE);
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setVisibility(View.GONE);
        }
        chip.setClickable(true);
        chip.setEnabled(false);
        inputChipGroup.addView(chip, inputChipGroup.getChildCount() - 1);
        // isHtmlContent is set true whenever a recipient chip is added and false whenever
        // recipients are cleared, so updateActionButton reads it as "a recipient is chosen".
        isHtmlContent = true;
        updateActionButton();
        if (autoComplete != null) {
            autoComplete.setHint("");
        }
        // More than one child means at least one chip besides the input. The CC button appears
        // only for a non-secret Project recipient and never for guest users.
        if (inputChipGroup.getChildCount() > 1) {
            if (postType != null && (this.postType.equalsIgnoreCase(getString(R.string.str_write_a_post)) || ((postType.equalsIgnoreCase(getString(R.string.share_an_update)) || postType.equalsIgnoreCase(getString(R.string.str_ask_a_question))) && ccEnabled))
                    && model.getObj() instanceof Project && !((Project) model.getObj()).isSecret && !Engage.isGuestUser) {
                findViewById(R.id.cc_btn).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Called after a chip's close icon removes it; resets recipient state when none remain and
     * refreshes the recipient view.
     */
    void onChipRemoved(ChipGroup inputChipGroup) {
        Fragment blogSettingsFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
        Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");

        // A count of one means only the input field is left, so the last recipient chip has just
        // been removed and all recipient state is cleared.
        if (inputChipGroup.getChildCount() == 1) {
            inputChipGroup.getChildAt(0).setVisibility(View.VISIBLE);
            // The attachment limit falls back to 0 once no recipient remains.
            attachmentLimit = 0;
            TextView settingsIcon = findViewById(R.id.settings_icon);
            settingsIcon.setTypeface(ResourcesCompat.getFont(activityRef.get(), R.font.fa_light_300));
            selectedUsers.clear();
            Cache.selectedComposeUsers.clear();
            project = null;
            isHtmlContent = false;
            hasExternalTeam = false;
            AutoCompleteTextView autoComplete = recipientInput;
            if (fragment1 != null) {
                autoComplete = ((CreateWikiFragment) fragment1).getAutoComplete();
            } else if (blogSettingsFragment != null) {
                autoComplete = ((BlogSettingFragment) blogSettingsFragment).getAutoComplete();
            }
            ((TeamPeopleSelector) autoComplete.getAdapter()).updateOriginalList();
            if (postType.equalsIgnoreCase(this.getString(R.string.send_direct_messages)) || postType.equals(getString(R.string.str_give_an_award))) {
                findViewById(R.id.settings_icon).setVisibility(View.GONE);
                ((TeamPeopleSelector) autoComplete.getAdapter()).getSelectedUsersIds().clear();
            }

            if (postType.equalsIgnoreCase(getString(R.string.str_write_a_post)) || postType.equalsIgnoreCase(getString(R.string.str_ask_a_question)) || postType.equalsIgnoreCase(getString(R.string.share_an_update))) {
                findViewById(R.id.cc_btn).setVisibility(View.GONE);
                findViewById(R.id.cc_layout).setVisibility(View.GONE);
                ccTeamIds.clear();
                ccTeamNames.clear();
                resetCcChips();
            }
        }
        // Guest team info is refreshed on every removal, not only when the last chip goes.
        updateGuestTeamInfo(selectedProjects);

        if (fragment1 != null) {
            updateRecipientView(((CreateWikiFragment) fragment1).getAutoComplete());
        } else if (blogSettingsFragment != null) {
            updateRecipientView(((BlogSettingFragment) blogSettingsFragment).getAutoComplete());
        } else {
            updateRecipientView(recipientInput);

        }
        // These run after the state above is cleared so the button and mention flag reflect the
        // removal.
        updateActionButton();
        updateTeamMentionFlag();
    }

}
