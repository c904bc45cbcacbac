/*
 * Shows a pull-to-refresh, pageable list of wiki posts and handles taps on its rows, a per-post
 * bottom-sheet action menu, bulk-selection buttons and delete confirmation. Subclasses load and
 * supply the data through sendRequest and setListData, and buildListView pushes wikiList into a
 * WikiAdapter that reports clicks back to onClick. A tap on a row's more-action button stores the
 * row index in selectedPosition, and the companion's menu handler later reads the post from that
 * same index. Results come back through handleUI and onActivityResult, and anything not handled
 * here is passed on to the host activity.
 */
package com.ms.engage.ui.wikis

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.PostPageBaseModel
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.ui.DraftWikisFragment
import com.ms.engage.ui.MoveWiki
import com.ms.engage.ui.NewReaderPostDetailActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.ShareDocumentLink
import com.ms.engage.ui.ShareScreen
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

/**
 * The host activity must be a WikiListView, because onAttach and onViewCreated cast to it without
 * checking.
 */
abstract class BaseWikiListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    /**
     * Set to true once onLoadMore has sent a request, so repeated load-more callbacks do not send
     * the same page twice; nothing in this class clears it again.
     */
    var isReqSend = false
    var isGotEmpty: Boolean = false
    /**
     * Handed to the adapter in buildListView, and its size compared with LIST_SIZE decides the
     * footer state.
     */
    var wikiList: ArrayList<Post> = ArrayList()
    var wiki: PostPageBaseModel? = null
    var postAdapter: WikiAdapter? = null
    internal var actionsDialog: Dialog? = null
    /**
     * Adapter index of the row whose more-action button was last tapped; onBottomSheetItemClick
     * takes the post at this index, not a stored Post.
     */
    private var selectedPosition = 0
    internal var deleteDialog: AppCompatDialog? = null
    lateinit var parentActivity: WikiListView
    /**
     * One menu instance is reused for every row; onClick refills its items on each tap.
     */
    internal var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()
    /**
     * Forwards to the companion handler, which needs this fragment to reach selectedPosition and
     * the adapter.
     */
    internal var menuItemClick: View.OnClickListener = View.OnClickListener { v -> onBottomSheetItemClick(this, v) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wiki_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler), R.id.offline_empty_list_layout, activity, requireView().findViewById(R.id.swipeRefreshLayout))
        parentActivity = activity as WikiListView
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        setEmptyViewText()
        updateEmptyView()
    }

    abstract fun setEmptyViewText()

    /**
     * Attaches the offline empty layout as the recycler's empty view and fills it with the
     * draft-wiki image and a "no wikis" text, unless a subclass overrides it.
     */
    open fun updateEmptyView() {
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler).emptyView = requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout)
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.draft_wiki_empty)
        requireView().findViewById<TextView>(R.id.emptyView).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.parentActivity = activity as WikiListView
    }

    /**
     * Each load-more callback sends at most one request until isReqSend is reset elsewhere.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            sendRequest()
            isReqSend = true
        }
    }

    abstract fun sendRequest()

    /**
     * When called with no argument, showList is false.
     */
    abstract fun setListData(showList: Boolean = false)

    /**
     * A full page turns the footer off: 20 or more items pass true to setNoFooter, while 7 items
     * pass false. On the first call the adapter is created and attached; on later calls the same
     * adapter gets the new list and a full refresh.
     */
    fun buildListView() {
        val noFooter = wikiList.size >= LIST_SIZE

        if (postAdapter == null) {
            postAdapter = WikiAdapter(wikiList, requireContext(), this, this, requireView().findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler))
            postAdapter!!.setNoFooter(noFooter)
            if (this is AllWikiFragment) {
                postAdapter!!.wikisId = Constants.ALL_WIKIS_ID
            }
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler).setAdapter(postAdapter)
        } else {
            postAdapter!!.setNoFooter(noFooter)
            if (this is AllWikiFragment) {
                postAdapter!!.wikisId = Constants.ALL_WIKIS_ID
            }
            postAdapter!!.setData(wikiList)
            postAdapter!!.notifyDataSetChanged()
        }
        // For AllWikiFragment this runs last, so setNoFooter(false) always wins over the size
        // check above.
        if (this is AllWikiFragment)
            postAdapter!!.setNoFooter(false)
    }

    /**
     * Reloads the list on every resume unless a search query is active, so an active filter is not
     * replaced by unfiltered data; the null check skips the reload before the view exists.
     */
    override fun onResume() {
        super.onResume()
        if (view != null) {
            val query = parentActivity.searchQuery
            if (query.isEmpty())
                setListData(false)
        }
    }

    /**
     * The footer stays only for an empty key over a full page, e.g. "" with 20 items gives true
     * and "abc" gives false; filtering itself is done by the adapter's Filter.
     */
    fun search(searchKey: String) {
        if (postAdapter != null) {
            postAdapter!!.setFooter(searchKey.isEmpty() && wikiList.size >= LIST_SIZE)
        }
        postAdapter?.getFilter()?.filter(searchKey)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.more_action_wiki -> {
                actionsDialog?.dismiss()
                // The adapter stores the row position in the more-action button's tag.
                val position = view.tag as Int
                selectedPosition = position
                val post = postAdapter!!.getItem(position)
                // Marks the row as selected so it is shown highlighted while the menu is open.
                postAdapter!!.setSelectedPosition(selectedPosition)
                postAdapter!!.notifyItemChanged(position)
                val menu: ArrayList<MAMenuItem> = ArrayList()
                UiUtility.getBottomMenus(menu, post, context, false, this is DraftWikisFragment)
                // No menu items means no sheet is shown.
                if (menu.isEmpty()) return
                bottomSheetMenu!!.apply {
                    setMenuItems(menu)
                    setListener(menuItemClick)
                    setPost(post)
                    setStateExpanded(true)
                    // A sheet left open from an earlier tap is closed before show is called again
                    // on the same instance.
                    if (dialog?.isShowing == true)
                        dialog?.dismiss()
                    show(this@BaseWikiListFragment.requireActivity().supportFragmentManager, "bottom")

                    // Menu permissions not loaded yet: show progress and fetch them
                    if (!post.isExploredPermission && this@BaseWikiListFragment !is DraftWikisFragment) {
                        showProgress()
                        RequestUtility.sendWikiAction(parentActivity, post, this@BaseWikiListFragment.context)
                    }

                    // On dismissal the highlight set above is cleared through
                    // onBottomSheetDismissed.
                    setDismissListener { di: DialogInterface? -> onBottomSheetDismissed(this@BaseWikiListFragment, di) }
                }
            }

            R.id.signout_no_btn_id -> dismissDialogs()

            // The tag is the post id put there by the delete branch of onBottomSheetItemClick; a
            // missing or non-String tag sends no request.
            R.id.signout_yes_btn_id -> {
                dismissDialogs()
                (view.tag as? String)?.let { RequestUtility.sendDeletePost(parentActivity, it, context, true, null, null) }
            }

            R.id.deleteAll -> {
                dismissDialogs()
                // This fragment is passed as the dialog's click listener, so the dialog's yes and
                // no buttons come back into this onClick.
                deleteDialog = UiUtility.getDialogBox(
                    activity,
                    this,
                    R.string.str_remove,
                    R.string.delete_all_wiki
                )
                deleteDialog!!.show()
                MAToast.makeText(context, postAdapter!!.selectedPost.size.toString() + " to delete", 0)
            }

            R.id.moveAll -> {
                dismissDialogs()
                MAToast.makeText(context, postAdapter!!.selectedPost.size.toString() + " to move", 0)
            }

            R.id.duplicate -> dismissDialogs()

            // Any selected post turns the bulk buttons on; none selected turns them off and clears
            // the selection set.
            R.id.checkBox -> {
                if (postAdapter != null) {
                    setBulkActionsEnabled(postAdapter!!.selectedPost.size != 0)
                }
            }

            // Drafts open the share screen. A top-level All Wikis list with no project and no
            // sub-wiki drills into that item through attachProjectFragment. Everything else opens
            // the post detail.
            R.id.post_container -> {
                if (view.tag !is Post) return
                val post = view.tag as Post
                if (this is DraftWikisFragment) {
                    openDraftWikiShare(post)
                } else if (parentActivity.project == null && !parentActivity.isForSubWiki
                    && parentActivity.currentFragment is AllWikiFragment && this !is ProjectWikiFragment && postAdapter != null) {
                    parentActivity.attachProjectFragment(post.id, post.name)
                } else onItemClick(post)
            }
            R.id.sub_post_container -> {
                if (view.tag !is Post) return
                val post = view.tag as Post
                onItemClick(post)
            }
        }
    }

    /**
     * Only deleteDialog is closed here; actionsDialog and the bottom sheet are left as they are.
     */
    private fun dismissDialogs() {
        Utility.hideKeyboard(activity)
        deleteDialog?.dismiss()
    }

     /**
      * Turning the buttons off also removes their click listeners, so greyed buttons cannot be
      * tapped.
      */
     private fun setBulkActionsEnabled(enable: Boolean) {
        if (enable) {
            requireView().findViewById<TextView>(R.id.deleteAll).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.deleteAll).setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
            requireView().findViewById<TextView>(R.id.duplicate).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.duplicate).setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_color))
            requireView().findViewById<TextView>(R.id.moveAll).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.moveAll).setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_color))
        } else {
            postAdapter!!.selectedPost.clear()
            requireView().findViewById<TextView>(R.id.deleteAll).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.deleteAll).setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_about))
            requireView().findViewById<TextView>(R.id.duplicate).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.duplicate).setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_about))
            requireView().findViewById<TextView>(R.id.moveAll).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.moveAll).setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_about))
        }
    }

    /**
     * Opens the wiki detail with request code 10001, which onActivityResult treats as a possible
     * reason to refresh.
     */
    open fun onItemClick(selPost: Post) {
        val intent = Intent(context, NewReaderPostDetailActivity::class.java)
        intent.putExtra("id", selPost.id)
        intent.putExtra("type", 3)
        intent.putExtra("post_type", "W")
        intent.putExtra("isFromLink", true)
        intent.putExtra("headertitle", selPost.name ?: "")
        intent.putExtra("showHeaderBar", true)
        // When the activity is nested in a parent, the parent starts the detail screen, so the
        // result goes to the parent rather than to this fragment.
        if (requireActivity().parent != null) {
            val parent = requireActivity().parent as ProjectDetailsView
            parent.markActivityAsPerformed()
            parent.startActivityForResult(intent, 10001)
        } else {
            parentActivity.isActivityPerformed = true
            startActivityForResult(intent, 10001)
        }
    }

    private fun openDraftWikiShare(post: Post) {
        val intent = Intent(parentActivity, ShareScreen::class.java)
        intent.putExtra("wikiID", post.id)
        intent.putExtra("isDraftWiki", true)
        intent.putExtra("FILTER_STRING", getString(R.string.create_a_wiki))
        parentActivity.isActivityPerformed = true
        parentActivity.startActivity(intent)
    }

    /**
     * A what of 1 first hides the header loader. With arg1 390 and a bottom sheet present, the
     * message ends here: when arg2 is 3 and obj holds a Post, the menu is rebuilt from that post,
     * and the progress is always hidden. With arg1 390 and no sheet, the message is dropped.
     * Messages whose what is not 1 but whose arg1 is -129 reload the list and close the processing
     * dialog. Everything else goes to the host.
     */
    open fun handleUI(message: Message) {
        if (message.what == 1) {
            parentActivity.headerBar.hideProgressLoaderInUI()
            if (message.arg1 == 390) {
                bottomSheetMenu?.let {
                    if (message.arg2 == 3) {
                        if (message.obj != null) {
                            val post = message.obj as Post
                            val list = ArrayList<MAMenuItem>()
                            UiUtility.getBottomMenus(list, post, context, false, this is DraftWikisFragment)
                            bottomSheetMenu?.clearData()
                            bottomSheetMenu?.menuItems?.addAll(list)
                            // The sheet is notified 200 ms later on the recycler's thread, not
                            // right after its items are replaced.
                            requireView().findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler).postDelayed(
                                { notifyBottomSheet(this) },
                                200
                            )
                        }
                    }
                    it.hideProgress()
                    return
                } ?: return
            }
        } else if (message.arg1 == -129) {
            setListData(false)
            ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
            return
        }
        parentActivity.handleUiInParent(message)
    }

    /**
     * Code 10001 comes from the detail screen and 40001 from move and sub-wiki screens. A refresh
     * runs only for RESULT_OK with a non-empty wikiID extra, and the spinner is turned on before
     * onRefresh so the reload is visible.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 10001 || requestCode == 40001)
            && resultCode == Activity.RESULT_OK && data != null
        ) {
            val wikisId = data.getStringExtra("wikiID")
            if (wikisId != null
                && wikisId.isNotEmpty()
            ) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    companion object {
        /**
         * Key shared by the rename dialog started from the menu and the dismiss call in handleUI.
         */
        const val DIALOG_CHOICE_PROCESSING = "3"
        /**
         * Page size: a list this long or longer is treated as possibly having more items.
         */
        const val LIST_SIZE = 20

        private fun notifyBottomSheet(it: BaseWikiListFragment) {
            it.bottomSheetMenu!!.notifyData()
        }

        /**
         * The sheet is closed first, then the post is read from the index saved when the menu was
         * opened.
         */
        fun onBottomSheetItemClick(it: BaseWikiListFragment, v: View) {
            it.bottomSheetMenu?.dismiss()
            val post = it.postAdapter!!.getItem(it.selectedPosition)
            // The tag holds the id of the chosen menu item
            when (v.tag as Int) {
                102 -> RequestUtility.sendPinWikiRequest(it.parentActivity, post, it.context)
                107 -> {
                    val intent = Intent(it.context, MoveWiki::class.java)
                    intent.putExtra("wikiID", post.id)
                    intent.putExtra("type", post.type)
                    it.parentActivity.isActivityPerformed = true
                    // Moving uses request code 40001, so a successful move with a wikiID result
                    // refreshes the list.
                    it.startActivityForResult(intent, 40001)
                }
                106 -> RequestUtility.sendDuplicateWiki(it.parentActivity, post.id, it.context)
                105 -> UiUtility.handleRenamePost(it.context, DIALOG_CHOICE_PROCESSING, post, it.parentActivity)
                103 -> {
                    val intent = Intent(it.parentActivity, WikiListView::class.java)
                    intent.putExtra("id", post.id)
                    intent.putExtra("action", "Wikis")
                    intent.putExtra("WikiName", post.name)
                    // When the host was started with a type extra, that value replaces the post's
                    // own type and the sub-wiki list is marked fromDetails; only type 1 adds the
                    // conversation id as team_id.
                    var type = post.type
                    val hostIntent = it.parentActivity.intent
                    if (hostIntent.extras != null && hostIntent.extras!!.containsKey("type")) {
                        type = hostIntent.extras!!.getInt("type")
                        intent.putExtra("fromDetails", true)
                        if (type == 1) {
                            intent.putExtra("team_id", "" + post.conversation_id)
                        }
                    }
                    intent.putExtra("type", type)
                    intent.putExtra("showHeader", true)
                    intent.putExtra("isSubWiki", true)
                    it.parentActivity.isActivityPerformed = true
                    it.startActivityForResult(intent, 40001)
                }
                108 -> {
                    it.deleteDialog = UiUtility.getDialogBox(
                        it.activity, it,
                        it.getString(R.string.str_delete), it.getString(R.string.delete_alert_are_you_sure_you) + " " + it.getString(
                            R.string.str_wiki
                        ) + "?"
                    )
                    // The confirm button carries the post id, which onClick reads to send the
                    // delete request.
                    val yesButton = it.deleteDialog!!.findViewById<View>(R.id.signout_yes_btn_id)!!
                    yesButton.tag = post.id
                    // Items with at least one child show an extra warning line in the dialog.
                    if (post.children_count > 0) {
                        it.deleteDialog!!.findViewById<TextView>(R.id.message_txt2)!!.setText(R.string.deleted_wiki_warning)
                        it.deleteDialog!!.findViewById<View>(R.id.message_txt2)!!.visibility = View.VISIBLE
                    }
                    it.deleteDialog!!.show()
                }
                101 -> {
                    val linkIntent = Intent(it.context, ShareDocumentLink::class.java)
                    linkIntent.putExtra("fromWiki", true)
                    linkIntent.putExtra("wiki_name", post.name)
                    linkIntent.putExtra("docLink", post.mLink)
                    it.startActivity(linkIntent)
                }
                // The draft share screen opens only for posts of type 3; other types do nothing
                // here.
                110 -> if (post.type == 3) it.openDraftWikiShare(
                    post
                )
                109 -> {
                    // The header loader is shown before the discard request is sent.
                    it.parentActivity.headerBar.showProgressLoaderInUI()
                    RequestUtility.sendDiscardDraftWikiRequest(it.parentActivity, post.id)
                }
            }
        }

        /**
         * -1 clears the row highlight, and the whole list is redrawn because the previously
         * highlighted position is not kept.
         */
        private fun onBottomSheetDismissed(it: BaseWikiListFragment, dialog: DialogInterface?) {
            if (it.postAdapter != null) {
                it.postAdapter!!.setSelectedPosition(-1)
                it.postAdapter!!.notifyDataSetChanged()
            }
        }
    }
}
