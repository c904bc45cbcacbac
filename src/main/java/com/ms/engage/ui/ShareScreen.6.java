package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import com.chinalwb.are.Util;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TreeSet;

import ms.imfusion.collection.MModelVector;

/**
 * Compose screen for sharing a post; the audience chosen here drives the CC, guest, team-mention
 * and idea-campaign controls.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
    public MAToolBar headerBar;
    public String templatename;
    String postType;
    String projectId;
    MentionMultiAutoCompleteTextView messageInput;
    WeakReference<ShareScreen> activityRef;
    AlertDialog confirmDialog;
    boolean isDirty2;
    String commentFeedId = null;
    String selectedProjectId;
    ArrayList<String> selectedProjectIds;
    private final ArrayList<String> deliveryModes;
    private String ideaCampaignId;
    private AlertDialog alertDialog;
    private AutoCompleteTextView recipientInput;
    private MentionPickerAdapter mentionAdapter;
    private AppCompatDialog progressDialog;
    private int pendingMode = -1;
    private String commentId = "";
    private String draftId = null;
    private Boolean isDraftSaved;
    private Boolean isOptionEnabled;
    private Bundle savedState = null;
    private HashTagChooserFragment hashTagChooser;
    private ArrayList<CoreValue> coreValues;
    private String docFolderPath = "";
    private boolean hasCampaigns = false;
    private boolean campaignRequested = false;
    private PopupWindow popupWindow;
    private RelativeLayout guestLayout, ccContainer;
    private boolean guestAllowed, ccAllowed, isPinned;
    private TextView ccHintText;

    /**
     * Shows the upload picker. Which options appear depends on templatename, which must be
     * non-null, and activityRef must still hold the activity.
     */
    public static void showUploadOptions(final ShareScreen activity, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.activityRef.get());
        builder.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(activity.activityRef.get());


        View view = inflater.inflate(
                R.layout.dialog_share_screen_footer, null);
        view.findViewById(R.id.post_options_layout).setVisibility(View.GONE);
        view.findViewById(R.id.post_template_options_layout).setVisibility(View.VISIBLE);
        TextView pictureTextView = view.findViewById(R.id.upload_via_camera_layout);
        TextView galleryTextView = view.findViewById(R.id.upload_via_gallery_layout);
        TextView gifTextView = view.findViewById(R.id.upload_gif_layout);
        TextView recordAudioTextView = view.findViewById(R.id.record_audio_layout);
        TextView fileTextView = view.findViewById(R.id.upload_via_file_layout);
        int imageId = R.string.str_upload_via;

        // str_upload_via takes one argument; each option fills in its own source name.
        pictureTextView.setText(String.format(activity.getString(imageId), activity.getString(R.string.str_camera)));
        galleryTextView.setText(String.format(activity.getString(imageId), activity.getString(R.string.str_gallery)));
        fileTextView.setText(String.format(activity.getString(imageId), activity.getString(R.string.file)));

        pictureTextView.setOnClickListener(new UploadTypeClickListener(activity,1));
        galleryTextView.setOnClickListener(new DispatchClickListener6(activity, galleryTextView,3));
        gifTextView.setOnClickListener(new GifClickListener(activity, 1));
        recordAudioTextView.setOnClickListener(new ShareScreenClickListener(activity, 1));
        fileTextView.setOnClickListener(new ShareScreenClickListener2(activity, 2));

        // each visible option is tagged with the upload request code it starts
        //Open camera gallery
        if (activity.templatename.equalsIgnoreCase(activity.getString(R.string.add_photo))) {
            pictureTextView.setTag(101);
            galleryTextView.setTag(102);
            gifTextView.setTag(103);


            pictureTextView.setVisibility(View.VISIBLE);
            galleryTextView.setVisibility(View.VISIBLE);
            gifTextView.setVisibility(View.VISIBLE);

            recordAudioTextView.setVisibility(View.GONE);
            fileTextView.setVisibility(View.GONE);
        } else if (activity.templatename.equalsIgnoreCase(activity.getString(R.string.video))) {
            pictureTextView.setTag(104);
            galleryTextView.setTag(105);
            pictureTextView.setVisibility(View.VISIBLE);
            galleryTextView.setVisibility(View.VISIBLE);
            gifTextView.setVisibility(View.GONE);

            recordAudioTextView.setVisibility(View.GONE);
            fileTextView.setVisibility(View.GONE);
        } else {
            recordAudioTextView.setTag(106);
            fileTextView.setTag(107);

            pictureTextView.setVisibility(View.GONE);
            galleryTextView.setVisibility(View.GONE);
            gifTextView.setVisibility(View.GONE);

            recordAudioTextView.setVisibility(View.VISIBLE);
            fileTextView.setVisibility(View.VISIBLE);
        }


        builder.setView(view);
        activity.confirmDialog = builder.create();
        activity.confirmDialog.show();
        // Transparent window background so only the inflated footer layout's own background shows.
        activity.confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Handles a pick in the share-with list. The notify switch label follows the audience, and any
     * selected idea campaign is dropped so it does not carry over to the new audience.
     */
    public static void onShareWithSelected(ShareScreen activity, String[] items, DialogInterface dialog, int item) {
        String addString = activity.getString(R.string.share_with_format, activity.getString(R.string.everyone));

        if (items[item].equals(activity.getString(R.string.to_all_my_followers)))
            ((TextView) activity.findViewById(R.id.notify_followers_switch)).setText(activity.getString(R.string.str_notify_follower));
        else
            ((TextView) activity.findViewById(R.id.notify_followers_switch)).setText(activity.getString(R.string.str_notify_to_all_team_setting));
        activity.applyShareOption(items, item);
        dialog.dismiss();
        activity.ideaCampaignId = null;
        activity.updateIdeaCampaignTitle("");
    }

    /**
     * Toggles the rich-text bar. Turning it off while the text holds HTML asks for confirmation
     * first instead of switching straight away.
     */
    public static void toggleRichText(ShareScreen activity, View view) {
        if (activity.activityRef.get().findViewById(R.id.richTextBar).getVisibility() == View.VISIBLE) {
            if (Util.isHtml(activity.messageInput.getHtml())) {
                activity.progressDialog = UiUtility.getDialogBox(activity.activityRef.get(), activity.activityRef.get(),
                        "", activity.getString(R.string.alert_rich_text_to_plain));
                activity.progressDialog.show();
            } else {

                activity.disableRichText();
                activity.disableRichText();
            }


        } else {
            activity.findViewById(R.id.richTextBar).setTag("sticky");
            activity.activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
            activity.messageInput.setRichTextEnabled(true);
            activity.enableRichText();
        }

    }

    /**
     * The chooser's dialog only exists once the fragment is showing, so the listener is attached
     * only when both are present.
     */
    public static void attachDialogDismissListener(ShareScreen activity) {
        if (activity.hashTagChooser != null) {
            if (activity.hashTagChooser.getDialog() != null)
                activity.hashTagChooser.getDialog().setOnDismissListener(new MultiDismissListener(activity,0));
        }
    }

    /**
     * Replaces the recipient list only when it really changed. An empty incoming list leaves the
     * current one untouched.
     */
    private void setRecipientList(ArrayList<String> appendRecipientList) {
        boolean listChanged = false;
        if (deliveryModes.size() == 0 && appendRecipientList.size() != 0) {
            deliveryModes.addAll(appendRecipientList);
            listChanged = true;
        } else if (appendRecipientList.size() > 0) {
            // check whether the incoming recipient list differs from the current one
            TreeSet<String> listOne = new TreeSet<>(deliveryModes);
            TreeSet<String> listTwo = new TreeSet<>(appendRecipientList);
            if (!listOne.equals(listTwo)) {
                deliveryModes.clear();
                deliveryModes.addAll(appendRecipientList);
                listChanged = true;
            }
        }
        // refresh recent direct message suggestions when the recipient list changed
        if (listChanged && !ConfigurationCache.dmTopicBaseEnabled) {
            commentFeedId = null;
            String[] recipients = new String[appendRecipientList.size()];
            appendRecipientList.toArray(recipients);
            if (headerBar != null)
                headerBar.showProgressLoaderInUI();
            RequestUtility.getRecentDirectMessagesRequest(activityRef.get(), activityRef.get(), recipients);
        } else
            commentFeedId = null;
    }

    /**
     * Sizes the view to the loaded image. For example, 1920x1080 gives a ratio of about 1.78. With
     * WRAP_CONTENT height, the view's height follows its width divided by that ratio.
     */
    static void setImageAspectRatio(ShareScreen activity, SimpleDraweeView simpleDraweeView, ImageInfo imageInfo) {
        if (imageInfo != null) {
            int w = imageInfo.getWidth(), h = imageInfo.getHeight();
            float aspectRatio = (float) w / h;
            simpleDraweeView.setAspectRatio(aspectRatio);
            simpleDraweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Applies the chosen audience. savedState is cleared on every pick. Options that match none of
     * the labels below only update pendingMode and the hint.
     */
    private void applyShareOption(String[] items, int item) {
        savedState = null;
        // The team option is recognised by either of its two labels, and only when groups,
        // projects or departments are enabled.
        if ((AppManager.isMangoGroups || AppManager.isMangoProjects || AppManager.isMangoDepartments)
                && (items[item].equals(getString(R.string.str_In) + " " + getString(R.string.team_txt)) || items[item].equals(getString(R.string.share_with_format, getString(R.string.team_txt))))) {
            guestLayout.setVisibility(View.GONE);

            if (postType != null && postType.equals(getString(R.string.str_write_a_post))) {
                if (mentionAdapter != null) {
                    mentionAdapter.setTeamMentionFlag(false);
                }

                if (ccAllowed) {
                    ccContainer.setVisibility(View.VISIBLE);
                    ccHintText.setTag(R.string.share_with_team);
                }


                // On this server version CC stays hidden even when ccAllowed showed it just above.
                if (Utility.isServerVersion13_1(activityRef.get()))
                    ccContainer.setVisibility(View.GONE);
            } else if (postType != null && postType.equals(getString(R.string.str_greeting))) {
                if (mentionAdapter != null) {
                    this.updateTeamMentionFlag();
                }
            } else if (mentionAdapter != null) {
                this.updateTeamMentionFlag();
            }

        } else if ((items[item].equals(getString(R.string.to_all_my_followers)))) {
            ccContainer.setVisibility(View.GONE);
            guestLayout.setVisibility(View.GONE);
            Cache.selectedProjects.clear();
            selectedProjectIds = new ArrayList<>();
            if (postType != null && postType.equals(getString(R.string.share_an_update)))
                ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.share_with) + ":");
            projectId = null;
            if (mentionAdapter != null)
                mentionAdapter.setTeamMentionFlag(false);

            // Only idea posts show the campaign selector, and only when guestAllowed; every other
            // post type hides it and removes its click handler.
            switch (Utility.getViewTag(messageInput)) {
                case R.string.post_an_idea:
                    if (guestAllowed) {
                        findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
                        findViewById(R.id.title_layout_idea).setOnClickListener(activityRef.get());
                        hasCampaigns = true;
                        // A campaign already chosen is kept and shown as the title.
                        if (ideaCampaignId != null) {
                            updateIdeaCampaignTitle(ideaCampaignId);
                            findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                        } else {
                            MModelVector<IdeaCampaign> shareCampaigns = Cache.getIdeaCampaignsForShare();
                            // The cached list is shown only after a request has been made and the
                            // fetch has finished; until then the campaign list is requested.
                            if (campaignRequested && Cache.isIdeaCampaignListFetched) {
                                hasCampaigns = true;
                                findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                                showIdeaCampaigns(shareCampaigns, false);
                            } else {
                                // Set before the response arrives, so the next pick shows the list
                                // once Cache.isIdeaCampaignListFetched is true.
                                campaignRequested = true;
                                hasCampaigns = shareCampaigns.size() > 0;
                                ((TextView) findViewById(R.id.action_title_idea)).setText(getString(R.string.select_str) + " " + getString(R.string.str_idea_campaign));
                                findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                                // Fetches at least 20 campaigns, or the whole cached count if
                                // larger: 5 cached gives 20, 35 cached gives 35.
                                int fetchLimit = Cache.ideaCampaignList.size() < 20 ? 20 : Cache.ideaCampaignList.size();
                                // Campaigns are requested only when no project is set.
                                if (this.projectId == null || this.projectId.isEmpty()) {
                                    headerBar.showProgressLoaderInUI();
                                    RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, fetchLimit, true, this.projectId);
                                }
                            }
                        }
                    } else {
                        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
                        findViewById(R.id.title_layout_idea).setOnClickListener(null);
                    }
                    break;
                default:
                    findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
                    findViewById(R.id.title_layout_idea).setOnClickListener(null);
                    break;
            }


        } else if ((items[item].equals(getString(R.string.to_everyone)) || items[item].equals(getString(R.string.share_with_format, getString(R.string.everyone))))) {

            ccContainer.setVisibility(View.GONE);
            guestLayout.setVisibility(View.GONE);
            selectedProjectIds = new ArrayList<>();
            Cache.selectedProjects.clear();
            if (mentionAdapter != null) {
                mentionAdapter.setTeamMentionFlag(false);
            }
            projectId = null;
        }

        // Keeps the index of the chosen option, even when it matched none of the branches above.
        pendingMode = item;
        if (postType != null && postType.equals(getString(R.string.share_an_update)))
            messageInput.setHint(R.string.enter_your_update_here);
    }
}
