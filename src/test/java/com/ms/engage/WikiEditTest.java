/*
 * Drives the wiki edit flow through the app's screens and checks every step against the server.
 * The test signs in, opens the wiki list, takes Edit from a row's menu and follows the started
 * intent into the ShareScreen composer. The wiki helper reads wiki 31 back over the API, so each
 * assertion sees what the server kept rather than what a screen shows. The steps depend on one
 * another: the lock is awaited before the name changes, the text is awaited before it is replaced,
 * and the cached entry is awaited before the list is shown again.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.wikis.WikiListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // a tall screen: every row of the lists shows
public class WikiEditTest {

    /** Edit in a wiki's row menu takes its edit lock; the new name and text, published, are kept, the lock given back, and the My tab shows the new name. */
    @Test
    public void aWikiIsEditedUnderItsLockAndSaved() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            Intent next = new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true);
            // The controller is kept, not just the activity, so that the list can be paused and
            // resumed at the end.
            ActivityController<WikiListView> list = Robolectric.buildActivity(WikiListView.class, next).setup();
            WikiListView wikis = list.get();
            ((ViewPager) wikis.findViewById(R.id.view_pager)).setCurrentItem(1);
            // Gives the pager time to attach the fragment of tab 1 before getCurrentFragment is
            // read.
            TestApp.idle(100);
            WritingWikisTest.choose(wikis, TestApp.waitForText(wikis.getCurrentFragment().requireView(), "Onboarding guide"), "Edit");
            Intent open = shadowOf(wikis).getNextStartedActivity();
            // Starts are queued in order, so starts that are not the composer are dropped until
            // its intent comes up, or until the queue runs out and the next assert fails.
            while (open != null && !open.getComponent().getClassName().equals(ShareScreen.class.getName()))
                open = shadowOf(wikis).getNextStartedActivity(); // the list's own starts come first
            assertNotNull("Edit does not open the wiki in the composer", open);
            ShareScreen editor = Robolectric.buildActivity(ShareScreen.class, open).setup().get();
            // The lock is taken through a call after the composer opens, so the test polls the
            // server until the wiki carries locked_by.
            TestApp.await(() -> wiki(server).has("locked_by"));
            // optString returns the field as text, so the lock holder is compared as the string
            // "1".
            assertEquals("the wiki's edit lock is not alice's", "1", wiki(server).optString("locked_by"));

            ((EditText) editor.findViewById(R.id.wikiName)).setText("Onboarding guide 2.0");
            // Next moves from the name step to the text step, and the wiki's text is loaded after
            // that, so the next line waits for it.
            editor.headerBar.getActionBtnTextByTag(R.string.str_next).performClick();
            EditText text = editor.findViewById(R.id.compose_msg);
            TestApp.await(() -> text.getText().toString().contains("Start here."));
            assertTrue("the editor does not show the wiki's text", text.getText().toString().contains("Start here."));
            text.setText("Start here, then read the handbook.");
            editor.headerBar.getActionBtnTextByTag(R.string.str_publish).performClick();
            // Publishing sends the changes asynchronously, so the server is polled until the new
            // description arrives.
            TestApp.await(() -> wiki(server).optString("description").contains("handbook"));
            JSONObject saved = wiki(server);
            assertTrue("the server does not keep the new text", saved.optString("description").contains("handbook"));
            assertEquals("Onboarding guide 2.0", saved.optString("title"));
            // The lock counts as given back only when the key is gone entirely, not when its value
            // is empty.
            assertFalse("saving does not give the lock back", saved.has("locked_by"));

            TestApp.await(() -> "Onboarding guide 2.0".equals(Cache.masterPostList.get("31").name)); // the publish's answer, kept by the app (the composer closes before it)
            // Pausing and resuming the kept controller stands in for coming back to the list, so
            // the My tab redraws with the cached new name.
            list.pause().resume(); // back on the list
            assertNotNull("the My tab does not show the new name", TestApp.waitForText(wikis.getCurrentFragment().requireView(), "Onboarding guide 2.0"));
        }
    }

    /** Alice's wiki 31 on the server. */
    private static JSONObject wiki(StubServer server) {
        try {
            // A GET as the same account, outside the app. Only the nested wiki object is returned.
            return TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/wikis/31.json", null).getJSONObject("wiki");
        } catch (Exception e) {
            // The checked exception is rethrown as an AssertionError so the helper can be called
            // inside the lambdas passed to TestApp.await.
            throw new AssertionError(e);
        }
    }
}
