package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity for sharing content including docs, photos, messages, etc.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

    /**
     * Used as the context for dialogs, click listeners and mention linkifying.
     */
    WeakReference<ShareScreen> activityRef;
    private boolean isCommentOpen;
    private EngageUser selectedUser;
    ArrayList<EngageUser> selectedUsers;
    private RelativeLayout ccContainer;
    Feed currentFeed;
    private Comment currentComment;
    private boolean hasDirectRecipients;
    String projectId;
    private String colleagueFelixId;
    private LinearLayout contentLayout;
    MentionMultiAutoCompleteTextView messageInput;
    private String noteId;
    private boolean isDirectMessage;
    private boolean isFromProject;
    Feed feed;
    private Comment comment;
    private AutoCompleteTextView recipientInput;
    String folderId;
    private MentionPickerAdapter mentionAdapter;
    private Bundle intentExtras;
    private RelativeLayout guestLayout;
    private boolean guestAllowed;
    /**
     * Stays "" until a comment branch sets it.
     */
    private String feedId = "";
    private String editFeedId = null;
    /**
     * Empty until a folder is chosen; the upload branch may leave it empty if no folder matches.
     */
    private String docFolderPath = "";
    private String folderId2 = "";
    private String oldFolderId = "";
    private boolean hasStatusUpdate = false;
    private boolean allMemberMode;
    boolean isDirty2;
    boolean deliveryModeShown;
    Boolean ackRequired;
    private Boolean isDraftSaved;
    String feedText;
    String editAttachment;
    boolean deliveryModeChanged;
    boolean hasPendingChanges2;
    public HashMap<String, String> deliveryModeList;
    private String deliveryModeJson;
    boolean isHtmlContent;

    /**
     * Configures the interface based on the requested share mode and content.
     *
     * @param extras Bundle containing mode and content data.
     */
    private void setupShareScreen(Bundle extras)
    {
        // Each branch returns right after finish(), so no view setup runs for a screen that is
        // closing. A mode that matches no case leaves the screen unchanged.
        int mode = extras.getInt(getString(R.string.share_value));
        SharedPreferences documentPrefs = getSharedPreferences(Constants.PULSE_PREF, 0);
        // Read for every mode but used only by the upload branch.
        boolean isImportMode = documentPrefs.getBoolean("isImportDocumentFlow", false);
        switch (mode)
        {
            case 207:
                feedId = extras.getString("feedId");
                String commentsId = extras.getString("commentId");

                //check feed cache
                if (commentsId == null && storeFeedFromId2(feedId) && shouldProcessIntent(feedId, extras)){
                    // Checked only when no comment id was passed; both calls must return true to
                    // close the screen.
                    finish();
                    return;
                }

                //check comment cache
                if(commentsId != null && storeCommentFromId2(feedId, commentsId)){
                    // With a comment id, a true result from storeCommentFromId2 alone closes the
                    // screen.
                    finish();
                    return;
                }

                // Unlike the edit branches, this prefill text is not HTML-unescaped.
                String quote = extras.getString("data");
                updateHeaderBar(getString(R.string.write_comment), false);
                contentLayout.setVisibility(View.GONE);
                ccContainer.setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);

                if (intentExtras.getString("docId") != null) {
                    showFooterLayout();
                }

                // The guest banner never shows to guest users or when guestAllowed is false.
                if (Engage.isGuestUser || !guestAllowed) {
                    guestLayout.setVisibility(View.GONE);
                } else {
                    boolean isGuestUserShown = false;
                    if (currentFeed != null && currentFeed.convHasGuestUsers) {
                        // The feed's own guest flag is used only for null or "DEFAULT" visibility.
                        // Otherwise the project lookup below decides.
                        if (currentFeed.prjFeedVisibility == null || currentFeed.prjFeedVisibility.equals("DEFAULT")) {
                            isGuestUserShown = true;
                            guestLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                            String teamName = getString(R.string.this_team);
                            if (currentFeed != null && currentFeed.convName != null && !currentFeed.convName.isEmpty())
                                teamName = currentFeed.convName;

                            TextView teamInfoView = guestLayout.findViewById(R.id.guest_team_info_view);
                            String guestMessage = String.format(getString(R.string.str_has_guest_users), teamName);
                            teamInfoView.setText(guestMessage);
                        }
                    }

                    if (!isGuestUserShown) {
                        // The search list is the fallback. A project missing from both caches
                        // hides the banner.
                        Project project = MATeamsCache.getProject(projectId);
                        if (project == null)
                            project = MATeamsCache.getProjectFromSearchList(projectId);

                        if (project != null && project.hasGuestUsers) {
                            guestLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);

                            String teamName = getString(R.string.this_team);
                            if (project.name != null && !project.name.isEmpty())
                                teamName = project.name;

                            TextView teamInfoView = guestLayout.findViewById(R.id.guest_team_info_view);
                            String guestMessage = String.format(getString(R.string.str_has_guest_users), teamName);
                            teamInfoView.setText(guestMessage);
                        } else {
                            guestLayout.setVisibility(View.GONE);
                        }
                    }
                }
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
                findViewById(R.id.chipGroupParent).setVisibility(View.GONE);

                // Replies and responses overwrite this tag below, so the last assignment wins.
                messageInput.setTag(R.string.post_feed_comment);
                if (currentFeed == null && !intentExtras.getBoolean("fromReader") && currentComment == null) {
                    if (quote != null && quote.length() > 0) {
                        messageInput.setText(quote);
                        messageInput.setSelection(quote.length());
                        Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(), true, false);
                    } else
                        messageInput.setHint(R.string.str_write_comment);
                } else if (currentComment != null) {
                    if (quote != null && quote.length() > 0) {
                        messageInput.setText(quote);
                        messageInput.setSelection(quote.length());
                        Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(), true, false);
                    } else {
                        messageInput.setHint(R.string.str_reply_to_all);
                    }
                    updateHeaderBar(getString(R.string.write_reply), false);

                    messageInput.setTag(R.string.reply);
                    findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
                    findViewById(R.id.adjust_space).setVisibility(View.GONE);
                    setupCommentMode();
                } else {
                    if (currentFeed != null && currentFeed.category.equals("Q")) {
                        updateHeaderBar(getString(R.string.write_response), false);
                        messageInput.setTag(R.string.str_respond);
                        if (quote != null && quote.length() > 0) {
                            messageInput.setText(quote);
                        } else {
                            messageInput.setHint(R.string.str_write_response);
                        }
                        setupCommentMode();
                    } else if (currentFeed != null && currentFeed instanceof DirectMessage) {
                        if (quote != null && quote.length() > 0) {
                            messageInput.setText(quote);
                            messageInput.setSelection(quote.length());
                        } else {
                            messageInput.setHint(R.string.str_reply_to_all);
                        }
                    } else {
                        setupCommentMode();
                        if (quote != null && quote.length() > 0) {
                            messageInput.setText(quote);
                            messageInput.setSelection(quote.length());
                            Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(), true, false);
                        } else {
                            messageInput.setHint(R.string.str_write_comment);
                        }
                    }
                    if (currentFeed != null) {
                        String order = Engage.commentsOrder;
                        // Direct messages follow the DM reply order, not the general comments
                        // order, so the same feed type can place the new comment differently.
                        if (isDirectMessage) order = ConfigurationCache.dmRepliesOrder;

                        // Newest first: the new comment goes on top, below an accepted answer if there is one
                        if (order.equalsIgnoreCase("NTO")) {
                            // With [accepted answer, c1] the list becomes [accepted answer,
                            // comment, c1]. With [c1] or an empty list, the comment goes in at
                            // index 0. Any order other than "NTO" (case ignored) appends it at the
                            // end.
                            if (currentFeed.comments.isEmpty() || !currentFeed.comments.get(0).isAcceptedAnswer)
                                currentFeed.comments.add(0, comment);
                            else
                                currentFeed.comments.add(1, comment);
                        } else {
                            currentFeed.comments.add(comment);
                        }
                        feedId = currentFeed.feedId;
                    }
                }
                // The same comment object also goes into Cache.tempCommentList. The edit branch
                // below looks up parent comments there when it has no feed.
                if (intentExtras.getBoolean("fromReader"))
                    Cache.tempCommentList.add(comment);

                if (mentionAdapter != null) {
                    updateTeamMentionFlag();

                    //Do not show team mention/member mention if the team is secret.
                    if (currentFeed != null && currentFeed.convId != null && !currentFeed.convId.isEmpty()) {
                        Project project = MATeamsCache.getProject(currentFeed.convId);
                        if (project != null && project.isSecret) {
                            mentionAdapter.setTeamMentionFlag(false);
                        } else
                            mentionAdapter.setTeamMentionFlag(true);
                    }
                }
                // Set even when mentionAdapter is null.
                messageInput.setAdapter(mentionAdapter);
                break;
            case 218:
                // The id goes into editFeedId, not feedId, so feedId keeps its earlier value (""
                // by default).
                editFeedId = extras.getString("feedId");
                commentsId = extras.getString("commentId");
                String parentCommentId = extras.getString("parentCommentId");
                // Nested reply: the feed is looked up first in FeedsCache, then
                // FeedsCache.tempFeed. The parent comment comes from that feed or from
                // Cache.tempCommentList, and the edited comment from the parent's child list.
                if(parentCommentId != null){
                    currentFeed = FeedsCache.getInstance().getFeed(editFeedId);
                    if(currentFeed == null)
                        currentFeed = FeedsCache.tempFeed;

                    Comment parentComment;
                    if(currentFeed != null){
                        parentComment = currentFeed.getComment(parentCommentId);
                    }else {
                        parentComment = (Comment) Cache.tempCommentList.getElement(parentCommentId);
                    }

                    if(parentComment != null)
                        currentComment = (Comment) parentComment.childCommentList.getElement(commentsId);

                    Log.d("ShareScreen", "storeCommentFromId()" + currentFeed + " , " + currentComment);

                    boolean isCommentNull = currentComment == null;
                    // The screen closes only when the reply was not found and shouldProcessIntent
                    // also returns true. Otherwise setup goes on, and with currentComment null no
                    // edit view is prepared.
                    if(isCommentNull && shouldProcessIntent(editFeedId, extras)) {
                        finish();
                        return;
                    }

                }else if(storeCommentFromId2(editFeedId, commentsId)) {
                    // Top-level comment: the screen closes only when both storeCommentFromId2 and
                    // shouldProcessIntent return true.
                    if(shouldProcessIntent(editFeedId, extras)) {
                        finish();
                        return;
                    }
                }

                K3(documentPrefs);
                // Only &gt; and &lt; are decoded; other entities stay as they are. "a &gt; b"
                // becomes "a > b".
                quote = extras.getString("data");
                if (quote != null) {
                    if (quote.contains("&gt;") || quote.contains("&lt;")) {
                        quote = quote.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
                    }
                }
                if (currentComment != null) {
                    int header = R.string.edit_comment;
                    // Header choice: a parentID other than null or "-1" means a reply. Otherwise
                    // commentType 1 means an answer, and anything else means a plain comment.
                    if (currentComment.parentID != null && !currentComment.parentID.equals("-1")) {
                        header = R.string.edit_reply;
                    } else if (currentComment.commentType == 1) header = R.string.edit_answer;

                    setupEditMode(quote, header);
                    setGifFromUrls(currentComment.gifList);
                }

                break;
            case 217:
                if (storeFeedFromId2(extras.getString("feedId"))) {
                    finish();
                    return;
                }
                if (isFromProject) {
                    // projectId is replaced only when opened from a project.
                    projectId = extras.getString("projectId");
                }
                quote = extras.getString("data");
                if (quote != null && (quote.contains("&gt;") || quote.contains("&lt;"))) {
                    quote = quote.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
                }
                // "O" (case ignored) gets the poll header. "GR" and "RC" also hide the footer and
                // GIF controls.
                String category = currentFeed.category;
                setupEditMode(quote, category != null && category.equalsIgnoreCase("O") ? R.string.edit_poll : R.string.edit_feed);
                setGifFromUrls(currentFeed.gifList);
                if (category != null && (category.equalsIgnoreCase("GR") || category.equalsIgnoreCase("RC"))) {
                    findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
                    findViewById(R.id.gif_layout).setVisibility(View.GONE);
                }
                break;
            // Both modes share the same edit setup.
            case 224:
            case 229:
                if (storeFeedFromId2(extras.getString("feedId"))) {
                    finish();
                    return;
                }
                quote = extras.getString("data");
                if (quote != null && (quote.contains("&gt;") || quote.contains("&lt;"))) {
                    quote = quote.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
                }
                setupEditFeed(quote);
                break;
            case 230:
                // Default upload folder: the first cloud, "My Drive" or "Network Drive" folder
                if (isImportMode) {
                    // The first upload folder in list order that matches any rule wins, because
                    // each entry is tested against all three before moving on. [Network Drive,
                    // CLOUD x] picks "Network Drive". If none match, docFolderPath and folderId2
                    // keep their "" defaults.
                    MFolder folder = (MFolder) DocsCache.masterDocsList.get("0");
                    if (folder != null) {
                        if (folder.uploadFolders != null && folder.uploadFolders.size() > 0) {
                            for (MFolder uploadFolder : folder.uploadFolders) {
                                if (uploadFolder.folderRel.equals("CLOUD")) {
                                    docFolderPath = uploadFolder.name;
                                    folderId2 = uploadFolder.id;
                                    break;
                                }
                                if (uploadFolder.name.equalsIgnoreCase("My Drive")) {
                                    folderId2 = uploadFolder.id;
                                    docFolderPath = "My Drive";
                                    break;
                                }
                                if (uploadFolder.name.equalsIgnoreCase("Network Drive")) {
                                    folderId2 = uploadFolder.id;
                                    docFolderPath = "Network Drive";
                                    break;
                                }
                            }
                        }
                    }
                } else if (extras.get("folderId") != null) {
                    // Here oldFolderId equals folderId2. The import path leaves it "", and the
                    // last-used-folder path sets it to "0".
                    oldFolderId = folderId2 = extras.getString("folderId", "");
                    docFolderPath = extras.getString("docFolderPath", "");
                } else {
                    // A last folder of "0" falls back to the same default search. Any other id is
                    // reused, but its name is shown only if masterDocsList holds that folder;
                    // otherwise the path stays "".
                    if (Cache.lastUploadFolderId.equals("0")) {
                        MFolder folder = (MFolder) DocsCache.masterDocsList.get("0");
                        if (folder != null) {
                            if (folder.uploadFolders != null && folder.uploadFolders.size() > 0) {
                                for (MFolder uploadFolder : folder.uploadFolders) {
                                    if (uploadFolder.folderRel.equals("CLOUD")) {
                                        docFolderPath = uploadFolder.name;
                                        folderId2 = uploadFolder.id;
                                        break;
                                    }
                                    if (uploadFolder.name.equalsIgnoreCase("My Drive")) {
                                        folderId2 = uploadFolder.id;
                                        docFolderPath = "My Drive";
                                        break;
                                    }
                                    if (uploadFolder.name.equalsIgnoreCase("Network Drive")) {
                                        folderId2 = uploadFolder.id;
                                        docFolderPath = "Network Drive";
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        folderId2 = Cache.lastUploadFolderId;
                        MFolder folder = (MFolder) DocsCache.masterDocsList.get(folderId2);

                        if (folder != null)
                            docFolderPath = folder.name;
                    }

                    oldFolderId = "0";
                }

                // Only the first captured item is attached.
                if (extras.get("captured_list") != null) {
                    ArrayList<CustomGalleryItem> chatSharePhotos = (ArrayList<CustomGalleryItem>) extras.get("captured_list");
                    addAttachment(chatSharePhotos.get(0));
                }

                String logFileHeader = getString(R.string.str_upload_file_headername);
                updateHeaderBar(logFileHeader, false);
                contentLayout.setVisibility(View.GONE);
                guestLayout.setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                messageInput.setHint("Enter description");
                findViewById(R.id.upload_file_layout).setVisibility(View.VISIBLE);

                findViewById(R.id.select_folder).setOnClickListener(this.activityRef.get());

                messageInput.setTag(R.string.actionbar_upload);
                findViewById(R.id.select_folder).setTag("Description");

                refreshDescriptionHint();

                if (this.mentionAdapter != null)
                    updateTeamMentionFlag();

                // The description field gets no mention suggestions, even though the team mention
                // flag was updated.
                messageInput.setAdapter(null);
                break;
            case 203:
                colleagueFelixId = extras.getString("felixId");
                // Cleared first, so only a user set during this branch can be added to
                // selectedUsers.
                selectedUser = null;
                updateHeaderBar(getString(R.string.write_on_wall_txt), false);
                contentLayout.setVisibility(View.GONE);
                ccContainer.setVisibility(View.GONE);
                guestLayout.setVisibility(View.GONE);
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                messageInput.setTag(R.string.share_on_a_colleagues_wall);
                updateGifLayoutVisibility(false);
                prepareRecipientInput();
                AutoCompleteTextView suggestionInput = findViewById(R.id.autoCompleteTextView);
                setupSuggestionView(suggestionInput, true, findViewById(R.id.inputChipGroup));
                if (colleagueFelixId != null) {
                    setColleagueHint(colleagueFelixId);
                    // Only a user that passes isValidRecipient is added.
                    if (isValidRecipient(selectedUser))
                        selectedUsers.add(selectedUser);
                } else {
                    messageInput.setHint(getString(R.string.str_colleagues_wall_hint) + ConfigurationCache.ColleagueSingularName);
                }
                if (feed != null && feed.feedMessage != null && feed.feedMessage.length() > 0)
                    messageInput.setText(feed.feedMessage);

                if (mentionAdapter != null)
                    updateTeamMentionFlag();
                messageInput.setAdapter(mentionAdapter);
                // Chips are built only when a recipient made it into selectedUsers. After that the
                // free-text recipient field is hidden.
                if (!selectedUsers.isEmpty()) {
                    ChipGroup chipGroup = findViewById(R.id.inputChipGroup);
                    addMentionChips(chipGroup);

                    isHtmlContent = true;
                    // folderId doubles as header text in validateDeliveryModes when isDirty2 is
                    // false, so clearing it blanks that title.
                    folderId = "";
                    chipGroup.findViewById(R.id.autoCompleteTextView).setVisibility(View.GONE);
                }
                break;
            case 213:
                // This header is fixed text, not a string resource.
                updateHeaderBar("Doc Comment", false);
                contentLayout.setVisibility(View.GONE);
                ccContainer.setVisibility(View.GONE);
                guestLayout.setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
                messageInput.setTag(R.string.str_write_comment);
                messageInput.setHint(R.string.str_write_comment);
                if (mentionAdapter != null)
                    updateTeamMentionFlag();
                messageInput.setAdapter(mentionAdapter);
                findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Ensures at least one delivery mode is selected before proceeding with sharing.
     */
    private void validateDeliveryModes() {
        int count = 0;

        // Count selected delivery modes
        for (String value : deliveryModeList.values()) {
            // Only the exact value "1" counts as selected. An empty map also shows the alert.
            if (value.equals("1")) {
                count++;
            }
        }

        // If no delivery mode is selected, show alert
        if (count == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
            builder.setTitle(getString(R.string.str_alert_label));
            builder.setMessage(getString(R.string.str_no_deliverymode_error));
            builder.setPositiveButton(getString(R.string.ok), new ShareScreenDismissListener(this));
            UiUtility.showThemeAlertDialog(builder.create(),activityRef.get(), getString(R.string.str_alert_label));
        } else {
            updateHeaderBar(isDirty2 ? getString(R.string.str_edit_post) : folderId, true);

            // hasPendingChanges2 is cleared so a later valid pass does not set deliveryModeChanged
            // again by itself.
            if (hasPendingChanges2 && !deliveryModeList.isEmpty()) {
                deliveryModeChanged = true;
                hasPendingChanges2 = false;
            }
            showBlogSettingsFragment();
        }
    }
}
