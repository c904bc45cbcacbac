/*
 * Collects media from the camera, gallery or audio recorder and queues each returned item for
 * upload at once. Once all items are uploaded, Done sends one request naming their ids. onCreate
 * reads its extras and starts one picker, and onActivityResult drops files over the size limit,
 * gives each remaining item an attachment and a transaction tag, queues it, and adds it to
 * attachmentList, which a two-column grid shows. Upload callbacks refresh the grid, and
 * updateDoneButtonState rebuilds attachmentIds and uploadTags, which the Done request sends.
 * cacheModified turns the request's result into a handler message, and handleUI either closes the
 * screen or shows the error.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.model.Transaction
import com.ms.engage.upload.MAUploadModel
import com.ms.engage.upload.MAUploadModelQManager
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import java.lang.ref.WeakReference
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class MediaGalleryUploadScreen : EngageBaseActivity() {
	private var uploadMediaAdapter: UploadMediaAdapter? = null
	/**
	 * Backs the grid and is the only source for the id string, and items leave it only through the
	 * delete confirmation.
	 */
	var attachmentList = arrayListOf<CustomGalleryItem>()
	/**
	 * Holds one empty string per uploaded item and is rebuilt with attachmentIds, and the Done
	 * request passes it in two argument positions.
	 */
	private val uploadTags = arrayListOf<String>()
	/**
	 * When null or empty, getProjectTag gives "N" in place of "C:<id>".
	 */
	private var projectId: String? = null
	/**
	 * Holds only the most recently queued model, since each queueUploadModel call replaces it.
	 */
	private var uploadModel: MAUploadModel? = null
	var headerBar: MAToolBar? = null
	private var attachmentIds: String? = ""
	lateinit var instance: WeakReference<MediaGalleryUploadScreen>
	/**
	 * Assigned only in handleBack when items exist, so dismissAlertDialog needs the discard prompt
	 * to have been shown first.
	 */
	private lateinit var alertDialog: AppCompatDialog

	override fun onCreate(savedInstanceState: Bundle?) {
		instance = WeakReference(this)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.upload_media)
		headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))
		headerBar!!.setActivityName(getString(R.string.str_upload_media), (instance.get() as AppCompatActivity), true)
		// Both the plus button and Done send clicks to onClick, which tells them apart by the
		// view's tag.
		headerBar!!.setTextAwesomeButtonAction(R.string.far_fa_plus_circle, R.string.far_fa_plus_circle, instance.get() as android.view.View.OnClickListener)
		headerBar!!.setLastActionTextBtn(R.string.done, getString(R.string.done), instance.get() as android.view.View.OnClickListener)
		// Done stays disabled until updateDoneButtonState finds uploaded items.
		disableDoneButton()
		var extras = intent?.extras
		if (extras != null) {
			if (extras.containsKey("projectID")) {
				projectId = extras["projectID"] as String?
			}
			// Only the first matching key, checked in the order isCamera, isVideo, isGallery,
			// isRecordAudio, starts a picker, and only isCamera passes true to the camera
			// launcher.
			if (extras.containsKey("isCamera")) {
				handleTakePhotoVideo(true)
			} else if (extras.containsKey("isVideo")) {
				handleTakePhotoVideo()
			} else if (extras.containsKey("isGallery")) {
				handlePickFromGallery()
			} else if (extras.containsKey("isRecordAudio")) {
				handleRecordAudio()
			}
		}
		// Sets the grid's layout manager, which the adapter created later in onActivityResult
		// relies on.
		init()
	}

	private fun handleBack() {
		// With nothing picked, the screen closes without a prompt.
		if (attachmentList.isEmpty()) {
            isActivityPerformed = true
            finish()
		} else {
			val str_cancel_edit_text = R.string.str_cancel_edit_text
			alertDialog = UiUtility.getDialogBox(instance.get() as Activity, instance.get() as android.view.View.OnClickListener, R.string.discard, str_cancel_edit_text)
			alertDialog.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener {
				alertDialog.dismiss()
				isActivityPerformed = true
				finish()
			}
			alertDialog.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener(ActionClickListener5(this, 2))
			alertDialog.show()
		}
	}

	/**
	 * All three launchers use SELECT_MEDIA_FILE, so onActivityResult treats their results the same
	 * way.
	 */
	fun handleTakePhotoVideo(isCamera: Boolean = false) {
        val intent = KUtility.getCameraIntent(instance.get()!!)
        intent.putExtra("fromMediaUpload", true)
        intent.putExtra("isCamera", isCamera)
        isActivityPerformed = true
        startActivityForResult(intent, SELECT_MEDIA_FILE)
	}

	fun handlePickFromGallery() {
		val extState = Environment.getExternalStorageState()
		// If storage is not mounted, nothing starts and the screen stays as it is.
		if (extState.equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) {
			val intent = Intent(this, CustomGalleryActivity::class.java)
			intent.putExtra("mediaType", "gallery")
			intent.putExtra("isChat", false)
			intent.putExtra("fromMediaUpload", true)
			intent.putExtra("selected_list", arrayListOf<String>())
            isActivityPerformed = true
			startActivityForResult(intent, SELECT_MEDIA_FILE)
		}
	}

	fun handleRecordAudio() {
		val intent = Intent(this, AudioRecordingForAttachment::class.java)
		intent.putExtra("convId", "")
		intent.putExtra("isChat", false)
		intent.putExtra("fromMediaUpload", true)
		isActivityPerformed = true
		startActivityForResult(intent, SELECT_MEDIA_FILE)
	}

	override fun handleUI(msg: Message) {
		when (msg.what) {
			// Only what 1 with request type 352 is handled here, where arg2 3 means the request
			// succeeded and arg2 4 carries an error string in obj.
			1 -> when (msg.arg1) {
				352 -> {
					when (msg.arg2) {
						3 -> {
                            isActivityPerformed = true
							finish()
							MAToast.makeText(instance.get(), "Media Uploaded Successfully", 0)
						}
						4 -> {
							val error = msg.obj as String
							// An error made only of characters at or below a space shows no toast.
							if (error.trim { it <= ' ' }.isNotEmpty()) MAToast.makeText(instance.get(), error, 0)
						}
					}
				}
				else -> super.handleUI(msg)
			}
		}
	}

	fun init() {
		val list = findViewById<EmptyRecyclerView>(R.id.uploadList)
		list.layoutManager = GridLayoutManager(instance.get(), 2)
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		when (keyCode) {
			KeyEvent.KEYCODE_BACK -> handleBack()
		}
		// Returns false for every key, after back has run handleBack.
		return false
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				handleBack()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// A cancelled picker closes the screen only when nothing was added earlier.
		if (resultCode != RESULT_OK) {
			if (attachmentList.isEmpty()) {
                isActivityPerformed = true
                finish()
			}
			return
		}
		when (requestCode) {
			// Assumes an OK result carries data, and an OK result without captured_list goes to
			// the else branch.
			SELECT_MEDIA_FILE -> if (data!!.hasExtra("captured_list")) {
				disableDoneButton()
				val captured_list: ArrayList<CustomGalleryItem> = data!!.getSerializableExtra("captured_list") as ArrayList<CustomGalleryItem>
				Log.d("captured_list", captured_list.size.toString())
				val toBeRemoved = arrayListOf<CustomGalleryItem>()
				var maxError = false
				var fileName = ""
				if (captured_list.size > 0) {
					for (i in captured_list) {
						// Items that checkForFileSize flags against 200 are collected. For
						// example, oversized a.mp4 and b.mp4 give "a.mp4,b.mp4 " followed by the
						// formatted limit message, after the substring cuts the trailing comma.
						val maxVideoSize = FileUtility.checkForFileSize(i.fileSize, 200)

						if (maxVideoSize) {
							fileName += i.fileName.toString() + ","
							toBeRemoved.add(i)
							maxError = true
						}
					}
					if (maxError) {
						mHandler.sendMessage(mHandler.obtainMessage(-1, 1, 1, fileName.substring(0, fileName.length - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200")))
					}

					// Flagged items are removed after the loop, so the list being iterated is not
					// changed during iteration.
					captured_list.removeAll(toBeRemoved)
				}
				val projectTag = arrayOf(getProjectTag())
				for (i in captured_list) {
					// Passes the current time in milliseconds as the second argument when building
					// the item's attachment.
					val imgAttachment = Utility.getAttachment(i, System.currentTimeMillis().toString(), null, null)
					i.attachmemt = imgAttachment
					i.uploadedTempFile = MFile("", i.fileName)
					// Each item gets its own transaction id as its upload tag
					val transaction = Transaction(1, projectTag, arrayListOf<String>()) as MTransaction
					queueUploadModel(i, transaction.id)
				}
				attachmentList.addAll(captured_list)
				when {
					uploadMediaAdapter == null -> {
						uploadMediaAdapter = UploadMediaAdapter(instance.get()!!.baseContext, attachmentList, instance.get() as android.view.View.OnClickListener)
						findViewById<EmptyRecyclerView>(R.id.uploadList).adapter = uploadMediaAdapter
					}
					else -> {
						uploadMediaAdapter!!.setData(attachmentList)
					}
				}
				// Returns when there are items, otherwise it falls through and closes the screen,
				// which happens for example when every item was over the limit and nothing was
				// picked before.
				if (attachmentList.isNotEmpty()) return
			} else {
				if (attachmentList.isNotEmpty()) return
			}
			else -> return
		}
        isActivityPerformed = true
        finish()
	}

	override fun onClick(view: android.view.View?) {
		when (view!!.id) {
			R.id.image_action_btn -> if (view.tag == R.string.far_fa_plus_circle) {
				UiUtility.showAddMediaDialog(instance.get() as BaseActivity, projectId)
			}
			R.id.action_btn -> if (view.tag == R.string.done) {
				ProgressDialogHandler.show(instance.get() as FragmentActivity, getString(R.string.processing_str), true,
						false, DIALOG_CHOICE_PROCESSING)
				// Sends the ids and tags from the last updateDoneButtonState pass, together with
				// this screen as the cache listener that receives the result.
				RequestUtility.sendUploadFilesRequest(getProjectTag(), attachmentIds, uploadTags, uploadTags, instance.get() as ICacheModifiedListener)
			}
			// Queues the tapped item again under a fresh transaction id, then refreshes the grid
			// and rechecks Done.
			R.id.views_count_view -> {
				val transaction = Transaction(1, arrayOf(getProjectTag()), arrayListOf<String>()) as MTransaction
				val imgAttachment = view.tag as CustomGalleryItem
				queueUploadModel(imgAttachment, transaction.id)
				uploadMediaAdapter?.notifyDataSetChanged()
				updateDoneButtonState()
			}
			R.id.pinned_view -> {
				val msg = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_one_attachment) + "?"
				val title = R.string.str_delete
				val confirmAlertDialog = UiUtility.getDialogBox(instance.get() as Activity, instance.get() as android.view.View.OnClickListener, getString(title), msg)
				confirmAlertDialog.setTitle(title)
				// Yes removes the item through onUploadOptionClick, and No only closes this
				// dialog.
				confirmAlertDialog.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener { onUploadOptionClick(this, view, confirmAlertDialog, it) }
				confirmAlertDialog.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener {
					confirmAlertDialog.dismiss()
				}
				confirmAlertDialog.setCancelable(true)
				confirmAlertDialog.show()
			}
			else -> super.onClick(view)
		}
	}

	private fun queueUploadModel(attachment: CustomGalleryItem, transactionId: Int) {
		// Each call makes a new model with the transaction id as a string and "MEDIA_GALLERY", and
		// stores that id on the item as its tag.
		uploadModel = MAUploadModel(null, attachment, transactionId.toString(), "MEDIA_GALLERY", projectId)
		attachment.tag = transactionId
		MAUploadModelQManager.getInstance().addModelToQueue(uploadModel)
	}

	private fun disableDoneButton() {
		headerBar!!.getActionBtnTextByTag(R.string.done)!!.isEnabled = false
	}

	override fun onUploadFileHandled(obj: Any?, response: Any?) {
		// Of the upload callbacks, only this one also rechecks Done, while the others just redraw
		// the grid.
		uploadMediaAdapter!!.notifyDataSetChanged()
		updateDoneButtonState()
	}

	// Enables Done only once every attachment has finished uploading
	private fun updateDoneButtonState() {
		var hasUploads = false
		attachmentIds = ""
		// attachmentIds and uploadTags are cleared before every pass, so both always reflect the
		// list as it is now.
		uploadTags.clear()
		for (item in attachmentList) {
			// Stops at the first item whose status is not 1 and leaves Done as it was. For
			// example, with three items where the second is not 1, attachmentIds holds only the
			// first id.
			if (item.attachmemt.status != 1) {
				return
			}
			// Ids are joined with a trailing comma; for example, ids 5 and 9 give "5,9,",
			// rebuilt from empty on each pass.
			attachmentIds += item.attachmemt.id + ','
			uploadTags.add("")
			hasUploads = true
		}
		// An empty list leaves hasUploads false, so Done is disabled.
		if (hasUploads) {
			headerBar!!.getActionBtnTextByTag(R.string.done)!!.isEnabled = true
		} else {
			disableDoneButton()
		}
	}

	private fun getProjectTag(): String {
		// For example, projectId "42" gives "C:42".
		return when (projectId.isNullOrEmpty()) {
			false -> "C:$projectId"
			else -> "N"
		}
	}

	override fun OnUploadStarted(tag: Any?, extra: Any?) {
		uploadMediaAdapter!!.notifyDataSetChanged()
	}

	override fun OnUploadFailure(tag: String?) {
		uploadMediaAdapter!!.notifyDataSetChanged()
	}

	override fun OnUploadSuccess(obj: Any?) {
		uploadMediaAdapter!!.notifyDataSetChanged()
	}

	override fun OnUploadCancel() {
		uploadMediaAdapter!!.notifyDataSetChanged()
	}

	override fun cacheModified(transaction: MTransaction): MResponse {
		val response = super.cacheModified(transaction)
		val requestType = transaction.requestType
		// The processing dialog is dismissed for every transaction, before the handled check runs.
		ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, DIALOG_CHOICE_PROCESSING)
		if (!response.isHandled) {
			if (response.isError) {
				val errorString = response.errorString
				when (requestType) {
					// Results are posted to mHandler, so the toast or the closing of the screen
					// happens in handleUI and not in this callback.
					352 -> mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, errorString))
				}
			} else {
				when (requestType) {
					352 -> {
						// Send message to handle UI
						mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))
						// Marks the cached media gallery for a refresh after a successful upload
						// request.
						Cache.mediaGalleryForceRefresh = true
					}
				}
			}
		}
		return response
	}

	companion object {
		const val SELECT_MEDIA_FILE = 8
		const val DIALOG_CHOICE_PROCESSING = "1"

		/** No in the discard prompt keeps the screen. */
		@JvmStatic
		fun dismissAlertDialog(screen: MediaGalleryUploadScreen, view: View) = screen.alertDialog.dismiss()

		@JvmStatic
		fun onUploadOptionClick(screen: MediaGalleryUploadScreen, view: View, confirmAlertDialog: AppCompatDialog, v: View) = with(screen) {
			// Removes the list element equal to the tapped view's tag. If none matches, the list
			// stays the same, but the grid is still refreshed and Done is still rechecked.
			attachmentList.remove(view.tag)
			uploadMediaAdapter?.notifyDataSetChanged()
			updateDoneButtonState()
			confirmAlertDialog.dismiss()
		}
	}
}
