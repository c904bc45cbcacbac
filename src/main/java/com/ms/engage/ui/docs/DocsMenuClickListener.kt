/*
 * Routes a click by kind and casts target to the type each branch needs: 0 forwards the view to a
 * DocsBottomSheetMenu row, 1 opens the feed mode chooser for FeedSettingScreen, 2 shows the
 * hashtag unfollow popup, and any other kind opens the transcript period date dialog. A target of
 * the wrong type for its kind fails at the cast.
 */
package com.ms.engage.ui.docs

import android.content.Context
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.feed.setting.DialogClickHandler
import com.ms.engage.ui.feed.setting.FeedSettingScreen
import com.ms.engage.utils.UiUtility

class DocsMenuClickListener(val target: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                (target as DocsBottomSheetMenu).onRowClick(view)
            }

            // Feed mode chooser of the feed settings screen
            1 -> {
                var settingScreen = target as FeedSettingScreen
                var isRecommendedFeed: Boolean =
                    ConfigurationCache.isFeedRecommendedView

                val builder = AlertDialog.Builder(
                    settingScreen.instance.get() as Context,
                    R.style.AppCompatAlertDialogStyle
                )
                builder.setIcon(0)
                builder.setTitle(R.string.str_feed_mode)
                val array = settingScreen.resources.getStringArray(R.array.feed_mode)
                // Preselected index into the feed_mode array: 1 when the cached setting is the
                // recommended view, otherwise 0.
                var boo = 1

                if (!isRecommendedFeed) {
                    boo = 0
                }
                // The same index goes to DialogClickHandler, so the handler receives the choice
                // that was checked when the dialog opened.
                val dialog =
                    builder.setSingleChoiceItems(array, boo, DialogClickHandler(boo, settingScreen, 0))
                        .create()
                UiUtility.showThemeAlertDialog(
                    dialog,
                    settingScreen.instance.get() as Context?,
                    settingScreen.getString(R.string.str_feed_mode)
                )
            }

            2 -> (target as com.ms.engage.ui.hashtag.HashTagsActivity).showUnfollowPopup(view)
            else -> {
                (target as com.ms.engage.ui.learns.fragments.TranscriptPeriodFragment).showDateDialog(true, false)
            }
        }
    }
}
