package com.ms.engage.ui.todos

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ToDoItem
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.Transaction
import com.ms.engage.ui.BaseWebView
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.ToDoDetailsActivity
import com.ms.engage.ui.ToDoModel
import com.ms.engage.ui.ToDoRecyclerAdapterNew
import com.ms.engage.utils.Constants
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale

abstract class BaseTodoFragment : Fragment(), OnLoadMoreListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Drag handling for the list. dragFrom keeps the first source position of the current gesture
     * and dragTo the latest target; both are -1 when no drag has been recorded.
     */
    private var ithCallback = object : ItemTouchHelper.Callback() {
        var dragFrom = -1
        var dragTo = -1

        // Commits a finished drag. In newServer mode onMove has already moved the row, so the item
        // at `to` is the moved one and takes the priority of the row above it. That priority comes
        // from a Priority header directly above, or else from the to-do item above. In the other
        // mode the row is moved here from `from` to `to`. Example: a drop at index 3 under a
        // Priority header at index 2 gives the item that header's priority.
        private fun applyMove(from: Int, to: Int) {
            val reallyMoved: ToDoItem
            // A `from` of -1 means onMove recorded nothing. A target of 0 is rejected, which also
            // keeps the `to - 1` lookup below from reading index -1.
            if (from == -1 || to == 0) {
                return
            }
            Log.e("reallyMoved: ", "$from $to")
            if (newServer) {
                // Header rows and restricted items keep their current priority and cause no
                // request.
                if (toDoAdapter!!.itemList[to] !is ToDoItem) {
                    return
                }
                reallyMoved = toDoAdapter!!.itemList[to] as ToDoItem
                if (reallyMoved.isRestrict) {
                    return
                }
                // the moved item takes the priority of the row above it
                val priority = if (toDoAdapter!!.itemList[to - 1] is ToDoItem.Priority) {
                    toDoAdapter!!.itemList[to - 1] as ToDoItem.Priority
                } else {
                    (toDoAdapter!!.itemList[to - 1] as ToDoItem).priority
                }
                reallyMoved.priority = priority
            } else {
                if (toDoAdapter!!.itemList[from] !is ToDoItem) {
                    return
                }
                toDoAdapter!!.itemList.add(to, toDoAdapter!!.itemList.removeAt(from))
                toDoAdapter!!.notifyItemMoved(from, to)
                reallyMoved = toDoAdapter!!.itemList[to] as ToDoItem
            }
            // The cache list is reordered using the same index as the adapter row.
            // getNewPositionWithItem then supplies the item whose position is sent to the server.
            ToDosCache.pendingToDos.remove(reallyMoved)
            ToDosCache.pendingToDos.add(to, reallyMoved)
            val position = ToDosCache.getNewPositionWithItem(reallyMoved)
            changePosition(position)
            Collections.swap(toDoAdapter!!.itemList, to, to)
        }

        // Runs when the gesture ends. A move is committed only if a drag was recorded, it ended on
        // a different index, and the target row is not a Priority header.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            if (newServer && dragFrom != -1 && dragTo != -1 && dragFrom != dragTo && toDoAdapter!!.itemList[dragTo] !is ToDoItem.Priority) {
                applyMove(dragFrom, dragTo)
            } else {
                if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo && toDoAdapter!!.itemList != null && toDoAdapter!!.itemList[dragTo] !is ToDoItem.Priority) {
                    applyMove(dragFrom, dragTo)
                }
            }
            // Reset so the next gesture records its own starting position in onMove.
            dragFrom = -1
            dragTo = -1
            // getMovementFlags turned pull-to-refresh off for the drag, so it is switched back on
            // here.
            if (requireView().findViewById<SwipeRefreshLayout>(R.ViewIds.swipeRefreshLayout) != null) {
                requireView().findViewById<SwipeRefreshLayout>(R.ViewIds.swipeRefreshLayout)
                    .setEnabled(true)
            }
            requireView().findViewById<SwipeRefreshLayout>(R.ViewIds.swipeRefreshLayout)
                .setEnabled(true)
            // Hides the drag icon that onMove made visible.
            if (viewHolder.itemView.findViewById<View>(R.ViewIds.icon) != null) {
                viewHolder.itemView.findViewById<View>(R.ViewIds.icon).visibility = View.INVISIBLE
            }
        }

        // Priority header rows get idle-state flags, so they cannot be picked up. Any other row
        // gets up/down drag flags, and pull-to-refresh is disabled so a vertical drag is not taken
        // as a refresh gesture.
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            if (toDoAdapter!!.itemList[viewHolder.adapterPosition] is ToDoItem.Priority) {
                return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.UP or ItemTouchHelper.DOWN)
            } else if (requireView().findViewById<SwipeRefreshLayout>(R.ViewIds.swipeRefreshLayout) != null) {
                requireView().findViewById<SwipeRefreshLayout>(R.ViewIds.swipeRefreshLayout)
                    .setEnabled(false)
            }
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP or ItemTouchHelper.DOWN)
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        // Returning false refuses the step, so the dragged row does not move past that target. In
        // newServer mode the checks reject: moves starting on a header, moves from or onto
        // restricted items, and drops next to restricted rows. On success the drag is recorded for
        // clearView.
        override fun onMove(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            var from = viewHolder.adapterPosition
            var to = target.adapterPosition
            if (newServer) {
                if (toDoAdapter!!.itemList[from] is ToDoItem.Priority) {
                    return false // priority cannot move.
                }
                if (toDoAdapter!!.itemList[from] is ToDoItem && (toDoAdapter!!.itemList[from] as ToDoItem).isRestrict) {
                    return false // restricted items cannot be moved or replaced.
                } else if (toDoAdapter!!.itemList[to] is ToDoItem && (toDoAdapter!!.itemList[to] as ToDoItem).isRestrict) {
                    return false
                }
                // Runs only when the row above the target is at index 1 or later. If the target is
                // an item, only its own restriction is checked. Otherwise the row above is
                // checked, both as an item and as a header. Example: to = 1 gives to - 1 = 0,
                // which fails the test, so nothing above is checked.
                if (to - 1 > 0) {
                    if (toDoAdapter!!.itemList[to] is ToDoItem) {
                        if ((toDoAdapter!!.itemList[to] as ToDoItem).isRestrict) {
                            return false
                        }
                    } else if (toDoAdapter!!.itemList[to - 1] is ToDoItem && (toDoAdapter!!.itemList[to - 1] as ToDoItem).isRestrict) {
                        return false
                    } else if (toDoAdapter!!.itemList[to] is ToDoItem.Priority && (toDoAdapter!!.itemList[to] as ToDoItem.Priority).is_restrict) {
                        return false
                    } else if (toDoAdapter!!.itemList[to - 1] is ToDoItem.Priority && (toDoAdapter!!.itemList[to - 1] as ToDoItem.Priority).is_restrict) {
                        return false
                    }
                }
                if (to < (toDoAdapter!!.itemList).size && to != from) {
                    if (toDoAdapter!!.itemList[to] is ToDoItem.Priority && (toDoAdapter!!.itemList[to] as ToDoItem.Priority).is_restrict) {
                        return false
                    } else if (toDoAdapter!!.itemList[to] is ToDoItem && (toDoAdapter!!.itemList[to] as ToDoItem).isRestrict) {
                        return false
                    }
                }
            }
            // Target 0 reports success but records nothing, so clearView has no drag to commit for
            // it.
            if (to == 0) {
                return true
            }
            // onMove fires once for each row passed, so only the first source is kept. Example:
            // dragging 5 → 4 → 3 leaves dragFrom 5 and dragTo 3.
            if (dragFrom == -1) dragFrom = from
            dragTo = to
            if (newServer) {
                // In newServer mode the list is rearranged on every step, so later adapter
                // positions match the screen. The other mode waits for applyMove.
                toDoAdapter!!.itemList.add(to, toDoAdapter!!.itemList.removeAt(from)).also {
                    toDoAdapter!!.notifyItemMoved(from, to)
                }
            }
            if (viewHolder.itemView.findViewById<View>(R.ViewIds.icon) != null) {
                viewHolder.itemView.findViewById<View>(R.ViewIds.icon).visibility = View.VISIBLE
            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    }
    /**
     * Full list shown when no filter is active; the search filter reads from it.
     */
    var teamData: ArrayList<ToDoModel?> = ArrayList()

    var toDoAdapter: ToDoRecyclerAdapterNew? = null
    /**
     * Defaults to true and is replaced from the server version check in onCreate.
     */
    var newServer = true
    /**
     * Set to true only around the onRefresh call in onActivityResult.
     */
    var isHardRefresh = false
    lateinit var parentActivity: ToDoListActivity
    var isReqSend = false

    var gotEmpty = false
    /**
     * Matches for the current search key, cleared and rebuilt for each non-empty key.
     */
    var searchTodos = ArrayList<ToDoModel?>()

    /**
     * Called from onResume with the default false.
     */
    abstract fun setListData(showList: Boolean = false)

    abstract fun sendRequest()

    abstract fun updateEmptyViewText()

    /**
     * Wires the views after the layout exists: refresh colours, the empty view, the drag helper,
     * the refresh listener, the filter field and the progress bar colour. The large progress view
     * is made visible here, before any data is set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById(R.ViewIds.swipeRefreshLayout),
            context
        )

        UiUtility.setRecyclerDecoration(
            (requireView().findViewById<View>(R.ViewIds.teamList)) as EmptyRecyclerView,
            R.ViewIds.emptyView,
            activity, null
        )
        requireView().findViewById<EmptyRecyclerView>(R.ViewIds.teamList)
            .setEmptyView(requireView().findViewById<TextView>(R.ViewIds.emptyView))

        val ith: ItemTouchHelper = ItemTouchHelper(ithCallback)
        ith.attachToRecyclerView(requireView().findViewById(R.ViewIds.teamList))


        requireView().findViewById<SwipeRefreshLayout>(R.ViewIds.swipeRefreshLayout)
            .setOnRefreshListener(this)

        requireView().findViewById<LinearLayout>(R.ViewIds.progressLarge).visibility = View.VISIBLE
        updateEmptyViewText()



        // The hint is prefixed with three spaces, and its first character is covered by a search
        // icon sized at 1.25 times the text size; a 16px text size gives a 20px icon. The field
        // starts non-focusable and is enabled on its first touch. The listener returns false so
        // the touch still reaches the field's normal handling.
        requireView().findViewById<EditText>(R.ViewIds.filter_edit_text).apply {
            hint = getString(R.string.quick_find)
            // leading spaces leave room for the search icon span
            val ssBuilder = SpannableString("   " + hint)
            val image = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
            val drawableSize = (textSize * 1.25).toInt()
            image!!.setBounds(0, 0, drawableSize, drawableSize)
            val imageSpan = ImageSpan(image)
            ssBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            hint = ssBuilder
            setText("")
            setFilterInputEnabled(false)
            setOnTouchListener { _, _ ->
                setFilterInputEnabled(true)
                false
            }
        }

        EditTextDebounce(requireView().findViewById(R.ViewIds.filter_edit_text), object : CallBack {
            @SuppressLint("DefaultLocale")
            override fun search(searchKey: String) {
                if (toDoAdapter != null) {
                    if (searchKey.isNotEmpty()) {
                        searchTodos.clear()
                        teamData.indices.forEach { i ->
                            if (teamData[i] is ToDoItem) {
                                if ((teamData[i] as ToDoItem).title.lowercase(Locale.getDefault())
                                        .contains(searchKey.lowercase(Locale.getDefault()))
                                )
                                    searchTodos.add(teamData[i])
                            }
                        }

                        buildSearchListView()
                    } else {
                        buildListView()
                    }
                }
            }
        }).init()
        requireView().findViewById<EditText>(R.ViewIds.filter_edit_text)
            .setOnEditorActionListener(HideKeyboardOnEditorAction(this))

        MAThemeUtil.setProgressBarColor(requireView().findViewById(R.ViewIds.progress))
    }

    /**
     * The cursor and both focus flags are switched together, so the field is either fully editable
     * or not editable at all.
     */
    fun setFilterInputEnabled(enabled: Boolean) {
        requireView().findViewById<EditText>(R.ViewIds.filter_edit_text).apply {
            isCursorVisible = enabled
            isFocusable = enabled
            isFocusableInTouchMode = enabled
        }
    }

    /**
     * The first call creates the adapter over teamData and attaches it. Later calls hand teamData
     * to whatever adapter is current, including one made by buildSearchListView, and redraw every
     * row.
     */
    fun buildListView() {
        if (toDoAdapter == null) {
            toDoAdapter = ToDoRecyclerAdapterNew(
                teamData,
                WeakReference(context),
                this@BaseTodoFragment,
                parentActivity
            )
            toDoAdapter!!.setListener(this@BaseTodoFragment)
            // The completed-list and shared-with-me flags depend on the subclass and are set only
            // when the adapter is created.
            if (this is CompletedTodoFragment) toDoAdapter?.isCompleteList = true
            toDoAdapter!!.isPendingOthers(this is PendingTodoShareWithMeFragment)
            requireView().findViewById<EmptyRecyclerView>(R.ViewIds.teamList)
                .setAdapter(toDoAdapter)
        } else {
            toDoAdapter!!.setData(teamData)
            toDoAdapter!!.notifyDataSetChanged()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.ViewIds.swipeRefreshLayout).isEnabled =
            true
    }

    fun buildSearchListView() {
        toDoAdapter =
            ToDoRecyclerAdapterNew(
                searchTodos,
                WeakReference(context),
                this@BaseTodoFragment,
                parentActivity
            )
        if (this is CompletedTodoFragment) toDoAdapter?.isCompleteList = true
        toDoAdapter!!.isPendingOthers(this is PendingTodoShareWithMeFragment)
        toDoAdapter!!.setListener(this@BaseTodoFragment)
        requireView().findViewById<EmptyRecyclerView>(R.ViewIds.teamList)
            .setAdapter(toDoAdapter)
        requireView().findViewById<SwipeRefreshLayout>(R.ViewIds.swipeRefreshLayout).isEnabled = true
    }

    open fun changePosition(item: ToDoItem?) {
        val t: Transaction = Transaction(
            1, "PUT",
            Constants.JSON_GET_URL + "todos/" + item!!.id + "/reorder.json", Utility.getCookie(),
            168,
            arrayOfNulls<String>(5).apply {
                this[0] = Engage.sessionId
                this[1] = item.id
                this[2] = item.title
                this[3] = "" + item.position
                this[4] = "" + item.priority.priority
            }, Cache.responseHandler, parentActivity, null, 1
        )
        TransactionQManager.getInstance().addRoRToQueue(t)
    }


    /**
     * Code 700 is the request code onClick uses for the details screen. On success with a blank
     * userID, the completed list forces a refresh with isHardRefresh set, while other lists
     * rebuild the pending list from the cache. onResume is then called directly to reload the data
     * and clear the filter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 700 && Activity.RESULT_OK == resultCode) {
            if (parentActivity.userID.isBlank()) {
                if (this is CompletedTodoFragment) {
                    // isHardRefresh is true only for the duration of the onRefresh call.
                    isHardRefresh = true
                    onRefresh()
                    isHardRefresh = false
                } else {
                    ToDosCache.setPendingToDoList(ToDosCache.getPendingToDosItemsList())
                }
                onResume()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val checkBox: CheckBox = buttonView as CheckBox
        val textView: TextView = checkBox.tag as TextView
        if (isChecked) {
            val item = ToDosCache.masterToDos[textView.tag]
            if (item != null && Utility.isNetworkAvailable(parentActivity)) {
                item.isCompleted = true
                RequestUtility.markAsCompleteTodo(item, parentActivity)
                // zero-length animation repeated once per character to strike the text through
                val animation: Animation = TranslateAnimation(0f, 0f, 0f, 0f)
                animation.apply {
                    duration = 0;
                    repeatCount = textView.length()
                    setAnimationListener(object : Animation.AnimationListener {
                        var counter = 0
                        var STRIKE_THROUGH_SPAN: StrikethroughSpan? = null
                        var spannable: Spannable? = null
                        val start: Int
                            get() = 0

                        override fun onAnimationStart(animation: Animation?) {
                            STRIKE_THROUGH_SPAN = StrikethroughSpan()
                            // The title text must be a Spannable here, or the cast throws.
                            spannable = textView.getText() as Spannable
                            spannable!!.setSpan(STRIKE_THROUGH_SPAN, 0, counter, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            textView.setTextColor(
                                ContextCompat.getColor(
                                    context!!,
                                    R.color.grey_about
                                )
                            )
                        }

                        override fun onAnimationEnd(animation: Animation?) {}
                        override fun onAnimationRepeat(animation: Animation?) {
                            counter++
                            if (spannable != null) {
                                if (counter <= spannable!!.length) {
                                    spannable!!.setSpan(
                                        STRIKE_THROUGH_SPAN, start, counter,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                    )
                                }
                            }
                        }

                    })
                }
                textView.startAnimation(animation)
            }
        } else {
            // Unchecking returns the item to the pending list and sends the unmark request. The
            // strikethrough is dropped by replacing the text with a plain String, and the colour
            // goes back to black.
            val item = ToDosCache.masterToDos[textView.tag]
            if (item != null && Utility.isNetworkAvailable(parentActivity)) {
                item.isCompleted = false
                ToDosCache.addToPending(item)
                RequestUtility.unmarkAsCompleteTodo(item, parentActivity)
                val plainText: String = textView.text.toString()
                textView.clearAnimation()
                textView.text = plainText
                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            }
        }
    }

    /**
     * Two views are handled. For the row view, the tag is a TextView whose tag is the item id. For
     * the title text view, the tag is the id itself. Either way the item is looked up in
     * masterToDos first and then in masterToDosOther.
     */
    override fun onClick(view: View?) {
        var toDoModel: ToDoItem?
        if (view!!.id == R.ViewIds.todo_list_item_id) {
            val tv: TextView = view.tag as TextView
            parentActivity.isActivityPerformed = true
            toDoModel = ToDosCache.masterToDos[tv.tag as String]
            if (toDoModel == null) {
                toDoModel = ToDosCache.masterToDosOther[tv.tag as String]
            }
            if (toDoModel != null) {
                val intent: Intent
                intent = Intent(parentActivity, ToDoDetailsActivity::class.java)
                intent.putExtra("todo_id", toDoModel.id)
                startActivityForResult(intent, 700)
            }
        } else if (view.id == R.ViewIds.todo_txt_item) {
            parentActivity.isActivityPerformed = true
            toDoModel = ToDosCache.masterToDos[view.tag as String]
            if (toDoModel == null) {
                toDoModel = ToDosCache.masterToDosOther[view.tag as String]
            }
            if (toDoModel != null) {
                val intent: Intent
                // Clickable items open a web view built from Engage.domain, Engage.url and the
                // item id. Other items open the details screen, but only when they are not under
                // processing.
                if (toDoModel.isClickable) {
                    intent = Intent(parentActivity, BaseWebView::class.java)
                    var url = "https://"
                    url += Engage.domain + '.' + Engage.url + "/user/todos/" + toDoModel.id + "/launch_todo.json?is_device=true"
                    Log.d("ToDoListActivityOld", "todo Clickable url: $url")
                    intent.putExtra("url", url)
                    intent.putExtra("headertitle", "")
                    intent.putExtra("showHeaderBar", true)
                    intent.putExtra("from_menu_drawer", true)
                    parentActivity.isActivityPerformed = true
                    startActivity(intent)
                } else {
                    if (!toDoModel.underProcessing) {
                        intent = Intent(parentActivity, ToDoDetailsActivity::class.java)
                        intent.putExtra("todo_id", toDoModel.id)
                        startActivityForResult(intent, 700)
                    }
                }
            }
        }
    }

    /**
     * newServer is set here, before onActivityCreated attaches the drag helper that depends on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = activity as ToDoListActivity
        newServer = Utility.isServerVersion13_1(context)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Replaced on every view creation, so it refers to the fragment whose view was made last.
        instance = WeakReference(this)
        parentActivity = activity as ToDoListActivity
        return inflater.inflate(R.layout.team_list, null)
    }

    abstract override fun onLoadMore()

    /**
     * Resets gotEmpty, shows the refresh spinner, then lets the subclass send its request.
     */
    override fun onRefresh() {
        gotEmpty = false;
        requireView().findViewById<SwipeRefreshLayout>(R.ViewIds.swipeRefreshLayout)
            .isRefreshing = true
        sendRequest()
    }

    /**
     * Re-reads the activity, reloads the subclass data and clears any filter text.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null) {
            parentActivity = activity as ToDoListActivity
            setListData()
            requireView().findViewById<EditText>(R.ViewIds.filter_edit_text).setText("")
        }
    }

    /**
     * Scrolls once to the position the activity asked for, then resets it to -1, which means no
     * pending scroll.
     */
    open fun scrollToPosition() {
        if (parentActivity.scrollTo != -1) {
            requireView().findViewById<EmptyRecyclerView>(R.ViewIds.teamList)
                .scrollToPosition(parentActivity.scrollTo)
            parentActivity.scrollTo = -1
        }
    }

    lateinit var instance: WeakReference<BaseTodoFragment>


    companion object {
        const val ZERO = 0;
    }

}
