/*
 * Shows who has and has not acknowledged a post: a header with the post's title, modified time and
 * icon, then a tab pager with an acknowledged list and, for alert posts only, a non-acknowledged
 * list. onCreate fills the header from the cached post and calls init, which builds the toolbar,
 * fragments, pager and tabs. Responses for request types 618 and 619 pass through cacheModified as
 * handler messages, and handleUI refreshes the visible list fragment. A resend mode swaps the
 * header, tabs and pager for a ResendAcknowledgedFragment. Back, home and the resend action button
 * all go through handleBack, which leaves resend mode first and only then clears shared Cache
 * state and finishes.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.PostPageBaseModel
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.TextDrawable

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class AlertAcknowledgedActivity : EngageBaseActivity(), OnReactionListLoadedListener {

    /**
     * Assigned only in init; currentFragment checks isInitialized so it returns null before that.
     */
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * List order is tab order: index 0 is the acknowledged fragment, and index 1 exists only when
     * isAlertPost is true.
     */
    var fragmentList: ArrayList<Fragment> = ArrayList()
    /**
     * Starts as the post's ackCount and is replaced by "users_count" from a successful 618
     * response.
     */
    var ackcount: Int = 0
    var currentHeader = 0
    var postId: String? = null
    var tileUrl: String?=null
    var acktitle: String?=null
    var updatedAt: String?=null
    var iconProperties: String?=null
    private var resendMode = false
    /**
     * Set by the resend action button so that handleBack keeps Cache.acknowledgedModeList instead
     * of clearing it.
     */
    private var actionBtnPressed = false
    var actionBtn: TextView? = null
    var post: Post? = null
    var isAlertPost: Boolean = true

    lateinit var headerBar: MAToolBar
    /**
     * Set first in onCreate; its casts to AppCompatActivity, Context and View.OnClickListener all
     * resolve to this activity.
     */
    lateinit var instance: WeakReference<AlertAcknowledgedActivity>

    /**
     * Must run once, after setContentView and header setup in onCreate; a second call would add
     * the fragments to fragmentList again.
     */
    fun init() {
        val context = instance.get() as AppCompatActivity
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        headerBar = MAToolBar(context, toolbar)
        updateHeader()

        val bundle = Bundle()
        bundle.putString("postId", postId)

        val acknowledgedFragment: Fragment = AcknowledgedFragment()
        val nonacknowledgedFragment: Fragment = NonAcknowledgedFragment()

        acknowledgedFragment.arguments = bundle
        nonacknowledgedFragment.arguments = bundle

        // A limit of 2 keeps both pages alive, so switching tabs does not recreate the list
        // fragments.
        findViewById<NonSwipeableViewPager>(R.id.viewPager).setOffscreenPageLimit(2)

        fragmentList.add(acknowledgedFragment)
        if (isAlertPost) fragmentList.add(nonacknowledgedFragment)

        MAThemeUtil.setProgressBarColor(findViewById(R.id.progress))

        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragmentList)
        findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem = 0
        findViewById<NonSwipeableViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // setupWithViewPager creates one tab per adapter page, so tab 1 exists only for alert
        // posts, hence the guard below.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<NonSwipeableViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(MAThemeUtil.getThemeColor(findViewById<TabLayout>(R.id.tabLayout).context))

        val tabone = findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!
        // The label carries the count only when it is non-zero, e.g. ackcount 5 gives the
        // acknowledge label followed by "(5)".
        tabone.customView = createTabView(0, ackcount.toString())

        if (isAlertPost) {
            val tabTwo = findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!
            // Starts as "0", which shows the plain label until a count arrives through
            // onReactionListloaded.
            tabTwo.customView = createTabView(1, "0")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        instance = WeakReference(this)
        setContentView(R.layout.activity_acknowledged_alert)

        // The activity requires extras; without the "postID" key no header data is filled and only
        // init runs.
        val bundle = intent.extras!!
        if (bundle.containsKey("postID")) {
            postId = bundle.getString("postID")
            // Prefers the post already in Cache.masterPostList and falls back to Cache.getPost
            // with the type and project extras.
            post = if (Cache.masterPostList[postId] != null) Cache.masterPostList[postId] as Post else Cache.getPost(postId, bundle.getInt("postType"), bundle.getString("projectID"))
            isAlertPost = bundle.getBoolean("isAlertPost", true)

            post?.let {
                acktitle = post!!.name
                updatedAt = post!!.updatedAt
                tileUrl = post!!.tile_image
                ackcount = post!!.ackCount
                iconProperties = post!!.iconProperties

                findViewById<TextView>(R.id.alertTitle).text = acktitle
                // updatedAt must hold a numeric time string for toLong to succeed.
                findViewById<TextView>(R.id.updateAt).text = java.lang.String.format(getString(R.string.str_modified_post), ("" + TimeUtility.formatTime(updatedAt!!.toLong())))
                // The image path is taken only for a non-empty, non-default tile URL that starts
                // with "http"; any other tile falls through to the icon-property branch.
                if (tileUrl != null && tileUrl!!.isNotEmpty() && !Utility.isDefaultPostUrl(tileUrl)) {
                    var draweeController: AbstractDraweeController<*, *>? = null
                    if (tileUrl!!.startsWith("http")) {
                        // Photo shape 2 turns the existing rounding params into a circle; without
                        // rounding params the icon stays as it is.
                        if (Utility.getPhotoShape(instance.get()) == 2) {
                            val roundingParams = findViewById<SimpleDraweeView>(R.id.alertIcon).hierarchy.roundingParams
                            if (roundingParams != null) {
                                roundingParams.setRoundAsCircle(true)
                                findViewById<SimpleDraweeView>(R.id.alertIcon).hierarchy.setRoundingParams(roundingParams)
                            }
                        }
                        // The bundled placeholder is the low-res request, so it shows until the
                        // tile URL loads, and it is kept on failure.
                        val imageRequest = ImageRequest.fromUri(UiUtility.resourceToUri(instance.get(), R.drawable.placeholder_1))
                        if (imageRequest != null) {
                            draweeController = Fresco.newDraweeControllerBuilder().setLowResImageRequest(imageRequest)
                                    .setImageRequest(ImageRequest.fromUri(tileUrl))
                                    .setOldController(findViewById<SimpleDraweeView>(R.id.alertIcon).controller)
                                    .setAutoPlayAnimations(true)
                                    .setRetainImageOnFailure(true)
                                    .build()
                        }
                        draweeController?.let {
                            findViewById<SimpleDraweeView>(R.id.alertIcon).controller = draweeController
                        }
                        findViewById<TextView>(R.id.textIcon).hide()
                        findViewById<SimpleDraweeView>(R.id.alertIcon).show()
                        // init runs here and the method returns, so the init call at the end of
                        // onCreate is not reached a second time.
                        init()
                        return
                    }
                }

                // iconProperties holds three colon-separated parts: code, background colour and
                // text colour, e.g. "x:#FF0000:#FFFFFF" gives a red background with white text.
                // Fewer parts or a bad colour throw and are swallowed, but the text icon is still
                // shown.
                if (iconProperties!=null && iconProperties!!.isNotEmpty()) {
                    try {
                        val iconProps = iconProperties!!.split(":").toTypedArray()
                        val iconCode = iconProps[0]
                        val iconColor = iconProps[1]
                        val textColor = iconProps[2]
                        findViewById<TextView>(R.id.textIcon).setBackgroundColor(Color.parseColor(iconColor))
                        findViewById<TextView>(R.id.textIcon).setTextColor(Color.parseColor(textColor))
                        findViewById<TextView>(R.id.textIcon).typeface = TextDrawable.getFont(instance.get(), iconCode)
                        findViewById<TextView>(R.id.textIcon).text = Utility.getStringResourceByName(instance.get(), iconCode)
                    } catch (ignored: Exception) {
                    }
                    findViewById<TextView>(R.id.textIcon).show()
                    findViewById<SimpleDraweeView>(R.id.alertIcon).hide()
                } else {
                    // With no icon properties, a generated 50dp placeholder with a half-size glyph
                    // is set on the image view instead.
                    val iconSize = UiUtility.dpToPx(this, 50F)
                    findViewById<SimpleDraweeView>(R.id.alertIcon).hierarchy
                            .setPlaceholderImage(TextDrawable.createDrawableWithoutBold(this, "far_fa_newspaper", iconSize / 2.toDouble(), ContextCompat.getColor(this, UiUtility.getNextColor()), iconSize, ContextCompat.getColor(this, R.color.white), Utility.getPhotoShape(this), true))
                }
            }
        }
        // Reached when there is no post or no http tile.
        init()
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun createTabView(code: Int, count: String): View {
        val tabView = LayoutInflater.from(this).inflate(R.layout.main_tabs_layout_single_tab, null)
        val textView = tabView.findViewById<TextView>(R.id.tabLabel)
        tabView.findViewById<View>(R.id.updateCountIcon_layout).hide()
        textView.setTextColor(ContextCompat.getColor((instance.get() as Context), R.color.black))
        textView.setTypeface(null, Typeface.BOLD)
        when (code) {
            0 -> textView.text = if (count == "0") getString(R.string.str_user_Acknowledge) else getString(R.string.str_user_Acknowledge) + "(" + count + ")"
            1 -> textView.text = if (count == "0") getString(R.string.str_user_NonAcknowledge) else getString(R.string.str_user_NonAcknowledge) + "(" + count + ")"
        }
        return tabView
    }

    /**
     * Resend mode shows only the resend area, and normal mode restores the header, tabs, pager and
     * container; the two branches are exact opposites.
     */
    private fun toggleResendViews() {
        if (!resendMode) {
            findViewById<CollapsingToolbarLayout>(R.id.ctlResend).hide()
            findViewById<CollapsingToolbarLayout>(R.id.ctlHeader).show()
            findViewById<CollapsingToolbarLayout>(R.id.ctlTabLayout).show()
            findViewById<NonSwipeableViewPager>(R.id.viewPager).show()
            findViewById<FrameLayout>(R.id.container).show()
        } else {
            findViewById<CollapsingToolbarLayout>(R.id.ctlResend).show()
            findViewById<CollapsingToolbarLayout>(R.id.ctlHeader).hide()
            findViewById<CollapsingToolbarLayout>(R.id.ctlTabLayout).hide()
            findViewById<NonSwipeableViewPager>(R.id.viewPager).hide()
            findViewById<FrameLayout>(R.id.container).hide()
        }
    }

    /**
     * Handles back in two stages. In resend mode it only returns to the tab view, and the
     * selection list is discarded unless the action button was pressed. Otherwise it returns the
     * acknowledgement count, clears the shared alert lists and finishes.
     */
    private fun handleBack() {
        if (resendMode) {
            resendMode = false
            updateHeader()
            toggleResendViews()
            if (!actionBtnPressed) {
                Cache.acknowledgedModeList.clear()
            }
            actionBtnPressed = false
        } else {
            val intent = Intent()
            // Reads the post's ackCount, which a 618 response keeps current; with no post it
            // returns 0.
            intent.putExtra("ack_count", post?.ackCount ?: 0)

            setResult(Activity.RESULT_OK, intent)
            Cache.alertAcknowledgedList.clear()
            Cache.alertNonAcknowledgedList.clear()
            Cache.nonAckCount = 0
            isActivityPerformed = true
            finish()
        }
    }

    /* Header Management */
    private fun updateHeader() {
        // Clearing first stops the resend button from surviving when updateHeader runs again after
        // leaving resend mode.
        headerBar.removeAllActionViews()
        if (resendMode) {
            headerBar.setActivityName(getString(R.string.str_resend_title), instance.get(), true)
            // actionBtn is looked up by its tag right after creation so setActionBtnState can
            // enable or dim it.
            headerBar.setTextButtonAction(R.string.str_resend_btn, getString(R.string.str_resend_btn), instance.get() as View.OnClickListener)
                    .also { actionBtn = headerBar.getActionBtnTextByTag(R.string.str_resend_btn) }
            setActionBtnState()
        } else {
            headerBar.setActivityName(getString(R.string.str_user_Acknowledge), instance.get(), true)
        }
    }

    /**
     * Enters resend mode by updating the header and swapping views before committing the fragment,
     * and passes Cache.nonAckCount as "NonAckCount".
     */
    fun attachResendAcknowledgedFragment() {
        resendMode = true
        updateHeader()
        val fragment: Fragment = ResendAcknowledgedFragment()
        val bundle = Bundle()
        bundle.putInt("NonAckCount", Cache.nonAckCount)
        fragment.arguments = bundle
        toggleResendViews()
        try {
            // commitAllowingStateLoss lets the replace go through even after state is saved; any
            // exception is only printed.
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, "teamLearningFragment").commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns results into handler messages with what 1, arg1 the request type and arg2 3 for
     * success or 4 for error. obj carries the error string on error and extraInfo on success.
     */
    override fun cacheModified(mTransaction: MTransaction): MResponse {
        val response = super.cacheModified(mTransaction)

        val requestType = mTransaction.requestType
        if (response.isHandled) {
        } else if (response.isError) {
            if (requestType == 618 || requestType == 619) {
                mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, response.errorString))
            }
        } else if (requestType == 618) {
            val data = mTransaction.mResponse.response["data"] as HashMap<String?, Any?>?
            if (data != null) {
                // "users_count" must be an Int; it updates both ackcount and the cached post so
                // handleBack returns the new count.
                ackcount = data["users_count"] as Int
                if (post != null) {
                    (post as PostPageBaseModel).ackCount = ackcount
                }
            }
            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, mTransaction.extraInfo))
        } else if (requestType == 619) {
            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, mTransaction.extraInfo))
        }
        return response
    }

    /**
     * Resolves the page currently shown in the pager through the adapter, or null before init.
     */
    val currentFragment: Fragment?
        get() {
            var fragment: Fragment? = null
            if (::viewPagerAdapter.isInitialized) {
                fragment = viewPagerAdapter.getItem(findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem)
            }
            return fragment
        }

    override fun handleUI(msg: Message?) {
        if (msg == null) return

        when (msg.what) {
            1 -> when (msg.arg1) {

                // Refreshes only when the visible page is an added AcknowledgedFragment, and it
                // does so on error as well, after the toast.
                618 -> {
                    if (msg.arg2 == 4 && msg.obj != null) {
                        MAToast.makeText(instance.get(), msg.obj.toString(), Toast.LENGTH_SHORT)
                    }

                    val currentFragment = currentFragment
                    if (currentFragment != null && currentFragment.isAdded && currentFragment is AcknowledgedFragment) {
                        onReactionListloaded(0, ackcount)

                        // A Boolean obj on success is passed to the fragment's isGotZero before
                        // the list is redrawn.
                        if (msg.arg2 == 3 && msg.obj is Boolean) {
                            (currentFragment as AcknowledgedFragment).isGotZero = msg.obj as Boolean
                        }

                        (currentFragment as AcknowledgedFragment).setListData(true)
                    }
                }

                619 -> {
                    if (msg.arg2 == 4 && msg.obj != null) {
                        MAToast.makeText(instance.get(), msg.obj.toString(), Toast.LENGTH_SHORT)
                    }
                    val currentFragment = currentFragment
                    // Mirrors the 618 branch for the non-acknowledged page, but updates no tab
                    // count here.
                    if (currentFragment != null && currentFragment.isAdded && currentFragment is NonAcknowledgedFragment) {
                        if (msg.arg2 == 3 && msg.obj is Boolean) {
                            (currentFragment as NonAcknowledgedFragment).isGotZero = msg.obj as Boolean
                        }

                        (currentFragment as NonAcknowledgedFragment).setListData(true)
                    }
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // Only the resend action button is handled; it marks the press so handleBack keeps the
            // selection list.
            R.id.action_btn -> {
                actionBtnPressed = true
                handleBack()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed, so the system never finishes the activity directly and resend
        // mode is left first.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home runs handleBack and then still passes the item on to super.
        if (item.itemId == android.R.id.home) {
            handleBack()
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    override fun onReactionListloaded(currentPosition: Int, totalCount: Int) {

        val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(currentPosition)!!
        val tabView = tab.customView!!
        val textView = tabView.findViewById<TextView>(R.id.tabLabel)

        when (currentPosition) {
            0 -> textView.text = if (totalCount == 0) getString(R.string.str_user_Acknowledge) else getString(R.string.str_user_Acknowledge) + "(" + totalCount + ")"
            1 -> textView.text = if (totalCount == 0) getString(R.string.str_user_NonAcknowledge) else getString(R.string.str_user_NonAcknowledge) + "(" + totalCount + ")"
        }
    }

    /**
     * The button is active only while Cache.acknowledgedModeList has entries; otherwise it is
     * dimmed to half opacity and its click listener is removed.
     */
    fun setActionBtnState() {
        if (actionBtn != null) {
            if (Cache.acknowledgedModeList.size > 0) {
                actionBtn!!.alpha = 1f
                actionBtn!!.setOnClickListener(instance.get() as View.OnClickListener)
            } else {
                actionBtn!!.alpha = 0.5f
                actionBtn!!.setOnClickListener(null)
            }
        }
    }

    /**
     * Count and items come from the activity's fragmentList. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
     * lets only the visible page reach the resumed state.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, val fragment: ArrayList<Fragment>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        /**
         * Titles stay empty because init replaces each tab with a custom view that carries its own
         * label.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }
    }
}
