/*
 * Builds the toolbar's overflow and popup menus and opens search. The type constants tag
 * HeaderIconModel entries. The name constants are matched against the icons already on the bar so
 * that addUniversalMenuItems can skip duplicates. Which universal items are added depends on chat
 * mode, the 16.0 server check and search configuration. openSearch uses the same server check to
 * pick a native search screen or a web search page, and showMoreOptionsAsPopup sizes a popup list
 * to its longest label.
 */
package com.ms.engage.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.BaseWebView
import com.ms.engage.ui.MultiActionClickListener
import com.ms.engage.ui.ActionClickListener6
import com.ms.engage.ui.docs.ActionClickListener
import com.ms.engage.ui.docs.DocsActionClickListener
import com.ms.engage.ui.search.MASearchView
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

object HeaderIconUtility {

    //HeaderIconModel type
    const val Chat = 1
    const val Notification = 2
    /**
     * Normal equals the default type in HeaderIconModel, so entries built without a type are
     * normal items.
     */
    const val Normal = 3
    const val Divider = 4

    /**
     * Entry names compared against the bar's icon list; within this object only CHAT and
     * NOTIFICATION are checked, in addUniversalMenuItems.
     */
    const val ORG_CHAT = "ORG_CHAT"
    const val CHAT = "Chat"
    const val NOTIFICATION = "NOTIFICATION"
    const val FILTER= "FILTER"
    const val REFRESH = "REFRESH"
    const val THREE_DOT = "THREE_DOT"
    const val SORT = "SORT"
    const val SHARE = "SHARE"
    const val ADD_CO_WORKER = "ADD_CO_WORKER"


    /**
     * Lowercase module keys for search; openSearch forwards whatever key it gets as the key extra.
     */
    const val Search_Key_event = "event"
    const val Search_Key_message = "message"
    const val Search_Key_post = "post"
    const val Search_Key_people = "people"
    const val Search_Key_Feed = "feed"
    const val Search_Key_file = "file"
    const val Search_Key_page= "page"
    const val Search_Key_note= "note"
    const val Search_Key_idea= "idea"
    const val Search_Key_Wiki= "wiki"
    const val Search_Key_tracker= "tracker"
    const val Search_Key_library= "library"
    const val Search_Key_team= "team"

    const val TOP_BAR_ICON_MAX_SIZE = 3
    const val TOP_BAR_ICON_SIZE = 2


    /**
     * A divider is appended only after existing entries, so a menu never starts with one. It has
     * an empty name, icon 0 and no listener.
     */
    fun addDividerItem(iconList:ArrayList<HeaderIconModel>){
        if (iconList.isNotEmpty()){
            iconList.add(HeaderIconModel("",0,Divider,null))
        }
    }

    /**
     * Appends items in this order: divider, chat, notifications, module search, then whole-network
     * search. iconList holds names already on the bar, and chat or notifications are skipped when
     * present there. The divider goes in first even if nothing follows it. Example: the server
     * check passes, activities are enabled, Solr search is on, key is "post" and NOTIFICATION is
     * absent; a non-empty menu then gains divider, notifications, module search and network
     * search.
     */
    fun addUniversalMenuItems(iconList:ArrayList<String>,menuList:ArrayList<HeaderIconModel>, module:String,key:String,context:BaseActivity){
        addDividerItem(menuList)
            if (!iconList.contains(CHAT) && AppManager.isMangoChat && context.resources.getBoolean(R.bool.showHeaderNotifCounter)) {

                // This is the feed.setting MultiActionClickListener, a different class from the
                // imported ui MultiActionClickListener used in showMoreDialog.
                val menuListener = com.ms.engage.ui.feed.setting.MultiActionClickListener(context, 5)

                menuList.add(HeaderIconModel(context.getString(R.string.chat_display_name),0,Chat,menuListener))
            }

        // Notifications and module search appear only when the 16.0 server check passes; module
        // search also needs a non-empty key.
        if (Utility.isServerVersion16_0(context)) {
            if (ConfigurationCache.isActivitiesEnable &&  !iconList.contains(NOTIFICATION)) {
                val menuListener = ActionClickListener(context, 7)
                menuList.add(HeaderIconModel(context.getString(R.string.str_notifications),0,Notification,menuListener,module))
            }
            if (ConfigurationCache.isSolrBaseSearch && key.isNotEmpty()) {

                val menuListener = ActionClickListener6(context,
                    key, module, 2)
                // The label is the search-in string, a space, then the module name.
                menuList.add(HeaderIconModel(context.getString(R.string.str_search_in)+" "+module,0,Normal,menuListener,module))
            }
        }

        // Outside the version check, whole-network search is added whenever Solr search is on.
        if (ConfigurationCache.isSolrBaseSearch ) {
            val menuListener = DocsActionClickListener(context, 2)
            menuList.add(HeaderIconModel(context.getString(R.string.str_search_in_full_nw),0,Normal,menuListener,module))
        }


    }

    /**
     * When the 16.0 server check passes, opens the native search screen with key and module,
     * adding forTeam only when true. Otherwise it loads the mobile search page built from
     * Engage.domain and Engage.url in BaseWebView, with a forced back button and an empty title.
     */
    fun openSearch(mContext: Context, act: BaseActivity, key:String, module:String, forTeam: Boolean = false) {

        val intent: Intent
        if (Utility.isServerVersion16_0(mContext)) {
            intent =  Intent(act, MASearchView::class.java)
            intent.putExtra("key", key)
            intent.putExtra("moduleName", module)
            if (forTeam) {
                intent.putExtra("forTeam", true)
            }
        } else {
            intent = Intent(act, BaseWebView::class.java)
            intent.putExtra("url", "https://${Engage.domain}.${Engage.url}/mobile/search/index")
            intent.putExtra("forceHeaderBack",true)
            intent.putExtra("headertitle","")
            intent.putExtra("key", key)
            intent.putExtra("moduleName", module)
        }

        act.isActivityPerformed = true
        act.startActivity(intent)
    }


    /**
     * Returns true and installs the overflow icon with a listener over the list only when the list
     * has entries. An empty list leaves the toolbar untouched and returns false.
     */
    fun showMoreDialog(moreMenuList: ArrayList<HeaderIconModel>, headerBar: MAToolBar, baseActivity: BaseActivity): Boolean {
        if (moreMenuList.isNotEmpty()) {
            headerBar.showMoreMenuIcon(MultiActionClickListener(baseActivity,moreMenuList,4))
            return true
        }
        return false
    }



    /**
     * Width is a 60 dp minimum plus the measured width of longestWord, both passed through
     * UiUtility.dpToPx, so a longer label gives a wider popup; the height wraps its content. The
     * window is focusable, and the adapter receives the window itself.
     */
    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    fun showMoreOptionsAsPopup(menuList:ArrayList<HeaderIconModel>, context: BaseActivity, longestWord:String?):PopupWindow{
        // Paint() uses its default text size, so the measurement follows label length rather than
        // the list's actual font.
        val size = Paint().measureText(longestWord).toInt()
        val minWidth = UiUtility.dpToPx(context,60f)
        val actualWidth = minWidth + UiUtility.dpToPx(context, size.toFloat())
        val layoutInflater = LayoutInflater.from(context)
        val popupView = layoutInflater.inflate(R.layout.more_option_layout_popup_recycler, null)
        val layoutParams = popupView.layoutParams
        val popUpWindow = PopupWindow(popupView, actualWidth,  WindowManager.LayoutParams.WRAP_CONTENT, true)

        val optionsList: RecyclerView = popupView.findViewById(R.id.more_option_list)
        optionsList.addItemDecoration(SimpleDividerItemDecoration(context))
        optionsList.layoutManager = LinearLayoutManager(context)
        val adapter = HeaderMenuListAdapter(context, menuList,popUpWindow)
        optionsList.adapter = adapter

        // Touches outside the popup are delivered to it, and DismissOnTouchListener is installed
        // as the window's touch interceptor.
        popUpWindow.isOutsideTouchable = true

        popUpWindow.setBackgroundDrawable(null)
        popUpWindow.isTouchable = true
        popUpWindow.setTouchInterceptor(DismissOnTouchListener(popUpWindow))
        return popUpWindow
    }





}
