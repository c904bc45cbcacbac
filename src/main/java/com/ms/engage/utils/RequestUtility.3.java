package com.ms.engage.utils;

import android.content.Context;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.LibraryCategoryModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds GET requests against Constants.JSON_GET_URL with the current cookie and hands each one to
 * the TransactionQManager queue. No method waits for a response. Results reach the listener passed
 * in, along with the extra object given to the Transaction.
 */
public class RequestUtility {
    public static void getFeedAdvanceTaskRequest(String taskId, ICacheModifiedListener mListener, AdvancedTask task) {
        // Only the first 15 comments per feed item are requested. The task object travels with the
        // transaction as its extra data.
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_TASK_FEED_URL+taskId+"/feed.json?comment_limit=15",Utility.getCookie(), 108,new String[1],Cache.responseHandler, mListener,task);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getFeedConfiguration(ICacheModifiedListener mListener) {
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL + "v2/feeds/get_primary_secondary_list.json",Utility.getCookie(), 583,new String[]{},Cache.responseHandler, mListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getFeedFilterValues (ICacheModifiedListener mListener){
        // This uses the same URL as getFeedSetting. Only the request code (440 here, 589 there)
        // tells the two responses apart.
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL + "v2/feeds/get_settings.json",Utility.getCookie(), 440,new String[]{},Cache.responseHandler, mListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getFeedSetting(ICacheModifiedListener mListener) {
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL + "v2/feeds/get_settings.json",Utility.getCookie(), 589,new String[]{},Cache.responseHandler, mListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getFileLikeList(String attachmentId, ICacheModifiedListener mListener) {
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL+"likes.json?likeable_type=Attachment&likeable_id="+attachmentId,Utility.getCookie(), 348,new String[1],Cache.responseHandler, mListener,attachmentId,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getHashTagCategories(@NotNull ICacheModifiedListener mListener, @NotNull String placement, int page) {

        int requestCode = 614;
        String url = Constants.JSON_GET_URL + "hash_tags/filter.json";
        // Any non-zero page switches to request code 615 and adds an offset, so the first page and
        // later pages come back under different codes. Only page 0 with a placement other than
        // POPULAR gets the bare limit of 50.
        if (page != 0) {
            url += "?limit=50&offset=" + (page);
            requestCode = 615;
        } else {
            if (!placement.equalsIgnoreCase("POPULAR")) {
                url += "?limit=50";
            }
        }
        // These suffixes depend on the branch above having added a '?'. Page 0 with SUPER gives
        // "filter.json?limit=50&type=S". Page 0 with POPULAR skips the limit above and gets
        // "filter.json?type=P&limit=20".
        if (placement.equalsIgnoreCase("SUPER")) {
            url += "&type=S";
        } else if (placement.equalsIgnoreCase("POPULAR")) {
            url += "?type=P&limit=20";
        }

        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{placement},
                Cache.responseHandler, mListener, placement, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getILTSessions(ICacheModifiedListener mListener, String topicId, String iltCourseFilter, String iltSessionFilter) {
        int requestCode = 668;
        StringBuilder url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/").append(topicId).append("/course_sessions.json");
        // Each filter is added only when it is non-null. The session filter is joined with '&',
        // after the '?' that the course filter adds.
        url.append(iltCourseFilter != null ? "?filter=" + iltCourseFilter : "");
        url.append(iltSessionFilter != null ? "&session_filter=" + iltSessionFilter : "");
        Transaction sTransaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), requestCode, new String[]{},
                Cache.responseHandler, mListener, topicId, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getLibraryDetails(ICacheModifiedListener mListener, String libraryId) {

        int requestCode = 696;
        String url = Constants.JSON_GET_URL + "users/libraries/" + libraryId + ".json";


        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{},
                Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getLibraryItemsList(ICacheModifiedListener mListener, String libraryId, LibraryCategoryModel libraryCategoryModel, boolean isPullToRefresh) {
        // With no completeUrl nothing is queued and the listener is never called.
        if (Engage.completeUrl == null)
            return;

        int requestCode = 647;
        // The offset is the number of items already held by the category, so each call continues
        // after the last loaded item. A pull to refresh restarts from 0. The offset is also stored
        // in dataMap so the response can be matched to the page it asked for.
        int pageNumber = isPullToRefresh ? 0 : libraryCategoryModel.getItemList().size();
        String url = Constants.JSON_GET_URL + "users/libraries/" + libraryId + "/categories/" + libraryCategoryModel.getId() + "/library_items/get_library_items.json?" + "limit=" + 200 + "&offset=" + pageNumber;

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("model", libraryCategoryModel);
        dataMap.put("page", pageNumber);

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[1], Cache.responseHandler, mListener, dataMap, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getLibraryList(ICacheModifiedListener mListener) {
        if (Engage.completeUrl == null)
            return;

        int requestCode = 646;
        String url = Constants.JSON_GET_URL + "users/libraries/get_libraries.json";

        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[1],
                Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getMediaGalleryFilters(ICacheModifiedListener mListener, String projectId) {
        int requestCode = 650;
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("projectId", projectId);
        dataMap.put("filterDataChanged", false);
        // A null projectId requests the global "v2/media_gallery/filters.json" instead of a
        // project-scoped one. filterDataChanged always starts as false here.
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/media_gallery/").append(projectId != null ? projectId + "/" : "").append("filters.json").toString();
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[1],
                Cache.responseHandler, mListener, dataMap, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getMediaGalleryItemRelatedActionsRequest(ICacheModifiedListener mListener, Context context, MediaGalleryItem item) {
        // When offline this returns without queueing anything, so the listener gets no callback.
        if (Utility.isNetworkAvailable(context)) {
            int requestCode = 381;
            String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/files/")
                    .append(item.id).append("/user_actions.json").toString();
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(),
                    requestCode, null, Cache.responseHandler, mListener, item, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getMediaGalleryItems(ICacheModifiedListener mListener, String conversationId, String nextRequestParams, int sortByPinned, int pageNumber, String selectView) {
        // Without a conversation the request is sent as 562, and when scoped to a conversation it
        // is sent as 564.
        int requestCode = conversationId == null ? 562 : 564;
        String url = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/media_gallery/media.json").append("?page=").append(pageNumber).append("&limit=").append(200).toString();
        if (sortByPinned == 1)
            url += "&sort_by=pinned";
        if (conversationId != null) {
            url += "&conversation_id=" + conversationId;
        }
        if (selectView != null) {
            url += "&refine=" + selectView;
            // The refine view overrides the 562/564 choice made above, so any request with a
            // selectView goes out as 649, whether or not there is a conversation.
            requestCode = 649;
        }
        // nextRequestParams is appended as an already-encoded query fragment. Null or empty adds
        // nothing.
        if (nextRequestParams != null && !nextRequestParams.isEmpty())
            url += "&" + nextRequestParams;

        Transaction transaction;
        if (selectView == null) {
            transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                    null, Cache.responseHandler, mListener, pageNumber, 1);
        } else {
            transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                    new String[]{selectView}, Cache.responseHandler, mListener, pageNumber, 1);
        }

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getMultipleTeamList(ICacheModifiedListener mListener, @NotNull String placement) {

        int requestCode = 697;
        String url = Constants.JSON_GET_URL + "feeds/cc_teams_list.json?id=" + placement;

        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{},
                Cache.responseHandler, mListener, placement, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getMyChatNotifications(ICacheModifiedListener mListener, int pageNumber) {
        int requestCode = 682;
        // Chats are fetched 50 per page, and the page number is carried as extra data.
        String url = Constants.JSON_GET_URL + "chats/list.json?&page=" + pageNumber + "&limit=" + 50;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[1], Cache.responseHandler, mListener, pageNumber, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getMyLearning(ICacheModifiedListener mListener) {
        int requestCode = 593;
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL + "v2/learn/my_learning.json",Utility.getCookie(), requestCode,new String[]{},Cache.responseHandler, mListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getMyNotes(ICacheModifiedListener mListener, int offSet, String selectedDropdownValue) {
        int requestCode = 529;
        String url = Constants.JSON_GET_URL + "v2/notes.json" + "?note_filter=Created By Me" + "&note_sort=" + selectedDropdownValue;

        // Turn the number of notes already loaded into the page to request
        int page = 1;
        if (offSet != 0) {
            // Worked numbers: an offset of 200 gives 200 / 200 + 1 = page 2 with no remainder; an
            // offset of 250 gives page 2, and the remainder of 50 bumps it to page 3. An offset of
            // 0 keeps page 1.
            page = offSet / 200 + 1;
            if (offSet % 200 != 0) {
                page+=1;
            }
        }

        url += "&page=" + page + "&limit=" + 200;

        // The offset is sent as a string parameter alongside the computed page, so both the raw
        // count and the page are available with the request.
        String[] paramsValue = new String[]{Engage.sessionId, "" + offSet, "20", "2", "Y"};

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                paramsValue, Cache.responseHandler, mListener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getMyStaffLearning(ICacheModifiedListener mListener, int pageNumber) {
        int requestCode = 684;
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/staff_learning.json").append("?limit=").append(50)
                .append("&page=").append(String.valueOf(pageNumber)).toString();
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[1], Cache.responseHandler, mListener, pageNumber, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getMyTranscripts(ICacheModifiedListener mListener, int pageNumber) {
        int requestCode = 662;
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/transcripts.json?user_id=")
                .append(Engage.felixId).append("&page=").append(String.valueOf(pageNumber))
                .append("&per_page=")
                .append(50)
                .toString();
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[1], Cache.responseHandler, mListener, pageNumber, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getNavigateTopOrgChart(ICacheModifiedListener mListener) {

        int requestCodeNUL = 686;
        String urlNUL = Constants.JSON_GET_URL + "v2/users/top_org_chart.json";
        String[] paramsValue = new String[]{};
        Transaction transactionNUL = new Transaction(1, "GET", urlNUL, Utility.getCookie(), requestCodeNUL,
                paramsValue, Cache.responseHandler, mListener, "0", 1);
        TransactionQManager.getInstance().addRoRToQueue(transactionNUL);
    }

    public static void getNoteDetail(@Nullable ICacheModifiedListener mListener, @NotNull String noteId, boolean isDraft) {
        if (Engage.completeUrl == null)
            return;
        int requestCode = 532;
        String url = Constants.JSON_GET_URL + "v2/notes/" + noteId+".json";
        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[1], Cache.responseHandler, mListener, isDraft, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getNoteShareUser(ICacheModifiedListener mListener, @NotNull String noteId) {

        int requestCode = 549;
        String url = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/collaborators.json";

        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{},
                Cache.responseHandler, mListener, noteId, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getOCGroupInviteColleagueRequest(ICacheModifiedListener mListener, Context context, Project groupItem) {
        // Nothing is queued while JSON_GET_URL is null. groupItem must be non-null, since its id
        // is read to build the URL.
        if(Constants.JSON_GET_URL == null)
            return ;

        int requestCode = 272;
        String url = Constants.JSON_GET_URL + "conversations/" + groupItem.id+"/settings.json";


        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[]{},Utility.getresponseHandler(), mListener, groupItem, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getOfficeLocation(ICacheModifiedListener mListener, int page,String idExcludeStr) {
        int requestCode = 459;
        // idExcludeStr is taken as a ready-made query fragment and is added only when non-null. It
        // is also passed on as the only parameter value.
        String url = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_list.json" + "?limit=" + Constants.LOCATION_LIMIT_SIZE
                + "&page=" + page + (idExcludeStr != null ? "&" + idExcludeStr : "");
        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[]{idExcludeStr}, Cache.responseHandler, mListener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getOfficeLocationDetails(ICacheModifiedListener mListener, String officeLocationId) {
           int requestCode = 460;
           String url = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_details?id=" +officeLocationId;
           Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                   null, Cache.responseHandler, mListener, null, 1);
           TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getOfficeLocationDetailsWithSection(ICacheModifiedListener mListener, String officeLocationId) {
        int requestCode = 501;
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/office_locations/get_office_location_details?id=").append(officeLocationId)
                .append("&showSections=true").toString();
        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                null, Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getOfficeLocationLite(ICacheModifiedListener mListener, int page) {
             int requestCode = 469;
            String url = new StringBuilder().append(Constants.JSON_GET_URL)
                    .append("v2/office_locations/get_list_with_search.json?limit=")
                    .append(Constants.LOCATION_LITE_LIMIT_SIZE).append("&page=").append(page).toString();
            Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                    null, Cache.responseHandler, mListener, page, 1);
            TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getOtherLearning(ICacheModifiedListener mListener, String profileId) {
        int requestCode = 598;
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL + "v2/learn/my_learning/profile_courses.json?profile_id=" + profileId + "&loc=P" ,Utility.getCookie(), requestCode,new String[]{},Cache.responseHandler, mListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }

    public static void getPendingToDoListOther(ICacheModifiedListener mListener, String shareUserId) {

        int requestCode = 453;

        String[] paramsValue = new String[]{Engage.sessionId};

        String url = Constants.JSON_GET_URL + "todos/pending.json";
        url += "?share_user_id=" + shareUserId;

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                paramsValue, Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getPendingTodoList(boolean isForceRefresh, ICacheModifiedListener mListener) {

        int requestCode = 162;

        String[] paramsValue = new String[]{Engage.sessionId};

        // The force-refresh flag is added only when true. Otherwise the plain pending list is
        // requested.
        String url = Constants.JSON_GET_URL + "todos/pending.json" + (isForceRefresh ? "?is_force_refresh=true" : "");

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                paramsValue, Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


    public static void getPinnedActiveConvRequest(ICacheModifiedListener mListener, Context context, IHttpTransactionListener hListener, boolean istoDownload) {
        if(Constants.JSON_GET_URL == null)
            return ;


        int requestCode = 691;
        String url = Constants.JSON_GET_URL + "chats/consolidate_list.json?include_inbox=true&limit=50";


        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[]{}, hListener, mListener, istoDownload, 1);
        // Unlike most requests here, the response goes to the caller's hListener instead of
        // Cache.responseHandler.
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);

        // Mark the inbox request as sent
        Cache.inboxRequestResponse = 1;
    }

    public static void getPinnedNotes(ICacheModifiedListener mListener, int offSet, String selectedDropdownValue) {
        int requestCode = 530;
        String url = Constants.JSON_GET_URL + "v2/notes.json" + "?note_filter=Pinned By Me" + "&note_sort=" + selectedDropdownValue;
        // Turn the number of notes already loaded into the page to request
        int page = 1;
        if (offSet != 0) {
            // Same paging as getMyNotes: 200 items loaded gives page 2, 250 gives page 3, 0 stays
            // on page 1. The 200 here must match the limit sent below.
            page = offSet / 200 + 1;
            if (offSet % 200 != 0) {
                page+=1;
            }
        }
        url += "&page=" + page + "&limit=" + 200;
        String[] paramsValue = new String[]{Engage.sessionId, "" + offSet, "20", "2", "Y"};
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                paramsValue, Cache.responseHandler, mListener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getPinnedTracker(@NotNull ICacheModifiedListener mListener, int pageNumber) {
        int requestCode = 576;
        String filterBy;
        String orderBy;
        // A trackerFilter of 0 sorts ascending by name. Any other value sorts descending by last
        // activity.
        if (ConfigurationCache.trackerFilter == 0) {
            orderBy = "A";
            filterBy = "name";
        } else {
            orderBy = "D";
            filterBy = "last_activity";
        }
        String url = Constants.JSON_GET_URL + "v2/trackers.json?" + "&order=" + orderBy + "&order_by=" + filterBy + "&filter=pinned&status=active&page=" + pageNumber + "&limit=" + 200;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[]{}, Cache.responseHandler, mListener, pageNumber, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getPodCastMetaData(String postId) {
        String postMetaUrl = Constants.JSON_GET_URL + "posts/" + postId + "/get_post_voice_data.json";
        Transaction transaction = new Transaction(1, "GET", postMetaUrl, Utility.getCookie(),
                495, new String[]{}, Cache.responseHandler, (ICacheModifiedListener) BaseActivity.getBaseInstance().get(), "POSTCATEGORY", 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getPostCategories(ICacheModifiedListener mListener) {
        int requestCode = 658;
        String url = Constants.JSON_GET_URL + "posts/get_post_categories.json";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[1],
                Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
}
