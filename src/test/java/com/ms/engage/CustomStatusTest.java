package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.SelfProfileView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.status.CustomStatusScreen;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the status list's rows fit in it
public class CustomStatusTest {

    /** The option of the menu's profile-row popup with the text's id. */
    private static void pickOption(BaseFeedListActivity landing, int option) {
        landing.showProfileMenu();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.more_option_list);
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Integer.valueOf(option).equals(list.getChildAt(i).getTag()))
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        }
    }

    /** A status set from the menu's profile row is kept by the app and by the server. */
    @Test
    public void aStatusSetFromTheMenuIsKeptByTheAppAndTheServer() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();

            // "Status" opens the status list; "New status" its editor; Done saves it
            pickOption(landing, R.string.str_status_txt);
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(CustomStatusScreen.class.getName(), open.getComponent().getClassName());
            ActivityController<CustomStatusScreen> started = Robolectric.buildActivity(CustomStatusScreen.class, open).setup();
            CustomStatusScreen screen = started.get();
            TestApp.idle(300);
            screen.findViewById(R.id.newStatus).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) editor(screen).findViewById(R.id.statusTxt)).setText("Out for lunch");
            screen.getHeaderBar().getActionBtnTextByTag(R.string.done).performClick();
            TestApp.idle(500);
            assertTrue(screen.isFinishing());
            started.pause().stop().destroy();

            // the menu's profile row shows it
            ((View) TestApp.findText(landing.findViewById(R.id.bottomListView), landing.getString(R.string.str_more)).getParent()).performClick();
            for (int frame = 0; frame < 100 && landing.mMenuDrawer.getDrawerState() != MenuDrawer.STATE_OPEN; frame++) {
                landing.mMenuDrawer.computeScroll(); // the drawer slides in, a frame at a time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            View profileRow = ((ListView) landing.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view)).getChildAt(0);
            assertNotNull("the menu's profile row does not show the status", TestApp.findText(profileRow, "Out for lunch"));

            // the menu now offers to edit it, and the editor shows it
            pickOption(landing, R.string.str_edit_status_txt);
            CustomStatusScreen edit = Robolectric.buildActivity(CustomStatusScreen.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Out for lunch", ((EditText) editor(edit).findViewById(R.id.statusTxt)).getText().toString());

            // "Show profile" asks the server for my profile (users/{id}); its answer has the status
            pickOption(landing, R.string.str_show_profile);
            Robolectric.buildActivity(SelfProfileView.class, shadowOf(landing).getNextStartedActivity()).setup();
            EngageUser me = null;
            for (int i = 0; i < 100 && (me == null || me.customStatus == null); i++) {
                TestApp.idle(50);
                me = MAColleaguesCache.getColleague(Engage.felixId);
            }
            assertEquals("Out for lunch", me.customStatus);

            // cleared from the menu, the status list offers it again under Recent
            pickOption(landing, R.string.clear_status);
            pickOption(landing, R.string.str_status_txt);
            CustomStatusScreen list = Robolectric.buildActivity(CustomStatusScreen.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            TextView recent = null;
            for (int i = 0; i < 100 && recent == null; i++) {
                TestApp.idle(50);
                recent = TestApp.findText(list.getWindow().getDecorView(), "Out for lunch");
            }
            assertNotNull("the status list does not offer the recent status", recent);
        }
    }

    private static View editor(CustomStatusScreen screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("SetCustomStatusFragment").requireView();
    }
}
