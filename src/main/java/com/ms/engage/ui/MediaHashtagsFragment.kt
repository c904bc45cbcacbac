/*
 * Shows one hashtag category's tags from Cache.hashTagCatList in a searchable, checkable list and
 * tracks which tag ids are selected under filterId. onViewCreated reads the arguments and seeds
 * selectedFilters from the host activity's team map when projectId is present, or from
 * Cache.selectedFilterHashMap otherwise. It then wires the list, the search box and
 * pull-to-refresh. setListData copies the cache into listData and then either requests tags
 * through RequestUtility.getHashTagCategories or builds the adapter. Selections reach the chosen
 * map only when setSelectedFilterCache is called.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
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
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class MediaHashtagsFragment : Fragment() {
    /**
     * Key into Cache.hashTagCatList for the category shown; the value "SUPER" gets an extra "All"
     * row and its own empty text.
     */
    private var hashtagId = ""
    /**
     * Key under which the selected tag ids are read from and written to the filter maps.
     */
    private var filterId = ""
    /**
     * A non-null value selects the activity's tempTeamFilterSelectedHashmap instead of the global
     * Cache map.
     */
    private var projectId: String? = null
    /**
     * Blocks sendRequest from issuing another request until setListData(true) clears it;
     * refreshHashtags sets it too.
     */
    var isReqSend = false
    /**
     * Only read by buildList, where true suppresses the load-more footer on later builds; nothing
     * in this class sets it.
     */
    var isGotZero = false
    /**
     * The adapter is built with this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    var listData: ArrayList<HashtagModel> = ArrayList()
    var mediaHashtagAdapter: MediaHashtagAdapter? = null
    /**
     * Ids of checked tags, handed to the adapter and updated by hashtagItemClick.
     */
    private var selectedFilters: ArrayList<String> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.hashtags_categories_details_layout, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The "" defaults keep both keys non-null; projectId has no default, so a missing argument
        // selects the global Cache map.
        hashtagId = requireArguments().getString("hashtagID","")
        filterId = requireArguments().getString("filterID", "")
        projectId = requireArguments().getString("projectId")
        MAThemeUtil.setProgressBarColor(requireView().findViewById(R.id.progress))
        val tempList = if (projectId != null) parentActivity.tempTeamFilterSelectedHashmap[filterId] else Cache.selectedFilterHashMap[filterId]
        if (tempList != null) {
            selectedFilters.addAll(tempList)
        }
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { refreshHashtags() }
        // init must run first so the list has its layout manager and empty view before setListData
        // can attach an adapter.
        init()
        setListData()
        setupSearchHint()
        updateFilterUI("")
    }

    /**
     * With fromReq false, an empty cache shows the spinner and sends a request; with fromReq true,
     * an empty result builds an empty list instead of requesting again. For example, 3 cached
     * SUPER tags give 4 rows and go straight to buildList.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            isReqSend = false
        }
        listData.clear()
        if (Cache.hashTagCatList[hashtagId] != null) {
            listData.addAll(Cache.hashTagCatList[hashtagId]!!)
            // The synthetic "All" row is prepended only for SUPER and only when there are real
            // tags. It counts toward listData.size, so it affects the 50-row footer checks.
            if (hashtagId == "SUPER" && listData.isNotEmpty()) {
                listData.add(
                    0, HashtagModel(
                        "ALL_SUPER_TAG", getString(R.string.str_all_hashtags), "D4D4D4",
                        "", false, false, false
                    )
                )
            }
        }
        // Stops the swipe spinner on both branches, including after a refresh.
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
        if (requireView().findViewById<View?>(R.id.filter_edit_text) == null) {
            setupSearchHint()
        }
        requireView().findViewById<EditText>(R.id.filter_edit_text).setText(text)
        setFilterEditFocusable(false)
        requireView().findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener { _: View?, _: MotionEvent ->
            setFilterEditFocusable(true)
            false
        }
        EditTextDebounce(requireView().findViewById(R.id.filter_edit_text), object : CallBack {
            override fun search(searchKey: String) {
                try {
                    if (mediaHashtagAdapter != null) {
                        // Trimming removes any characters up to a space from both ends before
                        // filtering.
                        mediaHashtagAdapter!!.getFilter()!!.filter(searchKey.trim { it <= ' ' })
                        // A footer is wanted only with at least 50 rows and no search key. For
                        // example, 50 rows and key "" rebuild the list, whose footer check also
                        // respects isGotZero, while key "ab" removes the footer.
                        val isLoadMore = listData.size >= 50 && searchKey.isEmpty()
                        if (isLoadMore) activity!!.runOnUiThread { buildList() }
                        else mediaHashtagAdapter!!.setFooter(isLoadMore)
                        if (searchKey.trim().isEmpty()) {
                            setEmptyView(false)
                        } else {
                            setEmptyView(true)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }).init()
    }

    /**
     * Prefixes the hint with three spaces and puts a search icon over the first one, sized 1.25
     * times the text size; for example, a 40px text size gives a 50x50 icon.
     */
    private fun setupSearchHint() {
        requireView().findViewById<View>(R.id.search_box_layout).show()
        requireView().findViewById<EditText>(R.id.filter_edit_text)
            .run { hint = getString(R.string.quick_find) }
        val ssb = SpannableString("   ${requireView().findViewById<EditText>(R.id.filter_edit_text).hint}")
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        drawable!!.setBounds(
            0, 0, (requireView().findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt(),
            (requireView().findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt()
        )
        val span = ImageSpan(drawable)
        ssb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = ssb
    }

    /**
     * Cursor, focusable and focusable-in-touch-mode are always switched together, so the field is
     * either fully editable or inert.
     */
    fun setFilterEditFocusable(flag: Boolean) {
        if (requireView().findViewById<View?>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text).run { isCursorVisible = flag }
            requireView().findViewById<EditText>(R.id.filter_edit_text).run { isFocusable = flag }
            requireView().findViewById<EditText>(R.id.filter_edit_text).run { isFocusableInTouchMode = flag }
        }
    }

    /**
     * The fragment must be hosted by MediaFilterActivity; any other host fails this cast wherever
     * the property is read.
     */
    private val parentActivity: MediaFilterActivity
        get() = activity as MediaFilterActivity

    /**
     * The first call creates and attaches the adapter; its footer check ignores isGotZero. Later
     * calls only update the footer and redraw all rows. The search box hides only when both the
     * search text and the list are empty, so an empty search result keeps it visible.
     */
    fun buildList() {
        if (mediaHashtagAdapter == null) {
            mediaHashtagAdapter = MediaHashtagAdapter(
                this, listData, selectedFilters, parentActivity,
                OnMediaHashtagClickListener { position: Int, model: HashtagModel, isChecked: Boolean ->
                    hashtagItemClick(
                        model,
                        isChecked
                    )
                }, MediaHashtagsLoadMoreListener(this))
            mediaHashtagAdapter!!.setFooter(listData.size >= 50)
            requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).run {
                adapter = mediaHashtagAdapter
            }
        } else {
            mediaHashtagAdapter!!.setFooter(listData.size >= 50 && !isGotZero)
            mediaHashtagAdapter!!.notifyDataSetChanged()
        }
        if (requireView().findViewById<EditText>(R.id.filter_edit_text).text.toString()
                .isEmpty() && listData.isEmpty()
        ) {
            requireView().findViewById<View>(R.id.search_box_layout).hide()
        } else {
            requireView().findViewById<View>(R.id.search_box_layout).show()
        }
    }

    /**
     * isChecked true removes the tag id, false adds it. A newly added tag is appended to the
     * cached POPULAR list only when that list exists, is non-empty and does not already contain
     * the model.
     */
    fun hashtagItemClick(model: HashtagModel, isChecked: Boolean) {
        if (isChecked) {
            if (selectedFilters.contains(model.id)) {
                selectedFilters.remove(model.id)
            }
        } else {
            if (!selectedFilters.contains(model.id)) {
                selectedFilters.add(model.id)
                val list = Cache.hashTagCatList["POPULAR"]
                if (list != null && list.size > 0 && !list.contains(model)) {
                    Cache.hashTagCatList["POPULAR"]?.add(model)
                }
            }
        }
    }

    fun init() {
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).setEmptyView(requireView().findViewById(R.id.emptyLayout))
        setEmptyView(false)
    }

    /**
     * Nothing is sent while isReqSend is true, so repeated calls before setListData(true) send no
     * further requests.
     */
    fun sendRequest() {
        if (!isReqSend) {
            // The cached row count, without the synthetic row, is passed as the paging offset.
            RequestUtility.getHashTagCategories(activity as BaseActivity, hashtagId, Cache.hashTagCatList[hashtagId]?.size ?: 0)
            isReqSend = true
        }
    }

    /**
     * Setting isReqSend makes sendRequest skip while this full reload from offset 0 is running;
     * the search text is cleared so the reloaded list is shown unfiltered.
     */
    private fun refreshHashtags() {
        isReqSend = true
        requireView().findViewById<EditText>(R.id.filter_edit_text).setText("")
        RequestUtility.getHashTagCategories(activity as BaseActivity, hashtagId, 0)
    }

    /**
     * isSearch picks the no-search-results text; otherwise the text depends on hashtagId, matched
     * to "SUPER" without regard to case.
     */
    internal fun setEmptyView(isSearch: Boolean) {
        if (isSearch) {
            requireView().findViewById<TextView>(R.id.emptyText).run {
                text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_search_results))
            }
        } else {
            if (hashtagId.equals("SUPER", ignoreCase = true)) {
                requireView().findViewById<TextView>(R.id.emptyText).run {
                    text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_superhashtag))
                }
            } else {
                requireView().findViewById<TextView>(R.id.emptyText).setText(R.string.no_hashtags_followed)
            }
        }
    }

    /**
     * A non-empty selection is stored under filterId in the map chosen by projectId; an empty
     * selection removes that key, and an absent key leaves the map unchanged.
     */
    fun setSelectedFilterCache() {
        if (projectId != null) {
            if (selectedFilters.size > 0) {
                for (id in selectedFilters) {
                    parentActivity.tempTeamFilterSelectedHashmap[filterId] = selectedFilters
                }
            } else {
                if (!parentActivity.tempTeamFilterSelectedHashmap.containsKey(filterId)) return
                parentActivity.tempTeamFilterSelectedHashmap.remove(filterId)
            }
        } else {
            if (selectedFilters.size > 0) {
                for (id in selectedFilters) {
                    Cache.selectedFilterHashMap[filterId] = selectedFilters
                }
            } else {
                if (!Cache.selectedFilterHashMap.containsKey(filterId)) return
                Cache.selectedFilterHashMap.remove(filterId)
            }
        }
    }

    /**
     * Replaces the adapter's filtered rows with Cache.searchHashtagList; before the first
     * buildList there is no adapter, so this does nothing.
     */
    fun setSelectedFilteredList() {
        if (mediaHashtagAdapter != null) mediaHashtagAdapter!!.setFilteredList(Cache.searchHashtagList)
    }

    companion object {
        const val TAG: String = "MediaHashtagsFragment"
    }
}
