/*
 * Global module switches and creation rights, held as static booleans that any code reads and
 * writes directly. Each starts false in a new process until the restore sets it.
 */
package com.ms.engage.Cache;

/**
 * Which modules the domain has switched on and what the user may create. Restored from the
 * configuration preferences by ConfigurationPreferencesManager.restoreSetting.
 */
public class AppManager {
    public static boolean canCreateDepartment;
    public static boolean canCreateGroup;
    public static boolean canCreateProject;
    public static boolean isGamification;
    public static boolean isMangoAwards;
    public static boolean isMangoCalendar;
    public static boolean isMangoChat;
    public static boolean isMangoCompany;
    public static boolean isMangoCompanyInfo;
    public static boolean isMangoCompanyNews;
    public static boolean isMangoDashboard;
    public static boolean isMangoDepartments;
    public static boolean isMangoDocs;
    public static boolean isMangoGreeting;
    public static boolean isMangoGroups;
    public static boolean isMangoHashTag;
    public static boolean isMangoIdeas;
    public static boolean isMangoInbox;
    public static boolean isMangoLearns;
    public static boolean isMangoLibrary;
    /**
     * Cache.buildProjectActionList reads isMangoMediaGallery, isMangoTrackers and isMangoLearns to
     * decide whether a team's tabs include those modules, whatever the team's own settings.
     */
    public static boolean isMangoMediaGallery;
    public static boolean isMangoMessages;
    public static boolean isMangoPeople;
    public static boolean isMangoPoll;
    public static boolean isMangoProjects;
    public static boolean isMangoQuestions;
    public static boolean isMangoTasks;
    public static boolean isMangoTrackers;
    public static boolean isMangoVault;
    public static boolean isMangoWikis;
    public static boolean isPostEnable;
    public static boolean isWorkSchedule;
}
