package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.datetimepicker.ClickDispatcher;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {


    public MAToolBar headerBar;

    private AutoCompleteTextView recipientInput;
    private AutoCompleteTextView ccAutoComplete;

    private MentionPickerAdapter mentionAdapter;

    private HashTagChooserFragment hashTagChooser;



    private String draftSubject;

    ArrayList<String> ccTeamIds;

    private boolean isDraft = false;

    private boolean isEditMode2;
    String draftId;
    String postId;
    private boolean isLocked;
    private boolean isPinned;
    int iconColor;
    String feedText;
    ImageView rightIcon;
    boolean isHtmlContent;
    Boolean hasUnsavedChanges;
    Boolean isCampaignListReady;
    Boolean ackRequired;
    MentionMultiAutoCompleteTextView messageInput;

    boolean hasMessage;
    WeakReference<ShareScreen> activityRef;

    Post post;

    boolean isDirty2;

    private Runnable playbackRunnable;

    /**
     * Handles what 1 (responses, keyed by arg1 with outcome in arg2) and what 2 (local events).
     * Other what values are ignored.
     */
    @Override
    public void handleUI(Message msg)
    {

        if(msg.what == 1)
        {
            switch (msg.arg1) {
                case 386: {
                    // Any arg2 other than 4 closes the screen. With 4, obj holds a message string
                    // that is toasted instead.
                    if (msg.arg2 != 4) {
                        try {
                            if (post != null)
                                post.iconProperties = Utility.getIconClass(feedText.split(" ")) + ":" + String.format("#%06X", 0xFFFFFF & iconColor);
                        } catch (Exception e) {
                            //ignore
                        }
                        ProgressDialogHandler.dismiss(activityRef.get(), "2");
                        isActivityPerformed = true;
                        finish();
                        return;
                    }
                    MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    break;
                }

                case 340:
                case 680:
                case 537: {
                    ProgressDialogHandler.dismiss(activityRef.get(), "0");
                    if (msg.arg2 != 4) {
                        // These three Boolean fields are unboxed, so all must be set before this
                        // response arrives. If all are false, nothing is left to do and the screen
                        // closes.
                        if (!hasUnsavedChanges && !isCampaignListReady && !ackRequired){
                            finishWithCleanup();
                            return;
                        }

                        if (msg.obj != null){
                            headerBar.hideProgressLoaderInUI();
                            post = (Post) msg.obj;
                            // The returned post is also kept in Cache.draftPost, and its id is
                            // reused for the preview address below.
                            Cache.draftPost.add(post);
                            postId = ((MModel) post).id;

                            // Priority order: acknowledgement preview first, then saving the
                            // draft, and only otherwise sending the review request.
                            if (ackRequired) {

                                String mPERoute = "https://" + Engage.domain + "." + Engage.url + "/user/posts/" + postId + "/mobile_post_preview";

                                Intent next = new Intent(activityRef.get(), MAWebView.class);
                                next.putExtra("url", mPERoute);
                                next.putExtra("title", getString(R.string.view_txt));
                                next.putExtra("showHeaderBar", true);
                                isActivityPerformed = true;
                                ShareScreen.this.startActivityForResult(next, 2022);
                                // Return here so an acknowledgement preview is never followed by a
                                // draft save or review request in the same response.
                                return;
                            }
                            if (hasUnsavedChanges) {
                                saveDraft();
                                return;
                            }
                            sendReviewRequest();
                        }
                        return;
                    }
                    // An error with no text is dropped silently, with no toast.
                    if (msg.obj == null || ((String)msg.obj).isEmpty())
                        return;
                    MAToast.makeText(activityRef.get(), (String)msg.obj,Toast.LENGTH_LONG);
                    break;
                }

                case 566: {
                    if (msg.arg2 == 4 ){
                        MAToast.makeText(activityRef.get(), (String)msg.obj,Toast.LENGTH_LONG);
                        finishWithCleanup();
                    } else if (msg.obj != null) {
                        HashMap<String, Object> updateField= (HashMap<String, Object>) msg.obj;
                        // StringBuilder.append(null) writes "null", so a missing description
                        // becomes the text "null" and hasMessage turns true.
                        String draftHint = new StringBuilder("").append(((String) updateField.get("description"))).toString();

                        if(updateField.containsKey("")) {
                            String title = new StringBuilder("").append(((String) updateField.get("title"))).toString();
                            EditText titleTextView = findViewById(R.id.compose_title);
                            titleTextView.setText(title);
                            titleTextView.setSelection(titleTextView.length());
                            MAThemeUtil.INSTANCE.setEdittextCursorDrawable(titleTextView);
                        }
                        // Descriptions starting with this div marker go through template parsing.
                        // A parse failure is only logged and leaves the message field untouched.
                        if (draftHint.startsWith("<div data-reactroot=")) {
                            try {
                                parseTemplateHtml(draftHint);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // All other descriptions have their tags decoded before being loaded
                            // as HTML.
                            messageInput.fromHtml(Utility.decodeTags(draftHint));
                        }

                        messageInput.setRichTextEnabled(true);
                        messageInput.setSelection(messageInput.length());
                        headerBar.hideProgressLoaderInUI();
                        hasMessage = !draftHint.isEmpty();
                        updateActionButton();
                        updateRemainingChars();
                    }

                    // Dismissed on every branch, including the failure path that closes the
                    // screen.
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    break;
                }

                case 568 : {
                    if (msg.arg2 == 4 ){
                        MAToast.makeText(activityRef.get(), (String)msg.obj,Toast.LENGTH_LONG);
                        finishWithCleanup();
                    } else if (msg.obj != null) {
                        HashMap<String, Object> updateField= (HashMap<String, Object>) msg.obj;
                        String draftHint = new StringBuilder("").append(((String) updateField.get("description"))).toString();
                        String title = new StringBuilder("").append(((String) updateField.get("title"))).toString();
                        EditText titleTextView = findViewById(R.id.compose_title);
                        titleTextView.setText(title);
                        titleTextView.setSelection(titleTextView.length());
                        MAThemeUtil.INSTANCE.setEdittextCursorDrawable(titleTextView);
                        messageInput.fromHtml(Utility.decodeTags(draftHint));
                        messageInput.setRichTextEnabled(true);
                        messageInput.setSelection(messageInput.length());
                        headerBar.hideProgressLoaderInUI();
                        // Needs post to be non-null, or this throws before the progress dialog
                        // below is dismissed.
                        loadAttachments(post.attachments);
                        refreshAttachmentViews();
                        hasMessage = (!draftHint.isEmpty());
                        updateActionButton();
                    }
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    break;
                }

                case 112: {
                    if (msg.arg2 != 4) {
                        ProgressDialogHandler.dismiss(activityRef.get(), "0");
                        openAddCoworkers(false);
                        return;
                    }
                    MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    break;
                }

                case 523:
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    // Only arg2 3 is handled, with obj a map. A missing "success" key leaves the
                    // screen as it is.
                    if(msg.arg2 == 3) {
                        HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                        if(result.containsKey("success")) {
                            // Success goes straight on to submitting with true. Otherwise the
                            // "status" value picks the dialog.
                            if ((Boolean) result.get("success")) {
                                submitRecognition(true);
                            } else {
                                if (result.containsKey("status")) {
                                    String message = "";
                                    if (result.containsKey("message"))
                                        message = (String) result.get("message");
                                    String status = (String) result.get("status");
                                    // A rejected status gets a plain cancelable alert with just an
                                    // OK button.
                                    if (status.equals("REJECTED")) {
                                        AlertDialog dialog = new AlertDialog.Builder(
                                                activityRef.get())
                                                .setMessage(KUtility.INSTANCE.fromHtml(message))
                                                .setTitle(KUtility.INSTANCE.getAppName(activityRef.get()))
                                                .setCancelable(true)
                                                .setPositiveButton(getString(R.string.ok), DismissDialogListener2.INSTANCE)
                                                .create();
                                        UiUtility.showThemeAlertDialog(dialog, activityRef.get(), KUtility.INSTANCE.getAppName(activityRef.get()));
                                    } else {
                                        // Any other status opens a non-cancelable approval dialog.
                                        // The send card is wired to this activity through
                                        // dispatcher action 1, and cancel through action 9.
                                        final Dialog dialog = new Dialog(activityRef.get());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setCancelable(false);
                                        // A colour of 0 is fully transparent, so only the layout's
                                        // own shape shows.
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                        dialog.setContentView(R.layout.approve_dialog);
                                        TextView title = (TextView) dialog.findViewById(R.id.title);
                                        title.setText(getString(R.string.str_approval_required));

                                        TextView message1 = (TextView) dialog.findViewById(R.id.message);
                                        message1.setText(KUtility.INSTANCE.fromHtml(message));

                                        TextView positiveBtnFont = (TextView) dialog.findViewById(R.id.positiveBtn);
                                        positiveBtnFont.setText(getString(R.string.str_send));
                                        TextView iconText = (TextView) dialog.findViewById(R.id.icon);
                                        iconText.setText(getString(R.string.fa_key));
                                        ((TextView) dialog.findViewById(R.id.icon)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
                                        ((CardView) dialog.findViewById(R.id.btnApproveIt)).setCardBackgroundColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
                                        dialog.findViewById(R.id.btnApproveIt).setOnClickListener(new DialogListClickDispatcher(this, dialog, 1));
                                        dialog.findViewById(R.id.btnCancel).setOnClickListener(new ClickDispatcher(dialog, 9));
                                        dialog.show();
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 524:
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    if(msg.arg2 == 3) {
                        // Only arg2 3 toasts and closes. Other outcomes leave the screen open.
                        MAToast.makeText(activityRef.get(), getString(R.string.str_approval_sent_successfully),Toast.LENGTH_SHORT);
                        finish();
                    }
                    break;

                case 527:
                    if(msg.arg2 == 3) {
                        HashMap<String, Object> result= (HashMap<String, Object>) msg.obj;
                        if(result.containsKey("message")) {
                            String message = (String) result.get("message");
                            // Only non-empty messages are shown.
                            if(message != null && !message.isEmpty()){
                                MAToast.makeText(activityRef.get(), message,Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    break;

                case 539: {

                    // Search results go to one field only. The wiki fragment's focused field comes
                    // first, then the blog settings fragment, then this screen's recipient field
                    // if focused, else the CC field.
                    CreateWikiFragment createWikiFragment =  (CreateWikiFragment) getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
                    BlogSettingFragment blogSettingFragment =  (BlogSettingFragment) getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");

                    if(createWikiFragment != null && createWikiFragment.getAutoComplete() != null && createWikiFragment.getAutoComplete().isFocused()){

                        createWikiFragment.getAdapter().updateSearchResult();

                        // Exceptions from showing the drop-down are ignored so a search update
                        // never breaks the screen.
                        try {
                            if (!createWikiFragment.getAutoComplete().isPopupShowing())
                                createWikiFragment.getAutoComplete().showDropDown();
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                    else if(blogSettingFragment != null && blogSettingFragment.getAutoComplete() != null){
                        // In the blog settings fragment, the main field gets results only while
                        // focused; otherwise its CC field does.
                        if(blogSettingFragment.getAutoComplete().isFocused()){
                            blogSettingFragment.getAdapter().updateSearchResult();

                            try{
                                if (!blogSettingFragment.getAutoComplete().isPopupShowing())
                                {
                                    blogSettingFragment.getAutoComplete().showDropDown();
                                }
                            }
                            catch (Exception e){
                                //ignore
                            }

                        }else {
                            TeamPeopleSelector adapter = (TeamPeopleSelector) blogSettingFragment.getCcAutoComplete().getAdapter();
                            adapter.updateSearchResult();

                            try{
                                if (!blogSettingFragment.getCcAutoComplete().isPopupShowing())
                                {
                                    blogSettingFragment.getCcAutoComplete().showDropDown();
                                }
                            }
                            catch (Exception e){
                                //ignore
                            }
                        }
                    }
                    else if(recipientInput.isFocused() && recipientInput.getAdapter() != null){

                        TeamPeopleSelector p_adapter = (TeamPeopleSelector) recipientInput.getAdapter();
                        p_adapter.updateSearchResult();
                        // The drop-down is reopened so the refreshed results are visible without
                        // more typing.
                        recipientInput.showDropDown();

                    } else if (ccAutoComplete.getAdapter() != null){
                        TeamPeopleSelector adapter = (TeamPeopleSelector) ccAutoComplete.getAdapter();
                        adapter.updateSearchResult();
                        ccAutoComplete.showDropDown();
                    }
                    break;
                }

                case 611:
                    if (mentionAdapter == null) {
                        return;
                    }
                    // The filtering flag is turned off before the contact list is replaced.
                    if (mentionAdapter.contactFilter != null) {
                        mentionAdapter.contactFilter.isFilteringON = false;
                    }
                    // Hashtag search results replace the mention suggestions.
                    ArrayList<MentionModel> hashTagModels = MentionMultiAutoCompleteTextView.getHashTagModel(Cache.searchHashtagList);
                    mentionAdapter.setContactList(hashTagModels);
                    break;

                case 290:
                    Object searchResult = msg.obj;
                    // A true obj means recipient search results. Null or false means mention
                    // suggestions.
                    boolean isSearchBoardUpdate = searchResult != null && (Boolean) searchResult;
                    if (!isSearchBoardUpdate){
                        if (mentionAdapter == null) {
                            return;
                        }
                        if (mentionAdapter.contactFilter != null) {
                            mentionAdapter.contactFilter.isFilteringON = false;
                        }
                        // Mentions combine colleague results with team results, which are passed
                        // as a new Vector built from the team search list.
                        ArrayList<MentionModel> colleagues = MentionMultiAutoCompleteTextView.getAllMentionModel(MAColleaguesCache.searchColleaguesList, new Vector<>(MATeamsCache.searchProjectsList), activityRef.get());

                        mentionAdapter.setContactList(colleagues);
                    }else {
                        TeamPeopleSelector p_adapter = (TeamPeopleSelector) recipientInput.getAdapter();
                        p_adapter.updateSearchResult();
                        recipientInput.showDropDown();
                    }
                    break;

                case 422:
                    if (headerBar != null) {
                        headerBar.hideProgressLoaderInUI();
                    }
                    // Hides the direct message hint once this response arrives, whatever it holds.
                    findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                    break;

                case 549:
                    onResponseReceived();
                    break;

                default: {

                    // Only arg2 679 is used. The list goes to the review history fragment only
                    // while its view exists.
                    if (msg.arg2 == 679) {
                        Fragment fragment =  getSupportFragmentManager().findFragmentByTag("ReviewPostHistoryFragment");
                        if(fragment != null && fragment instanceof ReviewPostHistoryFragment && fragment.getView() != null){
                            ((ReviewPostHistoryFragment) fragment).setData((ArrayList) msg.obj);
                        }
                    }
                    break;
                }
            }
        }
        else if (msg.what == 2){

            switch (msg.arg1){
                case 614:
                case 615:
                    // Only a visible chooser is refreshed, so a hidden one keeps its current data.
                    if(hashTagChooser!=null && hashTagChooser.isVisible()) {
                        hashTagChooser.setData();
                    }
                    break;
                // obj is a file path for the featured image, and null clears the image.
                case -216:
                    String value = (String) msg.obj;

                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");

                    if(value != null) {
                        // On older servers the header publish button is disabled. With
                        // isServerVersion15_2 true, the fragment's own button is disabled. The
                        // disabling is done before the upload starts.
                        if (FileUtility.isFileSupportedToUploadForProfile(value)) {
                            if(fragment != null){
                                if(Utility.isServerVersion15_2(activityRef.get()))
                                    ((BlogSettingFragment)fragment).disablePublishBtn();
                                else
                                    headerBar.getActionBtnTextByTag(R.string.str_publish).setEnabled(false);

                                ((BlogSettingFragment)fragment).setFeaturedImage(value);
                                ((BlogSettingFragment)fragment).uploadFile(value);
                            }
                        }
                        else
                            Utility.showHeaderToast(activityRef.get(), getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
                    }
                    else {
                        if(fragment != null){
                            ((BlogSettingFragment)fragment).setEmptyFeaturedImage();
                        }
                    }
                    break;

                // Clears the featured image and enables publishing again, on whichever button the
                // server version uses.
                case -217:
                    Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                    if(fragment1 != null){
                        ((BlogSettingFragment)fragment1).setEmptyFeaturedImage();
                    }
                    if(Utility.isServerVersion15_2(activityRef.get())) {
                        if (fragment1 != null)
                            ((BlogSettingFragment)fragment1).enablePublishBtn();
                    }
                    else
                        enableView(headerBar.getActionBtnTextByTag(R.string.str_publish));

                    break;
            }
        }
    }
}
