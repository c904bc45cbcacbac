/*
 * Runnable that performs one UI action on target, chosen by kind: a long toast of a string,
 * centering an idea campaign's attachments, refreshing a post adapter, turning on the certificate
 * list footer, or the media search "opening file" toast. A target whose type does not match kind
 * throws ClassCastException.
 */
package com.ms.engage.communication

import android.widget.Toast
import com.ms.engage.EngageApp
import com.ms.engage.ui.IdeaCampaignDetailFragment
import com.ms.engage.ui.ProjectPostAdapterNew
import com.ms.engage.ui.learns.fragments.MyCertificatesFragment
import com.ms.engage.ui.mediagallery.search.MediaSearchAdapter
import com.ms.engage.widget.MAToast

class UiActionRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> MAToast.makeText(EngageApp.baseAppIntsance!!.get(), target as String, Toast.LENGTH_LONG)
            1 -> IdeaCampaignDetailFragment.centerScrollOnAttachments(target as IdeaCampaignDetailFragment)
            2 -> (target as ProjectPostAdapterNew).notifyDataSetChanged()
            3 -> {
                val fragment = target as MyCertificatesFragment
                // The footer flag is set before the notify so that the redraw includes the footer.
                fragment.certificateAdapter!!.isFooter = true
                fragment.certificateAdapter!!.notifyDataSetChanged()
            }
            else -> (target as MediaSearchAdapter).showOpeningFileToast()
        }
    }
}
