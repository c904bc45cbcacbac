package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.ui.ActivitiesFragment;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.EditTextDebounce;
import com.ms.engage.ui.NotesDetailsViewKt;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.ColorDrawable;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.util.HashSet;

/**
 * Wraps one Toolbar and owns a single custom header layout, inflated once and reused by every
 * call. Methods move that layout by removing and re-adding it, never re-inflating it. Settings
 * made on its children therefore carry over from one call to the next.
 */
@SuppressLint("InflateParams")
public class MAToolBar {
    public final Toolbar toolbar;
    private final AppCompatActivity activity;
    private final ActionBar actionBar;
    private final RelativeLayout customBarLayout;
    private LinearLayout actionsLayout;
    private final LinearLayout whatsNewLayout;
    private final LinearLayout feedFilterLayout;
    private final ImageView titleBackground;
    private final LinearLayout moreMenuLayout;
    private final LinearLayout notificationLayout;
    private final RelativeLayout unreadLayout;
    private final LinearLayout actionsBeforeNotificationLayout;
    private final ProgressBar progressLoader;
    /**
     * Null until setSearchBar runs. activateSearch and the big-title height both depend on it.
     */
    SearchBarListener searchListener;
    /**
     * Reset to the row's child count before every insertion, so it holds only the most recent
     * insert position.
     */
    private int actionIndex = 0;
    /**
     * Public constructor
     *
     * Create a new MAToolBar with the supplied activity and
     * wrapping the supplied toolbar.
     *
     *
     * @param activity the parent activity
     * @param toolbar the toolbar
     */
    public MAToolBar(AppCompatActivity activity, Toolbar toolbar) {

        this.toolbar = toolbar;
        this.activity = activity;
        // Must run before getSupportActionBar so that actionBar is the bar backed by this toolbar.
        activity.setSupportActionBar(toolbar);
        this.actionBar = activity.getSupportActionBar();
        // The layout is inflated without a parent and is not attached here. The setActivityName
        // and action methods add it to the toolbar. Lookups made through the toolbar rather than
        // customBarLayout find nothing until then.
        this.customBarLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.tool_bar_layout, null, false);
        this.actionsLayout = customBarLayout.findViewById(R.id.headerbar_actions);
        this.notificationLayout = customBarLayout.findViewById(R.id.whats_new_chat_action);
        this.whatsNewLayout = customBarLayout.findViewById(R.id.whats_new_action);
        this.feedFilterLayout = customBarLayout.findViewById(R.id.feed_filter_action_layout);
        this.titleBackground = customBarLayout.findViewById(R.id.activity_title_background);
        this.unreadLayout = customBarLayout.findViewById(R.id.unread_layout);
        this.actionsBeforeNotificationLayout = customBarLayout.findViewById(R.id.headerbar_actions_before_notification);
        this.progressLoader = customBarLayout.findViewById(R.id.header_loader);
        // Tints the header spinner with the header icon color.
        progressLoader.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN));
        moreMenuLayout = customBarLayout.findViewById(R.id.whats_new_dirct_msg_action);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.mt_header);
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.theme_color_dark), PorterDuff.Mode.SRC_IN));
        toolbar.setBackground(drawable);

        // These insets are raw pixels, 10 px on each side, not dp.
        toolbar.setContentInsetStartWithNavigation(10);
        toolbar.setContentInsetsAbsolute(10, 10);
        toolbar.setContentInsetsRelative(10, 10);
        final int toolbarHeight = (int) activity.getResources().getDimension(R.dimen.headerbar_height);
        toolbar.getLayoutParams().height = toolbarHeight;
        // Field initializers run before this constructor body, so these dp conversions always
        // replace the 10 and 280 written at the field declarations.
        horizontalPadding = UiUtility.dpToPx(activity, 13.0F);
        minPopupWidth = UiUtility.dpToPx(activity, 280.0F);
        // True only when the running package is com.ms.engage. It is combined with the isPortalApp
        // boolean resource wherever header colors are chosen.
        isPortalApp = activity.getPackageName().equals("com.ms.engage");
    }
    private int horizontalPadding = 10;
    private int minPopupWidth = 280;

    private RelativePopupWindow popupWindow;
    boolean isPortalApp;
    /**
     * Builds the drop-down list and anchors it to the toolbar. The longest item is measured with a
     * default Paint, 100 is added, and the sum goes through dpToPx. The popup uses the larger of
     * that result and minPopupWidth. For example, a longest item measuring 120 gives computePx
     * 220, so the width is dpToPx(220) unless that is below dpToPx(280).
     */
    public void showFilterList(String[] itemList, String selectedItem, OnHeaderItemClickListener headerItemClickListener) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.header_filter_layout, null);
        // A single item is used as it is; otherwise UiUtility.getLongestString picks one.
        String longestTerm = itemList.length == 1 ? itemList[0] : UiUtility.getLongestString(itemList);
        Paint paint = new Paint();
        int computePx = 100 + (int) (paint.measureText(longestTerm));
        int value = (UiUtility.dpToPx(activity, computePx) < minPopupWidth) ? minPopupWidth : UiUtility.dpToPx(activity, computePx);

        // Only API 21 and 22 use the four-argument constructor, which also makes the popup
        // focusable with wrap-content height. Other levels set only the width and the content
        // view.
        if (Build.VERSION_CODES.LOLLIPOP == android.os.Build.VERSION.SDK_INT || Build.VERSION_CODES.LOLLIPOP_MR1 == android.os.Build.VERSION.SDK_INT) {
            popupWindow = new RelativePopupWindow(popupView, value, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            popupWindow = new RelativePopupWindow(activity);
            popupWindow.setWidth(value);
            popupWindow.setContentView(popupView);
        }

        RecyclerView filterList = popupView.findViewById(R.id.filterList);
        filterList.setLayoutManager(new LinearLayoutManager(activity));
        FilterAdapter adapter = new FilterAdapter(

                itemList,
                selectedItem,
                headerItemClickListener,
                activity
        );
        filterList.setAdapter(adapter);
        filterList.addItemDecoration(new SimpleDividerItemDecoration(activity));
        // The field is cleared on any dismissal, from an outside touch or an item click. The
        // adapter's dismiss call is then skipped once the popup is gone. A new window is created
        // every time the list opens.
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showOnAnchor(toolbar, 2, 0, false);
    }

    /**
     * Hides the loader first, because the loader and the unread badge share the same spot. A zero
     * count always hides the badge and removes its click handler, whatever Visibility says;
     * Visibility applies only to non-zero counts. With hideunreadIcon the number is still shown,
     * but the badge loses its icon and is not clickable.
     */
    public void updateUnreadConversationCount(int count, View.OnClickListener unreadConvoListener, int Visibility, boolean hideunreadIcon) {

        if (progressLoader != null) hideProgressLoaderInUI();
        if (count != 0) {
            if (hideunreadIcon) {
                unreadLayout.setVisibility(Visibility);
                unreadLayout.setOnClickListener(null);
                unreadLayout.findViewById(R.id.unread_img).setVisibility(View.GONE);
            } else {
                unreadLayout.setVisibility(Visibility);
                unreadLayout.setOnClickListener(unreadConvoListener);
                unreadLayout.findViewById(R.id.unread_img).setVisibility(View.VISIBLE);
            }
            TextView counter = unreadLayout.findViewById(R.id.updateUnreadCountIcon);
            counter.setText(String.valueOf(count));
        } else {
            unreadLayout.setVisibility(View.GONE);
            unreadLayout.setOnClickListener(null);
        }
    }

    /**
     * Showing the loader hides the unread badge. Hiding the loader does not bring the badge back;
     * only updateUnreadConversationCount does.
     */
    public void showProgressLoaderInUI() {

        progressLoader.setVisibility(View.VISIBLE);
        unreadLayout.setVisibility(View.GONE);
    }

    public void hideProgressLoaderInUI() {

        progressLoader.setVisibility(View.GONE);
    }

    public boolean isShowingProgressLoaderInUI() {
        return progressLoader != null && progressLoader.getVisibility() == View.VISIBLE;
    }

    /**
     * Caps the title width by the number of views in the action row. Below four actions, the limit
     * is the screen width minus dpToPx of 85 plus 55 per action. Two actions, for example, leave
     * the screen width less the pixels for 195 dp. Four or more actions use the fixed
     * header_bar_title_max_width. Nothing changes while the action row is not in the toolbar.
     */
    private void updateTitleMaxWidth() {
        LinearLayout actionBtnLayout = toolbar.findViewById(R.id.headerbar_actions);
        if (actionBtnLayout != null) {
            int count = actionBtnLayout.getChildCount();
            TextView actTitle = toolbar.findViewById(R.id.activity_title);
            if (count < 4) {
                int screenWidth = UiUtility.getDisplayPixelWidth(activity);
                int allActionWidth = (int) (UiUtility.dpToPx(activity, count * 55));
                int leftMargin = (int) UiUtility.dpToPx(activity, 85.0F);
                actTitle.setMaxWidth(screenWidth - (leftMargin + allActionWidth));
            } else {
                actTitle.setMaxWidth((int) activity.getResources().getDimension(R.dimen.header_bar_title_max_width));
            }
        }
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public Button getActionButton() {
        return (Button) toolbar.findViewById(R.id.action_btn);
    }

    public String getActivityName(Activity activity) {
        String activityName = "";
        // Returns an empty string when the bar or the passed activity is null. The passed activity
        // is otherwise not used.
        if (actionBar != null && activity != null && customBarLayout != null) {
            TextView title = customBarLayout.findViewById(R.id.activity_title);
            activityName = title.getText().toString();
        }
        return activityName;
    }

    /**
     * getTitleView
     *
     * @return view
     */

    public View getTitleView() {
        return customBarLayout.findViewById(R.id.activity_title);
    }

    /**
     * Actions are tagged with setTag(actionId) as boxed Integers, so lookups match by Integer
     * equality. The bell's new-notification indicator also carries tag 10, and findViewWithTag
     * returns the first match it finds.
     */
    public View getViewByTag(int tag) {
        return actionsLayout.findViewWithTag(tag);
    }

    public void hide() {
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void show() {
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * hideSearchIcon
     */
    public void hideSearchIcon() {

    }

    /**
     * The result is cast to the declared return type, so the id must belong to a view of that type
     * or a ClassCastException is thrown.
     */
    public ImageView getActionBtnByTag(int tag) {
        return actionsLayout.findViewWithTag(tag);
    }

    public TextView getActionBtnTextByTag(int tag) {
        return actionsLayout.findViewWithTag(tag);
    }

    /**
     * Falls back to a toolbar lookup, which finds the row only once customBarLayout is attached.
     */
    public LinearLayout getActionBtnLayout() {
        if (actionsLayout == null) {
            actionsLayout = toolbar.findViewById(R.id.headerbar_actions);
        }
        return actionsLayout;
    }

    /**
     * Also hides the what's-new, notification and more-menu icons. removeAllActionTextViews clears
     * only the main action row.
     */
    public void removeAllActionViews() {
        if (actionsLayout != null) actionsLayout.removeAllViews();
        if (actionsBeforeNotificationLayout != null)
            actionsBeforeNotificationLayout.removeAllViews();
        hideWhatsNewIcon();
    }

    public void removeAllActionTextViews() {
        if (actionsLayout != null) actionsLayout.removeAllViews();
    }

    public void removeDropDownActionClick() {
        if (customBarLayout.findViewById(R.id.activity_title) != null) {
            customBarLayout.findViewById(R.id.activity_title).setOnClickListener(null);
        }
    }

    /**
     * setDownIcon
     * on selected filter
     */
    public void setDownIcon() {
        if (toolbar != null && toolbar.findViewById(R.id.activity_title) != null) {
            TextView title = toolbar.findViewById(R.id.activity_title);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_grey_down_arrow, 0);
            title.setCompoundDrawablePadding(3);
        }
    }

    /**
     * show side count
     */

    public void setSideCount(int count) {
        if (toolbar != null) {
            TextView mTextViewSideCount = toolbar.findViewById(R.id.side_count_view);
            mTextViewSideCount.setVisibility(View.VISIBLE);
            mTextViewSideCount.setText(String.valueOf(count));
            TextView mTextViewActivityTitle = customBarLayout.findViewById(R.id.activity_title);
            mTextViewActivityTitle.setMaxWidth(UiUtility.dpToPx(customBarLayout.getContext(), 150.0F));
        }
    }

    /**
     * hide side count
     */

    public void hideSideCount() {
        if (toolbar != null) {
            TextView mTextViewSideCount = toolbar.findViewById(R.id.side_count_view);
            mTextViewSideCount.setVisibility(View.GONE);
        }
    }


    public void setDownSelectedIcon(Context context) {
        if (toolbar != null && toolbar.findViewById(R.id.activity_title) != null) {
            TextView title = toolbar.findViewById(R.id.activity_title);
            Drawable arrowDrawable = ContextCompat.getDrawable(context, R.drawable.nav_down_arrow);
            if (arrowDrawable != null) {
                arrowDrawable.setColorFilter(ContextCompat.getColor(context, R.color.home_text_color), PorterDuff.Mode.SRC_ATOP);
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
            }
            title.setCompoundDrawablePadding(3);
        }
    }

    /**
     * setActivityName
     * set name of the activity
     *
     * @param activityName activityName
     * @param activity activity
     */

    public void setActivityName(String activityName, AppCompatActivity activity)
    {
        // When actionBar is null the bar is left alone, but the title position and size are still
        // reset below. setDisplayOptions replaces every display flag with title-only before the
        // branches set the rest.
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);

            // With bottom navigation, the home icon and up arrow are removed and the first
            // navigation button or title child of the toolbar is hidden. Otherwise the menu logo
            // stands in for the up arrow.
            if (BaseActivity.isBottomNavigationOn) {
                toolbar.invalidate();
                actionBar.setIcon(R.drawable.transparent_bg);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);

                setActionsVisibility(View.GONE);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.main_menu_logo);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            final TextView title = customBarLayout.findViewById(R.id.activity_title);
            title.setVisibility(View.VISIBLE);
            title.setText(activityName);

            TextView mTextViewTitleBig = customBarLayout.findViewById(R.id.activity_titleBig);
            mTextViewTitleBig.setText(activityName);
            mTextViewTitleBig.setOnClickListener(view -> title.performClick());
            // The activity must implement View.OnClickListener, or this cast throws
            // ClassCastException. Taps on the big title reach this listener through performClick.
            title.setOnClickListener((View.OnClickListener) activity);
            title.setPadding(0, 0, 0, 0);
            actionBar.setDisplayShowCustomEnabled(true);
            titleBackground.setVisibility(View.GONE);
            // The layout is attached only when detached, so a layout already in the toolbar keeps
            // the params it was first added with.
            if (customBarLayout.getParent() == null) {
                toolbar.addView(customBarLayout, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT
                ));
            }
        }
        setActivityTitleToCentre(false);
        showSmallTitle();
    }

    /**
     * Unlike the two-argument form, this uses actionBar without a null check. The small title is
     * parsed as HTML, while the big title gets the raw string.
     */
    public void setActivityName(String activityName, AppCompatActivity activity, boolean isBackEnable)
    {
        actionBar.setDisplayShowTitleEnabled(false);
        if (isBackEnable) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // The tint must follow setNavigationIcon, because it applies to the newly set
            // drawable.
            toolbar.setNavigationIcon(R.drawable.logo_with_arrow);
            if (toolbar.getNavigationIcon() != null)
                toolbar.getNavigationIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this.activity, R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN));
            setActionsVisibility(View.VISIBLE);
        } else if (BaseActivity.isBottomNavigationOn) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setIcon(R.drawable.transparent_bg);
            toolbar.setNavigationIcon(null);
            actionBar.setHomeButtonEnabled(false);
            setActionsVisibility(View.GONE);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.main_menu_logo);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final TextView title = customBarLayout.findViewById(R.id.activity_title);
        title.setVisibility(View.VISIBLE);
        title.setText(KUtility.INSTANCE.fromHtml(activityName));
        title.setOnClickListener((View.OnClickListener) activity);
        TextView mTxtViewTitleBig = customBarLayout.findViewById(R.id.activity_titleBig);
        mTxtViewTitleBig.setText(activityName);
        mTxtViewTitleBig.setOnClickListener(view -> title.performClick());

        title.setPadding(0, 0, 0, 0);

        titleBackground.setVisibility(View.GONE);
        // Attached with MATCH_PARENT only when detached. If an earlier call added the layout with
        // WRAP_CONTENT, those params stay.
        if (customBarLayout.getParent() == null) {
            toolbar.addView(customBarLayout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT
            ));
        }
        // With back enabled, the title container is pulled 30 dp left and the small title is
        // shown. Without back, the big title is shown.
        setActivityTitleToCentre(isBackEnable);
        if (isBackEnable) {
            showSmallTitle();
        } else {
            showBigTitle();
        }
    }

    public void setActivityName(String activityName, AppCompatActivity activity, boolean isBackEnable, boolean isClearBtnEnable) {
        // The clear icon replaces the arrow set by the three-argument call, so it also requires
        // isBackEnable. The tint is reapplied because a new drawable was set.
        setActivityName(activityName, activity, isBackEnable);
        if (isClearBtnEnable && isBackEnable) {
            toolbar.setNavigationIcon(R.drawable.ic_clear);
            if (toolbar.getNavigationIcon() != null)
                toolbar.getNavigationIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this.activity, R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN));
        }
        setActivityTitleToCentre(isBackEnable);
    }
    public void setActivityName(String activityName, AppCompatActivity activity, boolean isBackEnable, boolean isClearBtnEnable, boolean isShowBigTitle)
    {
        setActivityName(activityName, activity, isBackEnable);
        if (isClearBtnEnable && isBackEnable) {
            toolbar.setNavigationIcon(R.drawable.ic_clear);
            if (toolbar.getNavigationIcon() != null)
                toolbar.getNavigationIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this.activity, R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN));
        }
        // A true isShowBigTitle forces the big title even with back enabled. Otherwise the title
        // is re-centred, as the three-argument call already did.
        if (isShowBigTitle) {
            showBigTitle();
        } else {
            setActivityTitleToCentre(isBackEnable);
        }
    }

    public void setActivityNameWithArrowAppIcon(String activityName, View.OnClickListener onClickListener) {
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            TextView title = customBarLayout.findViewById(R.id.activity_title);
            title.setPadding(0, 0, 0, 0);
            title.setGravity(Gravity.CENTER);
            title.setText(activityName);
            title.setVisibility(View.VISIBLE);
            actionBar.setDisplayShowCustomEnabled(true);
            titleBackground.setVisibility(View.GONE);
            // Always removed and re-added, so the MATCH_PARENT width takes effect even when the
            // layout was attached before.
            if (customBarLayout.getParent() != null) {
                toolbar.removeView(customBarLayout);
            }
            toolbar.addView(customBarLayout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT
            ));
            setActivityTitleToCentre(false);
        }
    }

    /**
     * setActivityNameWithImages
     *
     * @param activityName        activityName
     * @param activity            activity
     * @param logoResId           header logo image, -1 to hide the logo
     * @param titleImageResId     image shown instead of the title text, -1 to show the text
     * @param logoBackgroundResId header logo background, -1 to keep the current one
     */
    public void setActivityNameWithImages(String activityName, AppCompatActivity activity, int logoResId, int titleImageResId, int logoBackgroundResId) {
        // -1 works as a sentinel for each resource id. With a title image, the text title is
        // hidden and its earlier click listener stays. With a text title, the activity also
        // receives taps on the unread badge. When a logo or text title is used, the activity must
        // implement View.OnClickListener.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            if (logoResId != -1) {
                ImageView headerLogo = customBarLayout.findViewById(R.id.app_header_logo);
                headerLogo.setVisibility(View.VISIBLE);
                headerLogo.setImageResource(logoResId);
                if (logoBackgroundResId != -1) {
                    headerLogo.setBackgroundResource(logoBackgroundResId);
                }
                headerLogo.setOnClickListener((View.OnClickListener) activity);
                PressEffectHelper.attach(headerLogo);
            } else {
                customBarLayout.findViewById(R.id.app_header_logo).setVisibility(View.GONE);
            }
            TextView title = customBarLayout.findViewById(R.id.activity_title);
            if (titleImageResId == -1) {
                title.setText(activityName);
                title.setVisibility(View.VISIBLE);
                View.OnClickListener clickListener = (View.OnClickListener) activity;
                title.setOnClickListener(clickListener);
                if (unreadLayout != null) {
                    unreadLayout.setOnClickListener(clickListener);
                }
                titleBackground.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.GONE);
                titleBackground.setImageResource(titleImageResId);
                titleBackground.setVisibility(View.VISIBLE);
            }
            actionBar.setDisplayShowCustomEnabled(true);
            if (customBarLayout.getParent() != null) {
                toolbar.removeView(customBarLayout);
            }
            toolbar.addView(customBarLayout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT
            ));
            // Adds 10 px of side padding to the home view, only when that view exists.
            if (activity.findViewById(android.R.id.home) != null) {
                activity.findViewById(android.R.id.home).setPadding(10, 0, 10, 0);
            }
        }
        // Runs even when actionBar is null.
        setActivityTitleToCentre(false);
    }

    public void setActivityNameWithoutArrowAppIcon(String activityName) {
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            TextView title = customBarLayout.findViewById(R.id.activity_title);
            // Gives both the title row and the title new fill-parent params, which drops any
            // RelativeLayout rules they had. The custom layout is reused, so these params persist
            // into later setActivityName calls.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            RelativeLayout titleHeaderLayout = customBarLayout.findViewById(R.id.title_header_layout);
            titleHeaderLayout.setLayoutParams(params);
            title.setLayoutParams(params);
            title.setPadding(0, 0, 0, 0);
            title.setGravity(Gravity.CENTER);
            title.setText(activityName);
            title.setVisibility(View.VISIBLE);
            actionBar.setDisplayShowCustomEnabled(true);
            titleBackground.setVisibility(View.GONE);
            if (customBarLayout.getParent() != null) {
                toolbar.removeView(customBarLayout);
            }
            toolbar.addView(customBarLayout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT
            ));
        }
        setActivityTitleToCentre(false);
    }

    public void hideDownIcon() {
        if (toolbar != null && toolbar.findViewById(R.id.activity_title) != null) {
            TextView hideIcon = toolbar.findViewById(R.id.activity_title);
            hideIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Sets up the header notification icon and its badge from cached state. It returns false when
     * the layout is missing or disabled, and on every non-13.2 path. Only the chat-icon path
     * returns true.
     */
    public boolean setWhatsNewIcon(View.OnClickListener mOnClickListener, int selectedPagerPosition, int chatSummaryCount) {
        if (whatsNewLayout == null) {
            return false;
        }
        // A false showHeaderNotifCounter resource hides the icon outright. Nothing below runs, so
        // the cache flags are left untouched.
        if (!EngageApp.baseAppIntsance.get().getResources().getBoolean(R.bool.showHeaderNotifCounter)) {
            whatsNewLayout.setVisibility(View.GONE);
            return false;
        }
        whatsNewLayout.setVisibility(View.VISIBLE);
        PressEffectHelper.attach(whatsNewLayout);
        whatsNewLayout.setOnClickListener(mOnClickListener);

        // On 13.2 servers the same layout becomes a chat icon. It stays visible, and the method
        // returns true, only when chat is enabled and the app type is not 7. Any other app type
        // hides the icon and returns false.
        if (Utility.isServerVersion13_2(EngageApp.baseAppIntsance.get().getApplicationContext())) {
            if (EngageApp.getAppType() != 7 && AppManager.isMangoChat) {
                TextAwesome mTxtViewWhatsNew = whatsNewLayout.findViewById(R.id.whats_new_icon);
                mTxtViewWhatsNew.setText(R.string.far_fa_comment);
                mTxtViewWhatsNew.setTypeface(Utility.getBrandingFont(activity));
                if ((activity.getResources().getBoolean(R.bool.isPortalApp) || isPortalApp)) {
                    MAThemeUtil.INSTANCE.setTextViewColor(mTxtViewWhatsNew, ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color));
                    TextView mTxtViewChatCount = whatsNewLayout.findViewById(R.id.updateChatCountIcon);
                    MAThemeUtil.INSTANCE.setUnreadCountColor(activity, mTxtViewChatCount);
                }
                TextView mTxtViewChatCount = whatsNewLayout.findViewById(R.id.updateChatCountIcon);
                // A positive count is shown as a number. Zero shows the "new" label only when
                // isServerVersion16_0 is false and a new chat notification is flagged. A negative
                // count, or zero without those conditions, hides the counter.
                if (chatSummaryCount > 0) {
                    mTxtViewChatCount.setText("" + chatSummaryCount);
                    mTxtViewChatCount.setVisibility(View.VISIBLE);
                } else if (chatSummaryCount == 0 && !Utility.isServerVersion16_0(activity) && ConfigurationCache.isNewChatNotification) {
                    mTxtViewChatCount.setText(activity.getString(R.string.str_new));
                    mTxtViewChatCount.setVisibility(View.VISIBLE);
                } else {
                    mTxtViewChatCount.setVisibility(View.GONE);
                }
                return true;
            }
            whatsNewLayout.setVisibility(View.GONE);
            return false;
        }

        int totalNotificationCount = Cache.allUnreadNotifyCount;

        // This set holds the important-date ids the user removed. After the loop,
        // Cache.isImportantDates is true when at least one id in Cache.importantDatesIds is
        // missing from the set, and false when every id is in it. For ids {a, b} and a set holding
        // only a, the loop stops at b with the flag true. If the set were null, the flag would
        // keep its earlier value.
        HashSet<String> recentItemClickSet = (HashSet<String>) PulsePreferencesUtility.INSTANCE.get(BaseActivity.getBaseInstance().get()).getStringSet
                ("deletedSpecialNotificationsList", new HashSet<>());
        if (!Cache.importantDatesIds.isEmpty()) {
            for (String value : Cache.importantDatesIds) {
                if (recentItemClickSet != null) {
                    if (!recentItemClickSet.contains(value)) {
                        Cache.isImportantDates = true;
                        break;
                    }
                    Cache.isImportantDates = false;
                }
            }
        } else {
            Cache.isImportantDates = false;
        }
        // When nothing is pending, the badge is hidden and the method returns only if the special
        // notification list exists and is empty. A null list falls through, so the badge stays
        // visible with the asterisk set at the end.
        if (totalNotificationCount <= 0 && chatSummaryCount <= 0 && !Cache.isUnreadNotificationCount && !Cache.isDirectMessageNotificationAvailable && !Cache.isImportantDates && !Cache.isUnreadConv) {
            if (Cache.specialNotificationsList != null && Cache.specialNotificationsList.isEmpty()) {
                EngageApp.getAppType();
                whatsNewLayout.findViewById(R.id.updateCountIcon).setVisibility(View.GONE);
                return false;
            }
            whatsNewLayout.findViewById(R.id.updateCountIcon).setVisibility(View.VISIBLE);
        } else {
            ((TextView) whatsNewLayout.findViewById(R.id.updateCountIcon)).setText(activity.getString(R.string.far_fa_circle));
            // When something is pending, the circle glyph is shown. It is then swapped for the
            // asterisk only when an important date is pending. Every path in this non-13.2 section
            // returns false, so the return value never reports that the badge is visible.
            whatsNewLayout.findViewById(R.id.updateCountIcon).setVisibility(View.VISIBLE);
            if (!Cache.isImportantDates) {
                return false;
            }
        }
        ((TextView) whatsNewLayout.findViewById(R.id.updateCountIcon)).setText(activity.getString(R.string.far_fa_asterisk));
        return false;
    }

    /**
     * setActionsVisibility
     * Applies the visibility to the first navigation button or title child of the toolbar
     *
     * @param visibility visibility
     */
    private void setActionsVisibility(int visibility) {
        // Only the first matching child changes. The toolbar's navigation button is an
        // AppCompatImageButton and its built-in title an AppCompatTextView, so child order decides
        // which one is hit. The custom RelativeLayout never matches.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View childView = toolbar.getChildAt(i);
            if (childView instanceof AppCompatImageButton || childView instanceof AppCompatTextView) {
                childView.setVisibility(visibility);
                break;
            }
        }
    }

    public void hideWhatsNewIcon() {
        if (notificationLayout != null)
            notificationLayout.setVisibility(View.GONE);
        if (whatsNewLayout != null) whatsNewLayout.setVisibility(View.GONE);
        if (moreMenuLayout != null) moreMenuLayout.setVisibility(View.GONE);
    }

    /**
     * hideFeedFilter
     */

    public void hideFeedFilter() {
        feedFilterLayout.setVisibility(View.GONE);
    }

    /**
     * showFeedFilter
     *
     * @param onClickListener onClickListener
     */

    public void showFeedFilter(View.OnClickListener onClickListener) {
        feedFilterLayout.setOnClickListener(onClickListener);
        feedFilterLayout.setVisibility(View.VISIBLE);
        if (activity.getResources().getBoolean(R.bool.isPortalApp) || isPortalApp) {
            ImageView imgViewWhatsNew = feedFilterLayout.findViewById(R.id.filterIcon);
            imgViewWhatsNew.setColorFilter(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color));
        }
    }

    public void showMoreMenuIcon(View.OnClickListener onClickListener) {
        moreMenuLayout.setVisibility(View.VISIBLE);
        TextAwesome imgViewWhatsNew = moreMenuLayout.findViewById(R.id.icon_text);
        imgViewWhatsNew.setTextColor(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color));
        moreMenuLayout.setOnClickListener(onClickListener);
    }

    public boolean showNotificationIcon(BaseActivity baseActivity) {
        // Shown only when activities are enabled and isServerVersion16_0 holds. Otherwise the icon
        // is hidden and false is returned.
        if (ConfigurationCache.isActivitiesEnable && (Utility.isServerVersion16_0(activity))) {
            notificationLayout.setVisibility(View.VISIBLE);
        } else {
            notificationLayout.setVisibility(View.GONE);
            return false;
        }
        TextAwesome imgViewWhatsNew = notificationLayout.findViewById(R.id.whats_new_icon);
        imgViewWhatsNew.setTextColor(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color));
        TextView imgViewNewIndicator = notificationLayout.findViewById(R.id.newNotificationIcon);
        // Tag 10 marks the new-notification indicator, the same tag the bell action's indicator
        // gets.
        imgViewNewIndicator.setTag(10);
        MAThemeUtil.INSTANCE.setUnreadCountColor(activity, imgViewNewIndicator);

        if (Cache.hasNewNotification) {
            imgViewNewIndicator.setVisibility(View.VISIBLE);
        } else {
            imgViewNewIndicator.setVisibility(View.GONE);
        }
        // Each call replaces the click handler. The handler opens ChooseHashTagsActivity with the
        // activities fragment tag in the "class" extra, started from the passed activity.
        notificationLayout.setOnClickListener(view -> openHashTags(this, baseActivity, view));
        return true;
    }

    public static void openHashTags(MAToolBar toolBar, BaseActivity baseActivity, View view) {
        Intent intent = new Intent(toolBar.activity, ChooseHashTagsActivity.class);
        intent.putExtra("class", ActivitiesFragment.TAG);
        baseActivity.startActivity(intent);
    }

    /**
     * Requires an earlier setSearchBar call, because searchListener is only set there. The
     * listener is notified 100 ms after the search row becomes visible.
     */
    public void activateSearch() {
        if (searchListener != null && toolbar != null) {
            toolbar.findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
            customBarLayout.postDelayed(() -> searchListener.isSearchUIEnable(true), 100);
        }
    }

    public void cancelSearchView() {
        // Runs the cancel handler installed by setSearchBar. That handler hides the row, clears
        // the query, hides the keyboard and notifies the listener after 100 ms.
        if (customBarLayout != null) customBarLayout.findViewById(R.id.btnCancel).callOnClick();
    }

    public void clearSearch() {
        if (customBarLayout != null) {
            final CustomClearEditText edtQuery = customBarLayout.findViewById(R.id.editQuery);
            edtQuery.setText("");
        }
    }

    public void setSearchBar(SearchBarListener searchListener) {

        // The big title is shown before searchListener is stored, so on the first call
        // showBigTitle sizes the toolbar with the progressbar_min_width dimension. The height
        // assignment a few lines below resets it to headerbar_height, so keep that assignment
        // after the showBigTitle call.
        if (customBarLayout != null && searchListener != null) {
            showBigTitle();
            this.searchListener = searchListener;
            MAThemeUtil.INSTANCE.setViewThemeDarkBackground(customBarLayout.findViewById(R.id.searchLayout));
            final GradientDrawable drawable = (GradientDrawable) customBarLayout.findViewById(R.id.searchContainerBar).getBackground();
            drawable.setColorFilter(activity.getResources().getColor(R.color.search_bg_color), PorterDuff.Mode.SRC_ATOP);
            final int toolbarHeight = (int) activity.getResources().getDimension(R.dimen.headerbar_height);
            toolbar.getLayoutParams().height = toolbarHeight;
            final EditText edtQuery = customBarLayout.findViewById(R.id.editQuery);
            edtQuery.setHint(searchListener.getHintText());
            edtQuery.setTextColor(ContextCompat.getColor(activity, R.color.search_header_text_color));
            edtQuery.setHintTextColor(ContextCompat.getColor(activity, R.color.search_hint_color));
            //For Cursor
            MAThemeUtil.INSTANCE.setEdittextCursorDrawable(edtQuery);
            TextView searchIcon = customBarLayout.findViewById(R.id.searchIcon);
            MAThemeUtil.INSTANCE.setTextViewColor(searchIcon, ContextCompat.getColor(activity, R.color.search_hint_color));
            // Each call wraps the same field in a new debouncer, which passes typed queries to
            // filterQuery.
            new EditTextDebounce(customBarLayout.findViewById(R.id.editQuery), searchListener::filterQuery).init();
            final AppCompatButton mBtnCancel = customBarLayout.findViewById(R.id.btnCancel);
            if ((activity.getResources().getBoolean(R.bool.isPortalApp) || isPortalApp)) {
                mBtnCancel.setTextColor(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color));
            }
            mBtnCancel.setOnClickListener(view -> {
                customBarLayout.findViewById(R.id.searchLayout).setVisibility(View.GONE);
                edtQuery.setText("");
                Utility.hideKeyboard(activity);
                view.postDelayed(() -> searchListener.isSearchUIEnable(false), 100);
            });

            // The keyboard's editor action is handled separately from debounced typing.
            edtQuery.setOnEditorActionListener(new SearchEditorActionListener(searchListener, edtQuery));
        }
    }

    public String searchQuery() {
        if (customBarLayout != null) {
            final EditText edtQuery = customBarLayout.findViewById(R.id.editQuery);
            return edtQuery.getText().toString();
        }
        return "";
    }

    public void setSearchQuery(String query) {
        // query must be non-null, because its length places the cursor after the last character.
        if (customBarLayout != null && customBarLayout.findViewById(R.id.editQuery) != null) {
            ((EditText) (customBarLayout.findViewById(R.id.editQuery))).setText(query);
            ((EditText) (customBarLayout.findViewById(R.id.editQuery))).setSelection(query.length());
        }
    }

    /**
     * searchLayout is looked up without a null check, so it must exist in the custom layout.
     */
    public boolean isSearchViewVisible() {
        return customBarLayout != null && customBarLayout.findViewById(R.id.searchLayout).getVisibility() == View.VISIBLE;
    }

    /**
     * showSmallTitle
     * To show title in small size
     */
    private void showSmallTitle() {
        final int toolbarHeight = (int) activity.getResources().getDimension(R.dimen.headerbar_height);
        toolbar.getLayoutParams().height = toolbarHeight;
        if (toolbar.findViewById(R.id.activity_titleBig) != null) {
            toolbar.findViewById(R.id.activity_titleBig).setVisibility(View.GONE);
        }
        if (customBarLayout.findViewById(R.id.activity_title) != null) {
            customBarLayout.findViewById(R.id.activity_title).setVisibility(View.VISIBLE);
            if (activity.getResources().getBoolean(R.bool.isPortalApp) || isPortalApp) {
                MAThemeUtil.INSTANCE.setTextViewColor((TextView) customBarLayout.findViewById(R.id.activity_title), ContextCompat.getColor(activity, R.color.header_bar_title_txt_color));
                if (toolbar.getNavigationIcon() != null)
                    toolbar.getNavigationIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * showBigTitle
     * To show title in big size
     */
    private void showBigTitle() {
        // Toolbar height depends on whether a search listener is set: headerbar_height with one,
        // the progressbar_min_width dimension without. showSmallTitle always restores
        // headerbar_height.
        ViewGroup.LayoutParams layoutParams = this.toolbar.getLayoutParams();
        layoutParams.height = (int) (searchListener != null ? activity.getResources().getDimension(R.dimen.headerbar_height) : activity.getResources().getDimension(R.dimen.progressbar_min_width));
        if (toolbar.findViewById(R.id.activity_titleBig) != null) {
            toolbar.findViewById(R.id.activity_titleBig).setVisibility(View.VISIBLE);
            if ((activity.getResources().getBoolean(R.bool.isPortalApp) || isPortalApp)) {
                MAThemeUtil.INSTANCE.setTextViewColor((TextView) toolbar.findViewById(R.id.activity_titleBig), ContextCompat.getColor(activity, R.color.header_bar_title_txt_color));
                if (toolbar.getNavigationIcon() != null)
                    toolbar.getNavigationIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN));
            }
        }
        if (customBarLayout.findViewById(R.id.activity_title) != null) {
            customBarLayout.findViewById(R.id.activity_title).setVisibility(View.GONE);
        }
    }

    public void setActivityTitleToCentre(boolean isBackEnable) {
        // The container is looked up in the toolbar, so nothing changes until customBarLayout is
        // attached. With back enabled, a negative 30 dp left margin is set and the title width is
        // recomputed; otherwise the margin is 0.
        RelativeLayout screen_title_layout_inner = (RelativeLayout) toolbar.findViewById(R.id.title_container);
        if (screen_title_layout_inner != null && screen_title_layout_inner.getLayoutParams() != null) {
            if (!isBackEnable) {
                ((RelativeLayout.LayoutParams) screen_title_layout_inner.getLayoutParams()).leftMargin = 0;
            } else {
                ((RelativeLayout.LayoutParams) screen_title_layout_inner.getLayoutParams()).leftMargin = -UiUtility.dpToPx(activity, 30.0F);
                updateTitleMaxWidth();
            }
        }
    }

    public void setTitleToCentre() {
    }

    public void setBackgroundColorLayout(int color) {
        if (toolbar != null) {
            // screen_title_outer is used without a null check. The color also replaces the tinted
            // header drawable set in the constructor.
            toolbar.findViewById(R.id.screen_title_outer).setBackgroundColor(color);
            toolbar.setBackgroundColor(color);
        }
    }

    public void setBackgroundDrawable(int drawableId) {
        if (toolbar != null) {
            toolbar.setBackground(ContextCompat.getDrawable(activity, drawableId));
        }
    }

    /**
     * setTextButtonActionWithoutDivider
     * method to set header text button without divider
     *
     * @param actionId            actionId
     * @param activityName        activityName
     * @param mActionBarClickTest mActionBarClickTest
     * @param drawableId          image shown before the text, -1 for none
     * @param backgroundResId     button background, -1 to keep the default
     */
    public void setTextButtonActionWithoutDivider(int actionId, String activityName, final View.OnClickListener mActionBarClickTest, int drawableId, int backgroundResId, int maxWidth) {
        // A blank name adds nothing, but the title width is still recomputed. actionIndex is the
        // current child count, so each action is appended at the end of the row.
        if ((activityName.trim().length() > 0) && actionBar != null) {
            actionIndex = actionsLayout.getChildCount();
            final View mTempView = LayoutInflater.from(activity).inflate(R.layout.headerbar_textbutton, null, false);
            PressEffectHelper.attach(mTempView);
            Button btnText = (Button) mTempView.findViewById(R.id.action_btn);
            if (drawableId != -1) {
                // The leading space is what the ImageSpan covers (characters 0 to 1), so the icon
                // appears before the text without hiding any of it.
                SpannableString spanString = new SpannableString(" " + activityName);
                Drawable image = activity.getResources().getDrawable(drawableId);
                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                spanString.setSpan(new ImageSpan(image), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                btnText.setText(spanString);
            } else {
                btnText.setText(activityName);
            }
            // The 15 is in sp, the unit setTextSize uses by default.
            btnText.setTextSize(15);
            btnText.setTag(actionId);
            // Capped at a third of the screen width and ellipsised in the middle, so both ends of
            // a long label stay visible.
            btnText.setMaxWidth(UiUtility.getDisplayPixelWidth(activity) / 3);
            btnText.setSingleLine(true);
            btnText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            if (backgroundResId != -1) {
                btnText.setBackgroundResource(backgroundResId);
            }
            if ((activity.getResources().getBoolean(R.bool.isPortalApp) || isPortalApp)) {
                btnText.setTextColor(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color));
            }
            btnText.setOnClickListener(mActionBarClickTest);
            actionsLayout.addView(mTempView, actionIndex);
            actionBar.setDisplayShowCustomEnabled(true);
            PressEffectHelper.attach(btnText);
            // Each call moves the custom layout to the end of the toolbar's children.
            if (customBarLayout.getParent() != null) {
                toolbar.removeView(customBarLayout);
            }
            toolbar.addView(customBarLayout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT
            ));
        }
        updateTitleMaxWidth();
    }

    /**
     * setLastActionTextBtn
     * method to set last text button action on header bar
     *
     * @param actionId            actionId
     * @param activityName        activityName
     * @param mActionBarClickTest mActionBarClickTest
     */
    public void setLastActionTextBtn(int actionId, String activityName, final View.OnClickListener mActionBarClickTest) {
        if ((activityName.trim().length() > 0) && actionBar != null) {
            actionIndex = actionsLayout.getChildCount();
            final View mTempView = LayoutInflater.from(this.activity).inflate(R.layout.headerbar_text_btn_last_action, null, false);
            // The tint list is built from the final-action color and the same color at 0.4 alpha.
            mTempView.setBackgroundTintList(MAThemeUtil.INSTANCE.getLastBtnColorState(ContextCompat.getColor(activity, R.color.compose_final_action_color), UiUtility.adjustAlpha(ContextCompat.getColor(activity, R.color.compose_final_action_color), 0.4f)));
            MaterialButton mBtnText = mTempView.findViewById(R.id.action_btn);
            mBtnText.setText(activityName);
            mBtnText.setTag(actionId);
            mBtnText.setOnClickListener(mActionBarClickTest);
            final int width = UiUtility.getDisplayPixelWidth(activity);
            mBtnText.setSingleLine(true);
            mBtnText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            mBtnText.setMaxWidth(width / 3);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = UiUtility.dpToPx(activity, 5.0F);
            layoutParams.rightMargin = UiUtility.dpToPx(activity, 10.0F);
            // Unlike the other text-button methods, this neither re-attaches customBarLayout nor
            // enables custom display. It relies on an earlier call having done both.
            actionsLayout.addView(mTempView, actionIndex, layoutParams);
        }
        updateTitleMaxWidth();
    }


    public void setBackIcon(int iconId) {
        // Changes the icon only when one is already shown; with no navigation icon, nothing
        // happens.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.setNavigationIcon(iconId);
            toolbar.getNavigationIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * setTitleTextColor
     * Method to set title text color
     *
     * @param colorId colorId
     */

    public void setTitleTextColor(int colorId) {
        if (actionBar != null && toolbar != null) {
            TextView mTxtViewActTitle = toolbar.findViewById(R.id.activity_title);
            mTxtViewActTitle.setTextColor(activity.getResources().getColor(colorId));
        }
    }


    /**
     * setActivityName first installs the activity as the title's click listener. The popup opener
     * replaces it, except in BaseFeedListActivity, which keeps the activity's handler. The down
     * arrow appears only for a non-empty list, and a null list leaves taps doing nothing.
     */
    public void setDropDownButtonAction(String[] items, String selectedItem, OnHeaderItemClickListener headerItemClickListener) {
        setActivityName(selectedItem, activity);
        if (items != null && items.length > 0) {
            setDownIcon();
        }
        if (customBarLayout.findViewById(R.id.activity_title) != null && !(activity instanceof BaseFeedListActivity)) {
            customBarLayout.findViewById(R.id.activity_title).setOnClickListener(view -> {
                if (items != null) {
                    showFilterList(items, selectedItem, headerItemClickListener);
                }
            });
        }
    }

    public void setDropDownButtonAction(String[] items, String selectedItem, OnHeaderItemClickListener headerItemClickListener, String categoryType) {
        setActivityName(selectedItem, activity);
        if (items != null && items.length > 0) {
            setDownIcon();
        }
        if (customBarLayout.findViewById(R.id.activity_title) != null && !(activity instanceof BaseFeedListActivity)) {
            customBarLayout.findViewById(R.id.activity_title).setOnClickListener(view -> {
                        String categoryId = "0";
                        // A null or unrecognised type keeps "0" and always opens the list. For
                        // GRP, PRJ and DEP, the list opens only while the cached id for that kind
                        // equals "0". That cached id must be non-null for the equals check.
                        if (categoryType != null && categoryType.equalsIgnoreCase("GRP"))
                            categoryId = Cache.selectedGroupCategoryID;
                        else if (categoryType != null && categoryType.equalsIgnoreCase("PRJ"))
                            categoryId = Cache.selectedProjectCategoryID;
                        else if (categoryType != null && categoryType.equalsIgnoreCase("DEP"))
                            categoryId = Cache.selectedDepartmentCategoryID;
                        if (categoryId.equals("0") && items != null) {
                            showFilterList(items, selectedItem, headerItemClickListener);
                        }
                    }
            );
        }
    }

    /**
     * setTextButtonAction
     * Method to set text button on Actiaon button
     *
     * @param actionId       actionId
     * @param activityName   activityName
     * @param onClickListener onClickListener
     */
    public void setTextButtonAction(int actionId, final String activityName, View.OnClickListener onClickListener, int width) {
        // Text color is applied only for portal apps, and customBarLayout is not re-attached here.
        if ((activityName.trim().length() > 0) && actionBar != null) {
            actionIndex = actionsLayout.getChildCount();
            final View mTempView = LayoutInflater.from(activity).inflate(R.layout.headerbar_textbutton, null, false);
            Button btnText = (Button) mTempView.findViewById(R.id.action_btn);
            btnText.setText(activityName);
            btnText.setTag(actionId);
            btnText.setOnClickListener(onClickListener);
            final int mWidth = UiUtility.getDisplayPixelWidth(activity);
            btnText.setSingleLine(true);
            btnText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            btnText.setMaxWidth(mWidth / 3);
            if ((activity.getResources().getBoolean(R.bool.isPortalApp) || isPortalApp)) {
                btnText.setTextColor(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color));
            }
            actionsLayout.addView(mTempView, actionIndex);
        }
        updateTitleMaxWidth();
    }

    public void setSimpleDraweeButtonAction(int actionId, final String activityName, View.OnClickListener onClickListener) {
        if (actionBar != null) {
            if (actionsLayout == null)
                actionsLayout = toolbar.findViewById(R.id.headerbar_actions);
            actionIndex = actionsLayout.getChildCount();
            final View mTempView = LayoutInflater.from(activity).inflate(R.layout.headerbar_drawee_button, null, false);
            SimpleDraweeView chatOverViewHolders = mTempView.findViewById(R.id.profile_menu_icon);
            Uri uri;
            // Spaces in the stored image URL become %20 before parsing. A user with a default
            // photo or no URL gets Uri.EMPTY, so only the name-based placeholder shows. With no
            // user at all, the placeholder comes from the full name, or dash_profile when no name
            // is known.
            if (Engage.myUser != null) {
                chatOverViewHolders.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activity, Engage.myUser));
                uri = !Engage.myUser.hasDefaultPhoto && Engage.myUser.imageUrl != null ? Uri.parse(Engage.myUser.imageUrl.replaceAll(" ", "%20")) : Uri.EMPTY;
            } else {
                chatOverViewHolders.getHierarchy().setPlaceholderImage(Engage.myFullName != null ? Cache.getDefaultDrawableFromMessageSenderName(activity, Engage.myFullName) : activity.getResources().getDrawable(R.drawable.dash_profile));
                uri = Uri.EMPTY;
            }
            chatOverViewHolders.setImageURI(uri);
            // Notes detail screens get horizontalPadding on both sides, 13 dp as set in the
            // constructor.
            if (onClickListener instanceof NotesDetailsViewKt) {
                mTempView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            }
            mTempView.setOnClickListener(onClickListener);
            mTempView.setTag(actionId);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            actionsLayout.addView(mTempView, actionIndex, linearParams);
            actionBar.setDisplayShowCustomEnabled(true);
            if (customBarLayout.getParent() != null) {
                toolbar.removeView(customBarLayout);
            }
            // Re-added as the last toolbar child, with END gravity.
            toolbar.addView(customBarLayout, toolbar.getChildCount(), new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.END
            ));
        }
        updateTitleMaxWidth();
    }

    public void setTextAwesomeButtonAction(int actionId, int iconId, View.OnClickListener onClickListener) {
        if (actionBar != null) {
            if (actionsLayout == null)
                actionsLayout = toolbar.findViewById(R.id.headerbar_actions);
            actionIndex = actionsLayout.getChildCount();
            final View mTempView = LayoutInflater.from(activity).inflate(R.layout.headerbar_normal_text_awsome_button, null, false);
            TextAwesome textAwesomeImageView = mTempView.findViewById(R.id.image_action_btn);
            textAwesomeImageView.setText(iconId);
            // Icon-specific tweaks. The exchange and sliders glyphs are turned 90 degrees. Both
            // vertical-ellipsis ids are replaced by the circled ellipsis at 22 sp. The bell gets
            // its new-notification dot, tagged 10 and shown from Cache.hasNewNotification.
            if (R.string.far_fa_exchange == iconId || R.string.far_fa_sliders_h == iconId) {
                textAwesomeImageView.setRotation(90);
            } else if (R.string.far_fa_ellipsis_v == iconId || R.string.far_fa_ellipsis_vertical == iconId) {
                textAwesomeImageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                textAwesomeImageView.setText(R.string.far_fa_circle_ellipsis);
            } else if (R.string.far_fa_bell == iconId) {
                TextView mTextViewUnreadCount = mTempView.findViewById(R.id.newNotifIndiacator);
                mTextViewUnreadCount.setTag(10);
                MAThemeUtil.INSTANCE.setUnreadCountColor(activity, mTextViewUnreadCount);
                if (Cache.hasNewNotification) {
                    mTextViewUnreadCount.setVisibility(View.VISIBLE);
                } else {
                    mTextViewUnreadCount.setVisibility(View.GONE);
                }
            }
            if (onClickListener instanceof NotesDetailsViewKt) {
                textAwesomeImageView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            }
            textAwesomeImageView.setOnClickListener(onClickListener);
            // The title color is always applied first. Portal apps, judged here by the resource
            // alone and not the isPortalApp field, get the same color again. Only non-portal apps
            // with useDifferentDefaultFilterColor give the filter icon its own color.
            MAThemeUtil.INSTANCE.setTextViewColor(textAwesomeImageView, ContextCompat.getColor(activity, R.color.header_bar_title_txt_color));
            if (activity.getResources().getBoolean(R.bool.isPortalApp)) {
                MAThemeUtil.INSTANCE.setTextViewColor(textAwesomeImageView, ContextCompat.getColor(activity, R.color.header_bar_title_txt_color));
            } else if (R.string.far_fa_filter == iconId && activity.getResources().getBoolean(R.bool.useDifferentDefaultFilterColor)) {
                MAThemeUtil.INSTANCE.setTextViewColor(textAwesomeImageView, ContextCompat.getColor(activity, R.color.header_bar_default_filter_color));
            }

            textAwesomeImageView.setTag(actionId);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            actionsLayout.addView(mTempView, actionIndex, linearParams);
            actionBar.setDisplayShowCustomEnabled(true);
            if (customBarLayout.getParent() != null) {
                toolbar.removeView(customBarLayout);
            }

            toolbar.invalidate();
            // This variant puts customBarLayout first among the toolbar's children, while the
            // other action methods append it.
            toolbar.addView(customBarLayout, 0, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT
            ));
        }
        updateTitleMaxWidth();
    }

    /**
     * setTextSwitch
     *
     * @param actionId     actionId
     * @param activityName activityName
     * @param checkedChangeListener checkedChangeListener
     */
    public void setTextSwitch(int actionId, String activityName, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        // A blank label adds no switch, but the title width is still recomputed.
        if ((activityName.trim().length() > 0) && actionBar != null) {
            actionIndex = actionsLayout.getChildCount();
            final View mTempView = LayoutInflater.from(activity).inflate(R.layout.headerbar_switch, null, false);
            SwitchCompat switchWidget = mTempView.findViewById(R.id.headerSwitch);
            switchWidget.setTag(actionId);
            switchWidget.setText(activityName);
            switchWidget.setTextColor(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color));
            // Set color
            MAThemeUtil.INSTANCE.setSwitchColor(switchWidget);
            switchWidget.setOnCheckedChangeListener(checkedChangeListener);
            actionsLayout.addView(mTempView, actionIndex);
            actionBar.setDisplayShowCustomEnabled(true);
            if (customBarLayout.getParent() != null) {
                toolbar.removeView(customBarLayout);
            }
            toolbar.addView(customBarLayout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT
            ));
        }
        updateTitleMaxWidth();
    }

    /**
     * setTextButtonAction
     * Method to set text button on Actiaon button
     *
     * @param actionId       actionId
     * @param activityName   activityName
     * @param onClickListener onClickListener
     */
    public void setTextButtonAction(int actionId, String activityName, View.OnClickListener onClickListener) {
        // Unlike the four-argument form, this applies the header icon color for every app, not
        // only portal apps.
        if ((activityName.trim().length() > 0) && actionBar != null) {
            actionIndex = actionsLayout.getChildCount();
            final View mTempView = LayoutInflater.from(activity).inflate(R.layout.headerbar_textbutton, null, false);
            Button btnText = (Button) mTempView.findViewById(R.id.action_btn);
            btnText.setText(activityName);
            btnText.setTag(actionId);
            btnText.setOnClickListener(onClickListener);
            final int width = UiUtility.getDisplayPixelWidth(activity);
            btnText.setSingleLine(true);
            btnText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            btnText.setMaxWidth(width / 3);
            btnText.setTextColor(ContextCompat.getColor(activity, R.color.header_bar_icon_txt_color));
            actionsLayout.addView(mTempView, actionIndex);
        }
        updateTitleMaxWidth();
    }

    /**
     * FilterAdapter
     * Lists the header filter options shown in the drop down popup
     */
    class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] items;
        private final String selectedItem;
        private final OnHeaderItemClickListener headerItemClickListener;
        private final Context context;

        FilterAdapter(String[] items, String selectedItem, OnHeaderItemClickListener headerItemClickListener, Context context) {
            this.items = items;
            this.selectedItem = selectedItem;
            this.headerItemClickListener = headerItemClickListener;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FilterViewHolder viewHolder = (FilterViewHolder) holder;
            viewHolder.filterHeader.setText(items[position]);
            // A tap reports the position and then the label to the listener, then dismisses the
            // popup. The dismiss listener then clears popupWindow.
            viewHolder.container.setOnClickListener(view -> {
                headerItemClickListener.handleListFilterActions(position);
                headerItemClickListener.handleListFilterActions(items[position]);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            });
            // The selected item is matched by exact, case-sensitive text.
            if (items[position].equals(selectedItem)) {
                viewHolder.filterTickImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.filterTickImg.setVisibility(View.GONE);
            }
            // The unread count appears only in the direct-messages list, on the row whose label
            // matches str_unread ignoring case, and only when Cache.dirMsgFeedCount is non-zero.
            if (context instanceof DirectMessagesListView && items[position].equalsIgnoreCase(context.getString(R.string.str_unread))
                    && Cache.dirMsgFeedCount != 0) {
                viewHolder.count.setText(Cache.dirMsgFeedCount + "");
                viewHolder.count.setVisibility(View.VISIBLE);
            } else {
                viewHolder.count.setVisibility(View.GONE);
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.filter_option_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {
            final TextView filterHeader;
            final ImageView filterTickImg;
            final View container;
            final TextView count;

            FilterViewHolder(View view) {
                super(view);
                filterHeader = view.findViewById(R.id.filterHeader);
                filterTickImg = view.findViewById(R.id.filterTickImg);
                container = view.findViewById(R.id.container);
                count = view.findViewById(R.id.count);
            }
        }
    }

}
