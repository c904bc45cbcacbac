/*
 * Shows a learning certificate or a transcript. When a download URL is given, it shows a PDF in an
 * embedded viewer fragment; otherwise it loads an image with Fresco from the preview URL. onCreate
 * reads the intent extras and finishes at once if it finds no certificate id, transcript id or
 * download URL; otherwise it sets up the toolbar and one of the two display paths. The toolbar's
 * ellipsis button opens a popup whose options depend on which ids are present. Share sends the
 * file the PDF fragment downloaded, and delete sends a request whose outcome cacheModified posts
 * to mHandler for handleUI to act on.
 */
package com.ms.engage.ui.learns

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAPdfViewer
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class CertificatePreviewActivity : EngageBaseActivity() {
    var certificateId: String? = null
    var previewUrl: String? = null
    var courseName: String? = null
    var courseId: String? = null
    /**
     * Set first thing in onCreate. Because it is lateinit, any use before onCreate throws, and
     * every later cast of instance.get() relies on it pointing at this activity.
     */
    lateinit var instance: WeakReference<CertificatePreviewActivity>
    lateinit var headerBar: MAToolBar
    /**
     * When non-empty, onCreate takes the PDF path and the image view is never loaded.
     */
    var downloadUrl: String? = null
    var moreOptionsPopup: PopupWindow? = null
    private var transcriptId: String? = null
    private var transcriptName: String? = null
    /**
     * Only matters together with a non-empty transcriptId: then the header gets no more-options
     * button and its name is set with an extra flag.
     */
    private var fromAddTranscript = false
    private var filename: String? = null
    /**
     * When true, "View course" just finishes this screen instead of opening course details again.
     */
    private var fromCourseDetails = false
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.image_action_btn) {
            // The cast throws if the clicked button's tag is not an Int.
            val actionTag = v.tag as Int
            if (actionTag == R.drawable.main_menu_logo) {
                val optionsList = ArrayList<Int>()
                // A certificate always offers View course and Share. Otherwise each option depends
                // on its own field: a transcript with a download URL gets Share and Delete, and
                // one without a URL gets only Delete.
                if (certificateId != null) {
                    optionsList.add(R.string.str_view_course)
                    optionsList.add(R.string.str_share)
                } else {
                    if (downloadUrl != null)
                        optionsList.add(R.string.str_share)

                    if (transcriptId != null)
                        optionsList.add(R.string.str_delete)
                }

                // Each option is a string resource id; that id comes back as the row's tag in
                // onMoreOptionSelected.
                moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(KUtility.toIntArray(optionsList), instance.get(), { parent, view, position, id -> onMoreOptionSelected(parent, view, position, id) }, getString(R.string.str_mark_everything_as_read))
                // Anchors the popup at the top end of the screen, pushed down by half the header
                // height plus the arrow padding so it sits under the button.
                moreOptionsPopup!!.showAtLocation(findViewById<View>(R.id.image_action_btn), Gravity.TOP or Gravity.END, resources.getDimension(R.dimen.arrow_padding).toInt(), (resources.getDimension(R.dimen.headerbar_height) / 2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt())
            }
        } else if (id == R.id.action_btn) {
            // Selecting hands transcriptId back to the caller as the RESULT_OK data and closes
            // this screen.
            if (v.tag == R.string.select_str) {
                val intent = Intent()
                intent.putExtra("transcriptId", transcriptId)
                setResult(RESULT_OK, intent)
                isActivityPerformed = true
                finish()
            }
        } else
            super.onClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.certificate_preview_activity)
        val extras = intent.extras
        if (extras != null) {
            certificateId = extras.getString("certificateId")
            courseName = extras.getString("courseName")
            downloadUrl = extras.getString("downloadUrl")
            courseId = extras.getString("courseId")
            previewUrl = extras.getString("previewUrl")
            fromCourseDetails = extras.getBoolean("from_course_details")
            if (extras.containsKey("transcriptId"))
                transcriptId = extras.getString("transcriptId")
            if (extras.containsKey("transcriptName"))
                transcriptName = extras.getString("transcriptName")
            if (extras.containsKey("fromAddTranscript"))
                fromAddTranscript = extras.getBoolean("fromAddTranscript")
            if (extras.containsKey("filename"))
                filename = extras.getString("filename")
        }
        // Nothing can be shown without one of these three values, so the screen closes before any
        // view setup.
        if (certificateId.isNullOrEmpty() && transcriptId.isNullOrEmpty() && downloadUrl.isNullOrEmpty()) {
            isActivityPerformed = true
            finish()
            return
        }
        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolBar))
        headerBar.removeAllActionViews()
        // The more-options button is added unless this is a transcript opened with
        // fromAddTranscript. The title is the transcript name, an empty string for a bare download
        // URL, or the course name otherwise.
        if (transcriptId.isNullOrEmpty() || !fromAddTranscript) {
            if (!transcriptId.isNullOrEmpty()) {
                headerBar.setActivityName(transcriptName, instance.get() as AppCompatActivity, true)
            } else if (!downloadUrl.isNullOrEmpty())
                headerBar.setActivityName("", instance.get() as AppCompatActivity, true)
            else
                headerBar.setActivityName(courseName, instance.get() as AppCompatActivity, true)

            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_ellipsis_v, instance.get() as View.OnClickListener)

        } else
            headerBar.setActivityName(transcriptName, instance.get() as AppCompatActivity, true, true)

        if (!downloadUrl.isNullOrEmpty()) {
            val fragment = MAPdfViewer()
            val bundle = Bundle()
            bundle.putString("DownloadUrl", downloadUrl)
            if (!filename.isNullOrEmpty())
                bundle.putString("filename", filename)
            // downloadUrl is non-empty inside this block, so when transcriptId is null the id
            // passed is always "1".
            bundle.putString("Id", transcriptId ?: if (downloadUrl != null) "1" else courseId)
            fragment.arguments = bundle
            // The "MA_PDF" tag is how the share option and onRequestPermissionsResult find this
            // fragment later.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment, "MA_PDF").commit()
            findViewById<SimpleDraweeView>(R.id.image).hide()
            findViewById<FrameLayout>(R.id.container).show()
            // Returning here skips the image setup below, so only one of the two views is ever
            // active.
            return
        }
        findViewById<SimpleDraweeView>(R.id.image).show()
        //show image
        val listener: ControllerListener<Any?> = object : BaseControllerListener<Any?>() {
            override fun onFinalImageSet(id: String, imageInfo: Any?, anim: Animatable?) {
                super.onFinalImageSet(id, imageInfo, anim)
                updateViewSize(findViewById(R.id.image), imageInfo as ImageInfo?)
            }

            override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                super.onIntermediateImageSet(id, imageInfo)
                updateViewSize(findViewById(R.id.image), imageInfo as ImageInfo?)
            }
        }
        // The placeholder drawable is shown as the low-res image until the preview URL loads. The
        // !! throws if fromUri returns null.
        val requestLowRes: ImageRequest = ImageRequest.fromUri(UiUtility.resourceToUri(instance.get() as Context, R.drawable.placeholder_1))!!
        // Passing the old controller lets Fresco reuse it. Retaining the image on failure keeps
        // whatever was last shown if the preview request fails.
        val controller: AbstractDraweeController<*, *>? = Fresco.newDraweeControllerBuilder().setLowResImageRequest(requestLowRes).setImageRequest(ImageRequest.fromUri(previewUrl)).setOldController(findViewById<SimpleDraweeView>(R.id.image).controller).setAutoPlayAnimations(true).setRetainImageOnFailure(true).setControllerListener(listener).build()
        if (controller != null) {
            findViewById<SimpleDraweeView>(R.id.image).controller = controller
        }
    }

    /** region : More Option actions ============================================ */
    private fun onMoreOptionSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            // The tag is the string resource id that onClick put in the options list, so each
            // branch matches one menu entry.
            when (view.tag as Int) {
                R.string.str_view_course -> {
                    if (fromCourseDetails) {
                        isActivityPerformed = true
                        finish()
                    } else {
                        val intent: Intent = Intent(instance.get(), CourseDetailsActivity::class.java)
                        intent.putExtra("courseId", courseId)
                        intent.putExtra("courseName", courseName)
                        intent.putExtra("IS_FROM_LINK", true)
                        intent.putExtra("from_certificate", true)
                        isActivityPerformed = true
                        startActivity(intent)
                    }
                }
                R.string.str_share -> {
                    // Share works only on the PDF path. If there is no "MA_PDF" fragment, the
                    // fragment has no downloaded path yet, or the file is gone, nothing happens,
                    // although the popup is still dismissed.
                    if (this.supportFragmentManager.findFragmentByTag("MA_PDF") is MAPdfViewer) {
                        val fragment = supportFragmentManager.findFragmentByTag("MA_PDF") as MAPdfViewer
                        if (fragment.mFile != null && fragment.mFile!!.localStorageDownloadedPath != null) {
                            val intentShareFile = Intent(Intent.ACTION_SEND)
                            val localStorageDownloadedPath = fragment.mFile!!.localStorageDownloadedPath
                            val file = File(localStorageDownloadedPath)
                            if (file.exists()) {
                                intentShareFile.type = "application/pdf"
                                // Shares through a FileProvider URI with a read grant, so the
                                // receiving app can open the file without direct file access.
                                intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(instance.get() as Context, getString(R.string.str_file_provider_name), file))
                                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                isActivityPerformed = true
                                startActivity(Intent.createChooser(intentShareFile, getString(R.string.str_share_file)))
                            }
                        }
                    }
                }
                R.string.str_delete -> {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(instance.get()!!, R.style.customMaterialDialogNoTiitle)
                    builder.setTitle(getString(R.string.str_delete) + " " + getString(R.string.str_transcript))
                    builder.setMessage(getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_transcript).lowercase(Locale.getDefault()) + "?")
                    // Only the positive button starts the delete; the negative one just closes the
                    // dialog.
                    builder.setPositiveButton(getString(R.string.yes_txt)) { dialog, which -> onDeleteConfirmed(dialog, which) }
                    builder.setNegativeButton(getString(R.string.no_txt)) { dialog, _ -> dialog.dismiss() }
                    val alert: AlertDialog = builder.create()
                    UiUtility.showThemeAlertDialog(alert, instance.get() as Context, getString(R.string.str_delete) + " " + getString(R.string.str_transcript))
                }
            }

        // Runs after every option. It relies on onClick having created the popup, because the !!
        // throws otherwise.
        moreOptionsPopup!!.dismiss()
    }

    fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        // The dialog is tagged DIALOG_DELETING_TRANSCRIPT ("3"), the same tag that handleUI
        // dismisses once the delete request answers.
        ProgressDialogHandler.show(instance.get() as FragmentActivity, getString(R.string.processing_str), true, false, DIALOG_DELETING_TRANSCRIPT)
        // Passing this activity as the listener makes the server's answer arrive in cacheModified.
        RequestUtility.deleteTranscript(instance.get() as ICacheModifiedListener, transcriptId)
        dialog.dismiss()
    }

    /**
     * Returns true for every item, so no menu item reaches the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            isActivityPerformed = true
            finish()
        }
        return true
    }

    override fun cacheModified(transaction: MTransaction?): MResponse {
        Log.d("PreviewActivity", "cacheModified() : BEGIN")
        val response: MResponse = super.cacheModified(transaction)
        // Acts only when the superclass has not already handled the transaction.
        if (!response.isHandled) {
            if (!response.isError) {
                // 664: delete transcript request
                if (transaction?.requestType == 664 && transaction.mResponse.response != null) {
                    // The first request parameter is the transcript id. Only the first matching
                    // entry is removed from the cached list, and the loop breaks at once so the
                    // list is not changed while it is being iterated.
                    val requestId: String = transaction.requestParam[0]
                    for (transcript in Cache.transcriptsModelArrayList) {
                        if (transcript.id == requestId) {
                            Cache.transcriptsModelArrayList.remove(transcript)
                            break
                        }
                    }
                    // arg1 carries the request type and arg2 the outcome, 3 for success and 4 for
                    // error. On error the error string goes in obj for handleUI to show.
                    val msg = mHandler.obtainMessage(1, transaction.requestType, 3)
                    mHandler.sendMessage(msg)
                }
            } else {
                if (transaction?.requestType == 664) {
                    val m = mHandler.obtainMessage(1, transaction.requestType, 4, response.errorString)
                    mHandler.sendMessage(m)
                }
            }
        }
        Log.d("PreviewActivity", "cacheModified() : END")
        return response
    }

    /**
     * Handles only what = 1 with arg1 664; every other message goes to the superclass.
     */
    override fun handleUI(msg: Message?) {
        if (msg != null && msg.what == 1) {
            if (msg.arg1 == 664) {
                // Always dismisses the progress dialog, whether the delete succeeded or failed.
                ProgressDialogHandler.dismiss(instance.get() as FragmentActivity,"3")
                if (msg.obj != null) {
                    MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
                }
                // On success the transcript list is flagged for a forced refresh before this
                // screen closes, so the deleted transcript does not reappear from stale data.
                if (msg.arg2 == 3) {
                    Cache.forceRefreshTranscript = true
                    finish()
                }
            }
        } else {
            super.handleUI(msg)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Stays false unless request code 1000 comes back with every permission granted. A
        // rationale stops the check; a permission that is denied without a rationale also opens
        // the settings dialog and stops it. For example, two granted permissions give true and
        // restart the PDF download, while any other request code or an empty array closes the
        // screen.
        var hasAllPermissionEnabled = false
        if (requestCode == 1000) {
            for (permission in permissions) {
                if (permissions.isNotEmpty()) {
                    val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                    if (showRationale) {
                        hasAllPermissionEnabled = false
                        break
                    } else {
                        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            hasAllPermissionEnabled = true
                        } else {
                            PermissionUtil.showPermissionDialogSetting(instance.get() as BaseActivity, permission, true)
                            hasAllPermissionEnabled = false
                            break
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (hasAllPermissionEnabled) {
            val fragment = supportFragmentManager.findFragmentByTag("MA_PDF")
            if (fragment != null) {
                // The "MA_PDF" tag is only ever given to an MAPdfViewer in onCreate, which is what
                // this cast relies on.
                val pdfViewer = fragment as MAPdfViewer
                pdfViewer.startDownload()
            }
        } else {
            isActivityPerformed = true
            finish()
        }
    }

    /**
     * Helper function to adjust the aspects ratio of the image.
     */
    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            // The width is converted to a float, so the division keeps its fraction: a 1200×900
            // image gives 1.333. A height of 0 yields Infinity, or NaN when both sides are 0.
            val ratio = imageInfo.width.toFloat() / imageInfo.height
            drawView.aspectRatio = ratio
        }
    }

    companion object {
        const val TAG = "CertificatePreviewActivity"
        /**
         * The same value is dismissed in handleUI as the literal "3", so the two must stay equal.
         */
        const val DIALOG_DELETING_TRANSCRIPT = "3"
    }
}
