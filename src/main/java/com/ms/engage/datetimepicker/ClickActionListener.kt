/*
 * Click listener whose response is chosen by kind, with target cast to whatever that branch needs.
 * Most kinds forward the click to a method on the target screen or fragment. A few do the work
 * inline: they mark chats as read, open the feed tab configuration for a result, return the
 * selected hashtags, or collapse or close the search screen. Activity-closing branches set
 * isActivityPerformed before they finish or start another screen. A target whose type does not
 * match kind throws ClassCastException on the first click.
 */
package com.ms.engage.datetimepicker

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.ChatNotificationListFragment
import com.ms.engage.ui.FeedDetailsView
import com.ms.engage.ui.LoginView
import com.ms.engage.ui.NewReaderPostDetailActivity
import com.ms.engage.ui.docs.BaseDocsFragment
import com.ms.engage.ui.feed.BaseFeedListActivity
import com.ms.engage.ui.feed.setting.FeedSettingScreen
import com.ms.engage.ui.feed.setting.FeedTabConfigurationScreen
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity
import com.ms.engage.ui.learns.fragments.QuestionDetailsFragment
import com.ms.engage.ui.search.MASearchView
import com.ms.engage.ui.todos.ToDoListActivity
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomClearEditText

class ClickActionListener(@JvmField val target: Any?, @JvmField val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as SlideDateTimeDialogFragment).onCancelClicked(v)
            1 -> {
                var chatIds = ""
                // Nothing is sent while the fragment has no adapter.
                if ((target as ChatNotificationListFragment).adapter != null) {
                    // Builds a comma-separated id list: ids 4 and 7 give "4,7" once the trailing
                    // comma is removed. If the list is empty, the string stays empty and the
                    // request is still sent.
                    for (conv in target.tempConvList) chatIds =
                        chatIds + conv.id + ","
                    chatIds = chatIds.removeSuffix(",")
                    target.sendMarkAsReadChatRequest(chatIds)
                }
            }

            2 -> (target as Dialog).dismiss()
            3 -> FeedDetailsView.onActionClicked(target as FeedDetailsView, v)
            4 -> LoginView.openHelp(target as LoginView, v)
            5 -> (target as NewReaderPostDetailActivity).onClick(v)
            6 -> (target as BaseDocsFragment).menuItemClick.onClick(v)
            7 -> BaseFeedListActivity.onActionClicked(target as BaseFeedListActivity, v)
            8 -> {
                val intent =
                    Intent((target as FeedSettingScreen).instance!!.get() as Context, FeedTabConfigurationScreen::class.java)
                // 132 is the request code that the result carries back to this screen's
                // onActivityResult.
                target.isActivityPerformed = true
                target.startActivityForResult(intent, 132)
            }

            9 -> {
                val selectedTags: ArrayList<String> =
                    ArrayList()
                // Only the keys of the shared Cache.selectedResources map are returned, under
                // "data", together with action code 200.
                selectedTags.addAll(Cache.selectedResources.keys)
                val resultIntent = Intent()
                resultIntent.putStringArrayListExtra("data", selectedTags)
                resultIntent.putExtra("action", 200)
                (target as ChooseHashTagsActivity).setResult(
                    Activity.RESULT_OK,
                    resultIntent
                )
                target.isActivityPerformed = true
                target.finish()
            }

            // The function type's parameters are erased at runtime, so only the Function1
            // interface is checked when the lambda is cast.
            10 -> (target as (View) -> Unit).invoke(v)
            11 -> (target as QuestionDetailsFragment).launchAddAnswer(v)
            12 -> {
                // When the screen was opened from side navigation, this click restores the toolbar
                // and clears the query instead of closing the screen.
                if ((target as MASearchView).intent.hasExtra("from_side_navigation")) {
                    target.findViewById<View>(R.id.searchLayout).hide()
                    target.findViewById<Toolbar>(R.id.toolbar).show()
                    target.findViewById<LinearLayout>(R.id.searchContainer).show()
                    (target.findViewById<View>(R.id.editQuery) as CustomClearEditText).setText(
                        ""
                    )
                } else {
                    // The keyboard is hidden before finish so that it does not stay open over the
                    // previous screen.
                    Utility.hideKeyboard(target.instance!!.get() as Activity)
                    target.isActivityPerformed = true
                    target.finish()
                }
            }

            13 -> {
                (target as ToDoListActivity).openSetting()
            }

            else -> (target as TextView).callOnClick()
        }
    }
}
