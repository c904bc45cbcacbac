/*
 * Shows the vault folder list inside VaultActivity. onViewCreated sets up the list once: swipe
 * refresh disabled, a linear layout and an empty view with no-data text. onResume then builds a
 * new VaultFolderAdapter from Cache.vaultFolder every time, so returning to the fragment shows the
 * current cache. The host activity must be a VaultActivity, or the cast in onResume throws.
 */
package com.ms.engage.ui.vault

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.widget.recycler.EmptyRecyclerView

class VaultFolderFragment : Fragment() {


    /**
     * Replaced on every onResume and never reused between resumes.
     */
    private var adapter: VaultFolderAdapter? = null


    companion object {
        const val TAG = "VaultFolderFragment"
        fun getInstance(): VaultFolderFragment {
            return VaultFolderFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        // Skips the setup while no view exists.
        if (view != null) {
            // The fragment is passed twice because the constructor takes two fragment parameters.
            adapter = VaultFolderAdapter(requireContext(), Cache.vaultFolder, this, activity as VaultActivity, this)
            requireView().findViewById<EmptyRecyclerView>(R.id.listView).adapter = adapter
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.vault_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh is turned off, so the list changes only when onResume rebuilds it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        requireView().findViewById<EmptyRecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(requireContext())
        // The empty view appears when the adapter has no folders and shows the no-data text set
        // below.
        requireView().findViewById<EmptyRecyclerView>(R.id.listView).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_no_data_available)
    }
}
