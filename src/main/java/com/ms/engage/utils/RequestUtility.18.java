package com.ms.engage.utils;

import android.content.Context;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

import org.jetbrains.annotations.NotNull;

/**
 * Builds server requests and queues them through TransactionQManager instead of sending them
 * directly. Each request has a URL under Constants.JSON_GET_URL, a numeric request type and a
 * positional parameter array. Entry order in each array is fixed, and empty strings hold places
 * for unused fields, so keep indices stable when editing.
 */
public class RequestUtility {

    /**
     * Queues a new post, or an update when draftID is non-empty. Only the three share targets
     * checked below send anything; any other sharePostTo value returns without queuing. The
     * array's size and layout depend on the server version and on whether this is a team post or a
     * team submit.
     */
    public static void sendWritePostRequest(String sessionId, String msgStr, int sharePostTo, final String projectID, String tag, String tempFeedId, String byId, String subject, String category, String action, String image, String video, String location, final ICacheModifiedListener listener, String CCTeamIDs, String isPublished, String postType, String status, String priority, String postCategory, boolean isDraft, final String draftID, boolean isPublish, boolean isDocument, String documentPath, String optionalProperty, String preloadImage, boolean isTeamPost, boolean sendForReview, boolean isTeamSubmit, String chooseColor, int bgColor, String fontType, boolean showDraft, String colorHexFormat, String isDocSandboxed, String displayName) {

        // Resolve the post status from the draft and publish flags
        if (isDraft || isPublish) {
            // A Scheduled post stays Scheduled unless both isDraft and isPublish are set, which
            // makes it Published. A draft-only save of a Scheduled post keeps Scheduled. status
            // must be non-null whenever either flag is set, or this call throws.
            if (status.equalsIgnoreCase("Scheduled")) {
                if (isPublish) {
                    if (isDraft) {
                        status = "Published";
                    } else {
                        status = "Scheduled";
                    }
                }
            } else {
                // Outside scheduling, publishing wins over drafting: Published if isPublish,
                // otherwise Draft.
                if (isPublish) {
                    status = "Published";
                } else {
                    status = "Draft";
                }
            }
        }


        String[] arrParams;
        String documentLink = "";
        String documentRefID = "";
        // From server 13.2 on, the larger layouts with status, document and styling fields are
        // used. Older servers get the 12-entry form below.
        if (Utility.isServerVersion13_2(BaseActivity.getBaseInstance().get())) {
            if (isDocument) {
                // documentPath must be non-null when isDocument is set. "N" marks a document post
                // with no path and "D" one with a path; both fields stay empty for non-document
                // posts.
                if (documentPath.isEmpty()) {
                    documentRefID = "N";
                } else {
                    documentRefID = "D";
                }
                documentLink = documentPath;
            }

            String postUrlSplit = null;
            // Below 14.4 this slot is sent as null rather than as optionalProperty.
            if (Utility.isServerVersion14_4(BaseActivity.getBaseInstance().get())) {
                postUrlSplit = optionalProperty;
            }
            if (isTeamPost) {
                // Team posts carry no session, author, message or project slot, so subject starts
                // at index 0. The project ID is therefore never written into slot 3 for them,
                // because that slot holds image here.
                arrParams = new String[14];
                arrParams[0] = subject;
                arrParams[1] = category;
                arrParams[2] = action;
                arrParams[3] = image;

                arrParams[4] = video;
                arrParams[5] = location;

                arrParams[6] = postType;
                arrParams[7] = status;
                arrParams[8] = priority;
                arrParams[9] = postCategory;
                arrParams[10] = documentRefID;
                arrParams[11] = documentLink;
                arrParams[12] = postUrlSplit;
                arrParams[13] = (preloadImage != null) ? preloadImage : "";

            } else if (isTeamSubmit) {
                // Same first twenty entries as the default layout, then colour name, derived hex
                // colour, the constant "A" and font type.
                arrParams = new String[24];
                arrParams[0] = sessionId;
                arrParams[1] = byId;
                arrParams[2] = msgStr;
                arrParams[3] = "";

                arrParams[4] = subject;
                arrParams[5] = category;

                arrParams[6] = action;
                arrParams[7] = image;
                arrParams[8] = video;
                arrParams[9] = location;
                arrParams[10] = CCTeamIDs;
                arrParams[11] = isPublished == null ? "" : isPublished;
                arrParams[12] = postType;
                arrParams[13] = status;
                arrParams[14] = priority;
                arrParams[15] = postCategory;
                arrParams[16] = documentRefID;
                arrParams[17] = documentLink;
                arrParams[18] = postUrlSplit;
                arrParams[19] = (preloadImage != null) ? preloadImage : "";

                arrParams[20] = chooseColor;
                // Masking drops the alpha byte and formats the rest as six upper-case hex digits.
                // For example, 0xFF3366CC becomes "#3366CC". This overrides the colorHexFormat
                // argument only in this branch; the default branch sends the argument unchanged.
                colorHexFormat = String.format("#%06X", 0xFFFFFF & bgColor);
                arrParams[21] = colorHexFormat;
                arrParams[22] = "A";
                arrParams[23] = fontType;
            } else {
                arrParams = new String[27];
                arrParams[0] = sessionId;
                arrParams[1] = byId;
                arrParams[2] = msgStr;
                arrParams[3] = "";

                arrParams[4] = subject;
                arrParams[5] = category;

                arrParams[6] = action;
                arrParams[7] = image;
                arrParams[8] = video;
                arrParams[9] = location;
                arrParams[10] = CCTeamIDs;
                arrParams[11] = isPublished == null ? "" : isPublished;
                arrParams[12] = postType;
                arrParams[13] = status;
                arrParams[14] = priority;
                arrParams[15] = postCategory;
                arrParams[16] = documentRefID;
                arrParams[17] = documentLink;
                arrParams[18] = postUrlSplit;
                // A null preloadImage is sent as an empty string, the same as in the other
                // layouts.
                arrParams[19] = (preloadImage == null) ? "" : preloadImage;
                // These four placeholders keep colorHexFormat, isDocSandboxed and displayName at
                // indices 24 to 26.
                arrParams[20] = "";
                arrParams[21] = "";
                arrParams[22] = "";
                arrParams[23] = "";

                arrParams[24] = colorHexFormat;
                arrParams[25] = isDocSandboxed;
                arrParams[26] = displayName;
            }
        } else {
            // Pre-13.2 layout: no status, document, priority or styling fields, so the draft and
            // schedule status resolved above is not sent here.
            arrParams = new String[12];
            arrParams[0] = sessionId;
            arrParams[1] = byId;
            arrParams[2] = msgStr;
            arrParams[3] = "";

            arrParams[4] = subject;
            arrParams[5] = category;

            arrParams[6] = action;
            arrParams[7] = image;
            arrParams[8] = video;
            arrParams[9] = location;
            arrParams[10] = CCTeamIDs;
            arrParams[11] = isPublished != null ? isPublished : "";
        }

        // The literal text "null" is treated the same as a missing tag.
        if (tag == null || tag.equals("null")) {
            tag = "DEFAULT";
        }
        final HashMap extraHashMap = new HashMap<>();

        String finalRequestUrl = Constants.JSON_GET_URL + Constants.JSON_WRITE_POST_URL;
        // Only these share targets produce a request. The project ID is attached only when it is
        // non-null and non-empty.
        if (sharePostTo == R.string.to_everyone || sharePostTo == R.string.share_with_team || sharePostTo == R.string.to_all_my_followers) {
            if (projectID != null && !projectID.isEmpty()) {
                // Slot 3 is the project slot only in the non-team layouts. Writing it for a team
                // post would overwrite image.
                if (sharePostTo == R.string.share_with_team && !isTeamPost) {
                    arrParams[3] = projectID;
                }

                extraHashMap.put("visibility", tag);
                extraHashMap.put("ProjectID", projectID);
            }

            // draftID must be non-null. A non-empty draft ID sends a PUT to that post's own URL
            // instead of creating a new post.
            if (!draftID.isEmpty()) {
                finalRequestUrl = Constants.JSON_GET_URL + "posts/" + draftID + ".json";
            }
            // Request type 680 marks team posts and 340 all other posts.
            Transaction transaction = new Transaction(1, draftID.isEmpty() ? "POST" : "PUT", finalRequestUrl, Utility.getCookie(),
                    isTeamPost ? 680 : 340, arrParams, Cache.responseHandler, listener, null, 1);

            // These extras travel with the transaction so the response side knows the share
            // target, temporary feed ID and draft state of this post.
            extraHashMap.put("tagValue", sharePostTo);
            extraHashMap.put("myMsg", msgStr);
            extraHashMap.put("tempFeedId", tempFeedId);
            extraHashMap.put("CCTeamIDs", CCTeamIDs);

            extraHashMap.put("isDraft", isDraft);
            extraHashMap.put("draftID", draftID);
            extraHashMap.put("isPublish", isPublish);
            // Derived from the status resolved at the top, not from the caller's original status.
            extraHashMap.put("isSchedule", "Scheduled".equalsIgnoreCase(status));
            extraHashMap.put("status", status);
            extraHashMap.put("isSendPostForReview", sendForReview);
            extraHashMap.put("showDraftPostToast", showDraft);
            transaction.extraInfo = extraHashMap;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void setGroupNotificationSetting(final ICacheModifiedListener listener, String action, String projectID) {
        String[] arrParams = new String[1];
        arrParams[0] = action;

        String finalRequestUrl = Constants.JSON_GET_URL + "teams" + "/" + projectID + "/create_notification_setting_for_user.json";
        Transaction transaction = new Transaction(1, "POST", finalRequestUrl, Utility.getCookie()
                , 455, arrParams
                , Cache.responseHandler, listener, projectID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


    public static void setLanguageChange(ICacheModifiedListener mObserver, String language) {
        String finalRequestUrl = Constants.JSON_GET_URL + "users/language_settings.json";
        String[] arrParams = new String[1];
        arrParams[0] = language;
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 425, arrParams,
                Cache.responseHandler, mObserver, language, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void setCustomStatusList(ICacheModifiedListener mObserver, CustomStatusModel customStatusModel) {
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/custom_status.json";
        String[] arrParams = new String[5];

        arrParams[0] = customStatusModel.getEmoji();
        arrParams[1] = customStatusModel.getName();
        // Booleans and the clear-after value are sent as their string forms, for example "true".
        arrParams[2] = customStatusModel.isDND() + "";
        arrParams[3] = customStatusModel.getClearAfter() + "";
        arrParams[4] = "false";

        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 581, arrParams,
                Cache.responseHandler, mObserver, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }


    public static void setFeedFilterChange(ICacheModifiedListener mObserver, boolean isFeedFilterByDate) {

        String finalRequestUrl = Constants.JSON_GET_URL + "v2/feeds/save_settings.json";
        String[] arrParams = new String[1];
        arrParams[0] = isFeedFilterByDate + "";
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 439, arrParams,
                Cache.responseHandler, mObserver, isFeedFilterByDate, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Same endpoint and request type as the one-flag overload, with six more filter flags after
     * the date flag in this fixed order.
     */
    public static void setFeedFilterChange(ICacheModifiedListener mObserver, boolean isFeedFilterByDate,
                                           boolean feedMentions, boolean feedshowComments, boolean feedFilterMyLikes,
                                           boolean feedFilterPolls, boolean feedFilterFiles, boolean feedFilterLinks) {

        String finalRequestUrl = Constants.JSON_GET_URL + "v2/feeds/save_settings.json";
        String[] arrParams = new String[7];
        arrParams[0] = isFeedFilterByDate + "";
        arrParams[1] = feedMentions + "";
        arrParams[2] = feedshowComments + "";
        arrParams[3] = feedFilterMyLikes + "";
        arrParams[4] = feedFilterPolls + "";
        arrParams[5] = feedFilterFiles + "";
        arrParams[6] = feedFilterLinks + "";
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 439, arrParams,
                Cache.responseHandler, mObserver, isFeedFilterByDate, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void shareNoteSharableType(ICacheModifiedListener mObserver, @NotNull String noteId, String id) {
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/link_permission_change.json";
        String[] arrParams = new String[1];
        arrParams[0] = id;
        Transaction transaction = new Transaction(1, "PUT",
                finalRequestUrl,
                Utility.getCookie(), 561, arrParams,
                Cache.responseHandler, mObserver, noteId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void shareNoteWithUsers(ICacheModifiedListener mObserver, @NotNull String noteId, String selectedUserIds, String selectedGroupIds, String emailSubject, String emailBody) {
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/share_note.json";
        String[] arrParams = new String[4];
        arrParams[0] = emailSubject;
        arrParams[1] = emailBody;
        arrParams[2] = selectedUserIds;
        arrParams[3] = selectedGroupIds;

        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl,
                Utility.getCookie(), 548, arrParams,
                Cache.responseHandler, mObserver, noteId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void shareNoteUserUpdateRole(ICacheModifiedListener mObserver, @NotNull String noteID, String id, String role) {
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/notes/" + noteID + "/update_role.json";
        String[] arrParams = new String[2];
        arrParams[0] = role;
        arrParams[1] = id;

        Transaction transaction = new Transaction(1, "PUT",
                finalRequestUrl,
                Utility.getCookie(), 560, arrParams,
                Cache.responseHandler, mObserver, noteID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void stopPushNotification(final String userName, final Context context) {
    }

    public static void startNewConversation(String message, final Context mApplicationContext, final ICacheModifiedListener mObserver) {

        String startChatURL = Constants.JSON_GET_URL + "chats.json";

        // A null message queues nothing; an empty message is still sent.
        if (message != null) {
            String[] arrParams = new String[2];
            arrParams[0] = Engage.sessionId;
            arrParams[1] = message;

            Transaction transaction = new Transaction(1, "POST",
                    startChatURL, Utility.getCookie(), 257, arrParams,
                    Utility.getresponseHandler(), mObserver, message, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void startOCNewConversationRequest(ICacheModifiedListener mObserver, Context context,
                                                     String subject,
                                                     String ownerUserId,
                                                     String accessToken,
                                                     String contentId,
                                                     int contentLike,
                                                     String chatSettings,
                                                     String replyBy,
                                                     String replyDate,
                                                     final IHttpTransactionListener httpOperationAdapter) {
        // The encoded value, not the raw argument, goes into slot 2.
        String startChatTag = Utility.encodeTags(accessToken);
        String startOCConversationsURL = Constants.JSON_GET_URL + "conversations.json";

        String[] arrParams = new String[7];
        arrParams[0] = subject;
        arrParams[1] = ownerUserId;
        arrParams[2] = startChatTag;
        arrParams[3] = contentId;
        arrParams[4] = chatSettings;
        arrParams[5] = replyBy;
        arrParams[6] = replyDate;

        Transaction transaction = new Transaction(1, "POST",
                startOCConversationsURL, Utility.getCookie(), 261, arrParams,
                httpOperationAdapter, mObserver, contentLike, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void startOCNewGroupConversationRequest(final ICacheModifiedListener mObserver, final Context context,
                                                          String ownerUserId, String conversationType,
                                                          String subject, String members, String loggedInUserId,
                                                          int contentId, String chatSettings, String replyBy, String replyDate, final IHttpTransactionListener httpOperationAdapter) {
        String startChatTag = Utility.encodeTags(members);
        String startOCConversationsURL = Constants.JSON_GET_URL + "conversations.json";

        String[] arrParams = new String[8];

        arrParams[0] = ownerUserId;
        arrParams[1] = conversationType;
        arrParams[2] = subject;
        arrParams[3] = startChatTag;
        // loggedInUserId and replyBy must be non-null. The value "-1" is sent as an empty string
        // for both.
        if (loggedInUserId.equals("-1")) {
            loggedInUserId = "";
        }
        arrParams[4] = loggedInUserId;
        arrParams[5] = chatSettings;
        if (replyBy.equals("-1")) {
            replyBy = "";
        }
        arrParams[6] = replyBy;
        arrParams[7] = replyDate;

        Transaction transaction = new Transaction(1, "POST",
                startOCConversationsURL, Utility.getCookie(), 335, arrParams,
                httpOperationAdapter, mObserver, contentId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    /**
     * This method is used to make API transition to submit Quiz Answer
     */
    public static void submitQuizAnswerRequest(ICacheModifiedListener mObserver, QuizSurveyModel quiz, int position, String answer, boolean isTimed, boolean isFinal) {

        HashMap extraParams = new HashMap<>();
        extraParams.put("quiz", quiz);
        extraParams.put("questionPos", position);
        // position must be a valid index into quiz.questions, or this throws before anything is
        // queued.
        String qId = quiz.questions.get(position).questionID;
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/quiz/" + quiz.id + "/question/" + qId + "/answer.json";
        String[] arrParams = new String[]{qId, answer, isTimed + "", quiz.id, isFinal + ""};
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 396, arrParams,
                Cache.responseHandler, mObserver, extraParams, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * This method is used to make API transition to submit Survey Answer
     */
    public static void submitSurveyAnswerRequest(ICacheModifiedListener mObserver, QuizSurveyModel quiz, int position, String answer, boolean isComplete) {
        HashMap extraParams = new HashMap<>();
        extraParams.put("quiz", quiz);
        extraParams.put("questionPos", position);
        // A survey answer counts as skipped when it contains the quoted "::skipped::" marker.
        // answer must be non-null.
        extraParams.put("isSkipped", answer.contains("\"::skipped::"));
        String qId = quiz.questions.get(position).questionID;
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/survey/" + quiz.id + "/question/" + qId + "/answer.json";
        String[] arrParams = new String[]{qId, answer, isComplete + "", quiz.id};
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 399, arrParams,
                Cache.responseHandler, mObserver, extraParams, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void submitSingleSurveyAnswerRequest(ICacheModifiedListener mObserver, QuizSurveyModel quiz, String answer, boolean isComplete) {

        HashMap extraParams = new HashMap<>();
        extraParams.put("quiz", quiz);
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/survey/bulk_answer.json";
        // Unlike the per-question call, this sends one answer payload for the whole survey, with
        // no question ID.
        String[] arrParams = new String[]{quiz.id, answer, String.valueOf(isComplete)};
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 695, arrParams,
                Cache.responseHandler, mObserver, extraParams, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void updatePriorityRequest(ICacheModifiedListener mObserver, String[] arr) {
        String finalRequestUrl = Constants.JSON_GET_URL + "todos/update_section.json";
        // The caller's array is sent as the parameters and also passed as the extra object, so its
        // order must already match what this request expects.
        Transaction transaction = new Transaction(1, "PUT", finalRequestUrl, Utility.getCookie()
                , 450, arr
                , Cache.responseHandler, mObserver, arr, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void unmarkAsCompleteTodo(ToDoItem selectedToDoItem, ICacheModifiedListener mObserver) {
        String[] arrParams = new String[]{Engage.sessionId};
        String finalRequestUrl = Constants.JSON_GET_URL + "todos/" + selectedToDoItem.id + "/undo_complete.json";
        // Sent as a GET with only the session ID as its parameter.
        Transaction transaction = new Transaction(1, "GET", finalRequestUrl, Utility.getCookie()
                , 165, arrParams
                , Cache.responseHandler, mObserver, selectedToDoItem, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void upvoteDownvoteReview(ICacheModifiedListener mObserver, ReviewsModel reviewsModel, int selfVote) {
        String[] arrParams = new String[]{reviewsModel.getId(), String.valueOf(selfVote)};
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/learn/reviews/" + reviewsModel.getId() + "/votings.json";

        Transaction transaction = new Transaction(1, "POST", finalRequestUrl, Utility.getCookie()
                , selfVote == 1 ? 626 : 627, arrParams
                , Cache.responseHandler, mObserver, reviewsModel, 1);
        HashMap extraInfo = new HashMap<>();
        extraInfo.put("model", reviewsModel);
        // Records the model's vote as it was when the request was queued, before any response
        // arrives.
        extraInfo.put("lastVote", reviewsModel.getSelfVote());
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void startCurriculumCourse(ICacheModifiedListener mObserver, String id) {
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/learn/curriculum/" + id + "/course_users/start.json";

        // This request sends no parameters; the curriculum ID is carried only in the URL.
        String[] arrParams = new String[]{};
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 661, arrParams,
                Cache.responseHandler, mObserver, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void upvoteDownvoteAnswer(ICacheModifiedListener mObserver, AnswersModel answersModel, int selfVote) {
        String[] arrParams = new String[]{answersModel.getId(), String.valueOf(selfVote)};
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/learn/course_answers/" + answersModel.getId() + "/votings.json";

        Transaction transaction = new Transaction(1, "POST", finalRequestUrl, Utility.getCookie()
                , selfVote == 1 ? 635 : 636, arrParams
                , Cache.responseHandler, mObserver, answersModel, 1);
        HashMap extraInfo = new HashMap<>();
        extraInfo.put("model", answersModel);
        extraInfo.put("lastVote", answersModel.getSelfVote());
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void userFollowingUnfollow(final String userID, final ICacheModifiedListener mObserver, boolean isFollow) {
        String[] arrParams = {
                Engage.sessionId,
                userID,
                "Y"
        };
        // This URL is built from Engage.domain and Engage.url, not from Constants.JSON_GET_URL.
        String finalRequestUrl = "https://" + Engage.domain + "." + Engage.url + "/follow?follower_id=" + userID;

        if (!isFollow) {
            // The "Y"/"N" flag and the follow/unfollow path are switched together so they always
            // agree.
            arrParams[2] = "N";
            finalRequestUrl = "https://" + Engage.domain + "." + Engage.url + "/unfollow?follower_id=" + userID;
        }

        Transaction transaction = new Transaction(1, "GET", finalRequestUrl, Utility.getCookie()
                , 15, arrParams
                , Cache.responseHandler, mObserver, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

}
