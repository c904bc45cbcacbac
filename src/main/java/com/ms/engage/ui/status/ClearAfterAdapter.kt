/*
 * Adapter that shows each ClearAfter option by its name in a single-choice list.
 */
package com.ms.engage.ui.status

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.model.ClearAfter

class ClearAfterAdapter(
    private val activity: Activity,
    private val clearAfters: Array<ClearAfter>
) : ArrayAdapter<ClearAfter>(
    activity, R.layout.single_choice_layout, clearAfters
) {
    /**
     * A fresh view is inflated on every call and convertView is ignored. The cast requires the
     * item layout's root to be a TextView, or it throws.
     */
    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.clear_after_item_layout, null, true)
        (view as TextView).text = clearAfters[position].name
        return view
    }
}
