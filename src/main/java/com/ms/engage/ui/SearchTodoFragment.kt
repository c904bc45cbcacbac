package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.text.Spannable
import android.text.Spanned
import android.text.style.StrikethroughSpan
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDoItem
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.todos.ToDoListActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import java.lang.ref.WeakReference
import java.util.Locale

class SearchTodoFragment : Fragment(), OnLoadMoreListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Snapshot of pending to-dos that every query is filtered against; it is refilled only when
     * searchAdapter is null.
     */
    var dataList: ArrayList<ToDoModel> = ArrayList()
    /**
     * Matches for the current query; rebuilt on every doFilter call and shown through its own
     * adapter.
     */
    var searchTodos: ArrayList<ToDoModel> = ArrayList()
    var isReq = false
    /**
     * Null means the recent-search list is showing; doFilter uses that to decide whether to reload
     * dataList.
     */
    var searchAdapter: ToDoRecyclerAdapterNew? = null

    @SuppressLint("DefaultLocale")
    fun doFilter(searchQuery: String) {
        val mOfflineEmptyTextView = requireView().findViewById<TextView>(R.id.emptyLabel)
        mOfflineEmptyTextView.hide()
        // An empty query switches back to the recent-search adapter instead of filtering.
        if (searchQuery.isNotEmpty()) {
            // searchAdapter is non-null after the first filtered query, so later keystrokes reuse
            // the dataList loaded here rather than reading the cache again.
            if (searchAdapter == null) {
                dataList.clear()
                dataList.addAll(ToDosCache.getPendingToDosList())
                buildList()
                val recentView = requireView().findViewById<LinearLayout>(R.id.recentView)
                recentView.hide()
            }
            searchTodos.clear()
            for (i in dataList.indices) {
                if (dataList[i] is ToDoItem && (dataList[i] as ToDoItem).title.lowercase(Locale.getDefault()).contains(searchQuery.lowercase(Locale.getDefault()))) searchTodos.add(
                    dataList[i]
                )
            }
            buildSearchListView()
        } else {
            attacheRecent()
        }
    }

    fun attacheRecent() {
        // Clearing the adapter makes the next non-empty doFilter reload dataList from the cache.
        searchAdapter = null
        val searchListView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        searchListView
                .setAdapter(RecentSearchAdapter(requireContext(), activity as RecentItemClick))
    }

    /**
     * Builds the list view from dataList, or refreshes the existing adapter.
     */
    fun buildList() {
        // The first call creates the adapter over dataList and attaches it; later calls only swap
        // in the data and refresh.
        if (searchAdapter == null) {
            searchAdapter = ToDoRecyclerAdapterNew(dataList, WeakReference<Context?>(context), this, parentActivity)
            searchAdapter!!.setListener(this)
            val todoList = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            todoList
                    .setAdapter(searchAdapter)
        } else {
            searchAdapter!!.setData(dataList)
            searchAdapter!!.notifyDataSetChanged()
        }
    }

    fun buildSearchListView() {
        // A new adapter is created on every call, replacing whatever adapter the list had before.
        searchAdapter = ToDoRecyclerAdapterNew(searchTodos, WeakReference<Context?>(context), this, parentActivity)
        searchAdapter!!.setListener(this)
        val todoList = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        todoList
                .setAdapter(searchAdapter)
    }

    fun handleUI(message: Message) {
        // what == 1 only dismisses the progress dialog here; every other message is passed on to
        // the host activity.
        if (message.what == 1) {
            ProgressDialogHandler.dismiss(activity,"-1")
        } else {
            parentActivity.handleUI(message)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Pull-to-refresh stays off for search results.
        swipeRefreshLayout.isEnabled = false
        val listView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        UiUtility.setRecyclerDecoration(listView, R.id.offline_empty_list_layout, requireActivity(),null)
        listView.setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout));

        listView.addItemDecoration(SimpleDividerItemDecoration(activity))
        val mOfflineEmptyTextView = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        // The empty-list text is built from the configured plural name for to-dos.
        mOfflineEmptyTextView.text = java.lang.String.format(getString(R.string.str_format_no_available), ConfigurationCache.ToDoPluralName)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val textView = (buttonView as CheckBox).tag as TextView
        if (isChecked) {
            val todoItem = ToDosCache.masterToDos[textView.tag]
            // Nothing happens when the item is not in masterToDos or there is no network, so the
            // check box can change state without any request being sent.
            if ((todoItem != null) && Utility.isNetworkAvailable(parentActivity)) {
                todoItem.isCompleted = true
                RequestUtility.markAsCompleteTodo(todoItem, parentActivity)
                // A zero-length, zero-distance animation is used only as a timer: with repeatCount
                // set to the text length, onAnimationRepeat fires once per character. A
                // 5-character title gives 5 repeats, growing the strike from 0 to 5 characters.
                val translateAnimation: TranslateAnimation = TranslateAnimation(0f, 0f, 0f, 0f)
                translateAnimation.duration = 0
                translateAnimation.repeatCount = textView.text.toString().length
                // Strikes the text through one more character on every animation repeat
                translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                    var counter: Int = 0
                    var STRIKE_THROUGH_SPAN: StrikethroughSpan? = null
                    var spannable: Spannable? = null

                    override fun onAnimationStart(animation: Animation?) {
                        STRIKE_THROUGH_SPAN = StrikethroughSpan()
                        // The cast requires the TextView to hold Spannable text.
                        spannable = textView.text as Spannable
                        spannable!!.setSpan(STRIKE_THROUGH_SPAN, start, counter, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        textView.setTextColor(ContextCompat.getColor(context!!,R.color.grey_about))
                    }

                    val start: Int
                        get() {
                            return 0
                        }

                    override fun onAnimationEnd(animation: Animation?) {
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                        counter++
                        if (spannable != null && counter <= spannable!!.length) {
                            spannable!!.setSpan(STRIKE_THROUGH_SPAN, start, counter, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        }
                    }
                })
                textView.startAnimation(translateAnimation)
            }
        } else {
            val todoItem = ToDosCache.masterToDos[textView.tag]
            if ((todoItem != null) && Utility.isNetworkAvailable(parentActivity)) {
                todoItem.isCompleted = false
                // The item goes back into the pending list before the unmark request is sent.
                ToDosCache.addToPending(todoItem)
                RequestUtility.unmarkAsCompleteTodo(todoItem, parentActivity)
                // Setting the text again as a plain String drops the strikethrough span that the
                // check animation added.
                val text = textView.text.toString()
                textView.clearAnimation()
                textView.text = text
                textView.setTextColor(ContextCompat.getColor(requireContext(),R.color.black))
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.todo_list_item_id  -> {
                // For a whole-row click, the tag is the row's TextView and its tag is the to-do
                // id; masterToDosOther is checked if masterToDos has no entry, and the click is
                // ignored if neither has one.
                val `object` = view.tag
                parentActivity.isActivityPerformed = true
                val todoId = (`object` as TextView).tag as String
                var todoItem = ToDosCache.masterToDos[todoId]
                if (todoItem == null) {
                    todoItem = ToDosCache.masterToDosOther[todoId]
                    if (todoItem == null) {
                        return
                    }
                }
                val intent = Intent(parentActivity, ToDoDetailsActivity::class.java)
                intent.putExtra("todo_id", todoItem.id)
                startActivityForResult(intent, 700)
            }

            R.id.todo_txt_item  -> {
                parentActivity.isActivityPerformed = true
                // For a title-text click, the view's tag is the id itself, not a TextView.
                val todoId = view.tag as String
                var todoItem = ToDosCache.masterToDos[todoId]
                if (todoItem == null) {
                    todoItem = ToDosCache.masterToDosOther[todoId]
                    if (todoItem == null) {
                        return
                    }
                }
                // Clickable to-dos open their launch URL in BaseWebView; other to-dos open the
                // details screen unless underProcessing is set.
                if (todoItem.isClickable) {
                    val intent = Intent(parentActivity, BaseWebView::class.java)
                    val url = "https://" + Engage.domain + "." + Engage.url + "/user/todos/" + todoItem.id + "/launch_todo.json?is_device=true"
                    Log.d("ToDoListActivityOld", "todo Clickable url: " + url)
                    intent.putExtra(
                        "url",
                        url
                    )
                    intent.putExtra("headertitle", "")
                    intent.putExtra("showHeaderBar", true)
                    intent.putExtra("from_menu_drawer", true)
                    parentActivity.isActivityPerformed = true
                    startActivity(intent)
                } else {
                    if (todoItem.underProcessing) {
                        return
                    }
                    val intent = Intent(parentActivity, ToDoDetailsActivity::class.java)
                    intent.putExtra("todo_id", todoItem.id)
                    startActivityForResult(intent, 700)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object alive across configuration changes, which fits the single
        // shared instance from getInstance.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onLoadMore() {}
    
    override fun onResume() {
        super.onResume()
        // If getSearchQuery() returns null, the safe call makes the comparison false, so the
        // recent list is only re-attached for a known empty query.
        if (parentActivity.getSearchQuery()?.length == 0) {
            attacheRecent()
        }
    }

    fun setServerSearchingHint() {
        // Emptying dataList leaves the adapter with no rows, while the empty-view label is changed
        // to the searching text.
        dataList.clear()
        val emptyLabel = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        emptyLabel.text = getString(R.string.str_searching)
        buildList()
    }

    /**
     * The cast throws if the fragment is detached or hosted by a different activity type.
     */
    private val parentActivity: ToDoListActivity
        get() = activity as ToDoListActivity

    companion object {
        const val TAG: String = "SearchTodoFragment"

        /**
         * Created once when the companion is initialised, so every getInstance call returns this
         * same object.
         */
        private val searchTodoFragment: SearchTodoFragment = SearchTodoFragment()

        @JvmStatic
        fun getInstance(): SearchTodoFragment {
            return searchTodoFragment
        }
    }
}
