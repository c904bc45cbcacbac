package com.ms.engage.Cache;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IFileUploadStatusListener;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IGotConversationDetailsListener;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IGotFeedsList;
import com.ms.engage.callback.IGotProjectsList;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushQueueSizeNotifier;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.callback.IUIStaleListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnFilterTextChange;
import com.ms.engage.model.AccessModel;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.model.CertificateModel;
import com.ms.engage.model.ClearAfter;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.CourseCategoryModel;
import com.ms.engage.model.CourseQuestionsModel;
import com.ms.engage.model.CustomEventSettingItem;
import com.ms.engage.model.FilterTeamCategory;
import com.ms.engage.model.GifUrl;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.model.LeaderboardItem;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.LearnSectionModel;
import com.ms.engage.model.LearnUserModel;
import com.ms.engage.model.LibraryModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.MyStaffLearningModel;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.OfficeLocationModel;
import com.ms.engage.model.OfficeLocationModelLite;
import com.ms.engage.model.SessionLocationFilterModel;
import com.ms.engage.model.ShareUser;
import com.ms.engage.model.SkillModel;
import com.ms.engage.model.SsoProvider;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.model.TeamModule;
import com.ms.engage.model.TrackerModel;
import com.ms.engage.model.TrackerSubmission;
import com.ms.engage.model.TranscriptTemplateModel;
import com.ms.engage.model.TranscriptsModel;
import com.ms.engage.model.UserMentionModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.VaultModel;
import com.ms.engage.model.VaultTabModel;
import com.ms.engage.profileImageDownloader.ImageProcessor;
import com.ms.engage.reactactivity.ResourceModel;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ChatNotificationModel;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.FilterCategoryModel;
import com.ms.engage.ui.MediaCategoryModel;
import com.ms.engage.ui.search.RecentSearchModel;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.linkpreview.LinkData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * The app's shared in-memory state: what the screens show and have picked, the lists of the
 * modules that keep no cache of their own, the counters and request flags, and the listeners the
 * answers are reported to. responseHandler takes every answer of the request pipeline.
 */
public class Cache {

    /** Told when a push from the messaging service arrives. */
    public interface GCMCallbackListener {
        void onGCMReceived();
    }

    /**
     * Created when the class loads. Being a public static field, it can be replaced for every
     * later request.
     */
    public static IHttpTransactionListener responseHandler = new ResponseHandler();
    public static Object lock = new Object();
    public static int allUnreadNotifyCount;
    public static Vector<EngageUser> likeList = new Vector<>();
    public static HashMap<String, List<EngageUser>> allLikeList = new HashMap<>();
    /**
     * Keys serve both as post ids (getPostFromId) and as team ids (getPost, getPostFromFeedID with
     * a team). For a team id, the value's posts list holds that team's posts.
     */
    public static HashMap<String, Post> masterPostList = new HashMap<>();
    public static HashMap<String, Post> masterPostListProject = new HashMap<>();
    public static HashMap<String, Post> masterPostDraftList = new HashMap<>();
    /**
     * Emptied by clear along with selectedProjects and selectedFilterTeam;
     * selectedHashTagsForCompose and selectionMap are not.
     */
    public static HashMap<String, String> selectedComposeUsers = new HashMap<>();
    public static HashMap<String, LearnModel> learnMasterMap = new HashMap<>();
    public static HashMap<String, LearnSectionModel> learnSectionMasterMap = new HashMap<>();
    public static HashMap<String, LearnSectionModel> otherLearnSectionMasterMap = new HashMap<>();
    public static Set<String> selectedFilterTeam = new HashSet<>();
    public static HashMap<String, String> selectedProjects = new HashMap<>();
    public static boolean requestInProgress;
    public static boolean isFromPostNotification;
    public static HashMap<String, HashtagModel> selectedHashTagsForCompose = new HashMap<>();
    public static boolean isWhatsNewRequestSent;
    /**
     * These category selections start as "0", and clear does not reset them.
     */
    public static String selectedGroupCategoryID = "0";
    public static String selectedProjectCategoryID = "0";
    public static String selectedDepartmentCategoryID = "0";
    public static String selectedCourseCategoryID = "0";
    public static String selectedPostCategoryID = "0";
    public static MModelVector<Comment> tempCommentList = new MModelVector<>();
    /**
     * clear sets these five counters and allUnreadNotifyCount to 0.
     */
    public static int feedUnreadCount;
    public static int primaryUnreadFeedCount;
    public static int secondaryUnreadFeedCount;
    public static int mentionFeedCount;
    public static int dirMsgFeedCount;
    /**
     * These start true. clear, and a failed request of type 2 or 46, set
     * refreshFeedsRequestNotSent back to true; this class never touches the other three.
     */
    public static boolean refreshFeedsRequestNotSent = true;
    public static boolean refreshMyFeedsRequestNotSent = true;
    public static boolean refreshRecommendedFeedsRequestNotSent = true;
    public static boolean refreshUnreadFeedsRequestNotSent = true;
    public static HashMap<String, Object> selectionMap = new HashMap<>();
    public static int SELECTED_ATTACHMENT_COUNT;
    /**
     * clear sets these four to -1, and setResponseFailureFlags sets one of them to 3 when its list
     * request fails. No other values are assigned in this class.
     */
    public static int inboxRequestResponse;
    public static int unreadInboxRequestResponse;
    public static int projectsRequestResponse;
    public static int colleaguesRequestResponse;
    public static HashMap<String, String> shourtcutUrlMap = new HashMap<>();
    public static boolean watchedFeedRequestResponse;
    public static boolean followWatchedFeedRequestResponse;
    public static boolean importantWatchedFeedRequestResponse;
    public static boolean rememberWatchedFeedRequestResponse;
    public static boolean urgentWatchedFeedRequestResponse;
    public static boolean mentionFeedRequestResponse;
    public static boolean secondaryFeedRequestResponse;
    public static boolean recognitionFeedRequestResponse;
    public static boolean unreadMentionFeedRequestResponse;
    public static boolean unreadMyFeedRequestResponse;
    public static boolean unreadSecondaryFeedRequestResponse;
    public static boolean allQuestionsFeedRequestResponse;
    public static boolean answeredQuestionsFeedRequestResponse;
    public static boolean unansweredQuestionsFeedRequestResponse;
    public static boolean pinnedQuestionsFeedRequestResponse;
    public static boolean whatsnewChatRequestResponse;
    public static boolean whatsnewFeedRequestResponse;
    public static boolean isHTTPFallback;
    public static ArrayList<MediaGalleryItem> mainMediaGalleryItems = new ArrayList<>();
    public static ArrayList<MediaGalleryItem> projectMediaGalleryItems = new ArrayList<>();
    public static ArrayList<MediaGalleryItem> tempMediaGalleryItems = new ArrayList<>();
    public static ArrayList<MediaGalleryItem> searchMediaGalleryItems = new ArrayList<>();
    public static HashMap<String, MediaGalleryItem> mediaGalleryMasterList = new HashMap<>();
    public static HashMap<String, NoteModel> masterNotes = new HashMap<>();
    public static ArrayList<NoteModel> allNotes = new ArrayList<>();
    public static ArrayList<NoteModel> myNotes = new ArrayList<>();
    public static ArrayList<NoteModel> pinnedNotes = new ArrayList<>();
    public static ArrayList<NoteModel> sharedNotes = new ArrayList<>();
    public static ArrayList<LearnSectionModel> myLearningList = new ArrayList<>();
    public static ArrayList<LearnSectionModel> teamLearningList = new ArrayList<>();
    public static ArrayList<LearnSectionModel> recommandedCourse = new ArrayList<>();
    public static ArrayList<LearnSectionModel> otherCourse = new ArrayList<>();
    public static ArrayList<LearnModel> allCatalogCourses = new ArrayList<>();
    public static HashMap<String, ArrayList<CourseCategoryModel>> courseCategoriesHashMap = new HashMap<>();
    public static HashMap<String, CourseCategoryModel> courseCategoriesMaster = new HashMap<>();
    public static ArrayList<LearnUserModel> courseCompletedUsersList = new ArrayList<>();
    public static ArrayList<LearnUserModel> courseOngoingUsersList = new ArrayList<>();
    public static ArrayList<ShareUser> upvoteList = new ArrayList<>();
    public static ArrayList<ShareUser> downvoteList = new ArrayList<>();
    public static ArrayList<MyStaffLearningModel> myStaffLearningArrayList = new ArrayList<>();
    public static ArrayList<CertificateModel> certificateModelArrayList = new ArrayList<>();
    public static ArrayList<CertificateModel> profileCertificateModelArrayList = new ArrayList<>();
    public static ArrayList<TranscriptsModel> transcriptsModelArrayList = new ArrayList<>();
    public static ArrayList<TranscriptTemplateModel> transcriptTemplateModelArrayList = new ArrayList<>();
    public static HashMap<String, CourseQuestionsModel> questionMaster = new HashMap<>();
    public static ArrayList<CourseQuestionsModel> tempCourseQuestionList = new ArrayList<>();
    public static ArrayList<ReviewsModel> tempReviewsList = new ArrayList<>();
    public static HashMap<String, String> ratingStars = new HashMap<>();
    public static double averageRating;
    public static int totalUserRatings;
    public static float myRating;
    public static String totalTrainingTime = "";
    public static int assignedCourseCount;
    public static int ongoingCourseCount;
    public static int completedCourseCount;
    public static int creditsEarnedCount;
    public static String assignedText = "";
    public static String ongoingText = "";
    public static String completedText = "";
    public static ArrayList<String> selectedSkillLearnList = new ArrayList<>();
    public static MModelVector<SkillModel> skillsList = new MModelVector<>();
    public static HashMap<String, ArrayList<LearnUserModel>> masterFeedTeamsMap = new HashMap<>();
    public static IGotFeedsList feedsListner;
    public static ArrayList<TrackerModel> allTrackerList = new ArrayList<>();
    public static ArrayList<TrackerModel> pinnedTrackerList = new ArrayList<>();
    public static ArrayList<TrackerModel> projectTrackerList = new ArrayList<>();
    public static HashMap<String, TrackerModel> masterTracker = new HashMap<>();
    public static ArrayList<TrackerSubmission> allMySubmission = new ArrayList<>();
    public static boolean trackerForceRefreshAll;
    public static boolean forceRefreshLearnList;
    public static boolean isLibraryReqSent;
    public static boolean isDraftPostParse;
    public static boolean isSchedulePostParse;
    public static boolean isAllWikiParse;
    public static boolean isMyWikiParse;
    public static boolean isPinnedWikiParse;
    public static boolean isRecentWikiParse;
    public static boolean isDraftWikiParse;
    public static boolean trackerForceRefreshPinned;
    public static ArrayList<CustomDrawable> attachmentDrawable = new ArrayList<>();
    public static ArrayList<Post> draftPost = new ArrayList<>();
    public static ArrayList<Post> schedulePost = new ArrayList<>();
    public static ArrayList<Post> searchPosts = new ArrayList<>();
    public static ArrayList<Post> searchWikis = new ArrayList<>();
    public static ArrayList<Post> wikis = new ArrayList<>();
    public static PostPageBaseModel allWikis;
    public static PostPageBaseModel myWikis;
    public static PostPageBaseModel pinnedWikis;
    public static PostPageBaseModel recentWikis;
    public static PostPageBaseModel draftWikis;
    public static PostPageBaseModel postPageBaseModel;
    public static HashMap<String, ArrayList<HashtagModel>> hashTagCatList = new HashMap<>();
    public static HashMap<String, HashtagModel> masterOfHashTags = new HashMap<>();
    public static ArrayList<HashtagModel> hashtagList = new ArrayList<>();
    public static ArrayList<HashtagModel> searchHashtagList = new ArrayList<>();
    public static ArrayList<HashtagModel> selectedPostHashtags = new ArrayList<>();
    public static ArrayList<String> selectedHashTagCategories = new ArrayList<>();
    public static ArrayList<String> tempSelectedHashTagCategories = new ArrayList<>();
    public static String selectedHashTag = "";
    public static String lastReqForHashTag = "";
    public static boolean hashtagsForceRefresh;
    public static Class<?> lastVisibleFeedTab;
    /**
     * Both tables are emptied by clear.
     */
    public static HashMap<String, EngageMMessage> pushAckMsgIdTable = new HashMap<>();
    public static HashMap<String, EngageMMessage> pushMsgIdTable = new HashMap<>();
    public static ArrayList<Integer> selectedCoreValues = new ArrayList<>();
    public static ArrayList<CoreValue> coreValueList = new ArrayList<>();
    public static ArrayList<String> selectedPostCategory = new ArrayList<>();
    public static HashMap<String, ResourceModel> selectedResources = new HashMap<>();
    public static int selectedResourceFiterBy;
    public static ArrayList<ResourceModel> severResourcesReservationList = new ArrayList<>();
    public static String teamMediaFilter = "";
    public static int teamMediaSortBy;
    public static ArrayList<TaskMileStone> tempTaskMileStoneList = new ArrayList<>();
    public static MModelVector<AwardCategoryModel> awardCategoryList = new MModelVector<>();
    public static MModelVector<AwardCategoryModel> greetingCategoryList = new MModelVector<>();
    public static boolean colleaguesCached;
    public static Vector<CustomStatusModel> customStatusOptions = new Vector<>();
    public static ArrayList<com.ms.engage.model.CustomStatusModel> recentStatus = new ArrayList<>();
    public static ArrayList<com.ms.engage.model.CustomStatusModel> suggestionStatus = new ArrayList<>();
    public static ArrayList<ClearAfter> clearAfters = new ArrayList<>();
    public static HashMap<Integer, ClearAfter> clearAftersMaster = new HashMap<>();
    /**
     * getIdeaCampaign falls back to this list and getIdeaCampaignsForShare copies it. clear
     * empties it, but not ideaCampaignListLite or searchIdeaCampaignList.
     */
    public static MModelVector<IdeaCampaign> ideaCampaignList = new MModelVector<>();
    public static MModelVector<IdeaCampaign> ideaCampaignListLite = new MModelVector<>();
    public static MModelVector<IdeaCampaign> searchIdeaCampaignList = new MModelVector<>();
    public static HashMap<String, IdeaCampaign> masterIdeaCampaignList = new HashMap<>();
    public static MModelVector<Idea> allIdeasList = new MModelVector<>();
    public static HashMap<String, Idea> masterIdeaList = new HashMap<>();
    public static ArrayList<String> selectedIdeaCampaigns = new ArrayList<>();
    public static boolean isIdeaCampaignListFetched;
    public static String ideaCampaignRefreshId = "";
    public static String teamLastIdeaCampaignID = "";
    public static boolean isProjectMyFeedsRefreshFeedsRequestsent;
    public static boolean isProjectMentionRefreshFeedsRequestsent;
    public static boolean isProjectPinnedRefreshFeedsRequestsent;
    public static boolean isProjectPrimaryiRefreshFeedsRequestsent;
    public static boolean isProjectSecondRefreshFeedsRequestsent;
    public static boolean isProjectUnreadRefreshFeedsRequestsent;
    public static boolean isProjectRecommendedFeedsRefreshFeedsRequestSent;
    public static HashMap<String, CompanyInfoModel> masterCompanyInfo = new HashMap<>();
    public static HashMap<String, HashMap<String, String>> masterCompanyOTA = new HashMap<>();
    public static CompanyInfoModel rootCompanyInfo = new CompanyInfoModel("-1");
    public static CompanyInfoModel tempRootCompanyInfo = new CompanyInfoModel("-2");
    public static HashMap<String, Object> mfaFactor = new HashMap<>();
    public static ArrayList<String> primaryConfigItems = new ArrayList<>();
    public static ArrayList<String> secondaryConfigItems = new ArrayList<>();
    public static ArrayList<SsoProvider> providerList = new ArrayList<>();
    public static ArrayList<EngageNotification> specialNotificationsList = new ArrayList<>();
    public static ArrayList<EngageNotification> notificationsList = new ArrayList<>();
    public static ArrayList<EngageNotification> allNotificationsList = new ArrayList<>();
    public static ArrayList<ChatNotificationModel> notificationsConvList = new ArrayList<>();
    public static boolean hasNewNotification;
    public static boolean isUnreadNotificationCount;
    public static boolean isNotificationReqSend;
    public static boolean getNotifRequestSent;
    public static HashMap<Integer, CustomGalleryActivity.AlbumEntry> albums = new HashMap<>();
    public static ArrayList<CustomGalleryActivity.AlbumEntry> albumsSorted = new ArrayList<>();
    public static int albumsLastSelected;
    public static HashMap<String, String> convertedUrl = new HashMap<>();
    public static HashMap<String, String> currentAlertPostDetails = new HashMap<>();
    public static ArrayList<CustomEventSettingItem> customEventSettings = new ArrayList<>();
    public static HashMap<Integer, MTransaction> fileUploadTransactionHashMap = new HashMap<>();
    public static ArrayList<FilterCategoryModel> filterCategoryModelArrayList = new ArrayList<>();
    public static ArrayList<FilterCategoryModel> teamFilterCategoryModelArrayList = new ArrayList<>();
    public static ArrayList<FilterTeamCategory> categoriesPostFilter = new ArrayList<>();
    public static ArrayList<FilterTeamCategory> categoryDepartmentlistItems = new ArrayList<>();
    public static ArrayList<FilterTeamCategory> categoryGrouplistItems = new ArrayList<>();
    public static ArrayList<FilterTeamCategory> categoryProjectlistItems = new ArrayList<>();
    public static HashMap<String, FilterTeamCategory> masterCategoriesPostFilter = new HashMap<>();
    public static HashMap<String, FilterTeamCategory> masterDepartmentCategorylist = new HashMap<>();
    public static HashMap<String, FilterTeamCategory> masterGroupCategorylist = new HashMap<>();
    public static HashMap<String, FilterTeamCategory> masterProjectCategorylist = new HashMap<>();
    public static ArrayList<MediaCategoryModel> postCategoryModelArraylist = new ArrayList<>();
    public static ArrayList<AlertPostTemplate> postTemplateList = new ArrayList<>();
    public static ArrayList<AlertPostTemplate> alertPostTemplateList = new ArrayList<>();
    public static boolean forceRefreshTranscript;
    public static boolean forceRefreshWebView;
    public static ArrayList<GifUrl> gifUrl = new ArrayList<>();
    public static String nextIndex = "";
    public static boolean greetingsForceRefresh;
    public static boolean isCompleteProjectListFetched;
    public static boolean isCustomTabOpen;
    public static boolean isLoginReqSend;
    public static boolean isNotePinUnpinPerformed;
    public static boolean allNotesForceRefresh;
    public static boolean myNotesForceRefresh;
    public static boolean pinnedNotesForceRefresh;
    public static boolean mediaGalleryForceRefresh;
    public static boolean isPasscodeScreenShown;
    public static boolean isPushSubscribedSuccessfully;
    public static Editable lastComposeMsg;
    public static Editable editableMsg;
    public static IUpdateFeedCountListener notifier;
    public static Vector<Project> searchTeams = new Vector<>();
    public static Vector<EngageUser> searchColleagues = new Vector<>();
    public static Vector<EngageUser> searchTeamMembers = new Vector<>();
    public static Vector<EngageUser> dmMemberList = new Vector<>();
    public static ArrayList<EngageUser> quizPlayerList = new ArrayList<>();
    public static HashMap<String, OfficeLocationModelLite> selectedLocation = new HashMap<>();
    public static ArrayList<String> selectedLocations = new ArrayList<>();
    public static ArrayList<SessionLocationFilterModel> sessionOfficeLocationModelArrayList = new ArrayList<>();
    public static ArrayList<OfficeLocationModel> officeLocationLists = new ArrayList<>();
    public static ArrayList<OfficeLocationModel> filterOfficeLocationLists = new ArrayList<>();
    public static ArrayList<OfficeLocationModel> associateOfficeLocationLists = new ArrayList<>();
    public static ArrayList<OfficeLocationModel> searchOfficeLocationLists = new ArrayList<>();
    public static ArrayList<OfficeLocationModelLite> officeLocationListsLite = new ArrayList<>();
    public static ArrayList<OfficeLocationModelLite> searchOfficeLocationListsLite = new ArrayList<>();
    public static HashMap<String, OfficeLocationModel> officeLocationMaster = new HashMap<>();
    public static HashMap<String, OfficeLocationModelLite> officeLocationMasterLite = new HashMap<>();
    public static String selectedTranscriptTemplate = "";
    public static String selectedCertificateFilter = "";
    public static String selectedEventFilterMenu = "";
    public static String selectedAppName = "";
    public static Comment tempComment;
    public static String tempProjectID = "";
    public static String tempProjectName = "";
    public static String alertPostID = "";
    /**
     * Set to 3 by setResponseFailureFlags for types 354 and 355. clear leaves it and
     * myFollowerPplReqSend as they are.
     */
    public static int everyonePplReqSend;
    public static int myFollowerPplReqSend;
    public static boolean exitFromApp;
    public static boolean forceLoadFeeds;
    public static IGotConversationDetailsListener gotConvDetailsListener;
    public static ImageProcessor imageProcessor = new ImageProcessor();
    public static int isAppKilledState;
    public static boolean isDirectMessageNotificationAvailable;
    public static boolean isDirectMessageReqSend;
    public static boolean isPinnedChatListDirty;
    public static boolean isTeamJoin;
    public static boolean isUnreadConv;
    public static long memAvailable;
    public static int nonAckCount;
    public static String notifSoundPath = "";
    public static int messageSettings;
    public static String emailDomainID = "";
    public static String lastUploadFolderId = "";
    public static MFile tempFileMetaData;
    /**
     * A Hashtable, unlike the HashMap fields, synchronizes each call and throws
     * NullPointerException on a null key or value.
     */
    public static Hashtable<String, UserMentionModel> userMentionTags = new Hashtable<>();
    public static int activeMode;
    public static int pinnedMode;
    public static ArrayList<String> acknowledgedModeList = new ArrayList<>();
    public static ArrayList<ShareUser> alertAcknowledgedList = new ArrayList<>();
    public static ArrayList<ShareUser> alertNonAcknowledgedList = new ArrayList<>();
    public static IGotDocsList docsListener;
    public static IFileUploadStatusListener fileUploadStatusListener;
    public static int fromScreen;
    public static boolean fromSocketError;
    public static IMSettingsPushNotifier imSettingNotifier;
    public static boolean isActiveExpand;
    public static boolean isPinnedExpand;
    public static boolean isCatlogParse;
    public static boolean isCertificateRefresh;
    public static boolean isCurriculumRatingShown;
    public static boolean isImportantDates;
    public static ArrayList<String> importantDatesIds = new ArrayList<>();
    public static String lastVisitedDMUserListFeedId = "";
    public static IGotColleaguesListener listener;
    public static boolean minValueSetbyObserver;
    public static IPushQueueSizeNotifier queueNotifier;
    public static ArrayList<Reminder> reminderArrayList = new ArrayList<>();
    public static ArrayList<LeaderboardItem> teamLeaderBoardList = new ArrayList<>();
    public static ArrayList<LeaderboardItem> userLeaderBoardList = new ArrayList<>();
    public static boolean unsubOverSocketSent;
    public static int unsubRequestType;
    public static String updateUrl = "";
    public static ArrayList<MConversation> chatList = new ArrayList<>();
    /**
     * Kept newest first with one entry per non-null id by addDownloadedAttachment; clear empties
     * it.
     */
    public static ArrayList<Attachment> donwLoadAttachments = new ArrayList<>();
    public static ArrayList<MFile> downloadedDocs = new ArrayList<>();
    public static GCMCallbackListener gcmCallbackListener;
    public static HashMap<String, IntegrationUser> integrationsUserList = new HashMap<>();
    public static HashMap<String, String> jointReqTeamList = new HashMap<>();
    public static ArrayList<LibraryModel> libraryModelList = new ArrayList<>();
    public static HashMap<String, ArrayList<Attachment>> masterAttachment = new HashMap<>();
    public static HashMap<String, LinkData> masterLinkPreview = new HashMap<>();
    public static HashMap<String, ArrayList<Comment>> masterStory = new HashMap<>();
    public static HashMap<String, Uri> masterURI = new HashMap<>();
    public static OnFilterTextChange onFilterTextChange;
    public static ArrayList<RecentSearchModel> recentSearch = new ArrayList<>();
    public static ArrayList<RecentSearchModel> savedSearch = new ArrayList<>();
    public static HashMap<String, ArrayList<String>> teamSelectedFilterHashMap = new HashMap<>();
    public static HashMap<String, ArrayList<String>> selectedFilterHashMap = new HashMap<>();
    public static ArrayList<AccessModel> tempAccessModelHistory = new ArrayList<>();
    public static ArrayList<TeamModule> tempTeamModule = new ArrayList<>();
    /**
     * Refilled by buildProjectActionList on every call.
     */
    public static ArrayList<Integer> tempprojectActionsList = new ArrayList<>();
    public static ArrayList<VaultTabModel> vaultFolder = new ArrayList<>();
    public static HashMap<String, ArrayList<VaultModel>> vaultFolderData = new HashMap<>();

    /**
     * The only instance field; it is reached through getInstance.
     */
    public IUIStaleListener UIStaleListener;

    /**
     * False until setDataAvailable(true); clear sets it back to false.
     */
    private static boolean dataAvailable;
    private static IUIHandlerListener handlerListener;
    private static IMsgAckUpdateNotifier msgAckNotifier;
    /**
     * Package-private, so code in com.ms.engage.Cache can read these slots directly; code
     * elsewhere sets them only through the register methods.
     */
    static IGotColleaguesListener gotColleaguesListener;
    static IGotProjectsList gotProjectsListener;
    static IGotConversationsListener gotConversationsListener;
    /** Ids of the notifications shown for each feed or conversation. */
    private static final HashMap<String, ArrayList<Integer>> notificationIds = new HashMap<>();
    /**
     * Null until the first getter or cache call; clear does not reset them.
     */
    private static Bitmap attachmentPlaceHolder;
    private static Bitmap systemPlaceHolder;

    private static Cache _instance;

    /**
     * Created on the first call and then kept. clear does not drop it, so the same object and its
     * UIStaleListener survive a sign-out.
     */
    public static Cache getInstance() {
        if (_instance == null)
            _instance = new Cache();
        return _instance;
    }

    public static boolean isDataAvailable() {
        return dataAvailable;
    }

    public static void setDataAvailable(boolean available) {
        dataAvailable = available;
    }

    /** Before a restore (RestoreStateThread, PushService's database thread): what is in memory stays. */
    public void init() {
    }

    /** Empties the shared state (sign-out, another user). */
    public static void clear() {
        // Only what is listed here is emptied. Lists such as allNotes, myLearningList and
        // hashtagList, the wiki models, the selected category ids and every listener keep their
        // values.
        dataAvailable = false;
        likeList.clear();
        allLikeList.clear();
        masterPostList.clear();
        masterPostListProject.clear();
        masterPostDraftList.clear();
        selectedComposeUsers.clear();
        selectedProjects.clear();
        selectedFilterTeam.clear();
        tempCommentList.clear();
        pushMsgIdTable.clear();
        pushAckMsgIdTable.clear();
        notificationsList.clear();
        specialNotificationsList.clear();
        allNotificationsList.clear();
        ideaCampaignList.clear();
        masterIdeaCampaignList.clear();
        masterIdeaList.clear();
        allIdeasList.clear();
        mediaGalleryMasterList.clear();
        masterNotes.clear();
        masterTracker.clear();
        donwLoadAttachments.clear();
        downloadedDocs.clear();
        notificationIds.clear();
        // Chained assignment: all six counters end at 0.
        feedUnreadCount = primaryUnreadFeedCount = secondaryUnreadFeedCount = mentionFeedCount = dirMsgFeedCount = allUnreadNotifyCount = 0;
        // -1 differs from the 3 that setResponseFailureFlags stores, so a cleared state and a
        // failed request stay distinguishable.
        inboxRequestResponse = unreadInboxRequestResponse = projectsRequestResponse = colleaguesRequestResponse = -1;
        refreshFeedsRequestNotSent = true;
        isWhatsNewRequestSent = false;
        // The other caches are cleared after this class's own state. FeedsCache is reset through
        // init on its single instance rather than by a static clear.
        FeedsCache.getInstance().init();
        MAColleaguesCache.clear();
        ToDosCache.masterToDos.clear();
        ToDosCache.pendingToDos.clear();
        ToDosCache.completedToDos.clear();
        RecentCache.clear();
        OrgUserCache.clear();
    }

    /** The request flags of a list whose request failed: its screen may ask again. */
    public static void setResponseFailureFlags(int requestType) {
        // Request types not listed here change nothing. Example: 355 sets both
        // colleaguesRequestResponse and everyonePplReqSend to 3, while 14 sets only
        // colleaguesRequestResponse. Types 2 and 46 also reopen the what's-new flag, so both
        // requests may be sent again.
        switch (requestType) {
            case 2:
            case 46:
                refreshFeedsRequestNotSent = true;
                isWhatsNewRequestSent = false;
                break;
            case 61:
            case 62:
                isWhatsNewRequestSent = false;
                break;
            case 263:
            case 691:
                inboxRequestResponse = 3;
                break;
            case 275:
                unreadInboxRequestResponse = 3;
                break;
            case 24:
                projectsRequestResponse = 3;
                break;
            case 14:
            case 54:
            case 289:
            case 354:
            case 355:
                colleaguesRequestResponse = 3;
                if (requestType == 354 || requestType == 355)
                    everyonePplReqSend = 3;
                break;
            default:
                break;
        }
    }

    public static void setHandlerListener(IUIHandlerListener listener) {
        handlerListener = listener;
    }

    public static IUIHandlerListener getHandlerListener() {
        return handlerListener;
    }

    public static void setIMsgAckNotifier(IMsgAckUpdateNotifier notifier) {
        msgAckNotifier = notifier;
    }

    /**
     * Stores the given map itself, not a copy, so later changes by the caller are seen here; a
     * null argument leaves mfaFactor null.
     */
    public static void setMFAFactor(HashMap<String, Object> factor) {
        mfaFactor = factor;
    }

    /**
     * Each slot holds one listener: registering replaces the previous one, and unregistering sets
     * the slot to null whoever registered it. The register and unregister pairs below work the
     * same way.
     */
    public static void registerGotColleaguesListener(IGotColleaguesListener listener) {
        gotColleaguesListener = listener;
    }

    public static void unRegisterGotColleaguesListener() {
        gotColleaguesListener = null;
    }

    public static void registerGotProjectListener(IGotProjectsList listener) {
        gotProjectsListener = listener;
    }

    public static void unRegisterGotProjectListener() {
        gotProjectsListener = null;
    }

    public static void registerGotConversationsListener(IGotConversationsListener listener) {
        gotConversationsListener = listener;
    }

    public static void unregisterGotConversationsListener() {
        gotConversationsListener = null;
    }

    public static void registerGotConversationDetailsListener(IGotConversationDetailsListener listener) {
        gotConvDetailsListener = listener;
    }

    public static void unregisterGotConversationDetailsListener() {
        gotConvDetailsListener = null;
    }

    public static void setOnFilterTextChange(OnFilterTextChange listener) {
        onFilterTextChange = listener;
    }

    public static void removeOnFilterTextChange() {
        onFilterTextChange = null;
    }

    // ---- placeholders ------------------------------------------------------------------------

    /** A round placeholder with the initials of the name, in the user's colour. */
    public static TextDrawable getDefaultDrawableFromUserName(Context context, EngageUser user) {
        // The default size is 40 dp, converted to pixels with UiUtility.dpToPx.
        return getDefaultDrawableFromUserName(context, user, UiUtility.dpToPx(context, 40));
    }

    public static TextDrawable getDefaultDrawableFromUserName(Context context, EngageUser user, int size) {
        // A user without a colour (0) gets the next one from UiUtility.getNextColor. The colour is
        // stored on the user, so later avatars of the same object reuse it.
        if (user.bgColor == 0)
            user.bgColor = UiUtility.getNextColor();
        return getDefaultDrawableFromUserName(context, user.name, size, user.bgColor);
    }

    public static TextDrawable getDefaultDrawableFromUserName(Context context, String name, int size, int bgColor) {
        // The text size is 40% of the size: 100 px gives 40.0.
        return TextDrawable.createDrawable(context, initials(name), size * 0.4, Color.WHITE, size, bgColor);
    }

    public static TextDrawable getDefaultDrawableFromUserNameChat(Context context, EngageUser user) {
        return getDefaultDrawableFromUserName(context, user);
    }

    public static TextDrawable getDefaultDrawableFromMessageSenderName(Context context, String name) {
        return getDefaultDrawableFromMessageSenderName(context, name, UiUtility.dpToPx(context, 40));
    }

    public static TextDrawable getDefaultDrawableFromMessageSenderName(Context context, String name, int size) {
        // Unlike the user overloads, the colour comes from the name's hash. Nothing is stored, and
        // the same name always gets the same colour.
        return getDefaultDrawableFromUserName(context, name, size, colorOf(name));
    }

    public static TextDrawable getDefaultDrawableFromSenderName(Context context, String name, int size) {
        return getDefaultDrawableFromMessageSenderName(context, name, size);
    }

    /** With a photo shape (TextDrawable.SHAPE_CIRCLE or a rounded square). */
    public static TextDrawable getDefaultDrawableFromSenderName(Context context, String name, int size, int shape) {
        // Same initials and 40% text size, with the name's hash colour and the given shape passed
        // on to TextDrawable.
        return TextDrawable.createDrawable(context, initials(name), size * 0.4, colorOf(name), size, Color.WHITE, shape, true);
    }

    public static TextDrawable getDefaultDrawableFromConvName(Context context, MConversation conversation) {
        return getDefaultDrawableFromConvName(context, conversation, UiUtility.dpToPx(context, 40));
    }

    /**
     * The same lazy colour assignment as for users, kept on the conversation object.
     */
    public static TextDrawable getDefaultDrawableFromConvName(Context context, MConversation conversation, int size) {
        if (conversation.bgColor == 0)
            conversation.bgColor = UiUtility.getNextColor();
        return getDefaultDrawableFromUserName(context, conversation.name, size, conversation.bgColor);
    }

    /** Up to two initials: "Jane Doe" gives "JD", "jane" gives "J". */
    static String initials(String name) {
        // After trimming, splits on runs of whitespace and takes the first letter of each word
        // until two are collected: "mary ann lee" gives "MA". null, "" or only spaces give "".
        StringBuilder text = new StringBuilder();
        if (name != null) {
            for (String part : name.trim().split("\\s+")) {
                if (!part.isEmpty() && text.length() < 2)
                    text.append(Character.toUpperCase(part.charAt(0)));
            }
        }
        return text.toString();
    }

    /** A colour that stays the same for the same name. */
    private static int colorOf(String name) {
        // Java's % keeps the sign, so a hash of -725 gives -5 and Math.abs makes it 5. The hue is
        // therefore 0 to 359, and abs cannot overflow because the remainder's size is below 360.
        // null uses hue 0; saturation 0.5 and value 0.75 are fixed.
        float hue = name == null ? 0 : Math.abs(name.hashCode() % 360);
        return Color.HSVToColor(new float[]{hue, 0.5f, 0.75f});
    }

    public static void cacheAttachementPlaceHolder(Context context) {
        // Builds a new bitmap on each call and replaces the cached one. The getters call this only
        // while the cache is empty.
        attachmentPlaceHolder = solidBitmap(Color.LTGRAY);
    }

    public static void cacheSystemImagePlaceHolder(Context context) {
        systemPlaceHolder = solidBitmap(Color.GRAY);
    }

    /** A plain grey square shown until an attachment's preview has loaded. */
    public static Bitmap getAttachementPlaceHolder(Context context) {
        // The same Bitmap object goes to every caller, so recycling or drawing into it affects
        // them all.
        if (attachmentPlaceHolder == null)
            cacheAttachementPlaceHolder(context);
        return attachmentPlaceHolder;
    }

    /** A plain dark grey square for messages the system sends. */
    public static Bitmap getSystemPlaceHolder(Context context) {
        if (systemPlaceHolder == null)
            cacheSystemImagePlaceHolder(context);
        return systemPlaceHolder;
    }

    private static Bitmap solidBitmap(int color) {
        // 64 by 64 pixels in ARGB_8888, filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // ---- colleagues and teams ----------------------------------------------------------------

    public static void sortColleaguesByName(Vector<EngageUser> users) {
        // String.valueOf turns a null name into "null", so such users sort as that text instead of
        // throwing.
        Collections.sort(users, (a, b) -> String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name)));
    }

    /** Online users first (presence 1), then busy or away, then offline (2); by name within each. */
    public static void sortColleaguesByPresence(Vector<EngageUser> users) {
        Collections.sort(users, (a, b) -> {
            // Presences 2, 1 and 5 sort as 1, 5, 2; ties are broken by name, as in
            // sortColleaguesByName.
            int byPresence = Integer.compare(presenceRank(a.presence), presenceRank(b.presence));
            return byPresence != 0 ? byPresence : String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
        });
    }

    private static int presenceRank(byte presence) {
        return presence == 1 ? 0 : presence == 2 ? 2 : 1;
    }

    /** Every user shows as offline (the presence channel is down). */
    public static void makeColleaguesOffline(Vector<EngageUser> users) {
        for (EngageUser user : users) {
            // Presence 2 is the value presenceRank puts last.
            user.presence = 2;
            user.presenceStr = "Offline";
        }
    }

    public void storeMyLastKnownPresence(SharedPreferences.Editor editor, String presence) {
        // Only puts the value under "self_presence"; the caller must apply or commit the editor
        // for it to be saved.
        editor.putString("self_presence", presence);
    }

    /** The profile screens build their own actions; nothing is kept for them here. */
    public void buildColleaguesActionList(Context context) {
    }

    /** The team's modules, in tab order, into tempprojectActionsList (string resource ids). */
    public void buildProjectActionList(Context context, Project project) {
        // Cleared first so repeated calls do not add duplicates; the adds below run in tab order.
        // The wall tab appears when either the wall or posts are on.
        tempprojectActionsList.clear();
        addAction(project.isWallEnabled || project.isPostEnabled, com.ms.engage.utils.Constants.PROJECT_ACTIONS_WALL);
        addAction(project.isPostEnabled, com.ms.engage.utils.Constants.PROJECT_ACTIONS_GET_POSTS);
        addAction(project.isChatEnabled, com.ms.engage.utils.Constants.PROJECT_ACTIONS_CHAT);
        addAction(project.isFileEnabled, com.ms.engage.utils.Constants.PROJECT_ACTIONS_GET_FILES);
        addAction(project.isWikiEnabled, com.ms.engage.utils.Constants.PROJECT_ACTIONS_GET_WIKIS);
        addAction(project.isPageEnabled, com.ms.engage.utils.Constants.PROJECT_ACTIONS_GET_PAGES);
        addAction(project.isTaskEnabled, com.ms.engage.utils.Constants.PROJECT_ACTIONS_GET_TASKS);
        addAction(project.isIdeaEnabled, com.ms.engage.utils.Constants.PROJECT_ACTIONS_GET_IDEAS);
        addAction(project.isCalendarEnabled, com.ms.engage.utils.Constants.PROJECT_ACTIONS_CALENDAR);
        addAction(project.isMemberEnabled, com.ms.engage.utils.Constants.PROJECT_ACTIONS_MEMBERS);
        // These three follow the domain-wide AppManager switches, not the team's settings. Learns
        // also needs the server version check on context and Constants.isLMSEnable.
        addAction(AppManager.isMangoMediaGallery, com.ms.engage.utils.Constants.PROJECT_ACTIONS_MEDIA_GALLERY);
        addAction(AppManager.isMangoTrackers, com.ms.engage.utils.Constants.PROJECT_ACTIONS_TRACKERS);
        addAction(AppManager.isMangoLearns && com.ms.engage.utils.Utility.isServerVersion14_3(context) && com.ms.engage.utils.Constants.isLMSEnable,
                com.ms.engage.utils.Constants.PROJECT_ACTIONS_LEARNS);
    }

    private static void addAction(boolean enabled, int action) {
        if (enabled)
            tempprojectActionsList.add(action);
    }

    public static Vector<EngageUser> getProjectMembers(Project project) {
        Vector<EngageUser> users = new Vector<>();
        // A member whose user is null or not an EngageUser is skipped. Each call returns a new
        // Vector.
        for (MMember member : project.members) {
            if (member.user instanceof EngageUser)
                users.add((EngageUser) member.user);
        }
        return users;
    }

    public static MConversation getConversation(String id) {
        // A null id returns null without touching the map.
        return id == null ? null : MAConversationCache.master.get(id);
    }

    /** The team's conversation: the cached one, or the team itself, now cached. */
    public MConversation addChat(Project project) {
        // An existing entry wins, even if it is a different object from project. Otherwise the
        // team itself is stored under its id, so later lookups get that same Project.
        MConversation conversation = getConversation(project.id);
        if (conversation == null) {
            MAConversationCache.master.put(project.id, project);
            conversation = project;
        }
        return conversation;
    }

    /** As addChat, with the conversation's members. */
    public MConversation addChat(Project project, String[] members) {
        MConversation conversation = addChat(project);
        // The members are added through MAConversationCache whether the conversation was found or
        // just stored.
        MAConversationCache.getInstance().addChatMembers(conversation, members);
        return conversation;
    }

    /** A chat by its id and members, added to the conversation cache. */
    public MConversation addChat(String conversationId, String[] members) {
        return MAConversationCache.getInstance().addChat(conversationId, members, EngageApp.baseAppIntsance.get(), false, true, "");
    }

    /** Removes a deleted feed from the team's feed lists. */
    public static void deleteProjectFeed(Project project, String feedId) {
        // A null project removes nothing, not even from the shared masterTeamFeedsList.
        if (project == null)
            return;
        Feed feed = Project.masterTeamFeedsList.remove(feedId);
        for (ArrayList<Feed> list : new ArrayList[]{project.primaryTeamfeeds, project.secondaryTeamfeeds, project.mentionTeamfeeds,
                project.pinnedTeamFeeds, project.unreadTeamFeeds, project.myFeedsTeamfeeds, project.recommendTeamFeeds}) {
            // Walks backward so that removing by index does not skip the next element. An entry is
            // removed when feedId equals either its feedId or its id.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (feedId != null && (feedId.equals(list.get(i).feedId) || feedId.equals(list.get(i).id)))
                    list.remove(i);
            }
            // Also removes the object taken from the master map, matched by equals.
            if (feed != null)
                list.remove(feed);
        }
    }

    // ---- feeds, comments, posts and ideas ----------------------------------------------------

    /** Comments in the user's chosen order: newest first for "NTO", else oldest first. */
    public static void sortFeedComments(Vector<Comment> comments) {
        // equalsIgnoreCase also accepts "nto"; null or any other value means oldest first.
        boolean newestFirst = "NTO".equalsIgnoreCase(Engage.commentsOrder);
        Collections.sort(comments, (a, b) -> {
            // createdAt is read as a number by time(). A missing or non-numeric value counts as 0,
            // so such comments sort as oldest. Example: with "NTO", times 100 and 300 give 300
            // first.
            int byTime = Long.compare(time(a.createdAt), time(b.createdAt));
            return newestFirst ? -byTime : byTime;
        });
    }

    /** Newest first. */
    public void sortListByUpdatedTime(ArrayList<CustomGalleryItem> items) {
        // Comparing b before a gives descending order: updatedAt 5 and 9 sort as 9, 5.
        Collections.sort(items, (a, b) -> Long.compare(b.updatedAt, a.updatedAt));
    }

    public static void sortAdvancedDocumentsByName(Vector<MFolder> folders) {
        Collections.sort(folders, (a, b) -> String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name)));
    }

    static long time(String value) {
        try {
            // The value is trimmed first, so " 42 " gives 42; "12.5", "" or null give 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static PostPageBaseModel getPostFromId(String postId) {
        // A direct key hit is returned first. Otherwise findPost scans every master entry and its
        // posts by id.
        Post post = masterPostList.get(postId);
        return post != null ? post : findPost(masterPostList, postId, false);
    }

    /** The post that belongs to a feed (its assocFeedID). */
    public static PostPageBaseModel getPostFromFeedID(String feedId) {
        // A master entry whose own assocFeedID matches is returned before the posts inside it.
        return findPost(masterPostList, feedId, true);
    }

    /** As getPostFromFeedID, among the posts of one team. */
    public static PostPageBaseModel getPostFromFeedID(String feedId, String projectId) {
        // projectId is used as a key here. Only the posts inside the team entry are compared, not
        // the entry itself, and a null feedId finds nothing.
        PostPageBaseModel team = masterPostListProject.get(projectId);
        if (team == null)
            team = masterPostList.get(projectId);
        if (team != null) {
            for (Post post : team.posts) {
                if (feedId != null && feedId.equals(post.assocFeedID))
                    return post;
            }
        }
        return null;
    }

    /** A post or page (type 2 or 3) by id, among the team's posts first when a team is given. */
    public static Post getPost(String postId, int type, String projectId) {
        // With a team id, that team's posts are searched in masterPostListProject and then in
        // masterPostList. Without one, or when nothing matches, getPostFromId runs; a result that
        // is not a Post, or no result, falls through to the drafts.
        if (projectId != null && !projectId.isEmpty()) {
            for (HashMap<String, Post> map : new HashMap[]{masterPostListProject, masterPostList}) {
                Post team = map.get(projectId);
                if (team == null)
                    continue;
                for (Post post : team.posts) {
                    if (post.id != null && post.id.equals(postId))
                        return post;
                }
            }
        }
        PostPageBaseModel post = getPostFromId(postId);
        return post instanceof Post ? (Post) post : masterPostDraftList.get(postId);
    }

    /** A post in the lists the master posts hold, by id or by feed id. */
    private static PostPageBaseModel findPost(HashMap<String, Post> master, String id, boolean byFeedId) {
        if (id == null)
            return null;
        // HashMap iteration order is not fixed, so when two entries match, which one is returned
        // can vary.
        for (PostPageBaseModel model : master.values()) {
            if (byFeedId ? id.equals(model.assocFeedID) : id.equals(model.id))
                return model;
            for (Post post : model.posts) {
                if (byFeedId ? id.equals(post.assocFeedID) : id.equals(post.id))
                    return post;
            }
        }
        return null;
    }

    public static Idea getIdea(String id) {
        Idea idea = masterIdeaList.get(id);
        // Looks in the master map first, then uses the list's getElement lookup by id.
        return idea != null ? idea : allIdeasList.getElement(id);
    }

    public static IdeaCampaign getIdeaCampaign(String id) {
        IdeaCampaign campaign = masterIdeaCampaignList.get(id);
        return campaign != null ? campaign : ideaCampaignList.getElement(id);
    }

    public static IdeaCampaign getIdeaCampaignFromSearchList(String id) {
        return searchIdeaCampaignList.getElement(id);
    }

    /** The campaigns an idea can be shared to. */
    public static MModelVector<IdeaCampaign> getIdeaCampaignsForShare() {
        // A new vector holding the same campaign objects. Adding to or removing from the result
        // leaves ideaCampaignList unchanged, but changes to a campaign show in both.
        MModelVector<IdeaCampaign> campaigns = new MModelVector<>();
        campaigns.addAll(ideaCampaignList);
        return campaigns;
    }

    // ---- attachments, media and notifications ------------------------------------------------

    public void addDownloadedAttachment(Attachment attachment) {
        // Earlier copies with the same id are dropped and the new one goes to the front, so the
        // list stays newest first with one entry per id. An attachment with a null id removes
        // nothing and is added anyway.
        for (int i = donwLoadAttachments.size() - 1; i >= 0; i--) {
            if (donwLoadAttachments.get(i).id != null && donwLoadAttachments.get(i).id.equals(attachment.id))
                donwLoadAttachments.remove(i);
        }
        donwLoadAttachments.add(0, attachment);
    }

    public static Attachment getDownloadedAttachment(String id) {
        // Returns the first match, which is the most recently added; a null id finds nothing.
        for (Attachment attachment : donwLoadAttachments) {
            if (attachment.id != null && attachment.id.equals(id))
                return attachment;
        }
        return null;
    }

    /** A deleted media item leaves every gallery list. */
    public static void removeMediaGallaryItem(MediaGalleryItem item) {
        // Removed from the master map by id, then from each list by id, walking backward so that
        // index removal does not skip elements.
        mediaGalleryMasterList.remove(item.id);
        for (ArrayList<MediaGalleryItem> list : new ArrayList[]{mainMediaGalleryItems, projectMediaGalleryItems, tempMediaGalleryItems, searchMediaGalleryItems}) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).id != null && list.get(i).id.equals(item.id))
                    list.remove(i);
            }
        }
    }

    /** Remembers a notification shown for a feed or conversation, so it can be cleared later. */
    public static void addNotificationIDToCache(String id, int notificationId) {
        // One list per feed or conversation id. A notification id already there is not added
        // twice, so each one is cancelled only once.
        ArrayList<Integer> ids = notificationIds.get(id);
        if (ids == null) {
            ids = new ArrayList<>();
            notificationIds.put(id, ids);
        }
        if (!ids.contains(notificationId))
            ids.add(notificationId);
    }

    /** Clears the notifications shown for a feed or conversation. */
    public static void removeNotificationFromCache(NotificationManager manager, String id) {
        // The entry is removed before the null check, so a null manager drops the ids without
        // cancelling them.
        ArrayList<Integer> ids = notificationIds.remove(id);
        if (ids != null && manager != null) {
            for (int notificationId : ids)
                manager.cancel(notificationId);
        }
    }

    public static void removeConvFromPushNotif(String conversationId) {
        // With no current activity nothing happens and the ids stay, so a later call can still
        // cancel them.
        BaseActivity activity = BaseActivity.baseIntsance == null ? null : BaseActivity.baseIntsance.get();
        if (activity != null)
            removeNotificationFromCache((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE), conversationId);
    }

    /** A special (announcement or must-read) notification that was shown leaves the lists. */
    public void removeEngageSpecialNotification(EngageNotification notification, Context context) {
        // Removal is by equals from each of the three lists; a notification absent from a list
        // leaves that list unchanged.
        specialNotificationsList.remove(notification);
        notificationsList.remove(notification);
        allNotificationsList.remove(notification);
    }

    // ---- comparators -------------------------------------------------------------------------

    /** Conversations, or ideas, with the latest activity first. */
    public class TimeComparer implements Comparator<MModel> {
        @Override
        public int compare(MModel lhs, MModel rhs) {
            // Arguments are swapped so that later times come first. A model that is neither an
            // Idea nor an MConversation makes the cast throw ClassCastException. Being inner
            // classes, these comparators are created from a Cache object, as in
            // Cache.getInstance().new TimeComparer().
            return Long.compare(lastActivity(rhs), lastActivity(lhs));
        }

        private long lastActivity(MModel model) {
            return model instanceof Idea ? ((Idea) model).getTimeOfLastActivity() : ((MConversation) model).getTimeOfLastActivity();
        }
    }

    /** Conversations by the time the server last updated them, latest first. */
    public class ConvTimeComparer implements Comparator<MConversation> {
        @Override
        public int compare(MConversation lhs, MConversation rhs) {
            // updatedTime is parsed with time(), so a missing or non-numeric value counts as 0 and
            // sorts last. Equal update times fall back to the last activity, also latest first.
            int byUpdate = Long.compare(time(rhs.updatedTime), time(lhs.updatedTime));
            return byUpdate != 0 ? byUpdate : Long.compare(rhs.getTimeOfLastActivity(), lhs.getTimeOfLastActivity());
        }
    }

    /** Chat messages oldest first. */
    public class ChatMessageTimeComparer implements Comparator<MMessage> {
        @Override
        public int compare(MMessage lhs, MMessage rhs) {
            return Long.compare(messageTime(lhs), messageTime(rhs));
        }

        private long messageTime(MMessage message) {
            // Messages that are not EngageMMessage count as time 0 and sort before all others.
            return message instanceof EngageMMessage ? ((EngageMMessage) message).dateTime : 0;
        }
    }
}
