/*
 * Shows one intranet page in a web view and backs the header's back button, more menu and long
 * press with static methods that take the activity as their first argument. onCreate settles
 * pageUrl and feedId once from the extras, and every later action reads them. Share, copy link and
 * edit turn the mobile path into the intranet path. Watch and comments appear only when feedId
 * names a feed found in FeedsCache. onActivityResult answers a pending file-chooser callback, and
 * back walks the web view's history before it closes the screen.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.CommonWebViewSettings;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NestedWebView;

import java.lang.ref.WeakReference;

/**
 * An intranet (site) page: https://{domain}/mobile/pages/{id}, or the "url" it was opened with,
 * in a web view. Links on the page open in the app when they are its own (handleUrl). Extras
 * "id", "projectID", "headertitle", "feed_id" (the page's feed, for comments and watching).
 * NewReaderPostDetailActivityAsLandingPage is the landing-page variant.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PageDetailActivity extends ProjectBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set to this activity in onCreate.
     */
    public WeakReference<PageDetailActivity> instance;
    /**
     * A file chooser waiting for its answer. onActivityResult answers it once with the picked
     * file, the camera file or null, then clears it.
     */
    public ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * A camera file location, parsed into a Uri when the returned intent carries no data.
     */
    public String mCameraMsg;
    protected MAToolBar headerBar;
    private NestedWebView webView;
    /**
     * Share, copy link and edit all rewrite this with /intranet/pages/ in place of /mobile/pages/,
     * so a path ending in /mobile/pages/42 becomes /intranet/pages/42.
     */
    private String pageUrl = "";
    /**
     * When this is empty getPageFeed gives null, so the menu leaves out watch and comments and
     * onViewClicked does nothing.
     */
    private String feedId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.activity_post_wiki_view);
        Bundle extras = getIntent().getExtras();
        String pageId = "";
        String title = "";
        if (extras != null) {
            pageId = extras.getString("id", "");
            setProjectId(extras.getString("projectID", ""));
            title = extras.getString("headertitle", "");
            feedId = extras.getString("feed_id", "");
            pageUrl = extras.getString("url", "");
        }
        // Without a "url" extra the address is built from the domain and the page id. With no "id"
        // either, the path ends at /mobile/pages/.
        if (pageUrl == null || pageUrl.isEmpty())
            pageUrl = "https://" + Engage.domain + "." + Engage.url + "/mobile/pages/" + pageId;
        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.toolBar));
        headerBar.setActivityName(title, this, true);
        headerBar.showMoreMenuIcon(new MultiClickListener2(this, 4));
        // This screen has no composer, so the layout's compose button is hidden.
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
        SwipeRefreshLayout swipe = findViewById(R.id.swipeRefreshLayout);
        swipe.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(swipe, this);

        // The layout holds two web views. A page uses pageWebView and hides postWebView.
        webView = findViewById(R.id.pageWebView);
        webView.setVisibility(View.VISIBLE);
        findViewById(R.id.postWebView).setVisibility(View.GONE);
        CommonWebViewSettings.INSTANCE.setWebViewSettings(webView.getSettings(), this);
        // JavaScript is turned on after the shared settings are applied, so it is on whatever
        // those settings chose.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageDetailWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Clears the spinner turned on below for the first load, and also the one
                // pull-to-refresh shows for a reload.
                if (progress == 100)
                    swipe.setRefreshing(false);
            }
        });
        webView.setDownloadListener(new DownloadStartListener(this));
        webView.setOnLongClickListener(new PageLongClickListener(this));
        swipe.setRefreshing(true);
        // the page loads with the session cookie, as the other web screens do
        if (com.ms.engage.utils.Utility.getCookie() != null) {
            android.webkit.CookieManager.getInstance().setCookie(pageUrl, com.ms.engage.utils.Utility.getCookie());
            android.webkit.CookieManager.getInstance().flush();
        }
        webView.loadUrl(pageUrl);
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    /** A link tapped on the page: the app's own links open in the app, others in the browser. */
    public boolean handleUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // This is the standard browser extra that names the app opening the link.
        intent.putExtra("com.android.browser.application_id", getPackageName());
        isActivityPerformed = true;
        // LinkifyWithMangoApps gets the first chance. Only when it returns false does the link go
        // to an outside viewer.
        if (!new LinkifyWithMangoApps(this, intent).handleLinkifyText()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                // If no activity can take the link, it is loaded in this web view instead.
                webView.loadUrl(url);
            }
        }
        // Always true, whichever of the three paths handled the link.
        return true;
    }

    public void setWhatNewIcon() {
        // Passes the cached unread notification count and the unread conversation count.
        headerBar.setWhatsNewIcon(this, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
    }

    private Feed getPageFeed() {
        // Null when there is no feed id or FeedsCache has no feed under it.
        return feedId != null && !feedId.isEmpty() ? FeedsCache.getInstance().getFeed(feedId) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including a cancel, goes to the waiting chooser. A cancel or an empty result
        // sends null.
        if (mUploadMessageArray != null) {
            Uri[] result = null;
            // On success, the returned data Uri wins. Without it the camera file is used, and with
            // neither the answer is null.
            if (resultCode == RESULT_OK)
                result = data != null && data.getData() != null ? new Uri[]{data.getData()}
                        : mCameraMsg != null ? new Uri[]{Uri.parse(mCameraMsg)} : null;
            mUploadMessageArray.onReceiveValue(result);
            // Cleared so the same callback is never answered twice.
            mUploadMessageArray = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through the page's history first and closes the screen only from the first
            // page.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The title and the back button both close the screen through handleClick.
        if (v.getId() == R.id.activity_title || v.getId() == R.id.header_back_btn)
            handleClick(this, v);
        else
            super.onClick(v);
    }

    // ---------------------------------------------------------------- listener targets

    /** The header's back. */
    public static void handleClick(PageDetailActivity activity, View view) {
        activity.isActivityPerformed = true;
        activity.finish();
    }

    /** The header's more menu: reload, share, copy link, watch, comments, open in the browser. */
    public static void onPageActionClick(PageDetailActivity activity, View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        // Item ids 1 to 6 are what the switch below dispatches on, and the third argument sets
        // their order.
        popup.getMenu().add(0, 1, 0, R.string.refresh_feed_menu);
        popup.getMenu().add(0, 2, 1, R.string.str_share);
        popup.getMenu().add(0, 3, 2, R.string.link_txt);
        // Watch and comments need the page's feed. The watch label follows the feed's current
        // isWatched.
        if (activity.getPageFeed() != null) {
            popup.getMenu().add(0, 4, 3, activity.getPageFeed().isWatched ? R.string.unwatch : R.string.str_watch);
            popup.getMenu().add(0, 5, 4, R.string.comments_str);
        }
        popup.getMenu().add(0, 6, 5, R.string.str_edit);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1: onPageViewClick(activity, view); break;
                case 2: onPageShareClick(activity, view); break;
                // Item 3, the link entry, copies the link the same way a long press does.
                case 3: onPageLongClick(activity, view); break;
                case 4: onPageFollowClick(activity, view); break;
                case 5: onViewClicked(activity, view); break;
                // The default case catches id 6, the edit entry.
                default: onPageEditClick(activity, view); break;
            }
            return true;
        });
        popup.show();
    }

    public static void onPageViewClick(PageDetailActivity activity, View view) {
        activity.webView.reload();
    }

    public static void onPageShareClick(PageDetailActivity activity, View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, activity.pageUrl.replace("/mobile/pages/", "/intranet/pages/"));
        activity.isActivityPerformed = true;
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.str_share)));
    }

    /** A long press on the page copies its link. */
    public static void onPageLongClick(PageDetailActivity activity, View view) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
        // The toast shows only when a clipboard service exists and the link was copied.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("page", activity.pageUrl.replace("/mobile/pages/", "/intranet/pages/")));
            MAToast.makeText(activity, R.string.copy_to_clipboard, Toast.LENGTH_SHORT);
        }
    }

    /** Watches (or stops watching) the page's feed. */
    public static void onPageFollowClick(PageDetailActivity activity, View view) {
        Feed feed = activity.getPageFeed();
        if (feed == null)
            return;
        // Sends "N" for a watched feed and "Y" otherwise. The cached flag is flipped right away,
        // without waiting for the server's answer, so the menu next shows the opposite label.
        String watch = feed.isWatched ? "N" : "Y";
        RequestUtility.sendRequestForWatchUnwatchFeed(watch, watch, feed, activity);
        feed.isWatched = !feed.isWatched;
    }

    /** The page in the browser, where it can be edited. */
    public static void onPageEditClick(PageDetailActivity activity, View view) {
        activity.isActivityPerformed = true;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.pageUrl.replace("/mobile/pages/", "/intranet/pages/"))));
    }

    /** The page's comments (its feed in FeedDetailsView). */
    public static void onViewClicked(PageDetailActivity activity, View view) {
        // Checks feedId alone. The menu already hides this entry when the feed is not cached.
        if (activity.feedId == null || activity.feedId.isEmpty())
            return;
        Intent intent = new Intent(activity, FeedDetailsView.class);
        intent.putExtra("feedId", activity.feedId);
        intent.putExtra("focusComments", true);
        activity.isActivityPerformed = true;
        // Request code 13. This screen's onActivityResult does not check it and only answers a
        // pending file chooser.
        activity.startActivityForResult(intent, 13);
    }

    /** A comment's sender: the sender's profile. */
    public static void onCommentViewClick(PageDetailActivity activity, Comment comment, View view) {
        Intent intent = new Intent(activity, ColleagueProfileView.class);
        // The profile screen receives the sender's id under "felixId".
        intent.putExtra("felixId", comment.fromUserId);
        activity.isActivityPerformed = true;
        activity.startActivity(intent);
    }
}
