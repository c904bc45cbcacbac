package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.CategoryChooserView;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.ProjectDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeamListsTest {

    /** The category filter narrows All Groups to the category's teams, and a tap on a row opens its team. */
    @Test
    public void theCategoryFilterNarrowsTheListAndARowOpensItsTeam() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            Intent groups = new Intent(RuntimeEnvironment.getApplication(), GroupListViewKt.class)
                    .putExtra("all", true).putExtra("FROM_LINK", true);
            GroupListViewKt list = Robolectric.buildActivity(GroupListViewKt.class, groups).setup().get();
            assertNotNull("All Groups does not list Everyone", TestApp.waitForText(list, "Everyone"));

            list.getHeaderBar().getActionBtnTextByTag(R.drawable.feed_filter).performClick();
            IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
            assertEquals(CategoryChooserView.class.getName(), pick.intent.getComponent().getClassName());
            CategoryChooserView chooser = Robolectric.buildActivity(CategoryChooserView.class, pick.intent).setup().get();
            View row = TestApp.waitForText(chooser, "Product");
            assertNotNull("the categories do not show Product", row);
            while (!(row.getParent() instanceof ListView))
                row = (View) row.getParent();
            row.performClick();
            chooser.findViewById(R.id.action_btn).performClick();
            shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
            View all = list.getCurrentFragment().requireView();
            TextView engineering = null;
            for (int i = 0; i < 100 && (engineering == null || TestApp.findText(all, "Everyone") != null); i++) {
                TestApp.idle(50);
                engineering = TestApp.findText(all, "Engineering");
            }
            assertNotNull("the filtered list does not show Engineering", engineering);
            assertNull("the filtered list keeps another category's team", TestApp.findText(all, "Everyone"));

            ((View) engineering.getParent()).performClick(); // the row itself
            Intent team = shadowOf(list).getNextStartedActivity();
            assertEquals(ProjectDetailsView.class.getName(), team.getComponent().getClassName());
            assertEquals("11", team.getStringExtra("projectId"));
        }
    }
}
