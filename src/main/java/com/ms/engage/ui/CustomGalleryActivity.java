/*
 * Shows the device's images and videos in a grid, grouped into albums, and returns the items the
 * user picks to the activity that opened it. loadMedia fills the shared Cache.albums and
 * Cache.albumsSorted on one background thread, then posts a message that handleUI uses to load the
 * chosen album into the adapter. With the pick action one tap returns at once; otherwise several
 * items can be selected, up to 10 in all, counting attachments already held. returnSelectedItems
 * either finishes with a result or opens the attachment preview, whose result codes come back
 * through onActivityResult. Tapping the title opens the album chooser with request 501.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomGalleryActivity extends EngageBaseActivity {
	/**
	 * Key of the all-media album in Cache.albums, and the bucket used when no album has been
	 * chosen.
	 */
	public static final int defaultSelection = 0;
	/**
	 * Static, so every instance of the activity shares this one thread, and it outlives any single
	 * instance.
	 */
	private static final ExecutorService mediaLoader = Executors.newSingleThreadExecutor();
	/**
	 * Set in onCreate before callOnCreate runs; most dialogs, toolbars and intents take their
	 * context from it.
	 */
	protected WeakReference<CustomGalleryActivity> _instance;
	private GridView gridView;
	private GalleryAdapter galleryAdapter;
	private String mediaType;
	private Intent activityIntent;
	private MAToolBar toolBar;
	/**
	 * Items carried in through the "selected_list" extra or back from the preview. They restore
	 * the grid's selection and supply updatedAt values in returnSelectedItems.
	 */
	private ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
	/**
	 * Album whose items fill the grid. It is null until handleUI or an album pick sets it, and the
	 * toolbar title depends on whether it is set.
	 */
	AlbumEntry selectedAlbum;

	private String convId = "";
	private boolean fromChat;
	private boolean fromCompose;
	private boolean fromMediaUpload;
	private boolean fromAttachment = false;
	/**
	 * Read from the preview's 2012 result. Together with fromAttachment it decides whether the
	 * album title stays tappable.
	 */
	private boolean noImageSelected = false;
	private String defaultMessage = "";
	/**
	 * Size of selectedItems when callOnCreate runs. It is subtracted in the 10-item limit so those
	 * items are not counted twice.
	 */
	private int preSelectedCount;
	private boolean fromPostFeatureImage = false;


	static void updateSelectedCount(CustomGalleryActivity act, int count){
		act.updateToolbarTitle(count);
	}

	/**
	 * In chat, each tap toggles and the screen returns automatically when the selection reaches
	 * 10. Elsewhere a selected item can always be unselected, but a new one is added only while
	 * the overall total stays under 10.
	 */
	private AdapterView.OnItemClickListener multiItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (fromChat) {
				galleryAdapter.changeSelection(view, position);
				updateSelectedCount(CustomGalleryActivity.this, galleryAdapter.getSelected().size());
				if (galleryAdapter.getSelected().size() == 10) {
					returnSelectedItems(galleryAdapter.getSelected());
				}

			} else {
				if(galleryAdapter.getItem(position).isSeleted) {
					galleryAdapter.changeSelection(view, position);
					updateSelectedCount(CustomGalleryActivity.this, galleryAdapter.getSelected().size());
				}else {
				// Example: 7 attachments held, 3 selected here, 1 pre-selected gives 7 + 3 - 1 =
				// 9, so the tap is allowed. At a total of 10 the limit dialog is shown instead.
				int currentSelectedCount = Cache.SELECTED_ATTACHMENT_COUNT + galleryAdapter.getSelected().size() - preSelectedCount;
				if (currentSelectedCount < 10) {
					galleryAdapter.changeSelection(view, position);
					updateSelectedCount(CustomGalleryActivity.this, galleryAdapter.getSelected().size());
				}else{

					AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
					builder.setMessage(R.string.str_max_attachment_reached);
					builder.setPositiveButton(getString(R.string.ok),
							EditEducationDismissListener.DEFAULT_DISMISS);
					UiUtility.showThemeAlertDialog(builder.create(),_instance.get(), null);
				}
			  }
			}
		}
	};

	/**
	 * Single pick: the first tap that leaves an item selected returns it straight away. A tap that
	 * unselects leaves nothing selected and shows a toast.
	 */
	private AdapterView.OnItemClickListener singleItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			galleryAdapter.changeSelection(view, position);
			if (galleryAdapter.getSelected().size() > 0) {
				returnSelectedItems(galleryAdapter.getSelected());
			} else {
				MAToast.makeText(getApplicationContext(),
						R.string.plz_select_one_item, Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * Clears each item's isSeleted flag and fills an updatedAt of 0 from the carried item with the
	 * same id. It then takes one of three paths: finish for the pick action, open the preview, or
	 * finish for a media upload. Every path reads result.get(0), so result must hold at least one
	 * item.
	 */
	private void returnSelectedItems(ArrayList<CustomGalleryItem> result) {

		for (int i = 0; i < result.size(); i++) {
			result.get(i).isSeleted = false;
			for(CustomGalleryItem tmpitem:selectedItems){
				// An item is compared with every carried item. If several share its id, the last
				// match's updatedAt wins.
				if(result.get(i).id.equals(tmpitem.id) && result.get(i).updatedAt == 0){
					result.get(i).updatedAt = tmpitem.updatedAt;
				}
			}

		}

		boolean isUploadNewVersion = false;
		// Extras come from the launching intent, the same one stored in activityIntent by
		// callOnCreate.
		Bundle extrasBundle = getIntent().getExtras();
		if (extrasBundle != null && extrasBundle.containsKey("fromUploadNewVersion")) {
			isUploadNewVersion = extrasBundle.getBoolean("fromUploadNewVersion", false);
		}

		// A pick that is not uploading a new version returns directly. An upload of a new version
		// goes on to the preview path below.
		if (activityIntent.getAction() != null && activityIntent.getAction().equalsIgnoreCase("mangoapps.ACTION_PICK")
				&& !isUploadNewVersion) {

			if(fromPostFeatureImage){
				String filePath = null;
				// If result holds more than one item, only the last item's path is measured.
				for(CustomGalleryItem item:result){
					filePath = item.sdcardPath;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only the image bounds are read, so no bitmap is allocated. If the file cannot be
				// decoded the bounds are -1, and the size check below rejects it.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				int imageHeight = options.outHeight;
				int imageWidth = options.outWidth;

				// Feature images must be larger than 225x139
				if(!Boolean.valueOf(imageWidth>225 && imageHeight>139)){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(_instance.get());
					alertDialog.setMessage(getString(R.string.str_feature_image_size_error));
					alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The selection is cleared and the activity stays open so the user can
							// pick another image.
							galleryAdapter.getSelectedClear();
							galleryAdapter.notifyDataSetChanged();
							selectedItems.clear();

							dialog.dismiss();
						}
					});
					UiUtility.showThemeAlertDialog(alertDialog.create(),_instance.get(), null);
					return;
				}
				Intent intent = new Intent();
				// "updated_list" carries the items and "mimetype" the type of the first item, on
				// both pick branches.
				intent.putExtra("updated_list", result);
				intent.putExtra("mimetype", result.get(0).mimeType);
				setResult(RESULT_OK, intent);
				isActivityPerformed = true;
				finish();
			}else {

				Intent intent = new Intent();
				intent.putExtra("updated_list", result);
				intent.putExtra("mimetype", result.get(0).mimeType);
				setResult(RESULT_OK, intent);
				isActivityPerformed = true;
				finish();
		   }
		} else if(!fromMediaUpload) {
			Intent intent = attachmentPreviewIntent();
			intent.putExtra("headerName", "Gallery");
			intent.putExtra("captured_list", result);
			intent.putExtra("convId", convId);
			intent.putExtra("fromGallery", true);
			intent.putExtra("fromChat", fromChat);
			intent.putExtra("fromCompose", fromCompose);

			if (defaultMessage != null) {
				intent.putExtra("defaultMessage", defaultMessage);
				// Passed on once and then nulled, so a later trip to the preview does not carry
				// the same message again.
				defaultMessage = null;
			}

			if (extrasBundle != null) {
				// Folder and document extras are forwarded unchanged, with empty or false defaults
				// when they are missing.
				intent.putExtra("folderId", extrasBundle.getString("folderId", ""));
				intent.putExtra("currentSelDocID", extrasBundle.getString("currentSelDocID", ""));
				intent.putExtra("fromUploadFile", extrasBundle.getBoolean("fromUploadFile", false));
				intent.putExtra("fromUploadNewVersion", extrasBundle.getBoolean("fromUploadNewVersion", false));
			}

			isActivityPerformed = true;
			// Request code 1. A cancel from the preview closes this screen through handleBackKey,
			// and a 2012 result brings the user back here with their selection restored.
			startActivityForResult(intent, 1);
			int selectedItemCount = result.size();

		} else {

			// Media upload: results go back under "captured_list" instead of "updated_list".
			Intent intent = new Intent();
			intent.putExtra("captured_list", result);
			intent.putExtra("mimetype", result.get(0).mimeType);
			setResult(RESULT_OK, intent);
			isActivityPerformed = true;
			finish();
        }
	}

	/**
	 * Runs from onCreate when the push service exists, from every onResume that has storage
	 * permission, and from onServiceStartCompleted. Each run rebuilds the layout, toolbar, adapter
	 * and listeners, and starts a new media load.
	 */
	protected void callOnCreate() {
		setContentView(R.layout.gallery_chat);
		Cache.attachmentDrawable.clear();
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolbar);
		activityIntent = getIntent();
		mediaType = activityIntent.getStringExtra("mediaType");
		convId = activityIntent.getStringExtra("convId");
		defaultMessage = activityIntent.getStringExtra("defaultMessage");
		fromChat = activityIntent.getBooleanExtra("fromChat", false);
		fromCompose = activityIntent.getBooleanExtra("fromCompose", false);
		fromMediaUpload = activityIntent.getBooleanExtra("fromMediaUpload", false);
		fromPostFeatureImage = activityIntent.getBooleanExtra("fromPostFeatureImage", false);


		// This is taken before the "selected_list" extra is read, so it holds the size left by an
		// earlier run, which is 0 on the first run.
		preSelectedCount = selectedItems.size();

		updateToolbarTitle(0);
		// Without storage permission nothing is loaded. The permission is requested, and a later
		// onResume repeats this setup once it has been granted.
		if (PermissionUtil.checkStoragePermission(_instance.get())) {

			Serializable temp = activityIntent.getSerializableExtra("selected_list");
			if (temp instanceof ArrayList) {

				selectedItems = (ArrayList<CustomGalleryItem>) temp;
			}

			// Any value other than "image", null included, becomes "gallery", which loads images
			// and videos.
			if (mediaType == null || !mediaType.equalsIgnoreCase("image")) {
				mediaType = "gallery";
			}

			gridView = findViewById(R.id.gridGallery);

			TextView emptyView = findViewById(R.id.empty_text);
			emptyView.setText(getString(R.string.str_no_data_found));
			gridView.setEmptyView(emptyView);

			galleryAdapter = new GalleryAdapter(getApplicationContext(),fromChat);
			galleryAdapter.setSelection(selectedItems);

			// The pick action uses single pick. Everything else uses multi pick.
			if (activityIntent.getAction() != null && activityIntent.getAction().equalsIgnoreCase("mangoapps.ACTION_PICK")) {
				gridView.setOnItemClickListener(singleItemClickListener);
			} else {
				gridView.setOnItemClickListener(multiItemClickListener);
				galleryAdapter.setMultiplePick(true);

				if(selectedItems != null) {
					// Captured images do not come from the gallery, so they are left out of the
					// count shown in the title.
					int count=selectedItems.size();
					for (CustomGalleryItem item : selectedItems) {
						if(item.mimeType.startsWith("image")){
							if(item.isCaptured){
								count--;
							}
						}
					}
					updateSelectedCount(this,count);
				}
			}

			gridView.setAdapter(galleryAdapter);
			// The load is asynchronous, so the grid shows the empty view until handleUI adds
			// items.
			loadMedia(mediaType);
		} else {
			PermissionUtil.askStorageStatePermission(_instance.get());
		}
	}

	@Override
	public void handleUI(Message message) {
		if (message.what == 2) {
			// If the load produced no albums, the empty view stays shown.
			if (message.arg1 == -132) {
				if (Cache.albums != null && !Cache.albums.isEmpty()) {
					// Cache.albums is keyed by bucket id, not by list position.
					if (Cache.albums.get(Cache.albumsLastSelected) != null) {
						selectedAlbum = Cache.albums.get(Cache.albumsLastSelected);
					} else {
						selectedAlbum = Cache.albums.get(0);
						if (selectedAlbum == null) return;
					}
					ArrayList<CustomGalleryItem> photos = selectedAlbum.photos;
					galleryAdapter.addAll(photos);
					updateToolbarTitle(0);
				} else {
					updateToolbarTitle(0);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_CANCELED) {
			fromAttachment = false;
			if(requestCode == 1){
				handleBackKey();
			}
		} else if (resultCode == RESULT_OK) {
			// Choosing a different bucket drops the current selection. Choosing the same bucket
			// again keeps it.
			if (501 == requestCode) {
				int bucketId = data.getIntExtra("bucketID", 0);
				if (selectedAlbum != null) {
					if (selectedAlbum.bucketId != bucketId) {
						galleryAdapter.getSelectedClear();
						selectedItems.clear();
					}
				}

				// The bucket comes from the chooser's result. It defaults to 0, the all-media
				// album, when missing.
				selectedAlbum = Cache.albums.get(bucketId);

				updateToolbarTitle(galleryAdapter.getSelected().size());

				if (selectedAlbum != null
						&& selectedAlbum.photos != null && !selectedAlbum.photos.isEmpty()) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

						// Reverse natural order of the items, with nulls last. Before Android N
						// List.sort is not available, so Collections.sort is used.
						selectedAlbum.photos.sort(Comparator.nullsLast(Collections.reverseOrder()));

					} else {
						Collections.sort(selectedAlbum.photos, Collections.reverseOrder());
					}
					galleryAdapter.addAll(selectedAlbum.photos);
				}
			}else {

                fromAttachment = false;

                isActivityPerformed = true;
					// Passes the preview's result through unchanged, then finishes with the
					// slide-down transition.
					Log.d("CustomGalleryActivity", "onActivityResult() data - " + data);
					setResult(resultCode, data);
					finish();
                UiUtility.endActivityTransitionToBottom(_instance.get());
            }

		} else if(resultCode == 2012) {
            // The preview returned 2012 with its current list. That list replaces selectedItems,
            // the screen switches to multi pick, and the album's items are reloaded before the
            // selection is reapplied.
            if (requestCode == 1 && data != null) {
				selectedItems.clear();
				selectedItems.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                fromAttachment = data.getBooleanExtra("isFromAttachment", false);
				noImageSelected = data.getBooleanExtra("noImageSelected", false);
                gridView.setOnItemClickListener(multiItemClickListener);
                galleryAdapter.setMultiplePick(true);
                updateToolbarTitle(selectedItems.size());
                updateToolbarTitle(selectedItems.size());
                // With no album chosen yet the all-media album is shown. Otherwise the chosen
                // bucket is looked up again, because a reload may have replaced its entry.
                if (selectedAlbum == null && Cache.albums.get(defaultSelection) != null) {
                    galleryAdapter.addAll(Cache.albums.get(defaultSelection).photos);
                }else if (selectedAlbum != null) {
                    AlbumEntry tempAlbum = Cache.albums.get(selectedAlbum.bucketId);
					if(tempAlbum != null) {
						if (tempAlbum.photos != null && !tempAlbum.photos.isEmpty()) {

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

								tempAlbum.photos.sort(Comparator.nullsLast(Collections.reverseOrder()));

							} else {
								Collections.sort(tempAlbum.photos, Collections.reverseOrder());
							}

							galleryAdapter.addAll(tempAlbum.photos);
						}
					}
					}
                // Applied after addAll so the restored selection matches the reloaded items.
                galleryAdapter.setSelection(selectedItems);
			}

		}

	}

	/**
	 * Builds an HTML title. With items selected it shows the count and album name, and taps on the
	 * title do nothing. With none selected it shows the album name, a marker and a tap-to-change
	 * hint, and tapping opens the chooser through onClick. Example: count 3 in album "Camera"
	 * gives "3 Selected" above a small "Camera".
	 */
	private void updateToolbarTitle(int count) {
		String title = getString(R.string.gallery_title);;
		if (mediaType != null && mediaType.equalsIgnoreCase("audio")) {
			title = getString(R.string.select_audio_txt);
		}

		if(count > 0) {
			title = count + " Selected";
		}

		// This hint holds only while no album is set and fromAttachment is true; otherwise the
		// else branch below rebuilds the title.
		if (Cache.albumsLastSelected != -1 && selectedAlbum == null) {
			title = getString(R.string.str_tap_to_change);
		}
		toolBar.setActivityName("", _instance.get(), true);

		TextView activity_title = toolBar.toolbar.findViewById(R.id.activity_title);

		if(selectedAlbum !=null) {

			if (count > 0) {
				activity_title.setOnClickListener(null);
				title = title + "&nbsp;<br><small>" + selectedAlbum.bucketName + " </small></br>";
			} else {
				if (!noImageSelected && fromAttachment) {
					activity_title.setOnClickListener(null);
					title = selectedAlbum.bucketName;
				} else {
					// The activity itself is the listener, so a tap reaches onClick under
					// activity_title.
					activity_title.setOnClickListener(_instance.get());
					title = selectedAlbum.bucketName + "&nbsp;<small>&#9660;</small><br><small>" + getString(R.string.str_tap_to_change) + " </small></br>";
				}
			}
		}else{
			if (!fromAttachment) {
				activity_title.setOnClickListener(_instance.get());
				title = title + "&nbsp;<small>&#9660;</small><br><small>" + (count > 0 ? getString(R.string.gallery_title) : getString(R.string.str_tap_to_change)) + "</small></br>";
			}
		}
		activity_title.setText(KUtility.INSTANCE.fromHtml(title));
		// Two lines are kept so the title does not change height between its one-line and two-line
		// forms.
		activity_title.setMinLines(2);
		activity_title.setSingleLine(false);
		toolBar.removeAllActionViews();
		// The Next button appears only when something is selected. removeAllActionViews first
		// prevents duplicate buttons on repeated calls.
		if(count > 0) toolBar.setTextButtonAction(R.string.done, getString(R.string.str_next), _instance.get());
	}

	/**
	 * Finishes with result 2012, the same code the preview sends back here when the user returns
	 * to the gallery.
	 */
	private void handleBackKey() {
		isActivityPerformed = true;
		setResult(2012);
		finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
	}

	/**
	 * Queues a full rebuild of the album cache for "gallery", "image" or "video". Images are read
	 * first and then videos, into the same albums, and the posted message is sent even when a
	 * query fails.
	 */
	void loadMedia(final String mediaType) {

		// Loads run one after another, so no two clear and fill the shared albums at once.
		mediaLoader.execute(new Runnable() {
			@Override
			public void run() {
				// Cleared so that each load rebuilds every album. The all-media album at key 0 is
				// then recreated on the first row.
				Cache.albums.clear();
				Cache.albumsSorted.clear();

				AlbumEntry allMediaAlbum = Cache.albums.get(defaultSelection);

				// Items whose path starts with this folder mark the camera bucket, which is moved
				// near the front of albumsSorted.
				String cameraFolder = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
				if (mediaType.equalsIgnoreCase("gallery") ||
						mediaType.equalsIgnoreCase("image")) {
					Cursor cursor = null;
					try {

						cursor = MediaStore.Images.Media.query(getContentResolver(),
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								IMAGE_PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN+" DESC");

						if (cursor != null) {
							int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int bucketIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
							int bucketNameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
							int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
							int orientationColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
							int mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
							int fileSizeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
							int fileNameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

							// Remembers the first camera bucket found, so only one album gets the
							// camera placement.
							Integer albumsHasCamera = null;
							while (cursor.moveToNext()) {
								String imageId = cursor.getString(idColumnIndex);
								int bucketId = cursor.getInt(bucketIdColumnIndex);
								String bucketName = cursor.getString(bucketNameColumnIndex);
								String path = cursor.getString(dataColumnIndex);
								long date = cursor.getLong(dateColumnIndex);
								int orientation = cursor.getInt(orientationColumnIndex);
								String mimeType = cursor.getString(mimeTypeColumnIndex);
								String fileSize = cursor.getString(fileSizeColumnIndex);
								String fileName = cursor.getString(fileNameColumnIndex);

								// Rows without a file path are left out of every album, the
								// all-media album included.
								if (path == null || path.length() == 0)
									continue;

								CustomGalleryItem item = new CustomGalleryItem();
								item.id = imageId;
								item.sdcardPath = path;
								item.updatedAt = date;
								item.createdAt = date;
								item.mimeType = mimeType;
								item.fileSize = fileSize;
								item.fileName = fileName;

								if (allMediaAlbum == null) {
									// The all-media album's cover is the newest image, the first
									// row read.
									allMediaAlbum = new AlbumEntry(0, getString(R.string.gallery_title), item, false);
									Cache.albumsSorted.add(0, allMediaAlbum);
									Cache.albums.put(0, allMediaAlbum);
								}

								allMediaAlbum.photos.add(item);
								allMediaAlbum.photoMap.put(item.id, item);

								AlbumEntry albumEntry = Cache.albums.get(bucketId);
								// Items under either skipped folder still go into the all-media
								// album but never into a bucket album. This check skips them when
								// their bucket is new, and the check further down skips them when
								// it already exists.
								if (albumEntry == null && (item.sdcardPath.contains("/engage/") || item.sdcardPath.contains("/officechat/"))) { //Sending attachments workaround -> Engage path skipped
									continue;
								}
								if (albumEntry == null) {
									albumEntry = new AlbumEntry(bucketId, bucketName, item, false);

									Cache.albums.put(bucketId, albumEntry);

									if (albumsHasCamera == null && path.startsWith(cameraFolder)) {
										// Example: with [All, Screenshots] listed, the camera
										// album is inserted at 1, giving [All, Camera,
										// Screenshots]. With only [All] it is appended, which also
										// puts it at 1.
										if(Cache.albumsSorted.size() >= 2) {
											// Place right after the all-media album
											Cache.albumsSorted.add(1, albumEntry);
										}else{
											//Add to last
											Cache.albumsSorted.add(albumEntry);
										}
										albumsHasCamera = bucketId;
									} else {
										Cache.albumsSorted.add(albumEntry);
									}
									// The album's first item, its cover, is one of its items too.
									albumEntry.photos.add(item);
									albumEntry.photoMap.put(item.id, item);
									continue;
								}

								if (albumEntry != null && (!item.sdcardPath.contains("/engage/") && !item.sdcardPath.contains("/officechat/"))) {
									albumEntry.photos.add(item);
									albumEntry.photoMap.put(item.id, item);
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();

					} finally {
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				// For "gallery" this pass adds videos to the albums from the image pass. A bucket
				// that already holds images gets its videos appended, and the all-media album is
				// created here only if no image created it.
				if (mediaType.equalsIgnoreCase("gallery") || mediaType.equalsIgnoreCase("video")) {
					Cursor cursor = null;
					try {
						cursor = MediaStore.Images.Media.query(getContentResolver(),
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								VIDEO_PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN+" DESC");

						if (cursor != null) {
							int idColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
							int bucketIdColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
							int bucketNameColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
							int dataColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
							int dateColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
							int mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
							int fileSizeColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
							int fileNameColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);

							Integer albumsHasCamera = null;
							while (cursor.moveToNext()) {
								String imageId = cursor.getString(idColumnIndex);
								int bucketId = cursor.getInt(bucketIdColumnIndex);
								String bucketName = cursor.getString(bucketNameColumnIndex);
								String path = cursor.getString(dataColumnIndex);
								String fileSize = cursor.getString(fileSizeColumnIndex);
								long date = cursor.getLong(dateColumnIndex);
								String mimeType = cursor.getString(mimeTypeColumnIndex);
								String fileName = cursor.getString(fileNameColumnIndex);

								if (path == null || path.length() == 0)
									continue;

								CustomGalleryItem item = new CustomGalleryItem();
								item.id = imageId;
								item.sdcardPath = path;
								item.updatedAt = date;
								item.createdAt = date;
								item.mimeType = mimeType;
								item.fileSize = fileSize;
								item.fileName = fileName;

								if (allMediaAlbum == null) {
									allMediaAlbum = new AlbumEntry(0, getString(R.string.gallery_title), item, true);
									Cache.albumsSorted.add(0, allMediaAlbum);
									Cache.albums.put(0, allMediaAlbum);
								}

								allMediaAlbum.photos.add(item);
								allMediaAlbum.photoMap.put(item.id, item);

								AlbumEntry albumEntry = Cache.albums.get(bucketId);

								if (albumEntry == null && (item.sdcardPath.contains("/engage/") || item.sdcardPath.contains("/officechat/"))) { //Sending attachments workaround -> Engage path skipped
									continue;
								}

								if (albumEntry == null) {
									albumEntry = new AlbumEntry(bucketId, bucketName, item, true);

									Cache.albums.put(bucketId, albumEntry);

									if (albumsHasCamera == null && path.startsWith(cameraFolder)) {
										// A camera video bucket is placed at the head of
										// albumsSorted, ahead of the entry at index 0.
										Cache.albumsSorted.add(0, albumEntry);
										albumsHasCamera = bucketId;
									} else {
										Cache.albumsSorted.add(albumEntry);
									}
									// The album's first item, its cover, is one of its items too.
									albumEntry.photos.add(item);
									albumEntry.photoMap.put(item.id, item);
									continue;
								}

								if (albumEntry != null && (!item.sdcardPath.contains("/engage/") && !item.sdcardPath.contains("/officechat/"))) {
									albumEntry.photos.add(item);
									albumEntry.photoMap.put(item.id, item);
								}
							}

							// The all-media album is re-sorted here so images and videos
							// interleave by the items' natural order. An image-only load keeps the
							// query's order.
							if (allMediaAlbum != null)
								Collections.sort(allMediaAlbum.photos, Collections.reverseOrder());

						}
					} catch (Throwable e) {
						e.printStackTrace();

					} finally {
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				// The load runs on the loader thread and reports back through this message (what 2,
				// arg1 -132), which handleUI picks up to fill the grid.
				Message message = mHandler.obtainMessage(2, -132, -132);
				mHandler.sendMessage(message);

			}
		});
	}


	/**
	 * Protected, so a subclass can open a different album chooser.
	 */
	protected Intent getAlbumIntent(){
		return new Intent(_instance.get(), AlbumActivity.class);
	}

	protected Intent attachmentPreviewIntent() {
		return new Intent(_instance.get(), AttachmentPreviewActivity.class);
	}

	@Override
	public void onClick(View view) {
		// Every control closes the screen except done with a selection, cancel with carried items,
		// and the title.
		if (view.getId() == R.id.title_img){
			handleBackKey();
		} else if(view.getId() == R.id.action_cancel){
			// When returning from an attachment with items in hand, cancel sends those items on
			// instead of discarding them.
			if(fromAttachment && selectedItems != null && selectedItems.size()>0) {
				fromAttachment = false;
				returnSelectedItems(selectedItems);
			}else{
				handleBackKey();
			}
		} else if(view.getId() == R.id.done_btn){
			if (galleryAdapter.getSelected().size() > 0) {
				returnSelectedItems(galleryAdapter.getSelected());
			} else {
				handleBackKey();
			}
		} else if(view.getId() == R.id.activity_title_logo || view.getId() == R.id.app_header_logo){
			handleBackKey();
		}else if(view.getId() == R.id.action_btn || view.getId() == R.id.image_action_btn){
			// The button's tag holds a resource id. Only the done string or done drawable counts
			// as done.
			int resId = Utility.getViewTag(view);
			if (resId == R.string.done || resId == R.drawable.done) {
				if (galleryAdapter.getSelected().size() > 0) {
					returnSelectedItems(galleryAdapter.getSelected());
				} else {
					handleBackKey();
				}
			}
		}else if(view.getId() == R.id.activity_title){
			// Until a load has filled the cache, a title tap starts loading, and a later tap opens
			// the chooser.
			if (Cache.albums.isEmpty()) {
				// Albums not loaded yet; load them
				loadMedia(mediaType);
			} else {
				Intent intent = getAlbumIntent();
				isActivityPerformed = true;
				// The current bucket is sent so the chooser can mark it, with 0 when no album is
				// chosen.
				intent.putExtra("bucketID", selectedAlbum != null ? selectedAlbum.bucketId : 0);
				startActivityForResult(intent, 501);
				overridePendingTransition(R.anim.slide_from_top, 0);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);


		_instance = new WeakReference<>(this);

		// Without the push service, setup waits for onServiceStartCompleted, which also calls
		// callOnCreate.
		if(PushService.getPushService() != null) {

			callOnCreate();

		}
	}

	@Override
	protected void onDestroy() {

		// Only pick-mode screens clear the shared album cache. Multi-pick screens leave it for the
		// next load.
		if (activityIntent != null && activityIntent.getAction() != null && activityIntent.getAction().equalsIgnoreCase("mangoapps.ACTION_PICK")) {
			Cache.albums.clear();
			Cache.albumsSorted.clear();
		}

		super.onDestroy();
	}

	/**
	 * Column indexes are looked up by name in loadMedia, so the order of this array does not
	 * matter.
	 */
	private static final String[] IMAGE_PROJECTION = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_MODIFIED,
			MediaStore.Images.Media.ORIENTATION,
			MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.SIZE};


	private static final String[] VIDEO_PROJECTION = {
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.BUCKET_ID,
			MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DATE_MODIFIED,
			MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.SIZE};

	/**
	 * One album: photos is the ordered list shown in the grid, photoMap finds the same items by
	 * id, and coverItem is the first item added.
	 */
	public static class AlbumEntry {
		public ArrayList<CustomGalleryItem> photos = new ArrayList<>();
		HashMap<String, CustomGalleryItem> photoMap = new HashMap<>();
		int bucketId;
		String bucketName;
		CustomGalleryItem coverItem;
		public String updated;
		public boolean isVideo;

		AlbumEntry(int bucketId, String bucketName, CustomGalleryItem coverItem, boolean isVideo) {
			this.bucketId = bucketId;
			this.bucketName = bucketName;
			this.coverItem = coverItem;
			this.isVideo=isVideo;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back with carried attachment items sends them on, as cancel does. Otherwise the
			// screen closes with 2012.
			if(fromAttachment && selectedItems!= null && selectedItems.size()>0) {
				returnSelectedItems(selectedItems);
				fromAttachment = false;
				return true;
			}
			handleBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}


	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			handleBackKey();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantresults) {

		// For request 1000, a permission with a rationale to show finishes the screen. A
		// permission denied with no rationale opens the settings dialog, and the loop stops at the
		// first such permission.
		if (requestCode == 1000) {
			// check every requested permission
			for (String permission : permissions) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					isActivityPerformed = true;
					finish();
				} else if (ContextCompat.checkSelfPermission(this, permission)
						!= PackageManager.PERMISSION_GRANTED) {
					PermissionUtil.showPermissionDialogSetting(_instance.get(), permission, true);
					break;
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantresults);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Runs setup on every resume that has permission, including the first resume after
		// onCreate and the one after a permission grant.
		if (PermissionUtil.checkStoragePermission(_instance.get())) {

			callOnCreate();
		}

	}

	@Override
	public void onServiceStartCompleted() {
		// The service has started, so setup that onCreate may have skipped runs now.
		Log.d("CustomGalleryActivity", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		callOnCreate();
		Log.d("CustomGalleryActivity", "onServiceStartCompleted() : END ");
	}
}
