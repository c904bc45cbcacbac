/*
 * Holds app-wide values grouped by use: preference names and keys, REST URLs and paths, handler
 * message codes, resource ids for team modules, paging limits, and the string codes that the
 * server and the screens compare against. Most fields are final compile-time values. The URL
 * fields, the temporary-id counters, the text colours and the feature switches are static and
 * non-final, so any code can reassign them and every reader sees the change. The class declares no
 * methods.
 */
package com.ms.engage.utils;

import com.ms.engage.R;

/**
 * Shared constants: preference file names and keys, REST paths, module and role codes. The
 * URL fields that carry the server address are rebuilt by Utility.setURLs() from Engage.domain and
 * Engage.url; the paths below them are appended to JSON_GET_URL.
 */
public class Constants {

    // Preference files and keys
    public static final String PULSE_PREF = "pulse_prefs";
    /**
     * These name separate SharedPreferences stores, which keeps their keys apart; renaming one
     * would leave the values already saved under the old name unread.
     */
    public static final String SETTINGS_SHARED_PREF_NAME = "settings_prefs";
    public static final String REQUEST_TIME_PREF_NAME = "request_time_prefs";
    public static final String LINKEDIN_AUTH_PREF_NAME = "linkedin_auth_prefs";
    public static final String DOMAIN_URL_PREF = "domain_url_pref";
    public static final String TIME_STAMP = "time_stamp";
    public static final String C2DM_SENDER_ID = "c2dm_id";
    public static final String FA_ICON_STYLE = "fa_icon_style";
    public static final String DOMAIN_COLOR_PALETTE = "domain_color_palette";
    public static final String CAN_DELETE_PROJECT = "can_delete_project";
    public static final String CAN_DELETE_GROUP = "can_delete_group";
    public static final String CAN_DELETE_DEPARTMENT = "can_delete_department";
    public static final String COVER_IMAGE_URL = "cover_image_url";
    /**
     * Changing any of these key strings makes values already saved under the old key unreachable.
     */
    public static final String MY_FEEDS_PRIMARY_FILTER = "my_feeds_primary_filter";
    public static final String MY_FEEDS_SECONDARY_FILTER = "my_feeds_secondary_filter";
    public static final String PRIMARY_ONLY_FILTER = "primary_only_filter";
    public static final String SECONDARY_ONLY_FILTER = "secondary_only_filter";
    public static final String MENTIONS_ONLY_FILTER = "mentions_only_filter";
    public static final String PINNED_ONLY_FILTER = "pinned_only_filter";

    // Base URL of the REST API and the full URLs built from it (see Utility.setURLs)
    public static String JSON_GET_URL = "";
    /**
     * These start empty like JSON_GET_URL, so a URL built from one before it is reassigned has no
     * server address in it.
     */
    public static String JSON_GET_TASK_URL = "";
    public static String JSON_ADD_TASK_URL = "";
    public static String JSON_EDIT_TASK_URL = "";
    public static String JSON_DELETE_TASK_URL = "";
    public static String JSON_ACTION_TASK_URL = "";
    public static String JSON_GET_TASK_FEED_URL = "";
    public static String JSON_POST_IDEA_URL = "";
    public static String JSON_UPDATE_NOTIFICATION_SETTINGS = "";
    public static String JSON_GET_NOTIFICATION_SETTINGS = "";

    // Paths appended to JSON_GET_URL
    public static final String JSON_FEEDS = "feeds/";
    /**
     * JSON_FEEDS ends in '/' and JSON_LIKE_URL starts with '/', so joining the two directly would
     * give "feeds//like.json".
     */
    public static final String JSON_LIKE_URL = "/like.json";
    public static final String JSON_UNDO_LIKE_URL = "/unlike.json";
    public static final String JSON_COMMENT_URL = "comments/";
    public static final String JSON_COMMENT_REQUEST_URL = "/comment.json";
    public static final String JSON_BOOKMARK_URL = "/bookmark.json";
    public static final String JSON_BOOKMARK_FEEDS_URL = "/bookmark_feed.json";
    /**
     * These two end in "?feed_ids=", so the ids go directly after them as the query value.
     */
    public static final String JSON_UNREAD_FEEDS_URL = "feeds/mark_as_read.json?feed_ids=";
    public static final String JSON_MARK_AS_UNREAD_FEEDS_URL = "feeds/mark_as_unread.json?feed_ids=";
    public static final String JSON_GET_TASK_MILESTONE_URL = "/milestones.json";
    public static final String JSON_FEEDS_CREATE_POLL_URL = "feeds/create_poll.json";
    public static final String JSON_FEEDS_ASK_QUESTION_URL = "feeds/ask_question.json";
    public static final String JSON_WRITE_POST_URL = "posts.json";
    public static final String PROFILE_ABOUT_ME_DEPARTMENTS = "departments";
    public static final String USER_AGENT = "Engage-Android";

    // Okta
    public static final String OKTA_AUTH_API = "/api/v1/authn";
    /**
     * OKTA_GET_SESSION_COOKIE_API ends in "token=", so the token text follows it directly.
     */
    public static final String OKTA_USER_API = "/api/v1/users/me";
    public static final String OKTA_GET_SESSION_COOKIE_API = "/login/sessionCookieRedirect?token=";
    /**
     * These are plain HTTP method names.
     */
    public static final String REQUEST_TYPE_GET = "GET";
    public static final String REQUEST_TYPE_POST = "POST";

    // Handler codes: arg2 of a request's answer, arg1 of the screens' own what=2 messages
    public static final int MSG_RESPONSE_SUCCESS = 3;
    /**
     * MSG_RESPONSE_SUCCESS and RESPONSE_SUCCESSFUL share the value 3, so a check against either
     * matches the same answer; failure is 4.
     */
    public static final int MSG_RESPONSE_FAILURE = 4;
    public static final int RESPONSE_SUCCESSFUL = 3;
    /**
     * The negative push and progress codes cannot collide with the positive codes 2 to 4 in this
     * group.
     */
    public static final int MSG_PUSH_ERROR = -141;
    public static final int MSG_PUSH_PRESENCE = -142;
    public static final int MSG_HIDE_PROGERSSBAR = -143;
    public static final int GET_MY_FEEDS = 2;

    // Request codes of startActivityForResult
    public static final int FILTER_LOCATION = 1101;

    // Team modules: string resource ids that name them (ProjectDetailsView shows them with getString)
    public static final int PROJECT_ACTIONS_WALL = R.string.tab_wall_str;
    /**
     * Each value is an R.string id rather than text, so it can serve as a module key and also
     * label the module through getString; two modules share a value only if they name the same
     * resource.
     */
    public static final int PROJECT_ACTIONS_CALENDAR = R.string.str_calendar;
    public static final int PROJECT_ACTIONS_GET_FILES = R.string.str_files;
    public static final int PROJECT_ACTIONS_GET_WIKIS = R.string.str_wikis;
    public static final int PROJECT_ACTIONS_GET_POSTS = R.string.str_posts;
    public static final int PROJECT_ACTIONS_GET_TASKS = R.string.str_tasks;
    public static final int PROJECT_ACTIONS_GET_PAGES = R.string.str_pages;
    public static final int PROJECT_ACTIONS_GET_IDEAS = R.string.str_ideas;
    public static final int PROJECT_ACTIONS_MEMBERS = R.string.members_txt;
    public static final int PROJECT_ACTIONS_SETTINGS = R.string.settings_str;
    public static final int PROJECT_ACTIONS_CHAT = R.string.str_messenger;
    public static final int PROJECT_ACTIONS_MEDIA_GALLERY = R.string.str_media_galleries;
    public static final int PROJECT_ACTIONS_TRACKERS = R.string.str_trackers_module_title;
    public static final int PROJECT_ACTIONS_LEARNS = R.string.str_learns_module_title;
    public static final int PROJECT_ACTIONS_SUMMARY = R.string.str_post_summary;
    public static final String PROJECT_LANDING_PAGE_DEFAULT = "D";
    public static final String PROJECT_LANDING_PAGE_WALL = "W";
    public static final String PROJECT_LANDING_PAGE_PAGES = "P";

    // Menu and paging
    public static final int DEFAULT_MODEL_POSITION = 1;
    public static final int BOTTOM_NAVIGATION_COUNT = 4;
    /**
     * Several limits share the value 20 but are separate constants, so changing one size leaves
     * the others as they are; LOCATION_LITE_LIMIT_SIZE is 50.
     */
    public static final int TASK_PAGE_LIMIT = 20;
    public static final int WIKIS_LIMIT = 20;
    public static final int LOCATION_LIMIT_SIZE = 20;
    public static final int LOCATION_LITE_LIMIT_SIZE = 50;
    public static final int LOCATION_ASSOCIATE_SIZE = 20;
    public static final int SEARCH_COUNT_POST_WIKI = 20;
    public static final int TEAM_CHAT_ENABLE_COUNT = 500;

    // Wiki lists (keys of Cache.masterPostList)
    public static final String ALL_WIKIS_ID = "ALL_WIKIS";
    /**
     * These strings are map keys, so each must stay distinct to keep the wiki lists apart.
     */
    public static final String MY_WIKIS_ID = "MY_WIKIS";
    public static final String RECENT_WIKI_ID = "RECENT_WIKIS";
    public static final String PINNED_WIKI_ID = "PINNED_WIKIS";
    public static final String DRAFT_WIKIS_ID = "DRAFT_WIKIS";

    // Local ids of items not yet on the server; they count down from -1
    public static int tempId = 0;
    /**
     * All three are static and non-final, so every caller shares and changes the same counters for
     * the life of the process; tempColleagueId starts at -1 while the other two start at 0.
     */
    public static int tempFileId = 0;
    public static int tempColleagueId = -1;

    // Html colours of feed text (KUtility.updateColor sets them for the light or dark theme)
    public static int COLOR_BLACK = 0x333333;
    /**
     * They are non-final so they can be overwritten at run time; each is six hex digits of red,
     * green and blue with no alpha part.
     */
    public static int COLOR_GREY = 0x000000;
    public static int COLOR_FEED_TEXT = 0x333333;

    // Feature switches
    public static boolean isLMSEnable = true;
    /**
     * Both start true and, because they are non-final, can be turned off at run time for the whole
     * process.
     */
    public static boolean showGamificationPoints = true;

    // Languages (values of the "user_locale" setting)
    public static final String LANGUAGE_DEFAULT = "en";
    /**
     * The two Chinese codes add a region after an underscore, so a setting value must match that
     * exact form, such as "zh_TW", for a comparison to succeed.
     */
    public static final String LANGUAGE_DUTCH = "nl";
    public static final String LANGUAGE_GERMAN = "de";
    public static final String LANGUAGE_FRENCH = "fr";
    public static final String LANGUAGE_SPANISH = "es";
    public static final String LANGUAGE_CHINESE = "zh_TW";
    public static final String LANGUAGE_CHINESE_SIMPLIFIED = "zh_CN";

    // Roles and permissions
    public static final String OWNER = "owner";
    /**
     * ANY_USER and ANY_DOMAIN_USER are both "A", so a value equal to one always equals the other;
     * the admin codes O, G and D are all distinct.
     */
    public static final String EDITOR = "editor";
    public static final String VIEWER = "viewer";
    public static final String VIEWER_NO_DOWNLOAD = "viewer_no_download";
    public static final String ANY_USER = "A";
    public static final String ONLY_ADMIN = "O";
    public static final String ONLY_ADMIN_GROUP_CREATOR = "G";
    public static final String ANY_DOMAIN_USER = "A";
    public static final String ONLY_DOMAIN_ADMIN = "D";

    // Passcode lock
    public static final String ALWAYS = "always";
    public static final String NEVER = "never";

    // Notification options and types
    public static final String EVERYTHING_STR = "E";
    public static final String IMPORTANT_STR = "I";
    public static final String NOTHING_STR = "N";
    public static final String NOTIFY_JOIN_REQUEST = "JOIN_REQUEST";
    public static final String NOTIFY_MODERATION_CONTENT = "MODERATION_CONTENT";

    // Reminder notification actions
    public static final String VIEW_FEED_REMINDER_ACTION = "com.ms.engage.VIEW_FEED_REMINDER";
    /**
     * Each action string starts with the app package, which keeps it apart from intent actions of
     * other apps.
     */
    public static final String CANCEL_FEED_REMINDER_ACTION = "com.ms.engage.CANCEL_FEED_REMINDER";
    public static final String REMINDER_AFTER_15_MIN_ACTION = "com.ms.engage.REMINDER_AFTER_15_MIN";
    public static final String REMINDER_TOMORROW_ACTION = "com.ms.engage.REMINDER_TOMORROW";

    // App tour
    public static final int SEQUENCE_NEVER_STARTED = 0;
    /**
     * Only 0 and -1 are named here, so a stored value other than these two is neither unstarted
     * nor finished.
     */
    public static final int SEQUENCE_FINISHED = -1;

    // Survey and quiz question types (0 and 1 are the choice questions)
    public static final int DESCRIPTIVE = 2;
    /**
     * These codes continue after the choice questions at 0 and 1, so a new question type needs a
     * value above 7 to avoid a clash.
     */
    public static final int RATING_STAR = 3;
    public static final int SEEKBAR = 4;
    public static final int DATE_TYPE = 5;
    public static final int USER_LIST_TYPE = 6;
    public static final int TEAM_LIST_TYPE = 7;

    // Audio and video recording
    public static final int MAX_DURATION_RECORD = 60000;
    /**
     * The L suffix makes the product a long: 50 × 1024 × 1024 = 52,428,800.
     */
    public static final long MAX_FILE_SIZE_RECORD = 50L * 1024 * 1024;

    // Saved state and extras of the post screens
    public static final String COMMENT_ENABLE = "comment_enable";
    /**
     * These strings are keys of saved state and extras, so the code that writes a value and the
     * code that reads it must use the same constant.
     */
    public static final String MUST_READ = "must_read";
    public static final String MUST_READ_OPT = "must_read_opt";
    public static final String ANNOUNCEMENT = "announcement";
    public static final String EXPIRE_ON = "expire_on";
    public static final String SELECTED_LOCATION = "selected_location";
    public static final String KEY = "key";
    public static final String Type = "type";
    public static final String DATE = "date";

    // Task buckets (followed by the plural task name)
    public static final String STR_PENDING = "Pending ";
    /**
     * Each ends with a space so the plural name can follow directly; for example, STR_PENDING +
     * "Tasks" gives "Pending Tasks".
     */
    public static final String STR_DELEGATED = "Delegated ";
    public static final String STR_COMPLETED = "Completed ";

    // Office locations: where a field is shown
    public static final String LOCATION_VISIBLITY_BOTH = "both";
    public static final String LOCATION_VISIBLITY_LIST = "list";
    public static final String LOCATION_VISIBLITY_DETAIL = "detail";

    // Profile sections and fields
    public static final String PROFILE_SECTION_OVERVIEW = "overview";
    public static final String PROFILE_SECTION_CONTACT_DETAILS = "contact_details";
    public static final String PROFILE_SECTION_ADDITIONAL_INFO = "additional_info";
    public static final String PROFILE_SECTION_PROFESSIONAL_BIO = "professional_bio";
    public static final String PROFILE_SECTION_ABOUT_ME = "about_me";
    public static final String PROFILE_SECTION_EXPERIENCE = "experience";
    public static final String PROFILE_SECTION_EDUCATION = "education";
    public static final String PROFILE_SECTION_PERSONAL_DETAILS = "personal_details";
    public static final String PROFILE_ADDRESS_PRIMARY_ADDRESS = "primary_address";

    // Platforms of a wiki viewer
    public static final String PLATFORM_ANDROID_CODE = "A";
    /**
     * Each platform has its own one-letter code, and all nine letters are distinct.
     */
    public static final String PLATFORM_IPHONE_CODE = "I";
    public static final String PLATFORM_WEB_CODE = "W";
    public static final String PLATFORM_EMAIL_CODE = "E";
    public static final String PLATFORM_DESKTOP_CODE = "D";
    public static final String PLATFORM_MESSENGER_CODE = "M";
    public static final String PLATFORM_IPAD_CODE = "P";
    public static final String PLATFORM_WINDOWSPH_CODE = "N";
    public static final String PLATFORM_MAC_CODE = "C";

    // Access history actions
    public static final String DOWNLOADED = "downloaded";
    public static final String VIEWED = "viewed";
    public static final String UPLOADED = "uploaded";
    public static final String RENAMED = "renamed";
    public static final String MOVED = "moved";
    public static final String SHARED = "shared";
    public static final String CHECKED_OUT = "checked_out";
    public static final String CHECKED_IN = "checked_in";
    public static final String DISCARDED_CHECKOUT = "discarded_checkout";
    public static final String PUBLIC_SHARED = "public_shared";
    public static final String PUBLISH = "published";
    public static final String CREATED = "created";
    public static final String TIME = "time";
    public static final String RESTORED = "restored";
    public static final String PERMISSION_CHANGED = "permission_changed";
    public static final String MODIFIED = "modified";

    // Greeting words that pick a chat animation
    public static final String HAPPY_BIRTHDAY = "happy birthday";
    /**
     * These are lowercase, so a comparison against them is case-insensitive only if the other text
     * is lowercased first.
     */
    public static final String CONGRATULATION = "congratulation";
    public static final String CONGRATS = "congrats";
}
