package com.ms.engage;

import static com.ms.engage.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.MAColleagueListForShare;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.utils.RequestUtility;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.MTransaction;

/** A message of alice's chat with carol, and one she has just sent there, forwarded to bob, arrive in alice's chat with bob. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the text first, as it always ran
public class ForwardTest {

    @Test
    public void aliceForwardsCarolsMessageToBob() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            MAComposeScreen chat = TestApp.openChat(TestApp.openChatsFromBar(), "Carol Clark");

            ArrayList<EngageMMessage> messages = forwardToBob(chat, "Lunch at noon?", 1);
            assertEquals("the forwarded message is not in the chat with bob", 1, messages.size());
            assertEquals("Lunch at noon?", new String(messages.get(0).data));
            assertEquals("1", messages.get(0).sender);

            // her own message, just sent from the chat, forwards as text
            ((EditText) chat.findViewById(R.id.compose_edit_text)).setText("Noon works.");
            chat.findViewById(R.id.send_btn).performClick();
            await(() -> ((EngageMMessage) chat.conv.lastMessage).ackStatus == 2);
            messages = forwardToBob(chat, "Noon works.", 2);
            assertEquals("Noon works.", new String(messages.get(1).data));
        }
    }

    /** A file of alice's chat with carol (sent from her other client), forwarded to bob, is a file message of alice's chat with bob. */
    @Test
    public void aliceForwardsHerFileToBob() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            Cache.clear(); // what the JVM's earlier test left cached (colleagues, chats) was another server's
            MAConversationCache.master.clear();
            String login = "{\"ms_request\":{\"user\":{\"username\":\"alice\",\"password\":\"" + Base64.getEncoder().encodeToString("alice-pass".getBytes()) + "\"}}}";
            String other = TestApp.request(server, "POST", "api/login.json", null, login).getHeaderField("Set-Cookie").split(";")[0];
            String upload = "--DEADBEEF\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\"plan.txt\"\r\n\r\nThe plan.\r\n--DEADBEEF--\r\n";
            assertEquals(200, TestApp.request(server, "POST", "fu?attachment_type=IM&conversation_id=2301", other, upload).getResponseCode());
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            MAComposeScreen chat = TestApp.openChat(TestApp.openChatsFromBar(), "Carol Clark");

            ArrayList<EngageMMessage> messages = forwardToBob(chat, "plan.txt", 1);
            assertEquals("the forwarded file is not in the chat with bob", 1, messages.size());
            assertEquals("plan.txt", messages.get(0).mfile.name);
            assertEquals("1", messages.get(0).sender);
        }
    }

    /** The forward action of the menu of the message that shows the text, to bob; then alice's chat with bob as the server has it, once it holds the count of messages. */
    @SuppressWarnings("unchecked")
    private static ArrayList<EngageMMessage> forwardToBob(MAComposeScreen chat, String text, int count) throws Exception {
        Intent forward = TestApp.messageMenu(chat, text, chat.getString(R.string.str_forward_to));
        assertEquals(MAColleagueListForShare.class.getName(), forward.getComponent().getClassName());
        MAColleagueListForShare share = Robolectric.buildActivity(MAColleagueListForShare.class, forward).setup().get();
        View root = share.getWindow().getDecorView();
        ExpandableListView list = share.findViewById(R.id.coworker_list);
        await(() -> { // scrolled down to him once the list has come (the teams may come first)
            for (int i = 0; i < list.getCount() && TestApp.findText(root, "Bob Baker") == null; i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return TestApp.findText(root, "Bob Baker") != null;
        });
        View bob = TestApp.findText(root, "Bob Baker");
        while (bob.getParent() != list)
            bob = (View) bob.getParent();
        list.performItemClick(bob, list.getPositionForView(bob), 0);
        TestApp.findText(root, share.getString(R.string.str_send)).performClick();

        // the server has it in alice's chat with bob
        String bobsChat = MAColleaguesCache.getColleague("2").conversationId;
        LinkedBlockingQueue<MTransaction> answers = new LinkedBlockingQueue<>();
        ArrayList<EngageMMessage> messages = new ArrayList<>();
        for (int i = 0; i < 20 && messages.size() < count; i++) {
            TestApp.idle(300);
            RequestUtility.sendOlderChatsRequest(t -> {
                answers.add(t);
                return t.mResponse;
            }, bobsChat, "0", "20", RuntimeEnvironment.getApplication(), Cache.responseHandler, true);
            MTransaction answer = null;
            for (int j = 0; j < 100 && answer == null; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                answer = answers.poll(50, TimeUnit.MILLISECONDS);
            }
            messages = (ArrayList<EngageMMessage>) ((HashMap<String, Object>) answer.mResponse.response.get("data")).get("CHAT_MESSAGE_LIST");
        }
        assertNotNull(bobsChat);
        return messages;
    }
}
