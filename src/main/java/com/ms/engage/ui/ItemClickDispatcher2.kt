/*
 * Turns one clicked view into an action picked by action, casting target and arg to the types that
 * action expects. Most branches hand the view to a handler on another screen or adapter. The
 * document branch instead flips the item's membership in the shared DocsCache selection and
 * updates its checkbox. The wiki branch opens a colour picker. A mismatched target or arg throws a
 * ClassCastException on click, and any action other than 0 to 4 is treated as the gallery case.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.view.View
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.widget.colorpicker.ColorShape
import com.ms.engage.widget.colorpicker.ColorUtils

// Fields: target (Any), arg (Any), action (Int)
// action encoding:
//  0 = FeedsListRecyclerAdapter.onPlayerItemClick(target, holder, view)
//  1 = AdvancedDocument -> NewAdvancedDocsRecyclerAdapter.DocsItemViewHolder (checkbox toggle)
//  2 = CreateWikiFragment -> background colour picker
//  3 = ProjectPostAdapterNew.openCreatorProfile(target, post, view)
//  4 = SetPasscodeScreen.onDialogViewClick(target, dialog, view)
//  else = ShareScreen.onGalleryItemClick(target, item, view)
class ItemClickDispatcher2(
    val target: Any,
    val arg: Any,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Any action above 4, or below 0, falls to the gallery branch at the bottom.
        when (action) {
            0 -> {
                val adapter = target as FeedsListRecyclerAdapter
                val holder = arg as FeedsListRecyclerAdapter.FeedWithCommentHolder
                FeedsListRecyclerAdapter.onPlayerItemClick(adapter, holder, view)
            }
            1 -> {
                // AdvancedDocument toggle checkbox
                val doc = target as AdvancedDocument
                val viewHolder = arg as NewAdvancedDocsRecyclerAdapter.DocsItemViewHolder
                // DocsCache.tempSelection, keyed by document id, is shared selection state; each
                // click flips membership and sets the checkbox to match, so two clicks on one
                // document leave it unselected.
                if (!DocsCache.tempSelection.containsKey(doc.id)) {
                    viewHolder.checkBox.isChecked = true
                    DocsCache.tempSelection[doc.id] = doc
                } else {
                    viewHolder.checkBox.isChecked = false
                    DocsCache.tempSelection.remove(doc.id)
                }
            }
            // Opens a square-shape colour dialog titled from the fragment's resources, passing the
            // fragment itself as the second argument.
            2 -> {
                val fragment = target as CreateWikiFragment
                // arg supplies the palette as an IntArray. The parent activity's iconColor, the
                // wiki's background colour, is passed as the current colour.
                ColorUtils.showDialog(
                    fragment.requireContext(),
                    fragment,
                    "wikis",
                    5,
                    ColorShape.SQUARE,
                    arg as IntArray,
                    fragment.parentActivity.iconColor,
                    true,
                    fragment.getString(R.string.str_select_bg_color)
                )
            }
            3 -> {
                val adapter = target as ProjectPostAdapterNew
                val post = arg as Post
                ProjectPostAdapterNew.openCreatorProfile(adapter, post, view)
            }
            4 -> {
                val screen = target as SetPasscodeScreen
                val dialog = arg as Dialog
                SetPasscodeScreen.onDialogViewClick(screen, dialog, view)
            }
            else -> {
                val shareScreen = target as ShareScreen
                val item = arg as CustomGalleryItem
                ShareScreen.onGalleryItemClick(shareScreen, item, view)
            }
        }
    }
}
