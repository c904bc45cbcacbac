package com.ms.engage.Cache;

import android.content.Context;

import com.ms.engage.Engage;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

/**
 * The colleagues the app knows: one EngageUser per id in master, and the lists the people screens
 * show (colleagues the user follows, everyone, followers, search results, invite candidates).
 */
public class MAColleaguesCache {

    public static HashMap<String, EngageUser> master = new HashMap<>();
    /** Colleagues the user follows. */
    public static MModelVector<EngageUser> colleaguesList = new MModelVector<>();
    /** The whole directory. */
    public static MModelVector<EngageUser> everyone = new MModelVector<>();
    public static MModelVector<EngageUser> allColleagues = new MModelVector<>();
    public static MModelVector<EngageUser> followers = new MModelVector<>();
    public static MModelVector<EngageUser> locationBaseEveryone = new MModelVector<>();
    public static MModelVector<EngageUser> searchColleaguesList = new MModelVector<>();
    public static Vector<EngageUser> searchColleaguesListForShare = new Vector<>();
    public static MModelVector<EngageUser> addressBookcolleaguesList = new MModelVector<>();
    public static Vector<EngageUser> googleContactsColleagueList = new Vector<>();
    public static Vector<EngageUser> linkedinContactsColleagueList = new Vector<>();
    /** Users picked on an invite screen, by id. */
    public static HashMap<String, EngageUser> tempSelection = new HashMap<>();

    private static MAColleaguesCache _instance;

    public static MAColleaguesCache getInstance() {
        if (_instance == null)
            _instance = new MAColleaguesCache();
        return _instance;
    }

    public static EngageUser getColleague(String id) {
        return id == null ? null : master.get(id);
    }

    public EngageUser getColleagueFromID(String id) {
        return getColleague(id);
    }

    public static EngageUser getColleagueFromEmailID(String emailId) {
        if (emailId == null)
            return null;
        for (EngageUser user : master.values()) {
            if (emailId.equalsIgnoreCase(user.emailId))
                return user;
        }
        return null;
    }

    /** The colleague whose one-to-one conversation has the id. */
    public static EngageUser getUserFromConvID(String conversationId) {
        if (conversationId == null)
            return null;
        for (EngageUser user : master.values()) {
            if (conversationId.equals(user.conversationId))
                return user;
        }
        return null;
    }

    public EngageUser getUserFromList(Vector<EngageUser> list, String id) {
        for (EngageUser user : list) {
            if (user.id != null && user.id.equals(id))
                return user;
        }
        return null;
    }

    public MModelVector<EngageUser> getUsersExceptMeFromList(Vector<EngageUser> list) {
        MModelVector<EngageUser> users = new MModelVector<>();
        for (EngageUser user : list) {
            if (user.id != null && !user.id.equals(Engage.felixId))
                users.add(user);
        }
        return users;
    }

    /** The users whose name, mention name or e-mail contains the text (all of them for none). */
    public static MModelVector<EngageUser> filterPeopleForCompose(Vector<EngageUser> list, String text) {
        MModelVector<EngageUser> users = new MModelVector<>();
        String query = text == null ? "" : text.trim().toLowerCase();
        for (EngageUser user : list) {
            if (query.isEmpty() || contains(user.name, query) || contains(user.userMentionName, query) || contains(user.emailId, query))
                users.add(user);
        }
        return users;
    }

    private static boolean contains(String value, String query) {
        return value != null && value.toLowerCase().contains(query);
    }

    /** Puts the user into master, or merges it into the user already there. */
    public static void addColleaguetoMaster(EngageUser user) {
        EngageUser cached = master.get(user.id);
        if (cached == null)
            master.put(user.id, user);
        else
            cached.merge(user);
    }

    /** As addColleaguetoMaster: a post's or a push's user is known by id, and no list (everyone, allColleagues) counts as loaded for it. */
    public static void addColleaguetoMasterAll(EngageUser user) {
        addColleaguetoMaster(user);
    }

    /** A colleague the user follows. */
    public void addColleague(EngageUser user) {
        addColleaguetoMaster(user);
        EngageUser cached = master.get(user.id);
        if (!colleaguesList.contains(cached))
            colleaguesList.add(cached);
    }

    /** The cached user for a user map of an answer (created or updated). */
    public static EngageUser cacheColleague(HashMap<String, Object> map) {
        EngageUser user = parseColleague(map);
        addColleaguetoMaster(user);
        return master.get(user.id);
    }

    /**
     * A user from a user map of an answer: id, name, email, photo, has_default_photo, title,
     * presence (number) and presence_text, user_type, role, mention_name, conversation_id,
     * following_me, i_am_following, platform, about_me, custom_status, and full_profile (sections of
     * key, label and fields of key, label, type, value, private).
     */
    @SuppressWarnings("unchecked")
    public static EngageUser parseColleague(HashMap<String, Object> map) {
        EngageUser user = new EngageUser(Feed.str(map, "id"), Utility.decodeUnicode(Feed.str(map, "name")));
        user.emailId = Feed.str(map, "email");
        user.imageUrl = Feed.str(map, "photo");
        user.hasDefaultPhoto = Feed.isYes(Feed.str(map, "has_default_photo"));
        user.title = Feed.str(map, "title");
        user.userType = Feed.str(map, "user_type");
        user.userRole = Feed.str(map, "role");
        if (map.get("mention_name") != null)
            user.userMentionName = "@" + map.get("mention_name");
        user.conversationId = Feed.str(map, "conversation_id");
        user.followingMe = Feed.str(map, "following_me");
        user.IAmFollowing = Feed.str(map, "i_am_following");
        user.platform = Feed.str(map, "platform");
        user.aboutMe = Feed.str(map, "about_me");
        user.customStatus = Feed.str(map, "custom_status");
        if (map.get("presence") != null) {
            user.presence = (byte) Feed.toInt(Feed.str(map, "presence"));
            user.presenceStr = Feed.str(map, "presence_text");
        }
        if (map.get("full_profile") instanceof ArrayList) {
            for (Object item : (ArrayList<Object>) map.get("full_profile")) {
                HashMap<String, Object> section = (HashMap<String, Object>) item;
                ProfileData data = new ProfileData();
                data.key = Feed.str(section, "key");
                data.label = Feed.str(section, "label");
                for (Object f : (ArrayList<Object>) section.get("fields")) {
                    HashMap<String, Object> field = (HashMap<String, Object>) f;
                    KeyValue value = new KeyValue(Feed.str(field, "key"), field.get("value") instanceof ArrayList ? "" : Feed.str(field, "value"));
                    value.label = Feed.str(field, "label");
                    value.type = Feed.str(field, "type");
                    value.mandatory = Feed.isYes(Feed.str(field, "mandatory"));
                    value.editable = !"false".equals(Feed.str(field, "editable"));
                    value.charLimit = Feed.toInt(Feed.str(field, "char_limit"));
                    value.isPrivate = Feed.isYes(Feed.str(field, "private")); // a private field (a signature) shows on its owner's profile only
                    // education, experience and addresses (type): cards, each entry a list of sub-fields (key, label, type, value)
                    value.isEducation = "education".equals(value.type);
                    value.isExperiance = "experience".equals(value.type);
                    value.isAddress = "address".equals(value.type);
                    boolean cards = value.isEducation || value.isExperiance || value.isAddress;
                    for (Object entry : cards && field.get("value") instanceof ArrayList ? (ArrayList<Object>) field.get("value") : new ArrayList<>()) {
                        ArrayList<KeyValue> subFields = new ArrayList<>();
                        for (Object part : (ArrayList<Object>) entry) {
                            HashMap<String, Object> sub = (HashMap<String, Object>) part;
                            KeyValue subField = new KeyValue(Feed.str(sub, "key"), Feed.str(sub, "value"));
                            subField.label = Feed.str(sub, "label");
                            subField.type = Feed.str(sub, "type");
                            subFields.add(subField);
                        }
                        value.subFieldsList.add(subFields);
                    }
                    // a list value (skills: id, name) is shown and edited as its entries
                    value.isValueList = !cards && field.get("value") instanceof ArrayList;
                    for (Object entry : value.isValueList ? (ArrayList<Object>) field.get("value") : new ArrayList<>())
                        value.valueList.add(new KeyValue(Feed.str((HashMap<String, Object>) entry, "id"), Feed.str((HashMap<String, Object>) entry, "name")));
                    data.other.add(value);
                }
                user.fullProfile.add(data);
            }
        }
        // the badges the user earned ("badges": id, name), as the profile's badges tab lists them
        for (Object item : map.get("badges") instanceof ArrayList ? (ArrayList<Object>) map.get("badges") : new ArrayList<>()) {
            ms.imfusion.model.MModel badge = new ms.imfusion.model.MModel();
            badge.id = Feed.str((HashMap<String, Object>) item, "id");
            badge.name = Feed.str((HashMap<String, Object>) item, "name");
            user.badges.add(badge);
        }
        user.bgColor = UiUtility.getNextColor();
        return user;
    }

    /** Merges a colleague's profile answer into the cached user and returns it. */
    public static EngageUser mergeColleagueModel(HashMap data, String selfPresence, EngageUser user, Context context) {
        EngageUser parsed = parseColleague(data);
        if (parsed.id == null)
            parsed.id = user.id;
        parsed.isDetailsAvailable = true;
        user.merge(parsed);
        if (Engage.felixId != null && Engage.felixId.equals(user.id))
            user.presenceStr = selfPresence;
        return user;
    }

    /** A pushed presence (from, show, status) for a cached colleague. */
    public void updateOCColleaguePushPresence(HashMap hm) {
        EngageUser user = getColleague((String) hm.get("from"));
        if (user == null)
            return;
        if (hm.get("show") != null)
            user.setPresence((byte) Feed.toInt((String) hm.get("show")));
        if (hm.get("status") != null)
            user.setPresenceString((String) hm.get("status"));
    }

    /** A pushed custom status of a user. */
    public static void handleCustomStatus(HashMap hm, String userId) {
        EngageUser user = getColleague(userId);
        Object status = hm.get("custom-status");
        if (user != null && status != null)
            user.customStatus = status.toString();
    }

    /** Keeps the directory in the local database. */
    public static void addColleaguesToDB() {
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            MARecentDatabase.Companion.storeUserModel(new Vector<>(everyone), BaseActivity.baseIntsance.get());
    }

    /** Invited contacts are kept in memory only (googleContactsColleagueList), as no table holds them. */
    public void addThirdPartyGoogleColleaguesToDB() {
    }

    /** Invited contacts are kept in memory only (linkedinContactsColleagueList), as no table holds them. */
    public void addThirdPartyLinkedinColleaguesToDB() {
    }

    /** Empties the cache (sign-out). */
    public static void clear() {
        master.clear();
        for (Vector<EngageUser> list : new ArrayList<Vector<EngageUser>>(java.util.Arrays.asList(colleaguesList, everyone, allColleagues,
                followers, locationBaseEveryone, searchColleaguesList, searchColleaguesListForShare, addressBookcolleaguesList,
                googleContactsColleagueList, linkedinContactsColleagueList)))
            list.clear();
        tempSelection.clear();
    }
}
