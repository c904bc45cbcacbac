/*
 * Shared base screen for the app's activities. It routes handler messages and transaction results
 * into UI updates, and onStart runs a fixed series of start-up checks: re-login when cached data
 * is gone, the terms and privacy dialogs, the alert post, the upgrade prompt and the
 * do-not-disturb request. It also opens the screen named by a notification intent. The profile
 * photo flow spans several methods. onClick picks camera or gallery, asking for permission first
 * when needed, and onActivityResult sends the chosen image through the crop screen and posts
 * message 2/-169. handleUI turns that message into a queued upload, and the upload's outcome
 * arrives in onUploadFileHandled. imagePath, imageSize and imageName are the state these steps
 * share, so the steps must run in that order on the same instance.
 */
package com.ms.engage.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.AppUpgradeDownloadReceiver;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.storage.ConfigurationPreferencesManager;
import com.ms.engage.tour.AppIntro;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.status.CustomStatusScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the photo dialog, header and team-join buttons. It is also
 * the upload listener handed to the profile UploadTransaction, which is why the upload result
 * comes back to onUploadFileHandled on this same object.
 */
public class EngageBaseActivity extends BaseActivity implements View.OnClickListener, IFileUploadListener {

    public static final int  DEFAULT_INDEX = 0;
    /**
     * Set from the FROM_NOTIFICATION extra in openScreenFromPendingIntent; only when it is true
     * are the feed, event, note and chat routes considered there.
     */
    protected boolean 	fromNotification;
    /**
     * In cacheModified, each flag is reset to false when a successful response of its request type
     * arrives: 275 for the chat flag, 318 for the direct message flag and 138 for the notification
     * flag.
     */
    protected boolean isOlderChatNotificationsRequested,isOlderDirectMsgNotificationsRequested,isOlderNotificationsRequested;
    protected int notificationsItemPos;
    /**
     * Set by showChangePhotoDialog and closed through dismissPhotoDialog before any camera,
     * gallery or cancel choice is acted on.
     */
    private AppCompatDialog photoDialog;
    /**
     * Records whether the shared permission request 12000 was made for the camera (true) or for
     * the gallery (false), so onRequestPermissionsResult can resume the right action.
     */
    private boolean pendingCameraCapture;
    /**
     * File handed to the camera intent as its output; onActivityResult reads its path and length
     * back for request 205.
     */
    private File capturedImageFile;
    protected  boolean mNaviFirstHit = true;
    /**
     * Written by onActivityResult from the camera, gallery or crop result, then read by handleUI
     * for the upload and by onUploadFileHandled to delete a temporary copy.
     */
    private String imagePath;
    private String imageSize;
    private String imageName;
    /**
     * Created by showProfileMenu and dismissed by MoreOptionsItemClickListener after any option is
     * chosen.
     */
    private PopupWindow moreOptionsPopup;

    /**
     * msg.what 1 carries transaction results, with the request type in arg1 and a status in arg2.
     * msg.what 2 carries local UI events keyed by arg1. An arg1 this class does not handle goes to
     * the superclass, and any other what value is ignored here.
     */
    @Override
    public void handleUI(Message msg) {

        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 137:
                    case 138:
                    case 346:
                    case 457:
                        // Status 4 carries plain error text in obj, which is shown only when it is
                        // not blank.
                        if(msg.arg2 == 4)
                        {
                            if(msg.obj!=null && ((String)msg.obj).trim().length()>0) {
                                MAToast.makeText(BaseActivity.baseIntsance.get(),(String)msg.obj,Toast.LENGTH_SHORT);
                            }
                        }
                        else if(msg.arg2 == 3) {
                            if (msg.arg1 == 138) {
                                // A null or empty list means no older notifications came back. The
                                // toast is skipped while NotificationListView is the current base
                                // instance.
                                if (!(baseIntsance.get() instanceof NotificationListView)) {
                                    ArrayList<EngageNotification> notifications = (ArrayList<EngageNotification>) msg.obj;
                                    if (notifications == null || notifications.size() == 0) {
                                        MAToast.makeText(BaseActivity.baseIntsance.get(),
                                                getString(R.string.no_more_notifications_available), Toast.LENGTH_SHORT);
                                    }
                                }
                            } else if (bottomMenuAdapter != null) {
                                bottomMenuAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 275:
                        // Unlike the types above, errors for 275 arrive as a map, and the message
                        // is read from its "err" entry; a missing or blank entry shows nothing.
                        if(msg.arg2 == 4)
                        {
                            if (msg.obj != null) {
                                HashMap<String, Object> errorMap = (HashMap<String, Object>) msg.obj;
                                if (!errorMap.isEmpty()) {
                                    String error = (String) errorMap.get("err");
                                    if (error != null && error.trim().length() > 0) {
                                        MAToast.makeText(BaseActivity.baseIntsance.get(), error, Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        }
                        else if(msg.arg2 == 3) {

                            if (bottomMenuAdapter != null) {
                                bottomMenuAdapter.notifyDataSetChanged();
                            }
                            // initializeInstance must run before getInstance so the singleton
                            // exists. The current unread conversation count is then stored under
                            // "convUnreadCount".
                            ConfigurationPreferencesManager.initializeInstance(BaseActivity.baseIntsance.get());
                            ConfigurationPreferencesManager.getInstance().setValue("convUnreadCount", MAConversationCache.convUnreadCount);
                        }
                        break;
                    // cacheModified posts this with the NoteModel taken from the response. The
                    // note screen then opens in edit mode with request code 1000.
                    case 538 : {
                        if(msg.arg2 == 3) {
                            NoteModel noteModel = ((NoteModel)msg.obj);
                          if(noteModel!=null) {
                              Intent intent = new Intent(getApplicationContext(), NotesDetailsViewKt.class);
                              intent.putExtra("noteId", noteModel.getId());
                              intent.putExtra("EDIT_MODE", true);
                              isActivityPerformed = true;
                              startActivityForResult(intent, 1000);
                          }
                        }
                        break;
                    }
                    default:
                        super.handleUI(msg);
                        break;
                }
                break;
            case 2:
                // Posted by onActivityResult once the crop step has produced imagePath.
                if (msg.arg1 == -169) {
                    // Upload the selected profile photo, compressed first when it is too large
                    try {
                        
                        // With inJustDecodeBounds set, decodeFile only fills outWidth and
                        // outHeight and returns no bitmap, so even a large photo can be measured
                        // without loading its pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imagePath, options);
                        int imageHeight = options.outHeight;
                        int imageWidth = options.outWidth;
                        // When checkForProfileFileUploadSize returns true for this size and these
                        // dimensions, imagePath is replaced by the compressed copy. The upload
                        // below and the temp-file deletion in onUploadFileHandled then both use
                        // that copy.
                        if (imageSize != null && FileUtility.checkForProfileFileUploadSize(imageSize, imageWidth, imageHeight))
                            this.imagePath = FileUtility.compressImage(BaseActivity.baseIntsance.get(), imagePath);

                        String[] uploadParams = new String[]{FileUtility.getUploadUrl().substring(0, FileUtility.getUploadUrl().lastIndexOf("/") + 1)
                                + "fileupload" + "?felix_id=" + Utility.getFelixID(BaseActivity.baseIntsance.get()) +
                                "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&get_response=true" +
                                "&upload_type=" + "UUP",
                                imagePath, "DEADBEEF", this.imageName};

                        // Request type 32 with this activity as the listener, so the server reply
                        // is delivered to onUploadFileHandled.
                        UploadTransaction trans = new UploadTransaction(32, uploadParams, EngageBaseActivity.this, null);
                        TransactionQManager.getInstance().addUploadProfileToQueue(trans);
                        // The menu shows the photo as loading until onUploadFileHandled clears
                        // this flag.
                        if(slideMenuAdapter!=null) {
                            slideMenuAdapter.profilePhotoLoading = true;
                            notifyMenuAdapter();
                        }
                    } catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                } else if(msg.arg1 == -202)
                {
                    if(bottomMenuAdapter!=null) {
                        bottomMenuAdapter.notifyDataSetChanged();
                    }
                    ConfigurationPreferencesManager.initializeInstance(BaseActivity.baseIntsance.get());
                    ConfigurationPreferencesManager.getInstance().setValue("convUnreadCount", MAConversationCache.convUnreadCount);
                }
                else if (msg.arg1 == -133) {
                    if(bottomMenuAdapter!=null) {
                        bottomMenuAdapter.notifyDataSetChanged();
                    }
                }
                else
                    super.handleUI(msg);
                break;
            // Other what values are not handled here and are not passed to the superclass.
            default:
                break;
        }
    }

    @Override
    protected void onStart(){
        Log.d("EngageBaseActivity","onStart() : BEGIN ");
        super.onStart();
        Log.d("EngageBaseActivity","onStart() : PushService.isRunning " + PushService.isRunning);
        // The session check runs only when the push service is running and the intent has extras;
        // onServiceStartCompleted does the same check when the service finishes starting.
        if(PushService.isRunning && getIntent().getExtras() != null){

            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());

            boolean min = preferences.getBoolean("isMinimized", false);
            Log.d("EngageBaseActivity", "onStart() : min ---------------------------- " + min);
            Log.d("EngageBaseActivity", "onStart() : Cache.dataAvailable ---------------------------- " + Cache.isDataAvailable());

            // Both branches handle lost cached data in the same way. They stop the push listener,
            // then show the login screen and finish when "last_logged_in" is true (its default),
            // or call login() otherwise.
            if(min){
                if(!Cache.isDataAvailable()){
                    Log.d("EngageBaseActivity", "onStart() : deviceReboot ---------------------------- " + preferences.getBoolean("deviceReboot", false));
                    if (PushService.getPushService() != null) {
                        PushService.getPushService().stopPushListener();
                    }

                    if(preferences.getBoolean("last_logged_in", true)){
                        showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        finish();
                    }else{
                        login();
                    }
                }
            }
            else{
                if(!Cache.isDataAvailable()){
                    Log.d("EngageBaseActivity", "onStart() : deviceReboot ---------------------------- " + preferences.getBoolean("deviceReboot", false));
                    if (PushService.getPushService() != null) {
                        PushService.getPushService().stopPushListener();
                    }

                    if(preferences.getBoolean("last_logged_in", true)){
                        // For a share (SEND) intent the login screen is not opened and the
                        // activity is not finished. The non-minimized case also adds
                        // RESET_TASK_IF_NEEDED to the flags.
                        if(!"android.intent.action.SEND".equals(getIntent().getAction())) {
                            isActivityPerformed = true;
                            showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            finish();
                        }
                    }else{
                        login();
                    }

                }

            }
        }

       // The return value is not used. The DND prompt appears at most once, because openDNDPolicy
       // records that it was shown.
       openDNDPolicy();

       // The terms and privacy checks run only when the stored server version compares at or above
       // "12.8". The default "0.0" keeps them off until a version is stored, while for example
       // "13.0" passes.
       if(Utility.compareVersion((PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get())).getString("mangoapps_current_version", "0.0"), "12.8") >= 0 ) {

        boolean acceptKey = (PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get())).getBoolean("terms_of_service_accept", false);
        String contentKey = (PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get())).getString("terms_of_service_content", null);
        // The terms dialog needs terms not yet accepted, stored content, a network connection and
        // a screen that is not excluded.
        if (!acceptKey && contentKey != null && Utility.isNetworkAvailable(BaseActivity.baseIntsance.get()) && isNotExcludedScreen()) {
            FragmentManager fm = getSupportFragmentManager();
            TermAndServiceDialog tosFragment = (TermAndServiceDialog) fm.findFragmentByTag("TOSFragment");

            // The existing fragment is found by its "TOSFragment" tag and shown again, so repeated
            // onStart calls do not stack copies. It is made non-cancelable so the user must act on
            // it.
            if (tosFragment != null) {
                if (!tosFragment.isVisible()) {
                    tosFragment.show(fm, "TOSFragment");
                    tosFragment.setCancelable(false);
                }
            } else {
                tosFragment = new TermAndServiceDialog();
                tosFragment.show(fm, "TOSFragment");
                tosFragment.setCancelable(false);
            }
        } else {
            // Once terms are accepted, a terms dialog still on screen is dismissed before the
            // privacy policy is checked.
            if (acceptKey) {
                FragmentManager fm = getSupportFragmentManager();
                TermAndServiceDialog tosFragment = (TermAndServiceDialog) fm.findFragmentByTag("TOSFragment");
                if (tosFragment != null && tosFragment.isVisible()) {
                    tosFragment.dismiss();
                }

                // Both values fall back to ConfigurationCache when the preferences lack the key.
                boolean privacyKey = (PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get())).getBoolean("is_privacy_policy_of_service_accept", ConfigurationCache.isPrivacyPolicyAccepted);
                String title = (PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get())).getString("privacy_policy_title", ConfigurationCache.privacyPolicyTitle);
                if (!privacyKey && !title.isEmpty() && Utility.isNetworkAvailable(BaseActivity.baseIntsance.get()) && isNotExcludedScreen()) {
                        FragmentManager tourFm = getSupportFragmentManager();
                        TermAndServiceDialog termAndServiceDialog = new TermAndServiceDialog();
                        Bundle bundle = new Bundle();
                        // The same dialog class and tag are reused; the "fromPrivacyPolicy"
                        // argument switches it to the privacy policy content.
                        bundle.putBoolean("fromPrivacyPolicy",true);
                        termAndServiceDialog.setArguments(bundle);
                        termAndServiceDialog.show(tourFm, "TOSFragment");
                        termAndServiceDialog.setCancelable(false);

                }
            }
        }
    }

    if (isNotExcludedScreen()) {
        showAlertPostDialog(Cache.alertPostID, false);
    }

    //Upgrade Dialog
    if ((!Utility.isAppDebuggable((Context) BaseActivity.getBaseInstance().get()) && !Utility.isStoreVersion(BaseActivity.baseIntsance.get()) || ConfigurationCache.show_upgrade_dialog) && isNotExcludedScreen()) {
        SharedPreferences prefs = (PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get()));
        SharedPreferences.Editor edt = prefs.edit();

        String currentVersion = Utility.getAppVersion(BaseActivity.baseIntsance.get());
        AlertDialog dialog;

        // The mandatory prompt needs a server app_version newer than the installed one, plus
        // either the mandatory flag or a last_mandatory_version newer than the installed one.
        // Example: installed 5.0, last mandatory 5.2, server 5.3 gives a prompt with only an
        // Upgrade button that cannot be dismissed.
        if ((ConfigurationCache.is_mandatory_upgrade || Utility.compareVersion(ConfigurationCache.last_mandatory_version, currentVersion) > 0) && Utility.compareVersion(ConfigurationCache.app_version, currentVersion) > 0) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                alertDialog.setTitle(R.string.upgrade_available);
                // Release notes may contain the two characters backslash and n, which are turned
                // into real line breaks here.
                alertDialog.setMessage(String.format(getString(R.string.upgrade_message_mandatory), KUtility.INSTANCE.getAppName(BaseActivity.baseIntsance.get())) + "\n\n" + ConfigurationCache.releaseNotes.replace("\\n", "\n") + "\n\n");
                alertDialog.setPositiveButton(getString(R.string.upgrade), new ActivityDialogClickListener(this));

                dialog = alertDialog.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                String title = getString(R.string.upgrade_available);
                UiUtility.showThemeAlertDialog(dialog,this,title);
        } else if (!ConfigurationCache.app_version.isEmpty()) {

            // The optional prompt is skipped when the stored "View" value equals the server
            // app_version, so a version recorded there is not offered again.
            if (Utility.compareVersion(ConfigurationCache.app_version, currentVersion) > 0 &&
                    (!prefs.getString("View", "").equals(ConfigurationCache.app_version))) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                    alertDialog.setTitle(R.string.upgrade_available);
                    alertDialog.setMessage(String.format(getString(R.string.upgrade_message_optinal), KUtility.INSTANCE.getAppName(BaseActivity.baseIntsance.get())) + "\n\n" + ConfigurationCache.releaseNotes.replace("\\n", "\n") + "\n\n");

                    alertDialog.setPositiveButton(getString(R.string.upgrade), new DialogClickListener4(this, 1));
                    alertDialog.setNegativeButton(getString(R.string.str_not_now), new ActionDialogClickListener(edt, 1));


                    dialog = alertDialog.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    String title = getString(R.string.upgrade_available);
                    UiUtility.showThemeAlertDialog(dialog,this,title);
            }

        }

    }

    // Refreshes the header badges on every start, since counts may have changed while the screen
    // was hidden.
    updateChatNotifUI();

    // fromCustomLanding is set in onCreate. The target screen is opened once, and its extras are
    // removed so a later onStart on the same intent does not open it again.
    if(fromCustomLanding)
    {
        if(getIntent()!=null && getIntent().getExtras()!=null && (getIntent().getExtras().containsKey("FROM_NOTIFICATION") || getIntent().getExtras().containsKey("isPost")))
        {
            openScreenFromPendingIntent(getIntent());
            getIntent().removeExtra("FROM_NOTIFICATION");
            getIntent().removeExtra("isPost");
        }
    }
       
        Log.d("EngageBaseActivity","onStart() : END");
}

    private void dismissPhotoDialog() {
        // Safe to call when no dialog was created or it is already closed.
        if (photoDialog != null && photoDialog.isShowing())
            photoDialog.dismiss();
    }

    private void openCameraForPhoto() {
        // Needs mounted external storage; otherwise only a toast is shown.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // The file name is the constant "IMG_.jpg", so each capture overwrites the previous
            // one in the temp docs folder.
            capturedImageFile = new File(FileUtility.getTempDocsFolder(BaseActivity.baseIntsance.get()), "IMG_" + ".jpg");
            Intent cameraIntent = Utility.getImageCaptureIntent(BaseActivity.baseIntsance.get(), capturedImageFile);
            Utility.openIntentCamerainFrontMode(cameraIntent);
            isActivityPerformed = true;
            startActivityForResult(cameraIntent, 205);
        } else {

            Utility.showHeaderToast(BaseActivity.baseIntsance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);

        }
    }

    private void openGalleryForPhoto() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // Opens the in-app gallery for images with an empty preselection. The result comes
            // back as request 3 with an "updated_list" extra.
            Intent intent = new Intent(BaseActivity.baseIntsance.get(),CustomGalleryActivity.class);
            intent.putExtra("mediatType", "image");
            intent.putExtra("selected_list", new ArrayList<CustomGalleryItem>());
            intent.setAction("mangoapps.ACTION_PICK");
            isActivityPerformed = true;
            startActivityForResult(intent, 3);
        } else {

            Utility.showHeaderToast(BaseActivity.baseIntsance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);

        }
    }

    /**
     * These upload callbacks do nothing here; the profile upload outcome is handled only in
     * onUploadFileHandled.
     */
    @Override
    public void OnUploadCancel() {

    }

    @Override
    public void OnUploadFailure(String arg0) {
    }

    @Override
    public void OnUploadStarted(Object arg0, Object arg1) {

    }

    @Override
    public void OnUploadSuccess(Object arg0) {
    }

    @Override
    public MResponse cacheModified(MTransaction trans) {
        Log.d("EngageBaseActivity","cacheModified() :BEGIN ");
        HashMap<String,Object> httpResponse = trans.mResponse.response;
        MResponse res = super.cacheModified(trans);
        PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get()).getBoolean("last_logged_in", true);
        // A null or empty response skips all handling here and returns the superclass result
        // unchanged.
        if(httpResponse!=null && httpResponse.size()>0) {
            int requestType = trans.requestType;
            Log.d("EngageBaseActivity","cacheModified() :requestType " + requestType);
            // Request type 10 returns right after the superclass has handled it.
            if (requestType == 10) {
                return res;
            }
            if (!res.isError) {
                switch (requestType) {
                    case 538:
                        // isHandled keeps the note from being posted twice when another handler
                        // already used this response.
                        if(!res.isHandled) {
                            // The note is read from the "note" entry of the response's "data" map.
                            NoteModel noteModel = (NoteModel) ((HashMap) trans.mResponse.response.get("data")).get("note");
                            res.isHandled = true;
                            // Uses what 1, arg1 538 and status 3, which handleUI answers by
                            // opening the note editor.
                            Message msg = mHandler.obtainMessage(1, requestType, 3, noteModel);
                            mHandler.sendMessage(msg);
                        }
                        break;
                    case 318:
                        isOlderDirectMsgNotificationsRequested = false;
                        HashMap<String, Object> directMsgNotificationData = (HashMap<String,Object>)httpResponse.get("data");
                        if(directMsgNotificationData!=null){
                            ArrayList<EngageNotification> eengageNotification = (ArrayList<EngageNotification>)directMsgNotificationData.get("notifications");
                        }
                        break;
                    case 138:

                        isOlderNotificationsRequested = false;
                        HashMap<String, Object> notificationData = (HashMap<String,Object>)httpResponse.get("data");
                        if(notificationData!=null){
                            ArrayList<EngageNotification> eengageNotification = (ArrayList<EngageNotification>)notificationData.get("notifications");
                        }
                        break;
                    case 275:
                        isOlderChatNotificationsRequested = false;
                        break;
                }
            }
        }
        Log.d("EngageBaseActivity","cacheModified() :END ");
        return res;
    }

    /**
     * Both the camera and gallery results go through this intent, so a subclass can override it to
     * use a different crop screen.
     */
    protected Intent getCropImageIntent(){
        return new Intent(BaseActivity.baseIntsance.get(),ImageCropActivity.class);
    }

    @Override
    public void gotIM(EngageMMessage msg) {

        // Subtypes 5 and 12 go to the superclass. Every other subtype only refreshes the chat
        // badge and does not reach the superclass.
        switch (msg.subType) {
            case 5:
                super.gotIM(msg);
                break;
            case 12:
                super.gotIM(msg);
                break;
            default:
                updateChatNotifUI();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled here; the superclass is called at the end for every
        // result.
        switch (resultCode) {
            case RESULT_OK:

                switch (requestCode) {

                    case 205:
                        // Without a capture file the camera result is ignored.
                        if (capturedImageFile != null) {
                            try {
                                // A failure to delete the last captured image is logged and
                                // ignored, so cropping still goes ahead.
                                FileUtility.deleteLastCapturedImage(BaseActivity.baseIntsance.get());
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            imagePath = capturedImageFile.getPath();
                            // The name is the text after the last slash, and the size is the file
                            // length in bytes as text. For example, ".../IMG_.jpg" gives the name
                            // "IMG_.jpg".
                            imageName = imagePath
                                    .substring(imagePath.lastIndexOf("/") + 1);
                            imageSize = "" + capturedImageFile.length();
                            if (imagePath == null) {
                                Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                                break;
                            }
                        } else {
                            break;
                        }
                        Intent cropIntent1 = getCropImageIntent();
                        cropIntent1.putExtra("imagePath",imagePath);
                        // Request code 9 brings the cropped image back to the case below.
                        cropIntent1.putExtra("reqCode", 9);
                        startActivityForResult(cropIntent1, 9);
                        isActivityPerformed = true;
                        break;
                    case 3:

                        if (data != null && data.getSerializableExtra("updated_list")!=null) {

                            ArrayList<CustomGalleryItem> list = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");

                            // Only the last item's values are kept. With an empty list the three
                            // fields keep their earlier values.
                            for (CustomGalleryItem item : list) {
                                imagePath = item.sdcardPath;
                                imageSize = item.fileSize;
                                imageName = item.fileName;
                            }

                            if (imagePath == null) {
                                Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                                break;
                            }

                        }
                        else{
                            Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                            break;

                        }
                        Intent cropIntent2 = getCropImageIntent();
                        cropIntent2.putExtra("imagePath",imagePath);
                        cropIntent2.putExtra("reqCode", 9);
                        startActivityForResult(cropIntent2, 9);
                        isActivityPerformed = true;
                        break;
                    case 9:

                        if(data != null) {
                            // The crop screen reports the final path, size and name. Without data
                            // the earlier imagePath is uploaded as it is.
                            imagePath = data.getStringExtra("imagePath");
                            imageSize = data.getStringExtra("imageSize");
                            imageName = data.getStringExtra("imageName");
                            if (imagePath == null) {
                                Utility.showHeaderToast(BaseActivity.baseIntsance.get(),getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                            } else {
                                // Handing the upload to handleUI by message runs the size check
                                // and queueing through the handler rather than inside this
                                // callback.
                                mHandler.sendMessage(mHandler.obtainMessage(2, -169, -169, imagePath));
                            }
                        }
                        else
                        {
                            if (imagePath != null) {
                                mHandler.sendMessage(mHandler.obtainMessage(2, -169, -169, imagePath));
                            }
                        }

                        // Toggles the menu drawer after a crop result whether or not an upload was
                        // posted.
                        if (mMenuDrawer != null)
                            mMenuDrawer.toggleMenu();


                        break;
                    default:

                        break;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.take_photo_layout) {
            // Each option row is tagged with its label's string resource id. A missing tag becomes
            // -1, which matches no option, so the dialog just closes.
            int tag = v.getTag() != null ? (Integer) v.getTag() : -1;
            dismissPhotoDialog();
            if (tag == R.string.take_photo_txt) {
                // Launch camera
                pendingCameraCapture = true;
                if (PermissionUtil.checkCameraPermission(BaseActivity.baseIntsance.get())) {
                    openCameraForPhoto();
                } else {
                    // Camera and storage share request code 12000; pendingCameraCapture, set just
                    // above, tells the result handler which one it was.
                    PermissionUtil.askCameraStatePermission(BaseActivity.baseIntsance.get(), 12000);
                }
            }
        } else if (id == R.id.choose_file_layout) {
            int tag = v.getTag() != null ? (Integer) v.getTag() : -1;
            dismissPhotoDialog();
            if (tag == R.string.choose_photo_txt) {
                pendingCameraCapture = false;
                // Gallery access needs storage permission instead of camera permission.
                if (PermissionUtil.checkStoragePermission(BaseActivity.baseIntsance.get())) {
                    openGalleryForPhoto();
                } else {
                    PermissionUtil.askStorageStatePermission(BaseActivity.baseIntsance.get(), 12000);
                }
            }

        } else if (id == R.id.option_cancel) {
            dismissPhotoDialog();
        } else if (id == R.id.whats_new_action) {
            openChatOrNotifications();
        } else if (id == R.id.accept_team_join) {
            // The row's tag holds the EngageNotification the team-join request belongs to.
            RequestUtility.acceptRejectTeamJoinRequest(BaseActivity.baseIntsance.get(), true, (EngageNotification) v.getTag());
        } else if (id == R.id.reject_team_join) {
            RequestUtility.acceptRejectTeamJoinRequest(BaseActivity.baseIntsance.get(), false, (EngageNotification) v.getTag());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int currentOrientation = getResources().getConfiguration().orientation;

        // Restore cached branding colors when opened from a notification
        if(getIntent()!=null){
            Bundle bundle = getIntent().getExtras();
                   // Sets RESULT_CANCELED at once, so the caller gets a cancel unless a later step
                   // sets another result.
                   if(bundle!=null && bundle.containsKey("fromCustomLanding")){
                       setResult(RESULT_CANCELED);
                       fromCustomLanding = bundle.getBoolean("fromCustomLanding");
                   }
                if(bundle!=null && bundle.containsKey("FROM_NOTIFICATION"))
                {
                    // Colours are restored only when the in-memory branding map is empty, so
                    // colours already loaded are not replaced.
                    if(getIntent().getExtras().containsKey("FROM_NOTIFICATION") && ConfigurationCache.brandingColorHashmap.isEmpty()) {
                        if (BaseActivity.baseIntsance.get() != null) {
                            ConfigurationPreferencesManager.getInstance(BaseActivity.baseIntsance.get()).restoreBrandingColors(true);
                        }
                    }
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

          // Code 2000 comes from the storage request in startAppUpgrade, and code 12000 from the
          // photo options in onClick.
          if(requestCode==2000)
          {
                  boolean grant = false;
                  boolean showRationale = false;
                  // The result reflects the last permission checked. One that needs a rationale
                  // makes it false. One that is permanently denied opens the settings dialog.
                  // Example: READ granted and WRITE granted gives true and the upgrade starts
                  // again.
                  for (String per : permissions) {
                      if (ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                          grant = false;
                          showRationale = true;
                      } else if (ContextCompat.checkSelfPermission(this, per) ==
                              PackageManager.PERMISSION_GRANTED) {
                          grant = true;
                      }else{

                          PermissionUtil.showPermissionDialogSetting(BaseActivity.baseIntsance.get(), per, true);
                          // A permanently denied permission stops the check
                          grant = false;
                          break;
                      }
                  }
                  if (grant) {
                      if (PermissionUtil.checkStoragePermission(BaseActivity.baseIntsance.get())) {
                          startAppUpgrade();
                      }
                  } else if (showRationale) {
                      finish();
                      isActivityPerformed = true;
                  }
          }else if (requestCode == 12000) {

                  boolean grant = false;
                  // Same check as above, but a refused photo permission only leaves the screen as
                  // it is.
                  for (String per : permissions) {
                      if (ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                          grant = false;
                      } else if (ContextCompat.checkSelfPermission(this, per) ==
                              PackageManager.PERMISSION_GRANTED) {
                          grant = true;
                      }else{
                          PermissionUtil.showPermissionDialogSetting(BaseActivity.baseIntsance.get(), per, true);
                          grant = false;
                          break;
                      }
                  }


                  if (grant) {

                      // The specific permission is checked again before the camera or gallery
                      // opens, because this result may cover a different permission.
                      if (pendingCameraCapture) {
                          if (PermissionUtil.checkCameraPermission(BaseActivity.baseIntsance.get())) {
                              openCameraForPhoto();
                          }
                      } else {
                          if (PermissionUtil.checkStoragePermission(BaseActivity.baseIntsance.get())) {
                              openGalleryForPhoto();
                          }
                      }


                  }
          }
     super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    @Override
    protected void onResume() {

        super.onResume();
        // Registers the current base instance for network change events on every resume.
        if (PushService.getPushService() != null && BaseActivity.baseIntsance != null) {

            PushService.getPushService().registerNetworkChangeNotifier(BaseActivity.baseIntsance.get());
        }
    }
    @Override
    public void onServiceStartCompleted() {

        Log.d("EngageBaseActivity","onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        if(getIntent().getExtras() != null){

            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());

            boolean min = preferences.getBoolean("isMinimized", false);
            Log.d("EngageBaseActivity", "onServiceStartCompleted() : min ---------------------------- " + min);
            Log.d("EngageBaseActivity", "onServiceStartCompleted() : Cache.dataAvailable ---------------------------- " + Cache.isDataAvailable());

            if(min){
                if(!Cache.isDataAvailable()){
                    Log.d("EngageBaseActivity", "onServiceStartCompleted() : deviceReboot ---------------------------- " + preferences.getBoolean("deviceReboot", false));
                    if (PushService.getPushService() != null) {
                        PushService.getPushService().stopPushListener();
                    }

                    if(preferences.getBoolean("last_logged_in", true)){
                        showLoginScreen(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                    }else{
                        login();
                    }
                }
            }
            else{
                if(!Cache.isDataAvailable()){
                    Log.d("EngageBaseActivity", "onServiceStartCompleted() : deviceReboot ---------------------------- " + preferences.getBoolean("deviceReboot", false));
                    if (PushService.getPushService() != null) {
                        PushService.getPushService().stopPushListener();
                    }

                    if(preferences.getBoolean("last_logged_in", true)){
                        showLoginScreen(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                    }else {
                        login();
                    }

                }

            }
        }
        Log.d("EngageBaseActivity","onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStop() {

        super.onStop();
        // When "isMinimized" is set, the push service's background job is started as the screen
        // stops.
        if((PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get())).getBoolean("isMinimized", false)) {
            if (PushService.getPushService() != null) {
                PushService.getPushService().startBackgroundJob();
            }
        }
    }

    @Override
    public void onUploadFileHandled(Object arg0, Object arg1) {

        // The progress dialog and the menu's loading flag are cleared first, so the loading state
        // ends whatever the outcome.
        if(progressDialog_new!=null)
            progressDialog_new.cancel();

        if(slideMenuAdapter!=null)
            slideMenuAdapter.profilePhotoLoading = false;

        try {
            String className = (String) arg1;
            if (className == null) {
                return;
            }
            if (!className.equalsIgnoreCase("hashtable")) {
                return;
            } else {
                Hashtable<String, String> result = (Hashtable<String, String>) arg0;
                if (result == null) {
                    Message msg = mHandler.obtainMessage(
                            2,
                            -183,
                            -183,
                            getString(R.string.img_upload_failed));
                    mHandler.sendMessage(msg);
                    return;
                }

                String jsonResponse = result.get("extra_info");

                if (jsonResponse == null || jsonResponse.trim().length() <= 0) {
                    Message msg = mHandler.obtainMessage(
                            2,
                            -183,
                            -183,
                            getString(R.string.img_upload_failed));
                    mHandler.sendMessage(msg);
                    return;
                } else {
                    String imgUrl;
                    JSONObject json_data  = new JSONObject(jsonResponse);
                    // The JSON key is the text of a string resource. A missing key throws
                    // JSONException, which the catch below turns into the failure message.
                    if (json_data.getString(getString(R.string.profile_image_url)) != null && !json_data.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                        new BitmapDrawable(getResources(), Utility.getDrawableFromPath(imagePath));
                        imgUrl = json_data.getString(getString(R.string.profile_image_url));
                        if(Engage.myUser!=null) {
                            // The stored user image becomes the HD form of the returned URL, and
                            // the default-photo flag is cleared.
                            Engage.myUser.imageUrl = Utility.convertToHDImage(imgUrl);
                            Engage.myUser.hasDefaultPhoto = false;
                        }
                        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
                        SharedPreferences.Editor edt = prefs.edit();
                        edt.putString("my_profile_url", imgUrl);
                        edt.commit();
                        this.notifyMenuAdapter();
                        // Updating the user's image URL throughout the feed cache runs on a
                        // background-priority thread, off the thread running this callback.
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                if (Engage.myUser != null)
                                    FeedsCache.getInstance().updateFeedImageUrl(Engage.myUser);
                            }
                        };

                        t.start();

                        Message msg = mHandler.obtainMessage(-1, 1, 1,
                                getString(R.string.conv_img_upload_success));
                        mHandler.sendMessage(msg);
                        // Only paths containing the temp folder path are deleted after a
                        // successful upload.
                        if(imagePath.contains(getString(R.string.sdcard_temp_folder_path)))
                            FileUtility.deleteFile(BaseActivity.baseIntsance.get(),imagePath);
                        return;
                    } else {
                        String errMsg = getString(R.string.img_upload_failed);
                        // The server's "errorMsg" is used when present; otherwise the generic
                        // upload-failed text stays.
                        try {
                            if (json_data.getString("errorMsg") != null)
                                errMsg = json_data.getString("errorMsg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Message msg = mHandler.obtainMessage(
                                2,
                                -183,
                                -183,
                                errMsg);
                        mHandler.sendMessage(msg);

                    }
                }
            }
        } catch (JSONException ex) {
            Log.d("JSONERROR", ex.getMessage());
            Message msg = mHandler.obtainMessage(
                    2,
                    -183,
                    -183,
                    getString(R.string.img_upload_failed));
            mHandler.sendMessage(msg);
        }
        finally {
            this.notifyMenuAdapter();
        }
    }

    public boolean openDNDPolicy() {
        // Returns true only when the dialog is shown now. Once "isDNDDialogShown" is saved the
        // method always returns false, so the prompt appears at most once per install of these
        // settings.
        if (SettingPreferencesUtility.INSTANCE.get((Context) BaseActivity.getBaseInstance().get()).getBoolean("isDNDDialogShown", false)){
            return false;
        }
        else {
            // Shown only while the activity is alive, when the AppManager flag checked here is
            // set, and on a screen that is not excluded.
            if (UiUtility.isActivityAlive(this) && AppManager.isMangoChat  && !SettingPreferencesUtility.INSTANCE.get((Context) BaseActivity.getBaseInstance().get()).getBoolean("isDNDDialogShown", false) && isNotExcludedScreen()) {
                // Notification policy access exists from API 23 on. On older devices, or when
                // access is already granted, nothing is shown and the flag is not saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!KUtility.INSTANCE.isNotificationPolicyAccessGranted((Context) BaseActivity.getBaseInstance().get())) {
                        final AlertDialog dndDialog = new MaterialAlertDialogBuilder((Context) BaseActivity.getBaseInstance().get(), R.style.MAMaterialAlertDialogTheme)
                                .setTitle(KUtility.INSTANCE.getAppName((Context) BaseActivity.getBaseInstance().get()))
                                .setMessage(R.string.allow_dnd_msg)
                                .setPositiveButton(R.string.ok, DialogActionListener.DND_LISTENER)
                                .setNegativeButton(R.string.str_not_now, SingletonDismissClickListener.INSTANCE)
                                .create();
                        dndDialog.setCanceledOnTouchOutside(false);
                        UiUtility.showThemeAlertDialog(dndDialog,(Context) BaseActivity.getBaseInstance().get(),KUtility.INSTANCE.getAppName((Context) BaseActivity.getBaseInstance().get()));
                        SettingPreferencesUtility.INSTANCE.get((Context) BaseActivity.getBaseInstance().get()).edit().putBoolean("isDNDDialogShown", true).apply();
                        return true;
                    }
                }

            }
            return false;
        }
    }

    public void openScreenFromPendingIntent(Intent intent) {
        // "isPost" is checked before "FROM_NOTIFICATION", so a post intent never reaches the
        // notification routes. Both routes clear the stored passcode-shown flag when the passcode
        // screen has been shown.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Intent selectedPostIntent;
                if (bundle.containsKey("isPost")) {

                    if(Cache.isPasscodeScreenShown) {
                        PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get()).edit().putBoolean("isPasscodeScreenShown",false).apply();
                    }
                    String postId = bundle.getString("objectId");
                    selectedPostIntent =new Intent(this, NewReaderPostDetailActivity.class);
                    selectedPostIntent.putExtra("id", postId);
                    selectedPostIntent.putExtra("post_type", "P");
                    selectedPostIntent.putExtra("showHeaderBar", true);
                    selectedPostIntent.putExtra("FROM_NOTIFICATION", true);
                    selectedPostIntent.putExtra("isFromLink",true);
                    isActivityPerformed=true;
                    startActivity(selectedPostIntent);
                }  else if (bundle.containsKey("FROM_NOTIFICATION")) {
                    if(Cache.isPasscodeScreenShown) {
                        PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get()).edit().putBoolean("isPasscodeScreenShown",false).apply();
                    }
                    fromNotification = intent.getExtras().getBoolean("FROM_NOTIFICATION");
                    String notificationType = intent.getExtras().getString("NOTIFICATION_TYPE");

                    // Join request and moderation notifications open the feed list with the
                    // notification type, unless this screen already is a BaseFeedListActivity or
                    // the inbox flag in AppManager is off.
                    if (notificationType != null && !(this instanceof BaseFeedListActivity) && AppManager.isMangoInbox && (notificationType.equals(Constants.NOTIFY_JOIN_REQUEST) || notificationType.equals(Constants.NOTIFY_MODERATION_CONTENT))) {
                        Log.d("EngageBaseActivity", "openScreenFromPendingIntent: " + notificationType);
                        selectedPostIntent = new Intent(BaseActivity.baseIntsance.get(), BaseFeedListActivity.class);
                        selectedPostIntent.putExtra("NOTIFICATION_TYPE", notificationType);
                        isActivityPerformed = true;
                        startActivity(selectedPostIntent);

                    } else if (fromNotification) {
                        // The feed, event and note routes are all tried only when a "feed_Id" key
                        // exists. The first non-null id wins. Example: feed_Id mapped to null with
                        // noteIDFromNotification "n1" opens the note screen.
                        if (intent.getExtras().containsKey("feed_Id")) {
                        String fromNumber = intent.getExtras().getString("from");
                        String feedId;

                        selectedPostIntent = null;
                        if (intent.getExtras().getString("feed_Id") != null) {
                            selectedPostIntent = new Intent(this, FeedDetailsView.class);
                            feedId = intent.getExtras().getString("feed_Id");
                            selectedPostIntent.putExtra("feedId", feedId);
                        } else if (intent.getExtras().getString("eventIDFromNotification") != null) {
                            selectedPostIntent= new Intent(this, RoosterReactActivity.class);
                            feedId = intent.getExtras().getString("eventIDFromNotification");
                            selectedPostIntent.putExtra("eventID", feedId);
                            selectedPostIntent.putExtra("screenType", "showeventdetails");
                            // The event screen is started as a new task.
                            selectedPostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else if (intent.getExtras().getString("noteIDFromNotification") != null) {
                            selectedPostIntent = new Intent(this, NotesDetailsViewKt.class);
                            feedId = intent.getExtras().getString("noteIDFromNotification");
                            selectedPostIntent.putExtra("noteId", feedId);
                        }

                        // No intent is started when none of the three ids has a value.
                        if (selectedPostIntent != null) {
                            selectedPostIntent.putExtra("FROM_NOTIFICATION", true);
                            selectedPostIntent.putExtra("from", fromNumber);
                            isActivityPerformed = true;
                            startActivity(selectedPostIntent);
                        }
                    } else if (intent.getExtras().containsKey("unread_count")) {
                        // "isRedirect" defaults to false when absent; a redirect also needs
                        // "conv_id" to open the compose screen.
                        boolean isRedirectToConversation = intent.getExtras().containsKey("isRedirect") ? intent.getExtras().getBoolean("isRedirect") : false;
                        if (isRedirectToConversation && intent.getExtras().containsKey("conv_id")) {
                            String convID = intent.getExtras().getString("conv_id");
                            String convName = intent.getExtras().getString("conv_name");
                            try {

                                // A team details request saved under "conv_req" is sent now and
                                // the key is cleared, so it goes out only once. Errors here are
                                // swallowed and do not stop the chat from opening.
                                String projectId = SettingPreferencesUtility.INSTANCE.get(this).getString("conv_req", "");
                                if (projectId != null && !projectId.isEmpty()) {
                                    Project project = new Project(projectId, "New_Conversation");
                                    Utility.sendTeamDetailsRequest(project, this);
                                    SharedPreferences.Editor edt = SettingPreferencesUtility.INSTANCE.get(this).edit();
                                    edt.putString("conv_req", "").apply();
                                }
                            }catch(Exception e){

                            }
                            String colleagueID = intent.getExtras().getString("colleague_felix_id");
                            Intent convScreenIntent = new Intent(this, MAComposeScreen.class);
                            convScreenIntent.putExtra("FROM_NOTIFICATION", true);
                            convScreenIntent.putExtra("SCROLL_TO_END", true);
                            convScreenIntent.putExtra("conv_id",convID);
                            convScreenIntent.putExtra("conv_name",convName);
                            convScreenIntent.putExtra("colleague_felix_id",colleagueID);
                            // "isUserExistInDB" is passed on only when the notification carried
                            // it.
                            if(intent.getExtras().containsKey("isUserExistInDB")){
                                convScreenIntent.putExtra("isUserExistInDB",intent.getExtras().getBoolean("isUserExistInDB"));
                            }
                            isActivityPerformed = true;
                            startActivity(convScreenIntent);
                        }
                        else {
                            // Without a redirect, the Chat entry is selected in the drawer and
                            // saved as the active screen, the messenger filter is reset to "All",
                            // and the chat list opens.
                            int chatIndex = Utility.getAppIndexByAppName("Chat");

                            MenuDrawer.setSelectedIndex(chatIndex);
                            Utility.setActiveScreenPosition(BaseActivity.baseIntsance.get(), chatIndex);
                            isActivityPerformed = true;
                            selectedPostIntent = new Intent(BaseActivity.baseIntsance.get(), MAChatListView.class);
                            SharedPreferences.Editor edt = (PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get())).edit();
                            edt.putString("messenger_filter", getResources().getString(R.string.all));
                            edt.commit();

                            startActivity(selectedPostIntent);
                        }
                    }
                }
            }
        }
    }
    }

/**
 * The given flags replace any flags on the intent. Callers in this class finish the current
 * activity after calling it.
 */
protected void showLoginScreen(int flag){
   Intent intent = new Intent(BaseActivity.baseIntsance.get(), LoginView.class);
   intent.setFlags(flag);
   startActivity(intent);
}
    public void showProfileMenu() {

        ArrayList<Integer> options = new ArrayList<>();
        if (Engage.customStatusModel == null) {
            options.add(R.string.str_status_txt);
        } else {
            options.add(R.string.str_edit_status_txt);
            options.add(R.string.clear_status);
        }
        options.add(R.string.str_show_profile);
        SharedPreferences preferences = (PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get()));

        if(preferences.getBoolean("can_upload_photo", true))
            options.add(R.string.str_change_profile_photo);

        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(ArrayUtils.toPrimitiveArray(options), BaseActivity.baseIntsance.get(), new MoreOptionsItemClickListener(), getString(R.string.str_mark_everything_as_read) + getString(R.string.str_show_all));
            // Anchored to the top right of the window. The y offset is the header height in
            // pixels, cast to int and multiplied by 1.5; for example, 112 gives 168.
            moreOptionsPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(R.dimen.arrow_padding), (int) ((int) getResources().getDimension(R.dimen.headerbar_height) * 1.5));

        }

    public void updateChatNotifUI() {

        // Runs only on servers at 13.2 or later; the badge work is posted to the handler and also
        // refreshes the bottom menu.
        if (Utility.isServerVersion13_2(BaseActivity.baseIntsance.get())) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (getSupportActionBar()!=null) {

                        TextView updateChatCount = findViewById(R.id.updateChatCountIcon);
                        if(updateChatCount!=null){
                            // A positive unread count is shown as a number. A zero count shows
                            // "New" only when the new-chat flag is set and the server is below
                            // 16.0. Otherwise the badge is hidden.
                            if (MAConversationCache.convUnreadCount > 0) {
                                updateChatCount.setVisibility(View.VISIBLE);
                                updateChatCount.setText("" + MAConversationCache.convUnreadCount);
                            } else {
                                if(!Utility.isServerVersion16_0(BaseActivity.baseIntsance.get()) && MAConversationCache.convUnreadCount == 0 && ConfigurationCache.isNewChatNotification) {
                                    updateChatCount.setText(getString(R.string.str_new));
                                    updateChatCount.setVisibility(View.VISIBLE);
                                }else
                                    updateChatCount.setVisibility(View.GONE);
                            }
                        }
                        TextView newNotificationIcon = findViewById(R.id.newNotificationIcon);
                        // The notification icon is changed only when it carries a tag; it follows
                        // Cache.hasNewNotification.
                        if(newNotificationIcon!=null && newNotificationIcon.getTag()!=null){
                           if(Cache.hasNewNotification) {
                               newNotificationIcon.setVisibility(View.VISIBLE);
                           }else{
                               newNotificationIcon.setVisibility(View.GONE);

                           }

                        }

                    }
                    notifyBottomMenuAdapter();

                }
            });
        }
    }

    public void updateNotificationList(int requestType) {

        // Posts what 2 with arg1 -202, which handleUI answers by refreshing the bottom menu and
        // saving the unread conversation count.
        Message msg = mHandler.obtainMessage(2, -202,
                -202);
        mHandler.sendMessage(msg);
    }

    void startAppUpgrade() {

        if (!ConfigurationCache.download_url.startsWith("https") && !ConfigurationCache.download_url.startsWith("https://") || !ConfigurationCache.download_url.startsWith("https://play.google.com")) {

            // Without storage permission a request is made with code 2000.
            // onRequestPermissionsResult calls this method again once both permissions are
            // granted.
            if(!PermissionUtil.checkStoragePermission(this)){

                ActivityCompat.requestPermissions(BaseActivity.baseIntsance.get(), new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"},2000);
                BaseActivity.baseIntsance.get().isActivityPerformed = true;

            }else {
                String extension = null;
                String type = null;
                // Only https URLs reach the download; any other URL does nothing at this point.
                if (ConfigurationCache.download_url.startsWith("https") || ConfigurationCache.download_url.startsWith("https://")) {
                    // The MIME type comes from the URL's extension. When no type is known, the URL
                    // is opened in a viewer instead of being downloaded.
                    extension = MimeTypeMap.getFileExtensionFromUrl(ConfigurationCache.download_url);
                    if (extension != null)
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    if (type != null) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ConfigurationCache.download_url));
                        CookieManager cookieManager = CookieManager.getInstance();
                        // Passes along the cookies WebView holds for this URL, so the download
                        // request carries the same session.
                        request.addRequestHeader("Cookie", cookieManager.getCookie(ConfigurationCache.download_url));
                        request.allowScanningByMediaScanner();
                        request.setMimeType(type);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        try {
                            String filenameWithoutExtension;
                            // Saves into public Downloads under a name guessed from the last path
                            // segment. If setting the destination throws, the error is ignored and
                            // the request goes ahead.
                            filenameWithoutExtension = ConfigurationCache.download_url.substring(ConfigurationCache.download_url.lastIndexOf("/") + 1);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(ConfigurationCache.download_url, "attachment; filename=\"" + filenameWithoutExtension, type));
                        } catch (Exception e) {
                        }

                        request.setDescription(getString(R.string.str_download_via) + " " + Utility.getApplicationName(this) + "...");

                        MAToast.makeText(this, R.string.str_download_started, Toast.LENGTH_LONG);

                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        if (dm != null) {
                            // The download id is kept in AppUpgradeDownloadReceiver and in
                            // preferences under "download_url" for matching the finished download.
                            // finishAffinity then closes every activity in the task.
                            AppUpgradeDownloadReceiver.downloadID = dm.enqueue(request);

                            SharedPreferences.Editor edt = (PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get())).edit();
                            edt.putLong("download_url", AppUpgradeDownloadReceiver.downloadID);
                            edt.commit();
                        }
                        finishAffinity();

                    } else {
                        Uri uri = Uri.parse(ConfigurationCache.download_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }
        }else {

            isActivityPerformed=true;
            Uri uri = Uri.parse(getString(R.string.get_suite_uri) + getPackageName());

            Intent marketintent = new Intent(Intent.ACTION_VIEW,uri);

            startActivity(marketintent);

        }
    }
void openChatOrNotifications() {
    isActivityPerformed = true;
    isOverridePendingTransition = true;
    // On servers at 15.5 or later the chat list opens. Otherwise the combined notification screen
    // slides up.
    if (Utility.isServerVersion15_5(this)) {
        int count = slideMenuAdapter.items.size();
        // Set to -1 first, so no drawer entry stays selected when none opens MAChatListView;
        // slideMenuAdapter must be non-null here.
        MenuDrawer.setSelectedIndex(-1);


        for (int i = 0; i < count; i++) {

            if (slideMenuAdapter.items
                    .get(i).actionClass == MAChatListView.class) {
                MenuDrawer.setSelectedIndex(i);
                break;
            }
        }


        Intent intent = new Intent((Context) BaseActivity.getBaseInstance().get(), MAChatListView.class);
        // Opens tab 0 when there are unread conversations, tab 1 when only the new-chat flag is
        // set, and otherwise gives no landing tab.
        if (MAConversationCache.convUnreadCount != 0) {
            intent.putExtra("landing_tab_pos", 0);
        }
        else if(ConfigurationCache.isNewChatNotification){
            intent.putExtra("landing_tab_pos", 1);
        }
        startActivity(intent);
    } else {
        startActivity(new Intent((Context) BaseActivity.getBaseInstance().get(),
                NotificationCombinationScreen.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }
}
    /**
     * Handles rows from showProfileMenu, whose tags are the string resource ids of the options.
     * Status screens slide up. The profile screen opens with no animation override. The popup is
     * dismissed after any row in the list.
     */
    private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener {

        MoreOptionsItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (adapterView.getId() == R.id.more_option_list) {
                int tagId = (Integer) view.getTag();
                Intent intent = null;
                if (tagId == R.string.str_status_txt) {

                    intent = new Intent(BaseActivity.baseIntsance.get(), CustomStatusScreen.class);
                } else if (tagId == R.string.str_edit_status_txt) {
                    intent = new Intent(BaseActivity.baseIntsance.get(), CustomStatusScreen.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("status", Engage.myCustomStatus);

                } else if (tagId == R.string.clear_status) {
                    // Clearing sends the request, empties the stored status and refreshes the menu
                    // without opening a screen.
                    RequestUtility.clearCustomStatus(BaseActivity.baseIntsance.get());
                    SharedPreferences.Editor prefs = (PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get())).edit();
                    prefs.putString("my_custom_status", "").commit();
                    notifyMenuAdapter();
                } else if (tagId == R.string.str_show_profile) {
                    Intent profileIntent = new Intent(BaseActivity.baseIntsance.get(), SelfProfileView.class);
                    profileIntent.putExtra("felixId",Engage.felixId);
                    profileIntent.putExtra("currentTabNumber", 1);
                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                    startActivity(profileIntent);
                } else if (tagId == R.string.str_change_profile_photo) {
                    showChangePhotoDialog(EngageBaseActivity.this);
                }
                if (intent != null) {
                    isActivityPerformed = true;
                    startActivity(intent);
                    isOverridePendingTransition = true;
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
                moreOptionsPopup.dismiss();
            }
        }
    }
    /**
     * Static, taking the activity explicitly so the popup listener can call it. When images cannot
     * be shown, an alert appears instead. Otherwise the dialog is stored on the activity for
     * dismissPhotoDialog.
     */
    static void showChangePhotoDialog(EngageBaseActivity activity) {
        if (!Utility.canShowImage(BaseActivity.baseIntsance.get())) {
            UiUtility.showAlertDialog(BaseActivity.baseIntsance.get(), activity.getString(R.string.str_not_logged_into_box), activity.getString(R.string.str_not_configured));
            return;
        }

        activity.photoDialog = UiUtility.showTakePhotoLibraryDialog(BaseActivity.baseIntsance.get());
        activity.photoDialog.setTitle(R.string.str_change_profile_photo);
    }
    /**
     * False on the set-password, change-password and intro screens. onStart uses it to keep the
     * terms, alert post and upgrade dialogs off those screens, and openDNDPolicy uses it for the
     * DND prompt.
     */
    private boolean isNotExcludedScreen() {
        return !(BaseActivity.baseIntsance.get() instanceof SetPasswordScreen) && !(BaseActivity.baseIntsance.get() instanceof ChangePasswordScreen) && !(BaseActivity.baseIntsance.get() instanceof AppIntro);
    }
}
