/*
 * Shows a swipe-refreshable, paged list of feed posts and handles the user's actions on them:
 * reactions, reaction lists, acknowledging a post, comments and opening post details. Subclasses
 * fill the shared feedsList through setListData and sendRequest, then call buildListView, which
 * creates the list adapter once and refreshes it on later calls. Clicks and long clicks from the
 * adapter come back to this fragment and lead to toggleLike, openReactionList or a detail screen.
 * Results from detail screens reload and rebuild the list. onActivityCreated must run before any
 * build, click or scroll, because it sets the lateinit parentActivity that all of these read.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener
import java.util.ArrayList
import java.util.HashMap

/**
 * The fragment passes itself to the adapter as its click, long-click, item-click and reaction
 * listener, so every row action is handled here; subclasses supply the refresh, paging and
 * data-loading hooks.
 */
abstract class BasePostFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener, View.OnClickListener, ReactionView.SelectedReactionListener, OnItemClick,
    ICacheModifiedListener, IUIHandlerListener, View.OnLongClickListener {

    lateinit var mHandler: MangoUIHandler
    lateinit var parentActivity: BaseActivity
    /**
     * Subclasses fill this list; buildListView hands it to the adapter, and toggleLike and
     * onItemClick read posts from it by index or equality.
     */
    var feedsList: ArrayList<Feed> = ArrayList()
    private var postAdapter: CompanyPostAdapterNew? = null
    /**
     * Read only by buildListView: while true, the footer flag is always set to false whatever the
     * list size.
     */
    var isGotEmpty = false
    var isReqSend = false
    /**
     * Holds the reaction popup from the most recent long click; onSelectReaction dismisses it with
     * !!, so it expects a long click to have set it first.
     */
    private var popupWindow: RelativePopupWindow? = null

    /**
     * With more than one item, the compose button is hidden while the last item is visible and
     * shown otherwise; with zero or one item it is shown. Example: 20 items and last visible
     * position 19 hides it, while position 12 shows it. Nothing changes unless parentActivity is a
     * PostListView.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val mLayoutManager  = recyclerView.layoutManager as LinearLayoutManager?
            val fabBtn = parentActivity.findViewById<TextAwesome>(R.id.compose_btn)
            // The list must use a LinearLayoutManager; any other layout manager fails at the cast
            // or the !!.
            if (mLayoutManager!!.itemCount > 1) {
                if (mLayoutManager.findLastVisibleItemPosition() != mLayoutManager.itemCount - 1) {
                    if (parentActivity is PostListView) {
                        (parentActivity as PostListView).showComposeBtn()
                        Utility.setComposeBtnColor(context, fabBtn)
                    }
                } else if (parentActivity is PostListView) {
                    (parentActivity as PostListView).hideComposeBtn()
                }
            } else if (parentActivity is PostListView) {
                (parentActivity as PostListView).showComposeBtn()
                Utility.setComposeBtnColor(context, fabBtn)
            }
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * Suppresses the lint warning for inflating without a parent, which the null root below
     * triggers.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each new view gets its own handler, with this fragment as its listener.
        mHandler = MangoUIHandler(activity, this)
        // A new view needs a fresh adapter attached by the next buildListView.
        postAdapter = null
        return inflater.inflate(R.layout.posts_list, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must be a BaseActivity, or this cast throws.
        parentActivity = activity as BaseActivity
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById(R.id.swipeRefreshLayout),
            context
        )
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.postsList),
            R.id.emptyView,
            activity,
            null
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(this)
        requireView().findViewById<EmptyRecyclerView>(R.id.postsList)
            .setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the adapter along with the fragment.
        postAdapter = null
    }

    /**
     * Only views tagged with a Feed open the reaction popup; returning true consumes the long
     * click, so no ordinary click follows it.
     */
    override fun onLongClick(v: View): Boolean {
        if (v.tag != null && (v.tag is Feed)) {
            popupWindow = UiUtility.showAddaReactionDialog(v.tag as Feed, parentActivity, this)
            // This checks the popup just returned for this view, not an earlier one.
            if (popupWindow?.isShowing == true) {
                popupWindow!!.dismiss()
            } else {
                popupWindow!!.showOnAnchor(v, 1, 3, false)
            }
            return true
        }
        return false
    }

    /**
     * Maps the popup's label to the reaction type string the request expects. For example,
     * "Super\nLike" becomes "SuperLike" and "HaHa" becomes "Haha". A throwaway View only carries
     * the emoticon's actionMap into toggleLike as its tag. An unknown label sends nothing, but the
     * popup is still dismissed.
     */
    override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {
        val v = View(parentActivity)
        when (selectedReaction) {
            "Like" -> {
                v.tag = emotion.actionMap
                toggleLike(v, "Like")
            }

            "Super\nLike" -> {
                v.tag = emotion.actionMap
                toggleLike(v, "SuperLike")
            }

            "HaHa" -> {
                v.tag = emotion.actionMap
                toggleLike(v, "Haha")
            }

            "Yay" -> {
                v.tag = emotion.actionMap
                toggleLike(v, "Yay")
            }

            "Wow" -> {
                v.tag = emotion.actionMap
                toggleLike(v, "Wow")
            }

            "Sad" -> {
                v.tag = emotion.actionMap
                toggleLike(v, "Sad")
            }
        }
        popupWindow!!.dismiss()
    }

    /**
     * Routes by view id. Most views carry a Feed tag, but the reaction_*_action views already
     * carry the feed/type map that toggleLike reads.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.like_txt -> {
                val likeTagView = View(requireContext())
                val feed = v.tag as Feed
                val hashMap = HashMap<String, Any>()
                hashMap["feed"] = feed
                // Builds the map itself: a post that is already liked gets "undo", and any other
                // gets "do".
                hashMap["type"] = if (feed.isLiked) "undo" else "do"
                likeTagView.tag = hashMap
                toggleLike(likeTagView, "Like")
            }

            // The reaction images and the total count open the same member list, each starting on
            // its own reaction tab.
            R.id.reaction_like_img, R.id.reaction_count_total -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "Like")
            }

            R.id.reaction_superlike_img -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "SuperLike")
            }

            R.id.reaction_haha_img -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "Haha")
            }

            R.id.reaction_yay_img -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "Yay")
            }

            R.id.reaction_wow_img -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "Wow")
            }

            R.id.reaction_sad_img -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "Sad")
            }

            R.id.reaction_like_action -> toggleLike(v, "Like")

            R.id.reaction_superlike_action -> toggleLike(v, "SuperLike")

            R.id.reaction_haha_action -> toggleLike(v, "Haha")

            R.id.reaction_yay_action -> toggleLike(v, "Yay")

            R.id.reaction_wow_action -> toggleLike(v, "Wow")

            R.id.reaction_sad_action -> toggleLike(v, "Sad")

            // Without a network nothing happens and the button stays enabled. The feed id sent is
            // the last path segment of detailsURL: "/posts/123" gives "123".
            R.id.ackPostBtn -> {
                val feed = v.tag as Feed
                if (Utility.isNetworkAvailable(context)) {
                    val detailsURL = feed.detailsURL
                    (parentActivity as PostListView).headerBar.showProgressLoaderInUI()
                    val feedId = detailsURL.substring(detailsURL.lastIndexOf("/") + 1)
                    RequestUtility.sendAckPostRequest(
                        parentActivity,
                        parentActivity,
                        feedId,
                        Engage.felixId
                    )
                    // The button is disabled once the request has gone out.
                    v.isEnabled = false
                }
            }

            R.id.commentBtn -> showPostComment(v.tag as Feed)
        }
    }

    /**
     * Empties the cached like lists so the member screen starts without old entries. It sends six
     * counts in a fixed order: Like, SuperLike, Haha, Yay, Wow, Sad. The parent activity starts
     * the screen with request code 4, so the result goes to the activity and not to this
     * fragment's onActivityResult.
     */
    private fun openReactionList(feed: Feed, feedID: String, actionType: String) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val i = Intent(context, ListMemberReactionListView::class.java)
        i.putExtra("feedId", feedID)
        i.putExtra("type", actionType)
        i.putExtra("from", 1)
        val reactionList = ArrayList<String>()
        reactionList.add(feed.likeCount.toString())
        reactionList.add(feed.superlikeCount.toString())
        reactionList.add(feed.hahaCount.toString())
        reactionList.add(feed.yayCount.toString())
        reactionList.add(feed.wowCount.toString())
        reactionList.add(feed.sadCount.toString())
        i.putExtra("reactionCount", reactionList)
        i.putExtra("inital_reaction_type", actionType)
        parentActivity.isActivityPerformed = true
        parentActivity.startActivityForResult(i, 4)
    }

    // The view's tag holds a map with the "feed" and the "type" ("do" or "undo") of the reaction.
    private fun toggleLike(v: View, reactionType: String) {
        // An action other than "do" or "undo" does nothing.
        val hashMap = v.tag as HashMap<*, *>
        var feed = hashMap["feed"] as Feed
        val action = hashMap["type"] as String
        popupWindow?.dismiss()
        if (action.equals("do", ignoreCase = true)) {
            Log.d("OLD FEED", feed.id)
            if (Utility.isNetworkAvailable(parentActivity)) {
                // The tagged feed may be a different instance from the list's, so the equal entry
                // is looked up and that instance is sent. A feed not found in feedsList sends no
                // request and causes no rebuild.
                if (feedsList.contains(feed)) {
                    feed = feedsList[feedsList.indexOf(feed)]
                    Log.d("NEW FEED FROM LIST", feed.id)
                    RequestUtility.sendLikeFeedRequest(feed, parentActivity, reactionType)
                    // Rebuilds right after the request is sent, without waiting for a response.
                    buildListView()
                }
            } else {
                MAToast.makeText(
                    parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG
                )
            }
        } else if (action.equals("undo", ignoreCase = true)) {
            Log.d("OLD FEED", feed.id)
            if (Utility.isNetworkAvailable(parentActivity)) {
                if (feedsList.contains(feed)) {
                    feed = feedsList[feedsList.indexOf(feed)]
                    Log.d("NEW FEED FROM LIST", feed.id)
                    RequestUtility.sendUndoLikeFeedRequest(feed, parentActivity, reactionType)
                    buildListView()
                }
            } else {
                MAToast.makeText(
                    parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG
                )
            }
        }
    }

    /**
     * Looked up on each access, so it needs the fragment's view to exist.
     */
    private val swipeLayout: SwipeRefreshLayout
        get() = requireView().findViewById(R.id.swipeRefreshLayout)

    /**
     * The first call binds a new adapter to feedsList and sets the footer flag when there are at
     * least 10 posts. Later calls set the flag only when isGotEmpty is false and the size is a
     * non-zero multiple of 10. For example, 20 gives true, while 23 or 0 gives false.
     */
    fun buildListView() {
        Log.d("BasePostFragment", "BuildListView BAse Post")
        if (postAdapter == null) {
            val postListView: ArrayList<Feed> = feedsList
            postAdapter = CompanyPostAdapterNew(
                activity as BaseActivity,
                context,
                postListView,
                requireView().findViewById(R.id.postsList),
                this,
                this,
                this,
                this@BasePostFragment
            )
            if (feedsList.size >= 10) postAdapter!!.setNoFooter(true)
            postAdapter!!.setPostModule(true)
            requireView().findViewById<EmptyRecyclerView>(R.id.postsList).adapter = postAdapter
        } else {
            if (!isGotEmpty) {
                if (feedsList.isNotEmpty() && feedsList.size % 10 == 0) postAdapter!!.setNoFooter(true)
                else postAdapter!!.setNoFooter(false)
            } else postAdapter!!.setNoFooter(false)
            postAdapter!!.setFeedList(feedsList)
            postAdapter!!.notifyDataSetChanged()
        }
        // Swipe refresh is enabled again after every build.
        swipeLayout.isEnabled = true
        // The compose-button scroll listener is attached only when the list has more than five
        // posts, and removed otherwise.
        if (feedsList.size > 5) {
            val action = requireView().findViewById<EmptyRecyclerView>(R.id.postsList)
            action?.addOnScrollListener(scrollListener)
        } else {
            val action = requireView().findViewById<EmptyRecyclerView>(R.id.postsList)
            action?.removeOnScrollListener(scrollListener)
        }
        // An empty list asks a PostListView host to expand its tab layout.
        if (feedsList.isEmpty() && parentActivity is PostListView) {
            (parentActivity as PostListView).expandTabLayout()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1000 is the request code that onItemClick and showPostComment use; on return the data is
        // reloaded with showList true and the list rebuilt.
        if (requestCode == 1000) {
            setListData(true)
            buildListView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads data on each resume, but only once a view exists.
        if (view != null) setListData()
    }

    /**
     * The position indexes feedsList directly. The URL falls back to mLink when detailsURL is
     * null, and the id is its last segment with "?" removed: "/posts/42?" gives "42". A null
     * header title is sent as an empty string.
     */
    override fun onItemClick(view: View?, position: Int) {
        val feed = feedsList[position]
        var detailsURL = feed.detailsURL
        val detailsIntent = Intent(context, NewReaderPostDetailActivity::class.java)
        if (feed.detailsURL == null) detailsURL = feed.mLink
        detailsIntent.putExtra("url", detailsURL)
        detailsIntent.putExtra("feed_id", feed.id)
        val id = detailsURL.substring(detailsURL.lastIndexOf("/") + 1, detailsURL.length)
        detailsIntent.putExtra("id", id.replace("?", ""))
        detailsIntent.putExtra("projectID", feed.convId)
        detailsIntent.putExtra("post_type", feed.category)
        detailsIntent.putExtra("isFromLink", true)
        var headerTitle = feed.companyNewsHeader
        if (headerTitle == null) headerTitle = ""
        detailsIntent.putExtra("headertitle", headerTitle)
        detailsIntent.putExtra("showHeaderBar", true)
        parentActivity.isActivityPerformed = true
        startActivityForResult(detailsIntent, 1000)
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0)
    }

    /**
     * Opens the same detail screen as onItemClick, with forCommentEntry added so the screen starts
     * at comment entry.
     */
    fun showPostComment(feed: Feed) {
        var detailsURL = feed.detailsURL
        val detailsIntent = Intent(context, NewReaderPostDetailActivity::class.java)
        if (feed.detailsURL == null) detailsURL = feed.mLink
        detailsIntent.putExtra("url", detailsURL)
        detailsIntent.putExtra("feed_id", feed.id)
        val id = detailsURL.substring(detailsURL.lastIndexOf("/") + 1, detailsURL.length)
        detailsIntent.putExtra("id", id.replace("?", ""))
        detailsIntent.putExtra("projectID", feed.convId)
        detailsIntent.putExtra("post_type", feed.category)
        detailsIntent.putExtra("isFromLink", true)
        var headerTitle = feed.companyNewsHeader
        if (headerTitle == null) headerTitle = ""
        detailsIntent.putExtra("headertitle", headerTitle)
        detailsIntent.putExtra("showHeaderBar", true)
        detailsIntent.putExtra("forCommentEntry", true)
        parentActivity.isActivityPerformed = true
        startActivityForResult(detailsIntent, 1000)
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0)
    }

    abstract override fun onRefresh()

    abstract override fun onLoadMore()

    abstract fun sendRequest()

    /**
     * Defaults to false; onActivityResult passes true after a detail screen returns.
     */
    abstract fun setListData(showList: Boolean = false)
}
