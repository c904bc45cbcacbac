package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.PostPageBaseModel
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.utils.CommonWebViewSettings
import com.ms.engage.utils.JsInterface
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NestedWebView
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import java.util.Vector

/**
 * Screen that shows a single post in a WebView with swipe-to-refresh. It reads its post, project
 * and display flags from the launching intent's extras in onCreate.
 */
class NewReaderPostDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch,
    OnExpandableItemClickListner, OnLoadMoreListener {
    private var comments = Vector<Comment>()
    private var commentAdapter: CommentListExpandableRecyclerAdapter? = null
    private var postId = ""
    lateinit var mPost: Post
    private var feedId = ""
    private var projectId5 = ""

    private var voiceUrl = ""
    private var commentDraft: String = ""
    private var isCommentsEnabled = false

    private var isFromLink = false
    private var isDataLoaded = false

    private var postType = 0
    private var isCommentSectionShown = false
    private var extraParams = ""
    private var commentsDisabled = false
    private var headerBarName = ""
    private var fromComment = false
    private var downloadRegistered = false


    private var forCommentEntry = false
    private var toolBar: MAToolBar? = null
    private var displayedContent = ""
    private var cookieManager: CookieManager? = null

    protected lateinit var instance: WeakReference<NewReaderPostDetailActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        readIntent()
        val bundle = intent.extras
        val managerStyle = ConfigurationCache.fontAwesomeIconStyle
        if (bundle != null) {
            if (bundle.containsKey("id"))
                postId = bundle.getString("id", null)
            if (bundle.containsKey("isTemp")) {
                bundle.getBoolean("isTemp")
            }

            if (bundle.containsKey("extraParams")) {
                extraParams = bundle.getString("extraParams", "")
            }
            if (bundle.containsKey("isDraftPost")) {
                commentsDisabled = bundle.getBoolean("isDraftPost", false)
            }

            if (bundle.containsKey("isFromLink")) {
                isFromLink = bundle.getBoolean("isFromLink", false)
            }
            if (bundle.containsKey("isDraft")) {
                isCommentSectionShown = bundle.getBoolean("isDraft", false)
            }
            if (bundle.containsKey("isForReview")) {
                isCommentsEnabled = bundle.getBoolean("isForReview", false)
            }
            if (bundle.containsKey("postReviewFeedId")) {
                commentDraft = bundle.getString("postReviewFeedId", "")
            }
            if (bundle.containsKey("forCommentEntry")) {
                forCommentEntry = bundle.getBoolean("forCommentEntry", false)
            }
            if (bundle.containsKey("fromComment")) {
                fromComment = bundle.getBoolean("fromComment", false)
            }

            projectId5 = bundle.getString("projectID", "")
            bundle.getBoolean("hasSubpage")
            val tempType = bundle.getString("post_type", "P")
            // Maps the post_type extra to the type code passed to Cache.getPost. "P" and "G" both
            // give 2, "W" gives 3, and any other value gives 0. A missing extra counts as "P".
            postType = when (tempType) {
                "P" ->
                    2
                "G" ->
                    2
                "W" ->
                    3
                else -> 0
            }
            val post = Cache.getPost(
                postId,
                postType,
                projectId5
            )
            if (post != null)
                mPost = post as Post
            // mPost is set only when the cache returned a post, so the isInitialized check must
            // come before any access.
            if (::mPost.isInitialized && mPost.assocFeedID != null) {
                val feed = FeedsCache.getInstance().getFeed(mPost.assocFeedID)
                feed?.let {
                    // Acknowledgement state is copied from the feed only when both the post and
                    // the feed require it.
                    if (mPost.isAckRequired && it.isAckRequired) {
                        mPost.isAcknowledge = it.isAcknowledge
                    }
                    // A feed view count of 0 leaves the post's own count in place rather than
                    // overwriting it.
                    if (it.totalViewCount != 0)
                        mPost.viewsCount = it.totalViewCount
                }

            }

            var title = ""
            post?.let {
                title = it.name
            }

            // The default applies only when the key is absent. An extra that is present but empty
            // is caught by the next check, which falls back to the post name.
            headerBarName = bundle.getString("headertitle", title)
            if (headerBarName.isEmpty()) {
                headerBarName = title
            }
            feedId = bundle.getString("feed_id", "")
        }
        // The custom-landing layout goes through the menu drawer and shows the bottom navigation
        // and compose button. The plain layout hides both. The safe call tolerates a layout
        // without bottom_navigation.
        if (fromCustomLanding) {
            super.setMenuDrawer(R.layout.activity_post_wiki_view)
            val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNav)
            bottomNav.show()

            findViewById<View>(R.id.bottom_navigation)?.show()

            findViewById<View>(R.id.compose_btn).show()
        } else {
            super.setContentView(R.layout.activity_post_wiki_view)
            findViewById<View>(R.id.compose_btn).hide()
            findViewById<View>(R.id.bottom_navigation)?.hide()
        }



        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(
            instance.get() as SwipeRefreshLayout.OnRefreshListener?
        )
        UiUtility.setSwipeRefreshLayoutColor(
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout),
            instance.get() as Context?
        )

        toolBar = MAToolBar(
            instance.get() as AppCompatActivity?,
            findViewById(R.id.toolBar)
        )
        toolBar!!.setActivityName(
            "",
            instance.get() as AppCompatActivity?, true
        )
        // The WebView client, settings and cookies are configured here, before init runs.
        setupWebView()
        init()
    }

    private fun hideReactionLayouts() {
        val viewLayout = findViewById<LinearLayout>(R.id.view_layout)
        viewLayout.hide()

        val reactionLayout = findViewById<LinearLayout>(R.id.reaction_layout)
        // The divider and reaction count row are hidden only when the reaction layout is also
        // hidden.
        if (!reactionLayout.isShowing) {
            findViewById<View>(R.id.divider1).hide()
            findViewById<RelativeLayout>(R.id.reactionViewCount).hide()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView() {
        findViewById<NestedWebView>(R.id.pageWebView).hide()
        findViewById<WebView>(R.id.postWebView).show()
        findViewById<WebView>(R.id.postWebView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d("NewReaderPostDetail", "onPageFinished url ::" + url)
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Any navigation inside the page stops the current load first. When the screen was
                // opened from the menu drawer, it also finishes. handleUrl's result decides
                // whether the WebView carries on loading.
                view!!.stopLoading()
                if (intent != null && intent.hasExtra("from_menu_drawer")) {
                    isActivityPerformed = true
                    finish()
                }
                val url = request!!.url.toString()
                return handleUrl(
                    url
                )

            }

            // This is the String overload used by older WebView versions. It must behave the same
            // as the WebResourceRequest one.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                view!!.stopLoading()
                if (intent != null && intent.hasExtra("from_menu_drawer")) {
                    isActivityPerformed = true
                    finish()
                }

                return handleUrl(
                    url!!
                )
            }
        }
        findViewById<WebView>(R.id.postWebView).webChromeClient = MyChormClient()

        findViewById<WebView>(R.id.postWebView).settings.let { webSettings ->
            CommonWebViewSettings.setWebViewSettings(webSettings, instance.get()!!)
            webSettings.databasePath = applicationContext.getDir("database", MODE_PRIVATE).path

        }
        findViewById<WebView>(R.id.postWebView).addJavascriptInterface(
            JsInterface(
                this
            ), "JSOUT"
        )
        // The companion field is shared by all instances, so the most recently created screen's
        // WebView replaces it.
        webView = findViewById<WebView>(R.id.postWebView)
        CookieManager.getInstance()
        cookieManager = CookieManager.getInstance()
        cookieManager!!.setAcceptCookie(true)

        Utility.getCookie()?.let {
            cookieManager!!.setCookie(displayedContent, it)
            cookieManager!!.setCookie(Engage.url, it + "  Domain=" + Engage.url)
            cookieManager!!.setCookie("https://" + Engage.domain + "." + Engage.url + "/", it)
            CookieManager.getInstance().flush()
        }
        // Third-party cookies are allowed only for this WebView.
        cookieManager!!.setAcceptThirdPartyCookies(findViewById<WebView>(R.id.postWebView), true)


        // Every scroll change of the WebView calls refreshAfterLayout.
        findViewById<WebView>(R.id.postWebView).viewTreeObserver.addOnScrollChangedListener {
            refreshAfterLayout(this)
        }

        findViewById<WebView>(R.id.postWebView).setDownloadListener(
            WebDownloadListener(
                this
            )
        )
    }


    /**
     * On first load, appendDraftType runs before displayedContent is loaded. Offline, the cache
     * mode is LOAD_CACHE_ONLY. Online, it is LOAD_DEFAULT when isAndrewsApp is true and
     * LOAD_CACHE_ELSE_NETWORK otherwise.
     */
    private fun loadPage() {
        if (!isDataLoaded) {
            appendDraftType()
            findViewById<WebView>(R.id.postWebView).loadUrl(displayedContent)
            if (Utility.isNetworkAvailable(instance.get() as Context)) {
                val appName = this.resources.getBoolean(R.bool.isAndrewsApp)
                findViewById<WebView>(R.id.postWebView).settings.cacheMode =
                    if (!appName) WebSettings.LOAD_CACHE_ELSE_NETWORK else WebSettings.LOAD_DEFAULT
            } else {
                findViewById<WebView>(R.id.postWebView).settings.cacheMode =
                    WebSettings.LOAD_CACHE_ONLY;
            }
        } else {
            // On a reload, online uses LOAD_DEFAULT and offline uses LOAD_CACHE_ELSE_NETWORK.
            if (Utility.isNetworkAvailable(instance.get() as Context)) {
                findViewById<WebView>(R.id.postWebView).settings.cacheMode =
                    WebSettings.LOAD_DEFAULT

            } else {
                findViewById<WebView>(R.id.postWebView).settings.cacheMode =
                    WebSettings.LOAD_CACHE_ELSE_NETWORK;
            }
            findViewById<WebView>(R.id.postWebView).loadUrl(displayedContent)
            // Clearing the flag sends the next call down the first-load path.
            isDataLoaded = false
        }
        Log.d("NewReaderPostDetail", "pageurl $displayedContent")

    }


    private fun startMoveWiki(model: PostPageBaseModel?) {
        val intent = Intent(this, MoveWiki::class.java)
        intent.putExtra("wikiID", model!!.id)
        isActivityPerformed = true
        // The MoveWiki screen is started for a result under request code 40001.
        startActivityForResult(intent, 40001)
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var webView: WebView? = null

    }

    override fun onDestroy() {
        super.onDestroy()
        // activeNotifications exists only from API 23. Below that, the WebView is never destroyed
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val mNotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            var isNotificationAlreadyPresent = false
            // The web view is kept while the notification with id -2021 is still shown
            for (notification in mNotificationManager.activeNotifications) {
                if (notification.id == -2021) {
                    isNotificationAlreadyPresent = true
                    break
                }
            }

            if (!isNotificationAlreadyPresent) {
                findViewById<WebView>(R.id.postWebView)?.destroy()

            }

        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so it is called only when downloadRegistered is set.
        if (downloadRegistered) {
            unregisterReceiver(onDownloadComplete)
        }
    }

    override fun onItemClick(aView: AdapterView<*>, clickView: View, position: Int, id: Long) {
        // Clicks in the options list are handled entirely by the base class.
        if (aView.id == R.id.options_list_id) {
            super.onItemClick(aView, clickView, position, id)
            return
        }

        toolBar!!.setDownIcon()
        Intent(
            instance.get() as Context?,
            NewReaderPostDetailActivity::class.java
        )
        throw NullPointerException()

    }

    enum class CommentType {
        COMMENT_SECTION_SELECTED,
        CREATE_COMMENT_SECTION_SELECTED;

    }
}
