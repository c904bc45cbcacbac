/*
 * Holds the domain's settings as public static fields with built-in defaults, readable from
 * anywhere for the life of the process. restoreConfigurationSetting fills them by reflection. For
 * each static, non-final field of type String, boolean or int, it looks up the stored preference
 * under the key that prefKey derives from the field's name, converts the value to the field's type
 * and sets it. A new setting therefore needs only a field of one of those types whose snake-case
 * name matches the stored key; fields of other types are never loaded here.
 */
package com.ms.engage.Cache;

import android.content.Context;

import com.ms.engage.utils.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The domain's settings: module labels, feature switches and limits. The login and configuration
 * answers store them in the configuration preferences (Constants.REQUEST_TIME_PREF_NAME), from
 * where restoreConfigurationSetting loads them.
 */
public class ConfigurationCache {

    /** The user's signature for acknowledgements: a typed name in a font, or an image. */
    public static class UserSignature {
        public String type;
        public String signature;
        public String font;
    }

    /**
     * This is a different setting from isPrivacyPolicyAccepted: prefKey maps this one to
     * "privacy_policy_accepted" and that one to "is_privacy_policy_accepted", so each is restored
     * from its own key.
     */
    public static boolean privacyPolicyAccepted;
    /**
     * Text settings with an empty default stay empty until a stored value replaces them.
     */
    public static String privacyPolicyTitle = "";
    public static boolean tosAcceptanceNeeded;
    public static String tosTitle = "";
    public static boolean isEmailEditAllowed;
    public static String privacyPolicyAcceptedText = "";
    public static String privacyPolicyContent = "";
    public static String tosAcceptanceNeededTxt = "";

    public static boolean isSolrBaseSearch;
    public static String lmsCourseLabelSingular = "Course";
    public static String lmsCurriculumLabel = "Curriculum";
    /**
     * A leading capital gets no underscore, so the key is "group_singular_name".
     */
    public static String GroupSingularName = "Group";
    public static String ProjectSingularName = "Project";
    public static String lmsCourseLabelPlural = "Courses";
    public static String ColleaguePluralName = "Colleagues";
    public static String DashboardLabel = "Dashboard";
    public static String DepartmentSingularName = "Department";
    public static String ProjectPluralName = "Projects";
    /**
     * Restored by the int branch; with nothing stored it stays 0, as do the other int settings.
     */
    public static int fontAwesomeIconStyle = 0;
    public static String InboxLabel = "Inbox";
    public static String TrackersLabel = "Trackers";
    public static boolean isNewChatNotification;
    public static String lmsSessionLabelSingular = "Session";
    public static String PostLable = "Posts";
    /**
     * This is not a String, boolean or int, so restoreConfigurationSetting never loads it; the
     * same holds for colorPalette, heroStyleHashmap and colorConfigureMap.
     */
    public static HashMap<String, String> brandingColorHashmap = new HashMap<>();
    public static boolean isFeedRecommendedView;
    public static String DepartmentLabel = "Departments";
    public static String DepartmentPluralName = "Departments";
    public static String FilesLabel = "Files";
    public static String GroupPluralName = "Groups";
    public static String ProjectLabel = "Projects";
    public static String SurveySingularName = "Survey";
    public static String ToDoSingularName = "To-Do";
    public static boolean allowTeamAwards;
    public static boolean isFeedMarkAsReadInScroll;
    /**
     * Capitals that follow other capitals get no underscore, so the key is
     * "is_lmsreview_rating_shown".
     */
    public static boolean isLMSReviewRatingShown;
    /**
     * A default of true stays true until a stored value says otherwise, because a missing key
     * leaves the field untouched.
     */
    public static boolean myFeedsPrimaryFilterEnabled = true;
    public static boolean myFeedsSecondaryFilterEnabled = true;
    public static String ColleagueLabel = "People";
    public static String CompanyInfoLabelName = "Company Info";
    public static String GroupLabel = "Groups";
    public static String QuizSingularName = "Quiz";
    public static boolean allowColleagueAwards;
    public static boolean isFormerEmployee;
    public static boolean isPersonalTaskAllowed;
    public static String lmsChapterLabelPlural = "Chapters";
    public static String lmsCurriculumLabelColor = "";
    public static String lmsILTLabel = "Instructor-Led Training";
    public static String lmsILTLabelColor = "";
    public static String lmsSelfPacedLearningLabel = "Self-Paced Learning";
    public static String lmsSelfPacedLearningLabelColor = "";
    public static String mediaGalleryLabel = "Media Gallery";
    public static boolean mentionsOnlyFilterEnabled = true;
    public static boolean pinnedOnlyFilterEnabled = true;
    public static boolean secondaryOnlyFilterEnabled = true;
    public static String CompanyNewsLabelName = "Company News";
    public static String IdeaLabel = "Ideas";
    public static String LearnsLabel = "Learn";
    public static String MessageLabel = "Messages";
    public static String PostSingularName = "Post";
    public static String RecognitionPluralName = "Recognitions";
    public static String WikisLabel = "Wikis";
    /**
     * Stored text is copied as is; restore never checks it against a set of allowed values.
     */
    public static String dmRepliesOrder = "NTO";
    public static boolean enableRewardPoints;
    public static boolean isActivitiesEnable;
    public static String lmsSessionLabelPlural = "Sessions";
    public static String lmsStepLabel = "Step";
    public static String myFeedTabName = "My Feeds";
    public static boolean postViewCountVisibility;
    public static boolean primaryOnlyFilterEnabled = true;
    public static String primaryTabName = "Primary";
    public static String secondaryTabName = "Secondary";
    public static int trackerFilter;
    public static String ChatPluralName = "Chats";
    public static String ColleagueSingularName = "Colleague";
    public static String CoreValuesLabel = "Core Values";
    public static String GreetingsPluralName = "Greetings";
    public static String HashTagLabel = "Topics";
    public static String HashTagPluralName = "Topics";
    public static String IdeaPluralName = "Ideas";
    public static String IntranetConvId = "";
    public static String QuestionLabel = "Questions";
    public static String QuestionPluralName = "Questions";
    public static String VaultLabel = "Vault";
    public static boolean activitiesOnlyFilterEnabled;
    /**
     * The name is already in snake case, so its key is the name itself; the same goes for
     * show_upgrade_dialog, is_mandatory_upgrade, last_mandatory_version and download_url.
     */
    public static String app_version = "";
    public static boolean canDeleteDept;
    public static boolean canDeleteGroup;
    public static boolean canDeleteProject;
    public static ArrayList<String> colorPalette = new ArrayList<>();
    public static boolean dmTopicBaseEnabled;
    public static boolean enableResourceReservation;
    public static HashMap<String, String> heroStyleHashmap = new HashMap<>();
    public static boolean isOrgChartEnable;
    public static boolean isPostViewCountLinkConfig;
    public static boolean isPrivacyPolicyAccepted;
    public static boolean isQuesAnsShown = true;
    public static boolean isSingleTab;
    public static boolean isStatusUpdateEnabled;
    public static int mediaThumbnailStyle;
    public static int notesFilter;
    public static String postCardColor = "light";
    public static String releaseNotes = "";
    public static boolean show_upgrade_dialog;
    public static String tosContent = "";
    public static String unreadFeedAppear = "ALL_PRIMARY_SECONDARY_FEEDS";
    public static boolean unreadOnlyFilterEnabled;
    /**
     * Starts null, and its type is not one that restoreConfigurationSetting sets, so code that
     * reads it must allow for null.
     */
    public static UserSignature userSignature;
    public static String CalendarLabel = "Calendar";
    public static String ChatLabel = "Messenger";
    public static String CompanySingularName = "Company";
    public static String FileSingularName = "File";
    public static String GreetingsLabel = "Greetings";
    public static String InviteColleagueLable = "Invite Colleagues";
    public static String LibraryLabel = "Library";
    public static String LibrarySingularName = "Library";
    public static String MessageActionName = "";
    public static String NotesLabel = "Notes";
    public static String NotesPluralName = "Notes";
    public static String PostPluralName = "Posts";
    public static String RecognitionLabel = "Recognitions";
    public static String ToDoPluralName = "To-Dos";
    public static String WikiSingularName = "Wiki";
    public static String WorkSchedulesLabel = "Work Schedules";
    public static boolean activeChatsServerMaintenance;
    public static boolean allowCommentOnCompanyPost;
    public static boolean allowPostSubscription;
    public static boolean allowSMS;
    public static boolean canShowLMSCategoryView;
    public static boolean canShowMyStaffLearning;
    public static HashMap<String, String> colorConfigureMap = new HashMap<>();
    public static String contentModerationValue = "";
    public static boolean coreValuesEnabled;
    public static boolean dashboardHeroPageEnabled;
    public static String defaultHintMessage = "";
    public static boolean dmHasSubject;
    public static String docServerNameSpace = "";
    public static String domainIconProperties = "";
    public static String domainSupportEmail = "";
    public static String domainUIName = "";
    public static String download_url = "";
    /**
     * Held as one comma-separated string; a stored value replaces the whole string.
     */
    public static String feedTabOrder = "PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,MY_FEEDS,UNREAD,ACTIVITIES";
    public static boolean inlineTranslationEnabled;
    public static boolean isAlertUpperLatter;
    public static boolean isAnnouncementUpperLatter;
    public static boolean isAnonymousUpperLatter;
    public static boolean isChatReactionEnabled;
    public static boolean isDirectS3UploadEnabled;
    public static boolean isExternalLinkPreviewEnabled;
    public static boolean isGovernanceEnabled;
    public static boolean isImplicitLoginSupported;
    public static boolean isInternalLinkPreviewEnabled;
    public static boolean isLMSCourseViewsShown;
    public static boolean isLMSMyTranscriptsShown;
    public static boolean isLearnerListShown;
    public static boolean isMandatoryUpperLatter;
    public static boolean isMustReadUpperLatter;
    public static boolean isMyLMSSummaryShown;
    public static boolean isRatingReviewAnonymous = true;
    public static boolean isTrainingTimeShown;
    public static boolean isTwoFa;
    public static boolean is_mandatory_upgrade;
    public static String last_mandatory_version = "";
    public static String lmsChapterLabelSingular = "Chapter";
    public static boolean myFeedsFilterEnabled;
    public static int notesSorting;
    public static boolean notifyFollowersInAwards;
    public static String rewardRedeemUrl = "";
    public static boolean textToSpeechConfig;
    public static String translationCode = "";
    /**
     * A digit counts like a lowercase letter before a capital, so the key is "vault2_fa_type".
     */
    public static String vault2FaType = "";
    public static String vaultAuthValidity = "";

    /**
     * Loads every String, boolean and int setting above from the configuration preferences, under
     * its name in snake case (ProjectLabel from "project_label", isTwoFa from "is_two_fa"); a value
     * stored as text is converted. A setting that is not stored keeps its value.
     */
    public static void restoreConfigurationSetting(Context context) {
        // getAll gives every stored entry with the type it was saved as, which is why each branch
        // below checks the value's class before converting it.
        java.util.Map<String, ?> stored = context.getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME, Context.MODE_PRIVATE).getAll();
        // getDeclaredFields returns fields in no guaranteed order, which does not matter here
        // because each field is set from its own key alone.
        for (Field field : ConfigurationCache.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // The key is looked up before the modifier checks; an absent key gives null, which
            // keeps the field's current value.
            Object value = stored.get(prefKey(field.getName()));
            // A non-static field would need an instance, and a final one cannot be set, so both
            // are passed over.
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || value == null)
                continue;
            try {
                // A field of any other type matches no branch and is left as it is.
                Class<?> type = field.getType();
                // A String field takes any stored type as text: a stored boolean true becomes
                // "true", and a stored int 5 becomes "5".
                if (type == String.class)
                    field.set(null, String.valueOf(value));
                else if (type == boolean.class)
                    field.setBoolean(null, value instanceof Boolean ? (Boolean) value : Feed.isYes(String.valueOf(value)) || "1".equals(String.valueOf(value)));
                else if (type == int.class)
                    field.setInt(null, value instanceof Number ? ((Number) value).intValue() : Feed.toInt(String.valueOf(value)));
            } catch (IllegalAccessException e) {
                // every setting is public
            }
        }
    }

    /** The preference key of a setting: its name in snake case. */
    public static String prefKey(String name) {
        // The lookbehind inserts an underscore only before a capital that follows a lowercase
        // letter or digit, and then the whole name is lowercased: "isTwoFa" gives "is_two_fa",
        // "ProjectLabel" gives "project_label", and "lmsILTLabel" gives "lms_iltlabel".
        return name.replaceAll("(?<=[a-z0-9])([A-Z])", "_$1").toLowerCase();
    }
}
