/*
 * Drives the app's request pipeline against a local stub server: a login, then an office-card
 * request for an existing user and one for an unknown id, each answer taken in turn from a
 * RequestAnswers listener. Each request is sent only after the previous answer has arrived, and
 * the cache check relies on Cache.responseHandler having handled the first card.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import ms.imfusion.comm.MResponse;

@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {
    private StubServer server;
    private final RequestAnswers listener = new RequestAnswers();

    /**
     * Closes the server after each test, including when an assertion fails.
     */
    @After
    public void stopServer() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void answersReachTheListenerDecodedAndErrorsWithTheirMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.connectToInternet(app);
        // Port 0 lets the stub server take any free port, which the URL then reads back through
        // server.port().
        server = StubServer.start(0);
        Engage.domain = "demo";
        Engage.url = "example.test:" + server.port();
        // Called only after domain and url are set, so that it works from these values.
        Utility.setURLs();
        RequestUtility.sendLoginRequest(listener, app, "bob", "bob-pass");
        MResponse login = listener.next().mResponse;
        assertFalse(login.errorString, login.isError);

        RequestUtility.sendOfficeCardRequestNewV2(listener, "1", false, false, Cache.responseHandler, app);
        MResponse user = listener.next().mResponse;
        assertFalse(user.isError);
        assertEquals("Alice Archer", ((HashMap<String, Object>) user.response.get("data")).get("name"));
        assertEquals("Alice Archer", MAColleaguesCache.getColleague("1").name);

        // An id the stub server has no user for: the error comes back on the same listener, with
        // the server's message as errorString.
        RequestUtility.sendOfficeCardRequestNewV2(listener, "999", false, false, Cache.responseHandler, app);
        MResponse missing = listener.next().mResponse;
        assertTrue(missing.isError);
        assertEquals("No such user", missing.errorString);
    }
}
