package com.ms.engage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the folder's rows fit in it
public class DocsTest {

    /** Runs the main looper (and its clock) until the activity shows the text. */
    private static TextView waitForText(Activity activity, String text) throws InterruptedException {
        TextView found = null;
        for (int i = 0; i < 200 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            found = TestApp.findText(activity.getWindow().getDecorView(), text);
            Thread.sleep(30);
        }
        return found;
    }

    /** The All tab lists the server's top folder; opening it lists the file in it. */
    @Test
    public void theAllTabListsTheFoldersAndAFolderItsFiles() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // as the Files menu item opens it
            DocsListView docs = Robolectric.buildActivity(DocsListView.class,
                    new Intent(RuntimeEnvironment.getApplication(), DocsListView.class)).setup().get();
            ViewPager pager = docs.findViewById(R.id.view_pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1); // the All tab, last without isYard4App
            TextView folder = waitForText(docs, "Shared documents");
            assertNotNull("the All tab does not list the folder Shared documents", folder);

            View row = (View) folder.getParent();
            while (row.getId() != R.id.feeds_list_item_id)
                row = (View) row.getParent();
            row.performClick();
            assertNotNull("the folder does not list welcome.txt", waitForText(docs, "welcome.txt"));
        }
    }
}
