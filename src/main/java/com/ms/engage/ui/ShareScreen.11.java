package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.colorpicker.ColorDialog;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_AlignmentLeft;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_BackgroundColor;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Bold;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontColor;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontSize;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Italic;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Link;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListBullet;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListNumber;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Underline;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.StringFormatter;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Compose screen for posts, comments and shares. It decides from the intent extras whether to edit
 * a cached feed, start a new temporary feed or comment, and which attachments to preload.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier
{
	private boolean isVersionAtLeast1292;
	private boolean isVersionAtLeast1293;
	WeakReference<ShareScreen> activityRef;
	private boolean isIdeaCampaign;
	ArrayList<EngageUser> selectedUsers;
	private RelativeLayout ccContainer;
	private TextView ccHintText;
	String projectId;
	private boolean acknowledgeRequired;
	private String ideaCampaignId;
	private String colleagueFelixId;
	private String awardCategoryId;
	private LinearLayout composeTitleLayout;
	private String sharedText;
	AlertPostTemplate postTemplate;
	MentionMultiAutoCompleteTextView messageInput;
	private String noteId;
	private ImageView postSettingIcon;
	private ColorPickerView fontColorPicker;
	private ColorPickerView backgroundColorPicker;
	private boolean isDirectMessage;
	private boolean isProject;
	private boolean isColleague;
	private int shareType;
	private boolean hideDropDown;
	Feed feed;
	private Comment comment;
	private AutoCompleteTextView recipientInput;
	private boolean attachmentsVisible;
	String postType;
	boolean hasMessage;
	private MentionPickerAdapter mentionAdapter;
	private Bundle intentExtras;
	public String templatename;
	private RelativeLayout guestLayout;
	private boolean isLatestServer;
	boolean isVersionAtLeast1291;
	private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
	private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
	private String feedId = "";
	private String commentId = "";
	private String editFeedId = null;
	private boolean fromNotification = false;
	private boolean isVersionAtLeast1294 = false;
	private boolean isServerVersion15_5 = false;
	boolean isServerVersion15_6 = false;
	boolean isServerVersion15_7 = false;
	private boolean hideTeam = false;
	private boolean isVersionAtLeast11_5 = true;
	private boolean isDraft = false;
	private boolean isAnonymousPost;
	private boolean isApproval;
	private boolean gifSelected;
	boolean isDraftPost;
	boolean isDraftWiki;
	private boolean onlyContain;
	boolean isRenameWiki;
	public boolean isShareStory;
	String postId;
	private boolean isYard4App;
	Boolean isAnonymous;
	private Boolean fromPostDetail;
	private int extraReviewData;
	String wikiTitle;
	boolean isAlert;
	public boolean fromTemplateAttachment;
	boolean hasUnsavedEdits;
	Boolean hasUnsavedChanges;
	ArrayList<String> selectedProjectIds;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("ShareScreen", "ShareScreen onCreate() :: START ::");
		super.onCreate(savedInstanceState);
		// Listeners and helpers below receive this activity through a weak reference rather than a
		// direct one.
		activityRef = new WeakReference<>(this);
		SharedPreferences sharedPreferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

		setContentView(R.layout.share_screen_layout);

		PulsePreferencesUtility preferencesUtility = PulsePreferencesUtility.INSTANCE;
		SharedPreferences appPreferences = preferencesUtility.get(activityRef.get());
		// When the key is missing, the flag defaults to true. In that case the screen shows the
		// sign-in text and closes without building anything.
		boolean isLastLoggedIn = appPreferences.getBoolean("last_logged_in", true);
		isYard4App = getResources().getBoolean(R.bool.isYard4App);
		// The static post category and hashtag selections are cleared before the sign-in check.
		// Even a screen that closes at once leaves no earlier selection behind.
		Cache.selectedPostCategory.clear();
		Cache.selectedPostHashtags.clear();
		if(isLastLoggedIn)
		{
			String pleaseLoginText = getString(R.string.please_sign_in_text) + " " + Utility.getApplicationName(ShareScreen.this);
			// The message is queued on the handler before finish(), so the sign-in text is still
			// delivered while the activity closes.
			Message message = mHandler.obtainMessage(-1, 1, 1, pleaseLoginText);
			mHandler.sendMessage(message);
			finish();
			return;
		}
		boolean isImportDocumentFlow = sharedPreferences.getBoolean("isImportDocumentFlow", false);
		isLatestServer = Utility.isLatestServer(activityRef.get()) == 1;
		// When no server version is stored, "0.0" is used, so every version flag below reads that
		// default.
		String mangoServerVersion_ = appPreferences.getString("mangoapps_current_version", "0.0");
		isVersionAtLeast1291 = (mangoServerVersion_.compareTo("12.91") > -1);
		isVersionAtLeast1292 = (mangoServerVersion_.compareTo("12.92") > -1);
		isVersionAtLeast1293 = (mangoServerVersion_.compareTo("12.93") > -1);
		isVersionAtLeast1294 = (mangoServerVersion_.compareTo("12.94") > -1);
		isServerVersion15_5 = Utility.isServerVersion15_5(activityRef.get());
		isServerVersion15_6 = Utility.isServerVersion15_6(activityRef.get());
		isServerVersion15_7 = Utility.isServerVersion15_7(activityRef.get());
		// This reads the same stored version key through StringFormatter, also defaulting to
		// "0.0", and compares it against 11.5.
		isVersionAtLeast11_5 = StringFormatter.compareVersions(preferencesUtility, activityRef.get(), "mangoapps_current_version", "0.0", "11.5") >= 0;
		selectedUsers = new ArrayList<>();
		wikiTitle="";

		intentExtras = getIntent().getExtras();
		// Without extras there is no share type or context to build from, so the screen closes
		// through the cleanup path.
		if (intentExtras == null) {
			finishWithCleanup();
			return;
		}

		isDirectMessage = intentExtras.getBoolean("isDirectMessage");
		isProject = intentExtras.getBoolean("isProject");
		isColleague = intentExtras.getBoolean("isColleague");
		shareType = intentExtras.getInt(getString(R.string.share_value));

		if (intentExtras.containsKey("projectId")) {
			projectId = intentExtras.getString("projectId");
			selectedProjectIds.add(projectId);
		}
		if(intentExtras.containsKey("felixId")) {
			colleagueFelixId = intentExtras.getString("felixId");
		}
		if(intentExtras.containsKey("ideaCampId")) {
			ideaCampaignId = intentExtras.getString("ideaCampId");
		}
		if(intentExtras.containsKey("isIdeaCamp")) {
			isIdeaCampaign = intentExtras.getBoolean("isIdeaCamp");
		}
		if (intentExtras.containsKey("isDraft"))
		{
			isDraft = intentExtras.getBoolean("isDraft");
		}
		if (intentExtras.containsKey("hideDropDown"))
		{
			hideDropDown = intentExtras.getBoolean("hideDropDown");
		}
		if (intentExtras.containsKey("noteId"))
		{
			noteId = intentExtras.getString("noteId");
		}
		// postId may be set up to three times. A wikiID from the draft-wiki or rename-wiki extras
		// overwrites a draft post's postId, and the last block read wins.
		if(intentExtras.containsKey("isDraftPost")) {
			isDraftPost = intentExtras.getBoolean("isDraftPost");

			if(intentExtras.containsKey("postId"))
				postId = intentExtras.getString("postId");
		}
		if(intentExtras.containsKey("isDraftWiki")) {
			isDraftWiki = intentExtras.getBoolean("isDraftWiki");
			// onlyContain is read only when the isDraftWiki key exists. Otherwise it keeps its
			// default false.
			onlyContain = intentExtras.getBoolean("onlyContain");
			if(intentExtras.containsKey("wikiID"))
				postId = intentExtras.getString("wikiID");
		}
		if(intentExtras.containsKey("isRenameWiki")) {
			isRenameWiki = intentExtras.getBoolean("isRenameWiki");

			if(intentExtras.containsKey("wikiID"))
				postId = intentExtras.getString("wikiID");
		}

		if (intentExtras.containsKey("isApproval"))
		{
			isApproval = intentExtras.getBoolean("isApproval");
			// An approval flow hides the whole footer.
			if (isApproval) {
				findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
			}
		}
		if(intentExtras.containsKey("isStoreShare")) {
			isShareStory = intentExtras.getBoolean("isStoreShare");
		}
		if (intentExtras.containsKey("extraReviewData"))
		{
			// The field stays 0 when the key is absent. The -1 default applies only when the key
			// exists but holds no int.
			extraReviewData = intentExtras.getInt("extraReviewData", -1);
		}
		if (intentExtras.containsKey("fromPostDetail"))
		{
			// fromPostDetail stays null when the key is absent. For that reason the check further
			// down uses Boolean.TRUE.equals instead of unboxing.
			fromPostDetail = intentExtras.getBoolean("fromPostDetail");
		}
		// This is the standard Android EXTRA_TEXT key, carrying plain text that another app
		// shared.
		sharedText = intentExtras.getString("android.intent.extra.TEXT");
		// The static admin flags are refreshed on every create, so they follow the current
		// account.
		Engage.isAdmin = Utility.isDomainAdmin(activityRef.get());
		Engage.isIntranetAdmin = Utility.isIntranetAdmin(activityRef.get());
		fromNotification = intentExtras.getBoolean("fromNotification");

		setToolbar();

		// These share types show the generic share title in the header.
		if (shareType == 207 || shareType == 213 || shareType == 217 || shareType == 218 ||
				shareType == 224 || shareType == 229 || shareType == 203 || shareType == 230) {
			updateHeaderBar(getString(R.string.str_share), false);
		}

		View[] headerViews = {findViewById(R.id.share_layout_view_id)};
		UiUtility.setBackgroundColor(activityRef.get(), headerViews);
		MAThemeUtil themeUtil = MAThemeUtil.INSTANCE;
		themeUtil.setViewThemeDarkBackground(findViewById(R.id.team_people_selector_layout));
		themeUtil.setViewBackgroundThemeColor(findViewById(R.id.hashTagCount));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.camera_btn)));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.gallery_view)));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.audio_rec)));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.attachment_btn)));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.rich_text_icon)));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.hashTagsBtn)));
		TextView gifBtn2 = (TextView) findViewById(R.id.gif_btn);
		themeUtil.setTextViewThemeColor(gifBtn2);
		// The cast requires the gif button's background to be a GradientDrawable. It is then given
		// a transparent fill and a 1dp stroke in the theme color.
		GradientDrawable shape = (GradientDrawable) gifBtn2.getBackground();
		shape.setColor(ContextCompat.getColor(activityRef.get(), R.color.transparentColor));
		shape.setStroke(UiUtility.dpToPx(activityRef.get(), 1.0F), themeUtil.getThemeColor(activityRef.get()));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.settings_icon)));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.plus_icon)));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.cc_btn)));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.cc_title_txt)));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.cc_plus_icon)));
		themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.rich_text_bar_plus_btn)));

		ccContainer = (RelativeLayout)findViewById(R.id.cc_layout);
		ccHintText = (TextView)findViewById(R.id.cc_title);
		ccContainer.setOnClickListener(activityRef.get());
		composeTitleLayout = (LinearLayout) findViewById(R.id.compose_title_view_id);
		postSettingIcon = (ImageView) findViewById(R.id.post_setting);
		postSettingIcon.setOnClickListener(activityRef.get());
		guestLayout = (RelativeLayout) findViewById(R.id.guest_user_team_info_container);
		guestLayout.setOnClickListener(activityRef.get());

		findViewById(R.id.attachment_layout).setOnClickListener(activityRef.get());
		findViewById(R.id.camera_layout).setOnClickListener(activityRef.get());
		findViewById(R.id.audio_rec_layout).setOnClickListener(activityRef.get());
		findViewById(R.id.gallery_view_layout).setOnClickListener(activityRef.get());
		updateGifLayoutVisibility(false);
		messageInput = (MentionMultiAutoCompleteTextView) findViewById(R.id.compose_msg);
		messageInput.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.whiteDark));
		AREditText.startMonitor();
		fontColorPicker = (ColorPickerView) findViewById(R.id.fontColorPicker);
		backgroundColorPicker = (ColorPickerView) findViewById(R.id.backgroundColorPicker);

		fontColorPicker.setmDefaultColor(Color.DKGRAY);
		backgroundColorPicker.setmDefaultColor(ContextCompat
				.getColor(this, R.color.white_semi));
		// The two pickers are linked to each other in both directions.
		fontColorPicker.setSecondColorPicker(backgroundColorPicker);
		backgroundColorPicker.setSecondColorPicker(fontColorPicker);
		messageInput.requestFocus();
		messageInput.setComposeView(true);
		// toolbar
		FontDrawable.Builder headerBarBuilder = new FontDrawable.Builder(activityRef.get(), '\uf032', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		Context context = activityRef.get();
		FontDrawable fontDrawableBold = androidx.constraintlayout.core.motion.utils.a_2.c(context, R.color.black, headerBarBuilder);
		FontDrawable.Builder headerBuilder2 = new FontDrawable.Builder(activityRef.get(), '\uf033', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableItalic = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder2);
		FontDrawable.Builder headerBuilder3 = new FontDrawable.Builder(activityRef.get(), '\uf0cd', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableUnderline = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder3);
		FontDrawable.Builder headerBuilder4 = new FontDrawable.Builder(activityRef.get(), '\uf0cb', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableListNumber = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder4);
		FontDrawable.Builder headerBuilder5 = new FontDrawable.Builder(activityRef.get(), '\uf0ca', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableListBullet = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder5);
		FontDrawable.Builder headerBuilder6 = new FontDrawable.Builder(activityRef.get(), '\uf036', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableLeft = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder6);
		FontDrawable.Builder headerBuilder7 = new FontDrawable.Builder(activityRef.get(), '\uf037', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableCenter = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder7);
		FontDrawable.Builder headerBuilder8 = new FontDrawable.Builder(activityRef.get(), '\uf038', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableRight = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder8);
		FontDrawable.Builder headerBuilder9 = new FontDrawable.Builder(activityRef.get(), '\uf031', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableFontColor = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder9);
		FontDrawable.Builder headerBuilder10 = new FontDrawable.Builder(activityRef.get(), '\uf034', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableFontSize = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder10);
		FontDrawable.Builder headerBuilder11 = new FontDrawable.Builder(activityRef.get(), '\uf031', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableBackgroundColor = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder11);
		FontDrawable.Builder headerBuilder12 = new FontDrawable.Builder(activityRef.get(), '\uf0c1', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
		FontDrawable fontDrawableLink = androidx.constraintlayout.core.motion.utils.a_2.c(activityRef.get(), R.color.black, headerBuilder12);

		// ColorDialog keeps its palette and theme color in static fields. They are set before the
		// tool items that open the dialogs are built.
		ColorDialog.colorPalette = ConfigurationCache.colorPalette;
		ColorDialog.themeColor = themeUtil.getThemeColor(activityRef.get());

		ARE_ToolbarDefault areToolbarDefault = (ARE_ToolbarDefault) findViewById(R.id.areToolbar);
		ARE_ToolItem_Bold toolItemBold = new ARE_ToolItem_Bold(fontDrawableBold, ContextCompat.getColor(activityRef.get(), R.color.about_color));
		ARE_ToolItem_Italic toolItemItalic = new ARE_ToolItem_Italic(fontDrawableItalic, ContextCompat.getColor(activityRef.get(), R.color.about_color));
		ARE_ToolItem_Underline toolItemUnderline = new ARE_ToolItem_Underline(fontDrawableUnderline, ContextCompat.getColor(activityRef.get(), R.color.about_color));
		ARE_ToolItem_ListNumber toolItemListNumber = new ARE_ToolItem_ListNumber(fontDrawableListNumber, ContextCompat.getColor(activityRef.get(), R.color.about_color));
		ARE_ToolItem_ListBullet toolItemListBullet = new ARE_ToolItem_ListBullet(fontDrawableListBullet, ContextCompat.getColor(activityRef.get(), R.color.about_color));
		ARE_ToolItem_AlignmentLeft toolItemAlignmentLeft = new ARE_ToolItem_AlignmentLeft(fontDrawableLeft, fontDrawableCenter, fontDrawableRight, activityRef.get(), getString(R.string.str_left_align), getString(R.string.str_center_align), getString(R.string.str_right_align), ContextCompat.getColor(activityRef.get(), R.color.about_color));
		ARE_ToolItem_FontColor toolItemFontColor = new ARE_ToolItem_FontColor(fontColorPicker, fontDrawableFontColor, ContextCompat.getColor(activityRef.get(), R.color.about_color), getString(R.string.str_color_picker_title));
		ARE_ToolItem_FontSize toolItemFontSize = new ARE_ToolItem_FontSize(fontDrawableFontSize, activityRef.get(), ContextCompat.getColor(activityRef.get(), R.color.about_color));
		ARE_ToolItem_BackgroundColor toolItemBackgroundColor = new ARE_ToolItem_BackgroundColor(backgroundColorPicker, fontDrawableBackgroundColor, ContextCompat.getColor(activityRef.get(), R.color.about_color), getString(R.string.str_select_bg_color));
		ARE_ToolItem_Link toolItemLink = new ARE_ToolItem_Link(fontDrawableLink, getString(R.string.str_display_text), getString(R.string.str_url_required), getString(R.string.cancel), getString(R.string.str_add_link), getString(R.string.str_enter_url_here), getString(R.string.str_enter_display_text_here), getString(R.string.str_link_can_not_be_empty));

		areToolbarDefault.addToolbarItem(toolItemFontSize);
		areToolbarDefault.addToolbarItem(toolItemBold);
		areToolbarDefault.addToolbarItem(toolItemItalic);
		areToolbarDefault.addToolbarItem(toolItemUnderline);
		areToolbarDefault.addToolbarItem(toolItemLink);
		areToolbarDefault.addToolbarItem(toolItemListBullet);
		areToolbarDefault.addToolbarItem(toolItemListNumber);
		areToolbarDefault.addToolbarItem(toolItemFontColor);
		areToolbarDefault.addToolbarItem(toolItemBackgroundColor);
		areToolbarDefault.addToolbarItem(toolItemAlignmentLeft);

		messageInput.setToolbar(areToolbarDefault);

		ArrayList<EngageUser> mentionUsers = new ArrayList<>();
		mentionAdapter = new MentionPickerAdapter(this, mentionUsers, R.layout.mention_item_layout, messageInput,
				activityRef.get(), messageInput.getClickListener());
		messageInput.setAdapter(null);
		messageInput.setOnTouchListener(new KeyboardShowTouchListener(this));
		findViewById(R.id.hashTagLayout).setOnClickListener(this);

		// Share type 230 skips all setup here. Types 207, 224 and 229 get a temporary comment.
		// Types 217 and 218 get neither a feed nor a comment. Every other type gets a feed, either
		// the one being edited or a new placeholder.
		if(shareType != 230) {
			if (shareType != 207 && shareType != 224 && shareType != 229) {
				if (shareType != 218 && shareType != 217) {
					// Load the feed being edited, or build a temporary one for a new post
					editFeedId = intentExtras.getString("feedId");
					boolean feedLoaded = false;
					// A story share never edits, even when a feedId is passed. It always falls
					// through to a fresh temporary id.
					if (editFeedId != null && !isShareStory) {
						feedId = editFeedId;
						feed = FeedsCache.getInstance().getFeed(feedId);
						if (feed != null) {
							if (feed.attachments != null && feed.attachments.size() > 0) {
								for (Attachment attachment : feed.attachments) {

									File file = new File(attachment.url, attachment.name);
									CustomGalleryItem item = new CustomGalleryItem();
									// This marks the cached Attachment object itself, not a copy,
									// because the same instance is stored on the gallery item
									// below.
									attachment.status = 1;
									item.id = attachment.id;
									item.fileName = attachment.name;
									item.fileSize = String.valueOf(attachment.size);
									item.sdcardPath = attachment.url;
									item.mimeType = FileUtility.getMimeType(file.getAbsolutePath());
									item.updatedAt = attachment.attachmentDownloadedTime;
									item.isSeleted = true;
									item.attachmemt = attachment;
									attachmentItems.add(item);
								}
							}
							findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
							// attachmentItems2 is replaced with the edited feed's attachments, and
							// the selected-attachment count is taken from it.
							attachmentItems2.clear();
							attachmentItems2.addAll(attachmentItems);
							setGifFromUrls(feed.gifList);
							Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems2.size();
							feedLoaded = true;
						}
					}
					else {
						// Decrementing the shared counter before use gives each temporary feed or
						// comment an id no earlier one in this process has taken.
						feedId = String.valueOf(--Constants.tempId);
					}
					// This also runs when editFeedId was given but the feed is absent from
					// FeedsCache. The placeholder then reuses that id rather than a temporary one.
					if (!feedLoaded) {
						String title = "";
						String moodId = "";
						String moodVal = "";
						String mentionsJSON = "";
						String id = "";
						String type = "FAV";

						String sourceString = Utility.processFeedTitleJSON(title, moodId, Engage.myFullName,
								Utility.getFelixID(activityRef.get()), id, type, "Android", moodVal, mentionsJSON,
								"", "",feedId,hasSelectedNames());
						// The placeholder feed uses the current time in milliseconds as its
						// timestamp and the signed-in user's name and id as author.
						feed = buildFavoriteFeed(feedId, Engage.myFullName, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), sourceString, getUserImageUrl());
					}
					// Both the edited feed and the new placeholder go into the master cache, so
					// later lookups by feedId find this feed.
					FeedsCache.getInstance().addFeedToMaster(feed);
				}
			} else {
				// Comment share types work on a temporary comment
				commentId = String.valueOf(--Constants.tempId);
				FeedCommentCreator feedCommentCreator = new FeedCommentCreator();
				comment = feedCommentCreator.createComment(commentId, "", Engage.myFullName, "Android",
						String.valueOf(System.currentTimeMillis()), Utility.getFelixID(activityRef.get()),
						getUserImageUrl(), false, 0, false);
			}
		}

		// When a FILTER_STRING is passed, setupShareScreen is not called and any shared text is
		// not applied. The filter value becomes the post type instead.
		if (intentExtras.containsKey("FILTER_STRING"))
			postType = intentExtras.getString("FILTER_STRING");
		else {
			setupShareScreen(intentExtras);
			if (sharedText != null) {
				postType = getString(R.string.share_an_update);
				if (sharedText != null)
					messageInput.setText(sharedText);
			}
		}

		// Action codes 211 and 215 both open the camera, and 212 opens the audio recorder. Any
		// other value, including the -1 default, does nothing.
		if (intentExtras.getInt("action", -1) != -1) {
			switch (intentExtras.getInt("action", -1)) {
				case 211:
				case 215:
					openCamera();
					break;
				case 212:
					openAudioRecorder();
					break;
			}
		}

		// The team is hidden only when showTeam is present and false. A missing key leaves it
		// shown.
		if (intentExtras.containsKey("showTeam") && !intentExtras.getBoolean("showTeam"))
			hideTeam = true;

		if (intentExtras.containsKey("templateContent")) {
			String templateJson = intentExtras.getString("templateContent", "");
			postTemplate = Utility.gson.fromJson(templateJson, AlertPostTemplate.class);
		}
		if (intentExtras.containsKey("isAlert"))
			isAlert = intentExtras.getBoolean("isAlert", false);
		// The rich text bar is hidden for an alert template, or for any template whose icon
		// properties are not "000".
		if (postTemplate!=null && ((isAlert) || (!postTemplate.getIconProperties().equals("000"))) )
			hideRichTextBar();
		if(intentExtras.containsKey("fromTemplateAttachment")){
			fromTemplateAttachment = intentExtras.getBoolean("fromTemplateAttachment");
		}
		if(intentExtras.containsKey("templatename"))
			templatename = intentExtras.getString("templatename");
		// When both lists are present, updated_list wins. Its items go through addAttachment.
		// captured_list instead replaces gifItems as a whole.
		if (fromTemplateAttachment && intentExtras.containsKey("updated_list")) {
			ArrayList<CustomGalleryItem> captured = new ArrayList<>((ArrayList<CustomGalleryItem>) intentExtras.getSerializable("updated_list"));
			findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
			// For a story share, existing attachments are cleared first so the template's files
			// are not appended to them.
			if (isShareStory)
				clearAttachments();
			attachmentsVisible = true;
			for (CustomGalleryItem item : captured) {
				addAttachment(item);
			}
		} else if (fromTemplateAttachment && intentExtras.containsKey("captured_list")) {
			ArrayList<CustomGalleryItem> captured = new ArrayList<>((ArrayList<CustomGalleryItem>) intentExtras.getSerializable("captured_list"));
			findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
			if (isShareStory)
				clearAttachments();
			attachmentsVisible = true;
			gifItems = captured;
		}

		// Unless an import-document flow is in progress, the stored import path, flag and mime
		// type are reset. This keeps a stale import out of this compose session.
		if(!isImportDocumentFlow){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("temp_import_doc_path", null);
			editor.putBoolean("isImportDocumentFlow", false);
			editor.putString("temp_import_doc_mime_type", null);
			editor.apply();
		}

		// A direct message takes its initial recipients from the keys of the shared selection map.
		// A null or empty map leaves the recipient list untouched.
		if (isDirectMessage) {
			HashMap<String, Object> selectionMap = Cache.selectionMap;
			if (selectionMap != null && !selectionMap.isEmpty())
				setRecipientList(new ArrayList<>(Cache.selectionMap.keySet()));
		}

		if (postType != null && !postType.isEmpty())
			handleListFilterActions(postType);
		// capturedList is a different key from captured_list. Its items are added whether or not
		// the screen came from a template attachment.
		if (getIntent() != null && getIntent().getSerializableExtra("capturedList") !=null){
			ArrayList<CustomGalleryItem> captured = (ArrayList<CustomGalleryItem>) getIntent().getSerializableExtra("capturedList");
			for (CustomGalleryItem item : captured) {
				addAttachment(item);
			}
		}
		Cache.SELECTED_ATTACHMENT_COUNT=0;

		findViewById(R.id.scroll_linear_child).setOnClickListener(new SkillItemClickListener(this, 9));

		Log.d("ShareScreen", "onCreate() :: END ::");
		applyPreferences(sharedPreferences);
		// The blog settings fragment opens only for a draft post reached from post detail. A null
		// fromPostDetail counts as false.
		if(isDraftPost && Boolean.TRUE.equals(fromPostDetail)) {
			showBlogSettingsFragment();
		}
	}

}
