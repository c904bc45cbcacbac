/*
 * Shows a document's or folder's metadata (description, hashtags, editable subfields and view-only
 * subfields) and lets the user edit and save it. onCreate calls init, which fills the header from
 * DocsCache.masterDocsList, and then requests the details. cacheModified turns results for request
 * types 86 and 87 into handler messages. handleUI uses those messages to snapshot
 * Cache.tempFileMetaData into localDocCopy and draw the read-only list. The edit action calls
 * showEditor, which rebuilds the list as editors bound to the cached FileSubfieldModel objects, so
 * pickers and the save step write straight into Cache.tempFileMetaData. A successful save makes
 * the saved cache the new snapshot, while a failed save or a discard copies localDocCopy back into
 * the cache; back and home step out of the hashtag picker, then out of edit mode, and only then
 * finish.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.communication.JsonEncoder
import com.ms.engage.datetimepicker.SlideDateTimeListener
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.model.FileSubfieldModel
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan

import java.lang.ref.WeakReference
import java.util.Date

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Two modes share listContainer: populateFields builds read-only rows and showEditor builds editor
 * rows, both from Cache.tempFileMetaData. Rows are found again by tag: "description",
 * "hashTagView", or the FileSubfieldModel object itself.
 */
class DocMetadataView : EngageBaseActivity() {
    /**
     * Looked up from DocsCache.masterDocsList by docID in init; the activity finishes when the
     * lookup gives null.
     */
    var doc: AdvancedDocument? = null
    /**
     * Snapshot of the last loaded or saved metadata with its own FileSubfieldModel objects;
     * discardEdits and a failed save rebuild the cache from it. It is assigned only in handleUI,
     * so a details response must arrive before anything reads it.
     */
    private lateinit var localDocCopy: MFile

    // for edit mode
    private var editMode: Boolean = false
    /**
     * Set by watcher on any editor text change and by opening the hashtag picker, and cleared only
     * in populateFields. Back and home use it to choose between the discard dialog and leaving
     * edit mode directly.
     */
    var isDirty: Boolean = false

    //Discard dialog views
    private lateinit var alertDialog: AppCompatDialog

    /**
     * Rebuilt several times per mode change: removeAllActionViews is always followed by either the
     * Save text button or the pencil action.
     */
    lateinit var headerBar: MAToolBar
    /**
     * Read from the "docId" extra, defaulting to an empty string when the key is absent; it stays
     * null when the intent has no extras.
     */
    var docID: String? = null

    /**
     * Used wherever a Context, Activity or click listener is needed; it is set first in onCreate
     * because init already reads it.
     */
    lateinit var instance: WeakReference<DocMetadataView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.instance = WeakReference(this)
        setContentView(R.layout.doc_metadata_view)
        init()
        // init must run first because it sets docID; the response comes back through
        // cacheModified, which posts to handleUI.
        RequestUtility.sendDocMetaDataDetailsRequest(docID, "Y", instance.get())
    }

    /**
     * Attached to the description editor and to each subfield editor, always after the initial
     * setText, so filling an editor doesn't mark the screen dirty but any later change, including
     * one made by a picker, does.
     */
    internal var watcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            isDirty = true
        }
    }

    /**
     * Only what == 1 messages are handled here; cacheModified posts them with arg1 as the request
     * type and arg2 as 4 for an error or 3 for success. Other messages go to the base class.
     */
    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            // 86: metadata details response
            if (msg.arg1 == 86) {
                // Details error: the server message is shown and the spinner hidden, and the list
                // is left as it was.
                if (msg.arg2 == 4) {
                    MAToast.makeText(instance.get() as Context, msg.obj as String, Toast.LENGTH_LONG)
                    (findViewById<View>(R.id.progressBar) as RelativeLayout).visibility = View.GONE
                } else {
                    // The snapshot gets new ArrayLists for hashtags and subfields, and its
                    // subfields are refilled with FileSubfieldModel objects built from each cached
                    // field, so it never holds the cached field objects themselves.
                    this.localDocCopy = MFile(Cache.tempFileMetaData)

                    this.localDocCopy.hashtagList = ArrayList(Cache.tempFileMetaData.hashtagList)
                    this.localDocCopy.subfields = ArrayList(Cache.tempFileMetaData.subfields)
                    // Both subfield lists are emptied here and refilled by the two loops below.
                    this.localDocCopy.subfields.clear()
                    this.localDocCopy.viewOnlySubFields.clear()

                    for (field in Cache.tempFileMetaData.subfields) {
                        this.localDocCopy.subfields.add(FileSubfieldModel(field))
                    }

                    for (field in Cache.tempFileMetaData.viewOnlySubFields) {
                        this.localDocCopy.viewOnlySubFields.add(FileSubfieldModel(field))
                    }

                    this.localDocCopy.canEdit = Cache.tempFileMetaData.canEdit

                    // The read-only view is drawn from the cache, not from the snapshot.
                    populateFields()
                }
            }

            // 87: save metadata response
            if (msg.arg1 == 87) {
                // Save error: the cache is rebuilt from localDocCopy, which drops the unsaved
                // edits, and the screen returns to read-only mode.
                if (msg.arg2 == 4) {
                    MAToast.makeText(instance.get() as Context, msg.obj as String, Toast.LENGTH_LONG)
                    (findViewById<View>(R.id.progressBar) as RelativeLayout).visibility = View.GONE

                    // reset cache data
                    Cache.tempFileMetaData = MFile(localDocCopy)
                    // Hashtags and newly built subfield objects are appended onto the new MFile,
                    // so the cache and the snapshot keep separate FileSubfieldModel objects.
                    Cache.tempFileMetaData.hashtagList.addAll(localDocCopy.hashtagList)
                    for (field in localDocCopy.subfields)
                        Cache.tempFileMetaData.subfields.add(FileSubfieldModel(field))
                    this.setEditMode(false)
                } else {
                    // The message can be null, because cacheModified passes null when the response
                    // has no success_msg.
                    if (msg.obj != null)
                        MAToast.makeText(this, msg.obj as String, Toast.LENGTH_SHORT)

                    // setEditMode(false) runs populateFields before the snapshot below is taken,
                    // and populateFields pads short date values in the cached fields.
                    this.setEditMode(false)

                    // keep a copy of the saved data
                    localDocCopy = MFile(Cache.tempFileMetaData)
                    localDocCopy.hashtagList.addAll(Cache.tempFileMetaData.hashtagList)
                    for (field in Cache.tempFileMetaData.subfields)
                        localDocCopy.subfields.add(FileSubfieldModel(field))
                    localDocCopy.canEdit = Cache.tempFileMetaData.canEdit
                }
            }
        } else super.handleUI(msg)
    }


    /**
     * Fills the toolbar and the document header only; metadata is requested by onCreate after this
     * returns.
     */
    fun init() {

        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<View>(R.id.toolbar) as Toolbar)
        headerBar.setActivityName(getString(R.string.str_metadata), instance.get() as AppCompatActivity, true)

        // Without extras it returns right after the toolbar is set, leaving docID null.
        if (intent == null || intent.extras == null) return

        docID = intent.extras!!.getString("docId", "")

        doc = DocsCache.masterDocsList[docID]

        // A document missing from the master list closes the screen, with isActivityPerformed set
        // before finish().
        if (doc == null) {
            isActivityPerformed = true
            finish()
            return
        }
        (findViewById<View>(R.id.doc_title_layout) as RelativeLayout).visibility = View.VISIBLE

        (findViewById<View>(R.id.file_name_view) as TextView).text = doc!!.name

        // Fallback order for the parent label: parentDocName when non-empty; otherwise the folder
        // name of the parent found in the master list, when parentDocID isn't "0"; otherwise the
        // generic files string. Example: an empty name and a parentDocID of "0" give the files
        // string.
        val parentName = when (doc) {
            null -> getString(R.string.str_files)
            else -> {
                if (doc!!.parentDocName.isNotEmpty())
                    doc!!.parentDocName
                else
                    if ((!doc!!.parentDocID.equals("0", ignoreCase = true)) && DocsCache.masterDocsList.get(doc!!.parentDocID) != null)
                        UiUtility.getFolderName(DocsCache.masterDocsList.get(doc!!.parentDocID), instance.get())
                    else
                        getString(R.string.str_files)
            }
        }
        (findViewById<View>(R.id.file_parent_name_view) as TextView).text = parentName

        // Folders get a drawn folder icon as placeholder; files get a preview image, an extension
        // icon or a plain extension placeholder.
        if (doc!!.isFolder) {
            //Show folder drawable
            (findViewById<View>(R.id.profile_img) as SimpleDraweeView).setImageURI("")
            // The icon's font size is half of the 40dp drawable size.
            val size = UiUtility.dpToPx(instance.get() as Context, 40f)
            val drawable = TextDrawable.createDrawableWithoutBold(
                instance.get() as Context,
                "fal_fa_folder",
                size / 2.0,
                ContextCompat.getColor(instance.get() as Context, R.color.folder_color),
                size,
                ContextCompat.getColor(instance.get() as Context, R.color.white),
                Utility.getPhotoShape(instance.get() as Context),
                false
            )
            (findViewById<View>(R.id.profile_img) as SimpleDraweeView).hierarchy.setPlaceholderImage(drawable)

        } else {
            (findViewById<View>(R.id.profile_img) as SimpleDraweeView).setImageURI("")
            (findViewById<View>(R.id.profile_img)).tag = (doc as MFile).docPreviewUrl
            // Spaces in the preview URL are encoded and written back onto the document, so "a
            // b.png" becomes "a%20b.png"; a null URL becomes an empty string in this local only.
            var previewImageUrl = (doc as MFile).docPreviewUrl

            if (previewImageUrl != null) {
                (doc as MFile).docPreviewUrl = previewImageUrl.replace(" ".toRegex(), "%20")
                previewImageUrl = (doc as MFile).docPreviewUrl
            } else {
                previewImageUrl = ""
            }

            // Remote images load only when Utility.canShowImage allows it, the preview URL is
            // non-empty and the name has an image extension; any exception falls back to the
            // extension placeholder with no image.
            if (Utility.canShowImage(TimeUtility.getContext())) {
                if (!previewImageUrl.isNullOrEmpty() && FileUtility.isImageExtension(doc!!.name)) {
                    try {
                        val filePlaceHolder = FileUtility.getImageForExtension(doc!!.name)
                        (findViewById<View>(R.id.profile_img) as SimpleDraweeView).hierarchy.setPlaceholderImage(ContextCompat.getDrawable(TimeUtility.getContext(), filePlaceHolder))
                        previewImageUrl = previewImageUrl.replace(" ".toRegex(), "%20")
                        (findViewById<View>(R.id.profile_img) as SimpleDraweeView).setImageURI(previewImageUrl)
                    } catch (e: Exception) {
                        val filePlaceHolder = FileUtility.getImageForExtension(doc!!.name)
                        (findViewById<View>(R.id.profile_img) as SimpleDraweeView).hierarchy.setPlaceholderImage(ContextCompat.getDrawable(TimeUtility.getContext(), filePlaceHolder))
                        (findViewById<View>(R.id.profile_img) as SimpleDraweeView).setImageURI("")
                    }

                } else {
                    // attributes[0] is a resource id whose name selects the font icon, and
                    // attributes[1] is passed in the drawable's color slot.
                    val attributes = FileUtility.getFontAwesomeTextExtension(FileUtility.getExtentionOfFile((doc as MFile).name))
                    val size = UiUtility.dpToPx(instance.get() as Context, 40f)
                    val drawable = TextDrawable.createDrawableWithoutBold(
                        instance.get() as Context,
                        resources.getResourceName(attributes[0]),
                        size / 2.0,
                        attributes[1],
                        size,
                        ContextCompat.getColor(instance.get() as Context, R.color.white),
                        Utility.getPhotoShape(instance.get() as Context),
                        true
                    )
                    (findViewById<View>(R.id.profile_img) as SimpleDraweeView).hierarchy.setPlaceholderImage(drawable)
                    (findViewById<View>(R.id.profile_img) as SimpleDraweeView).setImageURI("")
                    (findViewById<View>(R.id.profile_img) as SimpleDraweeView).visibility = View.VISIBLE
                }
            } else {
                (findViewById<View>(R.id.profile_img) as SimpleDraweeView).hierarchy.setPlaceholderImage(FileUtility.getImageForExtension(doc!!.name))
                (findViewById<View>(R.id.profile_img) as SimpleDraweeView).setImageURI("")
            }
        }
    }

    /**
     * Handles the edit action and the toolbar text button, whose tag tells the hashtag picker's
     * save (R.string.str_hashtags) apart from the metadata save (R.string.save_txt); other views
     * go to the base class. v must be non-null.
     */
    override fun onClick(v: View?)  {
        val id = v!!.id
        // Entering edit mode swaps the header action to Save before showEditor replaces the
        // read-only rows.
        if (id == R.id.image_action_btn) {
            headerBar.removeAllActionViews()
            headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener)
            this.editMode = true
            this.showEditor()
        } else if (id == R.id.action_btn) {
            val tag = v.tag
            // Picker save copies the fragment's selection into the cached hashtags, when it
            // reported one, refreshes the editor's hashtag row and restores the editor layout and
            // Save button; nothing is sent to the server here.
            if (tag == R.string.str_hashtags) {
                // Found by the tag given in showEditor's commitNow.
                val tagFragment = supportFragmentManager.findFragmentByTag("SelectHastagFragment")

                if (tagFragment is SelectHastagFragment) {
                    if (tagFragment.selectedHashtagsRecieved != null) {
                        Cache.tempFileMetaData.hashtagList.clear()
                        Cache.tempFileMetaData.hashtagList.addAll(tagFragment.selectedHashtagsRecieved)
                    }
                }
                val hashTagView = (findViewById<View>(R.id.listContainer) as LinearLayout).findViewWithTag<View>("hashTagView")
                this.setHashtagText(hashTagView)
                (findViewById<View>(R.id.scrollView) as NestedScrollView).visibility =
                    View.VISIBLE
                (findViewById<View>(R.id.doc_title_layout) as RelativeLayout).visibility =
                    View.VISIBLE
                (findViewById<View>(R.id.fragment_container) as FrameLayout).visibility =
                    View.GONE
                headerBar.setActivityName(getString(R.string.str_metadata), instance.get() as AppCompatActivity, true)
                headerBar.removeAllActionViews()
                headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener)
            } else if (tag == R.string.save_txt) {
                // Read edited values back into the fields
                for (field in Cache.tempFileMetaData.subfields) {
                    // Text and multi-line values live only in their editors until now, so each is
                    // read back from the row tagged with that field object and trimmed; select,
                    // multi_select and date values were already written by their pickers.
                    if (field == null) continue
                    if (field.type == "text" || field.type == "multi_line") {
                        val editView = (findViewById<View>(R.id.listContainer) as LinearLayout).findViewWithTag<View?>(field)
                        if (editView != null)
                            field.userSelectedValue = (editView.findViewById<View>(R.id.value) as TextInputEditText).text.toString().trim()
                    }
                    // The editor pads dates to 13-digit milliseconds, so 1234567890123 is sent as
                    // 1234567890; values of other lengths are sent as they are.
                    if (field.type == "date") {
                        if (field.userSelectedValue.length == 13)                  // time in milli , change it to seconds
                            field.userSelectedValue = (field.userSelectedValue.toLong() / 1000).toString()
                    }
                }

                // The description row is always present in the editor, tagged "description" by
                // showEditor.
                val descriptionView = (findViewById<View>(R.id.listContainer) as LinearLayout).findViewWithTag<View>("description")
                val description = (descriptionView.findViewById<View>(R.id.value) as TextInputEditText).text.toString().trim()
                Cache.tempFileMetaData.description = description

                Utility.hideKeyboard(instance.get() as Activity)

                //checking mandatory fields are filled
                var flag = true
                // Stops at the first required field with an empty value and names it in an alert,
                // and nothing is sent; a cleared date counts as empty.
                for (field in Cache.tempFileMetaData.subfields) {
                    if (field != null && field.required && field.userSelectedValue == "") {
                        flag = false
                        UiUtility.showAlertDialog(instance.get() as Activity, String.format(getString(R.string.is_mandetory), field.name), "")
                        break
                    }
                }
                if (flag) {
                    //code for update data
                    val docDescription = Cache.tempFileMetaData.description

                    // The payload is built by hand as [{"id":value,...}]: text-like values are
                    // quoted after Utility.encodeTags, and select values use JsonEncoder's array
                    // string unquoted.
                    val updatesBuffer = StringBuffer()
                    updatesBuffer.append("[{")
                    if (Cache.tempFileMetaData.subfields.isNotEmpty()) {
                        for (field in Cache.tempFileMetaData.subfields) {
                            if (field == null) continue
                            // Select fields with no chosen keys are skipped; chosen keys are
                            // joined with commas, so keys 3 and 7 give "3,7" before JsonEncoder
                            // converts them.
                            if (field.type == "multi_select" || field.type == "select") {
                                if (field.userSelectedOptions.isEmpty()) continue
                                var optionsString = ""
                                for (optionKey in field.userSelectedOptions) {
                                    if (field.userSelectedOptions.indexOf(optionKey) != field.userSelectedOptions.size - 1)
                                        optionsString += "$optionKey,"
                                    else
                                        optionsString += optionKey
                                }
                                val strArr = JsonEncoder.getRequiredArrayStringValues(optionsString, ",")
                                // A comma follows each entry except the last subfield; when the
                                // last subfield is skipped, the buffer ends in a comma, which is
                                // trimmed below.
                                if (Cache.tempFileMetaData.subfields.indexOf(field) != Cache.tempFileMetaData.subfields.size - 1)
                                    updatesBuffer.append("\"").append(field.id).append("\":").append(strArr).append(",")
                                else
                                    updatesBuffer.append("\"").append(field.id).append("\":").append(strArr)
                            } else
                                if (Cache.tempFileMetaData.subfields.indexOf(field) != Cache.tempFileMetaData.subfields.size - 1)
                                    updatesBuffer.append("\"").append(field.id).append("\":\"").append(Utility.encodeTags(field.userSelectedValue)).append("\",")
                                else
                                    updatesBuffer.append("\"").append(field.id).append("\":\"").append(Utility.encodeTags(field.userSelectedValue)).append("\"")
                        }
                    }
                    // Example: text field 5 = "x" followed by a skipped select gives [{"5":"x",
                    // and trimming yields [{"5":"x"}]; with no subfields the result is [{}].
                    if (updatesBuffer.endsWith(','))
                        updatesBuffer.setLength(updatesBuffer.length - 1)
                    updatesBuffer.append("}]")
                    val updates = updatesBuffer.toString()
                    // Hashtags are sent as one comma-joined string of each item's toString().
                    val tempStr: CharSequence = TextUtils.join(",", Cache.tempFileMetaData.hashtagList)

                    // The loader is hidden again in cacheModified when the response arrives.
                    headerBar.showProgressLoaderInUI()
                    RequestUtility.sendSaveMetaDataRequest(docID, this, docDescription, tempStr.toString(), updates)
                }
            }
        } else super.onClick(v)
    }


    /**
     * Renders the cached hashtags into the view's hashtag_text as rounded chips, one part per
     * hashtag in black text on its own color; with no hashtags the text is cleared.
     */
    private fun setHashtagText(view: View) {
        val builderSingle = RoundedCornersBackgroundSpan.Builder(this)
            .setTextPadding(10f)
            .setCornersRadius(12f)
            .setTextAlignment(0)
            .setPartsSpacing(20f)
        var hashtagSpan: SpannableString

        if (Cache.tempFileMetaData.hashtagList.isNotEmpty()) {
            for (hastagModel in Cache.tempFileMetaData.hashtagList) {
                val string = "\u0000" + hastagModel.name + " "
                hashtagSpan = SpannableString(string)
                hashtagSpan.setSpan(ForegroundColorSpan(Color.BLACK), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The stored color has no '#'; Color.parseColor throws IllegalArgumentException
                // when the combined string isn't a valid color.
                builderSingle.addTextPart(hashtagSpan, Color.parseColor("#" + hastagModel.color))
            }
            (view.findViewById<View>(R.id.hashtag_text) as TextView).text = builderSingle.build()
        } else {
            (view.findViewById<View>(R.id.hashtag_text) as TextView).text = ""
        }
    }

    /**
     * Builds the read-only list in order: description, hashtags, subfields with a value, then
     * view-only subfields with a value, each shown in a disabled editor. It resets isDirty and
     * shows the pencil only when canEdit is true. Without cached metadata it shows the spinner and
     * refetches instead.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun populateFields() {
        if (Cache.tempFileMetaData == null) {
            (findViewById<View>(R.id.progressBar) as RelativeLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.scrollView) as NestedScrollView).visibility = View.GONE

            RequestUtility.sendDocMetaDataDetailsRequest(docID, "Y", instance.get())

            return
        }

        // Header actions are cleared here, so a caller wanting Save, as setEditMode(true) does,
        // must set it after this call.
        headerBar.removeAllActionViews()

        if(Cache.tempFileMetaData.canEdit)
            headerBar.setTextAwesomeButtonAction(R.drawable.edit_profile1, R.string.far_fa_pencil_alt, instance.get() as View.OnClickListener)

        isDirty = false


        (findViewById<View>(R.id.progressBar) as RelativeLayout).visibility = View.GONE
        (findViewById<View>(R.id.scrollView) as NestedScrollView).visibility =
            View.VISIBLE
        (findViewById<View>(R.id.listContainer) as LinearLayout).visibility = View.VISIBLE
        (findViewById<View>(R.id.listContainer) as LinearLayout).removeAllViews()
        (findViewById<View>(R.id.listContainer) as LinearLayout).requestFocus()
        var valueView: View

        // Stays 1 until any row is added; with nothing to show, the empty message is made visible.
        var emptyViewFlag = 1
        if (Cache.tempFileMetaData.description.isNotEmpty()) {
            valueView = LayoutInflater.from(instance.get() as Context).inflate(R.layout.metadata_desc_layout, null)
            (valueView.findViewById<View>(R.id.title) as TextView).text = getString(R.string.docs_description) + ":"
            (valueView.findViewById<View>(R.id.value) as TextInputEditText).setText(Cache.tempFileMetaData.description)
            (valueView.findViewById<View>(R.id.value) as TextInputEditText).isEnabled = false
            (valueView.findViewById<View>(R.id.value) as TextInputEditText).background = null
            valueView.tag = "description"
            (findViewById<View>(R.id.listContainer) as LinearLayout).addView(valueView)
            emptyViewFlag = 0
        }

        //Hashtag view
        valueView = LayoutInflater.from(instance.get() as Context).inflate(R.layout.metadata_hashtag_layout, null)
        // The hashtag row is always inflated but added only when hashtags exist, and in read mode
        // it has no click listener.
        if (Cache.tempFileMetaData.hashtagList.isNotEmpty()) {
            setHashtagText(valueView)
            valueView.tag = "hashTagView"
            valueView.findViewById<View>(R.id.hashtag_text).setOnClickListener(null)
            (findViewById<View>(R.id.listContainer) as LinearLayout).addView(valueView)
            emptyViewFlag = 0
        }

        if (Cache.tempFileMetaData.subfields.isNotEmpty()) {
            for (field in Cache.tempFileMetaData.subfields) {
                if (field == null) continue
                // Subfields with an empty value get no row in read mode.
                if (field.userSelectedValue.isNotEmpty()) {
                    valueView = LayoutInflater.from(instance.get() as Context).inflate(R.layout.metadata_desc_layout, null)
                    (valueView.findViewById<View>(R.id.title) as TextView).text = field.name + ":"

                    // Date rows show the icon and a formatted time; other types show their value
                    // as linkified HTML with clickable links.
                    if (field.type == "date") {
                        (valueView.findViewById<View>(R.id.icon) as TextAwesome).visibility = View.VISIBLE
                       (valueView.findViewById<View>(R.id.value) as TextInputEditText).background = null
                        (valueView.findViewById<View>(R.id.value) as TextInputEditText).compoundDrawablePadding = 20
                        (valueView.findViewById<View>(R.id.value) as TextInputEditText).setPadding(10, 10, 0, 10)

                        // A value of "0" keeps the row but leaves the text empty. Values up to 10
                        // digits are taken as seconds and padded to milliseconds, so "1234567890"
                        // becomes "1234567890000"; this rewrites the cached field, and the save
                        // step divides 13-digit values back.
                        if (field.userSelectedValue != "0") {
                            if(field.userSelectedValue.length <=10)
                                field.userSelectedValue = field.userSelectedValue + "000"
                            // A non-numeric value is shown as it is instead of as a date.
                            try {
                                val value = TimeUtility.formatTimeOfFeedToString(field.userSelectedValue.toLong(), "")
                                (valueView.findViewById<View>(R.id.value) as TextInputEditText).setText(value)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                (valueView.findViewById<View>(R.id.value) as TextInputEditText).setText(field.userSelectedValue)
                            }

                        }
                    } else {
                        (valueView.findViewById<View>(R.id.value) as TextInputEditText).background = null
                        (valueView.findViewById<View>(R.id.value) as TextInputEditText).movementMethod = LinkMovementMethod.getInstance()
                        (valueView.findViewById<View>(R.id.value) as TextInputEditText).linksClickable = true
                        (valueView.findViewById<View>(R.id.value) as TextInputEditText).setText(Utility.linkifyHtml(field.userSelectedValue.toString(), 15))
                    }

                    (valueView.findViewById<View>(R.id.value) as TextInputEditText).isEnabled = false
                    // Tagged with the field object, as the editor rows are.
                    valueView.tag = field
                    (findViewById<View>(R.id.listContainer) as LinearLayout).addView(valueView)

                    emptyViewFlag = 0
                }

            }

        }

        // READ ONLY fields
        for (field in Cache.tempFileMetaData.viewOnlySubFields) {
            // View-only subfields are shown only here; showEditor builds no rows for them.
            if (field == null) continue

            if (field.userSelectedValue.isNotEmpty()) {
                valueView = LayoutInflater.from(instance.get() as Context).inflate(R.layout.metadata_desc_layout, null)
                (valueView.findViewById<View>(R.id.title) as TextView).text = field.name + ":"

                (valueView.findViewById<View>(R.id.value) as TextInputEditText).background = null
                (valueView.findViewById<View>(R.id.value) as TextInputEditText).movementMethod = LinkMovementMethod.getInstance()
                (valueView.findViewById<View>(R.id.value) as TextInputEditText).linksClickable = true
                (valueView.findViewById<View>(R.id.value) as TextInputEditText).setText(Utility.linkifyHtml(field.userSelectedValue.toString(), 15))

                valueView.tag = field
                (findViewById<View>(R.id.listContainer) as LinearLayout).addView(valueView)
                emptyViewFlag = 0
            }

        }

        // Shows the empty message only when no description, hashtag or field row was added.
        if (emptyViewFlag == 1) {
            (findViewById<View>(R.id.emptyView) as RelativeLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.emptyTxt) as TextView).text = getString(R.string.str_empty_meta_data)
        }
    }

    /**
     * Asks whether to drop edits: yes runs discardEdits, no only closes the dialog and stays in
     * edit mode. The dialog layout must contain both buttons, as the !! lookups throw otherwise.
     */
    private fun showDiscardDialog() {
        alertDialog = UiUtility.getDialogBox(instance.get() as Activity, instance.get() as View.OnClickListener, R.string.discard, R.string.str_cancel_edit_text)

        val yesBtn = alertDialog.findViewById<View>(R.id.signout_yes_btn_id)!!

        yesBtn.setOnClickListener { view -> discardEdits(view) }

        alertDialog.setOnDismissListener { }

        val noBtn = alertDialog.findViewById<View>(R.id.signout_no_btn_id)!!
        noBtn.setOnClickListener { view -> dismissDialog(view) }

        alertDialog.show()
    }


    private fun dismissDialog(view : View) {
        alertDialog.dismiss()
    }

    /**
     * Replaces listContainer with editable rows for the description, the hashtags and each
     * subfield. Each picker or listener writes into the FileSubfieldModel it was built for, which
     * is the cached object the save step reads. Like populateFields, it refetches when the cache
     * is empty.
     */
    @SuppressLint("InflateParams")
    private fun showEditor() {
        if (Cache.tempFileMetaData == null) {
            (findViewById<View>(R.id.progressBar) as RelativeLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.scrollView) as NestedScrollView).visibility = View.GONE

            RequestUtility.sendDocMetaDataDetailsRequest(docID, "Y", instance.get())

            return
        }

        var valueView: View
        (findViewById<View>(R.id.progressBar) as RelativeLayout).visibility = View.GONE
        (findViewById<View>(R.id.scrollView) as NestedScrollView).visibility = View.VISIBLE
        (findViewById<View>(R.id.emptyView) as RelativeLayout).visibility = View.GONE
        (findViewById<View>(R.id.listContainer) as LinearLayout).requestFocus()
        (findViewById<View>(R.id.listContainer) as LinearLayout).removeAllViews()
        valueView = LayoutInflater.from(instance.get() as Context).inflate(R.layout.metadata_desc_layout, null)
        (valueView.findViewById<View>(R.id.title) as TextView).text = getString(R.string.add_description)
        (valueView.findViewById<View>(R.id.value) as TextInputEditText).setText(Cache.tempFileMetaData.description)
        (valueView.findViewById<View>(R.id.value) as TextInputEditText).isEnabled = true
        valueView.tag = "description"
        (findViewById<View>(R.id.listContainer) as LinearLayout).addView(valueView)
       // The cursor goes to the end of the existing description, and the watcher is attached only
       // after the text is set.
       valueView.findViewById<TextInputEditText>(R.id.value).setSelection(valueView.findViewById<TextInputEditText>(R.id.value).length())
        valueView.findViewById<TextInputEditText>(R.id.value).addTextChangedListener(watcher)
        //Hashtag view
        valueView = LayoutInflater.from(instance.get() as Context).inflate(R.layout.metadata_hashtag_layout, null)
        setHashtagText(valueView)
        // Unlike read mode, the hashtag row gets an arrow and a listener that opens the picker.
        valueView.findViewById<TextView>(R.id.hashtag_text).setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.right_arrow_grey ,0);
        valueView.tag = "hashTagView"
        valueView.findViewById<View>(R.id.hashtag_text).setOnClickListener(null)
        (findViewById<View>(R.id.listContainer) as LinearLayout).addView(valueView)

        // Opening the picker hides the list and title, shows fragment_container and relabels the
        // header with a Save button tagged R.string.str_hashtags. commitNow adds the fragment at
        // once, so onClick can find it by tag. Opening alone marks the screen dirty.
        valueView.findViewById<TextView>(R.id.hashtag_text).setOnClickListener {
            (findViewById<View>(R.id.scrollView) as NestedScrollView).visibility = View.GONE
            (findViewById<View>(R.id.doc_title_layout) as RelativeLayout).visibility = View.GONE
            (findViewById<View>(R.id.fragment_container) as FrameLayout).visibility = View.VISIBLE
            val fragment = SelectHastagFragment()
            headerBar.removeAllActionViews()
            headerBar.setActivityName(getString(R.string.str_hashtags), instance.get() as AppCompatActivity, true)
            headerBar.setLastActionTextBtn(R.string.str_hashtags, getString(R.string.save_txt), instance.get() as View.OnClickListener)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "SelectHastagFragment").commitNow()
            this.isDirty = true
        }

        if (Cache.tempFileMetaData.subfields.isNotEmpty()) {
            for (field in Cache.tempFileMetaData.subfields) {
                val fieldView = LayoutInflater.from(instance.get() as Context).inflate(R.layout.metadata_desc_layout, null)

                if (fieldView == null) continue
                // Required fields get a red asterisk through HTML; both branches parse the same
                // markup and differ only in the call used by SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    (fieldView.findViewById<View>(R.id.title) as TextView).text = KUtility.fromHtml(field.name + ":" + if (field.required) " <span style=\"color:red;\"> *</span>" else "", HtmlCompat.FROM_HTML_MODE_LEGACY)
                } else {
                    (fieldView.findViewById<View>(R.id.title) as TextView).text = KUtility.fromHtml(field.name + ":" + if (field.required) " <span style=\"color:red;\"> *</span>" else "")
                }

                // Date editors are clickable but not focusable, so a tap opens the date picker
                // instead of the keyboard.
                if (field.type == "date") {
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isEnabled = true
                   (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isClickable = true
                   (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isFocusable = false
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).background = null
                    (fieldView.findViewById<View>(R.id.icon) as TextAwesome).visibility = View.VISIBLE
                   (fieldView.findViewById<View>(R.id.value) as TextInputEditText).hint = getString(R.string.select_str)
                   (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isFocusableInTouchMode = false
                   (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            // The picker starts at the stored time, after padding a value of up to
                            // 10 digits to milliseconds; an unparsable value leaves it at the
                            // current time.
                            var tempDate = Date()
                            if (!field.userSelectedValue.isNullOrEmpty()) {
                                if(field.userSelectedValue.length <=10)
                                    field.userSelectedValue = field.userSelectedValue + "000"
                                tempDate = field.userSelectedValue.toLongOrNull()?.let { Date(it) } ?: tempDate
                            }

                            SlideDateTimePicker.Builder(supportFragmentManager)
                                .setListener(object : SlideDateTimeListener() {
                                    override fun onDateTimeSet(date: Date) {
                                        // The editor shows the formatted date and keeps the Date
                                        // in its tag, while the field stores seconds: a 13-digit
                                        // millisecond time is divided by 1000.
                                        val dateStr = TimeUtility.formatTimeOfFeedToString(date.time, "")

                                        (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setText(dateStr)
                                        fieldView.findViewById<TextInputEditText>(R.id.value).tag = date

                                        val dateInSeconds : Long = if(date.time.toString().length == 13){
                                            (date.time/1000)
                                        }
                                        else date.time
                                        field.userSelectedValue = dateInSeconds.toString()
                                    }

                                    override fun onDateTimeCancel() {
                                    }

                                    // Clearing empties the text, tag and value, so a required date
                                    // then fails the save check.
                                    override fun onDateTimeClear() {
                                        (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setText("")
                                        fieldView.findViewById<TextInputEditText>(R.id.value).tag = null
                                        field.userSelectedValue = ""
                                    }
                                }).setInitialDate(tempDate)
                                .setMaxDate(null)
                                .setShowClear((fieldView.findViewById<View>(R.id.value) as TextInputEditText).length() > 0)
                                .setShowDateOnly(true)
                                .hideYear(false)
                                .build()
                                .show()
                        }
                    })

                    // Initial text is the padded value formatted as a date, the raw value when it
                    // isn't a number, or empty.
                    val time = if(!field.userSelectedValue.isNullOrEmpty()){
                        if(field.userSelectedValue.length <=10)
                            field.userSelectedValue = field.userSelectedValue + "000"
                        try {
                            TimeUtility.formatTimeOfFeedToString(field.userSelectedValue.toLong(), "")
                        } catch (e: NumberFormatException) {
                            field.userSelectedValue
                        }
                    }
                    else ""
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setText(time)
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).addTextChangedListener(watcher)
                } else if (field.type == "select") {
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isEnabled = true
                   (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isClickable = true
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).hint = getString(R.string.select_str)
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).background = null
                   (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isFocusable = false
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isFocusableInTouchMode = false
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.right_arrow_grey,0);
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setText(field.userSelectedValue)
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).addTextChangedListener(watcher)

                    // Display values in option order, so a dialog index maps straight to
                    // field.options at that index.
                    val languages = ArrayList<String>()

                    for (`object` in field.options) {
                        languages.add(`object`.value)
                    }

                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setOnClickListener {
                        val myLanguages = languages.toTypedArray<String>()
                        // Preselects the first option whose value occurs inside the current value;
                        // -1 leaves nothing checked.
                        var selectedPos = -1

                        // preselect the option matching the current value
                        if (!field.userSelectedValue.isNullOrEmpty()) {
                            for (j in field.options.indices) {
                                if (field.userSelectedValue.contains(field.options[j].value)) {
                                    selectedPos = j
                                    break
                                }
                            }
                        }

                        val builderSingle = AlertDialog.Builder(instance.get() as Context)
                        builderSingle.setTitle(field.name)
                        // Choosing sets the text, the tag (option key) and the value, and replaces
                        // userSelectedOptions with that single key, so the save sends one key.
                        builderSingle.setSingleChoiceItems(myLanguages, selectedPos) { dialog, which ->
                            val option = field.options[which]
                            fieldView.findViewById<EditText>(R.id.value).setText(option.value)
                            fieldView.findViewById<TextInputEditText>(R.id.value).tag = option.key
                            field.userSelectedValue = option.value
                            //Update UserSelectedOptions
                            field.userSelectedOptions.clear()
                            field.userSelectedOptions.add(option.key)
                            dialog.dismiss()
                        }
                        builderSingle.show()
                    }
                    // Fills option keys from the current text before any tap, so an untouched
                    // select field still sends its keys. Matching is exact here.
                    for(i in field.options.indices){
                        // Example: value "Red" with options (1, "Red") and (2, "Dark Red") adds
                        // only key 1.
                        if((field.userSelectedValue == field.options[i].value)){
                            if ((!field.userSelectedOptions.contains(field.options[i].key))){
                                field.userSelectedOptions.add(field.options[i].key)
                            }
                        }
                    }
                } else if (field.type == "multi_select") {
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isEnabled = true
                   (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isClickable = true
                   (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isFocusable = false
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).background = null
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).hint = getString(R.string.select_str)
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isFocusableInTouchMode = false
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setText(field.userSelectedValue)
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.right_arrow_grey,0);
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).addTextChangedListener(watcher)
                    // Same parallel list of display values as in the select branch.
                    val languages = ArrayList<String>()

                    for (`object` in field.options) {
                        languages.add(`object`.value)
                    }

                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setOnClickListener {
                        val myLanguages = languages.toTypedArray<String>()
                        // Checked state is rebuilt on each open from the comma-separated value:
                        // each trimmed item is matched to an option value to get its key, then
                        // each key to its index. Example: "Red, Blue" with options Red, Green,
                        // Blue checks indices 0 and 2.
                        val getSelectedItems = ArrayList<String>()
                        val selectedIndex = ArrayList<String>()

                        if (!field.userSelectedValue.isNullOrEmpty()) {
                            val values = TextUtils.split(field.userSelectedValue, ",")
                            for (value in values) {
                                for (j in field.options.indices) {
                                    if (value.trim() == field.options[j].value.trim()) {
                                        selectedIndex.add(field.options[j].key)
                                        break
                                    }
                                }
                            }
                        }

                        val selectedObjectArr = BooleanArray(myLanguages.size)
                        for (key in selectedIndex) {
                            for (j in field.options.indices) {
                                if (key == field.options[j].key) {
                                    selectedObjectArr[j] = true
                                    if (!getSelectedItems.contains(languages[j])) {
                                        getSelectedItems.add(languages[j])
                                    }
                                    break
                                }
                            }
                        }
                        val builder = AlertDialog.Builder(instance.get() as Context)
                        builder.setTitle(field.name)
                        // Each toggle updates userSelectedOptions at once; the shown text and
                        // userSelectedValue change only when Done is pressed.
                        builder.setMultiChoiceItems(myLanguages, selectedObjectArr) { _, which, isChecked ->
                            if (isChecked) {
                                // If the user checked the item, add it to the selected items
                                if (!getSelectedItems.contains(languages[which])) {
                                    getSelectedItems.add(languages[which])
                                }

                                // update fields options
                                if (!field.userSelectedOptions.contains(field.options[which].key)) {
                                    field.userSelectedOptions.add(field.options[which].key)
                                }
                            } else if (getSelectedItems.contains(languages[which])) {
                                // Else, if the item is already in the array, remove it
                                getSelectedItems.remove(languages[which])

                                // remove fields options
                                field.userSelectedOptions.remove(field.options[which].key)
                            }
                        }.setPositiveButton("Done") { _, _ ->
                            val valueBuilder = StringBuilder()
                            // Done joins the checked display values with commas, so Red and Blue
                            // give "Red,Blue", stores that as the value and puts the key array in
                            // the editor's tag.
                            for ((counter, item) in getSelectedItems.withIndex()) {
                                valueBuilder.append(item)
                                if (counter != getSelectedItems.size - 1) valueBuilder.append(",")
                            }
                            //update field userselectedvalue with text list
                            field.userSelectedValue = valueBuilder.toString()

                            fieldView.findViewById<EditText>(R.id.value).setText(field.userSelectedValue)
                            fieldView.findViewById<TextInputEditText>(R.id.value).tag = field.userSelectedOptions.toTypedArray()
                        }.setNegativeButton("Cancel", null)

                        val dialog = builder.create()
                        dialog.show()
                        // The buttons exist only after show(); both get the same params with
                        // weight 10 so they share the row.
                        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        val layoutParams = positiveButton.layoutParams as LinearLayout.LayoutParams
                        layoutParams.weight = 10f
                        positiveButton.layoutParams = layoutParams
                        negativeButton.layoutParams = layoutParams
                    }

                    // Substring sync of keys from the current text, so keys exist before the dialog is
                    // ever opened.
                    for(i in field.options.indices){
                        if((field.userSelectedValue.contains(field.options[i].value))){
                            if ((!field.userSelectedOptions.contains(field.options[i].key))){
                                field.userSelectedOptions.add(field.options[i].key)
                            }
                        }
                    }
                } else {
                    // Text fields are single-line and other types get at least three lines; the
                    // field takes the trimmed text now, and the save step reads the editor again.
                    if (field.type == "text") {
                       (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isEnabled = true
                        (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setSingleLine()
                    } else {
                       (fieldView.findViewById<View>(R.id.value) as TextInputEditText).isEnabled = true
                        (fieldView.findViewById<View>(R.id.value) as TextInputEditText).minLines = 3
                    }
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).hint = getString(R.string.enter_text_here)
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setText(field.userSelectedValue)
                    field.userSelectedValue = (fieldView.findViewById<View>(R.id.value) as TextInputEditText).text.toString().trim()
                    (fieldView.findViewById<View>(R.id.value) as TextInputEditText).addTextChangedListener(watcher)
                }

                // The row tag is the field object, which the save step uses to find this editor.
                fieldView.tag = field
                (findViewById<View>(R.id.listContainer) as LinearLayout).addView(fieldView)

            }

        }
    }

    /**
     * Rebuilds the cache from localDocCopy with newly built subfield objects and the snapshot's
     * canEdit, then redraws the read-only view, which also clears isDirty and resets the header
     * actions.
     */
    private fun discardEdits(view: View) {
        alertDialog.dismiss()
        editMode = false
        Cache.tempFileMetaData = MFile(localDocCopy)
        Cache.tempFileMetaData.hashtagList.addAll(localDocCopy.hashtagList)
        for (field in localDocCopy.subfields)
            Cache.tempFileMetaData.subfields.add(FileSubfieldModel(field))
        Cache.tempFileMetaData.canEdit = localDocCopy.canEdit
        populateFields()
    }

    /**
     * Restores the main layout and redraws the read-only list, then either lays the editor over it
     * with a Save button or shows the pencil action. populateFields runs first, so date values are
     * already padded when showEditor reads them.
     */
    private fun setEditMode(enable: Boolean) {
        editMode = enable
        (findViewById<View>(R.id.scrollView) as NestedScrollView).visibility =
            View.VISIBLE
        (findViewById<View>(R.id.doc_title_layout) as RelativeLayout).visibility =
            View.VISIBLE
        (findViewById<View>(R.id.fragment_container) as FrameLayout).visibility =
            View.GONE
        (findViewById<View>(R.id.listContainer) as LinearLayout).removeAllViews()
        headerBar.setActivityName(getString(R.string.str_metadata), instance.get() as AppCompatActivity, true)
        populateFields()
        if (enable) {
            headerBar.removeAllActionViews()
            headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener)
            showEditor()
        } else {
            headerBar.removeAllActionViews()
            headerBar.setTextAwesomeButtonAction(R.drawable.edit_profile1, R.string.far_fa_pencil_alt, instance.get() as View.OnClickListener)
        }
    }

    /**
     * Hides the loader and clears Cache.requestInProgress before the base class runs. When the
     * base class leaves the response unhandled, a what=1 message is posted for request types 86
     * and 87 so handleUI updates the views.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {

        this.headerBar.hideProgressLoaderInUI()
        Cache.requestInProgress = false

        val response = super.cacheModified(transaction)
        val requestType = transaction.requestType

        //Update UI if handled is false
        if (!response.isHandled) {
            if (response.isError) {
                if (requestType == 86 || requestType == 87) {
                    val message = mHandler.obtainMessage(1, requestType, 4, response.errorString)
                    mHandler.sendMessage(message)
                }
            } else {

                if (requestType == 86) {
                    val message = mHandler.obtainMessage(1, requestType, 3)
                    mHandler.sendMessage(message)
                }

                if (requestType == 87) {
                    var successMsg: String? = null
                    // success_msg is optional; without it the message carries null.
                    if (response.response.containsKey("success_msg")) {
                        successMsg = response.response.get("success_msg") as String
                    }
                    val message = mHandler.obtainMessage(1, requestType, 3, successMsg)
                    mHandler.sendMessage(message)
                }
            }
        }
        return response
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home steps back one level and always returns true. It first closes the hashtag
            // picker without copying its selection into the cache. Otherwise it leaves edit mode,
            // through the discard dialog when the screen is dirty, or else finishes the activity.
            android.R.id.home -> {
                // on cancel
                if ((findViewById<View>(R.id.fragment_container) as FrameLayout).visibility == View.VISIBLE) {
                    (findViewById<View>(R.id.scrollView) as NestedScrollView).visibility = View.VISIBLE
                    (findViewById<View>(R.id.doc_title_layout) as RelativeLayout).visibility = View.VISIBLE
                    (findViewById<View>(R.id.fragment_container) as FrameLayout).visibility = View.GONE
                    headerBar.removeAllActionViews()
                    headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener)
                } else if (editMode) {
                    if (isDirty) {
                        showDiscardDialog()
                    } else {
                        setEditMode(false)
                        editMode = false
                    }
                } else {
                    isActivityPerformed = true
                    finish()
                }


                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Back follows the same three steps as home; only KEYCODE_BACK is consumed, and every other
     * key returns false without reaching the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if ((findViewById<View>(R.id.fragment_container) as FrameLayout).visibility == View.VISIBLE) {
                    (findViewById<View>(R.id.scrollView) as NestedScrollView).visibility =
                        View.VISIBLE
                    (findViewById<View>(R.id.doc_title_layout) as RelativeLayout).visibility =
                        View.VISIBLE
                    (findViewById<View>(R.id.fragment_container) as FrameLayout).visibility =
                        View.GONE

                    headerBar.removeAllActionViews()
                    headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener)
                } else if (editMode) {
                    if (isDirty) {
                        showDiscardDialog()
                    } else {
                        setEditMode(false)
                        editMode = false
                    }
                } else {
                    isActivityPerformed = true
                    finish()
                }

                return true
            }
        }

        return false
    }
}
