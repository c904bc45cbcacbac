package com.ms.engage.ui

import android.app.Dialog
import android.gesture.Gesture
import android.gesture.GestureLibraries
import android.gesture.GestureLibrary
import android.gesture.GestureOverlayView
import android.os.Bundle
import android.text.util.Linkify
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.callback.IPushNotifier
import com.ms.engage.communication.PushService
import com.ms.engage.utils.Constants
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference
import java.util.Calendar

class About : BaseActivity(), IPushNotifier, View.OnClickListener,
    GestureOverlayView.OnGesturePerformedListener {
    /**
     * Loaded from a raw resource in onCreate; onGesturePerformed force-unwraps it, so gestures
     * must only arrive after onCreate.
     */
    private var gestureLibrary: GestureLibrary? = null
    /**
     * Name the top prediction must match, ignoring case, for the dialog to open.
     */
    private var gestureName: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before anything else because the lines below and the companion functions
        // dereference instance with !!.
        instance = WeakReference(this)

        Log.d("AppType", " " + EngageApp.getAppType())

        val preferencesUtility = PulsePreferencesUtility.get(instance!!.get()!!)
        val isFirstTimeLaunch =
            preferencesUtility.getBoolean("last_logged_in", true)
        // With bottom navigation on, the layout goes into the menu drawer only when
        // "last_logged_in" is stored as false; a missing value defaults to true, giving a plain
        // content view.
        if (isBottomNavigationOn) {
            if (!isFirstTimeLaunch) {
                setMenuDrawer(R.layout.about_layout)
            } else {
                setContentView(R.layout.about_layout)
            }
        } else {
            setContentView(R.layout.about_layout)
        }
        val maToolBar = MAToolBar(instance!!.get(), findViewById<Toolbar>(R.id.headerbar))
        maToolBar.setActivityName(getString(R.string.about_header), instance!!.get(), true)

        Linkify.addLinks(findViewById<TextView>(R.id.about_sitelink), Linkify.ALL)
        val appVersion = Utility.getAppVersion(instance!!.get())
        // A null or empty version leaves the layout's own text in the version label.
        if (appVersion != null && appVersion.isNotEmpty()) {
            val appVersionTextView = findViewById<TextView>(R.id.about_version)
            val s = getString(R.string.version)
            appVersionTextView.text = String.format(s, *arrayOf<Any>(appVersion))
        }
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        val copyrightLabel = findViewById<TextView>(R.id.copyright_label)
        copyrightLabel.text = String.format(getString(R.string.about_copyright_label), "" + currentYear)
        copyrightLabel.setOnLongClickListener(TestCrashLongClickListener.INSTANCE)
        val tvSupportEmail = findViewById<TextView>(R.id.about_supportlink)
        tvSupportEmail.text = ConfigurationCache.domainSupportEmail
        tvSupportEmail.setLinkTextColor(MAThemeUtil.getLinkTextColor(this))
        tvSupportEmail.visibility = View.VISIBLE
        // Linkify runs after the address text is set, because it only links text that is already
        // present.
        Linkify.addLinks(findViewById<TextView>(R.id.about_supportlink), Linkify.ALL)

        // Load the gesture library
        gestureLibrary = GestureLibraries.fromRawResource(instance!!.get(), R.raw.gestures_quick)
        // If the library fails to load, the activity finishes, but the rest of onCreate still
        // runs, since finish() does not return early.
        if (!gestureLibrary!!.load()) {
            finish()
        }

        // Initialize gesture view
        val gestures = findViewById<GestureOverlayView>(R.id.gestures)
        gestures.addOnGesturePerformedListener(instance!!.get())
        gestureName = "quick"

        findViewById<TextView>(R.id.about_sitelink)
            .setLinkTextColor(MAThemeUtil.getLinkTextColor(this))
    }

    override fun onStop() {
        super.onStop()

        // PushService may not exist; the notifier is removed only when it does, matching the
        // registration in onResume.
        if (PushService.getPushService() != null) {
            PushService.getPushService().unRegisterPushNotifier(instance!!.get())
        }
    }

    override fun onResume() {
        super.onResume()

        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(instance!!.get())
        }
    }

    /**
     * Pushes are ignored on this screen.
     */
    override fun gotPush(hm: HashMap<*, *>?) {}
    /**
     * Replaced by a new dialog on each matching gesture; dismissDialogOnClick dismisses whichever
     * one is current.
     */
    private var domainDialog: Dialog? = null
    /**
     * Only the first prediction is checked. For example, "quick" with a score of 0.8 opens the
     * dialog, while the same name with a score of 0.4, or any other name, does nothing.
     */
    override fun onGesturePerformed(overlay: GestureOverlayView, gesture: Gesture) {
        val predictions = gestureLibrary!!.recognize(gesture)

        // We want at least one prediction
        if (predictions.size > 0) {
            val prediction = predictions[0]
            // We want at least some confidence in the result
            if (prediction.score > 0.5) {
                // Show the domain selection dialog
                if (gestureName.equals(prediction.name, ignoreCase = true)) {
                    domainDialog = Dialog(this, R.style.CustomAlertDialogStyle)
                    domainDialog!!.setContentView(R.layout.signout_dialog_layout)
                    domainDialog!!.setTitle(R.string.str_select_domain)
                    // The sign-out dialog layout is reused with its title hidden, and its
                    // delete_txt_layout is emptied to hold the list.
                    domainDialog!!.findViewById<View>(R.id.title).visibility = View.GONE

                    val filterArray = resources.getStringArray(R.array.url_filters_list)

                    var dataAdapter: ArrayAdapter<*>? = null
                    dataAdapter = ArrayAdapter(
                        applicationContext, R.layout.single_choice_layout,
                        filterArray
                    )
                    val listView = ListView(this)
                    val footerView = layoutInflater.inflate(R.layout.environment_bottom_view, null)
                    val footerLayout = footerView as LinearLayout
                    val doneButton = footerLayout.findViewById<Button>(R.id.closeBtn)
                    val chkBox = footerLayout.findViewById<CheckBox>(R.id.chkbox1)
                    // The checkbox starts from the stored "show_oc_premium" flag, which defaults
                    // to false.
                    chkBox.isChecked = PulsePreferencesUtility.get(instance!!.get()!!)
                        .getBoolean("show_oc_premium", false)
                    val bottomLayout = footerLayout.findViewById<RelativeLayout>(R.id.bottom_layout)
                    val clickListener = MultiActionViewClickListener(chkBox, 0)
                    bottomLayout.setOnClickListener(clickListener)
                    doneButton.setOnClickListener(ViewClickDispatcher3(this, 0))
                    listView.addFooterView(footerLayout)
                    listView.adapter = dataAdapter
                    listView.choiceMode = AbsListView.CHOICE_MODE_SINGLE
                    // With no stored value, position 2 (the third filter) is checked; a stored -1
                    // leaves every row unchecked.
                    val defaultPos = SettingPreferencesUtility.get(instance!!.get()!!)
                        .getInt(Constants.DOMAIN_URL_PREF, 2)
                    if (defaultPos != -1) {
                        listView.setItemChecked(defaultPos, true)
                    }
                    // Each tap commits the position at once, so the choice is kept even if Done is
                    // never pressed.
                    listView.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, l ->
                        saveDomainUrlPref(adapterView, view, position, l)
                    }

                    val layout = domainDialog!!.findViewById<LinearLayout>(R.id.delete_txt_layout)
                    layout.removeAllViews()
                    layout.addView(listView)
                    domainDialog!!.show()
                }
            }
        }
    }

    override fun onLowMemory() {
        Log.d("About", "onLowMemory : BEGIN")
        Utility.handleLowMemory()
        super.onLowMemory()
        Log.d("About", "onLowMemory : END")
    }

    override fun onClick(v: View) {}

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // Every menu item returns true, but only Home sets isActivityPerformed and finishes.
            isActivityPerformed = true
            finish()
        }
        return true
    }

    companion object {
        /**
         * Null until the first onCreate. Its get() becomes null once the activity is collected,
         * and the !! calls that read it then throw.
         */
        var instance: WeakReference<About>? = null

        /** The domain dialog's Done: preferences are committed and the dialog closed. */
        fun dismissDialogOnClick(about: About, view: View) {
            PulsePreferencesUtility.get(instance!!.get()!!).edit().commit()
            about.domainDialog!!.dismiss()
        }
        /**
         * Only position is used; the other parameters match AdapterView.OnItemClickListener.
         */
        fun saveDomainUrlPref(
            adapterView: AdapterView<*>?,
            view: View?,
            position: Int,
            l: Long
        ) {
            val preferences = SettingPreferencesUtility.get(instance!!.get()!!)
            val edit = preferences.edit()
            edit.putInt(Constants.DOMAIN_URL_PREF, position)
            // commit writes synchronously, so the stored position is in place before the method
            // returns.
            edit.commit()
        }
    }
}
