package com.ms.engage.ui

import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.R
import com.ms.engage.model.FileSubfieldModel
import com.ms.engage.utils.UiUtility

/**
 * Opens a multi-choice dialog of a metadata field's options, pre-checked from the field's current
 * text.
 */
class OptionSelectionClickListener(
    private val docMetadataView: DocMetadataView,
    private val fileSubfieldModel: FileSubfieldModel,
    private val optionList: ArrayList<String>,
    private val anchorView: View
) : View.OnClickListener {

    override fun onClick(v: View) {
        val builder = AlertDialog.Builder(
            docMetadataView
            , R.style.AppCompatAlertDialogStyle
        )
        builder.setTitle(fileSubfieldModel.name)
        builder.setIcon(0)
        builder.setCancelable(true)
        val checkedItems = BooleanArray(optionList.size)
        val currentValue =
            anchorView.findViewById<TextInputEditText>(R.id.value).text.toString()
        // Pre-check every option that matches the current field value
        if (!TextUtils.isEmpty(currentValue)) {
            for (i in optionList.indices) {
                // The value holds the chosen options joined by commas; an option is checked when
                // one of them equals it, ignoring case and surrounding spaces. For example, the
                // value "Art,Music" checks "Art" and "Music" but not "Partial".
                checkedItems[i] = TextUtils.split(currentValue, ",")
                    .any { it.trim().equals(optionList[i].trim(), ignoreCase = true) }
            }
        }
        // The checked array is stored as the field's tag, and the same array instance is handed to
        // the dialog below.
        anchorView.findViewById<TextInputEditText>(R.id.value).tag = checkedItems
        builder.setPositiveButton(
            docMetadataView.getString(R.string.ok)
            , OptionSelectionListener(
                anchorView
                , fileSubfieldModel
                , optionList.toTypedArray()
            )
        )
        val alert = builder.setMultiChoiceItems(
            optionList.toTypedArray(),
            checkedItems,
            MultiChoiceClickListener(anchorView)
        ).create()
        UiUtility.showThemeAlertDialog(alert, docMetadataView.instance.get(), null)

    }
}
