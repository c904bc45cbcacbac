/*
 * Filters the icon list as the search text changes, passing each new text to the list adapter's
 * filter.
 */
package com.ms.engage.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R

internal class IconListFilterWatcher(private val rootView: View) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //No Implementation
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Nothing happens while the list has no adapter yet. Otherwise the adapter must be a
        // TextAwesomeIconsAdapter, and its Filter runs the filtering asynchronously.
        if (rootView.findViewById<RecyclerView>(R.id.iconList).adapter != null) {
            (rootView.findViewById<RecyclerView>(R.id.iconList).adapter as TextAwesomeIconsAdapter).filter.filter(s)
        }
    }

    override fun afterTextChanged(s: Editable?) {
        //No Implementation
    }
}
