/*
 * Wraps one unit of background work for ThreadManager. createRunnable picks an upload, download,
 * transaction or chat-render runnable from a ThreadModel, and setUpProfileImage prepares a
 * profile-image download for a RoundedPhotoView. The runnables call back into this task through
 * the listener methods, storing the fetched bytes, the decoded bitmap and their worker thread
 * here. handleThreadState turns a runnable's state code into the manager's code before passing it
 * on. The cancel methods stop a running transfer and interrupt its thread.
 */
package com.ms.engage.communication;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.runnable.ChatRenderRunnable;
import com.ms.engage.runnable.DownloadFileRunnable;
import com.ms.engage.runnable.DownloadProfileRunnable;
import com.ms.engage.runnable.TransactionRunnable;
import com.ms.engage.runnable.UploadFileRunnable;
import com.ms.engage.widget.RoundedPhotoView;

import java.lang.ref.SoftReference;
import java.net.URL;

import ms.imfusion.listener.ITaskRunnableStateListener;

public class ThreadTask implements ITaskRunnableStateListener {

	/**
	 * Static, so every task shares whichever manager was set last; the constructor,
	 * setUpProfileImage and initializeThreadTask all overwrite it. It is also the lock for the
	 * thread field, so it must be non-null before getCurrentThread or setCurrentThread runs.
	 */
	protected static ThreadManager sThreadManager;

	private Runnable runnable ;
	
	private Runnable profileRunnable;

	private URL imageURL;

	private boolean cacheable;

	private int targetWidth;
	private int targetHeight;

	private Bitmap image;

	/**
	 * Held softly so this task does not keep the view alive; getPhotoView returns null once the
	 * reference is cleared or collected.
	 */
	private SoftReference<RoundedPhotoView> photoView;

	private ImageAvailableNotifier imageNotifier;

	byte[] byteBuffer;
	private Thread thread;

	private ModelDataHolder modelDataHolder;
	
	public ThreadModel threadModel;

	public DownloadFileRunnable downloadFile;

	public UploadFileRunnable uploadFile;

	@Override
	public void handleThreadState(Object runnable, int state) {
		// Maps the runnable's state code to the thread manager's state code
		int progressCode;
		// For example, state 10 becomes 0, 12 becomes 2, 13 becomes 3 and 14 becomes 4, while 5, 6
		// and 7 pass through unchanged; any other code, such as 11, becomes 1.
		switch (state) {
		case 5:
			progressCode = 5;
			break;
		case 6:
			progressCode = 6;
			break;
		case 7:
			progressCode = 7;
			break;
		case 10:
			progressCode = 0;
			break;
		case 12:
			progressCode = 2;
			break;
		case 13:
			progressCode = 3;
			break;
		case 14:
			progressCode = 4;
			break;
		default:
			progressCode = 1;
		}
		// The cast assumes the runnable argument is this task type; any other object throws
		// ClassCastException.
		ThreadTask downloadTask = (ThreadTask) runnable;
		// Passes the state & task to the task manager for queuing
		 sThreadManager.handleState(downloadTask,progressCode);
	}

	protected ThreadTask() {
		sThreadManager = ThreadManager.getInstance();
	}

	Runnable getRunnable() {
		return runnable;
	}
	
	Runnable getProfileRunnable() {
		return profileRunnable;
	}

	Bitmap getImage() {
		return image;
	}

	public void cancelDownload(ThreadTask thread) {
		// A null task or one with no download runnable is ignored. Otherwise the runnable is
		// cancelled and notified first, then the recorded worker thread is interrupted so a
		// blocked transfer can stop.
		if((thread != null) && (thread.downloadFile != null)){
			thread.downloadFile.cancel(true);
			thread.downloadFile.downloadCancelled();
			Thread currentThread = thread.thread;
			if(currentThread != null){
				Log.d("","--------------- interrupt download thread!!! -----------");
				currentThread.interrupt();
			}
		}
	}

	public void cancelUpload(ThreadTask thread) {
		// Same order as cancelDownload, applied to the upload runnable.
		if((thread != null) && (thread.uploadFile != null)){
			thread.uploadFile.cancel(true);
			thread.uploadFile.uploadCancelled();
			Thread currentThread = thread.thread;
			if(currentThread != null){
				Log.d("","--------------- interrupt upload thread!!! -----------");
				currentThread.interrupt();
			}
		}
	}

	public void createRunnable(Object obj, SoftReference<Context> context) {
		if (obj instanceof ThreadModel) {
			ThreadModel model = (ThreadModel) obj;

			if (model.getTransaction() != null) 
			{
				Log.d("","----- createRunnable() trans.requestType: "+model.getTransaction().requestType);
				// Type 32 fills only uploadFile, 284 fills only downloadFile, and any other type
				// fills runnable, so values already in the other fields stay. Without a
				// transaction, only a ChatRenderModel yields a runnable, and an obj that is not a
				// ThreadModel changes nothing.
				switch (model.getTransaction().requestType) {
				case 32:
					uploadFile = new UploadFileRunnable((UploadTransaction) model.getTransaction(), context,this,model.id);
					break;
				case 284:
					downloadFile = new DownloadFileRunnable((DownloadTransaction) model.getTransaction(), context,this,model.id,model.object);
					break;
				default:
					runnable = new TransactionRunnable(model.getTransaction(), context,this);
					break;
				}

			} else if (model.getMModel() != null) {
				if (model.getMModel() instanceof ChatRenderModel) {
					runnable = getChatRenderRunnableInstance(model);
				}
			}
		}
	}

	void setUpProfileImage(ThreadManager sThreadManager, RoundedPhotoView photoView,
			boolean cacheable, ImageAvailableNotifier imageNotifier,
			ModelDataHolder modelDataHolder) {

		ThreadTask.sThreadManager = sThreadManager;
		// The URL and size are read from the view once, here, so later changes to the view do not
		// reach the download.
		this.imageURL = photoView.getLocation();
		this.photoView = new SoftReference<RoundedPhotoView>(photoView);
		this.cacheable = cacheable;
		this.targetWidth = photoView.getWidth();
		this.targetHeight = photoView.getHeight();
		this.imageNotifier = imageNotifier;
		this.modelDataHolder = modelDataHolder;

		// The download runnable gets this task and reads the URL, target size and cache flag back
		// through its getters.
		profileRunnable = new DownloadProfileRunnable(this);
	}

	boolean isCacheable() {
		return this.cacheable;
	}

	/**
	 * Drops the view reference, bytes and bitmap; the thread and the runnables are kept.
	 */
	void clear() {
		if (photoView != null) {
			photoView.clear();
			photoView = null;
		}
		byteBuffer = null;
		image = null;
	}

	@Override
	public byte[] getByteBuffer() {
		return byteBuffer;
	}

	/**
	 * Protected so a subclass can supply its own chat-render runnable.
	 */
	protected Runnable getChatRenderRunnableInstance(ThreadModel model) {
		return new ChatRenderRunnable(((ChatRenderModel) model.getMModel()), this);
	}

	public Thread getCurrentThread() {
		// Reads and writes of the worker thread lock on the shared manager, so a thread set from a
		// worker is seen by a canceller.
		synchronized (sThreadManager) {
			return thread;
		}
	}

	public ImageAvailableNotifier getImageNotifier() {
		return imageNotifier;
	}

	@Override
	public URL getImageURL() {
		return imageURL;
	}

	public ModelDataHolder getModelDataHolder() {
		return modelDataHolder;
	}

	public RoundedPhotoView getPhotoView() {
		if (photoView != null)
			return photoView.get();
		else
			return null;
	}

	@Override
	public int getTargetHeight() {
		return targetHeight;
	}

	@Override
	public int getTargetWidth() {
		return targetWidth;
	}

	/*
	 * Initializes the static thread manager for the task
	 */
	public void initializeThreadTask(ThreadManager downloadManager){
		sThreadManager = downloadManager;
	}

	@Override
	public void setByteBuffer(byte[] byteBuffer) {
		this.byteBuffer = byteBuffer;
	}

	public void setCurrentThread(Thread thread) {
		synchronized (sThreadManager) {
			this.thread = thread;
		}
	}

	public void setCurrentThreadModel(ThreadModel threadModel2) {
		
		this.threadModel	=	threadModel2;
		
	}

	@Override
	public void setImage(Bitmap decodedImage) {
		this.image = decodedImage;
	}

	@Override
	public void setThread(Thread thread) {
		// Routed through setCurrentThread so runnables take the same lock.
		setCurrentThread(thread);
	}
}
