package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ms.engage.R

/**
 * Counts down the 200 characters of a flag comment, in red once the text is longer. Longer text
 * is still sent as it is.
 */
class FlagTextWatcher(private val countTextView: TextView?, private val context: Context) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        countTextView ?: return
        countTextView.setTextColor(ContextCompat.getColor(context, if (s.length > 200) R.color.red_color else R.color.black_color))
        countTextView.text = (200 - s.length).toString()
    }
}
