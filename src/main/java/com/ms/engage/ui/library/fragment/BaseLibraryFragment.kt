/*
 * Base class for library list fragments. It inflates a shared list layout (swipe-to-refresh
 * wrapper, empty view, progress bar), styles it and then lets the subclass fill the empty text in
 * updateEmptyView. Whenever the fragment resumes with a view, it calls setDataList with the
 * default false, so subclasses repopulate each time the user returns. Subclasses supply the
 * request, the data and the list-building steps.
 */
package com.ms.engage.ui.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.ViewIds
import com.ms.engage.ui.library.LibraryActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

abstract class BaseLibraryFragment : Fragment() {
    /**
     * The host is cast on every access, so this throws when the fragment is detached or hosted by
     * a different activity.
     */
    val parentActivity: LibraryActivity
        get() = ( activity as LibraryActivity )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(
            R.layout.library_list_layout,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A linear layout manager is set first; subclasses may replace it later.
        requireView().findViewById<EmptyRecyclerView>(ViewIds.libraryList)
            .layoutManager = LinearLayoutManager(
            context
        )
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout),requireContext())
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(ViewIds.libraryList),
            ViewIds.emptyView,
            activity,
            null
        )
        // The emptyView layout is handed to the list as its empty-state view.
        requireView().findViewById<EmptyRecyclerView>(ViewIds.libraryList)
            .setEmptyView((requireView().findViewById<RelativeLayout>(ViewIds.emptyView)))
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(ViewIds.progress))
        // Called last, after all views are set up, so subclasses can attach listeners as well as
        // set the text.
        updateEmptyView(requireView().findViewById(ViewIds.emptyText))
    }

    override fun onResume() {
        super.onResume()
        // setDataList is skipped while no view exists, because subclasses look up views inside it.
        if (view != null) {
            setDataList()
        }
    }

    abstract fun updateEmptyView(tvEmptyList: TextView)

    abstract fun sendRequest()

    /**
     * isfromreq defaults to false, which is what onResume passes.
     */
    abstract fun setDataList(isfromreq: Boolean = false)

    abstract fun buildList()

    abstract val emptyText: String
}
