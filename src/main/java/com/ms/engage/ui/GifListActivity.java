/*
 * Lets the user browse, search and preview GIFs from a remote GIF API, then returns the chosen
 * items to the caller as an activity result. Trending results accumulate in the shared
 * Cache.gifUrl, search results in searchGifUrl and recent ones in recentGifUrl; gifMode picks
 * which list is active. Each network request asks for pageSize (48) items, and the ViewPager shows
 * them CONSTANT_PER_PAGE (24) at a time, one GifGridfragment per page, filled by setData.
 * Background tasks fetch and parse JSON, append to the active list, recompute the page count and
 * refresh the pager. Showing a preview swaps the pager's adapter, and hiding it rebuilds the grid
 * adapter and restores the saved page.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.GifModel;
import com.ms.engage.model.GifUrl;
import com.ms.engage.model.Media;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GifListActivity extends EngageBaseActivity {

    /**
     * Hint text with a search icon, built once by getDrawableHintSpan and reset in onDestroy.
     */
    private SpannableString hintSpan;
    ProgressBar progressBar;
    TextView headerText;
    public static final int defaultValue = 0;
    /**
     * fragmentPos is the pager page being shown. Each count starts at Integer.MAX_VALUE so the
     * pager stays open-ended until a fetch returns less than a full request and a fixed page count
     * can be set.
     */
    protected int fragmentPos, fragmentsearchCount = Integer.MAX_VALUE, fragmentRecentCount = Integer.MAX_VALUE, fragmentTrendingCount = Integer.MAX_VALUE;
    /**
     * When false, onStop refreshes adapter; onActivityResult sets it back to false.
     */
    protected boolean isItemClick = false;
    /**
     * Read from the "convId" extra in callOnCreate.
     */
    protected String convId = "";
    /**
     * Held weakly and created in onCreate before callOnCreate, which passes it as the click
     * listener and context for every view it wires.
     */
    protected WeakReference<GifListActivity> _instance;
    protected EditText messangerFilterEdittext;
    protected ArrayList<GifUrl> searchGifUrl = new ArrayList<>();
    protected final int FLAG_ATTACH_PREVIEW = 1;
    public ArrayList<GifUrl> recentGifUrl = new ArrayList<>();
    protected ArrayList<CustomGalleryItem> capturedList = new ArrayList<>();
    TextView nextButton, prevButton;
    private ImageView crossImage;
    private ViewPager viewPager;
    PagerAdapter pagerAdapter;
    /**
     * Items requested per network call. It is twice CONSTANT_PER_PAGE, so one full response fills
     * two grid pages.
     */
    int pageSize = 48;
    /**
     * onCreate appends a content filter to both URLs, and the fetch methods append a pos and a
     * search tag.
     */
    private String trendingUrl = "https://api.tenor.com/v1/trending?key=YOUR_TENOR_API_KEY&limit=" + pageSize;
    private String searchUrl = "https://api.tenor.com/v1/search?key=YOUR_TENOR_API_KEY&limit=" + pageSize;
    /**
     * Position token sent with the next search request. When it is empty, no pos parameter is
     * sent; filterWatcher sets it to "0".
     */
    public String nextSearchIndex = "";
    /**
     * Passed as arg2, with arg1 -212, in a what=2 message; handleUI only rebuilds the recent pages
     * when all three match.
     */
    public final int MSG_LIST_REFRESH_RECENT = -10000;
    /**
     * Active list selector: CONSTANT_TRENDING (0) uses Cache.gifUrl, CONSTANT_SEARCH (1) uses
     * searchGifUrl and CONSTANT_RECENT (2) uses recentGifUrl.
     */
    protected int gifMode = 0;
    protected int CONSTANT_RECENT = 2;
    protected int CONSTANT_SEARCH = 1;
    protected int CONSTANT_TRENDING = 0;
    /**
     * Page saved by showGif and restored by hideGifPreview after the preview closes.
     */
    private int savedFragmentPos = 0;
    /**
     * Set from the "fromShare" extra; it only relabels the send button as attach.
     */
    protected boolean fromShare = false;
    /**
     * Items per grid page and the divisor for every page-count calculation.
     */
    protected int CONSTANT_PER_PAGE = 24;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Header logo and back button hide the keyboard before closing, since the search field may
        // have focus.
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo || id == R.id.header_back_btn) {
            Utility.hideKeyboard(_instance.get());
            handleBackKey();
        } else if (v.getId() == R.id.action_cancel) {
            handleBackKey();
        } else if (id == R.id.img_recent) {
            findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            // The recent button toggles modes. Leaving recent mode restores the GIF header and
            // clears the filter, which makes filterWatcher switch gifMode back to trending and
            // rebuild the pager.
            if (gifMode == CONSTANT_RECENT) {
                findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.img_recent)).setImageResource(R.drawable.recent_icon);
                Drawable gif = ContextCompat.getDrawable(_instance.get(), R.drawable.stickers_small_icon);
                if (gif != null) {
                    UiUtility.setColorFilter(gif, R.color.theme_color, _instance);
                    headerText.setCompoundDrawablesWithIntrinsicBounds(gif, null, null, null);
                }
                headerText.setText(getString(R.string.str_gif));
                messangerFilterEdittext.setText("");
            } else {
                findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.img_recent)).setImageResource(R.drawable.stickers_icon);
                Drawable recent = ContextCompat.getDrawable(_instance.get(), R.drawable.recent_small_icon);
                if (recent != null) {
                    UiUtility.setColorFilter(recent, R.color.theme_color, _instance);
                    headerText.setCompoundDrawablesWithIntrinsicBounds(recent, null, null, null);
                }
                headerText.setText(getString(R.string.str_recent_stickers));
                if (recentGifUrl.size() == 0) {
                    Thread recordThread = new GifDataLoaderThread(this);
                    recordThread.start();
                } else {
                    Message msg = mHandler.obtainMessage(2, -212, MSG_LIST_REFRESH_RECENT);
                    mHandler.sendMessage(msg);
                }
            }
        } else if (v.getId() == R.id.btn_next) {
            // The page-change listener is expected to update fragmentPos. ViewPager clamps a
            // target outside 0..count-1, so these buttons cannot move past either end.
            viewPager.setCurrentItem(fragmentPos + 1);
        } else if (v.getId() == R.id.btn_previous) {
            viewPager.setCurrentItem(fragmentPos - 1);
        } else if (v.getId() == R.id.img_cross) {
            handleBackKey();
        } else if (v.getId() == R.id.img_back) {
            hideGifPreview();
        } else if (v.getId() == R.id.txt_send) {
            // Sending with an empty capturedList does nothing. A non-empty list goes back under
            // "captured_list" with RESULT_OK, and the activity closes with a slide-to-bottom
            // transition.
            if (capturedList.size() > 0) {
                isActivityPerformed = true;
                Intent data = new Intent();
                data.putExtra("captured_list", capturedList);
                setResult(Activity.RESULT_OK, data);
                finish();
                UiUtility.endActivityTransitionToBottom(_instance.get());
            }
        }
    }

    /**
     * Inflates the layout and wires every view, but only when the launching intent carries extras;
     * without them the activity closes at once. It can run from onCreate or, once the service
     * starts, from onServiceStartCompleted.
     */
    protected void callOnCreate() {
        setContentView(R.layout.chat_gif_layout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            convId = extras.getString("convId");
            if (extras.containsKey("fromShare")) {
                fromShare = extras.getBoolean("fromShare");
            }
            progressBar = findViewById(R.id.gif_progress);
            prevButton = findViewById(R.id.btn_previous);
            nextButton = findViewById(R.id.btn_next);
            headerText = findViewById(R.id.header_name_txt);
            crossImage = findViewById(R.id.img_cross);
            viewPager = findViewById(R.id.pager);
            findViewById(R.id.img_recent).setOnClickListener(_instance.get());
            ((ImageView) findViewById(R.id.img_recent)).setImageResource(R.drawable.recent_icon);
            prevButton.setOnClickListener(_instance.get());
            nextButton.setOnClickListener(_instance.get());
            crossImage.setOnClickListener(_instance.get());
            /*Theme Color*/
            headerText.setText(R.string.str_gif);
            int color = MAThemeUtil.INSTANCE.getThemeColor(_instance.get());
            ((TextView) findViewById(R.id.txt_send)).setTextColor(color);
            headerText.setTextColor(color);
            nextButton.setTextColor(color);
            prevButton.setTextColor(color);
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            // getCompoundDrawables() returns [left, top, right, bottom]. The arrows are expected
            // at index 2 (next) and index 0 (previous); a missing drawable throws and is ignored,
            // leaving that button untinted.
            try {
                nextButton.getCompoundDrawables()[2].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                prevButton.getCompoundDrawables()[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } catch (Exception e) {}
            Drawable dw = ContextCompat.getDrawable(_instance.get(), R.drawable.stickers_small_icon);
            if (dw != null) {
                UiUtility.setColorFilter(dw, R.color.theme_color, _instance);
                headerText.setCompoundDrawablesWithIntrinsicBounds(dw,null ,null ,null);
            }
            if (fromShare) {
                ((TextView) findViewById(R.id.txt_send)).setText(R.string.str_attach);
            }
            findViewById(R.id.lyt_preview).setVisibility(View.GONE);
            findViewById(R.id.lyt_list).setVisibility(View.VISIBLE);
            findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);
            messangerFilterEdittext = findViewById(R.id.filter_edit_text);
            messangerFilterEdittext.clearFocus();
            messangerFilterEdittext.setCursorVisible(false);
            messangerFilterEdittext.setText("");
            messangerFilterEdittext.setGravity(Gravity.LEFT);
            messangerFilterEdittext.setHint(getDrawableHintSpan());
            // The filter only reacts to the text becoming empty. A search is started through the
            // editor action listener.
            messangerFilterEdittext.addTextChangedListener(filterWatcher);
            messangerFilterEdittext.setOnTouchListener(new MultiTouchListener(this, 1));
            messangerFilterEdittext.setOnEditorActionListener(new GifListSearchListener(this));
            Utility.setEmojiFilter(messangerFilterEdittext);
            // The field starts without cursor or focus so the keyboard does not open on launch.
            updateFilterCursorVisibility(false);
            // getCount reads the activity's own gifMode field; the constructor argument is not
            // stored.
            pagerAdapter = new PagerAdapter(defaultValue, getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new GifListPageChangeListener(this));
            // With more than 24 cached trending items there is a second page, so the next button
            // is shown at start.
            if (Cache.gifUrl.size() > CONSTANT_PER_PAGE) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else {
            handleBackKey();
        }
    }

    /**
     * Prefixes the existing hint with three spaces and replaces the first space with the search
     * icon, sized at 1.25 times the text size. For example, a 40 px text size gives a 50 px square
     * icon. The result is cached for later calls.
     */
    private SpannableString getDrawableHintSpan() {
        if(hintSpan == null) {
            hintSpan = new SpannableString("   " + messangerFilterEdittext.getHint());
            Drawable dw = ContextCompat.getDrawable(_instance.get(), R.drawable.search_icon);
            final int textSize = (int) (messangerFilterEdittext.getTextSize() * 1.25);
            if (dw != null) {
                dw.setBounds(0, 0, textSize, textSize);
                hintSpan.setSpan(new ImageSpan(dw), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return hintSpan;
    }

    /**
     * Undoes showGif: restores the list, search and bottom bars, and detaches the preview buttons'
     * listeners. It then puts a fresh grid adapter back on the pager, refills the current page
     * when adapter is non-null, and returns to the saved page.
     */
    private void hideGifPreview() {
        findViewById(R.id.lyt_preview).setVisibility(View.GONE);
        findViewById(R.id.lyt_list).setVisibility(View.VISIBLE);
        findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.lyt_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(null);
        findViewById(R.id.txt_send).setOnClickListener(null);
        resetPagerAdapter();
        if (adapter != null) {
            setData(fragmentPos);
        }
        viewPager.setCurrentItem(savedFragmentPos);
    }

    /**
     * Method to update pager adapter accordingly.
     */
    final void resetPagerAdapter() {
        // The view is looked up again before a new adapter replaces the old one. Because
        // getItemPosition returns POSITION_NONE, each page fragment is recreated for the current
        // gifMode and page count.
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new PagerAdapter(defaultValue, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The shared close path. It sets the inherited flags before finish, then plays the
     * slide-to-bottom exit.
     */
    private void handleBackKey() {
        isOverridePendingTransition = true;
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }

    /**
     * Called only while Cache.gifUrl is empty, so trending results are fetched once and later
     * reused from the cache.
     */
    protected void callOnStart() {
        getTrendingData();
    }

    protected void getTrendingData() {
        FetchTrendingTask task = new FetchTrendingTask();
        task.execute();
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 2) {
            // The page count is the ceiling of size / 24. For example, 50 recent items give 50 /
            // 24 = 2 plus 1 for the remainder of 2, so 3 pages; 48 items give exactly 2.
            if (msg.arg1 == -212 && msg.arg2 == MSG_LIST_REFRESH_RECENT) {
                prevButton.setVisibility(View.GONE);
                if (recentGifUrl.size() > CONSTANT_PER_PAGE) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
                fragmentRecentCount = (recentGifUrl.size() / CONSTANT_PER_PAGE);
                if (recentGifUrl.size() % CONSTANT_PER_PAGE != 0) {
                    int countRecent = CONSTANT_PER_PAGE - 1;
                    if (recentGifUrl.size() % CONSTANT_PER_PAGE <= countRecent) {
                        fragmentRecentCount += 1;
                    }
                }
                gifMode = CONSTANT_RECENT;
                // Switching to recent mode always starts from the first page, with a new adapter
                // sized by fragmentRecentCount.
                fragmentPos = 0;
                resetPagerAdapter();
                if (recentGifUrl.size() == 0) {
                    findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                }
            }
        }
    }

    public void hideProgressDialog() {
        // Removing FLAG_NOT_TOUCHABLE lets the window take touches again after showProgressDialog
        // blocked them.
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful child result is passed straight back to this activity's caller, which then
        // closes.
        if (resultCode == Activity.RESULT_OK) {
            isActivityPerformed = true;
            isItemClick = false;
            setResult(resultCode, data);
            finish();
            UiUtility.endActivityTransitionToBottom(_instance.get());
        }
        // Result code 2012 only clears the selection and stays on the list.
        if (resultCode == 2012) {
            isItemClick = false;
            capturedList.clear();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before super.onCreate builds the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String TAG = "GifListActivity";
        Log.d(TAG, "onCreate() : START ");
        _instance = new WeakReference<GifListActivity>(this);

        // The same high content filter is appended to both request URLs.
        if (getResources().getBoolean(R.bool.isTeamHealthApp)) {
            trendingUrl += "&contentfilter=high";
            searchUrl += "&contentfilter=high";
        } else {
            trendingUrl += "&contentfilter=high";
            searchUrl += "&contentfilter=high";
        }
        // When the service is not running yet, setup waits for onServiceStartCompleted.
        if (PushService.isRunning) {
            callOnCreate();
        }
        Log.d(TAG, "onCreate()  : END ");
    }

    @Override
    protected void onDestroy() {
        String TAG = "GifListActivity";
        Log.d(TAG, "onDestroy() :: BEGIN ");
        hintSpan = null;
        super.onDestroy();
        Log.d(TAG, "onDestroy() :: END ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key-down event returns false here without calling super; only other key actions
        // reach the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back steps out one level: from the preview to the list, from search to
                    // trending (clearing the filter fires filterWatcher), and otherwise closes the
                    // activity.
                    if (findViewById(R.id.lyt_preview).getVisibility() == View.GONE) {
                        if (gifMode == CONSTANT_SEARCH) {
                            messangerFilterEdittext.setText("");
                        } else {
                            handleBackKey();
                        }
                    } else {
                        hideGifPreview();
                    }
                    return false;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkConnected() {
        String TAG = "GifListActivity";
        Log.d(TAG, "onNetworkConnected() : START ");
        super.onNetworkConnected();
        Log.d(TAG, "onNetworkConnected() : END ");
    }

    @Override
    public void onNetworkDisconnected() {
        String TAG = "GifListActivity";
        Log.d(TAG, "onNetworkDisconnected() : START ");
        super.onNetworkDisconnected();
        Log.d(TAG, "onNetworkDisconnected() : END ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackKey();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        String TAG = "GifListActivity";
        Log.d(TAG, "onResume() : START ");
        super.onResume();
        Log.d(TAG, "onResume()  : END ");
    }

    @Override
    public void onServiceStartCompleted() {
        String TAG = "GifListActivity";
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        // Completes the setup that onCreate skipped while the service was not running, then
        // fetches trending data if the cache is still empty.
        callOnCreate();
        if (Cache.gifUrl.size() == 0) {
            callOnStart();
        }
        Log.d(TAG, "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        String TAG = "GifListActivity";
        Log.d(TAG, "onStart() :: BEGIN ");
        super.onStart();
        if (PushService.isRunning) {
            // Trending data is fetched only when the cache is empty and the preview is hidden, so
            // returning to an open preview does not start a load.
            if (Cache.gifUrl.size() == 0 && findViewById(R.id.lyt_preview).getVisibility() == View.GONE) {
                callOnStart();
            }
        }
        Log.d(TAG, "onStart() :: END ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When adapter is non-null, it is refreshed on stop, except while isItemClick is set.
        if (!isItemClick) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts a search with the current filter text. It appends to searchGifUrl and uses
     * nextSearchIndex as the position token.
     */
    protected void searchData() {
        searchGiphyData obj = new searchGiphyData();
        obj.execute();
    }

    /**
     * Gives page position the slice of the active list from CONSTANT_PER_PAGE * position, at most
     * 24 items. For example, with 58 items, page 2 starts at 48, and since 48 + 24 = 72 > 58 it
     * takes subList(48, 58), 10 items. A start at or beyond the end, or an empty list, gives an
     * empty page.
     */
    protected void setData(int position) {
        List<GifUrl> dataUrl = new ArrayList<>();
        int currentIndex = CONSTANT_PER_PAGE * position;
        if (gifMode == CONSTANT_TRENDING && Cache.gifUrl.size() != 0) {
            if (Cache.gifUrl.size() <= currentIndex) {
                dataUrl = new ArrayList<>();
            } else {
                if ((currentIndex + CONSTANT_PER_PAGE) > Cache.gifUrl.size()) {
                    // subList returns a view backed by the list, not a copy.
                    dataUrl = Cache.gifUrl.subList(currentIndex, Cache.gifUrl.size());
                } else {
                    dataUrl = Cache.gifUrl.subList(currentIndex, currentIndex + CONSTANT_PER_PAGE);
                }
            }
        } else if (gifMode == CONSTANT_SEARCH && searchGifUrl.size() != 0) {
            if (searchGifUrl.size() <= currentIndex) {
                dataUrl = new ArrayList<>();
            } else {
                if ((currentIndex + CONSTANT_PER_PAGE) > searchGifUrl.size()) {
                    dataUrl = searchGifUrl.subList(currentIndex, searchGifUrl.size());
                } else {
                    dataUrl = searchGifUrl.subList(currentIndex, currentIndex + CONSTANT_PER_PAGE);
                }
            }
        } else if (gifMode == CONSTANT_RECENT && recentGifUrl.size() != 0) {
            if (recentGifUrl.size() <= currentIndex) {
                dataUrl = new ArrayList<>();
            } else {
                if ((currentIndex + CONSTANT_PER_PAGE) > recentGifUrl.size()) {
                    dataUrl = recentGifUrl.subList(currentIndex, recentGifUrl.size());
                } else {
                    dataUrl = recentGifUrl.subList(currentIndex, currentIndex + CONSTANT_PER_PAGE);
                }
            }
        }
        // instantiateItem returns the fragment already attached at this position, or creates it,
        // so the data reaches the page being shown.
        GifGridfragment gifGridfragment = (GifGridfragment) pagerAdapter.instantiateItem(viewPager, position);
        gifGridfragment.updateAdapter(dataUrl);
    }

    @Override
    public void showProgressDialog() {
        // Returns early when the activity is no longer alive, so no flag or view is touched.
        if (!UiUtility.isActivityAlive(_instance.get())) {
            return;
        }
        // FLAG_NOT_TOUCHABLE blocks all touches on the window until hideProgressDialog clears it,
        // so no navigation happens mid-load.
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showGif() {
        // Saves the grid page, hides the list, bottom bar and search, and puts a one-page preview
        // adapter on the same ViewPager. The back and send listeners are attached only while the
        // preview shows.
        savedFragmentPos = fragmentPos;
        findViewById(R.id.lyt_preview).setVisibility(View.VISIBLE);
        findViewById(R.id.lyt_list).setVisibility(View.GONE);
        findViewById(R.id.lyt_bottom).setVisibility(View.GONE);
        findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
        PreviewPagerAdapter previewPagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), capturedList);
        viewPager.setAdapter(previewPagerAdapter);
        findViewById(R.id.img_back).setOnClickListener(_instance.get());
        findViewById(R.id.txt_send).setOnClickListener(_instance.get());
    }

    /**
     * Grid adapter whose page count follows gifMode. Only the current page's fragment is resumed.
     * POSITION_NONE makes notifyDataSetChanged rebuild every page, so count or data changes show
     * up.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(int gifMode, FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            if (gifMode == CONSTANT_SEARCH)
                return fragmentsearchCount;
            if (gifMode == CONSTANT_RECENT)
                return fragmentRecentCount;
            return fragmentTrendingCount;
        }

        @Override
        public Fragment getItem(int position) {
            return GifGridfragment.getInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Cursor visibility and both focus flags change together, so a disabled field can neither show
     * a cursor nor take focus by touch.
     */
    public void updateFilterCursorVisibility(boolean visibility) {
        if (messangerFilterEdittext != null) {
            messangerFilterEdittext.setCursorVisible(visibility);
            messangerFilterEdittext.setFocusable(visibility);
            messangerFilterEdittext.setFocusableInTouchMode(visibility);
        }
    }

    /**
     * Always one page: a GifPreviewFragment built from the captured items passed in.
     */
    public class PreviewPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<CustomGalleryItem> capturedItems;
        public PreviewPagerAdapter(FragmentManager fm, ArrayList<CustomGalleryItem> items) {
            super(fm);
            this.capturedItems = items;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            return GifPreviewFragment.getInstance(capturedItems);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Reads the "results" array and, for each entry, maps the first media element's gif URL to
     * originalUrl and its nanogif URL to smallUrl. Any exception, such as a null or malformed
     * response or an entry with no media, makes the whole call return null rather than a partial
     * list.
     */
    static ArrayList parseGifs(GifListActivity giflistActivity, String response) {
        ArrayList<GifUrl> returnList = null;
        try {
            returnList = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(response);
            JSONArray jsonResultanArr = jsonObj.getJSONArray("results");
            int length = jsonResultanArr.length();
            for (int i = 0; i < length; i++) {
                String jsonResultanObj = jsonResultanArr.getString(i);
                GifModel model = Utility.gson.fromJson(jsonResultanObj, GifModel.class);
                GifUrl gifUrl = new GifUrl();
                gifUrl.originalUrl = (((Media) model.getMedia().get(0)).getGif().getUrl());
                gifUrl.smallUrl = (((Media) model.getMedia().get(0)).getNanogif().getUrl());
                gifUrl.model = (model);
                returnList.add(gifUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnList = null;
        }
        return returnList;
    }

    /**
     * Runs one search request in the background and appends the results to searchGifUrl.
     * searchSucceeded is true only when the results end (empty, null or fewer than pageSize
     * items); only then does onPostExecute fix fragmentsearchCount.
     */
    protected class searchGiphyData extends AsyncTask<Void, Void, ArrayList<GifUrl>> {
        int searchPageCount;
        boolean searchSucceeded = false;
        public searchGiphyData() {
            super();
            searchPageCount = Integer.MAX_VALUE;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected ArrayList<GifUrl> doInBackground(Void... params) {
            // The fetch and parse run off the main thread. A failed fetch returns null, which
            // parseGifs also turns into null.
            ArrayList<GifUrl> list = parseGifs(GifListActivity.this, fetchSearch(GifListActivity.this));
            searchSucceeded = false;
            if (list == null || list.size() == 0) {
                // With nothing new, the page count is the ceiling of the items already held. For
                // example, 30 items give 30 / 24 = 1 plus 1, so 2 pages.
                searchPageCount = (searchGifUrl.size() / CONSTANT_PER_PAGE);
                int countSearch = CONSTANT_PER_PAGE - 1;
                if (searchGifUrl.size() % CONSTANT_PER_PAGE != 0 && searchGifUrl.size() % CONSTANT_PER_PAGE <= countSearch) {
                    searchPageCount += 1;
                }
            } else {
                searchGifUrl.addAll(list);
                int countSearch = CONSTANT_PER_PAGE - 1;
                // For example, 48 earlier items plus 10 new gives 58, so 58 / 24 = 2 plus 1 for
                // the remainder of 10, which is 3 pages. Since 10 < 48, the result is final.
                searchPageCount = (searchGifUrl.size() / CONSTANT_PER_PAGE);
                if (searchGifUrl.size() % CONSTANT_PER_PAGE != 0 && searchGifUrl.size() % CONSTANT_PER_PAGE <= countSearch) {
                    searchPageCount += 1;
                }
                if (list.size() >= pageSize) {
                    // A full page came back, so more results may follow and the page count stays open
                    return list;
                }
            }
            searchSucceeded = true;
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<GifUrl> result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Only a final result sets the page count and refreshes the pager. On an empty final
            // result it toasts when online and jumps toward the end; ViewPager clamps that index
            // to the last page.
            if (searchSucceeded) {
                fragmentsearchCount = searchPageCount;
                pagerAdapter.notifyDataSetChanged();
                if (result == null || result.size() == 0) {
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        MAToast.makeText(getApplicationContext(), R.string.str_no_data_available, Toast.LENGTH_LONG);
                    }
                    viewPager.setCurrentItem(fragmentsearchCount);
                }
            }
            // Page data and arrows are refreshed after every search, whatever the result. The next
            // arrow shows only when more than one page of results exists.
            if (searchGifUrl.size() == 0) {
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            } else {
                setData(fragmentPos);
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                if (fragmentPos == 0) {
                    prevButton.setVisibility(View.GONE);
                }
                if (searchGifUrl.size() > CONSTANT_PER_PAGE) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Same flow as the search task, but appends to the shared Cache.gifUrl using Cache.nextIndex
     * as the position. trendingSucceeded fixes fragmentTrendingCount only when the feed returns
     * less than pageSize items.
     */
    class FetchTrendingTask extends AsyncTask<Void, Void, ArrayList<GifUrl>> {
        int trendingPageCount;
        boolean trendingSucceeded = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected ArrayList<GifUrl> doInBackground(Void... params) {
            // Reset here and set true only on the final-result path, so a full page of 48 leaves
            // the trending count open.
            trendingSucceeded = false;
            ArrayList<GifUrl> list = parseGifs(GifListActivity.this, fetchTrending(GifListActivity.this));
            if (list == null || list.size() == 0) {
                trendingPageCount = (Cache.gifUrl.size() / CONSTANT_PER_PAGE);
                int countTrending = CONSTANT_PER_PAGE - 1;
                if (Cache.gifUrl.size() % CONSTANT_PER_PAGE != 0 && Cache.gifUrl.size() % CONSTANT_PER_PAGE <= countTrending) {
                    trendingPageCount += 1;
                }
            } else {
                // Cache.gifUrl outlives this activity, so later launches with a non-empty cache
                // skip the fetch in onStart.
                Cache.gifUrl.addAll(list);
                trendingPageCount = (Cache.gifUrl.size() / CONSTANT_PER_PAGE);
                int countTrending = CONSTANT_PER_PAGE - 1;
                if (Cache.gifUrl.size() % CONSTANT_PER_PAGE != 0 && Cache.gifUrl.size() % CONSTANT_PER_PAGE <= countTrending) {
                    trendingPageCount += 1;
                }
                if (list.size() >= pageSize) {
                    // A full page came back, so more results may follow and the page count stays open
                    return list;
                }
            }
            trendingSucceeded = true;
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<GifUrl> result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Runs on the main thread once the fetch finishes. An empty final result shows a
            // no-more-data toast when online and moves to the last page.
            if (trendingSucceeded) {
                fragmentTrendingCount = trendingPageCount;
                pagerAdapter.notifyDataSetChanged();
                if (result == null || result.size() == 0) {
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        MAToast.makeText(getApplicationContext(), "No More Data Available", Toast.LENGTH_LONG);
                    }
                    viewPager.setCurrentItem(fragmentTrendingCount);
                }
            }
            // With an empty cache, the arrows hide and the empty label shows; otherwise the
            // current page is refilled.
            if (Cache.gifUrl.size() == 0) {
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
            } else {
                setData(fragmentPos);
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                if (fragmentPos == 0) {
                    prevButton.setVisibility(View.GONE);
                }
                if (Cache.gifUrl.size() > CONSTANT_PER_PAGE) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Acts only when the filter becomes empty. It drops search results, resets the page and search
     * count, returns to trending mode and rebuilds the pager from the cached trending list.
     */
    private final TextWatcher filterWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                searchGifUrl.clear();
                fragmentPos = 0;
                fragmentsearchCount = Integer.MAX_VALUE;
                gifMode = CONSTANT_TRENDING;
                resetPagerAdapter();
                prevButton.setVisibility(View.GONE);
                if (Cache.gifUrl.size() > CONSTANT_PER_PAGE) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
                // "0" is not empty, so the next search request sends pos=0 explicitly.
                nextSearchIndex = "0";
                // Both conditions are evaluated; the current page is filled only when adapter is
                // non-null and trending items are cached.
                if ((adapter != null) & (Cache.gifUrl.size() != 0)) {
                    findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                    setData(fragmentPos);
                } else {
                    findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);
                }
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /**
     * Blocking GET for the trending feed, at the position in Cache.nextIndex, on the calling
     * thread. Any exception is logged and yields null.
     */
    static String fetchTrending(GifListActivity giflistActivity) {
        String xml = null;
        try {
            OkHttpClient okClient = new OkHttpClient();
            String url = giflistActivity.trendingUrl + "&pos=" + Cache.nextIndex;
            Log.d("GifListActivity", "getTrending: pos=" + Cache.nextIndex);
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json").build();
            Response responses = okClient.newCall(request).execute();
            xml = responses.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }

    /**
     * Blocking GET for a search using the trimmed filter text, URL-encoded as UTF-8. The pos
     * parameter is included only when nextSearchIndex is non-empty. Any exception is logged and
     * yields null.
     */
    static String fetchSearch(GifListActivity giflistActivity) {
        String xml = null;
        try {
            String encodedQuery = URLEncoder.encode(giflistActivity.messangerFilterEdittext.getText().toString().trim(), "UTF-8");
            URL gifSerachUrl;
            if (giflistActivity.nextSearchIndex.length() == 0) {
                gifSerachUrl = new URL(giflistActivity.searchUrl + "&tag=" + encodedQuery);
            } else {
                gifSerachUrl = new URL(giflistActivity.searchUrl + "&pos=" + giflistActivity.nextSearchIndex + "&tag=" + encodedQuery);
            }
            OkHttpClient okClient = new OkHttpClient();
            Log.d("GifListActivity", "gifSerachUrl: pos=" + giflistActivity.nextSearchIndex + "&tag=" + encodedQuery);
            Request request = new Request.Builder().url(gifSerachUrl).addHeader("Content-Type", "application/json").build();
            Response responses = okClient.newCall(request).execute();
            // peekBody copies at most 1,048,576 bytes into a separate body, so the response can be
            // closed before reading; a larger response is cut off at that size.
            ResponseBody responseBody = responses.peekBody(1024 * 1024);
            responses.close();
            xml = responseBody.string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }
}
