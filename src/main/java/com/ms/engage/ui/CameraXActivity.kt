/*
 * Runs a full-screen CameraX screen that takes photos or records videos into the camera documents
 * folder, turns each result into a CustomGalleryItem in capturedList, and hands that list to
 * AttachmentPreviewActivity. onCreate reads the launch extras and any restored state, callOnCreate
 * wires the controls and the background executor, and callOnStart picks the layout for the current
 * mode, checks camera permission and installs the swipe listener that switches modes. Photo mode
 * and video mode each fetch the ProcessCameraProvider and bind their own use cases, unbinding
 * everything first. Capture taps go through onClick, and a video stop waits for the recorder's
 * Finalize event before finishRecording builds the item. The preview's result is either forwarded
 * to this screen's caller or reloads the lists so capture can continue.
 */
package com.ms.engage.ui

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.CustomDrawable
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.communication.PushService
import com.ms.engage.utils.Constants
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.OnSwipeTouchListener

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.max
import kotlin.math.min

/**
 * Several of VideoCapture's builder setters are restricted API; this
 * annotation silences lint for them.
 */
@SuppressLint("RestrictedApi")
class CameraXActivity : EngageBaseActivity() {

    /**
     * Gives code outside the instance a static entry point that rebinds the camera for whichever
     * mode is current.
     */
    companion object {
        @JvmStatic
        fun runDeferredAction(activity: CameraXActivity) = activity.rebindCamera()
    }

    /**
     * Weak handle to this activity, assigned first thing in onCreate. Many listeners and dialogs
     * are given activityRef!!.get(), so each of those calls depends on onCreate having set it.
     */
    private var activityRef : WeakReference<CameraXActivity>? = null
    /**
     * True from the capture tap that starts a video until finishRecording or discardRecording
     * clears it. It gates lens switching, back handling, discarding in onPause and the stop branch
     * of the capture tap.
     */
    private var recording = false
    /**
     * Restored from saved state, then overwritten in onCreate with capturedList.size.
     * discardRecording opens the preview at once when it equals MAX_ATTACHMENTS.
     */
    private var count = 0
    /**
     * Whole seconds since the current take started, recomputed on every chronometer tick.
     */
    private var recordingSeconds: Long = 0
    val VIDEO_MODE = 2
    /**
     * Configuration orientation captured once in callOnCreate. setPhotoMode picks its portrait
     * layout from this stored value, while setVideoMode reads the live configuration.
     */
    private var orientation = 0
    private var convId: String? = null
    /**
     * Set from a 2012 preview result. When it is true and tempList has items, the cancel button
     * reopens the preview instead of leaving.
     */
    private var fromAttachment = false
    private var defaultMessage: String? = null
    var fromCompose = false
    var horizontalScrollView: HorizontalScrollView? = null
    var swipeTouchListener: OnSwipeTouchListener? = null
    private var tooltipVisible = false
    /**
     * Marks that an audio permission request came from starting a video, so
     * onRequestPermissionsResult replays the capture tap rather than re-running camera setup.
     */
    private var pendingAudioPermission = false
    /**
     * Together with isCamera, both read from the launch extras, decides in onResume whether the
     * screen jumps straight into video mode.
     */
    private var fromMediaUpload = false
    private var isCamera = false

    //Camera X based Properties
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * Camera returned by the latest bindToLifecycle. hasFlash reads its flash unit, so the answer
     * follows the lens bound last.
     */
    private var camera: Camera? = null
    /**
     * Assigned only in bindVideoUseCases, so torch calls use the control from the most recent
     * video binding.
     */
    private var cameraControl: CameraControl? = null
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Non-null only while the recorder runs. The Finalize handler clears it on the UI thread, and
     * finishRecording uses it to tell whether the file is still being written.
     */
    private var activeRecording: Recording? = null
    /**
     * Set when finishRecording has to wait for Finalize, so the Finalize handler calls
     * finishRecording again. discardRecording clears it, so a discarded take never becomes an
     * attachment.
     */
    private var finishAfterFinalize = false
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Lens that the selector requires on every bind. The switch_camera button flips it between
     * back and front.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Single background thread that runs the image analyzer and receives recorder events. It is
     * created at most once in callOnCreate and shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var dialog: AppCompatDialog? = null
    private val TAG = "CameraXActivity"
    /**
     * Request code under which AttachmentPreviewActivity results reach onActivityResult.
     */
    private val REQUEST_CODE = 1
    private var currentFilePath = ""
    /**
     * Items passed to AttachmentPreviewActivity. With fromCompose new items go to index 0,
     * otherwise they are appended.
     */
    val capturedList = ArrayList<CustomGalleryItem>() // Collection of preview Object..

    /**
     * Copy of capturedList as it came back in a 2012 preview result. The cancel button reopens the
     * preview with it.
     */
    private val tempList = ArrayList<CustomGalleryItem>() // Collection of 'capturedList' objects during back navigation.

    /**
     * Count at which discardRecording stops offering capture and opens the preview.
     */
    private val MAX_ATTACHMENTS = 10

    private val PHOTO_MODE = 1


    /**
     * Holds PHOTO_MODE (1) or VIDEO_MODE (2). It selects which use cases get bound and what a
     * capture tap does, and it is restored from "current_mode".
     */
    private var currentMode = PHOTO_MODE

    private val animationDuration = 300

    /**
     * Cycled by the flash button and passed to ImageCapture. In video mode any value other than
     * FLASH_MODE_OFF turns the torch on for the recording.
     */
    private var flashMode = ImageCapture.FLASH_MODE_OFF

    /**
     * Path and mime type of the latest photo, set after each successful capture and read back from
     * saved state in onCreate.
     */
    private var lastCapturedImageUri: String? = null
    private var lastCapturedMimeType: String? = null

    /**
     * Re-initialises the camera for the current mode. Both branches fetch the provider
     * asynchronously, so the actual binding happens later on the main thread.
     */
    private fun rebindCamera() {
        if (currentMode == VIDEO_MODE) {
            initVideoCamera()
        } else {
            initPhotoCamera()
        }
    }

    /**
     * Called on each chronometer tick with the start time captured when recording began. Elapsed
     * milliseconds are truncated to whole seconds. Once 1000 × seconds reaches three times
     * Constants.MAX_DURATION_RECORD, the take is finished automatically. Otherwise the indicator
     * is shown on even seconds and hidden on odd ones, so it blinks once every two seconds, and
     * the label is built by hand: at 75 seconds it reads "00:01:15".
     */
    private fun updateRecordingTimer(startTime: Long, chronometer: Chronometer) {
        recordingSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000
        if (1000 * recordingSeconds >= Constants.MAX_DURATION_RECORD * 3) {
            finishRecording()
        } else {
            if (recordingSeconds % 2 == 0L) {
                findViewById<ImageView>(R.id.recording_img).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.recording_img).visibility = View.INVISIBLE
            }
            // The hour field is fixed text, so minutes keep counting past 59 instead of rolling
            // over into it.
            val text = "00:" + String.format("%02d", recordingSeconds / 60) + ":" + String.format(
                "%02d",
                recordingSeconds % 60
            )
            findViewById<Chronometer>(R.id.recording_time).text = text
        }
    }

    /**
     * Abandons the current take. It stops the recorder, unlocks orientation, restores the idle
     * controls and deletes the file. finishAfterFinalize is cleared, so the later Finalize event
     * does not turn the stopped take into an attachment.
     */
    private fun discardRecording() {
        if (videoCapture != null) {
            try {
                activeRecording?.stop()
                findViewById<Chronometer>(R.id.recording_time).stop()
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        recording = false
        finishAfterFinalize = false
        findViewById<ImageView>(R.id.switch_camera).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.recording_layout).visibility = View.GONE
        // The flash icon is shown only when the bound camera has a flash unit.
        if (hasFlash()) {
            findViewById<ImageView>(R.id.flash_image).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.flash_image).visibility = View.GONE
        }
        resetCaptureButton()
        // Once the count has reached MAX_ATTACHMENTS, no further capture is offered. The controls
        // become unclickable, the capture touch listener is removed, and the preview opens
        // instead.
        if (count == MAX_ATTACHMENTS) {
            findViewById<ImageView>(R.id.switch_camera).isClickable = false
            findViewById<ImageView>(R.id.flash_image).isClickable = false
            findViewById<RelativeLayout>(R.id.capture_layout).setOnTouchListener(null)
            findViewById<RelativeLayout>(R.id.lyt_capture_outside).visibility = View.GONE
            openAttachmentPreview()
        } else {
            findViewById<ImageView>(R.id.switch_camera).isClickable = true
            findViewById<ImageView>(R.id.flash_image).isClickable = true
            findViewById<RelativeLayout>(R.id.lyt_capture_outside).visibility = View.VISIBLE
        }
        // Removes the partial recording. An empty currentFilePath names no file, so nothing is
        // deleted then.
        val file = File(currentFilePath)
        if (file.exists()) file.delete()
        findViewById<SurfaceView>(R.id.transparent_view).visibility = View.GONE
    }

    /**
     * Launches AttachmentPreviewActivity for capturedList, first clearing each item's selection
     * flag so the preview starts with nothing selected. Upload-related extras from this activity's
     * own intent are passed through, "fromChat" is true whenever a conversation id is set, and
     * defaultMessage is sent once and then cleared. The result arrives in onActivityResult under
     * REQUEST_CODE.
     */
    private fun openAttachmentPreview() {
        for (item in capturedList) item.isSeleted = false
        capturedList.size
        val i = Intent(this, AttachmentPreviewActivity::class.java)
        if (defaultMessage != null) i.putExtra("defaultMessage", defaultMessage)
        // Restores the capture tap listener, which the stop branch of a video tap removes.
        findViewById<RelativeLayout>(R.id.capture_layout).setOnClickListener(this)
        i.putExtra("convId", convId)
        i.putExtra("fromCamera", true)
        i.putExtra("fromCompose", fromCompose)
        i.putExtra("fromMediaUpload", fromMediaUpload)
        intent.extras?.let {
            i.putExtra("fromUploadFile", it.getBoolean("fromUploadFile", false))
            i.putExtra("folderId", it.getString("folderId", ""))
            i.putExtra("currentSelDocID", it.getString("currentSelDocID", ""))
            i.putExtra("fromUploadNewVersion", it.getBoolean("fromUploadNewVersion", false))
        }
        // Chat context is inferred only from whether convId was supplied in the launch extras.
        i.putExtra("fromChat", convId != null)
        i.putExtra("headerName", "")
        i.putExtra("captured_list", capturedList)
        defaultMessage = null
        startActivityForResult(i, REQUEST_CODE)
        isActivityPerformed = true
        UiUtility.startActivityTransition(this)
    }



    /**
     * Turns a finished take into a CustomGalleryItem in two passes. While activeRecording is set,
     * the first pass only asks the recorder to stop, marks finishAfterFinalize and returns. When
     * Finalize arrives, its handler clears activeRecording and calls this again. The second pass
     * turns the torch off, unlocks orientation, builds the item from currentFilePath, resets the
     * controls and opens the preview.
     */
    private fun finishRecording() {
        // The recorder finalizes the file asynchronously; the rest runs again once Finalize arrives.
        if (activeRecording != null) {
            finishAfterFinalize = true
            activeRecording?.stop()
            findViewById<Chronometer>(R.id.recording_time).stop()
            return
        }
        // Stays false if stopping throws, and the file is then deleted instead of being added.
        var recordedOk = false
        if (videoCapture != null) {
            try {
                activeRecording?.stop()
                findViewById<Chronometer>(R.id.recording_time).stop()
                cameraControl?.enableTorch(false) // disable flash after video recording finishes
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                recordedOk = true
            } catch (e: Exception) {
            }
            if (recordedOk) {
                if (currentFilePath.length > 0) {
                    // id and updatedAt both come from the current time in milliseconds. The file
                    // name is the text after the last '/', and its extension becomes the item
                    // type; for "/x/VID_1.mp4" the name is "VID_1.mp4".
                    val result = CustomGalleryItem()
                    result.id = System.currentTimeMillis().toString() + ""
                    result.sdcardPath = currentFilePath
                    result.mimeType = "video"
                    result.updatedAt = System.currentTimeMillis()
                    currentFilePath.substring(currentFilePath.lastIndexOf('/') + 1)
                        .also { result.fileName = it }.also {
                            result.type =
                                FileUtility.getExtentionOfFile(it)
                        }
                    val fileObject = File(currentFilePath)
                    // The prefix is added after sdcardPath was assigned, so the item keeps the
                    // plain path and only currentFilePath changes.
                    if (!currentFilePath.startsWith("file://")) currentFilePath =
                        "file://$currentFilePath"
                    // fileSize is left unset when the file does not exist.
                    if (fileObject.exists()) {
                        result.fileSize = fileObject.length().toString() + ""
                    }
                    // Compose flows get the newest item at the front and no thumbnail. Other flows
                    // append it and start a background thumbnail whose position is the current
                    // size of Cache.attachmentDrawable.
                    if (fromCompose) capturedList.add(0, result) else {
                        capturedList.add(result)
                        val imgPath = result.sdcardPath
                        val mimeType = result.mimeType
                        if (!fromCompose) {
                            val task = ThumbnailLoadTask()
                            task.execute(Cache.attachmentDrawable.size, imgPath, mimeType)
                        }
                    }
                }
            } else {
                val file = File(currentFilePath)
                if (file.exists()) file.delete()
            }
        }
        recording = false
        findViewById<ImageView>(R.id.switch_camera).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.switch_camera).isClickable = true
        findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.recording_layout).visibility = View.GONE
        if (hasFlash()) {
            findViewById<ImageView>(R.id.flash_image).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.flash_image).visibility = View.GONE
        }
        resetCaptureButton()
        // top_layout was hidden when a landscape take started, so it is shown again here before
        // the preview opens.
        findViewById<LinearLayout>(R.id.top_layout).visibility = View.VISIBLE
        openAttachmentPreview()
    }

    /**
     * Enables the switch-camera button only when the provider reports both a back and a front
     * camera. A missing provider counts as having neither, and a CameraInfoUnavailableException
     * also disables the button.
     */
    private fun updateSwitchCameraEnabled() {
        try {
            val switchCamera = findViewById<ImageView>(R.id.switch_camera)
            val provider = cameraProvider
            switchCamera.isEnabled =
                (provider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false) &&
                    (provider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false)
        } catch (e: CameraInfoUnavailableException) {
            val switchCamera = findViewById<ImageView>(R.id.switch_camera)
            switchCamera.isEnabled = false
        }
    }


    /**
     * Runs from onStart, after a camera permission grant and after a 2012 preview result. It shows
     * the layout for the current mode, then either posts a DeferredTask to the preview view when
     * camera permission is held or asks for the permission. Last, it installs a swipe listener on
     * touch_outside: a left swipe switches to video, a right swipe to photo, and vertical swipes
     * do nothing.
     */
    private fun callOnStart() {
        if (!Utility.hasCamera(this)) {
            MAToast.makeText(this, R.string.str_no_camera_device, Toast.LENGTH_LONG)
            finish()
        }
        tooltipVisible = Utility.isToolTipVisible(this)
        if (currentMode == VIDEO_MODE) {
            setVideoMode()
        } else {
            setPhotoMode()
        }

        if (PermissionUtil.checkCameraPermission(this)) {
            findViewById<PreviewView>(R.id.previewView).keepScreenOn = true
            // Posting puts the task on the view's message queue instead of running it inside
            // onStart.
            findViewById<PreviewView>(R.id.previewView).post(DeferredTask(this, 2))
        } else {
            PermissionUtil.askCameraStatePermission(this)
        }

        swipeTouchListener = object : OnSwipeTouchListener(this) {
            override fun onSwipeBottom() {

            }

            override fun onSwipeLeft() {
                setVideoMode()
                initVideoCamera()
            }

            override fun onSwipeRight() {
                setPhotoMode()
                initPhotoCamera()
            }

            override fun onSwipeTop() {

            }

            // Every touch goes to the gesture detector, and its return value decides whether the
            // touch is consumed.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        }
        findViewById<RelativeLayout>(R.id.touch_outside).setOnTouchListener(swipeTouchListener)
    }


    /**
     * Central click handler for every control wired to this activity. This includes the
     * confirmation dialog's buttons and thumbnail views whose tag holds their index in
     * capturedList.
     */
    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.switch_camera -> {
                // Lens switching is ignored during a take, because rebinding starts with unbindAll
                // and would detach the running VideoCapture.
                if (!recording) {
                    // Toggle between front and back camera
                    lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                        CameraSelector.LENS_FACING_FRONT
                    } else {
                        CameraSelector.LENS_FACING_BACK
                    }

                    // Rebind camera with the use cases of the current mode
                    if (currentMode == VIDEO_MODE) {
                        // Rebinds with the cached provider only; no new provider fetch happens on
                        // this path.
                        bindVideoUseCases()
                    } else {
                        bindPhotoUseCases()
                    }

                    // Refreshes the flash icon for the new lens, which may lack a flash unit;
                    // hasFlash reads the camera that was just bound.
                    cycleFlashMode()
                }
            }
            R.id.tv_cancel -> {
                // After a 2012 preview result with a list, cancel reopens the preview with that
                // saved list instead of closing the camera. fromAttachment is cleared first, so
                // the next cancel does close it.
                if (fromAttachment && tempList.size > 0) {
                    fromAttachment = false
                    for (item in tempList) item.isSeleted = false
                    tempList.size
                    val i = Intent(this, AttachmentPreviewActivity::class.java)
                    i.putExtra("convId", convId)
                    i.putExtra("headerName", "")
                    i.putExtra("captured_list", tempList)
                    isActivityPerformed = true
                    startActivityForResult(i, REQUEST_CODE)
                    defaultMessage = null
                    UiUtility.startActivityTransition(this)
                } else {
                    handleBackKey()
                }
            }
            else -> {
                if (v.getId() == R.id.tv_done) {
                    openAttachmentPreview()
                } else if (v.getId() == R.id.flash_image) {
                    // Each tap moves OFF to ON, ON to AUTO, and anything else back to OFF. It
                    // updates the icon and applies the mode to the bound ImageCapture, if there is
                    // one.
                    when (flashMode) {
                        ImageCapture.FLASH_MODE_ON -> {
                            flashMode = ImageCapture.FLASH_MODE_AUTO
                            findViewById<ImageView>(R.id.flash_image).setImageResource(R.drawable.flash_auto)
                        }

                        ImageCapture.FLASH_MODE_OFF -> {
                            flashMode = ImageCapture.FLASH_MODE_ON
                            findViewById<ImageView>(R.id.flash_image).setImageResource(R.drawable.flash_on)
                        }

                        else -> {
                            flashMode = ImageCapture.FLASH_MODE_OFF
                            findViewById<ImageView>(R.id.flash_image).setImageResource(R.drawable.flash_off)
                        }
                    }
                    imageCapture?.flashMode = flashMode
                } else if (v.getId() == R.id.imgDelete) {
                    capturedList[v.tag as Int]
                } else if (v.getId() == R.id.preview_img) {
                    // The view's tag is its index in capturedList. The file is opened only while
                    // external storage reports MEDIA_MOUNTED; otherwise a toast is shown.
                    val item = capturedList[v.tag as Int]
                    if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED, true)
                    ) {
                        val filePath = item.sdcardPath
                        val type = FileUtility.getExtentionOfFile(filePath)
                        FileUtility.openAttachmentWithFileFormat(
                            filePath,
                            type,
                            this,
                            0,
                            mHandler,
                            null
                        )
                    } else MAToast.makeText(
                        this,
                        getString(R.string.sdcard_not_mounted_str),
                        Toast.LENGTH_LONG
                    )
                } else if (v.getId() == R.id.text_2 && v.visibility == View.VISIBLE) {
                    // A mode label acts only while it is visible. setPhotoMode and setVideoMode
                    // remove the listener from the label of the current mode, so only the other
                    // label switches modes.
                    setPhotoMode()
                    initPhotoCamera()
                } else if (v.getId() == R.id.text_3 && v.visibility == View.VISIBLE) {
                    setVideoMode()
                    initVideoCamera()
                } else if (v.getId() == R.id.signout_yes_btn_id) {
                    if (dialog != null) dialog!!.dismiss()
                    discardRecording()
                    handleBackKey()
                } else if (v.getId() == R.id.signout_no_btn_id) {
                    if (dialog != null) dialog!!.dismiss()
                } else if (v.getId() == R.id.capture_layout) {
                    // The first capture tap marks the tooltip as seen and hides it and its arrows.
                    // The swipe listener is removed so the mode cannot change mid-capture; the
                    // photo callbacks and the video stop branch put it back.
                    Utility.updateToolTipVisibility(this)
                    findViewById<View>(R.id.lyt_tooltip).visibility = View.GONE
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                        findViewById<View>(R.id.img_right).visibility = View.GONE
                    findViewById<View>(R.id.img_left).visibility = View.GONE
                    findViewById<View>(R.id.touch_outside).setOnTouchListener(null)
                    when (currentMode) {
                        (PHOTO_MODE) -> {
                            findViewById<TextView>(R.id.text_2).setTag(PHOTO_MODE)
                            findViewById<TextView>(R.id.text_3).setTag(VIDEO_MODE)

                            recording = false
                            // Nothing happens until the photo use cases have been bound and
                            // imageCapture exists.
                            val imageCapture = imageCapture ?: return
                            val rootFile =
                                FileUtility.getCameraDocsFolder(this, PHOTO_MODE)
                            if (!rootFile.exists()) rootFile.mkdirs()
                            val fName = FileUtility.getAttachmentFileName(PHOTO_MODE)
                            val file = File(rootFile, fName)
                            // The target file is created up front and deleted again in onError if
                            // capture fails.
                            file.createNewFile()
                            val outputFileOptions: ImageCapture.OutputFileOptions // Create output options object which contains file + metadata
                            outputFileOptions = ImageCapture.OutputFileOptions.Builder(file)
                                .setMetadata(ImageCapture.Metadata().apply {
                                    // Mirror image when using the front camera
                                    isReversedHorizontal =
                                        lensFacing == CameraSelector.LENS_FACING_FRONT
                                }).build()
                            // The callbacks run on the main executor, so they may touch views
                            // directly.
                            imageCapture.takePicture(
                                outputFileOptions,
                                ContextCompat.getMainExecutor(this),
                                object : ImageCapture.OnImageSavedCallback {
                                    override fun onError(exc: ImageCaptureException) {
                                        Log.e(TAG, "Photo capture failed: ${exc.message}", exc)
                                        if (file.exists()) file.delete()
                                        findViewById<View>(R.id.touch_outside).setOnTouchListener(
                                            swipeTouchListener
                                        )
                                    }

                                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                                        // savedUri is only logged. The item's path is built from
                                        // the folder and file name, which points at the same
                                        // location as file.
                                        val savedUri = output.savedUri ?: Uri.fromFile(file)
                                        Log.d(TAG, "Photo capture succeeded: $savedUri")
                                        val capturedUri =
                                            rootFile!!.absolutePath + "/" + fName
                                        val result = CustomGalleryItem()
                                        result.id = (System.currentTimeMillis()).toString() + ""
                                        result.sdcardPath = capturedUri
                                        result.mimeType = "image"
                                        result.updatedAt = System.currentTimeMillis()
                                        result.fileName = fName
                                        result.type = FileUtility.getExtentionOfFile(fName)
                                        result.fileSize = file.length().toString() + ""
                                        lastCapturedImageUri = result.sdcardPath
                                        lastCapturedMimeType = result.mimeType
                                        // fromCompose puts the newest photo first; otherwise it is
                                        // appended and the thumbnail strip is hidden.
                                        if (fromCompose) capturedList.add(
                                            0,
                                            result
                                        ) else {
                                            capturedList.add(result)
                                            horizontalScrollView!!.visibility = View.GONE
                                        }

                                        findViewById<RelativeLayout>(R.id.capture_layout).isClickable =
                                            true
                                        findViewById<RelativeLayout>(R.id.capture_layout).setOnTouchListener(
                                            activityRef!!.get()
                                        )
                                        findViewById<ImageView>(R.id.capture_btn).setImageResource(
                                            R.drawable.capture_selected
                                        )
                                        findViewById<View>(R.id.touch_outside).setOnTouchListener(
                                            swipeTouchListener
                                        )
                                        findViewById<ImageView>(R.id.switch_camera).isClickable =
                                            true
                                        findViewById<LinearLayout>(R.id.recording_layout).visibility =
                                            View.GONE
                                        if (hasFlash()) {
                                            findViewById<ImageView>(R.id.flash_image).visibility =
                                                View.VISIBLE
                                        } else {
                                            findViewById<ImageView>(R.id.flash_image).visibility =
                                                View.GONE
                                        }
                                        findViewById<ImageView>(R.id.switch_camera).isClickable =
                                            true
                                        findViewById<ImageView>(R.id.flash_image).isClickable =
                                            true
                                        findViewById<RelativeLayout>(R.id.lyt_capture_outside).visibility =
                                            View.VISIBLE
                                        // Every successful photo opens the preview immediately, so
                                        // each capture passes through AttachmentPreviewActivity.
                                        openAttachmentPreview()
                                    }
                                })
                        }
                        (VIDEO_MODE) -> {
                            findViewById<TextView>(R.id.text_1).setTag(PHOTO_MODE)
                            findViewById<TextView>(R.id.text_2).setTag(VIDEO_MODE)
                            // The first tap starts recording and the next tap stops it. recording
                            // is set true before the permission and limit checks below, and set
                            // false again when either of them stops the start.
                            if (!recording) {
                                recording = true
                                // Disable swipe and tap while recording
                                findViewById<TextView>(R.id.text_2).setOnClickListener(null)
                                findViewById<TextView>(R.id.text_1).setOnClickListener(null)
                                // Without audio permission, recording is reset and the permission
                                // is requested. pendingAudioPermission lets the grant handler
                                // replay this tap.
                                if (PermissionUtil.checkAudioPermission(this)) {
                                    pendingAudioPermission = false

                                    // Check if the limit is reached
                                    if (EngageApp.getAppType() != 6 && fromCompose && Cache.SELECTED_ATTACHMENT_COUNT + capturedList.size >= 10) {
                                        val builder = AlertDialog.Builder(
                                            this, R.style.customMaterialDialogNoTiitle
                                        )
                                        builder.setMessage(R.string.str_max_attachment_reached)
                                        builder.setPositiveButton(
                                            getString(R.string.ok)
                                        ) { dialog, _ -> dialog.dismiss() }
                                        recording = false
                                        val dialog = builder.create()
                                        dialog.show()
                                        return
                                    }
                                    // Returns without recording when the video use cases have not
                                    // been bound yet.
                                    val videoCapture = videoCapture ?: return

                                    // Save file in external storage...
                                    val rootFile =
                                        FileUtility.getCameraDocsFolder(
                                            this,
                                            VIDEO_MODE
                                        )
                                    if (!rootFile.exists()) {
                                        rootFile.mkdirs()
                                    }
                                    val fileName = FileUtility.getAttachmentFileName(VIDEO_MODE)
                                    // The path is kept so finishRecording and discardRecording can
                                    // find the file later.
                                    currentFilePath = rootFile!!.absolutePath + "/" + fileName
                                    val file = File(rootFile, fileName)
                                    file.createNewFile()
                                    // Create output options
                                    val outputOptions =
                                        FileOutputOptions.Builder(file).build()

                                    findViewById<Chronometer>(R.id.recording_time).visibility =
                                        View.VISIBLE
                                    // Captured once per take and closed over by the tick listener,
                                    // so the label is measured from this moment rather than from
                                    // the chronometer's own base.
                                    val startTime = SystemClock.elapsedRealtime()
                                    findViewById<Chronometer>(R.id.recording_time).onChronometerTickListener =
                                        Chronometer.OnChronometerTickListener {
                                            updateRecordingTimer(
                                                startTime,
                                                it
                                            )
                                        }
                                    findViewById<Chronometer>(R.id.recording_time).start()
                                    // Orientation is locked to the current one for the take, and
                                    // finishRecording or discardRecording releases it back to the
                                    // sensor. In landscape the top bar is hidden.
                                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                        findViewById<View>(R.id.top_layout).visibility =
                                            View.VISIBLE
                                    } else {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
                                        findViewById<View>(R.id.top_layout).visibility =
                                            View.GONE
                                    }
                                    // Recorder events arrive on cameraExecutor, so state is
                                    // changed inside runOnUiThread. A successful Finalize clears
                                    // activeRecording and, if a stop is waiting, completes the
                                    // take. A Finalize carrying an error finishes the activity
                                    // directly from the executor.
                                    activeRecording = videoCapture.output
                                        .prepareRecording(this, outputOptions).withAudioEnabled()
                                        .start(cameraExecutor) { event ->
                                            if (event is VideoRecordEvent.Finalize && !event.hasError()) {
                                                Log.v(TAG, "Video saved: ${event.outputResults.outputUri}")
                                                runOnUiThread {
                                                    activeRecording = null
                                                    if (finishAfterFinalize) {
                                                        finishAfterFinalize = false
                                                        finishRecording()
                                                    }
                                                }
                                            } else if (event is VideoRecordEvent.Finalize) {
                                                Log.v(TAG, "Video failed: ${event.cause?.message}")
                                                finish()
                                            }
                                        }
                                    recording = true
                                    // Disable switch camera while recording
                                    findViewById<ImageView>(R.id.switch_camera).isClickable =
                                        false
                                    findViewById<ImageView>(R.id.switch_camera).visibility =
                                        View.GONE
                                    findViewById<LinearLayout>(R.id.recording_layout).visibility =
                                        View.VISIBLE
                                    findViewById<ImageView>(R.id.flash_image).visibility =
                                        View.GONE
                                    findViewById<ImageView>(R.id.capture_btn).setImageResource(
                                        R.drawable.start_record
                                    )
                                    findViewById<TextView>(R.id.tv_cancel).visibility =
                                        View.GONE
                                    // With a flash unit, the torch follows flashMode: it is off
                                    // only for FLASH_MODE_OFF and on for ON and AUTO. recording is
                                    // true here, so the return is not taken, and the flash icon
                                    // stays hidden for the whole take.
                                    if (hasFlash()) {
                                        findViewById<ImageView>(R.id.flash_image).visibility =
                                            View.VISIBLE
                                        when (flashMode) {
                                            ImageCapture.FLASH_MODE_OFF -> {
                                                cameraControl!!.enableTorch(false)
                                            }

                                            else -> {
                                                cameraControl!!.enableTorch(true)
                                            }
                                        }
                                        if (!recording) return
                                    }
                                    findViewById<ImageView>(R.id.flash_image).visibility =
                                        View.GONE
                                } else {
                                    recording = false
                                    pendingAudioPermission = true
                                    PermissionUtil.askAudioPermission(this)
                                }
                            } else {
                                // Allow swipe and tap...
                                v.setOnClickListener(null)
                                finishRecording()
                                findViewById<TextView>(R.id.text_3).setOnClickListener(null)
                                findViewById<TextView>(R.id.text_2).setOnClickListener(
                                    activityRef!!.get()
                                )
                                findViewById<View>(R.id.touch_outside).setOnTouchListener(
                                    swipeTouchListener
                                )
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Picks the CameraX aspect ratio closest to the screen's long-side to short-side ratio. For
     * 1080×2340 the ratio is about 2.17, which is 0.39 from 16:9 and 0.83 from 4:3, so RATIO_16_9
     * is returned. For 1200×1600 the ratio is exactly 4:3. Ties go to RATIO_4_3, and argument
     * order does not matter.
     */
    private fun calculateAspectRatio(width: Int, height: Int): Int {
        val max: Double = max(width, height).toDouble()
        val min: Double = min(width, height).toDouble()
        val ratio: Double = max / min

        val ratio4by3: Double = 4.0 / 3.0
        val ratio16by9: Double = 16.0 / 9.0

        val deviation4by3: Double = kotlin.math.abs(ratio - ratio4by3)
        val deviation16by9: Double = kotlin.math.abs(ratio - ratio16by9)

        return if (deviation4by3 <= deviation16by9) AspectRatio.RATIO_4_3
        else AspectRatio.RATIO_16_9
    }

    /**
     * Builds Preview, ImageCapture and ImageAnalysis for the current lens with the screen's aspect
     * ratio and rotation, then replaces whatever was bound. It throws IllegalStateException when
     * no provider has been fetched yet, and binding failures are only logged. cameraControl is not
     * refreshed here.
     */
    private fun bindPhotoUseCases() {
        val metrics = resources.displayMetrics

        val rotation = windowManager.defaultDisplay.rotation
        Log.d(TAG, "Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")
        val screenAspectRatio = calculateAspectRatio(metrics.widthPixels, metrics.heightPixels)
        Log.d(TAG, "Preview aspect ratio: $screenAspectRatio")

        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Preview
        preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .setFlashMode(flashMode)
            .build()

        // ImageAnalysis
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // The analyzer runs on cameraExecutor and only logs each frame's average luma.
        imageAnalysis!!.setAnalyzer(cameraExecutor, LuminosityAnalyzer { luma ->
            Log.d(TAG, "Average luminosity: $luma")
        })

        // Must unbind before rebinding
        cameraProvider.unbindAll()

        try {
            // Binding to this activity's lifecycle lets CameraX open and close the camera as the
            // activity starts and stops.
            camera = cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageCapture,
                imageAnalysis
            )

            // The surface provider is attached only after binding succeeds. If binding throws, the
            // preview gets no surface.
            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)

        } catch (exc: Exception) {
            Log.e(TAG, "Use case binding failed", exc)
        }
    }

    /**
     * Video counterpart of bindPhotoUseCases. It binds a Preview plus a Recorder-backed
     * VideoCapture at a fixed 30 fps, using the screen size as target, default and maximum
     * resolution. The provider precondition is the same, and a successful bind stores
     * cameraControl for the torch.
     */
    private fun bindVideoUseCases() {
        val metrics = resources.displayMetrics
        val rotation = windowManager.defaultDisplay.rotation

        Log.d(TAG, "Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")

        // Measured in current display pixels, so a portrait screen gives a tall size such as
        // 1080×2340.
        val screenSize = Size(metrics.widthPixels, metrics.heightPixels)
        val screenAspectRatio = calculateAspectRatio(metrics.widthPixels, metrics.heightPixels)

        Log.d(TAG, "Preview aspect ratio: $screenAspectRatio")
        Log.d(TAG, "Preview screen size: $screenSize")

        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Preview
        preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // VideoCapture
        val videoCaptureBuilder = VideoCapture.Builder(Recorder.Builder().build())
            .setTargetFrameRate(Range(30, 30))
            .setTargetResolution(screenSize)

        videoCapture = videoCaptureBuilder
            .setDefaultResolution(screenSize)
            .setMaxResolution(screenSize)
            .setTargetRotation(rotation)
            .build()

        // Clear existing bindings
        cameraProvider.unbindAll()

        try {
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture)
            cameraControl = camera!!.cameraControl

            preview?.setSurfaceProvider(
                findViewById<PreviewView>(R.id.previewView).surfaceProvider
            )
        } catch (exc: Exception) {
            Log.e(TAG, "Use case binding failed", exc)
        }
    }



    /**
     * Returns false when no camera is bound or the bound camera reports no flash unit.
     */
    fun hasFlash(): Boolean {
        return camera?.cameraInfo?.hasFlashUnit() == true
    }

    private fun resetCaptureButton() {
        findViewById<ImageView>(R.id.capture_btn).setImageResource(R.drawable.capture)
    }

    /**
     * Leaves flashMode unchanged, since each branch reassigns the value it matched, and only
     * redraws the icon for it. The icon stays visible while idle on a camera with flash, and is
     * hidden during a take or when there is no flash unit.
     */
    private fun cycleFlashMode() {
        if (hasFlash()) {
            findViewById<ImageView>(R.id.flash_image).visibility = View.VISIBLE
            when (flashMode) {
                ImageCapture.FLASH_MODE_ON -> {
                    flashMode = ImageCapture.FLASH_MODE_ON
                    findViewById<ImageView>(R.id.flash_image).setImageResource(R.drawable.flash_on)
                }

                ImageCapture.FLASH_MODE_OFF -> {
                    flashMode = ImageCapture.FLASH_MODE_OFF
                    findViewById<ImageView>(R.id.flash_image).setImageResource(R.drawable.flash_off)
                }

                else -> {
                    flashMode = ImageCapture.FLASH_MODE_AUTO
                    findViewById<ImageView>(R.id.flash_image).setImageResource(R.drawable.flash_auto)
                }
            }
            if (!recording) return
        }
        findViewById<ImageView>(R.id.flash_image).visibility = View.GONE // Hide flashImage when recording
    }

    /**
     * Switches state and layout to photo mode without binding anything; callers follow with
     * initPhotoCamera. In portrait it shows the tooltip and left arrow when tooltipVisible, and
     * animates the mode strip back to translationX 0 over 300 ms. The end listener then sets
     * translationX to the view's left edge. In landscape only the tooltip and left arrow change.
     */
    fun setPhotoMode() {
        resetCaptureButton()
        currentMode = PHOTO_MODE
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (tooltipVisible) {
                findViewById<RelativeLayout>(R.id.lyt_tooltip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tooltipText).text =
                    KUtility.fromHtml(getString(R.string.str_color_tap_to_record_image))
                findViewById<ImageView>(R.id.img_left).visibility = View.VISIBLE
                findViewById<View>(R.id.img_right).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.lyt_tooltip).visibility = View.GONE
                findViewById<View>(R.id.img_right).visibility = View.GONE
                findViewById<ImageView>(R.id.img_left).visibility = View.GONE
            }
            val shiftValue = 0
            val view = findViewById<View>(R.id.camera_state_layout)
            view.animate().translationX(shiftValue.toFloat()).alpha(1f)
                .setDuration(animationDuration.toLong()).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        view.translationX = view.left.toFloat()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                }).start()
        } else {
            if (tooltipVisible) {
                findViewById<RelativeLayout>(R.id.lyt_tooltip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tooltipText).text =
                    KUtility.fromHtml(getString(R.string.str_color_tap_to_record_image))
                findViewById<ImageView>(R.id.img_left).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.lyt_tooltip).visibility = View.GONE
                findViewById<ImageView>(R.id.img_left).visibility = View.GONE
            }
        }
        // text_2 becomes the non-clickable current-mode label and text_3 becomes the switch to
        // video, highlighted and dimmed to match.
        findViewById<TextView>(R.id.text_2).setTag(PHOTO_MODE)
        findViewById<TextView>(R.id.text_2).setOnClickListener(null)
        findViewById<TextView>(R.id.text_3).setOnClickListener(activityRef!!.get())
        findViewById<TextView>(R.id.text_3).setTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.text_2).setTextColor(ContextCompat.getColor(this, R.color.blue_capture))
    }

    /**
     * Fetches the process camera provider asynchronously. On the main thread it refreshes the
     * switch button, binds the photo use cases and redraws the flash icon.
     */
    private fun initPhotoCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            updateSwitchCameraEnabled()
            bindPhotoUseCases()
            cycleFlashMode()
        }, ContextCompat.getMainExecutor(this))
    }

    /*
   * Initializes Camera for video mode.
   * */
    private fun initVideoCamera() {
        // Same provider fetch as initPhotoCamera, but it binds the video use cases and skips the
        // flash icon refresh.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            updateSwitchCameraEnabled()
            bindVideoUseCases()
        }, ContextCompat.getMainExecutor(this))
    }


    /**
     * Switches state and layout to video mode without binding anything; callers follow with
     * initVideoCamera. In portrait it shows the right arrow and slides the mode strip left by 53
     * dp converted through UiUtility.dpToPx. The end listener reassigns the same translationX, so
     * the strip stays shifted.
     */
    fun setVideoMode() {

        resetCaptureButton()

        currentMode = VIDEO_MODE

        val view = findViewById<View>(R.id.camera_state_layout)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (tooltipVisible) {
                findViewById<RelativeLayout>(R.id.lyt_tooltip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tooltipText).text =
                    KUtility.fromHtml(getString(R.string.str_color_tap_to_record_video))
            } else findViewById<RelativeLayout>(R.id.lyt_tooltip).visibility = View.GONE
            findViewById<View>(R.id.img_right).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_left).visibility = View.GONE
            val shiftValue = UiUtility.dpToPx(
                activityRef!!.get(),
                53f
            ) * -1
            view.animate().translationX(shiftValue.toFloat()).alpha(1f)
                .setDuration(animationDuration.toLong()).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        view.translationX = view.translationX
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                }).start()
        } else {
            if (tooltipVisible) {
                findViewById<RelativeLayout>(R.id.lyt_tooltip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tooltipText).text =
                    KUtility.fromHtml(getString(R.string.str_color_tap_to_record_video))
                findViewById<ImageView>(R.id.img_left).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.lyt_tooltip).visibility = View.GONE
                findViewById<ImageView>(R.id.img_left).visibility = View.GONE
            }
        }
        // Mirrors setPhotoMode: text_3 becomes the non-clickable current label and text_2 becomes
        // the switch back to photo.
        findViewById<TextView>(R.id.text_2).setTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.text_3).setTextColor(ContextCompat.getColor(this, R.color.blue_capture))
        findViewById<TextView>(R.id.text_3).setTag(VIDEO_MODE)
        findViewById<TextView>(R.id.text_3).setOnClickListener(null)
        findViewById<TextView>(R.id.text_2).setOnClickListener(activityRef!!.get())
    }




    /**
     * Wires the controls to this activity and shows PreviewView in place of the SurfaceView. It
     * can run twice, from onCreate and after a camera permission grant, so the executor is created
     * only if it is not initialised yet.
     */
    private fun callOnCreate() {
        findViewById<SurfaceView>(R.id.camera_view).visibility = View.GONE
        findViewById<PreviewView>(R.id.previewView).visibility = View.VISIBLE

        orientation = resources.configuration.orientation
        resetCaptureButton()
        findViewById<RelativeLayout>(R.id.capture_layout).setOnClickListener(activityRef!!.get())
        findViewById<ImageView>(R.id.flash_image).tag = flashMode
        findViewById<ImageView>(R.id.flash_image).setOnClickListener(activityRef!!.get())
        findViewById<LinearLayout>(R.id.recording_layout).visibility = View.GONE
        horizontalScrollView = findViewById<HorizontalScrollView>(R.id.horizontal_scrollview)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(activityRef!!.get())
        findViewById<TextView>(R.id.tv_cancel).setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_with_arrow, 0, 0, 0)
        findViewById<PreviewView>(R.id.previewView).keepScreenOn = true

        findViewById<ImageView>(R.id.switch_camera).setOnClickListener(this)
        findViewById<ImageView>(R.id.switch_camera).isClickable = true
        findViewById<ImageView>(R.id.flash_image).isClickable = true
        findViewById<RelativeLayout>(R.id.lyt_capture_outside).visibility = View.VISIBLE

        if (!::cameraExecutor.isInitialized) cameraExecutor = Executors.newSingleThreadExecutor() // Initialize our background executor
    }


    /**
     * When idle, marks isActivityPerformed, finishes and plays the slide-to-bottom transition.
     * During a take it instead shows a discard/stop dialog whose buttons onClick handles.
     */
    private fun handleBackKey() {
        if (!recording) {
            isActivityPerformed = true
            finish()
            UiUtility.endActivityTransitionToBottom(activityRef!!.get())
            fromAttachment = false
        } else {
            dialog = UiUtility.getDialogBox(
                this,
                activityRef!!.get(),
                getString(R.string.discard),
                getString(R.string.stop_recording)
            )
            dialog!!.show()
        }
    }


    /**
     * Handles the AttachmentPreviewActivity result. 2012 keeps the camera open: it re-runs
     * callOnStart and reloads capturedList from "captured_list", copying it to tempList, while a
     * null intent just empties capturedList. RESULT_CANCELED is passed up and the activity
     * finishes. RESULT_OK forwards the data and finishes. Any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult() BEGIN")
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            if (resultCode == 2012) 
            { 
                // callOnStart runs only while PushService is running, the same condition onStart
                // uses.
                if (PushService.isRunning) callOnStart() 
                if (data == null) capturedList.clear() 
                else 
                { 
                    horizontalScrollView!!.visibility = View.GONE 
                    capturedList.clear() 
                    fromAttachment = data.getBooleanExtra("isFromAttachment", false) 
                    if (data.getSerializableExtra("captured_list") != null) 
                        capturedList.addAll((data.getSerializableExtra("captured_list") as ArrayList<CustomGalleryItem>)) 
                    tempList.clear() 
                    tempList.addAll(capturedList) 
                    findViewById<RelativeLayout>(R.id.capture_layout).setOnClickListener(activityRef!!.get()) 
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                isActivityPerformed = true
                fromAttachment = false
                setResult(resultCode)
                finish()
            }
        } else {
            fromAttachment = false
            isActivityPerformed = true
            Log.d(TAG, "onActivityResult() data - $data")
            setResult(resultCode, data)
            finish()
        }
        Log.d(TAG, "onActivityResult() END")
    }


    /**
     * Only the switch-camera button is refreshed. The stored orientation field and the current
     * bindings are left as they are.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateSwitchCameraEnabled()
    }

    /*
      Called when the Camera or Audio permission(s) are granted or denied.
      Case : Camera - Granted
          >> callOnCreate() and callOnStart() are called (which in turn initialize the camera.)

      Case : Audio - Granted
         >> Audio permission is requested before 'Video Recording'.
         So, after receiving the audio permission,
         1. Set the mode to "VIDEO_MODE"
         2. Bind the video use cases
         3. Call `onClick` with view `capture_layout`, so the recording is started.

      Case : Denied
          >> If 'shouldShowRequestPermissionRationale' returns true the activity is finished,
             otherwise the permission settings dialog is shown.
    * */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 1000 is evaluated. The loop stops at the first permission that needs a
        // rationale, which marks the activity to finish, or at the first one that is neither
        // granted nor rationale-worthy, which opens the settings dialog. Otherwise granted becomes
        // true if at least one permission is held. An empty permissions array leaves both flags
        // false, so nothing happens.
        var granted = false
        var shouldBeFinish = false
        if (requestCode == 1000) {
            var allGranted = false
            var stopped = false
            for (permission in permissions) {
                if (permissions.isNotEmpty()) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        shouldBeFinish = true
                        stopped = true
                        break
                    }
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        allGranted = true
                        continue
                    }
                    PermissionUtil.showPermissionDialogSetting(activityRef!!.get(), permission, true)
                    stopped = true
                    break
                }
            }
            if (!stopped) granted = allGranted
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (granted) {
            if (pendingAudioPermission) {
                // Audio permission granted: start the video recording
                setVideoMode()
                bindVideoUseCases()
                // Replays the capture tap. That path clears pendingAudioPermission once the audio
                // check passes, and then starts recording.
                onClick(findViewById(R.id.capture_layout))
            } else {
                // Camera permission granted
                callOnCreate()
                callOnStart()
            }
        } else if (shouldBeFinish) {
            // Camera permission rejected
            isActivityPerformed = true
            finish()
        }
    }


    /**
     * Sets up a full-screen window that keeps the screen on and clears the shared thumbnail cache.
     * Everything else runs only while PushService is running. Without launch extras, handleBackKey
     * finishes at once because nothing is recording.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityRef = WeakReference(this)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = window.insetsController
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars())
            }
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Drops thumbnails from earlier sessions so the positions ThumbnailLoadTask assigns start
        // again at 0.
        Cache.attachmentDrawable.clear()
        if (PushService.isRunning) {
            val extras = intent.extras
            if (extras != null) {
                convId = extras.getString("convId", null)
                defaultMessage = extras.getString("defaultMessage", "")
                fromCompose = extras.getBoolean("fromCompose", false)
                fromMediaUpload = extras.getBoolean("fromMediaUpload")
                isCamera = extras.getBoolean("isCamera")
                extras.getBoolean("cameraFront", false)
                // Video mode is chosen only when "mode" equals VIDEO_MODE; any other value, or no
                // key at all, gives photo mode.
                currentMode =
                    if (extras.containsKey("mode")) {
                        if (extras.getInt("mode") == VIDEO_MODE) {
                            VIDEO_MODE
                        } else {
                            PHOTO_MODE
                        }
                    }
                    else {
                        PHOTO_MODE
                    }
                // Saved state overrides the extras for mode, flash mode and both lists, and count
                // is recomputed from the restored capturedList.
                savedInstanceState?.let {
                    count = it.getInt("count")
                    it.getInt("preCount")
                    lastCapturedImageUri = it.getString("uri")
                    lastCapturedMimeType = it.getString("mimeType")
                    fromAttachment = it.getBoolean("fromAttachment")
                    it.getBoolean("cameraFront")
                    currentMode = it.getInt("current_mode", currentMode)
                    flashMode = it.getInt("flash_mode", flashMode)
                    capturedList.clear()
                    if (it.getSerializable("captured_list") != null) {
                        capturedList.addAll(it.getSerializable("captured_list") as ArrayList<CustomGalleryItem>)
                    }
                    tempList.clear()
                    if (it.getSerializable("temp_list") != null) {
                        tempList.addAll(it.getSerializable("temp_list") as ArrayList<CustomGalleryItem>)
                    }
                    count = capturedList.size
                }
                // The layout must be set before callOnCreate, because every step there looks views
                // up by id.
                setContentView(R.layout.activity_camera)
                callOnCreate()
            } else {
                handleBackKey()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shut down our background executor
        if (::cameraExecutor.isInitialized) {
            cameraExecutor.shutdown()
        }
    }

    /**
     * Leaving the screen during a take closes any open dialog and discards the take, including its
     * file.
     */
    override fun onPause() {
        super.onPause()
        if (recording) {
            if (dialog != null) dialog!!.dismiss()
            discardRecording()
        }
    }

    override fun onResume() {
        super.onResume()
        // For media uploads not opened as the camera, simulates a tap on text_3. That switches to
        // video mode only if the label is visible and its listener is set.
        if (fromMediaUpload && !isCamera) {
            onClick(findViewById<View>(R.id.text_3))
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen reapplies the mode layout and the
        // permission check and posts the deferred task again.
        if (PushService.isRunning) callOnStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Our custom image analysis class.
     *
     * <p>All we need to do is override the function `analyze` with our desired operations. Here,
     * we compute the average luminosity of the image by looking at the Y plane of the YUV frame.
     */
    private class LuminosityAnalyzer(listener: (luma: Double) -> Unit) : ImageAnalysis.Analyzer {
        /**
         * Timestamps are pushed at the head, so the newest is first; the loop below caps the deque
         * at 7 entries.
         */
        private val frameTimestamps = ArrayDeque<Long>(5)
        /**
         * Holds the single listener passed to the constructor; each frame's luma is delivered to
         * every entry.
         */
        private val listeners = ArrayList<(luma: Double) -> Unit>().apply { add(listener) }

        /**
         * Closes every frame it receives, including when there are no listeners, which lets
         * ImageAnalysis deliver the next frame. The luma is the plain mean of all bytes in plane
         * 0, each read as 0..255.
         */
        override fun analyze(image: ImageProxy) {
            if (listeners.isEmpty()) {
                image.close()
                return
            }

            // Keep track of frames analyzed
            val currentTime = System.currentTimeMillis()
            frameTimestamps.push(currentTime)

            // Compute the FPS using a moving average
            while (frameTimestamps.size >= 8) {
                frameTimestamps.removeLast()
            }
            val timestampFirst = frameTimestamps.peekFirst() ?: currentTime
            val timestampLast = frameTimestamps.peekLast() ?: currentTime
            frameTimestamps.size.coerceAtLeast(1) /
                    ((timestampFirst - timestampLast) / 1000.0)
            frameTimestamps.first

            // Calculate the average luma no matter which format the input is in.
            val buffer = image.planes[0].buffer
            // Rewinding resets the buffer position, so all of its bytes are copied.
            buffer.rewind()
            val data = ByteArray(buffer.remaining())
            buffer.get(data)
            // Masking turns signed bytes into unsigned values, so the byte -1 counts as 255.
            val pixels = data.map { it.toInt() and 0xFF }
            val luma = pixels.average()
            listeners.forEach { it(luma) }
            image.close()
        }
    }


    /**
     * Background job that builds a thumbnail for one captured file and stores it in
     * Cache.attachmentDrawable. Parameters are positional: an Int position, a String path and a
     * String mime type, in the order finishRecording passes them.
     */
    private class ThumbnailLoadTask : AsyncTask<Any?, Unit?, Any?>() {
        override fun doInBackground(vararg params: Any?): Any? {
            val position = params[0] as Int
            val filePath = params[1] as String
            val mimeType = params[2] as String
            try {
                val drawable: BitmapDrawable
                // Mime types starting with "video" get a frame thumbnail; anything else is decoded
                // as an image file.
                if (mimeType.startsWith("video")) {
                    val temp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND)
                    // Both bounds use chat_image_max_width, read through the resources of the
                    // activity that BaseActivity.getBaseInstance refers to. The source bitmap is
                    // recycled only when scaling produced a different bitmap.
                    val scaled = FileUtility.createScaledBitmap(temp, (BaseActivity.getBaseInstance().get() as BaseActivity).resources.getDimension(R.dimen.chat_image_max_width).toInt(), (BaseActivity.getBaseInstance().get() as BaseActivity).resources.getDimension(R.dimen.chat_image_max_width).toInt())
                    if (scaled !== temp) temp!!.recycle()
                    drawable = BitmapDrawable((BaseActivity.getBaseInstance().get() as BaseActivity).resources, scaled)
                } else {
                    val temp = FileUtility.decodeFile(filePath, (BaseActivity.getBaseInstance().get() as BaseActivity).resources.getDimension(R.dimen.chat_image_max_width).toInt(), (BaseActivity.getBaseInstance().get() as BaseActivity).resources
                        .getDimension(R.dimen.chat_image_max_width).toInt())
                    val scaled = FileUtility.createScaledBitmap(temp, (BaseActivity.getBaseInstance().get() as BaseActivity).resources.getDimension(R.dimen.chat_image_max_width).toInt(),
                        (BaseActivity.getBaseInstance().get() as BaseActivity).resources.getDimension(R.dimen.chat_image_max_width).toInt())
                    drawable = BitmapDrawable((BaseActivity.getBaseInstance().get() as BaseActivity).resources, scaled)
                    temp?.recycle()
                }
                // The drawable is stored with its position and path. On any exception the stack
                // trace is printed and nothing is added.
                Cache.attachmentDrawable.add(CustomDrawable(position, drawable, filePath))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
