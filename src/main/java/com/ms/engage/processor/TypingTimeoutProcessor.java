package com.ms.engage.processor;

import com.ms.engage.Cache.MAConversationCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;
import java.util.WeakHashMap;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MTypingIndicator;

/**
 * Run every second by PushService: a typing indicator whose state has not changed for
 * TYPING_TIMEOUT ms is dropped, so a lost "inactive" push cannot leave someone typing for ever.
 */
public class TypingTimeoutProcessor extends TimerTask {
    public static final long TYPING_TIMEOUT = 30000L;

    /** When each indicator was last seen in its current state: {state, time}. */
    private final Map<MTypingIndicator, long[]> lastChange = new WeakHashMap<>();

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        for (MConversation conversation : new ArrayList<>(MAConversationCache.master.values())) {
            if (conversation == null || conversation.typingTable == null)
                continue;
            synchronized (conversation.typingTable) {
                Iterator<MTypingIndicator> indicators = conversation.typingTable.values().iterator();
                while (indicators.hasNext()) {
                    MTypingIndicator indicator = indicators.next();
                    long[] seen = lastChange.get(indicator);
                    if (seen == null || seen[0] != indicator.state)
                        lastChange.put(indicator, new long[]{indicator.state, now});
                    else if (now - seen[1] >= TYPING_TIMEOUT)
                        indicators.remove();
                }
            }
        }
    }
}
