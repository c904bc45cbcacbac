package com.ms.engage;

import static com.ms.engage.TestApp.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.ImportantMessageListScreen;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MessageAckMembersList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import ms.imfusion.model.MConversation;

/** Job 35: a chat's important messages (acknowledged), the acknowledgement report of alice's own, and carol typing over the push channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChatConversationTest {
    private static final String REQUEST = "Please confirm you read the safety notice.";
    private StubServer server;

    /** A colleague's own client: a request to the server under the colleague's session; the answer. */
    private JSONObject as(String user, String path, String body) throws Exception {
        String session = null;
        if (user != null)
            session = as(null, "login.json", "{\"ms_request\":{\"user\":{\"username\":\"" + user + "\",\"password\":\""
                    + Base64.getEncoder().encodeToString((user + "-pass").getBytes(StandardCharsets.UTF_8)) + "\"}}}").getString("session_id");
        HttpURLConnection http = TestApp.request(server, "POST", "api/" + path, session == null ? null : "_felix_session_id=" + session, body);
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("ms_response");
    }

    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void aliceAcknowledgesReadsHerReportAndSeesCarolTyping() throws Exception {
        try (StubServer stub = StubServer.start(0)) {
            server = stub;
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            TestApp.openChats();

            // carol's request for acknowledgement, among the chat's important messages
            ImportantMessageListScreen important = open(ImportantMessageListScreen.class, new Intent().putExtra("convId", "2301"));
            await(() -> TestApp.findText(important.getWindow().getDecorView(), REQUEST) != null);
            View row = TestApp.findText(important.getWindow().getDecorView(), REQUEST);
            while (row.findViewById(R.id.mark_as_read) == null)
                row = (View) row.getParent();
            row.findViewById(R.id.mark_as_read).performClick();
            await(() -> MAConversationCache.importantMessages.get("2301").isEmpty());
            ImportantMessageListScreen again = open(ImportantMessageListScreen.class, new Intent().putExtra("convId", "2301"));
            TestApp.idle(1000);
            assertNull("the server did not keep the acknowledgement", TestApp.findText(again.getWindow().getDecorView(), REQUEST));

            // alice's own request, in her open group chat: bob has not acknowledged it, then he does
            MAComposeScreen group = open(MAComposeScreen.class, new Intent().putExtra("conv_id", "2302"));
            await(() -> !group.conv.isDataStale);
            MConversation review = group.conv;
            Intent report = new Intent().putExtra("convId", "2302").putExtra("msgId", review.lastMessage.id);
            MessageAckMembersList members = open(MessageAckMembersList.class, report);
            await(() -> TestApp.findText(members.getWindow().getDecorView(), "Bob Baker") != null);
            assertNotNull(TestApp.findText(members.getWindow().getDecorView(), members.getString(R.string.has_not_read_it_yet)));
            as("bob", "workflows/acknowledge_message.json", "{\"ms_request\":{\"conversation_msg_id\":" + review.lastMessage.id
                    + ",\"initials\":\"\",\"is_https\":\"true\",\"conversation_id\":\"2302\"}}");
            MessageAckMembersList read = open(MessageAckMembersList.class, report);
            await(() -> TestApp.findText(read.getWindow().getDecorView(), "Bob Baker") != null);
            assertNotNull(TestApp.findText(read.getWindow().getDecorView(), read.getString(R.string.has_read_it)));

            // carol starts typing; alice's open chat hears it over the push channel
            MAComposeScreen chat = open(MAComposeScreen.class, new Intent().putExtra("conv_id", "2301").putExtra("colleague_felix_id", "3"));
            await(() -> !chat.conv.isDataStale);
            as("carol", "httpsMessaging.json", "{\"ms_request\":{\"userid\":\"3\",\"xml\":\"<data to='2301' from='3' type='chat' state='composing'/>\"}}");
            await(() -> chat.conv.typingTable.containsKey("3"));
            assertTrue("carol's typing did not arrive", chat.conv.typingTable.containsKey("3"));
            assertEquals(10001, chat.conv.typingTable.get("3").state);
        }
    }

    /** Job 35: a picture of the device's, picked in the chat's gallery and sent from its preview, is a file message of the chat. */
    @Test
    public void alicesPictureIsSentInHerChat() throws Exception {
        AttachmentsTest.cameraPicture();
        try (StubServer stub = StubServer.start(0)) {
            server = stub;
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            MAComposeScreen chat = open(MAComposeScreen.class, new Intent().putExtra("conv_id", "2301").putExtra("colleague_felix_id", "3"));
            await(() -> !chat.conv.isDataStale);
            chat.findViewById(R.id.attach_btn).performClick();
            CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
            GridView grid = gallery.findViewById(R.id.gridGallery);
            await(() -> grid.getAdapter().getCount() > 0);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            TestApp.findText(gallery.getWindow().getDecorView(), gallery.getString(R.string.str_next)).performClick();
            Intent toPreview = shadowOf(gallery).getNextStartedActivityForResult().intent;
            AttachmentPreviewActivity preview = Robolectric.buildActivity(AttachmentPreviewActivity.class, toPreview).setup().get();
            TestApp.idle(200);
            preview.findViewById(R.id.action_btn).performClick();

            // shown in the chat, uploaded, and kept by the server in the chat's history with its bytes
            EngageMMessage sent = (EngageMMessage) chat.conv.lastMessage;
            assertEquals("beach.jpg", sent.mfile.name);
            await(() -> sent.mfile.fileUploadStatus == 2);
            assertEquals("the picture was not uploaded", 2, sent.mfile.fileUploadStatus);
            JSONArray history = TestApp.asUser(server, "carol", "carol-pass", "GET", "chats/get_history.json?conversation_id=2301", null).getJSONArray("messages");
            JSONObject message = history.getJSONObject(history.length() - 1);
            assertEquals(sent.id, message.getString("id"));
            JSONObject file = message.getJSONArray("attachmentsList").getJSONObject(0);
            assertEquals("beach.jpg", file.getString("fileName"));
            assertArrayEquals(AttachmentsTest.PICTURE, TestApp.request(server, "GET", "api/files/" + file.getString("id") + "/download.json",
                    com.ms.engage.utils.Utility.getCookie(), null).getInputStream().readAllBytes());
        }
    }
}
