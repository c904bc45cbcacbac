/*
 * execute runs run on a new thread. run sends the encoded params once and judges success by the
 * HTTP status alone, without reading the response body. It then posts one call to the handler:
 * OnSuccessfulCopy with the prepared messages, or OnFailure.
 */
package com.ms.engage.runnable;

import android.os.Handler;
import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.callback.FileCopyListener;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.utils.Utility;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.communication.MHttpsConnection;
import ms.imfusion.model.MModel;

/**
 * Forwards chat attachments: posts the copy list (request 436) to the server's copy address on a
 * background thread, then tells the listener on the handler's thread whether the server took it,
 * handing back the messages prepared for each conversation.
 */
public class CopyFileRunnable implements Runnable {
    private final FileCopyListener listener;
    private final String url;
    private final int requestType;
    private final String[] params;
    /**
     * Handed back unchanged to OnSuccessfulCopy; run never reads or changes it.
     */
    private final Hashtable<String, ArrayList<EngageMMessage>> messagesByConversation;
    /**
     * The listener is only ever called through this handler, never from the worker thread.
     */
    private final Handler handler;

    public CopyFileRunnable(FileCopyListener listener, String url, int requestType, String[] params, Vector<MModel> selectedItems,
                            ArrayList<String> messageIds, String sourceConvId,
                            Hashtable<String, ArrayList<EngageMMessage>> messagesByConversation, Handler handler) {
        this.listener = listener;
        this.url = url;
        this.requestType = requestType;
        this.params = params;
        this.messagesByConversation = messagesByConversation;
        this.handler = handler;
    }

    public void execute() {
        // Each call starts another thread, so calling execute twice sends the copy request twice.
        new Thread(this, "CopyFileRunnable").start();
    }

    @Override
    public void run() {
        boolean copied = false;
        HttpURLConnection connection = null;
        try {
            connection = MHttpsConnection.getConnection(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Thirty seconds each to connect and to read; a timeout throws and ends in the catch
            // as a failed copy.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            String cookie = Utility.getCookie();
            // Without a session cookie the request goes out with no Cookie header.
            if (cookie != null)
                connection.setRequestProperty("Cookie", cookie);
            try (OutputStream out = connection.getOutputStream()) {
                // The body is the JSON of requestType and params, with no extra info, written as
                // UTF-8; try-with-resources closes the stream before the status is read.
                out.write(new JsonEncoder().encode(requestType, params, null).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any 2xx counts as copied, e.g. 200 or 204; 302, 401 or 500 count as a failure.
            copied = code >= 200 && code < 300;
        } catch (Exception e) {
            // Any exception, such as a bad address or a dropped connection, leaves copied false,
            // so the listener gets OnFailure.
            Log.e("CopyFileRunnable", "copy failed", e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        // The lambda needs an effectively final copy of copied.
        final boolean success = copied;
        handler.post(() -> {
            // The success call always gets a new, empty StringBuffer.
            if (success)
                listener.OnSuccessfulCopy(messagesByConversation, new StringBuffer());
            else
                listener.OnFailure();
        });
    }
}
