/*
 * Abstract base fragment that shows one bucket of advanced tasks in a paged, swipe-to-refresh list
 * inside TaskListNewScreen. Subclasses supply the bucket, sendRequest, updateUI and sortList, and
 * sendTaskRequest sends either a general or a project-scoped request depending on projectID. Cache
 * responses arrive in cacheModified, which only posts a message to mHandler, and list data enters
 * through buildTaskList, which sorts it, copies it into the adapter and recomputes the paging
 * flags. onLoadMore and onRefresh read the adapter's model count, so buildTaskList must have run
 * once before either is called.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.communication.PushService
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.Constants
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import java.lang.ref.WeakReference
import java.util.Vector
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

abstract class BaseTaskFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    OnLoadMoreListener, ICacheModifiedListener, IUIHandlerListener {
    /**
     * Set in onCreateView and passed as the request and swipe-refresh listener, so sendTaskRequest
     * or onViewCreated running before onCreateView would throw on the null check.
     */
    var instance: WeakReference<BaseTaskFragment>? = null
    var parentActivity: TaskListNewScreen? = null
    private var adapter: TaskNewAdapter? = null
    /**
     * Once true it blocks onLoadMore, and only onRefresh sets it back to false.
     */
    internal var gotZeroTasks = false
    private var hasMore = true
    /**
     * This class only ever sets this to true, in onLoadMore, so a later page request depends on
     * something else clearing it.
     */
    internal var isRequestSent = false
    lateinit var mHandler: MangoUIHandler
    var projectID: String = ""
    /**
     * Registered as a property initializer so registration happens while the fragment is created,
     * before it is started. On RESULT_OK the list is refreshed, and if the returned intent's
     * boolean extra is true the parent also updates its saved cache for this bucket.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result!!.resultCode == Activity.RESULT_OK) {
                onRefresh()
                val isRefresh = result.data!!.getBooleanExtra(
                    "", false
                )
                if (isRefresh) {
                    parentActivity!!.updateSaveTaskCache(bucket)
                }
            }
        }

    /**
     * Gives the adapter its own list, so later changes to the cache vector do not change what the
     * adapter holds; the task objects themselves are shared.
     */
    private fun copyToArrayList(vector: Vector<AdvancedTask>): ArrayList<AdvancedTask> {
        val arrayList = ArrayList<AdvancedTask>()
        val n = vector.size
        for (i in 0 until n) arrayList.add(vector[i])
        return arrayList
    }

    /**
     * Passing true makes buildTaskList set hasMore to false, so search results never show a
     * load-more footer.
     */
    fun buildSearchList() {
        val tempList = TaskCache.searchTaskList
        buildTaskList(tempList, true)
    }


    fun sendTaskRequest(requestType: Int, bucket: String, pageNo: Int, limit: Int) {
        Utility.setURLs()
        if (projectID.isEmpty()) RequestUtility.sendAdvancedTaskRequest(
            instance!!.get(),
            requestType,
            bucket,
            pageNo,
            limit
        ) else RequestUtility.sendAdvancedProjectTaskRequest(
            instance!!.get(),
            requestType,
            bucket,
            pageNo,
            projectID,
            limit
        )
    }

    abstract val bucket: String


    /**
     * Sorts the given vector in place with the parent's sort order, then either replaces the
     * adapter data or creates and attaches the adapter on the first call. A null list throws.
     */
    protected fun buildTaskList(taskList: Vector<AdvancedTask>?, isFromSearch: Boolean = false) {
        TaskCache.sortTasksByAction(
            taskList,
            parentActivity!!.sortOrder,
            projectID.isNotEmpty()
        )
        if (adapter != null) adapter!!.setData(copyToArrayList(taskList!!)) else {
            adapter = TaskNewAdapter(
                copyToArrayList(taskList!!),
                this,
                this,
                parentActivity!!,
                resultLauncher
            )
            adapter!!.setBucket(bucket)
            adapter!!.setProjectID(projectID)
            (requireView().findViewById<View>(R.id.taskListView) as EmptyRecyclerView).setAdapter(
                adapter
            )
        }
        val count = taskList.size
        parentActivity!!.updateHeaderBarUI(count)
        // Marks the end of the data when the size is above one page and not a whole number of
        // pages. For a limit of 20, 45 tasks give 45 % 20 = 5, so the flag becomes true, while 40
        // tasks leave it false.
        if (!gotZeroTasks && taskList.size > Constants.TASK_PAGE_LIMIT) gotZeroTasks =
            taskList.size % Constants.TASK_PAGE_LIMIT != 0
        // More pages are offered only for a non-empty list of at least one full page, with no
        // partial page seen and not from search.
        hasMore =
            ((!taskList.isEmpty()) && (taskList.size >= Constants.TASK_PAGE_LIMIT) && (!gotZeroTasks)) && (!isFromSearch)
        if (requireView().findViewById<View>(R.id.progressloader) != null) requireView().findViewById<View>(
            R.id.progressloader
        ).visibility = View.GONE
        adapter!!.setFooterFlag(hasMore)
        // An empty list for a project the user is not part of makes the parent show its join
        // screen; a non-empty list hides the container unless search is active.
        if (taskList.isEmpty()) {
            val mGroup = MATeamsCache.getProject(
                parentActivity!!.projID
            )
            if ((mGroup != null) && (!mGroup.isMyGroup)) parentActivity!!.setJointFragment()
        } else {
            if (!parentActivity!!.isSearchActive()) {
                if ((parentActivity!!.findViewById<View>(R.id.container).visibility
                            == View.VISIBLE)
                ) parentActivity!!.findViewById<View>(R.id.container).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Posts what 1 with the request type as arg1 and a success or failure code as arg2, only for
     * responses not already handled, and returns the same response.
     */
    override fun cacheModified(transaction: MTransaction) : MResponse{
        val mres = transaction.mResponse
        if (!mres.isHandled) {
            val message: Message
            message = if (mres.isError) mHandler.obtainMessage(
                1,
                transaction.requestType,
                Constants.MSG_RESPONSE_FAILURE
            ) else mHandler.obtainMessage(
                1,
                transaction.requestType,
                Constants.MSG_RESPONSE_SUCCESS
            )
            mHandler.sendMessage(message)
        }
        return mres
    }

    /**
     * Empty here, so messages from cacheModified do nothing unless a subclass overrides this.
     */
    override fun handleUI(message: Message) {}
    /**
     * A non-empty query filters the adapter and hides the footer; an empty query rebuilds through
     * updateUI. Nothing happens before the adapter exists.
     */
    fun searchText(mSearchText: CharSequence) {
        if (adapter != null) {
            if (mSearchText.isNotEmpty()) {
                adapter!!.setFooterFlag(false)
                adapter!!.getFilter().filter(mSearchText)
            } else {
                updateUI()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TaskListNewScreen) parentActivity = context
    }

    override fun onClick(v: View) {
        parentActivity!!.onClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mHandler is lateinit, so cacheModified before onCreate would throw.
        mHandler = MangoUIHandler(context, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        instance = WeakReference(this)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tasklist_new_layout, container, false) as LinearLayout
    }

    override fun onLoadMore() {
        if (!isRequestSent && !gotZeroTasks) {
            isRequestSent = true
            // Integer division gives the next page: 40 models with a limit of 20 give 40 / 20 + 1
            // = 3, and 45 models also give 3.
            val pageNo = adapter!!.models.size / Constants.TASK_PAGE_LIMIT + 1
            sendRequest(pageNo, true, Constants.TASK_PAGE_LIMIT)
        }
    }

    internal abstract fun sendRequest(pageNo: Int, isFromRefresh: Boolean, limit: Int)

    fun setProjectDetailsParameters(projID: String, fromProject: Boolean) {
        TaskCache.initProjectTaskMap()
        projectID = projID
    }

    /**
     * Reloads from page 1 with a limit of at least one page, or the current count, so every loaded
     * item comes back in one request: 45 models give a limit of 45.
     */
    override fun onRefresh() {
        Log.d("TaskCompletedList", "onRefresh :: ")
        gotZeroTasks = false
        adapter!!.setFooterFlag(true)
        val taskHeader: Int
        taskHeader = if (adapter!!.models.size < Constants.TASK_PAGE_LIMIT) Constants.TASK_PAGE_LIMIT
        else adapter!!.models.size
        sendRequest(1, true, taskHeader)
    }

    /**
     * The parent is registered for feed counts only while the push service is running.
     */
    override fun onResume() {
        super.onResume()
        updateUI()
        if (PushService.isRunning) {
            parentActivity!!.registerFeedCountListener(parentActivity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<View>(R.id.taskListView) as EmptyRecyclerView).visibility =
            View.VISIBLE
        (requireView().findViewById<View>(R.id.taskListView) as EmptyRecyclerView).setLayoutManager(
            LinearLayoutManager(activity)
        )
        (requireView().findViewById<View>(R.id.taskListView) as EmptyRecyclerView).setEmptyView(
            requireView().findViewById<TextView>(R.id.tasks_empty_label)
        )
        (requireView().findViewById<View>(R.id.taskListView) as EmptyRecyclerView).addItemDecoration(
            SimpleDividerItemDecoration(requireActivity())
        )
        // This cast throws if the host activity is not a TaskListNewScreen.
        parentActivity = activity as TaskListNewScreen?
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener(
            instance!!.get()
        )
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout), activity
        )
        val progressBar =
            requireView().findViewById<View>(R.id.progressloader) as ProgressBar
        MAThemeUtil.setProgressBarColor(progressBar)
    }

    internal abstract fun updateUI()

    abstract fun sortList()

    companion object {
        const val TASK_DETAILS_REQUEST = 1
    }
}
