/*
 * Shows the details of one file or attachment and then downloads it or hands it to a streaming,
 * PDF or web viewer. onCreate reads the launch extras, finds the attachment list in whichever
 * cache holds the feed, comment, post, task, idea or campaign, and builds the file record through
 * loadFileFromBundle, which registers it in DocsCache.masterDocsList. Launches flagged FROM_LINK
 * are routed later, in onResume, by doc id. Server responses come back through cacheModified,
 * which either routes the file or posts a message that handleUI acts on. startDownload queues a
 * DownloadTransaction, and the IFileDownloadListener callbacks reset the views and, on success,
 * record the attachment in Cache and in DownloadedAttachmentTable.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DownloadedAttachmentTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAPDFActivity;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The activity acts as its own download listener and push notifier, and it also serves as the
 * click listener for the view button and the cancel dialog.
 */
public class AttachmentDownloadView extends EngageBaseActivity implements IFileDownloadListener, IPushNotifier
{
	/**
	 * Set first thing in onCreate and passed wherever an activity or context is needed; onResume
	 * checks it for null before registering with the push service.
	 */
	private WeakReference<AttachmentDownloadView> activityRef;
	/**
	 * The file being shown; loadFileFromBundle swaps it for the cached instance, and cacheModified
	 * and onResume reload it from DocsCache.masterDocsList by docId.
	 */
	private MFile			 	currentFile;
	/**
	 * Comes from the doc_id extra, or from the matched attachment's docId when isYard4App is set;
	 * it keys masterDocsList lookups and the media gallery update in OnDownloadSuccess.
	 */
	private String				docId;
	private MAToolBar toolBar;
	private Dialog cancelDialog;
	/**
	 * Set true in startDownload once permission is held and cleared by resetDownloadViews; while
	 * true, back and home open the cancel dialog instead of leaving, and onResume skips the link
	 * flow.
	 */
	private boolean downloadInProgress;
	private boolean fromLink;
	private boolean fromUpdatedVersion;
	/**
	 * Read only when fromUpdatedVersion is set; startDownload looks for it as a substring of a
	 * version entry's second element.
	 */
	private String versionUrl;
	private boolean isNewVersion;
	/**
	 * The last transaction queued, kept so that confirming the cancel dialog can remove it from
	 * TransactionQManager.
	 */
	private DownloadTransaction mDownloadTransaction;
	private ArrayList<Attachment> attachments;
	/**
	 * The attachment whose id matched the attachmentId extra, or null; only a non-null value makes
	 * OnDownloadSuccess mark it downloaded and store it.
	 */
	private Attachment attachment;
	/**
	 * -1 means no parent; any other value makes onCreate look the comment up as a child of this
	 * parent comment.
	 */
	long parentCommentId = -1;
	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d("AttachmentDownloadView", "onCreate : BEGIN");
		activityRef = new WeakReference<>(this);
		setContentView(R.layout.document_view_layout);
		// The docs directory is created only when storage permission is already held; otherwise
		// startDownload asks for permission later.
		if (PermissionUtil.checkStoragePermission(activityRef.get()))
			Utility.createDirectory(getFilesDir() + getString(R.string.sdcard_docs_path));
		findViewById(R.id.footer_layout).setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		Toolbar toolbar=findViewById(R.id.headerBar);
		toolBar=new MAToolBar(activityRef.get(),toolbar);
		toolBar.setActivityName("",activityRef.get(),true,true);
		if (extras != null)
		{
			String feedId = (String) extras.get("feedID");
			// Bundle.getLong returns 0 for a missing key, so commentId is -1 only when the caller
			// passes -1 explicitly.
			Long commentId = (Long) extras.getLong("commentID");

			if(extras.containsKey("FROM_LINK"))
				fromLink = extras.getBoolean("FROM_LINK");

			if(extras.containsKey("doc_id"))
				docId = extras.getString("doc_id");
			if(extras.containsKey("from_updated_version"))
				fromUpdatedVersion = extras.getBoolean("from_updated_version",false);
			if(fromUpdatedVersion && extras.containsKey("from_updated_version"))
				versionUrl = extras.getString("version_url");
			if(extras.containsKey("isNewVersion"))
			isNewVersion = extras.getBoolean("isNewVersion");
			if(extras.containsKey("parentCommentID"))
			parentCommentId = extras.getLong("parentCommentID");
			// Link launches stop here, so the file is resolved and routed by onResume instead.
			if(!fromLink)
			{
				// A commentID of -1 together with a feedID of "-1" means there is no feed context:
				// the file is built purely from the extras, downloaded at once, and the attachment
				// field stays null.
				if(commentId == -1 && feedId != null && feedId.equals("-1"))
				{
					showFileDetails(loadFileFromBundle(extras));
					startDownload();
				}
				else
				{
					Feed feed = FeedsCache.getInstance().getFeed(feedId);

					// The first source that matches wins: the feed's own attachments when
					// commentId is -1, then a comment of that feed, then Cache.tempCommentList,
					// then a child of parentCommentId.
					if( commentId == -1 && feed != null ) // get attachments of Feed
						attachments = FeedsCache.getInstance().getFeed(feedId).attachments;
					else if( feed != null && feed.getComment(String.valueOf(commentId)) != null )
					{
						// get attachments of COMMENT
						if (feed.getComment(String.valueOf(commentId)) != null)
							attachments = feed.getComment(String.valueOf(commentId)).attachments;
					}
					else if(!Cache.tempCommentList.isEmpty() && Cache.tempCommentList.getElement(commentId+"") != null)
					{
						Comment comment = (Comment) Cache.tempCommentList.getElement(commentId+"");
						if(comment != null)
							attachments = comment.attachments;
					}
					else if(feed != null && parentCommentId!= -1){
						Comment comment = (Comment) feed.comments.getElement(parentCommentId+"");
						if(comment !=null)
						{
							comment = (Comment) comment.childCommentList.getElement(commentId+"");
							if(comment != null)
								attachments = comment.attachments;
						}
					}
					// Fallbacks for a feed id that matched no comment: a post by feed id, a post
					// by id, a post under Cache.tempProjectID, a task from the master or search
					// list, an idea, and finally an idea campaign.
					if(attachments == null && feedId != null){
						PostPageBaseModel pageModel =Cache.getPostFromFeedID(feedId);
						if(pageModel == null)
							pageModel = Cache.getPostFromId(feedId);
						if(pageModel == null && Cache.tempProjectID!=null)
							pageModel = Cache.getPostFromFeedID(feedId, Cache.tempProjectID);
						if(pageModel != null){
							attachments = pageModel.attachments;
						}else{
							AdvancedTask task = TaskCache.master.get(feedId);
							if(task ==null)
								task = (AdvancedTask) TaskCache.searchTaskList.getElement(feedId);
							if(task !=null)
								attachments =task.attachments;
							else {
								Idea idea = (Idea) Cache.getIdea(feedId);
								if(idea != null){
									attachments = idea.attachments;
								}else {
									IdeaCampaign ideaCampaign = (IdeaCampaign) Cache.getIdeaCampaign(feedId);
									if(ideaCampaign != null){
										attachments = ideaCampaign.attachments;
									}
								}
							}
						}
					}
					// When no source yields attachments, the activity closes without showing
					// anything.
					if(attachments == null)
					{
						isActivityPerformed=true;
						finish();
					}
					else
					{
						String clickedAttachmentId = extras.getString("attachmentId");
						Attachment attachment = null;
						// When no id matches, the loop leaves the last element selected, and an
						// empty list leaves it null; the flags set in OnDownloadSuccess go only to
						// a matching element.
						for (int i = 0; i < attachments.size(); i++)
						{
							attachment = attachments.get(i);
							if(attachment.id.equalsIgnoreCase(clickedAttachmentId))
							{
								break;
							}
						}
						// For example, with ids "a" and "b" and a clicked id of "c", the loop
						// stops on "b", the recheck fails and the field becomes null.
						this.attachment = (attachment != null && attachment.id.equalsIgnoreCase(clickedAttachmentId)) ? attachment : null;
						// The header is built from the launch extras, not from the matched
						// attachment.
						showFileDetails(loadFileFromBundle(extras));
						// When isYard4App is set, the file is cached under the attachment's docId
						// so that the response to request type 381 can find it, and a document
						// actions request is sent instead of downloading.
						if(getResources().getBoolean(R.bool.isYard4App))
						{
							docId = attachment.docId;
							DocsCache.masterDocsList.put(docId, currentFile);
							RequestUtility.getDocumentRelatedActionsRequest(activityRef.get(),
									activityRef.get(), docId, false);
						}else startDownload();
					}
				}
			}
		}
		else
		{
			isActivityPerformed=true;
			finish();
		}
		Log.d("AttachmentDownloadView", "onCreate : END");
	}

	/**
	 * Builds an MFile from the extras (id, name, URL, size, owner, updatedAt, feed id), with the
	 * other constructor fields filled with empty strings or "N". If masterDocsList already holds
	 * that id, the cached object is kept, so fields such as contentType, docRole and fileVersions
	 * survive, and only name and isNewVersion are copied onto it. The returned object is the same
	 * instance stored in the cache, so later changes to currentFile also change the cached entry.
	 */
	private MFile loadFileFromBundle(Bundle extras)
	{
		String downloadURL = extras.getString("downloadUrl");
		String clickedAttachmentId = extras.getString("attachmentId");
		String filename = extras.getString("filename");
		String updatedAt = extras.getString("updatedAt", "");
		String size = extras.getString("fileSize");
		String ownerId = extras.getString("fromUserId");
		String ownerName = extras.getString("ownerName");
		String feedId = extras.getString("feedID");
		currentFile = new MFile(clickedAttachmentId, filename, "", downloadURL, "", updatedAt, size, "", ownerId, "", "", "", ownerName, feedId, "", "", "", "N", "N", "N", "", "");
		MFile document = (MFile) DocsCache.masterDocsList.get(currentFile.id);
		if(document != null)
		{
			document.name = currentFile.name;
			document.isNewVersion = currentFile.isNewVersion;
			currentFile = (MFile) DocsCache.masterDocsList.get(currentFile.id);
		}
		else
			DocsCache.masterDocsList.put(currentFile.id, currentFile);

		return currentFile;
	}

	/**
	 * Handles the responses of the document detail and document action requests.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction)
	{
		// The response map is read before the base handler runs; a null or empty map returns the
		// base result without any routing.
		HashMap<String, Object>hashTable = transaction.mResponse.response;
		MResponse baseResponse = super.cacheModified(transaction);
		if(hashTable == null || hashTable.size() <= 0)
			return baseResponse;

		int requestType = transaction.requestType;

		CacheLogger.log("cacheModified() :requestType ", requestType, "EngageBaseActivity");
		// Request type 10 is left entirely to the base class.
		if(requestType == 10)
			return baseResponse;

		if(baseResponse.isError)
		{
			String error = baseResponse.errorString;
			// Only errors for request type 124 are acted on: a non-blank message is posted to
			// mHandler with what -1, and the activity closes. Errors for other request types are
			// only returned.
			if(requestType == 124)
			{
				if (error!= null && error.trim().length() > 0)
				{
					Message msg = mHandler.obtainMessage(-1, 0, 0,error);
					mHandler.sendMessage(msg);
				}
				isActivityPerformed=true;
				finish();
			}
		}
		else if(requestType == 124)
		{
			// On success the file is reloaded by docId and a missing content type is derived from
			// the name. Video or audio goes to the streaming view, PDF goes to the PDF viewer, and
			// anything else shows the details and continues in openFileViewer.
			currentFile	= (MFile)DocsCache.masterDocsList.get(docId);
			
			if(currentFile != null)
			{
				if(currentFile.contentType == null)
    				currentFile.contentType = FileUtility.getMimeType(currentFile.name);
    			if(isVideoFile(currentFile) || FileUtility.isAudio(currentFile.name))
    			{
    				openStreamingViewer();
    			}
    			else if( currentFile.contentType.equals("application/pdf") ||
							 currentFile.contentType.equalsIgnoreCase("application/pdf"))
			{
				openPdfViewer(currentFile);
			}else
				{
					showFileDetails(currentFile);
					openFileViewer();
				}

			}
		} else if(requestType == 381){
			// If the file is cached, routing moves to the UI thread: the message has what 2, arg1
			// -130 and arg2 381, and handleUI checks the file's docRole there.
			currentFile = (MFile)DocsCache.masterDocsList.get(docId);
			if(currentFile !=null){
				Object object = transaction.extraInfo;
				if(object !=null) {
					Message msg = mHandler.obtainMessage(2,-130,requestType,object);
					mHandler.sendMessage(msg);
				}
			}else if(getResources().getBoolean(R.bool.isYard4App))
			{
				HashMap<String,Object> responseMap = transaction.mResponse.response;
				if(responseMap.containsKey("role_name"))
				{
					// The role is read straight from the response because there is no cached file
					// to carry it; string concatenation turns a null value into the text "null".
					String docRole = ""
							+ responseMap.get("role_name");
					// A permitted role is followed by a document details request, whose answer
					// arrives as request type 124.
					if (Utility.canDownloadFolderFile(docRole))
						RequestUtility.sendDocDetailsRequest(docId, "Y",activityRef.get());
					else {
						MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
						resetDownloadViews();
					}
				}
			}
		}
		return baseResponse;
	}
	
	/**
	 * Fills the toolbar and the detail header from the file; when fromUpdatedVersion is set,
	 * doc_title is left as it is and only the toolbar shows the name.
	 */
	private void showFileDetails(MFile file)
	{
		toolBar.setActivityName(file.name,activityRef.get(),true,true);
		toolBar.setActivityTitleToCentre(false);
		if(!fromUpdatedVersion){
			String filename	 	= file.name;
			((TextView)findViewById(R.id.doc_title)).setText(filename);
		}
		String filename	 		= file.name;
		TextView typeTextView   = ((TextView)findViewById(R.id.doc_type_txt));
		String extension		= FileUtility.getExtentionOfFile(filename);
		
		// An empty extension leaves the type text unchanged; otherwise the first character is
		// dropped before upper-casing, so an extension returned as ".pdf" shows as PDF.
		if(extension.length() > 0){
			typeTextView.setText("" + extension.substring(1).toUpperCase());
		}
		
		String fileSize			= FileUtility.getFileSize(file.size);
		
		((TextView)findViewById(R.id.doc_size)).setText(fileSize);
		
		// Adding Creator related view
		findViewById(R.id.info_img).setVisibility(View.INVISIBLE);
		findViewById(R.id.doc_info_img).setVisibility(View.GONE);
		findViewById(R.id.doc_type_img).setVisibility(View.GONE);
		
		String creatorName = file.uploadedBy;

		if(creatorName != null && creatorName.length() > 0)
		{
			((TextView)findViewById(R.id.doc_by_txt)).setText(String.format(getString(R.string.str_format_by), (""+ " ")));
			((TextView)findViewById(R.id.doc_creator_name)).setText(creatorName);
		}
		else
		{
			findViewById(R.id.doc_by_txt).setVisibility(View.GONE);
			findViewById(R.id.doc_creator_name).setVisibility(View.GONE);
		}
		
		
		String timeStamp 	= file.updatedAt;
		long time_in_long 	= System.currentTimeMillis();

		TextView lastModiTextView = ((TextView)findViewById(R.id.doc_time_txt));
		
		// updatedAt is parsed as a long and passed to TimeUtility.formatDate; when it is blank or
		// missing, the current time is shown instead.
		if(timeStamp != null && timeStamp.trim().length() > 0)
			time_in_long = Long.parseLong(timeStamp);
		lastModiTextView.setText(getString(R.string.str_modified) + (" ") + TimeUtility.formatDate(time_in_long));
		
		// Clicks on the view button come back to onClick, which starts the download.
		findViewById(R.id.doc_view_btn).setOnClickListener(activityRef.get());
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
        		// While a download runs, back is consumed and the cancel dialog is shown, but only
        		// if the activity is still alive.
        		if (downloadInProgress)
        		{
        			if(UiUtility.isActivityAlive(activityRef.get()))
    				showCancelDownloadDialog();
        		    return true;
        		}
        		else
        		{
        			return super.onKeyDown(keyCode, event);
        		}
            }
        }
        return super.onKeyDown(keyCode, event);
    }

	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
	       switch (item.getItemId())
	       {
	           case android.R.id.home:
	 
				    // During a download, home returns true after offering the cancel dialog;
				    // otherwise the activity finishes and falls through to the default handling.
				    if (downloadInProgress)
				    {
						if(UiUtility.isActivityAlive(activityRef.get()))
				    	showCancelDownloadDialog();
				        
				        return true;
				    }
				    else
				    {
						isActivityPerformed=true;
				    	finish();
				    }
	           break;
	       }
	       return super.onOptionsItemSelected(item);
	 }
	 
	 private void showCancelDownloadDialog()
	 {
		 // This activity is passed as the dialog's listener; onClick handles the signout yes and
		 // no ids by dismissing cancelDialog, and it also cancels the download on yes.
		 cancelDialog = UiUtility.getDialogBox(activityRef.get(),activityRef.get(),"Cancel",getString(R.string.str_download_cancel_sure));
		 cancelDialog.show();
	 }
    
    @Override public void onClick(View view)
	{
		int ID =  view.getId();
		// The view button starts a download only when external storage reports MEDIA_MOUNTED;
		// otherwise a toast is shown.
		if(ID == R.id.doc_view_btn)
		{
			if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			{
				startDownload();
			}
			else
				showSdcardToast();
		}
		else if(ID == R.id.signout_yes_btn_id){
			// Confirming the cancel resets the views, removes the queued transaction if there is
			// one, then dismisses the dialog and closes.
			resetDownloadViews();
			if(mDownloadTransaction!= null)
				TransactionQManager.getInstance().removeDownloadTransaction(mDownloadTransaction);
			cancelDialog.dismiss();
			isActivityPerformed=true;
			finish();
		}
		else if(ID == R.id.signout_no_btn_id)
		{
			cancelDialog.dismiss();
		}
		else if (ID == R.id.activity_title_logo){
			isActivityPerformed=true;
			finish();
		}
	}
    
    /**
     * Requires storage permission; without it, permission is requested and
     * onRequestPermissionsResult calls this method again once it is granted. PDFs never download
     * here: a name containing ".pdf" anywhere, or a content type of "application/pdf" or "8",
     * opens the PDF viewer and returns.
     */
    private void startDownload()
    {
		if(PermissionUtil.checkStoragePermission(activityRef.get())){
			findViewById(R.id.download_progressbar).setVisibility(View.VISIBLE);
			findViewById(R.id.download_progressbar).setBackgroundResource(0);
			findViewById(R.id.doc_view_btn).setVisibility(View.GONE);
			findViewById(R.id.doc_details_header_id).setVisibility(View.GONE);
			downloadInProgress = true;
			if(currentFile != null){
				if(currentFile.name.toLowerCase().contains(".pdf")){
					openPdfViewer(currentFile);
					return;
				}else if(currentFile.contentType != null
						&& (currentFile.contentType.equals("application/pdf") || currentFile.contentType.equalsIgnoreCase("8"))){
					openPdfViewer(currentFile);
					return;
				}

				showFileDetails(currentFile);
				// A file with this name may already exist in the temporary docs path. If it does
				// and the launch is for an updated version that has version entries, the file is
				// marked downloaded with that path and queued as it is.
				File boxFile = new File(getFilesDir() + getString(R.string.sdcard_docs_temp_path) + currentFile.name);
				String[] valStr = new String[]{ null, null };
				if(boxFile.exists() && fromUpdatedVersion && currentFile.fileVersions != null && !currentFile.fileVersions.isEmpty()){
					currentFile.isDownloaded = true;
					currentFile.localStorageViewPath = boxFile.getAbsolutePath();
					currentFile.localStorageDownloadedPath = boxFile.getAbsolutePath();
					mDownloadTransaction = new DownloadTransaction(284,valStr, this, currentFile,
							new boolean[]{ true, false, false,false,isNewVersion});
				}else{
					currentFile.isDownloaded = false;
					boolean versionFound = false;
					// A version entry matches only if it has exactly three elements and a
					// non-empty second element that contains versionUrl. For example, with
					// documentUrl U and entry {"7", "x/v7", "Draft"} where versionUrl is "x/v7",
					// the copy downloads from "U?versionId=7" and the toolbar shows "Draft". The
					// copy keeps the cached file's base URL unchanged.
					if(fromUpdatedVersion && currentFile.fileVersions != null && !currentFile.fileVersions.isEmpty()){
						MFile copyDoc = new MFile(currentFile);
						for(String str[]:currentFile.fileVersions){
							if(str.length==3 && (!str[1].isEmpty() && str[1].contains(versionUrl))) {
								copyDoc.documentUrl = currentFile.documentUrl + "?versionId=" + str[0];
								DebugLogger.log(new StringBuilder().append(str[0]).append(" url: "), copyDoc.documentUrl,"download url version");
								if(!str[2].isEmpty())
									toolBar.setActivityName(str[2],activityRef.get(),true);
								mDownloadTransaction = new DownloadTransaction(284,valStr, this, copyDoc,
										new boolean[]{ true, false, false,false,isNewVersion});
								versionFound = true;
								break;
							}
						}

					}
					// No matching version: download the current file itself
					if(!versionFound) {
						// Local paths and status are cleared so the queue treats the file as not
						// yet downloaded.
						currentFile.localStorageDownloadedPath = "";
						currentFile.localStorageViewPath = "";
						currentFile.isDownloaded= false;
						currentFile.fileDownloadStatus = -1;
						mDownloadTransaction = new DownloadTransaction(284,valStr, this, currentFile, new boolean[]{ true, false, false,false,isNewVersion});
					}
				}
			}
			// The queue receives currentFile alongside the transaction, even when the transaction
			// carries a version copy.
			TransactionQManager.getInstance().addDownloadAttToQueue(mDownloadTransaction, currentFile);
		}
		else
		{
			PermissionUtil.askStorageStatePermission(activityRef.get());
		}
    }
    /**
     * Maps documentUrl to mobileStreamingUrl in Cache.convertedUrl, then passes the URLs, name and
     * id with a fixed "video/mp4" content type, which is also sent for audio. This activity
     * finishes before the viewer starts, and the new-task flag is added only below API 22.
     */
    private void openStreamingViewer()
    {
    	Intent intent = new Intent(activityRef.get(), StreamingView.class);
		Cache.convertedUrl.put(currentFile.documentUrl, currentFile.mobileStreamingUrl);
	    intent.putExtra("url", currentFile.documentUrl);
		intent.putExtra("videoURL", currentFile.videoUrl);
		intent.putExtra("streamingUrl", currentFile.mobileStreamingUrl);
		intent.putExtra("content_type", "video/mp4");
		intent.putExtra("file_name", currentFile.name);
		intent.putExtra("docID", currentFile.id);

		if (Build.VERSION.SDK_INT < 22)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		isActivityPerformed=true;
		finish();
		startActivity(intent);
    }
    
    /**
     * Hands the URL, name and id to MAPDFActivity, which does its own loading; this activity
     * closes after starting it.
     */
    private void openPdfViewer(MFile file)
    {
	    Intent intent = new Intent(this, MAPDFActivity.class);

	    intent.putExtra("DownloadUrl", file.documentUrl);
	    intent.putExtra("filename", file.name);    
	    intent.putExtra("docID", file.id);
		isActivityPerformed=true;
	    startActivity(intent);
	    finish();
    }

    private void openFileViewer()
	{
		// When box storage is enabled, the file opens in MAWebView at the box viewer path on
		// Engage.domain and Engage.url, keyed by the file id; otherwise it falls back to
		// downloading.
		if(Utility.isBoxStorageEnabled(activityRef.get()))
		{
			Intent intent = new Intent(activityRef.get().getApplicationContext(), MAWebView.class);
			intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url +"/" + "mobile/files/box_viewer?file_id="+currentFile.id);
			intent.putExtra("title", currentFile.name);
			isActivityPerformed = true;
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
		else
		{
			startDownload();
		}
	}
	
    /**
     * The activity closes when the alert is dismissed; if no dialog is returned, it stays open.
     */
    private void showBoxNotConfiguredDialog()
	{
		Dialog boxDialog = UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		if(boxDialog != null)
		{
			boxDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
   				@Override public void onDismiss(DialogInterface dialog)
   				{
   					isActivityPerformed = true;
					finish();
   				}
   			});
		}
	}
    
    /**
     * A content type starting with "video" counts as video. A video extension also counts, and in
     * that case contentType is overwritten with "video" as a side effect.
     */
    private boolean isVideoFile(MFile file)
    {
    	String contentType = file.contentType;
		if (contentType!= null && contentType.startsWith("video"))
		{
			return true;
		}
    	
    	String extension = FileUtility.getExtentionOfFile(file.name);
    	if (FileUtility.isVideo(extension))
    	{
    		file.contentType = "video";
    		return true;
    	}
    	
    	return false;
    }
    
    @Override
	public void handleUI(Message message)
    {
    	switch(message.what)
    	{
	    	// what 1 with arg1 4 shows obj as a toast, and arg1 3 goes to the base class; other
	    	// arg1 values are ignored.
	    	case 1:
	    		switch(message.arg1)
	    		{
		    		case 4:
						String errorMessage = (String) message.obj;
						if (errorMessage != null && errorMessage.trim().length() > 0)
							MAToast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
						break;
					case 3:
						super.handleUI(message);
						break;
					default:
						break;
	    		}
	    		break;
			case 2:
				// The message posted for request type 381 is handled here: a permitted docRole
				// continues to openFileViewer, and any other role shows a toast and closes. Other
				// what 2 messages go to the base class.
				if(message.arg2 == 381){
					if(Utility.canDownloadFolderFile(currentFile.docRole))
						openFileViewer();
					else{
						MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
						isActivityPerformed = true;
						finish();
					}
				}else super.handleUI(message);
				break;
			default:
				break;
    	}
    }
    
    
    /**
     * The view button and header stay hidden after a reset, and clearing downloadInProgress lets
     * back and home leave directly again.
     */
    private void resetDownloadViews()
    {
		findViewById(R.id.download_progressbar).setVisibility(View.GONE);
		findViewById(R.id.info_img).setVisibility(View.INVISIBLE);
		findViewById(R.id.doc_info_img).setVisibility(View.GONE);
		findViewById(R.id.doc_type_img).setVisibility(View.GONE);
		findViewById(R.id.doc_view_btn).setVisibility(View.GONE);
		findViewById(R.id.doc_details_header_id).setVisibility(View.GONE);
		downloadInProgress = false;
    }
    
    private void showSdcardToast()
    {
    	MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
    }
    
    /**
     * Pairs with the registration in onResume, so push notifications reach this activity only
     * while it is started.
     */
    @Override protected void onStop()
    {
    	super.onStop();
		PushService service = PushService.getPushService();
		if (service != null)
		{
			service.unRegisterPushNotifier(activityRef.get());
		}
    }
    
    @Override protected void onPause() 
    {
        super.onPause();
    }
    
    @Override protected void onResume()
    {
        super.onResume();
		PushService service = PushService.getPushService();
		if (service != null)
		{
			if (activityRef != null)
			{
				service.registerPushNotifier(activityRef.get());
			}
		}
		
		// The link flow runs here, not in onCreate, so it waits until no passcode screen is
		// showing; it runs again on every resume while fromLink holds and no download is running.
		if(!Cache.isPasscodeScreenShown && fromLink && !downloadInProgress)
		{
			// A link launch with no doc id cannot be resolved and closes.
			if(docId != null)
			{
				AdvancedDocument docModel = DocsCache.masterDocsList.get(docId);

				// For yard4 we need to check user had permission to download not
				if(docModel == null || docModel.isFolder || fromUpdatedVersion)
				{
					if(!Utility.canShowImage(activityRef.get()))
					{
						showBoxNotConfiguredDialog();
						return;
					}
					if(!getResources().getBoolean(R.bool.isYard4App)){
						RequestUtility.sendDocDetailsRequest(docId, "Y",activityRef.get());
						return;
					}
					RequestUtility.getDocumentRelatedActionsRequest(activityRef.get(), activityRef.get(), docId, false);
				}else
				{
					// The cached file is routed directly; a missing content type is derived from
					// the name first.
					currentFile = (MFile) docModel;
					if (currentFile.contentType == null)
						currentFile.contentType = FileUtility.getMimeType(currentFile.name);

					if(getResources().getBoolean(R.bool.isYard4App)){
						// With isYard4App and a known docRole, permission is decided here without
						// a request; a denied role shows a toast but keeps the activity open.
						if(currentFile.docRole != null && !currentFile.docRole.isEmpty()){
							if (Utility.canDownloadFolderFile(currentFile.docRole)) {
								openFileViewer();
								return;
							}
							else {
								MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
								return;
							}
						}
					}
					// With isYard4App and no role cached yet, the actions request fetches it, and
					// handling resumes in cacheModified.
					if(getResources().getBoolean(R.bool.isYard4App)
							&& (currentFile.docRole == null || currentFile.docRole.isEmpty())) {
						RequestUtility.getDocumentRelatedActionsRequest(activityRef.get(), activityRef.get(), docId, false);
						return;
					}
					// Media goes to streaming. Other files show their details, then open when
					// canShowImage passes, or show the not-configured dialog when it fails.
					if(isVideoFile(currentFile) || FileUtility.isAudio(currentFile.name))
					{
						openStreamingViewer();
					}
					else
					{
						showFileDetails(currentFile);
						if(Utility.canShowImage(activityRef.get()))
							openFileViewer();
						else
							showBoxNotConfiguredDialog();
					}

				}
			}else
			{
				isActivityPerformed=true;
				finish();
			}
		}
    }
    
    @Override protected void onDestroy()
    {
    	super.onDestroy();
    	
    	if (cancelDialog != null)
    		cancelDialog = null;
    }

	@Override public void onDownloadStarted(Object task, Object viewId)
	{
		// The file is taken from the running transaction's extraInfo; the view id and task are
		// stored on it, and the progress bar is tagged and handed to TransactionQManager to
		// display progress.
		ThreadTask mTask = (ThreadTask) task;
		MFile file = (MFile) mTask.threadModel.getTransaction().extraInfo;
		file.viewId = (Integer) viewId;
		file.task = mTask;
		int viewID = R.id.download_progressbar;

		findViewById(viewID).setTag(file.viewId);
		TransactionQManager.getInstance().setDownloadProgressView(file,file.task,findViewById(viewID));
	}

	@Override public void gotPush(HashMap data){}
	@Override public void onFileHandled(Object identity, String fileName){}
	@Override
	public void onFileOpened()
	{
		// Every end of a download (opened, cancelled, failed, succeeded) goes through
		// resetDownloadViews.
		resetDownloadViews();
	}
	@Override
	public void OnDownloadCancel()
	{
		resetDownloadViews();
	}
	
	@Override
	public void OnDownloadFailure(String string)
	{
		// Failure code "1003" posts the malformed URL message; every failure resets the views.
		if (string.equals("1003"))
		{
			Message msg = mHandler.obtainMessage(-1, 0, 0,getString(R.string.EXP_MALFORMED_URL));
			mHandler.sendMessage(msg);
		}
		
		resetDownloadViews();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// 1000: storage permission request
		if (requestCode == 1000)
		{
			if (permissions.length > 0)
			{
				// Nothing happens here while a rationale should still be shown. Otherwise a
				// granted permission restarts the download, and a denied one opens the settings
				// dialog. The base class is always called afterwards.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
				{
					if(ContextCompat.checkSelfPermission(this,permissions[0])== PackageManager.PERMISSION_GRANTED)
					{
						// now the permission has been granted...
						startDownload();
					}
					else
					{
						PermissionUtil.showPermissionDialogSetting(activityRef.get(),permissions[0],true);
					}
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void OnDownloadSuccess()
	{
		// With a matched attachment, it is flagged downloaded and no longer new, added to the
		// cache and stored in DownloadedAttachmentTable under Cache.lock, and the activity closes.
		// Otherwise only the media gallery item for docId, if any, is updated, and the screen
		// stays open.
		resetDownloadViews();
		if(attachment != null)
		{
			attachment.downloadFlag = true;
			attachment.isNewVersion = false;
			synchronized(Cache.lock)
			{
				Cache.getInstance().addDownloadedAttachment(attachment);
				// A database handle is opened for this single record and closed right after, still
				// inside the lock.
				SQLiteDatabase database = new DBManager(activityRef.get()).getWritableDatabase();
				DownloadedAttachmentTable.addRecord(database, attachment.id, attachment.feedID, attachment.commentID, attachment.name, attachment.size,attachment.url,attachment.attachmentDownloadedTime);
				database.close();
			}
			isActivityPerformed=true;
			finish();
		}else{
			if(Cache.mediaGalleryMasterList.containsKey(docId)){
				((MediaGalleryItem)Cache.mediaGalleryMasterList.get(docId)).isNewVersion = false;
				((MediaGalleryItem)Cache.mediaGalleryMasterList.get(docId)).isDownloaded = true;
			}
		}
	}

}
