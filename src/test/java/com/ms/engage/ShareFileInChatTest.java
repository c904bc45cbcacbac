package com.ms.engage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.ImportDocument;
import com.ms.engage.ui.MAColleagueTeamShare;
import com.ms.engage.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.Base64;

/** A file another app shares (ACTION_SEND) opens ImportDocument, whose In a chat sends it to a colleague's chat; a chat's videos show. */
@RunWith(RobolectricTestRunner.class)
public class ShareFileInChatTest {

    /** In a chat picks bob among the coworkers; the file, with its bytes, is a message of his chat with alice, shown in the chat. */
    @Test
    public void sharedFileIsSentToBobsChat() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            ShareTextInChatTest.signIn(server);
            // the picker's Coworkers are those she follows, as her people directory's Following tab loads them
            ((ViewPager) TestApp.openPeople().findViewById(R.id.viewpager)).setCurrentItem(1);
            TestApp.await(() -> !MAColleaguesCache.colleaguesList.isEmpty());
            TestApp.allowStorage();
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
            Robolectric.setupContentProvider(ShareIntoAppTest.OtherAppFiles.class, ShareIntoAppTest.OTHER_APP);
            Uri minutes = Uri.parse("content://" + ShareIntoAppTest.OTHER_APP + "/minutes.txt");
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(minutes, new ByteArrayInputStream(ShareIntoAppTest.MINUTES));
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, minutes)
                    .setClassName(RuntimeEnvironment.getApplication(), ImportDocument.class.getName());
            ImportDocument importer = Robolectric.buildActivity(ImportDocument.class, share).setup().get();
            TestApp.idle(1000); // the stream is copied in the background
            importer.findViewById(R.id.in_a_chat).performClick();

            MAColleagueTeamShare picker = TestApp.open(MAColleagueTeamShare.class);
            ((ViewPager) picker.findViewById(R.id.viewpager)).setCurrentItem(1); // Coworkers
            View bob = TestApp.waitForText(picker, "Bob Baker");
            while (!bob.hasOnClickListeners())
                bob = (View) bob.getParent();
            bob.performClick();
            picker.findViewById(R.id.drawer_txt).performClick(); // the header's Next
            AttachmentPreviewActivity preview = TestApp.open(AttachmentPreviewActivity.class);
            TestApp.idle(200);
            preview.findViewById(R.id.action_btn).performClick();

            JSONArray messages = ShareTextInChatTest.bobsChat(server, "minutes.txt");
            assertNotNull("bob's chat on the server does not have the shared file", messages);
            JSONObject file = messages.getJSONObject(messages.length() - 1).getJSONArray("attachmentsList").getJSONObject(0);
            assertEquals("minutes.txt", file.getString("fileName"));
            assertArrayEquals(ShareIntoAppTest.MINUTES, TestApp.request(server, "GET", "api/files/" + file.getString("id") + "/download.json",
                    Utility.getCookie(), null).getInputStream().readAllBytes());
            assertNotNull("the chat does not show the shared file", ShareTextInChatTest.chatScreenShows("minutes.txt"));
        }
    }

    /** Two videos bob's client uploaded into Design review: the chat, tapped in the chat list, shows both, each with the server's thumbnail and a play control. */
    @Test
    @Config(qualifiers = "h4000dp") // room for the chat's three messages: a row is as tall as its layout
    public void videosInAGroupChatShowWithTheirThumbnails() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            String login = "{\"ms_request\":{\"user\":{\"username\":\"bob\",\"password\":\"" + Base64.getEncoder().encodeToString("bob-pass".getBytes()) + "\"}}}";
            String bob = TestApp.request(server, "POST", "api/login.json", null, login).getHeaderField("Set-Cookie").split(";")[0];
            for (String video : new String[]{"standup.mp4", "retro.mp4"})
                assertEquals(200, TestApp.request(server, "POST", "fu?attachment_type=IM&conversation_id=2302", bob,
                        "--B\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\"" + video + "\"\r\n\r\nframes\r\n--B--\r\n").getResponseCode());
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            RecyclerView list = TestApp.openChat(TestApp.openChatsFromBar(), "Design review").findViewById(R.id.messages_list);
            TestApp.await(() -> videosShown(list) == 2);
            assertEquals("the chat does not show both videos with their thumbnail and play control", 2, videosShown(list));
        }
    }

    /** The chat's video rows that show the server's thumbnail (its grey placeholder) and a play control. */
    private static int videosShown(RecyclerView list) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumbnail = list.getChildAt(i).findViewById(R.id.left_video_attachment_preview);
            if (thumbnail != null && thumbnail.isShown() && list.getChildAt(i).findViewById(R.id.left_play_image).isShown()
                    && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0) == 0xff9e9e9e)
                shown++;
        }
        return shown;
    }
}
