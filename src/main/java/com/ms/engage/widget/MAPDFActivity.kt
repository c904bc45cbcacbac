/*
 * Hosts an MAPdfViewer fragment tagged "MAPdfViewer" and relays finished cache transactions to it
 * and to the toolbar. cacheModified runs first for each transaction. Unless the base class already
 * handled it, cacheModified either dismisses the progress dialog or posts a message to mHandler,
 * with the request type in arg1 and 3 for success or 4 for error in arg2. handleUI then acts on
 * that message. onCreate copies the launch extras into the fragment's arguments, and
 * onActivityResult passes a chosen folder id to the fragment.
 */
package com.ms.engage.widget

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.DocsCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class MAPDFActivity : BaseActivity(), View.OnClickListener {
    lateinit var headerBar: MAToolBar
    var showAction: Boolean = true

    public override fun cacheModified(transaction: MTransaction): MResponse? {
        val response = super.cacheModified(transaction)
        // When the base class has already handled the transaction, nothing is posted.
        if (response.isHandled) {
            return response
        }

        val iCacheType = transaction.requestType
        if (response.isError) {
            var message: Any? = response.errorString
            // On error, types 368, 371 and 381 post the error text as obj, and 369 and 373 only
            // dismiss the dialog. Any other type does nothing here. For example, a 371 error with
            // text "Timeout" becomes a message with arg1 371, arg2 4 and obj "Timeout", which
            // handleUI turns into a dismissed dialog and a toast.
            if (iCacheType == 368) {
                mHandler.sendMessage(mHandler.obtainMessage(1, iCacheType, 4, message))
            } else if (iCacheType == 369) {
                ProgressDialogHandler.dismiss(this@MAPDFActivity, "1")
            } else if (iCacheType == 371) {
                mHandler.sendMessage(mHandler.obtainMessage(1, iCacheType, 4, message))
            } else if (iCacheType == 373) {
                ProgressDialogHandler.dismiss(this@MAPDFActivity, "1")
            } else if (iCacheType == 381) {
                mHandler.sendMessage(mHandler.obtainMessage(1, iCacheType, 4, message))
            }
        } else {
            // On success, 373 has no branch, so it posts nothing and leaves any dialog open.
            if (iCacheType == 368) {
                mHandler.sendMessage(mHandler.obtainMessage(1, iCacheType, 3))
            } else if (iCacheType == 369) {
                ProgressDialogHandler.dismiss(this@MAPDFActivity, "1")
            } else if (iCacheType == 371) {
                // extraInfo is read as the document id and looked up in DocsCache.masterDocsList.
                // If no document is found, the method returns early without posting.
                val documentId: String = "" + transaction.extraInfo
                val advancedDocument: AdvancedDocument = DocsCache.masterDocsList.get(documentId) ?: return response
                mHandler.sendMessage(mHandler.obtainMessage(1, iCacheType, 3, advancedDocument.name))
            } else if (iCacheType == 381) {
                // extraInfo is passed through as obj so the fragment can receive it in handleUI.
                mHandler.sendMessage(mHandler.obtainMessage(1, iCacheType, 3, transaction.extraInfo))
            }
        }
        return response
    }

    override fun handleUI(message: Message) {
        // Dispatch uses arg1, the request type set in cacheModified. Types this method does not
        // list go to the base class.
        when (message.arg1) {
            381 -> {
                // A non-null obj reaches the fragment on both outcomes. On an error, that obj is
                // the error text, which is then also shown as a toast.
                if (message.obj != null) {
                    val fragment = supportFragmentManager.findFragmentByTag("MAPdfViewer")
                    fragment?.let {
                        (it as MAPdfViewer).updatedFileAction(message.obj.toString())
                    }
                }
                if (message.arg2 == 4) {
                    val obj = message.obj ?: return
                    val status = obj.toString()
                    MAToast.makeText(this@MAPDFActivity, status, Toast.LENGTH_LONG)
                }
            }
            371 -> {
                ProgressDialogHandler.dismiss(this, "1")
                val obj = message.obj
                if (message.arg2 == 4 && obj != null) {
                    val status = obj.toString()
                    MAToast.makeText(this@MAPDFActivity, status, Toast.LENGTH_LONG)
                } else if (obj != null) {
                    // On success, obj is the document name found in cacheModified, and it becomes
                    // the toolbar title.
                    headerBar.setActivityName(obj.toString() + "", this@MAPDFActivity, true)
                }
            }
            368 -> {
                ProgressDialogHandler.dismiss(this, "1")
                val obj = message.obj
                // The activity stays open only for an error with text. Success, or an error
                // without text, finishes the activity.
                if (message.arg2 == 4 && obj != null) {
                    val status = obj.toString()
                    MAToast.makeText(this@MAPDFActivity, status, Toast.LENGTH_LONG)
                } else {
                    isActivityPerformed = true
                    finish()
                }
            }
            else -> {
                super.handleUI(message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100 && data?.extras != null) {
            // Result 100 carries the destination folder id, with "0" used when it is absent; a
            // cancelled picker returns no data and moves nothing.
            val folderId: String? =data?.extras?.getString("folderId", "0")
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag("MAPdfViewer")
            fragment?.let {
                (it as MAPdfViewer).sendMoveFilesRequest(folderId ?: "0")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // app icon in action bar clicked; go home
                isActivityPerformed = true
                finish()
            }

        }
        // Returning true for every item marks each menu selection as consumed here.
        return true
    }

    override fun onClick(v: View?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ma_pdf_view)
        headerBar = MAToolBar(this, findViewById<View>(R.id.toolbar) as Toolbar)
        // The title starts empty and changes only when a 371 success message supplies a document
        // name.
        headerBar.setActivityName("", this@MAPDFActivity, true,false,true)
        if (intent.extras != null) {
            val url: String? = intent.extras!!.getString("DownloadUrl", null)
            val downloadPath: String? = intent.extras!!.getString("DownloadPath", "")
            val filename: String? = intent.extras!!.getString("filename", null)
            val id: String? = intent.extras!!.getString("docID", null)

            // Defaults to true when the extra is absent.
            showAction = intent.extras!!.getBoolean("showAction", true)
            val fragment: MAPdfViewer = MAPdfViewer()
            val bundle: Bundle = Bundle()
            bundle.putString("DownloadUrl", url)
            bundle.putString("DownloadPath", downloadPath)
            bundle.putString("filename", filename)
            // The fragment receives the "docID" extra under the key "id".
            bundle.putString("id", id)
            fragment.setArguments(bundle)
            // The tag must match the one used by findFragmentByTag in handleUI and
            // onActivityResult, or those lookups find nothing.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment, "MAPdfViewer").commit()
        } else {
            // Without extras there is nothing to open, so the activity closes at once.
            isActivityPerformed = true
            finish()
        }
    }
}
