/*
 * Turns each decoded server answer into app models and cache state, then tells the screen that
 * asked. gotResponse first flattens the answer: it lifts the "ms_response" entries to the top,
 * settles one "data" map and records a page "limit". On success it hands the transaction to store,
 * whose switch on the request type parses the answer with the static parse and store helpers below
 * and writes the results into the shared static caches (Cache, FeedsCache, MATeamsCache,
 * MAConversationCache, DocsCache and others). Many branches also replace transaction.extraInfo or
 * put models back into data, and the listener reads both after store returns.
 */
package com.ms.engage.Cache;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.AccessModel;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.FileSubfieldModel;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.LeaderboardItem;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.model.VaultModel;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ToDoModel;
import com.ms.engage.ui.search.TypeAhead;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * Cache.responseHandler: takes every answer of the request pipeline. The answer's entries (the
 * "ms_response" object) stay in mResponse.response; "data" holds the answer's data (its own
 * "data" object, or a copy of the entries) plus the models built from it under the names the
 * screens read (FEED_LIST, CONVERSATION_LIST, CHAT_MESSAGE_LIST and team_id, COLLEAGUE_LIST,
 * ServerFileSize), and
 * "extraInfo" holds the page size ("limit"). The models go into their caches, then the
 * transaction's listener (the screen) is told.
 */
class ResponseHandler implements IHttpTransactionListener {
    /**
     * Log tag used when an answer's shape breaks one of the parses in store.
     */
    private static final String TAG = "ResponseHandler";

    /**
     * The request pipeline calls this once per finished transaction, failed or not. The steps run
     * in a fixed order. The answer is normalized first so every store helper reads a single data
     * map. The caches are written next. The cacheModifiedListener is told last, so the screen is
     * notified only after this thread has stored what it could.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void gotResponse(MTransaction transaction) {
        MResponse mResponse = transaction.mResponse;
        HashMap<String, Object> response = mResponse.response;
        // An answer wrapped in "ms_response" has its entries lifted into the top-level map and the
        // wrapper removed, so later lookups such as "data" or "error_code" read one flat map. An
        // answer without the wrapper is left as it is.
        if (response.get("ms_response") instanceof HashMap)
            response.putAll((HashMap<String, Object>) response.remove("ms_response"));
        Object answerData = response.get("data");
        // When "data" is not a map (absent, a list or a string), data becomes a shallow copy of
        // the whole flattened answer, so store's branches can read top-level keys such as "feeds"
        // through data either way. For example, an answer {feeds:[...]} gives data {feeds:[...]}.
        // The copy is taken before the next line stores it, so it never contains itself, though it
        // keeps any non-map "data" value it saw.
        HashMap<String, Object> data = answerData instanceof HashMap ? (HashMap<String, Object>) answerData : new HashMap<>(response);
        // From here on, response.get("data") and the data passed to store are the same object, so
        // any model store puts into data is visible to the listener through mResponse.response.
        response.put("data", data);
        // The page size: the answer's own "limit" as text, else the URL's limit query value, else
        // null. For example, "...?offset=0&limit=20" with no "limit" in the answer gives "20".
        String limit = limitOf(data, transaction.url);
        // This "extraInfo" entry belongs to the answer map, not to transaction.extraInfo. It is
        // written only when a limit was found, so a screen reading it must allow for its absence.
        if (limit != null) {
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("limit", limit);
            response.put("extraInfo", extra);
        }
        // A failed request stores no models. Only the request type's failure flags in Cache are
        // set, and a new post's local placeholder is marked so it can be offered again.
        if (mResponse.isError) {
            Cache.setResponseFailureFlags(transaction.requestType);
            // a post that failed: the feed list offers to send its placeholder again
            Feed post = newPost(transaction);
            // newPost returns null for every type other than the five new-post types, and when
            // extraInfo is not a map, so other failures skip this mark.
            if (post != null)
                post.feedRequestResponse = 3;
        } else {
            // store runs only on success. A RuntimeException thrown there, such as a failed cast
            // or a null where a map was expected, is logged here instead of reaching the pipeline.
            // The listener below is still told.
            try {
                store(transaction, response, data);
            } catch (RuntimeException e) {
                // an answer that does not have the expected shape leaves the caches as they were
                Log.e(TAG, "request " + transaction.requestType + ": unexpected answer", e);
            }
        }
        // The listener is told on error, on success and after a caught exception alike. It reads
        // the results from mResponse.response and from transaction.extraInfo, which several store
        // branches replace with models or summaries.
        if (transaction.cacheModifiedListener != null)
            transaction.cacheModifiedListener.cacheModified(transaction);
    }

    /** Builds and caches the models of the request type's answer. */
    private void store(MTransaction transaction, HashMap<String, Object> response, HashMap<String, Object> data) {
        // The switch dispatches on requestType alone. The URL, requestParam and extraInfo are read
        // only by branches whose request sets them, and several request types share one branch.
        // Unknown types reach default and change nothing.
        int type = transaction.requestType;
        switch (type) {
            case 1:
            case 251:
                // The flag is cleared before the login result is handled, so it is already false
                // if handleLoginResponse throws. The result goes into the answer as
                // "isLoginSuccess", where the listener reads it.
                Cache.isLoginReqSend = false;
                response.put("isLoginSuccess", Utility.handleLoginResponse(context(), response, activity()));
                break;
            case 135:
            case 657:
                // The configuration goes through Utility together with the request's extraInfo.
                // The signature and vault folders below are read from data, which may be a copy of
                // the whole answer (see gotResponse).
                Utility.handleConfigurationSettings(context(), response, activity(), transaction.extraInfo);
                // The signature is replaced only when the answer carries a "user_signature" map.
                // Otherwise the earlier ConfigurationCache.userSignature stays as it was.
                if (data.get("user_signature") instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) data.get("user_signature");
                    ConfigurationCache.UserSignature signature = new ConfigurationCache.UserSignature();
                    signature.type = Feed.str(map, "type");
                    signature.signature = Feed.str(map, "signature");
                    signature.font = Feed.str(map, "font");
                    ConfigurationCache.userSignature = signature;
                }
                // the vault's folders ("vault_folders": id, name)
                if (data.get("vault_folders") instanceof ArrayList) {
                    // The folder list is cleared only when the answer has the array, so an answer
                    // without "vault_folders" keeps the previous folders. Each item must be a map,
                    // or the cast throws and the branch ends in gotResponse's catch.
                    Cache.vaultFolder.clear();
                    for (Object item : (ArrayList<Object>) data.get("vault_folders"))
                        Cache.vaultFolder.add(new com.ms.engage.model.VaultTabModel(Feed.str((HashMap<String, Object>) item, "id"), Feed.str((HashMap<String, Object>) item, "name")));
                }
                break;
            case 674:
            case 675:
                // a vault folder's files, or those a search found ("vaults")
                ArrayList<VaultModel> vaults = new ArrayList<>();
                // A missing or non-array "vaults" loops over an empty list, which gives an empty
                // result instead of an exception. The same guard is repeated throughout store for
                // every optional array.
                for (Object item : data.get("vaults") instanceof ArrayList ? (ArrayList<Object>) data.get("vaults") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    VaultModel vault = new VaultModel(Feed.str(map, "id"), Feed.str(map, "name"));
                    // getOrDefault gives "" only when the key is absent. A key present with a null
                    // value returns null, which String.valueOf turns into the text "null".
                    vault.extName = String.valueOf(map.getOrDefault("content_type", ""));
                    vault.downloadUrl = Feed.str(map, "download_url");
                    vault.previewURL = Feed.str(map, "preview_url");
                    // uploaded_at is turned into a number through Cache.time, as the other
                    // timestamps in this file are.
                    vault.uploadedAt = Cache.time(Feed.str(map, "uploaded_at"));
                    vaults.add(vault);
                }
                // The parsed VaultModel list replaces the raw list under the same key, so the
                // listener reads models from data["vaults"] for both 674 and 675.
                data.put("vaults", vaults);
                // Only the folder listing (674) is also passed to KUtility. A search (675) leaves
                // its results in data alone.
                if (type == 674)
                    com.ms.engage.utils.KUtility.INSTANCE.handleVaultList(transaction, data);
                break;
            case 409:
                // the reminder widget's reminders and whether they are wanted on the phone ("reminder_setting")
                ArrayList<Reminder> reminders = new ArrayList<>();
                // Each reminder is read key by key into a Reminder. The argument order must follow
                // Reminder's constructor, so a new key has to be added at the same position on
                // both sides.
                for (Object item : data.get("reminders") instanceof ArrayList ? (ArrayList<Object>) data.get("reminders") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    reminders.add(new Reminder(Feed.str(map, "reminder_id"), Feed.str(map, "color"), Feed.str(map, "source"), Feed.str(map, "link"),
                            Feed.str(map, "source_text"), Feed.str(map, "short_note"), Feed.str(map, "source_id"), Feed.str(map, "icon"),
                            Feed.str(map, "date"), Feed.str(map, "start_time"), Feed.str(map, "end_time"), Feed.str(map, "dayOfMonth"),
                            Feed.str(map, "source_feed_id"), Feed.str(map, "actual_source")));
                }
                // The Reminder list replaces the raw one under "reminders" for the widget screen.
                data.put("reminders", reminders);
                Object setting = data.get("reminder_setting");
                // Notifications count as on unless the answer has a "reminder_setting" map whose
                // is_notification_on_mobile is Boolean.FALSE itself. For example, a missing
                // setting, a true value or even the string "N" all give true.
                data.put("is_notification_on_mobile", !(setting instanceof HashMap) || !Boolean.FALSE.equals(((HashMap<String, Object>) setting).get("is_notification_on_mobile")));
                break;
            // isTwoFa is overwritten only when the answer carries is_two_fa, so an answer without
            // that key keeps the earlier setting.
            case 677:
                // the code was accepted: the vault opens until its validity runs out
                if (data.get("is_two_fa") != null)
                    ConfigurationCache.isTwoFa = Feed.isYes(Feed.str(data, "is_two_fa"));
                break;
            // Every feed list request shares this branch. storeFeeds parses the page and files it
            // by type, then storeTeamFeeds copies it into a team wall's list for the wall types.
            // The order matters because storeTeamFeeds reads the FEED_LIST that storeFeeds writes.
            case 2: case 20: case 41: case 43: case 46: case 49: case 56: case 58: case 61: case 62: case 136: case 174:
            case 301: case 302: case 341: case 400: case 401: case 402: case 498: case 590: case 591:
            case 699: case 700: case 701: case 304: case 305: case 306: case 307: case 309: case 310: case 311: case 312:
            case 45: case 48: case 308: case 313:
                storeFeeds(type, transaction.url, data);
                // For types that are not team walls, storeTeamFeeds finds no team and returns
                // without changes.
                storeTeamFeeds(transaction, data);
                break;
            // The deleted post's id comes from the request's extraInfo; the answer's content is
            // not read.
            case 7:
                // a deleted post (extraInfo its id) leaves every list
                FeedsCache.getInstance().deleteFeed(String.valueOf(transaction.extraInfo));
                break;
            case 122:
            case 687:
            case 348:
            case 359:
                // Every reaction and vote list goes through one parser keyed by suffix. A new
                // reaction type therefore needs no change here, as long as its key ends in _list
                // or _votes.
                storeReactions(data);
                break;
            case 439: case 440: case 585: case 586: case 587: case 588: case 589:
                // storeFeedSettings also writes isServerMadeDirty and serverChangeList into the
                // answer, which is why the answer map is passed and not only data.
                storeFeedSettings(response, data);
                break;
            case 583: case 584:
                // the teams whose posts the primary and the secondary tab show ("feed": primary_feed_settings, secondary_feed_settings)
                if (data.get("feed") instanceof HashMap) {
                    HashMap<String, Object> tabs = (HashMap<String, Object>) data.get("feed");
                    // Both tab lists are cleared together whenever "feed" is a map. A tab whose
                    // array is missing is therefore left empty rather than unchanged.
                    Cache.primaryConfigItems.clear();
                    Cache.secondaryConfigItems.clear();
                    // Each entry is kept as its String.valueOf text, so a number in the answer
                    // becomes a string here.
                    for (Object name : tabs.get("primary_feed_settings") instanceof ArrayList ? (ArrayList<Object>) tabs.get("primary_feed_settings") : new ArrayList<>())
                        Cache.primaryConfigItems.add(String.valueOf(name));
                    for (Object name : tabs.get("secondary_feed_settings") instanceof ArrayList ? (ArrayList<Object>) tabs.get("secondary_feed_settings") : new ArrayList<>())
                        Cache.secondaryConfigItems.add(String.valueOf(name));
                }
                break;
            case 263:
            case 275:
            case 691:
                // The inbox and unread inbox (275) answers, and 691, all go through
                // storeConversations. It also sets the inbox flags and calls the conversations
                // listener.
                storeConversations(transaction, data);
                break;
            case 258:
                // Only the URL is passed on, because the conversation id falls back to the URL's
                // conversation_id when the answer has none.
                storeMessages(transaction.url, data);
                break;
            case 261:
            case 335:
                // The parsed conversation replaces extraInfo so the listener gets the model. When
                // the answer has no "conversation" map, extraInfo keeps what the request set.
                if (data.get("conversation") instanceof HashMap)
                    transaction.extraInfo = parseConversation((HashMap<String, Object>) data.get("conversation"));
                break;
            case 12:
                // The raw XML is handed on only when a push service exists. Without one, this
                // answer is dropped.
                if (data.get("xml") instanceof String && PushService.getPushService() != null)
                    PushService.getPushService().gotRawIM((String) data.get("xml"));
                break;
            case 14: case 54: case 110: case 289: case 290: case 354: case 355: case 356:
            case 515: case 516:
                // All colleague list types go through storeColleagues, which picks the target list
                // by type and by the URL's filter_by_location.
                storeColleagues(type, transaction.url, data);
                break;
            case 200:
            case 202:
            case 68:
            case 331:
                // A new post's answer turns its local placeholder into the created feed. Request
                // 60 takes the same path further down and then also adds its idea.
                storeNewPost(transaction, data);
                break;
            case 73: case 74: case 75: case 76: case 79: case 80: case 81: case 82:
                // storeQuestions picks the list by type range and clears it for the odd types.
                storeQuestions(type, data);
                break;
            case 24:
            case 518:
            case 519:
                // storeTeams reads extraInfo in a different shape per type: a String or nothing
                // for 24, and a String array for 518 and 519.
                storeTeams(transaction, data);
                break;
            case 291:
                // extraInfo must be the search request's map, with fromCompose as a Boolean and
                // strToBeSearch as a String, or the casts throw. The shared search list is cleared
                // on every answer, so it holds only this answer's teams.
                HashMap<String, Object> search = (HashMap<String, Object>) transaction.extraInfo;
                MATeamsCache.searchProjectsList.clear();
                MATeamsCache.addProjectsToSearchList(teams(data), MATeamsCache.searchProjectsList, (Boolean) search.get("fromCompose"), (String) search.get("strToBeSearch"));
                break;
            case 539:
                // a composer's team search: the teams its field offers for what is composed (FilterString), as it filters its own list
                HashMap<String, Object> compose = (HashMap<String, Object>) transaction.extraInfo;
                // 291 and 539 both write searchProjectsList after clearing it, so the later answer
                // of the two decides what either screen finds there.
                MATeamsCache.searchProjectsList.clear();
                MATeamsCache.filterProjectByModule(teams(data), MATeamsCache.searchProjectsList, (String) compose.get("FilterString"), (Boolean) compose.get("isCCTeam"));
                break;
            case 121:
                // A team's details are parsed, flagged as detailed and merged into the team cache.
                // tempProject is read back from the cache rather than taken from the parse, so it
                // is the instance the rest of the app holds.
                if (data.get("team") instanceof HashMap) {
                    Project team = parseTeam((HashMap<String, Object>) data.get("team"));
                    team.isDetailsAvailable = true;
                    MATeamsCache.addProject(team, null);
                    MATeamsCache.tempProject = MATeamsCache.getProject(team.id);
                }
                break;
            case 433:
                // a team created or edited: where AddEditTeamScreen reads it ("teams"), and in the team lists
                if (data.get("team") instanceof HashMap) {
                    Project team = parseTeam((HashMap<String, Object>) data.get("team"));
                    team.isDetailsAvailable = true;
                    // Whether the team is new is checked before addProject, since every team would
                    // be found afterwards. Only a new team also goes into the user's per-kind
                    // lists through addProjectNew.
                    boolean isNew = MATeamsCache.getProject(team.id) == null;
                    MATeamsCache.addProject(team, team.convSubType);
                    if (isNew)
                        MATeamsCache.getInstance().addProjectNew(MATeamsCache.getProject(team.id));
                    // data["teams"] holds the cached Project itself here, not a list of teams.
                    data.put("teams", MATeamsCache.getProject(team.id));
                }
                break;
            case 126:
                // a join: the team asked to join, and the team as joined (a public team's answer), as ProjectDetailsView reads them
                if (transaction.extraInfo instanceof Project) {
                    // This runs only when the request put a Project into extraInfo. extraInfo then
                    // changes from that Project into a map, and a request without one keeps its
                    // extraInfo as it was.
                    HashMap<String, Object> join = new HashMap<>();
                    join.put("project", transaction.extraInfo);
                    if (data.get("team") instanceof HashMap) {
                        Project team = parseTeam((HashMap<String, Object>) data.get("team"));
                        team.isDetailsAvailable = true;
                        MATeamsCache.addProject(team, null);
                        join.put("addedProject", MATeamsCache.getProject(team.id));
                    }
                    transaction.extraInfo = join;
                }
                break;
            case 434:
                // the modules a team may have, for its module list
                Cache.tempTeamModule.clear();
                // The module list is cleared even when the answer has no "modules", which leaves
                // it empty.
                for (Object item : data.get("modules") instanceof ArrayList ? (ArrayList<Object>) data.get("modules") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    // Each module keeps two flags read through Feed.isYes, one for the domain
                    // level and one for the team level.
                    Cache.tempTeamModule.add(new com.ms.engage.model.TeamModule(Feed.str(map, "module_key"), Feed.str(map, "name"), Feed.str(map, "description"),
                            Feed.isYes(Feed.str(map, "enabled_at_domain_level")), Feed.isYes(Feed.str(map, "enabled_at_team_level"))));
                }
                break;
            case 112:
                // a team's members ("members", users): the team's member list, the next page's added to it
                if (transaction.extraInfo instanceof HashMap && data.get("members") instanceof ArrayList) {
                    // Both conditions are required: the request map in extraInfo and a "members"
                    // array in the answer. Otherwise no member list changes.
                    HashMap<String, Object> request = (HashMap<String, Object>) transaction.extraInfo;
                    // The id is looked up among teams first, then among the chats in
                    // MAConversationCache.master. An id found in neither drops the page.
                    MConversation team = MATeamsCache.getProject((String) request.get("ProjectId"));
                    if (team == null) // a group chat's members
                        team = MAConversationCache.master.get((String) request.get("ProjectId"));
                    if (team != null) {
                        // A request without "offset" is the first page and replaces the member
                        // list. A later page's members are appended after those already held.
                        if (request.get("offset") == null)
                            team.members.clear();
                        for (Object item : (ArrayList<Object>) data.get("members")) {
                            // Each member goes through cacheColleague, so the EngageUser inside
                            // the member row is the colleague cache's instance. The MMember's
                            // remaining arguments are fixed zero, empty and false values.
                            EngageUser user = MAColleaguesCache.cacheColleague((HashMap<String, Object>) item);
                            team.members.add(new ms.imfusion.model.MMember(user.id, user, 0, 0, "", (byte) 0, false, (byte) 0));
                        }
                    }
                }
                break;
            case 459:
            case 461:
            case 471: {
                // a page of office locations ("office_locations": id and fields), the search's, or those associated with one ("locationList")
                // a list filtered by a link's query carries it after the page
                boolean filtered = type == 459 && transaction.url.matches(".*[?&]page=\\d+&.+");
                // The target list by type: 461 the search list, 471 the associated list, otherwise
                // the filtered or the plain list chosen above.
                ArrayList<com.ms.engage.model.OfficeLocationModel> list = type == 461 ? Cache.searchOfficeLocationLists
                        : type == 471 ? Cache.associateOfficeLocationLists : filtered ? Cache.filterOfficeLocationLists : Cache.officeLocationLists;
                // A search (461) always starts afresh. The other lists are cleared only when
                // extraInfo's text is "1", the first page; any other page value appends.
                if (type == 461 || String.valueOf(transaction.extraInfo).equals("1"))
                    list.clear();
                // 471 reads its array under "locationList", the other types under
                // "office_locations".
                String key = type == 471 ? "locationList" : "office_locations";
                for (Object item : data.get(key) instanceof ArrayList ? (ArrayList<Object>) data.get(key) : new ArrayList<>()) {
                    // officeLocation returns the cached model for the id, so one object can sit in
                    // several lists. Its dataList is cleared and refilled, so a repeated answer
                    // does not double its fields.
                    com.ms.engage.model.OfficeLocationModel location = officeLocation((HashMap<String, Object>) item);
                    location.dataList.clear();
                    location.dataList.addAll(locationFields(((HashMap<String, Object>) item).get("fields")));
                    list.add(location);
                }
                break;
            }
            case 469:
            case 470: {
                // a page of office locations by id and name (the location pickers'), or the search's
                ArrayList<com.ms.engage.model.OfficeLocationModelLite> list = type == 470 ? Cache.searchOfficeLocationListsLite : Cache.officeLocationListsLite;
                // Every location is also registered in officeLocationMasterLite by id. A later
                // answer replaces the earlier object there, while the page lists keep what they
                // were given.
                if (type == 470 || String.valueOf(transaction.extraInfo).equals("1"))
                    list.clear();
                for (Object item : data.get("office_locations") instanceof ArrayList ? (ArrayList<Object>) data.get("office_locations") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    com.ms.engage.model.OfficeLocationModelLite location = new com.ms.engage.model.OfficeLocationModelLite(Feed.str(map, "id"), Feed.str(map, "name"));
                    Cache.officeLocationMasterLite.put(location.getId(), location);
                    list.add(location);
                }
                break;
            }
            case 460:
            case 501: {
                // a location's details ("office_location": its fields, or its sections of label and fields): the screen binds the cached one
                HashMap<String, Object> map = (HashMap<String, Object>) data.get("office_location");
                // The model is the cached one for the answer's id. An answer without an
                // "office_location" map fails on map.get below, and gotResponse logs it.
                com.ms.engage.model.OfficeLocationModel location = officeLocation(map);
                // Both the flat field list and the sectioned list are cleared before refilling, so
                // the details replace, rather than add to, what an earlier answer left on the
                // shared model.
                location.detailsList.clear();
                location.detailsList.addAll(locationFields(map.get("fields")));
                location.detailsListWithSection.clear();
                for (Object item : map.get("sections") instanceof ArrayList ? (ArrayList<Object>) map.get("sections") : new ArrayList<>()) {
                    com.ms.engage.model.OfficeLocationModel.SectionModel section = new com.ms.engage.model.OfficeLocationModel.SectionModel(Feed.str((HashMap<String, Object>) item, "label"));
                    section.subFileds.addAll(locationFields(((HashMap<String, Object>) item).get("fields")));
                    location.detailsListWithSection.add(section);
                }
                location.holidaysAvailable = Feed.isYes(Feed.str(map, "holidays_available"));
                // location_group falls back to "" when the key is absent or null, and
                // holidays_available is read through Feed.isYes.
                location.locationGroup = map.get("location_group") == null ? "" : Feed.str(map, "location_group");
                // The cached model, now filled, becomes extraInfo, which is where the details
                // screen reads it.
                transaction.extraInfo = location;
                break;
            }
            case 686: {
                // the top of the org chart ("users", each with its "reportees"), under the chart's root entry
                OrgUser root = OrgUserCache.master.get("0");
                // The chart's root is an OrgUser under id "0", made once with empty fields. Every
                // 686 answer replaces its reportees, so the top level shown is always the latest
                // answer's.
                if (root == null)
                    OrgUserCache.master.put("0", root = new OrgUser("0", "", "", "", "", "", false, false, false));
                root.reportees.clear();
                root.reportees.addAll(orgUsers(data.get("users")));
                break;
            }
            case 685:
            case 690:
            case 692:
            case 693: {
                // a user of the org chart ("user" with its "manager"), a page of its "reportees" and of its "siblings"
                OrgUser user = orgUser(data.get("user") instanceof HashMap ? (HashMap<String, Object>) data.get("user") : new HashMap<String, Object>(Map.of("id", transaction.extraInfo)));
                // Both lists are parsed whatever the type, so every user in them is cached through
                // orgUser even when this type does not attach that list.
                ArrayList<OrgUser> reportees = orgUsers(data.get("reportees")), siblings = orgUsers(data.get("siblings"));
                // What each type does: 685 (the user) replaces reportees and siblings; 692
                // replaces reportees; 690 appends reportees; 693 appends siblings. For example, a
                // 690 page of 10 on a user holding 50 leaves 60, and extraInfo becomes false. A
                // 693 page of 49 siblings sets extraInfo true, while a page of 50 sets it false.
                if (type == 685 || type == 692)
                    user.reportees.clear();
                if (type != 693)
                    user.reportees.addAll(reportees);
                if (type == 685)
                    user.siblings.clear();
                if (type == 685 || type == 693)
                    user.siblings.addAll(siblings);
                // the chart's screen takes whether the paging ended: no more reportees, the last siblings
                if (type == 690)
                    transaction.extraInfo = reportees.isEmpty();
                else if (type == 693)
                    transaction.extraInfo = siblings.size() < 50;
                break;
            }
            // The first page of skills is recognised by the URL having no "offset=" text at all,
            // not through isFirstPage. Every other page appends to Cache.skillsList.
            case 83:
                // a page of the domain's skills ("skills": id, name); the first page starts the list afresh
                if (!transaction.url.contains("offset="))
                    Cache.skillsList.clear();
                for (Object item : data.get("skills") instanceof ArrayList ? (ArrayList<Object>) data.get("skills") : new ArrayList<>())
                    Cache.skillsList.add(new com.ms.engage.model.SkillModel(Feed.str((HashMap<String, Object>) item, "id"), Feed.str((HashMap<String, Object>) item, "name")));
                break;
            case 28:
            case 456:
                // members removed from or added to a team: its member list as the answer gives it
                if (data.get("team") instanceof HashMap && ((HashMap<String, Object>) data.get("team")).get("members") instanceof ArrayList) {
                    // Only an answer whose team map holds a members array changes anything, and
                    // only for a team already cached. The member list is replaced whole by the
                    // answer's, not patched by the ids that were removed or added.
                    HashMap<String, Object> answer = (HashMap<String, Object>) data.get("team");
                    Project team = MATeamsCache.getProject(Feed.str(answer, "id"));
                    if (team != null) {
                        team.members.clear();
                        for (Object item : (ArrayList<Object>) answer.get("members")) {
                            EngageUser user = MAColleaguesCache.cacheColleague((HashMap<String, Object>) item);
                            team.members.add(new ms.imfusion.model.MMember(user.id, user, 0, 0, "", (byte) 0, false, (byte) 0));
                        }
                    }
                }
                break;
            case 412:
                // a search of a team's members: the results its search screen shows
                MAColleaguesCache.searchColleaguesList.clear();
                // The colleague search list is cleared first, so it shows only this answer's
                // members. Each member is also cached as a colleague.
                for (Object item : data.get("members") instanceof ArrayList ? (ArrayList<Object>) data.get("members") : new ArrayList<>())
                    MAColleaguesCache.searchColleaguesList.add(MAColleaguesCache.cacheColleague((HashMap<String, Object>) item));
                break;
            case 111:
            case 437:
            case 474:
                // The user's own map replaces "data" in the answer, so the profile screen reads
                // the user's keys under response["data"]. The local data variable still refers to
                // the earlier map.
                if (data.get("user") instanceof HashMap) {
                    HashMap<String, Object> user = (HashMap<String, Object>) data.get("user");
                    response.put("data", user);
                    // The cached colleague, not the raw map, is the one marked as having details.
                    MAColleaguesCache.cacheColleague(user).isDetailsAvailable = true;
                }
                break;
            case 528:
            case 529:
            case 530:
            case 531:
                // 528 fills all notes, 529 mine, 530 pinned and 531 shared, each into its own
                // Cache list.
                storeNotes(transaction, type == 528 ? Cache.allNotes : type == 529 ? Cache.myNotes : type == 530 ? Cache.pinnedNotes : Cache.sharedNotes, data);
                break;
            case 532: {
                // a note's details, where its screen reads them
                NoteModel note = parseNote((HashMap<String, Object>) data.get("note"));
                Cache.masterNotes.put(note.getId(), note);
                break;
            }
            case 542:
            case 544: {
                // a note renamed (its new title in every list) or deleted (out of every list)
                NoteModel note = parseNote((HashMap<String, Object>) data.get("note"));
                // All four lists are walked over a copy, so removing from the real list during the
                // walk is allowed. 542 copies the new title onto every matching entry, while 544
                // removes every matching entry.
                for (ArrayList<NoteModel> list : List.of(Cache.allNotes, Cache.myNotes, Cache.pinnedNotes, Cache.sharedNotes)) {
                    for (NoteModel shown : new ArrayList<>(list)) {
                        if (shown.getId().equals(note.getId()) && type == 542)
                            shown.setTitle(note.getTitle());
                        else if (shown.getId().equals(note.getId()))
                            list.remove(shown);
                    }
                }
                // The master copy gets the same change as the lists: 544 drops it, and 542 renames
                // it if it is cached.
                if (type == 544)
                    Cache.masterNotes.remove(note.getId());
                else if (Cache.masterNotes.get(note.getId()) != null)
                    Cache.masterNotes.get(note.getId()).setTitle(note.getTitle());
                // The parsed note is put back into data, so the listener reads the model, not the
                // raw map.
                data.put("note", note);
                break;
            }
            case 533:
            case 543:
                // a note pinned, or the copy a duplicate made: the model under "note"
                data.put("note", parseNote((HashMap<String, Object>) data.get("note")));
                break;
            // 538 only turns "note" into a model for the listener; no cache is touched.
            case 538:
                data.put("note", parseNote((HashMap<String, Object>) data.get("note")));
                break;
            case 549: {
                // a note's collaborators (extraInfo its id), with their role, where its share screen reads them
                NoteModel note = Cache.masterNotes.get(String.valueOf(transaction.extraInfo));
                // The collaborator list is replaced whole. Each user is cached as a colleague and
                // keeps the "role" taken from its raw map.
                if (note != null && data.get("collaborators") instanceof ArrayList) {
                    note.getCollaborator().clear();
                    for (Object item : (ArrayList<Object>) data.get("collaborators")) {
                        EngageUser user = MAColleaguesCache.cacheColleague((HashMap<String, Object>) item);
                        // A missing image URL becomes "" for ShareUser.
                        note.getCollaborator().add(new com.ms.engage.model.ShareUser(user.id, user.name, user.imageUrl == null ? "" : user.imageUrl, Feed.str((HashMap<String, Object>) item, "role")));
                    }
                }
                break;
            }
            case 162:
            case 169:
                // 162 also refreshes the sections before the to-dos, and 169 fills the completed
                // list.
                storeTodos(type, data);
                break;
            case 449:
            case 450: {
                // a to-do section added or edited
                ToDoItem.Priority priority = parsePriority((HashMap<String, Object>) data.get("todo_section"));
                ToDosCache.toDoPriorityMaster.put(priority.priority, priority);
                break;
            }
            case 448:
                ToDosCache.toDoPriorityMaster.remove(((ToDoItem.Priority) transaction.extraInfo).priority);
                break;
            case 163:
            case 164:
            case 165:
                storeTodo(transaction, data);
                break;
            case 452:
                // the colleagues who share their to-dos with the user
                ToDosCache.shareUser.clear();
                // The share list is replaced by this answer's users, each cached as a colleague.
                for (Object item : data.get("users") instanceof ArrayList ? (ArrayList<Object>) data.get("users") : new ArrayList<>())
                    ToDosCache.shareUser.add(MAColleaguesCache.cacheColleague((HashMap<String, Object>) item));
                break;
            case 453:
            case 454: {
                // a colleague's shared pending (453) or completed (454) to-dos
                ArrayList<ToDoModel> list = type == 453 ? ToDosCache.pendingToDosOther : ToDosCache.completedToDosOther;
                list.clear();
                for (Object item : data.get("todos") instanceof ArrayList ? (ArrayList<Object>) data.get("todos") : new ArrayList<>()) {
                    // A to-do's position is the list's size before it is added, so positions run
                    // 0, 1, 2 in answer order. Every to-do is also kept in masterToDosOther by id.
                    ToDoItem todo = parseTodo((HashMap<String, Object>) item, list.size());
                    ToDosCache.masterToDosOther.put(todo.id, todo);
                    list.add(todo);
                }
                break;
            }
            case 277:
            case 278:
            case 382: // the Recent, Pinned or Shared documents
                // storeFolder fills the folder whose id the request put into extraInfo.
                storeFolder(transaction, data);
                break;
            case 124:
                // A file's details go through DocsCache.cacheDocument as a file (false). An answer
                // without a file map changes nothing.
                if (data.get("file") instanceof HashMap)
                    DocsCache.cacheDocument((HashMap<String, Object>) data.get("file"), false);
                break;
            // The posted comment's local model, extraInfo's "dummyComment", takes the server's id
            // from the answer's "comment" map. The answer must carry that map, or the lookup fails
            // and is logged.
            case 8:
            case 323:
            case 33: // a file's comment
                ((Comment) ((HashMap<String, Object>) transaction.extraInfo).get("dummyComment")).id = Feed.str((HashMap<String, Object>) data.get("comment"), "id");
                break;
            case 131:
                // After the comments are stored, error_code is set to "200" in the answer,
                // overriding whatever it had. The comments screen therefore sees every stored
                // answer as a success.
                storeComments(transaction, data);
                // This write happens after storeComments, so a parse that throws never reaches it.
                response.put("error_code", "200");
                break;
            case 370: // a file's comments, kept in the comment screen's list
                storeComments(transaction, data);
                // After storeComments, extraInfo is the page map it built. Each of its comments
                // that is not yet in tempCommentList by id is appended.
                for (Comment comment : (ArrayList<Comment>) ((HashMap<String, Object>) transaction.extraInfo).get("comments")) {
                    if (Cache.tempCommentList.getElement(comment.id) == null)
                        Cache.tempCommentList.add(comment);
                }
                response.put("error_code", "200");
                break;
            case 86: // a file's metadata for its screen
                // tempFileMetaData holds a new MFile built from the cached document, and only that
                // object gets the description, hashtags and subfields.
                if (data.get("file") instanceof HashMap)
                    Cache.tempFileMetaData = fileMetadata((HashMap<String, Object>) data.get("file"));
                break;
            case 698: // the company's bookable resources
                // The resources list is replaced whole by this answer's.
                Cache.severResourcesReservationList.clear();
                for (Object o : data.get("resources") instanceof ArrayList ? (ArrayList<Object>) data.get("resources") : new ArrayList<>()) {
                    HashMap<String, Object> r = (HashMap<String, Object>) o;
                    Cache.severResourcesReservationList.add(new com.ms.engage.reactactivity.ResourceModel(Feed.str(r, "id"), Feed.str(r, "name"),
                            Feed.str(r, "image_url"), Feed.str(r, "resource_type"), Feed.str(r, "location")));
                }
                break;
            case 580:
                // Both status lists are replaced. The boolean marks the suggestion models apart
                // from the recent ones.
                Cache.recentStatus = customStatuses(data.get("recent"), false);
                Cache.suggestionStatus = customStatuses(data.get("suggestions"), true);
                break;
            // The answer is not read. The model the request passed is removed from recentStatus by
            // equals, so it must be an object the list holds or one equal to it.
            case 582:
                // a deleted recent status (its model is the extra) leaves the recent list
                if (transaction.extraInfo instanceof com.ms.engage.model.CustomStatusModel)
                    Cache.recentStatus.remove(transaction.extraInfo);
                break;
            case 703:
                // Type-ahead results go into a fresh list stored in the answer as "searchList";
                // nothing is cached.
                ArrayList<TypeAhead> searchList = new ArrayList<>();
                for (Object item : data.get("results") instanceof ArrayList ? (ArrayList<Object>) data.get("results") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    searchList.add(new TypeAhead(Feed.str(map, "id"), Feed.str(map, "name"), String.valueOf(map.getOrDefault("mlink", "")),
                            String.valueOf(map.getOrDefault("image_url", "")), String.valueOf(map.getOrDefault("icon", "")),
                            String.valueOf(map.getOrDefault("color", "")), String.valueOf(map.getOrDefault("background_color", "")),
                            false, String.valueOf(map.getOrDefault("module", ""))));
                }
                response.put("searchList", searchList);
                break;
            case 702:
                // the recent and saved searches: title, query, is_admin, url
                for (String key : new String[]{"recent", "saved"}) {
                    // Each key picks its Cache list, and both lists are cleared first, so a
                    // missing key leaves its list empty.
                    ArrayList<com.ms.engage.ui.search.RecentSearchModel> searches = key.equals("recent") ? Cache.recentSearch : Cache.savedSearch;
                    searches.clear();
                    for (Object item : data.get(key) instanceof ArrayList ? (ArrayList<Object>) data.get(key) : new ArrayList<>()) {
                        HashMap<String, Object> map = (HashMap<String, Object>) item;
                        searches.add(new com.ms.engage.ui.search.RecentSearchModel(Feed.str(map, "title"), Feed.str(map, "query"),
                                Feed.isYes(Feed.str(map, "is_admin")), String.valueOf(map.getOrDefault("url", ""))));
                    }
                }
                break;
            case 410:
            case 411:
                // 410 and 411 page through the list that also shows special dates; 137 and 138
                // page through the other notification list.
                storeNotifications(transaction, Cache.allNotificationsList, data);
                break;
            case 137:
            case 138:
                storeNotifications(transaction, Cache.notificationsList, data);
                break;
            case 346:
                // the special dates ("important_dates"), shown before the other notifications
                Cache.allNotificationsList.removeAll(Cache.specialNotificationsList);
                Cache.specialNotificationsList.clear();
                Cache.importantDatesIds.clear();
                for (Object item : data.get("important_dates") instanceof ArrayList ? (ArrayList<Object>) data.get("important_dates") : new ArrayList<>()) {
                    EngageNotification notification = parseNotification((HashMap<String, Object>) item);
                    // notification_type is read only here, for special dates.
                    notification.notifType = Feed.str((HashMap<String, Object>) item, "notification_type");
                    Cache.specialNotificationsList.add(notification);
                    Cache.importantDatesIds.add(notification.id);
                }
                // addAll at index 0 keeps the special dates in answer order ahead of the ordinary
                // notifications.
                Cache.allNotificationsList.addAll(0, Cache.specialNotificationsList);
                break;
            case 413:
                // extraInfo must be a map holding the dismissed "notification". Cache takes it out
                // of the special list, and the unread count then follows the answer.
                Cache.getInstance().removeEngageSpecialNotification((EngageNotification) ((HashMap<String, Object>) transaction.extraInfo).get("notification"), null);
                Cache.allUnreadNotifyCount = Feed.toInt(Feed.str(data, "unread_count"));
                break;
            case 414:
            case 415:
                // the notifications of the ids (extraInfo), or all of them, are read
                for (ArrayList<EngageNotification> list : List.of(Cache.allNotificationsList, Cache.notificationsList)) {
                    // 415 marks every notification read. 414 marks only those whose id is in
                    // extraInfo's comma-separated text; for example, "12,15" marks ids 12 and 15.
                    // The |= keeps a notification that was already read as read.
                    for (EngageNotification notification : list)
                        notification.isRead |= type == 415 || List.of(String.valueOf(transaction.extraInfo).split(",")).contains(notification.id);
                }
                // The unread count is taken from the answer, not counted from the lists.
                Cache.allUnreadNotifyCount = Feed.toInt(Feed.str(data, "unread_count"));
                break;
            case 592:
                // 592 empties both lists and zeroes the unread count; the special list itself is
                // kept.
                Cache.allNotificationsList.clear();
                Cache.notificationsList.clear();
                Cache.allUnreadNotifyCount = 0;
                break;
            case 132:
            case 133:
            case 417:
            case 418:
                // the notification settings ("notification_settings") as the settings screens read them
                android.content.SharedPreferences settings = com.ms.engage.utils.SettingPreferencesUtility.INSTANCE.get(context());
                Utility.saveNotificationSettingsPrefsFromResponse(data, settings, settings.edit(), context());
                break;
            // extraInfo must be the EngageNotification the join request was answered from. Its
            // action text becomes the answer's "message", and it turns read.
            case 457:
                // a join request answered: the row tells what was done
                ((EngageNotification) transaction.extraInfo).actionText = Feed.str(data, "message");
                ((EngageNotification) transaction.extraInfo).isRead = true;
                break;
            // extraInfo becomes the raw "code" value, whatever its type, or null when the answer
            // has none.
            case 520:
                // the PIN attempts answer: its code tells the lock screen what the server did
                transaction.extraInfo = data.get("code");
                break;
            case 458:
                // a domain's single sign-on providers (mangosso.json)
                Cache.providerList.clear();
                // The provider list is replaced. Absent keys become "" through getOrDefault.
                for (Object item : data.get("providers") instanceof ArrayList ? (ArrayList<Object>) data.get("providers") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    Cache.providerList.add(new com.ms.engage.model.SsoProvider(String.valueOf(map.getOrDefault("sso_key", "")),
                            String.valueOf(map.getOrDefault("name", "")), String.valueOf(map.getOrDefault("icon", "")), String.valueOf(map.getOrDefault("url", ""))));
                }
                break;
            // Tasks are only handed to TaskCache here; no bucket list is cleared in this branch.
            case 141: case 142: case 147: case 148: case 152: case 153:
            case 154: case 155: case 156: case 158: case 159: case 160:
                // a page of a task bucket ("task"): TaskCache files each task by its "bucket"
                for (Object item : data.get("task") instanceof ArrayList ? (ArrayList<Object>) data.get("task") : new ArrayList<>())
                    TaskCache.cacheAdvancedTask((HashMap<String, Object>) item);
                break;
            case 326:
                // the tasks matching a search, into TaskCache.searchTaskList
                TaskCache.searchTaskList.clear();
                // The search list is rebuilt from the cached tasks. Each is read back from
                // TaskCache.master by id after caching, so it holds the same objects as the
                // buckets.
                for (Object item : data.get("task") instanceof ArrayList ? (ArrayList<Object>) data.get("task") : new ArrayList<>()) {
                    TaskCache.cacheAdvancedTask((HashMap<String, Object>) item);
                    TaskCache.searchTaskList.add(TaskCache.master.get(Feed.str((HashMap<String, Object>) item, "id")));
                }
                break;
            case 103: case 104: case 106: case 107:
                // a task created, edited, moved on or opened: its details into TaskCache, the model under "task"
                TaskCache.cacheAdvancedTask((HashMap<String, Object>) data.get("task"));
                // data["task"] is read twice: first the raw map for caching, then its id to fetch
                // the cached AdvancedTask, which replaces the map for the listener.
                data.put("task", TaskCache.master.get(Feed.str((HashMap<String, Object>) data.get("task"), "id")));
                break;
            case 105:
                // The deleted task is the AdvancedTask the request put into extraInfo; the answer
                // is not read.
                TaskCache.deleteTask((AdvancedTask) transaction.extraInfo);
                break;
            case 344: case 345:
                // a team's or the personal milestones a task can take
                Cache.tempTaskMileStoneList.clear();
                // The milestone list is replaced by this answer's id and name pairs.
                for (Object item : data.get("milestones") instanceof ArrayList ? (ArrayList<Object>) data.get("milestones") : new ArrayList<>())
                    Cache.tempTaskMileStoneList.add(new TaskMileStone(Feed.str((HashMap<String, Object>) item, "id"), Feed.str((HashMap<String, Object>) item, "name")));
                break;
            case 315:
                // a wiki's page: its model, in place of the id the screen asked with
                if (data.get("wiki") instanceof HashMap) {
                    // The wiki is stored by id in masterPostList, the same map that holds wiki
                    // lists and teams as Post objects, and it replaces any earlier model there.
                    Post wiki = wiki((HashMap<String, Object>) data.get("wiki"));
                    Cache.masterPostList.put(wiki.id, wiki);
                    transaction.extraInfo = wiki;
                }
                break;
            case 384:
            case 175: case 177: case 183: case 184: case 185: case 389:
                // a wiki list: all, or by its mode (my, pinned, recent, drafts, a team's)
                storeWikis(transaction, data);
                break;
            case 297:
                // the wikis a search found ("wikis"): the search's list, which its first page starts anew
                if (isFirstPage(transaction.url))
                    Cache.searchWikis.clear();
                // Every search page's wikis also go into masterPostList, replacing earlier models
                // under the same ids.
                for (Object item : data.get("wikis") instanceof ArrayList ? (ArrayList<Object>) data.get("wikis") : new ArrayList<>()) {
                    Post wiki = wiki((HashMap<String, Object>) item);
                    Cache.masterPostList.put(wiki.id, wiki);
                    Cache.searchWikis.add(wiki);
                }
                break;
            case 388: {
                // who viewed a wiki ("viewers": a user with view_count and viewed_at), as the viewer list reads it
                ArrayList<com.ms.engage.model.WikiViewer> viewers = new ArrayList<>();
                for (Object item : data.get("viewers") instanceof ArrayList ? (ArrayList<Object>) data.get("viewers") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    viewers.add(new com.ms.engage.model.WikiViewer(Feed.str(map, "id"), Feed.str(map, "name"), Feed.str(map, "photo"),
                            Feed.str(map, "view_count"), Feed.str(map, "viewed_at")));
                }
                data.put("VIEWERS_LIST", viewers);
                break;
            }
            case 517:
                // A single flag follows has_new_notification through Feed.isYes.
                Cache.hasNewNotification = Feed.isYes(Feed.str(data, "has_new_notification"));
                break;
            // ---- chats and direct messages ----
            case 42:
                // A sent direct message replaces its local placeholder, which
                // storeSentDirectMessage finds through extraInfo's "tempFeedId".
                storeSentDirectMessage(transaction, data);
                break;
            // extraInfo must be the MConversation. Whether other members may invite comes from
            // other_member_invite.
            case 272:
                ((MConversation) transaction.extraInfo).canInviteMembers = Feed.isYes(Feed.str(data, "other_member_invite"));
                break;
            // The conversation in extraInfo takes over the parsed answer through merge. For 427
            // and 431, the member's id is requestParam[0]; their cached userRole becomes "G" or
            // "B", and a member not in the colleague cache is skipped.
            case 262: case 267: case 273: case 427: case 431:
                // a group chat's new name or members
                if (data.get("conversation") instanceof HashMap)
                    ((MConversation) transaction.extraInfo).merge(parseConversation((HashMap<String, Object>) data.get("conversation")));
                // a member made (427) or no longer (431) an admin of the team or group chat
                if ((type == 427 || type == 431) && MAColleaguesCache.getColleague(transaction.requestParam[0]) != null)
                    MAColleaguesCache.getColleague(transaction.requestParam[0]).userRole = type == 427 ? "G" : "B";
                break;
            case 682:
                // Chat notifications page into Cache.notificationsConvList.
                storeChatNotifications(transaction, data);
                break;
            case 256:
                // whom one may write to: the colleagues ("users") and the teams and group chats ("teams")
                storeColleagues(type, transaction.url, data);
                // The answer's teams are marked as groups and cached with addTeam. The cached team
                // then takes the parsed imPermission, so an already cached team also gets the new
                // permission.
                for (Project team : teams(data)) {
                    team.isGroup = true;
                    MATeamsCache.addTeam(team);
                    MATeamsCache.getTeam(team.id).imPermission = team.imPermission;
                }
                break;
            case 445: {
                // the messages asking the user for acknowledgement
                MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(Feed.str(data, "conversation_id"));
                // Every message is parsed against the conversation from the master cache, which
                // may be null. The list is stored by the answer's conversation_id and replaces any
                // earlier list for that id.
                ArrayList<EngageMMessage> important = new ArrayList<>();
                for (Object item : data.get("messages") instanceof ArrayList ? (ArrayList<Object>) data.get("messages") : new ArrayList<>())
                    important.add(parseMessage((HashMap<String, Object>) item, conversation));
                MAConversationCache.importantMessages.put(Feed.str(data, "conversation_id"), important);
                break;
            }
            case 280:
                // an acknowledgement report: who has and who has not acknowledged
                for (String key : new String[]{"acknowledge_users", "not_acknowledge_users"}) {
                    // Each list is built afresh and replaces the raw array under the same key.
                    // Every user is cached as a colleague, and the AckModel gets a single space
                    // and 0 for its remaining fields.
                    ArrayList<com.ms.engage.ui.MessageAckMembersList.AckModel> users = new ArrayList<>();
                    for (Object item : data.get(key) instanceof ArrayList ? (ArrayList<Object>) data.get(key) : new ArrayList<>()) {
                        EngageUser user = MAColleaguesCache.cacheColleague((HashMap<String, Object>) item);
                        users.add(new com.ms.engage.ui.MessageAckMembersList.AckModel(user.id, user.imageUrl, " ", user.name, 0));
                    }
                    data.put(key, users);
                }
                break;
            // extraInfo must be the EngageMMessage, and its file must exist; only the file's
            // preview URL changes.
            case 270:
                // a video's thumbnail (extraInfo: its message), which its chat row draws from the file's preview
                ((EngageMMessage) transaction.extraInfo).mfile.docPreviewUrl = Feed.str(data, "preview_medium");
                break;
            case 279:
                // an acknowledged message (extraInfo: its id, its conversation's): it shows as acknowledged, with its text or file
                MConversation acked = MAConversationCache.getInstance().getConversationFromMaster(((String[]) transaction.extraInfo)[1]);
                // extraInfo is a String array holding the message id, then the conversation id.
                // The message must be cached and must be an EngageMMessage.
                if (acked != null && acked.getMessageById(((String[]) transaction.extraInfo)[0]) instanceof EngageMMessage) {
                    // Both bubble types are set again after haveIAcked changes, so the row is
                    // drawn for the new state.
                    EngageMMessage ackedMessage = (EngageMMessage) acked.getMessageById(((String[]) transaction.extraInfo)[0]);
                    ackedMessage.haveIAcked = true;
                    UiUtility.setAttachmentBubbleType(ackedMessage);
                    UiUtility.setNormalMessageBubbleType(ackedMessage);
                }
                break;
            case 683:
                // an acknowledged message (extraInfo: its id, its conversation's, its place in the list)
                for (com.ms.engage.ui.ChatNotificationModel model : Cache.notificationsConvList) {
                    // A row matches when its created_at equals extraInfo[0], since a chat
                    // notification's created_at carries the message's id (see
                    // storeChatNotifications). Every matching row is marked.
                    if (model.getCreatedAt().equals(((String[]) transaction.extraInfo)[0]))
                        model.setAcked(true);
                }
                break;
            case 337: case 338: case 462: case 463: case 464: case 465: case 521: case 522:
                // The pinned, draft, archived and approval folders of direct messages page through
                // storeDirectMessageFolder.
                storeDirectMessageFolder(transaction, data);
                break;
            // recognitions, greetings, stories and hashtags
            case 609:
            case 610:
                // A hashtag's feeds page into hashTagsFeeds, and its details refresh the master
                // tag.
                storeHashtagFeeds(transaction.url, data);
                break;
            case 77:
            case 512:
                // 77 fills the award categories and 512 the greeting categories. Both keep the
                // awards each known category already had.
                storeAwardCategories(type == 77 ? Cache.awardCategoryList : Cache.greetingCategoryList, data);
                break;
            case 78:
            case 513:
                storeAwards(transaction, data);
                break;
            case 100:
                // The core value list is replaced whole.
                Cache.coreValueList.clear();
                for (Object item : data.get("core_values") instanceof ArrayList ? (ArrayList<Object>) data.get("core_values") : new ArrayList<>())
                    Cache.coreValueList.add(parseCoreValue((HashMap<String, Object>) item));
                break;
            case 479:
            case 480:
                // The flag is set before the page is stored, so it is already true if the parse
                // throws. 479 and 480 both go into recognitionFeedList.
                Cache.recognitionFeedRequestResponse = true;
                storeFeedList(transaction.url, data, FeedsCache.recognitionFeedList);
                break;
            case 485:
                storeFeedList(transaction.url, data, FeedsCache.colleagueAwardFeedList);
                break;
            // 473 only lowers the flag; nothing is read from the answer.
            case 473:
                // the awards feed asks for the new award when it shows next
                Cache.recognitionFeedRequestResponse = false;
                break;
            case 524:
                // an award sent for the manager's approval: the feed of the answer ("feed"), where the composer reads it
                if (data.get("feed") instanceof HashMap)
                    data.put("feed", buildFeed(type, (HashMap<String, Object>) data.get("feed")));
                break;
            case 481:
            case 482:
            case 483:
                // Each leaderboard array is replaced by LeaderboardItem models under the same key.
                // A key that is absent or not a list is left untouched.
                for (String key : new String[]{"user_info", "team_info"}) {
                    if (data.get(key) instanceof ArrayList)
                        data.put(key, leaderboard((ArrayList<Object>) data.get(key)));
                }
                break;
            case 499: case 500: case 502: case 503: case 504: case 505:
            case 506: case 507: case 508: case 509: case 510: case 511:
                // All twelve greeting types share allGreetring, and its first page is recognised
                // from the URL.
                storeFeedList(transaction.url, data, FeedsCache.allGreetring);
                break;
            case 514:
                // the greetings list asks for the new greeting when it shows next
                Cache.greetingsForceRefresh = true;
                break;
            case 574:
                storeStories(transaction, data);
                break;
            case 614:
            case 615:
                // extraInfo is the category key. 614 starts a new list, while 615 passes the list
                // already held so its page is appended. A 615 for a key not yet held gets null and
                // also starts a new list.
                Cache.hashTagCatList.put((String) transaction.extraInfo, hashtags(data, type == 615 ? Cache.hashTagCatList.get((String) transaction.extraInfo) : null));
                break;
            case 611:
            case 85:
                // 85 pages through every hashtag, or with search_by finds some, as 611 does
                ArrayList<HashtagModel> found = type == 85 && param(transaction.url, "search_by") == null ? Cache.hashtagList : Cache.searchHashtagList;
                // The search list is cleared on every answer, but the full list only on its first
                // page.
                if (found == Cache.searchHashtagList || isFirstPage(transaction.url))
                    found.clear();
                hashtags(data, found);
                break;
            // libraries
            case 646:
                // The library list is replaced from this answer.
                Cache.libraryModelList.clear();
                for (Object item : data.get("libraries") instanceof ArrayList ? (ArrayList<Object>) data.get("libraries") : new ArrayList<>())
                    Cache.libraryModelList.add(parseLibrary((HashMap<String, Object>) item));
                // The request is marked as sent, and the room database gets a separate list with
                // the same libraries when a context is found.
                Cache.isLibraryReqSent = true;
                if (context() != null)
                    com.ms.engage.room.MARecentDatabase.Companion.storeLibraryModel(new ArrayList<>(Cache.libraryModelList), context());
                break;
            case 696:
                // 696 parses the single "library" into data["model"]; nothing is cached.
                data.put("model", parseLibrary((HashMap<String, Object>) data.get("library")));
                break;
            case 647:
                // A category's items page into that category's own item list, taken from
                // extraInfo.
                storeLibraryItems(transaction, data);
                break;
            // the calendar's custom event types
            case 497:
                // The calendar's custom event types are replaced by this answer's.
                Cache.customEventSettings.clear();
                for (Object item : data.get("event_settings") instanceof ArrayList ? (ArrayList<Object>) data.get("event_settings") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    Cache.customEventSettings.add(new com.ms.engage.model.CustomEventSettingItem(Feed.str(map, "id"), Feed.str(map, "name"),
                            Feed.str(map, "event_category"), Feed.str(map, "privacy"), Feed.str(map, "event_details_hash"),
                            Feed.str(map, "day_based_flag"), Feed.str(map, "additional_info")));
                }
                break;
            // quizzes and surveys: their screens read "error_code" and data's "quizdata"
            case 395:
            case 397:
            case 398:
                // The parsed quiz goes into data["quizdata"] only when "quiz" is a map. The
                // answer's error_code is set to "200" either way.
                if (data.get("quiz") instanceof HashMap)
                    data.put("quizdata", parseQuiz((HashMap<String, Object>) data.get("quiz")));
                response.put("error_code", "200");
                break;
            case 396:
            case 399:
            case 695:
                // the question's answer is settled (status 2): the next answer may go
                Object position = ((HashMap<String, Object>) transaction.extraInfo).get("questionPos");
                if (position instanceof Integer)
                    ((com.ms.engage.model.QuizSurveyModel) ((HashMap<String, Object>) transaction.extraInfo).get("quiz")).questions.get((Integer) position).requestStatus = 2;
                response.put("error_code", "200");
                break;
            case 394:
                // a page of a quiz's players or a survey's audience
                if (Integer.valueOf(1).equals(transaction.extraInfo))
                    Cache.quizPlayerList.clear();
                // The player list is cleared only when extraInfo is the Integer 1, the first page;
                // other pages append.
                for (Object item : data.get("users") instanceof ArrayList ? (ArrayList<Object>) data.get("users") : new ArrayList<>())
                    Cache.quizPlayerList.add(MAColleaguesCache.cacheColleague((HashMap<String, Object>) item));
                break;
            // trackers
            case 575:
            case 576:
            case 577:
                // 575 fills all trackers, 576 the pinned ones and 577 a team's.
                storeTrackers(transaction, type == 575 ? Cache.allTrackerList : type == 576 ? Cache.pinnedTrackerList : Cache.projectTrackerList, data);
                break;
            case 578:
                // A tracker's details only update Cache.masterTracker; the returned model is not
                // kept here.
                if (data.get("tracker") instanceof HashMap)
                    parseTracker((HashMap<String, Object>) data.get("tracker"));
                break;
            case 648:
                // a page of the user's submissions to a tracker; extraInfo becomes whether it came back empty
                if (Integer.valueOf(0).equals(transaction.extraInfo))
                    Cache.allMySubmission.clear();
                // The list was cleared just above when extraInfo is the Integer 0, its first page
                // (unlike 394, whose first page is 1). Each submission keeps its time and its
                // mlink.
                ArrayList<Object> submissions = data.get("submissions") instanceof ArrayList ? (ArrayList<Object>) data.get("submissions") : new ArrayList<>();
                for (Object item : submissions)
                    Cache.allMySubmission.add(new com.ms.engage.model.TrackerSubmission(Cache.time(Feed.str((HashMap<String, Object>) item, "created_at")),
                            String.valueOf(((HashMap<String, Object>) item).getOrDefault("mlink", ""))));
                // extraInfo becomes true when this page had no submissions, which tells the screen
                // paging has ended.
                transaction.extraInfo = submissions.isEmpty();
                break;
            // ideas and idea campaigns
            case 363:
            case 405:
                // 363 fills the company's campaign list and 405 a team's.
                storeCampaigns(transaction.url, type == 363 ? Cache.ideaCampaignList : Project.teamIdeaCampaignList, data);
                break;
            case 364:
            case 536:
                // The campaign is always parsed into the master map. Only 536, a new campaign,
                // also puts it at the top of ideaCampaignList.
                if (data.get("campaign") instanceof HashMap) {
                    com.ms.engage.model.IdeaCampaign campaign = parseCampaign((HashMap<String, Object>) data.get("campaign"));
                    if (type == 536)
                        Cache.ideaCampaignList.add(0, campaign);
                }
                break;
            case 357:
            case 404:
            case 365:
                // 357 fills all ideas and 404 a team's. 365 passes null, so storeIdeas picks the
                // campaign's own list.
                storeIdeas(transaction, type == 357 ? Cache.allIdeasList : type == 404 ? Project.teamIdeaList : null, data);
                break;
            case 362:
            case 360:
            case 361:
                // These types only refresh the cached idea in place.
                if (data.get("idea") instanceof HashMap)
                    parseIdea((HashMap<String, Object>) data.get("idea"));
                break;
            case 60:
                // 60 first turns the post's placeholder into the created feed, as the other
                // new-post types do. It then adds the idea at the top of all ideas.
                storeNewPost(transaction, data);
                if (data.get("idea") instanceof HashMap) {
                    com.ms.engage.model.Idea idea = parseIdea((HashMap<String, Object>) data.get("idea"));
                    // The idea is added without checking whether the list already holds it.
                    Cache.allIdeasList.add(0, idea);
                    // the campaign's ideas page asks for its ideas again when it shows next
                    Cache.ideaCampaignRefreshId = Feed.str((HashMap<String, Object>) data.get("idea"), "campaign_id");
                }
                // A registered stale listener is told with 60, the request type.
                if (Cache.getInstance().UIStaleListener != null)
                    Cache.getInstance().UIStaleListener.UIStale(60);
                break;
            // learning
            case 593: case 594: case 595: case 597: case 599: case 673: case 684: case 598:
            case 600: case 624: case 621: case 659: case 660: case 668: case 670: case 602:
            case 601: case 603: case 604: case 605: case 622: case 626: case 627: case 628: case 629:
            case 631: case 632: case 635: case 636: case 637: case 638: case 641: case 642:
            case 651: case 662: case 663:
            case 643:
                // Every learning request type is handed whole to LearnResponses, which stores it.
                LearnResponses.store(transaction, data);
                break;
            // company pages: the intranet's, a page's or a team's pages ("site_pages"); a page search
            case 330: case 327: case 328:
                // The pages answered become the subpages of the page asked for, chosen by
                // storeCompanyPages.
                storeCompanyPages(transaction, data);
                break;
            case 666:
                // 666 parses site pages into data with no parent, but each page still goes into
                // masterCompanyInfo.
                data.put("site_pages", companyPages(data.get("site_pages"), null));
                break;
            // posts: the tabs of the post list, drafts and scheduled posts, categories, search
            case 486: case 487: case 489: case 490: case 491: case 492: case 493: case 494: case 653: case 654: case 324:
                // The post tabs page into their FeedsCache lists, chosen by type range in
                // storePostFeeds.
                storePostFeeds(transaction, data);
                break;
            case 540: case 541: case 545: case 546: case 296:
                // Drafts, scheduled posts and the post search page into their Cache lists through
                // storePosts.
                storePosts(transaction, data);
                break;
            case 176: case 182: {
                // a team's posts (the URL's conversation_id) into its Project.posts: the first page anew, a later page added
                Project team = MATeamsCache.getProject(param(transaction.url, "conversation_id"));
                if (team == null)
                    break;
                // A team's first page replaces its posts, while later pages append the cached Post
                // objects.
                if (isFirstPage(transaction.url))
                    team.posts.clear();
                for (Object item : data.get("posts") instanceof ArrayList ? (ArrayList<Object>) data.get("posts") : new ArrayList<>())
                    team.posts.add(cachePost((HashMap<String, Object>) item));
                break;
            }
            // extraInfo becomes the cached Post merged with the answer. Without a post map it
            // keeps the request's value.
            case 314:
            case 681:
                // a post for the reader ("post"): the cached post takes it over
                if (data.get("post") instanceof HashMap)
                    transaction.extraInfo = cachePost((HashMap<String, Object>) data.get("post"));
                break;
            case 679:
                // a post's review history ("history": text, created_at): the history list
                if (data.get("history") instanceof ArrayList) {
                    // Each created_at must be a whole-number string. Long.parseLong throws on
                    // anything else, and then "history" stays raw in data while gotResponse logs
                    // the error.
                    ArrayList<com.ms.engage.model.PostReviewHistory> history = new ArrayList<>();
                    for (Object h : (ArrayList<Object>) data.get("history"))
                        history.add(new com.ms.engage.model.PostReviewHistory(Feed.str((HashMap<String, Object>) h, "text"), Long.parseLong(Feed.str((HashMap<String, Object>) h, "created_at"))));
                    data.put("history", history);
                }
                break;
            case 340:
            case 680:
                // the server took the post: the composer's kept text is not restored into the next one
                Cache.lastComposeMsg = null;
                // a post written or edited ("post"): the composer reads it as the first of "posts"
                if (data.get("post") instanceof HashMap) {
                    // The written post is cached, then placed as the only item of a fresh list
                    // under "posts".
                    ArrayList<Post> written = new ArrayList<>();
                    written.add(cachePost((HashMap<String, Object>) data.get("post")));
                    data.put("posts", written);
                }
                break;
            case 343:
                // an acknowledged post (extraInfo its id): the reader gets the cached post
                if (Cache.masterPostList.get(String.valueOf(transaction.extraInfo)) != null) {
                    // Only a post already in masterPostList is marked acknowledged and returned in
                    // extraInfo. Otherwise extraInfo stays the id.
                    Cache.masterPostList.get(String.valueOf(transaction.extraInfo)).isAcknowledge = true;
                    transaction.extraInfo = Cache.masterPostList.get(String.valueOf(transaction.extraInfo));
                }
                break;
            case 617:
                // an alert post's pop-up ("post": title, description, icon_properties, image_url, alert_title_color)
                if (data.get("post") instanceof HashMap) {
                    HashMap<String, Object> alert = (HashMap<String, Object>) data.get("post");
                    // The alert's id is the request's extraInfo.
                    Cache.alertPostID = String.valueOf(transaction.extraInfo);
                    // The pop-up details are a fresh map each time. Each listed field becomes
                    // text, with "" for an absent or null key.
                    Cache.currentAlertPostDetails = new HashMap<>();
                    for (String key : new String[]{"title", "description", "icon_properties", "image_url", "alert_title_color"})
                        Cache.currentAlertPostDetails.put(key, alert.get(key) == null ? "" : Feed.str(alert, key));
                }
                break;
            case 616:
                // the alert is acknowledged: no pop-up is pending
                Cache.alertPostID = "";
                break;
            case 618:
            case 619: {
                // a post's audience ("users") of a report tab; the unacknowledged count
                ArrayList<com.ms.engage.model.ShareUser> users = type == 618 ? Cache.alertAcknowledgedList : Cache.alertNonAcknowledgedList;
                if (isFirstPage(transaction.url))
                    users.clear();
                for (Object item : data.get("users") instanceof ArrayList ? (ArrayList<Object>) data.get("users") : new ArrayList<>()) {
                    EngageUser user = MAColleaguesCache.cacheColleague((HashMap<String, Object>) item);
                    users.add(new com.ms.engage.model.ShareUser(user.id, user.name, user.imageUrl == null ? "" : user.imageUrl, ""));
                }
                // The answer's total goes into Cache.nonAckCount for 619, but into the answer as
                // "users_count" for 618.
                if (type == 619)
                    Cache.nonAckCount = Feed.toInt(Feed.str(data, "total"));
                else
                    data.put("users_count", Feed.toInt(Feed.str(data, "total")));
                break;
            }
            case 655:
            case 656:
                // 655 archives and 656 unarchives a cached post whose id is extraInfo; an uncached
                // id changes nothing.
                if (Cache.masterPostList.get(String.valueOf(transaction.extraInfo)) != null)
                    Cache.masterPostList.get(String.valueOf(transaction.extraInfo)).isArchived = type == 655;
                break;
            case 475:
            case 476:
            case 477: {
                // a kind of team's categories (projects, groups, departments), for the category filter
                ArrayList<com.ms.engage.model.FilterTeamCategory> list = type == 475 ? Cache.categoryProjectlistItems : type == 476 ? Cache.categoryGrouplistItems : Cache.categoryDepartmentlistItems;
                // 475 covers projects, 476 groups and 477 departments. Each kind has a list and a
                // by-id master, both rebuilt from this answer.
                HashMap<String, com.ms.engage.model.FilterTeamCategory> master = type == 475 ? Cache.masterProjectCategorylist : type == 476 ? Cache.masterGroupCategorylist : Cache.masterDepartmentCategorylist;
                list.clear();
                master.clear();
                for (Object item : data.get("categories") instanceof ArrayList ? (ArrayList<Object>) data.get("categories") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    com.ms.engage.model.FilterTeamCategory category = new com.ms.engage.model.FilterTeamCategory(Feed.str(map, "id"), Feed.str(map, "name"), Feed.str(map, "parent_id"));
                    list.add(category);
                    master.put(category.id, category);
                }
                break;
            }
            case 488:
            case 658:
                // Both the filter list and its by-id master are rebuilt from the answer's
                // categories.
                Cache.categoriesPostFilter.clear();
                Cache.masterCategoriesPostFilter.clear();
                for (Object item : data.get("categories") instanceof ArrayList ? (ArrayList<Object>) data.get("categories") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    com.ms.engage.model.FilterTeamCategory category = new com.ms.engage.model.FilterTeamCategory(Feed.str(map, "id"), Feed.str(map, "name"), Feed.str(map, "parent_id"));
                    Cache.categoriesPostFilter.add(category);
                    Cache.masterCategoriesPostFilter.put(category.id, category);
                }
                // the composer's category picker (658) lists them too
                Cache.postCategoryModelArraylist.clear();
                // The composer's picker list is rebuilt from the new filter list, each category
                // with an empty subcategory list.
                for (com.ms.engage.model.FilterTeamCategory category : Cache.categoriesPostFilter)
                    Cache.postCategoryModelArraylist.add(new com.ms.engage.ui.MediaCategoryModel(category.id, category.name, new ArrayList<>()));
                break;
            case 694:
                // the templates a post ("content_templates") or an alert ("alert_templates") starts from
                for (String key : new String[]{"content_templates", "alert_templates"}) {
                    // The key's prefix picks the list: "content_templates" fills the post
                    // templates and "alert_templates" the alert ones. Both lists are cleared
                    // first.
                    ArrayList<com.ms.engage.model.AlertPostTemplate> templates = key.startsWith("content") ? Cache.postTemplateList : Cache.alertPostTemplateList;
                    templates.clear();
                    for (Object item : data.get(key) instanceof ArrayList ? (ArrayList<Object>) data.get(key) : new ArrayList<>()) {
                        HashMap<String, Object> map = (HashMap<String, Object>) item;
                        templates.add(new com.ms.engage.model.AlertPostTemplate(Feed.str(map, "name"), Feed.str(map, "info"),
                                Feed.str(map, "icon_properties"), Feed.str(map, "image_url"), Feed.str(map, "description")));
                    }
                }
                break;
            case 562:
            case 564:
            case 565:
            case 649:
                // Gallery pages, filled by storeMediaItems, share one object per item through
                // mediaGalleryMasterList.
                storeMediaItems(transaction, data);
                break;
            case 393: // a wiki duplicated: its copy (the answer itself, as the reader reads it) is also first in my wikis
            case 537: {
                // a wiki written (created, saved or published): kept, and first in its team's list and, published, in all wikis
                Post wiki = wiki(type == 393 ? data : (HashMap<String, Object>) data.get("wiki"));
                Cache.masterPostList.put(wiki.id, wiki);
                // The wiki's team list is the Post kept in masterPostList under its
                // conversation_id, and it may be absent.
                Post team = Cache.masterPostList.get(String.valueOf(wiki.conversation_id));
                // The wiki goes first into its team's list, into all wikis unless it is a draft,
                // and into my wikis for a duplicate. A list that already contains it, by
                // Post.equals, is skipped.
                for (PostPageBaseModel list : new PostPageBaseModel[]{team, wiki.isDraft ? null : Cache.allWikis, type == 393 ? Cache.myWikis : null}) {
                    if (list != null && !list.posts.contains(wiki))
                        list.posts.add(0, wiki);
                }
                // the lists that held it show it as written (its new name and text)
                for (PostPageBaseModel list : new PostPageBaseModel[]{team, Cache.allWikis, Cache.myWikis, Cache.pinnedWikis, Cache.recentWikis, Cache.draftWikis}) {
                    // Every listed wiki list still holding an equal model gets the new object in
                    // the same position, so it shows the written name and text.
                    if (list != null && list.posts.contains(wiki))
                        list.posts.set(list.posts.indexOf(wiki), wiki);
                }
                // data["posts"] holds just this wiki, in a mutable list, for the screen.
                data.put("posts", new ArrayList<>(List.of(wiki)));
                break;
            }
            case 390: {
                // what the user may do with a wiki ("permissions"), on its model
                HashMap<String, Object> permissions = (HashMap<String, Object>) data.get("permissions");
                // Every model of the wiki gets the same permissions: the master entry and each
                // copy inside a list.
                for (Post wiki : wikis(String.valueOf(transaction.extraInfo))) {
                    wiki.isExploredPermission = true;
                    wiki.canEdit = Feed.isYes(Feed.str(permissions, "can_edit"));
                    wiki.canRename = Feed.isYes(Feed.str(permissions, "can_rename"));
                    wiki.canMove = Feed.isYes(Feed.str(permissions, "can_move"));
                    wiki.canDelete = Feed.isYes(Feed.str(permissions, "can_delete"));
                }
                break;
            }
            case 392: {
                // a wiki moved: first in its team's list, when that list is kept
                Post wiki = wiki((HashMap<String, Object>) data.get("wiki"));
                // A moved wiki goes to the top of its new team's list, if that list is cached and
                // does not hold it. The cached model is preferred over the fresh parse.
                Post team = Cache.masterPostList.get(String.valueOf(wiki.conversation_id));
                if (team != null && !team.posts.contains(wiki))
                    team.posts.add(0, Cache.masterPostList.getOrDefault(wiki.id, wiki));
                break;
            }
            // The new title comes from the answer's wiki map. It is set as both name and shortName
            // on every model with extraInfo's id.
            case 386:
                // a wiki renamed: its new title in every list
                for (Post wiki : wikis(String.valueOf(transaction.extraInfo)))
                    wiki.name = wiki.shortName = Feed.str((HashMap<String, Object>) data.get("wiki"), "title");
                break;
            case 387:
            case 569: {
                // a wiki deleted or a draft discarded: out of every list
                String id = Feed.str((HashMap<String, Object>) data.get("wiki"), "id");
                // The id is removed from the posts of every Post in masterPostList. The values are
                // walked over a copy, so the map itself can change afterwards.
                for (Post list : new ArrayList<>(Cache.masterPostList.values())) {
                    if (list != null)
                        list.posts.removeIf(wiki -> wiki != null && id.equals(wiki.id));
                }
                // The wiki's own master entry goes last, after it has left every list.
                Cache.masterPostList.remove(id);
                break;
            }
            case 650: {
                // the gallery's filters ("filters": id, name, options with their own options), the team's or everyone's
                ArrayList<com.ms.engage.ui.FilterCategoryModel> list = ((HashMap<String, Object>) transaction.extraInfo).get("projectId") != null
                        ? Cache.teamFilterCategoryModelArrayList : Cache.filterCategoryModelArrayList;
                // A "projectId" in the request map picks the team's filter list; without one, the
                // company's list is used. The chosen list is replaced whole.
                list.clear();
                for (Object item : data.get("filters") instanceof ArrayList ? (ArrayList<Object>) data.get("filters") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    // Options nest to any depth through mediaOptions.
                    list.add(new com.ms.engage.ui.FilterCategoryModel(Feed.str(map, "id"), Feed.str(map, "name"), mediaOptions(map.get("options"))));
                }
                break;
            }
            // managing files and folders
            case 372: { // a new folder: listed in its parent; its id for the screen that made it
                // The new folder is cached as a folder (true).
                AdvancedDocument folder = DocsCache.cacheDocument((HashMap<String, Object>) data.get("folder"), true);
                // The folder is listed at the top of the parent folder whose id is
                // requestParam[1], if that folder is cached.
                moveDocument(folder, transaction.requestParam[1]);
                // Its id is handed back to the screen that created it through extraInfo.
                transaction.extraInfo = folder.id;
                break;
            }
            case 371:
            case 376: // a renamed file or folder
                // 371 re-caches a renamed file from "file", and 376 a folder from "folder".
                DocsCache.cacheDocument((HashMap<String, Object>) data.get(type == 371 ? "file" : "folder"), type == 376);
                break;
            case 368: // a deleted one
                // The document is removed from the master list by requestParam[0], then leaves its
                // parent's lists. A null target adds it nowhere.
                moveDocument(DocsCache.masterDocsList.remove(transaction.requestParam[0]), null);
                break;
            case 369:
            case 373: // moved ones
                // Each id in extraInfo's "ids" moves into the folder of requestParam[1]; an id
                // that is not cached is skipped by moveDocument.
                for (Object id : (ArrayList<Object>) ((HashMap<String, Object>) transaction.extraInfo).get("ids"))
                    moveDocument(DocsCache.masterDocsList.get(String.valueOf(id)), transaction.requestParam[1]);
                break;
            case 377: { // a file's access history: who did what, when
                // The access history is appended to tempAccessModelHistory, not replaced, so the
                // screen clears it before a new file.
                int count = 0;
                for (Object item : data.get("access_history") instanceof ArrayList ? (ArrayList<Object>) data.get("access_history") : new ArrayList<>()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    Cache.tempAccessModelHistory.add(new AccessModel(Feed.str(map, "access_type"), Feed.str(map, "access_time"), Feed.str(map, "access_str")));
                    count++;
                }
                // serverListSize is this page's entry count; for example, 3 entries give 3.
                data.put("serverListSize", count);
                break;
            }
            case 381: // the user's role on a document, with his pin and like
                // The whole data map is the document here, and is_folder "Y" caches it as a
                // folder.
                if (data.get("id") != null)
                    DocsCache.cacheDocument(data, "Y".equals(data.get("is_folder")));
                break;
            // Types with no branch keep their answer as gotResponse normalized it, and the
            // listener is still told.
            default:
                break;
        }
    }

    /** The models of the wiki (its own and the copies in the lists that hold it). */
    private static ArrayList<Post> wikis(String id) {
        // Collects every Post with the id: the master entry itself and each copy in any Post's
        // posts list, so one change reaches them all. The values are walked over a copy, and null
        // entries are skipped.
        ArrayList<Post> found = new ArrayList<>();
        for (Post list : new ArrayList<>(Cache.masterPostList.values())) {
            if (list != null && id.equals(list.id))
                found.add(list);
            for (Post wiki : list != null ? list.posts : new ArrayList<Post>()) {
                if (wiki != null && id.equals(wiki.id))
                    found.add(wiki);
            }
        }
        return found;
    }

    // ---- media gallery -----------------------------------------------------------------------

    /** A page of the gallery ("media") into its list: 562 everyone's, 564 a team's, 565 a link's, 649 a search's. */
    @SuppressWarnings("unchecked")
    private static void storeMediaItems(MTransaction transaction, HashMap<String, Object> data) {
        int type = transaction.requestType;
        // The target list by type: 562 everyone's, 564 a team's, 565 a link's, and any other type
        // (649) the search list.
        ArrayList<com.ms.engage.model.MediaGalleryItem> list = type == 562 ? Cache.mainMediaGalleryItems
                : type == 564 ? Cache.projectMediaGalleryItems : type == 565 ? Cache.tempMediaGalleryItems : Cache.searchMediaGalleryItems;
        // The search list is cleared on every answer, the others only on their first page.
        if (type == 649 || isFirstPage(transaction.url))
            list.clear();
        for (Object entry : data.get("media") instanceof ArrayList ? (ArrayList<Object>) data.get("media") : new ArrayList<>()) {
            HashMap<String, Object> map = (HashMap<String, Object>) entry;
            com.ms.engage.model.MediaGalleryItem item = new com.ms.engage.model.MediaGalleryItem(Feed.str(map, "id"));
            item.name = String.valueOf(map.getOrDefault("name", ""));
            item.type = String.valueOf(map.getOrDefault("type", ""));
            item.contentType = String.valueOf(map.getOrDefault("content_type", ""));
            // updated_at defaults to "0" and the other texts to "" when their key is absent.
            item.updatedAt = String.valueOf(map.getOrDefault("updated_at", "0"));
            item.creatorID = Feed.str(map, "creator_id");
            item.feedID = Feed.str(map, "feed_id");
            item.mlink = String.valueOf(map.getOrDefault("mlink", ""));
            item.downloadUrl = String.valueOf(map.getOrDefault("download_url", ""));
            item.previewUrl = String.valueOf(map.getOrDefault("preview_url", ""));
            item.isPinned = Feed.isYes(Feed.str(map, "is_pinned"));
            // The master list keeps one model per id. An existing model takes over the new fields
            // through merge and is the one listed, so every gallery list shares objects.
            com.ms.engage.model.MediaGalleryItem known = Cache.mediaGalleryMasterList.get(item.id);
            if (known != null)
                known.merge(item);
            else
                Cache.mediaGalleryMasterList.put(item.id, item);
            list.add(known != null ? known : item);
        }
    }

    /** A filter's options, each with its own (none: an empty list). */
    @SuppressWarnings("unchecked")
    private static ArrayList<com.ms.engage.ui.MediaCategoryModel> mediaOptions(Object options) {
        // Recurses into each option's own "options". A missing or non-array value ends the
        // recursion with an empty list.
        ArrayList<com.ms.engage.ui.MediaCategoryModel> list = new ArrayList<>();
        for (Object item : options instanceof ArrayList ? (ArrayList<Object>) options : new ArrayList<>()) {
            HashMap<String, Object> map = (HashMap<String, Object>) item;
            list.add(new com.ms.engage.ui.MediaCategoryModel(Feed.str(map, "id"), Feed.str(map, "name"), mediaOptions(map.get("options"))));
        }
        return list;
    }

    /** A document out of its folder's list and, unless folderId is null, into the list of that folder. */
    private static void moveDocument(AdvancedDocument doc, String folderId) {
        // A null document ends the move, which is what happens for an id that is not cached.
        if (doc == null)
            return;
        // The document leaves both the folders and the files list of its current parent, since its
        // kind is not checked for the removal.
        AdvancedDocument from = doc.parentDocID == null ? null : DocsCache.masterDocsList.get(doc.parentDocID);
        if (from instanceof MFolder) {
            ((MFolder) from).folders.remove(doc);
            ((MFolder) from).files.remove(doc);
        }
        // The target folder is looked up by id, and a null folderId means no target.
        AdvancedDocument to = folderId == null ? null : DocsCache.masterDocsList.get(folderId);
        // When the target is absent or not a folder, the document stays out of every list and
        // keeps its old parentDocID. The delete branch relies on this by passing null.
        if (!(to instanceof MFolder))
            return;
        // The new parent is set first, then the document goes to the top of the folders or files
        // list according to its own kind.
        doc.parentDocID = to.id;
        if (doc instanceof MFolder)
            ((MFolder) to).folders.add(0, (MFolder) doc);
        else
            ((MFolder) to).files.add(0, (MFile) doc);
    }

    // ---- posts -------------------------------------------------------------------------------

    /** A page of a post tab ("feeds", posts as feeds) into its list; the tab's parse flag is set. */
    @SuppressWarnings("unchecked")
    private void storePostFeeds(MTransaction transaction, HashMap<String, Object> data) {
        int type = transaction.requestType;
        // Type picks the list: 324 company news, up to 487 all, up to 490 pinned, up to 492
        // announcements, up to 494 must-read, else archived (653, 654). For example, 491 gives
        // postAnnouncement.
        ArrayList<Feed> list = type == 324 ? FeedsCache.companyNewsFeedsList : type <= 487 ? FeedsCache.postAll : type <= 490 ? FeedsCache.postPinned
                : type <= 492 ? FeedsCache.postAnnouncement : type <= 494 ? FeedsCache.postMustRead : FeedsCache.postArchivedList;
        // A first page, recognised from the URL, replaces the tab's list.
        if (isFirstPage(transaction.url))
            list.clear();
        ArrayList<Feed> feeds = new ArrayList<>();
        for (Object item : data.get("feeds") instanceof ArrayList ? (ArrayList<Object>) data.get("feeds") : new ArrayList<>()) {
            // Each feed is merged into any cached feed with the same id, so the list and the
            // master share one object. A nested "post" map is also cached as a Post.
            Feed feed = cacheOf(new Feed((HashMap<String, Object>) item));
            FeedsCache.getInstance().addFeedToMaster(feed);
            if (((HashMap<String, Object>) item).get("post") instanceof HashMap)
                cachePost((HashMap<String, Object>) ((HashMap<String, Object>) item).get("post"));
            // contains keeps a feed from being listed twice when pages overlap, but FEED_LIST
            // still gets every feed of the page.
            if (!list.contains(feed))
                list.add(feed);
            feeds.add(feed);
        }
        data.put("FEED_LIST", feeds);
        // These flags mark that a tab has been parsed. 486, 487, 491, 492 and 324 set none.
        if (type == 489 || type == 490)
            FeedsCache.isPinnedPostParse = true;
        else if (type == 493 || type == 494)
            FeedsCache.isMustReadPostParse = true;
        else if (type == 653 || type == 654)
            FeedsCache.isArchivedPostParse = true;
    }

    /** A post (id, title, description, its feed's counts and its state) into Cache.masterPostList; the cached one takes over what it says. */
    static Post cachePost(HashMap<String, Object> map) {
        // Builds a post of type 2 from the map, then sets on it the state flags through
        // Feed.isYes, the counts through Feed.toInt, and texts with "" for absent keys.
        Post post = new Post(map, 2);
        post.isPinned = Feed.isYes(Feed.str(map, "is_pinned"));
        post.isArchived = Feed.isYes(Feed.str(map, "is_archived"));
        post.isDraft = Feed.isYes(Feed.str(map, "is_draft"));
        post.isScheduled = Feed.isYes(Feed.str(map, "is_scheduled"));
        post.isAlertPost = Feed.isYes(Feed.str(map, "is_alert_post"));
        // canDelete follows canEdit as the Post constructor set it.
        post.canDelete = post.canEdit;
        post.ackCount = Feed.toInt(Feed.str(map, "ack_count"));
        // Categories, team name, voice URL and the acknowledgement title and text each fall back
        // to "" when absent or null.
        post.postCategories = map.get("post_categories") == null ? "" : Feed.str(map, "post_categories");
        post.teamName = map.get("conversation_name") == null ? "" : Feed.str(map, "conversation_name");
        post.voiceUrl = map.get("post_voice_url") == null ? "" : Feed.str(map, "post_voice_url");
        // Voice counts as enabled exactly when a non-empty voice URL was given.
        post.isVoiceEnabled = !post.voiceUrl.isEmpty();
        post.createdFromMobile = "M".equals(Feed.str(map, "created_from")); // the app edits only what it wrote
        post.ackTitle = map.get("ack_title") == null ? "" : Feed.str(map, "ack_title");
        post.ackMessage = map.get("ack_description") == null ? "" : Feed.str(map, "ack_description");
        post.hashtagModelArrayList = new ArrayList<>(); // the stand-in tags no posts
        // The first model seen for an id is stored and returned. Later ones are merged into the
        // cached post, and merge's result is what callers get.
        Post cached = Cache.masterPostList.get(post.id);
        if (cached == null) {
            Cache.masterPostList.put(post.id, post);
            return post;
        }
        return cached.merge(post);
    }

    /** The pages answered become the subpages of the page asked for: the root, the team's (tempRootCompanyInfo) or the page of the URL. */
    @SuppressWarnings("unchecked")
    private void storeCompanyPages(MTransaction transaction, HashMap<String, Object> data) {
        // extraInfo must be a map. Its "parent" is the page asked for unless one of the cases
        // below overrides it.
        HashMap<String, Object> extra = (HashMap<String, Object>) transaction.extraInfo;
        CompanyInfoModel parent = (CompanyInfoModel) extra.get("parent");
        // 328 fills the team root, tempRootCompanyInfo. A subpage request takes the id from the
        // URL path after "site_pages/" up to a dot or query; for example,
        // ".../site_pages/42.json?x=1" gives "42".
        if (transaction.requestType == 328)
            parent = Cache.tempRootCompanyInfo;
        else if (Boolean.TRUE.equals(extra.get("isSubPageRequest")))
            parent = Cache.masterCompanyInfo.get(transaction.url.replaceAll(".*site_pages/([^.?]*).*", "$1"));
        // With no parent found, the answer's pages are neither listed nor added to
        // masterCompanyInfo.
        if (parent == null)
            return;
        // The parent's subpages are replaced whole by this answer's.
        parent.subpages.clear();
        parent.subpages.addAll(companyPages(data.get("site_pages"), parent));
    }

    /**
     * Parses site pages into CompanyInfoModel objects, each linked to parent and registered in
     * masterCompanyInfo by id, where it replaces an earlier one. Null or a non-list value gives an
     * empty list.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<CompanyInfoModel> companyPages(Object list, CompanyInfoModel parent) {
        ArrayList<CompanyInfoModel> pages = new ArrayList<>();
        for (Object item : list instanceof ArrayList ? (ArrayList<Object>) list : new ArrayList<>()) {
            HashMap<String, Object> p = (HashMap<String, Object>) item;
            // The two false arguments are fixed, and the flags for subpages and news pages come
            // through Feed.isYes.
            CompanyInfoModel page = new CompanyInfoModel(Feed.str(p, "id"), Feed.str(p, "name"), Feed.str(p, "position"), false, false,
                    Feed.isYes(Feed.str(p, "has_subpage")), Feed.isYes(Feed.str(p, "is_news_page")), Feed.str(p, "mobile_url"), Feed.str(p, "short_name"));
            page.subPageCount = Feed.str(p, "sub_page_count");
            page.convName = Feed.str(p, "conversation_name");
            page.parent = parent;
            Cache.masterCompanyInfo.put(page.id, page);
            pages.add(page);
        }
        return pages;
    }

    /** A page of posts ("posts"): drafts, scheduled posts or search results. */
    @SuppressWarnings("unchecked")
    private void storePosts(MTransaction transaction, HashMap<String, Object> data) {
        int type = transaction.requestType;
        // 296 fills search results, 540 and 541 drafts, and 545 and 546 scheduled posts.
        ArrayList<Post> list = type == 296 ? Cache.searchPosts : type <= 541 ? Cache.draftPost : Cache.schedulePost;
        // The first page, recognised from the URL, replaces the list.
        if (isFirstPage(transaction.url))
            list.clear();
        ArrayList<Post> posts = new ArrayList<>();
        for (Object item : data.get("posts") instanceof ArrayList ? (ArrayList<Object>) data.get("posts") : new ArrayList<>()) {
            Post post = cachePost((HashMap<String, Object>) item);
            list.add(post);
            posts.add(post);
        }
        data.put("posts", posts);
        // Only the draft and scheduled types set a parse flag; the search sets none.
        if (type == 540 || type == 541)
            Cache.isDraftPostParse = true;
        else if (type == 545 || type == 546)
            Cache.isSchedulePostParse = true;
    }

    // ---- notifications -----------------------------------------------------------------------

    /**
     * A page of the user's notifications ("notifications") into the list (Cache.allNotificationsList,
     * whose first page starts with the special dates, or notificationsList), "unread_count" into
     * Cache.allUnreadNotifyCount; extraInfo becomes the page's "listCount" (and the all list's
     * "specialCount").
     */
    @SuppressWarnings("unchecked")
    private void storeNotifications(MTransaction transaction, ArrayList<EngageNotification> list, HashMap<String, Object> data) {
        // On the first page, the all list restarts with the special dates already held, so they
        // stay on top. For example, 2 special dates and a page of 20 give 22 rows.
        if (isFirstPage(transaction.url)) {
            list.clear();
            if (list == Cache.allNotificationsList)
                list.addAll(Cache.specialNotificationsList);
        }
        // count is only this page's notifications, not the list's length.
        int count = 0;
        for (Object item : data.get("notifications") instanceof ArrayList ? (ArrayList<Object>) data.get("notifications") : new ArrayList<>()) {
            list.add(parseNotification((HashMap<String, Object>) item));
            count++;
        }
        // Every page overwrites the unread count with the answer's.
        Cache.allUnreadNotifyCount = Feed.toInt(Feed.str(data, "unread_count"));
        // extraInfo becomes the page summary. specialCount tells the screen how many leading rows
        // of the all list are special dates.
        HashMap<String, Object> page = new HashMap<>();
        page.put("listCount", count);
        if (list == Cache.allNotificationsList)
            page.put("specialCount", Cache.specialNotificationsList.size());
        transaction.extraInfo = page;
    }

    /**
     * A notification: id, is_read, from, from_user_name, from_user_photo, message, created_at;
     * a join request's type, conversation_id, user_queue_id and action_text (what its answer did);
     * is_announcement, is_must_read.
     */
    private static EngageNotification parseNotification(HashMap<String, Object> map) {
        // A notification is built fresh each time; there is no master map for notifications.
        EngageNotification notification = new EngageNotification();
        notification.id = Feed.str(map, "id");
        notification.isRead = Feed.isYes(Feed.str(map, "is_read"));
        notification.senderID = Feed.str(map, "from");
        notification.userName = Feed.str(map, "from_user_name");
        notification.senderImageURL = Feed.str(map, "from_user_photo");
        notification.text = Feed.str(map, "message");
        notification.updatedAt = Feed.str(map, "created_at");
        // action_text defaults to "" when absent or null.
        notification.actionText = map.get("action_text") == null ? "" : Feed.str(map, "action_text");
        notification.uniueUserID = Feed.str(map, "user_queue_id");
        notification.isAnnouncement = Feed.isYes(Feed.str(map, "is_announcement"));
        notification.isMustRead = Feed.isYes(Feed.str(map, "is_must_read"));
        // Every raw key is also copied into extra, so a screen can read fields that are not parsed
        // here.
        notification.extra.putAll(map);
        return notification;
    }

    // ---- docs --------------------------------------------------------------------------------

    /** A folder's listing ("folders" and "files"): the children of the folder the request names (extraInfo). */
    @SuppressWarnings("unchecked")
    private void storeFolder(MTransaction transaction, HashMap<String, Object> data) {
        // The folder is found by extraInfo's id in the document cache. An id that is not a cached
        // folder drops the page.
        AdvancedDocument cached = DocsCache.masterDocsList.get(String.valueOf(transaction.extraInfo));
        if (!(cached instanceof MFolder))
            return;
        MFolder folder = (MFolder) cached;
        // On the first page, the folder's children are dropped except files whose id starts with
        // "-".
        if (isFirstPage(transaction.url)) {
            folder.folders.clear();
            folder.files.removeIf(file -> !file.id.startsWith("-")); // files being uploaded (a temporary id) stay
        }
        int count = 0;
        // Folders are read before files. Each is cached through cacheDocument with the matching
        // kind and given this folder as its parent, and contains keeps items already listed out.
        for (String key : new String[]{"folders", "files"}) {
            for (Object item : data.get(key) instanceof ArrayList ? (ArrayList<Object>) data.get(key) : new ArrayList<>()) {
                AdvancedDocument doc = DocsCache.cacheDocument((HashMap<String, Object>) item, key.equals("folders"));
                // parentDocID is set even for an item already listed, so moveDocument later finds
                // the right folder.
                doc.parentDocID = folder.id;
                if (doc instanceof MFolder && !folder.folders.contains(doc))
                    folder.folders.add((MFolder) doc);
                else if (doc instanceof MFile && !folder.files.contains(doc))
                    folder.files.add((MFile) doc);
                count++;
            }
        }
        // ServerFileSize counts this page's folders plus files; for example, 2 folders and 5 files
        // give 7.
        data.put("ServerFileSize", count);
        if (folder.id.equals("0")) { // the top folders the user may add to, as the folder choosers list them
            folder.uploadFolders.clear();
            for (MFolder top : folder.folders) {
                // Only root folders whose docRole allows creating a folder are offered. The list
                // is rebuilt on every page of the root.
                if (Utility.canCreateFolder(top.docRole))
                    folder.uploadFolders.add(top);
            }
        }
    }

    // ---- feeds -------------------------------------------------------------------------------

    /** Feeds of a list answer ("feeds", or one "feed"; a legacy answer's FEED_LIST is kept). */
    @SuppressWarnings("unchecked")
    private void storeFeeds(int type, String url, HashMap<String, Object> data) {
        // Items come from the first shape present: a "feeds" array, one "feed" map, or an already
        // built FEED_LIST. Items may therefore be maps or Feed objects.
        ArrayList<Object> items = new ArrayList<>();
        if (data.get("feeds") instanceof ArrayList)
            items.addAll((ArrayList<Object>) data.get("feeds"));
        else if (data.get("feed") instanceof HashMap)
            items.add(data.get("feed"));
        else if (data.get("FEED_LIST") instanceof ArrayList)
            items.addAll((ArrayList<Object>) data.get("FEED_LIST"));
        // A first page, recognised from the URL, clears every list the type fills before the page
        // is added.
        boolean firstPage = isFirstPage(url);
        FeedsCache cache = FeedsCache.getInstance();
        // For example, 2 and 46 clear the primary, secondary and my-feeds lists together, while
        // 304 and 309 clear only the primary list.
        if (firstPage) {
            if (type == 2 || type == 46) {
                FeedsCache.primaryFeedsList.clear();
                FeedsCache.secondaryFeedsList.clear();
                FeedsCache.myFeedsList.clear();
            } else if (type == 61 || type == 62) {
                FeedsCache.unreadPrimaryFeedsList.clear();
                FeedsCache.unreadSecondaryFeedsList.clear();
                FeedsCache.myUnreadFeedsList.clear();
            } else if (type == 41 || type == 49) {
                FeedsCache.directMessagesList.clear();
            } else if (type == 174 || type == 20) {
                FeedsCache.colleaguesFeedsList.clear();
            } else if (type >= 699 && type <= 701) {
                FeedsCache.recommendedFeedsList.clear();
            } else if (type == 304 || type == 309) {
                FeedsCache.primaryFeedsList.clear();
            } else if (type == 306 || type == 311) {
                FeedsCache.secondaryFeedsList.clear();
            } else if (type == 305 || type == 310) {
                FeedsCache.unreadPrimaryFeedsList.clear();
            } else if (type == 307 || type == 312) {
                FeedsCache.unreadSecondaryFeedsList.clear();
            } else if (type == 45 || type == 48) {
                FeedsCache.myMentionedFeedsList.clear();
            } else if (type == 308 || type == 313) {
                FeedsCache.unreadmyMentionedFeedsList.clear();
            }
        }
        ArrayList<Feed> feeds = new ArrayList<>();
        for (Object item : items) {
            // Maps are built by buildFeed into a DirectMessage, AppMessage or Feed. An item that
            // is neither map nor Feed, or a feed without an id, is skipped.
            Feed feed = item instanceof Feed ? (Feed) item : item instanceof HashMap ? buildFeed(type, (HashMap<String, Object>) item) : null;
            if (feed == null || feed.id == null)
                continue;
            // end is Integer.MAX_VALUE on every pass and is given to the FeedsCache add methods as
            // their second argument.
            int end = Integer.MAX_VALUE;
            switch (type) {
                case 2:
                case 46:
                case 304: case 306: case 309: case 311:
                    cache.addFeed(feed, end);
                    break;
                case 61:
                case 62:
                case 305: case 307: case 310: case 312:
                    cache.addwhatsNewFeed(feed, end);
                    break;
                case 41:
                case 49:
                case 301:
                case 302:
                    // buildFeed makes a DirectMessage for 41, 49, 301 and 302, so the cast holds
                    // for feeds built from maps here.
                    cache.addDirectMessage((DirectMessage) feed, end);
                    break;
                case 43:
                    cache.addWatchedFeed(feed, end);
                    break;
                case 20:
                case 58:
                case 174:
                    // The last flag is true when the feed's toUserId equals Engage.felixId.
                    cache.addColleaguesFeed(feed, end, Engage.felixId != null && Engage.felixId.equals(feed.toUserId));
                    break;
                case 699:
                case 700:
                case 701:
                    // Recommended feeds are merged into the master, and the cached object is the
                    // one listed.
                    cache.addFeedToMaster(cacheOf(feed));
                    if (!FeedsCache.recommendedFeedsList.contains(feed))
                        FeedsCache.recommendedFeedsList.add(cache.getFeed(feed.id));
                    break;
                // Mentions use the cached object, so both mention lists and the master share one
                // feed.
                case 45: case 48: case 308: case 313: {
                    // mentions of the user (45 and 48 all, 308 and 313 the unread ones)
                    Feed cached = cacheOf(feed);
                    cache.addFeedToMaster(cached);
                    ArrayList<Feed> mentions = type == 45 || type == 48 ? FeedsCache.myMentionedFeedsList : FeedsCache.unreadmyMentionedFeedsList;
                    if (!mentions.contains(cached))
                        mentions.add(cached);
                    break;
                }
                // Types without a case, such as the team wall pages 56 and 400 to 402, go to the
                // master and into Project.masterTeamFeedsList by id.
                default:
                    cache.addFeedToMaster(cacheOf(feed));
                    Project.masterTeamFeedsList.put(feed.id, cache.getFeed(feed.id));
                    break;
            }
            // Every feed is fetched back from FeedsCache by id, so FEED_LIST holds the same
            // objects as the lists.
            feeds.add(cache.getFeed(feed.id));
        }
        // Per-type flags record that an answer arrived for that tab.
        if (type == 304 || type == 309)
            Cache.refreshFeedsRequestNotSent = true;
        else if (type == 305 || type == 310)
            Cache.refreshUnreadFeedsRequestNotSent = true;
        else if (type == 306 || type == 311)
            Cache.secondaryFeedRequestResponse = true;
        else if (type == 307 || type == 312)
            Cache.unreadSecondaryFeedRequestResponse = true;
        if (type == 45 || type == 48)
            Cache.mentionFeedRequestResponse = true;
        else if (type == 308 || type == 313)
            Cache.unreadMentionFeedRequestResponse = true;
        // FEED_LIST replaces any list the answer itself had under that key.
        data.put("FEED_LIST", feeds);
        if (type == 61 || type == 62)
            Cache.whatsnewFeedRequestResponse = true;
        if (type == 41 || type == 49)
            FeedsCache.directMessagesParsed = true;
    }

    /** A page of questions (73, 74 all; 75, 76 answered; 79, 80 unanswered; 81, 82 pinned) into its list. */
    @SuppressWarnings("unchecked")
    private static void storeQuestions(int type, HashMap<String, Object> data) {
        // By range: 73 and 74 all, 75 and 76 answered, 79 and 80 unanswered, 81 and 82 pinned.
        ArrayList<Feed> list = type <= 74 ? FeedsCache.allQuestions : type <= 76 ? FeedsCache.answeredQuestions
                : type <= 80 ? FeedsCache.unansweredQuestions : FeedsCache.pinnedQuestions;
        // The odd types (73, 75, 79 and 81) are treated as first pages and clear the list.
        if (type % 2 == 1)
            list.clear();
        ArrayList<Feed> feeds = new ArrayList<>();
        for (Object item : data.get("feeds") instanceof ArrayList ? (ArrayList<Object>) data.get("feeds") : new ArrayList<>()) {
            // Each question is merged into the cached feed, so the lists and the master share one
            // object.
            Feed feed = cacheOf(new Feed((HashMap<String, Object>) item));
            FeedsCache.getInstance().addFeedToMaster(feed);
            if (!list.contains(feed))
                list.add(feed);
            feeds.add(feed);
        }
        data.put("FEED_LIST", feeds);
    }

    /**
     * Who reacted to a post or comment (122) or a chat message (687), liked a file (348) or voted on
     * an idea (359): each reaction's list ("liked_list", "haha_list", ...) or vote's ("yes_votes",
     * "no_votes") of users into Cache.allLikeList, and every one of them into Cache.likeList.
     */
    @SuppressWarnings("unchecked")
    private static void storeReactions(HashMap<String, Object> data) {
        // likeList is rebuilt from all reaction lists together without duplicates. allLikeList is
        // updated per key and keeps keys this answer lacks.
        Cache.likeList.clear();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // A key is taken when it ends in _list or _votes and holds an array. For example,
            // "haha_list" and "yes_votes" are taken, but "total" is not.
            if (!entry.getKey().endsWith("_list") && !entry.getKey().endsWith("_votes") || !(entry.getValue() instanceof ArrayList))
                continue;
            ArrayList<EngageUser> users = new ArrayList<>();
            for (Object item : (ArrayList<Object>) entry.getValue()) {
                EngageUser user = MAColleaguesCache.cacheColleague((HashMap<String, Object>) item);
                users.add(user);
                if (!Cache.likeList.contains(user))
                    Cache.likeList.add(user);
            }
            // The raw array in data is replaced by the EngageUser list. HashMap allows setValue
            // during iteration.
            entry.setValue(users);
            // Each reaction key keeps the same list object in data and in allLikeList.
            Cache.allLikeList.put(entry.getKey(), users);
        }
    }

    /**
     * The user's feed settings ("feed": the tabs' switches, order and names, single or two tabs, the
     * team filter, comment order, which feeds the unread tab holds, the feed mode) into the
     * configuration; the answer gets isServerMadeDirty and serverChangeList, what differed from the app's.
     */
    @SuppressWarnings("unchecked")
    private void storeFeedSettings(HashMap<String, Object> response, HashMap<String, Object> data) {
        // Without a "feed" map nothing changes, and the answer gets no dirty flags.
        if (!(data.get("feed") instanceof HashMap))
            return;
        HashMap<String, Object> feed = (HashMap<String, Object>) data.get("feed");
        ArrayList<String> changes = new ArrayList<>();
        String order = Feed.str(feed, "feeds_tab_order");
        // A tab order is taken only when it is non-empty and different. It is then also saved in
        // PULSE_PREF as feed_tab_order.
        if (order != null && !order.isEmpty() && !order.equals(ConfigurationCache.feedTabOrder)) {
            changes.add("tabOrderChange");
            ConfigurationCache.feedTabOrder = order;
            context().getSharedPreferences(Constants.PULSE_PREF, 0).edit().putString("feed_tab_order", order).apply();
        }
        // A switch compares the answer with the app's value and flips it only when they differ,
        // recording the change's name for the screens.
        if (feed.get("enable_news_feed_filter") != null && Feed.isYes(Feed.str(feed, "enable_news_feed_filter")) != Engage.isFeedTeamFilterEnable) {
            changes.add("teamFilterChange");
            Engage.isFeedTeamFilterEnable = !Engage.isFeedTeamFilterEnable;
        }
        // comments_order is taken and recorded as a change only when present and different from
        // Engage.commentsOrder.
        if (feed.get("comments_order") != null && !Feed.str(feed, "comments_order").equals(Engage.commentsOrder)) {
            changes.add("comments_order");
            Engage.commentsOrder = Feed.str(feed, "comments_order");
        }
        if (feed.get("unread_feed_appearence") != null && !Feed.str(feed, "unread_feed_appearence").equals(ConfigurationCache.unreadFeedAppear)) {
            changes.add("UnreadFeedAppreance");
            ConfigurationCache.unreadFeedAppear = Feed.str(feed, "unread_feed_appearence");
        }
        // tab_type "MY_FEEDS" means a single tab, and any other value means two.
        if (feed.get("tab_type") != null && "MY_FEEDS".equals(Feed.str(feed, "tab_type")) != ConfigurationCache.isSingleTab) {
            changes.add("SingleTab");
            ConfigurationCache.isSingleTab = !ConfigurationCache.isSingleTab;
        }
        // Labels are taken whenever present and do not count as a change.
        if (feed.get("my_feeds_label") != null)
            ConfigurationCache.myFeedTabName = Feed.str(feed, "my_feeds_label");
        if (feed.get("primary_news_feed_label") != null)
            ConfigurationCache.primaryTabName = Feed.str(feed, "primary_news_feed_label");
        if (feed.get("secondary_news_feed_label") != null)
            ConfigurationCache.secondaryTabName = Feed.str(feed, "secondary_news_feed_label");
        // Each tab's switch is set from feed_tab_config, and a key missing there is read through
        // Feed.isYes.
        if (feed.get("feed_tab_config") instanceof HashMap) {
            HashMap<String, Object> tabs = (HashMap<String, Object>) feed.get("feed_tab_config");
            ConfigurationCache.myFeedsFilterEnabled = Feed.isYes(Feed.str(tabs, "my_feeds"));
            ConfigurationCache.primaryOnlyFilterEnabled = Feed.isYes(Feed.str(tabs, "primary"));
            ConfigurationCache.secondaryOnlyFilterEnabled = Feed.isYes(Feed.str(tabs, "secondary"));
            ConfigurationCache.unreadOnlyFilterEnabled = Feed.isYes(Feed.str(tabs, "unread"));
            ConfigurationCache.mentionsOnlyFilterEnabled = Feed.isYes(Feed.str(tabs, "mentions"));
            ConfigurationCache.pinnedOnlyFilterEnabled = Feed.isYes(Feed.str(tabs, "pinned"));
            ConfigurationCache.activitiesOnlyFilterEnabled = Feed.isYes(Feed.str(tabs, "activities"));
        }
        // news_feed_mode "Recommended", in any letter case, selects the recommended view, and any
        // other present value turns it off.
        if (feed.get("news_feed_mode") != null)
            ConfigurationCache.isFeedRecommendedView = "Recommended".equalsIgnoreCase(Feed.str(feed, "news_feed_mode"));
        if (feed.get("auto_read_on_scroll") != null)
            ConfigurationCache.isFeedMarkAsReadInScroll = Feed.isYes(Feed.str(feed, "auto_read_on_scroll"));
        // isServerMadeDirty is true when at least one compared setting changed. For example, a new
        // comments order alone gives true with ["comments_order"].
        response.put("isServerMadeDirty", !changes.isEmpty());
        response.put("serverChangeList", changes);
    }

    /** A team wall's page (56 or 400 primary, 401 secondary, 402 mentions, 498 pinned, 590 my feeds, 591 unread; requestParam[4] the team's id) into the team's list. */
    @SuppressWarnings("unchecked")
    private static void storeTeamFeeds(MTransaction transaction, HashMap<String, Object> data) {
        int type = transaction.requestType;
        // Only the team wall types look up the team, by requestParam[4]; other types return here.
        Project team = type == 56 || (type >= 400 && type <= 402) || type == 498 || type == 590 || type == 591 ? MATeamsCache.getProject(transaction.requestParam[4]) : null;
        if (team == null)
            return;
        // The list by type: 401 secondary, 402 mentions, 498 pinned, 590 my feeds, 591 unread, and
        // otherwise (56 and 400) primary.
        ArrayList<Feed> list = type == 401 ? team.secondaryTeamfeeds : type == 402 ? team.mentionTeamfeeds : type == 498 ? team.pinnedTeamFeeds
                : type == 590 ? team.myFeedsTeamfeeds : type == 591 ? team.unreadTeamFeeds : team.primaryTeamfeeds;
        // A team's first page, recognised from the URL, replaces that wall list.
        if (isFirstPage(transaction.url))
            list.clear();
        // This reads the FEED_LIST that storeFeeds has just written, so it must run after
        // storeFeeds.
        for (Feed feed : (ArrayList<Feed>) data.get("FEED_LIST")) {
            if (!list.contains(feed))
                list.add(feed);
        }
    }

    /**
     * A page of a feed's comments (131, extraInfo the feed's id), counted from the newest and listed in the comments order: the first page
     * takes the place of the comments the feed held (those being sent stay), an older page goes below them (NTO) or above them (OTN);
     * extraInfo becomes {comments, totalCommentCount}.
     */
    @SuppressWarnings("unchecked")
    private void storeComments(MTransaction transaction, HashMap<String, Object> data) {
        // extraInfo is the feed's id. A feed that is not cached still has its comments parsed into
        // the page map.
        String feedId = String.valueOf(transaction.extraInfo);
        Feed feed = FeedsCache.getInstance().getFeed(feedId);
        ArrayList<Comment> comments = new ArrayList<>();
        // On the first page, comments whose id starts with "-" are kept, and every other one,
        // including those without an id, is dropped.
        if (feed != null && isFirstPage(transaction.url))
            feed.comments.removeIf(comment -> comment.id == null || !comment.id.startsWith("-"));
        // above is the next insert position for the oldest-first order.
        int above = 0;
        for (Object item : data.get("comments") instanceof ArrayList ? (ArrayList<Object>) data.get("comments") : new ArrayList<>()) {
            Comment comment = new Comment((HashMap<String, Object>) item, feedId);
            comments.add(comment);
            // A comment the feed already holds by id is not inserted again, but it still goes into
            // the page map.
            if (feed != null && feed.comments.getElement(comment.id) == null) {
                // For "OTN" each comment of the page goes in at the top in answer order, so an
                // older page sits above the held comments; for example, a page [a, b] over [c]
                // gives [a, b, c]. Any other order appends.
                if (Engage.commentsOrder.equalsIgnoreCase("OTN"))
                    feed.comments.insertElementAt(comment, above++);
                else
                    feed.comments.add(comment);
            }
        }
        HashMap<String, Object> page = new HashMap<>();
        page.put("comments", comments);
        // totalCommentCount is the answer's total_count as a number.
        page.put("totalCommentCount", Feed.toInt(Feed.str(data, "total_count")));
        transaction.extraInfo = page;
    }

    /**
     * A file with its metadata: "description", "can_edit", "hashtags" (id, name, color) and
     * "subfields" (id, name, field_type, required, value, options of key and value; those not
     * "editable" are only shown).
     */
    @SuppressWarnings("unchecked")
    private static MFile fileMetadata(HashMap<String, Object> map) {
        // The metadata is built on a new MFile made from the cached document; the cached document
        // itself is not given these fields.
        MFile file = new MFile((MFile) DocsCache.cacheDocument(map, false));
        // description defaults to "" when the key is absent.
        file.description = String.valueOf(map.getOrDefault("description", ""));
        file.canEdit = Feed.isYes(Feed.str(map, "can_edit"));
        for (Object item : map.get("hashtags") instanceof ArrayList ? (ArrayList<Object>) map.get("hashtags") : new ArrayList<>()) {
            HashMap<String, Object> tag = (HashMap<String, Object>) item;
            file.hashtagList.add(new HashtagModel(Feed.str(tag, "id"), Feed.str(tag, "name"), Feed.str(tag, "color"), Feed.str(tag, "followers_count"), false, false, false));
        }
        for (Object item : map.get("subfields") instanceof ArrayList ? (ArrayList<Object>) map.get("subfields") : new ArrayList<>()) {
            HashMap<String, Object> field = (HashMap<String, Object>) item;
            // Each subfield's options are key and value pairs. The subfield then goes into
            // subfields when "editable" is yes, else into viewOnlySubFields.
            FileSubfieldModel subfield = new FileSubfieldModel(Feed.str(field, "id"), Feed.str(field, "name"), Feed.str(field, "field_type"), Feed.isYes(Feed.str(field, "required")));
            subfield.userSelectedValue = String.valueOf(field.getOrDefault("value", ""));
            for (Object option : field.get("options") instanceof ArrayList ? (ArrayList<Object>) field.get("options") : new ArrayList<>())
                subfield.options.add(new KeyValue(Feed.str((HashMap<String, Object>) option, "key"), Feed.str((HashMap<String, Object>) option, "value")));
            (Feed.isYes(Feed.str(field, "editable")) ? file.subfields : file.viewOnlySubFields).add(subfield);
        }
        return file;
    }

    /** The local placeholder of a new post (request 200, 202, 60, 68 or a poll's 331, extraInfo "tempFeedId"), or null. */
    @SuppressWarnings("unchecked")
    private static Feed newPost(MTransaction transaction) {
        // Only the five new-post types with a map extraInfo have a placeholder.
        if ((transaction.requestType != 200 && transaction.requestType != 202 && transaction.requestType != 60 && transaction.requestType != 68 && transaction.requestType != 331) || !(transaction.extraInfo instanceof HashMap))
            return null;
        // The placeholder is looked up by the map's tempFeedId, and the result is null when
        // FeedsCache does not hold it.
        return FeedsCache.getInstance().getFeed((String) ((HashMap<String, Object>) transaction.extraInfo).get("tempFeedId"));
    }

    /** A post's answer ("feed"): its placeholder, already in the lists, becomes the created feed. */
    @SuppressWarnings("unchecked")
    private void storeNewPost(MTransaction transaction, HashMap<String, Object> data) {
        // the server took the post: the composer's kept text is not restored into the next one
        Cache.lastComposeMsg = null;
        // Without a placeholder nothing is stored, though the composer's kept text has already
        // been dropped.
        Feed post = newPost(transaction);
        if (post == null)
            return;
        Feed created = new Feed((HashMap<String, Object>) data.get("feed"));
        // The placeholder leaves the master under its temporary id, takes the created feed's
        // fields and id, and goes back in under the server id. Lists holding that object then show
        // the real feed.
        FeedsCache.getInstance().removeFeedFromMaster(post);
        post.merge(created);
        post.id = post.feedId = created.id;
        // 0 clears the placeholder's sending state, which gotResponse sets to 3 when the post
        // fails.
        post.feedRequestResponse = 0;
        FeedsCache.getInstance().addFeedToMaster(post);
    }

    /**
     * A page of chat notifications ("notifications": team_id, team_name, is_team_chat, user_id,
     * user_name, user_photo, message, created_at (the message's id), ack_type, is_acked, the
     * reacting reaction_user_id, reaction_user_name and reaction, and each reaction's count) into
     * Cache.notificationsConvList; extraInfo becomes whether the page was empty.
     */
    @SuppressWarnings("unchecked")
    private void storeChatNotifications(MTransaction transaction, HashMap<String, Object> data) {
        // A first page, recognised from the URL, clears the chat notification list.
        if (isFirstPage(transaction.url))
            Cache.notificationsConvList.clear();
        // A missing or non-array "notifications" counts as an empty page.
        ArrayList<Object> items = data.get("notifications") instanceof ArrayList ? (ArrayList<Object>) data.get("notifications") : new ArrayList<>();
        for (Object item : items) {
            HashMap<String, Object> map = (HashMap<String, Object>) item;
            // Each row gets its reaction fields as one UserReactionModel and the six reaction
            // counts as numbers.
            Cache.notificationsConvList.add(new com.ms.engage.ui.ChatNotificationModel(Feed.str(map, "team_id"), Feed.str(map, "team_name"),
                    Feed.str(map, "is_team_chat"), Feed.str(map, "user_id"), Feed.str(map, "user_name"), Feed.str(map, "user_photo"),
                    Feed.str(map, "message"), Feed.str(map, "created_at"), Feed.str(map, "ack_type"), Feed.isYes(Feed.str(map, "is_acked")),
                    new com.ms.engage.ui.UserReactionModel(Feed.str(map, "reaction_user_id"), Feed.str(map, "reaction_user_name"), Feed.str(map, "reaction"), ""),
                    Feed.toInt(Feed.str(map, "like_count")), Feed.toInt(Feed.str(map, "superlike_count")), Feed.toInt(Feed.str(map, "haha_count")),
                    Feed.toInt(Feed.str(map, "yay_count")), Feed.toInt(Feed.str(map, "wow_count")), Feed.toInt(Feed.str(map, "sad_count"))));
        }
        // extraInfo is true when the page was empty, which tells the screen paging has ended.
        transaction.extraInfo = items.isEmpty();
    }

    /** A direct message's answer ("feed"): its placeholder (extraInfo "tempFeedId") gives way to it, in the inbox or, a draft, in the drafts. */
    @SuppressWarnings("unchecked")
    private void storeSentDirectMessage(MTransaction transaction, HashMap<String, Object> data) {
        // The placeholder is deleted by tempFeedId before the sent message is added at position 0
        // of the drafts or the inbox.
        FeedsCache.getInstance().deleteFeed((String) ((HashMap<String, Object>) transaction.extraInfo).get("tempFeedId"));
        // The answer's "feed" map is built as a DirectMessage, whatever its contents.
        DirectMessage sent = new DirectMessage((HashMap<String, Object>) data.get("feed"));
        if (sent.isDraft)
            FeedsCache.getInstance().addDirectMessagetoDraft(sent, 0);
        else
            FeedsCache.getInstance().addDirectMessage(sent, 0);
        // FEED_LIST holds the cached message, fetched back by id.
        data.put("FEED_LIST", new ArrayList<>(java.util.List.of(FeedsCache.getInstance().getFeed(sent.id))));
    }

    /** A page of a direct-message folder: pinned (337, 338), drafts (462, 464), archived (463, 465) or approvals (521, 522). */
    @SuppressWarnings("unchecked")
    private void storeDirectMessageFolder(MTransaction transaction, HashMap<String, Object> data) {
        int type = transaction.requestType;
        // By type: 337 and 338 pinned, 462 and 464 drafts, 463 and 465 archived, otherwise (521,
        // 522) approvals.
        ArrayList<Feed> list = type == 337 || type == 338 ? FeedsCache.pinnedDirectMessagesList : type == 462 || type == 464 ? FeedsCache.draftDirectMessagesList
                : type == 463 || type == 465 ? FeedsCache.archivedDirectMessagesList : FeedsCache.approvalsDirectMessagesList;
        if (isFirstPage(transaction.url))
            list.clear();
        ArrayList<Feed> feeds = new ArrayList<>();
        for (Object item : data.get("feeds") instanceof ArrayList ? (ArrayList<Object>) data.get("feeds") : new ArrayList<>()) {
            Feed feed = cacheOf(new DirectMessage((HashMap<String, Object>) item));
            FeedsCache.getInstance().addFeedToMaster(feed);
            if (!list.contains(feed))
                list.add(feed);
            feeds.add(feed);
        }
        data.put("FEED_LIST", feeds);
        // Each parse flag is set once its list gets an answer and is never cleared here.
        FeedsCache.isPinnedDirectMessagesParsed |= list == FeedsCache.pinnedDirectMessagesList;
        FeedsCache.isDraftDirectMessagesParsed |= list == FeedsCache.draftDirectMessagesList;
        FeedsCache.isArchiveDirectMessagesParsed |= list == FeedsCache.archivedDirectMessagesList;
        FeedsCache.isActionItemDirectMessagesParsed |= list == FeedsCache.approvalsDirectMessagesList;
    }

    /** The cached feed with the feed's id (merged), or the feed. */
    private static Feed cacheOf(Feed feed) {
        // Merges the new feed into the cached one with the same id and returns the cached object,
        // so the lists keep one object per feed. An unknown id returns the new feed, which the
        // caller then adds to the master.
        Feed cached = FeedsCache.getInstance().getFeed(feed.id);
        if (cached == null)
            return feed;
        cached.merge(feed);
        return cached;
    }

    /**
     * Picks the feed class: DirectMessage for types 41, 49, 301 and 302, AppMessage for any other
     * map with to_users, and Feed otherwise. storeFeedList passes 0, so only to_users decides
     * there.
     */
    private static Feed buildFeed(int type, HashMap<String, Object> map) {
        if (type == 41 || type == 49 || type == 301 || type == 302)
            return new DirectMessage(map);
        if (map.get("to_users") != null)
            return new AppMessage(map);
        return new Feed(map);
    }

    // ---- conversations and messages ----------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void storeConversations(MTransaction transaction, HashMap<String, Object> data) {
        // Non-map items are skipped.
        ArrayList<MConversation> conversations = new ArrayList<>();
        if (data.get("conversations") instanceof ArrayList) {
            for (Object item : (ArrayList<Object>) data.get("conversations")) {
                if (item instanceof HashMap)
                    conversations.add(parseConversation((HashMap<String, Object>) item));
            }
        }
        // CONVERSATION_LIST holds the parsed conversations, not the cached ones.
        data.put("CONVERSATION_LIST", conversations);
        // MAConversationCache handles the parsed list first, so the cached objects read below
        // include this answer.
        MAConversationCache.getInstance().handleConversations(transaction, conversations);
        // Only 691 and 263 rebuild the pinned and active lists; 275 leaves them as they were.
        if (transaction.requestType == 691 || transaction.requestType == 263) {
            for (MConversation conversation : conversations) {
                // Each cached conversation is taken out of the list opposite its pinned state,
                // then added to the right list if it is in neither. A pin changed on the server
                // therefore moves it.
                MConversation cached = MAConversationCache.getInstance().getConversationFromMaster(conversation.id);
                // a pinned chat is listed under PINNED, the others under ACTIVE
                if (cached != null)
                    (cached.isChatPinned ? MAConversationCache.activeConvList : MAConversationCache.pinnedConvList).remove(cached);
                if (cached != null && !MAConversationCache.pinnedConvList.contains(cached) && !MAConversationCache.activeConvList.contains(cached))
                    (cached.isChatPinned ? MAConversationCache.pinnedConvList : MAConversationCache.activeConvList).add(cached);
            }
            // The active list is sorted by update time after every answer of these two types.
            MAConversationCache.getInstance().sortActiveConversationsByUpdatedTime();
        }
        // extraInfo becomes the number of conversations parsed from this answer.
        transaction.extraInfo = conversations.size();
        // 275 marks the unread inbox as answered, and the other types mark the inbox, both with 2.
        if (transaction.requestType == 275)
            Cache.unreadInboxRequestResponse = 2;
        else
            Cache.inboxRequestResponse = 2;
        // The conversations listener is told with 0 whatever the answer held.
        if (Cache.gotConversationsListener != null)
            Cache.gotConversationsListener.gotConversationsList(0);
    }

    /**
     * A conversation of a list answer: id, name, is_group, other_user_id, photo, has_default_photo,
     * creator_id, unread, has_important_message, is_muted, updated_at (ms) and last_message.
     */
    @SuppressWarnings("unchecked")
    static MConversation parseConversation(HashMap<String, Object> map) {
        // Group conversations become Projects, and the others SingleUserConversation.
        String id = Feed.str(map, "id");
        String name = Utility.decodeUnicode(Feed.str(map, "name"));
        boolean isGroup = Feed.isYes(Feed.str(map, "is_group"));
        // The name is passed through Utility.decodeUnicode before the model is made.
        MConversation conversation = isGroup ? new Project(id, name) : new SingleUserConversation(id, name);
        conversation.isGroup = isGroup;
        // a group conversation of the user's chats: the user is its member, and it is a chat
        if (isGroup)
            ((Project) conversation).isMyGroup = ((Project) conversation).isChatEnabled = true;
        conversation.otherUserID = Feed.str(map, "other_user_id");
        conversation.profileImageUrl = Feed.str(map, "photo");
        conversation.hasDefaultPhoto = Feed.isYes(Feed.str(map, "has_default_photo"));
        conversation.creatorID = Feed.str(map, "creator_id");
        conversation.isUnread = Feed.isYes(Feed.str(map, "unread"));
        // hasImportantMessage is an int, 1 or 0, not a boolean.
        conversation.hasImportantMessage = Feed.isYes(Feed.str(map, "has_important_message")) ? 1 : 0;
        conversation.isMute = Feed.isYes(Feed.str(map, "is_muted"));
        conversation.isChatPinned = Feed.isYes(Feed.str(map, "is_pinned"));
        conversation.memberTotalCount = Feed.toInt(Feed.str(map, "member_count"));
        // The mute end is formatted together with the answer's time zone offset, then kept as
        // text.
        conversation.muteEndTime = String.valueOf(TimeUtility.getFormattedTimeForMutePush(Feed.str(map, "mute_end_time"), Feed.str(map, "time_zone_offset")));
        conversation.updatedTime = Feed.str(map, "updated_at");
        // Last activity starts at updated_at and moves to the last message's time when that is
        // later. For example, updated 1000 with a message at 1500 gives 1500.
        conversation.setLastActiveAt(Cache.time(conversation.updatedTime));
        // A last message is parsed against this new conversation object.
        if (map.get("last_message") instanceof HashMap) {
            EngageMMessage last = parseMessage((HashMap<String, Object>) map.get("last_message"), conversation);
            conversation.lastMessage = last;
            if (last.dateTime > conversation.getTimeOfLastActivity())
                conversation.setLastActiveAt(last.dateTime);
        }
        return conversation;
    }

    /** A message of a history answer: id, from, from_user_name, from_user_photo, body, created_at (ms), ack, each reaction's count, attachmentsList. */
    @SuppressWarnings("unchecked")
    static EngageMMessage parseMessage(HashMap<String, Object> map, MConversation conversation) {
        // The body has its tags decoded and is kept as bytes, and created_at becomes dateTime
        // through Cache.time.
        EngageMMessage message = new EngageMMessage(Feed.str(map, "from"), Feed.str(map, "id"),
                Utility.decodeTags(String.valueOf(map.get("body") == null ? "" : map.get("body"))).getBytes(),
                (byte) 0, (byte) 1, Cache.time(Feed.str(map, "created_at")), Utility.decodeUnicode(Feed.str(map, "from_user_name")));
        message.senderImageUrl = Feed.str(map, "from_user_photo");
        message.conv = conversation;
        // ackStatus is 2 when the answer has no ack.
        message.ackStatus = map.get("ack") != null ? EngageMMessage.getAckStatus(Feed.str(map, "ack")) : 2;
        // a request for acknowledgement (ack_type T 1, S 2, D 3, R 5) and who acknowledged it
        String ackType = String.valueOf(map.getOrDefault("ack_type", ""));
        message.messageAckType = ackType.equals("T") ? 1 : ackType.equals("S") ? 2 : ackType.equals("D") ? 3 : ackType.equals("R") ? 5 : 0;
        // The acknowledgement count is the length of acked_by, or 0 when it is absent.
        ArrayList<?> acked = map.get("acked_by") instanceof ArrayList ? (ArrayList<?>) map.get("acked_by") : new ArrayList<>();
        message.messageAckCount = acked.size();
        // A message counts as acknowledged when it asks for no acknowledgement, was sent by
        // Engage.felixId, or lists that id in acked_by. For example, a "T" message from someone
        // else with acked_by [] gives false.
        message.haveIAcked = message.messageAckType == 0 || message.sender.equals(Engage.felixId) || acked.contains(Engage.felixId);
        message.likeCount = Feed.toInt(Feed.str(map, "like_count"));
        message.superLikeCount = Feed.toInt(Feed.str(map, "superlike_count"));
        message.hahaCount = Feed.toInt(Feed.str(map, "haha_count"));
        message.yayCount = Feed.toInt(Feed.str(map, "yay_count"));
        message.wowCount = Feed.toInt(Feed.str(map, "wow_count"));
        message.sadCount = Feed.toInt(Feed.str(map, "sad_count"));
        UiUtility.setNormalMessageBubbleType(message);
        // a file message: its file, as a pushed one's (MAConversationCache.addPushedMessageToConversation)
        if (map.get("attachmentsList") instanceof ArrayList && !((ArrayList<?>) map.get("attachmentsList")).isEmpty()) {
            // Only the first attachment is read. It turns the message into type 2 with attachment
            // bubbles.
            HashMap<String, Object> file = (HashMap<String, Object>) ((ArrayList<?>) map.get("attachmentsList")).get(0);
            message.mfile = new MFile(Feed.str(file, "id"), Utility.decodeUnicode(Feed.str(file, "fileName")), "", Feed.str(file, "shortUrl"), Feed.str(file, "previewURL2"),
                    "" + message.dateTime, Feed.str(file, "size"), "", message.sender, "", "", Feed.str(file, "contentType"), message.fromUserName, "", "", "", "", "N", "N", "N", "", "");
            // The message's file is cached in masterDocsList by id, replacing any document there.
            DocsCache.masterDocsList.put(message.mfile.id, message.mfile);
            message.mLink = Feed.str(file, "mlink");
            message.type = 2;
            UiUtility.setAttachmentBubbleType(message);
        }
        return message;
    }

    /** A page of a conversation's history ("messages", for "conversation_id"). */
    @SuppressWarnings("unchecked")
    private void storeMessages(String url, HashMap<String, Object> data) {
        // The conversation id comes from the answer, else from the URL. The conversation may not
        // be cached.
        String conversationId = data.get("conversation_id") != null ? Feed.str(data, "conversation_id") : param(url, "conversation_id");
        MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
        ArrayList<EngageMMessage> messages = new ArrayList<>();
        if (data.get("messages") instanceof ArrayList) {
            for (Object item : (ArrayList<Object>) data.get("messages")) {
                if (item instanceof HashMap)
                    messages.add(parseMessage((HashMap<String, Object>) item, conversation));
            }
        }
        // data carries the message list and the conversation id into addMessagesToConversation, as
        // well as to the screen.
        data.put("CHAT_MESSAGE_LIST", messages);
        data.put("team_id", conversationId);
        // an older page (created_at other than 0) goes before the cached messages; the latest page replaces them
        MAConversationCache.getInstance().addMessagesToConversation(data, !"0".equals(param(url, "created_at")));
    }

    // ---- colleagues --------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void storeColleagues(int type, String url, HashMap<String, Object> data) {
        // Non-map items are skipped, and each user is cached as a colleague.
        ArrayList<EngageUser> users = new ArrayList<>();
        if (data.get("users") instanceof ArrayList) {
            for (Object item : (ArrayList<Object>) data.get("users")) {
                if (item instanceof HashMap)
                    users.add(MAColleaguesCache.cacheColleague((HashMap<String, Object>) item));
            }
        }
        data.put("COLLEAGUE_LIST", users);
        // The target list by type: 14 and 54 colleagues, 110 and 356 followers, 290 the search,
        // 515 and 516 the location list.
        java.util.Vector<EngageUser> list;
        switch (type) {
            case 14:
            case 54:
                list = MAColleaguesCache.colleaguesList;
                break;
            case 110:
            case 356:
                list = MAColleaguesCache.followers;
                break;
            case 290:
                list = MAColleaguesCache.searchColleaguesList;
                break;
            case 515:
            case 516:
                list = MAColleaguesCache.locationBaseEveryone;
                break;
            default:
                // Other types use the location list when the URL has filter_by_location, and
                // everyone otherwise.
                list = param(url, "filter_by_location") != null ? MAColleaguesCache.locationBaseEveryone : MAColleaguesCache.everyone;
                break;
        }
        // A first page replaces the list, and contains keeps users already listed out.
        if (isFirstPage(url))
            list.clear();
        for (EngageUser user : users) {
            if (!list.contains(user))
                list.add(user);
        }
        // The search (290) does not mark colleagues as loaded.
        if (type != 290) {
            Cache.colleaguesRequestResponse = 2;
            Cache.colleaguesCached = true;
        }
        if (type == 354 || type == 355)
            Cache.everyonePplReqSend = 2;
        // The colleagues listener is told after the lists and flags are set.
        if (Cache.gotColleaguesListener != null)
            Cache.gotColleaguesListener.gotColleaguesData();
    }

    // ---- wikis -------------------------------------------------------------------------------

    /** The wikis ("wikis") under the list or wiki of extraInfo (384); "posts" holds them for the screen. */
    @SuppressWarnings("unchecked")
    private void storeWikis(MTransaction transaction, HashMap<String, Object> data) {
        // The parent Post is found by extraInfo's id and may be absent, in which case the wikis
        // are only cached.
        Post parent = Cache.masterPostList.get((String) transaction.extraInfo);
        ArrayList<Post> posts = new ArrayList<>();
        for (Object item : data.get("wikis") instanceof ArrayList ? (ArrayList<Object>) data.get("wikis") : new ArrayList<>()) {
            Post post = wiki((HashMap<String, Object>) item);
            // uiParentId records which list or wiki asked for the wiki.
            post.uiParentId = (String) transaction.extraInfo;
            Cache.masterPostList.put(post.id, post);
            posts.add(post);
            // An equal wiki already in the parent is replaced in place, keeping its position; a
            // new one is appended.
            if (parent != null && parent.posts.contains(post))
                parent.posts.set(parent.posts.indexOf(post), post);
            else if (parent != null)
                parent.posts.add(post);
        }
        // data["posts"] holds this answer's wikis in answer order.
        data.put("posts", posts);
        // a list's answer has come: its tab's refresh after each answer stops (else each answer asks again)
        if (Constants.ALL_WIKIS_ID.equals(transaction.extraInfo))
            Cache.isAllWikiParse = true;
        else if (Constants.MY_WIKIS_ID.equals(transaction.extraInfo))
            Cache.isMyWikiParse = true;
        else if (Constants.PINNED_WIKI_ID.equals(transaction.extraInfo))
            Cache.isPinnedWikiParse = true;
        else if (Constants.RECENT_WIKI_ID.equals(transaction.extraInfo))
            Cache.isRecentWikiParse = true;
        else if (Constants.DRAFT_WIKIS_ID.equals(transaction.extraInfo))
            Cache.isDraftWikiParse = true;
    }

    /** A wiki of an answer: a post of type 3, as the wiki lists and the reader read it, with its team's name, draft and pinned state and its readers' count. */
    private static Post wiki(HashMap<String, Object> map) {
        // The post's type is 3. Views are a number through Feed.toInt, and the team name falls
        // back to "".
        Post wiki = new Post(map, 3);
        wiki.viewsCount = Feed.toInt(Feed.str(map, "views_count"));
        wiki.teamName = map.get("conversation_name") == null ? "" : Feed.str(map, "conversation_name");
        wiki.isDraft = Feed.isYes(Feed.str(map, "is_draft"));
        wiki.isPinned = Feed.isYes(Feed.str(map, "is_pinned"));
        return wiki;
    }

    // ---- to-dos ------------------------------------------------------------------------------

    /** A to-do of an answer: id, description, priority (its section), is_completed; position is its place in the list. */
    private static ToDoItem parseTodo(HashMap<String, Object> map, int position) {
        // Priority and completion are parsed, and updated_at becomes a time through Cache.time.
        return new ToDoItem(Feed.str(map, "id"), Feed.str(map, "description"), Feed.toInt(Feed.str(map, "priority")),
                position, Cache.time(Feed.str(map, "updated_at")), Feed.isYes(Feed.str(map, "is_completed")));
    }

    /** A to-do section: id, priority (its number), name, description, color, share_with, is_enable, is_restrict, share_users. */
    @SuppressWarnings("unchecked")
    private static ToDoItem.Priority parsePriority(HashMap<String, Object> map) {
        ToDoItem.Priority priority = new ToDoItem.Priority(Feed.toInt(Feed.str(map, "priority")), Feed.str(map, "name"));
        priority.id = Feed.str(map, "id");
        priority.description = String.valueOf(map.getOrDefault("description", ""));
        // color defaults to "#FFA000" and share_with to "0" only when the key is absent.
        priority.color = String.valueOf(map.getOrDefault("color", "#FFA000"));
        priority.shareType = String.valueOf(map.getOrDefault("share_with", "0"));
        priority.is_enable = Feed.isYes(Feed.str(map, "is_enable"));
        priority.is_restrict = Feed.isYes(Feed.str(map, "is_restrict"));
        // Each share user is cached as a colleague.
        for (Object user : map.get("share_users") instanceof ArrayList ? (ArrayList<Object>) map.get("share_users") : new ArrayList<>())
            priority.shareUsersList.add(MAColleaguesCache.cacheColleague((HashMap<String, Object>) user));
        return priority;
    }

    /** A page of notes ("notes"); the first page replaces the list. The listener gets the count received. */
    @SuppressWarnings("unchecked")
    private void storeNotes(MTransaction transaction, ArrayList<NoteModel> list, HashMap<String, Object> data) {
        // The first page is recognised by extraInfo being the Integer 1.
        if (Integer.valueOf(1).equals(transaction.extraInfo))
            list.clear();
        ArrayList<Object> notes = data.get("notes") instanceof ArrayList ? (ArrayList<Object>) data.get("notes") : new ArrayList<>();
        for (Object item : notes) {
            NoteModel note = parseNote((HashMap<String, Object>) item);
            Cache.masterNotes.put(note.getId(), note);
            list.add(note);
        }
        // extraInfo becomes the count of notes received, which lets the screen tell when paging
        // ends.
        transaction.extraInfo = notes.size();
    }

    /**
     * Reads a note. Text fields default to "" and updated_at to "0" when absent, and the flags
     * come through Feed.isYes.
     */
    private static NoteModel parseNote(HashMap<String, Object> map) {
        return new NoteModel(Feed.str(map, "id"), String.valueOf(map.getOrDefault("title", "")), String.valueOf(map.getOrDefault("mlink", "")),
                String.valueOf(map.getOrDefault("updated_at", "0")), Feed.isYes(Feed.str(map, "pinned")), Feed.isYes(Feed.str(map, "is_shared")),
                Feed.isYes(Feed.str(map, "link_sharing")), Feed.isYes(Feed.str(map, "is_ckeditor_collab")), Feed.isYes(Feed.str(map, "can_share")),
                String.valueOf(map.getOrDefault("user_role", "")), String.valueOf(map.getOrDefault("last_updated_by_user_name", "")),
                String.valueOf(map.getOrDefault("shareable_type", "")));
    }

    /** The user's pending (162) or completed (169) to-dos ("todos"). */
    @SuppressWarnings("unchecked")
    private void storeTodos(int type, HashMap<String, Object> data) {
        if (type == 162 && data.get("priorities") instanceof ArrayList) { // the sections, before the to-dos that name them
            // The section master is replaced only when the answer has a priorities array.
            ToDosCache.toDoPriorityMaster.clear();
            for (Object item : (ArrayList<Object>) data.get("priorities")) {
                ToDoItem.Priority priority = parsePriority((HashMap<String, Object>) item);
                ToDosCache.toDoPriorityMaster.put(priority.priority, priority);
            }
        }
        // A to-do's position is its index in this answer.
        ArrayList<ToDoItem> items = new ArrayList<>();
        if (data.get("todos") instanceof ArrayList) {
            for (Object item : (ArrayList<Object>) data.get("todos")) {
                if (item instanceof HashMap)
                    items.add(parseTodo((HashMap<String, Object>) item, items.size()));
            }
        }
        // Every to-do goes into masterToDos by id, replacing an earlier model.
        for (ToDoItem item : items)
            ToDosCache.masterToDos.put(item.id, item);
        if (type == 162) {
            ToDosCache.setPendingToDoList(items);
        } else {
            ToDosCache.completedToDos.clear();
            ToDosCache.completedToDos.addAll(items);
        }
    }

    /** A to-do's answer ("todo"): the added one (163) takes the server's id; a completed (164) or reopened (165) one changes list. */
    @SuppressWarnings("unchecked")
    private void storeTodo(MTransaction transaction, HashMap<String, Object> data) {
        ToDoItem item = (ToDoItem) transaction.extraInfo;
        // 163 swaps the temporary id for the server's in masterToDos and ends processing. 164
        // moves the item to completed, and 165 takes it out of completed.
        if (transaction.requestType == 163) {
            ToDosCache.masterToDos.remove(item.id);
            item.id = Feed.str((HashMap<String, Object>) data.get("todo"), "id");
            item.underProcessing = false;
            ToDosCache.masterToDos.put(item.id, item);
        } else if (transaction.requestType == 164) {
            ToDosCache.removeFromPending(item);
            ToDosCache.addToCompleted(item);
        } else {
            ToDosCache.completedToDos.remove(item);
        }
    }

    // ---- teams -------------------------------------------------------------------------------

    /** 24: the user's teams (with a type as extraInfo, all of it); 518 {category, type}: the user's; 519 {type, page, category}: all. */
    private void storeTeams(MTransaction transaction, HashMap<String, Object> data) {
        ArrayList<Project> teams = teams(data);
        MATeamsCache cache = MATeamsCache.getInstance();
        // extraInfo[1] names the kind. Only the user's teams are kept and passed to that kind's
        // list: "groups", "depts", or otherwise projects.
        if (transaction.requestType == 518) {
            String type = ((String[]) transaction.extraInfo)[1];
            teams.removeIf(team -> !team.isMyGroup);
            if ("groups".equalsIgnoreCase(type))
                cache.addMyGroup(teams);
            else if ("depts".equalsIgnoreCase(type))
                cache.addMyDepartment(teams);
            else
                cache.addMyProject(teams);
        } else if (transaction.requestType == 519 && !"0".equals(((String[]) transaction.extraInfo)[2])) {
            // a category's teams: the filtered list the team tabs show while the filter is on
            for (Project team : teams) {
                MATeamsCache.addProject(team, null);
                if (!MATeamsCache.allFilteredProjects.contains(team))
                    MATeamsCache.allFilteredProjects.add(MATeamsCache.getProject(team.id));
            }
        } else if (transaction.requestType == 519 || transaction.extraInfo instanceof String) {
            // 519 without a category, or 24 with a type string, goes to addProjects with that
            // type. A 24 without a type stores all teams and rebuilds the user's per-kind lists.
            cache.addProjects(teams, context(), transaction.requestType == 519 ? ((String[]) transaction.extraInfo)[0] : (String) transaction.extraInfo);
        } else {
            cache.addProjects(teams, context());
            // and the user's teams of each kind, which My Groups, Projects and Departments read on a 13.1 server
            MATeamsCache.myGroup.clear();
            MATeamsCache.myProjects.clear();
            MATeamsCache.myDepartment.clear();
            MATeamsCache.myOpportunity.clear();
            // The user's teams are added one by one after the four lists are cleared.
            for (Project team : teams) {
                if (team.isMyGroup)
                    cache.addProjectNew(team);
            }
        }
        // projectsRequestResponse becomes 2 for every team type handled here.
        Cache.projectsRequestResponse = 2;
    }

    /**
     * Parses "teams" when it is an array, and otherwise gives an empty list.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<Project> teams(HashMap<String, Object> data) {
        ArrayList<Project> teams = new ArrayList<>();
        if (data.get("teams") instanceof ArrayList) {
            for (Object item : (ArrayList<Object>) data.get("teams"))
                teams.add(parseTeam((HashMap<String, Object>) item));
        }
        return teams;
    }

    /** A team: id, name, description, photo, has_default_photo, creator_id, conv_sub_type (groups, depts or projects), is_member, modules ("feeds": the wall), page_label, is_guest_enabled. */
    static Project parseTeam(HashMap<String, Object> map) {
        // The name is passed through Utility.decodeUnicode.
        Project team = new Project(Feed.str(map, "id"), Utility.decodeUnicode(Feed.str(map, "name")));
        team.description = Feed.str(map, "description");
        team.profileImageUrl = Feed.str(map, "photo");
        team.hasDefaultPhoto = Feed.isYes(Feed.str(map, "has_default_photo"));
        team.creatorID = Feed.str(map, "creator_id");
        team.convSubType = Feed.str(map, "conv_sub_type");
        // teamType is 2 for groups, 3 for depts, and 1 for anything else, compared without letter
        // case.
        team.teamType = "groups".equalsIgnoreCase(team.convSubType) ? 2 : "depts".equalsIgnoreCase(team.convSubType) ? 3 : 1;
        team.isMyGroup = Feed.isYes(Feed.str(map, "is_member"));
        ArrayList<?> modules = map.get("modules") instanceof ArrayList ? (ArrayList<?>) map.get("modules") : new ArrayList<>();
        // Each module flag is whether the modules list holds that exact string.
        team.isWallEnabled = modules.contains("feeds");
        team.isChatEnabled = modules.contains("chat");
        team.isFileEnabled = modules.contains("files");
        team.isWikiEnabled = modules.contains("wiki");
        team.isTaskEnabled = modules.contains("tasks");
        team.isIdeaEnabled = modules.contains("ideas");
        team.isCalendarEnabled = modules.contains("calendar");
        team.isMemberEnabled = modules.contains("members");
        team.isPageEnabled = modules.contains("pages");
        team.pageLable = String.valueOf(map.getOrDefault("page_label", ""));
        // privacy_type "R" or "S" makes the team private, and only "S" makes it secret.
        team.isPrivate = "R".equals(map.get("privacy_type")) || "S".equals(map.get("privacy_type"));
        team.isSecret = "S".equals(map.get("privacy_type"));
        // The default member role is "M" when the key is absent.
        team.defalutMembership = String.valueOf(map.getOrDefault("default_member_role", "M"));
        team.otherUsersCanJoin = Feed.isYes(Feed.str(map, "other_users_can_join"));
        team.isGuestEnabled = Feed.isYes(Feed.str(map, "is_guest_enabled")); // its members may invite guests (ProjectMembersScreen)
        team.isPostEnabled = Feed.isYes(Feed.str(map, "is_post_enabled")); // the user may post into it (the composer's team pickers)
        team.isMentionEnabled = Feed.isYes(Feed.str(map, "is_mention_enabled")); // it may be mentioned and copied on a post
        team.imPermission = map.get("im_permission") != null ? Feed.str(map, "im_permission") : "";
        // notificationSetting changes only when the answer has it.
        if (map.get("notification_setting") != null)
            team.notificationSetting = Feed.toInt(Feed.str(map, "notification_setting"));
        return team;
    }

    // ---- custom statuses -----------------------------------------------------------------------

    /** Custom statuses of an answer: id, status_message, emoji, do_not_disturb, clear_after. */
    @SuppressWarnings("unchecked")
    private static ArrayList<com.ms.engage.model.CustomStatusModel> customStatuses(Object list, boolean suggestions) {
        // The last flag marks suggestion models, and clear_after is a number.
        ArrayList<com.ms.engage.model.CustomStatusModel> statuses = new ArrayList<>();
        for (Object item : list instanceof ArrayList ? (ArrayList<Object>) list : new ArrayList<>()) {
            HashMap<String, Object> map = (HashMap<String, Object>) item;
            statuses.add(new com.ms.engage.model.CustomStatusModel(Feed.str(map, "id"), Feed.str(map, "status_message"), Feed.str(map, "emoji"),
                    Feed.isYes(Feed.str(map, "do_not_disturb")), Feed.toInt(Feed.str(map, "clear_after")), "", suggestions));
        }
        return statuses;
    }

    // ---- hashtags ----------------------------------------------------------------------------

    /** A hashtag: id, name, color (hex without '#'), followers_count, is_super, is_followed. */
    static HashtagModel parseHashtag(HashMap<String, Object> map) {
        // The sixth argument is always false, and is_super and is_followed come through
        // Feed.isYes.
        return new HashtagModel(Feed.str(map, "id"), Feed.str(map, "name"), String.valueOf(map.getOrDefault("color", "")),
                String.valueOf(map.getOrDefault("followers_count", "0")), Feed.isYes(Feed.str(map, "is_super")), false,
                Feed.isYes(Feed.str(map, "is_followed")));
    }

    /** The answer's "hash_tags", after those of list (null: a new list); each goes into masterOfHashTags. */
    @SuppressWarnings("unchecked")
    private static ArrayList<HashtagModel> hashtags(HashMap<String, Object> data, ArrayList<HashtagModel> list) {
        // With null a new list is made; otherwise the page is appended to the given list.
        ArrayList<HashtagModel> tags = list == null ? new ArrayList<>() : list;
        for (Object item : data.get("hash_tags") instanceof ArrayList ? (ArrayList<Object>) data.get("hash_tags") : new ArrayList<>()) {
            HashtagModel tag = parseHashtag((HashMap<String, Object>) item);
            HashtagModel known = Cache.masterOfHashTags.get(tag.id);
            // A known tag that already has details is kept in masterOfHashTags, and any other
            // entry is replaced. The new model goes into the list either way.
            if (known == null || !known.isDetailsAvailable)
                Cache.masterOfHashTags.put(tag.id, tag);
            tags.add(tag);
        }
        return tags;
    }

    /** A page of a hashtag feed (609 the first, 610 a later one) into hashTagsFeeds; "hash_tag" is the tag with its details. */
    @SuppressWarnings("unchecked")
    private static void storeHashtagFeeds(String url, HashMap<String, Object> data) {
        // The feeds page into hashTagsFeeds as any app's feed list does.
        storeFeedList(url, data, FeedsCache.hashTagsFeeds);
        // The tag with details replaces the master entry whenever the answer carries it.
        if (data.get("hash_tag") instanceof HashMap) {
            HashtagModel tag = parseHashtag((HashMap<String, Object>) data.get("hash_tag"));
            tag.isDetailsAvailable = true;
            Cache.masterOfHashTags.put(tag.id, tag);
        }
    }

    // ---- greetings and recognitions ----------------------------------------------------------

    /** A page of an app's feeds ("feeds": hashtags, greetings, awards) into the list; a first page replaces it. FEED_LIST holds the page. */
    @SuppressWarnings("unchecked")
    private static void storeFeedList(String url, HashMap<String, Object> data, ArrayList<Feed> list) {
        // The first page, recognised from the URL, replaces the list.
        if (isFirstPage(url))
            list.clear();
        ArrayList<Feed> feeds = new ArrayList<>();
        for (Object item : data.get("feeds") instanceof ArrayList ? (ArrayList<Object>) data.get("feeds") : new ArrayList<>()) {
            // buildFeed with 0 never makes a DirectMessage.
            Feed feed = cacheOf(buildFeed(0, (HashMap<String, Object>) item));
            FeedsCache.getInstance().addFeedToMaster(feed);
            if (!list.contains(feed))
                list.add(feed);
            feeds.add(feed);
        }
        data.put("FEED_LIST", feeds);
    }

    /** A core value: id (a number), name, color (hex without '#'), count. */
    static CoreValue parseCoreValue(HashMap<String, Object> map) {
        // The id becomes a number through Feed.toInt, and count defaults to "".
        return new CoreValue(Feed.toInt(Feed.str(map, "id")), Feed.str(map, "color"), Feed.str(map, "name"), String.valueOf(map.getOrDefault("count", "")));
    }

    /** The users or teams of a leaderboard: id, name, rank, type, award_count, image. */
    @SuppressWarnings("unchecked")
    private static ArrayList<LeaderboardItem> leaderboard(ArrayList<Object> list) {
        // Each item is parsed in answer order, with no extra checks.
        ArrayList<LeaderboardItem> items = new ArrayList<>();
        for (Object item : list) {
            HashMap<String, Object> map = (HashMap<String, Object>) item;
            items.add(new LeaderboardItem(Feed.str(map, "id"), Feed.str(map, "name"), Feed.str(map, "rank"), Feed.str(map, "type"),
                    Feed.str(map, "award_count"), Feed.str(map, "image")));
        }
        return items;
    }

    /** Award (77) or greeting (512) categories ("categories": id, name, recipient_permission); a category keeps the awards it had. */
    @SuppressWarnings("unchecked")
    private static void storeAwardCategories(MModelVector<AwardCategoryModel> list, HashMap<String, Object> data) {
        // The new list is built separately, carrying over each known category's awards by id.
        MModelVector<AwardCategoryModel> categories = new MModelVector<>();
        for (Object item : data.get("categories") instanceof ArrayList ? (ArrayList<Object>) data.get("categories") : new ArrayList<>()) {
            HashMap<String, Object> map = (HashMap<String, Object>) item;
            AwardCategoryModel category = new AwardCategoryModel(Feed.str(map, "id"), Feed.str(map, "name"));
            category.recipientPermission = String.valueOf(map.getOrDefault("recipient_permission", ""));
            // A known category is found in the current list by id.
            AwardCategoryModel known = list.getElement(category.id);
            if (known != null)
                category.subAwards = known.subAwards;
            categories.add(category);
        }
        // The contents are swapped, so the list object itself stays the same for the screens
        // holding it.
        list.clear();
        list.addAll(categories);
    }

    /** A category's awards (78, "awards") or greeting cards (513, "greetings"): id, name, description, attachment_url, points, reward_points. */
    @SuppressWarnings("unchecked")
    private static void storeAwards(MTransaction transaction, HashMap<String, Object> data) {
        // extraInfo's awardCategoryId picks the category, and an unknown one drops the page.
        String categoryId = (String) ((HashMap<String, Object>) transaction.extraInfo).get("awardCategoryId");
        AwardCategoryModel category = (transaction.requestType == 78 ? Cache.awardCategoryList : Cache.greetingCategoryList).getElement(categoryId);
        if (category == null)
            return;
        // The category's awards are replaced whole.
        category.subAwards.clear();
        String key = transaction.requestType == 78 ? "awards" : "greetings";
        for (Object item : data.get(key) instanceof ArrayList ? (ArrayList<Object>) data.get(key) : new ArrayList<>()) {
            HashMap<String, Object> map = (HashMap<String, Object>) item;
            AwardSubCategoryModel award = new AwardSubCategoryModel(Feed.str(map, "id"), Feed.str(map, "name"));
            award.description = String.valueOf(map.getOrDefault("description", ""));
            award.attachment_url = String.valueOf(map.getOrDefault("attachment_url", ""));
            award.gamificationPoints = String.valueOf(map.getOrDefault("points", ""));
            award.rewardPoints = String.valueOf(map.getOrDefault("reward_points", ""));
            category.subAwards.add(award);
        }
    }

    /** A page of a story collection's stories ("stories", comments) into Cache.masterStory; extraInfo becomes whether it was the last page. */
    @SuppressWarnings("unchecked")
    private static void storeStories(MTransaction transaction, HashMap<String, Object> data) {
        String feedId = String.valueOf(((HashMap<String, Object>) transaction.extraInfo).get("feedId"));
        // The stories are kept by the feed's id.
        ArrayList<Comment> stories = Cache.masterStory.get(feedId);
        // A new list replaces the held one on the first page, or when none exists.
        if (stories == null || isFirstPage(transaction.url)) {
            stories = new ArrayList<>();
            Cache.masterStory.put(feedId, stories);
        }
        ArrayList<Object> page = data.get("stories") instanceof ArrayList ? (ArrayList<Object>) data.get("stories") : new ArrayList<>();
        for (Object item : page)
            stories.add(new Comment((HashMap<String, Object>) item, feedId));
        // extraInfo is true when the page is shorter than the URL's limit; for example, 7 stories
        // with limit=10 give true.
        transaction.extraInfo = page.size() < Feed.toInt(param(transaction.url, "limit"));
    }

    // ---- libraries ---------------------------------------------------------------------------

    /** A library ("library" or one of "libraries"), with its "categories" where the answer has them. */
    @SuppressWarnings("unchecked")
    private static com.ms.engage.model.LibraryModel parseLibrary(HashMap<String, Object> map) {
        // Texts default to "" when absent.
        com.ms.engage.model.LibraryModel library = new com.ms.engage.model.LibraryModel(Feed.str(map, "id"), Feed.str(map, "name"),
                String.valueOf(map.getOrDefault("icon_properties", "")), Feed.isYes(Feed.str(map, "is_icon_property_enabled")));
        library.setLibraryType(String.valueOf(map.getOrDefault("library_type", "")));
        library.setViewMode(String.valueOf(map.getOrDefault("view_mode", "")));
        library.setDescription(String.valueOf(map.getOrDefault("description", "")));
        for (Object item : map.get("categories") instanceof ArrayList ? (ArrayList<Object>) map.get("categories") : new ArrayList<>()) {
            HashMap<String, Object> c = (HashMap<String, Object>) item;
            library.getCategoryList().add(new com.ms.engage.model.LibraryCategoryModel(Feed.str(c, "id"), Feed.str(c, "name"),
                    String.valueOf(c.getOrDefault("image_url", "")), String.valueOf(c.getOrDefault("description", "")), Feed.toInt(Feed.str(c, "library_items_count"))));
        }
        return library;
    }

    /** A page of a category's items ("library_items") into the category of the request; extraInfo becomes whether the page came back empty. */
    @SuppressWarnings("unchecked")
    private static void storeLibraryItems(MTransaction transaction, HashMap<String, Object> data) {
        // extraInfo must be the request map holding the category model.
        HashMap<String, Object> request = (HashMap<String, Object>) transaction.extraInfo;
        ArrayList<com.ms.engage.model.LibraryItemModel> items = ((com.ms.engage.model.LibraryCategoryModel) request.get("model")).getItemList();
        // Page Integer 0 is the first page and clears the items.
        if (Integer.valueOf(0).equals(request.get("page")))
            items.clear();
        ArrayList<Object> page = data.get("library_items") instanceof ArrayList ? (ArrayList<Object>) data.get("library_items") : new ArrayList<>();
        for (Object item : page) {
            HashMap<String, Object> m = (HashMap<String, Object>) item;
            items.add(new com.ms.engage.model.LibraryItemModel(Feed.str(m, "id"), Feed.str(m, "name"), String.valueOf(m.getOrDefault("description", "")),
                    String.valueOf(m.getOrDefault("mlink", "")), String.valueOf(m.getOrDefault("icon_properties", "")), String.valueOf(m.getOrDefault("type", "")),
                    String.valueOf(m.getOrDefault("image_url", "")), String.valueOf(m.getOrDefault("link_id", "")), String.valueOf(m.getOrDefault("preview_url", "")),
                    String.valueOf(m.getOrDefault("file_type", "")), Feed.isYes(Feed.str(m, "is_liked")), Feed.toInt(Feed.str(m, "likes_count")),
                    Feed.isYes(Feed.str(m, "can_like")), String.valueOf(m.getOrDefault("attachment_id", ""))));
        }
        // extraInfo is true when the page came back empty.
        transaction.extraInfo = page.isEmpty();
    }

    // ---- quizzes and surveys -------------------------------------------------------------------

    /** A quiz or survey ("quiz") with its questions, the user's answers and, in results, what was correct. */
    @SuppressWarnings("unchecked")
    private static com.ms.engage.model.QuizSurveyModel parseQuiz(HashMap<String, Object> map) {
        // A new model is made each time; the quiz is not cached here.
        com.ms.engage.model.QuizSurveyModel quiz = new com.ms.engage.model.QuizSurveyModel();
        quiz.id = Feed.str(map, "id");
        quiz.quizTitle = Feed.str(map, "title");
        quiz.quizDesc = Feed.str(map, "description");
        quiz.totalQuestions = Feed.toInt(Feed.str(map, "total_questions"));
        quiz.totalQuestionAnswered = Feed.toInt(Feed.str(map, "total_questions_answered"));
        quiz.isCompleted = Feed.isYes(Feed.str(map, "is_completed"));
        quiz.showQuestionsInSinglePage = Feed.isYes(Feed.str(map, "show_questions_in_single_page"));
        quiz.showResult = Feed.isYes(Feed.str(map, "show_result"));
        quiz.canRetakeQuiz = Feed.isYes(Feed.str(map, "can_retake"));
        quiz.isAnonymousQuizSurvey = Feed.isYes(Feed.str(map, "is_anonymous"));
        quiz.passingPercentage = Feed.toInt(Feed.str(map, "passing_percentage"));
        quiz.myPercentage = Feed.toInt(Feed.str(map, "my_percentage"));
        quiz.passingCriteria = Feed.isYes(Feed.str(map, "passing_criteria"));
        quiz.quizEndTime = Cache.time(Feed.str(map, "end_time"));
        // A question's type is a number.
        for (Object item : map.get("questions") instanceof ArrayList ? (ArrayList<Object>) map.get("questions") : new ArrayList<>()) {
            HashMap<String, Object> q = (HashMap<String, Object>) item;
            com.ms.engage.model.QuestionsModel question = new com.ms.engage.model.QuestionsModel();
            question.questionID = Feed.str(q, "id");
            question.questinName = Feed.str(q, "question");
            question.questionType = Feed.toInt(Feed.str(q, "type"));
            question.isMandatory = Feed.isYes(Feed.str(q, "is_mandatory"));
            // answers and correct_answers are always set, to empty lists when absent. your_answer
            // is set only when the question has the key, and yourAnswerText is then its first
            // value.
            for (String key : new String[]{"answers", "correct_answers", "your_answer"}) {
                ArrayList<String> values = new ArrayList<>();
                for (Object value : q.get(key) instanceof ArrayList ? (ArrayList<Object>) q.get(key) : new ArrayList<>())
                    values.add(String.valueOf(value));
                if (key.equals("answers"))
                    question.answerList = values;
                else if (key.equals("correct_answers"))
                    question.correctAnswer = values;
                else if (q.containsKey(key)) {
                    question.yourAnswerList = values;
                    question.yourAnswerText = values.isEmpty() ? "" : values.get(0);
                }
            }
            question.isCorrect = Feed.isYes(Feed.str(q, "is_correct"));
            // the measured line counts of the answers shown in the results, 0 until measured
            question.yourAnswerMaxSize = new ArrayList<>(java.util.Collections.nCopies(Math.max(question.answerList.size(),
                    question.yourAnswerList == null ? 0 : question.yourAnswerList.size()), 0));
            // The your-answer size list is as long as the longer of the answers and your answers,
            // and the correct list matches correct_answers. For example, 4 answers with 1 chosen
            // give [0,0,0,0].
            question.correctAnswerMaxSize = new ArrayList<>(java.util.Collections.nCopies(question.correctAnswer.size(), 0));
            quiz.questions.add(question);
        }
        return quiz;
    }

    // ---- trackers ----------------------------------------------------------------------------

    /** A tracker of the answer into Cache.masterTracker (its pin kept on the cached model). */
    private static com.ms.engage.model.TrackerModel parseTracker(HashMap<String, Object> map) {
        // Texts default to "" and last_submission_date to "0".
        com.ms.engage.model.TrackerModel tracker = new com.ms.engage.model.TrackerModel(Feed.str(map, "id"), Feed.str(map, "name"),
                String.valueOf(map.getOrDefault("last_submission_date", "0")), Feed.isYes(Feed.str(map, "is_pinned")),
                String.valueOf(map.getOrDefault("color_code", "")), String.valueOf(map.getOrDefault("icon_url", "")),
                String.valueOf(map.getOrDefault("mlink", "")), String.valueOf(map.getOrDefault("conversation_id", "")),
                String.valueOf(map.getOrDefault("conversation_name", "")));
        tracker.setFontType(String.valueOf(map.getOrDefault("font_type", "")));
        // The tracker replaces any earlier model under its id.
        Cache.masterTracker.put(tracker.getId(), tracker);
        return tracker;
    }

    /** A page of trackers ("trackers") into the list; a first page replaces it. extraInfo becomes whether the page came back empty. */
    @SuppressWarnings("unchecked")
    private static void storeTrackers(MTransaction transaction, ArrayList<com.ms.engage.model.TrackerModel> list, HashMap<String, Object> data) {
        // The first page, recognised from the URL, replaces the list.
        if (isFirstPage(transaction.url))
            list.clear();
        ArrayList<Object> page = data.get("trackers") instanceof ArrayList ? (ArrayList<Object>) data.get("trackers") : new ArrayList<>();
        for (Object item : page)
            list.add(parseTracker((HashMap<String, Object>) item));
        transaction.extraInfo = page.isEmpty();
    }

    // ---- ideas -------------------------------------------------------------------------------

    /** A campaign of the answer into Cache.masterIdeaCampaignList, the cached one updated in place. */
    private static com.ms.engage.model.IdeaCampaign parseCampaign(HashMap<String, Object> map) {
        // The cached campaign is reused by id.
        com.ms.engage.model.IdeaCampaign campaign = Cache.masterIdeaCampaignList.get(Feed.str(map, "id"));
        if (campaign == null) {
            campaign = new com.ms.engage.model.IdeaCampaign(Feed.str(map, "id"), Feed.str(map, "title"));
            Cache.masterIdeaCampaignList.put(campaign.id, campaign);
        }
        // Every field is overwritten from the answer, so the lists holding the campaign see the
        // change.
        campaign.title = Feed.str(map, "title");
        campaign.status = Feed.str(map, "status");
        campaign.teamId = Feed.str(map, "conversation_id");
        campaign.teamName = Feed.str(map, "conversation_name");
        campaign.creatorName = Feed.str(map, "from_user_name");
        campaign.creatorImgUrl = Feed.str(map, "from_user_photo");
        campaign.createdAt = Feed.str(map, "created_at");
        campaign.startDate = Feed.str(map, "start_date");
        campaign.endDate = Feed.str(map, "end_date");
        campaign.ideasCount = Feed.toInt(Feed.str(map, "ideas_count"));
        campaign.commentCount = Feed.toInt(Feed.str(map, "comment_count"));
        return campaign;
    }

    /** A page of campaigns ("campaigns") into the list; a first page replaces it. */
    @SuppressWarnings("unchecked")
    private static void storeCampaigns(String url, MModelVector<com.ms.engage.model.IdeaCampaign> list, HashMap<String, Object> data) {
        // The first page, recognised from the URL, replaces the list.
        if (isFirstPage(url))
            list.clear();
        for (Object item : data.get("campaigns") instanceof ArrayList ? (ArrayList<Object>) data.get("campaigns") : new ArrayList<>()) {
            com.ms.engage.model.IdeaCampaign campaign = parseCampaign((HashMap<String, Object>) item);
            // A campaign already in the list by id is not added again.
            if (list.getElement(campaign.id) == null)
                list.add(campaign);
        }
    }

    /** An idea of the answer into Cache.masterIdeaList, the cached one updated in place. */
    private static com.ms.engage.model.Idea parseIdea(HashMap<String, Object> map) {
        // The cached idea is reused by id, and every field is overwritten.
        com.ms.engage.model.Idea idea = Cache.masterIdeaList.get(Feed.str(map, "id"));
        if (idea == null) {
            idea = new com.ms.engage.model.Idea(Feed.str(map, "id"), Feed.str(map, "title"));
            Cache.masterIdeaList.put(idea.id, idea);
        }
        idea.title = Feed.str(map, "title");
        idea.status = Feed.str(map, "status");
        idea.teamName = Feed.str(map, "conversation_name");
        idea.parentCampaignId = Feed.str(map, "campaign_id");
        idea.parentCampaignName = Feed.str(map, "campaign_name");
        idea.isParentCampaignClose = Feed.isYes(Feed.str(map, "is_campaign_closed"));
        idea.creatorName = Feed.str(map, "from_user_name");
        idea.creatorImgUrl = Feed.str(map, "from_user_photo");
        idea.mobileUrl = Feed.str(map, "mobile_url");
        idea.upvoteCount = Feed.toInt(Feed.str(map, "upvote_count"));
        idea.downVoteCount = Feed.toInt(Feed.str(map, "downvote_count"));
        idea.commentCount = Feed.toInt(Feed.str(map, "comment_count"));
        idea.iUpvoted = Feed.isYes(Feed.str(map, "upvoted"));
        idea.iDownVoted = Feed.isYes(Feed.str(map, "downvoted"));
        idea.timeOfLastActivity = Cache.time(Feed.str(map, "updated_at"));
        return idea;
    }

    /** A page of ideas ("ideas") into the list, or (365) into the campaign of extraInfo's "ideaCampId"; a first page replaces it. */
    @SuppressWarnings("unchecked")
    private static void storeIdeas(MTransaction transaction, MModelVector<com.ms.engage.model.Idea> list, HashMap<String, Object> data) {
        // A null list means the campaign's own ideas, found through extraInfo's ideaCampId. That
        // campaign's ideasCount also follows the answer's total.
        if (list == null) {
            com.ms.engage.model.IdeaCampaign campaign = Cache.masterIdeaCampaignList.get((String) ((HashMap<String, Object>) transaction.extraInfo).get("ideaCampId"));
            if (campaign == null)
                return;
            list = campaign.ideas;
            campaign.ideasCount = Feed.toInt(Feed.str(data, "total"));
        }
        // The first page, recognised from the URL, replaces the list, and an idea already in it by
        // id is skipped.
        if (isFirstPage(transaction.url))
            list.clear();
        for (Object item : data.get("ideas") instanceof ArrayList ? (ArrayList<Object>) data.get("ideas") : new ArrayList<>()) {
            com.ms.engage.model.Idea idea = parseIdea((HashMap<String, Object>) item);
            if (list.getElement(idea.id) == null)
                list.add(idea);
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** A first page asks for no offset (or offset 0), no older page and no update since a time. */
    private static boolean isFirstPage(String url) {
        // For example, "?offset=0&limit=20" and "?page=1" are first pages, while "?offset=20" and
        // "?page=1&updated_from=x" are not. A URL without a query counts as a first page.
        String offset = param(url, "offset");
        String page = param(url, "page");
        return (offset == null || offset.equals("0")) && (page == null || page.equals("1") || page.equals("0"))
                && param(url, "updated_from") == null;
    }

    /** The value of a query parameter of the URL, or null. */
    static String param(String url, String name) {
        // A null URL or one without "?" has no parameters.
        if (url == null || !url.contains("?"))
            return null;
        // Splits the query on "&" and returns the raw, not URL-decoded, value after the first "=".
        // A pair without "=" or with an empty name is skipped, and the first match wins. For
        // example, "a?x=1&y=2" with "y" gives "2".
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
                return pair.substring(eq + 1);
        }
        return null;
    }

    /** The page size: the answer's "limit", else the request's. */
    /** The cached office location of a map ("id"), made when new. */
    private static com.ms.engage.model.OfficeLocationModel officeLocation(HashMap<String, Object> map) {
        // Creates and registers a model on the first sight of an id, so later answers fill the
        // same object.
        String id = Feed.str(map, "id");
        com.ms.engage.model.OfficeLocationModel location = Cache.officeLocationMaster.get(id);
        if (location == null)
            Cache.officeLocationMaster.put(id, location = new com.ms.engage.model.OfficeLocationModel(id));
        return location;
    }

    /** A location's fields: key, label, type, value (a list of users for "UT") and visibility (list, detail or both). */
    @SuppressWarnings("unchecked")
    private static ArrayList<com.ms.engage.model.OfficeLocationModel.InfoModel> locationFields(Object list) {
        ArrayList<com.ms.engage.model.OfficeLocationModel.InfoModel> fields = new ArrayList<>();
        for (Object item : list instanceof ArrayList ? (ArrayList<Object>) list : new ArrayList<>()) {
            HashMap<String, Object> map = (HashMap<String, Object>) item;
            // A null value becomes "". The last constructor argument tells whether the value is a
            // list.
            Object value = map.get("value") == null ? "" : map.get("value");
            com.ms.engage.model.OfficeLocationModel.InfoModel field = new com.ms.engage.model.OfficeLocationModel.InfoModel(Feed.str(map, "key"),
                    Feed.str(map, "label"), map.get("type") == null ? "" : Feed.str(map, "type"), value, value instanceof ArrayList);
            field.visibilityInfo = map.get("visibility") == null ? "" : Feed.str(map, "visibility");
            fields.add(field);
        }
        return fields;
    }

    /** The org chart's user of a map (id, name, title, photo, has_default_photo, reportees_count, i_am_following, is_multiple_hierarchy, manager, reportees), kept once per id. */
    @SuppressWarnings("unchecked")
    private static OrgUser orgUser(HashMap<String, Object> map) {
        String id = Feed.str(map, "id");
        OrgUser user = OrgUserCache.master.get(id);
        // A new user starts with "0" reportees and the last flag true.
        if (user == null)
            OrgUserCache.master.put(id, user = new OrgUser(id, "", "", "", "", "0", false, false, true));
        // Descriptive fields are overwritten only when the map has a name, so a bare {id}
        // reference keeps what is cached.
        if (map.get("name") != null) {
            user.name = Feed.str(map, "name");
            user.title = Feed.str(map, "title");
            user.photo = map.get("photo") == null ? "" : Feed.str(map, "photo");
            user.hasDefaultPic = Feed.isYes(Feed.str(map, "has_default_photo"));
            user.reporteesCount = map.get("reportees_count") == null ? "0" : Feed.str(map, "reportees_count");
            user.isFollowing = Feed.isYes(Feed.str(map, "i_am_following"));
            user.isMultipleHierarchy = Feed.isYes(Feed.str(map, "is_multiple_hierarchy"));
        }
        // manager and reportees are replaced only when present as arrays, recursing through
        // orgUsers.
        if (map.get("manager") instanceof ArrayList) {
            user.manager.clear();
            user.manager.addAll(orgUsers(map.get("manager")));
        }
        if (map.get("reportees") instanceof ArrayList) {
            user.reportees.clear();
            user.reportees.addAll(orgUsers(map.get("reportees")));
        }
        return user;
    }

    /**
     * Parses a list of org users, each through orgUser. A non-list value gives an empty list.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<OrgUser> orgUsers(Object list) {
        ArrayList<OrgUser> users = new ArrayList<>();
        for (Object item : list instanceof ArrayList ? (ArrayList<Object>) list : new ArrayList<>())
            users.add(orgUser((HashMap<String, Object>) item));
        return users;
    }

    /**
     * Returns the answer's limit as text, else the URL's limit query value, else null.
     */
    private static String limitOf(Map<String, Object> data, String url) {
        Object limit = data.get("limit");
        return limit != null ? String.valueOf(limit) : param(url, "limit");
    }

    /**
     * Returns the application instance while its weak reference still holds one, else the current
     * activity, which may be null.
     */
    private static Context context() {
        if (EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null)
            return EngageApp.baseAppIntsance.get();
        return activity();
    }

    /**
     * Returns the base activity from its weak reference, or null when none is set.
     */
    private static Activity activity() {
        return BaseActivity.baseIntsance == null ? null : BaseActivity.baseIntsance.get();
    }
}
