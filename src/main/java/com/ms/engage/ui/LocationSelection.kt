/*
 * Lets the user pick office locations as chips in a filter text field and hands the chosen ids
 * back to the calling screen. onStart reads the intent's action mode and preselected ids, turns
 * those ids into chips, and then either shows the cached location list or requests page 1 from the
 * server. Server responses reach cacheModified and are posted as handler messages to handleUI,
 * which refills the main or search list sorted by name and rebinds the adapter and sticky headers.
 * The current selection lives in Cache.selectedLocation: confirming copies its keys into the
 * result intent, and both the confirm and back paths clear it.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.callback.OnFilterTextChange
import com.ms.engage.communication.PushService
import com.ms.engage.model.OfficeLocationModelLite
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView
import com.ms.engage.widget.recycler.BigramHeaderAdapterLocation
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.StickyHeadersBuilder
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

import okhttp3.OkHttpClient

/**
 * Serves as the paging, pull-to-refresh and filter-change listener for its own list, and supplies
 * the sticky header setup through HeaderDecorable.
 */
class LocationSelection : EngageBaseActivity(), OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener, OnFilterTextChange, HeaderDecorable {

    /**
     * Weak self-reference used wherever a context or listener is passed to views and utilities.
     */
    var instance = WeakReference(this)

    private lateinit var locationAdapter: LocationAdapterLite

    var client = OkHttpClient()

    /**
     * Main list shown in the adapter, replaced wholesale from Cache.officeLocationListsLite on
     * each successful main-list response.
     */
    private var officeLocations: ArrayList<OfficeLocationModelLite> = ArrayList()
    /**
     * Holds search results, refilled from Cache.searchOfficeLocationListsLite and shown in place
     * of the main list.
     */
    private var searchOfficeLocations: ArrayList<OfficeLocationModelLite> = ArrayList()
    /**
     * Ids preselected by the caller, read in onStart and turned into chips.
     */
    private var selectedLocationIds: ArrayList<String> = ArrayList()

    private lateinit var headerBar: MAToolBar

    /**
     * Stops onLoadMore from sending a second page request until handleUI has processed the
     * main-list response.
     */
    private var isLoadingMore = false
    /**
     * One-shot flag: set by a failed main-list load so the next setupLocationAdapter hides the
     * load-more footer, then reset there.
     */
    private var hasLoadError = false
    /**
     * Action mode taken from the intent's "action" extra and passed to both the adapter and the
     * chip click handling.
     */
    private var actionMode = 0
    private var stickyHeadersDecoration: StickyHeadersItemDecoration? = null

    private var isFromCalendarFilter = false

    private var selectedLocations: ArrayList<OfficeLocationModelLite> = ArrayList()

    /**
     * Rebuilds chips from selectedLocationIds, skipping ids missing from
     * Cache.officeLocationMasterLite. For ids ["a","b"] that are both cached, the field ends up
     * holding both names, each followed by a space, with one chip per name, and both models are
     * stored in Cache.selectedLocation so they are included in the result. With no ids, the field
     * text is left untouched.
     */
    private fun addSelectedLocationChips() {
        selectedLocations = ArrayList()
        if (selectedLocationIds.isNotEmpty()) {
            findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setText("")
            for (locationId in selectedLocationIds) {
                val locationModel = Cache.officeLocationMasterLite[locationId]
                if (locationModel != null) {
                    selectedLocations.add(locationModel)
                }
            }
            for (i in selectedLocations.indices) {
                val location = selectedLocations[i]
                val locationText =
                    findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText)
                // Builds on the current text so each name is appended after the previous ones
                // rather than replacing them.
                val sb = SpannableStringBuilder(locationText.text)
                sb.append(location.name + " ")
                locationText.setText(sb, TextView.BufferType.SPANNABLE)
                locationText.isCursorVisible = true
                locationText.resetFlags()
                // Moves the caret to the end so the chip added next attaches to the text just
                // appended.
                locationText.setSelection(locationText.text.toString().length)
                locationText.addChip("", location)
                Cache.selectedLocation[location.id] = location
            }
        }
    }

    /**
     * Only wires up views and listeners here; data loading and chip setup happen in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.seletect_location_screen)
        findViewById<EmptyRecyclerView>(R.id.locationList).layoutManager =
            LinearLayoutManager(instance.get())
        UiUtility.setSwipeRefreshLayoutColor(
            findViewById<SwipeRefreshLayout>(R.id.mRefresh),
            instance.get()
        )
        findViewById<SwipeRefreshLayout>(R.id.mRefresh).setOnRefreshListener(instance.get())
        UiUtility.setRecyclerDecoration(
            findViewById<EmptyRecyclerView?>(R.id.locationList),
            R.id.emptyTxt,
            instance.get(), findViewById<SwipeRefreshLayout?>(R.id.mRefresh)
        )
        findViewById<TextView>(R.id.emptyTxt).text =
            java.lang.String.format(
                getString(R.string.str_format_no_available),
                getString(R.string.str_locations)
            )
        findViewById<EmptyRecyclerView>(R.id.locationList).setEmptyView(findViewById<RelativeLayout>(R.id.emptyView))

        val title = getString(R.string.str_select_locations)
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        headerBar.setActivityName(title, instance.get(), true)

        val bundle: Bundle? = getIntent().getExtras()
        if (bundle != null && bundle.containsKey("isFromCalendarFilter")) {
            isFromCalendarFilter = bundle.getBoolean("isFromCalendarFilter")
        }
        // Must run after isFromCalendarFilter is read, because the button label depends on it.
        updateHeaderBar()

        if (findViewById<OCCustomMultiAutoCompleteTextView?>(R.id.filterEditText) != null) {
            findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setPadding(
                UiUtility.dpToPx(instance.get()!!, 15f), UiUtility.dpToPx(instance.get()!!, 5f),
                UiUtility.dpToPx(instance.get()!!, 15f),
                UiUtility.dpToPx(instance.get()!!, 5f)
            )
        }
        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).movementMethod =
            ScrollingMovementMethod()
        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setIsLocation(true)
        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).isAllowSpace = true

        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).onFocusChangeListener =
            KeyboardFocusListener(this, 0)
        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setOnTouchListener(
            LocationTouchListener(this)
        )
        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setOnEditorActionListener(
            LocationSearchActionListener(this)
        )
    }

    /**
     * The first call creates the adapter on the chosen list; later calls swap its data in. The
     * footer is shown only when no load error occurred and the list holds at least
     * LOCATION_LIMIT_SIZE items, so a list one item short of the limit gets no footer.
     */
    private fun setupLocationAdapter(isFilterLocationAdapter: Boolean) {
        if (!this::locationAdapter.isInitialized) {
            locationAdapter = LocationAdapterLite(
                this,
                if (isFilterLocationAdapter) searchOfficeLocations else officeLocations,
                this,
                this,
                instance.get()
            )
            locationAdapter.isFooter = (
                !hasLoadError && (if (isFilterLocationAdapter) searchOfficeLocations.size else officeLocations.size) >= Constants.LOCATION_LIMIT_SIZE
            )
            locationAdapter.setActionMode(actionMode)
            findViewById<EmptyRecyclerView>(R.id.locationList).adapter = locationAdapter
        } else {
            locationAdapter.setData(if (isFilterLocationAdapter) searchOfficeLocations else officeLocations)
            if (hasLoadError) locationAdapter.isFooter = false else locationAdapter.isFooter = (
                (if (isFilterLocationAdapter) searchOfficeLocations.size else officeLocations.size) >= Constants.LOCATION_LIMIT_SIZE
            )
            locationAdapter.notifyDataSetChanged()
        }
        // Headers are rebuilt on every data change because they are computed from the adapter's
        // current data.
        setHeaderDecorator()
        hasLoadError = false
        // Only the main list is handed to the filter field as its source, so search results never
        // replace the data the chips filter against, and focus is not pulled.
        if (!isFilterLocationAdapter) {
            findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setData(
                locationAdapter,
                officeLocations
            )
            findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).requestFocus()
        }
    }

    /**
     * Only sets the result; it neither finishes the activity nor clears the cache. It must run
     * before handleBack, which clears Cache.selectedLocation, or the returned list would be empty.
     */
    private fun returnSelectedLocations() {
        val intent = Intent()
        intent.putStringArrayListExtra(
            Constants.SELECTED_LOCATION,
            ArrayList(Cache.selectedLocation.keys)
        )
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Clears the shared selection before finishing. When reached through the back key or home
     * button, no result is set beforehand.
     */
    private fun handleBack() {
        Cache.selectedLocation.clear()
        isActivityPerformed = true
        finish()
    }

    /**
     * Clears the in-progress flag before delegating to the base class. Only unhandled responses of
     * types 469 and 470 are posted, as what=1 with arg1 set to the request type; arg2 is 4 with
     * the error string as obj on error, and 3 on success.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        Cache.requestInProgress = false
        val response = super.cacheModified(transaction)
        val reqId: Int = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                if (reqId == 469 || reqId == 470) {
                    mHandler.obtainMessage(
                        1,
                        reqId,
                        4, response.errorString
                    ).also {
                        mHandler.sendMessage(it)
                    }
                }
            } else {
                if (reqId == 469) {
                    mHandler.obtainMessage(1, reqId, 3).also {
                        mHandler.sendMessage(it)
                    }
                } else if (reqId == 470) {
                    mHandler.obtainMessage(1, reqId, 3).also {
                        mHandler.sendMessage(it)
                    }
                }
            }
        }
        return response
    }

    /**
     * Type 469 refreshes the main list and always ends loading and refreshing, even on error. Type
     * 470 refreshes the search list, and its errors leave the current list as it is.
     */
    override fun handleUI(message: Message) {
        if (message.what == 1) {
            if (message.arg1 == 469) {
                if (message.arg2 == 4) {
                    MAToast.makeText(instance.get(), message.obj as String, Toast.LENGTH_LONG)
                    hasLoadError = true
                } else {
                    officeLocations.clear()
                    officeLocations.addAll(Cache.officeLocationListsLite.sortedBy { it.name })
                }
                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                // Chips are built only before the adapter exists, that is, on the first load;
                // later refreshes keep the chips the user has edited.
                if (!this::locationAdapter.isInitialized) addSelectedLocationChips()
                setupLocationAdapter(false)
                findViewById<SwipeRefreshLayout>(R.id.mRefresh).isRefreshing = false
                isLoadingMore = false
            } else if (message.arg1 == 470) {
                if (message.arg2 == 4) {
                    MAToast.makeText(instance.get(), message.obj as String, Toast.LENGTH_LONG)
                } else {
                    searchOfficeLocations.clear()
                    searchOfficeLocations.addAll(Cache.searchOfficeLocationListsLite.sortedBy { it.name })
                    setupLocationAdapter(true)
                }
            }
        } else super.handleUI(message)
    }

    /**
     * A location row carries its model in the view tag, and the filter field decides how the click
     * changes the chips. The action button returns the selection and closes the screen. The base
     * handler runs for every click.
     */
    override fun onClick(view: View?) {
        val id: Int? = view?.id
        if (id == R.id.locationItem) {
            val location: OfficeLocationModelLite = view!!.tag as OfficeLocationModelLite
            findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).handleItemLocationClick(
                location, actionMode
            )
        } else if (id == R.id.action_btn) {
            returnSelectedLocations()
            handleBack()
        }
        super.onClick(view)
    }

    /**
     * Called through the Cache registration made in onResume. The text is compared after trimming
     * every character at or below a space.
     */
    override fun onFilterTextChange() {
        val constraints: String = locationAdapter.locationFilter?.oldConstraint.toString()
        // Show the full list again once the filter text is blank
        if (constraints.trim { it <= ' ' }.isEmpty()) locationAdapter.apply {
            setData(officeLocations)
            notifyDataSetChanged()
        }
    }

    /**
     * Back is consumed here so that it always clears the selection; other keys return false
     * without reaching the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            true
        } else false
    }

    /**
     * Requests the page after the ones already loaded. For example, 50 loaded items with a limit
     * of 25 gives page 3. The flag is cleared only when a main-list response is handled.
     */
    override fun onLoadMore() {
        if (!isLoadingMore) {
            RequestUtility.getOfficeLocationLite(
                instance.get(), officeLocations.size / Constants.LOCATION_LIMIT_SIZE + 1
            )
            isLoadingMore = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            handleBack()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Pairs with onResume so filter-change callbacks reach this screen only while it is in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        Cache.removeOnFilterTextChange()
    }

    /**
     * A refresh always requests page 1; the response replaces the whole main list.
     */
    override fun onRefresh() {
        RequestUtility.getOfficeLocationLite(instance.get(), 1)
    }

    override fun onResume() {
        super.onResume()
        Cache.setOnFilterTextChange(instance.get())
    }

    /**
     * Runs setup only while PushService is running, extras are present and the field is still
     * empty; the empty check stops a restart from rebuilding chips over the user's edits. The
     * SELECTED_LOCATION extra must be present, because the list is read with a non-null assertion.
     */
    override fun onStart() {
        super.onStart()
        if (PushService.isRunning) {
            val bundle: Bundle? = getIntent().getExtras()
            if (bundle != null) {
                if (findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).text == null || findViewById<OCCustomMultiAutoCompleteTextView>(
                        R.id.filterEditText
                    ).text?.isEmpty() == true
                ) {
                    actionMode = bundle.getInt("action")
                    selectedLocationIds = bundle.getStringArrayList(Constants.SELECTED_LOCATION)!!
                    addSelectedLocationChips()
                    if (Cache.officeLocationListsLite.size == 0) {
                        findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                        RequestUtility.getOfficeLocationLite(instance.get(), 1)
                    } else {
                        findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                        officeLocations.clear()
                        officeLocations.addAll(Cache.officeLocationListsLite.sortedBy { it.name })
                        setupLocationAdapter(false)
                    }
                }
            }
        }
    }

    /*
   * Sets the sticky header titles under which the sorted locations are grouped
   * */
    override fun setHeaderDecorator() {
        // Removes the previous decoration first so headers do not stack on repeated calls.
        if (stickyHeadersDecoration != null) {
            findViewById<EmptyRecyclerView>(R.id.locationList).removeItemDecoration(
                stickyHeadersDecoration!!
            )
        }
        // Requires the adapter to exist and its data to be non-null; an empty list gets no header
        // decoration.
        if (!locationAdapter.data?.isEmpty()!!) {
            val headerAdapter = BigramHeaderAdapterLocation(locationAdapter.data)
            stickyHeadersDecoration = StickyHeadersBuilder()
                .setAdapter(locationAdapter)
                .setRecyclerView(findViewById<EmptyRecyclerView>(R.id.locationList))
                .setStickyHeadersAdapter(headerAdapter)
                .build()
            // Add the sticky header decoration to the list
            findViewById<EmptyRecyclerView>(R.id.locationList).addItemDecoration(
                stickyHeadersDecoration!!
            )
        }
    }

    /**
     * The calendar-filter flow shows an apply label; every other caller sees done.
     */
    fun updateHeaderBar() {
        headerBar.removeAllActionTextViews()
        val title = if (isFromCalendarFilter) R.string.str_apply else R.string.done
        headerBar.setTextButtonAction(title, getString(title), instance.get())
    }

    companion object {

        internal val TAG: String = LocationSelection::class.java.getName()

        /**
         * Done behaves like the action button followed by handleBack, then hides the keyboard.
         * Search only hides the keyboard. Returning true in every case consumes all editor
         * actions.
         */
        @JvmStatic
        fun handleEditorAction(
            locationSelection: LocationSelection,
            textView: TextView?,
            actionId: Int,
            keyEvent: KeyEvent?
        ): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                locationSelection.returnSelectedLocations()
                Cache.selectedLocation.clear()
                locationSelection.isActivityPerformed = true
                locationSelection.finish()
                Utility.hideKeyboard(locationSelection.instance.get())
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Utility.hideKeyboard(locationSelection.instance.get())
            }
            return true
        }
    }
}
