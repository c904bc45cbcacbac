/*
 * Runs one long scenario for alice against a stub server through the direct messages screen and
 * the app's FeedsCache. Messages are sent through RequestUtility with a placeholder filed under a
 * temporary id starting with "-". The waits then check that the server's answer has replaced that
 * placeholder. The test clears FeedsCache's static lists where it needs a tab to show only what a
 * refresh fetches from the server. The field messages must be set before refresh or any of the tab
 * helpers is used. Tabs are chosen by pager index, and the assertions use 0 for the inbox, 2 for
 * pinned, 3 for drafts and 5 for archived.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.BaseDmFragment;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.InboxDmFragment;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.RequestUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Sending and saving a draft (their answers decoded), the draft edited and saved again from Back's question, then mark unread, mute, pin and archive, each kept and shown in its tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp") // room for each tab's rows
public class DirectMessageFoldersTest {
    /**
     * bob's message, matched as a substring by bobs() and as shown text by row().
     */
    private static final String BOBS = "can we talk about the release?";
    /**
     * This field is assigned in the test before refresh is first called, because refresh reads it.
     */
    private DirectMessagesListView messages;

    /** Opens the tab and pulls its list down; the tab's fragment. */
    private BaseDmFragment refresh(int tab) throws InterruptedException {
        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(tab);
        // The pager may not have created the tab's fragment when setCurrentItem returns, so the
        // wait comes before the cast.
        await(() -> messages.getCurrentFragment() != null);
        BaseDmFragment fragment = (BaseDmFragment) messages.getCurrentFragment();
        // onRefresh asks the server for the tab's list, and the fixed 1000 ms idle is the time
        // given for the answer.
        fragment.onRefresh();
        TestApp.idle(1000);
        return fragment;
    }

    /**
     * Climbs from the matched text to the first ancestor that holds a pin_it view, which is the
     * whole row with its buttons; it returns null if no ancestor holds one.
     */
    private static View row(BaseDmFragment tab, String text) throws InterruptedException {
        await(() -> TestApp.findText(tab.requireView(), text) != null);
        View row = TestApp.findText(tab.requireView(), text);
        while (row != null && row.findViewById(R.id.pin_it) == null)
            row = (View) row.getParent();
        return row;
    }

    /** Sends as ShareScreen does: its placeholder in the inbox (or the drafts), then the request. */
    private static void send(String tempId, String text, boolean draft) {
        // id and feedId are both the temporary id, whose leading "-" is what the waits use to tell
        // the placeholder from the server's copy.
        DirectMessage placeholder = new DirectMessage();
        placeholder.id = placeholder.feedId = tempId;
        placeholder.feedMessage = text;
        // A draft goes to the front of the drafts list, and any other message to the front of the
        // inbox.
        if (draft)
            FeedsCache.getInstance().addDirectMessagetoDraft(placeholder, 0);
        else
            FeedsCache.getInstance().addDirectMessage(placeholder, 0);
        ArrayList<EngageUser> bob = new ArrayList<>();
        bob.add(new EngageUser("2", "Bob Baker"));
        // The same temporary id and draft flag go to the request, so its answer can take the
        // placeholder's place.
        RequestUtility.sendDirectMessageRequest("[]", text, bob, tempId, "", "", draft, InboxDmFragment.instanceObject, "", false, -1);
    }

    private static Feed bobs() {
        // Returns the first cached direct message containing bob's text, or null when none is
        // cached.
        for (Feed feed : FeedsCache.directMessagesList)
            if (feed.feedMessage.contains(BOBS))
                return feed;
        return null;
    }

    private static Feed first(List<Feed> list) {
        // Returns null for an empty list, so the await conditions can read the first entry without
        // throwing.
        return list.isEmpty() ? null : list.get(0);
    }

    @Test
    public void aliceSendsSavesADraftAndFilesBobsMessage() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            messages = Robolectric.buildActivity(DirectMessagesListView.class,
                    new Intent(RuntimeEnvironment.getApplication(), DirectMessagesListView.class)).setup().get();
            BaseDmFragment inbox = (BaseDmFragment) messages.getCurrentFragment();
            View bobs = row(inbox, BOBS);
            assertNotNull("bob's message is not in the inbox", bobs);

            send("-7", "Sure, at three.", false);
            // The wait ends once the inbox's first entry has an id without a leading "-", which
            // means the server's copy has arrived.
            await(() -> first(FeedsCache.directMessagesList) != null && !first(FeedsCache.directMessagesList).id.startsWith("-"));
            assertNull("the placeholder stayed", FeedsCache.getInstance().getFeed("-7"));
            assertEquals("Sure, at three.", first(FeedsCache.directMessagesList).feedMessage);
            send("-8", "Notes for the retro", true);
            await(() -> first(FeedsCache.draftDirectMessagesList) != null && !first(FeedsCache.draftDirectMessagesList).id.startsWith("-"));
            assertTrue(((DirectMessage) first(FeedsCache.draftDirectMessagesList)).isDraft);
            // Clearing the cached drafts means that the row found after the refresh can only come
            // from the server.
            FeedsCache.draftDirectMessagesList.clear();
            assertNotNull("the server did not keep the draft", row(refresh(3), "Notes for the retro"));

            // the draft opened from its row (bob among the colleagues the people directory loaded), edited, and saved again from Back's question
            TestApp.openPeople();
            row(refresh(3), "Notes for the retro").findViewById(R.id.smContentView).performClick();
            // The draft opens ShareScreen for a result, and that recorded intent is built here.
            ShareScreen draft = Robolectric.buildActivity(ShareScreen.class, shadowOf(messages).getNextStartedActivityForResult().intent).setup().get();
            ((EditText) draft.findViewById(R.id.compose_msg)).setText("Notes for the retro, with actions");
            // Back on an edited draft asks whether to save it, and signout_yes_btn_id is that
            // dialog's yes button.
            draft.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            assertTrue("the edited draft was not saved", draft.isFinishing());
            // The current first draft is kept so that the wait below compares by identity until
            // another object takes its place.
            Feed saving = first(FeedsCache.draftDirectMessagesList);
            await(() -> first(FeedsCache.draftDirectMessagesList) != saving); // the server's answer in place of the placeholder
            FeedsCache.draftDirectMessagesList.clear();
            assertNotNull("the server did not keep the edited draft", row(refresh(3), "Notes for the retro, with actions"));

            // bob's message, read: mark it unread, mute it (its menu), pin it
            inbox = refresh(0);
            // bob's message has been read, so the mark_as_read button marks it unread again.
            row(inbox, BOBS).findViewById(R.id.mark_as_read).performClick();
            TestApp.idle(500);
            // setFeedObj picks the message that the context menu's items act on, since no real
            // long press happens.
            inbox.setFeedObj(bobs());
            inbox.onContextItemSelected(new RoboMenuItem(BaseDmFragment.MUTE_UN_MUTE));
            TestApp.idle(500);
            row(inbox, BOBS).findViewById(R.id.pin_it).performClick();
            TestApp.idle(1000);
            // The refresh replaces the cached inbox with the server's, so bobs() reads the
            // server's flags.
            inbox = refresh(0);
            Feed bob = bobs();
            assertTrue("the server did not keep the mark", bob.isUnseen);
            assertTrue("the server did not keep the mute", ((DirectMessage) bob).isMute);
            assertEquals(View.VISIBLE, row(inbox, BOBS).findViewById(R.id.muteIcon).getVisibility());
            assertNotNull("not in the pinned tab", row(refresh(2), BOBS));

            inbox = refresh(0);
            inbox.setFeedObj(bob);
            // Archiving goes through the same context menu, with the ARCHIEVE_UN_ARCHIEVE item.
            inbox.onContextItemSelected(new RoboMenuItem(BaseDmFragment.ARCHIEVE_UN_ARCHIEVE));
            TestApp.idle(1000);
            assertNotNull("not in the archived tab", row(refresh(5), BOBS));
            inbox = refresh(0);
            // The wait for alice's own message proves that the inbox has loaded, so the absence
            // check below cannot pass on an empty list.
            await(() -> TestApp.findText(messages.getCurrentFragment().requireView(), "Sure, at three.") != null);
            assertNull("still in the inbox", TestApp.findText(inbox.requireView(), BOBS));
        }
    }
}
