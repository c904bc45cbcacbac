/*
 * Shows the feed of posts for one selected hashtag, or for all hashtags, inside a hosted
 * HashTagFeedFragment, above a card describing the tag with follow and unfollow controls. The tag
 * id comes from the "tagId" intent extra when the screen is a SelectedHashTagActivity, or
 * otherwise from the stored "HASH_TAG_SELECTED_ID" preference, and loadFromTag resolves it through
 * Cache.masterOfHashTags. Replies arrive in cacheModified, which posts them to mHandler as
 * messages with what 2, arg1 the request type, and arg2 3 for success or 4 for failure. handleUI
 * then refreshes the card or passes the message to the fragment. onCreate must run first, because
 * every other method reads instance and headerBar.
 */
package com.ms.engage.ui.hashtag

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ProjectBaseActivity
import com.ms.engage.ui.feed.FeedListenerForBaseFragment
import com.ms.engage.ui.hashtag.fragment.BaseHashTagFeedFragment
import com.ms.engage.ui.hashtag.fragment.HashTagFeedFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.menudrawer.MenuDrawer
import java.lang.ref.WeakReference
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import com.ms.engage.ui.docs.ActionClickListener
import com.ms.engage.ui.docs.DocsMenuClickListener

open class HashTagsActivity : ProjectBaseActivity(), OnComposeActionTouch, FeedListenerForBaseFragment {
    /**
     * Set first in onCreate; every other method reaches the activity through instance.get(), so
     * this must be assigned before any of them runs.
     */
    lateinit var instance: WeakReference<HashTagsActivity>
    /**
     * Null when fromTagId is empty or missing from Cache.masterOfHashTags; the card then shows the
     * all-hashtags placeholder or is hidden.
     */
    private var fromTag: HashtagModel? = null
    lateinit var headerBar: MAToolBar
    /**
     * Share actions for "HashTag" found in onCreate, passed to the compose dialog when a touch on
     * the compose button ends.
     */
    var composeList = ArrayList<String>()
    /**
     * Turns true once the filter screen returns RESULT_OK, which changes the "notShowSelection"
     * extra sent on later filter launches.
     */
    private var filterApplied = false
    private var sharedPreferences: SharedPreferences? = null
    private var moreOptionsPopup: PopupWindow? = null
    /**
     * Id sent with follow and unfollow requests; set to "" when the intent carries no tagId.
     */
    var fromTagId: String? = ""
    /**
     * Header icons added so far; its size decides in updateHeaderBar and addMoreMenu whether the
     * more menu is shown.
     */
    val iconList = ArrayList<String>()

    companion object {
        const val TAG: String = "HashTagsActivity"
    }

    /**
     * Request code 1010 matches the filter launch in onClick; any other result goes to the base
     * class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            applyHeaderFilterColor()

            fromTagId = Cache.selectedHashTag
            // Cleared because loadFromTag leaves fromTag alone when the new id is empty, so
            // without this the previous tag's card would stay on screen after choosing "all".
            fromTag = null
            loadFromTag()
            updateFollowedHashtagView()

            (getFeedFragment()?.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout))!!.isRefreshing =
                true
            // The refresh spinner is turned on first so the user sees the reload that onRefresh
            // starts for the new selection.
            getFeedFragment()?.apply {
                onRefresh()
            }

            filterApplied = true
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Header action buttons carry their drawable resource id as the view tag, and that id picks
     * the action; other views go to the base handler.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.image_action_btn) {
            when (v.tag as Int) {
                R.drawable.main_menu_logo -> toggleDrawerLayoutNew()
                R.drawable.feed_filter -> Intent(
                    instance.get(),
                    HashTagFilter::class.java
                ).apply {
                    // True only on a SelectedHashTagActivity that has not yet had a filter result,
                    // so the filter screen starts without a preselected tag.
                    putExtra("notShowSelection", !filterApplied && (this@HashTagsActivity is SelectedHashTagActivity))
                    isActivityPerformed = true
                    // The result comes back in onActivityResult under the same code, 1010.
                    startActivityForResult(this, 1010)
                }

                R.drawable.action_add -> Intent(
                    instance.get(),
                    AddHashTagActivity::class.java
                ).apply {
                    isActivityPerformed = true
                    startActivity(this)
                }
            }
        } else super.onClick(v)
    }

    /**
     * Order matters: instance and the layout come first, then the feed cache and compose button,
     * then the tag id, then headerBar, the fragment and finally the tag card.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setMenuDrawer(R.layout.hash_tag_activity_layout)
        sharedPreferences = PulsePreferencesUtility.get(this@HashTagsActivity)
        SettingPreferencesUtility.get(this)
        // Defaults to "D"; onKeyDown compares the value with "HASHTAG" to decide whether back
        // should restore the drawer's landing selection.
        val landing = sharedPreferences!!.getString("domain_landing_page", "D")!!
        landingPage = landing


        val currentActivity = this is SelectedHashTagActivity

        // Cached posts are dropped when this is a SelectedHashTagActivity or the selected tag
        // differs from the last one requested, so posts from another tag are not shown; otherwise
        // the cached feed is reused.
        if (currentActivity || Cache.selectedHashTag != Cache.lastReqForHashTag) {
            FeedsCache.hashTagsFeeds.clear()
        }

        val lstApp = Utility.getAppsRelatedShareActions(instance.get(), "HashTag", false)

        // The compose button is shown only when at least one "HashTag" share action exists.
        if (lstApp.isNotEmpty()) {
            val composeBtn = findViewById<View>(R.id.compose_btn)
            composeBtn.show()
            composeList = ArrayList(listOf(*lstApp))
        } else {
            val composeBtn = findViewById<View>(R.id.compose_btn)
            composeBtn.hide()
        }

        openScreenFromPendingIntent(intent!!)

        readIntent()
        // A SelectedHashTagActivity takes its id from the intent and leaves Cache.selectedHashTag
        // untouched; the main screen makes the stored preference the global selection instead.
        if (intent?.extras != null && currentActivity) {
            fromTagId =
                (this@HashTagsActivity as SelectedHashTagActivity).intent.getStringExtra("tagId")
            loadFromTag()
            // loadFromTag has already run, and its ?. check skipped a null id; the id is made ""
            // only afterwards.
            if (fromTagId == null)
                fromTagId = ""
        } else {
            Cache.selectedHashTag =
                sharedPreferences!!.getString("HASH_TAG_SELECTED_ID", "")
            fromTagId = Cache.selectedHashTag
            loadFromTag()
        }

        // Built only after the tag is resolved, and before updateHeaderBar, which needs it.
        headerBar =
            MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))
        updateHeaderBar()

        val composeBtn = findViewById<View>(R.id.compose_btn)
        Utility.setComposeBtnColor(instance.get(), composeBtn)
        composeBtn.setOnTouchListener(instance.get())
        // The tag "HashTagFeedFragment" is the key getFeedFragment uses to find this fragment
        // again.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, HashTagFeedFragment(), "HashTagFeedFragment")
            .commit()

        updateFollowedHashtagView()
    }

    /**
     * SelectedHashTagActivity gets the three-argument title call; the main screen passes two extra
     * flags.
     */
    fun updateHeaderBar() {

        headerBar.removeAllActionViews()

        val hashTagName = ConfigurationCache.HashTagPluralName
        if (instance.get() is SelectedHashTagActivity) headerBar.setActivityName(
            hashTagName,
            instance.get() as AppCompatActivity,
            instance.get() is SelectedHashTagActivity
        )
        else headerBar.setActivityName(
            hashTagName,
            instance.get() as AppCompatActivity,
            instance.get() is SelectedHashTagActivity,
            false,
            true
        )

        headerBar.setTextAwesomeButtonAction(
            R.drawable.feed_filter,
            R.string.far_fa_filter,
            instance.get() as View.OnClickListener
        )
        // FILTER is always the first entry, so the counts below start at one.
        iconList.add("FILTER")
        val currentActivity = this is SelectedHashTagActivity
        // Only the main hashtag screen adds chat, notification and more icons. Example: FILTER
        // plus Chat gives size 2, so addMoreMenu(false) tries the more dialog, and the
        // notification icon is added only if that dialog is not shown. With FILTER alone,
        // addMoreMenu(false) returns false at once and the notification icon is added.
        if (!currentActivity) {
            if (headerBar.setWhatsNewIcon(
                    instance.get() as View.OnClickListener,
                    Cache.allUnreadNotifyCount,
                    MAConversationCache.convUnreadCount
                )
            ) {
                iconList.add("Chat")
            }
            if (!addMoreMenu(false)) {
                if (headerBar.showNotificationIcon(instance.get() as BaseActivity?)) iconList.add("NOTIFICATION")
            }
            // Example: FILTER and NOTIFICATION give size 2, which is below 3, so with Solr search
            // on, the more menu is forced.
            if (iconList.size < 3 && ConfigurationCache.isSolrBaseSearch) addMoreMenu(true)
        }
        if (!currentActivity) applyHeaderFilterColor()
    }

    /**
     * Returns null until the fragment transaction from onCreate has been committed.
     */
    private fun getFeedFragment(): BaseHashTagFeedFragment? {
        return supportFragmentManager.findFragmentByTag("HashTagFeedFragment") as BaseHashTagFeedFragment?
    }

    /**
     * Colours the filter icon with the "filter active" colour while Cache.selectedHashTag is
     * non-empty, and with the default colour otherwise; does nothing if the header has no filter
     * button.
     */
    private fun applyHeaderFilterColor() {
        val tvActionBtnFilter = headerBar.getActionBtnTextByTag(R.drawable.feed_filter)
        if (tvActionBtnFilter != null) {
            var headerBarFilterColor: Int
            if (Cache.selectedHashTag.isNotEmpty()) headerBarFilterColor =
                Utility.getHeaderBarFilterColor(
                    instance.get() as Context
                )
            else headerBarFilterColor =
                Utility.getHeaderBarDefaultFilterColor(instance.get() as Context)
            tvActionBtnFilter.setTextColor(
                ContextCompat.getColor(
                    instance.get() as Context,
                    headerBarFilterColor
                )
            )
        }
    }

    /**
     * Rebuilds the card on every call: old children are removed, a fresh item is inflated without
     * attaching it, and it is added at the end.
     */
    private fun updateFollowedHashtagView() {
        findViewById<CardView>(R.id.followedHashtag).removeAllViews()
        val mainLayout =
            LayoutInflater.from(instance.get()).inflate(
                R.layout.hash_tag_followed_by_me_item,
                findViewById<CardView>(R.id.followedHashtag),
                false
            )

        if (fromTag != null) {
            mainLayout.findViewById<TextView>(R.id.tagText).text = fromTag?.name
            // The stored colour is expected as hex digits without a leading "#"; Color.parseColor
            // throws IllegalArgumentException for a value it cannot parse.
            val tagColor = Color.parseColor("#" + fromTag?.color)
            // The text colour is picked for contrast against the tag's background colour.
            mainLayout.findViewById<TextView>(R.id.tagText)
                .findViewById<TextView>(R.id.tagText).setTextColor(
                    UiUtility.getContrastColor(
                        tagColor
                    )
                )
            mainLayout.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(tagColor)

            findViewById<CardView>(R.id.followedHashtag).show()

            // Without details, only the name and colour are shown, with no count and no follow
            // controls.
            if (fromTag!!.isDetailsAvailable) {
                // followers is a string: "0" or empty hides the count, "1" uses the singular
                // format, and any other value uses the plural format.
                if (fromTag!!.followers != "0" && fromTag!!.followers.isNotEmpty()) {
                    mainLayout.findViewById<TextView>(R.id.tvHashTagFollowers).text =
                        String.format(
                            if (fromTag!!.followers == "1"
                            ) getString(R.string.hash_tag_follower) else getString(R.string.hash_tag_followers),
                            fromTag!!.followers
                        )
                } else {
                    mainLayout.findViewById<TextView>(R.id.tvHashTagFollowers).hide()
                }
                mainLayout.findViewById<TextView>(R.id.ivMoreOption).show()
                if (fromTag!!.isSuper) mainLayout.findViewById<RelativeLayout>(R.id.ivSuperTag).show()
                else mainLayout.findViewById<RelativeLayout>(R.id.ivSuperTag).hide()
                // A tag not yet followed shows a theme-coloured follow button with a 1-pixel
                // stroke and hides the more-options view; a followed tag shows only the
                // more-options view.
                if (!fromTag!!.isFollowed) {
                    val button = mainLayout.findViewById<AppCompatButton>(R.id.btnFollow)
                    button.setTextColor(
                        MAThemeUtil.getThemeColor(
                            instance.get()!!
                        )
                    )
                    // The cast requires the button's background to be a GradientDrawable.
                    val gradientDrawable = button.background as GradientDrawable
                    gradientDrawable.setStroke(
                        1,
                        MAThemeUtil.getThemeColor(instance.get()!!)
                    )
                    button.show()
                    mainLayout.findViewById<TextView>(R.id.ivMoreOption).hide()
                    button.setOnClickListener(ActionClickListener(this, 1))
                } else {
                    mainLayout.findViewById<TextView>(R.id.ivMoreOption).show()
                    mainLayout.findViewById<AppCompatButton>(R.id.btnFollow).hide()
                    mainLayout.findViewById<TextView>(R.id.ivMoreOption).setOnClickListener(DocsMenuClickListener(this, 2))
                }
            } else {
                mainLayout.findViewById<TextView>(R.id.ivMoreOption).hide()
                mainLayout.findViewById<AppCompatButton>(R.id.btnFollow).hide()
                mainLayout.findViewById<TextView>(R.id.tvHashTagFollowers).text = ""
            }
        } else {
            // With no resolved tag, the card appears only for "ALL_SUPER_TAG" (compared
            // case-insensitively) as a grey placeholder; otherwise it is hidden, and the early
            // return skips addView.
            if (!Cache.selectedHashTag.equals("ALL_SUPER_TAG", true)) {
                findViewById<CardView>(R.id.followedHashtag).hide()
                return
            }
            mainLayout.findViewById<TextView>(R.id.tagText).text =
                getString(R.string.str_all_hashtags)
            mainLayout.findViewById<TextView>(R.id.tagText).findViewById<TextView>(R.id.tagText)
                .setTextColor(UiUtility.getContrastColor(Color.parseColor("#D4D4D4")))
            mainLayout.findViewById<CardView>(R.id.cardView)
                .setCardBackgroundColor(Color.parseColor("#D4D4D4"))
            mainLayout.findViewById<TextView>(R.id.tvHashTagFollowers).text = ""
            mainLayout.findViewById<TextView>(R.id.ivMoreOption).hide()
            mainLayout.findViewById<AppCompatButton>(R.id.btnFollow).hide()
        }
        findViewById<CardView>(R.id.followedHashtag).addView(mainLayout)
        findViewById<CardView>(R.id.followedHashtag).show()
    }

    /**
     * Hides the tapped view and shows the header loader; cacheModified handles the reply, treating
     * 612 as a follow.
     */
    fun onFollowClick(view: View) {
        view.hide()
        headerBar.showProgressLoaderInUI()
        RequestUtility.sendFollowHashTag(
            instance.get() as ICacheModifiedListener,
            fromTagId
        )
    }


    /**
     * Only assigns when the id is non-empty; an id missing from the map yields null.
     */
    private fun loadFromTag() {
        if (fromTagId?.isNotEmpty() == true) fromTag = Cache.masterOfHashTags[fromTagId]
    }

    /**
     * Acts only when exactly two icons exist or forced is true; it returns whether showMoreDialog
     * displayed the more menu, which callers use to decide whether to add the notification icon.
     */
    private fun addMoreMenu(forced: Boolean): Boolean {
        if (iconList.size == 2 || forced) {
            val moreIconsList = ArrayList<HeaderIconModel>()
            HeaderIconUtility.addUniversalMenuItems(iconList, moreIconsList, "", "", instance.get()!!)
            return HeaderIconUtility.showMoreDialog(moreIconsList, headerBar, instance.get()!!)
        }
        return false
    }

    /**
     * Nothing is posted unless the response map holds "success". On success, isFollowed is set and
     * the count moves by one, for example "5" becomes "6" on follow; a non-numeric count throws
     * NumberFormatException, which is caught and leaves the count unchanged.
     */
    private fun updateFollowState(transaction: MTransaction, follow: Boolean) {
        if (transaction.mResponse.response != null && transaction.mResponse.response
                .get("success") != null
        ) {
            val message = transaction.mResponse.response.get("message")
            if (transaction.mResponse.response.get("success") as Boolean) {
                // Requires fromTag to be resolved, because the !! throws otherwise.
                fromTag!!.isFollowed = follow
                try {
                    val size =
                        fromTag!!.followers
                            .let {
                                if (follow) it.toInt()
                                    .plus(1) else it.toInt()
                                    .minus(1)
                            }
                    fromTag!!.followers = size.toString()
                } catch (e: Exception) {
                    //Do Nothing
                }
                // arg2 3 marks success and obj carries the server's "message" for the toast in
                // handleUI.
                mHandler.sendMessage(
                    mHandler.obtainMessage(
                        2,
                        transaction.requestType,
                        3,
                        message
                    )
                )
            } else mHandler.sendMessage(
                mHandler.obtainMessage(
                    2,
                    transaction.requestType,
                    4,
                    message
                )
            )
        }
    }

    /**
     * The base class gets the transaction first, and only unhandled ones are routed here. Other
     * successful types go to the fragment, whose !! requires it to be attached; other failed types
     * go back to super.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            if (!response.isError) {
                when (transaction.requestType) {
                    // hashtag feed requests
                    609, 610 -> {
                        val message = mHandler.obtainMessage(
                            2,
                            transaction.requestType, 3
                        )
                        mHandler.sendMessage(message)
                    }

                    // follow / unfollow requests
                    612 -> updateFollowState(transaction, true)
                    613 -> updateFollowState(transaction, false)
                    else -> getFeedFragment()!!.cacheModified(transaction)
                }
            } else {
                when (transaction.requestType) {
                    // Failures of the feed and follow requests post arg2 4 with the error string,
                    // so handleUI can hide the loader and show the toast.
                    609, 610, 612, 613 -> {
                        val message = mHandler.obtainMessage(
                            2,
                            transaction.requestType, 4,
                            response.errorString
                        )
                        mHandler.sendMessage(message)
                    }

                    else -> super.cacheModified(transaction)
                }
            }
        }
        Log.d(TAG, "cacheModified() : END")
        return response
    }

    /**
     * Lets the fragment reach the base class's UI handling directly, without coming back through
     * the override below and being forwarded to the fragment again.
     */
    override fun callSuperHandleUI(message: Message?) {
        super.handleUI(message)
    }

    override fun getHandler(): Handler {
        return mHandler
    }

    override fun getICacheListener(): ICacheModifiedListener {
        return this
    }

    override fun getMAToolBar(): MAToolBar {
        return headerBar
    }

    /**
     * Feed replies go to the fragment first and then rebuild the card, because the tag's details
     * in the cache may have changed. Follow replies hide the loader, rebuild the card and toast
     * any message. All other messages go to the fragment.
     */
    override fun handleUI(message: Message?) {
        if (message != null) {
            val data = message.obj
            if (message.what == 2) {
                if (message.arg1 == 609 || message.arg1 == 610) {
                    getFeedFragment()?.handleUI(message)
                    loadFromTag()
                    updateFollowedHashtagView()
                    return
                } else if (message.arg1 == 612 || message.arg1 == 613) {
                    headerBar.hideProgressLoaderInUI()

                    loadFromTag()
                    updateFollowedHashtagView()
                    if (data != null) MAToast.makeText(
                        this@HashTagsActivity,
                        data.toString(), Toast.LENGTH_SHORT
                    )
                    return
                }
            }
            getFeedFragment()?.handleUI(message)
        }
    }

    /**
     * Alpha only hides the button visually; an alpha-0 view still receives touches.
     */
    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0f
    }

    /**
     * Other keys return false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val drawerState = mMenuDrawer.drawerState

            // drawer open or opening
            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu()
            } else {
                // Unless hashtags are the landing page, back restores the drawer selection and
                // active screen to the saved landing index before finishing.
                if (!landingPage.equals("HASHTAG", true)) {
                    val landingPage =
                        sharedPreferences!!.getInt(
                            "landing_page_index",
                            Constants.DEFAULT_MODEL_POSITION
                        )
                    MenuDrawer.setSelectedIndex(landingPage)
                    Utility.setActiveScreenPosition(instance.get(), landingPage)
                    isActivityPerformed = true
                }
                finish()
            }
            return true
        }
        return false
    }

    /**
     * Passes true for the share-action flag, where onCreate passed false.
     */
    override fun onMoreClick() {
        val lstApp =
            Utility.getAppsRelatedShareActions(
                instance.get(),
                "HashTag",
                true
            )!!.toList()
        val moreComposeLinearLayout =
            Utility.openComposeDialog(instance.get() as Activity, ArrayList(lstApp))
        moreComposeLinearLayout!!.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (instance.get() is SelectedHashTagActivity) {
                isActivityPerformed = true
                finish()
            } else mMenuDrawer?.toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true for every event. A press runs an animation from 1 to 0.5, and a cancel runs it
     * back from 0.5 to 1.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.startAnimation(UiUtility.getAnimation(1f, 0.5f))
                    return true
                }

                MotionEvent.ACTION_UP -> {
                    // The compose dialog opens only when startViewAnimation returns the compose
                    // button's id; performClick is still called on every release.
                    if (ViewHelper.startViewAnimation(1f, 0.5f, v) == R.id.compose_btn) {
                        val moreComposeLinearLayout = Utility.openComposeDialog(
                            instance.get() as Activity, composeList
                        )
                        moreComposeLinearLayout!!.show()
                    }
                    v.performClick()
                    return true
                }

                MotionEvent.ACTION_CANCEL -> {
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1f))
                    return true
                }
            }
        } else super.onTouch(v, event)
        return true
    }

    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 1f
    }

    /**
     * Items carry their string resource id as the view tag; only the unfollow item sends a
     * request, but any item picked in more_option_list dismisses the popup.
     */
    inner class CustomItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent: AdapterView<*>, view: View,
            position: Int, id: Long
        ) {
            if (parent.id == R.id.more_option_list) {
                when (view.tag as Int) {
                    R.string.un_follow_txt -> {
                        headerBar.showProgressLoaderInUI()
                        RequestUtility.sendUnFollowHashTag(
                            instance.get() as ICacheModifiedListener,
                            fromTagId
                        )
                    }
                    else -> {}
                }
                moreOptionsPopup!!.dismiss()
            }
        }
    }

    /**
     * Offers unfollow as the single option and keeps the popup in moreOptionsPopup so
     * CustomItemClickListener can dismiss it; it is anchored below the tapped view.
     */
    fun showUnfollowPopup(view: View) {
        val dataList = ArrayList<Int>()
        dataList.add(R.string.un_follow_txt)
        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(
            KUtility.toIntArray(dataList), instance.get() as Context, CustomItemClickListener(),
            getString(R.string.empty_doc_list_msg)
        )
        moreOptionsPopup!!.showAsDropDown(view)
    }
}
