/*
 * Opens the learning screens against a local stub server, signed in as alice, and checks that each
 * shows the stub's courses or people. The screens checked are my learning with its search, the
 * catalog and one category, staff learning, and a team's learning. The shared helper turns a link
 * into a built learning screen after checking that the link started that screen. The links are
 * opened from the landing screen and not from the learning screen that is already open.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.learns.LMSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class LearningHomeTest {

    /** The learning screen that the link opens. */
    static LMSActivity openLink(Activity from, String path) {
        // The link is opened from the given screen, and that screen's next started activity must
        // be the learning screen before it is built.
        TestApp.openLink(from, path);
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(LMSActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(LMSActivity.class, open).setup().get();
    }

    /** The Learn menu shows my courses and finds one by search; links open the catalog by category and the staff's learning; a team's Learn shows its courses. */
    @Test
    public void theLearningTabsShowTheCourses() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            Intent open = TestApp.openFromMenu(landing, "Learn");
            assertEquals(LMSActivity.class.getName(), open.getComponent().getClassName());
            LMSActivity learn = Robolectric.buildActivity(LMSActivity.class, open).setup().get();
            assertNotNull("my learning does not show the course in progress", TestApp.waitForText(learn, "Fire safety basics"));
            // the search bar finds a course on the server
            learn.findViewById(R.id.filter_edit_text).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the search view opens after 100 ms
            EditText query = learn.findViewById(R.id.editQuery);
            query.setText("review");
            // The search is fired through the editor action, as the keyboard's search key would
            // fire it.
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertNotNull("the search does not find the course", TestApp.waitForText(learn, "Code review practice"));

            // the catalog link opens the categories; a category shows its courses
            LMSActivity catalog = openLink(landing, "/learn/course_catalog");
            TextView engineering = TestApp.waitForText(catalog, "Engineering");
            assertNotNull("the catalog does not show the categories", engineering);
            // The row helper here is TestApp's, not a local one; clicking the category's row shows
            // its courses on the same catalog screen.
            row(engineering).performClick();
            assertNotNull("the category does not show its course", TestApp.waitForText(catalog, "Leading workshops"));

            LMSActivity staff = openLink(landing, "/learn/staff_learning");
            assertNotNull("staff learning does not show bob", TestApp.waitForText(staff, "Bob Baker"));

            // The team's learning is built, without a link, from an intent with the team's id and
            // name as extras, and it must show the same course as my learning.
            Intent team = new Intent(landing, LMSActivity.class).putExtra("projectId", "11").putExtra("projectName", "Engineering");
            LMSActivity teamLearning = Robolectric.buildActivity(LMSActivity.class, team).setup().get();
            assertNotNull("the team's learning does not show its course", TestApp.waitForText(teamLearning, "Fire safety basics"));
        }
    }
}
