/*
 * Sends a view click to the handler chosen by the action code given at construction. Code 0 opens
 * the audience choice on a BlogSettingFragment, codes 1 to 3 forward to the compose, post-detail
 * or questions handlers, and any other code asks for the clicked award category's subcategories.
 * The target is cast for each action without a check, so a target whose type does not match its
 * code throws ClassCastException.
 */
package com.ms.engage.ui

import android.view.View

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ms.engage.R

import ms.imfusion.model.MModel

class SwitchClickListener(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val fragment = target as BlogSettingFragment
                val items = arrayOf(
                    fragment.getString(R.string.everyone),
                    fragment.getString(R.string.team_txt)
                )
                // Index 1 (team) is preselected when the parent activity has its team header
                // selected; otherwise index 0 (everyone) is.
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle(fragment.resources.getString(R.string.str_audience))
                    .setSingleChoiceItems(items, if (fragment.parentActivity.isHeaderTeamSelected) 1 else 0, DialogClickDispatcher2(fragment, 1))
                    .show()
            }
            1 -> MAComposeScreen.onEmojiClick(target as MAComposeScreen, view)
            2 -> (target as NewReaderPostDetailActivity).onClick(view)
            3 -> QuestionsAdapter.onAnswerViewClick(target as QuestionsAdapter, view)
            else -> {
                val viewHolder = target as SelectAwardCategoryFragment.AwardCategoryAdapter.ViewHolder
                val adapter = viewHolder.adapter
                adapter.fragment.listScreen.requestSubCategory((adapter.categories[viewHolder.adapterPosition] as MModel).id)
            }
        }
    }
}
