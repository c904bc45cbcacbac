/*
 * Runs a full-screen camera screen that takes photos or records video and hands the results to an
 * attachment preview screen. A tap on the capture button either autofocuses and saves the JPEG
 * bytes to a file through the picture callback, or, in video mode, starts a MediaRecorder on the
 * unlocked camera; a second tap finishes the clip. Each saved capture becomes a CustomGalleryItem
 * in capturedItems, which is then sent to the preview activity through startActivityForResult. The
 * result code decides the next step: the screen either closes or stays open with the returned
 * list. Camera setup lives in callOnStart, which needs the views built by callOnCreate and runs
 * only once PushService is running or its start completes. The capture mode and the selected
 * camera id are static, so they carry over to later instances of the screen.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.OnSwipeTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the MediaRecorder info and error listener: limit codes 800 and 801 keep the clip
 * through finishRecording, and any other error code discards it through stopRecording.
 */
public class CameraActivity extends EngageBaseActivity implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    public static final int VIDEO_MODE = 2;
    private static final int PHOTO_MODE = 1;
    /**
     * Shared by all instances and -1 until a camera is found. The find*CameraId methods return it
     * unchanged when no camera with the wanted facing exists.
     */
    private static int selectedCameraId = -1;
    /**
     * Static, so it outlives the activity; onCreate sets it again from the "mode" extra or from
     * saved state whenever extras are present.
     */
    private static int captureMode = PHOTO_MODE;
    ImageView captureButton;
    private RelativeLayout captureLayout;
    ImageView switchCameraButton;
    ImageView flashButton;
    LinearLayout recordingLayout;
    ImageView recordingImage;
    Chronometer recordingChronometer;
    TextView cancelButton;
    private CameraPreview mPreview;
    private boolean useFrontCamera = false;
    Camera camera;
    MediaRecorder mediaRecorder;
    long recordStartTime;
    /**
     * Used as the Context and as the click, touch and recorder listener throughout. It is set in
     * onCreate, and onServiceStartCompleted creates it again if it has been cleared.
     */
    protected WeakReference<CameraActivity> _instance;
    /**
     * Configuration orientation read in callOnCreate. onSaveInstanceState compares it with the
     * current value to detect a rotation, and selectPhotoMode uses it rather than the live
     * configuration.
     */
    private int orientation;
    /**
     * When true, new captures go to the front of capturedItems, the camera is released in onStop
     * instead of onPause, and the ten-attachment limit is checked before recording.
     */
    private boolean fromCompose;
    private HorizontalScrollView attachmentScroll;

    private TextView captureModeLabel, photoModeLabel, videoModeLabel;
    OnSwipeTouchListener swipeListener;
    private boolean tooltipVisible;
    /**
     * Set when a recording tap is blocked by a missing audio permission.
     * onRequestPermissionsResult then switches to video mode and replays the capture tap instead
     * of rebuilding the screen.
     */
    private boolean pendingAudioRequest;
    /**
     * Together with fromCamera, this makes onResume tap the video label automatically when the
     * screen was opened for a media upload but not as a plain camera.
     */
    private boolean fromMediaUpload;
    private boolean fromCamera;

    /**
     * Shows the chronometer and gives CameraRecordTickListener the elapsed-realtime start, so
     * ticks can be measured from the moment recording began rather than from the chronometer's own
     * base.
     */
    static void startRecordingTimer(CameraActivity cameraActivity) {
        cameraActivity.recordingChronometer.setVisibility(View.VISIBLE);
        long start = SystemClock.elapsedRealtime();
        cameraActivity.recordingChronometer.setOnChronometerTickListener(new CameraRecordTickListener(cameraActivity, start));
        cameraActivity.recordingChronometer.start();
    }

    /**
     * True from the first video capture tap until finishRecording or stopRecording. While true,
     * camera switching is ignored, the back key shows the discard dialog and onPause throws the
     * clip away.
     */
    boolean isRecording = false;
    /**
     * Restored from saved state and then set again to the restored list size. stopRecording
     * compares it with 10 to lock the capture controls.
     */
    private int capturedCount = 0;
    /**
     * Path of the video file now being recorded. It is set just before prepare(), so
     * finishRecording and stopRecording know which file to keep or delete.
     */
    private String outputFilePath = "";
    private String mimeType = "";
    private String lastUri = "";
    /**
     * Null unless the launch intent carries "convId". It is forwarded to the preview, and a
     * non-null value sets the preview's "fromChat" flag.
     */
    private String conversationId = null;
    /**
     * The list sent to the preview activity as "captured_list". A result code of 2012 replaces it
     * with the list the preview returns.
     */
    private ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    /**
     * Copy of the list returned with result 2012. While fromAttachment is set, back and cancel
     * reopen the preview with this list instead of leaving the screen.
     */
    private ArrayList<CustomGalleryItem> tempItems = new ArrayList<>();
    /**
     * Rotation returned by Utility.setCameraDisplayOrientation for the open camera. It is also
     * given to the recorder as its orientation hint, so the saved clip matches the preview.
     */
    private int displayOrientation = 0;
    private boolean fromAttachment = false;
    private int previousCount = 0;
    /**
     * Sent only with the next preview launch: openAttachmentPreview forwards it and then sets it
     * to null.
     */
    private String defaultMessage = "";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A rotation since callOnCreate flips both preference flags to their opposite values; for
        // example, isMinimized false becomes true. commit() writes them at once, before the
        // activity is rebuilt.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (orientation != currentOrientation) {
            SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
            boolean isMinimized = prefs.getBoolean("isMinimized", false);
            boolean isPassCodeScreen = prefs.getBoolean("isPasscodeScreenShown", false);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isMinimized", !isMinimized);
            editor.putBoolean("isPasscodeScreenShown", !isPassCodeScreen);
            editor.commit();
        }
        // These keys must match the ones read back in onCreate. Note that the restore happens
        // there only when the launch intent has extras.
        outState.putInt("count", capturedCount);
        outState.putInt("preCount", previousCount);
        outState.putString("uri", lastUri);
        outState.putString("mimeType", mimeType);
        // Both lists are stored as Serializable, so CustomGalleryItem must stay serializable for
        // this to work.
        outState.putSerializable("captured_list", capturedItems);
        outState.putBoolean("fromAttachment", fromAttachment);
        outState.putSerializable("temp_list", tempItems);
        outState.putBoolean("cameraFront", useFrontCamera);
        outState.putInt("current_mode", captureMode);
        outState.putInt("flash_mode", flashMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Second step of a photo capture: the capture tap calls autoFocus, and this callback takes the
     * picture whether or not focusing succeeded. An exception is only printed, and no photo is
     * saved in that case.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                captureButton.setImageResource(R.drawable.capture_selected);
                Animation anim = AnimationUtils.loadAnimation(_instance.get(), R.anim.anim_scale);
                captureLayout.startAnimation(anim);
                captureButton.startAnimation(anim);
                camera.takePicture(shutterCallback, null, pictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };
    /**
     * Last step of a photo capture. It writes the JPEG bytes, records the file as an item and
     * opens the preview. When data is null, nothing runs, including the UI reset below.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (null != data) {
                // This local File shadows the outputFilePath field; the field, which holds the
                // video path, is left unchanged.
                File outputFilePath = FileUtility.getCameraDocsFolder(_instance.get(), 1);
                if (!outputFilePath.exists()) {
                    outputFilePath.mkdirs();
                }
                String imgName = FileUtility.getAttachmentFileName(1);
                String path = outputFilePath.getAbsolutePath() + "/" + imgName;
                // The size stored on the item is the byte count written, so it needs no second
                // read of the file.
                int imageLength = data.length;

                boolean written = false;
                // write the bytes in file
                {
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(path);
                        fos.write(data);
                        fos.flush();
                        fos.close();
                        written = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the stream again when the write threw before the close inside the
                        // try.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }

                // An item is only added when the whole array was written. id and updatedAt both
                // use the current time in milliseconds.
                if (written) {
                    CustomGalleryItem item = new CustomGalleryItem();
                    item.id = "" + System.currentTimeMillis();
                    item.sdcardPath = path;
                    item.mimeType = "image";
                    item.updatedAt = System.currentTimeMillis();
                    item.fileName = imgName;
                    item.type = FileUtility.getExtentionOfFile(imgName);
                    item.fileSize = "" + imageLength;

                    lastUri = item.sdcardPath;
                    mimeType = item.mimeType;
                    // From compose, the newest capture goes first; otherwise it is appended and
                    // the thumbnail strip is hidden.
                    if (fromCompose) {
                        capturedItems.add(0, item);
                    } else {
                        capturedItems.add(item);
                        attachmentScroll.setVisibility(View.GONE);
                    }
                }

                // Turns touch, click and swipe input back on so another capture can follow,
                // whether or not the file was written.
                captureLayout.setClickable(true);
                captureLayout.setOnTouchListener(_instance.get());
                captureButton.setImageResource(R.drawable.capture_selected);

                findViewById(R.id.touch_outside).setOnTouchListener(swipeListener);


                switchCameraButton.setClickable(true);

                recordingLayout.setVisibility(View.GONE);
                // hasFlash also needs an open camera and a preview that reports flash, so the
                // flash button can hide even on hardware that has a flash.
                if (hasFlash(_instance.get())) {
                    flashButton.setVisibility(View.VISIBLE);
                } else {
                    flashButton.setVisibility(View.GONE);
                }


                switchCameraButton.setClickable(true);

                flashButton.setClickable(true);

                findViewById(R.id.lyt_capture_outside).setVisibility(View.VISIBLE);
                // A successful write goes straight to the preview screen without restarting the
                // camera preview.
                if (written) {
                    openAttachmentPreview();
                } else {
                    // Taking the picture stopped the preview; it is started again so the user can
                    // retake the photo.
                    try {
                        camera.startPreview();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Flash state: 0 is auto, 1 is on, 2 is off. It matches the flash button's tag, is saved
     * across rebuilds and is applied again in callOnStart.
     */
    private int flashMode = 0;

    /**
     * Ends a recording and keeps the clip. The recorder is always released in the finally block;
     * the clip is added only if stop() returned normally. stop() throws when the recorder received
     * no data, and the partial file is then deleted. The controls are restored and the preview
     * opens in either case.
     */
    final void finishRecording() {
        boolean isSuccess = false;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                recordingChronometer.stop();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                isSuccess = true;
            } catch (Exception ignored) {

            } finally {
                resetRecorder();
            }
            if (isSuccess) {
                // An empty path means no output file was set up, so no item is made.
                if (outputFilePath != null && outputFilePath.length() > 0) {
                    CustomGalleryItem item = new CustomGalleryItem();
                    item.id = "" + System.currentTimeMillis();
                    item.sdcardPath = outputFilePath;
                    item.mimeType = "video";
                    item.updatedAt = System.currentTimeMillis();
                    // The file name is the text after the last slash; for example, "/x/y/clip.mp4"
                    // gives "clip.mp4".
                    item.fileName = outputFilePath.substring(outputFilePath.lastIndexOf('/') + 1);
                    item.type = FileUtility.getExtentionOfFile(item.fileName);
                    File file = new File(outputFilePath);
                    // The prefix is added only to the field. The item already holds the plain path
                    // in sdcardPath, and the File object was made before the change.
                    if (!outputFilePath.startsWith("file://")) {
                        outputFilePath = "file://" + outputFilePath;
                    }
                    // fileSize stays unset when the file is missing.
                    if (file.exists()) {
                        item.fileSize = "" + file.length();
                    }

                    lastUri = item.sdcardPath;
                    mimeType = item.mimeType;
                    // From compose, the clip goes first. Otherwise it is appended and a thumbnail
                    // is built in the background, keyed by the current size of
                    // Cache.attachmentDrawable.
                    if (fromCompose) {
                        capturedItems.add(0, item);
                    } else {
                        capturedItems.add(item);
                        String mPath = item.sdcardPath;
                        String mMimeType = item.mimeType;
                        if (!fromCompose) {
                            new ThumbnailTask().execute(Cache.attachmentDrawable.size(), mPath, mMimeType);
                        }
                    }

                }
            } else {
                File file = new File(outputFilePath);
                if (file.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
        }
        // This reset runs even when no recorder existed, so the screen always leaves the recording
        // state and opens the preview.
        isRecording = false;
        switchCameraButton.setVisibility(View.VISIBLE);
        switchCameraButton.setClickable(true);
        cancelButton.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        if (hasFlash(_instance.get())) {
            flashButton.setVisibility(View.VISIBLE);
        } else {
            flashButton.setVisibility(View.GONE);
        }
        resetCaptureIcon();
        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
        openAttachmentPreview();
    }

    /**
     * Inflates the layout, finds the views, and adds a new CameraPreview over the camera
     * SurfaceView. It does not open the camera; callOnStart does that and depends on the fields
     * set here. It runs again on each service start and on a permission grant, so the view tree is
     * rebuilt each time.
     */
    protected void callOnCreate() {
        // Stores the orientation at build time for onSaveInstanceState and selectPhotoMode.
        orientation = getResources().getConfiguration().orientation;
        setContentView(R.layout.activity_camera);
        captureButton = (ImageView) findViewById(R.id.capture_btn);
        resetCaptureIcon();

        captureLayout = (RelativeLayout) findViewById(R.id.capture_layout);
        captureLayout.setOnClickListener(_instance.get());

        switchCameraButton = (ImageView) findViewById(R.id.switch_camera);
        LinearLayout progresslayout = (LinearLayout) findViewById(R.id.progress_layout);

        flashButton = (ImageView) findViewById(R.id.flash_image);
        // The tag holds the flash mode as an int; the flash branch of onClick reads it to move to
        // the next mode.
        flashButton.setTag(flashMode);
        flashButton.setOnClickListener(_instance.get());

        recordingLayout = (LinearLayout) findViewById(R.id.recording_layout);
        recordingImage = (ImageView) findViewById(R.id.recording_img);
        recordingChronometer = (Chronometer) findViewById(R.id.recording_time);
        recordingLayout.setVisibility(View.GONE);

        attachmentScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);

        cancelButton = (TextView) findViewById(R.id.tv_cancel);

        cancelButton.setOnClickListener(_instance.get());
        cancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_with_arrow, 0, 0, 0);
        mPreview = new CameraPreview(_instance.get(), (SurfaceView) findViewById(R.id.camera_view));
        findViewById(R.id.camera_view).setVisibility(View.VISIBLE);
        findViewById(R.id.previewView).setVisibility(View.GONE);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_frame);
        // The preview is added to camera_frame, and callOnStart later removes it by this reference
        // before adding a new one.
        preview.addView(mPreview);
        mPreview.setKeepScreenOn(true);

        switchCameraButton.setOnClickListener(this);

        switchCameraButton.setClickable(true);

        flashButton.setClickable(true);

        findViewById(R.id.lyt_capture_outside).setVisibility(View.VISIBLE);

        // The labels are text_1, text_2 and text_3; onClick tells photo from video by the ids
        // text_2 and text_3.
        captureModeLabel = (TextView) findViewById(R.id.text_1);
        photoModeLabel = (TextView) findViewById(R.id.text_2);
        videoModeLabel = (TextView) findViewById(R.id.text_3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and before any content is set, or the window feature
        // request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears the shared thumbnail cache, so the positions given to ThumbnailTask start again
        // from 0 for this screen.
        Cache.attachmentDrawable.clear();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            conversationId = extras.getString("convId", null);
            defaultMessage = extras.getString("defaultMessage", "");
            fromCompose = extras.getBoolean("fromCompose", false);
            fromMediaUpload = extras.getBoolean("fromMediaUpload");
            fromCamera = extras.getBoolean("isCamera");
            useFrontCamera = extras.getBoolean("cameraFront", false);
            // Only a "mode" of VIDEO_MODE (2) starts in video; any other value, or no key at all,
            // starts in photo mode.
            if (extras.containsKey("mode")) {
                if (extras.getInt("mode") == VIDEO_MODE) {
                    captureMode = VIDEO_MODE;
                } else {
                    captureMode = PHOTO_MODE;
                }
            } else {
                captureMode = PHOTO_MODE;
            }
            // Saved state wins over the extras for camera facing, mode and flash, so a rebuilt
            // screen keeps the user's choices.
            if (savedInstanceState != null) {
                capturedCount = savedInstanceState.getInt("count");
                previousCount = savedInstanceState.getInt("preCount");
                lastUri = savedInstanceState.getString("uri");
                mimeType = savedInstanceState.getString("mimeType");
                fromAttachment = savedInstanceState.getBoolean("fromAttachment");
                useFrontCamera = savedInstanceState.getBoolean("cameraFront");
                captureMode = savedInstanceState.getInt("current_mode");
                flashMode = savedInstanceState.getInt("flash_mode");
                capturedItems.clear();
                capturedItems.addAll((ArrayList<CustomGalleryItem>) savedInstanceState.getSerializable("captured_list"));
                tempItems.clear();
                tempItems.addAll((ArrayList<CustomGalleryItem>) savedInstanceState.getSerializable("temp_list"));
                // The count always follows the restored list rather than the saved "count" value.
                capturedCount = capturedItems.size();
            }
            // The camera itself is opened later, in callOnStart from onStart or
            // onServiceStartCompleted.
            callOnCreate();
        } else {
            // With no extras the screen closes at once; isRecording is false here, so no dialog is
            // shown.
            handleBackKey();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In compose mode the camera is kept through onPause and released only here.
        if (fromCompose) {
            releaseCamera();
        }
    }

    /**
     * When idle, finishes with a slide-down transition and releases any open camera. While
     * recording, shows a discard dialog instead; its yes and no buttons come back through onClick
     * under the signout ids.
     */
    private void handleBackKey() {
        if (isRecording == false) {
            isActivityPerformed = true;

            finish();
            if (camera != null) {
                camera.release();
                camera = null;
                Log.d("Camera", "release");
            }
            UiUtility.endActivityTransitionToBottom(_instance.get());
            fromAttachment = false;
        } else {
            dialog = UiUtility.getDialogBox(_instance.get(), _instance.get(), getString(R.string.discard), getString(R.string.stop_recording));
            dialog.show();
        }
    }

    /**
     * Nothing is released when mPreview is null. Otherwise the preview's callback is removed
     * before the camera is stopped and released, and camera is set to null so callOnStart opens it
     * again.
     */
    private void releaseCamera() {
        if (mPreview != null) {
            mPreview.removeCallback();
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
                Log.d("Camera", "release");
            }
        }
    }

    /**
     * Switches the UI to photo mode. The tooltip and arrows follow the orientation stored in
     * callOnCreate; in portrait the mode strip slides back to translation 0. The photo label then
     * stops taking clicks and the video label starts, so only the other mode can be tapped.
     */
    final void selectPhotoMode() {
        resetCaptureIcon();
        captureMode = PHOTO_MODE;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (tooltipVisible) {
                findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_image)));
                findViewById(R.id.img_left).setVisibility(View.VISIBLE);
                findViewById(R.id.img_right).setVisibility(View.GONE);
            } else {
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.img_right).setVisibility(View.GONE);
                findViewById(R.id.img_left).setVisibility(View.GONE);
            }
            final View stateLayout = findViewById(R.id.camera_state_layout);
            stateLayout.animate().translationX(0).alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    stateLayout.setTranslationX(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } else {
            if (tooltipVisible) {
                findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_image)));
                findViewById(R.id.img_left).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.img_left).setVisibility(View.GONE);
            }
        }
        photoModeLabel.setTag(1);
        photoModeLabel.setOnClickListener(null);
        videoModeLabel.setOnClickListener(_instance.get());
        videoModeLabel.setTextColor(ContextCompat.getColor(_instance.get(), R.color.white));
        photoModeLabel.setTextColor(ContextCompat.getColor(_instance.get(), R.color.blue_capture));
    }

    /**
     * Video counterpart of selectPhotoMode. It reads the live orientation, and in portrait it
     * slides the mode strip 53dp (converted to pixels) to the left and shows the right arrow.
     * Click handling moves to the photo label.
     */
    final void selectVideoMode() {
        resetCaptureIcon();
        captureMode = VIDEO_MODE;

        final View stateLayout = findViewById(R.id.camera_state_layout);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (tooltipVisible) {
                findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_video)));
            } else {
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
            }
            findViewById(R.id.img_right).setVisibility(View.VISIBLE);
            findViewById(R.id.img_left).setVisibility(View.GONE);
            stateLayout.animate().translationX(-UiUtility.dpToPx(_instance.get(), 53.0f)).alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Sets the translation to its current value, so the strip stays where the
                    // animation left it.
                    stateLayout.setTranslationX(stateLayout.getTranslationX());
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } else {
            if (tooltipVisible) {
                findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_video)));
                findViewById(R.id.img_left).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.img_left).setVisibility(View.GONE);
            }
        }
        photoModeLabel.setTextColor(ContextCompat.getColor(_instance.get(), R.color.white));
        videoModeLabel.setTextColor(ContextCompat.getColor(_instance.get(), R.color.blue_capture));
        videoModeLabel.setTag(VIDEO_MODE);
        videoModeLabel.setOnClickListener(null);

        photoModeLabel.setOnClickListener(_instance.get());
    }

    /**
     * Handles every clickable view by id: camera switch, cancel, done, flash, thumbnails, mode
     * labels, capture button and the discard dialog buttons.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.switch_camera) {

            // Switching is ignored while recording, since the recorder holds the camera.
            if (!isRecording) {
                // The button is disabled during the switch and enabled again at the end, so taps
                // made during the switch are not handled.
                switchCameraButton.setClickable(false);
                if (Camera.getNumberOfCameras() > 1) {

                    // The current camera is released first because the next Camera.open fails
                    // while the device is still held.
                    if (camera != null) {
                        camera.release();
                        camera = null;
                        Log.d("Camera", "release");
                    }
                    // The find methods also set useFrontCamera. If no camera of the wanted facing
                    // exists, they return the previously selected id, and that camera is opened
                    // again.
                    if (useFrontCamera) {
                        selectedCameraId = findBackCameraId();
                        if (selectedCameraId >= 0) {
                            camera = Camera.open(selectedCameraId);
                            displayOrientation = Utility.setCameraDisplayOrientation(_instance.get(), selectedCameraId, camera);
                            mPreview.refreshCamera(camera, _instance.get(), displayOrientation);
                            if (!hasFlash(_instance.get())) {
                                flashButton.setVisibility(View.GONE);
                            } else {
                                flashButton.setVisibility(View.VISIBLE);
                            }
                            mPreview.setKeepScreenOn(true);
                        }
                    } else {
                        selectedCameraId = findFrontCameraId();
                        if (selectedCameraId >= 0) {
                            camera = Camera.open(selectedCameraId);
                            displayOrientation = Utility.setCameraDisplayOrientation(_instance.get(), selectedCameraId, camera);
                            mPreview.refreshCamera(camera, _instance.get(), displayOrientation);
                            if (!hasFlash(_instance.get())) {
                                flashButton.setVisibility(View.GONE);
                            } else {
                                flashButton.setVisibility(View.VISIBLE);
                            }
                            mPreview.setKeepScreenOn(true);
                        }
                    }
                } else {
                    MAToast.makeText(_instance.get(), R.string.str_one_camera_only, Toast.LENGTH_LONG);
                }
                switchCameraButton.setClickable(true);
            }
        } else if (view.getId() == R.id.tv_cancel) {
            // After a return from the preview with items, cancel reopens the preview with those
            // items instead of leaving the screen.
            if (fromAttachment && tempItems.size() > 0) {
                openCapturedPreview();
            } else {
                handleBackKey();
            }
        } else if (view.getId() == R.id.tv_done) {
            openAttachmentPreview();
        } else if (view.getId() == R.id.flash_image) {
            // The tag cycles 0 to 1 to 2 and back to 0, which maps to auto, then on, then off,
            // then auto. Each step updates the icon, flashMode and the camera parameters together.
            int value = (int) flashButton.getTag();
            switch (value) {
                case 0: {
                    flashButton.setTag(1);
                    flashMode = 1;
                    flashButton.setImageResource(R.drawable.flash_on);
                    mPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_ON);
                    break;
                }
                case 1: {
                    flashButton.setTag(2);
                    flashMode = 2;
                    flashButton.setImageResource(R.drawable.flash_off);
                    mPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                }
                case 2: {
                    flashButton.setTag(0);
                    flashMode = 0;
                    flashButton.setImageResource(R.drawable.flash_auto);
                    mPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_AUTO);
                    break;
                }
                default:
                    break;
            }
        } else if (view.getId() == R.id.imgDelete) {
            int index = (int) view.getTag();
            CustomGalleryItem item = capturedItems.get(index);
        } else if (view.getId() == R.id.preview_img) {
            // The tag is the item's index in capturedItems, and the file is opened only while
            // external storage is mounted.
            int indexOfImage = (Integer) view.getTag();
            CustomGalleryItem itemClicked = capturedItems.get(indexOfImage);
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                FileUtility.openAttachmentWithFileFormat(itemClicked.sdcardPath, FileUtility.getExtentionOfFile(itemClicked.sdcardPath), _instance.get(), 0, mHandler, null);
            } else {
                MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
            }
        } else if (view.getId() == R.id.text_2) {
            // A tap changes mode only when the label is visible.
            if (view.getVisibility() == View.VISIBLE) {
                selectPhotoMode();
            }
        } else if (view.getId() == R.id.text_3) {
            if (view.getVisibility() == View.VISIBLE) {
                selectVideoMode();
            }
        } else if (view.getId() == R.id.capture_layout) {
            Utility.updateToolTipVisibility(_instance.get());
            findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                findViewById(R.id.img_right).setVisibility(View.GONE);
            }
            findViewById(R.id.img_left).setVisibility(View.GONE);
            findViewById(R.id.touch_outside).setOnTouchListener(null);
            // In photo mode only autofocus is started here; the picture is taken in
            // autoFocusCallback.
            if (captureMode == PHOTO_MODE) {
                photoModeLabel.setTag(1);
                videoModeLabel.setTag(VIDEO_MODE);
                isRecording = false;
                if (camera != null) {
                    if (autoFocusCallback != null) {
                        camera.autoFocus(autoFocusCallback);
                    }
                }
            } else if (captureMode == VIDEO_MODE) {
                captureModeLabel.setTag(1);
                photoModeLabel.setTag(VIDEO_MODE);
                // The first tap starts recording and the next tap, with isRecording true, finishes
                // it.
                if (!isRecording) {
                    isRecording = true;
                    photoModeLabel.setOnClickListener(null);
                    captureModeLabel.setOnClickListener(null);
                    try {
                        // Flash "on" (tag 1) becomes torch mode, because FLASH_MODE_ON only fires
                        // for still pictures and video needs a steady light.
                        int flashTag = Integer.parseInt(flashButton.getTag().toString());
                        if (flashTag == 1) {
                            mPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_TORCH);
                        }
                    } catch (Exception ignored) {

                    }
                    // Without audio permission, the start is rolled back and the permission is
                    // requested. onRequestPermissionsResult replays this tap once the permission
                    // is granted.
                    if (PermissionUtil.checkAudioPermission(_instance.get())) {
                        pendingAudioRequest = false;
                    } else {
                        isRecording = false;
                        pendingAudioRequest = true;
                        PermissionUtil.askAudioPermission(_instance.get());
                        return;
                    }
                    // The limit is skipped when EngageApp.getAppType() returns 6.
                    if (EngageApp.getAppType() != 6) {
                        if (fromCompose) {
                            // Counts attachments already selected plus captures; for example, 7
                            // selected and 3 captured makes 10, which is at least 10, so the
                            // dialog shows and recording does not start.
                            if (Cache.SELECTED_ATTACHMENT_COUNT + (capturedItems != null ? capturedItems.size() : 0) >= 10) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
                                builder.setMessage(R.string.str_max_attachment_reached);
                                builder.setPositiveButton(getString(R.string.ok), new CameraDismissListener(this));
                                isRecording = true;
                                AlertDialog alertDialog = builder.create();
                                UiUtility.showThemeAlertDialog(alertDialog, _instance.get(), null);
                                return;
                            }
                        }
                    }
                    boolean isPrepareSuccess = false;
                    // The setup order follows MediaRecorder's state rules: unlock the camera, then
                    // set the camera, the sources, the output format, the encoders and sizes, the
                    // output file, and finally call prepare(). Moving the sources after the format
                    // makes the setters throw.
                    if (camera != null) {
                        mediaRecorder = new MediaRecorder();
                        camera.unlock();
                        mediaRecorder.setCamera(camera);
                        mediaRecorder.setOnInfoListener(_instance.get());
                        mediaRecorder.setOnErrorListener(_instance.get());
                        mediaRecorder.setAudioSource(5);// CAMCORDER - 5
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        mediaRecorder.setOrientationHint(displayOrientation);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        // Bit rate is 1,500,000 bits per second, and the video size is the one
                        // chosen in callOnStart.
                        mediaRecorder.setVideoEncodingBitRate(1500000);
                        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                        mediaRecorder.setVideoSize(previewWidth, previewHeight);
                        mediaRecorder.setVideoFrameRate(30);
                        // Reaching either limit reports code 800 (duration) or 801 (file size) to
                        // onInfo, which keeps the clip.
                        mediaRecorder.setMaxDuration(Constants.MAX_DURATION_RECORD * 3);
                        mediaRecorder.setMaxFileSize(Constants.MAX_FILE_SIZE_RECORD);
                        // Output file
                        File docsFolder = FileUtility.getCameraDocsFolder(_instance.get(), 2);
                        if (!docsFolder.exists()) {
                            docsFolder.mkdirs();
                        }
                        String vidName = FileUtility.getAttachmentFileName(2);
                        // The path is stored on the field so the finish and discard paths find the
                        // file.
                        this.outputFilePath = docsFolder.getAbsolutePath() + "/" + vidName;
                        mediaRecorder.setOutputFile(this.outputFilePath);
                        try {
                            mediaRecorder.prepare();
                            isPrepareSuccess = true;
                        } catch (IllegalStateException | IOException ignored) {
                            resetRecorder();
                        }
                    }
                    // When the recorder could not be prepared, the user sees a toast and the
                    // activity finishes.
                    if (!isPrepareSuccess) {
                        MAToast.makeText(_instance.get(), "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG);
                        finish();
                    }
                    runOnUiThread(new CameraStartRunnable(this, view));
                } else {
                    // Second tap: clicks on the capture button are detached while the clip is
                    // finalised, then the photo label and swipe input are turned back on.
                    view.setOnClickListener(null);
                    finishRecording();
                    videoModeLabel.setOnClickListener(null);
                    photoModeLabel.setOnClickListener(_instance.get());
                    findViewById(R.id.touch_outside).setOnTouchListener(swipeListener);
                    return;
                }
            }
        } else if (view.getId() == R.id.signout_yes_btn_id) {
            // Yes in the discard dialog drops the clip, deleting its file, and then leaves the
            // screen.
            if (dialog != null) {
                dialog.dismiss();
            }
            stopRecording();
            handleBackKey();
        } else if (view.getId() == R.id.signout_no_btn_id) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    AppCompatDialog dialog;

    /**
     * Clears the selection flags, stores the count, and starts the preview from
     * attachmentPreviewIntent with request code 1. It forwards the conversation, the origin flags
     * and the upload extras of the launch intent. onActivityResult handles what comes back.
     */
    private void openAttachmentPreview() {

        for (int i = 0; i < capturedItems.size(); i++) {
            CustomGalleryItem item = capturedItems.get(i);
            item.isSeleted = false;
        }

        previousCount = capturedItems.size();
        Intent intent = attachmentPreviewIntent();
        if (this.defaultMessage != null) {
            intent.putExtra("defaultMessage", this.defaultMessage);
        }
        captureLayout.setOnClickListener(_instance.get());
        intent.putExtra("convId", conversationId);
        intent.putExtra("fromCamera", true);
        intent.putExtra("fromCompose", fromCompose);
        intent.putExtra("fromMediaUpload", fromMediaUpload);
        // Upload extras are copied from the launch intent, with false or an empty string when a
        // key is missing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtra("fromUploadFile", bundle.getBoolean("fromUploadFile", false));
            intent.putExtra("folderId", bundle.getString("folderId", ""));
            intent.putExtra("currentSelDocID", bundle.getString("currentSelDocID", ""));
            intent.putExtra("fromUploadNewVersion", bundle.getBoolean("fromUploadNewVersion", false));
        }
        intent.putExtra("fromChat", conversationId != null);
        intent.putExtra("headerName", "");
        intent.putExtra("captured_list", capturedItems);
        // defaultMessage is cleared so it reaches only this first preview launch.
        defaultMessage = null;
        startActivityForResult(intent, 1);
        defaultMessage = null;
        isActivityPerformed = true;
        UiUtility.startActivityTransition(this);
    }

    /**
     * Reopens the preview with the list it returned last time and fewer extras. It clears
     * fromAttachment, so the next back or cancel leaves the screen instead of looping back here.
     */
    private void openCapturedPreview() {
        fromAttachment = false;
        for (int i = 0; i < tempItems.size(); i++) {
            CustomGalleryItem item = tempItems.get(i);
            item.isSeleted = false;
        }
        previousCount = tempItems.size();
        Intent intent = attachmentPreviewIntent();
        intent.putExtra("convId", conversationId);
        intent.putExtra("headerName", "");
        intent.putExtra("captured_list", tempItems);
        isActivityPerformed = true;
        startActivityForResult(intent, 1);
        defaultMessage = null;
        UiUtility.startActivityTransition(this);
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        // Codes 800 and 801 keep the clip through finishRecording; any other error discards it.
        if (what == 800 || what == 801) {
            MAToast.makeText(_instance.get(), getString(R.string.reached_file_size), Toast.LENGTH_LONG);
            finishRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Requires camera to still be open: lock() takes the camera back from the recorder after the
     * unlock done before recording. With no recorder, nothing happens.
     */
    private void resetRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // 801 shows the file-size message and 800 the time-limit message. Both keep the clip. Other
        // info codes are only informational and leave the recording running.
        if (what == 800 || what == 801) {
            if (what == 801) {
                MAToast.makeText(_instance.get(), getString(R.string.reached_file_size), Toast.LENGTH_LONG);
            } else {
                MAToast.makeText(_instance.get(), getString(R.string.reached_time_limit), Toast.LENGTH_LONG);
            }
            finishRecording();
        }
    }

    /**
     * Shows the idle capture icon; the picture callback shows the selected icon instead.
     */
    private void resetCaptureIcon() {
        captureButton.setImageResource(R.drawable.capture);
    }

    /**
     * Discards the current recording. Unlike finishRecording(), this deletes the file at
     * outputFilePath and adds nothing to capturedItems. It is used for recorder errors, the
     * discard dialog, onPause and a recorder that failed to start, so a recording cut off by
     * leaving the screen is never kept.
     */
    void stopRecording() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The finally block always stops the timer, returns orientation to sensor control
                // and releases the recorder, even when stop() threw.
                recordingChronometer.stop();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                resetRecorder();
            }
        }
        isRecording = false;
        switchCameraButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        if (hasFlash(_instance.get())) {
            flashButton.setVisibility(View.VISIBLE);
        } else {
            flashButton.setVisibility(View.GONE);
        }
        resetCaptureIcon();
        // At exactly 10 captures, the capture controls are locked and the preview opens; any other
        // count re-enables them.
        if (capturedCount == 10) {
            switchCameraButton.setClickable(false);
            flashButton.setClickable(false);
            captureLayout.setOnTouchListener(null);
            findViewById(R.id.lyt_capture_outside).setVisibility(View.GONE);
            openAttachmentPreview();
        } else {
            switchCameraButton.setClickable(true);
            flashButton.setClickable(true);
            findViewById(R.id.lyt_capture_outside).setVisibility(View.VISIBLE);
        }
        // The clip file is deleted here, so a discarded recording leaves no file behind.
        File file = new File(outputFilePath);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        findViewById(R.id.transparent_view).setVisibility(View.GONE);
    }

    /**
     * Back is always consumed. It reopens the preview when returning from it with items; otherwise
     * it runs the normal leave-or-discard logic.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromAttachment && tempItems.size() > 0) {
                openCapturedPreview();
            } else {
                handleBackKey();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a media upload that did not come from the camera, onResume taps the video label,
        // which switches to video mode when the label is visible.
        if (fromMediaUpload && !fromCamera) {
            View view = findViewById(R.id.text_3);
            onClick(view);
        }
    }

    /**
     * Scans camera ids in order and keeps the first back-facing one; for example, with 0 front and
     * 1 back it returns 1 and clears useFrontCamera. When no back camera exists, it returns
     * selectedCameraId unchanged.
     */
    private int findBackCameraId() {
        // Search for the back facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                selectedCameraId = i;
                useFrontCamera = false;
                break;
            }
        }

        return selectedCameraId;
    }

    /**
     * Same scan as findBackCameraId, but for the first front-facing camera; it sets useFrontCamera
     * to true when one is found.
     */
    private int findFrontCameraId() {
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                selectedCameraId = i;
                useFrontCamera = true;
                break;
            }
        }

        return selectedCameraId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Every orientation other than portrait, including undefined, is passed on as landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Protected so a subclass can send captures to a different preview activity.
     */
    protected Intent attachmentPreviewIntent() {
        return new Intent(_instance.get(), AttachmentPreviewActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CameraActivity", "onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled: the same code is passed back to the caller and the screen closes.
        if (resultCode == RESULT_CANCELED) {
            isActivityPerformed = true;
            fromAttachment = false;
            setResult(resultCode);
            finish();
        } else if (resultCode == 2012) {
            if (PushService.isRunning) {
                callOnStart();
            }
            if (data != null) {
                attachmentScroll.setVisibility(View.GONE);
                capturedItems.clear();
                fromAttachment = data.getBooleanExtra("isFromAttachment", false);
                // The returned list replaces capturedItems, and tempItems gets a copy so back and
                // cancel can reopen the preview with it.
                capturedItems.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                tempItems.clear();
                tempItems.addAll(capturedItems);
                captureLayout.setOnClickListener(_instance.get());
            } else {
                // With no data, the captures and the last-capture fields are cleared.
                capturedItems.clear();
                lastUri = null;
                mimeType = null;
            }

        } else if (resultCode == RESULT_OK) {
            fromAttachment = false;
            isActivityPerformed = true;
            Log.d("CameraActivity", "onActivityResult() data - " + data);
            setResult(resultCode, data);
            finish();
        }
        Log.d("CameraActivity", "onActivityResult() END");
    }

    /**
     * Sets up the mode UI, swipe input and a new preview, then opens the selected camera and picks
     * the recording size and flash mode. Without camera permission it only asks for it; the grant
     * leads back here through onRequestPermissionsResult.
     */
    private void callOnStart() {
        if (!Utility.hasCamera(_instance.get())) {
            MAToast.makeText(_instance.get(), R.string.str_no_camera_device, Toast.LENGTH_LONG);
            finish();
        }
        tooltipVisible = Utility.isToolTipVisible(_instance.get());
        if (captureMode == VIDEO_MODE) {
            selectVideoMode();
        } else {
            selectPhotoMode();
        }

        swipeListener = new CameraSwipeTouchListener(this, _instance.get());
        findViewById(R.id.touch_outside).setOnTouchListener(swipeListener);

        if (PermissionUtil.checkCameraPermission(_instance.get())) {
            FrameLayout preview = (FrameLayout) findViewById(R.id.camera_frame);
            // The old preview is detached from its callback and from the layout, so only one
            // preview is attached.
            if (mPreview != null) {
                mPreview.removeCallback();
                preview.removeView(mPreview);
            }
            mPreview = new CameraPreview(_instance.get(), (SurfaceView) findViewById(R.id.camera_view));
            findViewById(R.id.camera_view).setVisibility(View.VISIBLE);
            findViewById(R.id.previewView).setVisibility(View.GONE);
            preview.addView(mPreview);
            mPreview.setKeepScreenOn(true);

            mPreview.addCallback();

            // Open the front or the back camera, as selected.
            try {
                int camId;
                if (useFrontCamera) {
                    camId = findFrontCameraId();
                } else {
                    camId = findBackCameraId();
                }
                // A camera left open, as on the compose path through onPause, is reused rather
                // than opened again.
                if (camera == null) {
                    camera = Camera.open(camId);
                    camera.setErrorCallback(new CameraErrorCallback(this, camId));
                }
                if (camera != null) {
                    displayOrientation = Utility.setCameraDisplayOrientation(_instance.get(), camId, camera);
                    mPreview.setCamera(camera, _instance.get(), displayOrientation);
                    // getSupportedVideoSizes returns null when the camera has no separate video
                    // sizes, and the preview sizes are used then.
                    List<Camera.Size> previewSizeList = camera.getParameters().getSupportedVideoSizes();
                    if (previewSizeList == null) {
                        previewSizeList = camera.getParameters().getSupportedPreviewSizes();
                    }
                    // 1920 by 720 is the target handed to getOptimalPreviewSize, and the size it
                    // returns becomes the recorder's video size.
                    previewWidth = 1920;
                    previewHeight = 720;
                    Camera.Size mPreviewSize = Utility.getOptimalPreviewSize(previewSizeList, previewWidth, previewHeight);
                    previewWidth = mPreviewSize.width;
                    previewHeight = mPreviewSize.height;
                }

                // Applies the saved flashMode again to the new camera and icon. The flash button
                // stays hidden while recording.
                if (hasFlash(_instance.get())) {
                    flashButton.setVisibility(View.VISIBLE);
                    if (flashMode == 0) {
                        flashButton.setImageResource(R.drawable.flash_auto);
                        mPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_AUTO);
                    } else if (flashMode == 1) {
                        flashButton.setImageResource(R.drawable.flash_on);
                        mPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_ON);
                    } else if (flashMode == 2) {
                        flashButton.setImageResource(R.drawable.flash_off);
                        mPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    if (isRecording) {
                        findViewById(R.id.flash_image).setVisibility(View.GONE);
                    }
                } else {
                    flashButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MAToast.makeText(_instance.get(), R.string.str_error_camera_start, Toast.LENGTH_SHORT);
                handleBackKey();
            }
        } else {
            PermissionUtil.askCameraStatePermission(_instance.get());
        }
    }

    /**
     * Once the service is up, the layout is rebuilt and then the camera is opened, in that order,
     * because callOnStart uses the views that callOnCreate sets.
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        if (_instance == null || _instance.get() == null) {
            _instance = new WeakReference<>(this);
        }
        callOnCreate();
        callOnStart();
    }

    /**
     * True only when the device reports a camera flash, a camera is open, and the preview exists
     * and reports flash support.
     */
    private boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && camera != null && mPreview != null && mPreview.hasFlash();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Before the service is running, setup waits for onServiceStartCompleted.
        if (PushService.isRunning) {
            callOnStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording discards the clip. Outside compose mode the camera is
        // released here as well.
        if (isRecording) {
            if (dialog != null) {
                dialog.dismiss();
            }
            stopRecording();
        }
        if (!fromCompose) {
            releaseCamera();
        }
    }

    /**
     * Only request code 1000 is examined. The grant counts only if every permission is granted and
     * none asks for a rationale. The first denied permission without a rationale opens the
     * settings dialog. An empty result, such as a cancelled request, matches neither branch, so
     * nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean mHasPermission = false;
        boolean mShowRationale = false;
        switch (requestCode) {
            case 1000: {
                boolean granted = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions.length > 0) {
                        // The rationale is checked before the grant status; a permission that
                        // wants a rationale stops the loop, and the screen then finishes.
                        mShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (mShowRationale) {
                            granted = false;
                            break;
                        }
                        if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            PermissionUtil.showPermissionDialogSetting(_instance.get(), permissions[i], true);
                            granted = false;
                            break;
                        }
                        granted = true;
                    }
                }
                mHasPermission = granted;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After a grant, either the interrupted video start is replayed or the whole screen is
        // rebuilt.
        if (mHasPermission) {
            if (pendingAudioRequest) {
                selectVideoMode();
                View view = findViewById(R.id.capture_layout);
                onClick(view);
            } else {
                callOnCreate();
                callOnStart();
            }
        } else if (mShowRationale) {
            //Finish activity if permission is not granted.
            isActivityPerformed = true;
            finish();
        }
    }

    /**
     * Both stay 0 until callOnStart picks the recording size.
     */
    int previewWidth = 0;
    int previewHeight = 0;

    /**
     * Builds a thumbnail in the background and adds it to Cache.attachmentDrawable. It takes three
     * arguments in order: cache position, file path and mime type. It returns null and has no
     * post-execute step.
     */
    private class ThumbnailTask extends AsyncTask implements Serializable {

        @Override
        protected Object doInBackground(Object... params) {

            int position = (int) params[0];
            String mPath = (String) params[1];
            String mMimeType = (String) params[2];
            BitmapDrawable bd;
            try {
                // A video gets a full-screen frame scaled to the chat image size; any other type
                // is decoded and scaled from the file.
                if (mMimeType.startsWith("video")) {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    // Video frames are taken at full-screen size and then scaled down. The
                    // full-size bitmap is recycled when a scaled copy was made.
                    Bitmap scaledBitmap = FileUtility.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
                    if (scaledBitmap != bitmap)
                        bitmap.recycle();
                    bd = new BitmapDrawable(_instance.get().getResources(), scaledBitmap);
                } else {
                    Bitmap bitmap = FileUtility.decodeFile(mPath, (int) _instance.get().getResources().getDimension(R.dimen.chat_image_max_width), (int) _instance.get().getResources().getDimension(R.dimen.chat_image_max_width));
                    Bitmap scaledBitmap = FileUtility.createScaledBitmap(bitmap, (int) _instance.get().getResources().getDimension(R.dimen.chat_image_max_width), (int) _instance.get().getResources().getDimension(R.dimen.chat_image_max_width));
                    bd = new BitmapDrawable(_instance.get().getResources(), scaledBitmap);
                    if (bitmap != null)
                        bitmap.recycle();
                }
                // The position is the cache size when the task was started, so it matches the
                // order in which thumbnails are requested.
                Cache.attachmentDrawable.add(new CustomDrawable(position, bd, mPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
