/*
 * Uploads files one after another, each as a single multipart/form-data POST to its own URL, on an
 * AsyncTask that the constructor starts. doInBackground walks the parallel URL, path and name
 * arrays and calls uploadFile for each. It turns the server's reply into an MFile or an error
 * message and records a result code and a file per index. Progress is published per 1 KB chunk and
 * shown in a bar inside rootView. onPostExecute then sets each gallery item's attachment status
 * and hands the item and its uploaded file to the listener. The declared content length must equal
 * the bytes written, so the body writes and computeHeaderLength must stay in step.
 */
package com.ms.engage.communication;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.NumberProgressBar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import ms.imfusion.communication.MHttpsConnection;

public class UploadMulitpleFileInBackground extends AsyncTask<String, Integer, ArrayList<Integer>>
{
    private Context context;
    /**
     * Must hold CustomGalleryItem objects, one per URL in the same order, since onPostExecute
     * casts items[i].
     */
    private Object[] items;

    private String[] filePaths;
    private String[] fileNames;

    View rootView;
    private int progressValue = 0;
    /**
     * Written on the background thread before each file and read on the UI thread in
     * onProgressUpdate.
     */
    private String progressText = "";
    private NumberProgressBar progressBar = null;
    private TextView progressUnitView = null;

    private URL uploadUrl;
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    private String boundary;


    /**
     * Volatile because it is set from the caller's thread and read both in doInBackground and on
     * the UI thread; each use reads it again, so it only takes effect for events after it is set.
     */
    private volatile IFileUploadListener listener;

    /**
     * Replaced by a new table at the start of each uploadFile call, so doInBackground reads the
     * reply of the file just sent.
     */
    Hashtable<String, String> responseData;
    /**
     * Grows in step with resultCodes, one entry per URL, holding null whenever that upload failed.
     */
    ArrayList<MFile> uploadedFiles;
    ArrayList<Integer> resultCodes;
    int fileCount;

    public UploadMulitpleFileInBackground (String[] urls, String[] filePaths, String boundary, String[] fileName, String messageId, Context context, Object[] items, View rootView, Activity activity)
    {
        this.filePaths = filePaths;
        this.boundary = boundary;
        this.context = context;
        this.items = items;
        this.fileNames = fileName;
        this.rootView = rootView;

        // With no items the label starts as a percentage, otherwise as a localized importing text;
        // the loop replaces it once the first upload starts.
        this.progressText = (items == null ? "0 %" : context.getString(R.string.importing) );

        SoftReference<Activity> cActivity = new SoftReference<Activity>(activity);

        // The task starts here, so the constructor must run on the main thread, as
        // AsyncTask.execute requires.
        execute(urls);
    }

    @Override
    protected ArrayList<Integer> doInBackground(String... params)
    {
        Log.d("UploadMulitpleFileInBackground", "run() : START");

        // filePaths and fileNames are read at the same index i, so each needs at least as many
        // entries as there are URLs.
        fileCount = params.length;
        resultCodes = new ArrayList<>();
        uploadedFiles = new ArrayList<>();

        for(int i=0; i<params.length; i++)
        {
            MFile attachmentFile = null;
            // resultCodes.size()+1 equals i+1 here, so the third of five files reads "Uploading
            // 3/5", a blank line, then its name.
            progressText = "Uploading "+(resultCodes.size()+1)+"/"+fileCount+"\n\n"+fileNames[i];

            Object[] obj = uploadFile(params[i], filePaths[i],  fileNames[i]);
            // obj[1] is the same table as the responseData field, which is why the field is read
            // below.
            int response = (int) obj[0];

            // 2 means the file was uploaded
            if(response == 2)
            {
                String extraInfo = responseData.get("extra_info");

                String retResponse = "";
                boolean isError = false;
                if (extraInfo != null && extraInfo.trim().length() > 0) {

                    // Only a reply whose status, as read by FileUtility.getStatus, is "200" yields
                    // an MFile; any other status becomes a failure whose message is the reply's
                    // info value.
                    if (FileUtility.getStatus(extraInfo).equals("200")) {

                        String fileTypeName = "";
                        // The type is everything after the last dot, so "report.final.pdf" gives
                        // "pdf"; a name with no dot gives an empty type.
                        int index = fileNames[i].lastIndexOf(".");
                        if(index > -1) {
                            fileTypeName = fileNames[i].substring(index+1);
                        }

                        attachmentFile = FileUtility.formFileUploadedByMe(extraInfo, "N", "1", "", "", "", fileTypeName);
                    }
                    else
                    {
                        String error = FileUtility.getJSONValue(extraInfo,"info");

                        // A missing or blank info value falls back to the generic localized
                        // message.
                        if(error == null || error.trim().length() == 0)
                        {
                            error = this.context.getString(R.string.unable_to_upload_file);
                        }

                        retResponse = error;
                        isError = true;
                    }
                }
                else
                {
                    // An HTTP 200 with an empty body still counts as a failed upload.
                    retResponse = this.context.getString(R.string.unable_to_upload_file);
                    isError = true;
                }

                // The message, the MFile (null on failure) and the error flag are packed at keys
                // 0, 1 and 2 and read back just below.
                SparseArray<Object> uploadFile = new SparseArray<>();
                uploadFile.put(0, retResponse);
                uploadFile.put(1, attachmentFile);
                uploadFile.put(2, isError);

                if((boolean) uploadFile.get(2))
                {
                    // Downgrades the code to 3 so onPostExecute marks the item failed even though
                    // the HTTP upload itself succeeded.
                    response = 3;
                    IFileUploadListener currentListener = listener;
                    if(currentListener != null)
                        currentListener.OnUploadFailure((String) uploadFile.get(0));
                }

                attachmentFile = (MFile) uploadFile.get(1);
            }
            else
            {
                // Codes 1, 3 and 4 all reach this branch, so a cancelled file is also reported to
                // the listener as an upload error.
                IFileUploadListener currentListener = listener;
                if(currentListener != null)
                    currentListener.OnUploadFailure(context.getString(R.string.error_uploading)+" "+fileNames[i]+".");
            }
            resultCodes.add(response);
            // Added even when null, so the index stays aligned with resultCodes and items in
            // onPostExecute.
            uploadedFiles.add(attachmentFile);
        }

        return resultCodes;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Installs a fresh process-wide default cookie handler before any upload connection is
        // opened.
        CookieHandler.setDefault(new CookieManager());

        // Without a rootView no bar is found, and onProgressUpdate then only records the value.
        if(rootView != null)
        {
            progressBar = (NumberProgressBar)rootView.findViewById(R.id.progress_bar);
            progressBar.setProgress(progressValue);
            progressUnitView = (TextView)rootView.findViewById(R.id.progress_bar_unit);
            progressUnitView.setText(progressText);
        }
    }

    // Returns {result code, response data}: 2 uploaded, 3 failed, 1 or 4 cancelled
    private Object[] uploadFile(String url, String filePath, String fileName)
    {
        int responseCode = 0;
        responseData = new Hashtable<String, String>();
        DataOutputStream oStream = null;
        long fileLength = 0;
        FileInputStream fileInputStream = null;
        int limit = 1024; // 1kb

        try
        {
            boolean isConnectable = NetWorkInfoUtility.isNetWorkAvailableNow(context);

            Log.d("UploadMulitpleFileInBackground", "run() :  CONNECTABLE flag :  "+isConnectable);
            if(!isConnectable)
            {
                onCancelled();
                responseData.put("response", ""+1000);
                responseData.put("file_path", filePath);
                // No connection is tried when no network is reported; the path and response 1000
                // are still recorded.
                return new Object[]{3, responseData};
            }

            if(filePath != null)
            {
                File file = new File(filePath);
                Log.d("UploadMulitpleFileInBackground", "run() : upload file length "+file.length());
                fileInputStream = new FileInputStream(file);
                fileLength = file.length();
            }

            Log.d("UploadMulitpleFileInBackground", "run() : url "+url);
            // So a query value such as "a b" is sent as "a+b".
            url = url.replaceAll(" ", "+");
            uploadUrl = new URL(url);

            HttpURLConnection conn;
            if(url.startsWith("https"))
            {
                conn = MHttpsConnection.getConnection(url);
            }
            else
            {
                conn = (HttpURLConnection)uploadUrl.openConnection();
            }
            if(Utility.getCookie() != null)
                conn.setRequestProperty("Cookie", Utility.getCookie());
            // Allow Inputs & Outputs
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            // Enable POST method
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);

            // Calculate content length
            int bytesLeft = fileInputStream.available();
            // Worked example: boundary "XYZ" and name "a b.txt" give a 118-character header and an
            // 11-character footer (CRLF, "--", "XYZ", "--", CRLF), so a 1000-byte file declares
            // 1129. writeBytes sends one byte per char, so these char counts equal the bytes sent.
            int contentLength = bytesLeft + lineEnd.length() + twoHyphens.length() + boundary.length() + twoHyphens.length() +  lineEnd.length() + computeHeaderLength(fileName);
            conn.setRequestProperty("Content-Length", ""+contentLength);
            // The body is streamed without full buffering; writing more or fewer bytes than
            // declared makes the request fail, so every write below must be mirrored in this sum.
            conn.setFixedLengthStreamingMode(contentLength);

            oStream = new DataOutputStream(conn.getOutputStream());
            oStream.writeBytes(twoHyphens + boundary + lineEnd);

            // Turning spaces into underscores keeps the name's length, and computeHeaderLength
            // applies the same rule.
            fileName = fileName.replaceAll(" ", "_");
            Log.d("UploadMulitpleFileInBackground", "run() : fileName: "+fileName);
            oStream.writeBytes("Content-Disposition: form-data; name=\"userfile\"; filename=\""+fileName+"\"" + lineEnd);
            oStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
            oStream.writeBytes(lineEnd);
            // A cancel seen after the headers returns code 4 without sending the body; finally
            // closes the stream.
            if(isCancelled())
            {
                onCancelled();
                return new Object[]{4, responseData};
            }
            Log.d("UploadMulitpleFileInBackground", "run() : Headers are written");

            int bytesWritten = 0;

            // create a buffer of maximum size
            int bufferSize = Math.min(fileInputStream.available(), limit);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            // Ends on 0 rather than -1 because each read asks for at most bytesLeft bytes, and a
            // read of zero bytes returns 0.
            while (bytesRead > 0)
            {
                if(isCancelled())
                {
                    onCancelled();
                    return new Object[]{1, responseData};
                }
                oStream.write(buffer, 0, bytesRead);
                bytesWritten += bytesRead;

                // Example: a 2500-byte file goes in chunks of 1024, 1024 and 452, publishing 40,
                // 81 and 100.
                int progress = (int)(bytesWritten*1.0/fileLength * 100.0);

                publishProgress(progress);

                bytesLeft -= bytesRead;
                bufferSize = Math.min(bytesLeft, limit);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }


            // write footer

            oStream.writeBytes(lineEnd);
            // This CRLF and closing boundary are the footer bytes counted in contentLength.
            oStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            Log.d("UploadMulitpleFileInBackground", "run() : File is written");
            oStream.flush();

            // the output stream is not closed once the request body is sent
            oStream = null;

            fileInputStream.close();

            // Responses from the server (code and body)
            int serverResponseCode = conn.getResponseCode();
            Log.d("UploadMulitpleFileInBackground", "run() : Response code : "+serverResponseCode);

            if (serverResponseCode == 200)
            {
                InputStream is = conn.getInputStream();
                Log.d("UploadMulitpleFileInBackground", "upload file response length "+is.available());

                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer sb1 = new StringBuffer(2048);
                while ((line = rd.readLine()) != null)
                {
                    sb1.append(line);
                }

                // Lines are joined without their line breaks, so a multi-line reply is stored as
                // one string.
                responseData.put("extra_info", sb1.toString());
                Log.d("UploadMulitpleFileInBackground", "upload file response  "+ sb1.toString());
                is.close();
                rd.close();
                // 2 only means HTTP 200; doInBackground still checks the reply's own status.
                responseCode = 2;
            }
            else
            {
                responseCode = 3;
            }

            // The HTTP code is stored as text; the exception paths below store "1000" instead.
            responseData.put("response", ""+serverResponseCode);
            responseData.put("file_path", filePath);
            return new Object[]{responseCode, responseData};

        }
        catch (MalformedURLException e)
        {
            Log.e("UploadMulitpleFileInBackground", "run() : error: "+e.getMessage(), e);
            responseData.put("response", "" + 1000);
            responseData.put("file_path", filePath);
        }
        catch (IOException ex)
        {
            Log.e("UploadMulitpleFileInBackground", "run() : error: "+ex.getMessage(), ex);
            responseData.put("response", "" + 1000);
            responseData.put("file_path", filePath);
        }
        catch (Throwable e)
        {
            Log.e("UploadMulitpleFileInBackground", "run() : error: "+e.getMessage(), e);
            responseData.put("response", "" + 1000);
            responseData.put("file_path", filePath);
        }
        finally
        {
            // Cleanup section
            try
            {
                // oStream is non-null here only when the method left early through a cancel or an
                // exception, since the success path nulls it after flushing.
                if(oStream != null)
                    oStream.close();
            }
            catch (Exception e)
            {}
            try
            {
                if(fileInputStream != null)
                    fileInputStream.close();
            }
            catch (Exception e)
            {}

        }
        // Reached only after one of the exceptions above, since every other path returns inside
        // the try.
        return new Object[]{3, responseData};
    }

    /**
     * Counts the part header exactly as uploadFile writes it: opening boundary line,
     * Content-Disposition line with the underscored name, Content-Type line and blank line. With
     * boundary "XYZ" and name "a b.txt" that is 7 + 69 + 40 + 2 = 118.
     */
    private int computeHeaderLength(String fileName)
    {
        int headerLength = twoHyphens.length();
        headerLength += boundary.length();
        headerLength += lineEnd.length();

        fileName = fileName.replaceAll(" ", "_");
        StringBuilder sb = new StringBuilder();
        sb.append("Content-Disposition: form-data; name=\"userfile\"; filename=\"").append(fileName).append("\"").append(lineEnd);
        headerLength += sb.toString().length();

        sb = new StringBuilder();
        sb.append("Content-Type: application/octet-stream").append(lineEnd);
        headerLength += sb.toString().length();
        headerLength += lineEnd.length();

        return headerLength;
    }


    /**
     * Scans every NetworkInfo from ConnectivityManager, with a stricter CDMA rule when the release
     * string parses below 2. Any exception, such as a release string that is not a number, gives
     * false.
     */
    public boolean isConnectable(TelephonyManager phoneManager, Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean isConnectable = false;
        try{
            Log.d("MS", "getCurrentLocation() : Device model name :: "+Build.MODEL);
            String deviceVersion = Build.VERSION.RELEASE.trim();
            // Only the first three characters are parsed, so "4.4.2" becomes 4.4 and "10.0"
            // becomes 10.
            float osVersion = (deviceVersion.length()>3 ? (Float.parseFloat(deviceVersion.substring(0,3))) : (Float.parseFloat(deviceVersion)));

            if(osVersion < 2 )
            {
                boolean isCDMA = false;
                boolean isWIFI = false;

                if(phoneManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A || phoneManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT)
                {
                    Log.d("MS", " NetworkInfo :: setting CDMA = true before loop");
                    isCDMA = true;
                }
                for(NetworkInfo ni : netInfo)
                {
                    Log.d("MS", " NetworkInfo :: type name :: "+ni.getTypeName());
                    Log.d("MS", " NetworkInfo :: sub-type name :: "+ni.getSubtypeName());
                    Log.d("MS", " NetworkInfo :: state :: "+ni.getState());
                    Log.d("MS", " NetworkInfo :: deatiled state :: "+ni.getDetailedState());
                    Log.d("MS", " NetworkInfo :: info.isConnectedOrConnecting() :: "+ni.isConnectedOrConnecting());

                    if(ni.getSubtypeName().contains("CDMA"))
                    {
                        Log.d("MS", " NetworkInfo :: setting CDMA = true in loop");
                        isCDMA = true;
                    }
                    if(ni.getTypeName().contains("WIFI"))
                    {
                        Log.d("MS", " NetworkInfo :: setting WIFI = true in loop");
                        isWIFI = true;
                    }

                    // A connected network with a CDMA subtype never counts; once CDMA has been
                    // seen, the scan continues past a usable network so the WIFI flag can still be
                    // set.
                    if(ni.isConnectedOrConnecting() && !ni.getSubtypeName().contains("CDMA") )
                    {
                        Log.d("MS", " NetworkInfo :: connection detected for "+ni.getTypeName());
                        Log.d("MS", " NetworkInfo :: setting isConnectable = true in loop");
                        isConnectable = true;

                        if(!isCDMA)
                            break;
                    }
                }

                Log.d("MS", " NetworkInfo :: isCDMA : "+isCDMA+" isWIFI : "+isWIFI+" isConnectable : "+isConnectable);

                // With CDMA and WIFI the result is whether a non-CDMA network was connected; CDMA
                // without WIFI gives false; without CDMA it is isConnectable.
                if( isCDMA && isWIFI && isConnectable )
                {
                    return true;
                }
                else if( isCDMA && isWIFI && !isConnectable )
                {
                    return false;
                }
                else if( isCDMA && !isWIFI )
                {
                    return false;
                }
                else if(isConnectable)
                {
                    return true;
                }
                return false;
            }

            Log.d("MS", "UploadFile : isConnectable() : This device is OS >= 2.0");
            boolean isCDMA = false;

            // isCDMA is only logged here; the result depends solely on whether any network is
            // connected or connecting.
            if(phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
                isCDMA = true;

            for(NetworkInfo ni : netInfo)
            {
                Log.d("MS", " NetworkInfo :: type name :: "+ni.getTypeName());
                Log.d("MS", " NetworkInfo :: sub-type name :: "+ni.getSubtypeName());
                Log.d("MS", " NetworkInfo :: state :: "+ni.getState());
                Log.d("MS", " NetworkInfo :: detailed state :: "+ni.getDetailedState());
                Log.d("MS", " NetworkInfo :: info.isConnectedOrConnecting() :: "+ni.isConnectedOrConnecting());

                if(ni.isConnectedOrConnecting())
                {
                    Log.d("MS", " NetworkInfo :: connection detected for "+ni.getTypeName());
                    Log.d("MS", " NetworkInfo :: setting isConnectable = true in loop");
                    isConnectable = true;
                    break;
                }
            }

            Log.d("MS", " NetworkInfo :: isCDMA : "+isCDMA+" isConnectable : "+isConnectable);

            return isConnectable;
        }
        catch (Exception e)
        {
        }
        return false;
    }


    @Override
    protected void onPostExecute(ArrayList<Integer> result)
    {
        Log.v("UploadMulitpleFileInBackground","Upload Completed::"+result);

        // Code 2 sets status 1, and 3, 1 or 1003 set status 2; any other code, such as 4, leaves
        // the status unchanged. AsyncTask skips this method when the task was cancelled.
        for(int i=0;i<result.size();i++)
        {
            int response = result.get(i);
            if(response == 2)
            {
                // completed
                ((CustomGalleryItem)items[i]).attachmemt.status = 1;
            }
            else if (response == 3 ||  response == 1 ||  response == 1003)
            {
                // failed
                ((CustomGalleryItem)items[i]).attachmemt.status = 2;
            }
            // The MFile is null for failed files; the listener is called without a null check, so
            // it must be set before the task finishes.
            listener.onUploadFileHandled(items[i],uploadedFiles.get(i));
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // Drops negative values and 81 to 99, so the bar moves from at most 80 straight to 100; in
        // the 2500-byte example, 81 is skipped.
        if(values[0]<0 || (values[0]>80 && values[0] !=100) )
            return;

        progressValue = values[0];
        if(progressBar != null)
        {
            progressBar.setProgress(progressValue);
            progressUnitView.setText(progressText);
        }
    }

    public void setFileUploadListener(IFileUploadListener listener)
    {
        this.listener = listener;
    }
}
