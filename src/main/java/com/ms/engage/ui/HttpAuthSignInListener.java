package com.ms.engage.ui;

import android.webkit.HttpAuthHandler;

/** The app's sign-in listener that answers a web page's HTTP authentication request. */
public final class HttpAuthSignInListener implements OnSignIn {
    private final HttpAuthHandler handler;

    public HttpAuthSignInListener(HttpAuthHandler handler) {
        this.handler = handler;
    }

    @Override
    public void signIn(String username, String password) {
        handler.proceed(username, password);
    }
}
