package com.ms.engage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ExpandableListView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.communication.PushListener;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.MAColleagueListForShare;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.utils.PulsePreferencesUtility;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Text another app shares (ACTION_SEND), sent in a chat with a colleague picked in the app. Its own JVM: a
 * test before it would leave caches that send the screens through the app's restore path (a new sign-in and push
 * socket under the message).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the picker's teams and colleagues fit in it
public class ShareTextInChatTest {

    /** Alice signed in. */
    static void signIn(StubServer server) throws Exception {
        TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
        TestApp.nextScreen();
        TestApp.await(() -> !PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).getBoolean("last_logged_in", true));
    }

    /** Bob's chat with alice on the server, once a message in it holds the text (its messages, else null after about 30 s). */
    static JSONArray bobsChat(StubServer server, String text) throws Exception {
        for (int i = 0; i < 600; i++) {
            TestApp.idle(50);
            String chat = MAColleaguesCache.getColleague("2").conversationId;
            JSONArray messages = TestApp.asUser(server, "bob", "bob-pass", "GET", "chats/get_history.json?conversation_id=" + chat, null).getJSONArray("messages");
            if (messages.toString().contains(text))
                return messages;
        }
        return null;
    }

    /** The chat with bob, opened, once it shows the text (else null). */
    static View chatScreenShows(String text) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MAComposeScreen.class)
                .putExtra("conv_id", MAColleaguesCache.getColleague("2").conversationId).putExtra("colleague_felix_id", "2");
        return TestApp.waitForText(Robolectric.buildActivity(MAComposeScreen.class, open).setup().get(), text);
    }

    /** The share sheet offers the app's "In a chat" screen; bob picked there gets the text in his chat with alice. */
    @Test
    public void sharedTextIsSentToBobsChat() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            signIn(server);
            // the message goes out on the push socket once the app has subscribed there
            TestApp.await(() -> PushListener.getInstance() != null && Cache.isPushSubscribedSuccessfully);
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Pizza at noon");
            boolean offered = false;
            for (ResolveInfo taker : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0))
                offered |= taker.activityInfo.name.equals(MAColleagueListForShare.class.getName());
            assertTrue("the share sheet does not offer the chat share", offered);
            share.setClassName(RuntimeEnvironment.getApplication(), MAColleagueListForShare.class.getName());
            MAColleagueListForShare picker = Robolectric.buildActivity(MAColleagueListForShare.class, share).setup().get();
            View teams = TestApp.waitForText(picker, picker.getString(R.string.str_header_teams).toUpperCase());
            while (!(teams.getParent() instanceof ExpandableListView))
                teams = (View) teams.getParent();
            ExpandableListView list = (ExpandableListView) teams.getParent();
            list.performItemClick(teams, list.getPositionForView(teams), 0); // the teams' group closed: the coworkers show
            View bob = TestApp.waitForText(picker, "Bob Baker");
            while (bob.getParent() != list)
                bob = (View) bob.getParent();
            list.performItemClick(bob, list.getPositionForView(bob), 0);
            picker.findViewById(R.id.drawer_txt).performClick(); // the header's Share
            // the screen closes on the server's ackMessage of the message
            TestApp.await(picker::isFinishing);
            assertTrue("the share was not acknowledged", picker.isFinishing());
            assertNotNull("bob's chat on the server does not have the shared text", bobsChat(server, "Pizza at noon"));
            assertNotNull("the chat does not show the shared text", chatScreenShows("Pizza at noon"));
        }
    }
}
