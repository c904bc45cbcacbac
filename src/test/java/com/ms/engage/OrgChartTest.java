/*
 * One Robolectric case walks the org chart from alice's people directory. The chart opens at her,
 * a tap on a reportee moves down, a tap on a sibling moves across, and a tap on the manager area
 * moves back up. Two lists are read the whole way: userList shows the reportees of the person in
 * focus and siblingsList shows that person with their peers. Each move is confirmed by waiting for
 * a name that only the new focus brings.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.orgchart.OrgChartActivity;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OrgChartTest {

    /** The people screen's org chart: its top, down to a reportee, a sibling's reportees, and up to the manager. */
    @Test
    public void theOrgChartGoesDownToReporteesAcrossToSiblingsAndUpToManagers() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            ColleaguesListView people = TestApp.openPeople();
            // The org chart action is found by its tag, the id of the drawable it shows.
            people.getWindow().getDecorView().findViewWithTag(R.drawable.placeholde_map).performClick();
            Intent opened = shadowOf(people).getNextStartedActivity();
            assertEquals(OrgChartActivity.class.getName(), opened.getComponent().getClassName());
            OrgChartActivity chart = Robolectric.buildActivity(OrgChartActivity.class, opened).setup().get();
            // The lookups below are limited to one of these two lists, so a name showing in the
            // other list does not satisfy them.
            View reportees = chart.findViewById(R.id.userList), siblings = chart.findViewById(R.id.siblingsList);

            // the top: Alice, and who reports to her
            assertNotNull("the top of the chart is not shown", TestApp.waitForText(siblings, "Alice Archer"));
            // Carol reports to Alice, so she must appear among the reportees at the top.
            assertNotNull(TestApp.waitForText(reportees, "Carol Clark"));
            ((View) TestApp.waitForText(reportees, "Bob Baker").getParent()).performClick();

            // down to Bob: his manager, his sibling Carol, his reportee Dave
            assertNotNull("a reportee's reportees are not shown", TestApp.waitForText(reportees, "Dave Dunn"));
            // Once Dave shows, the move to Bob is complete, so a direct lookup is enough to see
            // Alice in the manager panel.
            assertNotNull(TestApp.findText(chart.findViewById(R.id.managerProfile), "Alice Archer"));
            ((View) TestApp.waitForText(siblings, "Carol Clark").getParent()).performClick();
            // Erin reports to Carol, so she appears only after Carol becomes the focus.
            assertNotNull("a sibling's reportees are not shown", TestApp.waitForText(reportees, "Erin Evans"));

            // up to Alice again
            chart.findViewById(R.id.nameLayout).performClick();
            // Back at Alice, Bob is one of her reportees again.
            assertNotNull("the manager's reportees are not shown", TestApp.waitForText(reportees, "Bob Baker"));
            // Erin was Carol's reportee and must be gone from the list once Alice is in focus.
            assertNull(TestApp.findText(reportees, "Erin Evans"));
        }
    }
}
