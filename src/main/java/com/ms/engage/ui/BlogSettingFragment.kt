/*
 * Builds and drives the post-settings page inside ShareScreen: initUI seeds every switch, label
 * and chip from ShareScreen state, and each listener writes changes straight back to those
 * ShareScreen fields. Featured image and categories leave the page through activities whose
 * results return in onActivityResult; the image is then handed to ShareScreen's handler for
 * checking and upload. Schedule and archive dates are chosen in platform date and time dialogs and
 * shown through TimeUtility. The companion's static methods take the fragment as argument so
 * separate listener classes can call them.
 */
package com.ms.engage.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.datetimepicker.ClickDispatcher
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.UploadTransaction
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * The publish settings of a post in ShareScreen: audience, teams and cc teams, categories,
 * featured image, must read (with acknowledgement), announcement, voice, archive date, schedule
 * and comments. Each choice is kept on the hosting ShareScreen, which sends them on publish.
 */
class BlogSettingFragment : BaseFragment() {

    companion object {
        const val TAG = "BlogSettingFragment"
        /**
         * Request codes that tell the gallery result from the category result in onActivityResult.
         */
        private const val PICK_IMAGE = 3
        private const val PICK_CATEGORY = 4

        @JvmStatic
        fun getInstanceObj(): Fragment = BlogSettingFragment()

        /** The audience dialog's choice: everyone (0) or the team (1). */
        @JvmStatic
        fun onAudienceSelected(fragment: BlogSettingFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // Any index other than 1 counts as everyone; the label is refreshed right after.
            fragment.parentActivity.isHeaderTeamSelected = which == 1
            fragment.updateAudience()
        }

        @JvmStatic
        fun onCcClick(fragment: BlogSettingFragment, view: View?) {
            fragment.requireView().findViewById<View>(R.id.ccChipGroup).show()
            // Focus goes to the cc input so typing can start at once.
            fragment.getCcAutoComplete().show()
            fragment.getCcAutoComplete().requestFocus()
        }

        /** The cover: an image instead of a colour. */
        @JvmStatic
        fun onColorClick(fragment: BlogSettingFragment, view: View) {
            // Opens the same featured-image popup as the upload button.
            fragment.showPopupMenu(view)
        }

        @JvmStatic
        fun onMustReadChecked(fragment: BlogSettingFragment, button: CompoundButton, checked: Boolean) {
            fragment.parentActivity.mustRead = checked
            // The acknowledgement row is shown only while must read is on, the same rule initUI
            // applies on start.
            fragment.requireView().findViewById<View>(R.id.ack_layout).run { if (checked) show() else hide() }
        }

        @JvmStatic
        fun onAnnouncementChecked(fragment: BlogSettingFragment, button: CompoundButton, checked: Boolean) {
            fragment.parentActivity.announcement = checked
        }

        /** Remove of the featured image confirmed. */
        @JvmStatic
        fun clearFeaturedImage(fragment: BlogSettingFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // Clearing both the remote address and the local path means showPopupMenu no longer
            // offers delete.
            fragment.parentActivity.featuredImageUrl = null
            fragment.tempFilePath = null
            fragment.setEmptyFeaturedImage()
        }

        @JvmStatic
        fun onDialogDismissed(fragment: BlogSettingFragment?, dialog: DialogInterface?) {
            // A null fragment is ignored; otherwise both schedule labels are redrawn from
            // ShareScreen state.
            fragment?.updateSchedule()
        }

        /** The schedule date; the time follows. */
        @JvmStatic
        fun onScheduleDateClick(fragment: BlogSettingFragment, view: View) {
            val calendar = Calendar.getInstance()
            // The picker opens on the current schedule if one exists, otherwise on today.
            fragment.parentActivity.scheduleDateObj?.let { calendar.time = it }
            val dialog = DatePickerDialog(fragment.requireContext(), { _, year, month, day ->
                calendar.set(year, month, day)
                fragment.parentActivity.scheduleDateObj = calendar.time
                fragment.parentActivity.isSchedule = true
                onTimeClick(fragment, view)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            // Days before today cannot be picked.
            dialog.datePicker.minDate = System.currentTimeMillis()
            dialog.setOnDismissListener(BlogSchedulePickerDismissListener(fragment, 0))
            dialog.show()
        }

        @JvmStatic
        fun onTimeClick(fragment: BlogSettingFragment, view: View) {
            val calendar = Calendar.getInstance()
            // Starts from the date just picked, so only hour and minute change, e.g. the picked
            // day stays and 14:30 is set.
            fragment.parentActivity.scheduleDateObj?.let { calendar.time = it }
            val dialog = TimePickerDialog(fragment.requireContext(), { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                fragment.parentActivity.scheduleDateObj = calendar.time
                fragment.parentActivity.isSchedule = true
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
            dialog.setOnDismissListener(BlogSchedulePickerDismissListener(fragment, 0))
            dialog.show()
        }

        /** The post categories, picked in MediaFilterActivity into Cache.selectedPostCategory. */
        @JvmStatic
        fun showCategoryChooser(fragment: BlogSettingFragment, view: View) {
            val intent = Intent(fragment.requireContext(), MediaFilterActivity::class.java)
            intent.putExtra("filterType", MediaFilterActivity.POST_CATEGORIES)
            intent.putExtra("filterName", fragment.getString(R.string.str_category))
            // The chosen categories come back through onActivityResult with PICK_CATEGORY, which
            // redraws the label.
            fragment.parentActivity.isActivityPerformed = true
            fragment.startActivityForResult(intent, PICK_CATEGORY)
        }
    }

    /**
     * Throws when the fragment is detached or hosted by another activity, so call only while
     * attached to ShareScreen.
     */
    val parentActivity: ShareScreen
        get() = activity as ShareScreen

    /**
     * Local file path or http address of the featured image; null or empty means none.
     */
    private var tempFilePath: String? = null

    override fun getLayoutId(): Int = R.layout.blog_setting_layout

    override fun initUI() {
        val args = arguments
        // The featuredImagePath argument lets an edited post show its existing image.
        tempFilePath = args?.getString("featuredImagePath")
        val view = requireView()
        view.findViewById<View>(R.id.audience_layout).setOnClickListener(SwitchClickListener(this, 0))
        updateAudience()

        val teamInput = getAutoComplete()
        val teamChips = view.findViewById<ChipGroup>(R.id.inputChipGroup)
        teamInput.addTextChangedListener(BlogTeamInputTextWatcher(teamChips, this))
        teamInput.setOnKeyListener(ChipBackspaceListener(teamChips, this, teamInput))
        // Only an already chosen team is shown as a chip.
        if (parentActivity.selectedProjectIds.isNotEmpty())
            addProjectChip()

        val ccInput = getCcAutoComplete()
        val ccChips = view.findViewById<ChipGroup>(R.id.ccChipGroup)
        ccInput.setAdapter(TeamPeopleSelector(requireContext(), R.layout.mention_item_layout, parentActivity, parentActivity, false, ""))
        // Suggestions start after the first typed character.
        ccInput.threshold = 1
        ccInput.onItemClickListener = ChipSuggestionClickListener(ccInput, this, ccChips)
        ccInput.addTextChangedListener(BlogCcInputTextWatcher(ccChips, this))
        ccInput.setOnKeyListener(ChipKeyListener(ccChips, this, ccInput))
        view.findViewById<View>(R.id.cc_layout).setOnClickListener(MultiActionViewClickListener(this, 1))

        view.findViewById<View>(R.id.category_layout).setOnClickListener(ClickDispatcher3(this, 0))
        updateCategories()
        view.findViewById<View>(R.id.uploadImageBtn).setOnClickListener { showPopupMenu(it) }
        view.findViewById<View>(R.id.color_layout).setOnClickListener(ActivityClickListener(this, 2))
        // A null or empty path shows the empty image state instead.
        if (tempFilePath.isNullOrEmpty()) setEmptyFeaturedImage() else setFeaturedImage(tempFilePath!!)

        // Each switch is set from ShareScreen before its listener is attached, so the initial
        // value does not fire the listener.
        view.findViewById<SwitchCompat>(R.id.must_read_switch).run {
            isChecked = parentActivity.mustRead
            setOnCheckedChangeListener(FragmentCheckedChangeListener(this@BlogSettingFragment, 0))
        }
        view.findViewById<SwitchCompat>(R.id.ack_switch).run {
            // The acknowledgement switch is on only when the option is exactly "ACK".
            isChecked = parentActivity.mustReadAckOption == "ACK"
            setOnCheckedChangeListener(BlogSettingCheckListener(this@BlogSettingFragment, 0))
        }
        view.findViewById<View>(R.id.ack_layout).run { if (parentActivity.mustRead) show() else hide() }
        view.findViewById<SwitchCompat>(R.id.announcement_switch).run {
            isChecked = parentActivity.announcement
            setOnCheckedChangeListener(ToggleCheckListener(this@BlogSettingFragment, 0))
        }
        view.findViewById<SwitchCompat>(R.id.voice_switch).run {
            isChecked = parentActivity.isVoiceEnable
            setOnCheckedChangeListener(BlogVoiceListener(this@BlogSettingFragment))
        }
        view.findViewById<SwitchCompat>(R.id.archive_switch).run {
            isChecked = parentActivity.isArchivePost
            setOnCheckedChangeListener(BlogSettingCheckListener(this@BlogSettingFragment, 1))
        }
        view.findViewById<View>(R.id.archiveDateSelect).run {
            if (parentActivity.isArchivePost) show() else hide()
            setOnClickListener(ViewClickDispatcher2(this@BlogSettingFragment, 1))
        }
        // Writes the current value back and fills the archive label.
        setArchiveDate(parentActivity.archiveDateObj)
        view.findViewById<SwitchCompat>(R.id.comments_switch).run {
            isChecked = parentActivity.commentsEnabled
            // Comment setting needs no other UI change, so it is stored inline.
            setOnCheckedChangeListener { _, checked -> parentActivity.commentsEnabled = checked }
        }
        view.findViewById<View>(R.id.schedule_date_txt).setOnClickListener(ClickDispatcher(this, 2))
        view.findViewById<View>(R.id.schedule_time_txt).setOnClickListener(MultiClickListener2(this, 0))
        updateSchedule()
        // Publishing is validated and sent by ShareScreen with the values gathered here.
        view.findViewById<View>(R.id.publish_btn).setOnClickListener { parentActivity.validateShare() }
    }

    /**
     * Throws if called before the view exists or after it is destroyed.
     */
    fun findViewById(id: Int): View = requireView().findViewById(id)

    fun getAutoComplete(): AutoCompleteTextView = requireView().findViewById(R.id.autoCompleteTextView)

    fun getCcAutoComplete(): AutoCompleteTextView = requireView().findViewById(R.id.ccAutoCompleteTextView)

    /**
     * The nullable cast returns null when no adapter is set; an adapter of another type throws.
     */
    fun getAdapter(): TeamPeopleSelector? = getAutoComplete().adapter as TeamPeopleSelector?

    fun getTempFilePath(): String? = tempFilePath

    fun updateAudience() {
        requireView().findViewById<TextView>(R.id.audience_txt).text =
            getString(if (parentActivity.isHeaderTeamSelected) R.string.team_txt else R.string.everyone)
    }

    /** The picked categories by name (the picker keeps their ids; an edited post's are names already). */
    private fun updateCategories() {
        // Each selected id is looked up by categoryId in the models KUtility.addChild collects; an
        // id with no match is shown as it is, e.g. ids "7" and "news" with only 7 named Sales give
        // "Sales, news".
        val categories = ArrayList<MediaCategoryModel>()
        KUtility.addChild(categories, Cache.postCategoryModelArraylist, 0)
        requireView().findViewById<TextView>(R.id.category_txt).text =
            Cache.selectedPostCategory.joinToString(", ") { id -> categories.find { it.categoryId == id }?.categoryName ?: id }
    }

    fun updateSchedule() {
        val date = parentActivity.scheduleDateObj
        // Both labels need isSchedule and a date; otherwise the date label shows the schedule
        // prompt and the time label is blank.
        requireView().findViewById<TextView>(R.id.schedule_date_txt).text =
            if (parentActivity.isSchedule && date != null) TimeUtility.formatDate(date.time) else getString(R.string.str_schedule)
        requireView().findViewById<TextView>(R.id.schedule_time_txt).text =
            if (parentActivity.isSchedule && date != null) TimeUtility.formatTime(date.time) else ""
    }

    /** The selected team as a chip in front of the team field. */
    fun addProjectChip() {
        // Only the first selected id is used; the team is looked up in the teams cache, then in
        // search results, and nothing happens if neither has it.
        val id = parentActivity.selectedProjectIds.firstOrNull() ?: return
        val project = MATeamsCache.getProject(id) ?: MATeamsCache.getProjectFromSearchList(id) ?: return
        val chipGroup = requireView().findViewById<ChipGroup>(R.id.inputChipGroup)
        val chip = Chip(requireContext())
        chip.text = project.name
        chip.tag = project
        // Index childCount - 1 keeps the group's last child last; in an empty group it is -1,
        // which appends.
        chipGroup.addView(chip, chipGroup.childCount - 1)
        getAutoComplete().hide()
    }

    /** A cc team as a chip; its close drops it again (SwitchClickListener2). */
    fun addChipToCcTeam(chipGroup: ChipGroup, projectId: String) {
        // An unknown id adds nothing; a known one is recorded once in the cc id and name lists.
        val project: Project = MATeamsCache.getProject(projectId) ?: MATeamsCache.getProjectFromSearchList(projectId) ?: return
        if (!parentActivity.ccTeamIds.contains(project.id)) {
            parentActivity.ccTeamIds.add(project.id)
            parentActivity.ccTeamNames.add(project.name)
        }
        val chip = Chip(requireContext())
        chip.text = project.name
        chip.tag = project
        chip.isCloseIconVisible = true
        chip.setOnCloseIconClickListener(SwitchClickListener2(chipGroup, this, 0))
        chipGroup.addView(chip, chipGroup.childCount - 1)
        // The cc input disappears once five or more cc teams are chosen, e.g. adding the fifth
        // hides it.
        if (parentActivity.ccTeamIds.size >= 5)
            getCcAutoComplete().hide()
    }

    fun hideCC() {
        requireView().findViewById<View>(R.id.ccChipGroup).hide()
        getCcAutoComplete().hide()
    }

    fun enablePublishBtn() {
        // Full opacity marks the button usable again.
        requireView().findViewById<View>(R.id.publish_btn).run { isEnabled = true; alpha = 1f }
    }

    fun disablePublishBtn() {
        // Half opacity greys the button while it cannot be pressed.
        requireView().findViewById<View>(R.id.publish_btn).run { isEnabled = false; alpha = 0.5f }
    }

    fun setArchiveDate(date: Date?) {
        // A null date clears both ShareScreen's archive date and the label.
        parentActivity.archiveDateObj = date
        requireView().findViewById<TextView>(R.id.archive_date_txt).text = if (date != null) TimeUtility.formatDate(date.time) else ""
    }

    fun setFeaturedImage(path: String) {
        tempFilePath = path
        val image = requireView().findViewById<SimpleDraweeView>(R.id.featuredImage)
        image.show()
        // Any path starting with "http" (https included) loads as a remote address; everything
        // else is read as a local file.
        image.setImageURI(if (path.startsWith("http")) Uri.parse(path) else Uri.fromFile(File(path)))
    }

    fun setEmptyFeaturedImage() {
        // Uri.EMPTY clears the previous image before hiding it; the upload progress bar is hidden
        // too.
        requireView().findViewById<SimpleDraweeView>(R.id.featuredImage).run { setImageURI(Uri.EMPTY); hide() }
        requireView().findViewById<View>(R.id.pic_progress_bar).hide()
    }

    /** The featured image goes up; ShareScreen takes its address from the upload's answer. */
    fun uploadFile(path: String) {
        tempFilePath = path
        // The progress bar stays until setEmptyFeaturedImage or the upload's handling hides it.
        requireView().findViewById<View>(R.id.pic_progress_bar).show()
        val url = FileUtility.getUploadUrl() + Utility.getFelixID(requireContext())
        // The upload URL is the upload base joined with the user's Felix ID; the file's name goes
        // in the arguments and ShareScreen is passed with the transaction.
        TransactionQManager.getInstance().addUploadProfileToQueue(
            UploadTransaction(32, arrayOf(url, path, "DEADBEEF", File(path).name), parentActivity, null)
        )
    }

    /** Featured image: pick one, or remove the one there is. */
    fun showPopupMenu(anchor: View) {
        val popup = PopupMenu(requireContext(), anchor)
        popup.menu.add(0, 1, 0, R.string.choose_photo_txt)
        // Delete is offered only when a local path or a remote address exists.
        if (!tempFilePath.isNullOrEmpty() || parentActivity.featuredImageUrl != null)
            popup.menu.add(0, 2, 1, R.string.str_delete)
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == 1) {
                val intent = Intent(requireContext(), CustomGalleryActivity::class.java)
                intent.putExtra("mediatType", "image")
                intent.putExtra("selected_list", ArrayList<Any>())
                intent.action = "mangoapps.ACTION_PICK"
                parentActivity.isActivityPerformed = true
                startActivityForResult(intent, PICK_IMAGE)
            } else {
                AlertDialog.Builder(requireContext()).setMessage(R.string.str_delete)
                    .setPositiveButton(R.string.ok, FeedDialogClickListener(this, 0))
                    .setNegativeButton(R.string.cancel_txt, null).show()
            }
            // Returning true marks the click handled.
            true
        }
        popup.show()
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers change nothing.
        if (resultCode != Activity.RESULT_OK)
            return
        if (requestCode == PICK_IMAGE) {
            val items = data?.getSerializableExtra("updated_list") as ArrayList<com.ms.engage.Cache.CustomGalleryItem>?
            val path = items?.lastOrNull()?.sdcardPath
            // ShareScreen checks the file and calls setFeaturedImage and uploadFile (-216).
            parentActivity.mHandler.sendMessage(parentActivity.mHandler.obtainMessage(2, -216, -216, path))
        } else if (requestCode == PICK_CATEGORY) {
            // Redraws the category label from the selection the picker stored.
            updateCategories()
        }
    }
}
