package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PostListView;
import com.ms.engage.widget.LinkifyWithMangoApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class ReviewPostTest {

    /** Job 29: a review link opens the post in the reader's review mode, which offers its approval. */
    @Test
    public void aReviewLinkOpensThePostInReview() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            PostListView posts = PostListTest.openPosts(server);
            String link = "https://demo.example.test:" + server.port() + "/mlink/rp/MjI1MDE/MjI1MDI"; // post 22501, review feed 22502
            new LinkifyWithMangoApps(posts, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).handleLinkifyText();
            Intent open = shadowOf(posts).getNextStartedActivity();
            assertEquals(NewReaderPostDetailActivity.class.getName(), open.getComponent().getClassName());
            NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, open).setup().get();
            assertNotNull("the post in review does not show", PostListTest.waitForText(reader, "Parking rules draft"));
            for (int i = 0; i < 100 && !reader.findViewById(R.id.review_complete).isShown(); i++)
                TestApp.idle(50);
            assertTrue("the reader offers no approval", reader.findViewById(R.id.review_complete).isShown());
        }
    }
}
