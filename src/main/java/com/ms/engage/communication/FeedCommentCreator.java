/*
 * createComment constructs a Comment and passes it to mergeComment, which overwrites every listed
 * field on a given Comment, so new comments and existing ones are filled the same way.
 */
package com.ms.engage.communication;

import com.ms.engage.Cache.Comment;

/** Fills a comment the user has just written, to show it before the server has it. */
public class FeedCommentCreator {

    public Comment createComment(String id, String message, String senderName, String platform, String time, String fromUserId,
                                 String senderImgURL, boolean iLiked, int likeCount, boolean isEdited) {
        // The constructor already receives six of the values; mergeComment sets them again along
        // with the remaining ones.
        return mergeComment(id, message, senderName, platform, time, fromUserId, senderImgURL, iLiked, likeCount, isEdited,
                new Comment(id, message, senderName, platform, time, fromUserId));
    }

    public Comment mergeComment(String id, String message, String senderName, String platform, String time, String fromUserId,
                                String senderImgURL, boolean iLiked, int likeCount, boolean isEdited, Comment comment) {
        comment.id = id;
        comment.message = message;
        // Derived through the comment's own getFullMessage from the fromUserId, senderName and
        // message arguments.
        comment.fullMessage = comment.getFullMessage(fromUserId, senderName, message);
        comment.senderName = senderName;
        comment.platform = platform;
        comment.createdAt = time;
        // Both timestamps get the same time, so a merge also resets updatedAt to that value.
        comment.updatedAt = time;
        comment.fromUserId = fromUserId;
        comment.senderImgURL = senderImgURL;
        comment.iLiked = iLiked;
        comment.likeCount = likeCount;
        comment.isEdited = isEdited;
        // The comment passed in is changed in place and returned; no copy is made.
        return comment;
    }
}
