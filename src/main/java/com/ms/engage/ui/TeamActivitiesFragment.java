/*
 * Shows a project's team activity notifications in a pull-to-refresh, load-more list, and routes
 * network results back into it. onViewCreated looks up the project from the "projectID" argument
 * and wires up the list, or closes the host if the project is not cached. refreshList either sends
 * the first fetch once, guarded by requestSent, or copies the project's cached notifications into
 * the adapter. cacheModified turns transaction results into what==1 messages on the host
 * BaseActivity's mHandler, with arg1 = request type and arg2 = status. handleUI applies those
 * messages and passes every message whose what is not 2 to the host screen; loading, hasMore and
 * specialCount carry paging state between these steps.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class TeamActivitiesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    public static String TAG = "TeamActivitiesFragment";

    /**
     * Working copy of project.allTeamNotificationsList that backs the adapter. refreshList clears
     * and refills this same list object rather than replacing it, so the reference given to the
     * adapter's constructor stays valid, and cacheModified sets isRead on its entries in place.
     */
    ArrayList<EngageNotification> notifications = new ArrayList<>();

    SwipeMenuRecyclerView notificationList;

    /**
     * Created in onCreateView; later methods call get() on it without a null check, so they rely
     * on onCreateView having run first.
     */
    private WeakReference<TeamActivitiesFragment> fragmentRef;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set from the "listCount" of each paged result, where fewer than 20 means no further page. It
     * only affects the footer once the adapter already exists.
     */
    private boolean hasMore = true;

    private PopupWindow moreOptionsPopup;

    /**
     * Keeps refreshList from sending the initial fetch again while the cached list is still empty;
     * handleListFilterActions clears it to force a new fetch.
     */
    boolean requestSent = false;

    /**
     * True from onLoadMore or onRefresh until a 410/411/137/138 result reaches handleUI, so
     * overlapping page or refresh calls are dropped in the meantime.
     */
    private boolean loading = false;
    NotificationsRecyclerAdapter adapter;
    /**
     * Read from a result's "specialCount" key and added to the paging offset in onLoadMore.
     */
    private int specialCount;
    private View rootView;
    Project project;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null and carry "projectID"; MATeamsCache returning null sends
        // control to the else branch, which closes the host.
        project = MATeamsCache.getProject(getArguments().getString("projectID"));
        if(project != null) {
            notificationList = rootView.findViewById(R.id.notification_list);
            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            // fragmentRef.get() is this fragment here, so it acts as its own refresh listener.
            swipeRefreshLayout.setOnRefreshListener(fragmentRef.get());
            UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, fragmentRef.get().getContext());
            UiUtility.setRecyclerDecoration(notificationList, R.id.empty_text, fragmentRef.get().getActivity(), swipeRefreshLayout);
            notificationList.setEmptyView(rootView.findViewById(R.id.empty_text));
            notificationList.addItemDecoration(new SimpleDividerItemDecoration(fragmentRef.get().getActivity()));
        }else{
            ((BaseActivity)getActivity()).isActivityPerformed = true;
            getActivity().finish();
        }
    }

    /**
     * Example: with an empty cache, requestSent false and the network up, it shows the spinner,
     * requests special notifications and the first page from offset 0, then sets requestSent; with
     * a non-empty cache it copies the entries in and rebinds.
     */
    private void refreshList() {
        notifications.clear();
        BaseActivity activity = (BaseActivity) fragmentRef.get().getActivity();
        if((project.allTeamNotificationsList.isEmpty() && !requestSent)){
            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            // If the network, activity or view is missing, requestSent stays false and the spinner
            // stays visible, so the next onResume tries again.
            if (Utility.isNetworkAvailable(fragmentRef.get().getContext()) && activity != null && getView() != null) {
                RequestUtility.sendSpecialNotificationsRequest(activity);
                RequestUtility.sendAllNotificationsRequest(activity, 0, fragmentRef.get().getContext(), project.id);
                requestSent = true;
            }
        }else{
            notifications.addAll(project.allTeamNotificationsList);
            // The footer needs at least 10 rows: 10 entries give true, 9 give false.
            boolean footerFlag =notifications.size() > 9;
            TextView textView = rootView.findViewById(R.id.empty_text);
            textView.setText(R.string.str_no_team_activities_availble);

            if (adapter == null) {
                adapter = new NotificationsRecyclerAdapter(fragmentRef.get().getActivity(), fragmentRef.get().getContext(), notifications, fragmentRef.get(), notificationList);
                adapter.setShowDeleteButton(false);
                // On first creation hasMore is not consulted, so a full first page always gets a
                // footer.
                adapter.setFooter(footerFlag);
                notificationList.setAdapter(adapter);
            } else {
                adapter.setShowDeleteButton(false);
                // From then on the footer also needs hasMore, so it disappears once a page returns
                // fewer than 20 items.
                adapter.setFooter(footerFlag && hasMore);
                adapter.notifyDataSetChanged();
            }
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }

    }

    /**
     * Offers only "mark all as read", and only when at least one loaded notification is unread; if
     * none is unread, no popup is shown.
     */
    public void showMoreOptionsPopUp(View view) {
        ArrayList<Integer> intList = new ArrayList<>();
        boolean isUnReadNotificationAvailable = false;
        for(EngageNotification not : notifications){
            if(!not.isRead) {
                isUnReadNotificationAvailable = true;
                break;
            }
        }
        // The loop stops at the first unread entry, since one is enough to offer the option.
        if (isUnReadNotificationAvailable) intList.add(R.string.str_mark_all_as_read);
        if (!intList.isEmpty()) {
            moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(KUtility.INSTANCE.toIntArray(intList), requireContext(), new MoreOptionsItemClickListener(), getString(R.string.str_mark_everything_as_read)+getString(R.string.str_show_all));
            moreOptionsPopup.showAtLocation(view, Gravity.TOP | Gravity.END, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
        }
    }

    /**
     * Only BaseFeedListActivity and ChooseHashTagsActivity hosts have a header loader; for any
     * other host this does nothing.
     */
    private void hideProgressLoader() {

        if (getActivity() instanceof BaseFeedListActivity) {
            BaseFeedListActivity activity = (BaseFeedListActivity) getActivity();
            activity.headerBar.hideProgressLoaderInUI();
        } else if (getActivity() instanceof ChooseHashTagsActivity) {
            ChooseHashTagsActivity activity = (ChooseHashTagsActivity) getActivity();
            activity.headerBar.hideProgressLoaderInUI();
        }
    }

    private void showProgressLoader() {

        if (getActivity() instanceof BaseFeedListActivity) {
            BaseFeedListActivity activity = (BaseFeedListActivity) getActivity();
            activity.headerBar.showProgressLoaderInUI();
        } else if (getActivity() instanceof ChooseHashTagsActivity) {
            ChooseHashTagsActivity activity = (ChooseHashTagsActivity) getActivity();
            activity.headerBar.showProgressLoaderInUI();
        }
    }

    /**
     * Clears Cache.requestInProgress, then posts messages only for responses not yet handled.
     * Errors of 457/410/411 post errorString; error 413 posts extraInfo unless the error object
     * has a code. Successes of 410/411/137/138 post extraInfo; successes of 457/414/415 mark the
     * listed ids read and post with no obj. Other request types post nothing.
     */
    public MResponse cacheModified(MTransaction transaction) {
        Cache.requestInProgress = false;
        MResponse response = transaction.mResponse;
        int requestType = transaction.requestType;
        // Assumes the host is a BaseActivity and is still attached; a detached fragment gets null
        // here.
        Handler mHandler = ((BaseActivity) getActivity()).mHandler;

        if (!response.isHandled) {

            // arg2 of the posted message: 4 = failure, 3 = success
            if (response.isError) {
                if ((requestType == 457) || (requestType == 410) || (requestType == 411)) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, response.errorString));
                } else if (requestType == 413) {
                    HashMap<String, Object> responseObj = response.response;
                    // When the server error carries a code, the method returns without posting;
                    // otherwise extraInfo, which handleUI reads as "position" and "notification",
                    // is posted so the removed row can be put back.
                    if (!(responseObj == null || responseObj.get("error") == null || ((HashMap<String, Object>) response.response.get("error")).get("code") == null))
                        return response;
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, transaction.extraInfo));
                }
            } else {
                if ((requestType == 410) || (requestType == 411) || (requestType == 137) || (requestType == 138)) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo));
                } else if (requestType == 457 || requestType == 414 || requestType == 415) {
                    Message message = mHandler.obtainMessage(1, requestType, 3);
                    // extraInfo holds the comma separated ids that were marked as read
                    if (transaction.extraInfo instanceof String) {
                        // Example: extraInfo "a,b" marks the entries with id "a" or "b" as read.
                        // Ids are matched exactly with no trimming, so "a, b" would not match "b".
                        String[] arr = ((String) transaction.extraInfo).split(",");
                        for (EngageNotification notification : notifications) {
                            for(String id : arr){
                                if(notification.id.equals(id)) {
                                    notification.isRead = true;
                                    break;
                                }
                            }
                        }
                    }
                    // No obj is attached, because the read flags were already set above; handleUI
                    // only has to redraw.
                    mHandler.sendMessage(message);

                }
            }
        }
        return response;
    }

    /**
     * Resets requestSent so that, with an empty cache, refreshList fetches again instead of
     * showing the empty state.
     */
    public void handleListFilterActions(){
        requestSent = false;
        refreshList();
    }

    @SuppressWarnings("unchecked")
    public void handleUI(Message message) {
        if (message.what == 1) {
            int requestType = message.arg1;
            int responseStatus = message.arg2;
            Object object;
            if ((requestType == 410) || (requestType == 411) || (requestType == 137) || (requestType == 138)) {
                // Both flags are reset before the status is checked, so a failed page or refresh
                // still allows another attempt.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);

                if (responseStatus == 4) {
                    MAToast.makeText(fragmentRef.get().getContext(), (String) message.obj, Toast.LENGTH_LONG);
                } else {
                    object = message.obj;
                    if (object != null) {
                        HashMap<String, Object> response = (HashMap<String, Object>) object;
                        if(response.containsKey("specialCount")) specialCount = (int) response.get("specialCount");
                        // "listCount" must be present, since it is unboxed directly. For example,
                        // 12 sets hasMore false and 20 sets it true.
                        if ((int) response.get("listCount") < 20)
                            hasMore = false;
                        else
                            hasMore = true;
                    }
                    // With requestSent set, refreshList takes the copy branch, so an empty result
                    // shows the empty text instead of sending another fetch.
                    requestSent = true;
                    refreshList();
                }
            } else if (requestType == 457 || requestType == 414 || requestType == 415) {

                // Only a 457 failure is toasted; every other case here redraws the rows so the
                // isRead flags set in cacheModified become visible.
                if (responseStatus == 4 && requestType == 457) {
                    MAToast.makeText(fragmentRef.get().getContext(), (String) message.obj, Toast.LENGTH_LONG);
                } else {
                    if(adapter!=null)
                    adapter.notifyDataSetChanged();
                }
                hideProgressLoader();
            } else if (requestType == 413) {

                // Only the failure case is handled: the notification taken out of the list is put
                // back at its old position.
                if (responseStatus == 4) {
                    object = message.obj;
                    if (object != null) {
                        HashMap<String, Object> response = (HashMap<String, Object>) object;
                        int position = (int) response.get("position");
                        EngageNotification notification = (EngageNotification) response.get("notification");
                        if (adapter != null)
                            adapter.addNotification(notification, position);
                        hideProgressLoader();
                    }
                }

            }
        }
        // what==2 only reloads from the cache. All other messages, including the what==1 ones
        // handled above, go to ProjectWallScreen or ChooseHashTagsActivity hosts.
        if (message.what == 2) {
            refreshList();
        } else {
            if (getActivity() != null) {
                if (getActivity() instanceof ProjectWallScreen) {
                    ((ProjectWallScreen) getActivity()).callParentHandleUi(message);
                } else if (getActivity() instanceof ChooseHashTagsActivity) {
                    ((ChooseHashTagsActivity) getActivity()).handleUIinParent(message);
                }
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // fragmentRef is first set here, so onViewCreated and every later caller of
        // fragmentRef.get() depend on this running first.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_notification_list, container, false);
        fragmentRef = new WeakReference<>(this);
        return rootView;
    }


    @Override
    public void onLoadMore() {
        if (!loading) {
            loading = true;
            BaseActivity activity = (BaseActivity) fragmentRef.get().getActivity();
            int size = notifications.size();
            if(specialCount !=0)size+=specialCount;
            // If the activity is gone, no request is sent but loading stays true, so further calls
            // do nothing until a 410/411/137/138 result clears it.
            if (activity != null) {
                RequestUtility.sendAllNotificationsRequest(activity, size, fragmentRef.get().getContext(), project.id);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!loading) {
            loading = true;
            BaseActivity activity = (BaseActivity) fragmentRef.get().getActivity();
            if (activity != null) {
                RequestUtility.sendSpecialNotificationsRequest(activity);
                RequestUtility.sendAllNotificationsRequest(activity, 0, fragmentRef.get().getContext(), project.id);
            }
        }
    }

    /**
     * Each popup row's tag holds the string resource id of its option, and this listener
     * dispatches on that id.
     */
    private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
            if (adapterView.getId() == R.id.more_option_list) {
                // Every row in more_option_list must carry an Integer tag, or this cast fails.
                int tag = (int) view.getTag();
                if (tag == R.string.str_mark_all_as_read) {
                    moreOptionsPopup.dismiss();
                    showProgressLoader();
                    handleMoreOption(TeamActivitiesFragment.this, tag);
                } else if (tag == R.string.str_clear_activities) {
                    moreOptionsPopup.dismiss();
                    // The positive button is handled by DialogClickDispatcher with this fragment
                    // and code 1; the negative one by DialogDismissListener5.TEAM_LISTENER.
                    AlertDialog alertDialog = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle).setCancelable(true).setTitle(R.string.str_clear_activities).setMessage(getString(R.string.str_clear_custom_status) + "?").setPositiveButton(getString(R.string.yes_txt), new DialogClickDispatcher(TeamActivitiesFragment.this, 1)).setNegativeButton(getString(R.string.no_txt), DialogDismissListener5.TEAM_LISTENER).create();
                    UiUtility.showThemeAlertDialog(alertDialog, requireContext(), getString(R.string.str_clear_activities));

                }
                else if (tag == R.string.str_mark_everything_as_read) {
                    moreOptionsPopup.dismiss();
                    handleMoreOption(TeamActivitiesFragment.this, tag);
                }
            }
        }
    }

    /**
     * Static, so it takes the fragment explicitly. "Mark all as read" joins the ids of the unread
     * loaded entries into a comma list such as "a,b,c" and sends it; those ids come back as
     * extraInfo in cacheModified. The other option opens a confirmation dialog instead.
     */
    static void handleMoreOption(TeamActivitiesFragment fragment, int id) {
        String ids;
        ArrayList<String> list = new ArrayList<>();
        if(id==R.string.str_mark_all_as_read) {
            for (EngageNotification not : fragment.notifications) {
                if (!not.isRead) {
                    list.add(not.id);

                }
            }
            ids = TextUtils.join(",", list);
            fragment.showProgressLoader();
            RequestUtility.sendMarkNotificationAsReadRequest((BaseActivity) fragment.getActivity(), ids, false);
        }
        else if(id==R.string.str_mark_everything_as_read){
            Context ctx = fragment.requireContext();
            fragment.moreOptionsPopup.dismiss();
            // The yes button goes to FragmentDialogClickListener with code 1, and no goes to
            // TEAM_ACTIVITIES_DISMISS.
            AlertDialog alertDialog= new AlertDialog.Builder(ctx,R.style.AppCompatAlertDialogStyle)
                    .setCancelable(true)
                    .setTitle(R.string.str_mark_everything_as_read)
                    .setMessage(fragment.getString(R.string.str_all_notification_as_read_msg))
                    .setPositiveButton(fragment.getString(R.string.yes_txt), new FragmentDialogClickListener(fragment, 1))
                    .setNegativeButton(fragment.getString(R.string.no_txt),
                            FragmentDismissListener.TEAM_ACTIVITIES_DISMISS)
                    .create();

            UiUtility.showThemeAlertDialog(alertDialog, ctx,fragment.getString(R.string.str_mark_everything_as_read));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard skips the path where onViewCreated found no project and closed the host, since
        // refreshList dereferences project.
        if(getView() != null && project != null)
        refreshList();
    }
}
