package com.ms.engage.callback;

import com.ms.engage.Cache.EngageMMessage;

public interface IGotIMPushCallback {
    void gotIM(EngageMMessage message);

    /** The push service also names the conversation; listeners read it from the message. */
    default void gotIM(EngageMMessage message, String conversationId) {
        gotIM(message);
    }
}
