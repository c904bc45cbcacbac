package com.ms.engage.ui

import android.content.DialogInterface
import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

/** The note's public share type picked in its dialog (0 edit, 1 view); a change is sent to the server. */
class MultiActionChoiceClickListener(
    private val permissionView: TextView,
    private val fragment: NoteSharePermission,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val before = permissionView.text.toString()
        permissionView.text = fragment.getString(if (which == 0) R.string.str_edit else R.string.str_view)
        if (before != permissionView.text.toString())
            RequestUtility.shareNoteSharableType(fragment.parentActivity!!, fragment.parentActivity!!.noteModel.id, if (which == 0) "0" else "1")
        dialog.dismiss()
    }
}
