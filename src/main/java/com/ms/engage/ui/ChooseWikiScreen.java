/*
 * An activity that lets the user pick a parent wiki by browsing a project's wiki tree held in
 * Cache.masterPostList. onCreate fills wikiPosts with the siblings of the wiki passed as "wikiID",
 * or with the project's root wikis, or sends a request and waits. cacheModified turns replies to
 * two request types into handler messages, and handleUI then reloads wikiPosts from the cache.
 * Tapping a row moves down a level, back and home move up one level through uiParentId, and
 * tapping the title opens a flyout of ancestors to jump to. parentWikiId names the level on
 * screen, and each listing step writes that level into its children's uiParentId so later climbs
 * can follow it.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class ChooseWikiScreen extends EngageBaseActivity implements OnLoadMoreListener {

    /**
     * Static weak reference, set first in onCreate, through which the activity is passed as
     * context and listener without the static field keeping it alive.
     */
    public static WeakReference<ChooseWikiScreen> _instance;
    EmptyRecyclerView wikiList;
    WikiChooseAdapter adapter;
    Project project;
    String projectId;
    /**
     * The level whose children are listed. It is null at the project root when no "wikiID" extra
     * was given, and it changes on every row tap, flyout pick and back step.
     */
    String parentWikiId;
    /**
     * Hidden from the list by updateWikiList on every refresh.
     */
    String currentWikiId;
    /**
     * The wiki from the "wikiID" extra. updateWikiList marks it as the adapter's selection after
     * every refresh.
     */
    Post wikiPost;
    /**
     * Rows handed to the adapter. The list is refilled in place at each level change and then
     * trimmed by updateWikiList.
     */
    ArrayList<Post> wikiPosts = new ArrayList<>();
    private PopupWindow flyoutWindow;
    private MAToolBar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChooseWikiScreen._instance = new WeakReference<>(this);
        setContentView(R.layout.activity_choose_wiki);

        Toolbar actionBar = (Toolbar) findViewById(R.id.headerBar);
        toolbar = new MAToolBar(_instance.get(), actionBar);
        toolbar.setActivityName(getString(R.string.pick_parent_wiki), _instance.get(), true);
        toolbar.setTextButtonAction(R.string.done, getString(R.string.done), _instance.get());

        wikiList = (EmptyRecyclerView) findViewById(R.id.wiki_list);
        UiUtility.setRecyclerDecoration(wikiList, R.id.empty_list_label1, _instance.get(), null);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("projectId")) {
                projectId = extras.getString("projectId");
                project = MATeamsCache.getProject(projectId);
            }
            if (extras.containsKey("currentWiki")) {
                currentWikiId = extras.getString("currentWiki");
            }
            if (extras.containsKey("wikiID")) {
                String WikiID1 = extras.getString("wikiID");
                // The listing starts at the level that contains the given wiki, so parentWikiId
                // becomes that wiki's uiParentId.
                wikiPost = Cache.masterPostList.get(WikiID1);
                parentWikiId = wikiPost.uiParentId;
            } else {
                wikiPost = null;
            }
        }

        if (wikiPost != null) {

            // When the cached level has no children, onCreate stops here. No request is sent and
            // the list is never filled.
            if (Cache.masterPostList.get(wikiPost.uiParentId).posts.size() == 0) {
                return;
            }

            wikiPosts.addAll(Cache.masterPostList.get(wikiPost.uiParentId).posts);
            toolbar.setActivityName(Cache.masterPostList.get(wikiPost.uiParentId).name, _instance.get(), true);
            toolbar.setDownIcon();
        } else {

            if (projectId == null) {
                isActivityPerformed = true;
                finish();
                return;
            }

            // Cached root wikis are copied and tagged with projectId as their uiParentId, so
            // handleBackKey and showFlyout can climb from them to the root.
            if (Cache.masterPostList.get(projectId) != null && Cache.masterPostList.get(projectId).posts.size() != 0) {
                wikiPosts.clear();
                wikiPosts.addAll(Cache.masterPostList.get(projectId).posts);
                Iterator<Post> iter = Cache.masterPostList.get(projectId).posts.iterator();
                while (iter.hasNext()) {
                    Post model = iter.next();
                    model.uiParentId = projectId;
                }
            } else {
                // Nothing is cached, so the spinner shows and the first 20 root wikis are
                // requested. handleUI fills the list once the reply is posted.
                findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                wikiList.setVisibility(View.GONE);
                RequestUtility.getWikisById(_instance.get(), projectId, projectId != null ? projectId : "", _instance.get(), 0, 20, true);
                return;
            }
        }
        updateWikiList();
    }

    /**
     * Removes at most one row, the first whose id matches currentWikiId or parentWikiId, then
     * builds the adapter on the first call or hands it the list on later calls. For example, rows
     * [A, B, C] with currentWikiId B leave [A, C]. Each row's id must be non-null because equals
     * is called on it.
     */
    private void updateWikiList() {
        Post toBeRemovedWiki = null;
        Iterator<Post> iter = wikiPosts.iterator();
        while (iter.hasNext()) {
            Post model = iter.next();
            if ((model.id.equals(currentWikiId)) || (model.id.equals(parentWikiId))) {
                toBeRemovedWiki = model;
                break;
            }
        }

        if (toBeRemovedWiki != null) {
            wikiPosts.remove(toBeRemovedWiki);
        }

        wikiList.setVisibility(View.VISIBLE);
        if (adapter == null) {

            adapter = new WikiChooseAdapter(_instance.get(), wikiPosts, _instance.get(), _instance.get(), wikiList);
            wikiList.setAdapter(adapter);
        } else {
            adapter.setData(wikiPosts);
        }
        adapter.selectedWiki = wikiPost;
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the children of parentWikiId and clears any selection first. When nothing is cached it
     * shows the spinner and requests up to 50 sub-wikis, and handleUI lists them later. Otherwise
     * it copies the cached children and tags each with parentWikiId. The title becomes the level's
     * name with a down icon, except at the project itself.
     */
    private void navigateToWiki() {
        adapter.selectedWiki = null;
        if ((Cache.masterPostList.get(parentWikiId) == null || Cache.masterPostList.get(parentWikiId).posts.size() == 0)) {

            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            wikiList.setVisibility(View.GONE);
            RequestUtility.getSubWikisById(_instance.get(), parentWikiId, _instance.get(), 0, 50);

        } else {
            wikiPosts.clear();
            wikiPosts.addAll(Cache.masterPostList.get(parentWikiId).posts);

            Iterator<Post> iter = wikiPosts.iterator();
            while (iter.hasNext()) {
                Post model = iter.next();
                model.uiParentId = parentWikiId;
            }

            updateWikiList();
        }

        adapter.setFooter(false);

        if (Cache.masterPostList.get(parentWikiId) != null) {
            toolbar.setActivityName(Cache.masterPostList.get(parentWikiId).name, _instance.get(), true);
            toolbar.setDownIcon();
        }

        // At the project level the title reverts to the default and loses its flyout click. The id
        // comparison ignores case.
        if (parentWikiId.equalsIgnoreCase(projectId)) {
            toolbar.hideDownIcon();
            toolbar.getTitleView().setOnClickListener(null);
            toolbar.setActivityName(getString(R.string.pick_parent_wiki), _instance.get(), true);
        }
    }

    /**
     * Climbs one level using the uiParentId stored on the current level, and relists from the
     * cache only, without a request. It relies on that uiParentId having been written when the
     * level was listed.
     */
    private void handleBackKey() {
        parentWikiId = Cache.masterPostList.get(parentWikiId).uiParentId;
        wikiPosts.clear();
        wikiPosts.addAll(Cache.masterPostList.get(parentWikiId).posts);

        if (Cache.masterPostList.get(parentWikiId) != null) {
            toolbar.setActivityName(Cache.masterPostList.get(parentWikiId).name, _instance.get(), true);
        }

        if (parentWikiId.equalsIgnoreCase(projectId)) {
            toolbar.hideDownIcon();
            toolbar.getTitleView().setOnClickListener(null);
            toolbar.setActivityName(getString(R.string.pick_parent_wiki), _instance.get(), true);
        }

        updateWikiList();
    }

    /**
     * Acts only on request types 389 and 384, and only when the base class has not handled the
     * transaction. On error it posts the error text with what -1, then what 1 with arg2 4. On
     * success it posts what 1 with arg2 3. The list itself is rebuilt later in handleUI through
     * mHandler.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse mResponse = super.cacheModified(transaction);
        int request = transaction.requestType;

        if (mResponse.isHandled) {
            return mResponse;
        }
        Message AppMessage, UiMessage;
        if (mResponse.isError) {
            switch (request) {
                case 389:
                case 384:
                    AppMessage = mHandler.obtainMessage(-1, 0, 0, mResponse.errorString);
                    UiMessage = mHandler.obtainMessage(1, request, 4);
                    mHandler.sendMessage(AppMessage);
                    mHandler.sendMessage(UiMessage);
                    break;
                default:
                    // Nothing To DO.
            }
        } else {
            switch (request) {
                case 389:
                case 384:
                    AppMessage = mHandler.obtainMessage(1, request, 3);
                    mHandler.sendMessage(AppMessage);
                    break;
                default:
                    // Nothing To DO.
            }
        }
        return mResponse;
    }

    @Override
    public void handleUI(Message msg) {
        // What 1 hides the spinner. On success (arg2 other than 4) it reloads the rows from the
        // cache: the project's children when no level is set, otherwise the children of
        // parentWikiId, tagging each with its parent. On error the current rows are kept. arg1 is
        // not checked, so both request types are treated alike.
        if (msg.what == 1) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            if (msg.arg2 != 4) {
                wikiPosts.clear();
                // If both parentWikiId and projectId are null, the list stays empty.
                if (parentWikiId == null && projectId != null) {
                    wikiPosts.addAll(Cache.masterPostList.get(projectId).posts);
                    Iterator<Post> iter = Cache.masterPostList.get(projectId).posts.iterator();
                    while (iter.hasNext()) {
                        iter.next().uiParentId = projectId;
                    }
                } else if (parentWikiId != null) {
                    wikiPosts.addAll(Cache.masterPostList.get(parentWikiId).posts);
                    Iterator<Post> iter = Cache.masterPostList.get(parentWikiId).posts.iterator();
                    while (iter.hasNext()) {
                        iter.next().uiParentId = parentWikiId;
                    }
                }
            }
            updateWikiList();
        } else {
            super.handleUI(msg);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Done always returns RESULT_OK. The "data" extra holds the selected wiki's id and is left
        // out when nothing is selected.
        if (id == R.id.action_btn) {
            Intent data = new Intent();
            MModel selectedModel = null;
            if (adapter != null) {
                selectedModel = adapter.selectedWiki;
                if (selectedModel != null) {
                    data.putExtra("data", selectedModel.id);
                }
            }
            setResult(RESULT_OK, data);
            isActivityPerformed = true;
            finish();
        } else if (id == R.id.container) {
            // The row's tag is cast to Post, and that wiki becomes the level to open.
            Post p = (Post) v.getTag();
            parentWikiId = p.id;
            navigateToWiki();
        } else if (id == R.id.activity_title_img || id == R.id.activity_title) {
            showFlyout();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the root or at one of the four special list ids (compared ignoring case), back
        // finishes the activity and the event still goes to super. Otherwise the screen climbs one
        // level and returns true to consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (parentWikiId == null || parentWikiId.equalsIgnoreCase(projectId) || parentWikiId.equalsIgnoreCase(Constants.ALL_WIKIS_ID) || parentWikiId.equalsIgnoreCase(Constants.MY_WIKIS_ID) || parentWikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID) || parentWikiId.equalsIgnoreCase(Constants.PINNED_WIKI_ID)) {
                // exit from here - no further back here
                isActivityPerformed = true;
                finish();
            } else {
                // browse back
                handleBackKey();

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMore() {
        // Requests the next root page starting after the loaded items. For example, with 20 wikis
        // listed the offset is 20.
        RequestUtility.getWikisById(_instance.get(), projectId, projectId != null ? projectId : "", _instance.get(), wikiPosts.size(), 0, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home follows the same rule as back. This method returns true for every menu item, home
        // or not.
        if (item.getItemId() == android.R.id.home) {
            if (parentWikiId == null || parentWikiId.equalsIgnoreCase(projectId) || parentWikiId.equalsIgnoreCase(Constants.ALL_WIKIS_ID) || parentWikiId.equalsIgnoreCase(Constants.MY_WIKIS_ID) || parentWikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID) || parentWikiId.equalsIgnoreCase(Constants.PINNED_WIKI_ID)) {
                // exit from here - no further back here
                isActivityPerformed = true;
                finish();
            } else {
                // browse back
                handleBackKey();
            }
        }
        return true;
    }

    /**
     * Shows a popup of the ancestors of the current level, root first, to jump to. It starts at
     * the level's parent and follows uiParentId until an entry is missing or the project is
     * reached. For example, level C under B under project P collects [B, P], then reverses to [P,
     * B]. The current level itself is not listed.
     */
    protected void showFlyout() {
        // There is no flyout while no level is set.
        if (parentWikiId == null || parentWikiId.isEmpty()) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View appPresentationViewGroup = layoutInflater.inflate(R.layout.intranet_subpages_list, null, false);

        appPresentationViewGroup.findViewById(R.id.arrow_up).setVisibility(View.GONE);
        View notificationPopupContainer = appPresentationViewGroup.findViewById(R.id.notifications_list_container);
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
        notificationPopupContainer.startAnimation(slide);

        Post wiki = Cache.masterPostList.get(parentWikiId);
        ArrayList<Post> childWikiList = new ArrayList<>();
        // If the level is not cached, the view has been inflated but no popup is shown.
        if (wiki == null) {
            return;
        }

        // Walk up the parent chain until the project root is reached
        while (true) {
            wiki = Cache.masterPostList.get(wiki.uiParentId != null ? wiki.uiParentId : "");
            if (wiki == null) {
                break;
            }
            childWikiList.add(wiki);
            if (wiki.id.equalsIgnoreCase(projectId)) {
                break;
            }
        }
        Collections.reverse(childWikiList);

        MATeamsCache.getInstance();
        // The project shown in the popup comes from the "id" extra, or else the "team_id" extra,
        // and replaces the one loaded from "projectId" only when one of them is found.
        Project popupProject = MATeamsCache.getProject(getIntent().getStringExtra("id"));
        if (popupProject == null && getIntent().getStringExtra("team_id") != null) {
            MATeamsCache.getInstance();
            popupProject = MATeamsCache.getProject(getIntent().getStringExtra("team_id"));
        }
        if (popupProject != null) {
            project = popupProject;
        }
        final WikiHierarchyAdapter hierarchyAdapter = new WikiHierarchyAdapter(childWikiList, project, 1);

        ListView subpagesList = (ListView) appPresentationViewGroup.findViewById(R.id.subpages_list_id);
        subpagesList.setAdapter(hierarchyAdapter);
        subpagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked ancestor becomes the level on screen before the popup closes.
                MModel selectedWiki = (MModel) hierarchyAdapter.getItem(position);
                parentWikiId = selectedWiki.id;

                navigateToWiki();
                flyoutWindow.dismiss();
            }
        });

        // Touching the background dismisses the popup and drops the reference. Returning false
        // lets the touch carry on.
        appPresentationViewGroup.findViewById(R.id.intranet_pages_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flyoutWindow.dismiss();
                flyoutWindow = null;
                return false;
            }
        });

        // From API 25 (N_MR1) on, the list gets a top margin of the header bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) notificationPopupContainer.getLayoutParams();
            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.headerbar_height), 0, 0);
            notificationPopupContainer.setLayoutParams(layoutParams);
        }
        // A focusable popup the size of the screen. A background drawable is set along with
        // outside touch.
        flyoutWindow = new PopupWindow(appPresentationViewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        flyoutWindow.setOutsideTouchable(true);
        flyoutWindow.setBackgroundDrawable(new BitmapDrawable());

        Toolbar bar = toolbar.toolbar;
        if (toolbar == null) {
            bar = ((ProjectDetailsView) getParent()).headerBar.toolbar;
        }

        final View anchorView = bar;
        appPresentationViewGroup.findViewById(R.id.intranet_pages_layout).setOnClickListener(_instance.get());

        if (anchorView != null) {
            UiUtility.showPopupWindowWithPointer(BaseActivity.baseIntsance.get(), flyoutWindow, appPresentationViewGroup, anchorView, (int) getResources().getDimension(R.dimen.notification_popup_xoffset), (int) getResources().getDimension(R.dimen.notification_popup_xoffset));
        }
        if (toolbar.toolbar != null) {
            TextView title = (TextView) toolbar.toolbar.findViewById(R.id.activity_title);
            // While the popup is open, the title shows the down arrow tinted with home_text_color.
            final Drawable annoyingDrawable = ContextCompat.getDrawable(BaseActivity.baseIntsance.get(), R.drawable.nav_down_arrow);
            if (annoyingDrawable != null) {
                annoyingDrawable.setColorFilter(ContextCompat.getColor(BaseActivity.baseIntsance.get(), R.color.home_text_color), PorterDuff.Mode.SRC_ATOP);
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, annoyingDrawable, null);
            }
        }

        // Once the popup closes, this restores the toolbar's down icon and drops the reference. It
        // does this only while flyoutWindow is still set.
        flyoutWindow.setOnDismissListener(() -> {
            if (flyoutWindow != null) {
                flyoutWindow.dismiss();
                toolbar.setDownIcon();
                flyoutWindow = null;
            }
        });
    }
}
