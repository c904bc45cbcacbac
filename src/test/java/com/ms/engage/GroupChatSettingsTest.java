package com.ms.engage;

import static com.ms.engage.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MAConversationScreen;
import com.ms.engage.ui.MAEditConvDetailsActivity;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.ui.NameConvScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.RequestUtility;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Alice starts a group chat with two colleagues from the new-chat screen, opens its settings from the chat,
 * mutes and renames it; her other group chat, renamed by bob while she has it open, then its invite policy, a photo, a
 * new member from the chat's add-people button, then deleting it; bob leaving it; each kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the push channel's test first: a later test's app keeps the earlier server's channel
public class GroupChatSettingsTest {
    /** The group chat of the name as the server lists it now, or null. */
    @SuppressWarnings("unchecked")
    private MConversation listed(String name) throws InterruptedException {
        RequestAnswers answers = new RequestAnswers();
        RequestUtility.getPinnedActiveConvRequest(answers, RuntimeEnvironment.getApplication(), com.ms.engage.Cache.Cache.responseHandler, false);
        MTransaction answer = answers.next();
        for (MConversation c : (ArrayList<MConversation>) ((java.util.HashMap<String, Object>) answer.mResponse.response.get("data")).get("CONVERSATION_LIST"))
            if (c.name.equals(name))
                return c;
        return null;
    }

    /** The chat's settings, as the header's side-menu button (unless the side menu is open) and the side menu's Settings row open them. */
    private static MAGroupSettingsScreen openSettings(MAComposeScreen chat) throws InterruptedException {
        DrawerLayout drawer = chat.findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.END))
            chat.headerBar.getActionBtnTextByTag(R.drawable.main_menu_logo).performClick();
        for (int frame = 0; frame < 100 && !drawer.isDrawerVisible(GravityCompat.END); frame++) {
            drawer.computeScroll(); // the side menu slides in, a frame at a time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        TestApp.findText(chat.findViewById(R.id.nav_view), chat.getString(R.string.settings_str)).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(MAGroupSettingsScreen.class.getName(), open.getComponent().getClassName());
        MAGroupSettingsScreen settings = Robolectric.buildActivity(MAGroupSettingsScreen.class, open).setup().get();
        TestApp.idle(1000);
        return settings;
    }

    /** The position of the colleague's row in the new-chat screen's list, or -1. */
    private static int indexOf(ExpandableListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MModel && name.equals(((MModel) list.getItemAtPosition(i)).getName()))
                return i;
        }
        return -1;
    }

    /** Taps the colleague's row in the new-chat screen's list, scrolled to it. */
    private static void pick(MAConversationScreen picker, String name) throws InterruptedException {
        ExpandableListView list = picker.findViewById(R.id.coworker_list);
        await(() -> indexOf(list, name) >= 0);
        int position = indexOf(list, name);
        list.setSelection(position);
        View row = TestApp.waitForText(list, name);
        while (row.getParent() != list)
            row = (View) row.getParent();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void aliceStartsAGroupChatMutesAndRenamesIt() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            MAChatListView chats = Robolectric.buildActivity(MAChatListView.class, TestApp.openFromBar(landing, "Chat")).setup().get();
            TestApp.waitForText(chats, "Design review");
            chats.findViewById(R.id.compose_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            PollsTest.choose(chats.getString(R.string.start_chat));
            MAConversationScreen picker = TestApp.open(MAConversationScreen.class);
            await(() -> indexOf(picker.findViewById(R.id.coworker_list), "Engineering") >= 0); // her teams, under Teams
            assertTrue("the new chat lists none of her teams", indexOf(picker.findViewById(R.id.coworker_list), "Engineering") >= 0);
            ((EditText) picker.findViewById(R.id.to_edit_text)).append("fra"); // the list keeps the names that hold it
            await(() -> indexOf(picker.findViewById(R.id.coworker_list), "Bob Baker") < 0);
            assertEquals(-1, indexOf(picker.findViewById(R.id.coworker_list), "Bob Baker"));
            pick(picker, "Frank Fisher");
            pick(picker, "Erin Evans");
            picker.findViewById(R.id.action_btn).performClick(); // Next
            NameConvScreen naming = Robolectric.buildActivity(NameConvScreen.class, shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
            ((EditText) naming.findViewById(R.id.edit_name_txt)).setText("Quarterly budget huddle");
            naming.findViewById(R.id.action_btn).performClick(); // Create
            TestApp.await(naming::isFinishing);
            Intent created = shadowOf(naming).getNextStartedActivity();
            assertNotNull("the group chat was not created", created);
            ActivityController<MAComposeScreen> shown = Robolectric.buildActivity(MAComposeScreen.class, created).setup();
            MAComposeScreen chat = shown.get();
            assertEquals("Quarterly budget huddle", chat.conv.name);
            ((EditText) chat.findViewById(R.id.compose_edit_text)).setText("Bollards get repainted this week");
            chat.findViewById(R.id.send_btn).performClick();
            await(() -> chat.conv.lastMessage != null && ((EngageMMessage) chat.conv.lastMessage).ackStatus == 2);
            MConversation huddle = listed("Quarterly budget huddle");
            assertNotNull("the server has no such group chat", huddle);
            assertEquals(3, huddle.memberTotalCount);

            // its settings, from the chat: muted until alice turns it on again
            MAGroupSettingsScreen settings = openSettings(chat);
            shown.pause().stop(); // the settings in front of the chat
            CompoundButton mute = settings.findViewById(R.id.mute_conv_checkview);
            assertTrue("the settings show no mute", mute.isShown());
            assertNotNull(TestApp.findText(settings.getWindow().getDecorView(), settings.getString(R.string.str_mute_text_settings)));
            mute.performClick();
            ListView durations = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.delete_txt_layout)).getChildAt(2);
            durations.performItemClick(null, 5, 5);
            TestApp.idle(1000);
            assertTrue(mute.isChecked());
            assertTrue("the server did not keep the mute", listed("Quarterly budget huddle").isMute);

            settings.findViewById(R.id.edit_team_layout).performClick();
            Intent edit = shadowOf(settings).getNextStartedActivity();
            assertEquals(MAEditConvDetailsActivity.class.getName(), edit.getComponent().getClassName());
            MAEditConvDetailsActivity editor = Robolectric.buildActivity(MAEditConvDetailsActivity.class, edit).setup().get();
            ((EditText) editor.findViewById(R.id.edit_name_txt)).setText("Budget huddle");
            editor.findViewById(R.id.ok_btn).performClick();
            await(() -> "Budget huddle".equals(chat.conv.name));
            assertEquals("Budget huddle", chat.conv.name);
            assertNotNull("the server did not keep the name", listed("Budget huddle"));
            shown.restart().resume(); // back in the chat: its header shows the new name
            assertEquals("Budget huddle", ((TextView) chat.findViewById(R.id.activity_title)).getText().toString());

            // Back, Back, and the chat again from the bottom bar's Chat: the chat list, whose last message is hers and
            // not the rename's line, has the chat's history asked again, and the chat shows her message
            chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            chats.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            MAComposeScreen again = TestApp.openChat(Robolectric.buildActivity(MAChatListView.class, TestApp.openFromBar(landing, "Chat")).setup().get(), "Budget huddle");
            assertNotNull("the chat shows no message", TestApp.waitForText(again, "Bollards get repainted this week"));
        }
    }

    @Test
    public void aliceManagesHerGroupChat() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            MAComposeScreen chat = TestApp.openChat(TestApp.openChatsFromBar(), "Design review");
            // bob renames it (once her app has subscribed on the push channel: bob sees her online); her open chat's header shows the name
            for (int i = 0; i < 40 && !TestApp.asUser(server, "bob", "bob-pass", "GET", "users/following.json?filter=online", null).toString().contains("Alice Archer"); i++)
                TestApp.idle(250);
            TestApp.asUser(server, "bob", "bob-pass", "POST", "groups/rename.json", "{\"ms_request\":{\"group\":{\"name\":\"Design crit\",\"convId\":\"2302\"}}}");
            TextView title = chat.findViewById(R.id.activity_title);
            await(() -> "Design crit".contentEquals(title.getText()));
            assertEquals("Design crit", title.getText().toString());

            // members may add people until alice turns it off
            MAGroupSettingsScreen settings = openSettings(chat);
            CompoundButton invite = settings.findViewById(R.id.grp_settings_checkbox);
            assertTrue(invite.isChecked());
            invite.setChecked(false);
            TestApp.idle(1000);
            assertFalse("the server did not keep the invite policy", openSettings(chat).<CompoundButton>findViewById(R.id.grp_settings_checkbox).isChecked());

            settings.findViewById(R.id.edit_team_layout).performClick();
            Intent edit = shadowOf(settings).getNextStartedActivity();
            MAEditConvDetailsActivity editor = Robolectric.buildActivity(MAEditConvDetailsActivity.class, edit).setup().get();
            // a photo for it: picked in the app's gallery and cropped (the test gives the gallery's result; the crop screen's Done crops it), then uploaded
            TestApp.pickPicture(editor, editor.findViewById(R.id.rounded_image), "crit.jpg");
            String photoUrl = "https://demo.example.test:" + server.port() + "/photos/2302.jpg";
            await(() -> !chat.conv.hasDefaultPhoto);
            assertEquals(photoUrl, chat.conv.profileImageUrl);
            assertEquals("the server did not keep the photo", photoUrl, listed("Design crit").profileImageUrl);

            // carol joins through the people picker of the chat's add-people button
            chat.headerBar.getActionBtnTextByTag(R.drawable.add_coworker_to_dm).performClick();
            AddCoworkerScreen picker = Robolectric.buildActivity(AddCoworkerScreen.class, shadowOf(chat).getNextStartedActivity()).setup().get();
            ListView people = picker.findViewById(R.id.colleagues_list);
            await(() -> TestApp.findText(people, "Carol Clark") != null);
            int carol = 0;
            while (!"Carol Clark".equals(((EngageUser) people.getItemAtPosition(carol)).name))
                carol++;
            people.performItemClick(people.getChildAt(carol), carol, carol);
            TestApp.findText(picker.getWindow().getDecorView(), picker.getString(R.string.done)).performClick();
            TestApp.idle(1000);
            assertEquals("carol is not in the chat", 3, listed("Design crit").memberTotalCount);

            settings = openSettings(chat);
            settings.findViewById(R.id.delete_conv_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            TestApp.idle(1000);
            assertTrue(settings.isFinishing());
            assertNull("the server still lists the chat", listed("Design crit"));
        }
    }

    @Test
    public void bobLeavesAlicesGroupChat() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            MAGroupSettingsScreen settings = openSettings(TestApp.openChat(TestApp.openChatsFromBar(), "Design review"));
            settings.findViewById(R.id.leave_conv_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            await(settings::isFinishing);
            assertEquals("the chat's screen is not told that bob left", 1015, shadowOf(settings).getResultCode());
            assertNull("the server still lists the chat for bob", listed("Design review"));
        }
    }
}
