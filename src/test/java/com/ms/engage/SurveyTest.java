/*
 * Robolectric test that answers surveys in SurveyActivity, opened from links in the feed screen,
 * against a StubServer. It then reads the kept answers back with TestApp.asUser. The scroll loops
 * step the questions RecyclerView forward so that rows scrolled off screen are recycled for later
 * questions. The assertions then check that each reused row shows only its own question's answer,
 * whether that answer was typed, tapped, rated or given on the server beforehand. editText finds
 * the input field inside a row, wherever it is nested.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.SurveyActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class SurveyTest {

    /**
     * Depth-first search that returns view itself if it is an EditText, otherwise the first
     * EditText among its descendants in child order. A view that is neither an EditText nor a
     * ViewGroup, or a group with no EditText inside, yields null.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        // The instanceof test is part of the loop condition, so a plain View exits at once without
        // casting.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** A single-page survey from its link, answered and finished, its last question on a row reused from those scrolled past; the server keeps the answers and counts the user in its audience; in another, a colleague answered before, on a row reused for a date question, which then takes a tap; in a third, star ratings on reused rows keep their own questions' stars. */
    @Test
    public void aSurveyIsAnsweredOnOnePage() throws Exception {
        // Each survey in this test comes from the same server, so the answers posted below for the
        // second and third surveys stay separate from the first survey's.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            // The feed screen handles the survey link and starts SurveyActivity, which is taken
            // from its started activities below.
            TestApp.openLink(landing, "/mlink/survey/MjYwMzQ=");
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(SurveyActivity.class.getName(), open.getComponent().getClassName());
            SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, open).setup().get();
            TestApp.idle(500);

            // start, then the questions on one page
            survey.findViewById(R.id.btn_confirm).performClick();
            // btn_confirm has just started the survey. The same button finishes it further down,
            // once the questions are answered.
            TextView italian = TestApp.waitForText(survey, "Italian");
            assertNotNull("the survey does not show its first question's choices", italian);
            // Tapping the choice's row selects it; the server later reports "Italian" as this
            // question's answer.
            row(italian).performClick();
            ((RecyclerView) survey.findViewById(R.id.questions_list)).scrollToPosition(1); // the next question, as a user scrolls down
            TextView other = TestApp.waitForText(survey, "Anything else?");
            assertNotNull("the survey does not show its second question", other);
            // The answer is typed into the first EditText found in the question's row.
            editText(row(other)).setText("More salads, please");
            // further down, the rows scrolled past are reused for the last question
            RecyclerView questions = survey.findViewById(R.id.questions_list);
            // The list is scrolled one position at a time, idling after each step so each scroll
            // is laid out before the next one. This forces the earlier rows off screen and has
            // them reused.
            for (int position = 2; position <= 6; position++) {
                questions.scrollToPosition(position);
                TestApp.idle(100);
            }
            // The last question sits at position 6, which matches index 6 of the questions checked
            // on the server below.
            TextView dessert = TestApp.waitForText(survey, "Your favourite dessert?");
            assertNotNull("the survey does not show its last question", dessert);
            // An empty field shows the recycled row was rebound without the text typed into an
            // earlier question.
            assertEquals("the last question shows another's answer", "", editText(row(dessert)).getText().toString());
            editText(row(dessert)).setText("Tiramisu");
            survey.findViewById(R.id.btn_confirm).performClick();
            TestApp.idle(800);

            // The survey is read back as alice through the server's play endpoint, independent of
            // the app's own state.
            JSONObject kept = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/survey/26034/play.json", null).getJSONObject("quiz");
            assertTrue("the server did not keep the survey as completed", kept.getBoolean("is_completed"));
            // Each question keeps its answers as an array in your_answer; only the first entry is
            // compared.
            assertEquals("Italian", kept.getJSONArray("questions").getJSONObject(0).getJSONArray("your_answer").getString(0));
            assertEquals("More salads, please", kept.getJSONArray("questions").getJSONObject(1).getJSONArray("your_answer").getString(0));
            assertEquals("Tiramisu", kept.getJSONArray("questions").getJSONObject(6).getJSONArray("your_answer").getString(0));
            // The audience is fetched as bob, so the check shows alice is counted for another user
            // too, as the first user listed.
            JSONObject audience = TestApp.asUser(server, "bob", "bob-pass", "GET", "v2/survey/26034/audience.json?limit=20&page=1", null);
            assertEquals("Alice Archer", audience.getJSONArray("users").getJSONObject(0).getString("name"));

            // another single-page survey whose colleague question she answered before: its row, reused for a date question, takes a tap
            TestApp.asUser(server, "alice", "alice-pass", "POST", "v2/survey/26044/question/26045/answer.json", "{\"ms_request\":{\"data\":{\"26045\":\"2:Bob Baker\"}}}");
            TestApp.openLink(landing, "/mlink/survey/MjYwNDQ=");
            SurveyActivity outing = Robolectric.buildActivity(SurveyActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            TestApp.idle(500);
            outing.findViewById(R.id.btn_confirm).performClick();
            // The earlier answer must appear on the survey's page before any scrolling starts.
            assertNotNull("the colleague answered before is not shown", TestApp.waitForText(outing, "Bob Baker"));
            RecyclerView dates = outing.findViewById(R.id.questions_list);
            // Scrolling through positions 1 to 5 moves the colleague question's row off screen, so
            // it can be reused for the date question.
            for (int position = 1; position <= 5; position++) {
                dates.scrollToPosition(position);
                TestApp.idle(100);
            }
            TextView last = TestApp.waitForText(outing, "Last choice of date?");
            assertNotNull("the survey does not show its last question", last);
            EditText date = editText(row(last));
            // Down and up share one timestamp and sit 5 px from the field's right edge, the tap
            // that the date field takes.
            long now = SystemClock.uptimeMillis();
            date.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, date.getRight() - 5, 5, 0));
            date.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, date.getRight() - 5, 5, 0));
            // The field stays empty: the reused row does not carry "Bob Baker" into the date
            // question.
            assertEquals("the date question shows the colleague of another", "", date.getText().toString());

            // a survey of star ratings, its last one given before: rows reused while scrolling keep each question's own stars
            TestApp.asUser(server, "alice", "alice-pass", "POST", "v2/survey/26053/question/26060/answer.json", "{\"ms_request\":{\"data\":{\"26060\":\"2\"}}}");
            TestApp.openLink(landing, "/mlink/survey/MjYwNTM=");
            SurveyActivity office = Robolectric.buildActivity(SurveyActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            TestApp.idle(500);
            office.findViewById(R.id.btn_confirm).performClick();
            ((RatingBar) row(TestApp.waitForText(office, "How is the coffee?")).findViewById(R.id.ratingBar)).setRating(4);
            RecyclerView stars = office.findViewById(R.id.questions_list);
            for (int position = 1; position <= 6; position++) {
                stars.scrollToPosition(position);
                TestApp.idle(100);
            }
            // Only rows still attached after the scroll are checked. Position 6 must show the
            // earlier 2, position 0 the 4 set above, and any other position 0. A row at position
            // 3, for example, must show 0f.
            for (int i = 0; i < stars.getChildCount(); i++) {
                int position = stars.getChildAdapterPosition(stars.getChildAt(i));
                assertEquals("question " + (position + 1) + "'s stars", position == 6 ? 2f : position == 0 ? 4f : 0f,
                        ((RatingBar) stars.getChildAt(i).findViewById(R.id.ratingBar)).getRating(), 0f);
            }
            office.findViewById(R.id.btn_confirm).performClick();
            TestApp.idle(800);
            // The ratings are read back from the server after finishing, to show the screen's
            // reused rows did not send stray values.
            JSONArray rated = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/survey/26053/play.json", null).getJSONObject("quiz").getJSONArray("questions");
            // The rating is kept as the string of the float, 4 becoming "4.0".
            assertEquals("4.0", rated.getJSONObject(0).getJSONArray("your_answer").getString(0));
            // Questions at indices 1 to 5 must have no your_answer key at all; index 6 holds the
            // rating given before opening.
            for (int i = 1; i < 6; i++)
                assertFalse("question " + (i + 1) + " keeps a rating it was not given", rated.getJSONObject(i).has("your_answer"));
        }
    }
}
