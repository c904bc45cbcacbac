package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.LinkShare;
import com.ms.engage.ui.ShareDocumentLink;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * In a JVM of its own: the posts that SharingTest's other tests make on their servers take the same ids as
 * bob's post here, and the feed cache lives as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp") // room for the posts
public class LinkSharingTest {

    /** A post's link from the server is copied from its menu; a link in a post is mailed, texted and copied from the link screen; a file's link goes to the share sheet. */
    @Test
    public void linksGoToTheClipboardMailTextsAndTheShareSheet() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            String release = "https://www.example.org/release";
            TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"Release notes: " + release + "\"}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            RecyclerView list = TestApp.feedList(feeds, "Release notes");
            TestApp.row(list, "Release notes").findViewById(R.id.copy_link).performClick(); // the post's Get link
            assertTrue("the post's link is not copied", SharingTest.clipboard(feeds).startsWith("mangoapps://feed?id="));

            // the post's link, as its menu's View link opens it (BaseFeedsListFragment.openSharedLink)
            Intent open = new Intent(feeds, LinkShare.class).putExtra("link", release);
            LinkShare share = Robolectric.buildActivity(LinkShare.class, open).setup().get();
            share.findViewById(R.id.email_btn).performClick();
            Intent mail = shadowOf(share).getNextStartedActivity();
            assertEquals("mailto", mail.getData().getScheme());
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(release));
            share.findViewById(R.id.sms_btn).performClick();
            Intent text = shadowOf(share).getNextStartedActivity();
            assertEquals("smsto", text.getData().getScheme());
            assertTrue(text.getStringExtra("sms_body").startsWith(release));
            share.findViewById(R.id.copy_btn).performClick();
            assertEquals(release, SharingTest.clipboard(share));

            // the file in the shared folder, as the Files menu item lists it
            DocsListView docs = Robolectric.buildActivity(DocsListView.class, new Intent(feeds, DocsListView.class)).setup().get();
            ViewPager pager = docs.findViewById(R.id.view_pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1); // the All tab
            DocsManageTest.row(TestApp.waitForText(docs, "Shared documents")).performClick();
            assertNotNull(TestApp.waitForText(docs, "welcome.txt"));
            // as the file's menu shares it (DocsBaseActivity.openShareDocumentLink)
            Intent shareFile = new Intent(feeds, ShareDocumentLink.class).putExtra("docId", "22").putExtra("docLink", DocsCache.masterDocsList.get("22").mLink);
            ShareDocumentLink file = Robolectric.buildActivity(ShareDocumentLink.class, shareFile).setup().get();
            assertNotNull(TestApp.findText(file.getWindow().getDecorView(), "welcome.txt"));
            file.findViewById(R.id.share_btn).performClick();
            Intent sheet = shadowOf(file).getNextStartedActivity();
            Intent send = Intent.ACTION_CHOOSER.equals(sheet.getAction()) ? sheet.getParcelableExtra(Intent.EXTRA_INTENT) : sheet;
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("mangoapps://doc?id=22", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
