package com.ms.engage.ui

import android.content.DialogInterface
import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.R
import com.ms.engage.model.FileSubfieldModel

class SubfieldOptionListener(@JvmField val options: Array<String>, @JvmField val anchorView: View, @JvmField val subfield: FileSubfieldModel) : DialogInterface.OnClickListener {
    /**
     * i indexes options. The chosen string is both shown in the value field and stored on the
     * subfield, with its option key as the selected option, before the dialog closes.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        val option = options[i]
        val textView = anchorView.findViewById<TextInputEditText>(R.id.value)
        textView.setText(option)
        subfield.userSelectedValue = option
        subfield.userSelectedOptions.clear()
        subfield.userSelectedOptions.add(subfield.options[i].key)
        di.dismiss()
    }
}
