package com.ms.engage;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.docs.DocsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class DocsTabsTest {

    /** The Recent tab (v2/folders/RECENT) lists the file alice opened on another device. */
    @Test
    public void theRecentTabListsAnOpenedFile() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            TestApp.asUser(server, "alice", "alice-pass", "GET", "files/22.json", null);
            DocsListView docs = Robolectric.buildActivity(DocsListView.class,
                    new Intent(RuntimeEnvironment.getApplication(), DocsListView.class)).setup().get();
            ((ViewPager) docs.findViewById(R.id.view_pager)).setCurrentItem(0); // Recent, first without isYard4App
            assertNotNull("the Recent tab does not list welcome.txt", TestApp.waitForText(docs.getWindow().getDecorView(), "welcome.txt"));
        }
    }
}
