package com.ms.engage;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the folder's rows fit in it
public class DocsTest {

    /** Files from the menu: the All tab lists the server's top folder, opening it lists the file in it, the file's ⋮ its actions. */
    @Test
    public void theAllTabListsTheFoldersAndAFolderItsFiles() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            DocsListView docs = Robolectric.buildActivity(DocsListView.class, TestApp.openFromBar(landing, "Files")).setup().get();
            ViewPager pager = docs.findViewById(R.id.view_pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1); // the All tab, last without isYard4App
            TextView folder = TestApp.waitForText(docs, "Shared documents");
            assertNotNull("the All tab does not list the folder Shared documents", folder);

            View row = (View) folder.getParent();
            while (row.getId() != R.id.feeds_list_item_id)
                row = (View) row.getParent();
            row.performClick();
            TextView file = TestApp.waitForText(docs, "welcome.txt");
            assertNotNull("the folder does not list welcome.txt", file);

            // the file's ⋮ opens its sheet: the file in its folder, and its actions
            row = (View) file.getParent();
            while (row.getId() != R.id.feeds_list_item_id)
                row = (View) row.getParent();
            row.findViewById(R.id.more_action).performClick();
            TestApp.idle(300);
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull("the sheet does not name the file's folder", TestApp.findText(sheet, "Shared documents"));
            assertNotNull("the sheet offers no Details", TestApp.findText(sheet, "Details"));
        }
    }
}
