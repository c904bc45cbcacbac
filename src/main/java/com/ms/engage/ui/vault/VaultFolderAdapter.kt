/*
 * Lists VaultTabModel folders by name, and tapping a row opens that folder through
 * VaultActivity.openFolderActivity. Each bind gives the row a DispatchClickListener5 that carries
 * this adapter, the folder model and the value 5. The list is stored as passed in, so later
 * changes need a notify call or a new adapter.
 */
package com.ms.engage.ui.vault

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.VaultTabModel
import com.ms.engage.ui.DispatchClickListener5

class VaultFolderAdapter(val context: Context, private val vaultFolderData: ArrayList<VaultTabModel>, val vaultFolderFragment: VaultFolderFragment, val vaultActivity: VaultActivity, val vaultFolderFragment1: VaultFolderFragment) : RecyclerView.Adapter<VaultFolderAdapter.VaultFolderHolder>() {

    override fun getItemCount(): Int {
        return vaultFolderData.size
    }

    override fun onBindViewHolder(holder: VaultFolderHolder, position: Int) {
        val mFolderModel = vaultFolderData[position]
        holder.itemView.findViewById<TextView>(R.id.folderName).text = mFolderModel.name

        // A fresh listener is created on each bind, so a recycled row always carries its current
        // folder.
        holder.itemView.setOnClickListener(DispatchClickListener5(this, mFolderModel, 5))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VaultFolderHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.vault_folder_item, parent, false)
        return VaultFolderHolder(view)
    }

    inner class VaultFolderHolder(it: View) : RecyclerView.ViewHolder(it)


    /**
     * Passes only the folder model to the activity.
     */
    private fun onItemClick(vaultFolderMode: VaultTabModel, view: View?) {
        vaultActivity.openFolderActivity(vaultFolderMode)
    }

    companion object {
        /**
         * Static entry point, visible to Java through JvmStatic, that lets code outside the class
         * reach the private handler for a given adapter.
         */
        @JvmStatic
        fun onItemClick(adapter: VaultFolderAdapter, vaultFolderMode: VaultTabModel, view: View?) = adapter.onItemClick(vaultFolderMode, view)
    }


}
