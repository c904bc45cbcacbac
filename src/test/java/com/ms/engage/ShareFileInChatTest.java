package com.ms.engage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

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

import java.io.ByteArrayInputStream;

/** A file another app shares (ACTION_SEND) opens ImportDocument, whose In a chat sends it to a colleague's chat. */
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
}
