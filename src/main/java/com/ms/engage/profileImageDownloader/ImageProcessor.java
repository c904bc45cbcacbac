/*
 * Shows remote images in ImageViews, downloading them one at a time and keeping them as files
 * named by the URL's MD5 hash under the app's files directory. setImageToView shows the
 * placeholder and returns for a blank URL, reads the file directly for a URL already in imageCache
 * whose file exists, and otherwise adds an entry to the shared queue and starts the download
 * thread. That thread's run loop posts the queue head to the main thread, where an ImageLoadTask
 * is tied to the view through a TaskDrawable and executed. The task reads the file or fetches and
 * decodes the image, hands it to ImageSaveThread to store and record, and on completion removes
 * the head so the loop moves on. The queue and currentDownload are guarded by lock.
 */
package com.ms.engage.profileImageDownloader;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.RawHttpConnection;
import com.ms.engage.utils.StringBuilderFactory;
import com.ms.engage.utils.StringValueDebugLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Hashtable;

public class ImageProcessor implements Runnable {
	/**
	 * Maps a URL to the file path of its saved image; a URL present here is treated as downloaded
	 * by setImageToView. It is static and shared by every instance, yet the constructor replaces
	 * it and clear sets it to null, which is why readers check for null.
	 */
	public static Hashtable<String, String> imageCache = new Hashtable<String, String>();

	/**
	 * Guards downloadQueue and currentDownload, which the download thread, the main thread and
	 * callers of setImageToView all touch.
	 */
	private Object lock = new Object();

	private Thread downloadThread;

	/**
	 * Queue entry handed to the main thread and not yet finished; while it is set, run waits
	 * instead of starting the next entry.
	 */
	Downloadable currentDownload;

	/**
	 * URL to the view waiting for it, used to drop a repeated request for the same view and URL.
	 * It is keyed by URL only, so a second view asking for the same URL replaces the first.
	 */
	private static Hashtable<String, ImageView> pendingViews = new Hashtable<String, ImageView>();
	private static long savedCount = 0;
	private static DownloadImageQueue downloadQueue = new DownloadImageQueue();

	/**
	 * Set true by setImageToView before it starts a thread, and false when the queue is found
	 * empty or stopDownloading is called; it is tested under lock when deciding whether a new
	 * thread is needed.
	 */
	private volatile boolean running;

	/**
	 * The task last created on the main thread, kept so stopDownloading can cancel it.
	 */
	private ImageLoadTask currentTask = null;
	/**
	 * An image view holds only one task. A running task for another URL is cancelled so the new one can be loaded.
	 */
	public static boolean cancelPotentialWork(String url, ImageView imageView) {
		ImageLoadTask bitmapDownloaderTask = getAttachedTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if (bitmapUrl != null && !bitmapUrl.equals(url)) {
				bitmapDownloaderTask.cancel(true);
			}
			else {
				// The same URL is already being downloaded, or the attached task has not started yet.
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the task tied to a view through the TaskDrawable set as its drawable; the reference is
	 * weak, so a task that has been collected also gives null.
	 */
	private static ImageLoadTask getAttachedTask(ImageView imageView) {

		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof TaskDrawable) {
				TaskDrawable downloadedDrawable = (TaskDrawable) drawable;
				return downloadedDrawable.getTaskRef();
			}
		}
		return null;
	}

	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Replaces the static tables and queue, so building another instance discards anything already
	 * queued or cached in memory.
	 */
	public ImageProcessor() {
		imageCache = new Hashtable<String, String>();
		pendingViews = new Hashtable<String, ImageView>();
		downloadQueue = new DownloadImageQueue();
		lock = new Object();
	}

	/**
	 * After this, imageCache stays null until the constructor runs again, so every URL is read
	 * from file or downloaded; setImageToView recreates only pendingViews.
	 */
	public void clear() {
		imageCache = null;
		pendingViews = null;

		this.stopDownloading();
	}

	/**
	 * Hex digest used as the file name for a URL's image, so the same URL always maps to the same
	 * file.
	 */
	protected String md5(String s) {
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			return hexString.toString();
		}
		catch (Exception e) {
			return DebugLogger.buildMessage(StringBuilderFactory.startingWith(""));
		}
	}

	/**
	 * Download loop run on its own thread. The queue head is only peeked here and is removed on
	 * the main thread when its work ends, so until then each pass finds the same entry in
	 * currentDownload and sleeps 300 ms. Entries are therefore handled one at a time in the order
	 * they were added.
	 */
	@Override
	public void run() {
		running = true;
		while (running) {
			Downloadable download = null;
			synchronized (lock) {
			 download = downloadQueue.peek();
			}
			if (download == null) {
				// Checked again under lock because setImageToView adds under the same lock and
				// then tests running: either the new entry is seen here and the loop goes on, or
				// running is already false and the adder starts a fresh thread.
				synchronized (lock) {
					if (downloadQueue.peek() != null) {
						continue;
					}
					currentDownload = null;
					running = false;
				}
				return;
			}

			final Downloadable next = download;

			Downloadable inProgress;
			synchronized (lock) {
				inProgress = currentDownload;
			}
			// Wait while the head of the queue is still being downloaded
			if (inProgress != null && (inProgress.a == null || inProgress.a.equals(next.a))) {
				// stopDownloading interrupts this sleep; the exception is ignored and the next
				// pass finds the cleared queue and ends.
				try {
					Thread.sleep(300);
				}
				catch (Exception ex) {

				}
				continue;
			}
			// Marked before posting so the next pass waits rather than posting the same entry
			// again.
			synchronized (lock) {
				currentDownload = download;
			}

			// Views and AsyncTask must be used from the main thread, so attaching and starting the
			// task happens in this posted runnable.
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					// A false result means the view already carries a task for this URL, or one
					// that has not yet begun.
					if (cancelPotentialWork(next.a, next.b)) {

						currentTask = new ImageLoadTask(next.b);

						// A placeholder that is not a BitmapDrawable gives no bitmap. The view
						// shows the placeholder bitmap while the drawable lets getAttachedTask
						// find the task.
						TaskDrawable downloadedDrawable = new TaskDrawable(EngageApp.baseAppIntsance.get().getResources(),
								next.e instanceof BitmapDrawable ? ((BitmapDrawable) next.e).getBitmap() : null, currentTask);

						if (next != null && next.b != null) {
							next.b.setImageDrawable(downloadedDrawable);
							// doInBackground reads these arguments in this order: URL, data
							// holder, notifier, placeholder.
							currentTask.execute(next.a, next.c, next.d, next.e);
						}
						else
						{
							if(next != null)
							{
								pendingViews.remove(next.a);
							}
							// pending task removed
							synchronized (lock) {
								// Without a view no task runs whose onPostExecute would advance
								// the queue, so the head is removed here.
								downloadQueue.remove();
								currentDownload = null;
							}
						}
					}
					else {
						// The view is still tied to a task for this URL, so the entry is dropped
						// and the queue advances.
						if (pendingViews != null) {
							pendingViews.remove(next.a);
						}
						synchronized (lock) {
							downloadQueue.remove();
							currentDownload = null;
						}
					}
				}
			});
		}
	}

	/**
	 * Produces the drawable for one URL off the main thread and, when done, removes the queue head
	 * so the download loop can go on. Its url field is set only in doInBackground, so
	 * cancelPotentialWork sees null for a task that has not begun.
	 */
	private class ImageLoadTask extends AsyncTask<Object, Void, Drawable> {
		private ModelDataHolder dataHolder;
		private ImageAvailableNotifier notifier;

		private final WeakReference<ImageView> imageViewRef;
		private String url;

		public ImageLoadTask(ImageView imageView) {
			imageViewRef = new WeakReference<ImageView>(imageView);
		}

		/**
		 * Decodes the bytes twice: once for size only, then with a power-of-two inSampleSize.
		 * Example: outHeight 1000 and outWidth 800 halve to 500 and 400; scale goes 1, 2, 4 and
		 * stops because 500 / 4 = 125 is not above 150, so the bitmap is decoded at about 250 by
		 * 200. An image no larger than 150 on both sides keeps scale 1. The result is also handed
		 * to ImageSaveThread for saving.
		 */
		private BitmapDrawable decodeSampledDrawable(Resources res, byte[] bytes) {

			// First decode with inJustDecodeBounds=true to check dimensions
			BitmapFactory.Options options = new BitmapFactory.Options();

			int REQUIRED_SIZE = 150;
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

			// Calculate inSampleSize
			int w = options.outHeight;
			int h = options.outWidth;
			int scale = 1;

			if (w > REQUIRED_SIZE || h > REQUIRED_SIZE) {

				final int heightRatio = w / 2;
				final int widthRatio = h / 2;

				// Double the sample size while both halved dimensions stay above the required size.
				while ((heightRatio / scale) > REQUIRED_SIZE && (widthRatio / scale) > REQUIRED_SIZE) {
					scale *= 2;
				}
			}
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
			ImageSaveThread thread = new ImageSaveThread(url, drawable, EngageApp.baseAppIntsance.get().getApplicationContext(), bytes);
			thread.start();
			return drawable;
		}

		/**
		 * Reads the saved file when one exists for the URL's hash, refreshing its record and cache
		 * entry; otherwise fetches over HTTP and decodes. A cancelled task or any exception gives
		 * the placeholder, and a fetch with no stream gives null.
		 */
		@Override
		protected Drawable doInBackground(Object... params) {
			BitmapDrawable bitmap = null;
			Drawable drawable = null;

			try {
				url = (String) params[0];
				if (url == null) {
					return bitmap;
				}

				dataHolder = (ModelDataHolder) params[1];
				notifier = (ImageAvailableNotifier) params[2];
				String generatedPath = md5(url);

				if (new File(EngageApp.baseAppIntsance.get().getFilesDir(),
						EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_profile_images_path) + generatedPath).exists()
						) {
					drawable = Drawable.createFromPath(new File(EngageApp.baseAppIntsance.get().getFilesDir(),
							EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_profile_images_path) + generatedPath).getPath());

					// The record stores the path relative to the files directory, while imageCache
					// receives the full path.
					saveImageRecord(EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_profile_images_path) + generatedPath, url);
					if (imageCache != null) {
						imageCache.put(url, new File(EngageApp.baseAppIntsance.get().getFilesDir(), EngageApp.baseAppIntsance.get().getResources()
								.getString(R.string.sdcard_profile_images_path) + generatedPath).getPath());
					}

					return drawable;
				}

				if (isCancelled()) {
					return params[3] == null ? null: (Drawable)params[3];
				}

				RawHttpConnection connection = new RawHttpConnection();
				Hashtable<String, Object> result = connection.fetchData(url);

				if (result.size() > 0) {
					if (result.containsKey("INPUTSTREAM")) {

						InputStream s = (InputStream) result.get("INPUTSTREAM");
						if (s != null) {

							if (!isCancelled()) {
								// The placeholder is cast to BitmapDrawable; any other kind
								// throws, and the catch below returns it as it is.
								return readAndDecode(s, (BitmapDrawable) (params[3] == null ? null : params[3]));
							}
							else {
								return params[3] == null ? null: (Drawable)params[3];
							}
						}
					}
				}

			}
			catch (Throwable e) {
				if (params[3] != null) {
					drawable = (Drawable) params[3];
				}
			}

			return drawable;
		}

		/**
		 * Shows the image only if the view still carries this task, so a view reused for another
		 * URL is not given a stale image. Removing the queue head and clearing currentDownload
		 * here is what lets the download loop start the next entry.
		 */
		@Override
		protected void onPostExecute(Drawable e) {

			Drawable bitmap = e;

			if (isCancelled()) {
				bitmap = null;
			}

			// Without a notifier the view itself is set here. Otherwise the image reaches it only
			// through the notifier.
			if (imageViewRef != null && bitmap != null) {

				ImageView imageView = imageViewRef.get();
				ImageLoadTask bitmapDownloaderTask = getAttachedTask(imageView);
				// Change bitmap only if this process is still associated with it
				if (this == bitmapDownloaderTask) {
					if (imageView != null) {
						if (notifier != null) {
							notifier.ImageAvailableFor(dataHolder, bitmap);
						}
						else {
							imageView.setImageDrawable(bitmap);
						}
					}
				}
			}

			//move from downloadqueue
			if (pendingViews != null && url != null) {
				pendingViews.remove(url);
			}
			synchronized (lock) {
				downloadQueue.remove();
				currentDownload = null;
			}
		}

		/**
		 * Reads the whole stream into memory in 4 KB chunks before decoding, since
		 * decodeSampledDrawable needs the bytes twice. An IOException gives null; both streams are
		 * closed either way.
		 */
		private BitmapDrawable readAndDecode(InputStream s, BitmapDrawable defaultDrawable) {

			BufferedInputStream bis = new BufferedInputStream(s);
			ByteArrayOutputStream buf = new ByteArrayOutputStream(10240);

			BitmapDrawable drawable = null;
			byte[] temp = new byte[1024 * 4];
			int read;
			byte[] bytes = null;

			try {
				while (true) {
					read = bis.read(temp);

					if (read == -1) {
						break;
					}
					buf.write(temp, 0, read);
				}

				buf.flush();
				if (!isCancelled()) {
					bytes = buf.toByteArray();

					if (bytes != null) {
						drawable = decodeSampledDrawable(EngageApp.baseAppIntsance.get().getResources(), bytes);
						return drawable;
					}
				}
				else {
					return defaultDrawable;
				}

			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					buf.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				try {
					bis.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * Writes the decoded image to the hash-named file on a separate thread, then puts the URL
		 * and path into imageCache and the database.
		 */
		private class ImageSaveThread extends Thread {
			Context context;
			byte[] bytes;
			BitmapDrawable drawable;
			String url;

			public ImageSaveThread(String url, BitmapDrawable drawable, Context context, byte[] bytes) {
				this.url = url;
				this.context = context;
				this.drawable = drawable;
				this.bytes = bytes;
			}

			@Override
			public void run() {
				String generatedPath = md5(url);
				// This path joins the files directory and the resource string directly, and is the
				// one stored in imageCache and the record.
				String path = context.getFilesDir() + context.getResources().getString(R.string.sdcard_profile_images_path) + generatedPath;
				// generating path

				File dir = new File(context.getFilesDir(), context.getResources().getString(R.string.sdcard_profile_images_path));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File imageFile = new File(path);
				// An existing file is not overwritten, but the map entry and record are written
				// either way, unless the bytes did not decode to a bitmap.
				if (imageFile.exists() == false) {
					// The file holds the sampled bitmap re-encoded as PNG, not the downloaded
					// bytes; PNG is lossless, so the quality value 50 has no effect.
					Bitmap bitmap = drawable.getBitmap();
					if (bitmap == null) {
						return;
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
					bytes = stream.toByteArray();
					savedCount = savedCount + 1;

					File file = new File(path);
					FileOutputStream fos = null;

					try {
						file.createNewFile();

						fos = new FileOutputStream(file);
						fos.write(bytes);
						fos.flush();
						fos.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					finally {
						try {
							if (fos != null) {
								fos.close();
							}
						}
						catch (IOException e) {
						}
					}
				}
				if (imageCache != null && url != null) {
					imageCache.put(url, path);
				}

				saveImageRecord(path, url);
			}

			@Override
			protected void finalize() {
				context = null;
			}
		}
	}

	/**
	 * Shorthand with no status, holder or notifier, so a downloaded image is set on the view
	 * directly.
	 */
	public Drawable setImageToView(ImageView toImageView, String url, Context context, Drawable placeHolder) {
		return setImageToView(toImageView, url, context, placeHolder, "", null, null);
	}

	/**
	 * Returns the placeholder only for a null or blank URL, after setting it on the view; every
	 * other path returns null. A URL not in imageCache, or cached but without its file, is queued
	 * with the view, holder, notifier and placeholder, the view shows the placeholder meanwhile,
	 * and a download thread starts if none is running. A repeated request for the same URL and
	 * view while one is pending is ignored.
	 */
	public Drawable setImageToView(ImageView toImageView, String url, Context context, Drawable placeHolder, String rliStatus,
			ModelDataHolder dataHolder, ImageAvailableNotifier notifier) {
		StringValueDebugLog.logMessageWithValue("setImageToView() : url ", url, "ImageProcessor");
		if (pendingViews == null) {
			pendingViews = new Hashtable<String, ImageView>();
		}

		if (url == null || url.trim().length() == 0) {
			toImageView.setImageDrawable(placeHolder);
			return placeHolder;
		}
		else if (imageCache == null || !imageCache.containsKey(url)) {
			if (pendingViews != null && pendingViews.containsKey(url)) {
				if (pendingViews.get(url) == toImageView) {
					return null;
				}
			}

			Downloadable download = new Downloadable(url);
			download.b = toImageView;
			download.c = dataHolder;
			download.d = notifier;
			download.e = placeHolder;
			toImageView.setImageDrawable(placeHolder);
			if (pendingViews != null) {
				pendingViews.put(url, toImageView);
			}

			synchronized (lock) {
				downloadQueue.add(download);
				if (running == false) {
					running = true;
					downloadThread = new Thread(this);
					downloadThread.start();
				}
			}
		}
		else { //if downloaded

			Drawable drawable = null;

			String generatedPath = md5(url);
			File imageFile = new File(EngageApp.baseAppIntsance.get().getFilesDir(), EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_profile_images_path) + generatedPath);
			// A cached URL whose file is missing falls through and is downloaded again. The image is
			// read from the file checked here, since a stored path may lack the files directory.
			if (imageFile.exists()
					) {

				try {
					drawable = Drawable.createFromPath(imageFile.getPath());
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				// With a notifier, the view is set and the notifier is told too, whereas a
				// downloaded image goes only to the notifier.
				if (drawable != null) {
					toImageView.setImageDrawable(drawable);
					if (notifier != null) {
						notifier.ImageAvailableFor(dataHolder, drawable);
						return null;
					}
				}
				return null;
			}

			if (pendingViews != null && pendingViews.containsKey(url)) {
				if (pendingViews.get(url) == toImageView) {
					return null;
				}
			}

			Downloadable download = new Downloadable(url);
			download.b = toImageView;
			download.c = dataHolder;
			download.d = notifier;
			download.e = placeHolder;
			toImageView.setImageDrawable(placeHolder);
			if (pendingViews != null) {
				pendingViews.put(url, toImageView);
			}
			synchronized (lock) {
				downloadQueue.add(download);
				if (running == false) {
					running = true;
					downloadThread = new Thread(this);
					downloadThread.start();
				}
			}
		}

		return null;
	}

	static class TaskDrawable extends BitmapDrawable {
		private final WeakReference<ImageLoadTask> taskRef;

		public TaskDrawable(Resources res, Bitmap bitmap, ImageLoadTask bitmapDownloaderTask) {
			super(res, bitmap);
			taskRef = new WeakReference<ImageLoadTask>(bitmapDownloaderTask);
		}

		public ImageLoadTask getTaskRef() {
			return taskRef.get();
		}
	}

	/**
	 * Empties the queue, interrupts the thread's sleep and cancels the last task, so the loop
	 * finds nothing left and ends.
	 */
	public void stopDownloading() {
		synchronized (lock) {
			currentDownload = null;
		}
		running = false;

		if (downloadQueue != null) {
			downloadQueue.clear();
		}

		if (downloadThread != null) {
			downloadThread.interrupt();
		}
		if (currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(true);
		}

	}

	/**
	 * Opens the database for each call and closes it afterwards; any failure while adding the
	 * record is dropped silently.
	 */
	private void saveImageRecord(String path, String url) {
			SQLiteDatabase db = null;
			try {
				db = (new ProfileImageDBManager(EngageApp.baseAppIntsance.get().getApplicationContext())).getWritableDatabase();
				ProfileImageDB.addRecord(db, url, path);
			}
			catch (Exception e) {
			}
			finally {
				if (db != null) {
					db.close();
				}

			}
		}

}
