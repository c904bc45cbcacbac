/*
 * Shows a sort sheet built from doc_menu_layout, marks the current sort field and order read from
 * DocsCache, and dismisses itself when the sheet reaches the hidden state. The four rows get click
 * objects only if a listener is already set. Each click object is given this sheet and the value
 * 0. setListener must therefore run before the dialog is set up, because setupDialog checks
 * onClickListener once and leaves the rows unwired if it is null.
 */
package com.ms.engage.ui.docs

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ms.engage.Cache.DocsCache
import com.ms.engage.R
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.PressEffectHelper

/**
 * Sort sheet for the docs filter row. Dismisses itself once the sheet is hidden.
 */
class DocsBottomSheetMenu : BottomSheetDialogFragment() {
    var onClickListener: View.OnClickListener? = null

    fun setListener(onClickListener: View.OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Forwards the clicked view to the stored listener, then closes the sheet. The listener is
     * dereferenced with !!, so setListener has to be called before any row click reaches this
     * method.
     */
    fun onRowClick(view: View) {
        onClickListener!!.onClick(view)
        dismiss()
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView: View = View.inflate(context, R.layout.doc_menu_layout, null)
        dialog.setContentView(contentView)
        if (onClickListener != null) {
            contentView.findViewById<TextView>(R.id.updatedAt).setOnClickListener(ActionClickListener(this, 0))
            contentView.findViewById<TextView>(R.id.byName).setOnClickListener(TypedClickListener(this, 0))
            contentView.findViewById<TextView>(R.id.ascending).setOnClickListener(DocsMenuClickListener(this, 0))
            contentView.findViewById<TextView>(R.id.descending).setOnClickListener(DocsActionClickListener(this, 0))
        }

        contentView.findViewById<TextView>(R.id.byName).text = (getString(R.string.lbl_name).replace(":", ""))
        PressEffectHelper.attach(contentView.findViewById<TextView>(R.id.updatedAt))
        PressEffectHelper.attach(contentView.findViewById<TextView>(R.id.byName))
        PressEffectHelper.attach(contentView.findViewById<TextView>(R.id.ascending))
        PressEffectHelper.attach(contentView.findViewById<TextView>(R.id.descending))
        // A currentSortPos of 0 marks updatedAt as the active field, and any other value marks
        // byName. In the same way, a currentSortOrder of 0 marks ascending and any other value
        // marks descending.
        if (DocsCache.currentSortPos == 0) {
            contentView.findViewById<TextView>(R.id.nameCheck).hide()
            contentView.findViewById<TextView>(R.id.updateAtCheck).show()
        } else {
            contentView.findViewById<TextView>(R.id.nameCheck).show()
            contentView.findViewById<TextView>(R.id.updateAtCheck).hide()
        }
        if (DocsCache.currentSortOrder == 0) {
            contentView.findViewById<TextView>(R.id.ascendingCheck).show()
            contentView.findViewById<TextView>(R.id.descendingCheck).hide()
        } else {
            contentView.findViewById<TextView>(R.id.ascendingCheck).hide()
            contentView.findViewById<TextView>(R.id.descendingCheck).show()
        }
        // The content view's parent is the sheet container inside a CoordinatorLayout. Its layout
        // params hold the BottomSheetBehavior and also receive the margins set below.
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        // The callback ties dismissal of the fragment to the sheet's hidden state. A behavior of
        // any other type gets no callback.
        if (behavior != null && behavior is BottomSheetBehavior<*>) {
            behavior.addBottomSheetCallback(bottomSheetCallback)
        }
        (contentView.parent as View).setBackgroundResource(R.drawable.round_rect_doc)
        // Insets the sheet by 10dp on the left, top and right and by 50dp at the bottom, each
        // converted to pixels for the current context.
        val leftRightMargin: Int = UiUtility.dpToPx(context, 10f)
        params.setMargins(leftRightMargin, leftRightMargin, leftRightMargin, UiUtility.dpToPx(context, 50f))
    }

    private val bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the given bundle as the fragment arguments. The click listener is not part of the
         * bundle and has to be set separately with setListener.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle): DocsBottomSheetMenu {
            val bottomSheetMenu = DocsBottomSheetMenu()
            bottomSheetMenu.arguments = bundle
            return bottomSheetMenu
        }
    }
}
