/*
 * Sends HTTP requests to the server on background threads and hands each result to an
 * IHttpListener as a HashMap. sendRequest posts a body built by RequestEncoder, or a raw JSON
 * string for request type 276. It follows 301/302 redirects that isPermittedRedirect accepts, then
 * decodes the reply with ResponseDecoder. sendRequestForRedirection makes one GET and reports
 * where it was sent; sendRequestForAttDownload hands off to AttachmentDownloadThread, which
 * cancelAttachmentDownload can interrupt. The url, listener, connection, requestType and params
 * fields are shared between the caller and the worker thread, so each instance should carry one
 * request at a time.
 */
package com.ms.engage.communication;

import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.utils.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import ms.imfusion.communication.MHttpsConnection;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class CommunicationManager extends Thread
{
    /**
     * Target of the next request; the redirect loop overwrites it with each accepted Location, so
     * after a redirect it holds the final URL rather than the one passed in.
     */
    String 							url;
    public HttpGet 					httpget 				=	null;
    /** type of request */
    private int 					requestType;

    /** parameters */
    private String[] 				params;
    /**
     * Static, so the constructor's reassignment changes the tag for every instance.
     */
    static String 					logTag 					= "CM";

    /**
     * Values stored under the gotResponse key of the result map, letting listeners tell an unknown
     * host apart from other failures and from success.
     */
    public static String 			UNKNOWNHOSTEXCEPTION 	= "host_exception";
    public static String 			EXCEPTION 				= "exception";
    public static String 			SUCCESS 				= "success";
    /**
     * Set by the worker thread in sendRequest on each pass of the redirect loop and disconnected
     * in its finally block.
     */
    private HttpURLConnection 		connection;
    IHttpListener 					listener;
    /**
     * Kept so cancelAttachmentDownload can interrupt the thread started by
     * sendRequestForAttDownload.
     */
    Thread 							downloadThread			= null;
    /**
     * volatile so a cancel made on the caller's thread is visible to other threads without
     * locking.
     */
    volatile boolean 				cancelled;

    public CommunicationManager()
    {
        super();

        // When the push service is running, the tag is read through its application context with
        // CM as fallback; otherwise the default stays.
        if (PushService.getPushService() != null)
        {
            logTag = Utility.getTag(PushService.getPushService().getApplicationContext(), "CommunicationManager", "CM");
        }
    }

    public void cancelAttachmentDownload()
    {
        Log.v("CommunicationManager", "cancelDownload--START");

        cancelled = true;

        if (httpget != null)
        {
            httpget.abort();
        }

        if (downloadThread != null)
            downloadThread.interrupt();

        Log.v("CommunicationManager", "cancelDownload--END");
    }

    /**
     * Stores requestType and params for the worker thread, escapes spaces, and passes an empty
     * string as the extra object, so the result's extraInfo is empty. Any exception here, such as
     * a null url, is printed and swallowed, and the listener is then never called.
     */
    public void sendRequest(String url, IHttpListener listener, int requestType, String[] params)
    {
        try
        {
            this.params = params;
            this.requestType = requestType;
            // Only spaces are escaped; other characters pass through unchanged, e.g. a b becomes
            // a%20b.
            url = url.replaceAll(" ", "%20");
            sendRequest(url, listener, "");
        }
        catch(Exception i){i.printStackTrace();}
    }

    /***
     *
     * @param obj - Generic Data Holder
     */
    public void sendRequest(String url, IHttpListener listener, int requestType, String[] params, Object obj)
    {
        try
        {
            this.params = params;
            this.requestType = requestType;
            url = url.replaceAll(" ", "%20");
            sendRequest(url, listener,obj);
        }
        catch(Exception i){i.printStackTrace();}
    }
    /**
     * Does not set requestType or params, so a direct call reuses whatever the other overloads
     * stored last (0 and null on a fresh instance). obj is echoed back as extraInfo and, for type
     * 276, is the JSON body itself.
     */
    public void sendRequest(String url, IHttpListener listener,final Object obj)
    {
        this.url = url;
        this.listener = listener;
        // Installs a new process-wide cookie store on every call, dropping cookies from earlier
        // requests; the session is sent explicitly in the Cookie header instead.
        CookieHandler.setDefault(new CookieManager());

        // The overriding run replaces Thread's delegation to its Runnable, so this instance's own
        // run is never called through it.
        Thread thread = new Thread(this) {

            public void run()
            {
                HashMap<String, Object> 		output 	= null;
                try
                {

                    // Follows 301/302 redirects by re-posting to the Location header
                    while (true)
                    {
                        URL aURL = new URL(CommunicationManager.this.url);

                        if (aURL.getProtocol().equalsIgnoreCase("https"))
                        {
                            connection = MHttpsConnection.getConnection(CommunicationManager.this.url);
                        }
                        else
                        {
                            connection = (HttpURLConnection) aURL.openConnection();
                        }

                        connection.setRequestMethod("POST");

                        // Type 276 is sent without the session cookie; other types attach it only
                        // when the session id is non-blank.
                        if (Engage.sessionId != null && Engage.sessionId.trim().length() > 0 && requestType != 276)
                            connection.setRequestProperty("Cookie", "_felix_session_id=" + Engage.sessionId);

                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(30000);

                        String str 		= null;
                        byte[] data 	= null ;

                        // Other types get a body encoded from params; 276 posts obj verbatim as
                        // JSON, so obj must be a String there or the cast fails into the Throwable
                        // handler.
                        if(requestType != 276)
                        {
                            str 		= RequestEncoder.getInstance().encode(requestType, params);
                            data 		= str.getBytes();
                        }
                        else
                        {
                            str 		= (String) obj;
                            data 		= str.getBytes();
                            connection.setRequestProperty("Content-Type", "application/json");
                        }
                        // The body must be written and closed before getResponseCode, which sends
                        // the request and waits for the reply.
                        OutputStream os = connection.getOutputStream();
                        os.write(data);
                        os.flush();
                        os.close();

                        int responseCode = connection.getResponseCode();
                        Log.i(logTag, "sendRequest() :: responseCode()----" + responseCode);
                        // A redirect starts a new pass: a fresh connection to the new URL, with
                        // the body encoded and posted again.
                        if (responseCode == 301 || responseCode == 302)
                        {
                            String location = connection.getHeaderField("Location");
                            if (location == null)
                                throw new IOException("Redirect without location");
                            // Resolving against the current URL lets a relative Location such as
                            // /next keep the current scheme and host.
                            URL target = new URL(aURL, location);
                            // A rejected redirect surfaces as an IOException, so the listener sees
                            // the no-data-network message.
                            if (!isPermittedRedirect(aURL, target))
                                throw new IOException("Redirect not followed: " + target);
                            CommunicationManager.this.url = target.toString();
                            connection.disconnect();
                            continue;
                        }

                        // For error codes of 400 and above getInputStream throws an IOException,
                        // reported the same way as a missing network.
                        InputStream inputStream = connection.getInputStream();

                        ByteArrayOutputStream buf = new ByteArrayOutputStream();

                        int i = -1;
                        // Raw bytes are collected first and decoded once, so multi-byte UTF-8
                        // characters are never split.
                        while ((i = inputStream.read()) != -1)
                        {
                            buf.write(i);
                        }
                        inputStream.close();

                        String	responseData = buf.toString("UTF-8");

                        Log.d(logTag, "sendRequest() ::  run() :: Response data value - " + responseData);

                        // For type 276 the body is only logged; the listener gets no parsed data,
                        // just the status keys.
                        if (requestType != 276)
                        {
                            InputStream input = new ByteArrayInputStream(responseData.getBytes("UTF-8"));
                            ResponseDecoder decoder = new ResponseDecoder();
                            output = decoder.decode(input,0);
                        }
                        else
                        {
                            output = new HashMap<String, Object>();
                        }
                        output.put("gotResponse", SUCCESS);

                        // Leaves the redirect loop once a non-redirect reply has been handled.
                        break;
                    }

                }
                catch (SocketTimeoutException ste)
                {
                    Log.e(logTag, "sendRequest:STE");
                    ste.printStackTrace();
                    output = new HashMap<String, Object>();

                    output.put("errorMessage", "Server is not reachable");
                    output.put("gotResponse", EXCEPTION);
                }
                catch (UnknownHostException e)
                {
                    // UnknownHostException and SocketTimeoutException are subclasses of
                    // IOException, so their handlers must come before it to be reachable.
                    Log.e(logTag, "UHE");
                    e.printStackTrace();
                    output = new HashMap<String, Object>();

                    String errorMsg = "Entered domain URL is incorrect. Please try again. If you are unsure what to enter here please read our login help section.";

                    output.put("errorMessage", errorMsg);
                    output.put("gotResponse", UNKNOWNHOSTEXCEPTION);

                }
                catch (IOException e)
                {
                    Log.e(logTag, "sendRequest:IOE");
                    e.printStackTrace();
                    output = new HashMap<String, Object>();

                    output.put("errorMessage", "No data network available");
                    output.put("gotResponse", EXCEPTION);

                }
                catch (Throwable e)
                {
                    Log.e(logTag, "sendRequest:TH");
                    e.printStackTrace();
                    output = new HashMap<String, Object>();

                    output.put("errorMessage", "Network connection error");
                    output.put("gotResponse", EXCEPTION);

                }
                finally
                {
                    // Runs on success and failure alike, adding requestType and extraInfo before
                    // the callback so listeners can match a result to its request.
                    if (connection != null)
                        connection.disconnect();
                    output.put("requestType", requestType);
                    output.put("extraInfo", obj);
                    // The callback runs on this worker thread, not on the caller's.
                    if (CommunicationManager.this.listener != null)
                        CommunicationManager.this.listener.gotResponse(output);
                }
            }

        };
        thread.start();
    }

    /**
     * Makes one GET with the session id appended as a query parameter and reports either the page
     * body or the redirect target; it never follows the redirect itself.
     */
    public void sendRequestForRedirection(final String extra_info, final String obj, final String url, IHttpListener listener)
    {

        // Uses & when the URL already has a query string, e.g. a URL ending in ?x=1 gets
        // &_felix_session_id appended; otherwise ? starts the query.
        String temp = (url.contains("?")) ? "&" : "?";
        this.url = url + temp + "_felix_session_id=" + Engage.sessionId;

        // Logs the url parameter, which shadows the field, so the appended session id is not
        // written to the log.
        Log.d("CommManager: onCreate", "sendRequestForRedirection path is short url -- " + url);

        this.listener = listener;

        CookieHandler.setDefault(new CookieManager());

        Thread thread = new Thread()
        {

            public void run()
            {
                HttpURLConnection 		connection		= null;
                HashMap<String, Object> output 			= new HashMap<String, Object>();

                try
                {
                    if (CommunicationManager.this.url.startsWith("https://"))
                        connection = MHttpsConnection.getConnection(CommunicationManager.this.url, false);
                    else
                    {
                        URL aURL = new URL(CommunicationManager.this.url);
                        connection = (HttpURLConnection) aURL.openConnection();
                        // setFollowRedirects is static and turns off automatic redirects for every
                        // HttpURLConnection created later in the process, not only this one.
                        HttpURLConnection.setFollowRedirects(false);
                    }

                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setConnectTimeout(40000);
                    connection.setReadTimeout(40000);
                    // Needed so 301 and 302 reach the code below instead of being followed.
                    connection.setInstanceFollowRedirects(false);

                    if (Utility.getCookie() != null)
                    {
                        connection.setRequestProperty("Cookie", Utility.getCookie());
                    }
                    int responseCode = connection.getResponseCode();

                    // Key 200 carries the effective URL and response_code the body. Codes other
                    // than 200, 301 and 302 add nothing, so the listener gets an empty map.
                    if (responseCode == 200)
                    {
                        InputStream inputStream = connection.getInputStream();

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        StringBuffer 	stringBuffer 	= new StringBuffer(1024);
                        String 			data 			= null;

                        // readLine drops line breaks, so the lines are joined with no separators.
                        while ((data = bufferedReader.readLine()) != null)
                        {
                            stringBuffer.append(data);
                        }

                        Log.d("CommManager:gotresponse", "Response from server -- " + stringBuffer.toString());

                        output.put("response_code", stringBuffer.toString());
                        output.put("200", CommunicationManager.this.url);
                        output.put("extraInfo", obj);
                        output.put("extra_info", extra_info);

                        inputStream.close();
                        bufferedReader.close();
                    }
                    else
                    {
                        if (responseCode == 301 || responseCode == 302)
                        {
                            // Stores the raw Location value, which may be relative and is not
                            // resolved against the request URL.
                            CommunicationManager.this.url = connection.getHeaderField("Location");
                            output.put("response_code", "");
                            output.put("200", CommunicationManager.this.url);
                            output.put("extraInfo", obj);
                            output.put("extra_info", extra_info);

                            Log.e("CommManager:gotresponse", "Redirected url is -- " + CommunicationManager.this.url);
                        }
                    }
                }
                catch (SSLException e)
                {
                    // SSLException, a subclass of IOException, is caught first and yields the
                    // marker sslException instead of a readable message.
                    Log.e(logTag, "sendRequestForRedirection:SSLE");
                    output.put("errorMessage", "sslException");
                }
                catch (ClientProtocolException e)
                {
                    Log.e(logTag, "sendRequestForRedirection:CPE");
                    e.printStackTrace();
                    output.put("errorMessage", "No data network available");
                }
                catch (IOException e)
                {
                    Log.e(logTag, "sendRequestForRedirection:IOE");
                    e.printStackTrace();
                    output.put("errorMessage", "No data network available");
                }
                catch (Exception e)
                {
                    Log.e(logTag, "sendRequestForRedirection:E");
                    e.printStackTrace();
                    output.put("errorMessage", "Network connection error");
                }
                finally
                {
                    if (connection != null)
                        connection.disconnect();
                    if (CommunicationManager.this.listener != null)
                        CommunicationManager.this.listener.gotResponse(output);
                }
                Log.d(logTag, "sendRequestForRedirection() - end");
            }

        };
        thread.start();
    }

    /**
     * Accepts only http or https targets on the same host, compared case-insensitively, and never
     * a step from https down to http. E.g. https to https on the same host passes, https to http
     * fails, http to https passes. Ports and paths are not compared.
     */
    private static boolean isPermittedRedirect(URL from, URL to)
    {
        String toProtocol = to.getProtocol();
        if (!toProtocol.equalsIgnoreCase("https") && !toProtocol.equalsIgnoreCase("http"))
            return false;
        if (from.getProtocol().equalsIgnoreCase("https") && !toProtocol.equalsIgnoreCase("https"))
            return false;
        return from.getHost().equalsIgnoreCase(to.getHost());
    }

    /**
     * Unlike the other requests, the download runs in AttachmentDownloadThread, which is given
     * this object twice; the thread is kept so it can be cancelled.
     */
    public void sendRequestForAttDownload(String url, IHttpListener listener)
    {
        url = url.replaceAll(" ", "%20");
        Log.d(logTag, "sendRequestForAttachmentDownload() - begin");
        this.url = url;
        this.listener = listener;
        CookieHandler.setDefault(new CookieManager());

        downloadThread = new AttachmentDownloadThread(this,this);
        downloadThread.start();
    }

}
