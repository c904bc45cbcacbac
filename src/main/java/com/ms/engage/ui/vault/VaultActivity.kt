/*
 * Runs the vault screen: it decides whether the user must pass a two-factor check or may see vault
 * content, and swaps TwoFactorAuthFragment, VaultFolderFragment, BaseVaultFragment or
 * SearchVaultFragment into the single container. Network results arrive in cacheModified, which
 * packs them into Messages with what 1, the request type as arg1 and 3 or 4 as arg2, and posts
 * them to mHandler. handleUI then routes each Message to the fragment found by its tag.
 * checkVaultAuth is the one decision point, re-entered from onCreate, onStart, UIStale, search
 * exit and a request-type-677 success. isFolderOpen records whether a folder is shown, which
 * decides what the back key does.
 */
package com.ms.engage.ui.vault

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.model.VaultModel
import com.ms.engage.model.VaultTabModel
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.feed.TypedClickListener
import com.ms.engage.ui.vault.search.SearchVaultFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class VaultActivity : EngageBaseActivity(), OnComposeActionTouch, SearchBarListener {

    /**
     * Share actions for the compose dialog; an empty list hides the compose button in onCreate and
     * showVaultContent.
     */
    private var composeItems: ArrayList<String>? = null
    var mPrefs: SharedPreferences? = null
    var isFromLink = false
    var landingPage: String? = null
    /**
     * True only while a BaseVaultFragment folder view is shown; handleBack uses it to go back to
     * the folder list instead of finishing.
     */
    var isFolderOpen = false
    var moreOptionsPopup: PopupWindow? = null
    /**
     * lateinit, so it must be assigned before any instance.get()!! call in this class.
     */
    lateinit var instance: WeakReference<VaultActivity>

    /**
     * Names of header icons added by setupHeader; it is cleared on each call and passed to
     * HeaderIconUtility to build the more menu.
     */
    val iconList: ArrayList<String> = arrayListOf()

    lateinit var headerBar: MAToolBar
    /**
     * Copied from ConfigurationCache.vault2FaType in onCreate, checkVaultAuth and handleUI.
     */
    var selectedType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that instance is set before anything else in this
        // class can read it.
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)

        setMenuDrawer(R.layout.vault_layout)
        //Get 2FA Data
        selectedType = ConfigurationCache.vault2FaType

        // The reset counter goes back to 0 each time the activity is created.
        SettingPreferencesUtility.get(instance.get()!!).edit().putInt("VAULT_RESET_COUNT", 0).apply()

        intent?.extras?.let {
            isFromLink = it.getBoolean("FROM_LINK", false)
        }

        mPrefs = PulsePreferencesUtility.get(this)
        // Falls back to "D" when unset; onKeyDown compares it with "POST" to decide whether the
        // drawer selection is restored on back.
        landingPage = mPrefs!!.getString("domain_landing_page", "D")

        mPrefs!!.getInt("VAULT_SELECTED_POS", 0)

        // Runs before the compose items and header bar are built.
        openScreenFromPendingIntent(intent)

        composeItems = Utility.getAppsRelatedShareActions(
                instance.get(),
                "Libraries",
                false
        ).toList().run { ArrayList(this) }

        if (!composeItems!!.isEmpty()) {
            findViewById<TextAwesome>(R.id.compose_btn).show()
        } else {
            findViewById<TextAwesome>(R.id.compose_btn).hide()
        }
        val composeBtnView = findViewById<View>(R.id.compose_btn)
        Utility.setComposeBtnColor(instance.get(), composeBtnView)
        composeBtnView.setOnTouchListener(instance.get())
        // headerBar must exist before checkVaultAuth, because both showVaultContent and
        // showTwoFactorAuth call setupHeader on it.
        headerBar = MAToolBar((instance.get() as AppCompatActivity), findViewById<Toolbar>(R.id.toolbar))
        checkVaultAuth()
    }

    /**
     * Rebuilds the toolbar from scratch on each call, so repeated calls from the auth and content
     * paths do not stack action views.
     */
    private fun setupHeader() {
        headerBar.removeAllActionViews()
        iconList.clear()
        if (isFromLink)
            // The link-launched form passes isFromLink alone; otherwise the longer overload is
            // used with fixed flags.
            headerBar.setActivityName(ConfigurationCache.VaultLabel, (instance.get() as AppCompatActivity), isFromLink)
        else
            headerBar.setActivityName(ConfigurationCache.VaultLabel, (instance.get() as AppCompatActivity), false, false, true)
        //Icon List to show more menu
        if (headerBar.setWhatsNewIcon(
                        instance.get() as View.OnClickListener,
                        Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        ) {
            iconList.add("Chat")
        }

        if (headerBar.showNotificationIcon(
                        instance.get() as BaseActivity
                )
        ) {
            iconList.add("NOTIFICATION")
        }

        // Universal menu items are put into a more dialog only when Solr-based search is enabled
        // and fewer than three icons were added.
        if (iconList.size < 3 && ConfigurationCache.isSolrBaseSearch) {
            val newIconList: ArrayList<HeaderIconModel> = arrayListOf()

            HeaderIconUtility.addUniversalMenuItems(iconList, newIconList, "", "", instance.get()!! as BaseActivity)
            HeaderIconUtility.showMoreDialog(newIconList, headerBar, instance.get()!! as BaseActivity)
        }
    }

    /**
     * Chooses between the two-factor screen and vault content. Either path hides the activity
     * spinner first; showVaultContent may show it again.
     */
    private fun checkVaultAuth() {
        findViewById<ProgressBar>(R.id.activityProgressBar).hide()
        val vaultAuthValidity = ConfigurationCache.vaultAuthValidity
        // A missing or empty validity gives 0, which turns the expiry check off.
        val vaultTimeout = if (vaultAuthValidity.isNullOrEmpty()) 0L else vaultAuthValidity.toLong()
        // If no timestamp was ever saved, the default is the current time, so the elapsed time is
        // about 0 and the token does not count as expired.
        val vaultLastLongTimeStamp = SettingPreferencesUtility.get(instance.get()!!)
                .getLong("VAULT_TIME_OUT_LAST", System.currentTimeMillis())

        // Example: validity "300" seconds and a stamp saved 400000 ms ago gives 400 s, 400 >= 300,
        // so the token is expired; the stamp is written on a request-type-677 success in handleUI.
        val isVaultTokeExpired = vaultTimeout != 0L && TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - vaultLastLongTimeStamp) >= vaultTimeout
        // Auth is shown if the global 2FA flag is set, or on a 15.7 server with an expired token,
        // but never when the 2FA type is "NO".
        if ((ConfigurationCache.isTwoFa || (Utility.isServerVersion15_7(instance.get()) && isVaultTokeExpired)) && ConfigurationCache.vault2FaType != "NO") {
            selectedType = ConfigurationCache.vault2FaType
            showTwoFactorAuth(isVaultTokeExpired)
        } else {
            showVaultContent()
        }
    }

    /**
     * Restores the normal browsing chrome that showTwoFactorAuth and isSearchUIEnable hide, then
     * loads the folder list or waits for it.
     */
    private fun showVaultContent() {
        val composeBtn = findViewById<TextAwesome>(R.id.compose_btn)

        if (!composeItems!!.isEmpty()) {
            composeBtn.show()
        } else {
            composeBtn.hide()
        }
        // The folder list is the top level, so back from here finishes the activity.
        isFolderOpen = false
        val searchBtn = findViewById<View>(R.id.searchBtn)
        searchBtn.show()
        findViewById<BottomNavigationView>(R.id.bottomNav).show()
        findViewById<RelativeLayout>(R.id.bottomNavigation).show()

        // The search bar is wired only when module search is allowed; TypedClickListener gets this
        // activity and the value 3.
        if (KUtility.canDoModuleSearch(findViewById(R.id.searchBtn), instance.get()!!)) {
            headerBar.setSearchBar(this)
            MAThemeUtil.setViewThemeDarkBackground(findViewById<View>(R.id.appBar))
            MAThemeUtil.setSearchBtnTheme(findViewById<LinearLayout>(R.id.searchContainer))
            findViewById<TextView>(R.id.filter_edit_text).setOnClickListener(TypedClickListener(this, 3))
        }
        setupHeader()
        // With cached folders, any old VaultFolderFragment is removed and a new one replaces the
        // container; with none, the spinner stays until a later checkVaultAuth call, for example
        // from UIStale, rebuilds the view.
        if (!Cache.vaultFolder.isEmpty()) {
            supportFragmentManager.findFragmentByTag("VaultFolderFragment")?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, VaultFolderFragment.getInstance(), "VaultFolderFragment")
                    .commit()
        } else
            findViewById<ProgressBar>(R.id.activityProgressBar).show()
    }

    /**
     * Runs the Messages posted by cacheModified. Only what 1 with arg1 674 to 677 is handled here;
     * everything else goes to the base class.
     */
    override fun handleUI(message: Message?) {
        message ?: return

        if (message.what == 1) {
            // Request type 674: an error (arg2 4) with text only shows a toast; otherwise the auth
            // state is checked again before the folder fragment is updated.
            if (message.arg1 == 674) {
                if (message.arg2 == 4 && message.obj != null) {
                    MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                    return
                }
                selectedType = ConfigurationCache.vault2FaType
                // Unlike checkVaultAuth, this check ignores token expiry and looks only at the 2FA
                // flag and type.
                if ((ConfigurationCache.isTwoFa) && ConfigurationCache.vault2FaType != "NO") {
                    showTwoFactorAuth(false)
                } else {
                    supportFragmentManager.findFragmentByTag("BaseVaultFragment")
                            ?.let {
                                var isGotZero = false
                                if (it is BaseVaultFragment) {
                                    // The map is the one built for 674 in cacheModified: isGotZero
                                    // from extraInfo and folderId from the first request
                                    // parameter.
                                    val objMap = message.obj as HashMap<String, Any>
                                    if (objMap["isGotZero"] is Boolean)
                                        // Defaults to false when extraInfo was not a Boolean.
                                        isGotZero = objMap["isGotZero"] as Boolean

                                    val folderId = objMap["folderId"] as String
                                    // The update is skipped when the fragment has no view yet.
                                    if (it.view != null) {
                                        it.setGotZero(isGotZero, folderId)
                                        it.setDataList(true)
                                    }
                                }
                            }
                }
            } else if (message.arg1 == 675) {
                // Request type 675: only success messages with data reach the search fragment; the
                // map holds "data" (the vaults list) and "page".
                if (message.arg2 == 3) {
                    if (message.obj != null) {
                        // With 2FA on, the auth check runs again before results are applied.
                        if (ConfigurationCache.isTwoFa) {
                            checkVaultAuth()
                        }
                        val map = message.obj as HashMap<*, *>
                        supportFragmentManager.findFragmentByTag("SearchVaultFragment")
                                ?.let {
                                    (it as SearchVaultFragment)
                                            .setServerData(
                                                    map.get("data") as ArrayList<VaultModel>,
                                                    headerBar.searchQuery(),
                                                    map.get("page") as Int
                                            )
                                }
                    }
                }
            } else if (message.arg1 == 676) {
                // Request type 676: success delivers the data map to updatedQRImage; any other
                // arg2 hides the fragment's progress and shows the error text if there is one.
                supportFragmentManager.findFragmentByTag("TwoFactorAuthFragment")?.let {
                    if (it.view != null)
                        (it as TwoFactorAuthFragment)
                                .run {
                                    if (message.arg2 == 3)
                                        updatedQRImage(message.obj as HashMap<String, Any>)
                                    else {
                                        hideProgress()
                                        message.obj?.let { obj -> setError(obj.toString()) }
                                    }
                                }
                }
            } else if (message.arg1 == 677) {
                // Request type 677 success: the stamp saved here is the one checkVaultAuth
                // measures validity against.
                if (message.arg2 == 3) {
                    //set current Timestamp instance
                    SettingPreferencesUtility.get(instance.get()!!).edit().putLong("VAULT_TIME_OUT_LAST", System.currentTimeMillis()).apply()

                    //remove all fragments
                    val ft = supportFragmentManager.beginTransaction()
                    // All fragments are removed and committed at once, so checkVaultAuth starts
                    // from an empty container and never finds a stale fragment by tag.
                    supportFragmentManager.fragments.forEach {
                        ft.remove(it)
                    }
                    ft.commitNow()
                    checkVaultAuth()
                    findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                } else {
                    // Error with no text: nothing is shown.
                    if (message.obj == null)
                        return
                    supportFragmentManager.findFragmentByTag("TwoFactorAuthFragment")?.let {
                        if (it.view != null)
                            (it as TwoFactorAuthFragment).setError(message.obj.toString())
                    }
                }
            } else {
                super.handleUI(message)
            }
        } else {
            super.handleUI(message)
        }
    }

    /**
     * Called with true when the search bar opens and with false when it closes. Opening hides the
     * browsing chrome and puts a new SearchVaultFragment in the container.
     */
    override fun isSearchUIEnable(isVisible: Boolean) {
        if (isVisible) {
            findViewById<View>(R.id.searchBtn).hide()
            findViewById<RelativeLayout>(R.id.bottomNavigation).hide()
            findViewById<TextAwesome>(R.id.compose_btn).hide()

            // Any earlier search fragment is removed first so its old results are not reused.
            supportFragmentManager.findFragmentByTag("SearchVaultFragment")?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }

            val fragment = SearchVaultFragment()

            // commitNow makes the fragment's view exist by the next line, so setDataList can run
            // at once.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, "SearchVaultFragment")
                .commitNow()

            if (fragment.view != null) {
                fragment.setDataList()
            }
        } else {
            // Closing search goes back through the auth check rather than straight to the folder
            // list.
            checkVaultAuth()
        }
    }

    /**
     * Hides compose, search and the bottom nav menu but keeps the bottomNavigation container
     * visible, then puts the auth fragment in the container.
     */
    private fun showTwoFactorAuth(isVaultTokenExpire: Boolean) {
        isFolderOpen = false
        findViewById<TextAwesome>(R.id.compose_btn).hide()
        findViewById<View>(R.id.searchBtn).hide()
        findViewById<BottomNavigationView>(R.id.bottomNav).hide()
        findViewById<RelativeLayout>(R.id.bottomNavigation).show()
        setupHeader()

        // The expiry flag is passed to the fragment.
        val fragment = TwoFactorAuthFragment.getInstance(isVaultTokenExpire)

        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, "TwoFactorAuthFragment")
                .commit()
    }

    override fun UIStale(requestType: Int) {
        super.UIStale(requestType)

        // For request type 135 the view is rebuilt only when no folder fragment is present, so an
        // existing folder list is not replaced.
        if (requestType == 135) {
            if (supportFragmentManager.findFragmentByTag("VaultFolderFragment") == null) {
                checkVaultAuth()
            }
        }
    }

    /**
     * Turns transaction results for request types 674 to 677 into Messages for handleUI. The
     * labeled run lets each branch stop with return@handling, which skips the shared sendMessage
     * at the end; the original response is returned in every case.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")
        val response = super.cacheModified(transaction)

        if (!response.isHandled) run handling@{
            if (response.isError) {
                if (transaction != null &&
                        (
                                transaction.requestType == 674 ||
                                        transaction.requestType == 676 ||
                                        transaction.requestType == 677)
                ) {
                    // The Message's obj is the status for 674 and a composed string or value for
                    // 676 and 677.
                    val status: Any? = if (transaction.requestType == 674) {
                        response.errorString
                    } else {
                        val res = response.response ?: return@handling
                        if (res.containsKey("error"))
                            // Example: error string "Invalid code" with is_attempt 2 gives
                            // "Invalid code||2"; a missing is_attempt gives "Invalid code||".
                            response.errorString + "||" + ((response.response["error"] as HashMap<String, Any>)["is_attempt"] ?: "")
                        else
                            (response.response["error"] as? HashMap<String, Any>)?.get("is_attempt")
                    }
                    // Error Messages always use arg2 4 and carry the status as obj.
                    mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, status))
                } else
                    super.cacheModified(transaction)
            } else if (transaction == null) {
                super.cacheModified(transaction)
            } else {
                // Each branch either builds the map sent at the end or sends its own Message and
                // leaves early.
                val msg: HashMap<String, Any> = when (transaction.requestType) {
                    674 -> {
                        HashMap<String, Any>().apply {
                            put("isGotZero", transaction.extraInfo)
                            put("folderId", transaction.requestParam[0])
                        }
                    }
                    675 -> {
                        // Results are kept only when the first request parameter still equals the
                        // current search text, so answers to older queries are dropped.
                        if (headerBar != null && headerBar.searchQuery() == transaction.requestParam[0]) {
                            // A null response body or a missing "vaults" entry ends handling
                            // without a Message.
                            val res = transaction.mResponse.response ?: return@handling
                            val data = res["data"] as HashMap<String, Any>
                            HashMap<String, Any>().apply {
                                put("data", data["vaults"] ?: return@handling)
                                // extraInfo is passed on as "page" for setServerData.
                                put("page", transaction.extraInfo)
                            }
                        } else {
                            return@handling
                        }
                    }
                    676 -> {
                        if (transaction.mResponse.response != null && transaction.mResponse.response["data"] != null) {
                            val data = transaction.mResponse.response["data"] as HashMap<String, Any>
                            // success must be present and true to give arg2 3; a false or missing
                            // value gives arg2 4 with no obj.
                            if (data["success"] != null && (data["success"] as Boolean) == true) {
                                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, data))
                            } else {
                                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4))
                            }
                        }
                        return@handling
                    }
                    677 -> {
                        if (transaction.mResponse.response != null && transaction.mResponse.response["data"] != null) {
                            val data = transaction.mResponse.response["data"] as HashMap<String, Any>
                            if (data["success"] != null && (data["success"] as Boolean) == true) {
                                // The server's message is the obj in both branches; handleUI
                                // ignores it on success and shows it as the error otherwise.
                                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, data["message"]))
                            } else {
                                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, data["message"]))
                            }
                        }
                        return@handling
                    }
                    else -> {
                        super.cacheModified(transaction)
                        return@handling
                    }
                }
                // Reached only by 674 and by 675 with a matching query.
                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, msg))
            }
        }
        Log.d(TAG, "cacheModified() : END")
        return response
    }

    /**
     * Only the compose button is handled here; it shrinks on press, restores on cancel and opens
     * the compose dialog on release. Every touch is reported as consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.startAnimation(UiUtility.getAnimation(1f, 0.5f))
                MotionEvent.ACTION_UP -> {
                    val id = ViewHelper.startViewAnimation(1f, 0.5f, v)
                    // The dialog opens only when startViewAnimation returns the compose button's
                    // id.
                    if (id == R.id.compose_btn) {
                        Utility.openComposeDialog(instance.get() as Activity?, composeItems).show()
                    }
                    v.performClick()
                }
                MotionEvent.ACTION_CANCEL -> v.startAnimation(UiUtility.getAnimation(0.5f, 1f))
                else -> {
                }
            }
        } else
            super.onTouch(v, event)
        return true
    }

    /**
     * Builds a separate action list with the flag set to true, unlike the list built in onCreate.
     */
    override fun onMoreClick() {
        val actions = Utility.getAppsRelatedShareActions(instance.get(), "Libraries", true)
        Utility.openComposeDialog(instance.get() as Activity?, actions?.toList()!!.run { ArrayList(this) }).show()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isReqSent flag is static and would otherwise outlive this activity.
        TwoFactorAuthFragment.isReqSent = false
    }

    /**
     * Back first closes an opening or open drawer and goes no further.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val drawerState = mMenuDrawer.drawerState
            // drawer opening (4) or open (8)
            if (drawerState == 4 || drawerState == 8) {
                mMenuDrawer.closeMenu()
                return true
            }
            // Leaving the top level for a non-POST landing page restores the drawer selection to
            // the saved landing index before finishing.
            if (!isFolderOpen && !"POST".equals(landingPage, ignoreCase = true)) {
                val selPos = mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                MenuDrawer.setSelectedIndex(selPos)
                Utility.setActiveScreenPosition(instance.get(), selPos)
                isActivityPerformed = true
            }
            handleBack()
            return true
        }
        return false
    }

    /**
     * Inside a folder, back returns to the folder list; at the top level it hides the keyboard and
     * finishes.
     */
    private fun handleBack() {
        if (isFolderOpen) {
            isFolderOpen = false
            showVaultContent()
        } else {
            Utility.hideKeyboard(instance.get() as Activity?)
            isActivityPerformed = true
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home button works like the back key but does not touch the drawer or
                // the landing index.
                handleBack()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // For request 1000, the first permission that is not granted and needs no rationale opens
        // the settings dialog; break keeps it to one dialog.
        if (requestCode == 1000) {
            for (permission in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.showPermissionDialogSetting(instance.get() as BaseActivity?, permission, false)
                    break
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        // On return, the auth check is skipped while a folder list, a folder or the search view is
        // showing, so that state is kept.
        if (supportFragmentManager.findFragmentByTag("VaultFolderFragment") == null
                && supportFragmentManager.findFragmentByTag("BaseVaultFragment") == null
                && !headerBar.isSearchViewVisible) {
            checkVaultAuth()
        }
    }

    /**
     * Opens one folder, or shows the auth screen when the 2FA flag is set.
     */
    fun openFolderActivity(it: VaultTabModel) {
        if (!ConfigurationCache.isTwoFa) {
            headerBar.setActivityName(it.name, (instance.get() as AppCompatActivity), true)
            isFolderOpen = true
            // Any old folder view is removed so BaseVaultFragment.getInstance builds one for this
            // id.
            supportFragmentManager.findFragmentByTag("BaseVaultFragment")?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, BaseVaultFragment.getInstance(it.id), "BaseVaultFragment")
                .commit()
            findViewById<BottomNavigationView>(R.id.bottomNav).hide()
            findViewById<RelativeLayout>(R.id.bottomNavigation).hide()
            headerBar.hideWhatsNewIcon()
            // The options menu is invalidated in a posted task, after the fragment transaction and
            // header changes.
            findViewById<View>(R.id.searchBtn).post { supportActionBar?.invalidateOptionsMenu() }
        } else
            showTwoFactorAuth(false)
    }

    @DelicateCoroutinesApi
    fun shareFile(newFile: File) {
        GlobalScope.launch(Dispatchers.Main) {
            val externalPath = newFile.absolutePath
            val share = Intent(Intent.ACTION_SEND)
            if (newFile.exists()) {
                share.type = FileUtility.getMimeType(externalPath)
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://$externalPath"))
                share.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                isActivityPerformed = true
                // This content URI from the app's FileProvider authority replaces the earlier
                // stream extra under the same key, and the read-permission flag lets the chosen
                // app open it.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(instance.get()!!, getString(R.string.str_file_provider_name), newFile))
                startActivity(Intent.createChooser(share, "Share File"))
            }
        }
    }

    /**
     * Filters on the device only; has no effect when no search fragment is shown.
     */
    override fun filterQuery(searchQuery: String) {
        supportFragmentManager.findFragmentByTag("SearchVaultFragment")?.let {
            (it as SearchVaultFragment).doFilter(searchQuery)
        }
    }

    /**
     * Updates the hint, then requests page 1; the results come back through cacheModified as
     * request type 675.
     */
    override fun searchOnServer(query: String) {
        supportFragmentManager.findFragmentByTag("SearchVaultFragment")?.let {
            (it as SearchVaultFragment).changerSearchHint()
        }
        RequestUtility.searchVault(instance.get() as ICacheModifiedListener, query, 1)
    }

    override fun showComposeBtn() {
        // Only alpha changes here; visibility stays as set by show and hide elsewhere.
        findViewById<View>(R.id.compose_btn).alpha = 1f
    }

    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0f
    }

    /**
     * Also writes the hint into the filter text view as it returns it.
     */
    override fun getHintText(): String {
        val hint = getString(R.string.str_search_in) + " " + ConfigurationCache.VaultLabel
        findViewById<TextView>(R.id.filter_edit_text).text = hint
        return hint
    }

    fun expandTabLayout() {
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    companion object {
        const val TAG = "VaultActivity"
    }
}
