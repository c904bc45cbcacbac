/*
 * Downloads an attachment on a background thread. It opens a GET connection to the manager's URL
 * and follows 301/302 redirects by hand, refusing any that go from https to another scheme. Each
 * outcome is stored as keys in one map: an open body stream and its length on 200 or 400, a
 * response code for other statuses, or an error message when an exception is thrown. That map goes
 * to the manager's listener from the finally block. The manager is shared state: each redirect
 * overwrites its url, and its cancelled flag is checked on success and on error.
 */
package com.ms.engage.communication;

import android.util.Log;

import com.ms.engage.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import ms.imfusion.communication.MHttpsConnection;

import org.apache.http.client.ClientProtocolException;

class AttachmentDownloadThread extends Thread
{
    /**
     * Supplies the url, cancelled flag and listener that run reads; run also writes each redirect
     * target back into its url.
     */
    final CommunicationManager manager;

    AttachmentDownloadThread (CommunicationManager manager, Runnable runnable)
    {
        super(runnable);
        this.manager = manager;
    }

    @Override
    public void run()
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        try
        {
            HttpURLConnection con = null;
            // Fixed before the loop so the cookie is only sent to the host and scheme of the first
            // URL, not to hosts reached through redirects.
            URL origin = new URL(manager.url);
            while(true)
            {
                if(manager.url.startsWith("https://"))
                {
                    con = MHttpsConnection.getConnection(manager.url);
                }
                else
                {
                    con = (HttpURLConnection)new URL(manager.url).openConnection();
                }
                con.setRequestMethod("GET");
                con.setDoInput(true);
                con.setConnectTimeout(40000);
                con.setReadTimeout(40000);
                // Automatic redirects are off so the loop can inspect each Location itself and
                // decide again whether to send the cookie.
                con.setInstanceFollowRedirects(false);
                if(Utility.getCookie()!= null && isSameOrigin(origin, new URL(manager.url)))
                    con.setRequestProperty("Cookie", Utility.getCookie());
                int responseCode = con.getResponseCode();

                if(responseCode==200)
                {
                    // A download cancelled while it connected is closed here, not handed on.
                    if(manager.cancelled)
                    {
                        con.disconnect();
                        responseMap.put("gotResponse", "cancelled");
                        break;
                    }
                    InputStream inputStream = con.getInputStream();
                    responseMap.put("inputstream", inputStream);
                    // getContentLength gives -1 when the server sends no length; the stream is
                    // passed on open, for the listener to read.
                    responseMap.put("streamLength", Long.valueOf(con.getContentLength()));
                    break;
                }
                else if(responseCode == 400)
                {
                    InputStream inputStream = con.getErrorStream();
                    // Stored as a String here, while the other branches store an Integer, so
                    // readers of response_code must accept both.
                    responseMap.put("response_code", responseCode+"");
                    responseMap.put("inputstream", inputStream);
                    responseMap.put("streamLength", Long.valueOf(con.getContentLength()));
                    break;
                }
                else if(responseCode == 301 || responseCode == 302)
                {
                    // follow the redirect manually, but never from https to a weaker scheme
                    String location = con.getHeaderField("Location");
                    if(location != null && manager.url.startsWith("https://")
                            && !location.regionMatches(true, 0, "https://", 0, 8))
                    {
                        responseMap.put("response_code", responseCode);
                        break;
                    }
                    // The new target replaces the manager's url and the loop builds a fresh
                    // connection for it.
                    manager.url = location;
                }
                else
                {
                    responseMap.put("response_code", responseCode);
                    break;
                }
            }
        }
        catch(SSLException sslexception)
        {
            // SSLException and ClientProtocolException are both IOException subclasses, so they
            // must be caught before the IOException handler to get their own messages.
            Log.e(CommunicationManager.logTag,"sendRequestForAttachmentDownload:SSLE");
            // "gotResponse" is set to "cancelled" when an error happens while the manager is
            // cancelled.
            if(manager.cancelled)
                responseMap.put("gotResponse", "cancelled");

            responseMap.put("errorMessage", "sslException");
        }
        catch(ClientProtocolException cpe)
        {
            Log.e(CommunicationManager.logTag,"sendRequestForAttachmentDownload:CPE");
            if(manager.cancelled)
                responseMap.put("gotResponse", "cancelled");

            cpe.printStackTrace();
            responseMap.put("errorMessage", "No data network available");
        }
        catch(IOException ioexception)
        {
            Log.e(CommunicationManager.logTag,"sendRequestForAttachmentDownload:IOE");
            if(manager.cancelled)
                responseMap.put("gotResponse", "cancelled");

            ioexception.printStackTrace();
            responseMap.put("errorMessage", "No data network available");
        }
        catch(Exception e)
        {
            Log.e(CommunicationManager.logTag,"sendRequestForAttachmentDownload:E");
            if(manager.cancelled)
                responseMap.put("gotResponse", "cancelled");

            e.printStackTrace();
            responseMap.put("errorMessage", "Network connection error");
        }
        finally
        {
            // Runs on every path, exceptions included, so a set listener gets exactly one map per
            // run.
            if(manager.listener !=null)
            {
                manager.listener.gotResponse(responseMap);
            }
        }
        Log.d(CommunicationManager.logTag,"sendRequestForAttachmentDownload() - end");
    }

    private static boolean isSameOrigin(URL origin, URL target)
    {
        if(origin.getHost() == null || !origin.getHost().equalsIgnoreCase(target.getHost()))
            return false;
        return !"https".equalsIgnoreCase(origin.getProtocol()) || "https".equalsIgnoreCase(target.getProtocol());
    }
}
