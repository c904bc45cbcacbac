/*
 * Maps Comment objects to rows of comment_table and back, for both feed comments and document
 * comments. Rows are told apart by the isDocComment and isDocSaved flags. The Comment-based
 * addRecord writes 0 for both flags and stores the comment's attachments through AttachmentTable,
 * keyed by the new row id. The field-based addRecord writes isDocComment 1 and stores no
 * attachments. The two loaders filter by feed id (one also by both flags), rebuild Comment objects
 * from the shared projection in getColumns, and adjust titles using the owning feed's category
 * from FeedsCache.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.utils.UiUtility;

import java.util.Vector;

import ms.imfusion.collection.MModelVector;

public class CommentTable implements BaseColumns {
	public final static String TABLE_COMMENT = "comment_table";
	public final static String COLUMN_COMMENT_ID = "comment_id";
	public final static String COLUMN_FROM_USER_ID = "from_user_id";
	/**
	 * Despite the constant's name, this column holds the full message (comment.fullMessage or
	 * entityMsg), while COLUMN_COMMENT holds the comment text itself.
	 */
	public final static String COLUMN_COMMENT_MESSAGE = "feed_message";
	public final static String COLUMN_COMMENT = "message";
	public final static String COLUMN_FEED_ID = "feed_id";
	public final static String COLUMN_CREATED_AT = "created_at";
	public final static String COLUMN_UPDATED_AT = "updated_at";
	public final static String COLUMN_PLATFORM = "platform";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_I_LIKED = "i_like_it";
	public final static String COLUMN_LIKE_COUNT = "like_count";
	public final static String COLUMN_SENDER_IMAGE_URL = "sender_img_url";
	public final static String COLUMN_TITLE="title";
	public final static String COLUMN_TITLE_FOR_FEED="title_for_feed";
	public final static String COLUMN_COMMENT_TYPE="comment_type";
	/**
	 * 1 marks a row written by the field-based addRecord, 0 one written by the Comment-based
	 * addRecord.
	 */
	public final static String COLUMN_IS_DOC_COMMENT = "isDocComment";
	public final static String COLUMN_IS_DOC_SAVED="isDocSaved";

	/**
	 * Inserts a feed comment with both flags 0 and returns the new row id, which
	 * SQLiteDatabase.insert sets to -1 on failure. createdAt and updatedAt must be decimal
	 * strings, because Long.parseLong throws NumberFormatException on null, empty or non-numeric
	 * text before anything is written.
	 */
	public static long addRecord(SQLiteDatabase db,  Comment comment, String feedId) {
		String commentId = comment.id;
		String commentSenderName = comment.senderName;
		String commentMsg = comment.message;
		String commentFromUserId = comment.fromUserId;
		String commentPlatform = comment.platform;
		String commentCreatedAt = comment.createdAt;
		String commentUpdatedAt = comment.updatedAt;
		String commentFeedMsg = comment.fullMessage;
		int commentLikeCount = comment.likeCount;
		int commentILiked = comment.iLiked ? 1 : 0;
		String commentSenderImgURL=comment.senderImgURL;
		String commentTitle=comment.commentTitle;
		String commentTitleForFeed=comment.titleForFeed;
		int commentType=comment.commentType;
		ContentValues values = new ContentValues();
		values.put(COLUMN_COMMENT_ID, commentId);
		values.put(COLUMN_NAME, commentSenderName);
		values.put(COLUMN_COMMENT, commentMsg);
		values.put(COLUMN_COMMENT_MESSAGE, commentFeedMsg);
		values.put(COLUMN_FROM_USER_ID, commentFromUserId);
		values.put(COLUMN_PLATFORM, commentPlatform);
		values.put(COLUMN_CREATED_AT, Long.parseLong(commentCreatedAt));
		values.put(COLUMN_UPDATED_AT, Long.parseLong(commentUpdatedAt));
		values.put(COLUMN_FEED_ID, feedId);
		values.put(COLUMN_IS_DOC_COMMENT, 0);
		values.put(COLUMN_IS_DOC_SAVED, 0);
		values.put(COLUMN_LIKE_COUNT, commentLikeCount);
		values.put(COLUMN_I_LIKED, commentILiked);
		values.put(COLUMN_SENDER_IMAGE_URL, commentSenderImgURL);
		values.put(COLUMN_TITLE, commentTitle);
		values.put(COLUMN_TITLE_FOR_FEED, commentTitleForFeed);
		values.put(COLUMN_COMMENT_TYPE, commentType);
		
		// The second argument only matters when ContentValues is empty, which cannot happen here
		// since every column is put above.
		long result=db.insert(TABLE_COMMENT, COLUMN_UPDATED_AT, values);

		// Attachments are written after the comment so they can carry its row id; loadComments(db,
		// feedId) finds them again by feedId and that id.
		if (comment.attachments.size() > 0) {
			int size = comment.attachments.size();
			for (int j = 0; j < size; j++) {
				AttachmentTable.addRecord(db, comment.attachments.get(j), feedId, result);
			}
		}
		return result ;
	}
	
	
	/**
	 * Projection shared by both loaders; the two flag columns are only filtered on and never read
	 * back, so they are left out.
	 */
	private static String[] getColumns() {
		String[] projection = { _ID, COLUMN_FEED_ID, COLUMN_FROM_USER_ID,
				COLUMN_COMMENT, COLUMN_PLATFORM, COLUMN_CREATED_AT,
				COLUMN_UPDATED_AT, COLUMN_COMMENT_ID, COLUMN_COMMENT_MESSAGE,
				COLUMN_NAME, COLUMN_I_LIKED, COLUMN_LIKE_COUNT, COLUMN_SENDER_IMAGE_URL , COLUMN_TITLE,COLUMN_TITLE_FOR_FEED , COLUMN_COMMENT_TYPE};
		return projection;
	}

	/**
	 * Inserts a document comment: isDocComment is always 1 and isDocSaved comes from the caller.
	 * Unlike the Comment-based overload, no attachments are stored, and the row id is returned.
	 */
	public static long addRecord(SQLiteDatabase db,
			String id, String senderName, 
			String msg, String fromUserId,
			String platform, String createdAt, String updatedAt,
			String entityMsg, String feedId, int typeId, int isDocSaved,
			int likeCount, boolean iLiked, String senderImgUrl,String commentTitle,String titleForFeed,int commentType) {
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_COMMENT_ID, id);
		values.put(COLUMN_NAME, senderName);
		values.put(COLUMN_COMMENT, msg);
		values.put(COLUMN_COMMENT_MESSAGE, entityMsg);
		values.put(COLUMN_FROM_USER_ID, fromUserId);
		values.put(COLUMN_PLATFORM, platform);
		
		// Null or empty timestamps are left out of the insert instead of reaching Long.parseLong;
		// any other non-numeric text still throws.
		if(createdAt!=null && createdAt.length()>0)
		values.put(COLUMN_CREATED_AT, Long.parseLong(createdAt));
		
		if(updatedAt!=null && updatedAt.length()>0)
		values.put(COLUMN_UPDATED_AT, Long.parseLong(updatedAt));

		values.put(COLUMN_FEED_ID, feedId);
		values.put(COLUMN_IS_DOC_COMMENT, 1);
		values.put(COLUMN_IS_DOC_SAVED, isDocSaved);
		values.put(COLUMN_LIKE_COUNT, likeCount);
		values.put(COLUMN_I_LIKED, iLiked ? 1 : 0);
		values.put(COLUMN_SENDER_IMAGE_URL, senderImgUrl);
		values.put(COLUMN_TITLE, commentTitle);
		values.put(COLUMN_TITLE_FOR_FEED, titleForFeed);
		values.put(COLUMN_COMMENT_TYPE, commentType);
		
		long result=db.insert(TABLE_COMMENT, COLUMN_UPDATED_AT, values);
		
		return result ;
	}
	
	
	/**
	 * Deletes the comments matching isDoc and isDocSaved, together with attachments. Attachments
	 * go first because they are located by each comment's _ID and comment id, which are gone once
	 * the rows are deleted. The attachment pass selects every comment with this isDoc, whatever
	 * its isDocSaved.
	 */
	public static void deleteAllComments(SQLiteDatabase db,int isDoc, int isDocSaved) {
		Log.d("CommentTable", "deleteAllComments() - begin");
		Cursor cursor = db.query(TABLE_COMMENT, new String[] { _ID,
				COLUMN_COMMENT_ID }, COLUMN_IS_DOC_COMMENT + "=" + isDoc,
				null, null, null, null, null);

		Log.d("CommentsTable::deleteAllComments----", ""
				+ cursor.getCount());
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				AttachmentTable.deleteAllCommentAttachments(db,
						cursor.getLong(cursor.getColumnIndex(_ID)),
						cursor.getString(cursor
								.getColumnIndex(COLUMN_COMMENT_ID)));							
				cursor.moveToNext();
			}
		}
		cursor.close();

		// result is the count of deleted rows and is only passed to CacheLogger.
		int result = db.delete(
				TABLE_COMMENT,
				COLUMN_IS_DOC_COMMENT + "=" + isDoc
						+ " AND " + COLUMN_IS_DOC_SAVED
						+ "=" + isDocSaved, null);
		CacheLogger.logWithValue("deleteAllComments() - end:::", result, "CommentTable");

	}

	/**
	 * Deletes the comment whose feed_id equals rowId and whose comment_id, isDocComment and
	 * isDocSaved all match. Its attachments are not removed here.
	 */
	public static void deleteComment(SQLiteDatabase db, long rowId, String commentId, int isDoc, int isDocSaved)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(COLUMN_FEED_ID);		
		sb.append("=");
		sb.append(rowId);
		
		sb.append(" AND ");
		sb.append(COLUMN_COMMENT_ID);		
		sb.append("=");
		// sqlEscapeString wraps the id in quotes and doubles inner quotes, e.g. O'Neil becomes
		// 'O''Neil', so the text cannot end the literal early.
		sb.append(DatabaseUtils.sqlEscapeString(commentId));
		
		sb.append(" AND ");
		sb.append(COLUMN_IS_DOC_COMMENT);		
		sb.append("=");
		sb.append(isDoc);
		
		sb.append(" AND ");
		sb.append(COLUMN_IS_DOC_SAVED);		
		sb.append("=");
		sb.append(isDocSaved);
		
		db.delete(TABLE_COMMENT, sb.toString(), null);
		// Closes the handle it was given, so the caller must not use db again after this call.
		db.close();
		
	}
	
		/**
		 * Loads one feed's comments filtered by both flags, without attachments, into a Vector in
		 * cursor order.
		 */
		public static Vector<Comment> loadComments(SQLiteDatabase db, String feedId,
				int isDocComment, int isDocSaved) {
			String[] projection = getColumns();

			// columns that are required for sql where clause.

			StringBuilder sb = new StringBuilder();

			sb.append(COLUMN_FEED_ID);		
			sb.append("=");
			// A null feedId appends the text null, giving feed_id=null, which SQL never treats as
			// true, so the result is empty.
			sb.append(feedId == null ? null : DatabaseUtils.sqlEscapeString(feedId));

			sb.append(" AND ");
			sb.append(COLUMN_IS_DOC_COMMENT);		
			sb.append("=");
			sb.append(isDocComment);

			sb.append(" AND ");
			sb.append(COLUMN_IS_DOC_SAVED);		
			sb.append("=");
			sb.append(isDocSaved);


			String WHERE = sb.toString();

			Cursor cursor = db.query(TABLE_COMMENT, projection, WHERE, null, null,
					null, null, null);
			Vector<Comment> comments = new Vector<Comment>();

			if (cursor != null) {
				int size = cursor.getCount();
				if (size > 0) {
					cursor.moveToFirst();
					do{
						String commentId = cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT_ID));
						String message = cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT));
						String fromUserId = cursor.getString(cursor.getColumnIndex(COLUMN_FROM_USER_ID));
						String platform = cursor.getString(cursor.getColumnIndex(COLUMN_PLATFORM));
						String updatedAt = cursor.getString(cursor.getColumnIndex(COLUMN_UPDATED_AT));
						String senderName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
						String fullMessage = cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT_MESSAGE));
						Comment c = new Comment(commentId, message, fromUserId,
								platform, updatedAt, senderName, fullMessage);
						short temp = cursor.getShort(cursor.getColumnIndex(COLUMN_I_LIKED));
						c.iLiked = 1 == temp;
						c.likeCount = cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_COUNT));
						c.senderImgURL = cursor.getString(cursor.getColumnIndex(COLUMN_SENDER_IMAGE_URL));
						c.commentType=cursor.getInt(cursor.getColumnIndex(COLUMN_COMMENT_TYPE));
						// createdAt is read back as the text of the number addRecord stored, not
						// as the original string.
						c.createdAt=cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_AT));
						c.commentTitle=cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
						c.titleForFeed=cursor.getString(cursor.getColumnIndex(COLUMN_TITLE_FOR_FEED));
						// The feed comes from FeedsCache, not the database, so the title rule
						// applies only when that feed is already cached.
						Feed feedObject = FeedsCache.getInstance().getFeed(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ID)));
						if(feedObject!=null && feedObject.category != null){
						// For category "Z" the stored titles are replaced by ones rebuilt from the
						// sender id and name.
						if(feedObject.category.equals("Z")){
							String title = c.getTitleForZendesk(c.fromUserId,c.senderName);
							c.commentTitle=title;
							c.titleForFeed=UiUtility.getCommentTitleForZendesk(c, c.fromUserId, c.senderName);
						}
						}
						comments.add(c);
						
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			return comments;
		}

	/**
	 * Loads every comment of a feed regardless of both flags, with their attachments, into an
	 * MModelVector.
	 */
	public static MModelVector<Comment> loadComments(SQLiteDatabase db, String feedId) {
		

		String[] projection = getColumns();

		// columns that are required for sql where clause.
		String WHERE = COLUMN_FEED_ID + "=" + (feedId == null ? null : DatabaseUtils.sqlEscapeString(feedId));

		Cursor cursor = db.query(TABLE_COMMENT, projection, WHERE, null, null,
				null, null, null);
		MModelVector<Comment> comments = new MModelVector<Comment>();
		
		if (cursor != null) {
			int size = cursor.getCount();
			// Logs under the tag FeedTable.
			Log.d("FeedTable", "loadToCache() :: size : " +size+ " , with id: "+feedId);
			if (size > 0) {
				cursor.moveToFirst();
				do{
					String commentId = cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT_ID));
					String message = cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT));
					String fromUserId = cursor.getString(cursor.getColumnIndex(COLUMN_FROM_USER_ID));
					String platform = cursor.getString(cursor.getColumnIndex(COLUMN_PLATFORM));
					String updatedAt = cursor.getString(cursor.getColumnIndex(COLUMN_UPDATED_AT));
					String senderName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
					
					String fullMessage = cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT_MESSAGE));
					Comment c = new Comment(commentId, message, fromUserId,
							platform, updatedAt, senderName, fullMessage);
					
					long rowId = cursor.getLong(cursor.getColumnIndex(_ID));
					// Attachments are matched by the feed id and this row's _ID, the key the
					// Comment-based addRecord wrote them under.
					c.attachments = AttachmentTable.loadAttachments(db, feedId, rowId);
					
					short temp = cursor.getShort(cursor.getColumnIndex(COLUMN_I_LIKED));
					c.iLiked = 1 == temp;
					c.likeCount = cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_COUNT));
					c.senderImgURL = cursor.getString(cursor.getColumnIndex(COLUMN_SENDER_IMAGE_URL));
					c.commentType=cursor.getInt(cursor.getColumnIndex(COLUMN_COMMENT_TYPE));
					c.createdAt=cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_AT));
					c.commentTitle=cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
					c.titleForFeed=cursor.getString(cursor.getColumnIndex(COLUMN_TITLE_FOR_FEED));
					Feed feedObject = FeedsCache.getInstance().getFeed(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ID)));
					if(feedObject!=null && feedObject.category != null){
					if(feedObject.category.equals("Z")){
						String title = c.getTitleForZendesk(c.fromUserId,c.senderName);
						c.commentTitle=title;
						c.titleForFeed=UiUtility.getCommentTitleForZendesk(c, c.fromUserId, c.senderName);
					}else if(feedObject.category.equals("TR")){
						if(c.extraPropertiesMap!=null && !c.extraPropertiesMap.isEmpty() && c.message!=null && !c.message.isEmpty() && c.message.contains("<br>")){
							String  title= c.commentTitle +" "+ c.message.substring(0, c.message.indexOf("<br>"));
							c.commentTitle=title;
							c.titleForFeed=title;
						}
						
					}
					}
					// A row that Comment's equality reports as already present is skipped;
					// contains scans the list, so each row costs a pass over the comments loaded
					// so far.
					if(!comments.contains(c)){
						comments.add(c);
					}
					
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return comments;
	}
}
