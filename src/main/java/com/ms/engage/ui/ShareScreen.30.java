package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier
{
    private AutoCompleteTextView ccAutoComplete;
    boolean ccEnabled = false, isTeamShare;
    boolean isDirty2;
    private boolean isEditMode2,hasCampaignsFlag = false;
    private String folderId2 ="";
    String postType,projectId;
    private MAUploadModel uploadModel;
    MentionMultiAutoCompleteTextView messageInput;
    public MAToolBar headerBar;
    /**
     * Lets dialog and toast helpers reach this activity without the reference keeping it alive.
     */
    WeakReference<ShareScreen> activityRef;
    private AutoCompleteTextView recipientInput;
    private HashTagChooserFragment hashTagChooser;
    ArrayList<String> selectedProjectIds;
    Post post;
    String commentFeedId = null;
    private boolean isLocked,isPinned;
    Boolean isCampaignListReady,ackRequired;
    /**
     * updateRecipientView hides the cc field once this list holds five ids.
     */
    ArrayList<String> ccTeamIds;
    int ideaCount;
    String fileSize;
    private String sourceId;
    @Override
    public void gotPush(HashMap ticker) {

    }
    /**
     * Applies the selection limit of five for both the cc and the recipient fields. In the
     * recipient branch && binds tighter than ||, so any clause that reaches five selected ids
     * hides the field on its own.
     */
    void updateRecipientView(AutoCompleteTextView autoCompleteTextView) {
        // Hide the input when no further selection is allowed for the current post type
        if(autoCompleteTextView.getId() == R.id.ccAutoCompleteTextView?
                !postType.equalsIgnoreCase(getString(R.string.share_an_update)) &&
                        !postType.equalsIgnoreCase(getString(R.string.str_ask_a_question))
                        &&  ccTeamIds.size()==5:
                        isTeamShare && (postType.equals(getString(R.string.str_give_an_award))||
                                (postType.equalsIgnoreCase(getString(R.string.share_an_update)) ||
                                postType.equalsIgnoreCase(getString(R.string.str_ask_a_question))) && ccEnabled)
                                && selectedProjectIds.size() == 1
                || ((TeamPeopleSelector)autoCompleteTextView.getAdapter()).getSelectedUsersIds().size() != 0
                        && (postType.equals(getString(R.string.create_a_wiki))
                        || postType.equals(getString(R.string.post_an_idea))
                        || postType.equals(getString(R.string.start_an_idea_compaign))
                        || postType.equals(getString(R.string.str_write_a_post)) && autoCompleteTextView != findViewById(R.id.ccAutoCompleteTextView)
                        || ((TeamPeopleSelector)autoCompleteTextView.getAdapter()).getSelectedUsersIds().size() ==  5)
        ){
            autoCompleteTextView.setVisibility(View.GONE);
        }
        else{
            autoCompleteTextView.setVisibility(View.VISIBLE);
        }
        // The hint is shown only while the chip group has exactly one child. With more children it
        // is cleared.
        ChipGroup group = findViewById(R.id.inputChipGroup);
        if (group.getChildCount() == 1){
            // A people adapter gets the colleague hint. A team adapter gets the wiki team hint
            // only for wikis whose blog settings are visible, and the projects label otherwise.
            autoCompleteTextView.setHint(!((TeamPeopleSelector)autoCompleteTextView.getAdapter()).isPeopleModel()?
                    postType.equals(getString(R.string.create_a_wiki))
                            && findViewById(R.id.blog_setting_container).getVisibility()==View.VISIBLE?
                            R.string.str_wiki_select_team_hint : R.string.mangoprojects_display_name: R.string.select_colleague);
        }
        else {
            autoCompleteTextView.setHint("");
        }
    }
    /**
     * Writes the bitmap as a JPEG into app-private storage and returns a file Uri for it, or null
     * if any step throws.
     */
    public Uri bitmapToUriConverter(Bitmap mBitmap) {
        Uri uri = null;
        try {
            // nextInt() may be negative, giving names like "Image-42.jpeg". A repeated value
            // overwrites the earlier file.
            File imagePath = new File(getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            // openFileOutput takes a bare name and writes into getFilesDir(), so this stream
            // targets the same file that imagePath points to.
            FileOutputStream fos = openFileOutput(imagePath.getName(), Context.MODE_PRIVATE);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            String filePath = imagePath.getAbsolutePath();
            File fileCheck = new File(filePath);
            // Byte length as a decimal string, e.g. "48213". It stays at its previous value when
            // an exception skips this line.
            fileSize = String.valueOf(fileCheck.length());

            uri = Uri.fromFile(fileCheck);
        } catch (Exception e) {
            Log.e("bitmapToUriConverter", e.getMessage());
        }
        return uri;
    }
    @Override
    public MResponse cacheModified(MTransaction iTransaction) {
        Log.d("Share", "cacheModified() - BEGIN ");
        HashMap data = iTransaction.mResponse.response;
        MResponse response = super.cacheModified(iTransaction);
        Log.d("Share", "cacheModified() - BEGIN " + response);
        if (!response.isHandled) {
            int transactionId = iTransaction.requestType;
            if (!response.isError) {
                Message msg;
                HashMap dataMap;
                Feed feed;
                boolean status;
                String messageStrNew;
                switch (transactionId) {

                    case 112:
                        mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3));
                        break;
                    case 290:
                        if (messageInput != null) {
                            HashMap extraInfo = (HashMap) iTransaction.extraInfo;
                            String searchText = "" + extraInfo.get("searchString");
                            if ((Boolean) extraInfo.get("fromTo")) {
                                // A reply is forwarded only if its search string still equals the
                                // text currently being filtered, so late replies for older queries
                                // do not refresh the suggestions.
                                String filteredText = ((TeamPeopleSelector) recipientInput.getAdapter()).getMyFilter().getMyConstraint();
                                if (filteredText != null && searchText.equalsIgnoreCase(filteredText)) {
                                    msg = this.mHandler.obtainMessage(1, transactionId, 3, Boolean.TRUE);
                                    this.mHandler.sendMessage(msg);
                                }
                            } else if (messageInput.getAdapter() != null && ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter != null) {
                                CharSequence searchedText = ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter.currentConstraint;
                                if (searchedText != null && searchText.equalsIgnoreCase(searchedText.toString())) {
                                    mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3));
                                }
                            }
                        }
                        break;
                    case 340:
                    case 537:
                    case 680:
                        // Both Boolean fields are unboxed here and must be non-null before these
                        // replies arrive. The else branch expects data.posts to hold at least one
                        // post and passes the first one on.
                        if (!isCampaignListReady && !ackRequired) {
                            mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3));
                        } else {
                            Post createdPost = (Post) ((ArrayList) ((HashMap) response.response.get("data")).get("posts")).get(0);
                            mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3, createdPost));
                        }
                        break;
                    case 352: {
                        ProgressDialogHandler.dismiss(activityRef.get(), "1");
                        dataMap = (HashMap) data.get("data");
                        // Concatenating with "" turns a missing message into the text "null", so
                        // only an actual empty string falls back to the default text.
                        String messageStr = "" + dataMap.get("status_message");
                        if (messageStr.isEmpty()) {
                            messageStr = getString(R.string.doc_uploaded_successfully);
                        }
                        MAToast.makeText(activityRef.get(), messageStr, Toast.LENGTH_SHORT);
                        Intent intent = new Intent();
                        intent.putExtra("folderId", folderId2);
                        Cache.lastUploadFolderId = folderId2;
                        // Returns result 102 with the target folder and records that folder in
                        // Cache.lastUploadFolderId.
                        setResult(102, intent);
                        finishWithCleanup();
                    }
                    break;
                    case 386:
                    case 549:
                        mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3));
                        break;
                    case 406:
                    case 407: {
                        // Marks that campaigns were loaded and redraws the campaign title from the
                        // share campaign list.
                        hasCampaignsFlag = true;
                        headerBar.hideProgressLoaderInUI();
                        MModelVector<IdeaCampaign> ideaCampaigns = Cache.getIdeaCampaignsForShare();
                        if (transactionId == 405) {
                            Cache.teamLastIdeaCampaignID = projectId;
                            ideaCampaigns.clear();
                            ideaCampaigns.addAll(Project.teamIdeaCampaignListLite);
                        }
                        updateIdeaCampaignTitle(ideaCampaigns, true);
                    }
                    break;
                    case 422:
                        dataMap = (HashMap) data.get("data");
                        if (dataMap != null && dataMap.get("feed_id") != null) {
                            // A missing data map or feed id clears commentFeedId, and the handler
                            // then receives null.
                            commentFeedId = (String) dataMap.get("feed_id");
                        } else {
                            commentFeedId = null;
                        }
                        msg = this.mHandler.obtainMessage(1, transactionId, 3, commentFeedId);
                        this.mHandler.sendMessage(msg);
                        break;
                    case 523:
                        dataMap = (HashMap) data.get("data");
                        mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3, dataMap));
                        break;
                    case 524:
                        dataMap = (HashMap) data.get("data");
                        if (dataMap.containsKey("feed")) {
                            feed = (Feed) dataMap.get("feed");
                            msg = this.mHandler.obtainMessage(1, transactionId, 3, feed);
                            this.mHandler.sendMessage(msg);
                        }
                        // falls through
                    case 527:
                        dataMap = (HashMap) data.get("data");
                        if (dataMap.containsKey("feed")) {
                            feed = (Feed) dataMap.get("feed");
                            msg = this.mHandler.obtainMessage(1, transactionId, 3, feed);
                            this.mHandler.sendMessage(msg);
                        }
                        break;
                    case 539: {
                        String mention_suggestion = "" + ((HashMap) iTransaction.extraInfo).get("searchString");
                        // Picks the adapter whose filter this reply belongs to. The wiki fragment
                        // comes first, then blog settings (main field if focused, else cc), then
                        // this screen's recipient or cc field. If none of them applies, nothing is
                        // posted.
                        Fragment createWikiFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
                        Fragment blogSettingFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                        TeamPeopleSelector selectorAdapter = null;
                        if (createWikiFragment != null && ((CreateWikiFragment) createWikiFragment).getAdapter() != null) {
                            selectorAdapter = ((CreateWikiFragment) createWikiFragment).getAdapter();
                        } else if (blogSettingFragment != null) {
                            BlogSettingFragment blogSetting = (BlogSettingFragment) blogSettingFragment;
                            if (blogSetting.getAutoComplete().isFocused() && blogSetting.getAutoComplete().getAdapter() != null) {
                                selectorAdapter = blogSetting.getAdapter();
                            } else if (blogSetting.getCcAutoComplete().getAdapter() != null) {
                                selectorAdapter = (TeamPeopleSelector) (blogSetting.getCcAutoComplete().getAdapter());
                            }
                        } else if (recipientInput.isFocused() || ccAutoComplete!=null) {
                            // When the recipient field is not focused, the cc field's adapter is
                            // used.
                            selectorAdapter = (TeamPeopleSelector) (recipientInput.isFocused()? recipientInput.getAdapter() : ccAutoComplete.getAdapter());
                        } else
                            return response;

                        if (selectorAdapter != null) {
                            String filteredText = selectorAdapter.getMyFilter().getMyConstraint();
                            if (filteredText != null && mention_suggestion.equalsIgnoreCase(filteredText)) {
                                msg = this.mHandler.obtainMessage(1, transactionId, 3, Boolean.TRUE);
                                this.mHandler.sendMessage(msg);
                            }
                        }
                    }
                    break;
                    case 566:
                        dataMap = (HashMap) data.get("data");
                        // "success" is unboxed, so the map must contain it. On failure the server
                        // message goes out with arg2=4.
                        status = (Boolean) dataMap.get("success");
                        if (status) {
                            msg = this.mHandler.obtainMessage(1, transactionId, 3, dataMap);
                            this.mHandler.sendMessage(msg);
                        } else {
                            messageStrNew = new StringBuilder().append("").append(dataMap.get("message")).toString();
                            msg = this.mHandler.obtainMessage(1, transactionId, 4, messageStrNew);
                            this.mHandler.sendMessage(msg);
                        }
                        break;
                    case 568:
                        dataMap = (HashMap) data.get("data");
                        status = (Boolean) dataMap.get("success");
                        if (status) {
                            if (dataMap.containsKey("attachmentList")) {
                                ArrayList list = (ArrayList) dataMap.get("attachmentList");
                                if (post != null) {
                                    // The server's attachment list replaces the post's attachments
                                    // entirely rather than being merged into them.
                                    post.attachments.clear();
                                    post.attachments.addAll(list);
                                }
                            }
                            msg = this.mHandler.obtainMessage(1, transactionId, 3, dataMap);
                            this.mHandler.sendMessage(msg);
                        } else {
                            messageStrNew = new StringBuilder().append("").append(dataMap.get("message")).toString();
                            msg = this.mHandler.obtainMessage(1, transactionId, 4, messageStrNew);
                            this.mHandler.sendMessage(msg);
                        }
                        break;
                    case 611:
                        if (messageInput != null) {
                            String searchText = "" + ((HashMap) iTransaction.extraInfo).get("searchString");
                            if (messageInput.getAdapter() != null && ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter != null) {
                                CharSequence searchedText = ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter.currentConstraint;
                                if (searchedText != null && searchText.equalsIgnoreCase(searchedText.toString())) {
                                    mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3));
                                }
                            }
                        }
                        break;
                    case 614:
                    case 615:
                        // These two ids use what=2 instead of 1.
                        mHandler.sendMessage(mHandler.obtainMessage(2, transactionId, 3));
                        break;
                    case 679:
                        if (response.response.get("data") != null && response.response.get("data") instanceof HashMap) {
                            ArrayList emptyList = new ArrayList<>();
                            ArrayList history = response.response.get("data") != null
                                    ? (ArrayList) ((HashMap) response.response.get("data")).get("history")
                                    : emptyList;
                            // Here the order of the two int arguments is 3 then the transaction
                            // id. A missing history key sends null.
                            msg = this.mHandler.obtainMessage(1, 3, transactionId, history);
                            this.mHandler.sendMessage(msg);
                        }
                        break;

                    default:
                        return response;

                }

            } else {
                // Every failure first closes progress dialog "1". An error text is shown only if
                // it is non-blank, and then dialogs "0" and "2" are closed too.
                ProgressDialogHandler.dismiss(activityRef.get(), "1");
                String errMsg = response.errorString;
                if (errMsg != null && errMsg.trim().length() > 0) {
                    Message msg = this.mHandler.obtainMessage(-1, 0, 0, errMsg);
                    this.mHandler.sendMessage(msg);
                }
                ProgressDialogHandler.dismiss(activityRef.get(), "0");
                ProgressDialogHandler.dismiss(activityRef.get(), "2");
                // Failed attachment edits close the screen right away and skip the per-transaction
                // handling below.
                if (transactionId == 566 ||
                        transactionId == 568) {
                    finishWithCleanup();
                    return response;
                }

                switch (transactionId) {

                    case 386:
                        mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 4, errMsg));
                        // Dropping the upload model means a later retry starts without the failed
                        // upload's state.
                        this.uploadModel = null;
                        break;
                    case 340:
                    case 537:
                    case 680:
                        mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 4));
                        this.uploadModel = null;
                        break;
                    default:
                        return response;
                }

            }
        }
        return response;
    }
}
