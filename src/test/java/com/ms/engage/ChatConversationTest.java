package com.ms.engage;

import static com.ms.engage.TestApp.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.ImportantMessageListScreen;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MessageAckMembersList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Alice reads carol's chat (the server no longer counts it unread), acknowledges its important message from the
 * important list and sees carol typing, then pausing; in her group chat she reads bob's message once she acknowledges its
 * read receipt by tapping it, sees bob typing, then pausing, reacts to his message from its menu, sends
 * an important message and one asking for a read receipt, whose report she opens from it; she sends a picture from the
 * chat's gallery, asking for a read receipt, and opens its report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the push channel's test first: a later test's app keeps the earlier server's channel
public class ChatConversationTest {
    private static final String REQUEST = "Please confirm you read the safety notice.";
    private static final String RECEIPT = "The seating plan changes on Monday.";
    private StubServer server;

    /** A request of the user's own client (signed in afresh); the answer. */
    private JSONObject as(String user, String method, String path, String body) throws Exception {
        return TestApp.asUser(server, user, user + "-pass", method, path, body);
    }

    /** The conversation as the server lists it for the user. */
    private JSONObject listed(String user, String id) throws Exception {
        JSONArray chats = as(user, "GET", "chats/consolidate_list.json?include_inbox=true&limit=50", null).getJSONArray("conversations");
        for (int i = 0; i < chats.length(); i++) {
            if (chats.getJSONObject(i).getString("id").equals(id))
                return chats.getJSONObject(i);
        }
        return null;
    }

    /** Runs the app until it has subscribed on this server's push channel: bob, who follows alice, sees her online. */
    private void aliceOnline() throws Exception {
        for (int i = 0; i < 40 && !as("bob", "GET", "users/following.json?filter=online", null).toString().contains("Alice Archer"); i++)
            TestApp.idle(250);
    }

    /** The acknowledgement row of the chat's message that shows the text. */
    private static View ackRow(MAComposeScreen chat, String text) {
        View message = TestApp.findText(chat.getWindow().getDecorView(), text);
        return message == null ? new View(chat) : TestApp.row(message).findViewById(R.id.right_ack_visibility_layout);
    }

    /** Types the text into the chat's message box and taps Send; the message once the server has taken it. */
    private static EngageMMessage send(MAComposeScreen chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.compose_edit_text)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
        await(() -> text.equals(chat.conv.lastMessage.toString()) && ((EngageMMessage) chat.conv.lastMessage).ackStatus == 2);
        return (EngageMMessage) chat.conv.lastMessage;
    }

    @Test
    public void aliceReadsCarolsChatReactsInHerGroupChatAndAsksForAcknowledgement() throws Exception {
        try (StubServer stub = StubServer.start(0)) {
            server = stub;
            as("bob", "POST", "httpsMessaging.json", "{\"ms_request\":{\"userid\":\"2\",\"xml\":\"<message to='2302' from='2' type='groupchat' id='1' userName='Bob Baker'><body>Budget numbers are in.</body></message>\"}}");
            as("bob", "POST", "httpsMessaging.json", "{\"ms_request\":{\"userid\":\"2\",\"xml\":\"<message to='2302' from='2' type='groupchat' id='2' userName='Bob Baker' is_ack_required='true' ack_type='R'><body>" + RECEIPT + "</body></message>\"}}");
            assertEquals("Y", listed("alice", "2301").getString("has_important_message"));
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            MAChatListView chats = TestApp.openChatsFromBar();
            MAComposeScreen chat = TestApp.openChat(chats, "Carol Clark");
            aliceOnline();
            assertEquals("the server still counts the chat unread", "N", listed("alice", "2301").getString("unread"));

            // carol's request for acknowledgement: an important message, and among the chat's unread important messages
            assertNotNull("carol's request does not ask for acknowledgement", TestApp.waitForText(chat, chat.getString(R.string.str_ack_this)));
            TestApp.chatOption(chat, R.string.str_unread_important_messages);
            ImportantMessageListScreen important = Robolectric.buildActivity(ImportantMessageListScreen.class, shadowOf(chat).getNextStartedActivity()).setup().get();
            View row = TestApp.waitForText(important, REQUEST);
            assertNotNull("the important list does not show carol's request", row);
            while (row.findViewById(R.id.mark_as_read) == null)
                row = (View) row.getParent();
            row.findViewById(R.id.mark_as_read).performClick();
            await(() -> MAConversationCache.importantMessages.get("2301").isEmpty());
            assertEquals("the server did not keep the acknowledgement", 0,
                    as("alice", "GET", "conversations/2301/message/get_important_messages.json", null).getJSONArray("messages").length());
            assertEquals("N", listed("alice", "2301").getString("has_important_message"));

            // carol starts typing; alice's open chat shows it in its header until carol pauses
            as("carol", "POST", "httpsMessaging.json", "{\"ms_request\":{\"userid\":\"3\",\"xml\":\"<data to='2301' from='3' type='chat' state='composing'/>\"}}");
            assertNotNull("carol's typing is not shown", TestApp.waitForText(chat, chat.getString(R.string.str_typing)));
            as("carol", "POST", "httpsMessaging.json", "{\"ms_request\":{\"userid\":\"3\",\"xml\":\"<data to='2301' from='3' type='chat' state='paused'/>\"}}");
            assertNull("carol's pause leaves her typing shown", TestApp.waitForNoText(chat.getWindow().getDecorView(), chat.getString(R.string.str_typing)));

            // in the group chat, bob's message asking for a read receipt shows its text once alice taps it to acknowledge it;
            // bob's typing in its header until he pauses; a reaction from the message's menu: kept, and among bob's chat notifications
            MAComposeScreen group = TestApp.openChat(chats, "Design review");
            RecyclerView messages = group.findViewById(R.id.messages_list);
            messages.scrollToPosition(messages.getAdapter().getItemCount() - 1); // bob's latest message
            TestApp.row(TestApp.waitForText(messages, group.getString(R.string.require_read_receipt_receiver_txt))).findViewById(R.id.ack_bubble_main_layout).performClick();
            assertNotNull("bob's message does not show once its read receipt is acknowledged", TestApp.waitForText(messages, RECEIPT));
            as("bob", "POST", "httpsMessaging.json", "{\"ms_request\":{\"userid\":\"2\",\"xml\":\"<data to='2302' from='2' type='groupchat' state='composing'/>\"}}");
            assertNotNull("bob's typing in the group chat is not shown", TestApp.waitForText(group, group.getString(R.string.str_typing)));
            as("bob", "POST", "httpsMessaging.json", "{\"ms_request\":{\"userid\":\"2\",\"xml\":\"<data to='2302' from='2' type='groupchat' state='paused'/>\"}}");
            assertNull("bob's pause leaves his typing shown", TestApp.waitForNoText(group.getWindow().getDecorView(), group.getString(R.string.str_typing)));
            assertNull(TestApp.messageMenu(group, "Budget numbers are in.", group.getString(R.string.str_like)));
            JSONObject reacted = null;
            for (int i = 0; i < 20 && reacted == null; i++) {
                TestApp.idle(100);
                JSONArray notices = as("bob", "GET", "chats/list.json?&page=1&limit=50", null).getJSONArray("notifications");
                reacted = notices.length() > 0 && notices.getJSONObject(0).getString("reaction").equals("like") ? notices.getJSONObject(0) : null;
            }
            assertNotNull("bob's notifications have no reaction", reacted);
            assertEquals("Alice Archer", reacted.getString("reaction_user_name"));
            assertEquals(1, ((EngageMMessage) group.conv.getMessageById(reacted.getString("created_at"))).likeCount);

            // marked important in the header's options: among bob's important messages
            TestApp.chatOption(group, R.string.str_set_as_imp);
            assertEquals(1, send(group, "Quarterly numbers are due Friday.").messageAckType);
            JSONArray bobs = as("bob", "GET", "conversations/2302/message/get_important_messages.json", null).getJSONArray("messages");
            assertEquals("Quarterly numbers are due Friday.", bobs.getJSONObject(bobs.length() - 1).getString("body"));

            // a read receipt asked for, picked among the kinds the header's options offer, then its report from the message's acknowledgement row
            TestApp.chatOption(group, R.string.str_add_ack);
            View kinds = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((View) TestApp.waitForText(kinds, group.getString(R.string.str_set_read_recipt)).getParent()).performClick();
            TestApp.findText(kinds, group.getString(R.string.done)).performClick();
            EngageMMessage request = send(group, "Please sign the travel policy.");
            JSONArray history = as("bob", "GET", "chats/get_history.json?conversation_id=2302", null).getJSONArray("messages");
            assertEquals("R", history.getJSONObject(history.length() - 1).getString("ack_type"));
            String kept = history.getJSONObject(history.length() - 1).getString("id");
            await(() -> kept.equals(request.id)); // the message, under the server's id
            ackRow(group, "Please sign the travel policy.").performClick();
            Intent report = shadowOf(group).getNextStartedActivity();
            assertEquals(request.id, report.getStringExtra("msgId"));
            MessageAckMembersList members = Robolectric.buildActivity(MessageAckMembersList.class, report).setup().get();
            assertNotNull(TestApp.waitForText(members, "Bob Baker"));
            assertNotNull(TestApp.findText(members.getWindow().getDecorView(), members.getString(R.string.has_not_read_it_yet)));
            as("bob", "POST", "workflows/acknowledge_message.json", "{\"ms_request\":{\"conversation_msg_id\":" + request.id
                    + ",\"initials\":\"BB\",\"is_https\":\"true\",\"conversation_id\":\"2302\"}}");
            MessageAckMembersList read = Robolectric.buildActivity(MessageAckMembersList.class, report).setup().get();
            assertNotNull(TestApp.waitForText(read, "Bob Baker"));
            assertNotNull(TestApp.findText(read.getWindow().getDecorView(), read.getString(R.string.has_read_it)));
        }
    }

    /** Bob's reaction to alice's message, made while she is away, is shown on it when she opens the chat. */
    @Test
    public void bobsReactionMadeWhileAliceIsAwayIsShownInHerChat() throws Exception {
        try (StubServer stub = StubServer.start(0)) {
            server = stub;
            String mockups = "Mockups are in the shared folder.";
            String id = TestApp.withBody(as("bob", "GET", "chats/get_history.json?conversation_id=2302", null).getJSONArray("messages"), mockups).getString("id");
            as("bob", "POST", "httpsMessaging.json", "{\"ms_request\":{\"userid\":\"2\",\"xml\":\"<reaction-msg messageId='" + id
                    + "' to='2302' from='2' type='groupchat' action='a' message='haha'/>\"}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            MAChatListView chats = TestApp.openChatsFromBar();
            MAComposeScreen group = TestApp.openChat(chats, "Design review");
            View row = TestApp.row(TestApp.waitForText(group.findViewById(R.id.messages_list), mockups));
            assertTrue("bob's reaction is not shown", row.findViewById(R.id.reaction_view_holder).isShown());
            assertEquals("1", ((TextView) row.findViewById(R.id.reaction_count_total)).getText().toString());

            // the chat opened again keeps its messages (no history asked): nothing failed, so no Retry
            MAComposeScreen again = TestApp.openChat(chats, "Design review");
            assertFalse("the chat offers Retry though nothing failed", again.findViewById(R.id.retry_txt).isShown());
        }
    }

    /** Bob's 26 messages: alice's chat shows the latest 20; scrolled up to its top, it shows the older ones above them and keeps the latest. */
    @Test
    public void olderMessagesShowAboveTheNewerOnes() throws Exception {
        try (StubServer stub = StubServer.start(0)) {
            server = stub;
            for (int i = 1; i <= 26; i++)
                as("bob", "POST", "httpsMessaging.json", "{\"ms_request\":{\"userid\":\"2\",\"xml\":\"<message to='2302' from='2' type='groupchat' id='" + i
                        + "' userName='Bob Baker'><body>Crate " + i + " unloaded</body></message>\"}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            MAComposeScreen group = TestApp.openChat(TestApp.openChatsFromBar(), "Design review");
            RecyclerView messages = group.findViewById(R.id.messages_list);
            messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
            assertNotNull(TestApp.waitForText(messages, "Crate 26 unloaded"));
            for (int drag = 0; drag < 40 && TestApp.findText(messages, "Mockups are in the shared folder.") == null; drag++) { // a finger drags the list down to its top and lets go
                int x = messages.getWidth() / 2, t = drag * 1000;
                messages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
                for (int y = 150; y <= 1500; y += 50)
                    messages.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
                messages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 1500, 0));
                TestApp.idle(300);
            }
            TextView older = TestApp.waitForText(messages, "Mockups are in the shared folder.");
            assertNotNull("the older messages are not shown (" + messages.getAdapter().getItemCount() + " rows of "
                    + group.conv.convers.size() + " messages)", older);
            messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
            assertNotNull("the newer messages are gone", TestApp.waitForText(messages, "Crate 26 unloaded"));
        }
    }

    /** A picture of the device's, picked in the chat's gallery and sent from its preview, is a file message of the chat; its read receipt's report shows it. */
    @Test
    public void alicesPictureIsSentInHerChat() throws Exception {
        AttachmentsTest.cameraPicture();
        try (StubServer stub = StubServer.start(0)) {
            server = stub;
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            MAComposeScreen chat = TestApp.openChat(TestApp.openChatsFromBar(), "Design review");
            TestApp.chatOption(chat, R.string.str_add_ack); // a read receipt asked for
            View kinds = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((View) TestApp.waitForText(kinds, chat.getString(R.string.str_set_read_recipt)).getParent()).performClick();
            TestApp.findText(kinds, chat.getString(R.string.done)).performClick();
            chat.findViewById(R.id.attach_btn).performClick();
            Intent toGallery = shadowOf(chat).getNextStartedActivityForResult().intent;
            CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, toGallery).setup().get();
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
            JSONArray history = as("bob", "GET", "chats/get_history.json?conversation_id=2302", null).getJSONArray("messages");
            JSONObject message = history.getJSONObject(history.length() - 1);
            assertEquals(sent.id, message.getString("id"));
            JSONObject file = message.getJSONArray("attachmentsList").getJSONObject(0);
            assertEquals("beach.jpg", file.getString("fileName"));
            assertArrayEquals(AttachmentsTest.PICTURE, TestApp.request(server, "GET", "api/files/" + file.getString("id") + "/download.json",
                    com.ms.engage.utils.Utility.getCookie(), null).getInputStream().readAllBytes());

            // its read receipt's report, opened from the picture's acknowledgement row, shows the picture
            assertEquals(5, sent.messageAckType);
            shadowOf(chat).receiveResult(toGallery, Activity.RESULT_OK, null); // back in the chat
            RecyclerView list = chat.findViewById(R.id.messages_list);
            View[] receipt = new View[1];
            await(() -> {
                View row = list.findViewWithTag(sent);
                receipt[0] = row == null ? null : row.findViewById(R.id.right_image_ack_visibility_layout);
                return receipt[0] != null;
            });
            shadowOf(chat).clearNextStartedActivities();
            receipt[0].performClick();
            Intent report = shadowOf(chat).getNextStartedActivity();
            assertEquals("the picture's acknowledgement row opens no report", sent.id, report == null ? null : report.getStringExtra("msgId"));
            MessageAckMembersList members = Robolectric.buildActivity(MessageAckMembersList.class, report).setup().get();
            assertTrue(members.findViewById(R.id.with_image_attachment).findViewById(R.id.attachment_preview).isShown());
        }
    }
}
