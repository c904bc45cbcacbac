package com.ms.engage.ui

import android.content.DialogInterface
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.R

/** A ticked or cleared option of a metadata field's multi-choice dialog, kept in the field's BooleanArray tag. */
class MultiChoiceClickListener(private val anchorView: View) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        (anchorView.findViewById<TextInputEditText>(R.id.value).tag as BooleanArray)[which] = isChecked
    }
}
