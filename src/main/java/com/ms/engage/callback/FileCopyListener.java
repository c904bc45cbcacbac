/*
 * Reports how a copy ended: on success, a Hashtable of message lists keyed by string plus an
 * invalidConversation buffer; otherwise a failure with no details.
 */
package com.ms.engage.callback;

import com.ms.engage.Cache.EngageMMessage;

import java.util.ArrayList;
import java.util.Hashtable;

public interface FileCopyListener {
    void OnSuccessfulCopy(Hashtable<String, ArrayList<EngageMMessage>> messagesByConversation, StringBuffer invalidConversation);

    void OnFailure();
}
