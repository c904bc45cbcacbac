package com.ms.engage.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The action attached to an approval message. The constructor takes the feed_action value: a
 * JSON object is read field by field, any other text is taken as the action type.
 */
public class FeedActions {
    private String actionType = "";
    private String status = "";
    private String message = "";
    private boolean storyPublished;
    private ApprovalInfo approvalInfo;

    public FeedActions(String feedAction) {
        try {
            JSONObject json = new JSONObject(feedAction);
            actionType = json.optString("action_type");
            status = json.optString("status");
            message = json.optString("message");
            storyPublished = json.optBoolean("is_story_published");
            JSONObject info = json.optJSONObject("approval_info");
            if (info != null) {
                approvalInfo = new ApprovalInfo(info.optString("subject"), info.optString("body"),
                        info.optString("process_status"));
            }
        } catch (JSONException e) {
            actionType = feedAction;
        }
    }

    public String getActionType() {
        return actionType;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isStoryPublished() {
        return storyPublished;
    }

    public ApprovalInfo getApprovalInfo() {
        return approvalInfo;
    }
}
