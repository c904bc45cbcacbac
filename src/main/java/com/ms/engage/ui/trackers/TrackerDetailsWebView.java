/*
 * Tracker screen built on BaseWebView that shows tracker pages in a WebView and keeps a
 * TrackerModel for the current trackerId. onCreate takes the model from Cache.masterTracker or
 * requests it, and cacheModified reloads it from the cache when a request of type 578 succeeds.
 * The model decides what the overflow popup offers: copy a link, pin or unpin (shown as watch and
 * unwatch), or open the record's activity comments. The static helpers take the screen as an
 * argument so that posted lambdas and the popup listener can call them. Swipe-to-refresh is
 * switched off again after each scroll change and shortly after each resume.
 */
package com.ms.engage.ui.trackers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.TrackerModel;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class TrackerDetailsWebView extends BaseWebView {

    /**
     * Handed to requests, utilities and intents wherever this screen is needed as a Context.
     */
    private WeakReference<TrackerDetailsWebView> activityRef;
    /**
     * Null until found in Cache.masterTracker. While null, the popup offers no pin option.
     */
    private TrackerModel trackerModel;

    public static void disableSwipeView(TrackerDetailsWebView view) {
        view.mSwipeView.setEnabled(false);
    }


    /**
     * Runs about a second after a scroll change that ended at the top. The scroll is checked
     * again, so swipe is disabled only if the page is still at the top.
     */
    public static void disableSwipeIfAtTop(TrackerDetailsWebView view) {
        if (view.mWebView.getScrollY() == 0) {
            view.mSwipeView.setEnabled(false);
        }
    }


    public static void disableSwipeViewOnLoad(TrackerDetailsWebView view) {
        view.mSwipeView.setEnabled(false);
    }


    /**
     * Opens PostCommentListView for trackerEntryId with commenting off. isActivityPerformed is set
     * before the new screen starts.
     */
    static void openActivityComments(TrackerDetailsWebView view) {
        Intent comments = new Intent(view.activityRef.get(), PostCommentListView.class);
        comments.putExtra("trackerEntryID", view.trackerEntryId);
        comments.putExtra("canComment", false);
        view.isActivityPerformed = true;
        view.startActivity(comments);
    }


    /**
     * Must run only while trackerModel is non-null, which showMoreOptionPopup ensures by offering
     * pin options only then.
     */
    static void setPinnedState(TrackerDetailsWebView view, boolean pin) {
        if (pin) {
            view.trackerModel.setPinned(true);
            // Pinning puts the model at the head of the cached list only when that list already
            // has entries, so an empty list stays empty. Unpinning removes it either way.
            if (!Cache.pinnedTrackerList.isEmpty())
                Cache.pinnedTrackerList.add(0, view.trackerModel);
        } else {
            view.trackerModel.setPinned(false);
            Cache.pinnedTrackerList.remove(view.trackerModel);
        }
        RequestUtility.pinUnpinTracker(view.activityRef.get(), pin, view.trackerId);
        // Marks the result OK so the screen that opened this one can tell the pin state may have
        // changed.
        view.setResult(RESULT_OK);
    }


    @Override
    public MResponse cacheModified(MTransaction transaction) {
        HashMap<String, Object> hashMap = transaction.mResponse.response;
        MResponse mResponse = super.cacheModified(transaction);
        int request = transaction.requestType;
        // Responses already handled by BaseWebView are passed back untouched.
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                String errStr = mResponse.errorString;
                // Error message: what 1, arg1 4, arg2 4, with the error text as obj. handleUI
                // passes it to the base class because arg1 is not 135.
                Message message = mHandler.obtainMessage(1, 4, 4, errStr);
                mHandler.sendMessage(message);
            } else {
                // A successful request of type 578 refreshes trackerModel from the cache, so a
                // model that onCreate requested becomes available here.
                if (request == 578) {
                    trackerModel = Cache.masterTracker.get(trackerId);
                }
            }
        }

        return mResponse;
    }


    @Override
    protected void canOpenScreenFromPendingIntent(Intent openScreenIntent) {
        // Opens the pending-intent screen without any further check.
        openScreenFromPendingIntent(openScreenIntent);
    }


    @Override
    protected void handleGlobalComposeUI() {
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }


    @Override
    protected void handleTrackerUrl(String url) {
        // A URL is handed to the base class only when it carries "?row_id=" and either originalUrl
        // is a share link or a tracker id is set. Every other URL is rewritten to its mobile path
        // and loaded here. Example: "/tracker/share/abc" with no row_id becomes
        // "/mobile/v2/trackers/share/abc".
        if (url.contains("?row_id=") && (originalUrl.contains("/tracker/share/") || isValidTrackerID())) {
            super.handleTrackerUrl(url);
        } else {
            if (url.contains("/tracker/share/")) {
                url = url.replace("/tracker/share/", "/mobile/v2/trackers/share/");
            } else if (url.contains("/user/v2/tracker/data")) {
                url = url.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data");
            }
            mWebView.loadUrl(url);
        }
    }


    @Override
    public void handleUI(Message message) {
        // Only what 1 with arg1 135 is handled here. For landing page "O" (any case) the header is
        // retitled with the dashboard label before the drawer is updated with true. Other landing
        // pages update the drawer with false.
        if (message.what == 1 && message.arg1 == 135) {
            if (landingPage.equalsIgnoreCase("O")) {
                updateHeaderBar(ConfigurationCache.DashboardLabel);
                updateMenuDrawer(true);
            } else {
                updateMenuDrawer(false);
            }
        } else {
            super.handleUI(message);
        }
    }


    @Override
    protected void handlleTreeObserver() {
        // The listener is kept in mOnScrollChangedListener. Both branches disable swipe: at the
        // top after a one-second recheck, otherwise on the next frame.
        mSwipeView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener = () -> {
            if (mWebView != null) {
                if (mWebView.getScrollY() <= 0 && mWebView.getScrollX() == 0) {
                    mSwipeView.postDelayed(() -> disableSwipeIfAtTop(this), 1000);
                } else
                    mSwipeView.post(() -> disableSwipeView(this));
            }
        });
    }


    public boolean isValidTrackerID() {
        return trackerId != null && !trackerId.isEmpty();
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void loadCacheSettings() {
        // With a network, pages load normally. Offline, only cached copies are used, so previously
        // seen pages can still open.
        mWebView.getSettings().setAppCacheEnabled(true);
        if (Utility.isNetworkAvailable(activityRef.get())) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that overridden hooks reading activityRef, such as
        // loadCacheSettings, see it if the base class calls them during creation.
        activityRef = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        if (mWebView != null)
            mWebView.setPadding(0, 0, 0, 0);
        if (trackerId != null && !trackerId.isEmpty()) {
            trackerModel = Cache.masterTracker.get(trackerId);
            if (trackerModel == null) {
                // On a cache miss the details are requested. The model is filled in later by
                // cacheModified.
                RequestUtility.getTrackerDetails(activityRef.get(), trackerId);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button first steps back through WebView history and closes the screen only
            // when there is no page to go back to.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                finishWebView();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Swipe is disabled again half a second after resuming, once the base class has finished
        // its own resume work.
        mSwipeView.postDelayed(() -> disableSwipeViewOnLoad(this), 500);
    }


    @Override
    public void onStop() {
        super.onStop();
        unRegisterFeedCountListener();
    }


    @Override
    protected void refreshWebView() {
        // Refreshing needs both a loaded URL and a network. Otherwise the spinner is just stopped.
        // With a tracker id, the details are fetched again along with the page reload.
        if (mWebView.getUrl() != null && Utility.isNetworkAvailable(activityRef.get())) {
            if (trackerId != null && !trackerId.isEmpty()) {
                RequestUtility.getTrackerDetails(activityRef.get(), trackerId);
            }
            mWebView.reload();
        } else
            mSwipeView.setRefreshing(false);
    }


    @Override
    protected void showMoreOptionPopup() {
        int[] pinArray;
        if (trackerModel != null) {
            // Options: with a model, get link plus watch or unwatch depending on pin state.
            // Without a model but with an entry id, get link plus view activity. Otherwise get
            // link only.
            pinArray = new int[]{R.string.str_get_link, (trackerModel.isPinned()) ? R.string.str_dm_unwatch_it : R.string.str_watch};
        } else if (trackerEntryId != null && !trackerEntryId.isEmpty()) {
            pinArray = new int[]{R.string.str_get_link, R.string.str_view_activity};
        } else {
            pinArray = new int[]{R.string.str_get_link};
        }
        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(pinArray, activityRef.get(), new MoreOptionsItemClickListener(), getString(R.string.share_an_update));
        View actionButton = findViewById(R.id.image_action_btn);
        // Anchored at the top end of the action button, offset inward by arrow_padding and down by
        // half the header height plus arrow_padding.
        moreOptionsPopup.showAtLocation(actionButton, Gravity.END | Gravity.TOP, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
    }


    @Override
    protected void updateHeaderBar(String title) {
        // Action views are cleared first so repeated calls do not stack buttons. The shown name
        // depends only on trackerEntryId, not on the title passed in.
        headerBar.removeAllActionViews();
        headerBar.setActivityName("", activityRef.get(), true);
        if (trackerEntryId != null && !trackerEntryId.isEmpty()) {
            headerBar.setActivityName(getString(R.string.str_record), activityRef.get(), true);
        }
        headerBar.setTextAwesomeButtonAction(R.drawable.ic_refresh_white, R.string.far_fa_redo_alt, activityRef.get());
        headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get());
    }


    /**
     * Dispatches on the string resource id stored as each row's tag, which matches the ids placed
     * in the popup's option array.
     */
    private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener {
        MoreOptionsItemClickListener() {
        }


        public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
            if (adapter.getId() == R.id.more_option_list) {
                int id = (int) view.getTag();
                if (id == R.string.str_watch) {
                    setPinnedState(TrackerDetailsWebView.this, true);
                } else if (id == R.string.str_dm_unwatch_it) {
                    setPinnedState(TrackerDetailsWebView.this, false);
                } else if (id == R.string.str_get_link) {
                    String link = originalUrl;
                    if (trackerId != null && !trackerId.isEmpty()) {
                        StringBuilder builder = new StringBuilder("https://");
                        builder.append(Engage.domain).append(".").append(Engage.url).append("/mlink/tracker/").append(Base64.encodeToString(trackerId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
                        link = builder.toString();
                    }
                    boolean flag = Utility.copytext(link, activityRef.get());
                    // The toast appears only when the copy reports success.
                    if (flag)
                        MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
                } else if (id == R.string.str_view_activity) {
                    openActivityComments(TrackerDetailsWebView.this);
                } else {
                    // An unrecognised tag returns early and leaves the popup open. Every
                    // recognised option dismisses it.
                    return;
                }
                moreOptionsPopup.dismiss();
            }
        }
    }
}
