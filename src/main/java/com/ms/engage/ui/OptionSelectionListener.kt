package com.ms.engage.ui

import android.content.DialogInterface
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.R
import com.ms.engage.model.FileSubfieldModel

/**
 * OK in a metadata field's multi-choice dialog: the checked options (the field's BooleanArray tag)
 * become the field's text and value, and their keys its selected options.
 */
class OptionSelectionListener(
    private val anchorView: View,
    private val subfield: FileSubfieldModel,
    private val options: Array<String>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val field = anchorView.findViewById<TextInputEditText>(R.id.value)
        val checked = field.tag as BooleanArray
        val names = ArrayList<String>()
        subfield.userSelectedOptions.clear()
        for (i in checked.indices) {
            if (!checked[i]) continue
            names.add(options[i])
            if (i < subfield.options.size) subfield.userSelectedOptions.add(subfield.options[i].key)
        }
        subfield.userSelectedValue = names.joinToString(",")
        field.setText(subfield.userSelectedValue)
        dialog.dismiss()
    }
}
