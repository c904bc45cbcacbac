/*
 * Routes a click to one of many screens through a single View.OnClickListener. The constructor
 * stores a target object and an integer selector, and onClick casts the target to the type that
 * selector expects before calling its handler. Whoever constructs the listener must pair them
 * correctly, because a mismatched pair throws ClassCastException only when the view is clicked.
 * Every selector outside 0 to 13 falls through to the wiki list search.
 */
package com.ms.engage.datetimepicker

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.BaseNotesFragment
import com.ms.engage.ui.BlogSettingFragment
import com.ms.engage.ui.DashboardWebView
import com.ms.engage.ui.FeedDetailsView
import com.ms.engage.ui.ImagePagerAdapter
import com.ms.engage.ui.LoginView
import com.ms.engage.ui.NewReaderPostDetailActivity
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.feed.setting.FeedSettingScreen
import com.ms.engage.ui.hashtag.ChooseHashTagFragment
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity
import com.ms.engage.ui.wikis.WikiListView
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.BottomNavigationBehavior
import com.ms.engage.widget.ChatCustomEditText

class ClickDispatcher(private val target: Any, private val selector: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (selector) {
            0 -> (target as SlideDateTimeDialogFragment).onClearClicked(view)
            1 -> (target as BaseNotesFragment).onMenuItemClicked(view)
            2 -> BlogSettingFragment.onScheduleDateClick(target as BlogSettingFragment, view)
            3 -> (target as DashboardWebView).openSearch(view)
            4 -> FeedDetailsView.onDetailsClick(target as FeedDetailsView, view)
            5 -> (target as ImagePagerAdapter).cancelDelete(view)
            6 -> LoginView.reopenLogin(target as LoginView, view)
            7 -> {
                val activity = target as NewReaderPostDetailActivity
                // The bottom bar is shown again through its CoordinatorLayout behavior, so the
                // bar's layout params must carry a BottomNavigationBehavior or this cast fails.
                val behavior = activity.findViewById<BottomNavigationView>(R.id.bottomNav).layoutParams as CoordinatorLayout.LayoutParams
                (behavior.behavior as BottomNavigationBehavior).showBottomNavigationView(activity.findViewById<BottomNavigationView>(R.id.bottomNav))
                // After the bar is visible, the message field gets the keyboard.
                KUtility.showKeyboard(activity.findViewById<View>(R.id.message_edit_text) as ChatCustomEditText)
            }
            8 -> {
                (target as ProjectDetailsView).toggleDrawerLayoutNew()
            }
            9 -> (target as Dialog).dismiss()
            10 -> {
                val setting = target as FeedSettingScreen
                // Any commentsOrder other than "NTO" preselects choice index 1, and "NTO"
                // preselects index 0.
                val order = if (Engage.commentsOrder != "NTO") 1 else 0
                // The value from instance.get() is cast to Context with no null check here.
                val builder = AlertDialog.Builder(setting.instance.get() as Context, R.style.AppCompatAlertDialogStyle)
                builder.setIcon(0)
                builder.setTitle(R.string.str_display_order_setting)
                builder.setSingleChoiceItems(setting.resources.getStringArray(R.array.comment_order), order
                ) { dialog, which -> setting.onCommentOrderSelected(order, dialog, which) }
                val dialog = builder.create()
                UiUtility.showThemeAlertDialog(dialog, setting.instance.get() as Context?, setting.getString(R.string.str_display_order_setting))
            }
            11 -> {
                val activity = target as ChooseHashTagsActivity
                val fragment: Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)
                // The cache is updated only when a fragment sits in the container, but handleBack
                // runs either way.
                if (fragment != null) {
                    Cache.selectedPostHashtags.clear()
                    // The old set is cleared first, then the cache is pointed at the fragment's
                    // selectedTags object.
                    Cache.selectedPostHashtags = (fragment as ChooseHashTagFragment).selectedTags
                }
                activity.handleBack()
            }
            12 -> (target as AppCompatDialog).dismiss()
            // This is an unchecked cast, so any lambda that takes the clicked view can be
            // dispatched here.
            13 -> (target as Function1<View, Unit>).invoke(view)
            else -> (target as WikiListView).headerBar.activateSearch()
        }
    }
}
