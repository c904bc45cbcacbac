/*
 * Configures WebView settings and builds the file-picking intent for the app's web screens.
 * setWebViewSettings chooses per-screen storage, zoom and cache options by testing the activity's
 * runtime type, then applies one shared set of JavaScript, zoom, file and media options.
 * showFileChooser cancels the pending upload callback and stores the new callback and a camera
 * photo path on the hosting activity. It then returns a system chooser that offers content
 * pickers, plus camera capture when a camera app exists.
 */
package com.ms.engage.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebSettings

import com.ms.engage.ui.BaseWebView
import com.ms.engage.ui.MAWebView
import com.ms.engage.ui.NewReaderPostDetailActivity
import com.ms.engage.ui.NotesDetailsViewKt
import com.ms.engage.ui.PageDetailActivity
import com.ms.engage.ui.learns.LearnDetailsWebView
import com.ms.engage.widget.CustomWebView

import java.io.File

object CommonWebViewSettings {
    /**
     * Tag for the verbose logs that name which activity branch was matched.
     */
    const val TAG = "CommonWebViewSettings"

    /**
     * The type checks form an else-if chain, so an activity matching several types gets only the
     * first matching branch. An activity matching none still gets the shared settings after the
     * chain.
     */
    @SuppressLint("SetJavaScriptEnabled", "Deprecation")
    fun setWebViewSettings(webSettings: WebSettings, activity: Activity) {
        // Detects webviews implementation through inheritance.
        if (activity is BaseWebView) {
            webSettings.domStorageEnabled = true
            webSettings.setDatabaseEnabled(true)
            webSettings.setSupportZoom(true)
            Log.v(TAG, "BaseWebView")
        } else if (activity is CustomWebView) {
            webSettings.domStorageEnabled = true
            webSettings.setSupportZoom(true)
            Log.v(TAG, "CustomWebView")
        } else if (activity is PageDetailActivity) {
            webSettings.domStorageEnabled = true
            webSettings.setDatabaseEnabled(true)
            Log.v(TAG, "PageDetailActivity")
        } else if (activity is LearnDetailsWebView) {
            webSettings.setAppCacheEnabled(true)
            webSettings.domStorageEnabled = true
            Log.v(TAG, "LearnDetailsWebView")
        } else if (activity is NotesDetailsViewKt) {
            webSettings.setAppCacheEnabled(true)

            Log.v(TAG, "NotesDetailsViewKt")
        } else if (activity is NewReaderPostDetailActivity) {
            webSettings.domStorageEnabled = true
            webSettings.setDatabaseEnabled(true)
            Log.v(TAG, "NewReaderPostDetailActivity")
        }
        // Shared settings for every activity: JavaScript may open windows without a user click,
        // and pinch zoom is on with the on-screen zoom buttons hidden.
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Pages may load local files, but file-scheme pages cannot read other files or other
        // origins, and http content inside https pages is blocked.
        webSettings.allowFileAccess = true
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Audio and video may start without a tap from the user.
        webSettings.mediaPlaybackRequiresUserGesture = false
    }

    /**
     * Precondition: activity must be non-null, since it is dereferenced with !! before the camera
     * check. A chooser is returned whether or not a camera intent could be made.
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun showFileChooser( mUploadMessageArray: ValueCallback<Array<Uri>>?, uploadMsg: ValueCallback<Array<Uri>>?, mCameraMsg: String?, activity: Activity?): Intent {
        // Delivering null to the earlier callback ends that pending request before the new one is
        // stored.
        mUploadMessageArray?.onReceiveValue(null)

        // Only these five activity types keep the new callback; for any other activity this method
        // stores it nowhere.
        if (activity is MAWebView) {
            activity.mUploadMessageArray = uploadMsg
        } else if (activity is BaseWebView) {
            activity.mUploadMessageArray = uploadMsg
        } else if (activity is LearnDetailsWebView) {
            activity.mUploadMessageArray = uploadMsg
        } else if (activity is PageDetailActivity) {
            activity.mUploadMessageArray = uploadMsg
        } else if (activity is NewReaderPostDetailActivity) {
            activity.mUploadMessageArray = uploadMsg
        }

        var cameraIntent: Intent? = null

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera option is offered only when some app can handle image capture.
        if (takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
            // Create file where the photo should go
            var file: File? = null
            // The photo file is IMG_ plus the current time in milliseconds, inside the temp docs
            // folder. Any exception while building it drops the camera option instead of failing
            // the call.
            file = try {
                File(FileUtility.getTempDocsFolder(activity),
                    "IMG_" + System.currentTimeMillis() + ".jpg")
            } catch (ex: Exception) {
                // Error occurred while creating the file
                null
            }

            // Continue only if the File was successfully created
            if (file != null) {
                // The activity keeps the same file: path that is put in the PhotoPath extra of the
                // camera intent.
                if (activity is MAWebView) {
                    activity.mCameraMsg = "file:" + file.absolutePath
                } else if (activity is BaseWebView) {
                    activity.mCameraMsg = "file:" + file.absolutePath
                } else if (activity is LearnDetailsWebView) {
                    activity.mCameraMsg = "file:" + file.absolutePath
                } else if (activity is PageDetailActivity) {
                    activity.mCameraMsg = "file:" + file.absolutePath
                } else if (activity is NewReaderPostDetailActivity) {
                    activity.mCameraMsg = "file:" + file.absolutePath
                }
                takePictureIntent.putExtra("PhotoPath", "file:" + file.absolutePath)
                // The output extra (MediaStore.EXTRA_OUTPUT) tells the camera where to write. On
                // API 24 and above a URI from Utility.getFileProvider is used, because handing a
                // raw file URI to another app there raises FileUriExposedException. Older versions
                // take Uri.fromFile.
                takePictureIntent.putExtra("output", if (Build.VERSION.SDK_INT > 23) Utility.getFileProvider(
                    activity,
                    file) else Uri.fromFile(file))
                cameraIntent = takePictureIntent
            }
        } else {
            cameraIntent = null
        }

        // The main target lets the user open any MIME type and pick several items at once.
        val contentIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentIntent.type = "*/*"
        contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        // With no camera app or no file, EXTRA_INITIAL_INTENTS is an empty array, so the chooser
        // lists only the content pickers.
        val intents = if (cameraIntent != null) {
            arrayOf(cameraIntent)
        } else {
            arrayOf<Intent>()
        }
        val chooser = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_INTENT, contentIntent)
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser")
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)

        return chooser
    }

}
