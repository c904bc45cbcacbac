package com.ms.engage.utils;

import android.content.Context;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.LibraryItemModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.ListMemberReactionFragmentNew;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MModel;

/**
 * Static helpers. Each one builds one request URL and parameters, wraps them in a Transaction
 * tagged with a numeric request code, and queues it on the shared TransactionQManager.
 */
public class RequestUtility {
	public static void sendGetMsgAckMembersRequest(String myMemberID, String convID, ICacheModifiedListener listener) {
		String URL = Constants.JSON_GET_URL + "workflows/get_acknowledge_report.json?conversation_msg_id=" + convID;
		// Conversation id first, then member id.
		String[] extra = new String[]{convID, myMemberID};
		Transaction transaction = new Transaction(1, "GET", URL, Utility.getCookie(), 280,
				new String[0], Utility.getresponseHandler(), listener, extra, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGetVideoStreamingURLRequest(ICacheModifiedListener listener, String strFileID, Object extra) {
		StringBuilder url = new StringBuilder();
		
		url.append("https://");
		// Built from the domain and host fields rather than JSON_GET_URL.
		url.append(Engage.domain).append(".").append(Engage.url).append("/ce/pulse/files/video_status.json?id=").append(strFileID)
		.append("&include_convertion_status=true");

		Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), 403,
				new String[0], Utility.getresponseHandler(), listener, extra, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendGetVideoThumbnailUrlRequest(ICacheModifiedListener listener, Context context, EngageMMessage message){
		
		StringBuilder url = new StringBuilder();
		// message.mfile must be non-null. Its id is read through MModel.
		url.append(Constants.JSON_GET_URL).append("files/").append(((MModel)message.mfile).id).append("/video_thumbnail.json");
		
		Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), 270,
				new String[1], Utility.getresponseHandler(), listener, message, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendGreeting(ICacheModifiedListener listener, boolean isToTeam, String memberID, String projectID, String remarks, String multiTeamID, String from, String multiProjectName) {
		// The target is "T" when sent to a team and "C" otherwise. The position of every entry is
		// fixed.
		String[] requestParam = new String[]{(isToTeam == true) ? "T" : "C", memberID, projectID, remarks, multiTeamID, from, multiProjectName};
		String URL = Constants.JSON_GET_URL+"v2/greetings.json";
		
		HashMap<String, Object> extraInfo = new HashMap<String, Object>();
		// Stores a string resource id, not text.
		extraInfo.put("tagValue", (isToTeam ? R.string.share_with_team : R.string.to_all_my_followers));
		extraInfo.put("ProjectID", projectID);
		Transaction transaction = new Transaction(1, "POST", URL, Utility.getCookie(), 514,
				requestParam, Cache.responseHandler, listener, extraInfo, 1);
		
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendGreetingCategoryListRequest(ICacheModifiedListener listener, boolean isRefresh) {
		StringBuilder URL = new StringBuilder();
		URL.append(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_categories.json");
		
		Transaction transaction = new Transaction(1, "GET", URL.toString(), Utility.getCookie(), 512,
				new String[]{}, Cache.responseHandler, listener, isRefresh, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendGreetingSubCategoryListRequest(ICacheModifiedListener listener, String catID, boolean isRefresh) {
		StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL);
		URL.append("v2/greetings/get_greetings_list.json?category_id=").append(catID);
		
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("isRefresh", isRefresh);
		extra.put("awardCategoryId", catID);
		
		Transaction transaction = new Transaction(1, "GET", URL.toString(), Utility.getCookie(), 513,
				new String[]{}, Cache.responseHandler, listener, extra, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendGroupsRequest(ICacheModifiedListener listener,Context context, String categoryType, boolean isGroupBy) {
		
		// Every teams request sets this flag to 1 before the request is queued.
		Cache.projectsRequestResponse = 1;
		
		StringBuilder changed_URL = new StringBuilder(Constants.JSON_GET_URL).append("teams").append(".json");
		if(isGroupBy) {
			changed_URL = new StringBuilder(Constants.JSON_GET_URL).append("teams").append(".json?show_by=group");
		}

		String projectID = "0";

		if(categoryType != null && !categoryType.isEmpty()) {
			if(categoryType.equalsIgnoreCase("groups")) {
				projectID = Cache.selectedGroupCategoryID;
			}else if(categoryType.equalsIgnoreCase("depts")) {
				projectID = Cache.selectedDepartmentCategoryID;
			}else if(categoryType.equalsIgnoreCase("projects")) {
				projectID = Cache.selectedProjectCategoryID;
			}

			// The teams URL already has a query when grouping (?show_by=group), so category_id
			// must be joined with "&" in that case and "?" otherwise. For example,
			// teams.json?show_by=group&category_id=7. A category id of "0" or an unrecognized
			// categoryType adds nothing.
			changed_URL = (!projectID.equals("0")) ? changed_URL.append((isGroupBy ? "&category_id=" : "?category_id=") + projectID) : changed_URL;
		}
		
		String[] requestParam = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		// The grouped listing uses code 518 and carries the category id and type as extra. The
		// plain listing uses 24 with no extra.
		Transaction transaction = new Transaction(1, "GET", changed_URL.toString(), Utility.getCookie(), isGroupBy ? 518 : 24,
				requestParam, Cache.responseHandler, listener, isGroupBy ? new String[]{projectID, categoryType} : null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendGroupsRequest(IHttpTransactionListener listener, Context context) {
		
		Cache.projectsRequestResponse = 1;
		
		StringBuilder changed_URL = new StringBuilder(Constants.JSON_GET_URL).append("teams").append(".json");
		
		String[] requestParam = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		Transaction transaction = new Transaction(1, "GET", changed_URL.toString(), Utility.getCookie(), 24,
				requestParam, listener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendGroupsRequestCache(ICacheModifiedListener listener,Context context) {
		
		Cache.projectsRequestResponse = 1;
		
		StringBuilder changed_URL = new StringBuilder(Constants.JSON_GET_URL).append("teams").append(".json");
		
		String[] requestParam = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		Transaction transaction = new Transaction(1, "GET", changed_URL.toString(), Utility.getCookie(), 24,
				requestParam, Cache.responseHandler, listener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendHashTagsRequest(ICacheModifiedListener listener, String btnName, int offset) {
		
		// Stores the last requested tag, including null or empty for the unfiltered list.
		Cache.lastReqForHashTag = btnName;
		
		String[] requestParam = new String[]{Engage.sessionId};
		StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL);
		URL.append("hash_tags/feeds.json");
		
		if(btnName != null && !btnName.isEmpty()) {
			
			// "ALL_SUPER_TAG" asks for type=S. Any other non-empty value is sent as a tag id.
			if(btnName.equalsIgnoreCase("ALL_SUPER_TAG")) {
				URL.append("?");
				URL.append("type=S");
			}else{
				URL.append("?");
				URL.append("tag_id=").append(btnName);	
			}
		}
		
		// Joins "limit" with "&" or "?" depending on whether a tag query was added. For example,
		// hash_tags/feeds.json?type=S&limit=20, or hash_tags/feeds.json?limit=20 when btnName is
		// null or empty.
		URL.append(URL.toString().contains("?") ? "&" : "?");
			
		// Offset 0 means the first page. It is sent without an offset parameter and uses code 609.
		// Any other offset is sent explicitly and uses 610, so first and later pages can be told
		// apart.
		String myURL = (offset != 0) ? (URL.toString() + "limit=20&offset=" + offset) :  (URL.toString() + "limit=20");
		int requestCode = (offset != 0) ? 610 : 609;
		
		Transaction transaction = new Transaction(1, "GET",
				myURL, Utility.getCookie(), requestCode,
				requestParam, Cache.responseHandler, listener, offset, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendHashtagRequest(ICacheModifiedListener listener, boolean isSuperhash, int offset, String filterText) {
		StringBuilder url = new StringBuilder(Constants.JSON_GET_URL).append("hash_tags.json?limit=100");
		
		// filterText must be non-null. An empty filter sends no search_by, and the page size is
		// fixed at 100.
		if(!filterText.isEmpty())
		url.append("&search_by=").append(filterText);
		
		String[] requestParam = new String[]{filterText};
		Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), 85,
				requestParam, Cache.responseHandler, listener, isSuperhash, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendHideFeedReedRequest(Feed feed, ICacheModifiedListener listener) {
		String URL = Constants.JSON_GET_URL + "feeds/hide_entity" + "?entity=feed&entityVal=" + feed.feedId;
		Transaction transaction = new Transaction(1, "POST", URL, Utility.getCookie(), 88, new String[]{}, Cache.responseHandler,
				listener, feed.feedId, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendIdeaCampaignRequest(String startdate, String enddate, String title, String description, ICacheModifiedListener listener) {
		// A null or empty description is sent as "". Note the order: end date first, start date
		// last. The same array is also passed as extra.
		String[] requestParam = new String[]{enddate, title, (description != null && !description.isEmpty() ? description : ""), startdate};
		Transaction transaction = new Transaction(1, "POST", Constants.JSON_GET_URL+"campaigns.json", Utility.getCookie(), 536,
				requestParam, Cache.responseHandler, listener, requestParam, 1);
		
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendIdeaLikeMembersRequest(ICacheModifiedListener listener, String ideaID, int requestCode, Object extra) {
		
		// Unlike the feed and comment variant, this clears every stored like list before loading
		// votes.
		Cache.likeList.clear(); Cache.allLikeList.clear();
		StringBuilder urlBuilder = new StringBuilder(Constants.JSON_GET_URL).append("ideas/").append("get_idea_votes.json?id=").append(ideaID);
		
		Transaction transaction = new Transaction(1, "GET", urlBuilder.toString(), Utility.getCookie(), requestCode,
				new String[]{}, Cache.responseHandler, listener, extra);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendIdeaLikeRequest(String ideaID,ICacheModifiedListener listener, boolean isLike) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.JSON_GET_URL).append("ideas/").append(ideaID);
		int requestCode = 360;
		
		// Upvote uses code 360 and downvote uses 361. The idea id rides along as extra info.
		if(isLike){
			sb.append("/upvote_idea.json");
			requestCode = 360;
		}else{
			requestCode = 361;
			sb.append("/downvote_idea.json");
		}
		
		Transaction transaction = new Transaction(1,"PUT",sb.toString()
				,Utility.getCookie(),requestCode,new String[]{},Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = (ideaID);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendIdeaRequest(String title, String labelTag, String myMsg, String description, String tempFeedId, ICacheModifiedListener listener,String ideaCamp,String projectID) {
		Transaction transaction = new Transaction(1, "POST", Constants.JSON_POST_IDEA_URL, Utility.getCookie(), 60,
				new String[1], Cache.responseHandler, listener, (Object)null, 1);
		
		if(ideaCamp != null && !ideaCamp.isEmpty()) {
			if(projectID != null && !projectID.isEmpty()) {
				// The transaction is built first because its own id goes in as the first request
				// parameter. The placeholder array from the constructor is then replaced in every
				// branch. A missing campaign or project is sent as "", so the array always has
				// eight entries in the same order.
				String[] requestParam = new String[]{"" + transaction.id, myMsg, description, "", labelTag, title, ideaCamp, projectID};
				transaction.requestParam = requestParam;
			}else{
				String[] requestParam = new String[]{"" + transaction.id, myMsg, description, "", labelTag, title, ideaCamp, ""};
				transaction.requestParam = requestParam;
			}
		}else{
			if(projectID != null && !projectID.isEmpty()) {
				String[] requestParam = new String[]{"" + transaction.id, myMsg, description, "", labelTag, title, "", projectID};
				transaction.requestParam = requestParam;
			}else{
				String[] requestParam = new String[]{"" + transaction.id, myMsg, description, "", labelTag, title, "", ""};
				transaction.requestParam = requestParam;
			}
		}
		
		HashMap<String,String> extraInfo=new HashMap<>();
		extraInfo.put("myMsg", myMsg);
		extraInfo.put("tempFeedId", tempFeedId);
		extraInfo.put("ideaCampId", ideaCamp);
		extraInfo.put("projectid", projectID);
		transaction.extraInfo = (extraInfo);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendImportantChatsRequest(ICacheModifiedListener listener, String convID, Context context, IHttpTransactionListener listener1) {
		StringBuilder URI = new StringBuilder(Constants.JSON_GET_URL).append("conversations/").append(convID).append("/message/get_important_messages.json");
		String[] requestParam = new String[]{Engage.sessionId, convID};
		
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("convId", convID);
		// Records whether the server is version 15.5 alongside the conversation id.
		extra.put("serverVersion", Utility.isServerVersion15_5(context));
		Transaction transaction = new Transaction(1, "GET", URI.toString(), Utility.getCookie(), 445,
				requestParam, listener1, listener, extra, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendInviteColleagueRequest(ICacheModifiedListener listener,Context context, String email, String name, IHttpTransactionListener listener1) {
		
		StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL).append("users.json");
		String[] requestParam = new String[]{email, name};
		
		Transaction transaction = new Transaction(1, "POST", URL.toString(), Utility.getCookie(), 134,
				requestParam, listener1, listener, (Object)null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	public static void sendLast1yrGreetingRequest(ICacheModifiedListener listener, int offset) {
		String[] requestParam = new String[]{Engage.sessionId};
		StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append("1year");
		
		String myURL = (offset != 0) ? (URL.toString() + "&limit=20&offset=" + offset) :  (URL.toString() + "&limit=20");
		// Same paging split as the other greeting periods: 502 is the first page and 503 is a
		// later page.
		int requestCode = (offset != 0) ? 503 : 502;
		
		Transaction transaction = new Transaction(1, "GET", myURL, Utility.getCookie(), requestCode,
				requestParam, Cache.responseHandler, listener, offset, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendLast3MonthsGreetingRequest(ICacheModifiedListener listener, int offset) {
		
		String[] requestParam = new String[]{Engage.sessionId};
		StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append("3month");
		
		String myURL = (offset != 0) ? (URL.toString() + "&limit=20&offset=" + offset) :  (URL.toString() + "&limit=20");
		// 506 is the first page and 507 is a later page of the three-month list.
		int requestCode = (offset != 0) ? 507 : 506;
		
		Transaction transaction = new Transaction(1, "GET",
				myURL, Utility.getCookie(), requestCode,
				requestParam, Cache.responseHandler, listener, offset, 1);
		
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendLast6MonthsGreetingRequest(ICacheModifiedListener listener, int offset) {
		
		String[] requestParam = new String[]{Engage.sessionId};
		StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append("6month");
		
		String myURL = (offset != 0) ? (URL.toString() + "&limit=20&offset=" + offset) :  (URL.toString() + "&limit=20");
		// 504 is the first page and 505 is a later page of the six-month list.
		int requestCode = (offset != 0) ? 505 : 504;
		
		Transaction transaction = new Transaction(1, "GET",
				myURL, Utility.getCookie(), requestCode,
				requestParam, Cache.responseHandler, listener, offset, 1);
		
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendLikeCommentRequest(Comment comment, ICacheModifiedListener listener){
		StringBuilder builder = new StringBuilder(Constants.JSON_GET_URL).append(Constants.JSON_COMMENT_URL).append(comment.id).append(Constants.JSON_LIKE_URL);
		
		Transaction transaction = new Transaction(1, "POST", builder.toString(),
				Utility.getCookie(), 123, new String[]{},
				Cache.responseHandler, listener, null, 1);
		
		TransactionQManager.getInstance().addRoRToQueue(transaction);
		
		// The comment is marked liked and its count raised at send time. Extra info is attached to
		// the transaction only after it has been queued.
		comment.iLiked = true;
		comment.likeCount++;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("comment", comment);
		data.put("type", "Like");
		transaction.extraInfo = (data);
	}
	
	public static void sendLikeFeedRequest(Feed feedDetail, ICacheModifiedListener listener,String type) {
		StringBuilder sb = new StringBuilder(Constants.JSON_GET_URL);
		sb.append(Constants.JSON_FEEDS);
		sb.append(feedDetail.feedId);
		sb.append(Constants.JSON_LIKE_URL);

		// For "ALL" the URL has no type filter. Every other value is sent as ?type=<value>. The
		// type must be non-null.
		if(!type.equals("ALL")) {
			sb.append("?type=")
					.append(type);
		}
		Cache.getInstance();
		PostPageBaseModel postPageBaseModel = Cache.getPostFromFeedID(feedDetail.feedId);
		
		Transaction transaction = new Transaction(1, "POST", sb.toString(), 
				Utility.getCookie(),6, new String[]{},
				Cache.responseHandler, listener, null, 1);
		// The reaction is counted locally when the request is sent, not when the server answers.
		// The feed and its cached post copy, if any, are changed together so both show the same
		// count. "ALL" counts as a Like. Any other unlisted type changes no counts but is still
		// sent as ?type=.
		if(type.equals("Like")) {
			feedDetail.isLiked = true;
			feedDetail.likeCount++;
			if(postPageBaseModel != null ){
				postPageBaseModel.isLiked = true;
				postPageBaseModel.likeCount++;
			}
		}else if(type.equals("SuperLike")) {
			feedDetail.isSuperliked = true;
			feedDetail.superlikeCount++;
			if(postPageBaseModel != null ){
				postPageBaseModel.isSuperliked = true;
				postPageBaseModel.superlikeCount++;
			}
		}else if(type.equals("Haha")) {
			feedDetail.isHaha = true;
			feedDetail.hahaCount++;
			if(postPageBaseModel != null ){
				postPageBaseModel.isHaha = true;
				postPageBaseModel.hahaCount++;
			}
		}else if(type.equals("Yay")) {
			feedDetail.isYay = true;
			feedDetail.yayCount++;
			if(postPageBaseModel != null ){
				postPageBaseModel.isYay = true;
				postPageBaseModel.yayCount++;
			}
		}else if(type.equals("Wow")) {
			feedDetail.isWow = true;
			feedDetail.wowCount++;
			if(postPageBaseModel != null ){
				postPageBaseModel.isWow = true;
				postPageBaseModel.wowCount++;
			}
		}else if(type.equals("Sad")) {
			feedDetail.isSad = true;
			feedDetail.sadCount++;
			if(postPageBaseModel != null ){
				postPageBaseModel.isSad = true;
				postPageBaseModel.sadCount++;
			}
		}else if(type.equals("ALL")) {
			feedDetail.isLiked = true;
			feedDetail.likeCount++;
			if(postPageBaseModel != null ){
				postPageBaseModel.isLiked = true;
				postPageBaseModel.likeCount++;
			}

		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("feed", feedDetail);
		data.put("type", type);
		transaction.extraInfo = (data);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendLikeFileRequest(MFile file,
			ICacheModifiedListener listener) {
	
		StringBuilder url = new StringBuilder(Constants.JSON_GET_URL);
		url.append("likes.json");
		
		String[] requestParam = new String[]{file.id, "Attachment"};
		
		Transaction transaction = new Transaction(1, "POST", 
				url.toString(), Utility.getCookie(), 347,
				requestParam, Cache.responseHandler, listener, (Object)file, 1);
		
		// The file's like state is raised locally at send time. The library variant below leaves
		// its item unchanged.
		file.isLiked = true;
		file.likeCount++;
		
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	
	}
	public static void sendLikeLibRequest(LibraryItemModel file, ICacheModifiedListener listener) {
	
		StringBuilder url = new StringBuilder(Constants.JSON_GET_URL);
		url.append("likes.json");
		
		String[] requestParam = new String[]{file.getAttachmentID(), "Attachment"};
		
		Transaction transaction = new Transaction(1, "POST", 
				url.toString(), Utility.getCookie(), 347,
				requestParam, Cache.responseHandler, listener, (Object)file, 1);
		
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	
	}
	
	public static void sendLikeMembersRequest(ICacheModifiedListener listener,String feedID,String commentId,int requestCode, Object extra, String type) {
		// Only the list for the requested reaction type is cleared, and only if one exists. Other
		// reaction lists keep their entries.
		Cache.likeList.clear(); 
		if(Cache.allLikeList.get(ListMemberReactionFragmentNew.getReactionTypeRequest(type)) != null){
			Cache.allLikeList.get(ListMemberReactionFragmentNew.getReactionTypeRequest(type)).clear();
		}
		StringBuilder urlBuilder = new StringBuilder();
		String url="";
		
		// A comment id wins over a feed id. If both are null, url stays empty and nothing is
		// queued. The type must be non-null, and an empty type means no ?type= filter.
		if(commentId!=null)
		{
			urlBuilder.append(Constants.JSON_GET_URL)
			.append("comments/").append(commentId).append("/likes.json");

			if(type.isEmpty())
				url=urlBuilder.toString();
			else
				url=urlBuilder.append("?type=").append(type).toString();
		}
		else if(feedID!=null)
		{
			urlBuilder.append(Constants.JSON_GET_URL)
			.append("feeds/").append(feedID).append("/likes.json");
			
			if(type.isEmpty())
			url=urlBuilder.toString();
			else
			url=urlBuilder.append("?type=").append(type).toString();	
		
		}
		if(url.trim().length()!=0)
		{	
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
				new String[]{}, Cache.responseHandler, listener, extra);
		
		TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}
	
	
}
