/*
 * Turns a tapped type-ahead result into an ACTION_VIEW intent for its link, made absolute by
 * KUtility.addDomainUrl. It marks results from message modules as direct message searches and
 * hands the intent to the app's link handler.
 */
package com.ms.engage.ui.search

import android.content.Intent
import android.net.Uri
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.LinkifyWithMangoApps

class TypeAheadClickHandler(private val fragment: SearchTypeHeadListFragment) : Function1<TypeAhead, Unit> {
    override fun invoke(item: TypeAhead) {
        val mIntent = Intent(Intent.ACTION_VIEW)
        mIntent.data = Uri.parse(KUtility.addDomainUrl(item.mLink))

        if (item.moduleName.startsWith("message")) {
            mIntent.putExtra("isDirectMessageSearch", true)
        }
        LinkifyWithMangoApps(fragment.context, mIntent).handleLinkifyText()
    }
}
