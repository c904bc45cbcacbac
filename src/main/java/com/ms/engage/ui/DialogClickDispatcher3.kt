/*
 * Routes one click to one of five handlers chosen by kind, casting target to the type that branch
 * expects, so each listener must be built with a kind and target that match. Kind 0 builds an icon
 * picker dialog for a CreateWikiFragment and writes the picked glyph back to its parent activity
 * and icon view. The other kinds hand the click to a details view, close a dialog, start an MFA
 * verification, or open a project search.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.CustomClearEditText

/**
 * Click listener shared by several screens; [kind] selects which
 * handler runs for [target].
 */
class DialogClickDispatcher3(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    /**
     * A kind paired with the wrong target type fails at that branch's cast with a
     * ClassCastException, not with a silent no-op.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val t = target as CreateWikiFragment
                // Select Icon
                run {
                    // The layout is inflated with no parent because it is handed to the dialog
                    // builder as its content view.
                    val view2: View = LayoutInflater.from(t.requireContext()).inflate(R.layout.icon_dialog, null)
                    // Icons are laid out five per row.
                    view2.findViewById<RecyclerView>(R.id.iconList).layoutManager = GridLayoutManager(t.context, 5)
                    view2.findViewById<TextView>(R.id.title).setBackgroundColor(MAThemeUtil.getThemeColor(t.requireContext()))
                    val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(t.requireContext(), R.style.MAMaterialAlertDialogTheme)
                        .setView(view2)
                    val dialog: AlertDialog = builder.show()
                    val win: Window = dialog.window!!
                    // A transparent window background lets the inflated layout's own shape show in
                    // place of the default dialog frame.
                    win.setBackgroundDrawableResource(R.color.transparentColor)
                    // The adapter gets the current feedText so it can mark that icon as selected.
                    // On a pick, feedText is stored as UTF-32 hex and turned back into UTF-16 for
                    // the icon view, and then the dialog is closed.
                    val adapter = TextAwesomeIconsAdapter(t.requireContext(), t.parentActivity!!.feedText) { font: String? ->
                        t.parentActivity!!.feedText = Utility.unicodeToUTF32Hex(font!!)
                        // The fragment's icon view shows the picked glyph.
                        t.requireView().findViewById<TextAwesome>(R.id.icon).setText(Utility.unicodeToUTF16Hex(t.parentActivity!!.feedText))
                        dialog.dismiss()
                    }
                    view2.findViewById<RecyclerView>(R.id.iconList).adapter = adapter
                    // Scrolls the grid so the icon that is already selected is on screen when the
                    // dialog opens.
                    view2.findViewById<RecyclerView>(R.id.iconList).scrollToPosition(adapter.selectedIndex)
                    // Only afterTextChanged does anything, so the filter runs once per edit with
                    // the full current text.
                    view2.findViewById<CustomClearEditText>(R.id.searchEdit).addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        override fun afterTextChanged(editable: Editable?) {
                            // Narrows the icon grid to the typed text
                            (view2.findViewById<RecyclerView>(R.id.iconList).adapter as TextAwesomeIconsAdapter)
                                .filter(editable.toString())
                        }
                    })
                }
            }
            1 -> {
                val t = target as FeedDetailsView
                FeedDetailsView.onDetailsClick(t, view)
            }
            2 -> {
                // Closes the dialog passed as target.
                val t = target as Dialog
                run {
                    val resultCode = MAComposeScreen.RESULT_SPECIAL_EFFECT_PREVIEW
                    t.dismiss()
                }
            }
            3 -> {
                // The fragment's activity must be an MFALoginAuthentication. The Google
                // verification is attached before the list fragment is dismissed.
                val t = target as MFAListFragment
                (t.activity as MFALoginAuthentication).attachedGoogleVerification("GOOGLE")
                t.dismiss()
            }
            else -> {
                // Handles every kind other than 0 to 3.
                val t = target as ProjectBaseActivity
                t.openSearchFromHeader(view)
            }
        }
    }
}
