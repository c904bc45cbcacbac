package com.ms.engage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.docs.DocsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class DocsTabsTest {

    private static TextView waitForText(View root, String text) throws InterruptedException {
        TextView found = null;
        for (int i = 0; i < 200 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            found = TestApp.findText(root, text);
            Thread.sleep(30);
        }
        return found;
    }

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
            assertNotNull("the Recent tab does not list welcome.txt", waitForText(docs.getWindow().getDecorView(), "welcome.txt"));
        }
    }
}
