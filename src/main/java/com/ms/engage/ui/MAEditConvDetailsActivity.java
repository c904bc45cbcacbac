/*
 * Lets the user rename a group conversation and replace its picture. Setup runs in callOnCreate,
 * either from onCreate when the push service is already running or later from
 * onServiceStartCompleted. A rename is sent through RequestUtility and the screen closes at once;
 * the outcome comes back through cacheModified, which posts handler messages that handleUI turns
 * into field updates and database writes. A new picture goes from the photo dialog through the
 * camera or gallery, then the crop screen (request 9), then a handler message that shows it and
 * queues an upload, whose result arrives in onUploadFileHandled. The fields imagePath, imageSize,
 * imageName and newName carry state between these steps.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MAEditConvDetailsActivity.java
 * used to edit name/image of team
 */

public class MAEditConvDetailsActivity extends EngageBaseActivity implements IHttpResponseListener 
{
    /**
     * Holds the editable team name; saveConversationName reads and trims it, and handleUI writes
     * the server outcome back into it.
     */
    private EditText nameEditText;
    private SimpleDraweeView profileImageView;
    /**
     * Kept so dismissPhotoDialog can close the take-photo/choose-photo dialog opened from the
     * image click.
     */
    private AppCompatDialog photoDialog;
    /**
     * Target file created by openCamera and read back when the camera returns with request code
     * 205.
     */
    private File capturedImageFile = null;
    /**
     * Loaded in callOnCreate from the master conversation cache; it stays null when there are no
     * extras or the id is not found, so most handlers check it first.
     */
    private MConversation conversation;
    private String conversationId;
    /**
     * Set in onCreate before callOnCreate runs, and used everywhere as context, click listener and
     * upload listener.
     */
    private WeakReference<MAEditConvDetailsActivity> activityRef;

    /**
     * Runs the deferred view setup once the push service finishes starting, for the case where
     * onCreate found it not yet running.
     */
    @Override
    public void onServiceStartCompleted() 
    {
        Log.d("MAEditConvDetailsActivity", "onServiceStartCompleted() : BEGIN ");

        super.onServiceStartCompleted();
        callOnCreate();

        Log.d("MAEditConvDetailsActivity", "onServiceStartCompleted() : END ");
    }

    /**
     * Wires the header, image, name field and OK button; every click listener is this activity, so
     * onClick dispatches by view id.
     */
    private void callOnCreate()
    {
        Toolbar toolbBar = (Toolbar)findViewById(R.id.headerBar);
        Utility.setOCHeaderBar(new MAToolBar(activityRef.get(), toolbBar), getString(R.string.edit_team_header_name),activityRef.get());
        profileImageView = (SimpleDraweeView) findViewById(R.id.rounded_image);
        profileImageView.setOnClickListener(activityRef.get());
        // Draws the rounded image view in software rather than with hardware acceleration.
        profileImageView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        nameEditText = (EditText) findViewById(R.id.edit_name_txt);
        findViewById(R.id.ok_btn).setOnClickListener(activityRef.get());
        MAThemeUtil.INSTANCE.setButtonBackgroundColor(findViewById(R.id.ok_btn), activityRef.get());
        ((AppCompatButton)findViewById(R.id.ok_btn)).setTextColor(MAThemeUtil.INSTANCE.getButtonTextColor(activityRef.get()));
        Bundle bundle = getIntent().getExtras();

        // Without extras, conversationId and conversation stay null and none of the fields below
        // are filled in.
        if (bundle != null)
        {
            // A missing "convId" gives an empty id, which the cache lookup is then asked for.
            conversationId = bundle.getString("convId", "");
            conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
        }

        if(conversation != null)
        {
            nameEditText.setText(conversation.name);
            // Only group conversations get a generated placeholder and a photo; other
            // conversations show the name alone.
            if (conversation.isGroup)
            {
                profileImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(activityRef.get(),
                        conversation, (int)getResources().getDimension(R.dimen.profile_image_width)));

                // A default photo or a missing URL sets an empty URI, so only the name-based
                // placeholder is visible.
                if (!conversation.hasDefaultPhoto) 
                {
                    if (conversation.profileImageUrl != null)
                        setProfileImageUri(conversation.profileImageUrl);
                    else 
                        profileImageView.setImageURI(Uri.EMPTY);
                } else 
                    profileImageView.setImageURI(Uri.EMPTY);
            }

            Utility.setEmojiFilter(nameEditText);

            // The keyboard's done action takes the same save path as the OK button. Returning true
            // consumes every editor action, not just done.
            nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    if (actionId == EditorInfo.IME_ACTION_DONE) 
                    {
                        saveConversationName();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Handles a profile upload response. It reads the JSON in "extra_info" and, when it carries a
     * profile image URL other than the error text, stores the HD form of that URL on the signed-in
     * user and builds the user's drawable from the local imagePath. It then posts a message with
     * what -1 and arg1 -162 carrying a success or failure string.
     */
    @Override
    public void gotResponse(Hashtable<String, String> response, String requestCode) 
    {
        Log.d("MAEditConvDetailsActivity", "gotResponse() BEGIN");
        // The progress dialog is cancelled first so it closes on every outcome, including the JSON
        // failure path.
        if (progressDialog_new != null)
            progressDialog_new.cancel();

        try
        {
            String status = response.get("extra_info");

            Message msg;

            if (status != null && status.trim().length() > 0)
            {
                JSONObject dataObj = new JSONObject(status);

                // A missing profile image key throws JSONException. The catch below then sends the
                // failure message.
                if (dataObj.getString(getString(R.string.profile_image_url)) != null && !dataObj.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt)))
                {                    
                    String profileImageUrl = dataObj.getString(getString(R.string.profile_image_url));

                    Engage.myUser.imageUrl = Utility.convertToHDImage(profileImageUrl);

                    if (Engage.myUser != null) 
                    {
                        // The drawable comes from the local file last chosen, so the user's image
                        // matches the upload without downloading it again.
                        Engage.myUser.profileImage = new BitmapDrawable(Utility.getDrawableFromPath(imagePath));
                    }
                    msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_success)); 
                } else 
                    msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));
            } else 
                msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));

            mHandler.sendMessage(msg);
        } catch (JSONException e) 
        {
            Log.e("JSONERROR", e.getMessage());
            mHandler.sendMessage(mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed)));
        }

        Log.d("MAEditConvDetailsActivity", "gotResponse() END");
    }

    /**
     * Crop screen launched by onActivityResult with request code 9; its result comes back under
     * the same code.
     */
    @Override
    protected Intent getCropImageIntent()
    {
        return new Intent(activityRef.get(), ImageCropActivity.class);
    }

    protected Intent getGalleryIntent() 
    {
        return new Intent(activityRef.get(), CustomGalleryActivity.class);
    }

    protected Intent getSelectColleaguesScreenIntent()
    {
        return new Intent(activityRef.get(), SelectColleaguesScreen.class);
    }

    /**
     * Dispatches by what: 1 carries rename results (arg1 262), and 2 carries picture events (arg1
     * -185 for a cropped image, -183 for an upload result). Any other what returns without base
     * handling; only what 1 or 2 with another arg1 reaches super.handleUI.
     */
    @Override
    public void handleUI(Message mMessage)
    {
        if (mMessage.what == 1)
        {
            if (mMessage.arg1 == 262)
            {
                // arg2 4 is a failed rename; obj is the conversation's current name, which
                // restores the field.
                if (mMessage.arg2 == 4) 
                {
                    String status = (String)mMessage.obj;

                    nameEditText.setText(status);

                } else if (mMessage.arg2 == 3)
                {
                    // arg2 3 is a successful rename; obj is the server's "data" map, whose
                    // "success" entry holds the toast text.
                    HashMap<String, Object> responseHashtable = (HashMap<String, Object>) mMessage.obj;

                    if(responseHashtable != null && responseHashtable.get("success") != null)
                    {
                        HashMap<String, Object>  success = (HashMap<String, Object>)responseHashtable.get("success");

                        String toastMessage = (String)success.get("message");

                        Utility.showHeaderToast(activityRef.get(), toastMessage, Toast.LENGTH_SHORT);

                        // newName is the value set by saveConversationName, after it passed
                        // through Utility.encodeTags.
                        nameEditText.setText(newName);


                        if (conversation.profileImageUrl != null)
                            setProfileImageUri(conversation.profileImageUrl);


                        SQLiteDatabase db = null;

                        // Holding Cache.lock keeps this write from overlapping other code that
                        // synchronizes on the same lock.
                        synchronized (Cache.lock)
                        {
                            try
                            {
                                db = new DBManager(getApplicationContext()).getWritableDatabase();

                                if (newName != null)
                                {
                                    // Both the projects table and the conversation table are
                                    // written from the in-memory conversation object, so they
                                    // store whatever name that object holds.
                                    int val =  ProjectsTable.updateConverstaionName(db, conversation);
                                    int val2 =  MAConversationTable.updateConverstaionName(db, conversation);
                                    Log.d("MAEditConvDetailsActivity","team renamed updated in team table and saved "+val+"::"+val2);
                                }
                            } catch(Exception ex)
                            {
                                ex.printStackTrace();
                            } finally
                            {
                                // The database is closed in finally on both success and failure.
                                if (db != null) db.close();
                            }
                        }
                    }
                }
                // Returning here keeps every rename message away from super.handleUI.
                return;
            }

        } else if (mMessage.what == 2)
        {
            if (mMessage.arg1 == -185)
            {
                // obj is the imagePath posted by onActivityResult after cropping.
                String path = (String)mMessage.obj;

                if (path != null)
                {
                    if (FileUtility.isFileSupportedToUploadForProfile(path))
                    {
                        setProfileImageUri(!path.startsWith("file://") ? "file://" + path : path);
                        // uploadFile reads the imagePath field rather than this local path, and
                        // may replace it with a compressed copy.
                        uploadFile();
                    } else 
                        Utility.showHeaderToast(activityRef.get(), getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
                }
                return;

            } else if (mMessage.arg1 == -183)
            {
                // On failure (arg2 4), the message is shown and the image is reverted to the
                // stored URL. On success (arg2 3, sent with no obj), nothing is done here because
                // the image already shows the new file.
                if (mMessage.arg2 == 4)
                {
                    String message = (String)mMessage.obj;

                    if (message != null && message.length() > 0)
                    {
                        Utility.showHeaderToast(activityRef.get(), message, Toast.LENGTH_SHORT);
                    }


                    //find the profile image url from team details
                    MConversation conversation = this.conversation;

                    if (conversation != null && conversation.isGroup)
                    {
                        String profileImageUrl = conversation.profileImageUrl;
                        // The stored URL is shown only when the conversation has a non-default,
                        // non-empty photo; otherwise the view falls back to the placeholder.
                        if (!conversation.hasDefaultPhoto && profileImageUrl != null && profileImageUrl.length() > 0)
                        {
                            profileImageView.setImageURI(Uri.parse(profileImageUrl));
                        } else 
                            profileImageView.setImageURI(Uri.EMPTY);
                    }
                }
                return;
            }

        } else 
            return;

        super.handleUI(mMessage);
    }

    /**
     * Prepares the chosen image and queues it for upload; the server's answer arrives in
     * onUploadFileHandled. Nothing is queued unless the conversation is a group.
     */
    private void uploadFile()
    {
        Log.d("MAEditConvDetailsActivity", "uploadFile() BEGIN");

        try
        {
            Log.d("MAEditConvDetailsActivity", "uploadFile() conversation " + conversation);

            // read only the image bounds to decide whether it needs compressing
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
            // and outHeight; an unreadable file leaves them at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int width = options.outWidth;
            int height = options.outHeight;

            // A null imageSize skips the size check, so the original file is uploaded as is.
            if (imageSize != null && FileUtility.checkForProfileFileUploadSize(imageSize, width, height))
            {
                // imagePath now points at the compressed copy, and later steps such as the
                // temp-file cleanup see that path.
                imagePath = FileUtility.compressImage(activityRef.get(), imagePath);
            }

            if (conversation != null && conversation.isGroup)
            {
                String uploadUrl = FileUtility.getUploadUrl();
                // Keeps the upload URL up to and including its last slash and appends the
                // fileupload query, for example "x/y/upload" becomes
                // "x/y/fileupload?felix_id=...". The user name is URL-encoded and the conversation
                // id identifies which team picture to replace.
                String[] params = {uploadUrl.substring(0, uploadUrl.lastIndexOf("/") + 1)
                        + "fileupload?felix_id=" + Engage.felixId + "&user_name="
                        + URLEncoder.encode(Engage.myFullName, "UTF-8")
                        + "&get_response=true&upload_type=UTP&conversation_id=" + conversation.id, imagePath,
                        "DEADBEEF", imageName};

                // Type 32 with this activity as listener routes the upload callbacks back to this
                // screen.
                UploadTransaction transaction = new UploadTransaction(32, params, activityRef.get(), null);
                TransactionQManager.getInstance().addUploadProfileToQueue(transaction);
                // The spinner shown here is hidden again at the start of onUploadFileHandled.
                findViewById(R.id.pic_progress_bar).setVisibility(View.VISIBLE);
            }
        } catch (UnsupportedEncodingException e)
        {
            // URLEncoder.encode declares this exception, but UTF-8 is a charset every Java
            // platform must support.
            e.printStackTrace();
        }

        Log.d("MAEditConvDetailsActivity", "uploadFile() END");
    }

    /*
     * Called when a message arrives
     */
    @Override
    public void gotIM(EngageMMessage message)
    {
        // Every incoming message clears this conversation's push notifications, but only subType 5
        // reaches the base handler.
        Log.d("MAEditConvDetailsActivity", "gotIM() BEGIN");
        Cache.removeConvFromPushNotif(conversationId);

        if (message.subType == 5) {
            // Calling base activity
            super.gotIM(message);
        }
    }

    @Override
    protected void handleLeaveConversation(EngageMMessage message) 
    {
        super.handleLeaveConversation(message);
        // message.conv is cast to MModel to read its id, and the match ignores case.
        if (conversationId != null && ((MModel) message.conv).id.equalsIgnoreCase(conversationId)) {
            isActivityPerformed = true;
            setResult(1015);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        Log.d("MAEditConvDetailsActivity", "onActivityResult() BEGIN");
        if (resultCode == RESULT_OK) 
        {
            boolean openCropScreen = false;

            if(requestCode == 3)
            {
                if(data != null)
                {
                    ArrayList<CustomGalleryItem>  selectedImages = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");

                    // After the loop the fields hold the last selected item; an empty list leaves
                    // their previous values.
                    for(CustomGalleryItem item : selectedImages)
                    {
                        imagePath = item.sdcardPath;
                        imageSize = item.fileSize;
                        imageName = item.fileName;
                    }

                    if(imagePath == null)
                        Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                    else 
                        openCropScreen = true;

                } else 
                {
                    Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                }


            } else if (requestCode == 9) 
            {
                if (data != null) 
                {
                    imagePath = data.getStringExtra("imagePath");
                    imageSize = data.getStringExtra("imageSize");
                    imageName = data.getStringExtra("imageName");

                    if(imagePath == null)
                    {
                        Utility.showHeaderToast(activityRef.get(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                    }
                }

                // If the crop screen returns no data, imagePath still holds the gallery or camera
                // path set earlier, and that path is posted.
                if (imagePath != null)
                {
                    Message message = mHandler.obtainMessage(2, -185, -185, imagePath);
                    mHandler.sendMessage(message);
                }

            } else if (requestCode == 205) 
            {
                if (capturedImageFile != null) 
                {
                    try
                    {
                        // Errors from the deletion are only logged, so the captured file is still
                        // used.
                        FileUtility.deleteLastCapturedImage(activityRef.get());
                    } catch (Exception e) 
                    {
                        e.printStackTrace();
                    }

                    imagePath = capturedImageFile.getPath();
                    // The name is taken after the last slash, for example ".../IMG_5.jpg" gives
                    // "IMG_5.jpg".
                    imageName = imagePath.substring(imagePath.lastIndexOf("/")+1, imagePath.length());
                    // The size is the file's byte count written as a decimal string, which
                    // uploadFile later passes to the size check.
                    imageSize = "" + capturedImageFile.length();

                    if(imagePath == null)
                        Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                    else 
                        openCropScreen = true;
                }

            } else 
                super.onActivityResult(requestCode, resultCode, data);

            if (openCropScreen)
            {
                // The crop screen receives the path and request code 9, so its result comes back
                // to the request 9 branch above.
                Intent cropIntent = getCropImageIntent();
                cropIntent.putExtra("imagePath", imagePath);
                cropIntent.putExtra("reqCode", 9);
                startActivityForResult(cropIntent, 9);
                isActivityPerformed = true;
            }
        } else 
            super.onActivityResult(requestCode, resultCode, data);

        Log.d("MAEditConvDetailsActivity", "onActivityResult() END");
    }

    private void openCamera() 
    {
        // The camera opens only when external storage reports "mounted"; otherwise a toast is
        // shown.
        String storage_card = Environment.getExternalStorageState();
        if (storage_card.equalsIgnoreCase("mounted")) 
        {
            // The target file goes in the temp docs folder, so onUploadFileHandled deletes it
            // after a successful upload if that folder matches the temp path it checks.
            capturedImageFile = new File(FileUtility.getTempDocsFolder(activityRef.get()), "IMG_"+ FileUtility.getImageTime() + ".jpg");
            Intent cameraIntent = Utility.getImageCaptureIntent(activityRef.get(), capturedImageFile);
            startActivityForResult(cameraIntent,205);
        }else
        {
            Utility.showHeaderToast(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }

    }

    /*
     * Called when the MAEditConvDetailsActivity starts interacting with the user
     */
    @Override
    protected void onResume()
    {
        Log.d("MAEditConvDetailsActivity", "onResume() - BEGIN");
        super.onResume();
        // The message listener is registered only while the screen is in the foreground; onPause
        // clears it.
        if (PushService.isRunning && PushService.getPushService() != null)
            PushService.getPushService().setGotIMListener(activityRef.get());

        Log.d("MAEditConvDetailsActivity", "onResume() - END");
    }

    /*
     * Called when the MAEditConvDetailsActivity becomes visible
     */
    @Override
    protected void onStart() 
    {
        Log.d("MAEditConvDetailsActivity", "onStart() - BEGIN");
        super.onStart();
        Log.d("MAEditConvDetailsActivity", "onStart() - END");
    }

    /*
     * Called when the MAEditConvDetailsActivity leaves the foreground
     */
    @Override
    protected void onPause() 
    {
        Log.d("MAEditConvDetailsActivity", "onPause() BEGIN");
        super.onPause();

        if (PushService.getPushService() != null)
            PushService.getPushService().setGotIMListener(null);

        Log.d("MAEditConvDetailsActivity", "onPause() END");
    }

    /*
     * Called when the MAEditConvDetailsActivity is finishing
     */
    @Override
    protected void onDestroy() 
    {
        Log.d("MAEditConvDetailsActivity", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("MAEditConvDetailsActivity", "onDestroy() - END");
    }

    @Override
    public void onClick(View v) 
    {
        Log.d("MAEditConvDetailsActivity", "onClick() BEGIN");
        // Every click marks the activity as performed before dispatching by view id.
        isActivityPerformed = true;
        if (v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) 
        {
            handleBackKey();

        } else if (v.getId() == R.id.ok_btn) 
        {
            saveConversationName();

        } else if (v.getId() == R.id.rounded_image) 
        {
            if(!Utility.canShowImage(activityRef.get()))
            {
                UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
            } else 
                photoDialog = UiUtility.showTakePhotoLibraryDialog(activityRef.get());

        } else if (v.getId() == R.id.take_photo_layout) 
        {
            // The option view's tag holds a string resource id that identifies which option was
            // tapped.
            int value = -1;

            if (v.getTag() != null)
                value = (Integer)v.getTag();

            isActivityPerformed = true;

            if (value == R.string.take_photo_txt) 
            {
                dismissPhotoDialog();

                // The chosen action is remembered so onRequestPermissionsResult can resume the
                // camera rather than the gallery once permission is granted.
                cameraPending = true;
                if (PermissionUtil.checkCameraPermission(activityRef.get()))
                    openCamera();
                else 
                    PermissionUtil.askCameraStatePermission(activityRef.get());
            }

        } else if (v.getId() == R.id.choose_file_layout) 
        {
            int value = -1;

            if (v.getTag() != null)
                value = (Integer)v.getTag();

            isActivityPerformed = true;
            // In this branch the dialog is dismissed before the tag is checked, so it closes even
            // when the tag does not match.
            dismissPhotoDialog();

            if (value == R.string.choose_photo_txt) 
            {
                cameraPending = false;
                if (PermissionUtil.checkStoragePermission(activityRef.get()))
                    openGalleryForPhoto();
                else 
                    PermissionUtil.askStorageStatePermission(activityRef.get());
            }
        } else if (v.getId() == R.id.option_cancel) 
        {
            dismissPhotoDialog();
        }

        Log.d("MAEditConvDetailsActivity", "onClick() END");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back is consumed so handleBackKey, with its transition, replaces the default finish.
        switch (keyCode) 
        {
            case KeyEvent.KEYCODE_BACK:

                handleBackKey();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home button closes the screen but the item is still passed to the base class.
        if (item.getItemId() == android.R.id.home)
            handleBackKey();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes first and then runs the closing transition animation.
     */
    private void handleBackKey()
    {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(activityRef.get());
    }

    private void dismissPhotoDialog() 
    {
        if (photoDialog != null && photoDialog.isShowing())
        {
            photoDialog.dismiss();
        }
    }

    private void openGalleryForPhoto() 
    {
        // Opens the app's own gallery with an empty preselection and request code 3, but only when
        // external storage is mounted.
        String storageCard = Environment.getExternalStorageState();

        if (storageCard.equalsIgnoreCase("mounted")) 
        {
            Intent intent = getGalleryIntent();
            intent.putExtra("mediatType", "image");
            intent.putExtra("selected_list", new ArrayList<CustomGalleryItem>());

            isActivityPerformed = true;
            intent.setAction("mangoapps.ACTION_PICK");
            startActivityForResult(intent,3);
            UiUtility.startActivityTransitionFromBottom(activityRef.get());
            
        } else 
            Utility.showHeaderToast(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
    }


    /**
     * Trims the typed name. An empty name shows a toast, restores the old name for groups and
     * keeps the screen open; a non-group closes without a request. A name equal to the current one
     * ignoring case (for example "team a" against "Team A") closes without a request; any other
     * name is tag-encoded and sent. The outcome arrives later in cacheModified.
     */
    private void saveConversationName() 
    {
        newName = nameEditText.getText().toString().trim();

        if (newName.length() == 0) 
        {
            if (conversation != null && conversation.isGroup)
            {
                Utility.showHeaderToast(activityRef.get(), getString(R.string.str_enter_conv_name), Toast.LENGTH_SHORT);
                nameEditText.setText(conversation.name);
            }
            // Places the cursor at the end of whatever text the field now holds.
            nameEditText.setSelection(nameEditText.getText().toString().trim().length());
            return;
        }

        if(conversation == null || !conversation.isGroup)
        { 
            handleBackKey();
            return;
        }

        if (!newName.equalsIgnoreCase(conversation.name))
        {
            newName = Utility.encodeTags(newName);
            RequestUtility.sendOCRenameConversationRequest(activityRef.get(), activityRef.get(), conversation, newName, getIHttpTransactionListener());
        }

        handleBackKey();
    }

    /*
     * Called when the activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("MAEditConvDetailsActivity", "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        // The weak reference must exist before callOnCreate, which uses it for every listener.
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.edit_team_layout);

        // When the service is not yet running, setup waits for onServiceStartCompleted.
        if(PushService.isRunning)
            callOnCreate();

        Log.d("MAEditConvDetailsActivity", "onCreate() END");
    }

    private void setProfileImageUri(String path)
    {
        profileImageView.setImageURI(Uri.parse(path));
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener()
    {
        // The rename request uses the shared Cache.responseHandler as its transaction listener.
        return Cache.responseHandler;
    }

    /**
     * Set by the photo options in onClick: true for the camera, false for the gallery.
     */
    boolean cameraPending = false;

    /**
     * Starts empty and is replaced on each save; handleUI writes it back to the field after a
     * successful rename.
     */
    private String newName = "";
    /**
     * Describe the currently chosen image; they are set by onActivityResult and read by
     * uploadFile, gotResponse and onUploadFileHandled.
     */
    private String imagePath, imageSize, imageName;

    @Override
    public void OnUploadStarted(Object task, Object extra) 
    {

    }

    /**
     * Only a "hashtable" result type is parsed; any other type just hides the spinner and progress
     * dialog.
     */
    @Override
    public void onUploadFileHandled(Object data, Object type)
    {
        if (progressDialog_new != null)
            progressDialog_new.cancel();

        findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);

        try
        {
            String status = (String)type;

            Message msg;

            if (status != null && status.equalsIgnoreCase("hashtable")) 
            {
                Hashtable<String, String> response = (Hashtable<String, String>) data;

                if (response != null) 
                {
                    String statusRes = (String)response.get("extra_info");

                    if (statusRes != null && statusRes.trim().length() > 0) 
                    {
                        JSONObject dataObj = new JSONObject(statusRes);

                        // getString throws JSONException when the key is missing. The catch below
                        // then sends the failure message.
                        if (dataObj.getString(getString(R.string.profile_image_url)) != null && !dataObj.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) 
                        {
                            // update profile image url in conversations

                            if(conversation != null && conversation.isGroup)
                            {
                                String url = Utility.convertToHDImage(dataObj.getString(getString(R.string.profile_image_url)));

                                // The held conversation is treated as a Project so its photo
                                // fields can be updated.
                                Project conv = (Project) conversation;
                                conv.profileImageUrl = url;
                                conv.hasDefaultPhoto = false;

                                // The master cache entry is updated as well, so both the held
                                // object and the cached one carry the new URL whether or not they
                                // are the same instance.
                                conv = (Project) MAConversationCache.getInstance().getConversationFromMaster(conversation.id);
                                if (conv != null)
                                {
                                    conv.profileImageUrl = url;
                                    conv.hasDefaultPhoto = false;
                                }

                                // arg2 3 tells handleUI the upload succeeded, so the newly shown
                                // image is kept.
                                msg = mHandler.obtainMessage(2, -183, 3);
                                mHandler.sendMessage(msg);
                            }

                            msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.conv_img_upload_success));
                            mHandler.sendMessage(msg);
                            // Only files inside the temp folder, such as camera captures or
                            // compressed copies, are deleted; gallery originals stay.
                            if (imagePath.contains(getString(R.string.sdcard_temp_folder_path)))
                            {
                                FileUtility.deleteFile(activityRef.get(), imagePath);
                            }
                            // Returning here skips the failure branches below.
                            return;

                        } else 
                        {
                            String errorMsg = getString(R.string.img_upload_failed);

                            if(conversation != null && conversation.isGroup)
                            {
                                errorMsg = getString(R.string.img_upload_failed);
                            }
                            // arg2 4 makes handleUI show the message and revert the image to the
                            // stored URL.
                            msg = mHandler.obtainMessage(2, -183, 4, errorMsg);
                            mHandler.sendMessage(msg);
                        }
                    } else 
                    {
                        msg = mHandler.obtainMessage(2, -183, 4, getString(R.string.img_upload_failed));
                        mHandler.sendMessage(msg);
                    }
                } else 
                {
                    msg = mHandler.obtainMessage(2, -183, 4, getString(R.string.img_upload_failed));
    
                    mHandler.sendMessage(msg);
                }
            }

        } catch (JSONException e) 
        {
            Log.e("JSONERROR", e.getMessage());
            mHandler.sendMessage(mHandler.obtainMessage(2, -183, 4, getString(R.string.img_upload_failed)));
        }
    }

    @Override
    public void OnUploadSuccess(Object data) 
    {

    }

    @Override
    public void OnUploadFailure(String msg) 
    {

    }

    @Override
    public void OnUploadCancel() 
    {

    }

    /**
     * Lets the base class process the transaction first and returns at once if it handled it. On
     * an error it posts the error text and, for a rename (262), the current conversation name so
     * the field is restored. On success it forwards the rename's "data" map as a what 1, arg2 3
     * message.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction)  
    {
        Log.d("MAEditConvDetailsActivity", "cacheModified() : BEGIN");
        // The raw response map is read before the base class processes the transaction.
        HashMap<String,Object> response = transaction.mResponse.response ;
        MResponse mResponse = super.cacheModified(transaction);
        String errorString;
        int action = transaction.requestType;

        if(progressDialog_new != null)
            progressDialog_new.cancel();


        if (mResponse.isHandled) 
            return mResponse;

        Message msg;

        if(mResponse.isError)
        {
            errorString = mResponse.errorString;
            msg = mHandler.obtainMessage(-1, -162, 0, errorString);
            mHandler.sendMessage(msg);

            switch (action) 
            {
                case 262:

                    // conversation.name restores the field to the name the conversation held
                    // before the request.
                    msg = mHandler.obtainMessage(1, action, 4, conversation.name); 
                    mHandler.sendMessage(msg);
                    break;
            }

        } else
        {
            switch(action)
            {
                case 262:

                    HashMap<String, Object> responseHashtable = (HashMap<String, Object>) response.get("data");

                    msg = mHandler.obtainMessage(1, action, 3, responseHashtable);
                    mHandler.sendMessage(msg);
                    break;
            }
        }

        return mResponse;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        // For request 1000, the grant holds only if every permission needs no rationale and is
        // granted. For example, with two permissions where the second is denied, the result is
        // false and the settings dialog opens for the second. An empty array, or any other request
        // code, grants nothing here.
        boolean permissionsGranted = false;

        if(requestCode == 1000)
        {
            permissionsGranted = permissions.length > 0;

            for (int i = 0; i < permissions.length; i++) 
            {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) 
                {
                    permissionsGranted = false;
                    break;
                }

                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED)
                {
                    permissionsGranted = false;

                    PermissionUtil.showPermissionDialogSetting(activityRef.get(), permissions[i], false);
                    break;
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionsGranted)
        {
            // Resumes whichever action was waiting on the permission, as recorded by
            // cameraPending.
            if (cameraPending) 
                openCamera();
            else 
                openGalleryForPhoto();
        }
    }
}
