package com.ms.engage;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class WikiTest {

    /** The wikis module opens on its All tab, which lists the server's wiki; opening it lists its sub-wiki. */
    @Test
    public void theAllTabListsTheWikisAndAWikiItsSubWikis() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // the wiki list as the /user/wikis/list link opens it (LinkifyWithMangoApps)
            Intent next = new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true);
            WikiListView wikis = Robolectric.buildActivity(WikiListView.class, next).setup().get();
            TextView title = TestApp.waitForText(wikis, "Onboarding guide");
            assertNotNull("the All tab does not list the wiki Onboarding guide", title);

            // the row (posts_item.xml: its post_container)
            View row = title;
            while (row.getId() != R.id.post_container)
                row = (View) row.getParent();
            row.performClick();
            assertNotNull("the wiki does not list its sub-wiki First week", TestApp.waitForText(wikis, "First week"));
        }
    }
}
