/*
 * Builds on DrawerLayout with two children: a full-size content frame and a menu frame set at the
 * start or end edge. setContentView and setMenuView fill those frames, and attach installs the
 * drawer as the activity's whole content view. A drawer listener turns DrawerLayout's idle,
 * dragging and settling states into the five STATE_ values here. To tell opening from closing, it
 * uses pendingOpen from openMenu and closeMenu, or else the last slide offset. setDrawerState
 * reports each real change to the one registered listener. The selected index is static, so every
 * drawer instance shares it.
 */
package com.ms.engage.widget.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The app's slide-in menu. attach() makes it the activity's content: the screen goes into its
 * content frame (setContentView) and the menu view into a panel that slides in from the left, or
 * from the right for Position.RIGHT. The selected menu row is kept for all screens.
 */
public class MenuDrawer extends DrawerLayout {

    /**
     * Drawer states passed to OnDrawerStateChangeListener; the code here only compares them for
     * equality.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    /**
     * TOUCH_MODE_NONE locks out swipes; setTouchMode treats any other value as unlocked.
     */
    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BEZEL = 1;
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);
    }

    /** Index of the menu row of the screen in front; -1 for none. */
    private static int selectedIndex = -1;
    /** Whether the last menu row tapped was a shortcut. */
    public static boolean isShortCutSelected;

    private final FrameLayout contentContainer;
    private final FrameLayout menuContainer;
    private final int gravity;
    private View menuView;
    private View activeView;
    private int drawerState = STATE_CLOSED;
    /**
     * Latest slide fraction, from 0 when closed to 1 when open, kept to guess the direction of a
     * settle that follows a user drag.
     */
    private float lastOffset;
    /**
     * True or false while a settle started by openMenu or closeMenu runs; null otherwise, and set
     * back to null on idle.
     */
    private Boolean pendingOpen;
    private OnDrawerStateChangeListener stateListener;

    public static MenuDrawer attach(Activity activity, int dragMode) {
        return attach(activity, dragMode, Position.LEFT);
    }

    public static MenuDrawer attach(Activity activity, int dragMode, Position position) {
        MenuDrawer drawer = new MenuDrawer(activity, position);
        // Replaces the activity's whole content view with the drawer, so the screen's layout must
        // then go in through drawer.setContentView.
        activity.setContentView(drawer);
        return drawer;
    }

    MenuDrawer(Context context, Position position) {
        super(context);
        // START and END follow the layout direction, so in a right-to-left layout the two sides
        // swap.
        gravity = position == Position.RIGHT ? Gravity.END : Gravity.START;
        contentContainer = new FrameLayout(context);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuContainer = new FrameLayout(context);
        // A clickable frame takes touches that hit empty space in the menu, so they do not reach
        // the content under it.
        menuContainer.setClickable(true);
        // Menu width is 300 dp, capped at four fifths of the screen width. Example: density 3 on a
        // 1080 px wide screen gives min(900, 864) = 864 px.
        int width = Math.min(Math.round(300 * getResources().getDisplayMetrics().density),
                getResources().getDisplayMetrics().widthPixels * 4 / 5);
        addView(menuContainer, new LayoutParams(width, LayoutParams.MATCH_PARENT, gravity));
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                lastOffset = slideOffset;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    setDrawerState(STATE_DRAGGING);
                } else if (newState == DrawerLayout.STATE_SETTLING) {
                    // A settle started by openMenu or closeMenu uses its known direction; after a
                    // user drag, being past halfway counts as opening.
                    boolean opening = pendingOpen != null ? pendingOpen : lastOffset > 0.5f;
                    setDrawerState(opening ? STATE_OPENING : STATE_CLOSING);
                } else {
                    // Idle means the movement is over, so the pending direction is dropped and the
                    // real open state is read from the drawer.
                    pendingOpen = null;
                    setDrawerState(isDrawerOpen(menuContainer) ? STATE_OPEN : STATE_CLOSED);
                }
            }
        });
    }

    private void setDrawerState(int state) {
        // Repeated states are dropped, so the listener hears each transition once.
        if (state == drawerState)
            return;
        int old = drawerState;
        drawerState = state;
        if (stateListener != null)
            stateListener.onDrawerStateChange(old, state);
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public void setContentView(int layoutResId) {
        contentContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
    }

    public void setContentView(View view) {
        contentContainer.removeAllViews();
        // addView refuses a view that still has a parent, so the view is detached first.
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        contentContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuView(View view) {
        menuView = view;
        menuContainer.removeAllViews();
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        menuContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenuView() {
        return menuView;
    }

    /**
     * Marks the menu row of the screen in front.
     */
    public void setActiveView(View view, int position) {
        // Only the previously marked row is cleared; passing the same view again keeps it
        // selected, and null clears the old row without marking a new one.
        if (activeView != null && activeView != view)
            activeView.setSelected(false);
        activeView = view;
        if (view != null)
            view.setSelected(true);
    }

    public int getDrawerState() {
        return drawerState;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.stateListener = listener;
    }

    /**
     * TOUCH_MODE_NONE stops a swipe from opening the menu; code can still open it.
     */
    public void setTouchMode(int mode) {
        setDrawerLockMode(mode == TOUCH_MODE_NONE ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED, menuContainer);
    }

    public void openMenu() {
        if (drawerState == STATE_OPEN)
            return;
        // Set before openDrawer so the settling callback reports STATE_OPENING even while the
        // offset is still below halfway.
        pendingOpen = true;
        openDrawer(menuContainer);
    }

    public void closeMenu() {
        if (drawerState == STATE_CLOSED)
            return;
        pendingOpen = false;
        closeDrawer(menuContainer);
    }

    public void toggleMenu() {
        // A menu that is still opening counts as open, so a toggle mid-animation closes it.
        if (drawerState == STATE_OPEN || drawerState == STATE_OPENING)
            closeMenu();
        else
            openMenu();
    }
}
