/*
 * Checks that a module with a url, added to the server's configuration, shows up in the menu and
 * opens in BaseWebView. Alice's configuration is read from the stub server, the module is
 * appended, and the result is put back before she signs in. The test then checks three things: the
 * loaded url, a session cookie the server accepts, and that an app link starting inside the page
 * is handed to MAIntentChooserActivity.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.MAIntentChooserActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // a tall screen: the menu shows its last module
public class MenuWebAppTest {

    /** A custom app in the menu (the configuration's module with a url) opens its page in BaseWebView with the session; an app link in the page goes to the link chooser. */
    @Test
    public void aMenusCustomAppLoadsItsPage() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // The form's url uses the stub server's own port, so both the web view's load and the
            // request made with its cookie reach this server.
            String form = "https://demo.example.test:" + server.port() + "/mobile/forms/51011";
            // The whole modules array is sent back with the new entry appended, not the entry
            // alone.
            JSONArray modules = TestApp.asUser(server, "alice", "alice-pass", "GET", "configuration.json", null).getJSONArray("modules")
                    .put(new JSONObject().put("id", "51021").put("name", "Expenses").put("label", "Expenses").put("url", form));
            TestApp.asUser(server, "alice", "alice-pass", "PUT", "admin/configuration.json",
                    new JSONObject().put("ms_request", new JSONObject().put("configuration", new JSONObject().put("modules", modules))).toString());
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            Intent open = TestApp.openFromMenu(feeds, "Expenses");
            assertEquals(BaseWebView.class.getName(), open.getComponent().getClassName());
            BaseWebView app = Robolectric.buildActivity(BaseWebView.class, open).setup().get();
            WebView web = app.findViewById(R.id.webview);
            assertEquals(form, WebPagesTest.loaded(web));
            // The cookie is read for the form's url and sent with a direct request below, so the
            // page is fetched as the web view's session would see it.
            String cookie = CookieManager.getInstance().getCookie(form);
            assertNotNull("the custom app's page has no session cookie", cookie);
            String page = TestApp.text(TestApp.request(server, "GET", "mobile/forms/51011", cookie, null));
            assertTrue(page, page.contains("Expense claim") && page.contains("Amount"));

            // Robolectric's WebView runs no page, so the client's onPageStarted is called by hand
            // with an app link, as navigation inside the page would.
            shadowOf(web).getWebViewClient().onPageStarted(web, "mangoapps://post?id=22001", null);
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(MAIntentChooserActivity.class.getName(), chooser.getComponent().getClassName());
        }
    }
}
