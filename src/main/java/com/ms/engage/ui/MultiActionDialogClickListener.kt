/*
 * Routes a dialog click to one of four actions chosen by type, casting target to the class that
 * action needs. Type 0 saves the media gallery filter selection. Types 1 and 2 forward the dialog
 * and the chosen index to static delete helpers on feed list fragments, and any other type closes
 * the question review screen.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.text.TextUtils
import com.ms.engage.Cache.Cache
import com.ms.engage.ui.feed.questions.BaseQuestionsFeedListFragment
import com.ms.engage.ui.feed.team.BaseProjectWallFeedsListFragment
import com.ms.engage.ui.learns.QuestionReviewActivity

/**
 * Dialog click listener that runs one of several actions on [target], chosen by [type].
 */
class MultiActionDialogClickListener(
    val target: Any,
    val type: Int,
) : DialogInterface.OnClickListener {
     override fun onClick(di: DialogInterface?, which: Int) {
        when (this.type) {
            0 -> {
                (target as MediaGalleryListActivity).apply {
                    val list = selectedFilterIndexes
                    // Indexes are joined with commas, so [0, 2] becomes "0,2", and nothing is
                    // saved or refreshed when that string equals defaultValues.
                    val filterList = TextUtils.join(",", list)

                    if (!filterList.equals(defaultValues)) {
                        defaultValues = filterList
                        // Without a projectId the filter is written to preferences under
                        // media_gallery_filters with commit(), and with one it is kept only in
                        // Cache.teamMediaFilter.
                        if (projectId == null) preferences.edit()
                            .putString("media_gallery_filters", defaultValues).commit()
                        else Cache.teamMediaFilter = filterList
                        updateFilterButtonColor()
                        sendRefreshMessage()
                    }
                    // The dialog is dismissed whether or not the filters changed, and di must be
                    // non-null.
                    di!!.dismiss()
                }
            }

            1 -> {
                BaseQuestionsFeedListFragment.removeFeed(target as BaseQuestionsFeedListFragment, di, which)
            }

            2 -> {
                BaseProjectWallFeedsListFragment.deleteFeedConfirmed(target as BaseProjectWallFeedsListFragment, di, which)
            }

            else -> {
                (target as QuestionReviewActivity).apply {
                    // The dialog closes first, then isActivityPerformed is set before the activity
                    // finishes.
                    di!!.dismiss()
                    isActivityPerformed = true;
                    finish()
                }
            }
        }
    }

}
