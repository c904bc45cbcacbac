/*
 * Drives the app's learning screens under Robolectric against a StubServer that each test starts
 * and closes, signing in as alice first. Robolectric only records the intents a screen starts, so
 * each step builds the next activity from the intent the previous screen recorded. openCourse and
 * openEngineeringCourse turn a tap on a course card into a built CourseDetailsActivity. The
 * scenarios resume and complete a course, rotate the player, join and leave instructor-led
 * sessions, filter sessions, hit an open prerequisite and run a curriculum. Every assertion waits
 * through TestApp.idle or waitForText, so it passes only if the stub server answers within those
 * waits.
 */
package com.ms.engage;

import static com.ms.engage.LearningHomeTest.openLink;
import static com.ms.engage.TestApp.row;
import static com.ms.engage.TestApp.waitForNoText;
import static com.ms.engage.TestApp.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.ILTSessionFilterActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.learns.LearnDetailsWebView;
import com.ms.engage.ui.learns.fragments.ILTCourseFragment;
import com.ms.engage.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone-sized qualifiers are the base that the rotation test extends with "+land".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class CourseTest {

    /** The course page that a tap on the course's card opens. */
    static CourseDetailsActivity openCourse(LMSActivity learn, String name) throws InterruptedException {
        // The assertion below turns a card that never shows into a failure with a message, instead
        // of a NullPointerException at row(card).
        TextView card = waitForText(learn, name);
        assertNotNull("the learning screen does not show " + name, card);
        // The click goes to the row around the title, not the title's own TextView.
        row(card).performClick();
        // getNextStartedActivity removes the intent it returns, so this call consumes the course's
        // intent; it must target CourseDetailsActivity before it is built.
        Intent open = shadowOf(learn).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), open.getComponent().getClassName());
        // setup runs create, start and resume, so the page sends its requests, and callers then
        // wait for its text.
        return Robolectric.buildActivity(CourseDetailsActivity.class, open).setup().get();
    }

    /** The course page of an Engineering course: the catalog's link, its Engineering category, the course's card. */
    static CourseDetailsActivity openEngineeringCourse(Activity landing, String name) throws InterruptedException {
        // The catalog lists categories first, and the course card appears only after the
        // Engineering category is tapped.
        LMSActivity catalog = openLink(landing, "/learn/course_catalog");
        row(waitForText(catalog, "Engineering")).performClick();
        return openCourse(catalog, name);
    }

    /** A course in progress resumes in the player at its unread chapter; reading it completes the course. */
    @Test
    public void aCourseResumesAtItsNextChapterAndKeepsTheProgress() throws Exception {
        // try-with-resources closes the stub server even when an assertion fails, so each test
        // starts with its own server.
        try (StubServer server = StubServer.start(0)) {
            // signIn is followed by nextScreen, which gives the landing screen's intent; the 300
            // ms idle lets the landing settle before its menu is used.
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            // openFromMenu gives the intent that the Learn menu item starts, and building it opens
            // the learning screen.
            LMSActivity learn = Robolectric.buildActivity(LMSActivity.class, TestApp.openFromMenu(landing, "Learn")).setup().get();
            CourseDetailsActivity course = openCourse(learn, "Fire safety basics");
            assertNotNull("the course page does not show its description", waitForText(course, "What to do when the alarm sounds."));
            // The button text is str_resume_course formatted with "Course"; a course not yet
            // started shows str_start_course instead.
            assertNotNull("the course in progress does not offer to resume",
                    waitForText(course, String.format(course.getString(R.string.str_resume_course), "Course")));

            // startCourseBtn starts the player for a result, so the intent is read with
            // getNextStartedActivityForResult.
            course.findViewById(R.id.startCourseBtn).performClick();
            IntentForResult play = shadowOf(course).getNextStartedActivityForResult();
            assertEquals(LearnDetailsWebView.class.getName(), play.intent.getComponent().getClassName());
            String url = play.intent.getStringExtra("courseUrl");
            // The player gets its page through the courseUrl extra, and the test requires that URL
            // to carry chapter_id=27022.
            assertTrue("the player does not open the unread chapter: " + url, url.contains("chapter_id=27022"));
            // Building the player checks that it starts from this intent, but Robolectric's
            // WebView fetches nothing, so the GET below reads the chapter the way the page would.
            Robolectric.buildActivity(LearnDetailsWebView.class, play.intent).setup();
            // the player's web view reads the chapter's page with the session's cookie
            Uri page = Uri.parse(url);
            // getPath excludes the query and starts with a slash, so substring(1) drops the slash
            // and the query is added back; for example, "/a/b" with query "chapter_id=27022"
            // becomes "a/b?chapter_id=27022", sent with the signed-in session's cookie.
            assertEquals(200, TestApp.request(server, "GET", page.getPath().substring(1) + "?" + page.getQuery(), Utility.getCookie(), null).getResponseCode());

            // The refresh reloads the course from the server, whose read chapter should now turn
            // the button to str_goto_course.
            course.onSwipeRefresh();
            assertNotNull("the course does not show as completed",
                    waitForText(course, String.format(course.getString(R.string.str_goto_course), "Course")));
        }
    }

    /** The course player keeps the chapter's page when the phone is turned. */
    @Test
    public void thePlayerKeepsItsPageWhenTurned() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            LMSActivity learn = Robolectric.buildActivity(LMSActivity.class, TestApp.openFromMenu(landing, "Learn")).setup().get();
            CourseDetailsActivity course = openCourse(learn, "Fire safety basics");
            assertNotNull("the course in progress does not offer to resume",
                    waitForText(course, String.format(course.getString(R.string.str_resume_course), "Course")));
            course.findViewById(R.id.startCourseBtn).performClick();
            // The controller is kept, not just its activity, because recreate is called on it
            // after the turn.
            ActivityController<LearnDetailsWebView> player = Robolectric.buildActivity(LearnDetailsWebView.class, shadowOf(course).getNextStartedActivityForResult().intent).setup();
            TestApp.idle(300);
            WebView chapter = player.get().findViewById(R.id.learnCourseWebView);
            // Robolectric's shadow web view records no history on its own, and the recreated
            // player is expected to bring its page back from that history.
            shadowOf(chapter).pushEntryToHistory(chapter.getUrl()); // a real web view keeps the page it loaded in its history

            // "+land" adds landscape to the configured qualifiers, and recreate runs the
            // destroy-and-create cycle with saved state, as a real turn does.
            RuntimeEnvironment.setQualifiers("+land");
            player.recreate();
            TestApp.idle(300);
            // The web view is looked up again because player.get() now returns the recreated
            // activity, whose views are new.
            String url = ((WebView) player.get().findViewById(R.id.learnCourseWebView)).getUrl();
            // The null check comes first, so a page that was not restored fails with the message
            // instead of throwing.
            assertTrue("the turned player does not show the chapter: " + url, url != null && url.contains("chapter_id=27022"));
        }
    }

    /** An instructor-led course's session is joined and the course pinned; my learning shows it pinned. */
    @Test
    public void aSessionIsJoinedAndTheCoursePinned() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            CourseDetailsActivity course = openEngineeringCourse(landing, "Leading workshops");
            assertNotNull("the course page does not show its description", waitForText(course, "Run a workshop in person."));

            // The header bar's pin action is found by its drawable tag; the pin is what my
            // learning must show at the end.
            course.headerBar.getActionBtnTextByTag(R.drawable.pin_it).performClick();
            // select_content_btn switches the page to the course's sessions list.
            course.findViewById(R.id.select_content_btn).performClick();
            TextView session = waitForText(course, "Spring workshop");
            assertNotNull("the sessions do not show", session);
            // enrollButton sits in the session's row; its confirmation dialog must be answered
            // with the positive button before the join is sent.
            row(session).findViewById(R.id.enrollButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The session's button turning to str_cancel_enroll is what shows that it was joined.
            assertNotNull("the session does not show as joined", waitForText(course, course.getString(R.string.str_cancel_enroll)));

            // My learning is opened from the same landing screen, so its list comes from the
            // server after the pin.
            LMSActivity mine = openLink(landing, "/learn/my_learning");
            assertNotNull("my learning does not show the pinned course", waitForText(mine, "Leading workshops"));
        }
    }

    /** A joined session is left, and the sessions' filter narrows the list to a place, then to a month. */
    @Test
    public void aSessionIsLeftAndTheSessionsFiltered() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            CourseDetailsActivity course = openEngineeringCourse(landing, "Leading workshops");
            // The decor view is kept because waitForNoText searches a view, not an activity.
            View page = course.getWindow().getDecorView();
            course.findViewById(R.id.select_content_btn).performClick();
            row(waitForText(course, "Spring workshop")).findViewById(R.id.enrollButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Tapping the str_cancel_enroll text starts the leave, which needs its own
            // confirmation.
            waitForText(course, course.getString(R.string.str_cancel_enroll)).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // waitForNoText is expected to return null once the text has gone.
            assertNull("the session still shows as joined", waitForNoText(page, course.getString(R.string.str_cancel_enroll)));
            // After leaving, the course's list holds both of its sessions.
            assertEquals("the sessions do not show", 2, sessions(course));

            // Only "Spring workshop" is held at "Head office", so the location filter leaves one
            // session.
            filterSessions(course, R.id.rlLocation, "Head office");
            assertEquals("the location filter keeps another place's session", 1, sessions(course));
            assertNotNull("the location filter drops the place's session", waitForText(course, "Spring workshop"));
            // A null label picks the first month, and no session falls in it.
            filterSessions(course, R.id.rlTime, null);
            assertEquals("the month filter keeps a later month's session", 0, sessions(course));
        }
    }

    /** A course whose prerequisite is not completed lists it instead of opening the player; the prerequisite opens its own page. */
    @Test
    public void aCourseListsItsOpenPrerequisite() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            LMSActivity catalog = openLink(landing, "/learn/course_catalog");
            row(waitForText(catalog, "Safety")).performClick();
            CourseDetailsActivity course = openCourse(catalog, "Fire warden duties");
            assertNotNull("the course does not offer to start",
                    waitForText(course, String.format(course.getString(R.string.str_start_course), "Course")));

            // The latest dialog is remembered so that the loop below can tell when a new one
            // appears.
            Dialog before = ShadowDialog.getLatestDialog();
            course.findViewById(R.id.startCourseBtn).performClick();
            // The loop stops as soon as a different dialog is the latest, or after 600 idles of 50
            // ms each.
            for (int i = 0; i < 600 && ShadowDialog.getLatestDialog() == before; i++)
                TestApp.idle(50); // the prerequisites' answer, up to 10 s
            // The prerequisites are listed in the dialog's own window, so the search starts from
            // its decor view.
            TextView prerequisite = waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fire safety basics");
            assertNotNull("the prerequisites are not listed", prerequisite);
            row(prerequisite).performClick();
            Intent open = shadowOf(course).getNextStartedActivity();
            // A tap on the prerequisite must open a course page, not the player, and 27011 is the
            // id this test expects for "Fire safety basics".
            assertEquals("the player opens before the prerequisite is completed", CourseDetailsActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("27011", open.getStringExtra("courseId"));
        }
    }

    /** A curriculum lists its steps' courses and is started, then shown in progress; its unfinished course, read in the player, completes it. */
    @Test
    public void aCurriculumIsStartedAndItsCoursesCompleteIt() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            // This openLink is TestApp's version, which only starts the activity, so the intent is
            // taken from the landing screen and built here.
            TestApp.openLink(landing, "/learn/courses/27014");
            CourseDetailsActivity path = Robolectric.buildActivity(CourseDetailsActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            assertNotNull("the curriculum's page does not show its description", waitForText(path, "Safety, then reviews."));
            // select_content_btn shows the curriculum's steps and the courses under each step.
            path.findViewById(R.id.select_content_btn).performClick();
            assertNotNull("the curriculum does not list its steps' courses", firstCourse(path, "1. Fire safety basics"));
            // The start button's text is str_start_course formatted with "Curriculum"; tapping it
            // starts the curriculum on the server.
            waitForText(path, String.format(path.getString(R.string.str_start_course), "Curriculum")).performClick();
            // The 500 ms idle lets the start request be answered before the page is opened again.
            TestApp.idle(500);

            // The page is opened again so that its status and buttons come from the server's
            // answer, not from the first page's state.
            TestApp.openLink(landing, "/learn/courses/27014");
            CourseDetailsActivity started = Robolectric.buildActivity(CourseDetailsActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            assertNotNull("the started curriculum does not show in progress", waitForText(started, "Status: In progress"));
            assertNotNull("the started curriculum does not offer to resume", waitForText(started, String.format(started.getString(R.string.str_resume_course), "Curriculum")));
            started.findViewById(R.id.select_content_btn).performClick();
            // "Resume course" is the first course's own button, and it opens the player for a
            // result.
            firstCourse(started, "Resume course").performClick();
            IntentForResult play = shadowOf(started).getNextStartedActivityForResult();
            // The curriculum's unfinished course is 27011, the same course that is a prerequisite
            // in the test above.
            assertEquals("27011", play.intent.getStringExtra("courseId"));
            Uri page = Uri.parse(play.intent.getStringExtra("courseUrl"));
            // The same GET as in the first test reads the course's chapter with the session's
            // cookie.
            assertEquals(200, TestApp.request(server, "GET", page.getPath().substring(1) + "?" + page.getQuery(), Utility.getCookie(), null).getResponseCode());
            // Handing back RESULT_OK acts as the player closing, which makes the page drop the
            // course's "Resume course" button.
            shadowOf(started).receiveResult(play.intent, Activity.RESULT_OK, null);
            assertNull("the course read still offers to resume", waitForNoText(started.getWindow().getDecorView(), "Resume course"));
            // A pull to refresh fetches the curriculum's status, which should now be Completed.
            started.onSwipeRefresh();
            assertNotNull("the curriculum does not show as completed", waitForText(started, "Status: Completed"));
        }
    }

    /** The curriculum's first course, once its steps show: the list (a row high) scrolled to it, as a user does. */
    private static TextView firstCourse(CourseDetailsActivity curriculum, String text) throws InterruptedException {
        // "1. Step 1" shows only once the steps have loaded, so the scroll below acts on a filled
        // list.
        assertNotNull("the curriculum does not show its steps", waitForText(curriculum, "1. Step 1"));
        ((RecyclerView) curriculum.getCurrentFragment().requireView().findViewById(R.id.chapterList)).scrollToPosition(1);
        return waitForText(curriculum, text);
    }

    /** The sessions that the course's list holds once its requests are answered. */
    private static int sessions(CourseDetailsActivity course) throws InterruptedException {
        // This is a fixed idle of 1500 ms, not a poll, so a slower answer would be counted before
        // it arrives.
        TestApp.idle(1500);
        // getItemCount counts the adapter's items, including rows off screen, not only the views
        // laid out.
        return ((RecyclerView) ((ILTCourseFragment) course.getCurrentFragment()).requireView().findViewById(R.id.chapterList)).getAdapter().getItemCount();
    }

    /** Opens the sessions' filter, picks the item with the label (else the first month) under the row, and hands the result back. */
    private static void filterSessions(CourseDetailsActivity course, int rowId, String label) {
        ((ILTCourseFragment) course.getCurrentFragment()).requireView().findViewById(R.id.sessionFilter).performClick();
        // The intent is kept because receiveResult must be given the same intent that started the
        // filter.
        Intent open = shadowOf(course).getNextStartedActivityForResult().intent;
        ILTSessionFilterActivity filter = Robolectric.buildActivity(ILTSessionFilterActivity.class, open).setup().get();
        // The tapped row opens an AlertDialog whose list holds that row's choices.
        filter.findViewById(rowId).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The search starts at index 1, so item 0 is never picked; with a null label, index 1 is
        // taken, and a label missing from the list makes the index run past the adapter's end and
        // throw.
        int at = 1;
        while (label != null && !label.equals(items.getAdapter().getItem(at).toString()))
            at++;
        // No view is passed, and the position is reused as the item id.
        items.performItemClick(null, at, at);
        // Done makes the filter set its result; Robolectric does not deliver it, so the next line
        // copies its code and intent to the course page.
        filter.headerBar.getActionBtnTextByTag(R.string.done).performClick();
        // receiveResult hands the course page the filter's result code and intent, as if the
        // filter had closed, and the page then narrows its list.
        shadowOf(course).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }
}
