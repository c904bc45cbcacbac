package com.ms.engage.ui;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import java.util.ArrayList;
import ms.imfusion.model.MConversation;

public class AdvancedTaskDetails extends EngageBaseActivity
{
	private String headerTitle;

	/**
	 * Picked (not captured) attachments across results; rebuilt on each single-type pick.
	 */
	private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();

	/**
	 * Captured and mixed image/video items; only ever added to here or removed elsewhere.
	 */
	private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();

	/**
	 * Merged, time-sorted copy of capturedItems and galleryItems.
	 */
	private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();

	boolean hasChanges = false;
	private AdvancedTask advancedTask;

	private String feedId;
	private String projectId = "";
	String notes = "";

	private String originalName = "";
	private String assigneeText = "";
	private ArrayList attachmentList = new ArrayList<>();
	private ArrayList addedAttachments = new ArrayList<>();

	private MAUploadModel uploadModel;

	AppCompatDialog appDialog;

	private  HashTagChooserFragment hashTagFragment;
	private boolean isOverdue;

	private String pendingAction="";
	
	private ViewGroup milestoneContainer;
	private boolean isLatestServer;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Runs for every request code except 3, even when the result is not RESULT_OK, and drops
		// the cached member list of the current project.
		if(projectId != null && requestCode != 3) {
			MConversation conversation = MATeamsCache.getInstance()
					.getProject(projectId); 
			if (conversation != null)
				conversation.members.clear();
		}

		if(resultCode == RESULT_OK){
			switch(requestCode){
				case 8:
				    if(resultCode != RESULT_OK)
	    				return;
					findViewById(R.id.normal_attachment_view).setVisibility(View.VISIBLE);
					if(data.hasExtra("captured_item")){
						CustomGalleryItem customGalleryItem = (CustomGalleryItem) data.getSerializableExtra("captured_item");
						addAttachment(customGalleryItem);
					}else{
						
						ArrayList<CustomGalleryItem> lcapturedVideos = new ArrayList<>();
						ArrayList<CustomGalleryItem> lcapturedItems = new ArrayList<>();
						ArrayList<CustomGalleryItem> lcapturedAudios = new ArrayList<>();
						ArrayList<CustomGalleryItem> lcapturedFiles = new ArrayList<>();	
						ArrayList<CustomGalleryItem> originalList =  new ArrayList<>();
						ArrayList<CustomGalleryItem> deletedAttachments =  new ArrayList<>();
						ArrayList<CustomGalleryItem> lcapturedAttachments =  new ArrayList<>();
					
						ArrayList<CustomGalleryItem> updatedList = (ArrayList <CustomGalleryItem>)data.getSerializableExtra("updated_list");
						String mimeType = data.getStringExtra("mimetype");
						
						// For a single-type pick, the items already in galleryItems are split into
						// per-type local lists first, so the branch below can replace only the
						// picked type and keep the others. Already-picked items over the limit are
						// reported again here.
						if (!mimeType.equalsIgnoreCase("image/video")  && galleryItems.size()>0) {
							final int videoMaxSize = 200;
							int errorMode=0;
							String strFileName = "";
							
							for (CustomGalleryItem item : galleryItems) {
								String fileName = item.fileName;									
								if(FileUtility.checkForFileSize(item.fileSize,videoMaxSize))
								{
									strFileName += fileName+",";
									errorMode =1;
								}
								// Split the already picked items by type
								if (item.mimeType.startsWith("video")) {
									lcapturedVideos.add(item);
								} else if (item.mimeType.startsWith("image")) {
									lcapturedItems.add(item);
								} else if (item.mimeType.startsWith("audio") || item.mimeType.startsWith("application")) {
									lcapturedAudios.add(item);
								} else if (item.mimeType.startsWith("file") || item.mimeType.startsWith("text")) {
									lcapturedFiles.add(item);
								}
							}
							
							if (errorMode == 1) {
								
								// The trailing comma is cut from the joined names, e.g.
								// "a.mp4,b.mp4," becomes "a.mp4,b.mp4". This is safe because
								// errorMode is 1 only after at least one name plus a comma was
								// appended.
								Message m = mHandler.obtainMessage(-1, 1, 1,
										strFileName.substring(0, strFileName.length() - 1)
												+ " "
												+ String.format(
														getString(R.string.error_in_uploading_video_file),
														String.valueOf(videoMaxSize)));
	
								mHandler.sendMessage(m);
	
							
							}						
						}
						
						if(mimeType.equalsIgnoreCase("image/video")){
							
							final int videoMaxSize = 200;							
							int errorMode=0;
							String strFileName = "";
							
							for (CustomGalleryItem item : updatedList) {
								String fileName = item.fileName;									 
								if(FileUtility.checkForFileSize(item.fileSize,videoMaxSize))
								{
									strFileName += fileName+",";
									errorMode =1;
								}
								else {
									Attachment attachment = Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
									attachment.taskID = pendingAction;
									item.attachmemt = attachment;
									
									lcapturedAttachments.add(item);
									
									// Sleeping 2 ms makes System.currentTimeMillis() advance, so
									// each item in this loop passes a different time string to
									// Utility.getAttachment.
									try {
										Thread.sleep(2);
									} catch (Exception e) {

									}
								}
							}
							
							if (errorMode == 1) {							
								Message m = mHandler.obtainMessage(-1, 1, 1,
										strFileName.substring(0, strFileName.length() - 1)
												+ " "
												+ String.format(
														getString(R.string.error_in_uploading_video_file),
														String.valueOf(videoMaxSize)));
	
								mHandler.sendMessage(m);
	
							}
												
						}else if (mimeType.startsWith("video")) {							
							// The old items of this type move to originalList and the list is
							// refilled from updatedList. The id comparison further down then tells
							// kept items from deselected ones.
							originalList.addAll(lcapturedVideos);
							lcapturedVideos.clear();								
							
							final int videoMaxSize = 200;							
							int errorMode=0;
							String strFileName = "";
							for (CustomGalleryItem item : updatedList) {
								String fileName = item.fileName;									
								if(FileUtility.checkForFileSize(item.fileSize,videoMaxSize))
								{
									strFileName += fileName+",";
									errorMode =1;
								}
								else {
									Attachment attachment = Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
									attachment.taskID = pendingAction;
									item.attachmemt = attachment;
									lcapturedVideos.add(item);
									
									try {
										Thread.sleep(2);
									} catch (Exception e) {

									}
								}
								
							}
							
							if (errorMode == 1) {							
								Message m = mHandler.obtainMessage(-1, 1, 1,
										strFileName.substring(0, strFileName.length() - 1)
												+ " "
												+ String.format(
														getString(R.string.error_in_uploading_video_file),
														String.valueOf(videoMaxSize)));
	
								mHandler.sendMessage(m);
	
							}
							
							// When every picked video was rejected, this break leaves the switch
							// early: galleryItems, the upload model and SELECTED_ATTACHMENT_COUNT
							// stay unchanged, and only setupAttachmentViews and scrollToBottom
							// run.
							if(lcapturedVideos.isEmpty()){
								break;
							}							
						
						} else if (mimeType.startsWith("image")) {							
							originalList.addAll(lcapturedItems);
							lcapturedItems.clear();
							
							// Images get no size check. Captured images go straight into the
							// capturedItems field; picked ones replace the local image list.
							for (CustomGalleryItem item : updatedList) {
								Attachment attachment = Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
								attachment.taskID = pendingAction;
								item.attachmemt = attachment;
								if (item.isCaptured) {
									capturedItems.add(item);
								} else {
									lcapturedItems.add(item);
								}									
								try {
									Thread.sleep(2);
								} catch (Exception e) {

								}
							}							
						} else if (mimeType.startsWith("audio") || mimeType.startsWith("application")) {							
							originalList.addAll(lcapturedAudios);
							lcapturedAudios.clear();
							
							for (CustomGalleryItem item : updatedList) {
								Attachment attachment = Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
								attachment.taskID = pendingAction;
								item.attachmemt = attachment;
								lcapturedAudios.add(item);
								try {
									Thread.sleep(2);
								} catch (Exception e) {

								}
							}								 
						}else if (mimeType.startsWith("file") || mimeType.startsWith("text") ) {							
							originalList.addAll(lcapturedFiles);
							lcapturedFiles.clear();
							
							final int videoMaxSize = 200;
							int errorMode=0;
							int errorMode1=0;
							String strFileName = "";
							String strVideoName = "";
							for (CustomGalleryItem item : updatedList) {
								String fileName = item.fileName;
								// In the file branch, the type is decided by the extension of
								// sdcardPath. Videos are checked against videoMaxSize, everything
								// else against the one-argument size check, and each group gets
								// its own message.
								String ext = FileUtility.getFileExtention(item.sdcardPath);
								
								if (FileUtility.isVideo(ext)) {
									if(FileUtility.checkForFileSize(item.fileSize,videoMaxSize)){
										strVideoName += fileName+",";
										errorMode1 =1;
									}else{
										item.attachmemt=Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
										lcapturedFiles.add(item);
										try {
											Thread.sleep(2);
										} catch (Exception e) {
	
										}
									}
								} else {
									if(FileUtility.checkForFileSize(item.fileSize)){								
										strFileName += fileName+",";
										errorMode =1;									
									}else{									
										Attachment attachment = Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
										attachment.taskID = pendingAction;
										item.attachmemt = attachment;
										lcapturedFiles.add(item);
										try {
											Thread.sleep(2);
										} catch (Exception e) {
	
										}
									}
								}								
							}
							
							if (errorMode ==1 || errorMode1 ==1) {								
								// The combined message puts the video part first, ending in a
								// newline, then the file part. Either part is empty when its group
								// had no rejects.
								strVideoName=  (errorMode1 == 1 ? (strVideoName.substring(0, strVideoName.length() - 1)
										+ " "
										+ String.format(
												getString(R.string.error_in_uploading_video_file),
												String.valueOf(videoMaxSize))+"\n") : "" )+ (errorMode == 1 ? (strFileName.substring(0, strFileName.length() - 1)
												+ " "
												+ getString(R.string.error_in_uploading_large_file)
												) : "" );
								Message m = mHandler.obtainMessage(-1, 1, 1,
										strVideoName);
	
								mHandler.sendMessage(m);	
							}
							// Same early exit as for videos when no file survived the size checks.
							if(lcapturedFiles.isEmpty()){								
								break;
							}	
							
						}					
						
						// A mixed "image/video" pick only adds to capturedItems and leaves
						// galleryItems as it was.
						if(mimeType.equalsIgnoreCase("image/video")){
							if(lcapturedAttachments.size()>0){
								capturedItems.addAll(lcapturedAttachments);
							}							
						}else{
							// Carry over existing attachments and collect the deselected items to remove from the upload model
							if(mimeType.startsWith("video")){
								// Each previously picked item found by id in the new selection
								// hands its existing attachment object to the new item, so the
								// later removal from advancedTask.attachments matches by identity.
								// Items not found are deselected and queued for removal.
								for (int counter = 0; counter < originalList.size(); counter++) {	
									boolean flag = false;
									for (int innerCounter = 0; innerCounter < lcapturedVideos
											.size(); innerCounter++) {		
										if (originalList.get(counter).id.equals(lcapturedVideos
												.get(innerCounter).id)) {												
											lcapturedVideos.get(innerCounter).attachmemt=originalList.get(counter).attachmemt;
											flag = true;
											break;
										}
									}										
									if (!flag) {														
										deletedAttachments.add(originalList.get(counter));
									}
								}
							}else if(mimeType.startsWith("image")){
								for (int counter = 0; counter < originalList.size(); counter++) {
									boolean flag = false;
									for (int innerCounter = 0; innerCounter < lcapturedItems
											.size(); innerCounter++) {
										if (originalList.get(counter).id.equals(lcapturedItems
												.get(innerCounter).id)) {
											lcapturedItems.get(innerCounter).attachmemt=originalList.get(counter).attachmemt;
											flag = true;
											break;
										}										
									}							
									if (!flag) {
										deletedAttachments.add(originalList.get(counter));
									}
								}
							}else if(mimeType.startsWith("audio") || mimeType.startsWith("application")){
								
								for (int counter = 0; counter < originalList.size(); counter++) {
									boolean flag = false;
									for (int innerCounter = 0; innerCounter < lcapturedAudios
											.size(); innerCounter++) {
										if (originalList.get(counter).id.equals(lcapturedAudios
												.get(innerCounter).id)) {
										
											lcapturedAudios.get(innerCounter).attachmemt=originalList.get(counter).attachmemt;
											flag = true;
											break;
										}										
									}							
									if (!flag) {
										deletedAttachments.add(originalList.get(counter));
									}
								}
								
							}else if(mimeType.startsWith("file") || mimeType.startsWith("text")){
								for (int counter = 0; counter < originalList.size(); counter++) {
									boolean flag = false;
									for (int innerCounter = 0; innerCounter < lcapturedFiles
											.size(); innerCounter++) {
										if (originalList.get(counter).id.equals(lcapturedFiles
												.get(innerCounter).id)) {
											lcapturedFiles.get(innerCounter).attachmemt=originalList.get(counter).attachmemt;
											flag = true;
											break;
										}										
									}							
									if (!flag) {
										deletedAttachments.add(originalList.get(counter));
									}
								}
							}
							
							// Clean the gallery items
							galleryItems.clear();
							if(lcapturedVideos.size()>0)
							galleryItems.addAll(lcapturedVideos);
							if(lcapturedItems.size()>0)
							galleryItems.addAll(lcapturedItems);
							if(lcapturedAudios.size()>0)
							galleryItems.addAll(lcapturedAudios);
							if(lcapturedFiles.size()>0)
							galleryItems.addAll(lcapturedFiles);

						}
						
						
						// Sort the items 
						ArrayList<CustomGalleryItem> files = new ArrayList<>();
						// attachmentItems is always the full set, captured plus picked, sorted by
						// updated time. Only the list touched by this result is passed to
						// addAttachments.
						if(capturedItems.size()>0)
						files.addAll(capturedItems);
						files.addAll(galleryItems);
						Cache.getInstance().sortListByUpdatedTime(files);

						// Add the items to the main UI
						attachmentItems.clear();
						attachmentItems.addAll(files);
						if(mimeType.equalsIgnoreCase("image/video"))
 							addAttachments(capturedItems);  							
						else if(mimeType.startsWith("video"))
							addAttachments(lcapturedVideos);  
						else if(mimeType.startsWith("image"))
							addAttachments(lcapturedItems); 							
						else if(mimeType.startsWith("audio") || mimeType.startsWith("application"))
							addAttachments(lcapturedAudios);
						else if (mimeType.startsWith("file")) 
							addAttachments(lcapturedFiles);
						

						// Remove the deselected items from the upload model
						if (deletedAttachments.size() > 0 && deletedAttachments.size() > 0
								 && uploadModel != null) {
							uploadModel.removeAttachment(deletedAttachments);

							// Only when uploadModel.status is 0 is the model also taken out of the
							// picked queue.
							if(uploadModel.status == 0){
								MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(uploadModel);
							}

							for (CustomGalleryItem item : deletedAttachments) {
								advancedTask.attachments.remove(item.attachmemt);
							}
						}
						
						// The shared count follows the merged list, not just this pick.
						Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();
					}
					break;
				case 208: {
					if(data == null)
						return;
					// Only the first edited item is added, so the returned list must hold at least
					// one item.
					ArrayList<CustomGalleryItem> editedItems = new ArrayList<>();
					editedItems.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list"));
					findViewById(R.id.normal_attachment_view).setVisibility(View.VISIBLE);
					addAttachment(editedItems.get(0));
					break;
				}
				// These results end here, without setupAttachmentViews.
				case 205:
				case 206:
					return;
				default:
				    if(data == null)
				    	return;
				    
				    Bundle bundle = data.getExtras();
				    
				    if(bundle == null)
				    	return;
				
				    // A missing "action" gives -1, which matches no branch, so only the shared
				    // selections are cleared.
				    int selectionType = bundle.getInt("action", -1);
				    
				    ArrayList<String> arrayList = data.getExtras().getStringArrayList("data");
				    
				    Log.d("AdvancedTaskDetails", "onActivityResult :: "+arrayList);
				    String milestoneId;
				    if(selectionType == 0){	
				    	// A plain selection (0) changes the responsible users or reviewers only
				    	// when isLatestServer is false; selection 1 below always applies.
				    	if (!isLatestServer) {
							hasChanges = true;
							switch(requestCode){
								case 0:
									addedAttachments = arrayList;
									assigneeText = setResponsibleUsers(getColleaguesOrUnassigned(arrayList)); break;
								case 1:
									attachmentList = arrayList;
									originalName = setReviewerUsers(getColleaguesOrMyUser(arrayList)); break;
							}
						}
					}else if(selectionType == 3){
						hasChanges = true;
						// An empty milestone id leaves the milestone row untouched.
						milestoneId = ""+bundle.getString("sel_milestone_id", "");
						if(!milestoneId.isEmpty()) {
							TaskMileStone delTaskMileStone = null;
							for (int i = 0, size = Cache.tempTaskMileStoneList.size(); i < size; i++) {
								delTaskMileStone = Cache.tempTaskMileStoneList.get(i);
								if (delTaskMileStone.id.equals(milestoneId)) {
									break;
								}
							}
							if (delTaskMileStone != null) {

								milestoneContainer.setVisibility(View.VISIBLE);
								milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.VISIBLE);
								milestoneContainer.findViewById(R.id.mt_task_milestone_name).setTag(delTaskMileStone.id);
								((TextView) milestoneContainer.findViewById(R.id.mt_task_milestone_name)).setText(delTaskMileStone.name);
							}
						}
					}else if(selectionType == 1){
						hasChanges = true;
						switch(requestCode){
							case 0:
								addedAttachments = arrayList;
								assigneeText = setResponsibleUsers(getColleaguesOrUnassigned(arrayList)); break;
							case 1:
								attachmentList = arrayList;
								originalName = setReviewerUsers(getColleaguesOrMyUser(arrayList)); break;
						}
				    }else if (selectionType == 2) {						
						hasChanges = true;
						// A null or empty list clears the project. Changing the project resets
						// responsible users to none, reviewers to just the current user, and the
						// milestone to tag "-1" with a blank name.
						projectId = arrayList == null || arrayList.isEmpty() ? "" : ""+arrayList.get(0);
						assigneeText = setResponsibleUsers(getColleaguesOrUnassigned(new ArrayList()));
						updateProject(projectId);

						attachmentList.clear();
						attachmentList.add(Engage.myUser.id);
						
						originalName = setReviewerUsers(getColleaguesOrMyUser(attachmentList));
						milestoneContainer.findViewById(R.id.mt_task_milestone_name).setTag("-1");
						((TextView) milestoneContainer.findViewById(R.id.mt_task_milestone_name)).setText("");
					}
					// The shared chooser selections are cleared after every result handled here,
					// so the next chooser opens empty. This branch returns before
					// setupAttachmentViews.
					Cache.selectedComposeUsers.clear();
					Cache.selectedProjects.clear();
					return;
			}			
			// Reached only from cases 8 and 208.
			setupAttachmentViews();
			scrollToBottom();		
		}
	}

}
