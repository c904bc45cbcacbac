package com.ms.engage.profileImageDownloader;

/**
 * Says whose image a download is: the model's id, its type (the notifier's own codes) and, where
 * needed, the id of a second model such as the conversation.
 */
public class ModelDataHolder {
    public String id;
    public int type;
    public String otherAssociatedId;

    public ModelDataHolder(String id, int type) {
        this.id = id;
        this.type = type;
    }
}
