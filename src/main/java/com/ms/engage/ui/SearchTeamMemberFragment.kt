/*
 * Member search for ProjectMembersScreen: it shows recent searches while the query is empty,
 * filters the parent's colleague list locally as the user types, and swaps in server results when
 * they arrive. dataList is the shared backing list for a single ColleaguesRecyclerAdapter, which
 * buildList creates lazily and later refreshes in place. Tapping a member opens either the user's
 * own profile or a colleague profile for a result. Every path reads the host through
 * parentActivity, so the fragment has to be attached to a ProjectMembersScreen.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.people.ColleaguesRecyclerAdapter
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Vector

class SearchTeamMemberFragment : Fragment(), OnLoadMoreListener {
    /**
     * The same Vector instance is passed to the adapter. doFilter, setListData,
     * setServerSearchingHint and setServerData clear and refill it in place.
     */
    var dataList:Vector<EngageUser> = Vector()
    var colleaguesAdapter: ColleaguesRecyclerAdapter?=null
    /**
     * Reset to false when server results are delivered to setServerData.
     */
    var isReq = false

    private fun attachRecent(){
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = RecentSearchAdapter(requireContext(), activity as RecentItemClick)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh stays off because the list shows only search results or recent searches.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list),
            R.id.offline_empty_list_layout,
            requireActivity(), null
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
    }

    override fun onLoadMore() {
        // not in use
    }

    /**
     * When the fragment comes back with an empty query, the recent-search adapter replaces
     * whatever adapter was attached before.
     */
    override fun onResume() {
        super.onResume()
        val searchQuery = parentActivity.searchQuery
        if (searchQuery.isEmpty()) {
            attachRecent()
        }
    }

    /**
     * Sets the "type to search" prompt for members, then branches. An empty query clears the data
     * and shows recent searches. A query such as "an" reloads the full colleague list, builds the
     * adapter on first use, and filters it by "an".
     */
    fun doFilter(searchQuery:String){
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).apply {
            text = java.lang.String.format(getString(R.string.type_to_search),getString(R.string.members_txt))
            show()
        }
        if (searchQuery.isEmpty()) {
            setListData()
        }
        else{
            dataList.clear()
            // The full list is copied on each call, so the filter always works on every colleague
            // and not on the result of the previous query.
            dataList.addAll(parentActivity.colleagues)
            if(colleaguesAdapter == null){
                buildList()
            }
            requireView().findViewById<TextView>(R.id.emptyLabel).hide()
            if (searchQuery.isNotEmpty()) {
                colleaguesAdapter?.filter?.filter(searchQuery)
                // Attaching the adapter again replaces the recent-search adapter that an empty
                // query may have installed.
                requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = colleaguesAdapter
            }
        }
    }

    fun setListData(){
        dataList.clear()
        val searchQuery = parentActivity.searchQuery
        if(searchQuery.isEmpty()){
            attachRecent()
        }
    }

    /**
     * Empties the list and shows the "searching" text. buildList then attaches or refreshes the
     * adapter with no rows, so the empty view with this text is what the user sees.
     */
    fun setServerSearchingHint(){
        dataList.clear()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_searching)
        buildList()
    }

    /**
     * Replaces the list with the server's members and applies the same query text through the
     * adapter filter. It then shows the server-search hint and label and hides the recent-search
     * section.
     */
    fun setServerData(text:String, members:Vector<EngageUser>){
        isReq = false
        dataList.clear()
        dataList.addAll(members)
        buildList()
        colleaguesAdapter?.filter!!.filter(text)

        requireView().findViewById<TextView>(R.id.offline_empty_text_view).apply {
            this.text = String.format(getString(R.string.str_media_server_search_hint),text)
        }
        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    /**
     * The first call creates the adapter over dataList, attaches it, and sets the project, click
     * handler and cache listener. Later calls only point the adapter at dataList and notify it. In
     * both cases the footer is turned off afterwards.
     */
    fun buildList(){
        if(colleaguesAdapter == null){
            colleaguesAdapter = ColleaguesRecyclerAdapter(parentActivity,context,R.layout.colleague_item_basic,dataList,false,null,null, requireView().findViewById<EmptyRecyclerView>(R.id.teamList))
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = colleaguesAdapter
            colleaguesAdapter!!.setProject(parentActivity.project)
            colleaguesAdapter!!.setItemClick { showDetailsView3(this, it) }
            colleaguesAdapter!!.setCacheModifiedListener(parentActivity)
        }
        else{
            colleaguesAdapter?.data = dataList
            colleaguesAdapter?.notifyDataSetChanged()
        }
        colleaguesAdapter!!.setFooter(false)
    }

    /**
     * The cast throws if the fragment is detached or hosted by any other activity.
     */
    private val parentActivity : ProjectMembersScreen
        get() = activity as ProjectMembersScreen

    companion object {
        /**
         * One shared instance, created when the companion object is initialised.
         */
        @JvmStatic val instance : SearchTeamMemberFragment = SearchTeamMemberFragment()
        /**
         * Reads the adapter position from the tapped view's Int tag and looks up that user. It
         * opens SelfProfileView when the id equals Engage.felixId and ColleagueProfileView
         * otherwise, marking the parent as having started an activity.
         */
        fun showDetailsView3(fragment: SearchTeamMemberFragment, m: View) {
            Cache.getInstance().buildColleaguesActionList(fragment.parentActivity)
            val user=fragment.colleaguesAdapter!!.getItemAt(m.tag as Int)
            val id=user.id
            Log.w("ColleaguesListView", "showDetailsView() - felixId :: $id")
            val intent= if(id==Engage.felixId) {
                        Intent(fragment.context, SelfProfileView::class.java)
                    }else
                    {
                        Intent(fragment.context, ColleagueProfileView::class.java)
                    }
            intent.putExtra("felixId", id)
            intent.putExtra("following", true)
            intent.putExtra("currentTabNumber",1)
            fragment.parentActivity.isActivityPerformed=true
            // Request code 13 delivers the result back to this fragment.
            fragment.startActivityForResult(intent, 13) //will get callback in OnActivityResult
        }
        const val TAG = "SearchTeamMemberFragment"
    }

    /**
     * A message with what == 1 closes the progress dialog. Every other message is forwarded to the
     * parent activity's handler.
     */
    fun handleUI(message: Message) {
        if(message.what==1)
            ProgressDialogHandler.dismiss(activity,"-1")
        else parentActivity.handleUI(message)
    }
}
