/*
 * Shows a list of office locations with pull-to-refresh, paging, a quick-find box and, when opened
 * with a "filter_locations" extra, a server-side filtered list. onCreate sets up the views and
 * either shows the lists already held in Cache or starts a page-1 request through
 * RequestUtility.getOfficeLocation. cacheModified receives the request results and posts messages
 * that handleUI turns into list copies, adapter updates and spinner changes. updateAdapter is the
 * single place where the adapter is created or refreshed, and it chooses between the full list and
 * the search results. startActivity also routes the app's own links and falls back to an in-app
 * web view when no activity can open an intent.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Message
import android.provider.Browser
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.OfficeLocationModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.lang.ref.WeakReference
import java.util.ArrayList

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

import okhttp3.OkHttpClient

@Suppress("DEPRECATION")
open class LocationScreen : EngageBaseActivity(), OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created lazily by the first updateAdapter call, so any other code that uses it must check
     * isInitialized first.
     */
    lateinit var locationAdapter: LocationAdapter
    private lateinit var headerBar: MAToolBar
    /**
     * Set when a next-page request is sent and cleared when a 459 result arrives, so onLoadMore
     * sends at most one request at a time.
     */
    private var isLoadingMore = false
    /**
     * Set by a 459 error and cleared at the end of the next updateAdapter, so it hides the footer
     * for only one update.
     */
    private var hasError = false
    protected var moreOptionsPopup: PopupWindow? = null
    private var filterEditText: EditText? = null
    var instance: WeakReference<LocationScreen> = WeakReference(this)
    var client: OkHttpClient = OkHttpClient()
    @JvmField
    var officeLocations: ArrayList<OfficeLocationModel> = ArrayList()
    private var searchResults: ArrayList<OfficeLocationModel> = ArrayList()
    /**
     * Empty means the plain location list; any other value selects the filtered cache list, hides
     * the search box and makes every request carry this key.
     */
    private var filterKey: String = ""
    /**
     * Names of header icons already shown on the landing page; addMoreMenu uses its size to decide
     * whether the more menu fits.
     */
    var iconList: ArrayList<String> = ArrayList()

    override fun handleUI(msg: Message) {
        // what 1: request completed; arg1 459: location list, 461: filtered list; arg2 4: error
        if (msg.what == 1) {
            when (msg.arg1) {
                459 -> {
                    if (msg.arg2 == 4) {
                        MAToast.makeText(instance.get(), msg.obj as String, Toast.LENGTH_LONG)
                        hasError = true
                    } else {
                        // The whole list is replaced from Cache, not appended to, so the cache
                        // list decides what is shown after every page.
                        officeLocations.clear()
                        officeLocations.addAll(
                            if (filterKey.isNotEmpty()) Cache.filterOfficeLocationLists
                            else Cache.officeLocationLists
                        )
                    }
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    // Called on both success and error, so the footer and adapter data are
                    // refreshed either way.
                    updateAdapter(false)
                    findViewById<SwipeRefreshLayout>(R.id.mRefresh).isRefreshing = false
                    // Also cleared on error, so another load-more can be tried.
                    isLoadingMore = false
                }

                461 -> {
                    val emptyText = findViewById<TextView>(R.id.emptyTxt)
                    // Resets the empty text before the name extra can override it, so a search
                    // that finds nothing shows the location name or the generic label.
                    emptyText.text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_locations))
                    if (intent != null) {
                        val bundleExtras = intent.extras
                        if (bundleExtras!!.containsKey("name")) {
                            val name = bundleExtras.getString("name", "")
                            if (name.isNotEmpty()) {
                                emptyText.text = String.format(
                                    getString(R.string.str_format_no_available),
                                    bundleExtras.getString("name", getString(R.string.str_locations))
                                )
                            }
                        }
                    }
                    if (msg.arg2 == 4) {
                        MAToast.makeText(instance.get(), msg.obj as String, Toast.LENGTH_LONG)
                    } else {
                        // Search results are kept apart from officeLocations, so clearing the
                        // search can go back to the full list without a new request.
                        searchResults.clear()
                        searchResults.addAll(Cache.searchOfficeLocationLists)
                        updateAdapter(true)
                    }
                }
            }
        } else {
            super.handleUI(msg)
        }
    }

    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.userItem) {
            if (view!!.tag != null) {
                // For user rows the tag is the user's id string; the current user's own id opens
                // the self profile instead of a colleague profile.
                val felixId = view.tag as String
                val intent = if (felixId == Engage.felixId) {
                    Intent(instance.get(), SelfProfileView::class.java)
                } else {
                    Intent(instance.get(), ColleagueProfileView::class.java)
                }
                intent.putExtra("felixId", felixId)
                intent.putExtra("following", "")
                intent.putExtra("currentTabNumber", 1)
                isActivityPerformed = true
                startActivity(intent)
            }
        } else if (id == R.id.locationItem) {
            // Location rows carry two tags: the default tag holds the model and the tag keyed by
            // R.id.locationItem holds the display name.
            val model = view!!.tag as OfficeLocationModel
            val locationName = view.getTag(R.id.locationItem) as String
            val intent = Intent(instance.get(), LocationDetailsScreen::class.java)
            intent.putExtra("locationID", model.id)
            intent.putExtra("name", locationName)
            isActivityPerformed = true
            startActivity(intent)
        } else if (id == R.id.value) {
            if (view!!.tag != null) {
                val intent = Intent(instance.get(), AssociateLocationView::class.java)
                // The default tag holds the location id and the tag keyed by R.id.sendIm holds the
                // name, which is sent both as the title and as the dimension name.
                val tag = view.tag.toString()
                val name = view.getTag(R.id.sendIm).toString()
                intent.putExtra("locationID", tag)
                intent.putExtra("name", name)
                intent.putExtra("dimension_name", name)
                isActivityPerformed = true
                startActivity(intent)
            }
        } else {
            super.onClick(view)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setMenuDrawer(R.layout.activity_location_screen)

        val list = findViewById<EmptyRecyclerView>(R.id.locationList)
        list.layoutManager = LinearLayoutManager(instance.get())

        UiUtility.setSwipeRefreshLayoutColor(findViewById(R.id.mRefresh), instance.get())
        findViewById<SwipeRefreshLayout>(R.id.mRefresh).setOnRefreshListener(instance.get())

        val emptyText = findViewById<TextView>(R.id.emptyTxt)
        emptyText.text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_locations))
        // The empty view is linked once here, so the list shows it whenever the adapter has no
        // rows.
        findViewById<EmptyRecyclerView>(R.id.locationList).setEmptyView(findViewById<RelativeLayout>(R.id.emptyView))

        val progress = findViewById<ProgressBar>(R.id.progress)
        MAThemeUtil.setProgressBarColor(progress)
        var displayName = getString(R.string.str_locations)

        if (intent != null) {
            val bundleExtras = intent.extras
            if (bundleExtras != null) {
                if (bundleExtras.containsKey("name")) {
                    val name = bundleExtras.getString("name", "")
                    if (name.isNotEmpty()) {
                        displayName = bundleExtras.getString("name", getString(R.string.str_locations))
                        emptyText.text = String.format(getString(R.string.str_format_no_available), displayName)
                    }
                }
                // A filter key replaces any name extra as the toolbar title, because displayName
                // is set again after the name check.
                if (bundleExtras.containsKey("filter_locations")) {
                    filterKey = bundleExtras.getString("filter_locations", "")
                    displayName = getString(R.string.filter_lists)
                }
            }
        }

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        headerBar.setActivityName(displayName, instance.get(), true)

        // Only the landing-page subclass gets the main-menu icon, tinted to the header colour,
        // plus the chat and notification icons.
        if (this is LocationScreenAsLandingPage) {
            headerBar.toolbar.setNavigationIcon(R.drawable.company_main_menu)
            val iconDrawable = headerBar.toolbar.navigationIcon!!
            val color = ContextCompat.getColor(instance.get()!!, R.color.header_bar_icon_txt_color)
            iconDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            val whatsNewVisibility = headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
            if (whatsNewVisibility) {
                iconList.add("Chat")
            }
            if (headerBar.showNotificationIcon(instance.get())) {
                iconList.add("NOTIFICATION")
            }
            // With fewer than three icons and Solr-based search on, the more menu is forced on.
            if (iconList.size < 3 && ConfigurationCache.isSolrBaseSearch) {
                addMoreMenu(true)
            }
        }

        if (filterKey.isNotEmpty()) {
            Cache.filterOfficeLocationLists.clear()
            if (Cache.filterOfficeLocationLists.size == 0) {
                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                RequestUtility.getOfficeLocation(instance.get(), 1, filterKey)
            } else {
                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                officeLocations.clear()
                officeLocations.addAll(Cache.filterOfficeLocationLists)
                updateAdapter(false)
            }
        } else {
            // With a cached list nothing is requested and rows show at once; with none, the
            // spinner stays until handleUI receives the 459 result.
            if (Cache.officeLocationLists.size == 0) {
                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                RequestUtility.getOfficeLocation(instance.get(), 1, filterKey)
            } else {
                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                officeLocations.clear()
                officeLocations.addAll(Cache.officeLocationLists)
                updateAdapter(false)
            }
        }
        // Called last, so the search box is set up after filterKey is known and can be hidden for
        // filtered lists.
        initFilterBox("", false)
    }

    private fun updateAdapter(isFromSearchFilter: Boolean) {
        // The first call builds the adapter with the footer shown unless the last request failed;
        // later calls only swap data and flags.
        if (!::locationAdapter.isInitialized) {
            locationAdapter = LocationAdapter(
                this,
                if (isFromSearchFilter) searchResults else officeLocations,
                this,
                this,
                this,
                applicationContext
            )
            locationAdapter.isFooter = !hasError
            locationAdapter.isFilterString = filterKey.isNotEmpty()
            val list = findViewById<EmptyRecyclerView>(R.id.locationList)
            list.adapter = locationAdapter
        } else {
            locationAdapter.setData(if (isFromSearchFilter) searchResults else officeLocations)
            if (hasError) {
                locationAdapter.isFooter = false
            } else {
                // A footer is shown only when the list holds at least one full page, as more rows
                // may exist on the server; for example, with a page size of 20, 19 rows show no
                // footer and 20 rows show one.
                if (isFromSearchFilter)
                    locationAdapter.isFooter = searchResults.size >= Constants.LOCATION_LIMIT_SIZE
                else
                    locationAdapter.isFooter = officeLocations.size >= Constants.LOCATION_LIMIT_SIZE
            }
            locationAdapter.isFilterString = filterKey.isNotEmpty()
            locationAdapter.notifyDataSetChanged()
        }
        hasError = false
    }

    private fun handleBackPress(isFromHome: Boolean) {
        // The back key first clears a non-empty quick-find box and stays on the screen; the
        // toolbar home button always closes it.
        if (!isFromHome && filterEditText != null && filterEditText!!.text.isNotEmpty()) {
            initFilterBox("", false)
        } else {
            isActivityPerformed = true
            finish()
        }
    }

    private fun updateFilterCursorVisibility(isVisible: Boolean) {
        filterEditText?.apply {
            // Focus goes with the cursor, so the box takes no keyboard focus until it is touched.
            isCursorVisible = isVisible
            isFocusable = isVisible
            isFocusableInTouchMode = isVisible
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initFilterBox(value: String, isFromSwipeRefresh: Boolean) {
        // The hint and icon are built only on the first call; later calls reuse the same EditText.
        if (filterEditText == null) {
            findViewById<View>(R.id.search_box_layout)
                .setVisibility(if (filterKey.isNotEmpty()) View.GONE else View.VISIBLE)
            if (filterEditText == null)
                filterEditText = findViewById(R.id.filter_edit_text) as EditText

            filterEditText!!.hint = getString(R.string.quick_find)
            // Three leading spaces make room for the search icon, which the span puts over the
            // first space.
            val sb = SpannableString("   ${filterEditText!!.hint}")
            val imageSearch = ContextCompat.getDrawable(instance.get()!!, R.drawable.search_icon)
            // The icon is 1.25 times the text size, for example 20 px for 16 px text.
            val resizeSearch =
                (filterEditText!!.textSize * 1.25).toInt()
            imageSearch!!.setBounds(0, 0, resizeSearch, resizeSearch)
            sb.setSpan(ImageSpan(imageSearch), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            filterEditText!!.hint = sb
        }

        filterEditText!!.setText(value)
        updateFilterCursorVisibility(false)

        // Returning false lets the EditText still handle the touch normally after the cursor is
        // shown.
        filterEditText!!.setOnTouchListener(View.OnTouchListener { _, _ ->
            updateFilterCursorVisibility(true)
            false
        })

        // A swipe refresh only clears the text; a new debounce watcher is attached only when
        // isFromSwipeRefresh is false.
        if (!isFromSwipeRefresh) {
            EditTextDebounce(filterEditText!!, object : CallBack {
                override fun search(searchKey: String) {
                    if (::locationAdapter.isInitialized) {
                        // The full list is loaded back before each filter, so a new key filters
                        // all locations, not the previous results.
                        locationAdapter.setData(officeLocations)
                        locationAdapter.setEmptyView(findViewById(R.id.emptyTxt))
                        locationAdapter.filter.filter(searchKey.trim { it <= ' ' })
                        // The footer stays only when the box is empty and a full page is loaded,
                        // so a filtered view never asks for more pages.
                        val isNeedLoadMore = officeLocations.size >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty()
                        if (isNeedLoadMore) {
                            runOnUiThread { locationAdapter.isFooter = true }
                        } else {
                            locationAdapter.isFooter = isNeedLoadMore
                        }
                    }
                }
            }).init()
        }

        // LocationEditorActionListener consumes every editor action, including ones other than
        // done and search.
        filterEditText!!.setOnEditorActionListener(LocationEditorActionListener(this))
    }

    open fun addMoreMenu(isForced: Boolean): Boolean {
        // Runs when exactly two icons are present or when forced; it returns what showMoreDialog
        // returns, and false otherwise.
        if (iconList.size == 2 || isForced) {
            val menuItems = ArrayList<HeaderIconModel>()
            HeaderIconUtility.addUniversalMenuItems(
                iconList,
                menuItems,
                ConfigurationCache.CompanyInfoLabelName,
                "page",
                instance.get()!! as BaseActivity
            )

            return HeaderIconUtility.showMoreDialog(menuItems, headerBar, instance.get()!! as BaseActivity)
        }
        return false
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        // Cleared before the base handler runs, so a new request may start whatever this response
        // turns out to be.
        Cache.requestInProgress = false
        val response = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                // Errors for both request types are sent with arg2 4 and the error text as obj,
                // which handleUI shows in a toast.
                if (requestType == 459 || requestType == 461) {
                    val msg = mHandler.obtainMessage(
                        1,
                        requestType, 4, response.errorString
                    )
                    mHandler.sendMessage(msg)
                }
            } else if (requestType == 459) {
                var msg = mHandler.obtainMessage(1, requestType, Constants.MSG_RESPONSE_SUCCESS)
                mHandler.sendMessage(msg)
            } else if (requestType == 461) {
                // A search result is passed on only if its key still matches the current box text,
                // ignoring case and outer spaces; for example, a late reply for "bos" is dropped
                // once the box reads "boston".
                if (transaction.extraInfo.toString().equals(
                        filterEditText!!.text.toString().trim { it <= ' ' },
                        ignoreCase = true
                    )
                ) {
                    var msg = mHandler.obtainMessage(
                        1,
                        requestType, Constants.MSG_RESPONSE_SUCCESS
                    )
                    mHandler.sendMessage(msg)
                }
            }
        }
        return response
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Every back key press is consumed here, so the base class never sees it.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress(false)
            true
        } else {
            false
        }
    }

    override fun onLoadMore() {
        if (!isLoadingMore) {
            // The next page number comes from the rows already loaded; for example, with a page
            // size of 20 and 40 rows it asks for page 3.
            val page = (officeLocations.size / Constants.LOCATION_LIMIT_SIZE) + 1
            RequestUtility.getOfficeLocation(instance.get(), page, filterKey)
            isLoadingMore = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            handleBackPress(true)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onRefresh() {
        initFilterBox("", true)
        // Clears the quick-find text, then asks for page 1 again; handleUI 459 replaces the list
        // and stops the refresh spinner.
        RequestUtility.getOfficeLocation(instance.get(), 1, filterKey)
    }

    override fun startActivity(intent: Intent) {
        // Own links are handled in-app, except map search links
        val flag = intent.action == Intent.ACTION_VIEW &&
                intent.getStringExtra(Browser.EXTRA_APPLICATION_ID) == applicationContext.packageName &&
                !(intent.data?.toString()?.trim { it <= ' ' } ?: "").contains("/maps/search/") &&
                LinkifyWithMangoApps(instance.get(), intent).handleLinkifyText()

        if (!flag) {
            try {
                isActivityPerformed = true
                super.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                // With no app for the intent, a non-empty URL opens in BaseWebView, marked as a
                // fallback; an empty one only shows a toast.
                val uri = intent.data
                var dataUrl = uri?.toString()?.trim { it <= ' ' }

                if (dataUrl.isNullOrEmpty()) {
                    MAToast.makeText(instance.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT)
                    return
                }

                val webView = Intent(instance.get(), BaseWebView::class.java)
                webView.putExtra("url", dataUrl)
                webView.putExtra("headertitle", "")
                webView.putExtra("showHeaderBar", true)
                webView.putExtra("fromFallBack", true)
                isActivityPerformed = true
                instance.get()!!.startActivity(webView)
            }
        }
    }

    companion object {
        const val TAG = "LocationScreen"

        @JvmStatic
        fun handleEditorAction(screen: LocationScreen, textView: TextView?, actionId: Int, event: KeyEvent?) = with(screen) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utility.hideKeyboard(instance.get())
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Utility.hideKeyboard(instance.get())
            }
        }
    }
}
