/*
 * Handles one raw chat push string on a worker thread. It cuts off the part before the first null
 * character, requeues any remainder through TransactionQManager, parses the cut part into a map
 * with PushParser, and passes the map to PushHandler together with listeners taken from
 * PushService. Pushes with pushType 16 first change the reaction flags and counts of the cached
 * message they name. Progress goes to stateListener: 11 at the start, 12 once a parsed push has
 * been passed on, and 10 when there is no terminator or any exception occurs. Of the protected
 * helpers, run itself calls only getPushHandlerInstance.
 */
package com.ms.engage.runnable;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.communication.PushParser;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.utils.Utility;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.model.MUser;

public class ChatRenderRunnable implements Runnable {
    /**
     * Static, so it is shared by all instances; each constructor overwrites it with the value from
     * Utility.getTag.
     */
    private static String CHAT_RENDER_RUNNABLE_TAG = "CRR";
    protected static String msgId;
    protected String message;
    ITaskRunnableStateListener stateListener;
    protected IGotIMPushCallback gotIMListener;

    /**
     * Takes the raw message and the IM listener from the model; the state listener receives the
     * progress codes during run.
     */
    public ChatRenderRunnable(ChatRenderModel chatRenderModel, ITaskRunnableStateListener iTaskRunnableStateListener) {
        this.message = chatRenderModel.msg;
        this.gotIMListener = chatRenderModel.gotImListener;
        this.stateListener = iTaskRunnableStateListener;
        CHAT_RENDER_RUNNABLE_TAG = Utility.getTag(EngageApp.baseAppIntsance.get().getApplicationContext(), "ChatRenderRunnable", "CRR");
    }

    /**
     * Protected so a subclass can supply a different handler; run gets the handler only through
     * this method.
     */
    protected PushHandler getPushHandlerInstance() {
        return PushHandler.getInstance();
    }

    protected EngageMMessage getMessageFromConversation(HashMap<String, Object> hashMap) {
        return MAConversationCache.getInstance().addPushedMessageToConversation(hashMap, PushService.getPushService());
    }

    /**
     * Returns null when no PushService instance is available, so callers must handle that case.
     */
    protected EngageMMessage getTypingTextMessage(HashMap<String, Object> hashMap) {
        Log.d(CHAT_RENDER_RUNNABLE_TAG, "getTypingTextMessage : BEGIN");
        if (PushService.getPushService() != null) {
            return MAConversationCache.getInstance().addTypingTextToConversation(hashMap, PushService.getPushService().getApplicationContext());
        }
        return null;
    }

    /**
     * Sets the user's own presence from a custom_presence value: "Busy" in any case maps to 4 and
     * any other value to 3. The new value goes to the cached colleague for Engage.felixId and to
     * Engage.myUser, each only if it is non-null, and then the colleague list is sorted again. A
     * key mapped to null throws NullPointerException.
     */
    protected void handleCustomPresence(HashMap<String, Object> hashMap) {
        if (hashMap.containsKey("custom_presence")) {
            String str = (String) hashMap.get("custom_presence");
            byte b = (byte) (str.equalsIgnoreCase("Busy") ? 4 : 3);
            MUser colleague = MAColleaguesCache.getInstance().getColleague(Engage.felixId);
            String myPresenceStringFromValue = Utility.getMyPresenceStringFromValue(b);
            if (colleague != null) {
                colleague.presence = b;
                colleague.presenceStr = myPresenceStringFromValue;
            }
            MUser mUser = Engage.myUser;
            if (mUser != null) {
                mUser.presence = b;
                mUser.presenceStr = myPresenceStringFromValue;
            }
            MAColleaguesCache.getInstance();
            Cache.sortColleaguesByPresence(MAColleaguesCache.colleaguesList);
        }
    }

    /**
     * Empty hook that does nothing here; a subclass can override it.
     */
    protected void setCounter(HashMap<String, Object> hashMap, EngageMMessage engageMMessage) {
    }

    /**
     * Does nothing when PushService has no instance.
     */
    protected void vibrateOrPlaySound(HashMap<String, Object> hashMap) {
        if (PushService.getPushService() != null) {
            PushService.getPushService().showNotification(hashMap);
        }
    }

    protected void login(Context context) {
        Utility.login(context, PushService.getPushService(), null);
    }

    @Override // java.lang.Runnable
    public void run() {
        Log.d(CHAT_RENDER_RUNNABLE_TAG, "run : BEGIN");
        try {
            // The thread is registered before any state is reported, so the listener can relate
            // the states to this thread.
            this.stateListener.setThread(Thread.currentThread());
            String pushedString = this.message;
            ITaskRunnableStateListener listener = this.stateListener;
            listener.handleThreadState(listener, 11);
            // Set on the shared handler before any gotPush call, so the handler has this task's IM
            // listener.
            getPushHandlerInstance().setGotIMListener(this.gotIMListener);
            // A push string ends at a null character; anything after it is queued as the next push
            int indexOf = pushedString.indexOf(0);
            Log.d(CHAT_RENDER_RUNNABLE_TAG, "gotpush original pushedString " + pushedString);
            String str;
            // Example: message "{x}\0{y}\0" gives str "{x}" and remainder "{y}\0". trim also
            // strips the trailing \0, which leaves "{y}" with length 3 > 2, so the remainder is
            // queued under id "-1". A remainder of 2 characters or fewer is dropped.
            if (indexOf != -1) {
                str = pushedString.substring(0, indexOf);
                String substring = pushedString.substring(indexOf + 1);
                if (substring.trim().length() > 2) {
                    TransactionQManager.getInstance().addChatRenderToQueue(new ChatRenderModel("-1", substring, this.gotIMListener));
                }
            } else {
                // Without a terminator the whole message is dropped and the state becomes 10.
                Log.w(CHAT_RENDER_RUNNABLE_TAG, "Didn't find null character!! Something went WRONG!!!");
                str = null;
            }
            if (str != null) {
                // Converts the string to bytes with the platform default charset, so PushParser
                // gets a stream.
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(str.getBytes(Charset.defaultCharset()));
                HashMap<String, Object> parse = PushParser.parse(byteArrayInputStream);
                // A map with no pushType falls to the last branch and goes to the handler with
                // both listeners.
                if (parse.containsKey("pushType")) {
                    int intValue = ((Integer) parse.get("pushType")).intValue();
                    // Types 11 and 7 are passed to the handler with a null notifier, while other
                    // types receive pushNotfyListener.
                    if (intValue == 11 || intValue == 7) {
                        getPushHandlerInstance().gotPush(parse, PushService.getPushService().getApplicationContext(), PushService.getPushService().refreshListener, null);
                    } else if (intValue == 16) {
                        if (parse.containsKey("messageId")) {
                            String messageId = (String) parse.get("messageId");
                            String action = (String) parse.get("action");
                            String reaction = (String) parse.get("message");
                            // If the conversation named in "to" is not in the cache, this throws,
                            // and the catch block below reports state 10. A message id that is not
                            // found gives null and only skips the counter changes.
                            EngageMMessage messageById = (EngageMMessage) MAConversationCache.getInstance().getConversationFromMaster((String) parse.get("to")).getMessageById(messageId);
                            // Action "a", in any case, adds a reaction; any other action removes
                            // one. Only adding sets isNewChatNotification, and it does so even
                            // when the message was not found.
                            if (action.equalsIgnoreCase("a")) {
                                if (messageById != null) {
                                    // A reaction name outside these six leaves the message
                                    // unchanged.
                                    if (reaction.equalsIgnoreCase("like")) {
                                        messageById.isLiked = true;
                                        messageById.likeCount++;
                                    } else if (reaction.equalsIgnoreCase("superlike")) {
                                        messageById.isSuperliked = true;
                                        messageById.superLikeCount++;
                                    } else if (reaction.equalsIgnoreCase("haha")) {
                                        messageById.isHaha = true;
                                        messageById.hahaCount++;
                                    } else if (reaction.equalsIgnoreCase("wow")) {
                                        messageById.isWow = true;
                                        messageById.wowCount++;
                                    } else if (reaction.equalsIgnoreCase("yay")) {
                                        messageById.isYay = true;
                                        messageById.yayCount++;
                                    } else if (reaction.equalsIgnoreCase("sad")) {
                                        messageById.isSad = true;
                                        messageById.sadCount++;
                                    }
                                }
                                ConfigurationCache.isNewChatNotification = true;
                            } else if (messageById != null) {
                                if (reaction.equalsIgnoreCase("like")) {
                                    messageById.isLiked = false;
                                    int likeCount = messageById.likeCount;
                                    // Removing a reaction never takes a count below zero: 3
                                    // becomes 2, and 0 stays 0. The same guard applies to each
                                    // reaction type below.
                                    if (likeCount > 0) {
                                        messageById.likeCount = likeCount - 1;
                                    }
                                } else if (reaction.equalsIgnoreCase("superlike")) {
                                    messageById.isSuperliked = false;
                                    int superLikeCount = messageById.superLikeCount;
                                    if (superLikeCount > 0) {
                                        messageById.superLikeCount = superLikeCount - 1;
                                    }
                                } else if (reaction.equalsIgnoreCase("haha")) {
                                    messageById.isHaha = false;
                                    int hahaCount = messageById.hahaCount;
                                    if (hahaCount > 0) {
                                        messageById.hahaCount = hahaCount - 1;
                                    }
                                } else if (reaction.equalsIgnoreCase("wow")) {
                                    messageById.isWow = false;
                                    int wowCount = messageById.wowCount;
                                    if (wowCount > 0) {
                                        messageById.wowCount = wowCount - 1;
                                    }
                                } else if (reaction.equalsIgnoreCase("yay")) {
                                    messageById.isYay = false;
                                    int yayCount = messageById.yayCount;
                                    if (yayCount > 0) {
                                        messageById.yayCount = yayCount - 1;
                                    }
                                } else if (reaction.equalsIgnoreCase("sad")) {
                                    messageById.isSad = false;
                                    int sadCount = messageById.sadCount;
                                    if (sadCount > 0) {
                                        messageById.sadCount = sadCount - 1;
                                    }
                                }
                            }
                        }
                        // Counts are refreshed only when a notifier is registered and the flag is
                        // set. run never clears the flag, so it may also be left over from earlier
                        // pushes.
                        if (Cache.notifier != null && ConfigurationCache.isNewChatNotification) {
                            Cache.notifier.updateCounts();
                        }
                        // Every type-16 push is passed on with the notifier after the reaction
                        // step, including pushes without a messageId.
                        PushHandler pushHandler = getPushHandlerInstance();
                        Context applicationContext = PushService.getPushService().getApplicationContext();
                        IRefreshListener iRefreshListener = PushService.getPushService().refreshListener;
                        IPushNotifier iPushNotifier = PushService.getPushService().pushNotfyListener;
                        pushHandler.gotPush(parse, applicationContext, iRefreshListener, iPushNotifier);
                    } else {
                        getPushHandlerInstance().gotPush(parse, PushService.getPushService().getApplicationContext(), PushService.getPushService().refreshListener, PushService.getPushService().pushNotfyListener);
                    }
                } else {
                    getPushHandlerInstance().gotPush(parse, PushService.getPushService().getApplicationContext(), PushService.getPushService().refreshListener, PushService.getPushService().pushNotfyListener);
                }
                // Reached only after the handler has returned, so state 12 means the push was
                // passed on without an exception.
                byteArrayInputStream.close();
                ITaskRunnableStateListener doneListener = this.stateListener;
                doneListener.handleThreadState(doneListener, 12);
            } else {
                ITaskRunnableStateListener failedListener = this.stateListener;
                failedListener.handleThreadState(failedListener, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ITaskRunnableStateListener errorListener = this.stateListener;
            errorListener.handleThreadState(errorListener, 10);
        }
        try {
            // Every run ends with a 50 ms pause, whatever the outcome; an interruption during the
            // pause is ignored.
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
        Log.d(CHAT_RENDER_RUNNABLE_TAG, "run : END");
    }
}
