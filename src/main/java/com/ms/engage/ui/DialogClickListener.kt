/*
 * Handles clicks in two modes chosen by kind, with its four untyped arguments cast to whatever
 * that mode expects. Kind 0 opens a single-choice dialog of a metadata subfield's options,
 * pre-checking the one matching the field's current text. Every other kind forwards the click to
 * submitting a poll comment.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.Cache.Feed
import com.ms.engage.R
import com.ms.engage.model.FileSubfieldModel
import com.ms.engage.ui.feed.BaseFeedsListFragment
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility

class DialogClickListener(
    private val host: Any?,
    private val item: Any?,
    private val data: Any?,
    private val extra: Any?,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            // Here host must be a DocMetadataView, item a FileSubfieldModel, data the option
            // strings and extra the field's root view. A wrong type fails at the cast.
            0 -> {
                // Shows a single-choice dialog for the options of a metadata subfield
                val metadataView = host as DocMetadataView
                val subfield = item as FileSubfieldModel
                @Suppress("UNCHECKED_CAST")
                val optionListData = data as ArrayList<String>
                val rootView = extra as View
                val builder = AlertDialog.Builder(metadataView, R.style.AppCompatAlertDialogStyle)
                builder.setTitle(Utility.toCamelCase(subfield.name))
                builder.setIcon(0)
                builder.setCancelable(true)
                val options = optionListData.toTypedArray()
                // -1 leaves nothing checked when no option matches the current value.
                var checkedItem = -1
                for (i in options.indices) {
                    // Matching is case-insensitive against the trimmed option and happens before
                    // the option is camel-cased for display. If several options match, the last
                    // one is checked and kept as the selected option.
                    if (rootView.findViewById<TextInputEditText>(R.id.value).text.toString()
                            .equals(options[i].trim(), ignoreCase = true)
                    ) {
                        checkedItem = i
                        subfield.userSelectedOptions.clear()
                        // The key is taken from subfield.options at the same index, so the string
                        // list must be in the same order as the subfield's options.
                        subfield.userSelectedOptions.add(subfield.options[i].key)
                    }
                    options[i] = Utility.toCamelCase(options[i])
                }
                // The positive button clears the field instead of confirming a choice. Picking an
                // item is handled by SubfieldOptionListener.
                builder.setPositiveButton(R.string.str_clear, ClearFieldClickListener(rootView, subfield))
                val dialog = builder.setSingleChoiceItems(
                    options, checkedItem, SubfieldOptionListener(options, rootView, subfield)
                ).create()
                UiUtility.showThemeAlertDialog(dialog, metadataView.instance.get(), null)
            }
            else -> BaseFeedsListFragment.submitPollComment(
                host as BaseFeedsListFragment, item as EditText, data as String, extra as Feed, v
            )
        }
    }
}
