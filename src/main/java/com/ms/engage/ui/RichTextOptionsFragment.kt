package com.ms.engage.ui

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.R

/**
 * The sheet ShareScreen's rich-text "+" opens while rich text hides the compose footer: the
 * footer's attach actions (camera, gallery, file, audio, GIF) as rows. A row clicks the footer
 * action it stands for, which ShareScreen handles as before, and closes the sheet.
 */
class RichTextOptionsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        addRow(list, R.string.str_camera, R.id.camera_layout)
        addRow(list, R.string.str_gallery, R.id.gallery_view_layout)
        addRow(list, R.string.file, R.id.attachment_layout)
        addRow(list, R.string.record_audio_txt, R.id.audio_rec_layout)
        addRow(list, R.string.str_gif, R.id.gif_layout)
        return list
    }

    /** Only actions the composer offers right now (their footer view is not GONE). */
    private fun addRow(list: LinearLayout, title: Int, footerActionId: Int) {
        val action = activity?.findViewById<View>(footerActionId) ?: return
        if (action.visibility == View.GONE) return
        val row = TextView(requireContext())
        val pad = (16 * resources.displayMetrics.density).toInt()
        row.setPadding(pad, pad, pad, pad)
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        row.setText(title)
        row.setOnClickListener {
            activity?.findViewById<View>(R.id.rich_text_bar_plus_btn)?.performClick()
            action.performClick()
        }
        list.addView(row)
    }
}
