package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.MAIntentChooserActivity;
import com.ms.engage.ui.MAWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class WebLinksTest {
    /** A link to another site, opened in the app, loads in MAWebView; the company's pages have the session cookie, the other site gets none. */
    @Test
    public void anOutsideLinkLoadsInTheAppsWebView() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            String outside = "https://partner.example.org/welcome";
            Robolectric.buildActivity(MAIntentChooserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(outside))).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the chooser routes the link after 200 ms
            Intent open = TestApp.nextScreen();
            assertEquals(MAWebView.class.getName(), open.getComponent().getClassName());
            MAWebView page = Robolectric.buildActivity(MAWebView.class, open).setup().get();
            WebView web = page.findViewById(R.id.webview);
            for (int i = 0; i < 300 && shadowOf(web).getLastLoadedUrl() == null; i++)
                TestApp.idle(50);
            assertEquals(outside, shadowOf(web).getLastLoadedUrl());
            assertNotNull("the company's pages have no session cookie", CookieManager.getInstance().getCookie("https://demo.example.test:" + server.port() + "/"));
            assertNull("the other site gets the session", CookieManager.getInstance().getCookie(outside));
        }
    }
}
