/*
 * Walks the single sign-on path: the sign-in screen's SSO button opens the SSO screen, which lists
 * the domain's providers, and picking one loads its sign-in page in a WebView. Since the WebView
 * does not run the page here, the test makes the page's requests itself, stores the returned
 * session cookie in the CookieManager and reports the redirect to the WebView's client, which must
 * end the SSO screen with RESULT_OK. It then replays the sign-in screen's return to the front in
 * lifecycle order and delivers that result, after which bob lands on the feed list.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.SSOAppsWebView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;

@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest {

    /** "Sso login" lists the domain's providers; the chosen one's sign-in page takes bob's password, and its session cookie signs him in. */
    @Test
    public void bobSignsInThroughTheDomainsProvider() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            LoginView login = TestApp.openSignIn();
            ((EditText) login.findViewById(R.id.domain_edit)).setText("demo.example.test:" + server.port());
            login.findViewById(R.id.sso_login_btn).performClick();
            Intent next = TestApp.nextScreen();
            assertEquals(SSOAppsWebView.class.getName(), next.getComponent().getClassName());
            // Pauses the sign-in screen as it would be while the SSO screen covers it; it is
            // restarted below.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
            SSOAppsWebView sso = Robolectric.buildActivity(SSOAppsWebView.class, next).setup().get();
            View screen = sso.getWindow().getDecorView();
            // Waits up to about 15 s for the provider list, then picks a different entry of the
            // same list.
            for (int i = 0; i < 300 && TestApp.findText(screen, "Demo Okta") == null; i++)
                TestApp.idle(50);
            TextView provider = TestApp.findText(screen, "Demo single sign-on");
            assertNotNull("the domain's providers are not listed", provider);
            ((View) provider.getParent()).performClick();

            // the WebView's part: the provider's page, the form posted, the redirect with the session cookie
            WebView web = sso.findViewById(R.id.sso_webview);
            String page = shadowOf(web).getLastLoadedUrl();
            assertTrue(page, page.startsWith("https://demo.example.test:" + server.port() + "/sso/login?provider=SAML"));
            // Cuts the page's address down to the path after the host: from
            // ".../sso/login?provider=SAML..." it keeps "sso/login?provider=SAML...". The page
            // must hold a form.
            assertTrue(TestApp.text(TestApp.request(server, "GET", page.substring(page.indexOf("/sso/") + 1), null, null)).contains("<form"));
            // A wrong password returns the page with the error text instead of a redirect.
            String refused = TestApp.text(TestApp.request(server, "POST", "sso/login", null, "username=bob&password=guess"));
            assertTrue(refused, refused.contains("The user name or password is not correct."));
            // The right password answers 302 with a Location and a Set-Cookie.
            HttpURLConnection signedIn = TestApp.request(server, "POST", "sso/login", null, "username=bob&password=bob-pass");
            assertEquals(302, signedIn.getResponseCode());
            String home = signedIn.getHeaderField("Location");
            // Stores the session cookie for the redirect's address, so the app can find it there.
            CookieManager.getInstance().setCookie(home, signedIn.getHeaderField("Set-Cookie"));
            // Reporting the redirect's page start is what ends the SSO screen.
            shadowOf(web).getWebViewClient().onPageStarted(web, home, null);
            assertTrue("the sign-in page's session does not end the SSO screen", sso.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());

            // the sign-in screen comes back to the front and gets the SSO screen's result
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            // Restart, start, the result, then resume: the sign-in screen gets the result before
            // it resumes.
            instrumentation.callActivityOnRestart(login);
            instrumentation.callActivityOnStart(login);
            shadowOf(login).receiveResult(next, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
            instrumentation.callActivityOnResume(login);
            Intent landing = TestApp.nextScreen();
            assertNotNull("the SSO session does not sign in", landing);
            assertEquals(BaseFeedListActivity.class.getName(), landing.getComponent().getClassName());
            assertEquals("Bob Baker", Engage.myName);
        }
    }
}
