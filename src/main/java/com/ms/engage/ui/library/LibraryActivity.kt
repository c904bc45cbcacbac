/*
 * Hosts a three-level library browser in one container: the list of libraries, the categories of a
 * chosen library, and the items of a chosen category. Moving forward goes through
 * attachCategoryLibraryFragment and attachLibraryItemFragment, which swap the fragment and rebuild
 * the toolbar. Along the way, currentFragment records the level so that the back key and the home
 * button step one level up or finish. When a libId extra is present, the activity skips the list
 * and first requests that library's details. cacheModified turns responses for request types 646,
 * 647 and 696 into mHandler messages, using arg2 3 for success and 4 for error, and handleUI
 * refreshes or attaches the fragment it finds by tag.
 */
package com.ms.engage.ui.library

import android.app.Activity
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.R.id
import com.ms.engage.R.layout
import com.ms.engage.model.LibraryCategoryModel
import com.ms.engage.model.LibraryModel
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.library.fragment.BaseLibraryFragment
import com.ms.engage.ui.library.fragment.LibraryCategoryListFragment
import com.ms.engage.ui.library.fragment.LibraryItemListFragment
import com.ms.engage.ui.library.fragment.LibraryListFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.menudrawer.MenuDrawer
import java.lang.ref.WeakReference
import java.util.Locale
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class LibraryActivity : EngageBaseActivity(), OnComposeActionTouch {
    /**
     * Set by attachCategoryLibraryFragment and updated in place by the 696 success path;
     * updateGovernanceIcon and the governance click use it with !!, so it must be non-null before
     * either runs.
     */
    var selectModel: LibraryModel? = null
    var selectCategory: LibraryCategoryModel? = null
    /**
     * Filled by updateComposeButton and handed to the compose dialog on touch; when it is empty
     * the compose button is hidden.
     */
    private var shareActions: ArrayList<String>? = null
    /**
     * Read from the FROM_LINK extra; it picks which setActivityName overload builds the list-level
     * title.
     */
    var isFromLink = false
    /**
     * Read from preferences with default "D"; onKeyDown only compares it against "POST".
     */
    var landingPage: String? = null
    var moreOptionsPopup: PopupWindow? = null
    lateinit var headerBar: MAToolBar
    /**
     * Weak reference to this activity, passed to utilities and listeners instead of this; it is
     * lateinit, so it must be assigned before any other member is used.
     */
    lateinit var instance: WeakReference<LibraryActivity>
    /**
     * Holds MODEL, CATEGORY or ITEM; handleBack, onKeyDown and onServiceStart all branch on it, so
     * every attach path must set it.
     */
    var currentFragment = MODEL
    /**
     * Names of header icons shown at list level ("Chat", "NOTIFICATION"), passed to
     * addUniversalMenuItems.
     */
    val iconList = ArrayList<String>()
    /**
     * Empty means start at the library list; non-empty means open straight into that library's
     * categories after a details request.
     */
    var libID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so every later instance.get() in this method, including
        // inside updateComposeButton, returns this activity.
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setMenuDrawer(layout.library_layout)
        landingPage = PulsePreferencesUtility.get(this).getString("domain_landing_page", "D")
        if (intent != null && intent.extras != null) {
            isFromLink = intent.extras!!.getBoolean("FROM_LINK", false)
            // Only read when the key exists, so libID stays "" otherwise.
            if(intent.extras!!.containsKey("libId")) libID = intent.extras!!.getString("libId","")!!
        }

        openScreenFromPendingIntent(intent)

        updateComposeButton()
        val compose_btn: View = findViewById(id.compose_btn)
        com.ms.engage.utils.Utility.setComposeBtnColor(instance.get(), compose_btn)
        compose_btn.setOnTouchListener(instance.get())
        // headerBar must exist before openLibraryScreen, which calls methods on it in both
        // branches.
        headerBar = MAToolBar(instance.get(), findViewById(id.toolbar))
        openLibraryScreen()
    }

    private fun openLibraryScreen() {
        if(libID.isNotEmpty()){
            val mt_progress_large: RelativeLayout = findViewById(id.mt_progress_large)
            // The spinner stays visible until handleUI receives the 696 message and hides it.
            mt_progress_large.show()
            // No fragment is attached yet, so on success handleUI finds no
            // "LibraryCategoryListFragment" and calls attachCategoryLibraryFragment with the
            // returned model.
            RequestUtility.getLibraryDetails(instance.get(), libID)
        }else {
            supportFragmentManager.beginTransaction().replace(
                id.container, LibraryListFragment.getInstance(),
                "LibraryListFragment"
            ).commit()
            currentFragment = MODEL
            headerBar.removeAllActionViews()
            // Cleared on every call, because handleBack re-enters this method from CATEGORY and
            // the icons would otherwise be added twice.
            iconList.clear()
            if (isFromLink) headerBar.setActivityName(
                ConfigurationCache.LibraryLabel,
                instance.get(),
                isFromLink
            ) else headerBar.setActivityName(
                ConfigurationCache.LibraryLabel, instance.get(), false, false, true
            )
            // "Chat" is only recorded when setWhatsNewIcon returns true.
            if ((headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount))) {
                iconList.add("Chat")
            }
            if (headerBar.showNotificationIcon(instance.get()))
                iconList.add("NOTIFICATION")
            // Universal menu items and the more dialog are only built for Solr-based search.
            if (ConfigurationCache.isSolrBaseSearch) {
                val moreOptionsList = ArrayList<HeaderIconModel>()
                HeaderIconUtility.addUniversalMenuItems(
                    iconList,
                    moreOptionsList,
                    ConfigurationCache.LibraryLabel,
                    "library",
                    instance.get()!!
                )
                HeaderIconUtility.showMoreDialog(
                    moreOptionsList,
                    headerBar,
                    instance.get()!!
                )
            }
            updateComposeButton()
            val navigation: RelativeLayout = findViewById(id.bottomNavigation)
            navigation.show()
        }
    }

    /**
     * Shows the icon coloured by govStatus when selectModel has a governance model, and hides it
     * otherwise.
     */
    private fun updateGovernanceIcon(govIcon: TextAwesome) {
        if (selectModel!!.governanceModel != null) {
            govIcon.show()
            KUtility.setGovernanceIconColor(
                instance.get()!!,
                govIcon,
                selectModel!!.governanceModel!!.govStatus
            )
        } else
            govIcon.hide()
    }

    private fun updateComposeButton() {
        val appShareActions = Utility.getAppsRelatedShareActions(
            instance.get(),
            "Libraries",
            false
        )
        // A fresh ArrayList is built from the utility's result; its emptiness decides the button's
        // visibility.
        shareActions = ArrayList(appShareActions.toList())
        if (shareActions!!.isNotEmpty()) {
            findViewById<View>(id.compose_btn).show()
        } else findViewById<View>(id.compose_btn).hide()
    }

    /**
     * MODEL finishes the activity. CATEGORY goes back to the list only when the list was the entry
     * point (libID empty), and finishes otherwise. ITEM reattaches the category level for the same
     * selectModel.
     */
    private fun handleBack() {
        Utility.hideKeyboard(instance.get())
        when (currentFragment) {
            MODEL -> {
                isActivityPerformed = true
                finish()
            }
            CATEGORY -> {
                if(libID.isEmpty()) openLibraryScreen()
                else{
                    isActivityPerformed = true
                    finish()
                }
            }
            ITEM -> {
                attachCategoryLibraryFragment(selectModel)
            }
        }
    }

    fun attachCategoryLibraryFragment(model: LibraryModel?) {
        // Stored before the fragment commit and the header update, both of which depend on the
        // chosen library.
        selectModel = model
        supportFragmentManager.beginTransaction()
            .replace(
                id.container, LibraryCategoryListFragment.instance,
                "LibraryCategoryListFragment"
            ).commit()
        // The what's-new icon is hidden here, and the action views are cleared below, so
        // list-level icons do not carry into the category level.
        headerBar.hideWhatsNewIcon()

        headerBar.setActivityName(selectModel?.name, instance.get(), true)
        headerBar.removeAllActionViews()
        // This resource id serves as the tag of the governance action button; onClick and handleUI
        // find the button by it.
        val govIcon = id.govIcon
        // The governance button is only added when governance or archiving is enabled for this
        // library; otherwise no button carries the govIcon tag.
        if (KUtility.isGovernanceOrArchivedEnabled(
                instance.get()!!, selectModel!!.governanceModel, selectModel!!.govEnabled, false
            )
        ) {
            headerBar.setTextAwesomeButtonAction(
                govIcon,
                R.string.fal_fa_check_circle,
                instance.get()
            )
            updateGovernanceIcon(headerBar.getActionBtnTextByTag(govIcon) as TextAwesome)
        }
        currentFragment = CATEGORY
        findViewById<TextAwesome>(id.compose_btn).hide()

        val navigation: RelativeLayout = findViewById(id.bottomNavigation)
        navigation.hide()
    }

    fun attachLibraryItemFragment(model: LibraryCategoryModel?) {
        selectCategory = model
        // The item fragment is tagged "LibraryCategoryListFragment", the same tag as the category
        // level; handleUI for 647 looks it up by this tag and checks its type.
        supportFragmentManager.beginTransaction().replace(
            id.container, LibraryItemListFragment.getInstance(),
            "LibraryCategoryListFragment"
        ).commit()
        headerBar.setActivityName(selectCategory?.name, instance.get(), true)
        headerBar.removeAllActionViews()
        currentFragment = ITEM
        findViewById<TextAwesome>(id.compose_btn).hide()
        val navigation: RelativeLayout = findViewById(id.bottomNavigation)
        navigation.hide()
    }

    /**
     * The base class handles the response first, and only responses it leaves unhandled are routed
     * here. Messages use what 1, arg1 set to the request type, and arg2 set to 4 with errorString
     * on error or 3 with a payload on success.
     */
    public override fun cacheModified(networkTransaction: MTransaction?): MResponse {
        Log.d("QuestionReviewActivity", "cacheModified() : BEGIN")
        val mResponse = super.cacheModified(networkTransaction)
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                when (networkTransaction?.requestType) {
                    // Errors for all three library request types are posted, so handleUI can hide
                    // the progress indicator or refresh the list and show the error text.
                    646, 647, 696 ->
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1,
                                networkTransaction!!.requestType, 4, mResponse.errorString
                            )
                        )
                    else -> super.cacheModified(networkTransaction)
                }
            } else {
                when (networkTransaction?.requestType) {
                    // For 646 and 647, success passes networkTransaction.extraInfo as the message
                    // object.
                    646, 647 ->
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1, networkTransaction!!.requestType,
                                3, networkTransaction.extraInfo
                            )
                        )

                    // library details response
                    696 -> {
                        // The model is read from response["data"]["model"]; when "data" is absent,
                        // no message is posted.
                        if (networkTransaction!!.mResponse.response["data"] != null) {
                            val model = (networkTransaction.mResponse.response["data"] as HashMap<*, *>)["model"]
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    1, networkTransaction.requestType,
                                    3, model
                                )
                            )
                        }
                    }

                    else -> super.cacheModified(networkTransaction)
                }
            }
        }
        Log.d("QuestionReviewActivity", "cacheModified() : END")
        return mResponse
    }

    /**
     * Messages run on the handler's thread, so fragment lookups and view changes happen here
     * rather than in cacheModified.
     */
    override fun handleUI(msg: Message?) {
        when {
            msg == null -> {
            }
            msg.what == 1 && msg.arg1 == 646 -> {
                // A toast appears only for an error with text; the list fragment is refreshed in
                // both cases.
                if (msg.arg2 == 4 && msg.obj != null) {
                    MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
                }
                val fragment: Fragment? = supportFragmentManager.findFragmentByTag(
                    "LibraryListFragment"
                )
                if (fragment != null && fragment is BaseLibraryFragment) {
                    fragment.setDataList(true)
                }
            }
            msg.what == 1 && msg.arg1 == 647 -> {
                if (msg.arg2 == 4 && msg.obj != null) {
                    MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
                }
                val fragment: Fragment? = supportFragmentManager.findFragmentByTag(
                    "LibraryCategoryListFragment"
                )
                // The fragment is refreshed only when the found fragment is the item level, so a
                // 647 arriving while the category level holds the tag is ignored.
                if (fragment != null && fragment is LibraryItemListFragment) {
                    // For 647, extraInfo on success is read as a Boolean and stored in isGotZero
                    // before the list refresh.
                    if (msg.arg2 == 3 && msg.obj != null) fragment.isGotZero = msg.obj as Boolean
                    fragment.setDataList(true)
                }
            }
            msg.what == 1 && msg.arg1 == 696 -> {
                val mt_progress = findViewById<RelativeLayout>(id.mt_progress_large)
                mt_progress.hide()
                // Error text is shown if present; nothing else changes, and the current fragment
                // stays.
                if (msg.arg2 == 4) {
                    if (msg.obj != null) MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
                } else {
                    val commentHsFragment: Fragment? = supportFragmentManager.findFragmentByTag(
                        "LibraryCategoryListFragment"
                    )

                    // If the category fragment is already attached, this is a reload: the new data
                    // is merged into selectModel instead of replacing it.
                    if (commentHsFragment != null && commentHsFragment is LibraryCategoryListFragment) {
                        if (msg.obj != null) {
                            val model: LibraryModel = msg.obj as LibraryModel
                            selectModel!!.categoryList = model.categoryList
                            // Governance fields are only copied when the governance button exists,
                            // that is, when it was added in attachCategoryLibraryFragment.
                            if (headerBar.getActionBtnTextByTag(id.govIcon) != null) {
                                selectModel!!.govEnabled = model.govEnabled
                                selectModel!!.governanceModel = model.governanceModel
                                updateGovernanceIcon(headerBar.getActionBtnTextByTag(id.govIcon) as TextAwesome)
                            }
                        }
                        commentHsFragment.setDataList(true)
                    } else {
                        // First load after a libId start: the category level is attached with the
                        // returned model, which becomes selectModel.
                        attachCategoryLibraryFragment(msg.obj as LibraryModel)
                    }
                }
            }
            else -> super.handleUI(msg)
        }
    }

    override fun hideComposeBtn() {
        // Only alpha changes, so the view keeps its visibility and layout space; showComposeBtn
        // restores it.
        findViewById<View>(id.compose_btn).alpha = 0f
    }

    override fun onClick(v: View?) {
        // Only the governance action button is handled here; any other tag on image_action_btn is
        // consumed without effect.
        when (v!!.id) {
            id.image_action_btn -> {
                val tag = v.tag
                if (tag == id.govIcon) {
                    KUtility.showGovernanceDialog(
                        instance.get()!!,
                        selectModel!!.governanceModel!!,
                        ConfigurationCache.LibrarySingularName.lowercase(Locale.ROOT),
                        selectModel!!.govEnabled
                    )
                }
                return
            }

            else -> super.onClick(v)
        }
    }

    /**
     * The back key is always consumed; all other keys return false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {

                when (mMenuDrawer.drawerState) {
                    // drawer opening or open
                    4, 8 -> mMenuDrawer.closeMenu()
                    else -> {
                        // Unless the landing page is "POST", the drawer selection is reset to the
                        // stored landing page index before going back out of the activity.
                        if (!landingPage.equals("POST", ignoreCase = true) &&
                            (currentFragment == MODEL || (currentFragment == CATEGORY && libID.isNotEmpty()))
                        ) {
                            // The stored landing index, or Constants.DEFAULT_MODEL_POSITION when
                            // none is stored, becomes the drawer selection and the active screen
                            // position.
                            val pos = PulsePreferencesUtility.get(
                                this
                            ).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                            MenuDrawer.setSelectedIndex(pos)
                            com.ms.engage.utils.Utility.setActiveScreenPosition(instance.get(), pos)
                            isActivityPerformed = true
                        }
                        // handleBack runs after the drawer reset, and only when the drawer is not
                        // opening or open.
                        handleBack()
                    }
                }
                return true
            }
        }
        return false
    }

    override fun onMoreClick() {
        // The same share-action query as updateComposeButton, but passing true, and the list is
        // rebuilt for each click.
        val appShareActions = Utility.getAppsRelatedShareActions(
            instance.get(),
            "Libraries",
            true
        )
        val dialog = Utility.openComposeDialog(instance.get() as Activity?, ArrayList(appShareActions!!.toList()))
        dialog!!.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {handleBack(); return true}
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onServiceStart() {
        super.onServiceStart()
        // Only the list level reloads on service start; the call passes false, unlike the response
        // handlers, which pass true.
        if(currentFragment == MODEL) {
            val fragment: Fragment? =
                supportFragmentManager.findFragmentByTag("LibraryListFragment")
            if (fragment != null && fragment is BaseLibraryFragment) {
                fragment.setDataList(false)
            }
        }
    }

    /**
     * The compose button shrinks from full to half scale on press and restores on cancel.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when {
            v.id == id.compose_btn -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> v.startAnimation(
                        UiUtility.getAnimation(
                            1.0f,
                            0.5f
                        )
                    )
                    MotionEvent.ACTION_UP -> {
                        // The compose dialog opens only when startViewAnimation returns the
                        // compose button's id; performClick is still called so click handling and
                        // accessibility see the tap.
                        if (ViewHelper.startViewAnimation(1.0f, 0.5f, v) == id.compose_btn) {
                            val dialog = Utility.openComposeDialog(instance.get() as Activity?, shareActions)
                            dialog.show()
                        }
                        v.performClick()
                    }
                    MotionEvent.ACTION_CANCEL -> v.startAnimation(
                        UiUtility.getAnimation(
                            0.5f,
                            1.0f
                        )
                    )
                }
                // Compose button touches are always consumed, and the method also returns true
                // after delegating other views to super.
                return true
            }

            else -> super.onTouch(v, event)
        }

        return true
    }

    override fun showComposeBtn() {
        findViewById<View>(id.compose_btn).alpha = 1f
    }

    companion object {
        /**
         * These three values are the only ones assigned to currentFragment.
         */
        const val MODEL = "MODEL"
        const val CATEGORY = "CATEGORY"
        const val ITEM = "ITEM"
    }
}
