/*
 * Searches the user's chats. Pinned conversations and then active ones are copied from
 * MAConversationCache into chatList, and SearchChatAdapter filters them by the query. When the
 * query is empty, the list shows a RecentSearchAdapter instead. doFilter switches between the two
 * adapters as the query changes. parentActivity is set in onViewCreated and is used by onResume
 * and the other methods, so the host must be an MAChatListView.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView

import ms.imfusion.collection.MModelVector
import ms.imfusion.model.MConversation

class SearchChatFragment : Fragment() {

    var searchChatAdapter: SearchChatAdapter? = null
    var chatList: MModelVector<MConversation> = MModelVector()
    lateinit var parentActivity: MAChatListView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1001 only redraws the existing rows; the list itself is not reloaded.
        if (1001 == requestCode) {
            if (searchChatAdapter != null) {
                searchChatAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.search_chat_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails for any other host activity.
        parentActivity = activity as MAChatListView
        requireView().findViewById<EmptyRecyclerView>(R.id.searchChatList).setLayoutManager(
            LinearLayoutManager(parentActivity)
        )
        // The recycler shows offline_empty_list_layout in place of rows when it has nothing to
        // show.
        requireView().findViewById<EmptyRecyclerView>(R.id.searchChatList)
            .setEmptyView(
                requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout)
            )
    }

    override fun onResume() {
        super.onResume()

        //if search query length is zero then recent search layout will be visible
        if (parentActivity.headerBar.searchQuery().isEmpty()) {
            attachRecent()
        }
    }

    /**
     * Appends to chatList without clearing it, keeping pinned conversations ahead of active ones;
     * setDataList clears the list first. The adapter is created and attached once, and later calls
     * only swap its data.
     */
    fun buildListView() {
        if (MAConversationCache.pinnedConvList.size > 0 || MAConversationCache.activeConvList.size > 0) {
            chatList.addAll(MAConversationCache.pinnedConvList)
            chatList.addAll(MAConversationCache.activeConvList)
        }

        if (searchChatAdapter == null) {
            searchChatAdapter = SearchChatAdapter(parentActivity, chatList, parentActivity)
            requireView().findViewById<EmptyRecyclerView>(R.id.searchChatList)
                .setAdapter(searchChatAdapter)
        } else {
            searchChatAdapter!!.setData(chatList)
            searchChatAdapter!!.notifyDataSetChanged()
        }
    }

    fun doFilter(searchQuery: String){
        if (searchQuery.length > 0) {
            // While the recent-search adapter is attached, the search adapter is dropped and
            // rebuilt so that it is put back on the recycler before filtering.
            if (requireView().findViewById<EmptyRecyclerView>(R.id.searchChatList).adapter != null
                && requireView().findViewById<EmptyRecyclerView>(R.id.searchChatList).adapter is RecentSearchAdapter
            ) {
                searchChatAdapter = null
                setDataList()
            }
            searchChatAdapter!!.getFilter()!!.filter(searchQuery)
        } else {
            // An empty query goes back to recent searches instead of filtering.
            attachRecent()
        }
    }

    fun attachRecent() {
        requireView().findViewById<View>(R.id.progressBar).hide()
        requireView().findViewById<EmptyRecyclerView>(R.id.searchChatList)
            .setAdapter(
                RecentSearchAdapter(
                    requireContext(),
                    parentActivity
                )
            )

    }
    fun setDataList(){
        chatList.clear()
        buildListView()
    }

    companion object {
        const val TAG = "SearchChatFragment"
        var instanceObj: SearchChatFragment? = null
        /**
         * Unlike a singleton, every read of this property creates a new fragment and overwrites
         * instanceObj.
         */
        val instance: SearchChatFragment
            get() {
                instanceObj = SearchChatFragment()
                return instanceObj as SearchChatFragment
            }
    }
}
