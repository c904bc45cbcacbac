/*
 * Lists the device's audio tracks from MediaStore in a recycler list and returns the one the user
 * picks to the calling screen as an activity result. onCreate builds the toolbar with a Done
 * button, starts it disabled and checks the storage read permission. If the permission is already
 * held, tracks load at once; otherwise they load from onRequestPermissionsResult after the user
 * grants it. getAudioFiles filters the rows, then attaches an AudioAdapter that reports selections
 * back through audioSelected. Done is only clickable once a track is selected, and clicking it
 * sends the track back under "updated_list" with mimetype "audio".
 */
package com.ms.engage.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.R
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

@SuppressLint("SetJavaScriptEnabled", "Deprecation")
class AudioFileManagerActivity : EngageBaseActivity(), AudioAdapter.AudioTrackListener {
    /**
     * Stays null until getAudioFiles attaches the list, so any earlier toggleActionButton call
     * sees no selection.
     */
    var audioAdapter: AudioAdapter? = null
    /**
     * Weak handle to this activity, passed to the toolbar, layout manager, divider and adapter as
     * their context.
     */
    lateinit var instance: WeakReference<AudioFileManagerActivity>
    lateinit var headerBar: MAToolBar
    /**
     * Filled by getAudioFiles, which only appends, and shared with the adapter as its backing
     * list.
     */
    val audioArrayList: ArrayList<CustomGalleryItem> = ArrayList()
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    val PERMISSION_READ = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this@AudioFileManagerActivity)
        setContentView(R.layout.audio_file_manager_activity)
        headerBar = MAToolBar(
            instance.get(),
            findViewById<Toolbar>(R.id.toolbar)
        )
        headerBar.setActivityName("Select Audio", instance.get(), true, false)
        headerBar.setTextButtonAction(
            R.string.done,
            getString(R.string.done), instance.get()
        )
        // Runs before any adapter exists, so Done starts disabled and greyed.
        toggleActionButton()

        // When the permission still has to be requested, loading waits for the permission result
        // callback instead.
        if (checkPermission()) {
            getAudioFiles()
        }
    }

    /**
     * The adapter calls this when the selected track changes, so Done's enabled state is worked
     * out again.
     */
    override fun audioSelected() {
        toggleActionButton()
    }

    /**
     * Returns true only if the permission is already granted; otherwise it fires the system prompt
     * and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this@AudioFileManagerActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this@AudioFileManagerActivity, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), PERMISSION_READ
            )
            return false
        }
        return true
    }

    fun getAudioFiles() {
        var cursor: Cursor? = null
        try {
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            // Null selection and sort arguments ask for every audio row on external storage, in
            // the provider's default order.
            cursor = contentResolver.query(
                uri, arrayOf(
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.BUCKET_ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.IS_RINGTONE
                ), null, null, null
            )
            if (cursor != null) {
                val idColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                val dataColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                val dateColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)
                val mimeTypeColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)
                val sizeColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)
                val displayNameColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
                val durationColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                val ringtoneColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)
                while (cursor.moveToNext()) {
                    // Get values of columns for a given audio track.
                    val id: String = cursor.getString(idColumn)
                    val sdcardPath: String? = cursor.getString(dataColumn)
                    val fileSize: String = cursor.getString(sizeColumn) ?: ""
                    // MediaStore keeps DATE_MODIFIED in seconds, and the same value is used for
                    // both updatedAt and createdAt.
                    val dateModified = cursor.getLong(dateColumn)
                    val mimeType: String = cursor.getString(mimeTypeColumn) ?: ""
                    val displayName: String = cursor.getString(displayNameColumn) ?: ""
                    val duration: String = cursor.getString(durationColumn) ?: ""
                    val isRingtone: String = cursor.getString(ringtoneColumn) ?: ""
                    var galleryItem = CustomGalleryItem()
                    galleryItem.id = id
                    galleryItem.sdcardPath = sdcardPath
                    galleryItem.updatedAt = dateModified
                    galleryItem.createdAt = dateModified
                    galleryItem.mimeType = mimeType
                    galleryItem.fileSize = fileSize
                    galleryItem.fileName = displayName
                    if (duration.isNotEmpty()) {
                        // Milliseconds are truncated to whole seconds: 185400 ms becomes 185 s,
                        // shown as "03:05". Minutes are not wrapped into hours, so 3725 s shows as
                        // "62:05".
                        val seconds = TimeUnit.SECONDS.convert(duration.toLong(), TimeUnit.MILLISECONDS)
                        val formated = String.format("%02d:%02d", (seconds / 60), (seconds % 60))
                        galleryItem.duration = formated
                    }
                    // Keeps a row only if it is not AMR, has a duration, is flagged as not a
                    // ringtone ("0") and has a non-empty file path.
                    if (mimeType != "audio/amr" && duration.isNotEmpty() && isRingtone == "0" && sdcardPath?.isNotEmpty() == true) {
                        audioArrayList.add(galleryItem)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // Closing sits in its own try so that a failure while closing cannot stop the list
            // from being set up.
            try {
                cursor?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This setup runs even when the query returned no cursor, so the screen then shows an
        // empty list.
        val layoutManager = LinearLayoutManager(instance.get())
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<EmptyRecyclerView>(R.id.audioListView).addItemDecoration(
            SimpleDividerItemDecoration(
                instance.get()
            )
        )
        findViewById<EmptyRecyclerView>(R.id.audioListView).setLayoutManager(layoutManager)
        audioAdapter = AudioAdapter(instance.get()!!, audioArrayList, this)
        findViewById<EmptyRecyclerView>(R.id.audioListView).setAdapter(audioAdapter)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Only the Done button is handled here; every click first goes through the base class
        // handler.
        if (v!!.getId() == R.id.action_btn) {
            val selectedList = ArrayList<CustomGalleryItem>()
            // The result list holds at most the one track selected in the adapter, and it stays
            // empty if no adapter was attached.
            audioAdapter?.let {
                selectedList.add(it.selectedAudioTrack!!)
            }
            val intent = Intent()
            intent.putExtra("updated_list", selectedList)
            intent.putExtra("mimetype", "audio")
            // RESULT_OK together with the extras is what the caller reads to receive the chosen
            // track.
            setResult(RESULT_OK, intent)
            isActivityPerformed = true
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Leaving through the up arrow finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_READ -> run {
                // An empty results array means the request was interrupted; nothing is loaded and
                // no message is shown.
                if (grantResults.size != 0) {
                    if (permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        // On denial only a toast appears and the list stays unloaded until the
                        // screen is opened again.
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            Toast.makeText(
                                this@AudioFileManagerActivity.applicationContext,
                                "Please allow storage permission",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            getAudioFiles()
                        }
                    }
                }
            }
        }
    }

    /**
     * Done is enabled only when an adapter exists and has a selected track. Enabled uses the
     * header title colour at full opacity, and disabled uses grey at half opacity.
     */
    fun toggleActionButton() {
        var actionButton = headerBar.actionButton
        actionButton.isEnabled = actionButton != null && audioAdapter?.selectedAudioTrack != null
        if (actionButton.isEnabled) {
            actionButton.setTextColor(
                ContextCompat.getColor(
                    instance.get()!!,
                    R.color.header_bar_title_txt_color
                )
            )
            actionButton.alpha = 1f
        } else {
            actionButton.setTextColor(
                ContextCompat.getColor(
                    instance.get()!!,
                    R.color.grey_about
                )
            )
            actionButton.alpha = 0.5f
        }
    }
}
