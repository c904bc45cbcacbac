package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.docs.DocsActionClickListener;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.search.MASearchView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the suggestions fit in it
public class SearchTest {

    /** Typing in the search screen that the header opens suggests the server's matches. */
    @Test
    public void typingSuggestsThePeopleAndPostsThatMatch() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // the header menu's "Search in full network" item (HeaderIconUtility.addUniversalMenuItems)
            new DocsActionClickListener(feeds, 2).onClick(feeds.findViewById(R.id.headerBarFeed));
            Intent open = shadowOf(feeds).getNextStartedActivity();
            assertEquals(MASearchView.class.getName(), open.getComponent().getClassName());
            MASearchView search = Robolectric.buildActivity(MASearchView.class, open).setup().get();

            EditText query = search.findViewById(R.id.editQuery);
            query.setText("bob");
            View bob = TestApp.waitForText(search, "Bob Baker");
            assertNotNull("typing 'bob' does not suggest Bob Baker", bob);
            // a tap on the suggestion opens his profile through its link
            while (!bob.hasOnClickListeners())
                bob = (View) bob.getParent();
            bob.performClick();
            Intent profile = shadowOf(search).getNextStartedActivity();
            assertEquals("the suggestion does not open the profile", ColleagueProfileView.class.getName(), profile == null ? null : profile.getComponent().getClassName());
            assertEquals("2", profile.getStringExtra("felixId"));
            query.setText("Thursday");
            assertNotNull("typing 'Thursday' does not suggest the team post", TestApp.waitForText(search, "Engineering sync moves to Thursday."));
            // text cleared (as the field's clear button does) within the 300 ms wait stays cleared: the recent searches show
            query.setText("");
            query.setText("eng");
            query.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals("the text typed before the clear opens its suggestions", "SearchRecentListFragment",
                    search.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
        }
    }
}
