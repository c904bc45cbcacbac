/*
 * Shows a paged, pull-to-refresh list of tasks with a sort dialog, a compose button and an
 * add-task action, either on its own or inside a ProjectDetailsView parent. Server replies reach
 * cacheModified, which sorts them by error code and request type and posts Messages to mHandler.
 * handleUI then runs those messages, hides whichever header's progress loader is showing, and
 * calls hook methods such as createViews, refreshView, resetFlag, doPostRefreshTask and
 * sendRefreshRequest, all empty in this class. Paging runs through fetchOlderTasks, which works
 * out the next page from the current list size, and stops once a page comes back with no tasks.
 * Shared state lives in the static TaskCache request flags and in the PushService task listener,
 * which onCreate sets and onDestroy clears.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotTaskListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.reactactivity.ViewHelper;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.RecyclerItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Listens for task pushes, dialog dismissal, header item clicks, list scrolling and recycler
 * load-more. Every network reply ends up in cacheModified and then in handleUI.
 */
public class MangoTaskListView extends ProjectBaseActivity implements IGotTaskListener, IPushNotifier,
        DialogInterface.OnDismissListener, OnHeaderItemClickListener,
        AbsListView.OnScrollListener, OnLoadMoreListener {
    /**
     * Request code for AdvancedTaskDetails. The add-task paths in onClick pass the literal 1,
     * which is the same value, so a newly created task also goes through the refresh branch of
     * onActivityResult.
     */
    protected static final int TASK_DETAILS_REQUEST = 1;
    protected EmptyRecyclerView listView;
    protected SwipeRefreshLayout tasklistView;
    protected MAToolBar headerBar;
    public TaskRecyclerViewAdapter mListAdapter;
    public EditText filterEditText;
    public String currentBucket;
    /**
     * Weak reference to this activity, set first in onCreate. Nearly every call that needs a
     * Context or listener goes through _instance.get(), so it must be set before any of them run.
     */
    protected WeakReference<MangoTaskListView> _instance;
    /**
     * Bucket type of the screen. handleUI rebuilds views only when AdvanceTaskView maps the
     * reply's request type to this value. The default of -1 matches only if that mapping also
     * returns -1.
     */
    protected int action = -1;
    /**
     * An empty id selects the personal-task request and flag set, and a non-empty id selects the
     * project-task set, in fetchOlderTasks and onActivityResult.
     */
    protected String projID = "";
    /**
     * Cleared in handleUI after a first-page reply of type 141, 142 or 152. At that point a
     * non-empty list also drops its header row.
     */
    protected boolean isPullToRefresh = false;
    /**
     * Selected sort: 0 by sequence, 1 by priority, 2 by due date. showSortDialog treats any value
     * other than 0 or 1 as due date when placing the checkmark.
     */
    protected int posTaskSortList = 0;
    protected boolean showHeader = true;
    /**
     * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted. onPause
     * reads it to decide whether to copy the parent's pause state.
     */
    public boolean isKeyPressed = false;
    /**
     * onStart reads it to hide the compose button when true and show it when false.
     */
    protected boolean fromProject = false;
    /**
     * Next server search page. It goes up by one on every type 38 response, so each
     * sendSearchRequest asks for the page after the last one received.
     */
    private int searchPage = 1;
    /**
     * Set to true when a page-more reply carries zero tasks. After that, reaching the list bottom
     * in onScroll no longer calls fetchOlderTasks.
     */
    private boolean allTasksLoaded = false;
    /**
     * Share actions built in onCreate and handed to the compose dialog in onTouch. An empty list
     * hides the compose button in onCreate.
     */
    private ArrayList<String> appsShareActions;

    /**
     * Holds the most recent sort dialog, so the sort option clicks in onClick can dismiss it. It
     * stays null until showSortDialog has run once.
     */
    private Dialog sortDialog;

    /**
     * Opens AdvancedTaskDetails for one task under TASK_DETAILS_REQUEST. When this screen is
     * hosted in a parent activity, the parent starts the details screen, so Android delivers the
     * result to the parent instead of to this activity's onActivityResult.
     */
    static void openTaskDetails(MangoTaskListView activity, String id) {
        activity.makeActivityPerfromed();
        Log.d("MangoTaskListView", "onItemClick() - BEGIN ");

        Intent _intent = new Intent(activity._instance.get(), AdvancedTaskDetails.class);
        _intent.putExtra("task_id", (id + ""));

        if (activity.getParent() != null) {
            activity.getParent().startActivityForResult(_intent, TASK_DETAILS_REQUEST);
        } else {
            activity.startActivityForResult(_intent, TASK_DETAILS_REQUEST);
        }

        Log.d("MangoTaskListView", "onItemClick() - END");
    }

    /**
     * Starts a server-side task search for the page in searchPage, showing a progress dialog
     * tagged "1". handleUI dismisses a dialog with the same tag. The reply comes back as request
     * type 38 in cacheModified, which advances searchPage.
     */
    static void sendSearchRequest(MangoTaskListView activity) {
        ProgressDialogHandler.show(activity._instance.get(), activity.getString(R.string.processing_str), true, false,"1");

        Log.d("MangoTaskListView", "sendSearchRequest() - Search on Server :: " + activity.searchPage);
        // send search request;
        String[] urlParams = {Engage.sessionId, null,
                "TASK", "10", activity.searchPage + ""};

        // Request type 38 is the value cacheModified and handleUI branch on. The params carry the
        // session id, a null slot, the "TASK" scope, a size of "10" and the page number.
        Transaction sentJSON = new Transaction(1, "POST",
                Engage.completeUrl, Utility.getCookie(),
                38, urlParams, Cache.responseHandler, activity._instance.get(), null, 0);
        TransactionQManager.getInstance().addRoRToQueue(sentJSON);
    }

    /**
     * Runs the Messages posted by cacheModified and gotTask. what 1 carries request results, where
     * arg1 is the request type or status and arg2 is 3 for success or 4 for failure. what 2
     * carries UI refresh requests.
     */
    @Override
    public void handleUI(Message msg) {
        HashMap<String, Object> map;
        int requestType;
        int taskListSize;
        MAToolBar header;

        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    // Posted only when the response said no data network was available. obj is the
                    // request type whose flag gets reset.
                    case -168:
                        // no data network available
                        if (msg.arg2 == 4) {
                            // Hands the failed request type to resetFlag with false before
                            // rebuilding, then turns off the swipe spinner and shows the list
                            // header through setToastMessage.
                            resetFlag((Integer) msg.obj, false);
                            createViews();
                            if (tasklistView != null) {
                                tasklistView.setRefreshing(false);
                                setToastMessage(0, false);
                            }
                        }
                        break;

                    // Posted by cacheModified whenever an error string is non-empty, with obj set
                    // to the request type. The error text itself travels in a separate what -1
                    // message.
                    case 4:
                        // request failed
                        resetFlag((Integer) msg.obj, false);
                        refreshView();
                        if (tasklistView != null) {
                            tasklistView.setRefreshing(false);
                            setToastMessage(0, false);
                        }
                        // The progress loader lives on this screen's own header when it stands
                        // alone, and on the parent ProjectDetailsView header when embedded. Other
                        // parent types are left alone.
                        if (getParent() == null) {
                            if (headerBar != null)
                                headerBar.hideProgressLoaderInUI();
                        } else {
                            if (getParent() instanceof ProjectDetailsView) {
                                if (((ProjectDetailsView) getParent()).headerBar != null) {
                                    ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                                }
                            }
                        }
                        break;

                    // Success reply for request type 109. It only redraws the view and stops the
                    // swipe spinner.
                    case 109:
                        if (msg.arg2 != 3)
                            return;

                        refreshView();

                        if (tasklistView == null)
                            return;

                        tasklistView.setRefreshing(false);
                        break;

                    // First-page replies. obj is the Integer request type, put there by
                    // cacheModified only when the response contained "data" and the base class did
                    // not handle it.
                    case 142:
                    case 141:
                    case 152:
                        if (msg.arg2 == 3) {
                            requestType = (Integer) msg.obj;

                            header = headerBar;
                            if (getParent() != null) {
                                if (getParent() instanceof ProjectDetailsView) {
                                    if (((ProjectDetailsView) getParent()).headerBar != null) {
                                        header = ((ProjectDetailsView) getParent()).headerBar;
                                        header.hideProgressLoaderInUI();
                                    }
                                }
                            } else {
                                if (header != null)
                                    header.hideProgressLoaderInUI();
                            }
                            ProgressDialogHandler.dismiss(_instance.get(),"1");

                            // Skips the rebuild when the reply belongs to a different bucket than
                            // the one this screen shows, so a reply for another bucket does not
                            // redraw this list.
                            if (AdvanceTaskView.getTaskBucketTypeForCurrentRequest(requestType) == action) {
                                createViews();
                            }
                            doPostRefreshTask(requestType);

                            if (tasklistView != null)
                                tasklistView.setRefreshing(false);

                            // A pull-to-refresh that returned tasks removes the header row. An
                            // empty result keeps the header visible.
                            if (isPullToRefresh) {
                                isPullToRefresh = false;
                                if (mListAdapter.getItemCount() > 0) {
                                    mListAdapter.setNoHeader(true);
                                }
                            }
                        }
                        break;

                    // Page-more replies. obj is a map with "requestType" and "taskSize", where
                    // taskSize counts the entries under data.task.
                    case 147:
                    case 148:
                    case 153:
                        if (msg.arg2 != 3)
                            return;

                        map = (HashMap<String, Object>) msg.obj;
                        requestType = (Integer) map.get("requestType");
                        taskListSize = (Integer) map.get("taskSize");

                        header = headerBar;
                        if (getParent() != null) {
                            if (getParent() instanceof ProjectDetailsView) {
                                if (((ProjectDetailsView) getParent()).headerBar != null) {
                                    header = ((ProjectDetailsView) getParent()).headerBar;
                                    header.hideProgressLoaderInUI();
                                }
                            }
                        } else {
                            if (header != null)
                                header.hideProgressLoaderInUI();
                        }
                        ProgressDialogHandler.dismiss(_instance.get(),"1");

                        resetFlag(requestType, false);
                        if (AdvanceTaskView.getTaskBucketTypeForCurrentRequest(requestType) == action) {
                            createViews();
                        }
                        // Clears the adapter's loading footer before checking whether the page was
                        // empty.
                        mListAdapter.setLoading(false);
                        // An empty page marks the end of the list. For example, with 20 tasks
                        // shown, a page-3 request that returns 0 tasks shows the no-more toast,
                        // sets allTasksLoaded and shows the header, and later bottom scrolls stop
                        // fetching.
                        if (taskListSize == 0) {
                            setToastMessage(0, true);
                            allTasksLoaded = true;
                            mListAdapter.setNoHeader(false);//show header view
                            mListAdapter.notifyDataSetChanged();
                        }
                        doPostRefreshTask(requestType);

                        if (tasklistView == null)
                            return;

                        tasklistView.setRefreshing(false);
                        break;

                    // Same handling as the 141/142/152 group, except that the pull-to-refresh
                    // state is left unchanged.
                    case 154:
                    case 155:
                    case 156:
                        if (msg.arg2 != 3)
                            return;

                        requestType = (Integer) msg.obj;

                        header = headerBar;
                        if (getParent() != null) {
                            if (getParent() instanceof ProjectDetailsView) {
                                if (((ProjectDetailsView) getParent()).headerBar != null) {
                                    header = ((ProjectDetailsView) getParent()).headerBar;
                                    header.hideProgressLoaderInUI();
                                }
                            }
                        } else {
                            if (header != null)
                                header.hideProgressLoaderInUI();
                        }

                        ProgressDialogHandler.dismiss(_instance.get(),"1");
                        if (AdvanceTaskView.getTaskBucketTypeForCurrentRequest(requestType) == action) {
                            createViews();
                        }
                        doPostRefreshTask(requestType);
                        if (tasklistView == null)
                            return;

                        tasklistView.setRefreshing(false);
                        break;

                    // Same end-of-list handling as the 147/148/153 group, except that the
                    // adapter's loading state is not cleared and notifyDataSetChanged is not
                    // called.
                    case 158:
                    case 159:
                    case 160:
                        if (msg.arg2 != 3)
                            return;

                        map = (HashMap<String, Object>) msg.obj;
                        requestType = (Integer) map.get("requestType");
                        taskListSize = (Integer) map.get("taskSize");

                        header = headerBar;
                        if (getParent() != null) {
                            if (getParent() instanceof ProjectDetailsView) {
                                if (((ProjectDetailsView) getParent()).headerBar != null) {
                                    header = ((ProjectDetailsView) getParent()).headerBar;
                                    header.hideProgressLoaderInUI();
                                }
                            }
                        } else {
                            if (header != null)
                                header.hideProgressLoaderInUI();
                        }
                        ProgressDialogHandler.dismiss(_instance.get(),"1");

                        resetFlag(requestType, false);
                        if (AdvanceTaskView.getTaskBucketTypeForCurrentRequest(requestType) == action) {
                            createViews();
                        }
                        if (taskListSize == 0) {
                            setToastMessage(0, true);
                            allTasksLoaded = true;
                            mListAdapter.setNoHeader(false);//show header view
                        }
                        doPostRefreshTask(requestType);

                        if (tasklistView == null)
                            return;

                        tasklistView.setRefreshing(false);
                        break;

                    // Reply to sendSearchRequest. An empty "searchPageStr" (the response's "PE"
                    // value) hides the header view.
                    case 38:
                        if (msg.arg2 != 3)
                            return;

                        map = (HashMap<String, Object>) msg.obj;
                        String searchPageStr = (String) map.get("searchPageStr");

                        // Redraws the list before relabelling the search row, so the row then
                        // offers to search the next server page.
                        refreshView();
                        ((TextView) findViewById(R.id.search_on_server_txt)).setText(getString(R.string.search_next_on_server));

                        if (searchPageStr.trim().length() == 0) {
                            mListAdapter.setNoHeader(true);
                        }

                        if (tasklistView == null)
                            return;

                        tasklistView.setRefreshing(false);
                        break;
                }
                break;

            // Non-result messages. arg1 selects a menu refresh, a loader hide, a no-op, or a full
            // view refresh.
            case 2:
                switch (msg.arg1) {
                    // Posted at the end of every cacheModified call that does not return early for
                    // a missing network. It rebuilds the options menu.
                    case -135:
                        GreaterThanElevenHelper.invalidateOptionsMenu(_instance.get());
                        break;

                    // Posted for request type 142 only when its success response lacked "data",
                    // because replies that have "data" take the earlier branch in cacheModified.
                    case -130:
                        if (getParent() == null) {
                            if (headerBar != null)
                                headerBar.hideProgressLoaderInUI();
                        } else {
                            if (getParent() instanceof ProjectDetailsView) {
                                if (((ProjectDetailsView) getParent()).headerBar != null) {
                                    ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                                }
                            }
                        }
                        break;

                    // Posted after search results were rendered in cacheModified, so no further
                    // refresh is needed here.
                    case 326:
                        break;

                    // For example, gotTask posts what 2 with arg1 0, which lands here and calls
                    // refreshView.
                    default:
                        refreshView();
                        break;
                }
                break;
        }
    }

    /**
     * When the details screen returns RESULT_OK with refreshRequired set to true, clears the three
     * sent flags of the matching group so the next refresh can be sent, then asks for a refresh
     * with a dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TASK_DETAILS_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("refreshRequired")) {
                        if (data.getExtras().getBoolean("refreshRequired")) {
                            // An empty projID means personal tasks, so the personal flags are
                            // cleared. Otherwise the project flags are cleared.
                            if (projID.trim().length() == 0) {
                                TaskCache.isPendingTaskRequestSent = false;
                                TaskCache.isCompletedTaskRequestSent = false;
                                TaskCache.isDelegatedTaskRequestSent = false;
                            } else {
                                TaskCache.isPendingProjectTaskRequestSent = false;
                                TaskCache.isDelegatedProjectTaskRequestSent = false;
                                TaskCache.isCompletedProjectTaskRequestSent = false;
                            }
                            sendRefreshRequest(true);
                        }
                    }
                }
            }
        }
        // The base class still receives every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks the layout from the launching intent. A project_id extra uses the project navigation
     * drawer layout, a from_side_navigation extra uses the menu drawer, and anything else uses the
     * plain task layout. It then wires up the swipe layout, the recycler and the compose button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("MangoTaskListView", "onCreate() Start");
        super.onCreate(savedInstanceState);

        // Must come before every call below that passes _instance.get().
        _instance = new WeakReference<MangoTaskListView>(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("project_id") != null) {
                setProjectMenuDrawer(R.layout.mangotask_layout_navigation, true);
            } else {
                if (getIntent().hasExtra("from_side_navigation"))
                    super.setMenuDrawer(R.layout.mangotask_layout);
                else
                    setContentView(R.layout.mangotask_layout);
            }
        } else {
            // Reached when the intent has no extras. hasExtra is then false, so the plain layout
            // is used.
            if (getIntent().hasExtra("from_side_navigation"))
                super.setMenuDrawer(R.layout.mangotask_layout);
            else
                setContentView(R.layout.mangotask_layout);
        }

        findViewById(R.id.task_header_layout_id).setVisibility(View.GONE);

        final PushService pushService = PushService.getPushService();
        if (pushService != null) {
            // Registers this screen as the push service's task listener. onDestroy sets it back to
            // null.
            pushService.gotAdTaskListener = _instance.get();
        }

        tasklistView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        UiUtility.setSwipeRefreshLayoutColor(tasklistView, _instance.get());

        listView = (EmptyRecyclerView) findViewById(R.id.task_list);
        UiUtility.setRecyclerDecoration(listView, R.id.empty_list_label, _instance.get(), tasklistView);

        View compose_btn = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(_instance.get(), findViewById(R.id.compose_btn));

        // The compose button is driven by onTouch, which plays the press animation and opens the
        // compose dialog on release.
        compose_btn.setOnTouchListener(_instance.get());

        String[] appsRelatedShareActions = Utility.getAppsRelatedShareActions(_instance.get());
        appsShareActions = new ArrayList<>(Arrays.asList(appsRelatedShareActions));
        if (appsShareActions.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        }

        Log.d("MangoTaskListView", "onCreate() End");
    }

    /**
     * Treats the list as scrolled to the bottom when the last visible index reaches the item
     * count. For example, first 15, visible 5 and total 20 gives 20 == 20. With filter text
     * present it only hides the header. Otherwise it loads the next page until allTasksLoaded is
     * set.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0) {
            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                if (filterEditText.getText().length() > 0) {
                    mListAdapter.setNoHeader(true);
                } else {
                    if (!allTasksLoaded) {
                        if (mListAdapter.getItemCount() > 0) {
                            mListAdapter.setNoHeader(true);
                        }
                        fetchOlderTasks();
                    }
                }
            }
        }
    }

    /**
     * Creates the adapter and its item click handling on the first call, and swaps in the new task
     * vector on later calls. It then rebuilds the toolbar actions: sort only when there are tasks,
     * and add only when task creation is allowed for this user and project.
     */
    public void renderListView(Vector<AdvancedTask> taskVector) {
        Log.d("MangoTaskListView", "renderListView() Start");

        tasklistView.setVisibility(View.VISIBLE);
        if (mListAdapter == null) {
            mListAdapter = new TaskRecyclerViewAdapter(_instance.get(), getApplicationContext(), R.layout.mangotask_item_basic, taskVector, listView);
            mListAdapter.setProjectID(projID);
            listView.setAdapter(mListAdapter);

            listView.addOnItemTouchListener(new RecyclerItemClickListener(_instance.get(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AdvancedTask selectedTask = (AdvancedTask) mListAdapter.getData(position);
                    if (selectedTask == null)
                        return;

                    isActivityPerformed = true;
                    // A row whose view id is -1 starts a server search for the next page. Any
                    // other row opens that task's details.
                    if(view.getId() != -1)
                        openTaskDetails(MangoTaskListView.this, selectedTask.id);
                    else {
                        Log.d("ColleaguesListView", "onItemClick() - Search on Server");
                        sendSearchRequest(MangoTaskListView.this);
                    }
                }
            }));
        } else {
            mListAdapter.setTasksList(taskVector);
            // An empty vector keeps the header row visible. Any tasks hide it.
            mListAdapter.setNoHeader(taskVector.size() > 0);
            mListAdapter.notifyDataSetChanged();
        }

        int size = taskVector.size();

        // When embedded in ProjectDetailsView, the actions go on the parent's header, which must
        // already exist because it is used without a null check.
        MAToolBar header = headerBar;
        if (getParent() != null) {
            if (getParent() instanceof ProjectDetailsView) {
                header = ((ProjectDetailsView) getParent()).headerBar;
            }
        }
        // Clears every action before re-adding, so repeated renders do not stack duplicate
        // buttons.
        header.removeAllActionViews();
        if (size == 0) {
            LinearLayout actionBtnLayout = header.getActionBtnLayout();
            actionBtnLayout.removeView(header.getActionBtnByTag(R.drawable.sort_action));
        } else {
            header.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, this);
        }

        // Adding tasks needs projects or personal tasks to be enabled. An archived project removes
        // both add controls. A guest user gets the add action only if the project allows guests to
        // create tasks.
        if (AppManager.isMangoProjects || ConfigurationCache.isPersonalTaskAllowed) {
            Project proj = null;
            if (projID != null)
                proj = MATeamsCache.getProject(projID);

            if (proj != null && proj.isArchived) {
                findViewById(R.id.add_task_btn).setVisibility(View.GONE);
                LinearLayout actionBtnLayout = header.getActionBtnLayout();
                actionBtnLayout.removeView(header.getActionBtnByTag(R.drawable.action_add));
            } else if (!Engage.isGuestUser || (proj != null && proj.canGuestCreateTask)) {
                header.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, this);
            }
        } else {
            LinearLayout actionBtnLayout = header.getActionBtnLayout();
            actionBtnLayout.removeView(header.getActionBtnByTag(R.drawable.action_add));
        }
        Log.d("MangoTaskListView", "renderListView() End");
    }

    /**
     * Builds a fresh sort dialog each time it is called. The three options send their clicks to
     * onClick. The current choice gets a checkmark, and the window is placed at the tapped view's
     * position.
     */
    private void showSortDialog(int selectedSort, View view) {
        sortDialog = new Dialog(this);

        sortDialog.setTitle(getString(R.string.str_sort_by));
        sortDialog.setContentView(R.layout.task_sort_layout);
        sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialog.setCanceledOnTouchOutside(true);

        TextView bySequence = (TextView) sortDialog.findViewById(R.id.by_sequence);
        TextView byPriority = (TextView) sortDialog.findViewById(R.id.by_priority);
        TextView byDuedate = (TextView) sortDialog.findViewById(R.id.by_due_date);

        bySequence.setOnClickListener(this);
        byPriority.setOnClickListener(this);
        byDuedate.setOnClickListener(this);

        PressEffectHelper.attach(bySequence);
        PressEffectHelper.attach(byPriority);
        PressEffectHelper.attach(byDuedate);

        switch (selectedSort) {
            case 0:
                bySequence.setEms(8);
                bySequence.setCompoundDrawablePadding(4);

                Drawable cancel = getResources().getDrawable(R.drawable.checkmark);
                // App type 6 keeps the checkmark's own colour. Every other app type tints it with
                // the theme colour.
                if (EngageApp.getAppType() != 6) {
                    cancel.setColorFilter(new PorterDuffColorFilter(_instance.get().getResources().getColor(R.color.theme_color),PorterDuff.Mode.SRC_IN));
                }
                bySequence.setCompoundDrawablesWithIntrinsicBounds(null, null, cancel, null);
                break;

            case 1:
                byPriority.setEms(8);
                byPriority.setCompoundDrawablePadding(4);

                Drawable priorityCheckmark = getResources().getDrawable(R.drawable.checkmark);
                if (EngageApp.getAppType() != 6) {
                    priorityCheckmark.setColorFilter(new PorterDuffColorFilter(_instance.get().getResources().getColor(R.color.theme_color),PorterDuff.Mode.SRC_IN));
                }
                byPriority.setCompoundDrawablesWithIntrinsicBounds(null, null, priorityCheckmark, null);
                break;

            default:
                byDuedate.setEms(8);
                byDuedate.setCompoundDrawablePadding(4);

                Drawable dueDateCheckmark = getResources().getDrawable(R.drawable.checkmark);
                if (EngageApp.getAppType() != 6) {
                    dueDateCheckmark.setColorFilter(new PorterDuffColorFilter(_instance.get().getResources().getColor(R.color.theme_color),PorterDuff.Mode.SRC_IN));
                }
                byDuedate.setCompoundDrawablesWithIntrinsicBounds(null, null, dueDateCheckmark, null);
                break;
        }

        // With TOP|LEFT gravity, x and y are offsets from the window's top-left corner. The dialog
        // opens at the button's window position, shifted 5 px to the left.
        WindowManager.LayoutParams params = sortDialog.getWindow().getAttributes();
        int[] coords = new int[2];
        view.getLocationInWindow(coords);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = coords[0] - 5;
        params.y = coords[1];

        sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        sortDialog.show();

    }

    /**
     * Marks that a deliberate action is under way, both here and on the parent. Any parent must be
     * a ProjectDetailsView, or the cast throws ClassCastException.
     */
    private void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;
        if (getParent() != null)
            ((ProjectDetailsView) getParent()).isActivityPerformed = true;
    }

    /**
     * Runs the base class's processing first, then turns the reply into handler messages. Error
     * code "200" is dispatched by request type, error codes and messages build errorStr, and a
     * missing network gets its own message. It returns null on every path.
     */
    @Override
    @SuppressWarnings("unchecked")
    public MResponse cacheModified(MTransaction sentJSON) {
        Log.d("MangoTaskListView", "gotResponse() - BEGIN ");
        Log.d("MangoTaskListView", "gotResponse() - response " + sentJSON.mResponse.response);

        MResponse response = super.cacheModified(sentJSON);

        String errorStr = "";

        if (sentJSON.mResponse.response != null) {
            if (sentJSON.mResponse.response.containsKey("error_code")) {
                String errorCode = (String) sentJSON.mResponse.response.get("error_code");

                if (errorCode.equals("200")) {
                    Message message;
                    int requestType = sentJSON.requestType;

                    if (requestType == 109) {
                        // When the base class already handled the reply, only its error string is
                        // kept. A non-empty string later triggers the failure messages.
                        if (response.isHandled) {
                            errorStr = response.errorString;
                        } else {
                            message = mHandler.obtainMessage(1, requestType, 3);
                            mHandler.sendMessage(message);
                        }
                    } else if ((requestType == 142 || requestType == 141 || requestType == 152)
                            && sentJSON.mResponse.response.containsKey("data")) {
                        if (response.isHandled) {
                            errorStr = response.errorString;
                        } else {
                            message = mHandler.obtainMessage(1, sentJSON.requestType, 3, sentJSON.requestType);
                            mHandler.sendMessage(message);
                        }
                    } else if ((requestType == 147 || requestType == 148 || requestType == 153)
                            && sentJSON.mResponse.response.containsKey("data")) {
                        if (response.isHandled) {
                            errorStr = response.errorString;
                        } else {
                            // Counts the tasks in data.task and falls back to 0 when data or task
                            // is missing. For example, data {task: [a, b, c]} gives 3.
                            int taskListSize = 0;
                            if (((HashMap<String, Object>) sentJSON.mResponse.response.get("data")) != null) {
                                if (((HashMap<String, Object>) sentJSON.mResponse.response.get("data")).get("task") != null) {
                                    taskListSize = ((ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) sentJSON.mResponse.response.get("data"))
                                            .get("task")).size();
                                }
                            }
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("requestType", sentJSON.requestType);
                            map.put("taskSize", taskListSize);
                            message = mHandler.obtainMessage(1, sentJSON.requestType, 3, map);
                            mHandler.sendMessage(message);
                        }
                    } else if ((requestType == 154 || requestType == 155 || requestType == 156)
                            && sentJSON.mResponse.response.containsKey("data")) {
                        if (response.isHandled) {
                            errorStr = response.errorString;
                        } else {
                            message = mHandler.obtainMessage(1, sentJSON.requestType, 3, sentJSON.requestType);
                            mHandler.sendMessage(message);
                        }
                    } else if ((requestType == 158 || requestType == 159 || requestType == 160)
                            && sentJSON.mResponse.response.containsKey("data")) {
                        if (response.isHandled) {
                            errorStr = response.errorString;
                        } else {
                            int taskListSize = 0;
                            if (((HashMap<String, Object>) sentJSON.mResponse.response.get("data")) != null) {
                                if (((HashMap<String, Object>) sentJSON.mResponse.response.get("data")).get("task") != null) {
                                    taskListSize = ((ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) sentJSON.mResponse.response.get("data"))
                                            .get("task")).size();
                                }
                            }
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("requestType", sentJSON.requestType);
                            map.put("taskSize", taskListSize);
                            message = mHandler.obtainMessage(1, sentJSON.requestType, 3, map);
                            mHandler.sendMessage(message);
                        }
                    } else if (requestType == 38) {
                        ArrayList<HashMap<String, Object>> taskList = (ArrayList<HashMap<String, Object>>) sentJSON.mResponse.response
                                .get("TASK_LIST");

                        String format = (String) sentJSON.mResponse.response.get("PE");

                        searchPage++;

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("searchTaskList", taskList);
                        map.put("searchPageStr", format);

                        message = mHandler.obtainMessage(1, sentJSON.requestType, 3, map);
                        mHandler.sendMessage(message);
                    } else if (requestType == 142) {
                        message = mHandler.obtainMessage(2, -130, -130);
                        mHandler.sendMessage(message);
                    } else if (requestType == 326) {
                        // Renders search results only when the search string matches the current
                        // filter text, so results for an older query are not shown over newer
                        // input.
                        if (((String) ((HashMap) sentJSON.extraInfo).get("searchString")).equals(filterEditText.getText().toString())) {
                            TaskCache.getInstance();
                            renderListView(TaskCache.searchTaskList);
                            mHandler.sendMessage(mHandler.obtainMessage(2, sentJSON.requestType, sentJSON.requestType));
                        }
                    }
                } else if (errorCode.equals("exp_malformed_url") || errorCode.equals("exp_json")
                        || errorCode.equals("exp_key_management") || errorCode.equals("exp_malformed_url")
                        || errorCode.equals("exp_no_such_algorithm")) {
                    errorStr = _instance.get().getString(R.string.EXP_MALFORMED_URL);
                }
            }

            // A server error message replaces any error string set earlier in this method.
            if (sentJSON.mResponse.response.containsKey("server_error_msg")) {
                errorStr = ""
                        + (String) sentJSON.mResponse.response.get("server_error_msg");
            }
        } else {
            // A null response body counts as a connection error and leads to the failure messages
            // below.
            errorStr = "Network connection error";
        }

        // Checked before the generic error path. It posts the -168 message and returns early, so
        // neither the failure messages nor the menu refresh are sent for this reply.
        if (sentJSON.mResponse.response != null && sentJSON.mResponse.response.containsKey("gotResponse")
                && sentJSON.mResponse.response.get("gotResponse").equals("No data network available")) {

            response.errorString = "";
            Message error_message = mHandler.obtainMessage(1,
                    -168, 4, sentJSON.requestType);
            mHandler.sendMessage(error_message);
            return null;
        }
        // Sends two messages: a type 4 status for handleUI's failure branch, and a what -1 message
        // carrying the error text.
        if (errorStr != null && errorStr.trim().length() > 0) {
            Message error_message = mHandler.obtainMessage(1,
                    4, 4, sentJSON.requestType);
            mHandler.sendMessage(error_message);

            error_message = mHandler.obtainMessage(-1, 0,
                    0, errorStr);
            mHandler.sendMessage(error_message);
        }

        Message _msg = mHandler.obtainMessage(2, -135, -135);
        mHandler.sendMessage(_msg);

        Log.d("MangoTaskListView", "gotResponse(): END");
        return null;
    }

    /**
     * child classes will initialize the views
     */
    protected void createViews() {
    }

    /**
     * Hook called by handleUI after each successful list reply, with that reply's request type. It
     * does nothing in this class.
     */
    protected void doPostRefreshTask(int taskType) {

    }

    /**
     * Requests the next page of the current bucket. The page number is size/10 + 1, plus one more
     * if size is not a multiple of 10. For example, 20 tasks gives 3, 25 gives 4 and 0 gives 1. It
     * then sets the screen's request flag through resetFlag.
     */
    protected void fetchOlderTasks() {
        {
            // Proceeds only while the screen's request flag is true. The default flag is
            // TaskCache.isPendingTaskRequestSent.
            if (!getRequestFlagForCurrentScreen())
                return;

            Utility.setURLs();
            int nextPage = getListSizeForCurrentScreen() / 10 + 1;

            if (getListSizeForCurrentScreen() % 10 != 0)
                nextPage++;

            // An empty project id sends a personal task request. Otherwise a project task request
            // is sent for projID.
            if (projID.trim().length() == 0)
                RequestUtility.sendAdvancedTaskRequest(_instance.get(), getRequestTypeForCurrentScreen(true), getBucketNameForAction(), nextPage,
                        Constants.TASK_PAGE_LIMIT);
            else
                RequestUtility.sendAdvancedProjectTaskRequest(_instance.get(), getRequestTypeForCurrentScreen(true),
                        getBucketNameForAction(), nextPage, this.projID,
                        Constants.TASK_PAGE_LIMIT);
            resetFlag(getRequestTypeForCurrentScreen(true), true);
        }
    }

    /**
     * Default bucket name is null. Screens for a specific bucket return their own.
     */
    protected String getBucketNameForAction() {
        return null;
    }

    /**
     * Default size of 0, which makes fetchOlderTasks ask for page 1.
     */
    protected int getListSizeForCurrentScreen() {
        return 0;
    }

    /**
     * Never returns null: a null projID comes back as an empty string.
     */
    public String getProjID() {
        return projID == null ? "" : projID;
    }

    protected boolean getRequestFlagForCurrentScreen() {
        return TaskCache.isPendingTaskRequestSent;
    }

    /**
     * The isMoreRequest argument picks between first-page and page-more request types. The default
     * of -1 matches no branch in cacheModified.
     */
    protected int getRequestTypeForCurrentScreen(boolean isMoreRequest) {
        return -1;
    }

    @Override
    public void gotPush(HashMap pushNotificationList) {


    }

    /**
     * May be called off the UI thread, so it only posts what 2 with arg1 0, which handleUI turns
     * into refreshView.
     */
    @Override
    public void gotTask() {
        final Message _msg = mHandler.obtainMessage(2);
        mHandler.sendMessage(_msg);
    }

    @Override
    public void handleListFilterActions(int position) {

    }

    @Override
    public void handleListFilterActions(String sortOrGroupStr) {

    }

    /**
     * Accepts null, so callers can pass views that a given layout may lack.
     */
    protected void hideView(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    /**
     * Dispatches clicks by view id. Toolbar buttons share one id and are told apart by their
     * drawable tag: the add tag opens a new-task screen, and the sort tag animates the button and
     * opens the sort dialog. Sort options store the choice, close the dialog and rebuild the list.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.image_action_btn) {
            int tag = (Integer) v.getTag();
            if (tag == R.drawable.action_add) {
                Intent _intent = new Intent(_instance.get(), AdvancedTaskDetails.class);
                makeActivityPerfromed();
                if (projID != null && projID.trim().length() > 0) {
                    _intent.putExtra("createTaskForProjectID", projID);
                }
                if (getParent() != null) {
                    getParent().startActivityForResult(_intent, 1);
                } else {
                    startActivityForResult(_intent, 1);
                }
            } else if (tag == R.drawable.sort_action) {
                // Spins the button half a turn around its centre over 500 ms. A view animation
                // does not change the rotation property, so each tap starts from the same angle.
                RotateAnimation rotate = new RotateAnimation(0, v.getRotation() + 180, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                rotate.setInterpolator(new LinearInterpolator());
                v.startAnimation(rotate);

                showSortDialog(posTaskSortList, v);
            }
        } else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            isActivityPerformed = true;
            mMenuDrawer.toggleMenu();
        } else if (id == R.id.old_feeds_list_layout_id) {
            fetchOlderTasks();
        } else if (id == R.id.add_task_btn) {
            Intent _intent = new Intent(_instance.get(), AdvancedTaskDetails.class);
            makeActivityPerfromed();
            if (projID != null && projID.trim().length() > 0) {
                _intent.putExtra("createTaskForProjectID", projID);
            }
            if (getParent() != null) {
                getParent().startActivityForResult(_intent, 1);
            } else {
                startActivityForResult(_intent, 1);
            }
        } else if (id == R.id.sort_action) {
            RotateAnimation rotate = new RotateAnimation(0, findViewById(R.id.sort_action).getRotation() + 180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(500);
            rotate.setInterpolator(new LinearInterpolator());
            findViewById(R.id.sort_action).startAnimation(rotate);

            showSortDialog(posTaskSortList, v);
        } else if (id == R.id.by_sequence) {
            posTaskSortList = 0;
            sortDialog.dismiss();
            updateFilterUI();
            createViews();
        } else if (id == R.id.by_priority) {
            posTaskSortList = 1;
            sortDialog.dismiss();
            updateFilterUI();
            createViews();
        } else if (id == R.id.by_due_date) {
            posTaskSortList = 2;
            sortDialog.dismiss();
            updateFilterUI();
            createViews();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        final PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.gotAdTaskListener = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        super.onItemClick(arg0, arg1, arg2, arg3);
    }

    /**
     * With the drawer in state 8 or 4, Search or Back closes the drawer and consumes the key.
     * Otherwise Back resets the drawer selection to the saved landing page when the landing page
     * is not TASK, then finishes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int drawerState = -1;

        if (mMenuDrawer != null)
            drawerState = mMenuDrawer.getDrawerState();

        // When the drawer is not in state 8 or 4, Search only marks the action and falls through
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            makeActivityPerfromed();

            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu();
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu();
                return true;
            } else {
                SharedPreferences _pref = PulsePreferencesUtility.INSTANCE.get(_instance.get());
                // A missing preference defaults to "D", which differs from "TASK", so the landing
                // page selection is restored.
                if (!_pref.getString("domain_landing_page", "D").equalsIgnoreCase("TASK")) {
                    int landing_page = _pref.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(landing_page);
                    Utility.setActiveScreenPosition(_instance.get(), landing_page);
                    makeActivityPerfromed();
                }
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the recycler at the end of the list. It goes through the same page logic as the
     * old-tasks button.
     */
    @Override
    public void onLoadMore() {
        Log.e(getClass().getName(), "load more");
        fetchOlderTasks();

    }

    /**
     * When embedded and no key action is pending, copies the inverse of the parent's pause state
     * into isActivityPerformed before the base class pauses.
     */
    @Override
    protected void onPause() {
        if (!isKeyPressed && getParent() != null) {
            isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
        }
        super.onPause();
    }

    /**
     * Clears isKeyPressed before the base class resumes, then registers for push notifications.
     */
    @Override
    protected void onResume() {
        Log.d("MangoTaskListView", "onResume() Start");

        isKeyPressed = false;
        super.onResume();

        final PushService pushService = PushService.getPushService();

        if (pushService != null) {
            pushService.registerPushNotifier(_instance.get());
        }
        Log.d("MangoTaskListView", "onResume() End");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        isKeyPressed = false;
    }

    /**
     * Sets compose button visibility from fromProject each time the screen starts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (fromProject) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        Log.d("MangoTaskListView", "onStop() Start");

        super.onStop();

        final PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.registerPushNotifier(_instance.get());
        }

        Log.d("MangoTaskListView", "onStop() End");
    }

    /**
     * For the compose button, press plays a 1.0-to-0.5 animation and cancel plays it in reverse.
     * Release opens the compose dialog when ViewHelper reports the compose id. Other views go to
     * the base class. It returns true for every view, so each touch is consumed here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.compose_btn) {
                // Start and end values for UiUtility.getAnimation. The cancel case swaps them
                // before falling into the press case.
                Float s = 1.0f;
                Float e = 0.5f;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL: {
                        s = 0.5f;
                        e = 1.0f;
                    }
                    // fall through: cancel animates back with the reversed values
                    case MotionEvent.ACTION_DOWN: {
                        view.startAnimation(UiUtility.getAnimation(s, e));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (ViewHelper.startViewAnimation(1f, 0.5f, view) == R.id.compose_btn) {
                            Dialog dialog = Utility.openComposeDialog(_instance.get(), appsShareActions);
                            dialog.show();
                        }
                        break;
                    }
                }

        }else {
            super.onTouch(view, event);
        }
        return true;
    }

    /**
     * Tells the adapter its data changed, but only when both the adapter and the list exist, so
     * calling it before the first render is harmless.
     */
    protected void refreshListView() {
        Log.d("MangoTaskListView", "refreshListView() Start");

        if (mListAdapter != null) {
            if (listView != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }

        Log.d("MangoTaskListView", "refreshListView() End");
    }

    /**
     * Empty in this class. handleUI calls it after failures, 109 replies, searches and push
     * refreshes.
     */
    @Override
    protected void refreshView() {
    }

    /**
     * Hook with no effect here. Callers pass false when a reply arrives and true after
     * fetchOlderTasks sends a page request.
     */
    protected void resetFlag(int requestType, boolean value) {

    }

    /**
     * Hook with no effect here. onActivityResult calls it with true after clearing the sent flags.
     */
    protected void sendRefreshRequest(boolean showDialog) {

    }

    @Override
    public void setFilterListActions(String selectedAction) {

    }

    /**
     * Type 0 shows the list header. When isOlder is set, it also toasts that no more tasks are
     * available, using TaskCache's plural task name.
     */
    public void setToastMessage(int type, boolean isOlder) {
        if (type == 0)
        {
            mListAdapter.setNoHeader(false);
        }

        if (isOlder) {
            MAToast.makeText(_instance.get(), getString(R.string.no_more_tasks_available) + " " + TaskCache.taskNamePlural + " " + getString(R.string.available_txt).toLowerCase(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Accepts null, like hideView.
     */
    protected void showView(View view) {
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * Hook with no effect here. onClick calls it after each sort choice, before createViews.
     */
    public void updateFilterUI() {

    }
}
