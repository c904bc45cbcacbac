/*
 * Turns one checkbox change in BlogSettingFragment into parent-activity state, with mode choosing
 * the setting. Mode 0 sets the must-read option to "ACK" or "STD" and, only while a preview is
 * shown, shows or hides the preview link and divider4. Every other mode toggles the archive-date
 * row and stores the archive flag.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

/**
 * mode must match the button this listener is attached to, since any value other than 0 runs the
 * archive branch.
 */
class BlogSettingCheckListener(
    private val fragment: BlogSettingFragment,
    private val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    /**
     * isArchivePost is just the new checked state, whichever setting mode picks.
     */
    override fun onCheckedChanged(button: CompoundButton, isArchivePost: Boolean) {
        when (mode) {
            0 -> {
                val isChecked = fragment
                if (isArchivePost) {
                    isChecked.parentActivity.mustReadAckOption = "ACK"
                    if (isChecked.parentActivity.isPreviewShown) {
                        isChecked.requireView().findViewById<TextView>(R.id.see_preview_post)
                            .show()
                        isChecked.requireView().findViewById<View>(R.id.divider4).show()
                    }
                } else {
                    isChecked.parentActivity.mustReadAckOption = "STD"
                    if (isChecked.parentActivity.isPreviewShown) {
                        // Unchecking hides the preview link and divider4.
                        isChecked.requireView().findViewById<TextView>(R.id.see_preview_post).hide()
                        isChecked.requireView().findViewById<View>(R.id.divider4).hide()
                    }
                }
            }

            else -> {
                val isChecked = fragment
                isChecked.requireView().findViewById<RelativeLayout>(R.id.archiveDateSelect)
                    .run { if (isArchivePost) show() else hide() }
                isChecked.parentActivity.isArchivePost = isArchivePost
            }
        }
    }
}
