/*
 * Shows the user's transcripts as a searchable, paged list backed by
 * Cache.transcriptsModelArrayList. setListData copies the cache into dataList, then either asks
 * for page one when the cache is empty or hands the data to buildList. buildList creates the
 * TranscriptsAdapter once and later swaps its data. isReqSend is the shared guard that stops
 * sendRequest and onLoadMore from sending overlapping getMyTranscripts calls, and a caller passing
 * isFromRequest = true to setListData clears it. updateFilterUI wires a debounced search box that
 * filters the adapter over the full dataList.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TranscriptsModel
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.learns.adapters.TranscriptsAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener

class MyTranscriptsFragment : Fragment(), OnLoadMoreListener {
    var transcriptsAdapter: TranscriptsAdapter? = null
    /**
     * True while a getMyTranscripts call is pending. Every request path here sets it, and only
     * setListData(true) clears it.
     */
    var isReqSend = false
    /**
     * When true, buildList turns off the adapter's load-more footer on rebuilds.
     */
    var isGotZero = false
    /**
     * Working copy of the cached transcripts, cleared and refilled on each setListData call; the
     * adapter's data is set to this same list before filtering.
     */
    var dataList: ArrayList<TranscriptsModel> = ArrayList()
    /**
     * Remembers which EditText already has a debouncer attached, so repeated updateFilterUI calls
     * do not stack listeners.
     */
    private var debouncedFilter: EditText? = null

    fun setListData(isFromRequest: Boolean = false) {
        if (isFromRequest)
            isReqSend = false
        if (view != null) {
            dataList.clear()
            dataList.addAll(Cache.transcriptsModelArrayList)
            // An empty result that came back from a request is shown as empty instead of
            // triggering another request, which would repeat on every empty reply.
            if (dataList.isEmpty() && !isFromRequest) {
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<View>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                buildList()
                // A pending forced refresh is served after the cached list is shown, so old data
                // stays visible while page one reloads. The flag is cleared so this happens once.
                if (Cache.forceRefreshTranscript && Utility.isNetworkAvailable(context)) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                    isReqSend = true
                    RequestUtility.getMyTranscripts(activity as ICacheModifiedListener, 1)
                    Cache.forceRefreshTranscript = false
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if (requireView().findViewById<View>(R.id.filter_edit_text) as EditText? == null) {
            setSearchHint()
        }
        (requireView().findViewById<View>(R.id.filter_edit_text) as EditText?)!!.setText(text)
        // The box starts unfocusable so the keyboard does not open on resume. The touch listener
        // below turns focus back on, and returning false lets the touch still reach the EditText.
        setFilterFocusable(false)
        (requireView().findViewById<View>(R.id.filter_edit_text) as EditText?)!!.setOnTouchListener { v: View?, event: MotionEvent ->
            setFilterFocusable(true)
            false
        }
        val filterEditText = (requireView().findViewById<View>(R.id.filter_edit_text) as EditText?)!!
        // onViewCreated and onResume both call this method, and without this identity check a
        // second debouncer would attach to the same box.
        if (debouncedFilter === filterEditText) return
        debouncedFilter = filterEditText
        EditTextDebounce(filterEditText, object : CallBack {
            override fun search(searchKey: String) {
                try {
                    if (transcriptsAdapter != null) {
                        // Filtering always starts from the full dataList, so a shorter search key
                        // widens the results again.
                        transcriptsAdapter!!.dataList = dataList
                        transcriptsAdapter!!.getFilter()!!.filter(searchKey.trim { it <= ' ' })
                        // The footer shows only when the key is empty and at least one full page
                        // of 50 is loaded. For example, 50 items with "" turns it on, while any
                        // search text turns it off.
                        val gotZero = dataList.size >= 50 && searchKey.isEmpty()
                        if (gotZero) requireActivity().runOnUiThread { transcriptsAdapter!!.isFooter = gotZero } else transcriptsAdapter!!.isFooter = gotZero
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }).init()
    }

    private fun setSearchHint() {
        (requireView().findViewById<View>(R.id.filter_edit_text) as EditText?)!!.hint = getString(R.string.quick_find)
        // The three leading spaces leave room for the icon, and the span below replaces only the
        // first character.
        var text = "   " + (requireView().findViewById<View>(R.id.filter_edit_text) as EditText?)!!.hint
        val ssb = SpannableString(text)

        val d: Drawable = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)!!
        // The icon is a square 1.25 times the text size, so 40 px text gives a 50 px icon.
        val textSize = ((requireView().findViewById<View>(R.id.filter_edit_text) as EditText?)!!.textSize * 1.25).toInt()
        d.setBounds(0, 0, textSize, textSize)
        val span = ImageSpan(d)
        ssb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (requireView().findViewById<View>(R.id.filter_edit_text) as EditText?)!!.setHint(ssb)
    }

    fun setFilterFocusable(toFocus: Boolean) {
        if ((requireView().findViewById<View>(R.id.filter_edit_text) as EditText?) != null) {
            (requireView().findViewById<View>(R.id.filter_edit_text) as EditText?)!!.isCursorVisible = toFocus
            (requireView().findViewById<View>(R.id.filter_edit_text) as EditText?)!!.isFocusable = toFocus
            (requireView().findViewById<View>(R.id.filter_edit_text) as EditText?)!!.isFocusableInTouchMode = toFocus
        }
    }

    fun buildList() {
        if (transcriptsAdapter == null) {
            transcriptsAdapter = TranscriptsAdapter(dataList, requireContext(), this)
            // Fewer than 50 items means no further page was returned, so the footer is switched
            // off when the adapter is created.
            if (dataList.size < 50 || dataList.isEmpty()) transcriptsAdapter!!.isFooter = false
            (requireView().findViewById<View>(R.id.learnList) as EmptyRecyclerView).setAdapter(transcriptsAdapter)
        } else {
            // An existing adapter is refreshed in place, and its footer follows isGotZero.
            transcriptsAdapter!!.isFooter = !isGotZero
            transcriptsAdapter!!.setListData(dataList)
        }
        // The search box is hidden while there is nothing to search.
        if (dataList.isEmpty()) requireView().findViewById<View>(R.id.search_box_layout).hide() else requireView().findViewById<View>(R.id.search_box_layout).show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_transcripts_list, container, false)
    }

    override fun onLoadMore() {
        if (view != null) {
            if (!isReqSend) {
                // Pages are 1-based with 50 items each: pageToSend counts loaded pages, and one is
                // added when sending. With 50 items it asks for page 2, and with 100 items page 3.
                // With 120 items it gets 2, adds 1 for the remainder, and asks for page 4. With 30
                // items it gets 0, the remainder is ignored at 50 or below, and it asks for page
                // 1.
                var pageToSend = dataList.size / 50
                if (dataList.size > 50 && dataList.size % 50 > 0) pageToSend += 1
                RequestUtility.getMyTranscripts((activity as ICacheModifiedListener), pageToSend + 1)
                isReqSend = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming reloads from the cache and clears any search text left from before.
        setListData()
        if (view != null) {
            updateFilterUI("")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<View>(R.id.mSwipeView) as SwipeRefreshLayout?, requireContext())
        (requireView().findViewById<View>(R.id.mSwipeView) as SwipeRefreshLayout?)!!.setOnRefreshListener {
            // Pull-to-refresh reloads the first page of transcripts
            isReqSend = true
            // This sends without checking isReqSend and only sets the flag, so onLoadMore and
            // sendRequest wait for the reply.
            RequestUtility.getMyTranscripts(activity as ICacheModifiedListener, 1)
        }

        UiUtility.setRecyclerDecoration(requireView().findViewById<View>(R.id.learnList) as EmptyRecyclerView?, -1, activity, (requireView().findViewById<View>(R.id.mSwipeView) as SwipeRefreshLayout?)!!)
        (requireView().findViewById<View>(R.id.learnList) as EmptyRecyclerView?)!!.setEmptyView(requireView().findViewById<View>(R.id.emptyView) as RelativeLayout)
        setSearchHint()

        updateFilterUI("")
    }

    fun sendRequest() {
        // Only page one is requested, and only when no other request is pending.
        if (!isReqSend) {
            RequestUtility.getMyTranscripts((activity as ICacheModifiedListener), 1)
            isReqSend = true
        }
    }

    companion object {
        const val TAG = "MyTranscriptsFragment"
    }
}
