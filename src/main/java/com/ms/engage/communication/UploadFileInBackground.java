/*
 * Streams one local file to a server as a single multipart/form-data POST on an AsyncTask
 * background thread, then hands the result to an IFileUploadListener. The constructor starts the
 * task at once, onPreExecute shows the progress views, doInBackground writes the part headers,
 * file bytes and trailing boundary and reads the reply, and onPostExecute or onCancelled calls the
 * listener. Both threads share uploadStatus, responseMap and the progress fields, so a view
 * attached later through setView can show the current progress again. The listener is used without
 * a null check, so setFileUploadListener must be called before the task finishes or is cancelled.
 */
package com.ms.engage.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import ms.imfusion.communication.MHttpsConnection;

/**
 * <p>
 * Uploads a file to the server as multipart form data in the background
 * and reports progress and the result to an {@link IFileUploadListener}.
 * </p>
 */
 public class UploadFileInBackground extends AsyncTask<String, Integer, Integer> {

    private URL url;
    private Context context;

    private View view;
    private Object extraInfo;
    private String fileName;
    /**
     * Filled by doInBackground under the keys "extra_info" (the response body), "response" (the
     * HTTP code, or "1000" when there is no network or an exception occurs) and "file_path";
     * onPostExecute reads it.
     */
    private Hashtable<String, String> responseMap;

    private String twoHyphens = "--";
    private String lineEnd = "\r\n";
    private String boundary;
    private String urlString;
    private String filePath;
    /**
     * Last accepted percentage and its text; showProgressViews reads them to restore a view that
     * setView attaches again.
     */
    private int progress=0;
    private String progressText="";
    private ProgressBar progressBar = null;
    private TextView progressTextView = null;
    /**
     * Compared with the view's tag in onProgressUpdate to decide whether the bar shows determinate
     * progress.
     */
    private String viewTag="";
    /**
     * Holds 1 once a file is opened for upload, 2 after an HTTP 200 reply, 3 on failure and 4 once
     * onCancelled has run.
     */
    private int uploadStatus;
    private IFileUploadListener listener;


    /**
     * set parameter for upload and start the task
     * @param urlString
     * @param filePath
     * @param boundary
     * @param fileName
     * @param requestMethod
     * @param context
     * @param extraInfo
     * @param view
     */
    public UploadFileInBackground(String urlString, String filePath, String boundary,  String fileName,  String requestMethod, Context context, Object extraInfo, View view){

        this.urlString = urlString;
        this.filePath = filePath;
        this.boundary = boundary;
        this.context = context;
        this.extraInfo = extraInfo;
        this.fileName = fileName;
        this.view = view;
        // Without extraInfo the label starts at "0 %"; with extraInfo it shows the loading string
        // until the first progress update.
        this.progressText= extraInfo == null ? "0 %" : context.getString(R.string.loading);
        // The task starts during construction, so each instance uploads once, and its listener
        // must be set right after it is created.
        execute(urlString, this.filePath, boundary);
    }

    private void showProgressViews() {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setProgress(progress);
        // The bar stays indeterminate until the header lines are written or until onProgressUpdate
        // sets a value.
        progressBar.setIndeterminate(true);
        progressTextView =(TextView) view.findViewById(R.id.progress_bar_unit);
        progressTextView.setText(progressText);
        if(extraInfo != null){
            if(view!= null && view.findViewById(R.id.file_cancel_btn)!=null)
                view.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts the characters of the opening boundary line, the part headers and the blank line that
     * end the headers. For example, boundary "XYZ" and fileName "a b.txt" become "a_b.txt" and
     * give 7 + 69 + 40 + 2 = 118. writeBytes sends one byte per char, so this count equals the
     * bytes written.
     */
    private int computeContentLength() {

            int length = 0;
             length += twoHyphens.length();
             length += boundary.length();
             length += lineEnd.length();
             // Spaces are replaced here so the length uses the same name that doInBackground
             // writes later.
             fileName = fileName.replaceAll(" ", "_");
             String contentDispStr = "Content-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName + "\"" + lineEnd;
             length += contentDispStr.length();
             String contentTypeStr = "Content-Type: application/octet-stream" + lineEnd;
             length += contentTypeStr.length();
             length += lineEnd.length();
             return length;
         }

    /**
     * perform http upload operation
     * @param params hold 3 objects upload url, filepath, boundary string
     * @return upload status
     */
    @Override
    protected Integer doInBackground(String... params) {
    	

        Log.d("UploadFileInBackground", "run() : START");

        // A new map for each run, so a finished task's map holds only this upload's keys.
        responseMap = new Hashtable<>();
        FileInputStream fileInputStream  = null;

        DataOutputStream outputStream  = null;
        // Get an InputStream object for the specific media file
        try {
        	boolean isConnectable= NetWorkInfoUtility.isNetWorkAvailableNow(context);
        	Log.d("UploadFileInBackground", "run() :  CONNECTABLE flag :  " +isConnectable );
	        if(isConnectable){
	            HttpURLConnection httpURLConnection;
	            long mediaSize= 0;
	            if (filePath == null) {
	                fileInputStream = (FileInputStream) context.getContentResolver().openInputStream(null);
	            } else {
	                File f = new File(filePath);
	                Log.d("UploadFileInBackground", "run() : upload file length " +f.length());
	                fileInputStream = new FileInputStream(f);
	                mediaSize = f.length();
	            }
	            // Marks the upload as started; later steps replace this with 2, 3 or 4.
	            uploadStatus = 1;
	            Log.d("UploadFileInBackground", "run() : url " +urlString);
	            // Spaces in the URL become '+' before it is parsed.
	            urlString = urlString.replaceAll(" ", "+");
	            url = new URL(urlString);

	            // Open a HTTP connection to the URL
	        	
				if (urlString.startsWith("https")) {
					// https URLs get their connection from MHttpsConnection, and other URLs from
					// URL.openConnection.
					httpURLConnection = MHttpsConnection.getConnection(urlString);
				} else {
					httpURLConnection = (HttpURLConnection) url.openConnection();
				}
	            
	            

	            String cookie = Utility.getCookie();
	            // handle session
	            if (cookie != null){
	                // Sends the stored session cookie, when there is one, so the upload runs in
	                // the same session.
	                httpURLConnection.setRequestProperty("Cookie", Utility.getCookie());
	            }
	            // Allow Inputs
	            httpURLConnection.setDoInput(true);
	            // Allow Outputs
	            httpURLConnection.setDoOutput(true);
	            // Don't use a cached copy.
	            httpURLConnection.setUseCaches(false);
	            // Use a post method.
	            httpURLConnection.setRequestMethod("POST");
	            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
	            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

	            outputStream = null;

	            if (fileInputStream != null) {

	                // compute content length
	                int available = fileInputStream.available();
	                // The body length is the file size plus 129 for the example above: 118 from
	                // computeContentLength plus the 11 bytes of the trailer "\r\n--XYZ--\r\n".
	                int contentLength = 0;
	                contentLength += available;
	                contentLength += twoHyphens.length();
	                contentLength += boundary.length();
	                contentLength += twoHyphens.length();
	                contentLength += lineEnd.length();
	                contentLength += lineEnd.length();
	                contentLength += computeContentLength();
	                httpURLConnection.setRequestProperty("Content-Length", "" + contentLength);
	                // In fixed-length streaming mode the body is not buffered, and the count of
	                // bytes written must match contentLength or the connection fails with an
	                // IOException.
	                httpURLConnection.setFixedLengthStreamingMode(contentLength);
	                outputStream = new DataOutputStream(httpURLConnection.getOutputStream());

	                 // Write boundary line to outputstream
	                  outputStream.writeBytes(twoHyphens + boundary + lineEnd);
	                  fileName = fileName.replaceAll(" ", "_");
	                  Log.d("UploadFileInBackground", "run() : fileName: " +fileName);
	                  outputStream.writeBytes("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName + "\"" + lineEnd);
	                  outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
	                  outputStream.writeBytes(lineEnd);
	                  // A cancel that comes during the header writes stops the task before any
	                  // file bytes are sent.
	                  if(isCancelled()){
	                      onCancelled();
	                      return uploadStatus;
	                  }
	                  Log.d("UploadFileInBackground", "run() : Headers are written");
	                  int bufferSize;
	                  bufferSize = fileInputStream.available();
	                  // Reads go in chunks of at most 1024 bytes; an empty file gives a
	                  // zero-length buffer, the first read returns 0 and the loop never runs.
	                  bufferSize = Math.min(bufferSize, 1024);
	                   // Create a buffer of maximum size
	                  byte[] buffer = new byte[bufferSize];
	                   // read file and write it into form...
	                  int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	                  // For better user-eXperience change the progressBar to
	                  // indeterminite one to determinate bar
	                  if(progressBar!=null)
	                  progressBar.setIndeterminate(false);
	                long totalBytesUploaded  = 0;
	                  // The loop is driven by the remaining count taken from available(), not by
	                  // end of stream. When that count reaches zero the next read asks for 0
	                  // bytes, returns 0 and ends the loop.
	                  while (bytesRead > 0) {
	                    // check the upload cancel operation
	                    if(isCancelled()){
	                      onCancelled();
	                      return uploadStatus;
	                    }
	                    // Here we write this buffer to http url connection...
	                    outputStream.write(buffer, 0, bytesRead);
	                    // Progress is a share of the file's length. A 2500-byte file published as
	                    // 40, 81 and 100 shows only 40 and 100, because onProgressUpdate drops
	                    // values from 81 to 99.
	                    totalBytesUploaded += bytesRead;
	                    // Publish the upload progress on UI thread
	                    publishProgress((int)((totalBytesUploaded *1.0/mediaSize)*100));
	                    available -= bytesRead;
	                    bytesRead = fileInputStream.read(buffer, 0, Math.min(available, 1024));
	                  }
	            }


	            // Write the trailing boundary line to the output stream
	            if (outputStream != null) {
	                // Closes the part with CRLF and the closing boundary "--" + boundary + "--"
	                // CRLF, which the length computed above already counts.
	                outputStream.writeBytes(lineEnd);
	                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	                Log.d("UploadFileInBackground", "run() : File is written");
	                outputStream.flush();
	            }

	            if (fileInputStream != null)
	                fileInputStream.close();

	            // getResponseCode waits for the server after the whole body is sent; only 200
	            // counts as success.
	            int responseCode = httpURLConnection.getResponseCode();
	            Log.d("UploadFileInBackground", "run() : Response code : " +responseCode);
	            if (responseCode == 200) {
	                InputStream responseStream = httpURLConnection.getInputStream();
	                Log.d("UploadFile -", "upload file response length " +responseStream.available());
	                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
	                String line = "";
	                StringBuilder stringBuilder = new StringBuilder(2048);
	                // readLine drops line breaks, so the stored body is every line joined with
	                // nothing between them.
	                while ((line = responseStreamReader.readLine()) != null) {
	                    stringBuilder.append(line);
	                }
	                responseMap.put("extra_info", stringBuilder.toString());
	                Log.d("UploadFile -", "upload file response  " + stringBuilder.toString());

	                // update upload status
	                uploadStatus = 2;
	                responseStream.close();
	                responseStreamReader.close();
	            } else {
	                uploadStatus = 3;
	            }
	            // Recorded for success and for an HTTP error alike, so the listener always gets
	            // the code and the path.
	            responseMap.put("response", ""+responseCode);
	            responseMap.put("file_path", filePath);

	        }   else {
	                // Without network the status goes to 3, but onCancelled then sets it to 4, so
	                // 4 is returned and onPostExecute calls neither the success nor the failure
	                // callback.
	                uploadStatus = 3;
	                // To terminate the task due to network failure, this is to handle upload file issue when network is not available.
	                onCancelled();
	                responseMap.put("response", "1000");
	                responseMap.put("file_path", filePath);
	        }
            } catch (MalformedURLException e) {
                // Each of the three catches records the same failure: status 3, response "1000"
                // and the file path.
                Log.e("UploadFileInBackground", "run() : error: " + e.getMessage(), e);
                uploadStatus = 3;

                responseMap.put("response", "1000");
                responseMap.put("file_path", filePath);
            } catch (IOException e) {
                Log.e("UploadFileInBackground", "run() : error: " + e.getMessage(), e);
                uploadStatus = 3;
                responseMap.put("response", "1000");
                responseMap.put("file_path", filePath);
            }catch (Throwable t) {
                Log.e("UploadFileInBackground", "run() : error: " + t.getMessage(), t);
                uploadStatus = 3;
                responseMap.put("response", "1000");
                responseMap.put("file_path", filePath);
            } finally {
                // Close errors are ignored so that they cannot replace the status already set.
                if(outputStream!=null){
                    try {
                        outputStream.close();
                    } catch (Exception e) {}
                }
            }

        return uploadStatus;
    }


    public int getProgress(){
        return progress;
    }

    public String getProgressText(){
        return progressText;
    }

    /**
     * to check upload progress status
     * @return status
     */
    public int getUploadStatusProgress(){
        // Read by the UI to show the upload state; the values are the ones listed for
        // uploadStatus.
        return uploadStatus;
    }


    /**
     * Called directly from doInBackground on the background thread, and also by AsyncTask after
     * cancel(). The check on status 4 makes the listener calls happen only once.
     */
    @Override
    protected void onCancelled() {

        // To avoid 2 times this function is calling..
        if(uploadStatus != 4){
            Log.e("onCancelled::", "Upload Cancelled by Asynctask--");
            uploadStatus = 4;
            listener.onUploadFileHandled(extraInfo, "message");
            listener.OnUploadCancel();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.v("onPostExecute::", "Upload Completed::" + result);
        // With extraInfo the listener gets the response body; without it, it gets the whole
        // responseMap.
        if(extraInfo!=null){
            Log.v("onPostExecute::", "extraInfo::" + extraInfo.hashCode());
            listener.onUploadFileHandled(extraInfo, responseMap.get("extra_info"));
        }else{
                listener.onUploadFileHandled(responseMap, "hashtable");
        }

        // Status 2 is reported as success with extraInfo. Statuses 3, 1 and 1003 are passed as
        // text to OnUploadFailure, and any other value, such as 4, gets no further callback.
        if(result == 2){

            Log.v("onPostExecute::", "Upload Completed::extraInfo " + extraInfo);

            listener.OnUploadSuccess(extraInfo);
        }else if(result == 3 || result == 1 || result == 1003){
            listener.OnUploadFailure(""+result);
        }

    }

    /**
     * Must be called before the task reaches onPostExecute or onCancelled, because both use the
     * listener without a check.
     */
    public void setFileUploadListener(IFileUploadListener listener){
        this.listener = listener;

    }

    /**
     * Overwrites the shared status; setting it to 4 makes a later onCancelled skip its listener
     * calls.
     */
    public void setUploadStatusProgress(int uploadStatus){
        this.uploadStatus = uploadStatus;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Installs a new CookieManager as the process-wide default before the connection is
        // opened.
        CookieHandler.setDefault(new CookieManager());
     if(view !=null){
           showProgressViews();
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        // Accepts only 0 to 80 and exactly 100, so values from 81 to 99 leave the bar and text
        // unchanged.
        if(values[0] >= 0 && (values[0] <= 80 || values[0] == 100)){
            progress = values[0];
            progressText = progress + " %";
            if(progressBar!=null && view != null){
                // If the view's tag does not match viewTag, the bar becomes determinate only when
                // the view has no tag and there is no extraInfo; otherwise it stays indeterminate,
                // while the text still updates.
                if(viewTag.equals(view.getTag())){
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(values[0]);
                }else{
                       if(view.getTag()==null && extraInfo == null){
                           progressBar.setIndeterminate(false);
                           progressBar.setProgress(values[0]);
                       }else
                           progressBar.setIndeterminate(true);
                }
            }
         if(progressTextView!=null)
             progressTextView.setText(progressText);
        }
    }

    /**
     * Attaches a view during the upload and at once shows the last saved progress and text on it.
     */
    public void setView(View view){
        this.view = view;
        if(view !=null)
            showProgressViews();
    }

    /**
     * Detaches the view so later progress updates skip the bar; progressTextView keeps its old
     * reference.
     */
    public void resetView(){
        this.view = null;
        progressBar = null;
    }

}//end of class
