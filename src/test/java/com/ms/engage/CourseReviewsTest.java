package com.ms.engage;

import static com.ms.engage.CourseTest.openCourse;
import static com.ms.engage.LearningHomeTest.openLink;
import static com.ms.engage.TestApp.row;
import static com.ms.engage.TestApp.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.learns.QuestionReviewActivity;
import com.ms.engage.ui.learns.RatingActivity;
import com.ms.engage.ui.learns.UpvoteDownvoteActivity;
import com.ms.engage.widget.maratingbar.MaRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class CourseReviewsTest {

    /** Job 74: a question asked on the course page shows there; a rating given shows in the reviews, where an upvote lists its voter. */
    @Test
    public void questionsRatingsAndVotesAreKept() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            LMSActivity catalog = openLink(landing, "/learn/course_catalog");
            row(waitForText(catalog, "Engineering")).performClick();
            CourseDetailsActivity course = openCourse(catalog, "Code review practice");
            assertNotNull("the course page does not show bob's question", waitForText(course, "How small should a change be?"));

            ((EditText) course.findViewById(R.id.askQuestion)).setText("Who reviews the reviews?");
            course.findViewById(R.id.askBtn).performClick();
            assertNotNull("the course page does not show the question asked", waitForText(course, "Who reviews the reviews?"));

            // the completed course offers its rating: five stars and a review
            course.findViewById(R.id.ratebtn).performClick();
            Intent rate = shadowOf(course).getNextStartedActivity();
            assertEquals(RatingActivity.class.getName(), rate.getComponent().getClassName());
            RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, rate).setup().get();
            ((MaRatingBar) rating.findViewById(R.id.ratingBar)).setRating(5f);
            ((EditText) rating.findViewById(R.id.reviewTxt)).setText("Clear and quick.");
            rating.headerBar.getActionBtnTextByTag(R.string.str_submit).performClick();
            TestApp.idle(500);

            // the reviews: alice's and bob's; bob's upvoted, its voters listed
            course.onSwipeRefresh();
            TextView count = waitForText(course, "2 " + course.getString(R.string.str_reviews));
            assertNotNull("the course page does not count the new review", count);
            count.performClick();
            Intent all = shadowOf(course).getNextStartedActivity();
            assertEquals(QuestionReviewActivity.class.getName(), all.getComponent().getClassName());
            QuestionReviewActivity reviews = Robolectric.buildActivity(QuestionReviewActivity.class, all).setup().get();
            assertNotNull("the reviews do not show alice's", waitForText(reviews, "Clear and quick."));
            View bobs = row(waitForText(reviews, "Short and useful."));
            bobs.findViewById(R.id.upvoteTxt).performClick();
            TestApp.idle(500);
            bobs.findViewById(R.id.like_count_layout).performClick();
            Intent voters = shadowOf(reviews).getNextStartedActivity();
            assertEquals(UpvoteDownvoteActivity.class.getName(), voters.getComponent().getClassName());
            UpvoteDownvoteActivity votes = Robolectric.buildActivity(UpvoteDownvoteActivity.class, voters).setup().get();
            assertNotNull("the upvotes do not list alice", waitForText(votes, "Alice Archer"));
        }
    }
}
