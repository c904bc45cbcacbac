/*
 * Signs in, opens the landing screen, follows a quiz link and plays the quiz on the QuizActivity
 * that the link starts. It answers one choice on each of two questions and finishes. It then
 * checks the result against what the stub server marked. Last, it reads the quiz's player list
 * back from the server as another account.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.QuizActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class QuizTest {

    /** A quiz from its link, each question answered; the server marks the answers, shows the result and counts the player. */
    @Test
    public void aQuizIsPlayedToItsResult() throws Exception {
        // The try-with-resources block closes the stub server when the test ends, whether it
        // passes or an assertion fails.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            TestApp.openLink(landing, "/mlink/quiz/MjYwMzE=");
            // Robolectric only records the activity that the landing screen starts, so the test
            // checks the recorded intent's target and then builds QuizActivity itself from that
            // same intent.
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(QuizActivity.class.getName(), open.getComponent().getClassName());
            QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, open).setup().get();
            TestApp.idle(500);

            // start, then each question: a right choice, then one of the two right ones
            quiz.findViewById(R.id.btn_confirm).performClick();
            TextView lifts = TestApp.waitForText(quiz, "By the lifts");
            assertNotNull("the quiz does not show its first question's choices", lifts);
            // The click goes to the row that holds the choice's label, as returned by row, not to
            // the label's TextView.
            row(lifts).performClick();
            quiz.findViewById(R.id.btn_confirm).performClick();
            TestApp.idle(500);
            TextView doors = TestApp.waitForText(quiz, "Blocked doors");
            assertNotNull("the quiz does not show its second question", doors);
            row(doors).performClick();
            quiz.findViewById(R.id.btn_finish).performClick();

            assertNotNull("the quiz does not show its result", TestApp.waitForText(quiz, quiz.getString(R.string.str_your_result)));
            // The figure must come from the server's answer, since the app does not score the
            // choices itself.
            assertNotNull("the result is not the server's mark", TestApp.waitForText(quiz, "50"));
            // The player list is read over the server's API as a different account, so the check
            // rests on what the server stored rather than on anything the quiz screen shows.
            JSONObject players = TestApp.asUser(server, "bob", "bob-pass", "GET", "v2/quiz/26031/players.json?limit=20&page=1", null);
            assertEquals("Alice Archer", players.getJSONArray("users").getJSONObject(0).getString("name"));
        }
    }
}
