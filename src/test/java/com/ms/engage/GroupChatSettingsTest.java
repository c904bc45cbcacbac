package com.ms.engage;

import static com.ms.engage.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.MAEditConvDetailsActivity;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.utils.RequestUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/** Job 36: alice's group chat's settings: the invite policy, a photo, a new name, a new member, then deleting it; bob leaving it; each kept by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GroupChatSettingsTest {
    /** The group chat as the server lists it now, or null. */
    @SuppressWarnings("unchecked")
    private MConversation listed() throws InterruptedException {
        RequestAnswers answers = new RequestAnswers();
        RequestUtility.getPinnedActiveConvRequest(answers, RuntimeEnvironment.getApplication(), com.ms.engage.Cache.Cache.responseHandler, false);
        MTransaction answer = answers.next();
        for (MConversation c : (ArrayList<MConversation>) ((java.util.HashMap<String, Object>) answer.mResponse.response.get("data")).get("CONVERSATION_LIST"))
            if (c.id.equals("2302"))
                return c;
        return null;
    }

    private static MAGroupSettingsScreen openSettings() throws InterruptedException {
        // as the group chat's side menu opens its settings
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MAGroupSettingsScreen.class).putExtra("projectId", "2302");
        MAGroupSettingsScreen settings = Robolectric.buildActivity(MAGroupSettingsScreen.class, intent).setup().get();
        TestApp.idle(1000);
        return settings;
    }

    @Test
    public void aliceManagesHerGroupChat() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            TestApp.openChats();
            MConversation chat = MAConversationCache.getInstance().getConversationFromMaster("2302");

            // members may add people until alice turns it off
            MAGroupSettingsScreen settings = openSettings();
            CompoundButton invite = settings.findViewById(R.id.grp_settings_checkbox);
            assertTrue(invite.isChecked());
            invite.setChecked(false);
            TestApp.idle(1000);
            assertFalse("the server did not keep the invite policy", openSettings().<CompoundButton>findViewById(R.id.grp_settings_checkbox).isChecked());

            settings.findViewById(R.id.edit_team_layout).performClick();
            Intent edit = shadowOf(settings).getNextStartedActivity();
            assertEquals(MAEditConvDetailsActivity.class.getName(), edit.getComponent().getClassName());
            MAEditConvDetailsActivity editor = Robolectric.buildActivity(MAEditConvDetailsActivity.class, edit).setup().get();
            // a photo for it: picked in the app's gallery and cropped (the test gives the two screens' results), then uploaded
            TestApp.pickPicture(editor, editor.findViewById(R.id.rounded_image), "crit.jpg");
            String photoUrl = "https://demo.example.test:" + server.port() + "/photos/2302.jpg";
            await(() -> !chat.hasDefaultPhoto);
            assertEquals(photoUrl, chat.profileImageUrl);
            assertEquals("the server did not keep the photo", photoUrl, listed().profileImageUrl);

            ((EditText) editor.findViewById(R.id.edit_name_txt)).setText("Design crit");
            editor.findViewById(R.id.ok_btn).performClick();
            await(() -> "Design crit".equals(chat.name));
            assertEquals("Design crit", chat.name);
            assertEquals("Design crit", listed().name);

            // carol joins through the people picker of the chat's add button
            Intent add = new Intent(RuntimeEnvironment.getApplication(), AddCoworkerScreen.class).putExtra("conv_id", "2302");
            AddCoworkerScreen picker = Robolectric.buildActivity(AddCoworkerScreen.class, add).setup().get();
            ListView people = picker.findViewById(R.id.colleagues_list);
            await(() -> TestApp.findText(people, "Carol Clark") != null);
            int carol = 0;
            while (!"Carol Clark".equals(((EngageUser) people.getItemAtPosition(carol)).name))
                carol++;
            people.performItemClick(people.getChildAt(carol), carol, carol);
            TestApp.findText(picker.getWindow().getDecorView(), picker.getString(R.string.done)).performClick();
            TestApp.idle(1000);
            assertEquals("carol is not in the chat", 3, listed().memberTotalCount);

            settings = openSettings();
            settings.findViewById(R.id.delete_conv_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            TestApp.idle(1000);
            assertTrue(settings.isFinishing());
            assertNull("the server still lists the chat", listed());
        }
    }

    @Test
    public void bobLeavesAlicesGroupChat() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            TestApp.nextScreen();
            TestApp.openChats();
            MAGroupSettingsScreen settings = openSettings();
            settings.findViewById(R.id.leave_conv_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            await(settings::isFinishing);
            assertEquals("the chat's screen is not told that bob left", 1015, shadowOf(settings).getResultCode());
            assertNull("the server still lists the chat for bob", listed());
        }
    }
}
