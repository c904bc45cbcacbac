/*
 * Lets the user pick an award or greeting category and then a sub-category by swapping
 * SelectAwardCategoryFragment instances into content_frame. Categories come from the Cache lists
 * when those are filled; otherwise a server request is sent, and its result arrives in
 * cacheModified, is posted to mHandler and reaches handleUI, which shows the matching fragment.
 * selCategory drives the two levels: null means the category list, and non-null means the
 * sub-category list of that category, set by requestSubCategory. The toolbar back arrow steps from
 * sub-categories back to categories, and the toolbar Select button forwards to the sub-category
 * fragment's handleSelected.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class AwardCategoryListScreen extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Weak reference to this activity, used wherever a Context is handed to helpers such as
     * MAToolBar and ContextCompat.
     */
    private WeakReference<AwardCategoryListScreen> activityRef;
    private MAToolBar toolBar;
    private ProgressBar progressBar;
    private FrameLayout contentFrame;

    /**
     * Null while the category list is shown; it holds the chosen category key once
     * requestSubCategory runs, and loadAwardCategories and onResume set it back to null.
     */
    private String selCategory;

    public String selSubCat;
    /**
     * Flags read from the launch extras. isSubCategoryRequestCanceled is set when the user backs
     * out of sub-categories, so a late sub-category response does not replace the category list.
     */
    public boolean isSubCategoryRequestCanceled = false, isGreeting = false, isTeam = false, isTeamSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference(this);
        setContentView(R.layout.activity_award_category_list);

        progressBar = findViewById(R.ViewIds.progress_bar);
        contentFrame = findViewById(R.ViewIds.content_frame);

        // Each extra is read only when its key is present, so missing keys leave the field
        // defaults of null and false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            if (b.containsKey("selSubCat"))
                selSubCat = b.getString("selSubCat");
            if (b.containsKey("isGreeting"))
                isGreeting = b.getBoolean("isGreeting", false);
            if (b.containsKey("isTeam"))
                isTeam = b.getBoolean("isTeam", false);
            if (b.containsKey("isTeamSelected"))
                isTeamSelected = b.getBoolean("isTeamSelected", false);
        }

        Toolbar mToolbar = findViewById(R.ViewIds.headerBar);
        toolBar = new MAToolBar(activityRef.get(), mToolbar);
        // The title depends on isGreeting, so the extras must be read before the toolbar is built.
        toolBar.setActivityName(getString(isGreeting ? R.string.send_a_greeting : R.string.str_give_an_award), this, true);
        mToolbar.setNavigationOnClickListener(v -> {
            // In the sub-category view, back returns to the category list instead of closing.
            // Marking the request canceled stops handleUI from showing a sub-category fragment for
            // a response still in flight.
            if (selCategory != null) {
                isSubCategoryRequestCanceled = true;

                loadAwardCategories();
            } else {
                isActivityPerformed = true;
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Greeting mode repeats the greeting branch of loadAwardCategories. Both modes go back to
        // the category level on every resume and drop any chosen category.
        if (isGreeting) {
            toolBar.removeAllActionViews();
            selCategory = null;

            showProgressBar();
            if (Cache.greetingCategoryList == null || Cache.greetingCategoryList.size() == 0) {
                RequestUtility.sendGreetingCategoryListRequest(this, false);
            } else {
                showCategoryFragment();
            }
        } else {
            loadAwardCategories();
        }
    }

    /**
     * Resets to the category level. It shows a cached list at once, or requests the list when the
     * cache list is null or empty. showProgressBar hides the content here, and only
     * hideProgressBar shows it again.
     */
    private void loadAwardCategories() {
        toolBar.removeAllActionViews();
        selCategory = null;

        showProgressBar();

        if (isGreeting) {
            if (Cache.greetingCategoryList == null || Cache.greetingCategoryList.size() == 0)
                RequestUtility.sendGreetingCategoryListRequest(this, false);
            else
                showCategoryFragment();
        } else if (Cache.awardCategoryList == null || Cache.awardCategoryList.size() == 0) {
            RequestUtility.sendAwardCategoryListRequest(this, false);
        } else {
            showCategoryFragment();
        }
    }

    private void showCategoryFragment() {
        updateTitleView(getString(R.string.str_select_category));
        SelectAwardCategoryFragment selectAwardCategoryFragment = new SelectAwardCategoryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.ViewIds.content_frame, selectAwardCategoryFragment, "SelectAwardCategoryFragment").commit();
    }

    /**
     * onClick looks up the tag given here, so the Select button acts only while this fragment is
     * in content_frame. The button is added after the fragment transaction is queued.
     */
    private void showSubCategoryFragment() {
        SelectAwardCategoryFragment selectAwardSubCategoryFragment = new SelectAwardCategoryFragment();
        selectAwardSubCategoryFragment.setIsSubCategoryView(true, selCategory);
        getSupportFragmentManager().beginTransaction().replace(R.ViewIds.content_frame, selectAwardSubCategoryFragment, "SelectAwardSubCategoryFragment").commit();

        toolBar.removeAllActionViews();
        toolBar.setTextButtonAction(R.string.select_str, getString(R.string.select_str), this);
    }

    /**
     * The content is made INVISIBLE rather than GONE, so content_frame keeps its layout space
     * while loading.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.INVISIBLE);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base class gets the first chance. This screen reacts only to unhandled responses for
        // the four category request types.
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        Message m;

        if (!response.isHandled) {
            if (response.isError) {
                String errorString = response.errorString;

                // Award and greeting category / sub-category requests
                switch (requestType) {
                    case 77:
                    case 78:
                    case 512:
                    case 513:
                        // A non-blank error text is first sent as message -1. Either way, message
                        // 2 follows with arg1 set to the request type and arg2 set to 4 for an
                        // error (3 for success), so handleUI still rebuilds the view after a
                        // failure.
                        if (errorString != null && errorString.trim().length() > 0) {
                            m = mHandler.obtainMessage(-1, 0, 0, errorString);
                            mHandler.sendMessage(m);
                        }
                        m = mHandler.obtainMessage(2, requestType, 4);
                        mHandler.sendMessage(m);
                        break;
                }
            } else {
                switch (requestType) {
                    case 77:
                    case 78:
                    case 512:
                    case 513:
                        // On success, transaction.extraInfo travels as the message object, but
                        // handleUI does not read it.
                        m = mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo);
                        mHandler.sendMessage(m);
                        break;
                }
            }
        }
        return response;
    }

    /**
     * Only the text color changes, between the title color and translucent white. The button's
     * listener and visibility are left as they are.
     */
    public void enableSelectBtn(boolean enable) {
        TextView tv_select = toolBar.toolbar.findViewById(R.ViewIds.action_btn);
        // tv_select is null when no Select button is on the toolbar, and the call then does
        // nothing.
        if (tv_select != null)
            tv_select.setTextColor(ContextCompat.getColor(activityRef.get(), enable ? R.color.header_bar_title_txt_color : R.color.white_transparent));
    }

    @Override
    public void handleUI(Message msg) {
        // arg2 is not checked, so success (3) and error (4) lead to the same fragment choice. For
        // example, arg1 513 with no cancel shows the greeting sub-category list.
        switch (msg.what) {
            case 2:
                // Category lists (award: 77, greeting: 512)
                if (msg.arg1 == 77 || msg.arg1 == 512)
                    showCategoryFragment();

                // Sub-category lists (award: 78, greeting: 513)
                if ((msg.arg1 == 78 || msg.arg1 == 513) && !isSubCategoryRequestCanceled) {
                    showSubCategoryFragment();
                }
                break;
        }
    }

    /**
     * Reverses showProgressBar, but removes the progress bar entirely (GONE) instead of leaving it
     * invisible.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // action_btn is the Select button added by showSubCategoryFragment. When no fragment
        // carries that tag, the click is ignored.
        if (v.getId() == R.ViewIds.action_btn) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("SelectAwardSubCategoryFragment");
            if (f != null)
                ((SelectAwardCategoryFragment) f).handleSelected();
        } else
            super.onClick(v);
    }

    /**
     * Refreshes whichever level is showing, chosen by isGreeting and selCategory. Every call here
     * passes true, while the initial loads pass false.
     */
    @Override
    public void onRefresh() {
        if (isGreeting) {
            if (selCategory == null)
                RequestUtility.sendGreetingCategoryListRequest(this, true);
            else
                RequestUtility.sendGreetingSubCategoryListRequest(this, selCategory, true);
        } else {
            if (selCategory == null)
                RequestUtility.sendAwardCategoryListRequest(this, true);
            else
                RequestUtility.sendAwardSubCategoryListRequest(this, selCategory, true);
        }
    }

    /**
     * Entry point to the sub-category level. It stores the category key and clears any earlier
     * cancel. It uses the cached sub-awards when the chosen AwardCategoryModel already has some;
     * an empty subAwards sends a request whose response reaches handleUI as type 78 or 513.
     */
    public void requestSubCategory(String selCategory) {
        this.selCategory = selCategory;
        isSubCategoryRequestCanceled = false;
        showProgressBar();

        if (isGreeting) {
            updateTitleView(getString(R.string.str_select_greeting));
            // getElement finds the category by key in the cached greeting list, which this path
            // expects to be filled already.
            AwardCategoryModel selAward = (AwardCategoryModel) Cache.greetingCategoryList.getElement(this.selCategory);
            if (selAward.subAwards.size() == 0)
                RequestUtility.sendGreetingSubCategoryListRequest(this, selCategory, false);
            else
                showSubCategoryFragment();
        } else {
            updateTitleView(getString(R.string.str_select_award));
            AwardCategoryModel selAward = (AwardCategoryModel) Cache.awardCategoryList.getElement(this.selCategory);
            if (selAward.subAwards.size() == 0)
                RequestUtility.sendAwardSubCategoryListRequest(this, selCategory, false);
            else
                showSubCategoryFragment();
        }
    }

    /**
     * Looks up title_view by id on each call rather than keeping it in a field.
     */
    public void updateTitleView(String text) {
        TextView titleView = findViewById(R.ViewIds.title_view);
        titleView.setText(text);
    }
}
