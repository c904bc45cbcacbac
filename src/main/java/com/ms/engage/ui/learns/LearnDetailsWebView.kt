/*
 * Shows a learning course in a WebView and links the page's script to native screens. onCreate
 * wires everything in order: it sets up the WebView clients and settings, the cookies and the
 * header, reads the course extras, and then loads or reloads the course URL. Page links go through
 * a URL filter. Navigation inside the course stays in the WebView, while phone, mail and outside
 * links go to native apps, and exit URLs close the screen. The page calls back through the
 * "Android" JavaScript interface and answers with evaluateJavascript. Chapter-list updates travel
 * as request type 624 from cacheModified to handleUI, and from there to the drawer's
 * CourseContentFragment.
 */
package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ChaptersModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.docs.DocsActionRunnable
import com.ms.engage.ui.learns.adapters.ChapterClickListener
import com.ms.engage.ui.learns.fragments.CourseContentFragment
import com.ms.engage.utils.CommonWebViewSettings
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.UrlUtils
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NestedWebView
import com.ms.engage.widget.NestedWebViewForNote
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.jvm.internal.Ref
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

open class LearnDetailsWebView : EngageBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ChapterClickListener {
    /**
     * Course key read from the "courseId" extra. It is used to look up learnModel in
     * Cache.learnMasterMap and is passed to the drawer fragment and the rating screen.
     */
    var courseId = ""
    private var headerTitle = ""
    var learnModel: LearnModel? = null
    /**
     * Page that onCreate loads, with from_mobile=true added. Both URL callbacks compare links
     * against it, ignoring case, to decide that a URL belongs to the course itself.
     */
    var courseUrl = ""
    /**
     * Pending WebView upload callback. Each branch of onActivityResult that uses it answers it
     * once and then sets it to null.
     */
    var mUploadMessageArray: ValueCallback<Array<Uri>>? = null
    /**
     * Camera capture location as a URI string. It becomes the upload result when the chooser
     * returns RESULT_OK with no data URI and no clip data.
     */
    var mCameraMsg : String? = null
    private var cookieManager: CookieManager? = null
    var mainCurriculumCourseId: String? = null
    /**
     * When true, onPageStarted does not show the full-screen progress bar.
     */
    var isFromRefresh = false
    lateinit var headerBar : MAToolBar
    /**
     * Cached configuration. getConfiguration fills it lazily, and onConfigurationChanged replaces
     * it.
     */
    private var configuration : Configuration? = null

    /**
     * Set first thing in onCreate. Any method that reads it, getConfiguration included, must run
     * after that point or the lateinit access throws.
     */
    lateinit var instance: WeakReference<LearnDetailsWebView>

    open fun getConfiguration(): Configuration? {
        // Reads the resources configuration only on the first call, so later orientation changes
        // come from onConfigurationChanged and not from resources.
        if (configuration == null) configuration = instance.get()!!.resources.configuration
        return configuration
    }

    open fun getOrientation(): Int {
        // Throws if instance has not been set, because getConfiguration dereferences it with !!.
        return getConfiguration()!!.orientation
    }

    /**
     * Opening the drawer puts a new CourseContentFragment in place of the one under the tag
     * "CourseContentFragment", which handleUI uses to find it again.
     */
    private fun toggleCourseContent() {
        // The block does nothing when the layout has no drawer_layout.
        if (findViewById<View>(R.id.drawer_layout) != null) {
            if ((findViewById<View>(R.id.drawer_layout) as DrawerLayout).isDrawerOpen(
                    GravityCompat.END
                )
            ) {
                (findViewById<View>(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.END)
            } else {
                (findViewById<View>(R.id.drawer_layout) as DrawerLayout).openDrawer(GravityCompat.END)
                val courseContentFragment = CourseContentFragment()
                val args = Bundle()
                args.putString("courseId", courseId)
                args.putBoolean("fromDetailsWebView", true)
                courseContentFragment.arguments = args
                val mFragmentTransaction =
                    supportFragmentManager.beginTransaction()
                mFragmentTransaction.replace(
                    R.id.nav_view,
                    courseContentFragment,
                    "CourseContentFragment"
                ).commit()
            }
        }
    }

    /**
     * Sends the theme colour to the page as a six-digit hex string without '#'.
     */
    private fun setThemeColorToWeb() {
        try {
            // The colour int includes alpha. An opaque colour such as 0xFF3366CC formats as
            // "#ff3366cc", and substring(3) then drops "#ff" to leave "3366cc".
            val hexColor = String.format("#%06x", ContextCompat.getColor(baseContext, R.color.theme_color))
            val strippedColor = hexColor.substring(3)
            val jsCode =
                "window.postMessage({action: 'THEME_COLOR', payload: {theme_color: '$strippedColor'}})"
            val webView = findViewById<NestedWebView>(R.id.learnCourseWebView)
            // Any failure in formatting or in finding the view is swallowed by the catch below, so
            // the page just keeps its own colour.
            webView?.evaluateJavascript("javascript: $jsCode", null)
        } catch (e: Exception) {
            // Do nothing
        }
    }

    /**
     * Called when a chapter is picked in the drawer list. It tells the page to navigate to that
     * chapter and then toggles the drawer, which closes it because it is open.
     */
    override fun chapterClicked(chapterId: String) {
        val jsCode =
            "ES6MangoSpring.courseReading().mobileNavigateToChapter('$chapterId');"
        findViewById<NestedWebView>(R.id.learnCourseWebView)
            .evaluateJavascript("javascript: $jsCode", null)
        toggleCourseContent()
    }

    /**
     * Destroys the WebView before finishing, so the page stops running while the activity tears
     * down. It also sets isActivityPerformed, as the other paths that leave this screen do.
     */
    fun closeActivity() {
        val webView: NestedWebView? = findViewById(R.id.learnCourseWebView)
        webView?.destroy()
        isActivityPerformed = true
        finish()
    }

    /**
     * Exposed to page script as "Android". WebView calls these methods on its own JavaScript
     * thread, not the main thread, so every method that touches the UI posts its work to mHandler.
     */
    inner class WebViewJavaScriptInterface(var context: Context) {
        @JavascriptInterface
        fun viewPresentation(url: String) {
            // The URL is wrapped in a Ref.ObjectRef because that is the holder type
            // ViewPresentationRunnable takes.
            val urlRef = Ref.ObjectRef<String>()
            urlRef.element = url
            mHandler.post(ViewPresentationRunnable(urlRef, this@LearnDetailsWebView, 1))
        }

        @JavascriptInterface
        fun chapterCompleted(chapterId: String) {
            Log.v("Chapter Completed", chapterId)
            // This updates the cached course in place from the background thread. If the course is
            // not in Cache.learnMasterMap it does nothing, and only the first chapter with a
            // matching id is marked.
            val course = Cache.learnMasterMap[courseId] ?: return
            if (course.chapters.size > 0) {
                val chapterIterator: Iterator<*> = course.chapters.iterator()
                while (chapterIterator.hasNext()) {
                    val chapter = chapterIterator.next() as ChaptersModel
                    if (chapter.id == chapterId) {
                        chapter.progress = "completed"
                        break
                    }
                }
            }
        }

        @JavascriptInterface
        fun startQuiz(quizId: String) {
            // Opens the quiz through StartQuizRunnable on the main thread. A status sent back with
            // request code 5000 is forwarded to the page in onActivityResult.
            mHandler.post(StartQuizRunnable(this@LearnDetailsWebView, quizId, 1))
        }

        @JavascriptInterface
        fun retakeQuiz(quizId: String) {
            // A retake goes through DocsActionRunnable rather than StartQuizRunnable.
            mHandler.post(DocsActionRunnable(this@LearnDetailsWebView, quizId, 1))
        }

        @JavascriptInterface
        fun finishCourse(isPercentWiseComplete: Boolean) {
            Log.v(TAG, "Course finish")
            mHandler.post {
                // A missing learnModel is treated as a non-instructor. The rating screen
                // only opens for non-instructors and only when review ratings are enabled in
                // configuration; otherwise the activity just closes.
                if (learnModel?.isInstructor != true && ConfigurationCache.isLMSReviewRatingShown) {
                    val ratingIntent = Intent(context, RatingActivity::class.java)
                    ratingIntent.putExtra("courseId", courseId)
                    ratingIntent.putExtra("ratingDone", false)
                    ratingIntent.putExtra("isCourseDone", true)

                    if (learnModel != null) {
                        val isAlreadyRated = learnModel!!.isRated
                        ratingIntent.putExtra("isAlreadyRated", isAlreadyRated)
                    }

                    if (mainCurriculumCourseId != null && mainCurriculumCourseId!!.isNotEmpty()) {
                        ratingIntent.putExtra("mainCurriculumCourseId", mainCurriculumCourseId)
                    }

                    // Set before the rating screen starts, just as in the close branch below.
                    isActivityPerformed = true

                    // When the course is not complete by percentage, the rating screen is started
                    // for result 4000, whose return finishes this activity with result 1.
                    // Otherwise it is started without a result, and this activity stays open.
                    if (!isPercentWiseComplete) startActivityForResult(ratingIntent, 4000)
                    else startActivity(ratingIntent)
                } else {
                    isActivityPerformed = true
                    finish()
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val results: Array<Uri>
        when (requestCode) {
            FILECHOOSER_REQUESTCODE -> {
                // With no pending callback there is nobody to deliver files to, so the result is
                // dropped.
                if (null == this.mUploadMessageArray) return
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        try {
                            if (data != null && (data.dataString != null || data.clipData != null)) {
                                // A single data URI wins over clip data. For a multi-select of
                                // three files, dataString is null and clipData has itemCount 3, so
                                // results holds three URIs in order.
                                results = if (data.dataString != null) {
                                    arrayOf(data.dataString!!.toUri())
                                } else {
                                    if (data.clipData != null) {
                                        val count = data.clipData!!.itemCount
                                        Array(count) { i -> data.clipData!!.getItemAt(i).uri }
                                    } else arrayOf()
                                }
                                mUploadMessageArray!!.onReceiveValue(results)
                            } else {
                                // No data at all means the camera was used, so the camera URI is
                                // sent, or an empty array when there is none.
                                results = if (mCameraMsg != null) arrayOf(mCameraMsg!!.toUri())
                                else arrayOf()
                                mUploadMessageArray!!.onReceiveValue(results)
                            }
                        } catch (e: Exception) {
                        }
                        // Cleared even when delivery threw, so a later chooser request does not
                        // find a stale callback.
                        mUploadMessageArray = null
                    } catch (e: Exception) {
                        MAToast.makeText(applicationContext, "$e", Toast.LENGTH_LONG)
                    }
                } else {
                    // On cancel the callback still receives null. WebView needs this answer before
                    // it can open another file chooser.
                    mUploadMessageArray!!.onReceiveValue(null)
                    mUploadMessageArray = null
                }
            }

            5000 -> {
                if (data != null) {
                    val bundle = data.extras
                    // This assumes extras exist whenever an intent comes back. A bundle without
                    // "status" sends nothing to the page.
                    if (bundle!!.containsKey("status")) {
                        val status = data.extras!!.getString("status")
                        if (status != null) {
                            val jsCode =
                                "ES6MangoSpring.courseReading().mobileQuizStatusChange('$status');"
                            findViewById<NestedWebView>(R.id.learnCourseWebView)
                                .evaluateJavascript("javascript: $jsCode", null)
                        }
                    }
                }
            }

            4000 -> {
                // Result 1 tells the caller that the course finished through the rating screen.
                setResult(1)
                isActivityPerformed = true
                finish()
            }

            else -> {
                if (mUploadMessageArray != null) {
                    mUploadMessageArray!!.onReceiveValue(null)
                    mUploadMessageArray = null
                }
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)

        setContentView(R.layout.learn_details_navigation_layout)

        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))
        // The layout holds two WebViews. This screen uses only learnCourseWebView and hides the
        // other one.
        findViewById<NestedWebViewForNote>(R.id.webView).visibility = View.GONE
        findViewById<NestedWebView>(R.id.learnCourseWebView).visibility = View.VISIBLE

        UiUtility.setSwipeRefreshLayoutColor(
            findViewById(R.id.swipeRefreshLayout),
            instance.get()
        )
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled =
            false //onRefresh feature disabled for webview

        findViewById<NestedWebView>(R.id.learnCourseWebView).webViewClient =
            object : WebViewClient() {
                // When a page ends, the spinners are cleared, the header is rebuilt, and the theme
                // colour is sent again, because a new page has not received it yet.
                override fun onPageFinished(view: WebView?, url: String?) {
                    Log.d(TAG, "onPageFinished")
                    super.onPageFinished(view, url)
                    findViewById<View>(R.id.progressBar).setVisibility(View.GONE)
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    updateHeaderBar()
                    setThemeColorToWeb()
                }

                override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                    Log.d(TAG, "onPageStarted url ::$url")
                    if (!isFromRefresh) findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
                    // The course URL itself and chapter URLs (those with "chapter_id") load
                    // normally. Every other URL is screened here as well as in
                    // shouldOverrideUrlLoading, which also catches loads that do not pass through
                    // that callback.
                    if (!url.equals(courseUrl, ignoreCase = true) && !url!!.contains("chapter_id")) {
                        if (url.lowercase(Locale.getDefault()).contains("/learn/courses/")) {
                            // Inside course paths, only a URL ending in "?finish=true" (for
                            // example ".../learn/courses/12?finish=true") stops loading and closes
                            // the screen. Other course pages go on loading.
                            if (url.endsWith("?finish=true", ignoreCase = true)) {
                                findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
                                closeActivity()
                            }
                        } else {
                            findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
                            webView!!.stopLoading()
                            // When the screen was opened from the menu drawer, it closes before
                            // handing the link off. The hand-off below still runs.
                            if (intent != null && intent.hasExtra("from_menu_drawer")) {
                                closeActivity()
                            }
                            val linkifyWithMangoApps =
                                LinkifyWithMangoApps(instance.get(), Intent(Intent.ACTION_VIEW, url.toUri()))
                            linkifyWithMangoApps.handleLinkifyText()
                        }
                    } else {
                        super.onPageStarted(webView, url, favicon)
                    }
                    // This runs for every started page, including ones just stopped, so that the
                    // page always receives the theme colour.
                    setThemeColorToWeb()
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    Log.d(TAG, "shouldOverrideUrlLoading2 url ::" + request!!.url)
                    val url = request.url.toString()

                    // The branches are checked in order, so tel:, mailto: and exit_scorm_activity
                    // are handled before the course URL checks. Returning true means the app
                    // handled the URL, and false lets the WebView load it.
                    when {
                        url.startsWith("tel:") -> {
                            findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                            isActivityPerformed = true
                            this@LearnDetailsWebView.startActivity(intent)
                            return true
                        }
                        //To open native mailing client
                        url.startsWith("mailto:") -> {
                            findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
                            // The recipient is the text between the first ':' and the first '?'.
                            // For "mailto:x?subject=Hi" it is "x", and "Hi" becomes the subject
                            // through the query map.
                            val from = url.substring(
                                url.indexOf(":") + 1,
                                if (url.indexOf("?") == -1) url.length else url.indexOf("?")
                            )
                            val mailIntent = Intent(Intent.ACTION_SEND)
                            mailIntent.type = "message/rfc822"
                            mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(UrlUtils.urlDecode(from)))

                            // Subject and body extras are added only when either name appears in
                            // the URL, and a missing one is sent as an empty string.
                            if (url.contains("subject") || url.contains("body")) {
                                val params = Utility.getURLQueryMap(url)
                                // Set the subject
                                mailIntent.putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    if (params["subject"] != null) UrlUtils.urlDecode(params["subject"]) else ""
                                )
                                // Set the body of the email
                                mailIntent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    if (params["body"] != null) UrlUtils.urlDecode(params["body"]) else ""
                                )
                            }
                            isActivityPerformed = true
                            this@LearnDetailsWebView.startActivity(mailIntent)

                            return true
                        }

                        // A SCORM exit signal anywhere in the URL closes the screen instead of
                        // loading the URL.
                        url.contains("exit_scorm_activity", ignoreCase = true) -> {
                            findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
                            closeActivity()
                            return true
                        }

                        url.equals(courseUrl, ignoreCase = true) -> {
                            return false
                        }

                        // The lowercased check matches course paths whatever their case, and the
                        // WebView loads them in place.
                        url.lowercase(Locale.getDefault()).contains("/learn/courses/") -> {
                            return false
                        }

                        else -> {
                            // Anything else is stopped and passed to the app's link handler as an
                            // ACTION_VIEW intent.
                            findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
                            val linkifyWithMangoApps =
                                LinkifyWithMangoApps(instance.get(), Intent(Intent.ACTION_VIEW, url.toUri()))
                            linkifyWithMangoApps.handleLinkifyText()
                            return true
                        }
                    }
                }

                // Older single-string callback. It never overrides, so the WebView loads the URL
                // itself.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Log.d(TAG, "shouldOverrideUrlLoading1 url ::$url")
                    return false
                }
            }

        if (Utility.isAppDebuggable(instance.get())) {
            // Remote debugging of page content is enabled only in debuggable builds.
            WebView.setWebContentsDebuggingEnabled(true)
        }

        findViewById<NestedWebView>(R.id.learnCourseWebView).webChromeClient = MyChromeClient()
        val webSettings = findViewById<NestedWebView>(R.id.learnCourseWebView).settings
        CommonWebViewSettings.setWebViewSettings(webSettings, instance.get()!!)
        // Registered before any load, so script on the first page can already call the "Android"
        // methods.
        findViewById<NestedWebView>(R.id.learnCourseWebView).addJavascriptInterface(
            WebViewJavaScriptInterface(this), "Android"
        )
        // When offline, the WebView falls back to cached pages before trying the network.
        if (Utility.isNetworkAvailable(instance.get())) {
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        //Get instance of CookieManager, and accept cookies
        CookieManager.getInstance()
        cookieManager = CookieManager.getInstance()
        cookieManager!!.setAcceptCookie(true)

        val cookie = Utility.getCookie()
        if (cookie != null) {
            cookieManager!!.setCookie(courseUrl, cookie)
            cookieManager!!.setCookie(
                Engage.url,
                cookie + "  Domain=" + Engage.url
            )
            cookieManager!!.setCookie(
                "https://${Engage.domain}.${Engage.url}/",
                cookie
            )

            // This line will flush the cookie to the file.
            CookieSyncManager.getInstance().sync()
        }

        // After setting cookies
        cookieManager!!.setAcceptThirdPartyCookies(
            findViewById<NestedWebView>(R.id.learnCourseWebView),
            true
        )

        //handle download url
        findViewById<NestedWebView>(R.id.learnCourseWebView)
            .setDownloadListener(LearnWebViewDownloadListener(this))
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(
            LearnWebViewOffsetListener(
                this
            )
        )
        // True only when a "courseId" extra exists and FROM_LINK is set. Without a "courseId"
        // extra, courseId and courseUrl keep their empty defaults.
        val intentFromWeek = if (intent != null && intent.extras != null) {
            if (intent.extras!!.getString("courseId") != null) {
                courseId = intent.extras!!.getString("courseId")!!
                val fromLink = intent.extras!!.getBoolean("FROM_LINK")
                courseUrl = intent.extras!!.getString("courseUrl", "")
                // The marker is appended with '&', so the course URL is expected to carry a query
                // string already.
                if (!courseUrl.contains("from_mobile=true")) courseUrl = "$courseUrl&from_mobile=true"
                // "headertitle" is required whenever "courseId" is given, and the !! throws when
                // it is absent.
                headerTitle = intent.extras!!.getString("headertitle")!!
                if (intent.extras!!.containsKey("mainCurriculumCourseId")) mainCurriculumCourseId =
                    intent.extras!!.getString("mainCurriculumCourseId")!!
                fromLink
            } else {
                false
            }
        } else {
            false
        }

        // learnModel is null when the course is not cached, which changes the header, the close
        // dialog and finishCourse.
        learnModel = Cache.learnMasterMap[courseId]
        val bar = findViewById<ProgressBar>(R.id.progress_bar_layout)
        MAThemeUtil.setProgressBarColor(bar)
        updateHeaderBar()
        // Screens opened from a link while online go through onRefresh instead of a direct load.
        if (intentFromWeek && Utility.isNetworkAvailable(instance.get())) {
            findViewById<View>(R.id.progressBar).setVisibility(View.VISIBLE)
            onRefresh()
        } else {
            // On recreation the page comes back from onRestoreInstanceState, so courseUrl is
            // loaded only on a fresh start. The load is posted so it runs after the view is
            // attached.
            if (savedInstanceState == null) {
                findViewById<NestedWebView>(R.id.learnCourseWebView).post {
                    findViewById<NestedWebView>(R.id.learnCourseWebView).loadUrl(courseUrl)
                }
            }
        }
    }

    /**
     * Asks for confirmation before leaving. "Yes" goes to LearnWebViewCloseListener, and "No" or
     * tapping outside just dismisses the dialog.
     */
    private fun showCloseDialog() {
        val dialog: AlertDialog
        val alertDialogBuilder = AlertDialog.Builder(
            instance.get()!!,
            R.style.AppCompatAlertDialogStyle
        )
        alertDialogBuilder.setTitle("")
        var msg = getString(R.string.str_close_course)
        // The course label is lowercased and put into the message. SCORM courses get a different
        // text that uses the label twice.
        msg = String.format(
            msg,
            ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault())
        )
        if (learnModel != null) {
            if (learnModel!!.courseType == "scorm") {
                msg = getString(R.string.str_scorm_close_msg)
                msg = String.format(
                    msg,
                    ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault()),
                    ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault())
                )
            }
        }
        alertDialogBuilder.setMessage(msg)
        alertDialogBuilder.setPositiveButton(getString(R.string.yes_txt), LearnWebViewCloseListener(this))
        alertDialogBuilder.setNegativeButton(
            getString(R.string.no_txt), LearnWebViewDismissListener
        )
        dialog = alertDialogBuilder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        UiUtility.showThemeAlertDialog(dialog, instance.get(), null)
    }

    /**
     * Only request type 624 is turned into a UI message: what 1, arg1 624, and arg2 3 for success
     * or 4 for failure with the error text as obj. Other types go to the base class.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            if (response.isError) {
                if (transaction != null && transaction.requestType == 624) {
                    val msg = mHandler.obtainMessage(
                        1, transaction.requestType, 4, response.errorString
                    )
                    mHandler.sendMessage(msg)
                } else {
                    super.cacheModified(transaction)
                }
            } else if (transaction != null && transaction.requestType == 624) {
                val msg = mHandler.obtainMessage(
                    1,
                    transaction.requestType,
                    if (response.response["success"] == null || response.response["success"] == true) 3 else 4,
                    if (response.response["success"] == null || response.response["success"] == true) null else transaction.mResponse.response["message"]
                )
                mHandler.sendMessage(msg)
            } else {
                super.cacheModified(transaction)
            }
        }
        Log.d(TAG, "cacheModified() : END")
        return response
    }

    /**
     * Reads the messages that cacheModified posts for type 624. A failure with non-empty text
     * shows a toast. Anything else, including a failure with no text, refreshes the list in the
     * drawer fragment if one is attached under its tag.
     */
    override fun handleUI(message: Message?) {
        Log.d(TAG, "handleUI() : BEGIN")
        if (message != null) {
            if (message.what == 1 && message.arg1 == 624) {
                val responseCode = message.arg2
                val responseObj = message.obj
                if (responseCode == 4 && responseObj != null && responseObj.toString().length > 0) {
                    MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_LONG)
                } else {
                    val contentFragment =
                        supportFragmentManager.findFragmentByTag("CourseContentFragment")
                    if (contentFragment is CourseContentFragment) {
                        contentFragment.setListData(true)
                    }
                }
            } else {
                super.handleUI(message)
            }
        }
        Log.d(TAG, "handleUI() : END")
    }

    override fun onClick(view: View?) {
        // The header action buttons carry their drawable id as the tag, which is how the two
        // actions from updateHeaderBar are told apart.
        when (view!!.id) {
            R.id.image_action_btn -> {
                val dataId = view.tag as Int
                when (dataId) {
                    R.drawable.more_action -> toggleCourseContent()
                    R.drawable.refresh_icon -> onRefresh()
                }
            }

            else -> {
                super.onClick(view)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Stored before anything else, so getOrientation reflects the new orientation from here
        // on.
        configuration = newConfig
        super.onConfigurationChanged(newConfig)
        // In landscape the collapsing toolbar is hidden. In portrait the app bar is collapsed and
        // the toolbar is shown again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // hide the collapsing toolbar in landscape
            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).hide()
        } else {
            // collapse the app bar and show the collapsing toolbar again
            findViewById<AppBarLayout?>(R.id.app_bar)!!.setExpanded(false)
            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val webView: NestedWebView? = findViewById(R.id.learnCourseWebView)
        webView?.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back never leaves directly; it always goes through the close dialog. Other keys return
        // false and are not passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseDialog()
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button shows the same close dialog, and the item is still passed to the
            // base class.
            android.R.id.home -> showCloseDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reloads only when a page has loaded already (the WebView url is not null) and the network is
     * up. The refresh spinner shows exactly when a reload started.
     */
    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
            if (findViewById<NestedWebView>(R.id.learnCourseWebView)!!.url != null && Utility.isNetworkAvailable(
                    instance.get()
                )
            ) {
                findViewById<NestedWebView>(R.id.learnCourseWebView)!!.reload()
                true
            } else {
                false
            }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        try {
            // Restores the WebView's history and page. Failures are ignored, so the screen then
            // keeps whatever page it shows.
            findViewById<NestedWebView?>(R.id.learnCourseWebView)!!
                .restoreState(savedInstanceState)
        } catch (ignored: Exception) {
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.saveState(outState)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Rebuilds the header from scratch on each call, since page loads call it repeatedly. The
     * refresh button is always added, and the rest depends on learnModel and course type.
     */
    internal fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        headerBar.setActivityName(headerTitle, instance.get() as AppCompatActivity, true, true)
        headerBar.setTextAwesomeButtonAction(
            R.drawable.refresh_icon,
            R.string.far_fa_redo_alt,
            instance.get()
        )
        val params = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)!!.layoutParams as AppBarLayout.LayoutParams
        // A known non-SCORM course gets the course-contents button and a pinned toolbar (scroll
        // flags 0), and the method returns here.
        if (learnModel != null && learnModel!!.courseType != "scorm") {
            headerBar.setTextAwesomeButtonAction(
                R.drawable.more_action,
                R.string.far_fa_ellipsis_v,
                instance.get()
            )
            params.scrollFlags = 0
            return
        }
        // SCORM courses, when online, get the drawer locked closed and a toolbar that scrolls away
        // and comes back on scroll-up. With no learnModel, only the refresh button stays.
        if (learnModel != null && Utility.isNetworkAvailable(instance.get())) {
            (findViewById<View>(R.id.drawer_layout) as DrawerLayout).setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                GravityCompat.END
            )
            headerBar.setActivityName(headerTitle, instance.get() as AppCompatActivity, true, false)
            findViewById<AppBarLayout>(R.id.app_bar)!!.setExpanded(false)
            params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                // hide the collapsing toolbar in landscape
                findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).hide()
            }
        }
    }

    inner class MyChromeClient : WebChromeClient() {
        /**
         * Returning false while permission is asked means the WebView gets no chooser this time.
         * The upload can be tried again after the user grants storage and camera access.
         */
        override fun onShowFileChooser(
            webView: WebView,
            uploadMsg: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            if (!PermissionUtil.checkStoragePermission(instance.get())) {
                PermissionUtil.askStorageStatePermission(instance.get())
                return false
            }
            if (!PermissionUtil.checkCameraPermission(instance.get())) {
                PermissionUtil.askCameraStatePermission(instance.get())
                return false
            }
            val i = CommonWebViewSettings.showFileChooser(
                mUploadMessageArray,
                uploadMsg,
                mCameraMsg,
                instance.get()
            )
            isActivityPerformed = true
            // The result comes back in onActivityResult under FILECHOOSER_REQUESTCODE.
            startActivityForResult(i, FILECHOOSER_REQUESTCODE)
            return true
        }

        override fun onShowCustomView(
            view: View?,
            callback: CustomViewCallback?
        ) {
            // Full-screen content such as video replaces the WebView and action bar inside the
            // custom view container.
            super.onShowCustomView(view, callback)
            findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.visibility = View.GONE
            supportActionBar!!.hide()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.layout_custom_view_container).addView(view)
        }

        /**
         * Undoes onShowCustomView: the WebView and action bar come back, and the container is
         * emptied and hidden.
         */
        override fun onHideCustomView() {
            super.onHideCustomView()
            findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.visibility = View.VISIBLE
            supportActionBar!!.show()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).removeAllViews()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).visibility = View.GONE
        }
    }

    companion object {
        const val TAG = "LearnDetailsWebView"
        /**
         * Request code for the file chooser, matched in onActivityResult.
         */
        const val FILECHOOSER_REQUESTCODE = 2223
    }
}
