/*
 * Signs alice in on a 15.5 server, opens the chat list and waits for both of her chats, then opens
 * the search bar, types part of carol's surname and submits it with the keyboard's search action.
 * The results view, not the whole screen, must list Carol Clark and not Engineering.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.MAChatListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a server before 16.0: the chat list's search bar finds a chat by a word of its name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChatSearchTest {

    @Test
    public void aliceFindsHerChatWithCarol() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            server.serverVersion("15.5");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            MAChatListView chats = Robolectric.buildActivity(MAChatListView.class).setup().get();
            View root = chats.getWindow().getDecorView();
            await(() -> TestApp.findText(root, "Engineering") != null && TestApp.findText(root, "Carol Clark") != null);

            // Tapping the filter box brings up the search list; the wait holds until that view
            // exists before the query field is used.
            chats.findViewById(R.id.filter_edit_text).performClick();
            await(() -> chats.findViewById(R.id.searchChatList) != null);
            EditText query = chats.findViewById(R.id.editQuery);
            query.setText("clar");
            // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            View results = chats.findViewById(R.id.searchChatList);
            await(() -> TestApp.findText(results, "Carol Clark") != null);
            assertNotNull("carol's chat is not found", TestApp.findText(results, "Carol Clark"));
            // Engineering's absence shows that the results are filtered and not the full list.
            assertNull(TestApp.findText(results, "Engineering"));
        }
    }
}
