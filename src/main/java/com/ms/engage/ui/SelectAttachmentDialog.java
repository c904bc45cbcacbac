/*
 * Shows a list of attachment sources and launches the matching camera, recorder, gallery or file
 * chooser activity for the tapped entry. When that activity replies, the reply becomes a four-slot
 * attachment record (path, size, date, name) plus a mime type, which is returned to the caller as
 * this activity's result. onCreate builds the list and drops three entries when opened from chat.
 * onItemClick maps the tapped position to a launch and a request code. onActivityResult decodes
 * the reply for that request code, calls setResultIntent when a record was produced, and then
 * finishes in every case. Camera output files are kept in fields between launch and result, and
 * onResume and onStop register and unregister with the push service through the static weak
 * reference.
 */
package com.ms.engage.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectAttachmentDialog extends EngageBaseActivity implements AdapterView.OnItemClickListener, IPushNotifier, SearchManager.OnCancelListener{

	private String mimeType;
	/**
	 * Static weak reference to the most recently created instance; the calls below use it as their
	 * Context and listener, so onCreate must set it before any of them run.
	 */
	private static WeakReference<SelectAttachmentDialog> activityRef;
	/**
	 * Temp file the camera is told to write to for request code 1; onItemClick sets it and
	 * onActivityResult reads it back.
	 */
	private File capturedImageFile4;
	/**
	 * Temp output file for video capture (request code 3); if the recorder leaves it empty,
	 * onActivityResult copies the last captured video into it.
	 */
	private File capturedVideoFile;
	/**
	 * Slot order is path, size, date, display name; setResultIntent copies the slots out in this
	 * order.
	 */
	private String[] attachmentInfo;
	/**
	 * Taken from the "from" extra; when true, onCreate hides entries 0, 2 and 4 and onItemClick
	 * shifts positions to match.
	 */
	private boolean fromChat = false;
	/**
	 * Items the caller has already chosen; onItemClick filters them by mime type prefix and passes
	 * them to the gallery as its selected_list.
	 */
	private ArrayList<CustomGalleryItem> selectedList = new ArrayList<CustomGalleryItem>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        File f = null;
		// Cleared first, so a request code that produces nothing cannot return a record left over
		// from an earlier call.
		attachmentInfo = null;
		// On cancel or failure no result is set, but the dialog still
		// finishes below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if (capturedImageFile4 != null) {
						try {
							// A failure here is only logged, and the temp file is still used as
							// the attachment.
							FileUtility.deleteLastCapturedImage(activityRef.get());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						f = capturedImageFile4;
						attachmentInfo = buildAttachmentInfo(f);
						mimeType = "image";
					}
					break;
				case 2:
				case 4:
				case 6:
					// Request codes 2, 4 and 6 return a content URI, whose first row supplies the
					// four slots.
					String[] info = { "", "", "", "" };
					Uri uri = data.getData();
					String columnNameIndex;
					// Request 6 takes its date from the date_added column and the others from
					// datetaken; the record stores the value as text.
					if(requestCode == 6)
						columnNameIndex = "date_added";
					else
						columnNameIndex = "datetaken";	
					String[] columnInfo = { "_data", "_size", columnNameIndex, "_display_name" };
					Cursor cursor = getContentResolver().query(uri, columnInfo, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						info[0] = cursor.getString(cursor.getColumnIndexOrThrow(columnInfo[0]));
						info[1] = "" + cursor.getLong(cursor.getColumnIndexOrThrow(columnInfo[1]));
						info[2] = "" + cursor.getLong(cursor.getColumnIndexOrThrow(columnNameIndex));
						info[3] = cursor.getString(cursor.getColumnIndexOrThrow(columnInfo[3]));
						cursor.close();
					} else {
						// With no cursor, the URI path stands in for the file path, size and date
						// stay empty, and the name falls back to "attachment".
						info[0] = uri.getPath();
						info[1] = "";
						info[2] = "";
						info[3] = "attachment";
					}
					attachmentInfo = info;
					break;
				case 3:
					// The copy runs only when the output file exists but has length 0, meaning the
					// recorder did not write to it.
					if ((capturedVideoFile != null) && (capturedVideoFile.length() == 0l)) {
						Log.d("Share", "OnActivityResult--ACTION_VIDEO_CAPTURE");
						try {
							String sourceFileName = FileUtility.getLastCapturedVideoPath(activityRef.get());
							// An empty source path skips the copy, and the empty-file check below
							// then drops the result.
							if (sourceFileName.length() != 0) {
								AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(Uri.fromFile(new File(sourceFileName)), "r");
								if (videoAsset != null) {
									FileInputStream fis = null;
									FileOutputStream fos = null;
									try {
										fis = videoAsset.createInputStream();
										fos = new FileOutputStream(capturedVideoFile);
										FileChannel src = fis.getChannel();
										FileChannel dst = fos.getChannel();
										// Copies the whole source channel, from offset 0 up to its
										// size, into the temp file.
										src.transferTo(0l, src.size(), dst);
									} finally {
										if (fis != null)
											fis.close();
										if (fos != null)
											fos.close();
										videoAsset.close();
									}
									// The source is deleted only after a successful copy, so just
									// the temp file remains.
									new File(sourceFileName).delete();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception during the copy ends this case with no attachment.
							break;
						}
						// If the file is still empty after the copy attempt, no video result is
						// produced.
						if (capturedVideoFile.length() == 0l)
							break;
						f = capturedVideoFile;
						attachmentInfo = buildAttachmentInfo(f);
						mimeType = "video";
					}
					break;
				case 5:
					if (data != null) {
						ArrayList<CustomGalleryItem> custom_list = new ArrayList<CustomGalleryItem> ();
						// Only the first captured item becomes the attachment; if its sdcardPath
						// is null, no record is set.
						custom_list.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
						CustomGalleryItem item = custom_list.get(0);
						String audioPath = item.sdcardPath;
						if (audioPath != null) {
							info = new String[] { "", "", "", "" };
							info[0] = audioPath;
							info[1] = item.fileSize + "";
							info[2] = DebugLogger.toDateString(new StringBuilder().append(""));
							info[3] = item.fileName;
							attachmentInfo = info;
							mimeType = item.mimeType;
						}
					}
					break;
				case 7:
					Bundle b = data.getExtras();
					// FileChooserView returns the four-slot record directly as the "data" string
					// array.
					attachmentInfo = b.getStringArray("data");
					mimeType = "file";
					break;
				case 8:
					ArrayList<CustomGalleryItem> imagesList = new ArrayList<CustomGalleryItem> ();
					// Only the first entry of updated_list is used, and the mime type comes from
					// the "mimetype" extra rather than from the item.
					imagesList.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list"));
					CustomGalleryItem item = imagesList.get(0);
					attachmentInfo = new String[] { item.sdcardPath, item.fileSize, item.updatedAt + "", item.fileName };
					mimeType = data.getStringExtra("mimetype");
					break;
			}
			if (attachmentInfo != null) {
				int appType = EngageApp.getAppType();
				// For app types other than 0, 2, 3 and 5, data becomes the intent already passed
				// to setResult, so the RequestCode extra added below lands on that intent; for
				// those four types data stays as received.
				if ((appType != 0) && (appType != 5) && (appType != 2) && (appType != 3))
					data = setResultIntent();
				else {
					setResultIntent();
				}
			}
		}
		isActivityPerformed = true;
		// A cancelled result can arrive with null data, and a fresh intent keeps putExtra from
		// failing.
		if (data == null) {
			data = new Intent();
		}
		
		data.putExtra("RequestCode", requestCode);
		// finish runs before the super call and after setResult, so the result set above is the
		// one delivered.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("SelectAttachmentDialog" , "onActivityResult()-END"); 
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Set before anything else, because the adapter and click listener below are both taken
        // from this reference.
        activityRef = new WeakReference<SelectAttachmentDialog>(this);
        setContentView(R.layout.attachments_dialog_view);
		Intent intent =getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromChat = bundle.getBoolean("from");
				selectedList = (ArrayList<CustomGalleryItem>) intent.getSerializableExtra("selected_list");
			}
		}
		setTitle( R.string.attach_dialog_txt);
		try {
			String[] arrayResource = getResources().getStringArray(R.array.attachment_types);
			ArrayList<String> itemsList = new ArrayList<String>();
			for (int i = 0; i < arrayResource.length; i++) {	
				if (fromChat) {
					// From chat, entries 0, 2 and 4 are dropped; with entries 0 to 6 the visible
					// list holds 1, 3, 5 and 6.
					if ((i != 0 ) && (i != 2) && (i != 4)) {
						itemsList.add(arrayResource[i]);
					}
				}
				else {
					itemsList.add(arrayResource[i]);
				}
			}
			if (itemsList.size() > 0) {
				ListView listView = (ListView) findViewById(R.id.attachments_list);

				ArrayAdapter<String> listItemAdapter = new ArrayAdapter<String> (activityRef.get(), R.layout.attach_layout, R.id.attach_name, itemsList);
				listView.setAdapter(listItemAdapter);
				listView.setOnItemClickListener(activityRef.get());
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}    
    }
    
    @Override
	public void onCancel() {
    	isActivityPerformed = true;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = null;
		final String state = Environment.getExternalStorageState();
        isActivityPerformed = true;
        int requestCode = 0;
        // In chat mode the capture entries are hidden, so map the position back to the full list
        if (fromChat) {
        	// Worked mapping for chat mode: visible 0→1, 1→3, 2→5, 3→6, which matches the entries
        	// kept in onCreate.
        	if (position == 0)
        		position = position + 1;
        	else if (position < 2) 
        		position = position + 2;
        	else 
        		position = position + 3;
		}

        if (position == 0) {
	 		// Capture needs mounted external storage; otherwise only a toast is shown and nothing
	 		// is launched.
	 		if (state.equalsIgnoreCase("mounted")) 
	 		{
				File outputDirectory = FileUtility.getTempDocsFolder(activityRef.get());
				File tempFile = new File(outputDirectory, FileUtility.getAttachmentFileName(1));
				capturedImageFile4 = tempFile;
				intent = Utility.getImageCaptureIntent(activityRef.get(), tempFile);
				startActivityForResult(intent, 1);
	 		}
	 		else 
	 			MAToast.makeText(activityRef.get(),getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);		
		} 
		else if (position == 1) {
			Intent pickVideoIntent = null;
			requestCode = 8;
			ArrayList<CustomGalleryItem> videoList = new ArrayList<CustomGalleryItem> ();
			// Image gallery mode receives only preselected items whose mime type starts with
			// "image"; the reply is handled as request 8.
			String mediaType = "image";
			if (selectedList != null && selectedList.size() > 0){
				for (CustomGalleryItem item : selectedList){
					if (item.mimeType.startsWith("image"))
						videoList.add(item);
				}
			}
			pickVideoIntent = new Intent(activityRef.get(), CustomGalleryActivity.class);
			pickVideoIntent.setAction("mangoapps.ACTION_PICK");
			pickVideoIntent.putExtra("mediatType", mediaType);  
			pickVideoIntent.putExtra("selected_list", videoList);
			isActivityPerformed = true;
			startActivityForResult(pickVideoIntent,requestCode );
		}  
		else if (position == 2) {
			if (state.equalsIgnoreCase("mounted")) {
				requestCode = 3;
				File outputDirectory = FileUtility.getTempDocsFolder(activityRef.get());
				File tempFile = new File(outputDirectory, FileUtility.getAttachmentFileName(2));
					capturedVideoFile = tempFile;
					intent = new Intent("android.media.action.VIDEO_CAPTURE");
			        // Limits recording to 30 seconds and points the output extra at
			        // capturedVideoFile.
			        intent.putExtra("android.intent.extra.durationLimit", 30);
			        intent.putExtra("output", capturedVideoFile);
			        startActivityForResult(intent, requestCode);
	 			}
				else 
		 			MAToast.makeText(activityRef.get(),getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);	
        }
		else if (position == 3) {
			requestCode = 8;
			Intent pickVideoIntent = null;
			ArrayList<CustomGalleryItem> videoList = new ArrayList<CustomGalleryItem> ();
			String mediaType = "video";
			if (selectedList != null && selectedList.size() > 0){
				for (CustomGalleryItem item : selectedList){
					if (item.mimeType.startsWith("video"))
						videoList.add(item);
				}
			}
			pickVideoIntent = new Intent(activityRef.get(), CustomGalleryActivity.class);
			pickVideoIntent.setAction("mangoapps.ACTION_PICK");
			pickVideoIntent.putExtra("mediatType", mediaType);  
			pickVideoIntent.putExtra("selected_list", videoList);
			isActivityPerformed = true;
			startActivityForResult(pickVideoIntent,requestCode );
		} 
		else if (position == 4) {
			// The recorder's reply carries captured_list and is decoded under request code 5.
			requestCode = 5;
    		intent = new Intent(activityRef.get(), AudioRecordingForAttachment.class);
    		intent.putExtra("convId", "");
    		intent.putExtra("isChat", false);
    		intent.putExtra("defaultMessage", "");
    		isActivityPerformed = true;
    		startActivityForResult(intent, requestCode);
		}
		else if (position == 5) {
			requestCode = 8;
			Intent pickVideoIntent = null;
			ArrayList<CustomGalleryItem> audioList = new ArrayList<CustomGalleryItem> ();
			String mediaType = "audio";
			if (selectedList != null && selectedList.size() > 0){
				for (CustomGalleryItem item : selectedList){
					// The audio gallery also receives preselected items whose mime type starts
					// with "application".
					if (item.mimeType.startsWith("audio") || item.mimeType.startsWith("application"))
						audioList.add(item);
				}
			}
			pickVideoIntent = new Intent(activityRef.get(), CustomGalleryActivity.class);
			pickVideoIntent.setAction("mangoapps.ACTION_PICK");
			pickVideoIntent.putExtra("mediatType", mediaType);  
			pickVideoIntent.putExtra("selected_list", audioList);
			isActivityPerformed = true;
			startActivityForResult(pickVideoIntent,requestCode );
		}
		else if (position == 6) {
			// Single-selection file chooser; its reply is decoded under request code 7.
			requestCode = 7;
			intent = new Intent(activityRef.get(), FileChooserView.class);
			intent.putExtra("isMultipleSelection", false);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Builds the record from a local file, e.g. a 2048-byte file yields "2048" in the size slot,
	 * with a date string from DebugLogger and the bare file name.
	 */
	private String[] buildAttachmentInfo(final File name)  {
        final String[] info = new String[] { "", "", "", "" };
        info[0] = name.getPath();
        info[1] = "" + name.length();
        info[2] = DebugLogger.toDateString(new StringBuilder().append(""));
        info[3] = name.getName();
        return info;
    }
	
	/**
	 * Requires attachmentInfo to hold at least four entries, and the caller checks it only for
	 * null; this method sets RESULT_OK itself.
	 */
	private Intent setResultIntent() {
		Intent intent = new Intent();
		intent.putExtra("path", attachmentInfo[0]);
		intent.putExtra("size",  attachmentInfo[1]);
		intent.putExtra("date",  attachmentInfo[2]);
		intent.putExtra("name",  attachmentInfo[3]);
		intent.putExtra("mimetype",  mimeType);
		setResult(RESULT_OK, intent);
		return intent;
	}
	
	/**
	 * Receives push packets while registered, and its body does nothing with them.
	 */
	@Override
	public void gotPush(HashMap packet) {		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		PushService push_service=PushService.getPushService();
		
		if(push_service!=null)
		{
			// Registers only while a push service exists; this call is paired with the unregister
			// in onStop.
			push_service.registerPushNotifier(activityRef.get());
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		PushService push_service=PushService.getPushService();
		
		if(push_service!=null)
		{
			push_service.unRegisterPushNotifier(activityRef.get());
		}
	}
}
