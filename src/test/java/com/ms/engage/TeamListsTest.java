/*
 * Signs alice in against a stub server, opens All Groups, and narrows it with the header's filter
 * action and the Product category. It then waits until the current fragment shows Engineering and
 * no longer shows Everyone, taps Engineering's row, and checks that the started intent opens the
 * team page for project 11.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.ProjectDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeamListsTest {

    /** The category filter narrows All Groups to the category's teams, and a tap on a row opens its team. */
    @Test
    public void theCategoryFilterNarrowsTheListAndARowOpensItsTeam() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            GroupListViewKt list = TestApp.openGroups();
            assertNotNull("All Groups does not list Everyone", TestApp.waitForText(list, "Everyone"));

            list.getHeaderBar().getActionBtnTextByTag(R.drawable.feed_filter).performClick();
            TestApp.pickCategory(list, "Product");
            // The fragment's view is taken once, after the category is picked, and searched again
            // on each pass of the loop below.
            View all = list.getCurrentFragment().requireView();
            TextView engineering = null;
            // The loop runs at most 300 passes of idle(50). It stops only when Engineering is
            // found and Everyone is gone, so it cannot stop while the unfiltered rows are still
            // shown.
            for (int i = 0; i < 300 && (engineering == null || TestApp.findText(all, "Everyone") != null); i++) {
                TestApp.idle(50);
                engineering = TestApp.findText(all, "Engineering");
            }
            assertNotNull("the filtered list does not show Engineering", engineering);
            assertNull("the filtered list keeps another category's team", TestApp.findText(all, "Everyone"));

            ((View) engineering.getParent()).performClick(); // the row itself
            Intent team = shadowOf(list).getNextStartedActivity();
            assertEquals(ProjectDetailsView.class.getName(), team.getComponent().getClassName());
            // The id "11" is the one the other team tests use to open Engineering's members.
            assertEquals("11", team.getStringExtra("projectId"));
        }
    }
}
