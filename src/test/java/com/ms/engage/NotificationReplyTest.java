/*
 * Exercises incoming chat notifications and replies against a stub server. carolWrites signs in as
 * the other user over raw HTTP and posts a chat message, returning its server id. push hands a
 * built data message to the app's messaging service, and that is what raises the notification. One
 * test checks that a reply action is offered while the push service runs. The other stops that
 * service, then replies through the notification's remote input and through the quick-reply
 * activity. It reads the conversation list and the history back through RequestAnswers, and
 * finally checks the failure toast once the server is closed.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.communication.MAFirebaseService;
import com.ms.engage.communication.PushService;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.CustomNotification;
import com.ms.engage.utils.RequestUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.model.MConversation;

/** Carol's message reaches alice's device in the background as a notification (with the push service running, and without); alice replies from it (and from the quick-reply box); the replies and the read mark reach the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReplyTest {
    /**
     * Robolectric's application for this test; the notification manager, the broadcast and the
     * strings are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Receives the answers to the direct requests near the end; each answer is read with next()
     * right after its request is sent.
     */
    private final RequestAnswers answers = new RequestAnswers();

    /** Carol's own client writes to her chat with alice; the message's id. */
    private static String carolWrites(StubServer server, String text) throws Exception {
        // The password travels Base64-encoded inside the JSON login body, and the session id in
        // the reply authenticates the next request.
        String login = "{\"ms_request\":{\"user\":{\"username\":\"carol\",\"password\":\"" + Base64.getEncoder().encodeToString("carol-pass".getBytes()) + "\"}}}";
        String session = post(server, null, "login.json", login).getString("session_id");
        // The message is an XML stanza wrapped in JSON; its to and from ids are the same chat and
        // sender ids that push uses below.
        String xml = post(server, session, "httpsMessaging.json", "{\"ms_request\":{\"xml\":\"<message to='2301' from='3' type='chat' id='1'>" + text + "</message>\"}}").getString("xml");
        // With (?s) the pattern spans line breaks and keeps only the digits of message_id; if the
        // reply has no message_id, the whole xml string is returned unchanged.
        return xml.replaceAll("(?s).*message_id='(\\d+)'.*", "$1");
    }

    private static JSONObject post(StubServer server, String session, String path, String body) throws Exception {
        // The session goes in the _felix_session_id cookie; login has no session yet, so it is
        // sent without a cookie.
        HttpURLConnection http = TestApp.request(server, "POST", "api/" + path, session == null ? null : "_felix_session_id=" + session, body);
        // Reads the whole body as UTF-8 and unwraps ms_response; if that key is missing, a
        // JSONException fails the test.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("ms_response");
    }

    /** The push service (not rebuilt here) tells the device of carol's message, as the app's messaging service receives it. */
    private static void push(String id, String text) {
        // Values match carolWrites: 2301 is the chat id, which the tests also look up as the
        // notification id, and 3 is the sender.
        Map<String, String> data = new HashMap<>();
        data.put("CI", "2301");
        data.put("MI", id);
        data.put("UI", "3");
        data.put("TP", "C");
        data.put("UC", "1");
        data.put("payload", text);
        // A fresh service is created for each push and onMessageReceived is called directly, so no
        // network connection is involved.
        MAFirebaseService messaging = Robolectric.buildService(MAFirebaseService.class).create().get();
        messaging.onMessageReceived(new RemoteMessage.Builder("engage@fcm.googleapis.com").setData(data).build());
    }

    @Test
    public void withThePushServiceRunningTheNotificationOffersAReply() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // the push service keeps running (its socket has not had this message); no chat is open
            push("23501", "Still at your desk?");
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            // Polls up to 600 × 50 ms = 30 s, since with the push service running the notification
            // may appear only after queued looper work.
            for (int i = 0; i < 600 && shadowOf(manager).getNotification(2301) == null; i++)
                TestApp.idle(50);
            Notification shown = shadowOf(manager).getNotification(2301);
            assertNotNull("no notification for carol's message", shown);
            boolean reply = false;
            // actions is null when the notification has none, so an empty array is iterated
            // instead; any action with remote inputs counts.
            for (Notification.Action action : shown.actions == null ? new Notification.Action[0] : shown.actions)
                reply |= action.getRemoteInputs() != null;
            assertTrue("the notification offers no reply", reply);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aliceRepliesToCarolFromTheNotification() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // the app goes to the background and the system stops its push service
            PushService.getPushService().onDestroy();

            push(carolWrites(server, "Are you coming?"), "Are you coming?");

            NotificationManager manager = app.getSystemService(NotificationManager.class);
            // There is no polling here, so the notification must already exist when push returns.
            Notification shown = shadowOf(manager).getNotification(2301);
            assertNotNull("no notification for carol's message", shown);
            assertEquals("Are you coming?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Notification.Action reply = null;
            // If several actions take input, the last one is used.
            for (Notification.Action action : shown.actions)
                if (action.getRemoteInputs() != null)
                    reply = action;
            assertNotNull("the notification offers no reply", reply);

            // alice types her reply into the notification
            Intent replying = shadowOf(reply.actionIntent).getSavedIntent();
            Bundle typed = new Bundle();
            typed.putCharSequence("key_text_reply", "On my way");
            // addResultsToIntent puts the typed text on the intent under the remote input's key,
            // the way the system does.
            RemoteInput.addResultsToIntent(reply.getRemoteInputs(), replying, typed);
            app.sendBroadcast(replying);
            // The reply counts as handled once the notification is cancelled, which is polled for
            // up to 30 s.
            for (int i = 0; i < 600 && shadowOf(manager).getNotification(2301) != null; i++)
                TestApp.idle(50);
            assertNull("the notification stayed", shadowOf(manager).getNotification(2301));
            // Gives the reply's request time to reach the server before the quick reply is sent.
            TestApp.idle(1000);

            // before Android N the notification's action opens the quick-reply box instead
            Intent box = new Intent(app, CustomNotification.class).putExtra("convId", "2301").putExtra("senderId", "3")
                    .putExtra("appId", "ExampleApp").putExtra("notifyId", 2301).putExtra("isGroupConv", false);
            // The quick-reply box gets its chat, sender and notification ids from the extras
            // above, matching the pushed message.
            CustomNotification quickReply = Robolectric.buildActivity(CustomNotification.class, box).setup().get();
            ((EditText) quickReply.findViewById(R.id.edtMsg)).setText("Saving you a seat");
            quickReply.findViewById(R.id.btnSend).performClick();
            TestApp.idle(1500);

            // the read mark, then the chat's history
            RequestUtility.getPinnedActiveConvRequest(answers, app, Cache.responseHandler, false);
            MConversation chat = null;
            // If chat 2301 is absent, chat stays null and the next line throws a
            // NullPointerException.
            for (MConversation c : (ArrayList<MConversation>) ((HashMap<String, Object>) answers.next().mResponse.response.get("data")).get("CONVERSATION_LIST"))
                if (c.id.equals("2301"))
                    chat = c;
            assertFalse("the chat is still unread", chat.isUnread);
            // The notification reply and the quick reply are expected as the history's last two
            // messages, in that order.
            RequestUtility.sendOlderChatsRequest(answers, "2301", "0", "20", app, Cache.responseHandler, true);
            ArrayList<EngageMMessage> messages = (ArrayList<EngageMMessage>) ((HashMap<String, Object>) answers.next().mResponse.response.get("data")).get("CHAT_MESSAGE_LIST");
            // Needs at least two messages, otherwise the index is out of range.
            EngageMMessage replied = messages.get(messages.size() - 2), quick = messages.get(messages.size() - 1);
            assertEquals("the reply is not in the chat", "On my way", new String(replied.data));
            // The reply must be sent under sender id 1, not under the chat's other member, 3.
            assertEquals("1", replied.sender);
            assertEquals("the quick reply is not in the chat", "Saving you a seat", new String(quick.data));

            // a quick reply that can't reach the server tells alice so
            server.close();
            CustomNotification unsent = Robolectric.buildActivity(CustomNotification.class, box).setup().get();
            ((EditText) unsent.findViewById(R.id.edtMsg)).setText("Running late");
            unsent.findViewById(R.id.btnSend).performClick();
            String failed = app.getString(R.string.str_reply_failed);
            // Polls up to 30 s until the latest toast reads the localized failure text.
            for (int i = 0; i < 600 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++)
                TestApp.idle(50);
            assertEquals("alice is not told that her reply was not sent", failed, ShadowToast.getTextOfLatestToast());
        }
    }
}
