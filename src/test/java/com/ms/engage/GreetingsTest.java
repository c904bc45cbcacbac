/*
 * Sends a birthday greeting with a card and checks it in the greetings list, on a phone-sized
 * screen against a stub server. Both screens are reached as in-app links handled by
 * LinkifyWithMangoApps from the landing feed. Each screen the app starts is read from its shadow
 * and built by the test, because Robolectric does not start activities itself. The card picker's
 * result is passed back to the composer by the test, as the system would. The final checks read
 * the greetings screen: the sent message and the server's own greeting, and no reward-points text.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AwardCategoryListScreen;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.greeting.GreetingActivity;
import com.ms.engage.widget.LinkifyWithMangoApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class GreetingsTest {

    /** A card picked in the birthday wish's composer is sent, and the greetings list shows it beside the server's greeting, without reward points. */
    @Test
    public void aGreetingSentFromTheWishLinkShowsInTheGreetings() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The sign-in leaves the feed's intent as the next screen; building it gives the
            // activity the links are handled from.
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            // the birthday wish link opens the composer in greeting mode for bob
            String site = "https://" + Engage.domain + "." + Engage.url;
            // user_id=2 is bob; handling the link starts the composer, which the shadow records.
            new LinkifyWithMangoApps(landing, new Intent(Intent.ACTION_VIEW, Uri.parse(site + "/ce/pulse/user/application/wish_birthday?user_id=2"))).handleLinkifyText();
            Intent wish = shadowOf(landing).getNextStartedActivity();
            assertEquals(ShareScreen.class.getName(), wish.getComponent().getClassName());
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, wish).setup().get();

            // the card: a category, then one of its cards, then Select
            composer.findViewById(R.id.select_award_layout).performClick();
            // The card picker is started for a result, so the test builds it from the recorded
            // request.
            IntentForResult pick = shadowOf(composer).getNextStartedActivityForResult();
            assertEquals(AwardCategoryListScreen.class.getName(), pick.intent.getComponent().getClassName());
            AwardCategoryListScreen cards = Robolectric.buildActivity(AwardCategoryListScreen.class, pick.intent).setup().get();
            // waitForText gives null if the text never shows, hence the assertNotNull; row() taps
            // the whole row, not just its label.
            TextView birthday = TestApp.waitForText(cards, "Birthday");
            assertNotNull("the greeting categories do not show Birthday", birthday);
            row(birthday).performClick();
            TextView balloons = TestApp.waitForText(cards, "Balloons");
            assertNotNull("the Birthday category does not show its card", balloons);
            row(balloons).performClick();
            cards.findViewById(R.id.action_btn).performClick();
            // Select sets the picker's result intent, which is handed to the composer with
            // RESULT_OK.
            shadowOf(composer).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cards).getResultIntent());

            ((EditText) composer.findViewById(R.id.compose_msg)).setText("Many happy returns, Bob!");
            // Send is found in the header bar by its string resource tag.
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            // No state shows when the send has finished, so the test idles for a fixed 500 ms.
            TestApp.idle(500);

            // the greetings list (its /user/greetings link) shows the greeting sent and the server's own
            new LinkifyWithMangoApps(landing, new Intent(Intent.ACTION_VIEW, Uri.parse(site + "/user/greetings"))).handleLinkifyText();
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(GreetingActivity.class.getName(), open.getComponent().getClassName());
            GreetingActivity greetings = Robolectric.buildActivity(GreetingActivity.class, open).setup().get();
            assertNotNull("the greetings do not show the greeting sent", TestApp.waitForText(greetings, "Many happy returns, Bob!"));
            assertNotNull("the greetings do not show bob's greeting", TestApp.waitForText(greetings, "Happy birthday, Alice!"));
            // Searched once without waiting, because the greetings are already shown by this
            // point.
            assertNull("a greeting shows reward points it has not", TestApp.findText(greetings.getWindow().getDecorView(), "reward points"));
        }
    }
}
