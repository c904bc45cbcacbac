/*
 * Tests making and then editing a group. An admin call first lets users create groups, and the
 * signed-in user then fills the group form. Its first step creates the group, and the second saves
 * the chosen modules. The test checks the result through the API, on the group's page and in the
 * group list. It then reaches the same form from the group's settings to rename the group and add
 * a module, waits for the form to close, and checks the server again.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AddEditTeamScreen;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.ui.ProjectDetailsView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AddEditTeamTest {

    /** Switches a module on in the form's module list, once the list shows it. */
    private static void switchModule(AddEditTeamScreen form, String module) throws InterruptedException {
        // Polls up to 300 times, 50 ms apart, until the module list exists and shows the module's
        // text.
        View list = form.findViewById(R.id.teamModuleList);
        for (int i = 0; i < 300 && (list == null || TestApp.findText(list, module) == null); i++) {
            TestApp.idle(50);
            list = form.findViewById(R.id.teamModuleList);
            if (list != null) {
                // The list is measured unbounded and laid out in a 400×2000 box each round, so its
                // rows are bound and their text can be found.
                list.measure(0, 0);
                list.layout(0, 0, 400, 2000);
            }
        }
        ((View) TestApp.findText(list, module).getParent()).findViewById(R.id.switchBtn).performClick();
    }

    private static Intent groupsList() {
        // A new intent is built for each launch, so the two group-list screens do not share
        // extras.
        return new Intent(RuntimeEnvironment.getApplication(), GroupListViewKt.class).putExtra("all", true).putExtra("FROM_LINK", true);
    }

    /** A new group with a module chosen is kept, listed and opened; editing it renames it and adds a module. */
    @Test
    public void aNewGroupIsKeptListedAndEdited() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // a domain whose users may create groups
            TestApp.asUser(server, "alice", "alice-pass", "PUT", "admin/configuration.json", "{\"ms_request\":{\"configuration\":{\"can_create_group\":true}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            GroupListViewKt list = Robolectric.buildActivity(GroupListViewKt.class, groupsList()).setup().get();
            TestApp.waitForText(list, "Engineering");
            // The add button in the header is found by its drawable tag.
            list.getHeaderBar().getActionBtnTextByTag(R.drawable.action_add).performClick();
            // The form is the screen the list started after the tap.
            AddEditTeamScreen form = Robolectric.buildActivity(AddEditTeamScreen.class, shadowOf(list).getNextStartedActivity()).setup().get();
            ((EditText) form.findViewById(R.id.team_name)).setText("Design Guild");
            form.findViewById(R.id.next_btn).performClick(); // configure modules: the group is made
            switchModule(form, "Files");
            form.findViewById(R.id.next_btn).performClick(); // save
            // Saving opens the new group's page; its projectId extra is used for the server calls
            // that follow.
            Intent opened = TestApp.nextScreen();
            assertEquals(ProjectDetailsView.class.getName(), opened.getComponent().getClassName());
            String id = opened.getStringExtra("projectId");
            JSONObject team = TestApp.asUser(server, "alice", "alice-pass", "GET", "teams/" + id + ".json", null).getJSONObject("team");
            assertEquals("Design Guild", team.getString("name"));
            // The exact text pins both the order and the set: feeds is present without being
            // switched on, and files follows it.
            assertEquals("[\"feeds\",\"files\"]", team.getJSONArray("modules").toString());

            ProjectDetailsView page = Robolectric.buildActivity(ProjectDetailsView.class, opened).setup().get();
            // The tour is dismissed so the page's own content can be found.
            TestApp.dismissTour(page);
            assertNotNull("the new group's page does not open on its wall", TestApp.waitForText(page, "Feeds"));
            assertEquals("Design Guild", ((TextView) page.findViewById(R.id.project_name)).getText().toString());
            GroupListViewKt again = Robolectric.buildActivity(GroupListViewKt.class, groupsList()).setup().get();
            assertNotNull("All Groups does not list the new group", TestApp.waitForText(again, "Design Guild"));

            // its settings' edit: a new name, and the tasks module
            MAGroupSettingsScreen settings = Robolectric.buildActivity(MAGroupSettingsScreen.class,
                    new Intent(page, MAGroupSettingsScreen.class).putExtra("projectId", id)).setup().get();
            // Waits up to 300 × 50 ms for the edit row to be shown before it is tapped.
            for (int i = 0; i < 300 && !settings.findViewById(R.id.edit_team_layout).isShown(); i++)
                TestApp.idle(50);
            settings.findViewById(R.id.edit_team_layout).performClick();
            AddEditTeamScreen edit = Robolectric.buildActivity(AddEditTeamScreen.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            EditText name = edit.findViewById(R.id.team_name);
            // The edit form opens filled with the saved name.
            assertEquals("Design Guild", name.getText().toString());
            name.setText("Design Circle");
            edit.findViewById(R.id.next_btn).performClick();
            switchModule(edit, "Tasks");
            edit.findViewById(R.id.next_btn).performClick();
            // Waits for the form to finish, so the save has reached the server before it is read.
            for (int i = 0; i < 300 && !edit.isFinishing(); i++)
                TestApp.idle(50);
            team = TestApp.asUser(server, "alice", "alice-pass", "GET", "teams/" + id + ".json", null).getJSONObject("team");
            assertEquals("Design Circle", team.getString("name"));
            // Only that tasks is present is checked, not the order or the full list.
            assertTrue(team.getJSONArray("modules").toString().contains("tasks"));
        }
    }
}
