/*
 * Runs one HTTP request off the main thread for a single-sign-on flow and reports to an
 * IGotOKTAResponse callback. doInBackground takes url, request type, optional body and optional
 * expected code. It returns the body text, "error", a redirect status code or null. It also
 * records the URL and expected code, which onPostExecute reads on the main thread. onPostExecute
 * sorts the reply into error text, a session token or a JSON status. A token is saved and triggers
 * a second handler that calls the session cookie API, and the reply to that call comes back
 * through the same method.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.callback.IGotOKTAResponse;
import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.ui.SingleSignOnWebView;
import com.ms.engage.widget.MAToast;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class OkHttpHandler extends AsyncTask
{
    IGotOKTAResponse callback;
    public Context context;
    String requestUrl = "";
    String oktaUrl = "";
    int expectedCode =-1;
    public final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public OkHttpHandler(Context applicationContext,IGotOKTAResponse callback)
    {
        this.context = applicationContext;
        this.callback = callback;
        // This base URL is read once at construction and used to build the follow-up session
        // cookie request.
        oktaUrl = PulsePreferencesUtility.INSTANCE.get(applicationContext).getString("OKTA_URL", "");
    }

    @Override
    protected String doInBackground(Object... params)
    {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .cookieJar(new WebViewCookieHandler());
        OkHttpClient client = httpClientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = requestBuilder.url("" + params[0]);

        // The query may carry the session token, so it is left out of the log
        Log.d("OkHttpHandler", "doInBackground() :Final request URL is " + String.valueOf(params[0]).split("\\?")[0]);
        requestUrl = "" + params[0];
        requestBuilder = requestBuilder.addHeader("Accept", "application/json");
        requestBuilder = requestBuilder.addHeader("Content-Type", "application/json");

        client.cookieJar();
        // params[1] must be non-null. A GET needs only two parameters, but any other type reads
        // params[2]. If it is not a POST, or the body is null, no method is set and OkHttp's
        // builder default of GET applies.
        if (params[1].equals(Constants.REQUEST_TYPE_GET))
        {
            requestBuilder = requestBuilder.get();
        } else if (params[2] != null) {
            if (params[1].equals(Constants.REQUEST_TYPE_POST)) {
                requestBuilder = requestBuilder.post(RequestBody.create(JSON, params[2].toString()));
                if(params.length == 4)
                    expectedCode = (int)params[3];
            }
        }

        Request request = requestBuilder.build();
        Response response;
        try
        {
            response = client.newCall(request).execute();

            // OkHttp follows redirects, so priorResponse is the redirect hop. For the session
            // cookie call, its status, for example "302", is returned in place of the final body.
            if(requestUrl.contains(Constants.OKTA_GET_SESSION_COOKIE_API) && response.priorResponse() != null && response.priorResponse().isRedirect())
            {
                response.close();
                return response.priorResponse().code() +"";
            } else if (!response.isSuccessful())
            {
                // Any status outside 2xx is reduced to the text "error".
                response.close();
                return "error";
            }
            else
            {
                ResponseBody b = response.body();
                if (b != null)
                    return b.string();
                else
                    return null;
            }
        } catch (Exception e) {
            // A failed call falls through to null, which onPostExecute answers only by hiding the
            // dialog.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object str) {
        super.onPostExecute(str);
        if(str != null)
        {
            callback.hideProgressDialog(1);
            String responseText = str.toString();
            // The response may carry the session token, so only its length is logged
            Log.d("OkHttpHandler", "onPostExecute() :Final Response length is " + responseText.length());
            String url = requestUrl;

            // The text matches if "error" appears anywhere in it, including inside field names
            // such as "errorCode", so such replies never reach the status parsing below.
            if(responseText.contains("errorCode") || responseText.contains("error"))
            {
                try
                {
                    if (callback instanceof SingleSignOnWebView ) {
                        MAToast.makeText(context, "Sign in failed!", 1);
                    }
                    callback.hideProgressDialog(2);
                    if (url.contains(Constants.OKTA_AUTH_API)) {
                        if (expectedCode ==0)
                            callback.gotOKTAResponse("Error", responseText);
                    }
                } catch (Exception exc)
                {
                    callback.hideProgressDialog(2);
                }
            } else if (responseText.contains("sessionToken"))
            {
                callback.presentProgressDialog(1);
                try {
                    JSONObject respObj = new JSONObject(responseText);
                    // A new task is needed because an AsyncTask instance can run only once. The
                    // token is saved to preferences before the follow-up GET is started.
                    OkHttpHandler okHttpHandler = new OkHttpHandler(context,callback);
                    PulsePreferencesUtility.INSTANCE.get(context).edit().putString("SessionToken", respObj.get("sessionToken") + "").commit();
                    okHttpHandler.execute(oktaUrl + Constants.OKTA_GET_SESSION_COOKIE_API + respObj.get("sessionToken") + "&redirectUrl=REDIRECT_URI", Constants.REQUEST_TYPE_GET);
                }catch (Exception x)
                {
                    callback.hideProgressDialog(2);
                }
            } else
            {
                // The reply is parsed into a map and published in Cache.mfaFactor before the
                // callback sees it.
                HashMap map = new HashMap<>();
                ByteArrayInputStream bais = new ByteArrayInputStream(responseText.getBytes());
                JsonDecoder.getInstance().readJsonObject(map, new JsonReader(new InputStreamReader(bais)));
                Cache.mfaFactor = map;
                callback.hideProgressDialog(2);
                // MFA_REQUIRED passes true, the two enrollment states pass false and
                // PASSWORD_EXPIRED shows a toast; any other status gets no further action.
                if(map.get("status") != null)
                {
                    if(map.get("status").equals("MFA_REQUIRED"))
                        callback.mfaParsing(true,responseText);
                    else if(map.get("status").equals("MFA_ENROLL") || map.get("status").equals("MFA_ENROLL_ACTIVATE"))
                        callback.mfaParsing(false,responseText);
                    else if(map.get("status").equals("PASSWORD_EXPIRED"))
                        MAToast.makeText(context,"Password Expired Please Update!! ",1);
                }
                else
                {
                    Log.e("@@", "parseResponse: " + map.toString());
                    // Without a status, only a reply to the session cookie API is forwarded, with
                    // an empty type.
                    if(url.contains(Constants.OKTA_GET_SESSION_COOKIE_API))
                        callback.gotOKTAResponse("", responseText);
                }
            }
        } else
            callback.hideProgressDialog(2);
    }
}
