package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AccessHistoryScreen;
import com.ms.engage.ui.docs.DocsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the folder's rows fit in it
public class DocDetailsTest {

    /** The owner's file's access history (from its ⋮) shows that bob viewed it. */
    @Test
    public void theAccessHistoryShowsWhoViewedTheFile() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.asUser(server, "bob", "bob-pass", "GET", "files/22.json", null);
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            ActivityController<DocsListView> screen = TestApp.openDocs();
            DocsListView docs = screen.get();
            DocsManageTest.row(DocsManageTest.shown(docs, "Shared documents")).performClick();
            DocsManageTest.sheet(docs, "welcome.txt", docs.getString(R.string.get_access_model));
            Intent history = TestApp.nextScreen();
            assertEquals(AccessHistoryScreen.class.getName(), history.getComponent().getClassName());
            screen.pause().stop();
            AccessHistoryScreen accesses = Robolectric.buildActivity(AccessHistoryScreen.class, history).setup().get();
            assertNotNull("the access history does not show bob's view", TestApp.waitForText(accesses, "by Bob"));
        }
    }
}
