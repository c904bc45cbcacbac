/*
 * Shows the hashtags of one category, whose id comes from the fragment arguments, in a list with a
 * quick-find filter. Rows are copied from Cache.hashTagCatList when it has them. When it doesn't,
 * the fragment asks the server through RequestUtility and pages on by offset. If the id is
 * "Search", the cache is skipped: rows arrive through setSearchList, and pull-to-refresh is turned
 * off. Tapping a row toggles selectedHashTag, marks the hosting HashTagFilter activity dirty and
 * asks it to redraw its header. Every helper works on requireView(), so none may run before
 * onViewCreated.
 */
package com.ms.engage.ui.hashtag.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.MultiActionClickListener6
import com.ms.engage.ui.hashtag.HashTagFilter
import com.ms.engage.ui.hashtag.adapters.HashTagListAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class HashTagsDetailsFragment : Fragment() {
    @JvmField
    var adapter: HashTagListAdapter? = null
    /**
     * Blocks duplicate page requests in sendRequest: it is set when a request goes out, and only
     * setListData(fromReq = true) clears it.
     */
    var isReqSend: Boolean = false
    var forSearch: Boolean = false
    /**
     * The adapter keeps this same instance, so it is cleared and refilled in place; assigning a
     * new list would leave the adapter showing the old rows.
     */
    var listData: ArrayList<HashtagModel> = ArrayList()
    /**
     * Two values are special: "Search" switches to server-search mode, and "SUPER" gets an extra
     * leading "all hashtags" row.
     */
    private var hashTagId: String = ""
    /**
     * Id of the chosen hashtag, seeded from Cache.selectedHashTag; an empty string means nothing
     * is selected.
     */
    var selectedHashTag: String = ""
    var selectedHashTagText: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)
        hashTagId = requireArguments().getString("hashtagID","")
        // The match ignores case, so "search" or "SEARCH" also turn on search mode.
        forSearch = hashTagId.equals("Search",true)
        selectedHashTag = Cache.selectedHashTag
        val swipeRefreshLayout: SwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, context)
        swipeRefreshLayout.setOnRefreshListener(HashTagRefreshListener(this, 0))

        val progressBar = view.findViewById<ProgressBar>(R.id.progress)
        MAThemeUtil.setProgressBarColor(progressBar)

        // The layout manager, divider and empty view are installed before any adapter is attached
        // in buildList.
        this.init()
        setupSearchBox()

        if(forSearch){
            swipeRefreshLayout.isEnabled = false
            requireView().findViewById<View>(R.id.search_box_layout).hide()
            listData.clear()
            // Building with an empty list attaches the adapter so the empty view and its hint show
            // at once.
            buildList()
            val lastSearchHashTag: String = parentActivity.mPrefs!!.getString("Last_Search_HashTAG", "")!!

            // A stored last search term makes the activity run that search again on the server.
            if (lastSearchHashTag.isNotEmpty())
                parentActivity.searchOnServer()
        }else{
            this.setListData()
        }

        // Resets the filter box to empty and installs the touch and debounce listeners.
        updateFilterUI("")
    }

    /**
     * Unlike sendRequest, this ignores isReqSend and always asks for offset 0.
     */
    fun onRefresh() { //send request
        isReqSend = true
        val activity: BaseActivity = requireActivity() as BaseActivity
        RequestUtility.getHashTagCategories(activity, hashTagId,0)
    }

    /**
     * fromReq is true when called after a response, which clears the pending flag; an empty list
     * then shows the empty view instead of requesting again, so an empty category does not cause a
     * request loop.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false
        listData.clear()
        if (Cache.hashTagCatList[hashTagId] != null) {
            listData.addAll(Cache.hashTagCatList[hashTagId]!!)
            if (hashTagId == "SUPER" && listData.isNotEmpty()) {
                // The extra row is added only when real rows exist. For example, 20 cached rows
                // become 21 here, and sendRequest then uses offset 20.
                listData.add(0, HashtagModel("ALL_SUPER_TAG", getString(R.string.str_all_hashtags), "D4D4D4", "", false, false, false))
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (listData.isEmpty() && !fromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            sendRequest()

        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        // Creates the hint and icon first if the filter field is not found.
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) == null)
            setupSearchBox()

        requireView().findViewById<EditText>(R.id.filter_edit_text).setText(text)
        // The box starts non-focusable; the first touch makes it focusable. The listener returns
        // false so the touch still reaches the EditText and opens the keyboard.
        setFilterEnabled(false)
        requireView().findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener { _ , _ ->
            setFilterEnabled(true)
            false
        }
        // Each call wraps the same EditText in a new EditTextDebounce, and the trimmed key filters
        // the adapter's rows.
        EditTextDebounce(requireView().findViewById(R.id.filter_edit_text), object : CallBack {
            override fun search(searchKey: String) {
                try {
                    if (adapter != null) {
                        adapter!!.filter.filter(searchKey.trim())
                        // Load-more is offered only for a full page with no filter; with 60 rows
                        // and key "abc", the footer is turned off.
                        val enableLoadMore = listData.size >= 50 && searchKey.isEmpty()
                        if (enableLoadMore)
                            requireActivity().runOnUiThread { adapter!!.setFooter(true) }
                        else
                            adapter!!.setFooter(false)

                        if (searchKey.trim().isEmpty()) {
                            updateEmptyText(false)
                        } else {
                            updateEmptyText(true)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }).init()
    }

    /**
     * The host must be a HashTagFilter, or the cast throws on first use.
     */
    private val parentActivity get() = activity as HashTagFilter

    internal fun updateEmptyText(isFromSearch: Boolean) {
        if (isFromSearch) {
            requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_search_results))
        } else {
            // The message chosen depends on the category id, compared ignoring case, as in
            // onViewCreated.
            if (hashTagId.equals("SUPER", true))
                requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_superhashtag))
            else if (hashTagId.equals("Search", true))
                requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.type_to_search), getString(R.string.str_hashtags))
            else
                requireView().findViewById<TextView>(R.id.emptyText).setText(R.string.no_hashtags_followed)
        }
    }

    private fun setupSearchBox() {
        requireView().findViewById<View>(R.id.search_box_layout).show()
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = getString(R.string.quick_find)

        // Three spaces go in front because the ImageSpan over range 0..1 replaces only the first
        // character with the search icon.
        val target = "   " + requireView().findViewById<EditText>(R.id.filter_edit_text).hint
        val span = SpannableString(target)
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        // The icon is a square 1.25 times the text size; a textSize of 40px gives 50px.
        val desiredWidthAndHeight = (requireView().findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt()
        drawable!!.setBounds(
            0,
            0,
            desiredWidthAndHeight,
            desiredWidthAndHeight
        ) // first 0 is padding left and second 0 is padding top
        span.setSpan(
            ImageSpan(drawable),
            0,
            1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        ) // for only one line icon

        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = span
    }

    /**
     * Cursor and focus toggle together, so a disabled box can't be typed into or show a caret.
     */
    fun setFilterEnabled(isEnabled: Boolean) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = isEnabled
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusable = isEnabled
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode = isEnabled
        }
    }

    /**
     * The adapter is created once; later calls only refresh it, since it already holds listData.
     */
    fun buildList() {
        if (adapter == null) {
            adapter = HashTagListAdapter(requireContext(), this, false, listData, MultiActionClickListener6(this, 7), DetailsLoadMoreListener(this))
            adapter!!.setFooter(listData.size >= 50)
            requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).adapter = adapter
        } else {
            // Once isGotZero is true, the load-more footer stays hidden on rebuilds even with 50
            // or more rows.
            adapter!!.setFooter(listData.size >= 50 && !isGotZero)
            adapter!!.notifyDataSetChanged()
        }
        val filterText = requireView().findViewById<EditText>(R.id.filter_edit_text).text.toString()
        // The box stays visible while filter text exists, even if that text emptied the list, so
        // the user can clear it; in search mode it is always hidden.
        if (!forSearch && (filterText.isNotEmpty() || listData.isNotEmpty())) {
            requireView().findViewById<View>(R.id.search_box_layout).show()
        } else {
            requireView().findViewById<View>(R.id.search_box_layout).hide()
        }
    }

    fun init() {
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).layoutManager = LinearLayoutManager(context)
        val itemDecorator = SimpleDividerItemDecoration(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).addItemDecoration(itemDecorator)
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).setEmptyView(requireView().findViewById(R.id.emptyLayout))
        updateEmptyText(false)
    }

    /**
     * Suppresses the load-more footer in buildList while true; no code here sets it.
     */
    var isGotZero = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.hashtags_categories_details_layout, container, false)
    }

    fun sendRequest() {

        if (!isReqSend) {
            val activity: Activity = requireActivity()
            // The offset is the number of rows already loaded, not counting the synthetic SUPER
            // row, so the next page continues after them.
            val offset = if (hashTagId == "SUPER" && listData.isNotEmpty()) listData.size - 1 else listData.size
            // Only one request is in flight at a time; further calls do nothing until
            // setListData(fromReq = true) clears the flag.
            RequestUtility.getHashTagCategories((activity as BaseActivity), hashTagId,offset)
            isReqSend = true
        }

    }

    /**
     * Replaces the rows with server search results; the list must not be null. The search text is
     * kept as selectedHashTagText and shown in the empty-view hint.
     */
    fun setSearchList(searchHashtagList: java.util.ArrayList<HashtagModel>?, toString: String) {
        listData.clear()
        listData.addAll(searchHashtagList!!)
        selectedHashTagText = toString
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_media_server_search_hint), toString)
        buildList()
        // After 300 ms the list jumps to the top, but only when fewer than 50 results came back.
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).postDelayed({
            if (searchHashtagList.size < 50)
                requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).layoutManager?.scrollToPosition(0)
        }, 300)
    }

    fun setSearchingHint() {
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_searching), getString(R.string.str_hashtags))
    }

    companion object {
        const val TAG = "HashTagsDetailsFragment"

        @JvmStatic
        fun onHashTagClick(fragment: HashTagsDetailsFragment, view: View) {
            // The activity is marked dirty before the selection changes, whichever branch runs.
            fragment.parentActivity.isDirty = true

            // The view's tag must be a HashtagModel. Tapping the selected tag again clears both
            // selection fields.
            if (fragment.selectedHashTag == (view.tag as HashtagModel).id) {
                fragment.selectedHashTag = ""
                fragment.selectedHashTagText = ""
            } else {
                // A new selection records this fragment's category id as the model's parentId.
                fragment.selectedHashTag = (view.tag as HashtagModel).id
                (view.tag as HashtagModel).parentId = fragment.hashTagId
            }

            fragment.parentActivity.updateHeaderBar()
        }
    }

}
