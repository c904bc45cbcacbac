/*
 * Serves as OkHttp's cookie jar backed by the process-wide WebView CookieManager, so HTTP requests
 * and web views read and write the same cookies, keyed by the full request URL.
 */
package com.ms.engage.utils;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class WebViewCookieHandler implements CookieJar {

    private CookieManager cookieManager;

    public WebViewCookieHandler() {
        cookieManager = CookieManager.getInstance();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookiesString = cookieManager.getCookie(urlString);

        if (cookiesString != null && !cookiesString.isEmpty()) {
            // getCookie returns name=value pairs joined by semicolons; each pair is parsed against
            // the request URL, and pairs that fail to parse are dropped, e.g. "a=1; b=2" yields
            // two cookies.
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                Cookie cookie = Cookie.parse(url, header);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }

            return cookies;
        }

        // A URL with no stored cookies yields an empty list.
        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();

       for(Cookie cookie : cookies) {
            // Cookie.toString gives Set-Cookie style text including its attributes, which
            // CookieManager stores for this URL.
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }
}
