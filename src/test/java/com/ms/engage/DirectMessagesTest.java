package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.InboxDmFragment;
import com.ms.engage.utils.RequestUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DirectMessagesTest {

    /** The inbox (opened as /user/private_messages opens it) lists bob's message; one sent to bob comes back from the server. */
    @Test
    public void theInboxShowsBobsMessageAndOneSentToBob() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            DirectMessagesListView messages = TestApp.openDirectMessages();
            View root = messages.getWindow().getDecorView();
            for (int i = 0; i < 600 && TestApp.findText(root, "can we talk about the release?") == null; i++)
                TestApp.idle(50);
            assertNotNull("bob's message is not in the inbox", TestApp.findText(root, "can we talk about the release?"));

            // send as ShareScreen sends a direct message (attachments, text, recipients, a temporary id, ...)
            ArrayList<EngageUser> bob = new ArrayList<>();
            bob.add(new EngageUser("2", "Bob Baker"));
            RequestUtility.sendDirectMessageRequest("[]", "Sure, at three.", bob, "-1", "", "", false, InboxDmFragment.instanceObject, "", false, -1);
            TestApp.idle(1000);
            InboxDmFragment.instanceObject.onRefresh(); // pull to refresh: the server's inbox
            for (int i = 0; i < 600 && TestApp.findText(root, "Sure, at three.") == null; i++)
                TestApp.idle(50);
            assertNotNull("the message sent to bob is not in the server's answer", TestApp.findText(root, "Sure, at three."));
        }
    }

    /** A message alice sends to three colleagues comes back from the server listed under the first of them, not all their names as one. */
    @Test
    public void aMessageSentToThreeColleaguesIsListedUnderTheFirst() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            FeedsCache.getInstance().init(); // what the JVM's earlier test left cached (its messages) was another server's
            JSONArray colleagues = TestApp.asUser(server, "alice", "alice-pass", "GET", "users/colleagues.json", null).getJSONArray("users");
            ArrayList<EngageUser> three = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                JSONObject colleague = colleagues.getJSONObject(i);
                three.add(new EngageUser(colleague.getString("id"), colleague.getString("name")));
            }
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            DirectMessagesListView messages = TestApp.openDirectMessages();
            View root = messages.getWindow().getDecorView();
            TestApp.waitForText(root, "can we talk about the release?");

            RequestUtility.sendDirectMessageRequest("[]", "Lunch on Friday?", three, "-1", "", "", false, InboxDmFragment.instanceObject, "", false, -1);
            TestApp.idle(1000);
            InboxDmFragment.instanceObject.onRefresh(); // pull to refresh: the server's inbox
            TextView sent = TestApp.waitForText(root, "Lunch on Friday?");
            assertNotNull("the message to three is not in the server's answer", sent);
            assertEquals("the row does not show the first colleague", three.get(0).name,
                    ((TextView) TestApp.row(sent).findViewById(R.id.send_name_txt)).getText().toString());
        }
    }
}
