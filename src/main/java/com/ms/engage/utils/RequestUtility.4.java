package com.ms.engage.utils;

import android.content.Context;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.comm.ICacheModifiedListener;

import org.jetbrains.annotations.NotNull;

/**
 * Builds request URLs against Constants.JSON_GET_URL and queues them with TransactionQManager as
 * Transactions. Every response goes to Cache.responseHandler, and the caller's listener is passed
 * along. The numeric request code in each Transaction must stay paired with its endpoint.
 */
public class RequestUtility {

    public static void getPostReviewHistory(ICacheModifiedListener listener, String contentId) {
        String[] extraParams = new String[0];
        String url = String.format("%sposts/%s/review_history.json", Constants.JSON_GET_URL, contentId);
        String cookie = Utility.getCookie();
        // contentId fills the URL path and is also passed as the transaction object.
        Transaction tx = new Transaction(1, "GET", url, cookie, 679, extraParams, Cache.responseHandler, listener, contentId, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }

    public static void getPostReviewSettingsRequest(ICacheModifiedListener listener, Context context, int latestCount, String conversationId, String feedTypeID) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("/posts/");
        urlBuilder.append(conversationId);
        urlBuilder.append("/get_review_settings.json?feed_id=");
        urlBuilder.append(feedTypeID);
        String url = urlBuilder.toString();
        String cookie = Utility.getCookie();
        // feedTypeID is appended to feed_id as given.
        Transaction tx = new Transaction(1, "GET", url, cookie, 681, new String[1], Cache.responseHandler, listener, conversationId, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }

    public static void getProjectPostsOrWikis(ICacheModifiedListener listener, String contentId, Context context, int type, int offset, int limit) {
        String extraInfo = "";
        StringBuilder urlBuilder;
        // Types are handled in pairs that share a URL shape. Any other type leaves the URL as the
        // empty string but still queues the request. In the first three shapes offset is sent as
        // "page". In the v2 wikis shape it is sent as "offset".
        switch (type) {
            case 176:
            case 182:
                urlBuilder = new StringBuilder();
                urlBuilder.append(Constants.JSON_GET_URL);
                urlBuilder.append("posts.json");
                urlBuilder.append("?all_post=T");
                urlBuilder.append("&conversation_id=");
                urlBuilder.append(contentId);
                urlBuilder.append("&page=").append(offset);
                urlBuilder.append("&limit=").append(limit);
                urlBuilder.append("&allowEmoji=").append(true);
                extraInfo = urlBuilder.toString();
                break;
            case 177:
            case 180:
                urlBuilder = new StringBuilder();
                urlBuilder.append(Constants.JSON_GET_URL);
                urlBuilder.append("wikis.json");
                urlBuilder.append("?page=").append(offset);
                urlBuilder.append("&limit=").append(limit);
                extraInfo = urlBuilder.toString();
                break;
            case 178:
            case 179:
                urlBuilder = new StringBuilder();
                urlBuilder.append(Constants.JSON_GET_URL);
                urlBuilder.append("posts.json");
                urlBuilder.append("?all_post=T");
                urlBuilder.append("&page=").append(offset);
                urlBuilder.append("&limit=").append(limit);
                urlBuilder.append("&allowEmoji=").append(true);
                extraInfo = urlBuilder.toString();
                break;
            case 175:
            case 181:
                urlBuilder = new StringBuilder();
                urlBuilder.append(Constants.JSON_GET_URL);
                urlBuilder.append("v2/wikis.json?mode=all&project_id=");
                urlBuilder.append(contentId);
                urlBuilder.append("&limit=");
                urlBuilder.append(limit);
                urlBuilder.append("&offset=");
                urlBuilder.append(offset);
                extraInfo = urlBuilder.toString();
                break;
        }
        String cookie = Utility.getCookie();
        // The incoming type is reused as the request code. The fields carry the session id,
        // contentId and offset as a string.
        Transaction transaction = new Transaction(1, "GET", extraInfo, cookie, type, new String[]{Engage.sessionId, contentId, offset + ""}, Cache.responseHandler, listener, contentId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getQuizPlayer(ICacheModifiedListener listener, String quizId, int page, Context context, String type, boolean isAudiencePage) {
        // When the network is unavailable nothing is queued, and the listener gets no call from
        // this method.
        if (Utility.isNetworkAvailable(context)) {
            String url = new StringBuffer()
                    .append(Constants.JSON_GET_URL)
                    .append(type.equalsIgnoreCase("QZ") ? "v2/quiz/" : "v2/survey/").append(quizId)
                    .append(isAudiencePage ? "/audience.json?limit=20&page=" : "/players.json?limit=20&page=").append("" + page)
                    .toString();

            String cookie = Utility.getCookie();
            Transaction tx = new Transaction(1, "GET", url, cookie, 394, null,
                    Cache.responseHandler, listener, null, 1);
            // The page number is attached after construction as extraInfo, alongside the page in
            // the URL.
            tx.extraInfo = page;
            TransactionQManager.getInstance().addRoRToQueue(tx);
        }
    }

    public static void getRecentDirectMessagesRequest(ICacheModifiedListener listener, Context context, String[] recentDmList) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("feeds/direct_messages/check_append_msg.json");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        // The same recentDmList array is sent as the POST params and also passed as the
        // transaction object.
        Transaction transaction = new Transaction(1, "POST", str, cookie, 422, recentDmList, Cache.responseHandler, listener, recentDmList, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getRecentSearch(ICacheModifiedListener listener) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/get_saved_and_recent_searches.json");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        Transaction tx = new Transaction(1, "GET", str, cookie, 702, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }

    public static void getRecentStatusList(ICacheModifiedListener listener) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/custom_status.json");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", str, cookie, 580, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getRecommendedLearning(ICacheModifiedListener listener) {
        String[] data = new String[]{};
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/learn/my_learning.json");
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 597, data, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getResourceReservationList(ICacheModifiedListener listener) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("events/get_company_resources.json?scope=company_resources&with_location=true");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        Transaction tx = new Transaction(1, "GET", str, cookie, 698, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }

    public static void getReviewVoteList(ICacheModifiedListener listener, String msgId, int type, int position) {
        String[] extraParams = {msgId};
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/learn/reviews/")
                .append(msgId)
                .append("/votings.json?vote=")
                .append(type);
        String url = sb.toString();
        String cookie = Utility.getCookie();
        // A vote type of 1 selects one request code; any other value selects the second. The same
        // type is also sent as the "vote" query value.
        Transaction tx = new Transaction(1, "GET", url, cookie,
                type == 1 ? 631 : 632,
                extraParams, Cache.responseHandler, listener, position, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }

    public static void getSearchTaskList(ICacheModifiedListener listener, String searchString, String projectId, boolean isGlobalSearch) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("tasks/new_index.json?query=");
        urlBuilder.append(searchString);
        urlBuilder.append("&global_like_search=Y");
        String str = urlBuilder.toString();

        // When isGlobalSearch is true, the URL built above is replaced by the one scoped to
        // projectId. projectId is read only on this path.
        if (isGlobalSearch) {
            urlBuilder = new StringBuilder();
            urlBuilder.append(Constants.JSON_GET_URL);
            urlBuilder.append("projects/");
            urlBuilder.append(projectId);
            urlBuilder.append("/tasks/new_index.json?query=");
            urlBuilder.append(searchString);
            urlBuilder.append("&global_like_search=Y");
            str = urlBuilder.toString();
        }

        String cookie = Utility.getCookie();
        // searchString is passed as the transaction object under the key "searchString",
        // separately from the URL.
        Map<String, String> reqObject = new HashMap<>();
        reqObject.put("searchString", searchString);

        Transaction transaction = new Transaction(1, "GET", str, cookie, 326, new String[1], Cache.responseHandler, listener, reqObject, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getSessionOfficeLocations(ICacheModifiedListener listener) {
        String[] data = new String[]{};
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("office_locations.json?lite=true");
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 670, data, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getSharedNotes(ICacheModifiedListener listener, int latestCount, String order) {
        int pg = 1;
        String url = new StringBuilder()
                .append(Constants.JSON_GET_URL)
                .append("v2/notes.json?note_filter=Shared With Me")
                .append("&note_sort=")
                .append(order).toString();

        // Turns a count of notes already loaded into the next page number, with a fixed page size
        // of 200. A count of 0 gives page 1, 200 gives page 2, and 250 gives page 3, because any
        // remainder adds one more page.
        if (latestCount != 0) {
            int val = latestCount / 200;
            pg = val + 1;
            if (latestCount % 200 != 0) {
                pg += 1;
            }
        }
        url = url.concat("&page=").concat(String.valueOf(pg)).concat("&limit=").concat(String.valueOf(200));

        String[] data = new String[]{Engage.sessionId, "" + latestCount, "20", "2", "Y"};
        String cookie = Utility.getCookie();
        // pg is passed with the request, so the page number computed above travels with it.
        Transaction tx = new Transaction(1, "GET", url, cookie, 531, data, Cache.responseHandler, listener, pg, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }

    public static void getSubWikisById(ICacheModifiedListener listener, String wikiId, Context context, int index, int subIndex) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/wikis/get_children_wikis.json?hierarchy=lru&parent_id=");
        urlBuilder.append(wikiId);
        urlBuilder.append("&mode=all");
        String str = urlBuilder.toString();

        // Only the index is sent as a field. wikiId goes both into the URL and into extraInfo.
        String[] fields = new String[]{"" + index};
        // Nothing is queued when the network is unavailable.
        if (Utility.isNetworkAvailable(context)) {
            String cookie = Utility.getCookie();
            Transaction transaction = new Transaction(1, "GET", str, cookie, 384, fields, Cache.responseHandler, listener, null, 1);
            transaction.extraInfo = wikiId;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getTeamLearning(ICacheModifiedListener listener, String tid) {
        String[] data = new String[]{};
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/learn/teams/")
                .append(tid)
                .append("/courses.json");
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 599, data, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTeamTracker(@NotNull ICacheModifiedListener listener, int offset, String conversationId, int type) {
        String order = "";
        String orderBy = "";

        // A type of 0 sorts by name with order "A". Any other value sorts by last_activity with
        // order "D". The page size is fixed at 200.
        if (type == 0) {
            order = "A";
            orderBy = "name";
        } else {
            order = "D";
            orderBy = "last_activity";
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/trackers.json?&order=");
        urlBuilder.append(order);
        urlBuilder.append("&order_by=");
        urlBuilder.append(orderBy);
        urlBuilder.append("&status=active");
        urlBuilder.append("&page=");
        urlBuilder.append(offset);
        urlBuilder.append("&limit=");
        urlBuilder.append(200);
        urlBuilder.append("&conversation_id=");
        urlBuilder.append(conversationId);
        String url = urlBuilder.toString();

        String cookie = Utility.getCookie();
        String args[] = new String[]{};
        // offset goes both into the URL as "page" and into the transaction.
        Transaction transaction = new Transaction(1, "GET", url, cookie, 577, args, Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTempMediaGalleryItems(ICacheModifiedListener listener, String limit, String searchString, String position, int baseToStart, int offset) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/media_gallery/media.json");
        urlBuilder.append("?page=").append(offset);
        urlBuilder.append("&limit=").append(200);
        String url = urlBuilder.toString();

        // Only a baseToStart of exactly 1 adds pinned sorting. The page size is fixed at 200
        // whatever the arguments.
        if (baseToStart == 1) {
            url = url.concat("&sort_by=" + "pinned");
        }
        // The value of limit is sent as conversation_id, not as a page size.
        if (limit != null) {
            url = url.concat("&conversation_id=".concat(limit));
        }
        // searchString is appended after a bare '&', so it must already be in "key=value" form. An
        // empty or null value adds nothing.
        if (searchString != null && !searchString.isEmpty()) {
            url = url.concat("&" + searchString);
        }
        if (position != null && !position.isEmpty()) {
            url = url.concat("&mlink=".concat(position));
        }

        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 565, null, Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getToDoShareUserRequest(ICacheModifiedListener listener) {
        // The flag is set before the request is queued, whatever the outcome of the request.
        ToDosCache.isShareUserReqSend = true;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("todos/get_shared_to.json");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", str, cookie, 452, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTrackerDetails(ICacheModifiedListener listener, String trackerId) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/trackers/")
                .append(trackerId)
                .append(".json");
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 578, new String[0], Cache.responseHandler, listener, trackerId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTranscriptTemplates(ICacheModifiedListener listener) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/learn/transcript_templates.json?user_id=")
                .append(Engage.felixId);
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 663, new String[1], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUnreadDirectMessageRequest(ICacheModifiedListener listener) {
        int startFrom = FeedsCache.unreadDirectMessagesList.size();
        // startFrom is the number of unread direct messages already cached. It drives both the URL
        // and the fields sent below. With 0 cached the URL ends "?all_comments=N&filter=U". With 1
        // cached it ends "&offset=1&filter=U". With 5 cached it ends "&updated_from=<updatedAt of
        // the 5th item>&offset=5&filter=U".
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("feeds/direct_messages.json?all_comments=N");
        String url = urlBuilder.toString();
        if (startFrom != 0) {
            if (startFrom != 0) {
                // updated_from is added only when at least two messages are cached. It uses the
                // last cached item, so the list order decides which timestamp is sent.
                if (startFrom > 1) {
                    // Needs at least two cached items; startFrom - 1 indexes the last one.
                    String updatedAt = FeedsCache.unreadDirectMessagesList.get(startFrom - 1).updatedAt;
                    url = url.concat("&updated_from=" + updatedAt);
                }
            }
            urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            urlBuilder.append("&offset=");
            urlBuilder.append(startFrom);
            url = urlBuilder.toString();
        } else {
            urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            url = urlBuilder.toString();
        }
        urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        // The unread filter is appended on every path, after any offset, so it is always the last
        // parameter.
        urlBuilder.append("&filter=U");
        url = urlBuilder.toString();

        String[] fields = new String[]{Engage.sessionId, "" + startFrom, "20", "2", "Y"};
        String cookie = Utility.getCookie();
        Transaction tx = new Transaction(1, "GET", url, cookie, 301, fields, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }

    public static void getUserNotificationSettingRequest(ICacheModifiedListener listener, String[] params) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/users/notifications/get_settings.json");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        // The caller's params are sent as the POST body fields as given.
        Transaction transaction = new Transaction(1, "POST", str, cookie, 417, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Reportees and siblings are requested together, 50 of each. siblings_offset is always 0 here.
     * The first page (offset 0) uses a different request code from later pages.
     */
    public static void getUserOrgChart(ICacheModifiedListener listener, String userId, int offset) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/users/")
                .append(userId)
                .append("/get_reportees.json")
                .append("?limit=").append(50).append("&offset=").append(offset)
                .append("&send_siblings=true&siblings_limit=").append(50).append("&siblings_offset=0");
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, offset == 0 ? 685 :
                690, new String[0], Cache.responseHandler, listener, userId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUserSiblingOrgChart(ICacheModifiedListener listener, String userId, int offset) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL);
        // With offset 0, only the first page of reportees is requested. Any other offset moves
        // siblings paging instead, and the reportees offset is left out of the URL.
        if(offset == 0){
            sb.append("v2/users/")
                    .append(userId)
                    .append("/get_reportees.json?limit=").append(50);
            sb.append("&offset=").append(offset);
        }else {
            sb.append("v2/users/")
                    .append(userId)
                    .append("/get_reportees.json?send_siblings=true&siblings_limit=").append(50);
            sb.append("&siblings_offset=").append(offset);
        }

        String url = sb.toString();
        String cookie = Utility.getCookie();
        // The request code follows the same rule as the URL: one code for offset 0, another for
        // any other offset.
        Transaction transaction = new Transaction(1, "GET", url, cookie, offset == 0 ? 692 :
                693, new String[0], Cache.responseHandler, listener, userId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getVaultData(ICacheModifiedListener listener, @NotNull String folderId, int offset) {
        // folderId is sent both in the URL and as the only field. offset is used as the page
        // number with a page size of 10.
        String args[] = new String[]{folderId};
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/vaults.json?fid=");
        urlBuilder.append(folderId);
        urlBuilder.append("&page=");
        urlBuilder.append(offset);
        urlBuilder.append("&limit=");
        urlBuilder.append(10);
        String url = urlBuilder.toString();

        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 674, args, Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The URL is chosen in two stages. A base URL is built from folderId. Then, only when the
     * network is available, it may be replaced. The order of checks is project level first, then a
     * non-empty nextFolderId, then the ALL_WIKIS_ID case. A null folderId throws at the first
     * check.
     */
    public static void getWikisById(ICacheModifiedListener listener, String folderId, String nextFolderId, Context context, int offset, int folderPosition, boolean isProjectLevel) {
        String extraData = "";
        StringBuilder urlBuilder;

        // The recent-wikis mode is sent without limit or offset.
        if (folderId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
            urlBuilder = new StringBuilder();
            urlBuilder.append(Constants.JSON_GET_URL);
            urlBuilder.append("v2/wikis.json?&hierarchy=lru&mode=");
            urlBuilder.append(folderId);
            extraData = urlBuilder.toString();
        } else {
            urlBuilder = new StringBuilder();
            urlBuilder.append(Constants.JSON_GET_URL);
            urlBuilder.append("v2/wikis.json?mode=");
            urlBuilder.append(folderId);
            urlBuilder.append("&limit=");
            urlBuilder.append(Constants.WIKIS_LIMIT);
            urlBuilder.append("&hierarchy=lru&offset=");
            urlBuilder.append(offset);
            extraData = urlBuilder.toString();
        }

        String str = extraData;
        // The fields carry offset and nextFolderId for every branch, even when the URL does not
        // use nextFolderId.
        String[] fields = new String[]{"" + offset, nextFolderId};
        if (Utility.isNetworkAvailable(context)) {
            int paramType;
            // The project-level branch treats folderId as a project id and ignores nextFolderId.
            if (isProjectLevel) {
                paramType = 384;

                StringBuilder sb = new StringBuilder();
                sb.append(Constants.JSON_GET_URL)
                        .append("v2/wikis.json?mode=all&project_id=")
                        .append(folderId);
                sb.append("&hierarchy=lru&limit=").append(Constants.WIKIS_LIMIT).append("&offset=").append(offset);
                str = sb.toString();
            } else if (nextFolderId != null && !nextFolderId.isEmpty()) {
                paramType = 389;

                String subUrl;
                // As in the base URL, the recent mode omits limit and offset.
                if (folderId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Constants.JSON_GET_URL)
                            .append("v2/wikis.json?mode=")
                            .append(folderId);
                    sb.append("").append("&hierarchy=lru").append("&project_id=").append(nextFolderId);
                    subUrl = sb.toString();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Constants.JSON_GET_URL)
                            .append("v2/wikis.json?mode=").append(folderId);
                    sb.append("&hierarchy=lru&project_id=").append(nextFolderId);
                    sb.append("&limit=").append(Constants.WIKIS_LIMIT);
                    sb.append("&offset=").append(offset);

                    subUrl = sb.toString();
                }
                str = subUrl;
            } else {
                paramType = 384;

                // Any other folderId keeps the base URL built above.
                if (folderId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)) {
                    str = Constants.JSON_GET_URL + "v2/wikis/conversation_for_tree.json?limit=" + Constants.WIKIS_LIMIT + "&offset=" + offset;
                }
            }

            String cookie = Utility.getCookie();
            Transaction transaction = new Transaction(1, "GET", str, cookie, paramType, fields, Cache.responseHandler, listener, null, 1);
            // folderId is attached as extraInfo on every branch.
            transaction.extraInfo = folderId;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

}
