/*
 * Dialog button handler that closes the dialog, shows the fragment's clearProgress spinner, then
 * asks the view model to clear recent searches.
 */
package com.ms.engage.ui.search

import android.content.DialogInterface
import android.widget.ProgressBar
import com.ms.engage.R
import com.ms.engage.utils.show

class ClearRecentSearchListener(val fragment: SearchRecentListFragment) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()

        fragment.view!!.findViewById<ProgressBar>(R.id.clearProgress).show()

        fragment.viewModel.clearRecentSearch()
    }
}
