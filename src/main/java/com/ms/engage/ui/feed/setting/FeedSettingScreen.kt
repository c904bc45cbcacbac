/*
 * Builds a feed settings screen where the user reorders feed filter tabs by long-press drag,
 * toggles a team filter, chooses comment order, unread appearance and feed mode, and renames tabs
 * in a child fragment. onCreate first draws the tab order from ConfigurationCache and then
 * requests the server settings. Server replies reach cacheModified, which posts Messages to
 * mHandler that handleUI uses to refresh the views or show errors. Each change sets one of several
 * flags, and handleBack reads them on exit to decide whether to save and which result extras to
 * hand back to the caller.
 */
package com.ms.engage.ui.feed.setting

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.datetimepicker.ClickActionListener
import com.ms.engage.datetimepicker.ClickDispatcher
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.docs.ClickDispatchListener
import com.ms.engage.ui.docs.DocsMenuClickListener
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Implements OnDirty so that the list adapter can report a change in tab order through setDirty.
 */
class FeedSettingScreen : EngageBaseActivity(),OnDirty {

    /**
     * The adapter owns the mutable feedOrderList that drag moves and saveFeedSettings read; each
     * loadFeedOrder call replaces it with a new adapter.
     */
    lateinit var feedFilterOptionAdapter: FeedFilterOptionAdapter
    /**
     * Set by drags and by setDirty; handleBack saves when it is set and no earlier exit branch
     * matched.
     */
    var isTabOrderChange:Boolean=false
    var isCommentOrderChange:Boolean=false
    /**
     * Set by any change to the team filter switch, including changes made in code after the
     * listener is attached.
     */
    var isTeamFilterChange:Boolean=false
    lateinit var headerBar: MAToolBar
    /**
     * This field and serverChangeList are filled from the request 589 response; handleBack treats
     * a list with more than one entry like a local isDirty.
     */
    var isServerMadeDirty=false
    var isDirty=false
    var serverChangeList= ArrayList<String>()
    companion object{
        // Passed as the swipe flags in getMovementFlags, so rows have no swipe direction.
        const val INITIAL_FLAG = 0

    }
    lateinit var instance: WeakReference<FeedSettingScreen>
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned first so that every later call in this method can use instance.get().
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setMenuDrawer(R.layout.feed_setting_screen)
        headerBar= MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolBar))
        headerBar.setActivityName(ConfigurationCache.InboxLabel+" "+getString(R.string.settings_str), instance.get(), true)
        // Renders the cached order straight away; a successful 589 reply calls loadFeedOrder again
        // with fresh values.
        loadFeedOrder()

        findViewById<CardView>(R.id.feedTabConfig).setOnClickListener(ClickActionListener(this,8))
        findViewById<CardView>(R.id.commentOrder).setOnClickListener(ClickDispatcher(this,10))
        findViewById<CardView>(R.id.appearAsUnread).setOnClickListener(ClickDispatchListener(this,2))
        findViewById<CardView>(R.id.showInFeed).setOnClickListener(MultiActionClickListener(this,0))
        updateCommentOrderLabel()
        RequestUtility.getFeedSetting(instance.get())
        // This loader is hidden in handleUI when a 585, 587, 439 or 589 message with what 1
        // arrives.
        headerBar.showProgressLoaderInUI()
        // Runs before the switch listener below is attached, so this first assignment does not set
        // isTeamFilterChange.
        updateTeamFilter()
        MAThemeUtil.setSwitchColor(findViewById<SwitchCompat>(R.id.feed_filter_setting_switch))
        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).setOnCheckedChangeListener { _, _ -> isTeamFilterChange = true }
        // The feed mode card and its label are shown only when isServerVersion16_0 is true.
        if (Utility.isServerVersion16_0(instance.get())) {
            findViewById<TextView>(R.id.feedModeTxt).show()
            findViewById<CardView>(R.id.feedMode).show()
            findViewById<CardView>(R.id.feedMode).setOnClickListener(DocsMenuClickListener(this, 1))
        }

    }


    /**
     * Maps each list key to its active flag and joins the keys in their current order. For example
     * [MY_FEEDS active, MENTIONS inactive, UNREAD active] gives myFeeds=true, myMentions=false,
     * unread=true and the order "MY_FEEDS,MENTIONS,UNREAD". Any key not named in the when branch
     * is written to unread.
     */
    private fun saveFeedSettings() {
        val buffer = StringBuffer()
        val size: Int = feedFilterOptionAdapter.feedOrderList!!.size

        var myFeeds=false
        var primaryFeed=false
        var secondaryFeed=false
        var unread=false
        var myMentions=false
        var unWatchedFeeds=false
        var pulseFeed=false


        for (i in 0 until size) {
            when(feedFilterOptionAdapter.feedOrderList?.get(i)?.key){
                "MY_FEEDS"->myFeeds=feedFilterOptionAdapter.feedOrderList?.get(i)?.isActive!!
                "PRIMARY_NEWS_FEED"->primaryFeed=feedFilterOptionAdapter.feedOrderList?.get(i)?.isActive!!
                "SECONDARY_NEWS_FEED"->secondaryFeed =feedFilterOptionAdapter.feedOrderList?.get(i)?.isActive!!
                "MENTIONS"->myMentions =feedFilterOptionAdapter.feedOrderList?.get(i)?.isActive!!
                "PINNED_FEEDS"->unWatchedFeeds =feedFilterOptionAdapter.feedOrderList?.get(i)?.isActive!!
                "ACTIVITIES"->pulseFeed =feedFilterOptionAdapter.feedOrderList?.get(i)?.isActive!!
                else -> unread =feedFilterOptionAdapter.feedOrderList?.get(i)?.isActive!!
            }
            buffer.append(feedFilterOptionAdapter.feedOrderList?.get(i)?.key)
            buffer.append(",")
        }
        // Drops the trailing comma added after the last key.
        val feedFilterOps: String = buffer.toString().substring(0, buffer.toString().length - 1)
        // The switch state is stored in Engage and in preferences before the save request is sent.
        Engage.isFeedTeamFilterEnable =findViewById<SwitchCompat>(R.id.feed_filter_setting_switch)?.isChecked == true
        ConfigurationPreferencesManager.getInstance(instance.get()).setValue("enable_news_feed_filter", Engage.isFeedTeamFilterEnable)
        RequestUtility.saveFeedSetting(instance.get(),myFeeds.toString() ,primaryFeed.toString(), secondaryFeed.toString(),unread.toString(),myMentions.toString(),unWatchedFeeds.toString(),pulseFeed.toString(),feedFilterOps,Engage.isFeedTeamFilterEnable.toString())
    }


    /**
     * Brings the cached tab order into line with single or dual tab mode before building the list
     * items. Single tab: "PRIMARY_NEWS_FEED,SECONDARY_NEWS_FEED,MENTIONS" becomes [MY_FEEDS,
     * MENTIONS]. Dual tab: "MY_FEEDS,MENTIONS" becomes [PRIMARY_NEWS_FEED, SECONDARY_NEWS_FEED,
     * MENTIONS].
     */
    private fun loadFeedOrder() {

        if(ConfigurationCache.feedTabOrder.split(",").isNotEmpty()){
            val tabOrder=ConfigurationCache.feedTabOrder.split(",")
           val tabOrderArray= ArrayList(tabOrder)
            if(ConfigurationCache.isSingleTab){
                val position=tabOrderArray.indexOf("PRIMARY_NEWS_FEED")
                //on change from dual tab to single tab, we need to add the MY_FEEDS to the position where PRIMARY_NEWS_FEED is currently located and remove SECONDARY_NEWS_FEED from the list
                if(!tabOrderArray.contains("MY_FEEDS"))
                // Only this assignment depends on the missing MY_FEEDS check; the removal on the
                // next line always runs in single tab mode.
                tabOrderArray[position]="MY_FEEDS"
                tabOrderArray.remove("SECONDARY_NEWS_FEED")
            } else if(!tabOrderArray.contains("PRIMARY_NEWS_FEED") || !tabOrderArray.contains("SECONDARY_NEWS_FEED")) {
                // Uses the MY_FEEDS slot if there is one, otherwise the PRIMARY_NEWS_FEED slot, so
                // SECONDARY_NEWS_FEED is inserted right after the primary tab.
                val position = tabOrderArray.indexOf("MY_FEEDS").takeIf { it >= 0 } ?: tabOrderArray.indexOf("PRIMARY_NEWS_FEED")

                if (position >= 0)
                    tabOrderArray[position]="PRIMARY_NEWS_FEED"

                if(!tabOrderArray.contains("SECONDARY_NEWS_FEED"))
                    tabOrderArray.add(position+1, "SECONDARY_NEWS_FEED")
            }

            val tabOrderList= ArrayList<FeedOrderItem?>()

            for (value in tabOrderArray) {
                // ACTIVITIES is left out of the list when isServerVersion16_0 is true, so it is
                // also left out of the order that gets saved.
                if(value=="ACTIVITIES" && Utility.isServerVersion16_0(instance.get())) {
                    continue
                }
                // MY_FEEDS and PRIMARY_NEWS_FEED are built with fixed true, false arguments; the
                // other keys take their flag from ConfigurationCache, and any unknown key becomes
                // an UNREAD item.
                tabOrderList.add(
                    when (value) {
                        "MY_FEEDS" -> FeedOrderItem("MY_FEEDS",ConfigurationCache.myFeedTabName,true,false)
                        "PRIMARY_NEWS_FEED" -> FeedOrderItem("PRIMARY_NEWS_FEED",ConfigurationCache.primaryTabName,true,false)
                        "SECONDARY_NEWS_FEED" -> FeedOrderItem("SECONDARY_NEWS_FEED",ConfigurationCache.secondaryTabName,ConfigurationCache.secondaryOnlyFilterEnabled!!)
                        "MENTIONS" ->
                            FeedOrderItem("MENTIONS",getString(R.string.str_my_mentioned),ConfigurationCache.mentionsOnlyFilterEnabled!!)
                        "PINNED_FEEDS" ->
                            FeedOrderItem("PINNED_FEEDS",getString(R.string.unwatch),ConfigurationCache.pinnedOnlyFilterEnabled!!)
                        "ACTIVITIES" ->
                            FeedOrderItem("ACTIVITIES", getString(R.string.str_activities),ConfigurationCache.activitiesOnlyFilterEnabled!!)
                        else ->
                            FeedOrderItem("UNREAD",getString(R.string.str_unread),ConfigurationCache.unreadOnlyFilterEnabled!!)
                    }
                )
            }
            findViewById<RecyclerView>(R.id.feedFilterOrderRecyclerView)!!.layoutManager =  LinearLayoutManager(instance.get())
            itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.feedFilterOrderRecyclerView)!!)
            // The activity is passed as OnDirty so that the adapter can call setDirty.
            feedFilterOptionAdapter =  FeedFilterOptionAdapter(instance.get() as Context, tabOrderList as ArrayList<FeedOrderItem>,instance.get() as OnDirty)
            findViewById<RecyclerView>(R.id.feedFilterOrderRecyclerView)!!.adapter = feedFilterOptionAdapter
        }
    }

    /**
     * Created as a property initializer, so it already exists when onCreate calls loadFeedOrder;
     * it allows vertical long-press drags only.
     */
    private val itemTouchHelper = ItemTouchHelper(
        object :
            ItemTouchHelper.Callback() {


            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, INITIAL_FLAG)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Rows may only trade places with rows of the same view type.
                if (viewHolder.itemViewType != target.itemViewType) {
                    return false
                }

                val fromPosition: Int = viewHolder.absoluteAdapterPosition
                val toPosition: Int = target.absoluteAdapterPosition

                // The backing list is moved before notifyItemMoved so that it stays in the
                // on-screen order that saveFeedSettings reads. Dragging position 2 to 0 in [A,B,C]
                // removes C to give [A,B], then inserts it to give [C,A,B].
                val item: FeedOrderItem =
                    feedFilterOptionAdapter.feedOrderList.removeAt(fromPosition)
                feedFilterOptionAdapter.feedOrderList.add(toPosition, item)

                recyclerView.adapter!!.notifyItemMoved(fromPosition, toPosition)

                isTabOrderChange =true
                return true
            }


            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return false
            }
        })

    private fun updateCommentOrderLabel() {
        // Only "NTO" shows newest to oldest; any other value, including null, shows oldest to
        // newest.
        findViewById<TextView>(R.id.displayOrderText).text = if (Engage.commentsOrder == "NTO") {
            getString(R.string.str_newest_to_oldest)
        } else{
            getString(R.string.str_oldest_to_newest)
        }
    }

    /**
     * Handles back in two states. When the rename fragment container is visible, it closes the
     * fragment and returns to the main layout. Otherwise it sets the activity result from the
     * change flags and finishes.
     */
    private fun handleBack() {
        if (findViewById<FrameLayout>(R.id.container).isShown) {
            val fragment = supportFragmentManager.findFragmentByTag("showInFeed")
            if (fragment != null) {
                val showInFeedFragment = fragment as ShowInFeedFragment
                    if(showInFeedFragment.isDirty) {

                        val isSingleTab = showInFeedFragment.isSingleTab
                        val primaryNewFeedTabName = showInFeedFragment.requireView().findViewById<EditText>(R.id.primaryRenameEdit).text.toString()
                        val secondaryNewFeedTabName = showInFeedFragment.requireView().findViewById<EditText>(R.id.secondaryRenameEdit).text.toString()
                        val myFeedTabName = showInFeedFragment.requireView().findViewById<EditText>(R.id.myFeedRenameEdit).text.toString()
                        // The My Feeds name is required only in single tab mode, while the primary
                        // and secondary names are always required. On a blank name a toast is
                        // shown and the method returns with the fragment still open.
                        if ((isSingleTab && TextUtils.isEmpty(myFeedTabName)) || TextUtils.isEmpty(primaryNewFeedTabName) || TextUtils.isEmpty(secondaryNewFeedTabName)) {
                            MAToast.makeText(instance.get(), getString(R.string.name_validity),  Toast.LENGTH_LONG)
                            return

                        }else{
                            // Marks the screen dirty so that leaving it later saves the settings
                            // and returns RESULT_OK.
                            isDirty = true
                            headerBar.showProgressLoaderInUI()
                            RequestUtility.saveFeedRenameTabsConfiguration(instance.get(),primaryNewFeedTabName,secondaryNewFeedTabName,myFeedTabName,isSingleTab)


                        }
                    }
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
            findViewById<FrameLayout>(R.id.container).hide()
            findViewById<LinearLayout>(R.id.mainLayout).show()
            Utility.hideKeyboard(instance.get())
            headerBar.setActivityName(ConfigurationCache.InboxLabel+" "+getString(R.string.settings_str), instance.get(), true)

        } else {
            var intent: Intent? =null
            // The first matching branch wins, so when isDirty is set the later extras such as
            // commentOrder or teamFilter are never added. If no branch matches, setResult is not
            // called.
            if (isDirty || (isServerMadeDirty && serverChangeList.size>1)) {
                saveFeedSettings()
                intent = Intent()
                setResult(Activity.RESULT_OK, intent)
            } else if (isTabOrderChange || (isServerMadeDirty && serverChangeList.contains("tabOrderChange"))) {
                // When the server reported the tab order change, no local save is made and the
                // caller gets the TabOrderChanges extra instead.
                if(!isServerMadeDirty)
                    saveFeedSettings()
                intent = Intent()
                if (isServerMadeDirty)
                    intent.putExtra("TabOrderChanges",true)
                setResult(Activity.RESULT_OK, intent)
            }
            else if (isTeamFilterChange || (isServerMadeDirty && serverChangeList.contains("teamFilterChange"))) {
                    saveFeedSettings()
            intent = Intent().apply {
                putExtra("teamFilter",true)
            }
                setResult(Activity.RESULT_OK, intent)
            }else if(isCommentOrderChange || (isServerMadeDirty && serverChangeList.contains("comments_order"))){
                // No save here, because onCommentOrderSelected already sent the new order to the
                // server.
                intent = Intent().apply {
                    putExtra("commentOrder",true)
                }
                setResult(Activity.RESULT_OK, intent)
            }else if(isServerMadeDirty || serverChangeList.contains("UnreadFeedAppreance") || serverChangeList.contains("SingleTab")){
                intent = Intent().apply {
                    putExtra("isServerMadeDirty",isServerMadeDirty)
                }
                setResult(Activity.RESULT_OK, intent)
            }

            Log.d("FEEDSETTINGBACK", "isServerMadeDirty--" + isServerMadeDirty)
            Log.d("FEEDSETTINGBACK", "isDirty--" + isDirty)
            isActivityPerformed = true
            finish()
        }
    }

    /**
     * which is the chosen dialog index and location the current one; nothing is sent when they
     * match. Index 0 selects ALL_PRIMARY_SECONDARY_FEEDS and any other index ALL_PRIMARY_FEEDS. No
     * change flag is set.
     */
    fun onUnreadTabOptionSelected(location: Int, dialog: DialogInterface, which: Int) {
        if(which!=location){
            ConfigurationCache.unreadFeedAppear = if(which==0) "ALL_PRIMARY_SECONDARY_FEEDS" else "ALL_PRIMARY_FEEDS"
            updateCommentOrderLabel()
            RequestUtility.saveUnreadTabConfiguration(instance.get(), ConfigurationCache.unreadFeedAppear)
        }
        dialog.dismiss()
    }

    /**
     * Index 0 maps to "NTO" and any other index to "OTN". The value is sent to the server and
     * written to preferences at once, and isCommentOrderChange lets handleBack return the
     * commentOrder extra.
     */
    fun onCommentOrderSelected(location: Int, dialog: DialogInterface, which: Int) {
        if(which!=location) {
            Engage.commentsOrder = if(which==0) "NTO" else "OTN"
            updateCommentOrderLabel()
            RequestUtility.saveCommentOrderConfiguration(instance.get(), Engage.commentsOrder)
            ConfigurationPreferencesManager.getInstance(instance.get()).setValue("comments_order", Engage.commentsOrder)
            isCommentOrderChange = true
        }
        dialog.dismiss()

    }

    /**
     * Turns responses into messages for handleUI, where what is 1, arg1 is the request type and
     * arg2 is 3 for success or 4 for error. Request 10, empty responses and unlisted request types
     * post nothing.
     */
    override fun cacheModified(transaction: MTransaction): MResponse? {
        val response: HashMap<String, Any>? = transaction.mResponse.response
        val mResponse = super.cacheModified(transaction)
        if (response != null) {
            var message: Message? = null
            if (response.size > 0) {
                val requestType = transaction.requestType
                Log.d("feedSetting", "cacheModified() :requestType $requestType")

                // arg2 of the posted message: 3 on response success, 4 on response failure
                if (requestType == 10) {
                    return mResponse
                } else if (mResponse.isError) {
                    when (requestType) {

                        585, 586, 587 -> {
                            message = mHandler.obtainMessage(1, requestType, 4, mResponse.errorString)

                        }
                        439 -> {

                            // This extra message has what -1, so handleUI passes it to
                            // super.handleUI. It is sent before the what 1 message.
                            message = mHandler.obtainMessage(-1, 0, 0, mResponse.errorString)
                            mHandler.sendMessage(message)

                            if (requestType == 439) {
                                message = mHandler.obtainMessage(1, requestType, 4)
                            }
                        }
                        else -> return mResponse
                    }
                } else {
                    when (requestType) {

                        439, 585->
                            message = mHandler.obtainMessage(1, requestType, 3)
                        589->{
                            // The casts expect the 589 response to hold these keys with Boolean
                            // and string list values.
                            isServerMadeDirty = response["isServerMadeDirty"] as Boolean
                            serverChangeList = response["serverChangeList"] as ArrayList<String>
                            Log.d("feedSetting", "serverChanges:$serverChangeList")
                            message = mHandler.obtainMessage(1, requestType, 3)
                            // Stores the current activities flag from ConfigurationCache in
                            // preferences.
                            PulsePreferencesUtility.get(instance.get()!!).edit().putBoolean("is_activities_enable", ConfigurationCache.isActivitiesEnable).apply()

                        }
                        else -> return mResponse
                    }
                }
                mHandler.sendMessage(message!!)
            }
        }

        return mResponse
    }

    /**
     * Only messages with what 1 are handled here; every other message goes to the base class. The
     * failure branches that do not return fall through to the shared toast at the end, which is
     * skipped when the error text is blank.
     */
    override fun handleUI(msg: Message) {
        if (msg.what == 1) {

            when (msg.arg1) {
                // On failure the label is redrawn from Engage.commentsOrder after the toast is
                // shown.
                586 -> {
                    if (msg.arg2 == 4) {
                        if (msg.obj != null && (msg.obj as String).trim { it <= ' ' }.isNotEmpty())
                            MAToast.makeText(BaseActivity.baseIntsance.get(), msg.obj as String, Toast.LENGTH_LONG)
                        updateCommentOrderLabel()
                    }
                    return
                }
                585 -> {
                    headerBar.hideProgressLoaderInUI()
                    if (msg.arg2 == 4) {
                        if (msg.obj == null || (msg.obj as String).trim { it <= ' ' }.isEmpty())
                            return
                    }else{
                        // A successful reply rebuilds the list from the refreshed cache.
                        loadFeedOrder()
                        return
                    }
                }
                587->{
                    headerBar.hideProgressLoaderInUI()
                    if (msg.arg2 == 4) {
                        if (msg.obj == null || (msg.obj as String).trim { it <= ' ' }.isEmpty())
                            return
                    }else{

                        return
                    }
                }
                439 -> {
                    headerBar.hideProgressLoaderInUI()
                    if (msg.arg2 == 4) {
                        // revert the switch when saving the team filter failed
                        if (msg.arg1 == 439)
                            // Flipping the switch back also fires its listener, which sets
                            // isTeamFilterChange.
                            findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked =!findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked
                        return
                    }else {
                        // On success the switch state becomes the stored team filter value.
                        Engage.isFeedTeamFilterEnable = findViewById<SwitchCompat>(R.id.feed_filter_setting_switch)?.isChecked == true
                        ConfigurationPreferencesManager.getInstance(instance.get()).setValue("enable_news_feed_filter", Engage.isFeedTeamFilterEnable)
                        return
                    }
                }

                // A successful settings load refreshes every section, and updateTeamFilter may set
                // isTeamFilterChange through the listener if the value differs.
                589->{
                    headerBar.hideProgressLoaderInUI()
                    if (msg.arg2 != 4) {
                        loadFeedOrder()
                        updateCommentOrderLabel()
                        updateTeamFilter()
                        showFeedMode()
                        return
                    }

                }
                else -> return
            }
            if (msg.obj != null && (msg.obj as String).trim { it <= ' ' }.isNotEmpty())
                MAToast.makeText(BaseActivity.baseIntsance.get(), msg.obj as String, Toast.LENGTH_LONG)
            return
        }
        super.handleUI(msg)
    }

    /**
     * Index 1 selects the recommended view. The choice is kept only in ConfigurationCache and
     * isDirty, so it is saved when the user leaves through handleBack.
     */
    fun onFeedModeSelected(location: Int, dialog: DialogInterface, which: Int) {
        if(which!=location) {
            ConfigurationCache.isFeedRecommendedView =(which==1)
            isDirty = true
            showFeedMode()
        }
        dialog.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK from request code 132 marks the screen dirty.
        if (resultCode == Activity.RESULT_OK && requestCode == 132) {
            isDirty = true
        }
    }

    /**
     * The hardware back key is always handled by handleBack and reported as consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var result=false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            result=true
        }else{
            result = super.onKeyDown(keyCode, event)
        }
        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result=false
        // The toolbar home button takes the same path as the back key.
        if(item.itemId == android.R.id.home ){
            handleBack()
            result=true
        }else{
            result=super.onOptionsItemSelected(item)
        }
        return result
    }
    override fun onResume() {
        super.onResume()
        // Shows the mode section again on each resume, using the current cache values.
        showFeedMode()
    }

    /**
     * Called by the adapter; it counts as a change in tab order.
     */
    override fun setDirty() {
        isTabOrderChange = true
    }

    private fun updateTeamFilter() {
        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked = Engage.isFeedTeamFilterEnable
        // The switch is always enabled again, whatever state it had before.
        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isEnabled = true
    }

    /**
     * Does anything only on servers where isServerVersion16_0 is true, and otherwise hides the
     * mode card. The recommended view hides the classic controls, such as tab order, filters and
     * the team card, while the classic view shows them.
     */
    fun showFeedMode() {
        if (Utility.isServerVersion16_0(instance.get())) {
            MAThemeUtil.setSwitchColor(findViewById<SwitchCompat>(R.id.autoMarkAsReadSwitch))
            // The value is set before the listener below is attached again, but from the second
            // call on the earlier listener is still active and sets isDirty if the value changes.
            findViewById<SwitchCompat>(R.id.autoMarkAsReadSwitch).isChecked = ConfigurationCache.isFeedMarkAsReadInScroll
            if (!ConfigurationCache.isFeedRecommendedView) {
                findViewById<CardView>(R.id.feedTabConfig).show()
                findViewById<CardView>(R.id.showInFeed).show()
                findViewById<CardView>(R.id.appearAsUnread).show()
                findViewById<TextView>(R.id.feedFilterOptTxt).show()
                findViewById<RecyclerView>(R.id.feedFilterOrderRecyclerView).show()
                findViewById<CardView>(R.id.teamFilterCard).show()
                findViewById<TextView>(R.id.selectedMode).setText(R.string.str_classic)
            } else {
                findViewById<CardView>(R.id.feedTabConfig).hide()
                findViewById<CardView>(R.id.showInFeed).hide()
                findViewById<CardView>(R.id.appearAsUnread).hide()
                findViewById<TextView>(R.id.feedFilterOptTxt).hide()
                findViewById<RecyclerView>(R.id.feedFilterOrderRecyclerView).hide()
                findViewById<CardView>(R.id.teamFilterCard).hide()
                findViewById<TextView>(R.id.selectedMode).setText(R.string.str_recommended)
            }

            // Attached again on each call; a toggle updates the cache and sets isDirty so that
            // handleBack saves the settings.
            findViewById<SwitchCompat>(R.id.autoMarkAsReadSwitch).setOnCheckedChangeListener { _, isFeedMarkAsReadInScroll ->
                isDirty = true
                ConfigurationCache.isFeedMarkAsReadInScroll = isFeedMarkAsReadInScroll
            }
        }else{
            findViewById<CardView>(R.id.feedMode).hide()
            findViewById<TextView>(R.id.feedModeTxt).hide()
        }

    }


}
