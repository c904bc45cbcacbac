/*
 * Receives files shared into the app by another app (single or multiple streams) or a document
 * opened for viewing, turns each one into a CustomGalleryItem with a local file path, and then
 * lets the user pick where to send them. onCreate first checks the "last_logged_in" preference and
 * either closes with a sign-in prompt or calls handleIncomingIntent, which checks storage
 * permission and starts ImportTask; if permission is missing, onRequestPermissionsResult calls
 * handleIncomingIntent again. ImportTask fills the shared capturedList off the UI thread, and the
 * click handlers pass that list as an extra to the next screen, started with request code 101.
 * onStart saves the imported path and a coarse media category to preferences, and the ACTION_VIEW
 * path reads that path back.
 */
package com.ms.engage.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Description: Screen to choose action when user tries to import a file from external app.
 */
public class ImportDocument extends EngageBaseActivity implements IPushNotifier{

    /**
     * Set from getIntent() in handleIncomingIntent and replaced in onNewIntent.
     */
    private Intent intent;

    /**
     * Category of the most recently processed item ("Gallery", "Audio" or "File"). After a
     * multiple share it holds the last item's category, or "File" when the types were mixed.
     */
    private String sourceType;
    /**
     * Type of the incoming intent. The empty default makes onStart skip the category mapping until
     * an intent has been handled.
     */
    private String mimeType = "";
    /**
     * Created in onCreate before anything else reads it; used as the Context for dialogs, toasts,
     * preferences and intents throughout.
     */
    WeakReference<ImportDocument> activityRef;

    /**
     * Only set in the ACTION_VIEW flow, from the "temp_import_doc_path" preference. When non-null,
     * the file is deleted on cancel, on back, and on result 102.
     */
    private String importedFilePath = null;
    int itemCount = 0;

    /**
     * Filled by ImportTask on a background thread and read on the UI thread once the task
     * finishes. It is passed whole as the "capturedList" extra to every share screen; if it is
     * empty after the task, the screen shows an error and closes.
     */
    ArrayList<CustomGalleryItem> capturedList = new ArrayList<>();

    /**
     * Zero means no item has been classified yet; the first item's type is stored here.
     */
    private int firstMediaType = 0;
    /**
     * Used for both images and videos, so a share of photos plus videos does not count as mixed.
     */
    private int imageType = 1;
    private int audioType = 2;
    private int fileType = 3;
    /**
     * Becomes true once any item's type differs from firstMediaType, and is never reset.
     */
    private boolean mixedTypes = false;


    /**
     * Raw AsyncTask that shows a progress dialog, resolves the shared URIs into gallery items in
     * doInBackground, and reports an empty result in onPostExecute.
     */
    private class ImportTask extends AsyncTask{

        String actionName;
        Uri uri;
        ArrayList<Uri> uriList;
        String mimeType;

        /**
         * For ACTION_SEND, uri carries the single stream and uriList is null; for
         * ACTION_SEND_MULTIPLE, uriList is set and uri is null.
         */
        public ImportTask(ArrayList<Uri> uriList, String actionName, Uri uri, String mimeType) {
            this.actionName = actionName;
            this.uri = uri;
            this.uriList = uriList;
            this.mimeType = mimeType;

        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the dialog is dismissed in
            // onPostExecute.
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            String path = null;


            // A single share is only processed when the intent type is known; with a null type
            // nothing is added and onPostExecute reports the empty list.
            if(Intent.ACTION_SEND.equals(actionName)&& mimeType!=null)
            {
                String uriPath = null;
                // File URIs already carry a filesystem path; other schemes go through a MediaStore
                // DATA lookup, which yields null when the provider has no such column.
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    uriPath = uri.getPath();
                } else {
                    uriPath = getPath(uri);
                }
                // Uri.encode returns null for a null input, so escapeDisplayPath is null exactly
                // when no path could be resolved.
                String escapeDisplayPath = Uri.encode(uriPath);

                CustomGalleryItem item = null;
                // Photos and Downloads provider URIs, and any URI without a resolvable path, are
                // copied into app storage under a built name. Otherwise the path is used in place,
                // after the encode/decode round trip.
                if(isGooglePhotosUri(uri) || isDownloadsDocument(uri) || escapeDisplayPath==null)
                {
                    String fileName = buildFileName(""+uri, mimeType);
                    path = savefile(uri, fileName);
                }
                else
                {
                    path = Uri.decode(escapeDisplayPath);
                }
                // The category comes from the intent's type, not from the individual file. A null
                // item (empty path or an exception in createGalleryItem) ends the task without
                // adding anything, so the empty-list error follows.
                if (mimeType.startsWith("image/")) {

                    sourceType = "Gallery";

                    item = createGalleryItem(ImportDocument.this, uri,"Image", path);
                    if (item == null){
                        return null;
                    }
                }
                else if (mimeType.startsWith("video/")) {
                    sourceType = "Gallery";

                    item = createGalleryItem(ImportDocument.this, uri,"Video", path);
                    if (item == null){
                        return null;
                    }
                }
                else if(mimeType.startsWith("audio/"))
                {
                    sourceType = "Audio";

                    item = createGalleryItem(ImportDocument.this, uri, sourceType, path);
                    if (item == null){
                        return null;
                    }
                }
                else {
                    sourceType = "File";

                    item = createGalleryItem(ImportDocument.this, uri, sourceType, path);
                    if (item == null){
                        return null;
                    }
                }

                // Reached only with a non-null item, so the list holds exactly one entry for a
                // successful single share.
                capturedList.add(item);

            }
            else if(Intent.ACTION_SEND_MULTIPLE.equals(actionName)&& mimeType!=null && uriList!=null)
            {
                // Unlike the single case, a null item here is skipped and the loop continues with
                // the next URI.
                CustomGalleryItem item = null;

                // Each URI gets its own MIME type from the ContentResolver, falling back to an
                // extension lookup on the encoded path when the resolver returns null or empty.
                for(int i=0;i<uriList.size();i++){
                    String mime;
                    String encodedPath = null;
                    if ("file".equalsIgnoreCase(uriList.get(i).getScheme())) {
                        mime =  activityRef.get().getContentResolver().getType(uriList.get(i));
                        if(mime==null || mime.length() == 0){
                            mime = getMimeType(Uri.encode(uriList.get(i).getPath()));
                        }
                        encodedPath = Uri.encode(uriList.get(i).getPath());
                    } else {
                        mime =  activityRef.get().getContentResolver().getType(uriList.get(i));
                        if(mime==null || mime.length() == 0){
                            mime = getMimeType(Uri.encode(uriList.get(i).getPath()));
                        }
                        encodedPath = Uri.encode(getPath(uriList.get(i)));
                    }
                    String filePath = null;
                    // Same copy-or-use-in-place rule as the single share, applied to each URI.
                    if(isGooglePhotosUri(uriList.get(i)) || isDownloadsDocument(uriList.get(i)) || encodedPath==null)
                    {
                        String fileName = buildFileName(""+uriList.get(i), mime);
                        filePath = savefile(uriList.get(i), fileName);
                    }
                    else
                    {
                        filePath = Uri.decode(encodedPath);
                    }

                    // A null MIME type falls through to the File category.
                    int currentMediaType;
                    if(mime!=null && mime.startsWith("image/"))
                    {
                        sourceType = "Gallery";
                        currentMediaType = imageType;

                        item = createGalleryItem(ImportDocument.this, uriList.get(i), "Image", filePath);
                        if (item != null){
                            capturedList.add(item);
                        }
                    }
                    else if(mime!=null && mime.startsWith("video/"))
                    {
                        sourceType = "Gallery";
                        // Videos share imageType with images, e.g. jpg then mp4 gives 1 and 1, so
                        // not mixed; jpg then pdf gives 1 and 3, so mixedTypes becomes true.
                        currentMediaType = imageType;

                        item = createGalleryItem(ImportDocument.this, uriList.get(i), "Video", filePath);
                        if (item != null){
                            capturedList.add(item);
                        }
                    }
                    else if(mime!=null && mime.startsWith("audio/"))
                    {
                        sourceType = "Audio";
                        currentMediaType = audioType;

                        item = createGalleryItem(ImportDocument.this, uriList.get(i), "Audio", filePath);
                        if (item != null){
                            capturedList.add(item);
                        }
                    }
                    else
                    {
                        sourceType = "File";
                        currentMediaType = fileType;

                        item = createGalleryItem(ImportDocument.this, uriList.get(i), "File", filePath);
                        if (item != null){
                            capturedList.add(item);
                        }
                    }

                    // The first URI fixes the reference type even if its item came back null.
                    if (firstMediaType == 0) {
                        firstMediaType = currentMediaType;
                    }


                    // Once set, mixedTypes stays true for the rest of the loop.
                    if ((currentMediaType != firstMediaType) && !mixedTypes) {
                        mixedTypes = true;
                    }

                }

                // Mixed media types are all shared as plain files
                if (mixedTypes) {
                    // Mixed shares relabel every collected item's mimeType as "File" so the next
                    // screen treats them all as documents; set() writes back the same object.
                    int total = capturedList.size();
                    for (int cc = 0; cc < total; cc++) {
                        CustomGalleryItem galleryItem = capturedList.get(cc);
                        galleryItem.mimeType = "File";
                        capturedList.set(cc, galleryItem);
                        sourceType = "File";
                    }

                }

            }

            // The result travels through capturedList and the fields, not through this return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            // Dismisses the dialog opened in onPreExecute before deciding what to show.
            if(progressDialog_new!=null)
            {
                progressDialog_new.dismiss();
            }

            // capturedList is initialised at declaration, so only the size check matters; an empty
            // list shows the malformed-URL toast and closes the screen.
            if(capturedList!=null && capturedList.size() == 0)
            {
                Utility.showHeaderToast(activityRef.get(), getString(R.string.EXP_MALFORMED_URL), 1);
                finish();
            }
            else
                super.onPostExecute(result);
        }

    }

    /**
     * Builds an item from a local path, or returns null when the path is null or empty or any step
     * throws. The type field receives the lowercase extension from getMimeType(Uri), e.g. "jpg",
     * while mimeType receives the category label passed in. The id ends up as the File's hash
     * code, and updatedAt ends up as the file's last-modified time. For audio, the duration in
     * milliseconds is converted to whole seconds and formatted as mm:ss: "185000" gives 185 s and
     * "03:05", and minutes are not capped, so 3725 s gives "62:05". The retriever is released in
     * the finally block even if reading fails.
     */
    static CustomGalleryItem createGalleryItem(final ImportDocument importDoctumentActivity, final Uri imageUri,String type, String selectedImagePath)
    {
        CustomGalleryItem item = null;
        try
        {

            CustomGalleryItem newItem = new CustomGalleryItem();
            String uriType = "";

            uriType = importDoctumentActivity.getMimeType(imageUri);

            newItem.id = ""+ System.currentTimeMillis();
            if(selectedImagePath ==null || selectedImagePath.length() == 0)
            {
                return null;
            }
            newItem.sdcardPath = Uri.decode(selectedImagePath);
            File img = new File(newItem.sdcardPath);

            newItem.mimeType = type;
            newItem.id = String.valueOf(img.hashCode());
            newItem.updatedAt = System.currentTimeMillis();
            newItem.fileName = img.getName();
            newItem.type = uriType;
            newItem.isSeleted = false;
            newItem.fileSize = ""+img.length();
            newItem.updatedAt = img.lastModified();

            if(type.equals("Audio"))
            {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(newItem.sdcardPath);
                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if(durationStr!=null && durationStr.length() != 0)
                    {
                        long mFileDuration = Long.parseLong(durationStr);
                        mFileDuration = TimeUnit.SECONDS.convert(mFileDuration, TimeUnit.MILLISECONDS);
                        newItem.duration = String.format("%02d:%02d", mFileDuration / 60, mFileDuration % 60);
                    }
                } finally {
                    mmr.release();
                }

            }
            item = newItem;

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return item;
    }


    /**
     * Requires mounted external storage; otherwise it shows a toast naming importedFilePath. Here
     * "last_logged_in" defaults to false, unlike onCreate. For the upload and send buttons, a true
     * value skips their inner block and falls through to showLoginScreen; every other button
     * returns before that call.
     */
    @Override
    public void onClick(View v) {
        boolean isLastLoogedIn = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", false);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            int id = v.getId();
            if(id == R.id.open_upload_screen)
            {
                // Both the upload and send actions first require Utility.canShowImage, and show a
                // not-configured alert otherwise.
                if(!Utility.canShowImage(activityRef.get()))
                {
                    UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                    return;
                }

                if(!isLastLoogedIn)
                {
                    // A result of 1 opens the documents list with capturedList and team selection;
                    // any other value opens UploadImportedDocument without the list.
                    int boxAccountVersion = Utility.isLatestServer(activityRef.get());
                    if(boxAccountVersion == 1) {
                        Intent boxintent = new Intent(activityRef.get(), DocsListActivity.class);
                        boxintent.putExtra("shareValue", 230);
                        boxintent.putExtra("intentDocId", "0");
                        boxintent.putExtra("isFromSharePhotoVideo", true);
                        boxintent.putExtra("showTeamSelection", true);
                        boxintent.putExtra("capturedList", capturedList);
                        isActivityPerformed = true;
                        startActivityForResult(boxintent, 101);
                        finish();

                        return;
                    }

                    Intent intent = new Intent(getApplicationContext(), UploadImportedDocument.class);
                    intent.putExtra("isShareFlow", true);
                    isActivityPerformed = true;
                    startActivityForResult(intent, 101);

                    return;
                }
            }
            else if(id == R.id.send_imported_doc)
            {
                if(!Utility.canShowImage(activityRef.get()))
                {
                    UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                    return;
                }
                if(!isLastLoogedIn)
                {
                    // The choices are copied into a list and back into an array with the same
                    // contents before the dialog is built.
                    String[] choicesArray;
                    choicesArray = Utility.getSendDocActions(activityRef.get());
                    ArrayList<String> choicess = new ArrayList<>();
                    for(int i=0;i<choicesArray.length;i++)
                    {
                        choicess.add(choicesArray[i]);
                    }

                    choicesArray = new String[choicess.size()];
                    for(int i=0;i<choicess.size();i++)
                    {
                        choicesArray[i] = choicess.get(i);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(),R.style.AppCompatAlertDialogStyle);
                    builder.setIcon(0);
                    builder.setTitle(getString(R.string.str_attach));



                    // The single-choice dialog starts with index 1 selected, and
                    // ImportDocumentClickListener receives the user's pick.
                    builder.setSingleChoiceItems(choicesArray, 1,new ImportDocumentClickListener(ImportDocument.this));
                    AlertDialog alertDialog = builder.create();
                    UiUtility.showThemeAlertDialog(alertDialog, activityRef.get(), getString(R.string.str_attach));

                    return;
                }
            }
            else if(id == R.id.in_message)
            {
                sendDirectMessage();
                return;
            }
            else if(id == R.id.selectTeam)
            {
                openShareScreen(true);
                return;
            }
            else if(id == R.id.to_all_my_followers)
            {
                openShareScreen(false);
                return;
            }
            else if(id == R.id.in_a_chat)
            {
                // The chat share option is only clickable when AppManager.isMangoChat is set,
                // since onCreate hides this row otherwise.
                Intent intent = new Intent(activityRef.get(), MAColleagueTeamShare.class);
                intent.putExtra("capturedList", capturedList);
                startActivityForResult(intent, 101);
                isActivityPerformed = true;
                finish();
                return;
            }
            else if(id == R.id.cancel_imported_doc)
            {
                // Cancel removes the sandbox copy of a viewed document, if any, before closing.
                if(importedFilePath!=null)
                    FileUtility.deleteImportedDocFromAppSandbox(importedFilePath, getApplicationContext());
                isActivityPerformed = true;
                finish();
                return;
            }
            else
            {
                return;
            }
            showLoginScreen(73400320);
        } else {
            Context c = activityRef.get();
            StringBuilder sb = new StringBuilder(getString(R.string.cant_download_str));
            sb.append(" ");
            sb.append(importedFilePath);
            sb.append(".");
            sb.append(" ");
            sb.append(getString(R.string.sdcard_not_mounted_str));
            MAToast.makeText(c, sb.toString(), Toast.LENGTH_LONG);
        }
    }


    /**
     * Copies the stream into a file under getFilesDir() plus the configured temp folder and
     * returns its absolute path, or "" when anything throws. When the target does not exist,
     * mkdirs creates the folders including one named like the file itself; the following delete
     * removes that leaf folder, so the parents remain for the FileOutputStream. An existing file
     * of the same name is deleted and overwritten. Data moves in 8 KiB chunks, and both streams
     * are closed by try-with-resources. An empty return makes createGalleryItem return null.
     */
    public String savefile(Uri sourceUri, String fileName) {
        String path = "";
        try {

            String destinationPath =getFilesDir()+ getResources().getString(R.string.sdcard_temp_folder_path);

            File resource = new File(destinationPath, fileName);
            if (!resource.exists()) {
                resource.mkdirs();
            }

            if (resource.exists()){
                resource.delete();
            }

            try (InputStream inputStream = getContentResolver().openInputStream(sourceUri)) {

                int count;
                byte[] fileData = new byte[8192];
                try (FileOutputStream outputStream = new FileOutputStream(resource,
                        false)) {
                    while ((count = inputStream.read(fileData)) != -1) {
                        outputStream.write(fileData, 0, count);
                    }
                    outputStream.flush();
                }
            }
            path = resource.getAbsolutePath();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * Dispatches on the intent action. Multiple shares need a non-null type and at most 10
     * streams; above that a toast is shown and no task starts. A missing single stream posts an
     * error message and finishes. ACTION_VIEW loads the saved path. Both share paths start
     * ImportTask only when storage permission is already granted; otherwise they request it and
     * rely on onRequestPermissionsResult, which handles request code 1000, to call this method
     * again.
     */
    private void handleIncomingIntent()
    {
        intent = getIntent();

        Bundle extras = intent.getExtras();
        mimeType = intent.getType();
        if(Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && mimeType!=null)
        {
            // Some senders put a single Uri rather than a list under EXTRA_STREAM, so that case is
            // wrapped into a one-element list.
            ArrayList<Uri> mediaUriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            if(mediaUriList==null)
            {

                Uri mediaUri = (Uri) extras.get(Intent.EXTRA_STREAM);
                if (mediaUri != null) {
                    mediaUriList = new ArrayList<Uri>();
                    mediaUriList.add(mediaUri);
                }
            }

            if (mediaUriList == null)
                return;
            else if(mediaUriList.size() > 10)
            {
                Utility.showHeaderToast(activityRef.get(), getString(R.string.str_cannot_share_media_file), Toast.LENGTH_LONG);
                return;
            }

            boolean permissionGranted = PermissionUtil.checkStoragePermission(activityRef.get());

            if(permissionGranted)
                new ImportTask(mediaUriList, intent.getAction(), null, mimeType).execute();
            else
                PermissionUtil.askStorageStatePermission(activityRef.get());


        }
        else if(Intent.ACTION_SEND.equals(intent.getAction()))
        {
            Uri singleUri = (Uri) extras.get(Intent.EXTRA_STREAM);
            if (singleUri == null) {
                Message msg = mHandler.obtainMessage(-1, 1, 1, getString(R.string.unable_to_read_file));
                mHandler.sendMessage(msg);
                finish();
                return;
            }

            boolean permissionGranted = PermissionUtil.checkStoragePermission(activityRef.get());

            if(permissionGranted)
                new ImportTask(null, intent.getAction(), singleUri, mimeType).execute();
            else {
                PermissionUtil.askStorageStatePermission(activityRef.get());
            }
        }
        else if(Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            // The path written by onStart during an earlier start of this screen; with no saved
            // path there is nothing to show, so the screen closes.
            importedFilePath = getSharedPreferences(Constants.PULSE_PREF, 0).getString("temp_import_doc_path", null);
            if(importedFilePath!=null)
            {
                setDocDetailsThumbnail(importedFilePath);

            }
            else{
                finish();
            }
        }
    }


    /**
     * Despite its name, this returns a lowercase file extension, or "" when none is found. For
     * content URIs, the resolver's MIME type is mapped to an extension (e.g. "image/jpeg" to
     * "jpg"). Other URIs are rebuilt as a FileProvider URI above API 23, or as a file URI
     * otherwise, and the extension is read from that URL string.
     */
    public String getMimeType(Uri uri) {
        String extension;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(getContentResolver().getType(uri));
        } else {
            //If scheme is a File
            Uri newUri;
            if(android.os.Build.VERSION.SDK_INT>23)
            {
                newUri = Utility.getFileProvider(activityRef.get(), new File(uri.getPath()));
            }
            else
                newUri = Uri.fromFile(new File(uri.getPath()));
            extension = MimeTypeMap.getFileExtensionFromUrl(newUri.toString());
        }
        return extension != null ? extension.toLowerCase() : "";
    }

    /**
     * Maps the extension of the given string to a MIME type, e.g. "photo.JPG" gives "jpg" and then
     * "image/jpeg"; returns null when the extension is unknown.
     */
    public String getMimeType(String file) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(file);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension.toLowerCase());
        }
        return type;
    }

    /**
     * Reads the DATA column for the URI. It returns null when there is no cursor, when the column
     * is missing (getColumnIndexOrThrow throws), or when the cursor is empty, since getString then
     * throws and the catch block leaves path null.
     */
    public String getPath(Uri uri)
    {
        String path = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if(cursor != null)
            {
                try {
                    int column_index =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * Takes the URL-decoded last path segment of the URI string as the name. When that segment has
     * no dot, it substitutes a timestamp-based name plus the MIME subtype. For example,
     * ".../images/media/42" with "image/jpeg" gives the timestamp name plus ".jpeg", while
     * "report.pdf" is kept as is; with a null type the timestamp name has no extension.
     */
    String buildFileName(String displayPath, String mimeType) {

        String displayName = URLDecoder.decode(displayPath);
        displayName = displayName.substring(displayName.lastIndexOf("/") + 1);
        if(displayName.indexOf(".") == -1) {


            displayName = TimeUtility.attachFileFormatDateAndTimeWithMileSecond(System.currentTimeMillis());
            if(mimeType != null) {
                String[] splited = mimeType.split("/");
                mimeType = splited[1];
                displayName = displayName + "." + mimeType;
            }
        }
        return displayName;
    }

    /**
     * Only handles messages with what == 2, which come from setDocDetailsThumbnail. The messages
     * with what -1 posted elsewhere in this class are not handled here.
     */
    @Override
    public void handleUI(Message msg){

        if(msg.what!=2)
            return;

        if(msg.arg1 == -159)
        {
            // obj holds the index of the last slash, so the heading shows the bare file name
            // padded with a space on each side.
            int index =  (Integer) msg.obj;
            TextView heading = (TextView) findViewById(R.id.heading);
            String name = " "+importedFilePath.substring(index+1)+" ";
            heading.setText(name);
        }
        else if(msg.arg1 == -160)
        {
            int index =  (Integer) msg.obj;
        }
        else if(msg.arg1 == -161)
        {
            // Shows the pre-scaled image preview built in setDocDetailsThumbnail.
            Drawable drawable =  (Drawable) msg.obj;
            ((ImageView)findViewById(R.id.doc_background_image)).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.doc_background_image)).setImageDrawable(drawable);
        }


    }

    /**
     * Matches only the exact authority of the system Downloads documents provider.
     */
    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Substring match on the authority, so any provider whose authority contains that package
     * prefix qualifies.
     */
    public boolean isGooglePhotosUri(Uri uri) {
        return uri.getAuthority() != null && uri.getAuthority().contains("com.google.android.apps");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 101 is handled. Result 102 deletes the sandbox copy, marks the app as
        // minimized, clears the passcode-shown flag and finishes; result 0 does nothing beyond
        // calling super.
        if(requestCode  == 101 && (resultCode == 102 || resultCode == 0))
        {
            if(resultCode == 102  && importedFilePath!=null)
                FileUtility.deleteImportedDocFromAppSandbox(importedFilePath,getApplicationContext());

            if(resultCode != 0) {
                SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("isMinimized", true);
                edit.putBoolean("isPasscodeScreenShown", false);
                isActivityPerformed = true;
                edit.commit();

                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Only stores the new intent in the field; it does not call setIntent or reprocess it, and
        // handleIncomingIntent reads getIntent().
        activityRef.get().intent = intent;
        super.onNewIntent(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The weak reference must exist before the toolbar, the click listeners and
        // handleIncomingIntent use activityRef.get().
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.import_document_layout);

        //Initializing tool bar
        Toolbar toolbar =  findViewById(R.id.headerBar);
        MAToolBar maToolBar = new MAToolBar(activityRef.get(), toolbar);
        maToolBar.setActivityNameWithoutArrowAppIcon(getString(R.string.str_share));


        ImportDocument activityRefInstance = activityRef.get();
        findViewById(R.id.selectTeam).setOnClickListener(activityRefInstance);
        findViewById(R.id.open_upload_screen).setOnClickListener(activityRefInstance);
        findViewById(R.id.in_message).setOnClickListener(activityRefInstance);
        findViewById(R.id.send_imported_doc).setOnClickListener(activityRefInstance);
        findViewById(R.id.cancel_imported_doc).setOnClickListener(activityRefInstance);
        findViewById(R.id.to_all_my_followers).setOnClickListener(activityRefInstance);
        // App type 7 hides the follower-sharing card.
        if (EngageApp.getAppType() == 7){
            findViewById(R.id.cardViewToMyFollowing).setVisibility(View.GONE);
        }
        if (AppManager.isMangoChat) {
            findViewById(R.id.in_a_chat).setOnClickListener(activityRefInstance);
        } else {
            findViewById(R.id.in_a_chat_layout).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.in_message_text_view)).setText(String.format(getString(R.string.str_in_project), ConfigurationCache.MessageActionName));

        // Defaults to true here, so when the preference is unset the screen asks the user to sign
        // in and closes without reading the intent.
        boolean isLastLoggedIn = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true);
        if (isLastLoggedIn)
        {
            Message msg = mHandler.obtainMessage(-1, 1, 1, getString(R.string.please_sign_in)+" "+Utility.getApplicationName(ImportDocument.this));
            mHandler.sendMessage(msg);
            finish();
            return;

        }

        // Runs before onStart, so mimeType is already set when onStart maps it to a category.
        handleIncomingIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back deletes the sandbox copy, if any, and closes the screen, consuming the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(importedFilePath!=null)
                FileUtility.deleteImportedDocFromAppSandbox(importedFilePath,getApplicationContext());
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Walks each permission. If a rationale should be shown, the flag is cleared and the loop
        // continues. If the permission is denied with no rationale, the settings dialog opens and
        // the loop stops. A granted permission sets the flag to true. The flag therefore reflects
        // the last permission examined: granted then rationale gives false, rationale then granted
        // gives true. Storage permission is re-checked before the intent is handled again.
        if(requestCode == 1000){
            boolean shouldHandleAction = false;
            for(String permission : permissions){
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    shouldHandleAction = false;
                    continue;
                }else if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.showPermissionDialogSetting(activityRef.get(), permission, true);
                    shouldHandleAction = false;
                    break;
                }
                shouldHandleAction = true;
            }

            if(shouldHandleAction){
                if(PermissionUtil.checkStoragePermission(activityRef.get()))
                    handleIncomingIntent();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registration here is paired with unregistration in onStop, so push callbacks reach this
        // screen only while it is visible.
        if(PushService.getPushService()!=null && activityRef!=null)
            PushService.getPushService().registerPushNotifier(activityRef.get());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Saves importedFilePath and an import-flow flag on every start. A null path passed to
        // putString removes the key.
        SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("temp_import_doc_path", importedFilePath);
        editor.putBoolean("isImportDocumentFlow", true);

        // Maps the MIME top-level type to a category: "image/png" gives "image", "application/pdf"
        // gives "application", and "text/plain" gives "file". Any other top-level type writes
        // nothing, leaving an earlier stored category in place.
        if(mimeType!=null && mimeType.length()>0)
        {
            if(mimeType.substring(0,mimeType.indexOf("/")).equals("image"))
            {
                editor.putString("temp_import_doc_mime_type", "image");
            }
            else if(mimeType.substring(0,mimeType.indexOf("/")).equals("video"))
            {
                editor.putString("temp_import_doc_mime_type", "video");
            }
            else if(mimeType.substring(0,mimeType.indexOf("/")).equals("audio"))
            {
                editor.putString("temp_import_doc_mime_type", "audio");
            }

            else if(mimeType.substring(0,mimeType.indexOf("/")).equals("application"))
            {
                editor.putString("temp_import_doc_mime_type", "application");
            }
            else if(mimeType.substring(0,mimeType.indexOf("/")).equals("file") || mimeType.substring(0,mimeType.indexOf("/")).equals("text"))
            {
                editor.putString("temp_import_doc_mime_type", "file");
            }
        }

        editor.commit();

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(PushService.getPushService()!=null)
            PushService.getPushService().unRegisterPushNotifier(activityRef.get());
    }

    @Override
    public void gotPush(HashMap params) {

    }

    /**
     * Opens ShareScreen in direct-message mode with the collected items and closes this screen
     * right after starting it.
     */
    public void sendDirectMessage()
    {
        Intent shareIntent = new Intent(activityRef.get(), ShareScreen.class);
        shareIntent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
        shareIntent.putExtra("isDirectMessage", true);
        shareIntent.putExtra("capturedList", capturedList);
        shareIntent.putExtra("hideDropDown", true);
        startActivityForResult(shareIntent, 101);
        isActivityPerformed = true;
        finish();
    }

    /**
     * The showTeam flag distinguishes the team button (true) from the followers button (false);
     * both go to the same share screen with the collected items.
     */
    private void openShareScreen(boolean showTeam) {
        Intent intent = new Intent(activityRef.get(), ShareScreen.class);
        intent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
        intent.putExtra("capturedList", capturedList);
        intent.putExtra("showTeam", showTeam);
        intent.putExtra("hideDropDown", true);
        startActivityForResult(intent, 101);
        isActivityPerformed = true;
        finish();
    }
    /**
     * Posts the file name to the handler from the last slash, and chooses a preview from the first
     * dot in the path. Non-image files post -160. For images, the document layout is hidden and
     * the bitmap is scaled: a landscape source (height < width) becomes 400 wide by 300 tall, a
     * portrait one becomes 300 wide by 400 tall, and the original is recycled. If decoding fails,
     * -160 is posted instead.
     */
    protected void setDocDetailsThumbnail(final String path)
    {

        int index =  path.lastIndexOf("/");
        if(index>-1 && index<path.length())
        {
            Message msg = mHandler.obtainMessage(2, -159, -159, Integer.valueOf(index));
            mHandler.sendMessage(msg);
        }
        int dotIndex =  path.indexOf(".");
        if(dotIndex>-1 && dotIndex<path.length())
        {

            if(!FileUtility.isImage(path.substring(dotIndex)))
            {
                Message msg = mHandler.obtainMessage(2, -160, -160, Integer.valueOf(dotIndex));
                mHandler.sendMessage(msg);

            }
            else{
                findViewById(R.id.doc_image_layout).setVisibility(View.GONE);

                int width = 400;
                int height = 300;
                Bitmap bitmap = Utility.getDrawableFromPath(path);

                if(bitmap!=null)
                {
                    // The variable names are swapped relative to their use: "height" is passed as
                    // the target width and "width" as the target height of createScaledBitmap.
                    height = bitmap.getHeight()<bitmap.getWidth()?400:300;
                    width =  bitmap.getHeight()<bitmap.getWidth()?300:400;

                    BitmapDrawable drawable = new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, height, width, true));
                    bitmap.recycle();
                    Message msg = mHandler.obtainMessage(2, -161, -161, drawable);
                    mHandler.sendMessage(msg);
                    return;

                }
                else
                {
                    Message msg = mHandler.obtainMessage(2, -160, -160, Integer.valueOf(index));
                    mHandler.sendMessage(msg);
                    return;
                }

            }

        }


    }

}
