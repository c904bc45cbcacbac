package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {
    private StubServer server;
    private final LinkedBlockingQueue<MTransaction> answers = new LinkedBlockingQueue<>();
    private final ICacheModifiedListener listener = new ICacheModifiedListener() {
        @Override
        public MResponse cacheModified(MTransaction transaction) {
            answers.add(transaction);
            return transaction.mResponse;
        }
    };

    /** The pipeline hands answers on through the main thread: idles it until one arrives. */
    private MTransaction next() throws InterruptedException {
        MTransaction answer = null;
        for (int i = 0; i < 200 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            answer = answers.poll(50, TimeUnit.MILLISECONDS);
        }
        return answer;
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void answersReachTheListenerDecodedAndErrorsWithTheirMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.connectToInternet(app);
        server = StubServer.start(0);
        Engage.domain = "demo";
        Engage.url = "example.test:" + server.port();
        Utility.setURLs();
        RequestUtility.sendLoginRequest(listener, app, "bob", "bob-pass");
        MResponse login = next().mResponse;
        assertFalse(login.errorString, login.isError);

        RequestUtility.sendOfficeCardRequestNewV2(listener, "1", false, false, Cache.responseHandler, app);
        MResponse user = next().mResponse;
        assertFalse(user.isError);
        assertEquals("Alice Archer", ((HashMap<String, Object>) user.response.get("data")).get("name"));
        assertEquals("Alice Archer", MAColleaguesCache.getColleague("1").name);

        RequestUtility.sendOfficeCardRequestNewV2(listener, "999", false, false, Cache.responseHandler, app);
        MResponse missing = next().mResponse;
        assertTrue(missing.isError);
        assertEquals("No such user", missing.errorString);
    }
}
