/*
 * A stateless dialog button listener that only dismisses the dialog. One shared instance is
 * exposed as a static field for Java callers.
 */
package com.ms.engage.ui.mediagallery.search

import android.content.DialogInterface

class DismissClickListener private constructor() : DialogInterface.OnClickListener {
    override fun onClick(alert: DialogInterface, which: Int) {
        alert.dismiss()
    }

    companion object {
        @JvmField
        val instance: DismissClickListener = DismissClickListener()
    }
}
