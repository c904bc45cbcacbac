/*
 * Persists app configuration in one private SharedPreferences file and copies it back into static
 * fields of the app's cache and settings classes. A single lazily created instance owns the
 * preferences handle, and the no-argument getInstance() throws until initializeInstance or
 * getInstance(Context) has run. The setValue overloads, remove and clear write asynchronously
 * through apply(). restoreSetting reads general flags, module switches, permissions, counters and
 * labels, delegates to ConfigurationCache.restoreConfigurationSetting, decodes JSON-stored lists,
 * and finishes with restoreNewSetting, which restores the colour palette, branding colours and
 * hero style. Absent keys fall back either to literal defaults or to the target field's current
 * value.
 */
package com.ms.engage.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.ClearAfter;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ConfigurationPreferencesManager {

    /**
     * Process-wide singleton, assigned only inside the synchronized initializeInstance and only
     * while still null, so once created it is never replaced.
     */
    private static ConfigurationPreferencesManager instance;
    /**
     * Public so callers can read or edit the file directly; every write in this class uses
     * edit()...apply(), which updates memory at once and writes to disk in the background.
     */
    public final SharedPreferences mPref;
    private final Context context;
    public final String TAG = ConfigurationPreferencesManager.class.getSimpleName();

    private ConfigurationPreferencesManager(Context applicationContext) {
        context = applicationContext;
        // Every key this class reads or writes lives in this one file, so clear() wipes all stored
        // configuration at once, not a single group.
        mPref = context.getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Throws IllegalStateException instead of creating the instance, because no Context is
     * available here; a caller must have run initializeInstance or getInstance(Context) earlier.
     */
    public static synchronized ConfigurationPreferencesManager getInstance() {

        if (instance == null) {
            throw new IllegalStateException(ConfigurationPreferencesManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Creates the instance on first use; later calls ignore the Context passed and return the
     * existing instance.
     */
    public static synchronized ConfigurationPreferencesManager getInstance(Context context) {

        if (instance == null) {
            initializeInstance(context);
        }
        return instance;
    }

    /**
     * Idempotent: a second call keeps the first instance and its stored context, so the
     * preferences file is opened only once per process.
     */
    public static synchronized void initializeInstance(Context context) {

        if (instance == null) {
            instance = new ConfigurationPreferencesManager(context);
        }
    }

    public void clear() {
        // Removes every key asynchronously; a later restoreSetting then sees only defaults, which
        // for most module switches means disabled.
        mPref.edit().clear().apply();
    }

    public void remove(String key) {
        mPref.edit().remove(key).apply();
    }

    /**
     * Each overload opens its own editor and applies one key, so several consecutive calls produce
     * several separate asynchronous writes rather than one batch.
     */
    public void setValue(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public void setValue(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public void setValue(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    /**
     * Does nothing unless the branding JSON key exists. With isOverrideColors true it first
     * reloads the search flag (default false) and the icon style (default the field's current
     * value); restoreNewSetting passes false because it has already read both.
     */
    public void restoreBrandingColors(boolean isOverrideColors) {
        if (mPref.contains("branding_color_hash")) {


            if (isOverrideColors) {
                ConfigurationCache.isSolrBaseSearch = mPref.getBoolean("solr_based_search", false);
                ConfigurationCache.fontAwesomeIconStyle  = mPref.getInt(Constants.FA_ICON_STYLE,ConfigurationCache.fontAwesomeIconStyle);
            }

            try {
                String brandingColorHashmapStr = mPref.getString("branding_color_hash", "");
                // Gson parses with the raw HashMap class, so the declared String value type is not
                // checked during parsing.
                HashMap<String, String> brandingColorHashmap = Utility.gson.fromJson(brandingColorHashmapStr, HashMap.class);

                Log.d(TAG, "branding color hashmap: " + brandingColorHashmapStr);

                // The parse runs before this check; an empty stored string clears the cached map
                // in place instead of replacing it. For example a stored {"primary":"#123456"}
                // replaces ConfigurationCache.brandingColorHashmap with a one-entry map.
                if (!brandingColorHashmapStr.isEmpty()) {
                    ConfigurationCache.brandingColorHashmap = brandingColorHashmap;

                } else {
                    Log.d(TAG, "branding color hashmap: clear");
                    ConfigurationCache.brandingColorHashmap.clear();
                }
            } catch (Exception e) {
                Log.d(TAG, "branding color hashmap: " + e);
                mPref.edit().remove("branding_color_hash").apply();
                ConfigurationCache.brandingColorHashmap.clear();
            }
        }
    }

    /**
     * Same rules as the branding colours: a missing key leaves the cached map untouched, an empty
     * string clears it, and unparsable JSON removes the key and clears the map.
     */
    public void restoreHeroStyle() {
        if (mPref.contains("hero_style_hashmap")) {
            try {
                String heroStyleHashmapStr = mPref.getString("hero_style_hashmap", "");
                HashMap<String, String> heroStyleHashmap = Utility.gson.fromJson(heroStyleHashmapStr, HashMap.class);

                Log.d(TAG, "hero style hashmap: " + heroStyleHashmapStr);

                if (!heroStyleHashmapStr.isEmpty()) {
                    ConfigurationCache.heroStyleHashmap = heroStyleHashmap;

                } else {
                    Log.d(TAG, "hero style hashmap: clear");
                    ConfigurationCache.heroStyleHashmap.clear();
                }
            } catch (Exception e) {
                Log.d(TAG, "branding color hashmap: " + e);
                mPref.edit().remove("hero_style_hashmap").apply();
                ConfigurationCache.heroStyleHashmap.clear();
            }
        }
    }

    /**
     * Each read here defaults to the field's current value, so an absent key leaves whatever is
     * already in memory. restoreSetting calls this last.
     */
    public void restoreNewSetting() {

        ConfigurationCache.canDeleteProject = mPref.getBoolean(Constants.CAN_DELETE_PROJECT, ConfigurationCache.canDeleteProject);
        ConfigurationCache.docServerNameSpace = mPref.getString("doc_server_namespace", ConfigurationCache.docServerNameSpace);
        ConfigurationCache.canDeleteGroup = mPref.getBoolean(Constants.CAN_DELETE_GROUP, ConfigurationCache.canDeleteGroup);
        ConfigurationCache.allowCommentOnCompanyPost = mPref.getBoolean("site_post_comments_flag", ConfigurationCache.allowCommentOnCompanyPost);
        ConfigurationCache.textToSpeechConfig = mPref.getBoolean("text_to_speech_config", ConfigurationCache.textToSpeechConfig);
        ConfigurationCache.canDeleteDept = mPref.getBoolean(Constants.CAN_DELETE_DEPARTMENT, ConfigurationCache.canDeleteDept);
        ConfigurationCache.isSolrBaseSearch = mPref.getBoolean("solr_based_search", ConfigurationCache.isSolrBaseSearch);
        ConfigurationCache.postViewCountVisibility = mPref.getBoolean("post_view_count_visibility", ConfigurationCache.postViewCountVisibility);

        // getInt throws ClassCastException when the key holds another type; the catch removes that
        // key so later restores do not hit the same failure, and the field keeps its value.
        if (mPref.contains(Constants.FA_ICON_STYLE)) {
            try {
                ConfigurationCache.fontAwesomeIconStyle  = mPref.getInt(Constants.FA_ICON_STYLE,ConfigurationCache.fontAwesomeIconStyle);
            } catch (Exception e) {
                mPref.edit().remove(Constants.FA_ICON_STYLE).apply();
            }
        }

        if (mPref.contains(Constants.DOMAIN_COLOR_PALETTE)) {
            try {
                // The palette is a JSON array of strings; the TypeToken makes Gson build an
                // ArrayList<String>, so ["#FFFFFF","#000000"] yields a two-item list.
                String domainColorPaletteStr = mPref.getString(Constants.DOMAIN_COLOR_PALETTE, "[]");
                Type type = new TypeToken<ArrayList<String>>() {}.getType();
                ArrayList<String> colorPalette = Utility.gson.fromJson(domainColorPaletteStr, type);

                ConfigurationCache.colorPalette = colorPalette;
                Log.d(TAG, "restoreNewSetting: " + domainColorPaletteStr);
            } catch (Exception e) {
                // On bad JSON only the stored key is removed; ConfigurationCache.colorPalette
                // keeps its previous list.
                mPref.edit().remove(Constants.DOMAIN_COLOR_PALETTE).apply();
            }
        }

        // The override flag is false because the search flag and icon style were already read
        // above; hero style is restored after branding.
        restoreBrandingColors(false);
        restoreHeroStyle();
    }

    /**
     * Rebuilds the in-memory configuration from preferences, each read falling back to a literal
     * default when its key is absent, then hands off to ConfigurationCache, the JSON lists and
     * restoreNewSetting in that order.
     */
    public void restoreSetting() {
        Log.d(TAG, "restoreSetting---- BEGIN");
        //////General Preference
        Engage.isDomainLDAPDisabled = mPref.getBoolean("ISD", false);
        Engage.isDomainLDAPDisabled = mPref.getBoolean("is_synched_domain", false);
        Engage.inviteOtherEmployeesAccess = mPref.getString("invitation_privacy", "");
        Engage.isInviteAllowedToOtherContacts = mPref.getBoolean("can_invite_without_company_email", false);
        Engage.isFeedTeamFilterEnable = mPref.getBoolean("enable_news_feed_filter", false);
        Engage.isGIFEnabled = mPref.getBoolean("is_gif_enabled", false);
        Engage.isOfficeLocation = mPref.getBoolean("enable_office_location", false);
        ConfigurationCache.enableResourceReservation = mPref.getBoolean("enable_resource_reservation", false);
        ConfigurationCache.isOrgChartEnable = mPref.getBoolean("enable_org_chart", false);
        ConfigurationCache.isFormerEmployee = mPref.getBoolean("is_former_employee", false);
        ConfigurationCache.postCardColor = mPref.getString("post_card_color", "light");
        //Apps Pref
        AppManager.isMangoTasks = mPref.getBoolean("enable_tasks_module", false);
        AppManager.isMangoProjects = mPref.getBoolean("enable_project_module", false);
        AppManager.isMangoGroups = mPref.getBoolean("enable_group_module", false);
        AppManager.isMangoIdeas = mPref.getBoolean("enable_idea_module", false);
        AppManager.isMangoCompanyNews = mPref.getBoolean("enable_company_news", false);
        AppManager.isMangoCompanyInfo = mPref.getBoolean("enable_company_info", false);
        AppManager.isMangoDepartments = mPref.getBoolean("enable_department_module", false);
        AppManager.isMangoWikis = mPref.getBoolean("enable_wiki_module", false);
        AppManager.isMangoDocs = mPref.getBoolean("enable_document_module", false);
        AppManager.isMangoAwards = mPref.getBoolean("enable_awards_app", false);
        AppManager.isMangoCompany = mPref.getBoolean("enable_company_module", false);
        AppManager.isGamification = mPref.getBoolean("enable_gamification", false);
        AppManager.isMangoQuestions = mPref.getBoolean("enable_question_app", false);
        AppManager.isMangoPoll = mPref.getBoolean("enable_poll_app", false);
        AppManager.isMangoMessages = mPref.getBoolean("enable_messages", false);
        AppManager.isMangoDashboard = mPref.getBoolean("enable_dashboard", false);
        AppManager.isMangoPeople = mPref.getBoolean("enable_people", false);
        AppManager.isWorkSchedule = mPref.getBoolean("enable_work_schedules", false);
        AppManager.isMangoCalendar = mPref.getBoolean("enable_events_app", false);
        AppManager.isMangoMediaGallery = mPref.getBoolean("enable_media_gallery", false);

        // Creation rights for projects, groups and departments default to false when nothing is
        // stored.
        AppManager.canCreateProject = mPref.getBoolean("can_create_project", false);
        AppManager.canCreateGroup = mPref.getBoolean("can_create_group", false);
        AppManager.canCreateDepartment = mPref.getBoolean("can_create_department", false);

        // Unlike the modules above, these six default to enabled when no value is stored.
        AppManager.isPostEnable = mPref.getBoolean("enable_posts_module", true);
        AppManager.isMangoGreeting = mPref.getBoolean("enable_greetings", true);
        AppManager.isMangoLearns = mPref.getBoolean("enable_learn", true);
        AppManager.isMangoHashTag = mPref.getBoolean("enable_hashtag_module", true);
        AppManager.isMangoLibrary = mPref.getBoolean("enable_library_module", true);
        AppManager.isMangoVault = mPref.getBoolean("enable_vault_module", true);
        //Activity Stream Permissions
        Engage.canCreateHashTags = mPref.getBoolean("can_create_hashtags", false);
        Engage.canApplySuperHashTags = mPref.getBoolean("can_create_super_hashtags", false);
        Engage.canCreateHashTagFromCompose = mPref.getBoolean("can_show_popularhashtag_in_composer", false);

        Engage.canCreateSecretGroup = mPref.getBoolean("can_create_secret_group", false);
        Engage.canCreateSecretProject = mPref.getBoolean("can_create_secret_project", false);
        Engage.canCreatePublicEvent = mPref.getBoolean("can_create_public_event", false);
        Engage.canCreatePrivateEvent = mPref.getBoolean("can_create_private_event", false);
        //Messenger App
        AppManager.isMangoChat = mPref.getBoolean("enable_chat", false);
        ConfigurationCache.isChatReactionEnabled = mPref.getBoolean("enable_chat_reactions", false);

        Engage.emailProfileSubfieldEnabled = mPref.getBoolean("email_profile_subfield_enabled", false);

        // The action label is replaced only by a non-empty stored value; otherwise the field keeps
        // its existing value.
        if (!mPref.getString("message_action_label", "").isEmpty()) {
            ConfigurationCache.MessageActionName = mPref.getString("message_action_label", "");
        }
        //////try to get this values from SharedPreferences
        Engage.dateFormat = mPref.getString("date_format", "EEE MMM dd, yyyy");
        Engage.timeZone = mPref.getString("time_zone", "NA");
        Engage.timeFormat = mPref.getString("time_format", "h:mm a");
        // Unread counters default to 0 when no count is stored.
        Cache.feedUnreadCount = mPref.getInt("whats_new_count", 0);
        Cache.feedUnreadCount = mPref.getInt("unread_feeds_count", 0);
        Cache.primaryUnreadFeedCount = mPref.getInt("primary_unread_count", 0);
        Cache.secondaryUnreadFeedCount = mPref.getInt("secondary_unread_count", 0);
        Cache.mentionFeedCount = mPref.getInt("mention_count", 0);
        Cache.allUnreadNotifyCount = mPref.getInt("unread_notification_count", 0);
        MAConversationCache.convUnreadCount = mPref.getInt("convUnreadCount", 0);
        Cache.dirMsgFeedCount = mPref.getInt("dirMsgFeedCount", 0);
        // The prompt's default comes from a string resource, which is why the manager keeps a
        // Context.
        ConfigurationCache.defaultHintMessage = mPref.getString("default_message_prompt", context.getResources().getString(R.string.str_my_followers_hint));
        ConfigurationCache.domainSupportEmail = mPref.getString("domain_cust_support_email", "");
        Engage.commentsOrder = mPref.getString("comments_order", "NTO");
        ConfigurationCache.IntranetConvId = mPref.getString("intranet_conversation_id", "");
        ConfigurationCache.isStatusUpdateEnabled = mPref.getBoolean("enable_status_update", false);

        ToDosCache.newTodoAddPosition = mPref.getInt("todo_settings", 0);
        // Task and milestone labels default to empty strings when not stored.
        TaskCache.milestonePlural = mPref.getString("label_for_milestone_plural", "");
        TaskCache.milestoneNameSingular = TaskCache.milestonePlural;
        TaskCache.taskNamePlural = mPref.getString("label_for_task_plural", "");
        TaskCache.taskNameSingular = mPref.getString("label_for_task", "");

        ConfigurationCache.isPersonalTaskAllowed = mPref.getBoolean("enable_personal_tasks", false);
        ConfigurationCache.isImplicitLoginSupported = mPref.getBoolean("enable_tasks_module", false);
        ConfigurationCache.dmHasSubject = mPref.getBoolean("dm_have_subject", false);
        ConfigurationCache.dmTopicBaseEnabled = mPref.getBoolean("is_topic_based", false);
        Engage.canSendSpecialMessage = mPref.getBoolean("enable_special_effects", false);

        Engage.isFeedTeamFilterEnable = mPref.getBoolean("recentSelectedTeam_enable", false);

        // Every feed filter option defaults to enabled.
        ConfigurationCache.myFeedsPrimaryFilterEnabled = mPref.getBoolean(Constants.MY_FEEDS_PRIMARY_FILTER, true);
        ConfigurationCache.myFeedsSecondaryFilterEnabled = mPref.getBoolean(Constants.MY_FEEDS_SECONDARY_FILTER, true);
        ConfigurationCache.primaryOnlyFilterEnabled = mPref.getBoolean(Constants.PRIMARY_ONLY_FILTER, true);
        ConfigurationCache.secondaryOnlyFilterEnabled = mPref.getBoolean(Constants.SECONDARY_ONLY_FILTER, true);
        ConfigurationCache.mentionsOnlyFilterEnabled = mPref.getBoolean(Constants.MENTIONS_ONLY_FILTER, true);
        ConfigurationCache.pinnedOnlyFilterEnabled = mPref.getBoolean(Constants.PINNED_ONLY_FILTER, true);
        ConfigurationCache.allowPostSubscription = mPref.getBoolean("allow_posts_subscription", false);
        Engage.canInviteOONUsersToEvent = mPref.getBoolean("invite_oon_users_in_event", false);

        // The question-and-answer section and anonymous rating default to true, unlike the LMS
        // view flags below, which default to false.
        ConfigurationCache.isQuesAnsShown = mPref.getBoolean("enable_learn_que_n_ans_section",true);
        ConfigurationCache.isRatingReviewAnonymous = mPref.getBoolean("enable_anonymous_rating_n_review",true);
        // the learning tabs: courses by category, the manager's staff learning, transcripts
        ConfigurationCache.canShowLMSCategoryView = mPref.getBoolean("lms_category_view", false);
        ConfigurationCache.canShowMyStaffLearning = mPref.getBoolean("lms_my_staff_learning", false);
        ConfigurationCache.isLMSMyTranscriptsShown = mPref.getBoolean("lms_my_transcripts", false);
        ConfigurationCache.isLMSReviewRatingShown = mPref.getBoolean("lms_review_rating", false);
        // the colours of the course kinds' labels (the course cards parse them)
        ConfigurationCache.lmsCurriculumLabelColor = mPref.getString("lms_curriculum_label_color", "#7B1FA2");
        ConfigurationCache.lmsILTLabelColor = mPref.getString("lms_ilt_label_color", "#1565C0");
        ConfigurationCache.lmsSelfPacedLearningLabelColor = mPref.getString("lms_self_paced_learning_label_color", "#2E7D32");

        // These four labels keep their current value when no key is stored, unlike the literal
        // defaults used above.
        ConfigurationCache.lmsCourseLabelSingular = mPref.getString("lms_course_label_singular",ConfigurationCache.lmsCourseLabelSingular);
        ConfigurationCache.lmsCourseLabelPlural = mPref.getString("lms_course_label_plural",ConfigurationCache.lmsCourseLabelPlural);
        ConfigurationCache.lmsChapterLabelSingular = mPref.getString("lms_chapter_label_singular",ConfigurationCache.lmsChapterLabelSingular);
        ConfigurationCache.lmsChapterLabelPlural = mPref.getString("lms_chapter_label_plural",ConfigurationCache.lmsChapterLabelPlural);

        // Runs after the fields above have been assigned and before the JSON lists and
        // restoreNewSetting below.
        ConfigurationCache.restoreConfigurationSetting(context);

        // Each JSON value is decoded in its own try block, so one malformed entry does not stop
        // the rest; on failure the target field keeps its previous value and the stored key stays.
        try {
            String defaultTaskTypeList = mPref.getString("taskTypeList", "");
            if (!defaultTaskTypeList.isEmpty()) {
                // The TypeToken keeps insertion order and the String[] values:
                // {"1":["High","red"]} becomes a LinkedHashMap with key "1" mapped to a
                // two-element array.
                TaskCache.taskTypeList = Utility.gson.fromJson(defaultTaskTypeList,
                        new com.google.gson.reflect.TypeToken<LinkedHashMap<String, String[]>>() {
                        }.getType());
            }
        } catch (Exception e) {}
        try {
            String defaultTaskPriorityList = mPref.getString("taskPriorityList", "");
            if (!defaultTaskPriorityList.isEmpty()) {
                TaskCache.taskPriorityList = Utility.gson.fromJson(defaultTaskPriorityList,
                        new com.google.gson.reflect.TypeToken<LinkedHashMap<String, String[]>>() {
                        }.getType());
            }
        } catch (Exception e) {}
        try {
            String defaultCustomStatusList = mPref.getString("default_custom_statuses", "");
            if (!defaultCustomStatusList.isEmpty()) {
                // Decoded into a list of CustomStatusModel; an empty stored string leaves the
                // current list in place.
                Cache.suggestionStatus = Utility.gson
                        .fromJson(defaultCustomStatusList, new com.google.gson.reflect.TypeToken<ArrayList<CustomStatusModel>>() {
                        }.getType());
            }
        } catch (Exception e) {}

        try {
            String recentCustomStatusList = mPref.getString("recent_custom_statuses", "");
            if (!recentCustomStatusList.isEmpty()) {
                Cache.recentStatus = Utility.gson
                        .fromJson(recentCustomStatusList, new com.google.gson.reflect.TypeToken<ArrayList<CustomStatusModel>>() {
                        }.getType());
            }
        } catch (Exception e) {}

        try {
            String clearAfterList = mPref.getString("clear_after_values", "");
            if (!clearAfterList.isEmpty()) {
                Cache.clearAfters = Utility.gson.fromJson(clearAfterList, new com.google.gson.reflect.TypeToken<ArrayList<ClearAfter>>() {
                }.getType());
                // The master map is rebuilt as an index by key over the decoded list; if two
                // entries share a key the later one wins. A parse failure throws before this
                // clear, leaving both collections unchanged.
                Cache.clearAftersMaster.clear();
                for (ClearAfter clearAfter : Cache.clearAfters) {
                    Cache.clearAftersMaster.put(clearAfter.getKey(), clearAfter);
                }
            }
        } catch (Exception e) {}

        // Runs last and also restores the colour palette, branding colours and hero style.
        restoreNewSetting();
        Log.d(TAG, "restoreSetting---- END");

    }

}
