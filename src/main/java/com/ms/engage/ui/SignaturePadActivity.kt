/*
 * Screen where the user draws a signature, which is then saved as a JPEG and queued for upload.
 * The SignaturePad reports strokes through onSigned and onClear, which set signed and call
 * setActionBtnState to enable or disable the Apply button and the clear link. Apply writes a
 * white-backed JPEG into an app-specific pictures folder, queues an UploadTransaction with this
 * activity as listener and shows the progress overlay. onUploadFileHandled parses the server
 * reply, and on success it returns url and id as the activity result, deletes the local file and
 * finishes.
 */
package com.ms.engage.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ms.engage.R
import com.ms.engage.callback.IFileUploadListener
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.UploadTransaction
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.signaturepad.views.SignaturePad

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.util.Hashtable

import org.json.JSONException
import org.json.JSONObject

class SignaturePadActivity : EngageBaseActivity(), SignaturePad.OnSignedListener {
    /**
     * Weak self-reference set first in onCreate. Later code calls get() on it, several times with
     * !!, so nothing that touches it may run before onCreate.
     */
    lateinit var instance: WeakReference<SignaturePadActivity>
    /**
     * True once the pad reports a stroke, and it decides whether Apply and the clear link are
     * active.
     */
    private var signed = false
    lateinit var headerBar: MAToolBar
    var actionBtn: TextView? = null
    /**
     * Matched in onRequestPermissionsResult to pick out this screen's storage request.
     */
    private val REQUEST_CODE = 1
    /**
     * Set only after a transaction is queued and deleted on a successful upload reply. Because of
     * the null-safe call there, a reply with no queued file deletes nothing.
     */
    private var pendingFile: File? = null
    private val permissions = arrayOf<String>(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Sets signed to false and refreshes the buttons here, without waiting for the pad's onClear
     * callback.
     */
    private fun clearSignaturePad(v: View?) {
        val mSignaturePad: SignaturePad = this.findViewById<View>(R.id.signaturePad) as SignaturePad
        mSignaturePad.clear()
        signed = false
        setActionBtnState()
    }

    /**
     * Only the apply button is handled here. An IOException while writing logs the trace, shows
     * img_upload_failed and queues no upload.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.action_btn -> {
                var outputFile: File
                val signatureBitmap: Bitmap =
                    (this.findViewById<View>(R.id.signaturePad) as SignaturePad).signatureBitmap
                try {
                    // The name uses the current millisecond time, for example
                    // Signature_123456.jpg, so each Apply writes a new file in the same folder.
                    outputFile = this.createSignatureDirectory(getString(R.string.sdcard_path))
                    outputFile =
                        File(outputFile, java.lang.String.format("Signature_%d.jpg", System.currentTimeMillis()))
                    KUtility.makeNoMediaFileInAllPath(getString(R.string.sdcard_path)) // for excluding signature from gallery
                    saveBitmapToJPG(signatureBitmap, outputFile)
                    // The upload is queued only after the JPEG is fully written. A write failure
                    // jumps to the catch and skips the upload.
                    uploadSignatureFile(outputFile)
                } catch (e: IOException) {
                    e.printStackTrace()
                    MAToast.makeText(instance.get(), getString(R.string.img_upload_failed), Toast.LENGTH_SHORT)
                }
            }

            else -> super.onClick(v)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.instance = WeakReference<SignaturePadActivity>(this)
        this.setContentView(R.layout.signature_pad_activity)
        // The permission is requested but not awaited. The screen builds either way, and a denial
        // only shows a toast in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                this.instance.get()!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this.instance.get()!!, this.permissions, REQUEST_CODE)
        }

        headerBar = MAToolBar(instance.get(), findViewById<View>(R.id.toolbar) as Toolbar)
        headerBar.setActivityName(getString(R.string.str_draw), instance.get(), true)
        headerBar.setTextButtonAction(
            R.string.str_apply,
            getString(R.string.str_apply),
            instance.get()
        )
        // Looked up by the same string resource tag passed to setTextButtonAction. If this returns
        // null, setActionBtnState, onSigned and onClear do nothing.
        actionBtn = headerBar.getActionBtnTextByTag(R.string.str_apply)
        // Starts disabled, because signed stays false until the first stroke.
        setActionBtnState()

        val mSignaturePad = findViewById<SignaturePad>(R.id.signaturePad)
        mSignaturePad.setOnSignedListener(this)
    }

    private fun createSignatureDirectory(folderName: String?): File {
        // App-specific pictures directory on external storage.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), folderName)

        // mkdirs returns false both on failure and when the folder already exists, so this log
        // line also appears on reuse, and the path is returned in both cases.
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created")
        }
        return file
    }

    @Throws(IOException::class)
    fun saveBitmapToJPG(bitmap: Bitmap, photo: File?) {
        // JPEG has no alpha channel, so the signature is first drawn on an opaque white canvas of
        // the same size. Transparent areas then come out white.
        val newBitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val stream: OutputStream = FileOutputStream(photo)
        try {
            // Quality 100 is the encoder's highest setting. A false return becomes an IOException
            // so the caller's catch shows the failure toast, and the finally block still closes
            // the stream.
            if (!newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                throw IOException("JPEG compression failed")
            }
        } finally {
            stream.close()
        }
    }

    /**
     * Writes the SVG text into a timestamped file under the Acme pictures folder. It returns true
     * only if writing and closing finished; an IOException is logged and gives false.
     */
    fun addSvgSignatureToGallery(signatureSvg: String?): Boolean {
        var result = false
        try {
            val file = createSignatureDirectory("Acme")
            val svgFile = File(
                file,
                java.lang.String.format("Signature_%d.svg", System.currentTimeMillis())
            )
            val stream: OutputStream = FileOutputStream(svgFile)
            try {
                val writer = OutputStreamWriter(stream)
                writer.write(signatureSvg)
                // Closing the writer pushes its buffered characters into stream before the flush
                // and close below.
                writer.close()
                stream.flush()
            } finally {
                stream.close()
            }
            result = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    override fun onStartSigning() {}

    override fun onSigned() {
        // Ignored until actionBtn exists, so signed changes only once the Apply button has been
        // found.
        if (actionBtn != null) {
            signed = true
            setActionBtnState()
        }
    }

    override fun onClear() {
        if (actionBtn != null) {
            signed = false
            setActionBtnState()
        }
    }

    /**
     * When enabled, the button has full opacity and this activity as its click listener, and a
     * theme-coloured clear link is shown and wired to clearSignaturePad. When disabled, the button
     * is at 0.4 alpha, both listeners are removed and the link is hidden, so a tap cannot reach
     * onClick.
     */
    private fun setActionBtnState() {
        if (actionBtn != null) if (signed) {
            actionBtn!!.isEnabled = true
            actionBtn!!.setAlpha(1.0f)
            actionBtn!!.setOnClickListener(this.instance.get())
            findViewById<TextView>(R.id.clearSignPad).show()
            findViewById<TextView>(R.id.clearSignPad).setTextColor(
                instance.get()!!.let {
                    ContextCompat.getColor(
                        it,
                        R.color.theme_color
                    )
                })
            findViewById<TextView>(R.id.clearSignPad).setOnClickListener { clearSignaturePad(it) }
        } else {
            actionBtn!!.isEnabled = false
            actionBtn!!.alpha = 0.4f
            actionBtn!!.setOnClickListener(null)
            findViewById<TextView>(R.id.clearSignPad).hide()
            findViewById<TextView>(R.id.clearSignPad).setOnClickListener(null)
        }
    }

    private fun showProgress(status: Boolean) {
        if (status) findViewById<RelativeLayout>(R.id.progressBar).show() else findViewById<RelativeLayout>(
            R.id.progressBar
        ).hide()
    }

    private fun uploadSignatureFile(file: File) {
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            var urlValue: String? = FileUtility.getUploadUrl()
            // The Felix ID is appended directly to the base URL with no separator; a base of "U"
            // and an ID of "7" give "U7".
            urlValue = urlValue + Utility.getFelixID(this.instance.get())
            val transactionData =
                arrayOf(urlValue, file.absolutePath, "DEADBEEF", file.getName())
            val transaction = UploadTransaction(
                32, transactionData,
                this.instance.get() as IFileUploadListener?, null
            )
            TransactionQManager.getInstance().addUploadProfileToQueue(transaction)
            // The overlay stays visible until onUploadFileHandled hides it.
            showProgress(true)
            pendingFile = file
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * The four upload lifecycle callbacks are empty, so the outcome is handled only in
     * onUploadFileHandled.
     */
    override fun OnUploadStarted(transaction: Any?, from: Any?) {
    }

    override fun OnUploadSuccess(from: Any?) {
    }

    override fun OnUploadFailure(urlString: String?) {
    }

    override fun OnUploadCancel() {
    }

    /**
     * Acts only when tag equals "hashtable", ignoring case; any other tag just hides the progress.
     * Expects "extra_info" JSON with "uploaded", "status", "url" and an "info" array whose first
     * entry has "id". A null or blank response posts img_upload_failed to mHandler. A missing key
     * throws JSONException, which is logged and shows img_upload_failed.
     */
    override fun onUploadFileHandled(result: Any?, tag: Any?) {
        // Progress is cleared before anything else, so every path below, including failures and
        // other tags, ends with no spinner.
        if (progressDialog_new != null) progressDialog_new!!.cancel()
        showProgress(false)
        val fAttachmentInfo: JSONObject
        try {
            if (tag != null && (tag as String).equals("hashtable", ignoreCase = true)) {
                val transactionsResult: Hashtable<String, String>? =
                    result as Hashtable<String, String>?
                if (transactionsResult != null) {
                    val responseString = transactionsResult["extra_info"]
                    if (responseString != null) {
                        // The trim drops spaces and control characters, so a reply of only
                        // whitespace or newlines counts as blank.
                        if (responseString.trim { it <= ' ' }.length > 0) {
                            fAttachmentInfo = JSONObject(responseString)

                            Log.d("@@", "onUploadFileHandled: $fAttachmentInfo")

                            val uploadStatus = fAttachmentInfo.getBoolean("uploaded")
                            // Success needs both uploaded true and status 200. In any other case
                            // the info string is shown as a toast; for example, uploaded true with
                            // status 500 shows info.
                            if (uploadStatus) {
                                if (fAttachmentInfo.getInt("status") == 200) {
                                    val resultIntent = Intent()
                                    resultIntent.putExtra("url", fAttachmentInfo.getString("url"))
                                    resultIntent.putExtra(
                                        "id",
                                        (fAttachmentInfo.getJSONArray("info")[0] as JSONObject).getString("id")
                                    )
                                    setResult(RESULT_OK, resultIntent)
                                    // The local JPEG is deleted only on this path, and failed
                                    // uploads leave it on disk.
                                    pendingFile?.delete()
                                    // Finishing right after setResult returns url and id to the
                                    // calling screen.
                                    handleBack()
                                } else {
                                    val info: String = fAttachmentInfo.getString("info")
                                    MAToast.makeText(instance.get(), info, Toast.LENGTH_SHORT)
                                }
                            } else {
                                val info: String = fAttachmentInfo.getString("info")
                                MAToast.makeText(instance.get(), info, Toast.LENGTH_SHORT)
                            }
                        } else {
                            // Message what 2 with both args -183 carries the failure text to
                            // mHandler. The same message is sent for a blank reply, a missing
                            // extra_info and a null result.
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    2,
                                    -183,
                                    -183,
                                    getString(R.string.img_upload_failed)
                                )
                            )
                        }
                    } else {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                2,
                                -183,
                                -183,
                                getString(R.string.img_upload_failed)
                            )
                        )
                    }
                } else {
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            2,
                            -183,
                            -183,
                            getString(R.string.img_upload_failed)
                        )
                    )
                }
            }
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
            MAToast.makeText(instance.get(), getString(R.string.img_upload_failed), Toast.LENGTH_SHORT)
        }
    }

    private fun handleBack() {
        // Home, the Back and Menu keys, and a successful upload all leave the screen through here.
        isActivityPerformed = true
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> handleBack()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The Menu key also closes the screen like Back. Returning true stops the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE) {
            // An empty grantResults is treated the same as a denial.
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    instance.get(),
                    "Cannot write images to external storage", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
