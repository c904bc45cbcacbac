/*
 * Lets the user pick a hashtag filter by swapping a list fragment and a details fragment in one
 * container, with a search mode that queries the server. searchOnServer sends the search text;
 * cacheModified turns each reply into a Message for mHandler, and handleUI pushes the cached
 * result into the details fragment, looked up each time by its tag. The flags detailShown,
 * forSearch and isDirty are shared by these methods and decide what back does, which title shows
 * and whether Apply shows. Apply saves the chosen hashtag to Cache and preferences and finishes
 * with RESULT_OK; a saved search text makes the next onCreate reopen search mode.
 */
package com.ms.engage.ui.hashtag

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.hashtag.fragment.HashTagsDetailsFragment
import com.ms.engage.ui.hashtag.fragment.HashTagsListFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.hideKeyboard
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomClearEditText
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class HashTagFilter : EngageBaseActivity() {

    companion object {
        const val DEFAULT_FILTER = 0

        // Switches the screen into search mode: shows the search detail list and the edit box.
        fun startSearch(filter: HashTagFilter, view: View?) {
            // Must be set before attacheCategoryHashTags, which reads forSearch to keep the search
            // bar visible and to pass search mode to the toolbar title.
            filter.forSearch = true
            filter.attacheCategoryHashTags("Search")
            filter.findViewById<CustomClearEditText>(R.id.filter_edit_text).setText("");
            filter.findViewById<TextView>(R.id.filter_text).setText("")
            filter.findViewById<CustomClearEditText>(R.id.filter_edit_text).setOnEditorActionListener(SearchEditorActionListener(filter))

            filter.findViewById<TextView>(R.id.filter_text).hide()
            filter.findViewById<CustomClearEditText>(R.id.filter_edit_text).hide()
            filter.findViewById<View>(R.id.bottomNavigation).hide()
            filter.findViewById<View>(R.id.filter_text).hide()
            filter.findViewById<View>(R.id.filter_edit_text).show()
            filter.findViewById<EditText>(R.id.filter_edit_text).requestFocus()
        }
    }

    /**
     * Assigned first in onCreate and passed by later steps to the toolbar, keyboard and request
     * helpers; being lateinit, any read before onCreate throws.
     */
    lateinit var instance: WeakReference<HashTagFilter>
    var headerBar: MAToolBar? = null
    var mPrefs: SharedPreferences? = null
    /**
     * True while the details fragment fills the container; handleBack uses it to step back to the
     * list instead of closing the screen.
     */
    private var detailShown: Boolean = false
    /**
     * Read from the launching intent's "notShowSelection" extra, false when the intent or the
     * extra is missing.
     */
    var notShowSelection: Boolean = false
    /**
     * When true, updateHeaderBar adds the Apply text button to the toolbar.
     */
    var isDirty: Boolean = false
    /**
     * Search mode flag: keeps the search bar shown, changes the details title, and makes Apply
     * store the chosen text as the last search.
     */
    var forSearch: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference<HashTagFilter>(this@HashTagFilter)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hashtag_filter_screen)
        mPrefs = PulsePreferencesUtility.get(this)
        val intent = intent
        if (intent != null && intent.extras != null) {
            notShowSelection = intent.extras!!.getBoolean("notShowSelection", false)
        }
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        headerBar!!.setActivityName(
            getString(R.string.str_select_filter),
            instance.get(),
            true
        )
        MAThemeUtil.setViewThemeDarkBackground(findViewById<CollapsingToolbarLayout>(R.id.searchBar))
        findViewById<TextView>(R.id.filter_text).setOnClickListener { startSearch(this, it) }
        getHintText()
        // Read with an empty default, so a first launch opens the list; for a saved "travel",
        // search mode opens through the click handler, the box is filled, the cursor goes to index
        // 6 and the keyboard is hidden.
        val lastFilterTxt = mPrefs!!.getString("Last_Search_HashTAG", "")!!
        if (lastFilterTxt.isNotEmpty())  {
            findViewById<TextView>(R.id.filter_text).callOnClick()
            findViewById<CustomClearEditText>(R.id.filter_edit_text).setText(lastFilterTxt)
            findViewById<CustomClearEditText>(R.id.filter_edit_text).setSelection(lastFilterTxt.length)
            findViewById<CustomClearEditText>(R.id.filter_edit_text).hideKeyboard()
        } else {
            showHashTagsList()
        }
    }

    /**
     * replace drops whatever fragment is in the container, and the title is reset to the filter
     * prompt.
     */
    private fun showHashTagsList() {
        headerBar!!.setActivityName(getString(R.string.str_select_filter), instance.get(), true)
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container, HashTagsListFragment(),
            "HashTagsListFragment"
        ).commit()
    }

    /**
     * Shared by the hardware back key and the toolbar home arrow; from the details it returns to
     * the list and undoes the search-mode UI, otherwise it closes the activity.
     */
    private fun handleBack() {
        if (detailShown) {
            showHashTagsList()
            detailShown = false
            forSearch = false
            headerBar?.removeAllActionViews()
            findViewById<TextView>(R.id.filter_text).show()
            findViewById<CustomClearEditText>(R.id.filter_edit_text).hide()
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).show()
             Utility.hideKeyboard(instance.get())

        } else {
            isActivityPerformed = true
            finish()
        }
    }

    /**
     * The argument reaches the details fragment as "hashtagID"; "SUPER" gives the super hashtag
     * title, "Search" the filter prompt, and any other value the followed-by-me title.
     */
    fun attacheCategoryHashTags(s: String) {
        // Expanded with animation so the toolbar is fully visible when the details load.
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
        val fragmentList = HashTagsDetailsFragment()
        val bundle = Bundle()
        bundle.putString("hashtagID", s)
        fragmentList.arguments = bundle
        val title = if (s == "SUPER") {
            getString(R.string.str_superhashtag)
        } else if (s == "Search") {
            getString(R.string.str_select_filter)
        } else {
            getString(R.string.hashtags_followed_by_me)
        }
        // Outside search mode the search bar is hidden; handleBack shows it again.
        if (!forSearch) {
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).hide()
        }
        headerBar!!.setActivityName(title, instance.get(), true, forSearch)
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container, fragmentList,
            "HashTagsDetailsFragment"
        ).commit()
        detailShown = true
    }


    /**
     * Runs for each finished request; the base class gets the first chance, and only unhandled
     * responses are routed here by request type to mHandler so handleUI can update the views.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        Log.d("HashTagsActivity", "cacheModified() : BEGIN")
        var mResponse = super.cacheModified(transaction)
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                // On a failed 611 request the cached search list is cleared, so handleUI hands the
                // fragment an empty list.
                if (transaction.requestType == 611) {
                    Cache.searchHashtagList.clear()
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            transaction.requestType,
                            4
                        )
                    )
                } else if (transaction.requestType ==
                    614
                    || transaction.requestType ==
                    615
                ) {
                    // The error string travels as obj; since it is not a Boolean, handleUI leaves
                    // isGotZero as it was.
                    mHandler.sendMessage(
                        mHandler.obtainMessage(2,
                            transaction.requestType,
                            4, mResponse.errorString)
                    )
                } else {
                    super.cacheModified(transaction)
                }
            } else {
                if (transaction.requestType == 611) {
                    val map = transaction.extraInfo as HashMap<String, Any>
                    // Ignore results for a search text the user has since changed
                    if (map["searchString"].toString().equals(
                            findViewById<CustomClearEditText>(R.id.filter_edit_text).text.toString().trim(),
                            true
                        )
                    ) {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1,
                                transaction.requestType,
                                3
                            )
                        )
                    }
                } else if (transaction.requestType ==
                    614
                    || transaction.requestType ==
                    615
                ) {
                    // extraInfo goes as obj; when it is a Boolean, handleUI copies it into the
                    // fragment's isGotZero.
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            2,
                            transaction.requestType,
                            3, transaction.extraInfo
                        )
                    )
                } else {
                    super.cacheModified(transaction)
                }
            }
        }
        Log.d("HashTagsActivity", "cacheModified() : END")
        return mResponse
    }

    /**
     * Builds the search label followed by the configured hashtag label and sets it on both the tap
     * target and the edit box so they match; the same text is returned.
     */
    fun getHintText(): String {
        val hint = getString(R.string.str_search) + " " + ConfigurationCache.HashTagLabel
        findViewById<CustomClearEditText>(R.id.filter_edit_text).hint = hint
        findViewById<TextView>(R.id.filter_text).hint = hint
        return hint
    }

    override fun handleUI(message: Message?) {
        if (message != null) {
            when (message.what) {
                1 -> {
                    if (message.arg1 == 611) {
                        // Hides the loader shown in searchOnServer.
                        headerBar?.hideProgressLoaderInUI()
                        val fragment = supportFragmentManager.findFragmentByTag("HashTagsDetailsFragment");
                        // If the user has gone back to the list, the lookup finds no details
                        // fragment and the result is dropped.
                        if (fragment is HashTagsDetailsFragment) {
                            fragment.setSearchList(
                                Cache.searchHashtagList,
                                findViewById<CustomClearEditText>(R.id.filter_edit_text).text!!.toString()
                            )
                        }
                    }
                }

                2 -> {
                    if (message.arg1 == 614
                        || message.arg1 == 615){
                            val fragment = supportFragmentManager.findFragmentByTag("HashTagsDetailsFragment");
                            if (fragment is HashTagsDetailsFragment) {
                                // On success obj is the transaction's extra info and on error the
                                // error string, so only a Boolean updates isGotZero before the
                                // list is redrawn.
                                if (message.obj is Boolean) {
                                    fragment.isGotZero = message.obj as Boolean
                                }
                                fragment.setListData(true)
                        }
                    } else {
                        super.handleUI(message)
                    }
                }
                else -> super.handleUI(message)
            }
        }
    }

    override fun onClick(v: View?) {
        // v!! throws on a null view. Apply is recognised by the action button id plus a tag equal
        // to the resource id that updateHeaderBar passes for its button.
        if (v!!.id == R.id.action_btn && v.tag == R.string.str_apply) {
            val fragmentList =
                supportFragmentManager.findFragmentByTag("HashTagsDetailsFragment");
            if (fragmentList is HashTagsDetailsFragment){
                Cache.selectedHashTag = fragmentList.selectedHashTag
                mPrefs!!.edit().putString("HASH_TAG_SELECTED_ID", Cache.selectedHashTag).apply()
                // In search mode the selected text is kept so the next onCreate reopens search
                // with it; otherwise the stored text is emptied so the list opens.
                if (forSearch) {
                    mPrefs!!.edit().putString("Last_Search_HashTAG",fragmentList.selectedHashTagText).apply()
                } else {
                    mPrefs!!.edit().putString("Last_Search_HashTAG","").apply()
                }
            }
            // RESULT_OK is set even when no details fragment was found, in which case no selection
            // is saved.
            setResult(RESULT_OK)
            isActivityPerformed = true
            finish()
        }
        // The base handler still runs for every click, including after finish.
        super.onClick(v)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed here so handleBack decides between returning to the list and
        // finishing.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            true
        } else
            false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow behaves like the back key.
            android.R.id.home -> {
                handleBack()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Does nothing unless the details fragment is showing; the trimmed box text is sent and the
     * loader stays up until handleUI's 611 branch hides it.
     */
    fun searchOnServer() {
        val fragmentList = supportFragmentManager.findFragmentByTag("HashTagsDetailsFragment");
        if (fragmentList is HashTagsDetailsFragment){
                fragmentList.setSearchingHint()
                findViewById<CustomClearEditText>(R.id.filter_edit_text).hideKeyboard()
                // cacheModified later drops the reply if its search string no longer matches the
                // box text, ignoring case.
                RequestUtility.sendSearchHashTagsRequest(findViewById<CustomClearEditText>(R.id.filter_edit_text).text.toString().trim(), instance.get(), instance.get(), false)
                headerBar?.showProgressLoaderInUI()
        }
    }

    fun updateHeaderBar() {
        // Cleared first so repeated calls never stack a second Apply button, and a state that is
        // not dirty shows none.
        headerBar!!.removeAllActionViews()
        if (isDirty) {
            headerBar!!.setTextButtonAction(
                R.string.str_apply,
                getString(R.string.str_apply),
                instance.get()
            )
        }
    }

}
