package com.ms.engage;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.InboxDmFragment;
import com.ms.engage.utils.RequestUtility;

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
}
