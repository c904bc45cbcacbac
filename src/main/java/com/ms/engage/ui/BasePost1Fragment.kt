/*
 * Base fragment for a paged, pull-to-refresh list of posts. Subclasses fill feedsList in
 * setListData and fetch data through sendRequest, onLoadMore and onRefresh, then call
 * buildListView to create or refresh the adapter. onViewCreated assigns parentActivity, clears the
 * adapter and wires up the list, refresh listener and empty view, so it must run before
 * buildListView. onResume reloads list data every time the fragment returns to the front. Reaction
 * icons open a member reaction list, long-presses on a feed show a reaction popup, and the
 * acknowledge button sends a request when the network is available.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.Post
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener

abstract class BasePost1Fragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener, ReactionView.SelectedReactionListener, OnItemClick, ICacheModifiedListener,
    IUIHandlerListener, View.OnLongClickListener {
    /**
     * Created in onCreateView with this fragment as its listener; reading it before then throws
     * because it is lateinit.
     */
    lateinit var mHandler: MangoUIHandler
    /**
     * Assigned in onViewCreated; the scroll listener, click handlers and buildListView read it, so
     * they depend on that having run.
     */
    lateinit var parentActivity: BaseActivity
    private var postAdapter: ProjectPostAdapterNew? = null
    /**
     * The adapter is built around this same list instance and is handed it again through
     * setFeedList on later builds.
     */
    var feedsList = ArrayList<Post>()
    var isReqSend = false
    /**
     * When true, buildListView always calls setNoFooter(false), whatever the list size.
     */
    var isGotEmpty = false
    private var reactionPopup: RelativePopupWindow? = null

    /**
     * Hides the parent's compose button while the last row is visible and shows it otherwise, and
     * only when the parent is a PostListView; a one-item list never hides it because total must
     * exceed 1.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            val total = linearLayoutManager.itemCount
            if (total > 1 && linearLayoutManager.findLastVisibleItemPosition() == total - 1) {
                // Last item is visible
                if (parentActivity is PostListView)
                    (parentActivity as PostListView).hideComposeBtn()
            } else {
                // Last item is not visible
                if (parentActivity is PostListView) (parentActivity as PostListView).showComposeBtn()
            }
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    fun buildListView() {
        Log.d("BasePostFragment", "BuildListView BAse Post")

        if (postAdapter == null) {
            postAdapter = ProjectPostAdapterNew(activity as BaseActivity, context, feedsList,
                requireView().findViewById(R.id.postsList), this, this, this)
            // On first creation, any list of 10 or more posts calls setNoFooter(true); for
            // example, 12 posts also do.
            if (feedsList.size >= 10) postAdapter!!.setNoFooter(true)
            if (this is DraftPostFragment || this is SchedulePostFragment)
                postAdapter!!.isScheduleOrDraftPost = true
            requireView().findViewById<EmptyRecyclerView>(R.id.postsList).adapter = postAdapter
        } else {
            if (!isGotEmpty) {
                // On rebuilds only an exact multiple of 10 calls setNoFooter(true): 20 posts give
                // true, while 23 posts or an empty list give false.
                if (feedsList.isNotEmpty() && feedsList.size % 10 == 0) postAdapter!!.setNoFooter(true) else postAdapter!!.setNoFooter(false)
            } else postAdapter!!.setNoFooter(false)
            postAdapter!!.setFeedList(feedsList)
            postAdapter!!.notifyDataSetChanged()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
        // The scroll listener is attached only for more than 5 posts; shorter lists detach it,
        // leaving the compose button in whatever state it last had.
        if (feedsList.size > 5) requireView().findViewById<EmptyRecyclerView>(R.id.postsList)?.addOnScrollListener(scrollListener)
        else requireView().findViewById<EmptyRecyclerView>(R.id.postsList)?.removeOnScrollListener(scrollListener)
        if (feedsList.isEmpty() && parentActivity is PostListView) (parentActivity as PostListView).expandTabLayout()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 1000 is handled: it reloads with showList set to true and rebuilds
            // the list.
            1000 -> {
                setListData(true)
                buildListView()
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mHandler = MangoUIHandler(activity, this)
        // Inflated without a parent, hence the lint suppression; the root's layout params are not
        // resolved against a container.
        return inflater.inflate(R.layout.posts_list, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that a later buildListView creates a new adapter rather than reusing one
        // bound to a destroyed view.
        postAdapter = null
    }

    override fun onItemClick(v: View?, position: Int) {
        // Only sets the entry animation; no navigation happens here.
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0)
    }

    abstract override fun onLoadMore()

    abstract override fun onRefresh()

    override fun onResume() {
        super.onResume()
        setListData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentActivity = activity as BaseActivity
        // Reset because the new view needs a new adapter; the next buildListView then takes its
        // creation branch.
        postAdapter = null
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        requireView().findViewById<EmptyRecyclerView>(R.id.postsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<EmptyRecyclerView>(R.id.postsList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        updateEmptyText()
    }

    abstract fun setListData(showList: Boolean = false)
    abstract fun sendRequest()
    abstract fun updateEmptyText()

    override fun onClick(v: View?) {
        // A null view throws here. Each reaction icon carries its Feed in the view tag and maps to
        // the type string sent to the reaction list screen; like_txt does nothing.
        when (v!!.id) {
            R.id.like_txt -> {
            }
            R.id.reaction_like_img, R.id.reaction_count_total -> {
                val feedPosition = v.tag as Feed
                openReactionList(feedPosition, feedPosition.id, "Like")
            }
            R.id.reaction_superlike_img -> {
                val feedPosition = v.tag as Feed
                openReactionList(feedPosition, feedPosition.id, "SuperLike")
            }
            R.id.reaction_haha_img -> {
                val feedPosition = v.tag as Feed
                openReactionList(feedPosition, feedPosition.id, "Haha")
            }
            R.id.reaction_yay_img -> {
                val feedPosition = v.tag as Feed
                openReactionList(feedPosition, feedPosition.id, "Yay")
            }
            R.id.reaction_wow_img -> {
                val feedPosition = v.tag as Feed
                openReactionList(feedPosition, feedPosition.id, "Wow")
            }
            R.id.reaction_sad_img -> {
                val feedPosition = v.tag as Feed
                openReactionList(feedPosition, feedPosition.id, "Sad")
            }
            R.id.ackPostBtn -> {
                val post = v.tag as Post
                // Without a network nothing happens and no message is shown; the cast throws if
                // the parent is not a PostListView.
                if (Utility.isNetworkAvailable(context)) {
                    (parentActivity as PostListView).headerBar.showProgressLoaderInUI()
                    RequestUtility.sendAckPostRequest(parentActivity, parentActivity, post.id, Engage.felixId)
                }
            }
        }
    }

    override fun onLongClick(v: View): Boolean {
        // Only views tagged with a Feed respond; returning false leaves the long-press unconsumed.
        if (v.tag != null && v.tag is Feed) {
            reactionPopup = UiUtility.showAddaReactionDialog(v.tag as Feed, parentActivity, this)
            // A new popup is requested on every long-press; if the returned one is already showing
            // it is dismissed, otherwise it is shown anchored to the pressed view.
            if (reactionPopup != null && reactionPopup!!.isShowing) reactionPopup!!.dismiss()
            else reactionPopup!!.showOnAnchor(v, 1, 3, false)
            return true
        }
        return false
    }

    override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {}
    /**
     * Clears both cached like lists so the reaction screen starts empty, then passes the counts in
     * the fixed order Like, SuperLike, Haha, Yay, Wow, Sad, which matches the type strings used in
     * onClick. For example, a feed with 3 likes and 1 wow gives ["3","0","0","0","1","0"]. The
     * activity starts with request code 4, which this class's onActivityResult does not act on.
     */
    private fun openReactionList(feedPosition: Feed, feedID: String, type: String) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val nextActivity = Intent(context, ListMemberReactionListView::class.java)
        nextActivity.putExtra("feedId", feedID)
        nextActivity.putExtra("type", type)
        nextActivity.putExtra("from", 1)
        val reactionCount = ArrayList<String>()
        reactionCount.add(feedPosition.likeCount.toString())
        reactionCount.add(feedPosition.superlikeCount.toString())
        reactionCount.add(feedPosition.hahaCount.toString())
        reactionCount.add(feedPosition.yayCount.toString())
        reactionCount.add(feedPosition.wowCount.toString())
        reactionCount.add(feedPosition.sadCount.toString())
        nextActivity.putExtra("reactionCount", reactionCount)
        nextActivity.putExtra("inital_reaction_type", type)
        parentActivity.isActivityPerformed = true
        parentActivity.startActivityForResult(nextActivity, 4)
    }

}
