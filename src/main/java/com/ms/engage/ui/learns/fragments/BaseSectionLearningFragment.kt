/*
 * Shows learning sections in a pull-to-refresh recycler and lets a quick-find box switch the same
 * recycler to a flat, filtered list of courses. Subclasses supply sendRequest and setListData;
 * they fill listData and call buildList, which creates or updates the section adapter. When the
 * screen is MyLearningFragment inside LMSActivity, buildList also fills a summary header from
 * Cache counts. onViewCreated wires the views and the filter box, and onResume resets the filter
 * before calling setListData. handleSearch builds searchData from listData's courses and filters
 * it through courseCatalogAdapter, and resetMainAdapter puts the section adapter back.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.learns.adapters.CourseCatalogAdapter
import com.ms.engage.ui.learns.adapters.LMSAdapter
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isHide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseSectionLearningFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Created once by buildList and reused on later calls; resetMainAdapter re-attaches this same
     * instance when a search ends.
     */
    private var lmsAdapter: LMSAdapter? = null
    /**
     * Non-null only while a non-empty search is showing. handleSearch creates it on demand and
     * resetMainAdapter sets it back to null.
     */
    var courseCatalogAdapter: CourseCatalogAdapter? = null
    var listData = ArrayList<LearnSectionModel>()
    /**
     * Holds the courses of every section in listData, with no duplicates. It is rebuilt lazily by
     * handleSearch whenever it is empty, so clearing it makes the next search see the current
     * listData.
     */
    var searchData = ArrayList<LearnModel>()
    var isRequestSend: Boolean = false
    /**
     * Read by buildList, together with the activity's firstTimeLandingPage, to decide whether to
     * start the header tour.
     */
    var isListDataAvailable: Boolean = false
    /**
     * Remembers which EditText already has a debounce attached. It is compared by identity, so a
     * new view after recreation gets its own debounce and the same view never gets two.
     */
    private var debouncedFilter: EditText? = null

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) == null) {
            setupSearchHint()
        }
        requireView().findViewById<EditText>(R.id.filter_edit_text).setText(text)
        setFilterEditable(false)
        requireView().findViewById<EditText>(R.id.filter_edit_text)
            .setOnTouchListener { _, _ ->
                setFilterEditable(true)
                false
            }
        val filterEditText = requireView().findViewById<EditText>(R.id.filter_edit_text)
        if (debouncedFilter !== filterEditText) {
            debouncedFilter = filterEditText
            // Every debounced text change runs handleSearch with the current box contents.
            EditTextDebounce(filterEditText) { handleSearch(it.toString()) }.init()
        }
        if (text.isEmpty()) {
            // An empty filter drops the flattened course list, so it is rebuilt from fresh section
            // data on the next search.
            searchData.clear()
        }
    }

    abstract fun sendRequest()

    fun buildList() {
        if (lmsAdapter == null) {
            // Picks the view-all callback: the activity itself if it implements OnViewAllCourse.
            // Inside ColleagueProfileView it uses the fragment tagged "ColleagueLearnFragment" if
            // that fragment implements it. Otherwise it is null.
            val onViewAllCourse: OnViewAllCourse? = when {
                activity is OnViewAllCourse -> activity as OnViewAllCourse
                activity is ColleagueProfileView -> {
                    val fragment =
                        (activity as ColleagueProfileView).supportFragmentManager.findFragmentByTag(
                            "ColleagueLearnFragment"
                        )
                    if (fragment is OnViewAllCourse) fragment else null
                }

                else -> null
            }
            lmsAdapter = LMSAdapter(listData, requireContext(), onViewAllCourse)
            requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter = lmsAdapter
        } else lmsAdapter!!.setListData(listData)

        // The search box shows only when there are sections to search, except on
        // MyLearningFragment, where its visibility is left unchanged.
        if (this !is MyLearningFragment) {
            if (listData.isEmpty()) requireView().findViewById<View>(R.id.search_box_layout).hide()
            else requireView().findViewById<View>(R.id.search_box_layout).show()
        }

        if (shouldShowMyLmsSummary()) {
            val myLmsSum = ConfigurationCache.isTrainingTimeShown
            if (myLmsSum) {
                // Shows the total training time in bold, followed by three non-breaking spaces.
                requireView().findViewById<TextView>(R.id.tvTrainingTimeCount).text =
                    KUtility.fromHtml(
                        StringBuilder("<b>").append(Cache.totalTrainingTime)
                            .append("&nbsp;&nbsp;&nbsp; </b>").toString()
                    )
                requireView().findViewById<TextView>(R.id.tvTrainingTime).show()
            } else requireView().findViewById<TextView>(R.id.tvTrainingTime).hide()

            // A label text from Cache wins when present, e.g. assignedText "Assigned" and count 3
            // give "Assigned: <b>3</b>". Otherwise a string resource is formatted with the plural
            // course label. The ongoing and completed rows below follow the same rule.
            if (!Cache.assignedText.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvAssignedCourses)
                    .text = KUtility.fromHtml(
                    StringBuilder().append(Cache.assignedText).append(": <b>")
                        .append(Cache.assignedCourseCount).append("</b>").toString()
                )
            } else {
                requireView().findViewById<TextView>(R.id.tvAssignedCourses)
                    .text = KUtility.fromHtml(
                    StringBuilder().append(
                        String.format(
                            getString(R.string.str_assigned_courses),
                            ConfigurationCache.lmsCourseLabelPlural
                        )
                    ).append("<b> ").append(Cache.assignedCourseCount).append("</b>").toString()
                )
            }
            if (!Cache.ongoingText.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvOngoingCourses)
                    .text = KUtility.fromHtml(
                    StringBuilder().append(Cache.ongoingText).append(":  <b>")
                        .append(Cache.ongoingCourseCount).append("</b>").toString()
                )
            } else {
                requireView().findViewById<TextView>(R.id.tvOngoingCourses)
                    .text = KUtility.fromHtml(
                    StringBuilder().append(
                        String.format(
                            getString(R.string.str_ongoing_courses),
                            ConfigurationCache.lmsCourseLabelPlural
                        )
                    ).append("<b> ").append(Cache.ongoingCourseCount).append("</b>").toString()
                )
            }
            if (!Cache.completedText.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvCompletedCourses)
                    .text = KUtility.fromHtml(
                    Cache.completedText + ":  <b>" + (Cache.completedCourseCount
                        .toString() + "</b>")
                )
            } else {
                requireView().findViewById<TextView>(R.id.tvCompletedCourses)
                    .text =
                    KUtility.fromHtml(
                        String.format(
                            getString(R.string.str_completed_courses),
                            ConfigurationCache.lmsCourseLabelPlural
                        ) + "<b> " + (Cache.completedCourseCount
                            .toString() + "</b>")
                    )
            }
            // The credits row is hidden when the count equals NONE_VALUE (0) and shown with the
            // bold count otherwise.
            if (Cache.creditsEarnedCount != NONE_VALUE) {
                requireView().findViewById<TextView>(R.id.tvCreditsEarned)
                    .text = KUtility.fromHtml(
                    String.format(
                        getString(R.string.str_credits_earned),
                        StringBuilder(" <b>").append(Cache.creditsEarnedCount).append("</b>")
                            .toString()
                    )
                )
                requireView().findViewById<TextView>(R.id.tvCreditsEarned).show()
            } else requireView().findViewById<TextView>(R.id.tvCreditsEarned).hide()


            // The whole header hides only when all four rows (training time, ongoing, completed
            // and credits) are hidden; the assigned row is not part of this check.
            if (requireView().findViewById<TextView>(R.id.tvTrainingTime).isHide
                && requireView().findViewById<TextView>(R.id.tvOngoingCourses).isHide
                && requireView().findViewById<TextView>(R.id.tvCompletedCourses).isHide
                && requireView().findViewById<TextView>(R.id.tvCreditsEarned).isHide
            ) requireView().findViewById<View>(R.id.myLearnHeader).hide()
            else requireView().findViewById<View>(R.id.myLearnHeader).show()

            (activity as LMSActivity).run {
                if (firstTimeLandingPage && isListDataAvailable) {
                    // The tour is posted so that it runs after the header layout has been laid
                    // out.
                    requireView().findViewById<LinearLayout>(R.id.myLearnHeaderLayout)
                        .post { showMyLearnHeaderTour() }
                }
            }
            requireView().findViewById<LinearLayout>(R.id.myLearnHeaderLayout)
                .background.apply {
                    (this as GradientDrawable).setStroke(
                        UiUtility.dpToPx(requireContext(), 0.5f),
                        MAThemeUtil.getThemeColor(requireContext())
                    )
                }
            requireView().findViewById<LinearLayout>(R.id.myLearnHeaderLayout).show()
        }
    }

    private fun shouldShowMyLmsSummary(): Boolean {
        // All three must hold: this is MyLearningFragment, the configuration enables the summary,
        // and the host is an LMSActivity.
        return this is MyLearningFragment && ConfigurationCache.isMyLMSSummaryShown && activity is LMSActivity
    }

    /**
     * Puts three spaces in front of the quick-find hint and replaces the first one with the search
     * icon. The icon is a square 1.25 times the text size, e.g. a 40px text size gives a 50×50px
     * icon.
     */
    private fun setupSearchHint() {
        requireView().findViewById<EditText>(R.id.filter_edit_text)
            .setHint(getString(R.string.quick_find))
        val hintPrefix = "   "
        val spannableStringBuilder =
            SpannableString(hintPrefix + requireView().findViewById<EditText>(R.id.filter_edit_text).hint)
        val drawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        val size = (requireView().findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt()
        drawable!!.apply {
            setBounds(0, 0, size, size)
            spannableStringBuilder.setSpan(ImageSpan(this), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint =
            spannableStringBuilder
    }

    /**
     * Turns the filter box's cursor and focus, including focus on touch, on or off together.
     */
    fun setFilterEditable(isEditable: Boolean) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = isEditable
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusable = isEditable
            requireView().findViewById<EditText>(R.id.filter_edit_text).setFocusableInTouchMode(isEditable)
        }
    }

    /**
     * Empties the filter box and turns the refresh spinner on. Nothing in this method reloads data
     * or turns the spinner off.
     */
    override fun onRefresh() {
        requireView().findViewById<EditText>(R.id.filter_edit_text).text.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
    }

    override fun onLoadMore() {}

    fun showHeaderDetails(showheader: Boolean) {
        // The header shows only when the caller asks for it and the summary conditions also hold;
        // in every other case it is hidden.
        if (showheader) if (shouldShowMyLmsSummary()) requireView().findViewById<View>(R.id.myLearnHeader)
            .show() else requireView().findViewById<View>(R.id.myLearnHeader).hide()
        else requireView().findViewById<View>(R.id.myLearnHeader).hide()
    }

    /**
     * Called with the default false from onResume.
     */
    abstract fun setListData(fromReq: Boolean = false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_leaning_list, container, false)
    }

    /**
     * For the pin item, passes the name of the section adapter's selected model to MAToast. Every
     * item then falls through to the default handling.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.pin_btn) {
            MAToast.makeText(context, lmsAdapter?.selectedModel?.name, Toast.LENGTH_SHORT)
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Order matters here: setupSearchHint must run before updateFilterUI(""), which attaches the
     * debounced search listener. The recycler gets its empty view and context menu before any data
     * arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView),
            requireContext()
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
            .setOnRefreshListener(this)
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.learnList),
            -1,
            activity, requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).setEmptyView(
            requireView().findViewById<RelativeLayout>(R.id.emptyView)
        )
        requireView().findViewById<TextView>(R.id.emptyText).text =
            String.format(
                getString(R.string.str_format_no_available),
                ConfigurationCache.lmsCourseLabelPlural
            )
        registerForContextMenu(requireView().findViewById<EmptyRecyclerView>(R.id.learnList))
        setupSearchHint()
        updateFilterUI("")
    }

    /**
     * Each resume resets the filter to empty and unlocked-on-touch. On MyLearningFragment it also
     * clears the header bar search when that search view is not visible, and then reloads the list
     * through setListData.
     */
    override fun onResume() {
        super.onResume()
        updateFilterUI("")
        if (this is MyLearningFragment && activity is LMSActivity && !((activity) as LMSActivity).headerBar.isSearchViewVisible) {
            ((activity) as LMSActivity).headerBar.clearSearch()
        }
        setListData()
    }

    companion object {
        private const val NONE_VALUE = 0
    }

    /**
     * With an empty key, the section adapter comes back. With a non-empty key, the catalog adapter
     * is created once and then filtered. The summary header shows only while the key is empty.
     */
    fun handleSearch(searchKey: String) {
        try {
            // Flattening runs only when searchData is empty. contains uses equality, so a course
            // listed in several sections is added once.
            if (searchData.isEmpty()) {
                for (model in listData) {
                    model.courses.forEach { course ->
                        if (!searchData.contains(course)) {
                            searchData.add(course)
                        }
                    }
                }
            }

            if (searchKey.isEmpty()) {
                resetMainAdapter()
            } else if (courseCatalogAdapter == null) {
                setSearchAdapter()
            }
            showHeaderDetails(searchKey.isEmpty())
            courseCatalogAdapter?.also { catalogAdapter ->
                catalogAdapter.getFilter()?.filter(searchKey.trim { query -> query <= ' ' })
                // The footer flag is true only for an empty key when listData has at least
                // Constants.LOCATION_LIMIT_SIZE sections. When true it is set on the main
                // dispatcher with a full redraw; otherwise it is set directly.
                val footer = searchKey.isEmpty() && listData.size >= Constants.LOCATION_LIMIT_SIZE
                if (footer) {
                    GlobalScope.launch(Dispatchers.Main) {
                        courseCatalogAdapter!!.isFooter = true
                        courseCatalogAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    courseCatalogAdapter!!.isFooter = footer
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Re-attaches the section adapter and discards both the catalog adapter and the flattened
     * course list, so the next search starts from scratch.
     */
    fun resetMainAdapter() {
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter = lmsAdapter
        courseCatalogAdapter = null
        searchData.clear()
    }

    /**
     * The catalog adapter reads searchData directly, and it gets the activity only when that
     * activity is an LMSActivity.
     */
    fun setSearchAdapter() {
        courseCatalogAdapter = CourseCatalogAdapter(
            "",
            searchData, requireContext(), this,
            if (activity is LMSActivity) activity as LMSActivity else null
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter = courseCatalogAdapter
    }
}
