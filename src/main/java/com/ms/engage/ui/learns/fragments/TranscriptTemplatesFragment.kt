/*
 * Lists transcript templates inside AddTranscriptActivity and records the one the user picks. Data
 * comes only from Cache.transcriptTemplateModelArrayList: onResume calls setListData, which copies
 * the cache into listData. If the copy has rows, or this call follows a response, the list is
 * drawn; otherwise the progress bar is shown and sendRequest runs. The isReqSend flag allows one
 * request at a time until setListData(true) clears it. A row click goes through onTemplateClick,
 * which stores the template id in both the cache and selectedTemplate and then calls the
 * activity's toggleButton.
 */
package com.ms.engage.ui.learns.fragments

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
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TranscriptTemplateModel
import com.ms.engage.ui.docs.TypedClickListener
import com.ms.engage.ui.learns.AddTranscriptActivity
import com.ms.engage.ui.learns.adapters.TranscriptTemplateAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class TranscriptTemplatesFragment : Fragment() {
    private var adapter: TranscriptTemplateAdapter? = null
    /**
     * Set when a request goes out; only setListData(true) resets it.
     */
    var isReqSend = false
    /**
     * The adapter holds this same list, so it is refilled in place rather than replaced.
     */
    var listData: ArrayList<TranscriptTemplateModel> = ArrayList()
    var selectedTemplate: String = ""

    /**
     * The first call creates the adapter. Later calls re-attach it only if the RecyclerView no
     * longer holds it, then signal a full data change.
     */
    fun buildList() {
        if (adapter == null) {
            // The header is shown only if data exists when the adapter is first created, and
            // nothing here hides it again.
            if (listData.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.headerTitle).show()
            }
            adapter = TranscriptTemplateAdapter(this, listData, TypedClickListener(this, 3), getTranscriptActivity())
            requireView().findViewById<EmptyRecyclerView>(R.id.templateList).adapter = adapter
        } else {
            val templateList = requireView().findViewById<EmptyRecyclerView>(R.id.templateList)
            if (templateList.adapter !== adapter) templateList.adapter = adapter
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.transcript_template_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        setListData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading the id back from the cache lets a recreated view keep the chosen template.
        selectedTemplate = Cache.selectedTranscriptTemplate
        requireView().findViewById<EmptyRecyclerView>(R.id.templateList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.templateList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.templateList).emptyView = requireView().findViewById<RelativeLayout>(R.id.emptyLayout)
        requireView().findViewById<TextView>(R.id.emptyText).text = getString(R.string.str_no_transcripts_type_found)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.mSwipeView), requireContext())
        // Swipes come back into sendRequest through TemplatesRefreshListener.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener(TemplatesRefreshListener(this))
    }

    fun sendRequest() {
        // Skipped when the view is gone or a request is already pending; for example, a swipe
        // during the first load sends nothing.
        if (view != null && !isReqSend) {
            RequestUtility.getTranscriptTemplates(getTranscriptActivity())
            isReqSend = true
        }
    }

    /**
     * fromReq is true for a call made after a server response; the default false is the onResume
     * path.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            // The guard is cleared before the view check, so a response that arrives after the
            // view is destroyed still allows the next request.
            isReqSend = false
        }
        if (view != null) {
            MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress))
            listData.clear()
            listData.addAll(Cache.transcriptTemplateModelArrayList)
            // Nothing cached yet and not a response: fetch from the server first
            if (listData.isNotEmpty() || fromReq) {
                // Reached when the cache had rows, or when this call follows a response even if it
                // was empty, so an empty result stops here instead of requesting again.
                requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                // Ends any swipe spinner that TemplatesRefreshListener started.
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false

                buildList()
            } else {
                // The cache is empty and no response has come yet, so the loading view is shown
                // while the fetch runs; a later setListData(true) draws whatever arrived.
                requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
                sendRequest()
            }
        }
    }

    companion object {
        const val TAG = "TranscriptTemplatesFragment"

        // Row click: the clicked view's tag holds its template model
        @JvmStatic
        fun onTemplateClick(fragment: TranscriptTemplatesFragment, view: View) {
            val transcriptTemplateModel = view.tag as TranscriptTemplateModel
            val id: String = transcriptTemplateModel.id
            // Writing the id to the cache as well lets onViewCreated restore this choice after the
            // view is recreated.
            Cache.selectedTranscriptTemplate = id
            fragment.selectedTemplate = id
            fragment.getTranscriptActivity().toggleButton()
        }
    }

    /**
     * Throws ClassCastException if the host activity is not an AddTranscriptActivity.
     */
    private fun getTranscriptActivity() = activity as AddTranscriptActivity
}
