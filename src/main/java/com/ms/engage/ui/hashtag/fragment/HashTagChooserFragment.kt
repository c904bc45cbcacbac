/*
 * Shows a bottom-sheet dialog where the user picks hashtags from the cached "POPULAR" list.
 * setupDialog inflates the layout, wires the Done and cross buttons, then calls setData, which
 * builds at most ten chips and copies the committed selection from Cache into a local working map.
 * Tapping a chip toggles it, and a chip counts as selected exactly when it has a background. Done
 * replaces Cache.selectedHashTagsForCompose with the working map. The cross button or swiping the
 * sheet away dismisses it without writing to the cache.
 */
package com.ms.engage.ui.hashtag.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.communication.HttpsResponseUtil
import com.ms.engage.model.HashtagModel
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.invisible
import com.ms.engage.utils.show

class HashTagChooserFragment : BottomSheetDialogFragment() {

    /**
     * Inflated in setupDialog; setData and updateSelectionState read it, so they must run only
     * after that.
     */
    lateinit var contentView: View
    /**
     * Five dp converted to pixels in onCreate and used as card padding on every chip.
     */
    var dp5 = 0
    var listData = ArrayList<HashtagModel>()
    /**
     * Working selection keyed by hashtag id; only onDoneClick writes it back to Cache, so
     * abandoning the sheet leaves the committed selection unchanged.
     */
    var selectedHashTagsForCompose = HashMap<String, HashtagModel>()

    /**
     * When the POPULAR category is absent this only shows the progress overlay and builds no
     * chips.
     */
    fun setData() {
        if (Cache.hashTagCatList["POPULAR"] != null) {
            listData = HttpsResponseUtil.getFilteredHashtagList(Cache.hashTagCatList["POPULAR"]!!)
            // Reset from the cache on every run, so taps not yet committed are discarded when
            // chips are rebuilt.
            selectedHashTagsForCompose.clear()
            selectedHashTagsForCompose.putAll(Cache.selectedHashTagsForCompose)

            val group = contentView?.findViewById<ChipGroup>(R.id.mostPopularList)!!
            // Cleared first so repeated calls do not duplicate chips.
            group.removeAllViews()

            val tempList = ArrayList<HashtagModel>()
            for (item in listData) {
                // Super tags are dropped before the cap of ten: with 12 tags, 3 of them super and
                // the flag false, 9 remain and all show; with the flag true the first 10 of 12
                // show.
                if (item.isSuper && !Engage.canApplySuperHashTags) continue
                tempList.add(item)
            }

            // Show at most ten popular hashtags
            val size = if (tempList.size > 10) 10 else tempList.size
            for (i in 0 until size) {
                val maDBHashTag: HashtagModel = tempList[i]
                val chip = LayoutInflater.from(context).inflate(R.layout.hash_tag_item, null, false) as FrameLayout
                (chip.findViewById<View>(R.id.tagText) as TextView).text = "#" + maDBHashTag.name


                chip.findViewById<CardView>(R.id.cardView).setPadding(dp5, dp5, dp5, dp5)

                if (maDBHashTag.isSuper) {
                    chip.findViewById<RelativeLayout>(R.id.ivSuperTag)
                        .show()
                }else
                    chip.findViewById<RelativeLayout>(R.id.ivSuperTag)
                        .hide()

                // The chip itself is the toggle target; onTagClick reads its background to decide
                // select or deselect.
                chip.setOnClickListener { onTagClick(chip, this, maDBHashTag, contentView, it) }
                // Unselected chips get resource 0, which clears the background to null, the marker
                // onTagClick tests.
                if (selectedHashTagsForCompose.containsKey(maDBHashTag.id)) {
                    this.markSelected(chip)
                } else chip.setBackgroundResource(0)

                // The colour is stored as hex without '#'; text colour is derived from it by
                // UiUtility.getContrastColor so the label stays readable.
                if (maDBHashTag.color.isNotEmpty()) {
                    val color = Color.parseColor("#" + maDBHashTag.color)
                    (chip.findViewById<View>(R.id.cardView) as CardView).setCardBackgroundColor(color)
                    (chip.findViewById<View>(R.id.tagText) as TextView).setTextColor(UiUtility.getContrastColor(color))
                }

                group.addView(chip)
            }
            // The counter and Done button are synced to the working map once all chips exist.
            updateSelectionState(contentView!!)
            val progressBar = contentView!!.findViewById<RelativeLayout>(R.id.progressBar)
            progressBar.hide()
        } else {
            val progressBar = contentView!!.findViewById<RelativeLayout>(R.id.progressBar)
            progressBar.show()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dp5 = UiUtility.dpToPx(context, 5f)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * With nothing selected the count is made invisible and Done stays enabled only if the cache
     * still holds tags, which lets the user commit an empty selection; otherwise it reads, for 3
     * tags, "3 " plus the "selected" string.
     */
    private fun updateSelectionState(contentView: View){
        if (selectedHashTagsForCompose.isEmpty()) {
            contentView.findViewById<TextView>(R.id.selectHashCount)
                .invisible()
            contentView.findViewById<Button>(R.id.btnDone).isEnabled =
                !Cache.selectedHashTagsForCompose.isEmpty()
        } else {
            contentView.findViewById<TextView>(R.id.selectHashCount)
                .show()
            contentView.findViewById<TextView>(R.id.selectHashCount)
                .text = "" + selectedHashTagsForCompose.size + " " + getString(R.string.str_selected)
            contentView.findViewById<Button>(R.id.btnDone).isEnabled = true
        }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        //add content view
        contentView = View.inflate(context, R.layout.hash_tag_chooser_layout, null)

		contentView.findViewById<Button>(R.id.btnDone).backgroundTintList =
			MAThemeUtil.setBtnColorStateList(requireContext(), ContextCompat.getColor(requireContext(), R.color.compose_final_action_color), ContextCompat.getColor(requireContext(), R.color.grey))
		contentView.findViewById<Button>(R.id.btnDone).setTextColor(MAThemeUtil.getButtonTextColor(requireContext()))
		MAThemeUtil.setProgressBarColor(contentView.findViewById<ProgressBar>(R.id.progress))

        // The content view must be set before its parent is read, because that parent is the sheet
        // container whose CoordinatorLayout params carry the BottomSheetBehavior.
        dialog.setContentView(contentView)
        //Set up Coordinator layout behaviour
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior != null && behavior is BottomSheetBehavior<*>)
            // Lets a full swipe-down reach STATE_HIDDEN and dismiss the dialog via the callback.
            behavior.setBottomSheetCallback(bottomSheetCallback)
        (contentView.parent as View).setBackgroundResource(android.R.color.transparent)

        // Commit the chosen hashtags to the compose cache
        contentView.findViewById<Button>(R.id.btnDone)
            .setOnClickListener { onDoneClick(this, dialog, it) }

        // Closes without committing the working selection.
        contentView.findViewById<TextView>(R.id.cross)
            .setOnClickListener { dialog.dismiss() }

        setData()
    }

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            //When the user swipes the sheet away, dismiss the dialog
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }
    }

    /**
     * The drawable is cast to GradientDrawable to add a 3 px theme-coloured stroke, so
     * hashtag_selected_bg must inflate to a shape drawable or the cast throws.
     */
    private fun markSelected(layout: FrameLayout) {
        layout.setBackgroundResource(R.drawable.hashtag_selected_bg)
        val drawable = layout.background as GradientDrawable
        drawable.setStroke(3, ContextCompat.getColor(requireContext(), R.color.theme_color))
    }

    companion object {
		const val TAG = "ActionBottomDialog"
        fun newInstance(): HashTagChooserFragment = HashTagChooserFragment()

        @JvmStatic
        fun onTagClick(chip: FrameLayout, fragment: HashTagChooserFragment, maDBHashTag: HashtagModel, contentView: View, view: View) = with(fragment) {
            if (chip.background != null) {
                chip.setBackgroundResource(0)
                selectedHashTagsForCompose.remove(maDBHashTag.id)
            } else {
                markSelected(chip)
                selectedHashTagsForCompose[maDBHashTag.id] = maDBHashTag
            }
            updateSelectionState(contentView)
        }

        @JvmStatic
        fun onDoneClick(fragment: HashTagChooserFragment, dialog: Dialog, view: View) {
            Cache.selectedHashTagsForCompose.clear()
            for ((key, value) in fragment.selectedHashTagsForCompose) {
                Cache.selectedHashTagsForCompose[key] = value
            }
            dialog.dismiss()
        }
    }
}
