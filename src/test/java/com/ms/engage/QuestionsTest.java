/*
 * Asks a question through the questions screen, then answers it through the stub server. After
 * sign-in, the feed list's menu opens QuestionsActivity. The compose button receives a bare
 * ACTION_UP touch, the ask entry is picked from the dialog, and ShareScreen sends the text. The
 * other account reads the unanswered questions from the server and comments on the first one. A
 * new QuestionsActivity on the answered tab is then polled until the question appears.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.questions.QuestionsActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class QuestionsTest {
    private static final String QUESTION = "Who has the projector remote?";

    /** A question asked from the questions screen is kept, listed, and once answered (a comment) listed as answered. */
    @Test
    public void anAskedQuestionIsListedAndItsAnswerMakesItAnswered() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(500);
            Intent open = TestApp.openFromMenu(feeds, "Questions");
            assertEquals(QuestionsActivity.class.getName(), open.getComponent().getClassName());
            QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class, open).setup().get();
            TestApp.idle(1000);

            // The compose button receives a single ACTION_UP event built with zero times and
            // coordinates, rather than a performClick call.
            questions.findViewById(R.id.compose_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            TestApp.idle(100);
            TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), questions.getString(R.string.str_ask_a_question)).performClick();
            Intent ask = shadowOf(questions).getNextStartedActivity();
            // The ask entry may start the composer with or without a result, so both queues are
            // checked.
            if (ask == null)
                ask = shadowOf(questions).getNextStartedActivityForResult().intent;
            assertEquals(ShareScreen.class.getName(), ask.getComponent().getClassName());
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, ask).setup().get();
            ((EditText) composer.findViewById(R.id.compose_msg)).setText(QUESTION);
            composer.findViewById(R.id.select_people_btn).performClick(); // "My followers"
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            TestApp.idle(1500);
            // The unanswered list is read as the other account, the one that will answer the
            // question.
            JSONArray unanswered = TestApp.asUser(server, "bob", "bob-pass", "GET", "feeds/get_questions.json?filter=UNANSWERED_QUES", null).getJSONArray("feeds");
            assertTrue("the server has not the question", unanswered.toString().contains(QUESTION));

            // The first entry is taken as the new question, while the check above only requires it
            // somewhere in the list.
            String id = unanswered.getJSONObject(0).getString("id");
            TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds/" + id + "/comment.json", "{\"ms_request\":{\"comment\":{\"body\":\"In the top drawer.\"}}}");

            // A new instance is built from the same intent, so its lists are loaded after the
            // answer exists on the server.
            QuestionsActivity again = Robolectric.buildActivity(QuestionsActivity.class, open).setup().get();
            ((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(1); // answered
            View list = null;
            // The pager is looked up again on each pass; the loop ends once the question shows or
            // after 300 polls.
            for (int i = 0; i < 300 && (list == null || TestApp.findText(list, QUESTION) == null); i++) {
                TestApp.idle(50);
                list = again.findViewById(R.id.viewpager);
            }
            assertNotNull("the answered tab does not show the question", TestApp.findText(list, QUESTION));
        }
    }
}
