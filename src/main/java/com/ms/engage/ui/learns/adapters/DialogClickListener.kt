/*
 * Handles a choice in a list dialog, with type picking the action. Type 0 writes the chosen item
 * into a filter row and closes the dialog. Any other value hands the choice, its array and the
 * dialog to SetCustomStatusFragment.
 */
package com.ms.engage.ui.learns.adapters

import android.content.DialogInterface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.ClearAfter
import com.ms.engage.ui.status.SetCustomStatusFragment

class DialogClickListener(
    private val primary:Any?,
    private val secondary:Any?,
    private val type:Int
)
    : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

        when(type){
            0->{

                val items: Array<String?>
                    = primary as Array<String?>
                val holder :RecyclerView.ViewHolder
                = secondary as ILTSessionFilterAdapter.ViewHolder

                // i is the tapped index into items, and a null entry throws here before the tag or
                // text changes. The index kept as the row's tag records the choice.
                val selectedCategory = items[i]!!
                holder.itemView.tag = i
                holder.itemView.findViewById<TextView>(R.id.selectedCategory).text = selectedCategory
                di.dismiss()
            }
            else->{
                (primary as SetCustomStatusFragment).onClearAfterSelected(
                    secondary as Array<ClearAfter>,
                    di,
                    i
                )
            }
        }

    }
}
