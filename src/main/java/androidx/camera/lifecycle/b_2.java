package androidx.camera.lifecycle;

import android.webkit.HttpAuthHandler;

import com.ms.engage.ui.OnSignIn;

/** The app's sign-in listener that answers a web page's HTTP authentication request. */
public final class b_2 implements OnSignIn {
    private final HttpAuthHandler handler;

    public b_2(HttpAuthHandler handler) {
        this.handler = handler;
    }

    @Override
    public void signIn(String username, String password) {
        handler.proceed(username, password);
    }
}
