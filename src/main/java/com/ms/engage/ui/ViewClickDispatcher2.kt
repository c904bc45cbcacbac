/*
 * Dispatches a view click to one of twenty-two behaviours chosen by action, with target cast to
 * the type that action expects. Many branches forward the view to a handler on a screen, adapter
 * or fragment. Others act inline: opening an archive date picker, dismissing a dialog, requesting
 * pinned conversations, or showing a permission picker for a shared note. Action values above 20
 * or below 0 reach the bottom sheet menu branch, and a target that does not match its action
 * throws on click.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.model.ShareUser
import com.ms.engage.ui.feed.setting.FeedTabConfigurationScreen
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.post.AlertPostDeliveryModeFragment
import com.ms.engage.ui.vault.BaseVaultFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.BottomSheetMenu
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

// Fields: target (Any), action (Int)
// action encoding:
//  0 = AwardCategoryListScreen.onAwardCategoryViewClick(target, view)
//  1 = BlogSettingFragment -> archive date picker
//  2 = ColleagueInfoRecyclerAdapterCard(target) -> showOrgChart()
//  3 = CompanyInfoActivity(target) -> headerBar.activateSearch()
//  4 = DocMetadataView.onMetadataViewClick(target, view)
//  5 = Dialog(target) -> dialog.dismiss()
//  6 = LocationAdapterLite.onLocationViewClick(target, view)
//  7 = MANewChatListFragment -> pinned conversations request, then showMessages()
//  8 = MediaGalleryListActivity(target) -> headerBar.activateSearch()
//  9 = NoteSharePermission -> permission selection dialog
// 10 = NotificationListFragment.onNotificationListViewClick(target, view)
// 11 = PageDetailActivity.onPageViewClick(target, view)
// 12 = ProjectDetailsView.onProjectViewClick(target, view)
// 13 = QuizResultFragment -> QuizActivity.handleBackKey()
// 14 = SingleAnswerQuestionFragment.onAnswerViewClick(target, view)
// 15 = ToDoDetailsActivity.launchTodoLink(target, view)
// 16 = FeedTabConfigurationScreen.onTabConfigViewClick(target, view)
// 17 = CourseDetailsActivity.onHowToEnrollClicked(view)
// 18 = (View) -> Unit
// 19 = AlertPostDeliveryModeFragment.onDeliveryModeViewClick(target, view)
// 20 = BaseVaultFragment.onVaultViewClick(target, view)
// else = BottomSheetMenu.onMenuViewClick(target, view)
class ViewClickDispatcher2(
    val target: Any,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Calls the screen's own onClick directly; branches 4, 12 and 20 do the same with
                // their targets.
                val screen = target as AwardCategoryListScreen
                screen.onClick(view)
            }
            1 -> {
                // BlogSettingFragment: archive date picker, earliest date one day (86400000 ms) ahead
                val fragment = target as BlogSettingFragment
                val instance = Calendar.getInstance(TimeZone.getDefault())
                // Date(...).time equals timeInMillis, so minDate is simply now plus one day; e.g.
                // now at 1,000,000,000,000 ms gives 1,000,086,400,000.
                val minDate = Date(instance.timeInMillis).time + 86400000L
                // Initial date is the activity's saved archiveDateObj, or minDate when none is
                // set; the chosen date goes to ArchiveDateSetListener.
                SlideDateTimePicker.Builder(fragment.parentActivity.supportFragmentManager)
                    .setListener(ArchiveDateSetListener(fragment))
                    .setShowDateOnly(true)
                    .setMinDate(minDate)
                    .setInitialDate(if (fragment.parentActivity.archiveDateObj != null) fragment.parentActivity.archiveDateObj else Date(minDate))
                    .setShowClear(false)
                    .setShowToast(false).build().show()
            }
            2 -> {
                val adapter = target as ColleagueInfoRecyclerAdapterCard
                adapter.showOrgChart()
            }
            3 -> {
                val activity = target as CompanyInfoActivity
                activity.headerBar.activateSearch()
            }
            4 -> {
                val activity = target as DocMetadataView
                activity.onClick(view)
            }
            5 -> {
                // Only closes the dialog passed as target; the clicked view is unused.
                val dialog = target as Dialog
                dialog.dismiss()
            }
            6 -> {
                val adapter = target as LocationAdapterLite
                LocationAdapterLite.onLocationViewClick(adapter, view)
            }
            7 -> {
                val fragment = target as MANewChatListFragment
                // The request is made with the static _instance reference rather than target.
                // showMessages is called right after this call returns, without waiting for a
                // result here.
                RequestUtility.getPinnedActiveConvRequest(
                    MANewChatListFragment._instance.get(),
                    MANewChatListFragment._instance.get(),
                    Cache.responseHandler,
                    false
                )
                fragment.showMessages()
            }
            8 -> {
                val activity = target as MediaGalleryListActivity
                activity.headerBar.activateSearch()
            }
            9 -> {
                val fragment = target as NoteSharePermission
                // The clicked view must be a TextView; its tag and text drive the rest of this
                // branch.
                val textView = view as TextView
                val userObj = textView.tag
                // A TextView tagged with a ShareUser whose role is owner gets no dialog; an
                // untagged view still opens it.
                if (userObj != null) {
                    val shareUser = userObj as ShareUser
                    if (shareUser.roleName.equals(Constants.OWNER, ignoreCase = true)) {
                        return
                    }
                }
                val selectedPer: Int
                val builder = AlertDialog.Builder(fragment.requireContext(), R.style.AppCompatAlertDialogStyle)
                builder.setTitle(fragment.getString(R.string.select_permission))
                // Icon id 0 leaves the dialog without an icon.
                builder.setIcon(0)
                val perStr = textView.text.toString()
                // Maps the current label to a preselected index: editor 0, viewer 1, viewer
                // without download 2; any other text also preselects 1.
                selectedPer = when {
                    perStr.equals(fragment.getString(R.string.str_editor), ignoreCase = true) -> 0
                    perStr.equals(fragment.getString(R.string.str_viewer), ignoreCase = true) -> 1
                    perStr.equals(fragment.getString(R.string.str_viewer_no_download), ignoreCase = true) -> 2
                    else -> 1
                }
                // Each choice is passed, with the tapped TextView, the fragment, the dialog and
                // the index, to onPermissionSelected.
                builder.setSingleChoiceItems(R.array.note_permission, selectedPer) { d, i ->
                    NoteSharePermission.onPermissionSelected(textView, fragment, d, i)
                }
                val dialog = builder.create()
                // The dialog is shown through UiUtility with the same title rather than by calling
                // show on it here.
                UiUtility.showThemeAlertDialog(dialog, fragment.requireContext(), fragment.getString(R.string.select_permission))
            }
            10 -> {
                val fragment = target as NotificationListFragment
                fragment.onViewAllClicked(view)
            }
            11 -> {
                val activity = target as PageDetailActivity
                PageDetailActivity.onPageViewClick(activity, view)
            }
            12 -> {
                val activity = target as ProjectDetailsView
                activity.onClick(view)
            }
            13 -> {
                // Fails on click if the fragment is detached or hosted by something other than
                // QuizActivity.
                val fragment = target as QuizResultFragment
                (fragment.activity as QuizActivity).handleBackKey()
            }
            14 -> {
                val fragment = target as SingleAnswerQuestionFragment
                SingleAnswerQuestionFragment.onAnswerViewClick(fragment, view)
            }
            15 -> {
                val activity = target as ToDoDetailsActivity
                ToDoDetailsActivity.launchTodoLink(activity, view)
            }
            16 -> {
                val activity = target as FeedTabConfigurationScreen
                FeedTabConfigurationScreen.onTabConfigViewClick(activity, view)
            }
            17 -> {
                val activity = target as CourseDetailsActivity
                activity.onHowToEnrollClicked(view)
            }
            18 -> {
                // The cast checks only that target is a one-argument function; argument and return
                // types are erased at runtime.
                val handler = target as (View) -> Unit
                handler.invoke(view)
            }
            19 -> {
                val fragment = target as AlertPostDeliveryModeFragment
                AlertPostDeliveryModeFragment.onDeliveryModeViewClick(fragment, view)
            }
            20 -> {
                val fragment = target as BaseVaultFragment
                fragment.onClick(view)
            }
            else -> {
                val bsMenu = target as BottomSheetMenu
                BottomSheetMenu.onMenuViewClick(bsMenu, view)
            }
        }
    }
}
