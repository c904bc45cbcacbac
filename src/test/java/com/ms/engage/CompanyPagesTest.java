package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.NewReaderPostDetailActivityAsLandingPage;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyPagesTest {

    /**
     * Job 31: the company pages from the menu open the first section's page; the list shows the
     * intranet's pages and a page opens in its detail.
     */
    @Test
    public void theCompanyPagesListAndOpen() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            // the menu's item: the first section's page opens
            Robolectric.buildActivity(CompanyInfoActivity.class, new Intent(feeds, CompanyInfoActivity.class).putExtra("from_side_navigation", true)).setup();
            Intent first = TestApp.nextScreen();
            assertEquals(NewReaderPostDetailActivityAsLandingPage.class.getName(), first.getComponent().getClassName());
            assertEquals("22201", first.getStringExtra("id"));

            // the list (mangoapps://company_pages_list): a page opens in its detail
            Intent list = new Intent(feeds, CompanyInfoActivity.class).putExtra("showList", true).putExtra("FROM_LINK", true);
            CompanyInfoActivity pages = Robolectric.buildActivity(CompanyInfoActivity.class, list).setup().get();
            ((View) TestApp.waitForText(pages, "Handbook").getParent()).findViewById(R.id.row).performClick();
            Intent page = TestApp.nextScreen();
            assertEquals(PageDetailActivity.class.getName(), page.getComponent().getClassName());
            PageDetailActivity detail = Robolectric.buildActivity(PageDetailActivity.class, page).setup().get();
            assertEquals("https://demo.example.test:" + server.port() + "/mobile/pages/49001",
                    shadowOf((WebView) detail.findViewById(R.id.pageWebView)).getLastLoadedUrl());
        }
    }
}
