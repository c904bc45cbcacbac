/*
 * Lets the user pick files to attach and hands them to AttachmentPreviewActivity. On API 30 and
 * later it opens the system document picker with request code 2002. On older versions it shows an
 * in-app browser of external storage, built from FileChooser listings and a SelectFileAdapter once
 * storage permission is granted. Picks collect in selectedItems as CustomGalleryItem objects and
 * go to the preview as "captured_list" with request code 1. onActivityResult passes an OK preview
 * result back to the caller, closes on cancel, and on result 2012 restores the returned list and
 * reopens picking. While fromAttachment is set and capturedList holds items, back and cancel
 * reopen the preview instead of closing.
 */
package com.ms.engage.ui;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import ms.imfusion.model.MSFile;
import ms.imfusion.utils.FileChooser;

public class FileChooserView extends EngageBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Lists directory contents for the in-app browser. It is created only in callOnCreate, so it
	 * stays null until that runs.
	 */
	private FileChooser fileChooser;
	/**
	 * Files picked so far, seeded from the "selected_list" extra. This same list is sent to the
	 * preview as "captured_list" and replaced by the preview's list on result 2012.
	 */
	private ArrayList<CustomGalleryItem> selectedItems;
	/**
	 * Copy of the list the preview returned with result 2012. When it is non-empty and
	 * fromAttachment is set, back, home and cancel send it back to the preview.
	 */
	private ArrayList<CustomGalleryItem> capturedList;

	/**
	 * After callOnCreate this holds the parent of the external storage directory. navigateUp
	 * finishes the activity when the first list entry points to this path.
	 */
	private File rootDirectory;
	private SelectFileAdapter selectFileAdapter;
	private ListView fileListView;

	/**
	 * Soft reference to this activity, used as the Context and listener throughout the class.
	 */
	protected SoftReference<FileChooserView> _instance;
	/**
	 * Title for the context menu, set by onItemLongClick before the menu is built.
	 */
	private String menuHeaderTitle  = "";
	/**
	 * File that was long-pressed, used by onContextItemSelected for View and Choose.
	 */
	private MSFile contextSelectedFile = null;
	private boolean multipleSelection;
	private String conversationId;
	private boolean fromChat ;
	private String defaultMessage;
	private boolean fromAttachment;

	/**
	 * Selection size when the preview was last opened. updateHeaderBar shows the Next button only
	 * when the current size differs from it, and onItemClick resets it to 0 on every tap.
	 */
	private int lastSelectedCount;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The no-title window feature is requested before super.onCreate and setContentView,
		// because requestWindowFeature must come before any content is added.
		Bundle localBundle = getIntent().getExtras();
		capturedList = new ArrayList<>();
		conversationId = "";
		defaultMessage = "";
		fromChat = false;
		fromAttachment= false;
		lastSelectedCount = 0;
		initialSelectedCount = 0;

		if(localBundle != null)
		{
			fromChat = localBundle.getBoolean("fromChat",false);
			if(fromChat)
				requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		_instance = new SoftReference<>(this);

		// Without extras there is nothing to set up, so the activity closes with RESULT_CANCELED.
		if (localBundle == null)
		{
			finishWithResult(RESULT_CANCELED, null);
			return;
		}
		conversationId = localBundle.getString("convId", "");
		// The selection passed in by the caller is kept. A missing extra gives an empty list, so
		// later code never sees null here.
		selectedItems = (ArrayList<CustomGalleryItem>) getIntent().getSerializableExtra("selected_list");
		if(selectedItems == null)
			selectedItems = new ArrayList<>();

		// Count of the items passed in, used to offset the attachment limit check in onItemClick.
		initialSelectedCount = selectedItems.size();
		multipleSelection = localBundle.getBoolean("isMultipleSelection",false);
		fromUploadNewVersion = localBundle.getBoolean("fromUploadNewVersion",false);
		defaultMessage = localBundle.getString("defaultMessage","");

		setContentView(R.layout.file_chooser_list_layout);
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(),toolbar);
		// The API level alone chooses between the system picker and the in-app browser.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
		{
			//Request OS file picker
			launchDocumentPicker();
		} else {
			//Fall back to the in-app file browser
			callOnCreate();
		}
	}
	/**
	 * Number of items in "selected_list" when the activity started.
	 */
	private int initialSelectedCount = 0;

	/**
	 * Wraps the header Toolbar. It is rebuilt in onServiceStartCompleted.
	 */
	MAToolBar toolBar;
	/**
	 * Builds the in-app browser when storage permission is held; otherwise it asks for permission,
	 * and onRequestPermissionsResult calls this again on grant. The first listing is of the
	 * external storage directory, and then rootDirectory moves to its parent. For example, a
	 * storage path of /storage/emulated/0 leaves rootDirectory at /storage/emulated.
	 */
	protected  void callOnCreate()
	{
		if (PermissionUtil.checkStoragePermission(_instance.get())) {
			fileChooser =new FileChooser();
			rootDirectory = new File(Environment.getExternalStorageDirectory().getPath());
			ArrayList<MSFile> files = fileChooser.getCurrentList(rootDirectory);
			rootDirectory = rootDirectory.getParentFile();

			selectFileAdapter = new SelectFileAdapter(_instance.get(),
					R.layout.choose_file_layout, R.id.image, R.id.TextView01, R.id.TextView02, files);
			// Passing the selection to the adapter in multi-select mode lets it mark already
			// picked files.
			if (multipleSelection) {
				selectFileAdapter.setSelectedList(selectedItems);
			}
			if (EngageApp.getAppType() == 6) {
				selectFileAdapter.setIsOfficeChat(true);
			}
			selectFileAdapter.setFromChat(fromChat);

			selectFileAdapter.setMultipleSelection(multipleSelection);

			fileListView = findViewById(R.id.file_list);
			fileListView.setAdapter(selectFileAdapter);
			// The activity handles both taps and long presses itself.
			fileListView.setOnItemClickListener(_instance.get());
			fileListView.setOnItemLongClickListener(_instance.get());
		}else{
			PermissionUtil.askStorageStatePermission(_instance.get());
		}
	}

	/**
	 * The header logo always cancels. The cancel action reopens the preview when items came back
	 * from it. The text action button (Next) sends the whole selection to the preview.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
			finishWithResult(RESULT_CANCELED, null);
		}
		else if(v.getId() == R.id.action_cancel){
			if (fromAttachment && capturedList.size() > 0) {
				openAttachmentPreview();
			} else {
				finishWithResult(RESULT_CANCELED, null);
			}
		}
		else if(v.getId() == R.id.action_btn){
			// Each item's isSeleted flag is cleared before the list is handed to the preview.
			for (int index = 0; index < selectedItems.size(); index++) {
				selectedItems.get(index).isSeleted = false;
			}
			// Recording the count hides Next in updateHeaderBar until the selection changes.
			lastSelectedCount = selectedItems.size();
			Intent previewAttachmentIntent = getAttachmentPreviewIntent();
			previewAttachmentIntent.putExtra("headerName", "File");
			previewAttachmentIntent.putExtra("captured_list", selectedItems);
			previewAttachmentIntent.putExtra("convId", conversationId);
			previewAttachmentIntent.putExtra("fromFile", true);
			previewAttachmentIntent.putExtra("fromChat", fromChat);

			// The default message is forwarded only when the caller supplied a non-empty one. The
			// field is nulled after the launch.
			if (getIntent().getExtras() != null && !getIntent().getExtras().getString("defaultMessage", "").isEmpty())
			{
				previewAttachmentIntent.putExtra("defaultMessage", defaultMessage);
			}
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				previewAttachmentIntent.putExtra("fromCompose", bundle.getBoolean("fromCompose", false));
				previewAttachmentIntent.putExtra("fromUploadFile", bundle.getBoolean("fromUploadFile", false));
				previewAttachmentIntent.putExtra("folderId", bundle.getString("folderId",""));
				previewAttachmentIntent.putExtra("currentSelDocID", bundle.getString("currentSelDocID",""));
				previewAttachmentIntent.putExtra("fromUploadNewVersion", bundle.getBoolean("fromUploadNewVersion", false));
			}
			defaultMessage = null;

			isActivityPerformed = true;
			// Request code 1 marks preview results in onActivityResult.
			startActivityForResult(previewAttachmentIntent, 1);
			UiUtility.startActivityTransition(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Home returns to the preview when items came back from it; in that case control falls through
	 * to super. Otherwise it walks up one directory or closes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				if (fromAttachment && capturedList.size() > 0) {
					openAttachmentPreview();
				} else {
					navigateUp();
					return true;
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back follows the same rule as home. After the preview is reopened, the key event also
	 * reaches super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (fromAttachment && capturedList.size() > 0) {
				openAttachmentPreview();
			} else {
				navigateUp();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Moves the browser one directory up using the "Parent Directory" entry at position 0. With no
	 * adapter, as on the document-picker path, or with no such entry, the activity closes. It
	 * always returns true.
	 */
	private boolean navigateUp()
	{
		if(selectFileAdapter != null && selectFileAdapter.getItem(0).getType().equalsIgnoreCase("Parent Directory"))
		{
			if(selectFileAdapter.getItem(0) == null || selectFileAdapter.getItem(0).getPath() == null){
				finishWithResult(RESULT_CANCELED, null);
				return true;
			}
			File f = new File(selectFileAdapter.getItem(0).getPath());
			// Reaching rootDirectory means the top was passed, so the activity closes instead of
			// listing.
			if(f.getPath().equalsIgnoreCase(rootDirectory.getPath()))
			{
				finishWithResult(RESULT_CANCELED, null);
			}
			else
			{
				ArrayList<MSFile> currentFiles = fileChooser.getCurrentList(f);
				// The selection is re-applied before the list is swapped, so marks on files in the
				// new directory match selectedItems.
				if (multipleSelection) {
					selectFileAdapter.setSelectedList(selectedItems);
				}
				selectFileAdapter.setUpdatedItems(currentFiles);
				selectFileAdapter.notifyDataSetChanged();
			}
		}
		else{
			finishWithResult(RESULT_CANCELED, null);
		}
		return true;
	}

	/**
	 * The checks are not exclusive, and one result can pass through several blocks. For example, a
	 * picker cancel (2002, RESULT_CANCELED) first clears fromAttachment in the second branch,
	 * which does not finish because the code is not 1. The last block then finishes with the data.
	 * A preview OK (code 1) is forwarded unchanged to the caller.
	 */
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode != 2002 && resultCode == RESULT_OK)
		{
			fromAttachment = false;
			Log.d("FileChooser", "onActivityResult() data - " + data);
			finishWithResult(resultCode, data);
		}
		else if(resultCode == RESULT_CANCELED){
			fromAttachment = false;
			if(requestCode == 1)
				finishWithResult(RESULT_CANCELED, null);
		}
		// Result 2012 from the preview asks for more files. Its list replaces the selection, a
		// copy goes to capturedList, and picking starts again in whichever mode the API level
		// selects.
		if(resultCode == 2012){
			if (data != null) {
				fromAttachment = data.getBooleanExtra("isFromAttachment", false);
				selectedItems.clear();
				selectedItems.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
				capturedList.clear();
				capturedList.addAll(selectedItems);
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
				{
					launchDocumentPicker();
				} else {
					callOnCreate();
					updateHeaderBar();
					if (null != selectFileAdapter) {
						selectFileAdapter.notifyDataSetChanged();
					}
				}
			}
			else
			{
				fromAttachment = false;
			}
		}
		// Cache.isCustomTabOpen is reset here, matching launchDocumentPicker, which sets it to
		// true.
		if (requestCode == 2002) {
			Cache.isCustomTabOpen = false;
			if (resultCode == RESULT_OK) {
				Log.d("@@", "onActivityResult: " +data.toString());
				// The picker puts several documents in ClipData and a single document in getData,
				// so both are checked.
				if(data.getClipData() != null)
				{
					//multiple files selected
					ClipData mClipData = data.getClipData();
					for(int i = 0 ; i < mClipData.getItemCount(); i++)
					{
						ClipData.Item item = mClipData.getItemAt(i);
						Log.i("Path:",item.toString());
						ContentResolver cr = getApplicationContext().getContentResolver();
						// Display name and size come from the provider's OpenableColumns, not from
						// the file system.
						Cursor returnCursor = cr.query(item.getUri(), null, null, null, null);
						returnCursor.moveToFirst();
						String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						returnCursor.moveToFirst();
						long filesize = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
						returnCursor.close();
						CustomGalleryItem cItem = new CustomGalleryItem();
						cItem.id = DebugLogger.buildId(new StringBuilder(""));
						// sdcardPath holds the content URI's path, not a file path, and type is
						// the extension taken from that path. The URI string is the key under
						// which the Uri is stored in Cache.masterURI.
						cItem.sdcardPath = item.getUri().getPath();
						cItem.fileName = fileName ;
						cItem.isSeleted = true;
						cItem.fileSize = filesize+"";
						cItem.mimeType = "file";
						cItem.updatedAt = System.currentTimeMillis();
						cItem.type = FileUtility.getFileExtention(cItem.sdcardPath);
						cItem.uri = item.getUri().toString();
						Cache.masterURI.put(cItem.uri,item.getUri());
						// Items are compared by URI string, so a document picked again after
						// returning from the preview is not added twice.
						addItemIfAbsent(cItem);
						// Once the item at index 10 has been handled, a limit toast is shown and
						// the remaining clip items are skipped.
						if (i == 10){
							MAToast.makeText(_instance.get(), getString(R.string.gallery_selection_error), Toast.LENGTH_SHORT);
							break;
						}
					}
				}
				else if(data.getData() != null)
				{
					//single file selected
					ContentResolver cr = getApplicationContext().getContentResolver();
					Cursor returnCursor =  cr.query(data.getData(), null, null, null, null);
					returnCursor.moveToFirst();
					String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					returnCursor.moveToFirst();
					long filesize = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
					returnCursor.close();
					CustomGalleryItem cItem = new CustomGalleryItem();
					cItem.id = DebugLogger.buildId(new StringBuilder(""));
					cItem.sdcardPath = data.getData().getPath();
					cItem.fileName = fileName ;
					cItem.isSeleted = true;
					cItem.fileSize = filesize+"";
					cItem.mimeType = "file";
					cItem.updatedAt = System.currentTimeMillis();
					cItem.uri = data.getData().toString();
					Cache.masterURI.put(cItem.uri,data.getData());
					cItem.type = FileUtility.getFileExtention(cItem.sdcardPath);
					addItemIfAbsent(cItem);
				}
				// The preview gets the whole selection, including items restored from a 2012
				// result.
				lastSelectedCount = selectedItems.size();
				Intent previewAttachmentIntent = getAttachmentPreviewIntent();
				previewAttachmentIntent.putExtra("headerName", "File");
				previewAttachmentIntent.putExtra("captured_list", selectedItems);
				previewAttachmentIntent.putExtra("convId", conversationId);
				previewAttachmentIntent.putExtra("fromFile", true);
				previewAttachmentIntent.putExtra("fromChat", fromChat);

				// This path checks the field, not the intent extra. Because the field is nulled
				// after launch, the message is forwarded only on the first preview opened from the
				// picker.
				if (defaultMessage != null)
				{
					previewAttachmentIntent.putExtra("defaultMessage", defaultMessage);
				}
				Bundle extras = getIntent().getExtras();
				if (extras != null)
				{
					previewAttachmentIntent.putExtra("fromCompose", extras.getBoolean("fromCompose", false));
					previewAttachmentIntent.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
					previewAttachmentIntent.putExtra("folderId", extras.getString("folderId",""));
					previewAttachmentIntent.putExtra("currentSelDocID", extras.getString("currentSelDocID",""));
					previewAttachmentIntent.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));
				}
				defaultMessage = null;
				isActivityPerformed = true;
				startActivityForResult(previewAttachmentIntent, 1);
				UiUtility.startActivityTransition(this);
			}

			else if (resultCode == RESULT_CANCELED) {
				fromAttachment = false;
				Log.d("FileChooser", "onActivityResult() data - " + data);
				finishWithResult(resultCode, data);
			}

		}
	}
	/**
	 * Set from the "fromUploadNewVersion" extra. In that mode one tapped file goes straight to the
	 * preview.
	 */
	boolean fromUploadNewVersion;
	/**
	 * Folder and parent entries change the listing. Files toggle in and out of the selection in
	 * multi-select or upload-new-version mode; otherwise one tap adds the file and opens the
	 * preview at once. Entries with no path are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
	{
		// Resetting to 0 makes updateHeaderBar show Next whenever the selection is non-empty after
		// this tap.
		lastSelectedCount = 0;
		final MSFile item = selectFileAdapter.getItem(position);
		if (item == null || item.getPath() == null) {
			return;
		} else if (item.getType().equalsIgnoreCase("folder") || item.getType().equalsIgnoreCase("Parent Directory")) {
			File f = new File(item.getPath());
			ArrayList<MSFile> currentFiles = fileChooser.getCurrentList(f);
			if (multipleSelection) {
				selectFileAdapter.setSelectedList(selectedItems);
			}
			selectFileAdapter.setUpdatedItems(currentFiles);
			selectFileAdapter.notifyDataSetChanged();
		} else {
			if (multipleSelection || fromUploadNewVersion)
			{
				if(item.isSelected())
				{
					item.setSelected(false);
					// Items are matched by name and path, and only the first match is removed. The
					// break right after remove keeps the enhanced for loop from going on over a
					// modified list, which would throw ConcurrentModificationException.
					for(CustomGalleryItem cItem : selectedItems)
					{
						if(cItem.fileName.equals(item.getName()) && cItem.sdcardPath.equals(item.getPath()))
						{
							selectedItems.remove(cItem);
							break;
						}
					}
				}
				else
				{
					// For chat and upload-new-version, only this list counts toward the limit of
					// 10. For example, with 9 selected, tapping a tenth file adds it and opens the
					// preview right away. In upload-new-version mode the first file opens it.
					if(fromChat || fromUploadNewVersion)
					{
						if(selectedItems.size()<10)
						{
							item.setSelected(true);
							CustomGalleryItem cItem = new CustomGalleryItem();
							cItem.id = DebugLogger.buildId(new StringBuilder(""));
							cItem.sdcardPath = item.getPath();
							cItem.fileName = item.getName();
							cItem.isSeleted = true;
							cItem.fileSize = item.getLength();
							cItem.mimeType = "file";
							cItem.updatedAt = item.getUpdatedAt();
							cItem.type = FileUtility.getFileExtention(cItem.sdcardPath);
							selectedItems.add(cItem);
							if(selectedItems.size() == 10 || fromUploadNewVersion) {
								for (int index = 0; index < selectedItems.size(); index++) {
									selectedItems.get(index).isSeleted = false;
								}
								lastSelectedCount = selectedItems.size();
								Intent previewAttachmentIntent = getAttachmentPreviewIntent();
								previewAttachmentIntent.putExtra("headerName", "File");
								previewAttachmentIntent.putExtra("captured_list", selectedItems);
								previewAttachmentIntent.putExtra("convId", conversationId);
								// Unlike the other preview launches, this one sets neither
								// fromFile nor fromCompose.
								previewAttachmentIntent.putExtra("fromChat", fromChat);
								if (getIntent().getExtras() != null && !getIntent().getExtras().getString("defaultMessage", "").isEmpty()) {
									previewAttachmentIntent.putExtra("defaultMessage", defaultMessage);
								}
								Bundle extras = getIntent().getExtras();
								if (extras != null) {
									previewAttachmentIntent.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
									previewAttachmentIntent.putExtra("folderId", extras.getString("folderId", ""));
									previewAttachmentIntent.putExtra("currentSelDocID", extras.getString("currentSelDocID", ""));
									previewAttachmentIntent.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));
								}
								defaultMessage = null;
								isActivityPerformed = true;
								startActivityForResult(previewAttachmentIntent, 1);
								UiUtility.startActivityTransition(this);
							}
						}
						else{

							MAToast.makeText(_instance.get(), getString(R.string.gallery_selection_error), Toast.LENGTH_SHORT);
						}
					}
					else {
						// The file is marked first and unmarked again if the limit dialog is
						// shown.
						item.setSelected(true);
						// attachments already counted elsewhere plus the ones picked here
						int tempCount = Cache.SELECTED_ATTACHMENT_COUNT + selectedItems.size() - initialSelectedCount;
						// Example: with a cache count of 8, 2 passed in and 3 selected, 8+3-2=9 is
						// under 10, so the file is added. On the next tap 8+4-2=10, which shows
						// the limit dialog.
						if(tempCount < 10)
						{
							CustomGalleryItem cItem = new CustomGalleryItem();
							cItem.id = DebugLogger.buildId(new StringBuilder(""));
							cItem.sdcardPath = item.getPath();
							cItem.fileName = item.getName();
							cItem.isSeleted = true;
							cItem.fileSize = item.getLength();
							cItem.mimeType = "file";
							cItem.updatedAt = System.currentTimeMillis();
							// In this branch type holds a MIME type from the file name, while the
							// chat branch stores the file extension.
							cItem.type = FileUtility.getMimeType(cItem.fileName);
							selectedItems.add(cItem);
						}
						else{
							AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(),R.style.customMaterialDialogNoTiitle);
							builder.setMessage(R.string.str_max_attachment_reached);
							builder.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();

										}
									});
							AlertDialog alertDialog = builder.create();
							UiUtility.showThemeAlertDialog(alertDialog, _instance.get(), "");
							item.setSelected(false);
							return;
						}

					}

				}
				// Redraws the list so selection marks follow the change.
				selectFileAdapter.notifyDataSetChanged();
			}
			else
			{

				// The item is appended to any earlier selection, so the preview receives
				// everything picked so far.
				CustomGalleryItem cItem = new CustomGalleryItem();
				cItem.id = DebugLogger.buildId(new StringBuilder(""));
				cItem.sdcardPath = item.getPath();
				cItem.fileName = item.getName();
				cItem.isSeleted = true;
				cItem.fileSize = item.getLength();
				cItem.mimeType = "file";
				cItem.updatedAt = System.currentTimeMillis();
				cItem.type = FileUtility.getMimeType(cItem.fileName);
				selectedItems.add(cItem);
				Intent previewAttachmentIntent = getAttachmentPreviewIntent();
				previewAttachmentIntent.putExtra("headerName", "File");
				previewAttachmentIntent.putExtra("captured_list", selectedItems);
				previewAttachmentIntent.putExtra("convId", conversationId);
				previewAttachmentIntent.putExtra("fromFile", true);
				previewAttachmentIntent.putExtra("fromChat", fromChat);
				if (getIntent().getExtras() != null && !getIntent().getExtras().getString("defaultMessage", "").isEmpty())
				{
					previewAttachmentIntent.putExtra("defaultMessage", defaultMessage);
				}
				Bundle extras = getIntent().getExtras();
				if (extras != null)
				{
					previewAttachmentIntent.putExtra("fromCompose", extras.getBoolean("fromCompose", false));
					previewAttachmentIntent.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
					previewAttachmentIntent.putExtra("folderId", extras.getString("folderId",""));
					previewAttachmentIntent.putExtra("currentSelDocID", extras.getString("currentSelDocID",""));
					previewAttachmentIntent.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));
				}
				defaultMessage = null;

				isActivityPerformed = true;
				startActivityForResult(previewAttachmentIntent, 1);
				UiUtility.startActivityTransition(this);
			}
			updateHeaderBar();
		}
	}

	/**
	 * Sets the result, with or without data, then finishes with the slide-to-bottom transition.
	 * All exits in this class go through here except the permission-denied finish.
	 */
	private void finishWithResult(int resultCode, Intent data){
		isActivityPerformed = true;
		if (data != null)
			setResult(resultCode, data);
		else
			setResult(resultCode);
		finish();
		UiUtility.endActivityTransitionToBottom(_instance.get());
	}

	/**
	 * Protected, so a subclass can override it to send the selection to a different screen.
	 */
	protected Intent getAttachmentPreviewIntent()
	{
		return new Intent(_instance.get(),AttachmentPreviewActivity.class);
	}

	/**
	 * Sends capturedList back to the preview and clears fromAttachment, so the next back press
	 * closes normally. capturedList is emptied after the launch and stays empty until another 2012
	 * result fills it.
	 */
	private void openAttachmentPreview() {
		fromAttachment =false;
		for (int index = 0; index < capturedList.size(); index++) {
			capturedList.get(index).isSeleted = false;
		}
		lastSelectedCount = capturedList.size();
		Intent previewAttachmentIntent = getAttachmentPreviewIntent();
		previewAttachmentIntent.putExtra("headerName", "File");
		previewAttachmentIntent.putExtra("captured_list", capturedList);
		previewAttachmentIntent.putExtra("convId", conversationId);
		previewAttachmentIntent.putExtra("fromChat", fromChat);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			previewAttachmentIntent.putExtra("fromCompose", extras.getBoolean("fromCompose", false));
			previewAttachmentIntent.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
			previewAttachmentIntent.putExtra("folderId", extras.getString("folderId",""));
			previewAttachmentIntent.putExtra("currentSelDocID", extras.getString("currentSelDocID",""));
			previewAttachmentIntent.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));
		}
		isActivityPerformed = true;
		startActivityForResult(previewAttachmentIntent, 1);
		UiUtility.startActivityTransition(this);
		capturedList.clear();
	}

	/**
	 * View is always offered. Choose is added only in single-selection mode.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(menuHeaderTitle);
		menu.add(0, Menu.FIRST, 1, getString(R.string.view_txt));
		if(!multipleSelection)
			menu.add(0, Menu.FIRST+1, 2, getString(R.string.str_choose));
	}

	/**
	 * For files it records the target and returns false, so the long press is not consumed. For
	 * folders and null entries it returns true.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id)
	{
		MSFile item = selectFileAdapter.getItem(position);
		contextSelectedFile = item;
		if(item != null)
		{
			if (item.getType().equalsIgnoreCase("file"))
			{
				menuHeaderTitle = contextSelectedFile.getName();
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case Menu.FIRST:
				if(contextSelectedFile != null)
				{
					isActivityPerformed = true;
					// Opens the long-pressed file in a viewer for its extension, without changing
					// the selection.
					FileUtility.openAttachmentWithFileFormat(contextSelectedFile.getPath(), FileUtility.getExtentionOfFile(contextSelectedFile.getPath()), _instance.get(), 0, mHandler, null);
				}
				break;
			case Menu.FIRST+1:
				if(contextSelectedFile != null)
				{
					Intent myIntent = new Intent();
					File file = new File(contextSelectedFile.getPath());
					// Choose returns a String array of path, byte length, last-modified
					// milliseconds and name. Length and time are decimal strings from
					// java.io.File.
					String[] fileName = new String[] {contextSelectedFile.getPath(),  file.length()+"" , file.lastModified()+"", contextSelectedFile.getName()};
					myIntent.putExtra("data", fileName);
					finishWithResult(RESULT_OK, myIntent);
				}
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * When the service is ready, the toolbar and browser are rebuilt and the header is refreshed.
	 * callOnCreate runs here at every API level.
	 */
	@Override
	public void onServiceStartCompleted()
	{
		super.onServiceStartCompleted();
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(),toolbar);
		callOnCreate();
		updateHeaderBar();
	}

	/**
	 * Appends the item unless one with an equal uri string is already selected. A null list is
	 * created first.
	 */
	private void addItemIfAbsent(CustomGalleryItem item) {
		if (selectedItems == null)
			selectedItems = new ArrayList<CustomGalleryItem>();
		boolean found = false;
		for(CustomGalleryItem listData : selectedItems){
			if(listData.uri.equals(item.uri)){
				found = true;
				break;
			}
		}

		if(!found) {
			selectedItems.add(item);
		}
	}

	/**
	 * Builds the browser if it does not exist yet and permission is now held, for example after
	 * returning from the permission settings. On API 30 and later this can also build the list
	 * behind the system picker.
	 */
	@Override
	protected void  onStart(){
		super.onStart();
		updateHeaderBar();
		if (selectFileAdapter == null) {
			if (PermissionUtil.checkStoragePermission(_instance.get())) {
				callOnCreate();
			}
		}
	}

	/**
	 * Opens the system picker for any openable, local-only document, with multiple selection
	 * allowed. Its result comes back as request code 2002.
	 */
	private void launchDocumentPicker() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		isActivityPerformed = true;
		Cache.isCustomTabOpen = true;
		startActivityForResult(intent, 2002);
	}

	/**
	 * Hides the chat header, clears the toolbar actions and sets the title. Next appears only in
	 * multi-select mode when the selection is non-empty and its size differs from
	 * lastSelectedCount. For example, after a preview of 3 items, Next stays hidden until the size
	 * changes.
	 */
	private void updateHeaderBar()
	{
		/**Update Text Button*/
		findViewById(R.id.chat_file_header_bar).setVisibility(View.GONE);
		toolBar.removeAllActionViews();
		toolBar.setActivityName(getString(R.string.choose_file), _instance.get(), true);
		if(multipleSelection)
		{
			if(selectedItems != null && selectedItems.size()>0 && lastSelectedCount!=selectedItems.size())
			{
				toolBar.setTextButtonAction(R.string.ok,getString(R.string.str_next), _instance.get());
			}
		}
	}
	/**
	 * For request 1000 the loop checks each permission. A rationale case is recorded and the loop
	 * goes on, a granted one sets isGranted, and a denial with no rationale shows the settings
	 * dialog and stops the loop. isGranted reflects the last permission checked.
	 */
	@Override
	public void onRequestPermissionsResult(final int permsRequestCode, final String[] permissions,final int[] grantResults)
	{
		boolean isGranted = false;
		boolean isShouldShowRequestPermissionRationale = false;
		switch (permsRequestCode){
			case 1000:
				for(String permission:permissions) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						isGranted = false;
						isShouldShowRequestPermissionRationale = true;
					} else if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
						isGranted = true;
					} else {
						isGranted = false;
						PermissionUtil.showPermissionDialogSetting(_instance.get(), permission, true);
						break;
					}
				}

				// On grant the browser is built if it is missing.
				if(isGranted){ //Permission granted
					if (selectFileAdapter == null) {
						if (PermissionUtil.checkStoragePermission(_instance.get())) {
							callOnCreate();
						}
					}

				} else{  //Permission Denied
					// A denial with rationale closes the activity without setting a result, which
					// leaves the default RESULT_CANCELED.
					if(isShouldShowRequestPermissionRationale) {
						isActivityPerformed = true;
						finish();
					}
				}
				break;
		}
		super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
	}
}
