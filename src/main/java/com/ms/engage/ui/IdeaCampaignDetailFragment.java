/*
 * Shows one idea campaign's detail page in a WebView, with its attachments listed below it inside
 * a scroll view that supports swipe-to-refresh. onCreate reads the campaign id and campaign object
 * from the host IdeaCampaignDetailActivity. onCreateView either loads the page at once or shows a
 * spinner when the campaign is still null. handleUI receives the detail response, stores the
 * campaign and then loads the page. The WebViewClient shows the attachments once the page finishes
 * loading. A WebChromeClient moves fullscreen web content into a separate container and hides the
 * activity's header, tabs and bottom bars while it is shown.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.UiActionRunnable;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;

public class IdeaCampaignDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private RelativeLayout rootLayout;
    private LinearLayout attachmentsLayout;
    private ScrollView scrollView;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    FrameLayout customViewContainer;
    private String ideaCampaignId;
    private IdeaCampaignDetailActivity detailActivity;
    private IdeaCampaign campaign;

    /**
     * Scrolls so that the middle of the attachments block meets the middle of the viewport. For
     * example, top 800, bottom 1200 and height 600 give (2000 - 600) / 2 = 700, and 700 + 300 =
     * 1000 is the block's midpoint. attachmentsLayout is only assigned in showAttachments, so that
     * must have run first.
     */
    public static void centerScrollOnAttachments(IdeaCampaignDetailFragment fragment){
        int top = fragment.attachmentsLayout.getTop();
        int bottom = fragment.attachmentsLayout.getBottom();
        int height = fragment.scrollView.getHeight();
        fragment.scrollView.smoothScrollTo(0, (top + bottom - height) / 2);
    }

    /**
     * Caches the host activity on first use, so the host must be an IdeaCampaignDetailActivity or
     * the cast throws.
     */
    private IdeaCampaignDetailActivity getDetailActivity() {
        if (detailActivity==null) {
            detailActivity = (IdeaCampaignDetailActivity) getActivity();
        }
        return detailActivity;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void loadWebView() {
        // The page URL is built from the app's domain and host plus the campaign id, so
        // ideaCampaignId must be set before this runs.
        String url = "https://" + Engage.domain + "." + Engage.url + "/mobile/idea_campaign/" + ideaCampaignId;
        Log.d("IdeaCampaignDetails", "loadWebView: "+url);

        webView.getSettings().setJavaScriptEnabled(true);
        CookieSyncManager.createInstance(detailActivity).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieString = Utility.getCookie();
        // The session cookie is stored for the page URL, the site root and the bare host, so
        // requests to any of these carry it. flush() writes it out before loadUrl is called.
        if (cookieString != null) {
            cookieManager.setCookie(url, cookieString);
            cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookieString);
            cookieManager.setCookie(Engage.url, cookieString + "  Domain=" + Engage.url);

            CookieManager.getInstance().flush();
        }
        cookieManager.setAcceptThirdPartyCookies(webView,true);

        // Remote inspection of web contents is switched on only for debuggable builds.
        if (Utility.isAppDebuggable(detailActivity)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // When the screen was opened from the menu drawer, following any link closes this
                // activity first.
                if(detailActivity.getIntent()!=null&&detailActivity.getIntent().hasExtra("from_menu_drawer")){
                    detailActivity.isActivityPerformed = true;
                    detailActivity.finish();

                }
                // The returned value tells the WebView whether the link handler took over the URL;
                // false lets the WebView load it itself.
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                LinkifyWithMangoApps processLinks=new LinkifyWithMangoApps(detailActivity,intent);
                return processLinks.handleLinkifyText();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The page spinner and the attachments stay hidden until onPageFinished, so the
                // attachments never appear above an empty WebView.
                rootLayout.findViewById(R.id.progress_loading_web).setVisibility(View.VISIBLE);
                rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.GONE);
                rootLayout.findViewById(R.id.attachments_layout).setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                rootLayout.findViewById(R.id.progress_loading_web).setVisibility(View.GONE);
                rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.VISIBLE);

                // campaign.attachments is shown only after the page is done, and showAttachments
                // returns early for a null list.
                showAttachments(campaign.attachments);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Clears the full-screen loading state and shows the WebView, then reports the
                // error text in a short toast.
                setLoadingState(false);
                MAToast.makeText(getDetailActivity(), description, 0);
            }
        });

        webView.setWebChromeClient(new CustomViewChromeClient());
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // campaign may still be null here. onCreateView then shows the loading spinner, and
        // handleUI loads the page when the detail response arrives.
        detailActivity = getDetailActivity();
        ideaCampaignId = getDetailActivity().campaignId;
        campaign=getDetailActivity().campaign;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.idea_campaign_fragment, container, false);
        swipeRefreshLayout = (MultiSwipeRefreshLayout) rootLayout.findViewById(R.id.mSwipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        scrollView = (ScrollView) rootLayout.findViewById(R.id.idea_scroll_view);

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,getDetailActivity());

        customViewContainer = (FrameLayout) rootLayout.findViewById(R.id.layout_custom_view_container);
        webView = (WebView) rootLayout.findViewById(R.id.idea_web_view);

        // Setting ScrollView to check that children of the specified type are in a scrolling state
        swipeRefreshLayout.setSwipeableChildren(R.id.idea_scroll_view);

        if(campaign !=null){
            loadWebView();
        } else {
            setLoadingState(true);
        }
        return rootLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(webView!=null)
            webView.onPause();
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // The last argument is true when no campaign is held yet or the held one is no longer in
        // the cached campaign list.
        RequestUtility.sendRequestToGetIdeaCampaignDetails(getDetailActivity(), ideaCampaignId, campaign == null || !Cache.ideaCampaignList.contains(campaign));

    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView!=null)
            webView.onResume();
    }

    /**
     * Message code 1 with arg1 3 is the detail response: it stops both spinners, takes the
     * campaign the activity now holds and reloads the page. Code 2 only redraws the attachments
     * when there are any.
     */
    public void handleUI(Message msg) {
        switch (msg.what){
            case 1:
                if(msg.arg1 == 3) {
                    swipeRefreshLayout.setRefreshing(false);
                    setLoadingState(false);
                    campaign = getDetailActivity().campaign;
                    loadWebView();
                }
                break;
            case 2:
                if(campaign!=null && campaign.attachments!=null && campaign.attachments.size()>0){
                    showAttachments(campaign.attachments);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows attachments
     * @param mAttachments Attachment list
     */
    private void showAttachments(ArrayList<Attachment> mAttachments) {
        if (mAttachments == null) {
            return;
        }
        attachmentsLayout = (LinearLayout) rootLayout.findViewById(R.id.attachments_layout);
        if (mAttachments.size() > 0) {
            attachmentsLayout.setVisibility(View.VISIBLE);
            Cache.tempProjectID = ideaCampaignId;
            Utility.filterReaderAttachments(attachmentsLayout, mAttachments, getDetailActivity(), getDetailActivity().mHandler, ideaCampaignId, null);
        } else {
            attachmentsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the full-screen spinner and the WebView. This spinner is separate from
     * progress_loading_web, which the WebViewClient uses for page loads.
     */
    private void setLoadingState(boolean flag){
        if (flag){
            rootLayout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.GONE);
        } else {
            rootLayout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows and hides the web view's fullscreen custom view
     */
    class CustomViewChromeClient extends WebChromeClient{

        /**
         * Holds the callback from the last onShowCustomView until that view is hidden, and it is
         * invoked at most once.
         */
        private CustomViewCallback customViewCallback;

        @Override
        public void onHideCustomView() {
            customViewContainer.setVisibility(View.GONE);
            customViewContainer.removeAllViews();
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            detailActivity.headerBar.show();
            detailActivity.tabLayout.setVisibility(View.VISIBLE);
            detailActivity.findViewById(R.id.idea_campaign_title).setVisibility(View.VISIBLE);
            detailActivity.findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
            // Instead of making bottom_opt visible again, the footer is rebuilt through
            // updateFooterUI.
            detailActivity.updateFooterUI();
            super.onHideCustomView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            customViewContainer.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            customViewContainer.addView(view);
            customViewCallback = callback;
            detailActivity.headerBar.hide();
            detailActivity.findViewById(R.id.bottom_opt).setVisibility(View.GONE);
            detailActivity.findViewById(R.id.idea_campaign_title).setVisibility(View.GONE);
            detailActivity.tabLayout.setVisibility(View.GONE);
            detailActivity.findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
            super.onShowCustomView(view, callback);
        }
    }

    /**
     * It scrolls down the view to attachment
     */
    public void scrollToAttachmentView() {
        // Does nothing unless the attachments block exists and is visible. The work is posted to
        // the activity's handler with action code 1 rather than done here.
        if (scrollView != null && attachmentsLayout != null && attachmentsLayout.getVisibility() == View.VISIBLE) {
            getDetailActivity().mHandler.post(new UiActionRunnable(this, 1));
        }
    }
}
