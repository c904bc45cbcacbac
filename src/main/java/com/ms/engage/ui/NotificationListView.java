/*
 * Hosts two notification tabs, all and unread. It sends the first page request on creation and
 * later pages through onLoadMore. Results for the listed request types pass from cacheModified
 * through mHandler as message 3 to handleUI, which clears loading after a page response and
 * rebuilds every attached Page. Pages read their lists from Cache through notifications() and read
 * the host's loading flag to choose between spinner and empty label. loading is the one guard
 * against overlapping page requests.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * All notifications (NotificationListFragment's "view all"; "filter" "unread" opens the unread
 * tab): special notifications first, then the rest (Cache.specialNotificationsList /
 * notificationsList), ten more at a time (137 first page, 138 later ones), with "mark as read"
 * for all of them (415). Each tab is a Page over NotificationsRecyclerAdapter.
 */
public class NotificationListView extends EngageBaseActivity implements OnLoadMoreListener {

    private MAToolBar headerBar;
    private ViewPager viewPager;
    /**
     * True from a page request until its 137 or 138 answer reaches handleUI.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list_view_layout);
        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        headerBar.setActivityName(getString(R.string.str_notifications), this, true);
        headerBar.setLastActionTextBtn(R.string.str_mark_as_read, getString(R.string.str_mark_as_read), this);
        viewPager = findViewById(R.id.viewpager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is resumed, so
        // Page.onResume rebuilds a tab each time it is switched to.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return Page.newInstance(position == 1);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 1 ? R.string.str_unread : R.string.all);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new NotificationPageChangeListener(this));
        if ("unread".equals(getIntent().getStringExtra("filter")))
            viewPager.setCurrentItem(1);
        // Set before the request so Pages built meanwhile show the spinner instead of the empty
        // label.
        loading = true;
        headerBar.showProgressLoaderInUI();
        RequestUtility.sendNotificationsRequest(this, 0, this);
    }

    public Fragment getCurrentFragment() {
        if (viewPager == null)
            return null;
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". This
        // is null before the page is added.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
    }

    /** Special notifications, then the rest; only the unread ones for the unread tab. */
    ArrayList<EngageNotification> notifications(boolean unreadOnly) {
        // A new list each call. Example: 2 special and 3 normal give 5 entries, with the special
        // ones first, or only those whose isRead is false.
        ArrayList<EngageNotification> all = new ArrayList<>(Cache.specialNotificationsList);
        all.addAll(Cache.notificationsList);
        if (!unreadOnly)
            return all;
        ArrayList<EngageNotification> unread = new ArrayList<>();
        for (EngageNotification notification : all)
            if (!notification.isRead)
                unread.add(notification);
        return unread;
    }

    @Override
    public void onLoadMore() {
        if (loading)
            return;
        loading = true;
        // The offset counts only normal notifications. Example: with 20 cached the next page
        // starts at 20, however many special ones there are.
        RequestUtility.sendNotificationsRequest(this, Cache.notificationsList.size(), this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The mark-as-read button is recognised by an Integer tag equal to that string resource
        // id.
        if (tag instanceof Integer && (Integer) tag == R.string.str_mark_as_read) {
            headerBar.showProgressLoaderInUI();
            RequestUtility.sendMarkNotificationAsReadRequest(this, "", true);
        } else if (v.getId() == R.id.activity_title || v.getId() == R.id.header_back_btn) {
            isActivityPerformed = true;
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        int type = transaction.requestType;
        if (type == 137 || type == 138 || type == 414 || type == 415 || type == 457)
            mHandler.sendMessage(mHandler.obtainMessage(3, type, response.isError ? 4 : 3));
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what != 3 || (msg.arg1 != 137 && msg.arg1 != 138 && msg.arg1 != 414 && msg.arg1 != 415 && msg.arg1 != 457)) {
            super.handleUI(msg);
            return;
        }
        // Only page answers end loading. The other types just redraw the tabs.
        if (msg.arg1 == 137 || msg.arg1 == 138)
            loading = false;
        headerBar.hideProgressLoaderInUI();
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof Page && fragment.getView() != null)
                ((Page) fragment).buildList(msg.arg1 == 138 && msg.arg2 == 3);
    }

    /** One tab: all notifications, or the unread ones. */
    public static class Page extends Fragment {

        private NotificationsRecyclerAdapter adapter;
        /**
         * List size at the previous build, used to notice a later page that added nothing.
         */
        private int lastCount;

        static Page newInstance(boolean unread) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putBoolean("unread", unread);
            page.setArguments(args);
            return page;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.notification_fragment_layout, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.findViewById(R.id.markAsRead).setVisibility(View.GONE);
            view.findViewById(R.id.unreadText).setVisibility(View.GONE);
            view.findViewById(R.id.viewAll).setVisibility(View.GONE);
            view.findViewById(R.id.notificationsList).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.emptyLabel)).setText(R.string.empty_all_notifications_list_msg);
            ((SwipeMenuRecyclerView) view.findViewById(R.id.notificationsListExpandable)).setLayoutManager(new LinearLayoutManager(getContext()));
            buildList(false);
        }

        @Override
        public void onResume() {
            super.onResume();
            if (getView() != null)
                buildList(false);
        }

        /** morePaged: a later page came back, so the footer stays while it brought something. */
        void buildList(boolean morePaged) {
            NotificationListView host = (NotificationListView) getActivity();
            View view = getView();
            if (host == null || view == null)
                return;
            ArrayList<EngageNotification> list = host.notifications(requireArguments().getBoolean("unread"));
            SwipeMenuRecyclerView recycler = view.findViewById(R.id.notificationsListExpandable);
            // The adapter is created once per Page, after which only its data is replaced.
            if (adapter == null) {
                adapter = new NotificationsRecyclerAdapter(host, host, list, host, recycler);
                recycler.setAdapter(adapter);
            } else {
                adapter.setData(list);
            }
            // Example: 10 cached and a later page that grows the list from 10 to 15 keep the
            // footer. A later page leaving it at 15 removes the footer. Fewer than 10 normal
            // notifications never show a footer.
            boolean footer = Cache.notificationsList.size() >= 10 && (!morePaged || list.size() > lastCount);
            lastCount = list.size();
            adapter.setFooter(footer);
            adapter.notifyDataSetChanged();
            // The spinner shows only while loading with nothing to show. The empty label shows
            // only once loading ends with an empty list.
            view.findViewById(R.id.progressBar).setVisibility(host.loading && list.isEmpty() ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.emptyLabel).setVisibility(!host.loading && list.isEmpty() ? View.VISIBLE : View.GONE);
            recycler.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
