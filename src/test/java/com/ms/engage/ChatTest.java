package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.communication.PushListener;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.RequestUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/** Chats: the chat list, starting a chat with a colleague, a message to him over the push socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RequestAnswers listener = new RequestAnswers();

    /** Idles the main looper while the requests and the socket work on their threads, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Starts (or obtains) the chat with a colleague as the new-chat screen does (261). */
    private MTransaction startChatWith(String colleagueId) throws InterruptedException {
        RequestUtility.startOCNewConversationRequest(listener, app, colleagueId, "", "", "", 1, "", "", "", Cache.responseHandler);
        return listener.next();
    }

    /** Signed in, alice sees her team chats, starts a chat with bob (not with an unknown colleague) and writes to him over the push socket. */
    @Test
    @SuppressWarnings("unchecked")
    public void aliceSeesHerChatsStartsOneWithBobAndHeGetsHerMessage() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            assertEquals(BaseFeedListActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
            // on this server version (16.0) the list asks for chats/consolidate_list (691)
            MAChatListView chats = Robolectric.buildActivity(MAChatListView.class).setup().get();
            ExpandableListView view = chats.findViewById(R.id.expandable_messeges_list);
            await(() -> view.getExpandableListAdapter() != null && view.getExpandableListAdapter().getGroupCount() > 0
                    && view.getExpandableListAdapter().getChildrenCount(0) >= 2);
            ExpandableListAdapter list = view.getExpandableListAdapter();
            assertNotNull(list);
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < list.getChildrenCount(0); i++) {
                if (list.getChild(0, i) instanceof MConversation)
                    names.add(((MConversation) list.getChild(0, i)).name);
            }
            assertTrue(names.toString(), names.contains("Engineering") && names.contains("Everyone"));

            MTransaction started = startChatWith("2");
            assertFalse(started.mResponse.errorString, started.mResponse.isError);
            assertTrue(started.extraInfo instanceof MConversation);
            MConversation chat = (MConversation) started.extraInfo;
            assertFalse(chat.isGroup);
            assertEquals("Bob Baker", chat.name);
            assertFalse(chat.id.isEmpty());

            MTransaction unknown = startChatWith("999");
            assertTrue(unknown.mResponse.isError);
            assertEquals("No such colleague", unknown.mResponse.errorString);
            assertFalse(unknown.extraInfo instanceof MConversation);

            // the sign-in answer's socket_uri names the push port; the app subscribes there
            assertEquals(server.pushPort(), Engage.pushPort);
            await(() -> PushListener.getInstance() != null && Cache.isPushSubscribedSuccessfully);
            assertNotNull(PushListener.getInstance());
            assertTrue(Cache.isPushSubscribedSuccessfully);

            Intent open = new Intent(app, MAComposeScreen.class).putExtra("conv_id", chat.id).putExtra("colleague_felix_id", "2");
            MAComposeScreen compose = Robolectric.buildActivity(MAComposeScreen.class, open).setup().get();
            await(() -> !compose.conv.isDataStale);
            assertFalse(compose.conv.isDataStale);

            ((EditText) compose.findViewById(R.id.compose_edit_text)).setText("Hello Bob & co");
            // the send button: a short fade, then MAComposeScreen.onSubmit
            compose.findViewById(R.id.send_btn).performClick();
            await(() -> !compose.conv.convers.isEmpty());
            EngageMMessage sent = (EngageMMessage) compose.conv.convers.lastElement();
            assertEquals("Hello Bob & co", new String(sent.data));
            // the server's ackMessage: sent (2), under the server's id
            await(() -> sent.ackStatus == 2);
            assertEquals(2, sent.ackStatus);

            RequestUtility.sendLoginRequest(listener, app, "bob", "bob-pass");
            assertFalse(listener.next().mResponse.isError);
            RequestUtility.sendOlderChatsRequest(listener, chat.id, "0", "20", app, Cache.responseHandler, true);
            MResponse history = listener.next().mResponse;
            assertFalse(history.errorString, history.isError);
            ArrayList<EngageMMessage> messages = (ArrayList<EngageMMessage>) ((HashMap<String, Object>) history.response.get("data")).get("CHAT_MESSAGE_LIST");
            EngageMMessage received = messages.get(messages.size() - 1);
            assertEquals("Hello Bob & co", new String(received.data));
            assertEquals("1", received.sender);
            assertEquals(sent.id, received.id);
            // a chat message (type 0, not a system line) in a colleague's bubble (6), as pushed ones are
            assertEquals(0, received.type);
            assertEquals(6, received.bubbleUIFileType);
        }
    }
}
