package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the status list's rows fit in it
public class CustomStatusTest {

    /** A status set from the menu's profile row is kept by the app and by the server. */
    @Test
    public void aStatusSetFromTheMenuIsKeptByTheAppAndTheServer() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();

            // "Status" opens the status list; "New status" its editor; Done saves it
            ActivityController<CustomStatusScreen> started = TestApp.openNewStatus(landing);
            CustomStatusScreen screen = started.get();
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
            TestApp.pickFromProfileMenu(landing, R.string.str_edit_status_txt);
            CustomStatusScreen edit = Robolectric.buildActivity(CustomStatusScreen.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Out for lunch", ((EditText) editor(edit).findViewById(R.id.statusTxt)).getText().toString());
            // back asks whether to discard the edit, and the editor stays until the answer
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("back closed the editor behind its discard question", edit.getSupportFragmentManager().findFragmentByTag("SetCustomStatusFragment"));

            // "Show profile" asks the server for my profile (users/{id}); its answer has the status
            TestApp.pickFromProfileMenu(landing, R.string.str_show_profile);
            Robolectric.buildActivity(SelfProfileView.class, shadowOf(landing).getNextStartedActivity()).setup();
            EngageUser me = null;
            for (int i = 0; i < 300 && (me == null || me.customStatus == null); i++) {
                TestApp.idle(50);
                me = MAColleaguesCache.getColleague(Engage.felixId);
            }
            assertEquals("Out for lunch", me.customStatus);

            // cleared from the menu, the status list offers it again under Recent
            TestApp.pickFromProfileMenu(landing, R.string.clear_status);
            TestApp.pickFromProfileMenu(landing, R.string.str_status_txt);
            CustomStatusScreen list = Robolectric.buildActivity(CustomStatusScreen.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            TextView recent = null;
            for (int i = 0; i < 300 && recent == null; i++) {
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
