/*
 * Uploads one file to a server on a background AsyncTask, either as a multipart POST or, for
 * file-attachment URLs with direct S3 upload enabled, as a raw PUT to a presigned URL followed by
 * a confirmation GET. The constructor unpacks the transaction's request parameters, and
 * executeAsyncTask starts the task. doInBackground opens the file or content URI, streams it, and
 * records the outcome in responseData and uploadStatus; onPostExecute or onCancelled then hand
 * that status to handleResult. handleResult updates the message or gallery item held in
 * extraObject, the docs cache and the transaction's response map, and then reports to the state
 * listener. A View bound through setView shows progress through updateProgressView and
 * onProgressUpdate.
 */
package com.ms.engage.runnable;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import id.zelory.compressor.Compressor;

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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ms.imfusion.communication.MHttpsConnection;
import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.model.MModel;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileRunnable extends AsyncTask<String, Integer, Integer>
{
	private final String logTag = "UploadFileRunnable";
    private Context context;
	private Uri fileUri;
    
	/**
	 * Filled by doInBackground with "response" (the HTTP code, or "1000" on any failure),
	 * "file_path", and on success "extra_info" holding the server body; handleResult and
	 * handleOnCancelled read it back.
	 */
	Hashtable<String, String> responseData;
	private Transaction transaction;
	ITaskRunnableStateListener stateListener;
    /**
     * Its runtime type picks which branch of handleResult and handleOnCancelled updates state; any
     * other type, or null, gets the raw responseData instead.
     */
    private Object extraObject; // may be a message or a gallery item
	private IFileUploadListener fileUploadListener;
	private URL connectionUrl = null;
	/**
	 * Values set here follow the code's own comments: 1 while uploading, 2 success, 3 failed, 4
	 * cancelled. uploadCancelled and handleOnCancelled test for 4, so cancellation is handled at
	 * most once.
	 */
	private int uploadStatus;
	private String requestUrl;
	private String filePath;
	/**
	 * Multipart boundary taken from requestParam[2]; it appears both in the written body and in
	 * the declared Content-Length, so the two must agree.
	 */
	private String boundary;
	String fileName;
	
	/**
	 * The row currently showing this upload; setView and resetView can swap or clear it, so the
	 * progress widgets are looked up again on each bind.
	 */
	View view;
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    /**
     * Last accepted percentage, kept so that a view bound later resumes from it instead of from
     * zero.
     */
    private int progress = 0;
    private String progressText = "";
    private ProgressBar progressBar=null;
    private TextView progressUnitView=null;
    /**
     * Compared with the bound view's tag in onProgressUpdate, so a recycled row now showing
     * another item does not receive this upload's numbers.
     */
    private int viewTag = -1;
	
	
	/**
	 * Reads requestParam by position: [0] URL, [1] local path, [2] boundary, [3] file name, and
	 * optionally [4], a key into Cache.masterURI. When [4] is present, the upload reads from a
	 * content URI instead of the path. The Context is pulled from the SoftReference once, here, so
	 * it is null if the reference was already cleared.
	 */
	public UploadFileRunnable(UploadTransaction trans,SoftReference<Context> ctx, 
			ITaskRunnableStateListener listener,int viewTag)
	{
		
		this.transaction = trans;
		this.context=ctx.get();
		this.stateListener = listener;
		int requestType = trans.requestType;
		this.extraObject = trans.extraInfo;
		this.fileUploadListener = trans.fileUploadListener;
		this.viewTag = viewTag;
		this.requestUrl=trans.requestParam[0];
		this.filePath=trans.requestParam[1];
		this.boundary=trans.requestParam[2];
		this.fileName=trans.requestParam[3];
		if(trans.requestParam.length>4 && trans.requestParam[4]!=null)
			this.fileUri = Cache.masterURI.get(trans.requestParam[4]);

		view=null;
		progressText = ""+0+"%";
	}
	/**
	 * Runs on the given executor instead of AsyncTask's default one, so several uploads can
	 * proceed together within that pool's limits; doInBackground reads the same values from the
	 * fields.
	 */
	public void executeAsyncTask(ThreadPoolExecutor executor)
	{
		this.executeOnExecutor(executor, new String[] { requestUrl,filePath,boundary });
	}
	  @Override
	  protected void onPreExecute()
	  {
		  super.onPreExecute();
		  // Installs a fresh process-wide cookie handler before any connection opens; the Cookie
		  // header is still set explicitly from Utility.getCookie later.
		  CookieHandler.setDefault(new CookieManager());
		  
		  // Only acts when a view is already bound: message uploads get a determinate bar, while
		  // attachments stay indeterminate until the first accepted progress value.
		  if(view!=null)
		  {
			  updateProgressView();
			  if(progressBar!=null && extraObject!=null)
			  {
				  if(extraObject instanceof EngageMMessage)
				  {
					  progressBar.setIndeterminate(false);
				  }
				  else if (extraObject instanceof Attachment)
				  {
					  progressBar.setIndeterminate(true);
				  }
			  }
		  }
	   
	   	}

	    @Override
	    protected void onProgressUpdate(Integer... progresses)
	    {
	    	// only values up to 80 and the final 100 are shown
	    	if(progresses[0]<0 || (progresses[0]> 80 && progresses[0]!=100))
	    	{
	    		return;
	    	}
	    	// The accepted value is stored even with no view bound, so getProgress,
	    	// getProgressText and a later setView reflect it.
	    	this.progress=(int)progresses[0];
	    	progressText = ""+progresses[0]+"%";
	    	if(progressBar == null || view == null || extraObject == null)
	    	{
	    		return;
	    	}
	    	// A tag match means the row still belongs to this upload; otherwise the bar is only
	    	// set indeterminate and left without a percentage.
	    	if(viewTag == (Integer)view.getTag())
	    	{
	    		progressBar.setIndeterminate(false);
	    		progressBar.setProgress(progresses[0]);
	    		if(progressUnitView!=null)
    			{
    				progressUnitView.setText(progressText);
    			}
	    	}
	    	else
	    	{
	    		progressBar.setIndeterminate(true);
	    	}
	    }

	  
	   /**
	    * Re-resolves the bar and unit label from the current view and paints the stored progress,
	    * so a row rebound mid-upload shows the current state. The cancel button and percent label
	    * are made visible only when there is an extraObject.
	    */
	   private void updateProgressView()
	   {
		   
		   if(view!=null)
		   {
			   progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
			   progressBar.setProgress(progress);
			   progressBar.setIndeterminate(false);
			   progressUnitView = (TextView)view.findViewById(R.id.progress_bar_unit);
			   if(extraObject!=null)
			   {
				   if(view.findViewById(R.id.file_cancel_btn)!=null)
				   {
					   view.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
				   }
				   if(progressUnitView!=null)
				   {
					   progressUnitView.setVisibility(View.VISIBLE);
					   progressUnitView.setText(progressText);
				   }
			   }
		   }
	   }
	public void setFileUploadListener(IFileUploadListener mFileUploadListener)
	{
		
		this.fileUploadListener = mFileUploadListener;
	}
    /**
     * Registers the running thread with the listener, and interrupt checks at the start, before
     * streaming and after every chunk turn an interrupt into status 4. Every exit stores
     * "response" and "file_path", and the finally block closes both streams whatever the outcome.
     */
    @Override
    protected Integer doInBackground(String... args)
    {

		Log.d(logTag, "run() : START");
    	stateListener.setThread(Thread.currentThread());

    	responseData = new Hashtable<String, String>();
    	
    	DataOutputStream dos = null;
		FileInputStream fileInputStream = null;
		File f=null;
		HttpURLConnection connection = null;
		boolean isS3Config = false;
        try
        {
        	if (Thread.interrupted())
                throw new InterruptedException();
        	
        	// Without a network, all I/O is skipped and the task fails with status 3 and response
        	// "1000".
        	boolean blnIsConnectable = NetWorkInfoUtility.isNetWorkAvailableNow(context);
        	Log.d(logTag, "run() :  CONNECTABLE flag :  " + blnIsConnectable);

        	if (blnIsConnectable)
            {
        		long length=0;
        		// For a plain path, an image is recompressed at quality 90 when
        		// FileUtility.checkForFileSize accepts its length with argument 1. length is then
        		// taken from whichever file is actually streamed, because progress percentages
        		// divide by it.
        		if(fileUri==null && filePath!=null)
        		{
        			f = new File(filePath);
        			Log.d(logTag, "run() : Upload file length --"+f.length());
        			if(FileUtility.isImageExt(filePath) && FileUtility.checkForFileSize(""+f.length(), 1))
        			{
        				Log.d(logTag, "run() : upload file length b4 compress "+f.length());
        				File compressedImageFile = new Compressor(context).setQuality(90).compressToFile(f);
        				Log.d(logTag, "run() : upload file length after compress "+compressedImageFile.length());
        				fileInputStream = new FileInputStream(compressedImageFile);
        				length = compressedImageFile.length();
        			}
        			else
        			{
        				fileInputStream = new FileInputStream(f);
        				length = f.length();
        			}
        			
        		}
        		else if(fileUri!=null)
        		{
        			context.getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        			fileInputStream = (FileInputStream) context.getApplicationContext().getContentResolver().openInputStream(fileUri);
        			Cursor returnCursor = context.getApplicationContext().getContentResolver().query(fileUri, null, null, null, null);
        			returnCursor.moveToFirst();
        			length = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
        			returnCursor.close();
        		}
    			// Status 1 marks the upload as under way; handleResult treats a task that ends
    			// still at 1 like a failure.
    			uploadStatus = 1;
    			stateListener.handleThreadState(stateListener, 11);
    			// Spaces in the URL become '+' before any query parameters are appended below.
    			requestUrl = requestUrl.replaceAll(" ","+");
    			// Only file-attachment URLs get extra parameters. For example, a length of 2048
    			// appends "&file_size=2048", and with direct S3 enabled the URL-encoded name, the
    			// MIME type and a presign flag are added too.
    			boolean isFileAttachmentUrl = requestUrl.contains("/dfu?attachment_type=FA");
    			if(isFileAttachmentUrl && ConfigurationCache.isDirectS3UploadEnabled){
    				isS3Config = true;
					requestUrl = requestUrl+"&file_size="+length+"&fileName="+URLEncoder.encode(fileName, "UTF-8")+"&contentType="+FileUtility.getMimeType(fileName)+"&generatePreSingedS3Url=Y";
	    		}else if(isFileAttachmentUrl){
	    			requestUrl = requestUrl+"&file_size="+length;
	    		}
    			Log.d(logTag, "run() : url "+requestUrl);
    			String uplodPath = requestUrl;
    			
    			//okHttpClient call to get s3_url and uploadToken
    			String uploadToken ="";
    			// If the presign call returns a non-200 code, uplodPath stays as the request URL
    			// and uploadToken stays empty. An IOException or a JSON error goes to the
    			// Throwable handler with status 3.
    			if(isS3Config) {
					try {
						OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
						Request request = new Request.Builder()
								.addHeader("Cookie", Utility.getCookie())
								.url(requestUrl)
								.build();
						// The presign GET reuses the session cookie; a 200 body must contain
						// file_upload_token and s3_url, and the URL replaces uplodPath for the
						// actual upload.
						Response gotResponse1 = client.newCall(request).execute();
						Log.d(logTag ,"gotResponse1 : "+gotResponse1.code());


						if (gotResponse1.isSuccessful() && gotResponse1.code()==200) {
							if(gotResponse1!=null && gotResponse1.body()!=null) {
								JSONObject jSonObject = new JSONObject(gotResponse1.body().string());
								uploadToken = jSonObject.getString("file_upload_token");
								uplodPath = jSonObject.getString("s3_url");
							}
						}
						gotResponse1.body().close();
					} catch (IOException e) {
						e.printStackTrace();
						throw e;
					}
				}
    			
    			
    			
    			
    			// https targets come from MHttpsConnection.getConnection, others from a plain
    			// HttpURLConnection; both then get the same headers and settings.
    			if(uplodPath.startsWith("https"))
    			{
    				connectionUrl = new URL(uplodPath);
    				connection = MHttpsConnection.getConnection(uplodPath);
    			}
    			else
    			{
    				connectionUrl = new URL(uplodPath);
    				connection = (HttpURLConnection) connectionUrl.openConnection();
    			}
    			if (Utility.getCookie() != null){
    				connection.setRequestProperty("Cookie", Utility.getCookie());
    			}
    			Log.d(logTag, "run() : connectURL "+connectionUrl.toString());


    			connection.setDoInput(true);
    			connection.setDoOutput(true);
    			connection.setUseCaches(false);
    			connection.setConnectTimeout(120000);

    			connection.setRequestProperty("Accept", "*.*");
    			connection.setRequestProperty("Connection", "Keep-Alive");

    			// The multipart POST needs the boundary in its Content-Type, while the presigned
    			// PUT sends the raw bytes typed with the file's MIME type.
    			if(!isS3Config) {
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
				}else{
					connection.setRequestMethod("PUT");
					connection.setRequestProperty("Content-Type", FileUtility.getMimeType(fileName));
				}
    			
    			if (Thread.interrupted())
                    throw new InterruptedException();
    			
    			// available() on the opened stream stands in for the byte count. Because
    			// fixed-length streaming mode is used, the bytes written afterwards must total
    			// exactly the declared length.
    			int bytesavailable=0;
				if(fileInputStream!=null){
					bytesavailable = fileInputStream.available();
				}

    			if(!isS3Config) {
					// The preamble length comes from computeContentLength; the other terms are the
					// CRLF after the file and the closing "--boundary--" CRLF. For example, with a
					// 10-character boundary and 1000 file bytes: 2 + 1000 + 2 + 10 + 2 + 2 = 1018,
					// plus the preamble.
					int contentlength = lineEnd.length() + bytesavailable + twoHyphens.length() + boundary.length() + twoHyphens.length() + lineEnd.length() + computeContentLength();
					connection.setRequestProperty("Content-Length", "" + contentlength);
					connection.setFixedLengthStreamingMode(contentlength);
				}else{
					connection.setRequestProperty("Content-Length", "" + bytesavailable);
					connection.setFixedLengthStreamingMode(bytesavailable);
				}
    			
    			
    			// Writes the opening delimiter line; the PUT body carries no framing at all.
    			if(!isS3Config) {
					dos = new DataOutputStream(connection.getOutputStream());
					dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
				}else{
					dos = new DataOutputStream(connection.getOutputStream());
				}

    			// The same replacement is made in computeContentLength, so the name counted there
    			// matches the name written here.
    			fileName = fileName.replaceAll(" ", "_");
    			
    			Log.d(logTag, "run() : fileName: "+fileName);
    			
				if(!isS3Config) {
					dos.writeBytes("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName + "\"" + this.lineEnd);
					dos.writeBytes("Content-Type: application/octet-stream" + this.lineEnd);
					dos.writeBytes(this.lineEnd);
				}
				

    			// A cancel before any file bytes are sent goes through handleOnCancelled, so the
    			// item is marked cancelled immediately.
    			if (isCancelled()) 
    			{
    				uploadStatus = 4; //cancelled.
    				handleOnCancelled();
    				return uploadStatus;
    			}

    			Log.d(logTag, "run() : Headers are written");
    			long totalRead = 0;
				int totalAvailaible = fileInputStream.available();
    			
    			// Reads in chunks of at most 1024 bytes, each sized by what remains of the counted
    			// total, so the loop stops once that total is sent. For example, after 512 of 2048
    			// bytes it publishes 25.
    			int bufferSize = Math.min(totalAvailaible, 1024);

    			byte[] buffer = new byte[bufferSize];
    			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

    			while(bytesRead > 0)
    			{
    				// A cancel mid-stream only sets 4 and returns; the cancelled task's
    				// onCancelled then routes that status to handleResult.
    				if (isCancelled()) 
    				{
    					uploadStatus = 4; //cancelled.
    					return uploadStatus;
    				}
    				dos.write(buffer, 0, bytesRead);
    				totalRead+=bytesRead;
    				publishProgress((int)((totalRead*1.0/length)*100));

    				totalAvailaible -= bytesRead;
    				bytesRead = fileInputStream.read(buffer, 0, Math.min(totalAvailaible, 1024));
    				
        			if (Thread.interrupted())
        				throw new InterruptedException();
    			}
				if(!isS3Config) {
					dos.writeBytes(this.lineEnd);
					dos.writeBytes(this.twoHyphens + this.boundary + twoHyphens + this.lineEnd);
				}

    			Log.d(logTag, "run() : File is written");

    			// getResponseCode completes the exchange; any code other than 200 gives status 3,
    			// and no body is read.
    			int httpResponseCode = connection.getResponseCode();
    			Log.d(logTag ,"run() : Response code gotResponse2: "+httpResponseCode);

				if(httpResponseCode!=200){
					uploadStatus = 3; //failed
				}
				else
				{
					// The multipart response body is kept whole as "extra_info" for handleResult
					// to parse.
					if(!isS3Config) {
						InputStream is = connection.getInputStream();
						BufferedReader rd = new BufferedReader(new InputStreamReader(is));
						String line;
						StringBuilder response = new StringBuilder(2048);
						while ((line = rd.readLine()) != null) {
							response.append(line);
						}
						responseData.put("extra_info", response.toString());
						is.close();
						rd.close();
					}else{

						// After a 200 from the PUT, the upload token is confirmed with a GET on
						// the account's domain; a 200 body from that call becomes "extra_info". An
						// IOException here is only logged, so status 2 is still set.
						try {
							String postUrl = "https://"+Engage.domain+"."+Engage.url+"/dfu?markFileUploadedSuccessfully=Y&file_upload_token="+uploadToken;
							OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
							Request request = new Request.Builder()
									.addHeader("Cookie",
											Utility.getCookie())
									.url(postUrl)
									.build();
							Response gotResponse3 = client.newCall(request).execute();
							Log.d(logTag ,"gotResponse3 : "+gotResponse3.code());


							if (gotResponse3.isSuccessful() && gotResponse3.code()==200) {
								if(gotResponse3!=null && gotResponse3.body()!=null) {
									responseData.put("extra_info", gotResponse3.body().string());
								}
							}
							gotResponse3.body().close();
						}catch (IOException e) {
							e.printStackTrace();
						}
					}

	    			Log.d(logTag, "Upload file response  "+responseData.toString());
	    			uploadStatus = 2; //success
				}
    			responseData.put("response",""+httpResponseCode);
    			responseData.put("file_path",filePath);


        	}
        	else
        	{
        		// The no-network case ends as a failure with status 3.
        		uploadStatus = 3;
        		responseData.put("response","1000");
        		responseData.put("file_path",filePath);
        		return uploadStatus;
        	}
        }
        catch(MalformedURLException malformedURLException)
        {
        	uploadStatus = 3;
        	responseData.put("response","1000");
    		responseData.put("file_path",filePath);
        }
        catch(InterruptedException interruptedException)
        {
			Log.e(logTag, "run() : InterruptedException: "+interruptedException.getMessage(), interruptedException);
			uploadStatus = 4;
        	responseData.put("response","1000");
    		responseData.put("file_path",filePath);
        }
        catch(Throwable exception)
        {
			Log.e(logTag, "run() : error: "+exception.getMessage(), exception);
        	uploadStatus = 3;
        	responseData.put("response","1000");
    		responseData.put("file_path",filePath);
        }
        finally
        {
			// Both streams are closed here so that every exit path, including early returns and
			// exceptions, releases them.
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
        		if(dos != null)
        		{
        			dos.flush();
        			dos.close();
        		}

			} catch (Exception e) {
				Log.d(logTag, "run() : error: " + e.getMessage());
			}

        }
        Log.d(logTag, "Upload file status" + uploadStatus);
        return uploadStatus;
    }
    
    /**
     * Counts the multipart preamble exactly as doInBackground writes it: the opening delimiter
     * line, the Content-Disposition line, the Content-Type line and the blank line.
     * DataOutputStream.writeBytes emits one byte per char, so char counts equal bytes. For
     * example, boundary "abc" and name "a b.png" (written as "a_b.png") give 7 + 69 + 40 + 2 =
     * 118.
     */
    private int computeContentLength() {
		int len = 0;
		len += this.twoHyphens.length();
		len += this.boundary.length();
		len += this.lineEnd.length();
		fileName = fileName.replaceAll(" ","_");
		
		String contentDisposition = "Content-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName + "\""+ this.lineEnd;
		len+=contentDisposition.length();
		
		String contentType = "Content-Type: application/octet-stream"+ this.lineEnd;
		len+=contentType.length();
		
		len += this.lineEnd.length();
        return len;
	}
    
	/**
	 * Meant for callers outside the task; it runs on the caller's thread and does nothing once the
	 * status is already 4.
	 */
	public void uploadCancelled()
	{
		if(uploadStatus != 4)
		{
			Log.d("uploadCancelled::", "Upload cancelled manually");
			handleOnCancelled();
		}
	}
	
	/**
	 * Sets status 4 first, so repeated calls do nothing. A message is put into the response keyed
	 * by whatever "extra_info" holds. A gallery item gets attachment status 2 and temp-file status
	 * 3, and is keyed by "4". Any other case reports the raw responseData.
	 */
	protected void handleOnCancelled()
	{
		if(uploadStatus != 4)
		{
			Log.d("handleonCancelled::", "Upload Cancelled by Asynctask--");
			uploadStatus = 4;
			if(extraObject!=null)
			{
				if(extraObject instanceof EngageMMessage)
				{
					transaction.mResponse.response.put(responseData.get("extra_info"), ((EngageMMessage)extraObject));
				}
				else if(extraObject instanceof CustomGalleryItem)
				{
					CustomGalleryItem customItem = ((CustomGalleryItem)transaction.extraInfo);
					customItem.attachmemt.status = 2;
					MFile tempFile = customItem.uploadedTempFile;
					if(tempFile!=null)
					{
						tempFile.fileUploadStatus = 3;
					}
					
					transaction.mResponse.response.put(uploadStatus+"", (CustomGalleryItem)transaction.extraInfo);
				}
			}
			else
			{
				transaction.mResponse.response.put("hashtable", responseData);
			}
			stateListener.handleThreadState(stateListener, 13);
		}
	}
	
	 /**
	  * AsyncTask passes doInBackground's result here, which can be null if the task never
	  * returned; null is treated as cancelled (4).
	  */
	 @Override
	 protected void onCancelled(Integer uploadStatus)
	 {
		 if(uploadStatus == null)
			 uploadStatus = 4;
		 handleResult(uploadStatus);
	 }

	 @Override
	 protected void onPostExecute(Integer uploadStatus)
	 {
		 handleResult(uploadStatus);
	 }
	 
	/**
	 * Status 2 applies the server response to the extra object. Statuses 1, 3, 4 and 1003 mark the
	 * item failed and report it, and any other value does nothing. Message and gallery branches
	 * each report 12 through the state listener after updating their objects.
	 */
	private void handleResult(Integer uploadStatus) {
		Log.v("handleResult::", "Upload Completed::"+uploadStatus);
		
		if(uploadStatus == 2)
		{
			Log.v("handleResult::", "Upload Completed::extraInfo "+extraObject);
			if(extraObject instanceof EngageMMessage || extraObject instanceof CustomGalleryItem)
			{
				if(extraObject instanceof EngageMMessage)
				{
					String json = responseData.get("extra_info");
					EngageMMessage currentMessage = (EngageMMessage)extraObject;
					try 
					{
						JSONObject jsonObject = new JSONObject(json);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Without an errorCode key, the reply's CONTENT_ID and IMG_URL are copied
						// to the message's file. The first "info" entry then supplies the link,
						// name, type and preview URLs and marks the file uploaded; an empty info
						// list marks it failed.
						parseJsonIntoMap(map, jsonObject);
						//Check for error 
						if(!map.containsKey("errorCode"))
						{
							currentMessage.mfile.id = ""+map.get("CONTENT_ID");
							String imgUrl = ""+map.get("IMG_URL");
							// Concatenating "" with a missing value yields the text "null", so
							// that text is rejected along with the empty string.
							if(!imgUrl.equalsIgnoreCase("null") && imgUrl.length()!=0)
							{
								currentMessage.mfile.documentUrl = ""+map.get("IMG_URL");
							}
							if(map.get("msgID")!=null)
							{
								currentMessage.id = ""+map.get("msgID");
							}
							if(map.get("info")!=null)
							{	
								ArrayList<HashMap<String, Object>> listInfo = (ArrayList<HashMap<String, Object>>)map.get("info");
								if(listInfo!=null && listInfo.size()!=0)
								{
									HashMap<String, Object> infoMap = listInfo.get(0);
									currentMessage.mLink = ""+infoMap.get("mlink");
									currentMessage.mfile.name = ""+infoMap.get("fileName");
									currentMessage.mfile.contentType = ""+infoMap.get("contentType");
									String previewURL2 = ""+infoMap.get("previewURL2");
									if(previewURL2!=null && previewURL2.length()!=0 && !previewURL2.equalsIgnoreCase("null"))
									{
										currentMessage.mfile.docPreviewUrl = previewURL2;
									}
									if(infoMap.containsKey("videoURLMobile"))
									{
										String videoURL = ""+infoMap.get("videoURLMobile");
										if(videoURL.length()!=0 && !videoURL.equalsIgnoreCase("null"))
										{
											currentMessage.mfile.videoMobileURL = videoURL;
										}
									}
									currentMessage.mfile.fileUploadStatus = 2;
									// ackStatus is changed only for a message with no data of its
									// own.
									if(currentMessage.data==null || currentMessage.data.length==0)
									{
										currentMessage.ackStatus = 2;
									}
									DocsCache.masterDocsList.put(currentMessage.mfile.id, currentMessage.mfile);
								}
								else
								{
									currentMessage.mfile.fileUploadStatus = 3;
									if(currentMessage.data==null || currentMessage.data.length==0)
									{
										currentMessage.ackStatus = 1;
									}
								}
							}
						}
						else
						{
							// The CONV_003 error code additionally passes the message to
							// imSettingNotifier, when one is registered, before the file is marked
							// failed.
							if(((String)map.get("errorCode")).equalsIgnoreCase("CONV_003"))
							{
								if(Cache.imSettingNotifier!=null)
								{
									HashMap<String, Object> hashmap = new HashMap<String, Object>();
									hashmap.put("data", currentMessage);
									Cache.imSettingNotifier.settingChange(hashmap);
								}
							}
							currentMessage.mfile.fileUploadStatus = 3;
							if(currentMessage.data==null || currentMessage.data.length==0)
							{
								currentMessage.ackStatus = 1;
							}
						}
					}
					catch (Exception e)
					{
						currentMessage.mfile.fileUploadStatus = 3;
						e.printStackTrace();
					}
					
					// The message is reported even when parsing failed, keyed by the raw response
					// text.
					transaction.mResponse.response.put(responseData.get("extra_info"), currentMessage);
					
					stateListener.handleThreadState(stateListener, 12);
					publishProgress(100);
				}
				else if(extraObject instanceof CustomGalleryItem)
				{
					if(responseData!=null)
					{
						String strResponse = responseData.get("extra_info");
						String filePath = responseData.get("file_path");
						
						if(strResponse!=null && strResponse.trim().length() > 0)
						{
							// FileUtility.getStatus reads the status out of the response body, and
							// only "200" counts as success, even though the HTTP exchange already
							// returned 200.
							String status = FileUtility.getStatus(strResponse);
							
							if(status.equals("200"))
							{
								// With no transaction or extra object, the method returns without
								// notifying the listener.
								if(transaction == null || transaction.extraInfo == null)
									return;
								
								Log.d(logTag, "onUploadFileHandled() set status Success ");
								
								CustomGalleryItem customItem = ((CustomGalleryItem)transaction.extraInfo);
								Attachment mentionAttachment = customItem.attachmemt;
								
								HashMap<String,Object> map = FileUtility.getAttachmentJSONMap(strResponse);
								mentionAttachment.attachmentDetails = new HashMap<>();
								mentionAttachment.attachmentDetails.put("attachmentInfo", map);
				    			
								mentionAttachment.status = 1;
								mentionAttachment.url = filePath;
								
								if(map!=null && map.size()!=0)
								{
									mentionAttachment.id = ""+map.get("id");
									mentionAttachment.name = ""+map.get("fileName");
								}
								// The temp file is dropped from the cache under its old id, and
								// for a new version the old document is removed from its folder.
								// It then takes the server's id and is rewritten in the database
								// via the old id, which is why oldDocId is captured before the
								// overwrite, and is finally re-cached under the new id.
								MFile tempFile = customItem.uploadedTempFile;
								if(tempFile!=null)
								{
									tempFile.fileUploadStatus = 2;
									DocsCache.masterDocsList.remove(tempFile.id);
									
									if(customItem.uploadedTempFile.isNewVersion)
									{
										if(customItem.uploadedTempFile.oldVersionDocId!=null && !customItem.uploadedTempFile.oldVersionDocId.isEmpty())
										{
											MFile fileToBRemove = (MFile)DocsCache.masterDocsList.get(customItem.uploadedTempFile.oldVersionDocId);
											removeFileFromFolder(fileToBRemove);
										}
									}
									
									String oldDocId = customItem.uploadedTempFile.id;
									
									customItem.uploadedTempFile.id = mentionAttachment.id;
									
									if(map!=null && map.size()!=0)
									{
										customItem.uploadedTempFile.mLink = ""+map.get("mlink");
										customItem.uploadedTempFile.contentType = ""+map.get("contentType");
										String PREVIEW_URL2 = ""+map.get("previewURL2");
										if(PREVIEW_URL2!=null && PREVIEW_URL2.length()!=0 && !PREVIEW_URL2.equalsIgnoreCase("null"))
										{
											// A usable preview URL is converted to its HD form;
											// otherwise the preview is cleared, so a stale local
											// preview is not kept.
											customItem.uploadedTempFile.docPreviewUrl = Utility.convertToHDImage(PREVIEW_URL2);
										}
										else
										{
											customItem.uploadedTempFile.docPreviewUrl = "";
										}
										customItem.uploadedTempFile.documentUrl = ""+map.get("shortURL");
										customItem.uploadedTempFile.isDownloaded = true;
										customItem.uploadedTempFile.isViewed = true;
										customItem.uploadedTempFile.name = ""+map.get("fileName");
										
										Utility.updateDocInDB(customItem.uploadedTempFile, oldDocId);
										
										DocsCache.masterDocsList.put(customItem.uploadedTempFile.id, customItem.uploadedTempFile);
									}
									
								}
								transaction.mResponse.response.put(""+uploadStatus, transaction.extraInfo);
								
								stateListener.handleThreadState(stateListener, 12);
							}
							else
							{
								if(transaction == null || transaction.extraInfo == null)
									return;
								
								Log.d(logTag, "onUploadFileHandled() set status Failure ");
								CustomGalleryItem customItem = ((CustomGalleryItem)transaction.extraInfo);
								customItem.attachmemt.status = 2;
								MFile tempFile = customItem.uploadedTempFile;
								if(tempFile!=null)
								{
									tempFile.fileUploadStatus = 3;
									if(customItem.uploadedTempFile.isNewVersion)
									{
										removeFileFromFolder(customItem.uploadedTempFile);
									}
									HashMap<String,Object> map = FileUtility.getAttachmentJSONMap(strResponse);
									if(map!=null && map.size()!=0 && map.get("info")!=null)
									{
										String errorMessage = ""+map.get("info");
										if(!errorMessage.isEmpty())
										{
											MAToast.makeText(context, errorMessage, Toast.LENGTH_LONG);
										}
									}
								}
								transaction.mResponse.response.put(""+uploadStatus, transaction.extraInfo);
								
								stateListener.handleThreadState(stateListener, 12);
							}
						}
						else
						{
							Log.d(logTag, "onUploadFileHandled() either info null or length < 0");
							if(transaction == null)
								return;
							if(transaction.extraInfo == null)
								return;
							CustomGalleryItem customItem = ((CustomGalleryItem)transaction.extraInfo);
							customItem.attachmemt.status = 2;
							MFile tempFile = customItem.uploadedTempFile;
							if(tempFile!=null)
							{
								tempFile.fileUploadStatus = 3;
								if(customItem.uploadedTempFile.isNewVersion)
								{
									removeFileFromFolder(customItem.uploadedTempFile);
								}
							}
							transaction.mResponse.response.put(""+uploadStatus, transaction.extraInfo);
							stateListener.handleThreadState(stateListener, 12);
						}
					}
				}
			}
			else
			{
				transaction.mResponse.response.put("hashtable",responseData);
				stateListener.handleThreadState(stateListener, 12);
			}
		}
		else if(uploadStatus == 1003 || uploadStatus == 3 || uploadStatus == 1 || uploadStatus == 4)//failure and exception
		{
			// The failure branch mirrors handleOnCancelled's marking, but runs for every listed
			// status and leaves uploadStatus unchanged.
			if(extraObject instanceof EngageMMessage || extraObject instanceof CustomGalleryItem)//in case of any service fails
			{
				if(extraObject instanceof EngageMMessage)
				{
					transaction.mResponse.response.put(responseData.get("extra_info"), ((EngageMMessage)extraObject));
				}
				else if(extraObject instanceof CustomGalleryItem)
				{
					CustomGalleryItem item = ((CustomGalleryItem)transaction.extraInfo);
					item.attachmemt.status = 2;
					MFile tempFile = item.uploadedTempFile;
					if(tempFile!=null)
					{
						tempFile.fileUploadStatus = 3;
						
					}
					transaction.mResponse.response.put(uploadStatus+"", transaction.extraInfo);
				}
			}
			else
			{
				transaction.mResponse.response.put("hashtable", responseData);
			}
			// Cancellation is reported with 13, and every other failure status with 10.
			if(uploadStatus == 4)
			{
				stateListener.handleThreadState(stateListener, 13);
			}
			else
			{
				stateListener.handleThreadState(stateListener, 10);
			}
		}
	}
	
	/**
	 * Looks up the parent folder by parentDocID and removes the first entry with a matching id
	 * from folder.files, from the cache and from the database under Cache.lock. It breaks right
	 * after that removal, so the loop never indexes past the shortened list. A missing folder ends
	 * the call without changes.
	 */
	private void removeFileFromFolder(MFile uploadedTempFile)
	{
		if(uploadedTempFile!=null)
		{
			MFolder folder = (MFolder)DocsCache.masterDocsList.get(uploadedTempFile.parentDocID);
			if(folder==null)
			{
				return;
			}
			int size = folder.files.size();
			for(int i=0;i<size;i++)
			{
				MModel file = (MModel)folder.files.get(i);
				if(file.id.equals(uploadedTempFile.id))
				{
					folder.files.remove(i);
					DocsCache.masterDocsList.remove(uploadedTempFile.id);
					synchronized (Cache.lock)
					{
						SQLiteDatabase db = null;
						try
						{
							db = new DBManager(context).getWritableDatabase();
							AdvancedDocumentsTable.deleteDocument(db, uploadedTempFile.id);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							if (db != null)
							{
								db.close();
							}
						}
					}
					break;
				}
			}
		}
	}
	
	
	/**
	 * Recursively turns a JSONObject into HashMaps: arrays become ArrayLists whose object elements
	 * are converted too, and JSONObject.NULL or the string "null" becomes a Java null, since
	 * JSONObject.NULL reports itself equal to null.
	 */
	private static void parseJsonIntoMap( HashMap<String, Object> map, JSONObject jsonObj)throws JSONException 
	{
	    Iterator<String> keysItr = jsonObj.keys();
	    while(keysItr.hasNext()) 
	    {
	        String key = keysItr.next();
	        Object value = jsonObj.get(key);

	        if(value instanceof JSONArray) 
	        {
	            // only objects inside the array are converted to maps
	            JSONArray array = (JSONArray) value;
	            ArrayList<Object> list = new ArrayList<Object>();
	            for(int i = 0; i < array.length(); i++) 
	            {
	                Object element = array.get(i);
	                if(element instanceof JSONObject) 
	                {
	                    HashMap<String, Object> innerMap = new HashMap<String, Object>();
	                    parseJsonIntoMap(innerMap, (JSONObject)element);
	                    list.add(innerMap);
	                }
	                else
	                {
	                    list.add(element);
	                }
	            }
	            value = list;
	        }

	        else if(value instanceof JSONObject) 
	        {
	            HashMap<String, Object> innerMap = new HashMap<String, Object>();
	            parseJsonIntoMap(innerMap, (JSONObject)value);
	            value = innerMap;
	        }
	        else
	        {
	        	if(value==null || value.equals("null") || value.equals(null))
	        	{
	        		value = null;
	        	}
	        }
	        map.put(key, value);
	    }
	}
	
	
	/**
	 * Detaches the row, after which onProgressUpdate only stores values and no longer touches
	 * widgets.
	 */
	public void resetView()
	{
		view=null;
		progressBar=null;
	}
	/**
	 * Lets outside code set the status; setting 4 makes uploadCancelled and handleOnCancelled skip
	 * their work.
	 */
	public void setUploadStatusProgress(int status)
	{
		this.uploadStatus=status;
		
	}
	public int getUploadStatusProgress()
	{
		return uploadStatus;
	}
	/**
	 * Binds a row and repaints it right away with the stored progress and text.
	 */
	public void setView(View v)
	{
		this.view=v;
		if(view!=null)
		{
		    updateProgressView();
		}
	}
	
	public int getProgress()
	{
		return progress;
	}
	public String getProgressText()
	{
		return progressText;
	}
	@Override
	public String toString()
	{
		return "trans: " + transaction + "currentTransaction.extraInfo " + transaction.extraInfo;
	}
}
