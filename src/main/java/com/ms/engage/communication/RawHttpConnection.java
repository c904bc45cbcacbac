/*
 * fetchData opens a connection for the URL, adds the stored cookie only when the host matches the
 * app's server, and hands back the open stream on HTTP 200; every other outcome gives an empty
 * table.
 */
package com.ms.engage.communication;

import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.utils.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import ms.imfusion.communication.MHttpsConnection;

/** Fetches a resource (an image); the session cookie goes only to the app's own server. */
public class RawHttpConnection {

    /** "INPUTSTREAM" holds the answer's stream on success (HTTP 200); the table is empty otherwise. */
    public Hashtable<String, Object> fetchData(String url) {
        Hashtable<String, Object> result = new Hashtable<>();
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            // https URLs take their connection from MHttpsConnection.getConnection; any other
            // scheme uses the plain URL connection, cast to HttpURLConnection.
            connection = url.startsWith("https:") ? MHttpsConnection.getConnection(url)
                    : (HttpURLConnection) target.openConnection();
            // 30000 ms caps both connecting and each read, so a stalled server ends in an
            // IOException instead of a hang.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            String cookie = Utility.getCookie();
            // The authority must equal domain + "." + url, ignoring case: with domain "acme" and
            // url "example.com" only "acme.example.com" gets the cookie, and a null or empty
            // cookie is never sent.
            if (cookie != null && !cookie.isEmpty() && target.getAuthority().equalsIgnoreCase(Engage.domain + "." + Engage.url))
                connection.setRequestProperty("Cookie", cookie);
            // On success the connection stays open because the stream is still to be read; the
            // caller owns it and must close it.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                result.put("INPUTSTREAM", connection.getInputStream());
            else
                connection.disconnect();
        } catch (IOException e) {
            Log.w("RawHttpConnection", "fetchData: " + e);
            // The connection is null when new URL or opening failed, and MalformedURLException is
            // an IOException, so a bad URL ends up here too.
            if (connection != null)
                connection.disconnect();
        }
        // The caller tells success by checking for the INPUTSTREAM key.
        return result;
    }
}
