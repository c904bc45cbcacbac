/*
 * Shows a list of post templates and, once one is picked, opens the share screen with it,
 * sometimes after first collecting a photo, video, GIF or audio attachment. initUI builds an
 * adapter with two callbacks: one shows a popup menu that offers a preview, and the other either
 * opens the share screen directly or shows an options dialog. Each dialog row carries an integer
 * tag that onClick maps to a picker or recorder activity, started for a result. onActivityResult
 * then passes the returned Intent and selectedTemplate to openShareScreen. selectedTemplate must
 * be set by a row tap before any result arrives.
 */
package com.ms.engage.ui.post

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.R
import com.ms.engage.model.AlertPostTemplate
import com.ms.engage.ui.AudioFileManagerActivity
import com.ms.engage.ui.AudioRecordingForAttachment
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.CustomGalleryActivity
import com.ms.engage.ui.GifListActivity
import com.ms.engage.ui.PostPreview
import com.ms.engage.ui.ShareScreen
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class PostTemplateFragment : BaseFragment(), View.OnClickListener {
    /**
     * Request code shared by the camera and both gallery pickers, so onActivityResult treats all
     * their results the same way.
     */
    private val mediaRequestCode = 8

    /**
     * Request code for the audio file manager. The audio recorder uses the literal 6 and the GIF
     * list uses the literal 10 instead.
     */
    private val audioRequestCode = 9

    /**
     * Filtered by mime type prefix in onClick and sent to the gallery picker as its selected_list
     * extra.
     */
    private val galleryItems = ArrayList<CustomGalleryItem>()

    /**
     * Set by the row-tap callback before any picker starts. onActivityResult dereferences it with
     * !!, so a result that arrives while it is null throws.
     */
    var selectedTemplate: AlertPostTemplate? = null

    /**
     * Read from the fragment arguments in onCreate. When true, the list shows
     * Cache.postTemplateList with a blank entry first and the share screen gets isAlert false.
     * When false, the list shows Cache.alertPostTemplateList and the share screen gets isAlert
     * true.
     */
    var isContent = false

    /**
     * Created only when a photo, video or audio template is tapped. onClick dismisses it, so
     * onClick must only be reached from this dialog's rows, or the lateinit access throws.
     */
    lateinit var templateOptionsDialog: AlertDialog

    override fun getLayoutId(): Int = R.layout.alert_template_layout

    /**
     * Sets up the recycler with its empty view and divider. It then waits until the fragment is
     * started before hiding the progress bar and filling the list from Cache.
     */
    override fun initUI() {
        requireView().findViewById<EmptyRecyclerView>(R.id.templateList).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_template))
        requireView().findViewById<EmptyRecyclerView>(R.id.templateList).setEmptyView(requireView().findViewById<TextView>(R.id.emptyText))
        requireView().findViewById<EmptyRecyclerView>(R.id.templateList).addItemDecoration(SimpleDividerItemDecoration(activity))
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            // The first callback opens a row's overflow popup, and the second handles a tap on the
            // row itself.
            val adapter = PostTemplateAdapter(requireContext(), { dto, anchorView ->
                PopupMenu(anchorView.context, anchorView, Gravity.END).run {
                    // Reuses the to-do details menu. Two of its items are hidden, and delete_todo
                    // is retitled as view, which MyMenuItemClickListener treats as a preview.
                    menuInflater.inflate(R.menu.todo_details_menu, menu)
                    menu.findItem(R.id.viewUrSubmissions).isVisible = false
                    menu.findItem(R.id.openFrom).isVisible = false
                    menu.findItem(R.id.delete_todo).apply {
                        isVisible = true
                        title = getString(R.string.view_txt)
                    }
                    setOnMenuItemClickListener(MyMenuItemClickListener(requireContext(), dto))
                    show()
                }
            }, { dto ->
                selectedTemplate = dto
                // Templates are matched by comparing their name with localized strings. Only these
                // three names lead to the attachment dialog; every other template goes straight to
                // the share screen with no attachment.
                if (dto.name == getString(R.string.add_photo) || dto.name == getString(R.string.video) || dto.name == getString(R.string.audio)) {
                    val builder =  AlertDialog.Builder(requireContext())
                    builder.setTitle("")
                    val customView = layoutInflater.inflate(R.layout.dialog_share_screen_footer, null)
                    // Shows the template options section of the shared footer layout and hides its
                    // regular post options.
                    customView.findViewById<View>(R.id.post_options_layout).visibility = View.GONE
                    customView.findViewById<View>(R.id.post_template_options_layout).visibility = View.VISIBLE
                    customView.findViewById<View>(R.id.upload_via_camera_layout).also {
                        (it as TextView).text = String.format(getString(R.string.str_upload_via), getString(R.string.str_camera))
                        it.setOnClickListener(this@PostTemplateFragment)
                    }
                    customView.findViewById<View>(R.id.upload_via_gallery_layout).also {
                        (it as TextView).text = String.format(getString(R.string.str_upload_via), getString(R.string.str_gallery))
                        it.setOnClickListener(this@PostTemplateFragment)
                    }
                    customView.findViewById<View>(R.id.upload_gif_layout).apply {
                        setOnClickListener(this@PostTemplateFragment)
                    }
                    customView.findViewById<View>(R.id.record_audio_layout).also {
                        it.setOnClickListener(this@PostTemplateFragment)
                    }
                    customView.findViewById<View>(R.id.upload_via_file_layout).also {
                        (it as TextView).text = String.format(getString(R.string.str_upload_via), getString(R.string.file))
                        it.setOnClickListener(this@PostTemplateFragment)
                    }
                    val cameraView = customView.findViewById<TextView>(R.id.upload_via_camera_layout)
                    val galleryView = customView.findViewById<TextView>(R.id.upload_via_gallery_layout)
                    val gifView = customView.findViewById<TextView>(R.id.upload_gif_layout)
                    val audioView = customView.findViewById<TextView>(R.id.record_audio_layout)
                    val fileView = customView.findViewById<TextView>(R.id.upload_via_file_layout)
                    // Tags identify the chosen option in onClick
                    if (dto.name == getString(R.string.add_photo)) {
                        cameraView.tag = 101
                        cameraView.visibility = View.VISIBLE
                        galleryView.tag = 102
                        galleryView.visibility = View.VISIBLE
                        gifView.tag = 103
                        gifView.visibility = View.VISIBLE
                        audioView.visibility = View.GONE
                        fileView.visibility = View.GONE
                    } else if (dto.name == getString(R.string.video)) {
                        cameraView.tag = 104
                        cameraView.visibility = View.VISIBLE
                        galleryView.tag = 105
                        galleryView.visibility = View.VISIBLE
                        gifView.visibility = View.GONE
                        audioView.visibility = View.GONE
                        fileView.visibility = View.GONE
                    } else {
                        audioView.tag = 106
                        audioView.visibility = View.VISIBLE
                        fileView.tag = 107
                        fileView.visibility = View.VISIBLE
                        cameraView.visibility = View.GONE
                        galleryView.visibility = View.GONE
                        gifView.visibility = View.GONE
                    }
                    builder.setView(customView)
                    templateOptionsDialog = builder.create()
                    templateOptionsDialog.show()
                    // Clears the dialog window's own background so that only the custom layout is
                    // drawn.
                    templateOptionsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                } else {
                    openShareScreen(dto, null, false)
                }
            }, isContent)
            // In content mode, the cached list is copied into a new mutable list, so inserting the
            // blank entry at index 0 leaves Cache.postTemplateList unchanged. In alert mode, the
            // cached list is passed to the adapter as it is.
            var postTemplateList = if (isContent)
                 Cache.postTemplateList.toMutableList().apply {
                    add(0, AlertPostTemplate(getString(R.string.str_blank), getString(R.string.str_blank_post_info), "000", "", ""))
                }
            else
                Cache.alertPostTemplateList
            adapter.submitList(postTemplateList)
            requireView().findViewById<EmptyRecyclerView>(R.id.templateList).adapter = adapter
        }
    }

    /**
     * Dispatches on the tag set in initUI. A view without one of these tags matches no branch and
     * only dismisses the dialog.
     */
    override fun onClick(view: View?) {
        when (view?.tag) {
            101 -> {
                launchCamera(false)
            }
            102 -> {
                // The gallery opens only when external storage is mounted. Otherwise nothing
                // starts and the dialog simply closes.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) {
                    val selectedList: MutableList<CustomGalleryItem> = ArrayList()
                    // Only items whose mime type starts with image are passed along. For example,
                    // a list holding image/jpeg and video/mp4 items yields just the jpeg one.
                    if (galleryItems.isNotEmpty()) {
                        for (i in galleryItems.indices) {
                            if (galleryItems[i].mimeType.startsWith("image")) {
                                selectedList.add(galleryItems[i])
                            }
                        }
                    }
                    val intent = Intent(parentActivity(), CustomGalleryActivity::class.java)
                    intent.putExtra("mediaType", "image")
                    intent.putExtra("fromCompose", true)
                    intent.putExtra("selected_list", selectedList as ArrayList<CustomGalleryItem>)
                    intent.action = Intent.ACTION_PICK
                    // Set on the host before every activity launch in this fragment.
                    parentActivity().isActivityPerformed = true
                    startActivityForResult(intent, mediaRequestCode)
                }
            }
            103 -> {
                val gifIntent = Intent(parentActivity(), GifListActivity::class.java)
                gifIntent.putExtra("fromShare", true)
                parentActivity().isActivityPerformed = true
                startActivityForResult(gifIntent, 10)
                // Plays a slide-up entry animation for the GIF list while the host screen stays in
                // place.
                parentActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }
            104 -> {
                launchCamera(true)
            }
            105 -> {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) {
                    val selectedList: MutableList<CustomGalleryItem> = ArrayList()
                    if (galleryItems.isNotEmpty()) {
                        for (i in galleryItems.indices) {
                            if (galleryItems[i].mimeType.startsWith("video")) {
                                selectedList.add(galleryItems[i])
                            }
                        }
                    }
                    val intent = Intent(parentActivity(), CustomGalleryActivity::class.java)
                    intent.putExtra("mediaType", "video")
                    intent.putExtra("fromCompose", true)
                    intent.putExtra("selected_list", selectedList as ArrayList<CustomGalleryItem>)
                    intent.action = Intent.ACTION_PICK
                    parentActivity().isActivityPerformed = true
                    startActivityForResult(intent, mediaRequestCode)
                }
            }
            106 -> {
                val intent = Intent(parentActivity(), AudioRecordingForAttachment::class.java)
                // Launched with an empty conversation id, an empty default message and isChat
                // false. Its result comes back under request code 6.
                intent.putExtra("convId", "")
                intent.putExtra("isChat", false)
                intent.putExtra("defaultMessage", "")
                intent.putExtra("fromCompose", true)
                parentActivity().isActivityPerformed = true
                startActivityForResult(intent, 6)
            }
            107 -> {
                val intent = Intent(parentActivity(), AudioFileManagerActivity::class.java)
                parentActivity().isActivityPerformed = true
                startActivityForResult(intent, audioRequestCode)
            }
        }
        // Runs for every tag, closing the options dialog whether or not a launch happened.
        templateOptionsDialog.dismiss()
    }

    // Opens the camera for a photo, or for a video when requested
    private fun launchCamera(video: Boolean) {
        // Video requests add the mode extra with value 2. Photo requests send no mode extra.
        val cameraIntent = KUtility.getCameraIntent(parentActivity())
        cameraIntent.putExtra("fromCompose", true)
        if (video)
            cameraIntent.putExtra("mode", 2)
        parentActivity().isActivityPerformed = true
        startActivityForResult(cameraIntent, mediaRequestCode)
    }

    // Opens the share screen with the chosen template and any picked attachment, then closes this screen
    private fun openShareScreen(dto: AlertPostTemplate, data: Intent?, gif: Boolean) {
        // The template travels as JSON built with Utility.gson. Project extras are added only when
        // the host has them set.
        val shareIntent = Intent(context, ShareScreen::class.java)
        shareIntent.putExtra("FILTER_STRING", getString(R.string.str_write_a_post))
        shareIntent.putExtra("templateContent", Utility.gson.toJson(dto))
        shareIntent.putExtra("isAlert", !isContent)
        if (parentActivity().isProject) {
            shareIntent.putExtra("isProject", parentActivity().isProject)
        }
        if (parentActivity().projectId.isNotEmpty()) {
            shareIntent.putExtra("projectId", parentActivity().projectId)
        }
        // Attachment extras are added only when a picker returned data. The GIF list's result is
        // read from captured_list and every other picker's from updated_list. Each is forwarded
        // under the same key, along with the mimetype.
        if (data != null) {
            shareIntent.putExtra("fromTemplateAttachment", true)
            shareIntent.putExtra("templatename", dto.name)
            shareIntent.putExtra(if (gif) "captured_list" else "updated_list", data.getSerializableExtra(if (gif) "captured_list" else "updated_list"))
            shareIntent.putExtra("mimetype", data.getStringExtra("mimetype"))
        }
        (activity as BaseActivity).isActivityPerformed = true
        startActivity(shareIntent)
        // The host activity is finished after the launch, so the template screen does not stay in
        // the back stack.
        requireActivity().finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, leaving this screen open. For example, request
        // code 10 with RESULT_OK opens the share screen with gif true.
        if (resultCode == Activity.RESULT_OK) {
            // Request codes 6, mediaRequestCode and audioRequestCode all forward with gif false.
            // Only code 10 reads captured_list.
            if ((requestCode == 6 || requestCode == mediaRequestCode))
                openShareScreen(selectedTemplate!!, data, false)
            else if (requestCode == 10)
                openShareScreen(selectedTemplate!!, data, true)
            else if (requestCode == audioRequestCode)
                openShareScreen(selectedTemplate!!, data, false)
        }
    }

    /**
     * Only the retitled delete_todo item acts. It opens PostPreview with the template's name and
     * description, flagged as an alert that is neither an announcement nor must-read.
     */
    inner class MyMenuItemClickListener(context: Context, private val dto: AlertPostTemplate) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == R.id.delete_todo) {
                val intent = Intent(requireContext(), PostPreview::class.java)
                intent.putExtra(Constants.ANNOUNCEMENT, false)
                intent.putExtra(Constants.MUST_READ, false)
                intent.putExtra("is_alert", true)
                intent.putExtra("name", dto.name)
                intent.putExtra("description", dto.description)
                (activity as BaseActivity).isActivityPerformed = true
                startActivity(intent)
            }
            // Returns false even after handling the click, so it is reported as not consumed.
            return false
        }
    }

    /**
     * If there are no arguments or no isContent key, isContent keeps its default of false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey("isContent"))
                isContent = it.getBoolean("isContent")
        }
    }

    /**
     * This is an unchecked cast, so any host other than CreatePostConfigurationScreen throws
     * ClassCastException here.
     */
    fun parentActivity(): CreatePostConfigurationScreen = activity as CreatePostConfigurationScreen
}
