package com.ms.engage.ui.feed

import android.content.DialogInterface
import com.ms.engage.ui.learns.adapters.ILTSessionFilterAdapter

/**
 * Dialog click listener that dispatches to the handler selected by [kind].
 */
class DialogClickHandler(
    val target: Any,
    val kind: Int
) : DialogInterface.OnClickListener {
    /**
     * kind selects both the cast of target and the action. A mismatched pair throws
     * ClassCastException. Any kind other than 0 tags the item view -1.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> BaseFeedListActivity.handleDialogClick(target as BaseFeedListActivity, di, i)
            else -> (target as ILTSessionFilterAdapter.ViewHolder).itemView.setTag(-1)
        }
    }
}
