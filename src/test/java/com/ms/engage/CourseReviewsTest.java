/*
 * Tests the questions, answers, ratings and votes on a course's page, each test against its own
 * StubServer with alice signed in. Both tests open an engineering course by title through
 * CourseTest.openEngineeringCourse and then drive the course screens from the intents they start.
 * Every text editor here is another QuestionReviewActivity started for a result. The write helper
 * must therefore run right after the click that starts the editor. It builds the editor, saves,
 * waits for it to finish and hands RESULT_OK back to the question's page. The popup menus are
 * ListViews inside the popup's content view, and the list helper finds them by a depth-first
 * search. The stored data is checked through the server's API as bob.
 */
package com.ms.engage;

import static com.ms.engage.CourseTest.openEngineeringCourse;
import static com.ms.engage.TestApp.row;
import static com.ms.engage.TestApp.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.QuestionReviewActivity;
import com.ms.engage.ui.learns.RatingActivity;
import com.ms.engage.ui.learns.UpvoteDownvoteActivity;
import com.ms.engage.widget.maratingbar.MaRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The phone-sized screen sets the layout that the row and view lookups expect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class CourseReviewsTest {

    /** A question asked on the course page shows there; a rating given shows in the reviews, where an upvote lists its voter. */
    @Test
    public void questionsRatingsAndVotesAreKept() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            CourseDetailsActivity course = openEngineeringCourse(landing, "Code review practice");
            // Bob's question is already on the server for this course, so the page shows it once
            // its data has loaded.
            assertNotNull("the course page does not show bob's question", waitForText(course, "How small should a change be?"));

            ((EditText) course.findViewById(R.id.askQuestion)).setText("Who reviews the reviews?");
            // Asking posts the question, and waitForText polls until the page shows it.
            course.findViewById(R.id.askBtn).performClick();
            assertNotNull("the course page does not show the question asked", waitForText(course, "Who reviews the reviews?"));

            // the completed course offers its rating: five stars and a review
            course.findViewById(R.id.ratebtn).performClick();
            // The rate button only records an intent, so the rating screen is built from it.
            Intent rate = shadowOf(course).getNextStartedActivity();
            assertEquals(RatingActivity.class.getName(), rate.getComponent().getClassName());
            RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, rate).setup().get();
            ((MaRatingBar) rating.findViewById(R.id.ratingBar)).setRating(5f);
            ((EditText) rating.findViewById(R.id.reviewTxt)).setText("Clear and quick.");
            // Submit sends five stars with the review text; the idle gives the request time to
            // reach the server.
            rating.headerBar.getActionBtnTextByTag(R.string.str_submit).performClick();
            TestApp.idle(500);

            // the reviews: alice's and bob's; bob's upvoted, its voters listed
            course.onSwipeRefresh();
            // After a refresh, the review count reads as 2 followed by the reviews string, one
            // review from alice and one from bob.
            TextView count = waitForText(course, "2 " + course.getString(R.string.str_reviews));
            assertNotNull("the course page does not count the new review", count);
            count.performClick();
            Intent all = shadowOf(course).getNextStartedActivity();
            assertEquals(QuestionReviewActivity.class.getName(), all.getComponent().getClassName());
            QuestionReviewActivity reviews = Robolectric.buildActivity(QuestionReviewActivity.class, all).setup().get();
            assertNotNull("the reviews do not show alice's", waitForText(reviews, "Clear and quick."));
            // row returns the review's row, so the upvote and vote-count controls are looked up
            // inside bob's review only.
            View bobs = row(waitForText(reviews, "Short and useful."));
            bobs.findViewById(R.id.upvoteTxt).performClick();
            // The upvote is sent in the background, so the voter list is opened only after an
            // idle.
            TestApp.idle(500);
            bobs.findViewById(R.id.like_count_layout).performClick();
            Intent voters = shadowOf(reviews).getNextStartedActivity();
            assertEquals(UpvoteDownvoteActivity.class.getName(), voters.getComponent().getClassName());
            UpvoteDownvoteActivity votes = Robolectric.buildActivity(UpvoteDownvoteActivity.class, voters).setup().get();
            // Alice shows up by display name among the upvoters.
            assertNotNull("the upvotes do not list alice", waitForText(votes, "Alice Archer"));
        }
    }

    /** Alice answers her question, edits her answer and the question, each from the question's page; the stand-in keeps them for bob. */
    @Test
    public void answersAndEditsAreKept() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            CourseDetailsActivity course = openEngineeringCourse(landing, "Leading workshops");
            // The question's row opens its own page, which is built from the intent it started.
            row(waitForText(course, "What goes on a workshop agenda?")).performClick();
            QuestionReviewActivity question = Robolectric.buildActivity(QuestionReviewActivity.class, shadowOf(course).getNextStartedActivity()).setup().get();
            assertNotNull("the question's page does not show it", waitForText(question, "What goes on a workshop agenda?"));

            // Add answer starts an editor for a result, and the next line's write takes that
            // request.
            question.findViewById(R.id.add_answer).performClick();
            write(question, "Goals, exercises and a break.");
            assertNotNull("the question's page does not show the answer", waitForText(question, "Goals, exercises and a break."));

            // The answer's more-actions control opens a popup window, not a dialog, so the test
            // reads it from the application shadow.
            row(waitForText(question, "Goals, exercises and a break.")).findViewById(R.id.llMoreAction).performClick();
            // The popup's content view is not itself a list, so list searches inside it for the
            // ListView.
            ListView menu = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                // Menu items are matched by their id, not by label; performItemClick works without
                // a row view here.
                if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.edit)
                    menu.performItemClick(null, i, i);
            }
            write(question, "Goals, exercises, breaks and a wrap-up.");
            assertNotNull("the question's page does not show the edited answer", waitForText(question, "Goals, exercises, breaks and a wrap-up."));

            // The question's own more-actions icon is found by its drawable tag, and a short idle
            // lets its popup show.
            question.getWindow().getDecorView().findViewWithTag(R.drawable.more_action).performClick();
            TestApp.idle(100);
            // This popup's list has a known id, so it is found directly.
            menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_option_list);
            // The Edit entry is located by its label text, and getPositionForView turns the row
            // into an adapter position.
            int edit = menu.getPositionForView(TestApp.findText(menu, question.getString(R.string.str_edit)));
            menu.performItemClick(menu.getChildAt(edit), edit, edit);
            write(question, "What goes on a half-day workshop agenda?");
            assertNotNull("the question's page does not show the edited question", waitForText(question, "What goes on a half-day workshop agenda?"));

            // The whole response is turned into one string as bob, so both edits are checked with
            // plain contains calls.
            String kept = TestApp.asUser(server, "bob", "bob-pass", "GET", "v2/learn/courses/27013/course_questions.json", null).toString();
            assertTrue("the stand-in does not keep the edits: " + kept, kept.contains("What goes on a half-day workshop agenda?") && kept.contains("Goals, exercises, breaks and a wrap-up."));
        }
    }

    /** In the editor that the question's page opened: the text replaced and saved; the page gets the editor's result. */
    private static void write(QuestionReviewActivity question, String text) throws InterruptedException {
        // Takes the latest start-for-result that the question's page recorded, which is the editor
        // opened by the click just before.
        IntentForResult open = shadowOf(question).getNextStartedActivityForResult();
        QuestionReviewActivity editor = Robolectric.buildActivity(QuestionReviewActivity.class, open.intent).setup().get();
        ((EditText) editor.findViewById(R.id.editView)).setText(text);
        editor.headerBar.getActionBtnTextByTag(R.string.save_txt).performClick();
        // Saving sends the text and then finishes the editor; await polls until it is finishing.
        TestApp.await(editor::isFinishing);
        // RESULT_OK with no data is what the question's page gets back from the editor.
        shadowOf(question).receiveResult(open.intent, Activity.RESULT_OK, null);
    }

    /** The list under the view. */
    private static ListView list(View view) {
        // Depth-first: the view itself if it is a ListView, then each child in order.
        if (view instanceof ListView)
            return (ListView) view;
        // The loop only runs for ViewGroups, so any other view that is not a list falls through to
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        // Null when no ListView is under the view.
        return null;
    }
}
