package com.ms.engage.utils;

import android.content.Context;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.MAConversationScreen;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;

// Request-building methods: each assembles a URL and parameters for one server call
// (feeds, recognitions, ideas, campaigns, documents, polls, wikis and colleague or project searches) and queues it.
public class RequestUtility{

    public static void sendRenameFolderRequest(ICacheModifiedListener cacheModifiedListener, String folderId, String title){
        String _url = Constants.JSON_GET_URL+"folders/"+folderId+".json";
        // The new title is the only header field.
        String[] _headerFields= { title };

        Transaction transaction = new Transaction(1, "PUT", _url, Utility.getCookie(), 376, _headerFields, Cache.responseHandler, cacheModifiedListener, folderId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendRenameFileRequest(ICacheModifiedListener cacheModifiedListener, String fileId, String title){
        String _url = Constants.JSON_GET_URL+"files/"+fileId+".json";
        String[] _headerFields= { title };

        Transaction transaction = new Transaction(1, "PUT", _url, Utility.getCookie(), 371, _headerFields, Cache.responseHandler, cacheModifiedListener, fileId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendSaveMetaDataRequest(String fileId, ICacheModifiedListener baseActivity, String description, String title, String tags) {
        String _url = Constants.JSON_GET_URL+"v2/files/"+fileId+"/save_metedata.json";
        // The header order is description, title, tags.
        String[] _headerFields= {description, title, tags};

        Transaction transaction = new Transaction(1, "PUT", _url, Utility.getCookie(), 87, _headerFields, Cache.responseHandler, baseActivity, fileId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendRenamePost(ICacheModifiedListener cacheModifiedListener, String wikiId, String title, Context context, String spaceId, String validate) {
        // When there is no network nothing is queued and the listener is not called.
        if (Utility.isNetworkAvailable(context)) {
            String[] header = {wikiId, title, spaceId, validate};
            String url = Constants.JSON_GET_URL+"v2/wikis/rename.json";

            Transaction transaction = new Transaction(1, "PUT",url, Utility.getCookie(), 386, header, Cache.responseHandler,cacheModifiedListener, wikiId,1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendSchedulePostRequest(ICacheModifiedListener comp, int nOffset) {
        String[] _headerFields= { Engage.sessionId };

        String url =  Constants.JSON_GET_URL + "posts/scheduled_posts.json?offset=" + nOffset;

        // include_all is added only for 15.2 servers. The version check uses the context of the
        // base activity instance, not a passed-in context.
        if (Utility.isServerVersion15_2((Context) BaseActivity.getBaseInstance().get()))
            url += "&include_all=true";

        // A nonzero offset uses operation 546 and the first page (offset 0) uses 545, so the
        // response handler can tell a first load from a later page. The offset also goes back as
        // the transaction's extra value.
        int operation = nOffset != 0 ? 546 : 545;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), operation, _headerFields, Cache.responseHandler, comp, nOffset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendSearchColleagueRequest(String str, ICacheModifiedListener cacheModifiedListener, Context context, boolean teamMentionEnabled, String location) {
        if (Utility.isNetworkAvailable(context)) {
            // location must not be null. An empty location adds no filter_by_location. Spaces are
            // replaced with %20 after the whole URL is built, so spaces in location are encoded
            // too.
            String email = Constants.JSON_GET_URL+"users/colleagues.json?query="+str+(location.isEmpty() ? "" : ("&filter_by_location=" + location));
            String url = email.replaceAll(" ", "%20");
            if(Utility.isServerVersion13_1(context)) {
                if(teamMentionEnabled)
                    url = url + "&team_included=true";	// team mentions
            }
            // include_adhoc is added only when the listener is an MAConversationScreen and the
            // server is 15.5.
            if((cacheModifiedListener instanceof MAConversationScreen) && Utility.isServerVersion15_5(context)) {
                url = url + "&include_adhoc=true";
            }
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("searchString", str);
            extraInfo.put("teamMention", teamMentionEnabled);
            // Both colleague searches use operation 290. fromTo false here and true in the
            // To-field variant is what tells their results apart.
            extraInfo.put("fromTo",false);
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 290, null, Cache.responseHandler,cacheModifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }

    /**
     * Same as sendSearchColleagueRequest, except that it never adds include_adhoc and it marks the
     * result with fromTo true.
     */
    public static void sendSearchColleagueRequestforToField(String str, ICacheModifiedListener cacheModifiedListener, Context context, boolean teamMentionEnabled, String location) {
        if (Utility.isNetworkAvailable(context)) {
            String email = Constants.JSON_GET_URL+"users/colleagues.json?query="+str+(location.isEmpty() ? "" : ("&filter_by_location=" + location));
            String url = email.replaceAll(" ", "%20");
            if(Utility.isServerVersion13_1(context)) {
                if(teamMentionEnabled)
                    url = url + "&team_included=true";	// team mentions
            }
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("searchString", str);
            extraInfo.put("teamMention", teamMentionEnabled);
            extraInfo.put("fromTo",true);
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 290, null, Cache.responseHandler,cacheModifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }

    /**
     * Same request as sendRecommendedFeedRequest, but with operation 701 instead of 699. The team
     * topic goes both in header slot 4 and, when non-empty, in conversation_id.
     */
    public static void sendRecommendedFeedForTeamRequest(ICacheModifiedListener cacheModifiedListener, boolean isFavourite, String filter, String updatedFrom, String teamTpic) {
        String[] headerFields = {Engage.sessionId,"0", "20", "2",teamTpic,"","","",Engage.domain,"", "","N", "", "", ""};

        // "UNREAD" is not sent as a filter. It clears filter and becomes is_unread=true. For
        // example, "UNREAD" gives "...?all_comments=N&is_unread=true" and "X" gives
        // "...&filter=X&is_unread=false". filter must not be null.
        boolean isUnreadSelected = filter.equals("UNREAD");
        if(isUnreadSelected) filter="";
        String url  = Constants.JSON_GET_URL + "feeds/recommended_feeds.json" + "?all_comments=N";
        // The query parameters below are appended to transaction.url after construction. They
        // reach the server only because they are added before the transaction is queued.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 701, headerFields, Cache.responseHandler, cacheModifiedListener, isFavourite, 1);

        if (!filter.isEmpty())
            transaction.url +="&filter=" + filter;
        if(!teamTpic.isEmpty())
            transaction.url +="&conversation_id=" + teamTpic;
        if(!updatedFrom.isEmpty())
            transaction.url +="&updated_from=" + updatedFrom;
        transaction.url +="&is_unread=" + isUnreadSelected;

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendRecommendedFeedRequest(ICacheModifiedListener cacheModifiedListener, boolean isFavourite, String filter) {
        String[] headerFields = {Engage.sessionId,"0", "20", "2","","","","",Engage.domain,"", "","N", "", "", ""};

        boolean isUnreadSelected = filter.equals("UNREAD");
        if(isUnreadSelected) filter="";
        String url  = Constants.JSON_GET_URL + "feeds/recommended_feeds.json" + "?all_comments=N";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 699, headerFields, Cache.responseHandler, cacheModifiedListener, isFavourite, 1);

        if (!filter.isEmpty())
            transaction.url +="&filter=" + filter;
        transaction.url +="&is_unread=" + isUnreadSelected;

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendRequestForWatchUnwatchFeed(String watchCategory, String strGroupId, Feed advanceFeed, ICacheModifiedListener cacheModifiedListener) {
        // Any category other than "N" (any case) is sent as "Y".
        String watchFlag = watchCategory.equalsIgnoreCase("N") ? "N" : "Y";
        // The header uses advanceFeed.id while the URL uses advanceFeed.feedId. advanceFeed must
        // not be null.
        String[] headerFields = { Engage.sessionId, "" + advanceFeed.id, watchFlag, strGroupId} ;

        Hashtable<String, Object>	extraInfo = new Hashtable<>();
        extraInfo.put("watch_status", strGroupId);
        extraInfo.put("watch_category", watchCategory);
        extraInfo.put("FJ", advanceFeed);
        // A strGroupId of "N" (any case) selects DELETE on the bookmark URL. Any other value
        // selects POST on the feeds bookmark URL. The same test picks the method below, so the URL
        // and method always change together.
        String strUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + advanceFeed.feedId + (!strGroupId.equalsIgnoreCase("N") ? Constants.JSON_BOOKMARK_FEEDS_URL : Constants.JSON_BOOKMARK_URL);
        Transaction watchTransaction = new Transaction(1, !strGroupId.equalsIgnoreCase("N") ? "POST" : "DELETE", strUrl, Utility.getCookie(), 44,headerFields, Cache.responseHandler, cacheModifiedListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(watchTransaction);
    }

    public static void sendSearchCollegueRequestXML(int requestType, String appId, String userId, int pageNo, ICacheModifiedListener cache) {
        // A page size of 10 is sent with the requested page number.
        String[] headerFields = { Engage.sessionId , appId, userId, "10" , "" + pageNo };
        // This request goes to Engage.completeUrl rather than the JSON base URL. The type comes
        // from requestType, and the final argument is 0 where the other requests pass 1.
        Transaction transaction = new Transaction(requestType, "POST", Engage.completeUrl,Utility.getCookie(), 38, headerFields, Cache.responseHandler, cache, userId,0);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendSearchHashTagsRequest(String passedText, ICacheModifiedListener cacheModifiedListener, Context context, boolean isRoot) {
        if (Utility.isNetworkAvailable(context)) {
            String email = Constants.JSON_GET_URL+"hash_tags/search.json?query="+passedText+"&limit=10";
            String url = email.replaceAll(" ", "%20");
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("searchString", passedText);
            extraInfo.put("canApplyHashtag", isRoot);
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 611, null, Cache.responseHandler,cacheModifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }

    public static void sendSearchProjectRequest(String strSearch, String passedText, ICacheModifiedListener cacheModifiedListener, Context context,boolean fromCompose) {
        if (Utility.isNetworkAvailable(context)) {
            String email = Constants.JSON_GET_URL+"teams/search.json?query="+passedText+"&team_type="+strSearch;
            String url = email.replaceAll(" ", "%20");
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("fromCompose", fromCompose);
            extraInfo.put("strToBeSearch", passedText);
            boolean isServerVersion13_1 = Utility.isServerVersion13_1(context);
            extraInfo.put("showByGroup", isServerVersion13_1);
            // show_by=group is sent only for 13.1 servers. The same flag is stored as showByGroup,
            // so the response is read the way it was requested.
            if(isServerVersion13_1)
            url+="&show_by=group";
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(),
                                            291, null, Cache.responseHandler, cacheModifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }

    public static void sendSearchIdeaCampaignRequest(String passedText,ICacheModifiedListener cacheModifiedListener, Context context,String teamTopic) {
        if (Utility.isNetworkAvailable(context)) {
            String email = Constants.JSON_GET_URL+"campaigns.json?filter=minimal&query="+passedText;
            // A null or empty topic adds no conversation filter. It is appended before the space
            // encoding, so spaces in it are encoded too.
            if(teamTopic!=null && !teamTopic.isEmpty()) {
                email+="&conversation_id="+teamTopic;
            }
            String url = email.replaceAll(" ", "%20");
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(),
                    366, null, Cache.responseHandler,cacheModifiedListener, passedText, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }

    public static void sendRootDocRequest(ICacheModifiedListener cacheModifiedListener, Context context) {

        // A request goes out only when the docs list holds a root entry under key "0". Otherwise
        // nothing is queued and the listener is never called.
        if(DocsCache.masterDocsList != null && !DocsCache.masterDocsList.isEmpty()) {
            MFolder parentFolder = (MFolder)DocsCache.masterDocsList.get("0");
            if(parentFolder != null) {
                // The root folder is marked with status 1 before the request is queued.
                parentFolder.requestStatus = 1;

                String url = Constants.JSON_GET_URL+"folders.json";

                Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 277, new String[0], Cache.responseHandler,cacheModifiedListener, "0", 1);
                TransactionQManager.getInstance().addRoRToQueue(t);
            }
        }
    }

    public static void sendReopenClosePollRequest(final String strPollId, int nReciverType,
                                                  ICacheModifiedListener cache) {
        final Feed advancedFeedObj  = FeedsCache.getInstance().getFeed(strPollId);
        String pollCloseTime = "";

        // If the feed is not cached or has no close time, an empty string is sent.
        if(advancedFeedObj != null && advancedFeedObj.pollCloseTime != null) {
            pollCloseTime = advancedFeedObj.pollCloseTime;
        }

        // 333 closes the poll, any other type reopens it
        String strUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS+ "poll/" +strPollId  + (nReciverType == 333 ? "/close" : "/reopen") + ".json";
        // nReciverType is also the operation code, so the handler sees 333 for close. GET is used
        // for both close and reopen.
        Transaction transaction = new Transaction(1, "GET", strUrl, Utility.getCookie(), nReciverType, new String[]{pollCloseTime}, Cache.responseHandler, cache, strPollId, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendRecognitionFeedRequest(ICacheModifiedListener cacheModifiedListener, int type, Context context, String conversationId, String filter) {
        // Nothing is queued while completeUrl is null.
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL+"v2/recognitions/get_award_feeds.json";

            // type is used as the offset, and 0 means the first page with no offset. For example,
            // type 40 gives "?limit=20&offset=40". conversationId is passed only as the
            // transaction's extra value.
            if (type!=0) url += "?limit=20&offset="+type;
            else url += "?limit=20";
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 479, null, Cache.responseHandler, cacheModifiedListener, conversationId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendReplyOnCommentRequest(String strMsg, String strFeedID, Comment dummy_comment, Comment parentComment,  ICacheModifiedListener cacheModifiedListener,String strGifUrl,String strGifId) {

        // dummy_comment and its gifList must not be null. The fields are sent in this order: gif
        // id, message, parent id, first gif or "", gif url or "".
        String[] headerFields = new String[]{strGifId,strMsg,dummy_comment.parentID, dummy_comment.gifList.isEmpty() ? "" : dummy_comment.gifList.get(0), strGifUrl != null ? strGifUrl : ""};

        String strUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + strFeedID + Constants.JSON_COMMENT_REQUEST_URL;

        // The extra is passed as null here and replaced below before queuing.
        Transaction	transaction = new Transaction(1, "POST", strUrl,Utility.getCookie(), 323, headerFields, Cache.responseHandler,cacheModifiedListener, null,1);

        HashMap<String, Object>	extraInfo = new HashMap<String, Object>();
        extraInfo.put("feedId", strFeedID);
        extraInfo.put("myMsg", strMsg);
        extraInfo.put("dummyComment",  dummy_comment);
        extraInfo.put("parentComment", parentComment);
        transaction.extraInfo=extraInfo;

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendRecognitionLeaderBoardRequest(ICacheModifiedListener cacheModifiedListener, int type, Context context, int timePeriod, String conversationId) {
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL + "v2/recognitions/get_leaderboard_info.json";
            int operation = 481;
            // type 1 selects users (482) and type 2 selects teams (483). Any other type keeps the
            // plain URL and 481.
            if (type == 1) {
                url = Constants.JSON_GET_URL + "v2/recognitions/get_leaderboard_info.json?type=user";
                operation = 482;
            } else if (type == 2) {
                url = Constants.JSON_GET_URL + "v2/recognitions/get_leaderboard_info.json?type=team";
                operation = 483;
            }
            // Only type 0 leaves the URL without a query, so it starts with "?". For example, type
            // 2 with period 3 gives "...?type=team&period=this_month". A period outside 0–4 adds
            // no period parameter.
            if (timePeriod == 0) {
                url +=  (type == 0 ? "?" : "&") + "period=last_one_year";
            }
            else if (timePeriod == 1) {
                url +=  (type == 0 ? "?" : "&") + "period=last_six_months";
            }
            else if (timePeriod == 2) {
                url +=  (type == 0 ? "?" : "&") + "period=last_three_months";
            }
            else if (timePeriod == 3) {
                url +=  (type == 0 ? "?" : "&") + "period=this_month";
            }
            else if (timePeriod == 4) {
                url +=  (type == 0 ? "?" : "&") + "period=this_week";
            }
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), operation,null, Cache.responseHandler, cacheModifiedListener, type, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendRecognition(ICacheModifiedListener cacheModifiedListener, boolean msgType, String senderId, String projectId, String msgText, String strMsgid, String points, String senderName, String strGroupImgUrl, String additionalInfo) {
        // msgType true sends "T", false sends "C". The same flag picks the string resource stored
        // as tagValue.
        String[] _headerFields= {msgType? "T" : "C", senderId, projectId, msgText, strMsgid, points, senderName, strGroupImgUrl, additionalInfo};
        String url = Constants.JSON_GET_URL+"v2/recognitions.json";

        HashMap<String, Object> extraInfo = new HashMap<String, Object>();
        extraInfo.put("tagValue", msgType? R.string.share_with_team : R.string.to_all_my_followers);
        extraInfo.put("ProjectID", projectId);
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 473, _headerFields, Cache.responseHandler, cacheModifiedListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendRequestToGetIdeas(ICacheModifiedListener cacheListener, int page, int limitValue, boolean isSearchActive, String teamTopic) {
        int newLimitValue		= limitValue;
        // The limit is never below 20. A limit of 10 becomes 20, and 30 stays 30.
        if(newLimitValue < 20){
            newLimitValue = 20;
        }
        String urlStr = Constants.JSON_GET_URL + "ideas/get_ideas.json" + "?limit=" + newLimitValue + "&filter=all_ideas";
        // Page 0 is sent as page 1.
        urlStr +=("&page="+ (page==0?1:page));
        int requestCode = 357;

        // A non-empty team topic adds conversation_id and switches the operation from 357 to 404.
        if(teamTopic!=null && !teamTopic.isEmpty()) {
            urlStr+="&conversation_id="+teamTopic;
            requestCode = 404;
        }

        Transaction idea = new Transaction(1, "GET", urlStr, Utility.getCookie(), requestCode, new String[0], Cache.responseHandler, cacheListener, isSearchActive, 1);
        TransactionQManager.getInstance().addRoRToQueue(idea);
    }

    public static void sendRequestToGetIdeasUnderIdeaCampaign(ICacheModifiedListener cacheListener,int page, int limitValue, boolean isSearchActive, String ideaCampaignId) {
        // Unlike sendRequestToGetIdeas, this limit is sent as given. Page 0 becomes 1.
        String urlStr = Constants.JSON_GET_URL + "campaigns/"+ideaCampaignId+"/ideas.json"+ "?limit="+limitValue;
        urlStr +=("&page="+ (page==0?1:page));

        Transaction ideasUnderCampaign = new Transaction(1, "GET", urlStr, Utility.getCookie(), 365, new String[0], Cache.responseHandler, cacheListener, null, 1);
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("isRefresh", isSearchActive);
        extra.put("ideaCampId", ideaCampaignId);

        // The extra info is attached after construction, in place of the null passed above.
        ideasUnderCampaign.extraInfo =  extra;
        TransactionQManager.getInstance().addRoRToQueue(ideasUnderCampaign);
    }

    public static void sendRequestToGetIdeaDetails(ICacheModifiedListener cacheListener, String ideaId, boolean isTeamContainPage) {
        String urlStr = Constants.JSON_GET_URL + "ideas/"+ideaId+".json";
        Transaction idea = new Transaction(1, "GET", urlStr, Utility.getCookie(), 362, new String[0], Cache.responseHandler, cacheListener, isTeamContainPage, 1);
        TransactionQManager.getInstance().addRoRToQueue(idea);
    }

    public static void sendRequestToGetIdeaCampaignDetails(ICacheModifiedListener cacheListener, String ideaCampId, boolean isDirectMyCampaignsCall) {
        String urlStr = Constants.JSON_GET_URL + "campaigns/"+ideaCampId+".json";

        Transaction idea = new Transaction(1, "GET", urlStr, Utility.getCookie(), 364, new String[0], Cache.responseHandler, cacheListener,  isDirectMyCampaignsCall, 1);
        TransactionQManager.getInstance().addRoRToQueue(idea);
    }

    public static void sendRecentActiveTeamRequest(ICacheModifiedListener cacheListener, Context context) {
        String _url =  Constants.JSON_GET_URL+"v2/news_feed_conversations.json";
        // The header carries the session, 20, 2 and "teams".
        String[] _headerFields= {Engage.sessionId, 20+"",2+"", "teams"};

        Transaction transaction = new Transaction(1, "GET", _url, Utility.getCookie(), 432, _headerFields, Cache.responseHandler, cacheListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


}
