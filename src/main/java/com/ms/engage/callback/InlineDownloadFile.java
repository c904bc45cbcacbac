/*
 * Downloads one document on a background task, shows its percentage in a progress view, and stores
 * the document encrypted in the downloaded-docs folder. The constructor starts the task itself
 * with the document URL plus a session query. doInBackground hands the request to
 * CommunicationManager and polls until gotResponse, the IHttpListener callback, supplies a stream
 * or an error status. The stream is copied into a timestamped temp file, which is then encrypted
 * into the final file. onPostExecute updates the document, the saved-docs table and the DocsCache
 * lists, then reports to the listener; onCancelled removes files left by an interrupted download.
 */
package com.ms.engage.callback;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.ui.NewAdvancedDocsRecyclerAdapter;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import ms.imfusion.comm.MResponse;

@SuppressWarnings({"deprecation", "MismatchedQueryAndUpdateOfCollection"})
public class InlineDownloadFile extends AsyncTask<String, Integer, Integer> implements IHttpListener
{
	// Result codes passed from doInBackground to onPostExecute; values above CONNECTION_FAILED
	// carry an HTTP response code added to it.
	public final static int DOWNLOAD_COMPLETE	= 2;
	private final static int EXCEPTION				= 3;
	private final static int DOWNLOAD_CANCELLED	= 4;
	private static final int CONNECTION_FAILED = 1003;

	private int status;

	private File newFile;

	private ProgressBar progressBar	= null;

	// Volatile so the polling loop in doInBackground sees the values that gotResponse sets.
	private volatile boolean waitingForResponse = true;

	private volatile InputStream dataStream;
	private FileOutputStream fileOutputStream;
	// Total length reported with the response; it is the divisor for the progress percentage.
	private Long streamLength;
	private File tempFile			= null;
	private static String logTag 	= "IDF";
	// Held softly so the task does not keep the activity strongly reachable; each use goes through
	// get().
	private SoftReference<Activity> activityRef;

    private MFile document;
    private View view;

    private IFileDownloadListener listener;
	private TextView progressUnitView;
    // Appended to the document URL so the request carries the session id that is current when the
    // object is created.
    private String sessionQuery = "?_felix_session_id=" + Engage.sessionId;

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// The view is already assigned, because the constructor sets it before calling execute; it
		// must contain progress_bar and progress_bar_unit, which are reset to zero here.
		progressBar = view.findViewById(R.id.progress_bar);
		progressBar.setProgress(0);
		progressUnitView = view.findViewById(R.id.progress_bar_unit);
		progressUnitView.setText("0%");
	}

	public InlineDownloadFile(Activity activityObj, IFileDownloadListener listener, MFile document, View view)
	{
		activityRef = new SoftReference<>(activityObj);
		this.view = view;
        this.document = document;
		this.listener = listener;
        // Without a push service instance, the previous static logTag stays in use.
        if(PushService.getPushService() != null)
		logTag = Utility.getTag(PushService.getPushService().getApplicationContext(), "InlineDownloadFile", "IDF");

        // Creating the object starts the download, and an AsyncTask can be executed only once.
        execute(this.document.documentUrl+ sessionQuery);
	}

	@Override
	protected Integer doInBackground(String... arr)
	{
		Log.d("InlineDownLoadFile", "arr " + arr[0]);
		int percentDownload = 0;
		new CommunicationManager().sendRequestForAttDownload(arr[0], this);
		// 1 marks the wait; if no later step changes it, onPostExecute treats it as a failure.
		status = 1;

		// Polls every 500 ms and checks for cancellation on each pass; an interrupt leaves the
		// loop with whatever gotResponse has set so far.
		while (waitingForResponse)
		{
			try
			{
				if (isCancelled())
				{
					status = DOWNLOAD_CANCELLED;
					waitingForResponse = false;
					return status;
				}

				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				Log.d("InlineDownloadFile", "InterruptedException " + e.getMessage());
				break;
			}
		}

		try
		{
			Log.d("InlineDownloadFile", "dataStream " + dataStream);
			// A null stream means gotResponse reported an error, so status keeps the code it set
			// and no file is written.
			if (dataStream != null)
			{
                newFile = FileUtility.getFile(
						activityRef.get(),
						activityRef.get().getResources().getString(R.string.sdcard_docs_downloaded_path), document.name);

				// Old temp files are deleted before a new temp name is made from the temp_file
				// string followed by the current time in milliseconds.
				EncryptDecryptUtility.deleteFile(activityRef.get().getString(R.string.sdcard_docs_downloaded_path), activityRef.get().getString(R.string.temp_file));
				tempFile = FileUtility.getFile(
						activityRef.get(),
						activityRef.get().getResources().getString(R.string.sdcard_docs_downloaded_path), activityRef.get().getString(R.string.temp_file)+System.currentTimeMillis());
				Log.d("InlineDownloadFile", "tempFile "+tempFile.getPath());
				Log.d("InlineDownloadFile", "newFilFile "+newFile.getPath());
				// The document name comes from the response data; a name with steps such as "../"
				// resolves outside the docs folder and is rejected, which ends as EXCEPTION.
				if (!isInsideFolder(tempFile.getAbsoluteFile().getParentFile(), newFile))
				{
					throw new IOException("Invalid document name");
				}

				fileOutputStream = new FileOutputStream(tempFile ,true);
				long bytesDownloaded = 0;
				int bytesRead;
				final byte[] data = new byte[1024];

				// Copies in 1024-byte chunks; the percent is bytes so far times 100 divided by the
				// total, so 512000 of 1024000 bytes gives 50.
				while ((bytesRead = dataStream.read(data)) != -1)
				{
					bytesDownloaded += bytesRead;

					// A cancel during the copy returns at once; the finally block still closes
					// both streams, and no encrypted file is made.
					if (isCancelled())
					{
						status = DOWNLOAD_CANCELLED;

						return status;
					}
					fileOutputStream.write(data, 0, bytesRead);
					// Publish Percent Values
					percentDownload = (int) (bytesDownloaded * 100 / streamLength);
					publishProgress(percentDownload);
				}
				status = DOWNLOAD_COMPLETE;
			}
		} catch (SSLException e) {
			Log.e(logTag, "doInBackground:SSLE");
			status = EXCEPTION;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			Log.e(logTag, "doInBackground:STC");
			status = CONNECTION_FAILED;
		} catch (Exception e) {
			Log.e(logTag, "doInBackground:E");
			status = EXCEPTION;
			e.printStackTrace();
		} finally {
			try {
				if (dataStream != null) dataStream.close();
				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (status == DOWNLOAD_COMPLETE)
		{
			 // Only a fully copied download is encrypted from the temp file into newFile.
			 FileUtility.storeEncryptedFile(tempFile, newFile,activityRef.get());
		}

		return status;
	}

    public MFile getDocument() {
        return document;
    }

	// Canonical paths resolve ".." steps; the trailing separator stops a sibling folder such as
	// "docs2" from matching the base "docs". The method returns false for null input or when a
	// path cannot be resolved.
	private static boolean isInsideFolder(File folder, File file)
	{
		if (folder == null || file == null)
			return false;
		try
		{
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

    @Override
	public MResponse gotResponse(HashMap data)
	{
		Log.d("InlineDownloadFile", "gotResponse :: " + data);

		MResponse response = new MResponse();
		// A non-null "inputstream" entry means success. Otherwise the status becomes EXCEPTION for
		// an "sslException" message, or CONNECTION_FAILED plus the response code (1003 + 404 =
		// 1407), or plain 1003 when no code is given.
		InputStream stream = (InputStream) data.get("inputstream");
		if (stream != null)
		{
			dataStream = stream;
			streamLength = (Long) data.get("streamLength");
		}
		else {
			if (data.containsKey("errorMessage") && ((String) data.get("errorMessage")).equalsIgnoreCase("sslException")) {
				DebugLogger.d(new StringBuilder("gotResponse :: "), (String) data.get("errorMessage"), "InlineDownloadFile");
				status = EXCEPTION;
			} else {
				if (!data.containsKey("response_code")) {
					status = CONNECTION_FAILED;
				} else {
					status = CONNECTION_FAILED + (int) data.get("response_code");
				}
			}
		}
		// Cleared last, after the stream and status are set, so the polling loop reads a complete
		// result.
		waitingForResponse = false;
		Log.d("InlineDownloadFile", "dataStream :: " + dataStream);
		return response;
	}

	@Override
	protected void onCancelled()
	{
		// Resets the document's flags and deletes any file at its final path inside the docs
		// folder, then notifies the listener and removes leftover temp files.
		document.isDownloaded = false;
		document.isViewed = false;
		String localStorageDownloadPath = activityRef.get().getFilesDir()+activityRef.get().getResources().getString(R.string.sdcard_docs_downloaded_path)+ document.name;

		File destFile = new File(localStorageDownloadPath);
		File docsFolder = new File(activityRef.get().getFilesDir()+activityRef.get().getResources().getString(R.string.sdcard_docs_downloaded_path));
		if(destFile.exists() && isInsideFolder(docsFolder, destFile))
			new File(localStorageDownloadPath).delete ();

		document.localStorageDownloadedPath = "";
		listener.OnDownloadCancel();
		// delete leftover temp files
		EncryptDecryptUtility.deleteFile(activityRef.get().getFilesDir()+activityRef.get().getResources().getString(R.string.sdcard_docs_downloaded_path),activityRef.get().getString(R.string.temp_file));

	}

	@Override
	protected void onPostExecute(Integer result)
	{
	Log.d("onPostExecute::", "DownLoad Completed--" + result);
	 // On success the document gets its local path, its flags and an mLink built from domain, url
	 // and the Base64 of its id; its saved-docs row is replaced by a delete followed by an add.
	 if (result == DOWNLOAD_COMPLETE)
	 {
		 SQLiteDatabase db = null;
		 try
		 {
			 document.localStorageDownloadedPath = newFile.getPath();
			 document.isViewed = true;
			 document.isDownloaded = true;
			 document.mLink = "https://" + Engage.domain + "." + Engage.url + "/" + "mlink/file/" + Base64.encodeToString(document.id.getBytes(), Base64.DEFAULT);
             db = new DBManager(activityRef.get()).getWritableDatabase();

			 SavedDocsTables.deleteDownloadedDocument(db, document.id);
		    SavedDocsTables.addFile(document, db);

		     MFile docFileObj;
		     // Copies the new state into the cached master entry; if any step throws, the catch
		     // only logs it and the listener gets no callback.
		     docFileObj = (MFile) DocsCache.masterDocsList.get(document.id);
		     docFileObj.merge(document);
		     docFileObj.localStorageDownloadedPath = document.localStorageDownloadedPath;
		     docFileObj.localStorageViewPath = document.localStorageDownloadedPath;
		     docFileObj.isViewed = document.isViewed;
		     docFileObj.isDownloaded = document.isDownloaded;

		     // The entry in the downloaded-docs list is updated too when present. Either that
		     // entry or the master one is then moved to the front of the list.
		     docFileObj = DocsCache.downloadDocuments.getElement(document.id);

		     if(docFileObj != null){
				 docFileObj.merge(document);
				 docFileObj.localStorageDownloadedPath = document.localStorageDownloadedPath;
				 docFileObj.localStorageViewPath = document.localStorageDownloadedPath;
				 docFileObj.isViewed = document.isViewed;
				 docFileObj.isDownloaded = document.isDownloaded;
			}
			else
				docFileObj = (MFile) DocsCache.masterDocsList.get(document.id);

			 DocsCache.tempSavedDocuments.remove(document.id);

			NewAdvancedDocsRecyclerAdapter.removeDocFromTaskList(document);
			DocsCache.downloadDocuments.remove(docFileObj.id);
			DocsCache.downloadDocuments.add(0, docFileObj);
			listener.OnDownloadSuccess();
		  }
		  catch (Exception e)
		  {
		  Log.e(logTag, "doInBackground:E");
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
	 else
	 {
	  // Failure codes are EXCEPTION, the waiting value 1, and connection failures with or without
	  // an added response code.
	  if(result == EXCEPTION || result == 1 || result == CONNECTION_FAILED || result > CONNECTION_FAILED)
	  {
			document.isDownloaded = false;
		  document.isViewed = false;

		  // Removes this document's task from the adapter's task list before the listener receives
		  // the code as a string.
		  for (InlineDownloadFile df : NewAdvancedDocsRecyclerAdapter.taskList)
		  {
		   if (df.document.id.equals(document.id))
		   {
			NewAdvancedDocsRecyclerAdapter.taskList.remove(df);

		   }
		  }
			listener.OnDownloadFailure(result+"");
	  }
	 }

	 // The progress view is hidden on every outcome that reaches this point.
	 if(view != null){
		 view.setVisibility(View.GONE);
	 }
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		// Receives the percent published by doInBackground; turning off indeterminate mode makes
		// the bar show that value.
		progressUnitView.setText(values[0] + "%");
		progressBar.setProgress(values[0]);
		progressBar.setIndeterminate(false);
	}
}
