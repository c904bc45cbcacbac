/*
 * run is executed on a worker thread. It registers that thread with the state listener, checks
 * connectivity, and then calls either send or fail. send opens the connection and decodes the
 * reply, and read turns the decoded map into the transaction's MResponse; fail fills the same
 * response when nothing came back. Both paths only add or overwrite entries in
 * transaction.mResponse, which the queued transaction carries back to its listener.
 */
package com.ms.engage.runnable;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.ms.engage.R;
import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.communication.ResponseDecoder;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.communication.MHttpsConnection;
import ms.imfusion.listener.ITaskRunnableStateListener;

/**
 * Performs one queued transaction: sends its method, URL, session cookie and body (JSON from
 * JsonEncoder, or for httpType 0 the legacy XML from RequestEncoder) and reads the answer into
 * transaction.mResponse: the ms_response object's entries, "error_code" (the HTTP status), and
 * isError / errorString / code from its "error" object, "CO" or the status. Without network, or
 * when the server can't be reached, the response says so instead. It reports 11 when it starts,
 * then 12 (answered) or 10 (not sent or no answer); ThreadManager hands the transaction to its
 * listener on the main thread either way.
 */
public class TransactionRunnable implements Runnable {
    private static final String TAG = "TransactionRunnable";
    /**
     * Used as the error when there is no network and the device is not in airplane mode.
     */
    private static final String NO_NETWORK = "No data network available";
    /**
     * The error text for every failure that happens after the network check has passed.
     */
    private static final String NOT_REACHABLE = "Server is not reachable";

    private final Transaction transaction;
    /**
     * Soft, so the Context can still be collected; once it is cleared, run skips the network check
     * and sends anyway.
     */
    private final SoftReference<Context> context;
    private final ITaskRunnableStateListener stateListener;

    public TransactionRunnable(Transaction transaction, SoftReference<Context> context, ITaskRunnableStateListener stateListener) {
        this.transaction = transaction;
        this.context = context;
        this.stateListener = stateListener;
    }

    @Override
    public void run() {
        // The thread is registered before the first state report, so the listener has it when 11
        // arrives.
        stateListener.setThread(Thread.currentThread());
        stateListener.handleThreadState(stateListener, 11);
        // Stays 10 on every path except a send that returns normally.
        int state = 10;
        Context ctx = context.get();
        if (ctx != null && !Utility.isNetworkAvailable(ctx)) {
            // In airplane mode the text is the in_airplane_mode string, a space and the app name;
            // otherwise it is NO_NETWORK. The same text becomes both errorString and gotResponse,
            // and no CO is set.
            String error = Utility.isAirplaneMode(ctx) ? ctx.getString(R.string.in_airplane_mode) + " " + ctx.getString(R.string.app_name) : NO_NETWORK;
            fail(error, error, null);
        } else {
            try {
                send();
                // Reached whenever send returns, which it does for any HTTP status, 4xx and 5xx
                // included; read has already flagged those as errors.
                state = 12;
            } catch (UnknownHostException | MalformedURLException e) {
                Log.w(TAG, "request " + transaction.requestType + ": " + e);
                fail(NOT_REACHABLE, "host_exception", "wrong_url");
            } catch (IOException e) {
                Log.w(TAG, "request " + transaction.requestType + ": " + e);
                // Timeouts and dropped connections end here.
                fail(NOT_REACHABLE, "exception", "exp_io");
            } catch (RuntimeException e) {
                Log.e(TAG, "request " + transaction.requestType + " failed", e);
                // For example, a null url or method throws a NullPointerException in send; it is
                // logged and still leaves the transaction with an error response.
                fail(NOT_REACHABLE, "exception", null);
            }
        }
        // Reported after mResponse is filled, so the listener sees the complete response.
        stateListener.handleThreadState(stateListener, state);
    }

    private void send() throws IOException {
        String body = null;
        // GET never has a body; any other method gets one encoded from requestParam.
        if (!"GET".equalsIgnoreCase(transaction.method)) {
            body = transaction.httpType == 0
                    ? RequestEncoder.getInstance().encode(transaction.requestType, transaction.requestParam)
                    : JsonEncoder.getInstance().encode(transaction.requestType, transaction.requestParam, transaction.extraInfo);
        }
        // Only spaces are escaped: "a b.json" becomes "a%20b.json", and other characters go
        // through unchanged.
        String url = transaction.url.replace(" ", "%20");
        // https addresses use MHttpsConnection; any other address goes through URL.openConnection,
        // and one with an unknown scheme throws MalformedURLException, which run maps to
        // wrong_url.
        HttpURLConnection connection = url.startsWith("https:") ? MHttpsConnection.getConnection(url)
                : (HttpURLConnection) new URL(url).openConnection();
        try {
            // The case of the stored method doesn't matter: "post" is sent as POST.
            connection.setRequestMethod(transaction.method.toUpperCase());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // An empty cookie is treated the same as a missing one.
            if (transaction.cookie != null && !transaction.cookie.isEmpty())
                connection.setRequestProperty("Cookie", transaction.cookie);
            connection.setRequestProperty("Accept", "application/json");
            // When the body is null or empty, such as for GET, no Content-Type or output is set.
            if (body != null && !body.isEmpty()) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", transaction.httpType == 0 ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // 4xx and 5xx bodies come from the error stream, which may be null; then answer stays
            // empty and read works from the status alone.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            HashMap<String, Object> answer = new HashMap<>();
            if (in != null) {
                try {
                    if (transaction.httpType == 0)
                        answer = new ResponseDecoder().decode(in, 0);
                    else
                        JsonDecoder.getInstance().readJsonObject(answer, new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                } finally {
                    // Closed even when decoding throws; the exception still reaches run.
                    in.close();
                }
            }
            // Runs only after the whole body has been decoded without an exception.
            read(answer, status);
        } finally {
            // Disconnects on success and on every exception.
            connection.disconnect();
        }
    }

    /**
     * Precedence: an "error" object's code and message come first, a "CO" value fills code and
     * errorString only where they are still null, and a 4xx or 5xx status is used only when
     * neither of these has marked an error.
     */
    private void read(HashMap<String, Object> answer, int status) {
        MResponse response = transaction.mResponse;
        Object envelope = answer.get("ms_response");
        // A top-level ms_response map is unwrapped, so {"ms_response":{"CO":"x"}} gives CO = x;
        // any other shape is copied as it stands.
        response.response.putAll(envelope instanceof HashMap ? (HashMap<String, Object>) envelope : answer);
        // Written after putAll, so it overrides any error_code the server sent: status 404 gives
        // "404".
        response.response.put("error_code", String.valueOf(status));
        Object error = response.response.get("error");
        Object command = response.response.get("CO");
        if (error instanceof HashMap) {
            HashMap<?, ?> map = (HashMap<?, ?>) error;
            response.isError = true;
            // With {"code":7} and no message, both code and errorString become "7"; with neither
            // key, both stay null.
            response.code = map.get("code") != null ? String.valueOf(map.get("code")) : null;
            response.errorString = map.get("message") != null ? String.valueOf(map.get("message")) : response.code;
        } else if (error instanceof String) {
            response.isError = true;
            // A plain string error sets only errorString and leaves code as it was.
            response.errorString = (String) error;
        }
        if (command != null) {
            // Any CO value marks an error, even when the status was 200.
            response.isError = true;
            if (response.code == null)
                response.code = String.valueOf(command);
            if (response.errorString == null)
                response.errorString = String.valueOf(command);
        }
        // Example: status 500 with no error and no CO gives code "500" and errorString "Server
        // error 500".
        if (status >= 400 && !response.isError) {
            response.isError = true;
            response.code = String.valueOf(status);
            response.errorString = "Server error " + status;
        }
    }

    /** No answer: the reason as the response's error, with the keys the screens look for. */
    private void fail(String errorString, String gotResponse, String command) {
        MResponse response = transaction.mResponse;
        // Only these entries are set; code is left as it was.
        response.isError = true;
        response.errorString = errorString;
        response.response.put("gotResponse", gotResponse);
        // The no-network and runtime-error paths pass null, so their responses get no CO from
        // here.
        if (command != null)
            response.response.put("CO", command);
    }
}
