/*
 * Shows the story comments attached to one feed and lets the user react to each one. onCreate
 * builds the title and either renders the stories cached in Cache.masterStory or requests the
 * first page through RequestUtility. cacheModified turns each unhandled response into a Message
 * posted to mHandler, and handleUI updates the views from it. Reactions start with a tap on
 * like_layout, which toggles a popup; the popup calls onSelectReaction, which passes the choice to
 * sendReactionFromPopup, and that method stores the target comment so a failed request of type 123
 * can roll its like back. onLoadMore fetches further pages while isReqSend guards against
 * overlapping requests.
 */
package com.ms.engage.ui.story

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.AppMessage
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ListMemberReactionListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class ShareStoriesActivity : EngageBaseActivity() , OnLoadMoreListener,
    ReactionView.SelectedReactionListener {
    /**
     * Read from the "feedId" extra; used as the key into Cache.masterStory and as the parameter of
     * every story request.
     */
    var feedId: String = ""
    /**
     * Holds the stories on screen. After each successful page load it is replaced with the cached
     * list for feedId, and its size is the offset for the next page.
     */
    var commentList = ArrayList<Comment>()
    private var storyAdapter: ShareStoryAdapter? = null
    /**
     * Set from the response's extraInfo. While it is false, the adapter shows a footer row.
     */
    private var endReached = false
    /**
     * Stays true while a page request started by onLoadMore is pending. Both the success and the
     * error branch for request type 574 clear it.
     */
    var isReqSend = false
    private var reactionPopup: RelativePopupWindow? = null
    /**
     * The comment last targeted from the reaction popup. cacheModified reverts its like state on
     * failure, and handleUI refreshes its row.
     */
    var comment:Comment? = null
    lateinit var headerBar: MAToolBar

    lateinit var instance: WeakReference<ShareStoriesActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the lateinit field is ready before anything reads it.
        instance = WeakReference<ShareStoriesActivity>(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_story)

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        var title: String? = intent.getStringExtra("name")
        // The "feedId" extra must be present; without it the non-null assertion throws.
        feedId = intent.getStringExtra("feedId")!!
        val feed: Feed? = FeedsCache.getMasterFeedsList()[feedId]

        var name: String? = ""

        // Any exception leaves name empty and keeps the title from the "name" extra. That covers a
        // null feed, a feed that is not an AppMessage, or an empty recipient list.
        try {
            // First word of the first recipient's name
            name = (feed as AppMessage).toUserNameList[0].split(" ")[0]
        } catch (e: Exception) {

        }

        // Example: a first recipient named "First Last" gives "First". Category "GR" formats it
        // into the birthday title, "RC" or "E" into the work title, and any other category keeps
        // the extra.
        if (feed != null && !name.isNullOrEmpty()) {
            if (feed.category == "GR") {
                title = String.format(getString(R.string.str_birthday_story_title), name)
            } else if (feed.category == "RC" || feed.category == "E") {
                title = String.format(getString(R.string.str_work_story_title), name)

            }

        }

        // title is non-null here only if the "name" extra was given or one of the story titles
        // applied.
        headerBar.setActivityName(title!!, instance.get(), true)


        findViewById<EmptyRecyclerView>(R.id.storyList).layoutManager =
            LinearLayoutManager(instance.get())

        // Cached stories are shown at once without a request.
        if (Cache.masterStory[feedId] != null) {
            commentList = Cache.masterStory[feedId] as ArrayList<Comment>
        }

        // An empty id closes the screen. isActivityPerformed is set before finish, as on the other
        // exit paths.
        if (feedId.isEmpty()) {
            isActivityPerformed = true
            this.finish()
        } else {
            // With nothing cached, the spinner shows and the page at offset 0 is requested; the
            // result arrives through cacheModified.
            if (commentList.isEmpty()) {
                findViewById<View>(R.id.progressBar).show()
                RequestUtility.getAllStoryRequest(instance.get(), feedId, 0)

            } else {

                buildList()
            }

        }
    }

    /**
     * Creates the adapter on the first call and afterwards swaps in the new list and refreshes it.
     * The footer follows endReached, so the load-more row disappears once the last page has
     * arrived.
     */
    private fun buildList() {
        if (storyAdapter == null) {
            storyAdapter = ShareStoryAdapter(instance.get()!!, commentList, this, this, feedId)
            if (!endReached)
                storyAdapter!!.isFooter = true
            else
                storyAdapter!!.isFooter = false

            findViewById<EmptyRecyclerView>(R.id.storyList).adapter = storyAdapter


        } else {

            storyAdapter!!.dataList = commentList

            if (!endReached)
                storyAdapter!!.isFooter = true
            else
                storyAdapter!!.isFooter = false
            storyAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Runs the base class first and acts only on responses it left unhandled. Errors become
     * Messages with arg2 4, and a successful story page becomes a Message with arg2 3.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        val response = transaction!!.mResponse.response
        val res = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!res.isHandled) {
            if (res.isError) {
                ProgressDialogHandler.dismiss(this@ShareStoriesActivity, "DIALOG")
                var errorStr: String? = res.errorString
                // No error text is shown for error code 1003
                if (res.code != null && res.code
                        .isNotEmpty() && res.code.trim().isNotEmpty()
                    && res.code
                        .equals("1003", ignoreCase = true)
                ) {
                    errorStr = null
                }
                when (requestType) {

                    // Reaction request failed: roll back the local like
                    123 -> {
                    comment!!.iLiked = false
                    comment!!.likeCount--
                    val map = HashMap<String, Any?>()
                    map.clear()
                    map["errString"] = errorStr
                    // The error text travels in a map under "errString"; handleUI refreshes the
                    // comment's row and shows the text if it is not blank.
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            requestType,
                            4,
                            map
                        )
                    )
                }


                    // Story list request
                    574 -> {

                        // For 574 with arg2 4, handleUI only hides the progress bar.
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1,
                                requestType,
                                4,
                                errorStr
                            )
                        )
                        // Clearing the flag after a failure lets the next onLoadMore try again.
                        isReqSend = false
                    }

                    else -> {}
                }
            } else {

                when (requestType) {

                    574 -> {
                        // For this request type extraInfo must be a Boolean; true means no further
                        // pages.
                        endReached = transaction.extraInfo as Boolean
                        mHandler.sendMessage(
                            mHandler.obtainMessage(1, requestType, 3, response)
                        )
                        isReqSend = false
                    }

                    else -> {}
                }

            }

        }
        return res
    }



    /**
     * Handles only messages with what 1, dispatching on arg1 (request type) and arg2 (3 success, 4
     * error). Everything else goes to the base class.
     */
    override fun handleUI(message: Message?) {
        if (message!!.what == 1) {
            when (message.arg1) {
                574 -> if (message.arg2 == 3) {
                    findViewById<View>(R.id.progressBar).hide()
                    // The list is re-read from Cache.masterStory rather than taken from the
                    // message, so buildList shows whatever the cache holds for feedId.
                    commentList = Cache.masterStory[feedId] as ArrayList<Comment>
                    buildList()
                } else {
                    findViewById<View>(R.id.progressBar).hide()
                }

                123 -> if (message.arg2 == 4) {
                    if(comment!=null)
                    // Refreshes only the row of the comment whose like was rolled back.
                    storyAdapter!!.notifyCommentPosition(comment!!.id)
                    val errorMessage =
                        (message.obj as HashMap<*, *>)["errString"] as String?
                    if (errorMessage != null && errorMessage.trim().isNotEmpty())
                        // Null or blank text, including the suppressed 1003 case, shows no toast.
                        MAToast.makeText(instance.get(), errorMessage, 0)
                }

                else -> super.handleUI(message)
            }
        } else {
            super.handleUI(message)
        }
    }

    /**
     * Example: with 20 stories loaded, the next request asks from offset 20. Further calls are
     * ignored until cacheModified clears isReqSend.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            RequestUtility.getAllStoryRequest(
                instance.get(),
                feedId, commentList.size
            )

            isReqSend = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears the shared like lists and stores the comment in Cache.tempComment before opening the
     * reaction member list with request code 4. The feedId parameter carries the comment id, sent
     * as "commentId", and the counts go in the fixed order Like, SuperLike, Haha, Yay, Wow, Sad.
     */
    private fun openReactionList(tempComment: Comment, feedId: String, type: String) {

        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(
            instance.get(),
            ListMemberReactionListView::class.java
        )
        Cache.tempComment = tempComment
        intent.putExtra("commentId", feedId)
        intent.putExtra("type", type)
        intent.putExtra("from", 1)
        val list = ArrayList<String>()
        list.add(tempComment.likeCount.toString())
        list.add(tempComment.superlikeCount.toString())
        list.add(tempComment.hahaCount.toString())
        list.add(tempComment.yayCount.toString())
        list.add(tempComment.wowCount.toString())
        list.add(tempComment.sadCount.toString())
        intent.putExtra("reactionCount", list)
        intent.putExtra("inital_reaction_type", type)
        isActivityPerformed = true
        startActivityForResult(intent, 4)
    }

    /**
     * Each reaction icon and the total count open the member list for that reaction type, using
     * the Comment stored in the view's tag; untagged views are ignored. like_layout toggles the
     * reaction popup instead, and any other id goes to the base class.
     */
    override fun onClick(v: View) {

        val tempComment: Comment
        val feedId: String
        val type: String
        if (v.id == R.id.reaction_like_img || v.id == R.id.reaction_count_total) {
            if (v.tag == null) return
            tempComment = v.tag as Comment
            feedId = (v.tag as Comment).id
            type = "Like"
        } else if (v.id == R.id.reaction_superlike_img) {
            if (v.tag == null) return
            tempComment = v.tag as Comment
            feedId = (v.tag as Comment).id
            type = "SuperLike"
        } else if (v.id == R.id.reaction_haha_img) {
            if (v.tag == null) return
            tempComment = v.tag as Comment
            feedId = (v.tag as Comment).id
            type = "Haha"
        } else if (v.id == R.id.reaction_yay_img) {
            if (v.tag == null) return
            tempComment = v.tag as Comment
            feedId = (v.tag as Comment).id
            type = "Yay"
        } else if (v.id == R.id.reaction_wow_img) {
            if (v.tag == null) return
            tempComment = v.tag as Comment
            feedId = (v.tag as Comment).id
            type = "Wow"
        } else if (v.id == R.id.reaction_sad_img) {
            if (v.tag == null) return
            tempComment = v.tag as Comment
            feedId = (v.tag as Comment).id
            type = "Sad"
        } else if (v.id == R.id.like_layout) {
            val comment = v.tag as Comment

            // The returned popup is kept so onSelectReaction and sendReactionFromPopup can dismiss
            // it later.
            reactionPopup = UiUtility.showAddaReactionDialog(comment, this, this)

            if (reactionPopup != null) {
                if (reactionPopup!!.isShowing) {
                    reactionPopup!!.dismiss()
                } else {
                    reactionPopup!!.showOnAnchor(v, 1, 3, true)
                }
            }
            return

        } else {
            super.onClick(v)
            return
        }
        openReactionList(tempComment, feedId, type)
    }

    override fun onSelectReaction(
        selectedReaction: String,
        emotion: ReactionView.Emoticon
    ) {

        // A throwaway View carries the emotion's actionMap as its tag, the form
        // sendReactionFromPopup reads. Popup labels "HaHa" and "Super\nLike" map to the request
        // names "Haha" and "SuperLike". An unmatched label sends nothing but still dismisses the
        // popup and refreshes the list.
        val view = View(applicationContext)
        when (selectedReaction) {
            "Sad" -> {
                view.tag = emotion.actionMap
                sendReactionFromPopup(view, "Sad")
            }

            "Wow" -> {
                view.tag = emotion.actionMap
                sendReactionFromPopup(view, "Wow")
            }

            "Yay" -> {
                view.tag = emotion.actionMap
                sendReactionFromPopup(view, "Yay")
            }

            "HaHa" -> {
                view.tag = emotion.actionMap
                sendReactionFromPopup(view, "Haha")
            }

            "Like" -> {
                view.tag = emotion.actionMap
                sendReactionFromPopup(view, "Like")
            }

            "Super\nLike" -> {
                view.tag = emotion.actionMap
                sendReactionFromPopup(view, "SuperLike")
            }
        }
        reactionPopup!!.dismiss()
        storyAdapter!!.notifyDataSetChanged()
    }

    /**
     * A map "type" of "do" adds the reaction and "undo" removes it; any other value sends nothing.
     * The comment is recorded first, either way, so a failed reaction request can be rolled back
     * in cacheModified.
     */
    private fun sendReactionFromPopup(view: View, data: String) {
        val map = view.tag as HashMap<*, *>
        val requestType = map["type"] as String?
        val comment = map["comment"] as Comment?
        reactionPopup!!.dismiss()
        this.comment = comment
        if (requestType!!.equals("do", ignoreCase = true)) {
            RequestUtility.sendReactionCommentRequest(comment!!, instance.get(), data)
        } else if (requestType.equals("undo", ignoreCase = true)) {
            RequestUtility.sendUndoReactionCommentRequest(comment!!, instance.get(), data)
        }
    }
}
