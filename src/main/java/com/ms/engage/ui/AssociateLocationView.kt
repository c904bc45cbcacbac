/*
 * Shows a refreshable, paged list of locations associated with the location id passed in the
 * launching intent, with a debounced quick-find box above it. init reads the extras and requests
 * page 1 through RequestUtility. cacheModified receives each response and posts a message to
 * mHandler, with arg2 4 on error or 3 on success, and records whether a full page came back.
 * handleUI then copies Cache.associateOfficeLocationLists into locations and builds or refreshes
 * the adapter. Reaching the end of the list (onLoadMore) asks for the next page, pull-to-refresh
 * asks for page 1 again, and AssociateSearchCallBack filters the same locations list.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.OfficeLocationModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class AssociateLocationView : EngageBaseActivity(),
    SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    /**
     * Self reference whose get() supplies the context and listener arguments throughout this
     * class.
     */
    var instance: WeakReference<AssociateLocationView> = WeakReference(this)
    private var toolBar: MAToolBar? = null
    private var filterEditText: EditText? = null
    private var locationId: String? = null
    private var dimensionName = ""
    @JvmField
    var locationAdapter: LocationAdapter? = null
    /**
     * Backing list for the adapter; AssociateSearchCallBack hands it back to the adapter before
     * each filter, so it holds the full unfiltered copy of the cache.
     */
    internal var locations: ArrayList<OfficeLocationModel> = ArrayList()
    /**
     * Set in cacheModified to whether the last response held at least LOCATION_ASSOCIATE_SIZE
     * entries; it gates the footer only once the adapter already exists.
     */
    private var hasMoreData = true
    /**
     * Only what == 1 with request type 471 is handled here; arg2 4 carries an error string from
     * cacheModified, and any other arg2 means the cache holds fresh results.
     */
    override fun handleUI(message: Message) {
        var info: String
        if (message.what == 1) {
            if (message.arg1 == 471) {
                if (message.arg2 == 4) {
                    info = message.obj as String
                    MAToast.makeText(instance.get(), info, Toast.LENGTH_LONG)
                    // An error with nothing loaded closes the screen; with rows already shown it
                    // only drops the loading footer, so the list stays usable.
                    if (locations.isEmpty()) handleBack()
                    else{
                        locationAdapter!!.isFooter = false
                        locationAdapter?.notifyDataSetChanged()
                    }

                } else {

                    findViewById<RelativeLayout>(R.id.progressBar).visibility =
                        View.GONE
                    locations.clear()
                    // The list is replaced rather than appended to; onLoadMore derives the next
                    // page number from this same cache size.
                    locations.addAll(Cache.associateOfficeLocationLists)
                    if (locationAdapter == null) {
                        locationAdapter = LocationAdapter(
                            this,
                            locations,
                            this,
                            this,
                            this,
                            applicationContext
                        )
                        // The first load shows the footer only when a full page arrived, e.g. with
                        // a page size of 20, 20 rows show it and 12 do not.
                        locationAdapter!!.isFooter = Cache.associateOfficeLocationLists.size >= Constants.LOCATION_ASSOCIATE_SIZE
                        findViewById<EmptyRecyclerView>(R.id.locationList).adapter = locationAdapter
                    } else {
                        locationAdapter!!.setData(locations)
                        locationAdapter?.notifyDataSetChanged()
                        // Later loads also require hasMoreData, so a short final page hides the
                        // footer even when the cache holds more than a page in total.
                        locationAdapter?.isFooter = Cache.associateOfficeLocationLists.size >= Constants.LOCATION_ASSOCIATE_SIZE && hasMoreData
                    }
                }
                // Stops the pull-to-refresh spinner on both the error path and the success path.
                findViewById<SwipeRefreshLayout>(R.id.mRefresh).isRefreshing = false
            }
        } else super.handleUI(message)
    }

    fun init() {
        UiUtility.setSwipeRefreshLayoutColor(
            findViewById<SwipeRefreshLayout>(R.id.mRefresh),
            instance.get()
        )
        findViewById<SwipeRefreshLayout>(R.id.mRefresh).setOnRefreshListener(
            instance.get()
        )
        UiUtility.setRecyclerDecoration(
            findViewById<EmptyRecyclerView>(R.id.locationList),
            R.id.emptyView,
            instance.get(),
            findViewById<SwipeRefreshLayout>(R.id.mRefresh)
        )
        // Without extras nothing is requested and the toolbar is not created; with extras but no
        // locationID key the screen finishes.
        if (intent != null && intent.extras != null) {
            toolBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
            if (intent.extras!!.containsKey("locationID")) {
                locationId = intent.extras!!.getString("locationID")
                val title = intent.extras!!.getString("name")
                // dimension_name defaults to an empty string and is forwarded with every page
                // request, including those from onLoadMore and onRefresh.
                dimensionName = intent.extras!!.getString("dimension_name", "")
                if (!locationId.isNullOrEmpty()) {
                    findViewById<RelativeLayout>(R.id.progressBar).visibility =
                        View.VISIBLE
                    RequestUtility.getAssociatedLocation(
                        locationId,
                        instance.get(),
                        instance.get(),
                        1,
                        dimensionName
                    )
                } else {
                    handleBack()
                }
                toolBar!!.setActivityName(title, instance.get(), true)
            } else handleBack()
        }
        // The search box is set up once per activity instance, since the field starts out null.
        if (filterEditText == null) {
            findViewById<View>(R.id.search_box_layout).visibility = View.VISIBLE
            if (filterEditText == null) filterEditText =
                findViewById(R.id.filter_edit_text) as EditText
            filterEditText!!.hint = getString(R.string.quick_find)
            // Prepend a search icon to the hint
            val sb = SpannableString(
                """   ${filterEditText!!.hint}"""
            )
            val d = ContextCompat.getDrawable(
                instance.get()!!,
                R.drawable.search_icon
            )
            // The icon edge is 1.25 times the text size in pixels, e.g. 40px text gives a 50px
            // square.
            val textSize = (filterEditText!!.textSize * 1.25).toInt()
            d!!.setBounds(0, 0, textSize, textSize)
            sb.setSpan(
                ImageSpan(d),
                0,
                1,
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            filterEditText!!.hint = sb
        }
        // The box is cleared and made unfocusable, so the cursor appears only after the user
        // touches it and handleTouch runs.
        filterEditText!!.setText("")
        updateFilterCursorVisibility(false)
        filterEditText!!.setOnTouchListener(DelegatingTouchListener(this, 0))
        // Typed text goes through EditTextDebounce to AssociateSearchCallBack.search, which
        // filters the adapter.
        val callBack = EditTextDebounce(
            filterEditText!!, AssociateSearchCallBack(this)
        )
        callBack.init()
        findViewById<TextView>(R.id.emptyTxt).text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.str_locations))
    }

    /**
     * Dispatches on the clicked view's id; each branch reads its data from view tags and sets
     * isActivityPerformed before starting the next screen.
     */
    override fun onClick(v: View?) {
        val viewId: Int? = v?.id
        if (viewId == R.id.userItem) {
            if (v!!.tag != null) {
                val enggId = v.tag as String
                // A user id equal to Engage.felixId opens the own-profile screen, and any other id
                // opens a colleague profile; both get the same extras.
                intent = if (enggId == Engage.felixId) {
                    Intent(instance.get(), SelfProfileView::class.java)
                } else {
                    Intent(
                        instance.get(),
                        ColleagueProfileView::class.java
                    )
                }
                intent.putExtra("felixId", enggId)
                intent.putExtra("following", "")
                intent.putExtra("currentTabNumber", 1)
                isActivityPerformed = true
                startActivity(intent)
            }
        } else if (viewId == R.id.locationItem) {
            // locationItem views carry the model in the default tag and the display name under the
            // R.id.locationItem key.
            val model = v!!.tag as OfficeLocationModel
            val location = v.getTag(R.id.locationItem) as String
            val i = Intent(instance.get(), LocationDetailsScreen::class.java)
            i.putExtra("locationID", model.id)
            i.putExtra("name", location)
            isActivityPerformed = true
            startActivity(i)
        } else if (viewId == R.id.value) {

            if (v!!.tag != null) {
                // Opens another instance of this screen for the tapped value, using the tag as the
                // new locationID and the R.id.sendIm-keyed tag as both the title and the dimension
                // name.
                val i = Intent(instance.get(), AssociateLocationView::class.java)
                val location = v.tag.toString()
                val dimensionName = v.getTag(R.id.sendIm).toString()
                i.putExtra("locationID", location)
                i.putExtra("name", dimensionName)
                i.putExtra("dimension_name", dimensionName)
                isActivityPerformed = true
                startActivity(i)
            }

        }
    }

    /**
     * Every finish() call in this class goes through here, so isActivityPerformed is always set
     * before the screen closes.
     */
    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }


    /**
     * Clears Cache.requestInProgress before delegating, then reacts only to 471 responses that the
     * base class did not mark as handled.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        Cache.requestInProgress = false
        val mResponse = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                if (requestType == 471) {
                    val msg = mHandler.obtainMessage(1, requestType, 4, mResponse.errorString)
                    mHandler.sendMessage(msg)
                }
            } else if (requestType == 471) {
                val msg = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo)
                mHandler.sendMessage(msg)
                // Reads data.locationList from the raw response only to measure the returned page;
                // handleUI takes the rows themselves from Cache.
                val result = transaction.mResponse.response as HashMap<*, *>
                val subResult = result["data"] as HashMap<*, *>
                val locationList =
                    subResult["locationList"] as ArrayList<*>
                // E.g. with a page size of 20, a reply of 20 entries keeps paging on, and a reply
                // of 7 marks the last page.
                hasMoreData = locationList.size >= Constants.LOCATION_ASSOCIATE_SIZE
            }
        }
        return mResponse
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_screen)
        init()
    }

    override fun onLoadMore() {
        // The next page is the cached count divided by the page size (integer division) plus one,
        // e.g. 40 cached rows at 20 per page request page 3, and 45 also gives page 3.
        val pageNo = Cache.associateOfficeLocationLists.size / Constants.LOCATION_ASSOCIATE_SIZE + 1
        // hitting backend for pagination purpose with limit
        RequestUtility.getAssociatedLocation(
            locationId,
            instance.get(),
            instance.get(),
            pageNo,
            dimensionName
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Always asks for page 1; handleUI then replaces locations with whatever the cache holds.
     */
    override fun onRefresh() {
        RequestUtility.getAssociatedLocation(
            locationId,
            instance.get(),
            instance.get(),
            1,
            dimensionName
        )
    }

    /**
     * Toggles the cursor and both focus flags together, so a hidden cursor also means the box
     * cannot take focus.
     */
    private fun updateFilterCursorVisibility(visible: Boolean) {
        if (filterEditText != null) {
            filterEditText!!.isCursorVisible = visible
            filterEditText!!.isFocusable = visible
            filterEditText!!.isFocusableInTouchMode = visible
        }
    }

    companion object {
        /** A touch on the filter shows its cursor; DelegatingTouchListener leaves the event unconsumed. */
        @JvmStatic
        fun handleTouch(activity: AssociateLocationView, view: View, event: MotionEvent) = activity.updateFilterCursorVisibility(true)
    }
}
