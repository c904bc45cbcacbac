/*
 * Runs the search screen: extras from the launching intent pick the scope (a team, a module, or
 * preset search data), and one of three fragments is swapped into R.id.container, with `mode`
 * recording which one is shown. Debounced typing opens or refreshes the type-ahead list, the
 * keyboard search action opens web results, and clearing the field returns to recent searches.
 * With the "from_side_navigation" extra the screen starts with toolbar, bottom navigation and
 * compose button, and the search field appears only after the search container is tapped. Extras
 * must be read before init, because the hint, label and first fragment depend on them.
 */
package com.ms.engage.ui.search

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.textChanges
import com.ms.engage.widget.CustomClearEditText
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.lang.ref.WeakReference

class MASearchView : EngageBaseActivity() {

    companion object {
        /**
         * Shared by every instance because it lives in the companion; this class only ever resets
         * it to false, in onDestroy.
         */
        var recentReqSend = false

        @JvmStatic
        fun handleEditorAction(searchView: MASearchView, view: TextView?, actionId: Int, event: KeyEvent?) : Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if(searchView.mode == SearchViewType.WebSearch) {

                    val fragment: Fragment? = searchView.supportFragmentManager.findFragmentByTag("SearchWebViewFragment")
                    // If no fragment carries that tag, the search action does nothing.
                    if (fragment != null)
                        (fragment as SearchWebViewFragment).updateSearch(searchView.findViewById<CustomClearEditText>(R.id.editQuery).text.toString(), true)  // ------ Web Search ----///
                }
                else {
                    searchView.attachWebSearchList()
                }
        }
        return true
    }

    }

    /**
     * Filled only from the "search_data" extra and only when no "key" extra is present; when
     * non-empty, init opens web results first and attachWebSearchList runs even with an empty
     * field.
     */
    var searchData=""

    private var composeOptions: ArrayList<String>? = null
    /**
     * Assigned first thing in onCreate, so the instance.get()!! calls in init and onTouch find
     * this activity.
     */
    lateinit var instance : WeakReference<MASearchView>
    var forModuleSearch = false
    var forTeamSearch = false
    var moduleKey = ""
    var moduleName = ""
    /**
     * Starts as Recent and is changed only by the attach methods; the debounced text handler and
     * the clear listener decide what to do from it.
     */
    var mode = SearchViewType.Recent

    @SuppressLint("Recycle")
    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)

        setMenuDrawer(R.layout.activity_ma_search)
        if (intent != null) {
                // A "key" extra makes "search_data" be ignored. The team flag is read
                // independently of the module flag, so key "123" with forTeam true sets both, and
                // buildSearchKey then prefers the team form.
                if (intent.extras != null && intent.extras!!.containsKey("key")) {
                    moduleKey = intent.extras!!.getString("key", "")
                    if (moduleKey.isNotEmpty())
                        forModuleSearch = true
                    moduleName = intent.extras!!.getString("moduleName", "")
                    forTeamSearch = intent.extras!!.getBoolean("forTeam", false)
                }
            else if (intent.extras != null && intent.extras!!.containsKey("search_data")) {
                searchData = intent.extras!!.getString("search_data", "")
            }
        }

        // Runs after the extras are read.
        init()
        // Side navigation entry: the full search layout stays hidden until activateSearch runs.
        if(intent.hasExtra("from_side_navigation")) {
            val searchLayout = findViewById<View>(R.id.searchLayout)
            searchLayout.hide()
            val bottomNavigation = findViewById<RelativeLayout>(R.id.bottomNavigation)
            bottomNavigation.show()

            // -- Setup Toolbar -- //
            val toolbarclass = MAToolBar(this, findViewById<Toolbar>(R.id.toolbar))
            toolbarclass.setActivityName(getString(R.string.str_search), this, false, false, true)
            findViewById<LinearLayout>(R.id.searchContainer).show()
            findViewById<LinearLayout>(R.id.searchContainer).setOnClickListener { activateSearch() }

            toolbarclass.setWhatsNewIcon(
                instance.get() as View.OnClickListener,
                Cache.allUnreadNotifyCount,
                MAConversationCache.convUnreadCount
            )
            toolbarclass.showNotificationIcon(instance.get() as BaseActivity)

            // -- Compose -- //
            Utility.setComposeBtnColor(this, findViewById<TextAwesome>(R.id.compose_btn))
            findViewById<TextAwesome>(R.id.compose_btn).show()
            // Touches on the compose button reach this activity's onTouch.
            findViewById<TextAwesome>(R.id.compose_btn).setOnTouchListener(this)
        }
        else {
            val searchLayout = findViewById<View>(R.id.searchLayout)
            searchLayout.show()
            findViewById<Toolbar>(R.id.toolbar).hide()
            findViewById<LinearLayout>(R.id.searchContainer).hide()
            findViewById<RelativeLayout>(R.id.bottomNavigation).hide()

            findViewById<TextAwesome>(R.id.compose_btn).hide()
        }
    }

    /**
     * Builds the scope suffix handed to both result fragments as "key"; team wins over module.
     * Example: module key "feed" without the team flag gives "&module_name=feed"; an empty key
     * gives "".
     */
    private fun buildSearchKey(): String {
        return if (forTeamSearch && moduleKey.isNotEmpty()) {
            "&team_id" + "=$moduleKey"
        } else if (forModuleSearch && moduleKey.isNotEmpty()) {
            "&module_name" + "=$moduleKey"
        } else ""
    }

    /**
     * A feed search never shows the recent list and opens web results even with an empty query.
     */
    private fun isFeedSearch(): Boolean {
        return forModuleSearch && moduleKey == "feed"
    }

    /**
     * Only acts for the side navigation entry, where it swaps the collapsed search bar and toolbar
     * for the real search layout; otherwise that layout is already visible.
     */
    fun activateSearch() {
        if(intent.hasExtra("from_side_navigation")) {
            findViewById<LinearLayout>(R.id.searchContainer).hide()
            findViewById<Toolbar>(R.id.toolbar).hide()
            findViewById<View>(R.id.searchLayout).show()
        }
    }

    fun attachRecentSearchList() {
        // In a feed search nothing is replaced and mode keeps its previous value.
        if (!isFeedSearch()) {
            mode = SearchViewType.Recent
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    SearchRecentListFragment(),
                    "SearchRecentListFragment"
                )
                .commit()
        }
    }

    /**
     * Fills the field with the caret at the end, then opens web results. The debounced flow later
     * sees this text while mode is WebSearch and so changes nothing.
     */
    fun attachSearchDetails(it: String) {
        findViewById<CustomClearEditText>(R.id.editQuery).setText(it)
        findViewById<CustomClearEditText>(R.id.editQuery).setSelection(it.length)
        attachWebSearchList()
    }

    /**
     * Called with false from the debounced flow, since the field already holds the text. With
     * true, setText fires the flow again; 300 ms later mode is TypeAhead, so the new fragment is
     * only updated.
     */
    fun attachTypeHeadSearchList(query: String, isUpdatedEditView: Boolean) {
        mode = SearchViewType.TypeAhead
        if (isUpdatedEditView)
            setTextToEdit(query)           // --- Update CustomClearEditText ---//

        val fragment: Fragment = SearchTypeHeadListFragment()
        val bundle = Bundle()
        bundle.putString("key", buildSearchKey())
        bundle.putString("query", query)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, "SearchTypeHeadList").commit()

        activateSearch()
    }

    /**
     * Needs non-blank text, a feed search or preset search data; otherwise the container and mode
     * stay as they are. The query is trimmed, so "  news " is sent as "news".
     */
    fun attachWebSearchList() {
        if (findViewById<CustomClearEditText>(R.id.editQuery).text.toString()
                .trim().isNotEmpty() || isFeedSearch() || searchData.isNotEmpty()
        ) {
            mode = SearchViewType.WebSearch
            val fragment: Fragment = SearchWebViewFragment()
            val bundle = Bundle()
            bundle.putString(
                "query",
                findViewById<CustomClearEditText>(R.id.editQuery).text.toString()
                    .trim()
            )
            bundle.putString("key", buildSearchKey())
            fragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, "SearchWebViewFragment").commit()
        }
    }

    /**
     * Called from onResume so the field has focus each time the screen returns.
     */
    fun focusEditView(){
        findViewById<CustomClearEditText>(R.id.editQuery).requestFocus()
    }

    @SuppressLint("ResourceAsColor")
    fun init() {
        MAThemeUtil.setEdittextCursorDrawable(findViewById<CustomClearEditText>(R.id.editQuery))
        // With module name "Wiki" the hint is the str_search_in text followed by " Wiki"; without
        // a module scope it uses str_search_in_full_nw.
        findViewById<CustomClearEditText>(R.id.editQuery).hint =
            if (forModuleSearch && moduleName.isNotBlank()) getString(R.string.str_search_in) + " " + moduleName else getString(
                R.string.str_search_in_full_nw
            )

        // Only the text left after 300 ms without a change is handled, and blank text never
        // reaches onEach, so clearing the field drops text typed just before. Going back to the
        // recent list on clear is done by the listener below, without the delay.
        findViewById<CustomClearEditText>(R.id.editQuery).textChanges()
            .debounce(300)
            .filterNot { it.isNullOrBlank() }
            .onEach {
                Log.d("onEach", "init: " + it)

                val searchWord = it.toString()

                if (searchWord.isEmpty()) {
                    if(mode != SearchViewType.Recent) {
                        attachRecentSearchList()
                    }
                } else if (searchWord.isNotEmpty())
                {
                    // From Recent the first typed word opens the type-ahead list; while it is
                    // shown later words refresh it in place. While web results are shown, typing
                    // alone switches nothing.
                    if (mode != SearchViewType.TypeAhead && mode != SearchViewType.WebSearch)
                    {
                        attachTypeHeadSearchList(searchWord, false)
                    }
                    else if(mode == SearchViewType.TypeAhead)
                    {
                        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("SearchTypeHeadList")
                        if (fragment != null)
                            (fragment as SearchTypeHeadListFragment).updateSearch(searchWord)
                    }

                }
            }.launchIn(lifecycleScope)

        findViewById<CustomClearEditText>(R.id.editQuery).setListener(object : CustomClearEditText.CustomTouchListener {
            override fun onEditTextChanged(text: String?) {
                // Text was cleared: go back to the recent searches
                if (text != null && text.isEmpty() && mode != SearchViewType.Recent)
                    attachRecentSearchList()
            }
            override fun didClearText(view: View?) {
            }
        })

        // Delegates to the companion, which holds the search action logic.
        findViewById<CustomClearEditText>(R.id.editQuery).setOnEditorActionListener { v, actionId, event ->
            handleEditorAction(this, v, actionId, event)
        }

        val btnCancel = findViewById<AppCompatButton>(R.id.btnCancel)
        btnCancel.setTextColor(ContextCompat.getColor(instance.get()!!, R.color.header_bar_title_txt_color))

        // Cancel closes the whole screen instead of only clearing the text.
        findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener { finish() }

        MAThemeUtil.setViewThemeDarkBackground(findViewById<CollapsingToolbarLayout>(R.id.collapseToolbar))
        MAThemeUtil.setTextViewColor(
            findViewById<TextView>(R.id.searchIcon),
            ContextCompat.getColor(instance.get()!!, R.color.search_hint_color)
        )
        findViewById<CustomClearEditText>(R.id.editQuery).setHintTextColor(
            ContextCompat.getColor(instance.get()!!, R.color.search_hint_color)
        )
        findViewById<CustomClearEditText>(R.id.editQuery).setTextColor(
            ContextCompat.getColor(instance.get()!!, R.color.search_header_text_color)
        )
        findViewById<TextView>(R.id.searchTextLabel).setTextColor(
            ContextCompat.getColor(instance.get()!!, R.color.search_hint_color)
        )

        // Same text as the hint, used by the collapsed search bar of the side navigation entry.
        findViewById<TextView>(R.id.searchTextLabel).text = if (forModuleSearch && moduleName.isNotBlank()) getString(
            R.string.str_search_in) +" " + moduleName else getString(
            R.string.str_search_in_full_nw)

        // SRC_ATOP tints only where the existing background is drawn, so its shape and corners
        // stay while the color is replaced.
        findViewById<LinearLayout>(R.id.searchContainerBar).background.setColorFilter(
            ContextCompat.getColor(
                instance.get()!!,
                R.color.search_bg_color
            ), PorterDuff.Mode.SRC_ATOP)
        findViewById<LinearLayout>(R.id.searchContainer).background.setColorFilter(
            ContextCompat.getColor(
                instance.get()!!,
                R.color.search_bg_color
            ), PorterDuff.Mode.SRC_ATOP)

        // Picks the first fragment: recent searches normally, web results for a feed search or
        // preset search data.
        if (!isFeedSearch() && searchData.isEmpty()) {
            attachRecentSearchList()
        } else {
            attachWebSearchList()
        }
    }

    /**
     * True when either scope flag is set; a team search sets forTeamSearch and also
     * forModuleSearch when its key is non-empty.
     */
    fun isForTeamOrModuleSearch(): Boolean {
        return forModuleSearch || forTeamSearch
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because the flag lives in the companion it outlives this instance, so it is reset here.
        recentReqSend = false
    }

    override fun onResume() {
        super.onResume()
        focusEditView()
    }

    /**
     * For the compose button, press fades it to half opacity and cancel restores it. On release
     * the dialog opens only when ViewHelper.startViewAnimation returns the button's id. True is
     * returned for all views, so the result of super.onTouch is not passed on.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    v.startAnimation(
                        UiUtility.getAnimation(
                            1.0f,
                            0.5f
                        )
                    )
                }
                MotionEvent.ACTION_UP -> {
                    val endHelper = ViewHelper.startViewAnimation(
                        1.0f,
                        0.5f,
                        v
                    )
                    if (endHelper == R.id.compose_btn) {
                        updateUniversalComposeOptions()
                        Utility.openComposeDialog(instance.get() as Activity?, composeOptions).show()
                    }
                    // Lets click handling and accessibility see the tap as a click.
                    v.performClick()
                }
                MotionEvent.ACTION_CANCEL ->
                    v.startAnimation(
                        UiUtility.getAnimation(
                            0.5f,
                            1.0f
                        )
                    )
            }
        } else {
            super.onTouch(v, event)
        }

        return true
    }

    /**
     * Keeps the caret after the last character so typing continues at the end.
     */
    fun setTextToEdit(query: String) {
        findViewById<CustomClearEditText>(R.id.editQuery).setText(query)
        findViewById<CustomClearEditText>(R.id.editQuery).setSelection(findViewById<CustomClearEditText>(R.id.editQuery).length())
    }

    fun updateUniversalComposeOptions() {

        // Rebuilt on every compose tap, so the dialog lists the current dashboard share actions;
        // an empty list hides the button.
        val filterArray = Utility.getAppsRelatedShareActions(instance.get(), "DashBoard", false)
        composeOptions = ArrayList(listOf(*filterArray))

        if (composeOptions!!.isNotEmpty())
            findViewById<TextAwesome>(R.id.compose_btn).show()
        else findViewById<TextAwesome>(R.id.compose_btn).hide()
    }
}
