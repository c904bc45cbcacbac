/*
 * Shows the signed-in user's own profile on top of the colleague profile screen, adding inline
 * name editing, a header Edit toggle and a profile photo change. A photo tap opens a source
 * dialog, then camera or gallery (after a permission check) returns through onActivityResult. That
 * result goes to a crop screen, whose result posts a handler message that compresses the image and
 * queues an UploadTransaction. onUploadFileHandled parses the server reply, updates the picture,
 * preferences and feeds, or posts a failure message that restores the old picture. imagePath,
 * imageSize and imageName carry the chosen image across these separate callbacks, and
 * Engage.myUser and Cache.listener are global state this screen reads and writes.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;


import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registers itself as Cache.listener in setListeners, so colleague-data callbacks reach
 * gotColleaguesData until onStop or onDestroy clears it.
 */
public class SelfProfileView extends ColleagueProfileView implements IGotColleaguesListener {
    /**
     * True while the inline name editor is shown; it makes the edit button act as Save and makes
     * setUserName keep the editor visible when the view is refreshed.
     */
    private boolean isEditingName = false;
    private String editedName;
    /**
     * Set by gallery, camera or crop results and read later by the -169 upload message and
     * onUploadFileHandled, so the chosen picture survives across activity results.
     */
    private String imagePath;
    /**
     * Kept as a string; for camera captures it is the file length in bytes, for example "52340".
     */
    private String imageSize;
    private String imageName;
    /**
     * Kept in a field so any of its option clicks can dismiss it through dismissPhotoDialog.
     */
    public AppCompatDialog subMenuDialog;
    /**
     * Target file handed to the camera intent; request 205 reads it back, and null means no
     * capture was started from this instance.
     */
    private File cameraImageFile;
    /**
     * Records which source the user chose, so onRequestPermissionsResult knows whether to open the
     * camera or the gallery after a grant.
     */
    boolean isCameraRequest = false;
    /**
     * Assigned at the start of onCreate; every method here hands weakSelf.get() to helpers instead
     * of this.
     */
    private WeakReference<SelfProfileView> weakSelf;

    @Override
    public void handleUI(Message msg) {
        // Handles what 1 and what 2; what 1 with any other arg1 and every other what value fall
        // through to the parent handler.
        switch (msg.what) {
            case 1:
                // Posted by cacheModified as (1, 35, 3) after a successful command 35; other arg2
                // values for command 35 are consumed without action.
                if (msg.arg1 == 35) {
                    if (msg.arg2 == 3) {
                        // Feed titles are rewritten off the UI thread at background priority,
                        // reading Engage.myUser when the thread runs.
                        new Thread() {
                            public void run() {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                FeedsCache.getInstance().updateFeedTitle(Engage.myUser);
                            }
                        }.start();
                        // Only a user still on the default photo has the profile image processed
                        // again after the name changes.
                        if (colleague.hasDefaultPhoto) {
                            processColleagueProfileImage();
                        }
                        updateTabDetails();
                    }
                    return;
                }
                break;
            case 2:
                switch (msg.arg1) {
                    // Posted by the crop result (request 9) once imagePath is set.
                    case -169:
                        try {
                            // With inJustDecodeBounds only width and height are read, so no bitmap
                            // memory is allocated for the size check.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imagePath, options);
                            int imageWidth = options.outWidth;
                            int imageHeight = options.outHeight;
                            // Compresses only when the size is known and the helper accepts the
                            // size and dimensions. imagePath then points to the compressed file.
                            if (imageSize != null && FileUtility.checkForProfileFileUploadSize(imageSize, imageWidth, imageHeight)) {
                                imagePath = FileUtility.compressImage(weakSelf.get(), imagePath);
                            }

                            // Keeps the upload URL up to and including its last '/', then appends
                            // "fileupload?"; for example "a/b/upload" becomes "a/b/fileupload?".
                            String fileUploadUrl = FileUtility.getUploadUrl().substring(0, FileUtility.getUploadUrl().lastIndexOf("/") + 1) + "fileupload?";
                            // URL-encodes the full name, so "Ann Lee" is sent as "Ann+Lee"; if
                            // encoding throws, the catch below runs and nothing is queued or
                            // shown.
                            String[] arg = {fileUploadUrl + "felix_id=" + Utility.getFelixID(weakSelf.get()) + "&user_name="
                                    + URLEncoder.encode(Engage.myFullName, "UTF-8")
                                    + "&get_response=true&upload_type=UUP",
                                    imagePath, "DEADBEEF", imageName};
                            // Type 32 with this activity as callback; the reply comes back through
                            // onUploadFileHandled, which hides the progress bar shown below.
                            UploadTransaction trans = new UploadTransaction(32, arg, weakSelf.get(), null);
                            TransactionQManager.getInstance().addUploadProfileToQueue(trans);
                            ColleagueInfoFragment fragment = (ColleagueInfoFragment) getInfoFragment();
                            if (fragment != null)
                                fragment.showPicProgressBar(true);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Failure path: shows the last known picture URL if there is one, otherwise a
                    // placeholder drawn from the user's name, and toasts only a non-empty message.
                    case -183: {
                        String errorMsg = (String) msg.obj;
                        if (Engage.myUser != null && Engage.myUser.imageUrl != null) {
                            updateProfilePicture(Engage.myUser.imageUrl);
                        } else {
                            profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(weakSelf.get(), colleague));
                            profileImg.setImageURI(Uri.EMPTY);
                        }
                        if (errorMsg.length() != 0)
                            Utility.showHeaderToast(weakSelf.get(), errorMsg, Toast.LENGTH_SHORT);
                    }
                    break;
                    case -166:
                        // Posted by gotColleaguesData; rebinds the screen to the current global
                        // user.
                        colleague = Engage.myUser;
                        setData();
                        break;
                    case -182:
                        // Posted for request 300; the custom status is refreshed only when the
                        // shown profile's id matches the signed-in felix id.
                        if (colleague != null && colleague.id.equals(Utility.getFelixID(weakSelf.get()))) {
                            updateCustomStatus();
                        }
                        break;
                    default:
                        super.handleUI(msg);
                        break;
                }
                return;
            default:
                break;
        }
        super.handleUI(msg);
    }

    @Override
    public void onClick(View v) {
        // Handles this screen's own controls and passes every other view id to the parent.
        int id = v.getId();
         if (id == R.ViewIds.profile_edit_btn) {
            // The same button toggles: the first click opens the editor, a second click validates
            // and saves.
            if (isEditingName) {
                saveEditedName();
            } else {
                isEditingName = true;
                // Copies the displayed name into the editor and puts the cursor at its end.
                editName.setText(name.getText());
                editName.setSelection(name.getText().length());
                name.setVisibility(View.GONE);
                editName.setVisibility(View.VISIBLE);
                editName.setFocusable(true);
                editName.requestFocus();
                ImageView profileImageEditButton = (ImageView) findViewById(R.ViewIds.profile_edit_btn);
                profileImageEditButton.setImageDrawable(getResources().getDrawable(R.drawable.done));
                // The tint is skipped when the app type is 6.
                if (EngageApp.getAppType() != 6)
                    profileImageEditButton.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            }
        } else if (id == R.ViewIds.rprofile_img || id == R.ViewIds.profile_img || id == R.ViewIds.profile_image1) {
            // Photo taps are gated twice: canShowImage shows an alert, and when canUploadPhoto is
            // false the tap does nothing.
            if (!Utility.canShowImage(weakSelf.get())) {
                UiUtility.showAlertDialog(weakSelf.get(), getString(R.string.str_not_logged_into_box),
                        getString(R.string.str_not_configured));
                return;
            }
            if (canUploadPhoto) {
                subMenuDialog = UiUtility.showTakePhotoLibraryDialog(weakSelf.get());
                subMenuDialog.setTitle(R.string.str_change_profile_photo);
            }
        } else if (id == R.ViewIds.take_photo_layout) {
            // The tag holds the option's string resource id; a missing tag becomes -1, which
            // matches no option, so the dialog only closes.
            int sourceTypeStringKeyId = v.getTag() != null ? (int) v.getTag() : -1;
            dismissPhotoDialog();
            if (sourceTypeStringKeyId == R.string.take_photo_txt) {
                // Set before the permission check so a later permission grant opens the camera
                // rather than the gallery.
                isCameraRequest = true;
                if (PermissionUtil.checkCameraPermission(weakSelf.get())) {
                    openCameraForPhoto();
                } else
                    PermissionUtil.askCameraStatePermission(weakSelf.get());
            }
        } else if (id == R.ViewIds.choose_file_layout) {
            int sourceTypeStringKeyId = v.getTag() != null ? (int) v.getTag() : -1;
            dismissPhotoDialog();
            if (sourceTypeStringKeyId == R.string.choose_photo_txt) {
                //Library option
                isCameraRequest = false;
                if (PermissionUtil.checkStoragePermission(weakSelf.get())) {
                    openGalleryForPhoto();
                } else {
                    PermissionUtil.askStorageStatePermission(weakSelf.get());
                }
            }
        } else if (id == R.ViewIds.option_cancel) {
            dismissPhotoDialog();
        } else if (id == R.id.action_btn && getInfoFragment() != null && getInfoFragment().isAdded()) {
            // the header's Edit: the info cards show their edit buttons, which open EditProfileScreen
            ((TextView) v).setText(((ColleagueInfoFragment) getInfoFragment()).setEditMode() ? R.string.done : R.string.str_edit);
        }  else
            super.onClick(v);
    }

    /**
     * Accepts only a non-empty name that contains a space; "Ann" is rejected with a toast, while
     * "Ann Lee" is accepted.
     */
    private void saveEditedName() {
        editedName = CaptionTextReader.readText(editName);
        if (editedName.length() != 0 && editedName.contains(" ")) {
            Utility.hideKeyboard(weakSelf.get());
            isEditingName = false;
            ((ImageView) findViewById(R.ViewIds.profile_edit_btn)).setImageDrawable(getResources().getDrawable(R.drawable.editinfo));
            // The comparison ignores case, so "ann lee" against "Ann Lee" sends no request and
            // leaves the old text in the name view.
            if (!editedName.equalsIgnoreCase(colleague.name)) {
                name.setVisibility(View.VISIBLE);
                name.setText(editedName);
                editName.setVisibility(View.GONE);
                // The new name is shown at once, before the request completes; cacheModified later
                // resets the view from Engage.myUser.
                RequestUtility.sendEditProfileRequest(new String[]{editedName, "yes"}, null, weakSelf.get());
            } else {
                name.setVisibility(View.VISIBLE);
                editName.setVisibility(View.GONE);
            }
            if (EngageApp.getAppType() != 6)
                ((ImageView) findViewById(R.ViewIds.profile_edit_btn)).getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey_company_news), PorterDuff.Mode.SRC_ATOP));
        } else {
            MAToast.makeText(weakSelf.get(), R.string.str_enter_fname_lname, Toast.LENGTH_LONG);
        }
    }

    /**
     * Tolerates a dialog that was never created or is already closed.
     */
    private void dismissPhotoDialog() {
        if (subMenuDialog != null && subMenuDialog.isShowing())
            subMenuDialog.dismiss();
    }

    @Override
    public void onUploadFileHandled(Object result, Object requestType) {
        // Progress indicators are hidden first, whatever the outcome.
        if (progressDialog_new != null)
            progressDialog_new.cancel();
        ColleagueInfoFragment fragment = (ColleagueInfoFragment) getInfoFragment();
        if (fragment != null)
            fragment.showPicProgressBar(false);
        try {
            // Only a request type of "hashtable" (any case) is processed; any other type, or null,
            // returns after hiding progress.
            if (requestType == null || !((String) requestType).equalsIgnoreCase("hashtable"))
                return;
            Hashtable<String, ?> uploadFileInfo = (Hashtable<String, ?>) result;
            // Each failure below posts (2, -183) with a message, which restores the previous
            // picture in handleUI.
            if (uploadFileInfo == null) {
                Message msg = mHandler.obtainMessage(2, -183, -183, getString(R.string.img_upload_failed));
                mHandler.sendMessage(msg);
                return;
            } else {
                // "extra_info" carries the server's JSON reply; a null or blank value counts as
                // failure.
                String responseStr = (String) uploadFileInfo.get("extra_info");
                if (responseStr == null || responseStr.trim().length() <= 0) {
                    Message msg = mHandler.obtainMessage(2, -183, -183, getString(R.string.img_upload_failed));
                    mHandler.sendMessage(msg);
                    return;
                } else {
                    JSONObject json = new JSONObject(responseStr);
                    // getString throws JSONException when the key is absent, and the catch turns
                    // that into a failure message; success means the value differs, ignoring case,
                    // from the error text.
                    if (json.getString(getString(R.string.profile_image_url)) != null && !json.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                        new BitmapDrawable(getResources(), Utility.getDrawableFromPath(imagePath));
                        String profileImageUrl = json.getString(getString(R.string.profile_image_url));
                        if (Engage.myUser != null) {
                            // The global user gets the HD form of the URL and loses its
                            // default-photo flag, while preferences below store the URL as
                            // returned.
                            Engage.myUser.imageUrl = Utility.convertToHDImage(profileImageUrl);
                            Engage.myUser.hasDefaultPhoto = false;
                            updateProfilePicture(Engage.myUser.imageUrl);
                        } else
                            updateProfilePicture(profileImageUrl);
                        SharedPreferences.Editor editortemp = PulsePreferencesUtility.INSTANCE.get(weakSelf.get()).edit();
                        editortemp.putString("my_profile_url", profileImageUrl);
                        // commit writes synchronously, so the stored URL is on disk before the
                        // refresh calls that follow.
                        editortemp.commit();
                        updateTabDetails();
                        weakSelf.get().notifyMenuAdapter();
                        // Feed image URLs are updated in the background, and skipped when no
                        // global user exists at run time.
                        new Thread() {
                            public void run() {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                if (Engage.myUser != null)
                                    FeedsCache.getInstance().updateFeedImageUrl(Engage.myUser);
                            }
                        }.start();
                        // what -1 is not matched in handleUI here, so the parent handler shows
                        // this success text.
                        Message msg = mHandler.obtainMessage(-1, 1, 1, getString(R.string.conv_img_upload_success));
                        mHandler.sendMessage(msg);
                        // Only paths containing the temp folder path are deleted, so a picture
                        // picked from elsewhere is kept.
                        if (imagePath.contains(getString(R.string.sdcard_temp_folder_path))) {
                            FileUtility.deleteFile(weakSelf.get(), imagePath);
                        }
                    } else {
                        String errorMsg;
                        errorMsg = getString(R.string.img_upload_failed);
                        // Keeps the generic failure text when the reply has no "errorMsg" key,
                        // because getString throws and the exception is only logged.
                        try {
                            if (json.getString("errorMsg") != null) {
                                errorMsg = json.getString("errorMsg");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Message msg = mHandler.obtainMessage(2, -183, -183, errorMsg);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply ends as the same generic upload failure.
            Log.d("JSONERROR", e.getMessage());
            Message msg = mHandler.obtainMessage(2, -183, -183, getString(R.string.img_upload_failed));
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Upload results arrive through onUploadFileHandled, so this callback and the two below do
     * nothing.
     */
    @Override
    public void OnUploadSuccess(Object cacheMessages) {
    }

    @Override
    public void OnUploadFailure(String errorString) {
    }

    @Override
    public void OnUploadCancel() {
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        HashMap response = transaction.mResponse.response;
        // The parent runs first; a result it marks as handled is returned untouched.
        MResponse cacheResp = super.cacheModified(transaction);
        int command = transaction.requestType;
        if (cacheResp.isHandled)
            return cacheResp;

        // A non-blank error is posted as what -1 for the parent handler to display.
        if (cacheResp.isError) {
            if (cacheResp.errorString != null
                    && cacheResp.errorString.trim().length() > 0) {
                Message msg = mHandler.obtainMessage(-1,
                        0, 0, cacheResp.errorString);
                mHandler.sendMessage(msg);
            }

            // On error the name view is reset from Engage.myUser, undoing the text saveEditedName
            // put there.
            if (command == 35) {
                name.setText(Engage.myUser.name);
            }
        } else {
            // no error
            if (command == 35) {
                name.setText(Engage.myUser.name);
                // Success posts (1, 35, 3), which handleUI uses to refresh feed titles, the photo
                // and tabs.
                Message msg = mHandler.obtainMessage(1, command, 3);
                mHandler.sendMessage(msg);
            }
        }
        return cacheResp;
    }

    @Override
    protected Intent getCropImageIntent() {
        // Used for both gallery and camera results, each started with request code 9.
        return new Intent(weakSelf.get(), ImageCropActivity.class);
    }


    @Override
    public void gotColleaguesData() {
        // Routed through the handler so setData runs from handleUI rather than directly in this
        // callback.
        Message msg = mHandler.obtainMessage(2,
                -166,
                -166);
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // See which child activity is calling us back.
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK is handled here; cancelled results and unknown codes go to the
            // parent.
            switch (requestCode) {
                case 3:
                    // Gallery result: the loop leaves the last item's values, and an empty list
                    // leaves any earlier imagePath in place.
                    if (intent != null && intent.getSerializableExtra("updated_list") != null) {
                        ArrayList<CustomGalleryItem> urlsList = (ArrayList<CustomGalleryItem>) intent.getSerializableExtra("updated_list");
                        for (CustomGalleryItem item : urlsList) {
                            imagePath = item.sdcardPath;
                            imageSize = item.fileSize;
                            imageName = item.fileName;
                        }
                    } else {
                        Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        return;
                    }
                    if (imagePath == null) {
                        Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        return;
                    }
                    Intent imageCrop = getCropImageIntent();
                    imageCrop.putExtra("imagePath", imagePath);
                    imageCrop.putExtra("reqCode", 9);
                    // Crop result comes back as request 9 below.
                    startActivityForResult(imageCrop, 9);
                    isActivityPerformed = true;
                    break;
                case 9:
                    // With no result intent, the upload falls back to imagePath from before
                    // cropping, or stops if there is none.
                    if (intent != null) {
                        // The crop screen's extras replace all three fields.
                        imagePath = intent.getStringExtra("imagePath");
                        imageSize = intent.getStringExtra("imageSize");
                        imageName = intent.getStringExtra("imageName");
                        if (imagePath == null) {
                            Utility.showHeaderToast(weakSelf.get(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                            return;
                        }
                    } else if (imagePath == null)
                        return;
                    // Upload starts through the handler's -169 case.
                    Message uploadMsg = mHandler.obtainMessage(2, -169, -169, imagePath);
                    mHandler.sendMessage(uploadMsg);
                    break;
                case 205:
                    if (cameraImageFile == null)
                        return;
                    try {
                        // Removes the last captured image first; errors there are logged and
                        // ignored.
                        FileUtility.deleteLastCapturedImage(weakSelf.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    imagePath = cameraImageFile.getPath();
                    // The name is everything after the last '/', so ".../IMG_.jpg" gives
                    // "IMG_.jpg".
                    imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                    imageSize = "" + cameraImageFile.length();

                    if (imagePath == null) {
                        Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        return;
                    }
                    Intent cameraImageCrop = getCropImageIntent();
                    cameraImageCrop.putExtra("imagePath", imagePath);
                    cameraImageCrop.putExtra("reqCode", 9);
                    startActivityForResult(cameraImageCrop, 9);
                    isActivityPerformed = true;
                    break;
                case 300:
                    // Passed to handleUI, which refreshes the custom status.
                    Message msg_ = mHandler.obtainMessage(2, -182, -182);
                    mHandler.sendMessage(msg_);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;

            }
        } else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SelfProfileView", "onCreate() - begin");
        // Set before super.onCreate, since the overrides here call weakSelf.get() and may run
        // while the parent is being created.
        weakSelf = new WeakReference<>(this);
        super.onCreate(savedInstanceState);

        // Continues only for a fresh start with a user loaded; a restored instance or a missing
        // user finishes the screen and sets active screen position 1.
        if ((colleague != null) && (savedInstanceState == null)) {
            Log.d("SelfProfileView", "onCreate() - end");
            return;
        } else {
            finish();
            Utility.setActiveScreenPosition(weakSelf.get(), 1);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("SelfProfileView", "onDestroy() - begin");
        // Writes the screen's colleague back to the global user and unregisters the cache listener
        // before the parent tears down.
        Engage.myUser = colleague;
        Cache.listener = null;
        super.onDestroy();
        Log.d("SelfProfileView", "onDestroy() - end");
    }

    @Override
    public void onLowMemory() {
        Log.d("SelfProfileView", "onLowMemory : BEGIN");
        // Runs the app-wide low-memory handler before the parent's.
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("SelfProfileView", "onLowMemory : END");
    }

    @Override
    protected void onPause() {
        Log.d("SelfProfileView", "onPause() - begin");

        super.onPause();
        Log.d("SelfProfileView", "onPause() - end");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 1000 is evaluated; any other code leaves this false, so nothing opens.
        boolean isPermissionGranted = false;
        boolean isRationaleFlag = false;
        switch (requestCode) {
            case 1000:
                for (int i = 0; i < permissions.length; i++) {
                    // Stops at the first permission needing rationale; a denied one without
                    // rationale shows the settings dialog. All must pass, and an empty array
                    // leaves this false.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        // Permission Denied
                        isPermissionGranted = false;
                        break;
                    } else {
                        if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            PermissionUtil.showPermissionDialogSetting(weakSelf.get(), permissions[i], isRationaleFlag);
                            isPermissionGranted = false;
                            break;
                        }
                        isPermissionGranted = true;
                    }
                }
                break;
            default:
                break;
        }
        if (isPermissionGranted) {
            if (isCameraRequest) {
                openCameraForPhoto();
            } else {
                // A pending storage request belongs to the parent, so the result is passed on
                // instead of opening the gallery.
                if (pendingStoragePermission)
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                else
                    openGalleryForPhoto();
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d("SelfProfileView", "onResume() - begin");

        super.onResume();
        Log.d("SelfProfileView", "onResume() - end");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters here; setListeners registers the screen again.
        Cache.listener = null;
    }

    @Override
    protected boolean setData() {
        // After the parent binds data, attaches the name editor's listeners; this returns true
        // whatever the parent returned.
        super.setData();

        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    KUtility.INSTANCE.showKeyboard(editName);
            }
        });

        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard Done action saves exactly like the edit button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveEditedName();
                    handled = false;
                }
                return handled;
            }
        });
        return true;
    }

    @Override
    protected void setUserName() {
        // Keeps the editor open across refreshes, but refills it from colleague.name, replacing
        // any text being typed.
        if (isEditingName) {
            editName.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            editName.setText(colleague.name);
            editName.setSelection(colleague.name.length());
            editName.setFocusable(true);
            editName.requestFocus();
        } else {
            editName.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
            name.setText(colleague.name);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Self-only controls are set up only when the shown id equals the signed-in felix id,
        // ignoring case.
        if ((colleague != null) && (Utility.getFelixID(weakSelf.get()).equalsIgnoreCase(colleague.id))) {
            // Without allowNameChange the edit button is hidden and its click listener removed.
            if (allowNameChange) {
                findViewById(R.ViewIds.profile_edit_btn).setOnClickListener(weakSelf.get());
            } else {
                findViewById(R.ViewIds.profile_edit_btn).setVisibility(View.GONE);
                findViewById(R.ViewIds.profile_edit_btn).setOnClickListener(null);
            }

            // Shown for the signed-in user's own profile only.
            findViewById(R.ViewIds.edit_name_layout).setVisibility(View.VISIBLE);
            // the header's Edit turns the info cards' edit buttons on and off
            headerBar.setLastActionTextBtn(R.string.str_edit, getString(R.string.str_edit), weakSelf.get());
            // The photo control follows canUploadPhoto, matching the gate in onClick.
            if (canUploadPhoto) {
                findViewById(R.ViewIds.profile_image1).setVisibility(View.VISIBLE);
                findViewById(R.ViewIds.profile_image1).setOnClickListener(weakSelf.get());
            } else {
                findViewById(R.ViewIds.profile_image1).setVisibility(View.GONE);
                findViewById(R.ViewIds.profile_image1).setOnClickListener(null);
            }

        }
        // Registered even when the profile is not the signed-in user's own.
        Cache.listener = weakSelf.get();
    }

    @Override
    public void OnUploadStarted(Object info, Object type) {
    }


    @Override
    protected EngageUser setUser() {
        // Always shows the global user, with a shallow clone of the wall feeds as the feed list.
        colleague = Engage.myUser;
        felixId = Utility.getFelixID(weakSelf.get());
        FeedsCache.colleaguesFeedsList = (ArrayList) Engage.myWallFeeds.clone();
        return colleague;
    }

    private void updateProfilePicture(String imageUrl) {
        // Does nothing when the info fragment is absent.
        ColleagueInfoFragment fragment = (ColleagueInfoFragment) getInfoFragment();
        if (fragment != null)
            fragment.updateImageURL(imageUrl);
    }

    private void openCameraForPhoto() {
        // Requires mounted external storage, else shows a toast and starts nothing.
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            // Take picture from camera
            cameraImageFile = new File(FileUtility.getTempDocsFolder(weakSelf.get()), "IMG_" + ".jpg");
            Intent takePictureIntent = Utility.getImageCaptureIntent(weakSelf.get(), cameraImageFile);
            Utility.openIntentCamerainFrontMode(takePictureIntent);

            markActivityAsPerformed();
            // The result returns as request 205, which reads cameraImageFile.
            startActivityForResult(takePictureIntent, 205);
        } else {
            Utility.showHeaderToast(weakSelf.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    private void openGalleryForPhoto() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {

            // Opens the custom picker for images with an empty preselection; the result returns as
            // request 3.
            Intent intent = new Intent(weakSelf.get(), CustomGalleryActivity.class);
            intent.putExtra("mediatType", "image");
            intent.putExtra("selected_list", new ArrayList<>());
            markActivityAsPerformed();
            intent.setAction("mangoapps.ACTION_PICK");
            startActivityForResult(intent, 3);
        } else {
            Utility.showHeaderToast(weakSelf.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

}
