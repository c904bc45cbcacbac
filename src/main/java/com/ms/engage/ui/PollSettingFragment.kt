/*
 * Collects the settings for a poll on a ShareScreen host: answer choice type, result chart format,
 * close time, whether comments or multiple votes are allowed, and a vote notification option.
 * onViewCreated decides which rows are shown from the stored server version and from whether the
 * host carries an existing feed (currentFeed), and onResume then re-decides the new notification
 * row. onClick toggles switches and opens dialogs or the date-time picker, writing choices into
 * labels and the fields pollCloseTime and notifyVoteOption. The public getters read the values
 * back from those views and fields, so they work only while the fragment's view exists, since
 * requireView throws otherwise.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.datetimepicker.SlideDateTimeListener
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector
import ms.imfusion.model.MConversation

/**
 * Acts as the click listener for every tappable settings row, registering itself through
 * instance.get(), and onClick dispatches on the clicked view's id.
 */
class PollSettingFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onCreate by casting the host activity, so hosting this fragment anywhere but a
     * ShareScreen throws a ClassCastException there.
     */
    lateinit var parentActivity: ShareScreen

    /**
     * Weak reference to this fragment, handed to setOnClickListener for each row in onViewCreated.
     */
    lateinit var instance: WeakReference<PollSettingFragment>

    /**
     * Starts at -1, and both dialog dismiss handlers raise it to 0 if it is still negative.
     */
    private var choiceIndex = -1
    /**
     * Poll close time in epoch milliseconds, where 0 means no close time; set by the picker,
     * cleared by its Clear action, or loaded from an edited feed.
     */
    var pollCloseTime: Long = 0
    /**
     * Index into the notification dialog items: 0 picks str_poll_notify_text and 1 picks
     * poll_notify_none. It defaults to 1 and is read back by getPollNotifyValue.
     */
    private var notifyVoteOption = 1
    /**
     * Despite its name, this flag decides only whether new_poll_notify_vote_layout is shown, in
     * onResume and in the edit branch of onViewCreated.
     */
    private var showCommentOption = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        parentActivity = activity as ShareScreen
        instance = WeakReference(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.poll_settting, container, false)
    }

    private val dateTimeListener = object : SlideDateTimeListener() {
        // Picker callbacks keep pollCloseTime and the date_time_view label in step, because the
        // label is formatted from the stored millis.
        override fun onDateTimeSet(date: Date) {
            // Do something with the date. This Date object contains
            // the date and time that the user has selected.
            pollCloseTime = date.time
            requireView().findViewById<TextView>(R.id.date_time_view).text = TimeUtility.formatPollDate(pollCloseTime)
        }

        override fun onDateTimeCancel() {
        }

        // Clearing resets to 0, which makes the next pollDateLayout click hide the Clear action
        // and open the picker on the default date.
        override fun onDateTimeClear() {
            pollCloseTime = 0
            requireView().findViewById<TextView>(R.id.date_time_view).text = ""
        }
    }

    /**
     * This runs after onViewCreated, so the visibility set here for new_poll_notify_vote_layout
     * overrides the one chosen there. The option shows only where onViewCreated offers the new row
     * (the current server, or an edited feed from 12.91), and only for domain admins, or when the
     * user is team admin of every selected project. One unknown or non-admin project hides it, and
     * an empty selection leaves it hidden.
     */
    override fun onResume() {
        super.onResume()

        // Reset on every resume, so a result left from an earlier selection of projects cannot
        // keep the row visible.
        showCommentOption = false
        if (!Utility.isDomainAdmin(requireContext())) {
            for (strProjectId in parentActivity.selectedProjectIds) {
                var mConversation: MConversation? = MATeamsCache.getProject(strProjectId)
                if (mConversation == null) {
                    mConversation = MATeamsCache.getProjectFromSearchList(strProjectId)
                }

                if (mConversation != null && mConversation.isTeamAdmin) {
                    showCommentOption = true
                    continue
                }
                showCommentOption = false
                break
            }
        } else {
            showCommentOption = true
        }
        Log.e(TAG, "createTeamObj:  isShowCommentOptionInPoll $showCommentOption")
        // && binds tighter than ||, so this reads showCommentOption && (current server ||
        // (currentFeed != null && version at least 12.91)).
        if (showCommentOption && (Utility.isCurrentSever(context) || parentActivity.currentFeed != null && parentActivity.isVersionAtLeast1291)) {
            requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout).visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Defaults for a new poll: the choice row and more-options are shown, and the custom
        // choice and multiple vote rows start hidden.
        requireView().findViewById<LinearLayout>(R.id.pollChoiceView).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.pollCustomChoiceLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.pollMoreOptionsLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.pollMultipleVoteLayout).visibility = View.GONE
        // The result format row is made visible only for a 15.2 server; otherwise it keeps the
        // visibility from the layout.
        if (Utility.isServerVersion15_2(requireContext())) {
            requireView().findViewById<LinearLayout>(R.id.resultFormatLayout).show()
        }
        MAThemeUtil.setSwitchColor(requireView().findViewById<LinearLayout>(R.id.pollAllowCommentLayout).findViewById<View>(R.id.allow_comment_checkbtn) as SwitchCompat)

        // The notification rows are not registered here; each branch below registers only the row
        // it shows.
        requireView().findViewById<LinearLayout>(R.id.pollAllowCommentLayout).setOnClickListener(instance.get())
        requireView().findViewById<LinearLayout>(R.id.pollMultipleVoteLayout).setOnClickListener(instance.get())
        requireView().findViewById<RelativeLayout>(R.id.pollChoiceItemView).setOnClickListener(instance.get())
        requireView().findViewById<RelativeLayout>(R.id.resultFormatChoiceLayout).setOnClickListener(instance.get())
        requireView().findViewById<LinearLayout>(R.id.pollDateLayout).setOnClickListener(instance.get())

        // Server version stored in preferences, read as "0.0" when absent; it is compared below
        // only for an exact case-insensitive "11.3.5".
        val mangoVerion = PulsePreferencesUtility.get(requireContext()).getString("mangoapps_current_version", "0.0")
        // Three cases: the current server gets the new dialog-driven notify row, labelled
        // poll_notify_none to match the default notifyVoteOption of 1; version 11.3.5 gets the
        // older switch row; any other version hides the whole notify block.
        if (Utility.isCurrentSever(context)) {
            requireView().findViewById<LinearLayout>(R.id.poll_notify_vote_master_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.pollNotifyVoteLayout).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout).setOnClickListener(instance.get())
            requireView().findViewById<TextView>(R.id.poll_notify_status_view).setText(R.string.poll_notify_none)
        } else if (mangoVerion.equals("11.3.5", true)) {
            requireView().findViewById<LinearLayout>(R.id.poll_notify_vote_master_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.pollNotifyVoteLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.pollNotifyVoteLayout).setOnClickListener(instance.get())
        } else {
            requireView().findViewById<LinearLayout>(R.id.poll_notify_vote_master_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.poll_notify_vote_master_layout).visibility = View.GONE
        }

        // A non-null currentFeed means an existing poll is being edited: the choice row is hidden
        // and the other rows are filled from the feed.
        if (parentActivity.currentFeed != null) {
            requireView().findViewById<LinearLayout>(R.id.pollChoiceView).visibility = View.GONE

            var strPollClose = parentActivity.currentFeed.pollCloseTime
            if (strPollClose != null && strPollClose.isNotEmpty()) {
                // A 10-digit value is read as seconds and padded to milliseconds, so "1700000000"
                // becomes 1700000000000. Any other length leaves pollCloseTime unchanged, yet the
                // label is still formatted from it.
                if (strPollClose.length == 10) {
                    strPollClose += "000"

                    pollCloseTime = strPollClose.toLong()
                }
                requireView().findViewById<LinearLayout>(R.id.pollDateLayout).findViewById<TextView>(R.id.date_time_view).text = TimeUtility.formatPollDate(pollCloseTime)
            } else {
                pollCloseTime = 0
                requireView().findViewById<LinearLayout>(R.id.pollDateLayout).findViewById<TextView>(R.id.date_time_view).text = ""
            }

            // Set poll result format
            val sTypeFromServer = parentActivity.currentFeed.chartResultFormat
            // Any value other than "pie", null included, shows the bar chart label.
            if (sTypeFromServer == "pie") {
                requireView().findViewById<TextView>(R.id.result_choice_type).text = getString(R.string.str_pie_chart)
            } else {
                requireView().findViewById<TextView>(R.id.result_choice_type).text = getString(R.string.str_bar_chart)
            }

            requireView().findViewById<LinearLayout>(R.id.pollMoreOptionsLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.pollDateLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.pollDateLayout).setOnClickListener(instance.get())

            requireView().findViewById<RelativeLayout>(R.id.pollNotifyVoteLayout).visibility = View.GONE
            // When the feed allows multiple votes, the comment row is hidden; otherwise it is
            // shown with its switch preset from the feed's pollCommentAllowed.
            if (parentActivity.currentFeed.pollMultiplVoteAllowed) {
                requireView().findViewById<LinearLayout>(R.id.pollAllowCommentLayout).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.pollAllowCommentLayout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.pollAllowCommentLayout).setOnClickListener(instance.get())
                (requireView().findViewById<LinearLayout>(R.id.pollAllowCommentLayout).findViewById<View>(R.id.allow_comment_checkbtn) as SwitchCompat).isChecked = parentActivity.currentFeed.pollCommentAllowed
            }

            // The admin check here covers only the feed's own conversation: a domain admin
            // qualifies, otherwise the cached or searched project must report isTeamAdmin, and a
            // null convId leaves the flag false.
            if (parentActivity.isVersionAtLeast1291) {

                showCommentOption = false
                if (Utility.isDomainAdmin(context)) {
                    showCommentOption = true
                } else if (parentActivity.currentFeed.convId != null) {
                    var mConversation: MConversation? = MATeamsCache.getProject(parentActivity.currentFeed.convId)
                    if (mConversation == null) {
                        mConversation = MATeamsCache.getProjectFromSearchList(parentActivity.currentFeed.convId)
                    }
                    showCommentOption = mConversation != null && mConversation.isTeamAdmin
                }

                if (showCommentOption) {
                    requireView().findViewById<LinearLayout>(R.id.poll_notify_vote_master_layout).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout).setOnClickListener(instance.get())
                    // The label follows the dialog's indices: "1" shows poll_notify_none and any
                    // other value shows str_poll_notify_text.
                    requireView().findViewById<TextView>(R.id.poll_notify_status_view).setText(if (parentActivity.currentFeed.pollNotifyVoteAllowed == "1") R.string.poll_notify_none else R.string.str_poll_notify_text)
                }
                // Empty text and the literal "null" are skipped, leaving notifyVoteOption at 1, so
                // the dialog opens with that item checked.
                val value = parentActivity.currentFeed.pollNotifyVoteAllowed
                if (value != null && value.isNotEmpty() && value != "null") {
                    notifyVoteOption = value.toInt()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        var poll_notify_status_view: TextView
        when (v!!.id) {
            // Comments and multiple votes exclude each other: isChecked is the state before the
            // toggle, so turning one switch on turns the other off, while turning one off leaves
            // the other alone.
            R.id.pollAllowCommentLayout -> {
                val isChecked = requireView().findViewById<SwitchCompat>(R.id.allow_comment_checkbtn).isChecked
                requireView().findViewById<SwitchCompat>(R.id.allow_comment_checkbtn).isChecked = !isChecked
                if (!isChecked) {
                    requireView().findViewById<SwitchCompat>(R.id.allow_multiple_vote_checkbtn).isChecked = false
                }
            }
            R.id.pollMultipleVoteLayout -> {
                val isChecked = requireView().findViewById<SwitchCompat>(R.id.allow_multiple_vote_checkbtn).isChecked
                requireView().findViewById<SwitchCompat>(R.id.allow_multiple_vote_checkbtn).isChecked = !isChecked
                if (!isChecked) {
                    requireView().findViewById<SwitchCompat>(R.id.allow_comment_checkbtn).isChecked = false
                }
            }
            // The dialog opens with notifyVoteOption checked, and a pick goes to
            // onNotifyOptionSelected, which updates both the label and the field.
            R.id.new_poll_notify_vote_layout -> {
                if (v.visibility == View.VISIBLE) {

                    poll_notify_status_view = requireView().findViewById<TextView>(R.id.poll_notify_status_view)
                    val alertDialogPollNotify: AlertDialog.Builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialogStyle)
                    alertDialogPollNotify.setTitle(getString(R.string.notification_op))
                    alertDialogPollNotify.setIcon(0)

                    val items = arrayOf<String>(getString(R.string.str_poll_notify_text), getString(R.string.poll_notify_none))

                    alertDialogPollNotify.setSingleChoiceItems(items, notifyVoteOption) { dialog: DialogInterface, which: Int ->
                        onNotifyOptionSelected(poll_notify_status_view, items, this, dialog, which)
                    }.create().show()
                    return
                }
            }
            // Older 11.3.5 row: a tap just flips the switch, which isPollNotifyVoteAllowed later
            // reports as "YES" or "NO".
            R.id.pollNotifyVoteLayout -> {
                if (v.visibility == View.VISIBLE) {
                    val isChecked = requireView().findViewById<SwitchCompat>(R.id.poll_notify_vote_btn).isChecked
                    requireView().findViewById<SwitchCompat>(R.id.poll_notify_vote_btn).isChecked = !isChecked
                }
            }

            R.id.pollDateLayout -> {
                // The picker offers Clear only when a close time is already set.
                val dt_setCancel = pollCloseTime != 0L
                var poll_create_time: String = ""
                // The minimum date is the poll's creation time, taken from feed first and then
                // currentFeed, with 10-digit seconds padded to milliseconds. Empty or non-numeric
                // text falls back to the current time through toLongOrNull.
                if (parentActivity.feed != null) {
                    poll_create_time = parentActivity.feed.createdAt
                } else if (parentActivity.currentFeed != null) {
                    poll_create_time = parentActivity.currentFeed.createdAt
                }
                if (poll_create_time.length == 10)
                    poll_create_time += "000"

                // 259200000 ms is 72 hours, so the default lies three days ahead, not one as the
                // name tomorrowTime suggests.
                val currentMilli = (System.currentTimeMillis() + 259200000)
                // Formatting with an hour-only pattern and parsing back drops minutes and seconds,
                // so a default of 3:47 PM becomes 3:00 PM. On a parse failure the untruncated time
                // is used.
                val tomorrowTime = kotlin.run {
                    try {
                        val date = Date(currentMilli)
                        val dateFormat: SimpleDateFormat = SimpleDateFormat("dd MMMM yyyy hh a", Locale.ENGLISH)
                        val timeStr: String = dateFormat.format(date)
                        dateFormat.parse(timeStr)!!.time
                    } catch (e: Exception) {
                        System.currentTimeMillis() + 259200000
                    }
                }
                // An existing close time takes priority over the computed default as the picker's
                // starting date.
                val initDate = Date(if (pollCloseTime != 0L) pollCloseTime else tomorrowTime)

                SlideDateTimePicker.Builder(parentActivity.supportFragmentManager)
                        .setListener(dateTimeListener).setInitialDate(initDate).setMinDate(poll_create_time.toLongOrNull() ?: System.currentTimeMillis())
                        .setShowClear(dt_setCancel).build().show()
            }
            R.id.pollChoiceItemView -> {
                val poll_choices = resources.getStringArray(R.array.poll_choices)
                val alert = AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                alert.setIcon(0)
                alert.setTitle("Poll choices")
                var choice_01_type: TextView = requireView().findViewById<RelativeLayout>(R.id.pollChoiceItemView).findViewById(R.id.poll_choice_type)
                // Preselects index 1 when the label reads the custom choice string, ignoring case,
                // and index 0 otherwise. A pick writes the array item into poll_choice_type, which
                // isCustomPollChoice reads later.
                val checkedItemChoice: Int = if (choice_01_type.text.toString().equals(getString(R.string.str_poll_choice_custom), true)) 1 else 0
                alert.setSingleChoiceItems(poll_choices, checkedItemChoice) { dialog: DialogInterface, which: Int ->
                    choice_01_type = requireView().findViewById<RelativeLayout>(R.id.pollChoiceItemView).findViewById(R.id.poll_choice_type)
                    choice_01_type.text = poll_choices[which]

                    dialog.dismiss()
                }

                val dialog = alert.show()
                //Touch outside dialog to cancel
                dialog.setCanceledOnTouchOutside(true)

                dialog.setOnDismissListener { onPollChoiceDismiss(this, it) }
            }
            R.id.resultFormatChoiceLayout -> {

                val title = getString(R.string.str_result_format)
                val poll_choices = resources.getStringArray(R.array.result_format_choices)

                val alert = AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                alert.setIcon(0)
                alert.setTitle(title)
                val result_choice_type: TextView = requireView().findViewById<RelativeLayout>(R.id.resultFormatChoiceLayout).findViewById(R.id.result_choice_type)
                // Preselects index 1 when the label reads the bar chart string, ignoring case,
                // else 0, and the picked array item replaces the label text that
                // getResultFormatChoice returns.
                val checkedItemResult: Int = if (result_choice_type.text.toString().equals(getString(R.string.str_bar_chart), true)) 1 else 0

                alert.setSingleChoiceItems(poll_choices, checkedItemResult) { dialog: DialogInterface, which: Int ->
                    result_choice_type.text = poll_choices[which]

                    dialog.dismiss()
                }

                val dialog = alert.show()
                //Touch outside dialog to cancel
                dialog.setCanceledOnTouchOutside(true)

                // The label is captured before the dialog opens, so the selection callback writes
                // to that same TextView.
                dialog.setOnDismissListener { onResultFormatDismiss(this, it) }
            }
        }
    }

    fun getCustomeOpt(): Vector<String> {
        // Reads the trimmed custom choice text, passes it through Utility.decodeTags, then hands
        // it to Utility.decodeString with a comma as the second argument.
        return Utility.decodeString(Utility.decodeTags(requireView().findViewById<EditText>(R.id.customChoiceEditText).text.toString().trim()), ",")
    }

    fun getCustomeTxt(): String {
        return requireView().findViewById<EditText>(R.id.customChoiceEditText).text.toString().trim()
    }

    /**
     * Returns an empty string while the new notify row is hidden; otherwise "0" or "1" from
     * notifyVoteOption, with any other value giving "0". Because onResume sets that row's
     * visibility, the result depends on the last resume.
     */
    fun getPollNotifyValue(): String {
        val visibility = requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout).visibility
        var pollNotifyVote = ""
        if (visibility == View.VISIBLE) {
            pollNotifyVote = if (notifyVoteOption == 0) "0" else if (notifyVoteOption == 1) "1" else "0"
        }
        return pollNotifyVote
    }

    fun getResultFormatChoice(): String {
        // Returns the displayed label, which is resource text from result_format_choices or the
        // chart strings, not a code such as the "pie" value read from the feed.
        val result_choice_type: TextView = requireView().findViewById<TextView>(R.id.result_choice_type)
        return result_choice_type.text.toString()
    }

    /**
     * Any label other than the default choice string, compared ignoring case, counts as custom.
     */
    fun isCustomPollChoice(): Boolean {
        return requireView().findViewById<TextView>(R.id.poll_choice_type) != null
                && !requireView().findViewById<TextView>(R.id.poll_choice_type).text.toString().equals(getString(R.string.str_poll_choice_default), true)
    }

    fun isPollCommentAllowed(): Boolean {
        return requireView().findViewById<SwitchCompat>(R.id.allow_comment_checkbtn).isChecked
    }

    fun isPollMultiplVoteAllowed(): Boolean {
        return requireView().findViewById<SwitchCompat>(R.id.allow_multiple_vote_checkbtn).isChecked
    }

    /**
     * While the older switch row is visible this returns "YES" or "NO"; otherwise it defers to
     * getPollNotifyValue, so the result can also be "", "0" or "1".
     */
    fun isPollNotifyVoteAllowed(): String {
        return if (requireView().findViewById<RelativeLayout>(R.id.pollNotifyVoteLayout).visibility == View.VISIBLE) {
            if (requireView().findViewById<SwitchCompat>(R.id.poll_notify_vote_btn).isChecked) "YES" else "NO"
        } else {
            getPollNotifyValue()
        }
    }

    companion object {
        const val TAG = "PollSettingFragment"

        /**
         * Shared instance behind instanceObj, created on first access and returned unchanged until
         * something sets obj again.
         */
        var obj: PollSettingFragment? = null

        val instanceObj: PollSettingFragment
            get() {
                if (obj == null)
                    obj = PollSettingFragment()
                return obj as PollSettingFragment
            }

        /**
         * Called from the result format dialog's dismiss listener; it raises choiceIndex from its
         * initial -1 to 0 and leaves a non-negative value alone.
         */
        private fun onResultFormatDismiss(fragment: PollSettingFragment, dialog: DialogInterface) {
            if (fragment.choiceIndex < 0) {
                fragment.choiceIndex = 0
            }
        }

        /**
         * Called from the poll choice dialog's dismiss listener, with the same effect on
         * choiceIndex as onResultFormatDismiss.
         */
        private fun onPollChoiceDismiss(fragment: PollSettingFragment, dialog: DialogInterface) {
            if (fragment.choiceIndex < 0) {
                fragment.choiceIndex = 0
            }
        }

        /**
         * Index 0 stores 0 and index 1 stores 1 in notifyVoteOption, each also copying its item's
         * text into the status label. Any other index changes nothing, and the dialog is dismissed
         * in every case.
         */
        private fun onNotifyOptionSelected(poll_notify_status_view: TextView, items: Array<String>, fragment: PollSettingFragment, dialog: DialogInterface, which: Int) {
            when (which) {
                0 -> {
                    poll_notify_status_view.setText(items[0])
                    fragment.notifyVoteOption = 0
                    dialog.dismiss()
                }
                1 -> {
                    poll_notify_status_view.setText(items[1])
                    fragment.notifyVoteOption = 1
                    dialog.dismiss()
                }
            }
            dialog.dismiss()
        }
    }
}
