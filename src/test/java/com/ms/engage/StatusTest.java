/*
 * Sets a custom status holding a quote and a backslash, checks that the server keeps it exactly as
 * typed, and then deletes it from the status list's recent entries. The list is opened from the
 * landing screen's profile menu; the test reopens it after the delete to check that the status is
 * gone both on the server and on screen.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.status.CustomStatusScreen;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StatusTest {
    /**
     * The quote and the backslash check that the text survives the request's JSON unchanged.
     */
    private static final String TEXT = "Back at 5 \"sharp\" \\ maybe";

    /** The status list's start from the menu's profile row. */
    private static android.content.Intent statusListIntent(BaseFeedListActivity landing) {
        // Picking the status item starts the status screen; the intent it started is returned.
        TestApp.pickFromProfileMenu(landing, R.string.str_status_txt);
        return shadowOf(landing).getNextStartedActivity();
    }

    private static CustomStatusScreen statusList(BaseFeedListActivity landing) throws InterruptedException {
        CustomStatusScreen screen = Robolectric.buildActivity(CustomStatusScreen.class, statusListIntent(landing)).setup().get();
        // A fixed wait lets the list load from the server.
        TestApp.idle(600);
        return screen;
    }

    /** A status with a quote and a backslash is kept as typed; deleted from the recent list, the server forgets it. */
    @Test
    public void aRecentStatusIsDeleted() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();

            // The controller is kept so the screen can be torn down after Done.
            ActivityController<CustomStatusScreen> started = TestApp.openNewStatus(landing);
            CustomStatusScreen screen = started.get();
            View editor = screen.getSupportFragmentManager().findFragmentByTag("SetCustomStatusFragment").requireView();
            ((EditText) editor.findViewById(R.id.statusTxt)).setText(TEXT);
            // Done is read from the header bar by its string resource.
            screen.getHeaderBar().getActionBtnTextByTag(R.string.done).performClick();
            TestApp.idle(500);
            // Pause, stop and destroy close the new-status screen before the list is opened.
            started.pause().stop().destroy();
            JSONArray recent = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/custom_status.json", null).getJSONArray("recent");
            // The first recent entry holds the text exactly as typed.
            assertEquals(TEXT, recent.getJSONObject(0).getString("status_message"));

            CustomStatusScreen list = statusList(landing);
            TextView row = TestApp.findText(list.getWindow().getDecorView(), TEXT);
            assertNotNull("the recent status is not listed", row);
            View item = row;
            // Climbs from the status text to the row that holds the delete button.
            while (item.findViewById(R.id.deleteBtn) == null)
                item = (View) item.getParent();
            item.findViewById(R.id.deleteBtn).performClick();
            TestApp.idle(600);
            // The server's recent list is empty after the delete.
            assertEquals(0, TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/custom_status.json", null).getJSONArray("recent").length());
            // A newly opened list must no longer show the status.
            assertNull(TestApp.findText(statusList(landing).getWindow().getDecorView(), TEXT));
        }
    }
}
