/*
 * Shows the members of one team, group, department or ad hoc conversation (a Project) in an
 * alphabetically indexed list with sticky headers, and lets the user open member profiles, add
 * members or guests, and run admin actions on members. The project is looked up from cached data
 * in onCreate; members come from Cache.getProjectMembers, and the server is asked for them in
 * pages of up to 500 when the cache is empty, on pull-to-refresh and on load-more. Every server
 * result comes back through cacheModified, which posts a Message to mHandler; handleUI branches on
 * the same what/arg1/arg2 values to rebuild the list, show the empty state or show a toast. The
 * screen can run alone or inside a ProjectDetailsView parent, and in that case it uses the
 * parent's toolbar for the progress loader and the add-button anchor. The static projectId and
 * screenRef are shared across instances: screenRef is the context and listener handed to every
 * request and dialog, and projectId is cleared in onDestroy.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.model.Transaction;
import com.ms.engage.reactactivity.ViewHelper;
import com.ms.engage.ui.people.ColleaguesRecyclerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague;
import com.ms.engage.widget.recycler.IndexFastScrollRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.StickyHeadersBuilder;
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

/**
 * Runs alone or hosted by a parent activity; wherever getParent() is non-null, the code casts it
 * to ProjectDetailsView, so that is the only parent type that works.
 */
public class ProjectMembersScreen extends ProjectBaseActivity implements IPushNotifier, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, OnComposeActionTouch, SearchBarListener, RecentItemClick {

    /**
     * Static, so it outlives the instance: it is set from the "projectId" extra in onCreate, read
     * by handleLeaveConversation and onActivityResult, and reset to "" in onDestroy.
     */
    public static String projectId = "";
    SwipeRefreshLayout refreshLayout;
    IndexFastScrollRecyclerView colleaguesList;
    BigramHeaderAdapterColleague headerAdapter;
    StickyHeadersItemDecoration itemDecoration;
    /**
     * Replaced wholesale by the vector returned from Cache.getProjectMembers in showColleagues;
     * onDestroy sets it to null, so code that runs after destruction must not touch it.
     */
    Vector<EngageUser> colleagues = new Vector<>();
    private Project project;
    /**
     * Taken from the "showHeader" extra when present; otherwise it stays true.
     */
    public boolean showHeader = true;

    /**
     * Set by makeActivityPerfromed when this screen starts its own navigation, and reset in
     * onResume; onPause copies the parent's pause state into isActivityPerformed only while it is
     * false.
     */
    public boolean isKeyPressed = false;
    private ColleaguesRecyclerAdapter colleaguesAdapter;
    /**
     * Recomputed in buildColleaguesList from the list size, and cleared in cacheModified when a
     * page of type 112 comes back with fewer than 500 members.
     */
    boolean hasMore = true;
    public static String query;
    /**
     * Filled from MAColleaguesCache.searchColleaguesList when a 412 search response matches the
     * query still typed in the toolbar.
     */
    private Vector<EngageUser> searchResults;
    /**
     * A weak reference to the live instance, so the static field does not keep a destroyed
     * activity alive; onStart creates it again if it has been cleared.
     */
    private static WeakReference<ProjectMembersScreen> screenRef;

    BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();

    /**
     * selectedUser is set when a member row opens the bottom sheet; menuClickListener copies it
     * into pendingUser, which is what sendDirectMessage reads.
     */
    EngageUser selectedUser;
    EngageUser pendingUser;

    private MAToolBar headerBar;
    private Dialog dialog;


    /**
     * The header argument is not used; only the given screen's toolbar search mode is activated.
     */
    public static void startSearch(ProjectMembersScreen projectMembersScreen, final View header) {
        projectMembersScreen.headerBar.activateSearch();
    }


    /**
     * Handles bottom sheet taps: the view tag holds the code given to the MAMenuItem in onClick
     * (1001 profile, 1003 remove member, 1005 make admin, 1006 remove admin). Each branch acts on
     * selectedUser as it was when the sheet was opened.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bottomSheetMenu != null) {
                bottomSheetMenu.dismiss();
            }
            pendingUser = selectedUser;
            if (pendingUser != null) {
                // The tag must be an Integer; a missing or non-integer tag throws when it is
                // unboxed to int.
                final int code = (int) v.getTag();
                String id = projectId;
                if (code == 1002) {
                    if (selectedUser != null) {
                        pendingUser = selectedUser;
                        openConversation(pendingUser);
                    }
                } else if (code == 1001) {
                    if (selectedUser != null) {
                        openColleagueProfile(pendingUser);
                    }
                } else if (1003 == code) {
                    if (selectedUser != null) {
                        showRemoveMemberDialog(selectedUser);
                    }
                } else if (1004 == code) {
                    if (selectedUser != null) {
                        sendDirectMessage();
                    }
                } else if (1005 == code) {
                    if (selectedUser != null) {
                        makeGroupAdmin(selectedUser);
                    }
                } else if (1006 == code) {
                    if (selectedUser != null) {
                        // In an office location group, demoting an admin from another location
                        // needs a confirmation dialog first; in every other case the demotion
                        // request is sent at once.
                        if(project.isOfficeLocationGrp && !selectedUser.isSameLocation) {
                            showRemoveAdminDialog(selectedUser);
                        } else {
                            removeGroupAdmin(selectedUser);
                        }
                    }
                }
            }
        }
    };

    /**
     * A conversation object is only resolved when the member has a non-blank conversationId. A
     * conversation missing from the cache is created as a chat between the current user
     * (Engage.felixId) and the member; with no id, conversation stays null.
     */
    private void openConversation(EngageUser user) {
        Intent intent = new Intent(screenRef.get(), MAComposeScreen.class);
        MConversation conversation;
        if (user.conversationId != null && user.conversationId.trim().length() != 0) {
            conversation = Cache.getConversation(user.conversationId);
            if (conversation == null) {
                conversation = Cache.getInstance().addChat(user.conversationId, new String[]{Engage.felixId, user.id});
            }
        } else {
            conversation = null;
        }

        intent.putExtra("conv_id", user.conversationId);
        intent.putExtra("colleague_felix_id", user.id);
        intent.putExtra("isNewConversation", false);
        intent.putExtra("fromInfo", false);

        // FROM_NOTIFICATION is set only for a conversation that exists and is not stale, so a null
        // or stale conversation leaves the extra out.
        if (conversation != null && !conversation.isDataStale) {
            intent.putExtra("FROM_NOTIFICATION", true);
        }
        // Marking the navigation before startActivity means the coming onPause sees isKeyPressed
        // as true and keeps isActivityPerformed instead of copying the parent's state.
        makeActivityPerfromed();
        startActivity(intent);
    }

    /**
     * The member is stored as the tag of the dialog's yes button; the signout_yes_btn_id branch of
     * onClick reads it back as the member to remove.
     */
    private void showRemoveMemberDialog(EngageUser selectedUser) {
        dialog = UiUtility.getDialogBox(screenRef.get(), screenRef.get(), R.string.str_remove, R.string.delete_member_dialog_txt);
        dialog.findViewById(R.id.signout_yes_btn_id).setTag(selectedUser);
        dialog.show();
    }

    /**
     * Uses pendingUser, not selectedUser. Cache.selectionMap is replaced by a new map that holds
     * only this member, so ShareScreen finds exactly one entry in it.
     */
    private void sendDirectMessage() {
        Intent intent = new Intent(screenRef.get(), ShareScreen.class);
        intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
        intent.putExtra("felixId", pendingUser.id);
        intent.putExtra("isDirectMessage", true);
        Cache.selectionMap = new HashMap<>();
        Cache.selectionMap.put(pendingUser.id, pendingUser);
        makeActivityPerfromed();
        startActivity(intent);
    }

    /**
     * The loader shown here is hidden in cacheModified when the response transaction arrives.
     */
    private void makeGroupAdmin(EngageUser user) {
        RequestUtility.sendOCMakeGroupAdmin(screenRef.get(), screenRef.get(), user.id, project, Cache.responseHandler);
        showProgressLoader();
    }

    /**
     * Uses the same dialog as member removal, but replaces its message and sets its own click
     * listener on the yes button, so confirming here calls removeGroupAdmin and does not reach
     * onClick's remove-member branch.
     */
    private void showRemoveAdminDialog(EngageUser selectedUser) {
        dialog = UiUtility.getDialogBox(screenRef.get(), screenRef.get(), R.string.str_remove, R.string.delete_member_dialog_txt);

        TextView messageText = dialog.findViewById(R.id.message_txt);
        // The format string is filled with six values in this order: member name, member location,
        // member name again, project name, and the group singular name twice.
        messageText.setText(String.format(getString(R.string.str_location_remove_admin), selectedUser.name, selectedUser.locationName, selectedUser.name, project.name, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName));
        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(v -> {
            dialog.cancel();
            removeGroupAdmin(selectedUser);
        });
        dialog.show();
    }

    /**
     * Sends the demotion request and shows the loader; the response comes back through
     * cacheModified.
     */
    private void removeGroupAdmin(EngageUser user) {
        RequestUtility.sendOCRemoveGroupAdmin(screenRef.get(), screenRef.get(), user.id, project, Cache.responseHandler);
        showProgressLoader();
    }

    /**
     * Runs from onStart (when PushService is running) and from onServiceStartCompleted. For an
     * ACTION_VIEW intent the data string is taken as a user id and must not be null. For
     * non-guests it opens the self or colleague profile and then finishes this screen; guest users
     * get no intent, so the screen stays open.
     */
    private void processIntent() {
        Intent intent = getIntent();
        Log.d("ProjectMembersScreen", "onCreate() - intent.getAction() :: " + intent.getAction());
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Log.d("ProjectMembersScreen", "ProjectMembersScreen ACTION_VIEW() - start() ");
            Intent i = null;
            String felixId = intent.getDataString();
            Cache.getInstance().buildColleaguesActionList(getApplicationContext());
            if (felixId.equals(Engage.felixId)) {
                if (!Engage.isGuestUser)
                    i = new Intent(screenRef.get(), SelfProfileView.class);
            } else {
                if (!Engage.isGuestUser)
                    i = new Intent(screenRef.get(), ColleagueProfileView.class);
            }
            if (i != null) {
                i.putExtra("felixId", felixId);
                i.putExtra("following", true);
                i.putExtra("currentTabNumber", 1);
                Log.d("ProjectMembersScreen", "launchColleagueActionView() Vector passed via intent" + searchResults);
                if (searchResults != null && searchResults.isEmpty()) {
                    Cache.searchColleagues = searchResults;
                }
                makeActivityPerfromed();
                startActivity(i);
                finish();
            }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Log.d("ProjectMembersScreen", "ProjectMembersScreen ACTION_SEARCH() - start() ");
        } else {
            Log.d("ProjectMembersScreen", "ProjectMembersScreen ELSE() - start() ");
        }

        // Registers this screen for push callbacks (gotPush); onStop unregisters it.
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(screenRef.get());
        }
    }

    /**
     * The superclass handles the transaction first, and only results it leaves unhandled are
     * processed here. The progress loader is hidden on every response, success or failure. The
     * request type chooses which Message is posted, and handleUI acts on it later.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> response = transaction.mResponse.response;

        MResponse mRes = super.cacheModified(transaction);
        int requestType = transaction.requestType;

        // When the screen is embedded, the loader lives on the parent ProjectDetailsView's
        // toolbar, not on this screen's own toolbar.
        if (getParent() != null) {
            ((ProjectDetailsView) (getParent())).headerBar.hideProgressLoaderInUI();
        } else if (headerBar != null) {
            headerBar.hideProgressLoaderInUI();
        }

        if (!mRes.isHandled) {
            if (mRes.isError) {
                String message = mRes.errorString;
                // An error carrying a "CO" command only has an effect when the command is
                // HANDLE_INVALID_SESSION, which closes the screen. Any other CO value posts
                // nothing and leaves the refresh spinner as it was.
                if (response.containsKey("CO")) {
                    String cmd = response.get("CO").toString();
                    if (cmd.equals("HANDLE_INVALID_SESSION")) {
                        isActivityPerformed = true;
                        finish();
                    }
                } else {
                    // Posted as what=1, arg1=4, arg2=request type. handleUI shows the error text
                    // as a toast, and for request type 112 it also shows the empty state.
                    Message msg = mHandler.obtainMessage(1, 4, requestType, message);
                    mHandler.sendMessage(msg);

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            } else {
                switch (requestType) {
                    case 28:
                    case 273:
                        // Types 28 and 273 are the remove-member requests built in onClick (PUT
                        // and ad hoc POST). With data present, what=2 and arg1=28 make handleUI
                        // rebuild the list from colleagues; with no data, nothing is posted.
                        if (response.get("data") == null) {
                            return mRes;
                        }
                        Message msg = mHandler.obtainMessage(2, 28, 3);
                        mHandler.sendMessage(msg);
                        break;
                    case 412:
                        // The search request must carry a HashMap extraInfo with "searchString".
                        // Passing the string on lets handleUI drop results for a query the user
                        // has since changed.
                        String SearchFor = (String) ((HashMap<?, ?>) transaction.extraInfo).get("searchString");
                        msg = mHandler.obtainMessage(1, requestType, 3, SearchFor);
                        mHandler.sendMessage(msg);
                        break;
                    case 427:
                    case 431:
                        // what=2, arg1=-186, arg2=3 makes handleUI call showColleagues(true),
                        // which reloads members from the cache without sending another request.
                        msg = mHandler.obtainMessage(2, -186, 3);
                        mHandler.sendMessage(msg);
                        break;
                    // A member page is used only when error_code is the string "200" and
                    // data.members is present. A non-empty page reloads the list, and one shorter
                    // than 500 ends paging: 500 entries leave hasMore as it was, 120 set it to
                    // false. An empty page posts arg2=4 instead.
                    case 112:
                        Log.d("ProjectMembersScreen", "gotResponse() - response :: " + response);
                        if (response.containsKey("error_code") && response.get("error_code").equals("200") ) {
                            ArrayList<?> arrayList= null;
                            if(response.get("data") != null) {
                                @SuppressWarnings("unchecked")
                                HashMap<String, Object> data = (HashMap<String, Object>) response.get("data");
                                arrayList = (ArrayList<?>) data.get("members");
                            }
                            if (arrayList != null) {
                                if (arrayList.size() > 0) {
                                    Message gmsg = mHandler.obtainMessage(2, -186, 3);
                                    mHandler.sendMessage(gmsg);
                                    if (arrayList.size() < Integer.valueOf("500")) {
                                        hasMore = false;
                                    }
                                } else {
                                    Message gmsg = mHandler.obtainMessage(2, -186, 4);
                                    mHandler.sendMessage(gmsg);
                                }
                            }
                        }
                    break;
                    default:
                        break;
                }
            }
        }
        return mRes;
    }

    /**
     * Search mode is entered only when members are loaded. It swaps the search bar for
     * SearchTeamMemberFragment in the container, reusing the fragment already found under the tag,
     * and hides the compose button and bottom navigation. Leaving search mode restores them and
     * clears the shared search result list.
     */
    @Override
    public void isSearchUIEnable(boolean enable) {
        if (enable && !colleagues.isEmpty()) {
            findViewById(R.id.searchBar).setVisibility(View.GONE);
            FragmentManager fm = getSupportFragmentManager();
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            Fragment fragment = fm.findFragmentByTag("SearchTeamMemberFragment");
            if (fragment == null) {
                fragment = SearchTeamMemberFragment.getInstance();
            }
            fm.beginTransaction().replace(R.id.container, fragment, "SearchTeamMemberFragment").commit();
            // commit() runs asynchronously, so a freshly created fragment has no view yet; only a
            // fragment that already has a view gets setListData called here.
            if (fragment.getView() != null) {
                ((SearchTeamMemberFragment)fragment).setListData();
            }
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
        } else {
            findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setVisibility(View.GONE);
            findViewById(R.id.container).setVisibility(View.GONE);
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
            MAColleaguesCache.searchColleaguesList.clear();
        }
    }

    /**
     * One click handler serves the header logo, the two remove-member dialog buttons, the toolbar
     * action button and the member rows. Any other view goes to the superclass.
     */
    @Override
    public void onClick(View arg0) {
        if ((arg0.getId() == R.id.app_header_logo) || (arg0.getId() == R.id.activity_title_logo)) {
            makeActivityPerfromed();
            finish();
        } else if (arg0.getId() == R.id.signout_yes_btn_id) {
            Log.e("id is", "v,gettag" + arg0.getTag());
            // The tag was set in showRemoveMemberDialog; a yes button without an EngageUser tag
            // would fail on the cast or on user.id.
            EngageUser user = (EngageUser)arg0.getTag();
            String uid = user.id;
            Log.d("Id is", "members.get(pos).id" + user.id);

            ArrayList<String> projectMembers = new ArrayList<>();
            projectMembers.add(user.id);

            // extraInfo carries the conversation kind and the member id with the request: "group"
            // for teamType 2, "project" for every other type. For ad hoc (type 4) the first slot
            // is overwritten with the member id.
            String conversationType = project.teamType==2 ? "group" : "project";

            HashMap<String, Object> postParams = new HashMap<>();
            postParams.put("selectedColleagueList", projectMembers);
            postParams.put("project_id", project.id);

            String url;
            String[] extraInfo = {conversationType, uid};
            
            // teamType picks the URL path: 1 projects, 2 groups, 3 departments, 4 conversations
            // (without /members). Any other value falls back to the projects path.
            if (project.teamType==1)
                url = Constants.JSON_GET_URL + "projects/" + project.id + "/members/manage.json?send_member_list=false";
            else if (project.teamType == 2)
                url = Constants.JSON_GET_URL + "groups/" + project.id + "/members/manage.json?send_member_list=false";
            else if (project.teamType == 3)
                url = Constants.JSON_GET_URL + "departments/" + project.id + "/members/manage.json?send_member_list=false";
            else if (project.teamType == 4) {
                url = Constants.JSON_GET_URL + "conversations/" + project.id + "/manage.json?send_member_list=false";
                extraInfo[0] = uid; // For Delete Adhoc Member Request
            } else {
                url = Constants.JSON_GET_URL + "projects/" + project.id + "/members/manage.json?send_member_list=false";
            }
            
            Transaction transaction;
            // Ad hoc removal is a POST of type 273 with the project object as payload; every other
            // type is a PUT of type 28 with the member list and project id. Both results reach the
            // same 28/273 case in cacheModified.
            if (project.teamType==4) { // For Delete Adhoc Member Request
                transaction = new Transaction(1, "POST", url, Utility.getCookie(), 273, extraInfo, Cache.responseHandler, screenRef.get(), project, 1);
            }else{
                transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 28, extraInfo, Cache.responseHandler, screenRef.get(), postParams, 1);
            }
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // dialog must still be the remove-member dialog built in showRemoveMemberDialog, since
            // its tag supplied the user being removed.
            dialog.cancel();
            showProgressLoader();
        } else if (arg0.getId() == R.id.signout_no_btn_id) {
            dialog.cancel();
        } else if (arg0.getId() == R.id.image_action_btn) {
            int code = (int) arg0.getTag();
            // The tag matches the drawable id given to the toolbar button in onCreate. Members who
            // can manage members and also add guests get a popup with both choices; managers who
            // cannot add guests go straight to adding colleagues; non-managers who can add guests
            // go straight to the guest invite; anyone else gets nothing.
            if (code == R.drawable.action_add) {
                if (project != null) {
                    if (canManageMembers()) {
                        if (canAddGuests()) {
                            ArrayList<Integer> menuList = new ArrayList<>();
                            menuList.add(R.string.add_member);
                            menuList.add(R.string.str_add_guest_user);
                            // showMoreOptionsAsPopup takes an int array, so the Integer list is
                            // copied into one element by element.
                            int[] menuArray = new int[menuList.size()];
                            for (int i = 0; i < menuList.size(); i++) {
                                menuArray[i] = menuList.get(i);
                            }
                            optionsPopup = UiUtility.showMoreOptionsAsPopup(menuArray, screenRef.get(), new MoreOptionsClickListener(), getString(R.string.str_add_guest_user), false);
                            // When embedded, this screen's action bar is hidden, so the popup is
                            // anchored to the parent's action button instead.
                            View anchor = (getParent() == null) ? findViewById(R.id.image_action_btn) : ((ProjectDetailsView) getParent()).findViewById(R.id.image_action_btn);

                            // The y offset is half the header bar height plus the arrow padding;
                            // for example, a 112px header and 10px padding give 56 + 10 = 66px,
                            // and x is the padding alone.
                            optionsPopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(R.dimen.arrow_padding), (((int) (getResources().getDimension(R.dimen.headerbar_height) / 2)) + (int) (getResources().getDimension(R.dimen.arrow_padding))));
                        } else {
                            openAddColleagues();
                        }
                    } else {
                        if (canAddGuests()) {
                            openInviteGuest();
                        }
                    }
                }
            }else if (code == R.drawable.main_menu_logo) {
                toggleDrawerLayoutNew();
            } 
        } else if (arg0.getId() == R.id.colleague_container) {
            // The row tag holds the adapter position, which is resolved back to the member being
            // shown.
            EngageUser selectedUser = colleaguesAdapter.getItemAt((int) arg0.getTag());
            String header = "";

            if(selectedUser!=null){
                // When EngageApp.getAppType() returns 7, tapping a row always opens the profile
                // and never builds a menu.
                if(EngageApp.getAppType()==7) {
                    openColleagueProfile(selectedUser);
                } else {
                    ArrayList<MAMenuItem> items = new ArrayList<>();
                    if (!Engage.isGuestUser) {
                        boolean isAdmin = false;
                        // Admin rights are only checked for groups the user belongs to and for ad
                        // hoc groups. Special-type conversations that are not office location
                        // groups open the profile directly.
                        if (project != null && (project.isMyGroup || Utility.isAdhocGroup(project))) {
                            if (project.convSpecialType && !project.isOfficeLocationGrp) {
                                openColleagueProfile(selectedUser);
                                return;
                            }
                            // If team admin can perform Group related actions
                            isAdmin = Utility.isDomainAdmin(screenRef.get()) || project.isTeamAdmin || (project.creatorID != null && project.creatorID.equals(Engage.felixId));
                        }
                        this.selectedUser = selectedUser;
                        // For the user's own row, isAdmin alone does not build a menu; the profile
                        // opens instead.
                        boolean openConvAllow = !selectedUser.id.equals(Engage.felixId);

                        if (isAdmin && openConvAllow) {
                            header = selectedUser.name;

                            // Guest users get no admin role actions
                            if (selectedUser.userType == null || !selectedUser.userType.equals("G")) {
                                // Role letters pick the admin item: "B" offers make admin (1005),
                                // "G" offers remove admin (1006), and "S" or any other value
                                // offers none. A null or empty role gets no admin item.
                                if (selectedUser.userRole != null && !selectedUser.userRole.isEmpty()) {
                                    if (selectedUser.userRole.equalsIgnoreCase("B")) {  // If not a Group Admin, then he can be made group admin
                                        MAMenuItem item = new MAMenuItem();
                                        item.setTittle(getString(R.string.str_make_admin)).setCode(1005);
                                        items.add(item);
                                    } else if (selectedUser.userRole.equalsIgnoreCase("G")) {   // If Group Admin, then he can be removed from group admin
                                        MAMenuItem item = new MAMenuItem();
                                        item.setTittle(getString(R.string.str_remove_admin)).setCode(1006);
                                        items.add(item);
                                    } else if (selectedUser.userRole.equalsIgnoreCase("S")) { // If Super Group Admin, then No action can be performed

                                    }
                                }
                            }

                            // Removal is never offered in office location groups. Otherwise every
                            // member except role "C" can be removed, including those with a null
                            // or empty role.
                            if (!project.isOfficeLocationGrp) {
                                if (selectedUser.userRole != null && !selectedUser.userRole.isEmpty()) {
                                    if (!selectedUser.userRole.equalsIgnoreCase("C")) {   // If not a Group Creator then he can be removed from Group
                                        MAMenuItem item = new MAMenuItem();
                                        item.setTittle(getString(R.string.remove_member_project_str)).setCode(1003);
                                        items.add(item);
                                    }
                                } else {
                                    MAMenuItem item = new MAMenuItem();
                                    item.setTittle(getString(R.string.remove_member_project_str)).setCode(1003);
                                    items.add(item);
                                }
                            }

                            MAMenuItem profileItem = new MAMenuItem();
                            profileItem.setTittle(getString(R.string.str_show_profile)).setCode(1001);
                            items.add(profileItem);

                            // When only the profile entry remains, the sheet is skipped; for
                            // example, a super admin ("S") in an office location group gets no
                            // admin item and no remove item, so the profile opens.
                            if (items.size() == 1 && items.get(0).getCode() == 1001) {
                                openColleagueProfile(selectedUser);
                                return;
                            }
                        } else {
                            // For non-admins and for the user's own row, items stays empty, so the
                            // bottom sheet below is not shown.
                            openColleagueProfile(selectedUser);
                        }

                        // The sheet is titled with the member's name, and its taps go to
                        // menuClickListener, which reads this.selectedUser set above.
                        if (items.size() != 0) {
                            bottomSheetMenu.setMenuItems(items);
                            bottomSheetMenu.setListener(menuClickListener);
                            bottomSheetMenu.setStateExpanded(true);
                            bottomSheetMenu.setTittle(header);
                            bottomSheetMenu.show(getSupportFragmentManager(), "bottom");
                        }
                    }
                }

            }
        }
        else {
            super.onClick(arg0);
        }
    }

    /**
     * The project is resolved in three steps: the teams cache, then the conversation master
     * (wrapping a plain conversation in a Project), then the last team search results. If all
     * three fail, the screen finishes before any view setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ProjectMembersScreen", "onCreate():BEGIN");
        // The no-title theme is applied only when the screen is hosted inside a parent activity.
        if (getParent() != null) {
            setTheme(R.style.AppThemeNoTitle);
        }

        setProjectMenuDrawer(R.layout.project_members_layout_navigation, true);

        // Assigned before any call below that passes screenRef.get() as context or listener.
        screenRef = new WeakReference<>(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            projectId = extras.getString("projectId");
            if (extras.containsKey("showHeader")) {
                showHeader = extras.getBoolean("showHeader");
            }
        }

        project = MATeamsCache.getProject(projectId);
        if (project == null) {
            MConversation conv = MAConversationCache.master.get(projectId);
            if(conv != null && conv instanceof Project)
                project = (Project) conv;
            else if(conv != null)
                project = new Project(conv);
        }
        if(project == null) {
            Vector<Project> groupList = Cache.searchTeams;
            if (groupList != null && !groupList.isEmpty())
                project = MATeamsCache.getProject(groupList, projectId); // Search From Search List
        }

        if (project == null) {
            finish();
            return;
        }

        readIntent();

        if (headerBar == null) {
            Toolbar headerBar = findViewById(R.id.headerBar);
            this.headerBar = new MAToolBar(screenRef.get(), headerBar);
        }

        headerBar.removeAllActionViews();
        headerBar.setActivityName(Utility.startsWithUpperCase(getString(R.string.members_txt)), screenRef.get(), true);

        // The add button is shown only for non-special conversations where the user can add guests
        // or manage members. Its tag, R.drawable.action_add, is what onClick checks.
        if (!project.convSpecialType && (canAddGuests() || canManageMembers())) {
            headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, screenRef.get());
        } 

        // The menu button appears only when the screen stands alone and the project is not an ad
        // hoc group.
        if (getParent() == null && !Utility.isAdhocGroup(project))
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, screenRef.get());

        if (getParent() != null && getSupportActionBar() != null)
            getSupportActionBar().hide();

        this.headerBar.setSearchBar(screenRef.get());

        headerBar.setActivityName(Utility.startsWithUpperCase(getString(R.string.members_txt)), screenRef.get(), true);
        MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.searchBar));
        MAThemeUtil.INSTANCE.setSearchBtnTheme((LinearLayout) findViewById(R.id.searchContainer));
        findViewById(R.id.searchContainer).setOnClickListener(view -> startSearch(ProjectMembersScreen.this, view));

        // Only the views are bound here; members are loaded later through onResume and
        // refreshOnResume.
        setupRefreshAndList();
        Log.d("ProjectMembersScreen", "onCreate():END");
    }

    /**
     * Pull-to-refresh asks for everything loaded so far in one request starting at offset "0". The
     * limit stays "500" unless more than 500 members are held; 730 members give a limit of "731",
     * while exactly 500 keeps "500".
     */
    @Override
    public void onRefresh() {
        String limit = "500";
        if(colleagues != null && colleagues.size()> Integer.valueOf(limit)) {
            limit = String.valueOf(colleagues.size() + 1);
        }

        RequestUtility.sendTeamMembersRequest(screenRef.get(), limit, "0", project, 112, null);
    }


    private void openInviteGuest() {
        Intent i = new Intent(screenRef.get(), InviteGuestUserActivity.class);
        i.putExtra("projectId", project.id);
        i.putExtra("teamType", project.teamType);

        makeActivityPerfromed();
        startActivity(i);
    }

    /**
     * Members go through Cache.sortColleaguesByName before display. The first call creates the
     * adapter and wires its click, cache and decoration hooks; later calls only swap the data.
     * hasMore shows the load-more footer when at least 50 members are present: 49 hide it, 50 show
     * it.
     */
    private void buildColleaguesList(Vector<EngageUser> members) {
        Log.d("ProjectMembersScreen", "buildColleaguesListView() - begin");
        Cache.sortColleaguesByName(members);

        if(colleaguesList != null) {
            if(colleaguesAdapter == null){

                colleaguesAdapter = new ColleaguesRecyclerAdapter(screenRef.get(), screenRef.get(), R.layout.colleague_item_basic, members, false, null, screenRef.get(), colleaguesList);
                colleaguesAdapter.setProject(project);
                colleaguesList.setAdapter(colleaguesAdapter);
                colleaguesAdapter.setCacheModifiedListener(screenRef.get());

                updateItemDecoration();
                colleaguesAdapter.setItemClick(screenRef.get());
                hasMore = members.size() >= 50;
                colleaguesAdapter.setFooter(hasMore);
                if (!hasMore) {
                    // With no footer on the first build, the adapter is told to refresh straight
                    // away.
                    colleaguesAdapter.notifyData();
                }
            }else{
                colleaguesAdapter.setData(members);
                hasMore = members.size() >= 50;
                colleaguesAdapter.setFooter(hasMore);
                colleaguesAdapter.notifyDataSetChanged();

                updateItemDecoration();
            }
        }

        Log.d("ProjectMembersScreen", "buildColleaguesListView() - end");
    }

    /**
     * Guest users additionally need the project's canGuestInviteMembers flag; every user needs
     * guest access enabled on the project and must belong to it.
     */
    private boolean canAddGuests() {
        return (!Engage.isGuestUser || Engage.isGuestUser&&project.canGuestInviteMembers) && (project.isGuestEnabled && project.isMyGroup);
    }

    /**
     * Domain admins, team admins, or members allowed to invite while invitation settings are on
     * qualify, but only when they are not guests and belong to the project.
     */
    private boolean canManageMembers() {
        return (Utility.isDomainAdmin(screenRef.get()) || project.isTeamAdmin || (project.canInviteMembers && project.invitationSettings)) && (!Engage.isGuestUser && project.isMyGroup);
    }

    private void setupRefreshAndList() {
        refreshLayout = findViewById(R.id.colleague_swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        colleaguesList = findViewById(R.id.colleagues_list);
        UiUtility.setSwipeRefreshLayoutColor(refreshLayout,screenRef.get());
        
        // Ties the list to its empty label and refresh layout, and then adds the alphabet index
        // used for fast scrolling.
        UiUtility.setRecyclerDecoration(colleaguesList, R.id.empty_list_label,screenRef.get(),refreshLayout);
        UiUtility.addAlphabetIndexToRecycler(colleaguesList);
    }

    /**
     * A VIEW or SEARCH intent skips the member load, because processIntent handles those. The IM
     * listener set here is cleared again in onPause.
     */
    private void refreshOnResume() {
        Intent intent = getIntent();
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) && !Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Log.d("ProjectMembersScreen", "ProjectMembersScreen onResume ELSE() - end() ");
            showColleagues(false);
        }
        if (PushService.isRunning && PushService.getPushService() !=null){
            PushService.getPushService().setGotIMListener(screenRef.get());
        }
    }

    /**
     * forceLoad true means show only what the cache holds: callers reacting to a server response
     * pass true, so an empty cache then shows the spinner without sending another request. With
     * false and an empty cache, the first page of 500 is requested.
     */
    private void showColleagues(boolean forceLoad) {
        Log.d("ProjectMembersScreen", "showColleagues() - start() " + project);
        if(colleagues == null)
            colleagues = new Vector<>();
        colleagues.clear();
        colleagues = Cache.getProjectMembers(project);
        if(colleagues == null || colleagues.size() == 0){
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            if(!forceLoad && project != null) {
                RequestUtility.sendTeamMembersRequest(screenRef.get(), "500", "0", project, 112, null);
            }
        }else if(colleagues != null && colleagues.size() > 0){
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            buildColleaguesList(colleagues);
        }
        Log.d("ProjectMembersScreen", "showColleagues() - end() ");
    }

    /**
     * A member with a null id opens nothing; the current user's own id opens SelfProfileView
     * instead of ColleagueProfileView.
     */
    private void openColleagueProfile(EngageUser selectedUser) {
        Intent i = null;
        Cache.getInstance().buildColleaguesActionList(screenRef.get());

        if (selectedUser.id != null && selectedUser.id.equals(Engage.felixId)) {
            i = new Intent(screenRef.get(), SelfProfileView.class);
        } else if (selectedUser.id != null) {
            i = new Intent(screenRef.get(), ColleagueProfileView.class);
        }
        if (i != null) {
            i.putExtra("felixId", selectedUser.id);
            i.putExtra("currentTabNumber", 1);
            makeActivityPerfromed();
            startActivity(i);
        }
    }

    /**
     * The shared compose selection is cleared so the add screen starts with no users selected;
     * isAdhoc tells it whether the project is teamType 4.
     */
    private void openAddColleagues() {

        Cache.selectedComposeUsers.clear();

        Intent i = new Intent(screenRef.get(), AddCoworkerScreen.class);
        i.putExtra("projectId", project.id);
        i.putExtra("showGenerateFeedSetting", true);
        i.putExtra("fromInvite", true);
        i.putExtra("action", 1);
        i.putExtra("isAdhoc", project.teamType==4);
        i.putExtra("list_type", 4);
        i.putExtra("canServerSearch", true);
        makeActivityPerfromed();

        startActivity(i);
    }

    /**
     * Users who do not belong to the project and see no members get the join fragment; everyone
     * else gets the empty-list message.
     */
    private void showEmptyState() {
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        if (!project.isMyGroup && colleagues.isEmpty()) {
            setJointFragment();
        } else {
            findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.empty_list_label)).setText(R.string.empty_team_members_list_msg);
        }
    }

    /**
     * Marks that the screen itself is navigating or closing, on this activity and on its parent
     * when embedded, so the pause logic in both treats it as an action taken by this screen.
     */
    private void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;

        if (getParent() != null) {
            ((ProjectDetailsView) getParent()).isActivityPerformed = true;
        }
    }


    /**
     * Prefers the parent's toolbar when embedded; if neither toolbar exists, the call does
     * nothing.
     */
    private void showProgressLoader() {
        MAToolBar toolbar;
        if (getParent() != null) {
            toolbar = ((ProjectDetailsView) getParent()).headerBar;
        } else if(headerBar != null) {
            toolbar = headerBar;
        } else {
          return;
        }
        toolbar.showProgressLoaderInUI();
    }

    /**
     * Every stale request type except search (412) posts what=1, arg1=type, arg2=3. handleUI
     * reloads from the cache for types 28, 29, 267, 273 and 456.
     */
    @Override
    public void UIStale(int requestType) {
        if (requestType != 412) {
            Message msg = mHandler.obtainMessage(1, requestType, 3);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The old decoration is removed first so headers are not drawn twice. A new one is built only
     * when there is data, and colleaguesAdapter must already exist.
     */
    void updateItemDecoration(){
        colleaguesList.removeItemDecoration(itemDecoration);
        if(!colleaguesAdapter.getData().isEmpty()) {
            headerAdapter = new BigramHeaderAdapterColleague(colleaguesAdapter.getData());
            itemDecoration = new StickyHeadersBuilder()
                    .setAdapter(colleaguesAdapter)
                    .setRecyclerView(colleaguesList)
                    .setStickyHeadersAdapter(headerAdapter)
                    .build();
            colleaguesList.addItemDecoration(itemDecoration);
        }
    }

    /**
     * The next page starts one past the members held on the project; with 500 loaded, the offset
     * is "501" and the limit stays 500.
     */
    @Override
    public void onLoadMore() {
        String offset = String.valueOf(project.members.size() + 1);
        RequestUtility.sendTeamMembersRequest(screenRef.get(), "500", offset, project, 112, null);
    }


    /**
     * Filtering is done locally by the search fragment; nothing happens when the fragment is not
     * attached.
     */
    @Override
    public void filterQuery(String query) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchTeamMemberFragment");
        if (fragment != null) {
            ((SearchTeamMemberFragment)fragment).doFilter(query);
        }
    }

    /**
     * Besides returning the hint, this also writes it into the search bar's filter text field.
     */
    @Override
    public String getHintText() {
        String s = getString(R.string.str_search_in) + " " + getString(R.string.members_txt);
        TextView filterEditText = findViewById(R.id.searchBar).findViewById(R.id.filter_edit_text);
        filterEditText.setText(s);
        return s;
    }

    public String getSearchQuery() {
        if(headerBar!=null){
            return headerBar.searchQuery();
        }else return "";
    }
    
    @Override
    public void searchItem(@NotNull String query) {
        if (headerBar!=null) {
            headerBar.setSearchQuery(query);
            searchOnServer(query);
        }
    }

    /**
     * The query is saved to recent hints, the keyboard is hidden and the fragment shows its
     * searching hint. The result comes back as request type 412 through cacheModified.
     */
    @Override
    public void searchOnServer(String query) {

        RecentCache.INSTANCE.getRecentlySearchHints().add(query);
        Utility.hideKeyboard(screenRef.get());

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchTeamMemberFragment");
        if (fragment != null) {
            ((SearchTeamMemberFragment)fragment).setServerSearchingHint();
        }
        if (project!=null) {
            RequestUtility.sendTeamMembersSearchRequest(screenRef.get(), project, query);
        }
    }

    /**
     * Only the four listed codes are acted on, and each is forwarded as what=2, arg1=-138 with the
     * push text. The code value must be a String.
     */
    @Override
    public void gotPush(HashMap vals) {
        Log.d("ProjectMembersScreen", "gotPush - begin -" + vals);
        if (vals != null && vals.size() > 0) {
            if (vals.containsKey("code")) {
                String code = (String) vals.get("code");
                if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
                    String toastText = (String) vals.get("text");
                    Message msg = mHandler.obtainMessage(2, -138, -138, toastText);
                    mHandler.sendMessage(msg);
                }
            }
        }
        Log.d("ProjectMembersScreen", "gotPush - end -");
    }

    /**
     * Closes this screen with result 1015 when the conversation just left is this project; ids are
     * compared ignoring case.
     */
    @Override
    protected void handleLeaveConversation(EngageMMessage packet) {
        super.handleLeaveConversation(packet);
        if(projectId != null && ((MModel) packet.conv).id.equalsIgnoreCase(projectId)){
            setResult(1015);
            isActivityPerformed = true;
            finish();
        }
    }
    /**
     * Messages not matched here fall through to the superclass at the end, including what=1 with
     * unlisted codes and what=2 with unlisted arg1 values.
     */
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            int code = msg.arg1;
            if (code == 4) {
                String message = (String) msg.obj;
                if (msg.arg2 == 112) {
                    showEmptyState();
                }

                // The toast is shown only for a non-blank message while the screen reference is
                // still live.
                if (screenRef != null && screenRef.get() != null && message != null && message.trim().length() > 0) {
                    MAToast.makeText(ProjectMembersScreen.screenRef.get(), message, 0);
                }
                return;
            } else if (code == 29 || code == 28 || code == 456 || code == 267 || code == 273) {
                if (msg.arg2 == 3) {
                    showColleagues(true);
                }
                return;
            } else if (code == 412) {
                String SearchFor = (String) msg.obj;
                // Results are applied only when the toolbar still holds the same query (ignoring
                // case), so a late response for an older query is dropped.
                if(headerBar!=null && headerBar.searchQuery().length()>0 && headerBar.searchQuery().equalsIgnoreCase(SearchFor)) {
                    searchResults = MAColleaguesCache.searchColleaguesList;
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchTeamMemberFragment");
                    if (fragment != null) {
                        ((SearchTeamMemberFragment)fragment).setServerData(headerBar.searchQuery(), searchResults);
                    }
                }
                return;
            }
        } else if (msg.what == 2) {
            // arg2 3 reloads from the cache. arg2 4 shows the empty state when nothing is listed;
            // otherwise it shows a "no members" toast and removes the load-more footer. Any other
            // arg2 returns at once.
            if (msg.arg1 == -186) {
                if (msg.arg2 == 3) {
                    showColleagues(true);
                } else if (msg.arg2 == 4) {
                    if(colleagues.size() == 0) {
                        showEmptyState();
                    } else {
                        MAToast.makeText(getApplicationContext(), getString(R.string.no_members_available), 0);
                        colleaguesAdapter.setFooter(false);
                        colleaguesAdapter.notifyData();
                    }
                } else {
                    return;
                }
                // The refresh spinner is stopped only after the arg2 3 and 4 cases.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                return;
            } 
            else if (-129 == msg.arg1) {
                buildColleaguesList(colleagues);
                return;
            } 
            else if (-138 == msg.arg1) {
                String message = (String) msg.obj;
                try {
                    // The counter alternates: a push arriving while it is 0 only raises it to 1,
                    // and the next one resets it to 0 and shows the toast. So out of two pushes in
                    // a row, only the second is shown.
                    if (Engage.autoLoginCounter > 0) {
                        Engage.autoLoginCounter = 0;
                        MAToast.makeText(ProjectMembersScreen.screenRef.get(), message, 1);
                    } else {
                        Engage.autoLoginCounter++;
                    }
                } catch (Exception e) {
                }
                return;
            }else if (28 == msg.arg1) {
                buildColleaguesList(colleagues);
                return;
            }
        }
        super.handleUI(msg);
    }

    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0);
    }

    /**
     * The compose button shrinks on press and reverts on cancel. On release it opens the compose
     * dialog, but only when startViewAnimation reports the compose button and search is not
     * active. Every touch is consumed, because true is always returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.compose_btn) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    if ((ViewHelper.startViewAnimation(1f, 0.5f, v)) == (R.id.compose_btn) && !KUtility.INSTANCE.isSearchActive(headerBar)) {
                        String[] composeAction = Utility.getAppsRelatedShareActions(screenRef.get(), "Colleagues", false);
                        ArrayList<String> composeOptions = new ArrayList<>(Arrays.asList(composeAction));
                        Dialog dialog = Utility.openComposeDialog(screenRef.get(), composeOptions);
                        dialog.show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1f));
                    break;
                default:
                    break;
            }
        } else {
            super.onTouch(v, event);
        }
        return true;
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1);
    }

    public void update(HashMap vals) {

    }

    public void refreshTeamMembers() {
        showColleagues(false);
    }

    @Override
    public void onMoreClick() {
        // Passes true as the third argument, where onTouch and updateUniversalComposeOptions pass
        // false.
        String[] composeAction = Utility.getAppsRelatedShareActions(screenRef.get(), "Colleagues", true);
        ArrayList<String> composeOptions = new ArrayList<>(Arrays.asList(composeAction));
        Dialog dialog = Utility.openComposeDialog(screenRef.get(), composeOptions);
        dialog.show();
    }

    /**
     * The compose button is hidden when no compose actions are available; otherwise this screen
     * becomes its touch listener, which leads to onTouch above.
     */
    @Override
    public void updateUniversalComposeOptions() {
        String[] composeAction = Utility.getAppsRelatedShareActions(this, "Colleagues", false);
        ArrayList<String> composeOptions = new ArrayList<>(Arrays.asList(composeAction));
        if (composeOptions.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.compose_btn).setOnTouchListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the screen, and the event still goes on to the superclass.
        if(item.getItemId() == android.R.id.home) {
            makeActivityPerfromed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setJointFragment() {
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        attacheProjectJoinFragment(R.id.container, project);
    }

    /**
     * Set in onClick before the popup is shown; MoreOptionsClickListener dismisses it through this
     * field.
     */
    private PopupWindow optionsPopup;

    /**
     * The row tag is the string resource id given to the popup. Adding members re-checks admin or
     * invite rights and non-guest status; adding guests opens the invite screen at once.
     */
    private class MoreOptionsClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View child, int pos, long id) {
            if (parent.getId() == R.id.more_option_list) {
                optionsPopup.dismiss();
                int option = (int) child.getTag();
                if (option == R.string.add_member) {
                    if ((Utility.isDomainAdmin(screenRef.get()) || project.isTeamAdmin || (project.canInviteMembers && project.invitationSettings)) && !Engage.isGuestUser) {
                        openAddColleagues();
                    }
                } else if (option == R.string.str_add_guest_user) {
                    openInviteGuest();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d("ProjectMembersScreen", "onPause():END");

        // When embedded and not leaving through its own action, this screen's isActivityPerformed
        // is set to the opposite of the parent's isParentOnPauseCalled result.
        if (!isKeyPressed && getParent() != null) {
            isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
        }
        if (PushService.getPushService()!=null) {
            PushService.getPushService().setGotIMListener(null);
        }
        super.onPause();
        Log.d("ProjectMembersScreen", "onPause():END");
    }


    @Override
    protected void onResume() {
        // Cleared before resuming so the next pause again follows the parent, unless this screen
        // starts its own navigation.
        isKeyPressed = false;
        super.onResume();
        refreshOnResume();
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        Log.d("ProjectMembersScreen", "onServiceStartCompleted : BEGIN " + projectId);

        // The views are bound again, the intent is processed and members are loaded. This uses the
        // project found in onCreate, because the swap to the teams cache entry below happens
        // afterwards.
        setupRefreshAndList();
        processIntent();
        refreshOnResume();

        MATeamsCache.getInstance();
        // The project found in onCreate is replaced with the entry from the teams cache, when
        // the teams cache has one.
        Project cachedProject = MATeamsCache.getProject(projectId);
        if (cachedProject != null) {
            project = cachedProject;
        }

        Log.d("ProjectMembersScreen", "onServiceStartCompleted : END");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Project Member","onActivityResult() BEGIN");
        // A child screen that returns 1015 makes this screen finish too, passing the project id
        // back as "convId".
        if (resultCode == 1015) {
            isActivityPerformed=true;
            Intent resultantIntent = new Intent();
            resultantIntent.putExtra("convId", projectId);
            setResult(1015, resultantIntent);
            finish();
            UiUtility.endActivityTransition(screenRef.get());
        }
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Project Member", "onActivityResult() END");
    }

    @Override
    protected void onDestroy() {
        // Clears the shared state this screen used: the static project id, the member list and
        // both cached search result vectors.
        super.onDestroy();
        projectId = "";
        if(colleaguesAdapter != null){
            colleaguesAdapter = null;
        }
        if (colleagues != null) {
            colleagues.clear();
            colleagues = null;
        }
        if (Cache.searchColleagues != null) {
            Cache.searchColleagues.clear();
        }
        if (Cache.searchTeamMembers != null) {
            Cache.searchTeamMembers.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: it marks the navigation, cleans the project data when embedded,
        // and finishes without calling the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            makeActivityPerfromed();
            if(getParent()!=null)
                Utility.cleanProjectData(project);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        Log.d("ProjectMembersScreen", "onStart():END");
        super.onStart();
        // The weak reference may have been cleared while the screen was stopped, so it is restored
        // before processIntent uses it.
        if (screenRef == null || screenRef.get() == null) {
            screenRef = new WeakReference<>(this);
        }
        if (PushService.isRunning) {
            processIntent();
        }
        Log.d("ProjectMembersScreen", "onStart():END");
    }

    @Override
    protected void onStop() {
        // Balances the registerPushNotifier call in processIntent, so no push callbacks reach a
        // stopped screen.
        if (PushService.getPushService() != null && screenRef != null) {
            PushService.getPushService().unRegisterPushNotifier(screenRef.get());
        }
        super.onStop();
    }
}
