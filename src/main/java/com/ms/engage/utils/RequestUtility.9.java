package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import org.jetbrains.annotations.Nullable;

public class RequestUtility
{
	
	public static void sendDocumentComment(ICacheModifiedListener listener, final String file_id, final String message, final String gif,
			final String mSuggestionVal, Comment dummyComment, Comment parentComment,
			Context context)
	{
		// Without a network the comment is dropped silently; no request is queued and the listener
		// is not called.
		if(Utility.isNetworkAvailable(context)){
			final String fileURL = Constants.JSON_GET_URL+"files/"+file_id+"/comments.json";
			
			int RequestID = 33;
			// A missing gif is sent as the literal JSON-style string ["\"\""] rather than null, so
			// the first value is never null.
			final String giphy = gif != null ? gif : "[\"\"]";
			String[] values;
			
			// A non-empty suggestion switches the request type from 33 to 323. Both branches send
			// four values, and the third is "" when there is no suggestion.
			if(mSuggestionVal != null && !mSuggestionVal.isEmpty()){
				// dummyComment.gifList must be non-null here, because isEmpty() is called on it
				// directly; the edit path checks for null but this one does not.
				values = new String[] {giphy, message, mSuggestionVal, dummyComment.gifList.isEmpty() ? "" : dummyComment.gifList.get(0)};
				RequestID = 323;
			}
			else{
				values = new String[] {giphy, message, "", dummyComment.gifList.isEmpty() ? "" : dummyComment.gifList.get(0)};
			}
			
			Transaction aTransaction = new Transaction(1, "POST", fileURL, Utility.getCookie(), RequestID, values, Cache.responseHandler, listener, file_id, 1);
			
			// The dummy and parent comments travel with the transaction so the response handler
			// can match the reply to the placeholder comment.
			HashMap<String, Comment> extraInfo = new HashMap<>();
			extraInfo.put("dummyComment", dummyComment);
			extraInfo.put("parentComment", parentComment);
			
			aTransaction.extraInfo = extraInfo;
			
			TransactionQManager.getInstance().addRoRToQueue(aTransaction);
		}
	}
	
	public static void sendDocumentFeedRequest(ICacheModifiedListener listener, final int limit, Context context, String mUpdatedFrom)
	{
		// No request is made until Engage.completeUrl is set.
		if(Engage.completeUrl != null)
		{
			String feedURL=Constants.JSON_GET_URL +"files/get_document_feeds.json?all_comments=N";
			// The offset and updated_from parameters are added only for later pages. The first
			// page (limit 0) omits both, even though limit is still sent among the values.
			if(limit != 0){
				feedURL +="&offset="+limit + "&updated_from=" + mUpdatedFrom;
			}
			
			String[] values = {Engage.sessionId, limit+"","20","2","", "Y"};
			Transaction aTransaction = new Transaction(1, "GET", feedURL, Utility.getCookie(), 119, values, Cache.responseHandler, listener, null, 1);
			TransactionQManager.getInstance().addRoRToQueue(aTransaction);
		}
	}
	
	public static void sendDownvoteMembersRequest(ICacheModifiedListener listener, String itemID, Object extraInfo)
	{
		// Cache.likeList is cleared before the ID is checked, so the list is emptied even when no
		// request goes out because itemID is null.
		Cache.likeList.clear();
		
		String feedURL = itemID != null ? Constants.JSON_GET_URL+"comments/"+ itemID +"/dislikes.json" : "";
		
		if(feedURL.trim().length() == 0){
			return;
		}
		
		Transaction aTransaction = new Transaction(1, "GET", feedURL, Utility.getCookie(), 320, new String[] {}, Cache.responseHandler, listener, extraInfo);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendDownvoteRequest(ICacheModifiedListener listener, String itemID, Object extraInfo)
	{
		String feedURL = itemID != null ? Constants.JSON_GET_URL+"comments/"+ itemID +"/dislike.json" : "";
		
		if(feedURL.trim().length() == 0){
			return;
		}
		
		Transaction aTransaction = new Transaction(1, "GET",  feedURL, Utility.getCookie(),319, new String[] {}, Cache.responseHandler, listener, extraInfo);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendDraftPostRequest(ICacheModifiedListener listener, final int limit){
	
		String[] values = {Engage.sessionId};
		
		String url = Constants.JSON_GET_URL + "posts/get_drafts.json?offset=" + limit;
		int type = 540;
		
		// include_all is added only when the server passes the 15.2 check. The offset is always in
		// the URL, and a non-zero one switches the type from 540 to 541.
		if(Utility.isServerVersion15_2((Context) BaseActivity.getBaseInstance().get())){
			url +="&include_all=true";
		}
		
		if(limit != 0){
			type = 541;
		}
		
		Transaction aTransaction = new Transaction(1, "GET", url, Utility.getCookie(), type, values, Cache.responseHandler, listener, limit, 1);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
		
	}
	
	public static void sendDuplicateWiki(ICacheModifiedListener listener, String docId, Context context)
	{
		if(Utility.isNetworkAvailable(context)){
			int RequestID = 393;
			String fileURL = Constants.JSON_GET_URL+"v2/wikis/create_duplicate_wiki.json";
			
			String[] values = {docId};
			
			Transaction aTransaction = new Transaction(1, "POST", fileURL, Utility.getCookie(), RequestID, values, Cache.responseHandler, listener, null, 1);
			aTransaction.extraInfo = docId;
			TransactionQManager.getInstance().addRoRToQueue(aTransaction);
		}
	}
	
	public static void sendEditCommentRequest(Comment comment, String message, String oldMessage, String msgOnly, boolean isEdited, ICacheModifiedListener listener, String suggestion)
	{
		HashMap <String, Object> hashtable = new HashMap<>();

		// Missing gifs and a null suggestion are sent as "", so all four values are always
		// strings.
		String values[]={message, msgOnly, (comment.gifList != null && !comment.gifList.isEmpty()) ? comment.gifList.get(0) : "", suggestion != null ? suggestion : ""};
		String fileURL = Constants.JSON_GET_URL +Constants.JSON_COMMENT_URL+ comment.id+".json";
		Transaction aTransaction = new Transaction(1, "PUT", fileURL, Utility.getCookie(), 219, values, Cache.responseHandler, listener, null, 1);
		hashtable.put("comment",comment);
		hashtable.put("oldMessage",oldMessage);
		hashtable.put("isEdited",isEdited);
		aTransaction.extraInfo = hashtable;
		
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendEditFeedRequest(Feed dummyFeed, String myMsg, String original, String privacy, String userTypeStr, String mType, String msgOnly, boolean isEdited, ICacheModifiedListener listener, String mQueryUrl){
		
		HashMap <String, Object> hashtable = new HashMap<>();

		String values[]={myMsg, privacy, userTypeStr, mType, msgOnly, (dummyFeed.gifList == null || dummyFeed.gifList.isEmpty()) ? "" : dummyFeed.gifList.get(0)};
		
		// mQueryUrl must be non-null. When it is non-empty it is sent as a seventh value;
		// otherwise only six values go out.
		if(!mQueryUrl.isEmpty()){
			values = new String[]{myMsg, privacy, userTypeStr, mType, msgOnly, (dummyFeed.gifList == null || dummyFeed.gifList.isEmpty()) ? "" : dummyFeed.gifList.get(0), mQueryUrl};
		}
		
		String fileURL = Constants.JSON_GET_URL + Constants.JSON_FEEDS+dummyFeed.feedId+".json";
		Transaction aTransaction = new Transaction(1, "PUT", fileURL, Utility.getCookie(), 216, values, Cache.responseHandler, listener, null, 1);
		
		hashtable.put("feed",dummyFeed);
		hashtable.put("oldMessage",original);
		hashtable.put("isEdited",isEdited);
		
		aTransaction.extraInfo = hashtable;
		
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendEditPollRequest(Feed dummyFeed, String chartType, String pollMsg, String privacy, String original, String prevTime, String prevAllowComment, ICacheModifiedListener listener, String mQueryUrl, String mChatType)
	{
		String[] values;
		
		if(Utility.isServerVersion15_2(EngageApp.baseAppIntsance.get().getApplicationContext())){
			// On a 15.2 server a fifth value is added: "pie" when mChatType matches the localized
			// pie-chart label, otherwise "bar". mChatType must be non-null on this branch.
			values= new String[] {pollMsg,chartType,privacy,mQueryUrl,mChatType.equalsIgnoreCase(EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.str_pie_chart)) ? "pie" : "bar"};
		}
		else{
			values= new String[] {pollMsg,chartType,privacy,mQueryUrl};
		}
		
		
		String message_details=Constants.JSON_GET_URL+Constants.JSON_FEEDS+"poll/"+dummyFeed.feedId+".json";
		
		HashMap<String, Object> hashtable = new HashMap<>();
		hashtable.put("feed", dummyFeed);
		hashtable.put("prevMessage", original);
		hashtable.put("prevTime", prevTime);
		hashtable.put("prevAllowComment", prevAllowComment);
		
		// The previous message, time and comment setting are passed as extraInfo so the response
		// handler has them.
		Transaction aTransaction = new Transaction(1, "PUT", message_details, Utility.getCookie(), 332, values, Cache.responseHandler, listener, hashtable, 1);
		
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendEditProfileRequest(String values[],HashMap hashtable, ICacheModifiedListener listener)
	{
		String fileURL = Constants.JSON_GET_URL + "users.json";
		Transaction aTransaction = new Transaction(1,"PUT", fileURL, Utility.getCookie(), 35, values, Utility.getresponseHandler(), listener, hashtable, 1);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendEveryoneFilterUserRequest(ICacheModifiedListener listener, String limit, String offset, String divisions)
	{
		int RequestID=515;
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.JSON_GET_URL);
		builder.append("users.json");
		builder.append("?limit=").append(limit);
		builder.append("&offset=").append(offset);
		builder.append("&order_by=name");
		// divisions is appended verbatim after "&", so it must already be a URL-formatted query
		// fragment and must not be null.
		if(!divisions.isEmpty()){
			builder.append("&").append(divisions);
		}
		// The first page is detected by string comparison with "0", so an offset such as "00" is
		// treated as a later page (516).
		if(!offset.equalsIgnoreCase("0")){
			RequestID=516;
		}
		Transaction aTransaction = new Transaction(1,"GET", builder.toString(), Utility.getCookie(), RequestID,  new String[] {limit, offset}, Cache.responseHandler, listener, null);
		addLimitOffsetParams(aTransaction);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendEveryoneRequest(ICacheModifiedListener listener,String limit, String offset,ArrayList <String> workLocationId)
	{
		int RequestID = 354;
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.JSON_GET_URL);
		builder.append("users.json");
		builder.append("?limit=").append(limit);
		builder.append("&offset=").append(offset);
		builder.append("&order_by=name");
		
		if(workLocationId != null && !workLocationId.isEmpty()) {
			// Location IDs are comma-joined. For example, ["4","9"] become
			// "&filter_by_location=4,9".
			builder.append("&filter_by_location=").append(TextUtils.join(",", workLocationId));
		}
		
		if(!offset.equalsIgnoreCase("0")) {
			RequestID = 355;
		}
		Transaction aTransaction = new Transaction(1,"GET", builder.toString(), Utility.getCookie(), RequestID, new String[] {limit, offset}, Cache.responseHandler, listener, null);
		addLimitOffsetParams(aTransaction);
		// The flag is set before the request is queued, so it is already 1 when the response is
		// handled.
		Cache.everyonePplReqSend = 1;
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendFeedAsUnreadRequest(ICacheModifiedListener listener,Feed incomingFeed,  Context context){
		
		if(Utility.isNetworkAvailable(context)){
			String url=Constants.JSON_GET_URL+"feeds/direct_messages/mark_as_unread.json?feed_id="+incomingFeed.id+"&mark_as=Unread";
			// The request is sent with null values, and the feed ID goes only into the URL and
			// extraInfo.
			Transaction aTransaction = new Transaction(1, "PUT", url, Utility.getCookie(), 84, null, Cache.responseHandler, listener, incomingFeed.id, 1);
			TransactionQManager.getInstance().addRoRToQueue(aTransaction);
		}
	}
	
	public static void sendFeedCommentRequest(String sessionId, String comment, String feedID, Comment dummyComment, ICacheModifiedListener listener, String msgComment, int typeForPostReview){
		
		// A commentType of 1 is sent as "A" and anything else as "C". dummyComment.gifList must be
		// non-null.
		String values[]={sessionId,comment,dummyComment.commentType == 1 ? "A" : "C", dummyComment.gifList.isEmpty() ? "" : dummyComment.gifList.get(0), msgComment != null ? msgComment : ""};
		
		int RequestID = 8;
		
		String fileURL = Constants.JSON_GET_URL+Constants.JSON_FEEDS+ feedID+Constants.JSON_COMMENT_REQUEST_URL;
		Transaction aTransaction = new Transaction(1, "POST", fileURL, Utility.getCookie(), RequestID, values, Cache.responseHandler, listener, null, 1);

		HashMap <String, Object> hashtable = new HashMap<>();
		hashtable.put("feedId", feedID);
		hashtable.put("myMsg", comment);
		hashtable.put("dummyComment", dummyComment);
		
		// -1 means the comment is not for a post review, and the key is then left out of
		// extraInfo.
		if(typeForPostReview!=-1)
			hashtable.put("forPostReview",typeForPostReview);
		
		aTransaction.extraInfo = hashtable;
		
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendFeedFlagRequest(String feedId, ICacheModifiedListener listener,String reportText, String reportTitle){
		String fileURL = Constants.JSON_GET_URL + Constants.JSON_FEEDS + "flag.json";
		String[] values = new String[] {feedId, reportTitle, reportText};
		Transaction aTransaction = new Transaction(1, "POST", fileURL, Utility.getCookie(), 367,  values, Cache.responseHandler, listener, feedId, 1); 
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendFeedRequest(String sessionId, String myMsg, String tempID, String msgOnly, String type, ICacheModifiedListener listener){
		
		String[] values = {sessionId, "status", myMsg, msgOnly, type};
		
		String fileURL = Constants.JSON_GET_URL + "feeds.json";
		Transaction aTransaction = new Transaction(1, "POST", fileURL, Utility.getCookie(), 200, values, Cache.responseHandler, listener, null, 1);

		HashMap <String, Object> hashtable = new HashMap<>();
		hashtable.put("myMsg",myMsg);
		hashtable.put("tempFeedId",tempID);
		
		aTransaction.extraInfo = hashtable;
		
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
		
	}
	
	public static void sendFeedRequest(ICacheModifiedListener listener,Context context, boolean showLoading){
		String[] values = {Engage.sessionId,"0","20","2","","","","",Engage.domain,"", "", "N", "", "", ""};
		String url = Constants.JSON_GET_URL + "feeds.json?all_comments=N";
		Transaction aTransaction = new Transaction(1, "GET", url, Utility.getCookie(), 2, values, Cache.responseHandler, listener, showLoading, 1);
		
		if(!Cache.selectedFilterTeam.isEmpty()) {
			// The URL is extended after the Transaction is built, so these query parameters are
			// appended to aTransaction.url itself. For example, teams ["4","9"] add
			// "&conversation_ids=4,9".
			aTransaction.url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
		}
		
		// With both filters on, or with both off, no feed_status_type is sent. Only a single
		// enabled filter narrows the feed to P or S.
		if(ConfigurationCache.myFeedsPrimaryFilterEnabled && ConfigurationCache.myFeedsSecondaryFilterEnabled){
			// both filters enabled: no status type restriction
		} else if(ConfigurationCache.myFeedsPrimaryFilterEnabled){
			aTransaction.url += "&feed_status_type=P";
		} else if (ConfigurationCache.myFeedsSecondaryFilterEnabled){
			aTransaction.url += "&feed_status_type=S";
		}
		
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendFlagCommentReplyRequest(ICacheModifiedListener listener, Comment comment,String replyId, String reason, String comments){
		String commentFlagURL = Constants.JSON_GET_URL+Constants.JSON_FEEDS+"flag.json";
		String[] values = {comment.id, comments, reason, replyId};
		Transaction aTransaction = new Transaction(1, "POST", commentFlagURL, Utility.getCookie(), 667,values, Cache.responseHandler, listener, comment, 1);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendFolderDocRequest(String id, ICacheModifiedListener listener, Context context, int offset)
	{
		Hashtable<String, AdvancedDocument> docsList = null;
		
		// Nothing is requested while the master list is empty or null. The folder is looked up
		// there first, then in the search list, and the request is sent only if one of them holds
		// it.
		if(DocsCache.masterDocsList != null && !DocsCache.masterDocsList.isEmpty())
		{
			docsList = DocsCache.masterDocsList;
			MFolder mFolder = (MFolder)docsList.get(id);
			
			if(mFolder == null){
				mFolder = (MFolder)DocsCache.searchDocsList.getElement(id);
			}
			String fileUrlPath = "/files.json?include_folders=1&list_view=1";
			
			if(DocsCache.currentSortPos == 1){
				fileUrlPath+="&order_by=filename";				//Alphabetical
			}
			else{
				fileUrlPath+="&order_by=updated_at";				//Date modified
			}
			
			if(DocsCache.currentSortOrder == 1){
				fileUrlPath+="&order=desc";
			}
			else{
				fileUrlPath+="&order=asc";
			}
			
			if(mFolder != null) {
				// The folder is marked as requested before the request is queued, so its state is
				// already set when the response arrives.
				mFolder.requestStatus = 1;
				String values[] = { offset+"" };
				// The offset is sent as a page number with a fixed page size of 50. For example,
				// offset 2, sort position 1 and sort order 1 give
				// "folders/<id>/files.json?include_folders=1&list_view=1&order_by=filename&order=desc&limit=50&page=2".
				String str = Constants.JSON_GET_URL +"folders"+ "/" + id + fileUrlPath + "&limit=50&page="+offset;
				Transaction aTransaction = new Transaction(1, "GET", str, Utility.getCookie(), 278, values, Cache.responseHandler, listener,id, 1);
				TransactionQManager.getInstance().addRoRToQueue(aTransaction);
			}
		}
	}
	
	public static void sendFollowHashTag(@Nullable ICacheModifiedListener listener,
			@Nullable String hashtagId){
		String[] postKeys = new String[] {Engage.sessionId};
		String url = Constants.JSON_GET_URL + "hash_tags/" + hashtagId + "/follow.json";
		Transaction aTransaction=new Transaction(1, "PUT", url, Utility.getCookie(), 612, postKeys, Cache.responseHandler, listener, hashtagId, 1);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendForgotPasswordRequest(ICacheModifiedListener listener, Context context,
			String userName, String domain)
	{
		if(domain != null && domain.trim().length() > 0)
		{
			String fileURL = "https://"+domain+"/api/forgot_password.json";
			String[] values = {userName};
			// This request is sent without a cookie. It is skipped when the domain is null or
			// blank.
			Transaction aTransaction = new Transaction(1,"POST", fileURL, null, 252, values, Cache.responseHandler, listener, userName, 1);
			TransactionQManager.getInstance().addRoRToQueue(aTransaction);
		}
	}
	
	public static void sendGetAckMsgRequest(String userId, EngageMMessage mMessage,
			String msgType, ICacheModifiedListener listener)
	{

		String messApprURL = Constants.JSON_GET_URL+"workflows/acknowledge_message.json";
		String[] values = new String[] {mMessage.id, msgType, "false", userId};
		// The third value is "true" only when Cache.isHTTPFallback is set, and "false" otherwise.
		if(Cache.isHTTPFallback ) {
			values[2] = "true";
		}
		
		String[] extraInfo = new String[] {mMessage.id, userId};
		
		Transaction aTransaction = new Transaction(1, "POST", messApprURL, Utility.getCookie(), 279,  values, Utility.getresponseHandler(), listener, extraInfo, 1);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendGetArchivedPostListRequest(ICacheModifiedListener listener, int offset){
		String[] getKeys = {Engage.sessionId};
		String url =Constants.JSON_GET_URL+"posts/get_all_posts.json?"+"filter_by=archived";
		url +="&offset="+offset;
		
		int type = 653;
		// The first page (offset 0) uses type 653 and later pages use 654. The offset is in the
		// URL either way.
		if(offset != 0){
			type = 654;
		}
		
		Transaction aTransaction=new Transaction(1, "GET", url, Utility.getCookie(), type, getKeys, Cache.responseHandler, listener, offset, 1);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
		
	}
	
	public static void sendGetFeedDetailsRequest(ICacheModifiedListener listener, Context context, String feedID, boolean showLoading)
	{
		String[] values = {feedID};
		String url = Constants.JSON_GET_URL + "feeds/"+feedID+".json?all_comments=N";
		Transaction aTransaction=new Transaction(1, "GET", url, Utility.getCookie(), 136, values, Cache.responseHandler, listener, showLoading, 1);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendGetIdeaCampaignRequest(ICacheModifiedListener iListener, int page, int limit, boolean isPaginating, String mTeamID){
		
		// The limit never drops below 20. For example, a requested limit of 5 becomes 20.
		if(limit < 20){
			limit = 20;
		}
		
		String url = Constants.JSON_GET_URL +"campaigns.json?limit="+limit;
		int type = 363;
		// Pages are 1-based here, so 0 is treated as the first page.
		if(page == 0){
			page = 1;
		}
		
		// A team ID restricts the list to that conversation and switches the type from 363 to 405.
		if(mTeamID != null && !mTeamID.isEmpty()){
			url += "&conversation_id=" + mTeamID;
			type = 405;
		}
		url += "&page="+page;
		Transaction aTransaction = new Transaction(1, "GET", url, Utility.getCookie(), type, new String[]{}, Cache.responseHandler, iListener, isPaginating, 1);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
	
	public static void sendGetIdeaCampaignRequestLite(ICacheModifiedListener iListener, int page, int limit, boolean isPaginating, String mTeamID){
		
		if(limit < 20){
			limit = 20;
		}
		
		String url = Constants.JSON_GET_URL +"campaigns.json?filter=minimal&limit="+limit;
		// This is the minimal listing. It follows the same limit and page rules, and a team ID
		// switches the type from 406 to 407.
		int type = 406;
		if(page == 0){
			page = 1;
		}
		
		if(mTeamID != null && !mTeamID.isEmpty()){
			url += "&conversation_id=" + mTeamID;
			type = 407;
		}
		
		url += "&page="+page;
		Transaction aTransaction = new Transaction(1, "GET", url, Utility.getCookie(), type, new String[]{}, Cache.responseHandler, iListener, isPaginating, 1);
		TransactionQManager.getInstance().addRoRToQueue(aTransaction);
	}
}
