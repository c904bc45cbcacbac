package com.ms.engage.model;

import com.ms.engage.callback.IGotIMPushCallback;

import ms.imfusion.model.MModel;

/**
 * A raw IM message queued for rendering; the id is "-1" for messages that are not yet stored.
 */
public class ChatRenderModel extends MModel {
    public String msg;
    public IGotIMPushCallback gotImListener;

    public ChatRenderModel(String id, String msg, IGotIMPushCallback gotImListener) {
        this.id = id;
        this.msg = msg;
        this.gotImListener = gotImListener;
    }
}
