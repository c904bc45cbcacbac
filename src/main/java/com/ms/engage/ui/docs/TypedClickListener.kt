/*
 * Sends a view click to a bottom sheet menu, a hashtag adapter, a plain callback, a transcript
 * templates fragment or a search adapter, chosen by the integer kind. Each branch casts the
 * untyped target, so a wrong pairing fails only at click time.
 */
package com.ms.engage.ui.docs

import android.view.View

import com.ms.engage.ui.hashtag.adapters.HashTagListAdapter
import com.ms.engage.ui.learns.fragments.TranscriptTemplatesFragment
import com.ms.engage.ui.search.TypeHeadSearchAdapter

class TypedClickListener(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as DocsBottomSheetMenu).onRowClick(view)
            1 -> HashTagListAdapter.dispatchClick(target as HashTagListAdapter, view)
            2 -> {
                // The target is a click callback taking the clicked view
                @Suppress("UNCHECKED_CAST")
                val clickHandler = target as (View) -> Any?
                clickHandler(view)
            }
            3 -> TranscriptTemplatesFragment.onTemplateClick(target as TranscriptTemplatesFragment, view)
            else -> (target as TypeHeadSearchAdapter).fullSearch()
        }
    }
}
